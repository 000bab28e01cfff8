/*
 * Translates cell styles to and from records in the document's attribute table, including the
 * per-side pattern and color scheme of the extended cell style. indexOfStyle handles writing: it
 * saves sub-records, gathers their ids and scalar values as key/value pairs, and flushes them into
 * one style-entry record. saveParagraphAttrs builds the side record, with encodeBorder encoding
 * each defined side into its own sub-record. putStyle reads in the other direction: it takes flag
 * and shadow from the entry, then passes each sub-record index to a loader. applyParagraphAttr
 * decodes the sides using the keys encodeBorder writes, and getCellStyleFlag caches decoded styles
 * that carry content.
 */
package app.sheet.style;

import app.dalsavia.AppState;
import app.format2.CellStyle2;
import app.props.ColorScheme;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;

import java.awt.Color;

/**
 * Stores and loads cell styles, including one record per side, through the attribute table.
 * <p>
 * 通过属性表存取单元格样式，每条边各有一条记录。
 */
public class StyleRecordAdapter extends AttributeStore {
    /**
     * Record type of the side records; the literal 268435478 used below is the same value.
     */
    private static final int RECORD_TYPE_STYLE_TABLE = 268435478;
    /**
     * Record type of the style entry that indexOfStyle writes and readFlag and readShadow read;
     * the literal 268435484 used below is the same value.
     */
    private static final int RECORD_TYPE_STYLE_ENTRY = 268435484;
    /**
     * Attribute keys of the sides. The methods below use the literals 52 to 57 directly, in this
     * order: top, bottom, left, right, diagonal down, diagonal up.
     */
    private static final int TOP_BORDER_ID = 52;
    private static final int BOTTOM_BORDER_ID = 53;
    private static final int LEFT_BORDER_ID = 54;
    private static final int RIGHT_BORDER_ID = 55;
    private static final int DIAGONAL_DOWN_ID = 56;
    private static final int DIAGONAL_UP_ID = 57;
    /**
     * Editor view passed to the constructor; dispose clears only this field.
     */
    private SpreadsheetView workbook;
    private AttrTable recordWriter;
    private AppState autoCalcGuard;

    /**
     * Caches the editor's app state and document context once. Every later read and write uses
     * these two objects from the editor passed here.
     */
    public StyleRecordAdapter(SpreadsheetView editor, DoorData doors) {
        super((CellEditor2) editor, doors);
        workbook = editor;
        autoCalcGuard = workbook.getAppState();
        recordWriter = workbook.getDocContext();
    }

    /**
     * Narrows the base lookup to the extended type; a style of any other type yields null rather
     * than the base object.
     */
    @Override
    public CellStyle getCellStyle(int index) {
        CellStyle2 s = super.getCellStyle(index);
        if (s instanceof CellStyle) {
            return (CellStyle)s;
        }
        return null;
    }

    /**
     * Indexes below 1 give null. While a paint is pending, a freshly decoded style is returned
     * without touching the cache and without a content check. Otherwise a cached style is returned
     * when present. On a miss the style is decoded, then cached and returned only if it has
     * content or a flag, so an empty style yields null and is decoded again on the next call.
     */
    @Override
    public CellStyle2 getCellStyleFlag(int index, boolean create) {
        if (index < 1) {
            return null;
        }
        if (workbook.isPaintPending()) {
            return putStyle(index, null);
        }
        CellStyle2 s = findBaseCached(index);
        if (s != null) {
            return s;
        }
        // s is null here, so putStyle allocates a new CellStyle.
        s = putStyle(index, s);
        if (s.hasStyleContentOrFlag()) {
            putBaseCached(index, s);
            return s;
        }
        return null;
    }

    /**
     * Fills out, or a new CellStyle when out is null, from the style entry at index; an index
     * below 1 or an out of the base type yields null. Flag and shadow come straight from the
     * entry. The five ints fetched next are indexes handed on to loaders, the second of which
     * decodes the sides in applyParagraphAttr.
     */
    @Override
    public CellStyle2 putStyle(int index, CellStyle2 out) {
        if (index < 1) {
            return null;
        }
        if (out != null && !(out instanceof CellStyle)) {
            return null;
        }
        if (out == null) {
            out = new CellStyle(workbook.getDocument());
        }
        CellStyle s = (CellStyle)out;
        readFlag(index, s);
        readShadow(index, s);
        int a = getLineSpacing(index);
        int b = getSpaceBefore(index);
        int c = getSpaceAfter(index);
        int d = getIndent(index);
        int e = getFontSize(index);
        applyBorderAttr(a, s);
        applyParagraphAttr(b, s);
        applyFrameAttr(c, s);
        applyTextAttr(d, s);
        readComment(e, s);
        return s;
    }

    /**
     * Writes the extended style as one style-entry record and returns its id; other style types
     * use the base method, and null gives -1. Sub-records are saved first, and their ids are
     * paired under keys 26, 10, 18 and 25, each only when the id is at least 1. Order, flag and
     * shadow values go in under 19, 213 and 9 only when their has-flags are set.
     */
    @Override
    public int indexOfStyle(CellStyle2 style) {
        if (style == null) {
            return -1;
        }
        if (style instanceof CellStyle) {
            // The current auto-calc setting is kept so it can be put back once the record is
            // written.
            boolean cache = autoCalcGuard.isAutoCalc();
            autoCalcGuard.setAutoCalc(true);
            CellStyle s = (CellStyle)style;
            ShortPairBuffer tb = recordWriter.getPairBuffer();
            int k = saveCharFlags(s);
            if (k >= 1) {
                tb.putPair(26, k);
            }
            k = countStyle(style);
            if (k >= 1) {
                tb.putPair(10, k);
            }
            k = saveParagraphAttrs(s);
            if (k >= 1) {
                tb.putPair(18, k);
            }
            k = writeComment(s);
            if (k >= 1) {
                tb.putPair(25, k);
            }
            if (s.hasOrderValue) {
                tb.putPair(19, s.orderValue);
            }
            if (s.hasFlag) {
                tb.putPair(213, s.flagValue);
            }
            if (s.hasShadow) {
                tb.putPair(9, s.shadowValue);
            }
            // Flushes the collected pairs into a new style-entry record. The id k is prepared and
            // unlocked only when it is at least 1, but is returned whatever its value.
            k = tb.flushTo(268435484, -1);
            if (k >= 1) {
                recordWriter.prepareAttribute(268435484, k, false);
                recordWriter.setLocked(268435484, k, false);
            }
            autoCalcGuard.setAutoCalc(cache);
            return k;
        }
        return super.indexOfStyle(style);
    }

    /**
     * For an extended style, decodes the side record at index. For each side key from 52 to 57, it
     * reads the color index under -205 of that side's sub-record. Only when
     * SheetUtils.isValidIndex accepts that index does it mark the side defined and load its color,
     * width (-203), pattern (-230) and scheme. Sides that fail the check keep whatever out already
     * held. An index below 1 does nothing, and base-type styles go to the base method.
     */
    @Override
    public void applyParagraphAttr(int index, CellStyle2 out) {
        if (out instanceof CellStyle) {
            if (index < 1) {
                return;
            }
            CellStyle s = (CellStyle)out;
            int idx = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 52, -205);
            if (SheetUtils.isValidIndex(idx)) {
                s.topDefined = true;
                s.topColorIndex = idx;
                s.topColor = readColor2(52, index);
                s.topWidth = recordWriter.getAttrFloat(268435478, index, 52, -203);
                s.topPattern = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 52, -230);
                s.topImage = readImage(index, 52);
            }
            idx = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 53, -205);
            if (SheetUtils.isValidIndex(idx)) {
                s.bottomDefined = true;
                s.bottomColorIndex = idx;
                s.bottomColor = readColor2(53, index);
                s.bottomWidth = recordWriter.getAttrFloat(268435478, index, 53, -203);
                s.bottomPattern = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 53, -230);
                s.bottomImage = readImage(index, 53);
            }
            idx = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 54, -205);
            if (SheetUtils.isValidIndex(idx)) {
                s.leftDefined = true;
                s.leftColorIndex = idx;
                s.leftColor = readColor2(54, index);
                s.leftWidth = recordWriter.getAttrFloat(268435478, index, 54, -203);
                s.leftPattern = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 54, -230);
                s.leftImage = readImage(index, 54);
            }
            idx = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 55, -205);
            if (SheetUtils.isValidIndex(idx)) {
                s.rightDefined = true;
                s.rightColorIndex = idx;
                s.rightColor = readColor2(55, index);
                s.rightWidth = recordWriter.getAttrFloat(268435478, index, 55, -203);
                s.rightPattern = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 55, -230);
                s.rightImage = readImage(index, 55);
            }
            idx = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 56, -205);
            if (SheetUtils.isValidIndex(idx)) {
                s.diagonalDownDefined = true;
                s.diagonalDownColorIndex = idx;
                s.diagonalDownColor = readColor2(56, index);
                s.diagonalDownWidth = recordWriter.getAttrFloat(268435478, index, 56, -203);
                s.diagonalDownPattern = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 56, -230);
                s.diagonalDownImage = readImage(index, 56);
            }
            idx = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 57, -205);
            if (SheetUtils.isValidIndex(idx)) {
                s.diagonalUpDefined = true;
                s.diagonalUpColorIndex = idx;
                s.diagonalUpColor = readColor2(57, index);
                s.diagonalUpWidth = recordWriter.getAttrFloat(268435478, index, 57, -203);
                s.diagonalUpPattern = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, 57, -230);
                s.diagonalUpImage = readImage(index, 57);
            }
        } else {
            super.applyParagraphAttr(index, out);
        }
    }

    /**
     * Loads the comment key (-260) and text (key 124) from the comment record at index. An index
     * below 1 or a missing record returns early and leaves hasComment unchanged.
     */
    private void readComment(int index, CellStyle2 s) {
        if (index < 1) {
            return;
        }
        if (recordWriter.getObject(268435485, index) == null) {
            return;
        }
        s.hasComment = true;
        s.commentKey = recordWriter.getInt(268435485, index, -260);
        s.commentText = (String)recordWriter.getObject(268435485, index, 124, 536870966);
    }

    /**
     * Writes the comment under the same keys readComment reads and returns the new record id. A
     * style with no comment returns -1, which the k >= 1 check in indexOfStyle then skips.
     */
    private int writeComment(CellStyle2 s) {
        if (s.hasComment) {
            ShortPairBuffer tb = recordWriter.getPairBuffer();
            tb.putPair(-260, s.commentKey);
            tb.putObject(124, s.commentText, 536870966);
            int id = tb.flushTo(268435485, -1);
            return id;
        }
        return -1;
    }

    /**
     * Builds a side record that holds, for each defined side only, the id of that side's encoded
     * sub-record under its key from 52 to 57. It then commits the record as a style-table record
     * and returns its id.
     */
    @Override
    public int saveParagraphAttrs(CellStyle2 style) {
        if (!(style instanceof CellStyle)) {
            return super.saveParagraphAttrs(style);
        }
        CellStyle s = (CellStyle)style;
        int index = recordWriter.newAttrSet(0);
        if (s.topDefined) {
            recordWriter.setAttrValue(index, 52, encodeBorder(s.topColorIndex, s.topColor, s.topWidth, s.topPattern, s.topImage));
        }
        if (s.bottomDefined) {
            recordWriter.setAttrValue(index, 53, encodeBorder(s.bottomColorIndex, s.bottomColor, s.bottomWidth, s.bottomPattern, s.bottomImage));
        }
        if (s.leftDefined) {
            recordWriter.setAttrValue(index, 54, encodeBorder(s.leftColorIndex, s.leftColor, s.leftWidth, s.leftPattern, s.leftImage));
        }
        if (s.rightDefined) {
            recordWriter.setAttrValue(index, 55, encodeBorder(s.rightColorIndex, s.rightColor, s.rightWidth, s.rightPattern, s.rightImage));
        }
        if (s.diagonalDownDefined) {
            recordWriter.setAttrValue(index, 56, encodeBorder(s.diagonalDownColorIndex, s.diagonalDownColor, s.diagonalDownWidth, s.diagonalDownPattern, s.diagonalDownImage));
        }
        if (s.diagonalUpDefined) {
            recordWriter.setAttrValue(index, 57, encodeBorder(s.diagonalUpColorIndex, s.diagonalUpColor, s.diagonalUpWidth, s.diagonalUpPattern, s.diagonalUpImage));
        }
        return recordWriter.commitRecord(index, 268435478, -1);
    }

    /**
     * Reads key 213 of the style entry. A value is accepted only when SheetUtils.isValidIndex
     * passes and it is not -1, so a flag of -1 is read back as absent, and an absent flag leaves
     * hasFlag as it was.
     */
    private void readFlag(int index, CellStyle s) {
        int i = recordWriter.getInt(268435484, index, 213);
        if (SheetUtils.isValidIndex(i) && i != -1) {
            s.hasFlag = true;
            s.flagValue = i;
        }
    }

    /**
     * Same acceptance rule as readFlag, applied to key 9 for the shadow.
     */
    private void readShadow(int index, CellStyle s) {
        int i = recordWriter.getInt(268435484, index, 9);
        if (SheetUtils.isValidIndex(i) && i != -1) {
            s.hasShadow = true;
            s.shadowValue = i;
        }
    }

    /**
     * Finds the side's sub-record id under key. Only if that sub-record holds key 193 does it read
     * the object id stored there and fetch the ColorScheme from the object store; a negative id
     * yields null. encodeBorder writes key 193 only for a non-null scheme, so a null scheme is
     * read back as null.
     */
    private ColorScheme readImage(int index, int key) {
        int i = recordWriter.getInt(RECORD_TYPE_STYLE_TABLE, index, key);
        if (recordWriter.hasValue(RECORD_TYPE_STYLE_TABLE, i, 193)) {
            i = recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, key, 193);
            return i >= 0 ? (ColorScheme)recordWriter.getObject(536870986, i) : null;
        }
        return null;
    }

    /**
     * Like readImage, but for the RGB int under -204, which ColorUtil turns into a Color. The
     * parameters come key first, then index, the reverse of readImage.
     */
    private Color readColor2(int key, int index) {
        int i = recordWriter.getInt(RECORD_TYPE_STYLE_TABLE, index, key);
        if (recordWriter.hasValue(RECORD_TYPE_STYLE_TABLE, i, -204)) {
            return ColorUtil.getColor(recordWriter.getAttr(RECORD_TYPE_STYLE_TABLE, index, key, -204));
        }
        return null;
    }

    /**
     * Builds one side sub-record and returns its committed id. Color index (-205), width (-203)
     * and pattern (-230) are always written. RGB (-204) and the scheme's object id (193) are
     * written only when present, and these are the keys applyParagraphAttr, readColor2 and
     * readImage read back.
     */
    private int encodeBorder(int index, Color color, float width, int pattern, ColorScheme img) {
        int k = recordWriter.newAttrSet(2);
        recordWriter.setAttrValue(k, -205, index);
        if (color != null)
            recordWriter.setAttrValue(k, -204, color.getRGB());
        recordWriter.putFloatAttr(k, -203, width);
        recordWriter.setAttrValue(k, -230, pattern);
        if (img != null) {
            int imgId = encodeImage(img);
            recordWriter.setAttrValue(k, 193, imgId);
        }
        return recordWriter.commitRecord(k, RECORD_TYPE_STYLE_TABLE, -1);
    }

    /**
     * Stores the scheme as an object in the document table and returns the object id that
     * readImage later resolves.
     */
    private int encodeImage(ColorScheme img) {
        return recordWriter.addObject(img, 536870986);
    }

    /**
     * Releases the base resources first, then drops the editor reference; recordWriter and
     * autoCalcGuard are kept.
     */
    @Override
    public void dispose() {
        super.dispose();
        workbook = null;
    }
}
