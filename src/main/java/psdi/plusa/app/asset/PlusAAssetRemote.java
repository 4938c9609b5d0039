/*
 * Remote interface that lets callers ask an asset to add its single PLUSALCTRAN row, dated now.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusAAsset.
 */
public interface PlusAAssetRemote extends MboRemote
{
	public void setCreateTran() throws MXException, RemoteException;
}
