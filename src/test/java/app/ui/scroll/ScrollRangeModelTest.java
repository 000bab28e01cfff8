/*
 * Tests ScrollRangeModel, the range model for a sheet axis. Axis 0 has column limits and axis 1
 * has row limits. setRange leaves fields unchanged for negative arguments and raises the maximum
 * to fit a larger value. It fires a change event only when something changed or when forced, and
 * fires none after dispose.
 */
package app.ui.scroll;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The sheet's scroll bar ranges: column and row limits, growing past them, and change events. */
class ScrollRangeModelTest {

	@Test
	void columnAndRowAxesStartWithTheSheetLimits() {
		ScrollRangeModel cols = new ScrollRangeModel(0);
		ScrollRangeModel rows = new ScrollRangeModel(1);
		// The column axis and the row axis start with different maximums and scroll increments.
		assertEquals(16383, cols.maximum);
		assertEquals(15, cols.scrollIncrement);
		assertEquals(1048575, rows.maximum);
		assertEquals(30, rows.scrollIncrement);
	}

	@Test
	void rangeUpdatesKeepFieldsForNegativesGrowTheMaximumAndNotifyOnChange() {
		ScrollRangeModel m = new ScrollRangeModel(0);
		AtomicInteger events = new AtomicInteger();
		m.addChangeListener(e -> events.incrementAndGet());
		// Only value and extent are set here, with -1 elsewhere; this changes the model, so it
		// sends the first event.
		m.setRange(100, 0, 40, -1, -1, false);
		assertEquals(100, m.value);
		assertEquals(40, m.extent);
		assertEquals(16383, m.maximum, "negative keeps the maximum");
		assertEquals(1, events.get());
		m.setRange(-1, -1, -1, -1, -1, false);
		assertEquals(1, events.get(), "no change, no event");
		// All fields are unchanged, but the last argument set to true forces a second event.
		m.setRange(-1, -1, -1, -1, -1, true);
		assertEquals(2, events.get(), "forced event");
		// A value of 20000 beyond the column maximum raises the maximum to 20000 and sends event
		// three.
		m.setRange(20000, -1, -1, -1, -1, false);
		assertEquals(20000, m.maximum, "a value past the end raises the maximum");
		// An extent of 50000 with a maximum of 30000 is held to 30000, which is event four.
		m.setRange(-1, -1, 50000, 30000, -1, false);
		assertEquals(30000, m.extent, "the extent never exceeds the maximum");
		m.dispose();
		// After dispose the listener is not called, so the count stays at four.
		m.setRange(5, -1, -1, -1, -1, false);
		assertEquals(4, events.get(), "no events after dispose");
	}
}
