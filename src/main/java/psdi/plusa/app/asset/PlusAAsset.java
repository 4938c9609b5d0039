package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.Asset;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Asset that records a life cycle transaction when something under its on/off records changes.
 */
public class PlusAAsset extends Asset implements PlusAAssetRemote {

	public PlusAAsset(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	/**
	 * The transaction is created only once per object.
	 */
	private boolean tranCreated = false;

	/**
	 * Adds one PLUSALCTRAN row for this asset, dated now, which is saved with the asset.
	 */
	public void setCreateTran() throws MXException, RemoteException {
		// Later calls on this object add nothing, so several changes under one asset yield one
		// row; a freshly fetched asset object starts unflagged.
		if (tranCreated)
			return;
		MboRemote tran = getMboSet("PLUSALCTRAN").add();
		tran.setValue("assetid", getLong("assetid"), 11L);
		tran.setValue("siteid", getString("siteid"), 11L);
		tran.setValue("transdate", MXServer.getMXServer().getDate(), 11L);
		tranCreated = true;
	}
}
