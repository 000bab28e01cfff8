package app.export.html;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;
import org.milato.DocumentFactory;
import org.milato.Element;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import app.attrs.core.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.api.attr.CellRef;
import app.doc.api.attr.TextRun;
import app.document.format.DocumentConstants;
import app.export.fileio.DocUtil;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import text.lookup.ShortPairTable;
import app.tools.model.core.DefaultValues;
import app.dialog.numbering.FontProvider;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import game.commonkit.CellAttributes3;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.system.AppContext2;

public class WordHtmlExporter {

    private WpDocument docContext;

    private Document2 content;

    private Document2 cellRange;

    private DoorData doorData;

    private AttrStyleManager attrQuery;

    private ExportContext context;

    private String targetName;

    private FileOutputStream outputStream;

    private OutputFormat outputFormat;

    private int exportMode;

    private CssWriter cssWriter;

    private Element currentElement2;

    private int sectionCount;

    private String[] styleNames;

    private IntObjectTable bufferPool = new IntObjectTable(24);

    private IntList buffer;

    private IntList cellMap;

    private int fontIndex;

    private Vector footnotes = new Vector();

    private Vector endnotes = new Vector();

    private int footnoteCount;

    private int endnoteCount;

    private boolean footnotePending;

    private boolean encodeText2;

    private int footnoteIndex;

    private int endIndex;

    private boolean inFootnote;

    private boolean inTable;

    private boolean inTr;

    private boolean sections;

    private Element lastElement;

    private CellRef lastAttrs;

    private Vector bookmarks2;

    private Vector annotations;

    private Vector bookmarkStarts;

    private boolean exportingNotes;

    private Vector filteredPositions;

    private Vector cssElements = new Vector();

    private boolean dirtyFlag;

    private boolean firstRow;

    private boolean deleteMarkup;

    private boolean compactMode;

    private int commentCounter;

    private ArrayList bookmarks4;

    private boolean hasBorders;

    private int baseRowIndex;

    private int baseColumnIndex;

    protected boolean compactMode2;

    private Calendar calendar;

    private SheetFlags docProps;

    private long lastPosition = -1L;

    protected AttrTable attributeSet;

    private int elementCount;

    private String filelistPath;
    private FtRangeAttr currenPara;

    private BackgroundWriter backgroundWriter;

    private String backgroundColor;

    private Element bodyElement2;
    private AppContext2 appContext;
    private boolean hasBlockControls;
    private boolean isMultiPage;
    /**
     * Writes the footnote or endnote references contained in a run.
     *
     * @param parentElement Element 父元素
     * @param textRun       当前TextRun
     * @param runText       当前text in TextRun
     * @param attrOffset    当前TextRun在Attribute文档中的位置
     * @param footnotes     boolean,判断是脚注还是尾注
     */
    private void writeNoteReferences(Element parentElement, TextRun textRun,String runText, long attrOffset, boolean footnotes) {
        try {
            Element el1 = parentElement;
            int runLength = runText.length();
            CellRef attr = textRun.getAttrs();
            int runType = attrQuery.getNoteRefType(attr);
            int noteCharCount = DocUtil.getNoteSegmentLength(docContext, runType,attrOffset, runLength, footnotes);

            // The run is split into note segments. The loop runs only while the next segment is
            // non-empty and fits in what is left of the run, so an empty run text never reaches
            // charAt(0).
            while (runLength > 0 && noteCharCount > 0
                    && noteCharCount <= runLength) {
                TextRun note;
                // Only the main-body pass (mode 0) collects notes and writes anchors. The footnote
                // and endnote list passes set modes 1 and 2, so the notes they write are not
                // collected again.
                if (exportMode == 0) {
                    note = footnotes ? docContext.footnoteAt(attrOffset): docContext.endnoteAt(attrOffset);
                    if (note != null) {
                        DefaultIValue st = new DefaultIValue();
                        if (!cssWriter.fullStyle && !exportingNotes) {
                            el1 = el1.addElement("a");
                        } else {
                            el1 = el1.addElement("SPAN");
                        }

                        if (footnotes) {
                            this.footnotes.addElement(note);
                            // The counter is raised before it is used, so the first anchor pairs
                            // "#_ftn1" with "_ftnref1". The footnote list relies on the same
                            // 1-based order.
                            this.footnoteCount++;
                            st.addAttribute("mso-footnote-id","ftn" + this.footnoteCount);
                            el1.add(new CompoundAttribute("style", st));
                            el1.addAttribute("href", "#_ftn" + this.footnoteCount);
                            el1.addAttribute("name", "_ftnref" + this.footnoteCount);
                        } else {
                            this.endnotes.addElement(note);
                            // Endnotes are numbered 1, 2, and so on in the order they are met,
                            // matching the "_edn" targets in the endnote list.
                            this.endnoteCount++;
                            st.addAttribute("mso-endnote-id","edn" + this.endnoteCount);
                            el1.add(new CompoundAttribute("style", st));
                            el1.addAttribute("href", "#_edn" + this.endnoteCount);
                            el1.addAttribute("name", "_ednref" + this.endnoteCount);
                        }
                        el1.addAttribute("title", "");
                    }
                }
                boolean englishFont = SprmUtil.hasAttr(attr,
                        -58, docContext) ? attrQuery
                        .useAsciiFont(attr) : FontUtils
                        .defaultAsciiFont();
                boolean isWideSelout = FontUtils.isWideChar(runText.charAt(0),
                        englishFont);
                el1 = writeCharRun(el1, attr, isWideSelout, false);

                // A reference of type 1 is written as a bracketed number from noteNumber inside a
                // conditional block. Any other type writes the run's own characters.
                if (runType == 1) {
                    String footnoteNo = noteNumber(attrOffset, footnotes);

                    Element el2 = el1.addElement("SPAN");
                    DefaultIValue st = new DefaultIValue();
                    st.addAttribute("mso-special-character","footnote");
                    el2.add(new CompoundAttribute("style", st));
                    el1 = el2.addIFElement("[if !supportFootnotes]",(short) 15);
                    el1.addText("[" + footnoteNo + "]");
                } else {
                    emitGlyphs(el1, textRun, attrOffset, runText.substring(0,noteCharCount), isWideSelout);
                }

                // Both the position and the remaining length move by the same amount, so the next
                // segment lookup starts right after the one just written.
                attrOffset += noteCharCount;
                runLength -= noteCharCount;
                noteCharCount = DocUtil.getNoteSegmentLength(docContext, runType,attrOffset, runLength, footnotes);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private String noteNumber(long pos, boolean footnote) {
        // Mode 0 reads footnotes with property 104 and endnotes with property 105, each with its
        // own run mask. Mode 1 always counts footnotes and mode 2 always counts endnotes, whatever
        // the footnote flag says. Any other mode returns "1".
        if (exportMode == 0) {
            long mask;
            int propId;
            if (footnote) {
                mask = 0x3000000000000000L;
                propId = 104;
            } else {
                mask = 0x4000000000000000L;
                propId = 105;
            }
            int refId = TextEditUtil.getRunValue(docContext, pos, mask);
            int count = refId;

            // Numbering counts only notes whose reference type is 1. The count starts at refId and
            // drops by one for each earlier note with another type. For example, with refId 3 and
            // one of notes 0 to 2 being of another type, count is 2, and the start offset is then
            // added before formatting.
            for (int i = refId - 1; i >= 0; i--) {
                RowSpanElement o = (RowSpanElement) content.getAt(propId,
                        i);
                if (o != null) {
                    int refId2 = o.getRefIndex();
                    long pos2 = docContext.getNotePosition(refId2);
                    CellRef attr3 = docContext.runAt(pos2)
                            .getAttrs();
                    int sfnType2 = attrQuery.getNoteRefType(attr3);
                    if (sfnType2 != 1) {
                        count--;
                    }
                }
            }

            if (footnote) {
                return FontProvider.formatNumber(count + cssWriter.depth,
                        (byte) (cssWriter.count));
            }
            return FontProvider.formatNumber(count + cssWriter.endnoteStart,
                    (byte) (cssWriter.endnoteFormat));

        } else if (exportMode == 1) {
            // In the list passes, the note's reference is found through its ordered index, and
            // counting starts from the value at the reference position, not at the note itself.
            int refId = TextEditUtil.getRunValueOrdered(pos,
                    0x3000000000000000L, docContext);
            RowSpanElement o = (RowSpanElement) content.getAt(104,
                    refId);
            int refId2 = o.getRefIndex();
            long pos2 = docContext.getNotePosition(refId2);
            int count = TextEditUtil.getRunValue(docContext, pos2,
                    0x3000000000000000L);
            for (int i = count - 1; i >= 0; i--) {
                RowSpanElement o2 = (RowSpanElement) content.getAt(
                        104, i);
                if (o2 != null) {
                    int refId3 = o2.getRefIndex();
                    long pos3 = docContext.getNotePosition(refId3);
                    CellRef attr4 = docContext.runAt(pos3)
                            .getAttrs();
                    int sfnType3 = attrQuery.getNoteRefType(attr4);
                    if (sfnType3 != 1) {
                        count--;
                    }
                }
            }
            return FontProvider
                    .formatNumber(count + cssWriter.depth,
                            (byte) (cssWriter.count));
        } else if (exportMode == 2) {
            int refId = TextEditUtil.getRunValueOrdered(pos,
                    0x4000000000000000L, docContext);

            RowSpanElement o = (RowSpanElement) content.getAt(105,
                    refId);

            int refId2 = o.getRefIndex();
            long pos2 = docContext.getNotePosition(refId2);
            int count = TextEditUtil.getRunValue(docContext, pos2,
                    0x4000000000000000L);

            for (int i = count - 1; i >= 0; i--) {
                RowSpanElement o2 = (RowSpanElement) content.getAt(105, i);
                if (o2 != null) {
                    int refId3 = o2.getRefIndex();
                    long pos3 = docContext.getNotePosition(refId3);
                    CellRef attr4 = docContext.runAt(pos3).getAttrs();
                    int sfnType3 = attrQuery.getNoteRefType(attr4);
                    if (sfnType3 != 1) {
                        count--;
                    }
                }
            }

            return FontProvider.formatNumber(count
                    + cssWriter.endnoteStart,
                    (byte) (cssWriter.endnoteFormat));
        }
        return "1";
    }

    private void writeFootnoteList(AppContext2 appContext2,Element parentElement) throws Exception {
        // This mode switch must come before writeSection, because it changes how noteNumber counts
        // and stops writeNoteReferences from collecting notes again.
        exportMode = 1;
        Element el1 = parentElement.addElement("DIV");
        DefaultIValue st = new DefaultIValue();
        st.addAttribute("mso-element", "footnote-list");
        el1.add(new CompoundAttribute("style", st));
        Element el2 = el1.addIFElement("[if !supportFootnotes]",
                (short) 15);
        el2.addElement("BR").addAttribute("clear", "all");

        // The hr
        Element el3 = el2.addElement("hr");
        el3.addAttribute("align", "left");
        el3.addAttribute("size", "1");
        el3.addAttribute("width", "33%");

        this.footnoteIndex = 0;
        while (this.footnoteIndex < this.footnoteCount) {
            this.footnotePending = true;
            // footnoteIndex is raised before it is passed on, so sections receive the 1-based
            // numbers 1 to footnoteCount, matching the "_ftn" anchors.
            writeSection(appContext2, el1,
                    (RowSpanElement) this.footnotes
                            .get(this.footnoteIndex++),
                    this.footnoteIndex);
        }
    }

    private void writeEndnoteList(AppContext2 appContext2,Element parentElement) throws Exception {
        exportMode = 2;
        Element el1 = parentElement.addElement("DIV");

        DefaultIValue st = new DefaultIValue();
        st.addAttribute("mso-element", "endnote-list");
        el1.add(new CompoundAttribute("style", st));
        Element el2 = el1 .addIFElement("[if !supportEndnotes]",(short) 15);
        el2.addElement("BR").addAttribute("clear", "all");
        // the hr
        Element el3 = el2.addElement("hr");
        el3.addAttribute("align", "left");
        el3.addAttribute("size", "1");
        el3.addAttribute("width", "33%");

        this.endIndex = 0;
        while (this.endIndex < this.endnoteCount) {
            this.encodeText2 = true;
            // As with footnotes, the index handed on is 1-based after the increment.
            writeSection(appContext2, el1,
                    (RowSpanElement) this.endnotes.get(this.endIndex++),
                    this.endIndex);
        }
    }

    /**
     * 根据style id,添加级别标签h1-h6
     */
    private Element addHeadingElement(Element parentElement, int styleId) {
        Element el1;
        // Style ids 1 to 6 map to h1 to h6, 101 maps to pre and 96 to address. Everything else
        // becomes p.
        switch (styleId) {
            case 1:
                el1 = parentElement.addElement("h1");
                break;
            case 2:
                el1 = parentElement.addElement("h2");
                break;
            case 3:
                el1 = parentElement.addElement("h3");
                break;
            case 4:
                el1 = parentElement.addElement("h4");
                break;
            case 5:
                el1 = parentElement.addElement("h5");
                break;
            case 6:
                el1 = parentElement.addElement("h6");
                break;
            case 101:
                el1 = parentElement.addElement("pre");
                break;
            case 96:
                el1 = parentElement.addElement("address");
                break;
            default:
                el1 = parentElement.addElement("p");
                break;
        }

        return el1;

    }

    private void writeBackground(Element parentElement) {

        int bgImageId = ((AttrStyleManager)docContext.getStyleManager()).getBackgroundIndex(docContext);
        String image = null;
        // The background writer is created once and then reset for each use. Mode 3 uses a value
        // of 8 and every other mode uses 2.
        if (bgImageId >= 0){
            if(backgroundWriter == null){
                backgroundWriter = new BackgroundWriter(exportMode
                        == 3 ? 8 : 2, this.context, this);
            }else{
                backgroundWriter.reset(
                        exportMode == 3 ? 8 : 2, this.context, this);
            }
            image = backgroundWriter
                            .writeImage(parentElement,
                                    cellRange.getData().getAttrTable(),268435479, bgImageId);
        }
        try{
            if (bgImageId >= 0) {
                AttrTable st = this.cellRange.getData().getAttrTable();
                if (CellAttributes3.hasBackground(st,
                        268435479, bgImageId)) {
                    int bgType = CellAttributes3
                            .getBackgroundType(st,268435479, bgImageId);
                    // A background of type -1 is a plain color that falls back to "white". For any
                    // other type, bgcolor is set to white, and only types 1 and 3 use the written
                    // image.
                    if(bgType == -1){
                        backgroundColor = HtmlUtil.toColorString(CellAttributes3
                                .getBackgroundColor(st,268435479, bgImageId),"white");
                        // In page mode, the color or image is only remembered in backgroundColor
                        // and is not put on the element.
                        if(!AppContext2.pageMode){
                            parentElement.addAttribute("bgcolor",
                                    this.backgroundColor);
                        }
                    }else{
                        parentElement.addAttribute("bgcolor", "white");
                        if(image != null && (bgType == 1
                                || bgType == 3)){

                            this.backgroundColor = image;
                            if(!AppContext2.pageMode){
                                parentElement.addAttribute("background",image);
                            }
                        }
                    }

                }
            }

            DefaultIValue st = new DefaultIValue();
            st.setQuoteStrategy(2);
            // Page mode adds a gray, centered body background.
            if(AppContext2.pageMode){
                st.addAttribute("background","#808080");
                st.addAttribute("text-align","center");
            }
            float tabDelta = this.attrQuery
                    .getDefaultTabStop(docContext);
            st.addAttribute("tab-interval",  Float.toString(tabDelta) + "pt");
            if (this.attrQuery.hasPunctuationTrim(docContext)) {
                st.addAttribute("text-justify-trim", "punctuation");
            }
            parentElement.add(new CompoundAttribute("style", st));

        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }

    }
    /**
     * TextRun用于产生Html中Paragraph元素的样式
     *
     * @param parentElement      Element 父元素
     * @param paraCellRange      CellRange
     * @param paraPosition       long 文本中paragraph中位置
     * @param footnote           boolean 当前段落是否为脚注
     * @return Element
     */
    private Element writeParagraph(Element parentElement, CellRef paraCellRange, long paraPosition, boolean footnote) {

        short[] sprms = this.currenPara
                .getParaSprms(this.docContext);
        int styleid = this.attrQuery.
                getStyleId(sprms);
        // A negative style id is treated as style 0, so the cache lookup and context3 lookup
        // always get a valid key.
        if (styleid < 0) {
            styleid = 0;
        }
        // Base style properties are taken from bufferPool when cached there. Otherwise they are
        // built from the style's sprms. Later run styles are written relative to this baseRange.
        this.cssWriter.baseRange =
                (CellRef) this.bufferPool.get(styleid);
        if (this.cssWriter.baseRange == null) {
            this.cssWriter.baseRange =
                    new AttributeSet2(this.attrQuery
                            .getStyleSprms(styleid));
        }
        int styleKind = this.attrQuery
                .getStyleKind(this.cssWriter.baseRange.getSprms(this.docContext));

        Element el1 = addHeadingElement(parentElement, styleKind);

        // 使用class属性引用style标签的样式
        if (styleKind != 1 && styleKind != 2 && styleKind != 3 && styleKind != 4 &&
                styleKind != 5 && styleKind != 6 && styleKind != 94 && styleKind != 96 && styleKind != 101) {
            el1.addAttribute("class",
                    (String) this.cssWriter.context3
                            .get(styleid));
        }

        DefaultIValue st = new DefaultIValue();
        boolean defaultStyle = true;
        int[] runsAttrs = this.attrQuery.getRevisions(paraCellRange);
        if (runsAttrs != null) { // 段落格式
            // Revision type 17 marks a paragraph property change. The old properties are written
            // first with " !msorm", then the current ones without it, into the same style value.
            if (runsAttrs[1] == 17) {
                defaultStyle = false;
                int memberId = SprmUtil.findValue(paraCellRange.getSprmData(),
                        0x3FEA);
                short[] sprmPara = this.attributeSet
                        .getSprms(268435469, memberId);
                short[] SPPM1 = DocUtil.mergeSprms(sprmPara, sprms,this.cssWriter.baseRange.getSprms(this.docContext),
                        this.docContext);
                // If the merge gives no sprms, defaults are used, so the old-properties style is
                // never built from an empty set.
                AttributeSet2 attSet = (SPPM1 == null || SPPM1.length <= 0) ? new AttributeSet2(
                        DefaultValues.DEFAULTS)
                        : new AttributeSet2(
                                SPPM1);

                if (SprmUtil.hasAttr(attSet, -307, this.docContext)) {
                    int styleId2 = this.attrQuery
                            .getStyleIdOf(attSet);
                    if (styleId2 >= 0 && styleId2 < this.styleNames.length) {
                        st.addAttribute("mso-style-name", "\""+ DefaultIValue.escapeAttributeEntities(this.styleNames[styleId2].substring(1), true, this.cssWriter.charset) + "\"" + " !msorm");
                    }
                }
                this.cssWriter.writeParagraphStyle(attSet, st, el1, paraPosition, footnote, " !msorm");
                this.cssWriter.writeParagraphStyle(new AttributeSet2(sprms), st, el1, paraPosition, footnote, "");
                // add change properties
                String author = this.attrQuery
                        .getRevisionAuthor(runsAttrs, 0);
                String date = DocUtil.formatDate(this.attrQuery
                                .getRevisionTime(runsAttrs, 0), false,this.calendar);
                st.addAttribute("mso-prop-change", author + " " + date);
            }
        }
        if (defaultStyle) {
            // write out the base paragraph properties
            this.cssWriter.writeParagraphStyle(paraCellRange, st, el1, paraPosition, footnote, "");
        }
        // In page mode, alignment is replaced after the style is written, so these values win over
        // anything writeParagraphStyle put there.
        if (AppContext2.pageMode) {
            int alignType = attrQuery.getAlignment(sprms);
            if (alignType == 1) {
                st.replaceAttribute("text-align", "center");
            } else if (alignType == 2) {
                st.replaceAttribute("text-align", "right");
            } else if (alignType == 3) {
                st.replaceAttribute("text-align", "justify");
                st.replaceAttribute("text-justify",
                        "inter-ideograph");
            } else if (alignType == 4) {
                st.replaceAttribute("text-align", "justify");
                st.replaceAttribute("text-align-last",
                        "justify");
                st.replaceAttribute("text-justify",
                        "distribute-all-lines");
            } else {
                st.replaceAttribute("text-align", "left");
            }
        }

        // An empty style attribute is never written.
        if (st.size() > 0) {
            st.setQuoteStrategy(2);
            st.setEscapeText(false);
            el1.add(new CompoundAttribute("style", st));
        }

        return el1;
    }

    /**
     * TextRun用于产生Html中Span元素的样式
     *
     * @param parentElement      Element Html父元素
     * @param cellRange          CellRange
     * @param wideLanguage       boolean true | false
     * @param englishImportant   boolean true | false
     * @return Element
     */
    private Element writeCharRun(Element parentElement, CellRef cellRange,
                                 boolean wideLanguage, boolean englishImportant) {
        Element el1 = parentElement;
        boolean useOneStyle = true;
        int[] runsAttrs = this.attrQuery.getRevisions(cellRange);
        if (runsAttrs != null) {
            // Revisions are scanned from last to first, and only the first format change found
            // (type 12) is written, because of the break. With no such revision, the run gets a
            // single styled span.
            for (int i = this.attrQuery.getRevisionCount(runsAttrs) - 1; i >= 0; i--) {
                int revisionType = this.attrQuery
                        .getRevisionType(runsAttrs, i);
                if (revisionType == 12) { // format change
                    useOneStyle = false;
                    int memberId = ShortPairTable.lookup(cellRange.getSprmData(), 0x3FEA);
                    short[] sprmContent = this.attributeSet.getSprms(268435470, memberId);

                    // For a format change, the old properties are written with a " !msorm" suffix
                    // in an outer span. The run's own properties are written in an inner span, and
                    // the author and time are attached to the innermost element.
                    short[] SPPM1 = ((TextRun) cellRange).getOwnSprms(this.docContext);

                    short[] SPPM2 = DocUtil.mergeSprms(sprmContent, SPPM1, this.cssWriter.baseRange.getSprms(this.docContext),this.docContext);
                    AttributeSet2 attSet = (SPPM2 == null || SPPM2.length <= 0) ? new AttributeSet2(
                            DefaultValues.DEFAULTS) : new AttributeSet2(SPPM2);
                    Element el2 = addStyleSpan(el1, SPPM2);

                    DefaultIValue st = new DefaultIValue();
                    this.cssWriter.writeRunStyle(attSet,this.cssWriter.runDefaults, st, false,
                            false,wideLanguage, englishImportant, " !msorm",
                            false);
                    if (st.size() > 0) {
                        st.setQuoteStrategy(2);
                        el2.add(new CompoundAttribute("style", st));
                    }

                    el1 = writeRevisionRun(addStyleSpan(el2, SPPM1), new AttributeSet2(
                            SPPM1), wideLanguage, englishImportant);

                    st = new DefaultIValue();
                    String author = this.attrQuery
                            .getRevisionAuthor(runsAttrs, i);
                    String date = DocUtil.formatDate(this.attrQuery
                                    .getRevisionTime(runsAttrs, i), false,this.calendar);
                    st.addAttribute("mso-prop-change", author + " " + date);
                    st.setQuoteStrategy(2);
                    el1.add(new CompoundAttribute("style", st));
                    break;
                }
            }
        }
        if (useOneStyle) {
            el1 = writeRevisionRun(addStyleSpan(el1, cellRange
                    .getSprms(this.docContext)), cellRange,wideLanguage, englishImportant);
        }

        return el1;
    }

    /**
     * TextRun用于产生Html中Span元素的样式
     *
     * @param parentElement Element Html父元素
     * @param SPPM          memberId
     * @return Element
     */
    private Element addStyleSpan(Element parentElement, short[] SPPM) {
        Element el1 = parentElement;
        int styleId = 0;
        int styleKind = 0;
        // 应用字符样式
        if (SprmUtil.containsSprm(SPPM, -307)) {
            styleId = this.attrQuery.getStyleId(SPPM);
            // A character style replaces baseRange, which affects every later run written against
            // it.
            this.cssWriter.baseRange =
                    (CellRef) this.bufferPool.get(styleId);
            if (this.cssWriter.baseRange == null) {
                this.cssWriter.baseRange =
                        new AttributeSet2(
                                this.attrQuery.getStyleSprms(styleId));
            }
            styleKind = this.attrQuery.getStyleKind(this.attrQuery
                    .getStyleSprms(styleId));
        }
        el1 = this.cssWriter.openStyleElement(el1, styleKind);
        // 一般的段落样式使用class属性没有出现在SPAN中，这里仅针对在段落中的引用的字符样式
        if (styleKind <= 0 || styleKind == 87 || styleKind == 88
                || styleKind == 95 || styleKind == 97 || styleKind == 98
                || styleKind == 99 || styleKind == 100 || styleKind == 102
                || styleKind == 103 || styleKind == 104
                || (this.cssWriter.fullStyle && styleKind == 85)) {
            ;
        } else {
            String className;
            // A style id found in buffer gets the class name "<id>Char", and its chain of base
            // styles is recorded once in cellMap. Any other id takes its class name from context3.
            if (this.buffer.contains(styleId)) {
                if (!this.cellMap.contains(styleId)) {
                    CellRef style = this.cssWriter.baseRange;
                    while (style != null
                            && SprmUtil.hasAttr(style, -307,this.docContext)) {
                        int nextId = this.attrQuery
                                .getStyleIdOf(style);
                        // These guards end the walk up the style chain: an id of zero or less, one
                        // at or past sectionCount, the starting style itself, or an id already in
                        // cellMap stops it, so a style chain that loops back cannot spin forever.
                        if (nextId <= 0
                                || nextId >= this.sectionCount
                                || nextId == styleId
                                || this.cellMap.contains(nextId)) {
                            break;
                        }
                        this.cellMap.add(nextId);
                        style = (CellRef) this.bufferPool
                                .get(nextId);
                    }
                    this.cellMap.add(styleId);
                }
                className = styleId + "Char";
            } else {
                className = (String) this.cssWriter.context3
                        .get(styleId);
            }
            // In compatibility mode, style kinds 1 to 9 set isMultiPage for the next character
            // style only.
            if (BackgroundWriter.compatibilityMode) {
                if (styleKind == 1 || styleKind == 2 || styleKind == 3
                        || styleKind == 4 || styleKind == 5 || styleKind == 6
                        || styleKind == 7 || styleKind == 8 || styleKind == 9)
                    this.isMultiPage = true;
            }
            el1.addAttribute("class", className);
        }
        return el1;
    }

    /**
     * 产生Html 样的span/a元素及其样式, and write out revision spans(table revision not included)
     *
     * @param cellRange        CellRange
     * @param parentElement    Element Html父元素
     * @param wideLanguage     boolean true | false
     * @param englishImportant boolean true | false
     * @return Element a/span
     */
    private Element writeRevisionRun(Element parentElement, CellRef cellRange,boolean wideLanguage, boolean englishImportant) {
        Element el1 = parentElement;
        if (SprmUtil.hasAttr(cellRange, -297,
                this.docContext)) {
            int subOrSuper = this.attrQuery
                    .getVerticalPosition(cellRange);
            if (subOrSuper == 1) { // Superscript
                el1 = el1.addElement("SUP");
            } else if (subOrSuper == 2) { // Subscript
                el1 = el1.addElement("SUB");
            }
        }
        DefaultIValue st = new DefaultIValue();
        this.cssWriter.writeCharStyle(cellRange,this.cssWriter.runDefaults, st, false, false,wideLanguage, englishImportant, "",
                false,this.isMultiPage);
        // The flag set by addStyleSpan applies only to the next character style written, so it is
        // cleared right after use.
        this.isMultiPage = false;

        if (st.size() > 0) {
            st.setEscapeText(false);
            st.setQuoteStrategy(2);
            el1.add(new CompoundAttribute("style", st));
        }

        int[] runsAttrs = this.attrQuery.getRevisions(cellRange);
        // Each revision adds a nested element inside the previous one, so a run that is both
        // inserted and deleted ends up with DEL and INS nested in revision order.
        if (runsAttrs != null) {
            int size = this.attrQuery.getRevisionCount(runsAttrs);
            el1 = el1.addElement("SPAN");
            for (int i = 0; i < size; i++) {
                int type = this.attrQuery.getRevisionType(runsAttrs, i);
                String date = DocUtil.formatDate(this.attrQuery
                                .getRevisionTime(runsAttrs, i), false,this.calendar);
                String author = this.attrQuery
                        .getRevisionAuthor(runsAttrs, i)
                        ;
                if (type == 2) { // deleted
                    el1.addAttribute("class", "msoDel");
                    el1 = el1.addElement("DEL");
                    el1.addAttribute("cite", "mailto:" + author);
                    el1.addAttribute("datetime", date);
                    this.deleteMarkup = true;
                } else if (type == 1) { // inserted run
                    el1.addAttribute("class", "msoIns");
                    el1 = el1.addElement("INS");
                    el1.addAttribute("cite", "mailto:" + author);
                    el1.addAttribute("datetime", date);
                    this.firstRow = true;
                }
            }
        }
        return el1;
    }

    private void writeFontFaces() {
        // The index restarts at 0 so that this pass's @font-face rules go before any other
        // children.
        this.fontIndex = 0;
        Enumeration e2 = this.cssWriter.usedFonts.elements();
        while (e2.hasMoreElements()) {
            FontFileInfo fontFileInfo = (FontFileInfo) e2.nextElement();
            writeFontFace(fontFileInfo);
        }
    }

    private void writeFontFace(FontFileInfo fontFileInfo) {
        try {
            byte familyClass = fontFileInfo.getFamilyClass();
            byte[] panoseBytes = fontFileInfo.getPanose();
            if (panoseBytes == null) {
                panoseBytes = DocumentConstants.DEFAULT_PANOSE;
            }

            String fontFace = fontFileInfo.getFamily();
            String altFontFace = fontFileInfo.getSimilarFamily();
            DefaultIValue st = new DefaultIValue(true);
            if(BackgroundWriter.compatibilityMode){
                st.addAttribute("font-family", fontFamilyName(fontFace));
            }else{
                st.addAttribute("font-family", fontFace);
            }
            // Add Panose-1 attr
            String panose = "";
            int i=0;
            for (; i < 10; i++) {
                panose += panoseBytes[i] + " ";
            }
            st.addAttribute("panose-1",panose.trim());

            if (altFontFace != null
                    && !altFontFace.equalsIgnoreCase(fontFace)) {
                st.addAttribute("mso-font-alt", altFontFace);
            }
            byte[] extra = fontFileInfo.getExtraBytes();
            boolean hasExtra = false;
            if (extra != null && extra.length > 0) {
                hasExtra = true;
                // Add charset
                st.addAttribute("mso-font-charset",Integer.toString(((int)extra[0])&0xFF));
            } else {
                st.addAttribute("mso-font-charset","0");

            }
            // Add font-family class
            st.addAttribute("mso-generic-font-family", genericFamilyName(familyClass));
            st.addAttribute("mso-font-pitch","variable");
            // The signature needs bytes 1 to 24, which is 25 bytes in all, packed as six groups of
            // four. Shorter extra data gets the all-zero signature.
            if (hasExtra && extra.length > 24) {
                // Add mso-font-signature
                StringBuffer b = new StringBuffer();
                b
                        .append(HtmlUtil.packBytes(
                        extra[1],extra[2],extra[3],extra[4]));
                b.append(" ");

                b.append(HtmlUtil.packBytes(
                        extra[5],extra[6],extra[7],extra[8]));

                b.append(" ");
                b
                        .append(HtmlUtil.packBytes(
                        extra[9],extra[10],extra[11],extra[12]));
                b.append(" ");

                b.append(HtmlUtil.packBytes(
                        extra[13],extra[14],extra[15],extra[16]));

                b.append(" ");
                b
                        .append(HtmlUtil.packBytes(
                        extra[17],extra[18],extra[19],extra[20]));

                b.append(" ");
                b
                        .append(HtmlUtil.packBytes(
                        extra[21],extra[22],extra[23],extra[24]));
                st.addAttribute("mso-font-signature",b.toString());
            }else{
                st.addAttribute("mso-font-signature","0 0 0 0 0 0");
            }
            if (st.size() > 0) {
                st.setQuoteStrategy(2);
                // write the whole font-face spec
                Element el1 = DocumentFactory
                        .getInstance()
                        .createSpeicalElement(
                                "@font-face", (short) 20);
                // Font faces are inserted at the front of the element in order, starting at the
                // index that writeFontFaces resets.
                this.currentElement2.insert(el1,
                        this.fontIndex++);
                el1.add(new CompoundAttribute("style", st));
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }


}
