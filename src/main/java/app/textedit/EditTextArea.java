/*
 * Transparent, line-wrapping text area for typing a text annotation. It records edits for undo,
 * grows to fit its text within a maximum size, and binds Ctrl+Z, Y, C, X and V to its own actions.
 * Its document reports edits to UndoEditListener and changes to DocumentChangeListener, which
 * calls resizeToFit.
 */
package app.textedit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

public class EditTextArea extends JTextArea {
    /**
     * Filled by UndoEditListener and read by UndoAction and RedoAction; reset empties it.
     */
    UndoManager undoManager = new UndoManager();
    
    /**
     * Height of the end-of-text rectangle from the last resizeToFit, used by getCaretLocation.
     */
    private int lineHeight;
    
    private Point caretLocation = new Point(0, 0);
    
    public EditTextArea() {
        super();
        setOpaque(false);
        setDragEnabled(true);
        setLineWrap(true);
        setBorder(new DashedBorder(Color.black));
        
        Document doc = getDocument();
        doc.addUndoableEditListener(new UndoEditListener(this));
        doc.addDocumentListener(new DocumentChangeListener(this));
        
        installKeyBindings();
    }
    
    /**
     * Grows the area, never shrinking it, so the end of the text and the caret keep a margin; the
     * result is capped by the maximum size. Example: width 35 with an end-of-text right edge of
     * 26, past 35-16=19, gives width 66.
     */
    protected void resizeToFit(int offset, int length) {
        Document doc = getDocument();
        int nw = getWidth();
        int nh = getHeight();
        
        try {
            Rectangle r = getUI().modelToView(this, doc.getLength());
            lineHeight = r.height;
            int t = r.x + r.width;
            if (t > nw - 16) nw = t + 40;
            t = r.y + r.height;
            if (t > nh - 16) nh = t + 45;
            
            Point caretPosition = getCaret().getMagicCaretPosition();
            if (caretPosition != null && caretPosition.x > (nw - 16)) nw = caretPosition.x + 40;
        }
        catch(BadLocationException ex) {
            return;
        }
        
        
        // The maximum size is set by AnnotationPanel to the room left to its right and bottom
        // edges.
        double maxWidth = getMaximumSize().getWidth();
        double maxHeight = getMaximumSize().getHeight();
        if (nw > maxWidth) nw = (int) maxWidth;
        if (nh > maxHeight) nh = (int) maxHeight;
        
        // setSize runs only when a dimension grew, and never below the current size.
        if (nw > getWidth() || nh > getHeight()) {
            setSize(Math.max(nw, getWidth()), Math.max(nh, getHeight()));
        }
    }
    
    /**
     * Hides the caret, clears the selection and discards the undo history; AnnotationPanel calls
     * it before painting the area into an image.
     */
    public void reset() {
        getCaret().setVisible(false);
        select(0,0);
        undoManager.discardAllEdits();
    }
    
    /**
     * Returns the caret point shifted down by lineHeight less 23 and converted to the nearest
     * Window ancestor's coordinates. With no caret position yet, the stored point is returned
     * unchanged. The result is the shared field, so later calls overwrite it.
     */
    public Point getCaretLocation() {
        Point p = getCaret().getMagicCaretPosition();
        if (p == null) return caretLocation;
        
        caretLocation.setLocation(p.x, p.y - 23 + lineHeight);
        
        Container parent = getParent();
        while(parent != null) {
            if (parent instanceof Window) {
                caretLocation = SwingUtilities.convertPoint(this, caretLocation, parent);
                break;
            }
            parent = parent.getParent();
        }
        
        return caretLocation;
    }
    
    /**
     * getInputMap() is the focused-component map, so these keys act only while this area has
     * focus.
     */
    public void installKeyBindings() {
        getActionMap().put("Undo", new UndoAction(this, "Undo"));
        getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");

        getActionMap().put("Redo", new RedoAction(this, "Redo"));
        getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");

        getActionMap().put("Copy", new CopyAction(this,"Copy"));
        getInputMap().put(KeyStroke.getKeyStroke("control C"),"Copy");

        getActionMap().put("Cut", new CutAction(this,"Cut"));
        getInputMap().put(KeyStroke.getKeyStroke("control X"),"Cut");

        getActionMap().put("Paste", new PasteAction(this,"Paste"));
        getInputMap().put(KeyStroke.getKeyStroke("control V"), "Paste");
    }
}
