/*
 * Checks the build rows of a technical record: tr() reopens a record, buildSet() takes its
 * PLUSATRBUILD set, and err() expects autoCreate() to fail with a given key. autoCreate() creates
 * rows from non-abstract plusacmvbuild rows that match the record's build items or categories and,
 * when the record has models, one of its models.
 */
package psdi.plusa.app.plusatr;

import static org.junit.Assert.*;
import org.junit.Test;
import psdi.mbo.MboRemote;
import psdi.plusa.HostTestCase;
import psdi.util.MXException;

public class PlusATRBuildSetTest extends HostTestCase {
	MboRemote tr(int id) throws Exception {
		return open("PLUSATR", "plusatrid = :1", id).getMbo(0);
	}

	PlusATRBuildSetRemote buildSet(MboRemote t) throws Exception {
		return (PlusATRBuildSetRemote) t.getMboSet("PLUSATRBUILD");
	}

	void err(MboRemote t, String key) throws Exception {
		try {
			buildSet(t).autoCreate();
			fail();
		} catch (MXException e) {
			assertEquals(key, e.getErrorKey());
		}
	}

	@Test
	public void autoCreate() throws Exception {
		sql("insert into plusatr (plusatrid, status) values (?,?)", 1, "DRAFT");
		sql("insert into plusatrbuilditem (plusatrbuilditemid, trid, builditemid) values (?,?,?)", 1, 1, 10);
		sql("insert into plusatrcat (plusatrcatid, trid, catid) values (?,?,?)", 1, 1, 20);
		sql("insert into plusatrmodel (plusatrmodelid, trid, modelid) values (?,?,?)", 1, 1, 51);
		String v = "(?,?,?,?,?,?)";
		sql("insert into plusacmvbuild (plusacmvbuildid, abstract, plusacmbuilditemid, plusacacatid, plusacmmodelid, model) values " + v + "," + v + "," + v + "," + v,
			1, 0, 10, 99, 50, "M1", 2, 0, 11, 20, 51, "M2", 3, 1, 10, 20, 51, "M3", 4, 0, 12, 21, 51, "M4");
		PlusATRBuildSetRemote s = buildSet(tr(1));
		// Row 3 is abstract, row 4 matches neither build item 10 nor category 20, and row 1 has
		// model 50, not the record's 51, so only M2 is created.
		s.autoCreate();
		assertEquals("M2 20 1", s.getMbo(0).getString("model") + " " + s.getMbo(0).getLong("catid") + " " + s.count());
		sql("delete from plusatrmodel");
		s = buildSet(tr(1));
		// With no model rows left, row 1 qualifies too.
		s.autoCreate();
		assertEquals(2, s.count());
		s.save();
		// Both matches are now saved, so autoCreate finds none to create.
		err(tr(1), "noRecordsFound");
		MboRemote t = tr(1);
		t.getMboSet("PLUSATRCAT").add();
		// An unsaved category row makes it ask for a save first.
		err(t, "savecontinue");
	}

	@Test
	public void draftOnlyAndDuplicateKey() throws Exception {
		sql("insert into plusatr (plusatrid, status) values (?,?),(?,?)", 1, "DRAFT", 2, "APPR");
		sql("insert into plusatrbuild (plusatrbuildid, trid, model, variation, name, position, item) values (?,?,?,?,?,?,?)", 1, 1, "M", "V", "N", "P", "I");
		try {
			// Record 2 is APPR, not DRAFT, so its build set refuses new rows.
			buildSet(tr(2)).add();
			fail();
		} catch (MXException e) {
			assertEquals("cannotAddRow", e.getErrorKey());
		}
		PlusATRBuildSetRemote s = buildSet(tr(1));
		MboRemote r = s.add();
		// Each attribute gets its own first letter upper-cased, which repeats build row 1's M, V,
		// N, P and I.
		for (String a : new String[] {"model", "variation", "name", "position", "item"})
			r.setValue(a, a.substring(0, 1).toUpperCase());
		try {
			s.save();
			fail();
		} catch (MXException e) {
			assertEquals("duplicatekey", e.getErrorKey());
			assertEquals("model=M, variation=V, name=N, position=P, item=I", e.getParameters()[0]);
		}
	}
}
