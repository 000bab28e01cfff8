/*
 * Lets the user edit a page's column layout (column count, each column's width and following gap,
 * equal-width, separator and right-to-left flags, and the part of the document the result applies
 * to) and passes the result to the host controller as a ColumnModel. The constructor reads page
 * geometry from the params list, loadSettings turns the incoming model into the widths and gaps
 * lists, and buildControls lays out the preset buttons, three visible width/gap rows, a scroll bar
 * for later columns and a preview. Each edit goes through commitWidth, commitGap, refreshLayout or
 * selectPreset. These rewrite the shared widths and gaps lists and then refresh the fields and the
 * preview. The public static helpers apply the same distribution rules directly to a ColumnModel's
 * arrays and share the static adjusting flag.
 */
package app.columns;

import game.commonkit.DlgUtility;
import game.commonkit.Binder;
import game.commonkit.ReflectUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import app.doc.util.EditorHelper;
import ui.controls.AlignIconButton;
import app.align.AlignIconUi;
import app.ui.combo.UnitSpinnerPanel;
import doc.measure.units.UnitLabels;
import app.settings.DocumentSettings;
import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;
import app.panel.geometry.BorderGeometry;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ScrollBarUI;

/**
 * The dialog is its own listener for every control it builds, so each callback first checks the
 * event source against the control fields to decide what to do.
 */
public class ColumnDialog extends EDialog implements ActionListener, FocusListener, ChangeListener, MouseWheelListener,
        AdjustmentListener, KeyListener, EButtonGroupListener, MouseListener {
    /**
     * Width of the left-hand panels. It starts from BorderGeometry and is widened in buildControls
     * until the gap column and its fields fit.
     */
    int panelWidth;
    int dialogWidth;
    /**
     * X position shared by OK and Cancel. buildControls computes it from dialogWidth and
     * panelWidth, so the constructor must call buildControls before creating the buttons.
     */
    int buttonX;
    /**
     * Holds the same unit key literal that every convert and set call on the unit spinner panels
     * passes directly.
     */
    final String unitKey;
    private UnitSpinnerPanel widthField1;
    private UnitSpinnerPanel widthField2;
    private UnitSpinnerPanel widthField3;
    private UnitSpinnerPanel gapField1;
    private UnitSpinnerPanel gapField2;
    private UnitSpinnerPanel gapField3;
    /**
     * Set through setLocked. When true, pressing OK saves and then ends the process with
     * System.exit(0) instead of closing the dialog.
     */
    private boolean exitOnCancel;
    /**
     * Static, so the value returned by init survives across dialog instances and is passed to the
     * next dialog's init call.
     */
    private static int yy;
    private ELabel columnLabel;
    private EPanel presetPanel;
    private EPanel widthPanel;
    private EPanel previewPanel;
    /**
     * Column count editor, limited to 1 through 45. saveSettings applies the same range when it
     * writes the model.
     */
    ESpinner columnCountSpinner;
    private ELabel firstRangeLabel;
    private ELabel secondRangeLabel;
    private ELabel thirdRangeLabel;
    private ESpinner widthSpinner1;
    private ESpinner widthSpinner2;
    private ESpinner widthSpinner3;
    private ESpinner gapSpinner1;
    private ESpinner gapSpinner2;
    private ESpinner gapSpinner3;
    private ECheckBox equalWidthBox;
    private ECheckBox separatorBox;
    private ECheckBox rightToLeftBox;
    private ECheckBox newSectionBox;
    private EComboBox applyToCombo;
    /**
     * Chooses which three consecutive columns the width and gap rows show. It is hidden and
     * disabled while there are fewer than four columns.
     */
    private JScrollBar sectionScrollBar;
    private ColumnPreview previewCanvas;
    private ColumnModel columnModel;
    private ELabel[] presetLabels;
    private AlignIconUi radioUI;
    AlignIconButton[] presetButtons;
    private EButtonGroup presetGroup;
    /**
     * Index of the column shown in row 1. Rows 2 and 3 show currentIndex + 1 and currentIndex + 2.
     * It follows the scroll bar value and is reset to 0 whenever the scroll bar is hidden.
     */
    private int currentIndex;
    /**
     * When false, refreshLayout does not pick a preset for an equal-width layout that has none
     * selected. The left/right presets, unchecking equal width, and rebuildColumns shrinking the
     * gaps all clear it.
     */
    private boolean updateable;
    private int columnCount;
    /**
     * -1 means no preset. 0, 1 and 2 give one, two or three equal columns. 3 and 4 give two
     * columns with the narrow one first or second, matching the button order in presetButtons.
     */
    int selectedPreset;
    private boolean equalWidth;
    private boolean showSeparator;
    private boolean rightToLeft;
    /**
     * Column widths and the gap after each column, one entry per column. Every edit rewrites these
     * lists, and saveSettings copies them into the arrays of the new ColumnModel. When rebuilt
     * here, the last column's gap is 0.
     */
    private ArrayList widths;
    private ArrayList gaps;
    /**
     * Page size and margins from params index 2. contentWidth and contentHeight are the page size
     * minus the margins, after any halving for the doubling flags.
     */
    private float pageWidth;
    private float pageHeight;
    private float contentWidth;
    private float contentHeight;
    private float leftMargin;
    private float rightMargin;
    private float topMargin;
    private float bottomMargin;
    /**
     * Scratch values that several methods overwrite during one calculation. They carry no meaning
     * between edits, except gapWidth and lastWidth noted below.
     */
    private float tempWidth;
    /**
     * Gap used when rebuildColumns lays out equal columns. refreshLayout and selectPreset reset it
     * to DPIAdjust(2125)/100, and rebuildColumns lowers it when columns would fall below the
     * minimum width.
     */
    private float gapWidth;
    private float firstWidth;
    private float firstGap;
    private float remainingSpace;
    /**
     * Result flag of redistributeWidths and spreadGaps. It is true after a pass that left less
     * than 0.01 unplaced, and false when an amount remained with no entry free to take it.
     */
    private boolean overflow;
    /**
     * Spinner step sizes indexed by the measure unit. Index 5 is used for every spinner when
     * character units are active.
     */
    private double[] spinnerSteps;
    private static Border fieldBorder = EBorder.TEXT_BORDER;
    private String lastValueText;
    private float tempValue;
    /**
     * Width last shown or accepted in row 1. commitWidth writes it back to the field when a single
     * column's width is edited, which undoes that edit.
     */
    private float lastWidth;
    /**
     * Set when rebuildColumns had to lower the column count. The next OK press then only clears
     * the flag and does not save or close. Focusing the count editor or stepping the count up also
     * clears it.
     */
    private boolean suppressEvent;
    /**
     * Lets focusLost report a count error once and then let the next focus loss through without
     * reporting again.
     */
    private boolean focusLostAllowed;
    /**
     * Cleared by loadSettings when any non-zero gap differs from the default gap by more than 0.1.
     * While it is cleared, buildControls does not select a preset button.
     */
    private boolean useDefaultGaps;
    /**
     * Start-up states passed to the three check boxes' constructors. Each one is cleared, and its
     * box leaves three-state mode, the first time the user acts on that box (wantsEqual is cleared
     * by resetSelection).
     */
    private boolean wantsEqual;
    private boolean wantsSeparator;
    private boolean wantsRightToLeft;
    /**
     * True when the model marks a new section. Width and gap fields then start blank, commits are
     * ignored, and saveSettings writes a model without widths or gaps.
     */
    private boolean isNewSection;
    /**
     * Modes 0 and 4 lay columns across the content width. Every other mode uses the content
     * height, as the repeated ternaries throughout the file show.
     */
    private int layoutMode;
    private int layoutType;
    /**
     * Entries of the apply-to combo and the code sent for each entry, kept in the same order.
     * presetIndex is the entry selected at start.
     */
    private Object[] presetNames;
    private int[] presetCodes;
    private int presetIndex;
    private List params;
    private DocumentController host;
    private float fontSize;
    /**
     * Static result flag of spreadWidths and spreadGapsStatic, with the same meaning as overflow.
     * The public static helpers reset it to false before their first spread and test it after each
     * step.
     */
    private static boolean adjusting;
    /**
     * When set, the content height (doubleWidth) or content width (doubleHeight) is halved before
     * the margins are subtracted, and the preview's matching dimension is halved too.
     */
    private boolean doubleWidth;
    private boolean doubleHeight;
    private boolean isWordLayout;
    /**
     * Components in keyboard focus order, read by FocusOrderPolicy. It is built once in
     * buildFocusOrder.
     */
    Component[] focusOrder;

    public ColumnDialog(final Frame frame, final boolean modal, final List params, final DocumentController host) {
        super(frame, modal);
        // Start from the shared geometry. buildControls can widen both values later to fit longer
        // labels.
        this.panelWidth = BorderGeometry.panelWidth;
        this.dialogWidth = BorderGeometry.dialogWidth;
        // unitKey must be set here because it is final. The rest are defaults that loadSettings
        // may overwrite.
        this.unitKey = "\u78c5";
        this.exitOnCancel = false;
        this.presetLabels = new ELabel[5];
        this.updateable = true;
        this.selectedPreset = -1;
        this.spinnerSteps = new double[]{0.05, 0.1, 1.0, 1.0, 1.0, 0.5};
        this.lastValueText = "";
        this.focusLostAllowed = true;
        this.useDefaultGaps = true;
        // params index 0 is the current ColumnModel, which may be null. Index 2 is a float array:
        // page width, left, right, page height, top, bottom, gutter, font size. Index 3 is the
        // gutter position, 4 a unit flag, 5 and 7 the doubling flags, and 6 disables the apply-to
        // combo.
        this.params = params;
        this.host = host;
        this.setTitle("\u5206\u680f");
        this.columnModel = (ColumnModel) params.get(0);
        final DocumentSettings settings = host.getIMainControl().getOptions();
        // Editor types 1 and 15 get the extra right-to-left check box and a 15-entry focus order.
        this.isWordLayout = (settings.getEditorType() == 1 || settings.getEditorType() == 15);
        final float[] sizes = (float[]) params.get(2);
        this.contentWidth = (this.pageWidth = sizes[0]);
        this.leftMargin = sizes[1];
        this.rightMargin = sizes[2];
        this.contentHeight = (this.pageHeight = sizes[3]);
        this.topMargin = sizes[4];
        this.bottomMargin = sizes[5];
        // -1 means no gutter. Positions 0 and 2 add the gutter to the left margin and any other
        // position adds it to the top margin. For example, left margin 72 with gutter 18 gives 90.
        // The static helpers repeat this rule.
        final int gutterPosition = (Integer) params.get(3);
        if (gutterPosition != -1) {
            if (gutterPosition == 0 || gutterPosition == 2) {
                this.leftMargin += sizes[6];
            }
            else {
                this.topMargin += sizes[6];
            }
        }
        // Character units are used only when the flag is neither 0 nor -1. Each width and gap
        // spinner then uses step index 5 and two decimals.
        final boolean useCharUnits = ((Integer) params.get(4)).intValue() != 0 && ((Integer) params.get(4)).intValue() != -1;
        this.fontSize = sizes[7];
        this.doubleWidth = (Boolean) params.get(5);
        this.doubleHeight = (Boolean) params.get(7);
        // Halving happens before the margins are subtracted, so the margins are taken off the
        // halved size.
        if (this.doubleWidth) {
            this.contentHeight /= 2.0f;
        }
        if (this.doubleHeight) {
            this.contentWidth /= 2.0f;
        }
        // For example, page width 612 with left and right margins of 90 gives a content width of
        // 432.
        this.contentWidth = this.contentWidth - this.leftMargin - this.rightMargin;
        this.contentHeight = this.contentHeight - this.topMargin - this.bottomMargin;
        // loadSettings must run first. It fills columnCount, the preset, the flags, the apply-to
        // lists and the widths and gaps that buildControls reads while building and filling the
        // controls.
        this.loadSettings();
        this.buildControls(useCharUnits);
        // Needs the gap fields, so it can only run after buildControls.
        this.updateSpinnerLimits();
        this.widthPanel.addMouseWheelListener(this);
        this.ok = new EButton("\u786e\u5b9a", this.panel, this.buttonX, LayoutMetrics.rowHeight, this);
        this.ok.setSize(LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, this.buttonX, this.ok.getY() + LayoutMetrics.buttonHeight + LayoutMetrics.buttonSpacing, this);
        this.cancel.setSize(LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        // init sizes and places the dialog. The y value it returns is kept in the static field for
        // the next dialog.
        ColumnDialog.yy = this.init(ColumnDialog.yy, this.dialogWidth, BorderGeometry.dialogHeight + LayoutMetrics.rowHeight + LayoutMetrics.titleHeight);
        this.ok.addActionListener(this);
        // The focus order refers to ok and cancel, so it is built only after both buttons exist.
        this.buildFocusOrder();
        this.setFocusTraversalPolicy(new FocusOrderPolicy(this));
        this.columnCountSpinner.requestFocus();
        this.show();
    }

    /**
     * Creates and positions every control, sizing columns from the label text widths, then loads
     * the state prepared by loadSettings into the fields, the scroll bar and the preview.
     */
    private void buildControls(final boolean useCharUnits) {
        final FontMetrics fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Height of the preset panel: one button plus two rows and a title.
        final int presetHeight = BorderGeometry.text + 2 * LayoutMetrics.rowHeight + LayoutMetrics.titleHeight;
        final int labelX = 2 * BorderGeometry.suffix;
        int labelWidth = LayoutMetrics.labelWidth;
        final int columnLabelWidth = fontMetrics.stringWidth("\u680f\u53f7(C):");
        // A positive extraWidth means the column-number label is wider than the default label
        // column. The dialog and the label column then grow by that difference.
        final int extraWidth = columnLabelWidth - labelWidth;
        // Width fields accept from 36 up to the content span plus 0.5, each rounded with
        // Binder.round.
        final float maxValue = (float) (this.contentWidth + 0.5);
        // 36 is the smallest column width accepted here. The redistribution code uses
        // DPIAdjust(36) as the same floor.
        final float minValue = 36.0f;
        final float maxLimit = (float) Binder.round(maxValue, 2.0);
        final float minLimit = (float) Binder.round(minValue, 2.0);
        if (extraWidth > 0) {
            this.dialogWidth += extraWidth;
            labelWidth = columnLabelWidth;
        }
        // Extra room on the right for the preview and buttons.
        this.dialogWidth += UIConstants.DPIAdjust(50);
        final int widthX = labelX + labelWidth + LayoutMetrics.gap;
        final int gapX = widthX + LayoutMetrics.spinnerWidth + LayoutMetrics.gap;
        // The count spinner goes under the width column when its label fits to the left of widthX,
        // and under the gap column otherwise.
        final int countSpinnerX = ((fontMetrics.stringWidth("\u680f\u6570(N):") + LayoutMetrics.gap < widthX) ? widthX : gapX) - LayoutMetrics.gap;
        this.panelWidth = Math.max(this.panelWidth, gapX + LayoutMetrics.spinnerWidth + LayoutMetrics.gap);
        final int newSectionWidth = UIConstants.DPIAdjust(20) + fontMetrics.stringWidth(" \u5f00\u59cb\u65b0\u680f(U)");
        // Places the buttons halfway between the right edge and the area just past the panels, so
        // they move as dialogWidth and panelWidth change.
        this.buttonX = (this.dialogWidth - LayoutMetrics.buttonWidth + this.panelWidth + UIConstants.DPIAdjust(50) + LayoutMetrics.gap) / 2;
        (this.columnCountSpinner = new ESpinner(this.columnCount, 1, LayoutMetrics.spinnerWidth)).setLimit(1.0, 45.0, false, false, 1.0);
        this.columnCountSpinner.enableCheck();
        this.columnCountSpinner.enableBlank();
        this.columnCountSpinner.setMode(80);
        // This spinner's editor gets key, change, focus and mouse listeners, so Enter, stepping,
        // leaving the field and clicking each re-check the count.
        this.columnCountSpinner.getEditor().addKeyListener(this);
        this.columnCountSpinner.added(this.panel, LayoutMetrics.gap, presetHeight + LayoutMetrics.titleHeight, new ELabel("\u680f\u6570(N):", 'N'), countSpinnerX, this);
        this.columnCountSpinner.addChangeListener(this);
        this.columnCountSpinner.getEditor().addFocusListener(this);
        this.columnCountSpinner.getEditor().addMouseListener(this);
        (this.presetPanel = new EPanel("\u9884\u8bbe\u683c\u5f0f", this.panelWidth, presetHeight, null)).added(this.panel, 0, 0);
        // One shared UI draws all five preset icons. Its direction follows rightToLeft, and
        // actionPerformed updates it when the right-to-left box changes.
        if (this.radioUI == null) {
            this.radioUI = new AlignIconUi((byte) 4);
            this.radioUI.setLayoutMode(this.layoutMode);
            this.radioUI.setDirection(this.rightToLeft ? 1 : 0);
        }
        (this.presetButtons = new AlignIconButton[5])[0] = new AlignIconButton('O', false, 0);
        this.presetButtons[0].setHelpText("\u4e00(O)");
        this.presetButtons[1] = new AlignIconButton('W', false, 1);
        this.presetButtons[1].setHelpText("\u4e8c(W)");
        this.presetButtons[2] = new AlignIconButton('T', false, 2);
        this.presetButtons[2].setHelpText("\u4e09(T)");
        this.presetButtons[3] = new AlignIconButton('L', false, 3);
        this.presetButtons[3].setHelpText("\u5de6(L)");
        this.presetButtons[4] = new AlignIconButton('R', false, 4);
        this.presetButtons[4].setHelpText("\u53f3(R)");
        // Horizontal pitch between preset buttons: one button width plus the button gap.
        final int buttonStep = BorderGeometry.value + LayoutMetrics.buttonGap;
        for (int i = 0; i < 5; ++i) {
            this.presetButtons[i].setUI(this.radioUI);
            // i % 5 equals i here, so button i sits at suffix + i * buttonStep.
            this.presetButtons[i].added(this.presetPanel, BorderGeometry.suffix + i % 5 * buttonStep, BorderGeometry.negativeFlag, BorderGeometry.value, BorderGeometry.text, this);
        }
        // The group reports clicks through selected(EButtonGroup, int).
        this.presetGroup = new EButtonGroup(this.presetButtons, this, this);
        this.updateable = true;
        final int oneWidth = fontMetrics.stringWidth("\u4e00(O)");
        // Each label is centred under its button at suffix + (button width - text width) / 2 + k *
        // buttonStep. For example, with a 40-wide button and a 20-wide text the offset is 10.
        final int oneX = BorderGeometry.suffix + (BorderGeometry.value - oneWidth) / 2;
        (this.presetLabels[0] = new ELabel("\u4e00(O)", 'O')).added(this.presetPanel, oneX, BorderGeometry.negativeFlag + BorderGeometry.text);
        final int twoWidth = fontMetrics.stringWidth("\u4e8c(W)");
        final int twoX = BorderGeometry.suffix + (BorderGeometry.value - twoWidth) / 2 + buttonStep;
        (this.presetLabels[1] = new ELabel("\u4e8c(W)", 'W')).added(this.presetPanel, twoX, BorderGeometry.negativeFlag + BorderGeometry.text);
        final int threeWidth = fontMetrics.stringWidth("\u4e09(T)");
        final int threeX = BorderGeometry.suffix + (BorderGeometry.value - threeWidth) / 2 + 2 * buttonStep;
        (this.presetLabels[2] = new ELabel("\u4e09(T)", 'T')).added(this.presetPanel, threeX, BorderGeometry.negativeFlag + BorderGeometry.text);
        if (this.layoutMode == 0 || this.layoutMode == 4) {
            final int leftWidth = fontMetrics.stringWidth("\u5de6(L)");
            final int leftX = BorderGeometry.suffix + (BorderGeometry.value - leftWidth) / 2 + 3 * buttonStep;
            (this.presetLabels[3] = new ELabel("\u5de6(L)", 'L')).added(this.presetPanel, leftX, BorderGeometry.negativeFlag + BorderGeometry.text);
            final int rightWidth = fontMetrics.stringWidth("\u53f3(R)");
            final int rightX = BorderGeometry.suffix + (BorderGeometry.value - rightWidth) / 2 + 4 * buttonStep;
            (this.presetLabels[4] = new ELabel("\u53f3(R)", 'R')).added(this.presetPanel, rightX, BorderGeometry.negativeFlag + BorderGeometry.text);
        }
        else {
            final int leftWidth = fontMetrics.stringWidth("\u5de6(L)");
            final int leftX = BorderGeometry.suffix + (BorderGeometry.value - leftWidth) / 2 + 3 * buttonStep;
            (this.presetLabels[3] = new ELabel("\u5de6(L)", 'L')).added(this.presetPanel, leftX, BorderGeometry.negativeFlag + BorderGeometry.text);
            final int rightWidth = fontMetrics.stringWidth("\u53f3(R)");
            final int rightX = BorderGeometry.suffix + (BorderGeometry.value - rightWidth) / 2 + 4 * buttonStep;
            (this.presetLabels[4] = new ELabel("\u53f3(R)", 'R')).added(this.presetPanel, rightX, BorderGeometry.negativeFlag + BorderGeometry.text);
        }
        final int separatorWidth = LayoutMetrics.checkBoxSize + fontMetrics.stringWidth("\u5206\u9694\u7ebf(B)");
        // Keeps the check boxes inside the dialog when the label text would run past the right
        // edge from buttonX.
        final int checkX = Math.min(this.buttonX, this.dialogWidth - separatorWidth - LayoutMetrics.gap);
        // In word layouts the separator box moves up by one check-box height to make room for the
        // right-to-left box below it.
        if (this.isWordLayout) {
            this.separatorBox = new ECheckBox("\u5206\u9694\u7ebf(B)", this.showSeparator, 'B', this, this, this.wantsSeparator);
            this.separatorBox.added(this.panel, checkX, presetHeight + LayoutMetrics.titleHeight - LayoutMetrics.checkBoxSize);
            this.rightToLeftBox = new ECheckBox("\u4ece\u53f3\u5411\u5de6(H)", this.rightToLeft, 'H', this, this, this.wantsRightToLeft);
            this.rightToLeftBox.added(this.panel, checkX, presetHeight + LayoutMetrics.titleHeight);
        }
        else {
            this.separatorBox = new ECheckBox("\u5206\u9694\u7ebf(B)", this.showSeparator, 'B', this, this, this.wantsSeparator);
            this.separatorBox.added(this.panel, checkX, presetHeight + LayoutMetrics.titleHeight);
        }
        // Tall enough for the column-number row, three width/gap rows, the equal-width box and the
        // gaps between them.
        final int widthPanelHeight = LayoutMetrics.checkBoxSize + 3 * LayoutMetrics.fieldHeight + 2 * LayoutMetrics.rowHeight + 4 * LayoutMetrics.rowGap;
        final int widthPanelY = presetHeight + 2 * LayoutMetrics.titleHeight + LayoutMetrics.checkBoxSize;
        this.widthPanel = new EPanel("\u5bbd\u5ea6\u548c\u95f4\u8ddd", this.panelWidth, widthPanelHeight, null);
        this.columnLabel = new ELabel("\u680f\u53f7(C):", 'c');
        this.columnLabel.added(this.widthPanel, labelX, LayoutMetrics.rowHeight);
        this.firstRangeLabel = new ELabel("1:");
        // The three row labels step down by rowHeight + rowGap each, and the width and gap fields
        // later align to each label's y.
        EBeanUtilities.added(this.firstRangeLabel, this.widthPanel, labelX, 2 * LayoutMetrics.rowHeight - 0, labelWidth, LayoutMetrics.rowHeight);
        this.secondRangeLabel = new ELabel("2:");
        EBeanUtilities.added(this.secondRangeLabel, this.widthPanel, labelX, 3 * LayoutMetrics.rowHeight + LayoutMetrics.rowGap, labelWidth, LayoutMetrics.rowHeight);
        this.thirdRangeLabel = new ELabel("3:");
        EBeanUtilities.added(this.thirdRangeLabel, this.widthPanel, labelX, 4 * LayoutMetrics.rowHeight + 2 * LayoutMetrics.rowGap, labelWidth, LayoutMetrics.rowHeight);
        this.firstRangeLabel.setBorder(ColumnDialog.fieldBorder);
        this.secondRangeLabel.setBorder(ColumnDialog.fieldBorder);
        this.thirdRangeLabel.setBorder(ColumnDialog.fieldBorder);
        this.firstRangeLabel.setHorizontalAlignment(0);
        this.secondRangeLabel.setHorizontalAlignment(0);
        this.thirdRangeLabel.setHorizontalAlignment(0);
        // Unit 2 shows one decimal and the other units show two. The unit also picks the step from
        // spinnerSteps.
        final int unit = this.host.getIMainControl().getOptions().getMeasureUnit();
        final int decimals = (unit == 2) ? 1 : 2;
        if (useCharUnits) {
            this.widthSpinner1 = new ESpinner(1.0, this.spinnerSteps[5], LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(DlgUtility.CHAR), (ChangeListener) this);
        }
        else {
            this.widthSpinner1 = new ESpinner(1.0, this.spinnerSteps[unit], LayoutMetrics.spinnerWidth, decimals, DlgUtility.getUnitName(unit), (ChangeListener) this);
        }
        // Each spinner is wrapped in a UnitSpinnerPanel using the font size and the character unit
        // names, so values can be converted to and from the unit key.
        this.widthField1 = new UnitSpinnerPanel(this.widthSpinner1, this.fontSize, UnitLabels.charUnitNames, "\u78c5");
        // Width fields accept values from the 36 minimum up to the content span; gap fields below
        // accept from 0.
        this.widthField1.setLimits(minLimit, maxLimit, true, false, 0.0, "\u78c5");
        this.widthSpinner1.enableCheck();
        this.widthSpinner1.enableBlank();
        this.widthField1.addWithLabel(this.widthPanel, widthX, LayoutMetrics.rowHeight, new ELabel("\u5bbd\u5ea6(I):", 'I'), -1, this);
        if (useCharUnits) {
            this.widthSpinner2 = new ESpinner(1.0, this.spinnerSteps[5], LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(DlgUtility.CHAR), (ChangeListener) this);
        }
        else {
            this.widthSpinner2 = new ESpinner(1.0, this.spinnerSteps[unit], LayoutMetrics.spinnerWidth, decimals, DlgUtility.getUnitName(unit), (ChangeListener) this);
        }
        this.widthField2 = new UnitSpinnerPanel(this.widthSpinner2, this.fontSize, UnitLabels.charUnitNames, "\u78c5");
        this.widthField2.setLimits(minLimit, maxLimit, true, false, 0.0, "\u78c5");
        this.widthSpinner2.enableCheck();
        this.widthSpinner2.enableBlank();
        // Rows 2 and 3 have no label of their own and take their y from the range labels.
        this.widthField2.addWithLabel(this.widthPanel, widthX, this.secondRangeLabel.getY(), null, 0, this);
        if (useCharUnits) {
            this.widthSpinner3 = new ESpinner(1.0, this.spinnerSteps[5], LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(DlgUtility.CHAR), (ChangeListener) this);
        }
        else {
            this.widthSpinner3 = new ESpinner(1.0, this.spinnerSteps[unit], LayoutMetrics.spinnerWidth, decimals, DlgUtility.getUnitName(unit), (ChangeListener) this);
        }
        this.widthField3 = new UnitSpinnerPanel(this.widthSpinner3, this.fontSize, UnitLabels.charUnitNames, "\u78c5");
        this.widthField3.setLimits(minLimit, maxLimit, true, false, 0.0, "\u78c5");
        this.widthSpinner3.enableCheck();
        this.widthSpinner3.enableBlank();
        this.widthField3.addWithLabel(this.widthPanel, widthX, this.thirdRangeLabel.getY(), null, 0, this);
        if (useCharUnits) {
            this.gapSpinner1 = new ESpinner(1.0, this.spinnerSteps[5], LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(DlgUtility.CHAR), (ChangeListener) this);
        }
        else {
            this.gapSpinner1 = new ESpinner(1.0, this.spinnerSteps[unit], LayoutMetrics.spinnerWidth, decimals, DlgUtility.getUnitName(unit), (ChangeListener) this);
        }
        // The gap column starts at gapX or just past the width fields, whichever is further right,
        // so long unit names do not overlap.
        final int gapColumnX = Math.max(gapX, this.widthField3.getX() + this.widthField3.getWidth() + LayoutMetrics.fieldGap);
        this.gapField1 = new UnitSpinnerPanel(this.gapSpinner1, this.fontSize, UnitLabels.charUnitNames, "\u78c5");
        this.gapField1.setLimits(0.0, maxLimit, true, false, 0.0, "\u78c5");
        this.gapSpinner1.enableCheck();
        this.gapSpinner1.enableBlank();
        this.gapField1.addWithLabel(this.widthPanel, gapColumnX, LayoutMetrics.rowHeight, new ELabel("\u95f4\u8ddd(S):", 'S'), -1, this);
        if (useCharUnits) {
            this.gapSpinner2 = new ESpinner(1.0, this.spinnerSteps[5], LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(DlgUtility.CHAR), (ChangeListener) this);
        }
        else {
            this.gapSpinner2 = new ESpinner(1.0, this.spinnerSteps[unit], LayoutMetrics.spinnerWidth, decimals, DlgUtility.getUnitName(unit), (ChangeListener) this);
        }
        this.gapField2 = new UnitSpinnerPanel(this.gapSpinner2, this.fontSize, UnitLabels.charUnitNames, "\u78c5");
        this.gapField2.setLimits(0.0, maxLimit, true, false, 0.0, "\u78c5");
        this.gapSpinner2.enableCheck();
        this.gapSpinner2.enableBlank();
        this.gapField2.addWithLabel(this.widthPanel, gapColumnX, this.secondRangeLabel.getY(), null, 0, this);
        if (useCharUnits) {
            this.gapSpinner3 = new ESpinner(1.0, this.spinnerSteps[5], LayoutMetrics.spinnerWidth, 2, DlgUtility.getUnitName(DlgUtility.CHAR), (ChangeListener) this);
        }
        else {
            this.gapSpinner3 = new ESpinner(1.0, this.spinnerSteps[unit], LayoutMetrics.spinnerWidth, decimals, DlgUtility.getUnitName(unit), (ChangeListener) this);
        }
        this.gapField3 = new UnitSpinnerPanel(this.gapSpinner3, this.fontSize, UnitLabels.charUnitNames, "\u78c5");
        this.gapField3.setLimits(0.0, maxLimit, true, false, 0.0, "\u78c5");
        this.gapSpinner3.enableCheck();
        this.gapSpinner3.enableBlank();
        this.gapField3.addWithLabel(this.widthPanel, gapColumnX, this.thirdRangeLabel.getY(), null, 0, this);
        // Widens the panel if the gap fields ended past its current width. The preview below uses
        // the final panelWidth.
        this.panelWidth = Math.max(this.panelWidth, this.gapField3.getX() + this.gapField3.getWidth() + LayoutMetrics.gap);
        this.widthPanel.setPreferredSize(new Dimension(this.panelWidth, widthPanelHeight));
        this.widthPanel.added(this.panel, 0, widthPanelY);
        // All seven spinners get the same event flag and Enter handling. keyPressed finds the
        // spinner as the parent of the editor that fired.
        this.columnCountSpinner.setEventFlag(true);
        this.widthSpinner1.setEventFlag(true);
        this.widthSpinner2.setEventFlag(true);
        this.widthSpinner3.setEventFlag(true);
        this.gapSpinner1.setEventFlag(true);
        this.gapSpinner2.setEventFlag(true);
        this.gapSpinner3.setEventFlag(true);
        this.widthSpinner1.getEditor().addKeyListener(this);
        this.widthSpinner2.getEditor().addKeyListener(this);
        this.widthSpinner3.getEditor().addKeyListener(this);
        this.gapSpinner1.getEditor().addKeyListener(this);
        this.gapSpinner2.getEditor().addKeyListener(this);
        this.gapSpinner3.getEditor().addKeyListener(this);
        // Vertical scroll bar (orientation 1) over 0 to 45 with an extent of 3. The extent is
        // later set to 1, so the largest reachable value becomes maximum - 1.
        this.sectionScrollBar = new JScrollBar(1, 0, 3, 0, 45);
        this.sectionScrollBar.setFocusable(true);
        // The scroll bar UI is created through ReflectUtil from a class name string.
        this.sectionScrollBar.setUI((ScrollBarUI) ReflectUtil.newInstance2("g.o.c.b2"));
        this.sectionScrollBar.setValueIsAdjusting(true);
        this.sectionScrollBar.setAutoscrolls(true);
        this.sectionScrollBar.setUnitIncrement(1);
        this.sectionScrollBar.setBlockIncrement(3);
        this.sectionScrollBar.setMinimum(0);
        this.sectionScrollBar.setVisibleAmount(1);
        this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        // Placed at the left of the three rows and spanning all of them.
        EBeanUtilities.added(this.sectionScrollBar, this.widthPanel, LayoutMetrics.gap, this.firstRangeLabel.getY(), LayoutMetrics.scrollBarWidth, 3 * LayoutMetrics.rowHeight + 2 * LayoutMetrics.rowGap);
        // The column-number label's mnemonic moves focus to the scroll bar.
        this.columnLabel.setLabelFor(this.sectionScrollBar);
        this.equalWidthBox = new ECheckBox("\u76f8\u7b49\u680f\u4f4d\u5bbd\u5ea6(E)", this.equalWidth, 'E', this, this, this.wantsEqual);
        this.equalWidthBox.added(this.widthPanel, LayoutMetrics.gap, 5 * LayoutMetrics.rowHeight + 3 * LayoutMetrics.rowGap);
        // The preview panel takes the dialog width left over to the right of the panels.
        this.previewPanel = new EPanel("\u9884\u89c8", this.dialogWidth - this.panelWidth - LayoutMetrics.gap, widthPanelHeight, null);
        this.previewPanel.added(this.panel, this.panelWidth + LayoutMetrics.gap, widthPanelY);
        // The combo is aligned the same way as the count spinner, depending on whether its label
        // fits before widthX.
        final int comboX = (fontMetrics.stringWidth("\u5e94\u7528\u4e8e(A):") + LayoutMetrics.gap < widthX) ? widthX : gapColumnX;
        this.applyToCombo = new EComboBox(this.presetNames, UIConstants.DPIAdjust(85));
        this.applyToCombo.setSelectedIndex(this.presetIndex);
        this.applyToCombo.added(this.panel, 0, UIConstants.DPIAdjust(260) + LayoutMetrics.titleHeight, new ELabel("\u5e94\u7528\u4e8e(A):", 'a'), comboX, this);
        // params index 6 set to true locks the apply-to choice.
        this.applyToCombo.setEnabled(!(Boolean) this.params.get(6));
        this.applyToCombo.addActionListener(this);
        // If the new-section box would overflow the right edge by more than DPIAdjust(25), it
        // moves to just past the combo. A small overflow below DPIAdjust(10) is handled by
        // shifting it left by DPIAdjust(10).
        int newSectionX = this.buttonX;
        final int overlap = newSectionWidth - (this.dialogWidth - newSectionX);
        if (overlap > UIConstants.DPIAdjust(25)) {
            newSectionX = comboX + this.applyToCombo.getWidth() + LayoutMetrics.gap;
        }
        else if (overlap > 0 && overlap < UIConstants.DPIAdjust(10)) {
            newSectionX -= UIConstants.DPIAdjust(10);
        }
        (this.newSectionBox = new ECheckBox(" \u5f00\u59cb\u65b0\u680f(U)", false, 'u', this, this)).added(this.panel, newSectionX, this.applyToCombo.getY());
        // Only enabled while the combo shows the entry with apply-to code 1 in loadSettings' lists
        // (see actionPerformed).
        this.newSectionBox.setEnabled(false);
        // The longer page side is scaled to the preview box and the other side keeps the page
        // ratio. For example, a 612 x 792 page with previewHeight 100 gives a scale of 7.92 and a
        // preview width of 77 after integer division.
        final int pageWidthPx = (int) this.pageWidth;
        final int pageHeightPx = (int) this.pageHeight;
        int previewHeight;
        int previewWidth;
        float scale;
        if (pageWidthPx >= pageHeightPx) {
            scale = pageWidthPx * 1.0f / BorderGeometry.previewWidth;
            previewHeight = BorderGeometry.previewWidth * pageHeightPx / pageWidthPx;
            previewWidth = BorderGeometry.previewWidth;
        }
        else {
            scale = pageHeightPx * 1.0f / BorderGeometry.previewHeight;
            previewWidth = BorderGeometry.previewHeight * pageWidthPx / pageHeightPx;
            previewHeight = BorderGeometry.previewHeight;
        }
        // Halves the preview dimension that matches the halved content dimension.
        if (this.doubleWidth) {
            previewHeight /= 2;
        }
        if (this.doubleHeight) {
            previewWidth /= 2;
        }
        // Centres the canvas in the preview panel below its title, allowing for previewInset.
        final int previewX = (this.previewPanel.getWidth() - previewWidth - BorderGeometry.previewInset) / 2;
        final int previewY = LayoutMetrics.titleHeight + (this.previewPanel.getHeight() - previewHeight - BorderGeometry.previewInset) / 2;
        (this.previewCanvas = new ColumnPreview(scale, previewWidth, previewHeight, this.leftMargin, this.rightMargin, this.topMargin, this.bottomMargin)).setBounds(previewX, previewY, previewWidth + BorderGeometry.previewInset, previewHeight + BorderGeometry.previewInset);
        this.previewPanel.add(this.previewCanvas);
        this.sectionScrollBar.addAdjustmentListener(this);
        // A preset button is pre-selected only for existing layouts whose gaps all match the
        // default. With selectedPreset -1 the group clears its selection.
        if (this.selectedPreset < 5 && !this.isNewSection && this.useDefaultGaps) {
            this.presetGroup.setSelectIndex(this.selectedPreset);
        }
        // Three rows show up to three columns, so the scroll bar is needed only from four columns.
        // A maximum of columnCount - 2 with extent 1 limits its value to columnCount - 3. For
        // example, 5 columns allow values 0 to 2.
        if (this.columnCount < 4) {
            this.sectionScrollBar.setEnabled(false);
            this.sectionScrollBar.setVisible(false);
        }
        else {
            this.sectionScrollBar.setMaximum(this.columnCount - 2);
        }
        this.updateSeparatorEnabled();
        // Three start paths: existing widths fill the rows, a new section blanks every field, and
        // otherwise the selected preset builds the lists.
        if (this.widths != null && this.widths.size() > 0) {
            this.updateFields();
        }
        else if (this.isNewSection) {
            // A new section has no widths or gaps to show, so every editable field is emptied and
            // the dependent rows are disabled.
            this.columnCountSpinner.getEditor().setText("");
            this.gapSpinner1.getEditor().setText("");
            this.widthSpinner2.getEditor().setText("");
            this.widthSpinner1.getEditor().setText("");
            this.secondRangeLabel.setText("");
            this.gapField1.setEnabled(false);
            this.widthField2.setEnabled(false);
            this.gapSpinner2.getEditor().setText("");
            this.widthSpinner3.getEditor().setText("");
            this.thirdRangeLabel.setText("");
            this.gapField2.setEnabled(false);
            this.widthField3.setEnabled(false);
            this.gapSpinner3.getEditor().setText("");
            this.gapSpinner3.setEnabled(false);
        }
        else {
            this.selectPreset(this.selectedPreset, true);
        }
        // The preview gets every flag before its first paint. Widths and gaps are sent only when
        // not a new section, since a new section has no lists to draw.
        this.previewCanvas.setWantsSeparator(this.wantsSeparator);
        this.previewCanvas.setLayoutMode(this.layoutMode);
        this.previewCanvas.setApplyTo(this.presetCodes[this.applyToCombo.getSelectedIndex()]);
        this.previewCanvas.setSeparator(this.showSeparator);
        this.previewCanvas.setEqualWidth(this.equalWidth);
        this.previewCanvas.setRightToLeft(this.rightToLeft);
        this.previewCanvas.setColumnCount(this.columnCount);
        if (!this.isNewSection) {
            this.previewCanvas.setWidths(this.widths);
            this.previewCanvas.setGaps(this.gaps);
            this.previewCanvas.repaint();
        }
        else {
            this.previewCanvas.setNewSection(this.isNewSection);
            this.widthSpinner1.getEditor().setText("");
        }
    }
    
    /**
     * Fills focusOrder for FocusOrderPolicy. The first entry is the selected preset's button, or
     * button 0 when selectedPreset is 0 or -1. Word layouts insert the right-to-left box after the
     * count editor.
     */
    private void buildFocusOrder() {
        if (this.isWordLayout) {
            this.focusOrder = new Component[15];
            this.focusOrder[0] = this.presetButtons[(this.selectedPreset > 0) ? this.selectedPreset : 0];
            this.focusOrder[1] = this.columnCountSpinner.getEditor();
            this.focusOrder[2] = this.rightToLeftBox;
            this.focusOrder[3] = this.separatorBox;
            this.focusOrder[4] = this.widthSpinner1.getEditor();
            this.focusOrder[5] = this.gapSpinner1.getEditor();
            this.focusOrder[6] = this.widthSpinner2.getEditor();
            this.focusOrder[7] = this.gapSpinner2.getEditor();
            this.focusOrder[8] = this.widthSpinner3.getEditor();
            this.focusOrder[9] = this.gapSpinner3.getEditor();
            this.focusOrder[10] = this.equalWidthBox;
            this.focusOrder[11] = this.applyToCombo;
            this.focusOrder[12] = this.newSectionBox;
            this.focusOrder[13] = this.ok;
            this.focusOrder[14] = this.cancel;
        }
        else {
            this.focusOrder = new Component[14];
            this.focusOrder[0] = this.presetButtons[(this.selectedPreset > 0) ? this.selectedPreset : 0];
            this.focusOrder[1] = this.columnCountSpinner.getEditor();
            this.focusOrder[2] = this.separatorBox;
            this.focusOrder[3] = this.widthSpinner1.getEditor();
            this.focusOrder[4] = this.gapSpinner1.getEditor();
            this.focusOrder[5] = this.widthSpinner2.getEditor();
            this.focusOrder[6] = this.gapSpinner2.getEditor();
            this.focusOrder[7] = this.widthSpinner3.getEditor();
            this.focusOrder[8] = this.gapSpinner3.getEditor();
            this.focusOrder[9] = this.equalWidthBox;
            this.focusOrder[10] = this.applyToCombo;
            this.focusOrder[11] = this.newSectionBox;
            this.focusOrder[12] = this.ok;
            this.focusOrder[13] = this.cancel;
        }
    }
    
    /**
     * Drops any new-section and equal-width start-up states and shows the equal box checked. It
     * runs before a preset is applied so the preview and boxes no longer show start-up values.
     */
    private void resetSelection() {
        this.isNewSection = false;
        this.wantsEqual = false;
        this.previewCanvas.setNewSection(false);
        this.previewCanvas.setWantsEqual(false);
        this.equalWidthBox.setThreeState(false);
        this.setEqualMode(true);
    }
    
    @Override
    public void selected(final EButtonGroup eButtonGroup, final int index) {
        if (eButtonGroup == this.presetGroup) {
            this.resetSelection();
            final int errorType = this.columnCountSpinner.getErrorType();
            if (errorType != 3 && errorType != 2) {
                this.selectedPreset = index;
                this.selectPreset(this.selectedPreset, true);
                eButtonGroup.buttons[index].requestFocus();
            }
            else {
                eButtonGroup.buttons[index].setSelected(false);
                eButtonGroup.buttons[this.selectedPreset].setSelected(true);
                eButtonGroup.buttons[this.selectedPreset].requestFocus();
            }
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final Object source = actionEvent.getSource();
        if (source == this.ok) {
            // A count below 1 is raised to 1 before saving. saveSettings clamps it again to 1
            // through 45.
            if (this.columnCount < 1) {
                this.columnCount = 1;
            }
            // When rebuildColumns has just lowered the column count, this press only clears
            // suppressEvent. The user must press OK again to save and close.
            if (!this.suppressEvent) {
                this.saveSettings();
                if (this.exitOnCancel) {
                    System.exit(0);
                }
                else {
                    this.close();
                }
            }
            else {
                this.suppressEvent = false;
            }
        }
        else if (source == this.equalWidthBox) {
            // Turning equal width on with fewer than four columns, or from a left/right preset,
            // switches to the equal preset for the current count. For example, from preset 3 with
            // 2 columns it selects preset 1 and rebuilds two equal columns.
            this.previewCanvas.setWantsEqual(false);
            this.equalWidth = this.equalWidthBox.isSelected();
            this.previewCanvas.setEqualWidth(this.equalWidth);
            if (this.equalWidth) {
                this.updateable = true;
                if (this.columnCount < 4 || this.selectedPreset == 3 || this.selectedPreset == 4) {
                    this.selectedPreset = this.columnCount - 1;
                    this.presetGroup.setSelectIndex(this.selectedPreset);
                    this.selectPreset(this.selectedPreset, true);
                    return;
                }
                // With four or more columns only the first width and gap stay editable. The equal
                // layout is rebuilt by refreshLayout.
                if (this.columnCount > 1) {
                    this.widthField2.setEnabled(false);
                }
                if (this.columnCount > 2) {
                    this.gapField2.setEnabled(false);
                    this.widthField3.setEnabled(false);
                }
                if (this.columnCount > 3) {
                    this.gapField3.setEnabled(false);
                }
                this.secondRangeLabel.setEnabled(false);
                this.thirdRangeLabel.setEnabled(false);
                this.refreshLayout();
            }
            else {
                // Turning equal width off clears the preset and sets updateable to false so
                // refreshLayout does not pick one again. The rows are then refilled from the
                // current lists.
                this.presetGroup.setSelectIndex(0);
                this.selectedPreset = -1;
                this.presetGroup.setSelectIndex(this.selectedPreset);
                this.updateable = false;
                this.secondRangeLabel.setEnabled(true);
                this.thirdRangeLabel.setEnabled(true);
                this.updateFields();
            }
            this.previewCanvas.repaint();
        }
        else if (source == this.separatorBox) {
            // The first click ends the separator box's three-state start; after that the box's
            // checked state drives the preview.
            this.wantsSeparator = false;
            this.separatorBox.setThreeState(false);
            this.previewCanvas.setWantsSeparator(false);
            this.showSeparator = this.separatorBox.isSelected();
            this.previewCanvas.setSeparator(this.showSeparator);
            this.previewCanvas.repaint();
        }
        else if (source == this.rightToLeftBox) {
            this.wantsRightToLeft = false;
            this.rightToLeftBox.setThreeState(false);
            this.rightToLeft = this.rightToLeftBox.isSelected();
            // The direction change also redraws the two left/right preset icons, which the shared
            // radioUI draws by direction.
            this.radioUI.setDirection(this.rightToLeft ? 1 : 0);
            this.presetButtons[3].repaint();
            this.presetButtons[4].repaint();
            this.previewCanvas.setRightToLeft(this.rightToLeft);
            this.previewCanvas.repaint();
        }
        else if (source == this.applyToCombo) {
            // The new-section box is enabled only for the entry whose apply-to code is 1 in every
            // list loadSettings builds.
            if (this.applyToCombo.getSelectedItem().toString().equals("\u63d2\u5165\u70b9\u4e4b\u540e")) {
                this.newSectionBox.setEnabled(true);
            }
            else {
                this.newSectionBox.setEnabled(false);
            }
            this.previewCanvas.setApplyTo(this.presetCodes[this.applyToCombo.getSelectedIndex()]);
            this.previewCanvas.repaint();
        }
    }
    
    @Override
    public void keyTyped(final KeyEvent keyEvent) {
    }
    
    @Override
    public void keyPressed(final KeyEvent keyEvent) {
        // Every registered key listener is on a spinner's editor, so the editor's parent is the
        // spinner that has focus.
        final ESpinner parent = (ESpinner) ((JComponent) keyEvent.getSource()).getParent();
        if (parent == this.columnCountSpinner) {
            // Key code 10 is Enter. In the count editor it applies a valid count the same way
            // stateChanged does, but without updating the spinner limits. In the other editors it
            // commits the typed width or gap.
            if (keyEvent.getKeyCode() == 10) {
                // Positive infinity from getValue(true) ends the handler without changing the
                // count.
                if (this.columnCountSpinner.getValue(true) == Double.POSITIVE_INFINITY) {
                    return;
                }
                this.columnCount = (int) this.columnCountSpinner.getValue(true);
                if (this.columnCount < 1) {
                    this.columnCount = 1;
                }
                if (this.columnCountSpinner.getErrorType() == 0) {
                    this.updateSeparatorEnabled();
                    this.refreshLayout();
                }
                this.isNewSection = false;
                this.previewCanvas.setNewSection(false);
            }
        }
        else if (keyEvent.getKeyCode() == 10) {
            this.commitSpinner(parent);
        }
    }
    
    @Override
    public void keyReleased(final KeyEvent keyEvent) {
    }
    
    @Override
    public void mousePressed(final MouseEvent mouseEvent) {
        if (mouseEvent.getSource() == this.columnCountSpinner.getEditor()) {
            this.updateFields();
        }
    }
    
    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseReleased(final MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseEntered(final MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseExited(final MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseWheelMoved(final MouseWheelEvent mouseWheelEvent) {
        if (this.sectionScrollBar != null && this.sectionScrollBar.hasFocus()) {
            if (mouseWheelEvent.getWheelRotation() > 0 && this.sectionScrollBar.getValue() == this.sectionScrollBar.getMaximum()) {
                return;
            }
            this.sectionScrollBar.setValue(this.sectionScrollBar.getValue() + mouseWheelEvent.getWheelRotation());
        }
    }
    
    @Override
    public void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
        if (!this.sectionScrollBar.isVisible()) {
            return;
        }
        this.onScrollChanged();
    }
    
    @Override
    public void stateChanged(final ChangeEvent changeEvent) {
        final Object source = changeEvent.getSource();
        if (source == this.columnCountSpinner) {
            boolean flag = false;
            // Positive infinity from the count spinner clears the preset selection and changes
            // nothing else.
            if (this.columnCountSpinner.getValue(true) == Double.POSITIVE_INFINITY) {
                this.selectedPreset = -1;
                this.presetGroup.setSelectIndex(this.selectedPreset);
                return;
            }
            if (this.columnCountSpinner.getErrorType() == 3) {
                return;
            }
            this.columnCount = (int) this.columnCountSpinner.getValue(true);
            // A step up means the user changed the count directly, so the OK guard set by
            // rebuildColumns is released.
            if (this.columnCountSpinner.isUp()) {
                flag = true;
            }
            if (this.columnCount < 1) {
                this.columnCount = 1;
            }
            // The layout is rebuilt only when the count has no error. The new-section state is
            // still dropped.
            if (this.columnCountSpinner.getErrorType() == 0) {
                this.updateSeparatorEnabled();
                this.refreshLayout();
            }
            if (flag) {
                this.suppressEvent = false;
            }
            this.isNewSection = false;
            this.previewCanvas.setNewSection(false);
            this.updateSpinnerLimits();
        }
        else {
            if (this.isNewSection) {
                return;
            }
            if (this.columnCountSpinner.getErrorType() == 3) {
                return;
            }
            this.commitSpinner((ESpinner) source);
        }
    }
    
    private void commitSpinner(final ESpinner spinner) {
        // Maps each spinner to its row (0 to 2) in the width or gap column. Any other spinner is
        // ignored.
        if (spinner == this.widthSpinner1) {
            this.commitWidth(this.widthField1, 0);
        }
        else if (spinner == this.widthSpinner2) {
            this.commitWidth(this.widthField2, 1);
        }
        else if (spinner == this.widthSpinner3) {
            this.commitWidth(this.widthField3, 2);
        }
        else if (spinner == this.gapSpinner1) {
            this.commitGap(this.gapField1, 0);
        }
        else if (spinner == this.gapSpinner2) {
            this.commitGap(this.gapField2, 1);
        }
        else if (spinner == this.gapSpinner3) {
            this.commitGap(this.gapField3, 2);
        }
    }
    
    /**
     * Applies a typed width in the given row to column currentIndex + row. Equal width sets all
     * columns and gaps together, otherwise the change is balanced against the other columns and
     * gaps. The rows and preview are then refreshed from the lists.
     */
    private void commitWidth(final UnitSpinnerPanel unitSpinnerPanel, final int row) {
        if (row < 0 || row > 2) {
            return;
        }
        // A blank field means no value was entered, so nothing is changed.
        if (unitSpinnerPanel.getSpinner().getEditor().getText().trim().length() < 1) {
            return;
        }
        if (this.isNewSection) {
            return;
        }
        this.tempValue = (float) unitSpinnerPanel.convertUnitValue("\u78c5");
        // When showDialog(true) returns true the value is not applied.
        if (unitSpinnerPanel.showDialog(true)) {
            return;
        }
        // The value is capped at 1584 and its text checked for NaN before anything changes.
        this.tempValue = Math.min(1584.0f, this.tempValue);
        this.lastValueText = String.valueOf(this.tempValue).trim();
        if (this.lastValueText.equals("NaN")) {
            return;
        }
        // A single column always spans the content, so an edit to its width only writes lastWidth
        // back into the field.
        if (this.columnCount == 1 && row == 0) {
            unitSpinnerPanel.convertAndSetValue(this.lastWidth, "\u78c5");
            return;
        }
        this.lastWidth = this.tempValue;
        if (this.equalWidth) {
            this.tempWidth = (float) unitSpinnerPanel.convertUnitValue("\u78c5");
            this.fillWidths(this.tempWidth);
        }
        else {
            this.tempWidth = (float) unitSpinnerPanel.convertUnitValue("\u78c5");
            this.setWidthAt(this.tempWidth, this.currentIndex + row, unitSpinnerPanel);
        }
        this.updateFields();
        this.previewCanvas.setWidths(this.widths);
        this.previewCanvas.setGaps(this.gaps);
        this.previewCanvas.repaint();
    }
    
    /**
     * Applies a typed gap in the given row to the gap after column currentIndex + row, balancing
     * the change against the widths and the other gaps. Unlike commitWidth it still runs during a
     * new section.
     */
    private void commitGap(final UnitSpinnerPanel unitSpinnerPanel, final int row) {
        if (row < 0 || row > 2) {
            return;
        }
        if (unitSpinnerPanel.getSpinner().getEditor().getText().trim().length() < 1) {
            return;
        }
        this.tempValue = (float) unitSpinnerPanel.convertUnitValue("\u78c5");
        if (unitSpinnerPanel.showDialog(true)) {
            return;
        }
        this.tempValue = Math.min(1584.0f, this.tempValue);
        this.lastValueText = String.valueOf(this.tempValue).trim();
        if (this.lastValueText.equals("NaN")) {
            return;
        }
        this.gapWidth = (float) unitSpinnerPanel.convertUnitValue("\u78c5");
        if (this.equalWidth) {
            this.fillGaps(this.gapWidth);
        }
        else {
            this.setGapAtField(this.gapWidth, this.currentIndex + row, unitSpinnerPanel);
        }
        this.updateFields();
        this.previewCanvas.setWidths(this.widths);
        this.previewCanvas.setGaps(this.gaps);
        this.previewCanvas.repaint();
    }
    
    /**
     * Sets every column of the model to the given width and spreads the leftover span evenly into
     * the gaps. If the widths would fill the span, the span is divided equally with no gaps. For
     * example, span 432 with 3 columns of 100 leaves 132 and gives gaps of 66. Widths of 150 would
     * need 450, so each becomes 144 with gap 0. The last column's gap is not written.
     */
    public static ColumnModel distributeWidths(final float pageWidth, float leftMargin, final float rightMargin, final float pageHeight, float topMargin, final float bottomMargin, final int columnCount, final int layoutMode, final int gutterPosition, final float gutter, final ColumnModel model, float width) {
        if (gutterPosition != -1) {
            if (gutterPosition != 0 && gutterPosition != 2) {
                topMargin += gutter;
            }
            else {
                leftMargin += gutter;
            }
        }
        final float availableWidth = pageWidth - leftMargin - rightMargin;
        final float availableHeight = pageHeight - topMargin - bottomMargin;
        final float firstWidth = model.getWidths()[0];
        final float firstGap = model.getGaps()[0];
        float remaining = (layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - width * columnCount;
        // The equal split is skipped only when the model's first gap already equals the negative
        // remainder.
        if (remaining <= 0.0f && firstGap != remaining) {
            final float equalWidth = (layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) / columnCount;
            for (int i = 0; i < columnCount - 1; ++i) {
                model.getWidths()[i] = equalWidth;
                model.getGaps()[i] = 0.0f;
            }
            model.getWidths()[columnCount - 1] = equalWidth;
            return model;
        }
        // A width at or below the minimum, when it differs from the first column's current width,
        // is raised to DPIAdjust(36) and the remainder is recomputed.
        if (width <= UIConstants.DPIAdjust(36) && width != firstWidth) {
            width = UIConstants.DPIAdjust(36);
            remaining = (layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - width * columnCount;
        }
        // columnCount - 1 gaps share the remainder, so a single column divides by zero here.
        final float gap = remaining / (columnCount - 1);
        for (int i = 0; i < columnCount - 1; ++i) {
            model.getWidths()[i] = width;
            model.getGaps()[i] = gap;
        }
        model.getWidths()[columnCount - 1] = width;
        return model;
    }
    
    /**
     * Instance form of distributeWidths: the same rules applied to the widths and gaps lists,
     * using contentWidth or contentHeight as the span. The gap after the last column is left
     * unchanged.
     */
    private void fillWidths(float width) {
        this.firstWidth = (Float) this.widths.get(0);
        this.firstGap = (Float) this.gaps.get(0);
        this.remainingSpace = ((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - width * this.columnCount;
        if (this.remainingSpace <= 0.0f && this.firstGap != this.remainingSpace) {
            final float equalWidth = ((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) / this.columnCount;
            for (int i = 0; i < this.columnCount - 1; ++i) {
                this.widths.set(i, equalWidth);
                this.gaps.set(i, 0.0f);
            }
            this.widths.set(this.columnCount - 1, equalWidth);
            return;
        }
        if (width <= UIConstants.DPIAdjust(36) && width != this.firstWidth) {
            width = UIConstants.DPIAdjust(36);
            this.remainingSpace = ((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - width * this.columnCount;
        }
        this.firstGap = this.remainingSpace / (this.columnCount - 1);
        for (int i = 0; i < this.columnCount - 1; ++i) {
            this.widths.set(i, width);
            this.gaps.set(i, this.firstGap);
        }
        this.widths.set(this.columnCount - 1, width);
    }
    
    /**
     * Sets every gap of the model to the given value and divides what is left of the span equally
     * among the columns. For example, span 432, 3 columns and gap 30 give widths of 124. If that
     * width would be at or below the minimum, widths are pinned at DPIAdjust(36) and the gaps
     * share the rest.
     */
    public static ColumnModel distributeGaps(final float pageWidth, float leftMargin, final float rightMargin, final float pageHeight, float topMargin, final float bottomMargin, final int columnCount, final int layoutMode, final int gutterPosition, final float gutter, final ColumnModel model, float gap) {
        if (gutterPosition != -1) {
            if (gutterPosition != 0 && gutterPosition != 2) {
                topMargin += gutter;
            }
            else {
                leftMargin += gutter;
            }
        }
        final float availableWidth = pageWidth - leftMargin - rightMargin;
        final float availableHeight = pageHeight - topMargin - bottomMargin;
        final float firstWidth = model.getWidths()[0];
        final float firstGap = model.getGaps()[0];
        float width = ((layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - gap * (columnCount - 1)) / columnCount;
        if (width <= UIConstants.DPIAdjust(36) && firstWidth != width) {
            final float spacing = ((layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - UIConstants.DPIAdjust(36) * columnCount) / (columnCount - 1);
            for (int i = 0; i < columnCount - 1; ++i) {
                model.getWidths()[i] = UIConstants.DPIAdjust(36);
                model.getGaps()[i] = spacing;
            }
            model.getWidths()[columnCount - 1] = UIConstants.DPIAdjust(36);
            return model;
        }
        // A gap at or below 0, when it differs from the current first gap, becomes 0, so the
        // columns share the whole span.
        if (gap <= 0.0f && gap != firstGap) {
            gap = 0.0f;
            width = ((layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - gap * (columnCount - 1)) / columnCount;
        }
        for (int i = 0; i < columnCount - 1; ++i) {
            model.getWidths()[i] = width;
            model.getGaps()[i] = gap;
        }
        model.getWidths()[columnCount - 1] = width;
        return model;
    }
    
    /**
     * Instance form of distributeGaps on the lists. For example, span 432, 3 columns and gap 200
     * give a width of 10.67, so widths become 36 and gaps (432 - 108) / 2 = 162.
     */
    private void fillGaps(float gap) {
        this.firstWidth = (Float) this.widths.get(0);
        this.firstGap = (Float) this.gaps.get(0);
        this.remainingSpace = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - gap * (this.columnCount - 1)) / this.columnCount;
        if (this.remainingSpace <= UIConstants.DPIAdjust(36) && this.firstWidth != this.remainingSpace) {
            final float spacing = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - UIConstants.DPIAdjust(36) * this.columnCount) / (this.columnCount - 1);
            for (int i = 0; i < this.columnCount - 1; ++i) {
                this.widths.set(i, 36.0f);
                this.gaps.set(i, spacing);
            }
            this.widths.set(this.columnCount - 1, 36.0f);
            return;
        }
        if (gap <= 0.0f && gap != this.firstGap) {
            gap = 0.0f;
            this.remainingSpace = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - gap * (this.columnCount - 1)) / this.columnCount;
        }
        for (int i = 0; i < this.columnCount - 1; ++i) {
            this.widths.set(i, this.remainingSpace);
            this.gaps.set(i, gap);
        }
        this.widths.set(this.columnCount - 1, this.remainingSpace);
    }
    
    /**
     * Sets one column's width (at least the minimum) and balances the difference. It is taken
     * first from the columns to its right, then from all gaps, then from the columns to its left.
     * Whatever the left columns cannot absorb is taken back from the edited column itself.
     */
    public static ColumnModel setColumnWidth(final int columnCount, final ColumnModel model, final int index, float width) {
        if (width < UIConstants.DPIAdjust(36)) {
            width = UIConstants.DPIAdjust(36);
        }
        final float delta = width - model.getWidths()[index];
        // Reset so each spread step's result can be read from the flag. It is true only when that
        // step placed the whole amount.
        ColumnDialog.adjusting = false;
        final float rest = spreadWidths(model, delta, index + 1, columnCount);
        if (ColumnDialog.adjusting) {
            model.getWidths()[index] = width;
            return model;
        }
        final float gapRest = spreadGapsStatic(model, rest, 0, columnCount - 1, -1);
        if (ColumnDialog.adjusting) {
            model.getWidths()[index] = width;
            return model;
        }
        final float leftRest = spreadWidths(model, gapRest, 0, index);
        if (ColumnDialog.adjusting) {
            model.getWidths()[index] = width;
        }
        else {
            model.getWidths()[index] = width - leftRest;
        }
        return model;
    }
    
    /**
     * Makes the model's widths and gaps add up to the available span again by giving the whole
     * difference to the first or last column, as alignType selects. An equal-width model is
     * rebuilt by buildGapWidths instead. A null model returns null and a model with no columns is
     * returned as is.
     */
    public static ColumnModel adjustColumnSpacing(final float pageWidth, float leftMargin, final float rightMargin, final float pageHeight, float topMargin, final float bottomMargin, final int layoutMode, final int gutterPosition, final float gutter, final ColumnModel model, int alignType) {
        if (model == null) {
            return null;
        }
        if (model.getColumnCount() == 0) {
            return model;
        }
        if (model.isEqualWidth()) {
            return buildGapWidths(pageWidth, leftMargin, rightMargin, pageHeight, topMargin, bottomMargin, model.getColumnCount(), layoutMode, gutterPosition, gutter, model);
        }
        if (gutterPosition != -1) {
            if (gutterPosition != 0 && gutterPosition != 2) {
                topMargin += gutter;
                // alignType 6 is turned into the first-column case for the gutter's side: 4 for a
                // top gutter and 2 for a left gutter.
                if (alignType == 6) {
                    alignType = 4;
                }
            }
            else {
                leftMargin += gutter;
                if (alignType == 6) {
                    alignType = 2;
                }
            }
        }
        final float available = layoutMode != 0 && layoutMode != 4 ? pageHeight - topMargin - bottomMargin : pageWidth - leftMargin - rightMargin;
        float total = 0.0f;
        final int count = model.getColumnCount();
        // The total includes every column's gap, including the last one.
        for (int i = 0; i < count; ++i) {
            total += model.getWidth(i) + model.getGap(i);
        }
        // For spans along the height, types 1 and 5 adjust the last column and type 4 the first.
        // Along the width, types 0 and 3 adjust the last and type 2 the first. Any other type
        // leaves the model unchanged. For example, a span of 432, a total of 420 and type 0 make
        // the last column 12 wider.
        if (layoutMode != 0 && layoutMode != 4) {
            if (alignType == 1) {
                model.setWidth(count - 1, model.getWidth(count - 1) + available - total);
            }
            else if (alignType == 4) {
                model.setWidth(0, model.getWidth(0) + available - total);
            }
            else if (alignType == 5) {
                model.setWidth(count - 1, model.getWidth(count - 1) + available - total);
            }
        }
        else if (alignType == 0) {
            model.setWidth(count - 1, model.getWidth(count - 1) + available - total);
        }
        else if (alignType == 2) {
            model.setWidth(0, model.getWidth(0) + available - total);
        }
        else if (alignType == 3) {
            model.setWidth(count - 1, model.getWidth(count - 1) + available - total);
        }
        return model;
    }
    
    /**
     * Instance form of setColumnWidth on the lists. The typed width is raised to the minimum, then
     * the difference is taken from the columns to the right, then the gaps, then the columns to
     * the left.
     */
    private void setWidthAt(float width, final int index, final UnitSpinnerPanel unitSpinnerPanel) {
        if (width < UIConstants.DPIAdjust(36)) {
            width = UIConstants.DPIAdjust(36);
        }
        this.firstWidth = (Float) this.widths.get(index);
        final float delta = width - this.firstWidth;
        this.overflow = false;
        // Reset before each chain of spreads. The first step that places the whole amount sets
        // overflow, and the edited column then keeps the full new width.
        final float rest = this.redistributeWidths(delta, index + 1, this.columnCount);
        if (this.overflow) {
            this.widths.set(index, width);
            return;
        }
        final float gapRest = this.spreadGaps(rest, 0, this.columnCount - 1, -1);
        if (this.overflow) {
            this.widths.set(index, width);
            return;
        }
        final float leftRest = this.redistributeWidths(gapRest, 0, index);
        if (this.overflow) {
            this.widths.set(index, width);
        }
        else {
            this.widths.set(index, width - leftRest);
            unitSpinnerPanel.convertAndSetValue(index, "\u78c5");
        }
    }
    
    // Spreads the amount over the widths in [from, to), never below the minimum width; returns what could not be placed.
    private float redistributeWidths(float amount, final int from, final int to) {
        // Amounts smaller than 0.01 in size count as fully placed.
        while ((int) (amount * 100.0f) != 0) {
            int free = to - from;
            final boolean[] locked = new boolean[free];
            if (amount > 0.0f) {
                for (int i = from; i < to; ++i) {
                    this.remainingSpace = (Float) this.widths.get(i);
                    if (this.remainingSpace <= UIConstants.DPIAdjust(36)) {
                        locked[i - from] = true;
                        --free;
                    }
                }
            }
            if (free > 0) {
                final float share = amount / free;
                amount = 0.0f;
                for (int i = from; i < to; ++i) {
                    this.remainingSpace = (Float) this.widths.get(i);
                    if (!locked[i - from]) {
                        this.remainingSpace -= share;
                        if (this.remainingSpace < UIConstants.DPIAdjust(36)) {
                            amount += UIConstants.DPIAdjust(36) - this.remainingSpace;
                            this.remainingSpace = UIConstants.DPIAdjust(36);
                        }
                        this.widths.set(i, this.remainingSpace);
                    }
                }
                this.overflow = true;
                continue;
            }
            if ((int) (amount * 100.0f) != 0) {
                this.overflow = false;
            }
            break;
        }
        return amount;
    }
    
    /**
     * Static twin of redistributeWidths working on the model's width array, reporting through the
     * static adjusting flag instead of overflow.
     */
    private static float spreadWidths(final ColumnModel model, float amount, final int from, final int to) {
        while ((int) (amount * 100.0f) != 0) {
            int free = to - from;
            final boolean[] locked = new boolean[free];
            if (amount > 0.0f) {
                for (int i = from; i < to; ++i) {
                    if (model.getWidths()[i] <= UIConstants.DPIAdjust(36)) {
                        locked[i - from] = true;
                        --free;
                    }
                }
            }
            if (free > 0) {
                final float share = amount / free;
                amount = 0.0f;
                for (int i = from; i < to; ++i) {
                    final float current = model.getWidths()[i];
                    if (!locked[i - from]) {
                        float updated = current - share;
                        if (updated < UIConstants.DPIAdjust(36)) {
                            amount += UIConstants.DPIAdjust(36) - updated;
                            updated = UIConstants.DPIAdjust(36);
                        }
                        model.getWidths()[i] = updated;
                    }
                }
                ColumnDialog.adjusting = true;
                continue;
            }
            if ((int) (amount * 100.0f) != 0) {
                ColumnDialog.adjusting = false;
            }
            break;
        }
        return amount;
    }
    
    /**
     * Same shrinking loop as redistributeWidths, but for the gaps in [from, to), with a floor of
     * 0. The gap at skipIndex is never changed, so an edited gap does not absorb its own change.
     * Pass -1 to use every gap.
     */
    private float spreadGaps(float amount, final int from, final int to, final int skipIndex) {
        while ((int) (amount * 100.0f) != 0) {
            int free = to - from;
            final boolean[] locked = new boolean[free];
            if (amount > 0.0f) {
                for (int i = from; i < to; ++i) {
                    if (i == skipIndex) {
                        locked[i - from] = true;
                        --free;
                    }
                    else {
                        this.remainingSpace = (Float) this.gaps.get(i);
                        if (this.remainingSpace <= 0.0f) {
                            locked[i - from] = true;
                            --free;
                        }
                    }
                }
            }
            if (free > 0) {
                final float share = amount / free;
                amount = 0.0f;
                for (int i = from; i < to; ++i) {
                    this.remainingSpace = (Float) this.gaps.get(i);
                    if (!locked[i - from]) {
                        this.remainingSpace -= share;
                        if (this.remainingSpace < 0.0f) {
                            amount += 0.0f - this.remainingSpace;
                            this.remainingSpace = 0.0f;
                        }
                        this.gaps.set(i, this.remainingSpace);
                    }
                }
                this.overflow = true;
                continue;
            }
            if ((int) (amount * 100.0f) != 0) {
                this.overflow = false;
            }
            break;
        }
        return amount;
    }
    
    /**
     * Static twin of spreadGaps working on the model's gap array and reporting through adjusting.
     */
    private static float spreadGapsStatic(final ColumnModel model, float amount, final int from, final int to, final int skipIndex) {
        while ((int) (amount * 100.0f) != 0) {
            int free = to - from;
            final boolean[] locked = new boolean[free];
            if (amount > 0.0f) {
                for (int i = from; i < to; ++i) {
                    if (i == skipIndex) {
                        locked[i - from] = true;
                        --free;
                    }
                    else if (model.getGaps()[i] <= 0.0f) {
                        locked[i - from] = true;
                        --free;
                    }
                }
            }
            if (free > 0) {
                final float share = amount / free;
                amount = 0.0f;
                for (int i = from; i < to; ++i) {
                    final float current = model.getGaps()[i];
                    if (!locked[i - from]) {
                        float updated = current - share;
                        if (updated < 0.0f) {
                            amount += 0.0f - updated;
                            updated = 0.0f;
                        }
                        model.getGaps()[i] = updated;
                    }
                }
                ColumnDialog.adjusting = true;
                continue;
            }
            if ((int) (amount * 100.0f) != 0) {
                ColumnDialog.adjusting = false;
            }
            break;
        }
        return amount;
    }
    
    /**
     * Sets one gap and balances the difference, first against the columns right of it, then
     * against columns 0 through index. The rest goes to the other gaps, and anything they cannot
     * take is taken back from the edited gap.
     */
    public static ColumnModel setGapAt(final int columnCount, final ColumnModel model, final int index, final float gap) {
        final float delta = gap - model.getGaps()[index];
        ColumnDialog.adjusting = false;
        final float rest = spreadWidths(model, delta, index + 1, columnCount);
        if (ColumnDialog.adjusting) {
            model.getGaps()[index] = gap;
            return model;
        }
        final float leftRest = spreadWidths(model, rest, 0, index + 1);
        if (ColumnDialog.adjusting) {
            model.getGaps()[index] = gap;
            return model;
        }
        final float gapRest = spreadGapsStatic(model, leftRest, 0, columnCount - 1, index);
        if (ColumnDialog.adjusting) {
            model.getGaps()[index] = gap;
        }
        else {
            model.getGaps()[index] = gap - gapRest;
        }
        return model;
    }
    
    /**
     * Instance form of setGapAt on the lists, using the same order: right-hand widths, then
     * left-hand widths including column index, then the other gaps.
     */
    private void setGapAtField(final float gap, final int index, final UnitSpinnerPanel unitSpinnerPanel) {
        this.firstGap = (Float) this.gaps.get(index);
        final float delta = gap - this.firstGap;
        this.overflow = false;
        final float rest = this.redistributeWidths(delta, index + 1, this.columnCount);
        if (this.overflow) {
            this.gaps.set(index, gap);
            return;
        }
        final float leftRest = this.redistributeWidths(rest, 0, index + 1);
        if (this.overflow) {
            this.gaps.set(index, gap);
            return;
        }
        final float gapRest = this.spreadGaps(leftRest, 0, this.columnCount - 1, index);
        if (this.overflow) {
            this.gaps.set(index, gap);
        }
        else {
            this.gaps.set(index, gap - gapRest);
            unitSpinnerPanel.convertAndSetValue(index, "\u78c5");
        }
    }
    
    /**
     * Rebuilds equal columns for the current count with the default gap, after bringing the preset
     * selection in line. One equal column selects preset 0. A left/right preset, or anything not
     * equal with fewer than four columns, clears the preset. Otherwise preset count - 1 is
     * selected, but only when updateable allows it or a preset is already set.
     */
    private void refreshLayout() {
        this.gapWidth = UIConstants.DPIAdjust(2125) / 100.0f;
        if (this.columnCount == 1 && this.equalWidth) {
            this.selectedPreset = 0;
            this.presetGroup.setSelectIndex(this.selectedPreset);
        }
        else if (this.selectedPreset == 3 || this.selectedPreset == 4) {
            // Selecting index 0 before -1 makes the group drop its current selection.
            this.presetGroup.setSelectIndex(0);
            this.selectedPreset = -1;
            this.presetGroup.setSelectIndex(this.selectedPreset);
        }
        else if (this.equalWidth && this.columnCount < 4) {
            if (this.selectedPreset == -1) {
                if (this.updateable) {
                    this.selectedPreset = this.columnCount - 1;
                    this.presetGroup.setSelectIndex(this.selectedPreset);
                    this.setEqualMode(true);
                }
            }
            else {
                this.selectedPreset = this.columnCount - 1;
                this.presetGroup.setSelectIndex(this.selectedPreset);
                this.setEqualMode(true);
            }
        }
        else {
            this.presetGroup.setSelectIndex(0);
            this.selectedPreset = -1;
            this.presetGroup.setSelectIndex(this.selectedPreset);
        }
        this.rebuildColumns();
        this.previewCanvas.setColumnCount(this.columnCount);
        this.previewCanvas.setWidths(this.widths);
        this.previewCanvas.setGaps(this.gaps);
        this.previewCanvas.repaint();
    }
    
    /**
     * The second and third row labels are dimmed while widths are equal, since only the first row
     * is edited then.
     */
    private void setEqualMode(final boolean equal) {
        this.equalWidthBox.setSelected(equal);
        this.secondRangeLabel.setEnabled(!equal);
        this.thirdRangeLabel.setEnabled(!equal);
    }
    
    /**
     * Applies preset 0 to 4: sets the count, the equal flag and, when rebuild is true, the lists.
     * Any non-negative preset resets the view to the first column, hides the scroll bar and
     * refreshes the preview. A negative preset only refreshes the spinner limits.
     */
    private void selectPreset(final int preset, final boolean rebuild) {
        this.gapWidth = UIConstants.DPIAdjust(2125) / 100.0f;
        if (preset == 0) {
            this.updateable = true;
            this.columnCountSpinner.setValue(1.0);
            this.columnCount = 1;
            if (rebuild) {
                this.rebuildColumns();
            }
        }
        else if (preset == 1 || preset == 2) {
            this.updateable = true;
            this.columnCountSpinner.setValue(preset + 1);
            this.columnCount = preset + 1;
            this.setEqualMode(true);
            this.equalWidth = true;
            if (rebuild) {
                this.rebuildColumns();
            }
        }
        else if (preset == 3 || preset == 4) {
            this.updateable = false;
            this.columnCountSpinner.setValue(2.0);
            this.columnCount = 2;
            this.setEqualMode(false);
            this.equalWidth = false;
            this.firstRangeLabel.setText("1:");
            this.secondRangeLabel.setText("2:");
            this.thirdRangeLabel.setText("");
            if (rebuild) {
                this.updateScrollBar();
                this.widths = new ArrayList<>();
                this.gaps = new ArrayList<>();
                if (preset == 3) {
                    // The narrow column is (span - gap) / 3.171 and the wide one takes the rest.
                    // For example, span 432 and gap 21.25 give 129.53 and 281.22. Preset 3 puts
                    // the narrow column first and preset 4 second.
                    this.tempWidth = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - this.gapWidth) / 3.171f;
                    this.widths.add(this.tempWidth);
                    this.widthField1.convertAndSetValue(this.tempWidth, "\u78c5");
                    this.lastWidth = this.tempWidth;
                    final float secondWidth = ((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - this.gapWidth - this.tempWidth;
                    this.widths.add(secondWidth);
                    this.widthField2.convertAndSetValue(secondWidth, "\u78c5");
                }
                else {
                    this.tempWidth = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - this.gapWidth) / 3.171f;
                    final float firstWidth = ((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - this.gapWidth - this.tempWidth;
                    this.widths.add(firstWidth);
                    this.widthField1.convertAndSetValue(firstWidth, "\u78c5");
                    this.lastWidth = firstWidth;
                    this.widths.add(this.tempWidth);
                    this.widthField2.convertAndSetValue(this.tempWidth, "\u78c5");
                }
                this.gaps.add(this.gapWidth);
                this.gapField1.convertAndSetValue(this.gapWidth, "\u78c5");
                this.widthField1.setEnabled(true);
                this.gapField1.setEnabled(true);
                this.widthField2.setEnabled(true);
                // The second column's gap is 0 and the unused third row is blanked and disabled.
                this.gaps.add(0.0f);
                this.gapSpinner2.getEditor().setText("");
                this.gapField2.setEnabled(false);
                this.widthSpinner3.getEditor().setText("");
                this.gapSpinner3.getEditor().setText("");
                this.widthField3.setEnabled(false);
                this.gapField3.setEnabled(false);
            }
        }
        if (preset > -1) {
            this.currentIndex = 0;
            this.sectionScrollBar.setEnabled(false);
            this.sectionScrollBar.setVisible(false);
            this.updateSeparatorEnabled();
            this.previewCanvas.setColumnCount(this.columnCount);
            this.previewCanvas.setWidths(this.widths);
            this.previewCanvas.setGaps(this.gaps);
            this.previewCanvas.repaint();
        }
        this.updateSpinnerLimits();
    }
    
    /**
     * Builds a new equal-width model: the gap is DPIAdjust(21), or the model's first gap when the
     * model is equal-width with more than one gap. The widths share the rest of the span. If they
     * would fall below the minimum, the gap shrinks to make room. For example, span 200, 5 columns
     * and gap 21 give width 23.2, then gap 5 and width 36.
     */
    public static ColumnModel buildGapWidths(final float pageWidth, float leftMargin, final float rightMargin, final float pageHeight, float topMargin, final float bottomMargin, int columnCount, final int layoutMode, final int gutterPosition, final float gutter, final ColumnModel model) {
        if (columnCount <= 0) {
            columnCount = 1;
        }
        float gap = UIConstants.DPIAdjust(21) * 1.0f;
        if (model != null && model.getWidths() != null && model.isEqualWidth() && model.getGaps() != null && model.getGaps().length > 1) {
            gap = model.getGaps()[0];
        }
        if (gutterPosition != -1) {
            if (gutterPosition != 0 && gutterPosition != 2) {
                topMargin += gutter;
            }
            else {
                leftMargin += gutter;
            }
        }
        final float availableWidth = pageWidth - leftMargin - rightMargin;
        final float availableHeight = pageHeight - topMargin - bottomMargin;
        final ArrayList list = new ArrayList<>();
        final ArrayList list2 = new ArrayList<>();
        float width = ((layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - (columnCount - 1) * gap) / columnCount;
        if (width < UIConstants.DPIAdjust(36)) {
            gap -= (UIConstants.DPIAdjust(36) - width) * columnCount / (columnCount - 1);
            width = UIConstants.DPIAdjust(36);
        }
        for (int i = 0; i < columnCount - 1; ++i) {
            list.add(width);
            list2.add(gap);
        }
        list.add(width);
        list2.add(0.0f);
        final float[] array = new float[columnCount];
        final float[] array2 = new float[columnCount];
        for (int j = 0; j < columnCount; ++j) {
            array[j] = (Float) list.get(j);
            array2[j] = (Float) list2.get(j);
        }
        return new ColumnModel(array, array2, true, model.hasSeparator(), model.isRightToLeft());
    }
    
    /**
     * Builds equal columns from gapValues[0], or the default gap when gapValues is null. The model
     * is marked equal-width only for a single column.
     */
    public static ColumnModel buildWidthsFromArray(final float pageWidth, float leftMargin, final float rightMargin, final float pageHeight, float topMargin, final float bottomMargin, final int columnCount, final int layoutMode, final int gutterPosition, final float gutter, final float[] gapValues, final boolean separator, final boolean rightToLeft) {
        if (gutterPosition != -1) {
            if (gutterPosition != 0 && gutterPosition != 2) {
                topMargin += gutter;
            }
            else {
                leftMargin += gutter;
            }
        }
        final float availableWidth = pageWidth - leftMargin - rightMargin;
        final float availableHeight = pageHeight - topMargin - bottomMargin;
        final ArrayList list = new ArrayList<>();
        final ArrayList list2 = new ArrayList<>();
        final float defaultGap = UIConstants.DPIAdjust(2125) / 100.0f;
        final float width = ((layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - (columnCount - 1) * (gapValues == null ? defaultGap : gapValues[0])) / columnCount;
        for (int i = 0; i < columnCount; ++i) {
            list.add(width);
            list2.add(gapValues == null ? defaultGap : gapValues[0]);
        }
        list.add(width);
        list2.add(0.0f);
        final float[] array = new float[columnCount];
        final float[] array2 = new float[columnCount];
        for (int i = 0; i < columnCount; ++i) {
            array[i] = (Float) list.get(i);
            array2[i] = (Float) list2.get(i);
        }
        return new ColumnModel(array, array2, columnCount == 1, separator, rightToLeft);
    }
    
    /**
     * Writes contentWidth minus 36 for every column into all three gap fields through
     * setValueWithUnit. For example, 432 with 3 columns gives 324. It does nothing until all three
     * gap fields exist.
     */
    void updateSpinnerLimits() {
        final float limit = this.contentWidth - this.columnCount * 36;
        if (this.gapField1 != null && this.gapField2 != null && this.gapField3 != null) {
            this.gapField1.setValueWithUnit(limit, "\u78c5");
            this.gapField2.setValueWithUnit(limit, "\u78c5");
            this.gapField3.setValueWithUnit(limit, "\u78c5");
        }
    }
    
    /**
     * Two-column left/right layout with the default gap.
     */
    public static ColumnModel computeDefaultColumns(final float pageWidth, final float leftMargin, final float rightMargin, final float pageHeight, final float topMargin, final float bottomMargin, final int layoutMode, final int gutterPosition, final float gutter, final boolean separator, final boolean rightToLeft, final boolean narrowFirst) {
        return computeThreeWidths(pageWidth, leftMargin, rightMargin, pageHeight, topMargin, bottomMargin, layoutMode, gutterPosition, gutter, null, separator, rightToLeft, narrowFirst);
    }
    
    /**
     * Builds a two-column model whose narrow column is (span - gap) / 3.171. narrowFirst puts it
     * first, and layout mode 2 reverses that choice. The gap is gapValues[0] or the default. The
     * second column's gap is 0 and the model is not marked equal-width.
     */
    public static ColumnModel computeThreeWidths(final float pageWidth, float leftMargin, final float rightMargin, final float pageHeight, float topMargin, final float bottomMargin, final int layoutMode, final int gutterPosition, final float gutter, final float[] gapValues, final boolean separator, final boolean rightToLeft, final boolean narrowFirst) {
        if (gutterPosition != -1) {
            if (gutterPosition != 0 && gutterPosition != 2) {
                topMargin += gutter;
            }
            else {
                leftMargin += gutter;
            }
        }
        final float availableWidth = pageWidth - leftMargin - rightMargin;
        final float availableHeight = pageHeight - topMargin - bottomMargin;
        final ArrayList list = new ArrayList<>();
        final ArrayList list2 = new ArrayList<>();
        final float gap = gapValues == null ? UIConstants.DPIAdjust(2125) / 100.0f : gapValues[0];
        float firstWidth;
        float secondWidth;
        if (layoutMode == 2 ? !narrowFirst : narrowFirst) {
            firstWidth = ((layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - gap) / 3.171f;
            secondWidth = (layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - gap - firstWidth;
        }
        else {
            secondWidth = ((layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - gap) / 3.171f;
            firstWidth = (layoutMode != 0 && layoutMode != 4 ? availableHeight : availableWidth) - gap - secondWidth;
        }
        list.add(firstWidth);
        list.add(secondWidth);
        list2.add(gap);
        list2.add(0.0f);
        final float[] array = new float[2];
        final float[] array2 = new float[2];
        for (int i = 0; i < 2; ++i) {
            array[i] = (Float) list.get(i);
            array2[i] = (Float) list2.get(i);
        }
        return new ColumnModel(array, array2, false, separator, rightToLeft);
    }
    
    /**
     * Rescales all widths in proportion so that widths plus every gap fill the span again, with no
     * width below 1. For example, widths 100 and 200 with 450 left after gaps become 150 and 300.
     */
    public static ColumnModel scaleWidths(final float pageWidth, float leftMargin, final float rightMargin, final float pageHeight, float topMargin, final float bottomMargin, final int columnCount, final int layoutMode, final int gutterPosition, final float gutter, final ColumnModel model) {
        if (gutterPosition != -1) {
            if (gutterPosition != 0 && gutterPosition != 2) {
                topMargin += gutter;
            }
            else {
                leftMargin += gutter;
            }
        }
        float available = layoutMode != 0 && layoutMode != 4 ? pageHeight - topMargin - bottomMargin : pageWidth - leftMargin - rightMargin;
        final int gapCount = model.getGaps().length;
        for (int i = 0; i < gapCount; ++i) {
            available -= model.getGaps()[i];
        }
        float total = 0.0f;
        final int widthCount = model.getWidths().length;
        for (int i = 0; i < widthCount; ++i) {
            total += model.getWidths()[i];
        }
        final int length = model.getWidths().length;
        for (int i = 0; i < length; ++i) {
            final float scaled = available * model.getWidths()[i] / total;
            model.getWidths()[i] = scaled > 1.0f ? scaled : 1.0f;
        }
        return model;
    }
    
    /**
     * Replaces the lists with columnCount equal columns separated by gapWidth, then updates the
     * scroll bar and the rows. When columns would fall below the minimum, gapWidth shrinks. If
     * even gap 0 does not fit, the count drops to the number of minimum-width columns that fit in
     * the span.
     */
    private void rebuildColumns() {
        this.widths = new ArrayList<>();
        this.gaps = new ArrayList<>();
        this.tempWidth = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - (this.columnCount - 1) * this.gapWidth) / this.columnCount;
        this.suppressEvent = false;
        this.updateable = true;
        // For example, span 300 with 6 columns and gap 21.25 gives width 32.29, so the gap becomes
        // 16.8 and widths 36. With span 100 and 4 columns the gap would go negative, so the count
        // becomes 2, the gap 28 and the width 36.
        if (this.tempWidth < UIConstants.DPIAdjust(36)) {
            final float previousGap = this.gapWidth;
            this.updateable = false;
            this.gapWidth -= (UIConstants.DPIAdjust(36) - this.tempWidth) * this.columnCount / (this.columnCount - 1);
            if (this.gapWidth < 0.0f) {
                final int fitCount = (int) (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) / 36.0f);
                if (fitCount > 1) {
                    this.columnCount = fitCount;
                    this.gapWidth = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - this.columnCount * 36) / (this.columnCount - 1);
                }
                else {
                    this.gapWidth = (this.tempWidth > 0.0f) ? previousGap : 0.0f;
                }
                this.tempWidth = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - (this.columnCount - 1) * this.gapWidth) / this.columnCount;
                this.columnCountSpinner.setValue(this.columnCount);
                // The spinner shows the lowered count and the next OK press is held back.
                this.suppressEvent = true;
            }
            else {
                this.tempWidth = UIConstants.DPIAdjust(36);
            }
            if (this.tempWidth < 0.0f) {
                this.tempWidth = (((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight) - (this.columnCount - 1) * this.gapWidth) / this.columnCount;
            }
        }
        for (int i = 0; i < this.columnCount - 1; ++i) {
            this.widths.add(this.tempWidth);
            this.gaps.add(this.gapWidth);
        }
        this.widths.add(this.tempWidth);
        this.gaps.add(0.0f);
        this.updateScrollBar();
        this.updateFields();
    }
    
    /**
     * Copies the three visible columns, starting at currentIndex, from the lists into the rows.
     * Fields past the last column are blanked and disabled. Row 1's width is always editable and
     * later rows follow equalWidth. Row 3's gap is shown only when the third visible column is not
     * the last, since the last column's gap is not edited.
     */
    private void updateFields() {
        this.lastWidth = (Float) this.widths.get(this.currentIndex);
        this.widthField1.convertAndSetValue(this.lastWidth, "\u78c5");
        this.firstRangeLabel.setText(this.currentIndex + 1 + ":");
        if (this.columnCount > 1) {
            this.tempValue = (Float) this.gaps.get(this.currentIndex);
            this.gapField1.convertAndSetValue(this.tempValue, "\u78c5");
            this.tempValue = (Float) this.widths.get(this.currentIndex + 1);
            this.widthField2.convertAndSetValue(this.tempValue, "\u78c5");
            this.secondRangeLabel.setText(this.currentIndex + 2 + ":");
            this.gapField1.setEnabled(true);
            this.widthField2.setEnabled(!this.equalWidth);
        }
        else if (this.isNewSection) {
            this.gapSpinner1.getEditor().setText("");
            this.widthSpinner2.getEditor().setText("");
            this.widthSpinner1.getEditor().setText("");
            this.secondRangeLabel.setText("");
            this.gapField1.setEnabled(false);
            this.widthField2.setEnabled(false);
        }
        else {
            this.gapSpinner1.getEditor().setText("");
            this.widthSpinner2.getEditor().setText("");
            this.secondRangeLabel.setText("");
            this.gapField1.setEnabled(false);
            this.widthField2.setEnabled(false);
        }
        if (this.columnCount > 2) {
            this.tempValue = (Float) this.gaps.get(this.currentIndex + 1);
            this.gapField2.convertAndSetValue(this.tempValue, "\u78c5");
            this.tempValue = (Float) this.widths.get(this.currentIndex + 2);
            this.widthField3.convertAndSetValue(this.tempValue, "\u78c5");
            this.thirdRangeLabel.setText(this.currentIndex + 3 + ":");
            this.gapField2.setEnabled(!this.equalWidth);
            this.widthField3.setEnabled(!this.equalWidth);
        }
        else {
            this.gapSpinner2.getEditor().setText("");
            this.widthSpinner3.getEditor().setText("");
            this.thirdRangeLabel.setText("");
            this.gapField2.setEnabled(false);
            this.widthField3.setEnabled(false);
        }
        if (this.columnCount > 3 && this.currentIndex + 3 != this.columnCount) {
            this.tempValue = (Float) this.gaps.get(this.currentIndex + 2);
            this.gapField3.convertAndSetValue(this.tempValue, "\u78c5");
            this.gapField3.setEnabled(!this.equalWidth);
        }
        else {
            this.gapSpinner3.getEditor().setText("");
            this.gapField3.setEnabled(false);
        }
    }
    
    /**
     * A single column has no gaps, so the equal-width and separator boxes are disabled for it.
     */
    private void updateSeparatorEnabled() {
        if (this.columnCount == 1) {
            this.equalWidthBox.setEnabled(false);
            this.separatorBox.setEnabled(false);
        }
        else {
            this.equalWidthBox.setEnabled(true);
            this.separatorBox.setEnabled(true);
        }
    }
    
    /**
     * Shows the scroll bar from four columns and keeps its value within 0 to count - 3. For
     * example, shrinking to 5 columns moves a value of 3 or more back to 2. Below four columns it
     * hides the bar and resets the view to the first column.
     */
    private void updateScrollBar() {
        if (this.columnCount > 3) {
            if (!this.sectionScrollBar.isVisible()) {
                this.sectionScrollBar.setEnabled(true);
                this.sectionScrollBar.setVisible(true);
            }
            if (this.sectionScrollBar.getValue() >= this.columnCount - 2) {
                this.sectionScrollBar.setValue(this.columnCount - 3);
            }
            if (this.sectionScrollBar.getMaximum() != this.columnCount - 2) {
                this.sectionScrollBar.setMaximum(this.columnCount - 2);
            }
        }
        else {
            this.currentIndex = 0;
            this.sectionScrollBar.setEnabled(false);
            this.sectionScrollBar.setVisible(false);
            if (this.sectionScrollBar.getValue() != 0) {
                this.sectionScrollBar.setValue(this.currentIndex);
            }
        }
    }
    
    /**
     * Makes OK end the process after saving (see actionPerformed).
     */
    private void setLocked(final boolean exitOnCancel) {
        this.exitOnCancel = exitOnCancel;
    }
    
    /**
     * Re-reads the three visible columns from the lists at the new scroll value and relabels the
     * rows. It is called only while the bar is visible, so at least four columns exist and
     * currentIndex + 2 is within the lists.
     */
    private void onScrollChanged() {
        this.currentIndex = this.sectionScrollBar.getValue();
        this.firstRangeLabel.setText(this.currentIndex + 1 + ":");
        this.secondRangeLabel.setText(this.currentIndex + 2 + ":");
        this.thirdRangeLabel.setText(this.currentIndex + 3 + ":");
        this.lastWidth = (Float) this.widths.get(this.currentIndex);
        this.widthField1.convertAndSetValue(this.lastWidth, "\u78c5");
        this.tempValue = (Float) this.gaps.get(this.currentIndex);
        this.gapField1.convertAndSetValue(this.tempValue, "\u78c5");
        this.tempValue = (Float) this.widths.get(this.currentIndex + 1);
        this.widthField2.convertAndSetValue(this.tempValue, "\u78c5");
        this.tempValue = (Float) this.gaps.get(this.currentIndex + 1);
        this.gapField2.convertAndSetValue(this.tempValue, "\u78c5");
        this.tempValue = (Float) this.widths.get(this.currentIndex + 2);
        this.widthField3.convertAndSetValue(this.tempValue, "\u78c5");
        if (this.currentIndex + 3 == this.columnCount) {
            this.gapSpinner3.getEditor().setText("");
            this.gapField3.setEnabled(false);
        }
        else {
            this.tempValue = (Float) this.gaps.get(this.currentIndex + 2);
            this.gapField3.convertAndSetValue(this.tempValue, "\u78c5");
            this.gapField3.setEnabled(!this.equalWidth);
        }
    }
    
    /**
     * Turns the incoming model into dialog state: apply-to choices, flags, count, widths, gaps and
     * preset. A null model gives three apply-to choices and an empty ColumnModel, with the count
     * left at 0. A new-section model stops before the widths are read.
     */
    public void loadSettings() {
        if (this.columnModel == null) {
            this.presetNames = new Object[] { "\u6574\u7bc7\u6587\u6863", "\u63d2\u5165\u70b9\u4e4b\u540e", "\u672c\u8282" };
            this.presetCodes = new int[] { 0, 1, 2 };
            this.presetIndex = 0;
            this.wantsEqual = true;
            this.wantsSeparator = true;
            this.isNewSection = false;
            this.wantsRightToLeft = false;
            this.columnModel = new ColumnModel();
            return;
        }
        this.wantsEqual = this.columnModel.getWantsEqual();
        this.wantsSeparator = this.columnModel.getWantsSeparator();
        this.wantsRightToLeft = this.columnModel.getWantsRightToLeft();
        this.isNewSection = this.columnModel.isNewSection();
        this.layoutMode = this.columnModel.getLayoutMode();
        this.layoutType = this.columnModel.getLayoutType();
        // The layout type decides which apply-to entries are offered and their codes, with the
        // first entry selected. Pairs 1/6, 3/8 and 4/7 share the same lists. Other types leave the
        // lists unset.
        switch (this.layoutType) {
            case 0: {
                this.presetNames = new Object[] { "\u6574\u7bc7\u6587\u6863", "\u63d2\u5165\u70b9\u4e4b\u540e" };
                this.presetCodes = new int[] { 0, 1 };
                this.presetIndex = 0;
                break;
            }
            case 6:
            case 1: {
                this.presetNames = new Object[] { "\u6240\u9009\u6587\u5b57", "\u6574\u7bc7\u6587\u6863" };
                this.presetCodes = new int[] { 3, 0 };
                this.presetIndex = 0;
                break;
            }
            case 2: {
                this.presetNames = new Object[] { "\u672c\u8282", "\u63d2\u5165\u70b9\u4e4b\u540e", "\u6574\u7bc7\u6587\u6863" };
                this.presetCodes = new int[] { 2, 1, 0 };
                this.presetIndex = 0;
                break;
            }
            case 8:
            case 3: {
                this.presetNames = new Object[] { "\u6240\u9009\u6587\u5b57", "\u6240\u9009\u8282", "\u6574\u7bc7\u6587\u6863" };
                this.presetCodes = new int[] { 3, 4, 0 };
                this.presetIndex = 0;
                break;
            }
            case 7:
            case 4: {
                this.presetNames = new Object[] { "\u6240\u9009\u8282", "\u6574\u7bc7\u6587\u6863" };
                this.presetCodes = new int[] { 4, 0 };
                this.presetIndex = 0;
                break;
            }
            case 5: {
                this.presetNames = new Object[] { "\u6574\u7bc7\u6587\u6863", "\u6240\u9009\u6587\u5b57" };
                this.presetCodes = new int[] { 0, 3 };
                this.presetIndex = 0;
                break;
            }
            default:
                break;
        }
        this.equalWidth = this.columnModel.isEqualWidth();
        this.showSeparator = this.columnModel.hasSeparator();
        this.rightToLeft = this.columnModel.isRightToLeft();
        if (this.isNewSection) {
            return;
        }
        this.columnCount = this.columnModel.getColumnCount();
        this.widths = new ArrayList<>(this.columnCount);
        this.gaps = new ArrayList<>(this.columnCount);
        if (this.columnCount != 0) {
            this.gapWidth = DlgUtility.toPoints(this.columnModel.getGap(0));
            for (int i = 0; i < this.columnCount; ++i) {
                final float width = DlgUtility.toPoints(this.columnModel.getWidth(i));
                this.widths.add(width);
                final float gap = DlgUtility.toPoints(this.columnModel.getGap(i));
                // Any non-zero gap more than 0.1 away from the default disables preset
                // pre-selection in buildControls.
                if (Math.abs(gap - UIConstants.DPIAdjust(2125) / 100.0f) > 0.1 && gap != 0.0f) {
                    this.useDefaultGaps = false;
                }
                this.gaps.add(gap);
            }
            this.selectedPreset = -1;
            // An equal layout of up to three columns maps to preset count - 1. Two columns with a
            // gap near 21 are then checked against the left/right presets.
            if (this.columnCount < 4 && this.equalWidth) {
                this.selectedPreset = this.columnCount - 1;
            }
            if (this.columnCount == 2 && this.gapWidth < UIConstants.DPIAdjust(22) && this.gapWidth > UIConstants.DPIAdjust(20)) {
                final float first = (Float) this.widths.get(0);
                final float second = (Float) this.widths.get(1);
                // the narrow column of the left/right presets
                final float narrow = (first + second) / 3.171f;
                // For a preset-3 layout first = (A - g) / 3.171 and first + second = A - g, so
                // narrow equals first. A tolerance of 1 absorbs rounding and unit conversion.
                if (first < narrow + 1.0f && first > narrow - 1.0f) {
                    this.selectedPreset = 3;
                    return;
                }
                if (second < narrow + 1.0f && second > narrow - 1.0f) {
                    this.selectedPreset = 4;
                    return;
                }
            }
            return;
        }
        // A model with no columns becomes one column spanning the whole content with preset 0.
        this.columnCount = 1;
        this.selectedPreset = 0;
        this.widths.add((this.layoutMode == 0 || this.layoutMode == 4) ? this.contentWidth : this.contentHeight);
        this.gaps.add(0.0f);
        this.gapWidth = UIConstants.DPIAdjust(2125) / 100.0f;
    }
    
    /**
     * Builds the final ColumnModel from the lists, or an empty new-section model, and sends it to
     * the host. The right-to-left flag is taken only in word layouts.
     */
    public void saveSettings() {
        if (!this.isNewSection) {
            // Out-of-range counts are stored as 1, and only the first columnCount entries of the
            // lists are copied.
            if (this.columnCount > 45 || this.columnCount < 1) {
                this.columnCount = 1;
            }
            final float[] array = new float[this.columnCount];
            final float[] array2 = new float[this.columnCount];
            for (int i = 0; i < this.columnCount; ++i) {
                array[i] = (Float) this.widths.get(i);
                array2[i] = (Float) this.gaps.get(i);
            }
            if (this.isWordLayout) {
                this.columnModel = new ColumnModel(array, array2, this.equalWidthBox.isSelected(), this.separatorBox.isSelected(), this.rightToLeftBox.isSelected());
            }
            else {
                this.columnModel = new ColumnModel(array, array2, this.equalWidthBox.isSelected(), this.separatorBox.isSelected(), false);
            }
        }
        else {
            // For a new section nothing is sent while wantsSeparator is still set, meaning the
            // separator box has not been clicked since loading.
            if (this.wantsSeparator) {
                return;
            }
            if (this.isWordLayout) {
                this.columnModel = new ColumnModel(null, null, this.equalWidthBox.isSelected(), this.separatorBox.isSelected(), this.rightToLeftBox.isSelected());
            }
            else {
                this.columnModel = new ColumnModel(null, null, this.equalWidthBox.isSelected(), this.separatorBox.isSelected(), false);
            }
            this.columnModel.setNewSection(true);
        }
        // The apply-to code comes from the parallel presetCodes array. startNew is written only
        // while its box is enabled.
        this.columnModel.setApplyTo(this.presetCodes[this.applyToCombo.getSelectedIndex()]);
        if (this.newSectionBox.isEnabled()) {
            this.columnModel.setStartNew(this.newSectionBox.isSelected());
        }
        if (this.host != null) {
            this.host.execute(this.columnModel, 8, 0);
        }
    }
    
    @Override
    public void focusGained(final FocusEvent focusEvent) {
        if (focusEvent.getSource() == this.columnCountSpinner.getEditor() && this.suppressEvent) {
            this.suppressEvent = false;
        }
    }
    
    @Override
    public void focusLost(final FocusEvent focusEvent) {
        if (focusEvent.getSource() == this.columnCountSpinner.getEditor() && focusEvent.getOppositeComponent() != null && focusEvent.getOppositeComponent() != this.cancel && focusEvent.getOppositeComponent() != EditorHelper.getActiveEditor(this.host.getIMainControl()) && this.focusLostAllowed) {
            if (!focusEvent.getOppositeComponent().isEnabled()) {
                this.columnCountSpinner.requestFocus();
                return;
            }
            final int errorType = this.columnCountSpinner.getErrorType();
            if (errorType == 3 || errorType == 2) {
                // After error type 2, focusLostAllowed stays false unless focus went to an
                // unselected preset button. The next focus loss then only re-arms the flag instead
                // of showing the error again.
                this.focusLostAllowed = false;
                if (focusEvent.getOppositeComponent() instanceof AlignIconButton && !((AlignIconButton) focusEvent.getOppositeComponent()).isSelected()) {
                    this.focusLostAllowed = true;
                }
                this.columnCountSpinner.getEditor().selectAll();
                this.columnCountSpinner.showError(errorType);
                if (errorType == 3) {
                    this.focusLostAllowed = true;
                }
            }
        }
        else {
            this.focusLostAllowed = true;
        }
    }
    
    @Override
    protected void extraAction() {
        this.ok.removeActionListener(this);
        this.equalWidthBox.removeActionListener(this);
        this.separatorBox.removeActionListener(this);
        if (this.rightToLeftBox != null) {
            this.rightToLeftBox.removeActionListener(this);
        }
        this.presetGroup.removeEButtonGroupListener(this);
        this.sectionScrollBar.removeAdjustmentListener(this);
        this.widthPanel.removeMouseWheelListener(this);
        this.columnCountSpinner.removeChangeListener(this);
        this.columnCountSpinner.getEditor().removeFocusListener(this);
        this.columnCountSpinner.getEditor().removeKeyListener(this);
        this.widthSpinner1.removeChangeListener(this);
        this.widthSpinner2.removeChangeListener(this);
        this.widthSpinner3.removeChangeListener(this);
        this.gapSpinner1.removeChangeListener(this);
        this.gapSpinner2.removeChangeListener(this);
        this.gapSpinner3.removeChangeListener(this);
        this.widthSpinner1.getEditor().removeKeyListener(this);
        this.widthSpinner2.getEditor().removeKeyListener(this);
        this.widthSpinner3.getEditor().removeKeyListener(this);
        this.gapSpinner1.getEditor().removeKeyListener(this);
        this.gapSpinner2.getEditor().removeKeyListener(this);
        this.gapSpinner3.getEditor().removeKeyListener(this);
        this.columnCountSpinner = null;
        this.widthSpinner3 = null;
        this.widthSpinner2 = null;
        this.widthSpinner1 = null;
        this.gapSpinner3 = null;
        this.gapSpinner2 = null;
        this.gapSpinner1 = null;
        this.radioUI = null;
        this.presetGroup = null;
        this.previewPanel = null;
        this.widthPanel = null;
        this.presetPanel = null;
        this.thirdRangeLabel = null;
        this.secondRangeLabel = null;
        this.firstRangeLabel = null;
        this.columnLabel = null;
        this.rightToLeftBox = null;
        this.separatorBox = null;
        this.equalWidthBox = null;
        this.sectionScrollBar = null;
        this.previewCanvas = null;
        this.columnModel = null;
        for (int i = 0; i < 5; ++i) {
            this.presetLabels[i] = null;
            this.presetButtons[i] = null;
        }
        this.presetLabels = null;
        this.presetButtons = null;
        this.widths = null;
        this.gaps = null;
        this.spinnerSteps = null;
        final int length = this.focusOrder.length;
        for (int i = 0; i < length; ++i) {
            this.focusOrder[i] = null;
        }
        this.focusOrder = null;
    }
}
