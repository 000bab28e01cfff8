package app.docx.drawing;

import emo.commonkit.font.FontUtils;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;

import doc.paragraph.Paragraph;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.office.common.BitFlags;
import app.doc.field.FormatUtils;
import app.drawing.reader.PictureExporter;
import app.style.model.DrawingSink;
import app.format2.IntList;
import app.core.io.DataStream;
import app.slide.layout.SheetModel;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.ixsator.css.WStyleSheet;

public class ShapeContext {

    protected HashMap attributeMap;

    protected Vector cellStyles;

    private String baseName;

    private AttrStyleManager styleManager;

    private AttributeSet2 charStyle;

    private AttributeSet2 idLookup;

    private Paragraph auxHandler;

    private DataStream stream;

    private RowSpanElement currentShape;

    private Vector cacheList;

    private Object dataCache;

    private Vector fontNames;

    private int[] recordHeader;

    private byte alignCode;

    private short alignment;

    private boolean isScaled;

    private Color colorValue;

    private boolean hasFill;

    private IntList borderLeft;

    private IntList borderRight;

    private float[][] pathPoints = new float[6][2];

    private int auxOffset;

    private StringBuffer textBuffer2;

    private String basePath;

    private PictureExporter parserState;

    private WpDocument context;

    private WpDocument wpDocument;

    private SheetModel2 sheet;

    private String name;

    private SheetModel colorRef;

    private DoorData document;

    private byte flagByte;

    private WStyleSheet styleSheet;

    private boolean clipEnabled;

    private float[][] matrix;

    private boolean diagramMode;

    private int cursor;

    private ArrayList pendingShapes;

    private DrawingSink builder;

    private float lastWidth;

    private int depth;

    private void readBorderRecords(int limit) throws IOException {

        boolean b = false;
        float fColorValue = 0;
        short[] dotDash = null;
        int recId, recBegining, lenBorder;
        float[][] borders = null;

        while (this.stream.available() < limit) {

            FormatUtils.readFormatHeader(this.stream, this.recordHeader);

            recId = this.recordHeader[1];
            recBegining = this.recordHeader[3];

            if (recId == 4006) {

                int flags = this.stream.readCount();
                float line = -1, space = -1;

                if (BitFlags.isSet(flags, 0)) {

                    // Stored values are in eighths, so a raw 96 becomes 12.
                    fColorValue = this.stream.readShort() / 8F;
                }

                if (BitFlags.isSet(flags, 2)) {

                    lenBorder = this.stream.readShort();

                    for (; --lenBorder >= 0; ) {

                        dotDash = SprmUtil.addTabStop(dotDash, this.stream.readShort() / 8F, this.stream.readShort(), -1);
                    }

                }

                b = false;

                // Bits 3..7 carry the first value and bits 8..12 the second value for levels 0..4.
                // Each level's pair is read in this order, and reads must keep to bit order to
                // stay aligned with the stream.
                if (BitFlags.isSet(flags, 3) || BitFlags.isSet(flags, 8)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 3)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 8)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 0);
                }

                if (BitFlags.isSet(flags, 4) || BitFlags.isSet(flags, 9)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 4)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 9)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 1);
                }

                if (BitFlags.isSet(flags, 5) || BitFlags.isSet(flags, 10)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 5)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 10)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 2);
                }

                if (BitFlags.isSet(flags, 6) || BitFlags.isSet(flags, 11)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 6)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 11)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 3);
                }

                if (BitFlags.isSet(flags, 7) || BitFlags.isSet(flags, 12)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 7)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 12)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 4);
                }

                if (b) {

                    // The finished table is handed over and the field cleared, so a later record
                    // of the same id starts from a fresh all -1 table instead of adding to this
                    // one.
                    borders = this.matrix;
                    this.matrix = null;
                }
            }

            this.stream.seekTo(recBegining);
        }

        // Paragraph attributes are touched only if at least one setting was actually read. A tab
        // size of 0 or below counts as absent.
        if ((dotDash != null) || (borders != null) || (fColorValue > 0)) {

            int[] arrayRow = null;
            int startRow = this.currentShape.getStartRow(this.wpDocument);
            int row = this.currentShape.getEndRow(this.wpDocument);

            // The end row is exclusive.
            for (int i = startRow; i < row; i++) {

                AttributeSet2 attr = null;
                FtRangeAttr oa = (FtRangeAttr) this.document.getIndexed(i, 0);

                if (fColorValue > 0) {

                    if (attr == null) {

                        attr = new AttributeSet2();
                    }

                    this.styleManager.setDefaultTabSize(attr, fColorValue);
                }

                if (dotDash != null) {

                    if (attr == null) {

                        attr = new AttributeSet2();
                    }

                    this.styleManager.setTabStops(attr, dotDash);
                }

                if (borders != null) {

                    // Outline level is 1-based here. After the decrement it is clamped to 0..4 to
                    // index the five-slot table, so deeper levels share slot 4.
                    int j = this.styleManager.getOutlineLevel(oa.getAttributes());

                    if (--j > 4) {

                        j = 4;
                    }

                    if (j < 0) {

                        j = 0;
                    }

                    // Both entries are still -1 only when the record had no bits for this level,
                    // because setBorderWidth fills in any missing half. A row at such a level gets
                    // only the tab settings, if there are any.
                    if ((borders[j][0] == -1) && (borders[j][1] == -1)) {

                        if (attr != null) {

                            oa.applyAttributes(attr, this.sheet);
                        }

                        continue;

                    } else {

                        if (attr == null) {

                            attr = new AttributeSet2();
                        }

                        // The larger of the two positions decides the indent type, and the indent
                        // size is their difference. For example, [0]=36 and [1]=18 give left 18,
                        // type 1, special 18.
                        if (borders[j][0] > borders[j][1]) {

                            this.styleManager.setLeftIndent(attr, borders[j][1]);
                            this.styleManager.setSpecialIndentType(attr, 1);
                            this.styleManager.setSpecialIndent(attr, borders[j][0] - borders[j][1]);

                        } else {

                            this.styleManager.setLeftIndent(attr, borders[j][0]);
                            this.styleManager.setSpecialIndentType(attr, 2);
                            this.styleManager.setSpecialIndent(attr, borders[j][1] - borders[j][0]);
                        }
                    }
                }

                if (attr != null) {

                    oa.applyAttributes(attr, this.document);
                }
            }
        }
    }

    /**
     * Fills one level's slot in the five-level table; the result is the inverse of the indent
     * conversion in readBorderRecords. Either argument may be -1, meaning "not in the record", and
     * is then rebuilt from the document's stored style for that level. Slot [0] holds the
     * minLength argument and [1] the width argument.
     */
    private void setBorderWidth(float width, float minLength, int direction) {

        float space, lineWidth;

        if (this.matrix == null) {

            this.matrix = new float[5][2];

            for (int i = 0; i < 5; i++) {

                this.matrix[i][0] = -1;
                this.matrix[i][1] = -1;
            }

        }

        AttributeSet2 wbr = new AttributeSet2((short[]) this.document.getAt(50, 1 + direction));

        int style = this.styleManager.getSpecialIndentType(wbr);
        float fwidth = this.styleManager.getLeftIndent(wbr);
        float rowHeight = this.styleManager.getAbsMeasure(wbr);

        space = 0;
        lineWidth = 0;

        // Rebuilds both positions from left indent plus special indent. For example, type 1 with
        // left 18 and special 18 gives space 18 and lineWidth 36. Passing those back through
        // readBorderRecords yields left 18, type 1, special 18 again.
        if (style == 1) {

            space = fwidth;
            lineWidth = fwidth + rowHeight;

        } else if (style == 2) {

            lineWidth = fwidth;
            space = fwidth + rowHeight;

        } else {

            space = fwidth;
            lineWidth = fwidth;
        }

        if (minLength == -1) {

            minLength = lineWidth;
        }

        if (width == -1) {

            width = space;
        }

        this.matrix[direction][0] = minLength;
        this.matrix[direction][1] = width;
    }

    private void readTextRuns(int limit) throws IOException {

        FormatUtils.readFormatHeader(this.stream, this.recordHeader);

        int fmtId = this.recordHeader[1];
        int fmtLen = this.recordHeader[2];
        int p = this.recordHeader[3];

        // Every record other than this id is read as image data, after 2 skipped bytes. The
        // placeholder path for each image is appended in stream order.
        if (fmtId != 4015) {

            this.stream.skipBytes(2);

            if (this.parserState == null) {

                this.parserState = new PictureExporter(this.basePath);
            }

            this.parserState.reset();
            this.parserState.readImage(this.stream, this.stream.available(), fmtLen - 2, this.document.getData());

            this.cacheList.add(this.parserState.getPlaceholderPath());
        }

        this.stream.seekTo(p);

        // Recurses once per record until a record ends at or past limit, so the call depth grows
        // with the record count.
        if (p < limit) {

            this.readTextRuns(limit);
        }
    }

    private void applyFontNames(String[] names) {

        AttributeSet2 attr = new AttributeSet2(this.wpDocument.getAttributes(null));
        this.styleManager.setFontsDefined(attr, true);

        // A null name leaves the document's existing default for that script.
        if (names[0] != null) {

            this.styleManager.setDefaultLatinFont(attr, names[0]);
        }

        if (names[1] != null) {

            this.styleManager.setDefaultAsianFont(attr, names[1]);
        }

        this.wpDocument.setAttributes(attr);
    }

    private void readFontNames(int limit, String[] names, boolean b) throws IOException {

        FormatUtils.readFormatHeader(this.stream, this.recordHeader);

        int recBegining = this.recordHeader[3];
        int recLen = this.recordHeader[2];
        int recId = this.recordHeader[1];
        int index = this.recordHeader[0];

        if (recId == 4026) {

            // The length is in bytes at two bytes per character, so a 20-byte record gives 10
            // characters.
            String fontName = this.stream.readString(recLen / 2, 1);

            if (index == 0) {

                names[0] = fontName;

            } else {

                names[1] = fontName;
            }

        } else if (recId == 4050) {

            int p = this.stream.readCount();

            // A matching count clears both names and reading goes on. Any other count returns at
            // once, without seeking to the record end, leaving the stream just after the count.
            if (((p == 2) && (b)) || ((p == 72) && (!b))) {

                names[1] = names[0] = "";

            } else {

                return;
            }

        }

        this.stream.seekTo(recBegining);

        if (this.stream.available() < limit) {

            this.readFontNames(limit, names, b);
        }
    }

    private void readParagraphRecords(int limit) throws IOException {

        FormatUtils.readFormatHeader(this.stream, this.recordHeader);

        int recBegining = this.recordHeader[3];
        int recId = this.recordHeader[1];

        if (recId == 2005) {      //	font table

            this.readFontTable(recBegining);

        } else if (recId == 4003) {

            this.readStyleRecords();

        } else if (recId == 4040) {

            // Remembers the position just after this record's header.
            this.auxOffset = this.stream.available();
        }

        // Each record ends by seeking to its recorded end, so the sub-readers need not consume
        // their records exactly.
        this.stream.seekTo(recBegining);

        if (this.stream.available() < limit) {

            this.readParagraphRecords(limit);
        }
    }

    private void readStyleRecords() throws IOException {

        this.stream.skipBytes(2);

        this.auxHandler = new Paragraph(-1);

        this.resetCharStyle();

        // Levels 1..5 are read in turn. From level 2 on, the paragraph is cloned, so bullet
        // settings carry over, and the character style restarts from it.
        for (int i = 1; i < 6; i++) {

            if (i > 1) {

                this.auxHandler = (Paragraph) this.auxHandler.clone();
                this.charStyle = new AttributeSet2(this.auxHandler.getCharAttributes());
            }

            this.readCharProps(i, false, true);
            this.readParaProps(true, false);

            if (this.cellStyles == null) {

                this.cellStyles = new Vector(8);
            }

            this.cellStyles.add(new AttributeSet2(this.idLookup.getAttributes(null)));
        }

        // Levels 6..8 have no data in the stream; each is the previous set with only the level
        // changed. A call that starts with cellStyles null leaves 8 entries.
        for (int i = 6; i < 9; i++) {

            this.idLookup = (AttributeSet2) this.idLookup.clone();
            this.styleManager.setLevel(this.idLookup, i);

            this.cellStyles.add(new AttributeSet2(this.idLookup.getAttributes(null)));
        }
    }

    private void readCharProps(int column, boolean addDefault, boolean b) throws IOException {

        char[] bullet;
        int i, index;
        boolean flag;

        flag = false;

        if (!this.isScaled) {

            if (this.auxHandler == null) {

                this.auxHandler = new Paragraph(-1);
                this.resetCharStyle();
            }


            // Columns 0 and 1 start an empty attribute set. Higher columns clone the previous
            // level's set, so every field not present in the stream is inherited.
            if ((column == 0) || (column == 1)) {

                this.idLookup = new AttributeSet2();

            } else {

                this.idLookup = (AttributeSet2) this.idLookup.clone();
            }
        }

        this.styleManager.setLevel(this.idLookup, column);

        this.styleManager.setParagraphStyleId(this.idLookup, 6);
        this.styleManager.setCharStyleId(this.idLookup, 7);

        int flags = this.stream.readCount();
        // 65536 marks that no extra flag word was read
        int oldBitSet = 65536;

        if ((flags & 15) != 0) {

            oldBitSet = this.stream.readShort();
            this.hasFill = BitFlags.isSet(oldBitSet, 2);

            if (BitFlags.isSet(flags, 0)) {

                if (BitFlags.isSet(oldBitSet, 0)) {

                    if (this.auxHandler == null) {
                        this.auxHandler = new Paragraph(-1);
                    }

                    this.auxHandler.setType((byte) 23);
                    this.styleManager.setNoBullet(this.idLookup, false);

                } else {

                    this.styleManager.setNoBullet(this.idLookup, true);
                }

                // Without the fill bit, the two colour entries inherited from the previous level
                // are dropped. The colour branches below each remove one of the same two keys.
                if (!this.hasFill) {

                    if (this.charStyle == null) {

                        this.charStyle = new AttributeSet2();

                    } else {

                        this.charStyle.remove(-303);
                        this.charStyle.remove(-7);
                    }
                }

            } else if (b) {

                if (column == 1) {

                    this.styleManager.setNoBullet(this.idLookup, true);
                }
            }

        } else if (b) {

            if (((flags & 255) != 0) && (column == 1)) {

                this.styleManager.setNoBullet(this.idLookup, true);
            }
        }

        // Defaults to U+2022. An explicit character in the stream wins, and otherwise the previous
        // paragraph's first bullet character is kept.
        bullet = new char[]{8226};      //'•'

        if (BitFlags.isSet(flags, 7)) {

            if (this.auxHandler == null) {
                this.auxHandler = new Paragraph(-1);
            }

            bullet[0] = (char) this.stream.readShort();

        } else if (this.auxHandler != null) {

            char[] prvBullet = this.auxHandler.getBulletChars();

            if (prvBullet.length >= 1) {
                bullet[0] = prvBullet[0];
            }
        }

        // A new group at column 1 forgets the bullet font chosen for the previous group.
        if ((column == 1) && (this.baseName != null)) {

            this.baseName = null;
        }

        index = -1;

        if (BitFlags.isSet(flags, 4)) {

            if (this.auxHandler == null) {
                this.auxHandler = new Paragraph(-1);
            }

            short fontIndex = this.stream.readShort();

            // An index of -1, or one past the font list, is ignored. In that case baseName and
            // charStyle stay as they were.
            if ((fontIndex != -1) && (fontIndex < this.fontNames.size())) {

                String p = (String) this.fontNames.get(fontIndex);
                this.baseName = p;

                if (((oldBitSet == 65536) && (SprmUtil.hasAttribute(this.charStyle, 106))) || BitFlags.isSet(oldBitSet, 1)) {

                    FormatUtils.writeCharRun(bullet[0], this.styleManager, p, this.charStyle);

                } else {

                    this.charStyle.remove(106);
                }
            }

        } else if (!BitFlags.isSet(oldBitSet, 1) && (BitFlags.isSet(flags, 1)
                || BitFlags.isSet(oldBitSet, 1) || (this.baseName == null))) {

            if (((oldBitSet == 65536) || BitFlags.isSet(oldBitSet, 1))) {

                if (BitFlags.isSet(flags, 7) && FontUtils.isSpecialChar(bullet[0], false, 65)) {

                    this.styleManager.setAsianFont(this.charStyle, this.styleManager.getAsianFont(this.charStyle));
                }

            } else {

                this.charStyle.remove(106);
            }

        } else {

            FormatUtils.writeCharRun(bullet[0], this.styleManager, this.baseName, this.charStyle);
        }

        if ((bullet[0] == 8226) || (bullet[0] == 8211)) {

            String fn = this.styleManager.getAsianFont(this.charStyle);

            if (fn.equals("Wingdings") || fn.equals("Monotype Sorts") || fn.equals("Symbol") || fn.equals("Times New Roman")) {
                flag = true;
            }
        }

        if ((this.auxHandler != null) && BitFlags.isSet(flags, 7)) {

            this.auxHandler.setBulletChars(bullet);
        }

        if (BitFlags.isSet(flags, 6)) {

            if (this.auxHandler == null) {
                this.auxHandler = new Paragraph(-1);
            }

            // Two bytes are consumed in both branches, so later fields stay aligned. A size is
            // kept only when the extra flag word allows it, or when there is no flag word and the
            // inherited size was already set. Otherwise the size is reset to -1.
            if (BitFlags.isSet(oldBitSet, 3) || ((oldBitSet == 65536) && (this.auxHandler.getBulletSize() != -1))) {

                this.auxHandler.setBulletSize(this.stream.readShort());

            } else {

                this.stream.skipBytes(2);
                this.auxHandler.setBulletSize(-1);
            }

        }

        // The cached colour is scoped to one group. Column 1 clears it, and column 1 is the only
        // place that fills it.
        if ((column == 1) && (this.dataCache != null)) {
            this.dataCache = null;
        }

        if (BitFlags.isSet(flags, 5)) {

            if (this.auxHandler == null) {
                this.auxHandler = new Paragraph(-1);
            }

            if (this.hasFill) {

                this.readColor(this.stream);

                if ((this.alignCode >= 0) && (this.alignCode <= 7)) {

                    this.styleManager.setColorIndex(this.charStyle, this.alignCode);
                    this.charStyle.remove(-303);

                } else {

                    this.styleManager.setColor(this.charStyle, this.colorValue);
                    this.charStyle.remove(-7);
                }

            } else {

                // Without fill, only column 1 keeps its colour, as an Integer index for 0..7 or a
                // Color otherwise, for column 2 to reuse. Other columns skip the 4 colour bytes
                // unread.
                if (column == 1) {

                    this.readColor(this.stream);

                    if ((this.alignCode >= 0) && (this.alignCode <= 7)) {

                        this.dataCache = (int) this.alignCode;

                        if (b) {

                            this.styleManager.setColorIndex(this.charStyle, this.alignCode);
                        }

                    } else {

                        this.dataCache = this.colorValue;

                        if (b) {

                            this.styleManager.setColor(this.charStyle, this.colorValue);
                        }
                    }

                } else {

                    this.stream.skipBytes(4);
                }

                if (!b) {

                    this.charStyle.remove(-7);
                    this.charStyle.remove(-303);
                }
            }

        } else if ((column == 2) && (this.dataCache != null)) {

            if (this.hasFill) {

                if (this.dataCache instanceof Color) {

                    this.styleManager.setColor(this.charStyle, (Color) this.dataCache);

                } else {

                    this.styleManager.setColorIndex(this.charStyle, ((Integer) this.dataCache).intValue());
                }

            }
        }

        if (this.auxHandler != null) {

            i = this.addRunEntry(this.idLookup, this.auxHandler);

            // Collects the returned entry indexes: borderLeft gets entries whose bullet size is
            // -1, and borderRight gets entries whose default bullet uses one of the listed fonts.
            if (this.auxHandler.getBulletSize() == -1) {

                if (this.borderLeft == null) {
                    this.borderLeft = new IntList(30);
                }

                this.borderLeft.add(i);
            }

            if (flag) {

                if (this.borderRight == null) {
                    this.borderRight = new IntList(30);
                }

                this.borderRight.add(i);
            }
        }

        if (BitFlags.isSet(flags, 11)) {

            this.styleManager.setAlignment(this.idLookup, this.stream.readShort());
        }

        //line height
        if (BitFlags.isSet(flags, 12)) {

            index = this.stream.readShort();

            // A negative value is an exact spacing in eighths, clamped at 3064 (383 points); for
            // example, -96 gives 12 points. The values 100, 150 and 200 map to fixed rules. Any
            // other positive value is a multiple in hundredths, so 120 gives 1.2.
            if (index < 0) {

                int abs = Math.abs(index);

                if (abs > 3064) {
                    abs = 3064;
                }

                this.styleManager.setLineSpacingRule(this.idLookup, 4);
                this.styleManager.setLineSpacing(this.idLookup, abs / 8F);

            } else if (index == 100) {

                this.styleManager.setLineSpacingRule(this.idLookup, 0);

            } else if (index == 150) {

                this.styleManager.setLineSpacingRule(this.idLookup, 1);

            } else if (index == 200) {

                this.styleManager.setLineSpacingRule(this.idLookup, 2);

            } else {

                this.styleManager.setLineSpacingRule(this.idLookup, 5);
                this.styleManager.setLineSpacing(this.idLookup, index / 100F);
            }
        }

        //space above
        if (BitFlags.isSet(flags, 13)) {

            index = this.stream.readShort();

            // Zero or below is a point amount in eighths, so -40 gives 5 points. A positive value
            // is in hundredths of a line.
            if (index <= 0) {

                this.styleManager.setSpaceBefore(this.idLookup, Math.abs(index) / 8F);

            } else {

                this.styleManager.setSpaceBeforeLines(this.idLookup, index / 100F);
            }

        }

        //space below
        if (BitFlags.isSet(flags, 14)) {

            index = this.stream.readShort();

            if (index <= 0) {

                this.styleManager.setSpaceAfter(this.idLookup, Math.abs(index) / 8F);

            } else {

                this.styleManager.setSpaceAfterLines(this.idLookup, index / 100F);
            }

        }

        if (BitFlags.isSet(flags, 8) || BitFlags.isSet(flags, 10)) {

            float left;

            // A half missing from the stream comes from the values remembered for this column, and
            // column must stay below 6, the row count of pathPoints. Only calls with addDefault
            // store the result for later calls.
            if (BitFlags.isSet(flags, 8)) {

                left = this.stream.readWord() / 8F;

            } else {

                left = this.pathPoints[column][1];
            }

            float indent;

            if (BitFlags.isSet(flags, 10)) {

                indent = this.stream.readShort() / 8F;

            } else {

                indent = this.pathPoints[column][0];
            }

            if (addDefault) {

                this.pathPoints[column][0] = indent;
                this.pathPoints[column][1] = left;
            }

            if (indent > left) {

                this.styleManager.setLeftIndent(this.idLookup, left);
                this.styleManager.setSpecialIndentType(this.idLookup, 1);
                this.styleManager.setSpecialIndent(this.idLookup, indent - left);

            } else {

                this.styleManager.setLeftIndent(this.idLookup, indent);
                this.styleManager.setSpecialIndentType(this.idLookup, 2);
                this.styleManager.setSpecialIndent(this.idLookup, left - indent);
            }
        }

        if (BitFlags.isSet(flags, 15)) {

            this.stream.skipBytes(2);
        }

        // This field precedes bit 16 in the stream, so the reads must keep this order. It holds a
        // count followed by that many 4-byte entries, all skipped.
        if (BitFlags.isSet(flags, 20)) {

            short count = this.stream.readShort();
            this.stream.skipBytes(count * 4);
        }

        if (BitFlags.isSet(flags, 16)) {

            this.styleManager.setFontAlignment(this.idLookup, FormatUtils.toFontAlignment(this.stream.readShort()));
        }

        if (BitFlags.isSet(flags, 17) || BitFlags.isSet(flags, 18) || BitFlags.isSet(flags, 19)) {

            // Bits 17..19 share one word, which is read once if any of them is set.
            short wrapFlags = this.stream.readShort();

            if (BitFlags.isSet(flags, 17)) {

                this.styleManager.setCharWrap(this.idLookup, BitFlags.isSet(wrapFlags, 0));
            }

            if (BitFlags.isSet(flags, 18)) {

                this.styleManager.setWordWrap(this.idLookup, !BitFlags.isSet(wrapFlags, 1));
            }

            if (BitFlags.isSet(flags, 19)) {

                this.styleManager.setHangingPunctuation(this.idLookup, BitFlags.isSet(wrapFlags, 2));
            }
        }

        if (BitFlags.isSet(flags, 21)) {

            this.styleManager.setTextDirection(this.idLookup, this.stream.readShort());
        }
    }

    private void readParaProps(boolean b, boolean b2) throws IOException {

        styleManager.setAttrType(idLookup, 2);

        int flags = stream.readCount();

        if ((flags & 65535) != 0) {

            int style = this.stream.readShort();

            // With b2 set, only properties whose flag bit is set are written. Without it, every
            // property in the word is written, including false values.
            if (!b2 || (b2 && BitFlags.isSet(flags, 0))) {

                this.styleManager.setBold(this.idLookup, BitFlags.isSet(style, 0));
            }

            if (!b2 || (b2 && BitFlags.isSet(flags, 1))) {

                this.styleManager.setItalic(this.idLookup, BitFlags.isSet(style, 1));
            }

            if (!b2 || (b2 && BitFlags.isSet(flags, 2))) {

                this.styleManager.setUnderline(this.idLookup, BitFlags.isSet(style, 2) ? 2 : 0);
            }

            if (!b2 || (b2 && BitFlags.isSet(flags, 4))) {

                this.styleManager.setShadow(this.idLookup, BitFlags.isSet(style, 4));

                if (BitFlags.isSet(style, 4)) {

                    this.applyBorder(this.styleManager, this.idLookup);
                }
            }

            if (!b2 || (b2 && BitFlags.isSet(flags, 9))) {

                this.styleManager.setEmboss(this.idLookup, BitFlags.isSet(style, 9));
            }

        } else if (b) {

            // With no style word, one short is peeked. If it is not 128, the stream steps back 2
            // bytes so the next read sees it again.
            int lValue = this.stream.readShort();

            if (lValue != 128) {

                this.stream.seekTo(this.stream.available() - 2);
            }

        }

        int j = -1;

        if (BitFlags.isSet(flags, 16)) {

            j = this.stream.readShort();

            if ((j >= 0) && (j < this.fontNames.size())) {

                this.styleManager.setLatinFont(this.idLookup, (String) this.fontNames.get(j));
            }

        }

        j = -1;

        if (BitFlags.isSet(flags, 21)) {

            j = this.stream.readShort();

            if ((j >= 0) && (j < this.fontNames.size())) {

                this.styleManager.setAsianFont(this.idLookup, (String) this.fontNames.get(j));

            } else {

                // An Asian font index outside the font list falls back to this fixed name, unlike
                // the Latin and symbol indexes, which are simply ignored.
                this.styleManager.setAsianFont(this.idLookup, "宋体");
            }

        }

        j = -1;

        if (BitFlags.isSet(flags, 22)) {

            j = this.stream.readShort();

            if ((j >= 0) && (j < this.fontNames.size())) {

                this.styleManager.setSymbolFont(this.idLookup, (String) this.fontNames.get(j));
            }

        }

        if (BitFlags.isSet(flags, 23)) {

            this.stream.skipBytes(2);
        }

        if (BitFlags.isSet(flags, 17)) {

            this.alignment = this.stream.readShort();

            // Font size is clamped to 1..1638.
            if (this.alignment <= 0) {

                this.alignment = 1;
            }

            this.alignment = (this.alignment > 1638) ? 1638 : this.alignment;

            this.styleManager.setFontSize(this.idLookup, this.alignment);
            this.styleManager.setAsianFontSize(this.idLookup, this.alignment);
        }

        //text color change
        if (BitFlags.isSet(flags, 18)) {

            this.readColor(this.stream);

            if ((this.alignCode >= 0) && (this.alignCode <= 7)) {

                this.styleManager.setColorIndex(this.idLookup, this.alignCode);
                this.idLookup.remove(-303);

            } else {

                this.styleManager.setColor(this.idLookup, this.colorValue);
                // For an RGB colour the index is set to -1, which the 0..7 branch never produces.
                this.styleManager.setColorIndex(this.idLookup, -1);
            }
        }

        if (BitFlags.isSet(flags, 19)) {

            short dtl = this.stream.readShort();

            // Only the sign matters: positive maps to 1, negative to 2 and zero to 0.
            if (dtl > 0) {

                this.styleManager.setVerticalPosition(this.idLookup, 1);

            } else if (dtl < 0) {

                this.styleManager.setVerticalPosition(this.idLookup, 2);

            } else {

                this.styleManager.setVerticalPosition(this.idLookup, 0);
            }
        }

    }

    private void resetCharStyle() {

        this.charStyle = new AttributeSet2();
    }

    private void readFontTable(int limit) throws IOException {

        FormatUtils.readFormatHeader(this.stream, this.recordHeader);

        int fmtId = this.recordHeader[1];
        int postion = this.recordHeader[3];
        int s = 0;
        String p = "";

        // Stops at the first record whose end lies past limit. The stream is then placed exactly
        // at limit, whatever the last header read.
        while (postion <= limit) {

            if (fmtId == 4023) {

                s = this.stream.readShort();

                if (this.textBuffer2 == null) {

                    this.textBuffer2 = new StringBuffer();

                } else {

                    this.textBuffer2.setLength(0);
                }

                // Collects 16-bit characters up to a zero word or limit. The position of each name
                // in fontNames is the index that the font fields of the property readers refer to.
                while ((s != 0) && (this.stream.available() < limit)) {

                    this.textBuffer2.append((char) s);
                    s = this.stream.readShort();
                }

                s = 0;
                this.fontNames.add(p = this.textBuffer2.toString());
            }

            // The last four bytes of every record, of any id, are read as alias data. They are
            // tied to the most recent name read, which is "" before the first name record.
            this.stream.seekTo(postion - 4);

            s = this.stream.readByte();
            this.stream.skipBytes(1);

            FormatUtils.registerFontAlias(p, (byte) s, this.stream.readByte(), this.stream.readByte(), this.document);
            this.stream.seekTo(postion);

            FormatUtils.readFormatHeader(this.stream, this.recordHeader);

            fmtId = this.recordHeader[1];
            postion = this.recordHeader[3];
        }

        this.stream.seekTo(limit);
    }
}
