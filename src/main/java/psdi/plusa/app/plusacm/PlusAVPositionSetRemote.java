/*
 * Remote interface for PlusAVPositionSet, adding nothing to MboSetRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

public interface PlusAVPositionSetRemote extends MboSetRemote
{
}
