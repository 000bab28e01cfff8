package app.attrs;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.hyperlink.dialog.BorderState;
import app.props.ColorScheme;
import emo.doors.AttrTable;
import emo.doors.DoorData;

import java.awt.Color;
import java.util.ArrayList;

import game.commonkit.ColorUtil;

/**
 * The attribute manager of a text document. Attributes are flat arrays of triples (attribute code,
 * then the two shorts of its int value) kept sorted by code; an element's attributes are kept in
 * the document's attribute table, under the table type of the element's kind (mapKind), and the
 * element holds their index there. This class reads and writes single values of such arrays and
 * of attribute sets, and registers attribute arrays in the table. The named styles of the
 * document are kept in row 50 of its store: their names in slot 0, the attributes of style i in
 * slot i + 2.
 */
public class CellFormat {
    /** Attribute table type of the document's own attributes. */
    public static final int DOCUMENT_TYPE = 268435467;
    /** Attribute table type of the attributes of paragraphs and the other branch elements. */
    public static final int PARAGRAPH_TYPE = 268435469;
    /** Attribute table type of the attributes of runs of characters. */
    public static final int RUN_TYPE = 268435470;

    /** The document whose attributes this manages. */
    protected DocumentModel source;
    /** The type of the document. */
    protected int kind;
    /** The attributes last worked out, kept until clearCache. */
    protected short[] attrBuffer;
    protected int cachedIndex = -1;
    private AttrTable table;
    private boolean suspended;
    /**
     * While set, no value counts as inherited when a value is put into attributes, so every value
     * put is kept rather than dropped as equal to the inherited one.
     */
    public boolean dirty;

    public CellFormat(DocumentModel doc, int kind) {
        this.source = doc;
        this.kind = kind;
    }

    public CellFormat(DocumentModel doc) {
        this(doc, doc == null ? 0 : doc.getDocType());
    }

    public CellFormat() {
        this(null, 0);
    }

    public DocumentModel getModel() {
        return this.source;
    }

    /** The attribute table: the one set with setAttrTable, else the document's. */
    public AttrTable getAttrTable() {
        return this.table != null ? this.table : this.source.getAttrTable();
    }

    public void setAttrTable(AttrTable table) {
        this.table = table;
    }

    /** The attribute table type that holds the attributes of elements like run. */
    public static int mapKind(TextRun run) {
        short type = run.getSubType();
        if (type == 0) {
            return DOCUMENT_TYPE;
        }
        return type == 1 ? RUN_TYPE : PARAGRAPH_TYPE;
    }

    /** The value of code in attrs, or Integer.MIN_VALUE when attrs has none. */
    public int getAttrValue(short[] attrs, int code) {
        return StyleUtil.getValue(attrs, code);
    }

    public boolean hasAttr(short[] attrs, int code) {
        return StyleUtil.hasKey(attrs, code);
    }

    public int getAttrValueOf(CellRef cr, int code) {
        return getAttrValue(cr.getRawAttributes(this.source), code);
    }

    /** The bits of mask of the value of code in attrs, or Integer.MIN_VALUE when attrs has none. */
    public int getAttrValueMasked(short[] attrs, int code, int mask) {
        int v = getAttrValue(attrs, code);
        return v == Integer.MIN_VALUE ? v : v & mask;
    }

    /** The bits of mask of the value of code in cr, or Integer.MIN_VALUE when cr has none. */
    protected int getMaskedValueOf(CellRef cr, int code, int mask) {
        int v = getAttrValueOf(cr, code);
        return v == Integer.MIN_VALUE ? v : v & mask;
    }

    /** The value of code in attrs, or in base (the attributes attrs inherit) when attrs has none. */
    protected int resolveValue(short[] attrs, int code, short[] base) {
        int v = getAttrValue(attrs, code);
        return v == Integer.MIN_VALUE && base != null ? getAttrValue(base, code) : v;
    }

    /** The value of code in cr, or in prev when cr has none. */
    public int getAttrValueBetween(CellRef cr, CellRef prev, int code) {
        int v = getAttrValueOf(cr, code);
        if (v == Integer.MIN_VALUE && prev != null) {
            v = getAttrValueOf(prev, code);
        }
        return v;
    }

    /** The value of code in attrs, or in prev when attrs has none. */
    public int getAttrValueWithFallback(short[] attrs, short[] prev, int code) {
        return resolveValue(attrs, code, prev);
    }

    /**
     * Puts code = val into data and returns the array to keep; Integer.MIN_VALUE takes code out.
     * base holds the attributes data inherits; here they change nothing.
     */
    protected short[] putAttr(short[] data, short[] base, int code, int val) {
        if (val == Integer.MIN_VALUE) {
            return StyleUtil.removeAttr(data, code);
        }
        return StyleUtil.putAttr(data, code, val);
    }

    /** Sets code to value in attrs; Integer.MIN_VALUE takes code out. */
    public void setValue(AttributeSet2 attrs, int code, int value) {
        attrs.setAttrs(putAttr(attrs.getRawAttributes(this.source), null, code, value));
    }

    public void setRawValue(AttributeSet2 attrs, int code, int value) {
        attrs.setAttrs(StyleUtil.putAttr(attrs.getRawAttributes(this.source), code, value));
    }

    /** val with the bits of flags set. */
    protected int combineFlags(int val, int flags) {
        return val | flags;
    }

    /** val, or the value of type in model's own attributes (its defaults) when val is unset. */
    protected int resolveDefault(int val, int type, DocumentModel model) {
        if (val != Integer.MIN_VALUE || model == null) {
            return val;
        }
        return getAttrValue(model.getRawAttributes(model), type);
    }

    /** Keeps attrs in the attribute table under type and returns their index. */
    public int register(short[] attrs, int type) {
        return getAttrTable().addAttrs(attrs, type);
    }

    public Object getObjectFromModel(int type, int index) {
        return getAttrTable().getObject(type, index);
    }

    /**
     * The colour scheme of the bullet of cr: attribute 199 holds its index among the schemes kept
     * in the attribute table; null when cr has none.
     */
    public ColorScheme getBulletScheme(CellRef cr) {
        int index = getAttrValueOf(cr, 199);
        if (index < 0) {
            return null;
        }
        return (ColorScheme) getAttrTable().getObject(536870986, index);
    }

    /**
     * The colour scheme the style of cr is bound to: attribute 200 holds its index among the
     * schemes kept in the attribute table; null when cr has none.
     */
    public ColorScheme getDiagonalBorder(CellRef cr) {
        int index = getAttrValueOf(cr, 200);
        if (index < 0) {
            return null;
        }
        return (ColorScheme) getAttrTable().getObject(536870986, index);
    }

    /**
     * The hyperlink of cr: attribute 32728 holds its index in row 30 of the document's store; null
     * when cr has none.
     */
    public BorderState getImageStyle(CellRef cr) {
        int index = getAttrValueOf(cr, 32728);
        if (index < 0) {
            return null;
        }
        return (BorderState) getObjectAt(this.source.getDocument(), 30, index);
    }

    /** Gives attrs the hyperlink link, kept in row 30 of the document's store; null takes it out. */
    public void setImageStyle(AttributeSet2 attrs, BorderState link) {
        setValue(attrs, 32728, link == null ? Integer.MIN_VALUE : this.source.getDocument().indexOfValue(30, link));
    }

    /**
     * The index, in the attribute table, of the attributes of run with those of cr put over them:
     * what run's attribute index becomes when cr is applied to it.
     */
    public int evaluate(TextRun prev, TextRun run, CellRef cr) {
        short[] merged = StyleUtil.mergeAttrs(StyleUtil.copyAttrs(run.getRawAttributes(this.source)), cr.getRawAttributes(this.source));
        return register(merged == null ? new short[0] : merged, mapKind(run));
    }

    /** The attributes of currentSlot with requestFormats put over them. */
    public short[] applyAttributes(TextRun currentSlot, TextRun baseRow, short[] requestFormats) {
        short[] attrs = StyleUtil.copyAttrs(currentSlot.getRawAttributes(this.source));
        if (attrs == null) {
            return StyleUtil.copyAttrs(requestFormats);
        }
        return StyleUtil.mergeAttrs(attrs, requestFormats);
    }

    /** The triples of requestFormats whose values model does not already hold. */
    public short[] filterAttributes(short[] requestFormats, CellRef model) {
        short[] have = model.getRawAttributes(this.source);
        short[] out = new short[0];
        for (int i = 0; requestFormats != null && i < requestFormats.length; i += 3) {
            int v = StyleUtil.decodeValue(requestFormats[i + 1], requestFormats[i + 2]);
            if (!StyleUtil.hasKey(have, requestFormats[i]) || StyleUtil.getValue(have, requestFormats[i]) != v) {
                out = StyleUtil.putAttr(out, requestFormats[i], v);
            }
        }
        return out;
    }

    /** The object kept in row, slot of store. */
    public static Object getObjectAt(DoorData store, int row, int slot) {
        return CellHelper.getValueAt(store, row, slot);
    }

    /** The attributes of the named style index. */
    public short[] getData(int index) {
        if (index < 0) {
            return null;
        }
        return (short[]) getObjectAt(this.source.getDocument(), 50, index + 2);
    }

    public void setDataAt(int index, short[] attrs) {
        CellHelper.setValue(this.source, this.source.getDocument(), 50, index + 2, attrs);
        clearCache();
    }

    /** The number of name slots of the named styles. */
    public int getDefaultCode() {
        Object[] names = (Object[]) getObjectAt(this.source.getDocument(), 50, 0);
        return names == null ? 0 : names.length;
    }

    /** The names of the named styles, without the empty slots. */
    public String[] getNames() {
        String[] all = (String[]) getObjectAt(this.source.getDocument(), 50, 0);
        if (all == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null) {
                list.add(all[i]);
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    public String getStringAt(int index) {
        String[] all = (String[]) getObjectAt(this.source.getDocument(), 50, 0);
        return all == null || index < 0 || index >= all.length ? null : all[index];
    }

    /** The name of named style index (its stored name less the leading type digit), or null. */
    public String getStyleName(int index) {
        String raw = getStringAt(index);
        return raw == null || raw.length() == 0 ? raw : raw.substring(1);
    }

    /** The type of named style index (the digit its stored name begins with), or -1. */
    public int getStyleType(int index) {
        String raw = getStringAt(index);
        return raw == null || raw.length() == 0 ? -1 : Character.digit(raw.charAt(0), 10);
    }

    /** The index of the named style called name (without its type digit), or -1. */
    public int indexOf(String name) {
        String[] all = (String[]) getObjectAt(this.source.getDocument(), 50, 0);
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i] != null && all[i].length() > 0 && all[i].substring(1).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the named style called name, or -1. */
    public int indexOfName(String name) {
        String[] all = (String[]) getObjectAt(this.source.getDocument(), 50, 0);
        for (int i = 0; all != null && i < all.length; i++) {
            if (name.equals(all[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the attributes last worked out. */
    public void clearCache() {
        this.attrBuffer = null;
        this.cachedIndex = -1;
    }

    /** While suspended the manager works nothing out ahead. */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public int getAttr282(CellRef cr) {
        return getAttrValueOf(cr, -282);
    }

    public boolean isFlag277(CellRef cr) {
        return getAttrValueOf(cr, -277) > 0;
    }

    public void setAttr16370(AttributeSet2 attrs, int value) {
        setValue(attrs, 16370, value);
    }

    /** Names the style that follows a paragraph of the style attrs describe (attribute -12). */
    public void setAttr12(AttributeSet2 attrs, int styleIndex) {
        setValue(attrs, -12, styleIndex);
    }

    // ---- single attributes of characters and paragraphs, by name ----

    /** Bold and italic: 1 on, 0 off. */
    public static final int BOLD = -306;
    public static final int ITALIC = -305;
    /** Font size, and that of complex script text, in thousandths of a point. */
    public static final int FONT_SIZE = -304;
    public static final int FONT_SIZE_CS = -302;
    /** Text colour, as the RGB value of the colour. */
    public static final int COLOR = -303;
    public static final int UNDERLINE_TYPE = -301;
    public static final int UNDERLINE_COLOR = -299;
    public static final int STRIKE_TYPE = -298;
    /** 0 on the base line, 1 superscript, 2 subscript. */
    public static final int VERTICAL_POSITION = -297;
    /** Hidden text: 1 on, 0 off. */
    public static final int HIDDEN = -294;
    /** The fonts, as indexes into the font table of the attribute table (FONT_TABLE). */
    public static final int FONT_NAME = 106;
    public static final int ASIAN_FONT_NAME = 107;
    public static final int SYMBOL_FONT_NAME = 109;
    /** Object type of the font names in the attribute table. */
    public static final int FONT_TABLE = 536870972;
    /** Paragraph direction and the vertical alignment of its text. */
    public static final int DIRECTION = -8;
    public static final int VERTICAL_ALIGNMENT = -328;
    /**
     * Indents and spacings: hundredths of a point shifted left by one; the low bit set means the
     * amount is in characters (indents) or lines (spacings) instead.
     */
    public static final int LEFT_INDENT = -327;
    public static final int RIGHT_INDENT = -326;
    public static final int FIRST_LINE_INDENT = -325;
    public static final int SPACE_BEFORE = -324;
    public static final int SPACE_AFTER = -323;
    /** The line spacing rule, and the spacing in hundredths of a point (of a line for rule 5). */
    public static final int LINE_SPACING_RULE = -322;
    public static final int LINE_SPACING = -321;
    public static final int OUTLINE_LEVEL = -507;

    /** The value of code in cr, else the document's default for it (Integer.MIN_VALUE if none). */
    protected int valueOrDefault(CellRef cr, int code) {
        int v = cr == null ? Integer.MIN_VALUE : getAttrValueOf(cr, code);
        return v != Integer.MIN_VALUE ? v : StyleUtil.getAttributeValue(code, this.kind, this.source);
    }

    private static int toThousandths(float points) {
        return Math.round(points * 1000.0F);
    }

    /** An indent or spacing amount as stored: hundredths shifted left, the low bit for units. */
    private static int toMeasure(float amount, boolean units) {
        return (Math.round(amount * 100.0F) << 1) | (units ? 1 : 0);
    }

    private static float fromMeasure(int value) {
        return value == Integer.MIN_VALUE ? 0.0F : (value >> 1) / 100.0F;
    }

    /** The index of name in the font table, added there when new. */
    protected int fontIndex(String name) {
        return getAttrTable().addObject(name, FONT_TABLE);
    }

    /** The name of the font code of cr refers to, or null. */
    protected String fontNameOf(CellRef cr, int code) {
        int index = valueOrDefault(cr, code);
        return index < 0 ? null : (String) getObjectFromModel(FONT_TABLE, index);
    }

    public void setBold(AttributeSet2 attrs, boolean bold) {
        setValue(attrs, BOLD, bold ? 1 : 0);
    }

    public boolean isBold(CellRef cr) {
        return valueOrDefault(cr, BOLD) == 1;
    }

    public void setItalic(AttributeSet2 attrs, boolean italic) {
        setValue(attrs, ITALIC, italic ? 1 : 0);
    }

    public boolean isItalic(CellRef cr) {
        return valueOrDefault(cr, ITALIC) == 1;
    }

    public void setHidden(AttributeSet2 attrs, boolean hidden) {
        setValue(attrs, HIDDEN, hidden ? 1 : 0);
    }

    public boolean isHidden(CellRef cr) {
        return valueOrDefault(cr, HIDDEN) == 1;
    }

    /** Whether cr is hidden, or content when cr does not say. */
    public boolean isFlag294Pair(CellRef cr, CellRef content) {
        return (getAttrValueBetween(cr, content, HIDDEN) & 1) == 1;
    }

    public void setFontSize(AttributeSet2 attrs, float points) {
        setValue(attrs, FONT_SIZE, toThousandths(points));
    }

    /** The font size in points. */
    public float getFontSize(CellRef cr) {
        int v = valueOrDefault(cr, FONT_SIZE);
        return v == Integer.MIN_VALUE ? 0.0F : v / 1000.0F;
    }

    /** The font size of cr, or of prev when cr sets none. */
    public float getFontSize(CellRef cr, CellRef prev) {
        int v = getAttrValueBetween(cr, prev, FONT_SIZE);
        return v == Integer.MIN_VALUE ? getFontSize(null) : v / 1000.0F;
    }

    /** The horizontal scale of characters, in percent; unset means unscaled. */
    public static final int CHAR_SCALE = -290;

    /** The horizontal scale of the characters of cr: 1 is unscaled, 2 double width. */
    public float getFontScale(CellRef cr) {
        int v = valueOrDefault(cr, CHAR_SCALE);
        return v == Integer.MIN_VALUE ? 1.0F : v / 100.0F;
    }

    public void setFontScale(AttributeSet2 attrs, float scale) {
        setValue(attrs, CHAR_SCALE, Math.round(scale * 100.0F));
    }

    public void setFontSizeCs(AttributeSet2 attrs, float points) {
        setValue(attrs, FONT_SIZE_CS, toThousandths(points));
    }

    public void setFontName(AttributeSet2 attrs, String name) {
        setValue(attrs, FONT_NAME, name == null ? Integer.MIN_VALUE : fontIndex(name));
    }

    public String getFontName(CellRef cr) {
        return fontNameOf(cr, FONT_NAME);
    }

    /** The font table index of the font of cr, or of the document default; MIN_VALUE if none. */
    public int getFontIndex(CellRef cr) {
        return valueOrDefault(cr, FONT_NAME);
    }

    public void setFontIndex(AttributeSet2 attrs, int index) {
        setValue(attrs, FONT_NAME, index);
    }

    public void setAsianFontName(AttributeSet2 attrs, String name) {
        setValue(attrs, ASIAN_FONT_NAME, name == null ? Integer.MIN_VALUE : fontIndex(name));
    }

    public String getAsianFontName(CellRef cr) {
        return fontNameOf(cr, ASIAN_FONT_NAME);
    }

    public void setSymbolFontName(AttributeSet2 attrs, String name) {
        setValue(attrs, SYMBOL_FONT_NAME, name == null ? Integer.MIN_VALUE : fontIndex(name));
    }

    public String getSymbolFontName(CellRef cr) {
        return fontNameOf(cr, SYMBOL_FONT_NAME);
    }

    /** The highlight behind text, as the RGB value of its colour. */
    public static final int HIGHLIGHT = -287;
    /** The font of complex script text, as an index into the font table. */
    public static final int COMPLEX_FONT_NAME = 108;

    public void setComplexFontName(AttributeSet2 attrs, String name) {
        setValue(attrs, COMPLEX_FONT_NAME, name == null ? Integer.MIN_VALUE : fontIndex(name));
    }

    public String getComplexFontName(CellRef cr) {
        return fontNameOf(cr, COMPLEX_FONT_NAME);
    }

    /** The stored highlight of cr, Integer.MIN_VALUE when it has none. */
    public int getHighlight(CellRef cr) {
        return getAttrValueOf(cr, HIGHLIGHT);
    }

    public void setHighlight(AttributeSet2 attrs, int highlight) {
        setValue(attrs, HIGHLIGHT, highlight);
    }

    /** The highlight colour of cr, or null when none is set. */
    public Color getColor287(CellRef cr) {
        int v = getAttrValueOf(cr, HIGHLIGHT);
        return v == Integer.MIN_VALUE ? null : ColorUtil.getColor(v);
    }

    /** Sets the text colour; null takes it out. */
    public void setColor(AttributeSet2 attrs, Color color) {
        setValue(attrs, COLOR, color == null ? Integer.MIN_VALUE : color.getRGB());
    }

    /** The text colour, or null when none is set. */
    public Color getColor303(CellRef cr) {
        int v = getAttrValueOf(cr, COLOR);
        return v == Integer.MIN_VALUE ? null : ColorUtil.getColor(v);
    }

    /** The text colour of ref, or of data when ref sets none; null when neither does. */
    public Color getColor303Of(CellRef ref, CellRef data) {
        int v = getAttrValueBetween(ref, data, COLOR);
        return v == Integer.MIN_VALUE ? null : ColorUtil.getColor(v);
    }

    /** The underline colour, or null when none is set. */
    public Color getColor299(CellRef cr) {
        int v = getAttrValueOf(cr, UNDERLINE_COLOR);
        return v == Integer.MIN_VALUE ? null : ColorUtil.getColor(v);
    }

    /** Sets the underline colour; null takes it out. */
    public void setUnderlineColor(AttributeSet2 attrs, Color color) {
        setValue(attrs, UNDERLINE_COLOR, color == null ? Integer.MIN_VALUE : color.getRGB());
    }

    /** The underline colour of cr, or of content when cr sets none; null when neither does. */
    public Color getColor299Pair(CellRef cr, CellRef content) {
        return colorOf(getAttrValueBetween(cr, content, UNDERLINE_COLOR));
    }

    public void setUnderline(AttributeSet2 attrs, int type) {
        setValue(attrs, UNDERLINE_TYPE, type);
    }

    /** The underline type, 0 for none. */
    public int getUnderlineType(CellRef cr) {
        int v = valueOrDefault(cr, UNDERLINE_TYPE);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** The strike-through type, 0 for none. */
    public int getAttr298(CellRef cr) {
        int v = valueOrDefault(cr, STRIKE_TYPE);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** Sets the strike-through type: 0 none, 1 single, 2 double. */
    public void setAttr298(AttributeSet2 attrs, int type) {
        setValue(attrs, STRIKE_TYPE, type);
    }

    /** The capitals of characters: 0 as typed, 1 small capitals, 2 all capitals. */
    public static final int CAPS = -295;

    public void setAttr295(AttributeSet2 attrs, int caps) {
        setValue(attrs, CAPS, caps);
    }

    /**
     * The effects of characters, as bits merged under their value mask when attributes combine:
     * 1 shadow, 2 outline (3 both), 4 emboss, 8 engrave; 0 none.
     */
    public static final int EFFECT_BITS = -296;

    public void setNibble296(AttributeSet2 attrs, int bits) {
        setValue(attrs, EFFECT_BITS, bits);
    }

    /** The effect bits of cr, 0 when unset. */
    public int getNibble296(CellRef cr) {
        int v = valueOrDefault(cr, EFFECT_BITS);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    public void setAttr297(AttributeSet2 attrs, int position) {
        setValue(attrs, VERTICAL_POSITION, position);
    }

    /** 0 on the base line, 1 superscript, 2 subscript. */
    public int getAttr297(CellRef cr) {
        int v = valueOrDefault(cr, VERTICAL_POSITION);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    public boolean isSuperscript(CellRef cr) {
        return getAttr297(cr) == 1;
    }

    public boolean isSubscript(CellRef cr) {
        return getAttr297(cr) == 2;
    }

    /** Puts the text up as superscript, or back on the base line. */
    public void setSuperscript(AttributeSet2 attrs, boolean on) {
        setAttr297(attrs, on ? 1 : 0);
    }

    public void setLeftIndent(AttributeSet2 attrs, float points) {
        setValue(attrs, LEFT_INDENT, toMeasure(points, false));
    }

    public void setLeftIndentChars(AttributeSet2 attrs, float chars) {
        setValue(attrs, LEFT_INDENT, toMeasure(chars, true));
    }

    /** The left indent of cr (see getMeasureOf). */
    public float getMeasure(CellRef cr) {
        return getMeasureOf(cr.getRawAttributes(this.source));
    }

    /** The left indent set in attrs, in points or characters; 0 when they set none. */
    public float getMeasureOf(short[] attrs) {
        return fromMeasure(getAttrValue(attrs, LEFT_INDENT));
    }

    /** Whether the left indent of cr is in characters. */
    public boolean hasFlagBit(CellRef cr) {
        int v = getAttrValueOf(cr, LEFT_INDENT);
        return v != Integer.MIN_VALUE && (v & 1) != 0;
    }

    public void setRightIndent(AttributeSet2 attrs, float points) {
        setValue(attrs, RIGHT_INDENT, toMeasure(points, false));
    }

    public float getRightIndent(CellRef cr) {
        return fromMeasure(valueOrDefault(cr, RIGHT_INDENT));
    }

    public boolean isRightIndentInChars(CellRef cr) {
        int v = valueOrDefault(cr, RIGHT_INDENT);
        return v != Integer.MIN_VALUE && (v & 1) != 0;
    }

    public void setFirstLineIndent(AttributeSet2 attrs, float points) {
        setValue(attrs, FIRST_LINE_INDENT, toMeasure(points, false));
    }

    public void setFirstLineIndentChars(AttributeSet2 attrs, float chars) {
        setValue(attrs, FIRST_LINE_INDENT, toMeasure(chars, true));
    }

    public void setSpaceBefore(AttributeSet2 attrs, float points) {
        setValue(attrs, SPACE_BEFORE, toMeasure(points, false));
    }

    /** The space before paragraphs, in points or lines. */
    public float getSpaceBefore(CellRef cr) {
        return fromMeasure(valueOrDefault(cr, SPACE_BEFORE));
    }

    public void setSpaceAfter(AttributeSet2 attrs, float points) {
        setValue(attrs, SPACE_AFTER, toMeasure(points, false));
    }

    public void setLineSpacingRule(AttributeSet2 attrs, int rule) {
        setValue(attrs, LINE_SPACING_RULE, rule);
    }

    /** The line spacing rule of cr, else the document's default (Integer.MIN_VALUE if none). */
    public int getLineSpacingRule(CellRef cr) {
        return valueOrDefault(cr, LINE_SPACING_RULE);
    }

    /** The spacing between characters, in hundredths of a point. */
    public static final int CHAR_SPACING = -293;

    /** Widens (or, negative, narrows) the spacing between characters by points. */
    public void setCharSpacing(AttributeSet2 attrs, float points) {
        setValue(attrs, CHAR_SPACING, Math.round(points * 100.0F));
    }

    /** The line spacing in hundredths (of a point, or of a line for rule 5). */
    public void setLineSpacing(AttributeSet2 attrs, int hundredths) {
        setValue(attrs, LINE_SPACING, hundredths);
    }

    /** The line spacing in points, or in lines for rule 5. */
    public void setLineSpacing(AttributeSet2 attrs, float spacing) {
        setLineSpacing(attrs, Math.round(spacing * 100.0F));
    }

    public float getLineSpacing(CellRef cr) {
        int v = valueOrDefault(cr, LINE_SPACING);
        return v == Integer.MIN_VALUE ? 0.0F : v / 100.0F;
    }

    public void setDirection(AttributeSet2 attrs, int direction) {
        setValue(attrs, DIRECTION, direction);
    }

    public int getDirection(CellRef cr) {
        return valueOrDefault(cr, DIRECTION);
    }

    /** The alignment of paragraphs. */
    public static final int ALIGNMENT = -329;

    public void setFormatId(AttributeSet2 attrs, int alignment) {
        setValue(attrs, ALIGNMENT, alignment);
    }

    public void setVerticalAlignment(AttributeSet2 attrs, int alignment) {
        setValue(attrs, VERTICAL_ALIGNMENT, alignment);
    }

    public void setOutlineLevel(AttributeSet2 attrs, int level) {
        setValue(attrs, OUTLINE_LEVEL, level);
    }

    public int getOutlineLevel(CellRef cr) {
        return valueOrDefault(cr, OUTLINE_LEVEL);
    }

    // ---- the revision records of text ----

    /**
     * The revisions of text: the index, in the int-array table of the attribute table
     * (INT_ARRAYS), of its revision records. Each record is four ints: the author's index in the
     * author names (row 19, slot 0 of the store), the type (1 inserted, 2 deleted ...), and the
     * high and low words of the encoded date.
     */
    public static final int REVISIONS = 16042;
    /** Object type of the int arrays in the attribute table. */
    public static final int INT_ARRAYS = 536870967;

    /** Sets the revision records of attrs; null takes them out. */
    public void setIntArray(AttributeSet2 attrs, int[] records) {
        StyleUtil.putAttrOnto(attrs, REVISIONS,
                records == null ? Integer.MIN_VALUE : getAttrTable().addObject(records, INT_ARRAYS));
    }

    private int[] recordsAt(int index) {
        return index < 0 ? null : (int[]) getObjectFromModel(INT_ARRAYS, index);
    }

    /** The revision records of cr, or null. */
    public int[] getRevisions(CellRef cr) {
        return recordsAt(getAttrValueOf(cr, REVISIONS));
    }

    /** The revision records of the run attributes kept at index of the attribute table. */
    public int[] getRunAttrs(int index) {
        return recordsAt(getAttrValue(getAttrTable().getAttrs(RUN_TYPE, index), REVISIONS));
    }

    /** The number of records in records. */
    public int countRecords(int[] records) {
        return records == null ? 0 : records.length / 4;
    }

    /** The type of record i of records. */
    public int getRecordValue(int[] records, int i) {
        return records[4 * i + 1];
    }

    /** The name of the author of record i, or null when the name table has none for it. */
    public String getRevisionAuthor(int[] records, int i) {
        Object names = this.source.getDocument().getValue(19, 0);
        int author = records[4 * i];
        if (names instanceof Object[] && author >= 0 && author < ((Object[]) names).length) {
            return (String) ((Object[]) names)[author];
        }
        return null;
    }

    /** records without record i; null when none is left. */
    public int[] removeEntry(int[] records, int i) {
        if (records == null || records.length < 4 * (i + 1)) {
            return records;
        }
        if (records.length == 4) {
            return null;
        }
        int[] out = new int[records.length - 4];
        System.arraycopy(records, 0, out, 0, 4 * i);
        System.arraycopy(records, 4 * i + 4, out, 4 * i, records.length - 4 * i - 4);
        return out;
    }

    // ---- lists, styles and the special indent of paragraphs ----

    /** The list of a paragraph, its level in the list, and 1 to take it out of the list. */
    public static final int LIST_ID = -10;
    public static final int LIST_LEVEL = -54;
    public static final int LIST_OFF = -312;
    /** The index of the named style the attributes are based on. */
    public static final int STYLE_INDEX = -307;
    /**
     * The special indent: positive for a first-line indent, negative for a hanging one, 0 for
     * none; its size is stored as the other indents are.
     */
    public static final int SPECIAL_INDENT = -325;

    public void setListId(AttributeSet2 attrs, int listId) {
        setValue(attrs, LIST_ID, listId);
    }

    /** The list the attributes attrs put their paragraph in, or Integer.MIN_VALUE for none. */
    public int getListId(short[] attrs) {
        return getAttrValue(attrs, LIST_ID);
    }

    /** The list of cr, or Integer.MIN_VALUE when it is in none. */
    public int getListId(CellRef cr) {
        return getListId(cr.getRawAttributes(this.source));
    }

    /** The list of cr, or -1 when it is in none. */
    public int getListIndex(CellRef cr) {
        int v = getListId(cr);
        return v == Integer.MIN_VALUE ? -1 : v;
    }

    public void setListLevel(AttributeSet2 attrs, byte level) {
        setValue(attrs, LIST_LEVEL, level);
    }

    /** The list level in attrs, or -1 when they set none. */
    public byte getListLevel(short[] attrs) {
        int v = getAttrValue(attrs, LIST_LEVEL);
        return v == Integer.MIN_VALUE ? (byte) -1 : (byte) v;
    }

    public byte getListLevel(CellRef cr) {
        return getListLevel(cr.getRawAttributes(this.source));
    }

    /** Takes the paragraph out of its list (while keeping its list and level), or puts it back. */
    public void setListRemoved(AttributeSet2 attrs, boolean removed) {
        setValue(attrs, LIST_OFF, removed ? 1 : 0);
    }

    /** Whether the attributes attrs take their paragraph out of its list. */
    public boolean isListRemoved(short[] attrs) {
        return getAttrValue(attrs, LIST_OFF) == 1;
    }

    public boolean isListRemoved(CellRef cr) {
        return isListRemoved(cr.getRawAttributes(this.source));
    }

    public void setStyleIndex(AttributeSet2 attrs, int index) {
        setValue(attrs, STYLE_INDEX, index);
    }

    /** The named style cr is based on, or Integer.MIN_VALUE. */
    public int getStyleIndex(CellRef cr) {
        return getAttrValueOf(cr, STYLE_INDEX);
    }

    /** The kind of the special indent in attrs: 0 none, 1 first line, 2 hanging. */
    public int getIndentKindOf(short[] attrs) {
        int v = getAttrValue(attrs, SPECIAL_INDENT);
        return v == Integer.MIN_VALUE || v == 0 ? 0 : v > 0 ? 1 : 2;
    }

    /** The size of the special indent in attrs, in points or characters. */
    public float getIndentAmountOf(short[] attrs) {
        int v = getAttrValue(attrs, SPECIAL_INDENT);
        return v == Integer.MIN_VALUE ? 0.0F : Math.abs(v >> 1) / 100.0F;
    }

    public float getIndentAmount(CellRef cr) {
        return getIndentAmountOf(cr.getRawAttributes(this.source));
    }

    /** The special indent of cr: positive for a first-line indent, negative for a hanging one. */
    public float getSignedIndent(CellRef cr) {
        int v = getAttrValueOf(cr, SPECIAL_INDENT);
        return v == Integer.MIN_VALUE ? 0.0F : (v >> 1) / 100.0F;
    }

    /** Whether the special indent of cr is in characters. */
    public boolean isIndentFlagged(CellRef cr) {
        int v = getAttrValueOf(cr, SPECIAL_INDENT);
        return v != Integer.MIN_VALUE && (Math.abs(v) & 1) != 0;
    }

    public int getSpecialIndentType(CellRef cr) {
        return getIndentKindOf(cr.getRawAttributes(this.source));
    }

    /** Sets the special indent: positive for a first-line indent, negative for a hanging one. */
    public void setSignedMeasure(AttributeSet2 attrs, float points) {
        int size = toMeasure(Math.abs(points), false);
        setValue(attrs, SPECIAL_INDENT, points < 0 ? -size : size);
    }

    /** Sets the kind of the special indent (0 none, 1 first line, 2 hanging), keeping its size. */
    public void setSpecialIndentType(AttributeSet2 attrs, int type) {
        int v = attrs.getAttribute(SPECIAL_INDENT);
        int size = v == Integer.MIN_VALUE ? 0 : Math.abs(v);
        setValue(attrs, SPECIAL_INDENT, type == 0 ? 0 : type == 2 ? -size : size);
    }

    /** Sets the size of the special indent in points, keeping its kind (first line when unset). */
    public void setSpecialIndent(AttributeSet2 attrs, float points) {
        int v = attrs.getAttribute(SPECIAL_INDENT);
        int size = toMeasure(Math.abs(points), false);
        setValue(attrs, SPECIAL_INDENT, v != Integer.MIN_VALUE && v < 0 ? -size : size);
    }

    /** In a border record: the width of the line, in hundredths of a point. */
    public static final int EDGE_WIDTH = -203;
    /** In a border record: the colour of the line. */
    public static final int EDGE_COLOR = -204;
    /** In a border record: the line style, negative for none. */
    public static final int EDGE_STYLE = -205;
    /** In a shading or line record: its first colour. */
    public static final int RECORD_COLOR = -212;
    /** In a shading or line record: its second colour. */
    public static final int RECORD_COLOR2 = -229;
    /** In a shading or line record: its pattern (or the theme colour index it uses). */
    public static final int RECORD_PATTERN = -230;

    /** The line style of the border record edge, Integer.MIN_VALUE when it has none. */
    public int getValue205(short[] edge) {
        return getAttrValue(edge, EDGE_STYLE);
    }

    /** Puts the line style into the border record edge and returns the record to keep. */
    public short[] setValue205(int style, short[] edge) {
        return putAttr(edge, null, EDGE_STYLE, style);
    }

    /** The line colour of the border record edge, or null. */
    public Color getColor204(short[] edge) {
        return colorOf(getAttrValue(edge, EDGE_COLOR));
    }

    /** Puts the line colour into the border record edge (null takes it out) and returns the record. */
    public short[] setColor204(Color color, short[] edge) {
        return putAttr(edge, null, EDGE_COLOR, color == null ? Integer.MIN_VALUE : color.getRGB());
    }

    /** The line width of the border record edge in points, 0 when it has none. */
    public float getPercent203(short[] edge) {
        return hundredths(getAttrValue(edge, EDGE_WIDTH));
    }

    /** Puts the line width in points into the border record edge and returns the record to keep. */
    public short[] setPercent203(float width, short[] edge) {
        return putAttr(edge, null, EDGE_WIDTH, Math.round(width * 100.0F));
    }

    /** The pattern of the shading or line record, Integer.MIN_VALUE when it has none. */
    public int getValue230(short[] record) {
        return getAttrValue(record, RECORD_PATTERN);
    }

    /** The first colour of the shading or line record, or null. */
    public Color getColor212(short[] record) {
        return colorOf(getAttrValue(record, RECORD_COLOR));
    }

    /** The second colour of the shading or line record, or null. */
    public Color getColor229(short[] record) {
        return colorOf(getAttrValue(record, RECORD_COLOR2));
    }

    /** In a page record: the width of the page, in hundredths of a point. */
    public static final int PAGE_WIDTH = -30;
    /** In a page record: the paper size code. */
    public static final int PAPER_SIZE = -31;
    /** In a page record: the orientation, 0 landscape and 1 portrait. */
    public static final int ORIENTATION = -39;
    /** In a page record: the distance of the footer from the page edge. */
    public static final int FOOTER_DISTANCE = -40;
    /** In a page record: the distance of the header from the page edge. */
    public static final int HEADER_DISTANCE = -41;
    /** In a page record: where the gutter goes, 0 for none. */
    public static final int GUTTER_MODE = -42;
    /** In a page record: the width of the gutter. */
    public static final int GUTTER = -43;
    /** In a margin record: the right margin (or inset), in hundredths of a point. */
    public static final int RIGHT_MARGIN = -44;
    /** In a margin record: the left margin (or inset). */
    public static final int LEFT_MARGIN = -45;
    /** In a margin record: the bottom margin (or inset). */
    public static final int BOTTOM_MARGIN = -46;
    /** In a margin record: the top margin (or inset). */
    public static final int TOP_MARGIN = -47;

    /** In a page record: the height of the page, in hundredths of a point. */
    public static final int PAGE_HEIGHT = -29;

    /** The page height in the page record attrs, in points. */
    public float getPageHeight(short[] attrs) {
        return hundredths(getAttrValue(attrs, PAGE_HEIGHT));
    }

    public short[] setPageHeight(short[] attrs, float points) {
        return putAttr(attrs, null, PAGE_HEIGHT, Math.round(points * 100.0F));
    }

    public short[] setPageWidth(short[] attrs, float points) {
        return putAttr(attrs, null, PAGE_WIDTH, Math.round(points * 100.0F));
    }

    /** The distance of the header from the top edge, in points. */
    public float getHeaderDistance(short[] attrs) {
        return hundredths(getAttrValue(attrs, HEADER_DISTANCE));
    }

    /** The distance of the footer from the bottom edge, in points. */
    public float getFooterDistance(short[] attrs) {
        return hundredths(getAttrValue(attrs, FOOTER_DISTANCE));
    }

    /** The page width in the page record attrs, in points. */
    public float getPageWidth(short[] attrs) {
        return hundredths(getAttrValue(attrs, PAGE_WIDTH));
    }

    public int getValue31(short[] attrs) {
        return getAttrValue(attrs, PAPER_SIZE);
    }

    /** Puts the paper size code into the page record attrs and returns the record to keep. */
    public short[] setValue31(short[] attrs, int paper) {
        return putAttr(attrs, null, PAPER_SIZE, paper);
    }

    /** The orientation in the page record attrs: 0 landscape, 1 portrait. */
    public int getOrientation(short[] attrs) {
        return getAttrValue(attrs, ORIENTATION);
    }

    public int getOrientation(CellRef cr) {
        return getOrientation(cr.getRawAttributes(this.source));
    }

    public short[] setValue39(short[] attrs, int orientation) {
        return putAttr(attrs, null, ORIENTATION, orientation);
    }

    public short[] setFooterDistance(short[] attrs, float points) {
        return putAttr(attrs, null, FOOTER_DISTANCE, Math.round(points * 100.0F));
    }

    public short[] setHeaderDistance(short[] attrs, float points) {
        return putAttr(attrs, null, HEADER_DISTANCE, Math.round(points * 100.0F));
    }

    /** Where the gutter of the page goes, 0 for none. */
    public int getValue42(AttributeSet2 attrs) {
        return getAttrValue(attrs.getRawAttributes(this.source), GUTTER_MODE);
    }

    public void setValue42(AttributeSet2 attrs, int mode) {
        setValue(attrs, GUTTER_MODE, mode);
    }

    public float getGutter(short[] attrs) {
        return hundredths(getAttrValue(attrs, GUTTER));
    }

    public short[] setGutter(short[] attrs, float points) {
        return putAttr(attrs, null, GUTTER, Math.round(points * 100.0F));
    }

    public float getRightMargin(short[] attrs) {
        return hundredths(getAttrValue(attrs, RIGHT_MARGIN));
    }

    public short[] setRightMargin(short[] attrs, float points) {
        return putAttr(attrs, null, RIGHT_MARGIN, Math.round(points * 100.0F));
    }

    public float getLeftMargin(short[] attrs) {
        return hundredths(getAttrValue(attrs, LEFT_MARGIN));
    }

    public short[] setLeftMargin(short[] attrs, float points) {
        return putAttr(attrs, null, LEFT_MARGIN, Math.round(points * 100.0F));
    }

    public float getBottomMargin(short[] attrs) {
        return hundredths(getAttrValue(attrs, BOTTOM_MARGIN));
    }

    public short[] setPercent46(short[] attrs, float points) {
        return putAttr(attrs, null, BOTTOM_MARGIN, Math.round(points * 100.0F));
    }

    public float getTopMargin(short[] attrs) {
        return hundredths(getAttrValue(attrs, TOP_MARGIN));
    }

    public short[] setTopMargin(short[] attrs, float points) {
        return putAttr(attrs, null, TOP_MARGIN, Math.round(points * 100.0F));
    }

    /** The shading of characters or paragraphs: the index of its record among SHADING_TYPE records. */
    public static final int SHADING = 62;
    /** Attribute table type of the shading (fill) records. */
    public static final int SHADING_TYPE = 268435479;

    /** The shading record that the attributes attrs name, or null when they name none. */
    public short[] getQuaternaryArrayOf(short[] attrs) {
        int index = getAttrValue(attrs, SHADING);
        return index < 0 ? null : getAttrTable().getAttrs(SHADING_TYPE, index);
    }

    /** The shading record of cr, or null. */
    public short[] getQuaternaryArray(CellRef cr) {
        return getQuaternaryArrayOf(cr.getRawAttributes(this.source));
    }

    /** Keeps record among the shading records and names it in attrs; null takes the shading out. */
    public void setQuaternaryArray(AttributeSet2 attrs, short[] record) {
        setValue(attrs, SHADING, record == null ? Integer.MIN_VALUE : getAttrTable().addAttrs(record, SHADING_TYPE));
    }

    /** A stored amount in hundredths as a float, 0 when unset. */
    private static float hundredths(int v) {
        return v == Integer.MIN_VALUE ? 0.0F : v / 100.0F;
    }

    private static Color colorOf(int v) {
        return v == Integer.MIN_VALUE ? null : ColorUtil.getColor(v);
    }
}
