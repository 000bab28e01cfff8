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

    private ClipHelper() {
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
     *            start and end offsets in pairs, each end exclusive
     * @return the clip item, holding the text of the ranges one after the other and the ranges
     *         themselves as its copied selection; null where the ranges hold no text
     */
    public static ClipItem copy(TextEditor editor, long[] ranges) {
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
}
