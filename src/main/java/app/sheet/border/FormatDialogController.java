/*
 * Reads the cell format index shared by the selection on every selected sheet and writes a chosen
 * index back, acting as the ConfigHolder handed to a background dialog. getConfig wraps the result
 * of commonFormatIndex, which runs rangeFormatIndex once per selected sheet and turns any
 * disagreement into -1. setConfig passes the spec's index on to SheetFormatAction.
 */
package app.sheet.border;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.sheet.view.SheetView;
import app.format2.BackgroundSpec;
import app.format2.CellStyle2;
import app.fill.BackgroundDialog;
import app.fill.ConfigHolder;
import app.sheet.format.SheetFormatAction;

import java.awt.Frame;
import java.util.Vector;

/**
 * 格式对话框的配置持有者，控制对话框的显示，
 * 并读取和应用选区的公共格式索引。
 */
public class FormatDialogController implements ConfigHolder {

    private SheetView sheet;

    public FormatDialogController(SheetView sheet) {
        this.sheet = sheet;
    }

    public void showDialog(Frame frame) {
        // Passes this controller as the dialog's ConfigHolder, tying the dialog to this sheet
        // view.
        new BackgroundDialog(sheet.getAppContext(), frame, true, sheet.getSheet().getDocContext(), this, 0);
    }

    @Override
    public BackgroundSpec getConfig() {
        BackgroundSpec bgspec = new BackgroundSpec();
        int index = commonFormatIndex(sheet.getSheet());
        bgspec.setIndex(index);
        return bgspec;
    }

    // 获得公共格式索引
    private int commonFormatIndex(SpreadsheetView spread) {
        // Returns -1 when the view has no ranges. Otherwise the first selected sheet sets the
        // index, and a later sheet with another index makes it -1 and ends the scan: 5, 5, 5 gives
        // 5, but 5, 7 gives -1.
        CellRange[] ranges = spread.getRanges();
        int size = ranges.length;
        if (size < 1) {
            return -1;
        }

        int[] nFocus = spread.getSelectedIndices();
        int index = rangeFormatIndex(spread.getSheetByIndex(nFocus[0]));

        for (int i = 1; i < nFocus.length; i++) {
            int next = rangeFormatIndex(spread.getSheetByIndex(nFocus[i]));
            if (index == -1 && next != -1) {
                index = -1;
                break;
            }
            if (index != -1 && index != next) {
                index = -1;
                break;
            }
        }
        return index;
    }

    private int rangeFormatIndex(SheetModel2 model) {
        // Returns -1 for a null model or at the first cell whose style index differs from the
        // reference. Returns Integer.MAX_VALUE when no style was found, and otherwise the shared
        // index.
        if (model == null) {
            return -1;
        }
        CellStyle2 cell = null;

        Vector ranges = model.getSelectionList();
        int rowCount = model.getLastRow();
        int size = ranges.size();

        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) ranges.get(i);
            int srow = range.getStartRow();
            int erow = range.getEndRow();

            int scol = range.getStartColumn();
            int ecol = range.getEndColumn();

            int[] format = null;
            // Scanning right to left sizes the array by the rightmost column whose column index is
            // at least 1. For example scol 0 and ecol 5, with only column 3 formatted, give length
            // 4.
            for (int col = ecol; col >= scol; col--) {
                int colfrmt = model.resolveIndex(-1, col);
                if (colfrmt >= 1) {
                    if (format == null)
                        format = new int[col + 1];
                }
                if (format != null)
                    format[col] = colfrmt;
            }

            if (erow > rowCount)
                erow = rowCount;

            // The reference style comes from the start cell of the first range that yields one.
            if (cell == null)
                cell = model.getCellStyle(srow, scol);

            // A range lying wholly below the last row is still checked on its first row when it
            // has column formats.
            if (erow < srow) {
                if (format != null) {
                    erow = srow;
                }
            }
            for (int row = srow; row <= erow; row++) {

                int right = model.getLastColumnInRow(row);

                // When the row's content stops short of the range, the cell at the range's right
                // edge must match. The row is then skipped unless column formats extend the scan
                // to the last formatted column.
                int right2 = right - 1;
                if (right2 < scol || right2 < ecol) {
                    if (!sameFormat(cell, model.getCellStyle(row, ecol))) {
                        return -1;
                    }
                    if (format != null) {
                        if (right2 < format.length) {
                            right2 = format.length - 1;
                        }
                    } else {
                        continue;
                    }
                }

                if (right2 > ecol)
                    right2 = ecol;
                for (int col = scol; col <= right2; col++) {
                    if (!sameFormat(cell, model.getCellStyle(row, col))) {
                        return -1;
                    }
                }
            }
        }
        int ret = Integer.MAX_VALUE;
        if (cell != null)
            ret = cell.index;
        return ret;
    }

    private boolean sameFormat(CellStyle2 cell, CellStyle2 cel2) {
        // A null style on either side counts as a mismatch.
        if (cell == null || cel2 == null || cell.index != cel2.index) {
            return false;
        }
        return true;
    }

    @Override
    public void setConfig(BackgroundSpec conf) {
        if (conf == null)
            return;
        new SheetFormatAction(sheet).setIndent(conf.getIndex());
    }


}
