package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.StatefulMbo;

/**
 * Technical record; its status list is PLUSATRSTATUS.
 */
public class PlusATR extends StatefulMbo implements PlusATRRemote {

    /**
     * Status handling comes entirely from StatefulMbo; this class adds no members.
     */
    public PlusATR(MboSet ms) throws RemoteException {
        super(ms);
    }
}
