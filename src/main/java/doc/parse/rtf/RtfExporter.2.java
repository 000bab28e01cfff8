package doc.parse.rtf;

import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.system.AppContext2;
import office.common.ParaEntry;
import app.hyperlink.dialog.BorderState;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import office.docs.style.PositionUtil;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.core.io.Exporter;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import office.props.custom.types.UserPropertyTypes;
import app.border2.TableHelper;
import office.text.encoding.chars.EncodingConstants;
import office.writer.util.DocUtil;

import java.text.Bidi;
import java.util.TreeSet;
import java.util.Vector;

public class RtfExporter implements Exporter {

    /** 输入文档 */
    private WpDocument document;

    /** 属性表,与文档中的属性对应 */
    private DoorData attributes;

    private DoorData defaultFormat;

    /** 属性管理模型 */
    private AttrStyleManager tableModel;

    private Document2 context2;

    private SheetFlags docContext;

    protected AttrTable docContext2;

    /** RTF写出管理器 */
    private RtfWriter rtfWriter;

    public int columnTotal;

    private BodyWriter bodyWriter;

    /** 记录输出过程中是否在输出脚注或尾注 */
    private boolean inFootnote;

    /** 当前是否正在输出最后一段,此时去掉段落结束符 */
    private boolean atLastParagraph;

    private String[] fontNames;

    private int[] fontIds;

    private int noteCount;

    private IntObjectTable noteTable;

    /** 下一个可分配的样式编号 */
    private int defaultPadding = 15;

    private IntObjectTable cellSource;

    private ParaEntry noteSeen;

    private IntObjectTable cellStyleIndex;

    private ParaEntry columnState;

    private TextRun lastStyle;

    private ResourceMap styleLookup = new ResourceMap();

    private int lastFieldIndex = -1;

    private ParaEntry bufferedText = new ParaEntry();

    private boolean hasStyles;

    private boolean flag;

    private Vector pendingFields;

    private ParaEntry charStyles;

    private ParaEntry listStyles;

    private int fieldDepth2;

    private int fieldDepth;

    private FieldEntry currentField;

    private Vector fieldStack;

    private Vector fieldPositions;

    private ParaEntry pendingRuns;

    private boolean inTable;

    private Vector linkStarts;

    private Vector bookmarkStarts;

    private boolean hasBookmarks;

    private Vector endnotes;

    private Vector endSnapshot;

    private Vector fields;

    private Vector bookmarkList;

    private Vector bookmarkNames;

    private Vector bookmarkList2;

    private boolean hasOle;

    /** 当前正在输出的超链接 */
    private BorderState colorTable;

    private boolean bookmarkClosed;

    private boolean hasMacros;

    private boolean hasCharts;

    private boolean active;

    private boolean[] annotationStartDone;

    private long[] annotationEnds;

    private TreeSet breakPositions;

    private Vector orderedStyles;

    private boolean hasEmbeddedObjects;

    private int currentRevision;

    /** 是否已输出页眉 */
    private boolean headerWritten;

    /** 是否已输出页脚 */
    private boolean footerWritten;

    /** 标记是否正在输出脚注或尾注主体 */
    protected boolean exportDone;

    private AppContext2 context;

    private boolean exported;

    /**
     * Writes the int as eight hex digits, lowest byte first, with the high nibble before the low
     * nibble inside each byte. For example, 0x12345678 becomes "78563412".
     */
    private static void writeHex8(StringBuffer hex, int n) {
        hex.append(BorderKeywords.HEX_DIGITS[n >> 4 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 12 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 8 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 20 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 16 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 28 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 24 & 0xf]);
    }

    private void writeUserProps() {
        if (context2 == null) {
            return;
        }
        String[] propNames = context2.getUserPropertyNames();
        if (propNames == null || propNames.length <= 0) {
            return;
        }
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("userprops");
        for (int i = 0, len = propNames.length; i < len; ++i) {
            String name = propNames[i];
            rtfWriter.writeKeywordText("propname", name);
            // Each property's type and value are stored under name + ".type" and name + ".value".
            String type = (String) context2.getUserProperty(name.concat(".type"));
            String value = (String) context2.getUserProperty(name.concat(".value"));

            // \proptype is omitted when the type is missing or typeNames has fewer than four
            // entries. \staticval is still written whenever a value exists.
            if (type != null && UserPropertyTypes.typeNames != null
                    && UserPropertyTypes.typeNames.length >= 4) {
                int propType;
                if (type.equalsIgnoreCase(UserPropertyTypes.typeNames[1])) {
                    propType = 64;
                } else if (type.equalsIgnoreCase(UserPropertyTypes.typeNames[2])) {
                    propType = 5;
                } else if (type.equalsIgnoreCase(UserPropertyTypes.typeNames[3])
                        && UserPropertyTypes.booleanNames != null
                        && UserPropertyTypes.booleanNames.length > 1) {
                    propType = 11;
                    // The value becomes "1" only when it matches booleanNames[0] ignoring case.
                    // Anything else, null included, becomes "0".
                    if (UserPropertyTypes.booleanNames[0].equalsIgnoreCase(value)) {
                        value = "1";
                    } else {
                        value = "0";
                    }
                } else {
                    // Any other type is written as 30, including typeNames[0] and a boolean type
                    // when booleanNames has fewer than two entries.
                    propType = 30;
                }
                rtfWriter.writeKeywordValue("proptype", propType);
            }
            if (value != null) {
                rtfWriter.writeKeywordText("staticval", value);
            }
        }
        rtfWriter.endGroup();
        rtfWriter.writeLineBreak();
    }

    /**
     * 输出文档
     */
    private void writeDocument() {
        initStyles();
        writePictureList();
        writeRevisionTable();
        writeInfo();
        writeUserProps();
        initBookmarks();
        loadOleLinks();
        initHyperLinks();
        collectAnnotations();
        checkSectionBreak();

        // Set only after the tables, info and collection passes are done, and cleared only after
        // the document group is closed.
        rtfWriter.exporting = true;

        // 遍历所有节
        Object[] sections = attributes.getAllAsArray(101);
        // Collects fields over positions 0 up to 1L << 60 (1152921504606846976) before any section
        // is written. Headers, footers and notes call it again with their own bounds.
        collectFieldRange(0L, 1152921504606846976L);

        int sn = document.getSectionCount();
        // The loop stops at the first null section entry even if getSectionCount reports more, so
        // sections must hold at least sn entries.
        for (int i = 0; i < sn; i++) {
            // 掠过非节属性
            if (sections[i] == null)
                break;

            // 输出第一节时,同时输出公用属性
            if (i == 0) {
                // Document-wide properties, annotations and the note separators have to come
                // before the first section's content, so they are written only on the first pass.
                rtfWriter.writeDocumentProperties((TextRun) sections[i], context);
                int annoCount = document.getAttrManager().getAnnotationCount(document);

                if (annoCount > 0)
                    bodyWriter.writeAnnotations(defaultFormat, annoCount);
                // Separators are written only when the writer counted at least one footnote or
                // endnote.
                if (rtfWriter.footnoteCount > 0
                        || rtfWriter.endnoteCount > 0)
                    writeFootnoteSeparators();
            }

            // 节
            writeSection(i, (RowSpanElement) sections[i]);
        }

        // A hyperlink field still open after the last section is closed before the latent styles
        // and the final group end, so the groups nest correctly.
        if (hasOle) {
            hasOle = false;
            colorTable = null;
            writeFieldEnd();
        }
        writeLatentStyles();

        rtfWriter.endGroup();

        rtfWriter.exporting = false;
    }

    /**
     * 输出节
     *
     * @param i  当前处理的节属性的索引
     * @param sectionProps  节属性对象
     */
    private void writeSection(int i, RowSpanElement sectionProps) {
        // 输出节属性
        rtfWriter.writeSectionProperties(sectionProps, i);

        // 保存状态
        saveOrRestoreState(true);

        // 输出页眉、页脚
        writeHeaderFooters(i * 3, i == 0);

        // 恢复状态
        saveOrRestoreState(false);

        // 收集节范围内的书签
        collectBookmarksInRange(sectionProps.getStartPosition(document),
                sectionProps.getEndPosition(document));

        // 输出节内容
        writeRange(sectionProps, true);
    }

    /**
     * 输出属性对象范围内的所有段落
     *
     * @param sectionProps 属性对象
     * @param first 为true时使用主属性表,否则使用默认属性表
     */
    private void writeRange(RowSpanElement sectionProps, boolean first) {
        int startRow = sectionProps.getStartRow(document);
        int endRow = sectionProps.getEndRow(document);

        for (int i = startRow; i < endRow; i++) {
            // 输出脚注或尾注的内容时,标记最后一段
            if ((inFootnote || bookmarkClosed)
                    && i == endRow - 1)
                atLastParagraph = true;

            if (first)
                writeRunGroup(attributes.getAllAsArray(i), attributes
                        .getFlags(i), false);
            else
                writeRunGroup(defaultFormat.getAllAsArray(i), defaultFormat
                        .getFlags(i), false);

        }

        // 清除最后一段标记
        if (inFootnote || bookmarkClosed)
            atLastParagraph = false;

        // 清除复用标记
        this.lastStyle = null;
    }

    /**
     * 输出节内的所有页眉页脚
     *
     * @param j 当前处理的节属性的索引值乘以3
     * @param e 是否为第一节
     */
    private void writeHeaderFooters(int j, boolean e) {
        // 无页眉页脚时不输出
        if (CellLookup.getEntry(attributes, 102, 0) == null)
            return;

        Object hdr = null, ftr = null;
        // Each section owns slots j, j+1 and j+2 in table 102 (headers) and table 103 (footers).
        // With odd/even pages, slot j goes out as type 1 or 5, and slot j+1 as type 0 or 4.
        // Otherwise only slot j+1 is used, as type 2 or 6. Slot j+2 is always written, as type 3
        // or 7. Types 0 to 3 are headers and 4 to 7 are footers.
        if (tableModel.hasOddEvenHeaders(document)) // 奇偶不同页眉页脚
        {
            // 偶数页和奇数页页眉
            hdr = attributes.getAt(102, j);
            writeHeaderFooter((RowSpanElement) hdr, 1, e);
            hdr = attributes.getAt(102, j + 1);
            writeHeaderFooter((RowSpanElement) hdr, 0, e);

            // 偶数页和奇数页页脚
            ftr = attributes.getAt(103, j);
            writeHeaderFooter((RowSpanElement) ftr, 5, e);
            ftr = attributes.getAt(103, j + 1);
            writeHeaderFooter((RowSpanElement) ftr, 4, e);
        } else // 奇偶相同页眉页脚
        {
            // 页眉
            hdr = attributes.getAt(102, j + 1);
            writeHeaderFooter((RowSpanElement) hdr, 2, e);

            // 页脚
            ftr = attributes.getAt(103, j + 1);
            writeHeaderFooter((RowSpanElement) ftr, 6, e);
        }

        // 首页页眉
        hdr = attributes.getAt(102, j + 2);
        writeHeaderFooter((RowSpanElement) hdr, 3, e);

        // 首页页脚
        ftr = attributes.getAt(103, j + 2);
        writeHeaderFooter((RowSpanElement) ftr, 7, e);
    }

    /**
     * 输出页眉页脚
     * @param header 页眉页脚属性
     * @param hfType 页眉页脚类型
     * @param isBody 是否为第一节
     */
    private void writeHeaderFooter(RowSpanElement header, int hfType,
            boolean isBody) {
        if (header == null)
            return;

        // In the first section, a header or footer spanning one position is skipped without
        // content. An empty group of its type is still written if a header (types 0 to 3) or
        // footer (types 4 to 7) was written before.
        if (isBody && header.getSpanLength(document) == 1L) {
            if ((headerWritten && hfType <= 3) || (footerWritten && hfType > 3)) {
                rtfWriter.beginGroup();
                rtfWriter.writeHeaderFooterKeyword(hfType);
                rtfWriter.endGroup();
            }
            return;
        }

        // 提取页眉页脚中的域和书签
        collectFieldRange(header.getStartPosition(document), header
                .getEndPosition(document));
        collectBookmarksInRange(header.getStartPosition(document), header
                .getEndPosition(document));

        rtfWriter.beginGroup();
        rtfWriter.writeHeaderFooterKeyword(hfType);
        writeRange(header, true);
        rtfWriter.endGroup();

        // These marks last for the whole export; they are only ever set here.
        if (hfType <= 3)
            headerWritten = true;
        else
            footerWritten = true;
    }

    /**
     * 输出一组属性
     * @param props 组属性
     * @param num 属性个数
     * @param isBody 是否为主部分
     */
    private void writeRunGroup(Object[] props, int num, boolean isBody) {
        // 掠过无效内容
        if (props[0] == null)
            return;

        // 当为表行属性时,输出表行,不需要输出段落属性
        if (TableHelper.isTableRow((TextRun) props[0], document)) {
            // 清除复用的段落属性
            lastStyle = null;
            writeTableRow(props);
        } else {
            FtRangeAttr range = (FtRangeAttr) props[0];
            rtfWriter.paragraphRun = (TextRun) props[1];
            rtfWriter.charOffset = 0;
            rtfWriter.lastFontIndex = -1;

            // hasStyles stays true for the whole paragraph while a hyperlink field is open or
            // fieldDepth is positive. It is cleared once the paragraph's runs are written.
            if (hasOle || fieldDepth > 0) {
                hasStyles = true;
            }

            // 输出段落属性
            if (lastStyle == null || !sameStyle(lastStyle, range)) {
                writeParagraphProps(range.getAttributeSet(), false, isBody);
            }

            lastStyle = range;

            // 输出文字属性
            long pos = range.getStartPosition(document);
            boolean saveFlag = rtfWriter.paragraphEnd;
            rtfWriter.paragraphEnd = false;
            // Only the last text leaf sees the saved paragraphEnd flag, and earlier leaves run
            // with it cleared. The loop stops at the first null entry, which then counts as the
            // end.
            for (int i = 1; i < num; i++) {
                // 掠过非文字属性
                if (props[i] == null)
                    break;

                // 最后一个文字属性时恢复标记
                if (i == num - 1 || props[i + 1] == null)
                    rtfWriter.paragraphEnd = saveFlag;

                TextLeaf leaf = (TextLeaf) props[i];
                String text = leaf.getText();
                writeRunSegment(leaf, pos, text);

                // 计算下一次输出的起始坐标
                pos += text.length();
            }

            hasStyles = false;
        }
    }

    /**
     * 测试两个属性的段落属性是否相同
     * @param former 属性
     * @param latter 属性
     * @return 如果前后属性相同,则传回true
     */
    private boolean sameStyle(TextRun former, TextRun latter) {
        return former.getType() == latter.getType()
                && SprmUtil.sameSprms(former.getSprms(), latter.getSprms());
    }

    /**
     * 输出段落属性
     * @param t 属性对象
     * @param createTable 为true时不处理修订
     * @param b 是否为主部分
     */
    private void writeParagraphProps(CellRef t, boolean createTable,
            boolean b) {
        rtfWriter.paragraphAttrs = t;

        // 获取修订信息(如果是修订)
        int[] changed = null;
        if (!createTable) {
            changed = tableModel.getRevisionInfo(t);

            // 获取旧属性(如果是修订)
            if (changed != null) {
                // For a revised paragraph, the original attributes replace the current ones in
                // paragraphAttrs, and the rest of this method writes those.
                if (t instanceof TextRun)
                    rtfWriter.paragraphAttrs = new AttributeSet2(
                            ((TextRun) t).getOriginalAttrs(document));
            }
        }

        rtfWriter.writeKeyword("pard");

        // 段落样式
        int ss = tableModel.getStyleIndex(rtfWriter.paragraphAttrs);
        // Index 0 writes no \s. A number mapped in cellSource replaces the index when present.
        if (ss > 0) {
            Integer entry = (Integer) this.cellSource.get(ss);
            if (entry != null)
                ss = entry.intValue();
            rtfWriter.writeKeywordValue("s", ss);
        }

        // 输出\intbl或\itapX
        if (rtfWriter.tableDepth > 0) {
            rtfWriter.writeKeyword("intbl");

            // \yts is written only inside a table, and only after lastFieldIndex has moved off -1.
            if (this.lastFieldIndex > -1)
                rtfWriter.writeKeywordValue("yts", this.lastFieldIndex);
        }
        // \itap is skipped only at depth 1, so outside tables it is written as 0.
        if (rtfWriter.tableDepth != 1)
            rtfWriter.writeKeywordValue("itap", rtfWriter.tableDepth);

        //输出段落属性
        rtfWriter.writeParagraphAttributes(rtfWriter.paragraphAttrs, createTable, b);

        // 输出段落修订
        if (!createTable && changed != null && changed[1] == 17) {
            // Only change kind 17 produces \prauth and \prdate. The author is written as
            // changed[0] + 1.
            int author = changed[0] + 1;
            int date = DocUtil
                    .toRtfDate(tableModel.getRevisionTime(changed, 0));
            rtfWriter.writeKeywordValue("prauth", author);
            rtfWriter.writeKeywordValue("prdate", date);

            // 获取段落原始属性
            int oldRunPos = SprmUtil.findSprm(t.getSprms(), 16362);
            // The old properties come from docContext2 at the position given by sprm 16362.
            // Nothing is written when the sprm is absent or the stored shorts are empty.
            if (oldRunPos >= 0) {
                short[] op = docContext2.getShorts(268435469, oldRunPos);
                if (op != null && op.length > 0) {
                    AttributeSet2 sp = new AttributeSet2(op);

                    // 输出原始段落
                    rtfWriter.beginGroup();
                    rtfWriter.writeKeyword("*");
                    rtfWriter.writeKeyword("oldpprops ");
                    rtfWriter.writeKeyword("pard");

                    ss = tableModel.getStyleIndex(sp);
                    if (ss > 0)
                        rtfWriter.writeKeywordValue("s", ss);

                    // 输出原始段落属性
                    rtfWriter.writeParagraphAttributes(sp, createTable, b);
                    rtfWriter.endGroup();
                }
            }
        }
    }

    /**
     * 输出字属性
     * @param w 字符属性
     */
    private void writeCharProps(CellRef w) {
        // 获取修订信息(如果是修订)
        int[] changed = tableModel.getRevisionInfo(w);

        // 获取旧属性(如果是修订)
        CellRef pp = w;
        if (changed != null) {
            if (w instanceof TextRun)
                pp = new AttributeSet2(((TextRun) w).getOriginalAttrs(document));
        }

        // 输出字符样式
        if (SprmUtil.hasAttribute(pp, -307, document)) {
            int cID = tableModel.getStyleIndex(pp);
            // Styles in noteSeen are renumbered on first use, and the result is cached in
            // cellStyleIndex. All other styles go through cellSource, the same mapping
            // writeParagraphProps uses for \s.
            if (this.noteSeen.contains(cID)) {
                Integer source = (Integer) this.cellStyleIndex.get(cID);
                if (source != null) {
                    cID = source.intValue();
                } else {
                    // 为依次链接到的样式分配新编号
                    CellRef copy = (CellRef) this.noteTable.get(cID);
                    // Walks the chain of styles linked from cID and gives each one a number from
                    // defaultPadding. The walk stops at an index that is not positive, is not
                    // below noteCount, points back to cID, or already has a number. This keeps a
                    // cycle of links from looping forever and keeps any index from being numbered
                    // twice.
                    while (copy != null && SprmUtil.hasAttribute(copy, -307,
                            document)) {
                        int copyID = tableModel.getStyleIndex(copy);
                        if (copyID <= 0 || copyID >= this.noteCount ||
                                copyID == cID || this.cellStyleIndex.get(copyID) != null) {
                            break;
                        }
                        this.cellStyleIndex.put(copyID, this.defaultPadding++);

                        copy = (CellRef) this.noteTable.get(copyID);
                    }

                    // The requested style takes the number after its chain. For example, with
                    // defaultPadding at 15, style 20 linking to 21 and 21 linking to 22: 21 gets
                    // 15, 22 gets 16, 20 gets 17, and defaultPadding ends at 18.
                    this.cellStyleIndex.put(cID, this.defaultPadding);
                    cID = this.defaultPadding++;
                }
            } else {
                Integer source = (Integer) this.cellSource.get(cID);
                if (source != null)
                    cID = source.intValue();
            }

            rtfWriter.writeKeywordValue("cs", cID);
        }
        //输出字符格式
        rtfWriter.writeCharacterAttributes(pp);

        // Revision marks follow the character attributes and take the run as given, not its
        // original attributes.
        if (changed != null)
            writeRevisions(w, changed);
    }

    /**
     * 输出脚注和尾注中的分隔符
     */
    private void writeFootnoteSeparators() {
        // 脚注分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("ftnsep");
        // Footnote and endnote separators share one paragraph writer, as do the two continuation
        // separators.
        writeFootnoteSeparator();
        rtfWriter.endGroup();

        // 脚注续行分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("ftnsepc");
        writeContinuationSeparator();
        rtfWriter.endGroup();

        // 尾注分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("aftnsep");
        writeFootnoteSeparator();
        rtfWriter.endGroup();

        // 尾注续行分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("aftnsepc");
        writeContinuationSeparator();
        rtfWriter.endGroup();
    }

    /**
     * 输出分隔符段落
     */
    private void writeFootnoteSeparator() {
        // 输出段落属性
        rtfWriter.writeRaw(" ");
        // Passing true keeps revision lookup out of the separator paragraph.
        writeParagraphProps(rtfWriter.separatorAttrs, true, false);

        // 输出分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeSeparatorCharAttributes(rtfWriter.separatorAttrs);
        rtfWriter.writeRaw(" ");
        rtfWriter.writeKeyword("chftnsep");
        rtfWriter.writeRaw(" ");
        rtfWriter.writeKeyword("par");
        rtfWriter.endGroup();
    }

    /**
     * 输出续行分隔符段落
     */
    private void writeContinuationSeparator() {
        // 输出段落属性
        rtfWriter.writeRaw(" ");
        writeParagraphProps(rtfWriter.separatorAttrs, true, false);

        // 输出分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeSeparatorCharAttributes(rtfWriter.separatorAttrs);
        rtfWriter.writeRaw(" ");
        rtfWriter.writeKeyword("chftnsepc");
        rtfWriter.writeRaw(" ");
        rtfWriter.writeKeyword("par");
        rtfWriter.endGroup();
    }

    /**
     * 输出脚注或尾注引用,包括脚注标记
     * @param text 内容
     * @param pos 开始位置
     * @param props 属性对象
     * @param b true为脚注,false为尾注
     */
    private void writeTextSplit(String text, long pos,
                                CellRef props, boolean b) {
        int num = text.length();

        // 是否位于正文中
        boolean e = PositionUtil.getRegion(pos) == 0L;

        int type = tableModel.getNoteType(props);

        int part = DocUtil.getNoteReferenceLength(document, type, pos, num, b);

        rtfWriter.beginGroup();
        writeCharProps(props);
        // Each pass writes one note reference of part characters: the mark, the note body, then
        // the remaining part - 1 characters. The loop ends when getNoteReferenceLength returns 0
        // or more than the characters left.
        while (num > 0 && (part > 0) && part <= num) {
            // 获取文字
            String auxText = document.getText(pos, part);

            // 输出脚注或尾注标记
            if (type == 1)
                rtfWriter.writeKeyword("chftn");
            else {
                writeText(props, auxText.substring(0, 1));
            }

            // 输出脚注和尾注主体
            if (e) {
                if (b) {
                    TextRun run = document.getFootnoteAt(pos);
                    if (run != null)
                        writeFootnote((RowSpanElement) run, b);
                } else {
                    TextRun run = document.getEndnoteAt(pos);
                    if (run != null)
                        writeFootnote((RowSpanElement) run, b);
                }
            }

            // 输出其它内容(如果有)
            if (part > 1)
                writeText(props, auxText.substring(1));
            pos += part;
            num -= part;
            part = DocUtil.getNoteReferenceLength(document, type, pos,
                    num, b);
        }
        rtfWriter.endGroup();
    }

    /**
     * 输出脚注或尾注主体
     *
     * @param sectionProps 范围属性
     * @param b true为脚注,false为尾注
     */
    private void writeFootnote(RowSpanElement sectionProps, boolean b) {
        rtfWriter.beginGroup();

        rtfWriter.writeKeyword("footnote");

        // 尾注
        if (!b)
            rtfWriter.writeKeyword("ftnalt");
        rtfWriter.writeRaw(" ");

        // 输出脚注体
        inFootnote = true;
        writeFootnoteBody(sectionProps, true);
        inFootnote = false;

        rtfWriter.endGroup();
    }

    /**
     * 输出脚注和尾注体
     * @param sectionProps 范围属性
     * @param isBody 是否使用主属性表
     */
    private void writeFootnoteBody(RowSpanElement sectionProps, boolean isBody) {
        // 标记正在输出脚注
        exportDone = true;

        // 保存状态
        saveOrRestoreState(true);

        // 收集范围内的书签
        long saveRPos = sectionProps.getStartPosition(document);
        long savePos = sectionProps.getEndPosition(document);
        collectBookmarksInRange(saveRPos, savePos);

        // 收集范围内的域
        collectFieldRange(saveRPos, savePos);

        // 输出内容
        writeRange(sectionProps, isBody);

        // 恢复状态
        saveOrRestoreState(false);

        exportDone = false;
    }

    /**
     * 输出一段属性中的内容,若其中包含超链接,则输出超链接
     * @param run 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeRunSegment(final TextRun run, final long pos,
                                 String text) {
        CellRef pp = run.getAttributeSet();

        // 获取超链接
        BorderState href = this.findHyperLink(pp, pos);

        // 从属性中获取超链接
        if (href == null) {
            href = tableModel.getHyperlink(pp);
        }
        // When a hyperlink field is open and this run has no link, the field is closed first so
        // the run's text lands outside it.
        if (hasOle && href == null) {
            hasOle = false;
            colorTable = null;
            writeFieldEnd();
        }

        // Inside a table, range marks 1 and then 0 are written at the run start, before its text.
        if (inTable) {
            writeRangeMark(pos, 1);
            writeRangeMark(pos, 0);
        }

        if (href != null) {
            if (!hasOle) {
                writeHyperlink(pp, pos, text, href);
            } else {
                // Links are compared by hashCode. A different link closes the open field and
                // starts a new one, while the same link keeps writing inside the open field.
                if (colorTable != null &&
                        colorTable.hashCode() != href.hashCode()) {
                    writeFieldEnd();
                    hasOle = false;
                    colorTable = null;
                    writeHyperlink(pp, pos, text, href);
                } else {
                    // 存在同一个超链接 既有横排 也有竖排的情况
                    writeSegment(pp, pos, text);
                }
            }
        } else {
            writeSegment(pp, pos, text);
        }

        // 输出书签结束
        if (this.hasBookmarks)
            writeBookmarkEndsAt(pos + text.length());
    }

    /**
     * 输出一段文字,域文字单独处理,被跳过的文字不输出
     * @param pp 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeSegment(CellRef pp, long pos, String text) {
        // Field text gets field handling only while flag is set. Skipped text is suppressed only
        // when exported is true; otherwise it is written like plain text.
        if (flag && tableModel.isFieldText(pp)) {
            writeTextWithFields(pp, pos, text);
        } else if (!exported || !tableModel.isSkippedText(pp)) {
            writeSegmentPlain(pp, pos, text);
        }
    }

    /**
     * 输出普通文字内容
     * @param pp 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeSegmentPlain(CellRef pp, long pos, String text) {
        // Text is split at break positions only when active is set, bookmarkClosed is not, and
        // breakPositions has an entry in this run's span.
        if (this.active && !bookmarkClosed
                && DocUtil.containsBreak(pos,
                pos + text.length(), breakPositions)) {
            splitAndWriteText(pp, pos, text);
        } else {
            writeTextTracked(pp, pos, text);
        }
    }

    /**
     * 有书签时按书签位置拆分文字后输出,否则直接输出
     * @param pp 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeTextTracked(CellRef pp, long pos, String text) {
        if (hasBookmarks) {
            bookmarkList2 = DocUtil.splitByBookmarks(text, pos,
                    pos + text.length(), bookmarkList,
                    this.bookmarkNames);
            // splitByBookmarks may return null. When the split yields fewer than two pieces, the
            // whole text is appended for writeFieldRun. The list is then emptied for the next run.
            if (bookmarkList2 == null) {
                bookmarkList2 = new Vector();
            }
            if (bookmarkList2.size() < 2) {
                bookmarkList2.addElement(text);
            }
            writeFieldRun(pp, pos);
            bookmarkList2.clear();
        } else {
            writeTextPlain(pp, pos, text);
        }
    }


    /**
     * 按文字类型输出文字元素
     * @param pp 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeTextPlain(CellRef pp, long pos, String text) {

        int type = tableModel.getLayoutObjectIndex(pp);

        // The order of these checks sets precedence: equation, equation box, note equation box,
        // footnote, endnote, layout object, then ordinary text. A run matching several is written
        // only as the first match.
        if (tableModel.getEquation(pp) != null) { // 类型为公式时
            writeEquation(pp, text);
        } else if (tableModel.getEquationBoxType(pp) > 0) { // 类型为公式框时
            writeEquationBox(pp, text, 0);
        } else if (tableModel.isNoteEquationBox(pp)) {
            writeEquationBox(pp, text, 1);
        } else if (SprmUtil.hasAttributeValue(pp, 16040, 2, document)) { // 输出脚注
            writeTextSplit(text, pos, pp, true);
        } else if (SprmUtil.hasAttributeValue(pp, 16040, 1, document)) { // 输出尾注
            writeTextSplit(text, pos, pp, false);
        } else if (type != -2) { // 版式对象
            rtfWriter.beginGroup();
            writeCharProps(pp);
            writeLayoutObject(type, pos, false);
            rtfWriter.endGroup();
        } else {
            // An embedded object, and a paragraph-level object of kind -48, are each written in
            // their own group, with bookmarks checked at pos + 1 after them. The run's text still
            // follows unless getSkipLength is positive.
            if (hasEmbeddedObjects) {
                int n = tableModel.getEmbeddedObjectIndex(pp);
                if (n > 0) {
                    rtfWriter.beginGroup();
                    writeCharProps(pp);
                    writeLayoutObject(n, pos, true);
                    rtfWriter.endGroup();
                    if (this.hasBookmarks)
                        writeBookmarksAt(pos + 1L);
                }
            }
            // 嵌入对象
            if (rtfWriter.paragraphAttrs != null
                    && tableModel.getObjectKind(rtfWriter.paragraphAttrs) == -48) {
                rtfWriter.beginGroup();
                writeCharProps(pp);
                addEmbeddedObject(rtfWriter.paragraphAttrs);
                rtfWriter.endGroup();
                if (this.hasBookmarks)
                    writeBookmarksAt(pos + 1L);
            }
            if (tableModel.getSkipLength(pp) > 0) {
                return;
            }

            writeText(pp, text);
        }
    }

    /**
     * 输出一段字符串
     * @param text  串
     * @param props 属性对象
     */
    private void writeText(CellRef props, String text) {
        // 符号字
        String symbolFont;
        // Symbol-font text skips the last-paragraph trimming and the direction checks below. The
        // font is registered with the writer before the group opens.
        if (SprmUtil.hasAttribute(props, 109, document)
                && FontUtils.isSymbolFont(symbolFont = tableModel
                .getSymbolFontName(props))) {
            rtfWriter.addFont(symbolFont);
            float textSize = tableModel.getSymbolFontSize(props);

            rtfWriter.beginGroup();
            writeCharProps(props);
            int length = text.length();
            for (int i = 0; i < length; i++) {
                writeFieldInstructionStart();
                int ch = text.charAt(i);
                // For example, 0xF041 (61505) becomes 65. Each character goes out as its own
                // SYMBOL field.
                if (ch >= 61472 && ch <= 61695)//61440=0xF000 61695=0xF0FF
                    ch -= 61440;
                // The doubled backslashes put "\\" into the RTF stream, which reads back as one
                // literal backslash, so the field instruction carries \f and \s switches.
                rtfWriter.writeRaw(new StringBuilder("SYMBOL ")
                        .append(ch).append(" \\\\f \"")
                        .append(symbolFont).append("\" \\\\s ")
                        .append(textSize).toString());
                writeFieldResultStart();
                writeFieldEnd();
            }
            rtfWriter.endGroup();

            return;
        }

        // 如果是结尾控制字符则忽略掉
        if (this.bookmarkClosed && (this.hasMacros || this.hasCharts)) {
            if (this.hasMacros) {
                this.hasMacros = false;
                return;
            } else {
                if (this.hasCharts) {
                    this.hasCharts = false;
                    return;
                }
            }
        }

        // 最后一段去掉段落结束标识
        int len = text.length();
        // Only one trailing paragraph end or line break is removed. If nothing is left, no group
        // is written.
        if (this.atLastParagraph && len > 0) {
            if (text.endsWith(EncodingConstants.PARAGRAPH_END)
                    || text.endsWith(EncodingConstants.LINE_BREAK)) {
                len--;
                text = text.substring(0, len);
            }
        }

        if (len > 0) {
            rtfWriter.beginGroup();
            writeCharProps(props);
            // The left-to-right path is taken only when the direction value is not 1 and the text
            // needs no bidi handling. Everything else goes through writeRunProps.
            if (tableModel.getTextDirection(props) != 1
                    && !Bidi.requiresBidi(text.toCharArray(), 0, len)) {
                writeLtrRun(text, props);
            } else {
                writeRunProps(text, props);
            }
            rtfWriter.endGroup();
        }
    }

    /**
     * 按字符编码范围(ASCII、Latin-1、其他)拆分后输出文字
     */
    private void writeTextRuns(String text, String font1, String font2,
                               boolean flag, int lidHint) {
        int len = text.length();
        // Empty text writes nothing, and this check also keeps charAt(0) in range.
        if (len == 0) {
            return;
        }
        char ch = text.charAt(0);
        char prevType = ch;

        for (int i = 0; i < len; i++) {
            char currType = (ch = text.charAt(i));
            if ((currType <= 127 && prevType > 127) ||
                    (currType > 127 && currType <= 255 && (prevType <= 127 || prevType > 255)) ||
                    (currType > 255 && prevType <= 255)) {
                writeFontRun(this.styleLookup.toString(), prevType, font1, font2, flag, lidHint);
                // styleLookup is a field buffer shared across calls. It is cleared after every
                // flush, so writeFontRun must not call back into this method while the buffer
                // holds text.
                this.styleLookup.clear();
            }
            this.styleLookup.append(currType);
            prevType = currType;
        }
        if (this.styleLookup.length() > 0) {
            writeFontRun(this.styleLookup.toString(), ch, font1, font2, flag, lidHint);
            this.styleLookup.clear();

        }
    }

    /**
     * 输出从左到右的字符串
     * @param text 文字
     * @param pp 属性对象
     */
    private void writeLtrRun(String text, CellRef pp) {
        // Complex-script attributes follow \rtlch and Latin ones follow \ltrch, all before any
        // text of the run.
        rtfWriter.writeKeyword("rtlch");
        if (tableModel.isComplexBold(pp, rtfWriter.paragraphAttrs))
            rtfWriter.writeKeyword("ab");
        if (tableModel.isComplexItalic(pp, rtfWriter.paragraphAttrs))
            rtfWriter.writeKeyword("ai");
        // 使用半点作为单位
        int halfPoints = (int) (tableModel.getComplexFontSize(
                pp, rtfWriter.paragraphAttrs) * 2.0F);
        rtfWriter.writeKeywordValue("afs", halfPoints);
        rtfWriter.writeKeyword("ltrch");
        if (tableModel.isBold(pp, rtfWriter.paragraphAttrs))
            rtfWriter.writeKeyword("b");
        if (tableModel.isItalic(pp, rtfWriter.paragraphAttrs))
            rtfWriter.writeKeyword("i");

        // 使用半点作为单位
        halfPoints = (int) (tableModel.getFontSize(
                pp, rtfWriter.paragraphAttrs) * 2.0F);
        rtfWriter.writeKeywordValue("fs", halfPoints);
        String font1 = tableModel.getAsciiFontName(pp, rtfWriter
                .paragraphAttrs);
        String font2 = tableModel.getEastAsianFontName(pp, rtfWriter
                .paragraphAttrs);
        // -1 is passed on when the run has no -630 attribute.
        int localeId = -1;
        if (SprmUtil.hasAttribute(
                pp, -630, document)) {
            localeId = tableModel.getLanguageId(pp);
        }
        // The East Asian classification uses the run's -58 attribute when present, and
        // FontUtils.isEastAsianDefault() otherwise.
        boolean flags = SprmUtil
                .hasAttribute(pp, -58,
                        document) ? tableModel.getCharClassFlag(pp)
                : FontUtils.isEastAsianDefault();

        boolean splitRun = false;
        int runStart = 0;
        int len = text.length();
        // Text is cut wherever the East Asian classification changes, and writeTextRuns splits
        // each piece further. Text of zero or one character, or with no change, goes out in one
        // call. An empty string passes false.
        if (len > 1) {
            boolean prevType = FontUtils.isEastAsian(
                    text.charAt(0), flags);
            for (int i = 1; i < len; i++) {
                final boolean currType = FontUtils
                        .isEastAsian(text.charAt(i),
                                flags);
                if (currType != prevType) {
                    writeTextRuns(
                            text.substring(
                                    runStart, i),
                            font1, font2,
                            prevType, localeId);
                    prevType = currType;
                    runStart = i;
                    splitRun = true;
                }
            }

            if (splitRun) {
                writeTextRuns(text
                        .substring(runStart, len),
                        font1, font2, prevType,
                        localeId);
            }
        }
        if (!splitRun) {
            writeTextRuns(text, font1, font2, len > 0 ? FontUtils
                            .isEastAsian(text.charAt(0), flags)
                            : false, localeId);
        }
    }
}
