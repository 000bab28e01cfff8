/*
 * Reads the records of one chart text object from a DataStream and writes colour, visibility,
 * text, position, offset, alignment, number format and frame style into the document through
 * CommonKit, keyed by the chart ID. read() first parses a fixed header with readColor, then loops
 * until record 4148 while small readers fill per-object fields, then picks default text, calls
 * applyStyle and replays link-tracker start and end records. applyStyle routes on actualType and
 * linkInfo; group links go to applyGroup, which uses applyStyleAt, buildTextShape and
 * writeInnerName. reset() clears only part of the state, so offsets, fixedPosition, numberFormatId
 * and both caches carry over between reads until release().
 */
package app.chart2;

import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import game.commonkit.ReflectUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.attr.AdjustAttr;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.chart.data.ChartUtil;
import app.chart.style2.CharacterStyle;
import app.office.color.BitFlags;
import app.chartkit.ColumnLayout;
import app.doc.util.EditorHelper;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.core.io.DataStream;
import app.numfmt.CellTextUtil;
import app.office.labels.ChartDialogLabels;
import app.tablestyle.ObjectAttribute;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.jalsalio.JalsaLioData;

import java.awt.Color;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 读取图表文本对象的相关记录，并把颜色、位置、偏移、对齐和文本等写入文档属性。
 */
public class ShapeRecordReader {
    /**
     * Supplies visibleIds, visibleMap, axisMap, pointMap and styleSource, which the visibility
     * check, link resolution and number-format lookup read.
     */
    private BinderImpl binder;
    /**
     * Set from bit 0x40 of the header flags in readColor; applyStyleAt clears it after using it
     * once.
     */
    private boolean useParentStyle;
    private DataStream stream;
    private DoorData doc;
    private AttrTable attrTable;
    /**
     * Chart number passed as the target of every CommonKit write.
     */
    private int ID;
    /**
     * Flat list read in triples; lookups match linkInfo[1] against the first or second element of
     * a triple and take the element after it.
     */
    private IntList indexMap;
    /**
     * Three signed shorts from readShape: a kind code that selects the branch in applyStyle, an
     * index matched in indexMap or pointMap, and a sub-index where -1 means no sub-item.
     */
    private int[] linkInfo;
    /**
     * Set by readTextBlock and cleared only in applyGroup after a default separator is written;
     * reset() leaves it alone, so it can carry into a later read.
     */
    private boolean textBlockRead;
    /**
     * Text from a 4109 record with a newline appended, or a default label chosen in read(); null
     * when neither applies.
     */
    private String text;
    /**
     * Bit flags from the text-block record; applyGroup folds bits 0 to 5 into the alignment value.
     */
    private int textFlags;
    private String separator;
    /**
     * -1 means no item-index record was read for this object.
     */
    private int itemIndex = -1;
    /**
     * Style index returned by StyleUtil.measureText in applyStyle, or -1 when no character style
     * exists; getResultId exposes it.
     */
    private int styleIndex;
    /**
     * True when record 4175 has both offsets zero or a 2205 record has both coordinate types 0;
     * read() does not reset it, only readOffset can turn it back off.
     */
    private boolean fixedPosition;
    /**
     * Compared with 0, 1 and 2; mode 2 makes every item visible, and modes 0 and 1 decide how
     * offsets of some group labels are stored.
     */
    private int mode;
    /**
     * Two fractions where 4000 header units equal 1.0; a 2205 record may replace them with
     * absolute values.
     */
    private float[] position;
    /**
     * Header values: [0] and [1] are bytes that getStyleCode maps, [2] the flag word tested
     * throughout, [3] a second word, [4] the adjusted angle.
     */
    private int[] frameInfo;
    /**
     * Low four bits of a header byte; applyGroup maps it to the value written at key 16577.
     */
    private byte positionType;
    private boolean extended;
    /**
     * Copied from styleBinder after it reads a 4146 block; null means default line properties are
     * written instead.
     */
    private int[] styleParams;
    private int[] lineParams;
    /**
     * Values of a 4176 record after its first entry, used as (start offset, font index) pairs by
     * buildTextShape.
     */
    private IntList textRuns;
    /**
     * Maps a font index to the AttributeSet2 built for it; kept across reads until release so each
     * font is laid out once.
     */
    private Hashtable runAttrCache;
    /**
     * 0 means no number format is written; -1 comes from readFlags when the id is 0 with flag 1
     * and makes writeInnerName do nothing. It is not reset between reads.
     */
    private int numberFormatId;
    /**
     * Alternating entries: a number-format id followed by the negated attribute id written for it.
     */
    private IntList formatCache;
    /**
     * Visibility found by the last read with actualType 2; later items without an index reuse it.
     */
    private boolean defaultVisible = true;
    private ShapeStyleBinder styleBinder;
    private ObjectRecordReader objectReader;
    /**
     * Raw offsets from record 4175 or doubles from a 2205 record; applyStyle divides them by 4000
     * or 1000 depending on the target.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Set when a 2205 record with both coordinate types 1 supplies the offsets; applyGroup then
     * writes the offsets unscaled.
     */
    private boolean hasLinkOffset;
    /**
     * Position with the previous offset removed, computed when a 2205 offset record arrives;
     * applyGroup uses it only when both values are non-negative.
     */
    private float baseX;
    private float baseY;

    /**
     * 使用输入流、文档对象等构造对象。
     * @param stream 输入流
     * @param doc 文档对象
     * @param objectReader 对象记录读取者
     * @param ID 图表编号
     * @param mode 读取模式
     * @param binder 绑定者
     */
    public ShapeRecordReader(DataStream stream, DoorData doc,
            ObjectRecordReader objectReader, int ID, int mode, BinderImpl binder) {
        this.stream = stream;
        this.doc = doc;
        this.objectReader = objectReader;
        this.ID = ID;
        this.mode = mode;
        this.binder = binder;
        // The style binder and attribute table are fetched once here and reused by every read on
        // this reader.
        this.styleBinder = binder.getStyleBinder();
        this.attrTable = doc.getBinder().getAttrTable();
    }

    /**
     * Clears the per-object fields before each read; fixedPosition, offsets, base values,
     * numberFormatId, textBlockRead and the caches are left as they were.
     */
    private void reset() {
        this.linkInfo = null;
        this.text = null;
        this.textFlags = 0;
        this.separator = null;
        this.itemIndex = -1;
        this.position = null;
        this.frameInfo = null;
        this.extended = false;
        this.styleParams = null;
        this.lineParams = null;
        this.textRuns = null;
        this.hasLinkOffset = false;
    }

    /**
     * 读取记录直到结束记录(4148)，然后设置各个属性的相关值。
     * @param actualType 对象类型
     * @throws IOException
     */
    protected void read(int actualType) throws IOException {
        reset();
        // The header comes first in the stream; it also allocates a fresh position array and
        // frameInfo for this object.
        Color color = readColor();
        // chunkSize and chunkStart describe an open 2129 chunk; -1 means none is open.
        short chunkSize = -1;
        int chunkStart = -1;
        boolean skipChunk = false;
        boolean hasText = false;
        int startPos = -1;
        int endPos = -1;
        short recordType;
        // Once a chunk is open, the first record after the 2129 header is handled and the next
        // pass seeks to the chunk end, so any records left inside the chunk are skipped.
        // available() is used here as the current offset for seekTo.
        do {
            if (chunkSize != -1 && skipChunk) {
                stream.seekTo(chunkStart + chunkSize);
                chunkSize = -1;
            }
            recordType = stream.readShort();
            // Only the chunk header itself keeps the chunk open for the next record.
            skipChunk = recordType != 2129;
            switch (recordType) {
                case 2129:
                    chunkSize = stream.readShort();
                    chunkStart = stream.available();
                    // The four bytes after the chunk length are not used.
                    stream.skipBytes(4);
                    break;
                case 2155:
                    readTextBlock();
                    break;
                // Record layout: length, 18 unused bytes, x and y coordinate types, 4 unused
                // bytes, then two doubles when the types match one of the handled cases.
                case 2205: {
                    short size = stream.readShort();
                    int start = stream.available();
                    stream.skipBytes(18);
                    short xType = stream.readShort();
                    short yType = stream.readShort();
                    stream.skipBytes(4);
                    // Types 2 give an absolute position that overwrites the header fractions.
                    if (xType == 2 && yType == 2) {
                        // x、y 位置
                        double x = Double.longBitsToDouble(stream.readLongValue());
                        double y = Double.longBitsToDouble(stream.readLongValue());
                        if (this.position != null) {
                            this.position[0] = (float) x;
                            this.position[1] = (float) y;
                        }
                    } else if (xType == 1 && yType == 1) {
                        // x、y 偏移
                        if (this.styleBinder.innerSize != null) {
                            double width = this.styleBinder.innerSize[0];
                            double height = this.styleBinder.innerSize[1];
                            this.baseX = (float) (this.position[0] - this.offsetX * width / 1000.0);
                            this.baseY = (float) (this.position[1] - this.offsetY * height / 1000.0);
                        }
                        this.offsetX = (float) Double.longBitsToDouble(stream.readLongValue());
                        this.offsetY = (float) Double.longBitsToDouble(stream.readLongValue());
                        this.hasLinkOffset = true;
                    } else if (xType == 0 && yType == 0 && !this.fixedPosition) {
                        this.fixedPosition = true;
                    }
                    // Seeking to start + size skips any bytes of the record that were not read.
                    stream.seekTo(start + size);
                    break;
                }
                case 2206:
                    this.styleBinder.applyLegacyProps(-1, -1);
                    break;
                case 2213:
                    // Only the positions of the 2213 and 2214 records are kept here; after
                    // applyStyle the stream returns to them to mark link start and end.
                    startPos = stream.available();
                    stream.skipBytes(stream.readShort());
                    break;
                case 2214:
                    endPos = stream.available();
                    stream.skipBytes(stream.readShort());
                    break;
                case 4109:
                    // hasText stops read() from putting a default label in place of a stored text.
                    hasText = true;
                    readText();
                    break;
                case 4134:
                    readIndex(); // 项序号
                    break;
                case 4135:
                    readShape();
                    break;
                // The style binder reads this block itself; clearing chunkSize stops the loop from
                // seeking back to an old chunk end afterwards.
                case 4146: {
                    this.styleBinder.readRecords(false);
                    this.extended = this.styleBinder.isExtended;
                    this.styleParams = this.styleBinder.styleParams;
                    this.lineParams = this.styleBinder.lineParams;
                    chunkSize = -1;
                    break;
                }
                case 4175:
                    readOffset();
                    break;
                case 4176:
                    readPoints();
                    break;
                case 4177:
                    readFlags();
                    break;
                // Unknown records, including the closing 4148, are skipped by jumping to the end
                // of the open chunk, or by their own length when no chunk is open.
                default:
                    if (chunkSize != -1) {
                        stream.seekTo(chunkSize + chunkStart);
                        chunkSize = -1;
                        break;
                    }
                    stream.skipBytes(stream.readShort());
                    break;
            }
        } while (recordType != 4148);
        // A default label is used only when a link record exists, no 4109 text was read, header
        // flag 4 is set and flag 6 is clear as tested by BitFlags.isSet.
        if (this.linkInfo != null && !hasText && BitFlags.isSet(this.frameInfo[2], 4)
                && !BitFlags.isSet(this.frameInfo[2], 6)) {
            if (this.linkInfo[0] == 1) {
                boolean hasTitle = false;
                AdjustAttr[] objects = (this.objectReader == null) ? null : this.objectReader
                        .getObjects();
                // The title check applies when there is exactly one object, or when axisMap holds
                // three values whose third has 3 in its upper 16 bits; flag 0 of the first object
                // or a non-empty attribute 32758 counts as an existing title.
                if (objects != null
                        && (objects.length == 1 || this.binder.axisMap.size() == 3
                                && (this.binder.axisMap.get(2) >> 16) == 3)) {
                    if (BitFlags.isSet(ChartHelper.getFlags(objects[0]), 0)) {
                        hasTitle = true;
                    } else {
                        String title = (String) DoorsUtil.getObjectAttr(
                                objects[0].getOrder(), 32758, this.doc);
                        if (title != null && title.length() > 0) {
                            hasTitle = true;
                        }
                    }
                }
                if (!hasTitle) {
                    this.text = new StringBuilder(String.valueOf(ChartDialogLabels.chartMenuLabels[3]))
                            .append(ChartDialogLabels.titleAxisLabels[0])
                            .append("\n")
                            .toString();
                }
            } else if (this.linkInfo[0] == 2 || this.linkInfo[0] == 3
                    || this.linkInfo[0] == 7) {
                this.text = new StringBuilder(String.valueOf(ChartDialogLabels.axisLabels[0]))
                        .append(ChartDialogLabels.titleAxisLabels[0])
                        .append("\n")
                        .toString();
            }
        }
        // Styling runs before the link markers so the item index and link record of this object
        // are final when the tracker is updated.
        applyStyle(actualType, color);
        // Replays the 2213 record: the stream seeks back to it, the tracker gets this item index,
        // a start mark is made for the linked object, then the stream position and the tracker
        // index are restored.
        if (startPos != -1 && this.styleBinder.linkTracker != null) {
            if (this.itemIndex != -1) {
                this.styleBinder.linkTracker.currentIndex = this.itemIndex;
            }
            int savedPos = stream.available();
            stream.seekTo(startPos);
            int objectType = -1;
            // Object type mapping: kind 1 gives 0, kind 2 gives 2 for actualType 4 else 4, kind 3
            // gives 1 or 3, kind 7 gives 9, kind 12 gives 5 to 8 for actualType 6 to 9.
            if (this.styleBinder.linkTracker != null && this.linkInfo != null) {
                if (this.linkInfo[0] == 1) {
                    objectType = 0;
                } else if (this.linkInfo[0] == 2) {
                    objectType = ((actualType == 4) ? 2 : 4);
                } else if (this.linkInfo[0] == 3) {
                    objectType = ((actualType == 4) ? 1 : 3);
                } else if (this.linkInfo[0] == 7) {
                    objectType = 9;
                } else if (this.linkInfo[0] == 12) {
                    if (actualType == 6) {
                        objectType = 5;
                    } else if (actualType == 7) {
                        objectType = 6;
                    } else if (actualType == 8) {
                        objectType = 7;
                    } else if (actualType == 9) {
                        objectType = 8;
                    }
                } else if (this.linkInfo[0] == 4) {
                    // For kind 4 the group id comes from indexMap when linkInfo[1] is below the
                    // number of triples; with a sub-index the key packs both, e.g. group 2 and
                    // sub-index 5 give (2 << 16) + 5 = 131077.
                    if (this.indexMap != null
                            && this.linkInfo[1] < this.indexMap.size() / 3) {
                        int groupId = -1;
                        int count = this.indexMap.size();
                        for (int j = 0; j < count; j += 3) {
                            if (this.linkInfo[1] == this.indexMap.get(j)) {
                                groupId = this.indexMap.get(j + 1);
                                break;
                            }
                        }
                        if (this.linkInfo[2] == -1) {
                            this.styleBinder.linkTracker.markStart(655360, groupId);
                        } else {
                            this.styleBinder.linkTracker.markStart(327680, (groupId << 16)
                                    + this.linkInfo[2]);
                        }
                    } else {
                        // Without a usable indexMap entry every pointMap pair whose first value
                        // matches is marked, since the loop does not stop at the first hit.
                        IntList pointMap = this.binder.pointMap;
                        if (pointMap != null) {
                            int count = pointMap.size();
                            for (int j = 0; j < count; j += 2) {
                                if (this.linkInfo[1] == pointMap.get(j)) {
                                    this.styleBinder.linkTracker.markStart(851968, pointMap.get(j + 1));
                                }
                            }
                        }
                    }
                }
                // Kind 4 leaves objectType at -1, so group links get no 786432 mark.
                if (objectType != -1) {
                    this.styleBinder.linkTracker.markStart(786432, objectType);
                }
            } else if (this.styleBinder.linkTracker != null && actualType == 2) {
                this.styleBinder.linkTracker.markStart(196608, -1);
            }
            stream.seekTo(savedPos);
            this.styleBinder.linkTracker.currentIndex = -1;
        }
        // Mirrors the start replay for the 2214 record with markEnd; a group link without a
        // sub-index and an object with no link record get no end mark.
        if (endPos != -1 && this.styleBinder.linkTracker != null) {
            if (this.itemIndex != -1) {
                this.styleBinder.linkTracker.currentIndex = this.itemIndex;
            }
            int savedPos = stream.available();
            stream.seekTo(endPos);
            int objectType = -1;
            if (this.styleBinder.linkTracker != null && this.linkInfo != null) {
                if (this.linkInfo[0] == 1) {
                    objectType = 0;
                } else if (this.linkInfo[0] == 2) {
                    objectType = ((actualType == 4) ? 2 : 4);
                } else if (this.linkInfo[0] == 3) {
                    objectType = ((actualType == 4) ? 1 : 3);
                } else if (this.linkInfo[0] == 7) {
                    objectType = 9;
                } else if (this.linkInfo[0] == 12) {
                    if (actualType == 6) {
                        objectType = 5;
                    } else if (actualType == 7) {
                        objectType = 6;
                    } else if (actualType == 8) {
                        objectType = 7;
                    } else if (actualType == 9) {
                        objectType = 8;
                    }
                } else if (this.linkInfo[0] == 4) {
                    if (this.indexMap != null
                            && this.linkInfo[1] < this.indexMap.size() / 3) {
                        int groupId = -1;
                        int count = this.indexMap.size();
                        for (int j = 0; j < count; j += 3) {
                            if (this.linkInfo[1] == this.indexMap.get(j)) {
                                groupId = this.indexMap.get(j + 1);
                                break;
                            }
                        }
                        if (this.linkInfo[2] != -1) {
                            this.styleBinder.linkTracker.markEnd(327680, (groupId << 16)
                                    + this.linkInfo[2]);
                        }
                    } else {
                        IntList pointMap = this.binder.pointMap;
                        if (pointMap != null) {
                            int count = pointMap.size();
                            for (int j = 0; j < count; j += 2) {
                                if (this.linkInfo[1] == pointMap.get(j)) {
                                    this.styleBinder.linkTracker.markEnd(851968, pointMap.get(j + 1));
                                }
                            }
                        }
                    }
                }
                if (objectType != -1) {
                    this.styleBinder.linkTracker.markEnd(786432, objectType);
                }
            }
            stream.seekTo(savedPos);
            this.styleBinder.linkTracker.currentIndex = -1;
        }
    }

    /**
     * 读取颜色、位置、框架标志和角度。
     * @return Color 颜色值，透明时为 null
     * @throws IOException
     */
    private Color readColor() throws IOException {
        // Header layout: length, two style bytes, 2 unused bytes, RGB, 1 unused byte, x and y
        // counts, 8 unused bytes, flag word, second word, position type byte, 1 unused byte,
        // angle.
        int size = stream.readUnsignedShort();
        int start = stream.available();
        this.frameInfo = new int[5];
        this.frameInfo[0] = (stream.readByte() & 0xFF);
        this.frameInfo[1] = (stream.readByte() & 0xFF);
        stream.skipBytes(2);
        // RGB 颜色
        Color color = new Color(stream.readByte() & 0xFF,
                stream.readByte() & 0xFF, stream.readByte() & 0xFF);
        stream.skipBytes(1);
        // 4000 对应100%
        this.position = new float[2];
        // 4000 maps to 1.0, so a count of 2000 becomes 0.5.
        this.position[0] = stream.readCount() / 4000.0f;
        this.position[1] = stream.readCount() / 4000.0f;
        stream.skipBytes(8);
        this.frameInfo[2] = stream.readUnsignedShort();
        if ((this.frameInfo[2] & 0x40) == 64) {
            this.useParentStyle = true;
        } else {
            this.useParentStyle = false;
        }
        this.frameInfo[3] = stream.readUnsignedShort();
        this.positionType = (byte) (stream.readByte() & 0xF);
        stream.skipBytes(1);
        // The angle is read unsigned, so only values above 90 other than 255 are changed: 180
        // becomes 90 - 180 = -90.
        int angle = stream.readUnsignedShort();
        if ((angle < 0 || angle > 90) && angle != 255) {
            angle = 90 - angle;
        }
        // With flag 0x8 set, the value 255 is stored as angle 0.
        if ((this.frameInfo[2] & 0x8) == 0x8 && angle == 255) {
            angle = 0;
        }
        this.frameInfo[4] = angle;
        // Seeking to start + size skips the rest of the header whatever its length.
        stream.seekTo(start + size);
        // 第零位为 1 时表示无颜色
        if ((this.frameInfo[2] & 0x1) == 0x1) {
            return null;
        }
        return color;
    }

    /**
     * 读取偏移。
     * @throws IOException
     */
    private void readOffset() throws IOException {
        // Layout: length, 4 unused bytes, then the x and y offsets as raw counts that later writes
        // divide by 4000 or 1000.
        int size = stream.readUnsignedShort();
        int start = stream.available();
        stream.skipBytes(4);
        this.offsetX = stream.readCount();
        this.offsetY = stream.readCount();
        // Any non-zero offset clears fixedPosition, which lets applyStyle and applyGroup write a
        // position.
        this.fixedPosition = (this.offsetX == 0.0f && this.offsetY == 0.0f);
        stream.seekTo(start + size);
    }

    /**
     * 读取项序号。
     * @throws IOException
     */
    private void readIndex() throws IOException {
        short size = stream.readShort();
        int start = stream.available();
        // A signed short; -1 stored here would read the same as having no index.
        this.itemIndex = stream.readShort();
        stream.seekTo(size + start);
    }

    /**
     * 读取文本。
     * @throws IOException
     */
    private void readText() throws IOException {
        // Layout: length, 2 unused bytes, an int length and a byte passed to readString.
        short size = stream.readShort();
        int start = stream.available();
        stream.skipBytes(2);
        this.text = stream.readString(stream.readInt(), stream.readByte());
        // The appended newline means a text read here is never empty.
        if (this.text != null) {
            this.text = new StringBuilder(String.valueOf(this.text))
                    .append("\n")
                    .toString();
        }
        stream.seekTo(start + size);
    }

    /**
     * 读取文本分段集合（起始位置与字体序号成对保存）。
     * @throws IOException
     */
    private void readPoints() throws IOException {
        // size counts bytes, so count is the number of 16-bit values; size 10 gives 5 values, the
        // first is skipped and 4 values, or two pairs, are kept.
        int size = stream.readUnsignedShort();
        int start = stream.available();
        int count = size / 2;
        // With one value or fewer textRuns stays null and the plain-text path is used.
        if (count > 1) {
            this.textRuns = new IntList(count - 1);
            stream.skipBytes(2);
            for (int i = 1; i < count; ++i) {
                this.textRuns.add(stream.readUnsignedShort());
            }
        }
        stream.seekTo(start + size);
    }

    /**
     * 读取数字格式标识。
     * @throws IOException
     */
    private void readFlags() throws IOException {
        // Layout: length, 2 unused bytes, a flag word, then the format id.
        int size = stream.readUnsignedShort();
        int start = stream.available();
        stream.skipBytes(2);
        int flag = stream.readUnsignedShort();
        this.numberFormatId = stream.readUnsignedShort();
        // Id 0 with flag 1 becomes -1, so later code tells it apart from id 0, which means no
        // format.
        if (this.numberFormatId == 0 && flag == 1) {
            this.numberFormatId = -1;
        }
        stream.seekTo(start + size);
    }

    /**
     * 读取对象链接信息。
     * @throws IOException
     */
    private void readShape() throws IOException {
        // Kind, index and sub-index are read as signed shorts.
        short size = stream.readShort();
        int start = stream.available();
        this.linkInfo = new int[3];
        this.linkInfo[0] = stream.readShort();
        this.linkInfo[1] = stream.readShort();
        this.linkInfo[2] = stream.readShort();
        stream.seekTo(start + size);
    }

    /**
     * 读取文本块，例如文本标志与分隔符。
     * @throws IOException
     */
    private void readTextBlock() throws IOException {
        // Layout: length, 12 unused bytes, text flags, separator length, then an int passed to
        // readString with the separator.
        short size = stream.readShort();
        int start = stream.available();
        stream.skipBytes(12);
        this.textFlags = stream.readUnsignedShort();
        int length = stream.readUnsignedShort();
        // A record of exactly 16 bytes has no separator data, so nothing is read even when the
        // length is positive.
        if (length > 0 && size - 16 != 0) {
            this.separator = stream.readString(length, stream.readInt());
            // A separator longer than one character, other than a newline, loses its final
            // character, so a two-character value keeps only its first; a lone "\r" becomes "\n".
            if (this.separator != null && !"\n".equals(this.separator)
                    && this.separator.length() > 1) {
                this.separator = this.separator
                        .substring(0, this.separator.length() - 1);
            } else if (this.separator != null && "\r".equals(this.separator)) {
                this.separator = "\n";
            }
        }
        stream.seekTo(start + size);
        this.textBlockRead = true;
    }

    /**
     * Builds the character style for this object and writes it with its visibility: actualTypes 2,
     * 3 and 12 go to fixed attribute groups, 10 only sets the tracker index, and the rest need a
     * link record and go to key 786432 or, for kind 4, to applyGroup.
     */
    private void applyStyle(int actualType, Color color) {
        boolean visible = this.isVisible(this.itemIndex);
        // Items without an index, other than actualType 2, reuse the visibility stored by the last
        // actualType 2 read.
        if (this.itemIndex == -1 && actualType != 2) {
            visible = this.defaultVisible;
        }
        CharacterStyle characterstyle = this.styleBinder.getCachedStyle(this.itemIndex);
        // With no cached style, actualType 2 builds one from a sheet cell style found by name,
        // searching from the last entry backward, and copies its Asian or Latin font name and font
        // size.
        if (actualType == 2 && characterstyle == null) {
            // 默认的字体样式
            characterstyle = new CharacterStyle();
            SpreadsheetView sheetview = this.doc.getBinder().getActiveSheet();
            DoorData doors = sheetview.getDoors(0);
            int count = doors.getFlags(18);
            int styleId = -1;
            for (int i = count - 1; i >= 0; --i) {
                Object value = doors.getValue(18, i);
                if (value != null
                        && "\u5e38\u89c4"
                                .equalsIgnoreCase(((ObjectAttribute) value).getName())) {
                    styleId = ((ObjectAttribute) value).getColor();
                    break;
                }
            }
            CellStyle2 cellStyle2 = sheetview.getCellStyles().getStyle(styleId);
            if (cellStyle2.useAsiaFont) {
                characterstyle.setAsiaFontName(cellStyle2.asiaFontName);
                characterstyle.setAsiaFontSet(true);
            } else {
                characterstyle.setLatinFontName(cellStyle2.latinFontName);
                characterstyle.setLatinFontSet(true);
            }
            characterstyle.setFontSize(cellStyle2.fontSize);
            characterstyle.setFontSizeSet(true);
        }
        // The header colour becomes the foreground, and an underline colour already set follows
        // it.
        if (characterstyle != null && color != null) {
            characterstyle.setForeground(color);
            characterstyle.setForegroundSet(true);
            if (characterstyle.isUnderlineColorSet()) {
                characterstyle.setUnderlineColor(color);
            }
        }
        if (characterstyle == null) {
            this.styleIndex = -1;
        } else {
            // readColor returns null when bit 0x1 is set, but a cached style may still hold a
            // colour, so the foreground and underline colour are cleared here.
            if ((this.frameInfo[2] & 0x1) == 0x1) {
                characterstyle.setForeground(null);
                characterstyle.setForegroundSet(false);
                characterstyle.setUnderlineColor(null);
                characterstyle.setUnderlineColorSet(false);
            }
            this.styleBinder.applyOverrides(characterstyle);
            // measureText registers the finished style in the attribute table and returns the
            // index written at key 10 below.
            this.styleIndex = StyleUtil.measureText(characterstyle, this.attrTable);
        }
        // actualType 2 stores its visibility for later items and writes attribute -194 as 0 only
        // when hidden.
        if (actualType == 2) {
            this.defaultVisible = visible;
            if (!visible) {
                CommonKit.setAttribute(this.doc, this.ID,
                        196608, -194, 0);
            }
            if (this.styleIndex != -1) {
                CommonKit.setAttribute(this.doc, this.ID,
                        196608, 10, this.styleIndex);
            }
        } else if (actualType == 3) {
            CommonKit.setAttribute(this.doc, this.ID,
                    458752, -184, visible ? 2 : 0);
            if (this.styleIndex != -1) {
                CommonKit.setAttribute(this.doc, this.ID,
                        458752, 10, this.styleIndex);
            }
        } else if (actualType == 10) {
            if (this.itemIndex != -1 && this.styleBinder.linkTracker != null) {
                this.styleBinder.linkTracker.currentIndex = this.itemIndex;
            }
        } else if (actualType == 12) {
            CommonKit.setAttribute(this.doc, this.ID,
                    393216, -191, visible ? 2 : 0);
            if (this.styleIndex != -1) {
                CommonKit.setAttribute(this.doc, this.ID,
                        393216, 10, this.styleIndex);
            }
        } else {
            // The remaining types need a link record; without one nothing is written.
            if (this.linkInfo == null) {
                return;
            }
            if (this.linkInfo[0] == 4) {
                this.applyGroup(characterstyle, visible);
                return;
            }
            // n selects the sub-object under key 786432; kinds 2 and 3 return when there is no
            // text, even after n is chosen.
            int n = -1;
            if (this.linkInfo[0] == 1) {
                n = 0;
            } else if (this.linkInfo[0] == 2) {
                if (actualType == 4 || actualType == 7) {
                    n = 2;
                } else if (actualType == 5 || actualType == 9) {
                    n = 4;
                }
                if (this.text == null || this.text.length() == 0) {
                    return;
                }
            } else if (this.linkInfo[0] == 3) {
                if (actualType == 4 || actualType == 6) {
                    n = 1;
                } else if (actualType == 5 || actualType == 8) {
                    n = 3;
                }
                if (this.text == null || this.text.length() == 0) {
                    return;
                }
            } else if (this.linkInfo[0] == 7) {
                n = 9;
            } else if (this.linkInfo[0] == 12) {
                if (actualType == 6) {
                    n = 5;
                } else if (actualType == 7) {
                    n = 6;
                } else if (actualType == 8) {
                    n = 7;
                } else if (actualType == 9) {
                    n = 8;
                }
                // With the parent-style bit set, bit 0x40 of the -140 value under 131072 at index
                // actualType - 6 is flipped, so a set bit becomes clear.
                if ((this.frameInfo[2] & 0x40) == 0x40) {
                    int nn = CommonKit.read(this.doc, this.ID,
                            131072, actualType - 6, 29, -140);
                    nn ^= 0x40;
                    CommonKit.setSubAttr(this.doc, this.ID,
                            131072, actualType - 6, 29, -140, nn);
                }
            }
            if (n == -1) {
                return;
            }
            // 使用父节点样式
            if ((this.frameInfo[2] & 0x40) == 0x40 && this.linkInfo[0] != 12
                    && n == 0) {
                CommonKit.setSubValue(this.doc, this.ID,
                        786432, n, -187, 0);
            }
            Object p = null;
            // Without text runs a single TextLeaf carries the whole text in styleIndex, and the
            // style index is written either way; with runs the formatted shape replaces both.
            if (this.textRuns == null) {
                if (this.text != null && this.text.length() > 0) {
                    p = new TextLeaf(this.styleIndex, this.text
                            .toCharArray(), this.doc);
                }
                CommonKit.setSubValue(this.doc, this.ID,
                        786432, n, 10, this.styleIndex);
            } else {
                p = this.buildTextShape(characterstyle);
            }
            if (p != null) {
                app.chart.data.BinderImpl.setObjectValue(this.doc, this.ID,
                        786432, n, p);
            }
            // The style binder's line and marker properties are written when read; otherwise
            // default values are set on sub-attributes 27 and 19.
            if (this.styleParams != null) {
                this.styleBinder.writeLineProps(786432, n, 27,
                        this.styleParams);
            } else if (n != -1) {
                CommonKit.setSubAttr(this.doc, this.ID,
                        786432, n, 27, -155, 1);
            }
            if (this.lineParams != null) {
                this.styleBinder.writeMarkerProps(786432, n, 19,
                        this.lineParams);
            } else if (n != -1) {
                CommonKit.setSubAttr(this.doc, this.ID,
                        786432, n, 19, -210, 1);
            }
            // 位置
            if (!this.fixedPosition && this.position != null
                    && !BitFlags.isSet(this.frameInfo[2], 5)
                    && this.position[0] >= 0.0f && this.position[1] >= 0.0f
                    && this.position[0] < 1.0f && this.position[1] < 1.0f) {
                // For sub-object 0 the fractions are written as they are and offsets are divided
                // by 4000; other sub-objects use the conversion below.
                if (n == 0) {
                    CommonKit.setObjectFloat(this.doc, this.ID,
                            786432, n, 16215, this.position[0]); // x坐标
                    CommonKit.setObjectFloat(this.doc, this.ID,
                            786432, n, 16216, this.position[1]); // y坐标
                    if (this.offsetX != 0.0f || this.offsetY != 0.0f) {
                        CommonKit.setObjectFloat(this.doc, this.ID,
                                786432, n, 16395, this.offsetX / 4000.0f); // x坐标偏移
                        CommonKit.setObjectFloat(this.doc, this.ID,
                                786432, n, 16396, this.offsetY / 4000.0f); // y坐标偏移
                    }
                } else {
                    // Other sub-objects are made relative to the plot origin from attributes 16211
                    // and 16212, or styleBinder.plotOrigin when both read -1: x 0.6 with origin
                    // 0.1 becomes 0.5.
                    float n2 = CommonKit.getFloatAttr(this.doc, this.ID,
                            262144, 16211);
                    float n3 = CommonKit.getFloatAttr(this.doc, this.ID,
                            262144, 16212);
                    if (this.styleBinder.plotOrigin != null && n2 == -1.0f && n3 == -1.0f) {
                        n2 = this.styleBinder.plotOrigin[0];
                        n3 = this.styleBinder.plotOrigin[1];
                    }
                    if (n2 != -1.0f && n3 != -1.0f) {
                        this.position[0] -= n2;
                        this.position[1] -= n3;
                        CommonKit.setObjectFloat(this.doc, this.ID,
                                786432, n, 16215, this.position[0]);
                        CommonKit.setObjectFloat(this.doc, this.ID,
                                786432, n, 16216, this.position[1]);
                    }
                    if (this.offsetX != 0.0f || this.offsetY != 0.0f) {
                        // Attribute 16209 packs a code in its upper 16 bits and a sub-code in its
                        // lower 16 bits, which choose whether the offsets are swapped or negated.
                        int n4 = CommonKit.read(this.doc,
                                this.ID, 196608, 16209);
                        int n5 = n4 >> 16;
                        int n6 = n4 & 0xFFFF;
                        int n7 = 0;
                        if (this.linkInfo[0] == 3) {
                            n7 = (n == 1) ? 0 : 2;
                        } else if (this.linkInfo[0] == 2) {
                            n7 = ((n == 2) ? 1 : 3);
                        } else if (this.linkInfo[0] == 7) {
                            n7 = 4;
                        }
                        int n8 = CommonKit.read(this.doc, this.ID,
                                131072, n7, 29, -140);
                        // b is true when exactly one of bits 0x80 and 0x100 is set in the -140
                        // value at the chosen index.
                        boolean b = ((n8 & 0x80) == 0x80 && (n8 & 0x100) != 0x100)
                                || ((n8 & 0x80) != 0x80 && (n8 & 0x100) == 0x100);
                        if ((n5 == 0 && n6 < 3) || (n5 == 2 && n6 < 6)
                                || n5 == 4 || (n5 == 5 && n6 < 3)
                                || n5 == 8 || n5 == 9) {
                            // For kind 3 the axes are swapped: offsetX 200 and offsetY 50 with b
                            // false become offsetX 50 and offsetY -200. These changes stay in the
                            // fields.
                            if (this.linkInfo[0] == 3) {
                                final float h = this.offsetX;
                                this.offsetX = this.offsetY;
                                this.offsetY = (b ? h : (-h));
                            } else if (this.linkInfo[0] == 2) {
                                this.offsetX = (b ? (-this.offsetX) : this.offsetX);
                                this.offsetY = -this.offsetY;
                            }
                        } else if (n5 == 1 && n6 < 3) {
                            if (this.linkInfo[0] == 3) {
                                this.offsetX = (b ? (-this.offsetX) : this.offsetX);
                                this.offsetY = -this.offsetY;
                            } else if (n7 == 1) {
                                final float h2 = this.offsetX;
                                this.offsetX = this.offsetY;
                                this.offsetY = (b ? h2 : (-h2));
                            } else if (n7 == 3) {
                                final float h3 = this.offsetX;
                                this.offsetX = this.offsetY;
                                this.offsetY = (b ? (-h3) : h3);
                            }
                        }
                        // Here the offsets are divided by 1000, not 4000 as for sub-object 0.
                        CommonKit.setObjectFloat(this.doc, this.ID,
                                786432, n, 16395, this.offsetX / 1000.0f); // x坐标偏移
                        CommonKit.setObjectFloat(this.doc, this.ID,
                                786432, n, 16396, this.offsetY / 1000.0f); // y坐标偏移
                    }
                }
            }
            // Flag 1 is set when there is no text, the parent-style bit is clear and bit 0x10 is
            // set, for sub-object 0 or kind 12; flag 0x4 marks an extended style.
            int n10 = 0;
            if ((n == 0 || this.linkInfo[0] == 12)
                    && (this.frameInfo[2] & 0x40) != 0x40
                    && (this.frameInfo[2] & 0x10) == 0x10 && this.text == null) {
                n10 |= 1;
            }
            if (this.extended) {
                n10 |= 0x4;
            }
            CommonKit.setSubValue(this.doc, this.ID,
                    786432, n, -186, visible ? 2 : 0);
            CommonKit.setSubValue(this.doc, this.ID,
                    786432, n, -187, n10);
            CommonKit.setSubValue(this.doc, this.ID,
                    786432, n, 26, this.getStyleCode());
        }
    }

    /**
     * 按文本分段构造带格式的文本对象；分段不合法时返回 null。
     */
    private JalsaLioData buildTextShape(CharacterStyle characterstyle) {
        // Returns a formatted text object, or null when there is no text or a run is out of order
        // or outside the text.
        final int length = (this.text == null) ? 0 : this.text.length();
        if (length == 0) {
            return null;
        }
        final int[] runs = this.textRuns.toArray();
        final int n = (runs == null) ? 0 : runs.length;
        // Only the start of the last pair is used, as the end of the run before it; 4 values give
        // one run.
        final int runCount = n / 2 - 1;
        // With text "AB\n" (length 3) and runs [0, 5, 2, 6], run 0 covers [0, 2) in font 5; a
        // start of 3 would fail the start < length test.
        for (int i = 0; i < runCount; ++i) {
            if (runs[2 * i] > runs[2 * i + 2] || runs[2 * i] >= length
                    || runs[2 * i + 2] > length) {
                return null;
            }
        }
        // The shape and model are created by reflection from class names and the value 19; the
        // layout is built on the style table of a duplicate sheet.
        final JalsaLioData shape = (JalsaLioData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", this.doc, 19);
        final DocumentModel model = (DocumentModel) ReflectUtil.newInstanceWithArgs("g.a9.h.b5", this.doc, 19);
        final ColumnLayout columnLayout = new ColumnLayout(36);
        columnLayout.init(model, ((SheetModel2) this.doc.duplicate()).getSheet().getDocument().getStyleTable(),
                this.doc.size(), 0);
        final RowSpanElement rowSpanElement = (RowSpanElement) BitMaskUtil.createElement(model, this.doc, 1);
        final int elementId = rowSpanElement.getId();
        AttributeSet2 attrs = new AttributeSet2();
        final CellFormat format = model.getDefaultFormat();
        if (characterstyle == null) {
            characterstyle = new CharacterStyle();
        }
        attrs = EditorHelper.applyAttributes(format, attrs, characterstyle);
        // Slot 0 of the element holds a paragraph built from the default format and the character
        // style; runs take slots 1 to runCount.
        TextRun level = BitMaskUtil.createParagraph(model, attrs, 0L, 0L);
        this.doc.setAt(elementId, 0, level);
        if (this.runAttrCache == null) {
            this.runAttrCache = new Hashtable<>();
        }
        int j = 0;
        for (; j < runCount; ++j) {
            final char[] charArray = this.text.substring(runs[2 * j], runs[2 * j + 2])
                    .toCharArray();
            final int fontIndex = runs[2 * j + 1];
            // Each font index is laid out by styleSource once, then its attributes come from the
            // cache on later runs and later reads.
            attrs = (AttributeSet2) this.runAttrCache.get(fontIndex);
            if (attrs == null) {
                this.binder.styleSource.fillLayout(fontIndex, columnLayout, false);
                attrs = columnLayout.getAttributes();
                this.runAttrCache.put(fontIndex, attrs);
            }
            level = BitMaskUtil.createRun(model, attrs, charArray);
            this.doc.setAt(elementId, 1 + j, level);
        }
        // A closing newline run takes the last run's attributes, or the paragraph's when there are
        // no runs; text after the last start is not copied.
        level = BitMaskUtil.createRun(model, attrs, "\n".toCharArray());
        this.doc.setAt(elementId, 1 + j, level);
        rowSpanElement.attachToOwnSheet(model);
        shape.setContent(rowSpanElement, null);
        return shape;
    }

    /**
     * Writes a group-linked label: finds the object id through indexMap, or for a point link
     * through pointMap, then writes visibility, style, text, position or offset, alignment,
     * separator, position type and number format for that target.
     */
    private void applyGroup(final CharacterStyle characterstyle, final boolean b) {
        int objectId = -1;
        if (this.indexMap == null) {
            return;
        }
        int size = this.indexMap.size();
        // The first triple whose first value equals linkInfo[1] supplies the object id from its
        // second value.
        for (int i = 0; i < size; i += 3) {
            if (this.linkInfo[1] == this.indexMap.get(i)) {
                objectId = this.indexMap.get(i + 1);
                break;
            }
        }
        // With no object id only a link without a sub-index is handled, through the first matching
        // pointMap pair; anything else returns without writing.
        if (objectId == -1) {
            if (this.linkInfo[2] == -1) {
                IntList pointMap = this.binder.pointMap;
                if (pointMap == null) {
                    return;
                }
                int size2 = pointMap.size();
                for (int j = 0; j < size2; j += 2) {
                    if (this.linkInfo[1] == pointMap.get(j)) {
                        final int d = pointMap.get(j + 1);
                        CommonKit.setSubValue(this.doc, this.ID,
                                851968, d, -164, b ? 2 : 0);
                        this.applyStyleAt(d, characterstyle);
                        if (!this.fixedPosition && this.position != null
                                && !BitFlags.isSet(this.frameInfo[2], 5)
                                && this.position[0] >= 0.0f
                                && this.position[1] >= 0.0f
                                && this.position[0] < 1.0f && this.position[1] < 1.0f) {
                            float n = -1.0f;
                            float n2 = -1.0f;
                            double n3 = -1.0;
                            double n4 = -1.0;
                            // The inner area is used when enabled and both its origin and size
                            // exist, otherwise the plot area; -1 values mean no area was found.
                            if (this.styleBinder.useInnerArea && this.styleBinder.innerOrigin != null
                                    && this.styleBinder.innerSize != null) {
                                n = this.styleBinder.innerOrigin[0];
                                n2 = this.styleBinder.innerOrigin[1];
                                n3 = this.styleBinder.innerSize[0];
                                n4 = this.styleBinder.innerSize[1];
                            } else if (this.styleBinder.plotOrigin != null
                                    && this.styleBinder.plotSize != null) {
                                n = this.styleBinder.plotOrigin[0];
                                n2 = this.styleBinder.plotOrigin[1];
                                n3 = this.styleBinder.plotSize[0];
                                n4 = this.styleBinder.plotSize[1];
                            }
                            if (n != -1.0f && n2 != -1.0f
                                    && n3 != -1.0 && n4 != -1.0) {
                                // With a base point, x becomes (baseX + offsetX - originX) /
                                // width: base 0.3, offset 0.1, origin 0.1 and width 0.5 give 0.6.
                                if (this.hasLinkOffset && this.baseX >= 0.0f
                                        && this.baseY >= 0.0f) {
                                    CommonKit.setObjectFloat(this.doc, this.ID,
                                            851968, d, 16230,
                                            (float) ((this.baseX + this.offsetX - n) / n3));
                                    CommonKit.setObjectFloat(this.doc, this.ID,
                                            851968, d, 16231,
                                            (float) ((this.baseY + this.offsetY - n2) / n4));
                                } else {
                                    CommonKit.setObjectFloat(this.doc, this.ID,
                                            851968, d, 16230,
                                            (float) (this.position[0] / n3) + n);
                                    CommonKit.setObjectFloat(this.doc, this.ID,
                                            851968, d, 16231,
                                            (float) (this.position[1] / n4) - n2);
                                }
                            } else {
                                CommonKit.setObjectFloat(this.doc, this.ID,
                                        851968, d, 16230,
                                        this.position[0]);
                                CommonKit.setObjectFloat(this.doc, this.ID,
                                        851968, d, 16231,
                                        this.position[1]);
                            }
                        }
                        return;
                    }
                }
                return;
            }
            return;
        }
        // For a sub-item, offsets are written when the label is not fixed or when a 2205 record
        // gave them; n2 packs the object id and the sub-index.
        if (this.linkInfo[2] != -1 && (!this.fixedPosition || this.hasLinkOffset)) {
            int n2 = (objectId << 16) + this.linkInfo[2];
            if (!this.hasLinkOffset) {
                float n5;
                float n6;
                // The scale comes from the inner size, then attributes 16213 and 16214, then the
                // plot size, and finally 1.0: offsetX 250 at width 0.8 gives dx = 250 * 0.8 / 1000
                // = 0.2.
                if (this.styleBinder.innerSize != null) {
                    n5 = (float) this.styleBinder.innerSize[0];
                    n6 = (float) this.styleBinder.innerSize[1];
                } else {
                    n5 = CommonKit.getFloatAttr(this.doc,
                            this.ID, 262144, 16213);
                    n6 = CommonKit.getFloatAttr(this.doc,
                            this.ID, 262144, 16214);
                }
                if (n5 == -1.0f && n6 == -1.0f) {
                    if (this.styleBinder.plotSize != null) {
                        n5 = (float) this.styleBinder.plotSize[0];
                        n6 = (float) this.styleBinder.plotSize[1];
                    } else {
                        n6 = 1.0f;
                        n5 = 1.0f;
                    }
                }
                float dx = this.offsetX * n5 / 1000.0f;
                float dy = this.offsetY * n6 / 1000.0f;
                int size3 = (this.indexMap == null) ? 0 : this.indexMap.size();
                int size4 = (this.binder.axisMap == null) ? 0 : this.binder.axisMap.size();
                final int n7 = CommonKit.read(this.doc, this.ID,
                        131072, 1, 29, -140);
                final boolean v = BitFlags.isSet(n7, 7);
                final boolean b2 = (n7 & 0x100) == 0x100;
                // This search matches linkInfo[1] against the second value of each triple and uses
                // the third to find the axisMap triple, whose third value holds a code and a
                // sub-code; both loops stop at the first match.
                for (int k = 0; k < size3; k += 3) {
                    if (this.linkInfo[1] == this.indexMap.get(k + 1)) {
                        final int d2 = this.indexMap.get(k + 2);
                        for (int l = 0; l < size4; l += 3) {
                            if (d2 == this.binder.axisMap.get(l + 1)) {
                                final int n8 = this.binder.axisMap.get(l + 2) >> 16;
                                final int n9 = this.binder.axisMap.get(l + 2) & 0xFFFF;
                                if (n8 != 3 && n8 != 6) {
                                    // Code 1 with sub-code below 3 swaps the axes, and the sign of
                                    // dy depends on whether exactly one of bits 7 and 0x100 is
                                    // set; code 0 only negates dy in that case.
                                    if (n8 == 1 && n9 < 3) {
                                        if ((v && !b2) || (!v && b2)) {
                                            dy = this.offsetX * n6 / 1000.0f;
                                        } else {
                                            dy = -this.offsetX * n6 / 1000.0f;
                                        }
                                        dx = -this.offsetY * n5 / 1000.0f;
                                    } else if (n8 == 0 && n9 < 3 && ((v && !b2) || (!v && b2))) {
                                        dy = -dy;
                                    }
                                } else if (this.position != null
                                        && (this.mode == 1 || (this.mode == 0 && this.text != null))) {
                                    if (this.text == null && this.mode == 1 && n8 == 6) {
                                        // The first pending link also sets countValue to
                                        // linkInfo[1] + 1; later ones only append their packed
                                        // key.
                                        if (this.styleBinder.pendingLinks.size() == 0) {
                                            this.styleBinder.countValue = this.linkInfo[1] + 1;
                                        }
                                        this.styleBinder.pendingLinks.append(n2);
                                        dx = this.offsetX;
                                        dy = this.offsetY;
                                    } else {
                                        dx = -1.0f;
                                        dy = -1.0f;
                                    }
                                    CommonKit.setObjectFloat(this.doc, this.ID,
                                            327680, n2, 16226, this.position[0]);
                                    CommonKit.setObjectFloat(this.doc, this.ID,
                                            327680, n2, 16227, this.position[1]);
                                } else {
                                    if (this.styleBinder.pendingLinks.size() == 0) {
                                        this.styleBinder.countValue = this.linkInfo[1] + 1;
                                    }
                                    this.styleBinder.pendingLinks.append(n2);
                                    dx = this.offsetX;
                                    dy = this.offsetY;
                                }
                                CommonKit.setObjectFloat(this.doc, this.ID,
                                        327680, n2, 16447, dx);
                                CommonKit.setObjectFloat(this.doc, this.ID,
                                        327680, n2, 16448, dy);
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                // Offsets from a 2205 record are written without scaling.
                CommonKit.setObjectFloat(this.doc, this.ID,
                        327680, n2, 16447, this.offsetX);
                CommonKit.setObjectFloat(this.doc, this.ID,
                        327680, n2, 16448, this.offsetY);
            }
        }
        // The axis location comes from the axisMap triple whose second value equals the object's
        // axis attribute; the loop does not stop, so the last match wins.
        int axisId = CommonKit.getItemAttr(this.doc, this.ID,
                655360, objectId, 16242, false);
        IntList axisMap = this.binder.axisMap;
        int locataion = 0;
        int axisCount = (axisMap == null) ? 0 : axisMap.size();
        for (int i2 = 0; i2 < axisCount; i2 += 3) {
            if (axisId == axisMap.get(i2 + 1)) {
                locataion = axisMap.get(i2 + 2);
            }
        }
        // Alignment bits come from header flags and then textFlags, which can only add bits; the
        // result packs bits 1, 2, 4, 8, 16 and 32.
        boolean b4 = (this.frameInfo[2] & 0x2) == 0x2;
        boolean b5 = (this.frameInfo[2] & 0x4) == 0x4;
        boolean b6 = (this.frameInfo[2] & 0x800) == 0x800;
        boolean b7 = (this.frameInfo[2] & 0x1000) == 0x1000;
        boolean b8 = (this.frameInfo[2] & 0x2000) == 0x2000;
        boolean b9 = (this.frameInfo[2] & 0x4000) == 0x4000;
        boolean b3 = false;
        boolean right = false;
        boolean top = false;
        // Header bit 0x4000 with location code 5 sets bit 1 instead of bit 2.
        if (b9 && (locataion >> 16) == 5) {
            top = true;
            b9 = false;
            b3 = true;
        }
        if (b6) {
            right = true;
            b7 = true;
        }
        if (b9) {
            right = true;
        }
        if ((this.textFlags & 0x1) == 0x1) {
            b3 = true;
        }
        if ((this.textFlags >> 1 & 0x1) == 0x1) {
            // textFlags bit 1 sets bit 2, except that with the code-5 case above and low five bits
            // equal to 0x2 it sets bit 1.
            if (top && (this.textFlags & 0x1F) == 0x2) {
                b3 = true;
            } else {
                right = true;
            }
        }
        if ((this.textFlags >> 2 & 0x1) == 0x1) {
            b5 = true;
        }
        if ((this.textFlags >> 3 & 0x1) == 0x1) {
            b7 = true;
        }
        if ((this.textFlags >> 4 & 0x1) == 0x1) {
            b8 = true;
        }
        if ((this.textFlags >> 5 & 0x1) == 0x1) {
            b4 = true;
        }
        // textFlags 0x5 with no header flags sets bits 1 and 4, giving alignType 5.
        int alignType = (b3 ? 1 : 0) + (right ? 2 : 0) + (b5 ? 4 : 0)
                + (b7 ? 8 : 0) + (b8 ? 16 : 0) + (b4 ? 32 : 0);
        // With the parent-style bit set no alignment bits are written.
        if ((this.frameInfo[2] & 0x40) == 0x40) {
            alignType = 0;
        }
        int n11;
        int align2Mask;
        int loMask;
        // Without a sub-index the whole group is the target under 655360; with one, a single item
        // under 327680 keyed (objectId << 16) + sub-index, each with its own sub-attribute
        // numbers.
        if (this.linkInfo[2] == -1) {
            n11 = 655360;
            align2Mask = 73;
            loMask = 67;
            CommonKit.setSubValue(this.doc, this.ID,
                    n11, objectId, -174, b ? 2 : 0);
            if (this.extended) {
                CommonKit.setSubValue(this.doc, this.ID,
                        n11, objectId, -179, 1);
            }
        } else {
            n11 = 327680;
            objectId = (objectId << 16) + this.linkInfo[2];
            align2Mask = 75;
            loMask = 69;
            CommonKit.setSubValue(this.doc, this.ID,
                    n11, objectId, -173, b ? 2 : 0);
            CommonKit.setSubValue(this.doc, this.ID,
                    n11, objectId, -176, this.extended ? 1 : 0);
        }
        // Without text runs only the style index is written, and only when a style exists; the
        // plain text goes in sub-attribute 31 below.
        if (this.textRuns == null) {
            if (characterstyle != null) {
                // 获取其格式化的风格
                final int n10 = StyleUtil.measureText(characterstyle, this.attrTable);
                CommonKit.setSubValue(this.doc, this.ID,
                        n11, objectId, 10, n10);
            }
        } else {
            final JalsaLioData buildTextShape = this.buildTextShape(characterstyle);
            if (buildTextShape != null) {
                app.chart.data.BinderImpl.setObjectValue(this.doc, this.ID,
                        n11, objectId, buildTextShape);
            }
        }
        if (this.styleParams != null) {
            this.styleBinder.writeLineProps(n11, objectId, align2Mask, this.styleParams);
        } else if (n11 == 327680) {
            CommonKit.setSubAttr(this.doc, this.ID,
                    n11, objectId, 75, -155, 1);
        }
        if (this.lineParams != null) {
            this.styleBinder.writeMarkerProps(n11, objectId, loMask, this.lineParams);
        } else {
            CommonKit.setSubAttr(this.doc, this.ID,
                    n11, objectId, loMask, -210, 1);
        }
        int alignFlags;
        // Bit 0x40 is always added to the alignment value written at -134.
        CommonKit.setSubAttr(this.doc, this.ID,
                n11, objectId, 31, -134, alignFlags = alignType | 0x40);
        if (this.separator != null) {
            CommonKit.setSubText(this.doc, this.ID,
                    n11, objectId, 31, 125, this.separator);
        } else if (n11 == 327680 && this.textBlockRead) {
            if ((alignFlags & 0x7F) != 0x4A && (alignFlags & 0x7F) != 0x6A) {
                CommonKit.setSubText(this.doc, this.ID,
                        n11, objectId, 31, 125, ",");
            } else {
                CommonKit.setSubText(this.doc, this.ID,
                        n11, objectId, 31, 125, "\n");
            }
            this.textBlockRead = false;
        }
        // Custom text is written only when header flag 4 is clear, and -135 is then set to 0.
        if (this.text != null && !BitFlags.isSet(this.frameInfo[2], 4)) {
            CommonKit.setSubText(this.doc, this.ID,
                    n11, objectId, 31, 126, this.text);
            CommonKit.setSubAttr(this.doc, this.ID,
                    n11, objectId, 31, -135, 0);
        }
        CommonKit.setSubValue(this.doc, this.ID,
                n11, objectId, 26, this.getStyleCode());
        int n;
        // Position type 3 stays 3, 4 becomes 2, others drop by one: 1 gives 0 and 0 gives -1; -1
        // writes 8 for single items and nothing for groups.
        if (this.positionType == 3) {
            n = 3;
        } else if (this.positionType == 4) {
            n = 2;
        } else {
            n = this.positionType - 1;
        }
        if (n != -1) {
            CommonKit.setSubValue(this.doc, this.ID,
                    n11, objectId, 16577, n);
        } else if (n11 == 327680 && n == -1) {
            CommonKit.setSubValue(this.doc, this.ID,
                    n11, objectId, 16577, 8);
        }
        // Number format id 0 ends here; otherwise -175 or -177 is set to 0 before writeInnerName
        // runs.
        if (this.numberFormatId == 0) {
            return;
        }
        if (n11 == 655360) {
            CommonKit.setSubValue(this.doc, this.ID,
                    n11, objectId, -175, 0);
        } else {
            CommonKit.setSubValue(this.doc, this.ID,
                    n11, objectId, -177, 0);
        }
        this.writeInnerName(n11, objectId);
    }

    /**
     * Writes the style, text, frame style and flag word of the point target at index n under
     * 851968.
     */
    private void applyStyleAt(final int n, final CharacterStyle characterstyle) {
        CommonKit.setSubValue(this.doc, this.ID,
                851968, n, 10, this.styleIndex);
        final int s = CommonKit.read(this.doc,
                this.ID, 851968, n, -170);
        final double az = CommonKit.getDoubleAttr(this.doc, this.ID,
                851968, n, 142);
        final int s2 = CommonKit.read(this.doc,
                this.ID, 851968, n, -172);
        // For parent style, or when -170 is 4, attribute 142 is zero and flag 2 of -172 is set,
        // -172 is masked with 0xCF, which clears bits 0x10 and 0x20 and everything above the low
        // byte.
        if (this.useParentStyle || (s == 4 && az == 0.0 && BitFlags.isSet(s2, 2))) {
            final int s3 = CommonKit.read(this.doc,
                    this.ID, 851968, n, -172);
            CommonKit.setSubValue(this.doc, this.ID,
                    851968, n, -172, s3 & 0xCF);
            this.useParentStyle = false;
        }
        if (this.styleParams != null) {
            this.styleBinder.writeLineProps(851968, n, 74, this.styleParams);
        }
        if (this.lineParams != null) {
            this.styleBinder.writeMarkerProps(851968, n, 68, this.lineParams);
        }
        // The flag word is read again after the line and marker writes, and 0x40 is added for an
        // extended style.
        final int n2 = CommonKit.read(this.doc,
                this.ID, 851968, n, -172);
        int n3 = this.extended ? (n2 | 0x40) : n2;
        Object p = null;
        // Formatted runs are used only when text exists; otherwise a TextLeaf is built when there
        // is text, and the style index is written in either case.
        if (this.textRuns != null && this.text != null) {
            p = this.buildTextShape(characterstyle);
        } else {
            if (this.text != null) {
                p = new TextLeaf(this.styleIndex, this.text
                        .toCharArray(), this.doc);
            }
            CommonKit.setSubValue(this.doc, this.ID,
                    851968, n, 10, this.styleIndex);
        }
        if (p != null) {
            app.chart.data.BinderImpl.setObjectValue(this.doc, this.ID,
                    851968, n, p);
        }
        CommonKit.setSubValue(this.doc, this.ID,
                851968, n, 26, this.getStyleCode());
        // XOR flips bit 0x2, so a set bit is cleared rather than kept.
        if (this.numberFormatId != 0) {
            n3 ^= 0x2;
        }
        CommonKit.setSubValue(this.doc, this.ID,
                851968, n, -172, n3);
        this.writeInnerName(851968, n);
    }

    /**
     * 写入数字格式，已写过的格式从缓存中取得。
     */
    private void writeInnerName(final int n, final int n2) {
        // Writes the number format for target n2 in group n at sub-attribute 25.
        if (this.numberFormatId == -1) {
            return;
        }
        if (this.formatCache == null) {
            this.formatCache = new IntList();
        }
        // A hit reuses the attribute id stored negated after the format id, so the same id is
        // written again without a new lookup.
        final int n3 = this.formatCache.indexOf(this.numberFormatId);
        if (n3 != -1) {
            CommonKit.setSubValue(this.doc, this.ID,
                    n, n2, 25, -this.formatCache.get(n3 + 1));
            return;
        }
        final String s = "INNER_";
        String text;
        // Ids below 59 use their hex form when styleSource has that name and "INNER_" plus hex
        // otherwise: 14 gives "e" or "INNER_e". Ids of 59 and above use plain hex, 164 giving
        // "a4".
        if (this.numberFormatId < 59) {
            if (this.binder.styleSource.innerNames
                    .get(Integer.toHexString(this.numberFormatId)) != null) {
                text = Integer.toHexString(this.numberFormatId);
            } else {
                text = s.concat(Integer.toHexString(this.numberFormatId));
            }
        } else {
            text = Integer.toHexString(this.numberFormatId);
        }
        final String f = this.binder.styleSource.resolveName(text);
        final int b = CellTextUtil.getFormatType(f);
        // Only a name that resolves to a known format type is written and cached; otherwise
        // nothing is stored and the next call tries again.
        if (b != -1 && f != null) {
            CommonKit.setSubAttr(this.doc, this.ID,
                    n, n2, 25, -260, b);
            final int s2 = CommonKit.read(this.doc,
                    this.ID, n, n2, 25);
            // The resolved format string is stored under the id currently at sub-attribute 25, and
            // the returned id replaces it.
            final int p5 = CommonKit.setStringAttribute(this.doc,
                    268435485, s2, 124, f);
            CommonKit.setSubValue(this.doc, this.ID,
                    n, n2, 25, p5);
            this.formatCache.add(this.numberFormatId);
            this.formatCache.add(-p5);
        }
    }

    /**
     * Builds the line style code from the header: both style bytes map 7 to 4 and other values to
     * value - 1, so 1 gives 0; when the three bits extracted from the flag word are 1 or 4 the
     * flag is set and the angle is 0.
     */
    private int getStyleCode() {
        int n;
        if (this.frameInfo[0] == 7) {
            n = 4;
        } else {
            n = this.frameInfo[0] - 1;
        }
        int n2;
        if (this.frameInfo[1] == 7) {
            n2 = 4;
        } else {
            n2 = this.frameInfo[1] - 1;
        }
        boolean b = false;
        short bits = BitFlags.extractBits(8, 3, this.frameInfo[2]);
        if (bits == 1 || bits == 4) {
            b = true;
        }
        int n3 = 0;
        if (!b) {
            n3 = this.frameInfo[4];
        }
        return ChartUtil.createLineStyle(this.doc, 0, 0, b ? 1 : 0,
                n3, n, n2);
    }

    /**
     * 设置序号对照表。
     * @param indexMap 序号对照表
     */
    protected void setIndexMap(final IntList indexMap) {
        this.indexMap = indexMap;
    }

    /**
     * An index of -1 means this object's own item index; outside mode 2 an item is hidden only
     * when it is in neither visibleIds nor visibleMap, and -1 is always visible.
     */
    protected boolean isVisible(int index) {
        if (index == -1) {
            index = this.itemIndex;
        }
        if (this.mode != 2 && index != -1
                && this.binder.visibleIds.indexOf(index) == -1
                && this.binder.visibleMap.get(index) == null) {
            return false;
        }
        return true;
    }

    /**
     * The style index from the last applyStyle, or -1 when no style was made.
     */
    protected int getResultId() {
        return this.styleIndex;
    }

    protected boolean getDefaultFlag() {
        return this.defaultVisible;
    }

    /**
     * Drops the per-object data, both caches and the binder; stream, doc and styleBinder are still
     * held.
     */
    protected void release() {
        this.indexMap = null;
        this.linkInfo = null;
        this.text = null;
        this.separator = null;
        this.position = null;
        this.frameInfo = null;
        this.styleParams = null;
        this.lineParams = null;
        this.textRuns = null;
        if (this.runAttrCache != null) {
            this.runAttrCache.clear();
            this.runAttrCache = null;
        }
        this.formatCache = null;
        this.binder = null;
    }
}
