/*
 * Edits table, row, column and cell attributes of the current table selection through four tabs,
 * and writes the edits back as one ShapeAttributes object. That object comes from element 0 of the
 * argument vector. loadProps and loadCellProps copy its values into fields, and each tab panel is
 * built and filled only when first shown; an empty panel means the tab is not built yet. On OK,
 * and before the prev/next buttons move the selection, saveAll compares the widgets of every built
 * tab with the loaded fields. For each difference it calls a value setter on the ShapeAttributes,
 * paired with a flag setter given true, and docContext.execute submits the object when any change
 * flag was raised. Static fields carry the last tab, the dialog position and the current row range
 * from one dialog instance to the next, and the row and column tabs share one pair of navigation
 * buttons.
 */
package app.layout.align;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.editor.input.CaretPainter;
import app.office.table.TableLabels;
import doc.measure.units.UnitLabels;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.border2.ShapeAttributes;
import app.layout.page.ObjectStyle;
import app.layout.page.ShapeNode;
import app.layout.page.PageLayout;
import app.ui.combo.UnitSpinnerPanel;
import app.border.BorderUtil;
import app.border.ui.BorderDialog2;
import app.border.ui.RecordSet;
import app.chart.style2.ChartStyle;
import app.chart.style2.ShapeStyle;
import ui.layout.metrics.w.TextFieldMetrics;
import ui.LayoutMetrics;
import ui.controls.AlignIconButton;
import app.align.AlignIconUi;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for its own buttons, checkboxes, spinners, tab pane and button groups, so
 * actionPerformed, stateChanged and selected dispatch on the event source rather than using one
 * listener per widget.
 */
public class TableAttributeDialog extends EDialog implements ActionListener, ChangeListener, EButtonGroupListener {

    /**
     * Tab request from the constructor. buildTabs only checks for 1, which opens the cell tab
     * (index 3); any other value leaves the tab that loadProps restored from lastTab.
     */
    private int initialTab;

    /**
     * Wraps widthSpinner with unit switching. saveSize and loadSizeTab detect the percent unit by
     * comparing getUnitText() with percentUnit using ==, so they depend on the field handing back
     * that same String instance.
     */
    private UnitSpinnerPanel widthField;

    private UnitSpinnerPanel leftIndentField;

    private UnitSpinnerPanel heightField;

    /**
     * Cell margin fields for top, bottom, left and right. buildCellTab creates them, and they are
     * enabled only while the same-as-table checkbox is unchecked.
     */
    private UnitSpinnerPanel topField;
    private UnitSpinnerPanel bottomField;
    private UnitSpinnerPanel leftCellField;
    private UnitSpinnerPanel rightCellField;

    /**
     * The column and cell width fields share a unit. Each copies the other's unit text when it is
     * built, and stateChanged links them through setParentPanel once both exist.
     */
    private UnitSpinnerPanel cellWidthField;

    private UnitSpinnerPanel columnWidthField;

    /**
     * Spinner step per measure unit, indexed by unitIndex from the options. Together with
     * unitDecimals it has five entries, so unitIndex is expected in 0..4. For example, unitIndex 1
     * gives a step of 0.1 shown with 2 decimals.
     */
    private double[] unitSteps = {1, 0.1d, 0.1d, 1, 1};

    private int[] unitDecimals = {1, 2, 2, 2, 1};

    /**
     * Unit label given as the pixel unit in the limits of each UnitSpinnerPanel. The save methods
     * convert field values into it with convertUnitValue before comparing them with the loaded
     * values.
     */
    final String pixelUnit = "\u50cf\u7d20";

    /**
     * Unit label marking a percentage. loadSizeTab puts it on widthField when the table width is a
     * percentage, and loadCellTab converts from it when widthUnitType is 1.
     */
    final String percentUnit = "\u767e\u5206\u6bd4";

    /**
     * Attribute snapshot being edited. reloadFromProps and the locate handler replace it, and it
     * is passed to docContext.execute when saving raised a change flag.
     */
    private ShapeAttributes tableFormat;
    /**
     * table and tableCell are taken from tableFormat in loadProps. table supplies the layout type
     * and direction; tableCell supplies the cell lookups that updateAlignIcon uses.
     */
    private ObjectStyle table;
    private ShapeNode tableCell;
    /**
     * Editor taken from tableFormat.getEditor() in loadProps, so it is null until loadProps has
     * run. buildSizeTab, updateAlignIcon, loadSizeTab and the save paths all read it.
     */
    private TextEditor docController;

    /**
     * True when the options report layout mode 1 or 15. Only then does buildSizeTab create the
     * direction radios, so otherwise directionGroup stays null, and selected() and saveSize branch
     * on that null.
     */
    private boolean showDirection;

    /**
     * Static, so it outlives the dialog. The OK handler stores the tab that was open, and
     * loadProps(false) restores it into selectedTab the next time the dialog opens.
     */
    private static int lastTab;

    /**
     * Static dialog position. It is passed into init and replaced by the value init returns, so
     * the next instance receives it.
     */
    private static int savedPosition;

    private ETabbedPane tabbedPane;
    private JPanel sizePanel;
    private JPanel rowPanel;
    private JPanel columnPanel;
    private JPanel cellPanel;

    /**
     * Font metrics of UIConstants.FONT. Every label width and centring offset in the tab layouts
     * is measured with it.
     */
    private FontMetrics fontMetrics;

    /**
     * Checked by the OK handler after validation; while it is true, OK returns without saving or
     * closing.
     */
    private boolean busy;

    /**
     * Smaller spinner steps per measure unit. Only the four cell-margin spinners use these instead
     * of unitSteps.
     */
    private static double[] fineSteps = {0.01, 0.05, 0.5, 1, 1};

    /**
     * Upper limits in the pixel unit. maxSize bounds widths, row height and cell margins from 0
     * upward, and maxIndent bounds the indent from -1440 to 1440. initDialog sets both before any
     * tab is built.
     */
    private float maxSize;
    private float maxIndent;

    /**
     * unitIndex is the options' measure unit and indexes unitSteps, unitDecimals and fineSteps.
     * selectedTab is the tab index, kept in step with the tab pane.
     */
    private int unitIndex;
    private int selectedTab;

    /**
     * One icon UI shared by the alignment, wrap and vertical alignment buttons. updateAlignIcon
     * sets its alignment from the text direction of the selected cells.
     */
    private AlignIconUi alignIconUi;
    /**
     * Shared navigation buttons. Whichever of the row or column tab is built first creates them,
     * and ensureTabBuilt moves them between the two panels, because a component sits in only one
     * container.
     */
    private EButton prevButton;
    private EButton nextButton;
    private ECheckBox fixedWidthCheck;
    private ESpinner widthSpinner;
    private AlignIconButton[] wrapButtons;
    private AlignIconButton[] alignButtons;
    /**
     * wrapGroup, alignGroup and directionGroup report their selections to selected(). That method
     * keeps the indent field, the locate button and the icon slots consistent across the three
     * groups.
     */
    private EButtonGroup wrapGroup;
    private EButtonGroup alignGroup;
    private EButtonGroup directionGroup;
    /**
     * Holds the alignment labels at first, then buildSizeTab replaces it with the two wrap labels;
     * the alignment labels stay in the panel.
     */
    private ELabel[] labels;
    private EButton locateButton;
    private EButton borderButton;
    private ERadioButton rightToLeftRadio;
    private ERadioButton leftToRightRadio;

    private EButton optionsButton;

    private ESpinner leftIndentSpinner;
    private ELabel indentLabel;
    private EComboBox rowHeightCombo;
    private ESpinner heightSpinner;

    private ECheckBox fixedHeightCheck;
    private ECheckBox repeatHeaderCheck;
    private ECheckBox allowPageBreakCheck;
    private ELabel rowLabel;

    private ECheckBox fixedColumnWidthCheck;
    private ESpinner columnWidthSpinner;
    private ELabel columnLabel;

    private ECheckBox cellFixedWidthCheck;

    private ECheckBox sameAsTableCheck;
    private ESpinner cellWidthSpinner;
    private AlignIconButton[] verticalAlignButtons;
    private EButtonGroup verticalAlignGroup;
    private ELabel[] verticalLabels;
    private ESpinner topSpinner;
    private ESpinner bottomSpinner;
    private ESpinner leftSpinner;
    private ESpinner rightSpinner;

    private ECheckBox fitTextCheck;
    private ECheckBox autoWrapCheck;

    /**
     * Selection bounds loaded by loadCellProps. The row bounds feed the row label and row
     * navigation. mergeStartB and mergeStartA come from getPreviousColumn and getNextColumn and
     * are passed as the third navigation value when moving to the previous or next column.
     */
    private int rowFrom;
    private int columnFrom;
    private int mergeStartB;
    private int rowTo;
    private int columnTo;
    private int mergeStartA;
    private int optionsValue;

    /**
     * Values as loaded from tableFormat. The save methods compare the widgets against these to
     * decide which setters to call.
     */
    private float widthValue;
    private boolean percentWidth;

    private float leftIndentValue;
    private float widthScale;
    private float percentScale;
    private int alignIndex;
    private float heightValue;
    private int rowHeightIndex;
    private int repeatHeaderState;
    private boolean canRepeatHeader;
    private int allowPageBreakState;
    private float columnWidth;
    private float cellWidth;
    private float leftValue;
    private float rightValue;
    private float topValue;
    private float bottomValue;
    private int autoWrapState;
    private int fitTextState;
    private int wrapMode;
    private boolean isRightToLeft;
    /**
     * Values read back from the widgets during saving, in the pixel unit unless a percentage is
     * selected.
     */
    private float widthInput;

    private boolean percentUnitSelected;

    private float leftIndentInput;
    private float heightInput;

    private float cellWidthInput;

    private int alignIndexValue;
    private int rowHeightIndexValue;

    private int repeatHeaderValue;
    private int allowPageBreakValue;

    /**
     * A value of 1 means column and cell widths are percentages. It picks the spinner suffix and
     * the unit that loadCellTab converts from.
     */
    private int widthUnitType;
    private int verticalAlignIndex;
    private int sameAsTableState;

    private float leftCellInput;
    private float rightCellInput;
    private float topInput;
    private float bottomInput;

    /**
     * Checkbox states use 0 for unchecked and 2 for checked. State 1 is the third state, shown
     * only when the loaded state (widthSource, heightMode, columnWidthMode or cellWidthMode) is 1;
     * the save methods then write whichever definite state the user picked.
     */
    private int fixedWidthState;
    private int widthSource;
    private int heightState;
    private int heightMode;
    private int columnCheckState;
    private int columnWidthMode;
    private int cellWidthState;

    /**
     * Whether widths were loaded as percentages. saveColumn and saveCell XOR it with
     * usesPercentUnit() to detect a unit switch.
     */
    private boolean isPercentUnit;

    private int cellWidthMode;

    private boolean sameAsTableOff;

    private int columnWidthState;
    private boolean useAlternateUnit;
    /**
     * Layout sizes in pixels, computed in initDialog. totalWidth is the width that every tab lays
     * out against with absolute positions.
     */
    private int totalWidth;
    private int totalHeight;
    private int spinnerWidth;
    private int percentLabelWidth;
    private int textWidth;
    private int widthLabelWidth;
    private int unitLabelWidth;
    private DocumentController docContext;
    /**
     * Constructor argument vector; only element 0, the ShapeAttributes, is read.
     */
    private Vector args;
    /**
     * Row range used when navigating columns. It is recorded at startup and after every
     * navigation, and it is static like lastTab.
     */
    private static int savedRowFrom;
    private static int savedRowTo;

    /**
     * Set once OK has been processed, so a second OK event does nothing.
     */
    private boolean closing;
    /**
     * True for table layout types 1 and 2; buildColumnTab then disables the fixed column width
     * checkbox.
     */
    private boolean columnWidthLocked;

    /**
     * One flag per tab, cleared by saveAll and raised by the matching save method. If any of them
     * is set, OK and the navigation buttons call docContext.execute.
     */
    private boolean widthChanged;
    private boolean heightChanged;
    private boolean columnChanged;
    private boolean cellChanged;

    /**
     * Stores the context and the arguments before calling initDialog, which reads both;
     * targetIndex becomes initialTab.
     */
    public TableAttributeDialog(Frame owner, boolean isModel, Vector params, DocumentController docContext, int targetIndex) {
        super(owner, isModel);
        setTitle("\u8868\u683c\u5c5e\u6027");
        this.docContext = docContext;
        this.args = params;
        this.initialTab = targetIndex;
        initDialog();
    }


    /**
     * Order matters here. loadProps must run before buildTabs because it sets table, tableCell and
     * docController, which the tab builders read. maxSize and maxIndent must be set before any
     * spinner field receives its limits.
     */
    private void initDialog() {
        tableFormat = (ShapeAttributes) this.args.get(0);
        fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        showDirection = docContext.getIMainControl().getOptions().getLayoutMode() == 1 || docContext.getIMainControl().getOptions().getLayoutMode() == 15;
        spinnerWidth = TextFieldMetrics.spinnerWidth;
        // The label widths are measured from the label texts so that the size tab's row fits:
        // checkbox label, spinner, unit label and percent unit. totalWidth adds these widths plus
        // five margins.
        percentLabelWidth = LayoutMetrics.margin * 4 + fontMetrics.stringWidth(" \u767e\u5206\u6bd4");
        widthLabelWidth = LayoutMetrics.checkBoxWidth + fontMetrics.stringWidth("\u6307\u5b9a\u5bbd\u5ea6(W):");
        unitLabelWidth = LayoutMetrics.margin + fontMetrics.stringWidth("\u5ea6\u91cf\u5355\u4f4d(M):");
        totalWidth = widthLabelWidth + unitLabelWidth + spinnerWidth + percentLabelWidth + 5 * LayoutMetrics.margin;
        totalHeight = TextFieldMetrics.dialogHeight;
        unitIndex = docContext.getIMainControl().getOptions().getMeasureUnit();
        useAlternateUnit = docContext.getIMainControl().getOptions().isAlternateUnit();
        loadProps(false);
        loadCellProps();
        maxSize = 2112f;
        maxIndent = 1440f;
        // Seeds the static row range from the freshly loaded selection, so column navigation
        // starts from the current rows.
        savedRowFrom = rowFrom;
        savedRowTo = rowTo;
        tabbedPane = new ETabbedPane();
        // The tab pane takes the full width and the dialog height less the button row.
        tabbedPane.setBounds(0, 0, totalWidth, totalHeight - LayoutMetrics.buttonHeight - LayoutMetrics.tabInset);
        buildTabs();
        initHooks();
        panel.add(tabbedPane);
        // OK and Cancel sit right-aligned on one baseline below the tabs. init receives the saved
        // position and the client size.
        int btnY = totalHeight + LayoutMetrics.buttonSpacing;
        ok = new EButton("\u786e\u5b9a", panel, totalWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, btnY - LayoutMetrics.buttonHeight, this);
        cancel = new EButton("\u53d6\u6d88", panel, totalWidth - LayoutMetrics.buttonWidth, btnY - LayoutMetrics.buttonHeight, this);
        savedPosition = init(savedPosition, totalWidth, btnY);
        ok.addActionListener(this);
    }


    private void initHooks() {

    }

    /**
     * Creates four empty null-layout panels and selects the starting tab; only that tab's content
     * is built now. The change listener is added last, so the initial setSelectedIndex is handled
     * by the direct ensureTabBuilt call rather than by stateChanged.
     */
    private void buildTabs() {
        sizePanel = new JPanel(null);
        rowPanel = new JPanel(null);
        columnPanel = new JPanel(null);
        cellPanel = new JPanel(null);
        sizePanel.setOpaque(false);
        rowPanel.setOpaque(false);
        columnPanel.setOpaque(false);
        cellPanel.setOpaque(false);
        tabbedPane.addTab(TableLabels.targetNames[0], sizePanel);
        tabbedPane.addTab(TableLabels.targetNames[1], rowPanel);
        tabbedPane.addTab(TableLabels.targetNames[2], columnPanel);
        tabbedPane.addTab(TableLabels.targetNames[3], cellPanel);
        // An initialTab of 1 forces the cell tab; otherwise selectedTab keeps the lastTab value
        // that loadProps(false) restored.
        selectedTab = (initialTab == 1) ? 3 : selectedTab;
        tabbedPane.setSelectedIndex(selectedTab);
        ensureTabBuilt(selectedTab);
        tabbedPane.addChangeListener(this);
    }

    /**
     * Builds a tab the first time it is shown (its panel is still empty) and fills it from the
     * loaded fields. On later showings it only moves the navigation buttons or refreshes the icon.
     */
    private void ensureTabBuilt(int index) {
        if (index == 0) {
            if (sizePanel.getComponentCount() == 0) {
                buildSizeTab();
                loadSizeTab();
            }
            return;
        }
        if (index == 1) {
            // The row and column tabs share prevButton and nextButton. Before the row tab is
            // shown, they are taken out of the column panel if that panel has been built.
            if (columnPanel.getComponentCount() > 0) {
                columnPanel.remove(prevButton);
                columnPanel.remove(nextButton);
                addRemovedComponent(prevButton);
                addRemovedComponent(nextButton);
            }
            if (rowPanel.getComponentCount() == 0) {
                buildRowTab();
                loadRowTab();
            } else {
                // the navigation buttons move between the row and column tabs
                int ay = 4 * LayoutMetrics.lineHeight + LayoutMetrics.sectionGap + 4 * LayoutMetrics.smallGap + LayoutMetrics.checkBoxWidth;
                int ax = (totalWidth - 2 * TextFieldMetrics.navButtonWidth - LayoutMetrics.buttonGap - 2 * LayoutMetrics.margin) / 2;
                // The y position repeats buildRowTab's arithmetic. Two lines, the section gap and
                // a small gap reach the options, two more lines follow, then the checkbox height
                // and three small gaps. The total is 4 lines, the section gap, 4 small gaps and
                // the checkbox height.
                prevButton.added(rowPanel, ax, ay, TextFieldMetrics.navButtonWidth, this);
                nextButton.added(rowPanel, ax + TextFieldMetrics.navButtonWidth + LayoutMetrics.buttonGap, ay, TextFieldMetrics.navButtonWidth, this);
                prevButton.setText(TableLabels.navigationNames[0]);
                nextButton.setText(TableLabels.navigationNames[1]);
            }
            return;
        }
        if (index == 2) {
            if (rowPanel.getComponentCount() > 0) {
                rowPanel.remove(prevButton);
                rowPanel.remove(nextButton);
                addRemovedComponent(prevButton);
                addRemovedComponent(nextButton);
            }
            if (columnPanel.getComponentCount() == 0) {
                buildColumnTab();
                loadColumnTab();
            } else {
                int ay = 2 * LayoutMetrics.lineHeight + LayoutMetrics.checkBoxWidth + 3 * LayoutMetrics.smallGap;
                int ax = (totalWidth - 2 * TextFieldMetrics.navButtonWidth - LayoutMetrics.buttonGap - 2 * LayoutMetrics.margin) / 2;
                // Re-attaches the buttons at the position buildColumnTab uses and restores the
                // column texts navigationNames[2] and [3].
                prevButton.added(columnPanel, ax, ay, TextFieldMetrics.navButtonWidth, this);
                nextButton.added(columnPanel, ax + TextFieldMetrics.navButtonWidth + LayoutMetrics.buttonGap, ay, TextFieldMetrics.navButtonWidth, this);
                prevButton.setText(TableLabels.navigationNames[2]);
                nextButton.setText(TableLabels.navigationNames[3]);
            }
            return;
        }
        if (index == 3) {
            if (cellPanel.getComponentCount() == 0) {
                buildCellTab();
                loadCellTab();
            } else {
                // The cell tab already exists, so only the direction-dependent icon state is
                // refreshed for the current selection.
                updateAlignIcon();
            }
        }
    }

    /**
     * Lays out the table tab from top to bottom. The sections are: width, horizontal alignment
     * with the indent field, text wrapping with the locate button, the optional direction radios,
     * and finally the options and border buttons. Each section's y is derived from the one above
     * it.
     */
    private void buildSizeTab() {
        ETitle sizeTitle = new ETitle("\u5c3a\u5bf8", totalWidth - 2 * LayoutMetrics.margin);
        sizeTitle.added(sizePanel, LayoutMetrics.margin, 0);
        fixedWidthCheck = new ECheckBox("\u6307\u5b9a\u5bbd\u5ea6(W):", false, 'W', this);
        fixedWidthCheck.added(sizePanel, LayoutMetrics.margin, LayoutMetrics.lineHeight);
        // The width spinner takes one of three shapes. Percentages step by 1 with one decimal and
        // a % suffix. The alternate unit steps by 1 with two decimals. Otherwise the step and
        // decimals come from the per-unit arrays.
        if (percentWidth) {
            widthSpinner = new ESpinner(widthValue, 1.0d, spinnerWidth, 1, "%", null);
            widthField = new UnitSpinnerPanel(widthSpinner, -1.0f, UnitLabels.percentUnitNames);
        } else if (useAlternateUnit) {
            widthSpinner = new ESpinner(widthValue, 1.0d, spinnerWidth, 2, DlgUtility.getAlternateUnitName(), null);
            widthField = new UnitSpinnerPanel(widthSpinner, -1.0f, UnitLabels.percentUnitNames);
        } else {
            widthSpinner = new ESpinner(widthValue, unitSteps[unitIndex], spinnerWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            widthField = new UnitSpinnerPanel(widthSpinner, -1.0f, UnitLabels.percentUnitNames);
        }
        // Width is bounded to 0..maxSize in the pixel unit. The trailing arguments pass 0, 600 and
        // widthScale, where the column and cell fields pass 0, 100 and percentScale.
        widthField.setLimitsAndValue(0.0d, maxSize, true, false, 0.0d, pixelUnit, 0.0f, 600.0f, widthScale);
        widthField.addWithLabel(sizePanel, widthLabelWidth + 2 * LayoutMetrics.margin, LayoutMetrics.lineHeight, null, 0, this);
        int baseY = LayoutMetrics.lineHeight + LayoutMetrics.sectionGap;

        ETitle alignTitle = new ETitle("\u5bf9\u9f50\u65b9\u5f0f", totalWidth - 2 * LayoutMetrics.margin);
        alignTitle.added(sizePanel, LayoutMetrics.margin, LayoutMetrics.lineHeight + LayoutMetrics.sectionGap);
        if (alignIconUi == null) {
            alignIconUi = new AlignIconUi((byte) 1);
        }
        int baseY2 = baseY + (LayoutMetrics.lineHeight + LayoutMetrics.smallGap);
        // Alignment buttons use icon slots 3, 4 and 5. selected() later sets the wrap buttons to
        // the alignment index plus 3, so their icons match the chosen alignment.
        alignButtons = new AlignIconButton[3];
        alignButtons[0] = new AlignIconButton('L', false, 3);
        alignButtons[1] = new AlignIconButton('C', false, 4);
        alignButtons[2] = new AlignIconButton('R', false, 5);
        for (int i = 0; i < 3; i++) {
            alignButtons[i].setUI(alignIconUi);
            // The first button starts two margins in, and each following button sits iconWidth +
            // 20 pixels to the right of the previous one.
            alignButtons[i].added(sizePanel, 2 * LayoutMetrics.margin + (i % 3) * (TextFieldMetrics.iconWidth + 20), baseY2, TextFieldMetrics.iconWidth, TextFieldMetrics.iconHeight, this);
        }
        alignGroup = new EButtonGroup(alignButtons, this, this);
        labels = new ELabel[3];
        baseY2 += TextFieldMetrics.iconHeight;
        textWidth = fontMetrics.stringWidth(TableLabels.alignmentNames[0]);
        // Each label is centred under its icon. For example, with a 40 pixel icon and a 30 pixel
        // text, the label starts 5 pixels right of the icon's left edge.
        int labelX0 = 2 * LayoutMetrics.margin + (TextFieldMetrics.iconWidth - textWidth) / 2;
        labels[0] = new ELabel(TableLabels.alignmentNames[0], 'L');
        labels[0].added(sizePanel, labelX0, baseY2);
        textWidth = fontMetrics.stringWidth(TableLabels.alignmentNames[1]);
        int labelX1 = 2 * LayoutMetrics.margin + (TextFieldMetrics.iconWidth - textWidth) / 2 + TextFieldMetrics.iconWidth + 20;
        labels[1] = new ELabel(TableLabels.alignmentNames[1], 'C');
        labels[1].added(sizePanel, labelX1, baseY2);
        textWidth = fontMetrics.stringWidth(TableLabels.alignmentNames[2]);
        int labelX2 = 2 * LayoutMetrics.margin + (TextFieldMetrics.iconWidth - textWidth) / 2 + (TextFieldMetrics.iconWidth + 20) * 2;
        labels[2] = new ELabel(TableLabels.alignmentNames[2], 'R');
        labels[2].added(sizePanel, labelX2, baseY2);
        // baseY2 already points below the icons, so subtracting iconHeight returns to the icon
        // top. The remaining term centres the indent field and its label vertically within the
        // icon height.
        int indentY = baseY2 - TextFieldMetrics.iconHeight + (TextFieldMetrics.iconHeight - LayoutMetrics.lineHeight - LayoutMetrics.labelHeight) / 2;
        for (int i2 = 0; i2 < 3; i2++) {
            alignButtons[i2].setAccessibleText(labels[i2].getText());
        }
        // The indent field is as wide as the spinner or its label, whichever is wider, plus a
        // scroll bar width. It is right-aligned at totalWidth.
        int indentWidth = Math.max(spinnerWidth, fontMetrics.stringWidth("\u5de6\u7f29\u8fdb(I):")) + LayoutMetrics.scrollBarWidth;
        if (useAlternateUnit) {
            leftIndentSpinner = new ESpinner(leftIndentInput, 1.0d, indentWidth, 2, DlgUtility.getAlternateUnitName(), null);
            leftIndentField = new UnitSpinnerPanel(leftIndentSpinner, -1.0f, UnitLabels.basicUnitNames);
        } else {
            leftIndentSpinner = new ESpinner(leftIndentInput, unitSteps[unitIndex], indentWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            leftIndentField = new UnitSpinnerPanel(leftIndentSpinner, -1.0f, UnitLabels.basicUnitNames);
        }
        // The indent may be negative, ranging from -maxIndent to maxIndent.
        leftIndentField.setLimits(-maxIndent, maxIndent, true, false, 0.0d, pixelUnit);
        indentLabel = new ELabel("\u5de6\u7f29\u8fdb(I):", 'I');
        leftIndentField.addWithLabel(sizePanel, totalWidth - indentWidth - 0, indentY, indentLabel, -1, this);
        int baseY3 = baseY2 + (LayoutMetrics.lineHeight + LayoutMetrics.smallGap);
        ETitle wrapTitle = new ETitle("\u6587\u5b57\u73af\u7ed5", totalWidth - 2 * LayoutMetrics.margin);
        wrapTitle.added(sizePanel, LayoutMetrics.margin, baseY3);
        int baseY4 = baseY3 + (LayoutMetrics.lineHeight + LayoutMetrics.smallGap);
        wrapButtons = new AlignIconButton[2];
        // The first wrap button means no wrapping and the second means wrapping around; only the
        // second uses the icon UI's wrap style.
        wrapButtons[0] = new AlignIconButton('N', true, 3);
        wrapButtons[1] = new AlignIconButton('A', false, 3);
        for (int i3 = 0; i3 < 2; i3++) {
            wrapButtons[i3].setUI(alignIconUi);
            wrapButtons[i3].added(sizePanel, 2 * LayoutMetrics.margin + (i3 % 3) * (TextFieldMetrics.iconWidth + 20), baseY4, TextFieldMetrics.iconWidth, TextFieldMetrics.iconHeight, this);
            wrapButtons[i3].setWrapStyle(i3 == 1);
        }
        wrapGroup = new EButtonGroup(wrapButtons, this, this);
        wrapGroup.addEButtonGroupListener(this);
        // Wrapping around is not offered for table layout type 2.
        if (table.getLayoutType() == 2) {
            wrapButtons[1].setEnabled(false);
        }
        labels = new ELabel[2];
        int baseY5 = baseY4 + TextFieldMetrics.iconHeight;
        textWidth = fontMetrics.stringWidth("\u65e0(N)");
        int labelX3 = 2 * LayoutMetrics.margin + (TextFieldMetrics.iconWidth - textWidth) / 2;
        labels[0] = new ELabel("\u65e0(N)", 'N');
        labels[0].added(sizePanel, labelX3, baseY5);
        textWidth = fontMetrics.stringWidth("\u73af\u7ed5(A)");
        int labelX4 = 2 * LayoutMetrics.margin + (TextFieldMetrics.iconWidth - textWidth) / 2 + TextFieldMetrics.iconWidth + 20;
        labels[1] = new ELabel("\u73af\u7ed5(A)", 'A');
        labels[1].added(sizePanel, labelX4, baseY5);
        int locateBtnWidth = Math.max(2 * LayoutMetrics.margin + fontMetrics.stringWidth("\u5b9a\u4f4d(P)..."), LayoutMetrics.buttonWidth);
        locateButton = new EButton("\u5b9a\u4f4d(P)...", 'P', sizePanel, totalWidth - locateBtnWidth - LayoutMetrics.margin, baseY5, locateBtnWidth, this);
        locateButton.addActionListener(this);
        // Locate starts disabled; selected() and loadSizeTab enable it only when wrapping around
        // is selected.
        locateButton.setEnabled(false);
        int baseY6 = baseY5 + (LayoutMetrics.lineHeight + LayoutMetrics.smallGap);
        // Direction radios appear only when showDirection is true. leftToRightRadio, at index 1,
        // is selected by default, and loadSizeTab switches to index 0 for right-to-left tables.
        if (showDirection) {
            ETitle dirTitle = new ETitle("\u8868\u683c\u65b9\u5411", totalWidth - 2 * LayoutMetrics.margin);
            dirTitle.added(sizePanel, LayoutMetrics.margin, baseY6);
            rightToLeftRadio = new ERadioButton("\u4ece\u53f3\u5411\u5de6(H)", true, 'H');
            leftToRightRadio = new ERadioButton("\u4ece\u5de6\u5411\u53f3(F)", true, 'F');
            int dirY = baseY6 + LayoutMetrics.lineHeight;
            rightToLeftRadio.added(sizePanel, 2 * LayoutMetrics.margin - LayoutMetrics.margin / 2, dirY);
            leftToRightRadio.added(sizePanel, 2 * LayoutMetrics.margin + fontMetrics.stringWidth("\u4ece\u53f3\u5411\u5de6(H)") + LayoutMetrics.radioGap - LayoutMetrics.margin / 2, dirY);
            directionGroup = new EButtonGroup(new ERadioButton[]{rightToLeftRadio, leftToRightRadio}, this, null);
            directionGroup.addEButtonGroupListener(this);
            directionGroup.setSelectIndex(1);
        } else {
            // Without direction radios, an empty title keeps the section spacing, so the buttons
            // below stay at the same y.
            ETitle dirTitle = new ETitle("", totalWidth - 2 * LayoutMetrics.margin);
            dirTitle.added(sizePanel, LayoutMetrics.margin, baseY6);
        }
        int btnWidth = Math.max(2 * LayoutMetrics.margin + fontMetrics.stringWidth("\u9009\u9879(O)..."), LayoutMetrics.buttonWidth);
        // The options button row sits below the direction section by a small gap, a line, the
        // section gap and the button spacing, less a DPI-adjusted 6 pixels.
        int btnY = baseY6 + (LayoutMetrics.smallGap + LayoutMetrics.lineHeight - UIConstants.DPIAdjust(6) + LayoutMetrics.sectionGap + LayoutMetrics.buttonSpacing);
        optionsButton = new EButton("\u9009\u9879(O)...", 'o', sizePanel, totalWidth - btnWidth - LayoutMetrics.margin, btnY, btnWidth, this);
        fixedWidthCheck.addActionListener(this);
        optionsButton.addActionListener(this);
        widthSpinner.addChangeListener(this);
        AppContext2 appContext = docController.getContext();
        // The border button exists only when the context's object type is not 2. Otherwise
        // borderButton stays null, and loadSizeTab checks for that before enabling it.
        if (appContext.getObjectType() != 2) {
            int borderBtnWidth = Math.max(2 * LayoutMetrics.margin + fontMetrics.stringWidth("\u8fb9\u6846\u548c\u5e95\u7eb9(B)..."), LayoutMetrics.buttonWidth);
            // Placed to the left of the options button, with two button gaps between them.
            borderButton = new EButton("\u8fb9\u6846\u548c\u5e95\u7eb9(B)...", 'B', sizePanel, (totalWidth - btnWidth) - borderBtnWidth - LayoutMetrics.buttonGap * 2, btnY, borderBtnWidth, this);
            borderButton.addActionListener(this);
        }
    }

    /**
     * Builds the row tab: the row number label, the fixed height checkbox with its unit field and
     * height rule combo, the page break and repeat header options, and the shared navigation
     * buttons. The checkbox states set here are replaced by loadRowTab, which ensureTabBuilt calls
     * right after.
     */
    private void buildRowTab() {
        ETitle sizeTitle = new ETitle("\u5c3a\u5bf8", totalWidth - 2 * LayoutMetrics.margin);
        sizeTitle.added(rowPanel, LayoutMetrics.margin, 0);
        rowLabel = new ELabel();
        textWidth = LayoutMetrics.margin + fontMetrics.stringWidth("\u7b2c");
        new ELabel("\u7b2c").added(rowPanel, LayoutMetrics.margin, LayoutMetrics.lineHeight);
        rowLabel.setSize(TextFieldMetrics.indexLabelWidth, LayoutMetrics.lineHeight);
        new ELabel(" \u884c").added(rowPanel, textWidth + TextFieldMetrics.indexLabelWidth + LayoutMetrics.margin, LayoutMetrics.lineHeight);
        rowLabel.setHorizontalAlignment(0);
        // The row number label sits between two fixed labels, in a box indexLabelWidth wide, with
        // its text centred.
        EBeanUtilities.added(rowLabel, rowPanel, textWidth + LayoutMetrics.margin, LayoutMetrics.lineHeight, TextFieldMetrics.indexLabelWidth, LayoutMetrics.lineHeight);
        int checkboxWidth = LayoutMetrics.checkBoxWidth + fontMetrics.stringWidth("\u6307\u5b9a\u9ad8\u5ea6(S):");
        int baseY = 2 * LayoutMetrics.lineHeight;
        fixedHeightCheck = new ECheckBox("\u6307\u5b9a\u9ad8\u5ea6(S):", heightState == 2, 'S', this, this, true);
        fixedHeightCheck.added(rowPanel, LayoutMetrics.margin, baseY);
        if (useAlternateUnit) {
            heightSpinner = new ESpinner(heightValue, 1.0d, spinnerWidth, 2, DlgUtility.getAlternateUnitName(), null);
            heightField = new UnitSpinnerPanel(heightSpinner, -1.0f, UnitLabels.basicUnitNames, pixelUnit);
        } else {
            heightSpinner = new ESpinner(heightValue, unitSteps[unitIndex], spinnerWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            heightField = new UnitSpinnerPanel(heightSpinner, -1.0f, UnitLabels.basicUnitNames, pixelUnit);
        }
        heightField.setLimits(0.0d, maxSize, true, false, 0.0d, pixelUnit);
        heightField.addWithLabel(rowPanel, checkboxWidth + 2 * LayoutMetrics.margin, baseY, null, 0, this);
        textWidth = LayoutMetrics.margin + fontMetrics.stringWidth("\u884c\u9ad8\u503c\u662f(I):");
        int comboWidth = percentLabelWidth;
        int comboX = checkboxWidth + 4 * LayoutMetrics.margin + spinnerWidth;
        // Shrinks the height rule combo when it would run past the tab edge. For example, with
        // comboX 250, a 90 pixel label and totalWidth 400, a 100 pixel combo would end at 440, so
        // its width is cut to 60.
        if (comboX + percentLabelWidth + textWidth > totalWidth) {
            comboWidth = (totalWidth - textWidth) - comboX;
        }
        rowHeightCombo = new EComboBox(TableLabels.heightRuleNames, comboWidth);
        // The combo is right-aligned, with its label placed in front of it.
        rowHeightCombo.added(rowPanel, (totalWidth - comboWidth) - textWidth - LayoutMetrics.margin, baseY, new ELabel("\u884c\u9ad8\u503c\u662f(I):", 'I'), textWidth, this);
        int baseY2 = baseY + (LayoutMetrics.sectionGap + LayoutMetrics.smallGap);
        ETitle optionsTitle = new ETitle("\u9009\u9879", totalWidth - 2 * LayoutMetrics.margin);
        optionsTitle.added(rowPanel, LayoutMetrics.margin, baseY2);
        int baseY3 = baseY2 + LayoutMetrics.lineHeight;
        textWidth = LayoutMetrics.checkBoxWidth + fontMetrics.stringWidth("\u5141\u8bb8\u8de8\u9875\u65ad\u884c(K)");
        if (allowPageBreakValue == 1) {
            allowPageBreakCheck = new ECheckBox("\u5141\u8bb8\u8de8\u9875\u65ad\u884c(K)", true, 'k', this, this, true);
        } else {
            allowPageBreakCheck = new ECheckBox("\u5141\u8bb8\u8de8\u9875\u65ad\u884c(K)", false, 'k', this);
        }
        allowPageBreakCheck.added(rowPanel, LayoutMetrics.margin, baseY3);
        int baseY4 = baseY3 + LayoutMetrics.lineHeight;
        textWidth = LayoutMetrics.checkBoxWidth + fontMetrics.stringWidth("\u4ee5\u6807\u9898\u884c\u5f62\u5f0f\u91cd\u590d\u51fa\u73b0\u5728\u5404\u9875\u9876\u7aef(H)");
        if (repeatHeaderValue == 1) {
            repeatHeaderCheck = new ECheckBox("\u4ee5\u6807\u9898\u884c\u5f62\u5f0f\u91cd\u590d\u51fa\u73b0\u5728\u5404\u9875\u9876\u7aef(H)", true, 'H', this, this, true);
        } else {
            repeatHeaderCheck = new ECheckBox("\u4ee5\u6807\u9898\u884c\u5f62\u5f0f\u91cd\u590d\u51fa\u73b0\u5728\u5404\u9875\u9876\u7aef(H)", false, 'H', this);
        }
        repeatHeaderCheck.added(rowPanel, LayoutMetrics.margin, baseY4);
        // The navigation buttons are created only once. Whichever of the row and column tabs is
        // built first creates them, and each tab then sets its own texts.
        if (prevButton == null) {
            prevButton = new EButton(TableLabels.navigationNames[0], 'p');
            prevButton.addActionListener(this);
        }
        if (nextButton == null) {
            nextButton = new EButton(TableLabels.navigationNames[1], 'n');
            nextButton.addActionListener(this);
        }
        int btnY = baseY4 + (LayoutMetrics.checkBoxWidth + 3 * LayoutMetrics.smallGap);
        int btnX = (totalWidth - 2 * TextFieldMetrics.navButtonWidth - LayoutMetrics.buttonGap - 2 * LayoutMetrics.margin) / 2;
        prevButton.added(rowPanel, btnX, btnY, TextFieldMetrics.navButtonWidth, this);
        nextButton.added(rowPanel, btnX + TextFieldMetrics.navButtonWidth + LayoutMetrics.buttonGap, btnY, TextFieldMetrics.navButtonWidth, this);
        prevButton.setText(TableLabels.navigationNames[0]);
        nextButton.setText(TableLabels.navigationNames[1]);
        fixedHeightCheck.addActionListener(this);
    }

    /**
     * Builds the column tab: the column number label, the fixed width checkbox with a width field
     * whose unit follows widthUnitType, and the navigation buttons.
     */
    private void buildColumnTab() {
        ETitle sizeTitle = new ETitle("\u5c3a\u5bf8", totalWidth - 2 * LayoutMetrics.margin);
        sizeTitle.added(columnPanel, LayoutMetrics.margin, 0);
        columnLabel = new ELabel();
        textWidth = LayoutMetrics.margin + fontMetrics.stringWidth("\u7b2c");
        new ELabel("\u7b2c").added(columnPanel, LayoutMetrics.margin, LayoutMetrics.lineHeight);
        new ELabel(" \u5217").added(columnPanel, textWidth + TextFieldMetrics.indexLabelWidth + LayoutMetrics.margin, LayoutMetrics.lineHeight);
        columnLabel.setHorizontalAlignment(0);
        EBeanUtilities.added(columnLabel, columnPanel, textWidth + LayoutMetrics.margin, LayoutMetrics.lineHeight, TextFieldMetrics.indexLabelWidth, LayoutMetrics.lineHeight);
        if (columnCheckState == 1) {
            fixedColumnWidthCheck = new ECheckBox("\u6307\u5b9a\u5bbd\u5ea6(W):", true, 'W', this, this, true);
        } else {
            fixedColumnWidthCheck = new ECheckBox("\u6307\u5b9a\u5bbd\u5ea6(W):", false, 'W', this);
        }
        fixedColumnWidthCheck.added(columnPanel, LayoutMetrics.margin, 2 * LayoutMetrics.lineHeight);
        if (widthUnitType == 1) {
            columnWidthSpinner = new ESpinner(columnWidth, 1.0d, spinnerWidth, 1, "%", null);
            columnWidthField = new UnitSpinnerPanel(columnWidthSpinner, -1.0f, UnitLabels.percentUnitNames);
        } else if (useAlternateUnit) {
            columnWidthSpinner = new ESpinner(columnWidth, 1.0d, spinnerWidth, 2, DlgUtility.getAlternateUnitName(), null);
            columnWidthField = new UnitSpinnerPanel(columnWidthSpinner, -1.0f, UnitLabels.percentUnitNames);
        } else {
            columnWidthSpinner = new ESpinner(columnWidth, unitSteps[unitIndex], spinnerWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            columnWidthField = new UnitSpinnerPanel(columnWidthSpinner, -1.0f, UnitLabels.percentUnitNames);
        }
        columnWidthField.setLimitsAndValue(0.0d, maxSize, true, false, 0.0d, pixelUnit, 0.0f, 100.0f, percentScale);
        columnWidthField.addWithLabel(columnPanel, widthLabelWidth + 2 * LayoutMetrics.margin, 2 * LayoutMetrics.lineHeight, null, 0, this);
        // Keeps the column field in the same unit as an already built cell width field, since both
        // edit widths of the same unit type.
        if (cellWidthField != null) {
            columnWidthField.setUnitText(cellWidthField.getUnitText());
        }
        if (columnWidthLocked) {
            fixedColumnWidthCheck.setEnabled(false);
        }
        if (prevButton == null) {
            prevButton = new EButton(TableLabels.navigationNames[2], 'p');
            prevButton.addActionListener(this);
        }
        if (nextButton == null) {
            nextButton = new EButton(TableLabels.navigationNames[3], 'n');
            nextButton.addActionListener(this);
        }
        int btnY = 2 * LayoutMetrics.lineHeight + LayoutMetrics.checkBoxWidth + 3 * LayoutMetrics.smallGap;
        int btnX = (totalWidth - 2 * TextFieldMetrics.navButtonWidth - LayoutMetrics.buttonGap - 2 * LayoutMetrics.margin) / 2;
        // For right-to-left tables the button positions are swapped, putting nextButton on the
        // left, while the texts stay the same.
        if (!isRightToLeft) {
            prevButton.added(columnPanel, btnX, btnY, TextFieldMetrics.navButtonWidth, this);
            nextButton.added(columnPanel, btnX + TextFieldMetrics.navButtonWidth + LayoutMetrics.buttonGap, btnY, TextFieldMetrics.navButtonWidth, this);
            prevButton.setText(TableLabels.navigationNames[2]);
            nextButton.setText(TableLabels.navigationNames[3]);
        } else {
            nextButton.added(columnPanel, btnX, btnY, TextFieldMetrics.navButtonWidth, this);
            prevButton.added(columnPanel, btnX + TextFieldMetrics.navButtonWidth + LayoutMetrics.buttonGap, btnY, TextFieldMetrics.navButtonWidth, this);
            prevButton.setText(TableLabels.navigationNames[2]);
            nextButton.setText(TableLabels.navigationNames[3]);
        }
        fixedColumnWidthCheck.addActionListener(this);
        columnWidthSpinner.addChangeListener(this);
    }

    /**
     * Builds the cell tab: cell width, vertical alignment with direction-dependent labels, the
     * four cell margins with the same-as-table checkbox, and the auto-wrap and fit-text options.
     * updateAlignIcon must run before the label order is chosen, because the order is read back
     * from the icon UI.
     */
    private void buildCellTab() {
        ETitle sizeTitle = new ETitle("\u5c3a\u5bf8", totalWidth - 2 * LayoutMetrics.margin);
        sizeTitle.added(cellPanel, LayoutMetrics.margin, 0);
        if (cellWidthState == 1) {
            cellFixedWidthCheck = new ECheckBox("\u6307\u5b9a\u5bbd\u5ea6(W):", true, 'W', this, this, true);
        } else {
            cellFixedWidthCheck = new ECheckBox("\u6307\u5b9a\u5bbd\u5ea6(W):", false, 'W', this);
        }
        cellFixedWidthCheck.added(cellPanel, LayoutMetrics.margin, LayoutMetrics.lineHeight);
        if (widthUnitType == 1) {
            cellWidthSpinner = new ESpinner(cellWidth, 1.0d, spinnerWidth, 1, "%", null);
            cellWidthField = new UnitSpinnerPanel(cellWidthSpinner, -1.0f, UnitLabels.percentUnitNames);
        } else if (useAlternateUnit) {
            cellWidthSpinner = new ESpinner(cellWidth, 1.0d, spinnerWidth, 2, DlgUtility.getAlternateUnitName(), null);
            cellWidthField = new UnitSpinnerPanel(cellWidthSpinner, -1.0f, UnitLabels.percentUnitNames);
        } else {
            cellWidthSpinner = new ESpinner(cellWidth, unitSteps[unitIndex], spinnerWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            cellWidthField = new UnitSpinnerPanel(cellWidthSpinner, -1.0f, UnitLabels.percentUnitNames);
        }
        cellWidthField.setLimitsAndValue(0.0d, maxSize, true, false, 0.0d, pixelUnit, 0.0f, 100.0f, percentScale);
        cellWidthField.addWithLabel(cellPanel, widthLabelWidth + 2 * LayoutMetrics.margin, LayoutMetrics.lineHeight, null, 0, this);
        if (columnWidthField != null) {
            cellWidthField.setUnitText(columnWidthField.getUnitText());
        }
        int baseY = LayoutMetrics.sectionGap + LayoutMetrics.lineHeight + LayoutMetrics.smallGap;
        ETitle vAlignTitle = new ETitle("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f", totalWidth - 2 * LayoutMetrics.margin);
        vAlignTitle.added(cellPanel, LayoutMetrics.margin, baseY);
        if (alignIconUi == null) {
            alignIconUi = new AlignIconUi((byte) 1);
        }
        int localY = 2 * LayoutMetrics.lineHeight + LayoutMetrics.sectionGap + 2 * LayoutMetrics.smallGap;
        verticalAlignButtons = new AlignIconButton[3];
        // Vertical alignment buttons use icon slots 0, 1 and 2.
        verticalAlignButtons[0] = new AlignIconButton('P', true, 0);
        verticalAlignButtons[1] = new AlignIconButton('C', false, 1);
        verticalAlignButtons[2] = new AlignIconButton('O', false, 2);
        for (int i = 0; i < 3; i++) {
            verticalAlignButtons[i].setUI(alignIconUi);
            verticalAlignButtons[i].added(cellPanel, 2 * LayoutMetrics.margin + (i % 3) * (TextFieldMetrics.iconWidth + 20), localY, TextFieldMetrics.iconWidth, TextFieldMetrics.iconHeight, this);
        }
        verticalAlignGroup = new EButtonGroup(verticalAlignButtons, this, null);
        // alignIconUi is shared with the size tab's buttons, so this call changes the object those
        // buttons also use.
        updateAlignIcon();
        int docFlags = alignIconUi.getAlignment();
        boolean isBottomOption = docFlags == 4;
        // label order depends on the text direction of the selected cells
        int[] validIndices = docFlags == 0 || isBottomOption ? new int[]{3, 4, 5} : new int[]{2, 1, 0};
        // As an example of the label order: a direction of 0 or 4 gives alignment names 3, 4 and 5
        // from left to right, and any other direction gives 2, 1 and 0.
        localY += TextFieldMetrics.iconHeight;
        verticalLabels = new ELabel[3];
        textWidth = fontMetrics.stringWidth(TableLabels.alignmentNames[validIndices[0]]);
        int labelX0 = 2 * LayoutMetrics.margin + (TextFieldMetrics.iconWidth - textWidth) / 2;
        verticalLabels[0] = new ELabel(TableLabels.alignmentNames[validIndices[0]], 'P');
        verticalLabels[0].added(cellPanel, labelX0, localY);
        textWidth = fontMetrics.stringWidth(TableLabels.alignmentNames[validIndices[1]]);
        int labelX1 = 2 * LayoutMetrics.margin + (TextFieldMetrics.iconWidth - textWidth) / 2 + TextFieldMetrics.iconWidth + 20;
        verticalLabels[1] = new ELabel(TableLabels.alignmentNames[validIndices[1]], 'C');
        verticalLabels[1].added(cellPanel, labelX1, localY);
        textWidth = fontMetrics.stringWidth(TableLabels.alignmentNames[validIndices[2]]);
        int labelX2 = 2 * LayoutMetrics.margin + (TextFieldMetrics.iconWidth - textWidth) / 2 + (TextFieldMetrics.iconWidth + 20) * 2;
        verticalLabels[2] = new ELabel(TableLabels.alignmentNames[validIndices[2]], 'O');
        verticalLabels[2].added(cellPanel, labelX2, localY);
        for (int i2 = 0; i2 < 3; i2++) {
            verticalAlignButtons[i2].setAccessibleText(verticalLabels[i2].getText());
        }
        int baseY2 = localY + LayoutMetrics.lineHeight;
        ETitle cellPaddingTitle = new ETitle("\u5355\u5143\u683c\u8fb9\u8ddd", totalWidth - 2 * LayoutMetrics.margin);
        cellPaddingTitle.added(cellPanel, LayoutMetrics.margin, baseY2);
        int baseY3 = baseY2 + LayoutMetrics.lineHeight;
        sameAsTableCheck = new ECheckBox("\u4e0e\u6574\u5f20\u8868\u683c\u76f8\u540c(S)", false, 'S', this);
        sameAsTableCheck.added(cellPanel, LayoutMetrics.margin, baseY3);
        textWidth = LayoutMetrics.margin + fontMetrics.stringWidth("\u4e0b(B):");
        // Margins in the alternate unit step by 1 with two decimals. Otherwise they step by
        // fineSteps and also receive pixelUnit in the constructor.
        if (useAlternateUnit) {
            topSpinner = new ESpinner(topValue, 1.0d, spinnerWidth, 2, DlgUtility.getAlternateUnitName(), null);
            bottomSpinner = new ESpinner(bottomValue, 1.0d, spinnerWidth, 2, DlgUtility.getAlternateUnitName(), null);
            leftSpinner = new ESpinner(leftValue, 1.0d, spinnerWidth, 2, DlgUtility.getAlternateUnitName(), null);
            rightSpinner = new ESpinner(rightValue, 1.0d, spinnerWidth, 2, DlgUtility.getAlternateUnitName(), null);
            topField = new UnitSpinnerPanel(topSpinner, -1.0f, UnitLabels.basicUnitNames);
            bottomField = new UnitSpinnerPanel(bottomSpinner, -1.0f, UnitLabels.basicUnitNames);
            leftCellField = new UnitSpinnerPanel(leftSpinner, -1.0f, UnitLabels.basicUnitNames);
            rightCellField = new UnitSpinnerPanel(rightSpinner, -1.0f, UnitLabels.basicUnitNames);
        } else {
            topSpinner = new ESpinner(topValue, fineSteps[unitIndex], spinnerWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            bottomSpinner = new ESpinner(bottomValue, fineSteps[unitIndex], spinnerWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            leftSpinner = new ESpinner(leftValue, fineSteps[unitIndex], spinnerWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            rightSpinner = new ESpinner(rightValue, fineSteps[unitIndex], spinnerWidth, unitDecimals[unitIndex], DlgUtility.getUnitName(unitIndex), null);
            topField = new UnitSpinnerPanel(topSpinner, -1.0f, UnitLabels.basicUnitNames, pixelUnit);
            bottomField = new UnitSpinnerPanel(bottomSpinner, -1.0f, UnitLabels.basicUnitNames, pixelUnit);
            leftCellField = new UnitSpinnerPanel(leftSpinner, -1.0f, UnitLabels.basicUnitNames, pixelUnit);
            rightCellField = new UnitSpinnerPanel(rightSpinner, -1.0f, UnitLabels.basicUnitNames, pixelUnit);
        }
        baseY3 += LayoutMetrics.checkBoxWidth + LayoutMetrics.smallGap;
        topField.setLimits(0.0d, maxSize, true, false, 0.0d, pixelUnit);
        topField.addWithLabel(cellPanel, LayoutMetrics.margin, baseY3, new ELabel("\u4e0a(T):", 'T'), textWidth, this);
        bottomField.setLimits(0.0d, maxSize, true, false, 0.0d, pixelUnit);
        // Bottom is placed one checkbox height plus a small gap below top; left and right mirror
        // them in a second column.
        bottomField.addWithLabel(cellPanel, LayoutMetrics.margin, topField.getY() + LayoutMetrics.checkBoxWidth + LayoutMetrics.smallGap, new ELabel("\u4e0b(B):", 'B'), textWidth, this);
        textWidth = LayoutMetrics.margin + Math.max(fontMetrics.stringWidth("\u5de6(L):"), fontMetrics.stringWidth("\u53f3(R):"));
        // The right column is wide enough for the widest of three things: the fit-text checkbox, a
        // spinner with its label, and the top field. It ends rightInset before the tab edge.
        int panelWidth = (int) Math.max(LayoutMetrics.sectionGap + fontMetrics.stringWidth("\u9002\u5e94\u6587\u5b57(F)"), Math.max(spinnerWidth + textWidth, topField.getPreferredSize().getWidth()));
        int panelX = (totalWidth - panelWidth) - LayoutMetrics.rightInset;
        leftCellField.setLimits(0.0d, maxSize, true, false, 0.0d, pixelUnit);
        leftCellField.addWithLabel(cellPanel, panelX, topField.getY(), new ELabel("\u5de6(L):", 'L'), textWidth, this);
        rightCellField.setLimits(0.0d, maxSize, true, false, 0.0d, pixelUnit);
        rightCellField.addWithLabel(cellPanel, panelX, bottomField.getY(), new ELabel("\u53f3(R):", 'R'), textWidth, this);
        cellFixedWidthCheck.addActionListener(this);
        sameAsTableCheck.addActionListener(this);
        cellWidthSpinner.addChangeListener(this);
        // The options section starts two row spacings and a margin below the top field, which
        // clears both rows of margin fields.
        int baseY4 = topField.getY() + LayoutMetrics.rowSpacing * 2 + LayoutMetrics.margin;
        ETitle optionsTitle = new ETitle("\u9009\u9879", totalWidth - 2 * LayoutMetrics.margin);
        optionsTitle.added(cellPanel, LayoutMetrics.margin, baseY4);
        int baseY5 = baseY4 + (LayoutMetrics.margin + LayoutMetrics.rowSpacing);
        // These two checkboxes get no action listener; saveCell reads their states directly.
        autoWrapCheck = new ECheckBox("\u81ea\u52a8\u6362\u884c(A)", false, 'A', this);
        autoWrapCheck.added(cellPanel, LayoutMetrics.margin, baseY5);
        fitTextCheck = new ECheckBox("\u9002\u5e94\u6587\u5b57(F)", false, 'F', this);
        fitTextCheck.added(cellPanel, panelX, baseY5);
    }


    // Shows the text direction of the selected cells; 0 when the selection mixes vertical directions.
    private void updateAlignIcon() {
        // For a selection inside a table, the start cell's direction is shown only if no checked
        // cell has a direction that isVerticalDirection accepts; any such cell, the start cell
        // included, yields 0. A start cell whose isVisible() is true yields 0, and end cells of
        // that kind are replaced by getPrevious.
        if (docController.getSelectedTable() != null) {
            long selStart = docController.getSelectionStart();
            PageLayout selLeaf = tableCell.getCellAtOffset(selStart, tableCell.getDocument());
            if (selLeaf.isVisible()) {
                alignIconUi.setAlignment(0);
                return;
            }

            byte selFlags = selLeaf.getTextStyle().getTextDirection();
            if (isVerticalDirection(selFlags)) {
                alignIconUi.setAlignment(0);
                return;
            }

            // Selection ranges come as start/end pairs. When the caret reports none, the plain
            // selection is turned into one pair.
            long[] selRange = ((CaretPainter) docController.getCaret()).getSelectionRanges();
            if (selRange == null) {
                selRange = new long[]{docController.getSelectionStart(), docController.getSelectionEnd()};
            }
            long selEnd = selRange[selRange.length - 1];
            // The last range end is exclusive, so the cell is looked up at end - 1. For a single
            // range, a visible leaf found there is replaced by its predecessor.
            PageLayout endLeaf = tableCell.getCellAtOffset(selEnd - 1L, tableCell.getDocument());
            if (selRange.length == 2 && endLeaf.isVisible()) {
                endLeaf = endLeaf.getPrevious();
            }
            // When start and end are the same cell, that cell's direction decides.
            if (selLeaf == endLeaf) {
                alignIconUi.setAlignment(selFlags);
            } else {
                if (endLeaf.isVisible() || !isVerticalDirection(endLeaf.getTextStyle().getTextDirection())) {
                    // For a single range within one row, every cell strictly between the start and
                    // end columns is checked, since both ends were checked already. For example,
                    // columns 1 to 4 checks columns 2 and 3.
                    if (selRange.length == 2) {
                        int selRow = selLeaf.getRow().getPosition();
                        if (selRow == endLeaf.getRow().getPosition()) {
                            int low = selLeaf.getColumnIndex();
                            int high = endLeaf.getColumnIndex();
                            for (int i = low + 1; i < high; i++) {
                                if (isVerticalDirection(tableCell.getCellAt(selRow, i).getTextStyle().getTextDirection())) {
                                    alignIconUi.setAlignment(0);
                                    return;
                                }
                            }
                            alignIconUi.setAlignment(selFlags);
                            return;
                        }
                        // A single range spanning several rows is replaced by the runs from
                        // BorderResolver.buildRun and then handled like a multi-range selection.
                        selRange = BorderResolver.buildRun(selStart, selEnd, tableCell);
                    }

                    DocumentModel docModel = docController.getDocument();
                    // When the first range ends outside the start cell, the cells from the start
                    // cell to the end of the first range are checked.
                    if (!selLeaf.contains(selRange[1] - 1L)) {
                        PageLayout leaf = tableCell.getCellAtOffset(selRange[1] - 1L, docModel);
                        if (leaf.isVisible()) {
                            leaf = leaf.getPrevious();
                        }
                        if (hasMergedBetween(selLeaf, leaf)) {
                            alignIconUi.setAlignment(0);
                            return;
                        }
                    }
                    // Likewise, when the last range starts outside the end cell, the cells from
                    // that start up to the end cell are checked.
                    if (!endLeaf.contains(selRange[selRange.length - 2])) {
                        PageLayout leaf = tableCell.getCellAtOffset(selRange[selRange.length - 2], docModel);
                        if (!leaf.isVisible()) {
                            if (endLeaf.isVisible()) {
                                endLeaf = endLeaf.getPrevious();
                            }
                            if (hasMergedBetween(leaf, endLeaf)) {
                                alignIconUi.setAlignment(0);
                                return;
                            }
                        }
                    }
                    // Checks each middle range, meaning the pairs from index 2 up to but not
                    // including the last pair. For example, six entries check only the pair at
                    // indices 2 and 3.
                    int last = selRange.length - 2;
                    for (int i = 2; i < last; i += 2) {
                        PageLayout leaf = tableCell.getCellAtOffset(selRange[i], docModel);
                        if (!leaf.isVisible()) {
                            if (isVerticalDirection(leaf.getTextStyle().getTextDirection())) {
                                alignIconUi.setAlignment(0);
                                return;
                            }
                            PageLayout alignmentLeaf = tableCell.getCellAtOffset(selRange[i + 1] - 1L, docModel);
                            if (alignmentLeaf.isVisible()) {
                                alignmentLeaf = alignmentLeaf.getPrevious();
                            }
                            if (hasMergedBetween(leaf, alignmentLeaf)) {
                                alignIconUi.setAlignment(0);
                                return;
                            }
                        }
                    }
                    alignIconUi.setAlignment(selFlags);
                    return;
                }
                // Reached when the end cell is not visible and has a direction that
                // isVerticalDirection accepts.
                alignIconUi.setAlignment(0);
            }
        } else {
            // Without a selected table, a free table of object type 2 that is not being edited
            // uses its first cell, and otherwise the cell at the caret is used. That cell's
            // direction is shown as is.
            AppContext2 appContext = docController.getContext();
            ISolidObject container = TableHelper.getSelectedFreeTableFromEvent(appContext);
            PageLayout alignmentLeaf;
            if (appContext.getObjectType() == 2 && container != null && !container.isEditing()) {
                alignmentLeaf = TableHelper.getTableOfObject(container).getCellAt(0, 0);
            } else {
                alignmentLeaf = tableCell.getCellAtOffset(docController.getCaret().getDot(), tableCell.getDocument());
            }
            alignIconUi.setAlignment(alignmentLeaf.getTextStyle().getTextDirection());
        }
    }

    /**
     * Walks getNext from the cell after start up to end, and reports whether end or any cell in
     * between has a direction of 0 or 4; start itself is not tested. end must be reachable from
     * start through getNext, as the loop has no other exit.
     */
    private boolean hasMergedBetween(PageLayout start, PageLayout end) {
        if (start == end) return false;

        if (isVerticalDirection(end.getTextStyle().getTextDirection())) {
            return true;
        }

        start = start.getNext();
        while (start != end) {
            if (isVerticalDirection(start.getTextStyle().getTextDirection())) {
                return true;
            }

            start = start.getNext();
        }
        return false;
    }

    /**
     * Directions 0 and 4 are treated alike by updateAlignIcon, hasMergedBetween and the label
     * choice in buildCellTab.
     */
    private boolean isVerticalDirection(byte direction) {
        return direction == 0 || direction == 4;
    }

    /**
     * Handles only tab switches, building the new tab on demand. Once both the column and cell
     * width fields exist, it links them to each other through setParentPanel if either lacks a
     * parent.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == tabbedPane) {
            selectedTab = tabbedPane.getSelectedIndex();
            tabbedPane.setSelectedIndex(selectedTab);
            ensureTabBuilt(selectedTab);
            if (columnWidthSpinner != null && cellWidthSpinner != null && (columnWidthField.getParentPanel() == null || cellWidthField.getParentPanel() == null)) {
                columnWidthField.setParentPanel(cellWidthField);
                cellWidthField.setParentPanel(columnWidthField);
            }
        }
    }

    /**
     * Keeps the alignment, wrap and direction groups consistent with each other; state is the
     * newly selected index in the reporting group.
     */
    @Override
    public void selected(EButtonGroup eButtonGroup, int state) {
        if (eButtonGroup == alignGroup) {
            if (directionGroup == null) {
                // Without direction radios, the indent field is enabled only for the first
                // alignment, and only with no wrapping or no wrap selection (-1).
                leftIndentField.setEnabled(state == 0 && (wrapGroup.getSelectIndex() == 0 || wrapGroup.getSelectIndex() == -1));
            } else {
                // With direction radios, the indent applies at the leading edge: alignment 0 for
                // left to right (direction index 1), or alignment 2 for right to left (index 0).
                // Again this holds only without wrapping.
                leftIndentField.setEnabled((state == 0 && directionGroup.getSelectIndex() == 1 || state == 2 && directionGroup.getSelectIndex() == 0) && (wrapGroup.getSelectIndex() == 0 || wrapGroup.getSelectIndex() == -1));
            }
            for (int i = 0; i < 2; i++) {
                // The wrap icons follow the chosen alignment. For example, alignment 1 puts them
                // in slot 4, the same slot as alignButtons[1].
                wrapButtons[i].setSlot(state + 3);
                wrapButtons[i].repaint();
            }
        } else if (eButtonGroup == wrapGroup) {
            leftIndentField.setEnabled(false);
            boolean isInAlign = state == 1;
            for (int i2 = 0; i2 < 3; i2++) {
                alignButtons[i2].setWrapStyle(isInAlign);
                alignButtons[i2].repaint();
            }
            // Wrapping around enables locate and keeps the indent disabled. No wrapping re-enables
            // the indent only if the first alignment button is selected.
            if (isInAlign) {
                locateButton.setEnabled(true);
                leftIndentField.setEnabled(false);
            } else {
                locateButton.setEnabled(false);
                if (alignButtons[0].isSelected()) {
                    leftIndentField.setEnabled(true);
                }
            }
        } else if (eButtonGroup == directionGroup) {
            int index = alignGroup.getSelectIndex();
            // Switching to left to right (index 1) moves a right alignment (2) to 0 and relabels
            // the indent field; switching to right to left moves alignment 0 to 2. The recursive
            // call re-runs the alignment branch, so the indent field and wrap icons follow the new
            // alignment.
            if (state != 0) {
                if (index == 2) {
                    alignGroup.setSelectIndex(0);
                    selected(alignGroup, 0);
                } else {
                    selected(alignGroup, index);
                }
                indentLabel.setText("\u5de6\u7f29\u8fdb(I):");
                return;
            }
            if (index == 0) {
                alignGroup.setSelectIndex(2);
                selected(alignGroup, 2);
            } else {
                selected(alignGroup, index);
            }
            indentLabel.setText("\u53f3\u7f29\u8fdb(I):");
        }
    }

    /**
     * Re-reads the attributes for the moved selection and refreshes only the tabs that are built.
     * Passing keepTab as true leaves selectedTab unchanged, so the open tab stays open.
     */
    private void reloadFromProps(boolean keepTab) {
        tableFormat = (ShapeAttributes) BorderApplier.createChartLayout(docController).get(0);
        loadProps(keepTab);
        loadCellProps();
        if (sizePanel.getComponentCount() != 0) {
            loadSizeTab();
        }
        if (cellPanel.getComponentCount() != 0) {
            loadCellTab();
        }
        if (rowPanel.getComponentCount() != 0) {
            loadRowTab();
        }
        if (this.columnPanel.getComponentCount() != 0) {
            loadColumnTab();
        }
        repaint();
    }

    /**
     * Dispatches each button and checkbox event by its source. The options, locate and border
     * handlers request focus on the tab pane once they reach their end.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            if (closing) {
                return;
            }
            // Any unit field whose showDialog(false) returns true stops the save before anything
            // is written.
            if (!validateAll()) {
                return;
            }
            selectedTab = tabbedPane.getSelectedIndex();
            if (busy) {
                return;
            }
            // The tab is remembered for the next dialog only on OK, before saving.
            lastTab = selectedTab;
            saveAll();
            boolean isModified = widthChanged || heightChanged || columnChanged || cellChanged;
            // The dialog closes before the edits are executed, and closing is set last, so a
            // repeated OK event is ignored.
            close();
            if (isModified) {
                this.docContext.execute(tableFormat, 64, 0);
            }
            closing = true;
        } else if (source == optionsButton) {
            // The options dialog receives the table style, the options value and the table node,
            // in that order.
            Vector vector = new Vector<>();
            vector.add(this.table);
            vector.add(Integer.valueOf(this.optionsValue));
            vector.add(this.tableCell);
            new DialogConfig(this, true, vector, this.docContext).show();
            tabbedPane.requestFocus();
        } else if (source == this.locateButton) {
            // An empty selection is widened by one, so the table lookup at end - 1 hits the caret
            // position. For example, [10, 10] becomes [10, 11] and offset 10 is used.
            long[] selRange = BorderResolver.getSelectionRanges(this.docController);
            if (selRange[0] == selRange[1]) {
                selRange[1] += 1L;
            }
            ShapeNode cell = TableHelper.getTableAt(selRange[1] - 1L, this.docController.getDocument());
            boolean isInTOC = cell.getParentCell() != null;
            long caretPos = cell.getEndOffset();
            // If the selection extends beyond the end of the found table, the locate dialog is not
            // opened.
            if (selRange[selRange.length - 1] > caretPos) {
                return;
            }
            Vector vector2 = new Vector<>();
            vector2.add(this.tableCell);
            vector2.add(Boolean.valueOf(isInTOC));
            Config config = new Config(this, true, vector2, this.docContext, this.docController);
            config.show();
            // A positioned table counts as wrapped (1). Only the fields are reloaded here, so the
            // built tabs keep their widgets, and saveSize later compares them with these refreshed
            // values.
            this.wrapMode = config.isPositioned() ? 1 : this.wrapMode;
            this.tableFormat = (ShapeAttributes) BorderApplier.createChartLayout(this.docController).get(0);
            loadProps(false);
            this.tabbedPane.requestFocus();
        } else if (source == this.borderButton) {
            long selStart = 0L;

            ChartStyle borderStyle = null;
            ShapeStyle fillStyle = null;
            AppContext2 appContext = this.docController.getContext();
            // For a free table of object type 2, the border and shading come from the whole table
            // range; otherwise they come from the current selection.
            if (appContext != null && appContext.getObjectType() == 2) {
                ISolidObject container = TableHelper.getSelectedFreeTableFromEvent(appContext);
                if (container != null) {
                    ShapeNode cell = TableHelper.getTableOfObject(container);
                    if (cell != null) {
                        selStart = cell.getStartOffset();
                        long[] selRange = TableHelper.getRange(cell);
                        borderStyle = BorderHelper.getTableBorder(this.docController, cell, selRange);
                        fillStyle = BorderHelper.getTableShading(this.docController, cell, selRange);
                    }
                }
            } else {
                borderStyle = BorderHelper.getBorder(this.docController);
                fillStyle = BorderHelper.getShading(this.docController);
                selStart = this.docController.getSelectionStart();
            }
            String title = "";
            boolean hasTableStyles = this.docContext.getIMainControl().viewManager.isVisible(37);
            RecordSet borderAttrs = BorderUtil.loadBorderProps(new RecordSet(), (WpDocument) this.docController.getDocument(), selStart);
            // BorderDialog2 gets the title, the table-styles flag, the border, the border records
            // and the shading at indices 0 to 4; the Vector grows beyond its initial capacity of 4
            // to hold them.
            Vector params = new Vector<>(4);
            params.add(0, title);
            params.add(1, Integer.valueOf(hasTableStyles ? 1 : 0));
            params.add(2, borderStyle);
            params.add(3, borderAttrs);
            params.add(4, fillStyle);
            // The record set is flagged as in-dialog only around the BorderDialog2 construction.
            borderAttrs.setInDialog(true);
            new BorderDialog2(this, true, 4, params, this.docContext);
            borderAttrs.setInDialog(false);
            this.tabbedPane.requestFocus();
        } else if (source == this.fixedWidthCheck) {
            // Each width or height checkbox enables its field only when checked (state 2); the
            // third state leaves the field disabled.
            this.fixedWidthState = this.fixedWidthCheck.getState();
            this.widthField.setEnabled(this.fixedWidthState == 2);
        } else if (source == this.cellFixedWidthCheck) {
            this.cellWidthState = this.cellFixedWidthCheck.getState();
            this.cellWidthField.setEnabled(this.cellWidthState == 2);
        } else if (source == this.fixedColumnWidthCheck) {
            this.columnWidthState = this.fixedColumnWidthCheck.getState();
            if (this.columnWidthState == 0) {
                // Unchecking the column width zeroes the loaded columnWidth. If the box is checked
                // again, saveColumn then compares the new width against 0.
                this.columnWidth = 0.0f;
            }
            this.columnWidthField.setEnabled(this.columnWidthState == 2);
            this.fixedColumnWidthCheck.requestFocus();
        } else if (source == this.fixedHeightCheck) {
            this.heightState = this.fixedHeightCheck.getState();
            this.heightField.setEnabled(this.heightState == 2);
            this.rowHeightCombo.setEnabled(this.heightState == 2);
            this.fixedHeightCheck.requestFocus();
        } else if (source.equals(this.prevButton)) {
            // Pending edits are saved and executed for the current selection before the selection
            // moves, because the fields are reloaded from the new selection afterwards.
            saveAll();
            boolean isModified = this.widthChanged || this.heightChanged || this.columnChanged || this.cellChanged;
            this.selectedTab = this.tabbedPane.getSelectedIndex();
            if (isModified) {
                this.docContext.execute(this.tableFormat, 64, 0);
            }
            int[] vals = new int[3];
            // Row navigation passes true as applySelection's second argument, with rowFrom in
            // vals[0] for previous or rowTo in vals[1] for next. Column navigation passes false,
            // with the saved row range and mergeStartB or mergeStartA. The third argument is true
            // for previous and false for next.
            if (this.selectedTab == 1) {
                vals[0] = this.rowFrom;
                BorderApplier.applySelection(this.docController, true, true, vals);
                reloadFromProps(true);
                // The row range is recorded after each move, so later column moves use the rows
                // now selected.
                savedRowFrom = this.rowFrom;
                savedRowTo = this.rowTo;
            } else if (this.selectedTab == 2) {
                vals[0] = savedRowFrom;
                vals[1] = savedRowTo;
                vals[2] = this.mergeStartB;
                BorderApplier.applySelection(this.docController, false, true, vals);
                reloadFromProps(true);
                savedRowFrom = this.rowFrom;
                savedRowTo = this.rowTo;
            }
        } else if (source.equals(this.nextButton)) {
            saveAll();
            boolean isModified = this.widthChanged || this.heightChanged || this.columnChanged || this.cellChanged;
            if (isModified) {
                this.docContext.execute(this.tableFormat, 64, 0);
            }
            this.selectedTab = this.tabbedPane.getSelectedIndex();
            int[] vals2 = new int[3];
            if (this.selectedTab == 1) {
                vals2[1] = this.rowTo;
                BorderApplier.applySelection(this.docController, true, false, vals2);
                reloadFromProps(true);
                savedRowFrom = this.rowFrom;
                savedRowTo = this.rowTo;
            } else if (this.selectedTab == 2) {
                vals2[0] = savedRowFrom;
                vals2[1] = savedRowTo;
                vals2[2] = this.mergeStartA;
                BorderApplier.applySelection(this.docController, false, false, vals2);
                reloadFromProps(true);
                savedRowFrom = this.rowFrom;
                savedRowTo = this.rowTo;
            }
        } else if (source == this.sameAsTableCheck) {
            // The margin fields are editable only when the checkbox is unchecked (state 0); the
            // checked state and the third state both disable them.
            this.sameAsTableOff = this.sameAsTableCheck.getState() == 0;
            this.topField.setEnabled(this.sameAsTableOff);
            this.bottomField.setEnabled(this.sameAsTableOff);
            this.leftCellField.setEnabled(this.sameAsTableOff);
            this.rightCellField.setEnabled(this.sameAsTableOff);
        }
    }

    /**
     * Copies table-level values from tableFormat into fields. With isAlign false it also restores
     * the remembered tab; reloadFromProps skips that by passing true. The left indent is read only
     * when the indent state is not 1, so otherwise the previous value is kept.
     */
    private void loadProps(boolean isAlign) {
        if (!isAlign) {
            this.selectedTab = lastTab;
        }
        this.table = this.tableFormat.getTable();
        this.widthSource = this.tableFormat.getWidthState();
        this.widthValue = this.tableFormat.getTableWidth();
        this.percentWidth = this.tableFormat.isPercentWidth();
        this.alignIndex = this.tableFormat.getAlignment();
        if (this.tableFormat.getIndentState() != 1) {
            this.leftIndentValue = this.tableFormat.getLeftIndent();
        }
        this.widthScale = this.tableFormat.getReferenceWidth();
        this.wrapMode = this.tableFormat.getWrapType();
        this.isRightToLeft = this.table.getDirection() == 1;
        this.tableCell = this.tableFormat.getTableNode();
        this.table = this.tableFormat.getTable();
        this.docController = this.tableFormat.getEditor();
        // Layout types 1 and 2 lock the column width checkbox.
        this.columnWidthLocked = this.table.getLayoutType() == 1 || this.table.getLayoutType() == 2;
    }

    /**
     * Copies row, column and cell values from the same tableFormat. The row and column bounds
     * drive the tab labels and the navigation buttons.
     */
    private void loadCellProps() {
        this.heightValue = this.tableFormat.getRowHeight();
        this.heightMode = this.tableFormat.getRowHeightState();
        this.rowHeightIndex = this.tableFormat.getRowHeightRule();
        this.rowFrom = this.tableFormat.getFirstRow();
        this.rowTo = this.tableFormat.getLastRow();
        this.allowPageBreakState = this.tableFormat.getAllowBreakState();
        this.canRepeatHeader = this.tableFormat.canRepeatHeader();
        this.repeatHeaderState = this.tableFormat.getRepeatHeaderState();
        this.optionsValue = this.tableFormat.getOptionsValue();
        this.columnFrom = this.tableFormat.getFirstColumn();
        this.columnTo = this.tableFormat.getLastColumn();
        // A last column before the first is clamped. For example, first 3 and last 2 becomes 3 to
        // 3, which is shown as a single column.
        this.columnTo = this.columnTo < this.columnFrom ? this.columnFrom : this.columnTo;
        this.mergeStartB = this.tableFormat.getPreviousColumn();
        this.mergeStartA = this.tableFormat.getNextColumn();
        this.columnWidth = this.tableFormat.getColumnWidth();
        this.columnWidthMode = this.tableFormat.getColumnWidthState();
        this.percentScale = this.tableFormat.getPercentScale();
        this.cellWidth = this.tableFormat.getCellWidth();
        this.cellWidthMode = this.tableFormat.getCellWidthState();
        this.widthUnitType = this.tableFormat.getWidthUnitType();
        // isPercentUnit keeps the loaded unit, so the save methods can detect a later switch.
        this.isPercentUnit = this.widthUnitType == 1;
        this.verticalAlignIndex = this.tableFormat.getVerticalAlignment();
        this.topValue = this.tableFormat.getTopMargin();
        this.bottomValue = this.tableFormat.getBottomMargin();
        this.leftValue = this.tableFormat.getLeftMargin();
        this.rightValue = this.tableFormat.getRightMargin();
        this.sameAsTableState = this.tableFormat.getSameAsTableState();
        this.autoWrapState = this.tableFormat.getAutoWrapState();
        this.fitTextState = this.tableFormat.getFitTextState();
    }

    /**
     * Moves the loaded table values into the size tab's widgets and enables the controls to match.
     * It then inspects the selection to decide which border and wrap controls to enable.
     */
    private void loadSizeTab() {
        // Width source 1 shows the third checkbox state. Otherwise the box is checked exactly when
        // a non-zero width was loaded.
        if (this.widthSource == 1) {
            this.fixedWidthCheck.setThreeState(true);
            this.fixedWidthCheck.setState(1);
        } else {
            this.fixedWidthCheck.setThreeState(false);
            this.fixedWidthCheck.setState(this.widthValue == 0.0f ? 0 : 2);
        }
        this.fixedWidthState = this.fixedWidthCheck.getState();
        // The percent label is set before the value, so the convertAndSetValue call below sees
        // percentUnit and treats the width as a percentage.
        if (this.percentWidth) {
            this.widthField.setUnitText(this.percentUnit);
        }
        this.widthField.setEnabled(this.fixedWidthState == 2);
        this.widthField.convertAndSetValue(this.widthValue, this.widthField.getUnitText() == this.percentUnit ? this.percentUnit : this.pixelUnit);
        if (this.tableFormat.getIndentState() != 1) {
            this.leftIndentField.convertAndSetValue(this.leftIndentValue, this.leftIndentField.getUnitText() == this.percentUnit ? this.percentUnit : this.pixelUnit);
        } else {
            // With indent state 1, the indent spinner is blanked with null instead of showing a
            // number.
            this.leftIndentSpinner.setValue(null);
        }
        if (this.alignIndex != -1) {
            this.alignGroup.setSelectIndex(this.alignIndex);
            for (int i = 0; i < 2; i++) {
                this.wrapButtons[i].setSlot(this.alignIndex + 3);
            }
        }
        if (this.wrapMode == 1) {
            this.wrapGroup.setSelectIndex(1);
            for (int i2 = 0; i2 < 3; i2++) {
                this.alignButtons[i2].setWrapStyle(this.wrapMode == 1);
                this.alignButtons[i2].repaint();
            }
            this.locateButton.setEnabled(true);
            this.leftIndentField.setEnabled(false);
        }
        if (this.directionGroup != null && this.isRightToLeft) {
            this.directionGroup.setSelectIndex(0);
            this.indentLabel.setText("\u53f3\u7f29\u8fdb(I):");
        }
        // The indent field is enabled only for the leading-edge alignment (2 for right to left, 0
        // otherwise) and only with the first wrap button selected.
        this.leftIndentField.setEnabled((this.isRightToLeft ? this.alignGroup.getSelectIndex() == 2 : this.alignGroup.getSelectIndex() == 0) && this.wrapGroup.getSelectIndex() == 0);
        DocumentModel doc = this.docController.getDocument();
        AppContext2 appContext = this.docController.getContext();
        ISolidObject container = TableHelper.getSelectedFreeTableFromEvent(appContext);
        ShapeNode cell;
        long[] rangeDef;
        // The table and ranges come from a free table of object type 2 when it is not being
        // edited; otherwise they come from the caret's selection ranges.
        if (appContext.getObjectType() == 2 && container != null && !container.isEditing()) {
            cell = TableHelper.getTableOfObject(container);
            rangeDef = TableHelper.getRange(cell);
        } else {
            CaretPainter caret = (CaretPainter) this.docController.getCaret();
            rangeDef = this.docController.hasMultipleRanges() ? caret.getSelectionRanges() : BorderResolver.getSelectionRanges(this.docController);
            int len = rangeDef.length;
            // A collapsed single range is widened by one, so the lookup at the last end minus one
            // finds the caret's table.
            rangeDef[1] = len == 2 && rangeDef[0] == rangeDef[1] ? rangeDef[1] + 1L : rangeDef[1];
            cell = TableHelper.getTableAt(rangeDef[len - 1] - 1L, doc);
            // When BorderResolver reports that the ranges cross a boundary, the table is resolved
            // from all the ranges instead.
            if (BorderResolver.spansBoundary(doc, rangeDef[0], rangeDef[len - 1])) {
                cell = TableHelper.getTableForRanges(doc, rangeDef);
            }
        }
        boolean isEnabled = BorderResolver.canEditBorders(cell, rangeDef);
        if (this.borderButton != null) {
            this.borderButton.setEnabled(isEnabled);
        }
        long cpos = cell.getEndOffset();
        int cellType = TextEditUtil.sectionIndex(cpos);
        // The wrap group and locate button are cleared and disabled for section type 5, and for
        // types 3 and 4 when the table has no parent cell. Elsewhere, the no-wrap button is
        // disabled when BorderApplier.requiresWrap returns true.
        if ((cellType != 3 && cellType != 4 || cell.getParentCell() != null) && cellType != 5) {
            this.wrapButtons[0].setEnabled(!BorderApplier.requiresWrap(this.docController, doc, cpos));
        } else {
            this.wrapGroup.setSelectIndex(-1);
            this.wrapGroup.setEnabled(false);
            this.locateButton.setEnabled(false);
        }
        // In edit mode 2, alignment is cleared to -1 in both the group and alignIndex, so saveSize
        // sees no alignment change and writes none.
        if (this.docContext.getIMainControl().editMode == 2) {
            this.alignGroup.setEnabled(false);
            this.alignGroup.setSelectIndex(-1);
            this.leftIndentField.setEnabled(false);
            this.alignIndex = -1;
        }
    }

    /**
     * Fills the row tab from the loaded values. The height field and rule combo are enabled only
     * when the height checkbox is checked.
     */
    private void loadRowTab() {
        if (this.heightMode == 1) {
            this.fixedHeightCheck.setThreeState(true);
            this.fixedHeightCheck.setState(1);
        } else {
            this.fixedHeightCheck.setThreeState(false);
            this.fixedHeightCheck.setState(this.heightValue == 0.0f ? 0 : 2);
        }
        this.heightState = this.fixedHeightCheck.getState();
        this.heightField.setEnabled(this.heightState == 2);
        this.heightField.convertAndSetValue(this.heightValue, this.pixelUnit);
        this.rowHeightCombo.setSelectedIndex(this.rowHeightIndex);
        this.rowHeightCombo.setEnabled(this.heightState == 2);
        // A row range is shown as from-to; for example, rows 2 to 5 show as 2-5.
        if (this.rowFrom == this.rowTo) {
            this.rowLabel.setText(String.valueOf(this.rowFrom));
        } else {
            this.rowLabel.setText(String.valueOf(this.rowFrom).concat("-").concat(String.valueOf(this.rowTo)));
        }
        int viewMode = this.docController.getViewMode();
        // Repeat header needs canRepeatHeader, a view mode other than 14 and a layout type other
        // than 2; page break needs only the last two conditions.
        this.repeatHeaderCheck.setEnabled(this.canRepeatHeader && viewMode != 14 && this.table.getLayoutType() != 2);
        // Three-state is turned on only when the loaded state is 1, so otherwise the user cannot
        // pick the third state.
        this.repeatHeaderCheck.setThreeState(this.repeatHeaderState == 1);
        this.repeatHeaderCheck.setState(this.repeatHeaderState);
        this.allowPageBreakCheck.setThreeState(this.allowPageBreakState == 1);
        this.allowPageBreakCheck.setState(this.allowPageBreakState);
        this.allowPageBreakCheck.setEnabled(viewMode != 14 && this.table.getLayoutType() != 2);
    }

    /**
     * Fills the column tab. A range label is resized to the width of its text, which can exceed
     * indexLabelWidth.
     */
    private void loadColumnTab() {
        if (this.columnFrom == this.columnTo) {
            this.columnLabel.setText(String.valueOf(this.columnFrom));
        } else {
            this.columnLabel.setText(String.valueOf(this.columnFrom).concat("-").concat(String.valueOf(this.columnTo)));
            this.columnLabel.setSize(new Dimension(this.fontMetrics.stringWidth(this.columnLabel.getText()), LayoutMetrics.lineHeight));
        }
        // Unlike the other tabs, here columnWidthState is set from the loaded mode first and then
        // pushed into the checkbox.
        if (this.columnWidthMode == 1) {
            this.fixedColumnWidthCheck.setThreeState(true);
            this.columnWidthState = 1;
        } else {
            this.fixedColumnWidthCheck.setThreeState(false);
            this.columnWidthState = this.columnWidth == 0.0f ? 0 : 2;
        }
        this.fixedColumnWidthCheck.setState(this.columnWidthState);
        this.columnWidthField.convertAndSetValue(this.columnWidth, this.columnWidthField.getUnitText() == this.percentUnit ? this.percentUnit : this.pixelUnit);
        this.columnWidthField.setEnabled(this.columnWidthState == 2);
    }

    /**
     * Fills the cell tab. The cell width is converted from percentUnit when widthUnitType is 1,
     * otherwise from the pixel unit, into whatever unit the field shows. The margins always
     * convert from the pixel unit and are enabled only when the same-as-table state is 0.
     */
    private void loadCellTab() {
        if (this.cellWidthMode == 1) {
            this.cellFixedWidthCheck.setThreeState(true);
            this.cellFixedWidthCheck.setState(1);
        } else {
            this.cellFixedWidthCheck.setThreeState(false);
            this.cellFixedWidthCheck.setState(this.cellWidth == 0.0f ? 0 : 2);
        }
        this.cellWidthState = this.cellFixedWidthCheck.getState();
        this.cellWidthField.setEnabled(this.cellWidthState == 2);
        this.cellWidthSpinner.setValue(this.cellWidthField.convertValueFrom(this.widthUnitType == 1 ? this.percentUnit : this.pixelUnit, Float.valueOf(this.cellWidth), -1.0f));
        this.verticalAlignGroup.setSelectIndex(this.verticalAlignIndex);
        this.sameAsTableCheck.setThreeState(this.sameAsTableState == 1);
        this.sameAsTableCheck.setState(this.sameAsTableState);
        this.topField.setEnabled(this.sameAsTableState == 0);
        this.topSpinner.setValue(this.topField.convertValueFrom(this.pixelUnit, Float.valueOf(this.topValue), -1.0f));
        this.bottomField.setEnabled(this.sameAsTableState == 0);
        this.bottomSpinner.setValue(this.bottomField.convertValueFrom(this.pixelUnit, Float.valueOf(this.bottomValue), -1.0f));
        this.leftCellField.setEnabled(this.sameAsTableState == 0);
        this.leftSpinner.setValue(this.leftCellField.convertValueFrom(this.pixelUnit, Float.valueOf(this.leftValue), -1.0f));
        this.rightCellField.setEnabled(this.sameAsTableState == 0);
        this.rightSpinner.setValue(this.rightCellField.convertValueFrom(this.pixelUnit, Float.valueOf(this.rightValue), -1.0f));
        this.autoWrapCheck.setThreeState(this.autoWrapState == 1);
        this.autoWrapCheck.setState(this.autoWrapState);
        this.fitTextCheck.setThreeState(this.fitTextState == 1);
        this.fitTextCheck.setState(this.fitTextState == 1 ? 1 : this.fitTextState);
    }

    /**
     * Clears the change flags, then lets each tab write its edits. Every saver does nothing for a
     * tab that was never built, so unseen tabs write nothing. saveColumn runs before saveCell and
     * writes the unit switch itself only when the cell tab is unbuilt.
     */
    private void saveAll() {
        this.cellChanged = false;
        this.columnChanged = false;
        this.heightChanged = false;
        this.widthChanged = false;
        saveSize();
        saveRow();
        saveColumn();
        saveCell();
    }

    /**
     * Writes size tab changes into tableFormat. Each value setter is paired with a boolean setter
     * called with true, and widthChanged is raised with it.
     */
    private void saveSize() {
        if (this.sizePanel.getComponentCount() > 0) {
            this.percentUnitSelected = this.widthField.getUnitText() == this.percentUnit;
            // A switch between the percent and pixel units is written regardless of the width
            // value.
            if (this.percentUnitSelected != this.percentWidth) {
                this.widthChanged = true;
                this.tableFormat.setSelected(true);
                this.tableFormat.setAutoWrap(this.percentUnitSelected);
            }
            // The raw spinner value is used for percentages; for other units it is replaced by the
            // value converted to the pixel unit.
            this.widthInput = (float) this.widthSpinner.getValue();
            this.fixedWidthState = this.fixedWidthCheck.getState();
            // Width source 1 means the third state was shown, so any definite choice is written:
            // unchecked writes a width of 0, and checked writes the entered width.
            if (this.widthSource == 1) {
                if (this.fixedWidthState == 0) {
                    this.widthChanged = true;
                    this.tableFormat.setVisible(true);
                    this.tableFormat.setLineSpacing(0.0f);
                } else if (this.fixedWidthState == 2) {
                    this.widthChanged = true;
                    this.tableFormat.setVisible(true);
                    if (!this.percentUnitSelected) {
                        this.widthInput = (float) this.widthField.convertUnitValue(this.pixelUnit);
                    }
                    this.tableFormat.setLineSpacing(this.widthInput);
                }
            } else if (this.widthSource == 0) {
                if (!this.percentUnitSelected) {
                    this.widthInput = (float) this.widthField.convertUnitValue(this.pixelUnit);
                }
                // For a single width source, a width is written only when it differs by at least
                // the isChanged threshold: 0.1 in pixels or 0.01 in percent. For example, 100
                // against 100.05 pixels writes nothing.
                if (this.fixedWidthState == 2 && isChanged(this.widthValue, this.widthInput, this.percentUnitSelected ? 2 : 1)) {
                    this.widthChanged = true;
                    this.tableFormat.setVisible(true);
                    this.tableFormat.setLineSpacing(this.widthInput);
                } else if (this.fixedWidthState == 0 && this.widthValue != 0.0f) {
                    // Unchecking writes 0 only when a non-zero width was loaded.
                    this.widthChanged = true;
                    this.tableFormat.setLineSpacing(0.0f);
                    this.tableFormat.setVisible(true);
                }
            }
            this.alignIndexValue = this.alignGroup.getSelectIndex();
            if (this.alignIndexValue != this.alignIndex) {
                this.widthChanged = true;
                this.tableFormat.setFontIndex(this.alignIndexValue);
                this.tableFormat.setFilled(true);
            }
            // Wrap mode is 1 only for the second wrap button; no selection (-1) counts as 0.
            int wrapValue = this.wrapGroup.getSelectIndex() == 1 ? 1 : 0;
            if (wrapValue != this.wrapMode) {
                this.widthChanged = true;
                if (wrapValue == 1) {
                    this.tableFormat.setLineCount(1);
                } else {
                    this.tableFormat.setLineCount(0);
                }
                this.tableFormat.setUnderlined(true);
            }
            // setOutlined always receives the current direction. The shadowed flag and
            // widthChanged follow only when the direction differs from the loaded one; having no
            // direction radios counts as left to right.
            boolean bIsRightToLeft = this.directionGroup != null ? this.directionGroup.getSelectIndex() == 0 : false;
            if (bIsRightToLeft != this.isRightToLeft) {
                this.tableFormat.setOutlined(bIsRightToLeft);
                this.widthChanged = true;
                this.tableFormat.setShadowed(true);
            } else {
                this.tableFormat.setOutlined(bIsRightToLeft);
            }
            this.leftIndentInput = (float) this.leftIndentSpinner.getValue();
            // The indent is read from the field in the pixel unit, replacing the raw spinner value
            // read just before it.
            this.leftIndentInput = (float) this.leftIndentField.convertUnitValue(this.pixelUnit);
            // The indent is written only when three things hold: there is no wrapping, it moved by
            // at least 0.1, and the leading-edge alignment is selected (2 for right to left, 0
            // otherwise).
            if (wrapValue == 0 && isChanged(this.leftIndentValue, this.leftIndentInput, 1)
                    && (this.directionGroup != null && this.directionGroup.getSelectIndex() == 0 ? this.alignIndexValue == 2 : this.alignIndexValue == 0)) {
                this.tableFormat.setParaSpacing(this.leftIndentInput);
                this.tableFormat.setHidden(true);
                this.widthChanged = true;
            }
            // Turning wrapping on clears a non-zero indent to 0.
            if (wrapValue == 1 && this.leftIndentValue != 0.0f) {
                this.widthChanged = true;
                this.tableFormat.setParaSpacing(0.0f);
                this.tableFormat.setHidden(true);
            }
        }
    }

    /**
     * Writes row tab changes. With a single loaded height mode, a checked height is written only
     * when it changed by at least 0.1, and a height of 0 becomes 2; for example, loaded 15 and
     * entered 0 writes 2. For mode 1, any definite checkbox state is written.
     */
    private void saveRow() {
        if (this.rowPanel.getComponentCount() > 0) {
            this.heightState = this.fixedHeightCheck.getState();
            this.heightInput = (float) this.heightSpinner.getValue();
            if (this.heightMode != 1) {
                if (this.heightState == 2) {
                    // In the alternate unit the spinner value is used directly; otherwise it is
                    // converted to the pixel unit.
                    if (!this.useAlternateUnit) {
                        this.heightInput = (float) this.heightField.convertUnitValue(this.pixelUnit);
                    }
                    if (isChanged(this.heightValue, this.heightInput, 1)) {
                        if (this.heightInput == 0.0f) {
                            this.heightInput = 2.0f;
                        }
                        // This second comparison catches an input of 0 that was turned into 2 when
                        // 2 was already the loaded height. For example, loaded 2 and entered 0
                        // passes isChanged but writes nothing here.
                        if (this.heightInput != this.heightValue) {
                            this.heightChanged = true;
                            this.tableFormat.setOpacity(this.heightInput);
                            this.tableFormat.setMirrored(this.heightInput != this.heightValue);
                        }
                    }
                } else if (this.heightState == 0 && this.heightValue != 0.0f) {
                    this.tableFormat.setOpacity(0.0f);
                    this.tableFormat.setMirrored(true);
                    this.heightChanged = true;
                }
            } else if (this.heightState == 0) {
                this.tableFormat.setMirrored(true);
                this.tableFormat.setOpacity(0.0f);
                this.heightChanged = true;
            } else if (this.heightState == 2) {
                this.heightChanged = true;
                this.tableFormat.setMirrored(true);
                if (!this.useAlternateUnit) {
                    this.heightInput = (float) this.heightField.convertUnitValue(this.pixelUnit);
                }
                this.tableFormat.setOpacity(this.heightInput);
            }
            this.rowHeightIndexValue = this.rowHeightCombo.getSelectedIndex();
            // The height rule is written only while the height checkbox is checked.
            if (this.heightState == 2 && this.rowHeightIndexValue != this.rowHeightIndex) {
                this.tableFormat.setComboIndex(this.rowHeightIndexValue);
                this.tableFormat.setSticky(true);
                this.heightChanged = true;
            }
            this.allowPageBreakValue = this.allowPageBreakCheck.getState();
            // A page break state of 1 is never written, so leaving the third state in place writes
            // nothing; the repeat header below follows the same rule.
            if (this.allowPageBreakValue != 1 && this.allowPageBreakValue != this.allowPageBreakState) {
                this.heightChanged = true;
                this.tableFormat.setPrintable(true);
                this.tableFormat.setCount(this.allowPageBreakValue);
            }
            this.repeatHeaderValue = this.repeatHeaderCheck.getState();
            if (this.repeatHeaderValue != 1 && this.repeatHeaderValue != this.repeatHeaderState) {
                this.heightChanged = true;
                this.tableFormat.setGrouped(true);
                this.tableFormat.setZOrder(this.repeatHeaderValue);
            }
        }
    }

    /**
     * Writes column tab changes. A unit switch is detected against the loaded unit, and the loaded
     * width is converted to the new unit before comparing.
     */
    private void saveColumn() {
        if (this.columnPanel.getComponentCount() > 0) {
            float newWidth = (float) this.columnWidthSpinner.getValue();
            this.columnCheckState = this.fixedColumnWidthCheck.getState();
            boolean isPercentUnitSelected = usesPercentUnit();
            boolean isUnitChanged = isPercentUnitSelected ^ this.isPercentUnit;
            if (isUnitChanged) {
                // Converts the loaded width to the new unit. For example, with widthScale 600, 150
                // pixels become 25 percent, and 25 percent becomes 150 pixels.
                this.columnWidth = this.isPercentUnit ? this.widthScale * this.columnWidth / 100.0f : this.columnWidth * 100.0f / this.widthScale;
            }
            if (this.columnWidthMode != 1) {
                if (this.columnCheckState == 2) {
                    if (!isPercentUnitSelected) {
                        newWidth = (float) this.columnWidthField.convertUnitValue(this.pixelUnit);
                    }
                    // A unit switch on a table without a preferred width also sets the locked
                    // flag.
                    if (isUnitChanged && this.table.getPreferredWidth() == 0.0f) {
                        this.tableFormat.setLocked(true);
                    }
                    if (isUnitChanged || isChanged(this.columnWidth, newWidth, isPercentUnitSelected ? 2 : 1)) {
                        this.columnChanged = true;
                        this.tableFormat.setScale(newWidth);
                        this.tableFormat.setClipped(true);
                    }
                } else {
                    // With the box not checked, the column is always marked changed. The new width
                    // is kept only for percentages on a table that has neither a width nor a
                    // preferred width; otherwise 0 is written.
                    this.columnChanged = true;
                    if (isPercentUnitSelected && this.tableFormat.getTableWidth() == 0.0f && this.table.getPreferredWidth() == 0.0f) {
                        this.tableFormat.setScale(newWidth);
                    } else {
                        this.tableFormat.setScale(0.0f);
                    }
                    this.tableFormat.setClipped(true);
                }
            } else if (this.columnCheckState == 2) {
                if (!isPercentUnitSelected) {
                    newWidth = (float) this.columnWidthField.convertUnitValue(this.pixelUnit);
                }
                this.columnChanged = true;
                this.tableFormat.setScale(newWidth);
                this.tableFormat.setClipped(true);
            } else if (this.columnCheckState == 0) {
                this.columnChanged = true;
                this.tableFormat.setScale(0.0f);
                this.tableFormat.setClipped(true);
            }
            // When the cell tab was never built, saveCell does not run its unit check, so the unit
            // switch is written here instead.
            if (this.cellPanel.getComponentCount() == 0 && isUnitChanged) {
                this.tableFormat.setIndent(isPercentUnitSelected ? 1 : 0);
                this.tableFormat.setReadOnly(true);
                this.columnChanged = true;
            }
        }
    }

    /**
     * Reads the unit from the column width field, or from the cell width field if the column tab
     * was not built. With neither built, the result is false.
     */
    boolean usesPercentUnit() {
        boolean isPercentUnitSelected = false;
        if (!(this.columnWidthField == null && this.cellWidthField == null) && (this.columnWidthField != null ? this.columnWidthField : this.cellWidthField).getUnitText() == this.percentUnit) {
            isPercentUnitSelected = true;
        }
        return isPercentUnitSelected;
    }

    /**
     * Writes cell tab changes: unit switch, width, vertical alignment, margins and the two
     * options. cellChanged is raised for each write.
     */
    private void saveCell() {
        if (this.cellPanel.getComponentCount() > 0) {
            boolean isPercentUnitSelected = usesPercentUnit();
            boolean isUnitChanged = isPercentUnitSelected ^ this.isPercentUnit;
            if (isUnitChanged) {
                this.tableFormat.setIndent(isPercentUnitSelected ? 1 : 0);
                this.tableFormat.setReadOnly(true);
                this.cellChanged = true;
            }
            this.cellWidthInput = (float) this.cellWidthSpinner.getValue();
            this.cellWidthState = this.cellFixedWidthCheck.getState();
            // Follows the same width rules as saveColumn and saveSize. A single mode writes only a
            // change of at least the threshold, or any unit switch; mode 1 writes any definite
            // choice.
            if (this.cellWidthMode != 1) {
                if (this.cellWidthState == 2) {
                    if (!isPercentUnitSelected) {
                        this.cellWidthInput = (float) this.cellWidthField.convertUnitValue(this.pixelUnit);
                    }
                    if (isUnitChanged || isChanged(this.cellWidth, this.cellWidthInput, isPercentUnitSelected ? 2 : 1)) {
                        this.tableFormat.setOffsetX(this.cellWidthInput);
                        this.tableFormat.setEditable(true);
                        this.cellChanged = true;
                    }
                } else if (this.cellWidthState == 0 && this.cellWidth != 0.0f) {
                    this.tableFormat.setOffsetX(0.0f);
                    this.tableFormat.setEditable(true);
                    this.cellChanged = true;
                }
            } else if (this.cellWidthState == 2) {
                if (!isPercentUnitSelected) {
                    this.cellWidthInput = (float) this.cellWidthField.convertUnitValue(this.pixelUnit);
                }
                this.tableFormat.setOffsetX(this.cellWidthInput);
                this.tableFormat.setEditable(true);
                this.cellChanged = true;
            } else if (this.cellWidthState == 0) {
                this.tableFormat.setOffsetX(0.0f);
                this.tableFormat.setEditable(true);
                this.cellChanged = true;
            }
            int currentSelect = this.verticalAlignGroup.getSelectIndex();
            // No vertical alignment selection (-1) writes nothing.
            if (currentSelect != -1 && currentSelect != this.verticalAlignIndex) {
                this.tableFormat.setMargin(currentSelect);
                this.tableFormat.setGridVisible(true);
                this.cellChanged = true;
            }
            int sameAsTableCheckState = this.sameAsTableCheck.getState();
            if (this.sameAsTableState != sameAsTableCheckState) {
                this.tableFormat.setPadding(sameAsTableCheckState);
                this.tableFormat.setSnapEnabled(true);
                this.cellChanged = true;
            }
            // For unchecked margins with a definite loaded state, only the margins that moved by
            // at least 0.1 are written; with a loaded state of -1, all four are written. Top goes
            // to setPosX, bottom to setPosY, left to setWidth and right to setHeight.
            if (sameAsTableCheckState == 0) {
                // The raw spinner values are read first; each is then replaced by its pixel-unit
                // conversion before it is used.
                this.topInput = (float) this.topSpinner.getValue();
                this.bottomInput = (float) this.bottomSpinner.getValue();
                this.leftCellInput = (float) this.leftSpinner.getValue();
                this.rightCellInput = (float) this.rightSpinner.getValue();
                if (this.sameAsTableState != -1) {
                    this.topInput = (float) this.topField.convertUnitValue(this.pixelUnit);
                    if (isChanged(this.topValue, this.topInput, 1)) {
                        this.tableFormat.setPosX(this.topInput);
                        this.tableFormat.setMovable(true);
                        this.tableFormat.setSnapEnabled(true);
                        this.cellChanged = true;
                    }
                    this.bottomInput = (float) this.bottomField.convertUnitValue(this.pixelUnit);
                    if (isChanged(this.bottomValue, this.bottomInput, 1)) {
                        this.tableFormat.setPosY(this.bottomInput);
                        this.tableFormat.setResizable(true);
                        this.tableFormat.setSnapEnabled(true);
                        this.cellChanged = true;
                    }
                    this.leftCellInput = (float) this.leftCellField.convertUnitValue(this.pixelUnit);
                    if (isChanged(this.leftValue, this.leftCellInput, 1)) {
                        this.tableFormat.setWidth(this.leftCellInput);
                        this.tableFormat.setDirty(true);
                        this.tableFormat.setSnapEnabled(true);
                        this.cellChanged = true;
                    }
                    this.rightCellInput = (float) this.rightCellField.convertUnitValue(this.pixelUnit);
                    if (isChanged(this.rightValue, this.rightCellInput, 1)) {
                        this.tableFormat.setHeight(this.rightCellInput);
                        this.tableFormat.setSelectable(true);
                        this.tableFormat.setSnapEnabled(true);
                        this.cellChanged = true;
                    }
                } else {
                    this.topInput = (float) this.topField.convertUnitValue(this.pixelUnit);
                    this.bottomInput = (float) this.bottomField.convertUnitValue(this.pixelUnit);
                    this.leftCellInput = (float) this.leftCellField.convertUnitValue(this.pixelUnit);
                    this.rightCellInput = (float) this.rightCellField.convertUnitValue(this.pixelUnit);
                    this.tableFormat.setPosX(this.topInput);
                    this.tableFormat.setMovable(true);
                    this.tableFormat.setPosY(this.bottomInput);
                    this.tableFormat.setResizable(true);
                    this.tableFormat.setWidth(this.leftCellInput);
                    this.tableFormat.setDirty(true);
                    this.tableFormat.setHeight(this.rightCellInput);
                    this.tableFormat.setSelectable(true);
                    this.tableFormat.setSnapEnabled(true);
                    this.cellChanged = true;
                }
            } else if (sameAsTableCheckState == 2 && this.sameAsTableState != sameAsTableCheckState) {
                // Newly checking same-as-table copies the four spacings of the table at the
                // selection end, using end - 1 for a non-empty selection. For example, a selection
                // from 20 to 30 reads the table at offset 29.
                long cellEnds = this.docController.getSelectionStart() == this.docController.getSelectionEnd() ? this.docController.getSelectionEnd() : this.docController.getSelectionEnd() - 1L;
                ObjectStyle firstProp = TableHelper.getTableAt(cellEnds, this.docController.getDocument()).getTableStyle();
                float posX = firstProp.getTopSpacing();
                float posY = firstProp.getBottomSpacing();
                float width = firstProp.getLeftSpacing();
                float height = firstProp.getRightSpacing();
                this.tableFormat.setPosX(posX);
                this.tableFormat.setMovable(true);
                this.tableFormat.setPosY(posY);
                this.tableFormat.setResizable(true);
                this.tableFormat.setWidth(width);
                this.tableFormat.setDirty(true);
                this.tableFormat.setHeight(height);
                this.tableFormat.setSelectable(true);
                this.cellChanged = true;
            }
            int allowWrapState = this.autoWrapCheck.getState();
            // The two option checkboxes are written whenever their state differs from the loaded
            // one, including a change away from the third state.
            if (allowWrapState != this.autoWrapState) {
                this.tableFormat.setAutoHyphen(allowWrapState);
                this.tableFormat.setInverted(true);
                this.cellChanged = true;
            }
            int fitTextCheckState = this.fitTextCheck.getState();
            if (fitTextCheckState != this.fitTextState) {
                this.tableFormat.setTabWidth(fitTextCheckState);
                this.tableFormat.setPrinting(true);
                this.cellChanged = true;
            }
        }
    }

    /**
     * Compares two values with a tolerance chosen by flag: 1 means 0.1, 2 means 0.01, 3 means
     * 0.001 and 4 means 0.0001, each being the float constant widened to double. Any other flag
     * counts as changed. For example, flag 2 with 12.50 and 12.509 returns false.
     */
    private boolean isChanged(float source, float child, int flag) {
        double diff = Math.abs(child - source);
        switch (flag) {
            case 1:
                return diff >= 0.10000000149011612d;
            case 2:
                return diff >= 0.009999999776482582d;
            case 3:
                return diff >= 0.0010000000474974513d;
            case 4:
                return diff >= 9.999999747378752E-5d;
            default:
                return true;
        }
    }

    /**
     * Returns null until the size tab has been built.
     */
    protected EButtonGroup getAlignGroup() {
        return this.alignGroup;
    }

    protected EButtonGroup getWrapGroup() {
        return this.wrapGroup;
    }

    /**
     * Drops widget references after the dialog closes. For each panel it reads the component count
     * before clearing the panel reference, so widget fields are cleared only for tabs that were
     * built.
     */
    @Override
    protected void extraAction() {
        this.tabbedPane = null;
        this.alignIconUi = null;
        if (this.sizePanel.getComponentCount() > 0) {
            this.alignGroup = null;
            this.fixedWidthCheck = null;
            this.widthSpinner = null;
            this.alignButtons = null;
            this.labels = null;
            this.optionsButton = null;
            this.leftIndentSpinner = null;
            this.indentLabel = null;
            this.rightToLeftRadio = null;
            this.leftToRightRadio = null;
        }
        this.sizePanel = null;
        if (this.prevButton != null) {
            this.prevButton = null;
            this.nextButton = null;
        }
        if (this.rowPanel.getComponentCount() > 0) {
            this.fixedHeightCheck = null;
            this.rowHeightCombo = null;
            this.heightSpinner = null;
            this.repeatHeaderCheck = null;
            this.rowLabel = null;
        }
        this.rowPanel = null;
        if (this.columnPanel.getComponentCount() > 0) {
            this.fixedColumnWidthCheck = null;
            this.columnWidthField = null;
            this.columnWidthSpinner = null;
            this.columnLabel = null;
        }
        this.columnPanel = null;
        if (this.cellPanel.getComponentCount() > 0) {
            this.verticalAlignGroup = null;
            this.cellFixedWidthCheck = null;
            this.cellWidthField = null;
            this.cellWidthSpinner = null;
            this.verticalAlignButtons = null;
            this.verticalLabels = null;
            this.rightSpinner = null;
            this.leftSpinner = null;
            this.bottomSpinner = null;
            this.topSpinner = null;
            this.sameAsTableCheck = null;
        }
        this.cellPanel = null;
        this.docController = null;
    }

    /**
     * Visits the direct children of each tab pane child in order, relying on those children being
     * the tab panels. It asks every UnitSpinnerPanel among them to check itself, and
     * showDialog(false) returning true stops at that field. Unbuilt tabs have no children and
     * pass.
     */
    boolean validateAll() {
        for (int tabIndex = 0; tabIndex < this.tabbedPane.getTabCount(); tabIndex++) {
            Component container = this.tabbedPane.getComponent(tabIndex);
            if (container instanceof Container) {
                for (Component component : ((Container) container).getComponents()) {
                    if ((component instanceof UnitSpinnerPanel) && ((UnitSpinnerPanel) component).showDialog(false)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
