package app.edit.input;

import app.attrs.AttributeSet2;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import emo.system.AppContext2;

import java.util.Vector;

/**
 * Finds and replaces text in the story of a text editor that holds its caret, for the find and
 * replace dialog and the search panel. The option flags are those of the dialog: 1 match case,
 * 4 whole words, bits 16 and 32 the direction (0 down from the caret, 1 up, 2 the whole story),
 * 1024 a find format is set. The find formats (the attribute sets) are passed on by the callers
 * but not matched here: the text alone decides a match.
 */
public class EditController {

    static final int MATCH_CASE = 1;
    static final int WHOLE_WORD = 4;

    private final AppContext2 mainControl;
    /** The dialog or panel the searches are made for, or null. */
    private final Object owner;
    private TextEditor editor;
    private String lastFindText;
    private int count;
    private boolean keepSelection;
    private boolean textBoxOwned;
    private boolean locked;

    public EditController(AppContext2 mainControl, Object owner) {
        this.mainControl = mainControl;
        this.owner = owner;
    }

    /** The document the searches run in. */
    public DocumentModel getModel() {
        return editor == null ? null : editor.getDocument();
    }

    public void setDocument(TextEditor editor) {
        this.editor = editor;
    }

    /** Whether the selection stays as it was when a search ends without a match. */
    public void setKeepSelection(boolean keep) {
        keepSelection = keep;
    }

    /** Whether the text boxes of the document are searched along with its text. */
    public void setTextBoxOwned(boolean owned) {
        textBoxOwned = owned;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Forgets the last search, so the next one starts afresh. */
    public void resetSearch() {
        lastFindText = null;
        count = 0;
    }

    public void dispose() {
        editor = null;
        resetSearch();
    }

    // ---- the selection ----

    public long getSelStart() {
        return editor == null ? 0L : editor.getSelectionStart();
    }

    public long getSelEnd() {
        return editor == null ? 0L : editor.getSelectionEnd();
    }

    public String getSelectedText() {
        return editor == null ? null : editor.getSelectedText();
    }

    public String getLastFindText() {
        return lastFindText;
    }

    /** Sets the text the next search looks for. */
    public void setText(String text) {
        lastFindText = text;
    }

    /** The number of matches the last search of all found. */
    public int getFindText() {
        return count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // ---- searching ----

    /** The text of the story that holds the caret, and where it starts. */
    private long storyStart() {
        return getModel().getAreaStart(editor.getSelectionStart());
    }

    private String storyText(long start) {
        DocumentModel doc = getModel();
        return doc.getString(start, doc.getAreaEnd(start) - start);
    }

    private static boolean wordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** The index in text of the first match of find at from or after it (before it when up), or -1. */
    private static int indexOf(String text, String find, int from, boolean up, int flags) {
        if (find == null || find.isEmpty()) {
            return -1;
        }
        String hay = text;
        String needle = find;
        if ((flags & MATCH_CASE) == 0) {
            hay = text.toLowerCase();
            needle = find.toLowerCase();
        }
        int i = up ? hay.lastIndexOf(needle, from - needle.length()) : hay.indexOf(needle, from);
        while (i >= 0 && (flags & WHOLE_WORD) != 0
                && (i > 0 && wordChar(text.charAt(i - 1))
                        || i + needle.length() < text.length() && wordChar(text.charAt(i + needle.length())))) {
            i = up ? hay.lastIndexOf(needle, i - 1) : hay.indexOf(needle, i + 1);
        }
        return i;
    }

    /**
     * Finds the next match of find from the selection in the direction of flags and selects it;
     * past the end of the story the search goes on from its other end. False when there is none.
     */
    public boolean replaceRange(int flags, String find, AttributeSet2 findAttrsExtra, AttributeSet2 findAttrs) {
        if (getModel() == null) {
            return false;
        }
        lastFindText = find;
        boolean up = (flags & 48) >> 4 == 1;
        long start = storyStart();
        String text = storyText(start);
        int from = (int) ((up ? getSelStart() : getSelEnd()) - start);
        int i = indexOf(text, find, from, up, flags);
        if (i < 0) {
            i = indexOf(text, find, up ? text.length() : 0, up, flags);
        }
        if (i < 0) {
            if (!keepSelection) {
                editor.select(getSelStart(), getSelStart());
            }
            return false;
        }
        editor.select(start + i, start + i + find.length());
        return true;
    }

    /**
     * Replaces the selection with replace when it is a match of find, then selects the next
     * match. False when no match is left.
     */
    public boolean replaceFirst(int flags, String find, AttributeSet2 findAttrsExtra, AttributeSet2 findAttrs,
            String replace, AttributeSet2 replaceAttrsExtra, AttributeSet2 replaceAttrs) {
        if (getModel() == null) {
            return false;
        }
        String selected = getSelectedText();
        if (selected != null && indexOf(selected, find, 0, false, flags) == 0 && selected.length() == find.length()) {
            editor.replaceRange(replace, getSelStart(), getSelEnd(), null);
        }
        return replaceRange(flags, find, findAttrsExtra, findAttrs);
    }

    /** Replaces every match of find in the story with replace; false when there was none. */
    public boolean replaceEvery(int flags, String find, AttributeSet2 findAttrsExtra, AttributeSet2 findAttrs,
            String replace, AttributeSet2 replaceAttrsExtra, AttributeSet2 replaceAttrs) {
        Vector matches = collectRanges(flags, find, findAttrsExtra, findAttrs);
        if (matches == null) {
            return false;
        }
        // From the last match back, so the offsets of those before it stay good.
        for (int k = matches.size() - 2; k >= 0; k -= 2) {
            editor.replaceRange(replace, (Long) matches.get(k), (Long) matches.get(k + 1), null);
        }
        return true;
    }

    /**
     * Every match of find in the story as start and end offsets one after the other, and selects
     * them all; null when there is none.
     */
    public Vector collectRanges(int flags, String find, AttributeSet2 findAttrsExtra, AttributeSet2 findAttrs) {
        count = 0;
        if (getModel() == null) {
            return null;
        }
        lastFindText = find;
        long start = storyStart();
        String text = storyText(start);
        Vector matches = new Vector();
        for (int i = indexOf(text, find, 0, false, flags); i >= 0; i = indexOf(text, find, i + find.length(), false, flags)) {
            matches.add(start + i);
            matches.add(start + i + find.length());
        }
        count = matches.size() / 2;
        if (count == 0) {
            return null;
        }
        long[] ranges = new long[2 * count + 2];
        ranges[0] = count;
        for (int k = 0; k < matches.size(); k++) {
            ranges[k + 2] = (Long) matches.get(k);
        }
        editor.setSelectionRanges(ranges);
        return matches;
    }

    /** As collectRanges; select is not read. */
    public Vector collectRangesWith(int flags, String find, AttributeSet2 findAttrsExtra, AttributeSet2 findAttrs,
            boolean select) {
        return collectRanges(flags, find, findAttrsExtra, findAttrs);
    }
}
