package app.style.model;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.chart.style2.NumberingStyle;
import app.common.DefaultValues;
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

public class BulletSettings {

    private DrawingSink context;

    private AppContext2 application;

    protected ColumnLayout sectionProps;

    private ColumnLayout pageProps;

    private AttrTable context2;

    private AttrTable document;

    protected CellFormat layoutEngine;

    protected DoorData document2;

    private WpDocument charset;

    private DrawingContext paraFormat;

    protected boolean addToTable;

    protected boolean skipContent;

    protected boolean hasFields;

    protected boolean compatFlag;

    protected float rightMargin;

    protected byte[] levelFlags = new byte[17];

    protected Vector headerRefs;

    protected Vector activeFonts;

    protected Hashtable styleMap;

    protected boolean[] levelUsed;

    protected IntObjectTable attrCache;

    protected HashMap objectMap;

    protected ColumnLayout fontData = new ColumnLayout();

    protected AttributeSet2 sectionNode = new AttributeSet2(DefaultValues.DEFAULT_ATTRS);

    protected boolean changed;

    protected int headerLevel;

    private byte columnGapCode = 0;

    protected float defaultCharSpacing = 10.5F;

    protected IntList sectionStartNodes = new IntList();

    protected IntObjectTable glyphTable = new IntObjectTable(12);

    private IntList paraStarts = new IntList();

    private IntList runStarts;

    private IntObjectTable styleCache;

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

    protected Vector collectedNames = new Vector<>();

    private Hashtable docNumIds = new Hashtable<>();

    protected Vector fallbackNames = new Vector<>();

    protected float footnoteHeight;

    private int blockType;

    private int mainNumId = -1;

    protected String currentInsns;

    protected Vector collectedStyles;

    private boolean docViewFlag;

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
        // paraFormat must be assigned above before the readers are fetched from it.
        this.styleReader = this.paraFormat.getStyleReader();
        this.numberingReader = this.paraFormat.getNumberingReader();
    }

    // Applies the collected sectPr elements to the section properties.
    protected void sectionEnd() throws Exception {
        this.changed = true;
        ColumnLayout columnLayout = new ColumnLayout(9);
        columnLayout.setGridType(0);
        ColumnLayout columnLayout2 = new ColumnLayout(24);
        ColumnLayout columnLayout3 = new ColumnLayout(9);
        ColumnLayout columnLayout4 = null;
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
        // Orientation 1 is the portrait default, switched to 0 only by orient="landscape".
        columnLayout2.setOrientation(1);
        final int size = this.splitPageRanges.size();
        // Once any sectPr range exists, the fallbacks switch to 612 x 792 pt (8.5 x 11 in at 72
        // pt/in) with 36 pt header and footer distances. Attributes read below still override
        // them.
        if (size > 0) {
            pageWidth = 612.0f;
            pageHeight = 792.0f;
            headerDistance = 36.0f;
            footerDistance = 36.0f;
        }
        for (int i = 0; i < size; ++i) {
            final NodeListParser nodeListParser2 = (NodeListParser)this.splitPageRanges.get(i);
            final String nameINS = nodeListParser2.getNameINS();
            // Walks events until the end tag of this range's own element. Event 2 is START_TAG and
            // 3 is END_TAG. Unknown elements are not skipped, so their child elements are still
            // matched by name.
            while (nodeListParser2.next() != 3 || !nodeListParser2.equalsName(nameINS)) {
                if (nodeListParser2.getEventType() == 2) {
                    if (nodeListParser2.equalsName("type")) {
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
                        // Any value not listed, including a missing val, maps to 0.
                        this.sectionProps.setSectionStart(sectionType);
                    }
                    else if (nodeListParser2.equalsName("pgSz")) {
                        final String attributeValueINS2 = nodeListParser2.getAttributeValueINS("w");
                        if (this.paraFormat.strictNamespace) {
                            pageWidth = ColorParser.parseLength(attributeValueINS2, 595.3f);
                        }
                        else {
                            // Transitional values are twips, so dividing by 20 gives points. The
                            // int cast drops fractional twips first, so "11906.7" becomes 11906
                            // and then 595.3 pt. The fallback 11906 gives the same 595.3 as the
                            // strict default.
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
                        if (attributeValueINS4 != null && "landscape".equals(attributeValueINS4)) {
                            landscape = 1;
                            columnLayout2.setOrientation(0);
                        }
                    }
                    else if (nodeListParser2.equalsName("pgMar")) {
                        final String attributeValueINS5 = nodeListParser2.getAttributeValueINS("top");
                        if (ColorParser.hasText(attributeValueINS5)) {
                            float topMargin;
                            if (this.paraFormat.strictNamespace) {
                                topMargin = ColorParser.parseLength(attributeValueINS5, 0.0f);
                            }
                            else {
                                // Math.abs turns negative twips into positive points, so "-1440"
                                // gives 72 pt. A missing or blank attribute leaves the earlier
                                // value untouched.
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
                        int linePitch = 312;
                        final String attributeValueINS13 = nodeListParser2.getAttributeValueINS("linePitch");
                        if (ColorParser.hasText(attributeValueINS13)) {
                            linePitch = NumberParser.parseInt(attributeValueINS13, 312);
                        }
                        // The default pitch of 312 twips is 15.6 pt. A negative pitch is stored as
                        // its absolute value.
                        columnLayout.setLinePitch(Math.abs(linePitch / 20.0f));
                        int charSpace = 0;
                        final String attributeValueINS14 = nodeListParser2.getAttributeValueINS("charSpace");
                        if (ColorParser.hasText(attributeValueINS14)) {
                            charSpace = NumberParser.parseInt(attributeValueINS14, 0);
                        }
                        // charSpace is added in 1/4096 pt steps to the 10.5 pt default. 4096 gives
                        // 11.5 and -2048 gives 10.0, and the absolute value is stored.
                        columnLayout.setCharPitch(Math.abs(charSpace / 4096.0f + this.defaultCharSpacing));
                    }
                    else if (nodeListParser2.equalsName("lnNumType")) {
                        final int countBy = NumberParser.parseInt(nodeListParser2.getAttributeValueINS("countBy"), 1);
                        // A countBy outside 1..100, including an unparsable one that defaults to 1
                        // only if valid, leaves line numbering off for this element.
                        if (countBy >= 1 && countBy <= 100) {
                            this.sectionProps.setLineNumbering(true);
                            this.sectionProps.setLineNumberCountBy(countBy);
                            // The stored start is one more than the attribute, so a missing or "0"
                            // start gives 1.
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
                        // Each pair of spellings maps to one direction code. Unknown values give
                        // 0.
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
                        int alignment = 0;
                        if ("center".equals(attributeValueINS17)) {
                            alignment = 1;
                        }
                        else if ("both".equals(attributeValueINS17)) {
                            // The codes are not in document order: "both" is 3 and "bottom" is 2.
                            alignment = 3;
                        }
                        else if ("bottom".equals(attributeValueINS17)) {
                            alignment = 2;
                        }
                        this.sectionProps.setVerticalAlignment(alignment);
                    }
                    else if (nodeListParser2.equalsName("titlePg")) {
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
                        // A missing or unparsable val also counts as 0 and clears protection.
                        // Nonzero values leave protection as it was.
                        if (NumberParser.parseInt(nodeListParser2.getAttributeValueINS("val"), 0) == 0) {
                            this.compatFlag = true;
                            this.sectionProps.setFormProtection(false);
                        }
                    }
                    else if (nodeListParser2.equalsName("headerReference")) {
                        final String attribute = nodeListParser2.getAttributeValue("r:id");
                        if (ColorParser.hasText(attribute)) {
                            // Entries without an r:id are dropped. The level passed is one above
                            // the current headerLevel.
                            this.headerRefs = this.addReference(this.headerRefs, nodeListParser2.getAttributeValueINS("type"), attribute, this.headerLevel + 1);
                        }
                    }
                    else if (nodeListParser2.equalsName("footerReference")) {
                        final String attribute2 = nodeListParser2.getAttributeValue("r:id");
                        if (ColorParser.hasText(attribute2)) {
                            this.activeFonts = this.addReference(this.activeFonts, nodeListParser2.getAttributeValueINS("type"), attribute2, this.headerLevel + 1);
                        }
                    }
                    else if (nodeListParser2.equalsName("pgBorders")) {
                        // Created once per section, so several pgBorders elements share one set,
                        // and later attributes overwrite earlier ones.
                        if (columnLayout4 == null) {
                            columnLayout4 = new ColumnLayout(30);
                        }
                        final String attributeValueINS18 = nodeListParser2.getAttributeValueINS("display");
                        boolean firstPageOnly = false;
                        boolean notFirstPage = false;
                        if ("firstPage".equals(attributeValueINS18)) {
                            firstPageOnly = true;
                        }
                        else if ("notFirstPage".equals(attributeValueINS18)) {
                            notFirstPage = true;
                        }
                        columnLayout4.setBorderFirstPageOnly(firstPageOnly);
                        columnLayout4.setBorderNotFirstPage(notFirstPage);
                        if ("page".equals(nodeListParser2.getAttributeValueINS("offsetFrom"))) {
                            columnLayout4.setBorderOffsetFrom(1);
                        }
                        else {
                            columnLayout4.setBorderOffsetFrom(0);
                        }
                        // Borders are in front unless zOrder is "back". Offsets are from the text
                        // unless offsetFrom is "page".
                        if ("back".equals(nodeListParser2.getAttributeValueINS("zOrder"))) {
                            columnLayout4.setBorderInFront(false);
                        }
                        else {
                            columnLayout4.setBorderInFront(true);
                        }
                        this.readBorders(nodeListParser2, this.sectionProps, columnLayout4, 1, "pgBorders");
                    }
                    else if (nodeListParser2.equalsName("pgNumType")) {
                        (numberingStyle = new NumberingStyle()).setFormat(this.getSymbolText(nodeListParser2.getAttributeValueINS("fmt")));
                        final String attributeValueINS19 = nodeListParser2.getAttributeValueINS("start");
                        if (ColorParser.hasText(attributeValueINS19)) {
                            int start = NumberParser.parseInt(attributeValueINS19, 0);
                            // Negative starts are clamped to 0. A missing start makes numbering
                            // continue from the previous section.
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
                            final int chapStyle = NumberParser.parseInt(attributeValueINS20, 1);
                            // Values 1..9 are stored as 0..8, so "3" gives 2. Anything else,
                            // including unparsable text, gives 0.
                            numberingStyle.setChapterStyle((chapStyle > 0 && chapStyle < 10) ? (chapStyle - 1) : 0);
                            numberingStyle.setShowChapter(true);
                        }
                        final String attributeValueINS21 = nodeListParser2.getAttributeValueINS("chapSep");
                        if (attributeValueINS21 != null) {
                            numberingStyle.setChapterSeparator(NameUtils.indexOf(ColorNames.CHAPTER_SEPARATORS, attributeValueINS21) + 1);
                        }
                    }
                    else if (nodeListParser2.equalsName("paperSrc")) {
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
                        // Set whenever the element appears, without reading its val.
                        this.sectionProps.setGutterPosition(2);
                    }
                    else if (nodeListParser2.equalsName("bidi")) {
                        final String attributeValueINS24 = nodeListParser2.getAttributeValueINS("val");
                        // A bare bidi element or a true val enables it. A false val leaves the
                        // earlier setting.
                        if (attributeValueINS24 == null || NameUtils.isTrue(attributeValueINS24)) {
                            this.sectionProps.setBidi(1);
                        }
                    }
                    else {
                        if (!nodeListParser2.equalsName("sectPrChange")) {
                            continue;
                        }
                        // Tracked-change records hold earlier section properties. Skipping their
                        // subtree keeps those old values from overwriting the current ones.
                        nodeListParser2.skipSubTree();
                    }
                }
            }
        }
        if (nodeListParser != null) {
            // num is capped at MAX_SECTION_COLUMNS and defaults to 1. Zero or negative counts set
            // no columns at all.
            final int columnCount = Math.min(NumberParser.parseInt(nodeListParser.getAttributeValueINS("num"), 1), MAX_SECTION_COLUMNS);
            if (columnCount > 0) {
                final float[] widths = new float[columnCount];
                final float[] spacings = new float[columnCount];
                final String attributeValueINS25 = nodeListParser.getAttributeValueINS("space");
                float space;
                if (this.paraFormat.strictNamespace) {
                    space = ColorParser.parseLength(attributeValueINS25, 36.0f);
                }
                else {
                    space = NumberParser.parseInt(attributeValueINS25, 36) / 20.0f;
                }
                // spacings[0] always starts from cols@space (default 36 twips = 1.8 pt). For
                // unequal widths, col elements may then overwrite it.
                spacings[0] = Math.abs(space);
                final String attributeValueINS26 = nodeListParser.getAttributeValueINS("equalWidth");
                // Equal width is the default. Only an explicit "off" or a false value turns it
                // off.
                final boolean equalWidth = !"off".equals(attributeValueINS26) && NameUtils.toBoolean(attributeValueINS26, true);
                final boolean separator = NameUtils.isTrue(nodeListParser.getAttributeValueINS("sep"));
                int colIndex = 0;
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
                            // The last column always gets spacing 0 and the read stops there. col
                            // elements beyond num are never read, and colIndex stays below
                            // columnCount, so widths[colIndex] cannot overflow.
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
                    // Only widths[0] is filled here. The page width and margins passed in are the
                    // values read from this section, before any block-type doubling.
                    widths[colIndex++] = SprmUtil.equalColumnWidth(columnCount, pageWidth, leftMargin, rightMargin, gutter, this.columnGapCode, spacings);
                }
                DocUtil.setColumns(this.sectionProps, columnCount, widths, spacings, equalWidth, separator);
            }
        }
        // Pages here are doubled (width in landscape, otherwise height for type 2; width always
        // for 3 and 4). computeLineHeight halves the width for the same block types, so both
        // switches must change together.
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
        columnLayout3.setPaperSize(PageSetup.getPaperSize(pageWidth, pageHeight));
        columnLayout2.setHeaderDistance(headerDistance);
        columnLayout2.setFooterDistance(footerDistance);
        if (columnLayout4 != null) {
            this.sectionProps.setPageBorders(columnLayout4.getAttributes());
        }
        if (numberingStyle != null) {
            // Applied after the loop, so a titlePg in any range of this section turns off
            // numbering on the first page, whatever the element order.
            numberingStyle.setFirstPageNumbered(titlePage == 0);
            this.sectionProps.setPageNumbering(numberingStyle);
        }
        else if (this.docViewFlag) {
            final NumberingStyle defaultNumbering = new NumberingStyle();
            defaultNumbering.setFormat(" \\* ArabicDash2");
            this.sectionProps.setPageNumbering(defaultNumbering);
        }
        this.sectionProps.setDocGrid(columnLayout.getAttributes());
        this.sectionProps.setPageMargins(columnLayout2.getAttributes());
        this.sectionProps.setPageSize(columnLayout3.getAttributes());
        this.sectionNode.setAttributes(this.sectionProps.getAttributes());
        // Reset only after sectionNode has copied the attributes, so the next section starts from
        // empty properties.
        this.sectionProps.reset();
        // Must run after sectionNode takes the new attributes, because computeLineHeight reads
        // them. It also sets footnoteHeight, which the next line appends.
        this.rightMargin = this.computeLineHeight(this.sectionNode);
        this.fallbackNames.addElement(this.footnoteHeight);
        // Cleared so the next call does not apply these sectPr ranges again. An empty list leaves
        // the A4-like defaults above in place.
        this.splitPageRanges.clear();
    }

    // Stores the text width of the section and returns its scaled width in pixels.
    private float computeLineHeight(final AttributeSet2 set) {
        // A null set returns a fixed width and leaves footnoteHeight as it was.
        if (set == null) {
            return 176.5f;
        }
        final short[] marginAttrs = this.layoutEngine.getPageMarginAttrs(set);
        final short[] sizeAttrs = this.layoutEngine.getPageSizeAttrs(set);
        final int orientation = this.layoutEngine.getOrientation(marginAttrs);
        float pageWidth = this.layoutEngine.getPageWidth(sizeAttrs);
        switch (this.blockType) {
            // Orientation 0 is what sectionEnd stores for landscape. Halving only then mirrors the
            // landscape-only width doubling done there for block type 2.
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
        // Text width between the margins. For example, 595.3 - 90 - 90 = 415.3 pt.
        this.footnoteHeight = pageWidth - this.layoutEngine.getRightMargin(marginAttrs) - leftMargin;
        final float zoom = this.charset.getViewSettings().getZoomPercent() / 100.0f;
        // At 100% zoom, a 595.3 pt page with a 90 pt left margin gives (595.3 + 595.3 - 90) * 1 *
        // POINT_TO_PIXEL. Results below 80 are raised to 80.
        return Math.max((pageWidth + pageWidth * zoom - leftMargin) * zoom * DlgUtility.POINT_TO_PIXEL, 80.0f);
    }

    /**
     * Reads footnotePr or endnotePr children up to the element's own end tag and writes the
     * matching note settings into sectionProps.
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
                    // Formats not found in the table are ignored, so the previous format stays.
                    final int format = NameUtils.indexOf(ColorNames.NOTE_NUMBER_FORMATS, attributeValueINS);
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
                    // Unparsable text falls back to 1. The value is not range-checked.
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
                    if ("eachSect".equals(attributeValueINS3)) {
                        if (footnote) {
                            this.sectionProps.setFootnoteRestart(1);
                        }
                        else {
                            this.sectionProps.setEndnoteRestart(1);
                        }
                    }
                    else {
                        // "eachPage" applies only to footnotes. For endnotes, it and any unknown
                        // value are ignored.
                        if (!"eachPage".equals(attributeValueINS3) || !footnote) {
                            continue;
                        }
                        this.sectionProps.setFootnoteRestart(2);
                    }
                }
                else {
                    // Only footnotes take "beneathText". Other positions leave the setting
                    // unchanged.
                    if (!xmlPullParser.equalsName("pos") || !"beneathText".equals(xmlPullParser.getAttributeValueINS("val")) || !footnote) {
                        continue;
                    }
                    this.sectionProps.setFootnotePosition(1);
                }
            }
        }
    }
}
