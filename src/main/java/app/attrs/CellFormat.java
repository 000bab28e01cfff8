package app.attrs;

import app.chart.style.ChartElement;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.hyperlink.dialog.BorderState;
import app.props.ColorScheme;
import emo.doors.AttrTable;
import emo.doors.DoorData;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import app.text.run.CharStyle;
import g.a2.b.text.TextElement;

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

    /** The type of the document whose attributes this manages. */
    public int getKind() {
        return this.kind;
    }

    /**
     * Makes the manager work for documents of kind (ModeAction sets it with the mode it switches
     * the view and document to); the defaults read for the old kind are dropped.
     */
    public void setKind(int kind) {
        this.kind = kind;
        clearCache();
    }

    /** Whether values put into attributes are all kept (see dirty). */
    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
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
     * what run's attribute index becomes when cr is applied to it (parent, the run that holds it,
     * may be null).
     */
    public int evaluate(TextRun run, TextRun parent, CellRef cr) {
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
    /** Paragraph direction. */
    public static final int DIRECTION = -8;
    /**
     * The outline level of paragraphs: 0 body text, 1 to 9 the levels (the writers give level - 1
     * as the outline level of their formats; heading styles 1 to 9 set it to their number).
     */
    public static final int PARAGRAPH_LEVEL = -328;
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

    /** Whether the attributes attrs (else the document's default) set bold. */
    public boolean isBold(short[] attrs) {
        return getAttrValueSimple(attrs, null, BOLD, false) == 1;
    }

    public void setItalic(AttributeSet2 attrs, boolean italic) {
        setValue(attrs, ITALIC, italic ? 1 : 0);
    }

    public boolean isItalic(CellRef cr) {
        return valueOrDefault(cr, ITALIC) == 1;
    }

    /** The style of the font of cr as java.awt.Font gives it: Font.BOLD and Font.ITALIC bits. */
    public int getFontStyle(CellRef cr) {
        return (isBold(cr) ? Font.BOLD : 0) | (isItalic(cr) ? Font.ITALIC : 0);
    }

    /** Sets bold and italic from the Font.BOLD and Font.ITALIC bits of a java.awt.Font style. */
    public void setFontStyle(AttributeSet2 attrs, int style) {
        setBold(attrs, (style & Font.BOLD) != 0);
        setItalic(attrs, (style & Font.ITALIC) != 0);
    }

    public void setHidden(AttributeSet2 attrs, boolean hidden) {
        setValue(attrs, HIDDEN, hidden ? 1 : 0);
    }

    public boolean isHidden(CellRef cr) {
        return valueOrDefault(cr, HIDDEN) == 1;
    }

    /** Whether the attributes attrs (else the document's default) set hidden text. */
    public boolean isHidden(short[] attrs) {
        return isFlag294Raw(attrs, null, false);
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

    /**
     * The font size in points of the run attributes kept at index of the attribute table (a run's
     * getIndex()); the default size when they set none.
     */
    public float getAttr304(int index) {
        int v = getAttrValue(getAttrTable().getAttrs(RUN_TYPE, index), FONT_SIZE);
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

    /** The name of the font the attributes attrs (else the document's default) set, or null. */
    public String getFontName(short[] attrs) {
        return getFontNameFromTables(attrs, null, false);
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

    /**
     * The font of the high-ANSI characters, as an index into the font table (the HTML writers
     * write it as mso-hansi-font-family under this code, and the complex script font under 108).
     */
    public static final int HANSI_FONT_NAME = 215;

    public String getHAnsiFontName(CellRef cr) {
        return fontNameOf(cr, HANSI_FONT_NAME);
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

    /** Sets the highlight colour; null takes the highlight out. */
    public void setColor287(AttributeSet2 attrs, Color color) {
        setValue(attrs, HIGHLIGHT, color == null ? Integer.MIN_VALUE : color.getRGB());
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

    public boolean isShadow(CellRef cr) {
        return (getNibble296(cr) & 1) != 0;
    }

    public boolean isOutline(CellRef cr) {
        return (getNibble296(cr) & 2) != 0;
    }

    public boolean isEmboss(CellRef cr) {
        return getNibble296(cr) == 4;
    }

    public boolean isEngrave(CellRef cr) {
        return getNibble296(cr) == 8;
    }

    /** Whether the attributes attrs set the shadow bit of the effects. */
    public boolean isShadow(short[] attrs) {
        int v = getAttrValue(attrs, EFFECT_BITS);
        return v != Integer.MIN_VALUE && (v & 1) != 0;
    }

    /** Whether the attributes attrs set the outline bit of the effects. */
    public boolean isOutline(short[] attrs) {
        int v = getAttrValue(attrs, EFFECT_BITS);
        return v != Integer.MIN_VALUE && (v & 2) != 0;
    }

    /** The effect bits attrs hold now, 0 when unset. */
    private static int effectBitsOf(AttributeSet2 attrs) {
        int v = attrs.getAttribute(EFFECT_BITS);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** Turns the shadow on or off; shadow and outline combine, emboss and engrave drop out. */
    public void setShadow(AttributeSet2 attrs, boolean on) {
        int v = effectBitsOf(attrs) & 3;
        setNibble296(attrs, on ? v | 1 : v & ~1);
    }

    /** Turns the outline on or off; shadow and outline combine, emboss and engrave drop out. */
    public void setOutline(AttributeSet2 attrs, boolean on) {
        int v = effectBitsOf(attrs) & 3;
        setNibble296(attrs, on ? v | 2 : v & ~2);
    }

    /** Embosses the characters (no other effect then), or takes the emboss off. */
    public void setEmboss(AttributeSet2 attrs, boolean on) {
        setNibble296(attrs, on ? 4 : effectBitsOf(attrs) == 4 ? 0 : effectBitsOf(attrs));
    }

    /** Engraves the characters (no other effect then), or takes the engraving off. */
    public void setEngrave(AttributeSet2 attrs, boolean on) {
        setNibble296(attrs, on ? 8 : effectBitsOf(attrs) == 8 ? 0 : effectBitsOf(attrs));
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

    /** The right indent the attributes attrs (else the document's default) set. */
    public float getRightIndent(short[] attrs) {
        return fromMeasure(getAttrValueSimple(attrs, null, RIGHT_INDENT, false));
    }

    /** Sets the right indent in characters (the low bit isRightIndentInChars reads). */
    public void setRightIndentChars(AttributeSet2 attrs, float chars) {
        setValue(attrs, RIGHT_INDENT, toMeasure(chars, true));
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

    /** Sets the space before paragraphs in lines (the low bit isSpaceBeforeRelative reads). */
    public void setSpaceBeforeLines(AttributeSet2 attrs, float lines) {
        setValue(attrs, SPACE_BEFORE, toMeasure(lines, true));
    }

    /** Sets the space after paragraphs in lines (the low bit isSpaceAfterRelative reads). */
    public void setSpaceAfterLines(AttributeSet2 attrs, float lines) {
        setValue(attrs, SPACE_AFTER, toMeasure(lines, true));
    }

    /** The space after paragraphs, in points or lines. */
    public float getSpaceAfter(CellRef cr) {
        return fromMeasure(valueOrDefault(cr, SPACE_AFTER));
    }

    /**
     * The companion flags of SPACE_BEFORE and SPACE_AFTER: 1 when the space is automatic (the
     * HTML writers write mso-margin-top-alt / mso-margin-bottom-alt: auto in its place, the
     * layout leaves 5 points), 0 for the stored space.
     */
    public static final int SPACE_BEFORE_AUTO = -309;
    public static final int SPACE_AFTER_AUTO = -308;

    public void setSpaceBeforeAuto(AttributeSet2 attrs, boolean on) {
        setValue(attrs, SPACE_BEFORE_AUTO, on ? 1 : 0);
    }

    /** Whether the space before the paragraph cr is automatic (SPACE_BEFORE_AUTO). */
    public boolean isSpaceBeforeAuto(CellRef cr) {
        return valueOrDefault(cr, SPACE_BEFORE_AUTO) == 1;
    }

    public void setSpaceAfterAuto(AttributeSet2 attrs, boolean on) {
        setValue(attrs, SPACE_AFTER_AUTO, on ? 1 : 0);
    }

    /** Whether the space after the paragraph cr is automatic (SPACE_AFTER_AUTO). */
    public boolean isSpaceAfterAuto(CellRef cr) {
        return valueOrDefault(cr, SPACE_AFTER_AUTO) == 1;
    }

    /** Whether the space before paragraphs of cr is in lines (the low bit of its value). */
    public boolean isSpaceBeforeRelative(CellRef cr) {
        int v = valueOrDefault(cr, SPACE_BEFORE);
        return v != Integer.MIN_VALUE && (v & 1) != 0;
    }

    /** Whether the space after paragraphs of cr is in lines (the low bit of its value). */
    public boolean isSpaceAfterRelative(CellRef cr) {
        int v = valueOrDefault(cr, SPACE_AFTER);
        return v != Integer.MIN_VALUE && (v & 1) != 0;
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
        return hundredths(valueOrDefault(cr, LINE_SPACING));
    }

    /** The line spacing the attributes attrs (else the document's default) set. */
    public float getLineSpacing(short[] attrs) {
        return hundredths(getAttrValueSimple(attrs, null, LINE_SPACING, false));
    }

    public void setDirection(AttributeSet2 attrs, int direction) {
        setValue(attrs, DIRECTION, direction);
    }

    public int getDirection(CellRef cr) {
        return valueOrDefault(cr, DIRECTION);
    }

    /** Whether the paragraph cr runs right to left (DIRECTION 1). */
    public boolean isRightToLeft(CellRef cr) {
        return getDirection(cr) == 1;
    }

    /** Whether the attributes attrs set a right to left paragraph. */
    public boolean isRightToLeft(short[] attrs) {
        return getDirectionOf(attrs) == 1;
    }

    /** The direction set in the attributes attrs, or Integer.MIN_VALUE when they set none. */
    public int getDirectionOf(short[] attrs) {
        return getAttrValue(attrs, DIRECTION);
    }

    /** The alignment of paragraphs. */
    public static final int ALIGNMENT = -329;

    public void setFormatId(AttributeSet2 attrs, int alignment) {
        setValue(attrs, ALIGNMENT, alignment);
    }

    /**
     * The vertical alignment of text in its frame, cell or section: 0 top, 1 centre, 2 justified,
     * 3 bottom (the order of the writers' names for it).
     */
    public static final int VERTICAL_ALIGNMENT = -333;

    public void setVerticalAlignment(AttributeSet2 attrs, int alignment) {
        setValue(attrs, VERTICAL_ALIGNMENT, alignment);
    }

    /** The vertical alignment of cr, 0 (top) when unset. */
    public int getVerticalAlignment(CellRef cr) {
        return intOrZero(valueOrDefault(cr, VERTICAL_ALIGNMENT));
    }

    /** The vertical alignment set in the attributes attrs, or Integer.MIN_VALUE. */
    public int getVerticalAlignment(short[] attrs) {
        return getAttrValue(attrs, VERTICAL_ALIGNMENT);
    }

    public void setOutlineLevel(AttributeSet2 attrs, int level) {
        setValue(attrs, OUTLINE_LEVEL, level);
    }

    public int getOutlineLevel(CellRef cr) {
        return valueOrDefault(cr, OUTLINE_LEVEL);
    }

    /** The outline level the attributes attrs (else the document's default) set. */
    public int getOutlineLevel(short[] attrs) {
        return getAttrValueSimple(attrs, null, OUTLINE_LEVEL, false);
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

    /**
     * The type of record i of records; Integer.MIN_VALUE when there is no such record (no records
     * at all for text without revisions, as ContextMenuController asks of any run).
     */
    public int getRecordValue(int[] records, int i) {
        if (records == null || records.length < 4 * i + 2) {
            return Integer.MIN_VALUE;
        }
        return records[4 * i + 1];
    }

    /** The name of the author of record i, or null when the name table has none for it. */
    public String getRevisionAuthor(int[] records, int i) {
        if (records == null || i < 0 || records.length < 4 * i + 1) {
            return null;
        }
        Object names = this.source.getDocument().getValue(19, 0);
        int author = records[4 * i];
        if (names instanceof Object[] && author >= 0 && author < ((Object[]) names).length) {
            return (String) ((Object[]) names)[author];
        }
        return null;
    }

    /**
     * The encoded date of record i (RevisionTracker.buildAttrEntry writes its high word and its
     * low word, a low word above Integer.MAX_VALUE folded to Integer.MAX_VALUE - low).
     */
    public long getRevisionTime(int[] records, int i) {
        long high = records[4 * i + 2];
        long low = records[4 * i + 3];
        if (low < 0) {
            low = Integer.MAX_VALUE - low;
        }
        return (high << 32) + low;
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

    /**
     * Where the gutter goes for cr (the document itself or a section), else the document's
     * default; 0 when none is set (CssAttributeApplier writes 1 for "top").
     */
    public int getGutterPosition(CellRef cr) {
        return intOrZero(valueOrDefault(cr, GUTTER_MODE));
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

    /**
     * A margin record (the record setDashPattern keeps): the top, bottom, left and right margins in
     * points, then the stored values of the record's codes -43 (gutter), -42 (gutter mode), -41
     * (header distance), -40 (footer distance), -39 (orientation), -38 and -37 as they are. The
     * callers pass the kind's defaults for the last seven; SelectionUtil.updateShapeFrame builds it
     * from the four margins it compared with getTopMargin, getBottomMargin, getLeftMargin and
     * getRightMargin of the old record.
     */
    public short[] buildLayout(float top, float bottom, float left, float right, int gutter, int gutterMode,
            int headerDistance, int footerDistance, int orientation, int value38, int value37) {
        short[] record = setTopMargin(new short[0], top);
        record = setPercent46(record, bottom);
        record = setLeftMargin(record, left);
        record = setRightMargin(record, right);
        record = putAttr(record, null, GUTTER, gutter);
        record = putAttr(record, null, GUTTER_MODE, gutterMode);
        record = putAttr(record, null, HEADER_DISTANCE, headerDistance);
        record = putAttr(record, null, FOOTER_DISTANCE, footerDistance);
        record = putAttr(record, null, ORIENTATION, orientation);
        record = putAttr(record, null, -38, value38);
        return putAttr(record, null, -37, value37);
    }

    /**
     * A page record (the record setOutlinePattern keeps): the paper size code, the page width and
     * height in points, then the stored values of the record's codes -28 and -27 as they are (the
     * callers pass the kind's defaults; SelectionUtil.updateShapeFrame builds it from the width and
     * height it compared with getPageWidth and the height of the old record).
     */
    public short[] createFrame(int paperSize, float width, float height, int value28, int value27) {
        short[] record = setValue31(new short[0], paperSize);
        record = setPageWidth(record, width);
        record = setPageHeight(record, height);
        record = putAttr(record, null, -28, value28);
        return putAttr(record, null, -27, value27);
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

    // ---- the outline level of paragraphs ----

    /** The outline level of cr: 0 body text, 1 to 9 the levels. */
    public int getBorderStyleRef(CellRef cr) {
        int v = valueOrDefault(cr, PARAGRAPH_LEVEL);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** The outline level set in attrs, or Integer.MIN_VALUE when they set none. */
    public int getBorderStyleRefOf(short[] attrs) {
        return getAttrValue(attrs, PARAGRAPH_LEVEL);
    }

    /** Sets the outline level: 0 body text, 1 to 9 the levels; Integer.MIN_VALUE takes it out. */
    public void setBorderStyleRef(AttributeSet2 attrs, int level) {
        setValue(attrs, PARAGRAPH_LEVEL, level);
    }

    // ---- single values of text whose own and style attributes are given as arrays ----

    /**
     * The value of code for text whose own attributes are attrs and whose style's attributes are
     * styleAttrs: the value attrs set, else the one styleAttrs set, else the document's default
     * for it (Integer.MIN_VALUE when there is none). inShape says the text is a shape's; its
     * values are looked up the same way.
     */
    public int getAttrValueSimple(short[] attrs, short[] styleAttrs, int code, boolean inShape) {
        int v = resolveValue(attrs, code, styleAttrs);
        return v != Integer.MIN_VALUE ? v : StyleUtil.getAttributeValue(code, this.kind, this.source);
    }

    private int intOrZero(int v) {
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    /** The effect bits (EFFECT_BITS) of such text, 0 when unset. */
    public int getNibble296Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return intOrZero(getAttrValueSimple(attrs, styleAttrs, EFFECT_BITS, inShape));
    }

    /** 0 on the base line, 1 superscript, 2 subscript. */
    public int getAttr297Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return intOrZero(getAttrValueSimple(attrs, styleAttrs, VERTICAL_POSITION, inShape));
    }

    /** The strike-through type: 0 none, 1 single, 2 double. */
    public int getAttr298Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return intOrZero(getAttrValueSimple(attrs, styleAttrs, STRIKE_TYPE, inShape));
    }

    /** The capitals: 0 as typed, 1 small capitals, 2 all capitals. */
    public int getAttr295Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return intOrZero(getAttrValueSimple(attrs, styleAttrs, CAPS, inShape));
    }

    /** The underline type, 0 for none. */
    public int getAttr301Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return intOrZero(getAttrValueSimple(attrs, styleAttrs, UNDERLINE_TYPE, inShape));
    }

    /** The emphasis mark type, 0 for none. */
    public int getAttr279Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return intOrZero(getAttrValueSimple(attrs, styleAttrs, EMPHASIS, inShape));
    }

    /** The underline colour, or null. */
    public Color getColor299Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return colorOf(getAttrValueSimple(attrs, styleAttrs, UNDERLINE_COLOR, inShape));
    }

    /** The text colour, or null. */
    public Color getColor303Data(short[] attrs, short[] styleAttrs, boolean inShape) {
        return colorOf(getAttrValueSimple(attrs, styleAttrs, COLOR, inShape));
    }

    /** Whether such text is hidden. */
    public boolean isFlag294Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return getAttrValueSimple(attrs, styleAttrs, HIDDEN, inShape) == 1;
    }

    /** The spacing between characters in points, negative when condensed. */
    public float getSize293Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        return hundredths(getAttrValueSimple(attrs, styleAttrs, CHAR_SPACING, inShape));
    }

    /** The horizontal scale of characters: 1 is unscaled. */
    public float getFloat290Raw(short[] attrs, short[] styleAttrs, boolean inShape) {
        int v = getAttrValueSimple(attrs, styleAttrs, CHAR_SCALE, inShape);
        return v == Integer.MIN_VALUE ? 1.0F : v / 100.0F;
    }

    /** The font size in points, 0 when unset. */
    public float getAttr304Data(short[] attrs, short[] styleAttrs, boolean inShape) {
        return thousandths(getAttrValueSimple(attrs, styleAttrs, FONT_SIZE, inShape));
    }

    /** The font size of complex script text in points, 0 when unset. */
    public float getAttr302Data(short[] attrs, short[] styleAttrs, boolean inShape) {
        return thousandths(getAttrValueSimple(attrs, styleAttrs, FONT_SIZE_CS, inShape));
    }

    /** Whether such text is bold. */
    public boolean isAttr306Data(short[] attrs, short[] styleAttrs, boolean inShape) {
        return (getAttrValueSimple(attrs, styleAttrs, BOLD, inShape) & 1) == 1;
    }

    /** Whether such text is italic. */
    public boolean isAttr305Data(short[] attrs, short[] styleAttrs, boolean inShape) {
        return (getAttrValueSimple(attrs, styleAttrs, ITALIC, inShape) & 1) == 1;
    }

    /** Whether complex script text is bold. */
    public boolean isAttr284Data(short[] attrs, short[] styleAttrs, boolean inShape) {
        return (getAttrValueSimple(attrs, styleAttrs, COMPLEX_BOLD, inShape) & 1) == 1;
    }

    /** Whether complex script text is italic. */
    public boolean isAttr283Data(short[] attrs, short[] styleAttrs, boolean inShape) {
        return (getAttrValueSimple(attrs, styleAttrs, COMPLEX_ITALIC, inShape) & 1) == 1;
    }

    private String fontNameAt(int index) {
        return index < 0 ? null : (String) getObjectFromModel(FONT_TABLE, index);
    }

    /** The font name (FONT_NAME) of such text, or null. */
    public String getFontNameFromTables(short[] attrs, short[] styleAttrs, boolean inShape) {
        return fontNameAt(getAttrValueSimple(attrs, styleAttrs, FONT_NAME, inShape));
    }

    /** The Asian font name of such text, or null. */
    public String getAsianFontNameFromTables(short[] attrs, short[] styleAttrs, boolean inShape) {
        return fontNameAt(getAttrValueSimple(attrs, styleAttrs, ASIAN_FONT_NAME, inShape));
    }

    /** The symbol font name of such text, or null. */
    public String getSymbolFontNameFromTables(short[] attrs, short[] styleAttrs, boolean inShape) {
        return fontNameAt(getAttrValueSimple(attrs, styleAttrs, SYMBOL_FONT_NAME, inShape));
    }

    /** The shading record of such text, or null. */
    public short[] getQuaternaryArrayMerged(short[] attrs, short[] styleAttrs, boolean inShape) {
        int index = getAttrValueSimple(attrs, styleAttrs, SHADING, inShape);
        return index < 0 ? null : getAttrTable().getAttrs(SHADING_TYPE, index);
    }

    /**
     * Whether attrs set attribute -277 (while a run sets it, applyAttributes writes its font
     * names, scale and sizes together with their second codes: 110, 111, -275 and -276).
     */
    public boolean isFlag277Raw(short[] attrs) {
        return getAttrValue(attrs, -277) > 0;
    }

    // ---- values of characters, of a run or else of its paragraph ----

    /** The emphasis mark of characters, 0 for none. */
    public static final int EMPHASIS = -279;
    /** Bold and italic of complex script text: 1 on, 0 off. */
    public static final int COMPLEX_BOLD = -284;
    public static final int COMPLEX_ITALIC = -283;
    /**
     * The raising (positive) or lowering (negative) of characters from the base line, in
     * hundredths of a point.
     */
    public static final int CHAR_POSITION = -292;
    /** The smallest font size that is kerned, in thousandths of a point; unset for no kerning. */
    public static final int KERNING = -288;
    /** Characters snap to the document grid: 1 on, 0 off. */
    public static final int SNAP_TO_GRID = -289;

    private int pairValue(CellRef cr, CellRef content, int code) {
        return intOrZero(getAttrValueBetween(cr, content, code));
    }

    /** The unit of a signed amount: 0 none, 1 widened (raised), 2 narrowed (lowered). */
    private static int signOf(int v) {
        return v == Integer.MIN_VALUE || v == 0 ? 0 : v > 0 ? 1 : 2;
    }

    private static float thousandths(int v) {
        return v == Integer.MIN_VALUE ? 0.0F : v / 1000.0F;
    }

    /** The bold value of cr, 0 when unset. */
    public int getAttr306Value(CellRef cr) {
        return intOrZero(valueOrDefault(cr, BOLD));
    }

    public void setAttr306Value(AttributeSet2 attrs, int value) {
        setValue(attrs, BOLD, value);
    }

    public int getAttr306ValueOf(CellRef cr, CellRef content) {
        return pairValue(cr, content, BOLD);
    }

    /** The bold value of complex script text of cr, 0 when unset. */
    public int getAttr284Value(CellRef cr) {
        return intOrZero(valueOrDefault(cr, COMPLEX_BOLD));
    }

    public int getAttr284ValueOf(CellRef cr, CellRef content) {
        return pairValue(cr, content, COMPLEX_BOLD);
    }

    public boolean isAttr284(CellRef cr) {
        return (getAttr284Value(cr) & 1) == 1;
    }

    public void setAttr284(AttributeSet2 attrs, boolean bold) {
        setValue(attrs, COMPLEX_BOLD, bold ? 1 : 0);
    }

    /** Whether the complex script text of cr is italic. */
    public boolean isAttr283(CellRef cr) {
        return (intOrZero(valueOrDefault(cr, COMPLEX_ITALIC)) & 1) == 1;
    }

    public void setAttr283(AttributeSet2 attrs, boolean italic) {
        setValue(attrs, COMPLEX_ITALIC, italic ? 1 : 0);
    }

    /** Whether cr is bold, or content when cr does not say. */
    public boolean isAttr306Pair(CellRef cr, CellRef content) {
        return isAttr306PairFlag(cr, content, false);
    }

    /** Whether cr (or content) is bold; flag lets a subclass leave out what it adds. */
    public boolean isAttr306PairFlag(CellRef cr, CellRef content, boolean flag) {
        return (getAttrValueBetween(cr, content, BOLD) & 1) == 1;
    }

    public boolean isAttr305Pair(CellRef cr, CellRef content) {
        return isAttr305PairFlag(cr, content, false);
    }

    public boolean isAttr305PairFlag(CellRef cr, CellRef content, boolean flag) {
        return (getAttrValueBetween(cr, content, ITALIC) & 1) == 1;
    }

    public boolean isAttr284Pair(CellRef cr, CellRef content) {
        return isAttr284PairFlag(cr, content, false);
    }

    public boolean isAttr284PairFlag(CellRef cr, CellRef content, boolean flag) {
        return (getAttrValueBetween(cr, content, COMPLEX_BOLD) & 1) == 1;
    }

    public boolean isAttr283Pair(CellRef cr, CellRef content) {
        return isAttr283PairFlag(cr, content, false);
    }

    public boolean isAttr283PairFlag(CellRef cr, CellRef content, boolean flag) {
        return (getAttrValueBetween(cr, content, COMPLEX_ITALIC) & 1) == 1;
    }

    /** The font size of complex script text of cr in points, 0 when unset (see setFontSizeCs). */
    public float getAttr302(CellRef cr) {
        return thousandths(valueOrDefault(cr, FONT_SIZE_CS));
    }

    public float getAttr302Of(CellRef cr, CellRef content) {
        return thousandths(getAttrValueBetween(cr, content, FONT_SIZE_CS));
    }

    /** The emphasis mark of cr, 0 for none. */
    public int getAttr279(CellRef cr) {
        return intOrZero(valueOrDefault(cr, EMPHASIS));
    }

    public void setAttr279(AttributeSet2 attrs, int mark) {
        setValue(attrs, EMPHASIS, mark);
    }

    public int getAttr279Pair(CellRef cr, CellRef content) {
        return pairValue(cr, content, EMPHASIS);
    }

    /** The capitals of cr: 0 as typed, 1 small capitals, 2 all capitals. */
    public int getAttr295(CellRef cr) {
        return intOrZero(valueOrDefault(cr, CAPS));
    }

    public boolean isSmallCaps(CellRef cr) {
        return getAttr295(cr) == 1;
    }

    public int getAttr295Pair(CellRef cr, CellRef content) {
        return pairValue(cr, content, CAPS);
    }

    public int getAttr297Pair(CellRef cr, CellRef content) {
        return pairValue(cr, content, VERTICAL_POSITION);
    }

    public int getAttr298Pair(CellRef cr, CellRef content) {
        return pairValue(cr, content, STRIKE_TYPE);
    }

    public int getNibble296Pair(CellRef cr, CellRef content) {
        return pairValue(cr, content, EFFECT_BITS);
    }

    /** The underline type of cr, or of content when cr sets none; 0 for none. */
    public int getAttr301Pair(CellRef cr, CellRef content) {
        return pairValue(cr, content, UNDERLINE_TYPE);
    }

    /** The horizontal scale of cr, or of content when cr sets none: 1 is unscaled. */
    public float getFloat290Pair(CellRef cr, CellRef content) {
        int v = getAttrValueBetween(cr, content, CHAR_SCALE);
        return v == Integer.MIN_VALUE ? 1.0F : v / 100.0F;
    }

    /** The size of the spacing between characters of cr, in points. */
    public float getSize293(CellRef cr) {
        return Math.abs(hundredths(valueOrDefault(cr, CHAR_SPACING)));
    }

    /** The unit of the spacing between characters of cr: 0 normal, 1 expanded, 2 condensed. */
    public int getSign293(CellRef cr) {
        return signOf(valueOrDefault(cr, CHAR_SPACING));
    }

    public float getSize293Pair(CellRef cr, CellRef content) {
        return Math.abs(hundredths(getAttrValueBetween(cr, content, CHAR_SPACING)));
    }

    public int getSign293Pair(CellRef cr, CellRef content) {
        return signOf(getAttrValueBetween(cr, content, CHAR_SPACING));
    }

    /** How far the characters of cr are raised or lowered, in points. */
    public float getSize292(CellRef cr) {
        return Math.abs(hundredths(valueOrDefault(cr, CHAR_POSITION)));
    }

    /** The position of the characters of cr: 0 normal, 1 raised, 2 lowered. */
    public int getSign292(CellRef cr) {
        return signOf(valueOrDefault(cr, CHAR_POSITION));
    }

    public float getSize292Pair(CellRef cr, CellRef content) {
        return Math.abs(hundredths(getAttrValueBetween(cr, content, CHAR_POSITION)));
    }

    public int getSign292Pair(CellRef cr, CellRef content) {
        return signOf(getAttrValueBetween(cr, content, CHAR_POSITION));
    }

    /** How far the characters of cr are raised (positive) or lowered (negative), in points. */
    public float getEscapementOffset(CellRef cr) {
        return hundredths(getAttrValueOf(cr, CHAR_POSITION));
    }

    /** Raises (positive) or lowers (negative) the characters by points; 0 sets them on the line. */
    public void setEscapementOffset(AttributeSet2 attrs, float points) {
        setValue(attrs, CHAR_POSITION, Math.round(points * 100.0F));
    }

    /** The smallest font size of cr that is kerned, in points; 0 for no kerning. */
    public float getFloat288(CellRef cr) {
        return thousandths(valueOrDefault(cr, KERNING));
    }

    /** Sets the smallest font size that is kerned, in points (getFloat288 reads it); 0 for no kerning. */
    public void setKerning(AttributeSet2 attrs, float points) {
        setValue(attrs, KERNING, toThousandths(points));
    }

    public float getFloat288Pair(CellRef cr, CellRef content) {
        return thousandths(getAttrValueBetween(cr, content, KERNING));
    }

    /** Whether the characters of cr snap to the document grid. */
    public boolean isFlag289(CellRef cr) {
        return valueOrDefault(cr, SNAP_TO_GRID) == 1;
    }

    public boolean isFlag289Pair(CellRef cr, CellRef content) {
        return getAttrValueBetween(cr, content, SNAP_TO_GRID) == 1;
    }

    /** The style index that attrs set, or Integer.MIN_VALUE. */
    public int indexOfAttr307(short[] attrs) {
        return getAttrValue(attrs, STYLE_INDEX);
    }

    /** The value of attribute 16370 of cr (see setAttr16370), 0 when unset. */
    public int getAttr16370(CellRef cr) {
        return intOrZero(valueOrDefault(cr, 16370));
    }

    /** The style that follows a paragraph of the style cr describes (see setAttr12). */
    public int getAttr12(CellRef cr) {
        return getAttrValueOf(cr, -12);
    }

    /** The alignment of the paragraph cr (ALIGNMENT), 0 when unset. */
    public int getFormatId(CellRef cr) {
        return intOrZero(valueOrDefault(cr, ALIGNMENT));
    }

    /** The alignment set in the paragraph attributes kept at index of the attribute table. */
    public int getFormatId(int index) {
        return intOrZero(getAttrValue(getAttrTable().getAttrs(PARAGRAPH_TYPE, index), ALIGNMENT));
    }

    private String fontNameBetween(CellRef cr, CellRef content, int code) {
        int v = getAttrValueBetween(cr, content, code);
        return fontNameAt(v != Integer.MIN_VALUE ? v : StyleUtil.getAttributeValue(code, this.kind, this.source));
    }

    /** The (Latin) font name of cr, or of content when cr sets none. */
    public String getFontNameInherited(CellRef cr, CellRef content) {
        return fontNameBetween(cr, content, FONT_NAME);
    }

    /** The Asian font name of cr, or of content when cr sets none. */
    public String getAsianFontNameInherited(CellRef cr, CellRef content) {
        return fontNameBetween(cr, content, ASIAN_FONT_NAME);
    }

    /** The symbol font name of cr, or of content when cr sets none. */
    public String getSymbolFontNameInherited(CellRef cr, CellRef content) {
        return fontNameBetween(cr, content, SYMBOL_FONT_NAME);
    }

    // ---- borders of paragraphs and characters ----

    /**
     * Attribute table type of the border records (each a line record of EDGE_STYLE, EDGE_COLOR
     * and EDGE_WIDTH); the border attributes hold the index of their record.
     */
    public static final int BORDER_TYPE = 268435478;
    /** The borders of paragraphs: top, bottom, left, right and between paragraphs. */
    public static final int TOP_BORDER = 47;
    public static final int BOTTOM_BORDER = 48;
    public static final int LEFT_BORDER = 49;
    public static final int RIGHT_BORDER = 50;
    public static final int BETWEEN_BORDER = 153;
    /** A border record for all four sides of a paragraph, used where no side sets its own. */
    public static final int BOX_BORDER = 151;
    /** The border around characters, and its mirrored copy (see ChartStyle.mirrorType). */
    public static final int CHAR_BORDER = 51;
    public static final int CHAR_BORDER_MIRRORED = 150;

    /** The border record that the attribute code of cr names, or null when it names none. */
    protected short[] borderOf(CellRef cr, int code) {
        int index = getAttrValueOf(cr, code);
        return index < 0 ? null : getAttrTable().getAttrs(BORDER_TYPE, index);
    }

    /** Keeps record among the border records and names it under code; null takes it out. */
    protected void setBorderOf(AttributeSet2 attrs, int code, short[] record) {
        setValue(attrs, code, record == null ? Integer.MIN_VALUE : getAttrTable().addAttrs(record, BORDER_TYPE));
    }

    public short[] getTopBorder(CellRef cr) {
        return borderOf(cr, TOP_BORDER);
    }

    public void setTopBorder(AttributeSet2 attrs, short[] record) {
        setBorderOf(attrs, TOP_BORDER, record);
    }

    public short[] getBottomBorder(CellRef cr) {
        return borderOf(cr, BOTTOM_BORDER);
    }

    public void setBottomBorder(AttributeSet2 attrs, short[] record) {
        setBorderOf(attrs, BOTTOM_BORDER, record);
    }

    public short[] getLeftBorder(CellRef cr) {
        return borderOf(cr, LEFT_BORDER);
    }

    public void setLeftBorder(AttributeSet2 attrs, short[] record) {
        setBorderOf(attrs, LEFT_BORDER, record);
    }

    public short[] getRightBorder(CellRef cr) {
        return borderOf(cr, RIGHT_BORDER);
    }

    public void setRightBorder(AttributeSet2 attrs, short[] record) {
        setBorderOf(attrs, RIGHT_BORDER, record);
    }

    /** The border drawn between paragraphs that share the same borders. */
    public short[] getBetweenBorder(CellRef cr) {
        return borderOf(cr, BETWEEN_BORDER);
    }

    public void setBetweenBorder(AttributeSet2 attrs, short[] record) {
        setBorderOf(attrs, BETWEEN_BORDER, record);
    }

    /** The border record of all four sides of the paragraph cr (BOX_BORDER), or null. */
    public short[] getBoxBorder(CellRef cr) {
        return borderOf(cr, BOX_BORDER);
    }

    public void setBoxBorder(AttributeSet2 attrs, short[] record) {
        setBorderOf(attrs, BOX_BORDER, record);
    }

    /** The border around the characters of cr, or null. */
    public short[] getSecondaryArray(CellRef cr) {
        return borderOf(cr, CHAR_BORDER);
    }

    public void setSecondaryArray(AttributeSet2 attrs, short[] record) {
        setBorderOf(attrs, CHAR_BORDER, record);
    }

    /** The mirrored copy of the border around the characters of cr, or null. */
    public short[] getTertiaryArray(CellRef cr) {
        return borderOf(cr, CHAR_BORDER_MIRRORED);
    }

    public void setTertiaryArray(AttributeSet2 attrs, short[] record) {
        setBorderOf(attrs, CHAR_BORDER_MIRRORED, record);
    }

    /**
     * A border record of the given colour (null for none), line style and width in points, as
     * setColor204, setValue205 and setPercent203 write them.
     */
    public short[] buildBorder(Color color, int style, float width) {
        short[] record = setValue205(style, new short[0]);
        record = setColor204(color, record);
        return setPercent203(width, record);
    }

    // ---- the page records of sections ----

    /**
     * The page size record of a section (PAGE_WIDTH, PAGE_HEIGHT, PAPER_SIZE, ORIENTATION ...) and
     * its margin record (TOP_MARGIN ... HEADER_DISTANCE, GUTTER): each the index of its record
     * among the objects of PAGE_RECORD_TYPE and MARGIN_RECORD_TYPE of the attribute table.
     */
    public static final int PAGE_RECORD = 114;
    public static final int MARGIN_RECORD = 113;
    public static final int PAGE_RECORD_TYPE = 536870965;
    public static final int MARGIN_RECORD_TYPE = 536870964;

    /**
     * The third record of a section (its document grid: GRID_TYPE ...), kept as the page size and
     * margin records are, among the objects of GRID_RECORD_TYPE.
     */
    public static final int GRID_RECORD = 90;
    public static final int GRID_RECORD_TYPE = 536870963;
    /** In a grid record: the kind of grid (2 and 3 with a character pitch). */
    public static final int GRID_TYPE = -36;

    /** The record of type kept under code for cr (or the document default), empty when none. */
    protected short[] sectionRecordOf(CellRef cr, int code, int type) {
        int index = valueOrDefault(cr, code);
        short[] record = index < 0 ? null : (short[]) getObjectFromModel(type, index);
        return record == null ? new short[0] : record;
    }

    /** The page size record of the section of cr; its values read with getPageWidth and the like. */
    public short[] getOutlinePattern(CellRef cr) {
        return sectionRecordOf(cr, PAGE_RECORD, PAGE_RECORD_TYPE);
    }

    /** Keeps the page size record and names it in attrs; null takes it out. */
    public void setOutlinePattern(AttributeSet2 attrs, short[] record) {
        setValue(attrs, PAGE_RECORD, record == null ? Integer.MIN_VALUE : getAttrTable().addObject(record, PAGE_RECORD_TYPE));
    }

    /** The margin record of the section of cr; its values read with getLeftMargin and the like. */
    public short[] getDashPattern(CellRef cr) {
        return sectionRecordOf(cr, MARGIN_RECORD, MARGIN_RECORD_TYPE);
    }

    /** The grid record of the section of cr. */
    public short[] getShadowList(CellRef cr) {
        return sectionRecordOf(cr, GRID_RECORD, GRID_RECORD_TYPE);
    }

    /** Keeps the grid record and names it in attrs; null takes it out. */
    public void setShadowList(AttributeSet2 attrs, short[] record) {
        setValue(attrs, GRID_RECORD, record == null ? Integer.MIN_VALUE : getAttrTable().addObject(record, GRID_RECORD_TYPE));
    }

    /** The kind of grid in the grid record, Integer.MIN_VALUE when it sets none. */
    public int getValue36(short[] record) {
        return getAttrValue(record, GRID_TYPE);
    }

    public short[] setValue36(short[] record, int type) {
        return putAttr(record, null, GRID_TYPE, type);
    }

    /**
     * In a grid record: the character pitch, in hundredths of a point (UofWordExporter reads it as
     * the width of a character where the record sets -34, else takes the default font size).
     */
    public static final int CHAR_PITCH = -34;

    /** The character pitch of the grid record in points, 0 when it sets none. */
    public float getCharPitch(short[] record) {
        return hundredths(getAttrValue(record, CHAR_PITCH));
    }

    /** Keeps the margin record and names it in attrs; null takes it out. */
    public void setDashPattern(AttributeSet2 attrs, short[] record) {
        setValue(attrs, MARGIN_RECORD, record == null ? Integer.MIN_VALUE : getAttrTable().addObject(record, MARGIN_RECORD_TYPE));
    }

    /** The border record that code of the attributes attrs names, or null when they name none. */
    protected short[] borderOf(short[] attrs, int code) {
        int index = getAttrValue(attrs, code);
        return index < 0 ? null : getAttrTable().getAttrs(BORDER_TYPE, index);
    }

    public short[] getTopBorder(short[] attrs) {
        return borderOf(attrs, TOP_BORDER);
    }

    public short[] getBottomBorder(short[] attrs) {
        return borderOf(attrs, BOTTOM_BORDER);
    }

    public short[] getLeftBorder(short[] attrs) {
        return borderOf(attrs, LEFT_BORDER);
    }

    public short[] getRightBorder(short[] attrs) {
        return borderOf(attrs, RIGHT_BORDER);
    }

    public short[] getBetweenBorder(short[] attrs) {
        return borderOf(attrs, BETWEEN_BORDER);
    }

    // ---- tab stops ----

    /**
     * The tab stops of paragraphs: the index of their record among the TAB_RECORD_TYPE objects.
     * TAB_POSITIONS takes the positions of tab stops to clear, in points, as a FLOAT_ARRAYS object;
     * applyAttributes takes them out of the record (a first value Float.MIN_VALUE clears them all).
     */
    public static final int TABS = 145;
    public static final int TAB_POSITIONS = 104;
    public static final int TAB_RECORD_TYPE = 536870969;
    /** Object type of the float arrays in the attribute table. */
    public static final int FLOAT_ARRAYS = 536870968;

    /** The tab stop record of cr, or null. */
    public short[] getTabs(CellRef cr) {
        int index = getAttrValueOf(cr, TABS);
        return index < 0 ? null : (short[]) getObjectFromModel(TAB_RECORD_TYPE, index);
    }

    /** Keeps the tab stop record and names it in attrs; null takes it out. */
    public void setTabs(AttributeSet2 attrs, short[] tabs) {
        setValue(attrs, TABS, tabs == null ? Integer.MIN_VALUE : getAttrTable().addObject(tabs, TAB_RECORD_TYPE));
    }

    /** Clears the tab stops at positions (points); {Float.MIN_VALUE} clears all the paragraph's tab stops. */
    public void setTabPositions(AttributeSet2 attrs, float[] positions) {
        setValue(attrs, TAB_POSITIONS, positions == null ? Integer.MIN_VALUE : getAttrTable().addObject(positions, FLOAT_ARRAYS));
    }

    /**
     * attrs with the attributes of cr put over them, each through putAttr (a value of
     * Integer.MIN_VALUE takes its code out); attrs themselves are left as they were.
     */
    public short[] mergeAttributes(short[] attrs, CellRef cr) {
        short[] out = attrs == null ? new short[0] : StyleUtil.copyAttrs(attrs);
        short[] over = cr == null ? null : cr.getRawAttributes(this.source);
        for (int i = 0; over != null && i + 2 < over.length; i += 3) {
            out = putAttr(out, null, over[i], StyleUtil.decodeValue(over[i + 1], over[i + 2]));
        }
        return out;
    }

    /** The number of revision records of cr, 0 when it has none. */
    public int getRevisionLevel(CellRef cr) {
        return countRecords(getRevisions(cr));
    }

    /** The type of the latest revision of cr (1 inserted, 2 deleted ...), 0 when it has none. */
    public int getRevisionType(CellRef cr) {
        int[] records = getRevisions(cr);
        int n = countRecords(records);
        return n == 0 ? 0 : getRecordValue(records, n - 1);
    }

    /** Whether one of the revisions of cr deleted it. */
    public boolean isDeleted(CellRef cr) {
        int[] records = getRevisions(cr);
        for (int i = 0; i < countRecords(records); i++) {
            if (getRecordValue(records, i) == 2) {
                return true;
            }
        }
        return false;
    }

    /** The value of attribute 16040 of cr (its flag bits), 0 when unset. */
    public int getFlags16040(CellRef cr) {
        return intOrZero(getAttrValueOf(cr, 16040));
    }

    /**
     * The action of cr run on a click (attribute 32726) and on a mouse over (32727): each the
     * index of its object in row 29 of the document's store; null when cr has none.
     */
    public static final int CLICK_ACTION = 32726;
    public static final int HOVER_ACTION = 32727;

    private ChartElement actionAt(CellRef cr, int code) {
        int index = getAttrValueOf(cr, code);
        return index < 0 ? null : (ChartElement) getObjectAt(this.source.getDocument(), 29, index);
    }

    private void setAction(AttributeSet2 attrs, int code, ChartElement action) {
        setValue(attrs, code, action == null ? Integer.MIN_VALUE : this.source.getDocument().indexOfValue(29, action));
    }

    public ChartElement getLinkStyle(CellRef cr) {
        return actionAt(cr, CLICK_ACTION);
    }

    public void setLinkStyle(AttributeSet2 attrs, ChartElement action) {
        setAction(attrs, CLICK_ACTION, action);
    }

    public ChartElement getTextStyle(CellRef cr) {
        return actionAt(cr, HOVER_ACTION);
    }

    public void setTextStyle(AttributeSet2 attrs, ChartElement action) {
        setAction(attrs, HOVER_ACTION, action);
    }

    /**
     * The id a named style carries in its attributes (set as it is stored; the built-in styles
     * keep theirs, as 85 the hyperlink and 86 the followed hyperlink style).
     */
    public static final int STYLE_ID = -271;

    /** The id (STYLE_ID) that the attributes of a named style carry, or Integer.MIN_VALUE. */
    public int getStyleKind(short[] styleAttrs) {
        return getAttrValue(styleAttrs, STYLE_ID);
    }

    /** The index of the named style whose id (STYLE_ID) is id, or -1 when there is none. */
    public int findStyleIndex(int id) {
        int count = getDefaultCode();
        for (int i = 0; i < count; i++) {
            short[] data = getData(i);
            if (data != null && getAttrValue(data, STYLE_ID) == id) {
                return i;
            }
        }
        return -1;
    }

    /** The attributes of the named style whose id is id, or null when there is none. */
    public short[] findStyle(int id) {
        int index = findStyleIndex(id);
        return index < 0 ? null : getData(index);
    }

    /** The named style (STYLE_INDEX) set in the paragraph attributes kept at index of the table. */
    public int getAttr307Index(int index) {
        return getAttrValue(getAttrTable().getAttrs(PARAGRAPH_TYPE, index), STYLE_INDEX);
    }

    /** The east Asian font hint of characters: 1 when their text is laid out as east Asian. */
    public static final int EAST_ASIA_HINT = -58;
    /** The script type of characters (2: complex script). */
    public static final int SCRIPT_TYPE = -616;

    public boolean isFlag58(CellRef cr) {
        return valueOrDefault(cr, EAST_ASIA_HINT) == 1;
    }

    public void setFlag58(AttributeSet2 attrs, boolean on) {
        setValue(attrs, EAST_ASIA_HINT, on ? 1 : 0);
    }

    /** The script type of cr (SCRIPT_TYPE), 0 when unset. */
    public int getAttr616(CellRef cr) {
        return intOrZero(valueOrDefault(cr, SCRIPT_TYPE));
    }

    /**
     * The theme colour of text: the index of its colour in the theme (0 to 11), and the colour
     * scheme that transforms it (its index among the COLOR_SCHEMES objects of the table).
     */
    public static final int THEME_COLOR = -7;
    public static final int THEME_TRANSFORM = 193;
    /** Object type of the colour schemes in the attribute table. */
    public static final int COLOR_SCHEMES = 536870986;

    /** Gives the text of attrs the theme colour index (negative for none), transformed by scheme. */
    public void setColorAndLineStyle(AttributeSet2 attrs, int themeIndex, ColorScheme scheme) {
        setValue(attrs, THEME_COLOR, themeIndex < 0 ? Integer.MIN_VALUE : themeIndex);
        setValue(attrs, THEME_TRANSFORM, scheme == null ? Integer.MIN_VALUE : getAttrTable().addObject(scheme, COLOR_SCHEMES));
    }

    /**
     * Gives the text of attrs the theme colour index (negative for none) and leaves its scheme
     * transform as it is (readers of scheme colours 0-7 take the explicit COLOR out beside it).
     */
    public void setColorIndex(AttributeSet2 attrs, int themeIndex) {
        setValue(attrs, THEME_COLOR, themeIndex < 0 ? Integer.MIN_VALUE : themeIndex);
    }

    // ---- values that AttrStyleManager.fillFormatWith and fillCharProps read (their default is
    // the document kind's default of the same code) ----

    /** Attribute -13: 1 on, 0 off (fillFormatWith's visible). */
    public static final int HIGHLIGHTED = -13;
    /**
     * The writing mode, the direction text runs in (DocxPartWriter writes it as textDirection;
     * fillCharProps reads columns in mode 5).
     */
    public static final int WRITING_MODE = -362;
    /** The alignment and justification that fillCharProps reads from the document. */
    public static final int DOC_ALIGN = -38;
    public static final int DOC_JUSTIFY = -37;
    /** The page flags of fillCharProps (pageCountDummy). */
    public static final int PAGE_FLAGS = -2;

    public boolean isHighlighted(CellRef cr) {
        return valueOrDefault(cr, HIGHLIGHTED) == 1;
    }

    public boolean isHighlighted(short[] attrs) {
        return getAttrValueSimple(attrs, null, HIGHLIGHTED, false) == 1;
    }

    public void setHighlighted(AttributeSet2 attrs, boolean on) {
        setValue(attrs, HIGHLIGHTED, on ? 1 : 0);
    }

    /**
     * Fills cs with the character values of cell for display; options say which values are read
     * from the attributes, the others take the document kind's defaults. This manager reads no
     * attributes: it puts cs back to its defaults and gives it the kind's default line spacing
     * (-406, hundredths of a point, here in pixels) and visibility (HIGHLIGHTED), as
     * AttrStyleManager does for those two when their options are off. AttrStyleManager, the text
     * documents' manager, reads the cell's attributes and the application's settings.
     */
    public void fillFormatWith(FormatOptions options, CellRef cell, CharStyle cs) {
        cs.reset();
        cs.lineSpacing = StyleUtil.getDefaultAttr(-406, this.kind) / 100f * DlgUtility.POINT_TO_PIXEL;
        cs.visible = StyleUtil.getDefaultAttr(HIGHLIGHTED, this.kind) == 1;
    }

    /**
     * Fills cs with all the character values of cell (its callers pass the document): the options
     * are cs's own effects, which the fill's reset puts back to their defaults.
     */
    public void fillFormat(CellRef cell, CharStyle cs) {
        fillFormatWith(cs.effects, cell, cs);
    }

    public int getWritingMode(short[] attrs) {
        return intOrZero(getAttrValueSimple(attrs, null, WRITING_MODE, false));
    }

    /** Sets the writing mode (text direction); 0 is horizontal. */
    public void setWritingMode(AttributeSet2 attrs, int mode) {
        setValue(attrs, WRITING_MODE, mode);
    }

    /** The writing mode (text direction) of cr, 0 (horizontal) when unset. */
    public int getWritingMode(CellRef cr) {
        return intOrZero(valueOrDefault(cr, WRITING_MODE));
    }

    public int getAlign(CellRef cr) {
        return intOrZero(valueOrDefault(cr, DOC_ALIGN));
    }

    public int getJustify(CellRef cr) {
        return intOrZero(valueOrDefault(cr, DOC_JUSTIFY));
    }

    public int getPageFlags(short[] attrs) {
        return intOrZero(getAttrValueSimple(attrs, null, PAGE_FLAGS, false));
    }

    /** The alignment of characters to the line (the writers' font alignment names, 0 to 4). */
    public static final int FONT_ALIGNMENT = -317;
    /**
     * Line breaking flags of paragraphs: value bits (8 east Asian line breaking rules, as
     * AttrStyleManager.applyParagraphFormat reads the kind's default) beside the bits that say
     * which flags are set (0x40 for those rules, as the writers test it).
     */
    public static final int LINE_BREAK_FLAGS = -318;

    public int getFontAlignment(CellRef cr) {
        return intOrZero(valueOrDefault(cr, FONT_ALIGNMENT));
    }

    public int getFontAlignment(short[] attrs) {
        return intOrZero(getAttrValueSimple(attrs, null, FONT_ALIGNMENT, false));
    }

    public void setFontAlignment(AttributeSet2 attrs, int alignment) {
        setValue(attrs, FONT_ALIGNMENT, alignment);
    }

    /** Whether the paragraph cr breaks east Asian lines by their rules (bit 8 of -318). */
    public boolean isKinsoku(CellRef cr) {
        int v = valueOrDefault(cr, LINE_BREAK_FLAGS);
        return v != Integer.MIN_VALUE && (v & 8) != 0;
    }

    /** Whether the attributes attrs (else the kind's default) set east Asian line breaking. */
    public boolean isKinsoku(short[] attrs) {
        int v = getAttrValueSimple(attrs, null, LINE_BREAK_FLAGS, false);
        return v != Integer.MIN_VALUE && (v & 8) != 0;
    }

    /**
     * The colour cr's text shows, or content's when cr sets none; null when neither does. Here
     * the stored text colour; the managers of the document kinds add list, theme and pending
     * colours (ignorePending, loaded and filter are theirs).
     */
    public Color getColorPairFull(CellRef cr, CellRef content, boolean ignorePending, boolean loaded, int filter) {
        return colorOf(getAttrValueBetween(cr, content, COLOR));
    }

    /** The colour cr's text shows (see getColorPairFull). */
    public Color getColorPair(CellRef cr, CellRef content) {
        return getColorPairFull(cr, content, true, false, 0);
    }

    /** Lets go of the document and the attributes worked out; the manager is not used after. */
    public void clearState() {
        clearCache();
        this.source = null;
        this.table = null;
    }

    /** Attribute -386 of cr (read into ParaStyle.marginA by AttrStyleManager.fillCharProps). */
    public int getValue386(CellRef cr) {
        return getAttrValueOf(cr, -386);
    }

    /** Attribute -478 of cr, 0 when unset. */
    public int getAttr478(CellRef cr) {
        return intOrZero(valueOrDefault(cr, -478));
    }

    public void setAttr478(AttributeSet2 attrs, int value) {
        setValue(attrs, -478, value);
    }

    /** Attribute 16659 of cr (a form type), 0 when unset. */
    public int getAttr16659(CellRef cr) {
        return intOrZero(valueOrDefault(cr, 16659));
    }

    public void setAttr16659(AttributeSet2 attrs, int value) {
        setValue(attrs, 16659, value);
    }

    /** Sets the flag of attribute -461. */
    public void setFlag461(AttributeSet2 attrs, boolean on) {
        setValue(attrs, -461, on ? 1 : 0);
    }

    /** Sets the flag of attribute -476. */
    public void setAttr476(AttributeSet2 attrs, boolean on) {
        setValue(attrs, -476, on ? 1 : 0);
    }

    /** Keeps values among the float arrays and names them under -548; null takes them out. */
    public void setFloat548Array(AttributeSet2 attrs, float[] values) {
        setValue(attrs, -548, values == null ? Integer.MIN_VALUE : getAttrTable().addObject(values, FLOAT_ARRAYS));
    }

    /**
     * Attribute -622 of paragraphs, an index (-1 for none): CommandRunner.applyNodeStyle takes it
     * out together with the list (LIST_ID, LIST_LEVEL) where a paragraph keeps a style level, and
     * sets it to -1 with the list where it does not.
     */
    public void setBorderColorIndex(AttributeSet2 attrs, int index) {
        setValue(attrs, -622, index);
    }

    /**
     * The level of a paragraph that is a node of a diagram's text (0 the top level; unset, read
     * as -1, for none). CommandRunner.applyNodeStyle turns it into the outline level (level + 1)
     * as it takes attribute -625 out; a paragraph split off a nested one gets -625 = 0.
     */
    public static final int NODE_LEVEL = -625;

    public int getLevelF(CellRef cr) {
        int v = getAttrValueOf(cr, NODE_LEVEL);
        return v == Integer.MIN_VALUE ? -1 : v;
    }

    public void setLevelF(AttributeSet2 attrs, int level) {
        setValue(attrs, NODE_LEVEL, level);
    }

    /**
     * Paragraph flags of -319, as AttrStyleManager.applyParagraphFormat reads the kind's default:
     * 1 page break before, 2 widow control, 4 no hyphenation, 8 no line numbers, 0x10 contextual
     * spacing, 0x20 snap to grid (the writers test other bits for which of them are set).
     */
    public static final int PARAGRAPH_FLAGS = -319;

    private boolean flagOf(short[] attrs, int code, int bit) {
        int v = getAttrValueSimple(attrs, null, code, false);
        return v != Integer.MIN_VALUE && (v & bit) != 0;
    }

    public boolean isPageBreakBefore(short[] attrs) {
        return flagOf(attrs, PARAGRAPH_FLAGS, 1);
    }

    public boolean isWidowControl(short[] attrs) {
        return flagOf(attrs, PARAGRAPH_FLAGS, 2);
    }

    public boolean isHyphenationSuppressed(short[] attrs) {
        return flagOf(attrs, PARAGRAPH_FLAGS, 4);
    }

    public boolean isLineNumbersSuppressed(short[] attrs) {
        return flagOf(attrs, PARAGRAPH_FLAGS, 8);
    }

    public boolean isContextualSpacing(short[] attrs) {
        return flagOf(attrs, PARAGRAPH_FLAGS, 0x10);
    }

    public boolean isSnapToGrid(short[] attrs) {
        return flagOf(attrs, PARAGRAPH_FLAGS, 0x20);
    }

    /** Line flags of -318 (see LINE_BREAK_FLAGS): 2 mirror indents, 4 adjust the right indent. */
    public boolean isMirrorIndents(short[] attrs) {
        return flagOf(attrs, LINE_BREAK_FLAGS, 2);
    }

    public boolean isAdjustRightIndent(short[] attrs) {
        return flagOf(attrs, LINE_BREAK_FLAGS, 4);
    }

    /** Overflow punctuation (0x10) and word wrap (0x20) of -318. */
    public boolean isOverflowPunctuation(short[] attrs) {
        return flagOf(attrs, LINE_BREAK_FLAGS, 0x10);
    }

    public boolean isWordWrap(short[] attrs) {
        return flagOf(attrs, LINE_BREAK_FLAGS, 0x20);
    }

    // ---- the same flags read on the attributes of a run or paragraph cr ----

    public boolean isPageBreakBefore(CellRef cr) {
        return isPageBreakBefore(cr.getRawAttributes(this.source));
    }

    public boolean isWidowControl(CellRef cr) {
        return isWidowControl(cr.getRawAttributes(this.source));
    }

    public boolean isHyphenationSuppressed(CellRef cr) {
        return isHyphenationSuppressed(cr.getRawAttributes(this.source));
    }

    public boolean isLineNumbersSuppressed(CellRef cr) {
        return isLineNumbersSuppressed(cr.getRawAttributes(this.source));
    }

    public boolean isContextualSpacing(CellRef cr) {
        return isContextualSpacing(cr.getRawAttributes(this.source));
    }

    public boolean isSnapToGrid(CellRef cr) {
        return isSnapToGrid(cr.getRawAttributes(this.source));
    }

    public boolean isOverflowPunctuation(CellRef cr) {
        return isOverflowPunctuation(cr.getRawAttributes(this.source));
    }

    public boolean isAdjustRightIndent(CellRef cr) {
        return isAdjustRightIndent(cr.getRawAttributes(this.source));
    }

    /**
     * Keep flags of paragraphs, as AttrStyleManager.applyParagraphFormat reads them (and the
     * kind's default): 2 keep the lines together, 4 keep with the next paragraph.
     */
    public static final int KEEP_FLAGS = -320;

    public boolean isKeepLinesTogether(CellRef cr) {
        return flagOf(cr.getRawAttributes(this.source), KEEP_FLAGS, 2);
    }

    public boolean isKeepWithNext(CellRef cr) {
        return flagOf(cr.getRawAttributes(this.source), KEEP_FLAGS, 4);
    }

    /**
     * Sets or clears bit of the flags under code in attrs; the other bits keep the value attrs
     * hold (else the kind's default, as the readers above fall back to it).
     */
    private void setFlagOf(AttributeSet2 attrs, int code, int bit, boolean on) {
        int v = getAttrValueSimple(attrs.getRawAttributes(this.source), null, code, false);
        if (v == Integer.MIN_VALUE) {
            v = 0;
        }
        setValue(attrs, code, on ? v | bit : v & ~bit);
    }

    public void setPageBreakBefore(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, PARAGRAPH_FLAGS, 1, on);
    }

    public void setWidowControl(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, PARAGRAPH_FLAGS, 2, on);
    }

    public void setHyphenationSuppressed(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, PARAGRAPH_FLAGS, 4, on);
    }

    public void setContextualSpacing(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, PARAGRAPH_FLAGS, 0x10, on);
    }

    public void setSnapToGrid(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, PARAGRAPH_FLAGS, 0x20, on);
    }

    public void setKeepWithNext(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, KEEP_FLAGS, 4, on);
    }

    /** Turns the east Asian line breaking rules of paragraphs on or off (bit 8, see isKinsoku). */
    public void setKinsoku(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, LINE_BREAK_FLAGS, 8, on);
    }

    public void setOverflowPunctuation(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, LINE_BREAK_FLAGS, 0x10, on);
    }

    public void setWordWrap(AttributeSet2 attrs, boolean on) {
        setFlagOf(attrs, LINE_BREAK_FLAGS, 0x20, on);
    }

    /**
     * The list numbers of a numbered paragraph: the number of level i under LEVEL_NUMBERS + i for
     * the levels 0 to the paragraph's own (ListNumbering.setLevelPositions and
     * CellFormatter.storeNumbers write them and take the deeper ones out).
     */
    public static final int LEVEL_NUMBERS = 16372;
    /** The start index of level i under LEVEL_STARTS + i (ListNumbering.setLevelStarts; -1 none). */
    public static final int LEVEL_STARTS = 16747;

    /**
     * The list numbers of levels 0 to level kept on cr (nine entries, 0 where none is kept), or
     * null when cr keeps none.
     */
    public int[] getLevelPositions(CellRef cr, byte level) {
        short[] attrs = cr == null ? null : cr.getRawAttributes(this.source);
        if (attrs == null || level < 0 || level > 8 || !hasAttr(attrs, LEVEL_NUMBERS)) {
            return null;
        }
        int[] numbers = new int[9];
        for (int i = 0; i <= level; i++) {
            int v = getAttrValue(attrs, LEVEL_NUMBERS + i);
            numbers[i] = v == Integer.MIN_VALUE ? 0 : v;
        }
        return numbers;
    }

    /**
     * The start indexes of the nine levels kept on cr (-1 where none is kept), or null when cr
     * keeps none; level is the paragraph's own level (0 to 8).
     */
    public int[] getLevelStarts(CellRef cr, byte level) {
        short[] attrs = cr == null ? null : cr.getRawAttributes(this.source);
        if (attrs == null || level < 0 || level > 8) {
            return null;
        }
        int[] starts = new int[9];
        boolean any = false;
        for (int i = 0; i < 9; i++) {
            int v = getAttrValue(attrs, LEVEL_STARTS + i);
            starts[i] = v == Integer.MIN_VALUE ? -1 : v;
            any |= v != Integer.MIN_VALUE;
        }
        return any ? starts : null;
    }

    /**
     * The kind of a paragraph: 0 a paragraph that holds a linked shape (its index under 16048, which
     * FtRangeAttr.clone copies for kind 0), -48 the anchor paragraph of an embedded object (the
     * index of the object among row 91 of the document's store under code -48, as ObjectClipHandler
     * writes it and ClipboardHelper reads it); RangeEditor counts kinds 0, 1 and -48 as
     * plain-format paragraphs. Unset for a plain text paragraph.
     */
    public static final int PARAGRAPH_KIND = -311;
    /**
     * The index, among the shapes in row 49 of the document's store, of the shape that a character
     * (the '\b' that stands for it in the text) anchors: ObjectNode reads the picture of such a
     * character as the row 49 object at this index, LineBreakLayout and Binder take it out of the
     * attributes they copy.
     */
    public static final int OBJECT_INDEX = 32732;

    /** The kind of the paragraph cr (see PARAGRAPH_KIND), Integer.MIN_VALUE when it has none. */
    public int getOrder(CellRef cr) {
        return getAttrValueOf(cr, PARAGRAPH_KIND);
    }

    /** The paragraph kind the attributes attrs set, Integer.MIN_VALUE when they set none. */
    public int getOrder(short[] attrs) {
        return getAttrValue(attrs, PARAGRAPH_KIND);
    }

    /** Sets the paragraph kind; Integer.MIN_VALUE takes it out. */
    public void setOrder(AttributeSet2 attrs, int kind) {
        setValue(attrs, PARAGRAPH_KIND, kind);
    }

    /**
     * Characters combined in two lines (east Asian layout), attribute -487 of runs, what its callers
     * call the border weight: 2 where the run is combined, 0 off. With it go the kind of brackets
     * around the combined characters (-488) and the id of the combined group (-489): DocxPartWriter
     * writes them as eastAsianLayout (combine, combineBrackets, id), FontStyleWriter as
     * text-combine; the callers copy the three together to the text they insert after such a run,
     * and SelectionUtil, Binder and LineBreakLayout take them out together.
     */
    public static final int BORDER_WEIGHT = -487;
    public static final int COMBINE_BRACKETS = -488;
    public static final int COMBINE_ID = -489;

    /** The border weight of cr (see BORDER_WEIGHT), Integer.MIN_VALUE when cr sets none. */
    public int getBorderWidth(CellRef cr) {
        return getAttrValueOf(cr, BORDER_WEIGHT);
    }

    /** The border weight set in the attributes attrs, Integer.MIN_VALUE when they set none. */
    public int getBorderWidth(short[] attrs) {
        return getAttrValue(attrs, BORDER_WEIGHT);
    }

    public void setBorderWidth(AttributeSet2 attrs, int weight) {
        setValue(attrs, BORDER_WEIGHT, weight);
    }

    /** The brackets around the combined characters of cr (COMBINE_BRACKETS), MIN_VALUE if unset. */
    public int getBorderColor(CellRef cr) {
        return getAttrValueOf(cr, COMBINE_BRACKETS);
    }

    public void setBorderColor(AttributeSet2 attrs, int brackets) {
        setValue(attrs, COMBINE_BRACKETS, brackets);
    }

    /** The id of the combined group of cr (COMBINE_ID), Integer.MIN_VALUE if unset. */
    public int getBorderStyle3(CellRef cr) {
        return getAttrValueOf(cr, COMBINE_ID);
    }

    public void setBorderStyle3(AttributeSet2 attrs, int id) {
        setValue(attrs, COMBINE_ID, id);
    }

    /**
     * The mark of a comment's anchor character: 1 on, 0 off. CommentManager sets it on the comment's
     * character (code 7); TextEditController and LineBreakLayout take -141 out of the
     * attributes of text typed or broken after such a character.
     */
    public static final int COMMENT_MARK = -141;

    /** Whether cr is a comment's anchor character (COMMENT_MARK). */
    public boolean isFlagC(CellRef cr) {
        return getAttrValueOf(cr, COMMENT_MARK) == 1;
    }

    public void setFlagC(AttributeSet2 attrs, boolean on) {
        setValue(attrs, COMMENT_MARK, on ? 1 : 0);
    }

    /**
     * The phonetic guide of characters: the index of its TextElement in row 33 of the document's
     * store (WordCounter counts the element's text with the characters, ObjectNode writes its name
     * after them, AttributeSnapshot clears the row 33 entries the runs name under this code).
     */
    public static final int PHONETIC_GUIDE = 32733;

    /** The phonetic guide element of cr, or null when cr has none. */
    public TextElement getPinyinElement(CellRef cr) {
        int index = getAttrValueOf(cr, PHONETIC_GUIDE);
        return index < 0 ? null : (TextElement) getObjectAt(this.source.getDocument(), 33, index);
    }

    /**
     * Gives attrs the phonetic guide element, kept in row 33 of the document's store; null takes
     * it out (as the callers that drop a guide remove PHONETIC_GUIDE).
     */
    public void setPinyinElement(AttributeSet2 attrs, TextElement element) {
        setValue(attrs, PHONETIC_GUIDE, element == null ? Integer.MIN_VALUE : this.source.getDocument().indexOfValue(33, element));
    }

    /** The index of the shape that cr anchors (see OBJECT_INDEX), -2 when it anchors none. */
    public int getObjectIndex(CellRef cr) {
        int v = getAttrValueOf(cr, OBJECT_INDEX);
        return v == Integer.MIN_VALUE ? -2 : v;
    }

    /**
     * Keeps, under type, the attributes of an element based on named style styleIndex and nothing
     * else (none at all for a negative styleIndex), and returns their index: TextEditUtil gives new
     * paragraphs style 0 and new runs -1 this way.
     */
    public int registerDefault(int styleIndex, int type) {
        short[] attrs = styleIndex < 0 ? new short[0] : StyleUtil.putAttr(new short[0], STYLE_INDEX, styleIndex);
        return register(attrs, type);
    }

    /** A stored amount in hundredths as a float, 0 when unset. */
    private static float hundredths(int v) {
        return v == Integer.MIN_VALUE ? 0.0F : v / 100.0F;
    }

    private static Color colorOf(int v) {
        return v == Integer.MIN_VALUE ? null : ColorUtil.getColor(v);
    }
}
