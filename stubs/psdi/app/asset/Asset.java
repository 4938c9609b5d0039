/* Stand-in for the host framework's type of the same name; see README. */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * An asset.
 */
public class Asset extends Mbo
{
    public Asset(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
