/*
 * Orders ComponentBounds entries by the y coordinate of each wrapped component's bounds, smallest
 * first, so a sort lists them top to bottom; equal y compares as 0.
 */
package app.macro.menu;

import java.util.Comparator;

import emo.macro.modules.form.ComponentBounds;

class BoundsYComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		ComponentBounds t1 = (ComponentBounds) o1;
		ComponentBounds t2 = (ComponentBounds) o2;
		java.awt.Component c1 = t1.getComponent();
		java.awt.Component c2 = t2.getComponent();
		Integer x1 = new Integer(c1.getBounds().y);
		Integer x2 = new Integer(c2.getBounds().y);
		return x1.compareTo(x2);
	}
}
