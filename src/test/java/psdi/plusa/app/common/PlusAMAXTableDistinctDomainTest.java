/*
 * Checks that the distinct domain lists one row per distinct position: of four rows, three P1 and
 * one P2, the list holds two.
 */
package psdi.plusa.app.common;

import static org.junit.Assert.*;
import org.junit.Test;
import psdi.mbo.*;
import psdi.plusa.HostTestCase;

public class PlusAMAXTableDistinctDomainTest extends HostTestCase {
	@Test
	public void oneRowPerValue() throws Exception {
		sql("insert into plusavpositions (plusavpositionsid, position) values (?,?), (?,?), (?,?), (?,?)", 1, "P1", 2, "P1", 3, "P1", 4, "P2");
		var d = new PlusAMAXTableDistinctDomain(((Mbo) open("PLUSAVPOSITIONS", "1=1").getMbo(0)).getMboValue("pos")) {
			public String getDistinctAttribute() { return "position"; }
		};
		d.setRelationship("PLUSAVPOSITIONS", "position = :pos");
		d.setListCriteria("1=1");
		MboSetRemote l = d.getList();
		assertEquals(2, l.count());
		// The P2 row has id 4, so a sum of 5 means the P1 row kept is id 1.
		assertEquals(5, l.getMbo(0).getLong("plusavpositionsid") + l.getMbo(1).getLong("plusavpositionsid"));
	}
}
