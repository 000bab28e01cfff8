package app.comment.nav;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.doc.layout.DefaultLayerSource;
import app.doc.model.DocumentModel;
import app.doc.util.ActionContext;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.office.format.OfficeConstants;
import app.style2.CellLookup;

/**
 * 批注管理: the document's plug-in in slot 3. The comments are the objects kept in row 65 of the
 * document's store; their start and end are keys of the position table, read through
 * DocumentModel.resolvePosition. The comments are handed out sorted by their end (the mark).
 * Like the other plug-ins that keep ranges of the text (marks in slot 0, content controls in
 * slot 25), it is a DefaultLayerSource: DocumentHelper2 resets and flushes slots 0, 3 and 25 alike.
 */
public class CommentSorter extends DefaultLayerSource {
    /** Row of the document store that holds the comment objects. */
    private static final int COMMENT_ROW = 65;

    private DocumentModel host;
    /** The comments sorted by their end position; null when they must be sorted again. */
    private ISolidObject[] sorted;
    private int lineHeight;
    /** The shift of the comment being edited, taken off again when its editing ends. */
    private float leftMargin, rightMargin;

    private CommentSorter(DocumentModel doc) {
        host = doc;
    }

    public static CommentSorter create(DocumentModel doc) {
        return new CommentSorter(doc);
    }

    public DocumentModel getHost() {
        return host;
    }

    @Override
    public DocumentModel getDocument() {
        return host;
    }

    // ---- positions ----

    /** The offset kept under position key id, or def when id is no key. */
    public long mapPosition(int id, long def) {
        return id < 0 ? def : host.getPosition(id);
    }

    private long startOf(ISolidObject obj) {
        return mapPosition(obj.getWpCommentStart(), -1L);
    }

    private long endOf(ISolidObject obj) {
        return mapPosition(obj.getWpCommentEnd(), -1L);
    }

    // ---- the list ----

    /** Marks the list for sorting again (after comments were added, removed or moved). */
    public void sortedComments(boolean resort) {
        if (resort) {
            sorted = null;
        }
    }

    private ISolidObject[] list() {
        DoorData data = host.getDocument();
        int n = data == null ? 0 : CellLookup.getValueCount(data, COMMENT_ROW);
        if (sorted == null || sorted.length != n) {
            ArrayList<ISolidObject> items = new ArrayList<ISolidObject>(n);
            for (int i = 0; i < n; i++) {
                Object o = CellLookup.getValueAt(data, COMMENT_ROW, i);
                if (o instanceof ISolidObject) {
                    items.add((ISolidObject) o);
                }
            }
            ISolidObject[] arr = items.toArray(new ISolidObject[items.size()]);
            Arrays.sort(arr, new Comparator<ISolidObject>() {
                public int compare(ISolidObject a, ISolidObject b) {
                    int c = Long.compare(endOf(a), endOf(b));
                    return c != 0 ? c : Long.compare(startOf(a), startOf(b));
                }
            });
            sorted = arr;
        }
        return sorted;
    }

    public int getCount() {
        return list().length;
    }

    public ISolidObject getObject(int index) {
        ISolidObject[] l = list();
        return index >= 0 && index < l.length ? l[index] : null;
    }

    /** All comments, sorted; null when there are none. */
    public ISolidObject[] getObjects() {
        ISolidObject[] l = list();
        return l.length == 0 ? null : l.clone();
    }

    /** Index of the last comment whose mark lies before pos, or -1. */
    public int indexBefore(long pos) {
        ISolidObject[] l = list();
        int i = l.length - 1;
        while (i >= 0 && endOf(l[i]) >= pos) {
            i--;
        }
        return i;
    }

    /** Index of the first comment whose mark lies after pos, or the count. */
    public int indexAfter(long pos) {
        ISolidObject[] l = list();
        int i = 0;
        while (i < l.length && endOf(l[i]) <= pos) {
            i++;
        }
        return i;
    }

    // ---- ranges ----

    /**
     * The comments whose mark lies in start (inclusive) to end (exclusive), or at start when the
     * two are equal; null when there are none.
     */
    public ISolidObject[] getObjectsInRange(long start, long end) {
        ArrayList<ISolidObject> found = new ArrayList<ISolidObject>();
        for (ISolidObject obj : list()) {
            long mark = endOf(obj);
            if (start == end ? mark == start : mark >= start && mark < end) {
                found.add(obj);
            }
        }
        return found.isEmpty() ? null : found.toArray(new ISolidObject[found.size()]);
    }

    public ISolidObject[] getObjectsIn(TextEditor editor, long start, long end) {
        return getObjectsInRange(start, end);
    }

    /** The first comment whose mark lies in start to end, or null. */
    public ISolidObject findComment(long start, long end) {
        ISolidObject[] objs = getObjectsInRange(start, end);
        return objs == null ? null : objs[0];
    }

    public ISolidObject getObjectAt(TextEditor editor, long start, long end) {
        return findComment(start, end);
    }

    public boolean contains(long start, long end) {
        return getObjectsInRange(start, end) != null;
    }

    public boolean contains(long pos) {
        return contains(pos, pos);
    }

    /** Whether a comment's mark stands at pos. */
    public boolean isCommentAt(long pos) {
        return contains(pos, pos);
    }

    /** The index a comment with its mark at pos takes in the sorted list. */
    public int findInsertIndex(long pos) {
        return indexBefore(pos) + 1;
    }

    /** Whether pos lies within the text range of a comment, its mark included. */
    public boolean isInCommentRange(long pos) {
        for (ISolidObject obj : list()) {
            if (startOf(obj) <= pos && pos <= endOf(obj)) {
                return true;
            }
        }
        return false;
    }

    /** The last comment whose mark lies before pos, or null. */
    public ISolidObject findPreviousComment(TextEditor editor, long pos) {
        return getObject(indexBefore(pos));
    }

    /** The first comment whose mark lies after pos, or null. */
    public ISolidObject findNextComment(TextEditor editor, long pos) {
        return getObject(indexAfter(pos));
    }

    /**
     * The comment of doc whose text range (its mark included) holds pos, the innermost when they
     * nest; null when there is none.
     */
    public static ISolidObject findCommentAtPosition(DocumentModel doc, long pos) {
        CommentSorter sorter = (CommentSorter) doc.getHandler(3);
        ISolidObject found = null;
        if (sorter != null) {
            for (ISolidObject obj : sorter.list()) {
                if (sorter.startOf(obj) <= pos && pos <= sorter.endOf(obj)
                        && (found == null || sorter.startOf(obj) >= sorter.startOf(found))) {
                    found = obj;
                }
            }
        }
        return found;
    }

    public static ISolidObject findCommentAt(ActionContext view, long pos) {
        return findCommentAtPosition(view.getDocument(), pos);
    }

    // ---- editing ----

    /** The comment whose text is being edited, or null. */
    public ISolidObject findEditingObject(TextEditor editor) {
        return getObject(getCurrentIndex());
    }

    /** Index of the comment being edited in the sorted list, or -1. */
    public int getCurrentIndex() {
        ISolidObject[] l = list();
        for (int i = 0; i < l.length; i++) {
            Object data = l[i].getDataByPointer();
            if (data instanceof TextContent && ((TextContent) data).isEditing()) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasEditingObject(TextEditor editor) {
        return findEditingObject(editor) != null;
    }

    /**
     * Puts editing on object in editor: the editor's shape mediator selects it, brings its state
     * up to date and starts editing its text (the Tab key moves so from object to object).
     */
    public void beginEditing(TextEditor editor, ISolidObject object) {
        IShapeMediator mediator = editor == null ? null : editor.getShapeMediator();
        if (mediator == null || object == null) {
            return;
        }
        mediator.select(object, true);
        mediator.synchronizeState(object);
        mediator.getView().beginEdit(object);
    }

    /** Puts editing on the first object of the range from start to end, when there is one. */
    public void beginEditingFirst(TextEditor editor, long start, long end) {
        ISolidObject[] objects = getObjectsInRange(start, end);
        if (objects != null) {
            beginEditing(editor, objects[0]);
        }
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int height) {
        lineHeight = height;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(float margin) {
        leftMargin = margin;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(float margin) {
        rightMargin = margin;
    }

    // ---- authors ----

    /** The colour of the author with the given index (row 19 of the document store). */
    public Color getAuthorColor(int author) {
        int[] colors = (int[]) host.getDocument().getValue(19, 1);
        int colorIndex = colors != null && author >= 0 && author < colors.length ? colors[author] : 0;
        return OfficeConstants.colorTable[colorIndex < 0 ? 0 : colorIndex];
    }

    public String getAuthorName(int author) {
        Object[] names = (Object[]) host.getDocument().getValue(19, 0);
        return names != null && author >= 0 && author < names.length ? (String) names[author] : null;
    }

    /** A light tint of color for the comment's background; focus gives a stronger tint. */
    public Color toHighlightColor(Color color, boolean focus) {
        float keep = focus ? 0.5f : 0.25f;
        return new Color(tint(color.getRed(), keep), tint(color.getGreen(), keep), tint(color.getBlue(), keep));
    }

    private static int tint(int c, float keep) {
        return Math.round(255 - (255 - c) * keep);
    }
}
