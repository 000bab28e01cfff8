/*
 * Stores a run of characters with flags, an index and a font size, plus a handle into an attribute
 * table that holds the font name, colour and stored size. setFontAttributes writes those
 * attributes, and createFonts, readFontSize, readFontName and readColor read them back through the
 * table passed in. clone(DoorData, ...) copies the attribute set into the target list's table and
 * gives the copy its own char array. getBytes writes the fields, text and attributes as one byte
 * array.
 */
package g.a2.b.text;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNames;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Disposable;
import emo.doors.Document2;

import app.style2.AttrStyleManager;
import app.dalsavia.RecordStream;
import app.doc.model.DocumentModel;
import app.attrs.AttributeSet2;
import app.attrs.CellHelper;
import app.text.run.CharStyle;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

public class TextElement implements DoorsObject, Disposable {

    private int flags;
    /**
     * Each attribute write returns a new handle, so this field is reassigned after every set.
     */
    private int attrHandle;
    private int index;
    private char[] text;
    /**
     * Kept apart from the size attribute: getPixelSize and getBytes use this field, while
     * createFonts and readFontSize use the stored one.
     */
    private float fontSize;

    public TextElement(String text, int handle, int flags, float fontSize, int index) {
        // Null text throws here.
        this.text = text.toCharArray();
        this.index = index;
        this.attrHandle = handle;
        this.flags = flags;
        this.fontSize = fontSize;
    }

    public TextElement() {
    }

    public void setFontAttributes(DocumentModel model, String name, float fontSize, int colorCode) {

        AttrTable tree = CellHelper.getBook(model);
        // Starts from an empty attribute set, and the edit is recorded against the current list
        // size.
        attrHandle = tree.addAttrs(new short[0], 268435470);
        tree.recordEdit(268435470, -1, model.getDocument().size(), 268435470, attrHandle, model.getDocument().size());

        // 属性键：-304 字号，-303 颜色，107 字体名
        attrHandle = tree.setFloat(268435470, attrHandle, -304, fontSize);

        // The name is stored as an object in its own table, and only its id goes under key 107.
        int fontId = tree.addObject(name, 536870972);
        // Integer.MIN_VALUE is the no-colour value that readColor turns into null.
        attrHandle = tree.setAttribute(268435470, attrHandle, -303, colorCode != Integer.MIN_VALUE ? colorCode : Integer.MIN_VALUE);
        attrHandle = tree.setAttribute(268435470, attrHandle, 107, fontId);
        tree.recordEdit(268435470, -1, model.getDocument().size(), 268435470, attrHandle, model.getDocument().size());
    }

    public String getText() {
        return new String(text);
    }

    public void setText(String text) {
        this.text = text.toCharArray();
    }

    public char[] getChars() {
        // This is the live array, so changes to it alter this element.
        return text;
    }

    public void setChars(char[] text) {
        this.text = text;
    }

    public CompositeFont createFonts(AttrStyleManager styleManager, AttrTable forest2, CharStyle style) {
        String fontName = (String) forest2.getObject(536870972, forest2.getInt(268435470, this.attrHandle, 107));
        String engName = FontNames.DEFAULT_LATIN_FONT;
        String cjkName = FontNames.PRIMARY_ASIAN_FONT;

        // Without a stored name, the default Latin and Asian fonts are used; a CJK name replaces
        // both, and any other name replaces only the Latin one.
        if (fontName != null) {
            engName = fontName;

            if (FontFileParseKit.isCJKFont(fontName)) {
                cjkName = fontName;
            } else {
                FontFileParseKit.isArabicFont(fontName);
            }
        }

        CompositeFont font;

        float point = readFontSize(forest2);

        // Layout type 23 caps the size at style 153's size multiplied by POINT_TO_PIXEL.
        if (style.effects.layoutType == 23) {
            AttributeSet2 attrs2 = new AttributeSet2(styleManager.getAttributes(styleManager.getStyle(153)));
            float small = styleManager.getFontSize(attrs2, attrs2) * DlgUtility.POINT_TO_PIXEL;

            if (small < point) {
                point = small;
            }
        }

        Font charFont = FontCache.getPointFont(engName, Font.PLAIN, point);
        Font langFont = FontCache.getPointFont(cjkName, Font.PLAIN, point);

        // The Latin font fills slots one, three, four and five, and the Asian font fills slots two
        // and six.
        font = FontCache.getCompositeFont(charFont, langFont, charFont, charFont, charFont, langFont);
        return font;
    }

    // 获得原始点大小
    public float readFontSize(AttrTable forest) {
        return forest.getFloat(268435470, this.attrHandle, -304);
    }

    public String readFontName(AttrTable forest) {
        String fontName = (String) forest.getObject(536870972, forest.getInt(268435470, this.attrHandle, 107));

        if (fontName == null) {
            // A missing name gives a fixed default name, never null.
            fontName = "宋体";
        }

        return fontName;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public float getPixelSize() {
        // Scales the field, not the stored attribute.
        return fontSize * DlgUtility.POINT_TO_PIXEL;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public Color readColor(AttrTable forest2) {
        int colorCode = forest2.getInt(268435470, this.attrHandle, -303);
        return colorCode == Integer.MIN_VALUE ? null : ColorUtil.getColor(colorCode);
    }

    public int getAttrHandle() {
        return attrHandle;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public Object clone() {
        try {
            // The copy is shallow, sharing the text array and handle until the list-aware clone
            // replaces both.
            return (TextElement) super.clone();
        } catch (CloneNotSupportedException cne) {
            return null;
        }
    }

    @Override
    public DoorsObject clone(DoorData list, int start, DoorData list2, int index2, int length)    {
        TextElement clonedBean = (TextElement) this.clone();

        // 复制属性
        AttrTable book = list.getBinder().getAttrTable();
        AttrTable book2 = list2.getBinder().getAttrTable();

        // The clone's handle must be valid in the target list's table, so the set is copied there
        // and recorded.
        int attrHandle = AttrTable.copyAttr(book, book2, 268435470, this.getAttrHandle(), list2.size());
        book2.recordEdit(-1, -1, -1, 268435470, attrHandle, list2.size());
        clonedBean.attrHandle = attrHandle;

        // 复制文本
        if (this.text != null) {
            // A private copy, so editing either element's chars leaves the other unchanged.
            char[] newText = new char[this.text.length];
            System.arraycopy(this.text, 0, newText, 0, this.text.length);
            clonedBean.setChars(newText);
        }
        return clonedBean;
    }

    @Override
    public void apply(DoorData list, int index, int length) {
    }

    @Override
    public void blend(DoorData sourceList, int sIndex, DoorData list, int index, int length, int type) {
    }

    @Override
    public int getDoorsObjectType() {
        return 4063232;
    }

    @Override
    public int getInternalType() {
        return 4063232;
    }

    @Override
    public long getLongValue(int type) {
        // Twenty plus two per character; five characters give 30. This throws after dispose.
        return 20 + 2 * text.length;
    }

    @Override
    public void adjustBeforeSave(DoorData list, int index, int length) {
    }

    public void readExtra(DoorData list, int length, Document2 book, int attrType) {
    }

    @Override
    public void adjustAfterOpen(DoorData list, int index, int length) {
    }

    @Override
    public void adjustAfterSave(DoorData list, int index, int length) {
    }

    @Override
    public long writeSegmentHeader(RecordStream out, DoorData list, int index, int length) throws IOException {
        return -1;
    }

    @Override
    public long writeSegment(RecordStream out, long address, DoorData list, int index, int length) throws IOException {
        return -1;
    }

    @Override
    public byte[] getBytes(DoorData list, int type) {
        adjustBeforeSave(list, -1, -1);

        office.binary.codec.ByteWriter ow = new office.binary.codec.ByteWriter();
        // Flags, index and the raw float bits of fontSize each fill four newly reserved bytes,
        // followed by the text bytes and the attribute bytes when present.
        ow.reserve(4);
        office.binary.codec.BinaryCodec.putInt(ow.buffer, ow.position - 4, flags);
        ow.reserve(4);
        office.binary.codec.BinaryCodec.putInt(ow.buffer, ow.position - 4, index);
        ow.reserve(4);
        office.binary.codec.BinaryCodec.putInt(ow.buffer, ow.position - 4, Float.floatToIntBits(fontSize));

        byte[] b = null;

        b = office.binary.codec.BinaryCodec.toBytes(text);
        if (b != null) {
            ow.write(b);
        }

        AttrTable book = list .getBinder().getAttrTable();
        b = book.toBytes(268435470, attrHandle, false, type);
        if (b != null) {
            ow.write(b);
        }

        adjustAfterOpen(list, -1, -1);
        return ow.toByteArray();
    }

    @Override
    public long getSentinel() {
        return -10000;
    }

    @Override
    public void setTimestamp(long paramLong) {
    }

    @Override
    public long getCountOf(int flag1, int flag2, int flag3, int flag4, long address) {
        return -1;
    }

    @Override
    public int getAttrType() {
        return 268435470;
    }

    @Override
    public int getLevel() {
        // Returns the attribute handle.
        return attrHandle;
    }

    @Override
    public void dispose() {
        // Only the text is released, so getText and getLongValue throw afterwards.
        text = null;
    }

}
