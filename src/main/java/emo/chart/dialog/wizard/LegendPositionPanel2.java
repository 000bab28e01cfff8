/*
 * Provides a task-pane panel for choosing where a chart legend sits and whether it may overlap the
 * chart. setSettings stores the ChartSettings and calls updateControls, which maps the stored
 * position code to one of five radio buttons and enables controls from a chart attribute bit. User
 * changes arrive through actionPerformed for the check box and selected for the button group, and
 * both go through applyLegendChange. That method writes the settings and, if hasChanges reports a
 * change, commits an edit through one of three paths and refreshes the view.
 */
package emo.chart.dialog.wizard;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import game.commonkit.EditMode;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SpreadsheetUI;
import emo.system.AppContext2;

import app.chart.axis.AxisSettings;
import app.chart.axis.attr.ChartSettings;
import app.chart.edit.ChartEditAction;
import app.fill2.ObjectTaskPane;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class LegendPositionPanel2 extends EPanel
        implements ActionListener, EButtonGroupListener, ITaskPanel {

    private ECheckBox showLegendBox;
    private ERadioButton bottomButton;
    private ERadioButton topRightButton;
    private ERadioButton topButton;
    private ERadioButton rightButton;
    private ERadioButton leftButton;
    private EButtonGroup positionGroup;
    private EPanel parentPanel;
    private ObjectTaskPane chartRefresher;
    private AppContext2 context;
    private ELabel legendLabel;
    private ChartSettings legendSettings;

    public LegendPositionPanel2(AppContext2 ctx, EPanel parent, ObjectTaskPane refresher) {
        setLayout(null);
        setBorder(null);
        this.context = ctx;
        this.parentPanel = parent;
        this.chartRefresher = refresher;

        // Buttons are indented by two indents and stacked from two row heights down, each step one
        // row height plus the row gap.
        final int startX = LayoutMetrics.LEFT;
        final int offsetX = LayoutMetrics.INDENT * 2;
        int y = LayoutMetrics.ROW_HEIGHT * 2;

        legendLabel = new ELabel("图例位置");
        legendLabel.added(this, startX, LayoutMetrics.TOP);

        topButton = new ERadioButton("靠上(T)", false, 'T');
        topButton.added(this, offsetX, y);
        y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP;

        bottomButton = new ERadioButton("靠下(B)", false, 'm');
        bottomButton.added(this, offsetX, y);
        y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP;

        leftButton = new ERadioButton("靠左(L)", false, 'e');
        leftButton.added(this, offsetX, y);
        y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP;

        rightButton = new ERadioButton("靠右(R)", false, 'R');
        rightButton.added(this, offsetX, y);
        y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP;

        topRightButton = new ERadioButton("右上(O)", false, 'o');
        topRightButton.added(this, offsetX, y);

        // Group index order is top 0, bottom 1, left 2, right 3, top-right 4; updateControls and
        // applyLegendChange translate between these indexes and stored position codes.
        positionGroup = new EButtonGroup(
                new ERadioButton[]{topButton, bottomButton, leftButton, rightButton, topRightButton},
                null, this);

        y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.ROW_GAP;
        showLegendBox = new ECheckBox("显示图例，但不与图表重叠(S)", false, 'V', null, this);
        showLegendBox.added(this, startX, y);
    }

    public void setSettings(AxisSettings settings) {
        // Must run before updateControls or any change handler, since both dereference
        // legendSettings.
        this.legendSettings = (ChartSettings) settings;
        updateControls();
    }

    public void resizeTo(int width, int height) {
        setSize(width, height);
    }

    public void updateControls() {
        int pos = legendSettings.getLegendPosition() - 1;
        // 图例位置值转换为按钮顺序
        positionGroup.setSelectIndex(pos == -1 ? pos : (pos == 0 ? 1 : (pos == 1 ? 4 : (pos == 2 ? 0 : (pos == 3 ? 3 : 2)))));
        showLegendBox.setSelected(!legendSettings.isLegendOverlap());
        // This enable state is replaced a few lines below: the final state of the check box and
        // all five buttons follows bit 3 of attribute -197 alone.
        showLegendBox.setEnabled(legendSettings.getLegendPosition() > 0);
        ChartControl ctrl = ChartAccess.getChartView(context);
        int attrId = CommonKit.read(ctrl.document, ctrl.chartIndex, 196608, -197);
        boolean editable = CommonKit.isBitSet(attrId, 3);
        showLegendBox.setEnabled(editable);
        topButton.setEnabled(editable);
        bottomButton.setEnabled(editable);
        leftButton.setEnabled(editable);
        rightButton.setEnabled(editable);
        topRightButton.setEnabled(editable);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e == null) return;
        if (e.getSource() == showLegendBox) {
            // Type 0 means the overlap check box; the value argument is ignored for it.
            applyLegendChange(0, -1);
        }
    }

    private void applyLegendChange(int type, int value) {
        ChartControl ctrl = ChartAccess.getChartViewWith(context, false, true);
        if (ctrl == null) return;
        SpreadsheetUI ui = ctrl.document.getEditPanel().getSheetUI();
        // 视图受保护且未设置 0x2000 标志时不修改
        if (ui != null && ui.getView() != null
                && ui.getView().isProtected()
                && (ui.getView().getProtectFlags() & 0x2000) == 0) return;
        // The edit action is created before legendSettings is modified and is then handed to
        // whichever commit path runs.
        ChartEditAction edit = ChartActions.createEditAction(ctrl, false, new int[]{ctrl.chartIndex});
        if (type == 0) {
            // A checked box means no overlap, so the stored overlap flag is its inverse.
            legendSettings.setLegendOverlap(!showLegendBox.isSelected());
        } else {
            // Reverse of the mapping in updateControls: selected passes index plus one, so 1 top
            // gives code 3, 2 bottom gives 1, 3 left gives 5, 4 right gives 4, and 5 top-right
            // falls through to 2.
            legendSettings.setLegendPosition(value == 1 ? 3 : (value == 2 ? 1 : (value == 3 ? 5 : (value == 4 ? 4 : 2))));
        }
        // When hasChanges reports nothing, no edit is recorded and the view is not refreshed.
        if (legendSettings.hasChanges()) {
            // Edit mode commits through ChartHelper, a chart on the drawing layer goes through
            // SheetFormulaUtil with the sheet's workbook and index, and any other chart posts the
            // edit to the surface's shape mediator.
            if (EditMode.isEnabled()) {
                ChartHelper.commitChartEdit(ctrl.getSurface(), ctrl.getOwnerObject(), edit, "更改图例");
            } else if (ctrl.isDrawingLayer()) {
                SheetFormulaUtil.applyFormula(ctrl.getSurface(), edit, "更改图例", ui.getWorkbook(), ui.getSheetIndex(), true, true, true);
            } else {
                ctrl.getSurface().getShapeMediator().fireUndoableEditUpdate(edit, "更改图例");
            }
            CommonKit.setModified(ctrl.document, ctrl.chartIndex, true);
            ctrl.applyMode(6, false, -1);
            ctrl.document.getBinder().refreshView();
            chartRefresher.restoreFocusToView();
        }
    }

    @Override
    public void selected(EButtonGroup group, int index) {
        int pos = 0;
        // With no button selected pos is 4, which applyLegendChange turns into code 4, the right
        // position; a real selection also re-enables the overlap check box.
        if (group.getSelectIndex() < 0) {
            pos = 4;
        } else {
            pos = group.getSelectIndex() + 1;
            showLegendBox.setEnabled(true);
        }
        applyLegendChange(1, pos);
    }

    /**
     * Removes the label and radio buttons and clears references; the check box and legendSettings
     * are left in place. Called from willBeRemoved.
     */
    public void release() {
        if (legendLabel != null) {
            remove(legendLabel);
            legendLabel = null;
        }
        if (bottomButton != null) {
            remove(bottomButton);
            bottomButton = null;
        }
        if (topRightButton != null) {
            remove(topRightButton);
            topRightButton = null;
        }
        if (topButton != null) {
            remove(topButton);
            topButton = null;
        }
        if (rightButton != null) {
            remove(rightButton);
            rightButton = null;
        }
        if (leftButton != null) {
            remove(leftButton);
            leftButton = null;
        }
        positionGroup = null;
        parentPanel = null;
        context = null;
    }

    /**
     * The remaining task-panel methods are stubs: no separate component, zero minimum height,
     * nothing done on add, and no info returned.
     */
    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int width) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
        release();
    }

    @Override
    public void hasBeenAdded() {

    }

    @Override
    public Object checkInfo(int kind, Object info) {
        return null;
    }
}
