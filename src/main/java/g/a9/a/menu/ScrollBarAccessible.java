/*
 * Gives a ScrollBarView an accessibility view as a scroll bar whose numeric value, minimum and
 * maximum are read from the bar and can be set through it. It is an inner-class instance of the
 * bar's AccessibleJComponent and returns itself as its AccessibleValue.
 */
package g.a9.a.menu;

import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleValue;
import javax.swing.JComponent;

class ScrollBarAccessible extends JComponent.AccessibleJComponent implements AccessibleValue {
    final ScrollBarView scrollBar;

    ScrollBarAccessible(final ScrollBarView scrollBar) {
        // AccessibleJComponent is an inner class, so the superclass constructor needs the scroll
        // bar as its enclosing instance.
        scrollBar.super();
        this.scrollBar = scrollBar;
    }

    @Override
    public AccessibleStateSet getAccessibleStateSet() {
        final AccessibleStateSet accessibleStateSet = super.getAccessibleStateSet();
        // BUSY is reported while the bar says its value is still being adjusted.
        if (this.scrollBar.getValueIsAdjusting()) {
            accessibleStateSet.add(AccessibleState.BUSY);
        }
        // Orientation 1 is reported as vertical and any other value as horizontal.
        if (this.scrollBar.getOrientation() == 1) {
            accessibleStateSet.add(AccessibleState.VERTICAL);
        }
        else {
            accessibleStateSet.add(AccessibleState.HORIZONTAL);
        }
        return accessibleStateSet;
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.SCROLL_BAR;
    }

    @Override
    public AccessibleValue getAccessibleValue() {
        return this;
    }

    @Override
    public Number getCurrentAccessibleValue() {
        return new Integer(this.scrollBar.getValue());
    }

    @Override
    public boolean setCurrentAccessibleValue(final Number number) {
        // Only an Integer is accepted; any other Number leaves the bar unchanged and returns
        // false.
        if (number instanceof Integer) {
            this.scrollBar.setValue(number.intValue());
            return true;
        }
        return false;
    }

    @Override
    public Number getMinimumAccessibleValue() {
        return new Integer(this.scrollBar.getMinimum());
    }

    @Override
    public Number getMaximumAccessibleValue() {
        return new Integer(this.scrollBar.getMaximum());
    }
}
