package app.editor.input.clip;

import app.attrs.BitMaskUtil;
import app.attrs.DecodedText;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;

import emo.system.link.ClipItem;

/**
 * Copies parts of the text of an editor's document to a clip item.
 */
public final class ClipHelper {

    /** The source application type of text documents. */
    private static final int TEXT_APPLICATION = 2;

    /** The source object type of text. */
    private static final int TEXT_OBJECT = 2;

    /**
     * How the next paste takes the clip's text: 0 with its formatting, 1 as plain text, 2 into
     * the cells of the table it is dropped on.
     */
    private static int pasteMode;

    /**
     * Set while a clip's text is pasted into a text object made for it; the callers set it before
     * the paste and clear it in a finally block after it.
     */
    public static boolean pasting;

    /** Set while a copy through the helper is under way; its callers clear it after the copy. */
    private static boolean copying;

    /**
     * The clip mode: 0 when no clip operation holds the editor. Shapes keep their side panels shut
     * while it is not 0.
     */
    private static int mode;

    /** How copied text is titled for the clipboard: 0 none, 1 and 2 with a picture of the text. */
    private static int titleType;

    private ClipHelper() {
    }

    /**
     * @return whether a copy or a paste through the helper is under way
     */
    public static boolean isActive() {
        return copying || pasting;
    }

    public static void setCopying(boolean copying) {
        ClipHelper.copying = copying;
    }

    /**
     * @return whether the next paste takes the clip's text as plain text (paste mode 1)
     */
    public static boolean isForceText() {
        return pasteMode == 1;
    }

    /**
     * @return the clip mode, 0 when no clip operation holds the editor
     */
    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        ClipHelper.mode = mode;
    }

    public static int getTitleType() {
        return titleType;
    }

    public static void setTitleType(int titleType) {
        ClipHelper.titleType = titleType;
    }

    /**
     * @return the paste mode: 0 with formatting, 1 plain text, 2 into table cells
     */
    public static int getPasteMode() {
        return pasteMode;
    }

    /**
     * Sets the paste mode for the pastes that follow, until it is set again.
     *
     * @param mode
     *            0 with formatting, 1 plain text, 2 into table cells
     */
    public static void setPasteMode(int mode) {
        pasteMode = mode;
    }

    /**
     * Copies the text of the given ranges to a new clip item.
     *
     * @param editor
     *            the editor whose document holds the text
     * @param ranges
     *            start and end offsets in pairs, each end exclusive; null for the editor's
     *            selection
     * @return the clip item, holding the text of the ranges one after the other and the ranges
     *         themselves as its copied selection; null where the ranges hold no text
     */
    public static ClipItem copy(TextEditor editor, long[] ranges) {
        if (ranges == null) {
            return copy(editor);
        }
        DocumentModel doc = editor.getDocument();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            long length = ranges[i + 1] - ranges[i];
            if (length <= 0) {
                continue;
            }
            DecodedText part = BitMaskUtil.getText(doc, ranges[i], length);
            if (part != null) {
                text.append(part.toString());
            }
        }
        if (text.length() == 0) {
            return null;
        }
        ClipItem item = new ClipItem(editor.getMainControl());
        item.setSourceApplicationType(TEXT_APPLICATION);
        item.setSourceObjectType(TEXT_OBJECT);
        item.setCopyDocText(true);
        item.setCopySelect(ranges.clone());
        item.setData(ClipItem.TEXT_DATAFLAVOR, text.toString());
        return item;
    }

    /**
     * Copies the editor's selection to a new clip item.
     *
     * @return the clip item, or null where the selection holds no text
     */
    public static ClipItem copy(TextEditor editor) {
        // the selection data holds the count of ranges first, the offsets from index 2 on
        long[] sels = editor.getSelectionData();
        int count = (int) sels[0];
        long[] ranges = new long[count * 2];
        System.arraycopy(sels, 2, ranges, 0, count * 2);
        return copy(editor, ranges);
    }

    /**
     * Copies the whole main text of the editor's document to a new clip item.
     *
     * @return the clip item, or null where the document holds no text
     */
    public static ClipItem copyAll(TextEditor editor) {
        return copy(editor, new long[] { 0L, editor.getDocument().getLength() });
    }
}
