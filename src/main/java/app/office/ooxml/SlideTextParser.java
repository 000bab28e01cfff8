package app.office.ooxml;

import game.commonkit.AttrLibs;
import game.commonkit.CellValues;
import game.commonkit.LocaleInfo;
import game.commonkit.RefParser;
import game.commonkit.StyleLookup;
import emo.doors.AttrValues;
import emo.doors.DataSheet;
import emo.doors.SharedAttrLib;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ISheet;
import emo.spreadsheet.Worksheet;
import emo.system.AppSession;

import app.base.link.LinkPaths;
import app.base.link.LinkTarget;
import app.numfmt.NumberParser;
import text.lookup.ShortPairTable;
import app.editor.input.TextContent;
import app.doc.edit.field.FieldCodes;
import app.doc.edit.support.BulletRegistry;
import app.doc.edit.support.ParagraphRefresher;
import app.doc.model.AttrHelperBase;
import app.doc.model.AttrUtil;
import app.doc.model.ElementFactory;
import app.attrs.TextDocument;
import app.graphics.model.params.DefaultAttrs;
import app.graphics.params.KeyCodes;
import app.office.build.util.BuildHelper;
import app.export.html.OfficeConstants;
import app.office.color.BitFlags;
import app.office.common.ParseUtil;
import app.office.convert.Convert;
import emo.system.ErrorLog;
import app.docx.drawing.DrawingUtils;
import app.office.ooxml.drawing.FontRefState;
import app.office.ooxml.drawing.ParagraphSink;
import app.office.ooxml.drawing.ShapeStyleParser;
import app.docx.drawing.SlideShapeReader;
import app.xml.nodes.NodeListParser;
import app.placeholder.PlaceholderTypes;
import app.record.FontScheme;
import app.record.text.element.TextAttributes;
import app.doc.model.TextRun;
import app.doc.model.CellRef;
import app.ref.action.HyperlinkAction;
import app.shape.solid.ShapeTypes;
import app.shape.solid.SolidShape;
import app.slide.model.page.BasePage;
import app.slide.model.page.CustomPage;
import app.slide.model.page.LayoutPage;
import app.slide.model.page.LinkedPage;
import app.slide.model.page.MasterPage;
import app.slide.model.page.NotesMaster;
import app.slide.model.page.NotesMasterPage;
import app.slide.model.page.SlideContent;
import app.slide.model.page.SlidePage;
import app.text.attr.AttrArrays;
import app.attrs.StyleUtil;
import app.text.attr.ParaInfo;
import app.text.attr.ParagraphRecord;
import app.text.attr.TextAttrHelper;
import app.text.attr.TextAttrs;
import app.text.attr.TextChars;
import app.text.extra.FieldResults;
import app.text.extra.bullet.Bullet;
import app.text.extra.bullet.BulletRef;
import app.text.extra.field.FieldInfo;
import app.props.ColorScheme;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.kxml2.io.XmlPullParser;

public class SlideTextParser {

private int shapeKind;
private DataSheet sheet;
private DataSheet textSheet;
private DataSheet cellSheet;
public TextAttrHelper sty;
private TextDocument spreadsheet;
private int lineHeightMin;
private int lineHeightNext;
private long streamOffset;
private int defaultSize;
private int savedSize;
private long pendingOffset;
private boolean hasSpecialStyle;
private TextContent paragraphData;
private ISolidObject shapeObject;
private ParagraphRecord paragraphRecord;
private int placeholderType;
private int layoutRecordIndex;
private SlideContent slideContent;
private boolean hasBulletRecord;
private boolean useLayoutPlaceholder;
private boolean isReferenced;
private TextAttrs currentRun;
private int levelIndex;
private int masterLevel;
private boolean masterView;
private int masterOffset;
private int nextRecordIndex;
private int cellRecordId;
public Bullet bullet;
public TextAttrs bulletAttrs;
private Vector pendingRecords;
private DrawingContext drawingContext;
private NodeListParser hyperlinkClick;
private NodeListParser hyperlinkHover;
private NodeListParser prevClick;
private NodeListParser prevHover;
private int clickActionId;
private int clickActionIndex;
private int hoverActionId;
private ArrayList fontTable;
private Relationships relations;
private boolean wantAutoFit;
private int containerType;
private int fieldKind;
private int defaultColumn;
private ParagraphBuffer curPara = new ParagraphBuffer();
private long currentOffset;
private int shareOffset;
private TextAttrs shareAttrs = new TextAttrs(DefaultAttrs.INITIAL);
private ColorParser colorParser;
private ThemeFonts fontResolver;
private Vector bulletStyle;
private HashMap placeHolderTypes;
private HashMap fieldsByPara;
private HashMap placeholderRuns;
private boolean hasHyperlinks;
private HashMap fieldsByRun;
private boolean advancedMode;
private boolean collectThemeFonts;
private HashMap fontFaceMap;
private HashMap fontFaceByLevel;
private HashMap fontCache;
private HashMap styleByRun;
private Vector columnRuns;
private boolean isNestedInPreviousRun;
private SlideShapeReader styleCallback;
private boolean inPlaceholder;
private boolean treatMulticolumnAsList;
private String schemePrefix;
private Vector cache;
private boolean isLongLine;

    public SlideTextParser(int shapeKind, ColorParser colorParser, ThemeFonts fontResolver,
                           DrawingContext drawingContext) {
        this.shapeKind = shapeKind;
        this.colorParser = colorParser;
        this.fontResolver = fontResolver;
        this.drawingContext = drawingContext;
    }

    public void init(DataSheet sheet, TextDocument document) {
        this.sheet = sheet;
        this.textSheet = this.sheet.getAuxSheet();
        this.spreadsheet = document;
        this.sty = document.getAttrHelper();
        this.defaultSize = 210;
        if (this.shapeKind == 29) {
            this.lineHeightMin = 251;
            this.lineHeightNext = 251;
        } else {
            this.lineHeightMin = 253;
            this.lineHeightNext = 253;
        }
        this.streamOffset = 5764607523034234880L;
        this.shareOffset = 0;
    }

    public void setContext(Relationships relations) {
        this.relations = relations;
    }

    public Relationships getContext() {
        return this.relations;
    }

    public ArrayList parseBody(XmlPullParser parser, ISolidObject shapeObject, Relationships relations, int layoutId, int layoutSubId) throws Exception {
        this.treatMulticolumnAsList = true;
        if (this.sty == null) {
            this.sty = this.drawingContext.defaultFormat;
        }
        if (this.spreadsheet == null) {
            this.spreadsheet = this.drawingContext.defaultDocument;
        }
        if (this.textSheet == null) {
            this.textSheet = this.spreadsheet.getSheet();
        }
        if (this.sheet == null) {
            this.sheet = this.spreadsheet.getSheet().getMainSheet();
        }
        this.shapeObject = shapeObject;
        if (this.shapeKind == 29) {
            this.levelIndex = 1;
        } else {
            this.levelIndex = 0;
        }
        ArrayList results = new ArrayList<>();
        int rotation = -1;
        boolean forceUpright = false;
        boolean[] autoFit = new boolean[16];
        int paraCount = 0;
        if (this.fieldsByRun == null) {
            this.fieldsByRun = new HashMap<>();
        } else {
            this.fieldsByRun.clear();
        }
        this.hasHyperlinks = false;
        this.hasSpecialStyle = false;
        this.placeholderType = 0;
        this.isNestedInPreviousRun = false;
        this.useLayoutPlaceholder = false;
        resetState(this.shapeObject);
        this.relations = relations;
        Vector newStyles = buildDefaultStyles(shapeObject, layoutId, layoutSubId);
        TextAttrs bodyWrapStyle = null;
        String endTag = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("lstStyle")) {
                    newStyles = parseListStyle(parser, newStyles);
                } else if (parser.equalsName("bodyPr")) {
                    bodyWrapStyle = new TextAttrs();
                    ArrayList bodyResults = DrawingUtils.readBodyProperties(parser, this.shapeKind, false, this.drawingContext, bodyWrapStyle, this.sty);
                    rotation = ((Integer) bodyResults.get(0)).intValue();
                    forceUpright = ((Boolean) bodyResults.get(1)).booleanValue();
                    autoFit = (boolean[]) bodyResults.get(2);
                } else if (parser.equalsName("p")) {
                    paraCount++;
                    newStyles = parseParagraph(parser, newStyles, layoutId, layoutSubId, bodyWrapStyle, true);
                }
            }
        }
        results.add(Integer.valueOf(rotation));
        results.add(Boolean.valueOf(forceUpright));
        results.add(autoFit);
        results.add(Integer.valueOf(paraCount));
        this.treatMulticolumnAsList = false;
        return results;
    }

    public void parseTextBody(XmlPullParser parser, ISolidObject shapeObject, Relationships relations, int itemCount, int partIndex) throws Exception {
        parseTextBodyWithSink(parser, shapeObject, relations, itemCount, partIndex, null);
    }

    public void parseTextBodyWithSink(XmlPullParser parser, ISolidObject shapeObject, Relationships relations, int itemCount, int partIndex, ParagraphSink paraHandler) throws Exception {
        parseTextBodyFull(parser, shapeObject, relations, itemCount, partIndex, paraHandler, false);
    }

    public void parseTextBodyFull(XmlPullParser parser, ISolidObject shapeObject, Relationships relations, int itemCount, int partIndex, ParagraphSink paraHandler, boolean skipOnDemand) throws Exception {
        if (this.fieldsByRun == null) {
            this.fieldsByRun = new HashMap<>();
        } else {
            this.fieldsByRun.clear();
        }
        if (!prepareObject(shapeObject)) {
            return;
        }
        this.isLongLine = false;
        this.hasHyperlinks = false;
        this.isNestedInPreviousRun = false;
        this.prevClick = null;
        this.prevHover = null;
        resetState(this.shapeObject);
        this.relations = relations;
        Vector newStyles = buildDefaultStyles(shapeObject, itemCount, partIndex);
        int paraIndex = 0;
        if (shapeObject != null && this.containerType == 4 && this.placeholderType <= 0 && (shapeObject.getObjectType() == 1 || shapeObject.getObjectType() == 7)) {
            Object shapePtr = shapeObject.getDataByPointer();
            if (shapePtr instanceof TextContent) {
                this.wantAutoFit = true;
            }
        }
        boolean bodyPrHandled = false;
        TextAttrs bodyWrapStyle = null;
        String endTag = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("lstStyle")) {
                    newStyles = parseListStyle(parser, newStyles);
                } else if (parser.equalsName("bodyPr")) {
                    if (shapeObject != null) {
                        bodyWrapStyle = new TextAttrs();
                        int bodyTemplating = DrawingUtils.readBodyProperties(shapeObject, parser, this.shapeKind, false, this.drawingContext, bodyWrapStyle, this.sty, paraHandler, null);
                        if (paraHandler != null) {
                            bodyPrHandled = paraHandler.isHandled();
                        }
                        if (!bodyPrHandled) {
                            shapeObject.setTextAttLib(bodyTemplating);
                        }
                    } else {
                        parser.skipSubTree();
                    }
                } else if (parser.equalsName("p")) {
                    if (bodyPrHandled) {
                        paraHandler.handleParagraph(parser);
                    } else {
                        newStyles = parseParagraph(parser, newStyles, itemCount, partIndex, bodyWrapStyle, skipOnDemand);
                        paraIndex++;
                    }
                }
            }
        }
        if (paraIndex > 1) {
            this.isLongLine = true;
        }
        if (shapeObject != null && ((SolidShape) shapeObject).isScaledText()) {
            return;
        }
        if (!bodyPrHandled && !this.isNestedInPreviousRun && (shapeObject == null || !shapeObject.isJalsaLio())) {
            if (this.schemePrefix != null && this.schemePrefix.contains("!")) {
                return;
            }
            if (this.placeholderType > 0) {
                applyParagraphStyles(newStyles, paraIndex, this.bulletStyle);
            }
            if (paraIndex == 0) {
                newRun();
                TextAttrs newStyle = new TextAttrs();
                this.curPara.paraAttrs = newStyle;
                applyLevel(newStyle, 0);
                if (this.fieldKind > 0) {
                    this.sty.setFieldKind(this.currentRun, this.fieldKind);
                }
                appendNewline();
                endParagraph();
            } else if (paraIndex > 1 && (isFooterLike() || this.fieldKind > 0)) {
                this.curPara = (ParagraphBuffer) this.bulletStyle.get(0);
                this.curPara.texts.set(this.curPara.runCount - 1, String.valueOf('\u000b'));
                if (this.fieldKind > 0) {
                    ((TextAttrs) this.curPara.runAttrs.get(this.curPara.runCount - 1)).removeAttribute(-272);
                }
                for (int para = 1; para < paraIndex; para++) {
                    ParagraphBuffer paraRuns = (ParagraphBuffer) this.bulletStyle.get(para);
                    int runCount = para == paraIndex - 1 ? paraRuns.runCount : paraRuns.runCount - 1;
                    for (int run = 0; run < runCount; run++) {
                        appendRun((TextAttrs) paraRuns.runAttrs.get(run), (String) paraRuns.texts.get(run));
                    }
                    if (para < paraIndex - 1) {
                        if (this.fieldKind > 0) {
                            ((TextAttrs) paraRuns.runAttrs.get(runCount)).removeAttribute(-272);
                        }
                        appendRun((TextAttrs) paraRuns.runAttrs.get(runCount), String.valueOf('\u000b'));
                    }
                }
                this.bulletStyle.clear();
                this.bulletStyle.addElement(this.curPara);
            }
            this.wantAutoFit = false;
            if ((this.shapeKind == 27 && shapeObject != null && shapeObject.getNodeType() == 0 || this.shapeKind == 29 && shapeObject != null && this.placeholderType <= 0)
                    && shapeObject.getObjectType() == 1 && shapeObject.getDataByPointer() instanceof TextContent) {
                // an empty single paragraph without own attributes drops the text content
                boolean bl2 = true;
                if (paraIndex > 1) {
                    bl2 = false;
                } else if (paraIndex == 1) {
                    ParagraphBuffer lastParagraph = (ParagraphBuffer) this.bulletStyle.get(0);
                    if (lastParagraph.runCount > 1) {
                        bl2 = false;
                    } else if (lastParagraph.runCount == 1 && ((String) lastParagraph.texts.get(0)).length() == 1
                            && ((String) lastParagraph.texts.get(0)).equalsIgnoreCase(String.valueOf('\n'))) {
                        if (this.shapeKind == 29 && shapeObject.getShapeStyleIndex() >= 0 && shapeObject.getShapeStyleType() == 0) {
                            bl2 = false;
                        } else {
                            short[] paraAttrs = lastParagraph.paraAttrs.getRawAttributes(this.spreadsheet);
                            if (paraAttrs != null && paraAttrs.length > 0) {
                                bl2 = false;
                            } else {
                                short[] runAttrs = ((TextAttrs) lastParagraph.runAttrs.get(0)).getRawAttributes(this.spreadsheet);
                                if (runAttrs != null) {
                                    short[] remaining = StyleUtil.removeAttr(StyleUtil.removeAttr(runAttrs, -268), -58);
                                    if (remaining.length > 0) {
                                        if (newStyles != null && this.shapeKind != 27) {
                                            int styleIndex = this.sty.getStyleLevel(lastParagraph.paraAttrs);
                                            if (styleIndex >= 0 && this.fontCache != null && this.fontCache.get(this.drawingContext.props) != null
                                                    && !AttrArrays.sameAttrs(remaining, ((TextAttrs) ((Vector) this.fontCache.get(this.drawingContext.props)).get(styleIndex)).getRawAttributes(this.spreadsheet))) {
                                                bl2 = false;
                                            }
                                        } else {
                                            bl2 = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (bl2 && ((SolidShape) shapeObject).getLinkedText() == null) {
                    shapeObject.getCellObjectSheet().removeItem(48, shapeObject.getDataPointer());
                    shapeObject.setDataByPointer(null);
                }
            }
            if (this.masterView) {
                return;
            }
            commit();
        }
    }

    private void applyParagraphStyles(Vector styles, int paraCount, Vector paragraphs) {
        if (styles != null && (this.containerType == 0 || this.containerType == 3 || isBodyType() || this.containerType == 2)) {
            int baseRow = this.textSheet.getCount(50);
            if (PlaceholderTypes.isSingleLevel(this.placeholderType)) {
                TextAttrs firstStyle = (TextAttrs) styles.get(0);
                if (firstStyle.size() > 0) {
                    this.textSheet.setItem(50, baseRow, firstStyle.getRawAttributes(this.spreadsheet));
                }
            } else if (isTitleType() && this.containerType == 0) {
                TextAttrs firstStyle = (TextAttrs) styles.get(0);
                if (firstStyle.size() > 0) {
                    short[] current = (short[]) this.textSheet.getItem(50, this.defaultColumn);
                    short[] extra = StyleUtil.removeAttr(StyleUtil.removeAttr(firstStyle.getRawAttributes(this.spreadsheet), -307), -621);
                    for (int k = 0; k < extra.length; k += 3) {
                        current = StyleUtil.putAttr(current, extra[k], ShortPairTable.combineValue(extra[k + 1], extra[k + 2]));
                    }
                    this.textSheet.setItem(50, this.defaultColumn, current);
                    return;
                }
            } else if (isSubtitleType()) {
                TextAttrs firstStyle = (TextAttrs) styles.get(0);
                if (firstStyle.size() > 0) {
                    this.textSheet.setItem(50, baseRow, firstStyle.getRawAttributes(this.spreadsheet));
                }
            } else {
                if (isBodyType()) {
                    for (int index = 0; index < 8; index++) {
                        TextAttrs levelStyle = (TextAttrs) styles.get(index);
                        this.textSheet.setItem(50, baseRow + index, levelStyle.getRawAttributes(this.spreadsheet));
                    }
                    return;
                }
                if (this.containerType != 2) {
                    for (int index = 0; index < 8; index++) {
                        TextAttrs levelStyle = (TextAttrs) styles.get(index);
                        if (levelStyle.size() > 0) {
                            short[] current = (short[]) this.textSheet.getItem(50, this.defaultColumn + index);
                            short[] extra = StyleUtil.removeAttr(StyleUtil.removeAttr(levelStyle.getRawAttributes(this.spreadsheet), -307), -621);
                            for (int k = 0; k < extra.length; k += 3) {
                                current = StyleUtil.putAttr(current, extra[k], ShortPairTable.combineValue(extra[k + 1], extra[k + 2]));
                            }
                            this.textSheet.setItem(50, this.defaultColumn + index, current);
                        }
                    }
                    return;
                }
            }
        }
    }

    private Vector buildDefaultStyles(ISolidObject shape, int layoutId, int layoutSubId) {
        if (this.masterView) {
            return this.columnRuns;
        }
        Vector themeStyles = this.fontCache == null ? null : (Vector) this.fontCache.get(this.drawingContext.props);
        Vector styles = null;
        if (themeStyles != null && (this.placeholderType <= 0 || PlaceholderTypes.isSingleLevel(this.placeholderType) || PlaceholderTypes.isFixedLevel(this.placeholderType))) {
            boolean inherit = false;
            if (PlaceholderTypes.isSingleLevel(this.placeholderType) || PlaceholderTypes.isFixedLevel(this.placeholderType)) {
                if (this.containerType != 0 && this.containerType != 3 && this.containerType != 2) {
                    if (this.containerType != 1 && this.containerType != 6 || this.slideContent == null
                            || ((SlidePage) this.slideContent).getMaster().findPlaceholder(this.placeholderType) != null) {
                        if (this.containerType == 4) {
                            SlidePage parent = ((LinkedPage) this.slideContent).getParentPage();
                            MasterPage master = parent.getMaster();
                            if (parent.findPlaceholder(this.placeholderType - 24) == null && master.findPlaceholder(this.placeholderType - 24) == null) {
                                inherit = true;
                            }
                        } else if (this.containerType == 5) {
                            NotesMaster notesMaster = ((NotesMasterPage) this.slideContent).getNotesMaster();
                            if (notesMaster != null && notesMaster.findPlaceholder(this.placeholderType - 24) == null) {
                                inherit = true;
                            }
                        }
                    } else {
                        inherit = true;
                    }
                } else {
                    inherit = true;
                }
            }
            if (inherit || this.placeholderType <= 0) {
                styles = new Vector<>(9);
                for (int index = 0; index < 9; index++) {
                    styles.add(copyStyle((TextAttrs) themeStyles.get(index)));
                }
            }
        }
        if (this.placeholderType > 0 && shape.isMasterHolder()) {
            ChartTheme theme = this.drawingContext.props;
            if (theme != null) {
                TextAttrs fontAttrs = null;
                if (layoutId >= 0) {
                    FontScheme scheme = this.drawingContext.props.getFontScheme();
                    HashMap fontRef = StyleLookup.findFontRef(scheme, layoutSubId, layoutId);
                    if (fontRef != null) {
                        short[] refAttrs = (short[]) fontRef.get(StyleLookup.KEY_ATTRS);
                        if (refAttrs != null) {
                            fontAttrs = new TextAttrs();
                            int value = AttrValues.getValue(refAttrs, -7);
                            int colorIndex = value >= 0 ? (int) (short) value : value;
                            ColorScheme schemeColor = StyleLookup.resolveColor(scheme.getBook(), refAttrs);
                            if (colorIndex >= 0 && colorIndex < 12) {
                                int[] colorMap = this.slideContent.getColorMap();
                                if (colorMap != null) {
                                    colorIndex = colorMap[colorIndex];
                                }
                                this.sty.setSchemeColor(fontAttrs, colorIndex, schemeColor);
                            }
                            if (StyleUtil.hasKey(refAttrs, 106)) {
                                this.sty.setLatinFont(fontAttrs, this.sty.getLatinFont(refAttrs));
                            }
                            if (StyleUtil.hasKey(refAttrs, 108)) {
                                this.sty.setComplexFont(fontAttrs, this.sty.getComplexFont(refAttrs));
                            }
                            if (StyleUtil.hasKey(refAttrs, 107)) {
                                this.sty.setEastAsianFont(fontAttrs, this.sty.getEastAsianFont(refAttrs));
                            }
                        }
                    }
                } else {
                    Object[] fontRef = FontRefState.getInstance().getFontRef();
                    if (fontRef != null) {
                        Boolean major = (Boolean) fontRef[0];
                        fontAttrs = new TextAttrs();
                        String latin = theme.getFont("latin", major);
                        if (ParseUtil.hasText(latin)) {
                            this.sty.setLatinFont(fontAttrs, latin);
                        }
                        String ea = theme.getFont("ea", major);
                        if (ParseUtil.hasText(ea)) {
                            this.sty.setEastAsianFont(fontAttrs, ea);
                        }
                        String cs = theme.getFont("cs", major);
                        if (ParseUtil.hasText(cs)) {
                            this.sty.setComplexFont(fontAttrs, cs);
                        }
                        if (fontRef[1] != null) {
                            this.sty.setColor(fontAttrs, (Color) fontRef[1]);
                            this.sty.setSchemeColor(fontAttrs, -1, null);
                        }
                    }
                }
                if (fontAttrs != null) {
                    if (styles == null) {
                        styles = new Vector<>(9);
                        for (int index = 0; index < 9; index++) {
                            styles.addElement(new TextAttrs(DefaultAttrs.INITIAL));
                        }
                    }
                    for (int index = 0; index < 9; index++) {
                        AttrArrays.copyAttrs((TextAttrs) styles.get(index), fontAttrs);
                    }
                    return styles;
                }
            }
        }
        return styles;
    }

    private Vector parseListStyle(XmlPullParser parser, Vector currentStyles) throws Exception {
        Vector newStyles = null;
        String endTag = parser.getNameINS();
        TextAttrs defStyle = null;
        int defaultLevel = -1;
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("defPPr")) {
                    defStyle = new TextAttrs();
                    parseParagraphProps(parser, defStyle, true);
                } else if (parser.equalsName("lvl1pPr") || parser.equalsName("lvl2pPr") || parser.equalsName("lvl3pPr") || parser.equalsName("lvl4pPr") || parser.equalsName("lvl5pPr") || parser.equalsName("lvl6pPr") || parser.equalsName("lvl7pPr") || parser.equalsName("lvl8pPr") || parser.equalsName("lvl9pPr")) {
                    if (newStyles == null) {
                        newStyles = new Vector<>(9);
                        for (int i = 0; i <= 8; i++) {
                            newStyles.add(new TextAttrs(DefaultAttrs.INITIAL));
                        }
                    }
                    int level = NumberParser.parseInt(String.valueOf(parser.getNameINS().charAt(3)), 1) - 1;
                    int level2 = level > 8 ? 8 : level;
                    TextAttrs base = (TextAttrs) newStyles.get(level2);
                    if (defStyle != null) {
                        AttrArrays.copyAttrs(base, defStyle);
                    }
                    applyLevel(base, level2);
                    parseParagraphProps(parser, base, false);
                    if (level2 < newStyles.size()) {
                        newStyles.remove(level2);
                        newStyles.add(level2, base);
                    }
                }
            }
        }
        if (newStyles == null) {
            newStyles = currentStyles;
        } else if (currentStyles != null) {
            for (int index = 0; index <= 8; index++) {
                TextAttrs currentAttrs = (TextAttrs) currentStyles.get(index);
                TextAttrs lstStyleAttrs = (TextAttrs) newStyles.get(index);
                TextAttrs merged = copyStyle(currentAttrs);
                AttrArrays.copyAttrs(merged, lstStyleAttrs);
                newStyles.set(index, merged);
            }
        }
        if (newStyles != null && this.placeholderType > 0) {
            if (this.containerType != 0 && this.containerType != 3 && !isBodyType() && this.containerType != 2) {
                if (isTableType()) {
                    for (int index3 = 0; index3 < 9; index3++) {
                        applyLevel((TextAttrs) newStyles.get(index3), index3);
                    }
                    return newStyles;
                }
            } else {
                int baseRowSpan = this.textSheet.getCount(50);
                if (PlaceholderTypes.isSingleLevel(this.placeholderType)) {
                    TextAttrs firstStyle = (TextAttrs) newStyles.get(0);
                    if (firstStyle.size() > 0) {
                        applyLevel(firstStyle, 0);
                        this.defaultColumn = baseRowSpan;
                    }
                } else if (isBodyType()) {
                    if (!isSubtitleType()) {
                        for (int index2 = 0; index2 < 8; index2++) {
                            applyLevel((TextAttrs) newStyles.get(index2), index2);
                        }
                        this.defaultColumn = baseRowSpan;
                    } else {
                        TextAttrs firstStyle3 = (TextAttrs) newStyles.get(0);
                        if (firstStyle3.size() > 0) {
                            applyLevel(firstStyle3, 0);
                            this.defaultColumn = baseRowSpan;
                        }
                    }
                }
                this.shapeObject.setHoldDefaultStypeCol(this.defaultColumn);
            }
        }
        return newStyles;
    }

    private void parseRun(XmlPullParser parser, ISolidObject shape) throws Exception {
        this.hyperlinkClick = null;
        this.hyperlinkHover = null;
        String endTag = parser.getNameINS();
        String fieldType = parser.getAttributeValue("type");
        if ("fld".equals(endTag) && fieldType != null) {
            if (this.fieldsByRun.get(this.curPara) == null) {
                this.fieldsByRun.put(this.curPara, new Vector<>());
            }
            ((Vector) this.fieldsByRun.get(this.curPara)).add(Integer.toString(this.curPara.runCount));
            ((Vector) this.fieldsByRun.get(this.curPara)).add(fieldType);
            this.hasHyperlinks = true;
        }
        boolean hasText = false;
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("rPr")) {
                    parseRunProps(parser, this.currentRun);
                } else if (parser.equalsName("t") && parser.next() == 4) {
                    String text = parser.getText();
                    if (ParseUtil.hasText(text)) {
                        hasText = true;
                        appendRun(this.currentRun, text);
                    }
                }
            }
        }
        if ("TxLink".equals(fieldType)) {
            DataSheet linkedSheet = this.shapeObject.getCellObjectSheet().getMainSheet();
            if (this.schemePrefix != null && linkedSheet instanceof Worksheet) {
                if (this.schemePrefix.contains("!")) {
                    String sheetName = this.schemePrefix.substring(0, this.schemePrefix.indexOf("!"));
                    if (sheetName.length() > 2 && sheetName.startsWith("'") && sheetName.endsWith("'")) {
                        sheetName = sheetName.substring(1, sheetName.length() - 1);
                    }
                    ISheet namedSheet = ((Worksheet) linkedSheet).getWorkbook().findSheet(sheetName);
                    if (namedSheet != null) {
                        linkedSheet = namedSheet;
                    }
                }
                CellRef ref = RefParser.parse(this.schemePrefix, (ISheet) linkedSheet);
                if (ref != null) {
                    String cellText = CellValues.getText((ISheet) linkedSheet, ref.row, ref.column);
                    if (cellText != null && cellText.length() > 0) {
                        if (this.curPara.runCount > 0) {
                            this.curPara.texts.set(this.curPara.runCount - 1, cellText);
                        } else {
                            appendRun(this.currentRun, cellText);
                        }
                    }
                }
            }
        } else if (!hasText && this.slideContent != null) {
            if ("slidenum".equals(fieldType)) {
                String number;
                if (this.slideContent.isMaster()) {
                    number = "<#>";
                } else {
                    number = String.valueOf(this.slideContent.getOwner().getStartNumber() + this.slideContent.getIndex());
                }
                appendRun(this.currentRun, number);
            } else if (fieldType != null && fieldType.startsWith("datetime")) {
                appendRun(this.currentRun, "");
            }
        }
        if (this.hasHyperlinks && fieldType != null && fieldType.startsWith("datetime") && !AttrUtil.isAttrSet(this.currentRun, -268) && this.slideContent != null) {
            this.sty.setLanguage(this.currentRun, this.slideContent.getLanguageMode() == 0 ? 2052 : 1033);
        }
        this.prevClick = this.hyperlinkClick;
        this.prevHover = this.hyperlinkHover;
    }

    private boolean sameElement(NodeListParser first, NodeListParser second) throws Exception {
        if (first == second) {
            return true;
        }
        if (first != null && second != null) {
            if (first.getNodes().size() != second.getNodes().size()) {
                return false;
            }
            first.setPosition(0);
            second.setPosition(0);
            String endTag = first.getNameINS();
            int eventType = first.getEventType();
            while (eventType != 3 || !first.equalsName(endTag)) {
                if (eventType == 2) {
                    if (!first.getName().equals(second.getName())) {
                        first.setPosition(0);
                        second.setPosition(0);
                        return false;
                    }
                    if (first.getAttributeCount() != second.getAttributeCount()) {
                        first.setPosition(0);
                        second.setPosition(0);
                        return false;
                    }
                    int attributeCount = first.getAttributeCount();
                    for (int i = 0; i < attributeCount; i++) {
                        if (!first.getAttributeName(i).equals(second.getAttributeName(i))
                                || !first.getAttributeValue(i).equals(second.getAttributeValue(i))) {
                            first.setPosition(0);
                            second.setPosition(0);
                            return false;
                        }
                    }
                }
                eventType = first.next();
                second.next();
            }
            first.setPosition(0);
            second.setPosition(0);
            return true;
        }
        return false;
    }

    public String readFontFace(XmlPullParser parser) throws Exception {
        String typeface = parser.getAttributeValue("typeface");
        if (ParseUtil.hasText(typeface)) {
            if (typeface.startsWith("+")) {
                if (this.collectThemeFonts && !parser.equalsName("buFont")) {
                    if (this.fontFaceMap == null) {
                        this.fontFaceMap = new HashMap<>();
                    }
                    this.fontFaceMap.put(parser.getNameINS(), typeface);
                }
                typeface = this.fontResolver.resolveThemeFont(typeface);
            }
            if (ParseUtil.hasText(typeface)) {
                if (this.fontTable == null) {
                    this.fontTable = new ArrayList<>();
                }
                typeface = mapFontName(typeface);
                if (!this.fontTable.contains(typeface)) {
                    this.fontTable.add(typeface);
                    String charset = parser.getAttributeValue("charset");
                    int charsetValue = ParseUtil.hasText(charset) ? NumberParser.parseInt(charset, 0) : 0;
                    String pitchFamily = parser.getAttributeValue("pitchFamily");
                    BuildHelper.registerFont(typeface, charsetValue, 0, ParseUtil.hasText(pitchFamily) ? NumberParser.parseInt(pitchFamily, 0) : 0,
                            this.sheet);
                }
            }
        }
        return typeface;
    }

    private String mapFontName(String name) {
        if ("STFangsong".equals(name)) {
            return "\u534e\u6587\u4eff\u5b8b";
        }
        if ("YouYuan".equals(name)) {
            return "\u5e7c\u5706";
        }
        return name;
    }

    public void parseParagraphProps(XmlPullParser parser, TextAttrs style, boolean isDefault) throws Exception {
        String lvl = parser.getAttributeValue("lvl");
        if (!isDefault && !AttrUtil.isAttrSet(style, -307)) {
            int level = 0;
            if (ParseUtil.hasText(lvl) && !this.masterView) {
                int value = NumberParser.parseInt(lvl, 0);
                level = value > 7 ? 7 : value;
            }
            this.sty.setStyleIndex(style, this.levelIndex + level);
        }
        String algn = parser.getAttributeValue("algn");
        if (ParseUtil.hasText(algn)) {
            this.sty.setAlignment(style, parseAlign(algn));
            this.sty.setAlignmentSet(style, true);
        } else if (this.inPlaceholder) {
            this.sty.setAlignment(style, 0);
            this.sty.setAlignmentSet(style, false);
        } else {
            this.sty.setAlignmentSet(style, false);
        }
        String defTabSz = parser.getAttributeValue("defTabSz");
        if (ParseUtil.hasText(defTabSz)) {
            float tab = NumberParser.parseFloat(defTabSz, 0.0F) / 12700.0F;
            this.sty.setDefaultTab(style, tab);
        }
        String rtl = parser.getAttributeValue("rtl");
        if (ParseUtil.hasText(rtl) && "1".equals(rtl)) {
            this.sty.setDirection(style, 1);
        }
        String fontAlgn = parser.getAttributeValue("fontAlgn");
        if (ParseUtil.hasText(fontAlgn)) {
            this.sty.setFontAlignment(style, parseFontAlign(fontAlgn));
        }
        String eaLnBrk = parser.getAttributeValue("eaLnBrk");
        if (ParseUtil.hasText(eaLnBrk)) {
            this.sty.setEastAsianLineBreak(style, "1".equals(eaLnBrk));
        }
        String latinLnBrk = parser.getAttributeValue("latinLnBrk");
        if (ParseUtil.hasText(latinLnBrk)) {
            this.sty.setLatinLineBreak(style, "1".equals(latinLnBrk));
        }
        String hangingPunct = parser.getAttributeValue("hangingPunct");
        if (ParseUtil.hasText(hangingPunct)) {
            this.sty.setHangingPunctuation(style, "1".equals(hangingPunct));
        } else if (isDefault || this.shapeKind == 27) {
            this.sty.setHangingPunctuation(style, true);
        }
        String marL = parser.getAttributeValue("marL");
        String indentValue = parser.getAttributeValue("indent");
        if (ParseUtil.hasText(marL) || ParseUtil.hasText(indentValue)) {
            float indent = 0.0F;
            int indentType = this.sty.getIndentType(style);
            float left;
            if (indentType == 0) {
                left = this.sty.getLeftIndent(style);
            } else if (indentType == 1) {
                left = this.sty.getLeftIndent(style);
                indent = this.sty.getIndent(style);
                float right = left + indent;
            } else {
                float leftValue = this.sty.getLeftIndent(style);
                indent = -this.sty.getIndent(style);
                left = leftValue - indent;
            }
            if (ParseUtil.hasText(marL)) {
                left = NumberParser.parseFloat(marL, 0.0F) / 12700.0F;
            }
            if (ParseUtil.hasText(indentValue)) {
                indent = NumberParser.parseFloat(indentValue, 0.0F) / 12700.0F;
            }
            float start = left + indent;
            if (indent > 0.0F) {
                this.sty.setLeftIndent(style, left);
                this.sty.setIndentType(style, 1);
                this.sty.setIndent(style, indent);
            } else {
                this.sty.setLeftIndent(style, start);
                this.sty.setIndentType(style, 2);
                this.sty.setIndent(style, -indent);
            }
            if (this.shapeObject != null && this.shapeObject.isJalsaLio()) {
                this.shapeObject.setSmartChangeParaIndent();
            }
        }
        boolean bulletNone = false;
        boolean bulletDefined = false;
        boolean bulletSet = false;
        boolean bulletSeen = false;
        boolean colorFollowsText = false;
        boolean colorGiven = false;
        String bulletFont = null;
        resetParagraphState();
        String endTag = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("lnSpc")) {
                    float spacing = parseSpacing(parser);
                    if (spacing != Float.MIN_VALUE) {
                        if (spacing > 0.0F) {
                            if (spacing == 1.0F) {
                                this.sty.setLineSpacingRule(style, 0);
                            } else if (spacing == 1.5F) {
                                this.sty.setLineSpacingRule(style, 1);
                            } else if (spacing == 2.0F) {
                                this.sty.setLineSpacingRule(style, 2);
                            } else {
                                this.sty.setLineSpacingRule(style, 5);
                                this.sty.setLineSpacing(style, spacing);
                            }
                        } else {
                            this.sty.setLineSpacingRule(style, 4);
                            this.sty.setLineSpacing(style, Math.abs(spacing));
                        }
                    }
                    if (this.shapeObject != null && this.shapeObject.isJalsaLio()) {
                        this.shapeObject.setSmartChangeLineSpacing();
                    }
                    continue;
                }
                if (parser.equalsName("spcBef")) {
                    float spacing = parseSpacing(parser);
                    if (spacing != Float.MIN_VALUE) {
                        if (spacing > 0.0F) {
                            this.sty.setSpaceBeforeLines(style, spacing);
                            continue;
                        }
                        this.sty.setSpaceBefore(style, Math.abs(spacing));
                    }
                    continue;
                }
                if (parser.equalsName("spcAft")) {
                    float spacing = parseSpacing(parser);
                    if (spacing != Float.MIN_VALUE) {
                        if (spacing > 0.0F) {
                            this.sty.setSpaceAfterLines(style, spacing);
                        } else {
                            this.sty.setSpaceAfter(style, Math.abs(spacing));
                        }
                    }
                    if (this.shapeObject != null && this.shapeObject.isJalsaLio()) {
                        this.shapeObject.setSmartChangeParaAfter();
                    }
                    continue;
                }
                if (parser.equalsName("defRPr")) {
                    this.hyperlinkClick = null;
                    this.hyperlinkHover = null;
                    parseRunProps(parser, style);
                    continue;
                }
                if (parser.equalsName("tabLst")) {
                    short[] tabs = parseTabStops(parser);
                    if (tabs != null) {
                        this.sty.setTabStops(style, tabs);
                    }
                    continue;
                }
                if (parser.equalsName("buNone")) {
                    bulletNone = true;
                    bulletSeen = true;
                    continue;
                }
                if (parser.equalsName("buAutoNum")) {
                    bulletDefined = true;
                    bulletSeen = true;
                    if (this.sty.isBulletHidden(style)) {
                        this.sty.setBulletHidden(style, false);
                    }
                    String type = parser.getAttributeValue("type");
                    if (ParseUtil.hasText(type)) {
                        bulletSet = true;
                        applyBullet(style);
                        BuildHelper.setAutoNumber(this.bullet, type);
                        String startAt = parser.getAttributeValue("startAt");
                        int start = 1;
                        if (ParseUtil.hasText(startAt)) {
                            start = NumberParser.parseInt(startAt, 0);
                        }
                        this.bullet.setStartAt(start);
                    }
                    continue;
                }
                if (parser.equalsName("buFont")) {
                    bulletFont = readFontFace(parser);
                    continue;
                }
                if (parser.equalsName("buChar")) {
                    bulletSeen = true;
                    if (this.sty.isBulletHidden(style)) {
                        this.sty.setBulletHidden(style, false);
                    }
                    String bulletText = parser.getAttributeValue("char");
                    if (ParseUtil.hasText(bulletText)) {
                        bulletSet = true;
                        applyBullet(style);
                        char[] chars = {bulletText.charAt(0)};
                        BuildHelper.setBulletChar(this.bullet, chars);
                    }
                    continue;
                }
                if (parser.equalsName("buBlip")) {
                    bulletDefined = true;
                    bulletSeen = true;
                    if (this.sty.isBulletHidden(style)) {
                        this.sty.setBulletHidden(style, false);
                    }
                    while (parser.next() != 3 || !parser.equalsName("buBlip")) {
                        if (parser.getEventType() == 2 && parser.equalsName("blip")) {
                            String embed = parser.getAttributeValue("r:embed");
                            if (ParseUtil.hasText(embed)) {
                                bulletSet = true;
                                String imagePath;
                                if (this.drawingContext != null) {
                                    imagePath = DrawingUtils.resolveImagePath(this.drawingContext, embed, this.relations);
                                } else {
                                    imagePath = this.relations.getTargetById(embed);
                                    if (ParseUtil.hasText(imagePath) && imagePath.startsWith("../media/")) {
                                        String partPath = this.relations.getPath();
                                        String folder = partPath.substring(0, partPath.lastIndexOf(47));
                                        imagePath = new StringBuilder(String.valueOf(folder)).append(imagePath.substring(2)).toString();
                                    }
                                }
                                if (ParseUtil.hasText(imagePath)) {
                                    applyBullet(style);
                                    BuildHelper.setBulletPicture(this.bullet, imagePath);
                                }
                            }
                        }
                    }
                    continue;
                }
                if (parser.equalsName("buFontTx")) {
                    bulletDefined = true;
                    prepareBullet(style, false);
                    this.bulletAttrs.removeAttribute(106);
                    this.bulletAttrs.removeAttribute(108);
                    continue;
                }
                if (parser.equalsName("buClrTx")) {
                    bulletDefined = true;
                    colorFollowsText = true;
                    prepareBullet(style, false);
                    this.bulletAttrs.removeAttribute(-303);
                    this.bulletAttrs.removeAttribute(-7);
                    continue;
                }
                if (parser.equalsName("buClr")) {
                    bulletDefined = true;
                    colorGiven = true;
                    prepareBullet(style, false);
                    boolean presentation = this.shapeKind == 29;
                    this.colorParser.parseColor(parser, null, -1, presentation, false);
                    if (this.colorParser.getSchemeIndex() != -1) {
                        this.sty.setSchemeColor(this.bulletAttrs, this.colorParser.getSchemeIndex(), this.colorParser.getLastEffect());
                        this.bulletAttrs.removeAttribute(-303);
                        continue;
                    }
                    this.sty.setColor(this.bulletAttrs, this.colorParser.getColor());
                    this.bulletAttrs.removeAttribute(-7);
                    continue;
                }
                if (parser.equalsName("buSzTx")) {
                    bulletDefined = true;
                    prepareBullet(style, false);
                    this.bullet.setSize(100);
                    continue;
                }
                if (parser.equalsName("buSzPct")) {
                    bulletDefined = true;
                    String val = parser.getAttributeValue("val");
                    if (ParseUtil.hasText(val)) {
                        prepareBullet(style, false);
                        this.bullet.setSize(NumberParser.parseInt(val, 100000) / 1000);
                    }
                    continue;
                }
                if (parser.equalsName("buSzPts")) {
                    bulletDefined = true;
                    String val = parser.getAttributeValue("val");
                    if (ParseUtil.hasText(val)) {
                        prepareBullet(style, false);
                        if (this.bullet.getSize() != -1) {
                            this.bullet.setSize(-1);
                        }
                        this.sty.setFontSize(this.bulletAttrs, NumberParser.parseInt(val, 2400) / 100.0F);
                    }
                }
            }
        }
        if (this.wantAutoFit && !bulletSet && bulletDefined && (!AttrArrays.hasAttr(style, -10) || this.sty.isBulletHidden(style))) {
            bulletNone = true;
        }
        if (bulletNone && !this.sty.isBulletHidden(style) || !bulletSeen && isDefault) {
            this.sty.setBulletHidden(style, true);
        }
        if (!this.sty.isBulletHidden(style)) {
            if (ParseUtil.hasText(bulletFont)) {
                applyBullet(style);
                char[] chars = this.bullet.getChars();
                if (chars != null && chars.length > 0) {
                    BuildHelper.applyBulletFont(chars[0], (AttrHelperBase) this.sty, bulletFont, this.bulletAttrs);
                }
            }
            int styleIndex = this.sty.getStyleIndex(style);
            if (this.shapeKind == 29 && this.placeholderType <= 0 && (colorFollowsText || !colorGiven) && this.cache != null && styleIndex > 0 && styleIndex < 9 && this.bulletAttrs != null) {
                TextAttrs levelBullet = (TextAttrs) this.cache.get(styleIndex);
                if (levelBullet != null && (StyleUtil.hasKey(levelBullet.getRawAttributes(this.spreadsheet), -7) || StyleUtil.hasKey(levelBullet.getRawAttributes(this.spreadsheet), -303))) {
                    int schemeColor = this.sty.getSchemeColor(levelBullet);
                    Color color = this.sty.getColor(levelBullet);
                    if (AttrValues.isSchemeIndex(schemeColor) && schemeColor > 0) {
                        this.sty.setSchemeColor(this.bulletAttrs, schemeColor, this.sty.getSchemeColorRef(levelBullet.getRawAttributes(this.spreadsheet), 193));
                        this.bulletAttrs.removeAttribute(-303);
                    } else if (color != null) {
                        this.sty.setColor(this.bulletAttrs, color);
                        this.bulletAttrs.removeAttribute(-7);
                    }
                }
            }
            if (this.bullet != null) {
                if (this.bullet.getNumberType() != -1 && this.bullet.getNumberType() != 23) {
                    this.bullet.setFollowFont(false);
                    this.bulletAttrs.removeAttribute(106);
                }
                applyBulletColor(style, this.bullet, this.bulletAttrs);
            }
        }
        if (this.shapeObject != null && ((SolidShape) this.shapeObject).isScaledText()) {
            this.sty.setSnapToGrid(style, false);
            this.sty.setLineSpacingRule(style, 0);
            this.sty.setSpaceBefore(style, 0.0F);
            this.sty.setSpaceAfter(style, 0.0F);
        }
    }

    private short[] parseTabStops(XmlPullParser parser) throws Exception {
        short[] shorts = null;
        int type = 0;
        float pos = -1.0f;
        String endTag = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2 && parser.equalsName("tab")) {
                String algn = parser.getAttributeValue("algn");
                if (ParseUtil.hasText(algn)) {
                    if ("ctr".equalsIgnoreCase(algn)) {
                        type = 1;
                    } else if ("r".equalsIgnoreCase(algn)) {
                        type = 2;
                    } else if ("dec".equalsIgnoreCase(algn)) {
                        type = 3;
                    }
                }
                String posStr = parser.getAttributeValue("pos");
                if (ParseUtil.hasText(posStr)) {
                    float pos2 = NumberParser.parseFloat(posStr, 0.0f) / 12700.0f;
                    if (pos2 != -1.0f) {
                        shorts = AttrUtil.addTabStop(shorts, pos2, type, -1);
                    }
                }
            }
        }
        return shorts;
    }

    private float parseSpacing(XmlPullParser parser) throws Exception {
        String endTag = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("spcPct")) {
                    String val = parser.getAttributeValue("val");
                    if (ParseUtil.hasText(val)) {
                        return NumberParser.parseFloat(val, 100000.0f) / 100000.0f;
                    }
                } else if (parser.equalsName("spcPts")) {
                    String val2 = parser.getAttributeValue("val");
                    if (ParseUtil.hasText(val2)) {
                        float pts = NumberParser.parseFloat(val2, 4400.0f) / 100.0f;
                        if (pts > 526.0f) {
                            pts = 526.0f;
                        }
                        return -Math.abs(pts);
                    }
                }
           }
        }
        return Float.MIN_VALUE;
    }

    public void parseRunProps(XmlPullParser parser, TextAttrs style) throws Exception {
        boolean hasLang = false;
        int langId = -1;
        boolean hasSymbol = false;
        String lang = parser.getAttributeValue("lang");
        if (ParseUtil.hasText(lang)) {
            hasLang = true;
            this.fontResolver.saveFonts();
            this.fontResolver.assignFont(lang, parser.getAttributeValue("altLang"));
            langId = Convert.languageId(lang);
            if (langId > -1) {
                this.sty.setLanguage(style, langId);
                if (langId == 1033 || langId == 4105 || langId == 2057) {
                    this.sty.setEastAsianText(style, false);
                }
            }
        }
        String size = parser.getAttributeValue("sz");
        if (size != null) {
            int value = NumberParser.parseInt(size, -1);
            if (value != -1) {
                float points = BitFlags.clamp(value, 100, 163800) / 100.0F;
                this.sty.setFontSize(style, points);
                this.sty.setComplexFontSize(style, points);
            }
        }
        String bold = parser.getAttributeValue("b");
        if (bold != null) {
            if ("1".equals(bold)) {
                this.sty.setBold(style, true);
                this.sty.setComplexBold(style, true);
            } else if ("0".equals(bold)) {
                this.sty.setBold(style, false);
            }
        }
        String italic = parser.getAttributeValue("i");
        if (italic != null) {
            if ("1".equals(italic)) {
                this.sty.setItalic(style, true);
                this.sty.setComplexItalic(style, true);
            } else if ("0".equals(italic)) {
                this.sty.setItalic(style, false);
            }
        }
        String underline = parser.getAttributeValue("u");
        if (underline != null) {
            int underlineType = EnumMaps.indexOf(TextEnums.UNDERLINE_VALUES, underline, true);
            if (underlineType != -1) {
                this.sty.setUnderline(style, underlineType);
            }
        }
        String strike = parser.getAttributeValue("strike");
        if (strike != null) {
            int strikeType = EnumMaps.indexOf(TextEnums.STRIKE_VALUES, strike, true);
            if (strikeType != -1) {
                this.sty.setStrike(style, strikeType);
            }
        }
        String kern = parser.getAttributeValue("kern");
        if (kern != null) {
            int value = NumberParser.parseInt(kern, 0);
            int kerning = value == 0 ? 0 : BitFlags.clamp(value, 100, 158400);
            this.sty.setKerning(style, kerning / 100.0F);
        } else if (kern == null && this.treatMulticolumnAsList) {
            this.sty.setKerning(style, 12.0F);
        }
        String cap = parser.getAttributeValue("cap");
        if (cap != null) {
            int capType = EnumMaps.indexOf(TextEnums.CAP_VALUES, cap, true);
            if (capType != -1) {
                this.sty.setCaps(style, capType);
            }
        }
        String spc = parser.getAttributeValue("spc");
        if (spc != null) {
            AttrUtil.putAttr(style, -293, BitFlags.clamp(NumberParser.parseInt(spc, 0), -158400, 158400));
        }
        String baseline = parser.getAttributeValue("baseline");
        if (baseline != null) {
            int value = NumberParser.parseInt(baseline, 0);
            if (value > 0) {
                this.sty.setBaseline(style, 1);
            } else if (value < 0) {
                this.sty.setBaseline(style, 2);
            } else {
                this.sty.setBaseline(style, 0);
            }
        }
        boolean presentation = this.shapeKind == 29;
        if (this.inPlaceholder) {
            presentation = false;
        }
        ShapeStyleParser styleParser = this.drawingContext.getReader().getShapeStyleParser();
        boolean eastAsianEmpty = false;
        boolean inUnderlineFill = false;
        String endTag = parser.getNameINS();
        int depth = parser.getDepth();
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("uFill")) {
                    inUnderlineFill = true;
                    continue;
                }
                if (parser.getName().endsWith("Fill")) {
                    if (inUnderlineFill) {
                        this.colorParser.parseColor(parser, null, -1, presentation, false);
                        int schemeIndex = this.colorParser.getSchemeIndex();
                        if (schemeIndex != -1) {
                            AttrArrays.setAttr(style, -266, schemeIndex);
                            ColorScheme schemeColor = this.colorParser.getLastEffect();
                            if (schemeColor != null) {
                                AttrArrays.setAttr(style, 202, this.drawingContext.getColorContext().getColorTable().add(schemeColor, 536870986));
                            }
                        }
                        this.sty.setUnderlineColor(style, this.colorParser.getColor());
                        continue;
                    }
                    if (parser.getDepth() == depth + 1) {
                        styleParser.readFill(parser, this.sty, style, null, -1, presentation, this.relations, false);
                    }
                    continue;
                }
                if (parser.equalsName("ln")) {
                    styleParser.readLine(parser, style, this.sty, null, -1, presentation);
                    continue;
                }
                if (parser.equalsName("effectLst")) {
                    styleParser.readEffects(parser, style, null, -1, presentation);
                    continue;
                }
                if (parser.equalsName("latin")) {
                    String font = readFontFace(parser);
                    if (ParseUtil.hasText(font)) {
                        this.sty.setLatinFont(style, font);
                    }
                    continue;
                }
                if (parser.equalsName("ea")) {
                    String font = readFontFace(parser);
                    if (ParseUtil.hasText(font)) {
                        this.sty.setEastAsianFont(style, font);
                        continue;
                    }
                    eastAsianEmpty = true;
                    continue;
                }
                if (parser.equalsName("cs")) {
                    String font = readFontFace(parser);
                    if (ParseUtil.hasText(font)) {
                        this.sty.setComplexFont(style, font);
                    }
                    continue;
                }
                if (parser.equalsName("sym")) {
                    String font = readFontFace(parser);
                    if (ParseUtil.hasText(font)) {
                        hasSymbol = true;
                        this.sty.setSymbolFont(style, font);
                    }
                    continue;
                }
                if (parser.equalsName("hlinkClick")) {
                    this.hyperlinkClick = new NodeListParser(parser, "hlinkClick");
                    continue;
                }
                if (parser.equalsName("hlinkMouseOver")) {
                    this.hyperlinkHover = new NodeListParser(parser, "hlinkMouseOver");
                    continue;
                }
                if (parser.equalsName("highlight")) {
                    this.colorParser.parseColor(parser, null, -1, presentation, false);
                    int schemeIndex = this.colorParser.getSchemeIndex();
                    int transparency = this.colorParser.getAlpha();
                    Color color;
                    if (this.slideContent != null && this.slideContent.getColorScheme() != null && schemeIndex > 0) {
                        color = this.slideContent.getColorScheme().resolve(this.slideContent.getColorMap(), schemeIndex);
                    } else {
                        color = this.colorParser.getColor();
                    }
                    if (transparency != 0) {
                        color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 255 * (100 - transparency) / 100);
                    }
                    this.sty.setHighlight(style, color);
                }
                continue;
            }
            if (parser.getEventType() == 3 && parser.equalsName("uFill")) {
                inUnderlineFill = false;
            }
        }
        if (langId == 2052 && !hasSymbol) {
            this.sty.setEastAsianText(style, true);
        }
        if (eastAsianEmpty) {
            this.sty.setEastAsianFont(style, this.sty.getLatinFontName(style));
        }
        if (hasLang) {
            this.drawingContext.getTable().restoreFonts();
        }
        if (this.hyperlinkClick != null || this.hyperlinkHover != null) {
            if (this.shapeKind == 29) {
                if (!sameElement(this.prevClick, this.hyperlinkClick) || !sameElement(this.prevHover, this.hyperlinkHover)) {
                    if (this.hyperlinkClick != null) {
                        this.hyperlinkClick.setPosition(0);
                        HyperlinkAction action = parseHyperlink(this.hyperlinkClick, 0, this.relations);
                        this.clickActionId = this.sty.addAction(this.textSheet, 29, action);
                        this.clickActionIndex = action.getTargetIndex();
                    } else {
                        this.clickActionId = this.sty.addAction(this.textSheet, 29, new HyperlinkAction(this.textSheet, 0));
                    }
                    if (this.hyperlinkHover != null) {
                        this.hyperlinkHover.setPosition(0);
                        HyperlinkAction action = parseHyperlink(this.hyperlinkHover, 1, this.relations);
                        this.hoverActionId = this.sty.addAction(this.textSheet, 29, action);
                    } else {
                        this.hoverActionId = this.sty.addAction(this.textSheet, 29, new HyperlinkAction(this.textSheet, 1));
                    }
                }
                AttrUtil.putAttr(style, 32727, this.clickActionId);
                if (this.clickActionIndex >= 0 && this.clickActionIndex != Integer.MAX_VALUE) {
                    AttrUtil.putAttr(style, 32728, this.clickActionIndex);
                }
                AttrUtil.putAttr(style, 32726, this.hoverActionId);
            } else {
                LinkTarget target = null;
                if (this.prevClick == null || !sameElement(this.prevClick, this.hyperlinkClick)) {
                    target = DrawingUtils.readHyperlink(this.hyperlinkClick, 29, this.relations, this.textSheet);
                    if (target != null) {
                        this.clickActionIndex = this.sty.addAction(this.textSheet, 30, target);
                    }
                }
                if (target != null && this.clickActionIndex >= 0 && this.clickActionIndex != Integer.MAX_VALUE) {
                    AttrUtil.putAttr(style, 32728, this.clickActionIndex);
                }
            }
        }
        if (this.shapeObject != null && ((SolidShape) this.shapeObject).isScaledText()) {
            float scaled = this.sty.getFontSize(style) / ((SolidShape) this.shapeObject).getTextScale();
            this.sty.setFontSize(style, scaled);
            this.sty.setComplexFontSize(style, scaled);
        }
    }

    public String resolveRelationTarget(AppSession appContext, Relationships relations, String id) {
        if (!ParseUtil.hasText(id) || relations == null || !relations.hasRelationships()) {
            return null;
        }
        String targetMode = relations.getTargetModeById(id);
        if ("External".equalsIgnoreCase(targetMode)) {
            String path = relations.getTargetById(id);
            String ownerPath = appContext.getFileInfo().getPath();
            return LinkPaths.relativize(path, ownerPath);
        }
        return this.drawingContext.resolveRelativePath(relations, id, null, 0);
    }

    // Removes the control characters below U+0015 from the value.
    private String stripControlChars(String value) {
        int len = value.length();
        int cutPos = -1;
        for (int i = 0; i < len; i++) {
            if (value.charAt(i) < '\u0015') {
                cutPos = i;
                break;
            }
        }
        if (cutPos == -1) {
            return value;
        }
        char[] buf = new char[len];
        if (cutPos > 0) {
            value.getChars(0, cutPos, buf, 0);
        }
        for (int i2 = cutPos + 1; i2 < len; i2++) {
            if (value.charAt(i2) > '\u0014') {
                buf[cutPos++] = value.charAt(i2);
            }
        }
        return new String(buf, 0, cutPos);
    }

    private HashMap parseAction(String value) {
        if (!ParseUtil.hasText(value)) {
            return null;
        }
        try {
            String value2 = stripControlChars(value);
            if (!value2.regionMatches(true, 0, "ppaction://", 0, 11)) {
                return null;
            }
            HashMap table = new HashMap<>();
            String roaction = value2.substring(11);
            int paramsPos = roaction.indexOf(63);
            if (paramsPos == -1) {
                table.put("type=", roaction);
            } else {
                table.put("type=", roaction.substring(0, paramsPos));
                if (paramsPos != roaction.length() - 1) {
                    String getList = roaction.substring(paramsPos + 1);
                    StringTokenizer st = new StringTokenizer(getList, "&");
                    while (st.hasMoreTokens()) {
                        String nv = st.nextToken();
                        int eqPos = nv.indexOf(61);
                        if (eqPos != -1) {
                            table.put(nv.substring(0, eqPos), nv.substring(eqPos + 1));
                        }
                    }
                }
            }
            return table;
        } catch (Exception e) {
            ErrorLog.log(e);
            return null;
        }
    }

    public HyperlinkAction parseHyperlink(XmlPullParser parser, int kind, Relationships relations) throws Exception {
        HyperlinkAction action = new HyperlinkAction(this.sheet.getAuxSheet(), kind);
        int jumpType = -1;
        int actionType = -1;
        String relId = parser.getAttributeValue("r:id");
        String target = parser.getAttributeValue("action");
        HashMap params = parseAction(target);
        if (params != null) {
            target = (String) params.get("type=");
            if ("hlinkshowjump".equalsIgnoreCase(target)) {
                target = (String) params.get("jump");
                if ("nextslide".equalsIgnoreCase(target)) {
                    jumpType = 0;
                } else if ("previousslide".equalsIgnoreCase(target)) {
                    jumpType = 1;
                } else if ("firstslide".equalsIgnoreCase(target)) {
                    jumpType = 2;
                } else if ("lastslide".equalsIgnoreCase(target)) {
                    jumpType = 3;
                } else if ("endshow".equalsIgnoreCase(target)) {
                    jumpType = 5;
                } else if ("lastslideviewed".equalsIgnoreCase(target)) {
                    jumpType = 4;
                }
                if (jumpType != -1) {
                    target = null;
                    actionType = 1;
                }
            } else if ("customshow".equalsIgnoreCase(target)) {
                target = (String) params.get("id");
                actionType = 1;
                jumpType = 6;
            } else if (!"media".equalsIgnoreCase(target) && !"ole".equalsIgnoreCase(target)) {
                if ("noaction".equalsIgnoreCase(target)) {
                    actionType = 0;
                } else if (ParseUtil.hasText(relId) && relations != null && relations.hasRelationships()) {
                    if ("hlinksldjump".equalsIgnoreCase(target)) {
                        target = resolveRelationTarget(this.sheet.getOwner().getSession(), relations, relId);
                        actionType = 1;
                        jumpType = 7;
                    } else if (!"hlinkfile".equalsIgnoreCase(target)
                            && !"hlinkpres".equalsIgnoreCase(target)) {
                        if ("program".equalsIgnoreCase(target)) {
                            target = resolveRelationTarget(this.sheet.getOwner().getSession(), relations, relId);
                            actionType = 2;
                            if (this.shapeKind == 29) {
                                String rawTarget = relations.getTargetById(relId);
                                String documentPath = this.sheet.getOwner().getSession().getFileInfo().getPath();
                                String folder = documentPath.substring(0, documentPath.lastIndexOf(File.separator));
                                if (ParseUtil.hasText(rawTarget) && rawTarget.indexOf(folder) >= 0) {
                                    target = new StringBuilder(String.valueOf(folder)).append(File.separator)
                                            .append(target).toString().replaceAll("%5b", "[")
                                            .replaceAll("%5d", "]");
                                }
                            }
                        }
                    } else {
                        target = resolveRelationTarget(this.sheet.getOwner().getSession(), relations, relId).replaceAll("%20", " ");
                        actionType = 1;
                        jumpType = 9;
                    }
                } else {
                    actionType = 0;
                }
            } else {
                target = "\u64ad\u653e";
                actionType = 4;
            }
        } else if (ParseUtil.hasText(relId) && relations != null && relations.hasRelationships()) {
            target = resolveRelationTarget(this.sheet.getOwner().getSession(), relations, relId);
            actionType = 1;
            jumpType = 8;
        } else {
            actionType = 1;
            jumpType = 9;
        }
        if ("1".equals(parser.getAttributeValue("highlightClick"))) {
            action.setHighlightClick(true);
        }
        String tooltip = parser.getAttributeValue("tooltip");
        String sound = parser.getAttributeValue("endSnd");
        int soundType = -1;
        if (!"1".equals(sound)) {
            String endTag = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(endTag)) {
                if (parser.getEventType() == 2 && parser.equalsName("snd")) {
                    sound = parser.getAttributeValue("r:embed");
                    if (ParseUtil.hasText(sound)) {
                        sound = resolveRelationTarget(this.sheet.getOwner().getSession(), relations, sound);
                        if (ParseUtil.hasText(sound)) {
                            sound = sound.replace('/', '\\');
                            soundType = 21;
                        }
                    }
                }
            }
        } else {
            soundType = 1;
        }
        BuildHelper.initAction(this.sheet, action, actionType, jumpType, target, soundType, sound, tooltip);
        return action;
    }

    private int parseAlign(String value) {
        if ("r".equals(value)) {
            return 2;
        }
        if ("ctr".equals(value)) {
            return 1;
        }
        if ("just".equals(value) || "justlow".equals(value)) {
            return 3;
        }
        if ("dist".equals(value) || "thaidist".equals(value)) {
            return 4;
        }
        return 0;
    }

    private int parseFontAlign(String value) {
        if ("ctr".equals(value)) {
            return 1;
        }
        if ("t".equals(value)) {
            return 0;
        }
        if ("b".equals(value)) {
            return 3;
        }
        if ("auto".equals(value)) {
            return 4;
        }
        return 2;
    }

    private Vector parseParagraph(XmlPullParser parser, Vector styles, int layoutId, int layoutSubId, TextAttrs bodyStyle, boolean skipOnDemand) throws Exception {
        newRun();
        boolean hasEndRun = false;
        TextAttrs paraStyle = bodyStyle == null ? new TextAttrs() : copyStyle(bodyStyle);
        TextAttrs runStyle = new TextAttrs();
        int level = 0;
        int styleLevel = 0;
        applyParagraphIndent(styles, paraStyle, runStyle, layoutId, layoutSubId, skipOnDemand, level, styleLevel);
        String endTag = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(endTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("pPr") && !this.isNestedInPreviousRun) {
                    String lvl = parser.getAttributeValue("lvl");
                    if (ParseUtil.hasText(lvl)) {
                        int value = NumberParser.parseInt(lvl, 0);
                        styleLevel = value > 8 ? 8 : value;
                        level = value > 7 ? 7 : value;
                    }
                    if (level > 0) {
                        paraStyle = bodyStyle == null ? new TextAttrs() : copyStyle(bodyStyle);
                        runStyle = new TextAttrs();
                        applyParagraphIndent(styles, paraStyle, runStyle, layoutId, layoutSubId, skipOnDemand, level, styleLevel);
                    }
                    parseParagraphProps(parser, paraStyle, false);
                    short[] runAttrs = (short[]) splitStyles(paraStyle.getRawAttributes(this.spreadsheet))[1];
                    if (runAttrs.length > 0) {
                        runStyle.setAttrs(AttrUtil.appendAttrs(runStyle.getRawAttributes(this.spreadsheet), runAttrs));
                    }
                    continue;
                }
                if (!parser.equalsName("r") && !parser.equalsName("fld") || this.isNestedInPreviousRun) {
                    if (parser.equalsName("br") && !this.isNestedInPreviousRun) {
                        this.currentRun = copyStyle(runStyle);
                        parseRun(parser, this.shapeObject);
                        appendRun(this.currentRun, String.valueOf('\u000b'));
                        this.isLongLine = true;
                        continue;
                    }
                    if (parser.equalsName("endParaRPr") && !this.isNestedInPreviousRun) {
                        this.hyperlinkClick = null;
                        this.hyperlinkHover = null;
                        this.currentRun = copyStyle(runStyle);
                        if (this.fieldKind > 0) {
                            this.sty.setFieldKind(this.currentRun, this.fieldKind);
                        }
                        parseRunProps(parser, this.currentRun);
                        appendNewline();
                        hasEndRun = true;
                        continue;
                    }
                    if ("a14:m".equals(parser.getName())) {
                        this.isNestedInPreviousRun = true;
                        parser.skipSubTree();
                    }
                    continue;
                }
                this.currentRun = copyStyle(runStyle);
                parseRun(parser, this.shapeObject);
                this.isLongLine = true;
            }
        }
        if (!hasEndRun) {
            appendNewline();
        }
        endParagraph();
        return styles;
    }

    private void applyParagraphIndent(Vector inheritedStyles, TextAttrs paraStyle,
                                      TextAttrs defaultStyle,
                                      int itemCount, int partIndex, boolean skipOnDemand,
                                      int level, int styleLevel) {
        this.curPara.paraAttrs = paraStyle;
        applyLayoutStyle(paraStyle, defaultStyle, itemCount, partIndex);
        if (skipOnDemand && this.shapeKind == 29) {

            this.sty.setAlignmentSet(paraStyle, false);

        }
        if (this.placeholderType <= 0 && inheritedStyles != null) {

            TextAttrs inheritedStyle = copyStyle((TextAttrs) inheritedStyles.get(styleLevel));

            if (inheritedStyle.size() > 0) {

                applyInheritedStyle(inheritedStyle, paraStyle, defaultStyle);
            }
        } else if (this.placeholderType > 0) {

            TextAttrs maskedData = this.curPara.paraAttrs;
            if (inheritedStyles != null) {

                if (this.containerType == 4 || this.containerType == 5) {
                    TextAttrs inheritedStyle2 = copyStyle((TextAttrs) inheritedStyles.get(styleLevel));
                    if (styleLevel == 8 && this.slideContent != null && this.containerType == 4) {
                        MasterPage master = ((LinkedPage) this.slideContent).getParentPage().getMaster();
                        if (this.styleByRun != null && this.styleByRun.get(master) != null) {
                            TextAttrs masterStyle = copyStyle((TextAttrs) this.styleByRun.get(master));
                            AttrArrays.copyAttrs(masterStyle, inheritedStyle2);
                            inheritedStyle2 = masterStyle;
                        }
                    }
                    if (inheritedStyle2.size() > 0) {
                        applyInheritedStyle(inheritedStyle2, paraStyle, defaultStyle);
                    }
                }
                if (PlaceholderTypes.isSingleLevel(this.placeholderType) && level > 0) {
                    inheritedStyles.set(0, (TextAttrs) inheritedStyles.get(styleLevel));
                    level = 0;
                }
            } else if (this.containerType == 4 && styleLevel == 8 && this.slideContent != null) {
                MasterPage source = ((LinkedPage) this.slideContent).getParentPage().getMaster();
                if (this.styleByRun != null && this.styleByRun.get(source) != null) {
                    TextAttrs inheritedStyle22 = copyStyle((TextAttrs) this.styleByRun.get(source));
                    if (inheritedStyle22.size() > 0) {
                        applyInheritedStyle(inheritedStyle22, paraStyle, defaultStyle);
                    }
                }
            }

            if (isDefaultType() && !PlaceholderTypes.isSingleLevel(this.placeholderType)) {

                if (isTitleType()) {
                    this.sty.setStyleLevel(maskedData, 0);
                } else {

                    this.sty.setStyleLevel(maskedData, level + 1);
                }
            } else if (isBodyType()) {
                if (isSubtitleType()) {
                    this.sty.setStyleLevel(maskedData, 0);
                } else if (!PlaceholderTypes.isSingleLevel(this.placeholderType)) {

                    this.sty.setStyleLevel(maskedData, level + 1);
                }
            }
        }
        applyLevel(paraStyle, level);
    }

    private void applyInheritedStyle(TextAttrs inheritedStyle, TextAttrs paraStyle,
                                     TextAttrs defaultStyle) {
        short[] inheritedAttrs = null;
        short[] defaultAttrs = null;
        Object[] pair = splitStyles(inheritedStyle.getRawAttributes(this.spreadsheet));
        inheritedAttrs = (short[]) pair[0];
        defaultAttrs = (short[]) pair[1];
        if (inheritedAttrs == null) {
            inheritedAttrs = new short[0];
        }
        if (defaultAttrs == null) {
            defaultAttrs = new short[0];
        }
        short[] inherited = StyleUtil.mergeAttrs(inheritedAttrs, paraStyle.getRawAttributes(this.spreadsheet));
        paraStyle.setAttrs(inherited);
        short[] defaults = StyleUtil.mergeAttrs(defaultAttrs, defaultStyle.getRawAttributes(this.spreadsheet));
        defaultStyle.setAttrs(defaults);
    }

    private void applyLevel(TextAttrs style, int resolvedLevel) {
        if (this.placeholderType > 0) {
            int resolvedLevel2 = resolvedLevel;
            if (hasBullet() && resolvedLevel2 != 0) {
                resolvedLevel2 = 0;
            }
            if (PlaceholderTypes.isSingleLevel(this.placeholderType) || PlaceholderTypes.isFixedLevel(this.placeholderType)) {
                this.sty.setStyleIndex(style, this.defaultColumn);
            } else {
                this.sty.setStyleIndex(style, this.defaultColumn + resolvedLevel2);
            }
        }
    }

    private void resetState(ISolidObject shape) {
        this.defaultColumn = 1;
        this.fieldKind = 0;
        this.bulletStyle = new Vector<>();
        if (this.placeholderType > 0) {
            if (this.placeholderType == 8) {
                this.fieldKind = 1;
            } else if (this.placeholderType == 6) {
                this.fieldKind = 2;
                this.slideContent.setDateAutoUpdate(false);
            } else if (this.placeholderType == 9) {
                this.fieldKind = 4;
            } else if (this.placeholderType == 7) {
                this.fieldKind = 3;
            } else if (this.placeholderType == 32) {
                this.fieldKind = 1;
                this.slideContent.setHasFooter(true);
            } else if (this.placeholderType == 30) {
                this.fieldKind = 2;
                this.slideContent.setHasDate(true);
                this.slideContent.setDateAutoUpdate(false);
            } else if (this.placeholderType == 33) {
                this.fieldKind = 4;
                this.slideContent.setHasHeader(true);
            } else if (this.placeholderType == 31) {
                this.fieldKind = 3;
                this.slideContent.setHasSlideNumber(true);
            }
            if (isDefaultType()) {
                if (PlaceholderTypes.isSingleLevel(this.placeholderType)) {
                    this.defaultColumn = 1;
                } else {
                    this.defaultColumn = this.masterLevel;
                    if (!hasBullet()) {
                        this.defaultColumn++;
                    }
                    shape.setHoldDefaultStypeCol(this.defaultColumn);
                }
            } else if (this.containerType == 3 || this.containerType == 5 || this.containerType == 2) {
                if (PlaceholderTypes.isSingleLevel(this.placeholderType)) {
                    this.defaultColumn = 1;
                } else if (this.containerType != 2) {
                    this.defaultColumn = 10;
                }
            } else if (isBodyType()) {
                if (PlaceholderTypes.isSingleLevel(this.placeholderType)) {
                    this.defaultColumn = resolveColumn(shape.getLayoutPosition());
                } else {
                    this.defaultColumn = this.masterLevel;
                    if (!hasBullet()) {
                        this.defaultColumn++;
                    }
                }
                if (this.defaultColumn > 1) {
                    shape.setHoldDefaultStypeCol(this.defaultColumn);
                }
            } else if (isTableType()) {
                this.defaultColumn = resolveColumn(shape.getLayoutPosition());
            }
        }
    }

    private boolean isDefaultType() {
        return this.containerType == 0;
    }

    private boolean isBodyType() {
        return this.containerType == 1 || this.containerType == 6;
    }

    private boolean isTableType() {
        return this.containerType == 4;
    }

    private boolean hasBullet() {
        return isTitleType() || isSubtitleType() || isFooterLike();
    }

    private boolean isTitleType() {
        return this.placeholderType == 1;
    }

    private boolean isSubtitleType() {
        return this.placeholderType == 3 || this.placeholderType == 27 || this.placeholderType == 1;
    }

    private boolean isFooterLike() {
        return PlaceholderTypes.isFooterType(this.placeholderType);
    }

    private int resolveColumn(int layoutPosition) {
        int stypeCol = -1;
        if (layoutPosition < 1000 || PlaceholderTypes.isSingleLevel(this.placeholderType) || PlaceholderTypes.isFixedLevel(this.placeholderType)) {
            ISolidObject holder = this.styleCallback.findHolder(this.placeholderType, this.shapeObject.getColumnNumber());
            if (holder != null) {
                stypeCol = holder.getHoldDefaultStypeCol();
            } else if (PlaceholderTypes.isSingleLevel(this.placeholderType) || PlaceholderTypes.isFixedLevel(this.placeholderType)) {
                stypeCol = 1;
            }
            if (stypeCol == -1) {
                if (PlaceholderTypes.isSingleLevel(this.placeholderType) || PlaceholderTypes.isFixedLevel(this.placeholderType)) {
                    stypeCol = 1;
                } else {
                    stypeCol = this.masterLevel;
                    if (!hasBullet()) {
                        stypeCol++;
                    }
                }
            }
        } else {
            stypeCol = hasBullet() ? this.masterLevel : this.masterLevel + 1;
        }
        return stypeCol;
    }

    public void setSource(SlideContent bodyAuto) {
        this.slideContent = bodyAuto;
        int comParent = bodyAuto.getKind();
        this.containerType = comParent;
        SlidePage master = null;
        switch (comParent) {
            case 0:
                master = (MasterPage) bodyAuto;
                break;
            case 1:
                master = (LayoutPage) bodyAuto;
                break;
            case 2:
            case 3:
            case 5:
                comParent = 3;
                break;
            case 6:
                master = (CustomPage) bodyAuto;
                break;
            default:
                master = ((LinkedPage) bodyAuto).getParentPage();
                comParent = master.getKind();
                break;
        }
        switch (comParent) {
            case 0:
            case 1:
            case 6:
                this.masterLevel = master.getTitleLevel();
                break;
            case 2:
            case 3:
                this.masterLevel = 10;
                break;
            default:
                this.masterLevel = 1;
                break;
        }
    }

    private boolean prepareObject(ISolidObject shape) {
        if (this.masterView) {
            this.shapeObject = null;
            this.placeholderType = 0;
            this.masterOffset = this.nextRecordIndex;
        } else if (this.shapeKind == 29) {
            this.shapeObject = shape;
            this.placeholderType = this.shapeObject.getPlaceHolderType();
            if (!prepareShape()) {
                return false;
            }
            this.hasBulletRecord = false;
        } else {
            this.shapeObject = shape;
            this.placeholderType = 0;
            if (!prepareShape()) {
                return false;
            }
            this.hasBulletRecord = false;
        }
        if (this.slideContent != null && this.slideContent.getKind() != 4) {
            this.hasSpecialStyle = false;
        }
        this.savedSize = this.defaultSize;
        this.paragraphRecord = null;
        this.paragraphData.setPlaceholderKind(BuildHelper.toPlaceholderKind(this.placeholderType));
        return true;
    }

    public void beginCellText(DataSheet cellSheet, SolidShape shape) {
        this.useLayoutPlaceholder = false;
        this.hasSpecialStyle = false;
        updateOffset();
        this.levelIndex = 9;
        this.paragraphData = (TextContent) shape.getDataByPointer();
        this.cellSheet = cellSheet;
        this.nextRecordIndex = 251;
        this.masterView = true;
    }

    public void flushPendingRecords(TextDocument document) {
        if (this.pendingRecords != null && this.pendingRecords.size() > 0) {
            int size = this.pendingRecords.size();
            for (int i = 0; i < size; i++) {
                ParagraphRecord record = (ParagraphRecord) this.pendingRecords.get(i);
                ParagraphRefresher.refresh(document, record.getStart(document), record.getEnd(document));
            }
            this.pendingRecords.clear();
        }
        this.masterView = false;
    }

    public void setObject(SolidShape shapeObject) {
        this.shapeObject = shapeObject;
        this.useLayoutPlaceholder = false;
        setShapeLayout(this.shapeKind == 29 ? 14 : 12);
        commit();
    }

    public void commit() {
        if (!this.hasSpecialStyle && !this.masterView) {
            this.lineHeightMin = this.textSheet.getFirstFreeRow();
            updateOffset();
            if (this.shapeKind == 27) {
                if (this.lineHeightMin < 253) {
                    this.lineHeightMin = 253;
                }
            } else if (this.lineHeightMin < 251) {
                this.lineHeightMin = 251;
            }
            this.lineHeightNext = this.lineHeightMin;
        }
        this.currentOffset = this.hasSpecialStyle ? this.pendingOffset : this.streamOffset;
        fixSingleLine();
        int count = this.bulletStyle.size();
        for (int i = 0; i < count; i++) {
            this.curPara = (ParagraphBuffer) this.bulletStyle.get(i);
            applyRunAttLib();
            if (this.hasHyperlinks) {
                if (this.hasSpecialStyle && this.fieldsByRun.containsKey(this.curPara)) {
                    if (this.fieldsByPara == null) {
                        this.fieldsByPara = new HashMap<>();
                    }
                    this.fieldsByPara.put(this.curPara, (Vector) this.fieldsByRun.get(this.curPara));
                } else {
                    insertFieldRuns(this.fieldsByRun, this.currentOffset);
                }
            }
            if (this.masterView) {
                if (this.drawingContext.centerText) {
                    this.sty.setAlignment(this.curPara.paraAttrs, 1);
                }
                this.streamOffset = flushRuns(this.cellSheet, this.nextRecordIndex, this.streamOffset);
                this.currentOffset = this.streamOffset;
                this.nextRecordIndex++;
            } else if (!this.hasSpecialStyle) {
                this.streamOffset = flushRuns(this.textSheet, this.lineHeightNext, this.streamOffset);
                this.currentOffset = this.streamOffset;
                this.lineHeightNext++;
            }
        }
        if (this.masterView) {
            int styleId = this.sty.findStyle(-1, 268435468);
            this.paragraphRecord = new ParagraphRecord(this.cellSheet, this.masterOffset, this.nextRecordIndex, styleId, (short) 10000);
            this.cellRecordId = this.cellSheet.addItem(23, this.paragraphRecord);
            if (this.hasBulletRecord) {
                if (this.pendingRecords == null) {
                    this.pendingRecords = new Vector<>();
                }
                this.pendingRecords.add(this.paragraphRecord);
                this.hasBulletRecord = false;
            }
        } else if (this.hasSpecialStyle) {
            if (this.placeHolderTypes == null) {
                this.placeHolderTypes = new HashMap<>();
            }
            this.placeHolderTypes.put(this.shapeObject, this.bulletStyle);
            if (this.hasBulletRecord) {
                if (this.placeholderRuns == null) {
                    this.placeholderRuns = new HashMap<>();
                }
                this.placeholderRuns.put(this.shapeObject, true);
                this.hasBulletRecord = false;
            }
        } else {
            createParagraphRecord(this.lineHeightMin, this.lineHeightNext);
            if (this.shapeKind == 29 && this.placeholderType == 12 && this.slideContent.getKind() == 5) {
                LinkedPage notes = (LinkedPage) this.sheet.getItem(104, this.slideContent.getIndex());
                String text = this.paragraphData.getContentText();
                if (text.length() == 1 && (text.charAt(0) == '\n' || text.charAt(0) == '\r')) {
                    ((TextChars) this.textSheet.getItem(this.paragraphRecord.getTextIndex(), 1)).setText("\u5355\u51fb\u6b64\u5904\u6dfb\u52a0\u5907\u6ce8\r".toCharArray());
                    this.streamOffset += (long) "\u5355\u51fb\u6b64\u5904\u6dfb\u52a0\u5907\u6ce8".length();
                    ((ParaInfo) this.textSheet.getItem(this.paragraphRecord.getTextIndex(), 0)).setEnd(this.streamOffset);
                } else {
                    notes.setHasNotes(false);
                }
                notes.setNotesRecord(this.paragraphRecord);
            }
            if (this.hasBulletRecord) {
                ParagraphRefresher.refresh(this.spreadsheet, this.paragraphRecord.getStart(this.spreadsheet), this.paragraphRecord.getEnd(this.spreadsheet));
                this.hasBulletRecord = false;
            }
        }
        if (!this.hasSpecialStyle) {
            this.bulletStyle.clear();
        }
        this.hasHyperlinks = false;
    }

    private boolean prepareShape() {
        this.hasSpecialStyle = false;
        this.useLayoutPlaceholder = false;
        this.levelIndex = this.masterLevel;
        int objectType = this.shapeObject.getObjectType();
        if (objectType == 17 || objectType == 0 || this.shapeObject.isPGFreeTable()) {
            return false;
        }
        if (this.shapeKind == 29) {
            if (this.placeholderType == 13 || this.placeholderType == 15 || this.placeholderType == 17) {
                setShapeLayout(10);
                this.hasSpecialStyle = true;
                this.advancedMode = true;
                return true;
            }
            if (this.placeholderType != 14 && this.placeholderType != 16 && this.placeholderType != 18 && this.placeholderType != 25) {
                if (this.placeholderType != 24 && this.placeholderType != 22 && this.placeholderType != 21 && this.placeholderType != 20 && this.placeholderType != 23 && this.placeholderType != 4 && this.placeholderType != 11) {
                    if (this.placeholderType == 3 || this.placeholderType == 1 || this.placeholderType == 27 || this.placeholderType == 5 || this.placeholderType == 12) {
                        setShapeLayout(14);
                        return true;
                    }
                    if (this.placeholderType == 2 || this.placeholderType == 26 || this.placeholderType == 10 || this.placeholderType == 28) {
                        setShapeLayout(14);
                        this.levelIndex = this.masterLevel + 1;
                        return true;
                    }
                    setShapeLayout(14);
                    this.levelIndex = 1;
                    return true;
                }
                return false;
            }
            setShapeLayout(10);
            this.hasSpecialStyle = true;
            this.useLayoutPlaceholder = true;
            this.levelIndex = this.masterLevel + 1;
            return true;
        }
        if (!this.inPlaceholder) {
            setShapeLayout(12);
        } else if (this.drawingContext.docType == 29) {
            setShapeLayout(14);
        } else if (this.drawingContext.docType == 28) {
            setShapeLayout(13);
        } else {
            setShapeLayout(12);
        }
        this.levelIndex = 0;
        return true;
    }

    private void setShapeLayout(int type) {
        SolidContentInterface tp = this.shapeObject.getDataByPointer();
        if (tp != null && (this.shapeObject.getObjectType() == 7 || this.shapeObject.getObjectType() == 36)) {
            ((TextContent) tp).setObjectType(type);
            this.paragraphData = (TextContent) tp;
        } else {
            this.paragraphData = new TextContent(this.textSheet, type);
            this.shapeObject.setDataByPointer(this.paragraphData);
        }
    }

    public void setVisibleFlag(boolean flag) {
        this.isReferenced = flag;
    }

    private void newRun() {
        this.currentRun = new TextAttrs(DefaultAttrs.INITIAL);
        this.curPara = new ParagraphBuffer();
        resetParagraphState();
    }

    private void endParagraph() {
        this.bulletStyle.add(this.curPara);
        if (!this.hasBulletRecord) {
            if (this.bullet == null) {
                int bulletId = this.sty.getBulletIndex(this.curPara.paraAttrs);
                if (bulletId != Integer.MIN_VALUE) {
                    this.bullet = (Bullet) this.sheet.getAuxSheet().getItem(53, bulletId);
                }
            }
            if (this.bullet != null && this.bullet.getBulletType() != -1) {
                this.hasBulletRecord = true;
            }
        }
    }

    private void applyShareAttLib() {
        if (this.shapeKind == 29) {
            int textColor = this.slideContent.getTextColor();
            if (textColor == -1 && this.slideContent.getKind() == 4) {
                BasePage parent = ((LinkedPage) this.slideContent).getParentPage();
                if (parent != null) {
                    textColor = parent.getTextColor();
                }
            }
            if (textColor != -1) {
                this.sty.setColorIndex(this.shareAttrs, textColor);
            }
            int bodyIndex = this.shapeObject == null ? 0 : this.shapeObject.getBodyIndex();
            if (bodyIndex > 0) {
                this.sty.setBodyIndex(this.shareAttrs, bodyIndex);
            }
            if (!this.hasSpecialStyle && needsPlaceholder()) {
                this.sty.setPlaceholderBody(this.shareAttrs, true);
            }
        }
        if (this.shapeObject != null) {
            SharedAttrLib paraAttStore = this.shapeObject.getShareAttLib();
            int formatId = this.shapeObject.getTextAttRow();
            int platform = this.shapeObject.getTextAttLib();
            if (AttrLibs.getKind(paraAttStore, formatId, platform) == 5) {
                this.sty.setShareAttr(this.shareAttrs, AttrLibs.getValue(paraAttStore, formatId, platform));
            }
        }
    }

    private void applyRunAttLib() {
        if (!AttrUtil.isAttrSet(this.curPara.paraAttrs, -307)) {
            this.sty.setStyleIndex(this.curPara.paraAttrs, this.levelIndex);
        }
        if (this.shapeKind == 27 && !AttrUtil.hasAttrValue(this.curPara.paraAttrs, -318, 256, this.spreadsheet)) {
            this.sty.setHangingPunctuation(this.curPara.paraAttrs, true);
        }
        if (this.hasSpecialStyle && this.isReferenced) {
            this.sty.setReferenced(this.curPara.paraAttrs, true);
        }
    }

    public void setX(int x) {
        this.levelIndex = x;
    }

    private void fixSingleLine() {
        if (this.useLayoutPlaceholder && this.bulletStyle.size() == 1) {
            ParagraphBuffer textAtts = (ParagraphBuffer) this.bulletStyle.get(0);
            String currentString = null;
            if (textAtts.runCount > 0) {
                currentString = (String) textAtts.texts.get(0);
            }
            if ((textAtts.runCount == 0 || (textAtts.runCount == 1 && currentString.length() == 1 && currentString.equals(String.valueOf('\n')))) && this.savedSize == this.defaultSize) {
                this.hasSpecialStyle = false;
                this.lineHeightMin = this.textSheet.getFirstFreeRow();
                this.lineHeightNext = this.lineHeightMin;
                updateOffset();
                this.currentOffset = this.streamOffset;
                this.paragraphData.setObjectType(14);
            }
        }
    }

    public void flushLayoutRecords() {
        if (!this.advancedMode) {
            createEmptyLayoutRecord();
            this.advancedMode = true;
        }
        if (this.placeHolderTypes != null && this.placeHolderTypes.size() > 0) {
            ArrayList ordered = new ArrayList<>();
            ArrayList unplaced = new ArrayList<>();
            int count = 0;
            for (ISolidObject object : (Set<ISolidObject>) this.placeHolderTypes.keySet()) {
                int layoutPosition = object.getLayoutPosition();
                int holderType = object.getPlaceHolderType();
                if (layoutPosition < 0 && !PlaceholderTypes.isFixedLevel(holderType)
                        || layoutPosition == 0 && !PlaceholderTypes.isFooterType(holderType)) {
                    unplaced.add(object);
                    count++;
                    continue;
                }
                if (count == 0) {
                    ordered.add(object);
                    count++;
                    continue;
                }
                int index;
                for (index = 0; index < ordered.size(); index++) {
                    if (layoutPosition < ((ISolidObject) ordered.get(index)).getLayoutPosition()) {
                        ordered.add(index, object);
                        break;
                    }
                }
                if (index == ordered.size()) {
                    ordered.add(object);
                }
                count++;
            }
            int unplacedCount = unplaced.size();
            for (int index = 0; index < unplacedCount; index++) {
                this.shapeObject = (ISolidObject) unplaced.get(index);
                this.shapeObject.setLayoutPosition(1000 + index);
                ordered.add(this.shapeObject);
            }
            int total = ordered.size();
            for (int index = 0; index < total; index++) {
                ISolidObject object = (ISolidObject) ordered.get(index);
                Vector paragraphs = (Vector) this.placeHolderTypes.get(object);
                if (paragraphs != null) {
                    this.savedSize = this.defaultSize;
                    this.paragraphRecord = null;
                    TextContent content = (TextContent) object.getDataByPointer();
                    int paragraphCount = paragraphs.size();
                    for (int para = 0; para < paragraphCount; para++) {
                        this.curPara = (ParagraphBuffer) paragraphs.get(para);
                        if (this.fieldsByPara != null && this.fieldsByPara.containsKey(this.curPara)) {
                            insertFieldRuns(this.fieldsByPara, this.pendingOffset);
                        }
                        this.pendingOffset = flushRuns(this.sheet, this.defaultSize, this.pendingOffset);
                        this.currentOffset = this.pendingOffset;
                        this.defaultSize++;
                    }
                    applyShareAttLib();
                    this.paragraphRecord = (ParagraphRecord) ElementFactory.createRecord(this.spreadsheet, this.shareAttrs, this.savedSize, this.defaultSize);
                    this.sheet.setItem(200, this.layoutRecordIndex++, this.paragraphRecord);
                    content.attach(this.paragraphRecord, null);
                    this.paragraphRecord.setLayoutPosition(object.getLayoutPosition());
                    this.shareAttrs.setAttrs(DefaultAttrs.INITIAL);
                    if (this.placeholderRuns != null && this.placeholderRuns.get(object) != null && (Boolean) this.placeholderRuns.get(object)) {
                        ParagraphRefresher.refresh(this.spreadsheet, this.paragraphRecord.getStart(this.spreadsheet), this.paragraphRecord.getEnd(this.spreadsheet));
                    }
                }
            }
        }
        clearLayoutState();
    }

    private void clearLayoutState() {
        if (this.placeHolderTypes != null) {
            this.placeHolderTypes.clear();
        }
        if (this.placeholderRuns != null) {
            this.placeholderRuns.clear();
        }
        if (this.fieldsByPara != null) {
            this.fieldsByPara.clear();
        }
        this.advancedMode = false;
        this.isReferenced = false;
    }

    private void createEmptyLayoutRecord() {
        this.hasSpecialStyle = true;
        this.useLayoutPlaceholder = false;
        this.levelIndex = ((LinkedPage) this.slideContent).getParentPage().getMaster().getTitleLevel();
        this.savedSize = this.defaultSize;
        this.bulletStyle = new Vector<>();
        newRun();
        appendNewline();
        applyRunAttLib();
        this.pendingOffset = flushRuns(this.sheet, this.defaultSize, this.pendingOffset);
        this.currentOffset = this.pendingOffset;
        this.defaultSize++;
        ParagraphRecord record = (ParagraphRecord) ElementFactory.createRecord(this.spreadsheet, null, this.savedSize, this.defaultSize);
        record.setLayoutPosition(0);
        this.sheet.setItem(200, this.layoutRecordIndex++, record);
        this.levelIndex = 1;
    }

    private void insertDateRun2(int formatId, int formatMode, int runCount, long offset) {
        if (formatId == 2052) {
            if (formatMode >= 1 && formatMode <= 13) {
                formatMode -= 1;
            } else {
                formatMode = 0;
            }
            insertDateField(TextEnums.CHINESE_DATE_FORMATS[formatMode], true, runCount, offset);
        } else {
            if (formatMode >= 1 && formatMode <= 13) {
                formatMode -= 1;
            } else {
                formatMode = 0;
            }
            insertDateField(TextEnums.DATE_FORMATS[formatMode], true, runCount, offset);
        }
        if (this.placeholderType == 6 || this.placeholderType == 30) {
            this.slideContent.setDateAutoUpdate(true);
            this.slideContent.setDateFormat(BuildHelper.toDateFormat(formatMode, (short) formatId));
            this.slideContent.setDateLanguage(BuildHelper.toDateLanguage(formatId));
        }
    }

    private void insertFieldRuns(HashMap fieldsByRun, long streamOffset) {
        if (fieldsByRun == null || fieldsByRun.get(this.curPara) == null) {
            return;
        }
        Vector fields = (Vector) fieldsByRun.get(this.curPara);
        int offset = 0;
        int count = fields.size();
        for (int i2 = 0; i2 < count; i2 += 2) {
            int fldRun = NumberParser.parseInt((String) fields.get(i2)) + offset;
            String typeAttr = (String) fields.get(i2 + 1);
            String rText = (String) this.curPara.texts.get(fldRun);
            if ("slidenum".equals(typeAttr)) {
                if (this.curPara.runCount == 1) {
                    if (this.fieldKind == 3) {
                        this.sty.setFieldKind((TextAttrs) this.curPara.runAttrs.get(0), 3);
                    } else {
                        String text = this.slideContent.isMaster() ? "<#>" : String.valueOf(this.slideContent.getOwner().getStartNumber() + this.slideContent.getIndex());
                        this.curPara.texts.insertElementAt(text, fldRun);
                        this.curPara.runAttrs.insertElementAt(copyStyle((TextAttrs) this.curPara.runAttrs.get(fldRun)), fldRun);
                        this.sty.setFieldKind((TextAttrs) this.curPara.runAttrs.get(fldRun), 3);
                        this.curPara.runCount++;
                    }
                } else {
                    String text;
                    if (this.slideContent.isMaster()) {
                        text = !ParseUtil.hasText(rText) ? "\u5e7b\u706f\u7247\u7f16\u53f7" : "<#>";
                    } else {
                        text = String.valueOf(this.slideContent.getOwner().getStartNumber() + this.slideContent.getIndex());
                    }
                    this.curPara.texts.set(fldRun, text);
                    this.sty.setFieldKind((TextAttrs) this.curPara.runAttrs.get(fldRun), 3);
                }
            } else if (typeAttr.startsWith("datetime")) {
                if (this.curPara.runCount != 1 || this.fieldKind != 2) {
                    long position = streamOffset;
                    for (int i3 = 0; i3 < fldRun; i3++) {
                        position += ((String) this.curPara.texts.get(i3)).length();
                    }
                    String inRun = typeAttr.substring("datetime".length());
                    int mode = NumberParser.parseInt(inRun, 1);
                    int format = this.sty.getLanguage((TextAttributes) this.curPara.runAttrs.get(fldRun));
                    insertDateRun2(format, mode, fldRun, position);
                    offset += 2;
                } else {
                    this.sty.setFieldKind((TextAttrs) this.curPara.runAttrs.get(0), 2);
                }
            }
        }
    }

    private void insertDateField(String format, boolean dateOnly, int runCount, long offset) {
        TextAttrs s1 = (TextAttrs) this.curPara.runAttrs.get(runCount);
        this.sty.setFieldMark(s1, true);
        TextAttrs s2 = copyStyle(s1);
        this.sty.setFieldHidden(s1, true);
        FieldInfo info = new FieldInfo();
        info.setLocked(false);
        info.setDirty(false);
        info.setFieldType(dateOnly ? 76 : 80);
        info.setStart(this.spreadsheet.createPosition(offset, true));
        if (this.shapeObject != null && (this.placeholderType == 6 || this.placeholderType == 30)) {
            format = "\"" + format + "\"";
            this.sty.setFieldKind(s2, 2);
            this.sty.setFieldKind(s1, 2);
        }
        String fld = (dateOnly ? "DATE \\@ " : "TIME \\@ ") + format;
        String fldInst = '{' + fld + '|';
        this.curPara.runAttrs.setElementAt(s1, runCount);
        this.curPara.texts.setElementAt(fldInst, runCount);
        offset += fldInst.length();
        info.setSeparator(this.spreadsheet.createPosition(offset, false));
        TextAttrs sep = s1;
        TextAttrs fldStyle = s2;
        String fldValue = FieldResults.format(LocaleInfo.get(false), FieldCodes.parse(fld));
        this.curPara.runAttrs.insertElementAt(fldStyle, runCount + 1);
        this.curPara.texts.insertElementAt(fldValue, runCount + 1);
        this.curPara.runCount++;
        offset += fldValue.length();
        this.curPara.runAttrs.insertElementAt(sep, runCount + 2);
        this.curPara.texts.insertElementAt("}", runCount + 2);
        this.curPara.runCount++;
        info.setEnd(this.spreadsheet.createPosition(offset + 1, false));
        int row = this.textSheet.nextIndex(64);
        info.setIndex(row);
        this.textSheet.setItem(64, row, info);
    }

    private boolean needsPlaceholder() {
        if (this.placeholderType == 2 || this.placeholderType == 26 || this.placeholderType == 3 || this.placeholderType == 1 || this.placeholderType == 10 || this.placeholderType == 5 || this.placeholderType == 6 || this.placeholderType == 9 || this.placeholderType == 8 || this.placeholderType == 7) {
            return true;
        }
        return false;
    }

    // Moves the stream offset to the start of the next free 2^32 block.
    private void updateOffset() {
        int articleId = this.textSheet.allocate(23, 23);
        if (articleId > this.shareOffset) {
            long drop = (articleId - this.shareOffset) * 4294967296L;
            this.streamOffset += drop;
        }
        long parentId = this.streamOffset;
        this.streamOffset = parentId & (-4294967296L);
    }

    public void createParagraphRecordAt() {
        TextAttrs defalutStyle = new TextAttrs();
        this.sty.setStyleIndex(defalutStyle, 0);
        TextRun field = ElementFactory.createParagraph(this.spreadsheet, defalutStyle, this.streamOffset, this.streamOffset += 1L);
        TextRun text = ElementFactory.createText(this.spreadsheet, null, OfficeConstants.lineBreakChars);
        this.cellSheet.setItem(this.nextRecordIndex, 0, field);
        this.cellSheet.setItem(this.nextRecordIndex, 1, text);
        this.currentOffset = this.streamOffset;
        int styleID = this.sty.findStyle(-1, 268435468);
        ParagraphRecord record = new ParagraphRecord(this.cellSheet, this.nextRecordIndex, ++this.nextRecordIndex, styleID, (short) 10000);
        this.cellRecordId = this.cellSheet.addItem(23, record);
    }

    public void createParagraphRecordAt2(int level) {
        int firstIdx = this.textSheet.getFirstFreeRow();
        if (firstIdx < 251) {
            firstIdx = 251;
        }
        short[] attrs = AttrUtil.createAttrs(null, 16048, level);
        TextAttrs defalutStyle = new TextAttrs();
        AttrUtil.putAttr(defalutStyle, -311, 0);
        TextRun field = ElementFactory.createParagraphWithAttrs(this.spreadsheet, defalutStyle, this.currentOffset, this.currentOffset += 1L, attrs);
        TextRun text = ElementFactory.createText(this.spreadsheet, null, OfficeConstants.lineBreakChars);
        text.setAttrs(attrs);
        this.textSheet.setItem(firstIdx, 0, field);
        this.textSheet.setItem(firstIdx, 1, text);
        createParagraphRecord(firstIdx, firstIdx + 1);
    }

    private void createParagraphRecord(int shareIndex, int textIndex) {
        applyShareAttLib();
        int styleID = this.sty.findStyleFor(this.shareAttrs.getRawAttributes(this.spreadsheet), 268435468);
        this.paragraphRecord = new ParagraphRecord(this.textSheet, shareIndex, textIndex, styleID, (short) 350);
        this.paragraphData.attach(this.paragraphRecord, null);
        this.shareOffset = this.textSheet.addItem(23, this.paragraphRecord);
        this.shareAttrs.setAttrs(DefaultAttrs.INITIAL);
    }

    public int getRecordCount() {
        return this.cellRecordId;
    }

    public void handleObject(ISolidObject shape) {
        int placeHolderType = shape.getPlaceHolderType();
        int slideKind = this.slideContent.getKind();
        if ((placeHolderType == 0 && ShapeTypes.isTextShape(shape.getShapeType())) || placeHolderType == 2 || placeHolderType == 26 || placeHolderType == 3 || placeHolderType == 6 || placeHolderType == 8 || placeHolderType == 9 || placeHolderType == 7 || placeHolderType == 10 || placeHolderType == 1 || placeHolderType == 5 || placeHolderType == 15 || placeHolderType == 16 || placeHolderType == 13 || placeHolderType == 14 || placeHolderType == 17 || placeHolderType == 18 || placeHolderType == 12 || (slideKind == 5 && placeHolderType == 12)
                || shape.getDataByPointer() != null && shape.getDataByPointer().getContentType() == 7) {
            processObject(shape);
        }
    }

    private void resetParagraphState() {
        this.bullet = null;
        this.bulletAttrs = null;
    }

    public void applyBullet(TextAttrs style) {
        prepareBullet(style, true);
    }

    public void prepareBullet(TextAttrs paraStyle, boolean forList) {
        if (forList && this.sty.isBulletHidden(paraStyle)) {
            this.sty.setBulletHidden(paraStyle, false);
        }
        if (this.bullet == null) {
            int bulletId = this.sty.getBulletIndex(paraStyle);
            if (bulletId > -1 && bulletId != Integer.MAX_VALUE) {
                this.bullet = (Bullet) this.sheet.getAuxSheet().getItem(53, bulletId);
            }
            if (this.bullet != null) {
                this.bullet = (Bullet) this.bullet.clone();
                this.bulletAttrs = new TextAttrs(this.bullet.getAttrs());
            } else {
                this.bullet = new Bullet(-1);
                this.bulletAttrs = new TextAttrs();
            }
        }
        if (this.bulletAttrs == null) {
            this.bulletAttrs = new TextAttrs();
        }
    }

    public Vector getPendingRuns() {
        return this.bulletStyle;
    }

    public void setPendingRuns(Vector pendingRuns) {
        this.bulletStyle = pendingRuns;
    }

    public void applyBulletColor(TextAttrs defaultStyle, Bullet pendingRun, TextAttrs runStyle) {
        if (pendingRun.getData() == null) {
            pendingRun.setData(new byte[9]);
        }
        pendingRun.setAttrs(runStyle.getRawAttributes(null));
        if (this.shapeObject == null || !this.shapeObject.isJalsaLio()) {
            pendingRun.setSource((byte) 2);
        } else {
            pendingRun.setSource((byte) 1);
        }
        BulletRef pendingRun2 = new BulletRef();
        pendingRun2.setActive(true);
        pendingRun2.setFlags((byte) 4);
        int matchId = this.textSheet.allocate(52, 52);
        BulletRegistry.register(this.textSheet, pendingRun2);
        this.textSheet.setItem(52, matchId, pendingRun2);
        this.textSheet.setItem(53, matchId, pendingRun);
        this.sty.setBulletKind(defaultStyle, (byte) 0);
        this.sty.setBulletIndex(defaultStyle, matchId);
    }

    private void processObject(ISolidObject shape) {
        if (!prepareObject(shape)) {
            return;
        }
        this.bulletStyle = new Vector<>();
        newRun();
        appendNewline();
        endParagraph();
        commit();
    }

    private void appendRun(TextAttrs style, String text) {
        this.curPara.runAttrs.addElement(style);
        this.curPara.texts.addElement(text);
        ParagraphBuffer paragraph = this.curPara;
        paragraph.runCount = paragraph.runCount + 1;
    }

    private void appendNewline() {
        this.curPara.endAttrs = this.currentRun;
        appendRun(this.curPara.endAttrs, String.valueOf('\n'));
    }

    private long flushRuns(DataSheet items, int kindIndex, long offset) {
        StringBuffer parentText = null;
        Object[] rests = new Object[1 + this.curPara.runCount];
        long runOffset = offset;
        for (int k = 0; k < this.curPara.runCount; k++) {
            String text = (String) this.curPara.texts.elementAt(k);
            offset += text.length();
            if (this.fieldKind > 0) {
                if (parentText == null) {
                    parentText = new StringBuffer();
                }
                if (this.fieldKind != 3 && !this.sty.isFieldHidden((TextAttributes) this.curPara.runAttrs.elementAt(k)) && (text.length() != 1 || text.charAt(0) != '\n')) {
                    parentText.append(text);
                }
            }
            rests[k + 1] = ElementFactory.createText(this.spreadsheet, (TextAttributes) this.curPara.runAttrs.elementAt(k), text.toCharArray());
        }
        rests[0] = ElementFactory.createParagraph(this.spreadsheet, this.curPara.paraAttrs, runOffset, offset);
        items.setRow(kindIndex, rests);
        if (this.fieldKind != 3 && parentText != null) {
            if (this.fieldKind == 1) {
                this.slideContent.setFooterText(parentText.toString());
            } else if (this.fieldKind == 2) {
                this.slideContent.setDateText(parentText.toString());
            } else {
                this.slideContent.setHeaderText(parentText.toString());
            }
        }
        return offset;
    }

    public Object[] splitStyles(short[] sty) {
        Object[] result = new Object[2];
        short[] paraAtts = null;
        int len = KeyCodes.ATTR_CODES.length;
        for (int l = 0; l < len; l++) {
            short code = KeyCodes.ATTR_CODES[l];
            if (StyleUtil.hasKey(sty, code)) {
                paraAtts = StyleUtil.putAttr(paraAtts, code, StyleUtil.getValue(sty, code));
                sty = StyleUtil.removeAttr(sty, code);
            }
        }
        result[0] = paraAtts;
        result[1] = sty;
        return result;
    }

    private TextAttrs copyStyle(TextAttrs style) {
        TextAttrs newStyle = new TextAttrs();
        short[] oldRaw = style.getRawAttributes(this.spreadsheet);
        short[] newRaw = null;
        if (oldRaw != null) {
            newRaw = new short[oldRaw.length];
            System.arraycopy(oldRaw, 0, newRaw, 0, oldRaw.length);
        }
        newStyle.setAttrs(newRaw);
        return newStyle;
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.collectThemeFonts = advancedMode;
    }

    public void buildFontMap(ChartTheme defaultFont, TextAttrs baseFont) {
        if (this.fontFaceByLevel == null || (this.fontCache != null && this.fontCache.get(defaultFont) != null)) {
            return;
        }
        Vector fonts = new Vector<>(9);
        for (int m = 0; m < 9; m++) {
            TextAttrs base = m == 8 && baseFont != null ? copyStyle(baseFont) : new TextAttrs(DefaultAttrs.INITIAL);
            HashMap cache = (HashMap) this.fontFaceByLevel.get(m);
            if (cache != null) {
                if (cache.get("latin") != null) {
                    this.sty.setLatinFont(base, mapFontName(this.fontResolver.resolveThemeFont((String) cache.get("latin"))));
                }
                if (cache.get("ea") != null) {
                    this.sty.setEastAsianFont(base, mapFontName(this.fontResolver.resolveThemeFont((String) cache.get("ea"))));
                }
                if (cache.get("cs") != null) {
                    this.sty.setComplexFont(base, mapFontName(this.fontResolver.resolveThemeFont((String) cache.get("cs"))));
                }
                if (cache.get("sym") != null) {
                    this.sty.setSymbolFont(base, mapFontName(this.fontResolver.resolveThemeFont((String) cache.get("sym"))));
                }
            }
            fonts.addElement(base);
        }
        if (this.fontCache == null) {
            this.fontCache = new HashMap<>();
        }
        this.fontCache.put(defaultFont, fonts);
    }

    public Vector getFontMap(ChartTheme key) {
        if (this.fontCache == null) {
            return null;
        }
        return (Vector) this.fontCache.get(key);
    }

    public void savePendingFonts(int level) {
        if (this.fontFaceMap != null) {
            if (this.fontFaceByLevel == null) {
                this.fontFaceByLevel = new HashMap<>();
            }
            this.fontFaceByLevel.put(level, this.fontFaceMap);
            this.fontFaceMap = null;
        }
        if (this.bulletAttrs != null) {
            if (this.cache == null) {
                this.cache = new Vector<>();
                for (int k = 0; k < 9; k++) {
                    this.cache.add(null);
                }
            }
            this.cache.set(level, copyStyle(this.bulletAttrs));
        }
    }

    public void putShapeStyle(SlideContent run, TextAttrs style) {
        if (this.styleByRun == null) {
            this.styleByRun = new HashMap<>();
        }
        this.styleByRun.put(run, style);
    }

    public void setColumnRuns(Vector textStyles) {
        this.columnRuns = textStyles;
    }

    private void applyLayoutStyle(TextAttrs paraStyle, TextAttrs runStyle, int layoutId,
                                  int layoutSubId) {
        boolean style;
        if (this.placeholderType > 0 && this.shapeObject.isMasterHolder()) {
            style = true;
        } else {
            style = false;
        }
        if (!style) {
            if (layoutId >= 0) {
                this.sty.setLayoutRef(paraStyle, (layoutSubId << 16) | layoutId);
            } else {
                Object[] fontRef = FontRefState.getInstance().getFontRef();
                if (fontRef != null) {
                    Boolean major = (Boolean) fontRef[0];
                    ChartTheme theme = this.drawingContext.props;
                    if (theme != null) {
                        String latin = theme.getFont("latin", major);
                        if (ParseUtil.hasText(latin)) {
                            this.sty.setLatinFont(runStyle, latin);
                        }
                        String ea = theme.getFont("ea", major);
                        if (ParseUtil.hasText(ea)) {
                            this.sty.setEastAsianFont(runStyle, ea);
                        }
                        String cs = theme.getFont("cs", major);
                        if (ParseUtil.hasText(cs)) {
                            this.sty.setComplexFont(runStyle, cs);
                        }
                        if (fontRef[1] != null) {
                            this.sty.setColor(runStyle, (Color) fontRef[1]);
                            this.sty.setSchemeColor(runStyle, -1, null);
                        }
                    }
                }
            }
        }
    }

    public boolean isNested() {
        return this.isNestedInPreviousRun;
    }

    public void setStyleCallback(SlideShapeReader callback) {
        this.styleCallback = callback;
    }

    public void setRightToLeft(boolean rtl) {
        this.inPlaceholder = rtl;
    }

    public void setTargetName(String src) {
        this.schemePrefix = src;
    }

    public HashMap getSeenFonts() {
        return this.placeHolderTypes;
    }

    public boolean hasMultiParagraph() {
        return this.isLongLine;
    }

    public void release() {
        this.sheet = null;
        this.textSheet = null;
        this.cellSheet = null;
        this.sty = null;
        this.spreadsheet = null;
        this.paragraphData = null;
        this.shapeObject = null;
        this.paragraphRecord = null;
        this.slideContent = null;
        this.currentRun = null;
        this.bullet = null;
        this.bulletAttrs = null;
        this.drawingContext = null;
        this.relations = null;
        this.shareAttrs = null;
        this.colorParser = null;
        this.fontResolver = null;
        if (this.hyperlinkClick != null) {
            this.hyperlinkClick.close();
        }
        if (this.hyperlinkHover != null) {
            this.hyperlinkHover.close();
        }
        if (this.prevClick != null) {
            this.prevClick.close();
        }
        if (this.prevHover != null) {
            this.prevHover.close();
        }
        if (this.fontTable != null) {
            this.fontTable.clear();
            this.fontTable = null;
        }
        if (this.curPara != null) {
            this.curPara.release();
            this.curPara = null;
        }
        if (this.pendingRecords != null) {
            this.pendingRecords.clear();
            this.pendingRecords = null;
        }
        if (this.styleByRun != null) {
            this.styleByRun.clear();
            this.styleByRun = null;
        }
        if (this.fontFaceMap != null) {
            this.fontFaceMap.clear();
            this.fontFaceMap = null;
        }
        if (this.fontFaceByLevel != null) {
            this.fontFaceByLevel.clear();
            this.fontFaceByLevel = null;
        }
        if (this.fontCache != null) {
            this.fontCache.clear();
            this.fontCache = null;
        }
        if (this.fieldsByPara != null) {
            this.fieldsByPara.clear();
            this.fieldsByPara = null;
        }
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
    }
}
