/*
 * Remote interface that reports whether the server setting plusa.lifeoffsets is "1" or "true".
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;

/**
 * Remote interface for PlusASAOnOff.
 */
public interface PlusASAOnOffRemote extends MboRemote
{
	public boolean lifeOffsetsEnabled() throws RemoteException;
}
