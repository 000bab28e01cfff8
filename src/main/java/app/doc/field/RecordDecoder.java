/*
 * Decodes slide-deck records from a DataStream into the document model: masters and layouts, a
 * notes template, slides, notes pages, comments, and the per-level text styles kept in
 * context.rootSlide. readRecords is the entry point. With flag 16 or 32 it collects (currentId,
 * styleIndex) pairs from 1011 records; with flag 0 it walks the slides, calling createObject(4)
 * and then findNextBoundary for each. createObject seeks to the offset that context.slideStore
 * holds for currentId, builds the SheetModel subclass chosen by mode, and passes the record body
 * to readSubRecords, whose dispatch on record type fills currentShape, the style tables and
 * shapeBuilder. Masters and layouts must be read before slides, because slides resolve their
 * layout, style slots and palettes through shapeIdMap, idMap, styleMap and shapeBuilder.fontTable.
 * newFormat must be settled by readFillColorAndStyle before any master object is built.
 */
package app.doc.field;

import game.commonkit.DlgUtility;
import game.commonkit.ColorUtil;
import emo.commonkit.font.FontUtils;
import emo.doors.PropertyLookup;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.style2.WpDocument;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.list.format.ListNumbering;
import app.format2.IntList;
import app.chart.style.LayoutRecord;
import app.chart.style.ColorPalette;
import app.fileio.theme.ThemeHolder;
import app.drawing.reader.ObjectRecordWriter;
import app.sheet.edit5.AttrApplier;
import app.slide.edit.AttrStyleListHolder;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.PresentationSlide;
import app.slide.layout.GridKey;
import app.slide.layout.AnimationScheme;
import app.slide.layout.ShapeCollection;
import app.slide.model.layout.SlideMaster;
import app.slide.layout.PageTemplate;
import animation.effect.AnimationEffect;
import app.fileio.DocumentFileHandler;
import app.office.color.BitFlags;
import app.export.html.ColorParser;
import app.shape.Comment2;
import app.core.io.DataStream;

import java.awt.Color;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * 演示文稿的格式读取类
 */
public class RecordDecoder {
    //当前的读取流处理对象
    private DataStream input;
    //当前的文档模型类对象
    protected DocumentModel document;
    //格式索引，用于页面母版、布局、形状等顺序编号
    protected int currentId;
    //当前读取的格式样式索引
    protected int styleIndex;
    //形状生成器, 用于根据相关格式文件生成相关的演示文稿对象实例
    protected FieldWriter shapeBuilder;
    //当前的页面对象
    protected SheetModel currentShape;
    //日期（页脚）文本是否已经设置
    private boolean textSet;
    //页眉文本是否已经设置
    private boolean noteSet;
    //当前页面的位置变换信息记录类
    private LayoutRecord transform;
    //当前的读取模式
    protected int mode;
    //Vector样式的列表数组，保存配色方案信息
    protected Vector pendingShapes;
    //样式列表
    protected IntList styleList;
    //哈希表，存放样式索引对应的幻灯片索引
    protected HashMap paraIndexMap = new HashMap(25);
    //备注页列表
    protected IntList bodyList;
    //文本样式记录的位置信息列表
    protected IntList listA;
    //当前母版（布局）的顺序编号
    protected int fontCount;
    //当前幻灯片的顺序编号
    protected int paraCount;
    //待处理的附加记录位置
    protected int lineCount;
    //查看是否有待查找的基色对象
    protected boolean pendingFlag;
    //当前对象引用的母版编号
    private int lastShapeId;
    //哈希表，存放当前内建页面的布局及样式索引数据记录
    private HashMap idMap;
    //哈希表，存放当前布局页的使用情况记录数据
    protected HashMap shapeIdMap = new HashMap();
    //文本对象类，用于文档的格式设置
    private ObjectRecordWriter styleContext;
    //PPT读取的上下文对象
    protected PptLoader context;
    //演示文稿的处理文档对象
    protected WpDocument textObject;
    //文本样式管理器对象的实例
    AttrStyleManager textAttr;
    //母版样式组计数，每组占18个样式位置
    protected short groupCount = 1;
    //当前读取的文本属性集
    private AttributeSet2 rect;
    //各级缩进的缓存值
    private float[][] spacing = new float[6][2];
    //当前读取的字号
    private short savedFlag;
    //各级文本的默认字号列表
    protected IntList tabStops;
    //哈希表，保存布局位置数据
    protected HashMap styleMap;
    //待处理的附加记录位置，-1表示无
    protected int pendingPos;
    //附加记录的读取对象
    private RecordWriter cursor;
    //形状头中的附加标识位
    protected boolean inlineFlag;
    //当前位置的保存
    private int savedPos;
    //结束位置的保存
    private int endPos;
    //是否已完成读取的标识
    private boolean done;
    //当前的项目符号段落属性
    Paragraph charStyle;
    //是否具备附加属性的标识
    boolean hasFlags;
    //组的嵌套标识
    private boolean inGroup;
    //是否含有分块标识
    private boolean hasBit;
    //最后的索引
    private int lastIndex;
    //一级项目符号的颜色
    private Object pendingBullet;
    //格式最后的字体值
    private String lastFont;
    //备注页页眉页脚记录的位置
    private int fallbackPos;
    //数据源对象，提供字体名称列表
    private DataSource ctx;
    /**
     * 对象是否是PowerPoint的新格式
     */
    public boolean newFormat = true;
    //旧格式下读取的文本属性集
    protected Vector pendingSpans;
    /**
     * Public map that, within this class, is only emptied and dropped by release.
     */
    protected HashMap idMap2;
    //文档转换中用到的处理标识
    public boolean flag;
    /**
     * Public map that this class touches only in release, where it is cleared and set to null.
     */
    public HashMap extraMap;
    /**
     * Public map that this class touches only in release, where it is cleared and set to null.
     */
    public HashMap linkMap;
    //PPT母版的读取类实例
    private PptSlideLoader styleReader;
    //状态标识
    private boolean active;

    /**
     * 构造函数，根据相关参数，实现文档的相关读取处理
     * */
    public RecordDecoder(DataSource source, DataStream inputStream,
            DocumentModel doc, PptLoader ctx) {
        // The field named ctx holds the DataSource, whose strings list resolves font indexes in
        // readCharProps and readParaProps. The parameter named ctx is the loader, which is stored
        // in context instead, so the two names do not refer to the same object.
        this.ctx = source;
        this.input = inputStream;
        document = doc;
        styleContext = ctx.textStore;
        context = ctx;
        // -1 is the sentinel for "no 5003 attachment pending". readEmbeddedRecords sets a real
        // position, and readRecords and readSubRecordsPair reset it to -1 after replaying the
        // attachment through cursor.
        pendingPos = -1;

        // The text document is made read-only and list-numbering updates are switched on for it.
        // release switches those updates off again, so every decoder built here must be released.
        textObject = new WpDocument(ctx.document, 8);
        textObject.setEditable(false);
        ListNumbering.setUpdating(textObject, true);
        doc.attach(textObject);
        // The cast requires the document's style manager to be an AttrStyleManager, because every
        // attribute setter used by the style readers goes through textAttr.
        textAttr = (AttrStyleManager) textObject.getStyleManager();
        //设置默认的页面处理
        FormatUtils.initFormulaContext(textObject, textAttr);
        // The builder receives the same paraIndexMap instance and a reference back to this
        // decoder. Slide indexes that createObject records in mode 4 are therefore visible to it
        // without copying.
        shapeBuilder = new FieldWriter(input, doc.getSettings(), textObject,
                textAttr, paraIndexMap, source, ctx, this);
    }

    /**
     * 添加对文本文件的处理
     * @param strings
     */
    protected void appendText(String[] strings) {
        // Builds one attribute set from the document's default style and marks it right-to-left.
        // strings must hold at least two elements: index 0 supplies the alt text and index 1 the
        // text, and each is applied only when it is non-null.
        final AttributeSet2 rect = new AttributeSet2(textObject.getStyle(null));
        textAttr.setRightToLeft(rect, true);
        if (strings[0] != null)
            textAttr.setAltText(rect, strings[0]);
        if (strings[1] != null)
            textAttr.setText(rect, strings[1]);
        textObject.add(rect);
    }

    /**
     * 读记录
     */
    protected void readRecords(int flag, int paraCount) throws IOException {
        // This is the loader's shared header array. Every FormatUtils.readFormatHeader call
        // overwrites it, so any value needed after a later header read must be copied into a local
        // first.
        final int[] header = context.header;
        if (flag == 0) {
            int startPos = input.available();
            int kind = document.getDocumentType();
            // Document type 0 with flag value 1, or type 3, triggers a pre-count pass. Every 1011
            // record whose slideStore target starts with a 1006 header is counted. For example,
            // three 1011 records of which two point at 1006 records give a count of 2.
            boolean flagA = kind == 0 && document.getFlagValue() == 1;
            if (flagA || kind == 3) {
                int count = 0;
                int pos = startPos;
                while (pos < paraCount) {
                    FormatUtils.readFormatHeader(input, header);
                    pos = header[3];
                    // Here currentId is overwritten by the id read directly from the 1011 body.
                    // The main loop below resets it through readHeader before it is used.
                    if (header[1] == 1011) {
                        currentId = input.readCount();
                        final Object obj = context.slideStore.get(currentId);
                        if (obj != null) {
                            input.seekTo(((Integer) obj).intValue());
                            FormatUtils.readFormatHeader(input, header);
                            if (header[1] == 1006)
                                count++;
                        }
                    }
                    // Jumping to header[3] continues with the next sibling record, however far the
                    // slideStore lookup moved the stream.
                    input.seekTo(pos);
                }
                // -1 is stored when there is no progress object; otherwise the count is stored.
                // The stream is then rewound so the main loop starts at the same record as the
                // count pass.
                document.setIndexCount(context.progress == null ? -1 : count);
                input.seekTo(startPos);
            }

            final FieldWriter shapeBuilder = this.shapeBuilder;
            final int[] header2 = header;
            final DataStream stream2 = input;
            boolean flag2 = false;
            Object object = null;
            // The thumbnail check runs only for the flagA document type when records remain. A
            // true flag2 suppresses the progress start and the repaint wait further down.
            if (flagA && startPos < paraCount) {
                object = ((WorkbookDocument) context.getWorkbook()).userObject;
                if (object != null)
                    flag2 = ((ThumbnailCache) object).hasThumbnail();
            }
            // Each pass handles one slide: it reads the 1011 header, builds the slide through
            // createObject(4), then lets findNextBoundary drain queued fields and locate the next
            // 1011 header, whose start becomes the new startPos.
            while (startPos < paraCount) {
                FormatUtils.readFormatHeader(stream2, header2);
                // readHeader fills currentId, hasBit and styleIndex. createObject relies on all
                // three for the slide it builds.
                readHeader();
                shapeBuilder.setBlock(hasBit);
                shapeBuilder.setBase(styleIndex);
                shapeBuilder.setShape(null);
                if (shapeBuilder.fieldStack != null)
                    shapeBuilder.fieldStack.clear();
                shapeBuilder.setNesting(true);
                // The single-newline buffer is created lazily once and reused for every slide. It
                // is written with nesting enabled, before the slide's own records are read.
                if (shapeBuilder.newlineChars == null)
                    shapeBuilder.newlineChars = new char[] { '\n' };
                shapeBuilder.writeChars(shapeBuilder.newlineChars, false, true);
                shapeBuilder.setNesting(false);
                if (shapeBuilder.spanFlag)
                    shapeBuilder.spanFlag = false;
                // The position is saved because createObject and the readSubRecordsPair call it
                // may make both seek elsewhere. Restoring it puts the stream back just after the
                // slide's header before the boundary scan starts.
                final int mark = stream2.available();
                createObject(4);
                stream2.seekTo(mark);
                shapeBuilder.setNesting(true);
                if (shapeBuilder.hasLayout)
                    shapeBuilder.hasLayout = false;
                // findNextBoundary returns either the start of the next 1011 header or paraCount
                // when none remains, which ends the loop.
                startPos = findNextBoundary(paraCount);
                if (hasBit)
                    shapeBuilder.setBlock(false);
                // A 5003 attachment found while reading the slide is replayed from 8 bytes before
                // the recorded position. One RecordWriter is created on first use and reset for
                // each later slide.
                if (pendingPos != -1) {
                    stream2.seekTo(pendingPos - 8);
                    if (cursor == null)
                        cursor = new RecordWriter(input, textObject, context);
                    else
                        cursor.reset();
                    context.groupVectors = context.solidVectors;
                    cursor.write(currentShape);
                    pendingPos = -1;
                } else {
                    context.groupVectors = context.solidVectors;
                    FormatUtils.applyCellLinks(context.shapeList,
                            context.rootSlide);
                }
                Object[] shapes;
                // The collected animation schemes are registered under one list id on the root
                // slide, then every shared loader collection is cleared so the next slide starts
                // empty.
                if (context.groupVectors != null && context.groupVectors.size() > 0
                        && (shapes = context.groupVectors.toArray()) != null
                        && shapes.length > 0) {
                    // The list id is never below 251. For example, nextId 12 is raised to 251,
                    // while nextId 300 is used as is.
                    int rememberedIndex = context.rootSlide.nextId();
                    if (rememberedIndex < 251)
                        rememberedIndex = 251;
                    final int size2 = shapes.length;
                    if (size2 > 1) {
                        // With more than one scheme on a slide that has a layout reference, all
                        // schemes are folded into the first. Schemes holding 2 and 3 entry ids
                        // give merged arrays of length 5, stored on the first scheme.
                        if (currentShape.getLayoutRef() != null) {
                            final Vector groupVectors = context.groupVectors;
                            final AnimationScheme firstItem = (AnimationScheme) groupVectors.get(0);
                            final int size3 = groupVectors.size();
                            int length = 0;
                            for (int index = 0; index < size3; index++) {
                                final AnimationScheme anim = (AnimationScheme) groupVectors.get(index);
                                length += anim.getEntryIds().length;
                            }
                            int[] entryIds = new int[length];
                            int[] paraIds = new int[length];
                            int pos = 0;
                            for (final AnimationScheme anim : (Vector<AnimationScheme>) groupVectors) {
                                int[] ids = anim.getEntryIds();
                                int[] ac = anim.getParaIds();
                                // Both copies advance by ac.length, so each scheme's paragraph-id
                                // and entry-id arrays are expected to have equal lengths. Schemes
                                // without paragraph ids add nothing.
                                if (ac != null) {
                                    if (pos > length)
                                        break;
                                    System.arraycopy(ac, 0, paraIds, pos, ac.length);
                                    System.arraycopy(ids, 0, entryIds, pos, ids.length);
                                    pos += ac.length;
                                }
                            }
                            firstItem.setParaIds(paraIds);
                            firstItem.setEntryIds(entryIds);
                            // Each merged effect is re-pointed at its paragraph and entry id.
                            // Effects that are missing, or whose paragraph is not a sub-item of
                            // the current slide, are removed from the first scheme.
                            for (int i = 0; i < length; i++) {
                                final AnimationEffect entry = firstItem.getEffect(i);
                                if (entry != null) {
                                    if (currentShape.getSubItem(paraIds[i]) != null) {
                                        entry.setParaId(paraIds[i]);
                                        entry.setEntryId(entryIds[i]);
                                    } else {
                                        firstItem.remove(i);
                                    }
                                } else {
                                    firstItem.remove(i);
                                }
                            }
                            // The vector ends up holding only the merged first scheme, so shapes
                            // becomes a one-element array.
                            groupVectors.removeAllElements();
                            groupVectors.add(firstItem);
                            shapes = groupVectors.toArray();
                        }
                    }
                    // After registration the slide stores this id and endIndex moves past it, so
                    // the next allocation starts after it.
                    shapeBuilder.endIndex = rememberedIndex;
                    context.rootSlide.addObjects(shapeBuilder.endIndex, shapes);
                    currentShape.setListId(shapeBuilder.endIndex);
                    shapeBuilder.endIndex++;
                    // groupVectors, solidVectors and shapeList are set to null, not only cleared.
                    // Later code creates them afresh rather than reusing this slide's instances.
                    context.groupVectors.clear();
                    context.groupVectors = null;
                    if (context.shapeMap != null)
                        context.shapeMap.clear();
                    if (context.solidVectors != null) {
                        context.solidVectors.clear();
                        context.solidVectors = null;
                    }
                    if (context.shapeList != null) {
                        context.shapeList.clear();
                        context.shapeList = null;
                    }
                    if (context.fontMap != null)
                        context.fontMap.clear();
                }
                // The stream returns to the next slide's header, which was found by
                // findNextBoundary.
                stream2.seekTo(startPos);
                ((PresentationSlide) currentShape).showGuides = true;
                // The progress display is started at most while its state is 0. The thread then
                // sleeps in 100 ms steps until the workbook's repaintNeeded flag is true. An
                // interrupt is printed and the wait continues.
                if (!flag2 && kind != 9 && context.progress != null
                        && context.progress.state == 0) {
                    context.progress.start();
                    while (!((WorkbookDocument) context.getWorkbook()).repaintNeeded) {
                        try {
                            Thread.sleep(100L);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                DocumentFileHandler.preOpenStat++;
            }
        } else if (flag == 16) {
            // Master pass: each 1011 record contributes two entries, currentId followed by
            // styleIndex. For example, two masters give the list [id0, idx0, id1, idx1], which
            // readStyleList consumes in pairs.
            styleList = new IntList();
            int startPos = input.available();
            while (startPos < paraCount) {
                FormatUtils.readFormatHeader(input, header);
                startPos = header[3];
                if (header[1] == 1011) {
                    readHeader();
                    styleList.add(currentId);
                    styleList.add(styleIndex);
                }
                input.seekTo(startPos);
            }
            readStyleList();
        } else if (flag == 32) {
            // Notes pass: pairs are collected into bodyList just as for masters. Nothing is
            // created here; readNoteList must be called separately to build the notes pages.
            bodyList = new IntList();
            int startPos = input.available();
            while (startPos < paraCount) {
                FormatUtils.readFormatHeader(input, header);
                startPos = header[3];
                if (header[1] == 1011) {
                    readHeader();
                    bodyList.add(currentId);
                    bodyList.add(styleIndex);
                }
                input.seekTo(startPos);
            }
        }
    }

    /**
     * The scan first drains shapeBuilder.fieldStack through processShape. Only then does it read
     * headers forward until a 1011 header is found. savedPos and endPos are seeded here because
     * processShape reads and updates both.
     */
    private int findNextBoundary(int paraCount) throws IOException {
        savedPos = input.available();
        endPos = paraCount;
        while (input.available() < paraCount) {
            if (shapeBuilder.fieldStack != null) {
                int count = shapeBuilder.fieldStack.size();
                if (count > 0) {
                    RasterData record = null;
                    // The index rises while count falls, so a pass removes only about half the
                    // queued fields. With 4 queued, a pass handles 2, the next pass 1, the last
                    // pass 1. The continue below repeats passes until the stack is empty.
                    for (int index = 0; index < count; index++) {
                        record = (RasterData) shapeBuilder.fieldStack.remove(0);
                        count--;
                        done = false;
                        shapeBuilder.setNesting(true);
                        processShape(record);
                        // When no matching record was found, the field's solid object loses its
                        // data pointer and gets placeholder type -1, so it is left unattached.
                        if (!done) {
                            ISolidObject obj = record.getShape().getSolidObject();
                            obj.setDataByPointer(null);
                            obj.setPlaceHolderType(-1);
                        }
                    }
                    // Control returns to the loop head, which re-checks the stack before any
                    // header is read. All queued fields are therefore handled before scanning
                    // resumes.
                    continue;
                }
                FormatUtils.readFormatHeader(input, context.header);
                if (context.header[1] == 1011) {
                    // The stream has just passed the 8-byte header, so the result steps back 8
                    // bytes. readRecords then seeks there and rereads that 1011 header as the next
                    // slide.
                    return input.available() - 8;
                }
                input.seekTo(context.header[3]);
            } else {
                FormatUtils.readFormatHeader(input, context.header);
                if (context.header[1] == 1011)
                    return (input.available() - 8);
                input.seekTo(context.header[3]);
            }
        }
        return paraCount;
    }

    /**
     * Attaches one queued field to its record. The first loop looks for a 3999 record whose
     * leading value equals record.getId(); for id 7 the header's header[0] must also equal
     * record.getBias(). If no such record is found, the second loop falls back to the first 3999
     * record followed by a 4008, 4000 or 1011 header.
     */
    private void processShape(RasterData record) throws IOException {
        int id = record.getId();
        int para = record.getBias();
        int paraCountA;
        int paraCountB;
        int next = 0;
        // 是否跳过过不匹配的记录
        int skipped = 0;
        // The search stops at the next 1011 header. endPos is then pulled back to that header, so
        // the fallback pass also stays inside the current slide.
        do {
            final int position = input.available();
            FormatUtils.readFormatHeader(input, context.header);
            paraCountB = context.header[1];
            paraCountA = context.header[0];
            next = context.header[3];
            if (paraCountB == 3999) {
                int pos = input.readCount();
                if (pos == id) {
                    // Example: a field with id 7 and bias 2 skips a 3999 record with id 7 and
                    // header[0] 1, setting skipped, and matches the next one with header[0] 2.
                    if (pos == 7) {
                        if (para == paraCountA) {
                            shapeBuilder.setShape(record);
                            // The stream is rewound 12 bytes, back over the header and the id just
                            // read, before the builder reads the record up to endPos.
                            input.seekTo(input.available() - 12);
                            shapeBuilder.finish(endPos, false);
                            done = true;
                            // savedPos advances only when no record was skipped on the way.
                            // Skipped 3999 records stay ahead of savedPos, so later queued fields
                            // can still find them.
                            if (skipped == 0)
                                savedPos = input.available();
                        } else {
                            input.seekTo(next);
                            skipped = 1;
                        }
                    } else {
                        shapeBuilder.setShape(record);
                        input.seekTo(input.available() - 12);
                        shapeBuilder.finish(endPos, false);
                        done = true;
                        if (skipped == 0)
                            savedPos = input.available();
                    }
                } else {
                    input.seekTo(next);
                    skipped = 1;
                }
            } else if (paraCountB == 1011) {
                input.seekTo(position);
                endPos = input.available();
                break;
            } else {
                input.seekTo(next);
            }
        } while (paraCountB != 1011 && input.available() < endPos && !done);
        // Both passes start from savedPos. For the fallback pass this is the earliest position not
        // yet claimed by a match.
        input.seekTo(savedPos);
        while (!done && input.available() < endPos) {
            FormatUtils.readFormatHeader(input, context.header);
            paraCountB = context.header[1];
            next = context.header[3];
            if (paraCountB == 3999) {
                int pos = input.readCount();
                FormatUtils.readFormatHeader(input, context.header);
                paraCountB = context.header[1];
                next = context.header[3];
                // In the fallback pass the header after the id must be 4008, 4000 or 1011. The
                // rewind is 20 bytes, covering both headers and the id.
                if (paraCountB == 4008 || paraCountB == 4000
                        || paraCountB == 1011) {
                    shapeBuilder.setShape(record);
                    input.seekTo(input.available() - 20);
                    shapeBuilder.finish(endPos, false);
                    done = true;
                    // savedPos moves past this record only when its id is 4 and the field's text
                    // has more than one character. Otherwise the same record stays reachable for
                    // the next queued field.
                    if (pos == 4
                            && shapeBuilder.currentField.getText() != null
                            && shapeBuilder.currentField.getText().length() > 1) {
                        savedPos = input.available();
                    }
                } else {
                    input.seekTo(next);
                }
            } else {
                input.seekTo(next);
            }
        }
    }

    /**
     * 读取幻灯片的样式列表
     * @throws IOException
     */
    protected void readStyleList() throws IOException {
        // Runs two passes over the stored pairs. The first pass lets readFillColorAndStyle inspect
        // every master and possibly clear newFormat. Only after all masters are checked does the
        // second pass build objects, or hand the whole job to PptSlideLoader in the old format.
        IntList list = styleList;
        int count = list.size();
        for (int index = 0; index < count; index++) {
            currentId = list.get(index++);
            // The pass adds back the 256 that readHeader subtracted, so a stored 3 becomes 259.
            // Master keys in shapeIdMap, styleMap and styleTable are therefore raw ids, matching
            // the raw lastShapeId read by readShapeHeader.
            styleIndex = list.get(index) + 256;
            readFillColorAndStyle();
        }
        if (newFormat) {
            count = list.size();
            for (int index = 0; index < count; index++) {
                currentId = list.get(index++);
                styleIndex = list.get(index) + 256;
                createObject(0);
            }
        } else {
            styleReader = new PptSlideLoader(input, this, document);
            styleReader.read();
        }
    }

    /*
     * 读取备注列表
     */
    protected void readNoteList() throws IOException {
        if (bodyList != null) {
            final int size = bodyList.size();
            for (int index = 0; index < size; index++) {
                currentId = bodyList.get(index++);
                // Unlike readStyleList, the reduced styleIndex is used here without adding 256.
                // readTextStyle compares notes pages against these reduced values.
                styleIndex = bodyList.get(index);
                createObject(5);
            }
        }
    }

    /**
     * mode is set even when the early return below fires. The returning path leaves the stream
     * position unchanged.
     */
    protected void createObject(int flag) throws IOException {
        mode = flag;
        int startIndex = input.available();
        if (context.slideStore.get(ColorUtil.box(currentId)) == null)
            return;
        // Progress is reported as the slideStore size minus one on every call, so it does not
        // advance from one object to the next.
        context.setProgress(context.slideStore.size() - 1);
        input.seekTo(((Integer) context.slideStore.get(ColorUtil.box(currentId)))
                .intValue());
        FormatUtils.readFormatHeader(input, context.header);
        int paraCountB = context.header[1];
        int paraCountA = context.header[3];
        inlineFlag = false;
        switch (mode) {
            case 0:
                // Mode 0 builds a master (GridKey) for a 1016 record, or when the last table-101
                // entry is a layout of kind 1. A 1006 record in mode 0 becomes a layout attached
                // to the master before it.
                if (paraCountB == 1016
                        || (fontCount != 0 && ((SlideLayout) context.document.getEntry(
                                101, fontCount - 1)).getKind() == 1)) {
                    if (shapeBuilder.styleTable == null)
                        shapeBuilder.styleTable = new HashMap();
                    if (styleMap == null)
                        styleMap = new HashMap();
                    if (shapeBuilder.fontTable == null)
                        shapeBuilder.fontTable = new HashMap();
                    // Each master starts a fresh font-size list. readAttrBlock112 and
                    // readAttrBlock128 fill it while the sub-records are read.
                    tabStops = new IntList(10);
                    currentShape = new GridKey();
                    ((GridKey) currentShape).setVariant(1);
                    currentShape.setDocument(document);
                    currentShape.setModel(context.rootSlide);
                    currentShape.setLayer2(fontCount);
                    shapeIdMap.put(styleIndex, fontCount);
                    shapeBuilder.setBase(styleIndex);
                    shapeBuilder.setSlot(styleIndex);
                    // Style slots come in blocks of 18 per master. With groupCount 1 the block
                    // starts at 36: level styles use slots 36 to 44 and their base styles 45 to
                    // 53, which matches the offsets used by readAttrBlock0, 16, 80 and 96.
                    int font = (groupCount + 1) * 18;
                    shapeBuilder.setPosition(font);
                    readSubRecords(paraCountA);
                    // When neither size block supplied sizes, ten defaults are used as two groups
                    // of five, 28 24 20 18 18 and 24 20 18 16 16. Default level and base attribute
                    // styles are also written into table 50, each level style parented to the base
                    // slot 9 above it.
                    if (tabStops.size() <= 0) {
                        tabStops.add(28);
                        tabStops.add(24);
                        tabStops.add(20);
                        tabStops.add(18);
                        tabStops.add(18);
                        tabStops.add(24);
                        tabStops.add(20);
                        tabStops.add(18);
                        tabStops.add(16);
                        tabStops.add(16);
                        AttrStyleListHolder defaultAttrStyles = new AttrStyleListHolder(
                                document);
                        AttributeSet2[] a = defaultAttrStyles.getLevelStyles();
                        for (int index = 0; index < 9; index++) {
                            textAttr.setParentStyle(a[index], font + index + 9);
                            context.rootSlide.setValue(50, font + index,
                                    a[index].getRawAttributes(textObject));
                        }
                        a = defaultAttrStyles.getBaseStyles();
                        font += 9;
                        for (int index = 0; index < 9; index++) {
                            context.rootSlide.setValue(50, font + index,
                                    a[index].getRawAttributes(textObject));
                        }
                    }
                    // fontCount is the next free table-101 slot and is shared by masters and
                    // layouts. groupCount moves to the next 18-slot block only for masters.
                    context.document.setValue(101, fontCount, currentShape);
                    fontCount++;
                    groupCount++;
                    shapeBuilder.styleTable.put(styleIndex, tabStops);
                    // After the increment, styleMap and the span hold groupCount * 18. With
                    // groupCount 1 on entry this is 36, the same block start used while reading,
                    // so slides can find the master's slots through styleMap.
                    styleMap.put(styleIndex, groupCount * 18);
                    ((GridKey) currentShape).setSpan(groupCount * 18);
                    // Color schemes gathered from 2032 records with instance 96 become the
                    // master's style list. With none, an empty array is set rather than null.
                    if (pendingShapes != null) {
                        final int size = pendingShapes.size();
                        final ColorPalette[] palettes = new ColorPalette[size];
                        for (int index = 0; index < size; index++) {
                            palettes[index] = (ColorPalette) pendingShapes.get(index);
                        }
                        currentShape.setStyles(palettes);
                    } else {
                        currentShape.setStyles(new ColorPalette[0]);
                    }
                    // When the text store has default fills, row 0 and row 1 of the master's table
                    // both receive them, after cell (0, 0) is set to -1.
                    int[] fills = styleContext.defaultFills;
                    if (fills != null) {
                        currentShape.getTable().set(0, 0, -1);
                        currentShape.getTable().setRow(0, fills);
                        // 设置默认的填充编号
                        currentShape.getTable().setRow(1, fills);
                    }
                } else if (paraCountB == 1006) {
                    // A layout's parent is the table-101 entry just before it, which is expected
                    // to be the master created previously.
                    currentShape = new SlideLayout();
                    ((SlideLayout) currentShape).setVariant(0);
                    currentShape.setDocument(document);
                    currentShape.setModel(context.rootSlide);
                    ((SlideLayout) currentShape).setParentIndex(fontCount - 1);
                    currentShape.setLayer2(fontCount);
                    if (idMap == null) {
                        idMap = new HashMap();
                    }
                    // idMap maps the layout's id to its table-101 slot. readSubRecords falls back
                    // to it for slides whose id is not a master in shapeIdMap.
                    idMap.put(styleIndex, fontCount);
                    // The increment turns mode into 1, so readSubRecords reads the layout's 1007
                    // shape header and readFillColor publishes its palette as it does for a
                    // master. styleMap must already exist here; it is created only in the master
                    // branch.
                    mode++;
                    styleMap.put(styleIndex, groupCount * 18);
                    shapeBuilder.setPosition(groupCount * 18);
                    readSubRecords(paraCountA);
                    // lastShapeId is the master id read from the layout's own 1007 header. The
                    // layout reuses that master's font-size list under its own id.
                    IntList saved = (IntList) shapeBuilder.styleTable.get(lastShapeId);
                    if (saved != null) {
                        shapeBuilder.styleTable.put(styleIndex, saved);
                    }
                    context.document.setValue(101, fontCount, currentShape);
                    fontCount++;
                }
                break;
            case 1:
                break;
            case 2:
                currentShape = new SlideMaster();
                currentShape.setDocument(document);
                currentShape.setModel(context.rootSlide);
                currentShape.setLayer2(1);
                // A SlideMaster is built in every case, but only a 4041 record is read and stored
                // at table 100 slot 1.
                if (paraCountB == 4041) {
                    pendingFlag = false;
                    readSubRecords(paraCountA);
                    context.document.setValue(100, 1, currentShape);
                }
                break;
            case 3:
                currentShape = new PageTemplate();
                currentShape.setDocument(document);
                currentShape.setModel(context.rootSlide);
                currentShape.setLayer2(0);
                currentShape.setFlag16066(true);
                // The notes template is registered at table 103 slot 0 before its sub-records are
                // read, so document-level lookups made during the read already see it.
                context.document.setValue(103, 0, currentShape);
                readSubRecords(paraCountA);
                // Preset palette 0 is the fallback when the template's records supplied none.
                if (currentShape.getPalette() == null)
                    currentShape.setPalette(ColorPalette.getPreset(0));
                break;
            case 4:
                currentShape = new PresentationSlide();
                ((PresentationSlide) currentShape).showGuides = false;
                currentShape.setDocument(document);
                currentShape.setModel(context.rootSlide);
                // paraCount is the index of the slide being built. It grows only when a 1006
                // record actually yields a slide, so skipped records leave no gaps.
                currentShape.setLayer2(paraCount);
                if (paraCountB == 1006) {
                    readSubRecords(paraCountA);
                    context.document.setValue(104, paraCount, currentShape);
                    // paraIndexMap maps the reduced styleIndex to the slide index. readTextStyle
                    // uses it to give each notes page the layer of its slide.
                    paraIndexMap.put(styleIndex, paraCount);
                    // On the first slide, and only when UIConstants.OS is 1, a notes hint field
                    // with fixed text is attached.
                    if (paraCount == 0 && UIConstants.OS == 1) {
                        RowSpanElement en = AttrApplier.createNoteField(11,
                                textObject,
                                "单击此处添加备注\r"
                                        .toCharArray());
                        ((PresentationSlide) currentShape).setNoteHint(en);
                    }
                    paraCount++;
                }
                // The stream returns to where the call started, so readRecords can continue inside
                // the slide's outer record.
                input.seekTo(startIndex);
                break;
            case 5:
                currentShape = new ShapeCollection();
                currentShape.setDocument(document);
                currentShape.setModel(context.rootSlide);
                // An existing notes template is attached to the collection. Otherwise a new
                // template is created and registered at 103 slot 0, but it is not set on this
                // collection.
                Object notes = context.document.getEntry(103, 0);
                if (notes != null)
                    ((ShapeCollection) currentShape).setTemplate((PageTemplate) notes);
                else {
                    PageTemplate dest = new PageTemplate();
                    dest.setDocument(document);
                    dest.setModel(context.document);
                    dest.setLayer2(0);
                    context.document.setValue(103, 0, dest);
                }
                if (paraCountB == 1008)
                    readSubRecords(paraCountA);
                break;
            case 6:
                break;
        }
        // A 1036 record seen during readSubRecords is handled only after the whole object has been
        // read, then the marker is reset to -1.
        if (lineCount != -1) {
            readSubRecordsPair(lineCount, currentShape);
            lineCount = -1;
        }
        if (pendingShapes != null)
            pendingShapes.clear();
        // Header and footer inheritance runs only for slides, after all their own records, so
        // explicit slide settings are already known.
        if (mode == 4)
            inheritProperties();
    }

    /**
     * 继承母版的页眉页脚属性
     */
    private void inheritProperties() {
        // Settles three header/footer properties for the slide, 16061, 16065 and 16066. Each block
        // first asks whether the slide itself stores the property. If not, the value comes from
        // the layout, or from its base layout in the old format when the layout lacks it. Empty
        // slides end with all three switched off.
        SlideLayout layout = (SlideLayout) currentShape.getLayout();
        if (layout == null)
            return;
        // For a grid layout the grid itself serves as the base; any other layout uses
        // getBaseLayout.
        final SlideLayout baseLayout = layout.isGrid() ? (GridKey) layout : layout.getBaseLayout();
        SlideLayout l = layout;
        int flag = PropertyLookup.find(currentShape.getCode(), 16061);
        if (!PropertyLookup.exists(flag)) {
            // The source layout is chosen per property: in the new format always the slide's own
            // layout, otherwise the layout only when it stores that property.
            l = newFormat
                    || PropertyLookup.exists(PropertyLookup.find(layout.getCode(),
                            16061)) ? layout : baseLayout;
            if (l.isMaster() && document.isWorkingCopy()) {
                if (l.isSlideNumberShown()) {
                    currentShape.setFlag16062(true);
                    currentShape.setLevel16063(l.getDateFormat());
                    currentShape.setIndex16067(l.getSlideKind());
                } else {
                    currentShape.setText32742(l.getFooterText());
                    currentShape.setFlag16062(false);
                }
                currentShape.setMaster(true);
            } else if (newFormat && !currentShape.isEmpty() && !textSet && !currentShape.isSlideNumberShown()
                    && PropertyLookup.exists(PropertyLookup.find(l.getCode(), 32742))) {
                // In the new format a non-empty slide without its own date text copies the
                // layout's footer text when the layout stores 32742 and the text is non-empty.
                String v = l.getFooterText();
                if (v.length() > 0) {
                    currentShape.setText32742(v);
                    currentShape.setMaster(true);
                }
            }
            // Unless the document locks fields, locked slides and slides marked needsLayout lose
            // the master flag, whatever the inherited value.
            if (!document.isFieldsLocked()) {
                if (currentShape.isLocked()
                        || ((PresentationSlide) currentShape).needsLayout) {
                    currentShape.setMaster(false);
                }
            }
        } else {
            if (currentShape.isMaster()) {
                if (newFormat && !document.isWorkingCopy()
                        && l.isMaster() && l.isSlideNumberShown()) {
                    currentShape.setFlag16062(true);
                    currentShape.setLevel16063(l.getDateFormat());
                    currentShape.setIndex16067(l.getSlideKind());
                    currentShape.setMaster(true);
                } else if (newFormat && document.isWorkingCopy() && !l.isMaster()) {
                    currentShape.setMaster(false);
                } else if (!textSet && !currentShape.isSlideNumberShown()) {
                    // When the layout's footer text is longer than the document's head text, only
                    // the part after the head text is appended. With head "Ab" and layout text
                    // "Ab-3", a slide footer "X" becomes "X-3"; an empty slide is switched off
                    // instead.
                    String footer = currentShape.getFooterText();
                    String head = document.getHeadText();
                    String textB = l.getFooterText();
                    if (textB.length() > head.length()) {
                        if (currentShape.isEmpty()) {
                            currentShape.setMaster(false);
                        } else {
                            currentShape.setText32742(footer + textB.substring(head.length()));
                            currentShape.setMaster(true);
                        }
                    } else if (footer.length() == 0) {
                        currentShape.setMaster(false);
                    }
                }
            }
        }
        l = layout;
        flag = PropertyLookup.find(currentShape.getCode(), 16065);
        if  (!PropertyLookup.exists(flag)) {
            l = newFormat
                    || PropertyLookup.exists(PropertyLookup.find(layout.getCode(), 16065)) ? layout : baseLayout;
            if (l.hasSlideNumber() && document.isHeadEnabled()) {
                currentShape.setFlag16065(true);
            }
            String footer = l.getSlideName();
            // Every "<#>" in the layout's slide name is replaced by the document base index plus
            // the slide index. With base 1 and slide index 4 the text shows 5.
            if (footer != null && footer.indexOf("<#>") >= 0) {
                footer = footer.replace("<#>", Integer.toString(document.getBaseIndex() + currentShape.getIndex()));
            }
            currentShape.setText32743(footer);
            if (!document.isFieldsLocked() && (currentShape.isLocked()
                    || ((PresentationSlide) currentShape).needsLayout)) {
                currentShape.setFlag16065(false);
            }
        } else if (newFormat) {
            String footer = currentShape.getSlideName();
            String head = document.getFootText();
            String textB = l.getSlideName();
            // Same suffix rule as for the footer, measured against the document's foot text. A
            // name not longer than the foot text leaves the slide text as is, unless that text is
            // empty, which turns the flag off.
            if (textB.length() > head.length()) {
                if (currentShape.isEmpty())
                    currentShape.setFlag16065(false);
                else {
                    currentShape.setText32743(footer
                            + textB.substring(head.length()));
                    currentShape.setFlag16065(true);
                }
            } else if (footer.length() == 0) {
                currentShape.setFlag16065(false);
            }
            if (!document.isFieldsLocked() && (currentShape.isLocked() || ((PresentationSlide) currentShape).needsLayout)) {
                currentShape.setFlag16065(false);
            }
        }
        l = layout;
        flag = PropertyLookup.find(currentShape.getCode(), 16066);
        if (!PropertyLookup.exists(flag)) {
            l = newFormat
                    || PropertyLookup.exists(PropertyLookup.find(layout.getCode(), 16066)) ? layout : baseLayout;
            // The footer flag is switched on only when the layout has a footer and the document
            // enables footers. It is not switched off here when either check fails.
            if (l.hasFooter() && document.isFootEnabled()) {
                currentShape.setFlag16066(true);
            }
            if (!document.isFieldsLocked() && (currentShape.isLocked() || ((PresentationSlide) currentShape).needsLayout)) {
                currentShape.setFlag16066(false);
            }
        } else if (newFormat && currentShape.hasFooter() && document.isFootEnabled()) {
            // A slide with its own footer setting keeps it only while the layout also has a
            // footer.
            if (!l.hasFooter()) {
                currentShape.setFlag16066(false);
            }
        }
        // Empty slides never show these fields, whatever was inherited above.
        if (currentShape.isEmpty()) {
            currentShape.setMaster(false);
            currentShape.setFlag16065(false);
            currentShape.setFlag16066(false);
        }
        // Both flags are reset so the next slide's readTextPart starts clean.
        textSet = (noteSet = false);
    }

    /**
     * 读取内置页面数据
     * @param start
     * @param ptr
     * @throws IOException
     */
    public void readSubRecordsPair(int start, SheetModel ptr)
            throws IOException {
        // The text store replays the embedded data at start against ptr, passing inlineFlag as set
        // by readShapeHeader.
        if (ptr != null) {
            input.seekTo(start);
            styleContext.apply(ptr, inlineFlag,
                    shapeBuilder, document, this);
        }
        // Masters, layouts and mode 6 repeat the attachment and list-id handling that readRecords
        // does for slides, but without merging several schemes into one.
        if (mode == 0 || mode == 1 || mode == 6) {
            if (pendingPos != -1) {
                input.seekTo(pendingPos - 8);
                if (cursor == null)
                    cursor = new RecordWriter(input, textObject, context);
                else
                    cursor.reset();
                context.groupVectors = context.solidVectors;
                cursor.write(ptr);
            } else {
                context.groupVectors = context.solidVectors;
                FormatUtils.applyCellLinks(context.shapeList,
                        context.rootSlide);
            }
            Object[] s;
            if (context.groupVectors != null && context.groupVectors.size() > 0
                    && (s = context.groupVectors.toArray()) != null
                    && s.length > 0) {
                // As in readRecords, list ids start at 251 or higher. After registration only
                // groupVectors is cleared and keeps its instance, while solidVectors and shapeList
                // are dropped.
                int temp = context.rootSlide.nextId();
                if (temp < 251)
                    temp = 251;
                shapeBuilder.endIndex = temp;
                context.rootSlide
                        .addObjects(shapeBuilder.endIndex, s);
                ptr.setListId(shapeBuilder.endIndex);
                shapeBuilder.endIndex++;
                if (context.shapeMap != null)
                    context.shapeMap.clear();
                context.groupVectors.clear();
                if (context.solidVectors != null) {
                    context.solidVectors.clear();
                    context.solidVectors = null;
                }
                if (context.shapeList != null) {
                    context.shapeList.clear();
                    context.shapeList = null;
                }
                if (context.fontMap != null)
                    context.fontMap.clear();
            }
        } else if (mode == 3 && fallbackPos != 0) {
            // A notes text block that arrived before any notes template existed is replayed here.
            // Its header[0] becomes the flag for readTextPart, and the stream position is restored
            // afterwards.
            int save = input.available();
            input.seekTo(fallbackPos);
            FormatUtils.readFormatHeader(input, context.header);
            readTextPart(context.header[3], context.header[0]);
            input.seekTo(save);
        }
    }

    /**
     * 读取子格式记载
     * @param size
     * @throws IOException
     */
    public void readSubRecords(int size) throws IOException {
        // Walks the child records of one object until position reaches size, the object's end
        // position. After each handler the stream jumps to the child's header[3], so a handler
        // that reads too little or too much does not shift the next header.
        flag = false;
        // flag is reset for every object, and the builder learns which object it is filling before
        // any child record is read.
        shapeBuilder.setOpenFlag(currentShape);
        int position = 0;
        int[] header = context.header;
        DataStream dataStream = input;
        ThemeHolder theme = null;
        // theme and colorIndexById are gathered from 1038 and 1039 records in the old format and
        // applied only after the loop.
        int[] colorIndexById = null;
        while (position < size) {
            FormatUtils.readFormatHeader(dataStream, header);
            position = header[3];
            int paraCountB = header[1];
            int paraCountA = header[0];
            if (paraCountB == 1007) {
                pendingFlag = false;
                // Slides and layouts read a shape header, which sets lastShapeId, and the
                // builder's slot switches to that master id.
                if (mode == 4 || mode == 1) {
                    readShapeHeader();
                    shapeBuilder.setSlot(lastShapeId);
                }
                if (mode == 4) {
                    // A slide's master id must already have a styleMap entry, created when that
                    // master or layout was built, because the value is unboxed directly.
                    int addr = ((Integer) styleMap.get(lastShapeId)).intValue();
                    shapeBuilder.setPosition(addr);
                    if (newFormat) {
                        // Layout resolution order: a master id in shapeIdMap gives the GridKey at
                        // that table-101 slot. Otherwise a layout id in idMap gives the
                        // SlideLayout at its slot.
                        Object slot = shapeIdMap.get(lastShapeId);
                        if (slot != null) {
                            ((PresentationSlide) currentShape)
                                    .setLayoutId(((Integer) slot).intValue());
                            ((PresentationSlide) currentShape)
                                    .setLayoutModel((GridKey) context.document
                                            .getEntry(101, ((Integer) slot)
                                                    .intValue()));
                        } else if (idMap != null) {
                            Object g = idMap.get(lastShapeId);
                            if (g != null) {
                                ((PresentationSlide) currentShape)
                                        .setLayoutId(((Integer) g).intValue());
                                SlideLayout ls = (SlideLayout) context.document
                                        .getEntry(101, ((Integer) g).intValue());
                                if (ls != null)
                                    ((PresentationSlide) currentShape)
                                            .setLayoutModel(ls);
                                else {
                                    // When the layout slot is empty, the entry one slot earlier is
                                    // taken as a GridKey, and the document supplies the layout
                                    // shape derived from it.
                                    GridKey gk = (GridKey) context.document
                                            .getEntry(101, ((Integer) g).intValue() - 1);
                                    if (gk != null) {
                                        ls = (SlideLayout) document
                                                .getLayoutShape(gk, 101);
                                        ((PresentationSlide) currentShape)
                                                .setLayoutModel(ls);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (paraCountB == 1009) {
                pendingFlag = false;
                if (mode == 5)
                    readTextStyle();
            } else if (paraCountB == 4057 && mode == 4) {
                // The end position of this 4057 record is passed as the limit, and -1 selects
                // slide-level header and footer handling.
                readTextPart(position, -1);
            } else if (paraCountB == 1017) {
                readDrawCommand();
            } else if (paraCountB == 1036) {
                // Only the position is remembered; the record is processed at the end of
                // createObject, after all other children.
                lineCount = input.available();
            } else if (paraCountB == 2032) {
                // Masters create the scheme list on their first 2032 record. Without the list,
                // instance-96 palettes are not collected.
                if (mode == 0 && pendingShapes == null) {
                    pendingShapes = new Vector();
                }
                readFillColor();
            } else if (paraCountB == 4003) {
                // header[0] (the instance) picks the style block reader, and the child's end
                // position lets dispatchStyleOp realign afterwards.
                dispatchStyleOp(paraCountA, position);
            } else if (paraCountB == 5000) {
                // pendingPos is cleared before the scan so only an attachment inside this 5000
                // record can set it.
                pendingPos = -1;
                readEmbeddedRecords();
            } else if (paraCountB == 4026
                    && (mode == 4 || mode == 0)) {
                // The length in header[2] is halved to get the character count; a 30-byte record
                // reads 15 characters.
                String t = input.readString(
                        context.header[2] / 2, 1);
                // On slides only a name starting with "ActionItemSlide" matters. On masters and
                // layouts the text becomes the label, which relies on GridKey being a SlideLayout.
                if (mode == 4) {
                    if (t.startsWith("ActionItemSlide")) {
                        ((PresentationSlide) currentShape)
                                .setActionItem(true);
                    }
                } else
                    ((SlideLayout) currentShape).setLabel(t);
            } else if (paraCountB == 1058
                    && !newFormat) {
                // In the old format the layout is found by the read index and version together
                // with the master id and slide key. The 2 bytes after the two numbers are skipped.
                int idx = (int) input.readLong();
                int ver = input.readUnsignedShort();
                SlideLayout e = styleReader.findLayout(idx, ver,
                        lastShapeId, ((PresentationSlide) currentShape).getItemKey());
                ((PresentationSlide) currentShape).setLayoutIdRaw(e
                        .getIndex());
                ((PresentationSlide) currentShape).setLayoutModel(e);
                input.skipBytes(2);
            } else if (paraCountB == 1053
                    && !newFormat) {
                SlideLayout e = styleReader.getLayout(lastShapeId,
                        ((PresentationSlide) currentShape).getItemKey());
                ((PresentationSlide) currentShape).setLayoutIdRaw(e
                        .getIndex());
                ((PresentationSlide) currentShape).setLayoutModel(e);
            } else if (paraCountB == 1038 && !newFormat) {
                theme = styleReader.readTheme(context.header[2]);
            } else if (paraCountB == 1039 && !newFormat) {
                colorIndexById = FormatUtils.buildThemeColorIndexes(styleReader.readHandles(context.header[2]));
            }

            // A negative end position ends the loop instead of seeking backwards.
            if (position < 0)
                position = size;
            dataStream.seekTo(position);
        }
        // Old-format slides that got no layout from 1058 or 1053 records receive the default one
        // for their master.
        if (mode == 4 && !newFormat) {
            //设置默认的布局信息
            if (((PresentationSlide) currentShape).getLayout() == null) {
                SlideLayout e = styleReader.getLayout(lastShapeId,
                        ((PresentationSlide) currentShape).getItemKey());
                ((PresentationSlide) currentShape).setLayoutIdRaw(e
                        .getIndex());
                ((PresentationSlide) currentShape).setLayoutModel(e);
            }
            if (theme != null) {
                ColorPalette g = theme.getPalette();
                ColorPalette g2 = currentShape.getPalette();
                // The theme palette replaces the slide's palette only when styleReader reports it
                // compatible. Otherwise the id list is cleared and the slide keeps its palette.
                if (styleReader.isCompatible(g, colorIndexById == null ? currentShape
                        .getAttr()
                        : colorIndexById, g2, 8)) {
                    currentShape.setPalette(g);
                    currentShape.setIdList(colorIndexById);
                } else
                    currentShape.setIdList(null);
            }
        }
    }

    /**
     * Walks nested 5001, 5002 and 5003 containers, recursing into each following sibling. 5003
     * bodies set pendingPos and apply comment, flag and header/footer records, and a later 5003 is
     * listed in listA. Any other header is pushed back by seeking to refPos, so the caller sees
     * it.
     */
    public void readEmbeddedRecords() throws IOException {
        int refPos = input.available();
        FormatUtils.readFormatHeader(input, context.header);
        int paraCountB = context.header[1];
        int paraCountA;
        int next;
        // A 5001 body is skipped whole using its byte length; the next header is then examined by
        // recursion.
        if (paraCountB == 5001) {
            input.skipBytes(context.header[2]);
            readEmbeddedRecords();
        } else if (paraCountB == 5002) {
            FormatUtils.readFormatHeader(input, context.header);
            paraCountB = context.header[1];
            paraCountA = context.header[2];
            next = context.header[3];
            input.seekTo(next);
            // Only when the header inside 5002 has length 16 is the following 5003 body read for
            // flags and comments.
            if (paraCountA == 16) {
                FormatUtils.readFormatHeader(input, context.header);
                paraCountB = context.header[1];
                paraCountA = context.header[2];
                next = context.header[3];
                if (paraCountB == 5003) {
                    // pendingPos points just after the 5003 header. Replay code seeks to
                    // pendingPos minus 8 to include that header.
                    pendingPos = input.available();
                    int count = 0;
                    while (input.available() < next) {
                        FormatUtils.readFormatHeader(input, context.header);
                        // Bit 0 of a 12010 value marks the shape through setFlag only for kinds 0
                        // and 1, which are cast to SlideLayout.
                        if (context.header[1] == 12010) {
                            int y = input.readCount();
                            if (BitFlags.isSet(y, 0)
                                    && (currentShape.getKind() == 0 || currentShape
                                            .getKind() == 1))
                                ((SlideLayout) currentShape)
                                        .setFlag(true);
                        } else if (context.header[1] == 12000) {
                            // count numbers the comments in this container from 0, giving each its
                            // order.
                            readCommentMeta(count++, context.header[3]);
                        } else if (context.header[1] == 1060) {
                            // Bit 0 turns on the master flag and 16062, bit 1 sets 16065, bit 2
                            // makes the footer visible, and bit 3 sets 16066.
                            byte bits = input.readByte();
                            if (BitFlags.isSet(bits, 0)) {
                                currentShape.setMaster(true);
                                currentShape.setFlag16062(true);
                            }
                            if (BitFlags.isSet(bits, 1))
                                currentShape.setFlag16065(true);
                            if (BitFlags.isSet(bits, 2))
                                currentShape.setFooterVisible(true);
                            if (BitFlags.isSet(bits, 3))
                                currentShape.setFlag16066(true);
                        }
                        input.seekTo(context.header[3]);
                    }
                    input.seekTo(next);
                    readEmbeddedRecords();
                }
            }
            FormatUtils.readFormatHeader(input, context.header);
            paraCountB = context.header[1];
            next = context.header[3];
            if (paraCountB == 5003) {
                // hasNestedMarker runs first and may consume a header even in the new format. In
                // the old format a 4013 header makes the record be skipped.
                if (!hasNestedMarker() || newFormat) {
                    if (listA == null)
                        listA = new IntList();
                    listA.add(input.available());
                    // 设置位置
                    int addr = groupCount * 18 + 18;
                    if (!newFormat) {
                        if (currentShape.isGrid()) {
                            addr = ((GridKey) currentShape)
                                    .getLayoutOffset();
                        } else if (currentShape.isGroupA()
                                || currentShape.isGroupB())
                            addr = ((SlideLayout) currentShape).getLayoutOffset();
                        else if (currentShape.isLinked()) {
                            SlideLayout e = styleReader.getLayout(
                                    lastShapeId, currentShape.getItemKey());
                            if (e != null)
                                addr = e.getLayoutOffset();
                        }
                    }
                    // listA grows by four values per record: position after the header, style slot
                    // address, end position and current fontCount.
                    listA.add(newFormat ? groupCount * 18 + 18 : addr);
                    listA.add(next);
                    listA.add(fontCount);
                } else {
                    input.seekTo(next);
                    return;
                }
            }
            input.seekTo(next);
        } else {
            input.seekTo(refPos);
        }
    }

    /**
     * Checks only group A and group B shapes. When the next header is 4013 the stream is rewound
     * and true is returned. For any other header the stream stays after it, and for other shapes
     * nothing is read.
     */
    private boolean hasNestedMarker() throws IOException {
        if (currentShape.isGroupA() || currentShape.isGroupB()) {
            int refPos = input.available();
            FormatUtils.readFormatHeader(input, context.header);
            if (context.header[1] == 4013) {
                input.seekTo(refPos);
                return true;
            }
        }
        return false;
    }

    /**
     * 读取注释元数据
     * @param mark
     * @param next
     * @throws IOException
     */
    private void readCommentMeta(int mark, int next) throws IOException {
        // Fills one Comment2 from the child records up to next and fills missing values with
        // defaults. The comment is then stamped with the order mark and the current slide index.
        Comment2 comment = new Comment2();
        while (input.available() < next) {
            FormatUtils.readFormatHeader(input, context.header);
            int kind = context.header[0];
            int paraCountB = context.header[1];
            int paraCountA = context.header[2];
            int recordEnd = context.header[3];
            // The instance in header[0] picks the field: 0 is the title, 16 the text and 32 the
            // label prefix. Other instances are ignored.
            if (paraCountB == 4026) {
                if (kind == 0) {
                    String s = input.readString(paraCountA / 2, 1);
                    comment.setTitle(s);
                } else if (kind == 16) {
                    String s = input.readString(paraCountA / 2, 1);
                    comment.setText(s);
                } else if (kind == 32) {
                    String s = input.readString(paraCountA / 2, 1);
                    comment.setLabelPrefix(s);
                }
            } else if (paraCountB == 12001) {
                int idx = (int) input.readLong();
                int yy = input.readUnsignedShort();
                int mm = input.readUnsignedShort();
                // 跳过星期
                input.readUnsignedShort();
                int dd = input.readUnsignedShort();
                int hh = input.readUnsignedShort();
                int mi = input.readUnsignedShort();
                int ss = input.readUnsignedShort();
                int ms = input.readUnsignedShort();
                // Fields are joined without zero padding, so month 3 is written as "3". Parsing
                // accepts this because pattern widths are ignored between separators, and a
                // millisecond value of 40 becomes 40 ms.
                long millesimals = parseDateMillis(yy + "-" + mm + "-" + dd
                        + "T" + hh + ":" + mi + ":" + ss + "." + ms);
                comment.setCreatedTime(millesimals);
                int x = input.readCount();
                int y = input.readCount();
                // The stored index is one less than the read value, so 1 becomes 0.
                comment.setIndex(idx - 1);
                // Offsets are divided by 576 and scaled by the screen resolution. A value of 576
                // gives one screen-resolution unit and 288 gives half.
                comment.setOffset(x / 576.0f * DlgUtility.screenResolution,
                        y / 576.0f * DlgUtility.screenResolution);
            }
            input.seekTo(recordEnd);
        }
        // An empty text and the fixed fallback title replace missing values. The label prefix
        // falls back to the title.
        if (comment.getText() == null)
            comment.setText("");
        if (comment.getTitle() == null)
            comment.setTitle("未知用户");
        if (comment.getLabelPrefix() == null)
            comment.setLabelPrefix(comment.getTitle());
        comment.setOrder(mark);
        // paraCount is raised only after a slide's records are read, so here it equals the index
        // of the slide that owns the comment.
        comment.setSlideIndex(paraCount);
        comment.setDocument(context.document);
        comment.assignSerial();
    }

    /**
     * 解析日期字符串，将其转换为毫秒数
     */
    private long parseDateMillis(String s) {
        // Returns 0 for text that ColorParser rejects and for strings that cannot be parsed. A new
        // formatter is created per call and uses the default time zone.
        try {
            if (!ColorParser.hasText(s))
                return 0L;
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date d = format.parse(s);
            return d.getTime();
        } catch (ParseException ex) {
            return 0L;
        }
    }

    /**
     * 读取大纲级别
     * @param mark
     * @param next
     * @throws IOException
     */
    protected void readOutlineLevels(int mark, int next) throws IOException {
        // Reads sibling 4013 records until next, recursing once per record. The header's instance
        // chooses the start level and the table-50 slot offset, shifted by 9 or 10 in the new
        // format. With mark 36, instance 0 reads from slot 45 and instance 16 from slot 46.
        FormatUtils.readFormatHeader(input, context.header);
        final int kind = context.header[0];
        final int paraCountB = context.header[1];
        final int paraCount = context.header[3];
        if (paraCountB == 4013) {
            if (kind == 0)
                readCharStyles(false, 0, newFormat ? mark + 9 : mark);
            else if (kind == 16)
                readCharStyles(false, 1, newFormat ? mark + 10 : mark + 1);
            else if (kind == 32 && groupCount <= 2)
                readCharStyles(false, 1, 10);
            else if (kind == 80)
                readCharStyles(true, 1, mark + 1);
            else if (kind == 96)
                readCharStyles(false, 0, mark);
        }
        input.seekTo(paraCount);
        if (input.available() < next) {
            readOutlineLevels(mark, next);
        }
    }

    /**
     * The raw attributes at table-50 slot idx carry attribute -10, an index into table 53. That
     * index is kept in lastIndex so readCharStyles can write the changed paragraph back to the
     * same place.
     */
    private Paragraph getCharStyle(int idx) {
        final short[] data = (short[]) context.rootSlide.getEntry(50, idx);
        lastIndex = textAttr.getAttrValue(data, -10);
        return (Paragraph) context.rootSlide.getEntry(53, lastIndex);
    }

    private void readCharStyles(boolean checkFlag, int pos, int offset)
            throws IOException {
        // The count is read as a short and shifted by pos. With pos 1 and count 3 the loop visits
        // indexes 1 to 3, which map to slots offset, offset+1 and offset+2.
        short size = (short) (input.readShort() + pos);
        for (int index = pos; index < size; index++) {
            Paragraph cp = getCharStyle(offset + index - pos);
            // With checkFlag the paragraph is cloned, so a slot without its own entry gets a new
            // one instead of changing the shared paragraph.
            if (checkFlag)
                cp = (Paragraph) cp.clone();
            FormatUtils.readFormatHeader(input, context.header);
            if (context.header[1] == 896 || context.header[1] == 640) {
                if (cp == null)
                    cp = new Paragraph(-1);
                // After the header the stream steps back 4 bytes to test for 0xffff. Numbered
                // bullets then take their type and start number from the record.
                input.seekTo(input.available() - 4);
                if (input.readUnsignedShort() == 0xffff) {
                    input.skipBytes(2);
                    short value = input.readShort();
                    int count = input.readUnsignedShort();
                    cp.setType(FormatUtils.toBulletType(value));
                    cp.setStartNumber(count);
                    // Values 12, 10 and 8 use bulletFont(false); every other value uses
                    // bulletFont(true).
                    if (value != 12 && value != 10 && value != 8) {
                        cp.setBulletFont(context.bulletFont(true));
                    } else {
                        cp.setBulletFont(context.bulletFont(false));
                    }
                    cp.setBulletChars(context.bulletChars(value));
                    // Attribute 106 is removed from the paragraph's attributes before they are
                    // stored back.
                    AttributeSet2 rr = new AttributeSet2(cp.getTabStops());
                    rr.removeAttribute(106);
                    cp.setAttrs(rr.getRawAttributes(null));
                    input.skipBytes(4);
                } else {
                    // Without the numbered marker, header[2] indexes the loader's symbol fonts; an
                    // index out of range leaves the paragraph unchanged. The tail skipped is 10
                    // bytes for 896 records and 6 for 640.
                    if (context.symbolFonts != null
                        && context.header[2] < context.symbolFonts.size()) {
                        cp.setKind((byte) 0x17);
                        cp.setSymbol(true);
                        cp.setCustom((true));
                        cp.setFontName(
                            (String) context.symbolFonts.get(context.header[2]));
                    }
                    if (context.header[1] == 896)
                        input.skipBytes(10);
                    else
                        input.skipBytes(6);
                }
                if (checkFlag) {
                    final int endPos = offset + index - pos;
                    final short[] data = (short[]) context.rootSlide
                            .getEntry(50, endPos);
                    // A slot with no attribute -10 of its own gets a fresh paragraph and a stub
                    // pair in tables 52 and 53. The slot's attributes are then pointed at the new
                    // index.
                    if (!SprmUtil.contains(data, -10)) {
                        final AttributeSet2 rect = new AttributeSet2(data);
                        final Paragraph charStyle = (Paragraph) cp.clone();
                        int newIndex = context.rootSlide.newEntryIndex(52, 52);
                        ParagraphStub p =
                            (ParagraphStub) ((ParagraphStub) context.rootSlide
                                .getEntry(52, lastIndex)).clone();
                        // Each cloned stub receives a new id from the loader's shared counter.
                        p.setId(++context.lineCountHolder);
                        context.rootSlide.setValue(52, newIndex, p);
                        context.rootSlide.setValue(53, newIndex, charStyle);
                        textAttr.setStyleType(rect, (byte) 0);
                        textAttr.setStyleIndex(rect, newIndex);
                        context.rootSlide.setValue(50, endPos, rect.getRawAttributes(textObject));
                    } else {
                        context.rootSlide.setValue(53, lastIndex, cp);
                    }
                } else {
                    // Without checkFlag the paragraph at lastIndex is replaced, which affects
                    // every slot sharing that index.
                    context.rootSlide.setValue(53, lastIndex, cp);
                }
            }
        }
    }

    /**
     * 读取调色板
     * @return 读取到的调色板
     * @throws IOException
     */
    public ColorPalette readPalette() throws IOException {
        ColorPalette palette = new ColorPalette();
        // Eight colors are read as three ints each, then one skipped byte. Slots 8 to 11 copy
        // slots 0, 1, 4 and 5, so slot 10 always equals slot 4.
        for (int index = 0; index < 8; index++) {
            int red = input.readInt();
            int green = input.readInt();
            int blue = input.readInt();
            input.skipBytes(1);
            palette.setColor(index, ColorUtil.getColor(red, green, blue));
        }
        palette.setColor(8, palette.getColor(0));
        palette.setColor(9, palette.getColor(1));
        palette.setColor(10, palette.getColor(4));
        palette.setColor(11, palette.getColor(5));
        return palette;
    }

    /**
     * 读取形状头
     * @throws IOException
     */
    public void readShapeHeader() throws IOException {
        // The fixed field order is a type value, eight byte arguments, the master id, 4 skipped
        // bytes and a flag short. Reordering any read would shift all later fields.
        final int[] nargs = new int[8];
        int y = input.readCount();
        for (int index = 0; index < 8; index++)
            nargs[index] = input.readByte();
        // lastShapeId is the raw master id. readSubRecords, readFillColor and createObject use it
        // to find the master's slots and palette.
        lastShapeId = input.readCount();
        input.skipBytes(4);
        // A clear bit 0 activates the shape. Bit 1 sets pendingFlag, so readFillColor inherits the
        // master's palette. Bit 2 sets inlineFlag, except while reading masters or layouts.
        short mask = input.readShort();
        if (!BitFlags.isSet(mask, 0))
            currentShape.setActive(true);
        if (BitFlags.isSet(mask, 1))
            pendingFlag = true;
        if (!(mode == 0 || mode == 1)) {
            inlineFlag = BitFlags.isSet(mask, 2);
        }
        if (currentShape.getKind() == 4) {
            // For kind-4 shapes the type and arguments become a LayoutRecord transform. Type 1
            // with arguments 14, 0 is rewritten to 13, 14 first.
            if (y == 1 && nargs[0] == 14 && nargs[1] == 0) {
                nargs[0] = 13;
                nargs[1] = 14;
            }
            transform = new LayoutRecord();
            transform.setType(y);
            transform.setValues(nargs);
            currentShape.setTransform(transform);
            // In the new format a type of 0 marks the slide as needing layout. inheritProperties
            // then switches its inherited header and footer flags off.
            if (newFormat && y == 0) {
                ((PresentationSlide) currentShape).setNeedsLayout(true);
            }
        }
    }

    /**
     * 读取文本样式
     * @throws IOException
     */
    private void readTextStyle() throws IOException {
        // The id is reduced by 256, the same reduction readHeader applies, so it matches the keys
        // that createObject stored in paraIndexMap. The notes page takes its slide's layer and is
        // stored at table 105 only when an active notes template exists.
        int y = input.readCount() - 256;
        Object propId = paraIndexMap.get(y);
        if (propId != null) {
            currentShape.setLayer2(((Integer) propId).intValue());
            if (paraIndexMap.get(y) != null && document.getActiveObject() != null) {
                context.document.setValue(105,
                        ((Integer) propId).intValue(), currentShape);
            }
        }
        // Bits 0 and 1 of the flag short have the same meaning as in readShapeHeader. They are
        // ignored when no current shape exists.
        y = input.readShort();
        if (currentShape != null) {
            if ((y & 1) != 1)
                currentShape.setActive(true);
            if ((y & 2) == 2)
                pendingFlag = true;
        }
    }

    /**
     * 读取填充颜色信息
     */
    public void readFillColor() throws IOException {
        // Instance 16 is the object's own palette and instance 96 an extra color scheme for the
        // master's list. Any other instance reads nothing.
        if (context.header[0] == 16) {
            // An object that inherits its palette reads no bytes here; readSubRecords then skips
            // the record body.
            if (pendingFlag && mode != 0 && mode != 1 && mode != 6) {
                if (mode == 5) {
                    PageTemplate base = document.getActiveObject();
                    if (base != null) {
                        shapeBuilder.paletteIndex = base.getSlot();
                    }
                } else {
                    // Slides reuse the palette index published for their master. An unknown master
                    // gives -1.
                    Integer idx = (Integer) shapeBuilder.fontTable
                            .get(lastShapeId);
                    if (idx != null)
                        shapeBuilder.paletteIndex = idx.intValue();
                    else
                        shapeBuilder.paletteIndex = -1;
                }
            } else {
                // Masters, layouts and mode 6 publish the index of the palette they read under
                // their own id, so slides can find it through lastShapeId.
                shapeBuilder.paletteIndex = currentShape
                        .setPalette(readPalette());
                if (mode == 0 || mode == 1 || mode == 6)
                    shapeBuilder.fontTable.put(styleIndex,
                            shapeBuilder.paletteIndex);

            }
        } else if (context.header[0] == 96
                && pendingShapes != null) {
            pendingShapes.add(readPalette());
        }
    }

    /**
     * 根据记录类型，将其分配给不同的处理函数进行处理
     * @param records 记录类型
     * @param paramInt1 处理后跳转的位置
     * @throws IOException
     */
    public void dispatchStyleOp(int records, int paramInt1) throws IOException {
        // records is the header's instance and picks the style block reader. Unknown instances
        // read nothing. The final seek to the record end keeps the outer loop aligned even when a
        // block reads less than the record holds.
        switch (records) {
            case 0:
                readAttrBlock0();
                break;
            case 16:
                readAttrBlock16();
                break;
            case 32:
                // groupCount starts at 1 and is raised only after the first master is read.
                // Instance-32 blocks are therefore applied for the first master only.
                if (groupCount < 2)
                    readAttrBlock32();
                break;
            case 80:
                readAttrBlock80();
                break;
            case 96:
                readAttrBlock96();
                break;
            case 112:
                readAttrBlock112();
                break;
            case 128:
                readAttrBlock128();
                break;
            default:
                break;
        }
        input.seekTo(paramInt1);
    }

    /**
     * 添加属性
     * @throws IOException
     */
    public void readAttrBlock0() throws IOException {
        input.skipBytes(2);
        charStyle = new Paragraph(-1);
        shapeBuilder.resetLayoutState();
        readCharProps(0, true, false);
        readParaProps(true, false);
        // Level 0 is written to the base slot of the current block: groupCount 1 gives 1 * 18 + 27
        // = 45. The old format uses the grid's own layout offset.
        int offset = newFormat ? groupCount * 18 + 27 : ((GridKey) currentShape).getLayoutOffset();
        context.rootSlide.setValue(50, offset, rect.getRawAttributes(textObject));
    }

    public void readAttrBlock16() throws IOException {
        input.skipBytes(2);
        // Levels 1 to 5 go to offset+1 to offset+5, which is 46 to 50 when groupCount is 1. Levels
        // 6 to 8 are copies of level 5.
        int offset = newFormat ? groupCount * 18 + 27 : ((GridKey) currentShape).getLayoutOffset();
        charStyle = new Paragraph(-1);
        shapeBuilder.resetLayoutState();
        for (int i = 1; i < 6; i++) {
            // From level 2 on, the bullet paragraph and symbol run are cloned from the previous
            // level, so bullet settings not given in the stream carry over.
            if (i > 1) {
                charStyle = (Paragraph) charStyle.clone();
                shapeBuilder.symbolRun = new AttributeSet2(charStyle
                        .getTabStops());
            }
            readCharProps(i, true, false);
            readParaProps(true, false);
            context.rootSlide.setValue(50, offset + i, rect
                    .getRawAttributes(textObject));
        }
        // Levels 6 to 8 are not stored in the stream. Each is a clone of the previous set with
        // only the outline level changed.
        for (int i = 6; i < 9; i++) {
            rect = (AttributeSet2) rect.clone();
            textAttr.setOutlineLevel(rect, i);
            context.rootSlide.setValue(50, offset + i, rect
                    .getRawAttributes(textObject));
        }
        // charStyle is cleared so a later reader starts with a fresh bullet paragraph.
        charStyle = null;
    }

    public void readAttrBlock32() throws IOException {
        input.skipBytes(2);
        charStyle = new Paragraph(-1);
        shapeBuilder.resetLayoutState();
        for (int i = 1; i < 6; i++) {
            if (i > 1) {
                charStyle = (Paragraph) charStyle.clone();
                shapeBuilder.symbolRun = new AttributeSet2(charStyle
                        .getTabStops());
            }
            readCharProps(i, false, false);
            readParaProps(true, false);
            // This block writes fixed slots 10 to 17 regardless of group, reading character
            // properties without caching indents.
            context.rootSlide.setValue(50, i + 9, rect
                    .getRawAttributes(textObject));
        }
        for (int i = 6; i < 9; i++) {
            rect = (AttributeSet2) rect.clone();
            textAttr.setOutlineLevel(rect, i);
            context.rootSlide.setValue(50, i + 9, rect
                    .getRawAttributes(textObject));
        }
    }

    /**
     * inGroup stops readCharProps from replacing rect, so each level keeps the parent link set
     * here. readParaProps with true as its second argument applies only the attributes named in
     * the mask.
     */
    public void readAttrBlock80() throws IOException {
        inGroup = true;
        input.skipBytes(2);
        // With groupCount 1 the offset is 36, so levels 1 to 5 land in slots 37 to 41 and inherit
        // from slots 46 to 50.
        int offset = newFormat ? groupCount * 18 + 18 : ((GridKey) currentShape).getLayoutOffset();
        for (int i = 1; i < 6; i++) {
            charStyle = null;
            shapeBuilder.resetLayoutState();
            input.skipBytes(2);
            int j = offset + i;
            rect = new AttributeSet2();
            textAttr.setParentStyle(rect, newFormat ? j + 9 : j);
            readCharProps(i, true, false);
            readParaProps(false, true);
            // In the old format the level style goes 9 slots higher and is also queued in
            // pendingSpans, which must already exist.
            if (newFormat) {
                context.rootSlide.setValue(50, j, rect
                        .getRawAttributes(textObject));
            } else {
                context.rootSlide.setValue(50, j + 9, rect
                        .getRawAttributes(textObject));
                pendingSpans.addElement(rect);
            }
        }
        for (int i = 6; i < 9; i++) {
            rect = (AttributeSet2) rect.clone();
            textAttr.setOutlineLevel(rect, i);
            int j = offset + i;
            context.rootSlide.setValue(50,
                    newFormat ? j : j + 9, rect.getRawAttributes(textObject));
        }
        inGroup = false;
    }

    /**
     * Reads the single level-0 entry into the block start, 36 when groupCount is 1, with its
     * parent 9 slots up. The old format writes 9 slots higher and puts the set first in
     * pendingSpans.
     */
    public void readAttrBlock96() throws IOException {
        charStyle = null;
        shapeBuilder.resetLayoutState();
        inGroup = true;
        int offset = newFormat ? groupCount * 18 + 18 : ((GridKey) currentShape).getLayoutOffset();
        // This block skips 4 bytes where the other blocks skip 2, before the character properties.
        input.skipBytes(4);
        rect = new AttributeSet2();
        textAttr.setParentStyle(rect, newFormat ? offset + 9 : offset);
        readCharProps(0, true, false);
        readParaProps(false, true);
        if (newFormat) {
            context.rootSlide.setValue(50, offset, rect
                    .getRawAttributes(textObject));
        } else {
            context.rootSlide.setValue(50, offset + 9, rect
                    .getRawAttributes(textObject));
            pendingSpans.insertElementAt(rect, 0);
        }
        inGroup = false;
    }

    /**
     * Only the font sizes of levels 1 to 5 are kept from this block. Each level appends savedFlag
     * to tabStops, and -1 marks a level without a size. If level 3 alone has size 20, the list
     * grows by -1, -1, 20, -1, -1.
     */
    public void readAttrBlock112() throws IOException {
        input.skipBytes(2);
        for (int i = 1; i < 6; i++) {
            savedFlag = -1;
            input.skipBytes(2);
            readCharProps(i, false, false);
            readParaProps(false, false);
            if (tabStops != null)
                tabStops.add(savedFlag);
        }
    }

    /**
     * Same as readAttrBlock112: five more sizes are appended, so a master with both blocks ends
     * with ten entries.
     */
    public void readAttrBlock128() throws IOException {
        input.skipBytes(2);
        for (int i = 1; i < 6; i++) {
            savedFlag = -1;
            input.skipBytes(2);
            readCharProps(i, false, false);
            readParaProps(false, false);
            if (tabStops != null)
                tabStops.add(savedFlag);
        }
    }

    /**
     * Like readAttrBlock32, but the level styles go to fixed slots 1 to 8, with indents not cached
     * and level-1 bullets off unless set.
     */
    public void readAttrBlock144() throws IOException {
        input.skipBytes(2);
        charStyle = new Paragraph(-1);
        shapeBuilder.resetLayoutState();
        for (int i = 1; i < 6; i++) {
            if (i > 1) {
                charStyle = (Paragraph) charStyle.clone();
                shapeBuilder.symbolRun = new AttributeSet2(charStyle
                        .getTabStops());
            }
            readCharProps(i, false, true);
            readParaProps(true, false);
            context.rootSlide.setValue(50, i, rect
                    .getRawAttributes(textObject));
        }
        for (int i = 6; i < 9; i++) {
            rect = (AttributeSet2) rect.clone();
            textAttr.setOutlineLevel(rect, i);
            context.rootSlide.setValue(50, i, rect
                    .getRawAttributes(textObject));
        }
    }

    /**
     * 读取字符的属性
     * @param flag 级别
     * @param paraCount 是否缓存缩进值
     * @param paraCountA 是否按一级项目符号处理
     * @throws IOException
     */
    private void readCharProps(int flag, boolean paraCount, boolean paraCountA)
            throws IOException {
        // The order of the conditional reads below must follow the stream layout. Each set bit of
        // maskBit consumes its bytes at exactly this point.
        boolean inValue = false;
        // Outside a group, levels 0 and 1 start an empty set, while deeper levels clone the
        // previous level's set and inherit what the stream leaves out.
        if (!inGroup) {
            if (charStyle == null) {
                charStyle = new Paragraph(-1);
                shapeBuilder.resetLayoutState();
            }
            if (flag != 0 && flag != 1)
                rect = (AttributeSet2) rect.clone();
            else
                rect = new AttributeSet2();
        }
        textAttr.setOutlineLevel(rect, flag);
        textAttr.setFontHint(rect, 6);
        textAttr.setScriptHint(rect, 7);
        int maskBit = input.readCount();
        // 0x10000 means no flag short was read. A short read through readShort ranges from -32768
        // to 32767, so it can never equal this value.
        int maskBit2 = 0x10000;
        if ((maskBit & 0xf) != 0) {
            maskBit2 = input.readShort();
            hasFlags = BitFlags.isSet(maskBit2, 2);
            // With mask bit 0, bit 0 of the flag short switches the bullet on and any other value
            // switches it off. Without hasFlags, the symbol run's attributes -303 and -7 are
            // removed or a new run is started.
            if (BitFlags.isSet(maskBit, 0)) {
                if (BitFlags.isSet(maskBit2, 0)) {
                    if (charStyle == null) {
                        charStyle = new Paragraph(-1);
                    }
                    charStyle.setKind((byte) 0x17);
                    textAttr.setNoBullet(rect, false);
                } else {
                    textAttr.setNoBullet(rect, true);
                }
                if (!hasFlags) {
                    if (shapeBuilder.symbolRun == null) {
                        shapeBuilder.symbolRun = new AttributeSet2();
                    } else {
                        shapeBuilder.symbolRun.removeAttribute(-303);
                        shapeBuilder.symbolRun.removeAttribute(-7);
                    }
                }
            } else if (paraCountA && flag == 1) {
                textAttr.setNoBullet(rect, true);
            }
        } else if (paraCountA && (maskBit & 0xff) != 0 && flag == 1) {
            textAttr.setNoBullet(rect, true);
        }
        // The bullet character defaults to U+2022. Bit 7 reads an explicit character; otherwise
        // the paragraph's first character is reused.
        final char[] chars = new char[] { '\u2022' };
        if (BitFlags.isSet(maskBit, 7)) {
            if (charStyle == null) {
                charStyle = new Paragraph(-1);
            }
            chars[0] = (char) input.readShort();
        } else {
            if (charStyle != null) {
                char[] cs = charStyle.getText();
                if (cs.length >= 1) {
                    chars[0] = cs[0];
                }
            }
        }
        // Level 1 forgets the previous font, so a font from an earlier master's levels does not
        // carry into this one.
        if (flag == 1) {
            if (lastFont != null) {
                lastFont = null;
            }
        }
        int maskBit3 = -1;
        if (BitFlags.isSet(maskBit, 4)) {
            if (charStyle == null) {
                charStyle = new Paragraph(-1);
            }
            final short fontIndex = input.readShort();
            // A font index outside the data source's string list is ignored and leaves lastFont
            // unchanged.
            if (fontIndex >= 0 && fontIndex < ctx.strings.size()) {
                final String string = (String) ctx.strings
                        .get(fontIndex);
                lastFont = string;
                // The character run is written with the font when no flag short was read and the
                // run already has attribute 106, or when flag bit 1 is set. Otherwise attribute
                // 106 is removed from the run.
                if (maskBit2 == 0x10000
                        && SprmUtil.contains(shapeBuilder.symbolRun, 106)
                        || BitFlags.isSet(maskBit2, 1)) {
                    FormatUtils.writeCharRun(chars[0], textAttr,
                            string, shapeBuilder.symbolRun);
                } else {
                    shapeBuilder.symbolRun.removeAttribute(106);
                }
            }
        } else if (!BitFlags.isSet(maskBit2, 1)
                && (BitFlags.isSet(maskBit, 1)
                        || BitFlags.isSet(maskBit2, 1) || lastFont == null)) {
            if (maskBit2 == 0x10000 || BitFlags.isSet(maskBit2, 1)) {
                if (BitFlags.isSet(maskBit, 7)
                        && FontUtils.isInCharset(chars[0], false, 65)) {
                    final String typeface = textAttr
                            .getAsianFontName(shapeBuilder.symbolRun);
                    textAttr.setAsianFontName(shapeBuilder.symbolRun, typeface);
                }
            } else {
                shapeBuilder.symbolRun.removeAttribute(106);
            }
        } else {
            // Without a font index of its own, the character run reuses the last font read for an
            // earlier level.
            FormatUtils.writeCharRun(chars[0], textAttr, lastFont,
                    shapeBuilder.symbolRun);
        }
        // A U+2022 or U+2013 bullet whose font is one of the four listed typefaces is flagged, and
        // its style index is recorded in context.bufferB below.
        if (chars[0] == '\u2022' || chars[0] == '\u2013') {
            final String typeface = textAttr.getAsianFontName(shapeBuilder.symbolRun);
            if (typeface.equals("Wingdings")
                    || typeface.equals("Monotype Sorts")
                    || typeface.equals("Symbol")
                    || typeface.equals("Times New Roman")) {
                inValue = true;
            }
        }
        if (charStyle != null) {
            if (BitFlags.isSet(maskBit, 7)) {
                charStyle.setText(chars);
            }
        }
        if (BitFlags.isSet(maskBit, 6)) {
            if (charStyle == null) {
                charStyle = new Paragraph(-1);
            }
            // The extra value is read when flag bit 3 is set, or when no flag short was read and
            // the value is not already -1. Otherwise its 2 bytes are skipped and -1 is stored,
            // which adds the style index to context.bufferA below.
            if (BitFlags.isSet(maskBit2, 3)
                    || (maskBit2 == 0x10000 && charStyle.getExtraInt() != -1)) {
                charStyle.setExtraInt(input.readShort());
            } else {
                input.skipBytes(2);
                charStyle.setExtraInt(-1);
            }
        }
        if (flag == 1) {
            if (pendingBullet != null)
                pendingBullet = null;
        }
        if (BitFlags.isSet(maskBit, 5)) {
            if (charStyle == null) {
                charStyle = new Paragraph(-1);
            }
            // With hasFlags, a scheme color index from 0 to 7 goes to setColorAndLineStyle, and
            // anything else becomes an explicit color.
            if (hasFlags) {
                context.readFillColor(input);
                if (context.fileType >= 0
                        && context.fileType <= 7) {
                    textAttr.setColorAndLineStyle(shapeBuilder.symbolRun,
                            context.fileType, null);
                    shapeBuilder.symbolRun.removeAttribute(-303);
                } else {
                    textAttr.setColor(shapeBuilder.symbolRun,
                            context.background);
                    shapeBuilder.symbolRun.removeAttribute(-7);
                }
            } else {
                // Without hasFlags only level 1 keeps its color, as an Integer index or a Color,
                // for level 2 to reuse. Other levels skip the 4 color bytes.
                if (flag == 1) {
                    context.readFillColor(input);
                    if (context.fileType >= 0
                            && context.fileType <= 7) {
                        pendingBullet = (int) context.fileType;
                    } else {
                        pendingBullet = context.background;
                    }
                } else {
                    input.skipBytes(4);
                }
                if (!paraCountA) {
                    shapeBuilder.symbolRun.removeAttribute(-7);
                    shapeBuilder.symbolRun.removeAttribute(-303);
                }
            }
        } else {
            // Level 2 with no color bit of its own but with hasFlags takes the color saved from
            // level 1.
            if (flag == 2 && pendingBullet != null
                    && hasFlags) {
                if (pendingBullet instanceof Color) {
                    textAttr.setColor(shapeBuilder.symbolRun,
                            (Color) pendingBullet);
                } else {
                    textAttr.setColorAndLineStyle(shapeBuilder.symbolRun,
                            ((Integer) pendingBullet).intValue(), null);
                }
            }
        }
        // The set and paragraph are registered with the builder, and the returned index goes into
        // the loader's lists of special bullets.
        if (charStyle != null) {
            int index = shapeBuilder.indexOfAttr(rect, charStyle);
            if (charStyle.getExtraInt() == -1) {
                if (context.bufferA == null)
                    context.bufferA = new IntList(30);
                context.bufferA.add(index);
            }
            if (inValue) {
                if (context.bufferB == null) {
                    context.bufferB = new IntList(30);
                }
                context.bufferB.add(index);
            }
        }
        if (BitFlags.isSet(maskBit, 11)) {
            textAttr.setAlignment(rect, input.readShort());
        }
        if (BitFlags.isSet(maskBit, 12)) {
            final int data = input.readShort();
            // Negative values are taken as an absolute amount capped at 3064 and divided by 8: -96
            // gives 12.0 and -4000 gives 383.0 under rule 4.
            if (data < 0) {
                int theInt = Math.abs(data);
                if (theInt > 3064) {
                    theInt = 3064;
                }
                textAttr.setLineSpacingRule(rect, 4);
                textAttr.setLineSpacing(rect, theInt / 8.0f);
            } else if (data == 100) {
                textAttr.setLineSpacingRule(rect, 0);
            } else if (data == 150) {
                textAttr.setLineSpacingRule(rect, 1);
            } else if (data == 200) {
                textAttr.setLineSpacingRule(rect, 2);
            } else {
                textAttr.setLineSpacingRule(rect, 5);
                textAttr.setLineSpacing(rect, data / 100.0f);
            }
        }
        if (BitFlags.isSet(maskBit, 13)) {
            // Values of zero or less are divided by 8 after taking the absolute value, so -48
            // gives 6.0. Positive values count lines in hundredths, so 50 gives 0.5. The
            // space-after field below uses the same rule.
            short sk = input.readShort();
            if (sk <= 0) {
                textAttr.setSpaceBefore(rect, Math.abs(sk) / 8.0f);
            } else {
                textAttr.setSpaceBeforeLines(rect, sk / 100.0f);
            }
        }
        if (BitFlags.isSet(maskBit, 14)) {
            short oh = input.readShort();
            if (oh <= 0) {
                textAttr.setSpaceAfter(rect, Math.abs(oh) / 8.0f);
            } else {
                textAttr.setSpaceAfterLines(rect, oh / 100.0f);
            }
        }
        // A missing half of the indent pair comes from the per-level cache in spacing. The cache
        // is updated only when the second argument is true.
        if (BitFlags.isSet(maskBit, 8) || BitFlags.isSet(maskBit, 10)) {
            float maxHeight;
            if (BitFlags.isSet(maskBit, 8)) {
                maxHeight = input.readUnsignedShort() / 8.0f;
            } else {
                maxHeight = spacing[flag][1];
            }
            float minHeight;
            if (BitFlags.isSet(maskBit, 10)) {
                minHeight = input.readShort() / 8.0f;
            } else {
                minHeight = spacing[flag][0];
            }
            if (paraCount) {
                spacing[flag][0] = minHeight;
                spacing[flag][1] = maxHeight;
            }
            // Example: a first value of 36 with a second value of 0 gives left indent 0, type 1
            // and special indent 36. Values 0 and 36 give left indent 0, type 2 and special indent
            // 36.
            if (minHeight > maxHeight) {
                textAttr.setLeftIndent(rect, maxHeight);
                textAttr.setSpecialIndentType(rect, 1);
                textAttr.setSpecialIndent(rect, minHeight - maxHeight);
            } else {
                textAttr.setLeftIndent(rect, minHeight);
                textAttr.setSpecialIndentType(rect, 2);
                textAttr.setSpecialIndent(rect, maxHeight - minHeight);
            }
        }
        if (BitFlags.isSet(maskBit, 15)) {
            input.skipBytes(2);
        }
        // Bit 20 carries a count followed by four bytes per entry, so a count of 3 skips 12 bytes.
        if (BitFlags.isSet(maskBit, 20)) {
            final int value = input.readShort();
            input.skipBytes(value * 4);
        }
        if (BitFlags.isSet(maskBit, 16)) {
            textAttr.setFontAlign(rect, FormatUtils.toFontAlign(input.readShort()));
        }
        if (BitFlags.isSet(maskBit, 17) || BitFlags.isSet(maskBit, 18)
                || BitFlags.isSet(maskBit, 19)) {
            // Bits 17 to 19 share one short. Bit 0 sets kinsoku, bit 1 turns word wrap off, and
            // bit 2 sets overflow punctuation.
            final short mask = input.readShort();
            if (BitFlags.isSet(maskBit, 17)) {
                textAttr.setKinsoku(rect, BitFlags.isSet(
                        mask, 0));
            }
            if (BitFlags.isSet(maskBit, 18)) {
                textAttr.setWordWrap(rect, !BitFlags.isSet(
                        mask, 1));
            }
            if (BitFlags.isSet(maskBit, 19)) {
                textAttr.setOverflowPunctuation(rect, BitFlags.isSet(
                        mask, 2));
            }
        }
        if (BitFlags.isSet(maskBit, 21)) {
            final int value = input.readShort();
            textAttr.setDirection(rect, value);
        }
    }

    /**
     * 读取段落属性信息
     * @param paraCount 掩码为空时是否检查结束标记
     * @param paraCountA 是否只应用掩码中标记的属性
     * @throws IOException
     */
    private void readParaProps(boolean paraCount, boolean paraCountA)
            throws IOException {
        // Character formatting is read after readCharProps has filled the same rect.
        textAttr.setTextType(rect, 2);
        final int maskBit = input.readCount();
        if ((maskBit & 0xffff) != 0) {
            // When the second argument is false, all five styles are set from the flag short even
            // if their mask bits are clear. When true, only masked styles change, so inherited
            // values survive.
            final int flag = input.readShort();
            if (!paraCountA || (paraCountA && BitFlags.isSet(maskBit, 0))) {
                textAttr.setBold(rect, BitFlags.isSet(flag, 0));
            }
            if (!paraCountA || (paraCountA && BitFlags.isSet(maskBit, 1))) {
                textAttr.setItalic(rect, BitFlags.isSet(flag, 1));
            }
            if (!paraCountA || (paraCountA && BitFlags.isSet(maskBit, 2))) {
                // Underline is written as 2 when set and 0 otherwise.
                textAttr.setUnderline(rect, BitFlags.isSet(flag, 2) ? 2 : 0);
            }
            if (!paraCountA || (paraCountA && BitFlags.isSet(maskBit, 4))) {
                textAttr.setShadow(rect, BitFlags.isSet(flag, 4));
                if (BitFlags.isSet(flag, 4)) {
                    shapeBuilder.applyStyle(textAttr, rect);
                }
            }
            if (!paraCountA || (paraCountA && BitFlags.isSet(maskBit, 9))) {
                textAttr.setEmboss(rect, BitFlags.isSet(flag, 9));
            }
        } else if (paraCount && input.readShort() != 128) {
            input.seekTo(input.available() - 2);
        }
        int maskBit2 = -1;
        if (BitFlags.isSet(maskBit, 16)) {
            final int index = input.readShort();
            if (index >= 0 && index < ctx.strings.size()) {
                final String textureId = (String) ctx.strings.get(index);
                textAttr.setFontName(rect, textureId);
            }
        }
        int maskBit3 = -1;
        // An Asian font index outside the string list falls back to a fixed font name. Invalid
        // indexes for bits 16 and 22 are ignored.
        if (BitFlags.isSet(maskBit, 21)) {
            final int index = input.readShort();
            if (index >= 0 && index < ctx.strings.size()) {
                final String textureId = (String) ctx.strings.get(index);
                textAttr.setAsianFontName(rect, textureId);
            } else {
                textAttr.setAsianFontName(rect, "宋体");
            }
        }
        if (BitFlags.isSet(maskBit, 22)) {
            final int index = input.readShort();
            if (index >= 0 && index < ctx.strings.size()) {
                final String textureId = (String) ctx.strings.get(index);
                textAttr.setComplexFontName(rect, textureId);
            }
        }
        if (BitFlags.isSet(maskBit, 23)) {
            input.skipBytes(2);
        }
        // Sizes are clamped to 1 through 1638, so 0 becomes 1 and 2000 becomes 1638. The value
        // also stays in savedFlag for readAttrBlock112 and readAttrBlock128.
        if (BitFlags.isSet(maskBit, 17)) {
            savedFlag = input.readShort();
            if (savedFlag <= 0)
                savedFlag = 1;
            savedFlag = savedFlag > 1638 ? (short) 1638 : savedFlag;
            textAttr.setFontSize(rect, savedFlag);
            textAttr.setFontSizeCs(rect, savedFlag);
        }
        if (BitFlags.isSet(maskBit, 18)) {
            context.readFillColor(input);
            // A scheme index from 0 to 7 sets color and line style and removes -303. An explicit
            // color is stored with style index -1.
            if (context.fileType >= 0
                    && context.fileType <= 7) {
                textAttr.setColorAndLineStyle(rect, context.fileType, null);
                rect.removeAttribute(-303);
            } else {
                textAttr.setColor(rect, context.background);
                textAttr.setColorAndLineStyle(rect, -1, null);
            }
        }
        if (BitFlags.isSet(maskBit, 19)) {
            // Only the sign matters: 30 gives 1, -30 gives 2 and 0 gives 0.
            final short alignment = input.readShort();
            if (alignment > 0) {
                textAttr.setAttr297(rect, 1);
            } else if (alignment < 0) {
                textAttr.setAttr297(rect, 2);
            } else {
                textAttr.setAttr297(rect, 0);
            }
        }
    }

    /**
     * 读取绘制命令
     * @throws IOException
     */
    public void readDrawCommand() throws IOException {
        // The fixed read order is a long row, a long link id, the two alignment ints, a flag short
        // and a width int, then 3 skipped bytes.
        int row = (int) input.readLong();
        int p1 = (int) input.readLong();
        int col = input.readInt();
        int alignMinor = input.readInt();
        int flags = input.readUnsignedShort();
        int width = input.readInt();
        input.skipBytes(3);
        // Flags are applied first, so the zoom set for bit 8 below overrides the zoom 0 that
        // setFlagsFromValue sets when bit 4 is clear.
        setFlagsFromValue(flags);
        mapAlignment(col, alignMinor, width);
        // A linked name is kept once in context.linkNames and referenced by position. With "a" and
        // "b" stored, "b" gives index 1 and a new "c" is appended as 2.
        if (BitFlags.isSet(flags, 4) && p1 != 0
                && context.nameTable != null
                && context.nameTable
                        .get(ColorUtil
                                .box(p1)) != null) {
            String name = context.nameTable
                    .get(ColorUtil
                            .box(p1)).toString();
            if (context.linkNames == null) {
                context.linkNames = new Vector();
            }
            if (context.linkNames.contains(name)) {
                currentShape.setPendingIndex(context.linkNames
                        .indexOf(name));
            } else {
                context.linkNames.add(name);
                currentShape.setPendingIndex(context.linkNames
                        .size() - 1);
            }
        }
        if (BitFlags.isSet(flags, 8))
            currentShape.setZoom(1);
        currentShape.setRowSpan(row);
    }

    /**
     * 映射布局，其中主要用于定值的初始化，其中定位后续的布局与对齐方式
     */
    private void mapAlignment(int left, int right, int value) {
        // Maps the pair (right, left) to a layout type and level. An unknown right value gives
        // layout 19 with level 0, and an unlisted left value under a known right gives 0 and 0.
        // For example, right 4 with left 2 gives 10 and 2.
        int layout;
        int level;
        int measure;
        if (right == 2) {
            layout = 14;
            level = left == 1 ? 1 : 0;
        } else if (right == 27) {
            layout = 8;
            level = 0;
        } else if (right == 17) {
            layout = 8;
            level = 1;
        } else if (right == 18) {
            layout = 8;
            level = 2;
        } else if (right == 11) {
            layout = 8;
            level = left == 1 ? 3 : 4;
        } else if (right == 3) {
            layout = 13;
            level = left == 0 ? 0 : 1;
        } else if (right == 21) {
            layout = 17;
            level = left == 0 ? 0 : 1;
        } else if (right == 4) {
            layout = 10;
            switch (left) {
                case 0:
                    level = 1;
                    break;
                case 1:
                    level = 3;
                    break;
                case 2:
                    level = 2;
                    break;
                case 3:
                    level = 0;
                    break;
                case 4:
                    level = 5;
                    break;
                case 5:
                    level = 7;
                    break;
                case 6:
                    level = 4;
                    break;
                case 7:
                    level = 6;
                    break;
                default:
                    layout = 0;
                    level = 0;
                    break;
            }
        } else if (right == 0) {
            layout = 1;
            if (left == 0) {
                level = 0;
            } else if (left == 1) {
                level = 1;
            } else {
                layout = 0;
                level = 0;
            }
        } else if (right == 5) {
            layout = 12;
            level = 0;
        } else if (right == 23) {
            layout = 2;
            level = 0;
        } else if (right == 6) {
            layout = 2;
            level = 1;
        } else if (right == 22) {
            layout = 18;
            level = 2;
        } else if (right == 20) {
            layout = 3;
            switch (left) {
                case 0:
                    level = 1;
                    break;
                case 1:
                    level = 3;
                    break;
                case 2:
                    level = 2;
                    break;
                case 3:
                    level = 0;
                    break;
                default:
                    layout = 0;
                    level = 0;
                    break;
            }
        } else if (right == 8) {
            layout = 7;
            if (left == 0) {
                level = 0;
            } else {
                level = 1;
            }
        } else if (right == 13) {
            layout = 5;
            switch (left) {
                case 0:
                    level = 1;
                    break;
                case 1:
                    level = 0;
                    break;
                case 2:
                    level = 3;
                    break;
                case 3:
                    level = 2;
                    break;
                default:
                    layout = 0;
                    level = 0;
                    break;
            }
        } else if (right == 7) {
            layout = 9;
            switch (left) {
                case 0:
                    level = 1;
                    break;
                case 1:
                    level = 3;
                    break;
                case 2:
                    level = 2;
                    break;
                case 3:
                    level = 0;
                    break;
                case 4:
                    level = 5;
                    break;
                case 5:
                    level = 7;
                    break;
                case 6:
                    level = 4;
                    break;
                case 7:
                    level = 6;
                    break;
                default:
                    layout = 0;
                    level = 0;
                    break;
            }
        } else if (right == 19) {
            layout = 15;
            level = 2;
        } else if (right == 26) {
            // Here the layout depends on the left value too: 1 gives 15 with level 0, while 2, 3,
            // 4 and 8 give 16 with levels 1 to 4.
            switch (left) {
                case 1:
                    layout = 15;
                    level = 0;
                    break;
                case 2:
                    layout = 16;
                    level = 1;
                    break;
                case 3:
                    layout = 16;
                    level = 2;
                    break;
                case 4:
                    layout = 16;
                    level = 3;
                    break;
                case 8:
                    layout = 16;
                    level = 4;
                    break;
                default:
                    layout = 0;
                    level = 0;
                    break;
            }
        } else if (right == 10) {
            layout = 4;
            switch (left) {
                case 0:
                    level = 1;
                    break;
                case 1:
                    level = 3;
                    break;
                case 2:
                    level = 2;
                    break;
                case 3:
                    level = 0;
                    break;
                default:
                    layout = 0;
                    level = 0;
                    break;
            }
        } else if (right == 9) {
            layout = 4;
            switch (left) {
                case 4:
                    level = 5;
                    break;
                case 5:
                    level = 7;
                    break;
                case 6:
                    level = 4;
                    break;
                case 7:
                    level = 6;
                    break;
                default:
                    layout = 0;
                    level = 0;
                    break;
            }
        } else {
            layout = 19;
            level = 0;
        }
        currentShape.setLayoutType(layout);
        currentShape.setWidth(value);
        currentShape.setLevel(level);
        // The measure follows the width code: 0 gives 1000, 1 gives 750, and any other value gives
        // 500.
        if (value == 0) {
            measure = 1000;
        } else if (value == 1) {
            measure = 375 * 2;
        } else {
            measure = 500;
        }
        currentShape.setMeasure(measure);
    }

    /**
     * 根据相关的值设置相关的标志信息
     * @param flag
     */
    public void setFlagsFromValue(int flag) {
        // Bits 0, 6 and 10 set the three simple flags directly. Bit 2 requires the current shape
        // to be a PresentationSlide because of the cast.
        currentShape.setFlagA(BitFlags.isSet(flag, 0));
        if (BitFlags.isSet(flag, 2))
            ((PresentationSlide) currentShape)
                    .setFlag16069(true);
        currentShape.setFlagB(BitFlags.isSet(flag, 6));
        currentShape.setFlagC(BitFlags.isSet(flag, 10));
        if (!BitFlags.isSet(flag, 4))
            currentShape.setZoom(0);
    }

    /**
     * Decodes one header/footer block; flag picks the target. -1 applies it to the current slide,
     * 48 to the document followed by fixupShapes, and 64 to the active notes template. Exceptions
     * are swallowed, so a failed block keeps whatever was set before the failure.
     */
    protected void readTextPart(int length, int flag) {
        try {
            // The date value is derived from the builder's end position for notes and from its
            // pending position otherwise.
            int idx = FormatUtils
                    .toDateValue(flag == 64 ? (int) shapeBuilder.endPos
                            : (int) shapeBuilder.pendingPos);
            if (flag == -1) {
                currentShape.setIndex16067(idx);
                textSet = false;
                noteSet = false;
                readTextBlock(length, currentShape);
                // A field whose flag is shown but whose text never arrived in the block is
                // blanked, and the slide-number case is also switched off.
                if (currentShape.isMaster() && !currentShape.isSlideNumberShown() && !textSet) {
                    currentShape.setText32742("");
                }
                if (currentShape.hasSlideNumber() && !noteSet) {
                    currentShape.setText32743("");
                    currentShape.setFlag16065(false);
                }
            } else if (flag == 48) {
                // Document-level values are set first; fixupShapes then pushes them into every
                // layout entry.
                document.setFieldIndex(idx);
                textSet = false;
                readTextBlock(length, null);
                fixupShapes();
            } else if (flag == 64) {
                // Without an active template, the position 8 bytes before the current one is kept
                // in fallbackPos, so readSubRecordsPair can replay the block once the template
                // exists.
                final PageTemplate notes = document.getActiveObject();
                if (notes != null) {
                    noteSet = false;
                    notes.setDateValue(idx);
                    readTextBlock(length, notes);
                    // Visible fields that received no text in this block are emptied and hidden.
                    // The title text is kept when a slide number is shown.
                    if (notes.isHeaderShown() && !noteSet) {
                        notes.setHeaderText("");
                        notes.setHeaderVisible(false);
                    }
                    if (notes.isFooterShown()
                            && !ColorParser.hasText(notes.getName())) {
                        notes.setFooterText("");
                        notes.setFooterVisible(false);
                    }
                    if (notes.isTitleShown() && !textSet && !notes.isSlideNumberShown()) {
                        notes.setCustomText("");
                        notes.setAutoText(false);
                    }
                } else
                    fallbackPos = input.available() - 8;
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Applies document-level header and footer settings to every table-101 entry. Entries without
     * records 6, 8 or 7 lose the matching flag, and entries with them inherit from the document
     * unless they store their own property.
     */
    private void fixupShapes() {
        final int count = context.document
                .getRowLength(101);
        for (int i = 0; i < count; i++) {
            final SlideLayout shape = document
                    .getSlide(i);
            if (shape == null)
                continue;
            if (shape.getRecord(6) == null)
                shape.setMaster(false);
            else if (!PropertyLookup.exists(PropertyLookup
                    .find(shape.getCode(), 16061))) {
                if (document.isNumbered()) {
                    shape.setFlag16062(true);
                    shape.setLevel16063(document.getStartNumber());
                    shape.setIndex16067(document.getFieldKind());
                } else {
                    String pp1 = document.getHeadText();
                    String pp2 = shape.getFooterText();
                    // When both the document head text and the entry's footer are empty, automatic
                    // text is switched off for the document. Otherwise the entry shows the two
                    // texts joined.
                    if (pp1.length() == 0 && pp2.length() == 0) {
                        document.setAutoText(false);
                    } else {
                        shape.setMaster(true);
                        shape.setFlag16062(false);
                        shape.setText32742(pp1 + pp2);
                    }
                }
                if (document.isWorkingCopy()) {
                    shape.setMaster(true);
                }
            } else if (newFormat && shape.isMaster()
                    && !ColorParser.hasText(shape.getFooterText())
                    && (!document.isWorkingCopy()
                            || document.isWorkingCopy() && !document.isNumbered() && !textSet)) {
                document.setAutoText(false);
                shape.setMaster(false);
            }
            if (shape.getRecord(8) == null)
                shape.setFlag16065(false);
            else {
                if (!PropertyLookup.exists(PropertyLookup
                        .find(shape.getCode(), 16065))) {
                    if (document.isHeadEnabled()) {
                        shape.setFlag16065(true);
                        int flags = PropertyLookup.find(
                                shape.getCode(), 32743);
                        // The slide-name flag is switched back off when the document foot text is
                        // empty and the entry has no name, or, in the new format, does not store
                        // 32743.
                        if (document.getFootText().length() == 0
                                && (shape.getSlideName().length() == 0 || (newFormat && !PropertyLookup
                                        .exists(flags))))
                            shape.setFlag16065(false);
                    }
                    if (shape.hasSlideNumber())
                        shape.setText32743(document.getFootText()
                                + shape.getSlideName());
                }
            }
            if (shape.getRecord(7) == null)
                shape.setFlag16066(false);
            else {
                if (!PropertyLookup.exists(PropertyLookup
                        .find(shape.getCode(), 16066))) {
                    if (document.isFootEnabled())
                        shape.setFlag16066(true);
                }
            }
        }
    }

    /**
     * Reads sibling 4058 and 4026 records until paraCount, recursing once per record. A null
     * target means the document itself.
     */
    private void readTextBlock(int paraCount, SheetModel palette)
            throws IOException {
        FormatUtils.readFormatHeader(input, context.header);
        final int y1 = context.header[0];
        final int y2 = context.header[1];
        final int y3 = context.header[2];
        final int y4 = context.header[3];
        if (y2 == 4058)
            readFlagSet(palette);
        else if (y2 == 4026)
            readStringValue(y1, y3, palette);
        input.seekTo(y4);
        if (input.available() < paraCount)
            readTextBlock(paraCount, palette);
    }

    /**
     * The first value gives the date kind and the second a bit set. Bit 1 is automatic text or
     * master, bits 2 and 4 the date flags, bit 8 numbering or 16066, bit 16 the template footer
     * and bit 32 the header or 16065.
     */
    private void readFlagSet(SheetModel palette) throws IOException {
        final int value = input.readUnsignedShort();
        final int dateValue = FormatUtils.toDateKind(value,
                palette != null && palette.getKind() == 3 ? shapeBuilder.endPos
                        : shapeBuilder.pendingPos);
        final int flag = input.readUnsignedShort();
        if (palette == null) {
            document.setDateKind(dateValue);
            document.setAutoText((flag & 1) != 0);
            document.setFixedDate((flag & 2) != 0);
            document.setFixedDate((flag & 4) == 0);
            document.setNumberVisible((flag & 8) != 0);
            document.setHeaderVisible((flag & 32) != 0);
            // For the document, a first value of 13 or more forces automatic text off.
            if (value >= 13) {
                document.setAutoText(false);
            }
        } else {
            // Read-only targets and all new-format targets take every bit. Editable old-format
            // targets only gain flags they do not already have.
            if (!palette.isEditable() || newFormat) {
                palette.setLevel16063(dateValue);
                palette.setMaster((flag & 1) != 0);
                palette.setFlag16062((flag & 2) != 0);
                palette.setFlag16062((flag & 4) == 0);
                palette.setFlag16066((flag & 8) != 0);
                if (palette.getKind() == 3)
                    palette.setFooterVisible((flag & 16) != 0);
                palette.setFlag16065((flag & 32) != 0);
            } else {
                palette.setLevel16063(dateValue);
                if (!palette.isMaster())
                    palette.setMaster((flag & 1) != 0);
                if (!palette.isSlideNumberShown()) {
                    palette.setFlag16062((flag & 2) != 0);
                    palette.setFlag16062((flag & 4) == 0);
                }
                if (!palette.isFooterShown())
                    palette.setFooterVisible((flag & 16) != 0);
                if (!palette.hasSlideNumber())
                    palette.setFlag16065((flag & 32) != 0);
                if (!palette.hasFooter())
                    palette.setFlag16066((flag & 8) != 0);
            }
        }
    }

    private void readStringValue(int paraCountB, int paraCountA,
            SheetModel palette) throws IOException {
        String text = input.readString(paraCountA / 2, 1);
        // Empty text changes nothing, so the textSet and noteSet flags stay false and readTextPart
        // clears the matching fields.
        if (ColorParser.hasText(text)) {
            // Instance 0 is the date or header text and sets textSet. Instance 32 is the
            // slide-name text and sets noteSet only for a target shape.
            if (paraCountB == 0) {
                if (palette == null) {
                    document.setHeadText(text);
                    textSet = true;
                } else {
                    palette.setText32742(text);
                    textSet = true;
                }
            } else if (paraCountB == 16 && palette.getKind() == 3) {
                // Instance 16 is stored only when the target is a kind-3 notes template.
                palette.setFooterText(text);
            } else if (paraCountB == 32) {
                if (palette == null) {
                    document.setFootText(text);
                } else {
                    palette.setText32743(text);
                    noteSet = true;
                }
            }
        }
    }

    /**
     * Reads the fixed 1011 body: id, a count whose bit 1 is hasBit, 4 skipped bytes, the style id
     * reduced by 256, and 4 more skipped bytes. A raw style id of 259 becomes 3.
     */
    public void readHeader() throws IOException {
        currentId = input.readCount();
        hasBit = BitFlags.isSet(input.readCount(), 1);
        input.skipBytes(4);
        styleIndex = input.readCount() - 256;
        input.skipBytes(4);
    }

    /**
     * Clears and drops every list and map this decoder owns and the loader-side references. The
     * decoder cannot be used again afterwards.
     */
    public void release() {
        textAttr.dirty = false;
        if (pendingShapes != null) {
            pendingShapes.clear();
            pendingShapes = null;
        }
        if (styleList != null) {
            styleList.clear();
            styleList = null;
        }
        if (bodyList != null) {
            bodyList.clear();
            bodyList = null;
        }
        if (listA != null) {
            listA.clear();
            listA = null;
        }
        if (paraIndexMap != null) {
            paraIndexMap.clear();
            paraIndexMap = null;
        }
        if (idMap != null) {
            idMap.clear();
            idMap = null;
        }
        if (shapeIdMap != null) {
            shapeIdMap.clear();
            shapeIdMap = null;
        }
        if (styleMap != null) {
            styleMap.clear();
            styleMap = null;
        }
        if (tabStops != null) {
            tabStops.clear();
            tabStops = null;
        }
        input =null;
        // Numbering updates are switched off while textObject is still set; it is nulled a few
        // steps later, so this call must stay before that.
        ListNumbering.setUpdating(textObject, false);
        document = null;
        shapeBuilder = null;
        currentShape = null;
        cursor = null;
        transform = null;
        textObject = null;
        textAttr = null;
        spacing = null;
        rect = null;
        pendingBullet = null;
        lastFont = null;
        fallbackPos = 0;
        ctx = null;
        context = null;
        if (pendingSpans != null) {
            pendingSpans.clear();
            pendingSpans = null;
        }
        if (idMap2 != null) {
            idMap2.clear();
            idMap2 = null;
        }
        if (extraMap != null) {
            extraMap.clear();
            extraMap = null;
        }
        if (linkMap != null) {
            linkMap.clear();
            linkMap = null;
        }
        if (styleReader != null) {
            styleReader.release();
            styleReader = null;
        }
    }

    /**
     * 检查当前样式记录，判断是否为旧格式
     */
    private void readFillColorAndStyle() throws IOException {
        // Runs for each master before any is built. It peeks at the master's record and scans its
        // children, then returns the stream to where it started, so readStyleList's loop is not
        // disturbed.
        if (!newFormat) {
            return;
        }
        int startPos = input.available();
        PptLoader context = this.context;
        Object obj = context.slideStore.get(currentId);
        if (obj == null) {
            return;
        }
        input.seekTo((Integer) obj);
        FormatUtils.readFormatHeader(input, context.header);
        int kind = context.header[1];
        int end = context.header[3];
        // Only 1016 records are scanned; a 1006 record never changes the format.
        if (kind == 1016) {
            scanFormatRecords(end);
        }
        input.seekTo(startPos);
    }

    /**
     * 遇到旧格式特有的记录时，将格式标记为旧格式
     */
    private void scanFormatRecords(int end) throws IOException {
        // Stops at end, or as soon as newFormat is false. Nothing in this class sets it back to
        // true, so one old-format record anywhere makes the whole document old format.
        int position = 0;
        while (position < end) {
            if (!newFormat) {
                return;
            }
            FormatUtils.readFormatHeader(input, context.header);
            int kind = context.header[1];
            position = context.header[3];
            switch (kind) {
                case 1038:
                case 1039:
                case 1052:
                case 1053:
                case 1058:
                case 1059:
                    // Any of these six record types marks the document as old format.
                    // readStyleList then leaves object creation to PptSlideLoader.
                    newFormat = false;
                    break;
                default:
                    break;
            }
            input.seekTo(position);
        }
    }

    /**
     * 设置状态标识
     * @param active 状态值
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 返回状态标识
     * @return 状态值
     */
    public boolean getActive() {
        return active;
    }
}
