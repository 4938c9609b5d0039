/*
 * Handles meter readings entered under an on/off record, and otherwise keeps the parent meter
 * reading behaviour. getOwner is overridden to return the asset above the on/off record, so every
 * on/off check here goes through getOriginalOwner instead. Loading locks the meter name of
 * existing readings and recomputes their running total. Adding fills all fields here instead of
 * calling the parent add, and delete checks are skipped. Saving moves the deployed meter's
 * lifetodate by the change in delta.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import psdi.app.asset.MeterReading;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.orapiranha.RapCall;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusAMeterReading extends MeterReading implements
PlusAMeterReadingRemote {

	public PlusAMeterReading(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}
	
	public void init() throws MXException {
		super.init();
		MboRemote owner = this.getOriginalOwner();
		Connection m_dbConn=null;
		// New readings have the metername flag cleared so a meter can be chosen, while existing
		// ones have it set and their total recomputed.
		if (owner != null && owner instanceof PlusASAOnOffRemote) {
			if (this.toBeAdded())
				setFieldFlag("metername", 7L, false);
			else {
				setFieldFlag("metername", 7L, true);
				try {
					m_dbConn = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
					// updateTotal borrows and frees its own connection, separate from the one held
					// around this call.
					updateTotal();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				finally {
					if (m_dbConn != null) 
					try {
						this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			setFieldFlag("readingdate", 7L, false);
			setFieldFlag("delta", 7L, false);
			setFieldFlag("delta", 8L, true);
		}
	}


	/**
	 * the asset of the life cycle this meter reading belongs to was modified, so we should have created a life cycle tran for the asset
	 */
	private boolean modified = false;
	public void modify() throws MXException, RemoteException {
		super.modify();
		
		// The flag makes sure the asset is asked to create a transaction at most once for each
		// reading object.
		if (!modified) {
			MboRemote owner = this.getOriginalOwner();
			if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
				owner = owner.getOwner();
				
				if (owner != null && owner.isBasedOn("ASSET"))
					((PlusAAssetRemote)owner).setCreateTran();
			}
		}
		modified = true;
		
	}
	// updates the "total" value on this meter reading
	public void updateTotal() throws RemoteException, MXException {
		Connection m_dbConn=null;
		try {
			m_dbConn = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
			// The total is the life count for this reading's own asset, meter and site at its
			// reading date.
			setValue("plusatotal", RapCall.calcLife(m_dbConn, getLong("assetid"), getString("metername"), getDate("readingdate"), getString("siteid")), 11L);
		} catch (SQLException e) {
			throw new MXSystemException("system", "sqlWithIdentifier", new Object[] {String.valueOf(e.getErrorCode()), getRecordIdentifer()}, e);
		} finally {
			if (m_dbConn != null) 
				this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
		}
	}
	
	public void add() throws MXException, RemoteException {
		MboRemote owner = this.getOriginalOwner();
		// Under an on/off owner the parent add is skipped entirely, so every default the reading
		// needs must be set below.
		if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
			if (owner.isNull("assetid")) {
				throw new MXApplicationException("plusaasset", "emptyPosition");
			}
			
			MboRemote asset = owner.getMboSet("$PLUSAASSET", "ASSET", "assetid = :assetid and moved = :no").getMbo(0);
			// If no unmoved asset exists, assetnum, siteid, orgid and assetid are left unset.
			if (asset != null) {
				setValue("assetnum", asset.getString("assetnum"), 11L);
				setValue("siteid", asset.getString("siteid"), 11L);
				setValue("orgid", asset.getString("orgid"), 11L);
				setValue("assetid", asset.getLong("assetid"), 11L);
			}
			
			setValue("readingsource", getTranslator().toExternalDefaultValue("READINGSOURCE", "ENTERED", this),11L);
			setValue("readingtype", getTranslator().toExternalDefaultValue("READINGTYPE", "DELTA", this), 11L);

			setValue("rollover", 0, 11L);
			setValue("inspector", getUserInfo().getPersonId(), 11L);
			setValue("rolldownsource", getTranslator().toExternalDefaultValue("ROLLDOWNSOURCE", "NONE", this), 11L);

			setValue("enterby", getUserInfo().getPersonId(), 11L);
			setValue("enterdate", MXServer.getMXServer().getDate(), 11L);

			setValue("modified", false, 11L);
			setValue("didrollover", false, 11L);
			
			// Delta starts at 0, so a new reading changes lifetodate by exactly the delta entered
			// before save.
			setValue("delta", 0, 11L);

		} else {
			super.add();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see psdi.mbo.MboRemote#canDelete()
	 */
	public void canDelete() throws MXException, RemoteException {
		MboRemote owner = this.getOriginalOwner();
		// Under an on/off owner no delete checks run at all.
		if (owner == null || !owner.isBasedOn("PLUSASAONOFF")) {
			super.canDelete();
		}
	}

	
	public void save() throws MXException, RemoteException {
		super.save();
		MboRemote owner = this.getOriginalOwner();
		if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
			MboSetRemote assetMeterSet = this.getMboSet("DEPLOYEDMETER");
			MboRemote assetMeter = assetMeterSet.getMbo(0);
			if (assetMeter != null) {
				if (!toBeDeleted()) {
					// Only the difference from the loaded delta is applied: with lifetodate 1000,
					// an initial delta of 50 and a new delta of 80, lifetodate becomes 1030.
					// Deleting a stored reading with delta 50 gives 950, and a reading added and
					// deleted before save changes nothing.
					assetMeter.setValue("lifetodate", assetMeter.getDouble("lifetodate") - this.getMboValue("delta").getInitialValue().asDouble() + this.getDouble("delta"), 2L);
				} else if (!toBeAdded()) {
					assetMeter.setValue("lifetodate", assetMeter.getDouble("lifetodate") - this.getMboValue("delta").getInitialValue().asDouble(), 2L);
				}
			}
		}
		
	}

	
	/**
	 * Returns the owner this MBO actually knows.
	 */
	public MboRemote getOriginalOwner() {
		return super.getOwner();
	}

	
	/**
	 * Returns the owner up the lifecycle, if it went over the lifecycle.
	 */
	public MboRemote getOwner() {
		// The asset is returned only when the direct owner is an on/off record whose own owner is
		// an asset. In any other case, or after a printed RemoteException, the direct owner is
		// returned.
		MboRemote owner = super.getOwner();
		
		try {
			if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
				MboRemote asset = owner.getOwner();
				if (asset != null && asset.isBasedOn("ASSET"))
					return asset;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return owner; 
	}
	

}
