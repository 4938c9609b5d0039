/*
 * Remote interface through which a PM meter adds an open, reviewed life event for a PM and an
 * optional work order.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusAPMMeter.
 */
public interface PlusAPMMeterRemote extends MboRemote
{
  public void createLFEvent(PlusAPMRemote pm, long workorderId) throws RemoteException, MXException;
}
