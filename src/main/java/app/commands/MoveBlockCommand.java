/*
 * Undoable command that refreshes a group of a sheet's rows through RangeEditor.updateGroupRange.
 * execute and undo make the same call with the stored startRow and count.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;

public class MoveBlockCommand extends UndoableCommand {

    private ShapeNode sheet;

    // 行
    private int startRow;
    // 列
    private int count;

    public MoveBlockCommand(ShapeNode sheet, int startRow, int count) {
        this.sheet = sheet;
        this.startRow = startRow;
        this.count = count;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {

            moveBlock();

            return true;
        }

        return false;
    }

    private void moveBlock() {

        // startRow and count are passed unchanged in both directions; nothing swaps or negates
        // them on undo.
        RangeEditor.updateGroupRange(sheet, startRow, count);
    }

    @Override
    public boolean undo() {
        if (canUndo()) {

            moveBlock();

            return true;
        }

        return false;
    }

    @Override
    public void release() {
        sheet = null;
    }

}
