/*
 * Business object for an event row whose display fields are computed when an existing row is
 * loaded. These fields are the dates or meter counts, the due, left and since values, and the row
 * colour. init copies lastdate and a description from the linked PLUSAPM or PLUSAWORKORDER. It
 * then calls initPMFields for rows without a pmmeterid or initPMMeterFields for rows with one.
 * Both methods take the current date from an owning PLUSASAONOFF record's asofdate when there is
 * one, and both end with overrideDue, which lets a linked work order's schedfinish replace the
 * computed due date. modify and delete add side rules tied to the owner chain and the work order
 * link.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.pm.PlusAPMIntervalStateUtil;
import psdi.plusa.orapiranha.RapCall;
import psdi.plusa.util.PlusADueDateExp;
import psdi.plusa.util.PlusARapDate;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class PlusALFEvent extends Mbo implements PlusALFEventRemote {
    public PlusALFEvent(MboSet ms)
        throws RemoteException
    {
        super(ms);
    }
    public void init()
        throws MXException
    {
       super.init();
       Connection m_dbConn = null;
       
       // New rows skip every computation; a connection is taken under the user's connection key
       // and is freed in finally only when one was obtained.
       if(!toBeAdded())
       {
           try
           {
               m_dbConn = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
               long flags = 11L;
               setValue("lastdate", getDate("plusapm.lastcompdate"), flags);
               // The description comes from the PM when one is linked and falls back to the work
               // order only when no PM row exists.
               MboRemote pm = getMboSet("PLUSAPM").getMbo(0);
               if(pm != null)
                   setValue("description", pm.getString("description"), flags);
               else
               {
                   MboRemote wo = getMboSet("PLUSAWORKORDER").getMbo(0);
                   if(wo != null)
                        setValue("description", wo.getString("description"), flags);
               }
               // This sets E for unreviewed rows without pmuid even when no PM or meter row is
               // found below.
               if (isNull("pmuid") && !(getBoolean("activedatereviewed")))
                     setValue("rowcolor", "E", flags);
               if (isNull("pmmeterid"))
                 initPMFields();
               else
                 initPMMeterFields();
           }
           catch(RemoteException e)
           {
               e.printStackTrace();
           }
           finally
           {
                if (m_dbConn != null)
                   try
                   {
                     getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
                   }
                   catch (RemoteException e) 
                   {
                     e.printStackTrace();
                   }
           }
       }
    }

    /**
     * Set by the first modify call, so the owning asset is asked to create a transaction only on
     * the first change to this object.
     */
    private boolean modified;

    public void modify() throws MXException, RemoteException {
      super.modify();
      if (modified == false) {
        MboRemote owner = getOwner();
        // The asset is reached only as the owner of a PLUSASAONOFF owner; any other owner chain
        // skips setCreateTran.
        if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
          owner = owner.getOwner();
          if (owner != null && owner.isBasedOn("ASSET")) {
            ((PlusAAssetRemote)owner).setCreateTran();
          }
        }
      }
      modified = true;
    }
    
    
    /**
     * Without flag 2L, a row linked to a work order is kept: the call returns without deleting or
     * raising an error.
     */
    public void delete(long accessModifier)
    throws MXException, RemoteException {
        if (new BitFlag(accessModifier).isFlagSet(2L) || isNull("workorderid"))
            super.delete(accessModifier);
    }

    /**
     * Calendar case. since is the day difference between the reference date and activedate. The
     * due date comes from the PM's due-date expression or else activedate plus frequency frequnit
     * units. The alert and warning dates add their intervals in the same unit; for example, with
     * frequency 90, alert 80 and warning 85, they fall 80, 85 and 90 units after activedate.
     */
    public void initPMFields() throws MXException, RemoteException {
      long flags = 11L;
      Date activeDate = getDate("activedate");
      Date currentDate;
      MboRemote owner = getOwner();
      if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
        currentDate = owner.getDate("asofdate");
      }
      else {
        currentDate = MXServer.getMXServer().getDate();
      }
       
      setValue("active", getString("activedate"), flags);
      setValue("since", PlusARapDate.differenceDays(currentDate, activeDate),flags);
      
      MboRemote pm = getMboSet("PLUSAPM").getMbo(0);
      if (pm != null) {
        setValue("frequency", pm.getDouble("frequency"), flags);
        // A PM without frequnit leaves interval as a space, which is passed on to
        // PlusARapDate.add.
        char interval = ' ';
        if(!pm.isNull("frequnit"))
           interval = pm.getString("frequnit").charAt(0);
         
         Date nextDate = null;
         int frequency = pm.getInt("frequency");
         // An expression that throws is printed and ignored, and a null result falls back to the
         // frequency-based date below.
         if (!pm.isNull("plusaduedateexp")){
             PlusADueDateExp nextDateExp = new PlusADueDateExp();
             nextDateExp.setExp(pm.getString("plusaduedateexp"));
             try{
                 nextDate = nextDateExp.nextDate(activeDate);
             }catch(Exception ex){
                 ex.printStackTrace();
             }
         }
         
         if (nextDate==null){
             nextDate = PlusARapDate.add(activeDate, interval, frequency);
         }
         
         double alertInt = pm.getDouble("plusaalertint");
         double warnInt = pm.getDouble("plusawarnint");
         String intAction = pm.getString("plusaintaction");
         // A null plusaintaction counts as ABS, where the alert and warning intervals are used as
         // stored; PERCENT and PRIOR convert them with the frequency through
         // PlusAPMIntervalStateUtil.getIntervals.
         if (intAction == null)
            intAction = "ABS";
         double intervals[] = { alertInt, warnInt };
         if (intAction.equals("PERCENT")) {
            intervals = PlusAPMIntervalStateUtil.getIntervals(2, frequency, alertInt, warnInt);
            alertInt = intervals[0];
            warnInt = intervals[1];
         } else 
         if (intAction.equals("PRIOR")) {
            intervals = PlusAPMIntervalStateUtil.getIntervals(4, frequency, alertInt, warnInt);
            alertInt = intervals[0];
            warnInt = intervals[1];
         }

         setValue("due", MXFormat.dateTimeToString(nextDate, getClientLocale(), getClientTimeZone()), flags);
         setValue("meterunit", pm.getString("frequnit"), flags);
         setValue("left", PlusARapDate.differenceDays(nextDate, currentDate), flags);
         // The intervals are truncated to int before the dates are added, so 7.9 becomes 7 units.
         setValue("alertdate", PlusARapDate.add(activeDate, interval, (int)alertInt), flags);
         setValue("warningdate", PlusARapDate.add(activeDate, interval, (int)warnInt), flags);
         setValue("duedate", nextDate, flags);
         
         // E is set while activedate is unreviewed. Otherwise the reference date is today, or
         // inactivedate when set. The colour is R on or after duedate, null before warningdate
         // when also before alertdate or when a work order exists, and Y otherwise. For example, a
         // date between alertdate and warningdate gives Y without a work order and null with one.
         if (getBoolean("activedatereviewed") == false)
           setValue("rowcolor", "E", flags);
         else if (isNull("inactivedate")) 
         {
           if (!currentDate.before(getDate("duedate")))
             setValue("rowcolor", "R", flags);
           else if (currentDate.before(getDate("warningdate")) &&
                      (currentDate.before(getDate("alertdate")) || !isNull("workorderid")))
              setValueNull("rowcolor", flags);
           else
              setValue("rowcolor", "Y", flags);
         } else {
           Date inactivedate = getDate("inactivedate");
           if (!inactivedate.before(getDate("duedate")))
             setValue("rowcolor", "R", flags);
           else if (inactivedate.before(getDate("warningdate")) &&
                      (inactivedate.before(getDate("alertdate")) || !isNull("workorderid")))
              setValueNull("rowcolor", flags);
           else
              setValue("rowcolor", "Y", flags);
         }
            
      }
      // overrideDue runs even when no PM row was found, so a work order can still supply the due
      // values.
      overrideDue(currentDate, flags);
    }

    /**
     * Meter case: counts are RapCall.calcLife values for the asset, meter and site at a given
     * date, namely activedate, the reference date, lastdate and inactivedate. For example, with
     * activecount 1000, frequency 500 and currentcount 1350, since is 350, due is 1500 and left is
     * 150; the alert and warning counts add their intervals to activecount.
     */
    public void initPMMeterFields() throws MXException, RemoteException {
      long flags = 11L;
      Date currentDate;
      MboRemote owner = getOwner();
      if (owner != null && owner.isBasedOn("PLUSASAONOFF")) {
        currentDate = owner.getDate("asofdate");
      }
      else {
        currentDate = MXServer.getMXServer().getDate();
      }
      MboRemote pmMeter = getMboSet("PLUSAPMMETER").getMbo(0);
      Connection m_dbConn = null;
      try
      {
          if (pmMeter != null) {
            String meterName = pmMeter.getString("metername");
            long assetID = getLong("assetid");
            Date activeDate = getDate("activedate");
            double frequency = pmMeter.getDouble("frequency");
            setValue("frequency", frequency, flags);
            // meterunit takes the meter description, cut to its first 20 characters when it is
            // longer.
            if (!pmMeter.isNull("meter.description")) {
               if (pmMeter.getString("meter.description").length() > 20)
                  setValue("meterunit", pmMeter.getString("meter.description").substring(0, 20), flags);
               else
                 setValue("meterunit", pmMeter.getString("meter.description"), flags);
            }
            m_dbConn = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
            // active holds the same calcLife value as activeCount below, stored as text.
            setValue("active", "" + RapCall.calcLife(m_dbConn, assetID, meterName, activeDate, getString("siteid")), flags);

            double alertInt = pmMeter.getDouble("plusaalertint");
            double warnInt = pmMeter.getDouble("plusawarnint");
            
            // The intervals come from the meter row but the conversion rule comes from its PM;
            // with no PM they are used as stored.
            MboRemote pm = pmMeter.getMboSet("PM").getMbo(0);
            if (pm != null) {
              String intAction = pm.getString("plusaintaction");
              if (intAction == null)
                intAction = "ABS";
              double intervals[] = { alertInt, warnInt };
              if (intAction.equals("PERCENT")) {
                intervals = PlusAPMIntervalStateUtil.getIntervals(2, frequency, alertInt, warnInt);
                alertInt = intervals[0];
                warnInt = intervals[1];
              } else 
              if (intAction.equals("PRIOR")) {
                intervals = PlusAPMIntervalStateUtil.getIntervals(4, frequency, alertInt, warnInt);
                alertInt = intervals[0];
                warnInt = intervals[1];
              }


            }
            double activeCount = RapCall.calcLife(m_dbConn, assetID, meterName, activeDate, getString("siteid"));
            double currentCount = RapCall.calcLife(m_dbConn, assetID, meterName, currentDate, getString("siteid"));

            double since = currentCount - activeCount;
            double due = activeCount + frequency;
            double alertCount = activeCount + alertInt;
            double warningCount = activeCount + warnInt;
            setValue("since", since, flags);
            setValue("due", "" + due, flags);
            setValue("left", due - currentCount, flags);

            setValue("currentcount", currentCount, flags);
            setValue("lastcount", 
                      RapCall.calcLife(m_dbConn, assetID, meterName, getDate("lastdate"), getString("siteid")), flags);
            setValue("activecount", activeCount, flags);
            setValue("alertcount", alertCount, flags);
            setValue("warningcount", warningCount, flags);
            setValue("duecount", due, flags);
            // Unlike the calendar case, no branch here clears the colour, so a row below both
            // thresholds keeps whatever colour it had. For example, with due 1500, warning 1450
            // and alert 1400, a count of 1420 gives Y only without a work order, 1460 gives Y, and
            // 1500 gives R.
            if (getBoolean("activedatereviewed") == false)
               setValue("rowcolor", "E", flags);
            else if (isNull("inactivedate")) {
               if (currentCount >= due)
                  setValue("rowcolor", "R", flags);
               else if (currentCount >= warningCount || (currentCount >= alertCount && isNull("workorderid")))
                  setValue("rowcolor", "Y", flags);
            } else  {
              double inactiveCount = RapCall.calcLife(m_dbConn, assetID, meterName, getDate("inactivedate"), getString("siteid"));
              setValue("inactivecount", inactiveCount, flags);
              if (inactiveCount >= due)
                 setValue("rowcolor", "R", flags);
              else if (inactiveCount >= warningCount || (inactiveCount >= alertCount && isNull("workorderid")))
                 setValue("rowcolor", "Y", flags);
            }
          }
      }
      catch (Exception e)
      {
        // Any failure, including one from calcLife, is printed and swallowed, leaving the fields
        // set so far; the connection is still freed and overrideDue still runs.
        e.printStackTrace();
      }
      finally
      {
        if (m_dbConn != null)
          getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
      }
      overrideDue(currentDate, flags);
    }

    /**
     * Applies only to a row with a work order whose schedfinish is set, and only when that order
     * has plusadef true or the row has no pmnum. due, duedate and left then switch to schedfinish.
     * An E colour stays. Otherwise, with the reference date (today or inactivedate) before the new
     * duedate, an earlier R is cleared while Y stays; on or after it, the colour becomes R.
     */
    private void overrideDue(Date currentDate,long flags) throws MXException, RemoteException {
      if (!isNull("workorderid")) {
        MboRemote wo = getMboSet("PLUSAWORKORDER").getMbo(0);
        if (wo != null && wo.getDate("schedfinish") != null)
        {
          if (wo.getBoolean("plusadef") || isNull("pmnum")) 
          {
              setValue("due", MXFormat.dateTimeToString(wo.getDate("schedfinish"), getClientLocale(),
                       getClientTimeZone()), flags);
              setValue("duedate", wo.getDate("schedfinish"), flags);
              setValue("left", PlusARapDate.differenceDays(wo.getDate("schedfinish"), currentDate), flags);
              
              // Rows still awaiting review keep their colour
              if (getString("rowcolor").equals("E"))
              {
              }
              else if (isNull("inactivedate"))
              {
                if (currentDate.before(getDate("duedate")))
                {
                  if (getString("rowcolor").equals("R"))
                    setValueNull("rowcolor", flags);
                }
                 else 
                   setValue("rowcolor", "R", flags);
              } 
              else 
              {
                if (getDate("inactivedate").before(getDate("duedate")))
                {
                  if (getString("rowcolor").equals("R"))
                    setValueNull("rowcolor", flags);
                }
                 else 
                   setValue("rowcolor", "R", flags);
              }
          }
        }
      }
    }
}
