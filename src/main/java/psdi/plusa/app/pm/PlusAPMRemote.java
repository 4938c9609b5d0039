/*
 * Remote interface of a PM that adds setOriginalStatus and setReviewed; PlusAPMMeter.createLFEvent
 * calls getActiveDateForLFEvent when the work order gives no finish date.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.pm.PMRemote;
import psdi.util.MXException;

/**
 * Remote interface for PlusAPM.
 */
public interface PlusAPMRemote extends PMRemote
{
  public void setOriginalStatus(String status) throws MXException, RemoteException;

  public void setReviewed(boolean rev) throws RemoteException;

  public Date getActiveDateForLFEvent() throws MXException, RemoteException;
}
