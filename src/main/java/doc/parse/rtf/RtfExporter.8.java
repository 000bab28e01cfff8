package doc.parse.rtf;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.core.io.DataStream;
import app.core.io.Exporter;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.hyperlink.dialog.BorderState;
import app.filter.kit.BitFlags;
import app.filter.kit.DocUtil;
import app.drawing.reader.ExportContext;
import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.border2.TableHelper;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.wp.range.ExportRange;
import app.editor.input.RangeHtmlSource;
import app.editor.input.SelectionUtil;
import app.wp.range.TableRange;
import app.wp.range.TextRange;
import app.barcode.ShapeLayoutUtil;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * RTF导出器，将文档中选定的范围导出为RTF格式。
 */
public class RtfExporter implements Exporter {

    /** 待导出的文档 */
    private WpDocument document;
    /** 文档的属性数据对象，用于读取段落属性 */
    private DoorData attributes;
    /** 文档的附加属性数据对象 */
    private DoorData defaultFormat;
    /** 样式管理器，用于判断范围是否可导出 */
    private AttrStyleManager tableModel;
    /** 文档上下文对象，用于访问文档结构 */
    private Document2 context2;
    /** 电子表格视图，用于访问子表数据 */
    private SpreadsheetView sheet;
    /** 单元格样式查询 */
    private SheetFlags docContext;
    /** 文档属性表 */
    protected AttrTable docContext2;

    /** 输出文件路径 */
    private String filePath;
    /** 导出上下文 */
    private ExportContext exportContext;
    /** RTF输出数据流 */
    private DataStream outputFile;
    /** RTF控制字写出器 */
    private FrameEdge rtfWriter;
    /** 图形对象ID到导出编号的映射 */
    protected HashMap columnIndexMap;
    /** 下一个可用编号 */
    private int nextColumnId;
    /** 已分配编号总数 */
    public int columnTotal;

    /** 正文输出器 */
    private ObjectSink bodyWriter;
    private int defaultPadding = 15;
    /** 上一个写入的范围属性记录（用于段落间范围属性去重） */
    private TextRun lastStyle;
    private IntList bufferedText = new IntList();
    private boolean fieldActive;
    private int fieldDepth2;
    private boolean inTable;
    private Vector fields;
    private boolean hasBookmarks;
    private Vector bookmarkStarts;
    private Vector bookmarkNames;
    private boolean hasOle;
    private BorderState colorTable;
    private int currentRevision;
    private int currentAnnotation;

    private boolean active;
    /** 应用程序上下文对象 */
    private AppContext2 context;

    /** 输出的RTF数据字节缓存 */
    private byte[] rtfBytes;

    /** 导出范围模式：0=文本范围，1=子表单元格，2=表格 */
    private byte rangeMode;
    /** 表格范围中的单元格区域 */
    private CellRange[] fieldRanges;

    /** 当前导出范围的起始位置 */
    private long bodyLength;
    /** 当前导出范围的结束位置 */
    private long bodyOffset;

    /** 当前范围关联的图形节点 */
    private ShapeNode currentParagraph;

    /** 已到达当前导出范围的末尾 */
    private boolean hasFootnotes;

    /** 正文导出已开始 */
    private boolean exported;

    /**
     * 写入单元格的\clbrdr边框控制字及斜线控制字。
     *
     * @param buffer  输出缓冲区
     * @param attr    当前单元格样式
     * @param override  可继承的样式，为null时无边框
     * @param adjacent  列索引，为0时左边框可继承override
     * @param row  行索引
     * @param col  与endCol相等时右边框可继承override
     * @param rowCount  总行数
     * @param doorAttrs  读取内框线设置的属性数据对象
     * @param startCol  为true时不继承override的边框
     * @param endCol  与col相等时右边框可继承override
     */
    private void appendCellBorders(StringBuffer buffer, CellStyle2 attr,
                                   CellStyle2 override, int adjacent,
                                   int row, int col, int rowCount,
                                   DoorData doorAttrs, boolean startCol, int endCol) {
        // 读取水平内框线属性
        Integer topType = (Integer) doorAttrs.getAttribute(203, 18);
        // A type of -2 means no line. It stays when the attribute is missing or is -2, and colour
        // and width are then not read.
        int topCode = -2;
        Color topColor = null;
        float topWidth = 0;
        if (topType != null && topType != -2) {
            topCode = topType;
            Integer topColorIdx = (Integer) doorAttrs.getAttribute(203, 19);
            if (topColorIdx != null) {
                topColor = TableHelper.toColor(topColorIdx);
            }
            Float topW = (Float) doorAttrs.getAttribute(203, 20);
            if (topW != null) {
                topWidth = topW;
            }
        }

        // 读取垂直内框线属性
        Integer leftType = (Integer) doorAttrs.getAttribute(203, 21);
        int leftCode = -2;
        Color leftColor = null;
        float leftWidth = 0;
        if (leftType != null && leftType != -2) {
            leftCode = leftType;
            Integer leftColorIdx = (Integer) doorAttrs.getAttribute(203, 22);
            if (leftColorIdx != null) {
                leftColor = TableHelper.toColor(leftColorIdx);
            }
            Float leftW = (Float) doorAttrs.getAttribute(203, 23);
            if (leftW != null) {
                leftWidth = leftW;
            }
        }

        // 上边框: 优先用当前单元格的上边框, 首行继承override, 其余使用内框线
        if (attr.hasTopBorder && attr.topBorderType != -1) {
            // A cell's own border wins unless its type is -1, which falls through to override or
            // to the inner line.
            buffer.append("\\clbrdrt");
            appendBorderSpec(buffer, attr.topBorderType, attr.topBorderWidth, attr.topBorderColor);
        } else if (override != null) {
            // With startCol true, the override border is never used and inner lines are used on
            // every edge. On the first row the override's top border is used. If override has no
            // top border, no \clbrdrt is written at all, unlike the \brdrnone written when
            // override is null.
            if (row == 0 && !startCol) {
                if (override.hasTopBorder) {
                    buffer.append("\\clbrdrt");
                    appendBorderSpec(buffer, override.topBorderType, override.topBorderWidth, override.topBorderColor);
                }
            } else {
                buffer.append("\\clbrdrt");
                appendBorderSpec(buffer, topCode, topWidth, topColor);
            }
        } else {
            buffer.append("\\clbrdrt");
            buffer.append("\\brdrnone");
        }

        // 左边框: 优先用当前单元格的左边框, 首列继承override, 其余使用内框线
        if (attr.hasLeftBorder && attr.leftBorderType != -1) {
            buffer.append("\\clbrdrl");
            appendBorderSpec(buffer, attr.leftBorderType, attr.leftBorderWidth, attr.leftBorderColor);
        } else if (override != null) {
            if (adjacent == 0 && !startCol) {
                if (override.hasLeftBorder) {
                    buffer.append("\\clbrdrl");
                    appendBorderSpec(buffer, override.leftBorderType, override.leftBorderWidth, override.leftBorderColor);
                }
            } else {
                buffer.append("\\clbrdrl");
                appendBorderSpec(buffer, leftCode, leftWidth, leftColor);
            }
        } else {
            buffer.append("\\clbrdrl");
            buffer.append("\\brdrnone");
        }

        // 下边框: 优先用当前单元格的下边框, 末行继承override, 其余使用内框线
        if (attr.hasBottomBorder && attr.bottomBorderType != -1) {
            buffer.append("\\clbrdrb");
            appendBorderSpec(buffer, attr.bottomBorderType, attr.bottomBorderWidth, attr.bottomBorderColor);
        } else if (override != null) {
            if (row == rowCount - 1 && !startCol) {
                if (override.hasBottomBorder) {
                    buffer.append("\\clbrdrb");
                    appendBorderSpec(buffer, override.bottomBorderType, override.bottomBorderWidth, override.bottomBorderColor);
                }
            } else {
                buffer.append("\\clbrdrb");
                // Bottom edges between rows use the horizontal inner line, the same one as top
                // edges.
                appendBorderSpec(buffer, topCode, topWidth, topColor);
            }
        } else {
            buffer.append("\\clbrdrb");
            buffer.append("\\brdrnone");
        }

        // 右边框: 优先用当前单元格的右边框, 末列继承override, 其余使用内框线
        if (attr.hasRightBorder && attr.rightBorderType != -1) {
            buffer.append("\\clbrdrr");
            appendBorderSpec(buffer, attr.rightBorderType, attr.rightBorderWidth, attr.rightBorderColor);
        } else if (override != null) {
            if (endCol == col && !startCol) {
                if (override.hasRightBorder) {
                    buffer.append("\\clbrdrr");
                    appendBorderSpec(buffer, override.rightBorderType, override.rightBorderWidth, override.rightBorderColor);
                }
            } else {
                buffer.append("\\clbrdrr");
                // Right edges between columns use the vertical inner line, the same one as left
                // edges.
                appendBorderSpec(buffer, leftCode, leftWidth, leftColor);
            }
        } else {
            buffer.append("\\clbrdrr");
            buffer.append("\\brdrnone");
        }

        // 斜线 \cldglu
        if (attr.hasDiagonalDown && attr.diagonalDownType >= 0) {
            // Diagonals write nothing when neither style has one, and a negative type counts as
            // none.
            buffer.append("\\cldglu");
            appendBorderSpec(buffer, attr.diagonalDownType, attr.diagonalDownWidth, attr.diagonalDownColor);
        } else if (override != null && override.hasDiagonalDown && override.diagonalDownType >= 0) {
            buffer.append("\\cldglu");
            appendBorderSpec(buffer, override.diagonalDownType, override.diagonalDownWidth, override.diagonalDownColor);
        }

        // 斜线 \cldgll
        if (attr.hasDiagonalUp && attr.diagonalUpType >= 0) {
            buffer.append("\\cldgll");
            appendBorderSpec(buffer, attr.diagonalUpType, attr.diagonalUpWidth, attr.diagonalUpColor);
        } else if (override != null && override.hasDiagonalUp && override.diagonalUpType >= 0) {
            buffer.append("\\cldgll");
            appendBorderSpec(buffer, override.diagonalUpType, override.diagonalUpWidth, override.diagonalUpColor);
        }
    }

    /**
     * 拼接框线样式(线型+宽度+颜色)
     *
     * @param buffer 输出缓冲区
     * @param type  框线线型代码, -2表示无框线
     * @param width  框线宽度(磅)
     * @param color  框线颜色
     */
    private void appendBorderSpec(StringBuffer buffer, int type, float width, Color color) {
        // A type of -2 means no line, so no width or colour follows.
        if (type == -2) {
            buffer.append("\\brdrnone");
            return;
        }
        // Codes outside the keyword table fall back to entry 0, so an unknown line type still
        // writes a border.
        if (type < 0 || type >= BorderKeywords.KEYWORDS.length) {
            type = 0;
        }
        buffer.append(new StringBuilder(String.valueOf('\\')).append(BorderKeywords.KEYWORDS[type]).toString());
        buffer.append("\\brdrw");
        // Width is in points, and RTF wants twentieths of a point: 0.5 pt gives 10 and 1.5 pt
        // gives 30.
        buffer.append(Math.round(width * 20));
        int colorCode = rtfWriter.getColorIndex(color);
        // A colour index of 0 writes no \brdrcf.
        if (colorCode != 0) {
            buffer.append("\\brdrcf");
            buffer.append(colorCode);
        }
    }

    /**
     * 累加从start到gamma列的列宽值(每列除以50后取整)。
     *
     * @param mod      子表模型
     * @param start  起始列 (包含)
     * @param gamma  结束列 (不包含)
     * @return 总宽度
     */
    private short sumColumnWidths(SheetModel2 mod, int start, int gamma) {
        short total = 0;
        for (int k = start; k < gamma; k++) {
            float cw = mod.getColumnValue(k, 16263);
            // Each column is divided by 50 and truncated on its own, so widths 120 and 130 add up
            // to 4, not 5.
            total += (short) (cw / 50.0f);
        }
        return total;
    }

    /**
     * 导出表格行。
     * <p>
     * 对RowSpanElement逐个导出其包含的段落；其余元素写出空单元格的RTF控制字，
     * 嵌套层级大于1时写出嵌套单元格控制字。
     *
     * @param attrs 文档属性数据对象
     * @param rows 行元素列表
     */
    private void writeTableRows(DoorData attrs, Vector rows) {
        Object[] target = null;
        int i = 0;
        for (int size = rows.size(); i < size; i++) {
            Object obj = rows.elementAt(i);
            if (obj instanceof RowSpanElement) {
                RowSpanElement line = (RowSpanElement) obj;
                int start = line.getFirstIndex();
                int limit = start + line.getIndexCount();
                for (int pos = start; pos < limit; pos++) {
                    Object[] item = attrs.getAllAsArray(pos);
                    if (pos == limit - 1) {
                        // Only the last paragraph of a span is flagged as ending the cell. The
                        // flag is cleared once the span is done, and lastStyle is reset so the
                        // next paragraph writes its properties again.
                        rtfWriter.lastInCell = true;
                        target = item;
                    }
                    writeRunGroup(item, attrs.getFlags(pos), true);
                }
                rtfWriter.lastInCell = false;
                lastStyle = null;
            } else {
                // Any other element becomes an empty cell. Past the first nesting level the cell
                // needs \itap and a \nestcell group, with a \nonesttables \par fallback for
                // readers without nested tables.
                rtfWriter.writeKeyword("pard");
                rtfWriter.writeKeyword("intbl");
                // The pending format is written at most once, before the first empty cell that
                // needs it.
                if (!rtfWriter.formatWritten && rtfWriter.pendingFormat != null) {
                    rtfWriter.writeFormat(rtfWriter.pendingFormat);
                }
                if (rtfWriter.nestLevel > 1) {
                    rtfWriter.writeKeywordValue("itap", rtfWriter.nestLevel);
                    rtfWriter.openGroup();
                    rtfWriter.writeKeyword("nestcell");
                    rtfWriter.openGroup();
                    rtfWriter.writeKeyword("nonesttables");
                    rtfWriter.writeDelimiter();
                    rtfWriter.writeKeyword("par");
                    rtfWriter.closeGroup();
                    rtfWriter.closeGroup();
                } else {
                    rtfWriter.openGroup();
                    rtfWriter.writeKeyword("cell");
                    rtfWriter.closeGroup();
                }
            }
        }
        if (target != null) {
            // The end of the table text is the last paragraph's start plus the lengths of its text
            // pieces, skipping null pieces. Bookmarks closing at that position are written after
            // the rows.
            FtRangeAttr last = (FtRangeAttr) target[0];
            long end = last.getStartPosition(document);
            for (int omega = 1, total = target.length; omega < total; omega++) {
                TextLeaf leaf = (TextLeaf) target[omega];
                if (leaf != null) {
                    end += leaf.getLength();
                }
            }
            if (hasBookmarks) {
                writeBookmarkEndsAt(end);
            }
        }
    }

    /**
     * 为可导出的图形对象分配连续编号。
     *
     * @param attrs 属性数据对象
     */
    private void buildColumnIndex(DoorData attrs) {
        if (attrs == null) return;
        // 读取对象数量
        int colCount = 0;
        Integer countValue = (Integer) CellLookup.getValue(attrs, 78, 1);
        if (countValue != null) {
            colCount = countValue;
        }
        // 读取对象ID数组
        int[] colIds = (int[]) CellLookup.getValue(attrs, 77, 1);
        // Without an ID array no map is made and nothing is numbered. A missing count gives an
        // empty map. colIds must hold at least colCount entries.
        if (colIds == null) return;
        columnIndexMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < colCount; i++) {
            if (colIds[i] < 0) continue;
            // 获取图形对象
            ISolidObject obj = (ISolidObject) attrs.getAttribute(
                    49, colIds[i]);
            if (obj == null || obj.getObjectType() == 24
                    || obj.getObjectType() == 17) continue;
            // 位置类型为5的对象不编号
            if (SelectionUtil.getPositionType(ShapeLayoutUtil.getPositionOf(document, obj)) == 5) {
                continue;
            }
            // Numbers continue from nextColumnId, so a second call carries on after the first.
            // columnTotal counts every number handed out so far.
            columnIndexMap.put(colIds[i], nextColumnId++);
        }
        columnTotal = nextColumnId;
    }

    /**
     * 获取导出上下文对象，不存在时创建。
     *
     * @param context 应用程序上下文
     * @return ExportContext实例
     */
    public ExportContext getExportContext(AppContext2 context) {
        // The context is created once. A later call with another context gets the first instance.
        if (exportContext == null) {
            exportContext = new ExportContext(context);
        }
        return exportContext;
    }

    // ==================== Exporter接口方法 ====================

    /**
     * Exporter接口方法：开始导出。
     */
    @Override
    public void startExport() {
        DocumentFileKit.initDirs();
    }

    /**
     * Exporter接口方法：结束导出。
     */
    @Override
    public void finishExport() {}

    /**
     * 将文档中选定的范围转换为RTF。
     * <p>
     * 先把正文写入临时文件body.rtf，再写出文档头并拼接正文，结果保存在rtfBytes中。
     *
     * @param doc  待导出的文档
     * @param input  输出文件
     * @param data  导出范围
     * @return 导出成功返回true，失败返回false
     */
    private boolean convertToRtf(WpDocument doc, File input, RangeHtmlSource data) {
        try {
            // Any failure, including an exception such as one from a null input file, is logged
            // and returns false. rtfBytes is then left as it was.
            if (doc == null) return false;
            if (data == null) {
                return false;
            }
            int size = data.getRangeCount();
            if (size <= 0) return false;
            document = doc;
            filePath = input.getAbsolutePath();
            // 获取文档中的各种结构对象
            this.attributes = document.getAttributes();
            this.defaultFormat = document.getDefaultFormat();
            if (this.attributes == null || this.defaultFormat == null) {
                return false;
            }
            tableModel = (AttrStyleManager) document.getStyleManager();
            context2 = this.attributes.getDocumentContext();
            sheet = context2.getSpreadsheetView();
            docContext2 = context2.getAttrTable();

            currentRevision = defaultFormat.getFlags(48);
            currentAnnotation = defaultFormat.getFlags(26);

            // 创建RTF文档体输出缓冲区
            if (BitFlags.tempDir == null) {
                BitFlags.initTempDir();
            }
            // The body goes to a temporary file first because the header must come first in the
            // output but is written later. The body is spliced in behind the header below.
            File tempFile = BitFlags.getFile(BitFlags.tempDir, "body.rtf");
            DataStream bodyStream = BitFlags.openStream(tempFile, "rw", context.streamOptions);
            // 创建RTF输出流
            rtfWriter = new FrameEdge(bodyStream, document, context2);
            // 构建图形对象编号
            buildColumnIndex(defaultFormat);
            bodyWriter = new ObjectSink(context, bodyStream, this, rtfWriter);
            initStyles();
            writePictureList();
            writeRevisionTable();
            initBookmarks();
            initHyperLinks();
            collectAnnotations();
            checkSectionBreak();
            // 导出文档主体内容
            rtfWriter.inBody = true;
            exported = true;
            Object[] paragraphs = attributes.getAllAsArray(101);
            // The first entry of attribute 101 supplies the default format. An empty array throws,
            // and the export fails.
            rtfWriter.writeDefaultFormat((TextRun) paragraphs[0], context);
            // 遍历导出范围
            for (int i = 0; i < size; i++) {
                ExportRange item = data.getRange(i);
                if (item instanceof TextRange) {
                    TextRange paragraph = (TextRange) item;
                    bodyLength = paragraph.getStart();
                    bodyOffset = bodyLength + paragraph.getLength();
                    if (paragraph.isSheet()) {
                        rangeMode = 1;
                        currentParagraph = paragraph.getShape();
                    } else {
                        rangeMode = 0;
                    }
                } else if (item instanceof TableRange) {
                    TableRange chart = (TableRange) item;
                    bodyLength = chart.getStart();
                    bodyOffset = chart.getEnd();
                    rangeMode = 2;
                    currentParagraph = chart.getShape();
                    fieldRanges = chart.getCellRanges();
                } else {
                    bodyLength = 0L;
                    bodyOffset = 0L;
                }
                // Empty ranges export nothing, including range types other than text and table.
                // hasFootnotes marks the range end as reached and is reset so the next range
                // starts fresh.
                if (bodyLength != bodyOffset) {
                    collectFieldRange(bodyLength, bodyOffset);
                    collectBookmarksInRange(bodyLength, bodyOffset);
                    processRange();
                    hasFootnotes = false;
                }
            }
            // A field still open after the last range is closed here, once.
            if (hasOle) {
                hasOle = false;
                colorTable = null;
                writeFieldEnd();
            }
            rtfWriter.closeGroup();
            rtfWriter.inBody = false;
            // 输出主体内容
            bodyStream.flushStream();
            if (context.isInMemory()) {
                outputFile = BitFlags.createMemoryStream();
            } else {
                // 创建输出文件
                outputFile = BitFlags.openStream(input, "rw", context.streamOptions);
            }
            // Both writers are pointed at the final output so the header lands there and not in
            // the body file.
            rtfWriter.setOutput(outputFile);
            bodyWriter.setOutput(outputFile);
            // 写入RTF文档头
            writeDocumentHeader();
            // The header bytes are flushed before body bytes are copied into the same stream.
            outputFile.flushBuffer();
            // 写入主体内容
            DataStream bodyReader = BitFlags.openStream(tempFile, "r", context.streamOptions);
            // insertPositions are byte offsets into the body file and must be ascending. Each pass
            // copies the bytes since the previous offset, then writes the matching insertNames
            // entry. With offsets 100 and 250 and a body end of 400, this copies 100 bytes,
            // inserts, copies 150, inserts, then copies the last 150. Equal offsets insert back to
            // back with nothing copied between them.
            if (bodyWriter.insertPositions != null) {
                int a = 0;
                int b = 0;
                int count = bodyWriter.insertPositions.size();
                for (int j = 0; j < count; j++) {
                    a = bodyWriter.insertPositions.get(j);
                    if (a > b) {
                        DocumentFileKit.copyBytesChunk(bodyReader, outputFile, a - b);
                    }
                    bodyWriter.writeInsertion((String) bodyWriter.insertNames.get(j));
                    b = a;
                }
                // The value read here is taken as the end of the body. Tail bytes are copied only
                // when it lies past the last insertion.
                a = bodyReader.readVarInt();
                if (b < a) {
                    DocumentFileKit.copyBytesChunk(bodyReader, outputFile, a - b);
                }
            } else {
                int len = bodyReader.readVarInt();
                DocumentFileKit.copyBytesChunk(bodyReader, outputFile, len);
            }
            bodyReader.closeStream();
            rtfBytes = outputFile.toByteArray();
            outputFile.flushStream();
            return true;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return false;
        }
    }

    /**
     * 导出当前范围[bodyLength, bodyOffset)内的内容。
     */
    private void processRange() {
        // 起始位置所在的数值区间决定读取哪一类数据
        if (bodyLength < 1152921504606846976L) {
            // The bounds are multiples of 2^60 (1152921504606846976). A start below 2^60 reads
            // attribute 101, and every overlapping span is written until the range end is reached.
            Object[] rangeGroups = attributes.getAllAsArray(101);
            int size = rangeGroups.length;
            // Scanning stops at the first null entry, unlike processAttributeRows, which skips
            // nulls and goes on.
            for (int j = 0; j < size && rangeGroups[j] != null; j++) {
                RowSpanElement span = (RowSpanElement) rangeGroups[j];
                long leftOffset = span.getStartPosition(document);
                long bodyOffset = span.getEndPosition(document);
                if (bodyLength < bodyOffset && this.bodyOffset > leftOffset) {
                    rtfWriter.enterTable(span, j);
                    processTableCells(span, bodyOffset, attributes);
                    if (hasFootnotes) return;
                }
            }
        } else if (bodyLength < 2305843009213693952L) {
            // Each later band is 2^60 wide and reads attributes 102 to 105 in turn. Anything from
            // 5 * 2^60 up reads attribute 23 of defaultFormat instead.
            processAttributeRows(102, attributes, true);
        } else if (bodyLength < 3458764513820540928L) {
            processAttributeRows(103, attributes, true);
        } else if (bodyLength < 4611686018427387904L) {
            processAttributeRows(104, attributes, false);
        } else if (bodyLength < 5764607523034234880L) {
            processAttributeRows(105, attributes, false);
        } else {
            processAttributeRows(23, defaultFormat, true);
        }
    }

    /**
     * 处理指定属性索引下的范围元素,查找与[bodyLength,bodyOffset)重叠的范围并导出内容。
     *
     * @param attrIndex 要遍历的属性索引
     * @param doorAttrs  属性数据对象
     * @param limit  为true时只导出第一个重叠的范围
     */
    private void processAttributeRows(int attrIndex, DoorData doorAttrs, boolean limit) {
        Object[] rangeGroups = doorAttrs.getAllAsArray(attrIndex);
        int size = rangeGroups.length;
        for (int j = 0; j < size; j++) {
            if (rangeGroups[j] == null || !(rangeGroups[j] instanceof RowSpanElement)) {
                continue;
            }
            RowSpanElement span = (RowSpanElement) rangeGroups[j];
            long leftOffset = span.getStartPosition(document);
            long bodyOffset = span.getEndPosition(document);
            // This is a half-open overlap test: a span counts only when it shares at least one
            // position with [bodyLength, bodyOffset). A span ending exactly at bodyLength, or
            // starting exactly at bodyOffset, is skipped. The local bodyOffset is the span end,
            // and this.bodyOffset is the range end.
            if (bodyLength < bodyOffset && this.bodyOffset > leftOffset) {
                processTableCells(span, bodyOffset, doorAttrs);
                // With limit false, every overlapping span is written.
                if (limit) return;
            }
        }
    }

    /**
     * 遍历范围内的所有行,对与导出范围重叠的行调用dispatchRangeItem导出。
     *
     * @param span 范围元素
     * @param bodyOffset      范围结束位置
     * @param doorData      属性数据对象
     */
    private void processTableCells(RowSpanElement span, long bodyOffset, DoorData doorData) {
        int i = span.getStartRow(document);
        int len = span.getEndRow(document);
        for (int j = i; j < len; j++) {
            Object[] cellRanges = doorData.getAllAsArray(j);
            if (cellRanges[0] == null) continue;
            long leftOffset = ((FtRangeAttr) cellRanges[0]).getStartPosition(document);
            long end;
            // A row ends where the next row starts, and the last row ends at the span end passed
            // in.
            if (j == len - 1) {
                end = bodyOffset;
            } else {
                Object[] nextRowRanges = doorData.getAllAsArray(j + 1);
                // If the next row has no first entry, this row's end is unknown and the row is
                // skipped as well.
                if (nextRowRanges[0] == null) continue;
                end = ((FtRangeAttr) nextRowRanges[0]).getStartPosition(document);
            }
            if (bodyLength < end && this.bodyOffset > leftOffset) {
                dispatchRangeItem(cellRanges, doorData.getFlags(j));
                // Once the range end has been reached, no later rows are exported.
                if (hasFootnotes) return;
            }
        }
    }

    /**
     * 根据rangeMode分发单个范围项的导出。rangeMode=0文本, 1子表单元格, 2表格。
     *
     * @param attrValues  范围项的属性值数组
     * @param formatFlags 该范围的数据个数
     */
    private void dispatchRangeItem(Object[] attrValues, int formatFlags) {
        // Other rangeMode values export nothing.
        if (rangeMode == 0) {
            processCell(attrValues, formatFlags, false);
        } else if (rangeMode == 1) {
            processSheetRange();
        } else if (rangeMode == 2) {
            writeTable(attrValues);
        }
    }

    /**
     * 导出一个段落,对段内每个文本片段调用clipAndEmitText导出。
     * 属于表格的段落交给writeTableRow处理。
     *
     * @param cellRanges 段落属性与文本片段的数组
     * @param formatFlags 数组中有效元素的个数
     * @param hasFixedHeight 传给writeParagraphProps的标志
     */
    private void processCell(Object[] cellRanges, int formatFlags, boolean hasFixedHeight) {
        if (cellRanges[0] == null) {
            return;
        }

        if (TableHelper.hasTableIndex((TextRun) cellRanges[0], document)) {
            // Table paragraphs go to writeTableRow. lastStyle is reset so the next plain paragraph
            // writes its properties again.
            lastStyle = null;
            writeTableRow(cellRanges);
            return;
        }

        FtRangeAttr paraAttr = (FtRangeAttr) cellRanges[0];

        rtfWriter.currentRun = (TextRun) cellRanges[1];
        rtfWriter.runOffset = 0;
        rtfWriter.lastRunIndex = -1;

        // An open OLE field or nested field marks this paragraph's text as field content. The flag
        // is cleared when the paragraph ends.
        if (hasOle || fieldDepth2 > 0) {
            fieldActive = true;
        }

        // Paragraph properties are written only when they differ from the previous paragraph's.
        // Callers set lastStyle to null to force them out.
        if (lastStyle == null || !sameStyle(lastStyle, paraAttr)) {
            writeParagraphProps(paraAttr.getAttributes(), false, hasFixedHeight);
        }
        lastStyle = paraAttr;

        long offset = paraAttr.getStartPosition(document);
        boolean isLastCell = rtfWriter.lastInCell;
        rtfWriter.lastInCell = false;
        // Only the final text piece of the paragraph carries the caller's lastInCell flag. The
        // flag is saved and cleared first so earlier pieces do not end the cell. The last piece
        // sits at formatFlags - 1 or just before a null entry.
        for (int j = 1; j < formatFlags && cellRanges[j] != null; j++) {
            if (j == formatFlags - 1 || cellRanges[j + 1] == null) {
                rtfWriter.lastInCell = isLastCell;
            }
            TextLeaf textAttr = (TextLeaf) cellRanges[j];
            String text = textAttr.getText();
            clipAndEmitText(textAttr, offset, text);
            if (hasFootnotes) {
                break;
            }
            // offset grows by the full piece length, not the clipped length, so the next piece
            // keeps its document position.
            offset += text.length();
        }
        fieldActive = false;
    }

    /**
     * 将文本片段裁剪到[bodyLength, bodyOffset)内并输出。片段到达bodyOffset时设置hasFootnotes。
     *
     * @param attr 文本范围属性
     * @param start      片段起始位置
     * @param text        原始文本片段
     */
    private void clipAndEmitText(TextRun attr, long start, String text) {
        long contentEnd = start + text.length();

        // Example with range [10, 20): a piece at 12 of length 5 is written whole. A piece at 15
        // of length 8 keeps its first 5 characters. A piece at 5 of length 7 keeps characters 5
        // and 6 and is moved to start 10. A piece at 5 of length 20 keeps 10 characters. Pieces
        // wholly outside the range write nothing. Reaching position 20 sets hasFootnotes, which
        // stops all callers.
        if (start >= bodyLength && contentEnd <= bodyOffset) {
            if (contentEnd == bodyOffset) {
                hasFootnotes = true;
            }
        } else if (start >= bodyLength && start < bodyOffset && contentEnd > bodyOffset) {
            text = text.substring(0, (int) (bodyOffset - start));
            hasFootnotes = true;
        } else if (start < bodyLength && contentEnd <= bodyOffset && contentEnd > bodyLength) {
            if (contentEnd == bodyOffset) {
                hasFootnotes = true;
            }
            text = text.substring((int) (bodyLength - start), (int) (contentEnd - start));
            start = bodyLength;
        } else if (start < bodyLength && contentEnd > bodyOffset) {
            text = text.substring((int) (bodyLength - start), (int) (bodyOffset - start));
            hasFootnotes = true;
        } else {
            return;
        }

        // Clipping can leave nothing, as with a zero-length piece.
        if (text.length() == 0) {
            return;
        }

        // Runs whose format includes type 2 are clipped but never written. hasFootnotes is still
        // set when they reach the range end.
        if (isExportable(attr.getAttributes())) {
            writeRunSegment(attr, start, text);
        }
    }

    /**
     * 判断指定范围是否可导出,其格式中含类型2时不导出。
     *
     * @param ref 范围引用
     * @return 可导出返回true
     */
    private boolean isExportable(CellRef ref) {
        int[] formatIndices = tableModel.getFormatIndices(ref);
        // No format list means the range is exportable.
        if (formatIndices != null) {
            int len = tableModel.getFormatCount(formatIndices);
            for (int j = 0; j < len; j++) {
                if (tableModel.getFormatType(formatIndices, j)
                        == 2) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * 遍历子表单元格,对有边框标记或包含表范围的单元格输出到RTF。
     * 支持合并单元格去重逻辑。
     */
    private void processSheetRange() {
        // 处理子表内容:
        // 	1.所有有边框标记的单元格;
        //	2.包含表范围的单元格
        try {
            // Each missing piece ends the sheet export without output.
            if (currentParagraph == null) {
                return;
            }
            if (context2 == null) {
                return;
            }
            if (sheet == null) {
                sheet = context2.getSpreadsheetView();
                if (sheet == null)
                    return;
            }
            SheetModel2 mod = sheet.getSheetModel(currentParagraph.getSheetId());
            if (mod == null) {
                return;
            }
            DoorData attr = mod.getDoorData();
            if (attr == null) {
                return;
            }
            if (docContext == null) {
                docContext = sheet.getSheetFlags();
            }
            Vector mergeList = null;
            if (mod.getMergedRanges() != null) {
                // 复制合并范围信息到临时列表,
                //	在遍历子表过程中, 记录哪些合并单元格已经处理,
                //	防止多次处理同一个合并单元格
                mergeList = (Vector) mod.getMergedRanges().clone();
            }
            int totalRows = currentParagraph.getFlipCount();
            int totalCols = currentParagraph.getAnchor() - 1;
            for (int m = 0; m < totalRows; m++) {
                int end = DocUtil.getColumnCount(m, totalCols, mod);
                int n = 0;
                while (n < end) {
                    CellData data = mod.getCell(m, n);
                    if (data == null) {
                        n++;
                        continue;
                    }
                    CellStyle2 cattr = docContext.getCellStyle(data.getStyleIndex());
                    if (!(cattr != null && cattr.bordered || TableHelper.getCellObject(mod, m, n) instanceof RowSpanElement)) {
                        n++;
                        continue;
                    } else {
                        // A cell reached only because it holds a RowSpanElement may have no style.
                        // Defaults from defaultFormat are then used so the border code has a style
                        // to read.
                        if (cattr == null) {
                            cattr = new CellStyle2(defaultFormat);
                        }
                        // Only merged cells with borders use the merge list, and other cells are
                        // written one by one.
                        if (mergeList != null && cattr.merged && cattr.bordered) {
                            // 处理合并单元格, 若该合并区域已经处理则不再处理
                            boolean find = false;
                            for (int s = 0, we = mergeList.size(); s < we; s++) {
                                CellRange range = (CellRange) mergeList.get(s);
                                if (range == null) {
                                    continue;
                                }
                                if (n == range.getStartColumn()) {
                                    int si = range.getStartRow();
                                    if (m == si) {
                                        // 位于合并区域的起始行, 写出该单元格并跳过合并的列
                                        writeCellsInRange(TableHelper.getCellObject(mod, m, n), attr);
                                        // n jumps by the span width, which must be at least 1 for
                                        // the loop to move on. A one-row merge is finished at once
                                        // and leaves the list.
                                        n = n + range.getColumnSpan();
                                        if (si == range.getEndRow()) {
                                            mergeList.remove(s);
                                        }
                                        find = true;
                                        break;
                                    } else if (m > si && m < range.getEndRow()) {
                                        // 是一个多行合并区域中的中间行, 跳过
                                        n = n + range.getColumnSpan();
                                        find = true;
                                        break;
                                    } else if (m == range.getEndRow()) {
                                        // 合并区域的最后一行, 跳过并移除该区域
                                        n = n + range.getColumnSpan();
                                        mergeList.remove(s);
                                        find = true;
                                        break;
                                    }
                                }
                            }
                            if (!find) {
                                // 未匹配到合并区域, 直接写出
                                writeCellsInRange(TableHelper.getCellObject(mod, m, n), attr);
                                n++;
                            }
                        } else {
                            writeCellsInRange(TableHelper.getCellObject(mod, m, n), attr);
                            n++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, and cells written before the failure stay in the output.
            ObjectLayouter.logException(e);
        }
    }

}
