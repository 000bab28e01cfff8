package app.search;

import app.sheet.view.SheetView;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;

/**
 * Row selection of the "find all" results table. Selecting a result shows its cell: the view
 * turns to the result's sheet, makes the cell the active one and scrolls it into sight, and the
 * find dialog keeps the focus.
 */
public class ResultSelectionModel extends DefaultListSelectionModel {

    private static final long serialVersionUID = 1L;

    private final JTable table;

    private SheetView view;

    private final FindReplaceDialog2 dialog;

    public ResultSelectionModel(JTable table, SheetView view, FindReplaceDialog2 dialog) {
        this.table = table;
        this.view = view;
        this.dialog = dialog;
    }

    /** The view that selected results are shown in. */
    public void setView(SheetView view) {
        this.view = view;
    }

    /** Selects the given rows alone and shows the first; null selects nothing. */
    public void selectRows(int[] rows) {
        clearSelection();
        if (rows == null || rows.length == 0) {
            return;
        }
        int count = table.getRowCount();
        for (int row : rows) {
            if (row >= 0 && row < count) {
                addSelectionInterval(row, row);
            }
        }
        notifySelection();
    }

    /** Shows the cell of the lead selected result in the view. */
    public void notifySelection() {
        int row = getLeadSelectionIndex();
        if (row < 0 || row >= table.getRowCount() || !isSelectedIndex(row) || view == null) {
            return;
        }
        ResultCollector results = (ResultCollector) table.getModel();
        int sheetIndex = results.getSheetIndex(row);
        int cellRow = results.getCellRow(row);
        int cellColumn = results.getCellColumn(row);
        if (view.getSheetIndex() != sheetIndex) {
            view.activateSheet(sheetIndex);
        }
        view.setActiveCell(view.getGridIndex(), cellRow, cellColumn);
        view.scrollToVisible(cellRow, cellColumn);
        if (dialog != null && dialog.isShowing()) {
            dialog.toFront();
        }
    }
}
