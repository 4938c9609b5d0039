package psdi.plusa.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.plusa.HostTestCase;

public class PlusAAssetMeterTest extends HostTestCase {

    @Test
    public void installMeterCountsAtOntimeWithOffsetAndCurrent() throws Exception {
        sql("insert into asset (assetid, assetnum, siteid, moved) values (?, ?, ?, ?)", 1, "A1", "S1", 0);
        sql("insert into meter (meterid, metername) values (?, ?)", 7, "HRS");
        sql("insert into assetmeter (assetmeterid, assetid, siteid, metername, plusaanchorcount) values (?, ?, ?, ?, ?)", 1, 1, "S1", "HRS", 5);
        sql("insert into meterreading (meterreadingid, assetid, siteid, metername, readingdate, delta) values (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)",
            1, 1, "S1", "HRS", days(-20), 10, 2, 1, "S1", "HRS", days(-10), 20);
        sql("insert into plusasaonoff (plusasaonoffid, assetid, topassetid, siteid, ontime, offtime, asofdate) values (?, ?, ?, ?, ?, ?, ?)",
            1, 1, 1, "S1", days(-15), days(-5), days(0));
        MboRemote onOff = open("PLUSASAONOFF", "plusasaonoffid = :1", 1).getMbo(0);
        MboRemote meter = onOff.getMboSet("INSTALLTOPASSETMETER").getMbo(0);
        assertEquals(1, meter.getLong("assetid"));
        assertEquals(10.0, meter.getDouble("plusasystemcount"), 0);
        assertEquals(10.0, meter.getDouble("plusaactualcount"), 0);
        assertEquals(30.0, meter.getDouble("plusacurrent"), 0);
        assertEquals(25.0, meter.getDouble("plusasince"), 0);
    }
}
