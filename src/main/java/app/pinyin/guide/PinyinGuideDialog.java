/*
 * Edits the pinyin guide settings held in a TextStyleData: the reading and tone for each base
 * character, plus the alignment, offset, font, size and colour of the guide text. The constructor
 * copies the style data into vectors and an initial-values array. It then builds five fixed rows
 * of widgets, with a scroll bar for longer texts, and makes the dialog itself the listener on
 * every control. Most handlers update the vectors, push the current state back into the style data
 * through saveOptions, and redraw the preview panel. Combine mode collapses all rows into row 0.
 * OK checks the size, writes everything to the style data and passes it to the document
 * controller, while the eventsEnabled flag stops handlers from reacting to the dialog's own
 * changes to its widgets.
 */
package app.pinyin.guide;

import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.AutoFormScrollBar;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.ShellMethods;
import emo.system.MessageBox;

import app.doc.util.EditEvent;
import app.doc.util.TextEditor;
import app.dialog.numbering.PinyinCellRenderer;
import app.chart.style2.NumberUtils2;
import app.panel.geometry.PanelConstants;
import app.text.layout2.PinyinUtil;
import g.a2.b.text.TextStyleData;
import ui.controls.NumericSpinner;
import app.api.edit.listener.CellEditorInterface;
import app.doc.api.control.DocumentController;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is the single listener for all its controls and dispatches on the event source. It
 * implements Runnable so the focus handlers can defer flag updates with
 * SwingUtilities.invokeLater.
 */
public class PinyinGuideDialog extends EDialog implements ActionListener, CellEditorInterface, MouseWheelListener, AdjustmentListener,
                                                          ChangeListener, FocusListener, ItemListener, Runnable {

	/**
	 * 拼音指南对话框
	 * <p>
	 * 提供拼音指南的设置和编辑功能
	 */

    private int dialogWidth;
    private int dialogHeight;
    /**
     * Static, so it is shared by every instance: it is passed to init and replaced by init's
     * return value each time a dialog is constructed.
     */
    private static int initState;
    
    private EComboBox fontCombo;
    private EComboBox sizeCombo;
    private EButton defaultButton;
    private EButton clearAllButton;
    private EButton combineButton;
    private EButton singleButton;
    private NumericSpinner offsetSpinner;
    private EComboBox alignCombo;
    private ColorBox colorBox;
    private ELabel baseLabel;
    private ELabel pinyinLabel;
    private ELabel toneLabel;
    private ELabel previewLabel;
    private AutoFormScrollBar scrollBar;
    /**
     * The four arrays always hold five rows. Row r shows data index r plus the scroll bar value,
     * so the same widgets are reused as the list scrolls.
     */
    private ETextField[] baseFields;
    private EComboBox[] pinyinCombos;
    private ETextField[] pinyinFields;
    private EComboBox[] toneCombos;
    /**
     * Set when the size editor gains focus, unless an error message was just shown; focusLost only
     * shows the range message while this is true.
     */
    private boolean validateSize;
    /**
     * Set by Clear All and by caretUpdate when no pinyin text is left. While true, several
     * handlers skip preview updates, rows show blank pinyin, and OK sends an empty pinyin list.
     */
    private boolean cleared;
    /**
     * True while row 0 shows all base characters and their pinyin joined into one entry; rows 1 to
     * 4 are disabled in this mode.
     */
    private boolean combined;
    private boolean sizeChanged;
    /**
     * True while an ETextField has focus; caretUpdate only copies typed text back into the vectors
     * while this is set.
     */
    private boolean editing;
    private DocumentController controller;
    private TextStyleData styleData;
    private EPanel pinyinPanel;
    private PreviewPanel previewPanel;
    /**
     * One string per base character; the Single action reads only the first char of each element.
     */
    private Vector baseTexts = new Vector();
    /**
     * Parallel to baseTexts: element i is the String[] of candidate readings for character i, or
     * null when there are none.
     */
    private Vector pinyinOptions = new Vector();
    /**
     * Total length of the non-null initial pinyin strings. Above 30 the Combine button is
     * disabled, because the row 0 field accepts at most 30 characters.
     */
    private int pinyinLength;
    private Vector pinyinTexts = new Vector();
    private Vector tones = new Vector();
    private Vector combinedPinyinTexts = new Vector();
    /**
     * Snapshots taken when the dialog opens; the Default button rebuilds pinyinTexts and tones
     * from these.
     */
    private Vector defaultPinyinTexts = new Vector();
    private Vector combinedBaseTexts = new Vector();
    private Vector defaultTones = new Vector();
    /**
     * Slot order: alignment index (Integer), offset (Integer), font name, font size (Float),
     * colour. applyInitialValues reads them back by these positions.
     */
    Object[] initialValues = new Object[5];
    /**
     * Re-entrancy guard. Handlers clear it while they change widgets, so the action and caret
     * events those changes fire are ignored instead of writing stale values back.
     */
    private boolean eventsEnabled = true;
    /**
     * Worked out in applyInitialValues and reused by the Default action to decide whether Combine
     * may be re-enabled.
     */
    private boolean combineDisabled;
    /**
     * A tone combo's selected index is the tone number stored in the tones vector; -1 means no
     * tone is selected.
     */
    public static String[] TONE_NAMES = {"轻声", "阴平", "阳平", "上声", "去声"};
    private String[] fontSizes = {"5", "6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48",
                          "72"};
    /**
     * Size last accepted from the size field. initialFontSize keeps the opening value, so OK and
     * focusLost can tell whether the size changed.
     */
    private float fontSize;
    private float initialFontSize;
    /**
     * Tells run() which flag update to make; 1 is set after a size error message, 2 after the size
     * editor gains focus.
     */
    private int runMode;
    /**
     * Set by run() after a size error has been reported, so the next focusGained does not re-arm
     * validateSize straight away.
     */
    private boolean sizeErrorShown;

    /**
     * The order matters. readOptions must fill the vectors and initialValues before buildLayout
     * reads them. Listeners are added only after the widgets have their starting values, so that
     * setup does not trigger the handlers.
     */
    public PinyinGuideDialog(Frame frame, boolean modal, TextStyleData data, DocumentController documentController) {
        super(frame, modal);
        this.controller = documentController;
        this.styleData = data;
        this.setTitle("拼音指南");
        this.readOptions();
        this.buildLayout();
        this.addListeners();
        initState = this.init(initState, this.dialogWidth, this.dialogHeight);
        this.show();
    }

    /**
     * Lays out the widgets top to bottom with a running y position. The command buttons sit in a
     * right-hand column, and the combo rows, preview and OK/Cancel go below whichever is taller:
     * the pinyin panel or the button column.
     */
    private void buildLayout() {
        this.register(82, 8, false);
        this.register(84, 8, false);
        FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
        // The button width is the wider of the two longest captions plus a gap on each side, so
        // all four stacked buttons share one width.
        int buttonWidth = 2 * LayoutMetrics.HORIZONTAL_GAP + Math.max(metrics.stringWidth("全部删除(V)"), metrics.stringWidth("默认读音(D)"));
        this.dialogWidth = buttonWidth + LayoutMetrics.HORIZONTAL_GAP + PanelConstants.PINYIN_AREA_WIDTH;
        int top = LayoutMetrics.LABEL_ROW_HEIGHT;
        this.pinyinPanel = new EPanel("", PanelConstants.BASE_TEXT_WIDTH + PanelConstants.PINYIN_WIDTH + PanelConstants.TONE_WIDTH,
                UIConstants.DPIAdjust(145), null);
        this.pinyinPanel.added(this.panel, 0, 0);
        this.combineButton = new EButton("组合(G)", 'G', this.panel, this.dialogWidth - buttonWidth, top, buttonWidth, this);
        top += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP;
        this.singleButton = new EButton("单字(M)", 'M', this.panel, this.dialogWidth - buttonWidth, top, buttonWidth, this);
        top += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP;
        this.clearAllButton = new EButton("全部删除(V)", 'V', this.panel, this.dialogWidth - buttonWidth, top, buttonWidth, this);
        // Clear All starts disabled when no pinyin entry is non-empty, because there is nothing to
        // clear.
        if(!this.hasPinyin()) {
            this.clearAllButton.setEnabled(false);
        }

        top += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP;
        this.defaultButton = new EButton("默认读音(D)", 'D', this.panel, this.dialogWidth - buttonWidth, top, buttonWidth, this);
        top += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP;
        // Continues below the taller of the pinyin grid and the button stack, so the option rows
        // never overlap either one.
        top = Math.max(this.pinyinPanel.getHeight(), top);
        int labelWidth = LayoutMetrics.HORIZONTAL_GAP + Math.max(Math.max(metrics.stringWidth("对齐方式(L):"), metrics.stringWidth("字体(F):")), metrics.stringWidth("颜色(C):"));
        String[] alignments = new String[]{"居中", "左对齐", "右对齐"};
        this.alignCombo = new EComboBox(alignments, PanelConstants.WIDE_COMBO_WIDTH);
        this.alignCombo.added(this.panel, 0, top, new ELabel("对齐方式(L):", 'L'), labelWidth, this);
        int rightX = labelWidth + PanelConstants.WIDE_COMBO_WIDTH + LayoutMetrics.HORIZONTAL_GAP;
        int rightLabelWidth = LayoutMetrics.HORIZONTAL_GAP + Math.max(metrics.stringWidth("偏移量(O):"), metrics.stringWidth("字号(S):"));
        // The right-hand label column is widened to a minimum, so short captions still leave the
        // spinner and size combo aligned.
        if(rightLabelWidth < PanelConstants.MIN_LABEL_WIDTH) {
            rightLabelWidth = PanelConstants.MIN_LABEL_WIDTH;
        }

        this.offsetSpinner = new NumericSpinner(0, 1, PanelConstants.NARROW_FIELD_WIDTH);
        // The offset is limited to 0 through 100; stateChanged applies the same range before it
        // accepts a spinner change.
        this.offsetSpinner.setLimit(0.0D, 100.0D, true, false, 0.0D);
        this.offsetSpinner.enableCheck();
        this.offsetSpinner.added(this.panel, rightX, top, new ELabel("偏移量(O):", 'O'), rightLabelWidth, this);
        (new ELabel("磅")).added(this.panel, rightX + rightLabelWidth + PanelConstants.NARROW_FIELD_WIDTH + LayoutMetrics.HORIZONTAL_GAP, top);
        top += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP;
        this.fontCombo = new EComboBox(FontFileParseKit.getAsianName(), PanelConstants.WIDE_COMBO_WIDTH);
        this.fontCombo.setMaximumRowCount(4);
        this.fontCombo.added(this.panel, 0, top, new ELabel("字体(F):", 'F'), labelWidth, this);
        this.sizeCombo = new EComboBox(this.fontSizes, PanelConstants.NARROW_FIELD_WIDTH);
        this.sizeCombo.setMaximumRowCount(4);
        this.sizeCombo.setEditable(true);
        this.sizeCombo.added(this.panel, rightX, top, new ELabel("字号(S):", 'S'), rightLabelWidth, this);
        (new ELabel("磅")).added(this.panel, rightX + rightLabelWidth + PanelConstants.NARROW_FIELD_WIDTH + LayoutMetrics.HORIZONTAL_GAP, top);
        top += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP;
        this.colorBox = new ColorBox(PanelConstants.WIDE_COMBO_WIDTH, 1);
        this.colorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        this.colorBox.added(this.panel, 0, top, new ELabel("颜色(C):", 'C'), labelWidth, this);
        // The colour box's automatic colour follows the parent style's foreground and falls back
        // to the window font colour when that is null.
        Color autoColor = this.styleData.getParentStyle().getForeground();
        if(autoColor == null) {
            autoColor = UIConstants.WINDOW_FONTCOLOR;
        }

        this.colorBox.setAutoColor(autoColor);
        top += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP;
        this.previewLabel = new ELabel("预览");
        this.previewLabel.added(this.panel, 0, top);
        top += LayoutMetrics.LABEL_ROW_HEIGHT;
        this.previewPanel = new PreviewPanel(this.styleData.getParentStyle(), this.styleData);
        this.panel.add(this.previewPanel.getPanel());
        this.previewPanel.setBorder(new LineBorder(Color.black));
        // The preview spans the dialog width less a gap on each side and has a fixed DPI-scaled
        // height, which is then added to the running y.
        EBeanUtilities.added(this.previewPanel.getPanel(), this.panel, 0, top,
                this.dialogWidth - 2 * LayoutMetrics.HORIZONTAL_GAP, UIConstants.DPIAdjust(110));
        top += UIConstants.DPIAdjust(110) + LayoutMetrics.SECTION_GAP;
        // OK and Cancel are right-aligned on the last row; the dialog height ends at the bottom of
        // these buttons.
        this.ok = new EButton("确定", this.panel, this.dialogWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, top, this);
        this.cancel = new EButton("取消", this.panel, this.dialogWidth - LayoutMetrics.BUTTON_WIDTH, top, this);
        this.dialogHeight = top + LayoutMetrics.BUTTON_HEIGHT;
        // Rows are built and filled after every other control exists, because applyInitialValues
        // and saveOptions read the size, font, alignment and colour widgets.
        this.buildPinyinRows();
        this.applyInitialValues();
        this.saveOptions();
    }

    /**
     * Always creates five rows. Rows past the end of baseTexts are disabled with no tone selected,
     * so a text of 3 characters shows 3 live rows and 2 greyed ones.
     */
    private void buildPinyinRows() {
        this.baseLabel = new ELabel("基准文字:");
        this.baseLabel.added(this.pinyinPanel, 0, 0);
        int pinyinX = PanelConstants.BASE_TEXT_WIDTH;
        this.pinyinLabel = new ELabel("拼音文字(R):", 'R');
        int toneX = pinyinX + PanelConstants.PINYIN_WIDTH;
        this.toneLabel = new ELabel("声调选择(T):", 'T');
        this.baseFields = new ETextField[5];
        this.pinyinCombos = new EComboBox[5];
        this.pinyinFields = new ETextField[5];
        this.toneCombos = new EComboBox[5];

        for(int row = 0; row < 5; ++row) {
            int rowTop = LayoutMetrics.ROW_HEIGHT * row + LayoutMetrics.LABEL_ROW_HEIGHT;
            this.baseFields[row] = new ETextField("", pinyinX);
            this.baseFields[row].added(this.pinyinPanel, 0, rowTop);
            this.baseFields[row].setEditable(false);
            this.baseFields[row].setFocusable(false);
            ShellMethods.enableInputMethods(this.baseFields[row], false);
            String[] options;
            // The row index is checked against baseTexts before pinyinOptions is read, so
            // pinyinOptions must be at least as long as baseTexts.
            if(row + 1 <= this.baseTexts.size() && this.pinyinOptions.get(row) != null) {
                options = (String[])this.pinyinOptions.get(row);
            } else {
                options = new String[0];
            }

            this.pinyinCombos[row] = new EComboBox(options, PanelConstants.PINYIN_WIDTH, true);
            this.pinyinCombos[row].setRenderer(new PinyinCellRenderer(true));
            this.pinyinCombos[row].added(this.pinyinPanel, pinyinX, rowTop, row == 0? this.pinyinLabel : null, 0, this);
            this.pinyinCombos[row].setEditable(true);
            // The combo's editor component is kept as an ETextField, so typing in a pinyin combo
            // is what caretUpdate and the focus handlers see.
            this.pinyinFields[row] = (ETextField)this.pinyinCombos[row].getEditor().getEditorComponent();
            this.pinyinFields[row].setLimit(30);
            this.toneCombos[row] = new EComboBox(TONE_NAMES, PanelConstants.TONE_WIDTH);
            this.toneCombos[row].added(this.pinyinPanel, toneX, rowTop, row == 0? this.toneLabel : null, 0, this);
            if(row + 1 <= this.baseTexts.size()) {
                this.baseFields[row].setText((String)this.baseTexts.get(row));
                // Assumes pinyinTexts and tones have an entry for every base text shown.
                this.pinyinCombos[row].setSelectedItem((String)this.pinyinTexts.get(row));
                this.toneCombos[row].setSelectedIndex(((Integer)this.tones.get(row)).intValue());
            } else {
                this.baseFields[row].setEnabled(false);
                this.pinyinCombos[row].setEnabled(false);
                this.toneCombos[row].setEnabled(false);
                this.toneCombos[row].setSelectedIndex(-1);
            }
        }

        this.pinyinLabel.added(this.pinyinPanel, pinyinX, 0);
        this.pinyinLabel.setEnabled(true);
        this.toneLabel.added(this.pinyinPanel, toneX, 0);
        this.toneLabel.setEnabled(true);
        // With a visible amount of 1 and a maximum of size minus 4, the value runs from 0 to size
        // minus 5. For 8 characters the top row index goes up to 3, so the bottom row reaches
        // index 7 and never runs past the data.
        this.scrollBar = new AutoFormScrollBar(1);
        this.scrollBar.setFocusable(true);
        this.scrollBar.setAutoscrolls(true);
        this.scrollBar.setUnitIncrement(1);
        this.scrollBar.setBlockIncrement(3);
        this.scrollBar.setMinimum(0);
        this.scrollBar.setVisibleAmount(1);
        if(this.baseTexts.size() > 5) {
            this.scrollBar.setEnabled(true);
            this.scrollBar.setVisible(true);
            this.scrollBar.setMaximum(this.baseTexts.size() - 4);
        } else {
            this.scrollBar.setVisible(false);
        }

        int scrollX = PanelConstants.BASE_TEXT_WIDTH + PanelConstants.PINYIN_WIDTH + PanelConstants.TONE_WIDTH;
        int scrollHeight = 5 * LayoutMetrics.ROW_HEIGHT;
        // The scroll bar sits just right of the three columns and covers exactly the five data
        // rows below the header labels.
        EBeanUtilities.added(this.scrollBar, this.panel, scrollX, LayoutMetrics.LABEL_ROW_HEIGHT, PanelConstants.SCROLLBAR_WIDTH, scrollHeight);
    }

    /**
     * Puts the controls back to the values read when the dialog opened; it is used at build time
     * and again by the Default button.
     */
    private void applyInitialValues() {
        this.alignCombo.setSelectedIndex(((Integer)this.initialValues[0]).intValue());
        this.offsetSpinner.showValue((Integer)this.initialValues[1]);
        this.fontCombo.setSelectedItem((String)this.initialValues[2]);
        // Both the working size and the reference size are reset, so after Default a later OK only
        // flags a font change if the user edits the size again.
        this.fontSize = this.initialFontSize = ((Float)this.initialValues[3]).floatValue();
        String sizeText = this.formatSize(this.fontSize);
        this.sizeCombo.getEditor().setItem(sizeText);
        this.sizeCombo.setSelectedItem(sizeText);
        this.colorBox.setColor((Color)this.initialValues[4]);
        // Combining is refused when the style data reports enabled, when there is at most one base
        // character, or when the joined pinyin would exceed the 30-character field limit.
        this.combineDisabled = this.styleData.isEnabled() || this.baseTexts.size() <= 1 || this.pinyinLength > 30;
        if(this.combineDisabled) {
            this.combineButton.setEnabled(false);
        }

        // The dialog opens in per-character mode, so Single only becomes available after Combine.
        this.singleButton.setEnabled(false);
    }

    /**
     * Every listener added here is removed again in extraAction; the two methods must stay in
     * step.
     */
    private void addListeners() {
        this.pinyinPanel.addMouseWheelListener(this);
        this.alignCombo.addActionListener(this);
        this.offsetSpinner.addChangeListener(this);
        this.colorBox.addActionListener(this);
        this.sizeCombo.addItemListener(this);
        this.sizeCombo.editor.addFocusListener(this);
        this.fontCombo.addActionListener(this);
        this.scrollBar.addAdjustmentListener(this);

        for(int row = 0; row < 5; ++row) {
            this.pinyinCombos[row].addActionListener(this);
            this.pinyinFields[row].addEditListener(this);
            this.pinyinFields[row].addFocusListener(this);
            this.toneCombos[row].addActionListener(this);
        }

        this.ok.addActionListener(this);
        this.clearAllButton.addActionListener(this);
        this.defaultButton.addActionListener(this);
        this.combineButton.addActionListener(this);
        this.singleButton.addActionListener(this);
    }

    /**
     * Whole values lose their fractional part after rounding, so 12.0 becomes "12"; any other
     * value is printed with Float.toString.
     */
    private String formatSize(float value) {
        float rounded = NumberUtils2.roundValue(value);
        return rounded - (float)((int)rounded) < 1.0E-5?Integer.toString((int)rounded):Float.toString(rounded);
    }

    /**
     * Copies the current control state into the style data for the preview; it does nothing while
     * pinyinTexts is empty. The vectors themselves are written by the callers, except in combined
     * mode.
     */
    private void saveOptions() {
        if(this.baseTexts.size() > 5) {
            int visibleRows = 5;
        }
        if(this.pinyinTexts.size() > 0) {
            if(this.combined) {
                // Cloning before clearing gives a vector that is not pinyinTexts, so emptying it
                // leaves the per-character readings intact for a later Single action.
                this.combinedPinyinTexts = (Vector)this.pinyinTexts.clone();
                this.combinedPinyinTexts.removeAllElements();
                this.combinedBaseTexts.removeAllElements();
                this.combinedBaseTexts.add(this.baseFields[0].getText());
                this.combinedPinyinTexts.add(this.pinyinFields[0].getText());
                this.styleData.setBaseTexts(this.combinedBaseTexts);
                this.styleData.setPinyinTexts(this.combinedPinyinTexts);
            }

            this.styleData.setFontName(this.fontCombo.getSelectedItem().toString());
            this.styleData.setFontSize(this.fontSize);
            this.styleData.setAlignment(this.alignCombo.getSelectedIndex());
            this.styleData.setOffset((float)this.offsetSpinner.getValue());
            this.styleData.setColor(this.colorBox.getColor());
            // An array with a false entry marks pinyin strings the chosen font cannot fully draw;
            // null means every entry can be drawn.
            this.styleData.setDisplayable(this.findUnsupportedChars(this.fontCombo.getSelectedItem().toString()));
        }
    }

    /**
     * Loads the vectors and starting control values from the style data. Must run before
     * buildLayout.
     */
    private void readOptions() {
        this.baseTexts = this.styleData.getBaseTexts();
        this.pinyinOptions = this.styleData.getPinyinOptions();
        this.pinyinTexts = this.styleData.getPinyinTexts();
        int count = this.pinyinTexts.size();

        // Null entries count as zero length, so characters with no reading do not count against
        // the 30-character combine limit.
        for(int index = 0; index < count; ++index) {
            String text = (String)this.pinyinTexts.get(index);
            if(text != null) {
                this.pinyinLength += text.length();
            }
        }

        this.tones = this.styleData.getTones();
        // Shallow clones, so later set or remove calls on pinyinTexts and tones do not change
        // these defaults; the elements are immutable Strings and Integers.
        this.defaultPinyinTexts = (Vector)this.pinyinTexts.clone();
        this.defaultTones = (Vector)this.tones.clone();
        this.combinedBaseTexts = (Vector)this.baseTexts.clone();
        this.initialValues[0] = new Integer(this.styleData.getAlignment());
        // A negative stored offset is shown as 0, matching the spinner's lower limit.
        int offset = this.styleData.getOffset() > 0?this.styleData.getOffset():0;
        this.initialValues[1] = new Integer(offset);
        this.initialValues[2] = this.styleData.getFontName();
        this.initialValues[3] = new Float(this.styleData.getFontSize());
        this.initialValues[4] = this.styleData.getColor();
    }

    /**
     * The single action handler for buttons and combos. Every path ends by setting eventsEnabled
     * back to true, including the two early returns on a bad size.
     */
    public void actionPerformed(ActionEvent event) {
        if(this.eventsEnabled) {
            this.eventsEnabled = false;
            Object source = event.getSource();
            if(source == this.clearAllButton) {
                this.cleared = true;

                for(int row = 0; row < 5; ++row) {
                    this.pinyinFields[row].setText("");
                    this.pinyinCombos[row].setSelectedIndex(-1);
                    this.toneCombos[row].setSelectedIndex(-1);
                }

                // Entries are blanked rather than removed, so the vector sizes still match
                // baseTexts and the row indexes stay valid.
                int count = this.pinyinTexts.size();

                for(int index = 0; index < count; ++index) {
                    this.pinyinTexts.set(index, "");
                    this.tones.set(index, new Integer(-1));
                }

                this.saveOptions();
                this.previewPanel.refresh(this.styleData, true);
                this.clearAllButton.setEnabled(false);
            } else {
                String[] options;
                int count;
                if(source == this.defaultButton) {
                    // Combining emptied row 0's candidate list, so the list for the first
                    // character is restored before the mode is left.
                    if(this.combined) {
                        if(1 <= this.baseTexts.size() && this.pinyinOptions.get(0) != null) {
                            options = (String[])this.pinyinOptions.get(0);
                        } else {
                            options = new String[0];
                        }

                        this.pinyinCombos[0].setModel(new DefaultComboBoxModel(options));
                    }

                    this.combined = false;
                    this.pinyinTexts.removeAllElements();
                    this.tones.removeAllElements();

                    // Rebuilds from the snapshots for as many entries as pinyinOptions has, so the
                    // snapshots must be at least that long.
                    count = this.pinyinOptions.size();

                    for(int index = 0; index < count; ++index) {
                        this.pinyinTexts.addElement(this.defaultPinyinTexts.get(index));
                        this.tones.addElement(this.defaultTones.get(index));
                    }

                    this.cleared = !this.hasPinyin();
                    // Default also resets alignment, offset, font, size and colour, not just the
                    // readings.
                    this.applyInitialValues();
                    this.refreshRows();
                    this.clearAllButton.setEnabled(this.hasPinyin());
                    this.combineButton.setEnabled(!this.combineDisabled);
                    this.singleButton.setEnabled(false);
                    this.panel.repaint();
                } else if(source == this.ok) {
                    float size;
                    try {
                        // OK accepts a fractional size here; focusLost and itemStateChanged only
                        // take whole numbers from the same field.
                        size = Float.valueOf(this.sizeCombo.editor.getText()).floatValue();
                    } catch (NumberFormatException e) {
                        MessageBox.showMessage(this, "w10216");
                        this.sizeCombo.editor.requestFocus();
                        this.sizeCombo.editor.selectAll();
                        this.eventsEnabled = true;
                        return;
                    }

                    // Sizes from 1 to 1638 points are accepted. Outside that range, or for text
                    // that is not a number, a message is shown, the field is selected and the
                    // dialog stays open.
                    if(size >= 1.0F && size <= 1638.0F) {
                        // In combined mode the vectors are cut down to the single joined entry
                        // shown in row 0 before they are written back.
                        if(this.combined) {
                            this.baseTexts.removeAllElements();
                            this.baseTexts.add(this.baseFields[0].getText());
                            this.pinyinTexts.removeAllElements();
                            this.pinyinTexts.add(this.pinyinFields[0].getText());
                        }

                        // After Clear All the pinyin list is sent empty, while the tones vector
                        // keeps its -1 entries.
                        if(this.cleared) {
                            this.pinyinTexts.removeAllElements();
                        }

                        // The font-changed flag is set only when the final size differs from the
                        // opening size.
                        if(this.initialFontSize != size) {
                            this.sizeChanged = true;
                            this.styleData.setFontChanged(true);
                        }

                        this.styleData.setBaseTexts(this.baseTexts);
                        this.styleData.setPinyinTexts(this.pinyinTexts);
                        this.styleData.setTones(this.tones);
                        this.styleData.setFontName(this.fontCombo.getSelectedItem().toString());
                        this.styleData.setFontSize(size);
                        this.styleData.setAlignment(this.alignCombo.getSelectedIndex());
                        this.styleData.setOffset((float)this.offsetSpinner.getValue());
                        this.styleData.setColor(this.colorBox.getColor());
                        this.styleData.setDisplayable(this.findUnsupportedChars(this.fontCombo.getSelectedItem().toString()));
                        this.controller.execute(this.styleData, 25, 0);
                        this.combined = false;
                        this.close();
                    } else {
                        MessageBox.showMessage(this, "w10347");
                        this.sizeCombo.editor.requestFocus();
                        this.sizeCombo.editor.selectAll();
                        this.eventsEnabled = true;
                        return;
                    }
                } else if(source == this.alignCombo) {
                    if(!this.cleared) {
                        this.saveOptions();
                        this.previewPanel.refresh(this.styleData, true);
                    }
                } else if(source == this.colorBox) {
                    this.saveOptions();
                    this.previewPanel.refresh(this.styleData, true);
                } else if(source == this.fontCombo) {
                    this.sizeChanged = true;
                    this.styleData.setFontChanged(true);
                    this.saveOptions();
                    this.previewPanel.refresh(this.styleData, true);
                } else if(source == this.combineButton) {
                    // The view is scrolled to the top first, so row 0 refers to data index 0 while
                    // the rows are rebuilt.
                    this.scrollBar.setValue(0);
                    this.combined = true;
                    this.toneCombos[0].setSelectedIndex(-1);
                    this.toneCombos[0].setEnabled(false);

                    for(int row = 1; row < 5; ++row) {
                        this.baseFields[row].setText("");
                        this.pinyinFields[row].setText("");
                        this.pinyinCombos[row].setSelectedIndex(-1);
                        this.pinyinCombos[row].setEnabled(false);
                        this.toneCombos[row].setSelectedIndex(-1);
                        this.toneCombos[row].setEnabled(false);
                    }

                    // Each base string and each non-null pinyin string is trimmed and joined. For
                    // "中","国" with "zhōng","guó", row 0 shows "中国" and "zhōngguó".
                    StringBuffer joinedBase = new StringBuffer();
                    StringBuffer joinedPinyin = new StringBuffer();
                    count = this.baseTexts.size();

                    for(int index = 0; index < count; ++index) {
                        joinedBase.append(((String)this.baseTexts.elementAt(index)).trim());
                        if(this.pinyinTexts.elementAt(index) != null) {
                            joinedPinyin.append(((String)this.pinyinTexts.elementAt(index)).trim());
                        }
                    }

                    this.baseFields[0].setText(joinedBase.toString());
                    this.baseFields[0].setCaretPosition(0);
                    // The per-character candidates do not apply to the joined text, so row 0's
                    // list is emptied.
                    this.pinyinCombos[0].removeAllItems();
                    if(this.cleared) {
                        joinedPinyin.replace(0, joinedPinyin.length(), "");
                        this.pinyinFields[0].setText("");
                    } else {
                        this.pinyinFields[0].setText(joinedPinyin.toString());
                    }

                    this.pinyinFields[0].setCaretPosition(0);
                    this.scrollBar.setEnabled(false);
                    this.scrollBar.setVisible(false);
                    this.singleButton.setEnabled(true);
                    this.combineButton.setEnabled(false);
                    this.combinedBaseTexts.removeAllElements();
                    this.combinedBaseTexts.add(this.baseFields[0].getText());
                    this.combinedPinyinTexts.removeAllElements();
                    this.combinedPinyinTexts.add(this.pinyinFields[0].getText());
                    // The style data now holds one-element combined vectors, while baseTexts and
                    // pinyinTexts keep the per-character data that Single relies on.
                    this.styleData.setBaseTexts(this.combinedBaseTexts);
                    this.styleData.setPinyinTexts(this.combinedPinyinTexts);
                    this.previewPanel.refresh(this.styleData, true);
                } else if(source == this.singleButton) {
                    this.combined = false;
                    count = this.baseTexts.size();
                    StringBuffer defaultPinyin = new StringBuffer();
                    StringBuffer currentPinyin = new StringBuffer();
                    int convertedCount = 0;

                    for(int index = 0; index < count; ++index) {
                        // The current readings are appended before the character is converted, so
                        // a character with no reading list still adds to currentPinyin but not to
                        // defaultPinyin.
                        currentPinyin.append(((String)this.pinyinTexts.elementAt(index)).trim());
                        char ch = ((String)this.baseTexts.get(index)).charAt(0);
                        String[] readings = PinyinUtil.getMarkedPinyinArray(ch, true);
                        if(readings != null) {
                            boolean polyphone = readings.length > 1;
                            int readingIndex = 0;
                            // For a character with several readings, up to four neighbouring Hanzi
                            // on each side are collected and "~" marks the character, for example
                            // "ABCD~EFGH". Collection stops at the first character that is not
                            // Hanzi.
                            if(polyphone) {
                                // 多音字: 取前后最多四个汉字作为上下文, "~" 标记当前字的位置
                                StringBuffer context = new StringBuffer();
                                int before = 0;
                                if(index > 0) {
                                    int position = index - 1;

                                    do {
                                        if(position < 0) {
                                            break;
                                        }

                                        char neighbour = ((String)this.baseTexts.get(position)).charAt(0);
                                        if(!PinyinUtil.isHanzi(neighbour)) {
                                            break;
                                        }

                                        context.insert(0, neighbour);
                                        --position;
                                    } while(++before <= 3);
                                }

                                context.append("~");
                                int after = 0;
                                int position = index + 1;

                                while(position < count) {
                                    char neighbour = ((String)this.baseTexts.get(position)).charAt(0);
                                    if(!PinyinUtil.isHanzi(neighbour)) {
                                        break;
                                    }

                                    context.append(neighbour);
                                    ++position;
                                    if(++after > 3) {
                                        break;
                                    }
                                }

                                String contextText = context.toString();
                                // For this one character code, readings[1] is used when a Hanzi
                                // follows it in the context and the tone stored at position 1 is
                                // 4; any other character gets its index from getPolyphoneIndex.
                                if(ch == 19981) {
                                    int length = contextText.toCharArray().length;
                                    if(contextText.indexOf("~") < length - 1 && ((Integer)this.tones.get(readingIndex + 1)).intValue() == 4) {
                                        readingIndex = 1;
                                    }
                                } else {
                                    readingIndex = PinyinUtil.getPolyphoneIndex(ch, contextText);
                                }
                            }

                            defaultPinyin.append(readings[readingIndex]);
                            ++convertedCount;
                            // At most 10 characters are converted. currentPinyin stops growing at
                            // the same point because the loop breaks.
                            if(convertedCount >= 10) {
                                break;
                            }
                        }
                    }

                    // If the joined text no longer matches the default readings, the whole row 0
                    // text is kept as entry 0 and every later entry becomes empty with no tone.
                    if(!defaultPinyin.toString().equals(currentPinyin.toString())) {
                        this.pinyinTexts.set(0, this.pinyinFields[0].getText().trim());
                        this.tones.set(0, new Integer(-1));

                        for(int index = 1; index < count; ++index) {
                            this.pinyinTexts.set(index, "");
                            this.tones.set(index, new Integer(-1));
                        }
                    }

                    if(1 <= count && this.pinyinOptions.get(0) != null) {
                        options = (String[])this.pinyinOptions.get(0);
                    } else {
                        options = new String[0];
                    }

                    this.pinyinCombos[0].setModel(new DefaultComboBoxModel(options));
                    this.refreshRows();
                    this.singleButton.setEnabled(false);
                    this.combineButton.setEnabled(true);
                } else if(!this.cleared && !this.combined) {
                    for(int row = 0; row < 5; ++row) {
                        if(source == this.pinyinCombos[row]) {
                            String selected = (String)this.pinyinCombos[row].getSelectedItem();
                            if(selected != null) {
                                int dataIndex = row + this.scrollBar.getValue();
                                this.pinyinTexts.setElementAt(selected, dataIndex);
                                // Picking a reading also selects its tone. The tone combo's own
                                // action event is ignored because eventsEnabled is false at this
                                // point.
                                int tone = PinyinUtil.getToneNumber(selected);
                                this.tones.setElementAt(tone, dataIndex);
                                this.toneCombos[row].setSelectedIndex(tone);
                            }

                            this.saveOptions();
                            this.previewPanel.refresh(this.styleData, true);
                        } else if(source == this.toneCombos[row]) {
                            String selectedTone = (String)this.toneCombos[row].getSelectedItem();
                            if(selectedTone != null) {
                                int toneIndex = this.toneCombos[row].getSelectedIndex();
                                int dataIndex = row + this.scrollBar.getValue();
                                // The tone mark is applied to the row's stored reading. If that
                                // gives null, the text stays as it is but the tone index is still
                                // recorded.
                                String marked = PinyinUtil.applyToneToVowel((String)this.pinyinTexts.get(dataIndex), toneIndex);
                                if(marked != null) {
                                    this.pinyinFields[row].setText(marked);
                                    this.pinyinTexts.setElementAt(marked, dataIndex);
                                }

                                this.tones.setElementAt(toneIndex, dataIndex);
                            }

                            this.saveOptions();
                            this.previewPanel.refresh(this.styleData, true);
                        }
                    }
                }
            }

            this.eventsEnabled = true;
        }
    }

    /**
     * Copies typed pinyin back into the vectors, but only while a text field has focus and events
     * are enabled, so programmatic setText calls in updateRows are not copied. It also works out
     * whether any pinyin is left for the Clear All button.
     */
    @Override
    public void caretUpdate(EditEvent event) {
        if(this.editing && this.eventsEnabled) {
            TextEditor editor = event.getEditor();
            boolean hasText;
            if(!this.combined) {
                for(int row = 0; row < 5; ++row) {
                    int dataIndex = row + this.scrollBar.getValue();
                    // The dataIndex check skips rows with no data behind them, where the vector
                    // has no element to set.
                    if(editor == this.pinyinFields[row] && this.pinyinFields[row].isEnabled() && dataIndex < this.pinyinTexts.size()) {
                        this.pinyinTexts.setElementAt(this.pinyinFields[row].getText(), dataIndex);
                        this.saveOptions();
                        break;
                    }
                }

                hasText = this.hasPinyin();
            } else {
                // In combined mode the edit is stored as entry 0 only when the row 0 text differs
                // from the joined entries, so caret moves without a real change leave the vectors
                // alone.
                int count = this.pinyinTexts.size();
                StringBuffer joined = new StringBuffer();
                int index = 0;

                while(true) {
                    if(index >= count) {
                        if(editor == this.pinyinFields[0] && this.pinyinFields[0].isEnabled() && !this.pinyinFields[0].getText().equals(joined.toString())) {
                            String text = this.pinyinFields[0].getText();
                            if(!text.equals(joined.toString())) {
                                this.pinyinTexts.setElementAt(text, 0);
                                this.saveOptions();
                            }
                        }

                        hasText = this.pinyinCombos[0] != null && this.pinyinFields[0].getText().length() > 0;
                        break;
                    }

                    if(this.pinyinTexts.elementAt(index) != null) {
                        joined.append(((String)this.pinyinTexts.elementAt(index)).trim());
                    }

                    ++index;
                }
            }

            // Clear All is enabled and the cleared flag is updated from whether any text remains,
            // so typing a new reading after Clear All makes previews work again.
            this.clearAllButton.setEnabled(hasText);
            this.cleared = !hasText;
            this.saveOptions();
            this.previewPanel.refresh(this.styleData, true);
        }

    }

    /**
     * Each wheel notch moves the scroll value by its rotation, negative being up; a downward turn
     * is skipped when the value already equals the maximum.
     */
    public void mouseWheelMoved(MouseWheelEvent event) {
        if(this.scrollBar != null && (event.getWheelRotation() <= 0 || this.scrollBar.getValue() != this.scrollBar.getMaximum())) {
            this.scrollBar.setValue(this.scrollBar.getValue() + event.getWheelRotation());
        }

    }

    /**
     * Rows are only redrawn while the scroll bar is visible, meaning there are more than five
     * characters and the dialog is not in combined mode.
     */
    public void adjustmentValueChanged(AdjustmentEvent event) {
        if(this.scrollBar.isVisible()) {
            this.updateRows();
        }
    }

    /**
     * Refills the rows after Default or Single. For more than five entries the view is reset to
     * the top; for fewer than five, rows 0 to count minus 1 are refilled and re-enabled here, and
     * updateRows handles five or more.
     */
    private void refreshRows() {
        int count = this.baseTexts.size();
        if(count > 5) {
            this.scrollBar.setVisible(true);
            this.scrollBar.setEnabled(true);
            this.scrollBar.setValue(0);
        }

        if(count < 5) {
            for(int row = 0; row < count; ++row) {
                this.baseFields[row].setText((String)this.baseTexts.get(row));
                this.pinyinCombos[row].setEnabled(true);
                this.pinyinFields[row].setText((String)this.pinyinTexts.elementAt(row));
                this.toneCombos[row].setEnabled(true);
                this.toneCombos[row].setSelectedIndex(((Integer)this.tones.get(row)).intValue());
            }
        }

        this.updateRows();
    }

    /**
     * Events are switched off while models and texts are replaced, because setModel, setText and
     * setSelectedIndex fire events that would otherwise write values for the wrong data index.
     */
    private void updateRows() {
        this.eventsEnabled = false;
        if(this.baseTexts.size() >= 5) {
            for(int row = 0; row < 5; ++row) {
                this.baseFields[row].setEnabled(true);
                this.pinyinCombos[row].setEnabled(true);
                this.toneCombos[row].setEnabled(true);
                int dataIndex = this.scrollBar.getValue() + row;
                this.baseFields[row].setText((String)this.baseTexts.get(dataIndex));
                String[] options;
                if(dataIndex + 1 <= this.baseTexts.size() && this.pinyinOptions.get(dataIndex) != null) {
                    options = (String[])this.pinyinOptions.get(dataIndex);
                } else {
                    options = new String[0];
                }

                DefaultComboBoxModel model = new DefaultComboBoxModel(options);
                this.pinyinCombos[row].setModel(model);
                // While cleared, rows show blank pinyin even though the candidate lists are still
                // loaded.
                if(this.cleared) {
                    this.pinyinFields[row].setText("");
                } else {
                    this.pinyinFields[row].setText(this.pinyinTexts.get(dataIndex) == null?"":(String)this.pinyinTexts.get(dataIndex));
                }

                this.toneCombos[row].setSelectedIndex(((Integer)this.tones.get(dataIndex)).intValue());
            }
        }

        // The full vectors and scroll position go to the style data so the preview can show the
        // visible part of a long text.
        this.styleData.setScrollPosition(this.scrollBar.getValue());
        this.styleData.setBaseTexts(this.baseTexts);
        this.styleData.setPinyinTexts(this.pinyinTexts);
        this.saveOptions();
        this.previewPanel.refresh(this.styleData, true);
        this.eventsEnabled = true;
    }

    /**
     * Handles offset spinner changes. A size field that is not a number or lies outside 1 to 1638
     * is reset to the current size, and an offset outside 0 to 100 is not applied.
     */
    public void stateChanged(ChangeEvent event) {
        if(!this.cleared) {
            float size = 0.0F;

            try {
                size = Float.valueOf(this.sizeCombo.editor.getText()).floatValue();
            } catch (NumberFormatException e) {
                // String.valueOf on a float gives text such as "12.0", which the integer parsers
                // in focusLost and itemStateChanged will not accept.
                this.sizeCombo.editor.setText(String.valueOf(this.fontSize));
            }

            if(size < 1.0F || size > 1638.0F) {
                this.sizeCombo.editor.setText(String.valueOf(this.fontSize));
            }

            float offset = (float)this.offsetSpinner.getValue(true);
            if(offset > 100.0F || offset < 0.0F) {
                return;
            }

            this.sizeChanged = true;
            this.styleData.setFontChanged(true);
            this.saveOptions();
            this.previewPanel.refresh(this.styleData, true);
        }

    }

    /**
     * Only whole-number text changes the size here. Text such as "10.5" throws, the exception is
     * swallowed and the previous size is kept.
     */
    public void itemStateChanged(ItemEvent event) {
        try {
            if(!this.cleared) {
                this.fontSize = (float)Integer.parseInt(this.sizeCombo.editor.getText());
                this.sizeChanged = true;
                this.styleData.setFontChanged(true);
                this.saveOptions();
                this.previewPanel.refresh(this.styleData, true);
            }
        } catch (NumberFormatException e) {
            ;
        }

    }

    /**
     * One modifier mask with two key codes moves focus to the first row's base field, with its
     * text selected, or to its pinyin field; the key is then passed on to the dialog's default
     * handling.
     */
    public boolean checkKey(KeyEvent event) {
        if(event.getModifiers() == 8) {
            if(event.getKeyCode() == 66) {
                this.baseFields[0].requestFocus();
                this.baseFields[0].selectAll();
            } else if(event.getKeyCode() == 82) {
                this.pinyinFields[0].requestFocus();
            }
        }

        return super.checkKey(event);
    }

    /**
     * Focus on the size editor re-arms validation unless an error was just shown, and queues run()
     * to clear that error state once pending events are processed.
     */
    public void focusGained(FocusEvent event) {
        if(event.getSource() == this.sizeCombo.editor) {
            if(!this.sizeErrorShown) {
                this.validateSize = true;
            }

            this.runMode = 2;
            SwingUtilities.invokeLater(this);
        } else if(event.getSource() instanceof ETextField) {
            this.editing = true;
        }

    }

    /**
     * Commits the size typed in the size editor when it loses focus. Nothing happens while events
     * are disabled or when focus moves to Cancel, so Cancel can close the dialog without a range
     * message.
     */
    public void focusLost(FocusEvent event) {
        if(event.getSource() == this.sizeCombo.editor) {
            if(!this.eventsEnabled) {
                return;
            }

            int parsedSize;
            try {
                Component opposite = event.getOppositeComponent();
                if(opposite != null && opposite == this.cancel) {
                    return;
                }

                if(!this.cleared) {
                    parsedSize = Integer.parseInt(this.sizeCombo.editor.getText());
                    // A whole number from 1 to 1638 becomes the working size. An out-of-range
                    // whole number shows a message only if validation is armed; text that is not a
                    // whole number is ignored.
                    if(parsedSize >= 1 && parsedSize <= 1638) {
                        this.fontSize = (float)parsedSize;
                        if(this.initialFontSize != (float)parsedSize) {
                            this.sizeChanged = true;
                            this.styleData.setFontChanged(true);
                        }

                        this.saveOptions();
                        this.previewPanel.refresh(this.styleData, true);
                    } else if(this.validateSize) {
                        MessageBox.showMessage(this, "w10216");
                        if(this.sizeCombo.editor != null) {
                            this.sizeCombo.editor.requestFocus();
                            this.sizeCombo.editor.selectAll();
                        }

                        // Deferring the flag change to run() makes the focus events caused by the
                        // message and requestFocus arrive before the error is marked as shown,
                        // which stops the message from repeating.
                        this.runMode = 1;
                        SwingUtilities.invokeLater(this);
                    }
                }
            } catch (NumberFormatException e) {
                ;
            }

            // Validation is disarmed after every focus loss, so the next check needs a fresh
            // focusGained.
            this.validateSize = false;
            return;
        }

        if(event.getSource() instanceof ETextField) {
            this.editing = false;
        }

    }

    /**
     * Reads runMode when it runs, not when it was queued, so if several runs are queued each one
     * applies the most recently set mode.
     */
    public void run() {
        if(this.runMode == 1) {
            this.validateSize = false;
            this.sizeErrorShown = true;
        } else if(this.runMode == 2) {
            this.sizeErrorShown = false;
        }

    }

    /**
     * True when at least one entry is a non-null, non-empty string; a null vector counts as having
     * no pinyin.
     */
    private boolean hasPinyin() {
        if(this.pinyinTexts != null) {
            int count = this.pinyinTexts.size();

            for(int index = 0; index < count; ++index) {
                if(this.pinyinTexts.get(index) != null && ((String)this.pinyinTexts.get(index)).length() > 0) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns null while every character of every non-empty entry can be drawn in the font. On the
     * first failure it allocates an array with all earlier entries set to true. For "a", "", "xy",
     * where y cannot be drawn, the result is {true, true, false}; empty entries after that point
     * stay false.
     */
    private boolean[] findUnsupportedChars(String fontName) {
        int count = this.pinyinTexts.size();
        boolean[] displayable = null;

        for(int index = 0; index < count; ++index) {
            String text = (String)this.pinyinTexts.get(index);
            if(text != null && text.length() != 0) {
                char[] chars = text.toCharArray();
                boolean canDisplay = true;

                for(int charIndex = 0; charIndex < chars.length; ++charIndex) {
                    canDisplay = FontFileParseKit.canDisplay(fontName, 0, chars[charIndex]);
                    if(!canDisplay) {
                        if(displayable == null) {
                            displayable = new boolean[count];

                            for(int previous = 0; previous < index; ++previous) {
                                displayable[previous] = true;
                            }
                        }
                        break;
                    }
                }

                if(displayable != null) {
                    displayable[index] = canDisplay;
                }
            }
        }

        return displayable;
    }

    /**
     * Removes every listener added in addListeners, plus the scroll bar and OK listeners, then
     * empties all eight vectors and drops the references. Any handler called after this would hit
     * null fields.
     */
    protected void extraAction() {
        this.pinyinPanel.removeMouseWheelListener(this);
        this.alignCombo.removeActionListener(this);
        this.offsetSpinner.removeChangeListener(this);
        this.colorBox.removeActionListener(this);
        this.sizeCombo.removeItemListener(this);
        this.sizeCombo.editor.removeFocusListener(this);
        this.fontCombo.removeActionListener(this);

        for(int row = 0; row < 5; ++row) {
            this.pinyinCombos[row].removeActionListener(this);
            this.pinyinFields[row].removeEditListener(this);
            this.pinyinFields[row].removeFocusListener(this);
            this.toneCombos[row].removeActionListener(this);
        }

        this.scrollBar.removeAdjustmentListener(this);
        this.ok.removeActionListener(this);
        this.clearAllButton.removeActionListener(this);
        this.defaultButton.removeActionListener(this);
        this.combineButton.removeActionListener(this);
        this.singleButton.removeActionListener(this);
        this.setButton((EButton)null, (EButton)null);
        this.baseTexts.removeAllElements();
        this.baseTexts = null;
        this.pinyinTexts.removeAllElements();
        this.pinyinTexts = null;
        this.combinedPinyinTexts.removeAllElements();
        this.combinedPinyinTexts = null;
        this.pinyinOptions.removeAllElements();
        this.pinyinOptions = null;
        this.tones.removeAllElements();
        this.tones = null;
        this.defaultPinyinTexts.removeAllElements();
        this.defaultPinyinTexts = null;
        this.defaultTones.removeAllElements();
        this.defaultTones = null;
        this.combinedBaseTexts.removeAllElements();
        this.combinedBaseTexts = null;
        this.previewPanel = null;
        this.pinyinPanel = null;
        this.styleData = null;
        this.offsetSpinner = null;
        this.previewLabel = null;
        this.pinyinLabel = null;
        this.baseLabel = null;
        this.singleButton = null;
        this.combineButton = null;
        this.defaultButton = null;
        this.clearAllButton = null;
        this.alignCombo = null;
        this.fontCombo = null;
        this.sizeCombo = null;
        this.colorBox = null;
        this.initialValues = null;
    }

}
