/*
 * Record set whose getMboInstance builds a PlusAVPosition for each row, so every record loaded
 * through this set is a PlusAVPosition.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAVPositionSet extends MboSet implements PlusAVPositionSetRemote
{
	public PlusAVPositionSet(MboServerInterface ms)
		throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusAVPosition(ms);
	}
}
