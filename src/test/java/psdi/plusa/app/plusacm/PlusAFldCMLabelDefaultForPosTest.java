/*
 * Checks that a label's defaultforpos list is a PlusAVPositionSet of PlusAVPosition rows, one per
 * position inserted, two here.
 */
package psdi.plusa.app.plusacm;

import static org.junit.Assert.*;
import org.junit.Test;
import psdi.mbo.*;
import psdi.plusa.HostTestCase;

public class PlusAFldCMLabelDefaultForPosTest extends HostTestCase {
	@Test
	public void positionList() throws Exception {
		sql("insert into plusavpositions (plusavpositionsid, position) values (?,?), (?,?)", 1, "P1", 2, "P2");
		sql("insert into plusacmlabel (plusacmlabelid) values (?)", 1);
		MboSetRemote l = ((Mbo) open("PLUSACMLABEL", "1=1").getMbo(0)).getMboValue("defaultforpos").getList();
		assertTrue(l instanceof PlusAVPositionSet);
		assertEquals(2, l.count());
		assertTrue(l.getMbo(1) instanceof PlusAVPosition);
	}
}
