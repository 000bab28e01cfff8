/*
 * Edits one number format code through a Swing panel: the user picks one of twelve categories
 * numbered 0 to 11, then tunes decimals, digit grouping, currency, negative style, a locale table
 * or a list entry. setFormat stores the axis and format sources and calls layoutControls, which
 * places the widgets, reads the stored code back into them through loadFormat and then applies the
 * category chosen in the combo. After that, widget events rebuild formatCode, mostly through
 * refreshFormat and its build helpers, show a display form in formatField and call formatChanged
 * on the registered SheetLifecycle. Display codes carry localized color names; getFormatCode and
 * commitFormat turn them back into stored form with English names.
 */
package app.chart.axis;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPComboBox;
import emo.interfaces.spreadsheet.FormatEditor;
import emo.interfaces.spreadsheet.SheetLifecycle;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.format.presets.CurrencyPresets;
import app.format.presets.FormatConstants;
import app.format2.CellStyle2;
import app.format2.FormatSettings;
import ui.LayoutMetrics;
import app.panel.geometry.PanelSizes;
import app.numfmt.ArgSeparator;
import app.numfmt.CellTextUtil;
import app.numfmt.FormatParser;
import sheet.constants.SheetConstants;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is its own listener for every widget, so actionPerformed, valueChanged and
 * stateChanged each branch on the event source. It also implements FormatEditor, whose callers
 * read the code, category and link flags through the getters below.
 */
public class NumberFormatPanel extends EPanel implements ActionListener, ListSelectionListener, ChangeListener, KeyListener, FocusListener, FormatEditor {
    private AxisSettings chartModel;
    private FormatSettings formatSource;
    public ETextField formatField;
    private ObjectTaskPane changeNotifier;
    private SheetLifecycle changeListener;
    private SpreadsheetView host;
    private EPanel parentPanel;
    /**
     * Set to 1 in the constructor and not reassigned in this class. applyCategory, notifyListener,
     * valueChanged and onSpinnerChanged only notify or clear the link state when it equals 1.
     */
    private int notifyMode; 
    /**
     * Working code the panel is building. refreshFormat, the list handlers and showCategory
     * overwrite it, and getFormatCode and commitFormat convert it to stored form before it leaves
     * the panel.
     */
    private String formatCode;
    /**
     * Code read from formatSource by loadFormat. updateDecimals, findIndex, selectCurrency and
     * selectInList parse it to restore the widgets. selectInList may rewrite its red color name in
     * place, so later lookups see the normalised text.
     */
    private String currentCode;    
    
    /**
     * Mirror the link check box. linked is its checked state and indeterminate is true while its
     * three-state value is 1. Any category, list or spinner change clears linked, since the code
     * no longer matches the source.
     */
    private boolean linked;
    private boolean indeterminate;
    /**
     * True when the source weight is -1. onLinkChanged then falls back to category 0 when the user
     * unlinks; onCategoryChanged clears it once the user picks a category.
     */
    private boolean isNewFormat;
    private boolean editing;
    private boolean readOnly;

    /**
     * Resolved category code 0 to 11, or -1 when the combo has no selection or loadFormat finds no
     * usable code. previousCategory keeps the value from before the last applyCategory so
     * showCustomList can tell when the user came from category 4.
     */
    private int category;
    private int previousCategory;
    /**
     * listIndex is the negative-style slot the builders select. refreshFormat copies it from
     * negativeIndex, which starts at 1, so the second style is preselected on a fresh panel.
     */
    private int listIndex;
    private int negativeIndex = 1; 
    /**
     * Position found by findIndex or picked in typeList. The list-showing methods select it again
     * and fall back to 0 when it is past the end of the list they show.
     */
    private int typeIndex;
    private int customIndex;
    private int typeSelection;
    /**
     * True only while layoutControls runs. valueChanged then ignores selection events fired by
     * programmatic list updates, so restoring a stored format does not clear the link state.
     */
    private boolean layingOut;
    /**
     * Set by Backspace in a spinner editor and cleared by Enter. While it is set, stateChanged
     * ignores spinner changes, so a half-typed value does not rebuild the code.
     */
    private boolean suppressEvents;

    private ETPComboBox categoryCombo, currencyCombo, localeCombo;
    private ELabel categoryLabel, codeLabel, typeLabel, decimalsLabel, negativeLabel, localeLabel, currencyLabel, separatorLabel, customLabel;
    private ECheckBox linkCheckBox, useSeparatorBox;
    private EList negativeList, typeList, customList;
    private EButton clearButton, addButton;

    /**
     * Parallel tables swapped per locale. typeItems and typeNames hold list captions; typeCodes
     * and categoryItems hold the codes at the same indices. onTypeSelected reads typeCodes for
     * category 4 and categoryItems for category 5.
     */
    private String[] categoryItems;
    private String[] typeItems;
    private String[] typeCodes;
    private String[] typeNames;
    /**
     * User codes persisted through host option key (0, 22). buildUi loads them and commitFormat
     * appends to them.
     */
    private String[] customItems;

    /**
     * Static, so every instance shares the last chosen locale. loadFormat and onLocaleChanged
     * update it, and layoutControls restores the combo from it.
     */
    private static int localeIndex = 0;
    /**
     * currencySymbol is the caption text used in preview strings; currencyCode is the text placed
     * in the format code itself. The two can differ for the same currency.
     */
    private String currencySymbol;
    private String currencyCode;
   
    /**
     * Combo captions indexed 0 to 11, in the same order as the category codes in comboCodes.
     */
    private String[] categoryNames = {"常规型", "数值型", "货币型", "会计型", "日期型", "时间型", "百分数", "分数型", "科学型", "文本型", "特殊型", "自定义"};

    /**
     * Five slots each: negativeItems holds preview text and negativeFormats holds the code at the
     * same index. Category 3 fills only the first four code slots and joins them as sections.
     */
    private String[] negativeItems = {"", "", "", "", ""};
    private String[] negativeFormats = {"", "", "", "", ""};
    private String[] placeholderItems = {"", "", "", "", "", "", ""};
    private String[] alternateFormats = {"", "", "", "", "", "", ""};

    private DefaultListModel customModel;
    /**
     * Cell renderer for the negative-style list, installed in buildUi.
     */
    private MainFrame negativeRenderer;
    private ESpinner decimalsSpinner;
    private ESpinner separatorSpinner;
    private boolean alternateMode;
    /**
     * digits is preview text built from "12345" and pattern is the code built from "0".
     * refreshFormat recreates both each time, because the build methods insert into them.
     */
    private StringBuffer digits;
    private StringBuffer pattern;

    /**
     * comboItems are the combo captions and comboCodes maps a combo index to a category code. Both
     * start as identity for 0 to 11, so index i means category i.
     */
    private String[] comboItems;
    private int[] comboCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    /**
     * Indices into localeCombo; onLocaleChanged uses them to pick a table set.
     */
    private static final int LOCALE_DEFAULT = 0;
    private static final int LOCALE_ALT = 1;
    private static final int LOCALE_THIRD = 2;    

    /**
     * setFormat must be called before the panel is laid out, because layoutControls reads
     * formatSource and chartModel, which stay null until then. hostApp may be null: buildUi then
     * loads no stored custom codes, and commitFormat takes its host-less branch.
     */
    public NumberFormatPanel(EPanel panel, SpreadsheetView hostApp, ObjectTaskPane adapter) {
        this.parentPanel = panel;
        this.host = hostApp;
        this.notifyMode = 1;
        this.comboItems = categoryNames;
        this.changeNotifier = adapter;
        this.buildUi();
    }

    @Override
    public String getFormatCode() {
        return this.toStorageFormat(this.formatCode);
    }

    @Override
    public int getCategory() {
        return this.category;
    }

    @Override
    public boolean isLinked() {
        return this.linked;
    }

    @Override
    public boolean isIndeterminate() {
        return this.indeterminate;
    }

    @Override
    public void buildUi() {
        setLayout(null);

        // The selector is the constant LOCALE_ALT, so the NUMBER_* tables are loaded here.
        // loadFormat and onLocaleChanged replace them later according to localeIndex.
        switch (LOCALE_ALT) {
            case LOCALE_DEFAULT: {
                typeItems = FormatConstants.NUMBER_ITEMS_ALT;
                typeCodes = FormatConstants.NUMBER_CODES_ALT;
                typeNames = FormatConstants.NUMBER_NAMES_ALT;
                categoryItems = FormatConstants.NUMBER_VALUES_ALT;
                break;
            }
            case LOCALE_ALT: {
                typeItems = FormatConstants.NUMBER_ITEMS;
                typeCodes = FormatConstants.NUMBER_CODES;
                typeNames = FormatConstants.NUMBER_NAMES;
                categoryItems = FormatConstants.NUMBER_VALUES;
                break;
            }
            case LOCALE_THIRD: {
                typeItems = FormatConstants.CURRENCY_ITEMS;
                typeCodes = FormatConstants.CURRENCY_CODES;
                typeNames = FormatConstants.CURRENCY_NAMES;
                categoryItems = FormatConstants.CURRENCY_VALUES;
                break;
            }
            case 3: {
                typeItems = FormatConstants.ACCOUNTING_ITEMS;
                typeCodes = FormatConstants.ACCOUNTING_CODES;
                typeNames = FormatConstants.ACCOUNTING_NAMES;
                categoryItems = FormatConstants.ACCOUNTING_VALUES;
                break;
            }
            case 4:
            case 7: {
                typeItems = FormatConstants.DATE_ITEMS;
                typeCodes = FormatConstants.DATE_CODES;
                typeNames = FormatConstants.DATE_NAMES;
                categoryItems = FormatConstants.DATE_VALUES;
                break;
            }
            case 5: {
                typeItems = FormatConstants.TIME_ITEMS;
                typeCodes = FormatConstants.TIME_CODES;
                typeNames = FormatConstants.TIME_NAMES;
                categoryItems = FormatConstants.TIME_VALUES;
                break;
            }
            default: {
                this.typeItems = FormatConstants.NUMBER_ITEMS;
                this.typeCodes = FormatConstants.NUMBER_CODES;
                this.typeNames = FormatConstants.NUMBER_NAMES;
                this.categoryItems = FormatConstants.NUMBER_VALUES;
            }
        }

        categoryLabel = new ELabel("类别(C)", 'c');
        categoryCombo = new ETPComboBox(comboItems);
        add(categoryCombo);
        categoryCombo.addActionListener(this);        

        // Decimal places range from 0 to 30 and start at 2. onEditorCommit writes 30 back when the
        // editor reports error type 3.
        decimalsSpinner = new ESpinner(0, 1, PanelSizes.FULL_WIDTH);
        decimalsSpinner.setLimit(0.0, 30.0, false, false, 2.0);
        decimalsSpinner.setValue(2.0);
        decimalsSpinner.addChangeListener(this);
        decimalsSpinner.getEditor().addKeyListener(this);
        decimalsSpinner.getEditor().addFocusListener(this);
        decimalsSpinner.enableCheck();
        decimalsLabel = new ELabel("小数位数(D):", 'D');

        // The separator spinner is narrowed by the width of its label so label and field fit the
        // full panel width. Its range of 3 to 4 becomes the "#,##" or "#,###" prefix in the
        // builders.
        int width = EBeanUtilities.getTextWidth("分离位置(P):", UIConstants.FONT, 0, 0) + LayoutMetrics.LABEL_GAP;
        separatorSpinner = new ESpinner(3, 1, PanelSizes.FULL_WIDTH - width + PanelSizes.SPIN_GAP);
        separatorLabel = new ELabel("分离位置(P):", 'P');
        separatorSpinner.setLimit(3.0, 4.0, false, false, 3.0);
        separatorSpinner.addChangeListener(this);
        separatorSpinner.getEditor().addKeyListener(this);
        separatorSpinner.getEditor().addFocusListener(this);
        separatorSpinner.enableCheck();
        useSeparatorBox = new ECheckBox();
        useSeparatorBox.setText(" 利用分隔符(,)(U)");
        useSeparatorBox.setMnemonic('u');
        useSeparatorBox.addActionListener(this);

        currencyCombo = new ETPComboBox(CurrencyPresets.CURRENCY_LABELS);
        add(currencyCombo);
        currencyLabel = new ELabel("货币(S):", 'S');

        negativeList = new EList(negativeItems, PanelSizes.LIST_WIDTH, PanelSizes.LIST_HEIGHT, true); 
        negativeLabel = new ELabel("负数(N):", 'N');
        negativeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        negativeRenderer = new MainFrame();
        negativeList.setCellRenderer(negativeRenderer);
        negativeList.addListSelectionListener(this);
        negativeList.setAutoscrolls(true);
        // Index 1 is preselected before the listener is attached, so this selection does not run
        // refreshFormat. selectCurrency replaces it when a stored currency code is loaded.
        currencyCombo.setSelectedItem(1);
        currencyCombo.addActionListener(this);

        typeList = new EList(typeItems, PanelSizes.TYPE_LIST_WIDTH, PanelSizes.TYPE_LIST_HEIGHT, true); 
        typeLabel = new ELabel("类型(T):", 'T');
        typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        typeList.addListSelectionListener(this);

        localeCombo = new ETPComboBox(FormatConstants.LOCALE_ITEMS);
        add(localeCombo);
        localeLabel = new ELabel("语言(国家/地区)(L):", 'L');
        localeCombo.addActionListener(this);

        // The custom list starts with the built-in CATEGORY_NAMES, then the codes stored under
        // option key (0, 22), the same key commitFormat writes. Each stored value is cast to
        // String as it is added.
        customModel = new DefaultListModel();
        for (int i = 0; i < FormatConstants.CATEGORY_NAMES.length; i++) {
            customModel.addElement(FormatConstants.CATEGORY_NAMES[i]); 
        }
        if (host != null) {
            Object[] obj = host.getOptionValues(0, 22);
            if (obj != null) {
                int size = obj.length;
                customItems = new String[size];
                for (int i = 0; i < size; i++) {
                    customItems[i] = (String) (obj[i]); 
                    customModel.addElement(customItems[i]);
                }
            }
        }
        customList = new EList(customModel, UIConstants.DPIAdjust(204), PanelSizes.CUSTOM_LIST_HEIGHT, true); 
        customLabel = new ELabel("类型(T):", 'T');
        customList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        customList.addListSelectionListener(this);

        codeLabel = new ELabel("格式代码(T)", 'T');
        formatField = new ETextField("", PanelSizes.TEXT_FIELD_WIDTH); 
        formatField.addKeyListener(this);
        addButton = new EButton();
        addButton.setText("添加(A)", 'A');
        addButton.addActionListener(this);
        // Starts checked with this panel as listener; layoutControls sets its real state from the
        // linked, editing and readOnly flags.
        linkCheckBox = new ECheckBox("链接到源文件(K)", true, 'K', null, this);
    }

    /**
     * Must run after setFormat has set chartModel and formatSource. Widgets are stacked from the
     * top margin, with y growing by ROW_GAP. The category combo is set from the source weight
     * before the checks below read its selection.
     */
    public void layoutControls() {
        int x = LayoutMetrics.LEFT_MARGIN;
        int y = LayoutMetrics.TOP_MARGIN;
        this.layingOut = true;

        // Weight -1 marks a format without a stored category; onLinkChanged uses this to fall back
        // to category 0 when such a format is unlinked.
        this.isNewFormat = this.formatSource.getWeight() == -1;
        categoryLabel.added(this, x, y);
        y += LayoutMetrics.ROW_GAP;
        EBeanUtilities.setBounds(categoryCombo, this, x, y, LayoutMetrics.COMBO_WIDTH, SizeConstants.comboHeight);
        categoryCombo.setSelectedItem(this.formatSource.getWeight());

        y += SizeConstants.TEXT_BUTTON_GAP;
        decimalsSpinner.added(this, x, y, decimalsLabel, PanelSizes.SPIN_GAP, null);
        int xOffset = EBeanUtilities.getTextWidth("分离位置(P):", UIConstants.FONT, 0, 0) + LayoutMetrics.LABEL_GAP;
        y += LayoutMetrics.ROW_GAP;
        separatorSpinner.added(this, x, y, separatorLabel, xOffset, null);
        y += LayoutMetrics.ROW_GAP;
        useSeparatorBox.added(this, x, y);

        // The currency label is attached here only for combo index 2; showCurrencyControls
        // attaches it again beside the combo whenever a currency category is shown.
        if (categoryCombo.getIndex(categoryCombo.getSelectedItem()) == 2) {
            currencyLabel.added(this, x, y);
        }
        // The currency combo sits 50 pixels right of the left margin, and showCurrencyControls
        // puts its label 50 pixels left of the combo, so the two offsets must change together.
        EBeanUtilities.setBounds(currencyCombo, this, x + 50, y, LayoutMetrics.COMBO_WIDTH - 30, SizeConstants.fieldHeight);
        y += LayoutMetrics.ROW_GAP;
        negativeList.added(this, x, y, negativeLabel, -1, null);
        // From here xOffset is reused as a vertical coordinate for the locale label, the code
        // label, the field and the link box.
        xOffset = LayoutMetrics.ROW_GAP;
        typeList.added(this, x, PanelSizes.TYPE_LIST_TOP + LayoutMetrics.ROW_GAP, typeLabel, -1, null);
        typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        if (categoryCombo.getIndex(categoryCombo.getSelectedItem()) == 4 || categoryCombo.getIndex(categoryCombo.getSelectedItem()) == 5) {
            localeLabel.added(this, x, xOffset);
        }
        // The locale combo sits 120 pixels right of the margin; showTypeList and showCodeList
        // place its label 120 pixels left of the combo, so these offsets are paired.
        EBeanUtilities.setBounds(localeCombo, this, x + 120, PanelSizes.TYPE_LIST_TOP + PanelSizes.TYPE_LIST_HEIGHT + LayoutMetrics.SEP_GAP + LayoutMetrics.SMALL_GAP + LayoutMetrics.ROW_GAP, LayoutMetrics.COMBO_WIDTH, SizeConstants.fieldHeight);
        localeCombo.setSelectedItem(localeIndex);

        customList.added(this, x, UIConstants.DPIAdjust(70), customLabel, -1, null);        
        categoryCombo.setSize(LayoutMetrics.COMBO_WIDTH, SizeConstants.comboHeight);
        
        xOffset += LayoutMetrics.ROW_GAP;
        codeLabel.added(this, PanelSizes.LABEL_X, xOffset);
        xOffset += LayoutMetrics.ROW_GAP;
        formatField.added(this, PanelSizes.LABEL_X, xOffset);
        addButton.setText("添加(A)", 'A');
        addButton.added(this, PanelSizes.BUTTON_X, xOffset);
        xOffset += LayoutMetrics.ROW_GAP;
        linkCheckBox.added(this, PanelSizes.CHECK_X, xOffset);

        // Source type 3 turns linking off outright. Otherwise the box shows the linked flag,
        // switches to three-state display when indeterminate, and the closing
        // setEnabled(!readOnly) sets its final enabled state.
        if (this.chartModel.getSourceType() == 3) {
            linkCheckBox.setEnabled(false);
            linkCheckBox.setSelected(false);
        } else {
            linkCheckBox.setSelected(linked);
            if (!editing) {
                linkCheckBox.setSelected(false);
                linkCheckBox.setEnabled(false);
            } else {
                linkCheckBox.setThreeState(indeterminate);
                if (indeterminate) {
                    // State 1 is the mixed value that onLinkChanged reads back as indeterminate.
                    linkCheckBox.setState(1);
                }
            }
            linkCheckBox.setEnabled(!readOnly);
        }

        // Order matters. loadFormat first restores spinner values, negativeIndex, typeIndex and
        // locale tables from the stored code; applyCategory then rebuilds the code and the visible
        // widgets from those values. layingOut stays true across both, so list selections made
        // during the restore are ignored.
        this.loadFormat();
        this.applyCategory();
        this.layingOut = false;
    }

    /**
     * Resets indeterminate and marks the panel as editing before laying out, so the link box shows
     * the given linked flag and is enabled unless readOnly.
     */
    public void setFormat(AxisSettings chart, FormatSettings format, boolean linked, boolean readOnly) {
        this.chartModel = chart;
        this.formatSource = format;
        this.linked = linked;
        this.indeterminate = false;
        this.editing = true;
        this.readOnly = readOnly;
        this.layoutControls();
    }

    /**
     * Second layout pass for a given width. It puts the code label under the lowest widget the
     * current category shows, then stacks the field with the add button on its right and the link
     * box below. At widths up to DPIAdjust(283) the combo and button use fixed sizes; wider panels
     * stretch them to the width less DPIAdjust(46).
     */
    public void layoutForWidth(int width) {
        this.setSize(width, this.getPreferredHeight());
        int availableWidth = this.getWidth() - UIConstants.DPIAdjust(46);
        int statusY = 0;

        // Anchor per category: the category combo for -1, 0 and 9; the negative list for 1 and 2;
        // the currency combo for 3; the decimals spinner for 6 and 8; the type list for 7 and 10;
        // the locale combo for 4 and 5; the custom list for 11. Other values leave statusY at 0.
        switch (this.category) {
            case -1: 
            case 9: 
                statusY = this.categoryCombo.getY() + this.categoryCombo.getHeight() + LayoutMetrics.VERT_GAP * 2;
                break;
            case 0: 
                statusY = this.categoryCombo.getY() + this.categoryCombo.getHeight() + LayoutMetrics.VERT_GAP * 2;
                break;
            case 1: 
                statusY = this.negativeList.getPane().getY() + this.negativeList.getPane().getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 2: 
                statusY = this.negativeList.getPane().getY() + this.negativeList.getPane().getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 3: 
                statusY = this.currencyCombo.getY() + this.currencyCombo.getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 6: 
                statusY = this.decimalsSpinner.getY() + this.decimalsSpinner.getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 8: 
                statusY = this.decimalsSpinner.getY() + this.decimalsSpinner.getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 7: 
                statusY = this.typeList.getPane().getY() + this.typeList.getPane().getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 4: 
                statusY = this.localeCombo.getY() + this.localeCombo.getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 5: 
                statusY = this.localeCombo.getY() + this.localeCombo.getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 10: 
                statusY = this.typeList.getPane().getY() + this.typeList.getPane().getHeight() + LayoutMetrics.LABEL_GAP;
                break;
            case 11: 
                statusY = this.customList.getPane().getY() + this.customList.getPane().getHeight() + LayoutMetrics.LABEL_GAP;
        }

        int comboWidth = this.getWidth() <= UIConstants.DPIAdjust(283) ? UIConstants.DPIAdjust(215) : availableWidth - LayoutMetrics.LEFT_MARGIN;
        EBeanUtilities.setBounds(this.categoryCombo, this, LayoutMetrics.LEFT_MARGIN, LayoutMetrics.TOP_Y, comboWidth, SizeConstants.comboHeight);
        EBeanUtilities.setBounds(this.codeLabel, this, LayoutMetrics.LEFT_MARGIN, statusY, this.codeLabel.getWidth(), this.codeLabel.getHeight());
        int buttonX = this.getWidth() <= UIConstants.DPIAdjust(283) ? UIConstants.DPIAdjust(155) : availableWidth - SizeConstants.buttonWidth;
        // The button keeps the fixed height 2 * HALF_GAP. The field ends GAP_W left of the button,
        // so its width follows the button position.
        EBeanUtilities.setBounds(this.addButton, this, buttonX, this.codeLabel.getY() + this.codeLabel.getHeight() + LayoutMetrics.BUTTON_GAP,
                SizeConstants.buttonWidth, LayoutMetrics.HALF_GAP * 2);
        EBeanUtilities.setBounds(this.formatField, this, LayoutMetrics.LEFT_MARGIN, this.codeLabel.getY() + this.codeLabel.getHeight() + LayoutMetrics.SMALL_GAP,
                this.addButton.getX() - PanelSizes.GAP_W, SizeConstants.comboHeight);
        EBeanUtilities.setBounds(this.linkCheckBox, this, LayoutMetrics.LEFT_MARGIN, this.addButton.getY() + this.addButton.getHeight() + LayoutMetrics.BUTTON_GAP,
                this.linkCheckBox.getWidth(), this.linkCheckBox.getHeight());
        // Sized a second time because getPreferredHeight reads the link box that was just moved;
        // the first setSize used its old position.
        this.setSize(width, this.getPreferredHeight());
    }

    /**
     * The link box is the last widget stacked, so its bottom edge is the panel's height.
     */
    public int getPreferredHeight() {
        return this.linkCheckBox.getY() + this.linkCheckBox.getHeight();
    }

    private void removeCustomCategory() {
        int i;
        boolean b = false;
        for (i = this.comboCodes.length - 1; i >= 0;  --i) {
            if (this.comboCodes[i] == 10) {
                b = true;
            }
        }
        if (b) {
            if (this.comboCodes.length == 1) {
                this.comboItems = new String[]{this.categoryNames[0]};
                this.comboCodes = new int[1];
            } else {
                String[] comboItem = new String[this.comboCodes.length - 1];
                int[] arr = new int[this.comboCodes.length - 1];
                i = 0;
                int j = 0;

                while (i < this.comboCodes.length) {
                    if (this.comboCodes[i] != 10) {
                        comboItem[j] = this.comboItems[i];
                        arr[j++] = this.comboCodes[i];
                    }
                    ++i;
                }
                this.comboItems = comboItem;
                this.comboCodes = arr;
            }
        }

    }

    /**
     * Counts the zeros right after the first ".0" in currentCode. For "#,##0.000_ " the index
     * lands on '.', three '0's follow, and the spinner gets 3. A code without ".0", such as "0.#",
     * sets 0.
     */
    private void updateDecimals() {
        int index = this.currentCode.indexOf(".0");
        if (index == -1) {
            this.decimalsSpinner.setValue(0.0);
        } else {
            int zeros;
            for (zeros = 0; index + 1 < this.currentCode.length() && this.currentCode.charAt(index + 1) == '0'; ++index) {
                ++zeros;
            }
            this.decimalsSpinner.setValue(zeros);
        }
    }

    /**
     * Runs two passes: first an exact match, then a match on the first ';' section only. So code
     * "0.00" finds an entry "0.00;[Red]-0.00" when no entry equals it. A hit also stores its
     * position in typeIndex for the list-showing methods; -1 means no hit, and typeIndex keeps its
     * earlier value.
     */
    private int findIndex(String[] items) {
        int i = 0;
        int index = -1;

        int length = items.length;
        for (i = 0; i < length; ++i) {
            if (items[i].equals(this.currentCode)) {
                index = i;
                this.typeIndex = i;
                return index;
            }
        }

        for (i = 0; i < length; ++i) {
            String[] groups = items[i].split(";");
            if (groups[0] != null && groups[0].equals(this.currentCode)) {
                index = i;
                this.typeIndex = i;
                break;
            }
        }

        return index;
    }

    /**
     * Picks the currency combo entry from the symbols found in currentCode, or switches category
     * to 11 when the code fits no preset. A double quote between the second character and the
     * first ';' counts as literal text and makes the code custom.
     */
    private void selectCurrency() {
        if (this.currentCode.indexOf(';') != -1 && this.currentCode.substring(1, this.currentCode.indexOf(';')).contains("\"")) {
            this.category = 11;
        } else {
            int j;
            // No dollar or yen sign selects index 0; buildCurrencyPatterns gives that entry an
            // empty symbol.
            if (this.currentCode.indexOf("$") == -1 && this.currentCode.indexOf("￥") == -1 && this.currentCode.indexOf('¥') == -1) {
                this.currencyCombo.setSelectedItem(0);
            } else if (this.currentCode.indexOf(SheetConstants.LOCAL_CURRENCY) != -1 && this.currentCode.indexOf("[$¥-804]") == -1 && this.currentCode.indexOf("[$¥-7804]") == -1 && this.currentCode.indexOf("[$¥-411]") == -1) {
                this.currencyCombo.setSelectedItem(1);
            } else if ((this.currentCode.indexOf("$#") == -1 && this.currentCode.indexOf("$ *") == -1 && this.currentCode.indexOf("$*") == -1) || this.currentCode.indexOf("US$") != -1) {
                for (int i = 3; i < CurrencyPresets.CURRENCY_SYMBOLS.length; ++i) {
                    if (this.currentCode.indexOf(CurrencyPresets.CURRENCY_SYMBOLS[i]) != -1) {
                        this.currencyCombo.setSelectedItem(i);
                        return;
                    }
                }

                for (j = CurrencyPresets.CURRENCY_SYMBOLS.length; j < CurrencyPresets.CURRENCY_LABELS.length; ++j) {
                    if (this.currentCode.indexOf(this.currencyCombo.getItem(j).toString()) != -1) {
                        this.currencyCombo.setSelectedItem(j);
                        return;
                    }
                }

                this.category = 11;
            } else {
                // A '$' directly before the digits or fill characters selects index 2.
                this.currencyCombo.setSelectedItem(2);
            }
        }

    }

    /**
     * First normalises a localized red name to "Red", scanning COLOR_RED from its last entry and
     * replacing only the first name found; replaceAll reads that name as a regular expression.
     * Then it selects the first format that equals currentCode, or equals it once every '_' is
     * removed from both. With no match, the selection and negativeIndex stay as they were.
     */
    private void selectInList(String[] formats) {
        int j;
        for (j = FormatConstants.COLOR_RED.length; j-- > 0;) {
            if (this.currentCode.contains(FormatConstants.COLOR_RED[j])) {
                this.currentCode = this.currentCode.replaceAll(FormatConstants.COLOR_RED[j], "Red");
                break;
            }
        }

        j = 0;
        while (j < formats.length) {
            if (formats[j].equals(this.currentCode) || (formats[j].replace("_", "").equals(this.currentCode.replace("_", "")))) {
                this.negativeList.setSelectedIndex(j);                
                this.negativeList.ensureIndexIsVisible(j);
                this.negativeList.setAutoscrolls(true);               
                this.negativeIndex = j;
                break;
            }

            ++j;
        }
    }

    /**
     * Reads weight and label from formatSource into category and currentCode, then restores the
     * widget state so the next refreshFormat can rebuild the stored code. Weight -1 shows the
     * label as is. A null label with a non-zero weight becomes category -1 and leaves the field
     * untouched. An unrecognised weight becomes 0.
     */
    private void loadFormat() {
        this.category = this.formatSource.getWeight();
        this.currentCode = this.formatSource.getLabel();
        this.formatCode = this.currentCode;

        if (this.category == -1) {
            this.formatField.setText(this.formatCode);
        } else if (this.currentCode == null && this.category != 0) {
            this.category = -1;
        } else {
            // Categories 4 and 5 pick their own locale below; every other category shows the
            // shared localeIndex.
            if (this.category != 4 && this.category != 5) {
                this.localeCombo.setSelectedItem(localeIndex);
            }

            switch (this.category) {
                case 0:
                case 9:
                case 11: {
                    break;
                }
                case 6:
                case 8: {
                    this.updateDecimals();
                    break;
                }
                // The separator box is checked only when the code has a comma, and the group size
                // is read back by CellTextUtil. refreshFormat must run before selectInList, so
                // negativeFormats is built from the restored settings that the stored code is
                // compared against.
                case 1: {
                    this.alternateMode = false;
                    this.updateDecimals();
                    if (this.currentCode.indexOf(',') != -1) {
                        this.useSeparatorBox.setSelected(true);
                        this.separatorSpinner.setValue(CellTextUtil.getGroupingSize(this.currentCode));
                    }
                    this.refreshFormat();
                    this.selectInList(this.negativeFormats);
                    break;
                }
                // Grouping is restored without a comma check, because both currency builders
                // always insert a group prefix. selectCurrency may change the category to 11. The
                // negative list is restored only for 2, since category 3 joins its four codes into
                // one code and shows no list.
                case 2:
                case 3: 
                    this.updateDecimals();
                    this.separatorSpinner.setValue(CellTextUtil.getGroupingSize(this.currentCode));
                    this.selectCurrency();
                    if (this.category == 2) {
                        this.refreshFormat();
                        this.selectInList(this.negativeFormats);
                    }
                    break;
                // The search order depends on the static localeIndex, so the last used locale's
                // table is tried first. Each findIndex hit overwrites typeIndex, so the last hit
                // decides the list row shown. For localeIndex 1, a hit in NUMBER_CODES_ALT keeps
                // locale 1; a hit in NUMBER_CODES or DATE_CODES_ALT switches to locale 0; no hit
                // makes the code custom.
                case 4: {
                    switch (localeIndex) {
                        case 1: {
                            if (this.findIndex(FormatConstants.NUMBER_CODES_ALT) != -1) {
                                localeIndex = 1;
                                this.localeCombo.setSelectedItem(1);
                                this.typeItems = FormatConstants.NUMBER_ITEMS_ALT;
                                this.typeCodes = FormatConstants.NUMBER_CODES_ALT;
                            } else if (this.findIndex(FormatConstants.NUMBER_CODES) == -1 && this.findIndex(FormatConstants.DATE_CODES_ALT) == -1) {
                                this.category = 11;
                            } else {
                                localeIndex = 0;
                                this.localeCombo.setSelectedItem(0);
                                this.typeItems = FormatConstants.NUMBER_ITEMS;
                                this.typeCodes = FormatConstants.NUMBER_CODES;
                            }
                            break;
                        }
                        // For localeIndex 2, a hit in NUMBER_CODES or DATE_CODES_ALT wins first
                        // and selects locale 0. Otherwise NUMBER_CODES_ALT selects locale 1,
                        // FRACTION_CODES selects locale 2, and no hit makes the code custom.
                        case 2: {
                            if (this.findIndex(FormatConstants.NUMBER_CODES) == -1 && this.findIndex(FormatConstants.DATE_CODES_ALT) == -1) {
                                if (this.findIndex(FormatConstants.NUMBER_CODES_ALT) != -1) {
                                    localeIndex = 1;
                                    this.localeCombo.setSelectedItem(1);
                                    this.typeItems = FormatConstants.NUMBER_ITEMS_ALT;
                                    this.typeCodes = FormatConstants.NUMBER_CODES_ALT;
                                } else if (this.findIndex(FormatConstants.FRACTION_CODES) != -1) {
                                    localeIndex = 2;
                                    this.localeCombo.setSelectedItem(2);
                                    this.typeItems = FormatConstants.FRACTION_ITEMS;
                                    this.typeCodes = FormatConstants.FRACTION_CODES;
                                } else {
                                    this.category = 11;
                                }
                            } else {
                                localeIndex = 0;
                                this.localeCombo.setSelectedItem(0);
                                this.typeItems = FormatConstants.NUMBER_ITEMS;
                                this.typeCodes = FormatConstants.NUMBER_CODES;
                            }
                            break;
                        }
                        // Same order as the localeIndex 2 branch, except that CURRENCY_CODES is
                        // added to the locale-0 test.
                        default: {
                            if (this.findIndex(FormatConstants.NUMBER_CODES) == -1 && this.findIndex(FormatConstants.DATE_CODES_ALT) == -1 && this.findIndex(FormatConstants.CURRENCY_CODES) == -1) {
                                if (this.findIndex(FormatConstants.NUMBER_CODES_ALT) != -1) {
                                    localeIndex = 1;
                                    this.localeCombo.setSelectedItem(1);
                                    this.typeItems = FormatConstants.NUMBER_ITEMS_ALT;
                                    this.typeCodes = FormatConstants.NUMBER_CODES_ALT;
                                } else if (this.findIndex(FormatConstants.FRACTION_CODES) != -1) {
                                    localeIndex = 2;
                                    this.localeCombo.setSelectedItem(2);
                                    this.typeItems = FormatConstants.FRACTION_ITEMS;
                                    this.typeCodes = FormatConstants.FRACTION_CODES;
                                } else {
                                    this.category = 11;
                                }
                            } else {
                                localeIndex = 0;
                                this.localeCombo.setSelectedItem(0);
                                this.typeItems = FormatConstants.NUMBER_ITEMS;
                                this.typeCodes = FormatConstants.NUMBER_CODES;
                            }
                            break;
                        }
                    }
                    break;
                }
                // Same locale search for category 5, but against the NUMBER_VALUES tables. It
                // updates typeNames and categoryItems, the two tables that showCodeList and
                // onTypeSelected read for this category.
                case 5: 
                    switch (localeIndex) {
                        case 1: 
                            if (this.findIndex(FormatConstants.NUMBER_VALUES_ALT) != -1) {
                                localeIndex = 1;
                                this.localeCombo.setSelectedItem(1);
                                this.typeNames = FormatConstants.NUMBER_NAMES_ALT;
                                this.categoryItems = FormatConstants.NUMBER_VALUES_ALT;
                            } else if (this.findIndex(FormatConstants.NUMBER_VALUES) == -1) {
                                this.category = 11;
                            } else {
                                localeIndex = 0;
                                this.localeCombo.setSelectedItem(0);
                                this.typeNames = FormatConstants.NUMBER_NAMES;
                                this.categoryItems = FormatConstants.NUMBER_VALUES;
                            }
                            break;
                        default: 
                            if (this.findIndex(FormatConstants.NUMBER_VALUES) == -1) {
                                if (this.findIndex(FormatConstants.NUMBER_VALUES_ALT) != -1) {
                                    localeIndex = 1;
                                    this.localeCombo.setSelectedItem(1);
                                    this.typeNames = FormatConstants.NUMBER_NAMES_ALT;
                                    this.categoryItems = FormatConstants.NUMBER_VALUES_ALT;
                                } else {
                                    this.category = 11;
                                }
                            } else {
                                localeIndex = 0;
                                this.localeCombo.setSelectedItem(0);
                                this.typeNames = FormatConstants.NUMBER_NAMES;
                                this.categoryItems = FormatConstants.NUMBER_VALUES;
                            }
                            break;
                    }
                    break;
                // Categories 7 and 10 need a hit in ALT_CODES or SPECIAL_CODES; otherwise the code
                // is treated as custom.
                case 7: 
                    if (this.findIndex(FormatConstants.ALT_CODES) == -1) {
                        this.category = 11;
                    }
                    break;
                case 10: 
                    if (this.findIndex(FormatConstants.SPECIAL_CODES) == -1) {
                        this.category = 11;
                    }
                    break;
                default: 
                    this.category = 0;
            }

            int index = -1;
            if (this.comboCodes != null) {
                int customPos = 0;

                for (int i = this.comboCodes.length - 1; i >= 0;  --i) {
                    if (this.comboCodes[i] == this.category) {
                        index = i;
                        break;
                    }

                    if (this.comboCodes[i] == 10) {
                        customPos = i;
                    }
                }

                if (index == -1) {
                    int fallback = customPos;
                }
            }

            // The field shows the display form, with localized color names, while formatCode keeps
            // the code as stored.
            String displayText = this.toDisplayCode(this.formatCode);
            this.formatField.setText(displayText);
        }
    }

    /**
     * Clears isNewFormat, so a later unlink no longer forces category 0 once the user has chosen
     * one.
     */
    private void onCategoryChanged(ActionEvent e) {
        this.isNewFormat = false;

        this.applyCategory();

        if (this.clearButton != null) {
            this.clearButton.setEnabled(true);
        }

    }

    /**
     * Maps the combo index through comboCodes. An index of -1 means no selection; showCategory
     * then hides every optional widget and shows none.
     */
    private void applyCategory() {
        this.previousCategory = this.category;
        this.category = this.categoryCombo.getIndex(this.categoryCombo.getSelectedItem());
        if (this.category != -1) {
            this.category = this.comboCodes[this.category];
        }

        this.showCategory(this.category);
        if (this.notifyMode == 1) {
            this.notifyListener();
        }

    }

    /**
     * Only the category-dependent widgets are hidden; the code label, field, add button and link
     * box stay. Each show method below turns its own subset back on.
     */
    private void hideControls() {
        this.decimalsSpinner.setVisible(false);
        this.negativeList.setVisible(false);
        this.separatorSpinner.setVisible(false);
        this.useSeparatorBox.setVisible(false);
        this.currencyCombo.setVisible(false);
        this.currencyLabel.setVisible(false);
        this.localeLabel.setVisible(false);
        this.typeList.setVisible(false);
        this.localeCombo.setVisible(false);
        this.customList.setVisible(false);
    }

    private void showGeneral() {
        this.formatCode = "General";
        this.formatField.setText(this.formatCode);
    }

    /**
     * The separator spinner is enabled only while the separator box is checked, matching
     * onUseSeparatorChanged. refreshFormat runs last, so the code reflects the shown settings.
     */
    private void showNumberControls() {
        this.separatorSpinner.setVisible(true);
        this.decimalsSpinner.setVisible(true);
        this.useSeparatorBox.setVisible(true);

        if (this.useSeparatorBox.isSelected()) {
            this.separatorSpinner.setEnabled(true);
        } else {
            this.separatorSpinner.setEnabled(false);
        }

        this.decimalsSpinner.setEnabled(true);
        this.negativeList.setVisible(true);        
        this.refreshFormat();
    }

    /**
     * The currency category adds the negative list to the controls shared with accounting.
     */
    private void showNegativeControls() {
        this.negativeList.setVisible(true);
        this.showCurrencyControls();
    }

    /**
     * Here the separator spinner is always enabled, because buildCurrencyPatterns and
     * buildAccountingPatterns always apply a group size. The label is placed 50 pixels left of the
     * combo.
     */
    private void showCurrencyControls() {
        this.decimalsSpinner.setVisible(true);
        this.separatorSpinner.setVisible(true);
        this.currencyCombo.setVisible(true);
        this.currencyLabel.setVisible(true);
        this.separatorSpinner.setEnabled(true);
        this.currencyLabel.added(this, this.currencyCombo.getX() - 50, this.currencyCombo.getY());
        this.refreshFormat();
    }

    /**
     * Lists typeItems and selects typeIndex, or 0 when typeIndex is past the end, for instance
     * after switching to a shorter locale table. Unless layingOut is set, that selection reaches
     * onTypeSelected, which takes formatCode from typeCodes at the same index.
     */
    private void showTypeList() {
        this.typeList.setVisible(true);
        this.localeCombo.setVisible(true);
        this.typeSelection = this.typeIndex;
        if (this.typeSelection >= this.typeItems.length) {
            this.typeSelection = 0;
        }

        this.localeLabel.setVisible(true);
        this.localeLabel.added(this, this.localeCombo.getX() - 120, this.localeCombo.getY());
        this.typeList.setListData(this.typeItems);
        this.typeList.setSelectedIndex(this.typeSelection);
        this.typeList.ensureIndexIsVisible(this.typeList.getSelectedIndex());
    }

    /**
     * Same as showTypeList but lists typeNames; onTypeSelected then reads categoryItems for
     * category 5.
     */
    private void showCodeList() {
        this.typeList.setVisible(true);
        this.localeCombo.setVisible(true);
        this.typeSelection = this.typeIndex;
        if (this.typeSelection >= this.typeNames.length) {
            this.typeSelection = 0;
        }

        this.localeLabel.setVisible(true);
        this.localeLabel.added(this, this.localeCombo.getX() - 120, this.localeCombo.getY());
        this.typeList.setListData(this.typeNames);
        this.typeList.setSelectedIndex(this.typeSelection);
        this.typeList.ensureIndexIsVisible(this.typeList.getSelectedIndex());
    }

    /**
     * Enables the spinner as well as showing it; showDecimals only shows it.
     */
    private void showEnabledDecimals() {
        this.decimalsSpinner.setVisible(true);
        this.decimalsSpinner.setEnabled(true);
        this.refreshFormat();
    }

    /**
     * Uses the fixed ALT_ITEMS captions regardless of locale; onTypeSelected maps a pick to
     * ALT_CODES at the same index.
     */
    private void showAltList() {
        this.typeList.setVisible(true);
        this.typeSelection = this.typeIndex;
        if (this.typeSelection >= FormatConstants.ALT_ITEMS.length) {
            this.typeSelection = 0;
        }

        this.typeList.setListData(FormatConstants.ALT_ITEMS);
        this.typeList.setSelectedIndex(this.typeSelection);
        this.typeList.ensureIndexIsVisible(this.typeList.getSelectedIndex());
    }

    private void showDecimals() {
        this.decimalsSpinner.setVisible(true);
        this.refreshFormat();
    }

    /**
     * Only sets the code; actionPerformed writes it into formatField after onCategoryChanged
     * returns.
     */
    private void showText() {
        this.formatCode = "@";
    }

    /**
     * Shows FRACTION_SAMPLES captions; for category 10, onTypeSelected maps a pick to
     * SPECIAL_CODES at the same index. The selection is not scrolled into view here.
     */
    private void showFractionList() {
        this.typeList.setVisible(true);
        this.typeSelection = this.typeIndex;
        if (this.typeSelection >= FormatConstants.FRACTION_SAMPLES.length) {
            this.typeSelection = 0;
        }

        this.typeList.setListData(FormatConstants.FRACTION_SAMPLES);
        this.typeList.setSelectedIndex(this.typeSelection);
    }

    /**
     * For display, a General keyword at its first occurrence is swapped for CATEGORY_NAMES[0] so
     * it can match the first built-in list entry. When the previous category was 4, the code is
     * stored with its date slashes turned into dashes. Finally the field and list selection follow
     * the display form.
     */
    private void showCustomList() {
        this.customList.setVisible(true);
        String code = this.formatCode;
        String displayCode = code;
        if (code != null) {
            int index = code.indexOf("General");
            if (index != -1 && FormatParser.isKeywordAt(code, index)) {
                code = code.replace("General", FormatConstants.CATEGORY_NAMES[0]);
            }

            displayCode = this.toDisplayCode(code);
        }

        if (this.previousCategory == 4) {
            this.formatCode = this.normalizeDateFormat(code);
        } else if (code != null && code.length() > 0 && code.indexOf("\\") != -1) {
            this.convertEscapes(code, false);
        } else {
            this.formatCode = code;
        }

        this.formatField.setText(displayCode);
        this.selectCustomItem(displayCode);
    }

    /**
     * Scans NUMBER_CODES from the last entry. An exact match that contains '/' gets every '/'
     * turned into '-' and "AM/PM" restored. Without a match, a code containing y, m or d plus '/'
     * gets the same change, with "am/pm" also restored. For example, "h:mm AM/PM" contains 'm' and
     * '/', becomes "h:mm AM-PM", and is restored to "h:mm AM/PM".
     */
    private String normalizeDateFormat(String code) {
        int i = FormatConstants.NUMBER_CODES.length;
        String result;
        do {
            if (i-- <= 0) {
                if ((code.contains("y") || code.contains("m") || code.contains("d")) && code.contains("/")) {
                    result = code.replace('/', '-');
                    if (result.contains("AM-PM")) {
                        result = result.replace("AM-PM", "AM/PM");
                    }

                    if (result.contains("am-pm")) {
                        result = result.replace("am-pm", "am/pm");
                    }
                } else {
                    result = code;
                }

                return result;
            }
        } while (!FormatConstants.NUMBER_CODES[i].equals(code) || !code.contains("/"));

        result = code.replace('/', '-');
        if (result.contains("AM-PM")) {
            result = result.replace("AM-PM", "AM/PM");
        }

        return result;
    }

    /**
     * Always hides every optional widget first, so switching categories never leaves the previous
     * category's widgets visible. Categories 0 and 9 only set the code and show no extra widgets.
     */
    private void showCategory(int category) {
        this.hideControls();
        this.alternateMode = false;
        switch (category) {
            case 0: {
                this.showGeneral();
                break;
            }
            case 1: {
                this.alternateMode = false;
                this.showNumberControls();
                break;
            }
            case 2: {
                this.showNegativeControls();
                break;
            }
            case 3: {
                this.showCurrencyControls();
                break;
            }
            case 4: {
                this.showTypeList();
                break;
            }
            case 5: {
                this.showCodeList();
                break;
            }
            case 6: {
                this.showEnabledDecimals();
                break;
            }
            case 7: {
                this.showAltList();
                break;
            }
            case 8: {
                this.showDecimals();
                break;
            }
            case 9: {
                this.showText();
                break;
            }
            case 10: {
                this.showFractionList();
                break;
            }
            case 11: {
                this.showCustomList();
            }
        }

    }

    /**
     * Ignores adjusting events and cleared selections (-1). Indices above 4 fall back to 0,
     * because negativeFormats has five slots.
     */
    private void onNegativeSelected(ListSelectionEvent e) {
        this.negativeIndex = this.negativeList.getSelectedIndex();
        if (!e.getValueIsAdjusting() && this.negativeIndex != -1) {
            if (this.alternateMode) {
                this.formatCode = this.alternateFormats[this.negativeIndex];
            } else {
                this.negativeIndex = this.negativeIndex > 4 ? 0 : this.negativeIndex;
                this.formatCode = this.negativeFormats[this.negativeIndex];
            }

            this.formatField.setText(this.toDisplayCode(this.formatCode));
            this.notifyListener();
        }

    }

    private void onDecimalsChanged() {
        this.refreshFormat();
    }

    private void onSeparatorChanged() {
        this.refreshFormat();
    }

    /**
     * Enables the separator spinner exactly when the box is checked, then rebuilds, so the number
     * code gains or loses its group prefix at once.
     */
    private void onUseSeparatorChanged() {
        if (this.useSeparatorBox.isSelected()) {
            this.separatorSpinner.setEnabled(true);
        } else {
            this.separatorSpinner.setEnabled(false);
        }

        this.refreshFormat();
    }

    /**
     * With decimals 2, separator 3 and the box checked, digits goes from "12345.21" to "12,345.21"
     * and pattern from "0.00" to "#,##0.00". Slot 0 then becomes "#,##0.00_ ;[Red]-#,##0.00_ " and
     * slot 3 "#,##0.00_);(#,##0.00)". The code is taken from slot listIndex.
     */
    private void buildNumberPatterns() {
        if (this.useSeparatorBox.isSelected()) {
            int value = (int) this.separatorSpinner.getValue();
            // Inserting at 5 minus the group size into "12345" gives "12,345" for 3 and "1,2345"
            // for 4. The grouping character comes from ArgSeparator, so the preview follows the
            // locale separator.
            this.digits.insert(5 - value, ArgSeparator.getGroupingSeparator());
            this.pattern.insert(0, value == 3 ? "#,##" : "#,###");
        }

        // Preview slots 0 and 1 share text, as do 3 and 4; in each pair the codes differ only by
        // the red color section.
        this.negativeItems[0] = "-" + this.digits.toString();
        this.negativeItems[1] = "-" + this.digits.toString();
        this.negativeItems[2] = this.digits.toString();
        this.negativeItems[3] = "(" + this.digits.toString() + ")";
        this.negativeItems[4] = this.negativeItems[3];
        this.negativeList.setListData(this.negativeItems);
        String posFormat = this.pattern.toString();
        // In the code, "_ " and "_)" reserve the width of a space or a ')' so positive values line
        // up with negatives shown in parentheses.
        this.negativeFormats[0] = posFormat + "_ ;[" + "Red" + "]-" + posFormat + "_ ";
        this.negativeFormats[1] = posFormat + "_ ";
        this.negativeFormats[2] = posFormat + ";[" + "Red" + "]" + posFormat;
        this.negativeFormats[3] = posFormat + "_);(" + posFormat + ")";
        this.negativeFormats[4] = posFormat + "_);[" + "Red" + "](" + posFormat + ")";
        this.negativeList.setSelectedIndex(this.listIndex);
        this.formatCode = this.negativeFormats[this.listIndex];
    }

    /**
     * Unlike the number category, grouping is always applied here. The symbol and the format type
     * both come from the currency combo index, and the code and preview builders then share that
     * type so the list text matches the codes.
     */
    private void buildCurrencyPatterns() {
        int currencyIndex = (int) this.separatorSpinner.getValue();
        this.digits.insert(5 - currencyIndex, ArgSeparator.getGroupingSeparator());
        this.pattern.insert(0, currencyIndex == 3 ? "#,##" : "#,###");
        byte formatType;
        if (this.currencyCombo.getIndex(this.currencyCombo.getSelectedItem()) != 0) {
            // The symbol is the caption text before its first space. "R$" gets a trailing space so
            // the preview keeps it apart from the digits. Index 0 gives an empty symbol.
            StringTokenizer tokenizer = new StringTokenizer(this.currencyCombo.getSelectedItem().toString(), " ");
            this.currencySymbol = tokenizer.nextToken();
            if (this.currencySymbol.equals("R$")) {
                this.currencySymbol = "R$ ";
            }
        } else {
            this.currencySymbol = "";
        }

        // The variable is reused to hold the combo index. Captions past CURRENCY_TYPES use type 4
        // with the caption wrapped as "[$caption]" in the code.
        currencyIndex = this.currencyCombo.getIndex(this.currencyCombo.getSelectedItem());
        if (currencyIndex < CurrencyPresets.CURRENCY_TYPES.length) {
            formatType = CurrencyPresets.CURRENCY_TYPES[currencyIndex];
            this.currencyCode = CurrencyPresets.CURRENCY_SYMBOLS[currencyIndex];
        } else {
            formatType = 4;
            this.currencyCode = "[$" + this.currencyCombo.getSelectedItem().toString() + "]";
        }

        this.buildNegativeFormats(formatType);
        this.buildNegativeList(formatType);
    }

    /**
     * Each type fixes where currencyCode sits (before or after the pattern, with or without a
     * space) and how the minus is written. Slots are red minus, plain, red unsigned, parentheses
     * and red parentheses, except types 5 and 7, which use minus signs in slots 3 and 4. With type
     * 2, code C and pattern "#,##0.00", slot 3 is "C #,##0.00_);(C #,##0.00)".
     */
    private void buildNegativeFormats(int type) {
        switch (type) {
            case 0: {
                String code = this.currencyCode + this.pattern.toString();
                this.negativeFormats[0] = code + ";" + "[" + "Red" + "]-" + code;
                this.negativeFormats[1] = code;
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "](" + code + ")";
                break;
            }
            case 1: {
                String code = this.currencyCode + this.pattern.toString();
                this.negativeFormats[0] = code + ";" + "[" + "Red" + "]-" + code;
                this.negativeFormats[1] = code + ";" + "-" + code;
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "](" + code + ")";
                break;
            }
            case 2: {
                String code = this.currencyCode + " " + this.pattern.toString();
                this.negativeFormats[0] = code + ";" + "[" + "Red" + "]-" + code;
                this.negativeFormats[1] = code + ";" + "-" + code;
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "](" + code + ")";
                break;
            }
            case 3: {
                String code = this.pattern.toString() + " " + this.currencyCode;
                this.negativeFormats[0] = code + ";" + "[" + "Red" + "]-" + code;
                this.negativeFormats[1] = code + ";" + "-" + code;
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "](" + code + ")";
                break;
            }
            case 4: {
                String code = this.currencyCode + " " + this.pattern.toString();
                this.negativeFormats[0] = code + ";" + "[" + "Red" + "]" + this.currencyCode + " -" + this.pattern.toString();
                this.negativeFormats[1] = code + ";" + this.currencyCode + " -" + this.pattern.toString();
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "](" + code + ")";
                break;
            }
            case 5: {
                String code = this.currencyCode + this.pattern.toString();
                this.negativeFormats[0] = code + ";[" + "Red" + "]-" + code;
                this.negativeFormats[1] = code + ";" + "-" + code;
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + ";-" + code;
                this.negativeFormats[4] = code + ";[" + "Red" + "]-" + code;
                break;
            }
            case 6: {
                String code = this.pattern.toString() + " " + this.currencyCode;
                this.negativeFormats[0] = code + "_-;[" + "Red" + "]" + code + "-";
                this.negativeFormats[1] = code + "_-;" + code + "-";
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "](" + code + ")";
                break;
            }
            case 7: {
                String code = this.currencyCode + " " + this.pattern.toString();
                this.negativeFormats[0] = code + ";[" + "Red" + "]-" + code;
                this.negativeFormats[1] = code + ";-" + code;
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + ";-" + code;
                this.negativeFormats[4] = code + ";[" + "Red" + "]-" + code;
                break;
            }
            case 8: {
                String code = this.pattern.toString() + this.currencyCode;
                this.negativeFormats[0] = code + ";[" + "Red" + "]-" + code;
                this.negativeFormats[1] = code + ";-" + code;
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);" + "(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "]" + "(" + code + ")";
                break;
            }
            case 9: {
                String code = this.currencyCode + " " + this.pattern.toString();
                this.negativeFormats[0] = code + "_-;[" + "Red" + "]" + code + " -";
                this.negativeFormats[1] = code + "_-;" + code + " -";
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);" + "(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "]" + "(" + code + ")";
                break;
            }
            case 10: {
                String code = this.pattern.toString() + " " + this.currencyCode;
                this.negativeFormats[0] = this.pattern.toString() + "_- " + this.currencyCode + ";[" + "Red" + "]" + this.pattern.toString() + "- " + this.currencyCode;
                this.negativeFormats[1] = this.pattern.toString() + "_- " + this.currencyCode + ";" + this.pattern.toString() + "- " + this.currencyCode;
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "](" + code + ")";
                break;
            }
            case 11: {
                String code = this.currencyCode + this.pattern.toString();
                this.negativeFormats[0] = code + ";[" + "Red" + "]" + this.currencyCode + "-" + this.pattern.toString();
                this.negativeFormats[1] = code + ";" + this.currencyCode + "-" + this.pattern.toString();
                this.negativeFormats[2] = code + ";[" + "Red" + "]" + code;
                this.negativeFormats[3] = code + "_);(" + code + ")";
                this.negativeFormats[4] = code + "_);[" + "Red" + "](" + code + ")";
            }
        }

        // Clamped so a stale listIndex cannot run past the five slots.
        this.listIndex = this.listIndex > 4 ? 0 : this.listIndex;
        this.formatCode = this.negativeFormats[this.listIndex];
    }

    /**
     * Preview text mirrors the layout of the same type in buildNegativeFormats. With type 3,
     * symbol S and digits "12,345.21", slot 0 is "-12,345.21 S" and slot 3 is "(12,345.21 S)".
     * Unlisted types leave the previous preview text in place.
     */
    private void buildNegativeList(int type) {
        String sign;
        String fullNumber;
        switch (type) {
            case 0:
            case 1: {
                this.negativeItems[0] = "-" + this.currencySymbol + this.digits.toString();
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.currencySymbol + this.digits.toString();
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 2: {
                this.negativeItems[0] = "-" + this.currencySymbol + " " + this.digits.toString();
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.currencySymbol + " " + this.digits.toString();
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 3: {
                this.negativeItems[0] = "-" + this.digits.toString() + " " + this.currencySymbol;
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.digits.toString() + " " + this.currencySymbol;
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 4: {
                this.negativeItems[0] = this.currencySymbol + " -" + this.digits.toString();
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.currencySymbol + " " + this.digits.toString();
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 5: {
                this.negativeItems[0] = "-" + this.currencySymbol + "-" + this.digits.toString();
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.currencySymbol + this.digits.toString();
                this.negativeItems[3] = "-" + this.currencySymbol + this.digits.toString();
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 6: {
                this.negativeItems[0] = this.digits.toString() + " " + this.currencySymbol + "-";
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.digits.toString() + " " + this.currencySymbol;
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 7: {
                this.negativeItems[0] = "-" + this.currencySymbol + " " + this.digits.toString();
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.currencySymbol + " " + this.digits.toString();
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 8: {
                this.negativeItems[0] = "-" + this.digits.toString() + this.currencySymbol;
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.digits.toString() + this.currencySymbol;
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 9: {
                this.negativeItems[0] = this.currencySymbol + " " + this.digits.toString() + "-";
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.currencySymbol + " " + this.digits.toString();
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 10: {
                this.negativeItems[0] = this.digits.toString() + "- " + this.currencySymbol;
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.digits.toString() + " " + this.currencySymbol;
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            case 11: {
                this.negativeItems[0] = this.currencySymbol + "-" + this.digits.toString();
                this.negativeItems[1] = this.negativeItems[0];
                this.negativeItems[2] = this.currencySymbol + this.digits.toString();
                sign = "(";
                fullNumber = this.negativeItems[2];
                this.negativeItems[3] = sign + fullNumber + ")";
                this.negativeItems[4] = this.negativeItems[3];
                break;
            }
            default:
                break;
        }

        this.listIndex = this.listIndex > 4 ? 0 : this.listIndex;
        this.negativeList.setListData(this.negativeItems);
        this.negativeList.setSelectedIndex(this.listIndex);
    }

    private void buildAccountingPatterns() {
        int currencyIndex = (int) this.separatorSpinner.getValue();
        this.pattern.insert(0, currencyIndex == 3 ? "#,##" : "#,###");
        byte accountingType;
        // Combo entries past ACCOUNTING_TYPES use type 4 with the caption wrapped as "[$caption]".
        currencyIndex = this.currencyCombo.getIndex(this.currencyCombo.getSelectedItem());
        if (currencyIndex < CurrencyPresets.ACCOUNTING_TYPES.length) {
            accountingType = CurrencyPresets.ACCOUNTING_TYPES[currencyIndex];
            this.currencyCode = CurrencyPresets.CURRENCY_SYMBOLS[currencyIndex];
        } else {
            accountingType = 4;
            this.currencyCode = "[$" + this.currencyCombo.getSelectedItem().toString() + "]";
        }

        switch (accountingType) {
            case 0: {
                this.negativeFormats[0] = "_ " + this.currencyCode + "* " + this.pattern.toString() + "_ ";
                this.negativeFormats[1] = "_ " + this.currencyCode + "* " + "-" + this.pattern.toString() + "_ ";
                // The zero section prints a quoted dash followed by one '?' per decimal place, so
                // zeros align with the decimal column. In format code syntax, "* " repeats a space
                // to fill the cell width.
                this.negativeFormats[2] = "_ " + this.currencyCode + "* \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_ ";
                this.negativeFormats[3] = "_ @_ ";
                break;
            }
            case 1: {
                this.negativeFormats[0] = "_-" + this.currencyCode + "* " + this.pattern.toString() + "_-";
                this.negativeFormats[1] = "-" + this.currencyCode + "* " + this.pattern.toString() + "_-";
                this.negativeFormats[2] = "_-" + this.currencyCode + "* \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_-";
                this.negativeFormats[3] = "_-@_-";
                break;
            }
            case 2: {
                this.negativeFormats[0] = "_-" + this.currencyCode + "* " + this.pattern.toString() + "_ ";
                this.negativeFormats[1] = "_-" + this.currencyCode + "* " + "-" + this.pattern.toString() + " ";
                this.negativeFormats[2] = "_-" + this.currencyCode + "* \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_ ";
                this.negativeFormats[3] = "_-@_ ";
                break;
            }
            case 3: {
                this.negativeFormats[0] = "_-* " + this.pattern.toString() + " " + this.currencyCode + "_-" ;
                this.negativeFormats[1] = "-* " + this.pattern.toString() + " " + this.currencyCode + "_-";
                this.negativeFormats[2] = "_-* \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + " " + this.currencyCode + "_-";
                this.negativeFormats[3] = "_-@_-";
                break;
            }
            case 4: {
                this.negativeFormats[0] = "_ " + this.currencyCode + "* " + this.pattern.toString() + "_ ";
                this.negativeFormats[1] = "_ " + this.currencyCode + "* " + "-" + this.pattern.toString() + "_ ";
                this.negativeFormats[2] = "_ " + this.currencyCode + "* \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_ ";
                this.negativeFormats[3] = "_ @_ ";
                break;
            }
            case 5: {
                this.negativeFormats[0] = "_-" + this.currencyCode + "* " + this.pattern.toString() + "_-";
                this.negativeFormats[1] = "-" + this.currencyCode + "* " + this.pattern.toString() + "_-";
                this.negativeFormats[2] = "_-" + this.currencyCode + "* \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_-";
                this.negativeFormats[3] = "_-@_-";
                break;
            }
            case 6: {
                this.negativeFormats[0] = "_ * " + this.pattern.toString() + "  " + this.currencyCode + "_-";
                this.negativeFormats[1] = "_ * " + this.pattern.toString() + "  " + this.currencyCode + "-";
                this.negativeFormats[2] = "_ * \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + this.currencyCode + "_- ";
                this.negativeFormats[3] = "_ @_ ";
                break;
            }
            case 7: {
                this.negativeFormats[0] = "_-" + this.currencyCode + " * " + this.pattern.toString() + "_-";
                this.negativeFormats[1] = "-" + this.currencyCode + " * " + this.pattern.toString() + "_-";
                this.negativeFormats[2] = "_-" + this.currencyCode + " * \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_-";
                this.negativeFormats[3] = "_-@_-";
                break;
            }
            case 8: {
                this.negativeFormats[0] = "_-* " + this.pattern.toString() + this.currencyCode + "_-";
                this.negativeFormats[1] = "-* " + this.pattern.toString() + this.currencyCode + "_-";
                this.negativeFormats[2] = "_-* \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + this.currencyCode + "_-";
                this.negativeFormats[3] = "_-@_-";
                break;
            }
            case 9: {
                this.negativeFormats[0] = "_-" + this.currencyCode + " * " + this.pattern.toString() + "_-";
                this.negativeFormats[1] = "_-" + this.currencyCode + " * " + this.pattern.toString() + "-";
                this.negativeFormats[2] = "_-" + this.currencyCode + " * \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_-";
                this.negativeFormats[3] = "_-@_-";
                break;
            }
            case 10: {
                this.negativeFormats[0] = "_-" + this.currencyCode + " * " + this.pattern.toString() + "_-";
                this.negativeFormats[1] = this.currencyCode + " * " + "-" + this.pattern.toString() + " ";
                this.negativeFormats[2] = "_-" + this.currencyCode + " * \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_-";
                this.negativeFormats[3] = "_-@_ ";
                break;
            }
            case 11: {
                this.negativeFormats[0] = "_ " + this.currencyCode + " * " + this.pattern.toString() + "_ ";
                this.negativeFormats[1] = "_ " + this.currencyCode + " * " + "-" + this.pattern.toString() + "_ ";
                this.negativeFormats[2] = "_ " + this.currencyCode + " * \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + "_ ";
                this.negativeFormats[3] = "_ @_ ";
                break;
            }
            case 12: {
                this.negativeFormats[0] = "_-* " + this.pattern.toString() + " " + this.currencyCode + "_-";
                this.negativeFormats[1] = "_-* " + this.pattern.toString() + " " + this.currencyCode + "_-";
                this.negativeFormats[2] = "_-* \"-\"" + this.repeat((int) this.decimalsSpinner.getValue(),
                        "?") + this.currencyCode + "_- ";
                this.negativeFormats[3] = "_-@_-";
            }
        }

        // Sections are joined in the order positive, negative, zero, text.
        this.formatCode = this.negativeFormats[0] + ";" + this.negativeFormats[1] + ";" + this.negativeFormats[2] + ";" + this.negativeFormats[3];
    }

    /**
     * With decimals 1 the code is "0.0%".
     */
    private void buildPercentPattern() {
        this.formatCode = this.pattern.toString() + "%";
    }

    /**
     * With decimals 2 the code is "0.00E+00"; with 0 decimals the pattern is just "0", which is
     * replaced by "0.E+00".
     */
    private void buildScientificPattern() {
        this.formatCode = this.pattern.toString() + "E+00";
        if (this.decimalsSpinner.getValue() == 0.0) {
            this.formatCode = this.pattern.toString() + ".E+00";
        }

    }

    @Override
    public void refreshFormat() {
        this.digits = new StringBuffer("12345");
        this.pattern = new StringBuffer("0");
        this.listIndex = this.negativeIndex;
        int value;
        // With decimals 2 and '.' as decimal separator, pattern becomes "0.00" and digits "12345."
        // before the loop below.
        if ((int) this.decimalsSpinner.getValue() >= 1) {
            this.digits.append(ArgSeparator.getDecimalSeparator());
            this.pattern.append(".");
            this.pattern.append(this.repeat((int) this.decimalsSpinner.getValue(), "0"));
        }

        // Preview decimals count down from the place count, so 2 gives "21" and 3 gives "321",
        // making "12345.321".
        for (value = (int) this.decimalsSpinner.getValue(); value > 0; --value) {
            this.digits.append(Integer.toString(value % 10));
        }

        switch (this.category) {
            case 1: {
                this.buildNumberPatterns();
                break;
            }
            case 2: {
                this.buildCurrencyPatterns();
                break;
            }
            case 3: {
                this.buildAccountingPatterns();
                break;
            }
            case 6: {
                this.buildPercentPattern();
                break;
            }
            case 8: {
                this.buildScientificPattern();
            }
        }

        String displayText = this.toDisplayCode(this.formatCode);
        this.formatField.setText(displayText);
        this.notifyListener();
    }

    /**
     * Only codes with a bracket are touched. The selector is the constant LOCALE_ALT, so English
     * color names in brackets become element 0 of each color table, and the CHF tag is shown as
     * "[$CHF-fr-CH]". toStorageFormat and convertEscapes reverse these.
     */
    private String toDisplayCode(String code) {
        if (code != null && (code.indexOf('[') != -1 || code.indexOf(']') != -1)) {
            switch (LOCALE_ALT) {
                case LOCALE_DEFAULT: {
                    if (code.indexOf("[" + "Red" + "]") != -1) {
                        code = code.replace("[" + "Red" + "]", "[" + FormatConstants.COLOR_RED[2] + "]");
                    }

                    if (code.indexOf("[" + "Black" + "]") != -1) {
                        code = code.replace("[" + "Black" + "]", "[" + FormatConstants.COLOR_BLACK[2] + "]");
                    }

                    if (code.indexOf("[" + "Blue" + "]") != -1) {
                        code = code.replace("[" + "Blue" + "]", "[" + FormatConstants.COLOR_BLUE[2] + "]");
                    }

                    if (code.indexOf("[" + "Yellow" + "]") != -1) {
                        code = code.replace("[" + "Yellow" + "]", "[" + FormatConstants.COLOR_YELLOW[2] + "]");
                    }

                    if (code.indexOf("[" + "Cyan" + "]") != -1) {
                        code = code.replace("[" + "Cyan" + "]", "[" + FormatConstants.COLOR_CYAN[2] + "]");
                    }

                    if (code.indexOf("[" + "Green" + "]") != -1) {
                        code = code.replace("[" + "Green" + "]", "[" + FormatConstants.COLOR_GREEN[2] + "]");
                    }

                    if (code.indexOf("[" + "Magenta" + "]") != -1) {
                        code = code.replace("[" + "Magenta" + "]", "[" + FormatConstants.COLOR_MAGENTA[2] + "]");
                    }

                    if (code.indexOf("[" + "White" + "]") != -1) {
                        code = code.replace("[" + "White" + "]", "[" + FormatConstants.COLOR_WHITE[2] + "]");
                    }
                    break;
                }
                case LOCALE_ALT: 
                case LOCALE_THIRD: {
                    if (code.indexOf("[" + "Red" + "]") != -1) {
                        code = code.replace("[" + "Red" + "]", "[" + FormatConstants.COLOR_RED[0] + "]");
                    }

                    if (code.indexOf("[" + "Black" + "]") != -1) {
                        code = code.replace("[" + "Black" + "]", "[" + FormatConstants.COLOR_BLACK[0] + "]");
                    }

                    if (code.indexOf("[" + "Blue" + "]") != -1) {
                        code = code.replace("[" + "Blue" + "]", "[" + FormatConstants.COLOR_BLUE[0] + "]");
                    }

                    if (code.indexOf("[" + "Yellow" + "]") != -1) {
                        code = code.replace("[" + "Yellow" + "]", "[" + FormatConstants.COLOR_YELLOW[0] + "]");
                    }

                    if (code.indexOf("[" + "Cyan" + "]") != -1) {
                        code = code.replace("[" + "Cyan" + "]", "[" + FormatConstants.COLOR_CYAN[0] + "]");
                    }

                    if (code.indexOf("[" + "Green" + "]") != -1) {
                        code = code.replace("[" + "Green" + "]", "[" + FormatConstants.COLOR_GREEN[0] + "]");
                    }

                    if (code.indexOf("[" + "Magenta" + "]") != -1) {
                        code = code.replace("[" + "Magenta" + "]", "[" + FormatConstants.COLOR_MAGENTA[0] + "]");
                    }

                    if (code.indexOf("[" + "White" + "]") != -1) {
                        code = code.replace("[" + "White" + "]", "[" + FormatConstants.COLOR_WHITE[0] + "]");
                    }

                    if (code.indexOf("[$CHF-100C]") != -1) {
                        code = code.replace("[$CHF-100C]", "[$CHF-fr-CH]");
                    }
                    break;
                }
                default:
                    break;
            }
        }

        return code;
    }

    /**
     * Selects the list entry equal to code and scrolls to it. When nothing matches, it clears the
     * selection and scrolls to the top. A null or empty code first selects row 1 and is then
     * searched as CATEGORY_NAMES[0]; a hit moves the selection there.
     */
    private void selectCustomItem(String code) {
        int i = 0;
        boolean found = false;
        int size = this.customList.getModel().getSize();
        if (code == null || code != null && code.length() == 0) {
            this.customList.setSelectedIndex(1);
            code = FormatConstants.CATEGORY_NAMES[0];
        }

        for (i = 0; i < size; ++i) {
            if (code.equals(this.customList.getModel().getElementAt(i))) {
                this.customList.setSelectedIndex(i);
                this.customList.ensureIndexIsVisible(i);
                this.customIndex = i;
                found = true;
                break;
            }
        }

        if (found) {
            this.customList.setSelectedIndex(this.customIndex);
            this.customList.ensureIndexIsVisible(this.customIndex);
        } else {
            this.customList.clearSelection();
            this.customList.ensureIndexIsVisible(0);
        }

    }

    /**
     * The field receives the raw table code, not the display form. Categories other than 4, 5, 7
     * and 10 keep formatCode but still refresh the field and notify.
     */
    private void onTypeSelected(ListSelectionEvent e) {
        this.typeIndex = this.typeList.getSelectedIndex();
        if (!e.getValueIsAdjusting() && this.typeIndex != -1) {
            switch (this.category) {
                case 4: {
                    this.formatCode = this.typeCodes[this.typeIndex];
                    break;
                }
                case 5: {
                    this.formatCode = this.categoryItems[this.typeIndex];
                    break;
                }
                case 7: {
                    this.formatCode = FormatConstants.ALT_CODES[this.typeIndex];
                    break;
                }
                case 10: {
                    this.formatCode = FormatConstants.SPECIAL_CODES[this.typeIndex];
                    break;
                }
            }

            this.formatField.setText(this.formatCode);
            this.notifyListener();
        }

    }

    /**
     * The chosen entry's text becomes both the field text and the working code, so the stored form
     * is made only later by getFormatCode or commitFormat.
     */
    private void onCustomSelected(ListSelectionEvent e) {
        this.customIndex = this.customList.getSelectedIndex();
        if (!e.getValueIsAdjusting() && this.customIndex != -1 && this.customIndex < this.customList.getModel().getSize()) {
            this.formatField.setText(this.customList.getSelectedValue().toString());
            this.formatCode = this.customList.getSelectedValue().toString();
            this.notifyListener();
        }

    }

    /**
     * Does nothing until setChangeListener has supplied a listener.
     */
    private void notifyListener() {
        if (this.notifyMode == 1) {
            if (this.changeListener != null) {
                this.changeListener.formatChanged();
            }

        }
    }

    @Override
    public boolean hasFraction(double value) {
        boolean fraction = false;
        int index = 0;
        String text = ColorUtil.toDecimal(value).toString();
        if (text.indexOf('E') != -1) {
            return true;
        } else {
            index = text.indexOf('.');
            if (index != -1) {
                ++index;

                for (; index < text.length(); ++index) {
                    if (text.charAt(index) != '0') {
                        fraction = true;
                    }
                }
            }

            return fraction;
        }
    }

    private void addCustomFormat() {
        String name = "";

        switch (this.category) {
            case 0:
                name = "General";
                break;
            case 1:
                name = this.negativeFormats[1];
                break;
            case 2:
                name = this.negativeFormats[1];
                break;
            case 3:
                name = this.negativeFormats[0] + ";" + this.negativeFormats[1] + ";" + this.negativeFormats[2] + ";" + this.negativeFormats[3];
                break;
            case 4:
                name = this.typeCodes[0];
                break;
            case 5:
                name = this.categoryItems[0]; 
                break;
            case 6:
                name = this.pattern.toString() + "%";
                break;
            case 7:
                name = FormatConstants.ALT_CODES[0];
                break;
            case 8:
                name = this.pattern.toString() + "E+00";
                break;
            case 9:
                name = "@";
                break;
            case 10:
                name = FormatConstants.SPECIAL_CODES[0];
                break;
            default:
                break;
        }

        // The field text is compared as typed. A new text is appended to the list model and
        // becomes formatCode; a known text is only selected.
        if (!this.customModel.contains(this.formatField.getText())) {
            // The listener is detached while the combo moves to index 11, so actionPerformed does
            // not run applyCategory before the entry exists. applyCategory is called once below,
            // and showCustomList then selects the new entry.
            this.categoryCombo.removeActionListener(this);
            this.categoryCombo.setSelectedItem(11);
            this.categoryCombo.addActionListener(this);
            Arrays.copyOf(FormatConstants.CATEGORY_NAMES, FormatConstants.CATEGORY_NAMES.length + 1);
            FormatConstants.CATEGORY_NAMES[FormatConstants.CATEGORY_NAMES.length - 1] = this.formatField.getText();
            this.customModel.addElement(this.formatField.getText());
            this.formatCode = this.formatField.getText();
            this.applyCategory();
        } else {
            // Here the listener stays attached, so selecting 11 runs actionPerformed, which clears
            // the link state and shows the custom list.
            this.categoryCombo.setSelectedItem(11);
            this.selectCustomItem(this.formatField.getText());
        }

        // Runs after either branch, so the task pane rebuilds even when the code was already
        // listed.
        this.changeNotifier.rebuildPanels();
    }

    private void removeCustomFormat() {
        if (this.customItems != null && (this.customItems == null || this.customItems.length != 0)) {
            int i;
            int j;
            if (this.host != null) {
                int len = this.customItems.length;
                String[] temp = new String[len - 1];
                i = 0;

                for (j = 0; j < len; ++j) {
                    if (!this.customItems[j].equals(this.formatCode)) {
                        if (i < len - 1) {
                            temp[i++] = this.customItems[j];
                        }
                    }
                }

                this.customItems = temp;
                this.host.setOptionValues(0, 22, this.customItems);
            }

            this.customModel = (DefaultListModel) this.customList.getModel();
            this.customModel.removeElement(this.formatCode);
            this.formatField.setText("");
            this.formatField.requestFocus();
            this.customList.ensureIndexIsVisible(0);
            this.customList.clearSelection();
        } else {
            this.formatField.setText("");
            this.formatField.requestFocus();
        }

        CellStyle2 style = new CellStyle2(this.host);
        style.removed = true;
        style.category = 11;
        style.formatCode = this.formatCode;
        this.host.getActionManager().execute(style);
        this.formatCode = "General";
        this.notifyListener();
    }

    /**
     * Concatenates count copies of text, so repeat(2, "?") gives "??". Zero or a negative count
     * gives an empty string.
     */
    private String repeat(int count, String text) {
        String result = "";

        for (int i = 0; i < count; ++i) {
            result = result + text;
        }

        return result;
    }

    private void onCurrencyChanged() {
        this.refreshFormat();
    }

    /**
     * Stores the picked combo index in the static localeIndex, swaps all four tables to that
     * locale's set, and refreshes the visible list when category 4 or 5 is shown. Index 2 uses the
     * FRACTION tables.
     */
    private void onLocaleChanged() {
        localeIndex = this.localeCombo.getIndex(this.localeCombo.getSelectedItem());
        switch (localeIndex) {
            case LOCALE_DEFAULT: {
                typeItems  = FormatConstants.NUMBER_ITEMS;
                typeCodes  = FormatConstants.NUMBER_CODES;
                typeNames  = FormatConstants.NUMBER_NAMES;
                categoryItems = FormatConstants.NUMBER_VALUES;
                break;
            }
            case LOCALE_ALT: {
                this.typeItems = FormatConstants.NUMBER_ITEMS_ALT;
                this.typeCodes = FormatConstants.NUMBER_CODES_ALT;
                this.typeNames = FormatConstants.NUMBER_NAMES_ALT;
                this.categoryItems = FormatConstants.NUMBER_VALUES_ALT;
                break;
            }
            case LOCALE_THIRD: {
                this.typeItems = FormatConstants.FRACTION_ITEMS;
                this.typeCodes = FormatConstants.FRACTION_CODES;
                this.typeNames = FormatConstants.FRACTION_NAMES;
                this.categoryItems = FormatConstants.FRACTION_VALUES;
                break;
            }
            default: {
                typeItems = FormatConstants.NUMBER_ITEMS;
                typeCodes = FormatConstants.NUMBER_CODES;
                typeNames = FormatConstants.NUMBER_NAMES;
                categoryItems = FormatConstants.NUMBER_VALUES;
            }
        }

        if (this.category == 4) {
            this.showTypeList();
        } else if (this.category == 5) {
            this.showCodeList();
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(this.categoryCombo)) {
            this.linked = false;
            this.linkCheckBox.setSelected(this.linked);
            this.indeterminate = false;
            this.linkCheckBox.setState(0);
            this.onCategoryChanged(e);
            String displayText = this.toDisplayCode(this.formatCode);
            this.formatField.setText(displayText);
            // The visible widgets change with the category, so the parent must re-lay out to pick
            // up this panel's new height.
            if (this.parentPanel instanceof AxisFormatPanel) {
                this.parentPanel.doLayout();
            }
            if (this.parentPanel instanceof LabelFormatPanel) {
                this.parentPanel.doLayout();
            }
            if (this.parentPanel instanceof SeriesFormatPanel) {
                this.parentPanel.doLayout();
            }
        } else if (source.equals(this.useSeparatorBox)) {
            this.onUseSeparatorChanged();
        } else if (source.equals(this.addButton)) {
            this.addCustomFormat();
        } else if (source.equals(this.currencyCombo)) {
            this.onCurrencyChanged();
        } else if (source.equals(this.localeCombo)) {
            this.onLocaleChanged();
        } else if (source == this.linkCheckBox) {
            this.onLinkChanged();
        } else if (source == this.clearButton) {
            this.category = 0;
            this.applyCategory();
            this.formatCode = "";
            this.currentCode = null;
            this.hideControls();
            this.clearButton.setEnabled(false);
        }
    }

    /**
     * Reads both the checked state and the three-state value 1 from the box. A format without a
     * stored category that gets unlinked falls back to category 0 through the combo's action
     * event.
     */
    private void onLinkChanged() {
        this.linked = this.linkCheckBox.isSelected();
        this.indeterminate = this.linkCheckBox.getState() == 1;
        if (this.isNewFormat && !this.linked) {
            this.categoryCombo.setSelectedItem(0);
        }

        this.notifyListener();
    }

    @Override
    public void setChangeListener(SheetLifecycle listener) {
        this.changeListener = listener;
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public void clearChangeListener(SheetLifecycle listener) {
        this.changeListener = null;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (this.layingOut) {
            return;
        }

        Object source = e.getSource();
        if (this.notifyMode == 1) {
            this.linked = false;
            this.linkCheckBox.setSelected(this.linked);
            this.indeterminate = false;
            this.linkCheckBox.setState(0);
        }

        if (source.equals(this.negativeList)) {
            this.onNegativeSelected(e);
        } else if (source.equals(this.typeList)) {
            this.onTypeSelected(e);
        } else if (source.equals(this.customList)) {
            this.onCustomSelected(e);
        }

    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (this.suppressEvents) {
            return;
        }

        this.onSpinnerChanged(e.getSource());
    }

    /**
     * Unchecks the link box but leaves indeterminate and the box's three-state value unchanged,
     * then rebuilds the code for whichever spinner fired.
     */
    private void onSpinnerChanged(Object source) {
        if (this.notifyMode == 1) {
            this.linked = false;
            this.linkCheckBox.setSelected(this.linked);
        }

        if (source.equals(this.decimalsSpinner)) {
            this.onDecimalsChanged();
        } else if (source.equals(this.separatorSpinner)) {
            this.onSeparatorChanged();
        }
    }

    /**
     * The editor's parent identifies the spinner. Error type 3 writes back 30, the upper limit
     * from buildUi. Types 1 and 2 reload the place count from the zeros after ".0" in formatCode,
     * or set 0 and return early without rebuilding when there is none.
     */
    private void onEditorCommit(Object editor) {
        Container parent = ((ETextField) editor).getParent();
        int errorType;
        if (parent.equals(this.decimalsSpinner)) {
            errorType = this.decimalsSpinner.getErrorType();
            if (errorType == 3) {
                this.decimalsSpinner.setEditorValue("30");
            } else if (errorType == 1 || errorType == 2) {
                int index = this.formatCode.indexOf(".0");
                if (index == -1) {
                    this.decimalsSpinner.setValue(0.0);
                    return;
                }

                int zeros;
                for (zeros = 0; index + 1 < this.formatCode.length() && this.formatCode.charAt(index + 1) == '0'; ++index) {
                    ++zeros;
                }

                this.decimalsSpinner.setValue(zeros);
            }
        }

        this.onSpinnerChanged(parent);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (e.getKeyCode() != 8) {
            if (e.isControlDown() || e.isAltDown()) {
                return;
            }
        }

    }

    @Override
    public void keyPressed(KeyEvent e) {
        Object source = e.getSource();
        if (e.getKeyCode() == 8) {
            this.suppressEvents = true;
        } else if (e.getKeyCode() == 10) {
            this.suppressEvents = false;
            this.onEditorCommit(source);
        }

    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        Object source = e.getSource();
        this.onSpinnerChanged(((ETextField) source).getParent());
        this.onEditorCommit(source);
    }

    @Override
    public boolean commitFormat() {
        String code = this.formatCode;
        if (code == null || code != null && code.length() == 0) {
            code = FormatConstants.CATEGORY_NAMES[0];
        }

        if (this.host != null) {
            String converted;
            if (code != null && code.length() != 0 && !this.containsString(FormatConstants.CATEGORY_NAMES, code)) {
                if (this.customItems == null || this.customItems != null && this.customItems.length == 0) {
                    this.customItems = new String[1];
                    this.customItems[0] = code;
                } else {
                    if (!this.containsString(this.customItems, code)) {
                        int length = this.customItems.length;
                        String[] temp = new String[this.customItems.length + 1];
                        System.arraycopy(this.customItems, 0, temp, 0, this.customItems.length);
                        temp[length] = code;
                        this.customItems = temp;
                    }
                }

                this.host.setOptionValues(0, 22, this.customItems);
                // The raw code is what gets persisted; the escape-converted text goes into the
                // list model, and its stored form becomes formatCode.
                converted = this.convertEscapes(code, true);
                this.customModel.addElement(converted);
                this.formatCode = this.toStorageFormat(converted);
            }

            return true;
        } else {
            this.formatCode = this.toStorageFormat(code);
            return false;
        }
    }

    // toStorage: '!' pairs become backslash escapes; otherwise backslash escapes become '!'
    private String convertEscapes(String text, boolean toStorage) {
        // Marks toggle between opening and closing. An opening '!' becomes a backslash and a
        // closing one is kept, so "0!k" becomes "0\k", and the reverse direction turns "0\k" into
        // "0!k". An opening mark followed by a full-width colon becomes that colon in double
        // quotes and consumes both characters. The CHF tag is swapped only when storing and only
        // when no marks are present.
        if (text != null && text.length() > 0) {
            boolean inEscape = false;
            String result = new String();
            if (toStorage && (text.indexOf("!") != -1 || text.indexOf("！") != -1)) {
                for (int i = 0; i < text.length(); ++i) {
                    if (text.charAt(i) == '!' || text.charAt(i) == '！') {
                        inEscape = !inEscape;
                        if (inEscape) {
                            if (i < text.length() - 1 && text.charAt(i + 1) == '：') {
                                result = result + "\"：\"";
                                ++i;
                            } else {
                                result = result + "\\";
                            }
                        } else {
                            result = result + String.valueOf(text.charAt(i));
                        }
                    } else {
                        result = result + String.valueOf(text.charAt(i));
                    }
                }

                text = result;
            } else if (!toStorage && text.indexOf("\\") != -1) {
                for (int i = 0; i < text.length(); ++i) {
                    if (text.charAt(i) == '\\') {
                        inEscape = !inEscape;
                        if (inEscape) {
                            result = result + "!";
                        } else {
                            result = result + String.valueOf(text.charAt(i));
                        }
                    } else {
                        result = result + String.valueOf(text.charAt(i));
                    }
                }

                text = result;
            } else if (text.indexOf("[$CHF-fr-CH]") != -1 && toStorage) {
                text = text.replace("[$CHF-fr-CH]", "[$CHF-100C]");
            }
        }

        return text;
    }

    /**
     * Reverses toDisplayCode. A localized General keyword becomes "General", and bracketed
     * localized color names become English ones. Codes lacking either bracket skip the color pass.
     */
    private String toStorageFormat(String code) {
        if (code == null) {
            return "";
        }
        String normalized = code;
        int generalIndex = normalized.indexOf(FormatConstants.CATEGORY_NAMES[0]);
        if (generalIndex != -1 && !FormatConstants.CATEGORY_NAMES[0].equals("General") && FormatParser.isKeywordAt(normalized, generalIndex)) {
            normalized = normalized.replace(FormatConstants.CATEGORY_NAMES[0], "General");
        }

        // 91 and 93 are the character codes of '[' and ']'; both must be present.
        if (normalized.indexOf(91) == -1 || normalized.indexOf(93) == -1) {
            return normalized;
        }

        int idx;

        // Each color table is scanned from its last entry, and only the first variant found is
        // replaced, so a code holding two different localized forms of one color keeps the second.
        for (idx = FormatConstants.COLOR_RED.length; idx-- > 0;) {
            String marker = "[" + FormatConstants.COLOR_RED[idx] + "]";
            if (normalized.contains(marker)) {
                normalized = normalized.replace(marker, "[Red]");
                break;
            }
        }

        for (idx = FormatConstants.COLOR_BLUE.length; idx-- > 0;) {
            String marker = "[" + FormatConstants.COLOR_BLUE[idx] + "]";
            if (normalized.contains(marker)) {
                normalized = normalized.replace(marker, "[Blue]");
                break;
            }
        }

        for (idx = FormatConstants.COLOR_CYAN.length; idx-- > 0;) {
            String marker = "[" + FormatConstants.COLOR_CYAN[idx] + "]";
            if (normalized.contains(marker)) {
                normalized = normalized.replace(marker, "[Cyan]");
                break;
            }
        }

        for (idx = FormatConstants.COLOR_GREEN.length; idx-- > 0;) {
            String marker = "[" + FormatConstants.COLOR_GREEN[idx] + "]";
            if (normalized.contains(marker)) {
                normalized = normalized.replace(marker, "[Green]");
                break;
            }
        }

        for (idx = FormatConstants.COLOR_MAGENTA.length; idx-- > 0;) {
            String marker = "[" + FormatConstants.COLOR_MAGENTA[idx] + "]";
            if (normalized.contains(marker)) {
                normalized = normalized.replace(marker, "[Magenta]");
                break;
            }
        }

        for (idx = FormatConstants.COLOR_WHITE.length; idx-- > 0;) {
            String marker = "[" + FormatConstants.COLOR_WHITE[idx] + "]";
            if (normalized.contains(marker)) {
                normalized = normalized.replace(marker, "[White]");
                break;
            }
        }

        for (idx = FormatConstants.COLOR_YELLOW.length; idx-- > 0;) {
            String marker = "[" + FormatConstants.COLOR_YELLOW[idx] + "]";
            if (normalized.contains(marker)) {
                normalized = normalized.replace(marker, "[Yellow]");
                break;
            }
        }

        for (idx = FormatConstants.COLOR_BLACK.length; idx-- > 0;) {
            String marker = "[" + FormatConstants.COLOR_BLACK[idx] + "]";
            if (normalized.contains(marker)) {
                normalized = normalized.replace(marker, "[Black]");
                break;
            }
        }

        return normalized;
    }

    /**
     * Null or empty arrays give false; otherwise each item is compared with equals, so a null item
     * in the array throws.
     */
    private boolean containsString(String[] items, String text) {
        if (items != null && items.length != 0) {
            for (String item : items) {
                if (item.equals(text)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private String getCategoryDescription(int category) {
        switch (category) {
            case 0: {
                return "";
            }
            case 1: {
                return "数值格式用于一般数字的表示。货币和会计格式则提供货币值计算的专用格式。";
            }
            case 2: {
                return "货币格式用于表示一般货币数值。会计格式可以对一列数值进行小数点对齐。";
            }
            case 3: {
                return "会计格式可对一列数值进行货币符号和小数点对齐。";
            }
            case 4: {
                return "日期格式把日期和时间序列数显示为日期值。";
            }
            case 5: {
                return "时间格式把日期和时间序列数显示为时间值。";
            }
            case 6: {
                return "以百分数形式显示单元格的值。";
            }
            case 7: {
                return "";
            }
            case 8: {
                return "";
            }
            case 9: {
                return "";
            }
            case 10: {
                return "将数值转换成邮政编码、中文大写数字、中文小写数字等特殊格式。";
            }
            case 11: {
                return "以现有格式为基础，生成自定义的数字格式。";
            }
        }

        return "";
    }

    @Override
    public ETextField getTextField() {
        return this.formatField;
    }
}
