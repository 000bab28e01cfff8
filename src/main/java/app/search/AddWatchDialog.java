/*
 * Lets the user pick a cell range to add to the watch window. The range field starts out holding
 * the active sheet's selection, written as a sheet-qualified formula. Pressing Add first reads the
 * text as a range reference, then as a defined name. It asks for confirmation when the area is
 * large, then passes the ranges and their sheet to the owning window's watch manager and refreshes
 * its table. The dialog closes after Add unless the text could not be resolved.
 */
package app.search;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.SheetContent;
import emo.system.MessageBox;
import emo.doors.CellRange;
import sheet.formula.text.FormulaUtil;
import formula.eval.FormulaFormatter;
import app.sheet.fill.PrintNames;
import app.sheet.view.SheetView;
import app.numfmt.ArgSeparator;
import app.layout.CellRangeUtil;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddWatchDialog extends EDialog implements ActionListener {
    private int savedSize;

    private EButton addButton;

    /**
     * 单元格区域
     */
    private ERange cellRange;

    /**
     * Owning watch window; supplies the application context, the watch manager and the table model
     * this dialog updates.
     */
    private SortDialog watchWindow;

    public AddWatchDialog(Frame owner, boolean visible, SortDialog watchWin) {
        super(owner, visible);
        setTitle("\u6dfb\u52a0\u76d1\u89c6\u70b9");
        init(savedSize, UIConstants.DPIAdjust(300), UIConstants.DPIAdjust(70));
        // Must be assigned before buildLayout, which reaches the active view through watchWindow.
        watchWindow = watchWin;
        buildLayout();
    }

    /**
     * create all the widgets
     */
    private void buildLayout() {
        int x = 0, y = 0;

        ELabel label = new ELabel("\u9009\u62e9\u60a8\u60f3\u76d1\u89c6\u5176\u503c\u7684\u5355\u5143\u683c:");
        label.added(panel, x, y);

        y += LayoutMetrics.rowHeight;
        cellRange = new ERange("", panel.getWidth(), 4104);
        cellRange.setAbsolute(true);
        // Calculate the cell address to be displayed in the text field
        // according to the position of the currently active cell
        SheetModel2 sheet = ((SheetView) watchWindow.getApp().getActiveView()).getEditTarget();
        // Prefill comes from the current selection of the sheet being edited, so opening the
        // dialog with A1:B2 selected shows that range already qualified by sheet.
        String range = toFormulaText(sheet);
        cellRange.setText(range);
        cellRange.added(panel, x, y, null, -1, this);

        // add Add and Cancel buttons to the dialog box
        x = panel.getWidth() - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap;
        y += (LayoutMetrics.rowHeight + UIConstants.DPIAdjust(5));
        addButton = new EButton("\u6dfb\u52a0(A)", 'A');
        addButton.added(panel, x, y);
        addButton.addActionListener(this);

        // Both buttons end flush with the panel's right edge: with a panel 300 wide, buttons 80
        // wide and a gap of 10, Add sits at 130 and Cancel at 220.
        x += LayoutMetrics.buttonGap + LayoutMetrics.buttonWidth;
        cancel = new EButton("\u53d6\u6d88");
        cancel.added(panel, x, y);

        setButton(addButton, cancel);
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == addButton) {
            String range = cellRange.getText();
            SheetContent target = (SheetContent) ((SheetView) watchWindow.getApp().getActiveView()).getEditTarget();

            CellRange[] matrix = null;

            // 判断选定的单元格是并曾合法的,不一定只是一个单元格,只要是合法范围就行
            CellRange[] areas = FormulaUtil.evaluateNumberArray(range, target);
            // A null result or a first area with startColumn -1 means the text is not a usable
            // reference, so it is retried as a defined name.
            if (areas == null || areas[0].startColumn == -1) {
                if (range.charAt(0) == '=') {
                    range = range.substring(1, range.length());
                }
                // 若表达式或单元格引用无效，给出提示信息
                if (range == null) {
                    MessageBox.show("w10225");
                    return;
                }

                // Name lookup goes through the PrintNames found for this sheet; with none, or no
                // matching name, or a name without ranges, matrix stays null.
                PrintNames printWin = PrintNames.find(target.getSheet());
                SheetClipboard cp = null;
                // 如果是名称就调用
                if (printWin != null) {
                    cp = printWin.findName(target, range);
                    if (cp != null) {
                        CellRange[] found = cp.getRanges(target);
                        if (found != null) {
                            matrix = found;
                        }
                    }
                }
                // From here areas holds only what the name lookup produced, so a failed lookup
                // shows the warning and leaves the dialog open.
                areas = matrix;
                // 如果获取到的单元格为空,提示输入有误
                if (areas == null) {
                    MessageBox.show("w10225");
                    return;
                }
            }

            int choice = 0;
            CellRange[] temp;
            long count = 0;

            // 如果该监视区域范围过大,则给予提示
            for (int i = 0, len = (temp = areas).length; i < len; i++) {
                CellRange area = temp[i];
                // An area whose end row and end column are both -1 counts as one cell toward the
                // size total.
                if (area.endRow == -1 && area.endColumn == -1) {
                    count++;
                    continue;
                }

                count += (area.endRow - area.startRow) * (area.endColumn - area.startColumn);
            }

            // Only totals of 100 or more prompt the user; below that choice stays 0 and the ranges
            // are added directly.
            if (count >= 100) {
                choice = MessageBox.showConfirm(this, "c51826", String.valueOf(count));
            }

            if (choice == 0) {
                // When the first area names another workbook by path and name, the sheet is looked
                // up in that workbook's active sheet set by index; otherwise the index is resolved
                // in the current workbook.
                if (areas[0].bookName != null && areas[0].bookPath != null && areas[0].bookName.length() > 0 && areas[0].bookPath.length() > 0) {
                    target = (SheetContent) target.getSheet().getAppContext().getDocumentManager()
                        .findBinder(areas[0].bookPath + areas[0].bookName).getActiveSheet()
                        .getSheetByIndex(areas[0].sheetIndex);
                } else {
                    target = (SheetContent) target.getSheet().getSheetByIndex(areas[0].sheetIndex);
                }

                // Only the first area's book and sheet choose the target, so all areas are
                // registered against that one sheet.
                watchWindow.getWatchManager()
                    .addRanges(areas, target);
                // Refreshing the model also triggers the watch window's tableChanged, which
                // disables its delete button.
                watchWindow.getTableModel()
                    .fireTableDataChanged();
            }

            // Reached whether the ranges were added or the confirmation returned nonzero, so
            // declining also closes the dialog.
            dispose();
        }
    }

    /**
     * 选定区域的公式
     */
    private String toFormulaText(SheetModel2 sheet) {
        // With no editable sheet the field gets null instead of a formula.
        if (sheet == null) {
            return null;
        }

        String prefix = FormulaFormatter.quoteSingle(sheet.getSheetName()) + '!';
        // The argument separator is the one the formula syntax uses between areas, so every area
        // after it is prefixed with the sheet too.
        String comma = String.valueOf(ArgSeparator.getSeparator());

        // The separator is used as a regular expression in replaceAll; for a prefix P! and
        // selection text "A1:B2,C3" this yields "=P!A1:B2,P!C3".
        String formula = '=' + prefix + CellRangeUtil.getSelectionText(sheet)
            .replaceAll(comma, comma + prefix);

        return formula;
    }
}
