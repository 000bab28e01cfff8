/*
 * Undoable refresh of a sheet. Both execute and undo rebuild its merges and then refresh its
 * structure, which is the same pair of calls the merge and sort kinds in ActionCommand make.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;

public class RefreshCommand extends UndoableCommand {
    // 数据源
    private ShapeNode sheet;

    public RefreshCommand(ShapeNode sheet) {
        this.sheet = sheet;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {

            refresh();

            return true;
        }

        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {

            refresh();

            return true;
        }

        return false;
    }

    private void refresh() {

        // Merges are rebuilt before the structure refresh, so that refresh works on the rebuilt
        // merges.
        RangeEditor.rebuildMerges(sheet.getDocument(), sheet);

        RangeEditor.refreshStructure(sheet);
    }

    @Override
    public void release() {
        sheet = null;
    }
}
