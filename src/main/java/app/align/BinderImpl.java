/*
 * A multi-line text area that strips every '|' and '^' from text passed to insertText, so neither
 * character can enter the area through that path.
 */
package app.align;

import emo.ebeans.ETextArea;
import app.doc.model.CellRef;

class BinderImpl extends ETextArea {

    public BinderImpl(String text, int column, int lineCount, boolean textEditable) {
        super(text, column, lineCount, textEditable);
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
