/*
 * Remote interface through which callers outside the server invoke recalculateCurrent on an asset
 * meter.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusAAssetMeter.
 */
public interface PlusAAssetMeterRemote extends MboRemote
{
	public void recalculateCurrent() throws RemoteException, MXException;
}
