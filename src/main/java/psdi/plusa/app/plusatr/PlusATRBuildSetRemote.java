/*
 * Remote interface of a technical record's build set that exposes autoCreate to callers outside
 * the server.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusATRBuildSet.
 */
public interface PlusATRBuildSetRemote extends MboSetRemote {

    public void autoCreate() throws RemoteException, MXException;
}
