/*
 * Shows a modal dialog that asks for a lower bound, an upper bound and a decimal count, then fills
 * the selection with random numbers through CellFiller. The decimal count starts at a guess made
 * by detectDecimals from the number formats of the current selection, using uniformDecimals per
 * range and countDecimals on the format pattern. On OK both bounds must parse and contain no
 * comma-like punctuation; extreme values are clamped before the fill. The constructor both builds
 * and shows the dialog.
 */
package app.search;

import app.format2.CellStyle2;
import app.sheet.action.cells.CellFiller;
import app.sheet.view.SheetView;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import app.layout6.ListLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class RandomFillDialog extends EDialog implements ActionListener {
    private SpreadsheetView sheet;
    private ETextField startField;
    private ETextField endField;
    private ESpinner decimalSpinner;
    /**
     * Static, so it is shared by every instance; each construction passes it to init and stores
     * what init returns.
     */
    private static int lastDecimals;

    public RandomFillDialog(Frame parent, SpreadsheetView sheet) {
        super(parent, true);
        this.sheet = sheet;
        this.setTitle("填充随机数");
        // The dialog is as wide as two buttons plus the gap; labels get the width left over beside
        // the fixed-width input fields.
        int dialogWidth = 2 * LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
        int labelWidth = dialogWidth - ListLayout.fieldWidth;
        int spinnerY = LayoutMetrics.rowHeight + ListLayout.rowGap;
        // Rows sit at y = 0, spinnerY and 2·spinnerY; the buttons go one row height below the
        // third row plus a section gap.
        int okY = 2 * spinnerY + LayoutMetrics.sectionGap + LayoutMetrics.rowHeight;
        this.startField = new ETextField("0", ListLayout.fieldWidth);
        this.startField.added(this.panel, 0, 0, new ELabel("从(F):", 'F'), labelWidth, this);
        this.endField = new ETextField("1", ListLayout.fieldWidth);
        this.endField.added(this.panel, 0, spinnerY, new ELabel("至(T):", 'T'), labelWidth, this);
        // The spinner is half the field width, so its label below is given the remaining width
        // instead of labelWidth.
        this.decimalSpinner = new ESpinner(this.detectDecimals(), 1, ListLayout.fieldWidth / 2);
        // Decimal places are limited to the range 0 to 30.
        this.decimalSpinner.setLimit(0.0D, 30.0D, true, false, 0.0D);
        this.decimalSpinner.enableCheck();
        this.decimalSpinner.added(this.panel, 0, 2 * spinnerY, new ELabel("小数位(D):", 'D'), dialogWidth - ListLayout.fieldWidth / 2, this);
        this.ok = new EButton("确定", this.panel, 0, okY, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("取消", this.panel, dialogWidth - LayoutMetrics.buttonWidth, okY, this);
        lastDecimals = this.init(lastDecimals, dialogWidth, okY + LayoutMetrics.buttonHeight + 3);
        // The dialog is modal, so showing it inside the constructor blocks until it closes.
        this.show();
    }

    public void actionPerformed(ActionEvent e) {
        double startValue;
        double endValue;
        String startText = this.startField.getText();
        String endText = this.endField.getText();
        startValue = this.startField.getValue((String) null, -1);
        // A bound is rejected if it does not parse (NaN) or contains an ASCII comma, a full-width
        // comma, an enumeration comma or an ideographic full stop.
        if (!Double.isNaN(startValue) && startText.indexOf(',') == -1 && startText.indexOf('，') == -1 && startText.indexOf('、') == -1 && startText.indexOf('。') == -1) {
            endValue = this.endField.getValue((String) null, -1);
            if (!Double.isNaN(endValue) && endText.indexOf(',') == -1 && endText.indexOf('，') == -1 && endText.indexOf('、') == -1 && endText.indexOf('。') == -1) {
                // The dialog is closed before the fill runs.
                this.close();
                // A start of Double.MAX_VALUE or infinity becomes 0. An end of Double.MAX_VALUE
                // becomes 1 when it equals the start and 0 otherwise, and an infinite end becomes
                // 0; e.g. start 5 and end +∞ fill between 5 and 0.
                CellFiller.fillRandom(this.sheet, startValue == Double.MAX_VALUE ? 0.0D : (Double.isInfinite(startValue) ? 0.0D : startValue), endValue == Double.MAX_VALUE ? (startValue == endValue ? 1 : 0) : (Double.isInfinite(endValue) ? 0.0D : endValue), (int) this.decimalSpinner.getValue());
                ((SheetView) this.sheet.getAppContext().getView()).getInstantBarHost().setActive(false);
            } else {
                MessageBox.show("w10061");
                this.endField.requestFocus();
            }
        } else {
            MessageBox.show("w10061");
            this.startField.requestFocus();
        }

    }

    /**
     * Defaults to 2 when no sheet, several sheets, or an empty index array is selected. With one
     * sheet, it uses the shared decimal count of all its selection ranges, or else the pattern of
     * the sheet's active format.
     */
    private int detectDecimals() {
        int decimals = 2;
        int[] ranges = this.sheet.getSelectedIndices();
        if (ranges == null) {
            return decimals;
        } else {
            int count;
            int fmt;
            if (ranges.length > 1) {
                return decimals;
            } else if (ranges.length == 1) {
                SheetModel2 sheet = this.sheet.getSheetByIndex(ranges[0]);
                Vector cellRanges = sheet.getSelectionList();
                boolean first = true;
                boolean uniform = false;
                fmt = -1;
                count = cellRanges.size();

                // all selected ranges must share the same decimal count
                while (count-- > 0) {
                    if (first) {
                        if (fmt != this.uniformDecimals(sheet, (CellRange) cellRanges.get(count))) {
                            first = false;
                            uniform = true;
                            fmt = this.uniformDecimals(sheet, (CellRange) cellRanges.get(count));
                        } else {
                            uniform = false;
                        }
                    } else if (fmt != this.uniformDecimals(sheet, (CellRange) cellRanges.get(count))) {
                        uniform = false;
                    } else {
                        uniform = true;
                    }

                    if (!uniform) {
                        break;
                    }
                }

                if (uniform) {
                    return fmt;
                } else {
                    // The fallback is the sheet's active format, then the default format; if both
                    // are null the result is 2.
                    CellStyle2 dataFormat = this.sheet.getFormatTable().getFormat(sheet.getActiveFormatIndex());
                    if (dataFormat == null) {
                        dataFormat = this.sheet.getDefaultFormat();
                    }

                    if (dataFormat != null) {
                        int formatType = dataFormat.formatType;
                        String pattern = dataFormat.pattern;
                        // Format types 4, 5, 9 and 10, a null or empty pattern, or "General" with
                        // type 0 all give 2; any other pattern is counted by countDecimals.
                        if (formatType != 4 && formatType != 5 && formatType != 9 && formatType != 10 && pattern != null && (pattern == null || pattern.length() != 0) && (!"General".equals(pattern) || formatType != 0)) {
                            return this.countDecimals(new StringBuffer(pattern));
                        } else {
                            return 2;
                        }
                    } else {
                        return decimals;
                    }
                }
            } else {
                return decimals;
            }
        }
    }

    /**
     * Returns -1 unless every cell in the rectangle, the first included, has a style with
     * formatType 1 and the very same pattern object as the first cell. The != test compares
     * references, not text.
     */
    private int uniformDecimals(SheetModel2 sheet, CellRange range) {
        int row = range.getStartRow();
        int col = range.getStartColumn();
        int endRow = range.getEndRow();
        int endCol = range.getEndColumn();
        int firstCol = col;
        CellStyle2 firstCellStyle = sheet.getCellFormat(row, col);
        if (firstCellStyle == null) {
            return -1;
        } else {
            for (; endRow - row >= 0; ++row) {
                while (endCol - col >= 0) {
                    CellStyle2 currentCellStyle = sheet.getCellFormat(row, col++);
                    // A null style or a different format type anywhere in the range gives -1 at
                    // once.
                    if (currentCellStyle == null || currentCellStyle.formatType != 1 || firstCellStyle.pattern == null || currentCellStyle.pattern != firstCellStyle.pattern) {
                        return -1;
                    }
                }

                // The column is reset to the range's first column before the next row is scanned.
                col = firstCol;
            }

            return this.countDecimals(new StringBuffer(firstCellStyle.pattern));
        }
    }

    /**
     * Counts the run of '0', '#' and '?' characters right after the first '.'; e.g. "0.00#" gives
     * 3, "#,##0.00_)" stops at '_' and gives 2, and a pattern with no dot gives 0.
     */
    private int countDecimals(StringBuffer pattern) {
        int decimals = 0;
        int pos = pattern.indexOf(".");
        if (pos == -1) {
            return decimals;
        } else {
            int len = pattern.length();
            int begin = pos + 1;

            for (int i = begin; i < len; ++i) {
                char ch = pattern.charAt(i);
                if (ch != '0' && ch != '#' && ch != '?') {
                    break;
                }

                ++decimals;
            }

            return decimals;
        }
    }
}
