/*
 * Remote interface of the PLUSASA service, whose getRevision returns the PLUSACMBUILD record with
 * the given id, or null.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * Remote interface for the PLUSASA service.
 */
public interface PlusASAServiceRemote
{
	public MboRemote getRevision(long buildId, UserInfo userInfo) throws MXException, RemoteException;
}
