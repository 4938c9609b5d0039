/*
 * Exercises the computed fields of life events: since, left, due, alert and warning dates or
 * counts, and row colour, for time-based PMs using absolute, percent and prior intervals, due date
 * expressions, meter PMs, inactive events and work orders. all() prints every event's fields on
 * one line in id order, with dates given as days after activedate.
 */
package psdi.plusa.app.plusalf;

import static org.junit.Assert.*;
import org.junit.Test;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostTestCase;

public class PlusALFEventTest extends HostTestCase {
	/**
	 * Every PM here has frequency 30 in days; exp, the interval action and the alert and warn
	 * values vary.
	 */
	void pm(int id, Object exp, String act, double al, double wa) throws Exception {
		sql("insert into pm (pmuid, frequency, frequnit, plusaduedateexp, plusaintaction, plusaalertint, plusawarnint) values (?,?,?,?,?,?,?)",
			id, 30, "D", exp, act, al, wa);
	}

	/**
	 * Every event is on asset 1 at site S1, with pmnum "P" plus the PM id; rev sets
	 * activedatereviewed.
	 */
	void event(int id, int pm, Object pmm, Object act, int rev, Object ina, Object wo) throws Exception {
		sql("insert into plusalfevent (plusalfeventid, assetid, pmuid, pmmeterid, pmnum, siteid, activedate, activedatereviewed, inactivedate, workorderid) values (?,?,?,?,?,?,?,?,?,?)",
			id, 1, pm, pmm, "P" + pm, "S1", act, rev, ina, wo);
	}

	MboSetRemote events() throws Exception {
		MboSetRemote s = open("PLUSALFEVENT", "plusalfeventid > :1", 0);
		s.setOrderBy("plusalfeventid");
		return s;
	}

	// dates as days after activedate
	String all(String... as) throws Exception {
		// Ordered by id so that the positions in the expected strings match the event ids.
		MboSetRemote s = events();
		String r = "";
		for (MboRemote e = s.moveFirst(); e != null; e = s.moveNext(), r += ";")
			for (String a : as)
				r += (e.getDate(a) == null ? e.getString(a) : "" + Math.round((e.getDate(a).getTime() - e.getDate("activedate").getTime()) / (double) DAY)) + ",";
		return r;
	}

	@Test
	public void timePmAbsPercentPrior() throws Exception {
		pm(1, null, "ABS", 20, 25);
		pm(2, null, "PERCENT", 33, 80);
		pm(3, null, "PRIOR", 10, 5);
		for (int i = 1; i < 4; i++)
			event(i, i, null, days(-22.5), 1, null, null);
		// Events are 22.5 days old, so since 22, left 7 and due at 30. ABS keeps 20 and 25;
		// PERCENT gives 30 × 33% = 9.9 (shown as 9) and 24; PRIOR gives 30 - 10 = 20 and 30 - 5 =
		// 25. All three are past alert but not past warn, so Y.
		assertEquals("22,7,30,20,25,Y,;22,7,30,9,24,Y,;22,7,30,20,25,Y,;", all("since", "left", "duedate", "alertdate", "warningdate", "rowcolor"));
	}

	@Test
	public void coloursAtNowAndInactiveDate() throws Exception {
		pm(1, null, "ABS", 20, 25);
		event(1, 1, null, days(-5), 0, null, null);
		event(2, 1, null, days(-31), 1, null, null);
		event(3, 1, null, days(-5), 1, null, null);
		event(4, 1, null, days(-22), 1, null, 5);
		event(5, 1, null, days(-26), 1, null, 5);
		event(6, 1, null, days(-40), 1, days(-30), null);
		event(7, 1, null, days(-40), 1, days(-19), null);
		event(8, 1, null, days(-40), 1, days(-5), null);
		// Event 1 is unreviewed, so E; event 2 at 31 days is past due 30, so R; event 3 at 5 days
		// gets no colour. Inactive events are judged at their inactive date: 10, 21 and 35 days
		// give none, Y and R.
		assertEquals("E,;R,;,;,;Y,;,;Y,;R,;", all("rowcolor"));
	}

	@Test
	public void dueDateExpAndFallback() throws Exception {
		pm(1, "1Y+6M", "ABS", 0, 0);
		pm(2, "1Y+", "ABS", 0, 0);
		for (int i = 1; i < 3; i++)
			event(i, i, null, java.sql.Timestamp.valueOf("2020-01-15 00:00:00"), 1, null, null);
		// 2020-01-15 plus 1Y+6M is 2021-07-15: 366 + 181 = 547 days. "1Y+" is malformed, so the
		// due date falls back to the 30-day frequency.
		assertEquals("547,;30,;", all("duedate"));
	}

	@Test
	public void meterPmCounts() throws Exception {
		sql("insert into pm (pmuid, pmnum, siteid, plusaintaction) values (?,?,?,?)", 1, "P1", "S1", "PRIOR");
		sql("insert into pmmeter (pmmeterid, pmnum, siteid, metername, frequency, plusaalertint, plusawarnint) values (?,?,?,?,?,?,?)", 1, "P1", "S1", "HRS", 100, 40, 20);
		sql("insert into meterreading (meterreadingid, assetid, siteid, metername, readingdate, delta) values (?,?,?,?,?,?),(?,?,?,?,?,?)",
			1, 1, "S1", "HRS", days(-50), 1000, 2, 1, "S1", "HRS", days(-10), 70);
		event(1, 1, 1, days(-20), 1, null, null);
		event(2, 1, 1, days(-40), 1, days(-30), null);
		// The life at activedate is 1000, so due count is 1000 + 100 = 1100. Since is 70, left is
		// 30, and PRIOR gives 1000 + 60 and 1000 + 80. 70 lies between 60 and 80, so Y; the
		// inactive event shows inactive count 1000 and no colour.
		assertEquals("70.0,1100.0,30.0,1060.0,1080.0,,Y,;70.0,1100.0,30.0,1060.0,1080.0,1000.0,,;", all("since", "duecount", "left", "alertcount", "warningcount", "inactivecount", "rowcolor"));
	}

	@Test
	public void deferredWoAndDelete() throws Exception {
		pm(1, null, "ABS", 20, 25);
		sql("insert into workorder (workorderid, schedfinish, plusadef) values (?,?,?),(?,?,?)", 5, days(5.4), 1, 6, days(5.4), 0);
		event(1, 1, null, days(-40), 1, null, 5);
		event(2, 1, null, days(-40), 1, null, 6);
		// Work order 5 is deferred to +5.4 days, so due moves to 45, left is 5 and there is no
		// colour; work order 6 is not deferred, so due stays 30, left is 30 - 40 = -10 and the
		// colour is R.
		assertEquals("5,45,,;-10,30,R,;", all("left", "duedate", "rowcolor"));
		MboRemote e = events().getMbo(0);
		e.delete();
		// A plain delete() leaves the event unmarked; delete(2L) marks it for deletion.
		assertFalse(e.toBeDeleted());
		e.delete(2L);
		assertTrue(e.toBeDeleted());
	}
}
