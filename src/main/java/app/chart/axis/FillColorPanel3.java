/*
 * Provides a small task panel with a title and one color button that sets the fill color of the
 * bound axis settings. setItemFormat must run first, because it stores the settings and their
 * attribute table, which updateColor and actionPerformed read. Choosing a color turns the color
 * into an attribute value through CellAttributes3, applies it to the settings and commits an
 * undoable chart edit, then refreshes the enclosing FillTaskPanel. updateColor pushes the current
 * fill color back into the button.
 */
package app.chart.axis;

import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;
import app.align.AutoColorBox;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.chart.edit.ChartEditAction;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * 填充效果，填充颜色
 */
public class FillColorPanel3 extends EPanel
        implements ChangeListener, ActionListener, ITaskPanel {

    private AxisSettings itemFormat;
    private AppContext2 context;
    private AttrTable model;
    private EPanel parentPanel;
    protected ColorBox colorBox; /*取颜色的大按钮*/
    private ETitle titleLabel;
    /**
     * Recorded once in initComponents; resize moves the color box without updating this value.
     */
    private int colorBoxBottom;
    private ObjectTaskPane taskHost;

    public FillColorPanel3(AppContext2 context, EPanel parent, ObjectTaskPane taskHost) {
        this.parentPanel = parent;
        this.context = context;
        this.taskHost = taskHost;
        initComponents();
    }

    /**
     * Uses absolute positions with a null layout. The color box sits a quarter control height
     * above the label's y. The initial size reads the parent's width, so the parent must be given
     * before this runs.
     */
    private void initComponents() {
        setLayout(null);

        int x1 = LayoutMetrics.labelIndent;
        int x2 = LayoutMetrics.gridUnit * 4;
        int y = LayoutMetrics.largeGap;

        titleLabel = new ETitle("", ComboSizes.comboTextWidth);
        titleLabel.added(this, 0, 0);

        MnemonicLabel label = new MnemonicLabel("\u989C\u8272(C)");
        label.setDisplayedMnemonic('C');
        label.added(this, x1, y);

        colorBox = new AutoColorBox(SizeConstants.metric16);
        colorBox.setToolTipText("\u989C\u8272");
        EBeanUtilities.added(colorBox, this, x2, y - LayoutMetrics.controlHeight / 4, SizeConstants.metric16, SizeConstants.metric17);
        colorBox.addActionListener(this);
        colorBoxBottom = colorBox.getY() + colorBox.getHeight();

        setSize(parentPanel.getWidth(), ComboSizes.comboPopupWidth);
    }

    /**
     * The color box's x is the width less two outer and two inner insets. For example, a width of
     * 300 with both insets at 5 places it at 280. The title is narrowed by DPIAdjust(65).
     */
    public void resize(int width, int height) {
        setSize(width, height);

        int listWidth = width - LayoutMetrics.outerInset * 2 - LayoutMetrics.innerInset * 2;

        int y = LayoutMetrics.innerInset + LayoutMetrics.smallInset;

        EBeanUtilities.setBounds(titleLabel, this, 0, 0,
                width - UIConstants.DPIAdjust(65), UIConstants.DPIAdjust(20));

        EBeanUtilities.setBounds(colorBox, this, listWidth, y,
                SizeConstants.metric16, SizeConstants.metric17);
    }

    public int getColorBoxBottom() {
        return colorBoxBottom;
    }

    /**
     * Fill type 3 shows the alternate color instead of the fill color. A null color, as in the
     * case noted below, clears the button.
     */
    public void updateColor() {
        ChartControl view = ChartAccess.getChartViewWith(context, false, true);
        Color color = itemFormat.fillColor;
        if (itemFormat.getFillType() == 3) {
            color = itemFormat.alternateColor;
        }
        // no color outside the drawing layer in fill mode 0
        if (view != null && !view.isDrawingLayer() && view.getFillMode() == 0)
            color = null;
        colorBox.setProperty(9, color);
        colorBox.setColor(color);
    }

    /**
     * The attribute table comes from the settings' document and is later used to encode the chosen
     * color.
     */
    public void setItemFormat(AxisSettings format) {
        itemFormat = format;
        model = itemFormat.document.getBinder().getAttrTable();
    }

    /**
     * Takes the attribute value built in actionPerformed and marks the settings with change type
     * 2. Only settings with a chart are committed: through ChartHelper for a chart selection,
     * through SheetFormulaUtil on a drawing layer, and otherwise as an undoable edit on the shape
     * mediator.
     */
    private void applyFillColor(int para) {
        ChartControl editView = ChartAccess.getChartViewWith(context, false, true);
        if (editView != null) {
            SpreadsheetView book = editView.document.getBinder().getActiveSheet();
            // go on unless the view is protected without flag 0x2000
            if (book == null || book.getActiveSheet() == null || !book.getActiveSheet().isShapeSelected() || (book.getActiveSheet().getProtectionFlags() & 0x2000) != 0) {
                ChartEditAction undoAction = ChartActions.createEditAction(editView);
                itemFormat.setAttributes(para);
                itemFormat.setChangeType(2);
                if (itemFormat.hasChart()) {
                    if (ChartUtils.isChartSelectionKind()) {
                        ChartHelper.commitChartEdit(editView.getSurface(), editView.getOwnerObject(), undoAction, "\u586B\u5145\u6548\u679C");
                    } else if (editView.isDrawingLayer()) {
                        SheetFormulaUtil.applyFormula(editView.getSurface(), undoAction, "\u586B\u5145\u6548\u679C",
                                book.getPath(), book.getSelectedIndices(),
                                true, true, true);
                    } else {
                        editView.getSurface().getShapeMediator().fireUndoableEditUpdate(undoAction, "\u586B\u5145\u6548\u679C");
                    }

                    // After the commit, the chart view is re-enabled for editing and repainted,
                    // the document is marked modified and refreshed, and focus returns to the
                    // view.
                    ChartAccess.enableEditing(editView);
                    editView.repaint();
                    CommonKit.setModified(editView.document, editView.chartIndex, true);
                    editView.document.getBinder().refreshView();
                    taskHost.restoreFocusToView();
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) { //选择填充颜色
        // Builds the attribute value for the chosen color from the table set in setItemFormat.
        int para = CellAttributes3.setFillColor(model, 268435479, -1, colorBox.getColor());
        // After applying, the grandparent container is cast to FillTaskPanel and refreshed, so
        // this panel must sit two levels below one.
        applyFillColor(para);
        ((FillTaskPanel)getParent().getParent()).refresh();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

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
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int index, Object params) {
        return null;
    }
}
