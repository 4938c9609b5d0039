/*
 * Exercises asset meters, meter readings and life cycle transactions reached through an asset's
 * on/off records, against rows seeded before each test. The data holds one on/off record spanning
 * four readings, count offsets for install and remove, a meter with no asset, and on/off records
 * with no asset or with a moved asset. Helpers open records, join attribute values into one
 * comma-separated string and turn a thrown MXException into its error key, so most checks are a
 * single string comparison.
 */
package psdi.plusa.app.asset;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import psdi.mbo.*;
import psdi.plusa.HostTestCase;
import psdi.util.MXException;

// Also covers PlusAMeterReading, PlusAAsset.setCreateTran and PlusAFldSAOnOffTSInstall.
public class PlusAAssetMeterTest extends HostTestCase {
    /**
     * Like Runnable but allowed to throw, so lambdas that call mbo methods fit err.
     */
    interface Run { void run() throws Exception; }

    /**
     * Returns the error key of a thrown MXException, or null when the call succeeds; any other
     * exception propagates and fails the test.
     */
    String err(Run r) throws Exception {
        try { r.run(); } catch (MXException e) { return e.getErrorKey(); }
        return null;
    }

    /**
     * Joins the attributes' string values with commas, e.g. "1,10.0"; substring(1) drops the
     * leading comma, so at least one attribute is required.
     */
    String values(MboRemote m, String... a) throws Exception {
        String s = "";
        for (String x : a) s += "," + m.getString(x);
        return s.substring(1);
    }

    /**
     * Returns the on/off record with that id, or null when there is none.
     */
    MboRemote onOff(int id) throws Exception {
        return open("PLUSASAONOFF", "plusasaonoffid = :1", id).getMbo(0);
    }

    /**
     * Reaches on/off records through asset 1's relationship, so they have an owner; test 803
     * relies on that.
     */
    MboRemote top() throws Exception {
        return open("ASSET", "assetid = :1", 1).getMbo(0).getMboSet("PLUSASAONOFF").getMbo(0);
    }

    // readings give life 10 at ontime, 30 at transactiondate, 70 at offtime, 150 at asofdate
    @Before
    public void data() throws Exception {
        // Asset 2 is flagged moved and asset 1 is not; tests 753 and 751 show the difference.
        sql("insert into asset (assetid, assetnum, siteid, orgid, moved) values (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", 1, "A1", "S1", "O1", 0, 2, "A2", "S1", "O1", 1);
        sql("insert into meter (meterid, metername) values (?, ?)", 7, "HRS");
        // Meter 1 is asset 1's default meter, with anchor count 5, life to date 100 and anchor
        // date -15; meter 2 has no asset and no anchor.
        sql("insert into assetmeter (assetmeterid, assetid, siteid, metername, plusaanchorcount, plusaisdefault, lifetodate, plusaanchordate) values (?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?)",
            1, 1, "S1", "HRS", 5, 1, 100, days(-15), 2, null, "S1", "HRS", 0, 0, 0, null);
        // Deltas are 10 << i, i.e. 10, 20, 40 and 80 at days -20, -10, -4 and -1, which gives the
        // running life figures in the comment above.
        for (int i = 0; i < 4; i++)
            sql("insert into meterreading (meterreadingid, assetid, siteid, metername, readingdate, delta) values (?, ?, ?, ?, ?, ?)",
                i + 1, 1, "S1", "HRS", days(new int[] {-20, -10, -4, -1}[i]), 10 << i);
        // On/off 1 runs from ontime -15 to offtime -2, with transaction date -8 and as-of date
        // now.
        sql("insert into plusasaonoff (plusasaonoffid, assetid, topassetid, siteid, ontime, offtime, transactiondate, asofdate) values (?, ?, ?, ?, ?, ?, ?, ?)",
            1, 1, 1, "S1", days(-15), days(-2), days(-8), days(0));
        // On/off 2 has no asset, for the emptyPosition cases; on/off 3 points at the moved asset
        // 2.
        sql("insert into plusasaonoff (plusasaonoffid, assetid) values (?, ?), (?, ?)", 2, null, 3, 2);
        // Offsets for on/off 1 on meter 7: the ison=1 row, count 99, applies on install and the
        // ison=0 row, count 77, applies on removal.
        sql("insert into plusalfcntoffset (plusalfcntoffsetid, onoffid, meterid, ison, count) values (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", 1, 1, 7, 1, 99, 2, 1, 7, 0, 77);
        sql("insert into plusalfevent (plusalfeventid, assetid, activedate) values (?, ?, ?)", 1, 1, days(-30));
    }

    @Test
    public void installMeterCountsAtOntimeWithOffsetAndCurrent() throws Exception {
        MboRemote m = onOff(1).getMboSet("INSTALLTOPASSETMETER").getMbo(0);
        // System count 10 is the life at ontime -15, actual count 99 comes from the ison offset,
        // current 150 is the life at the as-of date, and since is 145.
        assertEquals("1,10.0,99.0,150.0,145.0", values(m, "assetid", "plusasystemcount", "plusaactualcount", "plusacurrent", "plusasince"));
    }

    @Test // remove / other counts, offsets, read-only actual count
    public void countsPerRelationshipAndActualCountWritableOnlyWithLifeOffsets() throws Exception {
        MboRemote o = onOff(1);
        // Removal counts at offtime -2, where the life is 10 + 20 + 40 = 70, and the actual count
        // comes from the ison=0 offset, 77.
        assertEquals("70.0,77.0", values(o.getMboSet("REMOVETOPASSETMETER").getMbo(0), "plusasystemcount", "plusaactualcount"));
        // A meter with no asset still reports asset 1 and counts at transaction date -8, where the
        // life is 10 + 20 = 30; with no offset shown, actual equals system.
        assertEquals("1,30.0,30.0", values(o.getMboSet("X", "ASSETMETER", "assetid is null").getMbo(0), "assetid", "plusasystemcount", "plusaactualcount"));
        MboRemote m = o.getMboSet("INSTALLTOPASSETMETER").getMbo(0);
        assertEquals("readonly", err(() -> m.setValue("plusaactualcount", 1.0)));
        sql("delete from plusalfcntoffset");
        // Once the offsets are gone and the setting is on, the actual count falls back to the
        // system count 10 and becomes writable.
        System.setProperty("plusa.lifeoffsets", "1");
        MboRemote w = onOff(1).getMboSet("INSTALLTOPASSETMETER").getMbo(0);
        assertEquals("10.0", values(w, "plusaactualcount"));
        w.setValue("plusaactualcount", 1.0);
    }

    @Test
    public void addUnderOnOffTakesUnmovedAssetAndDefaultFlag() throws Exception {
        MboRemote m = onOff(1).getMboSet("INSTALLTOPASSETMETER").add();
        // A new meter under the install relationship copies asset 1's number, site and org, and
        // gets these defaults with flag 0.
        assertEquals("1,A1,S1,O1,1,ALL,0.0,NONE,0", values(m, "assetid", "assetnum", "siteid", "orgid", "active", "avgcalcmethod", "average", "rolldownsource", "plusaisdefault"));
        assertEquals("1", values(onOff(1).getMboSet("X", "ASSETMETER", "assetid is null").add(), "plusaisdefault"));
        // On/off 3's asset 2 is moved, so only its id is set and assetnum stays empty.
        assertEquals("2,", values(onOff(3).getMboSet("INSTALLTOPASSETMETER").add(), "assetid", "assetnum"));
        assertEquals("emptyPosition", err(() -> onOff(2).getMboSet("INSTALLTOPASSETMETER").add()));
    }

    @Test
    public void deleteRefusedWithReadingsAndDeploymentByAssetid() throws Exception {
        MboSetRemote s = onOff(1).getMboSet("INSTALLTOPASSETMETER");
        PlusAAssetMeter m = (PlusAAssetMeter) s.getMbo(0);
        // Meter 1 has readings, so deleting it is refused; the new unsaved row added below deletes
        // without error.
        assertEquals("anchorDelete", err(() -> m.delete()));
        s.add().delete();
        assertEquals("assetid", m.getDeploymentInfo()[0]);
    }

    @Test
    public void changeUnderOnOffSavesOneTranForAsset() throws Exception {
        // n counts the relationships handled; after each save the transaction count must be
        // exactly n, so each save adds one row.
        int n = 0;
        String[] attributes = {"rolldownsource", "inspector", "inactivecode"};
        for (String r : new String[] {"INSTALLTOPASSETMETER", "METERREADING", "PLUSALFEVENT"}) {
            MboRemote o = top();
            o.getMboSet(r).getMbo(0).setValue(attributes[n], r);
            // On the first pass two meters under the same asset change, yet the count still rises
            // by only one.
            if (n == 0) // a second changed object under the same asset
                o.getMboSet("REMOVETOPASSETMETER").getMbo(0).setValue("rolldownsource", "X");
            o.getMboSet(r).save();
            // Both sides are made strings because value returns whatever numeric type the driver
            // gives for count(*).
            assertEquals("" + ++n, "" + value("select count(*) from plusalctran where assetid = ? and siteid = ? and transdate is not null", 1, "S1"));
        }
    }

    @Test
    public void storedReadingTotalLockedMeterRequiredDelta() throws Exception {
        // Row 1 is the reading at -10; its stored total is 10 + 20 = 30.
        MboRemote r = onOff(1).getMboSet("METERREADING").getMbo(1);
        assertEquals("30.0", values(r, "plusatotal"));
        assertEquals("readonly", err(() -> r.setValue("metername", "X")));
        r.setValueNull("delta");
        // A null delta blocks the save with error key "null".
        assertEquals("null", err(() -> r.getThisMboSet().save()));
    }

    @Test
    public void addReadingUnderOnOff() throws Exception {
        MboRemote r = onOff(1).getMboSet("METERREADING").add();
        // A new reading takes asset 1's fields, the ENTERED source, DELTA type, delta 0 and the
        // system user's person id.
        assertEquals("1,A1,S1,O1,ENTERED,DELTA,0," + server.getSystemUserInfo().getPersonId(), values(r, "assetid", "assetnum", "siteid", "orgid", "readingsource", "readingtype", "delta", "enterby"));
        assertNotNull(r.getDate("enterdate"));
        // Unlike on a stored reading (test 784), metername can be set on a new one.
        r.setValue("metername", "HRS");
        assertEquals("emptyPosition", err(() -> onOff(2).getMboSet("METERREADING").add()));
    }

    @Test
    public void saveMovesDeployedLifetodateAndBackOnDelete() throws Exception {
        MboRemote o = top();
        MboSetRemote s = o.getMboSet("METERREADING");
        MboRemote r = s.getMbo(0);
        // Readings opened through the on/off record report the asset as their owner, not the
        // on/off record.
        assertSame(o.getOwner(), r.getOwner());
        r.setValue("delta", 15.0);
        s.save();
        // Life to date starts at 100; raising the first delta from 10 to 15 adds 5, giving 105.
        assertEquals(105.0, value("select lifetodate from assetmeter where assetmeterid = ?", 1));
        r.delete();
        s.save();
        // Deleting that reading takes its 15 back off, 105 - 15 = 90.
        assertEquals(90.0, value("select lifetodate from assetmeter where assetmeterid = ?", 1));
    }

    @Test
    public void tsInstallCappedAtOfftimeZeroWithoutDefaultMeter() throws Exception {
        // Life at install is capped at offtime -2, where it is 70; moved to +1, the cap passes
        // every reading, giving 150.
        assertEquals("70.0", values(top(), "tsinstall"));
        sql("update plusasaonoff set offtime = ?", days(1));
        assertEquals("150.0", values(top(), "tsinstall"));
        sql("update assetmeter set plusaisdefault = ?", 0);
        // With no meter flagged as default, there is nothing to count and the value is 0.
        assertEquals("0.0", values(top(), "tsinstall"));
    }
}
