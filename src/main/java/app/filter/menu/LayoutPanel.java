/*
 * Builds the layout tab of an item properties dialog, placing each control by hand with a running
 * x, y position and storing the checkboxes and radio group in the owning dialog's fields. The
 * controls are placed first and then set from the owner's pivot field. The resulting layout choice
 * is saved as originalLayout so it can be compared later.
 */
package app.filter.menu;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;

import ui.LayoutMetrics;

/**
 * 布局面板
 *
 */
class LayoutPanel extends EPanel {

    /**
     * Placement position, starting at 0 and moved before each control is added.
     */
    int x, y;
    final ItemPropertiesDialog owner;

    /**
     * Same layout pattern as the subtotal panel: the top section is built downward, and the print
     * section upward from the bottom of owner.tabbedPane.
     */
    public LayoutPanel(final ItemPropertiesDialog owner, EDialog dialog) {
        super();
        this.owner = owner;
        ELabel titleLabel = new ELabel("布局"); //$NON-NLS-1$
        titleLabel.added(this, x += LayoutMetrics.leftMargin, y += LayoutMetrics.gap);

        //标题下一条线
        ETitle title1 = new ETitle("", dialog.panel //$NON-NLS-1$
                .getWidth() - LayoutMetrics.gap * 3);
        title1.added(this, x, y += LayoutMetrics.gap * 2);

        //字段布局
        ERadioButton advanceERadioButton = new ERadioButton("以大纲形式显示项目标签(S)", true, 'S'); //$NON-NLS-1$
        advanceERadioButton.added(this, x, y += LayoutMetrics.gap * 3);
        
        owner.leftCheck = new ECheckBox("在同一列中显示下一字段的标签(压缩表单)(D)", true, 'D'); //$NON-NLS-1$
        // The two sub-options are indented by one row height under the outline choice; the tabular
        // button below removes the indent.
        owner.leftCheck.added(this, x += LayoutMetrics.rowHeight, y += LayoutMetrics.lineSpacing);
        
        owner.rightCheck = new ECheckBox("在每个组顶端显示分类汇总(T)", true, 'T'); //$NON-NLS-1$
        owner.rightCheck.added(this, x, y += LayoutMetrics.rowHeight);
        
        ERadioButton conciseERadioButton = new ERadioButton("以表格形式显示项目标签(I)", false, 'I'); //$NON-NLS-1$
        conciseERadioButton.added(this, x -= LayoutMetrics.rowHeight, y += LayoutMetrics.rowHeight);
        
        // Index 0 is the outline button and index 1 the tabular one; owner.ok must already exist,
        // and the dialog must implement EButtonGroupListener or the cast fails.
        owner.layoutGroup = new EButtonGroup(new ERadioButton[] {
                advanceERadioButton, conciseERadioButton }, dialog, owner.ok,
                (EButtonGroupListener) dialog);

        owner.checkOne = new ECheckBox("重复项目标签(R)", false, 'R'); //$NON-NLS-1$
        owner.checkOne.added(this, x, y += LayoutMetrics.rowHeight * 2);
        
        owner.checkTwo = new ECheckBox("在每个项目标签后插入空行(B)", false, 'B'); //$NON-NLS-1$
        owner.checkTwo.added(this, x, y += LayoutMetrics.rowHeight);
        
        owner.checkThree = new ECheckBox("显示无数据的项目(W)", false, 'W'); //$NON-NLS-1$
        owner.checkThree.added(this, x, y += LayoutMetrics.rowHeight);
        
        owner.checkFour = new ECheckBox("每项后面插入分页符(P)", false, 'P'); //$NON-NLS-1$
        // The last checkbox jumps to a fixed offset above the bottom of the tabbed pane, and the
        // print title and label stack upward from there.
        owner.checkFour.added(this, x,
                y = owner.tabbedPane.getHeight() - LayoutMetrics.rowHeight * 3);

        ETitle title2 = new ETitle("", dialog.panel //$NON-NLS-1$
                .getWidth() - LayoutMetrics.gap * 3);
        title2.added(this, x, y -= LayoutMetrics.gap * 3);
        
        ELabel titleLabel2 = new ELabel("打印"); //$NON-NLS-1$
        titleLabel2.added(this, x, y -= LayoutMetrics.gap * 2);

        // A hidden field is shown as tabular, with leftCheck locked to its expanded state and
        // rightCheck enabled only when the field is shown; otherwise outline is chosen and
        // leftCheck follows isShown.
        if (owner.pivotField.isHidden()) {
            if (!owner.pivotField.isExpanded()) {
                owner.leftCheck.setSelected(false);
            } else if (owner.pivotField.isExpanded()) {
                owner.leftCheck.setSelected(true);
            }

            owner.layoutGroup.setSelectIndex(1);
            owner.rightCheck.setSelected(true);
            owner.rightCheck.setEnabled(owner.pivotField.isShown());
            owner.leftCheck.setEnabled(false);
        } else {
            owner.layoutGroup.setSelectIndex(0);
            owner.leftCheck.setSelected(owner.pivotField.isShown());
        }

        // Saved after the branch above has set the selection.
        owner.originalLayout = owner.layoutGroup.getSelectIndex();
        owner.checkOne.setSelected(owner.pivotField.isShowDate());
        owner.checkTwo.setSelected(owner.pivotField.isGrouped());
        owner.checkThree.setSelected(owner.pivotField.isFilterOn());
        owner.checkFour.setSelected(owner.pivotField.isSorted());
        // Runs after both branches, so rightCheck's selection ends as isShowCount even for a
        // hidden field; only the enabled state set in that branch remains.
        owner.rightCheck.setSelected(owner.pivotField.isShowCount());
    }
}
