/*
 * Presents a chart fill editor with three modes: one color darkened or lightened by a slider, a
 * pair of colors, or a named preset gradient. Each user change is written straight back to the
 * chart as an undoable edit. The constructor only builds the controls. bindTo attaches the chart
 * model, seeds the color boxes and lays everything out, and loadFromDocument then reads the
 * chart's current fill into the controls and the preview. Radio, combo, color-box and slider
 * events refresh the preview and call applyColorMode, which encodes an attribute value for
 * applyFill to commit. restoreState, loadFromBean and saveToBean exchange direction and angle with
 * a saved-state array or a StyleAttributes bean, and willBeRemoved detaches every listener.
 */
package app.chart.axis;

import emo.ebeans.ColorBox;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.GradientSwatchPanel;
import emo.dialog.texture.MnemonicLabel;
import emo.dialog.texture.PaintSwatch;
import emo.dialog.texture.ScrollBarUI2;
import emo.dialog.texture.SwatchSelectable;
import emo.dialog.texture.TransparencyUtil;
import emo.doors.AttrTable;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import ui.LayoutMetrics;
import app.align.AutoColorBox;
import app.align.StyleAttributes;
import app.chart.edit.ChartEditAction;
import app.dialog.line.widget.TaskPaneMenu;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.format.presets.PatternFills;
import app.panel.geometry.FieldSizes;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 图表填充颜色任务窗格。
 *
 * <p>填充分为三种：单色、双色和预设颜色。
 */
public class FillPanel extends EPanel implements ChangeListener, AdjustmentListener, ActionListener,
        ITaskPanel, EButtonGroupListener, SwatchSelectable, PropertyChangeListener {
    
    /**
     * Read only by isModified; while it is false, isModified returns false without comparing
     * anything.
     */
    protected boolean dirty;
    private EPanel parentPanel;
    private boolean ready;
    /**
     * Index 0 is the single-color radio, 1 the two-color radio and 2 the preset radio; this panel
     * is its listener, so radio clicks arrive in selected.
     */
    protected EButtonGroup modeGroup;
    private AppContext2 app;
    private ChartModel owner;
    private AttrTable document;
    /**
     * While true, actionPerformed ignores every event and adjustmentValueChanged refreshes the
     * preview without writing to the chart.
     */
    protected boolean updating;
    private boolean chartMode;
    private TaskPaneMenu fillStyle;
    private MenuData presetMenu;
    private MenuGroup presetGroup;
    private MnemonicLabel spareLabel;
    private MnemonicLabel colorLabel;
    private MnemonicLabel color1Label;
    private MnemonicLabel color2Label;
    private MnemonicLabel optionLabel;
    private MnemonicLabel directionLabel;
    private ERadioButton singleColorRadio;
    private ERadioButton twoColorRadio;
    private ERadioButton presetRadio;
    private GradientFillPaint[] gradientStops;
    private PaintSwatch[] patternItems;
    protected GradientSwatchPanel previewPanel;
    protected static final Rectangle previewSize = new Rectangle(UIConstants.DPIAdjust(58), UIConstants.DPIAdjust(58));
    protected EComboBox directionCombo;
    protected ColorBox singleColorBox;
    protected ColorBox firstColorBox;
    protected ColorBox secondColorBox;
    /**
     * Last colors the user picked in each box, or loaded from the chart; null until set, in which
     * case bindTo falls back to the chart's default color.
     */
    protected Color singleColor;
    protected Color firstColor;
    protected Color secondColor;
    /**
     * Its value serves two purposes: it is the brightness step for the preview's second color, and
     * it is the pattern-style value stored in single-color fills.
     */
    protected JScrollBar transparencyBar;
    private ELabel darkLabel;
    private ELabel lightLabel;
    /**
     * Sized from PatternFills.colorSchemeNames and filled in buildUi; these are the entries of
     * presetCombo.
     */
    private String[] presetNames = new String[PatternFills.colorSchemeNames.length];
    protected EComboBox presetCombo;
    private ETitle titleBar;
    protected Color accentColor;
    private int pendingIndex;
    private Object[] savedState;
    private MenuData menuData;
    private MenuGroup menuGroup;
    /**
     * Encodes the gradient angle in its selected index: 0 means no angle, and any other index is
     * 300 plus the angle value, which getSelectedAngle removes again.
     */
    private EAction angleAction = new EAction();
    private String[] colorSchemeNames = {"红日西斜", "金乌坠地", "暮霭沉沉",
            "雨后初晴", "极目远眺", "漫漫黄沙",
            "碧海青天", "心如止水", "熊熊火焰",
            "薄雾浓云", "茵茵绿原", "孔雀开屏",
            "麦波滚滚", "羊皮纸", "红木", "彩虹出岫",
            "彩虹出岫 II", "金色年华", "金色年华 II",
            "铜黄色", "铬色", "铬色 II", "银波荡漾", "蓝宝石"};
    private String[] themeNames = {"姹紫嫣红", "激光", "霓虹同现", "晚霞",
            "海市蜃楼", "翠竹", "雨朦朦", "蓝色风暴",
            "双喜盈门", "铝", "黄金", "彩虹", "江水如蓝",
            "碳烧咖啡", "摩卡咖啡", "太空", "海",
            "紫雨风暴", "神秘之光", "花团锦簇",
            "辽阔草原", "赤韵", "混淆黑白", "艳阳天",
            "海天一色", "江花胜火", "夕阳西下",
            "夜幕降临"};
    /**
     * Entries of directionCombo in this order; the selected index is the direction number passed
     * to the preview and to every encoded fill.
     */
    private String[] directionNames = {"水平", "垂直", "斜向上", "斜向下",
            "从边角", "从中间"};
    private String[] linearAngleNames = {"线性对角 - 左上到右下", "线性向下",
            "线性对角 - 右上到左下", "线性向右",
            "线性向左", "线性对角 - 左下到右上",
            "线性向上", "线性对角 - 右下到左上"};
    private String[] originNames = {"从右下角", "从左下角", "中心辐射",
            "从右上角", "从左上角"};
    /**
     * Angles in degrees in the same order angleToIndex maps them. For example, angleToIndex(0) is
     * 3 and angleValues[3] is 0.0.
     */
    private Object[] angleValues;
    /**
     * Snapshot taken by restoreState (and savedMode also by loadFromBean) that isModified compares
     * against the live controls.
     */
    private int savedMode;
    private int savedAngle;
    private float savedRotation;
    private int[] savedColors;
    private int[] savedPositions;
    private int[] savedTransparencies;
    private int[] savedPercents;
    private boolean pendingRefresh;
    private ETextField hintField;
    /**
     * Y coordinate just below the preview panel, set by layoutControls; 0 until bindTo has run.
     */
    private int contentBottom;
    /**
     * Receives restoreFocusToView after each successful commit in applyFill.
     */
    private ObjectTaskPane callback;
    
    /**
     * Only builds the controls; nothing is positioned and no chart is attached until bindTo runs.
     */
    public FillPanel(AppContext2 application, EPanel parentPanel, boolean chartMode, ObjectTaskPane callback) {
        this.hintField = new ETextField();
        // Assigned before buildUi so the table exists before any control can fire events.
        this.angleValues = new Object[]{
            45.0, 90.0, 135.0, 0.0, 180.0, 315.0, 270.0, 225.0
        };
        this.app = application;
        this.parentPanel = parentPanel;
        this.chartMode = chartMode;
        this.callback = callback;
        this.buildUi();
    }
    
    private void buildUi() {
        // Null layout: every child is placed by explicit coordinates in layoutControls and
        // resizeTo.
        this.setLayout(null);
        int textWidth = ComboSizes.comboTextWidth;
        this.titleBar = new ETitle("", textWidth);
        // The single-color box and the first color box start with this blue, and the second box
        // starts white, so the two-color preview differs from the start.
        Color defaultColor = ColorUtil.getColor(61, 151, 220);
        this.singleColorRadio = new ERadioButton("一种颜色(O)", false, 'O');
        this.colorLabel = new MnemonicLabel("颜色:");
        this.singleColorBox = new AutoColorBox(ComboSizes.comboGap);
        this.singleColorBox.setColor(defaultColor);
        this.singleColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        this.singleColorBox.addActionListener(this);
        // Arguments are orientation 0 (horizontal), initial value 118, visible amount
        // DPIAdjust(30), minimum 0 and maximum 510 plus that amount. A Swing scrollbar's value
        // cannot exceed maximum minus visible amount, so the reachable range is 0 to 510 at any
        // DPI.
        this.transparencyBar = new JScrollBar(0, 118, UIConstants.DPIAdjust(30), 0, 510 + UIConstants.DPIAdjust(30));
        this.transparencyBar.setFocusable(true);
        this.transparencyBar.setUI(new ScrollBarUI2());
        this.transparencyBar.setUnitIncrement(10);
        this.transparencyBar.setPreferredSize(new Dimension(FieldSizes.controlWidth, FieldSizes.controlHeight));
        this.transparencyBar.addAdjustmentListener(this);
        this.darkLabel = new ELabel("深");
        this.lightLabel = new ELabel("浅");
        this.twoColorRadio = new ERadioButton("两种颜色(T)", false, 'T');
        this.color1Label = new MnemonicLabel("颜色1:");
        this.firstColorBox = new AutoColorBox(ComboSizes.comboGap);
        this.firstColorBox.setColor(defaultColor);
        this.firstColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        this.firstColorBox.addActionListener(this);
        this.color2Label = new MnemonicLabel("颜色2:");
        this.secondColorBox = new AutoColorBox(ComboSizes.comboGap);
        this.secondColorBox.setColor(Color.WHITE);
        this.secondColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        this.secondColorBox.addActionListener(this);
        this.presetRadio = new ERadioButton("预设颜色(R)", false, 'R');
        int presetCount = this.presetNames.length;
        // Copies every name from the shared preset table, so combo index i corresponds to
        // PatternFills entry i.
        for (int index = 0; index < presetCount; ++index) {
            this.presetNames[index] = PatternFills.colorSchemeNames[index];
        }
        this.presetCombo = new EComboBox(this.presetNames, FieldSizes.controlWidth);
        this.presetCombo.setMaximumRowCount(6);
        this.presetCombo.addActionListener(this);
        this.directionLabel = new MnemonicLabel("方向(D)");
        this.directionCombo = new EComboBox(FieldSizes.controlWidth);
        this.directionCombo.addActionListener(this);
        int dirCount = this.directionNames.length;
        for (int i = 0; i < dirCount; i++) {
            directionCombo.addItem(this.directionNames[i]);
        }
        this.optionLabel = new MnemonicLabel("选项(A)");
        // The preview starts in the direction currently selected in the combo; this panel listens
        // to it as a swatch source and for property changes.
        this.previewPanel = new GradientSwatchPanel(this.app.getFrame(), this.directionCombo.getSelectedIndex());
        this.previewPanel.setLayout(new GridLayout(2, 2));
        this.previewPanel.setSize(UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(50));
        this.previewPanel.addListener(this);
        this.previewPanel.addPropertyChangeListener(this);
        // Passing this as the group listener routes each mode change to selected.
        this.modeGroup = new EButtonGroup(new ERadioButton[]{
            this.singleColorRadio, this.twoColorRadio, this.presetRadio
        }, null, this);
        this.setSize(ComboSizes.comboDropWidth - LayoutMetrics.leftInset - LayoutMetrics.rightInset, ComboSizes.comboPopupWidth + ComboSizes.comboIconGap);
    }
    
    /**
     * Called from bindTo. y is a running cursor moved down in DPI-scaled steps, so inserting a row
     * means shifting every later row. Color boxes sit half a label height above their row so that
     * they line up with the labels.
     */
    private void layoutControls() {
        int left = LayoutMetrics.leftMargin;
        int y = LayoutMetrics.rowSpacing * 3 + LayoutMetrics.topMargin;
        int wid = ComboSizes.comboTextWidth;
        this.titleBar.added(this, 0, 0);
        this.singleColorRadio.added(this, left, y);
        y += UIConstants.DPIAdjust(25);
        this.colorLabel.added(this, left + UIConstants.DPIAdjust(63), y);
        EBeanUtilities.added(this.singleColorBox, this, wid - LayoutMetrics.indent, y - LayoutMetrics.labelHeight / 2, SizeConstants.metric16, SizeConstants.metric17);
        y += UIConstants.DPIAdjust(25);
        EBeanUtilities.added(this.transparencyBar, this, left, y, FieldSizes.controlWidth, FieldSizes.controlHeight);
        this.darkLabel.added(this, left, y);
        this.lightLabel.added(this, left + UIConstants.DPIAdjust(100), y);
        y += UIConstants.DPIAdjust(40);
        this.twoColorRadio.added(this, left, y);
        y += UIConstants.DPIAdjust(25);
        this.color1Label.added(this, left + UIConstants.DPIAdjust(60), y);
        y += UIConstants.DPIAdjust(25);
        EBeanUtilities.added(this.firstColorBox, this, wid - LayoutMetrics.indent, y - LayoutMetrics.labelHeight / 2, SizeConstants.metric16, SizeConstants.metric17);
        y += UIConstants.DPIAdjust(10);
        this.color2Label.added(this, left + UIConstants.DPIAdjust(60), y);
        y += UIConstants.DPIAdjust(25);
        EBeanUtilities.added(this.secondColorBox, this, wid - LayoutMetrics.indent, y - LayoutMetrics.labelHeight / 2, SizeConstants.metric16, SizeConstants.metric17);
        y += UIConstants.DPIAdjust(20);
        this.presetRadio.added(this, left, y);
        this.presetCombo.added(this, left + UIConstants.DPIAdjust(100), y);
        y += UIConstants.DPIAdjust(50);
        this.directionLabel.added(this, left + UIConstants.DPIAdjust(20), y);
        this.directionCombo.added(this, left, y);
        y += UIConstants.DPIAdjust(40);
        this.optionLabel.added(this, left + UIConstants.DPIAdjust(20), y);
        int panelX = left + UIConstants.DPIAdjust(200);
        y += UIConstants.DPIAdjust(20);
        // Preview for single-color mode: the chosen color fading to the same color with the
        // slider's brightness change, with one stop at 1.0. The same pair is rebuilt wherever mode
        // 0 refreshes the preview.
        Color[] initColors = {
            this.singleColorBox.getColor(),
            ColorUtil2.adjustBrightness(this.singleColorBox.getColor(), this.transparencyBar.getValue())
        };
        float[] positions = {1.0f};
        this.previewPanel.setMode(this.directionCombo.getSelectedIndex());
        this.previewPanel.added(this, panelX, y);
        this.previewPanel.setColorsAndFractions(initColors, positions);
        // Must follow previewPanel.added, because the preview's position is known only after it is
        // placed.
        this.contentBottom = this.previewPanel.getY() + this.previewPanel.getHeight();
    }
    
    public int getContentBottom() {
        return this.contentBottom;
    }
    
    /**
     * Requires the chart's host and sheet model to be present, because document is taken from
     * them. The panel starts in single-color mode. Each box prefers the remembered color and
     * otherwise uses the chart default. The second box defaults to black when the default is white
     * and to white otherwise, so a white default gives a white-to-black pair and a blue default
     * gives blue-to-white.
     */
    public void bindTo(ChartModel chart) {
        this.owner = chart;
        this.document = this.owner.chartHost.getSheetModel().getAttrTable();
        this.modeGroup.setSelectIndex(0);
        this.singleColorBox.setProperty(9, (this.singleColor == null) ? this.owner.getDefaultColor() : this.singleColor);
        this.singleColorBox.setColor((this.singleColor == null) ? this.owner.getDefaultColor() : this.singleColor);
        this.firstColorBox.setProperty(9, (this.firstColor == null) ? this.owner.getDefaultColor() : this.firstColor);
        this.firstColorBox.setColor((this.firstColor == null) ? this.owner.getDefaultColor() : this.firstColor);
        this.secondColorBox.setProperty(9, (this.secondColor == null) ? this.owner.getDefaultColor().equals(Color.white) ? Color.BLACK : Color.white : this.secondColor);
        this.secondColorBox.setColor((this.secondColor == null) ? this.owner.getDefaultColor().equals(Color.white) ? Color.BLACK : Color.white : this.secondColor);
        // Runs last, because layoutControls builds the first preview from the colors just set.
        this.layoutControls();
    }
    
    /**
     * Widths below DPIAdjust(253) are raised to it. The x positions are measured back from the new
     * width, so the controls follow the right edge, and component4 is a running y that starts at
     * the indent.
     */
    public void resizeTo(int width, int height) {
        int newWidth = (width > UIConstants.DPIAdjust(253)) ? width : UIConstants.DPIAdjust(253);
        int newHeight = height;
        this.setSize(newWidth, newHeight);
        int component1 = newWidth - UIConstants.DPIAdjust(112);
        int component2 = newWidth - UIConstants.DPIAdjust(193);
        int component3 = newWidth - UIConstants.DPIAdjust(171);
        int component4 = LayoutMetrics.indent;
        EBeanUtilities.setBounds(this.titleBar, this, 0, 0, newWidth - UIConstants.DPIAdjust(68), UIConstants.DPIAdjust(20));
        EBeanUtilities.setBounds(this.singleColorBox, this, component1, component4, SizeConstants.metric16, SizeConstants.metric17);
        component4 += UIConstants.DPIAdjust(36);
        EBeanUtilities.setBounds(this.transparencyBar, this, component2, component4, FieldSizes.controlWidth, FieldSizes.controlHeight);
        // The dark and light labels are re-placed under the two ends of the slider after it moves.
        this.darkLabel.added(this, this.transparencyBar.getX() + UIConstants.DPIAdjust(5), this.transparencyBar.getY() + this.transparencyBar.getHeight());
        this.lightLabel.added(this, this.transparencyBar.getX() + this.transparencyBar.getWidth() - UIConstants.DPIAdjust(20), this.transparencyBar.getY() + this.transparencyBar.getHeight());
        component4 += UIConstants.DPIAdjust(54);
        EBeanUtilities.setBounds(this.firstColorBox, this, component1, component4, SizeConstants.metric16, SizeConstants.metric17);
        component4 += UIConstants.DPIAdjust(36);
        EBeanUtilities.setBounds(this.secondColorBox, this, component1, component4, SizeConstants.metric16, SizeConstants.metric17);
        component4 += UIConstants.DPIAdjust(45);
        EBeanUtilities.setBounds(this.presetCombo, this, component2 + UIConstants.DPIAdjust(25), component4, FieldSizes.boundsWidth, SizeConstants.metric17);
        component4 += UIConstants.DPIAdjust(45);
        EBeanUtilities.setBounds(this.directionCombo, this, component2 + UIConstants.DPIAdjust(25), component4, FieldSizes.boundsWidth, SizeConstants.metric17);
        component4 += UIConstants.DPIAdjust(45);
        EBeanUtilities.setBounds(this.previewPanel, this, component3 - UIConstants.DPIAdjust(12), component4, UIConstants.DPIAdjust(130), UIConstants.DPIAdjust(130));
    }
    
    /**
     * Enables only the controls of the chosen mode: 0 single, 1 two colors, 2 preset. The
     * direction combo stays enabled in every mode, and the matching radio is selected.
     */
    public void setMode(final int mode) {
        this.colorLabel.setEnabled(mode == 0);
        this.singleColorBox.setEnabled(mode == 0);
        this.transparencyBar.setEnabled(mode == 0);
        this.color1Label.setEnabled(mode == 1);
        this.color2Label.setEnabled(mode == 1);
        this.firstColorBox.setEnabled(mode == 1);
        this.secondColorBox.setEnabled(mode == 1);
        this.presetCombo.setEnabled(mode == 2);
        this.modeGroup.setSelectIndex(mode);
    }
    
    /**
     * Re-applies the fill for whichever radio is currently selected.
     */
    public void applyCurrentMode() {
        this.applyColorMode(this.modeGroup.getSelectIndex());
    }
    
    /**
     * Decodes the chart's stored fill attribute. The fill kind picks the mode, then that mode's
     * colors are copied into the controls and the preview. Focus and angle are applied afterwards
     * for every kind.
     */
    public void loadFromDocument() {
        int settings = this.owner.getFillAttr();
        int mode = CellAttributes3.getFillKind(this.document, 268435479, settings);
        this.setMode(mode);
        if (mode == 2) {
            int width = CellAttributes3.getShadingStyle(this.document, 268435479, settings);
            // A shading style from 0 to 27 is taken as a preset index. Presets are looked up by a
            // 1-based number, so combo index 4 loads preset 5.
            if (width < 28 && width >= 0) {
                this.presetCombo.setSelectedIndex(width);
                Color[] colors = FileBrowser.getPresetColors(this.presetCombo.getSelectedIndex() + 1);
                float[] floats = FileBrowser.getPresetFractions(this.presetCombo.getSelectedIndex() + 1);
                this.previewPanel.setColorsAndFractions(colors, floats);
            } else {
                // Any other style means a custom gradient, so the combo is cleared and the stops
                // are decoded directly. If either the colors or the positions are missing, it
                // falls back to black-to-gray with one stop at 0.5.
                this.presetCombo.setSelectedIndex(-1);
                Color[] colors = CellAttributes3.resolveColors(this.document, 268435479, settings, null, null);
                float[] floats = CellAttributes3.getGradientPositions(this.document, 268435479, settings);
                if (colors == null || floats == null) {
                    colors = new Color[]{Color.black, Color.gray};
                    floats = new float[]{0.5f};
                }
                this.previewPanel.setColorsAndFractions(colors, floats);
            }
        } else if (mode == 1 || mode == 0) {
            Color color1 = CellAttributes3.getForeColor(this.document, 268435479, settings);
            Color color2 = CellAttributes3.getBackColor(this.document, 268435479, settings);
            if (mode == 0) {
                this.singleColorBox.setProperty(9, color1);
                this.singleColorBox.setColor(color1);
                this.singleColor = color1;
                // In single-color mode the stored pattern style becomes the slider value, which is
                // the same value applyColorMode writes back.
                int intValue = CellAttributes3.getPatternStyle(this.document, 268435479, settings);
                this.transparencyBar.setValue(intValue);
                this.previewPanel.setColorsAndFractions(new Color[]{
                    this.singleColorBox.getColor(),
                    ColorUtil2.adjustBrightness(this.singleColorBox.getColor(), this.transparencyBar.getValue())
                }, new float[]{1.0f});
            } else {
                this.firstColorBox.setProperty(9, color1);
                this.firstColorBox.setColor(color1);
                this.firstColor = color1;
                this.secondColorBox.setProperty(9, color2);
                this.secondColorBox.setColor(color2);
                this.secondColor = color2;
                this.previewPanel.setColorsAndFractions(new Color[]{
                    this.firstColorBox.getColor(), this.secondColorBox.getColor()
                }, new float[]{1.0f});
            }
        }
        // Focus and angle are read for every kind, including kinds outside 0 to 2, for which only
        // setMode ran above.
        int style = CellAttributes3.getGradientFocus(this.document, 268435479, settings);
        this.previewPanel.setSelected(style);
        int gradDirection = CellAttributes3.getGradientAngle(this.document, 268435479, settings);
        this.directionCombo.setSelectedIndex(gradDirection);
        this.previewPanel.setMode(gradDirection);
        this.previewPanel.repaint();
    }
    
    @Override
    public void selected(final EButtonGroup group, final int selected) {
        this.setMode(selected);
        // A cleared direction (-1) is treated as direction 0.
        int value = (this.directionCombo.getSelectedIndex() == -1) ? 0 : this.directionCombo.getSelectedIndex();
        this.previewPanel.setMode(value);
        // The listener is removed while the index is reset. Otherwise setSelectedIndex would fire
        // actionPerformed, which calls selected again for a direction change.
        this.directionCombo.removeActionListener(this);
        this.directionCombo.setSelectedIndex(value);
        this.directionCombo.addActionListener(this);
        if (selected == 0) {
            this.previewPanel.setColorsAndFractions(new Color[]{
                this.singleColorBox.getColor(),
                ColorUtil2.adjustBrightness(this.singleColorBox.getColor(), this.transparencyBar.getValue())
            }, new float[]{1.0f});
            this.applyColorMode(0);
        }
        if (selected == 1) {
            this.previewPanel.setColorsAndFractions(new Color[]{
                this.firstColorBox.getColor(), this.secondColorBox.getColor()
            }, new float[]{1.0f});
            this.applyColorMode(1);
        }
        if (selected == 2) {
            // With no preset chosen, preset index 0 (looked up as number 1) is shown. The combo
            // listener is removed while it is set, so the preset is not applied a second time from
            // actionPerformed.
            int n = (this.presetCombo.getSelectedIndex() == -1) ? 0 : this.presetCombo.getSelectedIndex();
            Color[] colors = FileBrowser.getPresetColors(n + 1);
            float[] floats = FileBrowser.getPresetFractions(n + 1);
            this.previewPanel.setColorsAndFractions(colors, floats);
            this.presetCombo.removeActionListener(this);
            this.presetCombo.setSelectedIndex(n);
            this.presetCombo.addActionListener(this);
            this.applyColorMode(2);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        if (!this.updating) {
            final Object source = e.getSource();
            if (this.previewPanel != null) {
                this.previewPanel.setMode(this.directionCombo.getSelectedIndex());
            }
            if (source == this.singleColorBox) {
                this.previewPanel.setColorsAndFractions(new Color[]{
                    this.singleColorBox.getColor(),
                    ColorUtil2.adjustBrightness(this.singleColorBox.getColor(), this.transparencyBar.getValue())
                }, new float[]{1.0f});
                this.applyColorMode(0);
                // The remembered colors are updated only after the write, and bindTo reuses them
                // if the panel is bound again.
                this.singleColor = this.singleColorBox.getColor();
            }
            if (source == this.firstColorBox || source == this.secondColorBox) {
                this.previewPanel.setColorsAndFractions(new Color[]{
                    this.firstColorBox.getColor(), this.secondColorBox.getColor()
                }, new float[]{1.0f});
                this.applyColorMode(1);
                this.firstColor = this.firstColorBox.getColor();
                this.secondColor = this.secondColorBox.getColor();
            }
            if (source == this.presetCombo) {
                Color[] colors = FileBrowser.getPresetColors(this.presetCombo.getSelectedIndex() + 1);
                float[] floats = FileBrowser.getPresetFractions(this.presetCombo.getSelectedIndex() + 1);
                this.previewPanel.setColorsAndFractions(colors, floats);
                this.applyColorMode(2);
            }
            // A direction change re-runs selected with the current mode, which rewrites that
            // mode's fill with the new direction.
            if (source == this.directionCombo && this.modeGroup != null) {
                this.selected(this.modeGroup, this.modeGroup.getSelectIndex());
            }
        }
    }
    
    /**
     * Builds the fill attribute value for the given mode from the current controls and commits it
     * with applyFill. A preview selection of -1 is sent as rule 0.
     */
    protected void applyColorMode(final int mode) {
        int settings = this.owner.getFillAttr();
        int rule = (this.previewPanel.getSelected() == -1) ? 0 : this.previewPanel.getSelected();
        int attrs = 0;
        if (mode == 0) {
            // Single color: the box's scheme, extra value and color, plus the slider value as the
            // pattern style.
            attrs = CellAttributes3.setPatternStyleFill(this.document, 268435479, -1, this.singleColorBox.getScheme(), this.singleColorBox.getExtra(), this.singleColorBox.getColor(), this.transparencyBar.getValue(), 0, 0, this.directionCombo.getSelectedIndex(), rule);
        } else if (mode == 1) {
            attrs = CellAttributes3.encodeColorPair(this.document, 268435479, -1, this.firstColorBox.getScheme(), this.firstColorBox.getExtra(), this.firstColorBox.getColor(), this.secondColorBox.getScheme(), this.secondColorBox.getExtra(), this.secondColorBox.getColor(), 0, 0, this.directionCombo.getSelectedIndex(), rule);
        } else {
            // Any mode other than 0 or 1 encodes the preset combo index, which is -1 when the
            // combo was cleared for a custom gradient.
            attrs = CellAttributes3.encodeGradient(this.document, 268435479, -1, this.presetCombo.getSelectedIndex(), null, null, 0, 0, this.directionCombo.getSelectedIndex(), rule);
        }
        this.applyFill(attrs);
    }
    
    /**
     * Does nothing when no chart view is active. The edit action is created before the owner
     * receives the new attribute. Fill kind 2 is stored whatever mode produced attr.
     */
    protected void applyFill(final int attr) {
        final ChartControl control = ChartAccess.getChartViewWith(this.app, false, true);
        if (control != null) {
            final SpreadsheetView curComp = control.document.getBinder().getActiveSheet();
            // 受保护的工作表且未允许编辑对象时不修改
            if (curComp != null && curComp.getActiveSheet() != null && curComp.getActiveSheet().isShapeSelected() && (curComp.getActiveSheet().getProtectionFlags() & 0x2000) == 0x0) {
                return;
            }
            final ChartEditAction action = ChartActions.createEditAction(control);
            this.owner.setFillAttr(attr);
            this.owner.setFillKind(2);
            // The edit is recorded and the view refreshed only when commit succeeds. Recording
            // goes through one of three paths: a chart-selection commit, a formula apply over the
            // sheet's path and selected indices for drawing layers, or the shape mediator's
            // undoable-edit event.
            if (this.owner.commit()) {
                if (ChartUtils.isChartSelectionKind()) {
                    ChartHelper.commitChartEdit(control.getSurface(), control.getOwnerObject(), action, "填充效果");
                } else if (control.isDrawingLayer()) {
                    SheetFormulaUtil.applyFormula(control.getSurface(), action, "填充效果", curComp.getPath(), curComp.getSelectedIndices(), true, true, true);
                } else {
                    control.getSurface().getShapeMediator().fireUndoableEditUpdate(action, "填充效果");
                }
                ChartAccess.refreshChart(control);
                control.repaint();
                CommonKit.setModified(control.document, control.chartIndex, true);
                control.document.getBinder().refreshView();
                this.callback.restoreFocusToView();
            }
        }
    }
    
    @Override
    public void stateChanged(final ChangeEvent e) {
        e.getSource();
    }
    
    private void onEnter() {
    }
    
    private void onLeave() {
    }
    
    private void onModeChanged(final int n) {
    }
    
    private void onAngleChanged(final int n) {
    }
    
    @Override
    public void adjustmentValueChanged(final AdjustmentEvent e) {
        this.previewPanel.setColorsAndFractions(new Color[]{
            this.singleColorBox.getColor(),
            ColorUtil2.adjustBrightness(this.singleColorBox.getColor(), this.transparencyBar.getValue())
        }, new float[]{1.0f});
        if (!this.updating) {
            this.applyColorMode(0);
        }
    }
    
    /**
     * Called by willBeRemoved. It detaches this panel from every control it registered on and
     * nulls the fields. The panel must not be used afterwards, because the event and apply methods
     * dereference these fields.
     */
    protected void releaseResources() {
        this.app = null;
        this.parentPanel = null;
        this.ready = false;
        this.chartMode = false;
        this.owner = null;
        this.document = null;
        this.spareLabel = null;
        this.accentColor = null;
        this.savedState = null;
        this.menuData = null;
        this.menuGroup = null;
        if (this.angleAction != null) {
            this.angleAction = null;
        }
        this.colorSchemeNames = null;
        this.directionNames = null;
        this.linearAngleNames = null;
        this.originNames = null;
        this.angleValues = null;
        this.savedColors = null;
        this.savedPositions = null;
        this.savedTransparencies = null;
        this.savedPercents = null;
        this.spareLabel = null;
        if (this.hintField != null) {
            this.hintField.clearReference();
        }
        this.hintField = null;
        if (this.directionCombo != null) {
            this.directionCombo.removeActionListener(this);
            this.directionCombo = null;
        }
        this.titleBar = null;
        this.singleColorRadio = null;
        if (this.singleColorBox != null) {
            this.singleColorBox.removeActionListener(this);
            this.singleColorBox = null;
        }
        if (this.transparencyBar != null) {
            this.transparencyBar.removeAdjustmentListener(this);
            this.transparencyBar = null;
        }
        this.darkLabel = null;
        this.lightLabel = null;
        this.twoColorRadio = null;
        this.color1Label = null;
        if (this.firstColorBox != null) {
            this.firstColorBox.removeActionListener(this);
            this.firstColorBox = null;
        }
        this.color2Label = null;
        if (this.secondColorBox != null) {
            this.secondColorBox.removeActionListener(this);
            this.secondColorBox = null;
        }
        this.presetRadio = null;
        if (this.presetCombo != null) {
            this.presetCombo.removeActionListener(this);
            this.presetCombo = null;
        }
        this.directionLabel = null;
        if (this.directionCombo != null) {
            this.directionCombo.removeActionListener(this);
            this.directionCombo = null;
        }
        this.optionLabel = null;
        if (this.previewPanel != null) {
            this.previewPanel.removeListener(this);
            this.previewPanel.removePropertyChangeListener(this);
            this.previewPanel = null;
        }
        if (this.modeGroup != null) {
            this.modeGroup.removeEButtonGroupListener(this);
            this.modeGroup = null;
        }
        this.secondColor = null;
        this.firstColor = null;
        this.singleColor = null;
    }
    
    /**
     * Undoes the 300 offset in angleAction: index 0 gives 0 and index 305 gives 5. Index -1 gives
     * -301, which saveToBean writes unchanged because it is negative.
     */
    protected int getSelectedAngle() {
        return (this.angleAction.getSelectedIndex() == 0) ? 0 : (this.angleAction.getSelectedIndex() - 300);
    }
    
    /**
     * Returns copies of the rows ordered by ascending column 1. The sorted keys are matched back
     * to rows one by one, and each matched input row has its key overwritten with -1111, so
     * duplicate keys pick different rows. The caller's array is therefore changed, and it must
     * have at least one row. Keys 50, 0, 100 yield rows 1, 0, 2.
     */
    private int[][] sortRowsByKey(final int[][] rows) {
        final int rowCount = rows.length;
        int[] slotNums = new int[rowCount];
        for (int i = 0; i < rowCount; ++i) {
            slotNums[i] = rows[i][1];
        }
        Arrays.sort(slotNums);
        int[][] sortedRows = new int[rowCount][rows[0].length];
        for (int i = 0; i < rowCount; ++i) {
            final int slot = slotNums[i];
            for (int j = 0; j < rowCount; ++j) {
                if (rows[j][1] == slot) {
                    sortedRows[i] = rows[j].clone();
                    rows[j][1] = -1111;
                    break;
                }
            }
        }
        return sortedRows;
    }
    
    /**
     * Expected layout: [0] mode, [1] per-stop transparencies, [2] angle, [3] rotation, [4] packed
     * ARGB colors, [5] stop fractions. Indices 0, 2 and 3 must be Integers, because they are
     * unboxed. When all three arrays are present they must have equal lengths, or nothing is
     * restored.
     */
    void restoreState(final Object[] state) {
        final int mode = (int) state[0];
        final int[] transparencies = (int[]) state[1];
        final int angle = (int) state[2];
        final int rotation = (int) state[3];
        final int[] colors = (int[]) state[4];
        final float[] fractions = (float[]) state[5];
        if (colors != null && transparencies != null && fractions != null) {
            int ncolors = transparencies.length;
            int nfractions = fractions.length;
            if (colors.length != ncolors || colors.length != nfractions) {
                return;
            }
        }
        if (mode < 0 && colors == null) {
            return;
        }
        // Colors are absent while the mode is non-negative, so the direction is cleared and
        // disabled and the empty hint is shown instead.
        if (colors == null) {
            this.directionCombo.setSelectedIndex(-1);
            this.directionCombo.setEnabled(false);
            this.showEmptyHint();
            return;
        }
        this.directionCombo.setSelectedIndex(mode);
        int count = colors.length;
        int[] percetns = new int[count];
        int[][] data = new int[count][5];
        for (int i = 0; i < count; ++i) {
            int[] arrRepeat = data[i];
            arrRepeat[0] = colors[i];
            // The fraction becomes a whole percent, so 0.25 gives 25. Column 3 turns alpha into a
            // rounded percent: alpha 255 gives 0, alpha 0 gives 100, and alpha 128 gives (int)(100
            // - 50.196 + 0.5) = 50.
            arrRepeat[1] = (int) (fractions[i] * 100.0f);
            arrRepeat[2] = transparencies[i];
            arrRepeat[3] = (int)(100.0f - ((colors[i] >> 24 & 0xFF) / 255.0f) * 100.0f + 0.5);
            arrRepeat[4] = arrRepeat[0];
            arrRepeat[0] = TransparencyUtil.apply(arrRepeat[4], transparencies[i]);
            percetns[i] = arrRepeat[3];
        }
        this.savedMode = mode;
        this.savedAngle = angle;
        // A stored angle a selects index a - 4 + 300, which is the inverse of saveToBean's +4. In
        // mode 0 this selection is then replaced by the rotation mapped through angleToIndex, so
        // rotation 90 selects 301 and an unlisted rotation such as 60 selects -1.
        if (angle >= 0) {
            this.angleAction.setSelectedIndex(angle - 4 + 300);
        }
        this.savedRotation = (float) rotation;
        if (mode == 0) {
            int iw = this.angleToIndex(rotation);
            this.angleAction.setSelectedIndex((iw < 0) ? -1 : (iw + 300));
        }
        this.savedColors = colors;
        // Positions are kept as whole percents, for the same fraction-times-100 conversion as
        // above.
        this.savedPositions = new int[count];
        for (int i = 0; i < count; ++i) {
            this.savedPositions[i] = (int) (fractions[i] * 100.0f);
        }
        this.savedTransparencies = transparencies;
        this.savedPercents = percetns;
        if (mode == -1) {
            this.directionCombo.setEnabled(false);
        }
    }
    
    /**
     * Reverse lookup into the angleValues order: 45 gives 0, 315 gives 5 and 225 gives 7. Any
     * angle not in the table gives -1.
     */
    private int angleToIndex(final int angle) {
        return (angle == 45) ? 0 : ((angle == 90) ? 1 : ((angle == 135) ? 2 : ((angle == 0) ? 3 : ((angle == 180) ? 4 : ((angle == 315) ? 5 : ((angle == 270) ? 6 : ((angle != 225) ? -1 : 7)))))));
    }
    
    /**
     * Only the direction and the angle are compared. The direction must match savedMode, and a
     * non-zero angle selection must match savedAngle.
     */
    protected boolean isModified() {
        if (!this.dirty) {
            return false;
        }
        if (this.savedMode != this.directionCombo.getSelectedIndex()) {
            return true;
        }
        if (this.angleAction.getSelectedIndex() != 0 && this.savedAngle != this.getSelectedAngle()) {
            return true;
        }
        int colorCount = this.savedColors != null ? this.savedColors.length : 1;
        return false;
    }
    
    public void onTabChanged(final int n) {
    }
    
    /**
     * Null or empty input gives a new zero-filled array of the requested length. An array that is
     * already long enough is returned as is, not copied or cut. Otherwise it is copied into a
     * zero-padded array, so [0.5] with length 3 gives [0.5, 0, 0].
     */
    private float[] padArray(final float[] array, final int length) {
        if (array == null || array.length == 0) {
            return new float[length];
        }
        int arrLen = array.length;
        if (arrLen >= length) {
            return array;
        }
        float[] arrBase = new float[length];
        for (int i = 0; i < arrLen; ++i) {
            arrBase[i] = array[i];
        }
        return arrBase;
    }
    
    /**
     * The target length is the number of colors; with null or no colors nothing is done.
     */
    private void padAll(final Color[] colors, final float[] fractions, final float[] positions, final float[] transparencies) {
        if (colors == null || colors.length == 0) {
            return;
        }
        int nmax = colors.length;
        this.padArray(fractions, nmax);
        this.padArray(positions, nmax);
        this.padArray(transparencies, nmax);
    }
    
    /**
     * Chart mode reads width as the direction, height as the angle and angle as the angle-present
     * flag, with isMixed for mixed selections. Other mode reads maxWidth, minHeight, ratio and
     * isMixedFill. A mixed selection clears and disables the direction and shows the empty hint.
     */
    protected void loadFromBean(final StyleAttributes bean) {
        if (this.chartMode) {
            if (bean.isMixed()) {
                this.directionCombo.setSelectedIndex(-1);
                this.directionCombo.setEnabled(false);
                this.showEmptyHint();
                this.savedMode = -1;
            } else {
                this.directionCombo.setSelectedIndex(bean.getWidth());
                this.savedMode = bean.getWidth();
                // The angle is selected only for a positive direction with a non-negative flag,
                // using the same value - 4 + 300 encoding as restoreState.
                if (bean.getAngle() >= 0.0f && bean.getWidth() != 0 && bean.getWidth() > 0) {
                    this.angleAction.setSelectedIndex(bean.getHeight() - 4 + 300);
                }
                if (bean.getWidth() == -1) {
                    this.directionCombo.setEnabled(false);
                }
                this.padAll(bean.getColors(), bean.getOffsets(), bean.getStops(), bean.getMargins());
            }
        } else if (bean.isMixedFill()) {
            this.directionCombo.setSelectedIndex(-1);
            this.directionCombo.setEnabled(false);
            this.showEmptyHint();
        } else {
            int direction = bean.getMaxWidth();
            // The ratio is truncated before the check, so a ratio of -0.5 becomes 0 and still
            // counts as set.
            boolean angleSet = (int) bean.getRatio() >= 0;
            this.directionCombo.setSelectedIndex(direction);
            if (angleSet && direction != 0 && direction > 0) {
                this.angleAction.setSelectedIndex(bean.getMinHeight() - 4 + 300);
            }
            if (direction == -1) {
                this.directionCombo.setEnabled(false);
            }
            this.padAll(bean.getPalette(), bean.getPositions(), bean.getTangents(), bean.getCurve());
        }
    }
    
    /**
     * Places a disabled, gray-bordered field at fixed, unscaled coordinates over the controls. Its
     * showing state is what saveToBean checks to set the bean's enabled flag.
     */
    private void showEmptyHint() {
        EBeanUtilities.added(this.hintField, this, 14, 116, 238, LayoutMetrics.fieldHeight);
        this.hintField.setEnabled(false);
        this.hintField.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        this.setHintEnabled(false);
    }
    
    /**
     * Writes the direction index and the angle back in the encoding loadFromBean reads. A
     * non-negative angle gets +4, so angle index 305 (angle 5) is saved as 9 and loads back as
     * 305. In chart mode the angle is skipped when no direction is selected.
     */
    protected void saveToBean(final StyleAttributes bean) {
        int dir = this.directionCombo.getSelectedIndex();
        if (this.chartMode) {
            bean.setWidth(dir);
            if (dir != -1) {
                int angle = this.getSelectedAngle();
                if (angle >= 0) {
                    angle += 4;
                }
                bean.setHeight(angle);
            }
            if (this.hintField.isShowing()) {
                bean.setEnabled(true);
            }
        } else {
            bean.setMaxWidth(dir);
            int angle = this.getSelectedAngle();
            if (angle >= 0) {
                angle += 4;
            }
            bean.setMinHeight(angle);
        }
    }
    
    private void setHintEnabled(final boolean b) {
    }
    
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
    }
    
    /**
     * These SwatchSelectable and ITaskPanel queries return fixed values: zero for counts, rows,
     * columns, selection, focus and minimum height, and null for the component and for checkInfo.
     */
    @Override
    public int getCount() {
        return 0;
    }
    
    @Override
    public int getColumns() {
        return 0;
    }
    
    @Override
    public int getRows() {
        return 0;
    }
    
    @Override
    public int getSelected() {
        return 0;
    }
    
    @Override
    public void setSelected(final int value) {
    }
    
    @Override
    public int getFocused() {
        return 0;
    }
    
    @Override
    public void setFocused(final int value) {
    }
    
    @Override
    public Object checkInfo(final int code, final Object param) {
        return null;
    }
    
    @Override
    public JComponent getComponent() {
        return null;
    }
    
    @Override
    public void willBeRemoved() {
        this.releaseResources();
    }
    
    @Override
    public int getMinHeight(final int width) {
        return 0;
    }
    
    @Override
    public void hasBeenAdded() {
    }
}
