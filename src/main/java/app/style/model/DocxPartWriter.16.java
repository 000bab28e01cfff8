package app.style.model;
import game.commonkit.TemplateHelper;
import emo.commonkit.font.FontNames;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import emo.system.AppPaths;

import app.format2.IntList;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.model.text.TextModel;
import app.export.html.ColorParser;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.drawing.ActionTarget;
import app.office.text.buffer.TextBuffer;
import app.drawing.reader.ObjectLayouter;
import app.render.kit.core.RenderContext;
import app.style2.AttrStyleManager;
import app.style.text.DocumentModel;
import app.style.text.DocumentView;
import app.style2.TextEditUtil;
import java.io.File;
import java.util.Stack;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;

public class DocxPartWriter extends DocumentContext {

    private String[] styleNames;
    private int[] colWidths;
    public DocumentModel docModel;
    private int headerCount;
    private int borderFlags;
    // 页眉 flow，按 节 * 3 + 类型 存放
    private Object[] cellValues;
    // 页脚 flow，按 节 * 3 + 类型 存放
    private Object[] rowValues;
    private TextBuffer textBuffer;
    private Stack nodeStack;
    private RenderContext renderContext;
    private boolean charUnits;
    private int styleCount;
    private IntObjectTable charStack;
    private IntList clipRegion;
    private IntList clipBuffer;
    private float defaultFontSize = 10.5F;
    public int footnoteCount;
    public int endnoteCount;
    // 脚注内容
    private Vector fieldList;
    // 尾注内容
    private Vector bookmarkList;
    // num 元素个数
    public int currentIndex;
    private IntList numIdMap;
    public ActionTarget fieldRangeBuilder;
    private boolean exportFlag;
    private Vector runElements;
    private DocumentView documentView;
    private boolean inView;
    private Vector sectionList;
    private Vector tableList;
    private boolean inList;
    private TextModel textModel;
    private boolean inTable;
    private Vector commentList;
    private Vector commentElements;
    private String currentStyleId;
    private Element currentBody;
    public boolean inSection;
    private int sectionIndex;
    private boolean inField;
    private boolean inHyperlink;
    private Vector shapeList;
    private int fontCount;
    // 编号图片项目符号的关系
    private Relationships printContext;
    // 下一个 numPicBulletId
    private int depth;
    private int abstractNumId;
    private Vector abstractNumElements;
    // 每个 num 的 lvlOverride 元素
    private Vector changeList;
    private IntList abstractNumMap;
    private IntObjectTable numMapping;
    private Vector bookmarkIds;
    private IntList latentStyleSet;

    /**
     * 写脚注文件 (word/footnotes.xml)
     */
    public void writeFootnotes() {
        try {
            this.writerMode = 3;

            prepareRange(3458764513820540928L, 4611686018427387904L);

            Element noteRoot = createWordElement("footnotes");
            writeNamespaces(noteRoot);

            Relationships noteRels = documentRelationships;
            this.documentRelationships = new Relationships();

            // separator
            Element fn = addWordElement(noteRoot, "footnote");
            addWordAttribute(fn, "type", "separator");
            addWordAttribute(fn, "", "0"); // id
            Element p = addWordElement(fn, "");
            Element r = addWordElement(p, "");
            addWordElement(r, "separator");

            // continuationSeparator
            fn = addWordElement(noteRoot, "footnote");
            addWordAttribute(fn, "type", "continuationSeparator");
            addWordAttribute(fn, "", "1");
            p = addWordElement(fn, "");
            r = addWordElement(p, "");
            addWordElement(r, "continuationSeparator");

            // 真实脚注, id 从 2 开始
            for (int i = 0; i < footnoteCount; i++) {
                fn = addWordElement(noteRoot, "footnote");
                addWordAttribute(fn, "", Integer.toString(i + 2));
                writeTextRange(fn, (RowSpanElement) fieldList.get(i));
            }

            if (inMemory) {
                addPart(
                        "/word/footnotes.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml").add(noteRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(noteRoot);
                writeXmlFile(partRootPath + File.separator + "footnotes.xml", doc);
                contentTypes.addOverride(
                        "/word/footnotes.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml");
            }

            if (documentRelationships != null && documentRelationships.hasRelationships()) {
                writeRelationships(partRootPath, "footnotes.xml", documentRelationships);
            }
            documentRelationships = noteRels;
            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes", "footnotes.xml", null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 写尾注文件 (word/endnotes.xml)
     */
    public void writeEndnotes() {
        try {
            this.writerMode = 4;

            prepareRange(4611686018427387904L, 5764607523034234880L);

            Element noteRoot = createWordElement("endnotes");
            writeNamespaces(noteRoot);

            Relationships noteRels = documentRelationships;
            this.documentRelationships = new Relationships();

            // separator
            Element en = addWordElement(noteRoot, "endnote");
            addWordAttribute(en, "type", "separator");
            addWordAttribute(en, "", "0");
            Element p = addWordElement(en, "");
            Element r = addWordElement(p, "");
            addWordElement(r, "separator");

            // continuationSeparator
            en = addWordElement(noteRoot, "endnote");
            addWordAttribute(en, "type", "continuationSeparator");
            addWordAttribute(en, "", "1");
            p = addWordElement(en, "");
            r = addWordElement(p, "");
            addWordElement(r, "continuationSeparator");

            // 真实尾注
            for (int i = 0; i < endnoteCount; i++) {
                en = addWordElement(noteRoot, "endnote");
                addWordAttribute(en, "", Integer.toString(i + 2));
                writeTextRange(en, (RowSpanElement) bookmarkList.get(i));
            }

            if (inMemory) {
                addPart(
                        "/word/endnotes.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml").add(noteRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(noteRoot);
                writeXmlFile(partRootPath + File.separator + "endnotes.xml", doc);
                contentTypes.addOverride(
                        "/word/endnotes.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml");
            }

            if (documentRelationships != null && documentRelationships.hasRelationships()) {
                writeRelationships(partRootPath, "endnotes.xml", documentRelationships);
            }
            documentRelationships = noteRels;
            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes", "endnotes.xml", null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    // 页眉 / 页脚

    /**
     * 添加页眉引用到 sectPr
     * @param sectPr sectPr 元素
     * @param type 页眉类型
     */
    private void addHeaderReference(Element sectPr, int index, int type) {
        if (cellValues == null) return;
        int slot = index * 3 + type;
        if (slot >= cellValues.length || cellValues[slot] == null) return;

        RowSpanElement flow = (RowSpanElement) cellValues[slot];
        // 第一节中已标记的页眉，只有其起始位置在 bookmarkIds 中时才写出
        if (index == 0 && TextEditUtil.isRunMarkedAt(wpsDocument, 102, slot)) {
            int startPos = flow.getStartPosition(wpsDocument);
            if (!bookmarkIds.contains(startPos)) {
                return;
            }
        }
        String rId = writeHeaderPart(flow);
        if (ColorParser.hasText(rId)) {
            Element hr = addWordElement(sectPr, "headerReference");
            addWordAttribute(hr, "type", ColorNames.HEADER_FOOTER_TYPES[type]);
            addRelationshipAttribute(hr, "", rId);
        }
    }

    /**
     * 添加页脚引用到 sectPr
     * @param sectPr sectPr 元素
     * @param type 页脚类型
     */
    private void addFooterReference(Element sectPr, int index, int type) {
        if (rowValues == null) return;
        int slot = index * 3 + type;
        if (slot >= rowValues.length || rowValues[slot] == null) return;

        RowSpanElement flow = (RowSpanElement) rowValues[slot];
        // 第一节中已标记的页脚，只有其起始位置在 bookmarkIds 中时才写出
        if (index == 0 && TextEditUtil.isRunMarkedAt(wpsDocument, 103, slot)) {
            int startPos = flow.getStartPosition(wpsDocument);
            if (!bookmarkIds.contains(startPos)) {
                return;
            }
        }
        String rId = writeFooterPart(flow);
        if (ColorParser.hasText(rId)) {
            Element fr = addWordElement(sectPr, "footerReference");
            addWordAttribute(fr, "type", ColorNames.HEADER_FOOTER_TYPES[type]);
            addRelationshipAttribute(fr, "", rId);
        }
    }

    /**
     * 写页眉 part 文件到 word/ 目录
     * @return 关系 ID
     */
    private String writeHeaderPart(RowSpanElement flow) {
        try {
            Element hdrRoot = createWordElement("");
            writeNamespaces(hdrRoot);

            Relationships headerRels = documentRelationships;
            this.documentRelationships = new Relationships();

            writeFrame(hdrRoot, flow, 1);

            String fileName = "header" + (++this.headerCount) + ".xml";
            if (inMemory) {
                addPart(
                        "/word/" + fileName,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml").add(hdrRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(hdrRoot);
                writeXmlFile(partRootPath + File.separator + fileName, doc);
                contentTypes.addOverride(
                        "/word/" + fileName,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml");
            }

            if (documentRelationships != null && documentRelationships.hasRelationships()) {
                writeRelationships(partRootPath, fileName, documentRelationships);
            }
            documentRelationships = headerRels;
            return documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/header", fileName, null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return null;
        }
    }

    /**
     * 写页脚 part 文件到 word/ 目录
     * @return 关系 ID
     */
    private String writeFooterPart(RowSpanElement flow) {
        try {
            Element ftrRoot = createWordElement("");
            writeNamespaces(ftrRoot);

            Relationships footerRels = documentRelationships;
            this.documentRelationships = new Relationships();

            writeFrame(ftrRoot, flow, 2);

            String fileName = "footer" + (++this.borderFlags) + ".xml";
            if (inMemory) {
                addPart(
                        "/word/" + fileName,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml").add(ftrRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(ftrRoot);
                writeXmlFile(partRootPath + File.separator + fileName, doc);
                contentTypes.addOverride(
                        "/word/" + fileName,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml");
            }

            if (documentRelationships != null && documentRelationships.hasRelationships()) {
                writeRelationships(partRootPath, fileName, documentRelationships);
            }
            documentRelationships = footerRels;
            return documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer", fileName, null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return null;
        }
    }

    // 样式

    private void initStyleTables() {
        // 获取样式名称
        this.styleNames = (String[]) pageSource.getData(50, 0);
        // 获取使用过的样式索引
        this.colWidths = (int[]) sheetSource.getData(19, 4);
        // 找到最大样式 ID
        int len1 = this.colWidths.length;
        int len2 = this.styleNames.length;
        for (int i = 0; i < len1; i++) {
            if (colWidths[i] < len2) {
                if (this.styleCount < this.colWidths[i]) {
                    this.styleCount = this.colWidths[i];
                }
            }
        }
        this.styleCount++;

        // 创建缓存表
        this.charStack = new IntObjectTable((styleCount << 2) / 3 + 1);
        this.clipRegion = new IntList();
        this.clipBuffer = new IntList();

        // 对每个使用过的样式，递归查找属性设置
        byte[] set = new byte[this.styleCount];
        for (int i = 0; i < this.styleCount; i++) {
            for (int j = 0; j < len1; j++) {
                if (i == colWidths[j]) {
                    markStyleChain(i, set);
                }
            }
        }
    }

    /**
     * 递归查找样式属性设置。
     */
    private void markStyleChain(int styleId, byte[] flags) {
        if (flags[styleId] > 0) return;
        flags[styleId] = 1;

        short[] shapes = (short[]) this.pageSource.getData(50, styleId + 2);
        if (shapes == null) return;

        AttributeSet2 shape = new AttributeSet2(shapes);
        this.charStack.put(styleId, shape);

        // styleId == 0 是 Normal style — 取其字号
        if (styleId == 0) {
            this.defaultFontSize = textRange.getFontSize(shape)
                    * textRange.getFontScale(shape)
                    + 2 * textRange.getIntAttribute(shape, -293) / 100.0F;
        } else if ((this.styleNames[styleId].charAt(0) - 48) % 2 != 0) {
            // 名称首位数字为奇数的样式
            this.clipRegion.add(styleId);
        }

        // 递归父样式
        int parentId = this.textRange.getBasedOnStyle(shape);
        if (parentId == styleId) parentId = 0xFFF;
        if (parentId > -1 && parentId < this.styleCount && flags[parentId] == 0) {
            markStyleChain(parentId, flags);
        }
    }

    /**
     * 写 docDefaults（w:docDefaults）
     */
    private void writeDocDefaults(Element styRoot) {
        Element docDefaults = addWordElement(styRoot, "docDefaults");

        // rPrDefault — 默认的字体
        Element rPrDefault = addWordElement(docDefaults, "rPrDefault");
        Element rPr = addWordElement(rPrDefault, "");

        Element rFonts = addWordElement(rPr, "rFonts");
        addWordAttribute(rFonts, "ascii", "Times New Roman");
        addFontName("Times New Roman");
        addWordAttribute(rFonts, "eastAsia", "");
        addFontName("");
        addWordAttribute(rFonts, "hAnsi", "Times New Roman");
        addWordAttribute(rFonts, "", FontNames.defaultFontName);
        addFontName(FontNames.defaultFontName);

        Element lang = addWordElement(rPr, "lang");
        addWordAttribute(lang, "val", "");
        addWordAttribute(lang, "eastAsia", languageTag);
        addWordAttribute(lang, "bidi", "");

        // pPrDefault — 默认的段落格式
        addWordElement(docDefaults, "pPrDefault");
    }

    /**
     * 写 latentStyles (w:latentStyles)。
     */
    private void writeLatentStyles(Element styRoot) {
        // 获取样式异常列表
        int[] exceptions = ((AttrStyleManager) this.textRange).getLatentStyleIds(docModel);
        if (exceptions == null || exceptions[0] <= 0) return;

        this.latentStyleSet = new IntList();

        Element latentStyles = createWordElement("latentStyles");
        int count = 0;
        for (int id : exceptions) {
            // 检查样式是否实际存在于 charStack 中
            if (this.charStack.containsKey(id)) {
                this.latentStyleSet.add(id);
            }

            short[] shape = (short[]) this.pageSource.getData(50, id + 2);
            int docxId = this.textRange.getBuiltinStyleIndex(shape);

            // 有效的 docx 样式 ID (0-332)
            if (docxId >= 0 && docxId < 333) {
                count++;
                Element lsdException = addWordElement(latentStyles, "lsdException");
                String styleName = NameUtils.getStyleName(docxId, this.styleNames[id].substring(1));
                addWordAttribute(lsdException, "name", styleName);
                addWordAttribute(lsdException, "locked", "1");
            }
        }
        if (count > 0) {
            addWordAttribute(latentStyles, "count", Integer.toString(count));
            styRoot.add(latentStyles);
        }
    }

    /**
     * 写 styles.xml 文件
     */
    public void writeStyles() {
        try {
            Element styRoot = createWordElement("styles");
            styRoot.add(relationshipNs);

            // 1. 写 docDefaults（默认字符/段落属性）
            writeDocDefaults(styRoot);

            // 2. 写 latentStyles（仅当样式异常表非空时）
            writeLatentStyles(styRoot);

            // 3. 写 style 元素
            this.charUnits = true;
            int[] sets = this.charStack.keys();
            for (int set : sets) {
                writeStyle(styRoot, set);
            }
            this.charUnits = false;

            if (inMemory) {
                addPart(
                        "/word/styles.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml").add(styRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(styRoot);
                writeXmlFile(partRootPath + File.separator + "styles.xml", doc);
                contentTypes.addOverride(
                        "/word/styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml");
            }

            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml", null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    // 编号

    /**
     * 写 numbering.xml 文件
     */
    public void writeNumbering() {
        try {
            Element numRoot = createWordElement("numbering");
            numRoot.add(officeNs);
            numRoot.add(relationshipNs);
            numRoot.add(mathNs);
            numRoot.add(vmlNs);
            numRoot.add(markupCompatNs);
            numRoot.add(word2010MlNs);

            this.abstractNumElements = new Vector(currentIndex);
            this.changeList = new Vector(currentIndex);
            this.changeList.setSize(currentIndex);
            this.abstractNumMap = new IntList(currentIndex);
            this.numMapping = new IntObjectTable(currentIndex * 4 / 3 + 1);

            // 写 abstractNum 元素
            int paraNum = currentIndex;
            for (int i = 0; i < paraNum; i++) {
                int abstractId = this.numIdMap.get(i);
                if (this.numMapping.containsKey(abstractId)) {
                    this.abstractNumMap.add(((Integer) numMapping.get(abstractId)).intValue());
                } else {
                    writeAbstractNum(numRoot, abstractId, i);
                }
            }

            // 添加 abstractNum 元素
            for (int i = 0, n = this.abstractNumElements.size(); i < n; i++) {
                Element e = (Element) this.abstractNumElements.get(i);
                if (e != null) {
                    numRoot.add(e);
                }
            }

            // 写 num 元素
            for (int i = 0; i < paraNum; i++) {
                Element num = addWordElement(numRoot, "num");
                int numId = i + 1;
                addWordAttribute(num, "numId", Integer.toString(numId));
                Element ae = addWordElement(num, "abstractNumId");
                addWordAttribute(ae, "val", Integer.toString(abstractNumMap.get(i)));
                Element[] lo = (Element[]) this.changeList.get(i);
                if (lo != null) {
                    for (int k = 0, len = lo.length; k < len; k++) {
                        if (lo[k] != null) {
                            num.add(lo[k]);
                        }
                    }
                }
            }

            if (inMemory) {
                addPart(
                        "/word/numbering.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml").add(numRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(numRoot);
                writeXmlFile(partRootPath + File.separator + "numbering.xml", doc);
                contentTypes.addOverride(
                        "/word/numbering.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml");
            }

            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering", "numbering.xml",
                    null);

            if (printContext != null && printContext.hasRelationships()) {
                writeRelationships(partRootPath, "numbering.xml", printContext);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 写 abstractNum 元素 (w:abstractNum)
     */
    private void writeAbstractNum(Element numRoot, int pathId, int parentId) {
        ParagraphStub para = (ParagraphStub) this.pageSource.getData(52, pathId);
        if (para == null) return;

        // -1 表示没有基础列表
        int baseId = para.getBaseListId();
        if (baseId != -1) {
            Integer baseIdAbstractNumId = (Integer) numMapping.get(baseId);
            if (baseIdAbstractNumId != null) {
                abstractNumMap.add(baseIdAbstractNumId.intValue());
            } else {
                writeAbstractNum(numRoot, baseId, parentId);
            }
            int p = 9;
            if (para.isSingleLevel()) {
                p = 1;
            }
            Element[] lo = new Element[p];
            for (int k = 0; k < p; k++) {
                lo[k] = createLevelOverride(numRoot, pathId, k, para.hasStartOverride());
            }
            changeList.set(parentId, lo);
            return;
        }

        Element abstractNum = createWordElement("abstractNum");
        addWordAttribute(abstractNum, "abstractNumId", Integer.toString(this.abstractNumId));
        abstractNumMap.add(this.abstractNumId);
        numMapping.put(pathId, this.abstractNumId);
        this.abstractNumId++;
        Element nsid = addWordElement(abstractNum, "nsid");
        String hexId = ColorMapReader.intToHex8(para.getNsid());
        addWordAttribute(nsid, "val", hexId);

        int n = 9;
        String multiLevelType = "hybridMultilevel";
        if (para.isSingleLevel()) {
            multiLevelType = "singleLevel";
            n = 1;
        } else if (para.getListKind() == 0) {
            multiLevelType = "multilevel";
        }
        Element mlt = addWordElement(abstractNum, "multiLevelType");
        addWordAttribute(mlt, "val", multiLevelType);
        Element heCode = addWordElement(abstractNum, "");
        hexId = ColorMapReader.intToHex8(para.getTemplateCode());
        addWordAttribute(heCode, "val", hexId);
        for (int i = 0; i < n; i++) {
            writeLevel(numRoot, pathId, i, abstractNum, false, false);
        }
        abstractNumElements.addElement(abstractNum);
    }

    /**
     * 创建 lvlOverride 元素 (w:lvlOverride)
     */
    private Element createLevelOverride(Element numRoot, int pathId, int listIdx, boolean isBulletList) {
        Element e = createWordElement("lvlOverride");
        writeLevel(numRoot, pathId, listIdx, e, true, isBulletList);
        return e;
    }

    /**
     * 写 lvl 元素 (w:lvl)
     */
    private void writeLevel(Element numRoot, int pathId, int listIdx, Element abstractNum, boolean override, boolean isBulletList) {
        Paragraph li = (Paragraph) this.pageSource.getData(53 + listIdx, pathId);
        if (li == null) {
            li = (Paragraph) this.pageSource.getData(53, pathId);
        }
        if (li == null) return;

        int ilvl = listIdx;
        Element lvl = addWordElement(abstractNum, "");
        addWordAttribute(lvl, "", Integer.toString(ilvl));
        if (override) {
            addWordAttribute(abstractNum, "", Integer.toString(ilvl));
        }

        // start
        int start = li.getStart();
        if (start < 0) start = 1;
        Element startElem = addWordElement(lvl, "start");
        addWordAttribute(startElem, "val", Integer.toString(start));

        if (override && isBulletList) {
            Element startOverride = addWordElement(abstractNum, "startOverride");
            addWordAttribute(startOverride, "val", Integer.toString(start));
        }

        // numFmt
        String numFmt;
        byte numberInfo = li.getNumberFormat();
        if (numberInfo == 62
                || numberInfo == 63
                || numberInfo == 64
                || numberInfo == 100
                || numberInfo == 101) {
            // 自定义格式：写 AlternateContent，带回退格式
            Element aln = lvl.addElement(new QName("AlternateContent", markupCompatNs));
            Element chc = aln.addElement(new QName("Choice", markupCompatNs));
            chc.addAttribute("Requires", "");
            Element numFmt2 = addWordElement(chc, "");
            addWordAttribute(numFmt2, "val", "custom");
            String formatString;
            if (numberInfo == 100) {
                formatString = "";
            } else if (numberInfo == 101) {
                formatString = "";
            } else {
                formatString = ColorNames.CUSTOM_NUMBER_FORMATS[numberInfo - 62];
            }
            addWordAttribute(numFmt2, "format", formatString);
            Element fallback = aln.addElement(new QName("Fallback", markupCompatNs));
            Element numFmt3 = addWordElement(fallback, "");
            // 与回退内容对应
            addWordAttribute(numFmt3, "val", ColorNames.NUMBER_FORMATS[0]);
        } else {
            if (numberInfo >= 0 && numberInfo != 127) {
                numFmt = ColorMapReader.getStringAt(ColorNames.NUMBER_FORMATS, numberInfo);
                if (numFmt.length() == 0) {
                    numFmt = ColorNames.NUMBER_FORMATS[0];
                }
            } else {
                numFmt = "none";
            }
            Element numFmt2 = addWordElement(lvl, "");
            addWordAttribute(numFmt2, "val", numFmt);
        }

        // lvlRestart
        if (li.isRestartEnabled()) {
            byte lls = li.getRestartLevel();
            if (lls > 0 && lls < ilvl) {
                Element lvlRestart = addWordElement(lvl, "lvlRestart");
                addWordAttribute(lvlRestart, "val", Integer.toString(lls));
            }
        } else {
            Element lvlRestart = addWordElement(lvl, "lvlRestart");
            addWordAttribute(lvlRestart, "val", "0");
        }

        // pStyle
        int pStyleLevel = li.getStyleId();
        if (pStyleLevel == 0 || (this.clipRegion != null && this.clipRegion.contains(pStyleLevel))) {
            Element pStyle = addWordElement(lvl, "pStyle");
            addWordAttribute(pStyle, "val", Integer.toString(pStyleLevel));
        }

        // isLgl
        if (li.isLegal()) {
            addWordElement(lvl, "");
        }

        // suff
        byte suff = li.getSuffix();
        if (suff > 0 && suff < 3) {
            Element suffElem = addWordElement(lvl, "suff");
            String suffName = ColorNames.SUFFIXES[suff];
            addWordAttribute(suffElem, "val", suffName);
        }

        // lvlText
        char[] levelText = li.getLevelText();
        if (levelText != null && levelText.length > 0) {
            String lvlTextStr;
            boolean pic = numberInfo == 23;
            char ch;
            if (!pic) {
                textBuffer.clear();
                for (int r = 0, len = levelText.length; r < len; r++) {
                    ch = levelText[r];
                    // 0..8 为级别占位符，写作 %1..%9
                    if (ch >= 0 && ch <= 8) {
                        textBuffer.appendString("%" + (ch + 1));
                    } else {
                        textBuffer.appendChar(levelText[r]);
                    }
                }
                lvlTextStr = textBuffer.toString();
            } else {
                lvlTextStr = String.valueOf(levelText);
            }
            Element lvlText = addWordElement(lvl, "");
            addWordAttribute(lvlText, "val", lvlTextStr);
            if (pic && li.hasPicture()) {
                // 图片项目符号：写 numPicBullet
                String str = li.getPicturePath();
                if (ColorParser.hasText(str)) {
                    if (printContext == null) {
                        printContext = new Relationships();
                    }
                    if (!li.isAbsolutePath()) {
                        str = AppPaths.getBasePath().concat(str);
                    }
                    if (!TemplateHelper.exists(str)) {
                        str = TemplateHelper.extractPicture(li, 2);
                    }
                    if (TemplateHelper.getSize(str, 4) > 0L) {
                        lvlText = addWordElement(lvl, "");
                        addWordAttribute(lvlText, "val", Integer.toString(depth));

                        Element numPicBullet = addWordElement(numRoot, "numPicBullet");
                        addWordAttribute(numPicBullet, "numPicBulletId", Integer.toString(depth++));
                        this.fieldRangeBuilder.writeNumPicBullet(numPicBullet, str, printContext);
                    }
                }
            }
        }

        // legacy
        if (li.isFlagBit2() && li.isFlagBit3()) {
            Element legacy = addWordElement(lvl, "legacy");
            addWordAttribute(legacy, "legacy", "1");
            addWordAttribute(legacy, "legacySpace", "0");
            addWordAttribute(legacy, "legacyIndent", Integer.toString(Math.abs(li.getIndent() - li.getAlignPosition())));
        }

        // lvlJc
        byte lvlJc = li.getJustification();
        if (lvlJc < 0 || lvlJc > 2) {
            lvlJc = 0;
        }
        Element lvlJc2 = addWordElement(lvl, "");
        addWordAttribute(lvlJc2, "val", ColorNames.JUSTIFICATIONS[lvlJc]);

        // pPr
        Element pPr = addWordElement(lvl, "");
        // 制表位
        if (!li.isFlagBit2()) {
            Element tabs = addWordElement(pPr, "tabs");
            Element tab = addWordElement(tabs, "tab");
            addWordAttribute(tab, "val", "num");
            addWordAttribute(tab, "pos", Integer.toString(li.getTabOffset()));
        }
        // 缩进：left 与 hanging / firstLine
        if (!li.isFlagBit4()) {
            Element ind = addWordElement(pPr, "");
            int left = li.getIndent();
            addWordAttribute(ind, "left", Integer.toString(left));
            int hanging = left - li.getAlignPosition();
            if (hanging >= 0) {
                addWordAttribute(ind, "hanging", Integer.toString(hanging));
            } else {
                addWordAttribute(ind, "firstLine", Integer.toString(-hanging));
            }
        }

        // rPr
        short[] attributeSet = li.getRunAttributes();
        if (attributeSet != null && attributeSet.length > 0) {
            Element rPr = addWordElement(lvl, "");
            writeRunProperties(rPr, attributeSet);
        }
    }
}
