/*
 * Checks BoundsXComparator and BoundsYComparator, which order form controls by the x or the y of
 * their bounds.
 */
package app.macro.menu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import emo.macro.modules.form.ComponentBounds;

/** Ordering the selected form controls left to right and top to bottom for align and tab order. */
class BoundsComparatorTest {

	/**
	 * Every control is a 40 by 20 button, so only its position differs, and the button text names
	 * it for the assertions.
	 */
	private static ComponentBounds control(String name, int x, int y) {
		JButton b = new JButton(name);
		b.setBounds(x, y, 40, 20);
		return new ComponentBounds(b);
	}

	private static List<String> names(List<ComponentBounds> l) {
		List<String> out = new ArrayList<>();
		for (ComponentBounds c : l) {
			out.add(((JButton) c.getComponent()).getText());
		}
		return out;
	}

	@Test
	void ordersControlsByXAndByY() {
		List<ComponentBounds> l = new ArrayList<>(List.of(control("a", 120, 5), control("b", -10, 300),
				control("c", 40, 90)));
		l.sort(new BoundsXComparator());
		// Sorted by x, the order is -10, 40, 120, so b, c, a, and a negative x comes first.
		assertEquals(List.of("b", "c", "a"), names(l));
		l.sort(new BoundsYComparator());
		// Sorted by y, the order is 5, 90, 300, so a, c, b.
		assertEquals(List.of("a", "c", "b"), names(l));
		// Controls with equal x compare as 0 whatever their y, so there is no tie-break.
		assertEquals(0, new BoundsXComparator().compare(control("p", 7, 1), control("q", 7, 99)));
	}
}
