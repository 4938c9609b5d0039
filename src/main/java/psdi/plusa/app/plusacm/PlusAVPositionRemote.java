/*
 * Remote interface for PlusAVPosition, declaring nothing beyond MboRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

public interface PlusAVPositionRemote extends MboRemote
{
}
