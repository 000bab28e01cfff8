/*
 * A modal dialog for editing a custom numbered-list format held in a Paragraph. The template lives
 * in a text field where one placeholder character stands for the number. Beside it sit the number
 * style, start number, alignment, alignment position, text indent, tab position and
 * follow-character controls, plus a preview cell. The constructors store their arguments and call
 * initDialog. initDialog calls buildUi, which calls loadParagraph before creating the controls
 * that show its values. Edits update the textChars/textMeta copies, the shared paragraphData and
 * the preview, with the updating flag blocking listener re-entry while the dialog writes to its
 * own controls. OK applies a clone of the paragraph through AlignParams and owner.applyFormat;
 * extraAction detaches every listener and drops the references.
 */
package app.dialog.numbering;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.MathUtil;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.chart.style2.BorderData;
import app.chart.style2.CharacterStyle;
import app.chart.style2.JalsaLioDefaults;
import app.list.format.ListNumbering;
import app.ui.combo.UnitSpinnerPanel;
import app.font.dialog.FontDialog;
import app.shape.draw.ShapeUtil;
import app.panel.geometry.MetricsConstants;
import doc.paragraph.Paragraph;
import doc.measure.units.UnitLabels;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.api.control.DocumentController;
import emo.commonkit.font.CompositeFont;
import app.doc.format.BorderUtil;
import ui.controls.NumericSpinner;
import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NumberFormatDialog extends EDialog implements ActionListener,
        ChangeListener, TextEventListener, KeyListener, DocumentController, Runnable, InputMethodListener {
    /**
     * Largest of the three candidate row widths computed in buildUi; every row, title, preview and
     * button is positioned against it.
     */
    private int dialogWidth;
    private CellFormat context;
    private boolean readOnly;
    private int layoutMode;
    private int formatIndex;
    boolean lineFlag;
    private BorderData settings;
    /**
     * Point size of the shared UI font, used when building the font for the style-combo entries of
     * kind 100.
     */
    private int fontSize = UIConstants.FONT.getSize();
    private boolean fromDialog;
    private int paragraphIndex = -1;

    /**
     * Static, so it is shared by all instances; each buildUi passes it to init and stores the
     * result back.
     */
    private static int savedState;

    private BulletNumberDialog owner;
    private SingleLineCell previewPanel;

    private ETextField numberField;
    private DocumentModel editor;
    private CellFormat paraFormat;
    private AttributeSet2 baseAttrs;
    private EComboBox styleCombo;
    private EComboBox alignCombo;
    private EButton fontButton;

    private ESpinner topSpinner;
    private ESpinner bottomSpinner;
    private ESpinner indentSpinner;

    private UnitSpinnerPanel topSpinnerModel;
    private UnitSpinnerPanel bottomSpinnerModel;
    private UnitSpinnerPanel indentSpinnerModel;

    private NumericSpinner startNumberField;

    private EComboBox afterNumberCombo;
    private ECheckBox addTabCheck;
    private ELabel formatLabel;

    /**
     * Set only by applyAndClose; extraAction reads it to decide whether the owner dialog becomes
     * visible again.
     */
    private boolean confirmed;
    private boolean isSingle;

    private int unit;
    private String unitLabel;
    private boolean usePoints;
    private int minLevel;
    private int maxLevel;
    private DefaultComboBoxModel styleModel;
    private int listType = 1;
    /**
     * True while the dialog itself writes to the number field, the combos or the spinners, so the
     * listeners below ignore the echo events.
     */
    private boolean updating;
    private boolean busy;

    private Paragraph paragraphData;
    private CharacterStyle formatSettings;
    /**
     * Start number read from the paragraph in initDialog; applyAndClose compares it with
     * currentStart to detect a change.
     */
    private int originalStart;
    private int originalLevel;
    private int currentStart;
    /**
     * Number kind byte; 127 means no number (deleteText sets it together with the "(无)" combo
     * entry), and values below 0 leave the start spinner untouched in applyStyleLimits.
     */
    private byte currentStyle;
    /**
     * Index in styleCombo; -1 when the loaded kind is 23, which selects no entry.
     */
    private int selectedStyle;
    private int alignValue;
    private char[] textChars;
    // element 0 holds the 1-based position of the number placeholder in textChars, 0 if none
    private byte[] textMeta;

    /**
     * topValue, savedTop, indentValue and bottomValue are held in the "磅" unit that every
     * convertUnitValue and convertAndSetValue call here uses.
     */
    private float topValue;
    /**
     * Last alignment position set through the spinner; restored when the alignment combo returns
     * to index 0 and this value is below 14.4.
     */
    private float savedTop;
    private boolean hasLimit;
    private boolean limitFlag;
    private float indentValue;
    private float bottomValue;
    private byte afterNumber;

    private boolean rangeError;
    /**
     * Work for run on the event thread: 1 re-syncs the number field from textChars, 2 focuses the
     * start spinner and selects its text.
     */
    private int pendingAction;

    /**
     * True between a key press and its release in any spinner editor, or after an input-method
     * change; it stops the bottom spinner from snapping up to the top value while the user types.
     */
    private boolean inputTyping;
    /**
     * Caret position saved by insertText so that run can restore it after rewriting the field.
     */
    private long caretPos;
    private boolean needsRefresh;

    @Override
    public AppContext2 getIMainControl() {
        if (this.owner.host != null) {
            return this.owner.host.getIMainControl();
        }
        return this.owner.dialogHost != null ? this.owner.dialogHost.getMainControl() : null;
    }


    public NumberFormatDialog(Frame frame, int listType, Paragraph paragraph,
                              int originalLevel, boolean isSingle, BulletNumberDialog owner, boolean readOnly) {
        // Modal dialog parented to a frame; fromDialog stays false, so applyAndClose does not
        // stamp the owner's source name.
        super(frame, true);
        setTitle("自定义编号列表");

        // All fields must be assigned before initDialog, because initDialog reads owner and
        // paragraphData right away.
        this.paragraphData = paragraph;
        this.listType = listType;
        this.originalLevel = originalLevel;
        this.isSingle = isSingle;
        this.owner = owner;
        this.readOnly = readOnly;

        initDialog();
    }

    public NumberFormatDialog(EDialog parent, int listType, Paragraph paragraph,
                              int originalLevel, boolean isSingle, BulletNumberDialog owner, boolean readOnly) {
        // Same as the frame constructor, except that fromDialog is true, which makes applyAndClose
        // copy the owner's source name into the result.
        super(parent, true);
        setTitle("自定义编号列表");

        this.paragraphData = paragraph;
        this.listType = listType;
        this.originalLevel = originalLevel;
        this.isSingle = isSingle;
        this.owner = owner;
        this.readOnly = readOnly;
        this.fromDialog = true;

        initDialog();
    }


    private void initDialog() {
        // These owner values have to be in place before buildUi: layoutMode picks the alignment
        // names and field layout, context feeds the fonts and the preview, and settings feeds the
        // wrap options.
        this.layoutMode = this.owner.getStyleKind();
        this.context = this.owner.getDocInfo();
        this.settings = this.owner.getSettings();
        this.formatIndex = AlignParams.getFormatIndex(this.layoutMode);
        this.lineFlag = false;
        // Must be read before buildUi, because loadParagraph copies it into currentStart.
        this.originalStart = this.paragraphData.getStartNumber();

        buildUi();
        show();
    }

    private void loadParagraph() {
        // In read-only mode usePoints is never read from the options and stays false, so the
        // spinners use the measure unit's name and step.
        this.unit = getIMainControl().getOptions().getMeasureUnit();
        if (!this.readOnly) {
            this.usePoints = getIMainControl().getOptions().isPointUnit();
        }
        this.unitLabel = this.usePoints ? DlgUtility.pointUnit() : DlgUtility.getUnitName(this.unit);

        // A fresh 9-byte array; only byte 0 (the placeholder position) is copied from the
        // paragraph, so the remaining bytes are zero and later setRawBytes calls write this array
        // back.
        byte[] meta = this.paragraphData.getRawBytes();
        this.textMeta = new byte[9];
        if (meta != null) {
            this.textMeta[0] = meta[0];
        }

        this.textChars = this.paragraphData.getText();
        this.formatSettings = AlignParams.getCharacterStyle(this.context, this.paragraphData);

        this.paragraphIndex = AlignParams.getStyleIndex(this.context, this.paragraphData);
        this.topValue = this.paragraphData.getAlignPositionValue();
        this.indentValue = this.paragraphData.getIndentValue();
        this.bottomValue = this.paragraphData.getTabOffsetValue();
        this.afterNumber = this.paragraphData.getLowBits();
        this.savedTop = this.topValue;
        this.currentStyle = this.paragraphData.getKind();

        // Kind 23 has no combo entry, so selectedStyle is -1 and the combo shows no selection.
        if (this.currentStyle == 23) {
            this.selectedStyle = -1;
        } else {
            this.selectedStyle = FontProvider.indexOfKind(JalsaLioDefaults.NUMBER_KINDS, this.currentStyle);
        }

        this.alignValue = this.paragraphData.getAlignment();
        // currentStart starts equal to originalStart, so applyAndClose sees no change until the
        // start spinner or a range clamp modifies it.
        this.currentStart = this.originalStart;
    }

    private void buildUi() {
        // Measures the label texts first, because the three candidate widths col1, col2 and col3
        // depend on them and the widest becomes dialogWidth.
        FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);

        int alignLabelWidth = fontMetrics.stringWidth("对齐方式(U):");
        int tabLabelWidth = fontMetrics.stringWidth("制表位添加位置(B):");
        int alignPosWidth = fontMetrics.stringWidth("对齐位置(A):");
        int alignLabelPadded = LayoutMetrics.GAP + alignLabelWidth;
        int startNumWidth = fontMetrics.stringWidth("起始编号(S):");
        int leftLabelWidth = Math.max(alignPosWidth, startNumWidth);
        int leftLabelPadded = LayoutMetrics.GAP + leftLabelWidth;

        int comboWidth = LayoutMetrics.GAP + LayoutMetrics.ARROW_WIDTH + fontMetrics.stringWidth("不特别标注");
        // Spinner width is the wider of a button and a combo sized for its longest entry, plus
        // five gaps.
        int spinnerWidth = Math.max(LayoutMetrics.BUTTON_WIDTH, comboWidth) + 5 * LayoutMetrics.GAP;

        int col1 = leftLabelPadded + 2 * LayoutMetrics.GAP + spinnerWidth + LayoutMetrics.COMBO_WIDTH;
        int col2 = leftLabelPadded + 2 * LayoutMetrics.GAP + spinnerWidth + LayoutMetrics.BUTTON_WIDTH + alignLabelPadded;
        int col3 = 3 * LayoutMetrics.GAP + tabLabelWidth + spinnerWidth;
        this.dialogWidth = Math.max(col1, Math.max(col2, col3));

        this.formatLabel = new ELabel("编号格式(O)", 'O');
        formatLabel.added(panel, 0, 0);

        int titleX = LayoutMetrics.GAP + fontMetrics.stringWidth("编号格式(O)");
        ETitle title = new ETitle("", this.dialogWidth - titleX);
        title.added(panel, titleX, 0);

        int fontBtnWidth = 2 * LayoutMetrics.GAP + fontMetrics.stringWidth("字体(F)...");
        if (fontBtnWidth < LayoutMetrics.BUTTON_WIDTH) {
            fontBtnWidth = LayoutMetrics.BUTTON_WIDTH;
        }
        int fieldWidth = this.dialogWidth - 2 * LayoutMetrics.GAP - fontBtnWidth;
        this.numberField = new ETextField("", fieldWidth);
        // The number template field spans the row, leaving room for the font button on the right.
        numberField.added(panel, LayoutMetrics.GAP, LayoutMetrics.TOP_MARGIN, null, 0, this);


        if (this.numberField.getInputSupport() != null) {
            this.numberField.getInputSupport().setActive(true);
        }


        // editor and paraFormat come from the field's document model and are used by every later
        // attribute call on the field.
        this.editor = this.numberField.getDocumentModel();
        this.paraFormat = this.editor.getEditor();

        AttributeSet2 fmtAttrs = new AttributeSet2();
        this.paraFormat.fillLayoutAttributes(fmtAttrs, this.layoutMode);
        this.numberField.applyParagraphAttributes(fmtAttrs, false);

        // lineFlag is set to false in initDialog, so this block and the line-mode step in
        // refreshPreview are skipped with the values shown.
        if (this.lineFlag) {
            fmtAttrs = new AttributeSet2();
            this.paraFormat.setLineMode(fmtAttrs, this.lineFlag ? 1 : 0);
            this.numberField.applyLineAttributes(fmtAttrs, false);
        }

        this.numberField.setEastAsianWrap(this.settings.isEastAsianWrap() ? 1 : 0);
        this.numberField.setPunctuationCompress(this.settings.isPunctuationCompress() ? 1 : 0);

        // loadParagraph runs here, after the field exists and before baseAttrs and the spinners,
        // because the spinners are created from topValue, bottomValue and indentValue.
        loadParagraph();
        this.baseAttrs = new AttributeSet2(this.numberField.getAttributeStore().getDefaultAttributes(this.editor));

        this.fontButton = new EButton("字体(F)...", 'F', this.panel,
                this.dialogWidth - fontBtnWidth, LayoutMetrics.TOP_MARGIN, fontBtnWidth, this);
        this.formatLabel.setLabelFor(this.numberField);

        // Entry 0 is "(无)", followed by one entry per NUMBER_KINDS element; kind 100 entries are
        // arrays carrying a font built from a default CharacterStyle, all others are plain style
        // names.
        this.styleModel = new DefaultComboBoxModel();
        this.styleModel.addElement("(无)");
        for (int i = 0; i < JalsaLioDefaults.NUMBER_KINDS.length; i++) {
            if (JalsaLioDefaults.NUMBER_KINDS[i] == 100) {
                CharacterStyle charStyle = new CharacterStyle(true);
                Object iconData = new Object[]{"", BorderUtil.getStyleName(JalsaLioDefaults.NUMBER_KINDS[i]),
                        AlignParams.buildFont(this.context, charStyle, this.fontSize)};
                this.styleModel.addElement(iconData);
            } else {
                this.styleModel.addElement(BorderUtil.getStyleName(JalsaLioDefaults.NUMBER_KINDS[i]));
            }
        }

        int rowY = LayoutMetrics.ROW_HEIGHT + LayoutMetrics.TOP_MARGIN + LayoutMetrics.SECTION_GAP;

        this.styleCombo = new EComboBox(LayoutMetrics.COMBO_WIDTH);
        this.styleCombo.setRenderer(new PinyinCellRenderer());
        this.styleCombo.setModel(this.styleModel);
        this.styleCombo.setMaximumRowCount(4);
        this.styleCombo.added(panel, LayoutMetrics.GAP, rowY,
                new ELabel("编号样式(N):", 'N'), -1, this);

        CompositeFont fontName = FontProvider.getNumberFont();
        if (fontName != null) {
            this.styleCombo.setFont(fontName);
        }

        // The start spinner is built with currentStart and the current kind; its range is set
        // later by applyStyleLimits.
        this.startNumberField = new NumericSpinner(this.currentStart, 1, spinnerWidth, this.currentStyle);
        this.startNumberField.enableCheck();
        this.startNumberField.enableBlank();

        rowY += LayoutMetrics.ROW_HEIGHT;
        int spinnerX = this.dialogWidth - leftLabelPadded - spinnerWidth;
        int rightColX = this.dialogWidth - spinnerWidth;
        this.startNumberField.added(panel, spinnerX, rowY,
                new ELabel("起始编号(S):", 'S'), leftLabelPadded, this);

        rowY += LayoutMetrics.ROW_HEIGHT;
        ETitle posTitle = new ETitle("位置", this.dialogWidth);
        posTitle.added(panel, 0, rowY);

        rowY += LayoutMetrics.ROW_HEIGHT;
        // Layout mode 1 uses the vertical alignment names; every other mode uses the horizontal
        // ones.
        this.alignCombo = new EComboBox(
                this.layoutMode == 1 ? JalsaLioDefaults.verticalAlignNames : JalsaLioDefaults.alignNames,
                LayoutMetrics.BUTTON_WIDTH);
        this.alignCombo.added(panel, LayoutMetrics.GAP, rowY,
                new ELabel("对齐方式(U):", 'U'), alignLabelPadded, this);
        this.alignCombo.setSelectedIndex(this.alignValue);

        float displayValue;
        // In point mode each value is scaled and rounded to a whole number by adding 0.5 and
        // truncating: a scaled value of 17.6 becomes (int) 18.1 = 18, with a step of 1.0.
        if (this.usePoints) {
            displayValue = (int) (this.topValue * DlgUtility.pointScale + 0.5);
            this.topSpinner = new ESpinner(displayValue, 1.0, spinnerWidth, 2, this.unitLabel, this);
            displayValue = (int) (this.bottomValue * DlgUtility.pointScale + 0.5);
            this.bottomSpinner = new ESpinner(displayValue, 1.0, spinnerWidth, 2, this.unitLabel, this);
            displayValue = (int) (this.indentValue * DlgUtility.pointScale + 0.5);
            this.indentSpinner = new ESpinner(displayValue, 1.0, spinnerWidth, 2, this.unitLabel, this);
        } else {
            // Unit 2 shows one decimal and all other units show two; the step size comes from
            // unitSteps for the unit.
            int decimals = (this.unit == 2) ? 1 : 2;
            displayValue = DlgUtility.toDisplayUnit(this.topValue, this.unit);
            this.topSpinner = new ESpinner(displayValue, JalsaLioDefaults.unitSteps[this.unit],
                    spinnerWidth, decimals, this.unitLabel, this);
            displayValue = DlgUtility.toDisplayUnit(this.bottomValue, this.unit);
            this.bottomSpinner = new ESpinner(displayValue, JalsaLioDefaults.unitSteps[this.unit],
                    spinnerWidth, decimals, this.unitLabel, this);
            displayValue = DlgUtility.toDisplayUnit(this.indentValue, this.unit);
            this.indentSpinner = new ESpinner(displayValue, JalsaLioDefaults.unitSteps[this.unit],
                    spinnerWidth, decimals, this.unitLabel, this);
        }

        this.topSpinnerModel = new UnitSpinnerPanel(this.topSpinner, -1.0F, UnitLabels.basicUnitNames);
        this.bottomSpinnerModel = new UnitSpinnerPanel(this.bottomSpinner, -1.0F, UnitLabels.basicUnitNames);
        this.indentSpinnerModel = new UnitSpinnerPanel(this.indentSpinner, -1.0F, UnitLabels.basicUnitNames);

        // All three spinners accept -1584 to 1584; the same 1584 ceiling is checked again in
        // stateChanged.
        this.topSpinnerModel.setLimits(-1584.0D, 1584.0D, true, false, 0.0D, "磅");
        this.bottomSpinnerModel.setLimits(-1584.0D, 1584.0D, true, false, 0.0D, "磅");
        this.indentSpinnerModel.setLimits(-1584.0D, 1584.0D, true, false, 0.0D, "磅");

        int col4X = rightColX - LayoutMetrics.GAP;
        this.topSpinnerModel.addWithLabel(panel, spinnerX, rowY,
                new ELabel("对齐位置(A):", 'A'), leftLabelPadded, this);
        // The document listeners are attached only after all three spinners exist; extraAction
        // removes them again, though only when the dialog is not read-only.
        this.topSpinner.addDocumentListener();
        this.bottomSpinner.addDocumentListener();
        this.indentSpinner.addDocumentListener();

        rowY += LayoutMetrics.ROW_HEIGHT;
        this.indentSpinnerModel.addWithLabel(panel, LayoutMetrics.GAP, rowY,
                new ELabel("文本缩进(I):", 'I'), col4X, this);

        rowY += LayoutMetrics.ROW_HEIGHT;
        this.afterNumberCombo = new EComboBox(JalsaLioDefaults.FOLLOW_NAMES, spinnerWidth);
        this.afterNumberCombo.added(panel, LayoutMetrics.GAP, rowY,
                new ELabel("编号之后(W):", 'W'), col4X, this);

        rowY += LayoutMetrics.CHECK_ROW_HEIGHT;
        this.addTabCheck = new ECheckBox("制表位添加位置(B):", false, 'B', this);
        this.addTabCheck.added(panel, LayoutMetrics.GAP, rowY);

        // The tab-position spinner shares the check box's row and has no label of its own.
        this.bottomSpinnerModel.addWithLabel(panel, rightColX, rowY, null, 0, this);

        rowY += LayoutMetrics.ROW_HEIGHT;
        ETitle previewTitle = new ETitle("预览", this.dialogWidth);
        previewTitle.added(panel, 0, rowY);

        rowY += LayoutMetrics.ROW_HEIGHT;

        this.previewPanel = new SingleLineCell(this.paragraphData, MetricsConstants.PREVIEW_WIDTH, MetricsConstants.PREVIEW_HEIGHT, 2, this.context, this.layoutMode, this.readOnly);
        EBeanUtilities.added(this.previewPanel, this.panel, (this.dialogWidth - MetricsConstants.PREVIEW_WIDTH) / 2, rowY, MetricsConstants.PREVIEW_WIDTH, MetricsConstants.PREVIEW_HEIGHT);
        this.previewPanel.applyStyle(this.formatSettings);
        this.previewPanel.setTextAlign(this.alignValue);

        rowY += (MetricsConstants.PREVIEW_HEIGHT + LayoutMetrics.TOP_MARGIN + LayoutMetrics.BUTTON_ROW_GAP);
        this.ok = new EButton("确定", this.panel,
                this.dialogWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_SPACING, rowY - LayoutMetrics.TOP_MARGIN, this);
        this.cancel = new EButton("取消", this.panel, this.dialogWidth - LayoutMetrics.BUTTON_WIDTH, rowY - LayoutMetrics.TOP_MARGIN, this);
        // savedState is passed through init and stored back, so it carries over between instances
        // of the dialog.
        savedState = init(savedState, this.dialogWidth, rowY);

        this.ok.addActionListener(this);
        // The check box shows the inverse of flag bit 2, and the tab spinner is enabled only while
        // it is checked.
        this.addTabCheck.setSelected(!this.paragraphData.isFlagBit2());
        this.bottomSpinnerModel.setEnabled(this.addTabCheck.isSelected());
        this.addTabCheck.addActionListener(this);
        this.numberField.setParagraphs(new Paragraph[]{this.paragraphData});

        // Order matters: the field text is written, attributes are applied, the placeholder
        // character is marked as a field, and only then are the style selection and its limits
        // applied.
        updateTextField();

        refreshPreview(true);
        selectNumber();
        // Selected before addActionListener runs, so this initial selection does not trigger
        // onStyleChanged.
        this.styleCombo.setSelectedIndex(this.selectedStyle);
        // skipStarting is true, so the spinner shows currentStart rather than re-parsing its
        // editor text.
        applyStyleLimits(true);
        this.startNumberField.addChangeListener(this);
        this.fontButton.addActionListener(this);
        this.styleCombo.addActionListener(this);

        EButton initialFocus = null;
        // Read-only mode disables the position controls and leaves the field, alignment combo and
        // follow combo without listeners.
        if (this.readOnly) {
            this.topSpinnerModel.setEnabled(false);
            this.bottomSpinnerModel.setEnabled(false);
            this.addTabCheck.setEnabled(false);
            this.indentSpinnerModel.setEnabled(false);
            this.alignCombo.setEnabled(false);
            this.numberField.setEditable(false);
            this.afterNumberCombo.setEditable(false);
        } else {
            this.afterNumberCombo.setSelectedIndex(this.paragraphData.getLowBits());
            this.topSpinner.getEditor().addKeyListener(this);
            this.indentSpinner.getEditor().addKeyListener(this);
            this.bottomSpinner.getEditor().addKeyListener(this);
            this.bottomSpinner.getEditor().addInputMethodListener(this);
            this.alignCombo.addActionListener(this);
            this.editor.addDocumentListener(this);
            // Caret goes to the start of the field before edits are tracked.
            this.numberField.setSelectionRange(0L, 0L);
            this.afterNumberCombo.addActionListener(this);
        }

        // Focus goes to OK unless a range error is still flagged.
        if (!this.rangeError) {
            this.ok.requestFocus();
        }
    }

    /**
     * Applies a new number style: it inserts a placeholder when needed, rewrites the placeholder
     * character in the field and refreshes the preview.
     */
    private void onStyleChanged() {
        this.rangeError = false;
        // While the dialog itself is changing the combo (deleteText selecting "(无)"), it only
        // disables the start spinner.
        if (this.updating) {
            this.startNumberField.setEnabled(false);
        } else {
            byte selectedIdx = (byte) this.styleCombo.getSelectedIndex();
            if (this.selectedStyle == selectedIdx) {
                return;
            }

            // The replacement length is taken from the previous style: one character if the old
            // kind was not -1, otherwise zero.
            String placeholder = (this.currentStyle != -1) ? " " : "";
            this.selectedStyle = selectedIdx;
            this.currentStyle = FontProvider.kindAt(JalsaLioDefaults.NUMBER_KINDS, selectedIdx);
            applyStyleLimits(false);

            byte existingPlaceholderPos = this.textMeta[0];
            // A real number kind (neither 127 nor negative) with no placeholder gets one inserted
            // at the caret. Example: "AB" with the caret at 1 becomes "A", placeholder, "B", and
            // textMeta[0] becomes 2.
            if (this.currentStyle != 127 && this.currentStyle > -1) {
                int caretPos = (int) this.numberField.getCaretPosition();
                if (this.textMeta[0] == 0) {
                    char[] charsCopy;
                    if (this.textChars.length > 0) {
                        // The caret index is used as the split point, so it must lie within
                        // textChars.
                        charsCopy = new char[this.textChars.length + 1];
                        System.arraycopy(this.textChars, 0, charsCopy, 0, caretPos);
                        charsCopy[caretPos] = ListNumbering.shiftDigit('0', true);
                        System.arraycopy(this.textChars, caretPos, charsCopy,
                                caretPos + 1, this.textChars.length - caretPos);
                        this.textChars = charsCopy;
                    } else {
                        this.textChars = new char[1];
                        this.textChars[0] = ListNumbering.shiftDigit('0', true);
                    }

                    this.textMeta[0] = (byte) (caretPos + 1);
                    this.paragraphData.setRawBytes(this.textMeta);
                    this.paragraphData.setText(this.textChars);
                }
            }

            this.paragraphData.setKind(currentStyleValue());
            // If there is no placeholder now but there was one before, that character is deleted
            // from the field (mode 0). Otherwise the placeholder position is written: mode 1
            // inserts a new field-typed character, and mode 2 replaces the existing one while
            // keeping its attributes.
            if (this.textMeta[0] == 0) {
                if (existingPlaceholderPos > 0) {
                    replaceText("", existingPlaceholderPos - 1,
                            existingPlaceholderPos - 1 + placeholder.length(), 0);
                }
            } else {
                replaceText(" ", this.textMeta[0] - 1, this.textMeta[0] - 1 + placeholder.length(),
                        existingPlaceholderPos == 0 ? 1 : 2);
            }

            resetCaret();
            this.previewPanel.setItem(this.paragraphData);
            this.previewPanel.repaint();
        }
    }

    /**
     * Kind 127 disables the start spinner. A real kind gets that kind's allowed range from
     * FontProvider and clamps currentStart to it; negative kinds change nothing.
     */
    private void applyStyleLimits(boolean skipStarting) {
        if (this.currentStyle == 127) {
            this.startNumberField.setEnabled(false);
        } else if (this.currentStyle > -1) {
            this.startNumberField.setEnabled(true);
            int[] throughput = FontProvider.getNumberRange(this.currentStyle);
            this.minLevel = throughput[0];
            this.maxLevel = throughput[1];
            this.startNumberField.setLimit(this.minLevel, this.maxLevel, false, false, this.minLevel);
            // Example with a range of 1 to 20: a start of 25 becomes 20 and a start of 0 becomes
            // 1, after the warning message; the clamped value is also written to the paragraph.
            this.rangeError = (this.currentStart < throughput[0] || this.currentStart > throughput[1]);
            if (this.rangeError) {
                MessageBox.showMessage(this, "w10569", DlgUtility.formatRange(this.minLevel, this.maxLevel), "");
                this.currentStart = (this.currentStart > this.maxLevel) ? this.maxLevel : this.minLevel;
                this.startNumberField.setRadixAndValue(this.currentStyle, false);
                this.startNumberField.showValue(this.currentStart);
                this.startNumberField.requestFocus();
                this.paragraphData.setStartNumber(this.currentStart);
            } else {
                // When a style change is not skipping the spinner text and the text is not blank,
                // step(0) re-parses it; a parsed value outside the range is replaced by
                // currentStart on screen.
                if (!skipStarting && !this.startNumberField.getEditor().getText().equals("")) {
                    this.startNumberField.step(0);
                    int val2 = (int) this.startNumberField.getValue();
                    if (val2 < throughput[0] || val2 > throughput[1]) {
                        this.startNumberField.showValue(this.currentStart);
                    }
                } else {
                    this.startNumberField.showValue(this.currentStart);
                }
                this.startNumberField.setRadixAndValue(this.currentStyle, false);
            }
            // Focusing and selecting the spinner is deferred to run through invokeLater, and
            // rangeError is cleared at once, so the next check starts fresh.
            if (this.rangeError) {
                this.pendingAction = 2;
                SwingUtilities.invokeLater(this);
                this.rangeError = false;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (source == this.ok) {
            applyAndClose();
            return;
        }
        if (source == this.addTabCheck) {
            boolean checked = this.addTabCheck.isSelected();
            // Flag bit 2 is stored inverted: checked means the tab position is used, and then the
            // tab spinner is enabled.
            this.paragraphData.setFlagBit2(checked ? false : true);
            this.bottomSpinnerModel.setEnabled(checked);
            return;
        }
        if (source == this.styleCombo) {
            // Events fired while the popup is open are ignored; the style is applied on an event
            // after the popup closes.
            if (this.styleCombo.isPopupVisible()) {
                return;
            }
            onStyleChanged();
            return;
        }
        if (source == this.alignCombo) {
            this.alignValue = this.alignCombo.getSelectedIndex();
            // Any non-zero alignment forces the position up to at least 14.4, and going back to
            // index 0 restores savedTop when it is below 14.4. Example: savedTop 7.2, choosing
            // index 1 gives 14.4, choosing 0 again gives 7.2.
            if (this.alignValue > 0) {
                if (this.topValue < 14.4F) {
                    this.topValue = 14.4F;
                    // updating makes the top-spinner branch of stateChanged return early, so
                    // savedTop keeps the user's value instead of the forced 14.4.
                    this.updating = true;
                    this.topSpinnerModel.convertAndSetValue(this.topValue, "磅");
                    this.updating = false;
                    this.previewPanel.setSpacing(this.topValue);
                }
            } else if (this.savedTop < 14.4F) {
                this.topValue = this.savedTop;
                this.updating = true;
                this.topSpinnerModel.convertAndSetValue(this.topValue, "磅");
                this.updating = false;
                this.previewPanel.setSpacing(this.topValue);
            }
            this.previewPanel.setTextAlign((byte) this.alignValue);
            this.previewPanel.repaint();
            return;
        }
        if (source == this.fontButton) {
            // The font dialog works on a copy of the current character style, or on a new default
            // one, named after the preview's text.
            CharacterStyle charStyle = (this.formatSettings != null) ? (CharacterStyle) this.formatSettings.clone() : new CharacterStyle(true);
            charStyle.setStyleName(this.previewPanel.getText());

            FontDialog fontDialog;
            if (this.readOnly) {
                fontDialog = new FontDialog(this, true, charStyle, 4, this,
                        FontProvider.fontSource, ShapeUtil.getSelectionIndexes(getIMainControl()));
            } else {
                fontDialog = new FontDialog(this, true, charStyle, 4, this);
            }
            return;
        }
        if (source == this.afterNumberCombo) {
            // Tab controls stay enabled only while the first follow option (index 0) is chosen,
            // and the tab spinner additionally needs the check box.
            if (!this.updating) {
                this.afterNumber = (byte) this.afterNumberCombo.getSelectedIndex();
                this.addTabCheck.setEnabled(this.afterNumber == 0);
                this.bottomSpinnerModel.setEnabled(this.afterNumber == 0 && this.addTabCheck.isSelected());
                this.previewPanel.setWidthMode(this.afterNumber);
                this.previewPanel.repaint();
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent event) {
        Object source = event.getSource();
        if (source == this.topSpinner.getEditor()
                || source == this.indentSpinner.getEditor()
                || source == this.bottomSpinner.getEditor()) {
            this.inputTyping = true;
        }
    }

    @Override
    public void keyTyped(KeyEvent event) {
        Object source = event.getSource();
        if (source == this.topSpinner.getEditor()
                || source == this.indentSpinner.getEditor()
                || source == this.bottomSpinner.getEditor()) {
            this.inputTyping = true;
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
        Object source = event.getSource();
        if (source == this.topSpinner.getEditor()
                || source == this.indentSpinner.getEditor()
                || source == this.bottomSpinner.getEditor()) {
            this.inputTyping = false;
        }
    }

    @Override
    public void inputMethodTextChanged(InputMethodEvent event) {
        this.inputTyping = true;
    }

    @Override
    public void caretPositionChanged(InputMethodEvent event) {
    }

    @Override
    public void textInserted(TextEvent event) {
        if (!this.updating && !this.busy) {
            insertText((int) event.getOffset(), (int) event.getLength());
        }
    }

    @Override
    public void textRemoved(TextEvent event) {
        if (!this.updating && !this.busy) {
            deleteText((int) event.getOffset(), (int) event.getLength());
        }
    }

    @Override
    public void textChanged(TextEvent event) {
    }

    @Override
    public void attributesChanged(TextEvent event) {
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();

        // Top spinner: a blank text keeps the old value, and values above 1584 are ignored. If the
        // result exceeds bottomValue with hasLimit clear, the tab position is raised to match.
        // Example: top 30 and bottom 20 give bottom 30.
        if (source == this.topSpinner) {
            if (this.updating) {
                return;
            }
            String inputText = this.topSpinner.getEditor().getText().trim();
            float val = 0.0F;
            if (inputText.length() > 0) {
                val = (float) this.topSpinnerModel.convertUnitValue("磅");
                if (val <= 1584.0F) {
                    this.topValue = val;
                }
            }
            // savedTop follows every user change, so the alignment combo can restore it later.
            this.savedTop = this.topValue;
            if (this.topValue > this.bottomValue) {
                if (!this.hasLimit) {
                    this.bottomValue = this.topValue;
                    this.bottomSpinnerModel.convertAndSetValue(this.bottomValue, "磅");
                } else if (this.limitFlag) {
                    this.bottomValue = 0.0F;
                    this.bottomSpinner.setValue(0.0D);
                }
                this.previewPanel.setMinWidth(this.bottomValue);
            }
            this.previewPanel.setSpacing(this.topValue);
            this.previewPanel.repaint();
        } else if (source == this.indentSpinner) {
            String inputText = this.indentSpinner.getEditor().getText().trim();
            float val = 0.0F;
            if (inputText.length() > 0) {
                val = (float) this.indentSpinnerModel.convertUnitValue("磅");
                if (val <= 1584.0F) {
                    this.indentValue = val;
                }
            }
            this.previewPanel.setSecondOffset(this.indentValue);
            this.previewPanel.repaint();
        } else if (source == this.bottomSpinner) {
            String inputText = this.bottomSpinner.getEditor().getText().trim();
            float val = 0.0F;
            if (inputText.length() > 0) {
                val = (float) this.bottomSpinnerModel.convertUnitValue("磅");
                if (val <= 1584.0F) {
                    this.bottomValue = val;
                }
            }
            // When the user is not typing, a tab position below the alignment position snaps up to
            // it once the edit settles.
            if (!this.inputTyping && this.bottomValue < this.topValue && (!this.hasLimit || this.limitFlag)) {
                this.bottomValue = this.topValue;
                this.bottomSpinnerModel.convertAndSetValue(this.limitFlag ? 0.0F : this.bottomValue, "磅");
            }
            this.previewPanel.setMinWidth(this.bottomValue);
            this.previewPanel.repaint();
        } else if (source == this.startNumberField) {
            // The start number is read from the spinner according to the current kind and written
            // to the paragraph.
            this.currentStart = FontProvider.getSpinnerNumber(this.startNumberField, currentStyleValue());
            this.paragraphData.setStartNumber(this.currentStart);
            // Rewriting the placeholder character in the field (mode 2, which keeps its
            // attributes) makes the field show the new start number.
            if (this.textMeta[0] > 0) {
                replaceText(" ", this.textMeta[0] - 1, this.textMeta[0], 2);
                resetCaret();
            }

            this.previewPanel.setItem(this.paragraphData);
            this.previewPanel.repaint();
        }
    }

    /**
     * Moves both dot and mark to 0, collapsing any selection at the start of the field.
     */
    private void resetCaret() {
        this.numberField.getCaretState().setDot(0L);
        this.numberField.getCaretState().setMark(0L);
    }

    @Override
    public void run() {
        if (this.pendingAction == 2) {
            this.startNumberField.requestFocus();
            this.startNumberField.getEditor().selectAll();
        } else if (this.pendingAction == 1) {
            updateTextField();
            selectNumber();
            this.numberField.setSelectionRange(this.caretPos, this.caretPos);
        }
    }

    private void applyAndClose() {
        this.confirmed = true;
        // All results go into a clone, so paragraphData keeps the dialog's state until extraAction
        // clears it.
        Paragraph copy = (Paragraph) this.paragraphData.clone();
        copy.setAlignment((byte) this.alignValue);
        copy.setAlignPositionValue(this.topValue);
        // The tab offset takes bottomValue when flag bit 2 is clear (the tab box was checked) and
        // indentValue otherwise.
        copy.setTabOffsetValue(!copy.isFlagBit2() ? this.bottomValue : this.indentValue);
        copy.setIndentValue(this.indentValue);
        copy.setLowBits(this.afterNumber);

        AlignParams.applyCharStyle(this.context, copy, this.formatSettings, this.paragraphIndex);
        if (this.fromDialog) {
            copy.setExtraText4(this.owner.getSourceName());
        }
        // In single mode a changed start number turns single mode off and requests a refresh; an
        // unchanged one sets the copy's start number to originalLevel.
        if (this.isSingle) {
            if (this.originalStart != this.currentStart) {
                this.isSingle = false;
                this.needsRefresh = true;
            } else {
                copy.setStartNumber(this.originalLevel);
            }
        }

        AlignParams.applyNumbering(this.owner.mainControl, this.context, false, this.readOnly, this.listType, copy);
        // The list type is stored under option 0/34 with 5 in read-only mode and 2 otherwise.
        this.owner.mainControl.getOptions().setValue(0, 34, this.readOnly ? 5 : 2, this.listType);

        FontProvider.resultCode = 1;
        // The dialog is closed before the owner receives its own clone of the copy; mode 0 is
        // passed when settings has a "noSelect" property and 2 otherwise.
        close();
        Paragraph result = (Paragraph) copy.clone();
        int selectionIndicator = (this.settings.getProperty("noSelect") != null) ? 1 : 0;
        this.owner.applyFormat(selectionIndicator != 0 ? 0 : 2, this.isSingle, result, this.needsRefresh);
    }

    /**
     * Marks the placeholder character (index textMeta[0]-1) as field type 1, using the attributes
     * at offset 0 as the base; without a placeholder nothing is marked.
     */
    private void selectNumber() {
        if (this.paragraphData != null && this.textMeta[0] > 0) {
            int start = this.textMeta[0] - 1;
            AttributeSet2 attrs = new AttributeSet2(this.numberField.getAttributesAt(0L), this.editor);
            this.paraFormat.setFieldType(attrs, (byte) 1);
            this.numberField.setAttributes(attrs, start, start + 1, false);
        }
    }

    /**
     * Writes textChars into the field with updating set, so the resulting insert and remove events
     * are ignored.
     */
    private void updateTextField() {
        this.updating = true;
        if (this.paragraphData != null) {
            String formatted = null;
            if (this.textMeta[0] > 0) {
                formatted = (this.textMeta[0] > 1)
                        ? String.valueOf(this.textChars, 0, this.textMeta[0] - 1)
                        : String.valueOf(this.textChars);
                formatted = formatted.concat(" ");
                int totalLen = this.textChars.length;
                if (this.textMeta[0] < totalLen) {
                    formatted = formatted.concat(String.valueOf(this.textChars, this.textMeta[0], totalLen - this.textMeta[0]));
                }
            } else {
                formatted = String.valueOf(this.textChars);
            }
            this.numberField.setText(String.valueOf(this.textChars));
        } else {
            this.numberField.setText("");
        }
        this.updating = false;
    }

    /**
     * mode 0 deletes start..end, mode 1 inserts value at start with field-type attributes and
     * ignores end, and any other mode replaces start..end while keeping the attributes found at
     * start.
     */
    private void replaceText(String value, int start, int end, int mode) {
        this.updating = true;
        if (mode == 0) {
            this.numberField.replaceWithAttributes("", start, end, null);
        } else if (mode == 1) {
            AttributeSet2 attrs = new AttributeSet2(this.numberField.getAttributesAt(start), this.editor);
            this.paraFormat.setFieldType(attrs, (byte) 1);
            this.numberField.replaceWithAttributes(value, start, start, attrs);
        } else {
            this.numberField.replaceWithAttributes(value, start, end, this.numberField.getAttributesAt(start));
        }
        this.updating = false;
    }

    /**
     * Merges the base attributes with the chosen character style and applies them to the whole
     * field; applyFormat is false when called after a font change.
     */
    private void refreshPreview(boolean applyFormat) {
        AttributeSet2 attrs;
        if (this.formatSettings != null) {
            attrs = AlignParams.mergeAttributes(this.paraFormat, this.baseAttrs, this.formatSettings);
        } else {
            attrs = AlignParams.mergeAttributes(this.paraFormat, this.baseAttrs, null);
        }

        // Font sizes are rounded to the nearest whole size and then scaled by DPIZoom: 10.6 gives
        // floor(11.1) = 11 times the zoom.
        float topVal = (float) UIConstants.DPIZoom * MathUtil.floor(this.paraFormat.getFontSize(attrs) + 0.5F);
        this.paraFormat.setFontSize(attrs, topVal);
        float bottomVal = (float) UIConstants.DPIZoom * MathUtil.floor(this.paraFormat.getAttr302(attrs) + 0.5F);
        this.paraFormat.setFontSizeCs(attrs, bottomVal);

        if (this.lineFlag && applyFormat) {
            this.paraFormat.setLineMode(attrs, this.lineFlag ? 1 : 0);
        }
        this.numberField.setAttributes(attrs, 0L, this.editor.getAreaEnd(0L), applyFormat);

        resetCaret();
    }

    /**
     * Rebuilds textChars from the field text after a deletion. The field has already lost len
     * characters at offset, so the old placeholder position has to be adjusted by hand.
     */
    private void deleteText(int offset, int len) {
        String text = this.numberField.getText();
        int strLen = text.length();

        // Without a placeholder, the field text is taken as it is.
        if (this.textMeta[0] < 1) {
            if (strLen < 1) {
                this.textChars = "".toCharArray();
            } else {
                this.textChars = text.toCharArray();
            }
        } else if (strLen < 1) {
            this.textMeta[0] = 0;
            this.paragraphData.setRawBytes(this.textMeta);
            this.textChars = "".toCharArray();
        } else {
            byte prevLen = this.textMeta[0];
            String leftPart;
            // A deletion that starts at or before the placeholder while the mark offset is at or
            // past it counts as removing the placeholder.
            if (offset <= this.textMeta[0] - 1 && this.numberField.getMarkOffset() >= prevLen) {
                this.textMeta[0] = 0;
                this.paragraphData.setRawBytes(this.textMeta);
                this.textChars = text.toCharArray();
            } else {
                // A deletion before the placeholder shifts its position left by len. Example:
                // placeholder at 4 and 2 characters deleted at 0 give a new position of 2. The
                // placeholder character is put back at its new index.
                if (offset <= this.textMeta[0] - 1) {
                    leftPart = text.substring(0, this.textMeta[0] - 1 - len);
                    String rightPart = text.substring(prevLen - len);
                    this.textMeta[0] = (byte) (this.textMeta[0] - len);
                    this.paragraphData.setRawBytes(this.textMeta);
                    leftPart = leftPart.concat(String.valueOf(ListNumbering.shiftDigit('0', true))).concat(rightPart);
                } else {
                    leftPart = text.substring(0, this.textMeta[0] - 1);
                    String rightPart = text.substring(prevLen);
                    leftPart = leftPart.concat(String.valueOf(ListNumbering.shiftDigit('0', true))).concat(rightPart);
                }
                this.textChars = leftPart.toCharArray();
            }
        }

        this.paragraphData.setText(this.textChars);
        // Once the placeholder is gone, the style switches to "(无)" (kind 127) under updating, so
        // onStyleChanged only disables the start spinner.
        if (this.textMeta[0] == 0 && this.currentStyle != 127) {
            this.updating = true;
            this.styleCombo.setSelectedIndex(0);
            this.startNumberField.setEnabled(false);
            this.updating = false;
            this.currentStyle = 127;
            this.selectedStyle = 0;
            this.paragraphData.setKind(this.currentStyle);
        }
        this.previewPanel.setItem(this.paragraphData);
        this.previewPanel.repaint();
    }

    /**
     * Mirrors a user insertion into textChars after truncating it; if truncation changed the text,
     * run later rewrites the field from textChars and restores the caret.
     */
    private void insertText(int offset, int len) {
        String fullText = this.numberField.getText();
        String inserted = fullText.substring(offset, offset + len);
        String appendText = truncateText(inserted);
        this.caretPos = this.numberField.getCaretPosition();
        // Nothing left to insert (a leading newline or no room): the field is re-synced later,
        // which removes the typed text.
        if (appendText.length() < 1) {
            this.pendingAction = 1;
            SwingUtilities.invokeLater(this);
            return;
        }

        boolean hasInsert = !appendText.equals(inserted) ? true : false;
        // Empty text takes the insertion as it is; without a placeholder, an untruncated insertion
        // copies the field and a truncated one splices into textChars at offset.
        if (this.textChars.length == 0) {
            this.textChars = appendText.toCharArray();
        } else if (this.textMeta[0] < 1) {
            if (hasInsert) {
                String leftPart = String.valueOf(this.textChars, 0, offset);
                String rightPart = String.valueOf(this.textChars, offset, this.textChars.length - offset);
                leftPart = leftPart.concat(appendText);
                leftPart = leftPart.concat(rightPart);
                this.textChars = leftPart.toCharArray();
            } else {
                this.textChars = fullText.toCharArray();
            }
        } else {
            // With a placeholder the insertion is spliced in at offset, which must not exceed
            // textChars.length.
            int i = offset;
            int currentLen = this.textChars.length;
            int insertLen = appendText.length();
            char[] merged = new char[currentLen + insertLen];

            System.arraycopy(this.textChars, 0, merged, 0, i);
            System.arraycopy(appendText.toCharArray(), 0, merged, i, insertLen);
            System.arraycopy(this.textChars, i, merged, i + insertLen, currentLen - i);
            this.textChars = merged;

            // A placeholder after the insertion point moves right by the inserted length. Example:
            // position 3 and "ab" inserted at 1 give position 5.
            if (this.textMeta[0] > offset) {
                this.textMeta[0] = (byte) (this.textMeta[0] + appendText.length());
                this.paragraphData.setRawBytes(this.textMeta);
            }
            this.paragraphData.setRawBytes(this.textMeta);
        }

        this.paragraphData.setText(this.textChars);
        if (hasInsert) {
            this.pendingAction = 1;
            SwingUtilities.invokeLater(this);
        }

        this.previewPanel.setItem(this.paragraphData);
        this.previewPanel.repaint();
    }

    /**
     * Keeps only the text before the first line feed (character 10) and limits the template to 30
     * visible characters, with the placeholder not counted.
     */
    private String truncateText(String input) {
        int newlinePos = input.indexOf(10);
        if (newlinePos == 0) {
            return "";
        }
        String result = input;
        if (newlinePos > -1) {
            result = input.substring(0, newlinePos);
        }
        // Example: 10 chars including a placeholder count as 9, so at most 21 inserted chars are
        // kept.
        int textLen = this.textChars.length;
        if (this.textMeta[0] > 0) {
            textLen--;
        }
        if (result.length() > 30 - textLen) {
            result = result.substring(0, 30 - textLen);
        }
        return result;
    }

    /**
     * A negative current kind falls back to the paragraph's kind, or to 127 when there is no
     * paragraph.
     */
    private byte currentStyleValue() {
        if (this.currentStyle > -1) {
            return this.currentStyle;
        } else {
            return this.paragraphData == null ? (byte) 127 : this.paragraphData.getKind();
        }
    }

    @Override
    protected void extraAction() {
        if (!this.confirmed && !this.owner.isAutoTemplate) {
            this.owner.setVisible(true);
        }

        this.ok.removeActionListener(this);
        this.styleCombo.removeActionListener(this);
        this.alignCombo.removeActionListener(this);
        this.fontButton.removeActionListener(this);
        this.topSpinner.removeChangeListener(this);
        this.bottomSpinner.removeChangeListener(this);
        this.indentSpinner.removeChangeListener(this);
        this.startNumberField.removeChangeListener(this);
        this.addTabCheck.removeActionListener(this);
        // Key, input-method and spinner-document listeners were attached only when not read-only,
        // so they are removed only in that case.
        if (!this.readOnly) {
            this.topSpinner.getEditor().removeKeyListener(this);
            this.indentSpinner.getEditor().removeKeyListener(this);
            this.bottomSpinner.getEditor().removeKeyListener(this);
            this.bottomSpinner.getEditor().removeInputMethodListener(this);
            this.topSpinner.removeDocumentListener();
            this.bottomSpinner.removeDocumentListener();
            this.indentSpinner.removeDocumentListener();
            this.afterNumberCombo.removeActionListener(this);
        }

        if (this.numberField != null) {
            this.editor.removeDocumentListener(this);
            this.editor = null;
            this.paraFormat = null;
            this.numberField = null;
        }

        setButton(null, null);
        this.owner = null;
        this.context = null;
        this.previewPanel = null;
        this.styleCombo = null;
        this.alignCombo = null;
        this.fontButton = null;
        this.topSpinnerModel = null;
        this.bottomSpinnerModel = null;
        this.indentSpinnerModel = null;
        this.topSpinner = null;
        this.bottomSpinner = null;
        this.indentSpinner = null;
        this.startNumberField = null;
        this.formatLabel = null;
        this.afterNumberCombo = null;
        this.addTabCheck = null;
        this.styleModel = null;
        this.formatSettings = null;
        // Clears the buffers of the paragraph passed in at construction; applyAndClose already
        // handed clones onward.
        if (this.paragraphData != null) {
            this.paragraphData.clearBuffers();
            this.paragraphData = null;
        }
        this.textChars = null;
    }

    @Override
    public Object execute(Object value, int kind, int option) {
        if (value == null) {
            return null;
        }
        this.formatSettings = (CharacterStyle) value;
        this.previewPanel.applyStyle(this.formatSettings);
        this.previewPanel.repaint();
        refreshPreview(false);
        return value;
    }
}
