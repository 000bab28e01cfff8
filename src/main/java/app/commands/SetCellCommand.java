/*
 * Undoable replacement of one entry in a sheet's shape list. execute puts trueValue at index and
 * undo puts falseValue there. Each write runs in a batch on the document of that value's table.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;

public class SetCellCommand extends UndoableCommand {
    //数据源
    private ShapeNode sheet;
    //shapeNodeList中的位置
    private int index;
    //true value
    private ContainerNode trueValue;
    //false value
    private ContainerNode falseValue;

    public SetCellCommand(ShapeNode sheet, int index,
                          ContainerNode trueValue, ContainerNode falseValue) {
        this.sheet = sheet;
        this.index = index;
        this.trueValue = trueValue;
        this.falseValue = falseValue;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {
            applyValue(trueValue);
            return true;
        }

        return false;

    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            applyValue(falseValue);
            return true;
        }

        return false;

    }

    @Override
    public void release() {
        sheet = null;
        trueValue = null;
        falseValue = null;
    }

    private void applyValue(ContainerNode value) {
        // The document comes from the value's own table, not from the sheet, so the value must be
        // non-null.
        DocumentModel doc = value.getTable().getDocument();
        try {
            doc.beginBatch();
            // The entry at index is replaced, so index must already lie within the shape list.
            sheet.getShapes().set(index, value);
        } finally {
            doc.endBatch();
        }
    }
}
