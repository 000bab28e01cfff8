package app.layout5;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The header and footer settings of a slide: four shown-flags and three texts in indexed slots. */
class PropertySetTest {

	@Test
	void headerFooterPartsKeepTheirOwnSlots() {
		PropertySet p = new PropertySet();
		p.setFlagAt(true, 0);
		p.setFlagAt(false, 1);
		p.setFlagAt(true, 2);
		p.setFlagAt(false, 3);
		p.setText("date", 0);
		p.setText("footer", 1);
		p.setText("header", 2);
		assertEquals(java.util.List.of(true, false, true, false),
				java.util.List.of(p.isFlagAt(0), p.isFlagAt(1), p.isFlagAt(2), p.isFlagAt(3)));
		assertEquals("date", p.getText(0));
		assertEquals("footer", p.getText(1));
		assertEquals("header", p.getText(2));
		p.setText("other", 7);
		assertEquals("other", p.getText(2), "indices past the named ones share the last slot");
	}
}
