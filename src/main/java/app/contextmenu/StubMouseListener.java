/*
 * Holds a TextEditor passed at construction and offers press, release, click, enter, exit and drag
 * methods with empty bodies, so calling them has no effect; clear sets the stored editor to null.
 */
package app.contextmenu;

import app.doc.util.TextEditor;

import java.awt.event.MouseEvent;

public class StubMouseListener {
    private TextEditor owner;

    public StubMouseListener(TextEditor e) {
        this.owner = e;
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void clear() {
        owner = null;
    }
}
