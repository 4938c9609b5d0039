/*
 * Keeps life-event records (PLUSALFEVENT) in step with a PM's status, frequency and due-date
 * expression. init records the frequency, due-date expression and status as loaded, and save
 * compares the current values against them to decide whether to create or delete events for the PM
 * and its meters. generateWork links open events to newly generated work orders, copying them for
 * each extra work order, and then runs the same generation for active secondary PMs.
 * updateUponCompletion applies the secondary PM actions, marks PLUSATRASSET rows complete and may
 * move the asset to a superseding category. getMboSet also widens the DOCLINKS set.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.common.MboSetEnumeration;
import psdi.app.pm.PM;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAPM extends PM
  implements PlusAPMRemote
{
  /**
   * Snapshots taken in init for save to compare against; a zero frequency stands for both a null
   * and a zero value.
   */
  private int originalFrequency = 0;
  private String originalDueDateExp = null;
  /**
   * Set to an empty string for new records rather than left null, so the equalsIgnoreCase calls in
   * save do not throw.
   */
  private String originalStatus = null;

  public PlusAPM(MboSet ms) throws MXException, RemoteException {
    super(ms);
  }

  /**
   * Replaces the snapshot taken in init, which changes whether save treats the PM as already
   * active.
   */
  public void setOriginalStatus(String status) throws MXException {
    this.originalStatus = status;
  }

  public void init() throws MXException {
    super.init();
    try {
      if (toBeAdded())
      {
        // A new record has no loaded values, so only the status gets an empty snapshot; frequency
        // and due-date expression keep their zero and null defaults.
        this.originalStatus = "";
      } else {
        if (!isNull("frequency")) {
          this.originalFrequency = getInt("frequency");
        }
        if (!isNull("plusaduedateexp")) {
          this.originalDueDateExp = getString("plusaduedateexp");
        }

        this.originalStatus = getInternalStatus();
      }
    }
    catch (RemoteException e) {
      e.printStackTrace();
      throw new MXApplicationException("system", "remoteexception");
    }
  }

  public void add()
    throws MXException, RemoteException
  {
    super.add();
    // The same flag value is used for every internal setValue in this class.
    long flags = 11L;
    setValue("plusaintaction", "ABS", flags);
    setValue("leadtimeactive", false, flags);
    setValue("parentchgsstatus", false, flags);
    setValue("usetargetdate", false, flags);
  }
  /**
   * The copy gets field flag 7 set on whichever scheduling field is not in use: frequency when it
   * is zero and a due-date expression exists, otherwise the due-date expression. When a frequency
   * exists, the flag on the warn and alert intervals is cleared.
   */
  public MboRemote copy(MboSetRemote mboset, long mboAddFlags) throws MXException, RemoteException {
    MboRemote copy = super.copy(mboset, mboAddFlags);
    if (copy.getDouble("frequency") == 0.0D)
    {
      if (!copy.isNull("plusaduedateexp"))
        copy.setFieldFlag("frequency", 7L, true);
    }
    else
    {
      copy.setFieldFlag(new String[] { "plusawarnint", "plusaalertint" }, 7L, false);

      copy.setFieldFlag("plusaduedateexp", 7L, true);
    }
    return copy;
  }

  /**
   * Defaults to true and is written into activedatereviewed only by the single-argument
   * createLFEvent.
   */
  private boolean reviewed = true;

  public void setReviewed(boolean rev) throws RemoteException { this.reviewed = rev; }

  public void save() throws MXException, RemoteException {
    if (isModified("frequency")) {
      // Nudge the intervals so they are revalidated against the new frequency
      if (!isNull("plusaalertint")) {
          // The net value is unchanged (30 becomes 29, then 30 again), but the field is left
          // modified so the validate below runs with the new frequency.
          setValue("plusaalertint", getDouble("plusaalertint") - 1.0D, 11L);
          setValue("plusaalertint", getDouble("plusaalertint") + 1.0D, 11L);

        getMboValue("plusaalertint").validate();
      }
      if (!isNull("plusawarnint")) {
        setValue("plusawarnint", getDouble("plusawarnint") - 1.0D, 11L);
        setValue("plusawarnint", getDouble("plusawarnint") + 1.0D, 11L);

        getMboValue("plusawarnint").validate();
      }
    }
    MboRemote owner = getOwner();
    // Event upkeep is skipped when the PM is saved under a PLUSALFEVENT owner.
    if ((owner == null) || (!owner.isBasedOn("PLUSALFEVENT")))
    {
      // Events are only created for an active PM whose asset has a category.
      if ((getInternalStatus().equalsIgnoreCase("ACTIVE")) && (!isNull("assetnum")) && (!isNull("asset.plusacatid")))
      {
        // Meter events are created on insert or on a move into ACTIVE, with no work order (0).
        if ((toBeAdded()) || (!this.originalStatus.equalsIgnoreCase("ACTIVE")))
        {
          createLFEventsForMeters(0L);
        }

        // A time event is needed when the PM has a frequency or due-date expression now, unless it
        // already had one of them and was already active. For example, inactive with frequency 30
        // becoming active creates one, and active with frequency 0 changing to 30 also creates
        // one.
        if (((getInt("frequency") > 0) || (!isNull("plusaduedateexp"))) && !(((this.originalDueDateExp != null) || (this.originalFrequency != 0)) && (this.originalStatus.equalsIgnoreCase("ACTIVE"))))
        {
          MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "pmuid = :pmuid and pmmeterid is null and inactivedate is null");
          // Creating only when no open time event exists avoids duplicates.
          if (lfEventSet.getMbo(0) == null)
            createLFEvent(lfEventSet);
        }
        else {
          // The time basis was removed (frequency 0 and no expression, where one existed before),
          // so the open time events are dropped.
          if ((getInt("frequency") == 0) && (isNull("plusaduedateexp")) && ((this.originalDueDateExp != null) || (this.originalFrequency > 0)))
          {
            getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "pmuid = :pmuid and pmmeterid is null and inactivedate is null").deleteAll();
          }
        }
      }

      // Deleting the PM or leaving ACTIVE drops its open time events; meter events are dropped
      // only when the PM leaves ACTIVE.
      if ((toBeDeleted()) || ((this.originalStatus.equalsIgnoreCase("ACTIVE")) && (!getInternalStatus().equalsIgnoreCase("ACTIVE"))))
      {
        getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "pmuid = :pmuid and pmmeterid is null and inactivedate is null").deleteAll();

        if ((this.originalStatus.equalsIgnoreCase("ACTIVE")) && (!getInternalStatus().equalsIgnoreCase("ACTIVE")))
        {
          deleteLFEventsForMeters();
        }
      }
    }
    // The event changes above are made before the PM itself is saved.
    super.save();
  }

  /**
   * Builds a time event from this PM's own fields; trid is set only when the PM has a plusatrid.
   */
  private void createLFEvent(MboSetRemote lfEventSet) throws RemoteException, MXException {
    MboRemote lfEvent = lfEventSet.add();
    lfEvent.setValue("assetid", getLong("asset.assetid"), 11L);

    lfEvent.setValue("pmuid", getLong("pmuid"), 11L);
    lfEvent.setValue("activedatereviewed", this.reviewed, 11L);

    if (!isNull("plusatrid")) {
      lfEvent.setValue("trid", getLong("plusatrid"), 11L);
    }
    lfEvent.setValue("activedate", getActiveDateForLFEvent(), 11L);
  }

  /**
   * Builds an event from explicit values; a zero trid or pmmeterid leaves that field unset.
   */
  private void createLFEvent(MboSetRemote lfEventSet, long assetid, long pmuid, boolean adreviewed, long plusatrid, long pmmeterid, Date activedate)
    throws RemoteException, MXException
  {
    MboRemote lfEvent = lfEventSet.add();
    lfEvent.setValue("assetid", assetid, 11L);
    lfEvent.setValue("pmuid", pmuid, 11L);
    lfEvent.setValue("activedatereviewed", adreviewed, 11L);

    if (plusatrid != 0L) {
      lfEvent.setValue("trid", plusatrid, 11L);
    }
    if (pmmeterid != 0L) {
      lfEvent.setValue("pmmeterid", pmmeterid, 11L);
    }
    lfEvent.setValue("activedate", activedate, 11L);
  }

  /**
   * Precedence for the event's active date is the new asset's receipt date for a PM with no events
   * yet, then the PM's own event active date, then the master PM start date, then the server's
   * current date.
   */
  public Date getActiveDateForLFEvent() throws MXException, RemoteException {
    // The new-asset receipt date is considered only when the PM has no time events at all,
    // inactive ones included.
    MboSetRemote allLFEvents = getMboSet("$PLUSALFEVENT_ALL", "PLUSALFEVENT", "pmuid = :pmuid and pmmeterid is null");

    MboRemote newAsset = null;
    if (allLFEvents.getMbo(0) == null)
    {
      // A PLUSANEWSUB row for the asset leads to its new asset through newassetid; without one,
      // PLUSANEWASSET is searched by assetnum and site directly.
      MboRemote newSub = getMboSet("$PLUSANEWSUB", "PLUSANEWSUB", "assetnum = :assetnum and siteid = :siteid").getMbo(0);

      if (newSub != null)
        newAsset = newSub.getMboSet("$PLUSANEWASSET", "PLUSANEWASSET", "plusanewassetid = :newassetid").getMbo(0);
      else {
        newAsset = getMboSet("$PLUSANEWASSET", "PLUSANEWASSET", "assetnum = :assetnum and siteid = :siteid").getMbo(0);
      }

    }

    if (newAsset != null)
    {
      return newAsset.getDate("receiptdate");
    }
    if (isNull("plusaevtactivedate"))
    {
      MboRemote masterPM = getMboSet("MASTERPM").getMbo(0);
      if ((masterPM != null) && (!masterPM.isNull("plusastartdate")))
      {
        return masterPM.getDate("plusastartdate");
      }

      return MXServer.getMXServer().getDate();
    }

    return getDate("plusaevtactivedate");
  }

  /**
   * Each PMMETER row creates its own event through PlusAPMMeterRemote.createLFEvent, given this PM
   * and the work order id (0 for none).
   */
  private void createLFEventsForMeters(long workorderID) throws RemoteException, MXException
  {
    MboSetRemote pmMeterSet = getMboSet("PMMETER");
    for (MboRemote pmMeter = pmMeterSet.moveFirst(); pmMeter != null; 
      pmMeter = pmMeterSet.moveNext())
      ((PlusAPMMeterRemote)pmMeter).createLFEvent(this, workorderID);
  }

  /**
   * Removes the open events of every meter of this PM.
   */
  private void deleteLFEventsForMeters()
    throws RemoteException, MXException
  {
    MboSetRemote pmMeterSet = getMboSet("PMMETER");
    for (MboRemote pmMeter = pmMeterSet.moveFirst(); pmMeter != null; 
      pmMeter = pmMeterSet.moveNext())
      pmMeter.getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "pmmeterid = :pmmeterid and inactivedate is null").deleteAll();
  }

  public void delete(long modifier)
    throws MXException, RemoteException
  {
    super.delete(modifier);

    // Action rows where this PM is primary go with it.
    getMboSet("PLUSASAPMACTION").deleteAll(modifier);

    if ((!isNull("plusatrid")) && (!isNull("assetnum"))) {
      SqlFormat sqf;
      // The PLUSATRASSET row for this asset is removed only when no other PM at the site uses the
      // same plusatrid and asset.
      if (getMboSet("$PLUSAPM_FOR_TRASSET", "PM", "pmuid != :pmuid and plusatrid = :plusatrid and assetnum = :assetnum and siteid = :siteid").getMbo(0) == null)
      {
        MboRemote asset = getMboSet("ASSET").getMbo(0);
        sqf = new SqlFormat(this, "trid = :plusatrid and assetid = :1");

        sqf.setLong(1, asset.getLong("assetid"));
        getMboSet("$PLUSATRASSET", "PLUSATRASSET", sqf.format()).deleteAll(modifier);
      }
    }
  }

  public void canDelete()
    throws MXException, RemoteException
  {
    super.canDelete();

    // Rows where another PM lists this PM as its secondary block the deletion.
    MboSetRemote saPMActionSet = getMboSet("$PLUSASECONDARYPMACTION", "PLUSASAPMACTION", "secondarypmuid = :pmuid and primarypmuid != :pmuid");

    if (saPMActionSet.getMbo(0) != null) {
      StringBuffer primaryPMs = new StringBuffer("");
      for (MboRemote saPMAction = saPMActionSet.moveFirst(); saPMAction != null; 
        saPMAction = saPMActionSet.moveNext()) {
        MboRemote primaryPM = saPMAction.getMboSet("$PRIMARYPM", "PM", "pmuid = :primarypmuid").getMbo(0);

        primaryPMs.append(primaryPM.getString("pmnum") + ",");
      }

      // The set has at least one row here, so the buffer ends in a comma; removing it turns
      // "PM1,PM2," into "PM1,PM2".
      primaryPMs.deleteCharAt(primaryPMs.length() - 1);
      throw new MXApplicationException("plusapm", "deleteSecondaryPM", new Object[] { primaryPMs.toString() });
    }
  }

  public void generateWork(boolean useFreqCrit, int leadTime) throws RemoteException, MXException {
    super.generateWork(useFreqCrit, leadTime);

    // Open, unlinked events for this PM's asset, meter events included, since pmmeterid is not
    // filtered.
    SqlFormat sqf = new SqlFormat(this, "assetid = :1 and pmuid = :pmuid and inactivedate is null and workorderid is null");

    sqf.setLong(1, getLong("asset.assetid"));

    MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT_ASSOCIATEWO", "PLUSALFEVENT", sqf.format());

    boolean createdNewLFEvent = false;
    // With no open event, time and meter events are created and saved with the PM set, and the set
    // is reset so it reloads them.
    if (lfEventSet.getMbo(0) == null) {
      createLFEvent(lfEventSet);
      createLFEventsForMeters(0L);
      getThisMboSet().save();
      lfEventSet.reset();
      createdNewLFEvent = true;
    }

    // Work orders of this PM in the :wostatus status that no event of this PM points to yet.
    MboSetRemote woSet = getMboSet("$PLUSALFEVENT_WORKORDER", "WORKORDER", "pmnum = :pmnum and siteid = :siteid and orgid = :orgid and status = :wostatus and workorderid not in (select workorderid from plusalfevent where workorderid is not null and pmuid = :pmuid)");

    int i = 0;
    // The first work order takes the open events themselves; every later one gets a new copy of
    // them.
    for (MboRemote wo = woSet.getMbo(i); wo != null; wo = woSet.getMbo(i)) {
      if (i == 0) {
        for (MboRemote lfEvent = lfEventSet.moveFirst(); lfEvent != null; 
          lfEvent = lfEventSet.moveNext())
          lfEvent.setValue("workorderid", wo.getLong("workorderid"), 2L);
      }
      else
      {
        // Each further work order gets its own copy of the open events
        MboSetRemote lfEventCopySet = MXServer.getMXServer().getMboSet("PLUSALFEVENT", getUserInfo());

        // A 1=2 where gives an empty set to receive the copies; owner and transaction tie them to
        // this PM's save.
        lfEventCopySet.setWhere("1=2");
        lfEventCopySet.reset();

        lfEventCopySet.setOwner(this);
        lfEventCopySet.setMXTransaction(getMXTransaction());
        lfEventSet.copy(lfEventCopySet);

        for (MboRemote lfEvent = lfEventCopySet.moveFirst(); lfEvent != null; 
          lfEvent = lfEventCopySet.moveNext()) {
          lfEvent.setValue("workorderid", wo.getLong("workorderid"), 2L);
        }
      }
      // The PLUSATRASSET row for the work order's asset is linked to that work order.
      if (!isNull("plusatrid")) {
        long assetID = wo.getLong("ASSET.assetid");
        sqf = new SqlFormat(this, "trid = :plusatrid and assetid = :1");

        sqf.setLong(1, assetID);
        MboRemote trAsset = getMboSet("$PLUSATRASSET", "PLUSATRASSET", sqf.format()).getMbo(0);

        if (trAsset != null) {
          trAsset.setValue("workorderid", wo.getLong("workorderid"), 2L);
        }
      }

      // The target completion date is pulled to the due date of the first open event that has one
      // (the time event), only when the work order starts on or before that due date.
      MboRemote lfEvent = lfEventSet.getMbo(0);
      for (int k = 1; (lfEvent != null) && (lfEvent.isNull("duedate")); k++)
        lfEvent = lfEventSet.getMbo(k);
      // A work order starting on day 5 with an event due on day 10 gets a target completion of day
      // 10; one starting on day 12 keeps its own.
      if ((lfEvent != null) && (!lfEvent.isNull("duedate")) && (!wo.getDate("TARGSTARTDATE").after(lfEvent.getDate("duedate")))) {
        wo.setValue("targcompdate", lfEvent.getDate("duedate"), 11L);
      }
      i++;
    }
    // Events created earlier in this call still need saving once they have been linked.
    if (createdNewLFEvent) {
      lfEventSet.save();
    }

    // Secondary PMs tied to this primary PM by a CREATE WO action.
    sqf = new SqlFormat(this, "primarypmuid = :pmuid and actiontype = :1");
    sqf.setObject(1, "PLUSASAPMACTION", "ACTIONTYPE", getTranslator().toExternalDefaultValue("PLUSAPMACTIONTYPE", "CREATE WO", this));

    MboSetRemote saPMActionSet = getMboSet("$PLUSASAPMACTION_CREATEWO", "PLUSASAPMACTION", sqf.format());

    int j = 0;
    for (MboRemote saPMAction = saPMActionSet.getMbo(j); saPMAction != null; saPMAction = saPMActionSet.getMbo(j)) {
      StatefulMboRemote secondaryPM = (StatefulMboRemote)saPMAction.getMboSet("SECONDARYPM").getMbo(0);

      if ((secondaryPM != null) && (secondaryPM.getInternalStatus().equalsIgnoreCase("ACTIVE")))
      {
        // The secondary PM's set takes this PM's owner before it generates its own work with the
        // same criteria.
        secondaryPM.getThisMboSet().setOwner(getOwner());
        ((PlusAPMRemote)secondaryPM).generateWork(useFreqCrit, leadTime);
      }
      j++;
    }
  }

  public void updateUponCompletion(MboRemote completedWO) throws MXException, RemoteException {
    super.updateUponCompletion(completedWO);
    Date now = MXServer.getMXServer().getDate();

    MboSetRemote saPMActionSet = getMboSet("PLUSASAPMACTION");

    for (MboRemote saPMAction = saPMActionSet.moveFirst(); saPMAction != null; 
      saPMAction = saPMActionSet.moveNext())
    {
      // The action type is converted to its internal value so the comparisons below match whatever
      // external value is stored.
      String actionType = getTranslator().toInternalString("PLUSAPMACTIONTYPE", saPMAction.getString("actiontype"), saPMAction);

      StatefulMboRemote secondaryPM = (StatefulMboRemote)saPMAction.getMboSet("SECONDARYPM").getMbo(0);

      // When the secondary PM is this PM, this object is used so its changes land on the record
      // being processed.
      if ((secondaryPM != null) && (secondaryPM.getUniqueIDValue() == getUniqueIDValue())) {
        secondaryPM = this;
      }
      if (actionType.equalsIgnoreCase("ACTIVATE"))
      {
        // Only an inactive secondary PM on the same asset and site is activated.
        if ((secondaryPM != null) && (!secondaryPM.getInternalStatus().equalsIgnoreCase("ACTIVE")) && (secondaryPM.getString("assetnum").equals(getString("assetnum"))) && (secondaryPM.getString("siteid").equals(getString("siteid"))))
          secondaryPM.setValue("status", getTranslator().toExternalDefaultValue(getStatusListName(), "ACTIVE", this), 2L);
      }
      else if (actionType.equalsIgnoreCase("COMPLETE"))
      {
        if ((secondaryPM != null) && (secondaryPM.getInternalStatus().equalsIgnoreCase("ACTIVE")) && (secondaryPM.getString("assetnum").equals(getString("assetnum"))) && (secondaryPM.getString("siteid").equals(getString("siteid"))))
        {
          MboSetRemote woSet = secondaryPM.getMboSet("WORKORDER");
          int i = 0;
          for (StatefulMboRemote wo = (StatefulMboRemote)woSet.getMbo(i); wo != null; wo = (StatefulMboRemote)woSet.getMbo(i)) {
            String woStatus = wo.getInternalStatus();
            // Work orders already cancelled, closed, completed or in history edit are left alone;
            // each other one is completed and the set saved.
            if ((!woStatus.equals("CAN")) && (!woStatus.equals("CLOSE")) && (!woStatus.equals("COMP")) && (!woStatus.equals("HISTEDIT")))
            {
              wo.changeMaxStatus("COMP", now, null);
              woSet.save();
            }
            i++;
          }
          // Every open event of the secondary PM (time and meter) is claimed: a replacement with
          // the same asset, PM, reviewed flag, trid and meter gets the secondary PM's active date,
          // and the original is closed against the completed work order.
          MboSetRemote lfEventSet = secondaryPM.getMboSet("$PLUSALFEVENT_CLAIM", "PLUSALFEVENT", "pmuid = :pmuid and inactivedate is null");

          // A 1=2 where gives an empty set for the replacement events.
          MboSetRemote lfEventRecurSet = secondaryPM.getMboSet("$PLUSALFEVENT_CLAIM_RECUR", "PLUSALFEVENT", "1=2");

          for (MboRemote lfEvent = lfEventSet.moveFirst(); lfEvent != null; 
            lfEvent = lfEventSet.moveNext()) {
            createLFEvent(lfEventRecurSet, lfEvent.getLong("assetid"), lfEvent.getLong("pmuid"), lfEvent.getBoolean("activedatereviewed"), lfEvent.getLong("trid"), lfEvent.getLong("pmmeterid"), ((PlusAPMRemote)secondaryPM).getActiveDateForLFEvent());

            lfEvent.setValue("inactivecode", getTranslator().toExternalDefaultValue("PLUSAINACTIVECODE", "CLAIMED", lfEvent));

            lfEvent.setValue("inactivedate", now);
            lfEvent.setValue("workorderid", completedWO.getUniqueIDValue());
          }
        }
      }
      else if ((actionType.equalsIgnoreCase("DEACTIVATE")) && (secondaryPM != null) && (secondaryPM.getInternalStatus().equalsIgnoreCase("ACTIVE")) && (secondaryPM.getString("assetnum").equals(getString("assetnum"))) && (secondaryPM.getString("siteid").equals(getString("siteid"))))
      {
        secondaryPM.setValue("status", getTranslator().toExternalDefaultValue(getStatusListName(), "INACTIVE", this), 2L);
      }
    }
    // PLUSATRASSET rows linked to the completed work order are marked COMPLETE, and moc takes the
    // description of the COMPLIED WITH TR value in the PLUSATRMOC domain when that value exists.
    if (!isNull("plusatrid")) {
      SqlFormat sqf = new SqlFormat(this, "trid = :plusatrid and workorderid = :1");

      sqf.setLong(1, completedWO.getLong("workorderid"));
      MboSetRemote trAssetSet = getMboSet("$PLUSATRASSET", "PLUSATRASSET", sqf.format());

      MboSetEnumeration setEnum = new MboSetEnumeration(trAssetSet);
      while (setEnum.hasMoreElements()) {
        MboRemote trAsset = setEnum.nextMbo();
        trAsset.setValue("status", getTranslator().toExternalDefaultValue("PLUSATRASSETSTATUS", "COMPLETE", this), 11L);

        sqf = new SqlFormat("domainid = :1 and value = :2");
        sqf.setObject(1, "ALNDOMAIN", "DOMAINID", "PLUSATRMOC");

        sqf.setObject(2, "ALNDOMAIN", "VALUE", "COMPLIED WITH TR");

        MboRemote mocValue = trAsset.getMboSet("$MOCVALUE", "ALNDOMAIN", sqf.format()).getMbo(0);

        if (mocValue != null) {
          trAsset.setValue("moc", mocValue.getString("description"), 11L);
        }
      }

      MboRemote asset = getMboSet("ASSET").getMbo(0);

      // An upgrade entry in PLUSATRCAT for the asset's category moves the asset to the superseding
      // category and records the change in PLUSASAASSETCAT with the autoUpgrade message.
      if ((asset != null) && (!asset.isNull("plusacatid"))) {
        sqf = new SqlFormat(this, "trid = :plusatrid and catid = :1 and upgrade = :yes and supersedingcatid is not null");

        sqf.setLong(1, asset.getLong("plusacatid"));

        MboRemote trCat = getMboSet("$PLUSATRCAT", "PLUSATRCAT", sqf.format()).getMbo(0);

        if (trCat != null) {
          asset.setValue("plusacatid", trCat.getLong("supersedingcatid"));

          sqf = new SqlFormat(asset, "assetid = :assetid and siteid = :siteid");

          MboSetRemote saAssetCatSet = getMboSet("$PLUSASAASSETCAT", "PLUSASAASSETCAT", sqf.format());

          MboRemote saAssetCat = saAssetCatSet.add();

          saAssetCat.setValue("assetid", asset.getLong("assetid"));
          saAssetCat.setValue("catid", trCat.getLong("supersedingcatid"));
          saAssetCat.setValue("commentstext", getMessage("plusapm", "autoUpgrade"));

          saAssetCatSet.save();
        }
      }
    }

    // A new time event follows only if the completed work order had one linked; meter events are
    // created with the completed work order's id.
    if (getInternalStatus().equalsIgnoreCase("ACTIVE"))
    {
      SqlFormat sqf = new SqlFormat(this, "pmuid = :pmuid and pmmeterid is null and workorderid = :1");

      sqf.setLong(1, completedWO.getLong("workorderid"));

      MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", sqf.format());

      if (lfEventSet.count() > 0) {
        createLFEvent(lfEventSet);
      }
      createLFEventsForMeters(completedWO.getLong("workorderid"));
    }
  }

  public MboSetRemote getMboSet(String name) throws MXException, RemoteException
  {
    MboSetRemote superSet = super.getMboSet(name);

    if (name.equals("DOCLINKS")) {
      // Also include the documents attached to the PM's technical record
      String docLinksQuery = superSet.getCompleteWhere();
      // Documents whose owner is the PLUSATR row matching this PM's plusatrid and orgid are OR'ed
      // with the standard DOCLINKS condition and returned as a separately named set.
      docLinksQuery = "(ownertable='PLUSATR' and ownerid in (select PLUSATRID from PLUSATR where plusatrid=:plusatrid and orgid=:orgid)) or " + docLinksQuery;

      return getMboSet("$PLUSAPMDOCLINKS", "DOCLINKS", docLinksQuery);
    }

    return superSet;
  }
}
