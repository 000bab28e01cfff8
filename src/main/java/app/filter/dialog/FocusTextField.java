/*
 * Text field for a filter menu that takes keyboard focus and repaints on each mouse press (501 is
 * MouseEvent.MOUSE_PRESSED), then runs normal mouse handling.
 */
package app.filter.dialog;

import app.filter.menu.FilterMenu;
import emo.ebeans.ETextField;

import java.awt.event.MouseEvent;

public class FocusTextField extends ETextField {

    final FilterMenu owner;
    public FocusTextField(FilterMenu owner){
        super();
        this.owner = owner;
    }

    @Override
    public void processMouseEvent(MouseEvent event){
        if(event.getID()==501){
            requestFocusInWindow();
            repaint();
        }
        super.processMouseEvent(event);
    }
}
