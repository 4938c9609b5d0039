/* Stand-in for the host framework's type of the same name; see README. */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A reading of an asset's meter.
 */
public class MeterReading extends Mbo
{
    public MeterReading(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
