/*
 * Handles asset meters whose owner is an on/off record (PLUSASAONOFF), and otherwise keeps the
 * parent asset meter behaviour. When one is loaded, it copies the owner's asset id, works out
 * system and actual counts, and recomputes the current and since values. When one is added, it
 * takes its values from the owner's unmoved asset and becomes the default only if no other meter
 * in the set is one. The first modify asks the asset above the on/off record to create a
 * transaction, and delete is refused while readings exist. Counts come from RapCall.calcLife on a
 * connection borrowed from the MBO server and freed in a finally block.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import psdi.app.asset.AssetMeter;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.orapiranha.RapCall;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusAAssetMeter extends AssetMeter implements
PlusAAssetMeterRemote {

	public PlusAAssetMeter(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}


	public void init() throws MXException {
		super.init();
		
		Connection m_dbConn=null;
		try {
			
			// A null estimated flag is stored as false so later reads get a boolean.
			if (isNull("plusaisestimated"))
				setValue("plusaisestimated", false, 11L);
				
			MboRemote owner = this.getOwner();
			
			// Only on/off owners get the anchor fields flagged and the counts set up; for other
			// owners recalculateCurrent at the end does nothing.
			if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
				m_dbConn = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
				
				this.setFieldFlag("plusaanchordate", 8L, true);
				this.setFieldFlag("plusaanchorcount", 8L, true);

				setValue ("assetid", owner.getLong("assetid"), 11L);
				
				initCounts (owner);
					
				if (!((PlusASAOnOffRemote)owner).lifeOffsetsEnabled())
					this.setFieldFlag("plusaactualcount", 7L, true);
				

			}
			recalculateCurrent();

		} catch (RemoteException e) {
			e.printStackTrace();
			
		} finally {
			if (m_dbConn != null) 
				try {
					this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
		
	}


	// initializes the system and actual counts from the owning on/off record
	private void initCounts(MboRemote owner) throws RemoteException, MXException {
		// The relation name chooses both the owner date the count is taken at and the ison filter
		// for the offset lookup. INSTALLTOPASSETMETER uses ontime with yes, REMOVETOPASSETMETER
		// uses offtime with no, and any other relation uses transactiondate with no lookup.
		String relationName = getThisMboSet().getRelationName();
		// init the count:
		String countTimeAttr = "transactiondate";
		String isOnWhere = null;
		if (relationName.equalsIgnoreCase("INSTALLTOPASSETMETER")) {
			countTimeAttr = "ontime";
			isOnWhere = ":yes";
		} else if (relationName.equalsIgnoreCase("REMOVETOPASSETMETER")) {
			countTimeAttr = "offtime";
			isOnWhere = ":no";
		}

		Connection m_dbConn=null;
		try {
			m_dbConn = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
			// The life count is taken for the owner's topassetid, not its assetid, at the chosen
			// owner date.
			double count = RapCall.calcLife(m_dbConn, owner.getLong("topassetid"), getString("metername"), owner.getDate(countTimeAttr), getString("siteid"));

			setValue ("plusasystemcount", count, 2L);

			if (isOnWhere == null) {
				setValue ("plusaactualcount", count, 2L);
			} else {
				// The offset row is matched on this on/off record, this meter's id and the
				// direction. Its count replaces the computed one: with a system count of 1200 and
				// an offset count of 1150, the actual count is 1150, and with no row it is 1200.
				SqlFormat sqf = new SqlFormat(owner, "onoffid = :plusasaonoffid and meterid = :1 and ison = " + isOnWhere);
				sqf.setLong(1, getLong("METER.meterid"));
				MboRemote lfCntOffset = owner.getMboSet("$INITCOUNT_PLUSALFCNTOFFSET", "PLUSALFCNTOFFSET", sqf.format()).getMbo(0);
				if (lfCntOffset == null)
					setValue ("plusaactualcount", count, 2L);
				else
					setValue ("plusaactualcount", lfCntOffset.getDouble("count"), 2L);
				}
		
		} catch (SQLException e) {
			// SQL failures are rethrown as a system error that carries the SQL error code and this
			// record's identifier.
			throw new MXSystemException("system", "sqlWithIdentifier", new Object[] {String.valueOf(e.getErrorCode()), getRecordIdentifer()}, e);
		} finally {
			if (m_dbConn != null) 
				this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
		}
	}


	/* (non-Javadoc)
	 * @see psdi.app.asset.AssetMeter#getDeploymentInfo()
	 */
	protected Object[] getDeploymentInfo() throws MXException, RemoteException {
		Object[] deploymentInfo = {"assetnum", "meterreading", "assetid"};
		
		MboRemote owner = this.getOwner();
		
		if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
			// Under an on/off owner the first key becomes assetid instead of assetnum.
			deploymentInfo = new String [] {"assetid", "meterreading", "assetid"};
		}
		
		return deploymentInfo;

	}


	public void add() throws MXException, RemoteException {
		// populate the rec
		super.add();
		
		MboRemote owner = this.getOwner();
		
		if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
			
			// The owner must hold an asset id before anything is copied, or the add fails with
			// emptyPosition.
			if (owner.isNull("assetid")) {
				throw new MXApplicationException("plusaasset", "emptyPosition");
			}

			// copy initial values from the owner and its asset
			setValue("assetid", owner.getLong("assetid"), 11L);
			
			// Only the unmoved asset is read; if there is none, assetnum, siteid and orgid keep
			// what the parent add set, and the translator calls get a null asset.
			MboRemote asset = owner.getMboSet("$PLUSAASSET", "ASSET", "assetid = :assetid and moved = :no").getMbo(0);
			if (asset != null) {
				setValue("assetnum", asset.getString("assetnum"), 11L);
				setValue("siteid", asset.getString("siteid"), 11L);
				setValue("orgid", asset.getString("orgid"), 11L);
			}
			
			setValue("active", true, 11L);
			setValue("avgcalcmethod", getTranslator().toExternalDefaultValue("AVERAGEMETHOD", "ALL", asset), 11L);
			setValue("average", 0.0, 11L);
			setValue("rolldownsource", getTranslator().toExternalDefaultValue("ROLLDOWNSOURCE", "NONE", asset), 11L);

			// check if it should be marked as default
			boolean isDefault = true;
			MboRemote assetMeter;
			MboSetRemote thisSet = this.getThisMboSet();
			// Every meter in the set except this one is scanned. The first meter added becomes the
			// default, and a later one does not while another is still flagged.
			for (int i = 0; (assetMeter = thisSet.getMbo(i)) != null; i++) {
				if (assetMeter.getUniqueIDValue() != this.getUniqueIDValue() && assetMeter.getBoolean("plusaisdefault")) {
					isDefault = false;
					break;
				}
			}
			setValue("plusaisdefault", isDefault, 11L);
		}
		
	}


	/**
	 * the asset anchored by this asset meter was modified, so we should have created a life cycle tran for the asset
	 */
	private boolean modified = false;
	public void modify() throws MXException, RemoteException {
		super.modify();
		
		if (!modified) {
			MboRemote owner = this.getOwner();
			if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
				// The chain is walked upward twice: on/off record, then its owning asset.
				owner = owner.getOwner();
				
				if (owner != null && owner.isBasedOn("ASSET")) 
					((PlusAAssetRemote)owner).setCreateTran();
			}
		}
		modified = true;
	}


	/* (non-Javadoc)
	 * @see psdi.mbo.MboRemote#canDelete()
	 */
	public void canDelete() throws MXException, RemoteException {
		super.canDelete();
		
		MboRemote owner = this.getOwner();
		if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
			// Deletion is blocked as soon as the METERREADING relation returns any row.
			if (getMboSet("METERREADING").getMbo(0) != null) 
				throw new MXApplicationException("plusaasset", "anchorDelete");
		}
	}


	/**
	 * Recalculates the "current" value for this life cycle based on the given asof date.
	 * 
	 * @throws MXException
	 */
	public void recalculateCurrent() throws RemoteException, MXException {
		MboRemote owner = this.getOwner();
		Connection m_dbConn=null;
		if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
			
			double count = getDouble("plusaanchorcount");
			// A new record has no stored history, so current equals the anchor count and since is
			// 0. For a saved record with anchor 500 and a life of 800 at the owner's asofdate,
			// current is 800 and since is 300.
			if (!toBeAdded()) {
				try {
					m_dbConn = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
					count = RapCall.calcLife(m_dbConn, owner.getLong("assetid"), getString("metername"), owner.getDate("asofdate"), getString("siteid"));
				} catch (SQLException e) {
					throw new MXSystemException("system", "sqlWithIdentifier", new Object[] {String.valueOf(e.getErrorCode()), getRecordIdentifer()}, e);
				} finally {
					if (m_dbConn != null) 
						this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
				}
			}
			setValue("plusacurrent", count, 2L);
			setValue("plusasince", count - getDouble("plusaanchorcount"), 2L);
			
		}
	}
	

}
