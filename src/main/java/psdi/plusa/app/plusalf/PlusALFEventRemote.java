/*
 * Remote interface of a life event that exposes two initialisers, initPMFields and
 * initPMMeterFields, each of which can throw MXException or RemoteException.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusALFEvent.
 */
public interface PlusALFEventRemote extends MboRemote
{
    public void initPMFields() throws MXException, RemoteException;

    public void initPMMeterFields() throws MXException, RemoteException;
}
