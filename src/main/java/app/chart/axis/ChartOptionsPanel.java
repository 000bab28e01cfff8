/*
 * Shows four check boxes in one fixed-position group and keeps them in step with a four-bit
 * grid-flag value held in a CellFillParams object. loadParams splits the stored value across the
 * boxes, and getFlags packs the boxes back into the same bit layout. actionPerformed, the panel's
 * ActionListener method, writes the packed value into that params object and commits it to the
 * active chart as an undoable edit. loadParams must run before any click, and clearComponents ends
 * the panel's use.
 */
package app.chart.axis;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.ECheckBox;
import emo.ebeans.EPanel;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.chart.edit.ChartEditAction;
import ui.LayoutMetrics;
import app.ui.chart.OptionsGroupMetrics;
import app.ui.chart.PanelInsets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ChartOptionsPanel extends EPanel implements ActionListener, ITaskPanel {
    private ECheckBox horizontalBox;
    private ECheckBox verticalBox;
    private ECheckBox borderBox;
    private ECheckBox legendBox;
    /**
     * Set only by loadParams; actionPerformed writes into it without a null check, so loadParams
     * must come first.
     */
    private CellFillParams params;
    private EPanel parentPanel;
    private AppContext2 appContext;

    public ChartOptionsPanel(EPanel ep, AppContext2 context) {
        this.parentPanel = ep;
        this.appContext = context;
        this.buildLayout(ep);
    }

    /**
     * Absolute layout: the group sits twice PanelInsets.gap from the left, and its boxes share one
     * x. Each added call advances y inside its own argument, so the rows fall at topGap, topGap +
     * rowSpacing, + 2 rowSpacing and + 3 rowSpacing.
     */
    private void buildLayout(EPanel ep) {
        this.setLayout(null);
        EPanel panel = new EPanel("", OptionsGroupMetrics.width, OptionsGroupMetrics.height);
        int x = OptionsGroupMetrics.left - LayoutMetrics.checkBoxInset;
        int y = LayoutMetrics.topGap;
        this.horizontalBox = new ECheckBox("\u6c34\u5e73(H)", false, 'H', null, this);
        this.horizontalBox.added(panel, x, y);
        this.verticalBox = new ECheckBox("\u5782\u76f4(V)", false, 'V', null, this);
        this.verticalBox.added(panel, x, y += OptionsGroupMetrics.rowSpacing);
        this.borderBox = new ECheckBox("\u8fb9\u6846(O)", false, 'O', null, this);
        this.borderBox.added(panel, x, y += OptionsGroupMetrics.rowSpacing);
        this.legendBox = new ECheckBox("\u663e\u793a\u56fe\u4f8b\u9879\u6807\u793a(E)", false, 'E', null, this);
        this.legendBox.added(panel, x, y += OptionsGroupMetrics.rowSpacing);
        panel.added(this, PanelInsets.gap * 2, 0);
    }

    public void loadParams(AxisSettings params) {
        // Requires a CellFillParams instance; any other AxisSettings subtype makes this cast throw
        // ClassCastException.
        this.params = (CellFillParams)params;
        // Bit 0 drives the E box, bit 1 H, bit 2 V and bit 3 O, the same layout getFlags builds. A
        // value of 10 (binary 1010) checks H and O only.
        int latitude = params.getGridFlags();
        this.horizontalBox.setSelected((latitude >> 1 & 1) == 1);
        this.verticalBox.setSelected((latitude >> 2 & 1) == 1);
        this.borderBox.setSelected((latitude >> 3 & 1) == 1);
        this.legendBox.setSelected((latitude & 1) == 1);
    }

    /**
     * Only the outer size changes; the boxes keep the fixed positions set in buildLayout.
     */
    public void resize(int width, int height) {
        this.setSize(width, height);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // May return null; both blocks below test for it, so with no chart the click does nothing.
        ChartControl chart = ChartAccess.getChartViewWith(this.appContext, false, true);
        if (chart != null) {
            SpreadsheetView sv = chart.document.getBinder().getActiveSheet();
            // Skip when the view is protected and flag 0x2000 is not set.
            if (sv != null && sv.getActiveSheet() != null && sv.getActiveSheet().isShapeSelected() && (sv.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
                return;
            }
            ChartEditAction action = ChartActions.createEditAction(chart, false, new int[]{chart.chartIndex});
            // The packed flags are stored before hasChanges is asked. When it reports no change,
            // nothing is committed or marked modified, yet the command at the end still runs.
            this.params.setGridFlags(this.getFlags());
            if (this.params.hasChanges()) {
                // One of three commit routes is chosen, all with the same undo label: the
                // chart-selection case; the drawing-layer case, which also passes the sheet's path
                // and selected indices; and otherwise a direct undoable-edit event from the
                // surface's shape mediator.
                if (ChartUtils.isChartSelectionKind()) {
                    ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), action, "\u66f4\u6539\u6570\u636e\u8868");
                } else if (chart.isDrawingLayer()) {
                    SheetFormulaUtil.applyFormula(chart.getSurface(), action, "\u66f4\u6539\u6570\u636e\u8868", sv.getPath(), sv.getSelectedIndices(), true, true, true);
                } else {
                    chart.getSurface().getShapeMediator().fireUndoableEditUpdate(action, "\u66f4\u6539\u6570\u636e\u8868");
                }
                // Both the chart entry and the binder are flagged as modified.
                CommonKit.setModified(chart.document, chart.chartIndex, true);
                chart.document.getBinder().markModified();
            }
        }
        if (chart != null) {
            // Runs whenever a chart was found, whether or not anything changed, but not after the
            // early return above.
            chart.performCommand(6, false, 1);
        }
    }

    /**
     * Inverse of the bit layout read in loadParams: checking V and E, for example, gives 4 | 1 =
     * 5.
     */
    public int getFlags() {
        int value = 0;
        if (this.legendBox.isSelected()) {
            value |= 1;
        }
        if (this.horizontalBox.isSelected()) {
            value |= 2;
        }
        if (this.verticalBox.isSelected()) {
            value |= 4;
        }
        if (this.borderBox.isSelected()) {
            value |= 8;
        }
        return value;
    }

    /**
     * Null checks make a repeated call do nothing more. Afterwards loadParams and getFlags would
     * fail on the nulled boxes, so this ends the panel's use; appContext is kept.
     */
    public void clearComponents() {
        if (this.horizontalBox != null) {
            this.remove(this.horizontalBox);
            this.horizontalBox = null;
        }
        if (this.verticalBox != null) {
            this.remove(this.verticalBox);
            this.verticalBox = null;
        }
        if (this.borderBox != null) {
            this.remove(this.borderBox);
            this.borderBox = null;
        }
        if (this.legendBox != null) {
            this.remove(this.legendBox);
            this.legendBox = null;
        }
        this.params = null;
        this.parentPanel = null;
    }

    /**
     * ITaskPanel members with fixed answers: no separate component, a minimum height of 0 and no
     * info.
     */
    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int arg0) {
        return 0;
    }

    /**
     * Removal from the task pane releases the boxes and params through clearComponents.
     */
    @Override
    public void willBeRemoved() {
        this.clearComponents();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int arg0, Object arg1) {
        return null;
    }
}
