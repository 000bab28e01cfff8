/*
 * Undoable clear of a sheet. Both execute and undo only mark the sheet's style as changed through
 * RangeEditor, so the same refresh runs in each direction.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;

/**
 * 清除类
 */
public class ClearCellsCommand extends UndoableCommand {
    // 数据源
    private ShapeNode sheet;

    // construction function
    public ClearCellsCommand(ShapeNode sheet) {
        this.sheet = sheet;
    }

    /**
     * 重写的执行
     */
    @Override
    public boolean execute() {
        // canExecute comes from UndoableCommand; when it refuses, nothing is refreshed and false
        // is returned.
        if (canExecute()) {

            clearCells();

            return true;
        }
        return false;
    }

    private void clearCells() {

        RangeEditor.markStyleChanged(sheet);
    }

    @Override
    public boolean undo() {
        if (canUndo()) {

            clearCells();

            return true;
        }

        return false;
    }

    @Override
    public void release() {
        sheet = null;
    }
}
