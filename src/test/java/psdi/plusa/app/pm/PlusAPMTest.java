/*
 * Checks the PM subclass's handling of life-limit events (plusalfevent rows), secondary PM
 * actions, technical record asset rows and active dates. @Before seeds asset A1 (id 1, site S1,
 * category 5). pm() inserts a PM under technical record 9, event() inserts a reviewed event on
 * asset 1 with no inactive date, dated days(-5), and act() inserts a primary-to-secondary action.
 * pm(id) reopens a PM so that a test sees what earlier saves wrote.
 */
package psdi.plusa.app.pm;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import psdi.plusa.HostTestCase;
import psdi.util.MXException;

public class PlusAPMTest extends HostTestCase {

  @Before
  public void asset() throws Exception {
    sql("insert into asset (assetid, assetnum, siteid, plusacatid) values (?, ?, ?, ?)", 1, "A1", "S1", 5);
  }

  private void pm(long id, String asset, String status, Object freq) throws Exception {
    sql("insert into pm (pmuid, pmnum, siteid, orgid, assetnum, status, wostatus, frequency, plusatrid) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
      id, "P" + id, "S1", "O1", asset, status, "WAPPR", freq, 9);
  }

  private void event(long id, long pm, Object meter, Object wo) throws Exception {
    sql("insert into plusalfevent (plusalfeventid, assetid, pmuid, pmmeterid, workorderid, activedate, activedatereviewed) values (?, ?, ?, ?, ?, ?, ?)",
      id, 1, pm, meter, wo, days(-5), 1);
  }

  private void act(long id, long pri, long sec, String type) throws Exception {
    sql("insert into plusasapmaction (plusasapmactionid, primarypmuid, secondarypmuid, actiontype) values (?, ?, ?, ?)", id, pri, sec, type);
  }

  private PlusAPM pm(long id) throws Exception {
    return (PlusAPM) open("PM", "pmuid = :1", id).getMbo(0);
  }

  private void save(PlusAPM p) throws Exception {
    p.getThisMboSet().save();
  }

  private long count(String sql, Object... p) throws Exception {
    return ((Number) value(sql, p)).longValue();
  }

  @Test
  public void addInitCopy() throws Exception {
    var a = open("PM", "1=2").add();
    assertEquals("ABS000", a.getString("plusaintaction") + a.getString("leadtimeactive") + a.getString("parentchgsstatus") + a.getString("usetargetdate"));
    pm(1, "A1", "ACTIVE", 30);
    pm(2, "A1", "DRAFT", null);
    sql("update pm set plusaduedateexp = ? where pmuid = ?", "X", 2);
    var p = pm(1);
    p.setValue("description", "d");
    save(p);
    assertEquals(0, count("select count(*) from plusalfevent"));
    // pm 1 carries a frequency and pm 2 a due date expression, so on a copy of each the other
    // field is read-only.
    assertEquals("system#readonly [plusaduedateexp]", assertThrows(MXException.class, () -> p.copy().setValue("plusaduedateexp", "Y")).getMessage());
    assertEquals("system#readonly [frequency]", assertThrows(MXException.class, () -> pm(2).copy().setValue("frequency", 1L)).getMessage());
  }

  @Test
  public void activationCreatesEvents() throws Exception {
    pm(1, "A1", "DRAFT", 30);
    sql("insert into pmmeter (pmmeterid, pmnum, siteid) values (?, ?, ?)", 7, "P1", "S1");
    var p = pm(1);
    p.setValue("status", "ACTIVE");
    save(p);
    // One time event without a meter, on asset 1 and record 9 and dated at activation, and one
    // reviewed event for meter 7.
    assertEquals(1, count("select count(*) from plusalfevent where pmuid = ? and assetid = ? and trid = ? and pmmeterid is null and activedate > ?", 1, 1, 9, days(-0.01)));
    assertEquals(1, count("select count(*) from plusalfevent where pmuid = ? and pmmeterid = ? and activedatereviewed = ?", 1, 7, 1));
  }

  @Test
  public void clearOrDeactivateDropsEvents() throws Exception {
    pm(1, "A1", "ACTIVE", 30);
    pm(2, "A1", "ACTIVE", 30);
    sql("insert into pmmeter (pmmeterid, pmnum, siteid) values (?, ?, ?)", 8, "P2", "S1");
    event(1, 1, null, null); event(2, 1, null, null); event(3, 1, 7, null); event(4, 2, null, null); event(5, 2, 8, null);
    sql("update plusalfevent set inactivedate = ? where plusalfeventid = ?", days(-1), 2);
    // Events 1 and 2 are time events of pm 1, event 3 is its meter event, and events 4 and 5
    // belong to pm 2; event 2 is already inactive. Clearing pm 1's frequency removes only its open
    // time event 1, and deactivating pm 2 removes both of its events, which leaves 2 and 3.
    var p = pm(1);
    p.setValueNull("frequency");
    save(p);
    p = pm(2);
    p.setValue("status", "INACTIVE");
    save(p);
    assertEquals("2,3", value("select listagg(plusalfeventid, ',') within group (order by plusalfeventid) from plusalfevent"));
  }

  @Test // delete drops open time events only
  public void deleteCascades() throws Exception {
    pm(1, "A1", "ACTIVE", 30); pm(2, "A1", "ACTIVE", 30); pm(3, "A2", "ACTIVE", 30);
    act(1, 1, 3, "ACTIVATE"); act(2, 2, 3, "ACTIVATE");
    sql("insert into plusatrasset (plusatrassetid, trid, assetid) values (?, ?, ?)", 1, 9, 1);
    event(1, 1, null, null); event(2, 1, 7, null);
    // pm 3 is the secondary of both P1 and P2, so its delete is refused and the message names both
    // primaries.
    assertEquals("plusapm#deleteSecondaryPM [P1,P2]", assertThrows(MXException.class, () -> pm(3).delete()).getMessage());
    var p = pm(1);
    // Deleting pm 1 removes action 1, leaving id 2, and its open time event 1, leaving meter event
    // 2; the record asset row stays, since pm 2 is on the same asset and record.
    p.delete();
    save(p);
    assertEquals(2, count("select sum(plusasapmactionid) from plusasapmaction"));
    assertEquals(1, count("select count(*) from plusatrasset"));
    assertEquals(2, count("select sum(plusalfeventid) from plusalfevent"));
    p = pm(2);
    // With pm 2 gone as well, no PM of record 9 is left on A1, and the row is removed.
    p.delete();
    save(p);
    assertEquals(0, count("select count(*) from plusatrasset"));
  }

  @Test
  public void generateWork() throws Exception {
    pm(1, "A1", "ACTIVE", 30); pm(2, "A1", "ACTIVE", null); pm(3, "A1", "INACTIVE", null);
    // Only pm 1 keeps technical record 9; pm 2 (ACTIVE, no frequency) and pm 3 (INACTIVE) are its
    // CREATE WO secondaries.
    sql("update pm set plusatrid = ? where pmuid > ?", null, 1);
    act(1, 1, 2, "CREATE WO"); act(2, 1, 3, "CREATE WO");
    sql("insert into plusatrasset (plusatrassetid, trid, assetid) values (?, ?, ?)", 1, 9, 1);
    sql("insert into workorder (workorderid, pmnum, siteid, orgid, status, targstartdate) values (?, ?, ?, ?, ?, ?)", 1, "P1", "S1", "O1", "WAPPR", days(0));
    pm(1).generateWork(false, 0);
    long wo = count("select max(workorderid) from workorder where pmnum = ?", "P1");
    // Two work orders joined to pm 1's events have a target completion 30 days, pm 1's frequency,
    // after the event's active date.
    assertEquals(2, count("select count(*) from workorder w join plusalfevent e on e.workorderid = w.workorderid and e.pmuid = ? where w.targcompdate = dateadd(DAY, 30, e.activedate)", 1));
    assertEquals(wo, count("select workorderid from plusatrasset"));
    // P1 has the seeded order and the new one, and P2 has one from its CREATE WO action; INACTIVE
    // pm 3 gets none.
    assertEquals("P1,P1,P2", value("select listagg(pmnum, ',') within group (order by pmnum) from workorder"));
    pm(4, "A1", "DRAFT", 10);
    sql("insert into pmmeter (pmmeterid, pmnum, siteid) values (?, ?, ?)", 7, "P4", "S1");
    var p = pm(4);
    p.setValue("status", "ACTIVE");
    save(p);
    // Activation gave pm 4 a time event and a meter event; both get a work order due 10 days, its
    // frequency, after the time event's active date.
    p.generateWork(false, 0);
    save(p);
    assertEquals(2, count("select count(*) from workorder w join plusalfevent e on e.workorderid = w.workorderid and e.pmuid = ? where w.targcompdate = ?", 4,
      value("select dateadd(DAY, 10, activedate) from plusalfevent where pmuid = ? and pmmeterid is null", 4)));
  }

  @Test
  public void completion() throws Exception {
    pm(1, "A1", "ACTIVE", 30);
    sql("insert into pmmeter (pmmeterid, pmnum, siteid) values (?, ?, ?)", 7, "P1", "S1");
    var fin = days(-1);
    sql("insert into workorder (workorderid, pmnum, siteid, status, actfinish) values (?, ?, ?, ?, ?)", 10, "P1", "S1", "COMP", fin);
    event(1, 1, null, 10);
    sql("insert into plusatrasset (plusatrassetid, trid, assetid, workorderid) values (?, ?, ?, ?)", 1, 9, 1, 10);
    sql("insert into alndomain (alndomainid, domainid, value, description) values (?, ?, ?, ?)", 1, "PLUSATRMOC", "COMPLIED WITH TR", "Done");
    sql("insert into plusatrcat (plusatrcatid, trid, catid, upgrade, supersedingcatid) values (?, ?, ?, ?, ?)", 1, 9, 5, 1, 6);
    var p = pm(1);
    // Completion marks the record asset row COMPLETE, with the description of the COMPLIED WITH TR
    // value of domain PLUSATRMOC. It moves asset 1 from category 5 to the superseding category 6
    // with a history comment, opens a new time event with no work order, and dates a meter 7 event
    // at the work order's actual finish.
    p.updateUponCompletion(open("WORKORDER", "workorderid = :1", 10).getMbo(0));
    save(p);
    assertEquals("COMPLETE Done", value("select status || ' ' || moc from plusatrasset"));
    assertEquals(6, count("select plusacatid from asset"));
    assertEquals("Category upgraded by technical record.", value("select commentstext from plusasaassetcat where assetid = ? and catid = ?", 1, 6));
    assertEquals(1, count("select count(*) from plusalfevent where pmuid = ? and pmmeterid is null and workorderid is null", 1));
    assertEquals(fin.getTime(), ((Date) value("select activedate from plusalfevent where pmmeterid = ?", 7)).getTime());
  }

  @Test // secondary PM actions
  public void secondaryActions() throws Exception {
    String[] t = {"ACTIVATE", "ACTIVATE", "DEACTIVATE", "DEACTIVATE", "COMPLETE", "COMPLETE"};
    String[] s = {"INACTIVE", "INACTIVE", "ACTIVE", "ACTIVE", "ACTIVE", "INACTIVE"};
    pm(1, "A1", "ACTIVE", null);
    for (int i = 0; i < 6; i++) {
      pm(i + 2, i == 1 ? "A2" : "A1", s[i], null);
      act(i, 1, i + 2, t[i]);
    }
    var d = days(-3);
    sql("update pm set siteid = ?, plusaevtactivedate = ? where pmuid = ?", "S2", d, 4);
    sql("update pm set plusaevtactivedate = ? where pmuid = ?", d, 6);
    sql("insert into workorder (workorderid, pmnum, siteid, status) values (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
      10, "P1", "S1", "COMP", 61, "P6", "S1", "WAPPR", 62, "P6", "S1", "CLOSE", 71, "P7", "S1", "WAPPR");
    event(1, 6, null, null); event(2, 7, null, null);
    var p = pm(1);
    p.updateUponCompletion(open("WORKORDER", "workorderid = :1", 10).getMbo(0));
    save(p);
    // pm 2 is activated, but pm 3, on A2 rather than the primary's A1, is not; pm 4, in site S2,
    // stays ACTIVE while pm 5 is deactivated; COMPLETE leaves pm 6 and pm 7 at their seeded
    // statuses.
    assertEquals("ACTIVE,ACTIVE,INACTIVE,ACTIVE,INACTIVE,ACTIVE,INACTIVE", value("select listagg(status, ',') within group (order by pmuid) from pm"));
    // COMPLETE sets order 61 of ACTIVE pm 6 from WAPPR to COMP, and leaves its CLOSE order 62 and
    // order 71 of INACTIVE pm 7 as they were.
    assertEquals("COMP,COMP,CLOSE,WAPPR", value("select listagg(status, ',') within group (order by workorderid) from workorder"));
    // pm 6's open event 1 is closed with code CLAIMED and the primary's work order 10, and a new
    // open event starts at pm 6's date d; pm 7's event stays open.
    assertEquals("CLAIMED10", value("select inactivecode || workorderid from plusalfevent where plusalfeventid = ? and inactivedate is not null", 1));
    assertEquals(1, count("select count(*) from plusalfevent where inactivedate is null and pmuid = ? and activedate = ?", 6, d));
    assertEquals(1, count("select count(*) from plusalfevent where inactivedate is null and pmuid = ?", 7));
  }

  @Test
  public void docLinksAndActiveDate() throws Exception {
    for (int i = 1; i <= 5; i++)
      pm(i, i == 2 ? "A2" : "A1", "ACTIVE", null);
    sql("insert into plusatr (plusatrid, orgid) values (?, ?)", 9, "O1");
    sql("insert into doclinks (doclinksid, ownertable, ownerid) values (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)", 1, "PM", 1, 2, "PLUSATR", 9, 3, "PLUSATR", 8, 4, "PM", 2);
    // pm 1 sees its own link and the one of its technical record 9; the links of record 8 and of
    // pm 2 are left out.
    assertEquals(2, pm(1).getMboSet("DOCLINKS").count());
    var r1 = days(-40); var r2 = days(-30); var e = days(-20); var m = days(-10);
    sql("insert into plusanewsub (plusanewsubid, newassetid, assetnum, siteid) values (?, ?, ?, ?)", 1, 50, "A1", "S1");
    sql("insert into plusanewasset (plusanewassetid, assetnum, siteid, receiptdate) values (?, ?, ?, ?), (?, ?, ?, ?)", 50, null, null, r1, 51, "A2", "S1", r2);
    sql("insert into masterpm (masterpmid, masterpm, plusastartdate) values (?, ?, ?)", 1, "M", m);
    sql("update pm set plusaevtactivedate = ? where pmuid < ?", e, 4);
    sql("update pm set masterpm = ? where pmuid < ?", "M", 5);
    event(3, 3, null, null); event(4, 4, null, null); event(5, 5, null, null);
    // Without an event, the receipt date of the new asset wins: pm 1 finds r1 through a
    // subassembly of new asset 50 on A1, and pm 2 finds r2 on A2 directly. pm 3, like pm 1 but
    // with an event, takes its plusaevtactivedate e; pm 4, which lacks that date, takes the master
    // PM start m; and pm 5, with neither, takes the current time.
    long[] want = {r1.getTime(), r2.getTime(), e.getTime(), m.getTime()};
    for (int i = 0; i < 4; i++)
      assertEquals(want[i], pm(i + 1).getActiveDateForLFEvent().getTime());
    assertEquals(System.currentTimeMillis(), pm(5).getActiveDateForLFEvent().getTime(), 5000);
  }
}
