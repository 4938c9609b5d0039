package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.server.MXServer;

/**
 * On/off (install/remove) record of an asset.
 */
public class PlusASAOnOff extends Mbo implements PlusASAOnOffRemote {

	public PlusASAOnOff(MboSet ms) throws RemoteException {
		super(ms);
	}

	/**
	 * True when the server setting plusa.lifeoffsets is on ("1" or "true"); off by default.
	 */
	public boolean lifeOffsetsEnabled() throws RemoteException {
		// Read on every call, so a changed setting takes effect at once.
		String setting = MXServer.getMXServer().getProperty("plusa.lifeoffsets");
		// Null when unset, and values such as "yes", leave it off; "TRUE" counts.
		return "1".equals(setting) || "true".equalsIgnoreCase(setting);
	}
}
