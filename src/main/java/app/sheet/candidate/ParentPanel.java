/*
 * Drives a modal, step-by-step evaluation view for one cell's formula. The constructor binds a
 * helper to the cell, calls beginEdit, builds a CandidateList over the formula, and sets buttons
 * and hint text from the list's first state. Clicks then move through the list: evaluate the
 * selected part, step into it, step back out, or restart. The restartPending flag turns the
 * evaluate button into a restart button, and extraAction ends the pick on the helper.
 */
package app.sheet.candidate;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPopupMenu;
import emo.ebeans.ETextArea;
import emo.interfaces.spreadsheet.SheetModel2;

import formula.eval.CellEvaluator;

import ui.LayoutMetrics;
import ui.evaluate.ColorNames;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ParentPanel extends EDialog implements ActionListener {
    /**
     * Shared by every instance; init receives the last value and its return is stored back for the
     * next dialog.
     */
    private static int savedPosition;

    private SheetModel2 cell;
    private int row;
    private int col;
    private FormulaRunner helper;
    private CandidateList inputPanel;
    private ETextArea hintArea;
    private EButton stepInButton;
    private EButton stepOutButton;
    /**
     * True while the evaluate button shows the restart label; its next click reloads the first
     * level instead of evaluating.
     */
    private boolean restartPending;

    public ParentPanel(Frame owner, SheetModel2 cell, int row, int col) {
        super(owner, true);
        this.cell = cell;
        this.row = row;
        this.col = col;
        // beginEdit runs before buildUi, so the CandidateList built there receives a helper
        // already editing this cell.
        this.helper = CellEvaluator.getBridge(cell);
        this.helper.beginEdit(cell);
        buildUi();
        // addItem reports whether evaluation controls apply; the hint code then picks the text: 0
        // or 1 choose between the two texts used when controls are off, 2 or any other value
        // between the two used when they are on.
        boolean controlsEnabled = inputPanel.addItem();
        int hint = inputPanel.selectedState();
        if (controlsEnabled) {
            if (hint == 2) {
                hintArea.setText("\u82e5\u8981\u663e\u793a\u5e26\u4e0b\u5212\u7ebf\u7684\u8868\u8fbe\u5f0f\u7684\u7ed3\u679c\uff0c\u8bf7\u5355\u51fb\u201c\u6c42\u503c\u201d\u3002\u6700\u65b0\u7ed3\u679c\u5c06\u4ee5\u659c\u4f53\u663e\u793a\u3002");
            } else {
                hintArea.setText("\u6b64\u516c\u5f0f\u4e2d\u7684\u67d0\u4e9b\u51fd\u6570\u4f7f\u7ed3\u679c\u5728\u6bcf\u6b21\u7535\u5b50\u8868\u683c\u8ba1\u7b97\u65f6\u90fd\u4f1a\u53d1\u751f\u66f4\u6539\u3002\u6700\u7ec8\u7684\u6c42\u503c\u6b65\u9aa4\u5c06\u4f1a\n\u4e0e\u5355\u5143\u683c\u4e2d\u7684\u7ed3\u679c\u76f8\u7b26\uff0c\u4f46\u5728\u4e2d\u95f4\u6b65\u9aa4\u4e2d\u53ef\u80fd\u4f1a\u6709\u6240\u4e0d\u540c\u3002");
            }
            stepInButton.setEnabled(inputPanel.canExpand());
            ok.requestFocus();
        } else {
            if (hint == 0)
                hintArea.setText("\u5f53\u524d\u6b63\u5728\u6c42\u503c\u7684\u5355\u5143\u683c\u4e3a\u7a7a\u3002");
            else
                hintArea.setText("\u5f53\u524d\u6b63\u5728\u6c42\u503c\u7684\u5355\u5143\u683c\u4e2d\u5305\u542b\u5e38\u91cf\u3002");
            ok.setEnabled(false);
            stepInButton.setEnabled(false);
            cancel.requestFocus();
        }
        // The dialog opens at the first level, so there is nothing to step out to.
        stepOutButton.setEnabled(false);
    }

    private void buildUi() {
        setTitle("\u516c\u5f0f\u6c42\u503c");
        new ELabel("\u5f15\u7528(R):", 'R').added(panel, 0, 0);
        new ELabel("\u6c42\u503c(V):", 'V').added(panel, ColorNames.valueColumnX, 0);
        inputPanel = new CandidateList(this, cell, row, col, helper);
        inputPanel.added(panel, 0, LayoutMetrics.labelHeight);
        // A one-pixel separator spans the dialog width at separatorY; the hint area sits just
        // below it, inset by the margin.
        EBeanUtilities.added(new EPopupMenu.Separator(), panel, 0, ColorNames.separatorY, ColorNames.dialogWidth, 1);
        hintArea = new ETextArea();
        hintArea.setEditable(false);
        hintArea.setOpaque(false);
        EBeanUtilities.added(hintArea, panel, LayoutMetrics.margin,
                ColorNames.separatorY + LayoutMetrics.verticalGap - 1, ColorNames.dialogWidth, ColorNames.hintHeight);
        // buttons are laid out from right to left
        int baseX = ColorNames.dialogWidth - LayoutMetrics.buttonWidth;
        int baseY = ColorNames.dialogHeight - LayoutMetrics.buttonHeight;
        cancel = new EButton("\u5173\u95ed(C)",
                'C', panel, baseX, baseY, this);
        // Each step moves left by one button plus a gap: with width 400, buttons 80 wide and a gap
        // of 6, cancel sits at 320, step out at 234, step in at 148 and evaluate at 62.
        baseX -= LayoutMetrics.buttonGap + LayoutMetrics.buttonWidth;
        stepOutButton = new EButton("\u6b65\u51fa(O)",
                'O', panel, baseX, baseY, this);
        baseX -= LayoutMetrics.buttonGap + LayoutMetrics.buttonWidth;
        stepInButton = new EButton("\u6b65\u5165(I)",
                'I', panel, baseX, baseY, this);
        baseX -= LayoutMetrics.buttonGap + LayoutMetrics.buttonWidth;
        ok = new EButton("\u6c42\u503c(E)",
                'E', panel, baseX, baseY, this);
        stepOutButton.addActionListener(this);
        stepInButton.addActionListener(this);
        ok.addActionListener(this);
        savedPosition = init(savedPosition, ColorNames.dialogWidth, ColorNames.dialogHeight);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == ok) {
            // Restart click: restore the evaluate label, reload the first level and clear the
            // flag.
            if (restartPending) {
                ok.setText("\u6c42\u503c(E)");
                inputPanel.reloadFirst();
                restartPending = false;
            } else {
                if (inputPanel.commitSelected()) {
                    // After a successful commit at the first level the button becomes a restart;
                    // deeper down it is disabled. A failed commit changes nothing.
                    if (inputPanel.isFirst()) {
                        ok.setText("\u91cd\u65b0\u542f\u52a8(E)");
                        restartPending = true;
                    } else {
                        ok.setEnabled(false);
                    }
                }
            }

        } else if (src == stepInButton) {
            // Bit 1 set means no selection, bit 2 set means the inner part can be evaluated; flags
            // 2 enables evaluate, 3 disables it, and 0 disables it and takes the early return
            // below.
            int flags = inputPanel.appendNext();
            boolean canEvaluateInner = (flags & 2) != 0;
            boolean noSelection = (flags & 1) != 0;
            ok.setEnabled(!noSelection && canEvaluateInner);
            stepOutButton.setEnabled(true);

            int hint = inputPanel.selectedState();
            // When the inner part cannot be evaluated, hint code 0 picks one text and any other
            // code the second, and step in is turned off.
            if (!canEvaluateInner) {
                if (hint == 0)
                    hintArea.setText("\u5f53\u524d\u6b63\u5728\u6c42\u503c\u7684\u5355\u5143\u683c\u4e3a\u7a7a\u3002");
                else
                    hintArea.setText("\u5f53\u524d\u6b63\u5728\u6c42\u503c\u7684\u5355\u5143\u683c\u4e2d\u5305\u542b\u5e38\u91cf\u3002");
                stepInButton.setEnabled(false);
                // Returning here skips the canExpand update at the end, so step in stays disabled.
                return;
            } else if (hint == 2) {
                hintArea.setText("\u82e5\u8981\u663e\u793a\u5e26\u4e0b\u5212\u7ebf\u7684\u8868\u8fbe\u5f0f\u7684\u7ed3\u679c\uff0c\u8bf7\u5355\u51fb\u201c\u6c42\u503c\u201d\u3002\u6700\u65b0\u7ed3\u679c\u5c06\u4ee5\u659c\u4f53\u663e\u793a\u3002");
            } else {
                hintArea.setText("\u6b64\u516c\u5f0f\u4e2d\u7684\u67d0\u4e9b\u51fd\u6570\u4f7f\u7ed3\u679c\u5728\u6bcf\u6b21\u7535\u5b50\u8868\u683c\u8ba1\u7b97\u65f6\u90fd\u4f1a\u53d1\u751f\u66f4\u6539\u3002\u6700\u7ec8\u7684\u6c42\u503c\u6b65\u9aa4\u5c06\u4f1a\n\u4e0e\u5355\u5143\u683c\u4e2d\u7684\u7ed3\u679c\u76f8\u7b26\uff0c\u4f46\u5728\u4e2d\u95f4\u6b65\u9aa4\u4e2d\u53ef\u80fd\u4f1a\u6709\u6240\u4e0d\u540c\u3002");
            }
        } else if (src == stepOutButton) {
            hintArea.setText("\u82e5\u8981\u663e\u793a\u5e26\u4e0b\u5212\u7ebf\u7684\u8868\u8fbe\u5f0f\u7684\u7ed3\u679c\uff0c\u8bf7\u5355\u51fb\u201c\u6c42\u503c\u201d\u3002\u6700\u65b0\u7ed3\u679c\u5c06\u4ee5\u659c\u4f53\u663e\u793a\u3002");
            // isFirst is read after selectPrevious, so it reflects the position just moved to.
            boolean canEvaluateCurrent = inputPanel.selectPrevious();
            boolean first = inputPanel.isFirst();
            // Back at the first level with an evaluable part, the evaluate button becomes a
            // restart and is re-enabled.
            if (first && canEvaluateCurrent) {
                ok.setText("\u91cd\u65b0\u542f\u52a8(E)");
                ok.setEnabled(true);
                restartPending = true;
            } else {
                ok.setEnabled(!canEvaluateCurrent);
            }
            stepOutButton.setEnabled(!first);
        }
        // Shared tail for the evaluate and step-out branches and the evaluable step-in case.
        stepInButton.setEnabled(inputPanel.canExpand());
    }

    /**
     * Recomputes the hint text and the evaluate, step-in and step-out buttons from the list's
     * state alone, without touching restartPending or the evaluate label.
     */
    protected void refreshHint() {
        int hint = inputPanel.selectedState();
        String info;
        if (hint == 0)
            info = "\u5f53\u524d\u6b63\u5728\u6c42\u503c\u7684\u5355\u5143\u683c\u4e3a\u7a7a\u3002";
        else if (hint == 1)
            info = "\u5f53\u524d\u6b63\u5728\u6c42\u503c\u7684\u5355\u5143\u683c\u4e2d\u5305\u542b\u5e38\u91cf\u3002";
        else if (hint == 2)
            info = "\u82e5\u8981\u663e\u793a\u5e26\u4e0b\u5212\u7ebf\u7684\u8868\u8fbe\u5f0f\u7684\u7ed3\u679c\uff0c\u8bf7\u5355\u51fb\u201c\u6c42\u503c\u201d\u3002\u6700\u65b0\u7ed3\u679c\u5c06\u4ee5\u659c\u4f53\u663e\u793a\u3002";
        else
            info = "\u6b64\u516c\u5f0f\u4e2d\u7684\u67d0\u4e9b\u51fd\u6570\u4f7f\u7ed3\u679c\u5728\u6bcf\u6b21\u7535\u5b50\u8868\u683c\u8ba1\u7b97\u65f6\u90fd\u4f1a\u53d1\u751f\u66f4\u6539\u3002\u6700\u7ec8\u7684\u6c42\u503c\u6b65\u9aa4\u5c06\u4f1a\n\u4e0e\u5355\u5143\u683c\u4e2d\u7684\u7ed3\u679c\u76f8\u7b26\uff0c\u4f46\u5728\u4e2d\u95f4\u6b65\u9aa4\u4e2d\u53ef\u80fd\u4f1a\u6709\u6240\u4e0d\u540c\u3002";
        hintArea.setText(info);
        // Codes below 2 disable evaluate and step in; codes 2 and above enable evaluate and let
        // step in follow canExpand.
        boolean canUseSelection = (hint >= 2);
        ok.setEnabled(canUseSelection);
        stepInButton.setEnabled(canUseSelection ? inputPanel.canExpand() : false);
        stepOutButton.setEnabled(!inputPanel.isFirst());
    }

    @Override
    protected void extraAction() {
        // Ends the pick on the helper that the constructor put into edit mode.
        this.helper.endPick();
    }

    public boolean isRestartPending() {
        return restartPending;
    }

}
