/*
 * Serializes one chart object from a DoorData model into a nested binary record stream through a
 * DataStream. The object can be one with objectType 655360, one with 851968, or another kind, and
 * its attributes are read mainly through CommonKit, ChartUtil and ChartHelper. writeObject drives
 * the whole sequence: header, reference body, the object's own format record, optional per-point
 * records, rotation or axis data, then linked range records, with each nested part bracketed by
 * formatInfo.writeEnd(writer, true) and writeEnd(writer, false). Count words in the header are
 * written first as fixed values and later rewritten at a remembered stream position once real
 * counts are known. pendingIndexes, offsets and maxDataSize accumulate across writeObject calls
 * and are read back through the protected getters. seenFirst and fillDone make some per-point
 * blocks run at most once for each instance.
 */
package app.chart2;

import app.format2.IntList;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.office.color.BitFlags;
import app.core.io.DataStream;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.awt.Paint;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Each instance is bound to one chart objectId, one DataStream and one CellData source;
 * setPosition retargets column, index and objectType between writeObject calls while the
 * accumulated lists and flags carry over.
 */
public class ObjectRecordWriter {

    /**
     * 使用的输出流
     */
    private DataStream writer;

    /**
     * 类型数据
     */
    private DoorData doc;
    /**
     * 图表 UID
     */
    private int objectId;

    /**
     * 列下标
     */
    private int column;

    /**
     * 序列下标
     */
    private int index;
    /**
     * 数据对象
     */
    private CellData source;
    /**
     * 图表对象类型
     */
    private int objectType;
    /**
     * 图表类型
     */
    private int type;

    /**
     * 保存需要待偏移的数据
     */
    private IntList pendingIndexes;

    /**
     * Only element 5 is read, in the type 3 branch of writeFormulaBody, so the array needs at
     * least six entries whenever that branch runs.
     */
    private int[] sizes;
    /**
     * Scratch field that shouldHide and needsBorder overwrite before calling collectSeriesGroups:
     * 0 when the series attribute -0xb4 reads 1, otherwise 1. The locals named flag in other
     * methods shadow it and leave it untouched.
     */
    private int flag;
    /**
     * Running maximum of value counts seen by writeFormulaBody and buildBytes; it is never reset,
     * so it spans every writeObject call on this instance, and getDataSize returns it.
     */
    private int maxDataSize;

    /**
     * 用来保存待偏移的偏移值
     */
    private IntList offsets;

    /**
     * Codec taken from source when the writer is built; it opens and closes nested structures,
     * encodes fills and paints, tracks extra colors and receives exportDatas.
     */
    private ChartObjectCodec formatInfo;
    /**
     * Number of values in the current object's value reference, recomputed by resetSize at the
     * start of every writeObject; it bounds the per-point loop and appears as rowCount - 1 in
     * several per-point color lookups.
     */
    private int rowCount;
    /**
     * Optional pre-encoded entries, four per series index; when non-null the 655360 branch of
     * writeFormulaBody copies them verbatim instead of building reference entries.
     */
    private byte[][] rawData;
    /**
     * Set the first time the per-point loop runs with a format kind of 3, so later writeObject
     * calls on this instance skip that loop for kind 3 unless hidden is true.
     */
    private boolean seenFirst;
    /**
     * Set after the fifteen fixed records for format kind 13 are written on column 0, so they are
     * emitted at most once per instance.
     */
    private boolean fillDone;
    /**
     * Recomputed only for objectType 655360 inside writeObject; while true, the fill, paint and
     * line code pick colors per point from rowOrColIdx with rowCount - 1 rather than per series.
     */
    private boolean hidden;

    /**
     * 新建一个 ObjectRecordWriter, 供写完之后返回信息
     *
     * @param writer     io 流
     * @param doc        模型数据
     * @param objectId   图表 UID
     * @param column     列
     * @param index      序列下标
     * @param objectType 对象类型
     * @param type       图表类型
     * @param sizes      各类数据的个数
     * @param source     源数据
     */
    public ObjectRecordWriter(DataStream writer, DoorData doc, int objectId,
                              int column, int index, int objectType, int type, int[] sizes, CellData source) {
        this.writer = writer;
        this.doc = doc;
        this.objectId = objectId;
        this.column = column;
        this.index = index;
        this.objectType = objectType;
        this.type = type;
        this.sizes = sizes;
        // Filled in pairs by writeFormulaBody: the column, then -1 or -3 to match the word written
        // at pos - 4; getOffsets reads values back through that pairing.
        this.offsets = new IntList();
        this.source = source;
        // source must be non-null here; its codec is cached once and shared by every write step of
        // this instance.
        this.formatInfo = source.getFormatInfo();
        // This field list is distinct from the list passed to writeObject: writeFormulaBody and
        // buildBytes add columns to this one, while writeObjectRecord reads the caller's list.
        pendingIndexes = new IntList();
    }

    /**
     * 初始化时创建位置大小信息
     *
     * @param column     列
     * @param index      序列号
     * @param objectType 对象类型
     */
    protected void setPosition(int column, int index, int objectType) {
        // Only the target changes; rowCount is recomputed by the next writeObject, while hidden,
        // seenFirst, fillDone and the accumulated lists keep their values.
        this.column = column;
        this.index = index;
        this.objectType = objectType;
    }


    /**
     * 将数据写入到输出流中
     *
     * @param pendingIndexes 待偏移的数据
     * @throws IOException 输入输出异常
     */
    protected void writeObject(IntList pendingIndexes, int[] filteredList) throws IOException {
        // Format value for this object: its own 0x3f73 attribute, or the chart-level 0x3f51 value
        // under 196608 when that read returns -1. Throughout the writer the high 16 bits act as a
        // type and the low 16 bits as a style; for example 0x30005 gives type 3 and style 5.
        int ff = CommonKit.read(doc, objectId, objectType, column, 0x3f73);
        //如果没有设置 则使用默认格式
        if (ff == -1) {
            ff = CommonKit.read(doc, objectId, 196608, 0x3f51);
        }

        // rowCount must be current before the header and body are written, because the per-point
        // loop below and the color choices in writeFill and writeMarker depend on it.
        resetSize();
        //写头信息
        int pos = writeHeader(ff);
        //写结构
        formatInfo.writeEnd(writer, true);

        // pos is the position of the count words reserved by writeHeader; the body writes real
        // counts at pos, pos + 2, pos + 6 and a marker at pos - 4, so the header must come first.
        writeFormulaBody(pos);
        // The object's own record always uses 65535 as its point index, which is what routes
        // writeObjectRecord into its 655360 or 851968 branch; the caller's list is passed only for
        // this call.
        writeObjectRecord(65535, pendingIndexes, ff);
        if (objectType == 655360) {

            // Series-level values used as the baseline in the per-point checks: a stored point is
            // treated as customised when its own attributes differ from these.
            int fontType = CommonKit.read(doc, objectId, objectType, column, 0x48);
            int lineColor = CommonKit.read(doc, objectId, objectType, column, -0xb6);
            boolean lineColorIsStandard = lineColor == 1;

            // Ids of the points stored under this column; a null result counts as zero points,
            // which disables both stored-point loops.
            int[] groups = ChartUtil.getIdsByLevel(doc, objectId, column);
            int groupsNum = groups == null ? 0 : groups.length;

            // The high word of ff selects which of the per-point paths below run.
            int ffs = ff >> 16;

            // The -0xb4 series attribute picks chart-level entry 58 when it reads 1, otherwise 59,
            // and that entry's -0x1ca value becomes autoPosition.
            boolean dataLabelPosition = CommonKit.read(doc, objectId, 655360, column, -0xb4) == 1;
            // Reset for every series call so that a hidden state from a previous series does not
            // leak into this one.
            hidden = false;
            int autoPosition = CommonKit.read(doc, objectId, 196608, (dataLabelPosition) ? 58 : 59, -0x1ca);
            int layoutIndex = CommonKit.read(doc, objectId, 655360, column, 0x3f72);
            int firstList = 0;
            if (filteredList != null) {
                // firstList is 1 when the decimal text of layoutIndex occurs once in the printed
                // array, or not at all, since indexOf and lastIndexOf are then equal. With
                // filteredList {4, 7} and layoutIndex 7, "[4, 7]" gives 4 for both, so 1; with {7,
                // 17} they give 1 and 5, so 0.
                firstList = Arrays.toString(filteredList).indexOf(Integer.toString(layoutIndex)) ==
                        Arrays.toString(filteredList).lastIndexOf(Integer.toString(layoutIndex)) ? 1 : 0;
            }

            // hidden becomes true when autoPosition is exactly 1 and firstList is 1, or when
            // autoPosition is any nonzero value, -1 included, and the kind is 3 or 6.
            if ((autoPosition == 1 && firstList == 1) || (autoPosition != 0 && (ffs == 3 || ffs == 6))) {
                hidden = true;
            }

            // By operator precedence this is (kind 3 and not yet seen) or kind 6 or hidden, so
            // kind 6 always runs the loop, kind 3 runs it once per instance, and any kind runs it
            // while hidden.
            if (ffs == 3 && !seenFirst || ffs == 6 || hidden) {
                if (ffs == 3) {
                    seenFirst = true;
                }

                // The loop covers point indexes 0 to rowCount - 1, with one extra index in the
                // case below.
                int n = rowCount;
                short s = BitFlags.extractBits(0, 16, ff);
                // Kind 3 with low-word style 2 or 5 adds one more point record; with rowCount 4
                // and ff 0x30005 the loop writes points 0 to 4.
                if (ffs == 3 && (s == 2 || s == 5)) {
                    n = rowCount + 1;
                }

                for (int j = 0; j < n; j++) {
                    // Without stored point ids every index gets a plain record; with them, an
                    // index found in groups is skipped here when any of its attributes is set,
                    // leaving it to the stored-point loop below.
                    if (groupsNum > 0) {
                        // 数据点没有单独设置时才写出
                        boolean writePoint = true;
                        if (BitFlags.indexOf(groups, j) != -1) {
                            int v1 = CommonKit.read(doc, objectId, 327680, j, 0x1e);
                            int v2 = CommonKit.read(doc, objectId, 327680, j, 0x44);
                            int v3 = CommonKit.read(doc, objectId, 327680, j, 0x4a);
                            int v4 = CommonKit.read(doc, objectId, 327680, j, 0x402a);
                            int v5 = CommonKit.read(doc, objectId, 327680, j, -0xb2);
                            boolean lineColor1 = v5 == 1;
                            // A v4 value of 25 or -1 counts as unset, and a point whose -0xb2 flag
                            // agrees with the series flag counts as unchanged.
                            if (v2 != -1 || v1 != -1 || v3 != -1 || (v4 != 25 && v4 != -1) || lineColor1 != lineColorIsStandard) {
                                writePoint = false;
                            }
                        }

                        if (writePoint) {
                            // j & 0xff keeps only the low byte of the index, so index 256 would be
                            // written as 0.
                            writeObjectRecord(j & 0xff, null, ff);
                        }
                    } else {
                        writeObjectRecord(j & 0xff, null, ff);
                    }
                }

            }

            // For kinds other than 13, each stored point whose settings differ from the series
            // baseline gets a record named by the low byte of its id; v3 only counts as a
            // difference when it is set and differs from the series fontType.
            if (ffs != 13) {
                for (int i1 = 0; i1 < groupsNum; i1++) {
                    int v1 = CommonKit.read(doc, objectId, 327680, groups[i1], 0x1e);
                    int v2 = CommonKit.read(doc, objectId, 327680, groups[i1], 0x44);
                    int v3 = CommonKit.read(doc, objectId, 327680, groups[i1], 0x4a);

                    int v5 = CommonKit.read(doc, objectId, 327680, groups[i1], -0xb2);
                    boolean lineColor1 = v5 == 1;

                    int v4 = CommonKit.read(doc, objectId, 327680, groups[i1], 0x402a);
                    if (v2 != -1 || ((v3 != -1) && (v3 != fontType))
                            || v1 != -1 || (lineColor1 != lineColorIsStandard)
                            || ((v4 != 25 && v4 != -1))) {
                        writeObjectRecord(groups[i1] & 0xff, null, ff);
                    }
                }
            } else if (!fillDone && column == 0) {
                // Kind 13 writes records 0 to 14 only from the column 0 writer, and fillDone
                // prevents a repeat on later calls.
                for (int i1 = 0; i1 < 15; i1++) {
                    writeObjectRecord(i1, null, ff);
                }
                fillDone = true;
            }
        }

        // Rotation data follows only 655360 records and axis data only 851968 records; other
        // object types write neither.
        if (objectType == 655360) {
            writeRotation();
        } else if (objectType == 851968) {
            writeAxis();
        }

        // Range records are written before the outer structure is closed, so they stay inside the
        // bracket opened after the header.
        writeDataRefs();
        //关闭结构
        formatInfo.writeEnd(writer, false);
    }

    /**
     * 写出头信息
     *
     * @param ff 类型号
     * @return 用来保存最大数据量大小的字段位置
     * @throws IOException 输入输出异常
     */
    private int writeHeader(int ff) throws IOException {
        // 求主要信息
        int uc = objectType == 655360 ? 3 : 1;
        // uc is 3 for objectType 655360 and 1 otherwise, but kinds 3 and 6 force 1 regardless of
        // the object type.
        int c1 = ff >> 16;
        if (c1 == 3 || c1 == 6) {
            uc = 1;
        }
        // 写头信息
        writer.writeLengthPrefix(0xC1003);
        writer.writeMark(uc);
        writer.writeMark(0x01);
        // pos is taken before the two words that follow: 1 and 3 for objectType 655360, 2 and 2
        // otherwise. In the 655360 path these words are later rewritten with real counts, so their
        // values here only stand until then.
        int pos = writer.available();//序列取值数量
        // 写入后续的长度
        if (objectType == 655360) {
            writer.writeMark(1);
            writer.writeMark(3);
        } else {
            writer.writeMark(2);
            writer.writeMark(2);
        }

        // 还得再写一个 1
        writer.writeMark(0x01);

        writer.writeMark(0);
        // Callers use the returned position as the anchor for every later count rewrite, so
        // nothing may be written between the header and the body that would change its meaning.
        return pos;
    }

    /* 写入 0x1051 */
    private void writeFormulaBody(int pos) throws IOException {
        // Objects other than 655360 get four fixed 0x1051 entries with ids 0 to 3 and no
        // references; text follows only the first, and only when bit 3 of the -0xac attribute is
        // clear.
        if (this.objectType != 655360) {
            writer.writeMark(0x1051);
            writer.writeMark(8);
            writer.writeByte(0x00);
            writer.writeByte(0x01);
            writer.writeZeros(6);
            int labelPositionType = CommonKit.read(doc, this.objectId, this.objectType, this.column, -0xac);
            boolean hasTittle = BitFlags.isSet(labelPositionType, 3);
            if (!hasTittle) {
                // The text goes through writeString, which writes a short empty-text stub here
                // because objectType is not 655360.
                String text = CommonKit.getObjectSubText(doc, this.objectId, this.objectType, this.column, 0x80);
                writeString(text);
            }

            writer.writeMark(0x1051);
            writer.writeMark(8);
            writer.writeByte(0x01);
            writer.writeByte(0x01);
            writer.writeZeros(6);

            writer.writeMark(0x1051);
            writer.writeMark(8);
            writer.writeByte(0x02);
            writer.writeByte(0x01);
            writer.writeZeros(6);

            writer.writeMark(0x1051);
            writer.writeMark(8);
            writer.writeByte(0x03);
            writer.writeByte(0x01);
            writer.writeZeros(6);


        } else {
            //此种情况为自定义过数据
            if (rawData != null) {
                // Replays four stored arrays for this series index, so rawData must hold at least
                // index * 4 + 4 entries; index 2 reads rawData[8] to rawData[11]. No counts are
                // rewritten and exportDatas is not set on this path.
                writer.writeByteArray(rawData[index * 4]);
                writer.writeByteArray(rawData[index * 4 + 1]);
                writer.writeByteArray(rawData[index * 4 + 2]);
                writer.writeByteArray(rawData[index * 4 + 3]);
                return;
            }

            // The label item supplies flags, cached values, texts and references for every entry
            // written below.
            AdjustAttr adjust = ChartUtil.getLabelItem(doc, objectId, column);
            // Chart type 3 writes four entries with a fixed kind byte 2 and computed indexes
            // instead of encoded references, then returns before the count, label and error-value
            // steps.
            if (type == 3) {
                writer.writeMark(0x1051);
                writer.writeMark(8);
                writer.writeByte(0);
                writer.writeByte(1);
                writer.writeByte(2);
                writer.writeZeros(3);
                // The title entry index is 1 + index * sizes[5]; with index 1 and sizes[5] equal
                // to 3 it writes 4.
                writer.writeMark(1 + index * sizes[5]);
                String title = ChartHelper.getName(doc, adjust);
                writeString(title);

                writer.writeMark(0x1051);
                writer.writeMark(8);
                writer.writeByte(1);
                writer.writeByte(1);
                writer.writeByte(2);
                writer.writeZeros(3);
                writer.writeMark(1 + index * sizes[5]);//序列下标  sizes[5]为序列个数
                //写入 类别
                writer.writeMark(0x1051);
                writer.writeMark(0x08);
                writer.writeByte(0x02);
                writer.writeByte(1);
                writer.writeByte(0x02);
                writer.writeZeros(0x03);
                writer.writeMark(0);

                //写入数据
                writer.writeMark(0x1051);
                writer.writeMark(0x08);
                writer.writeByte(0x03);
                writer.writeByte(1);
                writer.writeByte(0x02);
                writer.writeZeros(0x03);
                // When sizes[5] is 2 the data entry writes 2 + index * 2, so index 1 writes 4; any
                // other series count writes 0.
                writer.writeMark(0 + ((sizes[5] == 2) ? 2 + index * 2 : 0));//序列个数是2 时要加 index * 2
                // Values are recomputed from the series and handed to the codec before the early
                // return, since the steps that normally set exportDatas are skipped.
                formatInfo.exportDatas = BorderEditor.getSeriesValues(doc, objectId, column, -1);
                return;
            }

            // flag bits choose which entries come from references: 0x1 the title (attribute
            // 16236), 0x4 the values (16238), 0x2 the labels (16237) and 0x8 the error values
            // (16239).
            int flag = ChartHelper.getFlags(adjust);
            String dFormula = null;
            byte[] bFormula = null;
            /** 1 是没转换，2 是有转换（SeriesRefAttr） 0 是无有效内容*/
            int convert = 0;
            // buildBytes never returns null, so whenever the title bit is set convert becomes 2;
            // it receives pos -1, so it rewrites no count word.
            if ((flag & 0x1) == 1) {

                SeriesRefAttr attr = ChartHelper.getRefAttr(adjust, 16236, doc, objectId);
                bFormula = buildBytes(attr, -1, 0);
                if (bFormula != null) {
                    convert = 2;
                }
                // Bit 16 of the reference flags additionally writes the name as plain text after
                // the formula entry.
                boolean hasTittle = BitFlags.isSet(attr.getFlags(), 16);
                if (hasTittle) {
                    dFormula = ChartHelper.getName(doc, adjust);
                }
                attr = null;
            }
            // Without a title reference the name goes out as plain text with convert 1; a null
            // name then writes nothing, because writeString skips empty text for objectType
            // 655360.
            if (convert != 2) {
                dFormula = ChartHelper.getName(doc, adjust);
                convert = 1;
            }

            writer.writeMark(0x1051);
            if (bFormula != null) {
                // The formula form's length is bFormula.length + 6, covering the id byte, the
                // convert byte, four zero bytes and the formula; the plain form always has length
                // 8 with six zero bytes.
                writer.writeMark(bFormula.length + 6);
                writer.writeByte(0x00);// 描述是标题
                writer.writeByte(convert);
                writer.writeZeros(4);
                writer.writeByteArray(bFormula);
                bFormula = null;

            } else {
                writer.writeMark(0x08);
                writer.writeByte(0x00);// 描述是标题
                writer.writeByte(convert);
                writer.writeZeros(0x06);
            }

            writeString(dFormula);

            // 开始写值的数据
            int dataConvert = 0;

            int length = 0;
            // Cached values read from attribute 32760; they serve as the fallback count when no
            // value formula is produced.
            double[] datas = ChartHelper.getValues(doc, adjust, 32760);

            if ((flag & 0x4) == 0x4) {

                SeriesRefAttr sAttr = ChartHelper.getRefAttr(adjust, 16238, doc, objectId);
                int[] rows = sAttr.getPrimaryIndexes();
                int[] columns = sAttr.getTertiaryIndexes();
                // If any entry in the primary or tertiary index arrays exceeds 0xFFFF it cannot
                // fit the two-byte fields buildBytes writes, so the values are recomputed, stored
                // back under 32760, and length set to 1 suppresses the formula.
                for (int I = 0, L = rows.length; I < L; I++) {
                    if (rows[I] > 0xFFFF || columns[I] > 0xFFFF) {
                        datas = BorderEditor.getSeriesValues(doc, objectId, column, -1);
                        ChartHelper.setValues(doc, adjust, 32760, datas);
                        length = 1;
                        break;
                    }
                }
                if (length == 0) {
                    // The value count goes to pos + 2 and is the larger of the referenced cell
                    // count and the cached value count.
                    bFormula = buildBytes(sAttr, pos + 2, datas == null ? 0 : datas.length);
                    if (bFormula != null) {
                        dataConvert = 2;
                    }
                }
                sAttr = null;
                // With a value reference the codec always receives freshly computed series values,
                // even when cached values exist.
                formatInfo.exportDatas = BorderEditor.getSeriesValues(doc, objectId, column, -1);

            } else {
                formatInfo.exportDatas = datas;
            }

            // Without a value formula, cached values mark this column pending, raise maxDataSize
            // and write their count at pos + 2; with neither, the entry is written with state 0.
            if (dataConvert != 2) {
                if (datas != null) {
                    if (pendingIndexes.indexOf(column) == -1) {
                        pendingIndexes.add(column);
                    }
                    maxDataSize = maxDataSize > datas.length ? maxDataSize : datas.length;
                    writer.writeIntAt(pos + 2, datas.length);
                    dataConvert = 1;
                } else {
                    dataConvert = 0;
                }
            }

            writer.writeMark(0x1051);
            if (bFormula != null) {
                writer.writeMark(bFormula.length + 6);
                writer.writeByte(0x01);
                writer.writeByte(dataConvert);
                writer.writeZeros(4);
                writer.writeByteArray(bFormula);
                bFormula = null;
            } else {
                writer.writeMark(8);
                writer.writeByte(0x01);
                writer.writeByte(dataConvert);
                writer.writeZeros(6);
            }

            // dataCovert holds the label entry state, while dataConvert is cleared here so the
            // error-value step starts from 0.
            int dataCovert = 0;
            dataConvert = 0;
            // xFlag decides the word at pos - 4 and the marker added to offsets; it starts at 1
            // only when the labels have no reference.
            int xFlag = 0;
            String[] xLabels = ChartHelper.getTexts(doc, adjust);
            boolean useTitle = false;

            // 写入标签数据的公式
            if ((flag & 0x2) == 0x2) {
                SeriesRefAttr dAttr = ChartHelper.getRefAttr(adjust, 16237, doc, objectId);
                // The label formula's count goes at pos, sized from the cached labels when
                // present.
                bFormula = buildBytes(dAttr, pos, xLabels == null ? 0 : xLabels.length);
                useTitle = BitFlags.isSet(dAttr.getFlags(), 16);
                if (bFormula != null) {
                    // When bit 16 is set and cached labels exist, the formula bytes are still
                    // written, but the entry state and the count at pos come from the cached
                    // labels instead.
                    if (!(useTitle && xLabels != null)) {
                        dataCovert = 2;
                    }
                }
                dAttr = null;
            } else {
                xFlag = 1;
            }

            if (dataCovert != 2) {
                if (xLabels != null) {
                    if (pendingIndexes.indexOf(column) == -1) {
                        pendingIndexes.add(column);
                    }
                    // 处理是否是数字型文本
                    boolean isNumber = true;
                    // The labels count as numeric only when every label that ColorParser.hasText
                    // accepts, other than *N/A, parses as a double; the first failure ends the
                    // scan.
                    try {
                        for (int i = xLabels.length - 1; i >= 0; i--) {
                            if (ColorParser.hasText(xLabels[i])
                                    && !"*N/A".equals(xLabels[i])) {
                                Double.parseDouble(xLabels[i]);
                            }
                        }
                    } catch (Exception e) {
                        isNumber = false;
                    }

                    // With a label reference xFlag starts at 0, so it becomes 1 only through the
                    // bit 16 case; without a reference it stays 1 for numeric labels and drops to
                    // 0 otherwise.
                    if (useTitle && isNumber) {
                        xFlag = 1;
                    } else {
                        xFlag &= isNumber ? 1 : 0;
                    }

                    writer.writeIntAt(pos, xLabels.length);
                    dataCovert = 1;
                } else {
                    dataCovert = 0;
                    // With no labels, the label count at pos is copied from the value count at pos
                    // + 2, then the stream returns to its end, so the values count must already be
                    // in place.
                    int p = writer.available();
                    writer.seekTo(pos + 2);
                    int n = writer.readUnsignedShort();
                    writer.writeIntAt(pos, n);
                    writer.seekTo(p);
                }
            }

            writer.writeMark(0x1051);
            if (bFormula != null) {
                writer.writeMark(bFormula.length + 6);
                writer.writeByte(0x02);
                writer.writeByte(dataCovert);
                writer.writeZeros(4);
                writer.writeByteArray(bFormula);
                bFormula = null;
            } else {
                writer.writeMark(8);
                writer.writeByte(0x02);
                writer.writeByte(dataCovert);
                writer.writeZeros(6);
            }


            // offsets gets a pair on every series call; a column written twice leaves two pairs,
            // and getOffsets finds the first.
            offsets.add(column);
            //写入标签数据是否为文本型数据
            if (xFlag != 0) {
                // xFlag nonzero rewrites the word at pos - 4 as 1 and records -1; zero writes 3
                // and records -3, so the two stay in step.
                writer.writeIntAt(pos - 4, 1);
                offsets.add(-1);
            } else {
                writer.writeIntAt(pos - 4, 3);
                offsets.add(-3);
            }
            //error bar
            double[] errorValues = ChartHelper.getValues(doc, adjust, 32761);

            // 图表类型为 8 且没有误差值时重新计算
            if ((CommonKit.read(doc, objectId, 196608, 0x3f51) >> 16) == 8) {
                if (errorValues == null) {
                    // The size values fall back to a count of categories from countCategories(doc,
                    // objectId, false) when no error values are cached.
                    errorValues = BorderEditor.getSizeValues(doc, objectId, column, BorderEditor.countCategories(doc, objectId, false));
                }
            }

            if ((flag & 0x8) == 0x8) {
                SeriesRefAttr eAttr = ChartHelper.getRefAttr(adjust, 16239, doc, objectId);
                // Error value counts go at pos + 6, sized from the cached or computed error
                // values.
                bFormula = buildBytes(eAttr, pos + 6, errorValues == null ? 0 : errorValues.length);
                if (bFormula != null) {
                    dataConvert = 2;
                }
                eAttr = null;
            }

            if (dataConvert != 2) {
                if (errorValues != null) {
                    if (pendingIndexes.indexOf(column) == -1) {
                        pendingIndexes.add(column);
                    }
                    // Cached error values write their own count at pos + 6 and mark the column
                    // pending.
                    writer.writeIntAt(pos + 6, errorValues.length);
                    dataConvert = 1;
                } else {
                    dataConvert = 0;
                }
            }

            writer.writeMark(0x1051);
            if (bFormula != null) {
                writer.writeMark(bFormula.length + 6);
                writer.writeByte(0x03);
                writer.writeByte(dataConvert);
                writer.writeZeros(4);
                // Unlike the earlier entries bFormula is not cleared here; the method ends right
                // after.
                writer.writeByteArray(bFormula);

            } else {
                writer.writeMark(8);
                writer.writeByte(0x03);
                writer.writeByte(dataConvert);
                writer.writeZeros(6);
            }
        }
    }

    /**
     * 写入的字符串是支持 unicode 和 非 unicode 的
     *
     * @param str 要写入的字符串
     * @throws IOException 输入输出异常
     */
    private void writeString(String str) throws IOException {
        //计算字符个数
        int size = (str == null || str.equals("")) ? 0 : str.length();
        // Layout is 0x100d, length len + 4, two zero bytes, a character-count byte, an encoding
        // byte, then the text. When needsUnicode reports true len counts two bytes per character,
        // so "ab" without it gives length 6 and one such character gives length 6 too.
        if (size > 0) {
            //赋值标识位
            writer.writeMark(0x100d);
            //判断字符串是不是 unicode 的
            boolean flag = BitFlags.needsUnicode(str);
            //总的字节个数 等于 字符个数 * 2，因为 unicode 需要两个字节表示一个字符
            int len = flag ? size * 2 : size;
            //写入长度
            writer.writeMark(len + 4);
            //两个保留字节
            writer.writeZeros(2);
            //写出字符个数
            writer.writeByte(size);
            // Encoding byte 1 pairs with writeUtf and 0 with writeString, so readers can tell the
            // two text forms apart from this byte.
            if (flag) {
                writer.writeByte(1);
                //使用 unicode 写入字符串
                writer.writeUtf(str);
            } else {
                writer.writeByte(0);
                writer.writeString(str);
            }
        } else if (size == 0 && objectType != 655360) {
            // 写入没有文字的情况
            writer.writeMark(0x100d);
            // Null or empty text writes a four-byte stub for objects other than 655360; objectType
            // 655360 writes nothing at all.
            writer.writeMark(4);
            writer.writeZeros(2);
            writer.writeByte(0x00);
            writer.writeByte(0x01);
        }

    }

    /* 写出公式字节流 将字节流进行编码，并且写入占位信息 */
    private byte[] buildBytes(SeriesRefAttr refAttr, int pos, int length) {
        // Any exception is logged and turns into a two-byte zero array, the same result as missing
        // or empty index arrays, so callers never receive null.
        try {
            refAttr.getItemIndex();
            int[] rows = refAttr.getPrimaryIndexes();
            int[] rows2 = refAttr.getTertiaryIndexes();
            int[] columns = refAttr.getSecondaryIndexes();
            int[] columns2 = refAttr.getExtraIndexes();
            int flag = refAttr.getFlags();
            int tempVal = 0;
            // Bit 0x10000 marks the column pending before any validation, so even a reference that
            // ends in the two-byte stub adds it.
            if ((flag & 0x10000) != 0) {
                if (pendingIndexes.indexOf(column) == -1) {
                    pendingIndexes.add(column);
                }
            }

            // All four index arrays must be present and are read with a shared index, so they need
            // at least as many entries as the primary array.
            if (rows == null || columns == null || columns2 == null || rows2 == null) {
                return new byte[2];
            }
            int size = rows.length;
            if (size == 0) {
                return new byte[2];
            }
            // count totals referenced cells: 1 per single cell and (endRow - beginRow + 1) *
            // (endColumn - beginColumn + 1) per area; rows 2 to 5 with columns 1 to 2 give 4 * 2 =
            // 8.
            int count = 0;
            IntList markList = new IntList();
            //计算公式占用的 byte 大小
            for (int i = 0; i < size; i++) {
                int beginRow = rows[i];
                int endRow = rows2[i];
                int beginColumn = columns[i];
                int endColumn = columns2[i];

                // A single cell becomes token 0x3c or 0x3a, taking 7 bytes: token, two-byte
                // reference index, two-byte row and two-byte column; any of the bits 0x60000
                // selects the first token of each pair.
                if (beginRow == endRow && beginColumn == endColumn) {
                    //处理单个数据的情况
                    if ((flag & 0x60000) != 0) {
                        markList.add(0x3c);
                    } else {
                        markList.add(0x3a);
                    }
                    markList.add(beginRow);
                    markList.add(beginColumn);
                    tempVal += 7;
                    count++;
                    continue;
                }

                // An area becomes token 0x3d or 0x3b, taking 11 bytes: the token, the reference
                // index and four two-byte bounds in the order stored in markList.
                if ((flag & 0x60000) != 0) {
                    //处理多个数据的情况
                    markList.add(0x3d);
                } else {
                    markList.add(0x3b);
                }
                markList.add(beginRow);
                markList.add(endRow);
                markList.add(beginColumn);
                markList.add(endColumn);
                tempVal += 11;
                count += (endRow - beginRow + 1) * (endColumn - beginColumn + 1);
            }
            byte[] bytes;
            int index = 0;
            //如果只有一个单元格就不需要用数组包起来
            if (size == 1) {
                // 写入大小 (小端模式)
                bytes = new byte[tempVal + 2];
                // A single range needs only two little-endian length bytes before its token, so
                // the array is tempVal + 2 long and the stored length excludes those two bytes.
                bytes[index++] = (byte) tempVal;
                bytes[index++] = (byte) (tempVal >>> 8);
            } else {
                //写入类型 (小端模式)和数组的长度
                tempVal += size + 5;
                // Several ranges add size + 5 bytes: two length bytes, the 0x29 byte, two more
                // length bytes, one 0x10 byte after each token but the first, and the closing
                // 0x15. For two single cells tempVal is 14 + 7 = 21, the first length is 19 and
                // the inner length 15.
                bytes = new byte[tempVal];
                // 写入总共的长度
                bytes[index++] = (byte) (tempVal - 2);
                bytes[index++] = (byte) ((tempVal - 2) >>> 8);
                bytes[index++] = 0x29;
                // 写入数组的长度
                bytes[index++] = (byte) (tempVal - 6);
                bytes[index++] = (byte) ((tempVal - 6) >>> 8);
            }

            // 计算数据源在数据源中的位置
            int fileName = formatInfo.context.externalRefs.getRefIndex(resolveFileName(refAttr),
                    ((SheetModel2) doc.getBinder()).getBookId());
            int isBase = 0;

            for (int i = 0, len = markList.size(); i < len; ) {

                // Tokens are emitted in markList order, and i advances by 3 for single cells and
                // by 5 for areas to reach the next token.
                int entryType = markList.get(i);
                bytes[index++] = (byte) entryType;

                // 写入序列化后的文件名
                bytes[index++] = (byte) fileName;
                bytes[index++] = (byte) (fileName >>> 8);

                // 写入所在位置
                bytes[index++] = (byte) markList.get(i + 1);
                bytes[index++] = (byte) (markList.get(i + 1) >>> 8);
                bytes[index++] = (byte) markList.get(i + 2);
                bytes[index++] = (byte) (markList.get(i + 2) >>> 8);

                // 判断数据类型，如果不是多个值是不用写后面的数据
                if (entryType == 0x3a || entryType == 0x3c) {
                    i += 3;
                } else if (entryType == 0x3b || entryType == 0x3d) {
                    // 多个值写入长度数据
                    bytes[index++] = (byte) markList.get(i + 3);
                    bytes[index++] = (byte) (markList.get(i + 3) >>> 8);
                    bytes[index++] = (byte) markList.get(i + 4);
                    bytes[index++] = (byte) (markList.get(i + 4) >>> 8);
                    i += 5;
                }

                // From the second token on, a 0x10 byte follows each token, which the size + 5
                // allowance above already counts.
                if (isBase > 0) {
                    bytes[index++] = 0x10;
                }
                isBase += 1;
            }

            // 多个区域时需要添加数组结束标记
            if (size > 1) {
                bytes[index++] = 0x15;
            }

            // With a real position the word written there is the larger of count and the caller's
            // length, capped at 32000; a count of 40000 writes 32000, while maxDataSize still
            // records 40000.
            if (pos != -1) {
                if (BitFlags.extractBits(0x10, 3, flag) != 0
                        && pendingIndexes.indexOf(column) == -1) {
                    pendingIndexes.add(column);
                }
                length = count > length ? count : length;
                length = length > 32000 ? (short) 32000 : length;
                writer.writeIntAt(pos, length);
                maxDataSize = maxDataSize > count ? maxDataSize : count;
            }
            return bytes;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        return new byte[2];
    }

    //将外部数据按当前文档获得serializeid
    private int resolveFileName(SeriesRefAttr refAttr) {
        // The chart name is split at the last platform separator into a path that keeps the
        // separator and a file name; without a separator the path is empty.
        String fileName = refAttr.getChartName();
        if (fileName != null) {
            int index = fileName.lastIndexOf(File.separator);
            SpreadsheetView controller = doc.getBinder().getActiveSheet();
            String name, path;
            if (index >= 0) {
                path = fileName.substring(0, index + 1);
                name = fileName.substring(index + 1);
            } else {
                path = "";
                name = fileName;
            }
            String data;
            // Bit 16 takes the data text from the reference itself; otherwise the active sheet's
            // name at the item index is used, falling back to the reference text when that name is
            // null.
            if (BitFlags.isSet(refAttr.getFlags(), 16)) {
                data = refAttr.text;
            } else {
                data = controller.getNameAt(refAttr.getItemIndex());
                if (data == null) {
                    data = refAttr.text;
                }
            }
            if (path != null && name != null && data != null) {
                return controller.resolveNameOf(path, name, data, data);
            }
        } else {
            // Without a chart name, the reference text is resolved against an empty path and name.
            String data = refAttr.text;
            if (data != null) {
                SpreadsheetView controller = doc.getBinder().getActiveSheet();
                return controller.resolveNameOf("", "", data, data);
            }
        }
        // -1 is returned when no text is available, and buildBytes then writes that value into
        // every token's reference index bytes.
        return -1;
    }

    // 数据值为0时判断是否显示出来
    private boolean shouldHide(int valueOrCategory, int dataPoint) {
        // Returns false at once when styleIndex is 1 or isPresent is set, and it overwrites the
        // flag field before collecting groups.
        if (formatInfo.styleIndex == 1 || formatInfo.isPresent) return false;
        int type = valueOrCategory >> 16;
        if (type == 4) {
            IntList formats = new IntList();
            int autoResize = CommonKit.read(doc, objectId, 655360, column, -0xb4);
            flag = autoResize == 1 ? 0 : 1;
            formatInfo.collectSeriesGroups(formats, flag);
            if (formats != null && formats.size() > 0) {
                // formats is read in pairs, and only the second value of each pair is compared; a
                // type 4 value differing from valueOrCategory ends with false.
                for (int i = 0, length = formats.size(); i < length; i += 2) {
                    if ((formats.get(i + 1) >> 16) == type && type == 4) {
                        if (formats.get(i + 1) != valueOrCategory) {
                            return false;
                        }
                    }
                }
            }
        }
        // This local flag shadows the field. Without a concrete point (-1 or Integer.MAX_VALUE)
        // the result is true; otherwise option -0x9b decides: 0 means true except for 0x40000, 1
        // means true only for 0x40000, any other value false, and type 9 stays false.
        boolean flag = dataPoint == -1 || dataPoint == Integer.MAX_VALUE;
        if (!flag && type != 9) {
            int option = CommonKit.getStyleValue(doc, 0x1000001F, dataPoint, -0x9b);
            if (option == 0) {
                flag = valueOrCategory != 0x40000;
            } else if (option == 1) {
                flag = valueOrCategory == 0x40000;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Result is passed to writeFillPaint as isStandardColor. styleIndex 1 or isPresent always
     * gives false.
     */
    private boolean isEditable(int valueOrCategory, int dataPoint) {
        if (formatInfo.styleIndex == 1 || formatInfo.isPresent) return false;
        int type = valueOrCategory >> 16;

        // No concrete point gives true; with one, option -0xd2 of 0 accepts types 0, 1, 3, 5, 6, 8
        // and 0x70002, option 1 accepts types 2 and 4 and 0x70000 or 0x70001, and other options or
        // type 9 give false.
        boolean flag = dataPoint == -1 || dataPoint == Integer.MAX_VALUE;
        if (!flag && type != 9) {
            int option = CommonKit.getStyleValue(doc, 0x10000017, dataPoint, -0xd2);
            if (option == 0) {
                flag = type == 0 || type == 1 || type == 3 || type == 5 || type == 6
                        || valueOrCategory == 0x70002 || type == 8;
            } else if (option == 1) {
                flag = type == 2 || type == 4
                        || valueOrCategory == 0x70001
                        || valueOrCategory == 0x70000;
            }
        }
        return flag;
    }

    // 是否需要重新设置边框
    private boolean needsBorder(int valueOrCategory, int dataPoint) {
        // Unlike shouldHide, isPresent does not short-circuit here; only styleIndex 1 does.
        if (formatInfo.styleIndex == 1) return false;
        int type = valueOrCategory >> 16;
        int style = BitFlags.extractBits(0x0, 16, valueOrCategory);

        // Types 2 and 4 first check the collected groups: a group of the same type whose full
        // value differs from valueOrCategory gives false.
        if (type == 2 || type == 4) {
            IntList formats = new IntList();
            int autoResize = CommonKit.read(doc, objectId, 655360, column, -0xb4);
            flag = autoResize == 1 ? 0 : 1;
            formatInfo.collectSeriesGroups(formats, flag);
            if (formats != null && formats.size() > 0) {
                for (int i = 0, length = formats.size(); i < length; i += 2) {
                    if ((formats.get(i + 1) >> 16) == type && (type == 2 || type == 4)) {
                        if (formats.get(i + 1) != valueOrCategory) {
                            return false;
                        }
                    }
                }
            }
        }

        // Without a concrete point the result is true; with one, option -0xa3 selects between two
        // type and style lists, and any other option gives false.
        boolean flag = dataPoint == -1 || dataPoint == Integer.MAX_VALUE;
        if (!flag && type != 9) {
            int option = CommonKit.getStyleValue(doc, 0x10000022, dataPoint, -0xa3);
            if (option == 0) {
                flag = (type == 2 && style > 2)
                        || (type == 4 && style != 2 && style != 4)
                        || valueOrCategory == 0x70001;
            } else if (option == 1) {
                flag = !(type == 2 || type == 4 || type == 7 || type == 9)
                        || type == 2 && style < 3
                        || valueOrCategory == 0x40002
                        || valueOrCategory == 0x40004
                        || (type == 7 && style != 1);
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 写入填充区域
     *
     * @param rowOrColIdx     当前序列下标
     * @param valueOrCategory 值是类别
     * @param dataPoint       数据点
     * @throws IOException 输入输出
     */
    private void writeFill(int rowOrColIdx, int valueOrCategory, int dataPoint) throws IOException {
        // valueOrCategory splits into a high-word type and a low-word style; 0x40002 gives type 4
        // and style 2.
        int type = valueOrCategory >> 16;
        int style = BitFlags.extractBits(0x0, 16, valueOrCategory);

        // The object's own 655360 record takes the first branch; point records take the else
        // branch, which can call back with 65535 to reuse the series fill.
        if (rowOrColIdx == 65535 && objectType == 655360) {

            int gradientField = CommonKit.getStyleValue(doc, 0x1000001F, dataPoint, -0x9b);

            // With isPresent and a fill option of -1 or 0, the shaded palette color is used, and
            // its fill type and transparency come from the codec's chartType.
            if (formatInfo.isPresent && (gradientField == -1 || gradientField == 0)) {

                int mainColor = CommonKit.getSeriesCount(doc, objectId);
                Color standardItemColor = ChartColors.getShadedColor(column, mainColor, formatInfo.sizeIndex,
                        formatInfo.styleIndex, formatInfo.typeIndex);
                int bit = BitFields.getFillType(formatInfo.chartType);

                if ((type == 2 && style != 6)
                        || type == 4
                        || (type == 7 && style != 2)) {

                    Color color = BitFields.getPointFillColor(formatInfo.chartType, standardItemColor);
                    int trans = BitFields.getTransparency(formatInfo.chartType);
                    // Type 4 style 0 keeps its color only when attribute 0x400D reads 1 and the
                    // fill option is -1; otherwise a null color is encoded.
                    if (type == 4
                            && style == 0
                            && (CommonKit.getItemAttr(doc, objectId, 655360, column, 0x400D, false) != 1 || gradientField != -1)) {
                        //没有填充
                        color = null;
                    }
                    writer.writeByteArray(formatInfo.encodeColorFill(bit, color, trans));

                } else if (type == 13
                        && (style == 1
                        || style == 3)) {

                    int trans = BitFields.getTransparency(formatInfo.chartType);
                    writer.writeByteArray(formatInfo.encodeColorFill(bit, standardItemColor, trans));

                } else if (type != 13) {
                    Color color = BitFields.getFillColor(formatInfo.chartType, standardItemColor, formatInfo.fillMode);
                    int trans = BitFields.getTransparency(formatInfo.chartType);
                    writer.writeByteArray(formatInfo.encodeColorFill(bit, color, trans));
                }

            } else if ((valueOrCategory == 0x40000 && dataPoint == -1 && formatInfo.styleIndex == 0)
                    || (formatInfo.styleIndex == 1 && dataPoint == -1 && (type == 1 || type == 0 || type == 3 || type == 6 || type == 5 || type == 8
                    || valueOrCategory == 0x70002 || valueOrCategory == 0x40000))) {
                // 没有填充
                writer.writeLengthPrefix(0xC1007);
                // This 0xC1007 sequence is the record the code marks as no fill, and it recurs
                // unchanged in the other no-fill branches.
                writer.writeZeros(4);
                writer.writeMark(0x05);
                writer.writeMark(0xFFFF);
                writer.writeMark(0x08);
                writer.writeMark(0x4d);

            } else if (formatInfo.styleIndex == 1 && dataPoint == -1) {

                // With styleIndex 1 and no point, types 4, 3, 6, 10, 11 and 12 that pass this test
                // get a no-fill record, other passing types write no fill record at all, and the
                // rest get the series color.
                if (type != 2 && (type != 7 || style == 2) && (type != 4 || style == 0)) {
                    if (type == 4 || type == 3 || type == 6 || type == 10 || type == 11 || type == 12) {
                        //还是不填充
                        writer.writeLengthPrefix(0xC1007);
                        writer.writeZeros(4);
                        writer.writeMark(0x05);
                        writer.writeMark(0xFFFF);
                        writer.writeMark(0x08);
                        writer.writeMark(0x4d);
                    }
                } else {
                    //主色
                    Color color = ChartColors.getSeriesColor(column, formatInfo.categoryIndex, formatInfo.sizeIndex, formatInfo.styleIndex);
                    writer.writeByteArray(formatInfo.encodeColorFill(0, color, 0x01));
                }

            } else {
                // The general path reads the -0x97 and -0x9b style values for the point; -0x97
                // equal to Integer.MAX_VALUE counts as unset in the test below.
                int dType = CommonKit.getStyleValueWithOption(doc, 0x1000001F, dataPoint, -0x97, false);
                int fType = CommonKit.getStyleValue(doc, 0x1000001F, dataPoint, -0x9b);

                if (type != 2 && (type != 7 || style == 1) && type != 4 || formatInfo.styleIndex != 1
                        || dType != Integer.MAX_VALUE || fType == 1) {

                    if (type != 2 && type != 4 && (type != 7 || style >= 2) || dataPoint != -1 && fType != 0) {
                        // A concrete point uses the codec's stored fill, keyed by column only for
                        // type 2 with style other than 6, type 4, or type 7 with style other than
                        // 2; otherwise a fixed 0x1007 record with the palette index of color 0 is
                        // written.
                        if (dataPoint != -1 && dataPoint != Integer.MAX_VALUE) {
                            int key = (type == 2 && style != 6 || type == 4 || type == 7 && style != 2) ? column : -1;
                            byte[] data = formatInfo.buildStyleFill(dataPoint, 0, key, 0);
                            writer.writeByteArray(data);
                        } else {
                            writer.writeMark(0x1007);
                            writer.writeMark(0x0C);
                            writer.writeLengthPrefix(0);
                            writer.writeZeros(0x06);
                            writer.writeMark(formatInfo.context.getColorIndex(0x00000000));
                        }
                    } else {
                        // column + 8 picks a different palette slot from the plain series color
                        // used elsewhere.
                        Color color = ChartColors.getSeriesColor(column + 8, formatInfo.categoryIndex, formatInfo.sizeIndex, formatInfo.styleIndex);
                        writer.writeByteArray(formatInfo.encodeColorFill(0, color, 1));
                    }

                } else if (type == 2 || type == 7 && style != 2 || type == 4) {
                    //主色或者主色渐变
                    Color color = ChartColors.getSeriesColor(column, formatInfo.categoryIndex, formatInfo.sizeIndex, formatInfo.styleIndex);
                    // The point's -0x97 value is passed straight through as the alpha argument,
                    // even when it is Integer.MAX_VALUE.
                    int alpha = CommonKit.getStyleValueWithOption(doc, 0x1000001F, dataPoint, -0x99, false);
                    writer.writeByteArray(formatInfo.encodeColorFill(0, color, alpha));
                }
            }
        } else {

            // Point and other records start here; type 13 with isPresent and a fill option of 0 or
            // -1 writes no fill for styles other than 1 and 3, a shaded color for styles 1 and 3,
            // and returns.
            int dType = CommonKit.getStyleValue(doc, 0x1000001F, dataPoint, -0x9b);
            if (type == 13
                    && formatInfo.isPresent
                    && (dType == 0 || dType == -1)) {

                if (style != 1 && style != 3) {
                    writer.writeLengthPrefix(0xC1007);
                    writer.writeZeros(4);
                    writer.writeMark(0x05);
                    writer.writeMark(0xFFFF);
                    writer.writeMark(0x08);
                    writer.writeMark(0x4d);
                } else {
                    Color color = ChartColors.getShadedColor(rowOrColIdx, formatInfo.categoryIndex, formatInfo.sizeIndex,
                            formatInfo.styleIndex, formatInfo.typeIndex);
                    int bit = BitFields.getFillType(formatInfo.chartType);
                    int trans = BitFields.getTransparency(formatInfo.chartType);
                    writer.writeByteArray(formatInfo.encodeColorFill(bit, color, trans));
                }
                return;
            }

            // Recursing with 65535 reuses the object-level fill rules, which apply only while
            // objectType is 655360.
            if (formatInfo.styleIndex == 1 && dataPoint == -1) {
                //没有单独填充
                writeFill(65535, valueOrCategory, dataPoint);
            } else {
                //有单独填充
                int alpha = CommonKit.getStyleValueWithOption(doc, 0x1000001F, dataPoint, -0x97, false);
                int fType = CommonKit.getStyleValue(doc, 0x1000001F, dataPoint, -0x9b);
                // While hidden with an unset fill option, each point is colored from rowOrColIdx
                // with rowCount - 1 as the count argument.
                if (hidden && (fType == -1 || fType == 0)) {

                    if ((type == 2 && style != 6) || (type == 4 && style != 0)) {

                        int bit = BitFields.getFillType(formatInfo.chartType);

                        if (formatInfo.isPresent) {
                            Color color = ChartColors.getShadedColor(rowOrColIdx, rowCount - 1, formatInfo.sizeIndex,
                                    formatInfo.styleIndex, formatInfo.typeIndex);
                            Color tempColor = BitFields.getPointFillColor(formatInfo.chartType, color);
                            int trans = BitFields.getTransparency(formatInfo.chartType);
                            writer.writeByteArray(formatInfo.encodeColorFill(bit, tempColor, trans));
                        } else {
                            // (rowOrColIdx + 8) & 0xFFFF shifts the palette slot by 8 and keeps it
                            // within 16 bits.
                            Color color = ChartColors.getSeriesColor((rowOrColIdx + 8) & 0xFFFF, rowCount - 1,
                                    formatInfo.sizeIndex, formatInfo.styleIndex);
                            int alp = BitFields.getTransparency(formatInfo.chartType);
                            writer.writeByteArray(formatInfo.encodeColorFill(bit, color, alp));
                        }
                    } else if (formatInfo.isPresent) {
                        Color color = ChartColors.getShadedColor(rowOrColIdx, rowCount - 1, formatInfo.sizeIndex,
                                formatInfo.styleIndex, formatInfo.typeIndex);
                        Color tempColor = BitFields.getFillColor(formatInfo.chartType, color, formatInfo.fillMode);
                        int bit = BitFields.getFillType(formatInfo.chartType);
                        int trans = BitFields.getTransparency(formatInfo.chartType);
                        writer.writeByteArray(formatInfo.encodeColorFill(bit, tempColor, trans));
                    } else {
                        //重新调用此方法
                        writeFill(65535, valueOrCategory, dataPoint);
                    }
                } else if (type != 2 && (type != 7 || style == 1) && type != 4 || formatInfo.styleIndex != 1
                        || alpha != Integer.MAX_VALUE || fType == 1) {

                    // With isPresent and an unset fill option the point reuses the object-level
                    // fill.
                    if (formatInfo.isPresent && (fType == -1 || fType == 0)) {
                        writeFill(65535, valueOrCategory, dataPoint);

                    } else if (type == 13 && (style == 0 || style == 2) || type == 4 && style == 0 && fType < 1) {
                        writer.writeLengthPrefix(0xC1007);
                        writer.writeZeros(4);
                        writer.writeMark(0x05);
                        writer.writeMark(0xFFFF);
                        writer.writeMark(0x08);
                        writer.writeMark(0x4d);

                    } else if (type == 13 && (style == 1 || style == 3) && fType == 1) {
                        //数据点索引号
                        int cIndex = CommonKit.read(doc, objectId, 327680, rowOrColIdx, 0x44);
                        //数据点设置过的填充色
                        int color = CommonKit.getStyleValue(doc, 0x10000017, cIndex, -0xe5);

                        int bit = BitFields.getFillType(formatInfo.chartType);
                        int trans = BitFields.getTransparency(formatInfo.chartType);
                        // new Color(int) ignores the top byte, so the stored value is read as
                        // 0xRRGGBB with full opacity.
                        writer.writeByteArray(formatInfo.encodeColorFill(bit, new Color(color), trans));

                    } else {
                        byte[] sColor = formatInfo.buildStyleFill(dataPoint, 0, (type != 2 && type != 4) ? -1 : column, 0);
                        // When the codec's fill color at slot 3 maps to palette index 0x3f, byte
                        // 14 of the built record is set to 8 before writing.
                        if (formatInfo.context.getColorIndex(formatInfo.fillColors[0x03]) == 0x3f) {
                            sColor[0x0e] = 0x08;
                        }
                        writer.writeByteArray(sColor);
                    }
                } else {
                    writeFill(65535, valueOrCategory, dataPoint);
                }
            }
        }
    }

    /**
     * 写入填充渐变
     *
     * @param rowOrColIdx     序列下标
     * @param valueOrCategory 值或者分类标识位
     * @param isStandardColor 颜色是否是系统颜色
     * @param dataPoint       数据点样式
     * @throws IOException 输入输出异常
     */
    private void writeFillPaint(int rowOrColIdx, int valueOrCategory, boolean isStandardColor, int dataPoint) throws IOException {
        int type = valueOrCategory >> 16;
        // Same split as writeFill: the object's own 655360 record, then styleIndex 1 with no
        // point, then everything else.
        if (rowOrColIdx == 65535 && this.objectType == 655360) {

            int gradientField = CommonKit.getStyleValue(doc, 0x10000017, dataPoint, -0xd2);
            if (formatInfo.isPresent && (gradientField == -1 || gradientField == 0)) {
                Color color = ChartColors.getShadedColor(column, formatInfo.categoryIndex, formatInfo.sizeIndex,
                        formatInfo.styleIndex, formatInfo.typeIndex);
                // cObjs is a three-slot array handed to createFillPaint and then to writePaint
                // alongside the paint.
                Object[] cObjs = new Object[3];
                Paint cPaint = BitFields.createFillPaint(formatInfo.chartType, color, null, formatInfo.fillMode, (type == 1), cObjs);
                formatInfo.writePaint(writer, cPaint, cObjs, false);

            } else if (isStandardColor && formatInfo.styleIndex == 0) {
                Color color = ChartColors.getSeriesColor(column, formatInfo.categoryIndex, formatInfo.sizeIndex, formatInfo.styleIndex);
                formatInfo.writePaint(writer, color, null, false);

            } else if (dataPoint != -1) {
                // Extra gradient data follows the gradient bytes only when the codec reports
                // extendedGradient.
                byte[] nColor = formatInfo.buildStyleGradient(dataPoint, 0, false);
                writer.writeByteArray(nColor);
                if (formatInfo.extendedGradient) {
                    formatInfo.writeGradientExtra(writer, dataPoint, false);
                }

            } else if ((type == 0 || type == 1 || type == 3 || type == 5 || type == 6
                    || valueOrCategory == 0x70002 || type == 8 || type == 10 || type == 11 || type == 12) && formatInfo.styleIndex == 1) {

                // The -0xb4 series attribute picks entry 58 when it reads 1, else 59; a -0x1ca
                // value of 1 with no concrete point writes no paint. The type 3 and 6 branch below
                // returns on 0 instead.
                int format = CommonKit.read(doc, objectId, 655360, column, -0xb4) == 1 ? 1 : 0;
                boolean dataLabelPosition = CommonKit.read(doc, objectId, 196608, (59 - format), -0x1ca) == 1;

                if ((dataPoint == -1 || dataPoint == 0x7FFFFFFF) && dataLabelPosition) {
                    return;
                }

                Color color = ChartColors.getSeriesColor(column, formatInfo.categoryIndex, formatInfo.sizeIndex, formatInfo.styleIndex);
                byte[] tempBytes;
                // 20-byte record: bytes 0 to 2 hold 10, 16, 16 and byte 12 holds 1; a palette
                // index other than 63 also stores RGB in bytes 4 to 6, the index in byte 16 and 79
                // in byte 18, while index 63 leaves those zero and registers the color with
                // fillTracker.
                tempBytes = new byte[20];
                tempBytes[0] = 10;
                tempBytes[1] = 16;
                tempBytes[2] = 16;
                int cIndex = formatInfo.context.getColorIndex(color.getRGB());
                // Registering the color and setting hasExtraColors makes writeObjectRecord call
                // fillTracker.register after the paint, which ties the color to this record.
                if (cIndex == 63) {
                    formatInfo.hasExtraColors = true;
                    formatInfo.fillTracker.addColor(color);
                    tempBytes[12] = 1;
                } else {
                    tempBytes[4] = (byte) color.getRed();
                    tempBytes[5] = (byte) color.getGreen();
                    tempBytes[6] = (byte) color.getBlue();
                    tempBytes[12] = 1;
                    tempBytes[16] = (byte) cIndex;
                    tempBytes[18] = 79;
                }
                writer.writeByteArray(tempBytes);
            }
        } else if (formatInfo.styleIndex == 1 && formatInfo.sizeIndex >= 0 && formatInfo.sizeIndex <= 15 && dataPoint == -1) {

            if (type != 3 && type != 6) {

                if (type == 13 && formatInfo.isPresent) {
                    // Type 13 with style 1 or 3 (0xD0001, 0xD0003) writes no paint in this branch.
                    if (valueOrCategory != 0xD0001 && valueOrCategory != 0xD0003) {
                        Color color = ChartColors.getShadedColor(rowOrColIdx, formatInfo.categoryIndex, formatInfo.sizeIndex,
                                formatInfo.styleIndex, formatInfo.typeIndex);
                        Object[] cObjs = new Object[3];
                        Paint cPaint = BitFields.createFillPaint(formatInfo.chartType, color, null, formatInfo.fillMode, (type == 1), cObjs);
                        formatInfo.writePaint(writer, cPaint, cObjs, false);
                    }
                } else {
                    Color color = ChartColors.getSeriesColor(column, formatInfo.categoryIndex, formatInfo.sizeIndex, formatInfo.styleIndex);
                    // While hidden, type 0 without isPresent switches to a per-point color from
                    // rowOrColIdx with rowCount - 1.
                    if (hidden && type == 0 && !formatInfo.isPresent) {
                        color = ChartColors.getSeriesColor(rowOrColIdx, rowCount - 1, formatInfo.sizeIndex, formatInfo.styleIndex);
                    }
                    byte[] tempBytes;
                    tempBytes = new byte[20];
                    tempBytes[0] = 10;
                    tempBytes[1] = 16;
                    tempBytes[2] = 16;
                    int cIndex = formatInfo.context.getColorIndex(color.getRGB());
                    if (cIndex == 63) {
                        formatInfo.hasExtraColors = true;
                        formatInfo.fillTracker.addColor(color);
                        tempBytes[12] = 1;
                    } else {
                        tempBytes[4] = (byte) color.getRed();
                        tempBytes[5] = (byte) color.getGreen();
                        tempBytes[6] = (byte) color.getBlue();
                        tempBytes[12] = 1;
                        tempBytes[16] = (byte) cIndex;
                        tempBytes[18] = 79;
                    }
                    writer.writeByteArray(tempBytes);
                }

            } else {

                int format = CommonKit.read(doc, objectId, 655360, column, -0xb4) == 1 ? 1 : 0;
                boolean dataLabelPosition = CommonKit.read(doc, objectId, 196608, (59 - format), -0x1ca) == 0;

                if ((dataPoint == -1 || dataPoint == 0x7FFFFFFF) && dataLabelPosition) {
                    return;
                }

                // 0x30002 and 0x30005 count one extra category, matching the extra point record
                // writeObject emits for kind 3 styles 2 and 5; rowCount 4 becomes 5, so the count
                // argument is 4.
                int realCategoryCount = rowCount;
                if ((valueOrCategory == 0x30002) || (valueOrCategory == 0x30005)) {
                    realCategoryCount++;
                }

                Color color = ChartColors.getSeriesColor(rowOrColIdx, realCategoryCount - 1, formatInfo.sizeIndex, formatInfo.styleIndex);
                byte[] tempBytes;
                tempBytes = new byte[20];
                tempBytes[0] = 10;
                tempBytes[1] = 16;
                tempBytes[2] = 16;
                int cIndex = formatInfo.context.getColorIndex(color.getRGB());
                if (cIndex == 63) {
                    formatInfo.hasExtraColors = true;
                    formatInfo.fillTracker.addColor(color);
                    tempBytes[12] = 1;
                } else {
                    tempBytes[4] = (byte) color.getRed();
                    tempBytes[5] = (byte) color.getGreen();
                    tempBytes[6] = (byte) color.getBlue();
                    tempBytes[12] = 1;
                    tempBytes[16] = (byte) cIndex;
                    tempBytes[18] = 79;
                }
                writer.writeByteArray(tempBytes);
            }
        } else {

            // Fallback path: with isPresent and an unset gradient option a shaded paint is built,
            // otherwise the codec's stored gradient for the point.
            int dType = CommonKit.getStyleValue(doc, 0x10000017, dataPoint, -0xd2);
            if (formatInfo.isPresent && (dType == -1 || dType == 0)) {

                Color color;
                // The color is per point while hidden, per rowOrColIdx for type 13, and per column
                // in other cases.
                if (hidden) {
                    color = ChartColors.getShadedColor(rowOrColIdx, rowCount - 1, formatInfo.sizeIndex,
                            formatInfo.styleIndex, formatInfo.typeIndex);
                } else if (type == 13) {
                    color = ChartColors.getShadedColor(rowOrColIdx, formatInfo.categoryIndex, formatInfo.sizeIndex,
                            formatInfo.styleIndex, formatInfo.typeIndex);
                } else {
                    color = ChartColors.getShadedColor(column, formatInfo.categoryIndex, formatInfo.sizeIndex,
                            formatInfo.styleIndex, formatInfo.typeIndex);
                }
                Object[] cObjs = new Object[3];
                Paint cPaint = BitFields.createFillPaint(formatInfo.chartType, color, null, formatInfo.fillMode, (type == 1), cObjs);
                formatInfo.writePaint(writer, cPaint, cObjs, false);
            } else {
                byte[] sColor = formatInfo.buildStyleGradient(dataPoint, 0, false);
                // When the codec's gradient color at slot 3 maps to palette index 0x3f, byte 16 of
                // the built record is set to 8.
                if (formatInfo.context.getColorIndex(formatInfo.gradientColors[0x03]) == 0x3f) {
                    sColor[0x10] = 0x08;
                }
                writer.writeByteArray(sColor);

                if (formatInfo.extendedGradient) {
                    formatInfo.writeGradientExtra(writer, dataPoint, false);
                }
            }
        }
    }

    /**
     * 写入边框
     *
     * @param rowOrColIdx     序列下标
     * @param valueOrCategory 值或者类别标志位
     * @throws IOException io 异常
     */
    private void writeBorder(int rowOrColIdx, int valueOrCategory) throws IOException {
        int type = valueOrCategory >> 16;
        int style = BitFlags.extractBits(0x0, 16, valueOrCategory);

        //判断是组还是系列
        if (rowOrColIdx == 65535 && this.objectType == 655360) {
            // The series' attribute 0x1e, which is 30, is the same line id writeMarker reads; -1
            // or Integer.MAX_VALUE counts as no own line.
            int dataPoint = CommonKit.read(doc, objectId, 655360, column, 0x1e);

            // A series without its own line of the listed types gets a fixed 0x1009 record; every
            // other case goes through writeMarker.
            if (((type == 2 && style < 3)
                    || valueOrCategory == 0x40002
                    || valueOrCategory == 0x40004
                    || (type == 7 && style != 1)
                    || (type != 2 && type != 4 && type != 7))
                    && (dataPoint == -1 || dataPoint == 0x7FFFFFFF)) {
                writer.writeMark(0x1009);
                writer.writeMark(0x14);
                writer.writeZeros(8);
                // 0x40002, 0x40004, type 2 below style 3 and type 7 style 0 write the no-line
                // variant with width 100; the rest write pattern 2, flag 1 and width 60.
                if (valueOrCategory != 0x40002
                        && valueOrCategory != 0x40004
                        && (type != 2 || style >= 3)
                        && (type != 7 || style != 0)) {
                    writer.writeMark(2);
                    writer.writeMark(1);
                    writer.writeMark(77);
                    writer.writeMark(77);
                    writer.writeLengthPrefix(60);
                } else {
                    writer.writeZeros(4);
                    // 不显示线
                    writer.writeMark(77);
                    writer.writeMark(77);
                    writer.writeLengthPrefix(100);
                }
            } else {
                writeMarker(this.objectType, column, type, style);
            }
        } else {
            // Points call writeMarker with type 0x50000, which equals 327680, and id (column <<
            // 16) + rowOrColIdx; column 2, point 5 gives 0x20005.
            writeMarker(0x50000, (column << 16) + rowOrColIdx, type, style);
        }
    }

    private void writeObjectRecord(int rowOrColIdx, IntList pendingIndexes, int valueOrCategory) throws IOException {
        // Every record opens with 0x1006, length 8, the point index and the index field; the local
        // index declared below is not in scope yet here.
        writer.writeMark(0x1006);
        writer.writeMark(8);
        writer.writeMark(rowOrColIdx);
        writer.writeMark(index);

        int type = valueOrCategory >> 16;
        int style = BitFlags.extractBits(0x0, 16, valueOrCategory);

        // Only the 65535 call from writeObject passes a list, so point calls with a null list
        // never reach the lookup below.
        if (rowOrColIdx == 65535 && this.objectType == 655360) {

            // The caller's list must contain -column - 1 followed by a value, and that value is
            // passed to writeFlags; if -column - 1 is absent, indexOf returns -1 and element 0 is
            // read instead.
            int index = pendingIndexes.get(pendingIndexes.indexOf(-column - 1) + 1);
            // 系列
            writer.writeMark(column);
            writer.writeZeros(2);
            formatInfo.writeEnd(writer, true);

            writer.writeMark(0x105F);
            // 数据的长度是 2
            writer.writeMark(2);
            // Types 10 to 12 write a nonzero word: 1 for type 10, 0x201 or 0x101 for type 11 and
            // 0x200 or 0x100 for type 12, the 0x2xx form for styles 2 and 5.
            if (type == 10 || type == 11 || type == 12) {
                if (type == 10) {
                    writer.writeMark(1);
                } else if (type == 11) {
                    if (style == 2 || style == 5) {
                        writer.writeMark(0x201);
                    } else {
                        writer.writeMark(0x101);
                    }
                } else {
                    if (style == 2 || style == 5) {
                        writer.writeMark(0x200);
                    } else {
                        writer.writeMark(0x100);
                    }
                }
            } else {
                writer.writeZeros(2);
            }

            // Attribute 0x48 is the fill style id and 0x42 the paint style id, which
            // writeFillPaint and fillTracker.register receive as fontType.
            int dataPoint = CommonKit.read(doc, objectId, this.objectType, this.column, 0x48);
            shouldHide(valueOrCategory, dataPoint);
            int fontType = CommonKit.read(doc, objectId, this.objectType, this.column, 0x42);
            boolean isEditable = isEditable(valueOrCategory, fontType);

            int lineColor = CommonKit.read(doc, objectId, this.objectType, this.column, -0xb6);

            boolean lineColorIsStandard = lineColor == 1;

            //读取数据标签值
            int dataLabelValue = CommonKit.read(doc, objectId, this.objectType, this.column, 0x400D);

            // An unset 0x400D attribute (-1) counts as shown only for 0x40003 and 0x40004;
            // otherwise it must read exactly 1.
            boolean showDataLabelValue = (dataLabelValue == -1) ? (valueOrCategory == 0x40003 || valueOrCategory == 0x40004) :
                    (dataLabelValue == 1);

            needsBorder(valueOrCategory, CommonKit.read(doc, objectId, 655360, column, 0x1e));

            int fillIndex = 1;
            int fillIndex2 = 0;
            // For types 3 and 6, fillIndex2 comes from chart-level 0x4028 or 0x4029, chosen by the
            // -0xb4 series attribute, and is written after 0x100B.
            if (type == 3 || type == 6) {
                int cIndex = CommonKit.read(doc, objectId, 655360, column, -0xb4);
                if (cIndex == 1) {
                    fillIndex2 = CommonKit.read(doc, objectId, 196608, 0x4028);
                } else {
                    fillIndex2 = CommonKit.read(doc, objectId, 196608, 0x4029);
                }

                // -1 and 0x7FFFFFFF both mean unset and lead to the defaults: 25 for type 3 styles
                // 3 and 4, 10 or 25 for type 6 style 1 by typeIndex, otherwise 0.
                if (fillIndex2 != -1 && fillIndex2 != 0x7FFFFFFF) {
                    if (type == 3 && (style == 3 || style == 4)) {
                        fillIndex = fillIndex2 == 25 ? 1 : 0;
                    } else {
                        fillIndex = fillIndex2 == 0 ? 1 : 0;
                    }

                    if (valueOrCategory == 0x60000) {
                        int t = CommonKit.read(doc, objectId, 196608, 0x3f51);
                        if (t == 0x60001) {
                            fillIndex = fillIndex2 == 25 ? 1 : 0;
                        } else {
                            fillIndex = fillIndex2 == 0 ? 1 : 0;
                        }
                    } else {
                        fillIndex = fillIndex2 == 25 ? 1 : 0;
                    }
                } else {
                    fillIndex = 1;
                    if (type == 3 && (style == 3 || style == 4)) {
                        fillIndex2 = 25;
                    } else if (type == 6 && style == 1) {
                        fillIndex2 = formatInfo.typeIndex >= 0 ? 10 : 25;
                    } else {
                        fillIndex2 = 0;
                    }
                }
            }

            // 标记填充起始位置
            formatInfo.fillTracker.markStart(writer.available());
            // 填充
            this.writeFill(rowOrColIdx, valueOrCategory, dataPoint);
            // The start and end marks record the stream positions around the fill bytes for the
            // codec's fill tracker.
            formatInfo.fillTracker.markEnd(writer.available());

            // Type 2 other than style 6, type 4 and type 7 other than style 2 get a fixed 0x100A
            // record instead of a paint; the same test chooses the register variant below.
            if ((type == 2 && style != 6)
                    || type == 4
                    || (type == 7 && style != 2)) {
                writer.writeMark(0x100A);
                writer.writeMark(0x10);
                writer.writeZeros(0x0a);
                writer.writeMark(1);
                writer.writeMark(77);
                writer.writeMark(77);
            } else {
                // 写入渐变填充数据信息
                this.writeFillPaint(rowOrColIdx, valueOrCategory, isEditable, fontType);
            }

            if (formatInfo.hasExtraColors) {
                if ((type == 2 && style != 6) || type == 4 || (type == 7 && style != 2)) {
                    formatInfo.fillTracker.register(655360, fontType, dataPoint, 0, false);
                } else {
                    formatInfo.fillTracker.register(655360, fontType, dataPoint, 0, true);
                }
            }
            writer.writeMark(0x100B);
            writer.writeMark(0x0002);
            writer.writeMark(fillIndex2);
            // 0x105D is written only when some condition holds; vFlag gets 4 for a standard line
            // color, 1 for a shown data label value, 2 for type 8 style 1, and type 4 above style
            // 0 writes the record even when vFlag stays 0.
            if (lineColorIsStandard
                    || (type == 4 && style > 0)
                    || showDataLabelValue
                    || (type == 8 && style == 1)) {
                writer.writeMark(0x105D);
                writer.writeMark(0x02);
                int vFlag = 0;
                if (lineColorIsStandard) {
                    vFlag |= 0x04;
                }

                if (showDataLabelValue) {
                    vFlag |= 0x01;
                }

                if (type == 8 && style == 1) {
                    vFlag |= 0x02;
                }

                writer.writeMark(vFlag);
            }

            // 写入边框
            writeBorder(rowOrColIdx, valueOrCategory);

            // 写入对象的标记信息
            writeFlags(index, type, style);

            //关闭链表模式
            formatInfo.writeEnd(writer, false);

        } else if (rowOrColIdx == 65535 && this.objectType == 851968) {

            // Only the low byte of column is written here, while column >> 16 picks the palette
            // slot below.
            writer.writeMark(0xff & column);
            writer.writeZeros(2);
            formatInfo.writeEnd(writer, true);

            writer.writeMark(0x105F);
            // 数据的长度是 2
            writer.writeMark(0x02);
            writer.writeZeros(2);

            int dataPoint = CommonKit.read(doc, objectId, this.objectType, this.column, 0x4C);
            int dType = CommonKit.getStyleValue(doc, 0x1000001F, dataPoint, -0x9b);

            //标记填充起始位置
            formatInfo.fillTracker.markStart(writer.available());
            //可能会是渐变色
            if (formatInfo.isPresent && (dType == -1 || dType == 0)) {
                // With isPresent and an unset fill option the shaded color is encoded, and fill
                // type 1 also clears byte 10 of the result.
                int main = CommonKit.getSeriesCount(doc, objectId);
                Color color = ChartColors.getShadedColor(column >> 16, main, formatInfo.sizeIndex, formatInfo.styleIndex, formatInfo.typeIndex);
                int type2 = BitFields.getFillType(formatInfo.chartType);
                Color color2 = BitFields.getPointFillColor(formatInfo.chartType, color);
                int trans = BitFields.getTransparency(formatInfo.chartType);
                byte[] data = formatInfo.encodeColorFill(type2, color2, trans);
                if (type2 == 1) {
                    data[0x0a] = 0;
                }
                writer.writeByteArray(data);

            } else if (dataPoint != -1 && (formatInfo.styleIndex != 0 || (dType != -1 && dType != 0))) {

                // A concrete point under styleIndex other than 0, or with a set fill option, uses
                // the series color when option 2 has no -0x97 value, else the codec's stored fill.
                if (dType == 2 && CommonKit.getStyleValueWithOption(doc, 0x1000001F, dataPoint, -0x97, false) == 0x7FFFFFFF) {
                    Color color = ChartColors.getSeriesColor(column >> 16, formatInfo.categoryIndex, formatInfo.sizeIndex, formatInfo.styleIndex);
                    writer.writeByteArray(formatInfo.encodeColorFill(0, color, 1));
                } else {
                    byte[] sColor = formatInfo.buildStyleFill(dataPoint, 0, -1, 1);
                    writer.writeByteArray(sColor);
                }

            } else {
                // Fallback fill record with 0xFFFF and the palette index of color 0.
                writer.writeMark(0x1007);
                writer.writeMark(0x0C);
                writer.writeZeros(0x06);
                writer.writeMark(0xFFFF);
                writer.writeMark(0);
                writer.writeMark(formatInfo.context.getColorIndex(0x00000000));
            }

            writer.writeMark(0x100A);
            writer.writeMark(0x10);
            writer.writeZeros(0x0a);
            writer.writeMark(1);
            writer.writeMark(77);
            writer.writeMark(77);

            if (formatInfo.hasExtraColors) {
                formatInfo.fillTracker.register(0xD0000, -1, dataPoint, 0, false);
            }

            // 结束填充
            writer.writeMark(0x100B);
            writer.writeMark(0x02);
            writer.writeZeros(2);

            // 写入边框
            writer.writeMark(0x1009);
            writer.writeMark(0x14);
            writer.writeZeros(0x08);
            writer.writeMark(2);
            writer.writeMark(1);
            writer.writeMark(77);
            writer.writeMark(77);
            writer.writeMark(60);
            writer.writeMark(0);

            //关闭链表模式
            formatInfo.writeEnd(writer, false);

        } else {
            //使用点
            writer.writeMark((column));
            writer.writeZeros(2);
            formatInfo.writeEnd(writer, true);

            writer.writeMark(0x105F);
            // 数据的长度是 2
            writer.writeMark(2);
            writer.writeZeros(2);

            int oType = 0x50000;

            // dataPointId puts column in the high word, so column 1 and point 3 give 0x10003;
            // dataPointId >> 16 recovers column for the series fallback.
            int dataPointId = (column << 16) + rowOrColIdx;
            // Point attributes fall back to the series when -1: 0x4a to the series' 0x48, and 0x44
            // to the series' 0x42 below.
            int cus = CommonKit.read(doc, objectId, oType, dataPointId, 0x4a);
            if (cus == -1) {
                cus = CommonKit.read(doc, objectId, 655360, dataPointId >> 16, 0x48);
            }

            int fontType = CommonKit.read(doc, objectId, oType, dataPointId, 0x44);
            //如果数据点没有则使用所在系列的
            if (fontType == -1) {
                fontType = CommonKit.read(doc, objectId, 655360, dataPointId >> 16, 0x42);
            }

            formatInfo.fillTracker.markStart(writer.available());
            // 填充
            this.writeFill(rowOrColIdx, valueOrCategory, cus);
            formatInfo.fillTracker.markEnd(writer.available());

            if ((type == 2 && style != 6)
                    || type == 4
                    || (type == 7 && style != 2)) {

                writer.writeMark(0x100A);
                writer.writeMark(0x10);
                writer.writeZeros(0x0a);
                writer.writeMark(1);
                writer.writeMark(77);
                writer.writeMark(77);

            } else {
                this.writeFillPaint(rowOrColIdx, valueOrCategory, false, fontType);
            }

            if (formatInfo.hasExtraColors) {
                if ((type == 2 && style != 6) || type == 4 || (type == 7 && style != 2)) {
                    formatInfo.fillTracker.register(oType, fontType, cus, 0, false);
                } else {
                    formatInfo.fillTracker.register(oType, fontType, cus, 0, true);
                }
            }

            // 结束填充
            writer.writeMark(0x100B);
            writer.writeMark(0x02);

            if ((type == 3 || type == 6)) {

                // For types 3 and 6 the word after 0x100B is the point's 0x402A value, then the
                // chart-level 0x4028 or 0x4029, then the series defaults; any other negative value
                // writes 0x19.
                int dType = CommonKit.read(doc, objectId, 0x50000, dataPointId, 0x402A);
                if (dType < 0) {
                    //没有单独填充颜色
                    int nLabel = CommonKit.read(doc, objectId, 655360, column, -0xb4);
                    if (nLabel == 1) {
                        dType = CommonKit.read(doc, objectId, 196608, 0x4028);
                    } else {
                        dType = CommonKit.read(doc, objectId, 196608, 0x4029);
                    }
                }
                if (dType == -1 || dType == 0x7FFFFFFF) {
                    if (type == 3 && (style == 3 || style == 4)) {
                        dType = 25;
                    } else if (type == 6 && style == 1) {
                        dType = formatInfo.typeIndex >= 0 ? 10 : 25;
                    } else {
                        dType = 0;
                    }
                }

                if (dType >= 0) {
                    writer.writeMark(dType);
                } else {
                    writer.writeMark(0x19);
                }
            } else {
                writer.writeZeros(2);
            }

            // The point's own -0xb2 flag adds a 0x105D record carrying only bit 4.
            if (CommonKit.read(doc, objectId, oType, dataPointId, -0xb2) == 1) {
                writer.writeMark(0x105D);
                writer.writeMark(0x02);
                writer.writeMark(0x04);
            }

            // 边框信息
            this.writeBorder(rowOrColIdx, valueOrCategory);

            //关闭链表模式
            formatInfo.writeEnd(writer, false);
        }
    }

    // 转角写出
    private void writeRotation() throws IOException {
        writer.writeMark(0x1045);
        writer.writeMark(2);
        int rotation = CommonKit.read(doc, objectId, 655360, column, 0x3f72);
        // Negative values such as -1 are written as 0.
        rotation = (rotation < 0) ? 0 : rotation;
        writer.writeMark(rotation);
    }

    // 将轴的数据写出来
    private void writeAxis() throws IOException {
        writer.writeMark(0x104A);
        writer.writeMark(2);
        // The high word of column is the starting value, rotated below for two layouts; under
        // 589826 a value of 3 becomes 0.
        int type = (column) >> 16;
        int layout = CommonKit.getStyleValueWithOption(doc, objectId, 196608, 0x3f51, false);
        // 特定布局下轴下标需要循环后移
        if (layout == 589826) {
            type += 1;
            type = type % 4;
        } else if (layout == 589827) {
            type = type + 1;
            type = type % 5;
        }

        //给不正确的类别轴重新赋值
        int axes[] = ChartUtil.getAxisIds(doc, objectId, false);
        // If the value matches an axis id, it is replaced by that id's position, searching from
        // the end; no match keeps it unchanged.
        int length = axes == null ? -1 : axes.length - 1;
        for (; length >= 0; length--) {
            if (type == axes[length]) {
                type = length;
                break;
            }
        }
        int axisMinMax = CommonKit.read(doc, objectId, 655360, type, 0x3f74);
        // A non-negative 0x3f74 value overrides the result, and the word written is that value
        // plus 1.
        type = (axisMinMax < 0) ? type : axisMinMax;
        writer.writeMark(type + 1);

        writer.writeMark(0x104B);
        writer.writeMark(0x1C);
        //保存轴类型
        type = CommonKit.read(doc, objectId, 851968, column, -0xaa);
        int axisValue = 1;
        if (type == 1) {
            type = 2;
        } else if (type == 2) {
            type = 0;
            axisValue = CommonKit.read(doc, objectId, 851968, column, -0xa7);
        } else if (type == 3) {
            type = 3;
        } else if (type == 4) {
            type = 1;
        } else if (type == 5) {
            type = 4;
            axisValue = CommonKit.read(doc, objectId, 851968, column, -0xa8);
        } else {
            type = 0;
        }
        writer.writeByte(type);
        writer.writeByte(axisValue);
        int flags = CommonKit.read(doc, objectId, 851968, column, -0xac);
        // When isSet(flags, 2) holds, the 0x8e value is written, with infinite or NaN replaced by
        // 0; a zero value for mapped type 1 writes the same mark as the disabled case.
        boolean show = BitFlags.isSet(flags, 2);
        if (show) {
            double value = CommonKit.getDoubleAttr(doc, objectId, 851968, column, 0x8e);
            if (Double.isInfinite(value) || Double.isNaN(value)) {
                value = 0;
            }
            if (type == 1 && value == 0.0) {
                //写原点标记位
                writer.writeLengthPrefix(-1);
                writer.writeMark(0x100);
                writer.writeMark(0xFFFF);
            } else {
                writer.writeLongValue(Double.doubleToLongBits(value));
            }
        } else {
            //写原点标记位
            writer.writeLengthPrefix(-1);
            writer.writeMark(0x100);
            writer.writeMark(0xFFFF);
        }
        // Flags 16 and 32 each write a 1 byte unless the mapped type is 4.
        if ((flags & 16) == 16 && type != 4) {
            writer.writeByte(1);
        } else {
            writer.writeByte(0);
        }

        if ((flags & 32) == 32 && type != 4) {
            writer.writeByte(1);
        } else {
            writer.writeByte(0);
        }

        // The 0x8d and 0x8f values are written as raw double bits, with no NaN or infinity check.
        double labelInterval = CommonKit.getDoubleAttr(doc, objectId, 851968, column, 0x8d);
        writer.writeLongValue(Double.doubleToLongBits(labelInterval));

        labelInterval = CommonKit.getDoubleAttr(doc, objectId, 851968, column, 0x8f);
        writer.writeLongValue(Double.doubleToLongBits(labelInterval));
    }

    // 写入引用的数据
    private void writeDataRefs() throws IOException {
        int objType = this.objectType;
        int[] ranges = ChartUtil.getRanges(doc, objectId);
        boolean createRange = false;
        int index = -1;
        // For 655360, a range record is forced when -0xb5 is 0, and the index searched in ranges
        // starts as column.
        if (objType == 655360) {
            createRange = CommonKit.read(doc, objectId, 655360, column, -0xb5) == 0;
            index = column;
            int type2 = CommonKit.read(doc, objectId, 196608, 0x3F51);
            int chartType = type2 >> 16;
            int style = type2 & 0x0000FFFF;
            int reflex = CommonKit.read(doc, objectId, 0x20000, 0, 0x1d, -0x8c);
            int bindDataType = CommonKit.read(doc, objectId, 0x70000, 0x3F61);
            // Reversal applies to types 0, 2 and 5 with styles other than 0, 3 and 6 when 0x3F61
            // is nonzero, and to type 1 styles 0 and 3 when bit 7 of reflex is clear; with 5
            // series, column 1 maps to 3.
            if (((chartType == 0 || chartType == 2 || chartType == 5) && (style != 0 && style != 3 && style != 6) && bindDataType != 0) ||
                    ((chartType == 1 && (style == 0 || style == 3)) && !BitFlags.isSet(reflex, 7))) {
                // 反向计算序列下标
                int defIndex = CommonKit.getSeriesTotal(doc, objectId);
                if (defIndex > column) {
                    index = defIndex - column - 1;
                }
            }
        } else if (objType == 851968) {
            // For 851968, a record is forced when bit 0 of -0xac is clear, and the index is column
            // + 0x10000.
            int aType = CommonKit.read(doc, objectId, 851968, column, -0xac);
            createRange = (aType & 1) != 1;
            index = column + (0x01 << 0x10);
        }
        int range_len = ranges == null ? 0 : ranges.length;

        IntList sranges = new IntList(range_len);
        ChartRecordWriter2 chartWriter = null;

        // 写入范围的数据
        if (range_len != 0 || createRange) {

            int dataArea = -1;
            // ranges is copied into sranges in reverse, and since the loop runs downward, dataArea
            // ends as the lowest position that matches index.
            for (int i = range_len - 1; i >= 0; i--) {
                sranges.add(ranges[i]);
                if (index == ranges[i]) {
                    dataArea = i;
                }
            }

            if (createRange || dataArea != -1) {
                writer.writeMark(0x1043);
                writer.writeMark(4);
                writer.writeMark(65535);

                // The kind word is 1 for a forced range and 2 for one found in ranges.
                int vl = createRange ? 1 : 2;
                writer.writeMark(vl);
                formatInfo.writeEnd(writer, true);
                // targetIndex is 0 when attribute -0xb7 of the 0x80000 entry is 0, otherwise 1,
                // including -1.
                int targetIndex = CommonKit.read(doc, objectId, 0x80000, index, -0xb7) == 0 ? 0 : 1;

                // One ChartRecordWriter2 is created lazily and shared by every range record in
                // this call.
                if (chartWriter == null) {
                    chartWriter = new ChartRecordWriter2(writer, doc, objectId, source);
                }

                chartWriter.write(6, index, targetIndex);
                formatInfo.writeEnd(writer, false);
            }

        }

        // The kind is derived the same way writeObject derives ff, so point range records follow
        // only for kinds 3 and 6.
        int type = CommonKit.read(doc, objectId, objectType, column, 0x3f73);
        if (type == -1) {
            type = CommonKit.read(doc, objectId, 196608, 0x3F51);
        }
        // 下面是点的数据的获取和写入
        type >>= 16;
        if (type == 3 || type == 6) {
            int[] dataIndexes = ChartUtil.getIdsByLevel(doc, objectId, column);
            int len = dataIndexes == null ? 0 : dataIndexes.length;
            for (int i = 0; i < len; i++) {
                // Each point whose -0x1cb attribute is 0 gets a 0x1043 header, and the nested
                // range follows only when its id is also in sranges.
                if (CommonKit.getItemAttr(doc, objectId, 0x50000, dataIndexes[i], -0x1cb, true) == 0) {
                    writer.writeMark(0x1043);
                    writer.writeMark(4);
                    writer.writeMark(dataIndexes[i] & 0xffff);
                    writer.writeMark(1);
                    if (sranges.indexOf(dataIndexes[i]) != -1) {
                        sranges.removeAt(dataIndexes[i]);
                        formatInfo.writeEnd(writer, true);
                        int targetIndex = CommonKit.read(doc, objectId, 0x80000, index, -0xb7) == 0 ? 0 : 1;

                        if (chartWriter == null) {
                            chartWriter = new ChartRecordWriter2(writer, doc, objectId, source);
                        }
                        chartWriter.write(6, dataIndexes[i], targetIndex);

                        formatInfo.writeEnd(writer, false);
                    }
                }
            }

            // Remaining sranges entries whose high word equals column get a kind 2 record that
            // uses the full id as its index.
            int rangesLen = sranges.size();
            for (int i = 0; i < rangesLen; i++) {
                int dataIndex = sranges.get(i);
                if ((dataIndex >> 16) == column) {
                    writer.writeMark(0x1043);
                    writer.writeMark(4);
                    writer.writeMark(dataIndex);
                    writer.writeMark(2);
                    formatInfo.writeEnd(writer, true);
                    int targetIndex = CommonKit.read(doc, objectId, 0x80000, dataIndex, -0xb7) == 0 ? 0 : 1;
                    if (chartWriter == null) {
                        chartWriter = new ChartRecordWriter2(writer, doc, objectId, source);
                    }
                    chartWriter.write(6, dataIndex, targetIndex);
                    formatInfo.writeEnd(writer, false);
                }
            }
        }
    }

    /**
     * 写入边框线条信息
     *
     * @param objType   对象类型
     * @param objIndex  对象下标
     * @param chartType 图表类型
     * @param style     图表样式
     * @throws IOException 输入输出异常
     */
    private void writeMarker(int objType, int objIndex, int chartType, int style) throws IOException {
        writer.writeMark(0x1009);
        writer.writeMark(20);
        // Attribute 30 is the line style id; a point without one (objType 327680) falls back to
        // its series, found through objIndex >> 16.
        int lineId = CommonKit.getItemAttr(doc, objectId, objType, objIndex, 30, false);
        if (objType == 327680 && (lineId == -1 || lineId == Integer.MAX_VALUE)) {
            lineId = CommonKit.read(doc, objectId, 655360, objIndex >> 16, 30);
        }
        int lineMode = CommonKit.getStyleValue(doc, 0x10000022, lineId, -0xa3);
        // Line mode 1 writes a fixed line in a palette slot that starts at column + 32 and drops
        // by 56 until below 64, plus 8 when below 8; column 40 gives 72 then 16, column 0 gives
        // 32.
        if (lineMode == 1) {
            int colorIndex;
            // 折算到调色板下标范围内
            for (colorIndex = column + 32; colorIndex >= 64; colorIndex -= 56) {
            }
            if (colorIndex < 8) {
                colorIndex += 8;
            }
            writer.writeZeros(2);
            writer.writeMark(128);
            writer.writeZeros(2);
            writer.writeMark(128);
            writer.writeZeros(4);
            writer.writeMark(colorIndex);
            writer.writeMark(colorIndex);
            writer.writeMark(100);
            writer.writeZeros(2);
            return;
        }
        // Without a line id, type 2 below style 3, type 4 styles 2 and 4, and type 7 other than
        // style 1 write a no-line record with width 100.
        if ((chartType == 2 && style < 3 || chartType == 4 && (style == 2 || style == 4) || chartType == 7 && style != 1)
                && (lineId == -1 || lineId == Integer.MAX_VALUE)) {
            writer.writeZeros(8);
            writer.writeZeros(4);
            writer.writeMark(77);
            writer.writeMark(77);
            writer.writeLengthPrefix(100);
            return;
        }
        // The test reduces to lineId equal to Integer.MAX_VALUE or lineMode 0, which takes the
        // default-line path.
        if (lineId == Integer.MAX_VALUE || lineMode == 0 || lineMode == 0 && formatInfo.styleIndex == 1) {
            // Except for a point under styleIndex 0, types other than 2, 4 and 7 without style 2
            // get a plain line, and the rest get a 20-byte record built from the series color.
            if (objType != 327680 || formatInfo.styleIndex != 0) {
                if (chartType != 2 && chartType != 4 && (chartType != 7 || style == 2)) {
                    writer.writeZeros(8);
                    writer.writeMark(2);
                    writer.writeMark(1);
                    writer.writeMark(77);
                    writer.writeMark(77);
                    writer.writeMark(60);
                    writer.writeZeros(2);
                    return;
                }
                int seriesLineId = CommonKit.getItemAttr(doc, objectId, 655360, column, 30, false);
                int seriesCount = CommonKit.getSeriesCount(doc, objectId);
                int lineStyle = CommonKit.getStyleValueWithOption(doc, 0x10000022, seriesLineId, -0xa2, false);
                if (lineStyle == Integer.MAX_VALUE) {
                    lineStyle = ChartColors.getLineStyle(column, formatInfo.chartType);
                }
                Color color = ChartColors.getShadedColor(column, seriesCount, formatInfo.sizeIndex,
                        formatInfo.styleIndex, formatInfo.typeIndex);
                Color foreColor;
                if (formatInfo.isPresent) {
                    foreColor = BitFields.getLineColor(formatInfo.chartType, color);
                } else {
                    foreColor = ChartColors.getShadedColor(column + 8, seriesCount, formatInfo.sizeIndex,
                            formatInfo.styleIndex, formatInfo.typeIndex);
                }
                // Byte layout: 0 to 2 foreground RGB, 4 to 6 background RGB, 8 pattern, 10 flags
                // (0x20 without foreground, 0x10 without background), 12 and 14 palette indexes
                // (77 and 78 when absent), 16 and 17 the width times 20, low byte first.
                byte[] data = new byte[20];
                if (foreColor == null) {
                    data[10] = 32;
                    data[12] = 77;
                } else {
                    data[0] = (byte) foreColor.getRed();
                    data[1] = (byte) foreColor.getGreen();
                    data[2] = (byte) foreColor.getBlue();
                    data[12] = (byte) formatInfo.context.getColorIndex(foreColor.getRGB());
                }
                // For these types the pattern byte keeps lineStyle only when the chart-level kind
                // from 0x3f51 is 9; otherwise it is 0.
                if (chartType == 2 && (style == 0 || style == 1 || style == 2) || chartType == 4 && (style == 2 || style == 4)
                        || chartType == 7 && style == 0) {
                    if (CommonKit.read(doc, objectId, 196608, 0x3f51) >> 16 == 9) {
                        data[8] = (byte) lineStyle;
                    } else {
                        data[8] = 0;
                    }
                } else {
                    data[8] = (byte) lineStyle;
                }
                // An empty style fills the background bytes with -1, sets flag 0x10 and index 78.
                if (ChartColors.isEmptyStyle(lineStyle)) {
                    data[4] = -1;
                    data[5] = -1;
                    data[6] = -1;
                    data[10] = 16;
                    data[14] = 78;
                } else {
                    Color backColor;
                    if (formatInfo.isPresent) {
                        backColor = BitFields.getLineBackColor(formatInfo.chartType, color);
                    } else {
                        backColor = ChartColors.getShadedColor(column + 8, seriesCount, formatInfo.sizeIndex,
                                formatInfo.styleIndex, formatInfo.typeIndex);
                    }
                    if (backColor == null) {
                        data[10] |= 0x10;
                        data[14] = 78;
                    } else {
                        data[4] = (byte) backColor.getRed();
                        data[5] = (byte) backColor.getGreen();
                        data[6] = (byte) backColor.getBlue();
                        data[14] = (byte) formatInfo.context.getColorIndex(backColor.getRGB());
                    }
                }
                // A line width of 3 becomes 60, stored as bytes 60 and 0.
                int width = BitFields.getLineWidth(formatInfo.chartType) * 20;
                data[16] = (byte) width;
                data[17] = (byte) (width >> 8);
                writer.writeByteArray(data);
                return;
            }
            if (lineId == -1 || lineId == Integer.MAX_VALUE) {
                // The series' line id is the next fallback; if it is still Integer.MAX_VALUE,
                // fixed layouts are written below.
                lineId = CommonKit.getItemAttr(doc, objectId, 655360, column, 30, false);
            }
            if (lineId == Integer.MAX_VALUE) {
                if (chartType == 2 && style < 3 || chartType == 4 && (style == 2 || style == 4) || chartType == 7 && style == 0) {
                    writer.writeZeros(12);
                    writer.writeMark(77);
                    writer.writeMark(77);
                    writer.writeLengthPrefix(100);
                } else if (hidden && (chartType == 2 && style != 6 || chartType == 4)) {
                    if (formatInfo.isPresent) {
                        if (lineMode == -1) {
                            lineMode = ChartColors.getLineStyle(objIndex & 0xffff, formatInfo.chartType);
                        }
                        Color color = ChartColors.getShadedColor(objIndex & 0xffff, rowCount - 1, formatInfo.sizeIndex,
                                formatInfo.styleIndex, formatInfo.typeIndex);
                        Color foreColor = BitFields.getLineColor(formatInfo.chartType, color);
                        Color backColor = BitFields.getLineBackColor(formatInfo.chartType, color);
                        int foreIndex = 77;
                        int backIndex = 78;
                        int lineFlags = 0;
                        if (foreColor != null) {
                            foreIndex = formatInfo.context.getColorIndex(foreColor.getRGB());
                            writer.writeLengthPrefix(foreColor.getRGB());
                        } else {
                            lineFlags |= 0x20;
                            writer.writeLengthPrefix(65535);
                        }
                        // Line modes 4, 5 and 9 suppress the background color and set flag 0x10.
                        if (backColor != null && lineMode != 4 && lineMode != 5 && lineMode != 9) {
                            backIndex = formatInfo.context.getColorIndex(backColor.getRGB());
                            writer.writeLengthPrefix(backColor.getRGB());
                        } else {
                            lineFlags |= 0x10;
                            writer.writeLengthPrefix(65535);
                        }
                        writer.writeMark(lineMode);
                        writer.writeMark(lineFlags);
                        writer.writeMark(foreIndex);
                        writer.writeMark(backIndex);
                        int currentMode = CommonKit.getStyleValue(doc, 0x10000022, lineId, -0xa3);
                        int lineWidth = 3;
                        // The width defaults to 3 and uses the codec's chartType width only with
                        // isPresent and a mode below 1.
                        if (formatInfo.isPresent && currentMode < 1) {
                            lineWidth = BitFields.getLineWidth(formatInfo.chartType);
                        }
                        writer.writeLengthPrefix(lineWidth * 20);
                    } else {
                        writer.writeZeros(8);
                        writer.writeMark(ChartColors.getLineStyle(objIndex & 0xffff, formatInfo.chartType));
                        writer.writeMark(1);
                        writer.writeMark(77);
                        writer.writeMark(78);
                        writer.writeLengthPrefix(60);
                    }
                } else {
                    writer.writeZeros(8);
                    writer.writeMark(2);
                    writer.writeMark(1);
                    writer.writeMark(77);
                    writer.writeMark(77);
                    writer.writeMark(60);
                    writer.writeZeros(2);
                }
                return;
            }
            // With a usable line id, lineMode is re-read from it before the general path below.
            lineMode = CommonKit.getStyleValue(doc, 0x10000022, lineId, -0xa3);
        }
        int lineStyle = CommonKit.getStyleValueWithOption(doc, 0x10000022, lineId, -0xa2, false);
        int lineWidth = CommonKit.getStyleValue(doc, 0x10000022, lineId, -0xa1);
        if (formatInfo.isPresent && lineMode < 1) {
            lineWidth = BitFields.getLineWidth(formatInfo.chartType);
        }
        // The width is clamped to 2 through 32 and scaled by 20, so 1 becomes 40 and 50 becomes
        // 640.
        if (lineWidth > 32) {
            lineWidth = 32;
        } else if (lineWidth < 2) {
            lineWidth = 2;
        }
        int widthValue = lineWidth * 20;
        int foreRgb = CommonKit.getStyleValueWithOption(doc, 0x10000022, lineId, -0x9d, false);
        int backRgb = CommonKit.getStyleValueWithOption(doc, 0x10000022, lineId, -0x9c, false);
        int foreType = CommonKit.getStyleValue(doc, 0x10000022, lineId, -0x9f);
        int backType = CommonKit.getStyleValue(doc, 0x10000022, lineId, -0x9e);
        // Explicit color path, taken for types outside the list or when both colors are set; a
        // missing color falls back to the shaded series color with isPresent, else to
        // DEFAULT_COLORS at the folded slot, which lies between 8 and 63.
        if (chartType != 2 && (chartType != 7 || style != 1) && (chartType != 4 || style == 2 || style == 4)
                || foreRgb != Integer.MAX_VALUE && backRgb != Integer.MAX_VALUE) {
            int lineFlags = 0;
            int colorIndex;
            // 折算到调色板下标范围内
            for (colorIndex = column + 32; colorIndex >= 64; colorIndex -= 56) {
            }
            if (colorIndex < 8) {
                colorIndex += 8;
            }
            if (foreRgb == Integer.MAX_VALUE) {
                if (formatInfo.isPresent) {
                    int seriesCount = CommonKit.getSeriesCount(doc, objectId);
                    foreRgb = ChartColors.getShadedColor(column, seriesCount, formatInfo.sizeIndex,
                            formatInfo.styleIndex, formatInfo.typeIndex).getRGB();
                } else {
                    foreRgb = BitFlags.DEFAULT_COLORS[colorIndex].getRGB();
                }
            }
            // Each RGB is written as three bytes from high to low followed by a zero byte.
            writer.writeByte(foreRgb >> 16);
            writer.writeByte(foreRgb >> 8);
            writer.writeByte(foreRgb);
            writer.writeByte(0);
            if (backRgb == Integer.MAX_VALUE) {
                if (formatInfo.isPresent) {
                    int seriesCount = CommonKit.getSeriesCount(doc, objectId);
                    backRgb = ChartColors.getShadedColor(column, seriesCount, formatInfo.sizeIndex,
                            formatInfo.styleIndex, formatInfo.typeIndex).getRGB();
                } else {
                    backRgb = BitFlags.DEFAULT_COLORS[colorIndex].getRGB();
                }
            }
            writer.writeByte(backRgb >> 16);
            writer.writeByte(backRgb >> 8);
            writer.writeByte(backRgb);
            writer.writeByte(0);
            // Line mode 1 forces pattern 0, and an unset pattern falls back to the chartType
            // default for the column.
            if (lineMode == 1) {
                lineStyle = 0;
            } else if (lineStyle == Integer.MAX_VALUE) {
                lineStyle = ChartColors.getLineStyle(column, formatInfo.chartType);
            }
            writer.writeMark(lineStyle);
            if (lineMode == 0) {
                lineFlags |= 1;
            }
            // A color type of -2 writes index 77 or 78 and sets flag 0x20 or 0x10 in place of a
            // palette lookup.
            int foreIndex = foreType == -2 ? 77 : formatInfo.context.getColorIndex(foreRgb);
            int backIndex = backType == -2 ? 78 : formatInfo.context.getColorIndex(backRgb);
            if (foreType == -2) {
                lineFlags |= 0x20;
            }
            if (backType == -2) {
                lineFlags |= 0x10;
            }
            writer.writeMark(lineFlags);
            writer.writeMark(foreIndex);
            writer.writeMark(backIndex);
            writer.writeLengthPrefix(widthValue);
            return;
        }
        int seriesCount = CommonKit.getSeriesCount(doc, objectId);
        int patternStyle = CommonKit.getStyleValueWithOption(doc, 0x10000022, lineId, -0xa2, false);
        if (patternStyle == Integer.MAX_VALUE) {
            patternStyle = ChartColors.getLineStyle(column, formatInfo.chartType);
        }
        // The palette slot shifts to column + 8 only when both sizeIndex and typeIndex are
        // negative; while hidden, a per-point color replaces it.
        Color color = ChartColors.getShadedColor(formatInfo.sizeIndex < 0 && formatInfo.typeIndex < 0 ? column + 8 : column,
                seriesCount, formatInfo.sizeIndex, formatInfo.styleIndex, formatInfo.typeIndex);
        if (hidden) {
            color = ChartColors.getShadedColor(objIndex & 0xffff, rowCount - 1, formatInfo.sizeIndex,
                    formatInfo.styleIndex, formatInfo.typeIndex);
        }
        int colorIndex = formatInfo.context.getColorIndex(color.getRGB());
        byte[] data = new byte[20];
        if (foreRgb == Integer.MAX_VALUE) {
            if (formatInfo.isPresent) {
                Color foreColor = BitFields.getLineColor(formatInfo.chartType, color);
                if (foreColor == null) {
                    data[10] = 32;
                    data[12] = 77;
                } else {
                    data[0] = (byte) foreColor.getRed();
                    data[1] = (byte) foreColor.getGreen();
                    data[2] = (byte) foreColor.getBlue();
                    data[12] = (byte) formatInfo.context.getColorIndex(foreColor.getRGB());
                }
            } else {
                data[0] = (byte) color.getRed();
                data[1] = (byte) color.getGreen();
                data[2] = (byte) color.getBlue();
                data[12] = (byte) colorIndex;
            }
        } else {
            data[0] = (byte) (foreRgb >> 16);
            data[1] = (byte) (foreRgb >> 8);
            data[2] = (byte) foreRgb;
            data[12] = (byte) (foreType == -2 ? 77 : formatInfo.context.getColorIndex(foreRgb));
        }
        if (backRgb == Integer.MAX_VALUE) {
            // Patterns 4, 5 and 9 never get a background color here and set flag 0x10 with index
            // 78.
            if (lineStyle != 4 && lineStyle != 5 && lineStyle != 9) {
                if (formatInfo.isPresent) {
                    Color backColor = BitFields.getLineBackColor(formatInfo.chartType, color);
                    if (backColor == null) {
                        data[10] |= 0x10;
                        data[14] = 78;
                    } else {
                        data[4] = (byte) backColor.getRed();
                        data[5] = (byte) backColor.getGreen();
                        data[6] = (byte) backColor.getBlue();
                        data[14] = (byte) formatInfo.context.getColorIndex(backColor.getRGB());
                    }
                } else {
                    data[4] = (byte) color.getRed();
                    data[5] = (byte) color.getGreen();
                    data[6] = (byte) color.getBlue();
                    data[14] = (byte) (backType == -2 ? 78 : colorIndex);
                }
            } else {
                data[10] |= 0x10;
                data[14] = 78;
            }
        } else {
            data[4] = (byte) (backRgb >> 16);
            data[5] = (byte) (backRgb >> 8);
            data[6] = (byte) backRgb;
            data[14] = (byte) (backType == -2 ? 78 : formatInfo.context.getColorIndex(backRgb));
        }
        data[8] = (byte) patternStyle;
        data[16] = (byte) widthValue;
        data[17] = (byte) (widthValue >> 8);
        writer.writeByteArray(data);
    }

    /**
     * ttml is the value looked up in writeObjectRecord, and -1 counts as 0.
     */
    private void writeFlags(int ttml, int ctype, int idx) throws IOException {
        if (ttml == -1) ttml = 0;
        int flags = 0;
        // Types 3 and 6 with bit 8 set write flag 2, plus 4 and 16 when the low three bits are all
        // set, and always emit the record.
        if ((ctype == 3 || ctype == 6) && (ttml & 8) == 8) {
            flags |= 2;
            if ((ttml & 7) == 7) {
                flags |= 4;
                flags |= 16;
            }
        } else {
            // Otherwise bit 4 picks 1 or 16, and the record is skipped when the low three bits are
            // exactly 1 or the low five bits are all 0; ttml 12 writes flags 1, while ttml 0
            // writes nothing.
            if ((ttml & 4) == 4) {
                flags |= 1;
            } else {
                flags |= 16;
            }
            if ((ttml & 7) == 1 || (ttml & 31) == 0) {
                return;
            }
        }


        // Type 9 with style 2 or 3 still writes the record, but with flags 0.
        if (ctype == 9 && (idx == 2 || idx == 3)) {
            flags = 0;
        }

        writer.writeLengthPrefix(0x2100C);
        writer.writeMark(flags);
    }

    /* 重置大小 */
    private void resetSize() {
        // rowCount falls back to 0 when there is no label item or no cached values.
        rowCount = 0;
        AdjustAttr attr = ChartUtil.getLabelItem(doc, objectId, column);
        if (attr == null) return;
        int flag = ChartHelper.getFlags(attr);
        if ((flag & 0x4) == 0x4) {
            SeriesRefAttr sAttr = ChartHelper.getRefAttr(attr, 16238, doc, objectId);

            int length = sAttr.getSecondaryIndexes().length;
            int[] fromCol = sAttr.getSecondaryIndexes();
            int[] fromRow = sAttr.getPrimaryIndexes();
            int[] toCol = sAttr.getExtraIndexes();
            int[] toRow = sAttr.getTertiaryIndexes();
            // Each range adds (toCol - fromCol) + (toRow - fromRow) + 1, so a single column with
            // rows 2 to 6 adds 5.
            for (int i = 0; i < length; i++) {
                rowCount = rowCount + toCol[i] + toRow[i] - fromCol[i] - fromRow[i] + 1;
            }
        } else {
            // Without a value reference, the cached value count is used.
            double[] datas = ChartHelper.getValues(doc, attr, 32760);
            if (datas != null) {
                rowCount = datas.length;
            }
        }
    }

    protected void setRawData(byte[][] rawData) {
        // Only the 655360 branch of writeFormulaBody reads this array.
        this.rawData = rawData;
    }

    protected IntList getPendingIndexes() {
        // The live field list is returned, so the caller sees entries that later writeObject calls
        // add.
        return pendingIndexes;
    }

    protected int getDataSize() {
        // The value can exceed the capped 32000 that buildBytes writes into the stream.
        return maxDataSize;
    }

    protected int[] getOffsets() {
        if (offsets != null && pendingIndexes != null) {
            // For each pending column, the value right after that column's first pair in offsets
            // is taken; a column missing from offsets makes indexOf -1, and element 0 is read.
            int[] offsetsData = new int[pendingIndexes.size()];
            int count = 0;
            for (int i = 0, len = pendingIndexes.size(); i < len; i++) {
                int pending = pendingIndexes.get(i);
                offsetsData[count++] = offsets.get(offsets.indexOf(pending) + 1);
            }
            return offsetsData;
        }
        return null;
    }
}
