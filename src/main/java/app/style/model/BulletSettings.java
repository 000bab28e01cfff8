package app.style.model;

import app.chart.style2.ChartStyle;
import app.attrs.AttributeSet2;
import app.office.color.BitFlags;
import app.attrs.CellFormat;
import app.chart.style2.NumberingStyle;
import tools.core.model.values.DefaultValues;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.ObjectReader;
import app.export.html.ColorParser;
import app.format2.IntList;
import app.numfmt.NumberParser;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.NumberingReader;
import app.office.ooxml.StyleReader;
import app.office.ooxml.TableReader;
import app.shape.ShapeObject;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.xml.nodes.NodeListParser;
import color.ColumnLayout;
import color.DocUtil;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import emo.file.print.PageSetup;
import emo.system.AppContext2;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;
import app.drawing.style.ShapeStyle;
import app.office.ooxml.ChartPreviewModel;
import app.office.ooxml.Relationships;
import app.office.ooxml.ThemeFonts;
import app.settings.DocumentPropertyUtils;
import app.util.Big5FontNameComparator;
import java.io.FileInputStream;
import org.kxml2.io.KXmlParser;
import app.mail.MailMergeController;
import app.document.format.DocumentConstants;
import java.awt.Color;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.list.format.ListNumbering;
import app.document.format.MathFont;
import doc.parse.rtf.StyleEntry;
import app.jalsalio.style.ColorPalette2;
import app.xml.nodes.XmlNode;
import app.text.style.ImportOptions;
import java.util.LinkedList;
import app.format2.CellStyle2;
import game.commonkit.CellAttributes3;
import doc.parse.rtf.ResourceMap;
import java.io.File;
import java.io.IOException;
import app.office.common.ParseUtil;
import app.office.ooxml.ColorMapReader;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;

// Reads the document settings, the div tree and the math properties from the
// settings and style files.
/**
 * Reads WordprocessingML run and paragraph property elements into attribute sets, using paraFormat
 * as a scratch builder that accumulates one run's properties at a time.
 */
// Sets up the default bullet list and reads the style definitions of a styles file.
/**
 * Reads parts of a DOCX package, such as the list numbering definitions and the font table.
 */
public class BulletSettings {

    /**
     * The sink this reader was built from. The constructor copies its shared models into the
     * fields below, and later code still reads its docPackage, styles.runFormat, currentContainer
     * and document through this reference.
     */
    private DrawingSink context;

    private AppContext2 application;

    /**
     * Builder for the section being read. sectionEnd fills it from the buffered sectPr nodes,
     * copies its attributes into sectionNode and then resets it, so each section starts empty.
     * readNoteProperties and readBorders also write into it while a section is open.
     */
    protected ColumnLayout sectionProps;

    /**
     * Scratch builder for one border or shading value. parseBorderSpec, readPageBorders and
     * readShading set its fields, encode it and reset it, so nothing from one call carries into
     * the next; the encoded short array they return is the only result.
     */
    private ColumnLayout pageProps;

    /**
     * Default style store taken from the sink. Slot (1,0) receives the settings attribute index in
     * applyDocumentState, slot 106 the mail merge values and slot (19,4) the sorted list of
     * resolved style indices.
     */
    private DoorData context2;

    /**
     * Document store addressed by slot: slot 50 holds style names, applied styles and each style's
     * attribute array at index + 2; slot 52 holds the list definitions; slots 53 to 61 hold the
     * nine level definitions of each list, indexed by list index.
     */
    private DoorData document;

    /**
     * Attribute helper used to read and write packed attribute arrays: page width and margins for
     * computeLineHeight, style index, heading level, justification mark, revision ids and style
     * lookups.
     */
    protected CellFormat layoutEngine;

    /**
     * Store that keeps encoded attribute arrays, such as the earlier properties of a tracked
     * change and table shading, and hands back an index for them.
     */
    protected DoorData document2;

    /** 关联的document对象。 */
    private WpDocument charset;

    /**
     * Shared builder for paragraph and run properties. Every reader seeds or loads it, fills it,
     * then moves the result out and resets or clears it. Recursive style resolution depends on
     * each nested call returning with the builder cleared before the caller starts filling it.
     */
    private DrawingContext paraFormat;

    protected boolean addToTable;

    protected boolean skipContent;

    protected boolean hasFields;

    /**
     * Set when a section's formProt has val 0; applyDocumentState combines it with formsProtected
     * to set edit restriction 4.
     */
    protected boolean compatFlag;

    /**
     * Holds the right margin while a section is read, and is then overwritten with the scaled text
     * width that computeLineHeight returns for that section.
     */
    protected float rightMargin;

    protected byte[] levelFlags = new byte[17];

    /**
     * Header part paths by section: element n - 1 is a String[3] for section n holding the even,
     * default and first page parts, filled by addHeaderFooterRef.
     */
    protected Vector headerRefs;

    /**
     * Footer part paths, kept in the same per-section String[3] layout as headerRefs and filled by
     * footerReference elements.
     */
    protected Vector activeFonts;

    protected Hashtable styleMap;

    protected boolean[] levelUsed;

    protected IntObjectTable attrCache;

    protected HashMap objectMap;

    /** OOXML读进来的数据在设置中的缓冲区。 */
    protected ColumnLayout fontData = new ColumnLayout();

    /**
     * Attributes of the most recently finished section; sectionEnd writes it and then measures it
     * with computeLineHeight.
     */
    protected AttributeSet2 sectionNode = new AttributeSet2(DefaultValues.DEFAULT);

    protected boolean changed;

    /**
     * Section number minus one; header and footer references of the section being closed go to
     * section headerLevel + 1.
     */
    protected int headerLevel;

    /**
     * Gutter position code, set to 1 by gutterAtTop in the settings and passed to the equal column
     * width computation in sectionEnd.
     */
    private byte columnGapCode = 0;

    /**
     * Base character pitch in points for the document grid. resolveStyle replaces it with a size
     * measured from style index 0, and sectionEnd adds charSpace / 4096 to it for each docGrid.
     */
    protected float defaultCharSpacing = 10.5F;

    protected IntList sectionStartNodes = new IntList();

    /**
     * Maps the hash of a style id named by a numbering level's pStyle to {list index, level};
     * resolveStyle uses it to set that level's outline level to the style's index once the style
     * is known.
     */
    protected IntObjectTable glyphTable = new IntObjectTable(12);

    private IntList paraStarts = new IntList();

    private IntList runStarts;

    /**
     * Table style hash to the code mapNumFmtCode gives for the style's name hash; getStyleValue
     * reads it back, with 0 for styles that have none.
     */
    private IntObjectTable styleCache = new IntObjectTable(12);

    private int levelLimit = 15;

    private boolean isBold;

    private short[] currentAttrs;

    protected int listLevel;

    protected IntObjectTable paraCache = new IntObjectTable(12);

    private IntObjectTable charCache = new IntObjectTable(12);

    protected IntObjectTable tableCache = new IntObjectTable(12);

    protected IntObjectTable rowCache = new IntObjectTable(12);

    private IntList tableStarts = new IntList();

    private IntList rowStarts = new IntList();

    protected int columnCount;

    protected IntObjectTable cellCache = new IntObjectTable(12);

    private StyleReader styleReader;

    private NumberingReader numberingReader;

    protected boolean hasColumns;

    /**
     * Font names met in rFonts while reading run properties, each once. commitFonts registers the
     * matching font table entries; names are collected only after the font table has added at
     * least one font.
     */
    protected Vector collectedNames = new Vector<>();

    private Hashtable docNumIds = new Hashtable<>();

    /**
     * Receives each finished section's text width, footnoteHeight, in section order.
     */
    protected Vector fallbackNames = new Vector<>();

    /**
     * Text width of the last measured section: page width minus left and right margins, in points.
     */
    protected float footnoteHeight;

    /**
     * Page layout mode. sectionEnd doubles the page height for 2, or the width when landscape, and
     * doubles the width for 3 and 4; computeLineHeight halves it again to measure one page.
     */
    private int blockType;

    private int mainNumId = -1;

    protected String currentInsns;

    protected Vector collectedStyles;

    private boolean docViewFlag;

    /**
     * sectPr nodes buffered for the section being closed; sectionEnd walks them in order, later
     * nodes overriding earlier ones, and clears the list when done.
     */
    protected Vector splitPageRanges = new Vector<>();

    protected ShapeObject drawingObject;

    private int nCurSection;

    private Vector abstractNums2;

    private Hashtable abstractCounters;

    private ObjectLayouter layouter;

    private Hashtable lineMap;

    private Vector pendingItems;

    private int hashedStyles;

    private ObjectReader objectReader;

    private Hashtable idMap;

    private int hashRef;

    private boolean argsCached;

    private boolean pendingBreak;

    private Hashtable nameMap;

    private String ps4src;

    private TableReader tableReader;

    protected int depth;

    private int sectionStartCP;

    // Largest column count that Word writes or reads for a section (cols@num).
    private static final int MAX_SECTION_COLUMNS = 45;

    /**
     * Copies the sink's shared models into fields and prepares the section builder with the
     * document and the size of the default style store; the settings buffer fontData is prepared
     * separately by applyDefaults.
     */
    public BulletSettings(final DrawingSink drawingSink) {
        this.sectionProps = new ColumnLayout();
        this.sectionProps.init(drawingSink.context2, drawingSink.docModel2, drawingSink.defaultStyle.size(), 0);
        this.pageProps = new ColumnLayout();
        this.context = drawingSink;
        this.application = drawingSink.application;
        this.context2 = drawingSink.defaultStyle;
        this.document = drawingSink.docModel;
        this.layoutEngine = drawingSink.tableModel;
        this.document2 = drawingSink.docModel2;
        this.charset = drawingSink.context2;
        this.paraFormat = drawingSink.context;
        this.styleReader = this.paraFormat.getStyleReader();
        this.numberingReader = this.paraFormat.getNumberingReader();
    }

    // Applies the collected sectPr elements to the section properties.
    protected void sectionEnd() throws Exception {
        this.changed = true;
        // Three fresh builders: the document grid, starting at grid type 0, the page margins and
        // the page size. Page borders get a fourth builder only when a pgBorders element appears.
        ColumnLayout columnLayout = new ColumnLayout(9);
        columnLayout.setGridType(0);
        ColumnLayout columnLayout2 = new ColumnLayout(24);
        ColumnLayout columnLayout3 = new ColumnLayout(9);
        ColumnLayout columnLayout4 = null;
        // Starting page geometry in points, used when no node overrides it. 595.3 by 841.9 equals
        // the transitional pgSz fallbacks of 11906 and 16838 twips divided by 20.
        float pageWidth = 595.3f;
        float pageHeight = 841.9f;
        float leftMargin = 90.0f;
        float rightMargin = 90.0f;
        float headerDistance = 42.55f;
        float footerDistance = 49.6f;
        float gutter = 0.0f;
        NodeListParser nodeListParser = null;
        NumberingStyle numberingStyle = null;
        int titlePage = 0;
        int landscape = 0;
        // Orientation 1 is the starting value; a pgSz with orient landscape switches the margins
        // builder to 0 and sets the local landscape flag used for page doubling.
        columnLayout2.setOrientation(1);
        final int size = this.splitPageRanges.size();
        // With at least one buffered sectPr these values replace the ones above as starting
        // points; with none buffered the loop below does not run and the first set is what gets
        // stored.
        if (size > 0) {
            pageWidth = 612.0f;
            pageHeight = 792.0f;
            headerDistance = 36.0f;
            footerDistance = 36.0f;
        }
        for (int i = 0; i < size; ++i) {
            final NodeListParser nodeListParser2 = (NodeListParser)this.splitPageRanges.get(i);
            final String nameINS = nodeListParser2.getNameINS();
            // Walks the events of each buffered sectPr until its own end tag; in the pull parser
            // API event 3 is END_TAG and 2 is START_TAG. Later nodes override what earlier ones
            // set.
            while (nodeListParser2.next() != 3 || !nodeListParser2.equalsName(nameINS)) {
                if (nodeListParser2.getEventType() == 2) {
                    if (nodeListParser2.equalsName("type")) {
                        // Section start codes: continuous 1, evenPage 2, oddPage 3, nextColumn 4;
                        // nextPage, any other value or a missing val gives 0.
                        int sectionType = 0;
                        final String attributeValueINS = nodeListParser2.getAttributeValueINS("val");
                        if ("continuous".equals(attributeValueINS)) {
                            sectionType = 1;
                        }
                        else if ("nextColumn".equals(attributeValueINS)) {
                            sectionType = 4;
                        }
                        else if ("evenPage".equals(attributeValueINS)) {
                            sectionType = 2;
                        }
                        else if ("oddPage".equals(attributeValueINS)) {
                            sectionType = 3;
                        }
                        this.sectionProps.setSectionStart(sectionType);
                    }
                    else if (nodeListParser2.equalsName("pgSz")) {
                        final String attributeValueINS2 = nodeListParser2.getAttributeValueINS("w");
                        // Strict documents give lengths with units, parsed by
                        // ColorParser.parseLength with a point fallback; transitional ones give
                        // twips, so w="12240" becomes 612 points and the fallback 11906 becomes
                        // 595.3.
                        if (this.paraFormat.strictNamespace) {
                            pageWidth = ColorParser.parseLength(attributeValueINS2, 595.3f);
                        }
                        else {
                            pageWidth = (int)NumberParser.parseFloat(attributeValueINS2, 11906.0f) / 20.0f;
                        }
                        final String attributeValueINS3 = nodeListParser2.getAttributeValueINS("h");
                        if (this.paraFormat.strictNamespace) {
                            pageHeight = ColorParser.parseLength(attributeValueINS3, 841.9f);
                        }
                        else {
                            pageHeight = (int)NumberParser.parseFloat(attributeValueINS3, 16838.0f) / 20.0f;
                        }
                        final String attributeValueINS4 = nodeListParser2.getAttributeValueINS("orient");
                        // Only the value landscape changes orientation; portrait or a missing
                        // attribute keeps orientation 1.
                        if (attributeValueINS4 != null && "landscape".equals(attributeValueINS4)) {
                            landscape = 1;
                            columnLayout2.setOrientation(0);
                        }
                    }
                    else if (nodeListParser2.equalsName("pgMar")) {
                        final String attributeValueINS5 = nodeListParser2.getAttributeValueINS("top");
                        // Each margin is stored only when its attribute has text. The transitional
                        // branch takes the absolute value, so a top of -1440 twips still gives 72
                        // points; the strict branch stores the parsed length as it is.
                        if (ColorParser.hasText(attributeValueINS5)) {
                            float topMargin;
                            if (this.paraFormat.strictNamespace) {
                                topMargin = ColorParser.parseLength(attributeValueINS5, 0.0f);
                            }
                            else {
                                topMargin = Math.abs(NumberParser.parseInt(attributeValueINS5, 0) / 20.0f);
                            }
                            columnLayout2.setTopMargin(topMargin);
                        }
                        final String attributeValueINS6 = nodeListParser2.getAttributeValueINS("right");
                        if (ColorParser.hasText(attributeValueINS6)) {
                            if (this.paraFormat.strictNamespace) {
                                rightMargin = ColorParser.parseLength(attributeValueINS6, 0.0f);
                            }
                            else {
                                rightMargin = Math.abs(NumberParser.parseInt(attributeValueINS6, 0) / 20.0f);
                            }
                            columnLayout2.setRightMargin(rightMargin);
                        }
                        // Kept even when this pgMar has no right attribute, so the field holds the
                        // right margin in effect: the 90 point default or a value from an earlier
                        // node.
                        this.rightMargin = rightMargin;
                        final String attributeValueINS7 = nodeListParser2.getAttributeValueINS("bottom");
                        if (ColorParser.hasText(attributeValueINS7)) {
                            float bottomMargin;
                            if (this.paraFormat.strictNamespace) {
                                bottomMargin = ColorParser.parseLength(attributeValueINS7, 0.0f);
                            }
                            else {
                                bottomMargin = Math.abs(NumberParser.parseInt(attributeValueINS7, 0) / 20.0f);
                            }
                            columnLayout2.setBottomMargin(bottomMargin);
                        }
                        final String attributeValueINS8 = nodeListParser2.getAttributeValueINS("left");
                        if (ColorParser.hasText(attributeValueINS8)) {
                            if (this.paraFormat.strictNamespace) {
                                leftMargin = ColorParser.parseLength(attributeValueINS8, 0.0f);
                            }
                            else {
                                leftMargin = Math.abs(NumberParser.parseInt(attributeValueINS8, 0) / 20.0f);
                            }
                            columnLayout2.setLeftMargin(leftMargin);
                        }
                        // Header and footer distances stay in locals through the loop and are
                        // written to the margins builder only afterwards, together with the other
                        // page values.
                        final String attributeValueINS9 = nodeListParser2.getAttributeValueINS("header");
                        if (ColorParser.hasText(attributeValueINS9)) {
                            if (this.paraFormat.strictNamespace) {
                                headerDistance = ColorParser.parseLength(attributeValueINS9, 0.0f);
                            }
                            else {
                                headerDistance = Math.abs(NumberParser.parseInt(attributeValueINS9, 0) / 20.0f);
                            }
                        }
                        final String attributeValueINS10 = nodeListParser2.getAttributeValueINS("footer");
                        if (ColorParser.hasText(attributeValueINS10)) {
                            if (this.paraFormat.strictNamespace) {
                                footerDistance = ColorParser.parseLength(attributeValueINS10, 0.0f);
                            }
                            else {
                                footerDistance = Math.abs(NumberParser.parseInt(attributeValueINS10, 0) / 20.0f);
                            }
                        }
                        final String attributeValueINS11 = nodeListParser2.getAttributeValueINS("gutter");
                        if (ColorParser.hasText(attributeValueINS11)) {
                            if (this.paraFormat.strictNamespace) {
                                gutter = ColorParser.parseLength(attributeValueINS11, 0.0f);
                            }
                            else {
                                gutter = Math.abs(NumberParser.parseInt(attributeValueINS11, 0) / 20.0f);
                            }
                            columnLayout2.setGutter(gutter);
                        }
                    }
                    else if (nodeListParser2.equalsName("cols")) {
                        // Only the cols node is buffered here; columns are computed after the
                        // loop, when the final page width, margins and gutter of all nodes are
                        // known.
                        nodeListParser = new NodeListParser(nodeListParser2, "cols");
                    }
                    else if (nodeListParser2.equalsName("docGrid")) {
                        int gridType = 0;
                        final String attributeValueINS12 = nodeListParser2.getAttributeValueINS("type");
                        if ("lines".equals(attributeValueINS12)) {
                            gridType = 1;
                        }
                        else if ("linesAndChars".equals(attributeValueINS12)) {
                            gridType = 2;
                        }
                        else if ("snapToChars".equals(attributeValueINS12)) {
                            gridType = 3;
                        }
                        columnLayout.setGridType(gridType);
                        // linePitch is in twips with 312 as fallback, which gives 15.6 points; a
                        // negative pitch is stored as its absolute value.
                        int linePitch = 312;
                        final String attributeValueINS13 = nodeListParser2.getAttributeValueINS("linePitch");
                        if (ColorParser.hasText(attributeValueINS13)) {
                            linePitch = NumberParser.parseInt(attributeValueINS13, 312);
                        }
                        columnLayout.setLinePitch(Math.abs(linePitch / 20.0f));
                        int charSpace = 0;
                        final String attributeValueINS14 = nodeListParser2.getAttributeValueINS("charSpace");
                        if (ColorParser.hasText(attributeValueINS14)) {
                            charSpace = NumberParser.parseInt(attributeValueINS14, 0);
                        }
                        // charSpace is a signed offset in 4096ths of a point added to
                        // defaultCharSpacing: with the default 10.5 and charSpace 4096 the
                        // character pitch is 11.5 points.
                        columnLayout.setCharPitch(Math.abs(charSpace / 4096.0f + this.defaultCharSpacing));
                    }
                    else if (nodeListParser2.equalsName("lnNumType")) {
                        // Line numbering is turned on only when countBy lies in 1 to 100; outside
                        // that range the whole element is ignored. The start value is stored one
                        // higher, so start 0 gives 1.
                        final int countBy = NumberParser.parseInt(nodeListParser2.getAttributeValueINS("countBy"), 1);
                        if (countBy >= 1 && countBy <= 100) {
                            this.sectionProps.setLineNumbering(true);
                            this.sectionProps.setLineNumberCountBy(countBy);
                            this.sectionProps.setLineNumberStart(NumberParser.parseInt(nodeListParser2.getAttributeValueINS("start"), 0) + 1);
                            final String attributeValueINSDistance = nodeListParser2.getAttributeValueINS("distance");
                            float distance;
                            if (this.paraFormat.strictNamespace) {
                                distance = ColorParser.parseLength(attributeValueINSDistance, 0.0f);
                            }
                            else {
                                distance = NumberParser.parseInt(attributeValueINSDistance, 0) / 20.0f;
                            }
                            this.sectionProps.setLineNumberDistance(distance);
                            int restart = 0;
                            final String attributeValueINS15 = nodeListParser2.getAttributeValueINS("restart");
                            // Restart codes: newSection 1, continuous 2, anything else, including
                            // restart on each page, 0.
                            if ("newSection".equals(attributeValueINS15)) {
                                restart = 1;
                            }
                            else if ("continuous".equals(attributeValueINS15)) {
                                restart = 2;
                            }
                            this.sectionProps.setLineNumberRestart(restart);
                        }
                    }
                    else if (nodeListParser2.equalsName("textDirection")) {
                        final String attributeValueINS16 = nodeListParser2.getAttributeValueINS("val");
                        int direction = 0;
                        // Section text direction codes: tbRl or rl 1, btLr 3, lrTbV or tbV 4,
                        // tbLrV or tbRlV 7, anything else 0.
                        if ("tbRl".equals(attributeValueINS16) || "rl".equals(attributeValueINS16)) {
                            direction = 1;
                        }
                        else if ("btLr".equals(attributeValueINS16)) {
                            direction = 3;
                        }
                        else if ("lrTbV".equals(attributeValueINS16) || "tbV".equals(attributeValueINS16)) {
                            direction = 4;
                        }
                        else if ("tbLrV".equals(attributeValueINS16) || "tbRlV".equals(attributeValueINS16)) {
                            direction = 7;
                        }
                        this.sectionProps.setTextDirection(direction);
                    }
                    else if (nodeListParser2.equalsName("vAlign")) {
                        final String attributeValueINS17 = nodeListParser2.getAttributeValueINS("val");
                        // vAlign codes: center 1, bottom 2, both 3; top or any other value gives
                        // 0.
                        int alignment = 0;
                        if ("center".equals(attributeValueINS17)) {
                            alignment = 1;
                        }
                        else if ("both".equals(attributeValueINS17)) {
                            alignment = 3;
                        }
                        else if ("bottom".equals(attributeValueINS17)) {
                            alignment = 2;
                        }
                        this.sectionProps.setVerticalAlignment(alignment);
                    }
                    else if (nodeListParser2.equalsName("titlePg")) {
                        // titlePg is kept in a local too, because page numbering written after the
                        // loop numbers the first page only when no title page was seen.
                        titlePage = 1;
                        this.sectionProps.setTitlePage(true);
                    }
                    else if (nodeListParser2.equalsName("footnotePr")) {
                        this.readNoteProperties(nodeListParser2, true);
                    }
                    else if (nodeListParser2.equalsName("endnotePr")) {
                        this.readNoteProperties(nodeListParser2, false);
                    }
                    else if (nodeListParser2.equalsName("noEndnote")) {
                        this.sectionProps.setNoEndnote(true);
                    }
                    else if (nodeListParser2.equalsName("formProt")) {
                        // Only a formProt with val 0 is recorded: it clears form protection for
                        // the section and sets compatFlag for applyDocumentState.
                        if (NumberParser.parseInt(nodeListParser2.getAttributeValueINS("val"), 0) == 0) {
                            this.compatFlag = true;
                            this.sectionProps.setFormProtection(false);
                        }
                    }
                    else if (nodeListParser2.equalsName("headerReference")) {
                        // The reference is kept only when its r:id resolves to an existing part
                        // file; see addHeaderFooterRef for the slot chosen by type.
                        final String attribute = nodeListParser2.getAttributeValue("r:id");
                        if (ColorParser.hasText(attribute)) {
                            this.headerRefs = this.addHeaderFooterRef(this.headerRefs, nodeListParser2.getAttributeValueINS("type"), attribute, this.headerLevel + 1);
                        }
                    }
                    else if (nodeListParser2.equalsName("footerReference")) {
                        final String attribute2 = nodeListParser2.getAttributeValue("r:id");
                        if (ColorParser.hasText(attribute2)) {
                            this.activeFonts = this.addHeaderFooterRef(this.activeFonts, nodeListParser2.getAttributeValueINS("type"), attribute2, this.headerLevel + 1);
                        }
                    }
                    else if (nodeListParser2.equalsName("pgBorders")) {
                        // The page border builder is created once per section, so several
                        // pgBorders elements write into the same builder.
                        if (columnLayout4 == null) {
                            columnLayout4 = new ColumnLayout(30);
                        }
                        final String attributeValueINS18 = nodeListParser2.getAttributeValueINS("display");
                        boolean firstPageOnly = false;
                        boolean notFirstPage = false;
                        // display firstPage and notFirstPage set one flag each; allPages or a
                        // missing value leaves both flags false.
                        if ("firstPage".equals(attributeValueINS18)) {
                            firstPageOnly = true;
                        }
                        else if ("notFirstPage".equals(attributeValueINS18)) {
                            notFirstPage = true;
                        }
                        columnLayout4.setBorderFirstPageOnly(firstPageOnly);
                        columnLayout4.setBorderNotFirstPage(notFirstPage);
                        // offsetFrom page gives 1, text or missing 0; zOrder back puts borders
                        // behind the text, any other value in front.
                        if ("page".equals(nodeListParser2.getAttributeValueINS("offsetFrom"))) {
                            columnLayout4.setBorderOffsetFrom(1);
                        }
                        else {
                            columnLayout4.setBorderOffsetFrom(0);
                        }
                        if ("back".equals(nodeListParser2.getAttributeValueINS("zOrder"))) {
                            columnLayout4.setBorderInFront(false);
                        }
                        else {
                            columnLayout4.setBorderInFront(true);
                        }
                        // readBorders with type 1 sends each side to the page border setters,
                        // where art border names are also accepted.
                        this.readBorders(nodeListParser2, this.sectionProps, columnLayout4, 1, "pgBorders");
                    }
                    else if (nodeListParser2.equalsName("pgNumType")) {
                        (numberingStyle = new NumberingStyle()).setFormatSwitch(this.getSymbolText(nodeListParser2.getAttributeValueINS("fmt")));
                        // The format switch comes from getSymbolText. A start value turns off
                        // continuation from the previous section and is clamped to 0 or more;
                        // without one, numbering continues.
                        final String attributeValueINS19 = nodeListParser2.getAttributeValueINS("start");
                        if (ColorParser.hasText(attributeValueINS19)) {
                            int start = NumberParser.parseInt(attributeValueINS19, 0);
                            if (start < 0) {
                                start = 0;
                            }
                            numberingStyle.setStartNumber(start);
                            numberingStyle.setContinuous(false);
                        }
                        else {
                            numberingStyle.setContinuous(true);
                        }
                        final String attributeValueINS20 = nodeListParser2.getAttributeValueINS("chapStyle");
                        if (attributeValueINS20 != null) {
                            // chapStyle 1 to 9 is stored as 0 to 8 and other values as 0; the
                            // attribute's presence alone turns chapter display on.
                            final int chapStyle = NumberParser.parseInt(attributeValueINS20, 1);
                            numberingStyle.setChapterStyle((chapStyle > 0 && chapStyle < 10) ? (chapStyle - 1) : 0);
                            numberingStyle.setShowChapter(true);
                        }
                        final String attributeValueINS21 = nodeListParser2.getAttributeValueINS("chapSep");
                        if (attributeValueINS21 != null) {
                            // The stored separator is one more than the value's position in
                            // CHAPTER_SEPARATORS.
                            numberingStyle.setChapterSeparator(NameUtils.indexOf(ColorNames.CHAPTER_SEPARATORS, attributeValueINS21) + 1);
                        }
                    }
                    else if (nodeListParser2.equalsName("paperSrc")) {
                        // Paper source trays are stored as the raw numbers given, each only when
                        // its attribute has text.
                        final String attributeValueINS22 = nodeListParser2.getAttributeValueINS("first");
                        if (ColorParser.hasText(attributeValueINS22)) {
                            this.sectionProps.setFirstPaperSource(NumberParser.parseInt(attributeValueINS22, 0));
                        }
                        final String attributeValueINS23 = nodeListParser2.getAttributeValueINS("other");
                        if (ColorParser.hasText(attributeValueINS23)) {
                            this.sectionProps.setOtherPaperSource(NumberParser.parseInt(attributeValueINS23, 0));
                        }
                    }
                    else if (nodeListParser2.equalsName("rtlGutter")) {
                        // rtlGutter moves the section's gutter to position 2.
                        this.sectionProps.setGutterPosition(2);
                    }
                    else if (nodeListParser2.equalsName("bidi")) {
                        final String attributeValueINS24 = nodeListParser2.getAttributeValueINS("val");
                        // A bidi element without val, or with a true val, marks the section right
                        // to left; a false val leaves it as it was.
                        if (attributeValueINS24 == null || NameUtils.parseBoolean(attributeValueINS24)) {
                            this.sectionProps.setBidi(1);
                        }
                    }
                    else {
                        // sectPrChange holds a tracked earlier version of the section; its subtree
                        // is skipped so its children are not read as current values. Every other
                        // unknown element is passed over.
                        if (!nodeListParser2.equalsName("sectPrChange")) {
                            continue;
                        }
                        nodeListParser2.skipSubTree();
                    }
                }
            }
        }
        if (nodeListParser != null) {
            // The column count is capped at MAX_SECTION_COLUMNS, with 1 as fallback; a num of 0 or
            // less stores no columns.
            final int columnCount = Math.min(NumberParser.parseInt(nodeListParser.getAttributeValueINS("num"), 1), MAX_SECTION_COLUMNS);
            if (columnCount > 0) {
                final float[] widths = new float[columnCount];
                final float[] spacings = new float[columnCount];
                // cols@space is the default gap: the fallback is 36 twips, 1.8 points, in
                // transitional files and 36 in strict ones.
                final String attributeValueINS25 = nodeListParser.getAttributeValueINS("space");
                float space;
                if (this.paraFormat.strictNamespace) {
                    space = ColorParser.parseLength(attributeValueINS25, 36.0f);
                }
                else {
                    space = NumberParser.parseInt(attributeValueINS25, 36) / 20.0f;
                }
                spacings[0] = Math.abs(space);
                final String attributeValueINS26 = nodeListParser.getAttributeValueINS("equalWidth");
                // equalWidth counts as on unless it is "off" or parses as false; sep turns on the
                // line between columns.
                final boolean equalWidth = !"off".equals(attributeValueINS26) && NameUtils.toBoolean(attributeValueINS26, true);
                final boolean separator = NameUtils.parseBoolean(nodeListParser.getAttributeValueINS("sep"));
                int colIndex = 0;
                // With unequal widths each col element fills the next width and gap in order; the
                // column that reaches the count gets gap 0 and ends the reading.
                if (!equalWidth) {
                    final String nameINS2 = nodeListParser.getNameINS();
                    while (nodeListParser.next() != 3 || !nodeListParser.equalsName(nameINS2)) {
                        if (nodeListParser.getEventType() == 2 && nodeListParser.equalsName("col")) {
                            final String attributeValueINS27 = nodeListParser.getAttributeValueINS("w");
                            float colWidth;
                            if (this.paraFormat.strictNamespace) {
                                colWidth = ColorParser.parseLength(attributeValueINS27, 36.0f);
                            }
                            else {
                                colWidth = NumberParser.parseInt(attributeValueINS27, 0) / 20.0f;
                            }
                            widths[colIndex] = Math.abs(colWidth);
                            if (colIndex + 1 == columnCount) {
                                spacings[colIndex++] = 0.0f;
                                break;
                            }
                            final String attributeValueINS28 = nodeListParser.getAttributeValueINS("space");
                            float colSpace;
                            if (this.paraFormat.strictNamespace) {
                                colSpace = ColorParser.parseLength(attributeValueINS28, 36.0f);
                            }
                            else {
                                colSpace = NumberParser.parseInt(attributeValueINS28, 36) / 20.0f;
                            }
                            spacings[colIndex++] = Math.abs(colSpace);
                        }
                    }
                    // columns without their own col element repeat the previous one
                    for (int idx = Math.max(colIndex, 1); idx < columnCount; ++idx) {
                        // Example: num=3 with two col elements leaves colIndex at 2, so column 3
                        // copies column 2's width and, being last, gets gap 0.
                        widths[idx] = widths[idx - 1];
                        if (idx == columnCount - 1) {
                            spacings[idx] = 0.0f;
                        }
                        else {
                            spacings[idx] = spacings[idx - 1];
                        }
                    }
                }
                else {
                    // Equal widths come from one call given the page width, both margins, the
                    // gutter, columnGapCode and the spacings array; only widths[0] is set here.
                    widths[colIndex++] = SprmUtil.equalColumnWidth(columnCount, pageWidth, leftMargin, rightMargin, gutter, this.columnGapCode, spacings);
                }
                DocUtil.setColumns(this.sectionProps, columnCount, widths, spacings, equalWidth, separator);
            }
        }
        // Block type 2 doubles the height, or the width when landscape; types 3 and 4 double the
        // width. computeLineHeight halves the same dimension back.
        if (this.blockType == 2) {
            if (landscape != 0) {
                pageWidth *= 2.0f;
            }
            else {
                pageHeight *= 2.0f;
            }
        }
        else if (this.blockType == 3 || this.blockType == 4) {
            pageWidth *= 2.0f;
        }
        columnLayout3.setPageWidth(pageWidth);
        columnLayout3.setPageHeight(pageHeight);
        // The paper size code is derived from the final width and height, so it reflects any
        // doubling above.
        columnLayout3.setPaperSize(PageSetup.getPaperSize(pageWidth, pageHeight));
        columnLayout2.setHeaderDistance(headerDistance);
        columnLayout2.setFooterDistance(footerDistance);
        if (columnLayout4 != null) {
            this.sectionProps.setPageBorders(columnLayout4.getAttributes());
        }
        // Page numbering is stored with first-page numbering on only when no titlePg was seen.
        // Without pgNumType, a document marked docView gets a default ArabicDash2 switch.
        if (numberingStyle != null) {
            numberingStyle.setFirstPageNumbered(titlePage == 0);
            this.sectionProps.setPageNumbering(numberingStyle);
        }
        else if (this.docViewFlag) {
            final NumberingStyle defaultNumbering = new NumberingStyle();
            defaultNumbering.setFormatSwitch(" \\* ArabicDash2");
            this.sectionProps.setPageNumbering(defaultNumbering);
        }
        // The builders are written into the section, the section attributes are copied to
        // sectionNode and the builder is reset; computeLineHeight must come after setAttrs because
        // it measures sectionNode.
        this.sectionProps.setDocGrid(columnLayout.getAttributes());
        this.sectionProps.setPageMargins(columnLayout2.getAttributes());
        this.sectionProps.setPageSize(columnLayout3.getAttributes());
        this.sectionNode.setAttrs(this.sectionProps.getAttributes());
        this.sectionProps.reset();
        this.rightMargin = this.computeLineHeight(this.sectionNode);
        // The text width computed just before is appended for this section, and the buffered nodes
        // are then cleared for the next one.
        this.fallbackNames.addElement(this.footnoteHeight);
        this.splitPageRanges.clear();
    }

    // Stores the text width of the section and returns its scaled width in pixels.
    private float computeLineHeight(final AttributeSet2 set) {
        // A null set gives the fixed fallback 176.5.
        if (set == null) {
            return 176.5f;
        }
        // marginAttrs holds the page margins and orientation, sizeAttrs the page size of the
        // section.
        final short[] marginAttrs = this.layoutEngine.getDashPattern(set);
        final short[] sizeAttrs = this.layoutEngine.getOutlinePattern(set);
        final int orientation = this.layoutEngine.getOrientation(marginAttrs);
        float pageWidth = this.layoutEngine.getPageWidth(sizeAttrs);
        // Halves the width for the block types whose width sectionEnd doubled, so the text width
        // covers one page; type 2 halves only when orientation is 0, matching the landscape
        // doubling.
        switch (this.blockType) {
            case 2:
                if (orientation == 0) {
                    pageWidth /= 2.0f;
                }
                break;
            case 3:
            case 4:
                pageWidth /= 2.0f;
                break;
            default:
                break;
        }
        final float leftMargin = this.layoutEngine.getLeftMargin(marginAttrs);
        // Text width: with a width of 612 and margins of 90 each, footnoteHeight becomes 432.
        this.footnoteHeight = pageWidth - this.layoutEngine.getRightMargin(marginAttrs) - leftMargin;
        final float zoom = this.charset.getViewSettings().getZoomPercent() / 100.0f;
        // The result adds the page width scaled by zoom, subtracts the left margin, scales by zoom
        // and converts points to pixels, with 80 as the floor. At 100% zoom it is (2 × width −
        // left) × POINT_TO_PIXEL.
        return Math.max((pageWidth + pageWidth * zoom - leftMargin) * zoom * DlgUtility.POINT_TO_PIXEL, 80.0f);
    }

    /**
     * Reads footnotePr or endnotePr children into the section builder; footnote picks which setter
     * receives each value. Values without text are skipped, and a numFmt that is not found in
     * NUMBER_FORMATS is ignored.
     */
    private void readNoteProperties(final XmlPullParser xmlPullParser, final boolean footnote) throws Exception {
        final String nameINS = xmlPullParser.getNameINS();
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.equalsName("numFmt")) {
                    final String attributeValueINS = xmlPullParser.getAttributeValueINS("val");
                    if (!ColorParser.hasText(attributeValueINS)) {
                        continue;
                    }
                    final int format = NameUtils.indexOf(ColorNames.NUMBER_FORMATS, attributeValueINS);
                    if (format < 0) {
                        continue;
                    }
                    if (footnote) {
                        this.sectionProps.setFootnoteFormat(format);
                    }
                    else {
                        this.sectionProps.setEndnoteFormat(format);
                    }
                }
                else if (xmlPullParser.equalsName("numStart")) {
                    final String attributeValueINS2 = xmlPullParser.getAttributeValueINS("val");
                    if (!ColorParser.hasText(attributeValueINS2)) {
                        continue;
                    }
                    // numStart falls back to 1 when its text cannot be parsed.
                    final int start = NumberParser.parseInt(attributeValueINS2, 1);
                    if (footnote) {
                        this.sectionProps.setFootnoteStart(start);
                    }
                    else {
                        this.sectionProps.setEndnoteStart(start);
                    }
                }
                else if (xmlPullParser.equalsName("numRestart")) {
                    final String attributeValueINS3 = xmlPullParser.getAttributeValueINS("val");
                    if (!ColorParser.hasText(attributeValueINS3)) {
                        continue;
                    }
                    // eachSect restarts either kind with code 1; eachPage applies only to
                    // footnotes, with code 2; continuous or any other value keeps the existing
                    // setting.
                    if ("eachSect".equals(attributeValueINS3)) {
                        if (footnote) {
                            this.sectionProps.setFootnoteRestart(1);
                        }
                        else {
                            this.sectionProps.setEndnoteRestart(1);
                        }
                    }
                    else {
                        if (!"eachPage".equals(attributeValueINS3) || !footnote) {
                            continue;
                        }
                        this.sectionProps.setFootnoteRestart(2);
                    }
                }
                else {
                    // Only footnotes placed beneath text are recorded, as position 1; other pos
                    // values and every endnote position are left alone.
                    if (!xmlPullParser.equalsName("pos") || !"beneathText".equals(xmlPullParser.getAttributeValueINS("val")) || !footnote) {
                        continue;
                    }
                    this.sectionProps.setFootnotePosition(1);
                }
            }
        }
    }

    private AppContext2 app;

    /**
     * Package helper: its flags tell whether values are strict or in points (strictNamespace,
     * valuesInPoints, usePointUnits, strict), and it resolves relationships and colors and gives
     * the theme and rule readers.
     */
    private ChartPreviewModel colorParser;

    protected boolean autoSpaced;

    protected boolean dirty;

    protected boolean formsProtected;

	/** Div id → StyleNode */
	protected HashMap divIdMap;

    /**
     * Theme color map; clrSchemeMapping in the settings replaces it, and themeColor values in run
     * properties are resolved through it.
     */
    private app.office.ooxml.ColorParser colorLookup;

    /**
     * Theme fonts; themeFontLang sets their languages, and theme references in rFonts are resolved
     * through them.
     */
    private ThemeFonts documentOptions;

    /**
     * Book-fold code 1 to 4 taken from the BOOK_FOLD_NAMES entries of the settings; the last
     * matching element wins.
     */
    private int nextListId;

	/** Default bullet list index, -1 until it is created */
	private int cachedIndex = -1;

    /**
     * Path of an extra XML file that loadSettings reads for docPr and sectPr after the settings
     * part, when the file exists.
     */
    protected String currentStyleId;

    /**
     * sectPr nodes buffered from that extra file, in file order.
     */
    protected Vector columnBlocks;

    /**
     * Initialises the settings buffer with the document and the default store size, turns its
     * option groups off and sets default size 12 with subdocuments counted in statistics.
     * loadSettings then turns on what the settings part names, so this must run first.
     */
    protected void applyDefaults() {
        fontData.init(charset, document2, context2.size(), 0);
        fontData.setCompressPunctuation(false);
        fontData.setDisplayBackgroundShape(false);
        fontData.setViewOption(false);
        fontData.setPrintOption(false);
        fontData.setSaveOption(false);
        fontData.setEditOption(false);
        fontData.setLayoutOption(false);
        fontData.setFontOption(false);
        fontData.setFormOption(false);
        fontData.setCompatOption(false);
        fontData.setDefaultSize(12);
        fontData.setIncludeSubdocsInStats(true);
    }

    protected void applyDocumentState() {
        // Forms protection combined with a section formProt val=0 raises the edit restriction to
        // 4, and stores it as enforced only when documentProtection had enforcement on.
        if (formsProtected && compatFlag) {
            fontData.setEditRestriction(4);
            if (dirty) {
                fontData.setEnforcedRestriction(4);
            }
        }
        // autoSpaced is set by createRevision, so a document containing tracked changes turns this
        // on.
        if (autoSpaced) {
            fontData.setAutoSpaced(true);
        }
        // The buffer's attributes are stored through layoutEngine, and the returned index is
        // published both to context2 slot (1,0) and to the document, so later readers find the
        // settings.
        int value = layoutEngine.addAttributes(fontData.getAttributes(), 268435467);
        context2.setAt(1, 0, new Integer(value));
        this.charset.setAttributeIndex(value);
    }

    /**
     * Reads a web settings file: every divs element becomes a tree of StyleNode objects, each
     * registered in divIdMap under its id. An exception is reported, and the nodes read before it
     * stay registered.
     */
    protected void loadDivTree(String path) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(path), "UTF-8");
            while (parser.next() != 1) {
                if (parser.getEventType() == 2 && parser.equalsName("divs")) {
                    readDivs(parser, null);
                }
            }
            parser.close();
            return;
        } catch (Exception ex) {
            Big5FontNameComparator.report(ex);
        }
    }

    /**
     * Reads the div children of a divs or divsChild element until its end tag, attaching each new
     * node to parent; parent is null at the top level.
     */
    private void readDivs(KXmlParser parser, StyleNode parent) throws Exception {
        String elementName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(elementName)) {
            if (parser.getEventType() == 2 && parser.equalsName("div")) {
                readDiv(parser, parent);
            }
        }
    }

    /**
     * The node is attached and registered before its children are read, so nested divsChild
     * elements can attach to it. A div without an id is stored under a null key.
     */
    private void readDiv(KXmlParser parser, StyleNode parent) throws Exception {
        String id = parser.getAttributeValueINS("id");
        StyleNode child = new StyleNode();
        if (parent != null) {
            parent.addChild(child);
        }
        if (divIdMap == null) {
            divIdMap = new HashMap<>();
        }
        divIdMap.put(id, child);
        String elementName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(elementName)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("divBdr")) {
                    // All four sides share one border builder; parseBorderSpec writes side spaces
                    // into it and returns each side's encoded array, and the builder's attributes
                    // are stored as borderAttributes after divBdr closes.
                    ColumnLayout borders = new ColumnLayout(15);
                    while (parser.next() != 3 || !parser.equalsName("divBdr")) {
                        if (parser.getEventType() == 2) {
                            if (parser.equalsName("top")) {
                                child.topBorder = parseBorderSpec(parser, borders, 0, false);
                                continue;
                            }
                            if (parser.equalsName("left")) {
                                child.leftBorder = parseBorderSpec(parser, borders, 1, false);
                                continue;
                            }
                            if (parser.equalsName("bottom")) {
                                child.bottomBorder = parseBorderSpec(parser, borders, 2, false);
                                continue;
                            }
                            if (parser.equalsName("right")) {
                                child.rightBorder = parseBorderSpec(parser, borders, 3, false);
                            }
                        }
                    }
                    child.borderAttributes = borders.getAttributes();
                    continue;
                }
                if (parser.equalsName("divsChild")) {
                    readDivs(parser, child);
                }
            }
        }
    }

    /**
     * Reads the settings part into the settings buffer, the view style and the theme helpers, then
     * an optional second file for docPr and sectPr. Zoom and view type go to a new view style only
     * when the main view had none at index 0, so an existing style keeps its values.
     */
    protected void loadSettings(String path) {
        try {
            ShapeStyle style = app.getMainView().getViewStyle(0);
            int created = 0;
            if (style == null) {
                style = new ShapeStyle();
                created = 1;
            }
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(path), "UTF-8");
            Relationships rels = colorParser.getRelationships(path);
            while (parser.next() != 1) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("zoom")) {
                        if (created != 0) {
                            String attrValue = parser.getAttributeValueINS("percent");
                            if (ColorParser.hasText(attrValue)) {
                                // In points mode a trailing percent sign is stripped before
                                // parsing; unparsable text gives 100.
                                if (colorParser.valuesInPoints && attrValue.endsWith("%")) {
                                    attrValue = attrValue.substring(0, attrValue.length() - 1);
                                }
                                style.setScale((short) NumberParser.parseInt(attrValue, 100));
                            }
                            String fitVal = parser.getAttributeValueINS("val");
                            if (ColorParser.hasText(fitVal)) {
                                int fit = 0;
                                // Fit modes: bestFit 1, textFit 2, fullPage 3, which also sets
                                // index and extra to 1; other values leave the mode unchanged.
                                if ("bestFit".equals(fitVal)) {
                                    fit = 1;
                                } else if ("textFit".equals(fitVal)) {
                                    fit = 2;
                                } else if ("fullPage".equals(fitVal)) {
                                    fit = 3;
                                    style.setIndexAndExtra((byte) 1, (byte) 1);
                                }
                                if (fit != 0) {
                                    style.setMode((byte) fit);
                                }
                            }
                        }
                    } else if (parser.equalsName("view")) {
                        // View types: web 2, outline 1, anything else 0. The buffer gets the value
                        // even when the view style already existed.
                        int view = 0;
                        String attrValue = parser.getAttributeValueINS("val");
                        if ("web".equals(attrValue)) {
                            view = 2;
                        } else if ("outline".equals(attrValue)) {
                            view = 1;
                        }
                        fontData.setViewType(view);
                        if (created != 0) {
                            style.setType(view);
                        }
                    } else if (parser.equalsName("gutterAtTop")) {
                        columnGapCode = 1;
                        fontData.setGutterPosition(columnGapCode);
                    } else if (parser.equalsName("evenAndOddHeaders")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (attrValue == null || NameUtils.parseBoolean(attrValue)) {
                            fontData.setEvenAndOddHeaders(true);
                        }
                    } else if (parser.equalsName("drawingGridHorizontalSpacing")) {
                        // Transitional values are twips, so the fallback 180 gives 9 points;
                        // points mode parses the value directly, with 180 as the raw fallback.
                        String attrValue = parser.getAttributeValueINS("val");
                        float spacing;
                        if (colorParser.valuesInPoints) {
                            spacing = ColorParser.parseFloat(attrValue, 180.0F);
                        } else {
                            spacing = NumberParser.parseInt(attrValue, 180) / 20.0F;
                        }
                        fontData.setGridHorizontalSpacing(spacing);
                    } else if (parser.equalsName("drawingGridVerticalSpacing")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        float spacing;
                        if (colorParser.valuesInPoints) {
                            spacing = ColorParser.parseFloat(attrValue, 156.0F);
                        } else {
                            spacing = NumberParser.parseInt(attrValue, 156) / 20.0F;
                        }
                        fontData.setGridVerticalSpacing(spacing);
                    } else if (parser.equalsName("doNotUseMarginsForDrawingGridOrigin")) {
                        fontData.setUseMarginsForGridOrigin(false);
                    } else if (parser.equalsName("drawingGridHorizontalOrigin")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        float origin;
                        if (colorParser.valuesInPoints) {
                            origin = ColorParser.parseFloat(attrValue, 1800.0F);
                        } else {
                            origin = NumberParser.parseInt(attrValue, 1800) / 20.0F;
                        }
                        fontData.setGridHorizontalOrigin(origin);
                    } else if (parser.equalsName("drawingGridVerticalOrigin")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        float origin;
                        if (colorParser.valuesInPoints) {
                            origin = ColorParser.parseFloat(attrValue, 1400.0F);
                        } else {
                            origin = NumberParser.parseInt(attrValue, 1400) / 20.0F;
                        }
                        fontData.setGridVerticalOrigin(origin);
                    } else if (parser.equalsName("displayHorizontalDrawingGridEvery")) {
                        // displayHorizontalDrawingGridEvery also sets the display option to 0,
                        // with 0 as the count fallback; the vertical count falls back to 2.
                        fontData.setGridDisplayOption(0);
                        fontData.setGridHorizontalEvery(NumberParser.parseInt(parser.getAttributeValueINS("val"), 0));
                    } else if (parser.equalsName("displayVerticalDrawingGridEvery")) {
                        fontData.setGridVerticalEvery(NumberParser.parseInt(parser.getAttributeValueINS("val"), 2));
                    } else if (parser.equalsName("endnotePr")) {
                        // This chain has no continue, so after readSectionEnd the name is tested
                        // again by the checks below, none of which matches endnotePr.
                        readSectionEnd(parser);
                    }
                    if (parser.equalsName("trackRevisions")) {
                        fontData.setTrackRevisions(true);
                        continue;
                    }
                    if (parser.equalsName("documentProtection")) {
                        // enforcement decides whether restrictions are also stored as enforced.
                        // Edit codes: trackedChanges 1, comments 2, forms 3, readOnly 6, none or
                        // any other value 0.
                        dirty = NameUtils.parseBoolean(parser.getAttributeValueINS("enforcement"));
                        String attrValue = parser.getAttributeValueINS("edit");
                        int protection = 0;
                        if ("trackedChanges".equals(attrValue)) {
                            protection = 1;
                            fontData.setTrackedChangesProtection(true);
                        } else if ("readOnly".equals(attrValue)) {
                            protection = 6;
                        } else if ("comments".equals(attrValue)) {
                            protection = 2;
                        } else if ("forms".equals(attrValue)) {
                            protection = 3;
                            formsProtected = true;
                        }
                        // Formatting restriction is stored whenever formatting is true, and as
                        // enforced only together with enforcement.
                        if (NameUtils.parseBoolean(parser.getAttributeValueINS("formatting"))) {
                            fontData.setFormattingRestricted(true);
                            if (dirty) {
                                fontData.setFormattingEnforced(true);
                            }
                        }
                        fontData.setEditRestriction(protection);
                        if (dirty) {
                            fontData.setEnforcedRestriction(protection);
                            // The hashing values are stored only when enforcement is on and all
                            // four attributes have text; spin count and algorithm fall back to 0
                            // when unparsable.
                            String spinCount = parser.getAttributeValueINS("cryptSpinCount");
                            String hash = parser.getAttributeValueINS("hash");
                            String salt = parser.getAttributeValueINS("salt");
                            String algorithmSid = parser.getAttributeValueINS("cryptAlgorithmSid");
                            if (ColorParser.hasText(spinCount) && ColorParser.hasText(hash) && ColorParser.hasText(salt)
                                    && ColorParser.hasText(algorithmSid)) {
                                fontData.setCryptSpinCount(NumberParser.parseInt(spinCount, 0));
                                fontData.setProtectionSalt(salt);
                                fontData.setProtectionHash(hash);
                                fontData.setCryptAlgorithmSid(NumberParser.parseInt(algorithmSid, 0));
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("compat")) {
                        readCompatSettings(parser);
                        continue;
                    }
                    // A negative or unparsable tab stop is ignored; in twips, 720 becomes 36
                    // points.
                    if (parser.equalsName("defaultTabStop")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(attrValue)) {
                            if (colorParser.valuesInPoints) {
                                float stop = ColorParser.parseFloat(attrValue, -1.0F);
                                if (stop > -1.0F) {
                                    fontData.setDefaultTabStop(stop);
                                }
                                continue;
                            }
                            int tabStop = NumberParser.parseInt(attrValue, -1);
                            if (tabStop > -1) {
                                fontData.setDefaultTabStop(tabStop / 20.0F);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("noPunctuationKerning")) {
                        // Only val="0" turns punctuation kerning on; any other value, or none,
                        // turns it off.
                        if ("0".equals(parser.getAttributeValueINS("val"))) {
                            fontData.setPunctuationKerning(true);
                            continue;
                        }
                        fontData.setPunctuationKerning(false);
                        continue;
                    }
                    if (parser.equalsName("characterSpacingControl")) {
                        // Only compressPunctuation turns compression on; any other value turns it
                        // off.
                        if ("compressPunctuation".equals(parser.getAttributeValueINS("val"))) {
                            fontData.setCompressPunctuation(true);
                            continue;
                        }
                        fontData.setCompressPunctuation(false);
                        continue;
                    }
                    if (parser.equalsName("noLineBreaksAfter")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        // A non-empty character list replaces the default line break rules for the
                        // characters that may not end a line.
                        if (ColorParser.hasText(attrValue)) {
                            fontData.setCustomLineBreaks(true);
                            fontData.setNoLineBreaksAfter(attrValue);
                        }
                        continue;
                    }
                    if (parser.equalsName("noLineBreaksBefore")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(attrValue)) {
                            fontData.setCustomLineBreaks(true);
                            fontData.setNoLineBreaksBefore(attrValue);
                        }
                        continue;
                    }
                    // The settings mapping replaces the theme color map and the scheme is updated,
                    // so colors parsed afterwards use the new mapping.
                    if (parser.equalsName("clrSchemeMapping")) {
                        colorLookup.setColorMap(colorParser.readColorMapping(parser));
                        colorParser.getColorScheme().update();
                        continue;
                    }
                    if (parser.equalsName("themeFontLang")) {
                        // The three language values are passed as given, including nulls for
                        // missing attributes.
                        documentOptions.setFonts(parser.getAttributeValueINS("val"),
                                parser.getAttributeValueINS("eastAsia"),
                                parser.getAttributeValueINS("bidi"));
                        continue;
                    }
                    if (parser.equalsName("rules")) {
                        colorParser.getRules().read(parser);
                        continue;
                    }
                    if (parser.equalsName("savePreviewPicture")) {
                        DocumentPropertyUtils.setSavePreviewPicture(document.getData().getBinder(), true);
                        continue;
                    }
                    if (parser.equalsName("alignBordersAndEdges")) {
                        fontData.setAlignBordersAndEdges(true);
                        continue;
                    }
                    if (parser.equalsName("bordersDoNotSurroundHeader")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (!"0".equals(attrValue) && !"false".equals(attrValue)) {
                            continue;
                        }
                        fontData.setBordersExcludeHeader(true);
                        continue;
                    }
                    if (parser.equalsName("bordersDoNotSurroundFooter")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (!"0".equals(attrValue) && !"false".equals(attrValue)) {
                            continue;
                        }
                        fontData.setBordersExcludeFooter(true);
                        continue;
                    }
                    // The first and third book-fold entries honour a false val; the second and
                    // fourth are taken as on when present. Each stores its own position as
                    // nextListId.
                    if (parser.equalsName(ColorNames.BOOK_FOLD_NAMES[1])) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (attrValue != null && !NameUtils.parseBoolean(attrValue)) {
                            continue;
                        }
                        nextListId = 1;
                        fontData.setNextListId(nextListId);
                        continue;
                    }
                    if (parser.equalsName(ColorNames.BOOK_FOLD_NAMES[2])) {
                        nextListId = 2;
                        fontData.setNextListId(nextListId);
                        continue;
                    }
                    if (parser.equalsName(ColorNames.BOOK_FOLD_NAMES[3])) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (attrValue != null && !NameUtils.parseBoolean(attrValue)) {
                            continue;
                        }
                        nextListId = 3;
                        fontData.setNextListId(nextListId);
                        continue;
                    }
                    if (parser.equalsName(ColorNames.BOOK_FOLD_NAMES[4])) {
                        nextListId = 4;
                        fontData.setNextListId(nextListId);
                        continue;
                    }
                    if (parser.equalsName("bookFoldPrintingSheets")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(attrValue)) {
                            // The sheet count is converted by DocUtil.toSheetCount before it is
                            // stored.
                            fontData.setBookFoldSheets(DocUtil.toSheetCount(NumberParser.parseInt(attrValue, 0)));
                        }
                        continue;
                    }
                    if (parser.equalsName("displayBackgroundShape")) {
                        fontData.setDisplayBackgroundShape(true);
                        continue;
                    }
                    if (parser.equalsName("doNotShadeFormData")) {
                        // Form field shading is a view setting, so it goes to the main view
                        // instead of the buffer.
                        app.getMainView().setShadeFormData(app, false);
                        continue;
                    }
                    if (parser.equalsName("doNotDisplayPageBoundaries")) {
                        fontData.setHidePageBoundaries(true);
                        continue;
                    }
                    if (parser.equalsName("docVars")) {
                        readDocVars(parser);
                        continue;
                    }
                    if (parser.equalsName("mathPr")) {
                        readMathPr(parser);
                        continue;
                    }
                    if (parser.equalsName("mailMerge")) {
                        readMailMerge(parser, rels);
                        continue;
                    }
                    if (parser.equalsName("doNotIncludeSubdocsInStats")) {
                        fontData.setIncludeSubdocsInStats(false);
                    }
                }
            }
            parser.close();
            // The second file is read only when currentStyleId names an existing file; its
            // attributes are read by their full names through getAttributeValue.
            if (currentStyleId != null && Big5FontNameComparator.exists(currentStyleId)) {
                KXmlParser docParser = new KXmlParser();
                docParser.setInput(new FileInputStream(currentStyleId), "UTF-8");
                while (docParser.next() != 1) {
                    if (docParser.getEventType() == 2) {
                        if (docParser.equalsName("docPr")) {
                            String docMark = docParser.getAttributeValue("docMark");
                            if (ColorParser.hasText(docMark)) {
                                fontData.setDocMark(docMark);
                            }
                            String docType = docParser.getAttributeValue("docType");
                            if (ColorParser.hasText(docType)) {
                                fontData.setDocType(docType);
                            }
                            // docView="1" also sets docViewFlag, which gives sections without
                            // pgNumType a default page number switch in sectionEnd.
                            if ("1".equals(docParser.getAttributeValue("docView"))) {
                                docViewFlag = true;
                                fontData.setDocView(true);
                            }
                            String revisions = docParser.getAttributeValue("revisions");
                            if (ColorParser.hasText(revisions)) {
                                String[] parts = NameUtils.split(revisions);
                                int length = parts.length;
                                // revisions is a separated list of numbers stored only when it has
                                // 15 or more entries; unparsable entries become 0.
                                if (length >= 15) {
                                    int[] ids = new int[length];
                                    for (int idx = 0; idx < length; idx++) {
                                        ids[idx] = NumberParser.parseInt(parts[idx], 0);
                                    }
                                    this.charset.getRevisionSettings().setRevisionIds(ids);
                                }
                            }
                            continue;
                        }
                        if (docParser.equalsName("sectPr")) {
                            if (columnBlocks == null) {
                                columnBlocks = new Vector<>();
                            }
                            // Each sectPr of the second file is buffered whole for later section
                            // reading.
                            columnBlocks.addElement(new NodeListParser(docParser, "sectPr"));
                        }
                    }
                }
                docParser.close();
            }
            // The view style is attached after both files, whether it was found or newly created.
            fontData.setViewStyle(style);
            return;
        } catch (Exception ex) {
            Big5FontNameComparator.report(ex);
        }
    }

    /**
     * Reads mathPr children: break settings go to the main view and the rest to the settings
     * buffer. Toggles record only a value that differs from the starting state, such as smallFrac
     * off or wrapRight on.
     */
    private void readMathPr(KXmlParser parser) throws Exception {
        String elementName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(elementName)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("brkBin")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    // brkBin before gives 0 and after 1; the third BREAK_BIN_NAMES entry gives 2
                    // and other values change nothing.
                    if ("before".equals(attrValue)) {
                        app.getMainView().setMathBreakBinary(0);
                        continue;
                    }
                    if ("after".equals(attrValue)) {
                        app.getMainView().setMathBreakBinary(1);
                        continue;
                    }
                    if (ColorNames.BREAK_BIN_NAMES[2].equals(attrValue)) {
                        app.getMainView().setMathBreakBinary(2);
                    }
                    continue;
                }
                if (parser.equalsName("brkBinSub")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (ColorNames.BREAK_BIN_SUB_NAMES[0].equals(attrValue)) {
                        app.getMainView().setMathBreakBinarySub(0);
                        continue;
                    }
                    if (ColorNames.BREAK_BIN_SUB_NAMES[1].equals(attrValue)) {
                        app.getMainView().setMathBreakBinarySub(1);
                        continue;
                    }
                    if (ColorNames.BREAK_BIN_SUB_NAMES[2].equals(attrValue)) {
                        app.getMainView().setMathBreakBinarySub(2);
                    }
                    continue;
                }
                // smallFrac and dispDef are turned off only by "0" or "off"; other values leave
                // them as they are.
                if (parser.equalsName("smallFrac")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (!"0".equals(attrValue) && !"off".equals(attrValue)) {
                        continue;
                    }
                    fontData.setSmallFraction(false);
                    continue;
                }
                if (parser.equalsName("dispDef")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (!"0".equals(attrValue) && !"off".equals(attrValue)) {
                        continue;
                    }
                    fontData.setDisplayDefaults(false);
                    continue;
                }
                if (parser.equalsName("lMargin")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (ColorParser.hasText(attrValue)) {
                        int margin = NumberParser.parseInt(attrValue, 0);
                        // Margins are raw numbers accepted only in 0 to 31680; others are dropped
                        // and keep the previous value.
                        if (margin >= 0 && margin <= 31680) {
                            fontData.setMathLeftMargin(margin);
                        }
                    }
                    continue;
                }
                if (parser.equalsName("rMargin")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (ColorParser.hasText(attrValue)) {
                        int margin = NumberParser.parseInt(attrValue, 0);
                        if (margin >= 0 && margin <= 31680) {
                            fontData.setMathRightMargin(margin);
                        }
                    }
                    continue;
                }
                if (parser.equalsName("defJc")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    // defJc codes: left 0, center 1, right 2; any other value, or none, gives 3.
                    if ("left".equals(attrValue)) {
                        fontData.setMathJustification(0);
                        continue;
                    }
                    if ("center".equals(attrValue)) {
                        fontData.setMathJustification(1);
                        continue;
                    }
                    if ("right".equals(attrValue)) {
                        fontData.setMathJustification(2);
                        continue;
                    }
                    fontData.setMathJustification(3);
                    continue;
                }
                if (parser.equalsName("wrapIndent")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (ColorParser.hasText(attrValue)) {
                        int indent = NumberParser.parseInt(attrValue, 0);
                        if (indent >= 0 && indent <= 31680) {
                            fontData.setMathWrapIndent(indent);
                        }
                    }
                    continue;
                }
                if (parser.equalsName("intLim")) {
                    // Only non-default limit locations are stored: undOvr for integrals as 1,
                    // subSup for n-ary operators as 0.
                    if ("undOvr".equals(parser.getAttributeValueINS("val"))) {
                        fontData.setIntegralLimitLocation(1);
                    }
                    continue;
                }
                if (parser.equalsName("naryLim")) {
                    if ("subSup".equals(parser.getAttributeValueINS("val"))) {
                        fontData.setNaryLimitLocation(0);
                    }
                    continue;
                }
                // wrapRight is turned on by any val other than "0" or "off", including a missing
                // one.
                if (parser.equalsName("wrapRight")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (!"0".equals(attrValue) && !"off".equals(attrValue)) {
                        fontData.setMathWrapRight(true);
                    }
                }
            }
        }
    }

	/** Marks the lists used by the paragraphs */
	protected boolean[] flags;

	/** Numbering id string → list index */
	protected Hashtable numIdMap;

    /**
     * compatibilityMode from the compat settings, 0 until read; readParagraphProps anchors certain
     * frames to the text when it is below 15.
     */
    private int compatibilityLevel;

    /** 根据包解析信息，填充mailmerge属性。 */
    private void readMailMerge(KXmlParser reader, Relationships context) throws Exception {
        String nameINS = reader.getNameINS();
        // docType stays -1 unless mainDocumentType appears: mailingLabels gives 1 and every other
        // value 0. Nothing is applied unless docType was set and the data source exists.
        int docType = -1;
        int recIndex = 1;
        String attrVal;
        String path = null;
        boolean flag = false;
        do {
            if (reader.next() == 3 && reader.equalsName(nameINS))
                break;
            if (reader.getEventType() == 2) {
                if (reader.equalsName("mainDocumentType")) {
                    if ("mailingLabels".equals(reader.getAttributeValueINS("val")))
                        docType = 1;
                    else
                        docType = 0;
                } else if (reader.equalsName("dataSource")) {
                    attrVal = reader.getAttributeValue("r:id");
                    if (ColorParser.hasText(attrVal)) {
                        path = context.getTargetById(attrVal);
                        if (path != null && path.startsWith("file:///") && path.length() > 8)
                            path = path.substring(8);
                    }
                } else if (reader.equalsName("viewMergedData"))
                    flag = true;
                else if (reader.equalsName("activeRecord")) {
                    String s = reader.getAttributeValueINS("val");
                    // activeRecord falls back to 1 when unparsable.
                    if (ColorParser.hasText(s))
                        recIndex = NumberParser.parseInt(s, 1);
                }
            }
        } while (true);
        if (docType >= 0 && ObjectLayouter.exists(path)) {
            MailMergeController mergeController = (MailMergeController) charset.getModule(8);
            // The isFCMacroData user data flag is present only around setDataSource and removed
            // right after it.
            charset.putUserData("isFCMacroData", true);
            mergeController.setDataSource(path);
            charset.putUserData("isFCMacroData", null);

            // Slot 106 of context2 keeps the document type, the path, the merged-view flag and the
            // active record.
            context2.setAt(106, 7, docType);
            context2.setAt(106, 10, path);
            context2.setAt(106, 5, flag);
            context2.setAt(106, 6, recIndex);
        }
    }

    /** 读取文档变量数据。 */
    private void readDocVars(KXmlParser reader) throws Exception {
        // The variable map is created only when a docVar with both name and val appears, so a
        // docVars without usable entries leaves the buffer's variables untouched. A repeated name
        // replaces the earlier value.
        emo.doors.VariableMap dvs = null;
        String nameINS = reader.getNameINS();
        do {
            if (reader.next() == 3 && reader.equalsName(nameINS))
                break;
            if (reader.getEventType() == 2 && reader.equalsName("docVar")) {
                String name = reader.getAttributeValueINS("name");
                String value = reader.getAttributeValueINS("val");
                if (ColorParser.hasText(name) && ColorParser.hasText(value)) {
                    if (dvs == null)
                        dvs = new emo.doors.VariableMap(12);
                    dvs.put(name, value);
                }
            }
        } while (true);
        if (dvs != null)
            fontData.setDocVariables(dvs);
    }

    /** 处理 pos 值为 sectEnd 的设置。 */
    private void readSectionEnd(KXmlParser reader) throws Exception {
        String nameINS = reader.getNameINS();
        do {
            if (reader.next() == 3 && reader.equalsName(nameINS))
                break;
            if (reader.getEventType() == 2 && reader.equalsName("pos")) {
                // Only sectEnd is handled, storing note position 0; any other value keeps the
                // existing position.
                if ("sectEnd".equals(reader.getAttributeValueINS("val"))) {
                    fontData.setNotePosition(0);
                }
            }
        } while (true);
    }

    /** 处理文档的兼容信息。 */
    private void readCompatSettings(KXmlParser reader) throws Exception {
        // Each listed compat element only turns its option on: its presence is enough and val is
        // not read.
        String nameINS = reader.getNameINS();
        do {
            if (reader.next() == 3 && reader.equalsName(nameINS))
                break;
            if (reader.getEventType() != 2)
                continue;
            if (reader.equalsName("spaceForUL")) {
                fontData.setSpaceForUL(true);
            } else if (reader.equalsName("adjustLineHeightInTable")) {
                fontData.setAdjustLineHeightInTable(true);
            } else if (reader.equalsName("alignTablesRowByRow")) {
                fontData.setAlignTablesRowByRow(true);
            } else if (reader.equalsName("growAutofit")) {
                fontData.setGrowAutofit(true);
            } else if (reader.equalsName("balanceSingleByteDoubleByteWidth")) {
                fontData.setBalanceSingleByteDoubleByteWidth(true);
            } else if (reader.equalsName("noTabHangInd")) {
                fontData.setNoTabHangInd(true);
            } else if (reader.equalsName("doNotBreakWrappedTables")) {
                fontData.setDoNotBreakWrappedTables(true);
            } else if (reader.equalsName("doNotExpandShiftReturn")) {
                fontData.setDoNotExpandShiftReturn(true);
            } else if (reader.equalsName("doNotUseIndentAsNumberingTabStop")) {
                fontData.setDoNotUseIndentAsNumberingTabStop(true);
            } else if (reader.equalsName("doNotUseHTMLParagraphAutoSpacing")) {
                fontData.setDoNotUseHTMLParagraphAutoSpacing(true);
            } else if (reader.equalsName("ulTrailSpace")) {
                fontData.setUlTrailSpace(true);
            } else if (reader.equalsName("shapeLayoutLikeWW8")) {
                fontData.setShapeLayoutLikeWW8(true);
            } else if (reader.equalsName("splitPgBreakAndParaMark")) {
                fontData.setSplitPgBreakAndParaMark(true);
            } else if (reader.equalsName("useAltKinsokuLineBreakRules")) {
                fontData.setUseAltKinsokuLineBreakRules(true);
            } else if (reader.equalsName("doNotSuppressIndentation")) {
                fontData.setDoNotSuppressIndentation(true);
            } else if (reader.equalsName("useWord97LineBreakRules")) {
                fontData.setUseWord97LineBreakRules(true);
            } else if (reader.equalsName("wrapTrailSpaces")) {
                fontData.setWrapTrailSpaces(true);
            } else if (reader.equalsName("autofitToFirstFixedWidthCell")) {
                fontData.setAutofitToFirstFixedWidthCell(true);
            } else if (reader.equalsName("compatSetting")) {
                String name = reader.getAttributeValueINS("name");
                if ("compatibilityMode".equals(name)) {
                    String attrVal = reader.getAttributeValueINS("val");
                    if (ColorParser.hasText(attrVal)) {
                        // Unparsable compatibilityMode text gives 14; other compatSetting names
                        // are ignored.
                        compatibilityLevel = NumberParser.parseInt(attrVal, 14);
                        fontData.setCompatibilityMode(compatibilityLevel);
                    }
                }
            }
        } while (true);
    }

    /**
     * Reads the side elements of pBdr or pgBorders until stopName closes. borderType 0 uses the
     * paragraph setters and 1 the page setters, which also accept art borders; between always uses
     * the paragraph setter. The second builder collects side spaces and shadow.
     */
    private void readBorders(XmlPullParser p, ColumnLayout pbs, ColumnLayout bo, int borderType,
            String stopName) throws Exception {
        while (p.next() != 3 || !p.equalsName(stopName)) {// 直到属性读取完成
            if (p.getEventType() == 2) {
                if (p.equalsName("top")) {
                    if (borderType == 0) {
                        pbs.setTopBorder(parseBorderSpec(p, bo, 0, false));
                    } else {
                        pbs.setPageTopBorder(parseBorderSpec(p, bo, 0, true));
                    }
                } else if (p.equalsName("left")) {
                    if (borderType == 0) {
                        pbs.setLeftBorder(parseBorderSpec(p, bo, 1, false));
                    } else {
                        pbs.setPageLeftBorder(parseBorderSpec(p, bo, 1, true));
                    }
                } else if (p.equalsName("bottom")) {
                    if (borderType == 0) {
                        pbs.setBottomBorder(parseBorderSpec(p, bo, 2, false));
                    } else {
                        pbs.setPageBottomBorder(parseBorderSpec(p, bo, 2, true));
                    }
                } else if (p.equalsName("right")) {
                    if (borderType == 0) {
                        pbs.setRightBorder(parseBorderSpec(p, bo, 3, false));
                    } else {
                        pbs.setPageRightBorder(parseBorderSpec(p, bo, 3, true));
                    }
                } else if (p.equalsName("between")) {
                    pbs.setBetweenBorder(parseBorderSpec(p, bo, 4, false));
                }
            }
        }
    }

    /** 解析边框属性。 */
    protected short[] parseBorderSpec(XmlPullParser p, ColumnLayout bo, int id, boolean bgr) {
        // none and nil, like a size of 0 or less, return the empty DEFAULT array before any space
        // or shadow is written.
        String val = p.getAttributeValue("w:val");
        if ("none".equals(val) || "nil".equals(val))
            return DefaultValues.DEFAULT;
        int i = NameUtils.indexOf(ColorNames.BORDER_STYLES, val);
        // 在普通边框中找不到时，再查找艺术型边框。
        boolean exist = false;
        // For page borders an unknown name is searched among the art borders; a hit below 164 is
        // shifted up by 64 and its size is kept as given instead of being read as eighths of a
        // point.
        if (bgr == true && i == -1) {
            i = NameUtils.indexOf(ColorNames.ART_BORDER_STYLES, val);
            if (i >= 0 && i < 164) {
                exist = true;
                i += 64;
            }
        }
        float width = NumberParser.parseInt(p.getAttributeValue("w:sz"), 0);
        if (width <= 0)
            return DefaultValues.DEFAULT;
        // sz is in eighths of a point for ordinary borders: sz=12 gives a 1.5 point line.
        if (!exist)
            width /= 8.0f;
        val = p.getAttributeValue("w:space");
        // Spaces go to the shared builder, with 1 as fallback for top, bottom and between and 4
        // for left and right.
        if (id == 0) {
            bo.setTopSpace(NumberParser.parseInt(val, 1));

        } else if (id == 1) {
            bo.setLeftSpace(NumberParser.parseInt(val, 4));

        } else if (id == 2) {
            bo.setBottomSpace(NumberParser.parseInt(val, 1));

        } else if (id == 3) {
            bo.setRightSpace(NumberParser.parseInt(val, 4));

        } else if (id == 4) {
            bo.setBetweenSpace(NumberParser.parseInt(val, 1));

        }
        val = p.getAttributeValue("w:color");
        Color c = colorParser.parseColor(val);
        val = p.getAttributeValue("w:shadow");
        // A shadow sets the shared shadow flag; on the bottom or right side the style is also
        // mirrored through ChartStyle.mirrorType.
        if ("1".equals(val)) {
            bo.setShadow(true);// 添加阴影属性。
            if (id == 2 || id == 3)
                i = ChartStyle.mirrorType(1, i);
        }

        // An unknown style is stored as 0. The scratch builder is encoded and reset, so the
        // returned array is the only result.
        pageProps.setBorderStyle(i < 0 ? 0 : i);
        pageProps.setBorderWidth(width);
        pageProps.setBorderColor(c);
        short[] pbs = pageProps.encode();
        pageProps.reset();
        return pbs;
    }

    /**
     * Reads a run's bdr into two arrays of the builder: a page border and a body border. none, nil
     * or a size of 0 or less clears both.
     */
    private void readPageBorders(XmlPullParser p, ColumnLayout bo) {
        String val = p.getAttributeValue("w:val");
        if ("none".equals(val) || "nil".equals(val)) {
            bo.setPageBorder(null);
            bo.setBodyBorder(null);
        } else {
            int i = NameUtils.indexOf(ColorNames.BORDER_STYLES, val);
            int width = NumberParser.parseInt(p.getAttributeValue("w:sz"), 0);
            if (width <= 0) {
                bo.setPageBorder(null);
                bo.setBodyBorder(null);
            } else {
                if (width == 84892712) {// 超大边框宽度改用40。
                    width = 40;
                }
                // 解析边框属性。
                val = p.getAttributeValue("w:color");
                Color c = colorParser.parseColor(val);
                val = p.getAttributeValue("w:shadow");
                boolean b = false;
                if ("1".equals(val)) {
                    b = true;
                }
                // The shadow is encoded on its own first; then the scratch builder is reset and
                // refilled with width, in eighths of a point, and color for the two border arrays.
                pageProps.setShadow(b);
                bo.setBorderShadow(pageProps.encode());
                pageProps.reset();
                pageProps.setBorderWidth(width / 8.0f);
                pageProps.setBorderColor(c);

                if (i < 0)
                    i = 0;
                val = p.getAttributeValue("w:frame");
                // A frame or shadow adds a body border with the mirrored style; the plain style is
                // set afterwards for the page border, so the order of the two encodes matters.
                if ("1".equals(val) || b) {
                    pageProps.setBorderStyle(ChartStyle.mirrorType(1, i));
                    bo.setBodyBorder(pageProps.encode());// 正文区域边框。
                } else
                    bo.setBodyBorder(null);
                pageProps.setBorderStyle(i);
                bo.setPageBorder(pageProps.encode());// 页面边框。
                pageProps.reset();
            }
        }
    }

    /**
     * Reads shd into text shading for type 0 or paragraph shading for type 1; nil leaves both
     * untouched and a missing val gives pattern 0.
     */
    private void readShading(XmlPullParser p, ColumnLayout bo, int type) {
        String val = p.getAttributeValue("w:val");
        if ("nil".equals(val))
            return;
        int shad = 0;
        if (val != null)
            shad = parseShadingPattern(val);
        pageProps.setShadingPattern(shad);// 底纹样式。
        val = p.getAttributeValue("w:color");
        Color fore = colorParser.parseColor(val);// 前景色
        pageProps.setShadingForeground(fore);
        val = p.getAttributeValue("w:fill");
        Color back = colorParser.parseColor(val);// 背景色。
        pageProps.setShadingBackground(back);// 背景。

        if (type == 0) {
            bo.setTextShading(pageProps.encode());
        } else if (type == 1) {
            bo.setParagraphShading(pageProps.encode());
        }
        pageProps.reset();
    }

    /** 解析DOCX制表位属性。 */
    private void readTabs(XmlPullParser p, ColumnLayout bo) throws Exception {
        // Cleared stops are kept as a sorted list of twip positions, set stops as a flat list of
        // (position, alignment, leader) triples sorted by position.
        IntList tabs = null;// 被清除的制表位的位置集合。
        IntList leaderTabs = null;
        int tabCount = 0;
        int leaderTabCount = 0;
        float[] tabPositions;
        String val;
        int pos;

        int attCount = p.getAttributeCount();
        do {
            if (p.next() == 3 && p.equalsName("tabs"))
                break;
            if (p.getEventType() == 2 && p.equalsName("tab")) {
                val = p.getAttributeValueINS("pos");
                // strict values are points and become twips here; others are parsed as whole
                // twips.
                if (colorParser.strict) {
                    pos = (int) (ColorParser.parseFloat(val, 0.0f) * 20.0f);
                } else {
                    pos = Integer.parseInt(val);
                }

                // Positions beyond ±31680 twips are dropped.
                if (pos <= 7920 * 4 && pos >= -7920 * 4) {
                    int alignment = parseTabAlignment(p.getAttributeValueINS("val"));
                    if (alignment == -1) {// 清除制表位，按位置有序插入。
                        // A position larger than the last one is appended; otherwise it goes
                        // before the first larger one, and an equal position is dropped. Clears at
                        // 720 and 2160 followed by 1440 give 720, 1440, 2160.
                        if (tabs != null && pos <= tabs.get(tabCount - 1)) {
                            for (int i = 0; i < tabCount; ++i) {
                                int d = tabs.get(i);
                                if (d > pos) {
                                    tabs.insert(pos, i);
                                    ++tabCount;
                                    break;
                                } else if (d == pos)
                                    break;
                            }
                        } else {
                            if (tabs == null)
                                tabs = new IntList(attCount);
                            tabs.add(pos);
                            ++tabCount;
                        }
                    } else {
                        int leader = parseLeader(p.getAttributeValueINS("leader"));
                        // Set stops follow the same ordering, stepping by 3 through the triples;
                        // all three values are inserted at the found offset so the triple stays
                        // together.
                        if (leaderTabs != null && pos <= leaderTabs.get(leaderTabCount - 3)) {
                            for (int i = 0; i < leaderTabCount; i += 3) {
                                int d = leaderTabs.get(i);
                                if (d > pos) {
                                    leaderTabs.insert(leader, i);
                                    leaderTabs.insert(alignment, i);
                                    leaderTabs.insert(pos, i);
                                    leaderTabCount += 3;
                                    break;
                                } else if (d == pos)
                                    break;
                            }
                        } else {
                            if (leaderTabs == null)
                                leaderTabs = new IntList(attCount * 3);
                            leaderTabs.add(pos);
                            leaderTabs.add(alignment);
                            leaderTabs.add(leader);
                            leaderTabCount += 3;
                        }
                    }
                }
            }
            // 每处理一个事件都与已有的制表位重新合并。
            short[] dts = bo.getTabStops();
            if (tabs != null) {
                tabPositions = new float[tabCount];
                for (int i = 0; i < tabCount; ++i)
                    tabPositions[i] = tabs.get(i) / 20.0f;
                bo.setClearedTabs(tabPositions);
            } else
                tabPositions = null;

            short[] tabSet;
            if (leaderTabs != null) {
                tabSet = new short[leaderTabCount];
                for (int i = 0; i < leaderTabCount; i += 3) {
                    // Set stops are stored in hundredths of a point, twips / 20 × 100, so 720
                    // twips gives 3600.
                    pos = (int) (leaderTabs.get(i) / 20.0f * 10000.0f / 100.0f);
                    SprmUtil.putValue(tabSet, i, pos);
                    // The third short packs alignment into the low byte and the leader above it:
                    // right (2) with a dot leader (1) gives 2 + 256 = 258.
                    tabSet[i + 2] = (short) ((leaderTabs.get(i + 1)) + (leaderTabs.get(i + 2) << 8));
                }
            } else
                tabSet = null;
            // Existing stops are merged only when new set or cleared stops exist, and the merged
            // array replaces the builder's stops.
            if (dts != null && (tabPositions != null || tabSet != null)) {
                tabSet = ColorMapReader.mergeBreakpoints(tabSet, tabPositions, dts);
            }
            if (tabSet != null)
                bo.setTabStops(tabSet);
        } while (true);
    }

    /** dot为1，hyphen为2，underscore为3，middleDot为4，其它为0。 */
    protected int parseLeader(String s) {
        if (!ColorParser.hasText(s)) {
            return 0;
        }
        if (s.equals("dot")) {
            return 1;
        }
        if (s.equals("hyphen")) {
            return 2;
        }
        if (s.equals("underscore")) {
            return 3;
        }

        if (s.equals("middleDot")) {
            return 4;
        }
        return 0; // 无线形
    }

    /** 解析DOCX制表位的对齐标记。 */
    protected int parseTabAlignment(String s) {
        if (!ColorParser.hasText(s))
            return 0;
        if ("clear".equals(s))
            return -1;// 清除继承的制表位。
        if ("left".equals(s) || "start".equals(s))
            return 0;
        if ("center".equals(s))
            return 1;
        if ("right".equals(s) || "end".equals(s))
            return 2;
        if (ColorNames.TAB_TYPES[0].equals(s))
            return 3;
        if ("bar".equals(s))
            return 4;
        return 0;// 不做指定时，缺省值按左对齐
    }

    /** 取得符号字体对应的符号文本，前面加一个空格。 */
    private String getSymbolText(String font) {
        // An unknown name falls back to entry 0; sectionEnd passes the pgNumType fmt here to build
        // the page number format switch.
        int num = NameUtils.indexOf(ColorNames.SYMBOL_FONTS, font);
        if (num == -1)
            num = 0;
        return new StringBuilder(" ").append(DocumentConstants.SYMBOL_TEXTS[num]).toString();
    }

    /** 将底纹的 val 值转换为底纹样式编号。 */
    protected int parseShadingPattern(String v) {
        // Values shorter than 4 or longer than 21 characters give 0 before any name is compared.
        int pattern = 0;
        int length = v.length();
        if (length < 4 || length > 21)
            return pattern;
        if ("clear".equals(v))
            pattern = 0;
        else if ("solid".equals(v))
            pattern = 1;
        else if (v.regionMatches(true, 0, "pct", 0, 3)) {
            // pct values from 1 to 95 map through (n + 4) / 5 + (n + 35) / 25 in integer division:
            // pct10 gives 2 + 1 = 3, pct50 gives 10 + 3 = 13, pct95 gives 19 + 5 = 24. The prefix
            // test ignores case; other numbers give 0.
            int perthousand = NumberParser.parseInt(v.substring(3), -1);
            if (perthousand < 1 || perthousand > 95)
                pattern = 0;
            else
                pattern = (perthousand + 4) / 5 + (perthousand + 35) / 25;
        } else if ("horzCross".equals(v))
            pattern = 57;
        else if ("diagCross".equals(v))
            pattern = 53;
        else if ("horzStripe".equals(v))
            pattern = 36;
        else if ("vertStripe".equals(v))
            pattern = 35;
        else if ("diagStripe".equals(v))
            pattern = 28;
        else if ("reverseDiagStripe".equals(v))
            pattern = 27;
        else if ("thinHorzStripe".equals(v))
            pattern = 32;
        else if ("thinVertStripe".equals(v))
            pattern = 31;
        else if ("thinReverseDiagStripe".equals(v))
            pattern = 25;
        else if ("thinDiagStripe".equals(v))
            pattern = 26;
        else if ("thinHorzCross".equals(v))
            pattern = 55;
        else if ("thinDiagCross".equals(v))
            pattern = 59;
        else
            pattern = 0;// 其它都为无底纹。
        return pattern;
    }

    /**
     * Adds a header or footer path for section numOfSect and returns the vector, creating it when
     * null. Nothing is added unless the package is open and the id resolves to an existing file.
     */
    private Vector addHeaderFooterRef(Vector v, String type, String id, int numOfSect) {
        if (context.docPackage != null && context.docPackage.isOpen()) {
            String fileName = colorParser.resolveRelativePath(context.docPackage, id, null, 0);
            if (fileName != null && ObjectLayouter.exists(fileName)) {
                if (v == null)
                    v = new Vector();
                // The vector grows to numOfSect entries; sections that never add a reference keep
                // null entries.
                if (v.size() < numOfSect)
                    v.setSize(numOfSect);
                String[] refs = (String[]) v.get(numOfSect - 1);
                if (refs == null) {
                    refs = new String[3];
                    v.set(numOfSect - 1, refs);
                }
                // Slots by type: even 0, first 2, default and any other type 1. A second reference
                // of the same type replaces the first.
                int index = 1;
                if ("even".equals(type))
                    index = 0;
                else if ("first".equals(type))
                    index = 2;
                refs[index] = fileName;
            }
        }
        return v;
    }

	/** Style numbers applied to paragraphs */
	protected IntList appliedStyles = new IntList();

	protected IntObjectTable headerList = new IntObjectTable(12); // style id hash -> style index

	/**
	 * Resolved style indices, each once; finishStyles sorts and publishes them.
	 */
	private IntList mapping = new IntList();

	private int maxLevel = 15; // next index for styles that are not built in

	/**
	 * True once docDefaults contained rPr or pPr; paragraph styles without basedOn then start from
	 * currentStyleKey.
	 */
	private boolean hasDocDefaults;

	/**
	 * Snapshot of paraFormat taken after docDefaults were read.
	 */
	private short[] currentStyleKey;

	/**
	 * Style name hash to a num id string, read by numStyleLink while abstract lists are read.
	 */
	protected IntObjectTable kerningTable = new IntObjectTable(12);

	/** Style id hash code → frame properties of that style */
	protected IntObjectTable advanceTable = new IntObjectTable(12);

	/** Number of registered styles */
	protected int styleCount;

	/** Style number → StyleEntry */
	protected IntObjectTable bitmapTable = new IntObjectTable(12);

	/** Font name -> FontFileInfo */
	private Hashtable attrMap = new Hashtable();

	/** Section property nodes met inside paragraph properties */
	protected Vector pageRanges = new Vector();

	/** Receives the smart-change notifications */
	protected ShapeObject layoutContext;

	/**
	 * num ids in document order, used to resolve each num after all abstract lists have indices.
	 */
	private Vector numIds;

	/**
	 * Reads paragraph properties from the parser and builds the paragraph format.
	 * Handles alignment, indentation, spacing, numbering, borders, tabs, shading,
	 * and frame properties.
	 *
	 * @param parser    the XML pull parser
	 * @param attrs  attribute set to receive formatting
	 * @param frame     frame properties read so far
	 * @param inStyle   whether this is for style definition context
	 * @return the frame properties, or null if there are none
	 */
	protected MathFont readParagraphProps(XmlPullParser parser, AttributeSet2 attrs,
			MathFont frame, boolean inStyle, boolean clearStyleFlag) throws Exception {

		// Outside a style the builder starts at style index 0 with a copy of the frame stored for
		// the style id Normal, so later framePr values change the copy and not the stored frame.
		if (!inStyle) {
			// Build default style
			paraFormat.setStyleIndex(0);

			// Frame properties of the Normal style
			frame = (MathFont) advanceTable.get("Normal".hashCode());
			if (frame != null)
				frame = MathFont.copy(frame);

			// Outline level attribute (lvl="x")
			int lvl = NumberParser.parseInt(parser.getAttributeValue("lvl"), -2);
			// -2 means lvl was absent or unparsable; any other value, negative ones included, is
			// stored as the level.
			if (lvl != -2) {
				layoutEngine.setLevelF(attrs, lvl);
			}
		}

		ColumnLayout pBorders = null;
		boolean hasSectPr = false;
		NodeListParser rPrNode = null;
		NodeListParser pPrChangeNode = null;

		// Numbering-related state
		boolean hasNumbering = false;
		Integer numId = null;
		// -1 until ilvl appears; a level outside 0 to 8 is replaced after numPr is read.
		byte ilvl = -1;

		// Indentation values (in twips unless comment says otherwise)
		int rightIndent = 0;
		// The has flags record which forms appeared, so the steps after the loop can choose
		// between twips and character units and between explicit and inherited values.
		boolean hasRight = false;
		boolean hasRightChars = false;
		boolean hasStartRight = false;
		int leftIndent = 0;
		boolean hasLeft = false;
		boolean hasLeftChars = false;
		boolean hasStartLeft = false;
		int firstLineIndent = 0;
		boolean hasFirstLine = false;
		boolean hasJustify = false;
		boolean hasHangingChars = false;
		boolean hasFirstLineChars = false;

		// Reads until the end tag of the element the parser is on, pPr in documents and styles.
		String targetTag = parser.getNameINS();
		// 3 is the end tag event, 2 the start tag event
		while (parser.next() != 3 || !parser.equalsName(targetTag)) {
			if (parser.getEventType() != 2) {
				continue;
			}

			if (parser.equalsName("jc")) {
				// Paragraph alignment
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value)) {
					hasJustify = true;
					// In a right-to-left paragraph, direction 1, left and start mean right
					// alignment and right and end mean left. Because bidi also swaps left and
					// right when read, either element order gives the same alignment.
					if ("left".equals(value) || "start".equals(value)) {
						if (paraFormat.getDirection() == 1) {
							paraFormat.setAlignment(2);
						} else {
							paraFormat.setAlignment(0);
						}
					} else if ("center".equals(value)) {
						paraFormat.setAlignment(1);
					} else if ("right".equals(value) || "end".equals(value)) {
						if (paraFormat.getDirection() == 1) {
							paraFormat.setAlignment(0);
						} else {
							paraFormat.setAlignment(2);
						}
					} else if ("both".equals(value)) {
						paraFormat.setAlignment(3);
					} else if ("distribute".equals(value)) {
						paraFormat.setAlignment(4);
					}
				}

			} else if (parser.equalsName("textAlignment")) {
				// Vertical text alignment within line
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value)) {
					if ("auto".equals(value)) {
						paraFormat.setTextAlignment(4);
					} else if ("top".equals(value)) {
						paraFormat.setTextAlignment(0);
					} else if ("center".equals(value)) {
						paraFormat.setTextAlignment(1);
					} else if ("baseline".equals(value)) {
						// baseline maps to 1 instead of 2 when layoutContext reports an elrinor
						// type above 0.
						if (layoutContext != null && layoutContext.getElrinorType() > 0) {
							paraFormat.setTextAlignment(1);
						} else {
							paraFormat.setTextAlignment(2);
						}
					} else if ("bottom".equals(value)) {
						paraFormat.setTextAlignment(3);
					}
				}

			} else if (parser.equalsName("ind")) {
				// Indentation settings

				// Left indent (twips)
				String value = parser.getAttributeValueINS("left");
				if (ColorParser.hasText(value)) {
					hasLeft = true;
					// Indents pass through clampOffset, which folds values beyond ±31680 twips
					// back as 16-bit numbers.
					leftIndent = clampOffset(NumberParser.parseInt(value, 0), 31680);
				}

				// Left chars (character-based)
				value = parser.getAttributeValueINS("leftChars");
				if (ColorParser.hasText(value)) {
					hasLeftChars = true;
					int chars = NumberParser.parseInt(value, 0);
					// Character indents are in hundredths: leftChars="200" gives 2.0. A zero value
					// counts as present but sets nothing, which lets the twips value win after the
					// loop.
					if (chars != 0) {
						hasStartLeft = true;
						chars = clampOffset(chars, 31680);
						paraFormat.setLeftIndentChars(chars / 100f);
					}
				}

				// Right indent (twips)
				value = parser.getAttributeValueINS("right");
				if (ColorParser.hasText(value)) {
					hasRight = true;
					rightIndent = clampOffset(NumberParser.parseInt(value, 0), 31680);
				}

				// Right chars
				value = parser.getAttributeValueINS("rightChars");
				if (ColorParser.hasText(value)) {
					hasRightChars = true;
					int chars = NumberParser.parseInt(value, 0);
					if (chars != 0) {
						hasStartRight = true;
						chars = clampOffset(chars, 31680);
						paraFormat.setRightIndentChars(chars / 100f);
					}
				}

				// start/end forms of the left/right indents
				if (colorParser.strictNamespace) {
					value = parser.getAttributeValueINS("start");
					if (ColorParser.hasText(value)) {
						hasLeft = true;
						leftIndent = clampOffset((int) (ColorParser.parseFloat(value, 0.0f) * 20f),
								31680);
					}

					// Start chars
					value = parser.getAttributeValueINS("startChars");
					if (ColorParser.hasText(value)) {
						hasLeftChars = true;
						int chars = NumberParser.parseInt(value, 0);
						if (chars != 0) {
							hasStartLeft = true;
							chars = clampOffset(chars, 31680);
							paraFormat.setLeftIndentChars(chars / 100f);
						}
					}

					value = parser.getAttributeValueINS("end");
					if (ColorParser.hasText(value)) {
						hasRight = true;
						rightIndent = clampOffset((int) (ColorParser.parseFloat(value, 0.0f) * 20f),
								31680);
					}

					// End chars
					value = parser.getAttributeValueINS("endChars");
					if (ColorParser.hasText(value)) {
						hasRightChars = true;
						int chars = NumberParser.parseInt(value, 0);
						if (chars != 0) {
							hasStartRight = true;
							chars = clampOffset(chars, 31680);
							paraFormat.setRightIndentChars(chars / 100f);
						}
					}
				}

				// Hanging indent (first line) — twips
				value = parser.getAttributeValueINS("hanging");
				// hanging is stored as a negative first-line indent and rules out firstLine:
				// hanging="360" gives -360 twips.
				if (ColorParser.hasText(value)) {
					hasFirstLine = true;
					int hangingTwips;
					if (colorParser.strictNamespace) {
						hangingTwips = -(int) (ColorParser.parseFloat(value, 0.0f) * 20f);
					} else {
						hangingTwips = -(int) NumberParser.parseFloat(value, 0.0f);
					}
					firstLineIndent = clampOffset(hangingTwips, 31680);
				} else {
					// First line indent (twips) — only if no hanging
					value = parser.getAttributeValueINS("firstLine");
					if (ColorParser.hasText(value)) {
						hasFirstLine = true;
						int indentTwips;
						if (colorParser.strictNamespace) {
							indentTwips = (int) (ColorParser.parseFloat(value, 0.0f) * 20f);
						} else {
							indentTwips = (int) NumberParser.parseFloat(value, 0.0f);
						}
						firstLineIndent = clampOffset(indentTwips, 31680);
					}
				}

				// Hanging chars
				value = parser.getAttributeValueINS("hangingChars");
				if (ColorParser.hasText(value)) {
					hasHangingChars = true;
					int chars = NumberParser.parseInt(value, 0);
					if (chars != 0) {
						hasFirstLineChars = true;
						chars = clampOffset(chars, 31680);
						// The character form goes into attribute -325 shifted left one bit with
						// the low bit set, while the twips form written after the loop leaves it
						// clear. hangingChars="200" gives (-200 << 1) | 1 = -399.
						paraFormat.setAttribute(-325, -chars << 1 | 0x1);
					}
				} else {
					// First line chars
					value = parser.getAttributeValueINS("firstLineChars");
					if (ColorParser.hasText(value)) {
						hasHangingChars = true;
						int chars = NumberParser.parseInt(value, 0);
						if (chars != 0) {
							hasFirstLineChars = true;
							chars = clampOffset(chars, 31680);
							paraFormat.setAttribute(-325, chars << 1 | 0x1);
						}
					}
				}

			} else if (parser.equalsName("outlineLvl")) {
				// Outline level (0-8, anything else clears it)
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value)) {
					// outlineLvl 0 to 8 is stored one higher; any other value, an unparsable one
					// included, stores 0, which clears it.
					int v = NumberParser.parseInt(value, 9);
					if (v >= 0 && v <= 8) {
						paraFormat.setOutlineLevel(v + 1);
					} else {
						paraFormat.setOutlineLevel(0);
					}
				}

			} else if (parser.equalsName("adjustRightInd")) {
				// Adjust right indent
				String value = parser.getAttributeValueINS("val");
				// A false val switches adjustment off; a missing val or any other value switches
				// it on.
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setAdjustRightIndent(false);
				} else {
					paraFormat.setAdjustRightIndent(true);
				}

			} else if (parser.equalsName("spacing")) {
				// Paragraph spacing

				// Space before (twips)
				String value = parser.getAttributeValueINS("before");
				if (ColorParser.hasText(value)) {
					int beforeTwips;
					if (colorParser.strictNamespace) {
						beforeTwips = (int) (ColorParser.parseFloat(value, 0.0f) * 20f);
					} else {
						beforeTwips = NumberParser.parseInt(value, 0);
					}
					// Space before and after are clamped to 0..31680 twips before conversion:
					// before="240" gives 12 points.
					if (beforeTwips < 0) {
						beforeTwips = 0;
					} else if (beforeTwips > 31680) {
						beforeTwips = 31680;
					}
					paraFormat.setSpaceBefore(beforeTwips / 20f);
				}

				// Space after (twips)
				value = parser.getAttributeValueINS("after");
				if (ColorParser.hasText(value)) {
					int afterTwips;
					if (colorParser.strictNamespace) {
						afterTwips = (int) (ColorParser.parseFloat(value, 0.0f) * 20f);
					} else {
						afterTwips = NumberParser.parseInt(value, 0);
					}
					if (afterTwips < 0) {
						afterTwips = 0;
					} else if (afterTwips > 31680) {
						afterTwips = 31680;
					}
					paraFormat.setSpaceAfter(afterTwips / 20f);
					// layoutContext is told that the space after changed, so the change is tracked
					// for the shape.
					if (layoutContext != null) {
						layoutContext.setSmartChangeParaAfter();
					}
				}

				// Space before lines (in hundredths of line)
				value = parser.getAttributeValueINS("beforeLines");
				if (ColorParser.hasText(value)) {
					int linesHundredths = NumberParser.parseInt(value, 0);
					if (linesHundredths < 0) {
						linesHundredths = 0;
					} else if (linesHundredths > 31680) {
						linesHundredths = 31680;
					}
					// beforeLines is in hundredths of a line: 100 gives 1.0. A zero value rebuilds
					// the point value from the line value, times 5, only when attribute -324 is
					// absent and the builder holds line units.
					if (linesHundredths != 0) {
						paraFormat.setSpaceBeforeLines(linesHundredths / 100f);
					} else if (!paraFormat.hasAttribute(-324) && paraFormat.isSpaceBeforeInLines()) {
						paraFormat.setSpaceBefore(paraFormat.getSpaceBeforeLines() * 5.0f);
					}
				}

				// Space after lines (in hundredths of line)
				value = parser.getAttributeValueINS("afterLines");
				if (ColorParser.hasText(value)) {
					int linesHundredths = NumberParser.parseInt(value, 0);
					if (linesHundredths < 0) {
						linesHundredths = 0;
					} else if (linesHundredths > 31680) {
						linesHundredths = 31680;
					}
					if (linesHundredths != 0) {
						paraFormat.setSpaceAfterLines(linesHundredths / 100f);
					} else if (!paraFormat.hasAttribute(-323) && paraFormat.isSpaceAfterInLines()) {
						paraFormat.setSpaceAfter(paraFormat.getSpaceAfterLines() * 5.0f);
					}
				}

				// Automatic spacing before/after
				value = parser.getAttributeValueINS("beforeAutospacing");
				if (ColorParser.hasText(value)) {
					if (!NameUtils.parseBoolean(value)) {
						paraFormat.setBeforeAutoSpacing(false);
					} else {
						paraFormat.setBeforeAutoSpacing(true);
					}
				}

				value = parser.getAttributeValueINS("afterAutospacing");
				if (ColorParser.hasText(value)) {
					if (!NameUtils.parseBoolean(value)) {
						paraFormat.setAfterAutoSpacing(false);
					} else {
						paraFormat.setAfterAutoSpacing(true);
					}
				}

				// Line spacing & line rule — needed together
				byte lineRule = 5; // default: auto

				// Line rule
				value = parser.getAttributeValueINS("lineRule");
				// lineRule codes: auto 5, exact 4, atLeast 3. It is read before line because the
				// meaning of line depends on it; an unknown rule stays auto.
				if (ColorParser.hasText(value)) {
					if ("auto".equals(value)) {
						lineRule = 5;
					} else if ("exact".equals(value)) {
						lineRule = 4;
					} else if ("atLeast".equals(value)) {
						lineRule = 3;
					}
				}

				// Line spacing value
				value = parser.getAttributeValueINS("line");
				if (ColorParser.hasText(value)) {
					int lineValue;
					if (colorParser.strictNamespace) {
						lineValue = (int) (ColorParser.parseFloat(value, 0.0f) * 20f);
					} else {
						lineValue = (int) NumberParser.parseFloat(value, 0.0f);
					}
					lineValue = clampOffset(lineValue, 31680);

					// A negative line swaps the rules: exact becomes code 3 and any other rule
					// code 4, with the magnitude in points, so line="-300" gives 15 points.
					if (lineValue < 0) {
						if (lineRule == 4) {
							paraFormat.setLineSpacingRule(3);
						} else {
							paraFormat.setLineSpacingRule(4);
						}
						if (lineValue < -31680) {
							lineValue = -31680;
						}
						paraFormat.setLineSpacing(-lineValue / 20f);
					} else if (lineValue == 0) {
						if (lineRule == 4) {
							lineRule = 3;
						}
						paraFormat.setLineSpacingRule(lineRule);
						paraFormat.setLineSpacing(0);
					} else {
						if (lineValue > 31680) {
							lineValue = 31680;
						}

						// For auto spacing, 240, 360 and 480 become the fixed codes 0, 1 and 2;
						// any other value is a multiple in 240ths, so 276 gives 1.15.
						if (lineRule == 4 || lineRule == 3) {
							// Explicit minimum or exact
							paraFormat.setLineSpacingRule(lineRule);
							paraFormat.setLineSpacing(lineValue / 20f);
						} else if (lineValue == 240) {
							paraFormat.setLineSpacingRule(0); // single
						} else if (lineValue == 360) {
							paraFormat.setLineSpacingRule(1); // one and a half
						} else if (lineValue == 480) {
							paraFormat.setLineSpacingRule(2); // double
						} else {
							// Multiple of a line, given in 240ths
							paraFormat.setLineSpacingRule(5);
							paraFormat.setLineSpacing(lineValue / 240f);
						}
					}
					// Any line attribute notifies layoutContext that line spacing changed.
					if (layoutContext != null) {
						layoutContext.setSmartChangeLineSpacing();
					}
				}
			} else if (parser.equalsName("contextualSpacing")) {
				// Don't add spacing between paragraphs of this style
				String value = parser.getAttributeValueINS("val");
				// Toggles follow one rule: no val, or a true val, turns the property on; only a
				// false val turns it off.
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setContextualSpacing(false);
				} else {
					paraFormat.setContextualSpacing(true);
				}

			} else if (parser.equalsName("snapToGrid")) {
				// Snapping to document grid
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setSnapToGrid(false);
				} else {
					paraFormat.setSnapToGrid(true);
				}

			} else if (parser.equalsName("widowControl")) {
				// Widow/orphan control
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setWidowControl(false);
				} else {
					paraFormat.setWidowControl(true);
				}

			} else if (parser.equalsName("keepNext")) {
				// Keep paragraph on same page as the following one
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setKeepNext(false);
				} else {
					paraFormat.setKeepNext(true);
				}

			} else if (parser.equalsName("keepLines")) {
				// Keep lines together
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setKeepLines(false);
				} else {
					paraFormat.setKeepLines(true);
				}

			} else if (parser.equalsName("pageBreakBefore")) {
				// Page break before paragraph
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setPageBreakBefore(false);
				} else {
					paraFormat.setPageBreakBefore(true);
				}

			} else if (parser.equalsName("suppressLineNumbers")) {
				// Suppress line numbers for this paragraph.
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setSuppressLineNumbers(false);
				} else {
					paraFormat.setSuppressLineNumbers(true);
				}

			} else if (parser.equalsName("suppressAutoHyphens")) {
				// Suppress hyphenation for this paragraph
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setSuppressAutoHyphens(false);
				} else {
					paraFormat.setSuppressAutoHyphens(true);
				}

			} else if (parser.equalsName("kinsoku")) {
				// East Asian line breaking rules
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setKinsoku(false);
				} else {
					paraFormat.setKinsoku(true);
				}

			} else if (parser.equalsName("wordWrap")) {
				// Word wrap switched off means words may break anywhere
				String value = parser.getAttributeValueINS("val");
				// wordWrap is stored inverted: a false val sets NoWordWrap to true.
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setNoWordWrap(true);
				} else {
					paraFormat.setNoWordWrap(false);
				}

			} else if (parser.equalsName("overflowPunct")) {
				// Overflow punctuation
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setOverflowPunctuation(false);
				} else {
					paraFormat.setOverflowPunctuation(true);
				}

			} else if (parser.equalsName("topLinePunct")) {
				// Compress punctuation at the start of a line
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setTopLinePunctuation(false);
				} else {
					paraFormat.setTopLinePunctuation(true);
				}

			} else if (parser.equalsName("autoSpaceDE")) {
				// Automatic spacing between East Asian and Latin text
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setAutoSpaceDE(false);
				} else {
					paraFormat.setAutoSpaceDE(true);
				}

			} else if (parser.equalsName("autoSpaceDN")) {
				// Automatic spacing between East Asian text and numbers
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setAutoSpaceDN(false);
				} else {
					paraFormat.setAutoSpaceDN(true);
				}

			} else if (parser.equalsName("bidi")) {
				// Right-to-left paragraph layout
				String value = parser.getAttributeValueINS("val");
				if (ColorParser.hasText(value) && !NameUtils.parseBoolean(value)) {
					paraFormat.setDirection(0);
				} else {
					// Only left (0) and right (2) are swapped; center, both and distribute stay as
					// they are.
					paraFormat.setDirection(1);
					// Swap left/right alignment for RTL
					int alignDir = paraFormat.getAlignment();
					if (alignDir == 0) {
						paraFormat.setAlignment(2);
					} else if (alignDir == 2) {
						paraFormat.setAlignment(0);
					}
				}

			} else if (parser.equalsName("tabs")) {
				// Paragraph tabs are merged into the builder's existing stops as they are read.
				readTabs(parser, paraFormat);

			} else if (parser.equalsName("numPr")) {
				// Numbering properties
				boolean numIdFound = false;
				// isJalsaLio marks numbering that uses the default bullet list; numIdFound records
				// whether any numId text was given or that list was used.
				boolean isJalsaLio = false;
				boolean isNewDefault = false;

				while (parser.next() != 3 || !parser.equalsName("numPr")) {
					if (parser.getEventType() != 2) {
						continue;
					}

					if (parser.equalsName("numId")) {
						hasNumbering = true;
						String numIdVal = parser.getAttributeValueINS("val");
						if (numIdMap != null && ColorParser.hasText(numIdVal)) {
							numIdFound = true;
							// numIdMap maps num ids of the numbering part to list indices; an
							// unknown id gives null, which later removes numbering from the
							// paragraph.
							numId = (Integer) numIdMap.get(numIdVal);
						}

						// Handle JalsaLio numbering
						String isJalsaLioVal = parser.getAttributeValueINS("isJalsaLio");
						// Only the value "1" selects the default bullet list, whose index replaces
						// any numId given.
						if (ColorParser.hasText(isJalsaLioVal) && "1".equals(isJalsaLioVal)) {
							numIdFound = true;
							isJalsaLio = true;

							// Create a new default list on first JalsaLio use
							if (cachedIndex < 0) {
								isNewDefault = true;
								initDefaults();
							}
							numId = cachedIndex;

							// Hide the list number?
							String hideVal = parser.getAttributeValueINS("hide");
							if (ColorParser.hasText(hideVal) && "1".equals(hideVal)) {
								paraFormat.setNumberingHidden(true);
							}
						}

					} else if (parser.equalsName("ilvl")) {
						hasNumbering = true;
						ilvl = (byte) NumberParser.parseInt(parser.getAttributeValueINS("val"), 0);
					}
				}

				if (numIdFound == false && ilvl >= 0 && ilvl <= 8) {
					// Inherit numId from style if not specified explicitly
					numId = paraFormat.getNumberingId();
				}

				// A level outside 0..8 falls back to the style's level and then to 0; a level the
				// list does not define also becomes 0. Paragraphs on the default bullet list are
				// given level 0.
				if (numId != null && numId.intValue() >= 0) {
					// Apply numbering
					paraFormat.setNumberingId(numId);

					// Default level is 0
					if (ilvl < 0 || ilvl > 8) {
						// Try to inherit from style
						ilvl = paraFormat.getNumberingLevel();
						if (ilvl < 0 || ilvl > 8) {
							ilvl = 0;
						}
					}

					// Fall back to level 0 when the list has no such level
					Paragraph levelStyle = ListNumbering.getLevelStyle(charset, numId, ilvl);
					if (levelStyle == null) {
						ilvl = 0;
					}

					// Apply level
					paraFormat.setNumberingLevel(isJalsaLio ? (byte) 0 : ilvl);

					// Mark this numbering as used
					if (isNewDefault) {
						// Extend the flags array if needed
						if (flags == null) {
							// flags grows to cover the new default list, whose index lies past the
							// array sized by readNumbering; existing entries are copied across.
							flags = new boolean[cachedIndex + 1];
							flags[cachedIndex] = true;
						} else {
							int oldLength = flags.length;
							boolean[] oldFlags = flags;
							flags = new boolean[cachedIndex + 1];
							System.arraycopy(oldFlags, 0, flags, 0, oldLength);
							flags[cachedIndex] = true;
						}
					} else if (isJalsaLio == false) {
						// Track which abstract numbering is used
						ParagraphStub num = (ParagraphStub) document.getAt(52, numId);
						int abstractIdx = num.getAbstractIndex();
						if (abstractIdx > -1) {
							flags[abstractIdx] = true;
						}
						flags[numId.intValue()] = true;
					}
				} else {
					// Numbering removed
					if (hasNumbering) {
						// An explicit numPr whose id did not resolve stores -1, which overrides
						// numbering inherited from the style.
						numId = -1;
						paraFormat.setNumberingId(-1);
					}
				}

			} else if (parser.equalsName("pBdr")) {
				// Paragraph borders
				if (pBorders == null) {
					pBorders = new ColumnLayout(15);
				}
				readBorders(parser, paraFormat, pBorders, 0, "pBdr");

			} else if (parser.equalsName("shd")) {
				// Paragraph shading
				readShading(parser, paraFormat, 1);
			} else if (parser.equalsName("divId")) {
				String divId = parser.getAttributeValueINS("val");
				if (divId != null) {
					// From the named div toward its parents, the loop stops at the first div,
					// nearest first, with a non-empty leftMargin array, copying its margins and
					// then its border attributes.
					StyleNode divNode = (StyleNode) divIdMap.get(divId);
					// Walk up the div chain until one carries settings
					boolean found = false;
					while (found == false && divNode != null) {
						if (divNode.leftMargin != null && divNode.leftMargin.length > 0) {
							found = true;
							paraFormat.setDivLeftMargin(divNode.leftMargin);
						}
						if (divNode.leftMargin != null && divNode.leftMargin.length > 0) {
							found = true;
							paraFormat.setDivRightMargin(divNode.rightMargin);
						}
						if (divNode.leftMargin != null && divNode.leftMargin.length > 0) {
							found = true;
							paraFormat.setDivTopMargin(divNode.topMargin);
						}
						if (divNode.leftMargin != null && divNode.leftMargin.length > 0) {
							found = true;
							paraFormat.setDivBottomMargin(divNode.bottomMargin);
						}
						if (found) {
							paraFormat.addAttributes(divNode.borders);
						}
						divNode = divNode.getParent();
					}
				}
				// Paragraph frame/drop cap properties
			} else if (parser.equalsName("framePr")) {
				if (frame == null) {
					frame = new MathFont();
				}
				String attrVal;

				// Drop cap mode
				attrVal = parser.getAttributeValueINS("elriNor");
				// elriNor: drop gives 1 and margin 2; other values keep the current mode.
				if (ColorParser.hasText(attrVal)) {
					if ("drop".equals(attrVal)) {
						frame.elriNor = 1;
					} else if ("margin".equals(attrVal)) {
						frame.elriNor = 2;
					}
				}

				// Number of lines to drop (1-10)
				attrVal = parser.getAttributeValueINS("lines");
				if (ColorParser.hasText(attrVal)) {
					// lines is clamped to 1..10.
					int lines = NumberParser.parseInt(attrVal, 0);
					if (lines < 1) {
						lines = 1;
					} else if (lines > 10) {
						lines = 10;
					}
					frame.lines = (byte) lines;
				}

				// Frame width, 0 means automatic
				attrVal = parser.getAttributeValueINS("w");
				if (ColorParser.hasText(attrVal)) {
					int width;
					if (colorParser.strictNamespace) {
						width = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						width = NumberParser.parseInt(attrVal, 0);
					}
					// w=0 means automatic width; other widths are clamped to 1..31680 twips.
					if (width == 0) {
						frame.autoWidth = true;
					} else {
						if (width < 1) {
							width = 1;
						} else if (width > 31680) {
							width = 31680;
						}
						frame.autoWidth = false;
						frame.width = width;
					}
				}

				boolean isHeightExact = false;

				// Height rule
				attrVal = parser.getAttributeValueINS("hRule");
				if (ColorParser.hasText(attrVal)) {
					if ("exact".equals(attrVal)) {
						isHeightExact = true;
					} else if ("auto".equals(attrVal)) {
						frame.autoHeight = true;
						frame.height = 0;
					}
				}

				// Frame height
				attrVal = parser.getAttributeValueINS("h");
				if (ColorParser.hasText(attrVal)) {
					int height;
					if (colorParser.strictNamespace) {
						height = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						height = NumberParser.parseInt(attrVal, 0);
					}

					// The height is reduced modulo 32768 and values above 31680 read as negative;
					// values in (-1088, 0] mean automatic height. Otherwise exact keeps the height
					// positive and other rules negate it: h="1440" gives 1440 or -1440, and
					// h="32000" becomes -768, so automatic.
					int heightRemainder = height % 32768;
					if (heightRemainder > 31680) {
						heightRemainder -= 32768;
					}

					// Heights near zero or slightly negative mean automatic height
					if (heightRemainder > -1088 && heightRemainder <= 0) {
						frame.autoHeight = true;
						frame.height = 0;
					} else {
						if (heightRemainder < 0) {
							heightRemainder += 32768;
						}
						frame.autoHeight = false;
						frame.height = isHeightExact ? heightRemainder : -heightRemainder;
					}
				}

				// Horizontal anchor (0=text, 1=margin, 2=page)
				attrVal = parser.getAttributeValueINS("hAnchor");
				if (ColorParser.hasText(attrVal)) {
					if ("margin".equals(attrVal)) {
						frame.horizontalAnchor = 1;
					} else if ("page".equals(attrVal)) {
						frame.horizontalAnchor = 2;
					} else {
						frame.horizontalAnchor = 0;
					}
				}

				// Vertical anchor (1=page, 2=text, 0 otherwise)
				attrVal = parser.getAttributeValueINS("vAnchor");
				if (ColorParser.hasText(attrVal)) {
					// hasVerticalAnchor records that vAnchor was given, independent of its value.
					frame.hasVerticalAnchor = true;
					if ("page".equals(attrVal)) {
						frame.verticalAnchor = 1;
					} else if ("text".equals(attrVal)) {
						frame.verticalAnchor = 2;
					} else {
						frame.verticalAnchor = 0;
					}
				}

				// Explicit horizontal X coordinate
				attrVal = parser.getAttributeValueINS("x");
				if (ColorParser.hasText(attrVal)) {
					int x;
					if (colorParser.strictNamespace) {
						x = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						x = NumberParser.parseInt(attrVal, 0);
					}
					// x is folded by clampOffset and narrowed to a short; a later xAlign replaces
					// it with an alignment code.
					x = clampOffset(x, 31680);
					frame.x = (short) x;
				}

				// Explicit vertical Y coordinate
				attrVal = parser.getAttributeValueINS("y");
				if (ColorParser.hasText(attrVal)) {
					frame.hasVerticalPosition = true;
					// y sets an absolute position; a yAlign in the same element, read later,
					// overrides it with an alignment code and clears absoluteY.
					frame.absoluteY = true;
					int y;
					if (colorParser.strictNamespace) {
						y = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						y = NumberParser.parseInt(attrVal, 0);
					}
					y = clampOffset(y, 31680);
					frame.y = (short) y;
				}

				// Horizontal X alignment (negative = alignment constant)
				attrVal = parser.getAttributeValueINS("xAlign");
				if (ColorParser.hasText(attrVal)) {
					if ("right".equals(attrVal)) {
						frame.x = -8;
					} else if ("center".equals(attrVal)) {
						frame.x = -4;
					} else if ("inside".equals(attrVal)) {
						frame.x = -12;
					} else if ("outside".equals(attrVal)) {
						frame.x = -16;
					} else {
						frame.x = 0;
					}
				}

				// Vertical Y alignment (negative = alignment constant)
				attrVal = parser.getAttributeValueINS("yAlign");
				if (ColorParser.hasText(attrVal)) {
					frame.hasVerticalPosition = true;
					frame.absoluteY = false;
					if ("top".equals(attrVal)) {
						frame.y = -4;
					} else if ("bottom".equals(attrVal)) {
						frame.y = -12;
					} else if ("center".equals(attrVal)) {
						frame.y = -8;
					} else if ("inside".equals(attrVal)) {
						frame.y = -16;
					} else if ("outside".equals(attrVal)) {
						frame.y = -20;
					} else {
						// An unknown yAlign stores 1, the same value the all-default test below
						// accepts as no vertical alignment.
						frame.y = 1;
					}
				}

				// Horizontal distance from text
				attrVal = parser.getAttributeValueINS("hSpace");
				if (ColorParser.hasText(attrVal)) {
					int hSpace;
					if (colorParser.strictNamespace) {
						hSpace = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						hSpace = NumberParser.parseInt(attrVal, 0);
					}
					// hSpace and vSpace are clamped to 0..31680 twips.
					if (hSpace < 0) {
						hSpace = 0;
					} else if (hSpace > 31680) {
						hSpace = 31680;
					}
					frame.horizontalSpace = (short) hSpace;
				}

				// Vertical distance from text
				attrVal = parser.getAttributeValueINS("vSpace");
				if (ColorParser.hasText(attrVal)) {
					int vSpace;
					if (colorParser.strictNamespace) {
						vSpace = (int) (ColorParser.parseFloat(attrVal, 0.0f) * 20f);
					} else {
						vSpace = NumberParser.parseInt(attrVal, 0);
					}
					if (vSpace < 0) {
						vSpace = 0;
					} else if (vSpace > 31680) {
						vSpace = 31680;
					}
					frame.verticalSpace = (short) vSpace;
				}

				// Text wrap mode (0=auto, 1=notBeside, 2=around)
				attrVal = parser.getAttributeValueINS("wrap");
				if (ColorParser.hasText(attrVal)) {
					if ("notBeside".equals(attrVal)) {
						frame.wrap = 1;
					} else if ("around".equals(attrVal)) {
						frame.wrap = 2;
					} else if ("auto".equals(attrVal)) {
						frame.wrap = 0;
					}
				}

				// Anchor lock
				attrVal = parser.getAttributeValueINS("anchorLock");
				if (ColorParser.hasText(attrVal)) {
					// anchorLock is stored only when the attribute has text.
					frame.anchorLock = NameUtils.parseBoolean(attrVal);
				}

				// If all frame properties are default, treat as no frame
				if (frame.autoWidth && frame.autoHeight && frame.wrap == 0 && frame.horizontalAnchor == 0
						&& frame.verticalAnchor == 0 && frame.x == 0 && !frame.absoluteY
						&& frame.y == 1) {
					// Dropping the frame here also drops a frame copied from the style, so the
					// paragraph ends without one.
					frame = null;
					continue;
				}

				// Below compatibility level 15 such a frame anchors to the text
				if (compatibilityLevel < 15 && frame.hasVerticalPosition && !frame.absoluteY && frame.y == 1) {
					frame.verticalAnchor = 2;
				}

			} else if (parser.equalsName("pPrChange")) {
				// Keep the tracked paragraph property change for later
				if (parser instanceof KXmlParser) {
					// The change is buffered and read after the paragraph's own attributes are
					// stored, so the earlier properties can be compared with them.
					pPrChangeNode = new NodeListParser((KXmlParser) parser, "pPrChange");
				} else if (parser instanceof NodeListParser) {
					pPrChangeNode = new NodeListParser((NodeListParser) parser, "pPrChange");
				}
			} else if (!inStyle) {
				// Skip the style setting in style
				if (parser.equalsName("pStyle")) {
					// Paragraph style reference
					String styleId = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(styleId)) {
						// A style is applied only when it is registered and its StyleEntry is not
						// flagged isFirst; it is then recorded once in appliedStyles and its frame
						// copied.
						int styleNum = lookupStyleId(styleId);
						if (styleNum > -1) {
							StyleEntry bitmapEntry = (StyleEntry) bitmapTable.get(styleNum);
							if (bitmapEntry != null && !bitmapEntry.isFirst) {
								paraFormat.setStyleIndex(styleNum);
								if (!appliedStyles.contains(styleNum)) {
									appliedStyles.add(styleNum);
								}

								// Try to read frame info from style
								frame = (MathFont) advanceTable.get(styleId.hashCode());

								// Work on a copy so the style's frame stays untouched
								if (frame != null)
									frame = MathFont.copy(frame);
							}
						}
					}

				} else if (parser.equalsName("sectPr")) {
					hasSectPr = true;

					// The sectPr is buffered in pageRanges, and readSectionProperties is called
					// after the loop.
					if (parser instanceof KXmlParser) {
						pageRanges.addElement(new NodeListParser((KXmlParser) parser, "sectPr"));
					} else if (parser instanceof NodeListParser) {
						pageRanges.addElement(new NodeListParser((NodeListParser) parser, "sectPr"));
					}
				} else if (parser.equalsName("rPr")) {
					// Properties for paragraph mark (text formatting)
					if (parser instanceof KXmlParser) {
						// The paragraph mark's rPr is buffered because paraFormat is busy with
						// paragraph properties; it is parsed only after the builder has been
						// reset.
						rPrNode = new NodeListParser((KXmlParser) parser, "rPr");
					} else if (parser instanceof NodeListParser) {
						rPrNode = new NodeListParser((NodeListParser) parser, "rPr");
					}

				} else if (frame != null && parser.equalsName("textDirection")) {
					// Frame text direction codes: btLr or lr 2, tbRlV or rlv 1, tbRl or rl 3,
					// lrTbV or tbV 4, tbLrV 7; read only when a frame exists.
					String val = parser.getAttributeValueINS("val");
					if (ColorParser.hasText(val)) {
						if ("btLr".equals(val) || "lr".equals(val)) {
							frame.textDirection = 2;
						} else if ("tbRlV".equals(val) || "rlv".equals(val)) {
							frame.textDirection = 1;
						} else if ("tbRl".equals(val) || "rl".equals(val)) {
							frame.textDirection = 3;
						} else if ("lrTbV".equals(val) || "tbV".equals(val)) {
							frame.textDirection = 4;
						} else if ("tbLrV".equals(val)) {
							frame.textDirection = 7;
						}
					}
				}
			}
		}

		// Write back cached paragraph border values
		if (pBorders != null) {
			// Paragraph borders are added after the loop, so all sides read from pBdr go in
			// together.
			paraFormat.addAttributes(pBorders.getAttributes());
		}

		// === Post-process: right indentation chars vs twips ===
		if (!hasStartRight) {
			// Right indent: the twips value is used when given, without a non-zero character
			// value, and either a zero character value came with it or the builder is not in
			// character units. A lone zero character value over a character-based indent rescales
			// the existing value by 5.
			if ((hasRight && (hasRightChars || !paraFormat.isRightIndentInChars()))) {
				paraFormat.setRightIndent(rightIndent / 20f);
			} else if (!hasRight && hasRightChars && paraFormat.isRightIndentInChars()) {
				paraFormat.setRightIndent(paraFormat.getRightIndent() * 5.0f);
			}
		}

		// === Post-process: first line indentation chars vs twips ===
		boolean isFirstLineIndentationSet = false;
		// First line: the twips value is written in hundredths of a point, shifted one bit with
		// the low bit clear: firstLine="420" gives 2100 << 1 = 4200. A lone zero character value
		// over an inherited character indent, outside numbering, converts it with the character
		// height.
		if (hasFirstLine && !hasFirstLineChars && (hasHangingChars || !paraFormat.isFirstLineInChars())) {
			isFirstLineIndentationSet = true;
			paraFormat.setAttribute(-325, firstLineIndent * 5 << 1);

			if (layoutContext != null) {
				layoutContext.setSmartChangeParaIndent();
			}
		} else if (!hasFirstLine && !hasFirstLineChars && hasHangingChars && hasNumbering == false
				&& paraFormat.isFirstLineInChars()) {
			isFirstLineIndentationSet = true;
			paraFormat.setFirstLineIndent(paraFormat.getFirstLineIndent()
					* computeLineHeight(paraFormat));
		}

		// === Post-process: left indentation chars vs twips ===
		if (hasLeft && !hasStartLeft && (hasLeftChars || !paraFormat.isLeftIndentInChars())) {
			// With indent type 2 the first-line indent is subtracted from the twips left value, or
			// the indent set to 0 when the first line is in characters; other types take
			// leftIndent / 20 as it is.
			if (paraFormat.getIndentType() == 2) {
				float positiveValue = paraFormat.getFirstLineIndent();
				if (!paraFormat.isFirstLineInChars()) {
					paraFormat.setLeftIndent(
							leftIndent / 20f - positiveValue);
				} else if (Math.abs(leftIndent) > 0) {
					paraFormat.setLeftIndent(0);
				}
			} else {
				paraFormat.setLeftIndent(leftIndent / 20f);
			}
			if (layoutContext != null)
				layoutContext.setSmartChangeParaIndent();
		} else if (!hasStartLeft && (isFirstLineIndentationSet || hasFirstLineChars)
				&& !paraFormat.isLeftIndentInChars()) {
			// When only the first line was set, the left indent is rebuilt: from the list level's
			// positions for numbered paragraphs, or from the style's indent for character-mode
			// styles, plus the new first line.
			int hangingType = paraFormat.getIndentType();
			if (hasNumbering) {
				// Get left/hanging from numbering at this level
				float left = 0;
				float hanging = 0;
				// left is the level's align position and hanging its indent minus align position;
				// with type 2 the new first line is added, or a negative hanging when the first
				// line was given only in characters.
				Paragraph levelStyle = ListNumbering.getLevelStyle(charset, numId, ilvl);
				if (levelStyle != null) {
					left = levelStyle.getAlignPositionValue();
					hanging = levelStyle.getIndentValue() - levelStyle.getAlignPositionValue();
				}

				if (hangingType == 2) {
					if (isFirstLineIndentationSet) {
						left += firstLineIndent / 20f;
					} else {
						if (hanging < 0) {
							left += hanging;
						}
					}
					paraFormat.setLeftIndent(left);
				} else {
					paraFormat.setLeftIndent(left);
				}
			} else if (!hasFirstLineChars) {
				// Find left indent from paragraph style
				boolean hasStyleIndentChars = false;
				float leftFromStyle = paraFormat.getLeftIndent();

				int styleNum = paraFormat.getStyleIndex();
				// The style is consulted only when its index lies below styleCount and its entry's
				// indent mode is 2.
				if (styleNum >= 0 && styleNum < styleCount) {
					StyleEntry bitmapEntry = (StyleEntry) bitmapTable.get(styleNum);
					if (bitmapEntry != null && layoutEngine.getIndentMode(bitmapEntry.state) == 2) {
						hasStyleIndentChars = true;
						paraFormat.setLeftIndent(leftFromStyle + layoutEngine.getFirstLineIndent(bitmapEntry.state)
								+ firstLineIndent / 20f);
					}
				}

				if (hasStyleIndentChars == false && hangingType == 2) {
					paraFormat.setLeftIndent(leftFromStyle + firstLineIndent / 20f);
				}
			}
		} else if (!hasNumbering && hasLeftChars && !hasStartLeft && paraFormat.isLeftIndentInChars()) {
			// A character left indent without twips, outside numbering, is converted with the
			// character height from computeLineHeight.
			paraFormat.setLeftIndent(paraFormat.getLeftIndent() * computeLineHeight(paraFormat));
		}

		// === Apply everything to the output attribute set ===
		if (!inStyle) {
			// Attributes are copied to attrs and the builder is reset before the buffered rPr and
			// pPrChange are read, because both use the same builder.
			attrs.setAttrs(paraFormat.getAttributes());
			paraFormat.reset();
			if (hasJustify) {
				// An explicit jc marks the attributes, so the alignment counts as set on the
				// paragraph itself.
				layoutEngine.setMarked(attrs, true);
			}
			if (hasSectPr) {
				readSectionProperties();
			}

			if (rPrNode != null) {

				// The paragraph mark properties are parsed into the sink's runFormat; the buffered
				// node is then rewound to position 0 and replayed for the security context's apply
				// call.
				parseRunProperties(rPrNode, context.styles.runFormat, false, false);
				rPrNode.setPosition(0);

				colorParser.getSecurityContext().apply(rPrNode, attrs, layoutEngine);
			}
			if (pPrChangeNode != null) {
				parseParagraphProperties(pPrChangeNode, attrs);
			}
		}
		// In style mode the properties stay in paraFormat for the caller; only the frame is
		// returned, or null when no frame applies.
		return frame;
	}

	/** Set once a new font info has been added to attrMap */
	protected boolean collectNames;

    protected int currentStyleId2;

    /**
     * Reads an rPr element into paraFormat, seeded from formatSet when it has attributes. With
     * isDocDefaults false the result moves into formatSet and the builder is reset; with true it
     * stays in the builder, so docDefaults and style definitions can accumulate run and paragraph
     * values before a snapshot. storeRunStyle makes rStyle also set currentStyleId2.
     */
    protected void parseRunProperties(XmlPullParser parser, app.attrs.AttributeSet2 formatSet, boolean isDocDefaults,
                                    boolean storeRunStyle) throws Exception {
        if (formatSet != null && formatSet.size() > 0) {
            paraFormat.applyAttributes(formatSet.getRawAttributes(charset));
        }
        app.xml.nodes.NodeListParser rPrChangeNode = null;
        java.util.Vector extNodes = null;
        String tagName = parser.getNameINS();

        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.equalsName(tagName)) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Each script slot takes its explicit name first and falls back to the theme
                // reference resolved through documentOptions; a theme reference that resolves to
                // null sets nothing.
                if (parser.equalsName("rFonts")) {
                    String value = parser.getAttributeValueINS("ascii");
                    if (ParseUtil.hasText(value)) {
                        paraFormat.setAsciiFont(value);
                        // Names are collected only after the font table added a font, and each
                        // once, so commitFonts can register exactly the fonts the runs name.
                        if (collectNames && !collectedNames.contains(value)) {
                            collectedNames.addElement(value);
                        }
                    } else {
                        value = parser.getAttributeValueINS("asciiTheme");
                        if (ParseUtil.hasText(value)) {
                            value = documentOptions.resolveFont(value);
                            if (value != null) {
                                paraFormat.setAsciiFont(value);
                                if (collectNames && !collectedNames.contains(value)) {
                                    collectedNames.addElement(value);
                                }
                            }
                        }
                    }
                    value = parser.getAttributeValueINS("eastAsia");
                    if (ParseUtil.hasText(value)) {
                        paraFormat.setEastAsiaFont(value);
                        if (collectNames && !collectedNames.contains(value)) {
                            collectedNames.addElement(value);
                        }
                    } else {
                        value = parser.getAttributeValueINS("eastAsiaTheme");
                        if (ParseUtil.hasText(value)) {
                            value = documentOptions.resolveFont(value);
                            if (value != null) {
                                paraFormat.setEastAsiaFont(value);
                                if (collectNames && !collectedNames.contains(value)) {
                                    collectedNames.addElement(value);
                                }
                            }
                        }
                    }
                    value = parser.getAttributeValueINS("cs");
                    if (ParseUtil.hasText(value)) {
                        paraFormat.setComplexFont(value);
                        if (collectNames && !collectedNames.contains(value)) {
                            collectedNames.addElement(value);
                        }
                    } else {
                        value = parser.getAttributeValueINS("cstheme");
                        if (ParseUtil.hasText(value)) {
                            value = documentOptions.resolveFont(value);
                            if (value != null) {
                                paraFormat.setComplexFont(value);
                                if (collectNames && !collectedNames.contains(value)) {
                                    collectedNames.addElement(value);
                                }
                            }
                        }
                    }
                    value = parser.getAttributeValueINS("hint");
                    if (ParseUtil.hasText(value)) {
                        // hint eastAsia sets the east Asian hint; any other hint clears it.
                        if ("eastAsia".equals(value)) {
                            paraFormat.setEastAsiaHint(true);
                        } else {
                            paraFormat.setEastAsiaHint(false);
                        }
                    }
                    value = parser.getAttributeValueINS("hAnsi");
                    if (ParseUtil.hasText(value)) {
                        paraFormat.setHAnsiFont(value);
                    } else {
                        value = parser.getAttributeValueINS("hAnsiTheme");
                        if (ParseUtil.hasText(value)) {
                            value = documentOptions.resolveFont(value);
                            if (value != null) {
                                paraFormat.setHAnsiFont(value);
                                if (collectNames && !collectedNames.contains(value)) {
                                    collectedNames.addElement(value);
                                }
                            }
                        }
                    }
                } else if (parser.equalsName("b")) {
                    // An element without val turns the toggle on; with val, its boolean decides.
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setBold(true);
                        } else {
                            paraFormat.setBold(false);
                        }
                    } else {
                        paraFormat.setBold(true);
                    }
                } else if (parser.equalsName("bCs")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setComplexBold(true);
                        } else {
                            paraFormat.setComplexBold(false);
                        }
                    } else {
                        paraFormat.setComplexBold(true);
                    }
                } else if (parser.equalsName("i")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setItalic(true);
                        } else {
                            paraFormat.setItalic(false);
                        }
                    } else {
                        paraFormat.setItalic(true);
                    }
                } else if (parser.equalsName("iCs")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setComplexItalic(true);
                        } else {
                            paraFormat.setComplexItalic(false);
                        }
                    } else {
                        paraFormat.setComplexItalic(true);
                    }
                } else if (parser.equalsName("color")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        // An explicit color value wins over themeColor; a theme color that does
                        // not resolve leaves the color unchanged.
                        Color color = colorParser.parseColor(value);
                        paraFormat.setColor(color);
                    } else {
                        value = parser.getAttributeValueINS("themeColor");
                        if (ParseUtil.hasText(value)) {
                            Color color = colorLookup.resolveScheme(value);
                            if (color != null) {
                                paraFormat.setColor(color);
                            }
                        }
                    }
                } else if (parser.equalsName("sz")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        // sz is in half points: sz="21" gives 10.5 points. Negative values and
                        // values above 3276 become 3276, and 0 or 1 become 2.
                        int size = (int) NumberParser.parseFloat(value, 24.0f);
                        if (size < 0 || size > 3276) {
                            size = 3276;
                        } else if (size < 2) {
                            size = 2;
                        }
                        paraFormat.setFontSize(((float) size) / 2.0f);
                        //形状的样式出现了字体属性，需要记录
                        if (layoutContext != null && layoutContext.isJalsaLio()) {
                            layoutContext.setChangeFontSize();
                        }
                    }
                } else if (parser.equalsName("szCs")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        int size = (int) NumberParser.parseFloat(value, 24.0f);
                        if (size < 0 || size > 3276) {
                            size = 3276;
                        } else if (size < 2) {
                            size = 2;
                        }
                        paraFormat.setComplexFontSize(((float) size) / 2.0f);
                    }
                } else if (parser.equalsName("u")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        // An underline name not found in UNDERLINE_STYLES keeps the current type;
                        // the underline color is read independently.
                        int style = emo.uof.handlers.NameUtils.indexOf(ColorNames.UNDERLINE_STYLES, value);
                        if (style >= 0) {
                            paraFormat.setUnderlineType(style);
                        }
                    }

                    value = parser.getAttributeValueINS("color");
                    if (ParseUtil.hasText(value)) {
                        Color color = colorParser.parseColor(value);
                        paraFormat.setUnderlineColor(color);
                    }
                } else if (parser.equalsName("em")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        // em: dot and comma both store mark 1 and none stores 0; other values keep
                        // the current mark.
                        if (("dot").equals(value)) {
                            paraFormat.setEmphasisMark(1);
                        } else if (("comma").equals(value)) {
                            paraFormat.setEmphasisMark(1);
                        } else if (("none").equals(value)) {
                            paraFormat.setEmphasisMark(0);
                        }
                    }
                } else if (parser.equalsName("vertAlign")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (("superscript").equals(value)) {
                            paraFormat.setVerticalAlign(1);
                        } else if (("subscript").equals(value)) {
                            paraFormat.setVerticalAlign(2);
                        } else if (("baseline").equals(value)) {
                            paraFormat.setVerticalAlign(0);
                        }
                    }
                } else if (parser.equalsName("strike")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setStrikeType(1);
                        } else {
                            // strike and dstrike share one strike type: switching one off leaves
                            // the other in place, so dstrike survives a false strike.
                            if (paraFormat.getStrikeType() != 2) {
                                paraFormat.setStrikeType(0);
                            }
                        }
                    } else {
                        paraFormat.setStrikeType(1);
                    }
                } else if (parser.equalsName("dstrike")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setStrikeType(2);
                        } else {
                            if (paraFormat.getStrikeType() != 1) {
                                paraFormat.setStrikeType(0);
                            }
                        }
                    } else {
                        paraFormat.setStrikeType(2);
                    }
                } else if (parser.equalsName("outline")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setOutline(true);
                        } else {
                            paraFormat.setOutline(false);
                        }
                    } else {
                        paraFormat.setOutline(true);
                    }
                } else if (parser.equalsName("emboss")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setEmboss(true);
                        } else {
                            paraFormat.setEmboss(false);
                        }
                    } else {
                        paraFormat.setEmboss(true);
                    }
                } else if (parser.equalsName("imprint")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setImprint(true);
                        } else {
                            paraFormat.setImprint(false);
                        }
                    } else {
                        paraFormat.setImprint(true);
                    }
                } else if (parser.equalsName("smallCaps")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setCapsType(1);
                        } else {
                            // smallCaps and caps share one caps type in the same way: switching
                            // one off keeps the other.
                            if (paraFormat.getCapsType() != 2) {
                                paraFormat.setCapsType(0);
                            }
                        }
                    } else {
                        paraFormat.setCapsType(1);
                    }
                } else if (parser.equalsName("caps")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setCapsType(2);
                        } else {
                            if (paraFormat.getCapsType() != 1) {
                                paraFormat.setCapsType(0);
                            }
                        }
                    } else {
                        paraFormat.setCapsType(2);
                    }
                } else if (parser.equalsName("vanish")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setHidden(true);
                        } else {
                            paraFormat.setHidden(false);
                        }
                    } else {
                        paraFormat.setHidden(true);
                    }
                } else if (parser.equalsName("snapToGrid")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setSnapToGrid(true);
                        } else {
                            paraFormat.setSnapToGrid(false);
                        }
                    } else {
                        paraFormat.setSnapToGrid(true);
                    }
                } else if (parser.equalsName("w")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        if (colorParser.strictNamespace && value.endsWith("%")) {
                            value = value.substring(0, value.length() - 1);
                        }
                        // Width scale outside 1..600 falls back to 100; strict values may carry a
                        // percent sign, which is stripped first.
                        int scale = NumberParser.parseInt(value, 100);
                        // 限制的合理范围：1-600
                        if (scale < 1 || scale > 600) {
                            scale = 100;
                        }
                        paraFormat.setIntAttribute(-290, scale);
                    }
                } else if (parser.equalsName("spacing")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        int offset = NumberParser.parseInt(value, 0);
                        offset = clampOffset(offset, 31680);
                        paraFormat.setIntAttribute(-293, offset * 5); // 换算为0.01磅单位
                    }
                } else if (parser.equalsName("position")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        int offset = NumberParser.parseInt(value, 0);
                        // position is in half points, folded to ±3168 and stored × 50, so
                        // position="6" stores 300.
                        offset = clampOffset(offset, 3168);
                        paraFormat.setIntAttribute(-292, offset * 50); // 换算为0.01磅单位
                    }
                } else if (parser.equalsName("kern")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        int value2 = NumberParser.parseInt(value, 0);
                        // kern is in half points: 0 stays 0, 1 and negative values become 2 and
                        // values above 3276 are capped, so kern="32" gives 16 points.
                        if (value2 < 2 && value2 != 0) {
                            value2 = 2;
                        } else if (value2 > 3276) {
                            value2 = 3276;
                        }
                        paraFormat.setKerning(((float) value2) / 2.0f);
                    }
                } else if (parser.equalsName("lang")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        // A tag that BitFlags cannot map gives -1 and is ignored; the three
                        // language slots are read independently.
                        int id = BitFlags.toLanguageId(value);
                        if (id > -1) {
                            paraFormat.setLanguage(id);
                        }
                    }
                    value = parser.getAttributeValueINS("eastAsia");
                    if (ParseUtil.hasText(value)) {
                        int id = BitFlags.toLanguageId(value);
                        if (id > -1) {
                            paraFormat.setEastAsiaLanguage(id);
                        }
                    }
                    value = parser.getAttributeValueINS("bidi");
                    if (ParseUtil.hasText(value)) {
                        int id = BitFlags.toLanguageId(value);
                        if (id > -1) {
                            paraFormat.setBidiLanguage(id);
                        }
                    }
                } else if (parser.equalsName("bdr")) {
                    // A run border is read as a page border and a body border.
                    readPageBorders(parser, paraFormat);
                } else if (parser.equalsName("shd")) {
                    readShading(parser, paraFormat, 0);
                } else if (parser.equalsName("rPrChange")) {
                    if (parser instanceof org.kxml2.io.KXmlParser) {
                        // The tracked earlier run properties are buffered and compared after the
                        // run's own properties are stored.
                        rPrChangeNode = new app.xml.nodes.NodeListParser((org.kxml2.io.KXmlParser) parser, "rPrChange");
                    } else if (parser instanceof app.xml.nodes.NodeListParser) {
                        rPrChangeNode = new app.xml.nodes.NodeListParser((app.xml.nodes.NodeListParser) parser, "rPrChange");
                    }
                } else if (parser.equalsName("fitText")) {
                    String value = parser.getAttributeValueINS("val");
                    if (ParseUtil.hasText(value)) {
                        int width = 0;
                        if (colorParser.strictNamespace) {
                            width = (int) (ParseUtil.toFloat(value,
                                    0f) * 20);
                        } else {
                            width = NumberParser.parseInt(value, 0);
                        }
                        // fitText is stored only with a positive width, and its id only when
                        // non-zero.
                        if (width > 0) {
                            paraFormat.setFitTextWidth(width);
                            value = parser.getAttributeValueINS("id");
                            if (ParseUtil.hasText(value)) {
                                int id = NumberParser.parseInt(value, 0);
                                if (id != 0) {
                                    paraFormat.setFitTextId(id);
                                }
                            }
                        }
                    }
                } else if (parser.equalsName("glow")
                        || parser.equalsName("shadow")
                        || parser.equalsName("reflection")
                        || parser.equalsName("textOutline")
                        || parser.equalsName("textFill")
                        || parser.equalsName("props3d")) {
                    // Effect elements are buffered and applied together after the loop through the
                    // security context's applyEffects.
                    if (extNodes == null) {
                        extNodes = new Vector();
                    }
                    extNodes.add(new NodeListParser(parser,
                            parser.getNameINS()));
                } else if (!isDocDefaults) {
                    if (parser.equalsName("rStyle")) {
                        String value = parser.getAttributeValueINS("val");
                        if (ParseUtil.hasText(value)) {
                            int id = lookupStyleId(value);
                            // An unknown run style is ignored; a found one is recorded once in
                            // appliedStyles.
                            if (id > -1) {
                                if (storeRunStyle) {
                                    currentStyleId2 = id;
                                }
                                paraFormat.setStyleIndex(id);
                                if(!appliedStyles.contains(id)){
                                    appliedStyles.add(id);
                                }
                            }
                        }
                    } else if (parser.equalsName("highlight")) {
                        String value = parser.getAttributeValueINS("val");
                        if (ParseUtil.hasText(value)) {
                            paraFormat.setHighlight(colorParser.parseColor(value));
                        }
                    } else if (parser.equalsName("del")) {
                        // 删除修订
                        paraFormat.setRevision(createRevision(parser,
                                2,
                                new app.attrs.AttributeSet2(paraFormat.getSource())));
                    } else if (parser.equalsName("ins")) {
                        // 插入修订
                        paraFormat.setRevision(createRevision(parser, 1, new AttributeSet2(paraFormat.getSource())));
                    } else if (parser.equalsName("eastAsianLayout")) {
                        String value = parser.getAttributeValueINS("combine");
                        // Combined characters need combine="1" and a non-zero id; brackets are
                        // stored only when given.
                        if (ParseUtil.hasText(value) && "1".equals(value)) {
                            value = parser.getAttributeValueINS("id");
                            if (ParseUtil.hasText(value)) {
                                int id = NumberParser.parseInt(value, 0);
                                if (id != 0) {
                                    paraFormat.setCombineType(2);
                                    paraFormat.setCombineId(id);
                                    value = parser.getAttributeValueINS("combineBrackets");
                                    if(ParseUtil.hasText(value)){
                                        paraFormat.setCombineBrackets(color.DocUtil.toBrackets(value));
                                    }
                                }
                            }
                        }
                    } else if (parser.equalsName("rtl")) {
                        String value = parser.getAttributeValueINS("val");
                        if (!ParseUtil.hasText(value) || emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setRightToLeft(1);
                        }
                    } else if (parser.equalsName("cs")) {
                            // smartArt通过cs标签的typeface设置复杂字体
                            if(layoutContext != null && layoutContext.isJalsaLio()){
                                // Inside JalsaLio, cs carries a typeface instead of a toggle. The
                                // continue skips the script-type handling below.
                                String value = parser.getAttributeValueINS("typeface");
                                if (ParseUtil.hasText(value)) {
                                    paraFormat.setComplexFont(value);
                                }
                                continue;
                            }

                        String value = parser.getAttributeValueINS("val");
                        // cs without val, or with a true val, sets script type 2.
                        if (!ParseUtil.hasText(value) || emo.uof.handlers.NameUtils.parseBoolean(value)) {
                            paraFormat.setScriptType(2);
                        }
                    }
                }
            }
        }
        // Outside doc defaults the builder's source moves to formatSet, the builder is reset,
        // effects are applied, and then the tracked change is compared with the result.
        if (!isDocDefaults) {
            formatSet.setSource(paraFormat.getSource());
            paraFormat.reset();
            colorParser.getSecurityContext().applyEffects(extNodes, layoutEngine,
                    formatSet, context.currentContainer);
            if (rPrChangeNode != null) {
                parseRunPropertiesChange(rPrChangeNode, formatSet);
            }
        } else {
            // For doc defaults the effects go through a temporary set whose attributes are merged
            // back, so they stay in the builder with the rest.
            app.attrs.AttributeSet2 set = new app.attrs.AttributeSet2(paraFormat.getSource());
            colorParser.getSecurityContext().applyEffects(extNodes, layoutEngine, set,
                    context.currentContainer);
            paraFormat.applyAttributes(set.getRawAttributes(charset));
        }
    }

    /**
     * Handles pPrChange: reads the earlier paragraph properties into a fresh set and, when they
     * differ from formatSet, stores them through document2 and attaches them to formatSet with
     * attribute 16362 and the revision ids of type 17.
     */
    private void parseParagraphProperties(XmlPullParser parser,
                                          app.attrs.AttributeSet2 formatSet) throws Exception {
        app.attrs.AttributeSet2 paraProps = new AttributeSet2(DefaultValues.DEFAULT);
        // 段落格式修订
        int[] rsid = createRevision(parser,
                17, formatSet);
        String startTag = parser.getNameINS();

        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.equalsName(startTag)) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG
                    && parser.equalsName("pPr")) {
                readParagraphProps(parser, paraProps, null, false, false);
            }
        }
        // Earlier properties that name no style get style index 0, so the comparison does not see
        // a style difference from a missing value.
        if (!SprmUtil.hasSprm(paraProps, -307, this.charset)) {
            this.layoutEngine.setStyleIndex(paraProps, 0);
        }

        short[] oldAttr = formatSet.getRawAttributes(charset);
        short[] newAttr = paraProps.getRawAttributes(charset);
        app.attrs.AttributeSet2 result = SprmUtil.diff(
                oldAttr, newAttr, charset);
        // An empty diff means the change records nothing new, and formatSet is left as it was,
        // without revision ids.
        if (result.size() != 0) {
            SprmUtil.setAttribute(formatSet,
                    16362, document2
                            .store(newAttr,
                                    268435469));
            this.layoutEngine.setIntArray(formatSet, rsid);
        }
    }

    /**
     * Handles rPrChange the same way as parseParagraphProperties, with revision type 12 and the
     * inner rPr read through parseRunProperties.
     */
    private void parseRunPropertiesChange(XmlPullParser parser,
                                          app.attrs.AttributeSet2 formatSet) throws Exception {
        app.attrs.AttributeSet2 runProps = new AttributeSet2(DefaultValues.DEFAULT);
        // 字符格式修订
        int[] rsid = createRevision(parser,
                12, formatSet);
        String startTag = parser.getNameINS();

        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.equalsName(startTag)) {
                break;
            } else if (parser.getEventType() == XmlPullParser.START_TAG
                    && parser.equalsName("rPr")) {
                parseRunProperties(parser, runProps, false, false);
            }
        }
        short[] oldAttr = formatSet.getRawAttributes(charset);
        short[] newAttr = runProps.getRawAttributes(charset);
        app.attrs.AttributeSet2 result = SprmUtil.diff(
                oldAttr, newAttr, charset);
        if (result.size() != 0) {
            SprmUtil.setAttribute(formatSet,
                    16362, document2
                            .store(newAttr,
                                    268435470));
            this.layoutEngine.setIntArray(formatSet, rsid);
        }
    }

    /**
     * Registers a revision of the given type with its author and time in the revision tracker and
     * returns the tracker's ids. It also sets autoSpaced, which applyDocumentState reads. A
     * missing date uses the current time and a missing author "unKnown".
     */
    protected int[] createRevision(XmlPullParser parser, int type,
                                    app.attrs.AttributeSet2 formatSet) {
        autoSpaced = true;
        long date = 0;
        String value = parser.getAttributeValueINS("date");
        if (value != null) {
            date = ParseUtil.parseDate(value);
        } else {
            // 无时间信息，默认为当前时间
            date = System.currentTimeMillis();
        }

        String author = parser.getAttributeValueINS("author");
        if (author == null) {
            author = "unKnown";
        }

        return charset.getRevisionTracker().addRevision(false,
                layoutEngine.getRevisions(formatSet), author, type, date);

    }

	/**
	 * Style id hashes in file order; with indexTable it holds the styles still waiting to be
	 * resolved.
	 */
	private IntList altMapping;

	/**
	 * Style id hash to its buffered style node; an entry is removed once resolved, so a later call
	 * finds it gone and returns at once.
	 */
	private IntObjectTable indexTable;

	/**
	 * Index of the paragraph style marked w:default.
	 */
	protected int columnStyle;

	/**
	 * Numbering style hash to the numId named in its pPr.
	 */
	protected IntObjectTable numIdTable = new IntObjectTable(12);

	protected IntObjectTable tableStyles = new IntObjectTable(12);

	/**
	 * Style indices of styles with a locked element, plus latent ones added by markLockedStyles.
	 */
	private IntList lockedStyles = new IntList();

	/**
	 * Built-in style indices locked by latentStyles.
	 */
	private IntList latentLockedIds = new IntList();

	private ImportOptions importOptions;

	/**
	 * Creates the default bullet list used by JalsaLio numbering: a list stub at index
	 * document.getFlags(52), which becomes cachedIndex, and nine bullet levels in slots 53 to 61.
	 */
	public void initDefaults() {
		ParagraphStub stub = new ParagraphStub();
		stub.setFlagBit6(false);
		stub.setLowNibble((byte) 0);
		cachedIndex = document.getFlags(52);
		stub.setLevel(cachedIndex);
		document.setAt(52, cachedIndex, stub);
		AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
		layoutEngine.setFontName(attrs, ColorPalette2.getDefaultFontName());
		short[] attrArray = attrs.getRawAttributes(charset);
		char[] bulletChars = new char[] { '\u2022' };
		byte[] rawBytes = new byte[9];
		Paragraph bullet;
		// All nine levels share the same raw byte array and run attribute array; level i gets
		// indent and align position 9 × i, so level 2 has 18.
		for (int i = 0; i < 9; ++i) {
			bullet = new Paragraph();
			bullet.setRawBytes(rawBytes);
			// Kind 23 is the kind readLevel also gives picture bullets.
			bullet.setKind((byte) 23);
			bullet.setText(bulletChars);
			bullet.setTabStops(attrArray);
			bullet.setIndent(9 * i);
			bullet.setAlignPosition(9 * i);
			bullet.setAlignment((byte) 1);
			bullet.setFlagBit2(true);
			document.setAt(53 + i, cachedIndex, bullet);
		}
	}

	/**
	 * Height of one character line in the builder: font size × line scale + 2 × extra spacing.
	 * Size 12, scale 1 and extra 0.5 give 13; a negative or NaN result becomes 0 because the test
	 * is !(gap > 0).
	 */
	private float computeLineHeight(ColumnLayout layout) {
		float gap;
		gap = (layout.getFontSize()) * layout.getLineScale();
		gap = gap + 2 * layout.getExtraSpacing();
		if (!(gap > 0)) {
			gap = 0.0f;
		}
		return gap;
	}

	// Maps a name, by the hash of its lower-case form, to its numeric code.
	private byte styleIdFor(String name) {
		if (!ColorParser.hasText(name)) {
			return 0;
		} else {
			int hash = name.toLowerCase().hashCode();
			// The hash ranges keep each lookup to a handful of comparisons; a name without a match
			// gives 0, the same as an empty name.
			return (byte) (hash < -1600000000 ? (
				hash == -1646440805 ? 1 :
				hash == -2012064672 ? 37 :
				hash == -1710689737 ? 28 :
				hash == -2100048911 ? 53 :
				hash == -2087776684 ? 17 :
				hash == -2040497888 ? 48 :
				hash == -2040193998 ? 46 :
				hash == -2020062808 ? 16 :
				hash == -1872586609 ? 10 :
				hash == -1602215282 ? 50 :
				0) :
				hash < -700000000 ? (
				hash == -1377934078 ? 23 :
				hash == -1452313820 ? 27 :
				hash == -1439488498 ? 29 :
				hash == -1378221703 ? 22 :
				hash == -1369720252 ? 38 :
				hash == -1253209782 ? 24 :
				hash == -1211578562 ? 39 :
				hash == -1206994319 ? 5 :
				hash == -931383113 ? 34 :
				hash == -711493852 ? 11 :
				0) :
				hash < 100000000 ? (
				hash == -258913689 ? 4 :
				hash == 3387192 ? 127 :
				hash == -630451304 ? 21 :
				hash == -381424492 ? 41 :
				hash == -154021835 ? 43 :
				hash == -24898382 ? 56 :
				hash == 103195 ? 8 :
				hash == 70720649 ? 36 :
				hash == 92825271 ? 12 :
				0) :
				hash < 760000000 ? (
				hash == 319159112 ? 3 :
				hash == 447571046 ? 14 :
				hash == 100475871 ? 13 :
				hash == 432114765 ? 6 :
				hash == 704253378 ? 32 :
				hash == 713433797 ? 31 :
				hash == 752035653 ? 25 :
				hash == 753420663 ? 42 :
				hash == 126023982 ? 54 :
				0) :
				hash < 1100000000 ? (
				hash == 770799429 ? 52 :
				hash == 796648594 ? 45 :
				hash == 796648595 ? 47 :
				hash == 866567326 ? 30 :
				hash == 878871488 ? 20 :
				hash == 945843512 ? 51 :
				hash == 969940814 ? 58 :
				hash == 978275567 ? 59 :
				hash == 1060742686 ? 44 :
				0) :
				hash < 2100000000 ? (
				hash == 1542263633 ? 0 :
				hash == 1244405660 ? 2 :
				hash == 1126197775 ? 55 :
				hash == 1150312222 ? 7 :
				hash == 1417324800 ? 35 :
				hash == 1679385280 ? 57 :
				hash == 1776452279 ? 26 :
				hash == 1858119158 ? 18 :
				hash == 1885018146 ? 33 :
				hash == 2055419488 ? 49 :
				0) :
				0);
		}
	}

	/**
	 * Builds an empty level with a 9-byte placeholder array and no text; readAbstractNum, readNum
	 * and copyListLevels use it when a level has no earlier definition.
	 */
	private Paragraph createStyleEntry(int level) {
		Paragraph entry = new Paragraph(0);
		byte[] rawBytes = new byte[9];
		entry.setRawBytes(rawBytes);
		entry.setText(new char[0]);
		// A level above 0 restarts after that level, so createStyleEntry(2) restarts when level 2
		// is used.
		if (level > 0) {
			// Levels of 0 or below leave the restart level and restart flag unset.
			entry.setRestartLevel((byte) level);
			entry.setRestart(true);
		}

		entry.setFlagBit2(true);
		entry.setFlagBit4(true);
		return entry;
	}

	/**
	 * Reduces value to 16 bits and folds it back into [-limit, limit]: with limit 31680, 65000
	 * becomes -536 and -40000 becomes 25536; with limit 21600, 40000 folds to -25536, still
	 * outside, and becomes 0.
	 */
	protected int clampOffset(int value, int limit) {
		value %= 65536;
		if (value < -limit) {
			value += 65536;
			if (value > limit) {
				value = 0;
			}
		} else if (value > limit) {
			value -= 65536;
			if (value < -limit) {
				value = 0;
			}
		}

		return value;
	}

	/**
	 * Looks up a style by the hash of its id; missing or negative entries give -1.
	 */
	protected int lookupStyleId(String name) {
		Integer index = (Integer) headerList.get(name.hashCode());
		return index != null && index.intValue() >= 0 ? index : -1;
	}

	/**
	 * Buffers every style element of the styles part, reads docDefaults and latentStyles at once,
	 * and then takes numbering styles out of the buffer. Resolution happens later, in
	 * resolveStyles.
	 */
	protected void parseStylesFile(String path) {
		try {
			KXmlParser parser = new KXmlParser();
			FileInputStream input = new FileInputStream(path);
			parser.setInput(input, "UTF-8");
			altMapping = new IntList();
			indexTable = new IntObjectTable();

			while (parser.next() != 1) {
				if (parser.getEventType() == 2) {
					NodeListParser styleParser;
					if (parser.equalsName("style")) {
						styleParser = new NodeListParser(parser, "style");
						// A style without styleId is registered under each of its name values
						// instead; one with neither is dropped.
						if (!this.registerStyle(styleParser, styleParser.getAttributeValueINS("styleId"))) {
							LinkedList nodes = styleParser.getNodes();
							int size = nodes.size();

							for (int i = 0; i < size; ++i) {
								XmlNode node = (XmlNode) nodes.get(i);
								if (node.getType() == 2 && node.getLocalName().equals("name")) {
									this.registerStyle(styleParser, node.getAttributeValueINS("val"));
								}
							}
						}
					} else if (parser.equalsName("docDefaults")) {
						this.parseDocDefaults(parser);
					} else if (parser.equalsName("latentStyles")) {
						this.parseLatentStyles(parser);
					}
				}
			}

			parser.close();

			int position = 0;

			// a numbering style is removed from the lists, so the next one moves to the same position
			while (position < indexTable.size()) {
				if (this.applyNumbering(position)) {
					++position;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * defLockedState on locks the first count built-in indices, capped at 4094. Each lsdException
	 * then locks or unlocks one built-in index: its name is looked up with the true flag and, when
	 * that gives 4094, with false; only results in 0..4093 are used.
	 */
	private void parseLatentStyles(KXmlParser parser) throws Exception {
		String lockedState = parser.getAttributeValue("w:defLockedState");
		int index;
		int count;
		if (NameUtils.parseBoolean(lockedState)) {
			count = Math.min(NumberParser.parseInt(parser.getAttributeValue("w:count"), 0), 4094);

			for (index = 0; index < count; ++index) {
				this.latentLockedIds.add(index);
			}
		}

		String elementName = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(elementName)) {
			if (parser.getEventType() == 2 && parser.equalsName("lsdException")) {
				String name = parser.getAttributeValue("w:name");
				String locked = parser.getAttributeValue("w:locked");
				if (ColorParser.hasText(name) && ColorParser.hasText(locked)) {
					index = NameUtils.builtInStyleIndex(name.hashCode(), true);
					if (index == 4094) {
						index = NameUtils.builtInStyleIndex(name.hashCode(), false);
					}

					if (index >= 0 && index < 4094) {
						if (NameUtils.parseBoolean(locked)) {
							if (!this.latentLockedIds.contains(index)) {
								this.latentLockedIds.add(index);
							}
						} else {
							this.latentLockedIds.removeValue(index);
						}
					}
				}
			}
		}
	}

	/**
	 * Turns the latent built-in indices into style indices and adds them to the styles locked by
	 * resolveStyle, without duplicates; it needs resolveStyles to have run, and stores nothing
	 * when the list is empty.
	 */
	protected void markLockedStyles() {
		int count = this.latentLockedIds.size();

		for (int i = 0; i < count; ++i) {
			int styleIndex = this.layoutEngine.toStyleIndex(this.latentLockedIds.get(i));
			if (styleIndex >= 0 && !this.lockedStyles.contains(styleIndex)) {
				this.lockedStyles.add(styleIndex);
			}
		}

		if (this.lockedStyles.size() > 0) {
			this.fontData.setLockedStyles(this.lockedStyles.toArray());
		}
	}

	/**
	 * Resolves every buffered style in file order, then writes names and next-style links. Styles
	 * already resolved through a basedOn or link chain are skipped, since their buffer entry is
	 * gone.
	 */
	protected void resolveStyles() throws Exception {
		if (indexTable != null) {
			int count = this.indexTable.size();

			for (int i = 0; i < count; ++i) {
				this.resolveStyle(i, count, false);
			}

			this.writeStyleNames();
		}

	}

	/**
	 * Buffers a style under the hash of styleId; returns false when the id has no text, so the
	 * caller can try the style's names.
	 */
	private boolean registerStyle(NodeListParser styleParser, String styleId) {
		if (ColorParser.hasText(styleId)) {
			int hash = styleId.hashCode();
			altMapping.add(hash);
			indexTable.put(hash, styleParser);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads rPrDefault and pPrDefault into paraFormat, which keeps accumulating across both, then
	 * saves the result as currentStyleKey and clears the builder.
	 */
	private void parseDocDefaults(KXmlParser parser) throws Exception {
		String elementName = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(elementName)) {
			if (parser.getEventType() == 2) {
				if (parser.equalsName("rPrDefault")) {
					this.parseRunDefaults(parser);
				} else if (parser.equalsName("pPrDefault")) {
					this.parseParaDefaults(parser);
				}
			}
		}

		if (this.hasDocDefaults) {
			this.currentStyleKey = this.paraFormat.toArray();
			this.paraFormat.clear();
		}

	}

	private void parseRunDefaults(KXmlParser parser) throws Exception {
		String elementName = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(elementName)) {
			if (parser.getEventType() == 2 && parser.equalsName("rPr")) {
				// Only an rPr inside rPrDefault marks doc defaults as present; it is read with
				// isDocDefaults true so it stays in the builder.
				this.hasDocDefaults = true;
				this.parseRunProperties(parser, null, true, false);
			}
		}

	}

	private void parseParaDefaults(KXmlParser parser) throws Exception {
		String elementName = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(elementName)) {
			if (parser.getEventType() == 2 && parser.equalsName("pPr")) {
				// The pPr is read in style mode, which also leaves it in the builder for the
				// snapshot.
				this.hasDocDefaults = true;
				this.readParagraphProps(parser, null, null, true, false);
			}
		}

	}

	/**
	 * A buffered numbering style is consumed: the numId in its pPr/numPr is stored in numIdTable,
	 * the style leaves both buffers, and false tells the caller to stay at the same position.
	 * Other types, and positions whose style is gone, return true.
	 */
	private boolean applyNumbering(int position) throws Exception {
		int styleHash = this.altMapping.get(position);
		NodeListParser styleParser = (NodeListParser) this.indexTable.get(styleHash);
		if (styleParser == null) {
			return true;
		} else {
			String type = styleParser.getAttributeValue("w:type");
			if (ColorParser.hasText(type) && "numbering".equals(type)) {
				String elementName = styleParser.getNameINS();

				while (styleParser.next() != 3 || !styleParser.equalsName(elementName)) {
					if (styleParser.getEventType() == 2 && styleParser.equalsName("pPr")) {
						while (styleParser.next() != 3 || !styleParser.equalsName("pPr")) {
							if (styleParser.getEventType() == 2 && styleParser.equalsName("numPr")) {
								while (styleParser.next() != 3 || !styleParser.equalsName("numPr")) {
									if (styleParser.getEventType() == 2 && styleParser.equalsName("numId")) {
										String numId = styleParser.getAttributeValue("w:val");
										if (ColorParser.hasText(numId)) {
											this.numIdTable.put(styleHash, numId);
										}
									}
								}
							}
						}
					}
				}

				this.altMapping.removeAt(position);
				this.indexTable.remove(styleHash);
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Resolves the style at position in altMapping: assigns its index, builds its attribute array
	 * in paraFormat and stores it, resolving basedOn and link targets first by recursion. Returns
	 * false for table styles and, when linkedOnly is set, for character styles, so a link only
	 * shares an index with a paragraph style.
	 */
	private boolean resolveStyle(int position, int count, boolean linkedOnly) throws Exception {
		if (position >= 0 && position < count) {
			int styleHash = this.altMapping.get(position);
			NodeListParser styleParser = (NodeListParser) this.indexTable.get(styleHash);
			if (styleParser == null) {
				return true;
			} else {
				LinkedList nodes = styleParser.getNodes();
				StyleEntry entry = new StyleEntry();
				String type = styleParser.getAttributeValue("w:type");
				if (ColorParser.hasText(type)) {
					if ("character".equals(type)) {
						if (linkedOnly) {
							return false;
						}

						entry.isCharacter = true;
					} else if ("table".equals(type)) {
						XmlNode node;
						StyleSet tableStyle = new StyleSet(app);
						int index = 0;

						for (int size = nodes.size(); index < size; ++index) {
							node = (XmlNode) nodes.get(index);
							if (node.getType() == 2 && node.getLocalName().equals("basedOn")) {
								String basedOn = node.getAttributeValueINS("val");
								if (ColorParser.hasText(basedOn)) {
									int basedOnHash = basedOn.hashCode();
									if (basedOnHash != styleHash) {
										int basedOnIndex = this.altMapping.indexOf(basedOnHash);
										if (basedOnIndex >= 0) {
											this.resolveStyle(basedOnIndex, count, false);
											StyleSet parentStyle = (StyleSet) this.tableStyles.get(basedOnHash);
											if (parentStyle != null) {
												tableStyle = parentStyle.copy(this.app);
											}
										}
									}
								}
								break;
							}
						}

						this.parseStyle(styleParser, styleHash, tableStyle);
						this.indexTable.remove(styleHash);
						return false;
					}
				}

				boolean custom = false;
				String customAttr = styleParser.getAttributeValue("w:customStyle");
				if (ColorParser.hasText(customAttr) && "1".equals(customAttr)) {
					custom = true;
				}

				boolean isDefault = false;
				String defaultAttr = styleParser.getAttributeValue("w:default");
				if (ColorParser.hasText(defaultAttr) && "1".equals(defaultAttr)) {
					isDefault = true;
				}

				// styleIndex starts at maxLevel, the first index for styles that are not built in.
				int styleIndex = this.maxLevel;
				short[] styleArray = null;
				XmlNode node;
				int index;
				int size;
				if (entry.isCharacter) {  // a linked character style takes the index of its paragraph style
					size = nodes.size();

					for (index = 0; index < size; ++index) {
						node = (XmlNode) nodes.get(index);
						if (node.getType() == 2 && node.getLocalName().equals("link")) {
							String link = node.getAttributeValueINS("val");
							if (ColorParser.hasText(link)) {
								int linkHash = link.hashCode();
								if (linkHash != styleHash) {
									int linkIndex = this.altMapping.indexOf(linkHash);
									// The link is followed only when the target resolves as a
									// paragraph style; this character style then shares its index
									// and stores nothing of its own.
									if (linkIndex >= 0 && this.resolveStyle(linkIndex, count, true)) {
										this.headerList.put(styleHash, this.headerList.get(linkHash));
										this.indexTable.remove(styleHash);
										return true;
									}
								}
							}
							break;
						}
					}
				}

				boolean hasFormat = false;
				MathFont paraProps = null;
				index = 0;

				// basedOn is found by scanning the buffered nodes before any parsing, so the
				// recursive call finishes and clears paraFormat before this style starts to fill
				// it.
				for (size = nodes.size(); index < size; ++index) {
					node = (XmlNode) nodes.get(index);
					if (node.getType() == 2 && node.getLocalName().equals("basedOn")) {
						String basedOn = node.getAttributeValueINS("val");
						if (ColorParser.hasText(basedOn)) {
							int basedOnHash = basedOn.hashCode();
							if (basedOnHash != styleHash) {
								int basedOnIndex = this.altMapping.indexOf(basedOnHash);
								if (basedOnIndex >= 0) {
									this.resolveStyle(basedOnIndex, count, false);
									hasFormat = true;
									// The builder inherits by index through setBasedOn, and a copy
									// of the parent's frame is taken so this style can change it
									// without touching the parent.
									this.paraFormat.setBasedOn((Integer) this.headerList.get(basedOnHash));
									paraProps = (MathFont) this.advanceTable.get(basedOnHash);
									if (paraProps != null) {
										paraProps = MathFont.copy(paraProps);
									}
								}
							}
						}
						break;
					}
				}

				// A paragraph style without basedOn starts from the doc defaults snapshot,
				// normalised into the builder.
				if (!hasFormat && !entry.isCharacter && this.hasDocDefaults) {
					hasFormat = true;
					this.paraFormat.load(this.currentStyleKey);
					DocUtil.normalize(this.paraFormat.getAttrs(), this.paraFormat);
				}

				boolean hasName = false;
				boolean hasAliases = false;
				String aliases = null;
				boolean locked = false;
				String elementName = styleParser.getNameINS();

				while (styleParser.next() != 3 || !styleParser.equalsName(elementName)) {
					if (styleParser.getEventType() == 2) {
						if (styleParser.equalsName("name")) {
							String name = styleParser.getAttributeValueINS("val");
							if (ColorParser.hasText(name)) {
								hasName = true;
								entry.name = name;
								// Custom styles skip the built-in lookup, 4094 meaning none.
								// Built-in 65 takes index 10, 0 to 9 keep their number with 1 to 9
								// setting the heading level, and others take the next free index:
								// built-in 3 gives index 3 and heading level 3.
								int builtIn = custom ? 4094 : NameUtils.builtInStyleIndex(name.hashCode(), !entry.isCharacter);

								if (builtIn >= 0 && builtIn < 4094) {
									hasFormat = true;
									this.paraFormat.setAttr(-271, builtIn);
									if (builtIn == 65) {
										styleIndex = 10;
									} else if (builtIn >= 0 && builtIn <= 9) {
										styleIndex = builtIn;
										if (builtIn >= 1 && builtIn <= 9) {
											this.paraFormat.setHeadingLevel(builtIn);
										}

										if (styleIndex == this.paraFormat.getHeadingLevel()) {
											this.paraFormat.removeAttr(-307);
										}
									} else {
										styleIndex = this.maxLevel++;
									}
								} else {
									styleIndex = this.maxLevel++;
								}
							}
						} else if (styleParser.equalsName("aliases")) {
							String value = styleParser.getAttributeValueINS("val");
							if (ColorParser.hasText(value)) {
								hasAliases = true;
								aliases = "," + value;
							}
						} else if (styleParser.equalsName("next")) {
							String value = styleParser.getAttributeValueINS("val");
							if (ColorParser.hasText(value)) {
								entry.nextStyle = value.hashCode();
							}
						} else if (styleParser.equalsName("autoRedefine")) {
							entry.autoRedefine = true;
						} else if (styleParser.equalsName("pPr")) {
							hasFormat = true;
							// Style pPr is read in style mode, so it stays in the builder and
							// returns the frame; style rPr passes isDocDefaults true for the same
							// reason.
							paraProps = this.readParagraphProps(styleParser, null, paraProps, true, false);
						} else if (styleParser.equalsName("rPr")) {
							hasFormat = true;
							this.parseRunProperties(styleParser, null, true, false);
						} else if (styleParser.equalsName("locked")) {
							locked = true;
						}
					}
				}

				// A style without a name is called Style and gets a new index.
				if (!hasName) {
					entry.name = "Style";
					styleIndex = this.maxLevel++;
				}

				if (locked) {
					this.lockedStyles.add(styleIndex);
				}

				if (paraProps != null) {
					hasFormat = true;
					// The frame goes into the builder and into advanceTable, where basedOn
					// children and paragraphs referencing this style copy it.
					this.paraFormat.setParagraphProps(DocUtil.toProps(paraProps));
					this.advanceTable.put(styleHash, paraProps);
				}

				if (hasFormat) {
					styleArray = this.paraFormat.toArray();
					entry.attributes.setAttributes(styleArray);
					this.paraFormat.clear();
					// Style 0 also sets defaultCharSpacing to size × line scale + 2 × attribute
					// -293 / 100.
					if (styleIndex == 0) {
						this.defaultCharSpacing = this.layoutEngine.fontSizeOf(entry.attributes) * this.layoutEngine.lineScaleOf(entry.attributes) + 2 * this.layoutEngine.intAttrOf(entry.attributes, -293) / 100.0F;
					}
				}

				if (hasAliases) {
					String baseName = entry.name;
					// Aliases are appended after a comma: Title with aliases T gives Title,T.
					entry.name = baseName + aliases;
				}

				if (!entry.isCharacter && isDefault) {
					this.columnStyle = styleIndex;
				}

				// Slot 50 uses index + 2 because entries 0 and 1 hold the names and the applied
				// styles.
				if (styleArray != null) {
					this.paraFormat.styleTable.put(styleIndex, styleArray);
					this.document.setAt(50, styleIndex + 2, styleArray);
				}

				this.headerList.put(styleHash, styleIndex);
				// A numbering level that named this style in its pStyle gets the style index as
				// its outline level.
				if (this.glyphTable != null) {
					int[] listRef = (int[]) this.glyphTable.get(styleHash);
					if (listRef != null) {
						Paragraph para = (Paragraph) this.document.getAt(53 + listRef[1], listRef[0]);
						para.setOutlineLevel(styleIndex);
					}
				}

				this.bitmapTable.put(styleIndex, entry);
				if (!this.mapping.contains(styleIndex)) {
					this.mapping.add(styleIndex);
				}

				// styleCount ends one past the highest index used, and sizes the names array in
				// writeStyleNames.
				if (this.styleCount < styleIndex + 1) {
					this.styleCount = styleIndex + 1;
				}

				this.indexTable.remove(styleHash);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Writes every resolved style's final attributes into slot 50 and the names array into slot
	 * (50, 0); next-style links are set in the attributes first.
	 */
	private void writeStyleNames() {
		int[] keys = this.bitmapTable.keys();
		// names has styleCount entries; indices without a style stay null.
		String[] names = new String[this.styleCount];
		int keyCount = keys.length;

		for (int k = 0; k < keyCount; ++k) {
			int styleIndex = keys[k];
			StyleEntry entry = (StyleEntry) this.bitmapTable.get(styleIndex);
			// the leading digit tells character or paragraph style and whether it redefines itself
			if (entry.isCharacter) {
				if (entry.autoRedefine) {
					// A paragraph style Title with autoRedefine becomes 3Title; a plain character
					// style Strong becomes 0Strong.
					entry.name = (new StringBuilder(String.valueOf(Integer.toString(2)))).append(entry.name).toString();
				} else {
					entry.name = (new StringBuilder(String.valueOf(Integer.toString(0)))).append(entry.name).toString();
				}
			} else if (entry.autoRedefine) {
				entry.name = (new StringBuilder(String.valueOf(Integer.toString(3)))).append(entry.name).toString();
			} else {
				entry.name = (new StringBuilder(String.valueOf(Integer.toString(1)))).append(entry.name).toString();
			}

			names[styleIndex] = entry.name;
			// A next style that is unknown or not stored points to the style itself.
			if (entry.nextStyle != -1) {
				Integer next = (Integer) this.headerList.get(entry.nextStyle);
				if (next != null && next >= 0 && this.bitmapTable.containsKey(next)) {
					this.layoutEngine.setAttr12(entry.attributes, next);
				} else {
					this.layoutEngine.setAttr12(entry.attributes, styleIndex);
				}
			} else {
				this.layoutEngine.setAttr12(entry.attributes, styleIndex);
			}

			this.document.setAt(50, styleIndex + 2, entry.attributes.buildArray(this.charset));
		}

		this.document.setAt(50, 0, names);
	}

	/**
	 * Index 0 is always marked applied; the sorted resolved indices go to context2 (19, 4) and the
	 * applied ones to slot (50, 1).
	 */
	protected void finishStyles() {
		if (!this.appliedStyles.contains(0)) {
			this.appliedStyles.add(0);
		}
		DocUtil.sortStyles(this.mapping);

		this.context2.setAt(19, 4, this.mapping.toArray());

		this.document.setAt(50, 1, this.appliedStyles.toArray());

	}

    protected boolean hasControl;

    /**
     * Table style hash to its parsed StyleSet.
     */
    protected IntObjectTable columnSpaces = new IntObjectTable(12);

    protected Vector tabStops = new Vector();

    protected Vector pageDimensions = new Vector();

    private int cellIndex;

    private Vector abstractNums;

      /**
       * Reads a table style into bubble and stores it in columnSpaces under fontId, the style
       * hash. Each tblStylePr fills the conditional entry for its type; unknown types are skipped.
       * The outer loop body runs once and returns.
       */
      private void parseStyle(NodeListParser parser, int fontId, StyleSet bubble) throws Exception {
         String endTag = parser.getNameINS();

         while(true) {
            while(parser.next() != 3 || !parser.equalsName(endTag)) {
               if(parser.getEventType() == 2) {
                  if(parser.equalsName("name")) {
                     String name = parser.getAttributeValueINS("val");
                     if(ColorParser.hasText(name)) {
                        // The name is kept as a code in styleCache, for getStyleValue.
                        this.styleCache.put(fontId, this.mapNumFmtCode(name.hashCode()));
                     }
                  } else if(parser.equalsName("tblPr")) {
                     this.parseTableProps(parser, bubble);
                  } else if(parser.equalsName("trPr")) {
                     this.parseRowProps(parser, bubble.baseStyle);
                  } else if(parser.equalsName("tcPr")) {
                     this.parseCellProps(parser, bubble.baseStyle.fontStyle);
                  } else if(parser.equalsName("pPr")) {
                     // When the doc defaults contain attribute -323 and a positive value from
                     // getBoldWeight, the indent is reset to 0 before the style's pPr is read.
                     if(this.hasDocDefaults && SprmUtil.contains(this.currentStyleKey, -323) && this.layoutEngine.getBoldWeight(this.currentStyleKey) > 0.0F) {
                        this.paraFormat.setIndent(0.0F);
                     }

                     this.readParagraphProps(parser, null, null, true, false);
                     // The pPr result is taken as raw sprms into colorRef and the builder reset,
                     // because style mode leaves it filled.
                     short[] sprms = this.paraFormat.getSprms();
                     bubble.baseStyle.colorRef = new AttributeSet2(sprms);
                     this.paraFormat.reset();
                  } else if(parser.equalsName("tblStylePr")) {
                     String type = parser.getAttributeValueINS("type");
                     if(ColorParser.hasText(type)) {
                        if("firstRow".equals(type)) {
                           bubble.extraStyle1 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle1);
                        } else if("lastRow".equals(type)) {
                           bubble.extraStyle2 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle2);
                        } else if("firstCol".equals(type)) {
                           bubble.extraStyle3 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle3);
                        } else if("lastCol".equals(type)) {
                           bubble.extraStyle4 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle4);
                        } else if("band1Vert".equals(type)) {
                           bubble.extraStyle5 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle5);
                        } else if("band2Vert".equals(type)) {
                           bubble.extraStyle6 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle6);
                        } else if("band1Horz".equals(type)) {
                           bubble.extraStyle7 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle7);
                        } else if("band2Horz".equals(type)) {
                           bubble.extraStyle8 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle8);
                        } else if("neCell".equals(type)) {
                           bubble.extraStyle9 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle9);
                        } else if("nwCell".equals(type)) {
                           bubble.extraStyle10 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle10);
                        } else if("seCell".equals(type)) {
                           bubble.extraStyle11 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle11);
                        } else if("swCell".equals(type)) {
                           bubble.extraStyle12 = new app.style.model.StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle12);
                        }
                     }
                  }
               }
            }

            // diagonal borders of the whole table are copied into every conditional style
            int diagDownStyle = bubble.baseStyle.fontStyle.diagDownStyle;
            // Values -2 and -1 are not copied; parseBorderSide stores -2 for none and nil.
            if(diagDownStyle != -2 && diagDownStyle != -1) {
               float diagDownWidth = bubble.baseStyle.fontStyle.diagDownWidth;
               Color diagDownColor = bubble.baseStyle.fontStyle.diagDownColor;
               if(bubble.extraStyle1 != null) {
                  bubble.extraStyle1.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle1.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle1.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle2 != null) {
                  bubble.extraStyle2.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle2.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle2.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle7 != null) {
                  bubble.extraStyle7.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle7.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle7.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle8 != null) {
                  bubble.extraStyle8.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle8.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle8.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle3 != null) {
                  bubble.extraStyle3.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle3.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle3.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle4 != null) {
                  bubble.extraStyle4.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle4.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle4.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle5 != null) {
                  bubble.extraStyle5.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle5.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle5.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle6 != null) {
                  bubble.extraStyle6.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle6.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle6.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle12 != null) {
                  bubble.extraStyle12.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle12.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle12.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle11 != null) {
                  bubble.extraStyle11.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle11.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle11.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle10 != null) {
                  bubble.extraStyle10.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle10.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle10.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle9 != null) {
                  bubble.extraStyle9.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle9.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle9.fontStyle.diagDownColor = diagDownColor;
               }
            }

            int diagUpStyle = bubble.baseStyle.fontStyle.diagUpStyle;
            if(diagUpStyle != -2 && diagUpStyle != -1) {
               float diagUpWidth = bubble.baseStyle.fontStyle.diagUpWidth;
               Color diagUpColor = bubble.baseStyle.fontStyle.diagUpColor;
               if(bubble.extraStyle1 != null) {
                  bubble.extraStyle1.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle1.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle1.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle2 != null) {
                  bubble.extraStyle2.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle2.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle2.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle7 != null) {
                  bubble.extraStyle7.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle7.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle7.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle8 != null) {
                  bubble.extraStyle8.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle8.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle8.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle3 != null) {
                  bubble.extraStyle3.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle3.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle3.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle4 != null) {
                  bubble.extraStyle4.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle4.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle4.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle5 != null) {
                  bubble.extraStyle5.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle5.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle5.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle6 != null) {
                  bubble.extraStyle6.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle6.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle6.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle12 != null) {
                  bubble.extraStyle12.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle12.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle12.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle11 != null) {
                  bubble.extraStyle11.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle11.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle11.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle10 != null) {
                  bubble.extraStyle10.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle10.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle10.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle9 != null) {
                  bubble.extraStyle9.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle9.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle9.fontStyle.diagUpColor = diagUpColor;
               }
            }

            this.columnSpaces.put(fontId, bubble);
            return;
         }
      }

      /**
       * Reads trPr and tcPr of one tblStylePr into entry; other children, such as pPr or rPr, are
       * passed over.
       */
      private void parseConditionalStyle(NodeListParser parser, app.style.model.StyleEntry entry) throws Exception {
         while(true) {
            if(parser.next() == 3 && parser.equalsName("tblStylePr")) {
               return;
            }

            if(parser.getEventType() == 2) {
               if(parser.equalsName("trPr")) {
                  this.parseRowProps(parser, entry);
               } else if(parser.equalsName("tcPr")) {
                  this.parseCellProps(parser, entry.fontStyle);
               }
            }
         }
      }

      /**
       * Reads tblPr into the base style; an exception is logged and ends the read with what was
       * set so far.
       */
      private void parseTableProps(NodeListParser parser, StyleSet bubble) {
         try {
            String value;
            while(true) {
               if(parser.next() == 3 && parser.equalsName("tblPr")) {
                  return;
               }

               if(parser.getEventType() == 2) {
                  if(parser.equalsName("jc")) {
                     value = parser.getAttributeValueINS("val");
                     if(ColorParser.hasText(value)) {
                        // Table alignment: left 0, center 1, right 2; other values keep the
                        // current setting.
                        if("left".equals(value)) {
                           bubble.baseStyle.startRow = 0;
                        } else if("center".equals(value)) {
                           bubble.baseStyle.startRow = 1;
                        } else if("right".equals(value)) {
                           bubble.baseStyle.startRow = 2;
                        }
                     }
                  } else if(parser.equalsName("tblInd")) {
                     value = parser.getAttributeValueINS("type");
                     // Only dxa widths are read; the indent is folded through clampOffset into
                     // ±21600 twips.
                     if(ColorParser.hasText(value) && "dxa".equals(value)) {
                        String width = parser.getAttributeValueINS("w");
                        if(ColorParser.hasText(width)) {
                           int indent;
                           // values given in points are turned into twips
                           if(this.colorParser.usePointUnits) {
                              indent = (int)(ColorParser.parseFloat(width, 0.0F) * 20.0F);
                           } else {
                              indent = NumberParser.parseInt(width, 0);
                           }

                           bubble.baseStyle.startLib = indent;
                           bubble.baseStyle.startLib = this.clampOffset(bubble.baseStyle.startLib, 21600);
                        }
                     }
                  } else if(parser.equalsName("tblBorders")) {
                     this.parseBorders(parser, bubble.baseStyle.textStyle, "tblBorders");
                  } else if(parser.equalsName("shd")) {
                     bubble.baseStyle.textStyle.shading = this.parseShading(parser);
                     if(bubble.baseStyle.textStyle.shading > -1) {
                        bubble.baseStyle.textStyle.hasShading = true;
                     }
                  } else if(parser.equalsName("tblCellSpacing")) {
                     value = parser.getAttributeValueINS("type");
                     if(ColorParser.hasText(value) && "dxa".equals(value)) {
                        String spacing = parser.getAttributeValueINS("w");
                        if(ColorParser.hasText(spacing)) {
                           // Cell spacing is capped at 31680 twips and has no lower bound.
                           bubble.baseStyle.index = NumberParser.parseInt(spacing, 0);
                           if(bubble.baseStyle.index > 31680) {
                              bubble.baseStyle.index = 31680;
                           }
                        }
                     }
                  } else if(parser.equalsName("tblCellMar")) {
                     this.parseCellMargins(parser, bubble.baseStyle);
                  } else if(parser.equalsName("tblLayout")) {
                     value = parser.getAttributeValueINS("type");
                     if(ColorParser.hasText(value) && "fixed".equals(value)) {
                        // A fixed layout clears visible; autofit or other values leave it.
                        bubble.baseStyle.visible = false;
                     }
                  } else if(parser.equalsName("tblStyleRowBandSize")) {
                     value = parser.getAttributeValueINS("val");
                     if(ColorParser.hasText(value)) {
                        bubble.attRow = NumberParser.parseInt(value, 0);
                     }
                  } else if(parser.equalsName("tblStyleColBandSize")) {
                     value = parser.getAttributeValueINS("val");
                     if(ColorParser.hasText(value)) {
                        bubble.attLib = NumberParser.parseInt(value, 0);
                     }
                  }
               }
            }
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }

      }

      /**
       * Margin sides: top 0, left or start 1, bottom 2, right or end 3.
       */
      private void parseCellMargins(NodeListParser parser, app.style.model.StyleEntry entry) throws Exception {
         while(true) {
            if(parser.next() == 3 && parser.equalsName("tblCellMar")) {
               return;
            }

            if(parser.getEventType() == 2) {
               if(parser.equalsName("top")) {
                  this.parseCellMarginValue(parser, 0, entry);
               } else if(!parser.equalsName("left") && !parser.equalsName("start")) {
                  if(parser.equalsName("bottom")) {
                     this.parseCellMarginValue(parser, 2, entry);
                  } else if(parser.equalsName("right") || parser.equalsName("end")) {
                     this.parseCellMarginValue(parser, 3, entry);
                  }
               } else {
                  this.parseCellMarginValue(parser, 1, entry);
               }
            }
         }
      }

      /**
       * Only dxa values count; they are clamped to 0..31680 twips and stored × 50, so 108 becomes
       * 5400.
       */
      private void parseCellMarginValue(NodeListParser parser, int side, app.style.model.StyleEntry entry) {
         String type = parser.getAttributeValueINS("type");
         if(ColorParser.hasText(type) && "dxa".equals(type)) {
            String width = parser.getAttributeValueINS("w");
            if(ColorParser.hasText(width)) {
               int margin;
               if(this.colorParser.usePointUnits) {
                  margin = (int)(ColorParser.parseFloat(width, 0.0F) * 20.0F);
               } else {
                  margin = NumberParser.parseInt(width, 0);
               }

               if(margin > 31680) {
                  margin = 31680;
               } else if(margin < 0) {
                  margin = 0;
               }

               margin *= 50;
               if(side == 0) {
                  entry.weight = margin;
               } else if(side == 1) {
                  entry.size = margin;
               } else if(side == 2) {
                  entry.spacing = margin;
               } else if(side == 3) {
                  entry.offset = margin;
               }
            }
         }

      }

      /**
       * tblHeader sets bold and cantSplit clears enabled on the entry; an exception is logged and
       * ends the read.
       */
      private void parseRowProps(NodeListParser parser, app.style.model.StyleEntry entry) {
         try {
            while(true) {
               if(parser.next() == 3 && parser.equalsName("trPr")) {
                  return;
               }

               if(parser.getEventType() == 2) {
                  if(parser.equalsName("tblHeader")) {
                     entry.bold = true;
                  } else if(parser.equalsName("cantSplit")) {
                     entry.enabled = false;
                  }
               }
            }
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }
      }

      /**
       * Reads a tcPr into the cell style until its own end tag; an exception is logged and ends
       * the read.
       */
      private void parseCellProps(NodeListParser parser, EffectStyle style) {
         try {
            String value;
            String endTag = parser.getNameINS();

            while(true) {
               if(parser.next() == 3 && parser.equalsName(endTag)) {
                  return;
               }

               if(parser.getEventType() == 2) {
                  if(parser.equalsName("vAlign")) {
                     value = parser.getAttributeValueINS("val");
                     if(ColorParser.hasText(value)) {
                        if("top".equals(value)) {
                           style.hasVAlign = true;
                           style.vAlign = 0;
                        } else if("center".equals(value)) {
                           style.hasVAlign = true;
                           style.vAlign = 1;
                        } else if("bottom".equals(value)) {
                           style.hasVAlign = true;
                           style.vAlign = 2;
                        }
                     }
                  } else if(parser.equalsName("tcBorders")) {
                     this.parseBorders(parser, style, "tcBorders");
                  } else if(parser.equalsName("shd")) {
                     style.shading = this.parseShading(parser);
                     if(style.shading > -1) {
                        style.hasShading = true;
                     }
                  } else if(parser.equalsName("tcMar")) {
                     this.parseTcMargins(parser, style, "tcMar");
                  } else if(parser.equalsName("noWrap")) {
                     // noWrap turns off both wrapping and fitting the width.
                     style.wrapEnabled = false;
                     style.fitWidth = false;
                  }
               }
            }
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }
      }

      /**
       * Same side mapping as parseCellMargins, written into a cell style.
       */
      private void parseTcMargins(XmlPullParser parser, CellStyle2 style, String endTag) throws Exception {
         while(true) {
            if(parser.next() == 3 && parser.equalsName(endTag)) {
               return;
            }

            if(parser.getEventType() == 2) {
               if(parser.equalsName("top")) {
                  this.parseTcMarginValue(parser, 0, style);
               } else if(!parser.equalsName("left") && !parser.equalsName("start")) {
                  if(parser.equalsName("bottom")) {
                     this.parseTcMarginValue(parser, 2, style);
                  } else if(parser.equalsName("right") || parser.equalsName("end")) {
                     this.parseTcMarginValue(parser, 3, style);
                  }
               } else {
                  this.parseTcMarginValue(parser, 1, style);
               }
            }
         }
      }

      /**
       * Same clamping and × 50 scale as parseCellMarginValue; each side also sets its has flag.
       */
      private void parseTcMarginValue(XmlPullParser parser, int side, CellStyle2 style) {
         String type = parser.getAttributeValueINS("type");
         if(ColorParser.hasText(type) && "dxa".equals(type)) {
            String width = parser.getAttributeValueINS("w");
            if(ColorParser.hasText(width)) {
               int margin;
               if(this.colorParser.usePointUnits) {
                  margin = (int)(ColorParser.parseFloat(width, 0.0F) * 20.0F);
               } else {
                  margin = NumberParser.parseInt(width, 0);
               }

               if(margin > 31680) {
                  margin = 31680;
               } else if(margin < 0) {
                  margin = 0;
               }

               margin *= 50;
               if(side == 0) {
                  style.hasTopMargin = true;
                  style.topMargin = margin;
               } else if(side == 1) {
                  style.hasLeftMargin = true;
                  style.leftMargin = margin;
               } else if(side == 2) {
                  style.hasBottomMargin = true;
                  style.bottomMargin = margin;
               } else if(side == 3) {
                  style.hasRightMargin = true;
                  style.rightMargin = margin;
               }
            }
         }

      }

      /**
       * Encodes val, color and fill into a shading index through CellAttributes3.encodeEffect;
       * callers treat a result above -1 as shading present.
       */
      public int parseShading(XmlPullParser parser) {
         int pattern = 0;
         Color color = null;
         Color fill = null;
         String value = parser.getAttributeValue("w:val");
         if(ColorParser.hasText(value)) {
            pattern = this.parseShadingPattern(value);
         }

         value = parser.getAttributeValue("w:color");
         if(ColorParser.hasText(value)) {
            color = this.colorParser.parseColor(value);
         }

         value = parser.getAttributeValue("w:fill");
         if(ColorParser.hasText(value)) {
            fill = this.colorParser.parseColor(value);
         }

         return CellAttributes3.encodeEffect(this.document2, 268435479, -1, pattern, -1, null, color, -1, null, fill, 0);
      }

      /**
       * Side codes: top 0, left or start 1, bottom 2, right or end 3, insideH 4, insideV 5, tl2br
       * 6, tr2bl 7.
       */
      private void parseBorders(XmlPullParser parser, EffectStyle style, String endTag) throws Exception {
         while(true) {
            if(parser.next() == 3 && parser.equalsName(endTag)) {
               return;
            }

            if(parser.getEventType() == 2) {
               if(parser.equalsName("top")) {
                  this.parseBorderSide(parser, 0, style);
               } else if(!parser.equalsName("left") && !parser.equalsName("start")) {
                  if(parser.equalsName("bottom")) {
                     this.parseBorderSide(parser, 2, style);
                  } else if(parser.equalsName("right") || parser.equalsName("end")) {
                     this.parseBorderSide(parser, 3, style);
                  } else if(parser.equalsName("insideH")) {
                     this.parseBorderSide(parser, 4, style);
                  } else if(parser.equalsName("insideV")) {
                     this.parseBorderSide(parser, 5, style);
                  } else if(parser.equalsName("tl2br")) {
                     this.parseBorderSide(parser, 6, style);
                  } else if(parser.equalsName("tr2bl")) {
                     this.parseBorderSide(parser, 7, style);
                  }
               } else {
                  this.parseBorderSide(parser, 1, style);
               }
            }
         }
      }

      private void parseBorderSide(XmlPullParser parser, int side, EffectStyle style) {
         int lineStyle = 0;
         int size = 2;
         Color lineColor = null;
         // A missing val keeps style 0, none and nil give -2, and an unknown name gives -1, which
         // stores nothing.
         String lineStyleVal = parser.getAttributeValue("w:val");
         if(ColorParser.hasText(lineStyleVal)) {
            if(!"none".equals(lineStyleVal) && !"nil".equals(lineStyleVal)) {
               lineStyle = NameUtils.indexOf(ColorNames.borderNames, lineStyleVal);
            } else {
               lineStyle = -2;
            }
         }

         lineStyleVal = parser.getAttributeValue("w:sz");
         // sz outside 1..48 falls back to 2, a quarter point once divided by 8.
         if(ColorParser.hasText(lineStyleVal)) {
            size = NumberParser.parseInt(lineStyleVal, 0);
            if(size < 1 || size > 48) {
               size = 2;
            }
         }

         lineStyleVal = parser.getAttributeValue("w:color");
         if(ColorParser.hasText(lineStyleVal)) {
            lineColor = this.colorParser.parseColor(lineStyleVal);
         }

         if(lineStyle != -1) {
            // border size is given in eighths of a point
            float width = (float)size / 8.0F;
            if(side == 0) {
               style.hasTop = true;
               style.topStyle = lineStyle;
               style.topWidth = width;
               style.topColor = lineColor;
            } else if(side == 1) {
               style.hasLeft = true;
               style.leftStyle = lineStyle;
               style.leftWidth = width;
               style.leftColor = lineColor;
            } else if(side == 2) {
               style.hasBottom = true;
               style.bottomStyle = lineStyle;
               style.bottomWidth = width;
               style.bottomColor = lineColor;
            } else if(side == 3) {
               style.hasRight = true;
               style.rightStyle = lineStyle;
               style.rightWidth = width;
               style.rightColor = lineColor;
            } else if(side == 6) {
               style.hasDiagDown = true;
               style.diagDownStyle = lineStyle;
               style.diagDownWidth = width;
               style.diagDownColor = lineColor;
            } else if(side == 7) {
               style.hasDiagUp = true;
               style.diagUpStyle = lineStyle;
               style.diagUpWidth = width;
               style.diagUpColor = lineColor;
            } else if(side == 5) {
               style.hasLine = true;
               style.lineIndex = lineStyle;
               style.lineWidth = width;
               style.lineColor = lineColor;
            } else if(side == 4) {
               style.hasFill = true;
               style.fillIndex = lineStyle;
               style.fillAlpha = width;
               style.fillColor = lineColor;
            }
         }

      }

      /**
       * Returns the code cached for a table style, or 0 when none was stored.
       */
      protected int getStyleValue(int index) {
         int value = 0;
         Integer cached = (Integer)this.styleCache.get(index);
         if(cached != null) {
            value = cached.intValue();
         }

         return value;
      }

	/**
	 * List stub being built by readNumbering or readNum.
	 */
	private ParagraphStub colorTable;

	/**
	 * abstractNumId to its list index.
	 */
	private Hashtable abstractIndexMap;

	/**
	 * Level number read last by readAbstractNum or readNum.
	 */
	private int level;

	/**
	 * Level definition being filled by readLevel and its helpers.
	 */
	private Paragraph borderTable;

	/**
	 * abstractNumId to the num id named through its numStyleLink.
	 */
	private Hashtable borderMap;

	/**
	 * Start override of the current lvlOverride, -1 when none.
	 */
	private int currentRow;

	/**
	 * Set when an override turns a kind-23 level into another kind.
	 */
	private boolean bulletFlag;

	/**
	 * Set when an override carries content; tells readNum to give the num its own list.
	 */
	private boolean isHidden;

	private String fontPath;

	private Relationships colWrapper;

    /**
     * Maps a style name hash to a code; unknown hashes give 0.
     */
    private int mapNumFmtCode(int code) {
        switch (code) {
            case 1551019537: return 5;
            case 1551019538: return 6;
            case 1551019539: return 7;
            case 1551019540: return 8;
            case 1228721557: return 9;
            case 1228721558: return 10;
            case 1228721559: return 11;
            case 574238209: return 12;
            case 574238210: return 13;
            case 574238211: return 14;
            case 574238212: return 15;
            case 574238213: return 16;
            case 574238214: return 17;
            case 574238215: return 18;
            case 1074483809: return 19;
            case -1174608043: return 20;
            case -585996644: return 21;
            case -585996643: return 22;
            case -585996642: return 23;
            case 439090857: return 24;
            case 439090858: return 25;
            case 439090859: return 26;
            case 439090860: return 27;
            case 439090861: return 28;
            case 439090862: return 29;
            case 439090863: return 30;
            case 439090864: return 31;
            case 441510583: return 0;
            case 2105041273: return 32;
            case -1880191843: return 1;
            case -1880191842: return 2;
            case -1880191841: return 3;
            case -1223407828: return 4;
            default: return 0;
        }
    }

	/**
	 * Reads the numbering part in two passes: abstractNum and num elements are buffered first,
	 * then each abstractNum becomes a list at the next index and each num is resolved in document
	 * order. flags is sized to the final list count in finally, even after an error.
	 */
	protected void readNumbering(String path) {
        try {
        	// Picture bullet paths are relative to the word folder of the extracted package, with
        	// relationships read for this part.
        	this.fontPath = (new StringBuilder(String.valueOf(this.colorParser.extractDir))).append("word").append(File.separator).toString();
        	this.colWrapper = this.colorParser.readRelationshipsOf(path);
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(path), "UTF-8");
            do {
                if(parser.next() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if(parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("numbering")) {
                	readNumberingElements(parser);
                    // Without both abstractNum and num elements the method returns at once.
                    if(abstractNums != null && abstractNums2 != null) {
                    	int size = abstractNums.size();
                        for(int index = 0; index < size; index++) {
                        	NodeListParser nodes = (NodeListParser)abstractNums.get(index);
                            String abstractNumId = nodes.getAttributeValueINS("abstractNumId");
                            if(abstractNumId != null) {
                            	colorTable = new ParagraphStub();
                            	readAbstractNum(nodes, abstractNumId);
                            	if(abstractIndexMap == null) {
                            		abstractIndexMap = new Hashtable();
                            	}
                            	// The index is recorded before the list is stored, so num elements
                            	// can find it; cellIndex then advances.
                            	abstractIndexMap.put(abstractNumId, cellIndex);
                            	// slot 52 holds the list definitions, 53 + level the level settings
                            	document.setAt(52, cellIndex++, colorTable);
                            }
                        }

                        size = numIds.size();
                        for(int index = 0; index < size; index++) {
                        	readNum((String)numIds.get(index));
                        }
                        continue;
                    }
                    return;
                }
            } while(true);
            parser.close();
        } catch(Exception e) {
        	ObjectLayouter.logException(e);
        } finally {
        	if(cellIndex > 0) {
        		flags = new boolean[cellIndex];
        	}
        }
    }

    /**
     * Resolves one num id to a list index in numIdMap. The buffered num is removed first, so a num
     * reached again through a style link is read once.
     */
    private void readNum(String numId) throws Exception {
        NodeListParser reader = (NodeListParser) abstractNums2.remove(numId);
        if(reader == null) {
        	return;
        }
        boolean ownStyle = true;
        int absIdx = -1;
        while(true){
            if(reader.next() == NodeListParser.END_TAG && reader.equalsName("num")) {
            	break;
            }
            if(reader.getEventType() == NodeListParser.START_TAG) {
            	String val;
            	if(!reader.equalsName("abstractNumId")) {
            		if(!reader.equalsName("lvlOverride")) {
            			continue;
            		}
            		this.level = NumberParser.parseInt(reader.getAttributeValueINS(""), -1);
                    // Only override levels 0..8 are applied.
                    if(this.level >= 0 && this.level <= 8)
                    {
                        // The override starts from a clone of the abstract list's level, or a new
                        // empty level, and is stored under cellIndex, the index the num's own list
                        // will take.
                        Paragraph obj = (Paragraph)document.getAt(53 + level, absIdx);
                        borderTable = obj == null ? createStyleEntry(level) : (Paragraph)obj.clone();
                        currentRow = -1;
                        readStartOverride(reader);
                        if(currentRow > -1) {
                        	borderTable.setStartNumber(currentRow);
                        }
                        document.setAt(53 + level, cellIndex, borderTable);
                    }
                    // The first override with content switches to an own list: a clone of the
                    // abstract stub that remembers absIdx as its source, with flag bit 5 when a
                    // start value was given.
                    if(ownStyle && isHidden) {
                    	ownStyle = false;
                    	colorTable = (ParagraphStub)document.getAt(52, absIdx);
                    	colorTable = (ParagraphStub)colorTable.clone();
                    	colorTable.setSourceIndex(absIdx);
                        if(currentRow > -1) {
                        	colorTable.setFlagBit5(true);
                        }
                    }
                    isHidden = false;
                    continue;
            	}
            
                // A num without an abstractNumId val, or whose abstract list is unknown, is left
                // unmapped.
                if((val = reader.getAttributeValueINS("val")) == null)
                {
                   return;
                }
                Integer nid = (Integer)abstractIndexMap.get(val);
                if(nid != null)
                {
                   absIdx = nid.intValue();
                }
                if(absIdx < 0)
                {
                   return;
                }
                // When the abstract list has a style link, the linked num is resolved first and
                // its levels are copied into this abstract list.
                if(borderMap != null)
                {
                   String lnk = (String)borderMap.get(val);
                   if(ColorParser.hasText(lnk))
                   {
                        this.readNum(lnk);
                        this.copyListLevels(lnk, absIdx);
                   }
                }
            }
        }
        // Without an effective override the num shares the abstract list's index; otherwise it
        // gets a new list at cellIndex.
        if(ownStyle) {
        	getNumIdMap().put(numId, absIdx);
        	return;
        }
        getNumIdMap().put(numId, this.cellIndex);
        this.document.setAt(52, this.cellIndex++, colorTable);
	}

	/**
	 * Reads a lvlOverride's children: startOverride stores a start value, 1 when unparsable, and
	 * the second recognised child is read as a full level in override mode. Both set isHidden.
	 */
	private void readStartOverride(NodeListParser nodes) throws Exception {
		String eroot = nodes.getNameINS();
        while(true){
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot)) {
            	break;
            }
            if(nodes.getEventType() != NodeListParser.START_TAG) {
            	continue;
            }
            if(nodes.equalsName("startOverride")) {
            	isHidden = true;
                String val = nodes.getAttributeValueINS("val");
                if(ColorParser.hasText(val)) {
                	currentRow = NumberParser.parseInt(val, 1);
                }
                continue;
            }
            if(nodes.equalsName("")) {
            	isHidden = true;
                int level = NumberParser.parseInt(nodes.getAttributeValueINS(""), -1);
                if(level > -1 || level < 9) {
                	bulletFlag = false;
                	readLevel(nodes, true);
                    // When the override turned a bullet into another kind, the bullet's tab stops
                    // are dropped and any picture settings cleared.
                    if(bulletFlag) {
                    	borderTable.setTabStops(null);
                        if(borderTable.isWrapped()) {
                        	borderTable.setWrapped(false);
                        	borderTable.setPicturePath(null);
                        	borderTable.setAutoPicture(false);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Buffers abstractNum and num elements for later passes, skipping num elements without numId;
	 * picture bullets are read at once.
	 */
	private void readNumberingElements(KXmlParser parser) throws Exception {
        do {
            if(parser.next() == XmlPullParser.END_TAG && parser.equalsName("numbering")){
                return;
            }
            if(parser.getEventType() == XmlPullParser.START_TAG) {
            	if(parser.equalsName("abstractNum")) {
            		if(abstractNums == null) {
            			abstractNums = new Vector();
            		}
            		NodeListParser reader = new NodeListParser(parser, "abstractNum");
            		abstractNums.add(reader);
            	} else
                if(parser.equalsName("num")) {
                	String nid = parser.getAttributeValueINS("numId");
                	if(nid != null) {
                		if(abstractNums2 == null) {
                			numIds = new Vector();
                			abstractNums2 = new Hashtable();
                		}
                		NodeListParser reader = new NodeListParser(parser, "num");
                		numIds.addElement(nid);
                		this.abstractNums2.put(nid, reader);
                	}
                } else
                if(parser.equalsName("numPicBullet")) {
                	String pid = parser.getAttributeValueINS("numPicBulletId");
                	if(pid != null) {
                		this.readPicBullet(parser, pid);
                	}
                }
            }
        } while(true);
    }

	/**
	 * Finds the pict elements inside one numPicBullet.
	 */
	private void readPicBullet(KXmlParser parser, String numPicBulletId) throws Exception {
		do {
            if(parser.next() == XmlPullParser.END_TAG && parser.equalsName("numPicBullet")) {
            	break;
            }
            if(parser.getEventType() == XmlPullParser.START_TAG &&
            		parser.equalsName("pict")) {
            	readPict(parser, numPicBulletId);
            }
        } while(true);
    }

	private void readPict(KXmlParser parser, String numPicBulletId) throws Exception {
		String eroot = parser.getNameINS();
		do {
            if(parser.next() == XmlPullParser.END_TAG && parser.equalsName(eroot)) {
            	break;
            }
            if(parser.getEventType() == XmlPullParser.START_TAG &&
            		parser.equalsName("shape")) {
            	readShape(parser, numPicBulletId);
            }
        } while(true);
    }

	/**
	 * Maps the picture bullet id to the relationship id read from its imagedata, kept in lineMap
	 * for readLevel.
	 */
	private void readShape(KXmlParser parser, String numPicBulletId) throws Exception {
		do {
            if(parser.next() == XmlPullParser.END_TAG && parser.equalsName("shape")) {
            	break;
            }
            if(parser.getEventType() == XmlPullParser.START_TAG &&
            		parser.equalsName("imagedata")) {
            	String imgId = parser.getAttributeValueINS("");
            	if(imgId != null) {
            		if(lineMap == null) {
            			lineMap = new Hashtable();
            		}
            		lineMap.put(numPicBulletId, imgId);
            	}
            }
        } while(true);
	}

	/**
	 * Reads one abstractNum into colorTable and its levels into slot 53 + level under cellIndex,
	 * the index readNumbering assigns to it afterwards.
	 */
	private void readAbstractNum(NodeListParser nodes, String abstractNumId) throws Exception {
		String eroot = nodes.getNameINS();
        while(true){
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot)) {
            	break;
            }
            nodes.getName();
            if(nodes.getEventType() != NodeListParser.START_TAG) {
                continue;
            }
            if(nodes.equalsName("")) {
            	this.level = NumberParser.parseInt(nodes.getAttributeValueINS(""), -1);
                if(this.level > -1 || this.level < 9) {
                	borderTable = createStyleEntry(this.level);
                	readLevel(nodes, false);
                	document.setAt(53 + level, cellIndex, borderTable);
                }
                continue;
            }
            if(nodes.equalsName("nsid")) {
            	String s = nodes.getAttributeValueINS("val");
                try {
                	// nsid is hex: the long is cut to its low 32 bits, so FFFFFFFF gives -1;
                	// unparsable text is skipped.
                	int i = (int)(Long.parseLong(s, 16) & 0xFFFFFFFFFFFFFFFFL);
                	colorTable.setNsid(i);
                } catch(NumberFormatException e) {
                	continue;
                }
                continue;
            }
            if(nodes.equalsName("multiLevelType")) {
            	String mlt = nodes.getAttributeValueINS("val");
            	// multilevel stores 0 and other types 4; singleLevel also sets flag bit 6, which
            	// copyListLevels reads to copy one level instead of nine.
            	if("multilevel".equals(mlt)) {
            		colorTable.setLowNibble((byte)0);
                } else {
                	colorTable.setLowNibble((byte)4);
                	if("singleLevel".equals(mlt)) {
                		colorTable.setFlagBit6(true);
                		continue;
                	}
                	colorTable.setFlagBit6(false);
                }
                continue;
            }
            if(nodes.equalsName("")) {
            	String hexValue = nodes.getAttributeValueINS("val");
                try {
                	int et = (int)(Long.parseLong(hexValue, 16) & 0xFFFFFFFFFFFFFFFFL);
                	colorTable.setHexCode(et);
                } catch(NumberFormatException e) {
                	continue;
                }
                continue;
            }
            if(nodes.equalsName("numStyleLink")) {
            	String sname = nodes.getAttributeValueINS("val");
                // A linked style name found in kerningTable records the num id to follow in
                // readNum.
                if(kerningTable != null && ColorParser.hasText(sname)) {
                	String str = (String)this.kerningTable.get(sname.hashCode());
                	if(ColorParser.hasText(str)) {
                		if(borderMap == null) {
                			borderMap = new Hashtable();
                		}
                		borderMap.put(abstractNumId, str);
                		continue;
                	}
                }
            }
        }
		
	}

    /**
     * Reads a level element into borderTable. In override mode start is ignored, since
     * startOverride gives it, and a change away from kind 23 sets bulletFlag.
     */
    private void readLevel(NodeListParser nodes, boolean override) throws Exception {
        String eroot = nodes.getNameINS();
        while(true)
        {
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot))
            {
                   return;
            }

            String val, cmdName;
            int k;

            if(nodes.getEventType() != NodeListParser.START_TAG)
           {
                       continue;
           }

           if(nodes.equalsName("start"))
           {
                   if(!override) {
                           val = nodes.getAttributeValueINS("val");
                           int s = NumberParser.toIntValue(val);
                           borderTable.setStartNumber(s);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   val = nodes.getAttributeValueINS("val");
                   // custom formats are looked up in FORMAT_NAMES and shifted by 62, with 0 when
                   // missing; other values go through styleIdFor.
                   if("custom".equals(val)) {
                           val = nodes.getAttributeValueINS("format");
                           if("".equals(val)) {
                                   k = 100;
                           } else if("".equals(val)) {
                                   k = 101;
                           } else {
                                   k = NameUtils.indexOf(ColorNames.FORMAT_NAMES, val);
                                   if(k >= 0) {
                                           k += 62;
                                   } else {
                                           k = 0;
                                   }
                           }
                   } else { k = this.styleIdFor(val); }

                   if(override) {
                           if(k != borderTable.getKind() && borderTable.getKind() == 23) {
                                   bulletFlag = true;
                           }
                   }

                   borderTable.setKind((byte)k);
                   continue;
           }

           if(nodes.equalsName("lvlRestart"))
           {
                   val = nodes.getAttributeValueINS("val");
                   k = NumberParser.toIntValue(val);
                   // lvlRestart 1..8 restarts after that level; other values turn restarting off.
                   if(k < 1 || k > 8)
                   {
                           borderTable.setRestartLevel((byte)0);
                           borderTable.setRestart(false);
                   } else
                   {
                           borderTable.setRestartLevel((byte)k);
                           borderTable.setRestart(true);
                   }
                   continue;
           }

           if(nodes.equalsName("pStyle")) {
                   val = nodes.getAttributeValueINS("val");
                   if(val != null) {
                           if(this.glyphTable == null) {
                                   this.glyphTable = new IntObjectTable(12);
                           }
                           k = val.hashCode();
                           // Only the first level that names a style is kept for it, as {list
                           // index, level}.
                           if(!this.glyphTable.containsKey(k)) {
                                   this.glyphTable.put(k, new int[]{
                                                   cellIndex, level
                                   });
                           }
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   borderTable.setFlagBit1(true);
                   continue;
           }

           if(nodes.equalsName("suff")) {
                   val = nodes.getAttributeValueINS("val");
                   // Suffix codes: space 1, nothing 2; tab or a missing value keeps the current
                   // setting.
                   if("space".equals(val)) {
                           borderTable.setLowBits((byte)1);
                   } else if("nothing".equals(val)) {
                           borderTable.setLowBits((byte)2);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   val = nodes.getAttributeValueINS("val");
                   if(ColorParser.hasText(val)) {
                           this.readLevelText(val, override);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   // The picture path is built from the relationship target under fontPath and
                   // accepted only when its canonical path lies inside extractDir and the file
                   // exists; the level then becomes kind 23 with that picture.
                   if(this.lineMap != null && this.colWrapper != null) {
                           val = nodes.getAttributeValueINS("val");
                           if(val != null) {
                                   String rid = (String)this.lineMap.get(val);
                                   if(rid != null) {
                                           String path = this.colWrapper.getTargetById(rid);
                                           if(path != null) {
                                                   path = this.fontPath.concat(path);
                                                   File picture = new File(path);
                                                   if(isInsideDir(picture, String.valueOf(this.colorParser.extractDir)) && picture.exists()) {
                                                           borderTable.setKind((byte)23);
                                                           borderTable.setWrapped(true);
                                                           borderTable.setPicturePath(path);
                                                           borderTable.setAutoPicture(true);
                                                   }
                                           }
                                   }
                           }
                   }
                   continue;
           }

           if(nodes.equalsName("legacy"))
           {
                   val = nodes.getAttributeValueINS("legacy");
                   // legacy="0" clears flag bit 2; any other value sets flag bit 3.
                   if(ColorParser.hasText(val) && "0".equals(val)) {
                           borderTable.setFlagBit2(false);
                   } else {
                           borderTable.setFlagBit3(true);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   val = nodes.getAttributeValueINS("val");
                   // Number alignment: center 1, right or end 2; other values keep the current
                   // alignment.
                   if("center".equals(val)) {
                           borderTable.setAlignment((byte)1);
                   } else if("right".equals(val) || "end".equals(val)) {
                           borderTable.setAlignment((byte)2);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   this.readIndent(nodes);
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   // The number's run properties are read into a fresh set and stored as raw
                   // attributes on the level.
                   AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
                   this.parseRunProperties(nodes, attrs, false, false);
                   borderTable.setRunProperties(attrs.getRawAttributes(charset));
                   continue;
           }

           if(nodes.equalsName("AlternateContent"))
           {
                   cmdName = "AlternateContent";
                   do
                   {
                           if(nodes.next() == XmlPullParser.END_TAG && nodes.equalsName(cmdName))
                           {
                                   break;
                           }
                           // Each Choice is read as level content by a nested readLevel that ends
                           // at the Choice end tag.
                           if(nodes.getEventType() == XmlPullParser.START_TAG && nodes.equalsName("Choice"))
                           {
                                   readLevel(nodes, false);
                           }
                   } while(true);
           }
       }
    }

    /**
     * Sets the level's indent and number position: left gives the indent, hanging gives left −
     * hanging and firstLine left + firstLine, so left 720 with hanging 360 puts the number at 360.
     * Strict documents use point values with start.
     */
    private void readIndent(NodeListParser nodes) throws Exception {
        String eroot = nodes.getNameINS();
        int k, h = 0;
        float f, g = 0f;

        while(true){
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot))
            {
                    return;
            }

            if(nodes.getEventType() != NodeListParser.START_TAG)
            {
                    continue;
            }

            if(nodes.equalsName("tabs"))
            {
                    readTabs(nodes);
            }

            if(nodes.equalsName(""))
            {
                    String val = nodes.getAttributeValueINS("left");
                    if(ColorParser.hasText(val)) {
                            h = NumberParser.toIntValue(val);
                            borderTable.setIndent(h);
                    }
                    if(this.colorParser.strictNamespace) {
                            val = nodes.getAttributeValueINS("start");
                            if(ColorParser.hasText(val)) {
                                    g = ColorParser.parseFloat(val, 0.0f);
                                    borderTable.setIndentValue(g);
                            }
                    }
                    val = nodes.getAttributeValueINS("hanging");
                    if(ColorParser.hasText(val)) {
                            if(this.colorParser.strictNamespace) {
                                    f = ColorParser.parseFloat(val, 0.0f);
                                    borderTable.setAlignPositionValue(g - f);
                                    borderTable.setFlagBit4(false);
                            } else {
                                    h -= (int)NumberParser.toNumber(val);
                                    borderTable.setAlignPosition(h);
                                    borderTable.setFlagBit4(false);
                            }
                    } else {
                            val = nodes.getAttributeValueINS("firstLine");
                            if(ColorParser.hasText(val)) {
                                    if(this.colorParser.strictNamespace) {
                                            f = ColorParser.parseFloat(val, 0.0f);
                                            borderTable.setAlignPositionValue(f + g);
                                            borderTable.setFlagBit4(false);
                                    } else {
                                            k = NumberParser.toIntValue(val);
                                            h = k + h;
                                            borderTable.setAlignPosition(h);
                                            borderTable.setFlagBit4(false);
                                    }
                            }
                    }
            }
        }
	}

    /**
     * A tab in the level sets its tab offset, as points in strict documents and twips otherwise,
     * and clears flag bit 2.
     */
    private void readTabs(NodeListParser nodes) throws Exception {
        String eroot = nodes.getNameINS();
        while(true){
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot))
            {
                    return;
            }
            if(nodes.getEventType() != NodeListParser.START_TAG)
            {
                    continue;
            }
            if(nodes.equalsName("tab"))
            {
                    String val = nodes.getAttributeValueINS("pos");
                    if(ColorParser.hasText(val)) {
                            if(this.colorParser.strictNamespace) {
                                    float f = ColorParser.parseFloat(val, 0.0f);
                                    borderTable.setFlagBit2(false);
                                    borderTable.setTabOffsetValue(f);
                            } else {
                                    int i = NumberParser.toIntValue(val);
                                    borderTable.setFlagBit2(false);
                                    borderTable.setTabOffset(i);
                            }
                    }
            }
        }
    }

    /**
     * Copies the levels of the list that the num id styleId maps to into dstAbsIdx: one level when
     * that list's stub has flag bit 6, nine otherwise. Unmapped ids, negative indices and copying
     * onto itself do nothing.
     */
    private void copyListLevels(String styleId, int dstAbsIdx) {
        Integer i = (Integer)getNumIdMap().get(styleId);
        if(i == null) return;
        int x;
        if((x = i.intValue()) < 0 || dstAbsIdx < 0 || x == dstAbsIdx) {
                return;
        }
        colorTable = (ParagraphStub)document.getAt(52, x);
        int n, j = 9;

        if(colorTable.isFlagBit6())
        {
                j = 1;
        }

        for(n = 0; n < j; n++) {
                Object o = document.getAt(53 + n, x);
                borderTable = o == null ?
                                createStyleEntry(level) : (Paragraph)((Paragraph)o).clone();
                document.setAt(53 + n, dstAbsIdx, borderTable);
        }
    }

    private void readLevelText(String s, boolean check) {
        // In override mode a fresh 9-byte position array is used; otherwise the level's own array
        // is updated when it has one.
        ResourceMap et = new ResourceMap(s);
        char c;
        byte[] place = borderTable.getRawBytes();
        if(place == null || check) {
                place = new byte[9];
        }

        int p = 0, in = 0, len = s.length();

        // Each %1..%9 becomes a single char holding the zero-based level; its position is recorded.
        while(p < len) {
                if('%' != et.charAt(p)) {
                        p++;
                        continue;
                }
                if(p == len - 1) {
                        p++;
                        continue;
                }
                // %1.%2 becomes the chars 0, '.', 1 with positions 1 and 3. After a replacement p
                // stays put, and the level char cannot be '%', so the next pass moves on; a '%' at
                // the end or before a non-digit or '0' stays as text.
                c = et.charAt(p + 1);
                if(c > '0' && c <= '9') {
                        et.delete(p, p + 1);
                        len--;
                        et.setCharAt(p, (char)(c - '1'));
                        if(in > -1 && in < 9) {
                                place[in] = (byte)(p + 1);
                                in++;
                        }
                } else {
                        p++;
                }
        }
        borderTable.setText(et.toCharArray());
        borderTable.setRawBytes(place);
	}

	/**
	 * Compares canonical paths: the file must equal dir or start with dir plus a separator, so
	 * with dir /a/b the file /a/bc/x counts as outside.
	 */
	private boolean isInsideDir(File file, String dir) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Creates numIdMap on first use, so readNum and copyListLevels always get a table.
	 */
	private Hashtable getNumIdMap() {
		if(numIdMap == null) {
			numIdMap = new Hashtable();
		}
		return numIdMap;
	}

	/**
	 * Reads every font element of the font table; an exception is logged and the fonts read before
	 * it remain.
	 */
	protected void readFontFile(String fontTable) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(fontTable), "UTF-8");
            do {
                if(parser.next() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if(parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("font")) {
                     parseFontElement(parser);
                }
            } while(true);
            parser.close();
        } catch(Exception e) {
         ObjectLayouter.logException(e);
      }
    }

	protected byte[] fontSignature = new byte[17];

	/** Reads a font element and stores its font info under the font name. */
	private void parseFontElement(KXmlParser parser) throws Exception {
		
		// A font without a name is skipped; altName defaults to the name and panose to ten zero
		// bytes.
		String faceName = parser.getAttributeValueINS("name");
		if(ParseUtil.hasText(faceName)) {
			String altName = faceName;
			byte[] panose = new byte[10];
			byte charset = 0;
			byte family = 0;
			byte[] sig = null;
			String eleName = parser.getNameINS();
			while (parser.next() != KXmlParser.END_TAG || !parser.equalsName(eleName)) {
				if(parser.getEventType() == KXmlParser.START_TAG) {

					if(parser.equalsName("altName")) {
						String altStr = parser.getAttributeValueINS("val");
						if(ParseUtil.hasText(altStr)) {
							altName = altStr;
						}
					}
					else if(parser.equalsName("panose1")) {
						 String panoseValue = parser.getAttributeValueINS("val");
						 if(ParseUtil.hasText(panoseValue)) {
							 panoseValue = panoseValue.toLowerCase();
							 for(int i=0; i<10; i++) {
								 // panose1 is 20 hex digits, lowered first so hexDigitValue sees a
								 // to f: a value starting 020b0604 gives bytes 2, 11, 6, 4.
								 panose[i] = (byte)((hexDigitValue(panoseValue.charAt(i<<1))<<4)|hexDigitValue(panoseValue.charAt((i<<1)+1)));
							 }
						 }
					}
					else if(parser.equalsName("charset")) {
						String charsetValue = parser.getAttributeValueINS("val");
						if(ParseUtil.hasText(charsetValue)) {
							// The charset is hex text, so "86" gives 134.
							charset = (byte)ColorMapReader.parseHexInt("0x"+charsetValue, 0);
						}
					}
					else if(parser.equalsName("family")) {
						String familyValue = parser.getAttributeValueINS("val");
						if(ParseUtil.hasText(familyValue)) {
							family = parseFamilyClass(familyValue);
						}
					}
					else if(parser.equalsName("sig")) {
						// sig is 25 bytes: the charset, then usb0 to usb3 and csb0 and csb1 as
						// four bytes each at offsets 1, 5, 9, 13, 17 and 21. sig[0] takes the
						// charset read so far, so a charset element after sig is not reflected
						// there.
						sig = new byte[25];
						sig[0] = charset;
						
						String sigVal = parser.getAttributeValueINS("usb0");
						if(ParseUtil.hasText(sigVal)) {
							putSignatureWord(sigVal, sig, 1);
						}
						sigVal = parser.getAttributeValueINS("usb1");
						if(ParseUtil.hasText(sigVal)) {
							putSignatureWord(sigVal, sig, 5);
						}
						sigVal = parser.getAttributeValueINS("usb2");
						if(ParseUtil.hasText(sigVal)) {
							putSignatureWord(sigVal, sig, 9);
						}
						sigVal = parser.getAttributeValueINS("usb3");
						if(ParseUtil.hasText(sigVal)) {
							putSignatureWord(sigVal, sig, 13);
						}
						sigVal = parser.getAttributeValueINS("csb0");
						if(ParseUtil.hasText(sigVal)) {
							putSignatureWord(sigVal, sig, 17);
						}
						sigVal = parser.getAttributeValueINS("csb1");
						if(ParseUtil.hasText(sigVal)) {
							putSignatureWord(sigVal, sig, 21);
						}
					}
				}
			}
			// Without sig the signature is a single byte holding the charset.
			if (sig==null) {
				sig = new byte[1];
				sig[0] = charset;
			}
			// The first definition of a face name wins; adding one sets collectNames, which makes
			// run reading collect font names.
			if(!attrMap.containsKey(faceName)){
				collectNames = true;
				attrMap.put(faceName, new FontFileInfo(panose, faceName, family, altName, sig));
			}
		}
	}

	/** Writes a hex value as four big-endian bytes starting at sigOffset. */
	private void putSignatureWord(String value, byte[] signature, int sigOffset) {
		if(ParseUtil.hasText(value)) {
			// 0000000F gives the bytes 0, 0, 0, 15.
			int intValue = ColorMapReader.parseHexInt("0x"+value, 0);
			signature[sigOffset++] = (byte)((intValue>>24)&0xff);
			signature[sigOffset++] = (byte)((intValue>>16)&0xff);
			signature[sigOffset++] = (byte)((intValue>>8)&0xff);
			signature[sigOffset] = (byte)(intValue&0xff);
		}
	}

	/**
	 * Registers the font table entries for the names runs used, in the order they were met;
	 * nothing happens when the font table added no font.
	 */
	protected void commitFonts() {
		if(collectNames) {
			int nameCount = collectedNames.size();
			if(nameCount>0){
				FontFileInfo[] fonts = new FontFileInfo[nameCount];
				for(int i=0; i<nameCount; i++) {
					fonts[i] = (FontFileInfo)attrMap.get(collectedNames.get(i));
				}
				FontUtils.registerFonts(context.document, fonts);
			}
		}
	}

	private byte parseFamilyClass(String familyValue) {
		// Family codes: roman 1, swiss 2, modern 3, script 4, decorative 5, auto or other values
		// 0.
		byte familyClass = 0;
		if("roman".equals(familyValue)){
			familyClass = 1;
		}
		else if("swiss".equals(familyValue)){
			familyClass = 2;
		}
		else if("modern".equals(familyValue)){
			familyClass = 3;
		}
		else if("script".equals(familyValue)){
			familyClass = 4;
		}
		else if("decorative".equals(familyValue)){
			familyClass = 5;
		}
		return familyClass;
	}

	private int hexDigitValue(char ch) {
		// Expects 0-9 or lowercase a-f: '9' gives 9 and 'b' gives 11.
		return ch - (ch < 'a' ? '0' : ('a' - 10));
	}

	public int getCurrentIndex() {
		// -1 until initDefaults creates the default bullet list.
		return cachedIndex;
	}

	protected void reset() {
		// Drops references and clears collections after a read; the reader cannot be used again,
		// since fields such as paraFormat and document become null.
		context = null;
		fontPath = null;

		app = null;
		context2 = null;
		document = null;
		layoutEngine = null;
		document2 = null;
		charset = null;
		colorParser = null;
		fontSignature = null;
		fontData = null;
		currentStyleId = null;
		currentStyleKey = null;

		// The builders are disposed before their references are dropped.
		if (paraFormat!=null) {
			paraFormat.dispose();
			paraFormat = null;
		}
		if (pageProps!=null) {
			pageProps.dispose();
			pageProps = null;
		}
		if (headerRefs!=null){
			headerRefs.clear();
			headerRefs = null;
		}
		if (activeFonts!=null){
			activeFonts.clear();
			activeFonts = null;
		}
		if (numIdMap!=null){
			numIdMap.clear();
			numIdMap = null;
		}
		if (glyphTable!=null){
			glyphTable.clear();
			glyphTable = null;
		}
		if (appliedStyles!=null){
			appliedStyles.release();
			appliedStyles = null;
		}
		if (headerList!=null){
			headerList.clear();
			headerList = null;
		}
		if (bitmapTable!=null){
			bitmapTable.clear();
			bitmapTable = null;
		}
		if (colorLookup!=null){
			colorLookup.dispose();
			colorLookup = null;
		}
		if (documentOptions!=null){
			documentOptions.reset();
			documentOptions = null;
		}
		if (collectedNames!=null){
			collectedNames.clear();
			collectedNames = null;
		}
		if (advanceTable!=null){
			advanceTable.clear();
			advanceTable = null;
		}
		if (fallbackNames!=null){
			fallbackNames.clear();
			fallbackNames = null;
		}
		if (columnBlocks!=null){
			columnBlocks.clear();
			columnBlocks = null;
		}
		if (pageRanges!=null){
			pageRanges.clear();
			pageRanges = null;
		}
		if (divIdMap!=null){
			// Each div node is reset before the map is cleared, releasing the tree built by
			// loadDivTree.
			Object[] objs = divIdMap.values().toArray();
			for(Object temp:objs){
				((StyleNode)temp).reset();
			}
			divIdMap.clear();
			divIdMap = null;
		}
		if (colWrapper!=null){
			colWrapper.release();
			colWrapper = null;
		}
		if (abstractIndexMap!=null){
			abstractIndexMap.clear();
			abstractIndexMap = null;
		}
		if (abstractNums!=null){
			abstractNums.clear();
			abstractNums = null;
		}
		if (lineMap!=null){
			lineMap.clear();
			lineMap = null;
		}
		if (mapping!=null){
			mapping.release();
			mapping = null;
		}
		if (altMapping!=null){
			altMapping.release();
			altMapping = null;
		}
		if (indexTable!=null){
			indexTable.clear();
			indexTable = null;
		}
		if (kerningTable!=null){
			kerningTable.clear();
			kerningTable = null;
		}
		if (numIds!=null){
			numIds.clear();
			numIds = null;
		}
		if (abstractNums2!=null){
			abstractNums2.clear();
			abstractNums2 = null;
		}
		if (borderMap!=null){
			borderMap.clear();
			borderMap = null;
		}
		colorTable = null;
		borderTable = null;
		flags = null;
		
	}
}
