/*
 * A Command subclass that keeps the CellStyle it was given in This, and whose undo and redo return
 * only what the inherited Command versions return.
 */
package emo.ss.dialog.format;

import sheet.edit.Command;

class FormatChoice extends Command {

    private static final long serialVersionUID = 1L;

    final CellStyle This;
    
    public FormatChoice(CellStyle cellStyle) {
        This = cellStyle;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        } 

        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        return true;
    }
}
