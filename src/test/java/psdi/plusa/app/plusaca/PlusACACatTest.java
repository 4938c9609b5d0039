/*
 * Exercises catalog entries on seeded rows: part locking, the derived item text, delete rules and
 * the cascade of a delete, duplication with child rows, re-checking serial rules when the format
 * changes, adding to the item master, and end-item detection. Error cases are compared by their
 * MXException error key.
 */
package psdi.plusa.app.plusaca;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import psdi.mbo.*;
import psdi.plusa.HostTestCase;
import psdi.util.MXException;

public class PlusACACatTest extends HostTestCase {
	private PlusACACat cat(long id) throws Exception {
		return (PlusACACat) open("PLUSACACAT", "plusacacatid = :1", id).getMbo(0);
	}

	/**
	 * Fails the test when nothing is thrown; otherwise returns the error key.
	 */
	private String key(ThrowingRunnable r) {
		return assertThrows(MXException.class, r).getErrorKey();
	}

	@Test
	public void partLockAndItem() throws Exception {
		sql("insert into plusacacat (plusacacatid, part, rev) values (?,?,?), (?,?,?)", 1, "A", "B", 2, "C", null);
		sql("insert into plusacmconfig (plusacmconfigid, catid) values (?,?)", 1, 1);
		PlusACACat c = cat(1), d = cat(2);
		// Part is read-only on an entry opened directly, but the next line shows it is writable
		// when reached from configuration 1, which refers to entry 1.
		assertEquals("readonly", key(() -> c.setValue("part", "X")));
		open("PLUSACMCONFIG", "1=1").getMbo(0).getMboSet("PLUSACACAT").getMbo(0).setValue("part", "X");
		c.validateAttributes();
		d.validateAttributes();
		// Entry 1's part A with rev B gives "A [B]"; entry 2 has no rev, so its item is just "C".
		assertEquals("A [B]C", c.getString("item") + d.getString("item"));
	}

	@Test
	public void canDeleteAndCascade() throws Exception {
		sql("insert into plusacacat (plusacacatid) values (?), (?)", 1, 2);
		sql("insert into asset (assetid, plusacatid) values (?,?)", 1, 1);
		sql("insert into plusacmconfig (plusacmconfigid, catid) values (?,?)", 1, 2);
		sql("insert into plusacmxcat (plusacmxcatid, catid) values (?,?)", 1, 2);
		sql("insert into plusacacatsr (plusacacatsrid, catid) values (?,?)", 1, 2);
		sql("insert into plusacaxmasterpm (plusacaxmasterpmid, catid) values (?,?)", 1, 2);
		// Applicability rows: id 1 is H2 with rx2=2, id 2 is HO with ry2=2, and id 3 is H1 with
		// rx2=2.
		sql("insert into plusacmapple (plusacmappleid, appletype, rx2, ry2) values (?,?,?,?), (?,?,?,?), (?,?,?,?)", 1, "H2", 2, 0, 2, "HO", 0, 2, 3, "H1", 2, 0);
		// Entry 1 is referenced by an asset and entry 2 by a configuration, so deleting either
		// directly is refused; deleting entry 2 through the configuration succeeds.
		assertEquals("assetExists", key(() -> cat(1).delete()));
		assertEquals("cmConfigExists", key(() -> cat(2).delete()));
		MboSetRemote s = open("PLUSACMCONFIG", "1=1");
		s.getMbo(0).getMboSet("PLUSACACAT").getMbo(0).delete();
		s.save();
		// "3000" means only applicability row 3 is left (sum 3), so rows 1 and 2 were removed, and
		// no cross-catalog, serial rule or master PM rows remain.
		assertEquals("3000", value("select (select sum(plusacmappleid) from plusacmapple) || (select count(*) from plusacmxcat)"
			+ " || (select count(*) from plusacacatsr) || (select count(*) from plusacaxmasterpm)"));
	}

	@Test
	public void duplicate() throws Exception {
		sql("insert into plusacacat (plusacacatid, part) values (?,?)", 1, "A");
		sql("insert into plusacacatsr (plusacacatsrid, catid, srexpression) values (?,?,?)", 1, 1, "X");
		sql("insert into plusacaxmasterpm (plusacaxmasterpmid, catid, masterpm) values (?,?,?)", 1, 1, "M");
		PlusACACat c = cat(1);
		// The copy keeps part A, serial rule X and master PM M under its new id; saving the
		// original's set also writes the copy.
		long id = c.duplicate().getLong("plusacacatid");
		c.getThisMboSet().save();
		assertEquals("AXM", value("select part || srexpression || masterpm from plusacacat, plusacacatsr s, plusacaxmasterpm m where plusacacatid = ? and s.catid = ? and m.catid = ?", id, id, id));
	}

	@Test
	public void serialFormatRecheck() throws Exception {
		sql("insert into plusacacat (plusacacatid, serialformat) values (?,?)", 1, "[A-Z]+");
		sql("insert into plusacacatsr (plusacacatsrid, catid, srexpression) values (?,?,?)", 1, 1, "AB12");
		PlusACACat c = cat(1);
		MboSetRemote s = c.getThisMboSet();
		// "AB12" does not match \d+, so the save fails; an empty format then accepts it, and
		// [A-Z]+\d+ matches it.
		c.setValue("serialformat", "\\d+");
		assertEquals("invalidSRExpression", key(s::save));
		c.setValue("serialformat", "");
		s.save();
		c.setValue("serialformat", "[A-Z]+\\d+");
		s.save();
		c.getMboSet("PLUSACACATSR").getMbo(0).delete();
		// With the serial rule deleted, nothing is left to check, so \d+ saves.
		c.setValue("serialformat", "\\d+");
		s.save();
	}

	@Test
	public void addToItemMaster() throws Exception {
		sql("insert into plusacacat (plusacacatid, part, description, itemsetid) values (?,?,?,?), (?,?,?,?)", 1, "P1", "D1", "S1", 2, "P2", "D2", "S1");
		sql("insert into item (itemid, itemnum, itemsetid) values (?,?,?)", 1, "P2", "S1");
		PlusACACat c = cat(1);
		c.addToItemMaster();
		c.getThisMboSet().save();
		// Entry 1 now points at a new rotating item with number P1 and description D1.
		assertNotNull(value("select 1 from plusacacat c join item i on i.itemid = c.itemid where itemnum = ? and i.description = ? and rotating = ?", "P1", "D1", 1));
		// Item P2 already exists in item set S1, so adding entry 2 fails with duplicateItem.
		assertEquals("duplicateItem", key(cat(2)::addToItemMaster));
	}

	@Test
	public void endItem() throws Exception {
		sql("insert into plusacacat (plusacacatid) values (?), (?)", 1, 2);
		// Entry 1 reaches build item 5, whose build indicator is E, so it is an end item; entry 2
		// reaches indicator I, so it is not.
		sql("insert into plusacmxcat (plusacmxcatid, catid, builditemid) values (?,?,?), (?,?,?)", 1, 1, 5, 2, 2, 6);
		sql("insert into plusacmbuild (plusacmbuildid, builditemid, indicator) values (?,?,?), (?,?,?)", 1, 5, "E", 2, 6, "I");
		assertTrue(cat(1).isEndItem());
		assertFalse(cat(2).isEndItem());
	}
}
