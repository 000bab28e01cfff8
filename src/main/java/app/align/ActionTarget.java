/*
 * A single-line text field that strips every '|' and '^' from text passed to insertText, so
 * neither character can enter through that path.
 */
package app.align;

import emo.ebeans.ETextField;
import app.doc.model.CellRef;

class ActionTarget extends ETextField {

    public ActionTarget(String text, int column) {
        super(text, column);
    }

    /**
     * Removes '|' and '^' from the text before inserting it.
     * */
    @Override
    public void insertText(String text, long pos, long end, Object range) {
        text = text.replaceAll("[\\|^]", "");
        super.insertText(text, pos, end, range);
    }

}
