/*
 * Runs a modal editor for all nine levels of a multilevel list. The level list, format text field,
 * style combo, start-number spinner and position spinners read and write per-level arrays indexed
 * by selectedLevel, and the preview cell is repainted after each change. Each level's format text
 * is held as labelChars plus a levelMaps row of 1-based positions of level reference characters;
 * buildLevelText turns that into the field text, and insertText, onTextEdited, applyPrevLevel,
 * insertLevelChar and removeLevelChar keep both in step as the user edits. A shared updating flag
 * mutes handlers while code fills controls, and pendingAction with SwingUtilities.invokeLater
 * defers focus and caret work until the current event ends. On OK, commit clones every level with
 * the edited values, applies them through ListNumbering and hands a second set of clones to the
 * owning BulletNumberDialog.
 */
package app.dialog.numbering;

import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontUtils;
import emo.dialog.clipart.InsertClipArt;
import emo.doors.DoorsConfig;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.MoreButton;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.util.MathUtil;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.symbol.SymbolDialog;
import ui.LayoutMetrics;
import app.panel.geometry.MetricsConstants;
import doc.paragraph.Paragraph;
import app.chart.style2.CharacterStyle;
import app.chart.style2.BorderData;
import app.chart.style2.JalsaLioDefaults;
import app.doc.format.BorderUtil;
import app.dialog.edit.list.LevelChars;
import app.style2.SprmUtil;
import doc.measure.units.UnitLabels;
import app.ui.combo.UnitSpinnerPanel;
import ui.controls.NumericSpinner;
import app.font.dialog.FontDialog;
import app.doc.api.control.DocumentController;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.DocumentModel;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.FocusManager;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 自定义多级符号列表对话框（支持展开的高级选项）。
 */
public class CustomMultiDialog extends EDialog implements ActionListener, ChangeListener,
        DocumentController, Runnable, ListSelectionListener, TextEventListener, MouseListener, InputMethodListener {

    /**
     * Number of list levels. Every per-level array below has this length and is indexed by
     * selectedLevel, which runs from 0 to 8.
     */
    private static final int LEVELS = 9;
    /**
     * Number of recently used bullet or picture entries held in pictureFormats and pictureStyles
     * and shown in the style combo at indexes builtinCount to builtinCount + 5.
     */
    private static final int PICTURE_SLOTS = 6;

    /**
     * Height of the dialog without the advanced rows of link, follow and scope controls;
     * fullHeight adds those rows, and advancedMode picks which of the two sizes rootPanel.
     */
    private int contentHeight;
    private int fullHeight;
    /**
     * Static, so the value init returns for one dialog instance is passed into init again by the
     * next one.
     */
    private static int sizeCache;

    /**
     * Dialog this one was opened from. It supplies the settings read in initialize and receives
     * the result in commit, and extraAction makes it visible again when the user closes without
     * confirming.
     */
    private BulletNumberDialog owner;
    private JPanel rootPanel;
    private ETextField textField;
    private EPanel formatPanel;
    private EPanel positionPanel;
    private EPanel textPanel;
    /**
     * Draws all nine levels. Each edit pushes the changed level into it with setItem,
     * setLeftOffset, setAlignment and similar calls before repaint, and mousePressed uses its
     * rowAt to switch levels.
     */
    private MultiLineCell previewCell;
    /**
     * Model behind textField. This object listens to it so typed or deleted text reaches
     * insertText and onTextEdited, and attrFormat writes level-mark, font and spacing attributes
     * into it.
     */
    private DocumentModel documentModel;
    private CellFormat cellFormat;
    private CellFormat attrFormat;
    /**
     * Attributes of the text field's style source, captured once in buildLayout after
     * loadLevelData; refreshTextStyle merges the selected level's character style onto this base.
     */
    private AttributeSet2 baseAttrs;
    private EComboBox prevLevelCombo;
    private EComboBox levelCombo;
    private EComboBox positionCombo;
    private ELabel positionLabel;
    private EButton fontButton;
    private MoreButton advancedButton;
    private Image advancedIcon = ImageLoader.getImageFor(1085, true);
    private Image basicIcon = ImageLoader.getImageFor(1133, true);

    /**
     * One row per level; its selection drives selectedLevel through valueChanged and refreshLevel.
     */
    private EList levelList;
    /**
     * Character style per level. A null entry means no explicit style; refreshTextStyle,
     * mergeCharStyle and the font button handle that case.
     */
    private CharacterStyle[] charStyles = new CharacterStyle[LEVELS];
    /**
     * Style index per level from AlignParams.getStyleIndex, passed back unchanged to
     * applyCharStyle in commit; every entry is -1 until loadLevelData fills it.
     */
    private int[] levelIndexes = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Start number per level as edited. commit compares it with origIndexes to decide whether
     * keepPrevious stays set.
     */
    private int[] currentIndexes = new int[LEVELS];
    /**
     * Numbering kind per level. Kind 23 is what applyPictureChange assigns to a level showing a
     * recent or new bullet or picture, and 127 is what onTextEdited assigns once no level
     * reference is left; a negative kind makes resolveType fall back to the format's own kind.
     */
    private byte[] kinds = new byte[LEVELS];
    /**
     * Style combo index per level. A value of builtinCount or more points at a recent bullet slot,
     * so resolveType reports kind 23 for it.
     */
    private int[] typeIndexes = new int[LEVELS];
    /**
     * Alignment position per level in the unit the spinner panels convert to; commit writes it
     * with setAlignPositionValue.
     */
    private float[] levelValues = new float[LEVELS];
    /**
     * The caller's array of level paragraphs, edited in place as controls change; extraAction
     * clears the buffers of its elements and sets them to null when the dialog closes, so the
     * caller should not reuse the elements afterwards.
     */
    private Paragraph[] formats = new Paragraph[LEVELS];
    /**
     * Linked style name per level from getExtraText4. An empty string means no link, and choosing
     * a name in the link combo clears it from another level that held it.
     */
    private String[] extraTexts = new String[LEVELS];

    private ESpinner alignSpinner;
    private ESpinner indentSpinner;
    private ESpinner tabSpinner;
    private UnitSpinnerPanel alignPanel;
    private UnitSpinnerPanel tabPanel;
    private UnitSpinnerPanel indentPanel;
    private ECheckBox tabCheckBox;
    private SymbolDialog symbolDialog;

    private ECheckBox regularCheckBox;
    private ECheckBox renumberCheckBox;
    private EComboBox linkCombo;
    private EComboBox afterCombo;
    private EComboBox restartCombo;
    private EComboBox applyCombo;
    private NumericSpinner startNumberSpinner;

    /**
     * Set by validateSizeInput; commit returns without applying anything while the start-number
     * text is rejected.
     */
    private boolean invalid;
    /**
     * Set once commit passes validation; extraAction reopens the owner only when this is still
     * false.
     */
    private boolean confirmed;
    /**
     * Measurement unit from the application options; with useCustomUnit it decides how buildLayout
     * converts stored positions for the spinners.
     */
    private int unitType;
    private boolean useCustomUnit;
    private BorderData borderData;
    private int styleKind;
    private String unitText;

    private int rangeMin;
    private int rangeMax;
    private DefaultComboBoxModel levelModel;
    private DefaultComboBoxModel prevLevelModel;
    private DefaultComboBoxModel scopeModel;
    private FontMetrics metrics;

    /**
     * Size of the dialog font, used when building the fonts drawn for combo entries.
     */
    private int fontSize = UIConstants.FONT.getSize();
    /**
     * Tab index given by the caller; commit passes it to ListNumbering.applyLevels and stores it
     * in the options.
     */
    private int targetIndex = 1;
    /**
     * Style combo index of the first recent bullet: one for the "(无)" entry plus one per built-in
     * kind. With ten built-in kinds it is 11, so recent bullets sit at 11 to 16, the new picture
     * entry at 17 and the new bullet entry at 18.
     */
    private int builtinCount;
    /**
     * Set while code fills controls or text so action, change and document handlers skip work
     * meant for user edits; each guarded block sets it back to false.
     */
    private boolean updating;
    /**
     * Set while the position combo writes the align spinner, so stateChanged ignores that value
     * and defaultValues keeps the position the user typed.
     */
    private boolean adjustingValue;
    private boolean ignoreText;
    /**
     * Cleared while selectLevel registers a level's own bullet; when set, choosing a recent bullet
     * in applyStyleChange also copies that entry's font and colour into the level's style.
     */
    private boolean restoreStyle;
    private int selectedLevel;
    /**
     * Level selected when the dialog opened; commit writes the owner's source name into it when
     * the dialog was opened from another dialog.
     */
    private int initialLevel;
    private String[] existingNames;
    /**
     * Whether the document has a selection; it picks the wording of the third scope option and its
     * measured width.
     */
    private boolean selectionMode;

    /**
     * The six recent bullet or picture paragraphs, most recent first; entry i is shown at combo
     * index builtinCount + i.
     */
    private Paragraph[] pictureFormats;
    private CharacterStyle[] pictureStyles = new CharacterStyle[PICTURE_SLOTS];

    /**
     * Start numbers as they were when the dialog opened, read before any control is built.
     */
    private int[] origIndexes = new int[LEVELS];
    /**
     * Start numbers supplied by the caller; with keepPrevious set, commit puts them back on levels
     * whose start number was left unchanged.
     */
    private int[] savedIndexes = new int[LEVELS];
    /**
     * Combo index last applied. applyStyleChange returns early when the same index is chosen again
     * and reselects it when a picture or symbol choice is cancelled.
     */
    private int lastType;
    /**
     * Raw format text per level, holding one level reference character for each positive levelMaps
     * entry. The character's value is the index of the referenced level, which is why code uses it
     * directly to index formats.
     */
    private char[][] labelChars;
    private int defaultTypeIndex;

    private int[] alignIndexes = new int[LEVELS];
    /**
     * Per level, up to nine 1-based positions in labelChars of its level reference characters in
     * text order; the first zero ends the list. For labelChars {'(', ref, ')'} the row starts {2,
     * 0, ...}.
     */
    private byte[][] levelMaps = new byte[LEVELS][];
    /**
     * Align position last typed for each level; the position combo restores it when the user
     * switches back to index 0.
     */
    private float[] defaultValues = new float[LEVELS];
    private float[] indentValues = new float[LEVELS];
    private float[] tabValues = new float[LEVELS];
    private boolean tabsEnabled;
    private boolean tabsZero;
    private boolean keepPrevious;
    boolean useBookmark;
    /**
     * Set when a chosen kind's range rejects the stored start number; it schedules focus to the
     * start spinner and keeps buildLayout from focusing OK.
     */
    private boolean invalidValue;
    /**
     * Work for run on the next event-loop turn: 1 rebuilds the field text, 2 focuses the text
     * field, 3 focuses the start spinner, 4 restores the caret, 5 reselects lastType. A single
     * value is held and run reads it when it executes, so a later request made before the queued
     * run replaces the earlier one.
     */
    private int pendingAction;
    /**
     * Set when an input method changes the tab spinner's text; while set, stateChanged does not
     * raise the tab value to the align position.
     */
    private boolean inputComposing;
    /**
     * Caret offset that run restores, recorded by insertText and applyPrevLevel.
     */
    private long caretPosition;

    /**
     * Set only by the EDialog constructor; commit then writes the owner's source name into the
     * initial level.
     */
    private boolean ownedByDialog;
    /**
     * Set once buildLinkControls has created the advanced controls; code touching those controls
     * checks it first.
     */
    private boolean hasRegularOption;
    int linkColumnWidth;
    int linkLabelWidth;
    int comboWidth;
    int linkLabelTextWidth;
    int afterLabelWidth;
    int applyLabelWidth;
    int linkComboWidth;
    int styleComboWidth;
    int scopeLabelWidth;
    int afterComboWidth;
    int applyComboWidth;
    private int formatPanelWidth;
    private int dialogWidth;

    /**
     * Frame 父窗口构造器。
     */
    public CustomMultiDialog(Frame parent, int tabIndex, Paragraph[] formatArray,
                            int[] savedIndexArray, boolean keepFormat, BulletNumberDialog bulletDialog) {
        // Both constructors keep the caller's arrays without copying, so edits to formats and
        // savedIndexes land in the caller's arrays, and initialize builds and shows the dialog
        // before the constructor returns.
        super(parent, true);
        setTitle("自定义多级符号列表");
        this.targetIndex = tabIndex;
        this.formats = formatArray;
        this.savedIndexes = savedIndexArray;
        this.keepPrevious = keepFormat;
        this.owner = bulletDialog;
        initialize();
    }

    /**
     * EDialog 父窗口构造器。
     */
    public CustomMultiDialog(EDialog parentDialog, int tabIndex, Paragraph[] formatArray,
                            int[] savedIndexArray, boolean keepFormat, BulletNumberDialog bulletDialog) {
        // Same as the Frame constructor except that ownedByDialog is set before initialize; commit
        // reads it.
        super(parentDialog, true);
        setTitle("自定义多级符号列表");
        this.targetIndex = tabIndex;
        this.formats = formatArray;
        this.savedIndexes = savedIndexArray;
        this.keepPrevious = keepFormat;
        this.owner = bulletDialog;
        ownedByDialog = true;
        initialize();
    }

    /**
     * Resolves the application control through the owner's host, falling back to its dialog host;
     * initialize dereferences the result, so the owner must have one of the two.
     */
    @Override
    public AppContext2 getIMainControl() {
        if (owner.host != null) {
            return owner.host.getIMainControl();
        }
        if (owner.dialogHost != null) {
            return owner.dialogHost.getMainControl();
        }
        return null;
    }

    /**
     * Reads the owner's settings before any control exists. The starting level is 0 when the
     * settings report -1; builtinCount and origIndexes must be ready before loadLevelData and
     * buildLayout read them, and the unit choice decides how buildLayout converts positions. show
     * is called last, after the layout is complete.
     */
    private void initialize() {
        styleKind = owner.getStyleKind();
        cellFormat = owner.getDocInfo();
        borderData = owner.getSettings();
        existingNames = owner.getStyleNames();
        selectedLevel = borderData.getLevel() == -1 ? 0 : (int) borderData.getLevel();
        initialLevel = selectedLevel;
        selectionMode = borderData.hasSelection();
        builtinCount = JalsaLioDefaults.NUMBER_KINDS.length + 1;
        defaultTypeIndex = ListNumbering.getDefaultType(styleKind);
        useBookmark = false;
        for (int i = 0; i < 9; i++) {
            origIndexes[i] = formats[i].getStartNumber();
        }
        unitType = getIMainControl().getOptions().getMeasureUnit();
        useCustomUnit = getIMainControl().getOptions().isCharUnit();
        unitText = useCustomUnit ? DlgUtility.charUnit() : DlgUtility.getUnitName(unitType);
        buildLayout();
        show();
    }

    /**
     * Copies each level's data from formats into the per-level arrays and loads the recent
     * bullets. A format of kind 23 gets type index builtinCount, the first recent slot, and any
     * other kind gets its position in NUMBER_KINDS through indexOfKind.
     */
    private void loadLevelData() {
        labelChars = new char[LEVELS][];
        byte[][] copy = new byte[LEVELS][LEVELS];
        for (int i = 0; i < LEVELS; i++) {
            copy[i] = formats[i].getRawBytes();
            labelChars[i] = formats[i].getText();
            charStyles[i] = AlignParams.getCharacterStyle(cellFormat, formats[i]);
            levelIndexes[i] = AlignParams.getStyleIndex(cellFormat, formats[i]);
            levelValues[i] = formats[i].getAlignPositionValue();
            tabValues[i] = formats[i].getTabOffsetValue();
            indentValues[i] = formats[i].getIndentValue();
            defaultValues[i] = levelValues[i];
            alignIndexes[i] = formats[i].getAlignment();
            extraTexts[i] = formats[i].getExtraText4();
            currentIndexes[i] = origIndexes[i];
            kinds[i] = formats[i].getKind();
            if (kinds[i] == 23) {
                typeIndexes[i] = builtinCount;
            } else {
                typeIndexes[i] = FontProvider.indexOfKind(JalsaLioDefaults.NUMBER_KINDS, kinds[i]);
            }
        }
        // Cloning a byte[][] copies only the outer array, so each levelMaps row is the array
        // getRawBytes returned; later edits change the row in place and write it back with
        // setRawBytes.
        levelMaps = copy == null ? new byte[LEVELS][LEVELS] : (byte[][]) copy.clone();
        // The loop below and the combo model in buildLayout read six entries, so the recent list
        // must hold PICTURE_SLOTS paragraphs.
        pictureFormats = AlignParams.loadRecentBullets(owner.mainControl, cellFormat, false);
        for (int j = 0; j < PICTURE_SLOTS; j++) {
            pictureStyles[j] = AlignParams.getCharacterStyle(cellFormat, pictureFormats[j]);
        }
    }

    /**
     * Sizes and places every control, then wires listeners. Widths come from measured label text:
     * the format panel takes the widest of the format row, the position row and a fixed minimum,
     * and the preview sits to its right. Listeners are attached only after initial values are set,
     * and the document listener only after selectLevel, so filling the controls does not run the
     * edit handlers.
     */
    private void buildLayout() {
        metrics = getFontMetrics(UIConstants.FONT);
        int levelTextWidth = metrics.stringWidth("级别(V)");
        // The level column is one gap on each side of whichever is wider, the level label or the
        // level list.
        int levelCol = 2 * LayoutMetrics.GAP + Math.max(levelTextWidth, MetricsConstants.LEVEL_LIST_WIDTH);
        int startNumWidth = metrics.stringWidth("起始编号(S):");
        int fontBtnWidth = metrics.stringWidth("字体(F)...");
        // The start-number column fits the font button with a gap on each side or the start label,
        // whichever is wider, and is never narrower than a standard button.
        int startLabelWidth = Math.max(2 * LayoutMetrics.GAP + fontBtnWidth, startNumWidth);
        if (startLabelWidth < LayoutMetrics.BUTTON_WIDTH) startLabelWidth = LayoutMetrics.BUTTON_WIDTH;
        int symbolBtnWidth = metrics.stringWidth("新建项目符号...");
        int listWidth = Math.max(MetricsConstants.STYLE_COMBO_WIDTH, LayoutMetrics.COMBO_ARROW_WIDTH + symbolBtnWidth);
        int formatComboWidth = Math.max(listWidth, Math.max(metrics.stringWidth("编号样式(N):"),
                metrics.stringWidth("前一级别编号(P):")));
        int formatRowWidth = levelCol + 2 * LayoutMetrics.GAP + formatComboWidth + startLabelWidth;
        int spinnerWidth = LayoutMetrics.BUTTON_WIDTH + 6 * LayoutMetrics.GAP;
        int aligntextWidth = metrics.stringWidth("对齐位置(A):");
        int indentTextWidth = metrics.stringWidth("文本缩进(I):");
        int labelColWidth = LayoutMetrics.GAP + Math.max(aligntextWidth, indentTextWidth);
        int tabTextWidth = metrics.stringWidth("编号位置(U)");
        int tabColWidth = Math.max(spinnerWidth, tabTextWidth) + 3 * LayoutMetrics.GAP;
        formatPanelWidth = Math.max(Math.max(formatRowWidth,
                3 * LayoutMetrics.GAP + tabColWidth + labelColWidth + spinnerWidth),
                MetricsConstants.FORMAT_PANEL_MIN_WIDTH);
        int previewColWidth = formatPanelWidth + LayoutMetrics.GAP;
        dialogWidth = previewColWidth + MetricsConstants.PREVIEW_WIDTH;

        // computeWidths may widen dialogWidth so the restart combo fits, so it must run before the
        // button column is placed from dialogWidth.
        computeWidths();
        rootPanel = new EPanel();
        panel.add(rootPanel);
        rootPanel.setLayout(null);

        int formatY = 0;
        int formatH = LayoutMetrics.LABEL_HEIGHT + MetricsConstants.LEVEL_LIST_HEIGHT
                + 2 * LayoutMetrics.PANEL_INSET + LayoutMetrics.PANEL_GAP;
        formatPanel = new EPanel("编号格式", formatPanelWidth, formatH, null);
        formatPanel.added(rootPanel, formatY, 0);

        ELabel levelLabel = new ELabel("级别(V)", 'V');
        levelLabel.added(formatPanel, LayoutMetrics.GAP, 2 * LayoutMetrics.TITLE_INSET + LayoutMetrics.PANEL_GAP);
        String[] levelNames = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
        levelList = new EList(levelNames, MetricsConstants.LEVEL_LIST_WIDTH, MetricsConstants.LEVEL_LIST_HEIGHT, false);
        levelList.added(formatPanel, LayoutMetrics.GAP, levelLabel.getY() + LayoutMetrics.LABEL_HEIGHT, null, 0, this);
        levelLabel.setLabelFor(levelList);

        textField = new ETextField("", formatPanelWidth - levelCol - LayoutMetrics.GAP);
        textField.added(formatPanel, levelCol, levelLabel.getY(),
                new ELabel("编号格式(O):", 'O'), -1, this);
        documentModel = textField.getDocumentModel();
        attrFormat = documentModel.getAttributeFormat();
        // The document model and attribute format taken above are what updateCharStyles and
        // refreshTextStyle write attributes through.
        if (textField.getInputHandler() != null) {
            textField.getInputHandler().setLocked(true);
        }
        // Default attributes give typed text the dialog's style kind and the default list type for
        // that kind.
        AttributeSet2 attrs = new AttributeSet2();
        attrFormat.setStyleKind(attrs, styleKind);
        attrFormat.setListType(attrs, defaultTypeIndex);
        textField.setDefaultAttributes(attrs, false);
        if (useBookmark) {
            AttributeSet2 attrs2 = new AttributeSet2();
            attrFormat.setBookmark(attrs2, useBookmark ? 1 : 0);
            textField.setInputAttributes(attrs2, false);
        }
        // Direction and vertical layout follow the settings read from the owner.
        textField.setRightToLeft(borderData.isRightToLeft() ? 1 : 0);
        textField.setVerticalText(borderData.isVerticalText() ? 1 : 0);
        // loadLevelData must run here: the combo model below reads pictureFormats and the spinners
        // read the per-level positions.
        loadLevelData();
        baseAttrs = new AttributeSet2(textField.getStyleSource().getAttributes(documentModel));

        // Style combo model: index 0 is "(无)", then one entry per built-in kind, the six recent
        // bullets at builtinCount to builtinCount + 5, then the new picture and new bullet entries
        // that applyStyleChange tests for. Kind 100 and the recent entries are stored as arrays
        // carrying a font for the renderer.
        levelModel = new DefaultComboBoxModel();
        levelModel.addElement("(无)");
        for (int i = 0; i < JalsaLioDefaults.NUMBER_KINDS.length; i++) {
            if (JalsaLioDefaults.NUMBER_KINDS[i] == 100) {
                CharacterStyle cs = new CharacterStyle(true);
                levelModel.addElement(new Object[]{"", BorderUtil.getKindName(JalsaLioDefaults.NUMBER_KINDS[i]),
                        AlignParams.buildFont(cellFormat, cs, fontSize)});
            } else {
                levelModel.addElement(BorderUtil.getKindName(JalsaLioDefaults.NUMBER_KINDS[i]));
            }
        }
        for (int i = 0; i < PICTURE_SLOTS; i++) {
            // A wrapped paragraph, as applyStyleChange marks picture choices, is stored itself in
            // the entry; any other entry carries its bullet text.
            if (pictureFormats[i].isWrapped()) {
                levelModel.addElement(new Object[]{"图片" + "\r", pictureFormats[i],
                        AlignParams.buildFont(cellFormat, pictureStyles[i], fontSize)});
            } else {
                levelModel.addElement(new Object[]{"项目符号",
                        String.valueOf(pictureFormats[i].getText()),
                        AlignParams.buildFont(cellFormat, pictureStyles[i], fontSize)});
            }
        }
        levelModel.addElement("新图片...");
        levelModel.addElement("新建项目符号...");

        levelCombo = new EComboBox(formatComboWidth);
        levelCombo.setRenderer(new PinyinCellRenderer());
        levelCombo.setMaximumRowCount(4);
        levelCombo.added(formatPanel, levelCol, textField.getY() + LayoutMetrics.ROW_HEIGHT,
                new ELabel("编号样式(N):", 'N'), -1, this);
        levelCombo.setModel(levelModel);
        CompositeFont font = FontProvider.getNumberFont();
        if (font != null) {
            levelCombo.setFont(font);
        }

        // The spinner starts at the selected level's start number; selectLevel later sets its
        // limits for the level's kind.
        startNumberSpinner = new NumericSpinner(currentIndexes[selectedLevel], 1, startLabelWidth, kinds[0]);
        startNumberSpinner.enableCheck();
        startNumberSpinner.enableBlank();
        startNumberSpinner.added(formatPanel, formatPanelWidth - startLabelWidth - LayoutMetrics.GAP,
                levelCombo.getY() - LayoutMetrics.LABEL_HEIGHT,
                new ELabel("起始编号(S):", 'S'), -1, this);

        // Only earlier levels whose kind is neither 127 nor -1 and whose type index is below
        // builtinCount are offered. Item "级别 i" names zero-based level i - 1; with selectedLevel 2
        // and level 0 on a recent bullet, only "级别 2" is listed.
        int prevCombosY = LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.PANEL_INSET + MetricsConstants.LEVEL_LIST_HEIGHT;
        prevLevelModel = new DefaultComboBoxModel();
        if (selectedLevel > 0) {
            for (int i = 1; i < selectedLevel + 1; i++) {
                if (kinds[i - 1] == 127 || kinds[i - 1] == -1 || typeIndexes[i - 1] >= builtinCount) continue;
                prevLevelModel.addElement("级别 " + i);
            }
        }
        prevLevelCombo = new EComboBox(formatComboWidth);
        prevLevelCombo.setModel(prevLevelModel);
        prevLevelCombo.setMaximumRowCount(4);
        prevLevelCombo.added(formatPanel, levelCol, prevCombosY - 2 * LayoutMetrics.LABEL_HEIGHT,
                new ELabel("前一级别编号(P):", 'P'), -1, this);
        fontButton = new EButton("字体(F)...", 'F', formatPanel,
                formatPanelWidth - startLabelWidth - LayoutMetrics.GAP,
                prevCombosY - LayoutMetrics.BUTTON_HEIGHT, startLabelWidth, this);

        int posPaneY = formatH + LayoutMetrics.PANEL_GAP;
        int posPaneH = LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.PANEL_INSET;
        positionPanel = new EPanel("编号位置(U)", formatPanelWidth, posPaneH, null);
        positionPanel.added(rootPanel, formatY, posPaneY);
        positionLabel = new ELabel("编号位置(U)", 'U');
        int posColX = formatPanelWidth - labelColWidth - spinnerWidth - LayoutMetrics.GAP;
        // styleKind 1 selects the vertical alignment names; any other kind uses the horizontal
        // ones.
        positionCombo = new EComboBox(
                styleKind == 1 ? JalsaLioDefaults.verticalAlignNames : JalsaLioDefaults.alignNames,
                tabColWidth);
        positionCombo.added(positionPanel, LayoutMetrics.GAP, LayoutMetrics.LABEL_HEIGHT, null, 0, this);
        positionLabel.setLabelFor(positionCombo);
        positionPanel.setMnemonic('U');
        positionCombo.setSelectedIndex(alignIndexes[selectedLevel]);

        float alignVal;
        float tabVal;
        float indentVal;
        // With character units each position is multiplied by charFactor and rounded with +0.5,
        // for example 1.6 becomes 2; otherwise toUnit converts it, the step comes from unitSteps
        // and precision is 1 for unit type 2 and 2 for the rest.
        if (useCustomUnit) {
            alignVal = (int) (levelValues[selectedLevel] * DlgUtility.charFactor + 0.5);
            alignSpinner = new ESpinner(alignVal, 1.0, spinnerWidth, 2, unitText, this);
            tabVal = (int) (tabValues[selectedLevel] * DlgUtility.charFactor + 0.5);
            tabSpinner = new ESpinner(tabVal, 1.0, tabColWidth, 2, unitText, this);
            indentVal = (int) (indentValues[selectedLevel] * DlgUtility.charFactor + 0.5);
            indentSpinner = new ESpinner(indentVal, 1.0, spinnerWidth, 2, unitText, this);
        } else {
            int precision = (unitType == 2) ? 1 : 2;
            alignVal = DlgUtility.toUnit(levelValues[selectedLevel], unitType);
            tabVal = DlgUtility.toUnit(tabValues[selectedLevel], unitType);
            indentVal = DlgUtility.toUnit(indentValues[selectedLevel], unitType);
            alignSpinner = new ESpinner(alignVal, JalsaLioDefaults.unitSteps[unitType],
                    spinnerWidth, precision, unitText, this);
            tabSpinner = new ESpinner(tabVal, JalsaLioDefaults.unitSteps[unitType],
                    tabColWidth, precision, unitText, this);
            indentSpinner = new ESpinner(indentVal, JalsaLioDefaults.unitSteps[unitType],
                    spinnerWidth, precision, unitText, this);
        }
        // Each panel converts between its spinner's display unit and the unit string used
        // throughout this class; all three are bounded to -1584 to 1584.
        alignPanel = new UnitSpinnerPanel(alignSpinner, -1.0f, UnitLabels.basicUnitNames);
        tabPanel = new UnitSpinnerPanel(tabSpinner, -1.0f, UnitLabels.basicUnitNames);
        indentPanel = new UnitSpinnerPanel(indentSpinner, -1.0f, UnitLabels.basicUnitNames);
        alignPanel.setLimits(-1584d, 1584d, true, false, 0.0, "\u78c5");
        tabPanel.setLimits(-1584d, 1584d, true, false, 0.0, "\u78c5");
        indentPanel.setLimits(-1584d, 1584d, true, false, 0.0, "\u78c5");

        alignPanel.addWithLabel(positionPanel, posColX, positionCombo.getY(),
                new ELabel("对齐位置(A):", 'A'), labelColWidth, this);

        int textPaneY = formatY + posPaneY + (posPaneH + LayoutMetrics.PANEL_GAP);
        int textPaneH = LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.COMBO_HEIGHT
                + 2 * LayoutMetrics.PANEL_INSET + LayoutMetrics.PANEL_GAP * 2;
        textPanel = new EPanel("文字位置", formatPanelWidth, textPaneH, null);
        textPanel.added(rootPanel, formatY, textPaneY);

        tabCheckBox = new ECheckBox("制表位添加位置(B):", false, 'B', this);
        tabCheckBox.added(textPanel, LayoutMetrics.GAP,
                LayoutMetrics.PANEL_INSET + LayoutMetrics.PANEL_GAP * 2);
        tabPanel.addWithLabel(textPanel, LayoutMetrics.GAP, tabCheckBox.getY() + LayoutMetrics.LABEL_HEIGHT, null, 0, this);
        indentPanel.addWithLabel(textPanel, posColX, tabPanel.getY(),
                new ELabel("文本缩进(I):", 'I'), labelColWidth, this);

        // Bottom of the text position panel; the preview, the advanced rows and the collapsed
        // dialog height are all measured from it.
        contentHeight = textPaneY + textPaneH;

        // The preview is bottom-aligned with the panels, its title one label height above it.
        int previewTitleY = contentHeight - MetricsConstants.PREVIEW_HEIGHT - LayoutMetrics.LABEL_HEIGHT;
        new ETitle("预览", MetricsConstants.PREVIEW_WIDTH).added(rootPanel, previewColWidth, previewTitleY);
        previewCell = new MultiLineCell(formats, selectedLevel, MetricsConstants.PREVIEW_WIDTH,
                MetricsConstants.PREVIEW_HEIGHT, cellFormat, styleKind);
        EBeanUtilities.added(previewCell, rootPanel, previewColWidth,
                contentHeight - MetricsConstants.PREVIEW_HEIGHT,
                MetricsConstants.PREVIEW_WIDTH, MetricsConstants.PREVIEW_HEIGHT);
        previewCell.addMouseListener(this);

        int buttonWidth = Math.max(LayoutMetrics.BUTTON_WIDTH,
                2 * LayoutMetrics.GAP + Math.max(
                        metrics.stringWidth("高级(M)"),
                        metrics.stringWidth("常规(L)")));
        int buttonX = dialogWidth - buttonWidth;
        advancedButton = new MoreButton("高级(M)", advancedIcon, 'M');
        advancedButton.added(rootPanel, buttonX, 2 * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP),
                buttonWidth, this);

        alignSpinner.addDocumentListener();
        tabSpinner.addDocumentListener();
        indentSpinner.addDocumentListener();

        updateAdvancedButton();

        ok = new EButton("确定");
        cancel = new EButton("取消");
        ok.added(rootPanel, buttonX, 0, buttonWidth, this);
        cancel.added(rootPanel, buttonX, LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP, buttonWidth, this);

        // Expanded height adds the two combo rows and one more row with their gaps, matching the
        // three rows buildLinkControls places below contentHeight.
        fullHeight = contentHeight + 2 * LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_HEIGHT
                + 3 * LayoutMetrics.PANEL_GAP;
        // advancedMode is static, so a new dialog opens expanded when the previous one was left
        // expanded.
        rootPanel.setBounds(0, 0, dialogWidth, FontProvider.advancedMode ? fullHeight : contentHeight);
        sizeCache = init(sizeCache, dialogWidth, FontProvider.advancedMode ? fullHeight : contentHeight);

        // A level whose format isLegal, as the regular-style checkbox sets it, keeps the style
        // combo disabled.
        levelCombo.setEnabled(!formats[selectedLevel].isLegal());
        ok.addActionListener(this);
        // The tab checkbox shows the inverse of flag bit 2, and both it and the tab spinner are
        // usable only when the format's low bits are 0, the first follow option.
        tabCheckBox.setSelected(!formats[selectedLevel].isFlagBit2());
        boolean tabEnabled = (formats[selectedLevel].getLowBits() == 0);
        tabCheckBox.setEnabled(tabEnabled);
        tabPanel.setEnabled(tabEnabled && tabCheckBox.isSelected());
        tabCheckBox.addActionListener(this);
        textField.setListLevels(formats);
        positionCombo.addActionListener(this);
        prevLevelCombo.addActionListener(this);
        fontButton.addActionListener(this);
        levelCombo.addActionListener(this);
        advancedButton.addActionListener(this);
        levelList.setSelectedIndex(selectedLevel);
        levelList.addListSelectionListener(this);
        startNumberSpinner.addChangeListener(this);
        // Lets inputMethodTextChanged see composition in the tab spinner editor.
        tabSpinner.getEditor().addInputMethodListener(this);
        // Syncs every control to the starting level; force is true for this first call.
        selectLevel(selectedLevel, true);
        documentModel.addDocumentListener(this);
        textField.selectRange(0L, 0L);
        // Focus stays where selectLevel put it when the stored start number was rejected.
        if (!invalidValue) {
            ok.requestFocus();
        }
    }

    /**
     * Swaps the toggle's text, mnemonic and icon to match advancedMode and creates the advanced
     * controls the first time they are needed, so a dialog that never expands never builds them.
     */
    private void updateAdvancedButton() {
        if (FontProvider.advancedMode) {
            advancedButton.setText("常规(L)", 'L');
            advancedButton.setIcon(basicIcon);
            if (linkCombo == null) {
                buildLinkControls();
            }
        } else {
            advancedButton.setText("高级(M)", 'M');
            advancedButton.setIcon(advancedIcon);
        }
    }

    /**
     * Measures the advanced-row labels and derives combo widths. The link combo is raised to the
     * larger of the button width and the link minimum, widening the link column with it. The
     * restart combo takes what remains of dialogWidth, and when that is under a button width the
     * dialog grows by the shortfall: 20 pixels left against an 80-pixel button widens the dialog
     * by 60.
     */
    private void computeWidths() {
        linkLabelTextWidth = metrics.stringWidth("链接级别到样式(K):");
        afterLabelWidth = metrics.stringWidth("编号之后(W):");
        applyLabelWidth = metrics.stringWidth("将变化应用于(C):");
        linkColumnWidth = MetricsConstants.ADVANCED_LABEL_WIDTH + MetricsConstants.ADVANCED_COMBO_WIDTH;
        styleComboWidth = LayoutMetrics.COMBO_ARROW_WIDTH + Math.max(
                metrics.stringWidth(JalsaLioDefaults.FOLLOW_NAMES[0]),
                Math.max(metrics.stringWidth(JalsaLioDefaults.FOLLOW_NAMES[1]),
                        metrics.stringWidth(JalsaLioDefaults.FOLLOW_NAMES[2])));
        scopeLabelWidth = LayoutMetrics.COMBO_ARROW_WIDTH + Math.max(
                metrics.stringWidth("整个列表"),
                Math.max(metrics.stringWidth("插入点之后"),
                selectionMode ? metrics.stringWidth("所选文字") : metrics.stringWidth("当前段落")));
        int linkLabelWidth = LayoutMetrics.GAP + Math.max(linkLabelTextWidth,
                Math.max(afterLabelWidth, applyLabelWidth));
        this.linkLabelWidth = linkLabelWidth;
        this.linkComboWidth = linkColumnWidth - linkLabelWidth;
        if (linkComboWidth < Math.max(LayoutMetrics.BUTTON_WIDTH, MetricsConstants.LINK_COMBO_MIN_WIDTH)) {
            linkComboWidth = Math.max(LayoutMetrics.BUTTON_WIDTH, MetricsConstants.LINK_COMBO_MIN_WIDTH);
            linkColumnWidth = linkLabelWidth + linkComboWidth;
        }
        afterComboWidth = applyComboWidth = linkComboWidth;
        int renumberLabelWidth = metrics.stringWidth("在其后重新编号(R):");
        int rightEdge = linkColumnWidth + 2 * LayoutMetrics.GAP + LayoutMetrics.CHECKBOX_WIDTH + renumberLabelWidth;
        comboWidth = dialogWidth - rightEdge;
        if (comboWidth < LayoutMetrics.BUTTON_WIDTH) {
            dialogWidth += LayoutMetrics.BUTTON_WIDTH - comboWidth;
            comboWidth = LayoutMetrics.BUTTON_WIDTH;
        }
    }

    /**
     * Creates the link, follow, scope, regular and renumber controls in three rows below
     * contentHeight, fills them from the selected level and only then adds listeners, so setting
     * the initial selections runs no handler.
     */
    private void buildLinkControls() {
        DefaultComboBoxModel linkModel = existingNames == null
                ? new DefaultComboBoxModel()
                : new DefaultComboBoxModel(existingNames);
        // "(无样式)" at index 0 means no link; the link handler stores an empty name for index 0.
        linkModel.insertElementAt("(无样式)", 0);
        DefaultComboBoxModel scopeOptions = new DefaultComboBoxModel();
        scopeOptions.addElement("整个列表");
        scopeOptions.addElement("插入点之后");
        scopeOptions.addElement(selectionMode ? "所选文字" : "当前段落");

        scopeModel = new DefaultComboBoxModel();
        // Restart choices are levels 1 to selectedLevel; the first level gets an empty list.
        for (int i = 1; i < selectedLevel + 1; i++) {
            scopeModel.addElement("级别 " + i);
        }
        regularCheckBox = new ECheckBox("正规样式编号(G)", false, 'G', this);
        renumberCheckBox = new ECheckBox("在其后重新编号(R):", false, 'R', this);
        linkCombo = new EComboBox(linkComboWidth);
        afterCombo = new EComboBox(JalsaLioDefaults.FOLLOW_NAMES, afterComboWidth);
        restartCombo = new EComboBox(comboWidth);
        int checkX = linkColumnWidth + LayoutMetrics.GAP;
        int linkY = contentHeight + LayoutMetrics.PANEL_GAP;
        linkCombo.added(rootPanel, 0, linkY, new ELabel("链接级别到样式(K):", 'K'),
                linkLabelWidth, this);
        regularCheckBox.added(rootPanel, checkX, linkY);
        int afterY = linkY + (LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.PANEL_GAP);
        afterCombo.added(rootPanel, 0, afterY,
                new ELabel("编号之后(W):", 'W'), linkColumnWidth - afterComboWidth, this);
        renumberCheckBox.added(rootPanel, checkX, afterY);
        restartCombo.added(rootPanel, dialogWidth - comboWidth, afterY, null, 0, this);
        int scopeY = afterY + (LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.PANEL_GAP);
        applyCombo = new EComboBox(scopeOptions, applyComboWidth);
        applyCombo.added(rootPanel, 0, scopeY,
                new ELabel("将变化应用于(C):", 'C'), linkColumnWidth - applyComboWidth, this);

        linkCombo.setModel(linkModel);
        linkCombo.setMaximumRowCount(4);
        restartCombo.setModel(scopeModel);
        restartCombo.setMaximumRowCount(4);

        // When the settings are locked or the paragraph is not a list paragraph, scope shows the
        // third option and is disabled; commit reads a disabled combo as scope 0.
        boolean noRegular = borderData.isLocked() || !borderData.isListParagraph();
        if (noRegular) {
            applyCombo.setEnabled(false);
            applyCombo.setSelectedIndex(2);
        }
        // A link name that is empty or not among existingNames falls back to the no-style entry.
        int nameIndex = findNameIndex(extraTexts[selectedLevel]);
        if (extraTexts[selectedLevel] == null || extraTexts[selectedLevel].equals("") || nameIndex < 0) {
            linkCombo.setSelectedIndex(0);
        } else {
            linkCombo.setSelectedItem(extraTexts[selectedLevel]);
        }
        regularCheckBox.setSelected(formats[selectedLevel].isLegal());
        renumberCheckBox.setSelected(formats[selectedLevel].isRestart());
        // getRestartLevel is 1-based while combo indexes start at 0, so restart level 1 selects
        // index 0.
        restartCombo.setSelectedIndex(formats[selectedLevel].getRestartLevel() - 1);
        afterCombo.setSelectedIndex(formats[selectedLevel].getLowBits());
        restartCombo.setEnabled(renumberCheckBox.isSelected());
        // The first level has no earlier level to restart after.
        renumberCheckBox.setEnabled(selectedLevel != 0);
        linkCombo.addActionListener(this);
        afterCombo.addActionListener(this);
        restartCombo.addActionListener(this);
        regularCheckBox.addActionListener(this);
        renumberCheckBox.addActionListener(this);
        hasRegularOption = true;
    }

    /**
     * Adjusts controls for the chosen combo index. Built-in kinds enable text editing and the
     * position combo, and the start number unless "(无)" is chosen; a recent bullet index disables
     * them, hides the position combo and resets the level's alignment to 0; the two new-entry
     * indexes change no control here. With updating set only lastType and the spinner radix are
     * synced, so programmatic selection never rewrites a format; otherwise applyStyleChange does
     * the work.
     */
    private void onTypeChanged(boolean force) {
        invalidValue = false;
        int selectedIndex = levelCombo.getSelectedIndex();
        if (selectedIndex < builtinCount) {
            startNumberSpinner.setEnabled(selectedIndex != 0);
            if (hasRegularOption) regularCheckBox.setEnabled(true);
            prevLevelCombo.setEnabled(selectedLevel != 0);
            textField.setEditable(true);
            positionPanel.setText("编号位置(U)");
            positionCombo.setVisible(true);
            positionPanel.setMnemonic('U');
        } else if (selectedIndex < builtinCount + PICTURE_SLOTS) {
            startNumberSpinner.setEnabled(false);
            prevLevelCombo.setEnabled(false);
            if (hasRegularOption) regularCheckBox.setEnabled(false);
            textField.setEditable(false);
            positionPanel.setText("位置");
            alignIndexes[selectedLevel] = 0;
            positionCombo.setSelectedIndex(0);
            positionCombo.setVisible(false);
            positionPanel.setMnemonic('\0');
            alignIndexes[selectedLevel] = 0;
            formats[selectedLevel].setAlignment((byte) alignIndexes[selectedLevel]);
        }
        if (updating) {
            lastType = selectedIndex;
            startNumberSpinner.setRadixAndValue(kinds[selectedLevel], false);
            return;
        }
        applyStyleChange(force);
    }

    /**
     * Dispatches by event source. Handlers that edit formats return early while updating is set,
     * and the style combo reaches the same guard inside onTypeChanged, so selections made by
     * refreshLevel, selectLevel or execute are not taken as user edits.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == ok) {
            commit();
        } else if (source == levelCombo) {
            // Acts only once the popup is closed, so moving through the open list does not apply
            // each entry.
            if (!levelCombo.isPopupVisible()) {
                onTypeChanged(false);
            }
        } else if (source == positionCombo) {
            // A non-zero alignment raises the align position to at least 14.4, and index 0
            // restores defaultValues when that is below 14.4. With 7.2 typed, choosing index 1
            // shows 14.4 and going back to 0 shows 7.2 again, because adjustingValue kept
            // stateChanged from overwriting defaultValues.
            alignIndexes[selectedLevel] = positionCombo.getSelectedIndex();
            if (alignIndexes[selectedLevel] > 0) {
                if (levelValues[selectedLevel] < 14.4F) {
                    levelValues[selectedLevel] = 14.4F;
                    adjustingValue = true;
                    alignPanel.convertAndSetValue(levelValues[selectedLevel], "\u78c5");
                    adjustingValue = false;
                    previewCell.setLeftOffset(levelValues[selectedLevel], selectedLevel);
                }
            } else {
                if (defaultValues[selectedLevel] < 14.4F) {
                    levelValues[selectedLevel] = defaultValues[selectedLevel];
                    adjustingValue = true;
                    alignPanel.convertAndSetValue(levelValues[selectedLevel], "\u78c5");
                    adjustingValue = false;
                    previewCell.setLeftOffset(levelValues[selectedLevel], selectedLevel);
                }
            }
            previewCell.setAlignment((byte) alignIndexes[selectedLevel], selectedLevel);
            previewCell.repaint();
        } else if (source == fontButton) {
            // The font dialog edits a copy, with the preview text of the level as its style name,
            // and is given this object as its controller; execute stores a non-null style it
            // receives.
            CharacterStyle charStyle = charStyles[selectedLevel] != null
                    ? (CharacterStyle) charStyles[selectedLevel].clone()
                    : new CharacterStyle(true);
            charStyle.setStyleName(previewCell.getText(selectedLevel));
            new FontDialog(this, true, charStyle, 4, this);
        } else if (source == prevLevelCombo) {
            if (updating) return;
            Object sel = prevLevelCombo.getSelectedItem();
            if (sel == null) return;
            // Clearing the selection lets the same level be picked again, and the text selection
            // collapses to the caret so the reference is inserted there. "级别 3" ends in 3, so
            // level 2 is passed.
            prevLevelCombo.setSelectedIndex(-1);
            textField.selectRange(textField.getCaretPosition(), textField.getCaretPosition());
            String text = ((String) sel).trim();
            if (text.length() > 0) {
                applyPrevLevel(text.charAt(text.length() - 1) - '0' - 1);
            }
            // Focus moves back to the text field after this event, and run then schedules action 4
            // to put the caret after the new reference.
            pendingAction = 2;
            SwingUtilities.invokeLater(this);
        } else if (source == tabCheckBox) {
            if (updating) return;
            boolean checked = tabCheckBox.isSelected();
            // Flag bit 2 stores the inverse of the checkbox; commit uses it to choose between the
            // tab and indent values.
            formats[selectedLevel].setFlagBit2(!checked);
            tabPanel.setEnabled(checked);
        } else if (source == advancedButton) {
            // Resizes both rootPanel and the dialog to the new height before updateAdvancedButton
            // builds the advanced controls on first use.
            FontProvider.advancedMode = !FontProvider.advancedMode;
            rootPanel.setBounds(0, 0, dialogWidth, FontProvider.advancedMode ? fullHeight : contentHeight);
            setPanel(dialogWidth, FontProvider.advancedMode ? fullHeight : contentHeight, true);
            updateAdvancedButton();
        } else if (source == linkCombo) {
            if (updating) return;
            // A chosen name is cleared from the first other level holding it before being written
            // to the format and the preview.
            if (linkCombo.getSelectedIndex() > 0) {
                extraTexts[selectedLevel] = linkCombo.getSelectedItem().toString();
                for (int i = 0; i < 9; i++) {
                    if (i != selectedLevel && extraTexts[i] != null &&
                            extraTexts[i].equals(extraTexts[selectedLevel])) {
                        extraTexts[i] = "";
                        break;
                    }
                }
            } else {
                extraTexts[selectedLevel] = "";
            }
            formats[selectedLevel].setExtraText4(extraTexts[selectedLevel]);
            previewCell.setSecondaryText(extraTexts[selectedLevel], selectedLevel);
            previewCell.repaint();
        } else if (source == afterCombo) {
            if (updating) return;
            int afterSel = afterCombo.getSelectedIndex();
            // Only the first follow option, index 0, leaves the tab checkbox and tab spinner
            // usable; the index is stored in the format's low bits.
            tabCheckBox.setEnabled(afterSel == 0);
            tabPanel.setEnabled(afterSel == 0 && tabCheckBox.isSelected());
            formats[selectedLevel].setLowBits((byte) afterSel);
            previewCell.setWidthMode((byte) afterSel, selectedLevel);
            previewCell.setMinWidth(tabValues[selectedLevel], selectedLevel);
            previewCell.repaint();
        } else if (source == renumberCheckBox) {
            if (updating) return;
            boolean checked = renumberCheckBox.isSelected();
            formats[selectedLevel].setRestart(checked);
            restartCombo.setEnabled(checked);
        } else if (source == restartCombo) {
            if (updating) return;
            // Index -1 occurs while the restart model is being rebuilt and is ignored; other
            // indexes are stored 1-based.
            int idx = restartCombo.getSelectedIndex();
            if (idx >= 0) {
                formats[selectedLevel].setRestartLevel((byte) (idx + 1));
            }
        } else if (source == regularCheckBox) {
            if (updating) return;
            // A regular-style level uses no style combo, and updateCharStyles re-marks its
            // references with the regular flag.
            levelCombo.setEnabled(!regularCheckBox.isSelected());
            formats[selectedLevel].setLegal(regularCheckBox.isSelected());
            updateCharStyles();
            previewCell.setItem(formats[selectedLevel], selectedLevel);
            previewCell.repaint();
        }
    }

    /**
     * Inserts a reference to prevLevel at the caret. Field offsets skip hidden references to kind
     * 127 levels, so the first loop adds one for each before the caret. A reference already
     * present is moved, or left alone when the caret is next to it. Example: level 1 with {ref1,
     * '.'}, row {1, 0} and caret 2: level 0 is not referenced, so the text becomes {ref1, '.',
     * ref0}, the row {1, 3} and caretPosition 3.
     */
    private void applyPrevLevel(int prevLevel) {
        int caret = (int) textField.getCaretPosition();
        int offset = 0;
        for (int i = 0; i < selectedLevel + 1; i++) {
            if (levelMaps[selectedLevel][i] > 0) {
                char levelChar = labelChars[selectedLevel][levelMaps[selectedLevel][i] - 1];
                if (formats[levelChar].getKind() == 127) offset++;
            }
            if (levelMaps[selectedLevel][i] > 0 && levelMaps[selectedLevel][i] <= caret + offset) continue;
            break;
        }
        caret += offset;
        String chars = buildSelectedChars();
        int idx = chars.indexOf(String.valueOf(prevLevel));
        if (idx > -1) {
            if (caret != levelMaps[selectedLevel][idx] - 1 &&
                    caret != levelMaps[selectedLevel][idx]) {
                // Removing the old reference shifts later characters left by one, so a caret after
                // it moves back one.
                if (caret > levelMaps[selectedLevel][idx]) caret--;
                removeLevelChar(selectedLevel, prevLevel);
            } else return;
        }
        insertLevelChar(selectedLevel, prevLevel, caret);
        formats[selectedLevel].setRawBytes(levelMaps[selectedLevel]);
        formats[selectedLevel].setText(labelChars[selectedLevel]);
        updateTextField();
        updateCharStyles();
        caretPosition = caret + 1;
        previewCell.setItem(formats[selectedLevel], selectedLevel);
        previewCell.repaint();
    }

    /**
     * Applies the combo choice to the selected level. The new picture and new bullet entries open
     * their dialogs and fall back to lastType on cancel; any other index maps to a kind, adjusts
     * the level reference characters and start-number range, then writes the level back and
     * refreshes the field, marks and preview.
     */
    private void applyStyleChange(boolean force) {
        byte typeIndex = (byte) levelCombo.getSelectedIndex();
        if (typeIndex == builtinCount + PICTURE_SLOTS) {
            // Without the required files a platform-specific message is shown, chosen by
            // UIConstants.OS, and the previous choice is restored.
            if (!DoorsConfig.fileExistsForType(1, 0, null)) {
                if (UIConstants.OS == 1) {
                    MessageBox.show("w11546");
                } else {
                    MessageBox.show("w10602");
                }
                levelCombo.setSelectedIndex(lastType);
                return;
            }
            // The clip-art dialog is pre-filled with the level's current picture when it already
            // is one.
            boolean isExternal = formats[selectedLevel].isWrapped() ? formats[selectedLevel].isAutoPicture() : false;
            String externalPath = formats[selectedLevel].isWrapped() ? formats[selectedLevel].getPicturePath() : "";
            InsertClipArt insertClipArt = new InsertClipArt(this, owner.mainControl.getClipArtContext(),
                    owner.mainControl.getActiveView().getClipArtFolder(), true, 1, isExternal, externalPath);
            insertClipArt.show();
            String insertBulletFilePath = insertClipArt.getInsertBulletFilePath();
            // A null path means the dialog was cancelled.
            if (insertBulletFilePath != null) {
                if (charStyles[selectedLevel] == null) {
                    charStyles[selectedLevel] = new CharacterStyle(true);
                } else {
                    charStyles[selectedLevel].setSymbolFontName("");
                    charStyles[selectedLevel].setForeground(null);
                    charStyles[selectedLevel].setForegroundAuto(true);
                }
                charStyles[selectedLevel].setFontName(JalsaLioDefaults.PICTURE_FONT_NAME);
                boolean external = insertClipArt.isBulletFileExternal();
                // The new picture becomes recent entry 0 before applyPictureChange reselects combo
                // index builtinCount, which shows that entry.
                addExternalFormat(insertBulletFilePath, true, external);
                labelChars[selectedLevel] = insertBulletFilePath.toCharArray();
                formats[selectedLevel].setWrapped(true);
                formats[selectedLevel].setAutoPicture(external);
                formats[selectedLevel].setPicturePath(insertBulletFilePath);
                formats[selectedLevel].setText(new char[]{AlignParams.getPictureChar()});
                formats[selectedLevel].setExtraData(null);
                formats[selectedLevel].setRawBytes(new byte[9]);
                applyPictureChange();
                levelCombo.repaint();
            } else {
                levelCombo.setSelectedIndex(lastType);
            }
            return;
        }
        // The new bullet entry sits just after the new picture entry, at builtinCount + 7.
        if (typeIndex == builtinCount + 7) {
            symbolDialog = new SymbolDialog(this, true);
            boolean result = symbolDialog.showDialog();
            char[] symChars = Character.toChars(symbolDialog.chosenCode());
            String symbol = String.valueOf(symChars);
            if (result && symbol != null && symbol.length() > 0) {
                char symChar;
                // The shift below applies only when the top four bits are zero: 0x6C becomes
                // 0xF06C while 0x2022 is kept.
                char c = symbol.charAt(0);
                String fontName = symbolDialog.chosenFont();
                // symbol fonts get their characters moved into the U+F000 range
                if (fontName != null && FontUtils.isSymbolFont(fontName) && (c & 0xf000) == 0) {
                    symChar = (char) (c + '\uf000');
                } else {
                    symChar = c;
                }
                if (charStyles[selectedLevel] == null) {
                    charStyles[selectedLevel] = new CharacterStyle(true);
                } else {
                    charStyles[selectedLevel].setFontName("");
                    charStyles[selectedLevel].setSymbolFontName("");
                    charStyles[selectedLevel].setForeground(null);
                    charStyles[selectedLevel].setForegroundAuto(true);
                }
                // A character recognised as a symbol also records the font as the style's symbol
                // font.
                if (FontUtils.isSymbolChar(symChar, false)) {
                    charStyles[selectedLevel].setSymbolFontName(fontName);
                }
                charStyles[selectedLevel].setFontName(fontName);
                formats[selectedLevel].setWrapped(false);
                formats[selectedLevel].setAutoPicture(false);
                formats[selectedLevel].setPicturePath(null);
                formats[selectedLevel].setRawBytes(new byte[9]);
                addExternalFormat(symbol, false, false);
                labelChars[selectedLevel] = new char[1];
                labelChars[selectedLevel][0] = symChar;
                applyPictureChange();
            } else {
                levelCombo.setSelectedIndex(lastType);
            }
            return;
        }
        // Choosing the index already applied does nothing, so a repeated action event from the
        // same selection does not redo the change.
        byte prevKind = kinds[selectedLevel];
        if (lastType == typeIndex) return;
        lastType = typeIndex;
        typeIndexes[selectedLevel] = typeIndex;
        if (typeIndex < builtinCount) {
            kinds[selectedLevel] = FontProvider.kindAt(JalsaLioDefaults.NUMBER_KINDS, typeIndex);
        } else {
            kinds[selectedLevel] = 23;
        }
        // Moving to kind 127 drops picture flags, and leaving a bullet also clears the style's
        // font and colour and the label text.
        if (kinds[selectedLevel] == 127) {
            formats[selectedLevel].setWrapped(false);
            formats[selectedLevel].setAutoPicture(false);
            formats[selectedLevel].setPicturePath(null);
            if (prevKind == 23) {
                charStyles[selectedLevel] = mergeCharStyle(charStyles[selectedLevel], null);
                labelChars[selectedLevel] = null;
            }
        } else if (kinds[selectedLevel] > -1) {
            // A recent bullet copies its text and picture fields into the level and clears its
            // reference row, so it refers to no level.
            if (kinds[selectedLevel] == 23) {
                int picIdx = typeIndex - builtinCount;
                labelChars[selectedLevel] = pictureFormats[picIdx].getText();
                if (restoreStyle) {
                    charStyles[selectedLevel] = mergeCharStyle(charStyles[selectedLevel], pictureStyles[picIdx]);
                }
                formats[selectedLevel].setWrapped(pictureFormats[picIdx].isWrapped());
                formats[selectedLevel].setAutoPicture(pictureFormats[picIdx].isAutoPicture());
                formats[selectedLevel].setPicturePath(pictureFormats[picIdx].getPicturePath());
                levelMaps[selectedLevel] = new byte[9];
            } else {
                // The stored start number is checked against the new kind's range and clamped to
                // the nearer bound: with range 1 to 26, 30 becomes 26 and 0 becomes 1, after a
                // message naming the range.
                int[] limits = FontProvider.getNumberRange(kinds[selectedLevel]);
                rangeMin = limits[0];
                rangeMax = limits[1];
                startNumberSpinner.setLimit(rangeMin, rangeMax, false, false, rangeMin);
                invalidValue = currentIndexes[selectedLevel] < limits[0]
                        || currentIndexes[selectedLevel] > limits[1];
                if (invalidValue) {
                    MessageBox.showDialogMessage(this, "w10569",
                            DlgUtility.formatRange(rangeMin, rangeMax), "");
                    currentIndexes[selectedLevel] = currentIndexes[selectedLevel] > rangeMax
                            ? rangeMax : rangeMin;
                    startNumberSpinner.setRadixAndValue(kinds[selectedLevel], false);
                    startNumberSpinner.showValue(currentIndexes[selectedLevel]);
                    startNumberSpinner.requestFocus();
                    formats[selectedLevel].setStartNumber(currentIndexes[selectedLevel]);
                } else {
                    // Otherwise the spinner text is kept: the stored value is shown only when
                    // force is set or the text is blank, and a typed value outside the new range
                    // reverts to the stored one.
                    if (force || startNumberSpinner.getEditor().getText().equals("")) {
                        startNumberSpinner.showValue(currentIndexes[selectedLevel]);
                    } else {
                        startNumberSpinner.commitValue(0);
                        int spinnerVal = (int) startNumberSpinner.getValue();
                        if (spinnerVal < limits[0] || spinnerVal > limits[1]) {
                            startNumberSpinner.showValue(currentIndexes[selectedLevel]);
                        }
                    }
                    startNumberSpinner.setRadixAndValue(kinds[selectedLevel], false);
                }
                // Leaving kind 127 puts a reference to the level itself at the caret; leaving a
                // bullet replaces the text with that one reference at position 1.
                if (prevKind == 127) {
                    insertLevelChar(selectedLevel, selectedLevel, (int) textField.getCaretPosition());
                } else if (prevKind == 23) {
                    labelChars[selectedLevel] = new char[1];
                    labelChars[selectedLevel][0] = LevelChars.convertLevelChar(
                            String.valueOf(selectedLevel).charAt(0), true);
                    levelMaps[selectedLevel][0] = 1;
                    if (formats[selectedLevel].isWrapped()) {
                        formats[selectedLevel].setWrapped(false);
                        formats[selectedLevel].setAutoPicture(false);
                        formats[selectedLevel].setPicturePath(null);
                    }
                    charStyles[selectedLevel] = mergeCharStyle(charStyles[selectedLevel], null);
                }
            }
        }
        fontButton.setEnabled(!formats[selectedLevel].isWrapped());
        formats[selectedLevel].setRawBytes(levelMaps[selectedLevel]);
        formats[selectedLevel].setText(labelChars[selectedLevel]);
        formats[selectedLevel].setKind(resolveType(selectedLevel));
        updateTextField();
        refreshTextStyle(true);
        updateCharStyles();
        previewCell.setItem(formats[selectedLevel], selectedLevel);
        previewCell.applyStyle(charStyles[selectedLevel], selectedLevel);
        previewCell.repaint();
        // Focus moves to the start spinner after this event so the clamped value can be retyped.
        if (invalidValue) {
            pendingAction = 3;
            SwingUtilities.invokeLater(this);
            invalidValue = false;
        }
    }

    /**
     * Clears target's font, symbol font and colour, then copies those from source. Without a
     * source the cleared target is returned, which may be null; a null target is replaced by a new
     * style only when there is something to copy.
     */
    private CharacterStyle mergeCharStyle(CharacterStyle target, CharacterStyle source) {
        if (target != null) {
            target.setFontName("");
            target.setSymbolFontName("");
            target.setForeground(null);
            target.setForegroundAuto(true);
        }
        if (source == null || source.getDisplayFontName() == null && target.getSymbolFontName() == null
                && target.isForegroundAuto()) return target;
        if (target == null) {
            target = new CharacterStyle(true);
        }
        target.setFontName(source.getDisplayFontName());
        target.setSymbolFontName(source.getSymbolFontName());
        target.setForeground(source.getForeground());
        target.setForegroundAuto(source.isForegroundAuto());
        return target;
    }

    /**
     * Puts the selected level into the picture or bullet state: kind 23, type index builtinCount
     * and no level references. The combo is reselected to lastType through action 5 after the
     * current combo event finishes, and the controls that only apply to numbered kinds are
     * disabled.
     */
    private void applyPictureChange() {
        lastType = builtinCount;
        kinds[selectedLevel] = 23;
        typeIndexes[selectedLevel] = builtinCount;
        pendingAction = 5;
        SwingUtilities.invokeLater(this);
        levelMaps[selectedLevel] = new byte[9];
        prevLevelCombo.setEnabled(false);
        startNumberSpinner.setEnabled(false);
        textField.setEditable(false);
        positionPanel.setText("位置");
        positionCombo.setVisible(false);
        positionPanel.setMnemonic('\0');
        alignIndexes[selectedLevel] = 0;
        formats[selectedLevel].setAlignment((byte) alignIndexes[selectedLevel]);
        formats[selectedLevel].setKind(resolveType(selectedLevel));
        // A wrapped picture keeps the single character its format was given; other bullets take
        // the label text.
        if (!formats[selectedLevel].isWrapped()) {
            formats[selectedLevel].setText(labelChars[selectedLevel]);
        }
        previewCell.setItem(formats[selectedLevel], selectedLevel);
        previewCell.applyStyle(charStyles[selectedLevel], selectedLevel);
        previewCell.repaint();
        fontButton.setEnabled(!formats[selectedLevel].isWrapped());
        updateTextField();
        refreshTextStyle(true);
        updateCharStyles();
    }

    /**
     * Deletes the reference to value from level's text and closes the gap in its row. With {ref0,
     * '.', ref1, '.'} and row {1, 3}, removing level 0 gives {'.', ref1, '.'} and row {2, 0}:
     * every later slot moves one index down and one position lower, and the last used slot becomes
     * 0.
     */
    private void removeLevelChar(int level, int value) {
        String chars = buildSelectedChars();
        int idx = chars.indexOf(String.valueOf(value));
        if (idx > -1) {
            int len = labelChars[level].length;
            char[] newChars = new char[len - 1];
            System.arraycopy(labelChars[level], 0, newChars, 0, levelMaps[level][idx] - 1);
            System.arraycopy(labelChars[level], levelMaps[level][idx], newChars,
                    levelMaps[level][idx] - 1, len - levelMaps[level][idx]);
            labelChars[level] = newChars;
            levelMaps[level][idx] = 0;
            for (int i = idx + 1; i <= level + 1; i++) {
                if (i < level + 1 && levelMaps[level][i] > 0) {
                    levelMaps[level][i - 1] = (byte) (levelMaps[level][i] - 1);
                } else {
                    levelMaps[level][i - 1] = 0;
                    return;
                }
            }
        }
    }

    /**
     * Inserts a reference to level value at field offset position, shifting later references.
     * Nothing is inserted when level references itself already, or when every one of its level + 1
     * slots is used and lies before the position.
     */
    private void insertLevelChar(int level, int value, int position) {
        int pos = position;
        if (labelChars[level] == null) {
            labelChars[level] = new char[1];
        }
        if (labelChars[level].length > 0) {
            if (level == value) {
                for (int i = 0; i < level + 1; i++) {
                    if (levelMaps[level][i] > 0 && labelChars[level][levelMaps[level][i] - 1] == level) return;
                }
            }
            // extraCount becomes the first slot that is empty or lies after the insertion point;
            // hidden kind 127 references before it add to offset as in applyPrevLevel.
            int extraCount = -1;
            int offset = 0;
            for (int i = 0; i < level + 1; i++) {
                if (levelMaps[level][i] > 0) {
                    char levelChar = labelChars[level][levelMaps[level][i] - 1];
                    if (formats[levelChar].getKind() == 127) offset++;
                }
                if (levelMaps[level][i] > 0 && levelMaps[level][i] <= pos + offset) continue;
                extraCount = i;
                break;
            }
            char[] newArr = null;
            int totalOffset = pos + offset;
            int len = labelChars[level].length;
            if (extraCount > -1) {
                newArr = new char[len + 1];
                System.arraycopy(labelChars[level], 0, newArr, 0, totalOffset);
                newArr[totalOffset] = LevelChars.convertLevelChar(String.valueOf(value).charAt(0), true);
                System.arraycopy(labelChars[level], totalOffset, newArr, totalOffset + 1, len - totalOffset);
                labelChars[level] = newArr;
                // Slots are shifted from the end backwards so none is overwritten before being
                // copied, and the i < 8 test keeps i + 1 inside the nine-slot row.
                for (int i = level; i >= extraCount; i--) {
                    if (i < 8 && levelMaps[level][i] > 0) {
                        levelMaps[level][i + 1] = (byte) (levelMaps[level][i] + 1);
                    }
                }
                levelMaps[level][extraCount] = (byte) (totalOffset + 1);
            }
        } else {
            labelChars[level] = new char[1];
            labelChars[level][0] = LevelChars.convertLevelChar(String.valueOf(value).charAt(0), true);
            levelMaps[level][0] = (byte) (pos + 1);
        }
    }

    /**
     * Ignores intermediate events and selections matching selectedLevel; mousePressed sets
     * selectedLevel before selecting the row, so its own refreshLevel call is not repeated here.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) return;
        if (levelList.getSelectedIndex() == selectedLevel) return;
        refreshLevel();
    }

    /**
     * Only records that composition happened; the flag stays set and is read by the tab spinner
     * branch of stateChanged.
     */
    @Override
    public void inputMethodTextChanged(InputMethodEvent event) {
        inputComposing = true;
    }

    @Override
    public void caretPositionChanged(InputMethodEvent event) {
    }

    /**
     * Loads every control from the newly selected level. The restart and previous-level models are
     * rebuilt and the advanced controls filled while updating is set, so their handlers do not
     * write back; selectLevel then sets the style combo and enabled states.
     */
    private void refreshLevel() {
        selectedLevel = levelList.getSelectedIndex();
        prevLevelModel.removeAllElements();
        updating = true;
        if (hasRegularOption) {
            renumberCheckBox.setSelected(formats[selectedLevel].isRestart());
            scopeModel.removeAllElements();
            if (selectedLevel > 0) {
                for (int i = 1; i < selectedLevel + 1; i++) {
                    scopeModel.addElement("级别 " + i);
                }
                restartCombo.setSelectedIndex(renumberCheckBox.isSelected()
                        ? formats[selectedLevel].getRestartLevel() - 1 : -1);
            }
        }
        if (selectedLevel > 0) {
            for (int i = 1; i < selectedLevel + 1; i++) {
                if (kinds[i - 1] == 127 || kinds[i - 1] == -1
                        || typeIndexes[i - 1] >= builtinCount) continue;
                prevLevelModel.addElement("级别 " + i);
            }
            prevLevelCombo.setSelectedIndex(-1);
        }
        updating = false;
        startNumberSpinner.showValue(currentIndexes[selectedLevel]);
        alignPanel.convertAndSetValue(levelValues[selectedLevel], "\u78c5");
        tabPanel.convertAndSetValue(tabValues[selectedLevel], "\u78c5");
        tabCheckBox.setSelected(!formats[selectedLevel].isFlagBit2());
        indentPanel.convertAndSetValue(indentValues[selectedLevel], "\u78c5");
        positionCombo.setSelectedIndex(alignIndexes[selectedLevel]);
        if (hasRegularOption) {
            updating = true;
            int nameIdx = findNameIndex(extraTexts[selectedLevel]);
            if (extraTexts[selectedLevel] == null || extraTexts[selectedLevel].equals("") || nameIdx < 0) {
                linkCombo.setSelectedIndex(0);
            } else {
                linkCombo.setSelectedItem(extraTexts[selectedLevel]);
            }
            regularCheckBox.setSelected(formats[selectedLevel].isLegal());
            restartCombo.setEnabled(renumberCheckBox.isSelected());
            afterCombo.setSelectedIndex(formats[selectedLevel].getLowBits());
            updating = false;
            renumberCheckBox.setEnabled(selectedLevel != 0);
        }
        selectLevel(selectedLevel, false);
    }

    /**
     * Returns the index in existingNames matching the selected level's link text, or -1 when the
     * list or the name is absent or empty or nothing matches.
     */
    private int findNameIndex(String name) {
        int matchIdx = -1;
        int len = existingNames != null && name != null && !name.equals("")
                ? existingNames.length : 0;
        for (int i = 0; i < len; i++) {
            if (existingNames[i].equals(extraTexts[selectedLevel])) {
                matchIdx = i;
                break;
            }
        }
        return matchIdx;
    }

    /**
     * Text the user types reaches insertText; text set by updateTextField arrives while updating
     * is set and is ignored.
     */
    @Override
    public void textInserted(TextEvent event) {
        if (updating || ignoreText) return;
        insertText((int) event.getOffset(), (int) event.getLength());
    }

    /**
     * Deletions reach onTextEdited, which has already-changed field text to work with.
     */
    @Override
    public void textRemoved(TextEvent event) {
        if (updating || ignoreText) return;
        onTextEdited((int) event.getOffset(), (int) event.getLength());
    }

    @Override
    public void textReplaced(TextEvent event) {
    }

    @Override
    public void attributesChanged(TextEvent event) {
    }

    /**
     * Spinner edits write the selected level's value and update the preview. Blank text, or a
     * converted value above 1584, leaves the stored value as it was: typing 2000 keeps the
     * previous position.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();
        if (source == alignSpinner) {
            if (adjustingValue) return;
            String text = alignSpinner.getEditor().getText().trim();
            float val = 0.0F;
            if (text.length() > 0
                    && (val = (float) alignPanel.convertUnitValue("\u78c5")) <= 1584.0F) {
                levelValues[selectedLevel] = val;
            }
            // An align position past the tab position either drags the tab value along or resets
            // it to 0, depending on tabsEnabled and tabsZero, and the format receives the new tab
            // offset.
            if (levelValues[selectedLevel] > tabValues[selectedLevel]) {
                if (!tabsEnabled) {
                    tabValues[selectedLevel] = levelValues[selectedLevel];
                    tabPanel.convertAndSetValue(tabValues[selectedLevel], "\u78c5");
                } else if (tabsZero) {
                    tabValues[selectedLevel] = 0.0F;
                    tabSpinner.setValue(0.0D);
                }
                formats[selectedLevel].setTabOffsetValue(tabValues[selectedLevel]);
            }
            // A typed align position becomes the value the position combo restores for index 0.
            defaultValues[selectedLevel] = levelValues[selectedLevel];
            previewCell.setLeftOffset(levelValues[selectedLevel], selectedLevel);
            previewCell.repaint();
        } else if (source == indentSpinner) {
            String text = indentSpinner.getEditor().getText().trim();
            float val = 0.0F;
            if (text.length() > 0
                    && (val = (float) indentPanel.convertUnitValue("\u78c5")) <= 1584.0F) {
                indentValues[selectedLevel] = val;
            }
            previewCell.setRightOffset(indentValues[selectedLevel], selectedLevel);
            previewCell.repaint();
        } else if (source == tabSpinner) {
            String text = tabSpinner.getEditor().getText().trim();
            float val = 0.0F;
            if (text.length() > 0
                    && (val = (float) tabPanel.convertUnitValue("\u78c5")) <= 1584.0F) {
                tabValues[selectedLevel] = val;
            }
            // Unless an input method has been composing, a tab value below the align position is
            // raised to it when tabsEnabled is clear or tabsZero is set.
            if (!inputComposing && tabValues[selectedLevel] < levelValues[selectedLevel]
                    && (!tabsEnabled || tabsZero)) {
                tabValues[selectedLevel] = levelValues[selectedLevel];
                tabPanel.convertAndSetValue(tabsZero ? 0.0F : tabValues[selectedLevel], "\u78c5");
            }
            previewCell.setMinWidth(tabValues[selectedLevel], selectedLevel);
            previewCell.repaint();
        } else if (source == startNumberSpinner) {
            // The number is read in the radix of the level's resolved kind and stored with that
            // kind in the format, then the reference marks are reapplied.
            currentIndexes[selectedLevel] = FontProvider.getSpinnerNumber(startNumberSpinner,
                    resolveType(selectedLevel));
            formats[selectedLevel].setKind(resolveType(selectedLevel));
            formats[selectedLevel].setStartNumber(currentIndexes[selectedLevel]);
            updateCharStyles();
            refreshCaret(0L);
            previewCell.setItem(formats[selectedLevel], selectedLevel);
            previewCell.repaint();
        }
    }

    /**
     * Sets both caret ends to the same offset, leaving an empty selection there.
     */
    private void refreshCaret(long position) {
        textField.getCaretModel().setDot(position);
        textField.getCaretModel().moveDot(position);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    /**
     * A press on a preview row selects that level, as choosing it in the level list would. When
     * the focused control becomes disabled for the new level, focus moves to the next one.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        if (event.getSource() != previewCell) return;
        int newLevel = previewCell.rowAt(event.getPoint());
        if (newLevel <= -1 || newLevel == selectedLevel) return;
        Component focused = getFocusOwner();
        selectedLevel = newLevel;
        levelList.setSelectedIndex(selectedLevel);
        refreshLevel();
        if (focused != null && !focused.isEnabled()) {
            FocusManager.getCurrentManager().focusNextComponent(focused);
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    /**
     * Deferred work chosen by pendingAction. Action 2 schedules action 4 because the caret can be
     * restored only after the focus change it requests has been processed.
     */
    @Override
    public void run() {
        if (pendingAction == 1) {
            updateTextField();
            updateCharStyles();
            textField.selectRange(caretPosition, caretPosition);
        } else if (pendingAction == 2) {
            textField.requestFocus();
            pendingAction = 4;
            SwingUtilities.invokeLater(this);
        } else if (pendingAction == 3) {
            startNumberSpinner.requestFocus();
            startNumberSpinner.getEditor().selectAll();
        } else if (pendingAction == 4) {
            textField.selectRange(caretPosition, caretPosition);
        } else if (pendingAction == 5) {
            levelCombo.setSelectedIndex(lastType);
        }
    }

    /**
     * Validates the start number, then builds one clone per level carrying the edited alignment,
     * positions, character style and link, and applies them. The tab offset written is the tab
     * value when flag bit 2 is clear and the indent value otherwise.
     */
    private void commit() {
        validateSizeInput();
        if (invalid) return;
        confirmed = true;
        Paragraph[] resultFormats = new Paragraph[9];
        for (int i = 0; i < 9; i++) {
            resultFormats[i] = (Paragraph) formats[i].clone();
            resultFormats[i].setAlignment((byte) alignIndexes[i]);
            resultFormats[i].setAlignPositionValue(levelValues[i]);
            resultFormats[i].setTabOffsetValue(!resultFormats[i].isFlagBit2() ? tabValues[i] : indentValues[i]);
            resultFormats[i].setIndentValue(indentValues[i]);
            AlignParams.applyCharStyle(cellFormat, resultFormats[i], charStyles[i], levelIndexes[i]);
            resultFormats[i].setExtraText4(extraTexts[i]);
        }
        // Any changed start number clears keepPrevious, yet levels whose number is unchanged still
        // get the caller's saved start numbers back.
        if (keepPrevious) {
            for (int i = 0; i < 9; i++) {
                if (origIndexes[i] != currentIndexes[i]) {
                    keepPrevious = false;
                    break;
                }
            }
            for (int i = 0; i < 9; i++) {
                if (origIndexes[i] == currentIndexes[i]) {
                    resultFormats[i].setStartNumber(savedIndexes[i]);
                }
            }
        }
        if (ownedByDialog) {
            resultFormats[initialLevel].setExtraText4(owner.getSourceName());
        }
        // The applied formats and the copies passed to the owner are separate clone sets. Scope is
        // the apply combo's index only when that combo exists and is enabled, otherwise 0.
        ListNumbering.applyLevels(owner.mainControl, cellFormat, targetIndex, resultFormats);
        owner.mainControl.getOptions().setValue(0, 34, 3, targetIndex);
        FontProvider.resultCode = 2;
        close();
        Paragraph[] copies = new Paragraph[9];
        for (int i = 0; i < 9; i++) {
            copies[i] = (Paragraph) resultFormats[i].clone();
        }
        int scope = applyCombo != null && applyCombo.isEnabled() ? applyCombo.getSelectedIndex() : 0;
        owner.applyMultiResult(scope, keepPrevious, copies);
    }

    /**
     * Brings the controls in line with level. A kind 23 level has its own bullet registered as
     * recent entry 0 and the spinner shows 1. The style combo is moved to the level's type while
     * updating is set, so onTypeChanged only adjusts control states and lastType and no format is
     * rewritten.
     */
    private void selectLevel(int level, boolean force) {
        boolean tabEnabled = (formats[level].getLowBits() == 0);
        tabCheckBox.setEnabled(tabEnabled);
        tabPanel.setEnabled(tabEnabled && tabCheckBox.isSelected());
        prevLevelCombo.setEnabled(level != 0);
        prevLevelCombo.setSelectedIndex(-1);
        fontButton.setEnabled(!formats[level].isWrapped());
        levelCombo.setEnabled(!formats[level].isLegal());
        int typeIdx = FontProvider.indexOfKind(JalsaLioDefaults.NUMBER_KINDS, kinds[level]);
        if (kinds[level] == 23) {
            restoreStyle = false;
            addPictureFormat((Paragraph) formats[level].clone(), level);
            typeIdx = typeIndexes[level];
            kinds[level] = 23;
            formats[level].setKind(resolveType(level));
            startNumberSpinner.showValue(1);
        }
        // Limits come from the level's kind; the guard stops the spinner's change event from
        // writing a start number while they are set.
        updating = true;
        int[] limits = FontProvider.getNumberRange(kinds[level]);
        rangeMin = limits[0];
        rangeMax = limits[1];
        startNumberSpinner.setLimit(rangeMin, rangeMax, false, false, rangeMin);
        updating = false;
        restoreStyle = true;
        updateTextField();
        refreshTextStyle(true);
        updateCharStyles();
        updating = true;
        levelCombo.setSelectedIndex(typeIdx);
        onTypeChanged(force);
        updating = false;
        previewCell.applyStyle(charStyles[level], level);
        previewCell.setSelectedIndex(level);
        previewCell.repaint();
    }

    /**
     * Writes level-mark attributes on the field characters that show level references. Each mark
     * is the referenced level + 1, with 0x80 added for a regular-style level: level 2 referenced
     * that way gives 0x83. References to kind 23 or 127 levels are not shown in the field, so
     * offset steps back one for each and later marks land on the right characters.
     */
    private void updateCharStyles() {
        if (formats == null) return;
        boolean hasAny = false;
        for (int i = 0; i < selectedLevel + 1; i++) {
            if (levelMaps[selectedLevel][i] > 0) {
                hasAny = true;
                break;
            }
        }
        // With no references, a kind 23 level marks its single shown character with its own level
        // + 1.
        if (!hasAny) {
            if (formats[selectedLevel].getKind() == 23) {
                AttributeSet2 attrs = new AttributeSet2();
                attrFormat.setLevelMark(attrs, (byte) (selectedLevel + 1));
                textField.setAttributes(attrs, 0L, 1L, false);
            }
            return;
        }
        int offset = 0;
        boolean isRegular = formats[selectedLevel].isLegal();
        for (int i = 0; i < selectedLevel + 1; i++) {
            if (levelMaps[selectedLevel][i] > 0) {
                char levelChar = labelChars[selectedLevel][levelMaps[selectedLevel][i] - 1];
                int start = levelMaps[selectedLevel][i] - 1 + offset;
                byte type = formats[levelChar].getKind();
                int len = (type != 23 && type != 127) ? 1 : 0;
                if (len > 0) {
                    AttributeSet2 attrs = new AttributeSet2();
                    byte flag = (byte) (levelChar + 1);
                    if (isRegular) flag = (byte) (flag | 0x80);
                    attrFormat.setLevelMark(attrs, flag);
                    textField.setAttributes(attrs, start, start + len, false);
                } else {
                    offset--;
                }
            }
        }
    }

    /**
     * Rebuilds the field text from the selected level while updating is set, so the document
     * callbacks ignore it; a kind 23 level shows a single space.
     */
    private void updateTextField() {
        updating = true;
        if (formats != null) {
            if (kinds[selectedLevel] == 23) {
                textField.setText(" ");
            } else {
                String text = buildLevelText(selectedLevel, formats);
                textField.setText(text);
            }
        } else {
            textField.setText("");
        }
        updating = false;
    }

    /**
     * Builds the field text for level: each reference becomes one space, or nothing when the
     * referenced level's kind is 23 or 127, and the text between references is copied as is. For
     * {'(', ref0, ')'} with row {2} and level 0 of a built-in kind, the result is "( )".
     */
    protected String buildLevelText(int level, Paragraph[] formats) {
        char[] levelMap = formats[level].getText();
        if (levelMap.length == 0) return "";
        byte[] labelMap = formats[level].getRawBytes();
        byte kind = formats[level].getKind();
        if (labelMap == null || labelMap[0] == 0 || kind == 23) {
            return String.valueOf(levelMap);
        }
        StringBuffer sb = new StringBuffer();
        sb.append(levelMap, 0, labelMap[0] - 1);
        byte label = formats[levelMap[labelMap[0] - 1]].getKind();
        sb.append(label == 23 || label == 127 ? "" : " ");
        byte prevIdx = labelMap[0];
        for (int i = 1; i < level + 1; i++) {
            if (labelMap[i] > 0) {
                sb.append(levelMap, labelMap[i - 1], labelMap[i] - labelMap[i - 1] - 1);
                byte labelKind = formats[levelMap[labelMap[i] - 1]].getKind();
                sb.append(labelKind == 23 || labelKind == 127 ? "" : " ");
                prevIdx = labelMap[i];
            }
        }
        if (prevIdx < levelMap.length) {
            sb.append(levelMap, prevIdx, levelMap.length - prevIdx);
        }
        return sb.toString();
    }

    /**
     * Merges the level's character style onto the base attributes and applies them to the whole
     * field. Font size and space after are rounded to whole numbers and then scaled by DPIZoom:
     * 10.6 at zoom 1.0 becomes 11.
     */
    private void refreshTextStyle(boolean notify) {
        AttributeSet2 attrs = (charStyles == null || charStyles[selectedLevel] == null)
                ? AlignParams.mergeAttributes(attrFormat, baseAttrs, null)
                : AlignParams.mergeAttributes(attrFormat, baseAttrs, charStyles[selectedLevel]);
        float fontSize = (float) UIConstants.DPIZoom * MathUtil.floor(
                attrFormat.getFontSize(attrs) + 0.5F);
        attrFormat.setFontSize(attrs, fontSize);
        float spaceAfter = (float) UIConstants.DPIZoom * MathUtil.floor(
                attrFormat.getSpaceAfter(attrs) + 0.5F);
        attrFormat.setSpaceAfter(attrs, spaceAfter);
        if (useBookmark && notify) {
            attrFormat.setBookmark(attrs, useBookmark ? 1 : 0);
        }
        textField.setAttributes(attrs, 0L, documentModel.getAreaEnd(0L), notify);
        refreshCaret(0L);
    }

    /**
     * On rejected start-number text the editor is selected for retyping, and the number is still
     * read and applied so the preview and marks show what the spinner holds; commit then stops on
     * invalid.
     */
    private void validateSizeInput() {
        invalid = FontProvider.isInvalidNumber(this, startNumberSpinner);
        if (invalid) {
            startNumberSpinner.getEditor().selectAll();
            currentIndexes[selectedLevel] = FontProvider.getSpinnerNumber(
                    startNumberSpinner, resolveType(selectedLevel));
            formats[selectedLevel].setKind(resolveType(selectedLevel));
            formats[selectedLevel].setStartNumber(currentIndexes[selectedLevel]);
            updateCharStyles();
            refreshCaret(0L);
            previewCell.setItem(formats[selectedLevel], selectedLevel);
            previewCell.repaint();
        }
    }

    /**
     * Mirrors a deletion of length characters at field offset into labelChars and the reference
     * row; field offsets are moved past hidden kind 127 references first. References inside the
     * deleted range are dropped and later slots move down. Example: level 0 with {'(', ref0, ')'}
     * and row {2}: deleting the space at offset 1 leaves {'(', ')'}, an empty row, style combo
     * index 0 and kind 127.
     */
    private void onTextEdited(int offset, int length) {
        int total = 0;
        String formatText = textField.getText();
        int max = formatText.length();
        char[] chars = null;
        if (levelMaps[selectedLevel][0] < 1) {
            if (max < 1) {
                labelChars[selectedLevel] = "".toCharArray();
            } else {
                labelChars[selectedLevel] = formatText.toCharArray();
            }
            formats[selectedLevel].setText(labelChars[selectedLevel]);
        } else if (max >= 1) {
            int start = offset;
            int extraCount = -1;
            int j = 0;
            while (j < selectedLevel + 1) {
                if (levelMaps[selectedLevel][j] > 0) {
                    char levelChar = labelChars[selectedLevel][levelMaps[selectedLevel][j] - 1];
                    if (formats[levelChar].getKind() == 127) total++;
                }
                // j becomes the first slot that is empty or after the deletion start; slots before
                // it are untouched.
                if (levelMaps[selectedLevel][j] <= 0 || levelMaps[selectedLevel][j] > start + total) {
                    extraCount = j;
                    break;
                }
                j++;
            }
            int newOffset = start + total;
            String label = "";
            int count = length;
            for (int k = j; k < selectedLevel + 1; k++) {
                if (levelMaps[selectedLevel][k] <= 0) break;
                // A reference at 1-based position p is deleted when newOffset < p <= newOffset +
                // count, so label collects one character per removed reference.
                if (newOffset < levelMaps[selectedLevel][k] &&
                        levelMaps[selectedLevel][k] <= newOffset + count) {
                    label = label.concat(String.valueOf(labelChars[selectedLevel][levelMaps[selectedLevel][k] - 1]));
                }
            }
            int actualCount = label.length();
            int origLen = labelChars[selectedLevel].length;
            chars = new char[origLen - count];
            System.arraycopy(labelChars[selectedLevel], 0, chars, 0, newOffset);
            System.arraycopy(labelChars[selectedLevel], newOffset + count, chars,
                    newOffset, origLen - newOffset - count);
            labelChars[selectedLevel] = chars;
            if (extraCount > -1) {
                int adjusted;
                for (adjusted = extraCount + actualCount;
                        adjusted < selectedLevel + 1 && levelMaps[selectedLevel][adjusted] > 0;
                        adjusted++) {
                    levelMaps[selectedLevel][adjusted - actualCount] =
                            (byte) (levelMaps[selectedLevel][adjusted] - count);
                }
                for (int k = 1; k < actualCount + 1; k++) {
                    levelMaps[selectedLevel][adjusted - k] = 0;
                }
            }
            formats[selectedLevel].setRawBytes(levelMaps[selectedLevel]);
            // When the last reference is gone from a numbered level, the combo is reset to "(无)"
            // under the guard and the kind set to 127.
            if (levelMaps[selectedLevel][0] < 1 && kinds[selectedLevel] != 127
                    && kinds[selectedLevel] != -1) {
                updating = true;
                levelCombo.setSelectedIndex(0);
                onTypeChanged(false);
                updating = false;
                kinds[selectedLevel] = 127;
                formats[selectedLevel].setKind(kinds[selectedLevel]);
            }
        } else {
            levelMaps[selectedLevel] = new byte[9];
            formats[selectedLevel].setRawBytes(levelMaps[selectedLevel]);
            labelChars[selectedLevel] = "".toCharArray();
            formats[selectedLevel].setText(labelChars[selectedLevel]);
            if (kinds[selectedLevel] != 127) {
                kinds[selectedLevel] = 127;
                updating = true;
                levelCombo.setSelectedIndex(0);
                onTypeChanged(false);
                updating = false;
                formats[selectedLevel].setKind(resolveType(selectedLevel));
            }
        }
        formats[selectedLevel].setText(labelChars[selectedLevel]);
        previewCell.setItem(formats[selectedLevel], selectedLevel);
        previewCell.repaint();
    }

    /**
     * Returns one character per used slot of the selected level, converted back with
     * convertLevelChar(..., false); character i corresponds to slot i, which is how
     * removeLevelChar and applyPrevLevel search it with String.valueOf of a level.
     */
    private String buildSelectedChars() {
        String result = "";
        for (int i = 0; i < selectedLevel + 1; i++) {
            if (levelMaps[selectedLevel][i] <= 0) continue;
            result = result.concat(String.valueOf(LevelChars.convertLevelChar(
                    labelChars[selectedLevel][levelMaps[selectedLevel][i] - 1], false)));
        }
        return result;
    }

    /**
     * Mirrors typed text at field offset into labelChars, shifting reference positions after the
     * insertion point by the inserted length. When trimInsertText shortened or emptied the text,
     * action 1 rebuilds the field from labelChars after this event, which removes the dropped
     * characters from view.
     */
    private void insertText(int offset, int length) {
        String formatText = textField.getText();
        String inserted = formatText.substring(offset, offset + length);
        String trimmed = trimInsertText(inserted);
        caretPosition = textField.getCaretPosition();
        if (trimmed.length() < 1) {
            pendingAction = 1;
            SwingUtilities.invokeLater(this);
            return;
        }
        boolean needUpdate = !trimmed.equals(inserted);
        // Empty labelChars simply take the inserted text.
        if (labelChars[selectedLevel].length == 0) {
            labelChars[selectedLevel] = trimmed.toCharArray();
        } else if (levelMaps[selectedLevel][0] >= 1) {
            int start = offset;
            int totalOffset = 0;
            int extraCount = 0;
            for (int k = 0; k < selectedLevel + 1; k++) {
                if (levelMaps[selectedLevel][k] > 0) {
                    char levelChar = labelChars[selectedLevel][levelMaps[selectedLevel][k] - 1];
                    if (formats[levelChar].getKind() == 127) totalOffset++;
                }
                // Finds the first slot that is empty or at or past the insertion point, counting
                // hidden kind 127 references as in onTextEdited.
                if (levelMaps[selectedLevel][k] <= 0 || levelMaps[selectedLevel][k] >= start + totalOffset) {
                    extraCount = k;
                    break;
                }
            }
            int newOffset = start + totalOffset;
            int origLen = labelChars[selectedLevel].length;
            int addLen = trimmed.length();
            char[] newChars = new char[origLen + addLen];
            System.arraycopy(labelChars[selectedLevel], 0, newChars, 0, newOffset);
            System.arraycopy(trimmed.toCharArray(), 0, newChars, newOffset, addLen);
            System.arraycopy(labelChars[selectedLevel], newOffset, newChars, newOffset + addLen,
                    origLen - newOffset);
            labelChars[selectedLevel] = newChars;
            for (int k = extraCount; k < selectedLevel + 1; k++) {
                if (levelMaps[selectedLevel][k] > 0 && levelMaps[selectedLevel][k] > newOffset) {
                    levelMaps[selectedLevel][k] += addLen;
                }
            }
            formats[selectedLevel].setRawBytes(levelMaps[selectedLevel]);
        } else if (needUpdate) {
            String combined = String.valueOf(labelChars[selectedLevel], 0, offset)
                    + trimmed + String.valueOf(labelChars[selectedLevel], offset,
                    labelChars[selectedLevel].length - offset);
            labelChars[selectedLevel] = combined.toCharArray();
        } else {
            labelChars[selectedLevel] = formatText.toCharArray();
        }
        formats[selectedLevel].setText(labelChars[selectedLevel]);
        if (needUpdate) {
            pendingAction = 1;
            SwingUtilities.invokeLater(this);
        }
        previewCell.setItem(formats[selectedLevel], selectedLevel);
        previewCell.repaint();
    }

    /**
     * Keeps only the text before the first line feed, empty when it starts with one, and caps it
     * so the label stays within 30 characters with one reference counted free: with 5 label
     * characters including a reference, at most 26 may be inserted.
     */
    private String trimInsertText(String text) {
        int newlineIdx = text.indexOf(10);
        if (newlineIdx == 0) return "";
        if (newlineIdx > -1) {
            text = text.substring(0, newlineIdx);
        }
        int totalUsed = labelChars[selectedLevel].length;
        for (int i = 8; i >= 0; i--) {
            if (levelMaps[selectedLevel][i] > 0) {
                totalUsed--;
                break;
            }
        }
        if (text.length() > 30 - totalUsed) {
            text = text.substring(0, 30 - totalUsed);
        }
        return text;
    }

    /**
     * Kind to store for level: the format's own kind when the stored kind is negative, 23 for a
     * recent bullet type index, else the stored kind.
     */
    private byte resolveType(int level) {
        if (kinds[level] < 0) {
            return formats[level].getKind();
        }
        if (typeIndexes[level] > builtinCount - 1) {
            return 23;
        }
        return kinds[level];
    }

    /**
     * Treats two bullet paragraphs as the same entry when both have text and they match in first
     * character, first raw byte, wrapped and auto-picture flags and extra data; empty or null text
     * never matches.
     */
    private boolean sameFormat(Paragraph p1, Paragraph p2) {
        if (p1.getText() == null || p1.getText().length == 0
                || p2.getText() == null || p2.getText().length == 0) {
            return false;
        }
        if (p1.getText()[0] != p2.getText()[0]) return false;
        if (p1.getRawBytes()[0] != p2.getRawBytes()[0]) return false;
        if (p1.isWrapped() != p2.isWrapped()) return false;
        if (p1.isAutoPicture() != p2.isAutoPicture()) return false;
        if (!SprmUtil.isSame(p1.getExtraData(), p2.getExtraData())) return false;
        return true;
    }

    /**
     * Moves paragraph to the front of the recent list. A new entry pushes the others down and
     * drops the last; a matching entry swaps places with entry 0 and the level's type index
     * becomes builtinCount. All six entries are then saved and their combo items rebuilt under
     * updating, so removing and inserting model items runs no handler; entry i is saved under key
     * 5 * i + 41, from 41 to 66.
     */
    private void addPictureFormat(Paragraph paragraph, int level) {
        int insertIdx = -1;
        for (int i = 0; i < 6; i++) {
            if (sameFormat(paragraph, pictureFormats[i])) {
                insertIdx = i;
                break;
            }
        }
        if (insertIdx < 0) {
            for (int i = 5; i > 0; i--) {
                pictureFormats[i] = pictureFormats[i - 1];
                pictureStyles[i] = pictureStyles[i - 1];
            }
        } else if (insertIdx > -1) {
            pictureFormats[insertIdx] = pictureFormats[0];
            pictureStyles[insertIdx] = pictureStyles[0];
            typeIndexes[selectedLevel] = builtinCount;
        }
        pictureFormats[0] = paragraph;
        pictureStyles[0] = charStyles[level] == null ? null : (CharacterStyle) charStyles[level].clone();
        updating = true;
        for (int i = 0; i < 6; i++) {
            AlignParams.saveRecentBullet(owner.mainControl, 0, 53, 5 * i + 1 + 40, pictureFormats[i]);
            levelModel.removeElementAt(builtinCount + i);
            if (pictureFormats[i].isWrapped()) {
                levelModel.insertElementAt(new Object[]{"图片" + "\r", pictureFormats[i],
                        AlignParams.buildFont(cellFormat, pictureStyles[i], fontSize)}, builtinCount + i);
            } else {
                levelModel.insertElementAt(new Object[]{"项目符号", String.valueOf(pictureFormats[i].getText()),
                        AlignParams.buildFont(cellFormat, pictureStyles[i], fontSize)}, builtinCount + i);
            }
        }
        updating = false;
    }

    /**
     * Builds a recent-list paragraph for a new symbol or picture with no level references and the
     * selected level's character style, then puts it first in the recent list.
     */
    private void addExternalFormat(String item, boolean picture, boolean external) {
        Paragraph p = new Paragraph();
        p.setRawBytes(new byte[9]);
        p.setWrapped(picture);
        p.setAutoPicture(external);
        if (!picture) {
            p.setText(item.toCharArray());
        } else {
            p.setPicturePath(item);
            p.setText(new char[]{AlignParams.getPictureChar()});
        }
        AlignParams.attachCharStyle(cellFormat, p, charStyles[selectedLevel]);
        addPictureFormat(p, selectedLevel);
    }

    /**
     * Runs when the dialog closes: reopens the owner unless the dialog was confirmed or the owner
     * is an auto template, removes every listener added in buildLayout and buildLinkControls, and
     * drops references to controls and state. The caller's formats elements are cleared and set to
     * null, so nothing may use them afterwards.
     */
    @Override
    protected void extraAction() {
        if (!confirmed && !owner.isAutoTemplate) {
            owner.setVisible(true);
        }
        ok.removeActionListener(this);
        levelCombo.removeActionListener(this);
        positionCombo.removeActionListener(this);
        prevLevelCombo.removeActionListener(this);
        fontButton.removeActionListener(this);
        advancedButton.removeActionListener(this);
        alignSpinner.removeChangeListener(this);
        tabSpinner.removeChangeListener(this);
        indentSpinner.removeChangeListener(this);
        startNumberSpinner.removeChangeListener(this);
        tabSpinner.getEditor().removeInputMethodListener(this);
        alignSpinner.removeDocumentListener();
        tabSpinner.removeDocumentListener();
        indentSpinner.removeDocumentListener();
        tabCheckBox.removeActionListener(this);
        levelList.removeListSelectionListener(this);
        if (textField != null) {
            documentModel.removeDocumentListener(this);
            documentModel = null;
            attrFormat = null;
            textField = null;
        }
        // The advanced controls exist only when buildLinkControls ran.
        if (regularCheckBox != null) {
            linkCombo.removeActionListener(this);
            afterCombo.removeActionListener(this);
            restartCombo.removeActionListener(this);
            regularCheckBox.removeActionListener(this);
            renumberCheckBox.removeActionListener(this);
        }
        setButton(null, null);
        owner = null;
        cellFormat = null;
        previewCell = null;
        formatPanel = null;
        positionPanel = null;
        textPanel = null;
        levelCombo = null;
        positionCombo = null;
        positionLabel = null;
        fontButton = null;
        symbolDialog = null;
        levelList = null;
        alignPanel = null;
        tabPanel = null;
        indentPanel = null;
        alignSpinner = null;
        tabSpinner = null;
        indentSpinner = null;
        startNumberSpinner = null;
        advancedButton = null;
        basicIcon = null;
        advancedIcon = null;
        tabCheckBox = null;
        prevLevelCombo = null;
        regularCheckBox = null;
        renumberCheckBox = null;
        linkCombo = null;
        afterCombo = null;
        restartCombo = null;
        applyCombo = null;
        levelModel = null;
        prevLevelModel = null;
        scopeModel = null;
        metrics = null;
        if (pictureFormats != null) {
            for (int i = 0; i < pictureFormats.length; i++) {
                pictureFormats[i] = null;
            }
            pictureFormats = null;
        }
        if (formats != null) {
            for (int i = 0; i < formats.length; i++) {
                formats[i].clearBuffers();
                formats[i] = null;
            }
            formats = null;
        }
        existingNames = null;
        charStyles = null;
        pictureStyles = null;
        origIndexes = null;
        currentIndexes = null;
        kinds = null;
        typeIndexes = null;
        alignIndexes = null;
        labelChars = null;
        extraTexts = null;
        levelMaps = null;
        levelValues = null;
        defaultValues = null;
        indentValues = null;
        tabValues = null;
    }

    /**
     * Font dialog callback: a null value leaves everything unchanged, and any other value becomes
     * the selected level's style and is returned. For a level on a recent bullet, the style is
     * also applied to that recent entry, saved, and its combo item rebuilt and reselected while
     * updating is set, so onTypeChanged does not reapply the type.
     */
    @Override
    public Object execute(Object value, int arg1, int arg2) {
        if (value == null) return null;
        charStyles[selectedLevel] = (CharacterStyle) value;
        previewCell.applyStyle(charStyles[selectedLevel], selectedLevel);
        previewCell.repaint();
        updating = true;
        if (typeIndexes[selectedLevel] > builtinCount - 1) {
            int oldIdx = typeIndexes[selectedLevel];
            int picIdx = typeIndexes[selectedLevel] - builtinCount;
            AlignParams.applyCharStyle(cellFormat, pictureFormats[picIdx],
                    charStyles[picIdx], levelIndexes[picIdx]);
            AlignParams.saveRecentBullet(owner.mainControl, 0, 53, 5 * picIdx + 1 + 40,
                    pictureFormats[picIdx]);
            levelModel.removeElementAt(builtinCount + picIdx);
            levelModel.insertElementAt(new Object[]{"项目符号",
                    String.valueOf(pictureFormats[picIdx].getText()),
                    AlignParams.buildFont(attrFormat,
                            charStyles[selectedLevel], fontSize)},
                    builtinCount + picIdx);
            levelCombo.setSelectedIndex(oldIdx);
        }
        updating = false;
        refreshTextStyle(false);
        return charStyles[selectedLevel];
    }
}
