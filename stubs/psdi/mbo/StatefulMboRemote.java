/* Stand-in for the host framework's type of the same name; see README. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

/**
 * A business object with a status.
 */
public interface StatefulMboRemote extends MboRemote
{
    String getInternalStatus() throws MXException, RemoteException;

    void changeMaxStatus(String status, Date date, String memo) throws MXException, RemoteException;
}
