/*
 * Orders solid objects by ascending layout position; an argument that is not an ISolidObject
 * throws ClassCastException.
 */
package app.sheet.edit5;

import emo.interfaces.graphics.ISolidObject;

import java.util.Comparator;

class LayoutPositionComparator implements Comparator {

    @Override
    public int compare(Object var1, Object var2) {
        return ((ISolidObject) var1).getLayoutPosition() - ((ISolidObject) var2).getLayoutPosition();
    }
}
