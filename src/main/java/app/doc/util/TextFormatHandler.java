package app.doc.util;

import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.doc.layout.DocumentHelper2;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.system.ActionManager;
import emo.system.AppContext2;
import game.commonkit.ColorUtil;

import java.awt.Color;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the format state of a text editor's selection: loads the character and paragraph format
 * of the caret or of every run of the selection from the document's attributes into its fields
 * (a value that differs between runs becomes mixed: an empty name, -1 or null) and hands them to
 * the actions of the window (tool bar boxes and toggles). Each value has an Unset flag, true until
 * the first run is read, and a Mixed flag, set once two runs differ.
 */
public class TextFormatHandler {

    /** The character scales the scale box lists, as fractions of the normal width. */
    private static final float[] SCALES = {2F, 1.5F, 1F, 0.9F, 0.8F, 0.66F, 0.5F, 0.33F};
    /** The character spacings the spacing box lists, in points. */
    private static final float[] OFFSETS = {0F, 0.5F, 1F, 1.5F, 2F, 3F, 5F, 10F};
    /** The handlers shared by the windows, one a window. */
    private static final Map<AppContext2, TextFormatHandler> SHARED = new WeakHashMap<AppContext2, TextFormatHandler>();

    /** The window whose actions show the format. */
    public AppContext2 context;
    /** The editor whose selection is followed. */
    protected TextEditor owner;
    /** The document of the editor. */
    protected DocumentModel selection;
    /** The attributes of the document. */
    protected CellFormat textSource;
    /** The format handed to the editor's tool bars. */
    protected final FormatState editorState = new FormatState();
    /** The objects (shapes) whose text the format follows; null for the editor's text. */
    protected Object[] targets;

    /** The kind of the last operation on the editor. */
    protected int operation;
    protected long startPosition;
    protected long endPosition;
    /** The selected ranges: the count at index 0, start and end pairs from index 2; null without a selection. */
    protected long[] lineOffsets;
    /** The length of each selected range. */
    protected long[] lineLengths;
    /** Whether the selection holds no character. */
    protected boolean emptySelection = true;
    /** Whether the character at the start is a soft line break. */
    protected boolean softBreak;
    /** Whether a load is running. */
    protected boolean applying;
    /** Whether no run of the selection has been scanned since the last reset. */
    protected boolean pendingRefresh = true;
    private boolean updating;

    protected boolean timingEnabled;
    protected long startTime;
    protected long endTime;

    protected String fontName;
    protected float fontSize;
    protected Color colorValue;
    protected int lineSpacingIndex;
    protected Color highlightColor;
    protected boolean attr306Set;
    protected boolean attr305Set;
    protected boolean underlined;
    protected boolean italic;
    protected boolean strike;
    protected int sizeCode;
    protected Color underlineColor;
    protected Object valueObject;
    protected Object valueObjectOther;
    protected boolean superscript;
    protected boolean subscript;
    protected boolean shadow;
    protected boolean outline;
    protected boolean emboss;
    protected boolean imprint;
    protected boolean allCaps;
    protected boolean smallCaps;
    protected boolean boldFlag;
    /** The character scale, 1 for the normal width. */
    protected float lineSpacing;
    /** The character spacing in points. */
    protected float charSpacing;
    protected String currentFontName;
    /** The style name of the paragraph, used where the runs name no font. */
    protected String fontNameFallback;
    protected int alignmentValue;
    /** The line spacing rule of the paragraph (5: multiple). */
    protected int fontSizeIndex;
    /** The line spacing multiple for rule 5. */
    protected float fontSizeRatio;
    protected int paragraphIndex;
    protected int paragraphFlag;
    protected int styleIndex;
    /** Whether a paragraph of the selection has an order other than the default. */
    protected boolean orderNotDefault;
    /** Whether a run of the selection carries an int array attribute. */
    protected boolean hasIntArray;

    protected boolean textUnset, textMixed;
    protected boolean sizeUnset, sizeMixed;
    protected boolean colorUnset, colorMixed;
    protected boolean lineSpacingIndexUnset, lineSpacingChanged;
    protected boolean attr306Unset, attr306Mixed;
    protected boolean attr305Unset, attr305Mixed;
    protected boolean underlinedUnset, underlinedMixed;
    protected boolean italicUnset, italicMixed;
    protected boolean strikeUnset, strikeMixed;
    protected boolean sizeCodeUnset, sizeCodeMixed;
    protected boolean underlineColorUnset, underlineColorMixed;
    protected boolean valueUnset, valueMixed;
    protected boolean valueOtherUnset, valueOtherMixed;
    protected boolean superscriptUnset, superscriptMixed;
    protected boolean subscriptUnset, subscriptMixed;
    protected boolean shadowUnset, shadowMixed;
    protected boolean outlineUnset, outlineMixed;
    protected boolean embossUnset, embossMixed;
    protected boolean imprintUnset, imprintMixed;
    protected boolean allCapsUnset, allCapsMixed;
    protected boolean smallCapsUnset, smallCapsMixed;
    protected boolean boldUnset, boldMixed;
    protected boolean lineSpacingUnset, lineSpacingMixed;
    protected boolean charSpacingUnset, charSpacingMixed;
    protected boolean currentFontNameUnset, currentFontNameMixed;
    protected boolean fallbackUnset, fallbackMixed;
    protected boolean alignmentUnset, alignmentMixed;
    protected boolean levelUnset, levelMixed;
    protected boolean paragraphIndexUnset, paragraphIndexMixed;
    protected boolean paragraphFlagUnset, paragraphFlagMixed;
    protected boolean borderUnset, borderMixed;

    public TextFormatHandler() {
        resetDefaults();
    }

    public TextFormatHandler(AppContext2 context) {
        this();
        this.context = context;
    }

    public TextFormatHandler(TextEditor editor) {
        this();
        this.owner = editor;
        if (editor != null) {
            this.context = editor.getOwnerControl();
        }
    }

    /** The handler the window shares among its shapes and charts, made on first use. */
    public static TextFormatHandler getSharedInstance(AppContext2 context) {
        synchronized (SHARED) {
            TextFormatHandler handler = SHARED.get(context);
            if (handler == null) {
                handler = new TextFormatHandler(context);
                SHARED.put(context, handler);
            }
            return handler;
        }
    }

    /** Follows the text of objects (the shapes or chart parts selected) and shows their format. */
    public void updateSelection(Object[] objects) {
        this.targets = objects;
        update();
    }

    /** Loads the format of the selection and shows it; a call made while one runs is dropped. */
    public void update() {
        if (updating) {
            return;
        }
        updating = true;
        try {
            updateStatus();
        } finally {
            updating = false;
        }
    }

    public boolean isSelectionEmpty() {
        return emptySelection;
    }

    public boolean isSoftBreak() {
        return softBreak;
    }

    /** Whether an editor holds a selection of text. */
    public boolean isSelectionActive() {
        return owner != null && selection != null && !emptySelection;
    }

    /** Whether an editor shows its caret inside its document, nothing selected. */
    public boolean isCaretActive() {
        return owner != null && emptySelection && isInRange(selection, startPosition);
    }

    public boolean hasObjectSelection() {
        return targets != null && targets.length > 0;
    }

    /** Reads the selection, loads its format and shows it. */
    protected void updateStatus() {
        if (timingEnabled) {
            startTime = System.currentTimeMillis();
        }
        refresh();
        if (selection != null && isInRange(selection, startPosition)) {
            applying = true;
            computeFlags(lineLengths, startPosition, endPosition);
            refreshSelectTextFormat();
            applyPartialFlags();
            applyRangeFlags();
            applyTableFlags();
            applyFontFormats();
            applying = false;
        }
        if (timingEnabled) {
            endTime = System.currentTimeMillis();
        }
    }

    /** Reads the document, the attributes and the selected ranges of the editor. */
    protected void refresh() {
        if (owner == null) {
            return;
        }
        if (owner.getOwnerControl() != null) {
            context = owner.getOwnerControl();
        }
        selection = owner.getDocument();
        textSource = selection == null ? null : selection.getEditor();
        long start = owner.getSelectionStart();
        long end = owner.getSelectionEnd();
        startPosition = Math.min(start, end);
        endPosition = Math.max(start, end);
        lineOffsets = owner.getSelections();
        if (lineOffsets == null) {
            lineLengths = null;
        } else {
            int count = (int) lineOffsets[0];
            lineLengths = new long[count];
            for (int i = 1; i <= count; i++) {
                lineLengths[i - 1] = lineOffsets[2 * i + 1] - lineOffsets[2 * i];
            }
        }
    }

    /** Whether pos lies in doc, its end included. */
    protected boolean isInRange(DocumentModel doc, long pos) {
        return doc != null && pos >= 0 && pos <= doc.getLength();
    }

    /** Sets the selection flags from the lengths of the selected ranges and the start and end. */
    protected void computeFlags(long[] lengths, long start, long end) {
        boolean empty = start == end;
        if (lengths != null) {
            for (long length : lengths) {
                empty &= length == 0;
            }
        }
        emptySelection = empty;
        softBreak = selection != null && start < selection.getLength() && selection.getCharAt(start) == '\u000b';
    }

    /** Loads the format at the caret when nothing is selected, else that of the whole selection. */
    protected void refreshSelectTextFormat() {
        if (emptySelection) {
            loadFormatAt(startPosition);
        } else {
            loadSelection();
        }
    }

    /** Marks the format boxes whose value differs in the selection. */
    protected void applyPartialFlags() {
        ActionManager am = actions();
        if (am == null) {
            return;
        }
        am.setProperty(326, 8, 1, alignmentMixed ? Boolean.TRUE : null);
        am.setProperty(445, 8, 1, levelMixed ? Boolean.TRUE : null);
        am.setProperty(513, 8, 1, italicMixed ? Boolean.TRUE : null);
        am.setProperty(519, 8, 1, boldMixed ? Boolean.TRUE : null);
        am.setProperty(784, 8, 1, strikeMixed ? Boolean.TRUE : null);
    }

    /** Enables the font, colour and size actions as the selection allows. */
    public void applyRangeFlags() {
        setEditorFlag(110, canChangeFont());
        setEditorFlag(113, canChangeTextColor());
        setEditorFlag(125, canChangeFontSize());
    }

    /** Enables the paragraph actions that apply only inside a table. */
    public void applyTableFlags() {
        boolean inTable = isInTable(selection == null ? null : selection.getParagraphAt(startPosition));
        setEditorFlag(326, canChangeFont() && !inTable);
    }

    /** Shows the font name and size in the font boxes. */
    protected void applyFontFormats() {
        ActionManager am = actions();
        if (am == null) {
            return;
        }
        am.setLabel(110, fontName);
        am.setLabel(125, fontSize < 0 ? "" : String.valueOf(fontSize));
    }

    protected void setEditorFlag(int command, boolean enabled) {
        ActionManager am = actions();
        if (am != null) {
            am.setEnabled3(command, enabled);
        }
    }

    public boolean canChangeFont() {
        return textSource != null && (owner == null || owner.isEditable());
    }

    public boolean canChangeTextColor() {
        return canChangeFont() && !hasObjectSelection();
    }

    public boolean canChangeFontSize() {
        return canChangeFont() && (hasObjectSelection() || selection.getLength() > 0);
    }

    /** Hands the loaded values to the editor state and the actions of the window. */
    protected void applyToEditor() {
        editorState.fontName = fontName;
        editorState.fontSize = fontSize;
        editorState.colorValue = colorValue;
        editorState.lineSpacingIndex = lineSpacingIndex;
        editorState.highlightColor = highlightColor;
        editorState.attr306Set = attr306Set;
        editorState.attr305Set = attr305Set;
        editorState.underlined = underlined;
        editorState.italic = italic;
        editorState.strike = strike;
        editorState.sizeCodeSet = sizeCode > 0;
        editorState.fontNameValue = currentFontName != null ? currentFontName : fontNameFallback;
        ActionManager am = actions();
        if (am == null) {
            return;
        }
        am.setSelectedIndex(326, alignmentValue);
        am.setSelectedIndex(312, mapSuperscript(fontSizeIndex, fontSizeRatio));
        am.setSelectedIndex(576, indexOfScale(lineSpacing));
        am.setSelectedIndex(973, indexOfOffset(charSpacing));
        am.setSelectedIndex(514, superscript ? 5 : (subscript ? 6 : -1));
        am.setSelectedFlag(517, allCaps);
        am.setSelectedFlag(518, smallCaps);
    }

    /** Sets the font name shown. */
    public void setFontName(String name) {
        this.fontName = name;
    }

    /**
     * The index of the line spacing box for a line spacing rule and, for rule 5 (multiple), its
     * multiple: multiples of 1, 1.5 and 2 show as single (0), one and a half (1) and double (2).
     */
    protected int mapSuperscript(int rule, float ratio) {
        if (rule == 5) {
            if (ratio == 1F) {
                return 0;
            } else if (ratio == 1.5F) {
                return 1;
            } else if (ratio == 2F) {
                return 2;
            }
        }
        return rule;
    }

    /** The index of scale in the scale box, or -1 when it lists no such scale. */
    protected int indexOfScale(float scale) {
        for (int i = 0; i < SCALES.length; i++) {
            if (SCALES[i] == scale) {
                return i;
            }
        }
        return -1;
    }

    /** The index of spacing in the spacing box, or -1 when it lists no such spacing. */
    protected int indexOfOffset(float spacing) {
        for (int i = 0; i < OFFSETS.length; i++) {
            if (OFFSETS[i] == spacing) {
                return i;
            }
        }
        return -1;
    }

    /** Puts every value back to unread. */
    protected void resetDefaults() {
        fontName = "";
        fontSize = 0;
        colorValue = null;
        lineSpacingIndex = 0;
        highlightColor = null;
        attr306Set = attr305Set = underlined = italic = strike = false;
        sizeCode = 0;
        underlineColor = null;
        valueObject = Boolean.FALSE;
        valueObjectOther = Boolean.FALSE;
        superscript = subscript = shadow = outline = emboss = imprint = false;
        allCaps = smallCaps = boldFlag = false;
        lineSpacing = 1F;
        charSpacing = 0F;
        currentFontName = null;
        fontNameFallback = null;
        alignmentValue = fontSizeIndex = paragraphIndex = paragraphFlag = styleIndex = 0;
        fontSizeRatio = 1F;
        orderNotDefault = hasIntArray = false;
        pendingRefresh = true;

        textUnset = sizeUnset = colorUnset = lineSpacingIndexUnset = true;
        attr306Unset = attr305Unset = underlinedUnset = italicUnset = strikeUnset = true;
        sizeCodeUnset = underlineColorUnset = valueUnset = valueOtherUnset = true;
        superscriptUnset = subscriptUnset = shadowUnset = outlineUnset = embossUnset = imprintUnset = true;
        allCapsUnset = smallCapsUnset = boldUnset = lineSpacingUnset = charSpacingUnset = true;
        currentFontNameUnset = fallbackUnset = alignmentUnset = levelUnset = true;
        paragraphIndexUnset = paragraphFlagUnset = borderUnset = true;

        textMixed = sizeMixed = colorMixed = lineSpacingChanged = false;
        attr306Mixed = attr305Mixed = underlinedMixed = italicMixed = strikeMixed = false;
        sizeCodeMixed = underlineColorMixed = valueMixed = valueOtherMixed = false;
        superscriptMixed = subscriptMixed = shadowMixed = outlineMixed = embossMixed = imprintMixed = false;
        allCapsMixed = smallCapsMixed = boldMixed = lineSpacingMixed = charSpacingMixed = false;
        currentFontNameMixed = fallbackMixed = alignmentMixed = levelMixed = false;
        paragraphIndexMixed = paragraphFlagMixed = borderMixed = false;
    }

    /** Whether the editor has moved to another document since the selection was read. */
    protected boolean isCancelled() {
        return owner != null && owner.getDocument() != selection;
    }

    /** Loads the format of the run and the paragraph at caret. */
    public void loadFormatAt(long caret) {
        resetDefaults();
        TextRun run = selection.getLeafElement(caret);
        TextRun paragraph = selection.getParagraphAt(caret);
        if (paragraph != null) {
            short[] paragraphAttrs = paragraph.getRawAttributes(selection);
            if (run != null) {
                loadCharacterFormat(run.getRawAttributes(selection), paragraphAttrs, caret, isInTable(paragraph));
            }
            loadParagraphFormat(paragraphAttrs, caret);
        }
        applyToEditor();
    }

    /** Loads the format of every run of the selected ranges; values that differ become mixed. */
    public void loadSelection() {
        resetDefaults();
        if (lineOffsets != null) {
            for (int i = 1; i <= lineOffsets[0] && !isCancelled(); i++) {
                scanLeaves(lineOffsets[2 * i], lineOffsets[2 * i + 1]);
            }
        }
        if (pendingRefresh && isInRange(selection, startPosition)) {
            TextRun run = selection.getLeafElement(startPosition);
            TextRun paragraph = selection.getParagraphAt(startPosition);
            if (run != null && paragraph != null) {
                loadCharacterFormat(run.getRawAttributes(selection), paragraph.getRawAttributes(selection), startPosition,
                        isInTable(paragraph));
            }
        }
        applyToEditor();
        applyCaretState(startPosition);
    }

    /**
     * Reads the runs between start and end through checkChanged, ending early once every value
     * it watches is mixed.
     */
    protected void scanLeaves(long start, long end) {
        long pos = start;
        while (pos < end && !isCancelled()) {
            CellCursor cursor = CellCursor.obtain(selection, pos);
            try {
                TextRun run = cursor.getLeaf();
                TextRun paragraph = cursor.getParent();
                if (run == null || paragraph == null || cursor.getEnd() <= pos) {
                    return;
                }
                if (checkChanged(paragraph, isInTable(paragraph), run, cursor, start, end, true)) {
                    return;
                }
                pos = cursor.getEnd();
            } finally {
                CellCursor.release(cursor);
            }
        }
    }

    /** Notes the style toggle that matches the format at pos. */
    protected void applyCaretState(long pos) {
        TextRun run = selection == null ? null : selection.getLeafElement(pos);
        if (run == null || textSource == null) {
            editorState.styleCode = -1;
            return;
        }
        short[] attrs = run.getRawAttributes(selection);
        if (textSource.getAttrValue(attrs, CellFormat.UNDERLINE_TYPE) > 0) {
            editorState.styleCode = 14;
        } else if (textSource.getAttrValue(attrs, CellFormat.ITALIC) == 1) {
            editorState.styleCode = 4;
        } else if (textSource.getAttrValue(attrs, CellFormat.STRIKE_TYPE) > 0) {
            editorState.styleCode = 13;
        } else {
            editorState.styleCode = -1;
        }
    }

    /**
     * Reads the character format of a run (sprms) over its paragraph (sprms2) into the fields;
     * caret is where the run stands.
     */
    public void loadCharacterFormat(short[] sprms, short[] sprms2, long caret, boolean inTable) {
        if (sprms == null || sprms2 == null || textSource == null) {
            return;
        }
        char ch = caret < selection.getLength() ? selection.getCharAt(caret) : ' ';
        fontName = getDisplayText(selection, sprms, sprms2, inTable, new char[] {ch}, 0);
        fontSize = getFontSize(sprms, sprms2, inTable);
        attr306Set = isBoldFormat(sprms, sprms2, inTable);
        attr305Set = isItalicFormat(sprms, sprms2, inTable);
        int color = textSource.getAttrValueWithFallback(sprms, sprms2, CellFormat.COLOR);
        colorValue = color == Integer.MIN_VALUE ? null : ColorUtil.getColor(color);
        int underline = textSource.getAttrValueWithFallback(sprms, sprms2, CellFormat.UNDERLINE_TYPE);
        sizeCode = underline == Integer.MIN_VALUE ? 0 : underline;
        underlined = sizeCode > 0;
        int lineColor = textSource.getAttrValueWithFallback(sprms, sprms2, CellFormat.UNDERLINE_COLOR);
        underlineColor = lineColor == Integer.MIN_VALUE ? null : ColorUtil.getColor(lineColor);
        strike = textSource.getAttrValueWithFallback(sprms, sprms2, CellFormat.STRIKE_TYPE) > 0;
        int position = textSource.getAttrValueWithFallback(sprms, sprms2, CellFormat.VERTICAL_POSITION);
        superscript = position == 1;
        subscript = position == 2;
        italic = attr305Set;
        highlightColor = getColorValue(sprms, sprms2, inTable);
        valueObject = getItalicValue(sprms, sprms2, inTable);
        valueObjectOther = getBoldValue(sprms, sprms2, inTable);
        lineSpacing = getLineSpacingValue(sprms, sprms2, caret, inTable);
        int spacing = textSource.getAttrValueWithFallback(sprms, sprms2, CellFormat.CHAR_SPACING);
        charSpacing = spacing == Integer.MIN_VALUE ? 0F : spacing / 1000F;
        currentFontName = textSource.getStringAt(textSource.getAttrValue(sprms, CellFormat.STYLE_INDEX));
    }

    /** Reads the paragraph format (alignment, line spacing, style name) of sprms into the fields. */
    protected void loadParagraphFormat(short[] sprms, long caret) {
        if (sprms == null || textSource == null) {
            return;
        }
        int align = textSource.getAttrValue(sprms, CellFormat.ALIGNMENT);
        alignmentValue = align == Integer.MIN_VALUE ? 0 : align;
        int rule = textSource.getAttrValue(sprms, CellFormat.LINE_SPACING_RULE);
        fontSizeIndex = rule == Integer.MIN_VALUE ? 0 : rule;
        int spacing = textSource.getAttrValue(sprms, CellFormat.LINE_SPACING);
        fontSizeRatio = spacing == Integer.MIN_VALUE ? 1F : spacing / 100F;
        fontNameFallback = textSource.getStringAt(textSource.getAttrValue(sprms, CellFormat.STYLE_INDEX));
    }

    /**
     * Merges the format of one run (run, over its paragraph atRun) into the fields, the part of
     * its text between start and end; true once every watched value is mixed, so scanning can end.
     */
    protected boolean checkChanged(TextRun atRun, boolean inTable, TextRun run, CellCursor cursor, long start, long end,
            boolean isSelect) {
        short[] core = run.getRawAttributes(selection);
        short[] attrs = atRun.getRawAttributes(selection);
        pendingRefresh = false;
        char[] text = selection.getText(Math.max(start, cursor.getStart()),
                Math.min(end, cursor.getEnd()) - Math.max(start, cursor.getStart())).toString().toCharArray();
        String name = getDisplayText(selection, core, attrs, inTable, text, 0);
        if (textUnset) {
            fontName = name;
            textUnset = false;
        } else if (!textMixed && !fontName.equals(name)) {
            fontName = "";
            textMixed = true;
        }
        float size = getFontSize(core, attrs, inTable);
        if (sizeUnset) {
            fontSize = size;
            sizeUnset = false;
        } else if (!sizeMixed && fontSize != size) {
            fontSize = -1;
            sizeMixed = true;
        }
        boolean bold = isBoldFormat(core, attrs, inTable);
        if (attr306Unset) {
            attr306Set = bold;
            attr306Unset = false;
        } else if (!attr306Mixed && attr306Set != bold) {
            attr306Set = false;
            attr306Mixed = true;
        }
        boolean ital = isItalicFormat(core, attrs, inTable);
        if (attr305Unset) {
            attr305Set = ital;
            attr305Unset = false;
        } else if (!attr305Mixed && attr305Set != ital) {
            attr305Set = false;
            attr305Mixed = true;
        }
        int rgb = textSource.getAttrValueWithFallback(core, attrs, CellFormat.COLOR);
        Color color = rgb == Integer.MIN_VALUE ? null : ColorUtil.getColor(rgb);
        if (colorUnset) {
            colorValue = color;
            colorUnset = false;
        } else if (!colorMixed && (colorValue == null ? color != null : !colorValue.equals(color))) {
            colorValue = null;
            colorMixed = true;
        }
        return textMixed && sizeMixed && attr306Mixed && attr305Mixed && colorMixed;
    }

    /**
     * The font name for the characters dat: type 0 picks the East Asian font where dat holds an
     * ideograph and the Latin font else, type 1 always the East Asian font; "" where none is set.
     */
    public String getDisplayText(DocumentModel document, short[] core_sprms, short[] attr_sprms, boolean inTable, char[] dat,
            int type) {
        boolean asian = type == 1;
        for (int i = 0; !asian && dat != null && i < dat.length; i++) {
            asian = Character.isIdeographic(dat[i]);
        }
        int code = asian ? CellFormat.ASIAN_FONT_NAME : CellFormat.FONT_NAME;
        int index = textSource.getAttrValueWithFallback(core_sprms, attr_sprms, code);
        Object name = index == Integer.MIN_VALUE ? null : textSource.getObjectFromModel(CellFormat.FONT_TABLE, index);
        return name == null ? "" : name.toString();
    }

    /** The font size in points of core over attr. */
    protected float getFontSize(short[] core, short[] attr, boolean inTable) {
        int v = textSource.getAttrValueWithFallback(core, attr, CellFormat.FONT_SIZE);
        return v == Integer.MIN_VALUE ? textSource.getFontSize(null) : v / 1000F;
    }

    protected boolean isBoldFormat(short[] core, short[] attr, boolean inTable) {
        return textSource.getAttrValueWithFallback(core, attr, CellFormat.BOLD) == 1;
    }

    protected boolean isItalicFormat(short[] core, short[] attr, boolean inTable) {
        return textSource.getAttrValueWithFallback(core, attr, CellFormat.ITALIC) == 1;
    }

    /** Whether attribute 51 is on in core over attr, as Boolean.TRUE or Boolean.FALSE. */
    protected Object getBoldValue(short[] core, short[] attr, boolean inTable) {
        return Boolean.valueOf(textSource.getAttrValueWithFallback(core, attr, 51) > 0);
    }

    /** Whether attribute 62 is on in core over attr, as Boolean.TRUE or Boolean.FALSE. */
    protected Object getItalicValue(short[] core, short[] attr, boolean inTable) {
        return Boolean.valueOf(textSource.getAttrValueWithFallback(core, attr, 62) > 0);
    }

    /** The highlight colour of core over attr, or null. */
    protected Color getColorValue(short[] core, short[] attr, boolean inTable) {
        int v = textSource.getAttrValueWithFallback(core, attr, CellFormat.HIGHLIGHT);
        return v == Integer.MIN_VALUE ? null : ColorUtil.getColor(v);
    }

    /** Whether the first entry of a quaternary array is on, as Boolean.TRUE or Boolean.FALSE. */
    protected Object getBoldFromArray(short[] array) {
        return Boolean.valueOf(array != null && array.length > 0 && array[0] != 0);
    }

    /** The colour held in entries 1 and 2 (high and low half) of a quaternary array, or null. */
    protected Color getColorFromArray(short[] array) {
        if (array == null || array.length < 3) {
            return null;
        }
        return ColorUtil.getColor(((array[1] & 0xFFFF) << 16) | (array[2] & 0xFFFF));
    }

    /** The character scale (attribute 290, in hundredths) of core over attr; 1 where none is set. */
    protected float getLineSpacingValue(short[] core, short[] attr, long pos, boolean inTable) {
        int v = textSource.getAttrValueWithFallback(core, attr, -290);
        return v == Integer.MIN_VALUE ? 1F : v / 100F;
    }

    /** The characters of dat from start up to end. */
    protected char[] sliceChars(int start, int end, char[] dat) {
        int from = Math.max(0, Math.min(start, dat.length));
        int to = Math.max(from, Math.min(end, dat.length));
        char[] out = new char[to - from];
        System.arraycopy(dat, from, out, 0, out.length);
        return out;
    }

    private boolean isInTable(TextRun paragraph) {
        return paragraph != null && DocumentHelper2.isTableCell(selection, paragraph.getCellRef());
    }

    private ActionManager actions() {
        return context == null ? null : context.getActionManager();
    }
}
