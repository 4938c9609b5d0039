/* Stand-in for the host framework's type of the same name; see README. */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A meter that a PM is scheduled on.
 */
public class PMMeter extends Mbo
{
    public PMMeter(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
