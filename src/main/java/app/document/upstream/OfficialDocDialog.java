/*
 * Collects the header, body, attachment and copy-recipient data of an official document in a
 * hand-laid-out dialog and passes it to the DocumentController. initComponents builds the
 * components, initLeftPanel, initRightPanel and initAttachmentPanel fill the sub-panels, and
 * doLayout places the top-level pieces at absolute coordinates measured with fontMetrics.
 * actionPerformed routes the import, browse and OK buttons and the attachment-count combo. File
 * pickers hide the dialog, show it again, and queue run() to hand focus back to the starting
 * button through the pending flags. OK validates, closes, fills resultMap through collectData and
 * calls host.execute.
 */
package app.document.upstream;

import emo.ebeans.EDialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;

import ui.LayoutMetrics;

import app.panel.geometry.PreviewGeometry;

import app.shape.menu.FileDialogs;

import office.document.DocumentOptions;

import dialog.secrecy.CalendarDate;
import dialog.secrecy.DateField;
import dialog.secrecy.DateSet;

import app.doc.api.control.DocumentController;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class OfficialDocDialog extends EDialog implements ActionListener, Runnable {

    private ETextField docNumberField;
    private FontMetrics fontMetrics;
    private EComboBox securityCombo;
    private EComboBox secretPeriodCombo;
    private EComboBox urgencyCombo;
    private ETextField issuingOrganField;
    private ETextField issuingCodeField;
    private ELabel leftBracketLabel;
    private ETextField yearField;
    private ETextField serialField;
    private ELabel rightBracketLabel;
    private ELabel serialSuffixLabel;
    private ETextField officialTitleField;
    private ETextField sendOrganField;
    private DateField dateField;
    private ELabel dateLabel;
    private ETextArea mainTextArea;
    private EButton importButton;
    private EPanel leftPanel;
    private EPanel rightPanel;
    private ETextArea noteArea;
    private EComboBox attachmentCombo;
    /**
     * Slot i of attachmentTexts, browseButtons, attachmentLabels and attachmentTitles belongs to
     * attachment row i; the rows are created once and afterwards only hidden or shown.
     */
    private ETextArea[] attachmentTexts = new ETextArea[3];
    private EButton[] browseButtons = new EButton[3];
    private ETextField sendUnitField;
    private int initState;
    private DocumentController host;
    /**
     * Replaced by every chooseFile call that gets a selection, even one that is not a regular
     * file; actionPerformed checks it before using the returned path.
     */
    private File selectedFile;
    /**
     * Updated only when the chosen entry is a regular file, so it can still hold the path of an
     * earlier pick.
     */
    private String selectedFilePath;
    /**
     * Number of rows shown before the current combo change; showAttachments hides and clears from
     * this count, and actionPerformed updates it only afterwards.
     */
    private int lastAttachmentCount;
    private EPanel attachmentPanel;
    /**
     * Placement cursor shared by the three panel builders; each builder resets it to its panel's
     * top-left margin before use.
     */
    private int currentX;
    private int currentY;
    private ELabel[] attachmentLabels = new ELabel[3];
    private ETitle editionTitle;
    private ETitle bodyTitle;
    public AppContext2 mainControl;
    private ETitle headerTitle;
    private ELabel issuingOrganLabel;
    private ELabel issuingSizeLabel;
    private ELabel docNumberLabel;
    private ELabel urgencyLabel;
    private ELabel secretPeriodLabel;
    private ELabel securityLabel;
    private String leftBracketText;
    private String rightBracketText;
    private VerticalSeparatorPanel splitPanel;
    /**
     * Filled by collectData and handed to host.execute once OK passes validation.
     */
    private HashMap resultMap = new HashMap();
    /**
     * File name without directory and extension for each slot, sent under the susTitle keys;
     * nulled when the slot falls outside the selected count.
     */
    private String[] attachmentTitles = new String[3];
    private String dateText;
    private HintFocusListener docNumberListener;
    private HintFocusListener issuingCodeListener;
    private HintFocusListener yearListener;
    private HintFocusListener serialListener;
    private HintFocusListener sendUnitListener;
    /**
     * Set by a successful import or browse pick and consumed by run(), which focuses the matching
     * button and clears the flag.
     */
    private boolean pendingImportFocus;
    private boolean pendingBrowseFocus0;
    private boolean pendingBrowseFocus1;
    private boolean pendingBrowseFocus2;

    /**
     * The controller must be non-null because its main control is read at once; initComponents
     * ends with show(), so constructing the dialog also displays it.
     */
    public OfficialDocDialog(Frame frame, Boolean modal, DocumentController controller) {
        super(frame, modal);
        host = controller;
        mainControl = controller.getIMainControl();
        initComponents();
    }

    private void initComponents() {
        // The bracket texts are kept in fields because doLayout measures them to place the year
        // and serial fields beside them.
        leftBracketText = String.valueOf((char) 65117);
        rightBracketText = String.valueOf((char) 65118);
        setTitle("\u7279\u5b9a\u516c\u6587-(\u4fe1)\u51fd");
        // Every width below and in doLayout is measured with these metrics, so they must exist
        // before any field is sized.
        fontMetrics = getFontMetrics(UIConstants.FONT);
        editionTitle = new ETitle("\u7248\u5934", PreviewGeometry.DIALOG_WIDTH - (2 * LayoutMetrics.gap));
        docNumberLabel = new ELabel("\u4efd\u53f7\uff1a");
        docNumberField = new ETextField("000001", PreviewGeometry.SHORT_FIELD_WIDTH);
        // The listener greys the field at once because its text equals the hint; OK later accepts
        // this hint value since it is six digits.
        docNumberListener = new HintFocusListener("000001", docNumberField);
        docNumberField.addFocusListener(docNumberListener);
        securityCombo = new EComboBox(DocumentOptions.securityLevels, PreviewGeometry.SHORT_FIELD_WIDTH);
        securityLabel = new ELabel("\u5bc6\u7ea7\uff1a");
        secretPeriodLabel = new ELabel("\u4fdd\u5bc6\u671f\u9650:");
        secretPeriodCombo = new EComboBox(DocumentOptions.retentionPeriods, PreviewGeometry.SHORT_FIELD_WIDTH);
        urgencyLabel = new ELabel("\u7d27\u6025\u7a0b\u5ea6\uff1a");
        urgencyCombo = new EComboBox(DocumentOptions.urgencyLevels, PreviewGeometry.SHORT_FIELD_WIDTH);
        issuingOrganLabel = new ELabel("\u53d1\u6587\u673a\u5173\uff1a");
        issuingOrganField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        issuingSizeLabel = new ELabel("\u53d1\u6587\u5b57\u53f7\uff1a");
        // doLayout repeats this width formula to place the left bracket right after the field, so
        // both places must change together.
        issuingCodeField = new ETextField("\u53d1\u6587\u673a\u5173\u4ee3\u5b57", (fontMetrics.stringWidth("\u53d1\u6587\u673a\u5173\u4ee3\u5b57") + (2 * LayoutMetrics.fieldPadding)));
        issuingCodeListener = new HintFocusListener("\u53d1\u6587\u673a\u5173\u4ee3\u5b57", issuingCodeField);
        issuingCodeField.addFocusListener(issuingCodeListener);
        leftBracketLabel = new ELabel(leftBracketText);
        // Same pairing as above: doLayout advances x by exactly this width before placing the
        // right bracket.
        yearField = new ETextField("\u5e74\u4efd", (fontMetrics.stringWidth("\u5e74\u4efd") + LayoutMetrics.gap + LayoutMetrics.fieldPadding));
        yearListener = new HintFocusListener("\u5e74\u4efd", yearField);
        yearField.addFocusListener(yearListener);
        rightBracketLabel = new ELabel(rightBracketText);
        serialField = new ETextField("\u5e8f\u53f7", (fontMetrics.stringWidth("\u5e8f\u53f7") + LayoutMetrics.gap));
        serialListener = new HintFocusListener("\u5e8f\u53f7", serialField);
        serialField.addFocusListener(serialListener);
        serialSuffixLabel = new ELabel("\u53f7");
        bodyTitle = new ETitle("\u4e3b\u4f53", PreviewGeometry.DIALOG_WIDTH - (2 * LayoutMetrics.gap));
        // splitPanel becomes the parent of leftPanel and rightPanel, so doLayout places the two
        // halves in its coordinates.
        splitPanel = new VerticalSeparatorPanel(this, PreviewGeometry.DIALOG_WIDTH, PreviewGeometry.COLUMNS_HEIGHT);
        leftPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH / 2, PreviewGeometry.COLUMNS_HEIGHT);
        rightPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH / 2, PreviewGeometry.COLUMNS_HEIGHT);
        headerTitle = new ETitle("\u7248\u8bb0", PreviewGeometry.DIALOG_WIDTH - (2 * LayoutMetrics.gap));
        attachmentPanel = new EPanel("", PreviewGeometry.DIALOG_WIDTH, UIConstants.DPIAdjust(200));
        String[] labels = DocumentOptions.attachmentLabels;
        for (int i= 0;i < 3; i++) {
            // For i = 0 this gives '1', so each browse button shows its row number and uses it as
            // mnemonic; one char is enough for three rows.
            char digit = Integer.toString(i + 1).charAt(0);
            attachmentLabels[i] = new ELabel(labels[i]);
            attachmentTexts[i] = new ETextArea(PreviewGeometry.PATH_AREA_WIDTH, LayoutMetrics.rowHeight, false);
            attachmentTexts[i].setEditable(false);
            attachmentTexts[i].setOpaque(true);
            attachmentTexts[i].setBackground(UIConstants.C2019_PANEL);
            browseButtons[i] = new EButton(("\u6d4f\u89c8(" + digit) + ")" + "...", digit);
            // All three buttons share this listener; actionPerformed tells them apart by
            // reference.
            browseButtons[i].addActionListener(this);
        }
        // These builders run after the loop because initRightPanel positions the attachment rows
        // the loop created.
        initLeftPanel();
        initRightPanel();
        initAttachmentPanel();
        ok = new EButton("\u786e\u5b9a", panel, (PreviewGeometry.DIALOG_WIDTH - (2 * LayoutMetrics.buttonOffset)) - LayoutMetrics.buttonGap, (PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.buttonBottom), this);
        ok.addActionListener(this);
        cancel = new EButton("\u53d6\u6d88", panel, PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.buttonOffset, PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.buttonBottom, this);
        initState = init(initState, PreviewGeometry.DIALOG_WIDTH, PreviewGeometry.DIALOG_HEIGHT);
        show();
    }

    @Override
    public void doLayout() {
        int left = PreviewGeometry.LEFT_MARGIN;
        int top = PreviewGeometry.TOP_MARGIN;
        int indent = 2 * LayoutMetrics.gap;
        editionTitle.added(panel, left, top);
        int x = left + indent;
        int y = top + (3 * LayoutMetrics.rowGap);
        // Labels and fields form two columns: labelWidth is the wider of two label texts plus
        // LABEL_GAP, so every field on these rows starts at the same x.
        int labelWidth = Math.max(fontMetrics.stringWidth("\u4efd\u53f7\uff1a"), fontMetrics.stringWidth("\u7d27\u6025\u7a0b\u5ea6\uff1a")) + PreviewGeometry.LABEL_GAP;
        docNumberLabel.added(panel, x, y);
        docNumberField.added(panel, (x + labelWidth), y);
        // A row advances by rowHeight after a text field and by comboHeight after a combo, each
        // plus rowGap.
        int y1 = y + (LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
        securityLabel.added(panel, x, y1);
        securityCombo.added(panel, (x + labelWidth), y1);
        secretPeriodLabel.added(panel, ((x + labelWidth) + PreviewGeometry.SHORT_FIELD_WIDTH + (2 * LayoutMetrics.gap)), y1);
        secretPeriodCombo.added(panel, ((x + labelWidth) + PreviewGeometry.COLUMN_WIDTH + (2 * LayoutMetrics.gap) + labelWidth), y1);
        int y2 = y1 + (LayoutMetrics.comboHeight + LayoutMetrics.rowGap);
        urgencyLabel.added(panel, x, y2);
        urgencyCombo.added(panel, (x + labelWidth), y2);
        int y3 = y2 + (LayoutMetrics.comboHeight + LayoutMetrics.rowGap);
        issuingOrganLabel.added(panel, x, y3);
        issuingOrganField.added(panel, (x + labelWidth), y3);
        int y4 = y3 + (LayoutMetrics.comboHeight + LayoutMetrics.rowGap);
        issuingSizeLabel.added(panel, x, y4);
        issuingCodeField.added(panel, (x + labelWidth), y4);
        // x1 to x5 chain the pieces after issuingCodeField: each start is the previous start plus
        // the width given to the previous piece, mirroring the widths set in initComponents.
        int x1 = (x + labelWidth) + fontMetrics.stringWidth("\u53d1\u6587\u673a\u5173\u4ee3\u5b57") + (2 * LayoutMetrics.fieldPadding);
        leftBracketLabel.added(panel, x1, y4);
        int x2 = x1 + (fontMetrics.stringWidth(leftBracketText) + LayoutMetrics.fieldPadding);
        yearField.added(panel, x2, y4);
        int x3 = x2 + (fontMetrics.stringWidth("\u5e74\u4efd") + LayoutMetrics.gap + LayoutMetrics.fieldPadding);
        rightBracketLabel.added(panel, x3, y4);
        int x4 = x3 + (fontMetrics.stringWidth(rightBracketText) + LayoutMetrics.fieldPadding);
        serialField.added(panel, x4, y4);
        int x5 = x4 + (fontMetrics.stringWidth("\u5e8f\u53f7") + LayoutMetrics.gap + LayoutMetrics.fieldPadding);
        serialSuffixLabel.added(panel, x5, y4);
        int y5 = y4 + (LayoutMetrics.rowHeight + (2 * LayoutMetrics.rowGap));
        bodyTitle.added(panel, (x - indent), y5);
        int y6 = y5 + (2 * LayoutMetrics.rowGap);
        // splitPanel starts at the panel's left edge; leftPanel and rightPanel are added to
        // splitPanel, so their x values are relative to it.
        splitPanel.added(panel, 0, y6);
        leftPanel.added(splitPanel, x, 0);
        rightPanel.added(splitPanel, PreviewGeometry.LEFT_MARGIN + PreviewGeometry.DIALOG_WIDTH / 2, 0);
        // The next title sits directly below splitPanel, whose height is COLUMNS_HEIGHT.
        int y7 = y6 + PreviewGeometry.COLUMNS_HEIGHT;
        headerTitle.added(panel, (x - indent), y7);
        int y8 = y7 + (2 * LayoutMetrics.rowGap);
        attachmentPanel.added(panel, x, y8);
        super.doLayout();
    }

    public void initLeftPanel() {
        // Starts the cursor at the panel's top-left; each row below adds its height plus rowGap to
        // currentY.
        currentX = PreviewGeometry.LEFT_MARGIN;
        currentY = PreviewGeometry.TOP_MARGIN + LayoutMetrics.rowGap;
        officialTitleField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        // One label width, the widest of three label texts plus LABEL_GAP, is used for every row
        // so the fields line up.
        int labelWidth = Math.max(Math.max(fontMetrics.stringWidth("\u4efd\u53f7\uff1a"), fontMetrics.stringWidth("\u4e3b\u9001\u5355\u4f4d\uff1a")), fontMetrics.stringWidth("\u6210\u6587\u65e5\u671f\uff1a")) + PreviewGeometry.LABEL_GAP;
        officialTitleField.added(leftPanel, currentX, currentY, new ELabel("\u516c\u6587\u6807\u9898\uff1a"), labelWidth, this);
        currentY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
        sendOrganField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        sendOrganField.added(leftPanel, currentX, currentY, new ELabel("\u4e3b\u9001\u5355\u4f4d\uff1a"), labelWidth, this);
        currentY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
        dateField = new DateField(true, true);
        // The date field is placed by hand in the field column, with its label added separately at
        // currentX and linked through setLabelFor.
        EBeanUtilities.added(dateField, leftPanel, currentX + labelWidth, currentY, PreviewGeometry.FIELD_WIDTH, LayoutMetrics.comboHeight);
        dateLabel = new ELabel("\u6210\u6587\u65e5\u671f\uff1a", ' ');
        dateLabel.added(leftPanel, currentX, currentY);
        dateLabel.setLabelFor(dateField);
        dateField.setDropDownEnabled(true);
        addMnemonic(dateField, 32);
        // Calendar fields 1, 2 and 5 are YEAR, the zero-based MONTH and DAY_OF_MONTH, so the field
        // starts at the current day; parseDate builds CalendarDate with the same zero-based month.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        CalendarDate selectedDate = new CalendarDate(year, month, day);
        // The date set holds this one date; collectData reads the submitted date from the set's
        // first entry, not from the field text.
        dateField.setDates(new DateSet(new CalendarDate[]{selectedDate}));
        dateText = selectedDate.getText();
        dateField.setText(dateText);
        currentY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
        mainTextArea = new ETextArea(PreviewGeometry.TEXT_AREA_WIDTH, LayoutMetrics.mainTextHeight, false);
        // The body area is read-only; its text comes only from the import button, as the chosen
        // file's path.
        mainTextArea.setEditable(false);
        mainTextArea.setOpaque(true);
        mainTextArea.setBackground(UIConstants.C2019_PANEL);
        mainTextArea.added(leftPanel, currentX, currentY, new ELabel("\u6b63\u6587\uff1a"), (fontMetrics.stringWidth("\u6b63\u6587\uff1a") + 2 * LayoutMetrics.gap), this);
        currentY += PreviewGeometry.TEXT_AREA_HEIGHT + 2 * LayoutMetrics.gap;
        importButton = new EButton("\u5bfc\u5165(I)....", 'I');
        importButton.added(leftPanel, (fontMetrics.stringWidth("\u6b63\u6587\uff1a") + 2 * LayoutMetrics.gap), currentY);
        importButton.addActionListener(this);
    }

    /**
     * Reads the digits before the year marker, between the year and month markers, and between the
     * month and day markers, and lowers the month by one to the zero-based form: 12, marker, 7,
     * marker, 9, marker gives year 12, month 6, day 9. Each marker must follow the previous one
     * and each piece must be a plain integer, or substring or parseInt throws. A null text gives
     * the current date instead.
     */
    public CalendarDate parseDate(String dateStr) {
        int year;
        int month;
        int day;
        Calendar calendar = Calendar.getInstance();
        if (dateStr != null) {
            int yearIdx = dateStr.indexOf("\u5e74");
            int monthIdx = dateStr.indexOf("\u6708");
            int dayIdx = dateStr.indexOf("\u65e5");
            String yearStr = dateStr.substring(0, yearIdx);
            String monthStr = dateStr.substring(yearIdx + 1, monthIdx);
            String dayStr = dateStr.substring(monthIdx + 1, dayIdx);
            year = Integer.parseInt(yearStr);
            month = Integer.parseInt(monthStr) - 1;
            day = Integer.parseInt(dayStr);
        } else {
            year = calendar.get(1);
            month = calendar.get(2);
            day = calendar.get(5);
        }
        CalendarDate cd = new CalendarDate(year, month, day);
        return cd;
    }

    public void initRightPanel() {
        noteArea = new ETextArea(PreviewGeometry.TEXT_AREA_WIDTH, PreviewGeometry.TEXT_AREA_HEIGHT, false);
        currentX = PreviewGeometry.LEFT_MARGIN;
        currentY = PreviewGeometry.TOP_MARGIN + LayoutMetrics.rowGap;
        noteArea.added(rightPanel, currentX, currentY, new ELabel("\u9644\u6ce8\uff1a"), (fontMetrics.stringWidth("\u9644\u6ce8\uff1a") + 2 * LayoutMetrics.gap), this);
        currentY += PreviewGeometry.TEXT_AREA_HEIGHT + LayoutMetrics.gap;
        // Wide enough for a one-digit item plus the drop-down arrow; only the selected index, not
        // the item text, is used as the attachment count.
        attachmentCombo = new EComboBox(DocumentOptions.zeroBasedIndices, (fontMetrics.stringWidth("3  ") + LayoutMetrics.arrowWidth + LayoutMetrics.gap));
        attachmentCombo.added(rightPanel, currentX, currentY, new ELabel("\u9644\u4ef6\uff1a"), (fontMetrics.stringWidth("\u9644\u6ce8\uff1a") + 2 * LayoutMetrics.gap), this);
        attachmentCombo.addActionListener(this);
        attachmentCombo.added(rightPanel, (currentX + fontMetrics.stringWidth("\u9644\u6ce8\uff1a") + 2 * LayoutMetrics.gap), currentY);
        int offsetX = currentX + LayoutMetrics.gap;
        currentY += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
        String[] labels = DocumentOptions.attachmentLabels;
        // Rows are stacked at fixed positions and then hidden; showAttachments only toggles
        // visibility and never moves them.
        for (int i = 0;i < 3; i++) {
            int labelWidth = fontMetrics.stringWidth(labels[i]) + LayoutMetrics.rowGap;
            attachmentLabels[i].added(rightPanel, offsetX, currentY);
            attachmentTexts[i].added(rightPanel, offsetX + labelWidth, currentY);
            browseButtons[i].added(rightPanel, (offsetX + PreviewGeometry.PATH_AREA_WIDTH + LayoutMetrics.rowGap + labelWidth), currentY);
            currentY += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
            attachmentTexts[i].setVisible(false);
            browseButtons[i].setVisible(false);
            attachmentLabels[i].setVisible(false);
        }
        // Reselects the current index; if the combo notifies its listeners on this call,
        // actionPerformed runs showAttachments for the starting count.
        attachmentCombo.setSelectedIndex(attachmentCombo.getSelectedIndex());
    }

    public void initAttachmentPanel() {
        currentX = PreviewGeometry.LEFT_MARGIN;
        currentY = PreviewGeometry.TOP_MARGIN + LayoutMetrics.rowGap;
        // The hint doubles as the initial text, so the listener starts the field grey; if it is
        // left untouched, this hint is what collectData submits.
        sendUnitField = new ETextField("单位间以逗号(，)分隔", PreviewGeometry.FIELD_WIDTH);
        sendUnitListener = new HintFocusListener("单位间以逗号(，)分隔", sendUnitField);
        sendUnitField.addFocusListener(sendUnitListener);
        int labelWidth = fontMetrics.stringWidth("\u6284\u9001\u5355\u4f4d\uff1a");
        sendUnitField.added(attachmentPanel, currentX, currentY, new ELabel("\u6284\u9001\u5355\u4f4d\uff1a"), labelWidth + LayoutMetrics.fieldPadding, this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == importButton) {
            // chooseFile hides the dialog while the picker is open and returns an empty string
            // when nothing is picked.
            String filePath = chooseFile();
            if (filePath.equals("") || selectedFile == null) {
                // run() is queued before setVisible(true) because, for a modal dialog, setVisible
                // does not return until the dialog closes; the queued run() then executes while it
                // is showing, and without a pending flag it does nothing.
                SwingUtilities.invokeLater(this);
                setVisible(true);
                return;
            }
            // A pick that is not an existing regular file is reported with its path, and the
            // dialog returns with nothing changed.
            if (selectedFile != null && !selectedFile.isFile() || !selectedFile.exists()) {
                MessageBox.showMessage("w10729", selectedFile.getPath(),"");
                SwingUtilities.invokeLater(this);
                setVisible(true);
                return;
            }
            // The flag is set before run() is queued so that focus returns to importButton.
            pendingImportFocus = true;
            if (filePath != null && !filePath.equals("")) {
                mainTextArea.setText(filePath);
            }
            SwingUtilities.invokeLater(this);
            setVisible(true);
            return;
        }
        if (source == attachmentCombo) {
            // Index 0 means no attachments; index n shows rows 0 to n-1.
            int count = attachmentCombo.getSelectedIndex();
            showAttachments(count);
            // Stored only after showAttachments, which still needs the previous count to hide and
            // clear the old rows.
            lastAttachmentCount = count;
            return;
        }
        if (browseButtons[0] != null && (source.equals(browseButtons[0]))) {
            String filePath = chooseFile();
            if (filePath.equals("") || selectedFile == null) {
                SwingUtilities.invokeLater(this);
                setVisible(true);
                return;
            }
            if (selectedFile != null && !selectedFile.isFile() || !selectedFile.exists()) {
                MessageBox.showMessage("w10729", selectedFile.getPath(),"");
                SwingUtilities.invokeLater(this);
                setVisible(true);
                return;
            }
            pendingBrowseFocus0 = true;
            if (filePath != null && !filePath.equals("")) {
                // The title is the part between the last separator and the last dot: for
                // /a/b/report.doc with separator '/', it is report.
                int sepIndex = filePath.lastIndexOf(File.separator);
                int dotIndex = filePath.lastIndexOf('.');
                attachmentTitles[0] = filePath.substring(sepIndex + 1, dotIndex);
                attachmentTexts[0].setText(filePath);
            }
            SwingUtilities.invokeLater(this);
            setVisible(true);
            return;
        }
        // Same steps as the first browse button, for slot 1.
        if (browseButtons[1] != null && (source.equals(browseButtons[1]))) {
            String filePath = chooseFile();
            if (filePath.equals("") || selectedFile == null) {
                SwingUtilities.invokeLater(this);
                setVisible(true);
                return;
            }
            if (selectedFile != null && !selectedFile.isFile() || !selectedFile.exists()) {
                MessageBox.showMessage("w10729", selectedFile.getPath(),"");
                SwingUtilities.invokeLater(this);
                setVisible(true);
                return;
            }
            pendingBrowseFocus1 = true;
            if (filePath != null && !filePath.equals("")) {
                int sepIndex = filePath.lastIndexOf(File.separator);
                int dotIndex = filePath.lastIndexOf('.');
                attachmentTitles[1] = filePath.substring(sepIndex + 1, dotIndex);
                attachmentTexts[1].setText(filePath);
            }
            SwingUtilities.invokeLater(this);
            setVisible(true);
            return;
        }
        // Same steps again, for slot 2.
        if (browseButtons[2] != null && (source.equals(browseButtons[2]))) {
            String filePath = chooseFile();
            if (filePath.equals("") || selectedFile == null) {
                SwingUtilities.invokeLater(this);
                setVisible(true);
                return;
            }
            if (selectedFile != null && !selectedFile.isFile() || !selectedFile.exists()) {
                MessageBox.showMessage("w10729", selectedFile.getPath(),"");
                SwingUtilities.invokeLater(this);
                setVisible(true);
                return;
            }
            pendingBrowseFocus2 = true;
            if (filePath != null && !filePath.equals("")) {
                int sepIndex = filePath.lastIndexOf(File.separator);
                int dotIndex = filePath.lastIndexOf('.');
                attachmentTitles[2] = filePath.substring(sepIndex + 1, dotIndex);
                attachmentTexts[2].setText(filePath);
            }
            SwingUtilities.invokeLater(this);
            setVisible(true);
            return;
        }
        if (source.equals(ok)) {
            // The number must be exactly six ASCII digits: 000001, the starting hint, passes,
            // while 12345 or 0000012 fail and send focus back to the field.
            if (!docNumberField.getText().matches("[0-9]{6}")) {
                MessageBox.show("w12033");
                docNumberField.requestFocus();
                return;
            }
            int attachCount = attachmentCombo.getSelectedIndex();
            // Every visible row must have a path; with index 2 selected, rows 0 and 1 are checked.
            for (int i = 0; i < attachCount; i++) {
                if (attachmentTexts[i].getText() == null || attachmentTexts[i].getText().equals("")) {
                    MessageBox.show("w12046");
                    return;
                }
            }
            // close() runs before collectData, which still reads the component values afterwards;
            // the filled map then goes to the controller.
            close();
            collectData(resultMap);
            host.execute(resultMap, 135, 0);
            return;
        }
    }

    /**
     * Copies each control's current value into the map under fixed keys. Fields with a
     * HintFocusListener hand over the hint text itself when left empty, because focusLost writes
     * it back. Attachment keys are numbered from 1: with count 2, attachmentoN1 and susTitle1 come
     * from slot 0 and attachmentoN2 and susTitle2 from slot 1, while attachmento holds the count
     * as a string.
     */
    public void collectData(HashMap result) {
        result.put("semicolon", docNumberField.getText());
        result.put("security", securityCombo.getSelectedText());
        result.put("sDate", secretPeriodCombo.getSelectedText());
        result.put("urgencyD", urgencyCombo.getSelectedText());
        result.put("deliveryOrgan1", issuingOrganField.getText());
        result.put("diliverNo", issuingCodeField.getText());
        result.put("yearField", yearField.getText());
        result.put("num", serialField.getText());
        result.put("officalTitle", officialTitleField.getText());
        result.put("sendOrgan", sendOrganField.getText());
        result.put("susDate", dateField.getDateSet().getDate(0).getText());
        result.put("mainText", mainTextArea.getText());
        result.put("susText", noteArea.getText());
        int count = attachmentCombo.getSelectedIndex();
        result.put("attachmento", String.valueOf(count));
        if (count != 0) {
            for (int i = 1;i <= count; i++) {
                result.put("attachmentoN" + i, attachmentTexts[i - 1].getText());
                result.put("susTitle" + i, attachmentTitles[i - 1]);
            }
        }
        result.put("sendOrga", this.sendUnitField.getText());
    }

    /**
     * Hides every row shown for lastAttachmentCount, clears path and title of those at or beyond
     * the new count, then shows rows 0 to count-1. Example: going from 3 to 1 hides rows 0 to 2,
     * clears rows 1 and 2, and shows row 0 again with its path kept. It relies on the caller
     * updating lastAttachmentCount afterwards.
     */
    public void showAttachments(int count) {
        currentX = PreviewGeometry.LEFT_MARGIN;
        int i = 0;
        while (i < lastAttachmentCount) {
            attachmentTexts[i].setVisible(false);
            browseButtons[i].setVisible(false);
            attachmentLabels[i].setVisible(false);
            if (i >= count) {
                attachmentTitles[i] = null;
                attachmentTexts[i].setText("");
            }
            i++;
        }
        int j = 0;
        while (j < count) {
            attachmentTexts[j].setVisible(true);
            browseButtons[j].setVisible(true);
            attachmentLabels[j].setVisible(true);
            j++;
        }
        panel.updateUI();
    }

    /**
     * Hides the dialog, opens one of two pickers depending on UIConstants.OS, and returns the
     * chosen path, or an empty string after showing the dialog again when nothing was picked. Each
     * call that gets a selection replaces selectedFile; selectedFilePath and the enabling of ok
     * change only for a regular file.
     */
    private String chooseFile() {
        setVisible(false);
        if (UIConstants.OS == 1) {
            // Only the first returned file is used.
            File[] files = FileDialogs.chooseFiles(host.getIMainControl(), true, false, "公文", new String[]{"*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot","(*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot)"});
            if (files == null || files.length <= 0) {
                setVisible(true);
                return "";
            }
            selectedFile = files[0];
            if (selectedFile != null && selectedFile.isFile()) {
                selectedFilePath = selectedFile.getPath();
                ok.setEnabled(true);
            }
            return selectedFilePath;
        } else {
            // This branch builds a single-select dialog with the filters from buildFileFilters and
            // releases its resources on both exits.
            OpenFileDialog fileDialog = new OpenFileDialog(host.getIMainControl(), host.getIMainControl().getMainFrame(), 2);
            fileDialog.clearFilters();
            FileFilter[] filters = buildFileFilters();
            for (int i = 0; i < filters.length; i++) {
                fileDialog.addFilter(filters[i]);
            }
            fileDialog.setTitle("公文");
            fileDialog.setSingleSelect(true);
            fileDialog.show();
            File selected = fileDialog.getSelectedFile();
            if (selected == null) {
                setVisible(true);
                fileDialog.releaseResources();
                return "";
            }
            selectedFile = selected;
            if (selectedFile != null && selectedFile.isFile()) {
                selectedFilePath = selectedFile.getPath();
                ok.setEnabled(true);
            }
            fileDialog.releaseResources();
            return selectedFilePath;
        }
    }

    /**
     * Returns an array holding one FileFilter that combines the seven accepted extensions with an
     * empty description.
     */
    public FileFilter[] buildFileFilters() {
        Vector filterList = new Vector();
        String[] exts = {"eid", "eig", "doc", "docx", "txt", "rtf", "uot"};
        if (exts != null) {
            filterList.add(new FileFilter(exts, ""));
        }
        FileFilter[] result = new FileFilter[filterList.size()];
        filterList.toArray(result);
        return result;
    }

    @Override
    public void extraAction() {
        // 移除按钮监听器
        if (ok != null) {
            ok.removeActionListener(this);
        }
        // 移除导入按钮的监听器
        importButton.removeActionListener(this);
        // 移除附件下拉框的监听器
        attachmentCombo.removeActionListener(this);
        // 移除浏览按钮的监听器
        int i = 0;
        // Each browse button is created in initComponents, so every entry is non-null here.
        while (i < 3) {
            browseButtons[i].removeActionListener(this);
            i++;
        }
    }

    // 文件选择结束后，将焦点还给触发选择的按钮
    @Override
    public void run() {
        // Only the first pending flag found is served and cleared; a successful pick sets one flag
        // before queuing one run(), while a cancelled or rejected pick queues a run() with no flag
        // set.
        if (pendingImportFocus) {
            importButton.requestFocus();
            pendingImportFocus = false;
        } else if (pendingBrowseFocus0) {
            browseButtons[0].requestFocus();
            pendingBrowseFocus0 = false;
        } else if (pendingBrowseFocus1) {
            browseButtons[1].requestFocus();
            pendingBrowseFocus1 = false;
        } else if (pendingBrowseFocus2) {
            browseButtons[2].requestFocus();
            pendingBrowseFocus2 = false;
        }
    }
}
