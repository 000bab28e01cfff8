/*
 * Checks Relationships, the entries of an OOXML .rels part, each with an id, a type, a target and
 * an optional target mode. addRelationship records entries as loaded, and addNewRelationship and
 * getOrAddId hand out the next free "rId" number. Lookups go by id or by type.
 */
package app.office.ooxml;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The relationship part (.rels) of an OOXML package: looking targets up and adding new ones on save. */
class RelationshipsTest {

	private static final String IMAGE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
	private static final String LINK = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink";
	private static final String STYLES = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";

	private static Relationships loaded() {
		Relationships r = new Relationships();
		r.addRelationship("rId1", STYLES, "styles.xml", null);
		r.addRelationship("rId2", IMAGE, "media/image1.png", null);
		r.addRelationship("rId3", LINK, "https://example.org/", "External");
		r.addRelationship("rId4", IMAGE, "media/image2.jpeg", null);
		return r;
	}

	@Test
	void looksUpTargetsByIdAndByType() {
		Relationships r = loaded();
		assertTrue(r.hasRelationships());
		assertEquals("media/image1.png", r.getTargetById("rId2"));
		// The target mode comes back as stored, and it is null for an entry added without one.
		assertEquals("External", r.getTargetModeById("rId3"));
		assertNull(r.getTargetModeById("rId2"));
		assertEquals("styles.xml", r.findRelationship("rId1").getTarget());
		// An unknown id gives null both for the entry and for its target.
		assertNull(r.findRelationship("rId9"));
		assertNull(r.getTargetById("rId9"));
		// findTargetsByType returns only the first match, while findTargetArrayByType returns
		// every match in order and an empty array rather than null when there is none.
		assertEquals("media/image1.png", r.findTargetsByType(IMAGE));
		assertArrayEquals(new String[] { "media/image1.png", "media/image2.jpeg" }, r.findTargetArrayByType(IMAGE));
		assertEquals(0, r.findTargetArrayByType("none").length);
	}

	@Test
	void newRelationshipsAreNumberedAfterTheLoadedOnesAndReusedWhenAsked() {
		Relationships r = loaded();
		String id = r.addNewRelationship(IMAGE, "media/image3.png", null);
		// With rId1 to rId4 loaded, the next id is rId5.
		assertEquals("rId5", id);
		assertEquals("media/image3.png", r.findRelationship("rId5").getTarget());
		// With reuse set, an entry with the same type, target and mode gives back its own id.
		assertEquals("rId3", r.getOrAddId(LINK, "https://example.org/", "External", true), "the same link is reused");
		// Without reuse the same link is added again, as rId6.
		assertEquals("rId6", r.getOrAddId(LINK, "https://example.org/", "External", false));
		// A new target is added even when reuse is set, and takes rId7.
		assertEquals("rId7", r.getOrAddId(LINK, "https://example.net/", "External", true));
		assertFalse(new Relationships().hasRelationships());
		// An empty part starts numbering at rId1.
		assertEquals("rId1", new Relationships().getOrAddId(IMAGE, "a.png", null, true));
	}

	@Test
	void entriesAddedAfterANewOneAreStillFoundById() {
		Relationships r = new Relationships();
		assertEquals("rId1", r.addNewRelationship(IMAGE, "media/image1.png", null));
		// An entry added with an explicit id after a generated one is still found by that id and
		// keeps its mode.
		r.addRelationship("rId7", LINK, "https://example.org/", "External");
		assertEquals("https://example.org/", r.getTargetById("rId7"));
		assertEquals("External", r.getTargetModeById("rId7"));
	}
}
