/*
 * Canvas that sets its bounds to zero size at 0,0 each time its native peer is about to be
 * created.
 */
package vba.office;

import java.awt.Canvas;

class VBACanvas extends Canvas {

    final AbstractApplication application;

    VBACanvas(AbstractApplication application) {
        this.application = application;
    }

    @Override
    public void addNotify() {
        setBounds(0, 0, 0, 0);
        super.addNotify();
    }
}
