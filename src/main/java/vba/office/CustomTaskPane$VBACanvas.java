/*
 * Blank canvas kept at zero size: addNotify sets its bounds to 0,0,0,0 before the native peer is
 * created.
 */
package vba.office;

import java.awt.Canvas;

class CustomTaskPane$VBACanvas extends Canvas {
    final CustomTaskPane this$0;

    CustomTaskPane$VBACanvas(CustomTaskPane customtaskpane) {
        super();
        this$0 = customtaskpane;
    }

    @Override
    public void addNotify()

    {
        setBounds(0, 0, 0, 0);
        super.addNotify();
    }
}
