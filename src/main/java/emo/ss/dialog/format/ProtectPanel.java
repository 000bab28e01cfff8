/*
 * Shows the lock and hide-formula options of a cell-format dialog and mirrors them into
 * FormatSettings. The constructor builds the controls at once: a level of -1 or a priority of -1
 * means a mixed selection and shows a three-state box in state 1. Otherwise a stored 1 shows state
 * 2 and any other value state 0. Each click writes 1 or 0 back.
 */
package emo.ss.dialog.format;

import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.interfaces.spreadsheet.SpreadsheetView;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.format2.FormatSettings;

public class ProtectPanel extends EPanel implements ActionListener {
    private EDialog dialog;
    private FormatSettings attributes;
    private ECheckBox lockCheck;
    private ECheckBox hideFormulaCheck;
    private ETextArea noticeArea;

    public ProtectPanel(EDialog dialog, SpreadsheetView view, FormatSettings attributes) {
        this.dialog = dialog;
        this.attributes = attributes;
        this.buildControls();
    }

    private void buildControls() {
        this.lockCheck = new ECheckBox("锁定(L)", true, 'L', this.dialog);
        this.lockCheck.added(this, LayoutMetrics.MARGIN, LayoutMetrics.GAP);
        this.lockCheck.addActionListener(this);
        // The second check box sits one row below the first, which is placed at GAP.
        int checkY = LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
        this.hideFormulaCheck = new ECheckBox("隐藏公式(I)", false, 'I', this.dialog);
        this.hideFormulaCheck.added(this, LayoutMetrics.MARGIN, checkY);
        this.hideFormulaCheck.addActionListener(this);
        // The notice area starts one gap below the second check box.
        int y = checkY + this.hideFormulaCheck.getHeight() + LayoutMetrics.GAP;
        // the height is measured from the second check box, not from the text area's top
        int h = LayoutMetrics.PANEL_HEIGHT - 0 - checkY;
        this.noticeArea = new ETextArea("只有在工作表被保护时，锁定单元格或隐藏公式才有效。如要保护工作表，请在经典界面下选择“工具”菜单中的“保护”命令，然后选择“保护工作表”；或者智能界面下，在“审阅”选项卡上的“更改”组中，单击“保护工作表”按钮。可以选择是否加密码保护。", this, LayoutMetrics.MARGIN, y, LayoutMetrics.PANEL_WIDTH - LayoutMetrics.MARGIN, h);
        int state = this.attributes.getLevel();
        if (state == -1) {
            this.lockCheck.setThreeState(true);
            this.lockCheck.setState(1);
        } else {
            // Both the selected flag and the state are set so that isSelected, which
            // actionPerformed reads, agrees with the displayed state.
            this.lockCheck.setSelected(state == 1);
            this.lockCheck.setState(state == 1 ? 2 : 0);
        }

        state = this.attributes.getPriority();
        if (state == -1) {
            this.hideFormulaCheck.setThreeState(true);
            this.hideFormulaCheck.setState(1);
        } else {
            this.hideFormulaCheck.setSelected(state == 1);
            this.hideFormulaCheck.setState(state == 1 ? 2 : 0);
        }

    }

    /**
     * Only two-state values are ever written, so once clicked a box no longer reports a mixed
     * value.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.lockCheck) {
            this.attributes.setLevel(this.lockCheck.isSelected() ? 1 : 0);
        } else if (source == this.hideFormulaCheck) {
            this.attributes.setPriority(this.hideFormulaCheck.isSelected() ? 1 : 0);
        }

    }
}
