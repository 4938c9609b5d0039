/*
 * Remote interface of a meter reading that exposes updateTotal and getOriginalOwner; the latter
 * can throw only RemoteException.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusAMeterReading.
 */
public interface PlusAMeterReadingRemote extends MboRemote
{
	public void updateTotal() throws RemoteException, MXException;

	public MboRemote getOriginalOwner() throws RemoteException;
}
