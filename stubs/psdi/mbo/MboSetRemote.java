/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * A set of business objects of one object, loaded from the database on first access.
 */
public interface MboSetRemote
{
    MboRemote getMbo(int index) throws MXException, RemoteException;

    MboRemote getMbo() throws RemoteException;

    MboRemote moveFirst() throws MXException, RemoteException;

    MboRemote moveNext() throws MXException, RemoteException;

    int count() throws MXException, RemoteException;

    boolean isEmpty() throws MXException, RemoteException;

    void remove(MboRemote mbo) throws MXException, RemoteException;

    MboRemote add() throws MXException, RemoteException;

    MboRemote add(long flags) throws MXException, RemoteException;

    void save() throws MXException, RemoteException;

    void reset() throws MXException, RemoteException;

    void setWhere(String where) throws RemoteException;

    void setRelationship(String where) throws RemoteException;

    void setOrderBy(String orderBy) throws RemoteException;

    String getCompleteWhere() throws RemoteException;

    void setOwner(MboRemote owner) throws RemoteException;

    MboRemote getOwner() throws RemoteException;

    String getRelationName() throws RemoteException;

    boolean toBeSaved() throws RemoteException;

    void deleteAll() throws MXException, RemoteException;

    void deleteAll(long flags) throws MXException, RemoteException;

    void copy(MboSetRemote target) throws MXException, RemoteException;

    void setMXTransaction(MXTransaction txn) throws RemoteException;
}
