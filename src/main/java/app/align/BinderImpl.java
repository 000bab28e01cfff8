package app.align;

import emo.ebeans.ETextArea;
import app.doc.model.CellRef;

/**
 * Text area that strips '|' and '^' from any inserted text, typed or pasted.
 */
class BinderImpl extends ETextArea {

    public BinderImpl(String text, int column, int lineCount, boolean textEditable) {
        super(text, column, lineCount, textEditable);
    }


    /**
     * Removes '|' and '^' from the text before inserting it.
     * */
    @Override
    public long insertText(long pos, String text, CellRef range) {
        // Inside a character class '|' and '^' are both literal.
        text = text.replaceAll("[\\|^]", "");
        return super.insertText(pos, text, range);
    }

}
