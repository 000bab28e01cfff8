/*
 * Undoable command for a sheet and a set of ids. Both execute and undo call updateRangeStyles with
 * the same ids, so the two directions run the same update.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;

public class DeleteBlocksCommand extends UndoableCommand {

    // 数据源对象
    private ShapeNode sheet;
    // 数据体
    private long[] ids;

    public DeleteBlocksCommand(ShapeNode sheet, long[] ids) {
        this.sheet = sheet;
        this.ids = ids;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {

            deleteBlocks();

            return true;
        }

        return false;

    }

    private void deleteBlocks() {
        // The same ids go to RangeEditor on execute and undo; release nulls them, so the command
        // is spent after that.
        RangeEditor.updateRangeStyles(sheet, ids);
    }

    @Override
    public boolean undo() {
        if (canUndo()) {

            deleteBlocks();

            return true;
        }

        return false;
    }

    @Override
    public void release() {
        sheet = null;
        ids = null;
    }
}
