/*
 * Wraps a list in a scroll pane that never scrolls sideways. It always reports the default cursor,
 * and it creates its vertical bar as a PopupScrollBar bound to this pane.
 */
package app.dropdown;

import java.awt.Cursor;

import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class PopupScrollPane extends JScrollPane {

    public PopupScrollPane(JList list) {
        super(list);
        this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public Cursor getCursor() {
        return Cursor.getDefaultCursor();
    }

    public JScrollBar createVerticalScrollBar() {
        return new PopupScrollBar(this);
    }
}
