package psdi.plusa.app.plusatr;

import psdi.mbo.StatefulMboRemote;

/**
 * Remote interface for PlusATR.
 */
public interface PlusATRRemote extends StatefulMboRemote {
}
