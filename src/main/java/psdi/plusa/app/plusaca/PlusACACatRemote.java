/*
 * Remote interface of a catalog entry that exposes adding the entry to the item master and testing
 * whether it is an end item.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusACACat.
 */
public interface PlusACACatRemote extends MboRemote
{
    public void addToItemMaster() throws RemoteException, MXException;

    public boolean isEndItem() throws RemoteException, MXException;
}
