package psdi.plusa.util;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Judges whether a catalog entry applies at a build under a configuration.
 */
public class PlusACMApplicabilityJudge {

	/**
	 * Every set this judge opens is opened as this user.
	 */
	private UserInfo userInfo;

	public PlusACMApplicabilityJudge(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * With no 'HO' applicability row for the entry at the build, the entry applies; otherwise it
	 * applies only when one of those rows names the configuration at a revision no later than the
	 * given one.
	 */
	public boolean CheckHO(int revision, long configId, long buildId, long catId) throws MXException, RemoteException {
		MboSetRemote appleSet = MXServer.getMXServer().getMboSet("PLUSACMAPPLE", userInfo);
		// ry2 holds the catalog entry id; buildid and appletype narrow the rows to this build's HO
		// rows.
		SqlFormat sqf = new SqlFormat("appletype = :1 and buildid = :2 and ry2 = :3");
		// Bound through the APPLETYPE attribute, so "HO" is formatted as that column's type.
		sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "HO");
		sqf.setLong(2, buildId);
		sqf.setLong(3, catId);
		appleSet.setWhere(sqf.format());
		// No HO rows means no restriction: the entry applies.
		if (appleSet.isEmpty())
			return true;
		for (MboRemote apple = appleSet.moveFirst(); apple != null; apple = appleSet.moveNext()) {
			// Rows for other configurations never match; e.g. a row at revision 2 passes for
			// revision 3 but not for 1.
			if (apple.getLong("configid") == configId && apple.getInt("revision") <= revision)
				return true;
		}
		return false;
	}
}
