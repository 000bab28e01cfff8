/*
 * Orders Swing components by JLayeredPane.getPosition within the first component's parent, lower
 * position first. Any failure, such as a parent that is not a JLayeredPane, returns -1.
 */
package app.macro.menu;

import java.util.Comparator;

class LayerOrderComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		try {
			java.awt.Component c1 = (java.awt.Component) o1;
			java.awt.Component c2 = (java.awt.Component) o2;
			javax.swing.JLayeredPane pane = (javax.swing.JLayeredPane) c1
					.getParent();
			Integer x1 = new Integer(pane.getPosition(c1));
			Integer x2 = new Integer(pane.getPosition(c2));
			return x1.compareTo(x2);
		} catch (Exception ex) {
			return -1;
		}
	}
}
