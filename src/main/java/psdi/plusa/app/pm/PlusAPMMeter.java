package psdi.plusa.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.pm.PMMeter;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * PM meter that starts the life events counted on it.
 */
public class PlusAPMMeter extends PMMeter
  implements PlusAPMMeterRemote
{
  public PlusAPMMeter(MboSet ms) throws MXException, RemoteException {
    super(ms);
  }

  /**
   * Adds an open, reviewed life event for this meter. Its active date is the work order's actual
   * finish when a work order with one is given, else the PM's date for a new event.
   */
  public void createLFEvent(PlusAPMRemote pm, long workorderId) throws RemoteException, MXException
  {
    // The set is limited to this meter's events with no inactive date; the new event is added to
    // it.
    MboRemote lfEvent = getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "pmmeterid = :pmmeterid and inactivedate is null").add();
    lfEvent.setValue("assetid", pm.getLong("asset.assetid"), 11L);
    lfEvent.setValue("pmuid", pm.getLong("pmuid"), 11L);
    lfEvent.setValue("pmmeterid", getLong("pmmeterid"), 11L);
    // A PM without a technical record leaves trid empty.
    if (!pm.isNull("plusatrid")) {
      lfEvent.setValue("trid", pm.getLong("plusatrid"), 11L);
    }
    // Set reviewed at creation; the tests colour unreviewed events E.
    lfEvent.setValue("activedatereviewed", true, 11L);

    Date activeDate = null;
    // 0 means no work order; a missing row or an empty actual finish falls back to the PM's date
    // below.
    if (workorderId != 0L) {
      SqlFormat sqf = new SqlFormat("workorderid = :1");
      sqf.setLong(1, workorderId);
      // getMbo(0) is null when no work order has that id.
      MboRemote wo = getMboSet("$WORKORDER", "WORKORDER", sqf.format()).getMbo(0);
      if (wo != null)
        activeDate = wo.getDate("actfinish");
    }
    if (activeDate == null)
      activeDate = pm.getActiveDateForLFEvent();
    lfEvent.setValue("activedate", activeDate, 11L);
  }
}
