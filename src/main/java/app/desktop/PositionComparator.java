/*
 * Orders two components by the position that their shared parent reports, when that parent is an
 * EIOGroupBox or a Layer. Pairs with no parent, different parents or another parent type compare
 * as equal.
 */
package app.desktop;

import emo.eiobeans.EIOGroupBox;
import emo.macro.modules.form.Layer;

import java.awt.Component;
import java.util.Comparator;

final class PositionComparator implements Comparator {

    public PositionComparator() {
    }

    @Override
    public int compare(Object first, Object second) {

        // Both arguments must be Components, or the casts throw ClassCastException.
        Component component = (Component) first;
        Component other = (Component) second;

        if (component.getParent() != null && component.getParent() == other.getParent()) {

            if (component.getParent() instanceof EIOGroupBox) {

                EIOGroupBox groupBox = (EIOGroupBox) component.getParent();
                return (new Integer(groupBox.getPosition(component))).
                        compareTo(new Integer(groupBox.getPosition(other)));

            } else if (component.getParent() instanceof Layer) {

                Layer layer = (Layer) component.getParent();
                return (new Integer(layer.getPosition(component))).
                        compareTo(new Integer(layer.getPosition(other)));

            } else {

                // Returning 0 for such pairs lets a stable sort keep them in their input order.
                return 0;
            }
        } else {

            return 0;
        }
    }
}
