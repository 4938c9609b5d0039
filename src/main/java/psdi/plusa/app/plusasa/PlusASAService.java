package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The PLUSASA service.
 */
public class PlusASAService implements PlusASAServiceRemote {

	/**
	 * Returns the build record with that id, whose revision column is the build's revision, or
	 * null when there is none.
	 */
	public MboRemote getRevision(long buildId, UserInfo userInfo) throws MXException, RemoteException {
		// A fresh set on each call, opened as the given user.
		MboSetRemote buildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo);
		// The id is bound as :1, so SqlFormat builds the where text rather than string joining.
		SqlFormat sqf = new SqlFormat("plusacmbuildid = :1");
		sqf.setLong(1, buildId);
		buildSet.setWhere(sqf.format());
		// An id matching no row gives an empty set, hence null.
		return buildSet.getMbo(0);
	}
}
