/*
 * Handles OK for DataImportDialog. It checks the query name when refresh is enabled, then picks
 * the target sheet and top-left cell. Finally it closes the dialog and constructs a WebQueryTask
 * with both settings objects. Every rejection returns early with the dialog still open.
 */
package app.datasource.dialog2;

import app.props.CellAddress;
import app.sheet.edit2.SheetReference;
import app.sheet.edit2.format.QueryTableManager;
import app.sheet.edit2.format.WebQueryTask;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportConfirmListener implements ActionListener {
    final DataImportDialog dialog;
    ImportConfirmListener(DataImportDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (dialog.sheetSettings.isRefreshEnabled()) {
            // A name that is empty or only whitespace is rejected before the stricter check below.
            if (dialog.sheetSettings.getName().length() == 0 || dialog.sheetSettings.getName().trim().length() == 0) {
                MessageBox.showMessage(this, "w10118");
                return;
            }
            // the constructor rejects names that are not valid
            try {
                new SheetReference(dialog.sheetSettings.getName().replaceAll(" ", "_"));
            } catch (Exception e) {
                MessageBox.show("w10118");
                return;
            }
        }

        SheetModel2 currentSheet = dialog.workbook.getActiveSheet();
        // Row and column stay 0 whenever a new sheet is the target.
        int startRow = 0;
        int startCol = 0;
        SheetModel2 targetSheet;

        if (dialog.newSheetButton.isSelected()) {
            if (!dialog.checkWorkbookWritable()) return;
            // The target is whichever sheet is active once insertSheet returns.
            dialog.workbook.insertSheet(currentSheet);
            targetSheet = dialog.workbook.getActiveSheet();
        } else {
            String rangeText = dialog.rangeField.editor.getText();
            // Empty range text is handled the same way as choosing a new sheet.
            if (rangeText == null || rangeText.equals("")) {
                if (!dialog.checkWorkbookWritable()) return;
                dialog.workbook.insertSheet(currentSheet);
                targetSheet = dialog.workbook.getActiveSheet();
            } else {
                CellAddress cellRef = DataImportDialog.evaluateFormula(rangeText, currentSheet);
                // evaluateFormula has already shown its message, so focus just returns to the
                // range field for correction.
                if (cellRef == null) {
                    dialog.rangeField.editor.requestFocus();
                    return;
                }
                String sheetName = cellRef.getSheetName();
                targetSheet = dialog.workbook.getSheetByName(sheetName);
                startRow = cellRef.getStartRow();
                startCol = cellRef.getStartColumn();

                QueryTableManager interceptor = (QueryTableManager) dialog.workbook.findEntry(11);
                // A start cell that already holds a query is refused; the dialog is hidden while
                // the message shows and made visible again afterwards.
                if (interceptor != null && interceptor.findQueryAt(dialog.workbook, startRow, startCol) != null) {
                    dialog.setVisible(false);
                    MessageBox.show("w11629");
                    dialog.setVisible(true);
                    return;
                }
            }
        }

        dialog.close();
        new WebQueryTask(targetSheet, startRow, startCol, dialog.settings, dialog.sheetSettings);
        // The document's change listener is notified only when one is set.
        if (dialog.workbook.getDocument().changeListener != null) {
            dialog.workbook.getDocument().changeListener.fireChange(2);
        }
    }
}
