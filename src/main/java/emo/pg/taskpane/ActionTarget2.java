/*
 * An icon label that carries a selected flag; LeaderResolver sets the flag when this label's popup
 * menu is shown or hidden.
 */
package emo.pg.taskpane;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ActionTarget2 extends JLabel {
    private boolean selected ;
    public ActionTarget2(ImageIcon icon) {
        super(icon) ;
    }

    public boolean getSelected() {
        return selected ;
    }
    public void setSelected(boolean b) {
        this.selected = b ;
    }
}
