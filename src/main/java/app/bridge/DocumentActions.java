package app.bridge;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.chart.style2.CharacterStyle;
import app.doc.model.DocumentModel;
import app.doc.model.RangeHandler;
import app.doc.util.CellUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.attrs.FontAttributes;
import emo.system.AppContext2;

/**
 * Edits on the document of a text editor: inserting text, clearing ranges and applying character
 * formats, each going through the editor so that undo and layout follow.
 */
public final class DocumentActions {

    private DocumentActions() {
    }

    /**
     * Turns CR LF pairs and lone CRs into the document's paragraph mark '\n'.
     */
    public static String normalizeNewlines(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Turns a range array {count, flag, start0, end0, start1, end1, ...} of offsets into the same
     * array over keys of the document's position table, so the ranges move along with later edits.
     */
    public static long[] toInternalRanges(TextEditor editor, long[] ranges) {
        if (ranges == null) {
            return null;
        }
        RangeHandler table = editor.getDocument().getLayoutCache();
        long[] keys = ranges.clone();
        int end = (int) Math.min(ranges.length, ranges[0] * 2L + 2L);
        for (int i = 2; i < end; i++) {
            keys[i] = table.insert(ranges[i], true);
        }
        return keys;
    }

    /**
     * Turns a range array over position table keys, as made by toInternalRanges, back into one of
     * the offsets those keys hold now.
     */
    public static long[] toExternalRanges(TextEditor editor, long[] keys) {
        if (keys == null) {
            return null;
        }
        RangeHandler table = editor.getDocument().getLayoutCache();
        long[] ranges = keys.clone();
        int end = (int) Math.min(keys.length, keys[0] * 2L + 2L);
        for (int i = 2; i < end; i++) {
            ranges[i] = table.getPosition((int) keys[i]);
        }
        return ranges;
    }

    /** Copies length units from start to the clipboard. */
    public static void setRangeFlags(TextEditor editor, long start, long length) {
        editor.getActionHandler().copyRanges(editor, new long[] { 1L, 0L, start, start + length });
    }

    /** Copies the ranges {count, flag, start0, end0, ...} to the clipboard. */
    public static void setRangeFlagsArray(TextEditor editor, long[] ranges) {
        editor.getActionHandler().copyRanges(editor, ranges);
    }

    /** Cuts length units from start to the clipboard. */
    public static void setRangeMarks(TextEditor editor, long start, long length) {
        editor.getActionHandler().cutRanges(editor, new long[] { 1L, 0L, start, start + length });
    }

    /** Cuts the ranges {count, flag, start0, end0, ...} to the clipboard. */
    public static void setRangeMarksArray(TextEditor editor, long[] ranges) {
        editor.getActionHandler().cutRanges(editor, ranges);
    }

    /** Pastes the latest clipboard item into the ranges {count, flag, start0, end0, ...}. */
    public static void pasteClipboard(TextEditor editor, long[] ranges) {
        AppContext2 app = editor.getMainControl();
        editor.getActionHandler().pasteItemIntoRanges(editor, app.getClipBoard().getClipItem(app, 0, true), ranges);
    }

    /**
     * Removes length units from start; an empty or negative length leaves the document as it is.
     */
    public static void clearRangeAt(TextEditor editor, long start, long length) {
        if (length > 0L) {
            editor.remove(start, length);
        }
    }

    /**
     * Inserts text at pos in the given character format, or in the editor's input attributes when
     * the format is null.
     */
    public static void insertTextAt(TextEditor editor, long pos, String text, FontAttributes attrs) {
        if (text == null || text.length() == 0) {
            return;
        }
        editor.insertString(pos, text, toAttributes(editor.getDocument(), attrs));
    }

    /**
     * Applies a character format to length units from start. With restore set, the range's existing
     * character attributes are cleared before the format is applied.
     */
    public static void applyFontAttributes(TextEditor editor, long start, long length, FontAttributes attrs,
            boolean restore) {
        AttributeSet2 set = toAttributes(editor.getDocument(), attrs);
        if (set != null) {
            editor.setCharacterAttributes(set, start, start + length, restore);
        }
    }

    /**
     * Applies a character format to each range of ranges (the count at index 0, start and end
     * pairs from index 2); with replace set, the ranges' other character attributes are cleared.
     */
    public static void applyBorderArray(TextEditor editor, long[] ranges, FontAttributes attrs, boolean replace) {
        if (ranges == null) {
            return;
        }
        for (int i = 1; i <= ranges[0]; i++) {
            long start = ranges[2 * i];
            applyFontAttributes(editor, start, ranges[2 * i + 1] - start, attrs, replace);
        }
    }

    /**
     * The character format of the text from start to end: that of its first run, with every
     * attribute that a later run holds differently left mixed; for an empty range, the format at
     * start.
     */
    public static FontAttributes getBorderRange(TextEditor editor, long start, long end) {
        return (FontAttributes) CellUtil.collectRangeAttrs(editor, new long[] { 1L, 0L, start, end });
    }

    /**
     * The horizontal scale of the characters from start to end (1 unscaled), -1 when they differ.
     */
    public static float getFontScale(TextEditor editor, long start, long end) {
        return ((CharacterStyle) getBorderRange(editor, start, end)).getCharacterScale();
    }

    /** Scales the characters from start to end horizontally by scale (1 unscaled). */
    public static void setFontScale(TextEditor editor, long start, long end, float scale) {
        AttributeSet2 set = new AttributeSet2();
        editor.getDocument().getEditor().setFontScale(set, scale);
        editor.setCharacterAttributes(set, start, end, false);
    }

    /**
     * The character format at pos: the attributes of the character there together with those it
     * inherits from its paragraph.
     */
    public static FontAttributes getCharStyle(TextEditor editor, long pos) {
        DocumentModel doc = editor.getDocument();
        return CellUtil.fillAttrsFromRange(doc.getEditor(), new CharacterStyle(), doc.getLeafElement(pos).getCellRef(),
                doc.getParagraphElement(pos).getCellRef());
    }

    /**
     * Bases the paragraphs of length units from start on the named style called styleName; an
     * unknown name leaves them as they are.
     */
    public static void applyTextStyle(TextEditor editor, long start, long length, String styleName) {
        CellFormat format = editor.getDocument().getEditor();
        int index = format.indexOf(styleName);
        if (index < 0) {
            return;
        }
        AttributeSet2 set = new AttributeSet2();
        format.setStyleIndex(set, index);
        editor.setParagraphAttributes(set, start, start + length, false);
    }

    /**
     * The document attributes of a character format; null for no format.
     */
    private static AttributeSet2 toAttributes(DocumentModel doc, FontAttributes attrs) {
        if (attrs == null) {
            return null;
        }
        return EditorHelper.applyAttributes(doc.getEditor(), new AttributeSet2(), (CharacterStyle) attrs);
    }
}
