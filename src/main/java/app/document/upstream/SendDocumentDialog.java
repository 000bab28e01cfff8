/*
 * Builds a form dialog that collects text fields, combo choices, two dates, a body file path and
 * up to three attachment paths, and on OK packs them into a string-keyed HashMap that it passes to
 * the DocumentController's execute. The constructor runs initComponents, which creates every
 * widget and then calls doLayout. doLayout places the top rows and picks layoutSingleOrgan or
 * layoutJointOrgans from the radio group. layoutMainBody, layoutNote and layoutPrint then fill the
 * left, right and bottom panels. When the organ mode or count changes, selected and
 * actionPerformed remove stale rows, rerun doLayout and resize the panel to the new contentHeight.
 * File buttons hide the dialog through chooseFile, and run is queued to return focus afterwards.
 */
package app.document.upstream;

import emo.ebeans.EDialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;

import app.panel.geometry.PreviewGeometry;

import dialog.secrecy.CalendarDate;
import dialog.secrecy.DateSet;
import dialog.secrecy.DateField;

import app.doc.api.control.DocumentController;
import app.doc.model.TextEvent;

import ui.LayoutMetrics;

import office.document.DocumentOptions;

import app.shape.menu.FileDialogs;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Acts as its own ActionListener for buttons and combo boxes and as the radio group's
 * EButtonGroupListener. It is also the Runnable that actionPerformed queues with
 * SwingUtilities.invokeLater to refocus a file button once the dialog reappears.
 */
public class SendDocumentDialog extends EDialog implements ActionListener, EButtonGroupListener, Runnable {

    /**
     * Initial radio state: true starts the dialog in single-organ mode, so the first doLayout
     * takes the layoutSingleOrgan branch.
     */
    private boolean singleOrganDefault = true;

    private FontMetrics fontMetrics;

    private ETextField docNumberField;

    private EComboBox securityBox;

    private EComboBox sendDateBox;

    private EComboBox urgencyBox;

    private ERadioButton singleOrganRadio;

    private ERadioButton jointOrganRadio;

    private EButtonGroup organModeGroup;

    private EComboBox organCountBox;

    private ETextField singleOrganField;

    private ETextField sendNumberField;

    private ELabel yearSeparatorLabel;

    private ETextField yearField;

    private ETextField numField;

    private ELabel numSeparatorLabel;

    private ELabel numSuffixLabel;

    /**
     * Five joint-organ rows. layoutJointOrgans shows slots 0 through organCountBox's selected
     * index, so an index above 4 would run past this array.
     */
    private ETextField[] deliveryOrganFields = new ETextField[5];

    private ETextField officialTitleField;

    private ETextField sendOrganField;

    private DateField susDatePicker;

    private ELabel susDateLabel;

    private ETextArea mainTextArea;

    private EButton importButton;

    private EPanel leftPanel;

    private EPanel rightPanel;

    private ETextArea susTextArea;

    private EComboBox attachmentCountBox;

    /**
     * Index i of attachmentTextAreas, browseButtons, attachmentLabels and attachmentTitles all
     * describe the same attachment row. attachmentCountBox's index, 0 to 3, is the number of rows
     * shown.
     */
    private ETextArea[] attachmentTextAreas = new ETextArea[3];

    private EButton[] browseButtons = new EButton[3];

    private ETextField sendOrgansField;

    private ETextField printOrganField;

    private DateField printDatePicker;

    private ELabel printDateLabel;

    private int layoutResult;

    private DocumentController context;

    /**
     * Set by chooseFile. selectedPath is replaced only when the chosen File is a regular file, so
     * it can still hold the path from an earlier pick.
     */
    private File selectedFile;

    private String selectedPath;

    /**
     * The attachment count shown before the latest change. updateAttachments hides rows 0 through
     * this value minus one before it shows the new count.
     */
    private int previousAttachmentCount;

    private EPanel bottomPanel;

    /**
     * Shared drawing cursor for layoutMainBody, layoutNote and layoutPrint. Each method resets it
     * to its own panel's margins, so the order in which doLayout calls them does not shift
     * positions. doLayout's local currentY shadows this field.
     */
    private int currentX;

    private int currentY;

    private ELabel[] attachmentLabels = new ELabel[3];

    private ETitle mainBodyTitle;

    private ETitle printRecordTitle;

    private ELabel[] mainTextLabels = new ELabel[3];

    public AppContext2 mainControl;

    private ETitle headerTitle;

    private ELabel organLabel;

    private ELabel docNumberLabel;

    private ELabel urgencyLabel;

    private ELabel securityPeriodLabel;

    private ELabel securityLabel;

    private ELabel[] deliveryOrganLabels = new ELabel[5];

    private ELabel docSizeLabel;

    private String bracketStartText;

    private String bracketEndText;

    private ELabel organCountLabel;

    /**
     * organCountBox index at the last count change. actionPerformed uses it to know which joint
     * rows are still on the panel and must be removed.
     */
    private int previousOrganCount;

    private VerticalSeparator attachmentSection;

    /**
     * Total panel height, computed at the end of doLayout. The ok and cancel bounds and the panel
     * size derive from it, so they must be set after doLayout runs.
     */
    private int contentHeight;

    /**
     * Count-box index saved when switching to single mode and restored when switching back to
     * joint mode. Starting at 1 means that a first switch to joint mode, made without an earlier
     * switch to single, shows two organ rows.
     */
    private int lastSingleOrganCount = 1;

    /**
     * Filled by collectData when OK is accepted and handed to the controller's execute.
     */
    private HashMap resultMap = new HashMap();

    /**
     * File name without directory or extension for each attachment row. It is set after a
     * successful browse and set to null by updateAttachments for rows beyond a reduced count.
     */
    private String[] attachmentTitles = new String[3];

    /**
     * Overwritten by both layoutMainBody and layoutPrint with the current day's text on every
     * layout.
     */
    private String todayText;

    private ELabel docTitleLabel;

    private ELabel sendUnitLabel;

    private ELabel mainTextLabel;

    private ELabel noteLabel;

    private ELabel attachmentLabel;

    private ELabel sendOrganLabel;

    private ELabel printOrganLabel;

    private HintFocusListener semicolonFocusListener;

    private HintFocusListener sendNumberFocusListener;

    private HintFocusListener yearFocusListener;

    private HintFocusListener numFocusListener;

    private HintFocusListener sendOrgansFocusListener;

    /**
     * Set in actionPerformed after a successful pick from the matching button. run checks them in
     * order and clears the first one that is set, to decide which button gets focus back.
     */
    private boolean importRequested;

    private boolean browse0Requested;

    private boolean browse1Requested;

    private boolean browse2Requested;

    /**
     * Stores the controller and its main control, then calls initComponents, which builds, lays
     * out and shows the dialog, so constructing an instance displays it. flag is unboxed, so it
     * must not be null.
     */
    public SendDocumentDialog(Frame parent, Boolean flag, DocumentController doc) {
        super(parent, flag.booleanValue());
        this.context = doc;
        this.mainControl = doc.getIMainControl();
        this.initComponents();
    }

    /**
     * Order matters here. fontMetrics is read from UIConstants.FONT before any width is measured,
     * and every widget must exist before the final doLayout places them on the panel.
     */
    private void initComponents() {
        this.setTitle("\u57fa\u7840\u516c\u6587-\u4e0b\u884c(\u5e73\u884c)\u6587");
        // Two single-character bracket strings that sit between the sending-number, year and
        // serial fields. Both organ layouts measure their widths to space those fields.
        this.bracketStartText = String.valueOf('\ufe5d');
        this.bracketEndText = String.valueOf('\ufe5e');
        this.fontMetrics = this.getFontMetrics(UIConstants.FONT);

        this.headerTitle = new ETitle("\u7248\u5934", PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.innerGap);
        this.docNumberLabel = new ELabel("\u4efd\u53f7\uff1a");
        this.docNumberField = new ETextField("000001", PreviewGeometry.SHORT_FIELD_WIDTH);
        // Each hint field is paired with a HintFocusListener built from the same text the field
        // starts with. extraAction later removes these listeners.
        this.semicolonFocusListener = new HintFocusListener("000001", this.docNumberField);
        this.docNumberField.addFocusListener(this.semicolonFocusListener);

        this.securityBox = new EComboBox(DocumentOptions.securityLevels, PreviewGeometry.SHORT_FIELD_WIDTH);
        this.securityLabel = new ELabel("\u5bc6\u7ea7\uff1a");
        this.securityPeriodLabel = new ELabel("\u4fdd\u5bc6\u671f\u9650:");

        this.sendDateBox = new EComboBox(DocumentOptions.retentionPeriods, PreviewGeometry.SHORT_FIELD_WIDTH);
        this.urgencyLabel = new ELabel("\u7d27\u6025\u7a0b\u5ea6\uff1a");

        this.urgencyBox = new EComboBox(DocumentOptions.urgencyLevels, PreviewGeometry.SHORT_FIELD_WIDTH);
        this.organCountLabel = new ELabel("\u673a\u5173\u4e2a\u6570\uff1a");

        this.singleOrganRadio = new ERadioButton("\u5355\u4e00\u53d1\u6587\u673a\u5173", this.singleOrganDefault, ' ');
        this.jointOrganRadio = new ERadioButton("\u8054\u5408\u53d1\u6587\u673a\u5173", !this.singleOrganDefault, ' ');
        // Passing this as the listener routes radio changes to selected(), which relays the organ
        // rows.
        this.organModeGroup = new EButtonGroup(new ERadioButton[] { this.singleOrganRadio, this.jointOrganRadio }, this, this);

        // The count box is as wide as one digit, measured on "3", plus the combo arrow and two
        // inner gaps.
        int numberBoxWidth = this.fontMetrics.stringWidth("3") + LayoutMetrics.comboArrowWidth + 2 * LayoutMetrics.innerGap;
        this.organCountBox = new EComboBox(DocumentOptions.serialNumbers, numberBoxWidth);
        this.singleOrganField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        this.sendNumberField = new ETextField("\u53d1\u6587\u673a\u5173\u4ee3\u5b57",
                this.fontMetrics.stringWidth("\u53d1\u6587\u673a\u5173\u4ee3\u5b57") + 2 * LayoutMetrics.smallGap);
        this.sendNumberFocusListener = new HintFocusListener("\u53d1\u6587\u673a\u5173\u4ee3\u5b57", this.sendNumberField);
        this.sendNumberField.addFocusListener(this.sendNumberFocusListener);

        this.yearSeparatorLabel = new ELabel(this.bracketStartText);
        this.yearSeparatorLabel.setFont(this.getFont());
        this.yearField = new ETextField("\u5e74\u4efd", this.fontMetrics.stringWidth("\u5e74\u4efd") + 2 * LayoutMetrics.innerGap);
        this.yearFocusListener = new HintFocusListener("\u5e74\u4efd", this.yearField);
        this.yearField.addFocusListener(this.yearFocusListener);

        this.numSeparatorLabel = new ELabel(this.bracketEndText);
        this.numSeparatorLabel.setFont(this.getFont());
        this.numField = new ETextField("\u5e8f\u53f7", this.fontMetrics.stringWidth("\u5e8f\u53f7") + LayoutMetrics.innerGap);
        this.numFocusListener = new HintFocusListener("\u5e8f\u53f7", this.numField);
        this.numField.addFocusListener(this.numFocusListener);
        this.numSuffixLabel = new ELabel("\u53f7");

        this.organLabel = new ELabel("\u53d1\u6587\u673a\u5173\uff1a");
        this.sendUnitLabel = new ELabel("\u4e3b\u9001\u5355\u4f4d\uff1a");

        // All five joint fields start empty. Their labels come from
        // DocumentOptions.issuingAgencyLabels, which must hold at least five entries.
        String[] emptyTexts = { "", "", "", "", "" };
        for (int i = 0; i < 5; i++) {
            this.deliveryOrganLabels[i] = new ELabel(DocumentOptions.issuingAgencyLabels[i]);
            this.deliveryOrganFields[i] = new ETextField(emptyTexts[i], PreviewGeometry.FIELD_WIDTH);
        }

        this.docSizeLabel = new ELabel("\u53d1\u6587\u5b57\u53f7\uff1a");

        this.officialTitleField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        this.sendOrganField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        this.susDatePicker = new DateField(true, true);
        this.susDatePicker.setDropDownEnabled(true);
        this.susDateLabel = new ELabel("\u6210\u6587\u65e5\u671f\uff1a", ' ');

        this.mainTextArea = new ETextArea(PreviewGeometry.TEXT_AREA_WIDTH, LayoutMetrics.fieldHeight, false);
        this.mainTextLabel = new ELabel("\u6b63\u6587\uff1a");

        this.importButton = new EButton("\u5bfc\u5165(I)....", 'I');
        this.importButton.addActionListener(this);
        this.docTitleLabel = new ELabel("\u516c\u6587\u6807\u9898\uff1a");

        for (int i = 0; i < 3; i++) {
            this.mainTextLabels[i] = new ELabel(DocumentOptions.signerLabels[i]);
        }

        this.mainBodyTitle = new ETitle("\u4e3b\u4f53", PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.innerGap);
        // attachmentSection holds leftPanel and rightPanel side by side, each half the dialog
        // width minus one pixel and COLUMNS_HEIGHT tall.
        this.attachmentSection = new VerticalSeparator(this, PreviewGeometry.DIALOG_WIDTH, PreviewGeometry.COLUMNS_HEIGHT);

        this.leftPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH / 2 - 1, PreviewGeometry.COLUMNS_HEIGHT);
        this.rightPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH / 2 - 1, PreviewGeometry.COLUMNS_HEIGHT);

        this.printRecordTitle = new ETitle("\u7248\u8bb0", PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.innerGap);
        this.bottomPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH, UIConstants.DPIAdjust(100));

        this.sendOrgansField = new ETextField("\u5355\u4f4d\u95f4\u4ee5\u9017\u53f7(\uff0c)\u5206\u9694", PreviewGeometry.FIELD_WIDTH);
        this.sendOrganLabel = new ELabel("\u6284\u9001\u5355\u4f4d\uff1a");

        this.printOrganField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        this.printOrganLabel = new ELabel("\u5370\u53d1\u5355\u4f4d\uff1a");

        this.printDatePicker = new DateField(true, true);
        this.printDatePicker.setDropDownEnabled(true);
        this.printDateLabel = new ELabel("\u5370\u53d1\u65e5\u671f\uff1a", ' ');

        this.sendOrgansFocusListener = new HintFocusListener("\u5355\u4f4d\u95f4\u4ee5\u9017\u53f7(\uff0c)\u5206\u9694", this.sendOrgansField);
        this.sendOrgansField.addFocusListener(this.sendOrgansFocusListener);

        this.noteLabel = new ELabel("\u9644\u6ce8\uff1a");
        this.susTextArea = new ETextArea(PreviewGeometry.TEXT_AREA_WIDTH, PreviewGeometry.NOTE_AREA_HEIGHT, false);
        this.attachmentLabel = new ELabel("\u9644\u4ef6\uff1a");

        // The attachment count box gets its own width, measured on "3  " with two trailing spaces
        // plus the arrow and a single inner gap.
        numberBoxWidth = this.fontMetrics.stringWidth("3  ") + LayoutMetrics.comboArrowWidth + LayoutMetrics.innerGap;
        this.attachmentCountBox = new EComboBox(DocumentOptions.zeroBasedIndices, numberBoxWidth);
        // Both count boxes feed actionPerformed. Their listeners are attached before doLayout
        // runs.
        this.attachmentCountBox.addActionListener(this);
        this.organCountBox.addActionListener(this);

        String[] attachmentLabelNames = DocumentOptions.attachmentLabels;
        for (int i = 0; i < 3; i++) {
            // mark is the digit character of i+1, '1' to '3'. It serves both as text in the browse
            // button and as that button's mnemonic.
            char mark = Integer.toString(i + 1).charAt(0);
            this.attachmentLabels[i] = new ELabel(attachmentLabelNames[i]);
            this.attachmentTextAreas[i] = new ETextArea(PreviewGeometry.PATH_AREA_WIDTH, LayoutMetrics.fieldHeight, false);
            // Path areas are read-only. They receive text only from actionPerformed after a file
            // pick and are cleared by updateAttachments.
            this.attachmentTextAreas[i].setEditable(false);
            this.attachmentTextAreas[i].setOpaque(true);
            this.attachmentTextAreas[i].setBackground(UIConstants.C2019_PANEL);
            this.browseButtons[i] = new EButton("\u6d4f\u89c8(" + mark + ")" + "...", mark);
            this.browseButtons[i].addActionListener(this);
        }

        // ok and cancel start at a position based on DIALOG_HEIGHT. Once doLayout has computed
        // contentHeight, setBounds below moves them to their final place.
        this.ok = new EButton("\u786e\u5b9a", this.panel, PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.buttonGap - LayoutMetrics.margin,
                              PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.buttonBottomGap, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("\u53d6\u6d88", this.panel, PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.buttonGap,
                                  PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.buttonBottomGap, this);

        this.doLayout();
        this.ok.setBounds(PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.buttonGap - LayoutMetrics.margin, this.contentHeight - LayoutMetrics.buttonBottomGap,
                          this.ok.getWidth(), this.ok.getHeight());
        this.cancel.setBounds(PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.buttonGap, this.contentHeight - LayoutMetrics.buttonBottomGap, this.cancel.getWidth(),
                              this.cancel.getHeight());
        // init sizes the dialog to DIALOG_WIDTH by contentHeight, and show() then displays it as
        // the last step of construction.
        this.layoutResult = this.init(this.layoutResult, PreviewGeometry.DIALOG_WIDTH, this.contentHeight);
        this.show();
    }

    /**
     * Splits text at the first 年, 月 and 日 characters and parses the three pieces as integers. The
     * month is lowered by one to fit Calendar's zero-based months, so a month part "12" becomes
     * 11. Text missing any of the markers, or holding non-digits between them, makes substring or
     * parseInt throw.
     */
    public CalendarDate parseDate(String text) {
        Calendar currentDate = Calendar.getInstance();
        int year;
        int month;
        int day;
        if (text != null) {
            int yearIndex = text.indexOf("年");
            int monthIndex = text.indexOf("月");
            int dayIndex = text.indexOf("日");
            String yearText = text.substring(0, yearIndex);
            String monthText = text.substring(yearIndex + 1, monthIndex);
            String dayText = text.substring(monthIndex + 1, dayIndex);
            year = Integer.parseInt(yearText);
            month = Integer.parseInt(monthText) - 1;
            day = Integer.parseInt(dayText);
        } else {
            // With null text the date falls back to today. Calendar field numbers 1, 2 and 5 are
            // YEAR, MONTH (zero-based) and DAY_OF_MONTH.
            year = currentDate.get(1);
            month = currentDate.get(2);
            day = currentDate.get(5);
        }
        return new CalendarDate(year, month, day);
    }

    /**
     * Places widgets top to bottom and advances a local y after each row by fieldHeight or
     * comboHeight plus spacing. It is rerun whenever the organ mode or count changes, and it ends
     * by storing contentHeight so that callers can reposition the buttons and resize the panel.
     */
    @Override
    public void doLayout() {
        int outerX = PreviewGeometry.LEFT_MARGIN + UIConstants.DPIAdjust(28);
        int outerY = PreviewGeometry.TOP_MARGIN;
        this.headerTitle.added(this.panel, PreviewGeometry.LEFT_MARGIN, outerY);

        int currentY = outerY + LayoutMetrics.sectionGap;
        // labelGap is the wider of two label texts plus LABEL_GAP. Every field in the first three
        // rows starts at this offset, so they line up in one column.
        int labelGap = Math.max(this.fontMetrics.stringWidth("\u4efd\u53f7\uff1a"),
                                this.fontMetrics.stringWidth("\u7d27\u6025\u7a0b\u5ea6\uff1a")) + PreviewGeometry.LABEL_GAP;

        this.docNumberLabel.added(this.panel, outerX, currentY);
        this.docNumberField.added(this.panel, outerX + labelGap, currentY);

        currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        this.securityLabel.added(this.panel, outerX, currentY);
        this.securityBox.added(this.panel, outerX + labelGap, currentY);
        this.securityPeriodLabel.added(this.panel, outerX + labelGap + PreviewGeometry.SHORT_FIELD_WIDTH + 2 * LayoutMetrics.innerGap, currentY);
        // The retention box sits past the security box, one COLUMN_WIDTH plus gaps to the right,
        // with labelGap added again.
        this.sendDateBox.added(this.panel, outerX + labelGap + PreviewGeometry.COLUMN_WIDTH + 2 * LayoutMetrics.innerGap + labelGap, currentY);

        currentY += LayoutMetrics.comboHeight + LayoutMetrics.spacing;
        this.urgencyLabel.added(this.panel, outerX, currentY);
        this.urgencyBox.added(this.panel, outerX + labelGap, currentY);

        currentY += LayoutMetrics.comboHeight + LayoutMetrics.spacing;
        // The radios, count label and count box share one row. labelWidth accumulates each
        // preceding widget's text width plus icon and spacing.
        this.singleOrganRadio.added(this.panel, outerX, currentY);
        int labelWidth = this.fontMetrics.stringWidth("\u5355\u4e00\u53d1\u6587\u673a\u5173") + LayoutMetrics.radioIconWidth + 2 * LayoutMetrics.spacing;
        this.jointOrganRadio.added(this.panel, outerX + labelWidth, currentY);
        labelWidth += this.fontMetrics.stringWidth("\u8054\u5408\u53d1\u6587\u673a\u5173") + LayoutMetrics.radioIconWidth + 2 * LayoutMetrics.spacing;
        this.organCountLabel.added(this.panel, outerX + labelWidth, currentY);
        labelWidth += this.fontMetrics.stringWidth("\u673a\u5173\u4e2a\u6570\uff1a") + LayoutMetrics.spacing;
        this.organCountBox.added(this.panel, outerX + labelWidth, currentY);

        currentY += LayoutMetrics.comboHeight + LayoutMetrics.spacing;
        int layoutDelta = 0;
        // Group index 0 is the single-organ radio, so it selects the one-row organ layout.
        if (this.organModeGroup.getSelectIndex() == 0) {
            layoutDelta = this.layoutSingleOrgan(currentY);
        } else {
            layoutDelta = this.layoutJointOrgans(currentY);
        }

        // The helper returns the height it used. The extra fieldHeight plus double spacing leaves
        // room before the body title. layoutJointOrgans leaves its number row out of its return
        // value, so this addition covers that row.
        currentY += layoutDelta + LayoutMetrics.fieldHeight + 2 * LayoutMetrics.spacing;
        this.mainBodyTitle.added(this.panel, PreviewGeometry.LEFT_MARGIN, currentY);

        currentY += LayoutMetrics.sectionGap;
        // These three fill their own panels with coordinates starting at the panel margins, so
        // they ignore the local y and only the panels themselves are placed at y.
        this.layoutMainBody();
        this.layoutNote();
        this.layoutPrint();
        this.attachmentSection.added(this.panel, 0, currentY);
        this.leftPanel.added(this.attachmentSection, 0, 0);
        // rightPanel is offset by LEFT_MARGIN plus half the dialog width inside attachmentSection.
        this.rightPanel.added(this.attachmentSection, PreviewGeometry.LEFT_MARGIN + PreviewGeometry.DIALOG_WIDTH / 2, 0);

        // Both column panels are COLUMNS_HEIGHT tall, so y skips exactly that much.
        currentY += PreviewGeometry.COLUMNS_HEIGHT;
        this.printRecordTitle.added(this.panel, PreviewGeometry.LEFT_MARGIN, currentY);

        currentY += LayoutMetrics.sectionGap;
        this.bottomPanel.added(this.panel, outerX, currentY);

        // The bottom panel was created with a fixed DPIAdjust(100) height, so contentHeight is its
        // top plus that height plus room for the button row.
        this.contentHeight = currentY + UIConstants.DPIAdjust(100) + LayoutMetrics.buttonBottomGap;
        super.doLayout();
    }

    // One row per selected delivery organ, then the document number row; returns the height used.
    private int layoutJointOrgans(int startY) {
        int labelWidth = Math.max(this.fontMetrics.stringWidth("\u53d1\u6587\u673a\u5173\uff1a"),
                                  this.fontMetrics.stringWidth("\u53d1\u6587\u5b57\u53f7\uff1a")) + LayoutMetrics.innerGap;
        int currentY = startY;
        int indentX = PreviewGeometry.LEFT_MARGIN + UIConstants.DPIAdjust(28);

        // Runs selectedIndex + 1 times: index 2 places the labels and fields of slots 0, 1 and 2,
        // each one row below the last.
        for (int i = 0; i <= this.organCountBox.getSelectedIndex(); i++) {
            this.deliveryOrganLabels[i].added(this.panel, indentX, currentY);
            this.deliveryOrganFields[i].added(this.panel, indentX + labelWidth, currentY);
            currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        }

        this.docSizeLabel.added(this.panel, indentX, currentY);
        // The number row is packed left to right. Each step adds the previous widget's text width
        // plus the same gaps used to size that widget in initComponents.
        indentX += LayoutMetrics.innerGap + this.fontMetrics.stringWidth("\u53d1\u6587\u5b57\u53f7\uff1a");
        this.sendNumberField.added(this.panel, indentX, currentY);

        indentX += this.fontMetrics.stringWidth("\u53d1\u6587\u673a\u5173\u4ee3\u5b57") + LayoutMetrics.smallGap + 2 * LayoutMetrics.smallGap;
        // Bracket labels are dropped by DPIAdjust(3) so that their glyphs line up with the text in
        // the neighbouring fields.
        this.yearSeparatorLabel.added(this.panel, indentX, currentY + UIConstants.DPIAdjust(3));

        indentX += this.fontMetrics.stringWidth(this.bracketStartText) + LayoutMetrics.smallGap;
        this.yearField.added(this.panel, indentX, currentY);

        indentX += this.fontMetrics.stringWidth("\u5e74\u4efd") + 2 * LayoutMetrics.innerGap + LayoutMetrics.smallGap;
        this.numSeparatorLabel.added(this.panel, indentX, currentY + UIConstants.DPIAdjust(3));

        indentX += this.fontMetrics.stringWidth(this.bracketEndText) + LayoutMetrics.smallGap;
        this.numField.added(this.panel, indentX, currentY);

        indentX += this.fontMetrics.stringWidth("\u5e8f\u53f7") + LayoutMetrics.innerGap + LayoutMetrics.smallGap;
        this.numSuffixLabel.added(this.panel, indentX, currentY);

        // The returned height covers only the organ rows. The number row is placed at that height
        // but is added by the caller.
        return currentY - startY;
    }

    /**
     * Lays out two rows, the single organ field and the number row, both aligned at labelWidth.
     * Unlike the joint layout, the returned height includes the number row.
     */
    private int layoutSingleOrgan(int startY) {
        int labelWidth = Math.max(this.fontMetrics.stringWidth("\u53d1\u6587\u673a\u5173\uff1a"),
                                  this.fontMetrics.stringWidth("\u53d1\u6587\u5b57\u53f7\uff1a")) + LayoutMetrics.innerGap;
        int currentY = startY;
        int indentX = PreviewGeometry.LEFT_MARGIN + UIConstants.DPIAdjust(28);

        this.organLabel.added(this.panel, indentX, currentY);
        this.singleOrganField.added(this.panel, indentX + labelWidth, currentY);

        currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        this.docSizeLabel.added(this.panel, indentX, currentY);
        this.sendNumberField.added(this.panel, indentX + labelWidth, currentY);
        // sendNumberField starts at labelWidth here, so the bracket x is measured from that column
        // plus the field's text width and gaps.
        indentX += labelWidth + this.fontMetrics.stringWidth("\u53d1\u6587\u673a\u5173\u4ee3\u5b57") + 2 * LayoutMetrics.smallGap + LayoutMetrics.spacing;

        this.yearSeparatorLabel.added(this.panel, indentX, currentY + UIConstants.DPIAdjust(3));
        indentX += this.fontMetrics.stringWidth(this.bracketStartText) + LayoutMetrics.smallGap;
        this.yearField.added(this.panel, indentX, currentY);
        indentX += this.fontMetrics.stringWidth("\u5e74\u4efd") + 2 * LayoutMetrics.innerGap + LayoutMetrics.smallGap;

        this.numSeparatorLabel.added(this.panel, indentX, currentY + UIConstants.DPIAdjust(3));
        indentX += this.fontMetrics.stringWidth(this.bracketEndText) + LayoutMetrics.smallGap + LayoutMetrics.spacing;
        this.numField.added(this.panel, indentX, currentY);
        indentX += this.fontMetrics.stringWidth("\u5e8f\u53f7") + LayoutMetrics.innerGap + LayoutMetrics.smallGap;
        this.numSuffixLabel.added(this.panel, indentX, currentY);

        currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        return currentY - startY;
    }

    /**
     * Fills leftPanel with the title and send-unit fields, the completion-date picker, the
     * read-only body path area and the import button. Each call resets the picker to today, so
     * because doLayout runs on every organ change, a date chosen earlier is replaced at that
     * point.
     */
    public void layoutMainBody() {
        this.currentX = PreviewGeometry.LEFT_MARGIN + UIConstants.DPIAdjust(28);
        this.currentY = PreviewGeometry.TOP_MARGIN;

        // labelGap is the widest of three label texts plus LABEL_GAP, so the title, unit and date
        // fields share one column.
        int labelGap = Math.max(Math.max(this.fontMetrics.stringWidth("\u4efd\u53f7\uff1a"),
                                         this.fontMetrics.stringWidth("\u4e3b\u9001\u5355\u4f4d\uff1a")),
                                this.fontMetrics.stringWidth("\u6210\u6587\u65e5\u671f\uff1a")) + PreviewGeometry.LABEL_GAP;

        this.docTitleLabel.added(this.leftPanel, this.currentX, this.currentY);
        this.officialTitleField.added(this.leftPanel, this.currentX + labelGap, this.currentY);

        this.currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        this.sendUnitLabel.added(this.leftPanel, this.currentX, this.currentY);
        this.sendOrganField.added(this.leftPanel, this.currentX + labelGap, this.currentY);

        this.currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        // The picker is placed before its label so that setLabelFor can bind the label to an
        // existing component.
        EBeanUtilities.added(this.susDatePicker, this.leftPanel, this.currentX + labelGap, this.currentY, PreviewGeometry.FIELD_WIDTH, LayoutMetrics.comboHeight);

        this.susDateLabel.added(this.leftPanel, this.currentX, this.currentY);
        this.susDateLabel.setLabelFor(this.susDatePicker);
        this.susDatePicker.setAutoCommit(true);
        this.addMnemonic(this.susDatePicker, 32);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        CalendarDate today = new CalendarDate(year, month, day);
        // The picker holds a one-entry DateSet. collectData later reads entry 0 of that set, not
        // the picker's text.
        this.susDatePicker.setDates(new DateSet(new CalendarDate[] { today }));
        this.todayText = today.getText();
        this.susDatePicker.setText(this.todayText);

        this.currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        // The body path area is not editable. The only way to fill it is the import button's file
        // pick in actionPerformed.
        this.mainTextArea.setEditable(false);
        this.mainTextArea.setOpaque(true);
        this.mainTextArea.setBackground(UIConstants.C2019_PANEL);
        this.mainTextLabel.added(this.leftPanel, this.currentX, this.currentY);
        this.mainTextArea.added(this.leftPanel, this.currentX + this.fontMetrics.stringWidth("\u6b63\u6587\uff1a") + 2 * LayoutMetrics.innerGap,
                                this.currentY);

        this.currentY += LayoutMetrics.fieldHeight + 2 * LayoutMetrics.innerGap;
        this.importButton.added(this.leftPanel, this.fontMetrics.stringWidth("\u6b63\u6587\uff1a") + 2 * LayoutMetrics.innerGap, this.currentY);
    }

    /**
     * Fills rightPanel with the note area, the attachment count box and three attachment rows. All
     * three rows are hidden at the end of each pass, and updateAttachments, reached through the
     * count box's action event, is the path that shows them again.
     */
    public void layoutNote() {
        this.currentX = PreviewGeometry.LEFT_MARGIN;
        this.currentY = PreviewGeometry.TOP_MARGIN;

        this.noteLabel.added(this.rightPanel, this.currentX, this.currentY);
        this.susTextArea.added(this.rightPanel, this.currentX + this.fontMetrics.stringWidth("\u9644\u6ce8\uff1a") + 2 * LayoutMetrics.innerGap,
                               this.currentY);

        this.currentY += PreviewGeometry.NOTE_AREA_HEIGHT + LayoutMetrics.innerGap;
        this.attachmentLabel.added(this.rightPanel, this.currentX, this.currentY);
        this.attachmentCountBox.added(this.rightPanel, this.currentX + this.fontMetrics.stringWidth("\u9644\u6ce8\uff1a") + 2 * LayoutMetrics.innerGap,
                                      this.currentY);

        int labelX = this.currentX + LayoutMetrics.innerGap;
        this.currentY += LayoutMetrics.comboHeight + LayoutMetrics.spacing;

        String[] attachmentLabelNames = DocumentOptions.attachmentLabels;
        for (int i = 0; i < 3; i++) {
            // Each row's offset comes from its own label's width, so rows with labels of different
            // widths start their path areas at different x.
            int gap = this.fontMetrics.stringWidth(attachmentLabelNames[i]) + LayoutMetrics.spacing;
            this.attachmentLabels[i].added(this.rightPanel, labelX, this.currentY);
            this.attachmentTextAreas[i].added(this.rightPanel, labelX + gap, this.currentY);
            // The browse button sits past the fixed PATH_AREA_WIDTH of the area plus spacing.
            this.browseButtons[i].added(this.rightPanel, labelX + PreviewGeometry.PATH_AREA_WIDTH + LayoutMetrics.spacing + gap, this.currentY);

            this.currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
            this.attachmentTextAreas[i].setVisible(false);
            this.browseButtons[i].setVisible(false);
            this.attachmentLabels[i].setVisible(false);
        }

        this.attachmentCountBox.setSelectedIndex(this.attachmentCountBox.getSelectedIndex());
    }

    /**
     * Fills bottomPanel with three rows whose fields align past the widest of the three labels.
     * Like the body date, the print date is reset to today on every call.
     */
    public void layoutPrint() {
        this.currentX = PreviewGeometry.LEFT_MARGIN;
        this.currentY = PreviewGeometry.TOP_MARGIN;

        int maxLabelWidth = Math.max(this.fontMetrics.stringWidth("\u6284\u9001\u5355\u4f4d\uff1a"),
                                     Math.max(this.fontMetrics.stringWidth("\u5370\u53d1\u5355\u4f4d\uff1a"),
                                              this.fontMetrics.stringWidth("\u5370\u53d1\u65e5\u671f\uff1a")));

        this.sendOrganLabel.added(this.bottomPanel, this.currentX, this.currentY);
        this.sendOrgansField.added(this.bottomPanel, this.currentX + maxLabelWidth + LayoutMetrics.smallGap, this.currentY);

        this.currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        this.printOrganLabel.added(this.bottomPanel, this.currentX, this.currentY);
        this.printOrganField.added(this.bottomPanel, this.currentX + maxLabelWidth + LayoutMetrics.smallGap, this.currentY);

        this.currentY += LayoutMetrics.fieldHeight + LayoutMetrics.spacing;
        EBeanUtilities.added(this.printDatePicker, this.bottomPanel, this.currentX + maxLabelWidth + LayoutMetrics.smallGap, this.currentY, PreviewGeometry.FIELD_WIDTH,
                             LayoutMetrics.comboHeight);

        this.printDateLabel.added(this.bottomPanel, this.currentX, this.currentY);
        this.printDateLabel.setLabelFor(this.printDatePicker);
        this.printDatePicker.setAutoCommit(true);
        this.addMnemonic(this.printDatePicker, 32);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        CalendarDate today = new CalendarDate(year, month, day);
        this.printDatePicker.setDates(new DateSet(new CalendarDate[] { today }));
        this.todayText = today.getText();
        this.printDatePicker.setText(this.todayText);
    }

    /**
     * Dispatches on the event source: import button, attachment count box, each of the three
     * browse buttons, organ count box, or OK.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String path;
        Object source = e.getSource();
        int index;
        if (source == this.importButton) {
            // chooseFile hides this dialog. Every exit below makes it visible again and queues run
            // with invokeLater, so focus returns after the dialog reappears.
            path = this.chooseFile();
            // An empty path or no selected file means the pick was abandoned, and nothing in the
            // form changes.
            if (path.equals("") || this.selectedFile == null) {
                SwingUtilities.invokeLater(this);
                this.setVisible(true);
                return;
            } else if (this.selectedFile != null && !this.selectedFile.isFile() || !this.selectedFile.exists()) {
                // A chosen path that is not an existing regular file shows message w10729 with
                // that path and leaves the form unchanged.
                MessageBox.showMessage("w10729", this.selectedFile.getPath(), "");
                SwingUtilities.invokeLater(this);
                this.setVisible(true);
                return;
            } else {
                this.importRequested = true;
                if (path != null && !path.equals("")) {
                    // Only the path string is stored. collectData passes it on under the key
                    // "mainText".
                    this.mainTextArea.setText(path);
                }

                SwingUtilities.invokeLater(this);
                this.setVisible(true);
            }
        } else if (source == this.attachmentCountBox) {
            // The box is zero-based, so the index is the attachment count: index 2 shows two rows.
            index = this.attachmentCountBox.getSelectedIndex();
            this.updateAttachments(index);
            this.previousAttachmentCount = index;
        } else if (this.browseButtons[0] != null && source.equals(this.browseButtons[0])) {
            path = this.chooseFile();
            if (path.equals("") || this.selectedFile == null) {
                SwingUtilities.invokeLater(this);
                this.setVisible(true);
                return;
            } else if (this.selectedFile != null && !this.selectedFile.isFile() || !this.selectedFile.exists()) {
                MessageBox.showMessage("w10729", this.selectedFile.getPath(), "");
                SwingUtilities.invokeLater(this);
                this.setVisible(true);
                return;
            } else {
                this.browse0Requested = true;
                if (path != null && !path.equals("")) {
                    // The title is the text between the last separator and the last '.' (code
                    // point 46). For example, "/tmp/plan.docx" gives "plan" when the separator is
                    // "/".
                    this.attachmentTitles[0] = path.substring(path.lastIndexOf(File.separator) + 1, path.lastIndexOf(46));
                    this.attachmentTextAreas[0].setText(path);
                }

                SwingUtilities.invokeLater(this);
                this.setVisible(true);
            }
        } else if (this.browseButtons[1] != null && source.equals(this.browseButtons[1])) {
            path = this.chooseFile();
            if (path.equals("") || this.selectedFile == null) {
                SwingUtilities.invokeLater(this);
                this.setVisible(true);
                return;
            } else if (this.selectedFile != null && !this.selectedFile.isFile() || !this.selectedFile.exists()) {
                MessageBox.showMessage("w10729", this.selectedFile.getPath(), "");
                SwingUtilities.invokeLater(this);
                this.setVisible(true);
                return;
            } else {
                this.browse1Requested = true;
                if (path != null && !path.equals("")) {
                    this.attachmentTitles[1] = path.substring(path.lastIndexOf(File.separator) + 1, path.lastIndexOf(46));
                    this.attachmentTextAreas[1].setText(path);
                }

                SwingUtilities.invokeLater(this);
                this.setVisible(true);
            }
        } else if (this.browseButtons[2] != null && source.equals(this.browseButtons[2])) {
            path = this.chooseFile();
            if (path.equals("") || this.selectedFile == null) {
                SwingUtilities.invokeLater(this);
                this.setVisible(true);
                return;
            } else if (this.selectedFile != null && !this.selectedFile.isFile() || !this.selectedFile.exists()) {
                MessageBox.showMessage("w10729", this.selectedFile.getPath(), "");
                SwingUtilities.invokeLater(this);
                this.setVisible(true);
                return;
            } else {
                this.browse2Requested = true;
                if (path != null && !path.equals("")) {
                    this.attachmentTitles[2] = path.substring(path.lastIndexOf(File.separator) + 1, path.lastIndexOf(46));
                    this.attachmentTextAreas[2].setText(path);
                }

                SwingUtilities.invokeLater(this);
                this.setVisible(true);
            }
        } else if (source.equals(this.organCountBox)) {
            int organMode = this.organModeGroup.getSelectIndex();
            int organCount = this.organCountBox.getSelectedIndex();
            // Count index 0 forces single mode and removes the joint rows from 0 through the
            // previous count, so doLayout can draw the single organ row instead.
            if (organCount == 0 && (organMode == 1 || organMode == 0)) {
                this.organModeGroup.setSelectIndex(0);

                for (index = 0; index <= this.previousOrganCount; index++) {
                    this.panel.remove(this.deliveryOrganFields[index]);
                    this.panel.remove(this.deliveryOrganLabels[index]);
                }
            } else if (organCount >= 1 && (organMode == 1 || organMode == 0)) {
                this.panel.remove(this.organLabel);
                this.panel.remove(this.singleOrganField);
                this.organModeGroup.setSelectIndex(1);
            }

            organMode = this.organModeGroup.getSelectIndex();
            // In joint mode, when the count has not grown, rows from index 1 (the loop starts at
            // organMode, which is 1) to previousOrganCount are removed, and doLayout re-adds rows
            // 0 through the new count. For example, going from 3 to 1 removes rows 1 to 3, then
            // rows 0 and 1 are added again.
            if (organMode == 1 && this.previousOrganCount >= organCount && organCount != 0) {
                for (index = organMode; index <= this.previousOrganCount; index++) {
                    this.panel.remove(this.deliveryOrganFields[index]);
                    this.panel.remove(this.deliveryOrganLabels[index]);
                }
            }

            // The row count changes contentHeight, so after relayout the buttons are moved and the
            // panel is resized to match.
            this.doLayout();
            this.panel.updateUI();
            this.previousOrganCount = organCount;
            this.ok.setBounds(PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.buttonGap - LayoutMetrics.margin, this.contentHeight - LayoutMetrics.buttonBottomGap,
                              this.ok.getWidth(), this.ok.getHeight());
            this.cancel.setBounds(PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.buttonGap, this.contentHeight - LayoutMetrics.buttonBottomGap, this.cancel.getWidth(),
                                  this.cancel.getHeight());
            this.panel.setPreferredSize(new Dimension(PreviewGeometry.DIALOG_WIDTH, this.contentHeight));
            this.setPanel(PreviewGeometry.DIALOG_WIDTH, this.contentHeight, true);
            this.organCountBox.setFocusable(true);
            this.organCountBox.requestFocus();
        } else if (source.equals(this.ok)) {
            // The first field must be exactly six digits. "000001" passes, while "12345" or
            // "00000a" shows message w12033 and returns focus to the field.
            if (!this.docNumberField.getText().matches("[0-9]{6}")) {
                MessageBox.show("w12033");
                this.docNumberField.requestFocus();
                return;
            }

            // Every visible attachment row must hold a path. A count of 2 checks rows 0 and 1, and
            // any empty one shows w12046 and keeps the dialog open.
            for (int i = 0; i < this.attachmentCountBox.getSelectedIndex(); i++) {
                if (this.attachmentTextAreas[i].getText() == null || this.attachmentTextAreas[i].getText().equals("")) {
                    MessageBox.show("w12046");
                    return;
                }
            }

            // The dialog is closed before collectData reads the widgets. The filled map then goes
            // to the controller with the fixed arguments 133 and 0.
            this.close();
            this.collectData(this.resultMap);
            this.context.execute(this.resultMap, 133, 0);
        }
    }

    /**
     * Writes every form value as a string into the map. The mode comes from whether the single
     * radio is selected. In joint mode it writes organNo and deliveryOrgan1..n from the first n
     * fields: count index 2 gives organNo "3" and keys deliveryOrgan1 to deliveryOrgan3. In single
     * mode it writes organNo "1" and deliveryOrgan1 from the single field.
     */
    public void collectData(HashMap resultMap) {
        int organCount = this.organCountBox.getSelectedIndex() + 1;
        this.attachmentCountBox.getSelectedIndex();
        resultMap.put("semicolon", this.docNumberField.getText());
        resultMap.put("security", this.securityBox.getSelectedText());
        resultMap.put("sDate", this.sendDateBox.getSelectedText());
        resultMap.put("urgencyD", this.urgencyBox.getSelectedText());
        int organCount2;
        if (!this.singleOrganRadio.isSelected()) {
            organCount2 = this.organCountBox.getSelectedIndex() + 1;
            resultMap.put("singleOrUi", "false");
            resultMap.put("organNo", String.valueOf(organCount2));
            resultMap.put("diliverNo", this.sendNumberField.getText());
            resultMap.put("yearField", this.yearField.getText());
            resultMap.put("num", this.numField.getText());

            for (int i = 1; i <= organCount2; i++) {
                resultMap.put("deliveryOrgan" + i, this.deliveryOrganFields[i - 1].getText());
            }
        } else {
            resultMap.put("organNo", "1");
            resultMap.put("singleOrUi", "true");
            // The single field goes under the same key as the first joint field, so a consumer
            // reads deliveryOrgan1 in either mode.
            resultMap.put("deliveryOrgan1", this.singleOrganField.getText());
            resultMap.put("diliverNo", this.sendNumberField.getText());
            resultMap.put("yearField", this.yearField.getText());
            resultMap.put("num", this.numField.getText());
        }

        resultMap.put("officalTitle", this.officialTitleField.getText());
        resultMap.put("sendOrgan", this.sendOrganField.getText());
        // Both dates come from entry 0 of each picker's DateSet.
        resultMap.put("susDate", this.susDatePicker.getDates().getDate(0).getText());
        resultMap.put("mainText", this.mainTextArea.getText());
        resultMap.put("susText", this.susTextArea.getText());
        // organCount2 is reused here for the attachment count. Keys are 1-based: a count of 2
        // writes attachmentoN1, attachmentoN2, susTitle1 and susTitle2 from rows 0 and 1.
        organCount2 = this.attachmentCountBox.getSelectedIndex();
        resultMap.put("attachmento", String.valueOf(organCount2));
        if (organCount2 != 0) {
            for (int i = 1; i <= organCount2; i++) {
                resultMap.put("attachmentoN" + i, this.attachmentTextAreas[i - 1].getText());
                resultMap.put("susTitle" + i, this.attachmentTitles[i - 1]);
            }
        }

        resultMap.put("sendOrga", this.sendOrgansField.getText());
        resultMap.put("printO", this.printOrganField.getText());
        resultMap.put("printDate", this.printDatePicker.getDates().getDate(0).getText());
    }

    /**
     * Hides the rows shown for the previous count, clears the path and title of rows beyond the
     * new count, then shows the first count rows. For example, going from 3 to 1 hides rows 0 to
     * 2, clears rows 1 and 2, and shows row 0 again with its path kept.
     */
    public void updateAttachments(int count) {
        this.currentX = PreviewGeometry.LEFT_MARGIN;

        // The loop bound is previousAttachmentCount, so the caller must update that field after
        // each call, as actionPerformed does.
        for (int i = 0; i < this.previousAttachmentCount; i++) {
            this.attachmentTextAreas[i].setVisible(false);
            this.browseButtons[i].setVisible(false);
            this.attachmentLabels[i].setVisible(false);
            if (i >= count) {
                this.attachmentTitles[i] = null;
                this.attachmentTextAreas[i].setText("");
            }
        }

        for (int i = 0; i < count; i++) {
            this.attachmentTextAreas[i].setVisible(true);
            this.browseButtons[i].setVisible(true);
            this.attachmentLabels[i].setVisible(true);
        }

        this.panel.updateUI();
    }

    @Override
    public void selected(EButtonGroup buttonGroup, int selectIndex) {
        if (buttonGroup.equals(this.organModeGroup)) {
            if (selectIndex == 0) {
                this.lastSingleOrganCount = this.organCountBox.getSelectedIndex();
                this.organCountBox.setSelectedIndex(0);
                this.doLayout();
                this.singleOrganRadio.requestFocus();
            } else {
                this.organCountBox.setSelectedIndex(this.lastSingleOrganCount);
                this.doLayout();
                this.jointOrganRadio.requestFocus();
            }
        }

        this.panel.updateUI();
    }

    // Hides this dialog while the file chooser is open; returns the chosen path or "" when nothing was chosen.
    private String chooseFile() {
        this.setVisible(false);
        int os = UIConstants.OS;
        // When UIConstants.OS equals 1, files are picked through FileDialogs.chooseFiles with an
        // extension pattern string. Otherwise the app's OpenFileDialog is used with filters from
        // buildFileFilters. In both cases only the first file is used.
        if (UIConstants.OS == 1) {
            File[] selectedFiles = FileDialogs.chooseFiles(this.context.getIMainControl(), true, false, "\u516c\u6587",
                                                  new String[] { "*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot", "(*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot)" });
            if (selectedFiles != null && selectedFiles.length > 0) {
                this.selectedFile = selectedFiles[0];
                // selectedPath and the OK button's enabled state change only for a regular file.
                // Otherwise the earlier path is returned, and actionPerformed then checks
                // selectedFile itself.
                if (this.selectedFile != null && this.selectedFile.isFile()) {
                    this.selectedPath = this.selectedFile.getPath();
                    this.ok.setEnabled(true);
                }

                return this.selectedPath;
            } else {
                // On an empty pick this method already makes the dialog visible again before
                // returning "".
                this.setVisible(true);
                return "";
            }
        } else {
            OpenFileDialog dialog = new OpenFileDialog(this.context.getIMainControl(), this.context.getIMainControl().getMainFrame(), 2);
            dialog.clearFilters();
            FileFilter[] fileFilters = this.buildFileFilters();

            for (int i = 0; i < fileFilters.length; i++) {
                dialog.addFilter(fileFilters[i]);
            }

            dialog.setTitle("\u516c\u6587");
            dialog.setSingleSelect(true);
            dialog.show();
            File selectedFile = dialog.getSelectedFile();
            if (selectedFile == null) {
                this.setVisible(true);
                // releaseResources is called on both branches, after the selected file has been
                // read from the dialog.
                dialog.releaseResources();
                return "";
            } else {
                this.selectedFile = selectedFile;
                if (this.selectedFile != null && this.selectedFile.isFile()) {
                    this.selectedPath = this.selectedFile.getPath();
                    this.ok.setEnabled(true);
                }

                dialog.releaseResources();
                return this.selectedPath;
            }
        }
    }

    /**
     * Returns an array holding one filter that covers the seven extensions, with an empty
     * description.
     */
    public FileFilter[] buildFileFilters() {
        Vector v = new Vector();
        String[] extensionNames = new String[] { "eid", "eig", "doc", "docx", "txt", "rtf", "uot" };
        if (extensionNames != null) {
            v.add(new FileFilter(extensionNames, ""));
        }

        FileFilter[] fileFilters = new FileFilter[v.size()];
        v.toArray(fileFilters);
        return fileFilters;
    }

    public void handleAction(TextEvent textEvent) {
    }

    /**
     * Detaches the listeners that initComponents attached to OK, the five hint fields, both count
     * boxes, the import button and the three browse buttons. Only the first four are guarded
     * against null.
     */
    @Override
    public void extraAction() {
        if (this.ok != null) {
            this.ok.removeActionListener(this);
        }

        if (this.docNumberField != null) {
            this.docNumberField.removeFocusListener(this.semicolonFocusListener);
        }

        if (this.sendNumberField != null) {
            this.sendNumberField.removeFocusListener(this.sendNumberFocusListener);
        }

        if (this.yearField != null) {
            this.yearField.removeFocusListener(this.yearFocusListener);
        }

        this.numField.removeFocusListener(this.numFocusListener);
        this.sendOrgansField.removeFocusListener(this.sendOrgansFocusListener);
        this.organCountBox.removeActionListener(this);
        this.importButton.removeActionListener(this);
        this.attachmentCountBox.removeActionListener(this);

        for (int i = 0; i < 3; i++) {
            this.browseButtons[i].removeActionListener(this);
        }

    }

    // Returns focus to the button that opened the file chooser.
    @Override
    public void run() {
        // The flags are checked in order, and only the first set one is handled and cleared.
        if (this.importRequested) {
            this.importButton.requestFocus();
            this.importRequested = false;
        } else if (this.browse0Requested) {
            this.browseButtons[0].requestFocus();
            this.browse0Requested = false;
        } else if (this.browse1Requested) {
            this.browseButtons[1].requestFocus();
            this.browse1Requested = false;
        } else {
            this.browseButtons[2].requestFocus();
            this.browse2Requested = false;
        }

    }
}
