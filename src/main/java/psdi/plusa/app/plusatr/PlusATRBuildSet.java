/*
 * Holds the PlusATRBuild records under a PLUSATR owner. autoCreate copies matching PLUSACMVBUILD
 * rows into the set and skips any row already present with the same buildid, configid and catid.
 * saveTransaction rewords SQL identifier errors as duplicate key messages built from the current
 * record's fields. addAtIndex refuses new rows unless the owner's internal status is DRAFT.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.StatefulMboRemote;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusATRBuildSet extends MboSet implements PlusATRBuildSetRemote {
    
    /**
     * Constructor
     * @param ms MboServerInterface
     * @throws RemoteException
     */
    public PlusATRBuildSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

    /**
     * @param ms MboSet
     * @throws MXException
     * @throws RemoteException
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        // Every record created in this set is a PlusATRBuild.
        return new PlusATRBuild(ms);
    }

    /**
     * Reports a SQL error on save as a duplicate key error naming the current record's key fields.
     * @throws MXException
     * @throws RemoteException
     */
    public void saveTransaction(MXTransaction txn) throws MXException,RemoteException {
        try {
            super.saveTransaction(txn);
        } catch (MXSystemException e) {
            // Only the system/sqlWithIdentifier error is converted. Every other MXSystemException
            // is rethrown unchanged.
            if (e.getErrorGroup().equalsIgnoreCase("system") && e.getErrorKey().equalsIgnoreCase("sqlWithIdentifier")) {
                // The message describes whichever record is current in the set at the time of the
                // failure.
                MboRemote currentMbo = getMbo();
				MboValueInfoStatic modelValue = currentMbo.getMboValueInfoStatic("model");
				MboValueInfoStatic variationValue = currentMbo.getMboValueInfoStatic("variation");
				MboValueInfoStatic nameValue = currentMbo.getMboValueInfoStatic("name");
				MboValueInfoStatic positionValue = currentMbo.getMboValueInfoStatic("position");
				MboValueInfoStatic itemValue = currentMbo.getMboValueInfoStatic("item");
				// Builds a single parameter such as "Model=M1, Variation=V2, Name=N, Position=P,
				// Item=I", using each field's title as the label.
				String[] params = {modelValue.getTitle()+"="+currentMbo.getString("model")+", "+
				variationValue.getTitle() + "=" + currentMbo.getString("variation")+", "+
				nameValue.getTitle() + "=" + currentMbo.getString("name")+", "+
				positionValue.getTitle() + "=" + currentMbo.getString("position")+", "+
				itemValue.getTitle() + "=" + currentMbo.getString("item")};
                throw new MXApplicationException("system", "duplicatekey", params);
            }
            throw e;
        }
    }

    /**
     * Creates records in this set from the PLUSACMVBUILD records matching the owner's build items
     * and categories, limited to the owner's selected models when there are any.
     * @throws RemoteException, MXException
     */
    public void autoCreate() throws RemoteException, MXException {
		// Stays false when no row is added: for example when the owner is null or not a
		// PlusATRRemote, or when every match already exists. In those cases the method ends with
		// noRecordsFound.
		boolean recordsCreated = false;

		MboRemote owner = getOwner();
		if (owner != null && owner instanceof PlusATRRemote) {
			// The subqueries read plusatrbuilditem and plusatrcat from the database, so unsaved
			// changes in these sets would be missed. The user must save them first.
			if (owner.getMboSet("PLUSATRBUILDITEM").toBeSaved() ||
				owner.getMboSet("PLUSATRCAT").toBeSaved()) {
				throw new MXApplicationException("inventory", "savecontinue");
			}

			MboSetRemote modelsSelected = owner.getMboSet("PLUSATRMODEL");
			MboRemote aSelectedModel = modelsSelected.moveFirst();
			// With no model selected, one query covers all models. Otherwise one query runs for
			// each selected model.
			if(aSelectedModel == null){
				// Excludes abstract rows and keeps rows whose build item or category belongs to
				// this record. :plusatrid is bound from the owner.
				MboSetRemote cmvBuildSet = owner.getMboSet("$AUTOCREATE_TRBUILD", "PLUSACMVBUILD", "abstract = 0 and (plusacmbuilditemid in (select builditemid from plusatrbuilditem where trid = :plusatrid) or plusacacatid in (select catid from plusatrcat where trid = :plusatrid))");
				for (MboRemote cmvBuild = cmvBuildSet.moveFirst(); cmvBuild != null; cmvBuild = cmvBuildSet.moveNext()) {
					MboRemote trBuild;
					boolean alreadyExists = false;
					// Scans the whole set for each candidate, which also catches rows added
					// earlier in this same call. The cost grows with the size of both sets.
					for (trBuild = moveFirst(); trBuild != null; trBuild = moveNext()) {
						if (trBuild.getLong("buildid") == cmvBuild.getLong("buildid") &&
							trBuild.getLong("configid") == cmvBuild.getLong("configid") &&
							trBuild.getLong("catid") == cmvBuild.getLong("plusacacatid")) {
							alreadyExists = true;
							break;
						}
					}

					if (!alreadyExists) {
						trBuild = add();
						// Key fields and descriptive fields are all copied with the same flags.
						trBuild.setValue("buildid", cmvBuild.getLong("buildid"), 11L);
						trBuild.setValue("configid", cmvBuild.getLong("configid"), 11L);
						trBuild.setValue("catid", cmvBuild.getLong("plusacacatid"), 11L);
						trBuild.setValue("model", cmvBuild.getString("model"), 11L);
						trBuild.setValue("variation", cmvBuild.getString("variation"), 11L);
						trBuild.setValue("position", cmvBuild.getString("position"), 11L);
						trBuild.setValue("name", cmvBuild.getString("name"), 11L);
						trBuild.setValue("item", cmvBuild.getString("item"), 11L);
						recordsCreated = true;
					}
				}
			}
			else {
			
				for (aSelectedModel = modelsSelected.moveFirst(); aSelectedModel != null; aSelectedModel = modelsSelected.moveNext()) {
					// The model id is concatenated into the where clause, and the same
					// relationship name is reused with a new clause on each pass.
					MboSetRemote cmvBuildSet = owner.getMboSet("$AUTOCREATE_TRBUILD", "PLUSACMVBUILD", "abstract = 0 and "+
						"plusacmmodelid = "+aSelectedModel.getLong("modelid")+" and "+
						"(plusacmbuilditemid in (select builditemid from plusatrbuilditem where trid = :plusatrid) or "+
						"plusacacatid in (select catid from plusatrcat where trid = :plusatrid))");


					for (MboRemote cmvBuild = cmvBuildSet.moveFirst(); cmvBuild != null; cmvBuild = cmvBuildSet.moveNext()) {
						MboRemote trBuild;
						boolean alreadyExists = false;
						// The same key check applies across passes, so a build matched by two
						// selected models is added only once.
						for (trBuild = moveFirst(); trBuild != null; trBuild = moveNext()) {
							if (trBuild.getLong("buildid") == cmvBuild.getLong("buildid") &&
								trBuild.getLong("configid") == cmvBuild.getLong("configid") &&
								trBuild.getLong("catid") == cmvBuild.getLong("plusacacatid")) {
								alreadyExists = true;
								break;
							}
						}

						if (!alreadyExists) {
							trBuild = add();
							trBuild.setValue("buildid", cmvBuild.getLong("buildid"), 11L);
							trBuild.setValue("configid", cmvBuild.getLong("configid"), 11L);
							trBuild.setValue("catid", cmvBuild.getLong("plusacacatid"), 11L);
							trBuild.setValue("model", cmvBuild.getString("model"), 11L);
							trBuild.setValue("variation", cmvBuild.getString("variation"), 11L);
							trBuild.setValue("position", cmvBuild.getString("position"), 11L);
							trBuild.setValue("name", cmvBuild.getString("name"), 11L);
							trBuild.setValue("item", cmvBuild.getString("item"), 11L);
							recordsCreated = true;
						}
					}
				}
			}
		}
		
		if (!recordsCreated) {
			throw new MXApplicationException("plusatr", "noRecordsFound");
		}
	}
    
    /**
     * @param accessModifier long
     * @param ind int
     * @throws MXException
     * @throws RemoteException
     */
    public MboRemote addAtIndex(long accessModifier, int ind) throws MXException, RemoteException {
		// The cast requires the owner to be a StatefulMboRemote. A null owner skips the status
		// check.
		StatefulMboRemote owner = (StatefulMboRemote) getOwner();

		// The test uses the internal status, but the error message shows the owner's status value.
		if (owner != null && owner.isBasedOn("PLUSATR") && 
			!owner.getInternalStatus().equalsIgnoreCase("DRAFT")) {
            Object[] params = {owner.getString("status")};
            throw new MXApplicationException("plusatr", "cannotAddRow", params);
		}
		
        return super.addAtIndex(accessModifier, ind);
    }
}
