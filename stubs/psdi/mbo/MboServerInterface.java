/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;

/**
 * What a set or business object asks of the server that built it.
 */
public interface MboServerInterface
{
    Connection getDBConnection(String connectionKey) throws RemoteException;

    void freeDBConnection(String connectionKey) throws RemoteException;
}
