/*
 * Keeps a crew record that belongs to a log. When the record loads, it sets field flags on count
 * and duration based on which of the two has a value. When the record is added, it copies the
 * owner's logid and assetnum. validateQual sets the qualified flag from the newest labor
 * qualification status recorded before the day after dateused.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACrew extends Mbo implements PlusACrewRemote {

    public PlusACrew(MboSet ms) throws RemoteException {
        super(ms);
    }

    public void init()
            throws MXException {
        super.init();
        try {
            // If both fields are empty, neither flag is touched. Otherwise each field's flag is
            // switched on exactly when the other field holds a value. For example, if only count
            // is set, count's flag is set false and duration's flag is set true.
            if (!isNull("count") || !isNull("duration")) {
                setFieldFlag("count", 7L, !isNull("duration"));
                setFieldFlag("duration", 7L, !isNull("count"));
            }
        } catch (RemoteException e) {
            throw new MXApplicationException("system", "remoteexception");
        }
    }

    public void add()
            throws MXException, RemoteException {
        MboRemote owner = getOwner();
        setValue("logid", owner.getString("logid"), 3L);
        setValue("assetnum", owner.getString("assetnum"), 3L);
    }

    public void validateQual()
            throws MXException, RemoteException {
        // Clearing first means every path that does not reach the active check leaves qualified
        // false: a missing input, no matching status, or a non-active status.
        setValue("qualified", false, 2L);

        if (!isNull("person") && !isNull("certification") && !isNull("dateused")) {
            MboRemote laborQualStatus = null;
            SqlFormat sql = new SqlFormat(this, "laborcode = :person and qualificationid = :certification and orgid = :orgid and statusdate < :1");

            Calendar c = Calendar.getInstance();
            c.setTime(getDate("dateused"));
            // The bound is dateused plus one day, and the where clause uses a strict less-than. So
            // for a midnight dateused, statuses dated any time on that same day still match.
            c.add(Calendar.DATE, 1);
            Date dateUsed = c.getTime();

            sql.setTimestamp(1, dateUsed);

            MboSetRemote laborQualStatusSet = getMboSet("$laborQualStatus", "LABORQUALSTATUS", sql.format());
            // A set kept under this name from an earlier call is queried again with this where.
            laborQualStatusSet.setRelationship(sql.format());
            laborQualStatusSet.setOrderBy("statusdate desc");
            // The reset re-runs the query with the new where and the descending order, so index 0
            // is the latest status.
            laborQualStatusSet.reset();

            if (!laborQualStatusSet.isEmpty()) {
                laborQualStatus = laborQualStatusSet.getMbo(0);
            }

            // Only the newest row counts, so an active status that was later replaced by an
            // inactive one does not qualify the person.
            if (laborQualStatus != null && laborQualStatus.getString("status").equalsIgnoreCase("active")) {
                setValue("qualified", true, 2L);
            }
        }
    }
}
