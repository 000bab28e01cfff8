/*
 * Builds and runs the indent and spacing page of a paragraph dialog. createComponents lays out
 * combos, unit spinners, checkboxes and a live ParagraphPreview, then loadFromModel fills them
 * from the DrawSource given to the constructor. While the user edits, actionPerformed,
 * stateChanged and the key handlers keep combos, spinners and preview in step, using the listening
 * flag so that combo changes made in code do not reseed values. validateInput checks the fields;
 * createModel then builds a fresh DrawSource, writing every setting in mode 2 or only changed ones
 * otherwise, and records whether anything changed. releaseResources detaches listeners and drops
 * references, so it must come last.
 */
package app.ui.typeset;

import game.commonkit.Binder;
import game.commonkit.DlgUtility;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.chart.style2.DrawSource;
import app.ui.combo.UnitSpinnerPanel;
import app.controls.spinner.AlignParams;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import office.formatting.FormatLabels;
import doc.measure.units.UnitLabels;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.doc.model.DocumentModel;
import app.style.dialog.ParagraphPreview;
import app.view.editor.EditorView;

import ui.LayoutMetrics;
import layout.geometry.CellVisitState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 文字段落对话框缩进面板
 */
public class ParagraphIndentPanel extends EPanel implements ActionListener, ChangeListener, KeyListener, EButtonGroupListener {
    
    private AppContext2 document;
    private int unitMode;
    /**
     * Set from the dialog's isCompactMode(). When true, the preview, right indent, checkboxes and
     * direction row are not placed, percent and automatic units are turned off, and the label
     * columns are measured differently.
     */
    private boolean isRtl;
    /**
     * DPI-adjusted pixel step that the preview line-spacing formulas subtract for line spacing
     * type 4, in place of baseIndentPx.
     */
    private int indentStep;
    private UnitSpinnerPanel leftIndentField;
    private UnitSpinnerPanel rightIndentField;
    private UnitSpinnerPanel spaceBeforeField;
    private UnitSpinnerPanel spaceAfterField;
    private UnitSpinnerPanel measureField;
    /**
     * Compared by reference against UnitSpinnerPanel.getUnitText() for the indent fields; the
     * code's own comments name it the character unit.
     */
    final String unitLabelFirst = "\u5b57\u7b26";
    /**
     * Compared by reference against the spacing fields' unit text; the code's own comments name it
     * the line unit.
     */
    final String unitLabelSecond = "\u884c";
    /**
     * Passed to setLimits and convertUnitValue as the target unit, so converted values come back
     * in the points that maxLimit's comment and getTotalIndent's doc use.
     */
    final String unitLabelThird = "\u78C5";
    private boolean hasDirectionOptions;
    private ERadioButton rightToLeftRadio;
    private ERadioButton leftToRightRadio;
    private EButtonGroup directionGroup;
    /**
     * Direction read from the model; createModel compares the radio group's index with it to
     * decide whether to flag a direction change.
     */
    private byte directionIndex;
    private ETitle generalTitle; // 面板的标题
    private ETitle spacingTitle;
    private ETitle indentTitle;
    private ParagraphDialog host;
    private DrawSource paragraphModel; // 当前选定的参数集
    private EComboBox alignCombo;
    private EComboBox outlineCombo;
    private EComboBox specialCombo;
    private ParagraphPreview preview;
    protected AlignParams leftSpinner;
    protected AlignParams rightSpinner;
    protected AlignParams spaceBeforeSpinner;
    protected AlignParams spaceAfterSpinner;
    protected AlignParams measureSpinner;
    protected AlignParams settingSpinner;
    protected EComboBox lineSpacingCombo;
    private ECheckBox suppressSpaceCheckbox;
    private ECheckBox gridAlignCheckbox;
    private ECheckBox autoRightIndentCheckbox;
    private boolean leftIndentUnset;
    private boolean rightIndentUnset;
    private boolean specialIndentUnset;
    /**
     * Combo indexes read by loadFromModel; collectChanges compares the user's current choices
     * against them. -1 means nothing was loaded.
     */
    private int alignIndex = -1;
    private int outlineIndex = -1;
    private int lineSpacingIndex = -1;
    private int specialIndex = -1;
    /**
     * Loaded indent amounts, in points and in characters. Each indent keeps both so collectChanges
     * can compare against whichever unit the field shows when the model is built. First-line
     * values are stored as magnitudes only.
     */
    private float leftIndentPoints;
    private float rightIndentPoints;
    private float firstLineIndentPoints;
    private float leftIndentChars;
    private float rightIndentChars;
    private float firstLineIndentChars;
    /**
     * Loaded paragraph spacing in points and in lines; loadFromModel and collectChanges treat -1
     * and 1585 as markers rather than amounts.
     */
    private float spaceBeforePoints;
    private float spaceAfterPoints;
    private float spaceBeforeLines;
    private float spaceAfterLines;
    /**
     * Loaded line spacing amount, after loadFromModel has taken off the grid offset of the
     * selection for the multiple types.
     */
    private float lineSpacingValue;
    private int lastAlignIndex = -1; // 组合框当前的选中索引
    /**
     * Current special-indent and line-spacing selections as the handlers see them; collectChanges
     * and collectDefaults read these instead of the combos and may rewrite them while building the
     * model.
     */
    private int lastSpecialIndex = -1;
    private int lastLineIndex = -1;
    /**
     * Last custom factor for line spacing type 5; the setting spinner gets it back when the user
     * returns to that type.
     */
    private float exactSpacing = (float) (3.d);
    /**
     * Last point value for line spacing types 3 and 4, starting at baseIndentPx. Used to refill
     * the setting spinner and to size the preview spacing.
     */
    private float lastSettingValue;
    private float baseIndentPx; // 缩进基准值(像素)
    /**
     * Spinner increment chosen in createComponents from the unit in effect: 1 for percent, 0.5 for
     * characters and lines, 0.1 or 1 otherwise.
     */
    private double stepValue;
    private int mode; // 取值: 0 或<br>1 或<br>2 或<br>3
    private boolean allowSnap;
    private boolean allowAlign;
    /**
     * Chooses the preview base indent when the document is in view mode 2.
     */
    private int layoutType;
    private float pageWidth;
    /**
     * Upper limit of the point entry for line spacing; maxIndentValue is the same limit passed
     * through DlgUtility.toLines and rounded to two decimals, used as the upper bound for
     * multiples.
     */
    private int maxIndent;
    private float maxIndentValue;
    private int unitType;
    /**
     * When false, actionPerformed does not seed a measure value on a special-indent change and
     * returns early on a line-spacing change; the handlers clear it around their own
     * setSelectedIndex calls so typed input survives.
     */
    private boolean listening = true;
    /**
     * Set by keyPressed and keyTyped on the setting editor and cleared in stateChanged, so that a
     * "0" typed on the keyboard is not immediately replaced by the type's minimum.
     */
    private boolean typingInSetting;
    private boolean outlineChanged;
    /**
     * Per-field flags handed to setUnitMode. Seeded from the character-unit option in
     * createComponents, then reset by loadFromModel depending on whether each loaded value is held
     * in characters or lines.
     */
    private boolean leftAutoFlag;
    private boolean rightAutoFlag;
    private boolean measureAutoFlag;
    /**
     * Checkbox states read from the model; createModel compares the final checkbox states with
     * them before flagging the setting as modified.
     */
    private byte gridState;
    private byte snapState;
    private boolean beforeAutoFlag;
    private boolean afterAutoFlag;
    /**
     * Error flag shared by getSpinnerFloats, parseSpinnerValue, the range checks and every
     * showDialog result. Each caller reads it right after the call that set it, so moving calls
     * between a write and its read changes behaviour.
     */
    private boolean hasError;
    /**
     * Set by validateInput or showInputError and reported through isInputInvalid.
     */
    private boolean invalidInput;
    /**
     * Set whenever collectChanges or createModel flags a setting as modified. The shown code only
     * ever sets it to true, so once a model reports a change this panel keeps reporting it.
     */
    private boolean changed;
    /**
     * Points per character when character indents are passed to the preview; for example 2
     * characters give 2 * 10.5 + 0.5 = 21.5.
     */
    private float charScale = (float) (10.5d);
    /**
     * -1 means no default font size was given; the code then uses 21, and actionPerformed stores
     * that fallback back into this field, which getTotalIndent also sees.
     */
    private float defaultFontSize = (float) ( -1.d);
    private int gridMode;
    private String outlineLevelName; // 大纲级别名称
    /**
     * Auto-right-indent state read from the model, compared in createModel with the final checkbox
     * state.
     */
    private byte autoRightIndentState;
    private final int maxLimit = 1584; // 最大限制(磅)
    
    /**
     * 创建一个为文字段落选项卡提供缩进设置的面板
     *
     * @param app 应用程序对象
     * @param dialog 文字段落对话框
     * @param paragraphParams 当前选定的参数集合
     * @param preview 文字段落对话框的预览面板
     * @param mode 当前使用类型, 取值: 0 或<br>1 或<br> 2 或<br>3
     * @param layoutType 版面类型
     * @param defaultFontSize 默认字号
     * @param gridMode 当前文档的网格模式
     * @param outlineLevelName 大纲级别名称
     * @param maxIndent 最大缩进值
     * @param allowSnap 是否允许"在相同样式的段落间不添加空格"
     * @param allowAlign 是否允许更改对齐方式
     */
    public ParagraphIndentPanel(AppContext2 app, ParagraphDialog dialog, Object paragraphParams,
            ParagraphPreview preview, int mode, int layoutType, float defaultFontSize,
            int gridMode, String outlineLevelName, int maxIndent, boolean allowSnap,
            boolean allowAlign) {
        
        // Only stores references and settings. No widget exists until createComponents runs, and
        // every other method depends on those widgets.
        host = dialog;
        document = app;
        // The parameter object is cast here, so anything other than a DrawSource fails with
        // ClassCastException at construction.
        paragraphModel = (DrawSource) paragraphParams;
        this.preview = preview;
        this.mode = mode;
        this.layoutType = layoutType;
        
        this.defaultFontSize = defaultFontSize;
        this.gridMode = gridMode;
        this.outlineLevelName = outlineLevelName;
        this.maxIndent = maxIndent;
        
        this.allowSnap = allowSnap;
        this.allowAlign = allowAlign;
        isRtl = dialog.isCompactMode();
    }
    
    /**
     * 构造面板中的组件
     */
    protected void createComponents() {
        
        // Null layout: every widget below is placed with explicit coordinates through added or
        // addWithLabel, so positions depend on the order in which widgets are placed.
        this.setLayout(null);
        unitType = document.getOptions().getMeasureUnit(); // 文档默认单位
        boolean allowRatio = false;
        // Percent units are allowed only outside mode 1, never in compact layout, and only when
        // the options use them; loadFromModel repeats the same test.
        if (mode != 1) {
            allowRatio = isRtl ? false : document.getOptions().usesPercentUnit(); // 允许 %?
        }
        pageWidth = 1584.0F;
        pageWidth = (float) Binder.round(pageWidth, 2.d);
        // Automatic character and line units follow the options' character-unit setting, except in
        // compact layout where they are off.
        boolean allowAuto = isRtl ? false : document.getOptions().isCharUnit(document);
        maxIndentValue = (float) Binder.round(DlgUtility.toLines(maxIndent), 2.d);
        
        // Preview base indent in pixels. In view mode 2 the layoutType picks a larger base (44, 32
        // or 24 before DPI adjustment); lastSettingValue starts from the same number.
        baseIndentPx = UIConstants.DPIAdjust(8); // 缩进基准值(像素)
        indentStep = UIConstants.DPIAdjust(13);
        if (document.viewMode == 2) {
            if (layoutType == 0) {
                baseIndentPx = UIConstants.DPIAdjust(44);
            } else if (layoutType == 1) {
                baseIndentPx = UIConstants.DPIAdjust(32);
            } else {
                baseIndentPx = UIConstants.DPIAdjust(24);
            }
        }
        lastSettingValue = baseIndentPx;
        
        // In compact layout the preview is not added to the panel, yet it still receives the base
        // size and all later updates.
        if (!isRtl) {
            this.add(preview);
        }
        preview.setBaseSize((int) baseIndentPx);
        
        alignCombo = new EComboBox(DrawSource.alignmentNames, LayoutMetrics.comboWidth);
        alignCombo.setSelectedIndex(0);
        
        afterAutoFlag = allowAuto;
        beforeAutoFlag = allowAuto;
        measureAutoFlag = allowAuto;
        rightAutoFlag = allowAuto;
        leftAutoFlag = allowAuto;
        
        unitMode = unitType == 2 ? 1 : 2;
        // Mode 1 offers the basic unit list for every field; the other modes offer character units
        // for indents and a list that includes the automatic choice for spacing.
        String[] unitNames = mode == 1 ? UnitLabels.basicUnitNames : UnitLabels.charUnitNames;
        String[] autoUnits = mode == 1 ? UnitLabels.basicUnitNames
                : UnitLabels.charAutoUnitNames;
        String primaryUnit;
        String secondaryUnit;
        // Unit and step in priority order: percent for all fields with step 1; characters for
        // indents and lines for spacing with step 0.5; otherwise the preferred unit for indents
        // and points for spacing, with step 0.1 for unit types 0 and 1 and 1 for the rest.
        if (allowRatio) {
            primaryUnit = secondaryUnit = DlgUtility.percentUnit();
            stepValue = 1.d;
        } else if (allowAuto) {
            primaryUnit = DlgUtility.charUnit();
            secondaryUnit = DlgUtility.lineUnit();
            stepValue = 0.5d;
        } else {
            primaryUnit = DlgUtility.getUnitName(unitType); // 首选项单位
            secondaryUnit = DlgUtility.pointUnit();
            if (unitType == 0 || unitType == 1) {
                stepValue = 0.1d;
            } else {
                stepValue = 1;
            }
        }
        
        // Each AlignParams is handed this panel, and releaseResources later removes the panel as
        // their change listener; stateChanged tells the spinners apart by identity.
        leftSpinner = new AlignParams(0, stepValue, LayoutMetrics.spinnerWidth, 2, primaryUnit, this);
        rightSpinner = new AlignParams(0, stepValue, LayoutMetrics.spinnerWidth, 2, primaryUnit, this);
        spaceBeforeSpinner = new AlignParams(0, stepValue, LayoutMetrics.spinnerWidth, 2, secondaryUnit, this);
        spaceAfterSpinner = new AlignParams(0, stepValue, LayoutMetrics.spinnerWidth, 2, secondaryUnit, this);
        measureSpinner = new AlignParams(0, stepValue, LayoutMetrics.spinnerWidth, 2, primaryUnit, this);
        leftIndentField = new UnitSpinnerPanel(leftSpinner, -1, unitNames);
        
        rightIndentField = new UnitSpinnerPanel(rightSpinner, -1, unitNames);
        spaceBeforeField = new UnitSpinnerPanel(spaceBeforeSpinner, -1, autoUnits);
        spaceAfterField = new UnitSpinnerPanel(spaceAfterSpinner, -1, autoUnits);
        measureField = new UnitSpinnerPanel(measureSpinner, -1, unitNames);
        
        // Width of the right-hand label column: the wider of the outline label and
        // specialIndentNames[2], plus a gap. The special and line-spacing combos are sized from
        // the same measurement plus a row height.
        String tstring = "\u5927\u7eb2\u7ea7\u522b(O)".concat(":"); // 大纲级别(O) + 冒号
        int sleft = LayoutMetrics.gap + Math.max(host.fontMetrics.stringWidth(tstring),
                host.fontMetrics.stringWidth(DrawSource.specialIndentNames[2]));
        outlineCombo = new EComboBox(DrawSource.outlineLevelNames, LayoutMetrics.comboWidth + 0);
        outlineCombo.setMaximumRowCount(6);
        specialCombo = new EComboBox(DrawSource.specialIndentNames,
                LayoutMetrics.gap + Math.max(host.fontMetrics.stringWidth(tstring),
                        host.fontMetrics.stringWidth(DrawSource.specialIndentNames[2]) + LayoutMetrics.rowHeight));
        lineSpacingCombo = new EComboBox(DrawSource.lineSpacingNames,
                LayoutMetrics.gap + Math.max(host.fontMetrics.stringWidth(tstring),
                        host.fontMetrics.stringWidth(DrawSource.specialIndentNames[2]) + LayoutMetrics.rowHeight));
        lineSpacingCombo.setSelectedIndex(0);
        
        // The line spacing value starts as a point entry from 0 to maxLimit; actionPerformed
        // rewrites its limits, step and unit each time the line spacing type changes.
        settingSpinner = new AlignParams(0, 1, LayoutMetrics.spinnerWidth, 2, DlgUtility.pointUnit(), this);
        settingSpinner.setLimit(0, maxLimit, true, false, 0);
        
        // Indents accept -maxLimit to maxLimit and the measure 0 to maxLimit. Spacing goes down to
        // -1, which lets the down arrow step below 0 into the automatic branch of stateChanged.
        leftIndentField.setLimits(-maxLimit, maxLimit, true, false, 0, unitLabelThird);
        rightIndentField.setLimits(-maxLimit, maxLimit, true, false, 0, unitLabelThird);
        measureField.setLimits(0, maxLimit, true, false, 0, unitLabelThird);
        spaceBeforeField.setLimits( -1, maxLimit, false, false, 0, unitLabelThird);
        spaceAfterField.setLimits( -1, maxLimit, false, false, 0, unitLabelThird);
        
        leftSpinner.setEventFlag(true);
        rightSpinner.setEventFlag(true);
        measureSpinner.setEventFlag(true);
        spaceBeforeSpinner.setEventFlag(true);
        spaceAfterSpinner.setEventFlag(true);
        settingSpinner.setEventFlag(true);
        
        outlineCombo.setSelectedIndex(0);
        specialCombo.setSelectedIndex(0);
        // The direction row exists only when the host reports a ruler and the layout is not
        // compact; otherwise directionGroup stays null, and createModel guards on the same flag.
        hasDirectionOptions = host.hasRuler();
        int tw = isRtl ? LayoutMetrics.titleWidth : ParagraphDialog.panelWidth;
        generalTitle = new ETitle("\u5e38\u89c4",
                tw - LayoutMetrics.gap - LayoutMetrics.gap); // 常规
        
        generalTitle.added(this, LayoutMetrics.gap, 0);
        int panelx = LayoutMetrics.gap + LayoutMetrics.gap;
        int fw = 0;
        // Width of the left label column: the wider of the alignment and space-before labels, in
        // compact layout also the before-text label, plus a gap.
        int mw = Math.max(host.fontMetrics.stringWidth("\u5bf9\u9f50\u65b9\u5f0f(G)".concat(":")), // 对齐方式(G):
                host.fontMetrics.stringWidth("\u6bb5\u524d(B)".concat(":"))); // 段前(B):
        if (isRtl) {
            mw = Math.max(mw,
                    host.fontMetrics.stringWidth("\u6587\u672c\u4e4b\u524d(R)".concat(":"))); // 文本之前(R):
        }
        
        mw += LayoutMetrics.gap;
        alignCombo.added(this, panelx, generalTitle.getY() + LayoutMetrics.titleHeight,
                new ELabel("\u5bf9\u9f50\u65b9\u5f0f(G)".concat(":"), 'g'), mw, host); // 对齐方式(G):
        
        // 方向
        if (hasDirectionOptions && !isRtl) {
            // With the direction row the indent title moves down one row below the right-to-left
            // radio; otherwise it sits directly under the alignment row.
            new ELabel("\u65b9\u5411:").added(this, panelx, alignCombo.getY() + LayoutMetrics.rowHeight); // 方向:
            rightToLeftRadio = new ERadioButton("\u4ece\u53f3\u5411\u5de6(H)", true, 'H'); // 从右向左(H)
            rightToLeftRadio.added(this, panelx + mw - LayoutMetrics.gap / 2,
                    alignCombo.getY() + LayoutMetrics.rowHeight);
            indentTitle = new ETitle("\u7f29\u8fdb",
                    ParagraphDialog.panelWidth - LayoutMetrics.gap - LayoutMetrics.gap); // 缩进
            indentTitle.added(this, LayoutMetrics.gap, rightToLeftRadio.getY() + LayoutMetrics.rowHeight);
        } else {
            indentTitle = new ETitle("\u7f29\u8fdb",
                    tw - LayoutMetrics.gap - LayoutMetrics.gap); // 缩进
            indentTitle.added(this, LayoutMetrics.gap, alignCombo.getY() + LayoutMetrics.rowHeight);
        }
        
        String iString = (isRtl ? "\u6587\u672c\u4e4b\u524d(R)" : "\u5de6(L)").concat(":"); // 文本之前(R): 或 左(L):
        leftIndentField.addWithLabel(this, panelx, indentTitle.getY() + LayoutMetrics.rowHeight,
                new ELabel(iString, isRtl ? 'R' : 'L'), mw, host);
        if (!isRtl) {
            rightIndentField.addWithLabel(this, panelx, leftIndentField.getY() + LayoutMetrics.lineHeight
                    + LayoutMetrics.spacing, new ELabel("\u53f3(R)".concat(":"), 'R'), mw, host); // 右(R)
        }
        
        // The checkbox is checked when the model state is 2, and its last argument becomes true in
        // mode 2 or when the model state is 1. In compact layout it is created and enabled per
        // mode but not placed.
        boolean selectState = mode == 2;
        autoRightIndentState = paragraphModel.getAutoAdjustRightIndent();
        if (autoRightIndentState == 1) {
            selectState = true;
        }
        autoRightIndentCheckbox = new ECheckBox(
                "\u5982\u679c\u5b9a\u4e49\u4e86\u6587\u6863\u7f51\u683c\uff0c\u5219\u81ea\u52a8\u8c03\u6574\u53f3\u7f29\u8fdb(D)",
                autoRightIndentState == 2, 'D',
                host, this, selectState);
        if (!isRtl) {
            autoRightIndentCheckbox.added(this, panelx,
                    rightIndentField.getY() + LayoutMetrics.lineHeight);
            autoRightIndentCheckbox.setState(autoRightIndentState);
        }
        
        // Disabled in mode 1; the grid checkbox below follows the same rule.
        autoRightIndentCheckbox.setEnabled(mode != 1);
        spacingTitle = new ETitle("\u95f4\u8ddd", // 间距
                tw - LayoutMetrics.gap - LayoutMetrics.gap);
        
        // The spacing title sits one block below the auto-right-indent checkbox, or directly under
        // the left indent in compact layout where that checkbox and the right indent are not
        // shown.
        spacingTitle.added(this, LayoutMetrics.gap, isRtl
                ? (leftIndentField.getY() + LayoutMetrics.lineHeight + LayoutMetrics.spacing)
                : (autoRightIndentCheckbox.getY() + LayoutMetrics.blockHeight));
        
        // 段前(B):
        spaceBeforeField.addWithLabel(this, panelx, spacingTitle.getY() + LayoutMetrics.lineHeight,
                new ELabel("\u6bb5\u524d(B)".concat(":") , 'B'), mw, host);
        // 段后(E):
        spaceAfterField.addWithLabel(this, panelx, spaceBeforeField.getY() + LayoutMetrics.lineHeight
                + LayoutMetrics.spacing, new ELabel("\u6bb5\u540e(E)".concat(":"), 'e'), mw, host);
        
        // Gap between the two columns: panel width minus the right label column, the left label
        // column and two spinner widths, halved. When negative, the static
        // ParagraphDialog.panelWidth is widened by the shortfall plus two gaps, which every later
        // reader of that field sees. Example: width 400, sleft 80, mw 70, spinner 140 give (400 -
        // 80 - 70 - 280) / 2 = -15, so the width becomes 415 plus two gaps.
        int space = (int) ((ParagraphDialog.panelWidth - sleft - mw
                - 2 * spaceBeforeField.getPreferredSize().getWidth()) / 2);
        if (space < 0) {
            ParagraphDialog.panelWidth = ParagraphDialog.panelWidth + Math.abs(space) + 2 * LayoutMetrics.gap;
            space = 2 * LayoutMetrics.spacing;
        }
        
        // x position of the right-hand column; in compact layout the variable is reused as the
        // label width of the special and line-spacing labels instead.
        int col2 = (int) (ParagraphDialog.panelWidth - sleft - spaceBeforeField.getPreferredSize().getWidth()
                - space + LayoutMetrics.gap - 0 - 0);
        int col3; // 第三列的宽度
        if (isRtl) {
            col2 = Math.max(
                    host.fontMetrics.stringWidth("\u7279\u6b8a\u683c\u5f0f(S)".concat(":")), // 特殊格式(S) + 冒号
                    host.fontMetrics.stringWidth("\u884c\u8ddd(N)".concat(":"))) + LayoutMetrics.gap; // 行距(N) + 冒号
        }
        
        if (!isRtl) {
            outlineCombo.added(this, col2, alignCombo.getY(),
                    new ELabel("\u5927\u7eb2\u7ea7\u522b(O)".concat(":") , 'O'), sleft + LayoutMetrics.extraWidth, host); // 大纲级别(O):
        }
        
        if (hasDirectionOptions && !isRtl) {
            leftToRightRadio = new ERadioButton("\u4ece\u5de6\u5411\u53f3(F)", true, 'F'); // 从左向右(F)
            leftToRightRadio.added(this, col2 - LayoutMetrics.gap / 2,
                    alignCombo.getY() + LayoutMetrics.rowHeight);
            // The group lists left-to-right first, so index 1 selects right-to-left, and that
            // index mirrors the preview.
            directionGroup = new EButtonGroup(
                    new ERadioButton[] {leftToRightRadio, rightToLeftRadio }, host, this);
            directionIndex = paragraphModel.getDirection();
            directionGroup.setSelectIndex(directionIndex);
            preview.setMirrored(directionIndex == 1);
        }
        
        // In compact layout the second column starts just right of the spacing fields at rtlX with
        // col2 as label width; in normal layout the combos go at col2 and receive -1 as label
        // width.
        int rtlX = spaceBeforeField.getX() + spaceBeforeField.getWidth() + LayoutMetrics.gap;
        // 特殊格式(S)
        specialCombo.added(this, isRtl ? rtlX : col2, indentTitle.getY() + LayoutMetrics.rowHeight,
                new ELabel("\u7279\u6b8a\u683c\u5f0f(S)".concat(":") , 'S'), isRtl ? col2 : -1, host);
        // 行距(N)
        lineSpacingCombo.added(this, isRtl ? rtlX : col2, spacingTitle.getY() + LayoutMetrics.rowHeight,
                new ELabel("\u884c\u8ddd(N)".concat(":") , 'n') , isRtl ? col2 : -1, host);
        
        // Label width for the measure and setting fields; in compact layout it is replaced by the
        // wider of those two labels plus a gap.
        col3 = tw - 5 * LayoutMetrics.gap - mw - col2 - LayoutMetrics.spinnerWidth
                - specialCombo.getWidth();
        // Half of what is left of the panel width after the combo width, the column position and
        // the combo label column; normal layout places the measure and setting spinners at
        // panelWidth - comboWidth - rightSpace - gap.
        int rightSpace = (ParagraphDialog.panelWidth - LayoutMetrics.comboWidth - (isRtl ? rtlX : col2) - (isRtl ? col2 : -1)
                - (LayoutMetrics.gap + Math.max(host.fontMetrics.stringWidth(tstring),
                        host.fontMetrics.stringWidth(DrawSource.specialIndentNames[2]) + LayoutMetrics.rowHeight))) / 2;
        if (isRtl) {
            col3 = Math.max(
                    host.fontMetrics.stringWidth("\u5ea6\u91cf\u503c(Y)".concat(":")), // 度量值(Y) + 冒号
                    host.fontMetrics.stringWidth("\u8bbe\u7f6e\u503c(A)".concat(":"))) + LayoutMetrics.gap; // 设置值(A) + 冒号
        }
        
        int col3x = lineSpacingCombo.getX() + specialCombo.getWidth() + LayoutMetrics.gap;
        // 度量值(Y):
        measureField.addWithLabel(this, isRtl ? col3x : ParagraphDialog.panelWidth - LayoutMetrics.comboWidth - rightSpace - LayoutMetrics.gap - 0, indentTitle.getY() + LayoutMetrics.rowHeight, new ELabel("\u5ea6\u91cf\u503c(Y)".concat(":") , 'y') , isRtl ? col3 : -1, host);
        // 设置值(A)
        settingSpinner.added(this, isRtl ? col3x : ParagraphDialog.panelWidth - LayoutMetrics.comboWidth - rightSpace - LayoutMetrics.gap - 0, spacingTitle.getY() + LayoutMetrics.rowHeight, new ELabel("\u8bbe\u7f6e\u503c(A)".concat(":") , 'A') , isRtl ? col3 : -1, host);
        
        // These key listeners feed keyPressed, keyTyped and keyReleased, which switch the special
        // and line-spacing combos as the user types.
        measureSpinner.getEditor().addKeyListener(this);
        settingSpinner.getEditor().addKeyListener(this);
        // Width the compact layout needs to fit the third column; only compact layout widens the
        // static panel width with it.
        int neededWidth = col3x + Math.max(LayoutMetrics.spinnerWidth + Math.max(host.fontMetrics.stringWidth("\u8bbe\u7f6e\u503c(A)".concat(":")),
                host.fontMetrics.stringWidth("\u5ea6\u91cf\u503c(Y)".concat(":"))), measureField
                        .getWidth()) + 2 * LayoutMetrics.spacing + LayoutMetrics.gap + 0;
        if (isRtl) {
            ParagraphDialog.panelWidth = Math.max(neededWidth, ParagraphDialog.panelWidth);
        }
        snapState = paragraphModel.getNoSpaceBetweenSameStyle();
        suppressSpaceCheckbox = new ECheckBox(
                "\u5728\u76f8\u540c\u6837\u5f0f\u7684\u6bb5\u843d\u95f4\u4e0d\u6dfb\u52a0\u7a7a\u683c(M)", // 在相同样式的段落间不添加空格(M)
                snapState == 2 || mode == 2, 'm', host);
        
        if (!isRtl) {
            suppressSpaceCheckbox.added(this, LayoutMetrics.gap + LayoutMetrics.gap,
                    spaceAfterField.getY() + LayoutMetrics.lineHeight);
        }
        // Suppress-space is usable only in mode 3 with allowSnap. stateChanged toggles it as
        // spacing values change, and the end of this method disables it again when both loaded
        // spacings are 0.
        suppressSpaceCheckbox.setEnabled(mode == 3 && allowSnap);
        // The grid checkbox is checked when the model state is 2, and its last argument becomes
        // true in mode 2 or when the model state is 1.
        boolean selected = mode == 2;
        gridState = paragraphModel.getSnapToGrid();
        if (gridState == 1) {
            selected = true;
        }
        
        gridAlignCheckbox = new ECheckBox(
                "\u5982\u679c\u5b9a\u4e49\u4e86\u6587\u6863\u7f51\u683c\uff0c\u5219\u5bf9\u9f50\u7f51\u683c(W)", // 如果定义了文档网格，则对齐网格(W)
                gridState == 2, 'w', host, this, selected);
        
        if (!isRtl) {
            gridAlignCheckbox.added(this, LayoutMetrics.gap + LayoutMetrics.gap,
                    suppressSpaceCheckbox.getY() + LayoutMetrics.lineHeight);
            if (hasDirectionOptions) {
                // The preview title sits 12 pixels lower when the direction row takes space in the
                // layout.
                new ETitle("\u9884\u89c8",
                        ParagraphDialog.panelWidth - LayoutMetrics.gap - LayoutMetrics.gap)
                                .added(this, LayoutMetrics.gap, CellVisitState.topEdge + 12); // 预览
            } else {
                new ETitle("\u9884\u89c8",
                        ParagraphDialog.panelWidth - LayoutMetrics.gap - LayoutMetrics.gap)
                                .added(this, LayoutMetrics.gap, CellVisitState.topEdge); // 预览
            }
            gridAlignCheckbox.setState(gridState);
        }
        if (hasDirectionOptions) {
            new ETitle("\u9884\u89c8",
                    ParagraphDialog.panelWidth - LayoutMetrics.gap - LayoutMetrics.gap)
                            .added(this, LayoutMetrics.gap, CellVisitState.topEdge + 12); // 预览
        } else {
            new ETitle("\u9884\u89c8",
                    ParagraphDialog.panelWidth - LayoutMetrics.gap - LayoutMetrics.gap)
                            .added(this, LayoutMetrics.gap, CellVisitState.topEdge); // 预览
        }
        gridAlignCheckbox.setEnabled(mode != 1);
        alignCombo.addActionListener(this);
        specialCombo.addActionListener(this);
        lineSpacingCombo.addActionListener(this);
        if (mode == 1) {
            outlineCombo.setEnabled(false);
        }
        
        // Alignment is locked when not allowed, or when gridMode is 3 in any mode other than 1 and
        // 3.
        if (!allowAlign || (gridMode == 3 && mode != 1 && mode != 3)) {
            alignCombo.setEnabled(false);
        }
        // Percent can apply to the five unit fields but is never offered for the line spacing
        // value.
        leftSpinner.configureUnits(true, allowRatio);
        rightSpinner.configureUnits(true, allowRatio);
        measureSpinner.configureUnits(true, allowRatio);
        spaceBeforeSpinner.configureUnits(true, allowRatio);
        spaceAfterSpinner.configureUnits(true, allowRatio);
        settingSpinner.configureUnits(true, false);
        // Loading must follow widget creation, since it writes into every field, combo and the
        // preview; the suppress-space check after it reads the loaded spacing values.
        loadFromModel(paragraphModel);
        if (spaceBeforeSpinner.getValue() == 0 && spaceAfterSpinner.getValue() == 0) {
            suppressSpaceCheckbox.setEnabled(false);
        }
    }
    
    /**
     * 将焦点放到设置值输入框或对齐方式组合框
     */
    protected void requestInitialFocus(boolean left) {
        
        // True puts the caret in the line spacing value editor; false focuses the alignment combo.
        if (left) {
            settingSpinner.getEditor().requestFocus();
        } else {
            alignCombo.requestFocus();
        }
    }
    
    /**
     * 根据大纲级别名称设置段落的大纲级别
     *
     * @param p 当前选定的参数集合
     * @return boolean: 如果名称对应某一级标题, 则返回true
     */
    private boolean applyOutlineLevelName(DrawSource p) {
        // A null name returns false without touching outlineChanged.
        if (outlineLevelName == null) {
            return false;
        }
        outlineChanged = true;
        
        // The heading name at index i of FormatLabels.headingNames sets outline level i + 1, so
        // the third name sets level 3; no match resets outlineChanged and returns false.
        if (outlineLevelName.equals(FormatLabels.headingNames[0])) {
            p.setOutlineLevel(1);
        } else if (outlineLevelName.equals(FormatLabels.headingNames[1])) {
            p.setOutlineLevel(2);
        } else if (outlineLevelName.equals(FormatLabels.headingNames[2])) {
            p.setOutlineLevel(3);
        } else if (outlineLevelName.equals(FormatLabels.headingNames[3])) {
            p.setOutlineLevel(4);
        } else if (outlineLevelName.equals(FormatLabels.headingNames[4])) {
            p.setOutlineLevel(5);
        } else if (outlineLevelName.equals(FormatLabels.headingNames[5])) {
            p.setOutlineLevel(6);
        } else if (outlineLevelName.equals(FormatLabels.headingNames[6])) {
            p.setOutlineLevel(7);
        } else if (outlineLevelName.equals(FormatLabels.headingNames[7])) {
            p.setOutlineLevel(8);
        } else if (outlineLevelName.equals(FormatLabels.headingNames[8])) {
            p.setOutlineLevel(9);
        } else {
            outlineChanged = false;
        }
        return outlineChanged;
    }
    
    /**
     * 清空面板中的组合框与输入框
     */
    private void clearFields() {
        
        // Index -1 leaves each combo with no selection, so a null model or undefined values show
        // blank fields; loadFromModel calls this first.
        alignCombo.setSelectedIndex(-1);
        outlineCombo.setSelectedIndex(-1);
        specialCombo.setSelectedIndex(-1);
        lineSpacingCombo.setSelectedIndex(-1);
        leftSpinner.getEditor().addActionListener(this);
        leftSpinner.getEditor().setText("");
        rightSpinner.getEditor().setText("");
        spaceBeforeSpinner.getEditor().setText("");
        spaceAfterSpinner.getEditor().setText("");
        measureSpinner.getEditor().setText("");
        settingSpinner.getEditor().setText("");
    }
    
    /**
     * 组合框的选择改变时调用
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        
        Object obj = event.getSource();
        // The previous index is kept so that a default is seeded only on a move from none or no
        // selection (index 0 or below) to a real special indent.
        if (obj == specialCombo) {
            int lastindex = lastSpecialIndex;
            lastSpecialIndex = specialCombo.getSelectedIndex();
            preview.setIndentMode(lastSpecialIndex);
            // None or no selection empties the measure and resets the preview indent to 0.
            if (lastSpecialIndex == 0 || lastSpecialIndex == -1) {
                measureSpinner.getEditor().setText("");
                preview.applyIndent(null, 0);
                
            } else {
                // Seeding needs listening, so a value the user just typed, which makes
                // stateChanged switch the combo with listening off, is kept. With the character
                // unit and a zero loaded first line, or in automatic mode, the seed is 2
                // characters stepping by 0.5; otherwise the default font size, or 21 when none was
                // given, converted from points.
                if (listening && lastindex <= 0) {
                    if ((measureField.getUnitText() == unitLabelFirst && firstLineIndentPoints == 0 && firstLineIndentChars == 0) || measureAutoFlag) {
                        measureSpinner.setValue(2); // 2个字符宽
                        measureSpinner.setIncrement(0.5d); // 半个字符宽
                        
                    } else {
                        defaultFontSize = defaultFontSize != -1 ? defaultFontSize : 21;
                        measureField.convertAndSetValue(defaultFontSize, unitLabelThird);
                    }
                    preview.applyIndent(null, (int) defaultFontSize);
                }
            }
            preview.repaint();
        } else if (obj == alignCombo) {
            // The preview alignment is updated only when the index really changed.
            if (alignIndex != alignCombo.getSelectedIndex()) {
                alignIndex = alignCombo.getSelectedIndex();
                preview.setAlignment(alignIndex);
                preview.repaint();
            }
        } else if (obj == lineSpacingCombo) {
            // Types 3 and 4 take a point value; the others take a multiple, where 0, 1 and 2 stand
            // for factors 1, 1.5 and 2, and 5 for a custom factor kept in exactSpacing.
            int lastindex = lastLineIndex;
            lastLineIndex = lineSpacingCombo.getSelectedIndex();
            preview.setLineSpacingMode(lastLineIndex);
            if (!listening || lastLineIndex == -1) {
                return;
            }
            if (lastLineIndex == 3 || lastLineIndex == 4) {
                // The spinner is reconfigured only when the type actually changed: step 1, minimum
                // 0 for type 3 or 0.7 for type 4, maximum maxIndent, points unit.
                if (lastindex != lastLineIndex) {
                    settingSpinner.setIncrement(1);
                    settingSpinner.setLimit( (lastLineIndex == 3 ? 0 : 0.7d), maxIndent, true,
                            false, (lastLineIndex == 3 ? 0 : 0.7d));
                    settingSpinner.setUnitString(DlgUtility.pointUnit());
                    settingSpinner.setUnitMode(false, 3);
                }
                if (lastSettingValue >= 0) {
                    settingSpinner.setValue(lastSettingValue);
                }
                // Preview spacing in pixels from lastSettingValue. Outside view mode 2, type 3
                // gives max(value + 0.5 - baseIndentPx, 0); with value 12 and base 8 that is 4.
                // Type 4 subtracts indentStep instead. In view mode 2 a third of the base or step
                // is subtracted first and the result divided by 3.
                if (document.viewMode == 2) {
                    if (lastLineIndex == 3) {
                        preview.setLineSpacing(
                                (int) ((Math.max(lastSettingValue + 0.5d, baseIndentPx)
                                        - baseIndentPx / 3)
                                        / 3));
                    } else if (lastLineIndex == 4) {
                        preview.setLineSpacing(
                                (int) ((lastSettingValue + 0.5d - indentStep / 3) / 3));
                    }
                } else
                    if (lastLineIndex == 3) {
                    preview.setLineSpacing(
                            (int) Math.max(lastSettingValue + 0.5d - baseIndentPx, 0));
                } else if (lastLineIndex == 4) {
                    preview.setLineSpacing((int) (lastSettingValue + 0.5d - indentStep));
                }
            } else {
                // Switching to a multiple type: step 0.25, unit text removed, range 0.25 to
                // maxIndentValue.
                if (lastindex != lastLineIndex) {
                    settingSpinner.setIncrement(0.25d);
                    settingSpinner.setValue(0);
                    settingSpinner.setUnitString(null);
                    settingSpinner.setLimit(0.25d, maxIndentValue, true, false, 0.25d);
                    settingSpinner.setUnitMode(true, 2);
                }
                
                // Type 5 restores the last custom factor; types 0 to 2 show their fixed factor 1 +
                // index * 0.5 (1, 1.5 or 2) in the preview and leave the editor empty.
                if (lastLineIndex == 5) {
                    if (exactSpacing >= 0) {
                        settingSpinner.setValue(exactSpacing);
                        preview.setLineSpacingFactor(exactSpacing);
                    }
                } else {
                    settingSpinner.setValue(settingSpinner.getValue(true));
                    preview.setLineSpacingFactor(1 + lastLineIndex * ((float) 0.5d)); // 行间距因子
                    settingSpinner.getEditor().setText("");
                }
            }
            preview.repaint();
        }
    }
    
    /**
     * 输入框的值改变时更新组合框与预览
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        
        ESpinner value = (ESpinner) e.getSource();
        if (value == measureSpinner) {
            // A non-empty measure forces special type 1 when none is chosen; listening is off
            // around setSelectedIndex so actionPerformed does not overwrite the typed value.
            if (measureSpinner.getEditor().getText().trim().length() > 0) {
                if (lastSpecialIndex < 1) {
                    listening = false;
                    specialCombo.setSelectedIndex(1);
                    lastSpecialIndex = 1;
                    preview.setIndentMode(lastSpecialIndex);
                    listening = true;
                }
                
                // The preview follows only values within the spinner's maximum; negative values
                // count as 0 for this test.
                if (Math.max( (float) measureSpinner.getValue(true), 0) <= measureSpinner
                        .getMaxValue()) {
                    preview.applyIndent(measureSpinner, -1);
                }
                preview.repaint();
            }
            
        } else if (value == settingSpinner) {
            String text = settingSpinner.getEditor().getText().trim();
            if (text.length() > 0) {
                // Typing a value while a fixed multiple (types 0 to 2) is chosen switches to the
                // custom multiple, type 5.
                if (lastLineIndex < 3) {
                    listening = false;
                    lineSpacingCombo.setSelectedIndex(5);
                    lastLineIndex = 5;
                    listening = true;
                    preview.setLineSpacingMode(lastLineIndex);
                }
                if (lastLineIndex > 2) {
                    // Parsed against 0 to maxIndent for points and 0 to maxIndentValue for
                    // multiples. Out-of-range input is cut down through parseNumber, empty input
                    // gives -1 and a leading minus gives 0.
                    float mv = parseSpinnerValue(settingSpinner, 0, maxIndent, 0, maxIndentValue,
                            (lastLineIndex == 5), 3, (lastLineIndex == 5 ? 2 : 3));
                    
                    // A 0 that did not come from typing is replaced by the type's minimum: 1 for
                    // type 4 and 0.25 for type 5, while type 3 keeps 0. A typed 0 is left until
                    // the next change.
                    if (mv == 0 && text.equals("0")) {
                        if (!typingInSetting) {
                            if (lastLineIndex == 4) {
                                settingSpinner.getEditor().setText("1");
                                exactSpacing = (float) (1.d);
                            } else if (lastLineIndex != 3) {
                                settingSpinner.getEditor().setText("0.25");
                                exactSpacing = (float) (0.25d);
                            }
                            
                        }
                    }
                    typingInSetting = false;
                    
                    // Stepping up from the 0.25 minimum shows 0.5 with the caret at the start.
                    if (mv == (float) (0.25d) && settingSpinner.isUp()) {
                        mv += (float) (0.25d);
                        settingSpinner.getEditor().setText("0.5"); // 行距箭头调整
                        settingSpinner.getEditor().setCaretPosition(0);
                        
                    }
                    
                    // An empty entry (-1) or a parse error leaves the stored values and the
                    // preview as they were.
                    if (mv >= 0 && !hasError) {
                        if (lastLineIndex == 3 || lastLineIndex == 4) {
                            // The point value is remembered so a later switch back to type 3 or 4
                            // refills the spinner with it.
                            lastSettingValue = mv;
                            if (document.viewMode == 2) {
                                if (lastLineIndex == 3) {
                                    
                                    preview.setLineSpacing((int) ((Math.max(mv + 0.5d, baseIndentPx)
                                            - baseIndentPx / 3) / 3));
                                } else if (lastLineIndex == 4) {
                                    
                                    preview.setLineSpacing(
                                            (int) ((mv + 0.5d - baseIndentPx / 3) / 3));
                                }
                            } else {
                                if (lastLineIndex == 3) {
                                    
                                    preview.setLineSpacing(
                                            (int) Math.max(mv + 0.5d - baseIndentPx, 0));
                                } else if (lastLineIndex == 4) {
                                    
                                    preview.setLineSpacing((int) (mv + 0.5d - baseIndentPx));
                                }
                            }
                        } else if (lastLineIndex == 5) {
                            exactSpacing = mv;
                            preview.setLineSpacingFactor(mv);
                        }
                    }
                }
            }
            preview.repaint();
        }
        
        else if (value.equals(leftSpinner)) {
            // The preview follows the left indent only for a non-empty entry within the spinner's
            // maximum.
            if (leftSpinner.getEditor().getText().trim().length() > 0
                    && (float) leftIndentField.getConvertedValue() <= leftSpinner.getMaxValue()) {
                preview.applyIndentSpinner(leftSpinner, -1.0F, -1.0);
                preview.repaint();
            }
        } else if (value.equals(rightSpinner)) {
            if (rightSpinner.getEditor().getText().trim().length() > 0
                    && (float) rightSpinner.getValue(true) <= rightSpinner.getMaxValue()) {
                preview.applyRightIndent(rightSpinner, -1);
                preview.repaint();
            }
        } else if (value.equals(spaceBeforeSpinner)) {
            // The event is skipped when the spinner reports Double.MIN_VALUE or when getValue()
            // and getValue(true) disagree.
            if (spaceBeforeSpinner.getValue() == Double.MIN_VALUE
                    || spaceBeforeSpinner.getValue() != spaceBeforeSpinner.getValue(true)) {
                return;
            }
            
            int index = spaceBeforeField.getUnitIndex();
            // A negative value means automatic: the text is cleared, the unit shows the automatic
            // label, suppress-space becomes usable in mode 3 with allowSnap, and the preview gets
            // a fixed value of 5.
            if (spaceBeforeSpinner.getValue() < 0) {
                spaceBeforeSpinner.getEditor().setText("");
                spaceBeforeField.setUnit("\u81ea\u52a8"); // 自动
                if (mode == 3 && allowSnap && !suppressSpaceCheckbox.isEnabled()) {
                    suppressSpaceCheckbox.setEnabled(true);
                }
                preview.setSpaceBeforeFromSpinner( 5, spaceBeforeSpinner);
                preview.repaint();
            } else {
                // With unit index 6, an upward spin or text in the editor switches the unit to the
                // line label.
                if (spaceBeforeSpinner.isUp() && index == 6) {
                    spaceBeforeField.setUnit("\u884c"); // 行
                }
                
                String text = spaceBeforeSpinner.getEditor().getText().trim();
                if (text != "" && index == 6) {
                    spaceBeforeField.setUnit("\u884c"); // 行
                }
                
                if (text.length() > 0) {
                    // In mode 3 with allowSnap, suppress-space is enabled while either spacing is
                    // non-zero and disabled when both are 0.
                    if (mode == 3 && allowSnap) {
                        if (spaceBeforeSpinner.getValue() != 0 || spaceAfterSpinner.getValue() != 0) {
                            suppressSpaceCheckbox.setEnabled(true);
                        } else {
                            if (suppressSpaceCheckbox.isEnabled()) {
                                suppressSpaceCheckbox.setEnabled(false);
                            }
                        }
                    }
                    
                    // The preview follows only values within the maximum, with negative values
                    // counted as 0.
                    if (Math.max( (float) spaceBeforeField.getConvertedValue(), 0) <= spaceBeforeSpinner
                            .getMaxValue()) {
                        preview.setSpaceBeforeFromSpinner( -1, spaceBeforeSpinner);
                        preview.repaint();
                    }
                }
            }
        } else if (value.equals(spaceAfterSpinner)) {
            // Same handling as space before, applied to the space-after field; the suppress-space
            // test still looks at both spacings.
            if (spaceAfterSpinner.getValue() == Double.MIN_VALUE
                    || spaceAfterSpinner.getValue() != spaceAfterSpinner.getValue(true)) {
                return;
            }
            
            int index = spaceAfterField.getUnitIndex();
            if (spaceAfterSpinner.getValue() < 0) {
                spaceAfterSpinner.getEditor().setText("");
                spaceAfterField.setUnit("\u81ea\u52a8"); // 自动
                if (mode == 3 && allowSnap && !suppressSpaceCheckbox.isEnabled()) {
                    suppressSpaceCheckbox.setEnabled(true);
                }
                preview.setSpaceAfterFromSpinner(5 , spaceAfterSpinner);
                preview.repaint();
            } else {
                if (spaceAfterSpinner.isUp() && index == 6) {
                    spaceAfterField.setUnit("\u884c"); // 行
                }
                
                String text = spaceAfterSpinner.getEditor().getText().trim();
                if (text != "" && index == 6) {
                    spaceAfterField.setUnit("\u884c"); // 行
                }
                
                if (text.length() > 0) {
                    if (mode == 3 && allowSnap) {
                        if (spaceBeforeSpinner.getValue() != 0 || spaceAfterSpinner.getValue() != 0) {
                            suppressSpaceCheckbox.setEnabled(true);
                        } else {
                            if (suppressSpaceCheckbox.isEnabled()) {
                                suppressSpaceCheckbox.setEnabled(false);
                            }
                        }
                    }
                    
                    if (Math.max( (float) spaceAfterSpinner.getValue(true), 0) <= spaceAfterSpinner
                            .getMaxValue()) {
                        preview.setSpaceAfterFromSpinner( -1, spaceAfterSpinner);
                        preview.repaint();
                    }
                }
            }
        }
    }
    
    /**
     * 记录设置值输入框中的按键
     */
    @Override
    public void keyPressed(KeyEvent e) {
        
        if (e.getSource() == settingSpinner.getEditor()) {
            // Marks keyboard input so stateChanged does not replace a typed 0 with the type's
            // minimum.
            typingInSetting = true;
        }
    }
    
    /**
     * 在设置值输入框中输入时切换行距为多倍行距
     */
    @Override
    public void keyTyped(KeyEvent e) {
        
        if (e.getSource() == settingSpinner.getEditor()) {
            // While a fixed multiple is chosen, a typed key switches to type 5 with range 0.25 to
            // maxIndentValue; listening is off, so actionPerformed only updates the preview mode
            // and skips its own reconfiguration.
            typingInSetting = true;
            if (lineSpacingCombo.getSelectedIndex() < 3) {
                String text = settingSpinner.getEditor().getText().trim();
                listening = false;
                if (text.length() > 0 || text.equals("")) {
                    settingSpinner.setLimit(0.25d, maxIndentValue, true, false, 0.25d);
                    lineSpacingCombo.setSelectedIndex(5);
                }
                listening = true;
            }
        }
    }
    
    /**
     * 按键释放时根据输入内容同步组合框
     */
    @Override
    public void keyReleased(KeyEvent e) {
        
        Object obj = e.getSource();
        // Emptying the measure selects none; typing into it while none is chosen selects type 1
        // and refreshes the preview. Listening is off during both so actionPerformed does not seed
        // a default.
        if (obj == measureSpinner.getEditor()) {
            
            String text = measureSpinner.getEditor().getText().trim();
            listening = false;
            if (text.length() < 1 && lastSpecialIndex > 0)
            {
                specialCombo.setSelectedIndex(0); // 无
            } else if (text.length() > 0 && lastSpecialIndex < 1) {
                specialCombo.setSelectedIndex(1);
                lastSpecialIndex = 1;
                preview.setIndentMode(lastSpecialIndex);
                if (Math.max( (float) measureSpinner.getValue(true), 0) <= measureSpinner
                        .getMaxValue()) {
                    preview.applyIndent(measureSpinner, -1);
                }
                preview.repaint();
            }
            listening = true;
        } else if (obj == settingSpinner.getEditor()) {
            // Same switch to type 5 as keyTyped, applied on release when the editor holds text.
            if (lineSpacingCombo.getSelectedIndex() < 3) {
                String txt = settingSpinner.getEditor().getText().trim();
                listening = false;
                if (txt.length() > 0) {
                    settingSpinner.setLimit(0.25d, maxIndentValue, true, false, 0.25d);
                    lineSpacingCombo.setSelectedIndex(5);
                }
                listening = true;
            }
        }
    }
    
    /**
     * 用参数集合中的值填充面板
     *
     * @param params 当前选定的参数集合
     */
    private void loadFromModel(DrawSource params) {
        clearFields();
        // Same percent test as createComponents.
        boolean allowRatio = false; // 是否允许 %?
        if (mode != 1) {
            allowRatio = isRtl ? false : document.getOptions().usesPercentUnit();
        }
        // Without a model only the unit modes are set, and the cleared fields stay blank.
        if (params == null) {
            leftSpinner.setUnitMode(leftAutoFlag, 0);
            rightSpinner.setUnitMode(rightAutoFlag, 0);
            measureSpinner.setUnitMode(measureAutoFlag, 0);
            spaceBeforeSpinner.setUnitMode(beforeAutoFlag, 1);
            spaceAfterSpinner.setUnitMode(afterAutoFlag, 1);
            settingSpinner.setUnitMode(true, 2);
            return;
        }
        // Index -1 leaves the combo empty and the preview alignment as it was.
        alignIndex = params.getAlignment(); // 段落对齐方式
        alignCombo.setSelectedIndex(alignIndex);
        if (alignIndex != -1) {
            preview.setAlignment(alignIndex);
        }
        
        outlineIndex = params.getOutlineLevel(); // 大纲级别
        outlineCombo.setSelectedIndex(outlineIndex);
        // Undefined indents leave their fields blank from clearFields and are written as new
        // values by collectChanges.
        leftIndentUnset = params.isLeftIndentUndefined();
        rightIndentUnset = params.isRightIndentUndefined();
        specialIndentUnset = params.isSpecialIndentUndefined();
        
        // Points are used when no character amount is stored and either a point amount exists or
        // the field does not show the character unit; otherwise characters, even when both are 0.
        // With percent the amount becomes a whole percent, amount * percentFactor + 0.5 truncated.
        if (!leftIndentUnset) {
            leftIndentPoints = params.getLeftIndent();
            leftIndentChars = params.getLeftIndentChars();
            if (leftIndentChars == 0
                    && (leftIndentPoints != 0 || leftIndentField.getUnitText() != unitLabelFirst)) {
                leftAutoFlag = false;
                // The preview receives the point amount rounded with + 0.5; the characters path
                // multiplies by charScale first.
                preview.applyIndentSpinner(leftSpinner, -1, leftIndentPoints + 0.5d);
                float value;
                if (allowRatio) {
                    value = (int) (leftIndentPoints * DlgUtility.percentFactor + 0.5d);
                    
                } else {
                    value = DlgUtility.toUnit(leftIndentPoints, unitType);
                    leftIndentField.setUnit(DlgUtility.getUnitName(unitType));
                }
                
                leftSpinner.setValue(value);
            } else {
                leftAutoFlag = true;
                preview.applyIndentSpinner(leftSpinner, -1 , leftIndentChars * charScale + 0.5d);
                if (allowRatio) {
                    leftSpinner.setValue( (int) (DlgUtility.fromCharUnits(leftIndentChars)
                            * DlgUtility.percentFactor + 0.5d));
                } else {
                    leftSpinner.setValue(leftIndentChars);
                    leftIndentField.setUnit(DlgUtility.charUnit());
                }
            }
        }
        
        // Right indent follows the left indent's rules.
        if (!rightIndentUnset) {
            rightIndentPoints = params.getRightIndent();
            rightIndentChars = params.getRightIndentChars();
            if (rightIndentChars == 0
                    && (rightIndentField.getUnitText() != unitLabelFirst || rightIndentPoints != 0)) {
                rightAutoFlag = false;
                preview.applyRightIndent(rightSpinner,
                        (int) (rightIndentPoints + 0.5d));
                
                float value;
                if (allowRatio) {
                    value = (int) (rightIndentPoints * DlgUtility.percentFactor + 0.5d);
                } else {
                    value = DlgUtility.toUnit(rightIndentPoints, unitType);
                    rightIndentField.setUnit(DlgUtility.getUnitName(unitType));
                }
                rightSpinner.setValue(value);
                
            } else {
                rightAutoFlag = true;
                preview.applyRightIndent(rightSpinner, (int) (rightIndentChars * charScale + 0.5d));
                if (allowRatio) {
                    rightSpinner.setValue( (int) (DlgUtility.fromCharUnits(rightIndentChars)
                            * DlgUtility.percentFactor + 0.5d));
                } else {
                    rightSpinner.setValue(rightIndentChars);
                    rightIndentField.setUnit(DlgUtility.charUnit());
                }
            }
        }
        
        // First-line amounts are stored as magnitudes and the type carries the direction; zero
        // amounts force type 0 (none) whatever type the model holds.
        if (!specialIndentUnset) {
            specialIndex = params.getSpecialIndentType();
            firstLineIndentPoints = Math.abs(params.getFirstLineIndent());
            firstLineIndentChars = Math.abs(params.getFirstLineIndentChars());
            if (firstLineIndentPoints > 0 || firstLineIndentChars > 0) {
                preview.setIndentMode(specialIndex);
            } else {
                specialIndex = 0;
                firstLineIndentPoints = 0;
            }
            
            specialCombo.setSelectedIndex(specialIndex);
            lastSpecialIndex = specialIndex;
            
            // Type 0 leaves the measure empty; otherwise points or characters are chosen as for
            // the left indent.
            if (specialIndex == 0) {
                measureSpinner.getEditor().setText("");
            } else if (firstLineIndentChars == 0
                    && (measureField.getUnitText() != unitLabelSecond || firstLineIndentPoints != 0)) {
                measureAutoFlag = false;
                preview.applyIndent(measureSpinner, (int) (firstLineIndentPoints + 0.5d));
                
                float value;
                if (allowRatio) {
                    value = (int) (firstLineIndentPoints * DlgUtility.percentFactor + 0.5d);
                } else {
                    value = DlgUtility.toUnit(firstLineIndentPoints, unitType);
                    measureField.setUnit(DlgUtility.getUnitName(unitType));
                }
                measureSpinner.setValue(value);
            } else {
                measureAutoFlag = true;
                preview.applyIndent(measureSpinner,
                        (int) (firstLineIndentChars * charScale + 0.5d));
                if (allowRatio) {
                    measureSpinner.setValue((int) (DlgUtility.fromCharUnits(firstLineIndentChars)
                            * DlgUtility.percentFactor + 0.5d));
                } else {
                    measureSpinner.setValue(firstLineIndentChars);
                    measureField.setUnit(DlgUtility.charUnit());
                }
            }
        }
        
        lineSpacingIndex = params.getLineSpacingType();
        lineSpacingValue = params.getLineSpacing();
        
        // For the multiple types a non-zero grid offset of the selection is taken off the value
        // and the type reclassified. Example: type 2 stored as 0 with offset 0.5: the value
        // becomes 2, then 1.5, so the combo shows type 1. collectChanges adds the offset back.
        if (lineSpacingIndex != 4 && lineSpacingIndex != 3) {
            float val = getSelectionUnitSize(); // 所选文本的网格偏移
            if (val != 0) {
                if (lineSpacingValue == 0) {
                    if (lineSpacingIndex == 0) {
                        lineSpacingValue = 1;
                    } else if (lineSpacingIndex == 1) {
                        lineSpacingValue = (float) 1.5d;
                    } else if (lineSpacingIndex == 2) {
                        lineSpacingValue = 2;
                    }
                }
                lineSpacingValue -= val;
                
                if (lineSpacingValue == 1) {
                    lineSpacingIndex = 0;
                } else if (lineSpacingValue == 1.5d) {
                    lineSpacingIndex = 1;
                } else if (lineSpacingValue == 2) {
                    lineSpacingIndex = 2;
                } else {
                    lineSpacingIndex = 5;
                }
            }
        }
        
        // Applied only for a known type whose value is present, or for the fixed types 0 to 2; -1
        // and 1585 count as absent. Otherwise the preview falls back to factor 1.
        if (lineSpacingIndex != -1
                && (lineSpacingIndex <= 2 || lineSpacingValue != -1 && lineSpacingValue != 1585)) {
            if (lineSpacingValue != -1
                    && (lineSpacingIndex == 3 || lineSpacingIndex == 4)) {
                lineSpacingValue /= 1;
            }
            
            // exactSpacing and lastSettingValue are seeded so that switching types in
            // actionPerformed restores the loaded amount.
            if (lineSpacingIndex == 5) {
                exactSpacing = lineSpacingValue;
            } else if (lineSpacingIndex == 3 || lineSpacingIndex == 4) {
                lastSettingValue = lineSpacingValue;
            }
            lineSpacingCombo.setSelectedIndex(lineSpacingIndex);
            lastLineIndex = lineSpacingIndex;
            preview.setLineSpacingMode(lastLineIndex);
            
            if (lineSpacingIndex == 0 || lineSpacingIndex == 1 || lineSpacingIndex == 2) {
                settingSpinner.getEditor().setText("");
            } else if (lineSpacingIndex == 5) {
                exactSpacing = lineSpacingValue;
                if (lineSpacingValue > 0) {
                    settingSpinner.setValue(lineSpacingValue);
                    preview.setLineSpacingFactor(lineSpacingValue);
                }
            } else if (lineSpacingValue != -1) {
                // Point types drive the preview with the same pixel formulas as actionPerformed,
                // then get a minimum of 0 for type 3 or 0.7 for type 4, up to maxIndent.
                float value = Math.max(lineSpacingValue, 0);
                if (document.viewMode == 2) {
                    if (lastLineIndex == 3) {
                        preview.setLineSpacing(
                                (int) ((Math.max(value + 0.5d, baseIndentPx) - baseIndentPx / 3) / 3));
                    } else if (lastLineIndex == 4) {
                        preview.setLineSpacing((int) ((value + 0.5d - indentStep / 3) / 3));
                    }
                } else {
                    if (lastLineIndex == 3) {
                        preview.setLineSpacing((int) Math.max(value + 0.5d - baseIndentPx, 0));
                    } else if (lastLineIndex == 4) {
                        preview.setLineSpacing((int) (value + 0.5d - indentStep));
                    }
                }
                
                settingSpinner.setLimit( (lastLineIndex == 3 ? 0 : 0.7d),
                        maxIndent, true, false, 0);
                settingSpinner.setValue(lineSpacingValue);
            }
        } else {
            preview.setLineSpacingFactor(1);
        }
        
        spaceBeforePoints = params.getSpaceBefore();
        spaceBeforeLines = params.getSpaceBeforeLines();
        // The unit text is compared by reference with the line label; what the field shows at this
        // point decides between lines and points for automatic spacing.
        boolean hasBefUnit = spaceBeforeField.getUnitText() == unitLabelSecond; // 当前单位为"行"
        // Automatic spacing: with the line unit, automatic mode stays on and the preview uses
        // ratio 1.2; otherwise points with a fixed preview value of 5. Either way the unit then
        // shows the automatic label.
        if (params.isSpaceBeforeAuto()) {
            if (hasBefUnit) {
                beforeAutoFlag = true;
                spaceBeforeField.setUnit(DlgUtility.lineUnit());
                preview.setSpaceBeforeRatio( (float) (1.2d));
            } else {
                beforeAutoFlag = false;
                preview.setSpaceBeforeFromSpinner( 5 , null);
                spaceBeforeField.setUnit(DlgUtility.pointUnit());
            }
            spaceBeforeField.setUnit("\u81ea\u52a8"); // 自动
            
        } else if (!(spaceBeforeLines > 0)
                && (spaceBeforeLines != 0 || spaceBeforePoints != -1 || !params.isSpaceBeforeInLines())
                && (spaceBeforePoints != 0 || !hasBefUnit)
                || spaceBeforeLines == 1585) {
            if (spaceBeforePoints != -1 && spaceBeforePoints != 1585 && spaceBeforeLines != 1585) {
                beforeAutoFlag = false;
                preview.setSpaceBeforeFromSpinner((int) (spaceBeforePoints + 0.5d), spaceBeforeSpinner);
                if (allowRatio) {
                    spaceBeforeSpinner.setValue( (int) (spaceBeforePoints * DlgUtility.percentFactor + 0.5d));
                } else {
                    spaceBeforeField.setUnit(DlgUtility.pointUnit());
                    spaceBeforeField.setLimits( -1 , maxIndent, false, false, 0 , unitLabelThird); // 设置上,下限值
                    spaceBeforeSpinner.setIncrement(6);
                    spaceBeforeSpinner.setValue(spaceBeforePoints);
                }
            }
        } else {
            // Line path; lines -1 with points 0 is shown as 0 lines.
            beforeAutoFlag = true;
            if (spaceBeforeLines == -1 && spaceBeforePoints == 0) {
                spaceBeforeLines = 0;
            }
            preview.setSpaceBeforeRatio(spaceBeforeLines);
            
            if (allowRatio) {
                float value = (int) (DlgUtility.fromCharUnits(spaceBeforeLines)
                        * DlgUtility.percentFactor + 0.5d);
                spaceBeforeSpinner.setValue(value);
            } else {
                spaceBeforeSpinner.setValue(spaceBeforeLines);
                spaceBeforeField.setUnit(DlgUtility.lineUnit());
            }
        }
        
        // Space after repeats the space-before logic with its own fields and flags.
        spaceAfterPoints = params.getSpaceAfter();
        spaceAfterLines = params.getSpaceAfterLines();
        hasBefUnit = spaceAfterField.getUnitText() == unitLabelSecond; // 当前单位为"行"
        
        if (params.isSpaceAfterAuto()) {
            if (hasBefUnit) {
                afterAutoFlag = true;
                preview.setSpaceAfterRatio( (float) (1.2d));
                spaceAfterField.setUnit(DlgUtility.lineUnit());
            } else {
                afterAutoFlag = false;
                preview.setSpaceAfterFromSpinner(5, spaceAfterSpinner);
                spaceAfterField.setUnit(DlgUtility.pointUnit());
            }
            spaceAfterField.setUnit( "\u81ea\u52a8" ); // 自动
            
        } else if (!(spaceAfterLines > 0)
                && (spaceAfterLines != 0 || spaceAfterPoints != -1 || !params.isSpaceAfterInLines())
                && (spaceAfterPoints != 0 || !hasBefUnit)
                || spaceAfterLines == 1585) {
            if (spaceAfterPoints != -1 && spaceAfterPoints != 1585 && spaceAfterLines != 1585) {
                afterAutoFlag = false;
                preview.setSpaceAfterFromSpinner((int) (spaceAfterPoints + 0.5d), spaceAfterSpinner);
                if (allowRatio) {
                    spaceAfterSpinner.setValue( (int) (spaceAfterPoints * DlgUtility.percentFactor + 0.5d));
                } else {
                    spaceAfterField.setUnit(DlgUtility.pointUnit());
                    spaceAfterField.setLimits( -1 , maxIndent, false, false, 0 , unitLabelThird); // 设置上，下限值
                    spaceAfterSpinner.setIncrement(6);
                    spaceAfterSpinner.setValue(spaceAfterPoints);
                }
            }
        } else {
            afterAutoFlag = true;
            if (spaceAfterLines == -1 && spaceAfterPoints == 0) {
                spaceAfterLines = 0;
            }
            preview.setSpaceAfterRatio(spaceAfterLines);
            
            if (allowRatio) {
                float value = (int) (DlgUtility.fromCharUnits(spaceAfterLines)
                        * DlgUtility.percentFactor + 0.5d);
                spaceAfterSpinner.setValue(value);
            } else {
                spaceAfterSpinner.setValue(spaceAfterLines);
                spaceAfterField.setUnit(DlgUtility.lineUnit());
            }
        }
        // Unit modes are applied last, after the flags above are settled; the setting spinner uses
        // points mode for types 3 and 4 and multiple mode otherwise.
        leftSpinner.setUnitMode(leftAutoFlag, 0);
        rightSpinner.setUnitMode(rightAutoFlag, 0);
        measureSpinner.setUnitMode(measureAutoFlag, 0);
        spaceBeforeSpinner.setUnitMode(beforeAutoFlag, 1);
        spaceAfterSpinner.setUnitMode(afterAutoFlag, 1);
        if (lastLineIndex == 3 || lastLineIndex == 4) {
            settingSpinner.setUnitMode(false, 3);
        } else {
            settingSpinner.setUnitMode(true, 2);
        }
    }
    
    /**
     * 从编辑框中收集更改写入新的模型, 只标记与原值不同的设置
     *
     * @param dst 接收面板设置的模型
     */
    private void collectChanges(DrawSource dst) {
        
        // Alignment is flagged only when lastAlignIndex holds a selection that differs from the
        // loaded one; it is written either way.
        if (lastAlignIndex != -1 && lastAlignIndex != alignIndex) {
            dst.setAlignmentModified(true);
            dst.setAlignment(lastAlignIndex);
            changed = true;
        } else {
            dst.setAlignment(lastAlignIndex);
        }
        // The combo index is flagged only when the name lookup found no heading, a selection
        // exists and it differs from the loaded level; every other case writes the combo index
        // without the flag.
        if (mode == 0 || mode == 3) {
            int index = outlineCombo.getSelectedIndex();
            if (!applyOutlineLevelName(dst) && index != -1 && index != outlineIndex) {
                dst.setOutlineLevelModified(true);
                dst.setOutlineLevel(index);
                changed = true;
            } else {
                dst.setOutlineLevel(index);
            }
        }
        
        // showDialog(true) reports whether the field input is in error; on error the left indent
        // is not written at all.
        boolean isLeftChar = (leftIndentField.getUnitText() == unitLabelFirst);
        hasError = leftIndentField.showDialog(true);
        // Tolerance in hundredths of a point for the point comparisons below. Example: loaded
        // 12.0, entered 12.12 gives (0.12 + 0.005) * 100 = 12, a change in mode 0 (limit 10) but
        // not in mode 1 (limit 15).
        int maxoffset = mode == 1 ? 15 : 10;
        if (!hasError) {
            dst.setLeftIndentUndefined(false);
            float s1 = (float) (isLeftChar ? leftSpinner.getValue() : 0);
            float s2 = (float) leftIndentField.convertUnitValue(unitLabelThird);
            
            // An indent undefined in the loaded model is written and flagged whenever the entry is
            // valid.
            if (leftIndentUnset) {
                if (isLeftChar) {
                    dst.setLeftIndentInChars(true);
                    dst.setLeftIndentChars(s1);
                    dst.setLeftIndent(0);
                } else {
                    dst.setLeftIndentInChars(false);
                    dst.setLeftIndentChars(0);
                    dst.setLeftIndent(s2);
                }
                dst.setLeftIndentModified(true);
                changed = true;
            } else {
                if (isLeftChar) {
                    // Characters compare at two decimals: a difference of 0.004 gives (0.009 *
                    // 100) = 0, so the loaded amount is kept; 0.006 gives 1 and the new amount is
                    // written and flagged.
                    float offset = s1 - leftIndentChars;
                    // 四舍五入保留2位小数
                    if (Math.abs( (int) ((offset + (offset > 0 ? 0.005f : -0.005f)) * 100)) >= 1) {
                        dst.setLeftIndentInChars(true);
                        dst.setLeftIndentChars(s1);
                        dst.setLeftIndent(0);
                        dst.setLeftIndentModified(true);
                        changed = true;
                    } else {
                        dst.setLeftIndentInChars(true);
                        dst.setLeftIndentChars(leftIndentChars);
                        dst.setLeftIndent(0);
                    }
                } else {
                    if (s2 != 0) {
                        float offset = s2 - leftIndentPoints;
                        int off = (int) ((offset + (offset > 0 ? 0.005f : -0.005f)) * 100);
                        int  index = 0;
                        // With special type 2 and a character-unit measure, a point left indent is
                        // written as 0 and flagged only when the loaded points were non-zero.
                        if (lastSpecialIndex == 2 && measureField.getUnitText() == unitLabelFirst) {
                            index = 1;
                        }
                        if (index != 0) {
                            dst.setLeftIndentInChars(false);
                            dst.setLeftIndentChars(0);
                            dst.setLeftIndent(0);
                            if (leftIndentPoints != 0) {
                                dst.setLeftIndentModified(true);
                                changed = true;
                            }
                        } else if (Math.abs(off) > maxoffset) {
                            dst.setLeftIndentInChars(false);
                            dst.setLeftIndentChars(0);
                            dst.setLeftIndent(s2);
                            dst.setLeftIndentModified(true);
                            changed = true;
                        } else {
                            dst.setLeftIndentInChars(false);
                            dst.setLeftIndentChars(0);
                            dst.setLeftIndent(leftIndentPoints);
                        }
                    } else if (leftIndentChars != 0 || leftIndentPoints != 0) {
                        dst.setLeftIndentInChars(false);
                        dst.setLeftIndent(0);
                        dst.setLeftIndentChars(0);
                        dst.setLeftIndentModified(true);
                        changed = true;
                    }
                }
            }
        }
        
        // The right indent repeats the left-indent rules without the special type 2 case.
        boolean isRightChar = (rightIndentField.getUnitText() == unitLabelFirst);
        hasError = rightIndentField.showDialog(true);
        if (!hasError) {
            dst.setRightIndentUndefined(false);
            float s1 = (float) (isRightChar ? rightSpinner.getValue() : 0);
            float s2 = (float) rightIndentField.convertUnitValue(unitLabelThird);
            if (rightIndentUnset) {
                if (isRightChar) {
                    dst.setRightIndentInChars(true);
                    dst.setRightIndentChars(s1);
                    dst.setRightIndent(0);
                } else {
                    dst.setRightIndentInChars(false);
                    dst.setRightIndentChars(0);
                    dst.setRightIndent(s2);
                }
                dst.setRightIndentModified(true);
                changed = true;
            } else {
                if (isRightChar) {
                    float offset = s1 - rightIndentChars;
                    // 四舍五入保留2位小数
                    if (Math.abs( (int) ((offset + (offset > 0 ? 0.005f : -0.005f)) * 100)) >= 1) {
                        dst.setRightIndentInChars(true);
                        dst.setRightIndentChars(s1);
                        dst.setRightIndent(0);
                        dst.setRightIndentModified(true);
                        changed = true;
                    } else {
                        dst.setRightIndentInChars(true);
                        dst.setRightIndentChars(rightIndentChars);
                        dst.setRightIndent(0);
                    }
                } else {
                    if (s2 != 0) {
                        float offset = s2 - rightIndentPoints;
                        if (Math.abs((int) ((offset + (offset > 0 ? 0.005f : -0.005f)) * 100)) > maxoffset) {
                            dst.setRightIndentInChars(false);
                            dst.setRightIndentChars(0);
                            dst.setRightIndent(s2);
                            dst.setRightIndentModified(true);
                            changed = true;
                        } else {
                            dst.setRightIndentInChars(false);
                            dst.setRightIndentChars(0);
                            dst.setRightIndent(rightIndentPoints);
                        }
                    } else if (rightIndentChars != 0 || rightIndentPoints != 0) {
                        dst.setRightIndentInChars(false);
                        dst.setRightIndent(0);
                        dst.setRightIndentChars(0);
                        dst.setRightIndentModified(true);
                        changed = true;
                    }
                }
            }
        }
        
        // -1 means the special combo has no selection, and the first line is left untouched. A
        // zero or invalid measure turns the type into none.
        if (lastSpecialIndex != -1) {
            dst.setSpecialIndentUndefined(false);
            boolean isChar = (measureField.getUnitText() == unitLabelFirst);
            hasError = measureField.showDialog(true);
            float s1, s2;
            if (!hasError) {
                s1 = (float) (isChar ? measureSpinner.getValue() : 0);
                s2 = (float) (measureField.convertUnitValue(unitLabelThird));
            } else {
                s1 = s2 = 0;
            }
            if (s1 == 0 && s2 == 0) {
                lastSpecialIndex = 0;
            }
            // A changed type writes the amount signed: positive for type 1, negative for other
            // types; a positive character amount takes precedence over points.
            if (lastSpecialIndex != specialIndex) {
                dst.setSpecialIndentTypeModified(true);
                dst.setSpecialIndentType(lastSpecialIndex);
                dst.setSpecialIndentModified(true);
                changed = true;
                // 无
                if (lastSpecialIndex == 0) {
                    dst.setFirstLineIndentInChars(false);
                    dst.setFirstLineIndent(0);
                    dst.setFirstLineIndentChars(0);
                } else {
                    if (s1 > 0) {
                        dst.setFirstLineIndentInChars(true);
                        dst.setFirstLineIndentChars(lastSpecialIndex == 1 ? s1 : (-s1));
                    } else {
                        dst.setFirstLineIndentInChars(false);
                        dst.setFirstLineIndent(lastSpecialIndex == 1 ? s2 : (-s2));
                    }
                }
            } else {
                // Same type: characters compare at two decimals and points against maxoffset;
                // clearing a non-zero loaded amount is flagged.
                dst.setSpecialIndentType(lastSpecialIndex);
                if (s1 > 0) {
                    if ((int) ((Math.abs(s1 - firstLineIndentChars) + 0.005f) * 100) >= 1) {
                        dst.setFirstLineIndentInChars(true);
                        dst.setFirstLineIndentChars(lastSpecialIndex == 1 ? s1 : (-s1));
                        dst.setFirstLineIndent(0);
                        dst.setSpecialIndentModified(true);
                        changed = true;
                    } else {
                        dst.setFirstLineIndentInChars(true);
                        dst.setFirstLineIndentChars(lastSpecialIndex == 1 ? s1 : (-s1));
                        dst.setFirstLineIndent(0);
                    }
                } else if (s2 != 0) {
                    if ((int) ((Math.abs(s2 - firstLineIndentPoints) + 0.005f) * 100) > maxoffset) {
                        dst.setFirstLineIndentInChars(false);
                        dst.setFirstLineIndentChars(0);
                        dst.setFirstLineIndent(lastSpecialIndex == 1 ? s2 : (-s2));
                        dst.setSpecialIndentModified(true);
                        changed = true;
                    } else {
                        dst.setFirstLineIndentInChars(false);
                        dst.setFirstLineIndentChars(0);
                        dst.setFirstLineIndent(lastSpecialIndex == 1 ? s2 : (-s2));
                    }
                } else if (firstLineIndentChars > 0 || firstLineIndentPoints > 0) {
                    dst.setFirstLineIndentChars(0);
                    dst.setFirstLineIndent(0);
                    dst.setSpecialIndentModified(true);
                    changed = true;
                }
            }
        }
        
        // The first flag is true for the line unit. An error on a field showing the automatic
        // label is not treated as an error: both amounts become Float.MIN_VALUE, the marker for
        // automatic spacing.
        boolean isBeforeChar = (spaceBeforeField.getUnitText() == unitLabelSecond);
        hasError = spaceBeforeField.showDialog(true);
        boolean noBeforeChar = true; // 用户设定值
        if (hasError
                && spaceBeforeField.getUnitText()
                        .equals("\u81ea\u52a8")) // 自动
        {
            hasError = false;
            noBeforeChar = false;
        }
        if (!hasError) {
            float s1, s2;
            if (noBeforeChar) {
                s1 = (float) (isBeforeChar ? spaceBeforeSpinner.getValue() : 0);
                s2 = (float) (spaceBeforeField.convertUnitValue(unitLabelThird));
            } else {
                s1 = s2 = Float.MIN_VALUE;
            }
            // Points -1 in the loaded model means the value was undefined, so it is written and
            // flagged regardless; otherwise the cases below compare against the loaded amounts.
            if (spaceBeforePoints == -1) {
                if (!isBeforeChar && s1 != Float.MIN_VALUE) {
                    dst.setSpaceBeforeInLines(false);
                    dst.setSpaceBeforeLines(0);
                    dst.setSpaceBefore(s2);
                    if (s2 == Float.MIN_VALUE) {
                        dst.setSpaceBeforeAuto(true);
                    }
                } else {
                    dst.setSpaceBeforeInLines(true);
                    dst.setSpaceBeforeLines(s1);
                    dst.setSpaceBefore(0);
                    if (s1 == Float.MIN_VALUE) {
                        dst.setSpaceBeforeAuto(true);
                    }
                }
                dst.setSpaceBeforeModified(true);
                changed = true;
            } else if (s1 == Float.MIN_VALUE)
            {
                dst.setSpaceBeforeInLines(true);
                dst.setSpaceBeforeLines(s1);
                dst.setSpaceBefore(0);
                dst.setSpaceBeforeModified(true);
                dst.setSpaceBeforeAuto(true);
                changed = true;
            } else if (s1 > 0) {
                if ((int) ((Math.abs(s1 - spaceBeforeLines) + 0.005f) * 100) >= 1) {
                    dst.setSpaceBeforeInLines(true);
                    dst.setSpaceBeforeLines(s1);
                    dst.setSpaceBefore(0);
                    dst.setSpaceBeforeModified(true);
                    changed = true;
                } else {
                    dst.setSpaceBeforeInLines(true);
                    dst.setSpaceBeforeLines(spaceBeforeLines);
                    dst.setSpaceBefore(0);
                }
            } else if (s2 == Float.MIN_VALUE) {
                dst.setSpaceBeforeInLines(false);
                dst.setSpaceBeforeLines(0);
                dst.setSpaceBefore(s2);
                dst.setSpaceBeforeModified(true);
                dst.setSpaceBeforeAuto(true);
                changed = true;
            } else if (s2 != 0) {
                if ((int) ((Math.abs(s2 - spaceBeforePoints) + 0.005f) * 100) > maxoffset) {
                    dst.setSpaceBeforeInLines(false);
                    dst.setSpaceBeforeLines(0);
                    dst.setSpaceBefore(s2);
                    dst.setSpaceBeforeModified(true);
                    changed = true;
                } else {
                    dst.setSpaceBeforeInLines(false);
                    dst.setSpaceBeforeLines(0);
                    dst.setSpaceBefore(spaceBeforePoints);
                }
            } else if (!(spaceBeforeLines > 0) && !(spaceBeforePoints > 0)) {
                dst.setSpaceBeforeInLines(false);
                dst.setSpaceBefore(0);
                dst.setSpaceBeforeLines(0);
            } else {
                dst.setSpaceBeforeInLines(false);
                dst.setSpaceBefore(0);
                dst.setSpaceBeforeLines(0);
                dst.setSpaceBeforeModified(true);
                changed = true;
            }
        }
        
        // Space after repeats the space-before rules with its own fields.
        isBeforeChar = (spaceAfterField.getUnitText() == unitLabelSecond);
        hasError = spaceAfterField.showDialog(true);
        noBeforeChar = true;
        if (hasError && spaceAfterField.getUnitText().equals("\u81ea\u52a8")) {
            hasError = false;
            noBeforeChar = false;
        }
        
        if (!hasError) {
            float s1, s2;
            if (noBeforeChar) {
                s1 = (float) (isBeforeChar ? spaceAfterSpinner.getValue() : 0);
                s2 = (float) (spaceAfterField.convertUnitValue(unitLabelThird));
                
            } else {
                s1 = s2 = Float.MIN_VALUE;
            }
            if (spaceAfterPoints == -1) {
                if (!(s1 > 0) && s1 != Float.MIN_VALUE)
                {
                    dst.setSpaceAfterInLines(false);
                    dst.setSpaceAfterLines(0);
                    dst.setSpaceAfter(s2);
                    if (s2 == Float.MIN_VALUE) {
                        dst.setSpaceAfterAuto(true);
                    }
                } else {
                    dst.setSpaceAfterInLines(true);
                    dst.setSpaceAfterLines(s1);
                    dst.setSpaceAfter(0);
                    if (s1 == Float.MIN_VALUE) {
                        dst.setSpaceAfterAuto(true);
                    }
                }
                dst.setSpaceAfterModified(true);
                changed = true;
            } else if (s1 == Float.MIN_VALUE) {
                dst.setSpaceAfterInLines(true);
                dst.setSpaceAfterLines(s1);
                dst.setSpaceAfter(0);
                dst.setSpaceAfterModified(true);
                dst.setSpaceAfterAuto(true);
                changed = true;
            } else if (s1 > 0) {
                if ((int) ((Math.abs(s1 - spaceAfterLines) + 0.005f) * 100) >= 1) {
                    dst.setSpaceAfterInLines(true);
                    dst.setSpaceAfterLines(s1);
                    dst.setSpaceAfter(0);
                    dst.setSpaceAfterModified(true);
                    changed = true;
                } else {
                    dst.setSpaceAfterInLines(true);
                    dst.setSpaceAfterLines(spaceAfterLines);
                    dst.setSpaceAfter(0);
                }
            } else if (s2 == Float.MIN_VALUE)
            {
                dst.setSpaceAfterInLines(false);
                dst.setSpaceAfterLines(0);
                dst.setSpaceAfter(s2);
                dst.setSpaceAfterModified(true);
                dst.setSpaceAfterAuto(true);
                changed = true;
            } else if (s2 != 0)
            {
                int off = (int) ((Math.abs(s2 - spaceAfterPoints) + 0.005f) * 100);
                // In compact layout a difference within maxoffset keeps the loaded points.
                if (isRtl && off <= maxoffset) {
                    dst.setSpaceAfterInLines(false);
                    dst.setSpaceAfterLines(0);
                    dst.setSpaceAfter(spaceAfterPoints);
                } else if (off > maxoffset) {
                    dst.setSpaceAfterInLines(false);
                    dst.setSpaceAfterLines(0);
                    dst.setSpaceAfter(s2);
                    dst.setSpaceAfterModified(true);
                    changed = true;
                } else {
                    dst.setSpaceAfterInLines(false);
                    dst.setSpaceAfterLines(0);
                    dst.setSpaceAfter(spaceAfterPoints);
                }
            } else if (!(spaceAfterLines > 0) && !(spaceAfterPoints > 0)) {
                dst.setSpaceAfterInLines(false);
                dst.setSpaceAfter(0);
                dst.setSpaceAfterLines(0);
            } else {
                dst.setSpaceAfterInLines(false);
                dst.setSpaceAfter(0);
                dst.setSpaceAfterLines(0);
                dst.setSpaceAfterModified(true);
                changed = true;
            }
        }
        if (lastLineIndex != -1) {
            // The parsed pair holds an amount and a multiple; the selection's grid offset, taken
            // off in loadFromModel, is added back to the multiple before conversion.
            float[] val = DlgUtility.normalizeInput(getSpinnerFloats(settingSpinner, lastLineIndex == 5 ? 2 : 3));
            float nowval = getSelectionUnitSize(); // 所选文本的网格偏移
            if (val != null) {
                val[1] += nowval;
                float v = toSpinnerValue(val, lastLineIndex);
                if (lastLineIndex == 5) {
                    // A custom factor of exactly 1, 1.5 or 2 is stored as the matching fixed type
                    // with value 0: 1 - 1.5 is below 0 giving type 0, 1.5 gives type 1, 2 gives
                    // type 2.
                    if ( (v == 1 || v == (float) (1.5d) || v == 2)) {
                        v -= (float) (1.5d);
                        lastLineIndex = v < 0 ? 0 : (v > 0 ? 2 : 1);
                        v = 0;
                    }
                }
                if (lastLineIndex != lineSpacingIndex) {
                    dst.setLineSpacingTypeModified(true);
                    dst.setLineSpacingType(lastLineIndex);
                    changed = true;
                } else {
                    dst.setLineSpacingType(lastLineIndex);
                }
                if (v != lineSpacingValue) {
                    dst.setLineSpacingModified(true);
                    changed = true;
                    if (lastLineIndex == 3 || lastLineIndex == 4) {
                        dst.setLineSpacing(v);
                    } else {
                        dst.setLineSpacing(v);
                    }
                } else {
                    if (lastLineIndex == 3 || lastLineIndex == 4) {
                        dst.setLineSpacing(v);
                    } else {
                        dst.setLineSpacing(v);
                    }
                }
            } else if (nowval != 0) {
                float v = 0;
                switch (lastLineIndex) {
                case 0:
                    v = 1 - nowval;
                    break;
                case 1:
                    v = (float) (1.5d) - nowval;
                    break;
                case 2:
                    v = 2 - nowval;
                    break;
                default:
                    break;
                }
                lastLineIndex = 5;
                dst.setLineSpacingTypeModified(true);
                dst.setLineSpacingType(lastLineIndex);
                
                dst.setLineSpacingModified(true);
                dst.setLineSpacing(v);
                changed = true;
            } else {
                // Empty entry without offset: types 3 to 5 and an unchanged type write only the
                // type; moving to another fixed type writes value 0 and flags both type and value.
                if (lastLineIndex == lineSpacingIndex || lastLineIndex == 3
                        || lastLineIndex == 4 || lastLineIndex == 5) {
                    dst.setLineSpacingType(lastLineIndex);
                } else {
                    dst.setLineSpacingModified(true);
                    dst.setLineSpacing(0);
                    dst.setLineSpacingTypeModified(true);
                    changed = true;
                    dst.setLineSpacingType(lastLineIndex);
                }
            }
        }
    }
    
    /**
     * 获取缩进设定值之和(磅)
     *
     * @param abs boolean: 未使用
     * @return float: 字号(或0)与左缩进、右缩进、度量值之和(磅)
     */
    protected float getTotalIndent(boolean abs) {
        
        // host.isReadOnly() drops the font-size term; otherwise the default size, or 21 when
        // unset, is added. Example: unset size, left 10 pt, right 5 pt, measure 0 gives 21 + 10 +
        // 5 + 0 = 36.
        boolean allowRatio = host.isReadOnly();
        float max = defaultFontSize != -1 ? defaultFontSize : 21;
        if (allowRatio) {
            max = 0;
        }
        return (float) ((float) ((float) (max + leftIndentField.convertUnitValue(unitLabelThird))
                + rightIndentField.convertUnitValue(unitLabelThird)) + measureField.convertUnitValue(unitLabelThird));
    }
    
    /**
     * 从编辑框中收集全部设置写入新的模型
     *
     * @param dst 接收面板设置的模型
     */
    private void collectDefaults(DrawSource dst) {
        // Unlike collectChanges, every available value is written and flagged without comparing to
        // the loaded model; createModel uses this in mode 2.
        if (lastAlignIndex != -1) {
            dst.setAlignmentModified(true);
            dst.setAlignment(lastAlignIndex);
        }
        
        if (outlineCombo.getSelectedIndex() != -1) {
            dst.setOutlineLevelModified(true);
            dst.setOutlineLevel(outlineCombo.getSelectedIndex());
        }
        
        boolean isChar = (leftIndentField.getUnitText() == unitLabelFirst); // 左缩进单位为字符
        hasError = leftIndentField.showDialog(true);
        float s1, s2;
        
        if (!hasError) {
            s1 = (float) (isChar ? leftSpinner.getValue() : 0);
            s2 = (float) leftIndentField.convertUnitValue(unitLabelThird);
            // A non-zero character amount wins; otherwise the converted points are written, which
            // may be 0.
            if (s1 != 0) {
                dst.setLeftIndentInChars(true);
                dst.setLeftIndentChars(s1);
                dst.setLeftIndent(0);
            } else {
                dst.setLeftIndentInChars(false);
                dst.setLeftIndentChars(0);
                dst.setLeftIndent(s2);
            }
            dst.setLeftIndentModified(true);
            dst.setLeftIndentUndefined(false);
        } else {
            // On input error only mode 3 writes the loaded amounts back, choosing characters when
            // the loaded character amount is non-zero.
            if (mode == 3) {
                if (leftIndentChars != 0) {
                    dst.setLeftIndentInChars(true);
                    dst.setLeftIndentChars(leftIndentChars);
                } else {
                    dst.setLeftIndentInChars(false);
                    dst.setLeftIndent(leftIndentPoints);
                }
                dst.setLeftIndentModified(true);
                dst.setLeftIndentUndefined(false);
            }
        }
        
        isChar = (rightIndentField.getUnitText() == unitLabelFirst); // 右缩进单位为字符
        hasError = rightIndentField.showDialog(true);
        
        if (!hasError) {
            s1 = (float) (isChar ? rightSpinner.getValue() : 0);
            s2 = (float) (rightIndentField.convertUnitValue(unitLabelThird));
            if (s1 != 0) {
                dst.setRightIndentInChars(true);
                dst.setRightIndentChars(s1);
                dst.setRightIndent(0);
            } else {
                dst.setRightIndentInChars(false);
                dst.setRightIndentChars(0);
                dst.setRightIndent(s2);
            }
            dst.setRightIndentModified(true);
            dst.setRightIndentUndefined(false);
        } else {
            if (mode == 3) {
                if (rightIndentChars != 0) {
                    dst.setRightIndentInChars(true);
                    dst.setRightIndentChars(rightIndentChars);
                } else {
                    dst.setRightIndentInChars(false);
                    dst.setRightIndent(rightIndentPoints);
                }
                dst.setRightIndentModified(true);
                dst.setRightIndentUndefined(false);
            }
        }
        
        if (lastSpecialIndex != -1) {
            isChar = (measureField.getUnitText() == unitLabelFirst);
            hasError = measureField.showDialog(true);
            
            if (!hasError) {
                s1 = (float) (isChar ? measureSpinner.getValue() : 0);
                s2 = (float) (measureField.convertUnitValue(unitLabelThird));
            } else {
                s1 = s2 = 0;
            }
            
            // A zero or invalid measure becomes type none with a first-line indent of 0.
            if (s1 == 0 && s2 == 0) {
                lastSpecialIndex = 0;
            }
            
            dst.setSpecialIndentModified(true);
            if (lastSpecialIndex == 0) {
                dst.setFirstLineIndent(0);
            } else {
                if (s1 > 0) {
                    dst.setFirstLineIndentInChars(true);
                    dst.setFirstLineIndentChars(lastSpecialIndex == 1 ? s1 : (-s1));
                } else {
                    dst.setFirstLineIndentInChars(false);
                    dst.setFirstLineIndent(lastSpecialIndex == 1 ? s2 : (-s2));
                }
            }
            
            dst.setSpecialIndentUndefined(false);
            dst.setSpecialIndentTypeModified(true);
            dst.setSpecialIndentType(lastSpecialIndex);
        }
        
        isChar = (spaceBeforeField.getUnitText() == unitLabelSecond);
        hasError = spaceBeforeField.showDialog(true);
        boolean noChar = true; // 用户设定值
        if (hasError && spaceBeforeField.getUnitText().equals("\u81ea\u52a8")) // 自动
        {
            hasError = false;
            noChar = false;
        }
        
        if (!hasError) {
            if (noChar) {
                s1 = (float) (isChar ? spaceBeforeSpinner.getValue() : 0);
                s2 = (float) (spaceBeforeField.convertUnitValue(unitLabelThird));
            } else {
                s1 = s2 = Float.MIN_VALUE;
            }
            // Positive lines or the automatic marker go to the line fields; everything else goes
            // to points.
            if (s1 > 0 || s1 == Float.MIN_VALUE)
            {
                dst.setSpaceBeforeInLines(true);
                dst.setSpaceBeforeLines(s1);
                dst.setSpaceBefore(0);
                if (s1 == Float.MIN_VALUE) {
                    dst.setSpaceBeforeAuto(true);
                }
            } else {
                dst.setSpaceBeforeInLines(false);
                dst.setSpaceBeforeLines(0);
                dst.setSpaceBefore(s2);
                if (s2 == Float.MIN_VALUE) {
                    dst.setSpaceBeforeAuto(true);
                }
            }
            dst.setSpaceBeforeModified(true);
        } else {
            // On error, mode 3 restores the loaded spacing, using beforeAutoFlag to choose lines
            // or points.
            if (mode == 3) {
                if (beforeAutoFlag) {
                    dst.setSpaceBeforeInLines(true);
                    dst.setSpaceBeforeLines(spaceBeforeLines);
                } else {
                    dst.setSpaceBeforeInLines(false);
                    dst.setSpaceBefore(spaceBeforePoints);
                }
                dst.setSpaceBefore(spaceBeforePoints);
                dst.setSpaceBeforeModified(true);
            }
        }
        
        isChar = (spaceAfterField.getUnitText() == unitLabelSecond); // 段后间距单位为行
        hasError = spaceAfterField.showDialog(true);
        noChar = true;
        if (hasError && spaceAfterField.getUnitText().equals("\u81ea\u52a8")) {
            hasError = false;
            noChar = false;
        }
        
        if (!hasError) {
            if (noChar) {
                s1 = (float) (isChar ? spaceAfterSpinner.getValue() : 0);
                s2 = (float) (spaceAfterField.convertUnitValue(unitLabelThird));
            } else {
                s1 = s2 = Float.MIN_VALUE;
            }
            
            if (s1 > 0 || s1 == Float.MIN_VALUE)
            {
                dst.setSpaceAfterInLines(true);
                dst.setSpaceAfterLines(s1);
                dst.setSpaceAfter(0);
                if (s1 == Float.MIN_VALUE) {
                    dst.setSpaceAfterAuto(true);
                }
            } else {
                dst.setSpaceAfterInLines(false);
                dst.setSpaceAfterLines(0);
                dst.setSpaceAfter(s2);
                if (s2 == Float.MIN_VALUE) {
                    dst.setSpaceAfterAuto(true);
                }
            }
            dst.setSpaceAfterModified(true);
        } else {
            if (mode == 3) {
                if (afterAutoFlag) {
                    dst.setSpaceAfterInLines(true);
                    dst.setSpaceAfterLines(spaceAfterLines);
                } else {
                    dst.setSpaceAfterInLines(false);
                    dst.setSpaceAfter(spaceAfterPoints);
                }
                dst.setSpaceAfterModified(true);
            }
        }
        if (lastLineIndex != -1) {
            // Same parsing and folding of factors 1, 1.5 and 2 as collectChanges, but without the
            // grid offset adjustment.
            float[] val = DlgUtility.normalizeInput(getSpinnerFloats(settingSpinner, lastLineIndex == 5 ? 2 : 3));
            if (val != null) {
                float v = toSpinnerValue(val, lastLineIndex);
                if (lastLineIndex == 5) {
                    if ( (v == 1 || v == (float) (1.5d) || v == 2)) {
                        v -= (float) (1.5d);
                        lastLineIndex = v < 0 ? 0 : (v > 0 ? 2 : 1);
                        v = 0;
                    }
                }
                dst.setLineSpacingTypeModified(true);
                dst.setLineSpacingType(lastLineIndex);
                dst.setLineSpacingModified(true);
                if (lastLineIndex == 3 || lastLineIndex == 4) {
                    dst.setLineSpacing(v);
                } else {
                    dst.setLineSpacing(v);
                }
            } else {
                // Empty entry: mode 3 restores the loaded type and value for types 3 to 5; fixed
                // types write their own type.
                if (lastLineIndex == 3 || lastLineIndex == 4 || lastLineIndex == 5) {
                    if (mode == 3) {
                        dst.setLineSpacingTypeModified(true);
                        dst.setLineSpacingType(lineSpacingIndex);
                        dst.setLineSpacingModified(true);
                        if (lastLineIndex == 3 || lastLineIndex == 4) {
                            dst.setLineSpacing(lineSpacingValue);
                        } else {
                            dst.setLineSpacing(lineSpacingValue);
                        }
                    }
                } else {
                    dst.setLineSpacingTypeModified(true);
                    dst.setLineSpacingType(lastLineIndex);
                }
            }
        }
    }
    
    /**
     * 根据面板中的设置创建新的参数集合
     *
     * @return 包含面板设置的参数集合
     */
    protected DrawSource createModel() {
        DrawSource model = new DrawSource();
        
        // Mode 2 writes every setting; the other modes write only differences from the loaded
        // model.
        if (mode == 2) {
            collectDefaults(model);
        } else {
            collectChanges(model);
        }
        // Direction is written whenever the direction row exists and flagged only when the
        // selection moved.
        if (hasDirectionOptions) {
            if (directionIndex != directionGroup.getSelectIndex()) {
                model.setDirectionModified(true);
                changed = true;
            }
            model.setDirection((byte) directionGroup.getSelectIndex());
        }
        if (mode != 1) {
            byte state = (byte) gridAlignCheckbox.getState();
            model.setSnapToGrid(state);
            // State 1 is written but never flagged; other states are flagged in mode 2, when they
            // differ from the loaded state, or when the source model already carries the flag.
            if (state != 1) {
                if ((mode == 2 || state != gridState || paragraphModel.isSnapToGridModified())) {
                    model.setSnapToGridModified(true);
                    changed = true;
                }
            }
            
            state = (byte) autoRightIndentCheckbox.getState();
            model.setAutoAdjustRightIndent(state);
            if (state != 1) {
                if ((mode == 2 || state != autoRightIndentState || paragraphModel.isAutoAdjustRightIndentModified()))
                {
                    model.setAutoAdjustRightIndentModified(true);
                    changed = true;
                }
            }
            
            state = (byte) suppressSpaceCheckbox.getState();
            model.setNoSpaceBetweenSameStyle(state);
            // By operator precedence the source model's flag alone is enough; otherwise the state
            // must differ from 1 and from the loaded state, and mode must be 3.
            if (state != 1 && state != snapState && mode == 3 || paragraphModel.isNoSpaceBetweenSameStyleModified())
            {
                model.setNoSpaceBetweenSameStyleModified(true);
                changed = true;
            }
        }
        return (model);
    }
    
    /**
     * 读取输入框中的数值; 超出范围时截取为范围内的值
     *
     * @param spinner 输入框
     * @param min 数值的下限
     * @param max 数值的上限
     * @param uMin 倍数的下限
     * @param uMax 倍数的上限
     * @param frac 截取时是否以倍数上限为准
     * @param uType 单位类型
     * @param align 单位类别
     * @return float: 读取的值; 无内容时返回-1
     */
    private float parseSpinnerValue(AlignParams spinner, float min, float max, float uMin,
            float uMax, boolean frac, int uType, int align) {
        
        String orig = spinner.getEditor().getText();
        // Empty text gives -1; text starting with a minus after normalizing gives 0.
        if (orig == null || orig.length() < 1) {
            return -1;
        }
        orig = DlgUtility.normalizeInput(orig);
        if (orig.charAt(0) == '-') {
            return 0;
        }
        
        hasError = false;
        float[] val = getSpinnerFloats(spinner, align);
        if (hasError) {
            return -1;
        }
        val = DlgUtility.normalizeInput(val);
        if (val != null) {
            // A non-zero multiple is checked against uMin to uMax; otherwise the amount is
            // converted by uType, rounded to two decimals and checked against min to max.
            if (val[1] != 0) {
                if (val[1] > uMax || val[1] < uMin) {
                    hasError = true;
                }
            } else {
                float value = (float) Binder.round(DlgUtility.toUnit(val[0], uType), 2.d);
                if (value > max || value < min) {
                    hasError = true;
                }
            }
            if (hasError) {
                // Out of range, the raw text is reparsed by parseNumber with uMax as cap when frac
                // is set, else max; in range, toSpinnerValue converts it for the current line
                // type.
                return parseNumber(orig, frac ? uMax : max, spinner.getDigit());
            } else {
                return toSpinnerValue(val, lastLineIndex);
            }
        }
        return 0;
    }
    
    /**
     * 文本转为浮点数, 整数部分不超过给定上限
     *
     * @param string 文本
     * @param max 上限值
     * @param digit 小数点后面位数
     * @return float: 单精度浮点数
     */
    private float parseNumber(String string, float max, int digit) {
        int len = string.length();
        float result = 0;
        char ch = string.charAt(0);
        double poi = 0.1;
        int decLen;
        // A leading dot reads up to three fraction digits, so ".25" gives 0.25 and ".1234" stops
        // at 0.123; any other character ends parsing.
        if (ch == '.') {
            decLen = 0;
            for (int i = 1; i < len; i++) {
                ch = string.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    result += (((ch - '0') * poi));
                    poi /= 10;
                    if (++decLen == 3) {
                        return result;
                    }
                } else {
                    return result;
                }
            }
            return result;
        }
        
        // Integer digits are taken only while the running value stays below max; the first digit
        // that would reach it ends parsing. Example: "123" with max 100 returns 12.
        if (ch >= '0' && ch <= '9') {
            result = result * 10 + (ch - '0');
            decLen = -1;
            int dig = 0;
            for (int i = 1; i < len; i++) {
                ch = string.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    ch = (char) (ch - '0');
                    if (decLen < 0) {
                        if (result * 10 + ch < max) {
                            result = result * 10 + ch;
                        } else {
                            return result;
                        }
                    } else {
                        // Fraction digits start only after a dot, which is accepted only when
                        // digit is above 0. The limit check runs after each digit is added, so
                        // "5.678" with digit 2 returns about 5.678, and three fraction digits
                        // always end parsing.
                        if (digit == 0 && ch != 0) {
                            return -1;
                        } else {
                            result += (ch * poi);
                            poi /= 10;
                            dig++;
                            if (digit > 0) {
                                if (decLen++ >= digit) {
                                    return result;
                                }
                            }
                            if (dig == 3) {
                                return result;
                            }
                        }
                    }
                } else if (digit > 0 && (decLen < 0) && ch == '.') {
                    decLen = 0;
                } else {
                    return result;
                }
            }
            return result;
        }
        // Text starting with neither a digit nor a dot gives 0.
        return result;
    }
    
    /**
     * 验证各输入框的信息,以确保它是正确的
     *
     * @param isWarning boolean: 报错前是否先切换到本面板
     */
    protected void validateInput(boolean isWarning) {
        
        // Fields are checked in order and the first error stops the check; empty unit fields are
        // skipped by checkUnitField.
        invalidInput = false;
        hasError = false;
        checkUnitField(leftIndentField, isWarning);
        if (hasError) {
            invalidInput = true;
            return;
        }
        
        checkUnitField(rightIndentField, isWarning);
        if (hasError) {
            invalidInput = true;
            return;
        }
        checkUnitField(measureField, isWarning);
        if (hasError) {
            invalidInput = true;
            return;
        }
        
        checkUnitField(spaceBeforeField, isWarning);
        if (hasError) {
            invalidInput = true;
            return;
        }
        
        checkUnitField(spaceAfterField, isWarning);
        if (hasError) {
            invalidInput = true;
            return;
        }
        int index = lineSpacingCombo.getSelectedIndex();
        // The setting value is checked only for types 3 to 5: type 5 with multiples 0.06 to
        // maxIndentValue and a multiple message, type 3 as 0 to maxIndent points, type 4 from 0.7.
        if (index > 2) {
            if (index == 5) {
                checkSpinnerRange(settingSpinner, isWarning, (float) (0.7d), maxIndent,
                        (float) (0.06f), maxIndentValue, true, 3, 2);
            } else {
                if (index == 3) {
                    checkSpinnerRange(settingSpinner, isWarning, 0, maxIndent, 0, maxIndentValue, false, 3, 3);
                } else {
                    checkSpinnerRange(settingSpinner, isWarning, (float) (0.7d), maxIndent,
                            (float) (0.06f), maxIndentValue, false, 3, 3);
                }
            }
        }    
    }
    
    /**
     * 检查输入框的值是否在范围内, 否则提示错误
     *
     * @param spinner 输入框
     * @param isWarning boolean: 报错前是否先切换到本面板
     * @param min 数值的下限
     * @param max 数值的上限
     * @param uMin 倍数的下限
     * @param uMax 倍数的上限
     * @param uType boolean: 提示中是否使用倍数范围
     * @param frac int: 单位类型
     * @param align int: 单位类别
     */
    private void checkSpinnerRange(AlignParams spinner, boolean isWarning, float min, float max,
            float uMin, float uMax, boolean uType, int frac, int align) {
        
        // A parse error is reported with the general message, unless the editor shows the
        // automatic label, which clears the error.
        float[] val = getSpinnerFloats(spinner, align);
        if (hasError) {
            if (!spinner.getEditor().getText().equals("\u81ea\u52a8")) {
                showInputError(spinner, null, isWarning);
            } else {
                hasError = false;
            }
            return;
        }
        val = DlgUtility.normalizeInput(val);
        if (val != null) {
            if (val[1] != 0) {
                if (val[1] > uMax || val[1] < uMin) {
                    hasError = true;
                }
            } else {
                float value = (float) Binder.round(DlgUtility.toUnit(val[0], frac), 2.d);
                if (value > max || value < min) {
                    hasError = true;
                }
            }
            if (hasError) {
                String string;
                // With uType, the message names the multiple unit chosen by align: character for 0
                // and 3, line for 1, times for 2; otherwise it gives the min to max range in the
                // unit named by frac.
                if (uType) {
                    if (align == 0) {
                        string = DlgUtility.charUnit();
                    } else if (align == 1) {
                        string = DlgUtility.lineUnit();
                    } else if (align == 2) {
                        string = DlgUtility.timesUnit();
                    } else {
                        string = DlgUtility.charUnit();
                    }
                    string = DlgUtility.rangeMessage(uMin , uMax, string);
                } else {
                    string = DlgUtility.rangeMessage(min, max, DlgUtility.getUnitName(frac));
                }
                showInputError(spinner, string, isWarning);
            }
        }
    }
    
    /**
     * 验证带单位输入框的信息,以确保它是正确的
     *
     * @param spinner 带单位的输入框
     * @param isWarning boolean: 报错前是否先切换到本面板
     */
    private void checkUnitField(UnitSpinnerPanel spinner, boolean isWarning) {
        // Empty text skips the check and leaves hasError as it was.
        if (!"".equals(spinner.getSpinner().getEditor().getText())) {
            hasError = spinner.showDialog(false);
        }
    }
    
    /**
     * 提示输入错误并选中出错的输入框
     *
     * @param spinner 出错的输入框
     * @param msg 范围信息; 为null时提示一般错误
     * @param isWarning boolean: 提示前是否先切换到本面板
     */
    private void showInputError(ESpinner spinner, String msg, boolean isWarning) {
        // With isWarning the host first switches to this page so the selected field is visible.
        if (isWarning) {
            host.selectIndentPage();
        }
        if (msg == null) {
            MessageBox.showMessage(host, "w10216");
        } else {
            MessageBox.showMessage(host, "w10515", msg, "");
        }
        invalidInput = true;
        spinner.getEditor().selectAll();
        spinner.requestFocus();
    }
    
    /**
     * 转为输入框数值
     *
     * @param val float[]: 输入框解析出的值
     * @param align 行距类型
     * @return float: 单精度浮点数
     */
    private float toSpinnerValue(float[] val, int align) {
        
        if (val != null) {
            float value;
            // Type 5 passes a positive amount through toLines and truncates to two decimals, with
            // results under 0.01 becoming 0; for example 1.234 lines gives (1.239 * 100) = 123, so
            // 1.23. Other types turn a positive multiple into points through linesToPoints and
            // roundUnit. Otherwise the larger entry is returned; null gives 0.
            if (align == 5) {
                if (val[0] > 0) {
                    value = (int) ((DlgUtility.toLines(val[0]) + 0.005f) * 100);
                    value = value >= 1 ? value / 100 : 0;
                    
                    return value;
                }
            } else {
                if (val[1] > 0) {
                    return DlgUtility.roundUnit(DlgUtility.linesToPoints(val[1]));
                }
            }
            return Math.max(val[0], val[1]);
        }
        return 0;
    }
    
    /**
     * 段落设置是否被修改
     *
     * @return 如果段落设置被修改, 则返回true<br>
     *              否则返回false
     */
    protected boolean isChanged() {
        return changed;
    }
    
    /**
     * 输入的信息是否无效
     *
     * @return 如果输入的信息是无效的, 则返回true<br>
     *              否则返回false
     */
    protected boolean isInputInvalid() {
        return invalidInput;
    }
    
    /**
     * 切换文字方向时交换左右对齐并更新预览
     */
    @Override
    public void selected(EButtonGroup source, int index) {
        // Switching direction swaps alignment indexes 0 and 2, leaves other alignments as they
        // are, and mirrors the preview for index 1.
        if (source == directionGroup) {
            if (alignCombo.getSelectedIndex() == 0) {
                alignCombo.setSelectedIndex(2);
            } else if (alignCombo.getSelectedIndex() == 2) {
                alignCombo.setSelectedIndex(0);
            }
            preview.setMirrored(index == 1);
            preview.repaint();
        }
    }
    
    /**
     * 移除监听器并释放面板中的组件
     */
    public void releaseResources() {
        // After this call the widgets, host and preview are null, so any later handler, getter or
        // createModel call would dereference a null field.
        specialCombo.removeActionListener(this);
        lineSpacingCombo.removeActionListener(this);
        alignCombo.removeActionListener(this);
        settingSpinner.removeChangeListener(this);
        measureSpinner.removeChangeListener(this);
        leftSpinner.removeChangeListener(this);
        rightSpinner.removeChangeListener(this);
        spaceBeforeSpinner.removeChangeListener(this);
        spaceAfterSpinner.removeChangeListener(this);
        host = null;
        preview = null;
        paragraphModel = null;
        indentTitle = null;
        spacingTitle = null;
        generalTitle = null;
        settingSpinner = null;
        measureSpinner = null;
        spaceAfterSpinner = null;
        spaceBeforeSpinner = null;
        rightSpinner = null;
        leftSpinner = null;
        lineSpacingCombo = null;
        specialCombo = null;
        outlineCombo = null;
        alignCombo = null;
        autoRightIndentCheckbox = null;
        suppressSpaceCheckbox = null;
        gridAlignCheckbox = null;
        document = null;
    }
    
    /**
     * 所选文本在文本框中的网格偏移
     *
     * @return float: 偏移值; 不在文本框中编辑时返回0
     */
    private float getSelectionUnitSize() {
        
        AppContext2 app = AppContext2.findContext(this);
        float s = (float) (1.d);
        // Only editor type 2 is searched; any other editor type gives 0.
        if (app.getEditorType() != 2) {
            s = 0;
        } else {
            TextEditor rlist = EditorHelper.getActiveEditor(app);
            ISolidObject[] solidObjs;
            DocumentModel iw_model;
            
            // Without an active text editor, the document is found from the current selection;
            // none found gives 0.
            if (rlist == null) {
                solidObjs = app.getSelectionSource().getSelectedObjects();
                rlist = SelectionUtil.findDocument(solidObjs);
                if (rlist == null) {
                    return 0;
                }
                iw_model = rlist.getDocument();
            } else {
                iw_model = rlist.getDocument();
                solidObjs = ((EditorView) ShapeUtil.getView(iw_model))
                        .getSelectionModel().getSelectedObjects();
            }
            
            // With nothing selected the object at the caret offset is used; otherwise the selected
            // object at that offset, and its grid offset is the result.
            ISolidObject solidObj;
            if (solidObjs == null || solidObjs.length <= 0) {
                solidObj = ShapeUtil.findObjectAt(iw_model, rlist.getCurrentOffset());
            } else {
                solidObj = ShapeUtil.findSelectedObject(iw_model, solidObjs, rlist.getCurrentOffset());
            }
            s = ShapeUtil.getGridOffset(solidObj);
        }
        
        return s;
    }
    
    /**
     * 解析输入框中的数值
     *
     * @param spinner 输入框
     * @param align 单位类别
     * @return float[]: 解析出的值; 内容为空或单位不适用时返回null
     */
    private float[] getSpinnerFloats(AlignParams spinner, int align) {
        // Empty text returns null and clears hasError.
        hasError = false;
        String text = spinner.getEditor().getText().trim();
        if (text == null || text.length() == 0) {
            return null;
        }
        int beg = 0, count = 0;
        char ch;
        text = DlgUtility.normalizeInput(text);
        int len = text.length();
        char[] flags = new char[len];
        for (int i = 0; i < len; i++) {
            ch = text.charAt(i);
            if (ch == '-' || ch == '.' || (ch > '/' && ch < ':')) {
                // A minus anywhere but first, a lone minus, or a second dot sets hasError; parsing
                // still goes on to the unit test.
                if (ch == '-' && (i != beg || len < 2)) { // 负号只能在开头
                    hasError = true;
                }
                if (ch == '.') {
                    if (++count > 1) { // 多个小数点
                        hasError = true;
                    }
                }
                flags[i] = ch;
            }
        }
        
        // Unit -1 is rejected; index 6 needs align 0 or below and index 7 any align but 0. In mode
        // 1, indexes above 4 also need align 1 with index 7 or align 2 with index 8; align 0 and 3
        // are rejected there.
        int unitIndex = spinner.getUnitIndex();
        if (unitIndex != -1 && (unitIndex != 6 || align <= 0) && (unitIndex != 7 || align != 0)
                && (mode != 1 || unitIndex <= 4 || align != 0 && (align != 1 || unitIndex == 7)
                        && (align != 2 || unitIndex == 8) && align != 3)) {
            return spinner.parseValues(true);
        }
        hasError = true;
        return null;
    }
    
}
