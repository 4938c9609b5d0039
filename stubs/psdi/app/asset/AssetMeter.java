/* Stand-in for the host framework's type of the same name; see README. */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A meter on an asset.
 */
public class AssetMeter extends Mbo
{
    public AssetMeter(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * The attributes that find the deployed meter: by asset number.
     */
    protected Object[] getDeploymentInfo() throws MXException, RemoteException
    {
        return new String[] {"assetnum", "meterreading", "assetnum"};
    }
}
