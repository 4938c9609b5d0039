package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * Build row of a technical record, built by PlusATRBuildSet.
 */
public class PlusATRBuild extends Mbo {

    public PlusATRBuild(MboSet ms) throws RemoteException {
        super(ms);
    }
}
