/* Stand-in for the host framework's type of the same name; see README. */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

/**
 * A preventive maintenance record.
 */
public interface PMRemote extends StatefulMboRemote
{
    void generateWork(boolean useFreqCrit, int leadTime) throws RemoteException, MXException;
}
