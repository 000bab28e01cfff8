/*
 * Undoable change to a text run's field value or its short attribute array, chosen by mode. The
 * constructor snapshots the selected state, and undo and redo both call the same swap: the
 * snapshot goes into the run and what was there becomes the new snapshot, so successive calls
 * alternate between two states. In value mode each swap also fires an edit event and may ask the
 * holder's solid object to reset its content size.
 */
package app.command2;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.editor.input.TextContent;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

public class FieldValueCommand extends Command {

    public static final int MODE_VALUE = 0;
    public static final int MODE_SHORTS = 1;

    private TextRun dataSource;
    private DocumentModel document;
    /**
     * Either MODE_VALUE or MODE_SHORTS; any other value makes loadState and applyState do nothing.
     */
    private int mode;
    /**
     * Holds the state to put back on the next undo or redo; only the field matching mode is used.
     */
    private Object savedValue;
    private short[] savedShorts;
    private TextContent objectHolder;

    public FieldValueCommand(DocumentModel document, TextRun dataSource, int mode) {
        this(document, dataSource, mode, null);
    }

    public FieldValueCommand(DocumentModel document, TextRun dataSource, int mode, TextContent objectHolder) {
        this.document = document;
        this.dataSource = dataSource;
        this.mode = mode;
        this.objectHolder = objectHolder;
        // Runs last because it reads dataSource and mode, which must already be set.
        loadState();
    }

    private void loadState() {
        switch (mode) {
            case MODE_VALUE:
                this.savedValue = this.dataSource.getFieldValue();
                break;
            case MODE_SHORTS:
                this.savedShorts = this.dataSource.getAttrs();
                break;
        }
    }

    @Override
    public boolean redo() {
        // The swap runs only if the base Command accepts the redo; otherwise the run is left
        // untouched.
        if (!super.redo()) {
            return false;
        }
        applyState();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyState();
        return true;
    }

    private void applyState() {
        switch (mode) {
            case MODE_VALUE:
                Object temp = null;
                temp = this.dataSource.getFieldValue();
                // temp keeps the run's current value while the saved value goes in, and temp
                // becomes the new saved value at the end of this case.
                this.dataSource.setFieldValue((Integer) this.savedValue, this.document);

                // the event id depends on the field type
                int category = 0;
                // Picks the event category from the field type: 101 and 111 each get their own,
                // and every other type shares a third.
                if (this.dataSource.getFieldType() == 101)
                    category = 268435468;
                else if (this.dataSource.getFieldType() == 111)
                    category = 268435469;
                else
                    category = 268435470;

                int code = this.document.getAppContext()
                        .getObjectId();

                // Passes the previous value and the value just set, each with the same category
                // and object id.
                this.document.getEditSupport().fireEditEvent(category,
                        (Integer) temp, code,
                        category, (Integer) this.savedValue, code);

                // With no holder, or a holder with no solid object, no content-size reset is
                // requested.
                if (this.objectHolder != null) {
                    ISolidObject solidObject = this.objectHolder
                            .getSolidObject();
                    if (solidObject != null) {
                        solidObject.setWantResetContentSize();
                    }
                }

                this.savedValue = temp;
                break;
            case MODE_SHORTS:
                short[] shorts = null;

                shorts = this.dataSource.getAttrs();
                this.dataSource.setAttrs(this.savedShorts);

                // The current attributes are copied into a new array, so the snapshot is not the
                // array object getAttrs returned; null stays null.
                if (shorts != null) {
                    this.savedShorts = new short[shorts.length];
                    System.arraycopy(shorts, 0, this.savedShorts, 0,
                            shorts.length);
                } else {
                    this.savedShorts = shorts;
                }
                break;
        }
    }

    @Override
    public void release() {
        super.release();
        this.dataSource = null;
        this.document = null;
        this.objectHolder = null;
    }
}
