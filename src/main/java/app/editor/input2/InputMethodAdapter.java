package app.editor.input2;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextHitInfo;
import java.awt.geom.Rectangle2D;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

class InputMethodAdapter implements InputMethodRequests {
    EquationEditor editor ;

    /**
     * Synthesize instance of InputMethodAdapter class.
     */
    public InputMethodAdapter(EquationEditor editor) {
        this.editor = editor ;
    }

    /**
     * Undo the results of computing text for a composition.
     */
    public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
    	// Removes the marked composition range that the editor recorded.
    	editor.deleteRange(editor.markStart, editor.markEnd, editor.compCaret);
        return null;
    }

    /**
     * Return the committed text between the given indices.
     */
    public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
    	// The offsets are passed as given, together with the composition row.
    	char[] text = editor.model.getPageText(beginIndex, endIndex, editor.compCaret);
		return (new AttributedString(new String(text))).getIterator();
    }

    /**
     * Return the length of the committed text.
     */
    public int getCommittedTextLength() {
		return editor.model.getSize();
    }

    /**
     * Return the caret position within the committed text.
     */
    public int getInsertPositionOffset() {
        return editor.getCaret().getAnchorPos();
    }

    /**
     * Return the position within committed text corresponding to a given screen location.
     */
    public TextHitInfo getLocationOffset(int x, int y) {
    	Point p = editor.getLocationOnScreen();
        // Screen coordinates become component-relative, and no zoom scaling is applied.
        p.x = x - p.x ;
        p.y = y - p.y ;        
        int[] pos = new int[1];        
        int offset = editor.hitTest(p.x, p.y, pos, -1);
		// Records the hit row for later composition calls as a side effect.
		editor.compCaret = pos[0]; 		
        return TextHitInfo.leading(offset);
    }

    /**
     * Return the currently selected text.
     */
    public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
    	int start = editor.getCaret().getAnchorPos(); 
    	int end = editor.getCaret().getFocusPos();
        char[] text = null ;
    	// The anchor may come after the focus, so the ends are put in order first.
    	if(start < end) {
	        text = editor.getPageView().getPageText(start, end, editor.getCaret().getRow());
    	} else {
            text = editor.getPageView().getPageText(end, start, editor.getCaret().getRow());
    	}
        return (new AttributedString(new String(text))).getIterator();
    }

    /**
     * Return the screen bounds of the composition position.
     */
    public Rectangle getTextLocation(TextHitInfo offset) {
		Rectangle2D.Float r = editor.getCharBounds(editor.compStart + editor.compCaretRun, editor.getCaret().getRow());
        if (r != null) {
            Rectangle rect = r.getBounds();
            Point p = editor.getLocationOnScreen();
            // A 3 px downward shift keeps the input method window below the text.
            rect.translate(p.x, p.y + 3);
            return rect;
        } else {
            // An empty rectangle stands in when no bounds are available.
            return new Rectangle();
        }
    }
}
