/*
 * Builds a dialog for locating special cells, lets the user pick a target kind and its
 * sub-options, and hands the packed choice to CellRangeSelector. The constructor places every
 * control at a fixed multiple of rowHeight in two columns and registers the groups with this
 * dialog as their listener. It then calls selected once, so the sub-options start in the state
 * that belongs to the first target. While the dialog is open, selected enables only the
 * sub-options that belong to the current target. actionPerformed closes the dialog, gathers all
 * control states through collectOptions and applies them to the view's sheet, and shows a message
 * box when applySelection returns false.
 */
package app.search;

import app.sheet.view.SheetView;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import app.layout6.RulerLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 特殊数据定位设置窗口
 */
public class SpecialLocateDialog extends EDialog implements ActionListener, EButtonGroupListener
{
    /**
     * Indices follow the array order in the constructor, by radio variable: 0 comment, 1 constant,
     * 2 formula, 3 blank, 4 current range, 5 current array, 6 floating object, 7 row differences,
     * 8 column differences, 9 reference, 10 dependent, 11 last cell, 12 visible cells, 13
     * conditional format, 14 validity.
     */
    protected EButtonGroup targetGroup;
    /**
     * Direct is 0 and all levels is 1; the group is enabled only for the reference and dependent
     * targets.
     */
    protected EButtonGroup scopeGroup;
    /**
     * All is 0 and same is 1; the group is enabled only for the conditional format and validity
     * targets.
     */
    protected EButtonGroup matchGroup;
    protected ERadioButton commentRadio;
    protected ERadioButton constantRadio;
    protected ERadioButton formulaRadio;
    protected ERadioButton blankRadio;
    protected ERadioButton currentRangeRadio;
    protected ERadioButton currentArrayRadio;
    protected ERadioButton floatingObjectRadio;
    protected ERadioButton rowDiffRadio;
    protected ERadioButton colDiffRadio;
    protected ERadioButton referenceRadio;
    protected ERadioButton dependentRadio;
    protected ERadioButton lastCellRadio;
    protected ERadioButton visibleCellRadio;
    protected ERadioButton conditionalFormatRadio;
    protected ERadioButton validityRadio;
    protected ERadioButton directRadio;
    protected ERadioButton allLevelsRadio;
    protected ERadioButton allRadio;
    protected ERadioButton sameRadio;
    /**
     * The four type check boxes start selected and are enabled only for the constant and formula
     * targets.
     */
    protected ECheckBox numberCheck;
    protected ECheckBox textCheck;
    protected ECheckBox logicalCheck;
    protected ECheckBox errorCheck;
    protected EButton okButton;
    protected EButton cancelButton;
    /**
     * Static, so the value returned by init is kept between dialogs and passed back in the next
     * time one is built.
     */
    private static int layoutState;
    /**
     * Supplies the sheet to search, the app context and the selection state that decides which
     * targets are disabled.
     */
    private SheetView context;

    public SpecialLocateDialog (Frame parent, SheetView sheetView, boolean modal)
    {
        super(parent, modal);
        this.context = sheetView;
        this.setTitle("特殊定位");
        ETitle caption = new ETitle("选择", RulerLayout.dialogWidth);
        caption.added(this.panel, 0, 0);
        this.commentRadio = new ERadioButton(" 批注(C)", true, (char) 67);
        this.constantRadio = new ERadioButton(" 常量(O)", false, (char) 79);
        this.formulaRadio = new ERadioButton(" 公式(F)", false, (char) 70);
        this.blankRadio = new ERadioButton(" 空值(K)", false, (char) 75);
        this.currentRangeRadio = new ERadioButton(" 当前区域(R)", false, (char) 82);
        this.currentArrayRadio = new ERadioButton(" 当前数组(A)", false, (char) 65);
        this.floatingObjectRadio = new ERadioButton(" 浮动对象(B)", false, (char) 66);
        this.rowDiffRadio = new ERadioButton(" 行差异单元格(W)", false, (char) 87);
        this.colDiffRadio = new ERadioButton(" 列差异单元格(M)", false, (char) 77);
        this.referenceRadio = new ERadioButton(" 引用单元格(P)", false, (char) 80);
        this.dependentRadio = new ERadioButton(" 从属单元格(D)", false, (char) 68);
        this.lastCellRadio = new ERadioButton(" 最后一个单元格(S)", false, (char) 83);
        this.visibleCellRadio = new ERadioButton(" 可见单元格(Y)", false, (char) 89);
        this.conditionalFormatRadio = new ERadioButton(" 条件格式(T)", false, (char) 84);
        this.validityRadio = new ERadioButton(" 数据有效性(V)", false, (char) 86);
        // The left column sits at one indent in rows 1 to 3 and rows 8 to 11, which leaves rows 4
        // to 7 for the type check boxes under constant and formula.
        this.commentRadio.added(this.panel, RulerLayout.indent,
                LayoutMetrics.rowHeight);
        this.constantRadio.added(this.panel, RulerLayout.indent,
                2 * LayoutMetrics.rowHeight);
        this.formulaRadio.added(this.panel, RulerLayout.indent,
                3 * LayoutMetrics.rowHeight);
        this.blankRadio.added(this.panel, RulerLayout.indent,
                8 * LayoutMetrics.rowHeight);
        this.currentRangeRadio.added(this.panel, RulerLayout.indent,
                9 * LayoutMetrics.rowHeight);
        this.currentArrayRadio.added(this.panel, RulerLayout.indent,
                10 * LayoutMetrics.rowHeight);
        this.floatingObjectRadio.added(this.panel, RulerLayout.indent,
                11 * LayoutMetrics.rowHeight);
        // Floating object is enabled once here from the sheet state, and selected never changes
        // it.
        this.floatingObjectRadio.setEnabled(this.canLocateOnSheet());
        // The right column starts at half the dialog width; rows 5 to 6 and 11 to 12 are left free
        // for the scope and match radios, which sit two indents further in below the targets they
        // refine.
        this.rowDiffRadio.added(this.panel, RulerLayout.dialogWidth / 2,
                LayoutMetrics.rowHeight);
        this.colDiffRadio.added(this.panel, RulerLayout.dialogWidth / 2,
                2 * LayoutMetrics.rowHeight);
        this.referenceRadio.added(this.panel, RulerLayout.dialogWidth / 2,
                3 * LayoutMetrics.rowHeight);
        this.dependentRadio.added(this.panel, RulerLayout.dialogWidth / 2,
                4 * LayoutMetrics.rowHeight);
        this.lastCellRadio.added(this.panel, RulerLayout.dialogWidth / 2,
                7 * LayoutMetrics.rowHeight);
        this.visibleCellRadio.added(this.panel, RulerLayout.dialogWidth / 2,
                8 * LayoutMetrics.rowHeight);
        this.conditionalFormatRadio.added(this.panel, RulerLayout.dialogWidth / 2,
                9 * LayoutMetrics.rowHeight);
        this.validityRadio.added(this.panel, RulerLayout.dialogWidth / 2,
                10 * LayoutMetrics.rowHeight);
        // Passing this as the listener routes every target change through selected.
        this.targetGroup = new EButtonGroup(new ERadioButton[]
                {this.commentRadio, this.constantRadio, this.formulaRadio, this.blankRadio,
                        this.currentRangeRadio, this.currentArrayRadio, this.floatingObjectRadio, this.rowDiffRadio, this.colDiffRadio,
                        this.referenceRadio, this.dependentRadio, this.lastCellRadio, this.visibleCellRadio, this.conditionalFormatRadio,
                        this.validityRadio}, this, this);
        this.directRadio = new ERadioButton(" 直属(I)", true, (char) 73);
        this.allLevelsRadio = new ERadioButton(" 所有级别(L)", false, (char) 76);
        this.directRadio.added(this.panel, RulerLayout.dialogWidth / 2 + 2 * RulerLayout.indent, 5 * LayoutMetrics.rowHeight);
        this.allLevelsRadio.added(this.panel, RulerLayout.dialogWidth / 2 + 2 * RulerLayout.indent, 6 * LayoutMetrics.rowHeight);
        this.scopeGroup = new EButtonGroup(new ERadioButton[]{this.directRadio, this.allLevelsRadio}, this, this);
        this.allRadio = new ERadioButton(" 全部(L)", true, (char) 76);
        this.sameRadio = new ERadioButton(" 相同(E)", false, (char) 69);
        this.allRadio.added(this.panel, RulerLayout.dialogWidth / 2 + 2 * RulerLayout.indent, 11 * LayoutMetrics.rowHeight);
        this.sameRadio.added(this.panel, RulerLayout.dialogWidth / 2 + 2 * RulerLayout.indent, 12 * LayoutMetrics.rowHeight);
        this.matchGroup = new EButtonGroup(new ERadioButton[]{this.allRadio, this.sameRadio}, this, this);
        this.numberCheck = new ECheckBox(" 数字型(U)", true, (char) 85, this);
        this.textCheck = new ECheckBox(" 文本型(X)", true, (char) 88, this);
        this.logicalCheck = new ECheckBox(" 逻辑型(G)", true, (char) 71, this);
        this.errorCheck = new ECheckBox(" 错误型(E)", true, (char) 69, this);
        this.numberCheck.added(this.panel, 3 * RulerLayout.indent,
                4 * LayoutMetrics.rowHeight);
        this.textCheck.added(this.panel, 3 * RulerLayout.indent,
                5 * LayoutMetrics.rowHeight);
        this.logicalCheck.added(this.panel, 3 * RulerLayout.indent,
                6 * LayoutMetrics.rowHeight);
        this.errorCheck.added(this.panel, 3 * RulerLayout.indent,
                7 * LayoutMetrics.rowHeight);
        this.okButton = new EButton("确定");
        this.okButton.addActionListener(this);
        this.cancelButton = new EButton("取消");
        // Both buttons sit at the bottom: cancel ends at the dialog width, and OK ends one indent
        // to the left of cancel.
        this.okButton.added(this.panel,
                RulerLayout.dialogWidth - 2 * LayoutMetrics.buttonWidth - RulerLayout.indent,
                RulerLayout.dialogHeight - LayoutMetrics.buttonHeight, this);
        this.cancelButton.added(this.panel,
                RulerLayout.dialogWidth - LayoutMetrics.buttonWidth,
                RulerLayout.dialogHeight - LayoutMetrics.buttonHeight, this);
        this.setButton(this.okButton, this.cancelButton);
        // Applies the rules for the initially selected comment target, which disables the check
        // boxes and both sub-option groups.
        this.selected(this.targetGroup, 0);
        // When the app's selection state reports a non-zero size, the range-based targets are
        // switched off.
        if (sheetView.getAppContext().getSelectionState().getSelectSize() > 0)
        {
            this.disableUnsupportedOptions();
        }

        // The height gets three extra pixels beyond dialogHeight, and the result is kept in the
        // static layoutState.
        this.layoutState = this.init(this.layoutState, RulerLayout.dialogWidth,
                RulerLayout.dialogHeight + 3);
    }

    /**
     * True only when the view has a sheet, the sheet is not protected, and its active sheet has at
     * most one selected range; a null sheet gives false.
     */
    private boolean canLocateOnSheet()
    {
        SpreadsheetView sheet = this.context.getSheet();
        if (sheet == null)
        {
            return false;
        }
        else if (sheet.isProtected())
        {
            return false;
        }
        else
        {
            return sheet.getActiveSheet().getSelectionList().size() <= 1;
        }
    }

    /**
     * Events from scopeGroup and matchGroup also arrive here and are ignored. A target change
     * recomputes all three sets from the new index alone; state 9 (reference), for example,
     * enables the scope group and disables the check boxes and the match group.
     */
    public void selected(EButtonGroup buttonGroup, int state)
    {
        if (buttonGroup == this.targetGroup)
        {
            boolean check = state == 1 || state == 2;
            this.numberCheck.setEnabled(check);
            this.textCheck.setEnabled(check);
            this.logicalCheck.setEnabled(check);
            this.errorCheck.setEnabled(check);
            this.scopeGroup.setEnabled(state == 9 || state == 10);
            this.matchGroup.setEnabled(state == 13 || state == 14);
        }
    }

    /**
     * Closes the dialog, then applies the collected options to the view's sheet through a new
     * CellRangeSelector; the message key is shown when applySelection returns false.
     */
    public void actionPerformed(ActionEvent event)
    {
        this.close();
        int[] options = this.collectOptions();
        SpreadsheetView sheet = this.context.getSheet();
        if (!new CellRangeSelector(sheet).applySelection(this.context.getAppContext(), options))
        {
            MessageBox.show("w10089");
        }

    }

    /**
     * Packs seven values in a fixed order: target, scope and match, then the number, text, logical
     * and error flags as 1 or 0. Disabled controls are still read, so their last state is
     * included. Formula with only number and text checked, and default scope and match, gives {2,
     * 0, 0, 1, 1, 0, 0} before remapSelectionKind.
     */
    private int[] collectOptions()
    {
        int targetVal = this.targetGroup.getSelectIndex();
        int scopeVal = this.scopeGroup.getSelectIndex();
        int matchVal = this.matchGroup.getSelectIndex();
        int numberVal = this.numberCheck.isSelected() ? 1 : 0;
        int textVal = this.textCheck.isSelected() ? 1 : 0;
        int logicalVal = this.logicalCheck.isSelected() ? 1 : 0;
        int errorVal = this.errorCheck.isSelected() ? 1 : 0;
        return CellRangeSelector.remapSelectionKind(new int[]
                {targetVal, scopeVal, matchVal, numberVal, textVal, logicalVal, errorVal});
    }

    /**
     * Does not touch comment, constant, formula, blank or floating object; last cell is disabled
     * only when the active sheet is empty, and every other target is disabled.
     */
    private void disableUnsupportedOptions()
    {
        this.currentRangeRadio.setEnabled(false);
        this.currentArrayRadio.setEnabled(false);
        this.rowDiffRadio.setEnabled(false);
        this.colDiffRadio.setEnabled(false);
        this.referenceRadio.setEnabled(false);
        this.dependentRadio.setEnabled(false);
        this.visibleCellRadio.setEnabled(false);
        this.conditionalFormatRadio.setEnabled(false);
        this.validityRadio.setEnabled(false);
        if (this.context.getSheet().getActiveSheet().isEmpty())
        {
            this.lastCellRadio.setEnabled(false);
        }

    }
}
