/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * A business object: one row of an object, with its values, flags and related sets.
 */
public interface MboRemote
{
    /**
     * Only a small subset of the host framework's MboRemote methods is declared in this stub, so a
     * call to any other method of the real interface cannot compile against it.
     */
    String getString(String attr) throws MXException, RemoteException;

    int getInt(String attr) throws MXException, RemoteException;

    long getLong(String attr) throws MXException, RemoteException;

    double getDouble(String attr) throws MXException, RemoteException;

    boolean getBoolean(String attr) throws MXException, RemoteException;

    Date getDate(String attr) throws MXException, RemoteException;

    boolean isNull(String attr) throws MXException, RemoteException;

    void setValue(String attr, String value) throws MXException, RemoteException;

    void setValue(String attr, String value, long flags) throws MXException, RemoteException;

    void setValue(String attr, boolean value, long flags) throws MXException, RemoteException;

    void setValue(String attr, long value) throws MXException, RemoteException;

    void setValue(String attr, long value, long flags) throws MXException, RemoteException;

    void setValue(String attr, double value) throws MXException, RemoteException;

    void setValue(String attr, double value, long flags) throws MXException, RemoteException;

    void setValue(String attr, Date value) throws MXException, RemoteException;

    void setValue(String attr, Date value, long flags) throws MXException, RemoteException;

    void setValueNull(String attr) throws MXException, RemoteException;

    void setValueNull(String attr, long flags) throws MXException, RemoteException;

    void setFieldFlag(String attr, long flag, boolean on) throws MXException, RemoteException;

    void setFieldFlag(String[] attrs, long flag, boolean on) throws MXException, RemoteException;

    boolean isModified(String attr) throws MXException, RemoteException;

    MboSetRemote getMboSet(String name) throws MXException, RemoteException;

    MboSetRemote getMboSet(String name, String objectName, String where) throws MXException, RemoteException;

    MboRemote getOwner() throws RemoteException;

    MboSetRemote getThisMboSet() throws RemoteException;

    boolean isBasedOn(String objectName) throws RemoteException;

    boolean toBeAdded() throws RemoteException;

    boolean toBeDeleted() throws RemoteException;

    long getUniqueIDValue() throws MXException, RemoteException;

    String getUniqueIDName() throws RemoteException;

    UserInfo getUserInfo() throws RemoteException;

    MboValueInfoStatic getMboValueInfoStatic(String attr) throws RemoteException;

    void canDelete() throws MXException, RemoteException;

    void delete() throws MXException, RemoteException;

    void delete(long flags) throws MXException, RemoteException;

    MboRemote copy() throws MXException, RemoteException;

    MboRemote copy(MboSetRemote target, long flags) throws MXException, RemoteException;

    MboRemote duplicate() throws MXException, RemoteException;
}
