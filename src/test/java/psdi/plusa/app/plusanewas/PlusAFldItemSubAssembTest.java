/*
 * Checks a subassembly's item field: it reads the item of the row's catalog category, its lookup
 * is narrowed through the build's item and the applicability rows, and clearing it clears catid.
 */
package psdi.plusa.app.plusanewas;

import static org.junit.Assert.*;
import org.junit.Test;
import psdi.mbo.*;
import psdi.plusa.HostTestCase;

public class PlusAFldItemSubAssembTest extends HostTestCase {
	@Test
	public void itemAndList() throws Exception {
		sql("insert into plusacacat (plusacacatid, item) values (?,?), (?,?), (?,?), (?,?)", 1, "I1", 2, "I2", 3, "I3", 4, "I4");
		sql("insert into plusacmbuild (plusacmbuildid, builditemid, revision) values (?,?,?)", 10, 5, 3);
		sql("insert into plusacmxcat (plusacmxcatid, catid, builditemid) values (?,?,?), (?,?,?), (?,?,?), (?,?,?)", 1, 1, 5, 2, 2, 5, 3, 3, 5, 4, 4, 6);
		sql("insert into plusanewasset (plusanewassetid, configid) values (?,?)", 100, 7);
		sql("insert into plusanewsub (plusanewsubid, newassetid, catid, buildid) values (?,?,?,?)", 200, 100, 1, 10);
		sql("insert into plusacmapple (plusacmappleid, appletype, buildid, configid, revision, ry2) values (?,?,?,?,?,?), (?,?,?,?,?,?), (?,?,?,?,?,?), (?,?,?,?,?,?)",
			1, "HO", 10, 7, 3, 2, 2, "HO", 10, 7, 4, 3, 3, "HO", 10, 8, 1, 3, 4, "HN", 10, 8, 0, 1);
		MboRemote sub = open("PLUSANEWASSET", "1=1").getMbo(0).getMboSet("PLUSANEWSUB").getMbo(0);
		assertEquals("I1", sub.getString("item"));
		MboSetRemote l = ((Mbo) sub).getMboValue("item").getList();
		assertEquals(2, l.count());
		// Ids adding up to 3 mean catalog rows 1 and 2; row 4 is tied to build item 6, not to
		// build 10's item 5.
		assertEquals(3, l.getMbo(0).getLong("plusacacatid") + l.getMbo(1).getLong("plusacacatid"));
		// Clearing item also clears catid.
		sub.setValueNull("item");
		assertTrue(sub.isNull("catid"));
	}
}
