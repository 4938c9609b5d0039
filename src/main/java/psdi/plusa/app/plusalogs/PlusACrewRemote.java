/*
 * Remote interface of a crew record that exposes one check, validateQual, which can throw
 * MXException.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusACrew.
 */
public interface PlusACrewRemote extends MboRemote {

    public void validateQual() throws MXException, RemoteException;
}
