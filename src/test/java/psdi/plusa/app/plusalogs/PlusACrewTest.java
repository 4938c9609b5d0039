/*
 * Checks crew rows under a log: each test seeds crew rows with sql(), then crews() inserts log 1
 * for asset A1 and opens its PLUSACREW set ordered by plusacrewid, so index 0 is crew 1.
 */
package psdi.plusa.app.plusalogs;

import static org.junit.Assert.*;
import java.sql.Timestamp;
import org.junit.Test;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.HostTestCase;
import psdi.util.MXException;

public class PlusACrewTest extends HostTestCase {
	MboSetRemote crews() throws Exception {
		sql("insert into plusalog (logid, assetnum) values (?,?)", 1, "A1");
		MboSetRemote s = open("PLUSALOG", "logid = :1", 1).getMbo(0).getMboSet("PLUSACREW");
		s.setOrderBy("plusacrewid");
		return s;
	}

	/**
	 * d holds both day and hour, so at("10 18") is 10 March at 18:00.
	 */
	static Timestamp at(String d) {
		return Timestamp.valueOf("2024-03-" + d + ":00:00");
	}

	@Test
	public void exclusiveCountDurationAndAdd() throws Exception {
		sql("insert into plusacrew (plusacrewid, logid, count, duration) values (?,?,?,?),(?,?,?,?)", 1, 1, 3, null, 2, 1, null, 2.5);
		MboSetRemote s = crews();
		for (int i = 0; i < 2; i++)
			try {
				// Crew 1 has a count and crew 2 a duration, so the other field of each is
				// read-only, while the filled field stays editable.
				s.getMbo(i).setValue(i == 0 ? "duration" : "count", 1.0);
				fail();
			} catch (MXException e) {
				assertEquals("readonly", e.getErrorKey());
			}
		s.getMbo(0).setValue("count", 4.0);
		MboRemote c = s.add();
		// A new crew row takes logid and assetnum from its log.
		assertEquals(1, c.getLong("logid"));
		assertEquals("A1", c.getString("assetnum"));
	}

	@Test
	public void validateQualLatestBeforeDayAfter() throws Exception {
		sql("insert into laborqualstatus (laborqualstatusid, laborcode, qualificationid, orgid, statusdate, status) values (?,?,?,?,?,?),(?,?,?,?,?,?),(?,?,?,?,?,?)",
			1, "P", "C", "O", at("01 00"), "ACTIVE", 2, "P", "C", "O", at("10 18"), "INACTIVE", 3, "P", "C", "O", at("12 00"), "ACTIVE");
		sql("insert into plusacrew (plusacrewid, logid, qualified, certification, orgid, dateused) values (?,?,?,?,?,?)", 1, 1, 1, "C", "O", at("09 00"));
		PlusACrewRemote c = (PlusACrewRemote) crews().getMbo(0);
		c.validateQual();
		assertFalse(c.getBoolean("qualified"));
		c.setValue("person", "P");
		c.validateQual();
		assertTrue(c.getBoolean("qualified"));
		c.setValue("dateused", at("10 00"));
		// With dateused 10 March 00:00, every status of that day counts, so the 18:00 INACTIVE is
		// the latest; the 12 March ACTIVE stays outside.
		c.validateQual();
		assertFalse(c.getBoolean("qualified"));
		sql("insert into laborqualstatus (laborqualstatusid, laborcode, qualificationid, orgid, statusdate, status) values (?,?,?,?,?,?)", 4, "P", "C", "O", at("10 20"), "ACTIVE");
		// A 20:00 ACTIVE on the same day now becomes the latest status.
		c.validateQual();
		assertTrue(c.getBoolean("qualified"));
	}
}
