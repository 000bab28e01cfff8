/*
 * Exports a word-processing document as an XML tree whose elements pair Chinese names with short
 * codes such as "u0047" or "t0017". export() drives everything: it opens a temporary output file,
 * builds the root, and writes statistics, styles, fonts, lists, themes and custom properties. It
 * then writes the 文字处理 block with its shared rules and a body with one 分节 entry per section, and
 * finally detaches every container that stayed empty. Each section's rows go to their own
 * temporary file, referenced from the body by a "#RefFile@noEncode" marker text.
 * writeDocumentSettings stores protectType and writeSectionProperties reads it, so document
 * settings must be written before any section. Paragraph styles are held in styleElements until
 * every style is written.
 */
package emo.uof.handlers;

import emo.doors.IntObjectTable;
import emo.system.AppContext2;

import emo.system.ErrorLog;
import app.office.color.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.doc.model.AreaObjectSet;
import app.attrs.AttributeSet2;
import app.drawing.style.ShapeStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.edit.field.PageNumberSpec;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.quaverio.WordCounter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.milato.Element;
import org.milato.io.EXMLWriter;

/**
 * Fields such as xmlWriter, rootElement, documentRoot, cellStore, formatReader and the header,
 * footer and page-number containers come from UofWriterBase. This class sets some of them in the
 * constructor and fills the rest through createRoot and the write methods that export() calls in
 * order.
 */
public class UofExporter2 extends UofWriterBase {
    /**
     * Paragraph-style elements built by writeStyle with no parent; writeStyles appends them to
     * sentenceStyleRoot only after every sentence style has been added there, so paragraph styles
     * always follow sentence styles in the output.
     */
    private Vector styleElements;
    /**
     * One more than the highest usable style index, counted by writeStyles; it sizes the
     * isContained marks and the style table, and bounds the base-style and next-style references
     * accepted in writeStyle.
     */
    private int styleCount;
    /**
     * Protection kind read in writeDocumentSettings; writeSectionProperties adds a per-section
     * protection flag only when it is 3 or 4, so it must be set before the section loop runs.
     */
    private int protectType;

    /**
     * Caches the document, its cell store, its data object and its style manager for all later
     * write calls; the style manager is cast to AttrStyleManager, so any other manager type fails
     * here with a ClassCastException.
     */
    public UofExporter2(WpDocument document, String objectPath, AppContext2 appContext) {
        super(1, document.getDocument().getMode(), appContext);
        this.styleElements = new Vector();
        this.document = document;
        this.cellStore = document.getCellStore();
        this.docData = document.getDocument();
        this.formatReader = (AttrStyleManager) document.getStyleManager();
        this.fileName = objectPath;
        this.appValue = ApplicationHolder.getAppValue();
        // Body and page style ids are looked up once by fixed keys and kept in inherited fields
        // for the writers that need them.
        this.bodyStyleId = this.docData.getStyleId(48);
        this.pageStyleId = this.docData.getStyleId(26);
    }

    @Override
    public void release() {
        // The base class releases its own state first; afterwards the buffered style elements are
        // dropped, and the vector is set to null so this exporter is not reused for another
        // export.
        super.release();
        if (this.styleElements != null) {
            this.styleElements.clear();
            this.styleElements = null;
        }
    }

    @Override
    public void export() {
        try {
            // The main object XML goes to a temporary file; the same path is later written into
            // refFileElement when useRefFile is set.
            String resolvedPath = BitFlags.createTempFileName("object.xml");
            FileOutputStream objectStream = new FileOutputStream(new File(resolvedPath));
            this.xmlWriter.setOutputStream(objectStream);
            // createRoot sets up rootElement and the other containers that the following write
            // methods add to, so it must run before any of them.
            this.rootElement = this.createRoot(null);
            this.writeDocStatistics();
            this.writeStyles();
            this.writeStyleSheet();
            this.writeFontTable();
            this.writeLists();
            this.writeThemes();
            this.writeCustomProps();
            // Everything specific to word processing sits under this element: shared rules and
            // document settings first, then the body.
            Element element11 = UofXmlHelper.createElement(this.documentRoot, "文字处理", "u0047");
            Element element12 = UofXmlHelper.createElement(element11, "公用处理规则", "t0000");
            // Runs before the section loop because it stores protectType, which
            // writeSectionProperties reads for every section.
            this.writeDocumentSettings(element12);
            this.writeCommonRules(element12);
            // The revision container is created before writeRevisionSettings so that method can
            // fill it; it is detached below if nothing was added.
            this.revisionSet = UofXmlHelper.createElement(element12, "修订信息集", "t0012");
            this.writeRevisionSettings(element12);
            Element mainTextElement = UofXmlHelper.createElement(element11, "主体", "t0016");
            this.setRange(0L, 0x1000000000000000L);
            // Row 101 of the cell store holds one entry per section; the loop stops at
            // document.getCount() or at the first null entry, whichever comes first, so a document
            // whose first entry is null gets an empty body.
            Object[] o = this.cellStore.getRow(101);
            int docPart = this.document.getCount();
            for (int i = 0; i < docPart && o[i] != null; ++i) {
                if (i == 0) {
                    // Grid and compatibility settings are written once, from the first section's
                    // entry, which is cast to TextRun here and to AreaObjectSet just below, so
                    // that object must be of both types.
                    this.writeGridSettings((TextRun) o[i]);
                }
                this.writeSection(mainTextElement, i, (AreaObjectSet) o[i]);
            }
            // The meta element is added only after all sections, so everything the section writers
            // put into it is already present.
            this.documentRoot.add(this.metaElement);
            // Optional containers are removed when they stayed empty, so the output has no empty
            // revision, header, footer or page-number blocks.
            if (this.revisionSet.elements().size() == 0) {
                this.revisionSet.detach();
            }
            this.finishDocument();
            this.finishParts();
            if (this.headerElement.elements().size() == 0) {
                this.headerElement.detach();
            }
            if (this.footerElement.elements().size() == 0) {
                this.footerElement.detach();
            }
            if (this.pageNumberElement.elements().size() == 0) {
                this.pageNumberElement.detach();
            }
            // With useRefFile the reference element is kept and gets the marker text plus the
            // temporary object file path; otherwise it is kept only if something was added to it.
            if (this.useRefFile) {
                this.refFileElement.addText("#RefFile@noEncode" + resolvedPath);
            } else if (this.refFileElement.elements().size() == 0) {
                this.refFileElement.detach();
            }
            // An empty extension root is removed together with its parent; this assumes
            // extraParent is set whenever extraRoot is.
            if (this.extraRoot != null && this.extraRoot.elements().size() == 0) {
                this.extraRoot.detach();
                this.extraParent.detach();
            }
            // The file stream is closed before the XML writer; an exception earlier in the block
            // skips both closes and only reaches ErrorLog.
            objectStream.close();
            this.xmlWriter.close();
        }
        catch (Exception ex) {
            ErrorLog.reportException(ex);
        }
    }

    /**
     * Writes the drawing grid block, the compatibility flags and the document identifier and kind
     * directly under rootElement. Every value comes from the style manager for the whole document,
     * so the header argument is used only for the horizontal-spacing fallback. Where a raw
     * attribute code is missing, a fixed default is written instead of the reader's value.
     */
    public void writeGridSettings(TextRun header) {
        Element rootElement = this.rootElement;
        Element gridElement = UofXmlHelper.createElement(rootElement, "绘图网格", "w0008");
        UofXmlHelper.addBooleanAttr(gridElement, "对象与网格对齐", "w0009", "值", this.formatReader.getAscent((WpDocument)this.document) == 1);
        Element element6 = UofXmlHelper.createElementWithAttr(gridElement, "水平间距", "w0010", "值");
        // Float.MIN_VALUE is treated as "not set". The spacing then falls back to half of the
        // length that getLength34 returns for the header's shadow list; for example, a length of
        // 21.0 gives 10.5.
        float f = this.formatReader.getDescentRatio((WpDocument)this.document);
        if (f == Float.MIN_VALUE) {
            f = this.formatReader.getLength34(this.formatReader.getShadowList(header)) / 2.0f;
        }
        UofXmlHelper.addAttributeIfNotEmpty(element6, "水平间距", "值", Float.toString(f));
        Element element7 = UofXmlHelper.createElementWithAttr(gridElement, "垂直间距", "w0011", "值");
        UofXmlHelper.addAttributeIfNotEmpty(element7, "垂直间距", "值", Float.toString(this.formatReader.getDefaultSize((WpDocument)this.document)));
        UofXmlHelper.addBooleanAttr(gridElement, "是否使用页边距", "w0012", "值", this.formatReader.isAutoKerning((WpDocument)this.document));
        Element element8 = UofXmlHelper.createElementWithAttr(gridElement, "水平起点", "w0013", "值");
        // The horizontal origin defaults to 90.0 and is read from the document only when raw
        // attribute -401 is present; the vertical origin just below works the same way with 72.0
        // and -400.
        float f2 = 90.0f;
        if (SprmUtil.contains(((CellRef)this.document).getRawAttributes(this.document), -401)) {
            f2 = this.formatReader.getCompression((WpDocument)this.document);
        }
        UofXmlHelper.addAttributeIfNotEmpty(element8, "水平起点", "值", Float.toString(f2));
        Element element9 = UofXmlHelper.createElementWithAttr(gridElement, "垂直起点", "w0014", "值");
        float f3 = 72.0f;
        if (SprmUtil.contains(((CellRef)this.document).getRawAttributes(this.document), -400)) {
            f3 = this.formatReader.getStretch((WpDocument)this.document);
        }
        UofXmlHelper.addAttributeIfNotEmpty(element9, "垂直起点", "值", Float.toString(f3));
        // Gridlines are reported as drawn unless getWeight returns 0 or 1; for example, 2 gives
        // true.
        boolean bl = true;
        int n = this.formatReader.getWeight((WpDocument)this.document);
        if (n == 0 || n == 1) {
            bl = false;
        }
        UofXmlHelper.addBooleanAttr(gridElement, "是否绘制网格线", "w0015", "值", bl);
        Element element10 = UofXmlHelper.createElementWithAttr(gridElement, "垂直间隔", "w0016", "值");
        // The vertical interval defaults to 0 unless attribute -397 is present, and the horizontal
        // interval below defaults to 1 unless -398 is present.
        int n2 = 0;
        if (SprmUtil.contains(((CellRef)this.document).getRawAttributes(this.document), -397)) {
            n2 = this.formatReader.getGlyphCount((WpDocument)this.document);
        }
        UofXmlHelper.addAttributeIfNotEmpty(element10, "垂直间隔", "值", Integer.toString(n2));
        Element element11 = UofXmlHelper.createElementWithAttr(gridElement, "水平间隔", "w0017", "值");
        int n3 = 1;
        if (SprmUtil.contains(((CellRef)this.document).getRawAttributes(this.document), -398)) {
            n3 = this.formatReader.getGlyphIndex((WpDocument)this.document);
        }
        UofXmlHelper.addAttributeIfNotEmpty(element11, "兼容性选项", "值", Integer.toString(n3));
        // Each compatibility option is one boolean attribute read from a separate reader flag; the
        // element holds only these eight entries.
        Element element12 = UofXmlHelper.createElement(rootElement, "兼容性选项", "w0018");
        UofXmlHelper.addBooleanAttr(element12, "在表格中将行高调至网格高度", "w0019", "值", this.formatReader.isFlag373((WpDocument)this.document));
        UofXmlHelper.addBooleanAttr(element12, "独立对齐表格行", "w0020", "值", this.formatReader.isFlag375((WpDocument)this.document));
        UofXmlHelper.addBooleanAttr(element12, "区分半角字符和全角字符", "w0021", "值", this.formatReader.isFlag372((WpDocument)this.document));
        UofXmlHelper.addBooleanAttr(element12, "不为悬挂式缩进添加自动制表位", "w0022", "值", this.formatReader.isFlag376((WpDocument)this.document));
        UofXmlHelper.addBooleanAttr(element12, "不允许表格跨页分段", "w0023", "值", this.formatReader.isFlag68((WpDocument)this.document));
        UofXmlHelper.addBooleanAttr(element12, "不扩展以ShiftEnter结尾的行中的字符间距", "w0024", "值", this.formatReader.isWrapped((WpDocument)this.document));
        UofXmlHelper.addBooleanAttr(element12, "不使用HTML段落自动间距", "w0025", "值", this.formatReader.isFlag374((WpDocument)this.document));
        UofXmlHelper.addBooleanAttr(element12, "为尾部空格添加下划线", "w0026", "值", this.formatReader.isFlag1((WpDocument)this.document));
        // The identifier element is always created and then given to replaceOrRemoveText with the
        // name as read, which may be empty or null, while the kind element below is created only
        // for a non-empty kind.
        String idName = ((AttrStyleManager)this.formatReader).getNameAttr((WpDocument)this.document);
        Element element13 = UofXmlHelper.createElement(rootElement, "公文标识", "w0037");
        UofXmlHelper.replaceOrRemoveText(rootElement, element13, idName);
        String kindName = ((AttrStyleManager)this.formatReader).getLabelAttr((WpDocument)this.document);
        if (kindName != null && kindName.length() > 0) {
            Element element14 = UofXmlHelper.createElement(rootElement, "公文种类", "w0038");
            UofXmlHelper.replaceOrRemoveText(rootElement, element14, kindName);
        }
    }

    /**
     * Writes six document counts under statsElement, taken from the word counter's list for the
     * document's current editor. Nothing is written when there is no editor, when the list is null
     * or when it has ten or fewer entries. The positions used are 1 pages, 2 words, 7 Latin
     * characters, 8 Chinese characters, 6 lines and 5 paragraphs. Exceptions are only logged.
     */
    private void writeDocStatistics() {
        try {
            TextEditor te = EditorHelper.getNavigationService().getEditor(this.document);
            if (te != null) {
                List list = WordCounter.getStatistics(te);
                if (list != null && list.size() > 9) {
                    String sText = list.get(1).toString();
                    Element element = UofXmlHelper.createElement(this.statsElement, "页数", "u0020");
                    UofXmlHelper.replaceOrRemoveText(this.statsElement, element, sText);
                    sText = list.get(2).toString();
                    element = UofXmlHelper.createElement(this.statsElement, "字数", "u0021");
                    UofXmlHelper.replaceOrRemoveText(this.statsElement, element, sText);
                    sText = list.get(7).toString();
                    element = UofXmlHelper.createElement(this.statsElement, "英文字符数", "u0022");
                    UofXmlHelper.replaceOrRemoveText(this.statsElement, element, sText);
                    sText = list.get(8).toString();
                    element = UofXmlHelper.createElement(this.statsElement, "中文字符数", "u0023");
                    UofXmlHelper.replaceOrRemoveText(this.statsElement, element, sText);
                    sText = list.get(6).toString();
                    element = UofXmlHelper.createElement(this.statsElement, "行数", "u0024");
                    UofXmlHelper.replaceOrRemoveText(this.statsElement, element, sText);
                    sText = list.get(5).toString();
                    element = UofXmlHelper.createElement(this.statsElement, "段落数", "u0025");
                    UofXmlHelper.replaceOrRemoveText(this.statsElement, element, sText);
                }
            }
        }
        catch (Exception ex) {
            ErrorLog.reportException(ex);
        }
    }

    /**
     * Section properties go into a new 分节 element, but the section's rows are handed to
     * writeSectionContent with the body element itself, so the content marker is added to the body
     * and not to the section element.
     */
    private void writeSection(Element xmlParent, int sectionIndex, AreaObjectSet areaSet) {
        Element sectionAttrElement = UofXmlHelper.createElementWithAttr(xmlParent, "分节", "t0017", "名称");
        this.writeSectionProperties(sectionAttrElement, sectionIndex, areaSet);
        this.writeSectionContent(xmlParent, areaSet);
    }

    /**
     * Writes the rows from the start row up to but not including the end row into a separate
     * temporary file through its own UTF-8 writer. The body element only gets a marker text
     * holding that file's path. For example, start 10 and end 15 write rows 10 to 14, and row 14
     * is skipped when it holds nothing but a page break.
     */
    private void writeSectionContent(Element xmlParent, AreaObjectSet areaSet) {
        try {
            int i;
            String outputFile = BitFlags.createTempFileName(".tmp");
            EXMLWriter xmlWriter = new EXMLWriter(new FileOutputStream(outputFile), "UTF-8");
            int start = areaSet.getStartRow(this.document);
            int end = areaSet.getEndRow(this.document);
            for (i = start; i < end; ++i) {
                // Each row is an object array; slot 1 is read as the row's text run for the
                // page-break test, and the whole array goes to writeCell together with the row's
                // type.
                Object[] o = this.cellStore.getRow(i);
                // a lone page break in the section's last row is not written
                if (i == end - 1 && this.cellStore.getType(i) == 2 && o[1] != null) {
                    String text = ((TextRun) o[1]).getText();
                    if (text.length() == 1 && text.charAt(0) == '\f') break;
                }
                this.writeCell(xmlParent, o, this.cellStore.getType(i), xmlWriter, null);
            }
            // The marker is added once, after the loop, so each section adds exactly one file
            // reference to the body; the writer is flushed and closed right after.
            xmlParent.addText("#RefFile@noEncode" + outputFile);
            xmlWriter.flush();
            xmlWriter.close();
        }
        catch (Exception ex) {
            ErrorLog.reportException(ex);
        }
    }

    /**
     * Writes one section's 节属性 block from the section's attribute reference r and the document.
     * This covers the type, margins, paper, header and footer distances, gutter, orientation,
     * paper source, notes, page numbers, layout, alignment, direction, fill, columns and
     * protection. sectionHeaderElement starts as null and is passed through writePageNumbers and
     * ensureSectionElement, so at most one extension element is created per section, and only when
     * needed.
     */
    private void writeSectionProperties(Element sectionElement, int sectionIndex, AreaObjectSet areaSet) {
        Element sectionHeaderElement = null;
        Element headerElement = UofXmlHelper.createElement(sectionElement, "节属性", "t0018");
        CellRef r = areaSet.getAttrs();
        String sectionType = null;
        int n = this.formatReader.getIndex2(r);
        // Reorders the reader's section kind into a SECTION_TYPES index: 0 gives 0, 1 gives 2, 2
        // gives 3, 3 gives 4, 4 gives 1, and any other value falls back to 0.
        int id = n == 0 ? 0 : (n == 1 ? 2 : (n == 2 ? 3 : (n == 3 ? 4 : (n == 4 ? 1 : 0))));
        sectionType = UofConstants.SECTION_TYPES[id];
        Element element5 = UofXmlHelper.createElement(headerElement, "节类型", "t0020");
        UofXmlHelper.addTextIfNotEmpty(element5, sectionType);
        // The margin array supplies the four margins, header and footer distances, gutter and
        // orientation; the paper array supplies page width and height.
        short[] margins = this.formatReader.getDashPattern(r);
        short[] paperSize = this.formatReader.getOutlinePattern(r);
        Element element6 = UofXmlHelper.createElementWithAttr(headerElement, "页边距", "t0021", "左 上 右 下");
        float f = this.formatReader.getTopMargin(margins);
        float f2 = this.formatReader.getRightMargin(margins);
        float f3 = this.formatReader.getBottomMargin(margins);
        float f4 = this.formatReader.getLeftMargin(margins);
        // Attributes are added left, top, right, bottom to match the order listed in the element's
        // attribute string, although the values were read top first.
        UofXmlHelper.addAttributeIfNotEmpty(element6, "u", "左", Float.toString(f4));
        UofXmlHelper.addAttributeIfNotEmpty(element6, "u", "上", Float.toString(f));
        UofXmlHelper.addAttributeIfNotEmpty(element6, "u", "右", Float.toString(f2));
        UofXmlHelper.addAttributeIfNotEmpty(element6, "u", "下", Float.toString(f3));
        Element element7 = UofXmlHelper.createElementWithAttr(headerElement, "纸张", "t0022", "纸型 宽度 高度");
        float f5 = this.formatReader.getPageWidth(paperSize);
        float f6 = this.formatReader.getPageHeight(paperSize);
        UofXmlHelper.addAttributeIfNotEmpty(element7, "u", "宽度", Float.toString(f5));
        UofXmlHelper.addAttributeIfNotEmpty(element7, "u", "高度", Float.toString(f6));
        // Unlike the other section flags, the odd/even header setting is read from the document,
        // so every section reports the same value.
        if (this.formatReader.isHidden2((CellRef)this.document)) {
            Element element8 = UofXmlHelper.createElementWithAttr(headerElement, "奇偶页页眉页脚不同", "t0023", "值");
            UofXmlHelper.addAttributeIfNotEmpty(element8, "t0023", "值", "true");
        }
        if (this.formatReader.isLocked2(r)) {
            Element element9 = UofXmlHelper.createElementWithAttr(headerElement, "首页页眉页脚不同", "t0024", "值");
            UofXmlHelper.addAttributeIfNotEmpty(element9, "t0024", "值", "true");
        }
        Element element10 = UofXmlHelper.createElementWithAttr(headerElement, "页眉位置", "t0025", "距边界 距版芯");
        UofXmlHelper.addAttributeIfNotEmpty(element10, "t0025", "距边界", Float.toString(this.formatReader.getHeaderDistance(margins)));
        Element element11 = UofXmlHelper.createElementWithAttr(headerElement, "页脚位置", "t0026", "距边界 距版芯");
        UofXmlHelper.addAttributeIfNotEmpty(element11, "t0026", "距边界", Float.toString(this.formatReader.getFooterDistance(margins)));
        // Section lines are written only when the layouter reports flag 2 for this section index.
        if (ObjectLayouter.hasFlag(this.cellStore, sectionIndex, (WpDocument)this.document, 2)) {
            this.writeSectionLines(headerElement, sectionIndex);
        }
        // This document-level value places the gutter: 1 selects LINE_POSITIONS[1], anything else
        // selects LINE_POSITIONS[3]. It also decides below whether the gutter is taken from the
        // text width (0) or the height (1).
        int n3 = this.formatReader.getValue42((WpDocument)this.document);
        float f7 = this.formatReader.getGutter(margins);
        if (f7 > 0.0f) {
            Element element12 = UofXmlHelper.createElementWithAttr(headerElement, "装订线", "t0035", "位置 距边界");
            String lineStyle = UofConstants.LINE_POSITIONS[3];
            if (n3 == 1) {
                lineStyle = UofConstants.LINE_POSITIONS[1];
            }
            UofXmlHelper.addAttributeIfNotEmpty(element12, "t0035", "位置", lineStyle);
            UofXmlHelper.addAttributeIfNotEmpty(element12, "t0035", "距边界", Float.toString(f7));
        }
        // A value of 1 writes mirrored margins and 2 writes the book-fold option; any other value
        // writes neither.
        int n4 = this.formatReader.getValue38((WpDocument)this.document);
        if (n4 == 1) {
            Element element13 = UofXmlHelper.createElementWithAttr(headerElement, "对称页边距", "t0036", "值");
            UofXmlHelper.addAttributeIfNotEmpty(element13, "t0037", "值", "true");
        } else if (n4 == 2) {
            Element element14 = UofXmlHelper.createElementWithAttr(headerElement, "拼页", "t0037", "值");
            UofXmlHelper.addAttributeIfNotEmpty(element14, "t0037", "值", "true");
        }
        Element element15 = UofXmlHelper.createElement(headerElement, "纸张方向", "t0038");
        // Only 1 counts as portrait; every other value, including 0, is written as landscape.
        int n5 = this.formatReader.getOrientation(margins);
        if (n5 == 1) {
            UofXmlHelper.addTextIfNotEmpty(element15, "portrait");
        } else {
            UofXmlHelper.addTextIfNotEmpty(element15, "landscape");
        }
        // The paper source is written only if at least one tray number is positive, and each of
        // the two attributes is added only for its own positive value.
        n5 = this.formatReader.getBottom(r);
        int n6 = this.formatReader.getLeft(r);
        if (n5 > 0 || n6 > 0) {
            Element element16 = UofXmlHelper.createElementWithAttr(headerElement, "纸张来源", "t0039", "首页 其他页");
            if (n5 > 0) {
                UofXmlHelper.addAttributeIfNotEmpty(element16, "t0039", "首页", Integer.toString(n5));
            }
            if (n6 > 0) {
                UofXmlHelper.addAttributeIfNotEmpty(element16, "t0039", "其他页", Integer.toString(n6));
            }
        }
        // The flag word feeds writeNoteSettings, where bit value 1 enables footnote settings and
        // bit value 2 enables endnote settings.
        int n7 = ObjectLayouter.computeNoteFlags(areaSet, this.document);
        this.writeNoteSettings(headerElement, r, n7);
        // Page-number settings are written only when attribute 144 is not negative; a null spec
        // from getBorderSpec is handled inside writePageNumbers.
        if (this.formatReader.getAttrValueOf(r, 144) >= 0) {
            sectionHeaderElement = this.writePageNumbers(((AttrStyleManager)this.formatReader).getBorderSpec(r), headerElement, sectionIndex, sectionHeaderElement);
        }
        int n8 = this.formatReader.getWritingMode(r);
        this.writeSectionMetrics(headerElement, r);
        float[] fArray = null;
        float[] columnSpaces = null;
        float f8 = 0.0f;
        // With more than one column, the column widths and spacings are read and all spacings are
        // summed into f8. Otherwise the count becomes 1, which includes zero or negative counts,
        // and both arrays stay null, so writeColumns adds nothing.
        int columnCount = this.formatReader.getLineCount(r);
        if (columnCount > 1) {
            fArray = this.formatReader.getTabStops2(r);
            columnSpaces = this.formatReader.getIndentStops(r);
            for (int i = 0; i < columnCount; ++i) {
                f8 += columnSpaces[i];
            }
        } else {
            columnCount = 1;
        }
        // The usable text area is the paper size minus margins, gutter and total column spacing.
        // For example, a 595.3 by 841.9 page with 90 left and right margins, 72 top and bottom
        // margins, no gutter and one column gives 415.3 by 697.9. If the gutter value is neither 0
        // nor 1, the gutter is subtracted from neither dimension.
        float f9 = f5 - f4 - f2 - (n3 == 0 ? f7 : 0.0f) - f8;
        float f10 = f6 - f - f3 - (n3 == 1 ? f7 : 0.0f);
        this.writePageLayout(headerElement, r, f9, f10, columnCount);
        int n9 = this.formatReader.getWidth2(r);
        // Only indexes from 1 up to the table length minus 1 are written, so 0 and out-of-range
        // values add no alignment element; the text direction just below follows the same rule.
        if (n9 > 0 && n9 < UofConstants.VERTICAL_ALIGNS.length) {
            Element element17 = UofXmlHelper.createElement(headerElement, "垂直对齐方式", "t0045");
            UofXmlHelper.addTextIfNotEmpty(element17, UofConstants.VERTICAL_ALIGNS[n9]);
        }
        if (n8 > 0 && n8 < UofConstants.TEXT_DIRECTIONS.length) {
            Element element18 = UofXmlHelper.createElement(headerElement, "文字排列方向", "t0046");
            UofXmlHelper.addTextIfNotEmpty(element18, UofConstants.TEXT_DIRECTIONS[n8]);
        }
        this.writeSectionFlags(headerElement, r, 0);
        this.writeFillSettings(headerElement);
        this.writeColumns(headerElement, r, fArray, columnSpaces, columnCount);
        // The writing-mode value read before the layout calls is also passed here, so the
        // direction writer sees the same value as the check above.
        this.writeTextDirection(headerElement, r, n8);
        // Depends on protectType having been set by writeDocumentSettings; the protection flag
        // goes to the per-section extension element under rootElement, which is created on first
        // use.
        if (this.protectType == 3 || this.protectType == 4) {
            sectionHeaderElement = this.ensureSectionElement(sectionHeaderElement, sectionIndex);
            UofXmlHelper.addBooleanAttr(sectionHeaderElement, "节保护", "w0036", "是否保护", this.formatReader.isItalic(r));
        }
    }

    /**
     * Adds a fill element and lets the property writer fill it from the document's value; if the
     * writer reports nothing written, the element is removed again so no empty fill is left.
     */
    private void writeFillSettings(Element sectionElement) {
        Element fillElement = UofXmlHelper.createElement(sectionElement, "填充", "t0048");
        int n = this.formatReader.getLanguage((WpDocument)this.document);
        if (!this.propertyWriter.writeProperty(this.appValue, 0x10000017, n, fillElement)) {
            fillElement.detach();
        }
    }

    /**
     * Writes the page-number settings for one section and returns the section's extension element,
     * which may be newly created, so the caller can keep using it. A null spec leaves everything
     * unchanged. The two ArabicDash formats are stored in the extension element instead of the 格式
     * attribute. Any other format goes through mapPageNumberFormat and is left out when unknown.
     */
    private Element writePageNumbers(PageNumberSpec borderSpec, Element sectionElement, int sectionIndex, Element sectionHeaderElement) {
        if (borderSpec == null) {
            return sectionHeaderElement;
        }
        Element pageNumberElement = UofXmlHelper.createElementWithAttr(sectionElement, "页码设置", "t0042", "首页显示 格式 包含章节号 章节起始样式引用 分隔符 起始编号");
        boolean firstPageShown = borderSpec.isFirstPageShown();
        boolean includeChapter = borderSpec.isIncludeChapter();
        // The chapter level is shifted by one to build a style reference: level 0 becomes "id1",
        // the same form writeStyle uses for style identifiers.
        int chapterLevel = borderSpec.getChapterLevel() + 1;
        int separatorIndex = borderSpec.getSeparatorIndex();
        int startNumber = borderSpec.getStartNumber();
        UofXmlHelper.addAttributeIfNotEmpty(pageNumberElement, "t0042", "首页显示", firstPageShown ? "true" : "false");
        String pageNumberFormat = borderSpec.getFormat().trim();
        if ("\\* ArabicDash".equals(pageNumberFormat) || "\\* ArabicDash2".equals(pageNumberFormat)) {
            sectionHeaderElement = this.ensureSectionElement(sectionHeaderElement, sectionIndex);
            Element ext_page_number_format = UofXmlHelper.createElement(sectionHeaderElement, "页码格式", "w0040");
            UofXmlHelper.addTextIfNotEmpty(ext_page_number_format, pageNumberFormat);
        } else {
            String uofPageFormat = this.mapPageNumberFormat(pageNumberFormat);
            if (uofPageFormat.length() > 0) {
                UofXmlHelper.addAttributeIfNotEmpty(pageNumberElement, "t0042", "格式", uofPageFormat);
            }
        }
        UofXmlHelper.addAttributeIfNotEmpty(pageNumberElement, "t0042", "包含章节号", includeChapter ? "true" : "false");
        if (includeChapter) {
            UofXmlHelper.addAttributeIfNotEmpty(pageNumberElement, "t0042", "章节起始样式引用", "id" + chapterLevel);
            // The separator index is used directly as an index into CHAPTER_SEPARATORS, so it has
            // to lie inside that table.
            UofXmlHelper.addAttributeIfNotEmpty(pageNumberElement, "t0042", "分隔符", UofConstants.CHAPTER_SEPARATORS[separatorIndex]);
        }
        // The start number is left out when the spec marks it unset or when it is -1 or below; 0
        // and positive values are written.
        if (borderSpec.isStartNumberUnset() || startNumber <= -1) return sectionHeaderElement;
        UofXmlHelper.addAttributeIfNotEmpty(pageNumberElement, "t0042", "起始编号", Integer.toString(startNumber));
        return sectionHeaderElement;
    }

    /**
     * Creates the per-section extension element under rootElement on first use, with the section
     * index as its number, and otherwise returns the one passed in. Callers must keep the returned
     * element, or a second call would create a duplicate.
     */
    private Element ensureSectionElement(Element sectionElement, int sectionIndex) {
        if (sectionElement == null) {
            sectionElement = UofXmlHelper.createElementWithAttr(this.rootElement, "节属性", "w0039", "序号");
            UofXmlHelper.addAttributeIfNotEmpty(sectionElement, "w0039", "序号", Integer.toString(sectionIndex));
        }
        return sectionElement;
    }

    /**
     * Maps a trimmed field-switch text to an entry of NUMBER_FORMATS by exact, case-sensitive
     * comparison, so "\* ROMAN" and "\* roman" give different entries. Indexes 8 and 11 are never
     * chosen. DBNUM1 and CHINESENUM3 share index 18. Any unlisted text returns an empty string,
     * which callers treat as "no format".
     */
    private String mapPageNumberFormat(String wordFormat) {
        int n = -1;
        if ("\\* Arabic".equals(wordFormat)) {
            n = 0;
        } else if ("\\* ROMAN".equals(wordFormat)) {
            n = 1;
        } else if ("\\* roman".equals(wordFormat)) {
            n = 2;
        } else if ("\\* ALPHABETIC".equals(wordFormat)) {
            n = 3;
        } else if ("\\* alphabetic".equals(wordFormat)) {
            n = 4;
        } else if ("\\* Ordinal".equals(wordFormat)) {
            n = 5;
        } else if ("\\* CardText".equals(wordFormat)) {
            n = 6;
        } else if ("\\* OrdText".equals(wordFormat)) {
            n = 7;
        } else if ("\\* DBCHAR".equals(wordFormat)) {
            n = 9;
        } else if ("\\* SBCHAR".equals(wordFormat)) {
            n = 10;
        } else if ("\\* GB1".equals(wordFormat)) {
            n = 12;
        } else if ("\\* GB2".equals(wordFormat)) {
            n = 13;
        } else if ("\\* GB3".equals(wordFormat)) {
            n = 14;
        } else if ("\\* GB4".equals(wordFormat)) {
            n = 15;
        } else if ("\\* ZODIAC1".equals(wordFormat)) {
            n = 16;
        } else if ("\\* ZODIAC2".equals(wordFormat)) {
            n = 17;
        } else if ("\\* DBNUM1".equals(wordFormat) || "\\* CHINESENUM3".equals(wordFormat)) {
            n = 18;
        } else if ("\\* CHINESENUM2".equals(wordFormat)) {
            n = 19;
        }
        if (n == -1) return "";
        return UofConstants.NUMBER_FORMATS[n];
    }

    /**
     * Writes the column block for a multi-column section; in the only call shown, the arrays are
     * null whenever there is a single column, so nothing is written then. When isFirstLineIndent
     * is true it is written as equal width, and every column reuses entry 0 of both arrays. For
     * example, widths {100, 120, 140} and spacings {12, 12, 0} give three columns of 100 wide and
     * 12 apart. The separator width and colour are fixed at 0.25 and black, and only the line type
     * depends on isJustified.
     */
    private void writeColumns(Element sectionElement, CellRef borderSpec, float[] fArray, float[] columnSpaces, int n3) {
        if (fArray == null) return;
        if (columnSpaces == null) return;
        Element columnListElement = UofXmlHelper.createElementWithAttr(sectionElement, "分栏", "t0049", "栏数 等宽 分隔线线型 分隔线虚实 分隔线宽度 分隔线颜色");
        boolean firstLineIndent = this.formatReader.isFirstLineIndent(borderSpec);
        Color drawFrameColor = Color.black;
        UofXmlHelper.addAttributeIfNotEmpty(columnListElement, "t0049", "栏数", Integer.toString(n3));
        if (n3 != 1) {
            UofXmlHelper.addAttributeIfNotEmpty(columnListElement, "t0049", "等宽", firstLineIndent ? "true" : "false");
            UofXmlHelper.addAttributeIfNotEmpty(columnListElement, "t0049", "分隔线线型", this.formatReader.isJustified(borderSpec) ? UofConstants.COLUMN_LINE_TYPES[1] : "none");
            UofXmlHelper.addAttributeIfNotEmpty(columnListElement, "t0049", "分隔线宽度", "0.25");
            UofXmlHelper.addAttributeIfNotEmpty(columnListElement, "t0049", "分隔线颜色", NameUtils.toHexColor(drawFrameColor));
        }
        for (int i = 0; i < n3; ++i) {
            Element element6 = UofXmlHelper.createElementWithAttr(columnListElement, "栏", "t0050", "宽度 间距");
            float f = 0.0f;
            float f2 = 0.0f;
            if (firstLineIndent) {
                f = fArray[0];
                f2 = columnSpaces[0];
            } else {
                f = fArray[i];
                f2 = columnSpaces[i];
            }
            UofXmlHelper.addAttributeIfNotEmpty(element6, "t0050", "宽度", Float.toString(f));
            UofXmlHelper.addAttributeIfNotEmpty(element6, "t0050", "间距", Float.toString(f2));
        }
    }

    /**
     * Writes the document settings block: view, zoom, default tab, revision flag, unit, line-start
     * and line-end punctuation rules, endnote position, punctuation compression and character
     * spacing. After that it stores protectType and adds the document protection element under
     * rootElement. The early returns at the end mean nothing may be added after the protection
     * part.
     */
    private void writeDocumentSettings(Element xmlParent) {
        Element document_settings_element = UofXmlHelper.createElement(xmlParent, "文档设置", "t0001");
        Element view_element = UofXmlHelper.createElement(document_settings_element, "当前视图", "t0002");
        int viewType = this.formatReader.getCharSpacing((WpDocument)this.document);
        // View code 2 is written as normal and 1 as outline; every other value is written as page.
        String viewText = viewType == 2 ? "normal" : (viewType == 1 ? "outline" : "page");
        UofXmlHelper.addTextIfNotEmpty(view_element, viewText);
        ShapeStyle currentStyle = ((AttrStyleManager)this.formatReader).getStyle((WpDocument)this.document);
        // When the stored view style belongs to another view type, a style for the current view is
        // looked up instead; if that lookup yields null, no zoom element is written.
        if (currentStyle != null && viewType != currentStyle.getType()) {
            currentStyle = DocumentManager.getInstance().findStyle(viewType);
        }
        if (currentStyle != null) {
            Element zoom_element = UofXmlHelper.createElement(document_settings_element, "缩放", "t0003");
            // The scale ratio is rounded to a whole number, so 99.6 is written as 100.
            UofXmlHelper.addTextIfNotEmpty(zoom_element, Integer.toString(Math.round(currentStyle.getScaleRatio())));
        }
        float tabWidth = this.formatReader.getLineSpacing((WpDocument)this.document);
        Element default_tab_element = UofXmlHelper.createElement(document_settings_element, "默认制表位位置", "t0004");
        UofXmlHelper.addTextIfNotEmpty(default_tab_element, Float.toString(tabWidth));
        boolean revise = this.formatReader.isSelected((WpDocument)this.document);
        UofXmlHelper.addBooleanAttr(document_settings_element, "修订", "t0005", "值", revise);
        String unitText = "pt";
        Element unit_element = UofXmlHelper.createElement(document_settings_element, "度量单位", "t0006");
        UofXmlHelper.addTextIfNotEmpty(unit_element, unitText);
        // The punctuation-rule block appears only when isRightToLeft returns true, and each of its
        // two lists is added only when its text is not null.
        if (this.formatReader.isRightToLeft((WpDocument)this.document)) {
            Element forbidden_punct_element = UofXmlHelper.createElement(document_settings_element, "标点禁则", "t0007");
            String beginText = this.formatReader.getText((WpDocument)this.document);
            if (beginText != null) {
                Element begin_punct_element = UofXmlHelper.createElement(forbidden_punct_element, "行首字符", "t0008");
                UofXmlHelper.addTextIfNotEmpty(begin_punct_element, beginText);
            }
            String endText = this.formatReader.getAltText((WpDocument)this.document);
            if (endText != null) {
                Element end_punct_element = UofXmlHelper.createElement(forbidden_punct_element, "行尾字符", "t0009");
                UofXmlHelper.addTextIfNotEmpty(end_punct_element, endText);
            }
        }
        Element end_note_location_element = UofXmlHelper.createElementWithAttr(document_settings_element, "尾注位置", "t0210", "位置");
        int underlineType = this.formatReader.getUnderline((WpDocument)this.document);
        // The reader value is used directly as an index into NOTE_POSITIONS, so it has to be a
        // valid index of that table.
        UofXmlHelper.addAttributeIfNotEmpty(end_note_location_element, "t0210", "位置", UofConstants.NOTE_POSITIONS[underlineType]);
        boolean vertical = this.formatReader.isVertical((WpDocument)this.document);
        UofXmlHelper.addBooleanAttr(document_settings_element, "标点压缩", "t0212", "值", vertical);
        boolean spacingAdjust = this.formatReader.isReversed((WpDocument)this.document);
        UofXmlHelper.addBooleanAttr(document_settings_element, "字距调整", "t0213", "值", spacingAdjust);
        // Stored before the range check, so an out-of-range value still reaches
        // writeSectionProperties, which reacts only to 3 and 4.
        this.protectType = this.formatReader.getValue388((WpDocument)this.document);
        // Only values 1 to 6 produce a protection element; 0, negative values and values above 6
        // leave it out.
        if (this.protectType <= 0 || this.protectType > 6) return;
        Element element13 = UofXmlHelper.createElementWithAttr(this.rootElement, "文档保护", "w0035", "类型 密码");
        UofXmlHelper.addAttributeIfNotEmpty(element13, "w0035", "类型", UofConstants.PROTECT_TYPES[this.protectType]);
        String passwordText = this.formatReader.getFootnote((WpDocument)this.document);
        // The password attribute is added only for a non-null, non-empty text; otherwise the
        // element holds only the type.
        if (passwordText == null) return;
        if (passwordText.length() <= 0) return;
        UofXmlHelper.addAttributeIfNotEmpty(element13, "w0035", "密码", passwordText);
    }

    /**
     * Writes every used style. styleIndexes lists the style numbers in use, and styleCount becomes
     * one more than the largest of them that is below the number of stored names. For example,
     * indexes {0, 3, 7, 12} with ten names give styleCount 8, and 12 is ignored. The table then
     * gets capacity 4 * 8 / 3 + 1 = 11. writingStyles is true only while this runs.
     */
    private void writeStyles() {
        writingStyles = true;
        String[] styleNames = (String[])this.docData.getAt(50, 0);
        this.styleIndexes = (int[])this.cellStore.getAt(19, 4);
        int n = this.styleIndexes.length;
        int n2 = styleNames.length;
        for (int i = 0; i < n; ++i) {
            if (this.styleIndexes[i] >= n2) continue;
            if (this.styleCount >= this.styleIndexes[i]) continue;
            this.styleCount = this.styleIndexes[i];
        }
        this.styleCount = this.styleCount + 1;
        this.styleTable = new IntObjectTable(4 * this.styleCount / 3 + 1);
        byte[] isContained = new byte[this.styleCount];
        // Styles are written in ascending index order, apart from base styles that writeStyle
        // pulls in earlier through recursion. A number listed twice calls writeStyle twice, but
        // the isContained marks make the second call return at once.
        for (int i = 0; i < this.styleCount; ++i) {
            for (int j = 0; j < n; ++j) {
                if (i != this.styleIndexes[j]) continue;
                this.writeStyle(i, isContained, styleNames);
            }
        }
        // Paragraph styles are appended here, after all sentence styles were added directly to
        // sentenceStyleRoot during the loop.
        int n4 = this.styleElements.size();
        for (int i = 0; i < n4; ++i) {
            this.sentenceStyleRoot.add((Element)this.styleElements.elementAt(i));
        }
        writingStyles = false;
    }

    /**
     * Writes one style once and writes its base style before it, so the base's attributes are
     * already in styleTable when currentCell is taken from there. The style is marked as written
     * before the recursion, so a chain of base styles that loops back returns instead of recursing
     * forever. Style data sits two slots after the style index in table 50, and a missing slot
     * leaves the style marked but unwritten. Exceptions are logged per style, so one bad style
     * does not stop the others.
     */
    private void writeStyle(int styleIndex, byte[] isContained, String[] styleNameArray) {
        try {
            String alias;
            if (isContained[styleIndex] > 0) {
                return;
            }
            isContained[styleIndex] = (byte)1;
            short[] styleWithHead = (short[])this.docData.getAt(50, styleIndex + 2);
            if (styleWithHead == null) {
                return;
            }
            AttributeSet2 attrSet = new AttributeSet2(styleWithHead);
            this.styleTable.put(styleIndex, attrSet);
            // Style 0 also serves as the document default: its attributes become defaultAttrs, and
            // its Latin and Chinese language codes are written once, falling back to "EN-US" and
            // "ZH-CN".
            if (styleIndex == 0) {
                this.defaultAttrs = attrSet;
                Element default_language_element = UofXmlHelper.createElementWithAttr(this.rootElement, "语言标识", "w0001", "西文语言标识 中文语言标识 阿拉伯语言标识");
                int low = this.formatReader.getValue371(attrSet);
                String id = this.mapLanguageId(low, "EN-US");
                UofXmlHelper.addAttributeIfNotEmpty(default_language_element, "w0001", "西文语言标识", id);
                low = this.formatReader.getValue268(attrSet);
                id = this.mapLanguageId(low, "ZH-CN");
                UofXmlHelper.addAttributeIfNotEmpty(default_language_element, "w0001", "中文语言标识", id);
            }
            // an odd leading digit in the stored name marks a paragraph style
            boolean isSentenceStyle = (styleNameArray[styleIndex].charAt(0) - 48) % 2 != 0;
            int isStyleName = this.formatReader.getStyleIndex(attrSet);
            // 4095 stands for "no base style"
            if (isStyleName == styleIndex) {
                isStyleName = 4095;
            }
            // A base index inside the style range is written first if needed and its attributes
            // become currentCell. Any other value, including the self-reference changed above, is
            // stored as 4095 and uses defaultCell instead.
            if (isStyleName > -1 && isStyleName < this.styleCount) {
                if (isContained[isStyleName] == 0) {
                    this.writeStyle(isStyleName, isContained, styleNameArray);
                }
                this.currentCell = (CellRef)this.styleTable.get(isStyleName);
            } else {
                isStyleName = 4095;
                this.currentCell = this.defaultCell;
            }
            int nextStyleIndex = this.formatReader.getAttr12(attrSet);
            // A next-style index outside the style range falls back to the style itself; for
            // example, -1 for style 5 gives "id5".
            if (nextStyleIndex < 0 || nextStyleIndex >= this.styleCount) {
                nextStyleIndex = styleIndex;
            }
            int builtinStyleId = this.formatReader.getBuiltinStyleId(styleWithHead);
            // The stored name starts with a type digit; the rest of the name is the alias, from
            // which getStyleName builds the display name together with the built-in style id.
            String styleAlias = styleNameArray[styleIndex].substring(1);
            if (isSentenceStyle) {
                // Paragraph styles are created without a parent and held in styleElements until
                // writeStyles appends them, which keeps them after every sentence style.
                Element paragraph_style_element = UofXmlHelper.createElementWithAttr(null, "段落式样", "u0044", "标识符 名称 类型 别名 基式样引用 后继式样引用");
                alias = NameUtils.getStyleName(builtinStyleId, styleAlias);
                UofXmlHelper.addAttributeIfNotEmpty(paragraph_style_element, "t", "标识符", "id" + styleIndex);
                UofXmlHelper.addAttributeIfNotEmpty(paragraph_style_element, "t", "名称", alias);
                UofXmlHelper.addAttributeIfNotEmpty(paragraph_style_element, "t", "类型", UofConstants.STYLE_TYPES[1]);
                UofXmlHelper.addAttributeIfNotEmpty(paragraph_style_element, "t", "别名", styleAlias);
                if (isStyleName < 4095) {
                    UofXmlHelper.addAttributeIfNotEmpty(paragraph_style_element, "t", "基式样引用", "id" + isStyleName);
                }
                UofXmlHelper.addAttributeIfNotEmpty(paragraph_style_element, "t", "后继式样引用", "id" + nextStyleIndex);
                this.writeStyleAttrs(paragraph_style_element, attrSet, "id" + styleIndex);
                this.writeStyleFlags(paragraph_style_element, attrSet);
                this.styleElements.addElement(paragraph_style_element);
            } else {
                // Sentence styles are attached directly to sentenceStyleRoot and get their
                // attributes from writeStyleSpecial, with the base style's attributes from
                // currentCell for comparison.
                Element sentence_style_element = UofXmlHelper.createElementWithAttr(this.sentenceStyleRoot, "句式样", "u0043", "标识符 名称 类型 别名 基式样引用 后继式样引用");
                alias = NameUtils.getStyleName(builtinStyleId, styleAlias);
                UofXmlHelper.addAttributeIfNotEmpty(sentence_style_element, "t", "标识符", "id" + styleIndex);
                UofXmlHelper.addAttributeIfNotEmpty(sentence_style_element, "t", "名称", alias);
                UofXmlHelper.addAttributeIfNotEmpty(sentence_style_element, "t", "类型", UofConstants.STYLE_TYPES[1]);
                UofXmlHelper.addAttributeIfNotEmpty(sentence_style_element, "t", "别名", styleAlias);
                if (isStyleName < 4095) {
                    UofXmlHelper.addAttributeIfNotEmpty(sentence_style_element, "t", "基式样引用", "id" + isStyleName);
                }
                UofXmlHelper.addAttributeIfNotEmpty(sentence_style_element, "t", "后继式样引用", "id" + nextStyleIndex);
                this.writeStyleSpecial(sentence_style_element, attrSet, this.currentCell);
            }
        }
        catch (Exception ex) {
            ErrorLog.reportException(ex);
        }
    }

    /**
     * Turns a numeric language code into the upper-case language tag written to the file, and
     * returns the given default for any code not listed. For example, 2052 gives "ZH-CN", 1033
     * gives "EN-US", and 0 gives the default.
     */
    private String mapLanguageId(int lang_symbol, String default_value) {
        String id = default_value;
        switch (lang_symbol) {
            case 1026: {
                id = "BG";
                break;
            }
            case 1027: {
                id = "CA";
                break;
            }
            case 1028: {
                id = "ZH-TW";
                break;
            }
            case 1029: {
                id = "CS";
                break;
            }
            case 1030: {
                id = "DA";
                break;
            }
            case 1031: {
                id = "DE";
                break;
            }
            case 1032: {
                id = "EL";
                break;
            }
            case 1033: {
                id = "EN-US";
                break;
            }
            case 1034: {
                id = "ES-TRAD";
                break;
            }
            case 1035: {
                id = "FI";
                break;
            }
            case 1036: {
                id = "FR";
                break;
            }
            case 1037: {
                id = "HE";
                break;
            }
            case 1038: {
                id = "HU";
                break;
            }
            case 1039: {
                id = "IS";
                break;
            }
            case 1040: {
                id = "IT";
                break;
            }
            case 1041: {
                id = "JA";
                break;
            }
            case 1042: {
                id = "KO";
                break;
            }
            case 1043: {
                id = "NL";
                break;
            }
            case 1044: {
                id = "NO-BOK";
                break;
            }
            case 1045: {
                id = "PL";
                break;
            }
            case 1046: {
                id = "PT-BR";
                break;
            }
            case 1047: {
                id = "RM";
                break;
            }
            case 1048: {
                id = "RO";
                break;
            }
            case 1049: {
                id = "RU";
                break;
            }
            case 1050: {
                id = "HR";
                break;
            }
            case 1051: {
                id = "SK";
                break;
            }
            case 1052: {
                id = "SQ";
                break;
            }
            case 1053: {
                id = "SV";
                break;
            }
            case 1054: {
                id = "TH";
                break;
            }
            case 1055: {
                id = "TR";
                break;
            }
            case 1056: {
                id = "ER";
                break;
            }
            case 1057: {
                id = "IN";
                break;
            }
            case 1058: {
                id = "UK";
                break;
            }
            case 1059: {
                id = "BE";
                break;
            }
            case 1060: {
                id = "SL";
                break;
            }
            case 1061: {
                id = "ET";
                break;
            }
            case 1062: {
                id = "LV";
                break;
            }
            case 1063: {
                id = "LT";
                break;
            }
            case 1064: {
                id = "TG";
                break;
            }
            case 1065: {
                id = "FA";
                break;
            }
            case 1066: {
                id = "VI";
                break;
            }
            case 1067: {
                id = "HY";
                break;
            }
            case 1068: {
                id = "AZ-LATIN";
                break;
            }
            case 1069: {
                id = "EU";
                break;
            }
            case 1070: {
                id = "SB";
                break;
            }
            case 1071: {
                id = "MK";
                break;
            }
            case 1072: {
                id = "SX";
                break;
            }
            case 1073: {
                id = "TS";
                break;
            }
            case 1074: {
                id = "TN";
                break;
            }
            case 1075: {
                id = "VEN";
                break;
            }
            case 1076: {
                id = "XH";
                break;
            }
            case 1077: {
                id = "ZU";
                break;
            }
            case 1078: {
                id = "AF";
                break;
            }
            case 1079: {
                id = "GEO\\/KAT";
                break;
            }
            case 1080: {
                id = "FO";
                break;
            }
            case 1081: {
                id = "HI";
                break;
            }
            case 1082: {
                id = "MT";
                break;
            }
            case 1083: {
                id = "I-SAMI-NO";
                break;
            }
            case 1084: {
                id = "GD";
                break;
            }
            case 1086: {
                id = "MS";
                break;
            }
            case 1087: {
                id = "KZ";
                break;
            }
            case 1088: {
                id = "KY";
                break;
            }
            case 1089: {
                id = "SW";
                break;
            }
            case 1090: {
                id = "TK";
                break;
            }
            case 1091: {
                id = "UZ";
                break;
            }
            case 1092: {
                id = "TT";
                break;
            }
            case 1093: {
                id = "BN";
                break;
            }
            case 1094: {
                id = "PA";
                break;
            }
            case 1095: {
                id = "GU";
                break;
            }
            case 1096: {
                id = "OR";
                break;
            }
            case 1097: {
                id = "TA";
                break;
            }
            case 1098: {
                id = "TE";
                break;
            }
            case 1099: {
                id = "KN";
                break;
            }
            case 1100: {
                id = "ML";
                break;
            }
            case 1101: {
                id = "AS";
                break;
            }
            case 1102: {
                id = "MR";
                break;
            }
            case 1103: {
                id = "SA";
                break;
            }
            case 1104: {
                id = "MN";
                break;
            }
            case 1105: {
                id = "BO";
                break;
            }
            case 1106: {
                id = "CY";
                break;
            }
            case 1107: {
                id = "KHM";
                break;
            }
            case 1108: {
                id = "LAO";
                break;
            }
            case 1109: {
                id = "MY";
                break;
            }
            case 1110: {
                id = "GL";
                break;
            }
            case 1111: {
                id = "KOK";
                break;
            }
            case 1112: {
                id = "MNI";
                break;
            }
            case 1113: {
                id = "SD";
                break;
            }
            case 1120: {
                id = "KS";
                break;
            }
            case 1121: {
                id = "NE";
                break;
            }
            case 1122: {
                id = "FY";
                break;
            }
            // Codes from 2048 upward are regional variants that keep the low part of a base code:
            // 2052 = 2048 + 4 and 1028 = 1024 + 4 are both Chinese, and 2055 = 2048 + 7 goes with
            // German 1031 = 1024 + 7.
            case 2049: {
                id = "AR-IQ";
                break;
            }
            case 2052: {
                id = "ZH-CN";
                break;
            }
            case 2055: {
                id = "DE-CH";
                break;
            }
            case 2057: {
                id = "EN-GB";
                break;
            }
            case 2058: {
                id = "ES-MX";
                break;
            }
            case 2060: {
                id = "FR-BE";
                break;
            }
            case 2064: {
                id = "IT-CH";
                break;
            }
            case 2067: {
                id = "NL-BE";
                break;
            }
            case 2068: {
                id = "NO-NYN";
                break;
            }
            case 2070: {
                id = "PT";
                break;
            }
            case 2072: {
                id = "RO-MO";
                break;
            }
            case 2073: {
                id = "RU-MO";
                break;
            }
            case 2074: {
                id = "SR";
                break;
            }
            case 2077: {
                id = "SV-FI";
                break;
            }
            case 2092: {
                id = "AZ-CYR";
                break;
            }
            case 2108: {
                id = "GA";
                break;
            }
            case 2110: {
                id = "MS-BN";
                break;
            }
            case 2115: {
                id = "UZ-CYR";
                break;
            }
            case 3073: {
                id = "AR-EG";
                break;
            }
            case 3076: {
                id = "ZH-HK";
                break;
            }
            case 3079: {
                id = "DE-AT";
                break;
            }
            case 3081: {
                id = "EN-AU";
                break;
            }
            case 3082: {
                id = "ES";
                break;
            }
            case 3084: {
                id = "FR-CA";
                break;
            }
            case 3098: {
                id = "SR-CYR";
                break;
            }
            case 4097: {
                id = "AR-LY";
                break;
            }
            case 4100: {
                id = "ZH-SG";
                break;
            }
            case 4103: {
                id = "DE-LU";
                break;
            }
            case 4105: {
                id = "EN-CA";
                break;
            }
            case 4106: {
                id = "ES-GT";
                break;
            }
            case 4108: {
                id = "FR-CH";
                break;
            }
            case 5121: {
                id = "AR-DZ";
                break;
            }
            case 5124: {
                id = "ZH-MO";
                break;
            }
            case 5127: {
                id = "DE-LI";
                break;
            }
            case 5129: {
                id = "EN-NZ";
                break;
            }
            case 5130: {
                id = "ES-CR";
                break;
            }
            case 5132: {
                id = "FR-LU";
                break;
            }
            case 6145: {
                id = "AR-MA";
                break;
            }
            case 6153: {
                id = "EN-IE";
                break;
            }
            case 6154: {
                id = "ES-PA";
                break;
            }
            case 6156: {
                id = "FR-MC";
                break;
            }
            case 7169: {
                id = "AR-TN";
                break;
            }
            case 7177: {
                id = "EN-ZA";
                break;
            }
            case 7178: {
                id = "ES-DO";
                break;
            }
            case 7180: {
                id = "FR-WINDIES";
                break;
            }
            case 8193: {
                id = "AR-OM";
                break;
            }
            case 8201: {
                id = "EN-JM";
                break;
            }
            case 8202: {
                id = "ES-VE";
                break;
            }
            case 8204: {
                id = "FR-RE";
                break;
            }
            case 9217: {
                id = "AR-YE";
                break;
            }
            case 9225: {
                id = "EN-CARRIBEAN";
                break;
            }
            case 9226: {
                id = "ES-CO";
                break;
            }
            case 9228: {
                id = "FR-CD";
                break;
            }
            case 10241: {
                id = "AR-SY";
                break;
            }
            case 10249: {
                id = "EN-BZ";
                break;
            }
            case 10250: {
                id = "ES-PE";
                break;
            }
            case 10252: {
                id = "FR-SN";
                break;
            }
            case 11265: {
                id = "AR-JO";
                break;
            }
            case 11273: {
                id = "EN-TT";
                break;
            }
            case 11274: {
                id = "ES-AR";
                break;
            }
            case 11276: {
                id = "FR-CM";
                break;
            }
            case 12289: {
                id = "AR-LB";
                break;
            }
            case 12297: {
                id = "EN-ZW";
                break;
            }
            case 12298: {
                id = "ES-EC";
                break;
            }
            case 12300: {
                id = "FR-CI";
                break;
            }
            case 13313: {
                id = "AR-KW";
                break;
            }
            case 13321: {
                id = "EN-PH";
                break;
            }
            case 13322: {
                id = "ES-CL";
                break;
            }
            case 13324: {
                id = "FR-ML";
                break;
            }
            case 14337: {
                id = "AR-AE";
                break;
            }
            case 14346: {
                id = "ES-UY";
                break;
            }
            case 15361: {
                id = "AR-BH";
                break;
            }
            case 15370: {
                id = "ES-PY";
                break;
            }
            case 16385: {
                id = "AR-QA";
                break;
            }
            case 16394: {
                id = "ES-BO";
                break;
            }
            case 17418: {
                id = "ES-SV";
                break;
            }
            case 18442: {
                id = "ES-HN";
                break;
            }
            case 19466: {
                id = "ES-NI";
                break;
            }
            case 20490: {
                id = "ES-PR";
            }
        }
        return id;
    }

    /**
     * Writes footnote settings when bit value 1 of the flag word is set and endnote settings when
     * bit value 2 is set; the endnote block has no position attribute. Position and
     * numbering-scheme values are used directly as table indexes. A format that formatNumbering
     * maps to an empty string is left out, while the start number is always written.
     */
    private void writeNoteSettings(Element sectionElement, CellRef borderSpec, int footnoteNums) {
        if ((footnoteNums & 1) == 1) {
            Element ext_footnote_settings_element = UofXmlHelper.createElementWithAttr(sectionElement, "脚注设置", "t0040", "位置 格式 起始编号 编号方式");
            int ftnPos = this.formatReader.getBorderStyle2(borderSpec);
            UofXmlHelper.addAttributeIfNotEmpty(ext_footnote_settings_element, "t0040", "位置", UofConstants.FOOTNOTE_POSITIONS[ftnPos]);
            int numFormat = this.formatReader.getOpacity2(borderSpec);
            String footNoteFormat = this.formatNumbering(numFormat);
            if (footNoteFormat.length() > 0) {
                UofXmlHelper.addAttributeIfNotEmpty(ext_footnote_settings_element, "t0040", "格式", footNoteFormat);
            }
            int first = this.formatReader.getRotation(borderSpec);
            UofXmlHelper.addAttributeIfNotEmpty(ext_footnote_settings_element, "t0040", "起始编号", Integer.toString(first));
            int undertypeScheme = this.formatReader.getAlignment(borderSpec);
            UofXmlHelper.addAttributeIfNotEmpty(ext_footnote_settings_element, "t0040", "编号方式", UofConstants.NUMBERING_SCHEMES[undertypeScheme]);
        }
        // A flag word without bit value 2, such as 1, ends here after the footnote part; a value
        // of 3 writes both blocks.
        if ((footnoteNums & 2) != 2) return;
        Element ext_endnote_settings_element = UofXmlHelper.createElementWithAttr(sectionElement, "尾注设置", "t0041", "格式 起始编号 编号方式");
        int numFormat = this.formatReader.getKerning(borderSpec);
        String endNoteFormat = this.formatNumbering(numFormat);
        if (endNoteFormat.length() > 0) {
            UofXmlHelper.addAttributeIfNotEmpty(ext_endnote_settings_element, "t0041", "格式", endNoteFormat);
        }
        int first = this.formatReader.getTracking(borderSpec);
        UofXmlHelper.addAttributeIfNotEmpty(ext_endnote_settings_element, "t0041", "起始编号", Integer.toString(first));
        int undertypeScheme = this.formatReader.getStrikeLevel(borderSpec);
        UofXmlHelper.addAttributeIfNotEmpty(ext_endnote_settings_element, "t0041", "编号方式", UofConstants.NUMBERING_SCHEMES[undertypeScheme]);
    }
}
