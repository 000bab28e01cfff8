/*
 * Builds the subtotal tab of an item properties dialog: three mode buttons, a multi-select list of
 * the owner's function names, and an option checkbox placed near the bottom. The controls are
 * stored in the owning dialog and set from the pivot field's selected indexes. The starting mode
 * and list selection are then saved so they can be compared later.
 */
package app.filter.menu;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import app.menu.list.ItemCellRenderer;

import ui.LayoutMetrics;

import java.awt.Color;

import javax.swing.ListSelectionModel;

/**
 * 分类汇总面板
 *
 */
class SubtotalPanel extends EPanel {
    
    /**
     * Placement position, moved before each control is added.
     */
    int x, y;
    final ItemPropertiesDialog owner;

    /**
     * Builds the subtotal section top-down from the top margin. The filter section is then laid
     * out bottom-up from the content pane height, so owner.tabbedPane must already be sized.
     */
    public SubtotalPanel(final ItemPropertiesDialog owner, EDialog dialog) {
        super();
        this.owner = owner;
        ELabel titleLabel = new ELabel("分类汇总"); //$NON-NLS-1$
        titleLabel.added(this, x += LayoutMetrics.leftMargin, y += LayoutMetrics.gap);

        //标题下一条线
        ETitle title1 = new ETitle("", dialog.panel //$NON-NLS-1$
                .getWidth() - LayoutMetrics.gap * 3);
        title1.added(this, x, y += LayoutMetrics.gap * 2);

        ERadioButton autoERadioButton = new ERadioButton("自动(A)", true, 'A'); //$NON-NLS-1$
        autoERadioButton.added(this, x, y += LayoutMetrics.gap * 3);
        ERadioButton noERadioButton = new ERadioButton("无(E)", false, 'E'); //$NON-NLS-1$
        noERadioButton.added(this, x, y += LayoutMetrics.lineSpacing);
        ERadioButton customERadioButton = new ERadioButton("自定义(C)", false, 'C'); //$NON-NLS-1$
        customERadioButton.added(this, x, y += LayoutMetrics.lineSpacing);
        
        owner.modeGroup = new EButtonGroup();
        // Index 0 is automatic, 1 none and 2 custom; the owner's ok button must already exist when
        // the group is built.
        owner.modeGroup = new EButtonGroup(new ERadioButton[] {
                autoERadioButton, noERadioButton, customERadioButton }, dialog, owner.ok,
                (EButtonGroupListener) dialog);
        
        ELabel label4 = new ELabel("选择一个或多个函数:"); //$NON-NLS-1$
        // The function label and list are indented by one line spacing under the mode buttons.
        label4.added(this, x += LayoutMetrics.lineSpacing, y += LayoutMetrics.lineSpacing);
        // The list is 230 by 95, scaled for screen DPI.
        owner.fieldList = new EList(owner.functionNames, UIConstants.DPIAdjust(230),
                UIConstants.DPIAdjust(95), true);
        owner.fieldList.disableDoubleClick();
        owner.fieldList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        owner.fieldList.setAutoControl(true);
        owner.fieldList.setCellRenderer(new ItemCellRenderer());
        owner.fieldList.added(this, x, y += LayoutMetrics.labelHeight);
        
        owner.optionCheck = new ECheckBox("在手动筛选中包含新项目(I)", //$NON-NLS-1$
                owner.pivotField.isDirty(), 'I');
        // x is set outright to the left margin, which removes the list's indent.
        owner.optionCheck.added(this, x = LayoutMetrics.leftMargin,
                y = owner.tabbedPane.getHeight() - LayoutMetrics.rowHeight * 3);

        ETitle title2 = new ETitle("", dialog.panel //$NON-NLS-1$
                .getWidth() - LayoutMetrics.gap * 3);
        title2.added(this, x, y -= LayoutMetrics.gap * 3);

        ELabel titleLabel2 = new ELabel("筛选"); //$NON-NLS-1$
        titleLabel2.added(this, x, y -= LayoutMetrics.gap * 2);
        // With no indexes the mode is None and the list is cleared and disabled; indexes with
        // select-all give Automatic, also cleared and disabled; otherwise the mode is Custom with
        // those rows selected, so indexes {0, 2} without select-all select rows 0 and 2.
        int[] indices = owner.pivotField.getSelectedIndexes();
        if (indices != null && indices.length > 0) {
            if (owner.pivotField.isSelectAll()) {
                owner.modeGroup.setSelectIndex(0);
                owner.fieldList.setSelectedIndices(new int[0]);
                owner.fieldList.setEnabled(false);
            } else {
                owner.modeGroup.setSelectIndex(2);
                owner.fieldList.setSelectedIndices(indices);
                owner.fieldList.setSelectionBackground(Color.BLUE);
            }
        } else {
            owner.modeGroup.setSelectIndex(1);
            owner.fieldList.setEnabled(false);
            owner.fieldList.setSelectedIndices(new int[0]);
        }

        // Saved once the branch above has set the mode and the list.
        owner.originalMode = owner.modeGroup.getSelectIndex();
        owner.originalSelection = owner.fieldList.getSelectedIndices();
        // Enabled whichever mode was chosen.
        owner.optionCheck.setEnabled(true);
    }
}
