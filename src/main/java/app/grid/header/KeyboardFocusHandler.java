/*
 * Wraps a given text editor in a ViewScrollPane and listens to the viewport's mode events. On code
 * 1 it repaints a narrow strip around the caret and moves the caret to the selection start,
 * refreshing the editor's helper. dispose removes both listeners and drops every reference.
 */
package app.grid.header;

import app.doc.util.TextEditor;
import app.imagecache.DocumentModel;
import app.slide.view.EditEvent;
import app.slide.view.EditEventListener;

import java.awt.Rectangle;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

public final class KeyboardFocusHandler implements ScrollConstants, EditEventListener {
    private TextEditor sheet;
    private ViewScrollPane helper;
    private DocumentModel document;

    KeyListener keyListener;

    // ------------------------------ CONSTRUCTION ------------------------------
    public KeyboardFocusHandler(DocumentModel d, final TextEditor tle) {
        sheet = tle;
        document = d;
        helper = new ViewScrollPane(sheet, 0, 2, this);
        d.getViewport().addModeListener(this);
    }

    public TextEditor getSheet() {
        return sheet;
    }

    public boolean isShowing() {
        return helper.isScrollable();
    }

    public void release() {
        helper.reset();
    }

    @Override
    public ViewScrollPane getScrollPane() {
        return helper;
    }

    // ------------------------------ PUBLIC METHODS ------------------------------
    public void setComponent(JComponent cp) {
        helper.attachComponent(cp);
    }

    public void moveCursor(final int dx, final int dy) {
    }

    // ------------------------------ INTERFACE METHODS ------------------------------
    @Override
    public int getViewMode() {
        return 0;
    }

    public void dispose() {
        document.getViewport().removeModeListener(this);
        // The key listener is detached from the editor before the editor reference is dropped.
        sheet.removeKeyListener(keyListener);
        keyListener = null;
        sheet = null;
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        document = null;
    }

    @Override
    public void handleEvent(EditEvent e) {
        if (e.getCode() == 1) {
            try {
                // Repaints a strip 4 pixels wide centred on the caret's x and 2 pixels past its
                // top and bottom; a caret box at 50,10 with height 16 repaints 48,8 sized 4 by 20.
                Rectangle r = sheet.modelToView(sheet.getCaret().getDot(), false);
                if (r != null) {
                    sheet.repaint(new Rectangle(r.x - 2, r.y - 2, 4, r.height + 4));
                }
            } catch (Exception e2) {
            }
            if (sheet != null) {
                sheet.getCaret().moveTo(sheet.getSelectionStart(), false);
                sheet.getNullHelper().refresh();
            }
        }
    }

    @Override
    public DocumentModel getScrollModel() {
        return document;
    }
}
