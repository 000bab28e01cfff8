/*
 * Builds a symbol dialog that is modal or modeless per its flag, with three tabs: the SymbolPanel
 * character table, a list of fourteen special characters read from SpecialCharInfo, and an
 * editable custom symbol list loaded from a properties map through SymbolConfig. Button presses
 * reach actionPerformed, which reads the active tab, turns its selection into text and font
 * through getSelectedChar or getSelectedSymbol, and hands the result to the SymbolListener target.
 * Custom entries are held as CheckItem objects, and edits are written back by saveCustomEntries,
 * which also reinitializes toolbar 31. Code for a letter-forms table, its combo box and its
 * Unicode label is keyed to tab index 3. Every constructor path creates the SymbolPanel, then runs
 * buildUi, then init with the fixed size, then show().
 */
package app.symbol;

import emo.commonkit.font.FontUtils;
import emo.commonkit.font.FontNames;
import game.commonkit.SheetUtils;
import app.chart.style.PlaySettings;
import app.doc.util.TextEditor;
import app.shape.draw.TextFormatUtils;
import app.ui.toolbarmenu.ShortcutDialog;
import app.ui.list.FontListCellRenderer;
import ui.LayoutMetrics;
import layout.dialog.DialogMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.ebeans.data.EToolBar;
import emo.system.SpecialCharInfo;
import emo.system.AppContext2;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableModel;

/**
 * 符号插入对话框
 */

public class SymbolDialog2 extends EDialog implements ActionListener, ChangeListener, KeyListener,
        TableColumnModelListener, WindowListener, ListSelectionListener, MouseListener {
    /**
     * Holds whatever the inherited init returns; each constructor passes the current value in and
     * stores the result back.
     */
    private int result;

    /**
     * Shared by all instances and fixed at class load: the combo width plus three horizontal gaps,
     * two column gaps, the content width, one edge and two borders. The panels and the
     * right-aligned buttons are all placed relative to it.
     */
    static final int dialogWidth = LayoutMetrics.comboWidth + LayoutMetrics.hGap * 3 + 2 * LayoutMetrics.columnGap +
            DialogMetrics.contentWidth + LayoutMetrics.edge + 2 * LayoutMetrics.borderWidth;

    /**
     * Per instance, stacking eight vertical gaps, a combo row, the table, the view area and three
     * button rows; buildUi reserves the last button row below the tabs for the action buttons.
     */
    final int dialogHeight = 8 * LayoutMetrics.vGap +
            LayoutMetrics.comboHeight + DialogMetrics.tableHeight + DialogMetrics.viewHeight + 3 * LayoutMetrics.buttonRowHeight;
    /**
     * Character-table tab, created by each constructor before buildUi, which reads its charTable
     * and recentTable fields.
     */
    private SymbolPanel mainPanel;
    /**
     * Set on the first insert press, so the cancel button's caption is changed only once.
     */
    private boolean okPressed;
    /**
     * Receives every insertion; cleared in extraAction, after which saveCustomEntries can no
     * longer find the toolbar context through it.
     */
    private SymbolListener target;

    private ETabbedPane tabs;
    private EPanel specialCharPanel;
    private EPanel arabicPanel;
    private EPanel customPanel;
    // special char panel fields
    private ELabel charLabel;
    private EList specialCharList;
    private EButton shortcutButton;
    private ELabel shortcutLabel;
    /**
     * Parallel arrays sharing one index: the key character, its column-0 text, its column-1 text
     * and the joined list string. Their fixed length of 14 is what fillSpecialList and
     * windowActivated loop over.
     */
    private String[] charKeys = new String[14];
    private String[] pronunciations = new String[14];
    private String[] pronunciationNotes = new String[14];
    private String[] listEntries = new String[14];
    private DefaultListModel specialCharModel;
    /**
     * Custom symbols as CheckItem entries whose toString is the symbol text and whose description
     * and font family come from the stored property value.
     */
    private CheckList customList;
    private DefaultListModel customModel;
    private EButton moveUpButton;
    private EButton moveDownButton;
    private EButton deleteButton;
    private EButton resetButton;
    private EButton insertButton;
    // arabic panel fields
    private EComboBox radicalCombo;

    private FontMetrics metrics;
    /**
     * Letter-forms table; the handlers only write row 0, with up to eight forms of the chosen
     * letter.
     */
    private SymbolTable radicalTable;
    /**
     * Grid size of the letter-forms table; initRadicalRenderer installs a renderer on each of the
     * 15 columns.
     */
    private static final int RADICAL_ROWS = 11;
    private static final int RADICAL_COLS = 15;
    private ELabel unicodeLabel;
    /**
     * Index i of arabicLetters selects row i of arabicForms, so both arrays must keep the same
     * length and order.
     */
    private String[] arabicLetters;
    private String[][] arabicForms;

    private char[] charBuffer;
    /**
     * Loaded custom symbol properties: keys are symbol texts, values hold description, font and
     * visibility.
     */
    private SymbolMap symbolProps;
    /**
     * True while a button action is handled; the move handlers clear it so that a brief empty
     * selection during the model swap does not disable the list buttons in valueChanged.
     */
    private boolean userAction;
    private AppContext2 appContext;
    /**
     * Never changed in this class; chooses whether default custom symbols come from the
     * application context or from SymbolConfig's built-in defaults.
     */
    private static boolean useAppFile = false;

    /**
     * Creates new symbol dialog
     */
    public SymbolDialog2(AppContext2 appContext2, Frame frame, boolean modal,
            SymbolListener listener) {
        super(frame, modal);

        target = listener;
        appContext = appContext2;
        setTitle("\u7b26\u53f7");

        // When the target is a TextEditor, its current selection seeds the panel: entries 1 and 0
        // of getSelectionText go to the selected-text and key-source slots of the four-argument
        // SymbolPanel constructor, with a null font name.
        if (target instanceof TextEditor) {
            String[] symbol = TextFormatUtils
                    .getSelectionText((TextEditor) target);

            if (symbol != null) {
                mainPanel = new SymbolPanel(this, null, symbol[1], symbol[0]);
            } else {
                mainPanel = new SymbolPanel(this, null, null);
            }
        } else {
            mainPanel = new SymbolPanel(this, null, null);
        }
        // Order matters: buildUi adds mainPanel as the first tab, so the panel must exist first;
        // init then sizes the dialog with the fixed width and height.
        buildUi();
        result = init(result, dialogWidth, dialogHeight);
        // For a modal dialog show() blocks until the dialog is hidden, so the constructor returns
        // only after the user closes it.
        show();
    }

    /**
     * Opens the character tab with an explicit font name and selected text, without reading the
     * target's selection.
     */
    public SymbolDialog2(AppContext2 appContext2, Frame frame, boolean modal,
            SymbolListener listener, String fontName, String selectedText) {
        super(frame, modal);
        target = listener;
        appContext = appContext2;
        setTitle("\u7b26\u53f7");

        mainPanel = new SymbolPanel(this, fontName, selectedText);
        buildUi();
        result = init(result, dialogWidth, dialogHeight);
        show();
    }

    /**
     * Delegates with no font name or selected text and passes only the key source on to
     * SymbolPanel.
     */
    public SymbolDialog2(AppContext2 appContext2, Frame frame, boolean modal,
            SymbolListener listener, String keysSrc) {
        this(appContext2, frame, modal, listener, null, null, keysSrc);
    }

    public SymbolDialog2(AppContext2 appContext2, Frame frame, boolean modal,
            SymbolListener listener, String fontName, String selectedText, String keysSrc) {
        super(frame, modal);
        target = listener;
        appContext = appContext2;
        setTitle("\u7b26\u53f7");
        mainPanel = new SymbolPanel(this, fontName, selectedText, keysSrc);
        buildUi();
        result = init(result, dialogWidth, dialogHeight);
        show();
    }

    /**
     * Builds the shared UI in a fixed order: metrics first, because both tab builders measure
     * strings with it; the special-character tab before the custom tab, because initCustomTab
     * reuses charLabel and specialCharList; then the tab pane and the bottom button row.
     */
    private void buildUi() {
        metrics = getFontMetrics(UIConstants.FONT);
        specialCharPanel = new EPanel();
        initSpecialCharTab();
        customPanel = new EPanel();
        initCustomTab();

        tabs = new ETabbedPane();
        tabs.add("\u7b26\u53f7", mainPanel);
        tabs.add("\u7279\u6b8a\u5b57\u7b26", specialCharPanel);
        tabs.add("\u7b26\u53f7\u680f", customPanel);
        // Tab changes go to stateChanged, which enables or disables the add-to-bar button per tab
        // and moves the default focus.
        tabs.addChangeListener(this);

        // The tab pane fills the inherited panel except for the bottom button row and one vertical
        // gap, starting half an edge from the left.
        EBeanUtilities.added(tabs, panel, LayoutMetrics.edge / 2, 0, dialogWidth
                - LayoutMetrics.hGap / 2, dialogHeight - LayoutMetrics.buttonRowHeight
                - LayoutMetrics.vGap);

        // Left-aligned on the bottom row and sized to its caption width plus a DPI-adjusted 10
        // pixel margin.
        insertButton = new EButton("\u63d2\u5165\u5230\u7b26\u53f7\u680f(Y)", 'Y', panel,
                LayoutMetrics.hGap, dialogHeight - LayoutMetrics.buttonRowHeight, metrics
                        .stringWidth("\u63d2\u5165\u5230\u7b26\u53f7\u680f(Y)")
                        + UIConstants.DPIAdjust(10), this);
        insertButton.addActionListener(this);

        // align right
        ok = new EButton("\u63d2\u5165(I)", 'i', panel, dialogWidth
                - 2 * LayoutMetrics.buttonSpan - LayoutMetrics.buttonGap, dialogHeight - LayoutMetrics.buttonRowHeight, this);
        ok.addActionListener(this);
        // Cancel sits one button span from the right edge; the insert button created just above
        // sits a further span plus one button gap to its left.
        cancel = new EButton("\u53d6\u6d88", panel, dialogWidth
                - LayoutMetrics.buttonSpan, dialogHeight - LayoutMetrics.buttonRowHeight, this);

        cancel.addActionListener(this);
        // Initial focus goes to the character table; stateChanged moves it when another tab is
        // chosen.
        setDefaultFocus(mainPanel.charTable);
        addFocusListener(mainPanel.charTable);
        addFocusListener(mainPanel.recentTable);
        // Window events reach windowActivated, which refreshes the special-character texts.
        this.addWindowListener(this);
    }

    /**
     * Fills the parallel key, pronunciation and note arrays from SpecialCharInfo, then builds the
     * list, its label and the shortcut button of the second tab.
     */
    private void initSpecialCharTab() {
        SpecialCharInfo am = AppContext2.findContext(this).getSpecialCharInfo();
        // The key string comes from getText(1, 0), and each of its characters is then passed to
        // getText with columns 0 and 1. The arrays hold 14 slots and fillSpecialList reads all 14,
        // so the key string must have exactly 14 characters: more overflows the arrays, and fewer
        // leaves null entries for concat.
        String keys = am.getText(1, 0);
        char[] ckeys = keys.toCharArray();
        int len = keys.length();

        for (int i = 0; i < len; i++) {
            // A one-character string at position i, which is later the inserted text and the
            // shortcut target.
            charKeys[i] = keys.substring(i, i + 1);
            pronunciations[i] = am.getText(ckeys[i], 0);
            pronunciationNotes[i] = am.getText(ckeys[i], 1);
        }

        charLabel = new ELabel("\u5b57\u7b26(C):", 'C');
        specialCharModel = new DefaultListModel();
        // List height leaves room below it for two button rows, four vertical gaps and two label
        // heights.
        specialCharList = new EList(specialCharModel, dialogWidth
                - LayoutMetrics.hGap / 2 - 2 * LayoutMetrics.hGap,
                dialogHeight - 2 * LayoutMetrics.buttonRowHeight - 4 * LayoutMetrics.vGap
                        - 2 * LayoutMetrics.labelHeight, false);
        specialCharList.added(specialCharPanel, 2 * LayoutMetrics.indent, 0,
                charLabel, -1, this);
        specialCharList.setCellRenderer(new FontListCellRenderer(3));

        // Populates the model once here; windowActivated clears and refills it later.
        fillSpecialList();
        charLabel.setLabelFor(specialCharList);


        shortcutLabel = new ELabel("\u5feb\u6377\u952e:");
        shortcutLabel.added(specialCharPanel, dialogWidth / 2, 0);

        // Placed near the bottom of the tab at the dialog height minus two button rows, three
        // gaps, one label height and one edge; its width is the caption width plus two gaps.
        shortcutButton = new EButton("\u5feb\u6377\u952e(K)...", 'K',
                specialCharPanel, 2 * LayoutMetrics.indent, dialogHeight
                        - 2 * LayoutMetrics.buttonRowHeight - 3 * LayoutMetrics.vGap
                        - LayoutMetrics.labelHeight - LayoutMetrics.edge, metrics
                        .stringWidth("\u5feb\u6377\u952e(K)...")
                        + 2 * LayoutMetrics.hGap, this);
        shortcutButton.addActionListener(this);
    }

    /**
     * Loads the custom symbol map, builds the CheckList with the move, delete and reset buttons
     * beside it, and sets the initial button states.
     */
    private void initCustomTab() {
        int panelWidth = dialogWidth - LayoutMetrics.edge;

        customPanel.setSize(panelWidth, 0);
        // Integer division happens first: a panel width of 400 gives 400 / 3 = 133, then 266 for
        // the list.
        int listWidth = panelWidth / 3 * 2;

        ELabel label = new ELabel("\u81ea\u5b9a\u4e49\u5b57\u7b26(C):", 'C');
        // The user's custom file is tried first; a null result falls back to the context's symbols
        // or to the built-in defaults, depending on useAppFile.
        symbolProps = SymbolConfig.loadPropertiesFile(
                SymbolConfig.customSymbolFile);
        if (symbolProps == null) {
            if (useAppFile) {
                symbolProps = SymbolConfig.loadSymbolProperties(appContext);
            } else {
                symbolProps = SymbolConfig.loadDefaultProperties();
            }
        }

        customModel = new DefaultListModel();
        // customList is still null here, so loadCustomEntries only fills the model and skips its
        // selection step.
        loadCustomEntries();
        customList = new CheckList(customModel, listWidth,
                dialogHeight - 4 * LayoutMetrics.vGap - 3 * LayoutMetrics.buttonRowHeight, false);
        customList.disableDoubleClick();
        customList.setCellRenderer(new CheckListCellRenderer());
        // The fixed cell height is also used by the move handlers to decide when to scroll.
        customList.setFixedCellHeight(UIConstants.DPIAdjust(22));
        customList.setFont(UIConstants.FONT);
        customList.added(customPanel, 2 * LayoutMetrics.indent, 0, charLabel, -1,
                this);
        // The selection listener is registered before index 0 is selected below, so that selection
        // already passes through valueChanged, which writes the entries back and sets the button
        // states.
        customList.addListSelectionListener(this);
        // install mouse listener
        customList.addMouseListener(this);
        customList.setSelectedIndex(0);

        label.setLabelFor(specialCharList);

        // The buttons sit in a column two gaps right of the list and stretch to two gaps short of
        // the panel's right edge.
        int buttonX = listWidth + 2 * LayoutMetrics.hGap;
        int buttonWidth = panelWidth - buttonX - 2 * LayoutMetrics.hGap;

        // Vertical positions count up from the dialog bottom: move up sits seven rows and eight
        // gaps up, move down one row and gap lower, delete two rows and gaps below that, and reset
        // one more below; each is lifted by a DPI-adjusted 2 pixels.
        moveUpButton = new EButton("\u4e0a\u79fb(U)", 'U', customPanel, buttonX,
                dialogHeight - 7 * LayoutMetrics.buttonRowHeight - 8 * LayoutMetrics.vGap
                        - UIConstants.DPIAdjust(2), buttonWidth, this);

        moveDownButton = new EButton("\u4e0b\u79fb(D)", 'D', customPanel,
                buttonX,
                dialogHeight - 6 * LayoutMetrics.buttonRowHeight - 7 * LayoutMetrics.vGap
                        - UIConstants.DPIAdjust(2), buttonWidth, this);

        deleteButton = new EButton("\u5220\u9664(R)", 'R', customPanel,
                buttonX,
                dialogHeight - 4 * LayoutMetrics.buttonRowHeight - 5 * LayoutMetrics.vGap
                        - UIConstants.DPIAdjust(2), buttonWidth, this);

        resetButton = new EButton("\u91cd\u8bbe\u7b26\u53f7\u680f(E)", 'E', customPanel,
                buttonX,
                dialogHeight - 3 * LayoutMetrics.buttonRowHeight - 4 * LayoutMetrics.vGap
                        - UIConstants.DPIAdjust(2), buttonWidth, this);

        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);
        deleteButton.addActionListener(this);
        resetButton.addActionListener(this);

        // finally, set up button status
        moveUpButton.setEnabled((customList.getSelectedIndex() != 0));
        // Move down starts enabled only when at least two entries exist; valueChanged refines both
        // buttons once the selection changes.
        moveDownButton.setEnabled((customList.getModel().getSize() > 1));


    }

    /**
     * Fills the custom list model from the loaded symbol properties.
     */
    private void loadCustomEntries() {
        // With no loaded map the model is left as it is.
        if (symbolProps != null) {
            String name, font, tmp;
            String text = "";
            font = "";
            name = "";
            tmp = "";

            // Each property becomes one CheckItem: the key is the symbol text and the value has
            // the form description,font|visible. For example "abc,Arial|true" gives description
            // "abc", font "Arial" and visible true, while ",Arial|false" gives an empty
            // description and visible false.
            Enumeration enums = symbolProps.keys();
            while (enums.hasMoreElements()) {
                name = (String) enums.nextElement();
                tmp = symbolProps.getProperty(name);

                // Visibility defaults to true and becomes false only for a value containing '|'
                // whose remainder is not exactly "true"; empty values and values without '|' stay
                // visible.
                boolean visibility = true;

                if (tmp != null && tmp.length() > 0) {
                    int index = tmp.indexOf(',');
                    if (index >= 0) {
                        text = (index == 0) ? "" : tmp.substring(0, index);
                        tmp = tmp.substring(index + 1);
                    } else {
                        text = "";
                    }
                    index = tmp.indexOf('|');
                    if (index >= 0) {
                        font = tmp.substring(0, index);
                        // The text after '|' must be exactly "true"; anything else, or nothing
                        // after the bar, gives false.
                        visibility = (tmp.length() > index + 1 && tmp.substring(index + 1) != null) ? tmp.substring(index + 1).equals("true") : false;
                    }
                }

                customModel.addElement(new CheckItem(name, visibility, font, text));
            }
        }
        // Only when the list already exists, as on the reset path, is the first entry selected
        // again.
        if (this.customList != null && this.customModel.size() > 0) {
            this.customList.setSelectedIndex(0);
        }
    }

    /**
     * Builds the letter-forms tab in arabicPanel: an editable combo of letters, a RADICAL_ROWS by
     * RADICAL_COLS table and a label showing the selected cell's code. arabicPanel must exist and
     * metrics must be set before this runs.
     */
    private void initArabicTab() {
        initArabicData();
        ELabel label = new ELabel("\u7ef4\u543e\u5c14\u6587\u540d\u4e49\u5b57\u7b26(C):", 'C');
        int labelWidth = metrics.stringWidth("\u7ef4\u543e\u5c14\u6587\u540d\u4e49\u5b57\u7b26(C):")
                + LayoutMetrics.hGap;
        radicalCombo = new EComboBox(arabicLetters, LayoutMetrics.comboWidth);
        radicalCombo.setFont(SheetUtils.getCachedFont(FontNames.ARABIC_FONT, Font.PLAIN, UIConstants.DPIAdjust(12)));
        radicalCombo.added(arabicPanel, 0, LayoutMetrics.vGap, label, labelWidth,
                this);
        radicalCombo.setEditable(true);
        // No letter is preselected, so the table stays empty until a letter is chosen or typed.
        radicalCombo.setSelectedIndex(-1);
        radicalCombo.addActionListener(this);
        // Typed characters go to keyTyped, which accepts only letters from arabicLetters.
        radicalCombo.editor.addKeyListener(this);

        radicalTable = new SymbolTable(RADICAL_ROWS, RADICAL_COLS);
        EBeanUtilities.added(radicalTable, arabicPanel, 0, LayoutMetrics.comboHeight + 2
                * LayoutMetrics.vGap, SymbolPanel.panelWidth
                - LayoutMetrics.indent, DialogMetrics.tableHeight);
        initRadicalRenderer();
        // Column selection changes arrive at columnSelectionChanged, which updates unicodeLabel.
        radicalTable.getColumnModel().addColumnModelListener(this);
        unicodeLabel = new ELabel("");
        // The label is centred vertically in the view area below the table: for a view height of
        // 40 and a label height of 20 it sits 10 pixels into that area.
        EBeanUtilities.added(unicodeLabel, arabicPanel, DialogMetrics.labelX,
                DialogMetrics.tableHeight + 3 * LayoutMetrics.vGap + LayoutMetrics.comboHeight
                        + (DialogMetrics.viewHeight - LayoutMetrics.labelHeight)
                        / 2, LayoutMetrics.labelWidth,
                LayoutMetrics.labelHeight);
    }

    /**
     * Builds the letter list for the combo and, per letter, the forms placed in row 0 of the
     * table. Letters have two, four or eight forms, and the handlers clear eight cells before
     * filling, so a shorter set never leaves cells from the previous letter.
     */
    private void initArabicData() {

        arabicLetters = new String[]{
                String.valueOf('\u0627'), // Alif
                String.valueOf('\u0628'), // Ba
                String.valueOf('\u067E'), // Pa
                String.valueOf('\u062A'), // Ta
                String.valueOf('\u062C'), // Jim
                String.valueOf('\u0686'), // Cha
                String.valueOf('\u062E'), // Kha
                String.valueOf('\u062F'), // Dal
                String.valueOf('\u0631'), // Ra
                String.valueOf('\u0632'), // Zain
                String.valueOf('\u0698'), // Ja
                String.valueOf('\u0633'), // Sin
                String.valueOf('\u0634'), // Shin
                String.valueOf('\u063A'), // Gin
                String.valueOf('\u0641'), // Fa
                String.valueOf('\u0642'), // Qaf
                String.valueOf('\u0643'), // Kaf
                String.valueOf('\u06AF'), // Gaf
                String.valueOf('\u06AD'), // Ngaf
                String.valueOf('\u0644'), // Lam
                String.valueOf('\u0645'), // Mam
                String.valueOf('\u0646'), // Nun
                String.valueOf('\u06BE'), // Ha
                String.valueOf('\u0648'), // Waw
                String.valueOf('\u06C7'), // U
                String.valueOf('\u06C6'), // Oe
                String.valueOf('\u06C8'), // Yu
                String.valueOf('\u06CB'), // Ve
                String.valueOf('\u06D0'), // E
                String.valueOf('\u0649'), // Alif Maksur
                String.valueOf('\u064A'), // Ye
                String.valueOf('\u06D5') // Ae
        };

        // presentation forms shown for each letter, in the order of arabicLetters
        arabicForms = new String[][]{
                {
                        String.valueOf('\uFBEA'),
                        String.valueOf('\uFBEB'),
                        String.valueOf('\uFE8D'),
                        String.valueOf('\uFE8E'),},
                {
                        String.valueOf('\uFE8F'),
                        String.valueOf('\uFE91'),
                        String.valueOf('\uFE92'),
                        String.valueOf('\uFE90')},
                {
                        String.valueOf('\uFB56'),
                        String.valueOf('\uFB58'),
                        String.valueOf('\uFB59'),
                        String.valueOf('\uFB57')},
                {
                        String.valueOf('\uFE95'),
                        String.valueOf('\uFE97'),
                        String.valueOf('\uFE98'),
                        String.valueOf('\uFE96')},
                {
                        String.valueOf('\uFE9D'),
                        String.valueOf('\uFE9F'),
                        String.valueOf('\uFEA0'),
                        String.valueOf('\uFE9E')},
                {
                        String.valueOf('\uFB7A'),
                        String.valueOf('\uFB7C'),
                        String.valueOf('\uFB7D'),
                        String.valueOf('\uFB7B')},
                {
                        String.valueOf('\uFEA5'),
                        String.valueOf('\uFEA7'),
                        String.valueOf('\uFEA8'),
                        String.valueOf('\uFEA6')},
                {
                        String.valueOf('\uFEA9'),
                        String.valueOf('\uFEAA')},
                {
                        String.valueOf('\uFEAD'),
                        String.valueOf('\uFEAE')},
                {
                        String.valueOf('\uFEAF'),
                        String.valueOf('\uFEB0')},
                {
                        String.valueOf('\uFB8A'),
                        String.valueOf('\uFB8B')},
                {
                        String.valueOf('\uFEB1'),
                        String.valueOf('\uFEB3'),
                        String.valueOf('\uFEB4'),
                        String.valueOf('\uFEB2')},
                {
                        String.valueOf('\uFEB5'),
                        String.valueOf('\uFEB7'),
                        String.valueOf('\uFEB8'),
                        String.valueOf('\uFEB6')},
                {
                        String.valueOf('\uFECD'),
                        String.valueOf('\uFECF'),
                        String.valueOf('\uFED0'),
                        String.valueOf('\uFECE')},
                {
                        String.valueOf('\uFED1'),
                        String.valueOf('\uFED3'),
                        String.valueOf('\uFED4'),
                        String.valueOf('\uFED2')},
                {
                        String.valueOf('\uFED5'),
                        String.valueOf('\uFED7'),
                        String.valueOf('\uFED8'),
                        String.valueOf('\uFED6')},
                {
                        String.valueOf('\uFED9'),
                        String.valueOf('\uFEDB'),
                        String.valueOf('\uFEDC'),
                        String.valueOf('\uFEDA')},
                {
                        String.valueOf('\uFB92'),
                        String.valueOf('\uFB94'),
                        String.valueOf('\uFB95'),
                        String.valueOf('\uFB93')},
                {
                        String.valueOf('\uFBD3'),
                        String.valueOf('\uFBD5'),
                        String.valueOf('\uFBD6'),
                        String.valueOf('\uFBD4')},
                {
                        String.valueOf('\uFEDD'),
                        String.valueOf('\uFEDF'),
                        String.valueOf('\uFEE0'),
                        String.valueOf('\uFEDE')},
                {
                        String.valueOf('\uFEE1'),
                        String.valueOf('\uFEE3'),
                        String.valueOf('\uFEE4'),
                        String.valueOf('\uFEE2')},
                {
                        String.valueOf('\uFEE5'),
                        String.valueOf('\uFEE7'),
                        String.valueOf('\uFEE8'),
                        String.valueOf('\uFEE6')},
                {
                        String.valueOf('\uFBAA'),
                        String.valueOf('\uFBAC'),
                        String.valueOf('\uFBAD'),
                        String.valueOf('\uFBAB')},
                {
                        String.valueOf('\uFBEE'),
                        String.valueOf('\uFBEF'),
                        String.valueOf('\uFEED'),
                        String.valueOf('\uFEEE')},
                {
                        String.valueOf('\uFBF0'),
                        String.valueOf('\uFBF1'),
                        String.valueOf('\uFBD7'),
                        String.valueOf('\uFBD8')},
                {
                        String.valueOf('\uFBF2'),
                        String.valueOf('\uFBF3'),
                        String.valueOf('\uFBD9'),
                        String.valueOf('\uFBDA')},
                {
                        String.valueOf('\uFBF4'),
                        String.valueOf('\uFBF5'),
                        String.valueOf('\uFBDB'),
                        String.valueOf('\uFBDC')},
                {
                        String.valueOf('\uFBDE'),
                        String.valueOf('\uFBDF')},
                {
                        String.valueOf('\uFBF6'),
                        String.valueOf('\uFBF8'),
                        String.valueOf('\uFBD1'),
                        String.valueOf('\uFBE5'),
                        String.valueOf('\uFBE4'),
                        String.valueOf('\uFBE6'),
                        String.valueOf('\uFBE7'),
                        String.valueOf('\uFBF7')},
                {
                        String.valueOf('\uFBF9'),
                        String.valueOf('\uFBFB'),
                        String.valueOf('\uFBD2'),
                        String.valueOf('\uFBFA'),
                        String.valueOf('\uFEEF'),
                        String.valueOf('\uFBE8'),
                        String.valueOf('\uFBE9'),
                        String.valueOf('\uFEF0')},
                {
                        String.valueOf('\uFEF1'),
                        String.valueOf('\uFEF3'),
                        String.valueOf('\uFEF4'),
                        String.valueOf('\uFEF2')},
                {
                        String.valueOf('\uFEE9'),
                        String.valueOf('\uFBEC'),
                        String.valueOf('\uFBED'),
                        String.valueOf('\uFEEA'),},};
    }


    /**
     * Installs one shared SymbolCellRenderer set to the letter font on all 15 columns, looking
     * each column up by its model name.
     */
    private void initRadicalRenderer() {
        TableModel model = radicalTable.getModel();
        SymbolCellRenderer renderer = new SymbolCellRenderer(null);
        renderer.setFontFamily(FontNames.ARABIC_FONT);
        for (int col = 0; col < RADICAL_COLS; col++) {
            String column = model.getColumnName(col);
            radicalTable.getColumn(column).setCellRenderer(renderer);

        }
    }

    /**
     * Shows the code of the first character in the given cell as upper-case hex, for example a
     * cell holding 'A' (65) gives "Unicode : 0x41"; blank cells clear the label. A row or column
     * of -1, meaning no selection, leaves the label unchanged.
     */
    private void showUnicode(int row, int col) {
        if (row == -1 || col == -1) {
            return;
        }

        String unicodeString;

        unicodeString = (String) (radicalTable.getValueAt(row, col));

        if (unicodeString != null && unicodeString != ""
                && unicodeString.trim().length() != 0) {
            String hexCode = Integer.toHexString(unicodeString.charAt(0))
                    .toUpperCase();
            unicodeLabel.setText(new StringBuilder().append("Unicode : 0x").append(hexCode).toString());
        } else {
            unicodeLabel.setText("");
        }

    }

    // Methods

    private void fillSpecialList() {
        // Joins each key, its column-0 text and its column-1 text with newlines into one entry and
        // appends it; callers must clear the model first, as windowActivated does, or the entries
        // repeat.
        for (int i = 0; i < 14; i++) {
            listEntries[i] = charKeys[i]
                    .concat("\n").concat(pronunciations[i]).concat("\n")
                    .concat(pronunciationNotes[i]);
            specialCharModel.addElement(listEntries[i]);
        }
    }


    /**
     * Font currently chosen in the main panel's font combo; it also names the font in descriptor
     * strings.
     */
    public String getFontName() {
        return (String) (mainPanel.fontCombo.getSelectedItem());
    }

    /**
     * Returns the code of the selected table cell, or 0x20 when nothing is selected, when tabs is
     * null, or when another tab is active. On the character tab, fonts that FontUtils reports as
     * symbol fonts have 0xFF subtracted: a stored 0x120 yields 0x21.
     */
    public int getSelectedChar() {
        int i, j;
        if (tabs != null) {
            if (tabs.getSelectedIndex() == 0) {
                i = mainPanel.charTable.getSelectedRow();
                j = mainPanel.charTable.getSelectedColumn();
                if (i != -1 && j != -1) {
                    int ic = ((Integer) mainPanel.charTable.getValueAt(i, j))
                            .intValue();
                    if (FontUtils.isSymbolFont(getFontName())) {
                        return ic - 0xFF;
                    } else {
                        return ic;
                    }
                } else {
                    return 0x20;
                }
            } else if (tabs.getSelectedIndex() == 3) {
                // Reads the letter-forms table only if it was built.
                if (radicalTable != null) {
                    i = radicalTable.getSelectedRow();
                    j = radicalTable.getSelectedColumn();
                    if (i != -1 && j != -1) {
                        return ((Integer) radicalTable.getValueAt(i, j))
                                .intValue();
                    } else {
                        return 0x20;
                    }
                }
            }
        }
        return 0x20;
    }


    /**
     * Returns {text, font name, descriptor} for the current tab's selection, or null. The
     * descriptor is the font name, a colon and the decimal code point, for example "Arial:65" for
     * 'A'; the special-character tab uses an empty font and a bare code point.
     */
    public String[] getSelectedSymbol() {
        int i, j;
        if (tabs != null) {
            if (tabs.getSelectedIndex() == 0) {
                String fontName = getFontName();
                i = mainPanel.charTable.getSelectedRow();
                j = mainPanel.charTable.getSelectedColumn();
                if (i != -1 && j != -1) {
                    // Character.toChars keeps code points above 0xFFFF as surrogate pairs, so
                    // codePointAt(0) below recovers the full value.
                    String ic = String.valueOf(Character.toChars(
                            ((Integer) mainPanel.charTable.getValueAt(
                            i, j)).intValue()));
                    if (FontUtils.isSymbolFont(getFontName())) {
                        // Symbol fonts are shifted down by 0xFF as in getSelectedChar, working on
                        // the first char only.
                        ic = String.valueOf((char) (ic.charAt(0) - 0xFF));
                    }
                    return new String[]{ic, fontName, new StringBuilder().append(fontName).append(":").append(ic.codePointAt(0)).toString()};
                } else if (mainPanel.recentTable.getSelectedColumn() != -1) {
                    // Recent symbols come as a flat array of symbol and font pairs, so column c
                    // starts at 2c: column 1 reads entries 2 and 3. The bound pos < length - 1
                    // makes sure the font entry exists.
                    int pos = mainPanel.recentTable.getSelectedColumn() * 2;
                    String[] history = mainPanel.getRecentSymbols();
                    if (history != null && history.length > 0 && pos >= 0 && pos < history.length - 1) {
                        return new String[]{history[pos], history[pos + 1], new StringBuilder().append(history[pos + 1]).append(":").append(history[pos].codePointAt(0)).toString()};
                    } else {
                        return null;
                    }
                }
            } else if (tabs.getSelectedIndex() == 1) {
                // The special-character list index lines up with charKeys.
                i = specialCharList.getSelectedIndex();
                if (i != -1) {
                    return new String[]{charKeys[i], "", new StringBuilder().append(charKeys[i].codePointAt(0)).toString()};
                }
            } else if (tabs.getSelectedIndex() == 3) {
                if (radicalTable != null) {
                    i = radicalTable.getSelectedRow();
                    j = radicalTable.getSelectedColumn();
                    if (i != -1 && j != -1) {
                        String ic = (String) radicalTable.getValueAt(
                                i, j);
                        return new String[]{ic, getFontName(), new StringBuilder().append(getFontName()).append(":").append(ic.codePointAt(0)).toString()};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the dialog title as the prefix whatever the source.
     */
    @Override
    protected String getPrefix(Object source) {
        return getTitle();
    }

    // ActionListener methods

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Marks the event as user-driven before dispatching on the source; the move handlers clear
        // this flag again.
        userAction = true;
        Object src = ae.getSource();

        // Cancel only hides the dialog.
        if (src == cancel) {
            setVisible(false);
            return;
        }

        // The dialog stays open after an insert; the first press relabels the cancel button.
        if (src == ok) {
            if (!okPressed) {
                okPressed = true;
                cancel.setText("\u5173\u95ed");
            }

            if (tabs.getSelectedIndex() == 0) {
                if (target != null) {
                    int state = mainPanel.getActiveTable();
                    // 1: the character table is active
                    if (state == 1) {
                        // Converts the selected code, which may be a supplementary code point, to
                        // text and inserts it with the current font, then records that font and
                        // text as the last-used symbol in SymbolPanel's static fields and in
                        // PlaySettings, which gets only the first char.
                        char[] symbols = Character.toChars(getSelectedChar());
                        String symbol = String.valueOf(symbols);
                        target.onInsertFont(symbol, getFontName(), 0);
                        SymbolPanel.emptyText = getFontName();
                        SymbolPanel.SPACE = symbol;
                        PlaySettings.setSymbolFont(SymbolPanel.emptyText);
                        PlaySettings.setSymbolChar(SymbolPanel.SPACE.toCharArray()[0]);
                        mainPanel.addRecentSymbol(String.valueOf(symbols), getFontName());
                        //add to recent list
                        mainPanel.charTable.requestFocus();

                    } else {
                        // Otherwise the recent table's selection is inserted; with nothing
                        // selected the handler returns early.
                        String[] symbol = mainPanel.getRecentSelection();
                        if (symbol != null && symbol[0] != null) {
                            target.onInsertFont(symbol[0], symbol[1], 0);
                        } else {
                            return;
                        }
                    }
                }

            } else if (tabs.getSelectedIndex() == 1) {
                // Special characters are inserted with an empty font name.
                int selectedIndex = specialCharList.getSelectedIndex();
                if (selectedIndex != -1) {
                    target.onInsertFont(charKeys[selectedIndex], "", 0);
                }
            } else if (tabs.getSelectedIndex() == 2) {

                // Custom entries are inserted by their text and stored font family through
                // onInsert rather than onInsertFont.
                int selectedIndex = customList.getSelectedIndex();
                if (selectedIndex != -1) {
                    if (selectedIndex >= 0) {
                        String fontname, text;
                        Object obj = customModel.getElementAt(selectedIndex);
                        fontname = ((CheckItem) obj).getFontFamily();
                        text = ((CheckItem) obj).toString();
                        target.onInsert(text, fontname);
                    }
                }
            } else if (tabs.getSelectedIndex() == 3) {
            } else if (tabs.getSelectedIndex() == 1) {
            }

            // The letter-forms tab inserts the selected cell only when the combo editor holds
            // non-blank text and a cell is selected (getSelectedChar is not 0x20), always in the
            // letter font.
            if (tabs.getSelectedIndex() == 3) {
                String currentText = radicalCombo.editor.getText();

                if ((currentText != null) && (currentText != "")
                        && (currentText.trim().length() != 0)) {
                    if (getSelectedChar() != 0x20) {
                        char[] ks = Character.toChars(getSelectedChar());
                        String k = String.valueOf(ks);
                        target.onInsert(k, FontNames.ARABIC_FONT);
                    }
                }
            }

            return;
        }
        // Opens the shortcut dialog for the selected special character while this dialog is
        // hidden, then calls reshow; with no selection nothing happens.
        if (src == shortcutButton) {
            int selectedIndex = specialCharList.getSelectedIndex();
            if (selectedIndex == -1) {
                return;
            }

            this.setVisible(false);
            new ShortcutDialog(AppContext2.findContext(this), AppContext2.findContext(this).mainFrame, charKeys[selectedIndex].charAt(0)).show();
            reshow();
            return;
        }

        if (src == moveUpButton) {
            //move up
            int selectedIndex = customList.getSelectedIndex();

            // Cleared so that an empty selection while the item is removed and re-inserted returns
            // early in valueChanged instead of disabling the buttons.
            userAction = false;
            if ((selectedIndex != -1) && (selectedIndex > 0)) {
                String fontname, text, key;
                boolean b;
                // The item is rebuilt from its text, checked state, font and description and
                // placed one slot higher, and the selection follows it.
                Object obj = customModel.getElementAt(selectedIndex);
                fontname = ((CheckItem) obj).getFontFamily();
                text = ((CheckItem) obj).toString();
                key = ((CheckItem) obj).getDescription();
                b = ((CheckItem) obj).isChecked();
                customModel.remove(selectedIndex);
                customModel.insertElementAt(new CheckItem(text, b, fontname, key), selectedIndex - 1);
                customList.setSelectedIndex(selectedIndex - 1);

                // Scrolls only when the item lies past the view height: with a cell height of 22
                // and index 9, 22 * 11 = 242, so a view shorter than 242 pixels scrolls to the row
                // at 8 * 22 = 176.
                if (customList.getFixedCellHeight() * (selectedIndex + 2) > DialogMetrics.viewHeight) {
                    customList.scrollRectToVisible(new Rectangle(0, customList
                            .getFixedCellHeight()
                            * (selectedIndex - 1), DialogMetrics.viewWidth,
                            DialogMetrics.viewHeight));
                }

                // Each reorder is saved at once, which also refreshes toolbar 31.
                saveCustomEntries(true);
            }

            return;
        }

        if (src == moveDownButton) {
            //move down
            userAction = false;
            int selectedIndex = customList.getSelectedIndex();

            // Mirrors move up: the item goes one slot lower and the scroll test uses index + 1.
            if ((selectedIndex != -1) && (selectedIndex < customModel.getSize())) {

                String fontname, text, key;
                boolean b;
                Object obj = customModel.getElementAt(selectedIndex);
                fontname = ((CheckItem) obj).getFontFamily();
                text = ((CheckItem) obj).toString();
                key = ((CheckItem) obj).getDescription();
                b = ((CheckItem) obj).isChecked();

                customModel.remove(selectedIndex);
                customModel.insertElementAt(new CheckItem(text, b, fontname, key), selectedIndex + 1);

                customList.setSelectedIndex(selectedIndex + 1);

                if (customList.getFixedCellHeight() * (selectedIndex + 1) > DialogMetrics.viewHeight) {
                    customList.scrollRectToVisible(new Rectangle(0, customList
                            .getFixedCellHeight()
                            * selectedIndex, DialogMetrics.viewWidth,
                            DialogMetrics.viewHeight));
                }
                saveCustomEntries(true);
            }

            return;
        }

        // Removes the selected entry, then writes the list back.
        if (src == deleteButton) {
            int selectedIndex = customList.getSelectedIndex();
            if ((selectedIndex != -1)
                    && (selectedIndex < customModel.getSize())) {
                customModel.remove(selectedIndex);
            }
            saveCustomEntries(true);
            return;
        }

        // Reset reloads the default symbols, rebuilds the list from them and deletes the custom
        // file instead of writing one.
        if (src == resetButton) {
            if (useAppFile) {
                symbolProps = SymbolConfig.loadSymbolProperties(appContext);
            } else {
                symbolProps = SymbolConfig.loadDefaultProperties();
            }
            customModel.removeAllElements();
            loadCustomEntries();
            saveCustomEntries(false);
            return;
        }
        // Adds the current tab's selection to the top of the custom list, checked, unless an entry
        // with the same text and font already exists; the descriptor from getSelectedSymbol
        // becomes its description.
        if (src == insertButton) {
            String[] text;
            text = getSelectedSymbol();
            if (text != null && text.length > 0) {
                int size = customModel.getSize();
                Object obj;
                String fontname;
                String fonttext;
                for (int i = 0; i < size; i++) {
                    obj = customModel.getElementAt(i);
                    if (obj != null) {
                        fontname = ((CheckItem) obj).getFontFamily();
                        fonttext = ((CheckItem) obj).toString();
                        // Duplicates match on both symbol text and font, so the same text in
                        // another font is still added.
                        if (text[0].equals(fonttext) && text[1].equals(fontname)) {
                            return;
                        }
                    }

                }
                CheckItem check = new CheckItem(text[0], true, text[1], text[2]);
                customModel.insertElementAt(check, 0);
                saveCustomEntries(true);
            } else {
                return;
            }

        }

        // Choosing a letter clears the first eight cells of row 0, the most forms any letter has,
        // fills in that letter's forms, selects the first one and shows its code.
        if (src == radicalCombo) {
            int letterIndex = radicalCombo.getSelectedIndex();

            if (letterIndex > -1) {
                for (int m = 0; m < 8; m++) {
                    radicalTable.setValueAt(null, 0, m);
                }

                int len = arabicForms[letterIndex].length;
                for (int y = 0; y < len; y++) {
                    radicalTable.setValueAt(arabicForms[letterIndex][y],
                            0, y);
                }

                radicalTable.changeSelection(0, 0, false, false);
                showUnicode(0, 0);
            }
        }
        return;
    }

    /**
     * With write true, flattens the model into alternating entries of symbol text and
     * "font|checked", saves them to the custom symbol file, then reinitializes toolbar 31 of the
     * target's context if it exists. With write false it deletes that file instead.
     */
    private void saveCustomEntries(boolean write) {
        File file = new File(SymbolConfig.customSymbolFile);
        if (write) {

            ArrayList list = new ArrayList();
            if (customModel != null && customModel.size() > 0) {
                boolean b;
                int len = customModel.size();
                Object obj;
                String fontname;
                String fontinfo;
                String fonttext;
                for (int row = 0; row < len; row++) {
                    obj = customModel.getElementAt(row);
                    if (obj != null && obj instanceof CheckItem) {
                        fonttext = ((CheckItem) obj).toString();
                        fontname = ((CheckItem) obj).getFontFamily();
                        b = ((CheckItem) obj).isChecked();
                        list.add(fonttext);
                        // Font info keeps only the part before a '|' after the first character:
                        // "Arial|false" on a checked item becomes "Arial|true", and an empty font
                        // gives "|true".
                        if (fontname != null && !fontname.equals("")) {
                            if (fontname.indexOf('|') > 0) {
                                fontname = fontname.substring(0, fontname.indexOf('|'));
                                fontinfo = new StringBuilder().append(fontname).append("|").append(b).toString();
                            } else {
                                fontinfo = new StringBuilder().append(fontname).append("|").append(b).toString();
                            }
                        } else {
                            fontinfo = new StringBuilder("|").append(b).toString();
                        }
                        list.add(fontinfo);
                    }
                }
            }
            SymbolConfig.saveSymbolList(SymbolConfig.customSymbolFile, list);
            EToolBar bar = null;
            // The toolbar lookup goes through target's context, so target must still be set when
            // this runs.
            if (AppContext2.findContext(target).toolBars != null) {
                bar = AppContext2.findContext(target).toolBars.getBar(31);
            }
            if (bar != null) {
                bar.initialize();
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Exposes the character-table panel; null after extraAction.
     */
    public SymbolPanel getPanel() {
        return mainPanel;
    }

    /**
     * Teardown hook: clears the buttons, releases the panel's resources and drops references,
     * after which getSelectedSymbol returns null and getSelectedChar returns 0x20 because tabs is
     * null.
     */
    @Override
    protected void extraAction() {
        setButton(null, null);
        mainPanel.releaseResources();
        mainPanel = null;
        target = null;
        specialCharModel = null;
        specialCharList = null;
        tabs = null;
        charKeys = null;
        pronunciations = null;
        pronunciationNotes = null;
        listEntries = null;
    }

    // ChangeListener method
    @Override
    public void stateChanged(ChangeEvent e) {
        // The add-to-bar button is enabled on every tab except the custom list itself (index 2).
        // The character and special-character tabs also take the default focus, and the
        // special-character tab preselects its first entry.
        if (e.getSource() == tabs) {
            insertButton.setEnabled(true);
            if (tabs.getSelectedIndex() == 0) {
                setDefaultFocus(mainPanel.charTable);
            } else if (tabs.getSelectedIndex() == 1) {
                if (specialCharList.getModel().getSize() > 0) {
                    specialCharList.setSelectedIndex(0);
                }
                setDefaultFocus(specialCharList);
            } else if (tabs.getSelectedIndex() == 2) {
                insertButton.setEnabled(false);
            }
        }
        return;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        int selected;
        // When the special-character tab is showing, re-reads each key's column-1 text, rebuilds
        // the list and restores the previous selection, or selects the first entry if none was
        // selected.
        if (tabs.getSelectedIndex() == 1) {
            SpecialCharInfo am = AppContext2.findContext(this).getSpecialCharInfo();
            selected = specialCharList.getSelectedIndex();
            // Only the column-1 texts are re-read; keys and column-0 texts stay as
            // initSpecialCharTab loaded them.
            for (int i = 0; i < pronunciationNotes.length; i++) {
                pronunciationNotes[i] = am.getText(charKeys[i].charAt(0), 1);
            }
            specialCharModel.removeAllElements();
            fillSpecialList();
            //refresh
            if (specialCharList.getModel().getSize() > 0 && selected == -1) {
                specialCharList.setSelectedIndex(0);
            } else if (specialCharList.getModel().getSize() > 0 && selected >= 0) {
                specialCharList.setSelectedIndex(selected);
            }
        }
    }

    /**
     * The remaining WindowListener callbacks need no work.
     */
    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    // TableColumnModelListener methods

    @Override
    public void columnAdded(TableColumnModelEvent e) {
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
    }

    /**
     * Fires when the letter-forms table's column selection moves and refreshes the code label for
     * the new cell.
     */
    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
        showUnicode(radicalTable.getSelectedRow(), radicalTable
                .getSelectedColumn());
    }

    // KeyListener methods
    @Override
    public void keyTyped(KeyEvent e) {
        // Accepts a typed character only if it equals one of arabicLetters, ignoring case;
        // otherwise it beeps and consumes the event so the editor does not receive it. A match
        // fills row 0 the same way as choosing the letter in the combo.
        if (e.getSource() == radicalCombo.editor) {
            char keyChar = e.getKeyChar();
            int len = arabicLetters.length, letterIndex = -1;
            int i = 0;
            for (i = 0; i < len; i++) {
                String keyString = String.valueOf(keyChar);
                if (keyString.equalsIgnoreCase(arabicLetters[i])) {
                    letterIndex = i;
                    break;
                }
            }
            // i reaches len only when the loop found no match.
            if (i >= len) {
                Toolkit.getDefaultToolkit().beep();
                e.consume();
                return;
            }
            if (letterIndex > -1) {
                for (int m = 0; m < 8; m++) {
                    radicalTable.setValueAt(null, 0, m);
                }
                int len0 = arabicForms[letterIndex].length;
                for (int y = 0; y < len0; y++) {
                    radicalTable.setValueAt(arabicForms[letterIndex][y],
                            0, y);
                }
                radicalTable.changeSelection(0, 0, false, false);
                showUnicode(0, 0);
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignores adjusting events and other sources. For the custom list it enables all three
        // buttons and then narrows them: an empty selection disables them only during a user
        // action, while a valid selection saves the entries and disables move up at index 0 and
        // move down at the last index, for example index 2 of 3 entries.
        if (e.getValueIsAdjusting()) {
            return;
        }
        if (e.getSource() == customList) {
            int i = customList.getSelectedIndex();
            moveUpButton.setEnabled(true);
            moveDownButton.setEnabled(true);
            deleteButton.setEnabled(true);

            if (i == -1) {
                if (!userAction) {
                    return;
                }
                //clear
                moveUpButton.setEnabled(false);
                moveDownButton.setEnabled(false);
                deleteButton.setEnabled(false);
                return;
            }
            Object obj = customModel.getElementAt(i);

            // Every settled selection of an item writes the list back.
            if (obj != null && obj instanceof CheckItem) {
                saveCustomEntries(true);
            }

            if (i == 0) {
                moveUpButton.setEnabled(false);
            }

            if (i >= 0 && i == customList.getModel().getSize() - 1) {
                moveDownButton.setEnabled(false);
            }

        } else {
            return;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A left press on the custom list while an entry is selected writes the whole list,
        // including each entry's checked state.
        if (SwingUtilities.isLeftMouseButton(e) && customList.getSelectedIndex() != -1) {
            saveCustomEntries(true);
        }
    }

    /**
     * The other mouse callbacks need no work.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
