/*
 * Checks PropertyNameComparator and EventNameComparator on the bean descriptors of JButton. It
 * also checks MethodTableModel, which marks the row of a listener method once a handler is enabled
 * and empties itself on dispose.
 */
package app.macro.props;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The control's property and event lists of the macro editor: sorted by name, handlers marked. */
class MacroPropsTest {

	@Test
	void propertiesAndEventsAreListedByName() throws Exception {
		PropertyDescriptor[] props = Introspector.getBeanInfo(JButton.class).getPropertyDescriptors();
		List<PropertyDescriptor> p = new ArrayList<>(Arrays.asList(props));
		// The introspector's output is reversed so that the comparator has to reorder it.
		java.util.Collections.reverse(p);
		p.sort(new PropertyNameComparator());
		for (int i = 1; i < p.size(); i++) {
			// Display names must not decrease under String.compareTo.
			assertTrue(p.get(i - 1).getDisplayName().compareTo(p.get(i).getDisplayName()) <= 0);
		}
		EventSetDescriptor[] events = Introspector.getBeanInfo(JButton.class).getEventSetDescriptors();
		List<EventSetDescriptor> e = new ArrayList<>(Arrays.asList(events));
		java.util.Collections.reverse(e);
		e.sort(new EventNameComparator());
		// "action" sorts first among JButton's event sets.
		assertEquals("action", e.get(0).getDisplayName());
		for (int i = 1; i < e.size(); i++) {
			assertTrue(e.get(i - 1).getDisplayName().compareTo(e.get(i).getDisplayName()) <= 0);
		}
	}

	@Test
	void aWrittenHandlerMarksItsEventRow() throws Exception {
		Method[] m = java.awt.event.MouseListener.class.getMethods();
		// The methods are sorted by name so that row i matches m[i].
		Arrays.sort(m, (a, b) -> a.getName().compareTo(b.getName()));
		MethodBinding[] b = new MethodBinding[m.length];
		for (int i = 0; i < m.length; i++) {
			b[i] = new MethodBinding(m[i], null);
		}
		MethodTableModel model = new MethodTableModel(m, b);
		// The handler comes from MouseAdapter, so its Method differs from MouseListener's
		// mousePressed, because Method equality includes the declaring class. The row still has to
		// be marked.
		model.enableMethod(java.awt.event.MouseAdapter.class.getMethod("mousePressed", java.awt.event.MouseEvent.class));
		for (int i = 0; i < m.length; i++) {
			// Column 1 holds the MethodBinding, and only the mousePressed row may be marked.
			MethodBinding row = (MethodBinding) model.getValueAt(i, 1);
			assertEquals(m[i].getName().equals("mousePressed"), row.isMarked(), m[i].getName());
		}
		model.dispose();
		// After dispose the model has no rows, and no cell can be edited.
		assertEquals(0, model.getRowCount());
		assertFalse(model.isCellEditable(0, 0));
	}
}
