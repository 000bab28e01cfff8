/*
 * Shows a small dialog where the user types a cell reference, then pastes the graphic objects
 * selected when the dialog was built into that cell of the referenced sheet. On OK, embedCell
 * parses the text through RangeReference's static state, pastes the objects, and records the paste
 * plus a CellChangeCommand in one CompoundEdit, which SheetFormulaUtil then applies. An invalid
 * reference shows a message and refocuses the input. The dialog closes only when embedCell reports
 * success; otherwise it stays open.
 */
package app.search;

import app.sheet.format.PictureInserter;
import app.sheet.reference.parse.RangeReference;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class EmbedCellDialog extends EDialog implements ActionListener, ComponentListener {
    private int returnValue;
    private ERange cellInput;
    /**
     * Captured once in the constructor, so objects selected after the dialog opens are not
     * included.
     */
    private ISolidObject[] selectedObjects;
    private SpreadsheetView sheet;
    private static final int WIDTH;
    private static final int HEIGHT;

    public EmbedCellDialog(Frame parent, boolean modal, SpreadsheetView sheetView) {
        super(parent, modal);
        this.sheet = sheetView;
        this.setTitle("嵌入单元格");
        this.initComponents();
        // The dialog size comes from the DPI-adjusted constants, which the static block sets when
        // the class loads, before any constructor runs.
        this.returnValue = this.init(this.returnValue, WIDTH, HEIGHT);
        this.addComponentListener(this);
        // The object mediator hands back the current selection as an array, which may be null or
        // empty; embedCell then does nothing and returns false.
        this.selectedObjects = (ISolidObject[]) sheetView.getAppContext().getObjectMediator().call(8, null);
    }

    private void initComponents() {
        this.cellInput = new ERange("", WIDTH, true);
        this.cellInput.added(this.panel, 0, 0, new ELabel("单元格位置(P):", 'P'), -1, this);
        // Buttons are right-aligned on the bottom row: Cancel ends at the right edge, and OK sits
        // one button width plus a gap to its left; e.g. WIDTH 300, button width 80 and gap 10 give
        // Cancel at 220 and OK at 130.
        int cancelX = WIDTH - LayoutMetrics.buttonWidth;
        int okX = cancelX - LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap;
        int y = HEIGHT - LayoutMetrics.buttonHeight;
        this.ok = new EButton("确定", this.panel, okX, y, this);
        this.cancel = new EButton("取消", this.panel, cancelX, y, this);
        this.ok.addActionListener(this);
    }

    private boolean embedCell(String cellRef) {
        // RangeReference keeps the parse result in static state, so setSourceA must be called
        // before isValidA and the getters below read it.
        RangeReference.setSourceA(this.sheet, cellRef);
        if (RangeReference.isValidA()) {
            SpreadsheetView targetSheet = RangeReference.getSheetA();
            int targetSheetIndex = RangeReference.getFirstIndexA();
            int row = RangeReference.getStartRowA();
            int col = RangeReference.getStartColA();
            // The active sheet is the source the objects were selected on, which can differ from
            // the sheet named in the reference.
            int currentSheetIndex = targetSheet.getActiveSheetIndex();
            CompoundEdit compoundEdit = new CompoundEdit();
            if (this.selectedObjects != null && this.selectedObjects.length > 0) {
                compoundEdit.addEdit(PictureInserter.pastePictures(targetSheet, targetSheet.getSheetByIndex(currentSheetIndex), targetSheet.getSheetByIndex(targetSheetIndex), row, col, this.selectedObjects));
                // If pasting produced no edit, nothing is recorded and the method falls through to
                // false, leaving the dialog open with no message.
                if (compoundEdit.getEdits().size() > 0) {
                    compoundEdit.addEdit(new CellChangeCommand(targetSheet.getAppContext(), currentSheetIndex, targetSheetIndex, row, col));
                    compoundEdit.end();
                    // The type of the first selected object alone decides which of the two apply
                    // paths is used for the whole group.
                    if (this.selectedObjects[0].getObjectType() == 3) {
                        SheetFormulaUtil.applyFormula(targetSheet.getAppContext(), compoundEdit, "嵌入单元格", targetSheet.getActiveSelection(), targetSheet.getSelectedIndices(), true, false, true);
                    } else {
                        SheetFormulaUtil.applyToSheet(compoundEdit, targetSheet, "嵌入单元格");
                    }

                    return true;
                }
            }
        } else {
            MessageBox.show("w10562");
            this.cellInput.editor.requestFocus();
        }

        return false;
    }

    public void actionPerformed(ActionEvent e) {
        // Only the OK button triggers embedding, and the dialog closes only when the embed
        // succeeds.
        if (e.getSource() == this.ok && this.embedCell(this.cellInput.getText())) {
            this.close();
        }

    }

    protected void extraAction() {
        // Drops the reference to the input component.
        this.cellInput = null;
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        // The title is set again each time the dialog is shown.
        this.setTitle("嵌入单元格");
    }

    static {
        WIDTH = UIConstants.DPIAdjust(300);
        HEIGHT = UIConstants.DPIAdjust(70);
    }
}
