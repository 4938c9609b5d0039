/*
 * Checks the job plan field of a technical record event in organization O1: its list holds ACTIVE
 * plans of O1 or of no organization, so J1 and J2 but not J3 (O2) or DRAFT J4, and JX, absent from
 * jobplan, is refused with notvalid.
 */
package psdi.plusa.app.plusatr;

import static org.junit.Assert.*;
import org.junit.Test;
import psdi.mbo.*;
import psdi.plusa.HostTestCase;
import psdi.util.MXException;

public class PlusAFldTREventJPNumTest extends HostTestCase {
	@Test
	public void listAndValidate() throws Exception {
		sql("insert into jobplan (jobplanid, jpnum, orgid, status) values (?,?,?,?), (?,?,?,?), (?,?,?,?), (?,?,?,?)",
			1, "J1", "O1", "ACTIVE", 2, "J2", null, "ACTIVE", 3, "J3", "O2", "ACTIVE", 4, "J4", "O1", "DRAFT");
		sql("insert into plusatrevent (plusatreventid, orgid) values (?,?)", 1, "O1");
		MboRemote e = open("PLUSATREVENT", "1=1").getMbo(0);
		MboSetRemote l = ((Mbo) e).getMboValue("jpnum").getList();
		assertEquals(2, l.count());
		assertEquals("J1J2", l.getMbo(0).getString("jpnum") + l.getMbo(1).getString("jpnum"));
		assertEquals("notvalid", assertThrows(MXException.class, () -> e.setValue("jpnum", "JX")).getErrorKey());
		e.setValue("jpnum", "J1");
	}
}
