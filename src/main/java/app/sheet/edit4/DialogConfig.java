package app.sheet.edit4;

import emo.interfaces.spreadsheet.SheetModel2;

import app.doc.model.DocumentModel;
import app.format2.CellStyle2;
import app.undo.actions.ChangeAction;

/**
 * Writes the cell styles that the cell property dialogs change back into the sheet.
 */
final class DialogConfig {

    private DialogConfig() {
    }

    /**
     * Gives the cell at row, col of sheet the style: the style is stored in the sheet's style
     * table (or the entry that holds the same contents is found) and its index set on the cell.
     * While the document records, the change of index is recorded as an undo step (kind 10000).
     */
    static void setStyleAt(DocumentModel document, SheetModel2 sheet, int row, int col, CellStyle2 style) {
        int oldIndex = sheet.resolveIndex(row, col);
        int index = sheet.getSheetFlags().countStyle(style);
        sheet.setCellEntry(row, col, index);
        if (document.isRecording()) {
            document.fireCommand(new ChangeAction(document, sheet.getIndex(), row, col,
                    Integer.valueOf(oldIndex), Integer.valueOf(index), 10000));
        }
    }
}
