package app.align;

import emo.ebeans.ETextField;
import app.doc.model.CellRef;

/**
 * Text field that strips '|' and '^' from any inserted text.
 */
class ActionTarget extends ETextField {

    public ActionTarget(String text, int column) {
        super(text, column);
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
