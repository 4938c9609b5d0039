package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Build row of a technical record, built by PlusATRBuildSet.
 */
public class PlusATRBuild extends Mbo {

    public PlusATRBuild(MboSet ms) throws RemoteException {
        super(ms);
    }

    /**
     * A row added under a technical record belongs to that record.
     */
    public void add() throws MXException, RemoteException {
        // Runs after super.add, so the new row already exists when trid is set.
        super.add();
        MboRemote owner = getOwner();
        // Under any other owner, or none, trid is not set here.
        if (owner != null && owner.isBasedOn("PLUSATR"))
            setValue("trid", owner.getLong("plusatrid"), 11L);
    }
}
