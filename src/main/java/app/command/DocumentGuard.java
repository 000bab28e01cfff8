package app.command;

import java.util.ArrayList;

import app.doc.model.DocumentModel;
import app.doc.model.RangeHandler;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.LockedTextHelper;

import emo.interfaces.graphics.IShapeMediator;

/**
 * The guarded range of a text editor: the span that input in progress (an input method's
 * composition, a field being typed) occupies. Its two ends are kept as marks of the document's
 * position cache, so they follow edits before them. The range is read as a list of the start mark,
 * the end mark and the area (EditorHelper.getStyleIndex) the start lies in; an empty list means no
 * range is guarded.
 */
public class DocumentGuard {

    private final TextEditor editor;
    /** The document the marks were made in. */
    private DocumentModel markedDoc;
    private final ArrayList range = new ArrayList();

    public DocumentGuard(TextEditor editor) {
        this.editor = editor;
    }

    /** Whether the document the mediator's text editor shows is protected. */
    public static boolean isProtected(IShapeMediator mediator) {
        TextEditor word = mediator != null ? mediator.getWord() : null;
        return word != null && LockedTextHelper.isProtected(word.getDocument());
    }

    /**
     * The start mark, the end mark and the start's area, or an empty list when nothing is guarded.
     * The list is the guard's own: callers read it and don't change it.
     */
    public ArrayList getRangeList() {
        if (!range.isEmpty() && markedDoc != editor.getDocument()) {
            range.clear();
            markedDoc = null;
        }
        return range;
    }

    /** Whether a span of the editor's current document is guarded. */
    public boolean isActive() {
        return !getRangeList().isEmpty();
    }

    /** Guards the span from start to end, in place of the span guarded so far. */
    public void setRange(long start, long end) {
        reset();
        DocumentModel doc = editor.getDocument();
        if (doc == null) {
            return;
        }
        RangeHandler marks = doc.getLayoutCache();
        range.add(Integer.valueOf(marks.insert(Math.min(start, end), false)));
        range.add(Integer.valueOf(marks.insert(Math.max(start, end), true)));
        range.add(Integer.valueOf(EditorHelper.getStyleIndex(start)));
        markedDoc = doc;
    }

    /** Ends the guard: its marks are taken out of the document and nothing is guarded. */
    public void reset() {
        if (!range.isEmpty() && markedDoc == editor.getDocument()) {
            RangeHandler marks = markedDoc.getLayoutCache();
            marks.removeMark(((Integer) range.get(0)).intValue());
            marks.removeMark(((Integer) range.get(1)).intValue());
        }
        range.clear();
        markedDoc = null;
    }

    /**
     * A new list of the start and end marks when pos lies in the guarded span (the end itself
     * counts when withEnd is set), else null. Callers may add to the list.
     */
    public ArrayList getRangeMarks(long pos, boolean withEnd) {
        ArrayList r = getRangeList();
        if (r.isEmpty()) {
            return null;
        }
        RangeHandler marks = markedDoc.getLayoutCache();
        long start = marks.getPosition(((Integer) r.get(0)).intValue());
        long end = marks.getPosition(((Integer) r.get(1)).intValue());
        if (pos < start || pos > end || (pos == end && !withEnd)) {
            return null;
        }
        ArrayList found = new ArrayList(2);
        found.add(r.get(0));
        found.add(r.get(1));
        return found;
    }

    /**
     * Whether the commands that delete around the caret may run while the pane's input method is
     * active: only when nothing is guarded or the caret lies outside the guarded span.
     */
    public static boolean allowsImeCommands(DocumentPane pane) {
        return pane.getImeHandler().getRangeMarks(pane.getCaretPosition(), true) == null;
    }

    /**
     * Whether the len characters from pos may be changed: false when they reach into the guarded
     * span (a span ending at its end counts when withEnd is set).
     */
    public boolean checkEditAllowed(long pos, long len, boolean withEnd) {
        ArrayList r = getRangeList();
        if (r.isEmpty()) {
            return true;
        }
        RangeHandler marks = markedDoc.getLayoutCache();
        long start = marks.getPosition(((Integer) r.get(0)).intValue());
        long end = marks.getPosition(((Integer) r.get(1)).intValue());
        long last = pos + Math.max(len, 1L) - 1L;
        return last < start || pos > end || (pos == end && !withEnd);
    }

    /** Moves the guarded span to the editor's selection, when a span is guarded. */
    public void refresh() {
        if (isActive()) {
            setRange(editor.getSelectionStart(), editor.getSelectionEnd());
        }
    }
}
