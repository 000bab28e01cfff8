package app.docx.drawing;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;

import app.attrs.AttributeSet2;
import app.chart.interaction.SheetShapeModel;
import app.drawing.reader.ObjectLayouter;
import app.editor.input.TextContent;
import app.editor.parts.DrawingPart;
import app.export.html.ColorParser;
import app.format2.PictureObject;
import app.hyperlink.dialog.BorderState;
import app.listformat.ShapeBorderAttributes;
import app.numfmt.NumberParser;
import app.office.ooxml.DrawingContext;
import app.sheet.filter3.PartContext;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.slide.layout.SheetModel;
import app.style.model.DrawingSink;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.xml.nodes.NodeListParser;
import doc.paragraph.Paragraph;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import emo.file.ole.OleObject;
import emo.system.AppContext2;
import java.awt.Font;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import org.ixsator.css.WStyleSheet;
import app.view.control.ControlEditor;
import app.propset.ChartData;
import app.core.io.DataStream;
import app.office.color.BitFlags;
import app.storage.BinaryPicture;
import app.solid.content.SolidContent;
import app.shape.line.CurveLine;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.doors.ShortPairBuffer;
import app.sydarex.DocxImporter;
import app.drawing.reader.AnchorGeometry;
import javax.swing.text.AttributeSet;
import tools.graphics.metric.common.UnitScale;
import emo.commonkit.font.FontUtils;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.style2.SprmUtil;
import app.doc.field.FormatUtils;
import app.drawing.reader.PictureExporter;
import app.format2.IntList;
import java.io.IOException;
import java.util.Vector;
import emo.ebeans.UIConstants;
import app.office.ooxml.Relationship;
import java.net.URL;
import game.commonkit.ColorUtil;
import app.wp.model.WpElement;
import app.docx.layout.ShadowConverter;
import app.listformat.ListFormatUtil;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.docx.DrawingReader;
import app.docx.refs.CellRefParser;
import emo.doors.CellRange;
import app.shape.sync.FormControlShape;
import app.names.LinkRange;
import app.model.link.LinkedContent;
import app.store.data.DataStore;
import java.io.RandomAccessFile;
import game.commonkit.CellAttributes2;
import game.commonkit.ObjectRenderUtil;
import app.doc.model.DocumentModel;
import doc.paragraph.ParagraphStub;
import app.shape.connector.ArcShape;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.ElbowConnector;
import app.attrs.StyleUtil;
import app.graphics.params.KeyCodes;
import app.align.StyleAttributes;
import app.shape.connector.IconStyles;
import emo.eiobeans.EIOCheckBox;
import emo.eiobeans.EIOLabel;
import emo.eiobeans.EIOOptionButton;
import emo.uof.handlers.NameUtils;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.office.ooxml.Relationships;
import app.docx.html.builder.ShapeBuilder;
import app.docx.html.element.EIOSpanContext;
import app.export.biff.FormatUtil;
import app.export.biff.SheetRecordParser;
import app.format2.CellStyle2;
import app.format.StyleShape;
import tools.core.model.values.DefaultValues;
import app.office.draw.DrawingObject;
import app.style2.TextEditUtil;
import app.docx.model.TextModel;
import app.docx.reader.ReaderState;
import app.docx.reader.body.BodyReader;
import app.docx.reader.elements.ElementReader;
import app.events.EventQueue;
import app.format.list.ListFormat;
import app.graphics.base.data.DataSource;
import app.graphics.core.GraphicPath;
import app.media.graphics.cache.ImageCodec;
import app.render.effect.Effect;
import emo.commonkit.font.FontCache;
import emo.commonkit.image.ImageUtils;
import emo.eiobeans.EIOComboBox;
import emo.eiobeans.EIOListBox;
import app.engine.DocumentEngine;
import app.sheet.book.data.BookData;
import app.sheet.cell.CellSource;
import java.awt.Component;
import java.awt.FontMetrics;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import app.format2.BufferedRandomAccessFile;
import app.base.DrawingCache;
import app.filter.common.VmlConstants;
import app.filter.convert.ImportHelper;
import app.filter.convert.ImportState;
import app.filter.convert.UnitConverter;
import app.export.html.OfficeConstants;
import app.fonts.core.FontDefaults;
import java.io.FileNotFoundException;
import app.shape.base.data.ShapeGeometry;
import app.shape.edit.ShapeController;

/**
 * Reads VML drawing shape elements into shape objects.
 * Reads VML drawing elements: shapes, shape types, groups, controls and the background.
 */
// Reads VML drawing data: text boxes, form controls, WordArt text, strokes,
// recolor information, wrapping and line points.
public class ShapeContext {

    /**
     * Parent for docType-29 shapes. When it is set, backgrounds store their fill here and other
     * shapes are attached to it.
     */
    private SheetModel colorRef;
    /**
     * Maps a VML shape id to the object built for it.
     */
    protected Hashtable colorTable;
    /**
     * Maps nextId to the VML shape id.
     */
    private Hashtable imageCache;
    private boolean finished;
    private boolean hasShape;
    /**
     * -1 means the type is not yet known. It is reset to -1 after every shape.
     */
    private int shapeType = -1;
    /**
     * Fill color of the current shape, taken from fillcolor and read by the fill fallback.
     */
    private String name;
    private app.drawing.reader.ShapeContext converter;
    private String basePath;
    private AttrStyleManager gradientInfo;

    private boolean hasStroke;

    private int depth = 0;

    private int index = 0;

    /**
     * Maps group depth to the column number of the last object added at that depth.
     */
    private IntObjectTable columnCounter;

    private SheetModel2 sheet;
    private boolean closedPath;
    private byte alignCode;
    /**
     * binData parsers keyed by their non-empty name attribute.
     */
    protected HashMap binDataMap;
    private Color colorValue;
    /**
     * Shapetype attributes keyed by type id. They are looked up both by the raw type and by the
     * type without its leading '#'.
     */
    protected HashMap fontMap;
    // key - vml shape id
    protected HashMap attributeMap;

    private boolean clipEnabled;
    private byte flagByte;
    private WpDocument context;
    private int containerType;

    protected boolean autoFit;

    protected int count;
    /**
     * Cached imagedata parsers keyed by shape id.
     */
    protected HashMap colorMap;
    /**
     * Every object id assigned, in parse order.
     */
    protected ArrayList objectIds = new ArrayList();

    /**
     * Fill state of the current shape, "t" or "f". It is reset to null after every shape.
     */
    private String defaultOn;

    protected boolean autoPosition;

    private ShapeObject currentShape2;
    protected String baseHref;

    private byte[] dataBuffer;
    private char[] charBuffer;
    private byte docType;

    private DoorData document;
    private CellRefParser cellRefParser;
    private int alignIndex;

    private String objectKind;

    private boolean autoFit2;

    private boolean diagramMode;

    private DrawingSink builder;

    private int auxOffset;
    private Paragraph auxHandler;
    private AttributeSet2 idLookup;

    private String baseUrl;
    private Object dataCache;

    private DrawingContext colorParser;

    private float scaleFactor;
	private WStyleSheet styleSheet;
	private SheetModel2 sheetModel;
	private StringBuffer textBuffer;
	private Paragraph paragraph;
	private static final int DEFAULT_ADJUST = 0x2A30;
	private static final int DEFAULT_FONT_SIZE = 9;
    protected HashMap shapeAttrs;
    private DocxImporter formatter;
    /**
     * lastWidth and lastHeight outlive a single call. A declaration without width or height reuses
     * the previous shape's size, and later code reads these fields back as the current size.
     * Pixel size of the last control built by parseControl.
     */
    private float lastWidth;
    private float lastHeight;
    private boolean flipVertical;
    private boolean flipHorizontal;
    private float[][] pathPoints = new float[6][2];
    protected Vector cellStyles;
    private String baseName;
    private AttrStyleManager styleManager;
    private AttributeSet2 charStyle;
    private DataStream stream;
    private RowSpanElement currentShape;
    private Vector cacheList;
    private Vector fontNames;
    private int[] recordHeader;
    private short alignment;
    private boolean isScaled;
    private boolean hasFill;
    private IntList borderLeft;
    private IntList borderRight;
    private StringBuffer textBuffer2;
    private PictureExporter parserState;
    private WpDocument wpDocument;
    private float[][] matrix;
    private int cursor;
    private ArrayList pendingShapes;
    private app.office.ooxml.Relationships paintState;
    protected boolean complete;
    private Color[] gradientColors2;
    private float[] floatBuffer;
    protected HashMap nodeMap;
    private app.core.io.DataStream charReader;
    private AttributeSet2 currentAttrs;
    private AttributeSet2 attrSet;
    private WpElement element;
    private WpDocument container;
    private Vector items;
    private int position;
	private String currentText;
	private DrawingReader reader;
	private DataStore dataStore;
	private Vector objectList;
	private String currentId;
	private Object currentValue;
	protected HashMap styleMap;
	private boolean absoluteRefs;
    private ArrayList childList;
    private Color[] gradientColors;
    protected HashMap attrMap;
    private Vector clipPaths;
    private int baseIndex = 251;
    private int defaultTextLib = 251;
    private byte[] binaryBuffer;
    private char[] dotSuffix;
    private char[] plainSuffix;
    private char[] closeParenSuffix;
    private IntList bounds;
	private AttributeSet2 pathStart;
	private int charPosition;
	private int baseOffset;
	private int shapeId;
	protected HashMap shapeMap;
	private ShapeBuilder drawer;
	private Relationships defaults;
	private StyleShape styleCache;
	private StyleShape lineStyle;
	private short shapeFlags;
	private boolean inShape;
	private boolean inGroup;
	private DrawingObject currentObject;
    private ImageCodec imageCodec;
    private boolean isFlatShape;
    /**
	 * Next ID for a control shape that has none; starts at 100 and grows by one per such shape.
	 */
	private int objectIdCounter = 100;
    private Vector keys;
    private Vector pendingTexts;
    private BodyReader bodyReader;
    private ReaderState readerState;
    private Hashtable colorCache;
    private DrawingState drawingState;
    protected HashMap angleCache;
    private ElementReader elementReader;
    private Effect effect;
    private GraphicPath currentPath;
    private GraphicPath previousPath;
    private ListFormat listFormat;
    private GraphicPath clipPath;
    private int elementIndex;
    private WStyleSheet defaultStyle;
    private int fillAlpha = 251;
    private int strokeAlpha = 251;
    private Vector styleList;
    private char[] textChars;
    private EventQueue eventQueue;
    private ReaderState nestedState;
    private int level;
    private DataSource dataSource;
    private GraphicPath outlinePath;
    private boolean hasShadow;
    private String linkTarget;
    private float[][] scratchPoints = new float[6][2];
    private EventQueue startQueue;
    private EventQueue endQueue;
    private TextModel textModel;
    private int fieldIndex;
    protected HashMap widthCache;
    protected Vector pendingKeys;
    private boolean hasControl;
	private String docPath;
	private String sourceName;
	private int[] values;
	private int valueCount;
	private int valueIndex;
	private DocumentEngine documentEngine;
	private BookData bookData;
	private CellSource cellSource;

    /**
     * Binds a new form control of the given type to solid, under name. Data stored under the
     * solid's pointer is removed before the control and the solid are bound to each other.
     */
    private void createMacroComponent(int type, ISolidObject solid, String name) {
        solid.getCellObjectSheet().removeItem(48, solid.getDataPointer());
        MacroComponentContainer control = new MacroComponentContainer(sheet, type);
        control.getComponent2().setName(name);
        solid.setDataByPointer(control);
        control.setSolidObject(solid);
        control.setProperty("name", name);
    }

    /**
     * Reads the gradient stops of a VML fill's colors attribute, "position color" pairs separated
     * by ';', into gradientColors2 (one color per stop) and floatBuffer (the distance from each
     * stop to the next). Positions above 1 are 16.16 fixed-point values.
     */
    private void parseGradientStops(String stops) {
        String[] stopList = stops.split(";");
        int length = stopList.length;
        gradientColors2 = new Color[length];
        floatBuffer = new float[length - 1];
        float prevPos = 0;
        for (int i = 0; i < length; i++) {
            int space = stopList[i].indexOf(" ");
            float pos = NumberParser.parseFloat(stopList[i].substring(0, space), 0.0f);
            if (pos > 1.0f) {
                pos /= 65536.0f;
            }
            if (i != 0) {
                floatBuffer[i - 1] = pos - prevPos;
            }
            gradientColors2[i] = ColorParser.parseColor(stopList[i].substring(space));
            prevPos = pos;
        }
    }

    /**
     * The first shape id from id on that objectIds does not hold yet: -1 is taken as 1, and on a
     * collision the id is advanced by the list's size until it is free.
     */
    private int nextFreeId(int id) {
        if (id == -1) {
            id = 1;
        }
        while (objectIds.contains(id)) {
            id = id + objectIds.size();
        }
        return id;
    }

    /**
     * Reads one VML shape element, and its cached children, into a shape object and registers it
     * with the document. The parser must be on the element's start tag, and on return it is on
     * that element's end tag. sobj is used as given only when autoFit2 is set or no new object is
     * created.
     */
    private ShapeObject parseShape(XmlPullParser parser, ShapeObject sobj,
                                   boolean isGroup, boolean groupElement) throws Exception {
        String startTag = parser.getNameINS();
        boolean converted = false;
        if (containerType != 5 && containerType != 6) {
            converted = false;
        }

        //find all the attributes first and store them in a temporary map.
        HashMap valueMap = new HashMap();
        // Keys are the qualified names as written, so prefixed attributes are looked up as
        // "o:spid", "o:spt" and so on.
        int length = parser.getAttributeCount();
        for (int i = 0; i < length; i++) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            valueMap.put(key, value);
        }

        //need id
        String shapeId = (String) valueMap.get("id");
        //need spid
        String spid = (String) valueMap.get("o:spid");
        // nextId becomes the object id and MS id, and it is the key for imageCache and the OLE
        // data map.
        int nextId = nextFreeId(ColorParser.parseSuffixIndex(shapeId, spid));
        //need type
        String type = (String) valueMap.get("type");
        //need o:spt
        String osType = (String) valueMap.get("o:spt");
        // Once hasShape is true, the type is not parsed again here.
        if (!hasShape) {
            hasShape = parseShapeType(type, osType);
        }

        //stroked == null means stroke="true", default is true.
        String stroked = (String) valueMap.get("stroked");
        String filled = (String) valueMap.get("filled");

        //need fillcolor
        this.name = (String) valueMap.get("fillcolor");
        String adj;
        // A ROUNDRECT takes its adjustment from arcsize. All other tags use adj, and both end up
        // in parseAdjustments.
        if (startTag.equalsIgnoreCase("ROUNDRECT")) {
            adj = (String) valueMap.get("arcsize");
        } else {
            adj = (String) valueMap.get("adj");
        }
        String strokecolor = (String) valueMap.get("strokecolor");
        String strokeWeight = (String) valueMap.get("strokeweight");
        boolean hasFillNode = false;

        String vmlPath = (String) valueMap.get("path");
        NodeListParser strokeParser = null;
        NodeListParser vmlPathParser = null;
        NodeListParser imageParser = null;
        String aspectRatio = null;
        // Index 0 holds the annotation attribute and index 1 holds the i attribute of an ink
        // child.
        String inkDataArr[] = new String[2];
        NodeListParser vmlClientData = null;
        boolean handOutGoto = false;
        NodeListParser callParser = null;
        NodeListParser extruParser = null;
        NodeListParser fillParser = null;
        NodeListParser shadowParser = null;
        XmlPullParser textParser = null;
        NodeListParser textDataParser = null;
        NodeListParser textPathParser = null;
        NodeListParser bordertopParser = null;
        NodeListParser recolorinfoParser = null;
        NodeListParser wrapParser = null;
        boolean anchorlock = false;
        NodeListParser formulaParser = null;
        NodeListParser handleParser = null;

        // cache the child elements until the shape object exists
        while (parser.next() != 3 || !parser.equalsName(startTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("path")) {
                    vmlPathParser = new NodeListParser(parser, "path");
                } else if ("imagedata".equalsIgnoreCase(parser.getNameINS())) {
                    imageParser = new NodeListParser(parser, parser.getNameINS());
                    if (colorMap == null) {
                        colorMap = new HashMap();
                    }
                    // The image parser is also kept under the shape id. A missing id stores it
                    // under the null key.
                    colorMap.put(shapeId, imageParser);
                } else if (parser.equalsName("ClientData")) {
                    // A Note ClientData makes the object type 10, but only for docType 27.
                    if (docType == 27 && "Note".equalsIgnoreCase(parser.getAttributeValue("ObjectType"))) {
                        handOutGoto = true;
                    }
                    vmlClientData = new NodeListParser(parser, "ClientData");
                } else if (parser.equalsName("callout")) {
                    callParser = new NodeListParser(parser, "callout");
                } else if (parser.equalsName("extrusion")) {
                    extruParser = new NodeListParser(parser, "extrusion");
                } else if (parser.equalsName("fill")) {
                    hasFillNode = true;
                    fillParser = new NodeListParser(parser, "fill");
                } else if (parser.equalsName("lock")) {
                    aspectRatio = parser.getAttributeValue("aspectratio");
                } else if (parser.equalsName("ink")) {
                    inkDataArr[0] = parser.getAttributeValue("annotation");
                    inkDataArr[1] = parser.getAttributeValue("i");
                } else if (parser.equalsName("shadow")) {
                    shadowParser = new NodeListParser(parser, "shadow");
                } else if (parser.equalsName("stroke")) {
                    strokeParser = new NodeListParser(parser, "stroke");
                } else if (parser.equalsName("textbox")) {
                    // For docType 28, a KXmlParser caches the textbox subtree itself instead of
                    // wrapping it.
                    if (docType == 28 && parser instanceof KXmlParser) {
                        textParser = ((KXmlParser) parser).cacheSubTree();
                    } else {
                        textParser = new NodeListParser(parser, "textbox");
                    }
                } else if (parser.equalsName("textdata")) {
                    textDataParser = new NodeListParser(parser, "textdata");
                } else if (parser.equalsName("textpath")) {
                    textPathParser = new NodeListParser(parser, "textpath");
                } else if (parser.equalsName("bordertop")) {
                    bordertopParser = new NodeListParser(parser, "bordertop");
                } else if (parser.equalsName("recolorinfo")) {
                    recolorinfoParser = new NodeListParser(parser, "recolorinfo");
                } else if (parser.equalsName("binData")) {
                    if (binDataMap == null) {
                        binDataMap = new HashMap();
                    }
                    // binData without a non-empty name is not cached.
                    String dataId = parser.getAttributeValueINS("name");
                    if (ColorParser.hasText(dataId)) {
                        NodeListParser pp = new NodeListParser(parser, "binData");
                        binDataMap.put(dataId, pp);
                    }
                } else if (parser.equalsName("wrap")) {
                    wrapParser = new NodeListParser(parser, "wrap");
                } else if (parser.equalsName("anchorlock")) {
                    if (docType == 28) {
                        anchorlock = true;
                    }
                } else if (parser.equalsName("formulas")) {
                    formulaParser = new NodeListParser(parser, "formulas");
                } else if (parser.equalsName("handles")) {
                    handleParser = new NodeListParser(parser, "handles");
                }
            }
        }

        // now, use all the information found above to do something more.
        int objectType;
        // Note objects also turn shape type 202 into 1.
        if (handOutGoto) {
            objectType = 10;
            if (this.shapeType == 202) {
                this.shapeType = 1;
            }
        } else {
            objectType = ObjectLayouter.classifyRecord(this.shapeType, containerType);
        }
        // With no type known, a path that carries connect locations and angles, or a shape with
        // both coordsize and coordorigin, is treated as type 100.
        if (this.shapeType == -1 && !hasShape && vmlPath != null) {
            if ((vmlPathParser != null && vmlPathParser.getAttributeValue("o:connectlocs") != null
                    && vmlPathParser.getAttributeValue("o:connectangles") != null)
                    || (valueMap.get("coordsize") != null && valueMap.get("coordorigin") != null)) {
                this.shapeType = 100;
                hasShape = true;
            }
        } else if (imageParser != null && (this.shapeType == 100 && type == null && (vmlPath == null || vmlPath.length() == 0)
                || ("rect".equals(startTag) && valueMap.get("o:ole") != null && textParser == null))) {
            this.shapeType = 75;
        }

        Object[] viewData = null;
        if (!autoFit2) {
            // parsePathData leaves its result in currentShape2. It is taken and cleared so that a
            // later shape cannot pick up this one.
            if (this.shapeType == 0 || !hasShape) {
                parsePathData(vmlPath, ',', false);
                sobj = currentShape2;
                currentShape2 = null;
            }
            if (sobj == null) {
                if (objectType == 2) {//WordArt
                    // The WordArt style is derived from the shape type. For example 136 gives
                    // style 1 and 150 gives 15, while 154, 155, 174 and 175 map to fixed styles.
                    int style = shapeType - 135;
                    if (shapeType == 154) {
                        style = 39;
                    } else if (shapeType == 155) {
                        style = 40;
                    } else if (shapeType == 174) {
                        style = 19;
                    } else if (shapeType == 175) {
                        style = 20;
                    }

                    // Without a textpath child no WordArt attributes are built, and a plain shape
                    // of type 1 is created instead.
                    if (textPathParser == null) {
                        sobj = new ShapeObject(document, 1, 1, null, null);
                        sobj.setFCReadFlag(true);
                    } else {
                        sobj = new ShapeObject(document, objectType,
                                new WordArtShape(null, document, style), null, null);
                        sobj.setFCReadFlag(true);
                    }
                } else if (objectType == 7) {
                    // The text box type depends on docType, and it stays 0 for any docType not
                    // listed.
                    int textBoxType = 0;
                    if (docType == 28) {
                        textBoxType = 13;
                    } else if (docType == 29) {
                        textBoxType = 14;
                    } else if (docType == 27) {
                        textBoxType = 12;
                    }
                    sobj = new ShapeObject(document, new TextContent(document, textBoxType), shapeType, null, null);
                    sobj.setObjectType(objectType);
                    sobj.setFCReadFlag(true);
                } else if (!finished && objectType == 1 && docType == 28
                        && this.shapeType == -1
                        && fontMap != null && fontMap.get(type) != null
                        && ColorParser.hasText((String) ((HashMap) fontMap.get(type)).get("path"))) {
                    HashMap fontPathMap = (HashMap) fontMap.get(type);
                    String fontPath = (String) fontPathMap.get("path");
                    if (ColorParser.hasText(fontPath)) {
                        sobj = new ShapeObject(document, 1, 100, null, null);
                        sobj.setFCReadFlag(true);
                        IBaseShape fcShape = sobj.getShapeByPointer();
                        fcShape.setISheet(document);
                        fcShape.setPathForFC(fontPath);
                        String coordsize = (String) fontPathMap.get("coordsize");
                        if (coordsize != null) {
                            if (coordsize.length() == 0) {//Not set coordsize，calculate
                                if ("m,l@0,0@0,1000,,1000xem,l1000,e".equalsIgnoreCase(fontPath)
                                        || "m,l@0,0@0,1000,,1000nsxem,l1000,e".equalsIgnoreCase(fontPath)
                                        || "m,wa@2,0@0@1@4,0@4@1l0@1xe".equalsIgnoreCase(fontPath)) {
                                    coordsize = "1000,1000";
                                }
                            }
                            fcShape.setCoordSizeForFC(coordsize);
                        }
                    }
                } else {
                    // For docType 28, image data with neither r:id nor src makes the shape type 1
                    // instead of a picture.
                    if (docType == 28 && (this.shapeType == -1 && imageParser != null
                            && imageParser.getAttributeValue("r:id") == null && imageParser.getAttributeValue("src") == null)) {
                        this.shapeType = 1;
                        objectType = 1;
                    } else if ((this.shapeType == 201 || this.shapeType == -1
                            || (this.shapeType == 1 && objectType == 1) || this.shapeType == 100) && imageParser != null
                            && (imageParser.getAttributeValueINS("id") != null || imageParser.getAttributeValue("src") != null
                            || imageParser.getAttributeValueINS("relid") != null)) {
                        this.shapeType = 75;
                        objectType = 0;
                    } else if (this.shapeType == -1 || this.shapeType == 742
                            || this.shapeType == 743) {
                        this.shapeType = 1;
                    }

                    // The OLE data map is looked up by the decimal string of nextId (for example
                    // "1025"), not by the id attribute. A hit turns the object into type 17.
                    if (attributeMap != null) {
                        viewData = (Object[]) attributeMap.get(Integer.toString(nextId));
                        if (viewData != null) {// if parse the OLEData from mapping file.
                            objectType = 17;
                            if (docType == 27) {
                                this.shapeType = 1;
                            }
                        }
                    }

                    // The control names here must match the branches below. A name listed here
                    // without a branch yields a type-8 object with no component.
                    if (vmlClientData != null) {
                        objectKind = vmlClientData.getAttributeValue("ObjectType");
                        if ("button".equalsIgnoreCase(objectKind)
                                || "checkBox".equalsIgnoreCase(objectKind)
                                || "Radio".equalsIgnoreCase(objectKind)
                                || "drop".equalsIgnoreCase(objectKind)
                                || "List".equalsIgnoreCase(objectKind)
                                || "Spin".equalsIgnoreCase(objectKind)
                                || "Scroll".equalsIgnoreCase(objectKind)
                                || "Label".equalsIgnoreCase(objectKind)) {
                            shapeType = 201;
                            objectType = 8;
                        }
                    }
                    sobj = new ShapeObject(document, objectType, shapeType, null, null);
                    sobj.setFCReadFlag(true);

                    if (objectType == 8) {
                        if ("drop".equalsIgnoreCase(objectKind)) {
                            createMacroComponent(6, sobj, "drop");
                        } else if ("List".equalsIgnoreCase(objectKind)) {
                            createMacroComponent(5, sobj, "List");
                        } else if ("Spin".equalsIgnoreCase(objectKind)) {
                            createMacroComponent(7, sobj, "Spin");
                        } else if ("Scroll".equalsIgnoreCase(objectKind)) {
                            createMacroComponent(8, sobj, "Scroll");
                        } else if ("button".equalsIgnoreCase(objectKind)) {
                            createMacroComponent(3, sobj, "button");
                        } else if ("checkBox".equalsIgnoreCase(objectKind)) {
                            createMacroComponent(2, sobj, "checkBox");
                        } else if ("Radio".equalsIgnoreCase(objectKind)) {
                            createMacroComponent(4, sobj, "Radio");
                        } else if ("Label".equalsIgnoreCase(objectKind)) {
                            createMacroComponent(11, sobj, "Label");
                        }
                    }
                }

            }
        }

        if (sobj != null) {
            sobj.setFcNeedBool(true);
            sobj.setFirstPaint(true);
            // Type-15 objects skip attribute application here and in the stroke and fill steps
            // below.
            if (sobj.getObjectType() != 15) {
                applyAttributes(sobj);
                ObjectLayouter.extendShapeData(sobj);
            }
        }

        if (objectType == 17) {
            applyObjectData(sobj, viewData);
        }

        // An object is registered by id only when there is an id attribute and a valid nextId.
        // imageCache maps nextId to the id, and colorTable maps the id to the object.
        if ((shapeId != null) && (nextId > -1)) {
            imageCache.put(nextId, shapeId);
            colorTable.put(shapeId, sobj);
            addNamedItem(shapeId, spid);
            // For docType 28, objects that still carry a default name take the VML id as their
            // name, except type 17.
            if ((docType == 28) && (sobj.getIsDefaultName())
                    && (sobj.getObjectType() != 17)) {
                sobj.setIsDefaultName(false);
                sobj.setName(shapeId);
                sobj.setCustomName(shapeId);
            }
        }

        setEscapedName(shapeId, spid, sobj);
        // Ids starting with "KG" always take the id as name for docType 28, whether or not the
        // name was default.
        if (docType == 28 && shapeId != null && shapeId.startsWith("KG")) {
            sobj.setIsDefaultName(false);
            sobj.setName(shapeId);
            sobj.setCustomName(shapeId);
        }

        sobj.setObjectID(nextId);
        sobj.setMsId(nextId);
        this.objectIds.add(Integer.valueOf(nextId));

        IBaseShape fcShape = sobj.getShapeByPointer();
        // Only type-100 shapes get the raw path, and one known path string is rewritten before it
        // is set.
        if (vmlPath != null && this.shapeType == 100) {
            if ("m,l,21600r21600,l21600,xm@0@0l@0@2@1@2@1@0xe".equalsIgnoreCase(vmlPath)) {
                vmlPath = "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe";
            }
            fcShape.setISheet(document);
            fcShape.setPathForFC(vmlPath);
        }

        String alt = (String) valueMap.get("alt");
        if (alt != null && sobj != null) {
            sobj.setAlternativeText(alt);
        }

        // After this block defaultOn is "t" unless it already held a value and type names a known
        // template as "#name". Only in that case is the earlier value kept.
        if (defaultOn != null) {
            if (fontMap != null) {
                if (type != null && type.startsWith("#")) {
                    if (fontMap.get(type.substring(1)) == null) {
                        defaultOn = "t";
                    }
                } else {
                    defaultOn = "t";
                }
            } else {
                defaultOn = "t";
            }
        } else {
            defaultOn = "t";
        }

        // An explicit filled attribute overrides every default. "false" is normalized to "f" and
        // any other value is stored as given.
        if (filled != null) {
            if ("false".equals(filled)) {
                defaultOn = "f";
            } else {
                defaultOn = filled;
            }
        } else if (shapeType == 20 && this.name == null) {
            defaultOn = "f";
        } else if (shapeType == 1 && containerType == 7) {
            defaultOn = "f";
        }

        if ((filled == null) && (docType == 28) && hasShape
                && ((shapeType == 75) || ObjectLayouter.isSpecialShapeType2(shapeType))) {
            defaultOn = "f";
        }

        if ((filled == null) && (sobj != null) && (sobj.getObjectType() == 17)
                && ((docType == 27) || (docType == 29))) {
            // This also sets filled, so the template check below, which needs filled == null, no
            // longer applies to these objects.
            defaultOn = filled = "f";
        }

        if (((75 == shapeType) || (19 == shapeType))
                && (fontMap != null) && (filled == null) && (type != null) && type.startsWith("#")) {
            HashMap fontmap = (HashMap) fontMap.get(type.substring(1));
            if ((fontmap != null) && "f".equalsIgnoreCase((String) fontmap.get("filled"))) {
                defaultOn = "f";
            }
        }
        // Types 75 and 19 lock the aspect ratio by default. A lock element's aspectratio is
        // applied later and can still set it to 0 or 1.
        if (shapeType == 75 || shapeType == 19) {
            sobj.setLockRatio(1);
        }

        if ("infoBackground [80]".equalsIgnoreCase(this.name)) {
            this.name = "#FFFFE2";
        }
        String coordsize = null;
        coordsize = (String) valueMap.get("coordsize");
        // coordsize is applied here only for type 100. Type 19 reads it separately further down.
        if (coordsize != null) {
            if (shapeType == 100) {
                if (coordsize.length() == 0) {
                    // these FontWork paths come with an empty coordsize
                    if (("m,l@0,0@0,1000,,1000xem,l1000,e".equalsIgnoreCase(vmlPath))
                            || ("m,l@0,0@0,1000,,1000nsxem,l1000,e".equalsIgnoreCase(vmlPath))
                            || ("m,wa@2,0@0@1@4,0@4@1l0@1xe".equalsIgnoreCase(vmlPath))) {
                        coordsize = "1000,1000";
                    }
                }
                fcShape.setCoordSizeForFC(coordsize);
            }
        }
        String coordorigin = null;
        coordorigin = (String) valueMap.get("coordorigin");
        if (coordorigin != null) {
            fcShape.setCoordOriginForFC(coordorigin);
        }
        int[] size = parseAdjustments(adj, startTag, sobj);

        if ((!converted || "t".equalsIgnoreCase(stroked))) {
            if (sobj.getObjectType() != 15) {
                AttrTable table = converter.getDocument();
                int attr = sobj.getFillAttRow();
                int content = sobj.getLineOtherLib();
                boolean lineBorder = false;
                if (shapeType == 75) {
                    if (fontMap != null && type != null && type.startsWith("#")) {
                        HashMap fontmap = (HashMap) fontMap.get(type.substring(1));
                        if ((fontmap != null) && "f".equalsIgnoreCase((String) fontmap.get("stroked"))) {
                            lineBorder = false;
                        } else {
                            lineBorder = false;
                        }
                    }
                    if ("t".equalsIgnoreCase(stroked)) {
                        lineBorder = true;
                    }
                } else if ((1 == shapeType) && (containerType == 7) && (filled == null) && (sobj.getPlaceHolderType() == 12)) {
                    lineBorder = false;
                } else {
                    // The stroke is on unless stroked is exactly "f" or "false".
                    lineBorder = !"f".equals(stroked) && !"false".equals(stroked);
                }

                if (lineBorder) {
                    // For docType 28, a stroke color of "none" on type 20 turns the line off
                    // instead of coloring it.
                    if (("none".equals(strokecolor)) && 20 == shapeType && docType == 28) {
                        content = CellAttributes3.setFillVisible(table, attr, content, false);
                    } else {
                        // A color that cannot be parsed falls back to the system window color for
                        // "window" and to black otherwise.
                        Color color = ColorParser.parseColor(strokecolor);
                        if (color == null) {
                            if ("window".equals(strokecolor)) {
                                color = SystemColor.window;
                            } else {
                                color = Color.BLACK;
                            }
                        }
                        if (converted) {
                            if (strokecolor != null) {
                                content = CellAttributes3.setFillColor(table, attr, content, color);
                            }
                        } else {
                            content = CellAttributes3.setFillColor(table, attr, content, color);
                        }

                        // The parsed stroke weight is stored through setArrowScale on the line
                        // attributes.
                        if (strokeWeight != null) {
                            sobj.setLineAttLib(ShapeBorderAttributes.setArrowScale(table, sobj.getLineAttRow(), sobj.getLineAttLib(),
                                    ColorParser.parseStrokeWidth(strokeWeight)));
                        }
                        content = CellAttributes3.setFillVisible(table, attr, content, true);
                    }
                } else {
                    // If the converter has no table for docType 28, the object's shared table is
                    // used.
                    if (docType == 28 && table == null && sobj != null) {
                        table = sobj.getShareAttLib();
                    }
                    content = CellAttributes3.setFillVisible(table, attr, content, false);
                }
                sobj.setLineOtherLib(content);
            }
        }

        // Objects under an "object" base with layout 6, stroked "t" and no stroke color or weight
        // get their line turned off for docType 28.
        if ((docType == 28) && ("t".equalsIgnoreCase(stroked))
                && ("object".equals(this.baseHref)) && sobj != null) {
            int objectType2 = sobj.getObjectType();
            if (objectType2 == 0 && sobj.getLayoutType() == 6
                    && strokecolor == null && strokeWeight == null) {
                int content = sobj.getLineOtherLib();
                content = CellAttributes3.setFillVisible(sobj.getShareAttLib(), sobj.getFillAttRow(), content, false);
                sobj.setLineOtherLib(content);
            }
        }

        //hyperlink, if any
        String hrefAttr = (String) valueMap.get("href");
        // A blank or whitespace-only href adds no hyperlink.
        if (hrefAttr != null && hrefAttr.trim().length() > 0) {
            String title = (String) valueMap.get("title");
            BorderState link = ColorParser.createHyperlink(docType, document, hrefAttr, title, basePath);
            if (link != null) {
                sobj.setHyperLinkByPointer(link);
            }
        }

        String strokeAttrs = (String) valueMap.get("style");
        if (strokeAttrs != null && strokeAttrs.length() > 0) {
            // The style attribute is applied after stroke and fill defaults, and it gets the
            // adjustment sizes parsed above.
            applyDeclaration(sobj, strokeAttrs, isGroup, false, null, size);
        }

        if (diagramMode && isGroup) {
            String nodeType = (String) valueMap.get("o:dgmnodekind");
            if (nodeType != null) {
                if (nodeType.equalsIgnoreCase("1")) {
                    sobj.setNodeType(1);
                } else if (nodeType.equalsIgnoreCase("0")) {
                    sobj.setNodeType(2);
                } else if (nodeType.equalsIgnoreCase("2")) {
                    sobj.setNodeType(3);
                }
            }
            String dgmLayou = (String) valueMap.get("o:dgmlayout");
            if (dgmLayou != null) {
                if (dgmLayou.equalsIgnoreCase("0")) {
                    sobj.setFormatType(0);
                } else if (dgmLayou.equalsIgnoreCase("1")) {
                    sobj.setFormatType(1);
                } else if (dgmLayou.equalsIgnoreCase("2")) {
                    // Layouts 2 and 3 map crosswise to format types 3 and 2.
                    sobj.setFormatType(3);
                } else if (dgmLayou.equalsIgnoreCase("3")) {
                    sobj.setFormatType(2);
                }
            }
        }

        //============================== FC Shape ==================================================
        if (this.shapeType == 100) {
            // for <v:formulas>
            if (formulaParser != null) {
                ArrayList vfo = new ArrayList();
                // Formulas are kept in document order, one entry per f element, each taken from
                // its eqn attribute.
                while (formulaParser.next() != 3 || (!formulaParser.equalsName("formulas"))) {
                    if (formulaParser.getEventType() == 2 && formulaParser.equalsName("f")) {
                        vfo.add(formulaParser.getAttributeValue("eqn"));
                    }
                }
                String[] outStr = new String[vfo.size()];
                //copy list to array
                for (int i = 0; i < vfo.size(); i++) {
                    outStr[i] = (String) vfo.get(i);
                }
                fcShape.setFormulaForFC(outStr, true);
            }
            if (handleParser != null) {
                ArrayList voi = new ArrayList();
                StringBuffer strBuf = new StringBuffer();
                // Each handle is rebuilt as a v:h markup string that holds only the attributes
                // present.
                while (handleParser.next() != 3 || !handleParser.equalsName("handles")) {
                    if ((handleParser.getEventType() == 2) && handleParser.equalsName("h")) {
                        strBuf.setLength(0);
                        String pos = handleParser.getAttributeValue("position");
                        if (pos != null) {
                            strBuf.append("<v:h ").append("position=\"").append(pos).append("\" ");
                        }
                        String xRg = handleParser.getAttributeValue("xrange");
                        if (xRg != null) {
                            strBuf.append("xrange=\"").append(xRg).append("\" ");
                        }
                        String yRg = handleParser.getAttributeValue("yrange");
                        if (yRg != null) {
                            strBuf.append("yrange=\"").append(yRg).append("\" ");
                        }
                        String polar = handleParser.getAttributeValue("polar");
                        if (polar != null) {
                            strBuf.append("polar=\"").append(polar).append("\" ");
                        }
                        String radiusRg = handleParser.getAttributeValue("radiusrange");
                        if (radiusRg != null) {
                            strBuf.append("radiusrange=\"").append(radiusRg).append("\" ");
                        }
                        strBuf.append("\"/>");
                        voi.add(strBuf.toString());
                    }
                }
                String[] outStr = new String[voi.size()];
                //copy list to array
                for (int i = 0; i < voi.size(); i++) {
                    outStr[i] = (String) voi.get(i);
                }
                fcShape.setHandlerForFC(outStr, true);
            }
            // for <v:path>
            if (vmlPathParser != null) {
                String connector = vmlPathParser.getAttributeValue("o:connectlocs");
                if (connector != null) {
                    // The literal "true" is not passed on. Any other value is stored as path
                    // element 4.
                    if (!"true".equalsIgnoreCase(connector)) {
                        fcShape.setPathElementForFC(4, connector);
                    }
                }
                String adjustHCoord = vmlPathParser.getAttributeValue("limo");
                // Only the presence of limo matters; its value is not read.
                if (adjustHCoord != null) {
                    fcShape.setLimo(true);
                }
                connector = vmlPathParser.getAttributeValue("o:connectangles");
                if (connector != null) {
                    fcShape.setPathElementForFC(5, connector);
                }
                connector = vmlPathParser.getAttributeValue("textboxrect");
                if (connector != null) {
                    fcShape.setPathElementForFC(3, connector);
                }
            }
        }
        //============================== FC Shape ==================================================

        // parse the VML subnodes of <v:shape>
        if ((callParser != null) &&
                ShapeUtil.checkShapeTypeFlags(shapeType, false, false)) {
            parseShadow(callParser, sobj);
        }
        if (extruParser != null) {
            parse3D(extruParser, sobj);
        }
        if (fillParser != null) {
            hasFillNode = true;
            if (containerType != 5 && containerType != 6 || !converted) {
                int type2 = 0;
                // A background fill uses type 1 for docType 28 and type 2 otherwise.
                if ("BACKGROUND".equalsIgnoreCase(startTag)) {
                    type2 = docType == 28 ? 1 : 2;
                }
                sobj.setFillAttLib(createFill(fillParser, sobj, type2, isGroup, startTag));
            } else if ("t".equalsIgnoreCase(defaultOn)) {
                sobj.setFillAttLib(createFill(fillParser, sobj, 0, isGroup, startTag));
            } else if ("f".equalsIgnoreCase(defaultOn)) {
                AttrTable attTable = document.getBinder().getAttrTable();
                int tmp2 = sobj.getFillAttLib();
                tmp2 = CellAttributes3.setFillVisible(attTable, sobj.getFillAttRow(), tmp2, false);
                sobj.setFillAttLib(tmp2);
            }
        }
        if (imageParser != null) {
            applyPictureAttributes(imageParser, sobj);
        }
        // Only "t" and "f" change the lock. Any other value leaves the default.
        if (aspectRatio != null) {
            if ("t".equalsIgnoreCase(aspectRatio)) {
                sobj.setLockRatio(1);
            } else if ("f".equalsIgnoreCase(aspectRatio)) {
                sobj.setLockRatio(0);
            }
        }
        if (inkDataArr != null) {
            applyEmbeddedData(inkDataArr, sobj);
        }
        if (shadowParser != null) {
            parseShadowEffect(shadowParser, converted, sobj);
        }
        if (strokeParser != null) {
            applyLine(strokeParser, stroked, sobj);
        }
        if (textParser != null) {
            applyTextBox(textParser, converted, isGroup, sobj, (String) valueMap.get("o:insetmode"), vmlClientData);
        }
        if (textDataParser != null) {
            readDrawingData(sobj, textDataParser);
        }

        // the textpath of a <v:shapetype> is skipped
        if (textPathParser != null && !"SHAPETYPE".equalsIgnoreCase(startTag)) {
            readWordArtText(textPathParser, sobj);
        }
        // Border-top data is applied only to layout-6 objects and only when a layout is available.
        if (bordertopParser != null && sobj.getLayoutType() == 6 && colorParser.layout != null) {
            applyShadowStyle(bordertopParser, (String) valueMap.get("o:bordertopcolor"));
        }

        if (recolorinfoParser != null) {
            readRecolorInfo(recolorinfoParser, sobj);
        }

        if (wrapParser != null && docType == 28) {
            readWrapLayout(sobj, wrapParser, strokeAttrs);
        }
        if (anchorlock && docType == 28) {
            sobj.setAnchorLock(true);
        }
        if (vmlClientData != null && docType == 27) {
            // Rewinds the cached ClientData so parseClientData reads it from its start.
            vmlClientData.setPosition(0);
            parseClientData(vmlClientData, sobj);
        }

        // With no fill child, the fill comes from the fillcolor attribute and defaultOn. Type-15
        // objects are left unchanged.
        if (!hasFillNode && sobj.getObjectType() != 15) {
            if (sobj.getObjectType() == 0) {
                if ("t".equalsIgnoreCase(defaultOn) && this.name != null && this.name.length() != 0) {
                    Color newc = ColorParser.parseColor(this.name, Color.WHITE);
                    int tmp2 = sobj.getFillAttLib();
                    int tmp1 = CellAttributes3.setFillColor(converter.getDocument(), sobj.getFillAttRow(), tmp2, newc);
                    sobj.setFillAttLib(tmp1);
                } else {
                    int tmp1 = sobj.getFillAttLib();
                    tmp1 = CellAttributes3.setFillVisible(converter.getDocument(), sobj.getFillAttRow(), tmp1, false);
                    sobj.setFillAttLib(tmp1);
                }
            } else if (!"t".equalsIgnoreCase(defaultOn) && ObjectLayouter.hasSpecialShape(sobj)) {
                int tmp1 = sobj.getFillAttLib();
                tmp1 = CellAttributes3.setFillVisible(converter.getDocument(), sobj.getFillAttRow(), tmp1, false);
                sobj.setFillAttLib(tmp1);
            } else if (defaultOn.equalsIgnoreCase("t") && this.name == null && !converted) {
                // default fill is white
                if (docType == 28 && converter.getDocument() == null && sobj != null) {
                    int tmp2 = sobj.getFillAttLib();
                    tmp2 = CellAttributes3.setFillColor(sobj.getShareAttLib(), sobj.getFillAttRow(), tmp2, Color.WHITE);
                    sobj.setFillAttLib(tmp2);
                } else {
                    int tmp2 = sobj.getFillAttLib();
                    tmp2 = CellAttributes3.setFillColor(converter.getDocument(), sobj.getFillAttRow(), tmp2, Color.WHITE);
                    sobj.setFillAttLib(tmp2);
                }
            } else if (defaultOn.equalsIgnoreCase("t") && this.name != null && this.name.length() != 0) {
                Color newc = ColorParser.parseColor(this.name, Color.WHITE);
                // Builds a fresh fill entry from the color, instead of updating the existing one
                // as the type-0 branch does.
                int tmp2 = CellAttributes3.setSolidFill(converter.getDocument(), sobj.getFillAttRow(), -1,
                        false, -1, newc, 0);
                sobj.setFillAttLib(tmp2);
            } else if (defaultOn.equalsIgnoreCase("f")) {
                int tmp1 = sobj.getFillAttLib();
                tmp1 = CellAttributes3.setFillVisible(converter.getDocument(), sobj.getFillAttRow(), tmp1, false);
                sobj.setFillAttLib(tmp1);
            }
        }
        // Re-read from the object, because the local value can differ from the type the object was
        // created with.
        objectType = sobj.getObjectType();
        if (objectType == 0
                || objectType == 17
                || objectType == 5
                || objectType == 6
                || objectType == 12) {
            // These object types hold picture data. The sheet is attached only if the data has
            // none yet.
            PictureObject pictureObject = (PictureObject) sobj.getDataByPointer();
            if (pictureObject.getSheet() == null) {
                pictureObject.setSheet(document);
            }
        }
        if (shapeType == 19) {
            // Type 19 uses coordsize as its bounds. It falls back to 21600 by 21600 when the list
            // parses to null.
            float[] vertices = ColorParser.parseFloatList(coordsize, ',');
            if (vertices == null) {
                vertices = new float[]{21600, 21600};
            }
            applyGeometry(vmlPath, vertices, sobj);

        } else if (shapeType >= 32 && shapeType <= 40) {
            applyLine(isGroup, size, sobj);
        } else if (docType == 28 && shapeType == 20) {
            if (!isGroup && strokeAttrs == null) {
                hasStroke = true;
            }
            // Layout 6 and coordinate state 1 are set only when pointer 16305 yields
            // Integer.MAX_VALUE.
            if (sobj.getOthersIDPointer(16305) == Integer.MAX_VALUE) {
                sobj.setLayoutType((byte) 6);
                sobj.setCoordinateState((byte) 1);
            }
        }

        if (!clipEnabled && isGroup && groupElement && ((sobj.getShapeType() == 75)
                || (sobj.getShapeType() == 1))) {
            // Group children of type 75 or 1 return here when clipping is off. They skip the
            // document registration and converter mapping below, so the per-shape state must be
            // reset here as well as at the end.
            defaultOn = null;
            shapeType = -1;
            // Returns before the docType-specific registration, so the caller handles these
            // children.
            return sobj;
        }
        if (docType == 28) {
            sobj.setAllowOverlap(!"f".equalsIgnoreCase((String) valueMap.get("allowoverlap")));
            // Overlap and in-cell layout are on unless the attribute is exactly "f".
            boolean tableLayout = !"f".equalsIgnoreCase((String) valueMap.get("o:allowincell"));
            sobj.setTableLayout(tableLayout);
            String wrapCrd = (String) valueMap.get("wrapcoords");
            if (wrapCrd != null) {
                StringTokenizer st = new StringTokenizer(wrapCrd, " ");
                ArrayList wr = new ArrayList();
                while (st.hasMoreTokens()) {
                    // Wrap coordinates are divided by 216 before they are stored, so a raw value
                    // of 21600 becomes 100 and 10800 becomes 50.
                    wr.add(Float.valueOf(NumberParser.parseFloat(st.nextToken()) / 216.0F));
                }
                int n = wr.size();
                // Empty wrap coordinates leave the surround points and path recalculation
                // unchanged.
                if (n > 0) {
                    float[] f = new float[n];
                    for (int i = 0; i < n; ++i) {
                        f[i] = (Float) wr.get(i);
                    }
                    sobj.setSurroundPointsXByPointer(f);
                    sobj.setRecalPath(false);
                }
            }
            if ("BACKGROUND".equalsIgnoreCase(startTag)) {
                // A background is removed from item list 26, and its fill is recorded as a
                // document attribute whose id is handed to the context.
                document.removeItem(26, sobj.getShapePointer());
                int tmpID = document.getBinder().getAttrTable().addAttribute(268435467, context.getMutatingThread(), 61, sobj.getFillAttLib());
                context.setResultId(tmpID);
            } else {
                if (shapeId != null) {
                    if (shapeId.startsWith("WordPictureWatermark")) {
                        sobj.setWaterMarkStringByPointer("picture");
                        SolidContentInterface pObject = sobj.getDataByPointer();
                        // A picture watermark with contrast 85 and brightness 15 gets effect type
                        // 3.
                        if (pObject != null && pObject instanceof PictureObject && ((PictureObject) pObject).getContrastPercent() == 85 && ((PictureObject) pObject).getBrightnessPercent() == 15) {
                            ((PictureObject) pObject).setEffectType(3);
                        }
                    } else if (shapeId.startsWith("PowerPlusWaterMarkObject")) {
                        sobj.setWaterMarkStringByPointer("wordArt");
                    }
                }
                // horizontal rule
                String hr = (String) valueMap.get("o:hr");
                if ("RECT".equalsIgnoreCase(startTag) && "t".equals(hr)) {
                    String align3 = (String) valueMap.get("o:hrnoshade");
                    String weight = (String) valueMap.get("o:hrpct");
                    // Unless hrnoshade is "t", a horizontal rule has no fill and a gray A0A0A0
                    // line.
                    if (!"t".equals(align3)) {
                        int tmp2 = sobj.getFillAttLib();
                        tmp2 = CellAttributes3.setFillVisible(sobj.getShareAttLib(), sobj.getFillAttRow(), tmp2, false);//fillFlag = false
                        sobj.setFillAttLib(tmp2);
                        int tmpc3 = sobj.getLineOtherLib();
                        tmpc3 = CellAttributes3.setFillColor(sobj.getShareAttLib(), sobj.getFillAttRow(), tmpc3, new Color(0xA0, 0xA0, 0xA0));
                        sobj.setLineOtherLib(tmpc3);
                    }
                    // The rule width comes from hrpct. An absent value gives 1000, "500" gives
                    // 500, and an unparseable value gives -1.
                    int n = NumberParser.parseInt(weight, -1);
                    if (n == -1 && weight == null)
                        n = 1000;
                    builder.addScaledSolid(sobj, n);
                }
                // Each non-background object gets a new column in table 49 and is placed in that
                // cell.
                int indexID = CellLookup.allocateColumn(document, 49);
                CellLookup.placeInCell(context, document, 49, indexID, sobj);
                sobj.setColumnNumber(indexID);
                sobj.setApplicationType(1);
                if (!isGroup && hasStroke) {
                    ((DrawingPart) context.getEditorPart(2)).addObjectId(indexID);
                }
            }
        } else if (docType == 27) {
            // For docType 27 only shapes with a known type are added to the sheet model. A
            // flagByte of 1 hides them.
            if (shapeType != -1) {
                if (flagByte == 1) {
                    sobj.setHide(1);
                }

                ((SheetShapeModel) sheet.getShapeModel()).addObjectNoUndo(sobj, false);
                if (depth != 0) {//record the current group level
                    if (columnCounter == null) {
                        columnCounter = new IntObjectTable(11);
                    }
                    // Records the last column number added at each group depth. A later shape at
                    // the same depth replaces the earlier entry.
                    columnCounter.put(depth, sobj.getColumnNumber());
                }
            }
        } else if (docType == 29) {
            // For docType 29, the object is mapped by its current id before the branches below,
            // which may change that id.
            converter.putShapeById(sobj.getObjectID(), sobj);
            if (colorRef != null) {
                if ("BACKGROUND".equalsIgnoreCase(startTag)) {
                    colorRef.setAttrValue(sobj.getFillAttLib());
                    int tmpPoint = sobj.getShapePointer();
                    if (tmpPoint >= 0 && tmpPoint != Integer.MAX_VALUE) {
                        document.replaceItem(26, tmpPoint, null);
                    }
                } else if (isGroup) {
                    sobj.setParent(colorRef);
                    sobj.setApplicationType(2);
                    // Group children take their index in table 49 as both column and object id.
                    // The map entry further down then uses this new id.
                    int tmpID = document.indexOfValue(49, sobj);
                    sobj.setColumnNumber(tmpID);
                    sobj.setObjectID(tmpID);
                } else {
                    colorRef.addChild2(sobj);
                    if (sobj != null) {
                        int tmp = colorRef.getKind();
                        if (tmp == 0
                                || tmp == 3
                                || tmp == 1
                                || tmp == 2) {
                            // Children of a parent whose kind is 0 to 3 are marked as template
                            // objects.
                            sobj.setTemplateObj(true);
                        }
                    }
                }
            }
        }
        // Backgrounds are kept out of the converter's id, name and index maps.
        if (!"BACKGROUND".equalsIgnoreCase(startTag)) {
            int id = sobj.getObjectID();
            converter.putShapeById(id, sobj);
            converter.putNamedShape(shapeId, sobj);
            converter.putIdMapping(sobj.getColumnNumber(), ColorParser.parseSuffixIndex(shapeId, spid));
        }
        // Resets the per-shape state so the next element starts with no fill default and an
        // unknown type. The early return above does the same reset and must be kept in step with
        // this one.
        defaultOn = null;
        shapeType = -1;
        return sobj;
    }


	private int[] parseAdjustments(String source, String shapeType, ShapeObject shape) {
		int[] ias = null;
		if (source != null) {
			String[] adjustValues = source.split(",");
			int length = adjustValues.length;
			ias = new int[length];
			int adjustValue;
			for (int i = 0; i < length; i++) {
				adjustValue = DEFAULT_ADJUST;
				String adjustValueStr = adjustValues[i];
				try {
					// Empty entries and entries that fail to parse keep DEFAULT_ADJUST in the
					// result and are not set on the shape.
					if (adjustValueStr == null || adjustValueStr.length() == 0) {
						// do nothing
					} else if (shapeType.equalsIgnoreCase("ROUNDRECT")) {
						float f = NumberParser.parseFloat(adjustValueStr);
						if (f > 1) {
							// Values above 1 are scaled down by 65536 before scaling to 21600, so
							// 32768 gives 10800; values of 1 or less are scaled directly, so 0.5
							// also gives 10800.
							adjustValue = (int)(21600f * f / 65536);
						} else {
							adjustValue = (int)(21600f * f);
						}
						shape.getShapeByPointer().setAdj(i, adjustValue);
					} else {
						adjustValue = NumberParser.parseInt(adjustValueStr);
						shape.getShapeByPointer().setAdj(i, adjustValue);
					}
				} catch (NumberFormatException e) {
					ObjectLayouter.logException(e);
				}
				ias[i] = adjustValue;
			}
			DrawingUtils.normalizeAdjustments(shape, ias, adjustValues);
			// shape type 67 needs a second adjustment value
			if (this.shapeType == 67 && ias != null && ias.length == 1) {
				int firstValue = ias[0];
				ias = new int[2];
				ias[0] = firstValue;
				ias[1] = 5400;
			}
		} else if (this.shapeType >= 32 && this.shapeType <= 40) {
			ias = new int[3];
			Arrays.fill(ias, DEFAULT_ADJUST);
		}
		return ias;
	}

	private void parseFill(XmlPullParser pullParser) throws Exception {
		String filledAttribute = pullParser.getAttributeValueINS("filled");
		this.name = pullParser.getAttributeValueINS("fillcolor");
		if (filledAttribute != null) {
			// A "false" value is stored as "f"; any other value is stored unchanged.
			if ("false".equals(filledAttribute)) {
				this.defaultOn = "f";
			} else {
				this.defaultOn = filledAttribute;
			}
		}

		boolean fillFlag = false;
		// This shape only builds the fill. It is removed from item list 26 below, and only its
		// fill attribute is stored under the context's attribute id.
		ShapeObject shape = new ShapeObject(this.document, 1, 1, null, null);
		String mark = pullParser.getNameINS();
		while (true) {
			int event = pullParser.next();
			// The loop stops at the end tag that has the same name as the opening element.
			if (event == XmlPullParser.END_TAG && pullParser.equalsName(mark)) {
				break;
			}
			if (pullParser.getEventType() == XmlPullParser.START_TAG && pullParser.equalsName("fill")) {
				fillFlag = true;
				int fillType = 0;
				if ("BACKGROUND".equalsIgnoreCase(mark)) {
					// Only a BACKGROUND element gets a fill type other than 0, and that type
					// depends on docType.
					fillType = docType == 28 ? 1 : 2;
				}
				shape.setFillAttLib(this.createFill(pullParser, shape, fillType, false, mark));
			}
		}
		if (!fillFlag) {
			// Without a fill child, a solid fill is built from fillcolor, or white if no color is
			// found.
			Color color = ColorParser.parseColor(this.name, Color.WHITE);
			shape.setFillAttLib(CellAttributes3.createSolidFill(converter.getShareAttLib(), shape.getFillAttRow(), -1,
					false, -1, color, 0));
		}
		this.document.removeItem(26, shape.getShapePointer());
		int id = this.document.getBinder().getAttributeStore().putAttribute(268435467, this.context.getAttributeId(),
				61, shape.getFillAttLib());
		this.context.setAttributeId(id);
	}

	private void parseTextboxFont(ShapeObject shape, NodeListParser parser) throws Exception {
		if (parser != null) {
			// The parser is rewound so that the textbox can be scanned from its start.
			parser.setPosition(0);
		}
		boolean fontFlag = false;
		if ("drop".equalsIgnoreCase(this.objectKind)) {
			if (parser != null) {
				ControlEditor editor = (MacroComponentContainer) shape.getDataByPointer();
				while (true) {
					int event = parser.next();
					if (event == XmlPullParser.END_TAG && parser.equalsName("textbox")) {
						break;
					}
					if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("font")) {
						fontFlag = true;
						this.applyFontAttributes(parser, editor, null);
					}
				}
				// Without a font element, the bean keeps its font name and style, and the size is
				// set to DEFAULT_FONT_SIZE.
				if (!fontFlag) {
					Font font = ((IBean) editor.getComponent2()).getFont();
					editor.setProperty("font", new Font(font.getFontName(), font.getStyle(), DEFAULT_FONT_SIZE));
				}
			}
		} else if ("List".equalsIgnoreCase(this.objectKind)) {
			if (parser != null) {
				ControlEditor editor = (MacroComponentContainer) shape.getDataByPointer();
				while (true) {
					int event = parser.next();
					if (event == XmlPullParser.END_TAG && parser.equalsName("textbox")) {
						break;
					}
					if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("font")) {
						fontFlag = true;
						this.applyFontAttributes(parser, editor, null);
					}
				}
				if (!fontFlag) {
					Font font = ((IBean) editor.getComponent2()).getFont();
					editor.setProperty("font", new Font(font.getFontName(), font.getStyle(), DEFAULT_FONT_SIZE));
				}
			}
		}
	}

	public void applyObjectData(ShapeObject shape, Object[] params) {
		if (params.length > 4 && "YozoEqu".equals(params[3]) && ((String) params[4]).startsWith("_")) {
			// the embedded equation stream is copied to a temporary file when present
			String target = (String) params[0];
			try {
				ChartData chartData = new ChartData();
				chartData.load(null, new File(target), false);
				if (chartData.root != null) {
					DataStream input = chartData.getStream("equ_embed", false);
					if (input != null) {
						int length = input.readVarInt();
						byte[] extraData = new byte[length];
						input.readBytes(extraData, 0, length);
						input.closeStream();
						String tempPath = BitFlags.createTempFileName(".bin");
						DataStream output = BitFlags.openStream(tempPath, "rw", length, false);
						output.write(extraData);
						output.closeStream();
						// The object file then points at the temporary copy. If the stream is
						// missing or any step throws, target keeps the path from params[0].
						target = tempPath;
					}
				}
				chartData.close();
			} catch (Exception e) {
			}
			this.colorParser.getStore().setObjectFile(shape, target);
		} else if (params.length <= 4 || !"SealObj".equals(params[3]) || !((String) params[4]).startsWith("_")) {
			OleObject object = (OleObject) shape.getDataByPointer();
			object.setMetaFilePath((String) params[0]);
			object.setDisType((Integer) params[1]);
			if (this.docType == 28) {
				boolean isEmbed = params[2] != null && ((String) params[2]).equalsIgnoreCase("Embed");
				if (params.length > 3 && params[3] != null && params[3] instanceof String) {
					object.setProgId((String) params[3]);
				}
			}
		} else {
			AppContext2 app = this.document.getBinder().getApp();
			if (app != null) {
				BinaryPicture seal = new BinaryPicture(new File((String) params[0]));
				Object obj = seal.toObject(app);
				if (obj != null) {
					if (obj instanceof SolidContentInterface) {
						this.shapeType = 1;
						// The id is the text after the leading underscore, so "_12" gives 12; a
						// non-numeric suffix throws NumberFormatException out of this method.
						int id = Integer.valueOf(((String) params[4]).substring(1));
						shape = new ShapeObject(this.document, id, 1, null, null);
						shape.setPlugID(id);
						shape.setDataByPointer((SolidContentInterface) obj);
						shape.setSeal(true);
						shape.setCanSelectInProtect(true);
						shape.setSizeLock(1);
						shape.setCanCopy(false);
						shape.setCanRotate(false);
						shape.setCanGroup(false);
						shape.setDeleteMode(0);
					}
				}
			}
		}
	}

	private void applyEmbeddedData(String[] embedded, ShapeObject shape) {
		// A "t" flag marks the line only for object type 1 with shape type 0. Any other flag reads
		// embedded[1] as MIME Base64 data.
		if ("t".equalsIgnoreCase(embedded[0])) {
			if (shape.getObjectType() == 1 && shape.getShapeType() == 0) {
				((CurveLine) shape.getShapeByPointer()).setMarked(true);
			}
		} else {
			String name = embedded[1];
			if (ColorParser.isEncodedData(name)) {
				byte[] data = Base64.getMimeDecoder().decode(name.getBytes());
				SolidContent solid = new SolidContent(data, null);
				if (solid.getGroup() != null) {
					// Only a decoded group that is not empty replaces the shape data and sets
					// object type 1001.
					if (!solid.getGroup().isEmpty()) {
						solid.setSolidObject(shape);
						shape.setDataByPointer(solid);
						shape.setObjectType(1001);
						shape.changeType(1);
						shape.setFillAttLib(CellAttributes3.setFillVisible(shape.getShareAttLib(), shape.getFillAttRow(),
								shape.getFillAttLib(), false));
						shape.setLineOtherLib(CellAttributes3.setFillVisible(shape.getShareAttLib(), shape.getFillAttRow(),
								shape.getLineOtherLib(), false));
						shape.setCanSelect(false);
					}
				}
			}
		}
	}

    /**
     * Applies the CSS declarations of a shape style to the shape: flips, offsets, size, rotation,
     * z-order, visibility and the MSO alignment and wrap settings.
     */
    private void applyDeclaration(ShapeObject shape, String selector, boolean absolutePad, boolean asGroupMember, AnchorGeometry step, int[] adjusts) {
        AttributeSet declaration = styleSheet.getDeclaration(selector);
        // When autoFit2 is set, flips, position and size are all skipped, but rotation, z-order,
        // visibility and alignment below are still applied.
        if (!autoFit2) {
            String flipValue = (String) declaration.getAttribute("flip");
            if (flipValue != null) {
                boolean needHorizontalFlip = false;
                boolean needVerticalFlip = false;
                if (flipValue.equalsIgnoreCase("x y")) {
                    needHorizontalFlip = true;
                    needVerticalFlip = true;
                } else if (flipValue.equalsIgnoreCase("x")) {
                    needHorizontalFlip = true;
                } else if (flipValue.equalsIgnoreCase("y")) {
                    needVerticalFlip = true;
                }
                // Flips are only ever turned on, never cleared on the shape. Group members record
                // them on the step, and shapeType 19 parks them in fields instead of on the shape.
                if (asGroupMember && step != null) {
                    step.flipHorizontal = needHorizontalFlip;
                    step.flipVertical = needVerticalFlip;
                } else if (shapeType != 19) {
                    if (needHorizontalFlip) {
                        shape.setHorizontalFlip(true);
                    }
                    if (needVerticalFlip) {
                        shape.setVerticalFlip(true);
                    }
                } else {
                    flipHorizontal = needHorizontalFlip;
                    flipVertical = needVerticalFlip;
                }
            }
            String positionValue = (String) declaration.getAttribute("position");
            // A missing or static position marks the shape as layout type 6. For docType 28 in
            // flow mode, this is recomputed from depth further down.
            if (positionValue == null || "static".equalsIgnoreCase(positionValue)) {
                shape.setLayoutType((byte) 6);
            }
            String leftValue = null;
            String topValue = null;
            float left = 0f;
            float verticalOffset = 0f;
            if (absolutePad) {
                leftValue = (String) declaration.getAttribute("left");
                topValue = (String) declaration.getAttribute("top");
                // In absolute mode, a left of exactly "0" with no top falls back to both margins.
                // A left of "0pt" does not trigger this.
                if ("0".equals(leftValue) && topValue == null) {
                    leftValue = (String) declaration.getAttribute("margin-left");
                    topValue = (String) declaration.getAttribute("margin-top");
                }
            } else {
                leftValue = (String) declaration.getAttribute("margin-left");
                topValue = (String) declaration.getAttribute("margin-top");
                if (leftValue == null) {
                    leftValue = (String) declaration.getAttribute("left");
                }
                if (topValue == null) {
                    topValue = (String) declaration.getAttribute("top");
                }
            }
            if (leftValue != null) {
                if (absolutePad) {
                    left = ColorParser.toPixels(leftValue, 0f);
                } else {
                    left = ColorParser.parseLength(leftValue, 0f) * DlgUtility.POINT_TO_PIXEL;
                }
            }
            if (topValue != null) {
                if (absolutePad) {
                    verticalOffset = ColorParser.toPixels(topValue, 0f);
                } else {
                    verticalOffset = ColorParser.parseLength(topValue, 0f) * DlgUtility.POINT_TO_PIXEL;
                }
            }
            if (shape.getObjectType() != 8) {
                String widthValue = (String) declaration.getAttribute("width");
                if (widthValue != null) {
                    if (absolutePad) {
                        lastWidth = ColorParser.toPixels(widthValue, 0f);
                    } else {
                        lastWidth = ColorParser.parseLength(widthValue, 0f) * DlgUtility.POINT_TO_PIXEL;
                    }
                }
                String heightValue = (String) declaration.getAttribute("height");
                // Only this exact spelling is replaced with 50pt before conversion. Other huge
                // heights are converted unchanged.
                if ("9.22337203578103e+17pt".equals(heightValue)) {
                    heightValue = "50pt";
                }
                if (heightValue != null) {
                    if (absolutePad) {
                        lastHeight = ColorParser.toPixels(heightValue, 0f);
                    } else {
                        lastHeight = ColorParser.parseLength(heightValue, 0f) * DlgUtility.POINT_TO_PIXEL;
                    }
                }
            }
            // The 0.1 floor is applied before the docType 28/29 rescaling below, so with
            // absolutePad the final size can end up below 0.1. Object type 17 skips the floor, so
            // zero or negative sizes pass through for it.
            if (shape.getObjectType() != 17) {
                lastWidth = lastWidth <= 0.1 ? 0.1F : lastWidth;
                lastHeight = lastHeight <= 0.1 ? 0.1F : lastHeight;
            }
            // In absolute mode, all four values are converted together, divided for docType 29 and
            // multiplied for docType 28, so the shape's end stays consistent with its start and
            // size.
            if (absolutePad) {
                if (docType == 29) {
                    left /= UnitScale.scaleDivisor;
                    verticalOffset /= UnitScale.scaleDivisor;
                    lastWidth /= UnitScale.scaleDivisor;
                    lastHeight /= UnitScale.scaleDivisor;
                } else if (docType == 28) {
                    left *= UnitScale.scaleFactor;
                    verticalOffset *= UnitScale.scaleFactor;
                    lastWidth *= UnitScale.scaleFactor;
                    lastHeight *= UnitScale.scaleFactor;
                }
                if (!asGroupMember) {
                    // Object type 21 gets no start/end unless it is JalsaLio.
                    if (shape.getObjectType() != 21 || shape.isJalsaLio()) {
                        shape.setStartEnd(left, verticalOffset, left + lastWidth, verticalOffset + lastHeight, true);
                    }
                }
            } else if (!asGroupMember) {
                if (!absolutePad) {
                    // In flow mode, docType 27 anchors at cell 0,0 with the offsets as in-cell
                    // scales. Other doc types outside 27/28/29 get no placement.
                    if (docType == 27) {
                        shape.setStartRow(0);
                        shape.setStartColumn(0);
                        shape.setStartCellHorScale(left);
                        shape.setStartCellVerScale(verticalOffset);
                        shape.setSize(lastWidth, lastHeight);
                    } else if (docType == 28 || docType == 29) {
                        shape.setStartEnd(left, verticalOffset, left + lastWidth, verticalOffset + lastHeight, true);
                    }
                }
            }
            if (asGroupMember && step != null) {
                // A group step whose bounds have zero height or width is widened by this shape's
                // size, so the group never keeps empty bounds.
                if (lastHeight > 0 && step.boundsTop == step.boundsBottom) {
                    step.boundsBottom = step.boundsBottom + lastHeight;
                }
                if (lastWidth > 0 && step.boundsLeft == step.boundsRight) {
                    step.boundsRight = step.boundsRight + lastWidth;
                }
                step.left = left;
                step.top = verticalOffset;
                step.right = left + lastWidth;
                step.bottom = verticalOffset + lastHeight;
            }
        }

        String rotationValue = (String) declaration.getAttribute("rotation");
        float rotation = 0;
        if (rotationValue != null) {
            // values with an "f" or "fd" suffix are given in 1/65536 degree
            if (rotationValue.endsWith("f")) {
                // For example, "5898240f" gives 5898240 / 65536 = 90 degrees. The "f" test comes
                // first; it does not catch "fd", because that ends in "d".
                rotation = NumberParser.parseFloat(rotationValue.substring(0, rotationValue.length() - 1), 0f) / 65536;
            } else {
                if (rotationValue.endsWith("fd")) {
                    rotation = NumberParser.parseFloat(rotationValue.substring(0, rotationValue.length() - 2), 0f) / 65536;
                } else {
                    rotation = NumberParser.parseFloat(rotationValue, 0f);
                }
            }
        }
        // Only negative angles are normalised, and angles of 360 or more are left as they are. For
        // example, -450 becomes -90 and then 270.
        while (rotation < 0) {
            rotation += 360;
        }
        if (!asGroupMember) {
            shape.setRotateAngle(rotation);
        } else if (step != null) {
            step.rotation = rotation;
        }


        // Adjust values are applied only for docType 28 and this fixed set of shape types.
        if (docType == 28 && ((shapeType >= 102 && shapeType <= 105) || shapeType == 13 || shapeType == 66 || shapeType == 67 || shapeType == 68)) {
            ObjectLayouter.applyAdjusts(shape, adjusts);
        }


        // depth is reset on every call, so a declaration without z-index leaves 0. hasStroke is
        // recomputed only in flow mode outside docType 27 and keeps its old value otherwise.
        depth = 0;
        if (!absolutePad && docType != 27) {
            hasStroke = false;

            String depthValue = (String) declaration.getAttribute("z-index");
            if (depthValue != null) {
                int i = -1;
                boolean depthPathBadge = false;
                String substring = null;
                boolean negativeDepth = false;

                if ("pict".equals(baseHref)) {
                    if (shape.getObjectType() == 2 && depthValue.startsWith("-")) {
                        depthPathBadge = true;
                        // Only a "pict" base with object type 2 and a leading minus takes this
                        // path. The magnitude is parsed here and the sign is put back below, so
                        // that depth ends up negative.
                        i = Math.abs(NumberParser.parseInt(depthValue, 1));
                    }
                }
                if (i != -1) {
                    depth = i;
                    if (depthPathBadge) {
                        negativeDepth = true;
                        depth = -depth;
                    }
                } else {
                    depth = NumberParser.parseInt(depthValue, 1);
                    if (depth < 0) {
                        if (depth >> 31 == -1) {
                            if (!depthPathBadge) {
                                if (substring != null) {
                                    if (!substring.startsWith("-")) {
                                        depth = (depth & (0xFFFFFFFF >>> 4)) | 0x70000000;
                                    }
                                }
                            }
                        }
                    }
                }
                // The registered value is always the positive magnitude, while the depth field
                // stays negative for the "pict" case above, so the layout choice further down
                // still sees it as behind text. For example, "-5" registers 5 and leaves depth at
                // -5.
                registerObject(negativeDepth ? -depth : depth, shape);
            } else {
                hasStroke = true;
            }
        }

        String visible = (String) declaration.getAttribute("visibility");
        if ("hidden".equals(visible)) {
            shape.setHide(1);
        }

        // flagByte is overwritten on every docType 27 call, so it reflects only the latest
        // declaration. Object type 10 never sets it, even when hidden.
        if (docType == 27) {
            if ("hidden".equals(declaration.getAttribute("visibility")) && shape.getObjectType() != 10) {
                flagByte = 1;
            } else {
                flagByte = 0;
            }
        }

        if (docType == 28) {
            String horizontalPosition = (String) declaration.getAttribute("mso-position-horizontal");
            String horizontalPositionRelative = (String) declaration.getAttribute("mso-position-horizontal-relative");
            String verticalPosition = (String) declaration.getAttribute("mso-position-vertical");
            String verticalPositionRelative = (String) declaration.getAttribute("mso-position-vertical-relative");
            if (horizontalPosition != null) {
                if (horizontalPosition.equalsIgnoreCase("left")) {
                    shape.setHorAlignType((byte) 0);
                } else if (horizontalPosition.equalsIgnoreCase("center")) {
                    shape.setHorAlignType((byte) 1);
                } else if (horizontalPosition.equalsIgnoreCase("right")) {
                    shape.setHorAlignType((byte) 2);
                } else if (horizontalPosition.equalsIgnoreCase("inside")) {
                    shape.setHorAlignType((byte) 3);
                } else if (horizontalPosition.equalsIgnoreCase("outside")) {
                    shape.setHorAlignType((byte) 4);
                } else if (horizontalPosition.equalsIgnoreCase("absolute")) {
                    shape.setHorAlignType((byte) -1);
                }
            } else {
                // A missing horizontal position is treated like "absolute". The vertical side has
                // no "absolute" keyword; only a missing value gives -1 there.
                shape.setHorAlignType((byte) -1);
            }
            String horizontalPercent = (String) declaration.getAttribute("mso-left-percent");
            if (horizontalPercent != null) {
                int toIndex = horizontalPercent.indexOf(" ");
                if (toIndex != -1) {
                    horizontalPercent = horizontalPercent.substring(0, toIndex);
                }
                // Text after the first space is dropped, so "250 something" becomes 250. Values
                // from -10000 to 10000 are stored divided by 10 (250 becomes 25.0), and
                // out-of-range values leave the alignment untouched.
                int percent = NumberParser.parseInt(horizontalPercent, 0);
                if (percent >= -10000 && percent <= 10000) {
                    shape.setHorAlignNewType((byte) 5);
                    shape.setHorPercentValue(percent / 10f);
                }
            }

            if (horizontalPositionRelative != null) {
                if (horizontalPositionRelative.equalsIgnoreCase("margin")) {
                    shape.setHorAlignTo((byte) 0);
                } else if (horizontalPositionRelative.equalsIgnoreCase("page")) {
                    shape.setHorAlignTo((byte) 1);
                } else if (horizontalPositionRelative.equalsIgnoreCase("char")) {
                    shape.setHorAlignTo((byte) 3);
                } else if (horizontalPositionRelative.equalsIgnoreCase("text")) {
                    shape.setHorAlignTo((byte) 2);
                } else if (horizontalPositionRelative.equalsIgnoreCase("left-margin-area")) {
                    shape.setNewHorAlignTo((byte) 4);
                } else if (horizontalPositionRelative.equalsIgnoreCase("right-margin-area")) {
                    shape.setNewHorAlignTo((byte) 5);
                } else if (horizontalPositionRelative.equalsIgnoreCase("inner-margin-area")) {
                    shape.setNewHorAlignTo((byte) 6);
                } else if (horizontalPositionRelative.equalsIgnoreCase("outer-margin-area")) {
                    shape.setNewHorAlignTo((byte) 7);
                }
            } else {
                // A missing relative base is treated like "text".
                shape.setHorAlignTo((byte) 2);
            }
            if (verticalPosition != null) {
                if (verticalPosition.equalsIgnoreCase("top")) {
                    shape.setVerAlignType((byte) 0);
                } else if (verticalPosition.equalsIgnoreCase("center")) {
                    shape.setVerAlignType((byte) 1);
                } else if (verticalPosition.equalsIgnoreCase("bottom")) {
                    shape.setVerAlignType((byte) 2);
                } else if (verticalPosition.equalsIgnoreCase("inside")) {
                    shape.setVerAlignType((byte) 3);
                } else if (verticalPosition.equalsIgnoreCase("outside")) {
                    shape.setVerAlignType((byte) 4);
                }
            } else {
                shape.setVerAlignType((byte) -1);
            }

            String verticalPercent = (String) declaration.getAttribute("mso-top-percent");
            if (verticalPercent != null) {
                int toIndex = verticalPercent.indexOf(" ");
                if (toIndex != -1) {
                    verticalPercent = verticalPercent.substring(0, toIndex);
                }
                int percent = NumberParser.parseInt(verticalPercent, 0);
                if (percent >= -10000 && percent <= 10000) {
                    shape.setVerAlignNewType((byte) 5);
                    shape.setVerPercentValue(percent / 10f);
                }
            }
            if (verticalPositionRelative != null) {
                if (verticalPositionRelative.equalsIgnoreCase("margin")) {
                    shape.setVerAlignTo((byte) 0);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("page")) {
                    shape.setVerAlignTo((byte) 1);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("line")) {
                    shape.setVerAlignTo((byte) 3);
                    shape.setMovedByText(true);
                } else if (verticalPositionRelative.equalsIgnoreCase("text")) {
                    shape.setVerAlignTo((byte) 2);
                    shape.setMovedByText(true);
                } else if (verticalPositionRelative.equalsIgnoreCase("paragraph")) {
                    shape.setVerAlignTo((byte) 2);
                    shape.setMovedByText(true);
                } else if (verticalPositionRelative.equalsIgnoreCase("top-margin-area")) {
                    shape.setNewVerAlignTo((byte) 4);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("bottom-margin-area")) {
                    shape.setNewVerAlignTo((byte) 5);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("inner-margin-area")) {
                    shape.setNewVerAlignTo((byte) 6);
                    shape.setMovedByText(false);
                } else if (verticalPositionRelative.equalsIgnoreCase("outer-margin-area")) {
                    shape.setNewVerAlignTo((byte) 7);
                    shape.setMovedByText(false);
                }
            } else {
                shape.setVerAlignTo((byte) 2);
                shape.setMovedByText(true);
            }
            String verticalPositionTop = (String) declaration.getAttribute("mso-wrap-distance-top");
            String horizontalPositionLeft = (String) declaration.getAttribute("mso-wrap-distance-left");
            String verticalPositionBottom = (String) declaration.getAttribute("mso-wrap-distance-bottom");
            String horizontalPositionRight = (String) declaration.getAttribute("mso-wrap-distance-right");
            if (verticalPositionTop != null) {
                shape.setLevelUp(ColorParser.parseLength(verticalPositionTop) * DlgUtility.POINT_TO_PIXEL);
            }
            if (horizontalPositionLeft != null) {
                shape.setLevelLeft(ColorParser.parseLength(horizontalPositionLeft) * DlgUtility.POINT_TO_PIXEL);
            } else {
                // Left and right wrap distances default to 12 when absent, and that value is used
                // without the point-to-pixel conversion. Top and bottom keep their previous values
                // when absent.
                shape.setLevelLeft(12.0F);
            }
            if (verticalPositionBottom != null) {
                shape.setLevelDown(ColorParser.parseLength(verticalPositionBottom) * DlgUtility.POINT_TO_PIXEL);
            }
            if (horizontalPositionRight != null) {
                shape.setLevelRight(ColorParser.parseLength(horizontalPositionRight) * DlgUtility.POINT_TO_PIXEL);
            } else {
                shape.setLevelRight(12.0F);
            }

            // This overrides the layout type chosen from "position" near the top. Depth 0 with
            // absolute position gives 5, and any negative depth gives 4 whatever the position.
            if (!absolutePad) {
                String positionValue = (String) declaration.getAttribute("position");
                if (depth == 0 && !"absolute".equals(positionValue)) {
                    shape.setLayoutType((byte) 6);
                } else if (depth < 0) {
                    shape.setLayoutType((byte) 4);
                } else {
                    shape.setLayoutType((byte) 5);
                }
            }
            shape.setCoordinateState((byte) 1);
        }

        int objectType = shape.getObjectType();
        if (!asGroupMember) {
            // Text attributes are set only for object types 1, 7 and 10, and never for group
            // members.
            if (objectType == 1 || objectType == 7 || objectType == 10) {
                AttrTable attLib = shape.getShareAttLib();
                int attRow = shape.getTextAttRow();
                int attLibIndex = shape.getTextAttLib();
                ShortPairBuffer localAttr = attLib.getPairBuffer();
                String verticalTextAlignment = (String) declaration.getAttribute("v-text-anchor");
                int verticalAlign = 0;
                int mask = 0;
                if (mask != 0) {
                    verticalAlign = CellAttributes.getIndex(attLib, attRow, attLibIndex);
                }
                if (verticalTextAlignment != null) {
                    if ("top".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 0;
                    } else if ("middle".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 1;
                    } else if ("bottom".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 2;
                    } else if ("top-center".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 3;
                    } else if ("middle-center".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 4;
                    } else if ("bottom-center".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 5;
                    } else if ("top-baseline".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 0;
                    } else if ("bottom-baseline".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 2;
                    } else if ("top-center-baseline".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 3;
                    } else if ("bottom-center-baseline".equalsIgnoreCase(verticalTextAlignment)) {
                        verticalAlign = 5;
                    }
                }
                localAttr.putPair(-423, verticalAlign);
                String wrapStyle = (String) declaration.getAttribute("mso-wrap-style");
                if (wrapStyle != null) {
                    // Only "none" disables wrapping; any other wrap style gives 2.
                    if ("none".equalsIgnoreCase(wrapStyle)) {
                        localAttr.putPair(-429, -1);
                    } else {
                        if (mask != 0) {
                            if (CellAttributes.isEnabled(attLib, attRow, attLibIndex)) {
                                localAttr.putPair(-429, 2);
                            } else {
                                localAttr.putPair(-429, -1);
                            }
                        } else {
                            localAttr.putPair(-429, 2);
                        }
                    }
                } else {
                    if (mask != 0) {
                        if (CellAttributes.isEnabled(attLib, attRow, attLibIndex)) {
                            localAttr.putPair(-429, 2);
                        } else {
                            localAttr.putPair(-429, -1);
                        }
                    } else {
                        localAttr.putPair(-429, 2);
                    }
                }
                if (mask == 0) {
                    // The four insets and attribute -362 are written together, only when
                    // hasDefaultInsets reports true.
                    if (hasDefaultInsets(shape)) {
                        localAttr.putPair(-362, 0);
                        localAttr.putFloat(-426, 3.6F);
                        localAttr.putFloat(-425, 3.6F);
                        localAttr.putFloat(-428, 7.2F);
                        localAttr.putFloat(-427, 7.2F);
                    }
                }
                // Attributes are gathered in a fresh buffer and committed once. The returned index
                // replaces the shape's text attribute reference, so nothing reaches the shape
                // before this call.
                shape.setTextAttLib(localAttr.flushTo(attRow, attLibIndex));
            }
        }
    }

    private void readBorderRecords(int limit) throws IOException {

        boolean b = false;
        float fColorValue = 0;
        short[] dotDash = null;
        int recId, recBegining, lenBorder;
        float[][] borders = null;

        while (this.stream.available() < limit) {

            FormatUtils.readFormatHeader(this.stream, this.recordHeader);

            recId = this.recordHeader[1];
            recBegining = this.recordHeader[3];

            if (recId == 4006) {

                int flags = this.stream.readCount();
                float line = -1, space = -1;

                if (BitFlags.isSet(flags, 0)) {

                    // Stored values are in eighths, so a raw 96 becomes 12.
                    fColorValue = this.stream.readShort() / 8F;
                }

                if (BitFlags.isSet(flags, 2)) {

                    lenBorder = this.stream.readShort();

                    for (; --lenBorder >= 0; ) {

                        dotDash = SprmUtil.addTabStop(dotDash, this.stream.readShort() / 8F, this.stream.readShort(), -1);
                    }

                }

                b = false;

                // Bits 3..7 carry the first value and bits 8..12 the second value for levels 0..4.
                // Each level's pair is read in this order, and reads must keep to bit order to
                // stay aligned with the stream.
                if (BitFlags.isSet(flags, 3) || BitFlags.isSet(flags, 8)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 3)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 8)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 0);
                }

                if (BitFlags.isSet(flags, 4) || BitFlags.isSet(flags, 9)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 4)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 9)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 1);
                }

                if (BitFlags.isSet(flags, 5) || BitFlags.isSet(flags, 10)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 5)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 10)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 2);
                }

                if (BitFlags.isSet(flags, 6) || BitFlags.isSet(flags, 11)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 6)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 11)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 3);
                }

                if (BitFlags.isSet(flags, 7) || BitFlags.isSet(flags, 12)) {

                    b = true;

                    line = -1;
                    space = -1;

                    if (BitFlags.isSet(flags, 7)) {

                        line = this.stream.readShort() / 8F;
                    }

                    if (BitFlags.isSet(flags, 12)) {

                        space = this.stream.readShort() / 8F;
                    }

                    this.setBorderWidth(line, space, 4);
                }

                if (b) {

                    // The finished table is handed over and the field cleared, so a later record
                    // of the same id starts from a fresh all -1 table instead of adding to this
                    // one.
                    borders = this.matrix;
                    this.matrix = null;
                }
            }

            this.stream.seekTo(recBegining);
        }

        // Paragraph attributes are touched only if at least one setting was actually read. A tab
        // size of 0 or below counts as absent.
        if ((dotDash != null) || (borders != null) || (fColorValue > 0)) {

            int[] arrayRow = null;
            int startRow = this.currentShape.getStartRow(this.wpDocument);
            int row = this.currentShape.getEndRow(this.wpDocument);

            // The end row is exclusive.
            for (int i = startRow; i < row; i++) {

                AttributeSet2 attr = null;
                FtRangeAttr oa = (FtRangeAttr) this.document.getIndexed(i, 0);

                if (fColorValue > 0) {

                    if (attr == null) {

                        attr = new AttributeSet2();
                    }

                    this.styleManager.setDefaultTabSize(attr, fColorValue);
                }

                if (dotDash != null) {

                    if (attr == null) {

                        attr = new AttributeSet2();
                    }

                    this.styleManager.setTabs(attr, dotDash);
                }

                if (borders != null) {

                    // Outline level is 1-based here. After the decrement it is clamped to 0..4 to
                    // index the five-slot table, so deeper levels share slot 4.
                    int j = this.styleManager.getOutlineLevel(oa.getCellRef());

                    if (--j > 4) {

                        j = 4;
                    }

                    if (j < 0) {

                        j = 0;
                    }

                    // Both entries are still -1 only when the record had no bits for this level,
                    // because setBorderWidth fills in any missing half. A row at such a level gets
                    // only the tab settings, if there are any.
                    if ((borders[j][0] == -1) && (borders[j][1] == -1)) {

                        if (attr != null) {

                            oa.applyAttributes(attr, this.sheet);
                        }

                        continue;

                    } else {

                        if (attr == null) {

                            attr = new AttributeSet2();
                        }

                        // The larger of the two positions decides the indent type, and the indent
                        // size is their difference. For example, [0]=36 and [1]=18 give left 18,
                        // type 1, special 18.
                        if (borders[j][0] > borders[j][1]) {

                            this.styleManager.setLeftIndent(attr, borders[j][1]);
                            this.styleManager.setSpecialIndentType(attr, 1);
                            this.styleManager.setSpecialIndent(attr, borders[j][0] - borders[j][1]);

                        } else {

                            this.styleManager.setLeftIndent(attr, borders[j][0]);
                            this.styleManager.setSpecialIndentType(attr, 2);
                            this.styleManager.setSpecialIndent(attr, borders[j][1] - borders[j][0]);
                        }
                    }
                }

                if (attr != null) {

                    oa.applyAttributes(attr, this.document);
                }
            }
        }
    }

    /**
     * Fills one level's slot in the five-level table; the result is the inverse of the indent
     * conversion in readBorderRecords. Either argument may be -1, meaning "not in the record", and
     * is then rebuilt from the document's stored style for that level. Slot [0] holds the
     * minLength argument and [1] the width argument.
     */
    private void setBorderWidth(float width, float minLength, int direction) {

        float space, lineWidth;

        if (this.matrix == null) {

            this.matrix = new float[5][2];

            for (int i = 0; i < 5; i++) {

                this.matrix[i][0] = -1;
                this.matrix[i][1] = -1;
            }

        }

        AttributeSet2 wbr = new AttributeSet2((short[]) this.document.getAt(50, 1 + direction));

        int style = this.styleManager.getSpecialIndentType(wbr);
        float fwidth = this.styleManager.getMeasure(wbr);
        float rowHeight = this.styleManager.getIndentAmount(wbr);

        space = 0;
        lineWidth = 0;

        // Rebuilds both positions from left indent plus special indent. For example, type 1 with
        // left 18 and special 18 gives space 18 and lineWidth 36. Passing those back through
        // readBorderRecords yields left 18, type 1, special 18 again.
        if (style == 1) {

            space = fwidth;
            lineWidth = fwidth + rowHeight;

        } else if (style == 2) {

            lineWidth = fwidth;
            space = fwidth + rowHeight;

        } else {

            space = fwidth;
            lineWidth = fwidth;
        }

        if (minLength == -1) {

            minLength = lineWidth;
        }

        if (width == -1) {

            width = space;
        }

        this.matrix[direction][0] = minLength;
        this.matrix[direction][1] = width;
    }

    private void readTextRuns(int limit) throws IOException {

        FormatUtils.readFormatHeader(this.stream, this.recordHeader);

        int fmtId = this.recordHeader[1];
        int fmtLen = this.recordHeader[2];
        int p = this.recordHeader[3];

        // Every record other than this id is read as image data, after 2 skipped bytes. The
        // placeholder path for each image is appended in stream order.
        if (fmtId != 4015) {

            this.stream.skipBytes(2);

            if (this.parserState == null) {

                this.parserState = new PictureExporter(this.basePath);
            }

            this.parserState.reset();
            this.parserState.readImage(this.stream, this.stream.available(), fmtLen - 2, this.document.getBinder());

            this.cacheList.add(this.parserState.getPlaceholderPath());
        }

        this.stream.seekTo(p);

        // Recurses once per record until a record ends at or past limit, so the call depth grows
        // with the record count.
        if (p < limit) {

            this.readTextRuns(limit);
        }
    }

    private void applyFontNames(String[] names) {

        AttributeSet2 attr = new AttributeSet2(this.wpDocument.getRawAttributes(null));
        this.styleManager.setFontsDefined(attr, true);

        // A null name leaves the document's existing default for that script.
        if (names[0] != null) {

            this.styleManager.setDefaultLatinFont(attr, names[0]);
        }

        if (names[1] != null) {

            this.styleManager.setDefaultAsianFont(attr, names[1]);
        }

        this.wpDocument.setAttributes(attr);
    }

    private void readFontNames(int limit, String[] names, boolean b) throws IOException {

        FormatUtils.readFormatHeader(this.stream, this.recordHeader);

        int recBegining = this.recordHeader[3];
        int recLen = this.recordHeader[2];
        int recId = this.recordHeader[1];
        int index = this.recordHeader[0];

        if (recId == 4026) {

            // The length is in bytes at two bytes per character, so a 20-byte record gives 10
            // characters.
            String fontName = this.stream.readString(recLen / 2, 1);

            if (index == 0) {

                names[0] = fontName;

            } else {

                names[1] = fontName;
            }

        } else if (recId == 4050) {

            int p = this.stream.readCount();

            // A matching count clears both names and reading goes on. Any other count returns at
            // once, without seeking to the record end, leaving the stream just after the count.
            if (((p == 2) && (b)) || ((p == 72) && (!b))) {

                names[1] = names[0] = "";

            } else {

                return;
            }

        }

        this.stream.seekTo(recBegining);

        if (this.stream.available() < limit) {

            this.readFontNames(limit, names, b);
        }
    }

    private void readParagraphRecords(int limit) throws IOException {

        FormatUtils.readFormatHeader(this.stream, this.recordHeader);

        int recBegining = this.recordHeader[3];
        int recId = this.recordHeader[1];

        if (recId == 2005) {      //	font table

            this.readFontTable(recBegining);

        } else if (recId == 4003) {

            this.readStyleRecords();

        } else if (recId == 4040) {

            // Remembers the position just after this record's header.
            this.auxOffset = this.stream.available();
        }

        // Each record ends by seeking to its recorded end, so the sub-readers need not consume
        // their records exactly.
        this.stream.seekTo(recBegining);

        if (this.stream.available() < limit) {

            this.readParagraphRecords(limit);
        }
    }

    private void readStyleRecords() throws IOException {

        this.stream.skipBytes(2);

        this.auxHandler = new Paragraph(-1);

        this.resetCharStyle();

        // Levels 1..5 are read in turn. From level 2 on, the paragraph is cloned, so bullet
        // settings carry over, and the character style restarts from it.
        for (int i = 1; i < 6; i++) {

            if (i > 1) {

                this.auxHandler = (Paragraph) this.auxHandler.clone();
                this.charStyle = new AttributeSet2(this.auxHandler.getCharAttributes());
            }

            this.readCharProps(i, false, true);
            this.readParaProps(true, false);

            if (this.cellStyles == null) {

                this.cellStyles = new Vector(8);
            }

            this.cellStyles.add(new AttributeSet2(this.idLookup.getRawAttributes(null)));
        }

        // Levels 6..8 have no data in the stream; each is the previous set with only the level
        // changed. A call that starts with cellStyles null leaves 8 entries.
        for (int i = 6; i < 9; i++) {

            this.idLookup = (AttributeSet2) this.idLookup.clone();
            this.styleManager.setLevel(this.idLookup, i);

            this.cellStyles.add(new AttributeSet2(this.idLookup.getRawAttributes(null)));
        }
    }

    private void readCharProps(int column, boolean addDefault, boolean b) throws IOException {

        char[] bullet;
        int i, index;
        boolean flag;

        flag = false;

        if (!this.isScaled) {

            if (this.auxHandler == null) {

                this.auxHandler = new Paragraph(-1);
                this.resetCharStyle();
            }


            // Columns 0 and 1 start an empty attribute set. Higher columns clone the previous
            // level's set, so every field not present in the stream is inherited.
            if ((column == 0) || (column == 1)) {

                this.idLookup = new AttributeSet2();

            } else {

                this.idLookup = (AttributeSet2) this.idLookup.clone();
            }
        }

        this.styleManager.setLevel(this.idLookup, column);

        this.styleManager.setParagraphStyleId(this.idLookup, 6);
        this.styleManager.setCharStyleId(this.idLookup, 7);

        int flags = this.stream.readCount();
        // 65536 marks that no extra flag word was read
        int oldBitSet = 65536;

        if ((flags & 15) != 0) {

            oldBitSet = this.stream.readShort();
            this.hasFill = BitFlags.isSet(oldBitSet, 2);

            if (BitFlags.isSet(flags, 0)) {

                if (BitFlags.isSet(oldBitSet, 0)) {

                    if (this.auxHandler == null) {
                        this.auxHandler = new Paragraph(-1);
                    }

                    this.auxHandler.setKind((byte) 23);
                    this.styleManager.setNoBullet(this.idLookup, false);

                } else {

                    this.styleManager.setNoBullet(this.idLookup, true);
                }

                // Without the fill bit, the two colour entries inherited from the previous level
                // are dropped. The colour branches below each remove one of the same two keys.
                if (!this.hasFill) {

                    if (this.charStyle == null) {

                        this.charStyle = new AttributeSet2();

                    } else {

                        this.charStyle.removeAttribute(-303);
                        this.charStyle.removeAttribute(-7);
                    }
                }

            } else if (b) {

                if (column == 1) {

                    this.styleManager.setNoBullet(this.idLookup, true);
                }
            }

        } else if (b) {

            if (((flags & 255) != 0) && (column == 1)) {

                this.styleManager.setNoBullet(this.idLookup, true);
            }
        }

        // Defaults to U+2022. An explicit character in the stream wins, and otherwise the previous
        // paragraph's first bullet character is kept.
        bullet = new char[]{8226};      //'•'

        if (BitFlags.isSet(flags, 7)) {

            if (this.auxHandler == null) {
                this.auxHandler = new Paragraph(-1);
            }

            bullet[0] = (char) this.stream.readShort();

        } else if (this.auxHandler != null) {

            char[] prvBullet = this.auxHandler.getText();

            if (prvBullet.length >= 1) {
                bullet[0] = prvBullet[0];
            }
        }

        // A new group at column 1 forgets the bullet font chosen for the previous group.
        if ((column == 1) && (this.baseName != null)) {

            this.baseName = null;
        }

        index = -1;

        if (BitFlags.isSet(flags, 4)) {

            if (this.auxHandler == null) {
                this.auxHandler = new Paragraph(-1);
            }

            short fontIndex = this.stream.readShort();

            // An index of -1, or one past the font list, is ignored. In that case baseName and
            // charStyle stay as they were.
            if ((fontIndex != -1) && (fontIndex < this.fontNames.size())) {

                String p = (String) this.fontNames.get(fontIndex);
                this.baseName = p;

                if (((oldBitSet == 65536) && (SprmUtil.contains(this.charStyle, 106))) || BitFlags.isSet(oldBitSet, 1)) {

                    FormatUtils.writeCharRun(bullet[0], this.styleManager, p, this.charStyle);

                } else {

                    this.charStyle.removeAttribute(106);
                }
            }

        } else if (!BitFlags.isSet(oldBitSet, 1) && (BitFlags.isSet(flags, 1)
                || BitFlags.isSet(oldBitSet, 1) || (this.baseName == null))) {

            if (((oldBitSet == 65536) || BitFlags.isSet(oldBitSet, 1))) {

                if (BitFlags.isSet(flags, 7) && FontUtils.isSpecialChar(bullet[0], false, 65)) {

                    this.styleManager.setAsianFont(this.charStyle, this.styleManager.getAsianFontName(this.charStyle));
                }

            } else {

                this.charStyle.removeAttribute(106);
            }

        } else {

            FormatUtils.writeCharRun(bullet[0], this.styleManager, this.baseName, this.charStyle);
        }

        if ((bullet[0] == 8226) || (bullet[0] == 8211)) {

            String fn = this.styleManager.getAsianFontName(this.charStyle);

            if (fn.equals("Wingdings") || fn.equals("Monotype Sorts") || fn.equals("Symbol") || fn.equals("Times New Roman")) {
                flag = true;
            }
        }

        if ((this.auxHandler != null) && BitFlags.isSet(flags, 7)) {

            this.auxHandler.setText(bullet);
        }

        if (BitFlags.isSet(flags, 6)) {

            if (this.auxHandler == null) {
                this.auxHandler = new Paragraph(-1);
            }

            // Two bytes are consumed in both branches, so later fields stay aligned. A size is
            // kept only when the extra flag word allows it, or when there is no flag word and the
            // inherited size was already set. Otherwise the size is reset to -1.
            if (BitFlags.isSet(oldBitSet, 3) || ((oldBitSet == 65536) && (this.auxHandler.getExtraInt() != -1))) {

                this.auxHandler.setExtraInt(this.stream.readShort());

            } else {

                this.stream.skipBytes(2);
                this.auxHandler.setExtraInt(-1);
            }

        }

        // The cached colour is scoped to one group. Column 1 clears it, and column 1 is the only
        // place that fills it.
        if ((column == 1) && (this.dataCache != null)) {
            this.dataCache = null;
        }

        if (BitFlags.isSet(flags, 5)) {

            if (this.auxHandler == null) {
                this.auxHandler = new Paragraph(-1);
            }

            if (this.hasFill) {

                this.readColor(this.stream);

                if ((this.alignCode >= 0) && (this.alignCode <= 7)) {

                    this.styleManager.setColorIndex(this.charStyle, this.alignCode);
                    this.charStyle.removeAttribute(-303);

                } else {

                    this.styleManager.setColor(this.charStyle, this.colorValue);
                    this.charStyle.removeAttribute(-7);
                }

            } else {

                // Without fill, only column 1 keeps its colour, as an Integer index for 0..7 or a
                // Color otherwise, for column 2 to reuse. Other columns skip the 4 colour bytes
                // unread.
                if (column == 1) {

                    this.readColor(this.stream);

                    if ((this.alignCode >= 0) && (this.alignCode <= 7)) {

                        this.dataCache = (int) this.alignCode;

                        if (b) {

                            this.styleManager.setColorIndex(this.charStyle, this.alignCode);
                        }

                    } else {

                        this.dataCache = this.colorValue;

                        if (b) {

                            this.styleManager.setColor(this.charStyle, this.colorValue);
                        }
                    }

                } else {

                    this.stream.skipBytes(4);
                }

                if (!b) {

                    this.charStyle.removeAttribute(-7);
                    this.charStyle.removeAttribute(-303);
                }
            }

        } else if ((column == 2) && (this.dataCache != null)) {

            if (this.hasFill) {

                if (this.dataCache instanceof Color) {

                    this.styleManager.setColor(this.charStyle, (Color) this.dataCache);

                } else {

                    this.styleManager.setColorIndex(this.charStyle, ((Integer) this.dataCache).intValue());
                }

            }
        }

        if (this.auxHandler != null) {

            i = this.addRunEntry(this.idLookup, this.auxHandler);

            // Collects the returned entry indexes: borderLeft gets entries whose bullet size is
            // -1, and borderRight gets entries whose default bullet uses one of the listed fonts.
            if (this.auxHandler.getExtraInt() == -1) {

                if (this.borderLeft == null) {
                    this.borderLeft = new IntList(30);
                }

                this.borderLeft.add(i);
            }

            if (flag) {

                if (this.borderRight == null) {
                    this.borderRight = new IntList(30);
                }

                this.borderRight.add(i);
            }
        }

        if (BitFlags.isSet(flags, 11)) {

            this.styleManager.setAlignment(this.idLookup, this.stream.readShort());
        }

        //line height
        if (BitFlags.isSet(flags, 12)) {

            index = this.stream.readShort();

            // A negative value is an exact spacing in eighths, clamped at 3064 (383 points); for
            // example, -96 gives 12 points. The values 100, 150 and 200 map to fixed rules. Any
            // other positive value is a multiple in hundredths, so 120 gives 1.2.
            if (index < 0) {

                int abs = Math.abs(index);

                if (abs > 3064) {
                    abs = 3064;
                }

                this.styleManager.setLineSpacingRule(this.idLookup, 4);
                this.styleManager.setLineSpacing(this.idLookup, abs / 8F);

            } else if (index == 100) {

                this.styleManager.setLineSpacingRule(this.idLookup, 0);

            } else if (index == 150) {

                this.styleManager.setLineSpacingRule(this.idLookup, 1);

            } else if (index == 200) {

                this.styleManager.setLineSpacingRule(this.idLookup, 2);

            } else {

                this.styleManager.setLineSpacingRule(this.idLookup, 5);
                this.styleManager.setLineSpacing(this.idLookup, index / 100F);
            }
        }

        //space above
        if (BitFlags.isSet(flags, 13)) {

            index = this.stream.readShort();

            // Zero or below is a point amount in eighths, so -40 gives 5 points. A positive value
            // is in hundredths of a line.
            if (index <= 0) {

                this.styleManager.setSpaceBefore(this.idLookup, Math.abs(index) / 8F);

            } else {

                this.styleManager.setSpaceBeforeLines(this.idLookup, index / 100F);
            }

        }

        //space below
        if (BitFlags.isSet(flags, 14)) {

            index = this.stream.readShort();

            if (index <= 0) {

                this.styleManager.setSpaceAfter(this.idLookup, Math.abs(index) / 8F);

            } else {

                this.styleManager.setSpaceAfterLines(this.idLookup, index / 100F);
            }

        }

        if (BitFlags.isSet(flags, 8) || BitFlags.isSet(flags, 10)) {

            float left;

            // A half missing from the stream comes from the values remembered for this column, and
            // column must stay below 6, the row count of pathPoints. Only calls with addDefault
            // store the result for later calls.
            if (BitFlags.isSet(flags, 8)) {

                left = this.stream.readWord() / 8F;

            } else {

                left = this.pathPoints[column][1];
            }

            float indent;

            if (BitFlags.isSet(flags, 10)) {

                indent = this.stream.readShort() / 8F;

            } else {

                indent = this.pathPoints[column][0];
            }

            if (addDefault) {

                this.pathPoints[column][0] = indent;
                this.pathPoints[column][1] = left;
            }

            if (indent > left) {

                this.styleManager.setLeftIndent(this.idLookup, left);
                this.styleManager.setSpecialIndentType(this.idLookup, 1);
                this.styleManager.setSpecialIndent(this.idLookup, indent - left);

            } else {

                this.styleManager.setLeftIndent(this.idLookup, indent);
                this.styleManager.setSpecialIndentType(this.idLookup, 2);
                this.styleManager.setSpecialIndent(this.idLookup, left - indent);
            }
        }

        if (BitFlags.isSet(flags, 15)) {

            this.stream.skipBytes(2);
        }

        // This field precedes bit 16 in the stream, so the reads must keep this order. It holds a
        // count followed by that many 4-byte entries, all skipped.
        if (BitFlags.isSet(flags, 20)) {

            short count = this.stream.readShort();
            this.stream.skipBytes(count * 4);
        }

        if (BitFlags.isSet(flags, 16)) {

            this.styleManager.setFontAlignment(this.idLookup, FormatUtils.toFontAlignment(this.stream.readShort()));
        }

        if (BitFlags.isSet(flags, 17) || BitFlags.isSet(flags, 18) || BitFlags.isSet(flags, 19)) {

            // Bits 17..19 share one word, which is read once if any of them is set.
            short wrapFlags = this.stream.readShort();

            if (BitFlags.isSet(flags, 17)) {

                this.styleManager.setKinsoku(this.idLookup, BitFlags.isSet(wrapFlags, 0));
            }

            if (BitFlags.isSet(flags, 18)) {

                this.styleManager.setWordWrap(this.idLookup, !BitFlags.isSet(wrapFlags, 1));
            }

            if (BitFlags.isSet(flags, 19)) {

                this.styleManager.setOverflowPunctuation(this.idLookup, BitFlags.isSet(wrapFlags, 2));
            }
        }

        if (BitFlags.isSet(flags, 21)) {

            this.styleManager.setDirection(this.idLookup, this.stream.readShort());
        }
    }

    private void readParaProps(boolean b, boolean b2) throws IOException {

        styleManager.setAttrType(idLookup, 2);

        int flags = stream.readCount();

        if ((flags & 65535) != 0) {

            int style = this.stream.readShort();

            // With b2 set, only properties whose flag bit is set are written. Without it, every
            // property in the word is written, including false values.
            if (!b2 || (b2 && BitFlags.isSet(flags, 0))) {

                this.styleManager.setBold(this.idLookup, BitFlags.isSet(style, 0));
            }

            if (!b2 || (b2 && BitFlags.isSet(flags, 1))) {

                this.styleManager.setItalic(this.idLookup, BitFlags.isSet(style, 1));
            }

            if (!b2 || (b2 && BitFlags.isSet(flags, 2))) {

                this.styleManager.setUnderline(this.idLookup, BitFlags.isSet(style, 2) ? 2 : 0);
            }

            if (!b2 || (b2 && BitFlags.isSet(flags, 4))) {

                this.styleManager.setShadow(this.idLookup, BitFlags.isSet(style, 4));

                if (BitFlags.isSet(style, 4)) {

                    this.applyBorder(this.styleManager, this.idLookup);
                }
            }

            if (!b2 || (b2 && BitFlags.isSet(flags, 9))) {

                this.styleManager.setEmboss(this.idLookup, BitFlags.isSet(style, 9));
            }

        } else if (b) {

            // With no style word, one short is peeked. If it is not 128, the stream steps back 2
            // bytes so the next read sees it again.
            int lValue = this.stream.readShort();

            if (lValue != 128) {

                this.stream.seekTo(this.stream.available() - 2);
            }

        }

        int j = -1;

        if (BitFlags.isSet(flags, 16)) {

            j = this.stream.readShort();

            if ((j >= 0) && (j < this.fontNames.size())) {

                this.styleManager.setFontName(this.idLookup, (String) this.fontNames.get(j));
            }

        }

        j = -1;

        if (BitFlags.isSet(flags, 21)) {

            j = this.stream.readShort();

            if ((j >= 0) && (j < this.fontNames.size())) {

                this.styleManager.setAsianFontName(this.idLookup, (String) this.fontNames.get(j));

            } else {

                // An Asian font index outside the font list falls back to this fixed name, unlike
                // the Latin and symbol indexes, which are simply ignored.
                this.styleManager.setAsianFontName(this.idLookup, "宋体");
            }

        }

        j = -1;

        if (BitFlags.isSet(flags, 22)) {

            j = this.stream.readShort();

            if ((j >= 0) && (j < this.fontNames.size())) {

                this.styleManager.setSymbolFontName(this.idLookup, (String) this.fontNames.get(j));
            }

        }

        if (BitFlags.isSet(flags, 23)) {

            this.stream.skipBytes(2);
        }

        if (BitFlags.isSet(flags, 17)) {

            this.alignment = this.stream.readShort();

            // Font size is clamped to 1..1638.
            if (this.alignment <= 0) {

                this.alignment = 1;
            }

            this.alignment = (this.alignment > 1638) ? 1638 : this.alignment;

            this.styleManager.setFontSize(this.idLookup, this.alignment);
            this.styleManager.setFontSizeCs(this.idLookup, this.alignment);
        }

        //text color change
        if (BitFlags.isSet(flags, 18)) {

            this.readColor(this.stream);

            if ((this.alignCode >= 0) && (this.alignCode <= 7)) {

                this.styleManager.setColorIndex(this.idLookup, this.alignCode);
                this.idLookup.removeAttribute(-303);

            } else {

                this.styleManager.setColor(this.idLookup, this.colorValue);
                // For an RGB colour the index is set to -1, which the 0..7 branch never produces.
                this.styleManager.setColorIndex(this.idLookup, -1);
            }
        }

        if (BitFlags.isSet(flags, 19)) {

            short dtl = this.stream.readShort();

            // Only the sign matters: positive maps to 1, negative to 2 and zero to 0.
            if (dtl > 0) {

                this.styleManager.setAttr297(this.idLookup, 1);

            } else if (dtl < 0) {

                this.styleManager.setAttr297(this.idLookup, 2);

            } else {

                this.styleManager.setAttr297(this.idLookup, 0);
            }
        }

    }

    private void resetCharStyle() {

        this.charStyle = new AttributeSet2();
    }

    private void readFontTable(int limit) throws IOException {

        FormatUtils.readFormatHeader(this.stream, this.recordHeader);

        int fmtId = this.recordHeader[1];
        int postion = this.recordHeader[3];
        int s = 0;
        String p = "";

        // Stops at the first record whose end lies past limit. The stream is then placed exactly
        // at limit, whatever the last header read.
        while (postion <= limit) {

            if (fmtId == 4023) {

                s = this.stream.readShort();

                if (this.textBuffer2 == null) {

                    this.textBuffer2 = new StringBuffer();

                } else {

                    this.textBuffer2.setLength(0);
                }

                // Collects 16-bit characters up to a zero word or limit. The position of each name
                // in fontNames is the index that the font fields of the property readers refer to.
                while ((s != 0) && (this.stream.available() < limit)) {

                    this.textBuffer2.append((char) s);
                    s = this.stream.readShort();
                }

                s = 0;
                this.fontNames.add(p = this.textBuffer2.toString());
            }

            // The last four bytes of every record, of any id, are read as alias data. They are
            // tied to the most recent name read, which is "" before the first name record.
            this.stream.seekTo(postion - 4);

            s = this.stream.readByte();
            this.stream.skipBytes(1);

            FormatUtils.registerFontAlias(p, (byte) s, this.stream.readByte(), this.stream.readByte(), this.document);
            this.stream.seekTo(postion);

            FormatUtils.readFormatHeader(this.stream, this.recordHeader);

            fmtId = this.recordHeader[1];
            postion = this.recordHeader[3];
        }

        this.stream.seekTo(limit);
    }

    /**
     * Reads one fill element, writes the fill into the attribute table row of the shape, and
     * returns the resulting attribute value, or 0 when nothing is written. Only the radial and
     * solid branches advance the parser past this element.
     */
    protected int createFill(XmlPullParser parser, app.shape.ShapeObject shape, int mode, boolean allowed, String styleName) throws Exception {
        AttrTable table = this.document.getBinder().getAttrTable();
        int attrLib = shape.getFillAttLib();
        int attrIndex = shape.getFillAttRow();
        String on = parser.getAttributeValue("on");
        if (on == null) {
            on = this.defaultOn;
        }
        // The on flag is not "f", so the fill stays enabled when on is absent and there is no
        // default.
        if ("f".equalsIgnoreCase(on)) {
            return CellAttributes3.setFillVisible(table, attrIndex, attrLib, false);
        }
        String fillType = parser.getAttributeValue("type");
        String fillColor3 = parser.getAttributeValue("color");
        if (fillColor3 == null) {
            fillColor3 = this.name;
        }
        Color color1 = ColorParser.parseColor(fillColor3, null);
        int backColorIndex = -1;
        String fillColor4 = parser.getAttributeValue("color2");
        // The replacement happens before lookup, so color2 holds a usable pale yellow.
        if ("infoBackground [80]".equalsIgnoreCase(fillColor4)) {
            fillColor4 = "#FFFFE2";
        }
        Color color2 = ColorParser.parseColor(fillColor4, null);
        int backColorIndex2 = -1;
        String fillResId = app.office.color.BitFlags.normalizePath(parser.getAttributeValue("src"));
        if (fillResId == null) {
            String resId = null;
            // docType 28 reads the id attribute and docTypes 27 and 29 read relid. Other types
            // only get a resource through src.
            if (this.docType == 28) {
                resId = parser.getAttributeValueINS("id");
            } else if (this.docType == 27 || this.docType == 29) {
                resId = parser.getAttributeValueINS("relid");
            }
            // With autoFit the raw id is kept, because extractResource later uses it as a nodeMap
            // key.
            if (this.autoFit) {
                fillResId = resId;
            } else if (resId != null && this.paintState != null && this.colorParser != null) {
                String relative = this.paintState.getTargetById(resId);
                // An absolute target drops its leading slash and is placed under extractDir, so
                // "/media/a.png" becomes extractDir + "media/a.png".
                if (relative == null || !relative.startsWith("/")) {
                    fillResId = DrawingUtils.resolveImagePath(this.colorParser, resId, this.paintState);
                } else {
                    int index = relative.indexOf("/");
                    if (index + 1 < relative.length()) {
                        fillResId = this.colorParser.extractDir + relative.substring(index + 1);
                    }
                }
            }
        }
        // In docType 28, an image-based fill with no resolvable resource falls back to solid.
        if (this.docType == 28 && ("tile".equalsIgnoreCase(fillType) || "pattern".equalsIgnoreCase(fillType) || "frame".equalsIgnoreCase(fillType))) {
            if (fillResId == null) {
                fillType = "solid";
            }
        }
        String fillText = parser.getAttributeValueINS("title");
        boolean autoScale = "t".equalsIgnoreCase(parser.getAttributeValue("rotate"));
        String opacityValue = parser.getAttributeValue("opacity");
        int alpha1 = 0;
        if (opacityValue != null) {
            alpha1 = ObjectLayouter.toTransparencyPercentFloat(NumberParser.parseFloat(opacityValue, 0.0f));
        }
        String opacityValue2 = parser.getAttributeValueINS("opacity2");
        int alpha2 = 0;
        if (opacityValue2 != null) {
            alpha2 = ObjectLayouter.toTransparencyPercentFloat(NumberParser.parseFloat(opacityValue2, 0.0f));
        }
        if ("gradient".equalsIgnoreCase(fillType) || "gradientRadial".equalsIgnoreCase(fillType)) {
            if (color1 == null) {
                color1 = Color.WHITE;
            }
            Color[] colors = null;
            float[] positions = null;
            int tint = -1;
            int fillStyle = 0;
            String method2 = parser.getAttributeValue("method");
            String colorsValue2 = parser.getAttributeValue("colors");
            int shaderType;
            // shaderType 2 is multi-stop, 1 is two-color and 0 is single-color shaded.
            if ("none".equalsIgnoreCase(method2) || !(colorsValue2 == null || colorsValue2.length() == 0)) {
                shaderType = 2;
                parseGradientStops(colorsValue2);
                colors = this.gradientColors2;
                positions = this.floatBuffer;
                // Multi-stop needs more than two colors and exactly one position fewer than
                // colors; three colors with two positions passes.
                if (colors == null || positions == null || colors.length <= 2 || positions.length + 1 != colors.length) {
                    // Two colors with one position become a two-color gradient only for a non-null
                    // shape that has object type 2 or when allowed is set; anything else becomes a
                    // plain white cell state.
                    if (colors == null || colors.length != 2 || positions == null || positions.length != 1 || shape == null || shape.getObjectType() != 2 && !allowed) {
                        return CellAttributes3.setSolidFill(table, attrIndex, -1, false, 4, Color.WHITE, alpha1);
                    }
                    shaderType = 1;
                }
            } else {
                if (method2 == null) {
                    if (colorsValue2 != null && colorsValue2.length() != 0) {
                        parseGradientStops(colorsValue2);
                        colors = this.gradientColors2;
                        positions = this.floatBuffer;
                        shaderType = 2;
                    } else {
                        if (color2 == null) {
                            color2 = Color.WHITE;
                        }
                        colors = new Color[]{color1, color2};
                        shaderType = 1;
                    }
                } else {
                    // color2 may carry a shade such as "fill darken(118)" or "fill lighten(80)"
                    String tintValue = fillColor4;
                    if (tintValue == null) {
                        tintValue = "fill darken(118)";
                    }
                    int tintStart = tintValue.indexOf("(");
                    int tintEnd = tintValue.indexOf(")");
                    if (!(tintStart == -1 || tintEnd == -1)) {
                        String valueStr = tintValue.substring(tintStart + 1, tintEnd);
                        if (valueStr != null) {
                            int value2 = NumberParser.parseInt(valueStr, 118);
                            if (tintValue.indexOf("lighten") != -1) {
                                tint = 510 - value2;
                            } else if (tintValue.indexOf("darken") != -1) {
                                tint = value2;
                            }
                        }
                    }
                    // With no second color the default darken(118) applies, so this branch always
                    // takes the single-color shaded form.
                    if (tint != -1 || color2 == null) {
                        shaderType = 0;
                    } else {
                        shaderType = 1;
                        colors = new Color[]{color1, color2};
                    }
                }
            }
            int direction = 0;
            int focusMode = 0;
            String angle = parser.getAttributeValue("angle");
            String focusValue = parser.getAttributeValue("focus");
            // Only -90, -135 and -45 are recognised; other angles give direction 0.
            if ("gradient".equalsIgnoreCase(fillType)) {
                if ("-90".equalsIgnoreCase(angle)) {
                    direction = 1;
                } else if ("-135".equalsIgnoreCase(angle)) {
                    direction = 2;
                } else if ("-45".equalsIgnoreCase(angle)) {
                    direction = 3;
                } else {
                    direction = 0;
                }
                // A focus of 50% and one of -50% choose modes 2 and 3, and the pair swaps when
                // direction is nonzero.
                if ("50%".equalsIgnoreCase(focusValue)) {
                    if (direction == 0) {
                        focusMode = 2;
                    } else {
                        focusMode = 3;
                    }
                } else if ("-50%".equalsIgnoreCase(focusValue)) {
                    if (direction == 0) {
                        focusMode = 3;
                    } else {
                        focusMode = 2;
                    }
                } else if ("100%".equalsIgnoreCase(focusValue)) {
                    if (direction == 3) {
                        focusMode = 1;
                    } else {
                        // The angle is re-read as whole degrees; for example "45" gives direction
                        // 2 and mode 0, "120" gives 3 and 1, "200" gives 2 and 1, and "-90" keeps
                        // direction 1 with mode 0.
                        float focalFloat = NumberParser.parseInt(angle, 0);
                        if (focalFloat <= 0.0f || focalFloat >= 90.0f) {
                            if (focalFloat == 90.0f) {
                                direction = 1;
                                focusMode = 0;
                            } else if (focalFloat > 90.0f && focalFloat < 180.0f) {
                                direction = 3;
                                focusMode = 1;
                            } else if (focalFloat == 180.0f) {
                                direction = 0;
                                focusMode = 1;
                            } else if (focalFloat <= 180.0f || focalFloat >= 270.0f) {
                                if (focalFloat == 270.0f) {
                                    direction = 1;
                                    focusMode = 1;
                                } else if (focalFloat > 270.0f) {
                                    direction = 3;
                                    focusMode = 0;
                                } else {
                                    focusMode = 0;
                                }
                            } else {
                                direction = 2;
                                focusMode = 1;
                            }
                        } else {
                            direction = 2;
                            focusMode = 0;
                        }
                    }
                } else if (direction == 3) {
                    focusMode = 0;
                } else {
                    focusMode = 1;
                }
            } else if ("gradientRadial".equalsIgnoreCase(fillType)) {
                String focusPos = parser.getAttributeValue("focusposition");
                boolean gradientCenter = false;
                String fillTypeInner = null;
                String startName = parser.getNameINS();
                // read up to the end of this element, noting a nested FILL element
                while (parser.next() != 3 || !parser.equalsName(startName)) {
                    if (parser.getEventType() == 2 && "FILL".equalsIgnoreCase(parser.getNameINS())) {
                        gradientCenter = true;
                        fillTypeInner = parser.getAttributeValue("type");
                    }
                }
                // A nested gradientCenter fill gives direction 4 with a mode from focusposition;
                // otherwise direction 5 uses mode 0 only for focus 100%.
                if (gradientCenter && "gradientCenter".equalsIgnoreCase(fillTypeInner)) {
                    direction = 4;
                    if ("1".equalsIgnoreCase(focusPos)) {
                        focusMode = 1;
                    } else if (",1".equalsIgnoreCase(focusPos)) {
                        focusMode = 2;
                    } else if ("1,1".equalsIgnoreCase(focusPos)) {
                        focusMode = 3;
                    } else {
                        focusMode = 0;
                    }
                } else {
                    direction = 5;
                    if ("100%".equalsIgnoreCase(focusValue)) {
                        focusMode = 0;
                    } else {
                        focusMode = 1;
                    }
                }
            }
            return CellAttributes3.encodeFillSimple(table, attrIndex, -1, shaderType, backColorIndex, color1, tint, backColorIndex2, color2, 100, colors, positions, alpha1, alpha2, direction, focusMode, autoScale);
        }
        if ("pattern".equalsIgnoreCase(fillType)) {
            int repeatMode = -1;
            String repeatValue = "";
            try {
                int flag = -1;
                if (this.autoFit) {
                    repeatValue = extractResource(fillResId);
                } else {
                    URL url = app.export.html.ColorParser.resolveUrl(this.basePath, fillResId, false);
                    if (url != null) {
                        repeatValue = url.getPath();
                    }
                }
                String nPath = emo.commonkit.image.ImageUtils.normalizePath(fillResId);
                // The normalized path is used only when OS is 1, that path exists and the resolved
                // URL path does not.
                if (UIConstants.OS != 1 || nPath == null || !new File(nPath).exists() || new File(repeatValue).exists()) {
                    flag = detectObjectType(repeatValue);
                } else {
                    flag = detectObjectType(nPath);
                }
                repeatMode = flag;
            } catch (Exception e) {
                ObjectLayouter.logException(e);
            }
            // Both colors missing gives white on white; otherwise the foreground defaults to black
            // and the background to white.
            if (color1 == null && color2 == null) {
                color1 = Color.WHITE;
                color2 = Color.WHITE;
            } else {
                if (color1 == null) {
                    color1 = Color.BLACK;
                }
                if (color2 == null) {
                    color2 = Color.WHITE;
                }
            }
            // docTypes 27 and 29 fall back to a preset pattern named by the title.
            if (repeatMode == -1 && (this.docType == 27 || this.docType == 29)) {
                repeatMode = DrawingUtils.parsePatternType(fillText);
            }
            if (repeatMode != -1) {
                return CellAttributes3.encodeEffectSimple(table, attrIndex, -1, repeatMode, backColorIndex, color1, backColorIndex2, color2, alpha1);
            }
            // With no preset and no image path, nothing is written.
            if (repeatValue.length() == 0) {
                return 0;
            }
            if (this.docType == 27 || this.docType == 29) {
                return CellAttributes3.encodeTextChecked(table, attrIndex, -1, 32, fillText, repeatValue, autoScale, alpha1);
            }
            return CellAttributes3.encodeTextChecked(table, attrIndex, 1, 32, fillText, repeatValue, autoScale, alpha1);
        } else if ("tile".equalsIgnoreCase(fillType)) {
            String path = "";
            if (fillResId != null) {
                try {
                    if (this.docType == 28) {
                        path = fillResId;
                    } else {
                        path = app.export.html.ColorParser.resolveUrl(this.basePath, fillResId, false).getPath();
                    }
                    if (this.autoFit) {
                        path = extractResource(fillResId);
                    }
                    path = emo.commonkit.image.ImageUtils.normalizePath(path);
                } catch (Exception e2) {
                    ObjectLayouter.logException(e2);
                }
            }
            // A null path means extractResource or normalizePath found nothing, so no fill is
            // written.
            if (path == null) {
                return 0;
            }
            // A compressed metafile is expanded next to itself, so "a/b.wmz" becomes "a/b.wmf". If
            // this fails, the compressed path is kept.
            if (path.endsWith(".wmz") || path.endsWith(".emz")) {
                String newName = path.substring(0, path.length() - 4).concat(path.endsWith(".wmz") ? ".wmf" : ".emf");
                try {
                    path = decompressToFile(path, newName);
                } catch (Exception e3) {
                    ObjectLayouter.logException(e3);
                }
            }
            int beSpan = CellAttributes3.encodeTextChecked(table, attrIndex, -1, 32, fillText, path, autoScale, alpha1);
            if (color1 == null) {
                color1 = Color.WHITE;
            }
            // The primary color, white by default, is stored under key -229 next to the image
            // entry.
            return table.setAttribute(attrIndex, beSpan, -229, color1.getRGB());
        } else if ("frame".equalsIgnoreCase(fillType)) {
            String path2 = "";
            if (fillResId != null) {
                try {
                    if (this.docType == 28) {
                        path2 = fillResId;
                    } else {
                        path2 = app.export.html.ColorParser.resolveUrl(this.basePath, fillResId, false).getPath();
                    }
                    if (this.autoFit) {
                        path2 = extractResource(path2);
                    }
                    path2 = emo.commonkit.image.ImageUtils.normalizePath(path2);
                } catch (Exception e4) {
                    ObjectLayouter.logException(e4);
                }
            }
            if (path2 == null) {
                return 0;
            }
            if (path2.endsWith(".wmz") || path2.endsWith(".emz")) {
                String newName2 = path2.substring(0, path2.length() - 4).concat(path2.endsWith(".wmz") ? ".wmf" : ".emf");
                try {
                    path2 = decompressToFile(path2, newName2);
                } catch (Exception e5) {
                    ObjectLayouter.logException(e5);
                }
            }
            int effect = 0;
            if ("atLeast".equalsIgnoreCase(parser.getAttributeValue("aspect"))) {
                effect = 1;
            }
            // Mode 0 maps to 2 when aspect is atLeast and to 3 otherwise; mode 1 maps to 1, and
            // any other mode maps to 0.
            int framed = CellAttributes3.setTextFlag(table, attrIndex, CellAttributes3.encodeLabelChecked(table, attrIndex, -1, path2, mode == 0 ? effect != 0 ? 2 : 3 : mode == 1 ? 1 : 0, autoScale, alpha1), 1);
            if (color1 == null) {
                color1 = Color.WHITE;
            }
            return table.setAttribute(attrIndex, framed, -229, color1.getRGB());
        } else if ("solid".equalsIgnoreCase(fillType)) {
            boolean hasFill = false;
            String repeatValue = null;
            String startName2 = parser.getNameINS();
            while (true) {
                int parseToken2 = parser.next();
                if (parseToken2 != 3 || !parser.equalsName(startName2)) {
                    if (parser.getEventType() == 2 && "FILL".equalsIgnoreCase(parser.getNameINS())) {
                        hasFill = true;
                        repeatValue = parser.getAttributeValue("type");
                    }
                } else if (!hasFill) {
                    // For docType 28 background fills, color2 stands in for a missing primary
                    // color.
                    if (color1 == null && color2 != null && this.docType == 28 && "background".equalsIgnoreCase(styleName)) {
                        color1 = color2;
                    }
                    return CellAttributes3.setSolidFill(table, attrIndex, -1, false, backColorIndex, color1, alpha1);
                } else if ("background".equalsIgnoreCase(repeatValue)) {
                    return CellAttributes3.setFillVisible(table, attrIndex, attrLib, false);
                } else {
                    return 0;
                }
            }
        } else if ("infoBackground [80]".equalsIgnoreCase(fillColor4)) {
            return CellAttributes3.setFillColor(table, attrIndex, backColorIndex, ColorParser.parseColor("#FFFFE2", Color.WHITE));
        } else {
            if (color1 == null) {
                color1 = Color.WHITE;
            }
            return CellAttributes3.setSolidFill(table, attrIndex, -1, false, backColorIndex, color1, alpha1);
        }
    }

    /**
     * Only acts for shape type 75, object type 17, or when complete is set. Data that is not a
     * picture is removed from the document and replaced by a new PictureObject.
     */
    public void applyPictureAttributes(XmlPullParser parser, app.shape.ShapeObject shape) {
        if (this.shapeType == 75 || shape.getObjectType() == 17 || this.complete) {
            app.format2.PictureObject targetPic;
            Object userShape = null;
            SolidContentInterface pictureData = shape.getDataByPointer();
            if (pictureData instanceof app.format2.PictureObject) {
                targetPic = (app.format2.PictureObject) pictureData;
            } else {
                targetPic = new app.format2.PictureObject();
                this.document.removeItem(48, shape.getDataPointer());
                shape.setDataByPointer(targetPic);
            }
            targetPic.setSheet(this.document);
            String color = parser.getAttributeValue("chromakey");
            if (color != null) {
                targetPic.setShadowColor(app.export.html.ColorParser.parseColor(color));
            }
            // crop values between -1 and 1 are fractions, larger ones are fixed-point
            String cropBottom = parser.getAttributeValue("cropbottom");
            if (cropBottom != null) {
                float cb = app.export.html.ColorParser.parseFloat(cropBottom, 0.0f);
                // Zero is skipped, so an existing crop value on a reused picture stays.
                if (cb != 0.0f) {
                    // The cast truncates, so any value above -2 and below 1 (for example -1.5 or
                    // 0.25) counts as a fraction. 0.25 becomes 25, while 13107 becomes about 20
                    // after dividing by 655.2636.
                    if (((int) cb) < -1 || ((int) cb) >= 1) {
                        targetPic.setShadowOffsetY(cb / 655.2636f);
                    } else {
                        targetPic.setShadowOffsetY(cb * 100.0f);
                    }
                }
            }
            String cropLeft = parser.getAttributeValue("cropleft");
            if (cropLeft != null) {
                float cl = app.export.html.ColorParser.parseFloat(cropLeft, 0.0f);
                if (cl != 0.0f) {
                    if (((int) cl) < -1 || ((int) cl) >= 1) {
                        targetPic.setShadowSizeX(cl / 655.2636f);
                    } else {
                        targetPic.setShadowSizeX(cl * 100.0f);
                    }
                }
            }
            String cropRight = parser.getAttributeValue("cropright");
            if (cropRight != null) {
                float cr = app.export.html.ColorParser.parseFloat(cropRight, 0.0f);
                if (cr != 0.0f) {
                    if (((int) cr) < -1 || ((int) cr) >= 1) {
                        targetPic.setShadowSizeY(cr / 655.2636f);
                    } else {
                        targetPic.setShadowSizeY(cr * 100.0f);
                    }
                }
            }
            String cropTop = parser.getAttributeValue("croptop");
            if (cropTop != null) {
                float ct = app.export.html.ColorParser.parseFloat(cropTop, 0.0f);
                if (ct != 0.0f) {
                    if (((int) ct) < -1 || ((int) ct) >= 1) {
                        targetPic.setShadowOffsetX(ct / 655.2636f);
                    } else {
                        targetPic.setShadowOffsetX(ct * 100.0f);
                    }
                }
            }
            String blackLevel = parser.getAttributeValue("blacklevel");
            if (blackLevel != null) {
                float levelValue = app.export.html.ColorParser.parseFloat(blackLevel, 0.0f);
                // Values strictly between -10 and 10 count as fractions and become 16.16
                // fixed-point; for example, 0.5 becomes 32768.
                if (levelValue < 10.0f && levelValue > -10.0f) {
                    levelValue *= 65536.0f;
                }
                targetPic.setContrastPercent(ObjectLayouter.fixedPointToPercent((int) levelValue));
            }
            String gain = parser.getAttributeValue("gain");
            if (gain != null) {
                // An unparseable gain defaults to 65536, and values strictly between 0 and 30 are
                // scaled, so 2 becomes 131072.
                float gainValue = app.export.html.ColorParser.parseFloat(gain, 65536.0f);
                if (gainValue < 30.0f && gainValue > 0.0f) {
                    gainValue *= 65536.0f;
                }
                targetPic.setBrightnessPercent(ObjectLayouter.fixedScaleToPercent((int) gainValue));
            }
            String grayScale = parser.getAttributeValue("grayscale");
            if ("t".equalsIgnoreCase(grayScale)) {
                targetPic.setEffectType(1);
            }
            String binary = parser.getAttributeValue("bilevel");
            // This runs after grayscale, so bilevel wins when both are "t".
            if ("t".equalsIgnoreCase(binary)) {
                targetPic.setEffectType(2);
            }
            String srcPath = null;
            // With autoFit, src is read only when a formatter is present.
            if (this.autoFit) {
                if (this.formatter != null) {
                    srcPath = parser.getAttributeValue("src");
                }
            } else if (this.docType == 28) {
                String relId = parser.getAttributeValue("r:id");
                if (!(relId == null || this.paintState == null)) {
                    Relationship relation = this.paintState.findRelationship(relId);
                    if (relation != null) {
                        srcPath = relation.getTarget();
                    }
                }
            } else if (this.docType == 27 || this.docType == 29) {
                String relId2 = parser.getAttributeValueINS("relid");
                if (!(relId2 == null || this.paintState == null)) {
                    srcPath = this.colorParser.resolveRelativePath(this.paintState, relId2, null, 0);
                }
            } else {
                srcPath = parser.getAttributeValue("src");
            }
            String srcPath2 = parser.getAttributeValue("althref");
            // althref overrides every other source except a .pcz target.
            if (srcPath2 != null && !srcPath2.endsWith(".pcz")) {
                srcPath = srcPath2;
            }
            if (srcPath != null) {
                String path = app.office.color.BitFlags.normalizePath(srcPath);
                try {
                    if (this.autoFit) {
                        path = extractResource(path);
                    } else if (this.docType == 28) {
                        path = app.export.html.ColorParser.resolveUrl(this.basePath, path, false).getPath();
                    }
                    path = emo.commonkit.image.ImageUtils.normalizePath(path);
                } catch (Exception e) {
                }
                if (path != null && (path.endsWith(".wmz") || path.endsWith(".emz"))) {
                    String newName = path.substring(0, path.length() - 4).concat(path.endsWith(".wmz") ? ".wmf" : ".emf");
                    try {
                        path = decompressToFile(path, newName);
                    } catch (Exception e2) {
                        ObjectLayouter.logException(e2);
                    }
                }
                // docType 28 uses setPathAndFlag with true; every other docType uses the plain
                // setter.
                if (this.docType == 28) {
                    targetPic.setPathAndFlag(path, true);
                } else {
                    targetPic.setPath(path);
                }
                if (shape.getObjectType() == 17) {
                    ((OleObject) targetPic).setPicFilePath(path, false);
                }
            }
        }
    }

    // Writes the text of an embedded resource to a file under baseUrl and returns that file's path.
    protected String extractResource(String path) throws Exception {
        // Returns null for a null path, a path without a dot, a missing nodeMap or an unknown key.
        // The file takes the last path segment, so "word/media/img.png" becomes baseUrl +
        // "img.png".
        if (path == null) {
            return null;
        }
        String realPath = null;
        NodeListParser parser = null;
        int dotIndex = path.lastIndexOf(".");
        if (!(this.nodeMap == null || dotIndex == -1)) {
            parser = (NodeListParser) this.nodeMap.get(path);
            int lastIndexOf = path.lastIndexOf("/");
            realPath = this.baseUrl + path.substring(lastIndexOf + 1);
        }
        if (parser == null) {
            return null;
        }
        String imageData = null;
        // Rewinding makes repeated extraction of the same resource read the same text.
        parser.setPosition(0);
        // Only a TEXT event (4) as the first token counts as content.
        if (parser.next() == 4) {
            imageData = parser.getText();
        }
        // Empty content or an invalid target path yields null and nothing is written.
        if (ObjectLayouter.isNonEmptyFile(imageData) && app.export.html.ColorParser.isNotBlank(realPath)) {
            app.office.color.BitFlags.writeDecoded(imageData, realPath);
        } else {
            realPath = null;
        }
        return realPath;
    }

    // Unpacks the gzip file resolved from sourcePath into targetPath, unless targetPath already exists.
    private String decompressToFile(String sourcePath, String targetPath) throws IOException {
        String resolved = BitFlags.normalizePath(sourcePath);

        // Returns null and creates nothing when the source path does not resolve or the file is
        // missing.
        if (resolved == null || !new File(resolved).exists()) {
            return null;
        }

        // An existing target is returned as it is, without checking it against the source.
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            return targetPath;
        }

        FileInputStream fileIn = null;
        OutputStream fileOut = null;
        GZIPInputStream gzipIn = null;

        try {
            fileIn = new FileInputStream(resolved);
            fileOut = new FileOutputStream(targetPath);
            gzipIn = new GZIPInputStream(fileIn);

            int offset = 0;
            byte[] buf = new byte[512];
            // read returns -1 at the end of the stream. It returns 0 only for a zero length, which
            // this buffer never asks for.
            while ((offset = gzipIn.read(buf, 0, buf.length)) > 0) {
                fileOut.write(buf, 0, offset);
            }

            return targetPath;
        } catch (Exception e) {
            // A failure while reading or writing still returns targetPath, and whatever was
            // written so far stays in the file.
            return targetPath;
        } finally {
            // Closing gzipIn also closes fileIn, and closing a FileInputStream twice is harmless.
            if (fileIn != null) {
                fileIn.close();
            }

            if (gzipIn != null) {
                gzipIn.close();
            }

            if (fileOut != null) {
                fileOut.close();
            }
        }
    }

    // True for characters that can be part of a number.
    private boolean isNumericChar(char c) {
        return (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '-' || c == '.') ? true
                : false;
    }

    // Parses path data. With toIntList the numbers are collected and returned when there are 18 of them;
    // otherwise the commands are built into a curve shape held in currentShape2.
    private int[] parsePathData(String data, char separator, boolean toIntList) {
        if (data == null) {
            return null;
        } else {
            int length = data.length();
            if (length == 0) {
                return null;
            } else {
                int index = 0;
                // When the data ends in a digit, '-' or '.', an 'e' is appended so the last number
                // still gets flushed. In curve form the 'e' handler emits only when it is the
                // final character.
                if (isNumericChar(data.charAt(length - 1))) {
                    data = new StringBuilder(String.valueOf(data)).append('e').toString();
                    ++length;
                }

                int[] pathData = null;
                IntList numBuf = null;
                if (toIntList) {
                    numBuf = new IntList();
                }

                boolean isEndPath = false;
                StringBuffer buf = new StringBuffer();
                String currentCmd = "";
                int minArgs = 0;
                boolean bHasMoveTo = false;
                int preHalfValue = 0;
                IntList arrow = null;
                ArrayList values = null;
                GeneralPath gp = null;
                ArrayList curPoints = null;
                if (!toIntList) {
                    values = new ArrayList();
                    gp = new GeneralPath();
                    curPoints = new ArrayList();
                    arrow = new IntList();
                }

                while (true) {
                    if (index >= length) {
                        if (toIntList) {
                            // The numeric form yields an array only for exactly 18 numbers and
                            // returns null for any other count. The curve form always returns null
                            // and leaves its result in currentShape2.
                            if (numBuf.size() == 18) {
                                pathData = numBuf.toArray();
                            }
                        } else {
                            try {
                                currentShape2 = new ShapeObject(document, 1, 0, null, null);
                                shapeType = 0;
                                CurveLine sl = (CurveLine) currentShape2.getShapeByPointer();
                                sl.setISheet(document);
                                // curPoints holds one entry per move, line or curve, so its size
                                // bounds the number of commands applyPathToShape writes.
                                applyPathToShape(gp, sl, curPoints.size(), arrow);
                                curPoints.clear();
                                sl.setPathIndex(0);
                            } catch (Exception e) {
                                // On any failure a ShapeObject built with 1 in place of 0 is used
                                // instead, and the read flag below is set on whichever shape
                                // results.
                                currentShape2 = new ShapeObject(document, 1, 1, null, null);
                            }

                            currentShape2.setFCReadFlag(true);
                        }

                        return pathData;
                    }

                    char ch = data.charAt(index);
                    ++index;
                    if (ch == separator) {
                        if (toIntList) {
                            flushNumber(buf, numBuf);
                        } else {
                            emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                        }
                    } else {
                        // An '@' anywhere aborts parsing with null in both modes.
                        if (ch == 64) {
                            return null;
                        }

                        if (isNumericChar(ch)) {
                            buf.append(ch);
                        } else {
                            // With ',' as separator, a space acts as a separator only between two
                            // number characters. Any other space is skipped.
                            if (ch == 32 && separator == ',') {
                                if (isNumericChar(data.charAt(index)) && isNumericChar(data.charAt(index - 2))) {
                                    emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                }
                                continue;
                            }

                            switch (ch) {
                                case 97:
                                case 110:
                                case 113:
                                case 119:
                                    // 'a', 'n', 'q' and 'w' abort curve parsing. In the numeric
                                    // form they skip the next character and then fall through to
                                    // the break.
                                    if (toIntList) {
                                        ++index;
                                    } else {
                                        return null;
                                    }
                                // The letters listed here and any unknown character are ignored
                                // without a flush, so digits on either side of one join into a
                                // single token.
                                case 98:
                                case 100:
                                case 102:
                                case 106:
                                case 107:
                                case 111:
                                case 112:
                                case 115:
                                default:
                                    break;
                                case 99:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        minArgs = 6;
                                        currentCmd = "curveto";
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                // In the numeric form every 'e' ends a number. In curve form only
                                // the final 'e' emits, so an inner 'e' is ignored.
                                case 101:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else if (index == length) {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                case 104:
                                    // 'h' takes the next character as a selector: a, b or i give
                                    // 0, c or d give 3, e or f give 2, and g or h give 1. Any
                                    // other selector keeps the previous value, and it is skipped
                                    // either way. Later c, l, r and v commands and the final e
                                    // record the current value in arrow.
                                    char next = data.charAt(index);
                                    switch (next) {
                                        case 97:
                                        case 98:
                                            preHalfValue = 0;
                                            break;
                                        case 99:
                                        case 100:
                                            preHalfValue = 3;
                                            break;
                                        case 101:
                                        case 102:
                                            preHalfValue = 2;
                                            break;
                                        case 103:
                                        case 104:
                                            preHalfValue = 1;
                                            break;
                                        case 105:
                                            preHalfValue = 0;
                                    }

                                    ++index;
                                    break;
                                case 108:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        minArgs = 2;
                                        currentCmd = "lineto";
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                case 109:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        // The first 'm' must not emit. With no command yet, its
                                        // empty buffer would push a "0" that nothing consumes, and
                                        // that "0" would shift every later argument.
                                        if (bHasMoveTo) {
                                            emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        }

                                        minArgs = 2;
                                        currentCmd = "moveto";
                                        bHasMoveTo = true;
                                    }
                                    break;
                                case 114:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        minArgs = 2;
                                        currentCmd = "rlineto";
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                case 116:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        if (bHasMoveTo) {
                                            emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        }

                                        minArgs = 2;
                                        currentCmd = "rmoveto";
                                    }
                                    break;
                                case 118:
                                    if (toIntList) {
                                        flushNumber(buf, numBuf);
                                    } else {
                                        emitPathCommand(buf, minArgs, currentCmd, values, gp, curPoints, isEndPath);
                                        minArgs = 6;
                                        currentCmd = "rcurveto";
                                        arrow.add(preHalfValue);
                                    }
                                    break;
                                // 'x' takes effect at the next emit, not immediately.
                                case 120:
                                    isEndPath = true;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Converts the built path into the curve's command and coordinate arrays. Each command packs
     * three things: the float offset of its point, the next lineAttrs entry in order (0 once they
     * run out), and a kind of 2 for a move, 1 for a line or 0 for a curve. Close segments only set
     * the closed flag.
     */
    private void applyPathToShape(GeneralPath shapePath, CurveLine sl, int pointCount, IntList lineAttrs) {
        PathIterator pi = shapePath.getPathIterator(null);
        float[] coords = new float[6];
        int nXY = 0;
        int i = 0;
        ArrayList cursPoints = new ArrayList();
        int[] commands = new int[pointCount];
        int moveCount = 0;
        boolean bClosePath = false;
        int lineAttIndex = 0;
        int nAttCount = lineAttrs.size();

        while (pi.isDone() == false) {
            int type = pi.currentSegment(coords);
            switch (type) {
                case 0:
                    moveCount = 1;
                    commands[i++] = CurveLine.encodePoint(nXY, lineAttIndex < nAttCount ? lineAttrs.get(lineAttIndex++) : 0, 2);
                    nXY += 2;
                    cursPoints.add(Float.valueOf(coords[0]));
                    cursPoints.add(Float.valueOf(coords[1]));
                    break;
                case 1:
                    commands[i++] = CurveLine.encodePoint(nXY, lineAttIndex < nAttCount ? lineAttrs.get(lineAttIndex++) : 0, 1);
                    nXY += 2;
                    cursPoints.add(Float.valueOf(coords[0]));
                    cursPoints.add(Float.valueOf(coords[1]));
                    break;
                // Segment kinds follow PathIterator, where 2 is a quadTo, which parsePathData
                // never produces.
                case 2:
                default:
                    break;
                case 3:
                    // A curve stores six floats, and its command points at the fifth, which is the
                    // end point's x. After a move at (0,0), a curve fills offsets 2 to 7 and its
                    // command offset is 6.
                    commands[i++] = CurveLine.encodePoint(nXY + 4, lineAttIndex < nAttCount ? lineAttrs.get(lineAttIndex++) : 0,
                            0);
                    nXY += 6;
                    cursPoints.add(Float.valueOf(coords[0]));
                    cursPoints.add(Float.valueOf(coords[1]));
                    cursPoints.add(Float.valueOf(coords[2]));
                    cursPoints.add(Float.valueOf(coords[3]));
                    cursPoints.add(Float.valueOf(coords[4]));
                    cursPoints.add(Float.valueOf(coords[5]));
                    break;
                case 4:
                    bClosePath = true;
            }

            pi.next();
        }

        int[] newCmdAtts;
        // commands was sized from the recorded point count. Any slots left unused by fewer
        // segments are dropped here.
        if (i < pointCount) {
            newCmdAtts = new int[i];
            System.arraycopy(commands, 0, newCmdAtts, 0, i);
            commands = newCmdAtts;
            newCmdAtts = null;
        }

        int pointSize = cursPoints.size();
        float[] xyPoints = new float[cursPoints.size()];

        for (int j = 0; j < pointSize; ++j) {
            xyPoints[j] = ((Float) cursPoints.get(j)).floatValue();
        }

        sl.setPath(commands, xyPoints);
        if (bClosePath) {
            sl.setClosed(true);
        }

    }

    /**
     * An empty token is stored as 0.
     */
    private void flushNumber(StringBuffer sb, IntList il) {
        int count = sb.length();
        if (count == 0) {
            sb.append('0');
            ++count;
        }

        il.add(NumberParser.parseInt(sb.toString(), 0));
        sb.setLength(0);
    }

    private void emitPathCommand(StringBuffer buf, int argRequired, String cmd, ArrayList args, GeneralPath gp,
                                 ArrayList curPoints, boolean isEndPath) {
        int count = buf.length();
        // An empty token counts as "0", so a command letter that directly follows another letter
        // still adds one argument.
        if (count == 0) {
            buf.append('0');
            ++count;
        }

        args.add(buf.toString());
        // Arguments are consumed in groups as they arrive, so repeated pairs after one letter draw
        // repeated segments: "l10,10,20,20" gives two lineTo calls. Surplus arguments stay in args
        // for the next call.
        if (args.size() >= argRequired) {
            float lastX;
            int inputIndex;
            float[] lastPoint;
            if (!"moveto".equalsIgnoreCase(cmd) && !"rmoveto".equalsIgnoreCase(cmd)) {
                if (!"lineto".equalsIgnoreCase(cmd) && !"rlineto".equalsIgnoreCase(cmd)) {
                    if ("curveto".equalsIgnoreCase(cmd) || "rcurveto".equalsIgnoreCase(cmd)) {
                        int endX = NumberParser.parseInt((String) args.get(0), 0);
                        int endY = NumberParser.parseInt((String) args.get(1), 0);
                        int ctrlX1 = NumberParser.parseInt((String) args.get(2), 0);
                        int ctrlY1 = NumberParser.parseInt((String) args.get(3), 0);
                        int ctrlX2 = NumberParser.parseInt((String) args.get(4), 0);
                        int ctrlY2 = NumberParser.parseInt((String) args.get(5), 0);
                        if ("rcurveto".equalsIgnoreCase(cmd)) {
                            // Relative commands add the last recorded point to every pair, control
                            // points included, and the sums are truncated to int. With a last
                            // point of (100,50), "r10,-20" goes to (110,30). A relative command
                            // issued before any point is recorded fails on the empty list.
                            lastPoint = (float[]) curPoints.get(curPoints.size() - 1);
                            lastX = lastPoint[0];
                            float lastY = lastPoint[1];
                            endX = (int) ((float) endX + lastX);
                            endY = (int) ((float) endY + lastY);
                            ctrlX1 = (int) ((float) ctrlX1 + lastX);
                            ctrlY1 = (int) ((float) ctrlY1 + lastY);
                            ctrlX2 = (int) ((float) ctrlX2 + lastX);
                            ctrlY2 = (int) ((float) ctrlY2 + lastY);
                        }

                        // The arguments follow GeneralPath.curveTo order whatever their names say.
                        // The first two pairs are control points and the third pair is the end
                        // point, so the third pair is what curPoints records as the new current
                        // point.
                        gp.curveTo(endX, endY, ctrlX1, ctrlY1, ctrlX2, ctrlY2);
                        curPoints.add(new float[]{(float) ctrlX2, (float) ctrlY2});
                        inputIndex = 0;
                        removeCurvePoints(args, inputIndex);
                    }
                } else {
                    int sx = NumberParser.parseInt((String) args.get(0), 0);
                    int sy = NumberParser.parseInt((String) args.get(1), 0);
                    if ("rlineto".equalsIgnoreCase(cmd)) {
                        lastPoint = (float[]) curPoints.get(curPoints.size() - 1);
                        lastX = lastPoint[0];
                        float lastY = lastPoint[1];
                        sx = (int) ((float) sx + lastX);
                        sy = (int) ((float) sy + lastY);
                    }

                    gp.lineTo(sx, sy);
                    curPoints.add(new float[]{(float) sx, (float) sy});
                    inputIndex = 0;
                    removePoint(args, inputIndex);
                }
            } else {
                int sx = NumberParser.parseInt((String) args.get(0), 0);
                int sy = NumberParser.parseInt((String) args.get(1), 0);
                if ("rmoveto".equalsIgnoreCase(cmd)) {
                    lastPoint = (float[]) curPoints.get(curPoints.size() - 1);
                    lastX = lastPoint[0];
                    float lastY = lastPoint[1];
                    sx = (int) ((float) sx + lastX);
                    sy = (int) ((float) sy + lastY);
                }

                gp.moveTo(sx, sy);
                curPoints.add(new float[]{(float) sx, (float) sy});
                inputIndex = 0;
                removePoint(args, inputIndex);
            }
        }

        // Once an 'x' is seen, isEndPath stays true, so this emit and every later one closes the
        // current subpath.
        if (isEndPath) {
            gp.closePath();
        }

        buf.setLength(0);
    }

    private void removePoint(ArrayList args, int v) {
        args.remove(v);
        args.remove(v);
    }

    private void removeCurvePoints(ArrayList args, int v) {
        removePoint(args, v);
        removePoint(args, v);
        removePoint(args, v);
    }

    // Reads the attributes of a shadow element into the shape's shadow attributes.
    private void parseShadowEffect(XmlPullParser xpp, boolean hasAlpha, ShapeObject shape) {
        String type = xpp.getAttributeValue("type");
        int matrix = 0;
        // Any other or missing type leaves matrix at 0.
        if ("perspective".equalsIgnoreCase(type)) {
            matrix = 2;
        } else if ("double".equalsIgnoreCase(type)) {
            matrix = 1;
        } else if ("emboss".equalsIgnoreCase(type)) {
            matrix = 5;
        }

        String origin = xpp.getAttributeValue("origin");
        float[] fOrigin = new float[2];
        // A single origin value sets x and leaves y at 0, and a missing origin leaves both at 0.
        // The origin is later passed scaled by 65536.
        if (origin != null) {
            float[] matrix2 = ColorParser.parseFloats(origin, ',');
            fOrigin[0] = matrix2[0];
            if (matrix2.length > 1) {
                fOrigin[1] = matrix2[1];
            } else {
                fOrigin[1] = 0.0F;
            }
        }

        int[] dist = new int[4];
        String offset = xpp.getAttributeValue("offset");
        float[] vsW;
        if (offset != null) {
            vsW = ColorParser.parseFloats(offset, ',');
            if (vsW.length == 2) {
                // Only the two-value form is unit-checked. A trailing "mm" converts millimetres to
                // points at 28.346457 per cm, so a value of 5 becomes 14.17 and is stored as 14.
                // Every other value is used as parsed and truncated.
                if (offset.endsWith("mm")) {
                    vsW[0] = vsW[0] / 10.0F * 28.346457F;
                    vsW[1] = vsW[1] / 10.0F * 28.346457F;
                }

                dist[0] = (int) vsW[0];
                dist[1] = (int) vsW[1];
            } else if (vsW.length == 1) {
                dist[0] = (int) vsW[0];
            }
        } else if (type == null) {
            // Without an offset, only an untyped shadow gets the default distance of 2,2. A typed
            // shadow keeps 0,0.
            dist[0] = 2;
            dist[1] = 2;
        }

        String offset2 = xpp.getAttributeValue("offset2");
        if (offset2 != null) {
            vsW = ColorParser.parseFloats(offset2, ',');
            if (vsW.length == 1) {
                dist[2] = (int) vsW[0];
            } else if (vsW.length == 2) {
                dist[2] = (int) vsW[0];
                dist[3] = (int) vsW[1];
            }
        }

        float[] shadowMatrix = null;
        // The matrix is read only for perspective shadows and must have at least four values. The
        // fifth and sixth are used only when exactly six are given.
        if (matrix == 2) {
            String matrixStr = xpp.getAttributeValue("matrix");
            if (matrixStr != null) {
                float[] values = ColorParser.parseFloats(matrixStr, ',');
                shadowMatrix = new float[6];
                shadowMatrix[0] = (float) this.toFixed16(values[0]);
                shadowMatrix[1] = (float) this.toFixed16(values[1]);
                shadowMatrix[2] = (float) this.toFixed16(values[2]);
                shadowMatrix[3] = (float) this.toFixed16(values[3]);
                if (values.length == 6) {
                    shadowMatrix[4] = (float) this.toFixed16(values[4]);
                    if (values[5] != 0.0F) {
                        if (values[3] != 32768.0F && !((double) values[3] == 0.5D)) {
                            shadowMatrix[5] = -16.0F;
                        } else {
                            shadowMatrix[5] = -8.0F;
                        }
                    }
                }
            }
        }

        int[] info;
        // Shape type 20 with a perspective shadow skips the converter and uses kind 13 with zero
        // distances.
        if (shape.getShapeType() == 20 && matrix == 2) {
            info = new int[3];
            info[0] = 13;
        } else {
            info = ShadowConverter.toShadowInfo(matrix, dist[0], dist[1], dist[2], dist[3],
                    (int) (fOrigin[0] * 65536.0F), (int) (fOrigin[1] * 65536.0F), shadowMatrix);
        }

        String opacity = xpp.getAttributeValue("opacity");
        float opacityValue = 0.0F;
        if (opacity != null) {
            // A trailing "f" marks a 16.16 fraction, so "32768f" gives 0.5. Without it the value
            // is read as a plain fraction.
            if (opacity.endsWith("f")) {
                opacityValue = NumberParser.parseFloat(opacity.substring(0, opacity.length() - 1), 32768.0F) / 65536.0F;
            } else {
                opacityValue = NumberParser.parseFloat(opacity, 0.5F);
            }
        }

        String color = xpp.getAttributeValue("color");
        Color colorObject = ColorParser.parseColor(color, null);
        // When the colour does not resolve directly, a value containing a parenthesis is resolved
        // by ObjectLayouter against white, or against the colour held in name when the value
        // mentions lineOrFill. Anything else becomes mid grey.
        if (colorObject == null) {
            if (color != null && color.indexOf("(") != -1) {
                Color fillClr = Color.WHITE;
                if (name != null && color.contains("lineOrFill")) {
                    fillClr = ColorParser.parseColor(name, Color.WHITE);
                }

                colorObject = ObjectLayouter.resolveColor(color, fillClr);
            } else {
                colorObject = ColorUtil.getColor(128, 128, 128);
            }
        }

        boolean bOn = BitFlags.parseBoolean(xpp.getAttributeValue("on"), false);
        boolean obscured = BitFlags.parseBoolean(xpp.getAttributeValue("obscured"), false);
        int shadow = info[0];
        // Shadow attributes are written only for kinds 0 to 20. Each ListFormatUtil call returns
        // the index the next call builds on, and only the last one is stored on the shape.
        if (shadow >= 0 && shadow <= 20) {
            int attLibIndex = shape.getShadowAttLib();
            int attrRow = shape.getShadowAttRow();
            AttrTable attTable = this.document.getBinder().getAttrTable();
            if (shadow < 20) {
                // An opacity of 0, whether absent or given, writes 255. Any other value is scaled
                // to 0..255 and truncated, so 0.5 gives 127.
                attLibIndex = ListFormatUtil.setShadow(attTable, attrRow, bOn, shadow, info[1], info[2], -1, colorObject,
                        opacityValue == 0.0F ? 255 : (int) (opacityValue * 255.0F));
            } else if (!hasAlpha) {
                // Kind 20 changes only the type, and only when hasAlpha is false. obscured is
                // written only when true and is never cleared here.
                attLibIndex = ListFormatUtil.setShadowType(attTable, attrRow, attLibIndex, shadow);
            }

            if (obscured) {
                attLibIndex = ListFormatUtil.setShadowObscured(attTable, attrRow, attLibIndex, obscured);
            }

            if (shape.getObjectType() == 2 && shadowMatrix != null && shadowMatrix.length == 6 && (double) shadowMatrix[1] == 46340.0D
                    && (double) shadowMatrix[3] == 32768.0D && (double) shadowMatrix[5] == -8.0D) {
                attLibIndex = ListFormatUtil.setShadowScale(attTable, attrRow, attLibIndex, 0.5F);
            }

            // Kind 19 with a negative y entry uses its magnitude as the scale: a [3] of -32768
            // gives 0.5. Kind 2 scales relative to 0.5: a [3] of 49152 is 0.75 and gives a scale
            // of 1.5, while exactly 0.5 leaves the scale unchanged.
            if (shadow == 19 && shadowMatrix != null && shadowMatrix[0] > 0.0F && shadowMatrix[1] == 0.0F && shadowMatrix[2] == 0.0F
                    && shadowMatrix[3] < 0.0F) {
                attLibIndex = ListFormatUtil.setShadowScale(attTable, attrRow, attLibIndex, shadowMatrix[3] / -65536.0F);
            } else if (shadow == 2 && shadowMatrix != null && shadowMatrix[0] == 0.0F && shadowMatrix[2] == 0.0F && shadowMatrix[3] > 0.0F) {
                float radiuszoom = shadowMatrix[3] / 65536.0F;
                if (radiuszoom != 0.5D) {
                    attLibIndex = ListFormatUtil.setShadowScale(attTable, attrRow, attLibIndex, radiuszoom / 0.5F);
                }
            }

            // Kinds 10, 11, 14, 15 and 18 leave the origin unset. Kind 8 writes it negated.
            if (shadow != 10 && shadow != 11 && shadow != 14 && shadow != 15 && shadow != 18) {
                attLibIndex = ListFormatUtil.setShadowOriginX(attTable, attrRow, attLibIndex, shadow == 8
                        ? -1.0F * fOrigin[0] : fOrigin[0]);
                attLibIndex = ListFormatUtil.setShadowOriginY(attTable, attrRow, attLibIndex, shadow == 8
                        ? -1.0F * fOrigin[1] : fOrigin[1]);
            }

            shape.setShadowAttLib(attLibIndex);
        }
    }

    // Maps common fractions to 16.16 fixed-point values; other values are truncated.
    private int toFixed16(float value) {
        // Values already written as 16.16 integers pass through unchanged, so 32768 stays 32768.
        // Fractions not listed are truncated, so 0.3 becomes 0.
        if ((double) value == 0.5D) {
            return 32768;
        } else if ((double) value == -0.5D) {
            return -32768;
        } else if ((double) value == -1.0D) {
            return -65536;
        } else if ((double) value == 0.75D) {
            return 49152;
        } else {
            return (double) value == 1.25D ? 81920 : (int) value;
        }
    }

	/**
	 * 解析读取ClientData
	 * 
	 * @param parser
	 * @param shape
	 * @throws Exception
	 */
	private void parseClientData(XmlPullParser parser,ShapeObject shape) throws NumberFormatException,Exception {
		int cellRow = -1;// Row
		int cellColumn = -1; //column
		int moveWithCells = 0;
		int sizeWithCells = 0;
		int cellVisible = 0;// Visible
		int ta = 0;
		int shjust = 0;
		
		SolidContentInterface userdata = shape.getDataByPointer();
		MacroComponentContainer controlable = null;
		int controlType = -1;
		if(userdata!=null&&userdata instanceof MacroComponentContainer){
			controlable = (MacroComponentContainer) userdata;
			controlType = controlable.getControlType();
		}
		boolean isControlObj = controlable!=null && controlType!=-1 ;
    	
		// 3: end tag, 2: start tag, 4: text
		while (parser.next() != 3
				|| !parser.equalsName("ClientData")) {
			if (parser.getEventType() == 2) {
				String uri = parser.getNameINS();
				if("Row".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String row = parser.getText();
						cellRow = NumberParser.parseInt(row, -1);
					}
					continue;
				}
				if("Column".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String col = parser.getText();
						cellColumn = NumberParser.parseInt(col, -1);
					}
					continue;
				}
				if("MoveWithCells".equalsIgnoreCase(uri)){
					moveWithCells = 1;
					continue;
				}
				if("SizeWithCells".equalsIgnoreCase(uri)){
					sizeWithCells = 1;
					continue;
				}
				if("Visible".equalsIgnoreCase(uri)){
					cellVisible = 1;
					continue;
				}
				if("TextHAlign".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String alnType = parser.getText();
						// Unknown text keeps the previous value, 0 by default.
						if("Left".equalsIgnoreCase(alnType)){
							ta = 0;
						}else if("Center".equalsIgnoreCase(alnType)){
							ta = 1;
						}else if("Right".equalsIgnoreCase(alnType)){
							ta = 2;
						}else if("Justify".equalsIgnoreCase(alnType)){
							ta = 3;
						}else if("Distributed".equalsIgnoreCase(alnType)){
							ta = 4;
						}
					}
					continue;
				}
				if("TextVAlign".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String alnType = parser.getText();
						if("Top".equalsIgnoreCase(alnType)){
							shjust = 0;
						}else if("Center".equalsIgnoreCase(alnType)){
							shjust = 1;
						}else if("Bottom".equalsIgnoreCase(alnType)){
							shjust = 2;
						}else if("Justify".equalsIgnoreCase(alnType)){
							shjust = 3;
						}else if("Distributed".equalsIgnoreCase(alnType)){
							shjust = 4;
						}
					}
					continue;
				}
				if("Anchor".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String a = parser.getText();
						if (a != null && a.length() > 0) {
							// From、fromX、FromY、To、toX、ToY:L,T,R,B
							float[] addingBase = ColorParser.parseFloats(a,',');
							// Needs exactly eight values: start column, column offset, start row,
							// row offset, then the same four for the end. Any other count leaves
							// the position unset.
							if(addingBase != null&& addingBase.length==8){
								
								if(shape.isComposite()){
									// Group members store the anchor in the reader's group map
									// keyed by object ID, reusing an existing entry so that later
									// fields overwrite it.
									if(this.reader.groupData.anchors==null){
										this.reader.groupData.anchors = new HashMap();
									}
									int shapeId = shape.getObjectID();
									AnchorGeometry anchor = (AnchorGeometry)this.reader.groupData.anchors.get(shapeId);
									if(anchor==null){
										anchor = new AnchorGeometry();
									}
									anchor.startColumn=(int)addingBase[0]; // Column
									anchor.startCellHorScale=addingBase[1]; //col offset
									anchor.startRow=(int)addingBase[2]; //Row
									anchor.startCellVerScale=addingBase[3]; // Row offset						
									
									anchor.endColumn=(int)addingBase[4];
									anchor.endCellHorScale=addingBase[5];
									anchor.endRow=(int)addingBase[6];
									anchor.endCellVerScale=addingBase[7];
									this.reader.groupData.anchors.put(shapeId, anchor);
									
								}else{
									shape.setStartColumn((int)addingBase[0]); // Column
									shape.setStartCellHorScale(addingBase[1]); //col offset
									shape.setStartRow((int)addingBase[2]); //Row
									shape.setStartCellVerScale(addingBase[3]); // Row offset
									
									shape.setEndColumn((int)addingBase[4]);
									shape.setEndCellHorScale(addingBase[5]);
									shape.setEndRow((int)addingBase[6]);
									shape.setEndCellVerScale(addingBase[7]);
								}
								// 设置shape的位置已经确定。
								shape.setHide(3);
							}
						}
					}
					continue;
				}
				if ("FmlaPict".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String a1Ref = parser.getText();
						CellRange rangeRef = cellRefParser.parseRange(a1Ref, this.sheet);
						if (rangeRef != null) {
							int r1 = rangeRef.startRow;
							int c1 = rangeRef.startColumn;
							int r2 = rangeRef.endRow;
							int c2 = rangeRef.endColumn;
							// A single-cell reference has no end, so the range collapses to its
							// start cell.
							if (r2 < 0) {
								r2 = r1;
							}
							if (c2 < 0) {
								c2 = c1;
							}
							SpreadsheetView sheetview = this.sheet.getSheet();
							int sheindex = this.sheet.getIndex();
							// A sheet-qualified reference targets that sheet. Otherwise the
							// shape's own sheet is used.
							if (rangeRef.sheetName.length() > 0) {
								sheindex = sheetview.indexOfSheetName(rangeRef.sheetName);
							}

							int externalId = shape.getDataPointer();
							// Any previous data at the pointer is announced before the shape's
							// data is replaced. Negative pointers and Integer.MAX_VALUE are
							// skipped.
							if (externalId >= 0 && externalId != Integer.MAX_VALUE) {
								this.document.fireChange(48, externalId);
							}
							String curSheName = sheetview.getName();
							// 读取控件
							LinkedContent fc = new FormControlShape(this.reader.book, curSheName, sheindex, r1, c1, r2, c2);
							fc.setType(9);
							SheetViewport range = new LinkRange(this.reader.book, curSheName, sheindex, r1, c1, r2,c2);
							range.setContent(fc);
							range.setLinked(true);

							shape.setDataByPointer((SolidContentInterface) range);
							shape.setObjectType(9);

						}

					}

					continue;
				}

				if ("checked".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String a1Ref = parser.getText();
						if (isControlObj && (controlType == 2 || controlType == 4)) {
							// Only "1" and "2" mean selected. Any other text, including "0",
							// deselects.
							if(!"1".equalsIgnoreCase(a1Ref) && !"2".equalsIgnoreCase(a1Ref)){
								controlable.setProperty("selected", Boolean.FALSE);
							}else{
								controlable.setProperty("selected", Boolean.TRUE);
							}
						}
					}
					continue;
				}
				
				if ("FmlaMacro".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String a1Ref = parser.getText();

						if(ColorParser.hasText(a1Ref)){
							// eg：'[vae输入范围]'!defind- 
							int index = a1Ref.indexOf("!");
							// Drops the workbook or sheet prefix up to the first "!", e.g.
							// "'Book'!Macro1" becomes "Macro1". A trailing "!" with nothing after
							// it keeps the whole text.
							if(index!=-1 && a1Ref.length()>index+1){
								a1Ref = a1Ref.substring(index+1);
							}
							if (isControlObj) {
								controlable.setProperty("onAction", a1Ref);
							}
						}
					}
					continue;
				}

				if ("FmlaLink".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String a1Ref = parser.getText();
						if(!ColorParser.hasText(a1Ref) || !isControlObj){
							// This continue goes back to the outer loop, so non-controls and blank
							// links are ignored.
							continue;
						}
						
						if (controlType == 2 || controlType == 4 || controlType == 7 || controlType == 8) {
                            controlable.setProperty("linkedCell", a1Ref);
							
						}else if (controlType == 6 || controlType == 5) {
							controlable.setProperty("linkedCell", a1Ref);
							controlable.setProperty("formMode", true);
						}
					}
					continue;
				}

				if ("FmlaRange".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (!ColorParser.hasText(val)
								|| !isControlObj || (controlType != 6 && controlType != 5)) {
							continue;
						}
						
						String fmlarangevalue = null;
						String lastfmlarangeval = null;
												
						// Only a two-part "X:Y" text is rebuilt. Anything else, or an end that
						// fails to parse, falls back to storing the raw text.
						if (val.contains(":")) {
							String[] values = val.split(":");
							if (values != null && values.length == 2) {
								SheetModel2 sheetModel = shape.getCellObjectSheet().getBinder().getView().getActiveSheet();
								CellRange r = CellReferenceParser.parse(values[0], sheetModel);
								if (r != null) {
									int r1 = r.startColumn;
									int c1 = r.startRow;
									fmlarangevalue = SheetUtils.getRefText(0, 0, r1, c1, 1, 1,true,absoluteRefs);

									if (ColorParser.hasText(fmlarangevalue)) {
										r = CellReferenceParser.parse(values[1], sheetModel);
										if (r != null) {
											r1 = r.startColumn;
											c1 = r.startRow;
											lastfmlarangeval = SheetUtils.getRefText(0, 0, r1, c1, 1,1, true,absoluteRefs);
											
										}
									}
								}
							}
						}
						// Without absoluteRefs the text is stored unchanged, even if it was
						// rebuilt above.
						if(absoluteRefs ){
							if(ColorParser.hasText(fmlarangevalue) && ColorParser.hasText(lastfmlarangeval)){
								// 转换成绝对绝单元格表达式A1:B2
								controlable.setProperty("listFillRange", fmlarangevalue.concat(":").concat(lastfmlarangeval));
							}else{
								controlable.setProperty("listFillRange", val);
							}
						}else{
							controlable.setProperty("listFillRange", val);
						}
					}
					continue;
				}
				
				

				if ("DropLines".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj && controlType == 6) {
							// Integer.parseInt throws NumberFormatException on non-integer text,
							// and that ends the whole parse. The same holds for Min, Max, Inc and
							// page.
							controlable.setProperty("maximumRowCount", Integer.parseInt(val));
						}
					}
					continue;
				}
				
				if ("SelType".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj && controlType == 5) {
							int selmode = -1;
							if("Single".equalsIgnoreCase(val)){
								selmode = 0;
							}else if("Multi".equalsIgnoreCase(val)){
								selmode = 1;
							}else if("extend".equalsIgnoreCase(val)){
								selmode = 2;
							}

							if(selmode!=-1){
								controlable.setProperty("selectionMode", selmode);
							}
						}
					}
					continue;
				}
				
				if ("Min".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj) {
							if(controlType == 7){
								controlable.setProperty("minimumValue", Integer.parseInt(val));
								
							}else if(controlType == 8){
								controlable.setProperty("minimum", Integer.parseInt(val));
							}
							
						}
					}
					continue;
				}
				
				if ("Max".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj) {
							if(controlType == 7){
								controlable.setProperty("maximumValue", Integer.parseInt(val));
								
							}else if(controlType == 8){
								controlable.setProperty("maximum", Integer.parseInt(val));
							}
							
						}
					}
					continue;
				}
				
				if ("Inc".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj) {
							if(controlType == 7){
								controlable.setProperty("increment", Integer.parseInt(val));
								
							}else if(controlType == 8){
								controlable.setProperty("unitIncrement", Integer.parseInt(val));
							}
							
						}
					}
					continue;
				}
				
				if ("page".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj && 
								(controlType == 8 || controlType == 5 || controlType == 6) ) {
							  controlable.setProperty("blockIncrement", Integer.parseInt(val));
						}
					}
					continue;
				}

				if ( "val".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj && (controlType == 7 || controlType == 8 )) {
							  // Parsed as a float and then truncated, e.g. "3.7" becomes 3.
							  controlable.setProperty("value", (int)Float.parseFloat(val));
						}
					}
					continue;
				}

			}
		}

		if(shape.getObjectType() == 10){ // cell comment
			if(this.styleMap == null) {
				this.styleMap = new HashMap();
			}
			// The horizontal alignment is remembered per comment object ID, even when Row or
			// Column is missing.
			this.styleMap.put(shape.getObjectID(), ta);
			
			
			// The comment cell is only set when both Row and Column were present and parsed. A
			// missing or non-numeric value leaves -1.
			if (cellRow != -1 && cellColumn != -1) {
					shape.setCommentColumn(cellColumn);
					shape.setCommentRow(cellRow);
				    // A hidden comment that is still at hide 0 had no Anchor read for it, since
				    // Anchor sets hide 3. Such a comment is selected in view 22 and forced
				    // visible. A hidden comment with an anchor stays hidden.
				    if (cellVisible == 0) {
						shape.setCommentVisible(0);
						int hideShape = shape.getHide();
						if (hideShape == 0) {
							ShapeView shapeView = (ShapeView) shape.getCellObjectSheet().getBinder().getController().getViewManager()
									.getView(22, null);
							shape.setSelected(shapeView, true);
							shape.setCommentVisible(1);
						} 
				    }else{
						shape.setCommentVisible(1);
					}
					// Cleared for comments only after visibility has been decided, overriding the
					// 3 set by Anchor.
					shape.setHide(0);
				}
		}else if(shape.getObjectType() == 7 ) {
			
			int val = shape.getTextAttLib();
			val = CellAttributes.withHorizontalAlign(shape.getShareAttLib(), shape.getTextAttRow(),val, ta);
			
			val = CellAttributes.withVerticalAlign(shape.getShareAttLib(), shape.getTextAttRow(), val, shjust); //水平、垂直对其方式设置
			shape.setTextAttLib(val);
			
		}else if(shape.getObjectType() == 8 && isControlObj && controlType == 11){
			
			// Justify and Distributed (3 and 4) set no property and leave the control's current
			// alignment.
			if(ta==1){
				controlable.setProperty("horizontalAlignment", 0);
			}else if(ta==0){
				controlable.setProperty("horizontalAlignment", 2);
			}else if(ta==2){
				controlable.setProperty("horizontalAlignment", 4);
			}
			
			if(shjust==1){
				controlable.setProperty("verticalAlignment", 0);
			}else if(shjust==0){
				controlable.setProperty("verticalAlignment", 1);
			}else if(shjust==2){
				controlable.setProperty("verticalAlignment", 3);
			}
			
		}
		
		// Both flags are presence-only, so the stored value is 0, 1 or 2.
		shape.setCellPosition(moveWithCells + sizeWithCells);
	}

	/**
	 * 根据文件头部的字节获取对象的类型
	 * 
	 * @param fileName
	 * @return
	 */
	private int detectObjectType(String fileName) {
		RandomAccessFile file = null;
		int dataLen = -1;
		int[] buffer = null;
		try {
			file = new RandomAccessFile(fileName, "r");
			// The byte at offset 0x3c gives the length of the signature that follows it. The
			// lookup below branches on that length first and then on the leading bytes.
			file.seek(0x3c);
			dataLen = file.readUnsignedByte();
			// One extra slot is allocated. If the read stops early, the unread slots stay 0 but
			// dataLen is already set, so the lookup still runs on them.
			buffer = new int[dataLen + 1];
			for (int i = 0; i < dataLen; i++) {
				buffer[i] = file.readUnsignedByte();
			}
		} catch (Exception readEx) {
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception clex) {
				}
			}
		}

		// An unopenable file, or one too short to reach the length byte, yields 0. A signature
		// that matches no branch yields -1.
		if (dataLen == -1 || buffer == null) {
			return 0;
		}

		if (dataLen == 8) {
			if (buffer[0] == 0x44) {
				return 0;
			} else if (buffer[0] == 0x84) {
				return 41;
			}
		} else if (dataLen == 9) {
			if (buffer[0] == 0x44) {
				return 8;
			} else if (buffer[0] == 0xc) {
				return 19;
			}
		} else if (dataLen == 10) {
			if (buffer[0] == 0x44) {
				return 22;
			} else if (buffer[0] == 0x84) {
				if (buffer[1] == 0x6F) {
					return 11;
				} else if (buffer[1] == 0x11) {
					return 20;
				} else if (buffer[1] == 0x63) {
					return 33;
				}
			}
		} else if (dataLen == 11) {
			if (buffer[0] == 0x8c) {
				return 6;
			} else if (buffer[0] == 0x44) {
				return 14;
			} else if (buffer[0] == 0x84) {
				return 43;
			}
		} else if (dataLen == 12) {
			if (buffer[0] == 0xc) {
				return 25;
			} else if (buffer[0] == 0x44) {
				if (buffer[1] == 0x6e) {
					if (buffer[2] == 0x78) {
						return 3;
					} else if (buffer[2] == 0xa7) {
						return 16;
					}
				} else if (buffer[1] == 0x8c) {
					if (buffer[5] == 0xcc) {
						return 1;
					} else if (buffer[5] == 0xac) {
						return 40;
					}
				} else if (buffer[1] == 0x8e) {
					if (buffer[2] == 0x66) {
						return 5;
					} else if (buffer[2] == 0x61) {
						return 28;
					} else if (buffer[2] == 0x19) {
						return 36;
					}
				}
			} else if (buffer[0] == 0x84) {
				return 27;
			} else if (buffer[0] == 0x8c) {
				if (buffer[1] == 0x8f) {
					if (buffer[2] == 0x19) {
						return 4;
					} else if (buffer[2] == 0x89) {
						return 12;
					}
				} else if (buffer[1] == 0x61) {
					return 10;
				}
			}
		} else if (dataLen == 13) {
			if (buffer[0] == 0x4) {
				if (buffer[1] == 0x82) {
					return 34;
				} else if (buffer[1] == 0x12) {
					return 35;
				}
			} else if (buffer[0] == 0xc) {
				return 17;
			} else if (buffer[0] == 0x44) {
				if (buffer[1] == 0x6e) {
					if (buffer[2] == 0x17) {
						return 2;
					} else if (buffer[2] == 0x87) {
						return 24;
					}
				} else if (buffer[1] == 0x2) {
					return 23;
				} else if (buffer[1] == 0x8c) {
					return 32;
				} else if (buffer[1] == 0x7e) {
					return 39;
				}
			} else if (buffer[0] == 0x84) {
				if (buffer[1] == 0x7f) {
					if (buffer[7] == 0x93) {
						return 15;
					} else if (buffer[7] == 0x43) {
						return 29;
					}
				} else if (buffer[1] == 0x11) {
					return 31;
				} else if (buffer[1] == 0x6f) {
					return 38;
				}
			} else if (buffer[0] == 0x8c) {
				if (buffer[1] == 0x8f) {
					return 13;
				} else if (buffer[1] == 0x1f) {
					return 21;
				} else if (buffer[1] == 0xf) {
					return 30;
				}
			}
		} else if (dataLen == 14) {
			if (buffer[0] == 0x4) {
				return 18;
			} else if (buffer[0] == 0x44) {
				if (buffer[1] == 0x6e) {
					return 37;
				} else if (buffer[1] == 0x7e) {
					return 42;
				}
			} else if (buffer[0] == 0x4c) {
				return 26;
			} else if (buffer[0] == 0x84) {
				if (buffer[1] == 0x7f) {
					return 7;
				} else if (buffer[1] == 0x63) {
					return 9;
				}
			} else if (buffer[0] == 0x8c) {
				return 47;
			}
		} else if (dataLen == 15) {
			if (buffer[0] == 0x44) {
				if (buffer[1] == 0x60) {
					return 44;
				} else if (buffer[1] == 0x8c) {
					return 45;
				}
			} else if (buffer[0] == 0xc) {
				return 46;
			}
		}

		return -1;
	}

	/**
	 * 将名字中的转义字符转义 (客户编码转Unicode)
	 * 
	 * @param str
	 * @param name
	 * @param shp
	 */
	private void setEscapedName(String str, String name, ISolidObject shp) {
		// Only document type 27 gets this decoding. For any other type, or an empty str or name,
		// the shape's name is left untouched.
		if (this.docType == 27  && str != null && str.length() > 0 && name != null && name.length() > 0) {
			// 客户端的空格是_x0020_
			if(str.indexOf("_x0020_") != -1){
				str = str.replaceAll("_x0020_", " ");
			}
			// Names of seven characters or fewer only get the space decoding above.
			if (str.length() > 7) {
				char ch = str.charAt(5);
				// 首字符的编码形式为_x003?_或_x002e_
				if (str.substring(0, 5).equalsIgnoreCase("_x003") && str.substring(6, 7).equalsIgnoreCase("_") && (ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F')) {
					// Keeps the single hex character as the first character, e.g. "_x0031_abc"
					// becomes "1abc".
					str = str.substring(5, 6) + str.substring(7);
				} else if (str.substring(0, 7).equalsIgnoreCase("_x002e_")) {
					str = '.' + str.substring(7);
				}
				String encodestring = "_x005f_";
				String tmp = str;
				int i = 0;
				IntList ks = new IntList();
				while (true) {
					// Positions are kept in terms of the original string. Each pass removes six
					// characters ("_x005f") from tmp, so adding size()*6 moves the index back to
					// where it was before the earlier removals.
					i = tmp.indexOf(encodestring) + ks.size() * 6;
					if (tmp.indexOf(encodestring) == -1) {
						// 循环结束
						break;
					}
					tmp = tmp.replaceFirst("_x005f", "");
					// An occurrence whose mapped index is exactly six past the previous one is
					// recorded as 0, and the removal loop below skips it.
					if (ks.size() != 0 && ks.get(ks.size() - 1) + 6 == i) {
						i = 0;
						ks.add(i);
					} else {
						ks.add(i);
					}
				}
				int off = 0;
				int in = 0;
				int siz = ks.size();
				for (int idx = 0; idx < siz; idx++) {
					in = ks.get(idx);
					if (idx > 0 && in != 0) {
						// Each earlier cut shifted the rest of the string six characters left, so
						// off*6 is subtracted from the recorded position. Entries recorded as 0
						// after the first are not cut.
						str = str.substring(0, in - off * 6) + str.substring(in + 6 - off * 6);
						off++;
					} else if (idx == 0 && in == 0) {
						str = "".equals(str.substring(6)) ? "" : str
								.substring(6);
						off++;
					}
				}
				ks = null;
				tmp = null;
				shp.setName(str);
				shp.setIsDefaultName(false);
			} else {
				shp.setName(str);
				shp.setIsDefaultName(false);
			}

		}
	}

	/*
	 * 单位转化：其他单位转换为pt
	 */
	public float toPoints(float var, String value, String unit) {
		// One inch gives 71.9989pt here, not exactly 72.
		float p = 71.9989f, pc = 12f;
		// p 表示一英寸的大小，约为72磅
		String property = value.substring(value.length() - 2); // 获取属性的值的单位
		// Only conversion to points is done. Any other target unit, or an unknown source unit,
		// returns var unchanged.
		if ("pt".equalsIgnoreCase(unit)) {
			if ("cm".equalsIgnoreCase(property))
				var = var * 28.346457f;
			else if ("mm".equalsIgnoreCase(property))
				var = var / 10.0f * 28.346457f;
			else if ("in".equalsIgnoreCase(property))
				var *= p;
			else if ("pt".equalsIgnoreCase(property))
				var = var;
			else if ("pc".equalsIgnoreCase(property))
				var *= pc;
			else if ("px".equalsIgnoreCase(property))
				var /= DlgUtility.POINT_TO_PIXEL;
		}
		return var;
	}

    private void applyToShapes(Object value, int mode, int start, int end) {
        int firstIndex;
        int lastIndex;
        if (this.currentShape != null) {
            firstIndex = this.currentShape.getStartRow(null);
            lastIndex = this.currentShape.getEndRow(null) - 1;
        } else {
            firstIndex = this.baseIndex;
            lastIndex = this.defaultTextLib;
        }
        long baseRef = ((FtRangeAttr) this.document.getAt(firstIndex, 0)).getStart(this.container);
        Object placeholder = null;
        // Narrow the row range to the rows that cover the offsets start and end
        for (int row = firstIndex; row <= lastIndex; row++) {
            FtRangeAttr range = (FtRangeAttr) this.document.getAt(row, 0);
            int startOffset = (int) (range.getStart(this.container) - baseRef);
            int endOffset = (int) (range.getEnd(this.container) - baseRef);
            if (endOffset > start) {
                if (startOffset <= start && endOffset >= start) {
                    firstIndex = row;
                }
                if (startOffset <= end && endOffset >= end) {
                    lastIndex = row;
                    break;
                }
            }
        }
        for (; lastIndex >= firstIndex; firstIndex++) {
            FtRangeAttr range = (FtRangeAttr) this.document.getAt(firstIndex, 0);
            if (!this.gradientInfo.isSkipped(range)) {
                int styleIndex = this.gradientInfo.getParagraphIndex(range);
                Paragraph para = (Paragraph) this.document.getAt(53, styleIndex);
                if (mode != 0 && !SprmUtil.hasSprm(range, -10, this.container)) {
                    // Give this range its own copy of the shared paragraph entries
                    AttributeSet2 set = new AttributeSet2(range.getRawAttributes(this.container));
                    int newIndex = this.document.rangeStart(53, 53);
                    ParagraphStub stub = (ParagraphStub) ((ParagraphStub) this.document.getAt(52, styleIndex)).clone();
                    stub.setId(++this.index);
                    this.document.setAt(52, newIndex, stub);
                    styleIndex = newIndex;
                    para = (Paragraph) para.clone();
                    this.document.setAt(53, styleIndex, para);
                    this.gradientInfo.setKind(set, (byte) 0);
                    this.gradientInfo.setParagraphIndex(set, styleIndex);
                    range.applyAttributes(set, this.document);
                }
                if (para != null) {
                    if (mode == 0) {
                        if (SprmUtil.hasSprm(range, -10, this.container) && para.isWrapped()) {
                            para.setWrapped(false);
                            this.document.setAt(53, styleIndex, para);
                        }
                    } else {
                        applyShapeProperty(mode, value, styleIndex, para, this.gradientInfo.getListLevel(range));
                    }
                }
            }
        }
    }

    private void applyShapeProperty(int mode, Object value, int styleIndex, Paragraph para, int extraValue) {
        if (mode == 1) {
            if (this.cacheList != null) {
                int intValue = (Integer) value;
                if (intValue == 65535 && para.isWrapped()) {
                    para.setWrapped(false);
                    para.setPictureName(null);
                }
                if (intValue >= 0 && intValue < this.cacheList.size()) {
                    para.setKind((byte) 23);
                    para.setWrapped(true);
                    para.setShowBullet(true);
                    para.setPictureName((String) this.cacheList.get(intValue));
                    this.document.setAt(53, styleIndex, para);
                }
            }
        } else if (para != null) {
            int[] values = (int[]) value;
            para.setKind(FormatUtils.toFormatCode((byte) values[0]));
            if (values[0] != 12 && values[0] != 10 && values[0] != 8) {
                para.setLevelFlags(getFlagBytes(true));
            } else {
                para.setLevelFlags(getFlagBytes(false));
            }
            if (!this.closedPath) {
                this.closedPath = true;
            }
            para.setStartNumber(values[1]);
            para.setText(getNumberDelimiters((short) values[0]));
            AttributeSet2 set = new AttributeSet2(para.getTabStops());
            para.setWrapped(false);
            set.removeAttribute(106);
            para.setTabStops(set.getRawAttributes(null));
            this.document.setAt(53, styleIndex, para);
        }
    }

    // Cached level text templates; the number goes into the empty slot
    private char[] getNumberDelimiters(short numberType) {
        switch (numberType) {
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 38:
                if (this.dotSuffix == null) {
                    this.dotSuffix = new char[2];
                    this.dotSuffix[1] = '.';
                }
                return this.dotSuffix;
            case 2:
            case 5:
            case 9:
                if (this.closeParenSuffix == null) {
                    this.closeParenSuffix = new char[2];
                    this.closeParenSuffix[1] = ')';
                }
                return this.closeParenSuffix;
            case 8:
            case 10:
            case 12:
                if (this.charBuffer == null) {
                    this.charBuffer = new char[3];
                    this.charBuffer[0] = '(';
                    this.charBuffer[2] = ')';
                }
                return this.charBuffer;
            case 13:
            case 16:
            case 18:
            case 19:
            case 26:
                if (this.plainSuffix == null) {
                    this.plainSuffix = new char[1];
                }
                return this.plainSuffix;
            default:
                if (this.dotSuffix == null) {
                    this.dotSuffix = new char[2];
                    this.dotSuffix[1] = '.';
                }
                return this.dotSuffix;
        }
    }

    private byte[] getFlagBytes(boolean first) {
        if (first) {
            if (this.binaryBuffer == null) {
                this.binaryBuffer = new byte[9];
                this.binaryBuffer[0] = 1;
            }
            return this.binaryBuffer;
        }
        if (this.dataBuffer == null) {
            this.dataBuffer = new byte[9];
            this.dataBuffer[0] = 2;
        }
        return this.dataBuffer;
    }

    public RowSpanElement createShape(DocumentModel model, DoorData data, int row, int col) {
        int styleId = ((AttrStyleManager) model.getAttrTable()).getAttributeIndex(-1, 268435468);
        RowSpanElement shape = new RowSpanElement(data, row, col, styleId, (short) 350);
        shape.attachToOwnSheet(model);
        return shape;
    }

    private void readTextLines(int lineCount, boolean flag) throws IOException {
        if (this.textBuffer == null) {
            this.textBuffer = new StringBuffer();
        } else {
            this.textBuffer.setLength(0);
        }
        if (this.bounds == null) {
            this.bounds = new IntList();
        } else {
            this.bounds.clear();
        }
        this.bounds.add(0);
        for (int pos = 0; pos < lineCount; pos = flag ? pos + 1 : pos + 2) {
            int code = flag ? this.charReader.readInt() : this.charReader.readUnsignedShort();
            if (code == 13) {
                this.textBuffer.append('\n');
                this.bounds.add(this.textBuffer.length());
            } else if (code == 10) {
                this.textBuffer.append('\u000b');
            } else {
                this.textBuffer.append((char) code);
            }
        }
        this.textBuffer.append('\n');
        this.bounds.add(this.textBuffer.length());
    }

    private void applyGeometry(String geometry, float[] offsets, ShapeObject shape) {
        ArcShape shapeByPointer = (ArcShape) shape.getShapeByPointer();
        if (geometry != null) {
            int[] coords = parsePathData(geometry, ',', true);
            if (coords != null) {
                int[] selected = {coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7], coords[16], coords[17]};
                if (selected != null && offsets != null && offsets.length == 2) {
                    ObjectLayouter.applyShapeTransform(shape, selected, (int) offsets[0], (int) offsets[1]);
                }
            } else {
                shapeByPointer.setArcBounds(2.0F * shape.getWidth(), 2.0F * shape.getHeight(), shape.getX(), shape.getHeight() + shape.getY());
            }
        } else {
            shapeByPointer.setArcBounds(2.0F * shape.getWidth(), 2.0F * shape.getHeight(), shape.getX(), shape.getHeight() + shape.getY());
        }
        shapeByPointer.initData(shape, 19);
        if (this.flipHorizontal || this.flipVertical) {
            shapeByPointer.flip(this.flipHorizontal, this.flipVertical);
            if (this.flipHorizontal) {
                shape.setHorizontalFlip(true);
            }
            if (this.flipVertical) {
                shape.setVerticalFlip(true);
            }
            this.flipHorizontal = false;
            this.flipVertical = false;
        }
    }

    private void applyLine(boolean flag, int[] coords, ShapeObject shape) {
        ConnectorShape2 shapeByPointer = (ConnectorShape2) shape.getShapeByPointer();
        shapeByPointer.setRotated(true);
        shapeByPointer.setAngle(shape.getRotateAngle());
        shapeByPointer.setHorizonFlip(shape.isHorizontalFlip());
        shapeByPointer.setVerticalFlip(shape.isVerticalFlip());
        float startX = shape.getX();
        float startY = shape.getY();
        float endX = shape.getX2();
        float endY = shape.getY2();
        // Keep a degenerate line from having zero width or height
        float offset = 0.05F * DlgUtility.POINT_TO_PIXEL;
        if (startX == endX) {
            endX += offset;
        }
        if (startY == endY) {
            endY += offset;
        }
        shapeByPointer.setStartPoint(startX, startY);
        shapeByPointer.setEndPoint(endX, endY);
        ObjectLayouter.applyMorphPoints(shapeByPointer, this.shapeType, coords, startX, startY, endX, endY);
        shapeByPointer.commitTo(shape);
    }

    protected void registerObject(int id, ISolidObject object) {
        if (this.columnCounter == null) {
            this.columnCounter = new IntObjectTable(11);
        }
        if (this.childList == null) {
            this.childList = new ArrayList<>();
        }
        int[] keys = this.columnCounter.keys();
        if (keys != null && keys.length > 0) {
            for (; this.columnCounter.containsKey(id); id++) {
            }
        }
        this.columnCounter.put(id, object.getObjectID());
        // Keep the id list sorted in ascending order
        if (this.childList.size() == 0) {
            this.childList.add(Integer.valueOf(id));
        } else {
            int pos = 0;
            int size = this.childList.size();
            if (pos < size) {
                if (id < ((Integer) this.childList.get(0)).intValue()) {
                    this.childList.add(0, Integer.valueOf(id));
                } else {
                    for (; pos < size && id > ((Integer) this.childList.get(pos)).intValue(); pos++) {
                    }
                    if (pos == size) {
                        this.childList.add(Integer.valueOf(id));
                    } else {
                        this.childList.add(pos, Integer.valueOf(id));
                    }
                }
            }
        }
    }

    private boolean isSupportedObject(ISolidObject object) {
        if (object == null) {
            return false;
        }
        int objectType = object.getObjectType();
        int typeCode = object.getShapeType();
        if (objectType != 1 && objectType != 7 && objectType != 23 && objectType != 10 && objectType != 18 && objectType != 28) {
            return false;
        }
        if (ObjectRenderUtil.isLineShapeType(typeCode) || ObjectRenderUtil.isConnectorType(typeCode, false) || object.isGroup() || typeCode == 500 || typeCode == 501) {
            return false;
        }
        return true;
    }

    private boolean parseShapeType(String ref, String typeAttr) {
        if (this.autoPosition) {
            typeAttr = "100";
            this.autoPosition = false;
        }
        if (typeAttr != null) {
            this.shapeType = NumberParser.parseInt(typeAttr, this.shapeType);
            return true;
        }
        if (ref != null && ref.indexOf("shapetype_") != -1) {
            this.shapeType = NumberParser.parseInt(ref.substring(ref.indexOf("shapetype_") + 10), this.shapeType);
            return true;
        }
        if (ref != null && ref.lastIndexOf(116) != -1) {
            this.shapeType = NumberParser.parseInt(ref.substring(ref.lastIndexOf(116) + 1), this.shapeType);
            if (this.shapeType == 24) {
                this.shapeType = 136;
            } else if (this.shapeType == 18) {
                this.shapeType = 59;
            } else if (this.shapeType == 751 && ref != null && ref.startsWith("#") && this.fontMap != null) {
                HashMap map = (HashMap) this.fontMap.get(ref.substring(1));
                if (map != null) {
                    String sptValue = (String) map.get("o:spt");
                    if (sptValue != null) {
                        this.shapeType = NumberParser.parseInt(sptValue, this.shapeType);
                    }
                }
            }
            return true;
        }
        if (ref != null && ref.startsWith("#") && this.fontMap != null) {
            HashMap map = (HashMap) this.fontMap.get(ref.substring(1));
            if (map != null) {
                String sptValue = (String) map.get("o:spt");
                if (sptValue != null) {
                    this.shapeType = NumberParser.parseInt(sptValue, this.shapeType);
                    return true;
                }
            }
        }
        return false;
    }

    private void parseShadow(XmlPullParser parser, ShapeObject shape) {
        if (this.docType != 28) {
            return;
        }
        ElbowConnector shapeByPointer = (ElbowConnector) shape.getShapeByPointer();
        if ("t".equalsIgnoreCase(parser.getAttributeValue("accentbar"))) {
            shapeByPointer.setExtendEnd(true);
        }
        String angleValue = parser.getAttributeValue("angle");
        int angleCode = 0;
        if ("30".equalsIgnoreCase(angleValue)) {
            angleCode = 1;
        } else if ("45".equalsIgnoreCase(angleValue)) {
            angleCode = 2;
        } else if ("60".equalsIgnoreCase(angleValue)) {
            angleCode = 3;
        } else if ("90".equalsIgnoreCase(angleValue)) {
            angleCode = 4;
        }
        if (angleCode != 0) {
            shapeByPointer.setBendAngle(angleCode);
        }
        String distanceValue = parser.getAttributeValue("distance");
        if (distanceValue != null) {
            shapeByPointer.setVerticalGap(ColorParser.parseLength(distanceValue, 0.0F));
        }
        String dropValue = parser.getAttributeValue("drop");
        if (dropValue != null) {
            int dropCode = 0;
            if ("top".equalsIgnoreCase(dropValue)) {
                dropCode = 0;
            } else if ("center".equalsIgnoreCase(dropValue)) {
                dropCode = 1;
            } else if ("bottom".equalsIgnoreCase(dropValue)) {
                dropCode = 2;
            }
            shapeByPointer.setExtraStyle(dropCode);
        }
        if ("t".equalsIgnoreCase(parser.getAttributeValue("dropauto"))) {
            shapeByPointer.setFixedEnds(true);
        }
        String gapValue = parser.getAttributeValue("gap");
        if (gapValue != null) {
            shapeByPointer.setHorizontalGap(ColorParser.parseLength(gapValue, 0.0F));
        }
        String lengthValue = parser.getAttributeValue("length");
        if (lengthValue != null) {
            shapeByPointer.setLimitDistance(ColorParser.parseLength(lengthValue, 0.0F));
        }
        if ("t".equalsIgnoreCase(parser.getAttributeValue("lengthspecified"))) {
            shapeByPointer.setUseLimit(true);
        }
        if ("t".equalsIgnoreCase(parser.getAttributeValue("minusx"))) {
            shapeByPointer.setReversedX(true);
        }
        if ("t".equalsIgnoreCase(parser.getAttributeValue("minusy"))) {
            shapeByPointer.setReversedY(true);
        }
        if ("f".equalsIgnoreCase(parser.getAttributeValue("textborder"))) {
            shapeByPointer.setShowOutline(false);
        }
    }

    private void parse3D(XmlPullParser parser, ShapeObject shape) {
        boolean on = false;
        if ("t".equalsIgnoreCase(parser.getAttributeValue("on"))) {
            on = true;
        }
        float skewAngle = -135.0F;
        String skewAngleValue = parser.getAttributeValue("skewangle");
        if (skewAngleValue != null) {
            skewAngle = ColorParser.parseNumber(skewAngleValue, 0.0F);
        }
        float skewAmount = 50.0F;
        String skewAmountValue = parser.getAttributeValue("skewamount");
        if (skewAmountValue != null) {
            skewAmount = ColorParser.parseNumber(skewAmountValue, 0.0F);
        }
        float lightX1 = 50000.0F;
        float lightY1 = 0.0F;
        float lightZ1 = 10000.0F;
        float lightX2 = -50000.0F;
        float lightY2 = 0.0F;
        float lightZ2 = 10000.0F;
        String lightPosition = parser.getAttributeValue("lightposition");
        String lightPosition2 = parser.getAttributeValue("lightposition2");
        if (lightPosition != null) {
            String[] parts = ColorParser.split(lightPosition, ',', 'n');
            if (parts != null) {
                if (parts.length == 3) {
                    lightX1 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], 50000.0F);
                    lightY1 = "n".equalsIgnoreCase(parts[1]) ? lightX1 : NumberParser.parseFloat(parts[1], 0.0F);
                    lightZ1 = "n".equalsIgnoreCase(parts[2]) ? lightX1 : NumberParser.parseFloat(parts[2], 10000.0F);
                } else if (parts.length == 2) {
                    lightX1 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], 50000.0F);
                    lightY1 = "n".equalsIgnoreCase(parts[1]) ? lightX1 : NumberParser.parseFloat(parts[1], 0.0F);
                } else if (parts.length == 1) {
                    lightX1 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], 50000.0F);
                }
            }
        }
        if (lightPosition2 != null) {
            String[] parts = ColorParser.split(lightPosition2, ',', 'n');
            if (parts != null) {
                if (parts.length == 3) {
                    lightX2 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], -50000.0F);
                    lightY2 = "n".equalsIgnoreCase(parts[1]) ? lightX1 : NumberParser.parseFloat(parts[1], 0.0F);
                    lightZ2 = "n".equalsIgnoreCase(parts[2]) ? lightX1 : NumberParser.parseFloat(parts[2], 10000.0F);
                } else if (parts.length == 2) {
                    lightX2 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], -50000.0F);
                    lightY2 = "n".equalsIgnoreCase(parts[1]) ? lightX1 : NumberParser.parseFloat(parts[1], 0.0F);
                } else if (parts.length == 1) {
                    lightX2 = "n".equalsIgnoreCase(parts[0]) ? lightX1 : NumberParser.parseFloat(parts[0], -50000.0F);
                }
            }
        }
        float rotationX = 0.0F;
        float rotationY = 0.0F;
        String rotationValue = parser.getAttributeValue("rotationangle");
        if (rotationValue != null) {
            float[] rotation = ColorParser.parseFloats(rotationValue, ',', 0.0F);
            if (rotation != null) {
                rotationX = rotation[0];
                if (rotation.length == 2) {
                    rotationY = rotation[1];
                }
            }
        }
        float backDepth = 36.0F;
        String backDepthValue = parser.getAttributeValue("backdepth");
        if (backDepthValue != null) {
            backDepth = ColorParser.parseLength(backDepthValue);
        }
        String foreDepthValue = parser.getAttributeValue("foredepth");
        if (foreDepthValue != null) {
            float foreDepth = ColorParser.parseLength(foreDepthValue);
            if (foreDepth != 0.0F) {
                backDepth = -foreDepth;
            }
        }
        int extrusionType = -1;
        float brightness = 1.0F;
        String brightnessValue = parser.getAttributeValue("brightness");
        String lightLevelValue = parser.getAttributeValue("lightlevel");
        String lightLevel2Value = parser.getAttributeValue("lightlevel2");
        if ("10000f".equalsIgnoreCase(brightnessValue) && "44000f".equalsIgnoreCase(lightLevelValue) && "24000f".equalsIgnoreCase(lightLevel2Value)) {
            brightness = 0.7F;
        } else if ("4000f".equalsIgnoreCase(brightnessValue) && "52000f".equalsIgnoreCase(lightLevelValue) && "14000f".equalsIgnoreCase(lightLevel2Value)) {
            brightness = 0.4F;
        }
        boolean perspective = false;
        if ("perspective".equalsIgnoreCase(parser.getAttributeValue("type"))) {
            perspective = true;
        }
        Color color = null;
        String colorValue = parser.getAttributeValue("color");
        if (colorValue != null) {
            if (this.docType == 28) {
                color = this.colorParser.parseColor(colorValue);
            } else {
                color = ColorParser.parseColor(colorValue);
            }
        }
        int renderMode = 1;
        if ("wireFrame".equalsIgnoreCase(parser.getAttributeValue("render"))) {
            renderMode = 0;
        } else if ("80000f".equalsIgnoreCase(parser.getAttributeValue("specularity"))) {
            if ("t".equalsIgnoreCase(parser.getAttributeValue("metal"))) {
                renderMode = 3;
            } else {
                renderMode = 2;
            }
        }
        int threeDAttRow = shape.getThreeDAttRow();
        shape.setThreeDAttLib(CellAttributes2.createStyle(this.converter.getDocument(), threeDAttRow, on, skewAngle, skewAmount / 100.0F, new float[]{lightX1, lightY1, -lightZ1}, new float[]{lightX2, lightY2, lightZ2}, -rotationX, rotationY, backDepth, extrusionType, brightness, perspective, color, renderMode));
    }

    public ShapeContext(String n, DocxImporter f){
        formatter = f;
        converter = f.getShapeAttrs();
        defaultOn = null;
        name = null;
        styleSheet = new WStyleSheet();
        baseUrl = f.baseUrl;
        
        beginImport(n);
    }
    public ShapeContext(String name, DrawingContext drawing){
        this.converter = drawing.getStore();
        defaultOn = null;
        this.name = null;
        styleSheet = new WStyleSheet();
        // autoFit starts true only when built from a DrawingContext; the importer constructor
        // leaves it false.
        autoFit = true;
        this.colorParser = drawing;
        baseUrl = drawing.settings.baseUrl;
        beginImport(name);
    }
      public ShapeObject readShape(XmlPullParser pz , boolean inline,int conType,  boolean isGroup) throws Exception{
      
        this.containerType = conType;
        // Reset on every call; only the branches that produce a drawn shape set it, so shapetype,
        // group and background leave it false.
        hasShape = false;
        
        // Container types 28 and 27 carry over to docType unchanged; any other value, including
        // 29, gives docType 29.
        if(containerType==28){
            docType = 28;
        }else if(containerType==27){
            docType = 27;
        }else{
         docType = 29; 
        }
        return parseElement(pz,  inline, false);
    }
    
   
    /**
     * Returns null for shapetype and background elements and for element names not listed here.
     */
    private ShapeObject parseElement(XmlPullParser parser, boolean inline, boolean isGroup)throws Exception{
       
        ShapeObject shape = null;
          
        if (parser.equalsName("shapetype")) {
            
            parseShapeType(parser);
            
            
        } else if (parser.equalsName("shape")) {
               shape = parseShape(parser, shape, inline, isGroup);
               
            
          
        } else if (parser.equalsName("rect")) {
            // The shape kind is stored in the field before parseShape is called, so it holds this
            // value during that call.
            shapeType = 1; 
            hasShape = true;
            shape = parseShape(parser, shape, inline, isGroup);
         
        } else if (parser.equalsName("roundrect")) {
            shapeType = 2; 
            hasShape = true;
            shape = parseShape(parser, shape, inline, isGroup);
          
        } else if (parser.equalsName("line")) {
            shapeType = 20;
            hasShape = true;
            // The endpoints are read from the start tag before parseShape is called, then applied
            // to the shape it returns.
            String from = parser.getAttributeValue("from");
            String to = parser.getAttributeValue("to");
            shape = parseShape(parser, shape, inline, isGroup);
            readLinePoints(from, to, inline, shape);
        } else if (parser.equalsName("oval")) {
           
            shapeType = 3;
            hasShape = true;
            shape = parseShape(parser, shape, inline,isGroup);
          
        } else if (parser.equalsName("curve")) {
            // The shape comes from parseCurve; parseShape's return value is not kept. autoFit2 is
            // true only while these two calls run.
            shapeType = 0;
            hasShape = true;
            autoFit2 = true;
            shape = parseCurve(parser, inline);
            parseShape(parser, shape, inline, isGroup);
            autoFit2 = false;
        } else if (parser.equalsName("polyline")) {
            // Same pattern as curve: parsePolyline builds the shape and parseShape's return value
            // is not kept.
            shapeType = 0;
            hasShape = true;
            autoFit2 = true;
            shape = parsePolyline(parser, inline);
            parseShape(parser, shape, inline, inline);
            autoFit2 = false;
        } else if ("ARC".equalsIgnoreCase(parser.getNameINS())){
            shapeType = 19; 
            hasShape = true;
            shape = parseShape(parser, shape, inline,isGroup);
        } else if ("IMAGE".equalsIgnoreCase(parser.getNameINS())){
            shapeType = 75; 
            hasShape = true;
            shape = parseShape(parser, shape, inline,isGroup);
        } else if (parser.equalsName("group")) {
            shape = parseGroup(parser, false);
        } else if (isControlTag(parser.getNameINS())) {
            hasShape = true;
            shape = parseControl(new NodeListParser(parser, parser.getNameINS()), shape);
        }   else if(parser.equalsName("background")){
              // The background contributes only its fill; no shape is returned.
              parseFill(parser);
        }
        return shape;
    }
    /**
     * Stores every attribute of the shape type in fontMap under its id, so a later shapetype with
     * the same id replaces the earlier entry.
     */
    private void parseShapeType(XmlPullParser parser) throws Exception {
        String id = parser.getAttributeValue("id");
        
        HashMap map = new HashMap();
        
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        // The map is created on the first shapetype only.
        if (fontMap == null) {
            
            fontMap = new HashMap();
        }
        fontMap.put(id, map);
        // Children are read only when the container type is 29; otherwise the whole subtree is
        // skipped.
        if (containerType != 29) {
            parser.skipSubTree();
            return;
        }
        // event 3 is an end tag, event 2 a start tag
        while (parser.next() != 3 || !parser.equalsName("shapetype")){
            // Only the first placeholder child is parsed, its result is not kept, and the loop
            // stops there.
            if(parser.getEventType() == 2 && "PLACEHOLDER".equalsIgnoreCase(parser.getNameINS())) {
                parseShape(parser, null, false, false);
                break;
            }
        }
    }  
 

	/**
	 * Builds a CurveLine from "points". The bounds start at the smallest point. The far corner is
	 * that start plus coordsize, not the largest point. Without coordsize it stays at 0,0.
	 */
	private ShapeObject parsePolyline(XmlPullParser r, boolean convert) {
		ShapeObject com = new ShapeObject(sheet, 1, 0, null, null);
		com.setFCReadFlag(true);
		CurveLine curve = (CurveLine) com.getShapeByPointer();
		curve.setISheet(sheet);
		String points = r.getAttributeValue("points");
		float minx = 0;
		float miny = 0;
		float maxx = 0;
		float maxy = 0;
		if (points != null) {
			float[] pl = ColorParser.splitFloats(points, ',', true);
			int count = pl.length / 2;
			minx = pl[0] * DlgUtility.POINT_TO_PIXEL;
			miny = pl[1] * DlgUtility.POINT_TO_PIXEL;

			int[] line = new int[count];
			float[] numline = new float[count * 2];
			int poi = 0;
			float x, y;
			for (int i = 0; i < count; i++) {
				x = pl[i*2] * DlgUtility.POINT_TO_PIXEL;
				y = pl[i*2+1] * DlgUtility.POINT_TO_PIXEL;
				if (x < minx) {
					minx = x;
				}
				if (y < miny) {
					miny = y;
				}
				// Each entry points at its pair in numline: the offset grows by 2, so the third
				// point refers to offset 4.
				line[i] = CurveLine.encodePoint(poi, 0, 1);
				poi += 2;
				numline[i*2] = x;
				numline[i*2+1] = y;
			}
			curve.setRawArrays(line, numline);
		}

		// Start scaling needs both convert and docType 28. The coordsize scaling below depends on
		// docType 28 alone.
		if (convert && docType == 28) {
			minx *= UnitScale.factor;
			miny *= UnitScale.factor;
		}

		String cz = r.getAttributeValue("coordsize");
		float gw = 0;
		float gh = 0;
		if (cz != null) {
			float[] numline = ColorParser.parseFloats(cz, ',');
			gw = numline[0];
			if (numline.length > 1) {
				gh = numline[1];
			}

			if (docType == 28) {
				gw *= UnitScale.factor;
				gh *= UnitScale.factor;
			}

			maxx = minx + gw;
			maxy = miny + gh;
		}

		String style = r.getAttributeValue("style");
		if (style != null && style.length() > 0 && defaultStyle != null) {
			AttributeSet declaration = defaultStyle.getDeclaration(style);
			String ss = (String) declaration.getAttribute("flip");
			if (ss != null) {
				boolean x = false;
				boolean y = false;
				// Only "x y", "x" and "y" set a flip, ignoring case; other values leave the shape
				// unflipped.
				if (ss.equalsIgnoreCase("x y")) {
					x = true;
					y = true;
				} else if (ss.equalsIgnoreCase("x")) {
					x = true;
				} else if (ss.equalsIgnoreCase("y")) {
					y = true;
				}

				if (x) {
					com.setHorizontalFlip(true);
				}
				if (y) {
					com.setVerticalFlip(true);
				}
			}
		}
		com.setStartEnd(minx, miny, maxx, maxy, true);

		return com;
	}

	/**
	 * Builds a single cubic segment from from, control1, control2 and to. The segment is built
	 * only when all four are present; otherwise the bounds start at 0,0.
	 */
	private ShapeObject parseCurve(XmlPullParser r, boolean convert) {
		ShapeObject com = new ShapeObject(sheet, 1, 0, null, null);
		com.setFCReadFlag(true);
		
		CurveLine curve = (CurveLine) com.getShapeByPointer();
		curve.setISheet(sheet);

		String from = r.getAttributeValue("from");
		String pt1 = r.getAttributeValue("control1");
		String pt2 = r.getAttributeValue("control2");
		String to = r.getAttributeValue("to");

		float minx = 0;
		float miny = 0;
		float maxx = 0;
		float maxy = 0;
		if (from != null && to != null && pt1 != null && pt2 != null) {
			float fromx;
			float fromy;
			float px1;
			float py1;
			float px2;
			float py2;
			float tox;
			float toy;

			float[] numbers = ColorParser.parseFloats(from, ',');
			fromx = numbers[0]*DlgUtility.POINT_TO_PIXEL;
			fromy = numbers[1]*DlgUtility.POINT_TO_PIXEL;
			minx = fromx;
			miny = fromy;
			
			numbers = ColorParser.parseFloats(pt1, ',');
			px1 = numbers[0]*DlgUtility.POINT_TO_PIXEL;
			py1 = numbers[1]*DlgUtility.POINT_TO_PIXEL;
			if (px1 < minx) {
				minx = px1;
			}
			if (py1 < miny) {
				miny = py1;
			}
			
			numbers = ColorParser.parseFloats(pt2, ',');
			px2 = numbers[0]*DlgUtility.POINT_TO_PIXEL;
			py2 = numbers[1]*DlgUtility.POINT_TO_PIXEL;
			if (px2 < minx) {
				minx = px2;
			}
			if (py2 < miny) {
				miny = py2;
			}
			
			numbers = ColorParser.parseFloats(to, ',');
			tox = numbers[0]*DlgUtility.POINT_TO_PIXEL;
			toy = numbers[1]*DlgUtility.POINT_TO_PIXEL;
			if (tox < minx) {
				minx = tox;
			}
			if (toy < miny) {
				miny = toy;
			}

			// Shift every point by the minimum so the local coordinates start at 0. For example,
			// from (10,20) and control1 (5,30) with min (5,20) make from (5,0).
			fromx -= minx;
			fromy -= miny;
			px1 -= minx;
			py1 -= miny;
			px2 -= minx;
			py2 -= miny;
			tox -= minx;
			toy -= miny;

			// The second entry refers to offset 6, where the "to" pair sits in fp.
			int[] lines = new int[2];
			lines[0] = CurveLine.encodePoint(0, 0, 0);
			lines[1] = CurveLine.encodePoint(6, 0, 0);
			float[] fp = new float[8];
			fp[0] = fromx;
			fp[1] = fromy;
			fp[2] = px1;
			fp[3] = py1;
			fp[4] = px2;
			fp[5] = py2;
			fp[6] = tox;
			fp[7] = toy;

			curve.setArrays(fp, lines);
			curve.setLineType(0);
		}
		curve.setLineType(0);

		if (convert && docType == 28) {
			minx *= UnitScale.factor;
			miny *= UnitScale.factor;
		}
		
		String cz = r.getAttributeValue("coordsize");
		float gw = 0;
		float gh = 0;
		if (cz != null) {
			float[] numline = ColorParser.parseFloats(cz, ',');
			gw = numline[0];
			if (numline.length > 1) {
				gh = numline[1];
			}

			if (docType == 28) {
				gw *= UnitScale.factor;
				gh *= UnitScale.factor;
			}

			maxx = minx + gw;
			maxy = miny + gh;
		}
		com.setStartEnd(minx, miny, maxx, maxy, true);

		return com;
	}

	protected ShapeObject parseControl(NodeListParser r, ShapeObject hostShape) throws Exception {
		HashMap atts = new HashMap();
		String name = r.getNameINS();
		String type = r.getAttributeValue("type");
		String width = r.getAttributeValue("width");
		String height = r.getAttributeValue("height");

		String text = r.getAttributeValue("Value");
		if (text == null) {
			int evt = r.next();
			if (evt == 4) { // text event
				text = r.getText();
			}
		}
		// Reading the text advanced the reader, so rewind before reading more attributes of the
		// control element.
		r.setPosition(0);

		String sizes = r.getAttributeValue("cols");
		String rows = r.getAttributeValue("rows");
		float comWidth = 72;
		float comHeight = 18;
		if (width != null) {
			// The width and height attributes are divided here and multiplied back by the same
			// factor once all branches have run.
			comWidth = NumberParser.parseFloat(width, 72) / DlgUtility.POINT_TO_PIXEL;
		}
		if (height != null) {
			comHeight = NumberParser.parseFloat(height, 18) / DlgUtility.POINT_TO_PIXEL;
		}
		if (sizes != null) {
			// cols overrides width at 5.5 per column, truncated: cols=20 gives 110.
			comWidth = (int) (5.5D * NumberParser.parseFloat(sizes, 10));
		}
		if (rows != null) {
			// rows overrides height at 15 per row: rows=3 gives 45.
			comHeight = (int) (15 * NumberParser.parseFloat(rows, 1));
		}

		// Set when the style gives a width, so that the size attribute cannot replace it.
		boolean manualWidth = false;

		String style = r.getAttributeValue("style");
		Font docFont = null;
		AttributeSet declaration = null;
		if (style != null && style.length() > 0) {
			declaration = defaultStyle.getDeclaration(style);
			String val = (String) declaration.getAttribute("width");
			if (val != null) {
				comWidth = ColorParser.parseLength(val, 72) / DlgUtility.POINT_TO_PIXEL;
				manualWidth = true;
			}
			val = (String) declaration.getAttribute("height");
			if (val != null) {
				comHeight = ColorParser.parseLength(val, 18) / DlgUtility.POINT_TO_PIXEL;
			}

			String fontfamily = (String) declaration.getAttribute("font-family");
			String fontsize = (String) declaration.getAttribute("font-size");
			String color = (String) declaration.getAttribute("color");
			String background = (String) declaration.getAttribute("background-color");
			int fontStyle = Font.PLAIN;
			String fs = (String) declaration.getAttribute("font-style");
			if ("italic".equalsIgnoreCase(fs) || "oblique".equalsIgnoreCase(fs)) {
				fontStyle |= Font.ITALIC;
			}

			fs = (String) declaration.getAttribute("font-weight");
			if ("bold".equalsIgnoreCase(fs)) {
				fontStyle |= Font.BOLD;
			}

			if (color != null) {
				Color col = ColorParser.parseColor(color, Color.BLACK);
				atts.put("foreground", col);
			}

			if (background != null) {
				Color col = ColorParser.parseColor(background, Color.WHITE);
				atts.put("background", col);
			}

			if (fontfamily == null) {
				// Default family used when the style names none.
				fontfamily = "永中宋体";
			}

			if (fontsize == null) {
				fontsize = "10pt";
			}

			int ps = (int) ColorParser.parseLength(fontsize, 10);
			docFont = new Font(fontfamily, fontStyle, ps);
			atts.put("font", docFont);
		}

		String size = r.getAttributeValue("size");
		if (size != null && docFont != null) {
			FontMetrics fm = FontCache.getFontMetrics(docFont);
			if (!manualWidth) {
				// in Option: 1 due to the case above it width is in pixels
				if (r.getNameINS().equalsIgnoreCase("SELECT") && (int)NumberParser.parseFloat(size, comWidth) == 1) {
					int ww = 0;
					int depth = r.getNestingDepth();
					if (depth != 0) {
						int next = r.next();
						if (next == 2) { // start tag
							if ("OPTION".equalsIgnoreCase(r.getNameINS())) {
								next = r.next();
								if (next == 4) {
									String t = r.getText();
									if (t != null && t.length() > 0) {
										ww = t.length();
									}
								}
							}
						}
						r.setPosition(0);
					}
					ww *= fm.charWidth('M');
					ww += 40;
					comWidth = ww;
				} else {
					// For example, size 20 with an 'M' width of 8 gives 160.
					comWidth = (int) (NumberParser.parseFloat(size, comWidth) * fm.charWidth('M'));
				}
			}
		}

		byte layoutType = 6;
		byte align = 0;
		String id = r.getAttributeValue("shapes");

		/*
		 * convert name
		 */
		if (type == null) {
			type = name.toLowerCase();
		}
		if ("input".equalsIgnoreCase(type)) {
			type = "text";
		}
		
		int evt;
		String comColor;
		// Scans the child elements up to the closing tag of the same name. Child tags whose "Name"
		// is BackColor, ForeColor or Caption feed the map under "Background", "Foreground" and
		// "text". These capitalised keys differ from the lowercase ones set from CSS, so both
		// kinds can sit in the map together.
		while ((evt = r.next()) != 3 || !r.equalsName(name)) { // until the closing tag
			if (evt == 2) {
				String attname = r.getAttributeValue("Name");// ie tag
				if ("BackColor".equalsIgnoreCase(attname)) {
					comColor = r.getAttributeValue("Value");
					atts.put("Background", parseColor2(comColor));
				} else if ("ForeColor".equalsIgnoreCase(attname)) {
					comColor = r.getAttributeValue("Value");
					atts.put("Foreground", parseColor2(comColor));
				} else if ("Caption".equalsIgnoreCase(attname)) {
					comColor = r.getAttributeValue("Value");
					atts.put("text", comColor);
				}
			}
		}
		// Rewind so the attribute reads below refer to the control element again.
		r.setPosition(0);
		
		int comType = 9;

		// The classid picks the component type. One classid makes the method return null, so no
		// shape is built. An unmatched classid keeps type 9.
		if (type.equalsIgnoreCase("object")) {
			String cls = r.getAttributeValue("classid");
			if (cls != null) {
				if (cls.equalsIgnoreCase("clsid:D27CDB6E-AE6D-11cf-96B8-444553540000")) {
					return null;
				} else if (cls.equalsIgnoreCase("CLSID:8BD21D20-EC42-11CE-9E0D-00AA006002F3")) {
					comType = 5;
				} else if (cls.equalsIgnoreCase("CLSID:8BD21D30-EC42-11CE-9E0D-00AA006002F3")) {
					comType = 6;
				} else if (cls.equalsIgnoreCase("CLSID:8BD21D40-EC42-11CE-9E0D-00AA006002F3")) {
					comType = 2;
				} else if (cls.equalsIgnoreCase("CLSID:978C9E23-D4B0-11CE-BF2D-00AA003F40D0")) {
					comType = 11;
				} else if (cls.equalsIgnoreCase("CLSID:8BD21D50-EC42-11CE-9E0D-00AA006002F3")) {
					comType = 4;
				} else if (cls.equalsIgnoreCase("CLSID:D7053240-CE69-11CD-A777-00DD01143C57")) {
					comType = 3;
				} else if (cls.equalsIgnoreCase("CLSID:8BD21D10-EC42-11CE-9E0D-00AA006002F3")) {
					comType = 9;
				} else if (cls.equalsIgnoreCase("CLSID:79176FB0-B7F2-11CE-97EF-00AA006D2776")) {
					comType = 7;
				} else if (cls.equalsIgnoreCase("CLSID:DFD181E0-5E2F-11CE-A449-00AA004A803D")) {
					comType = 8;
				} else if (cls.equalsIgnoreCase("CLSID:8BD21D60-EC42-11CE-9E0D-00AA006002F3")) {
					comType = 10;
				} else if (cls.equalsIgnoreCase("CLSID:10072CEC-8CC1-11D1-986E-00A0C955B42E")) {
					comWidth = 0;// hyperlink
					comHeight = 0;
				}
			}
		} else if ("checkbox".equalsIgnoreCase(type) || "radio".equalsIgnoreCase(type)) {
			if ("radio".equalsIgnoreCase(type)) {
				comType = 4;
			} else {
				comType = 2;
			}

			if ("true".equalsIgnoreCase(r.getAttributeValue("checked"))) {
				atts.put("selected", Boolean.TRUE);
			}
			atts.put("text", "");

			// web default size
			if (comWidth == 72) {
				comWidth = 14;
				comHeight = 14;
			}
			atts.put("background", ColorUtil.getColor(236, 233, 216));
		} else if ("select".equalsIgnoreCase(type)) {
			comType = 6;
		} else if ("image".equalsIgnoreCase(type)) {
			comType = 12; 
			String src = r.getAttributeValue("src");
			if (src != null) {
				try {
					src = ColorParser.resolveFile(docPath, src, false).getPath();
					src = ImageUtils.normalizePath(src);
				} catch (Exception e) {
				}

				atts.put("icon", src);
			}

			String algin = r.getAttributeValue("align");
			if (algin != null) {
				if ("left".equalsIgnoreCase(algin)) {
					align = 0;
				} else if ("center".equalsIgnoreCase(algin)) {
					align = 1;
				} else if ("right".equalsIgnoreCase(algin)) {
					align = 2;
				} else {
					align = 0;
				}
			}
		} else if ("label".equalsIgnoreCase(type)) {
			comType = 11;
			// A text value of the literal "true" is never stored as text.
			if (!"true".equalsIgnoreCase(text)) {
				atts.put("text", text);
			}
		} else if ("button".equalsIgnoreCase(type) || "submit".equalsIgnoreCase(type) || "reset".equalsIgnoreCase(type) || "file".equalsIgnoreCase(type)) {
			comType = 3;
			if (!"true".equalsIgnoreCase(text)) {
				atts.put("text", text);
			}
		} else if ("password".equalsIgnoreCase(type) || "text".equalsIgnoreCase(type) || "textarea".equalsIgnoreCase(type)) {
			comType = 9;
			if (declaration != null) {
				if (type.equalsIgnoreCase("textarea")) {
					text = null;
					String rows_ = r.getAttributeValue("rows");
					String cols_ = r.getAttributeValue("cols");
					if (docFont != null) {
						FontMetrics fm = FontCache.getFontMetrics(docFont);
						if (rows_ != null) {
							comHeight = (int) (NumberParser.parseFloat(rows_, comHeight) * fm.getHeight());
						}
						if (cols_ != null) {
							comWidth = (int) (NumberParser.parseFloat(cols_, comWidth) * fm.charWidth('M'));
						}
					}
				}
				// Only applies when a style declaration exists; any width above 600 becomes 100.
				if (comWidth > 600) {
					comWidth = 100;
				}
			}
			if (!"true".equalsIgnoreCase(text)) {
				atts.put("text", text);
			}
		} else {
			if (!"true".equalsIgnoreCase(text)) {
				atts.put("visible", Boolean.TRUE);
				atts.put("text", text);
			}
		}

		String uname = r.getAttributeValue("Name");
		if (uname != null && uname.length() > 0) {
			uname = leadingText(uname);
			// These names override the type chosen above, whatever the tag was.
			if ("pmmarker".equalsIgnoreCase(uname)) {
				comType = 6;
			} else if ("sort".equalsIgnoreCase(uname)) {
				comType = 6;
			} else if ("totallist".equalsIgnoreCase(uname)) {
				comType = 5;
			}
		}
		
		if (!"object".equalsIgnoreCase(type)) {
			String alian = r.getAttributeValue("Name");
			// The name is stored even when absent, as null; only the literal "true" is skipped.
			if (!"true".equalsIgnoreCase(alian)) {
				atts.put("name", alian);
			}
		}
		
		// Point-to-pixel scaling happens once, here. The stored sizes, lastWidth/lastHeight and
		// the bean size are all in pixels.
		comWidth *= DlgUtility.POINT_TO_PIXEL;
		comHeight *= DlgUtility.POINT_TO_PIXEL;
		
		MacroComponentContainer container = new MacroComponentContainer(sheet, comType);
		if (container != null) {
			ShapeObject com = hostShape;
			// The "shapes" attribute links this control to a shape already read, found by the
			// index taken from the id. That shape keeps its own bounds, since setStartEnd runs
			// only for a newly created shape.
			if (id != null) {
				int parse = ColorParser.parseSuffixIndex(id, null);
				com = (ShapeObject) converter.getShapeById(parse);
				if (com != null) {
					com.setDataByPointer(container);
					com.setObjectType(201);
				}
			}

			if (com == null) {
				com = new ShapeObject(sheet, container, 201, null, null);
				com.setFCReadFlag(true);

				// Only a shape with no ID gets one from the counter, along with the layout and
				// alignment.
				if (com.getObjectID() == -1) {
					com.setObjectID(objectIdCounter++);
					com.setLayoutType((byte) layoutType);
					com.setHorAlignType((byte) align);
				}
				
				com.setStartEnd(0, 0, comWidth, comHeight);
			}

			if ("hidden".equalsIgnoreCase(type)) {
				com.setHide(1);
			}

			atts.put("width", comWidth);
			atts.put("height", comHeight);

			Component wuc = container.getComponent2();
			if (wuc instanceof EIOListBox) {
				DefaultListModel model = new DefaultListModel();
				// Consumes the OPTION children up to the closing tag, with no rewind afterwards.
				// Empty option texts are dropped.
				while ((evt = r.next()) != 3 || !r.equalsName(name)) {
					if (evt == 2 && "OPTION".equalsIgnoreCase(r.getNameINS())) {
						evt = r.next();
						if (evt == 4) {
							String t = r.getText();
							if (t != null && t.length() > 0) {
								model.addElement(t);
							}
						}
					}
				}
				((EIOListBox) wuc).setModel(model);
			} else if (wuc instanceof EIOComboBox) {
				DefaultComboBoxModel md = new DefaultComboBoxModel();
				while ((evt = r.next()) != 3 || !r.equalsName(name)) {
					if (evt == 2 && "OPTION".equalsIgnoreCase(r.getNameINS())) {
						evt = r.next();
						if (evt == 4) {
							String t = r.getText();
							if (t != null && t.length() > 0) {
								md.addElement(t);
							}
						}
					}
				}
				((EIOComboBox) wuc).setModel(md);
			}
			
			container.setSolidObject(com);
			container.setPropertyMap(atts);
			container.applyProperties();
			container.updateView();

			// The size is set after applyProperties and updateView, so these values are the last
			// ones written to the component.
			IBean bean = (IBean)container.getComponent2();
			bean.setWidth((int)comWidth);
			bean.setHeight((int)comHeight);
			
			lastWidth = comWidth;
			lastHeight = comHeight;
			return com;
		}
		return hostShape;
	}

    private void applyLine(XmlPullParser parser, String on, ShapeObject odg)
    {
        AttrTable table = converter.getDocument();
        int index1 = odg.getFillAttRow();
        int index2 = odg.getLineOtherLib();
        String attr = parser.getAttributeValue("on");

        // An explicit on="f" turns the line off and ends here. The inherited value `on` only
        // suppresses the line when this element does not say on="t" itself.
        if("f".equalsIgnoreCase(attr)) {
            odg.setLineOtherLib(CellAttributes3.setFillVisible(table, index1, index2, false));
            return;
        }
        if("f".equalsIgnoreCase(on) && !"t".equalsIgnoreCase(attr)){
            return ;
        }
        int index3 = odg.getLineAttLib();
        int index4 = odg.getLineAttRow();

        attr = parser.getAttributeValue("dashstyle");
        // The end cap is read before the dash style because parseDashStyle needs it: "1 1" maps to
        // 1 with a round cap and to 2 otherwise.
        String border = parser.getAttributeValue("endcap");
        if(attr != null){
            index3 = ShapeBorderAttributes.setBeginArrowSize(table, index4, index3, parseDashStyle(attr, border));
        }

        attr = parser.getAttributeValue("linestyle");
        if (attr != null) {
            int par = 0;
            if(attr.equalsIgnoreCase("thinThin")) {
                par = 1;
            } else if(attr.equalsIgnoreCase("thinThick")) {
                par = 3;
            } else if(attr.equalsIgnoreCase("thickThin")) {
                par = 2;
            } else if(attr.equalsIgnoreCase("thickBetweenThin")) {
                par = 4;
            }
            index3 = ShapeBorderAttributes.setEndArrowSize(table, index4, index3, par);
        }

        // Start from the color already stored for the line, or black if none is stored, so that
        // parseColor has a fallback.
        Color color = CellAttributes3.getFillColor(table, index1, index2);
        if(color == null) {
            color = Color.BLACK;
        }

        String strokeColor = parser.getAttributeValue("color");
        if(strokeColor != null){
            color = ColorParser.parseColor(strokeColor, color);
            index2 = CellAttributes3.setFillColor(table, index1, index2, color);
        }

        String weight = parser.getAttributeValue("weight");
        if(weight != null){
            float i = ColorParser.parseLength(weight);
            index3 = ShapeBorderAttributes.setArrowScale(table, index4, index3, i);
        }
        // Line caps: square or round ends.
        if("square".equalsIgnoreCase(border)){
            index3 = ShapeBorderAttributes.setEndArrowStyle(table, index4, index3, 2);
        } else if("round".equalsIgnoreCase(border)){
            index3 = ShapeBorderAttributes.setEndArrowStyle(table, index4, index3, 1);
        }
        // Width, dash, compound style and cap live in index3 and are stored here. Color,
        // transparency and pattern stay in index2, which is only stored at the end of the method.
        odg.setLineAttLib(index3);

        attr = parser.getAttributeValue("opacity");
        // Only this exact string changes the setting; any other opacity value leaves it as it was.
        if("32768f".equalsIgnoreCase(attr)) {
            index2 = CellAttributes3.setTransparency(table, index1, index2, 50);
        }

        // Arrow heads go straight onto the shape object rather than into the attribute table.
        IBaseShape svg = odg.getShapeByPointer();
        attr = parser.getAttributeValue("startarrow");
        if(attr != null){
            int arrowstyle = parseArrowStyle(attr,true);
            int arrowsize = parseArrowSize(parser.getAttributeValue("startarrowwidth"),parser.getAttributeValue("startarrowlength"));

            svg.setBeginArrowStyle(arrowstyle);
            svg.setBeginArrowSize(arrowsize);
        }

        attr = parser.getAttributeValue("endarrow");
        if(attr != null){
            int arrowstyle = parseArrowStyle(attr,false);
            int arrowsize = parseArrowSize(parser.getAttributeValue("endarrowwidth"),parser.getAttributeValue("endarrowlength"));

            svg.setEndArrowStyle(arrowstyle);
            svg.setEndArrowSize(arrowsize);
        }

        String imgSrc = parser.getAttributeValue("src");
        String imgID = parser.getAttributeValue("id");
        String filltype = parser.getAttributeValue("filltype");
        // A pattern line needs filltype "pattern" plus either src or id; src is tried before id.
        // In autoFit mode only src is used, so an id-only pattern gets an empty path and is
        // skipped.
        if(("pattern".equalsIgnoreCase(filltype) && imgSrc != null) || ("pattern".equalsIgnoreCase(filltype) && imgID != null)) {
            String imgPath = "";
            String target = null;
            int patternindex = -1;
            // If color2 is missing, the pattern background is white.
            Color colorback = ColorParser.parseColor(parser.getAttributeValue("color2"));
            if(colorback == null) {
                colorback = Color.WHITE;
            }

            try
            {
                if(autoFit){
                    imgPath = extractResource(imgSrc);
                }
                else{
                    if(imgSrc != null){
                        target = Dispatch.resolveTarget(colorParser, imgSrc, paintState);
                    }
                    else if(imgID != null){
                        target = Dispatch.resolveTarget(colorParser, imgID, paintState);
                    }
                    if(target != null) imgPath = ColorParser.resolveFile(basePath, target, false).getPath();
                }
                if(ColorParser.exists(imgPath)){
                    patternindex = detectObjectType(ImageUtils.toImageKey(BitFlags.load(imgPath)));
                }
            }
            catch(Exception ex)
            {
                ObjectLayouter.logException(ex);
            }

            if(patternindex != -1){
                index2 = CellAttributes3.encodeEffectSimple(table, index1, index2, patternindex, -1, color, -1, colorback, 0);
            }
        }
        odg.setLineOtherLib(index2);
    }

    /**
     * Maps a VML dash style, together with its end cap, to the internal dash index.
     */
    private int parseDashStyle(String dashstyle, String edge) {
        int rValue = 0;
        if (dashstyle.equalsIgnoreCase("1 1")) {
            if("round".equalsIgnoreCase(edge)){
                rValue = 1;
            }else{
                rValue = 2;
            }
        } else if (dashstyle.equalsIgnoreCase("Dot")) {
            rValue = 2;
        } else if (dashstyle.equalsIgnoreCase("dash")) {
            rValue = 3;
        } else if (dashstyle.equalsIgnoreCase("dashDot")) {
            rValue = 4;
        } else if (dashstyle.equalsIgnoreCase("longDash")) {
            rValue = 5;
        } else if (dashstyle.equalsIgnoreCase("longDashDot")) {
            rValue = 6;
        } else if (dashstyle.equalsIgnoreCase("longDashDotDot")) {
            rValue = 7;
        } else {
            rValue = 0;
        }
        return rValue;
    }

    private int parseArrowStyle(String dashstyle, boolean start) {
        int style = 0;
        if (dashstyle.equalsIgnoreCase("block")) {
            style = 1;
        } else if (dashstyle.equalsIgnoreCase("open")) {
            style = 2;
        } else if (dashstyle.equalsIgnoreCase("classic")) {
            style = 3;
        } else if (dashstyle.equalsIgnoreCase("diamond")) {
            style = 4;
        } else if (dashstyle.equalsIgnoreCase("oval")) {
            style = 5;
        } else {
            style = 0;
        }

        return style;
    }

    private int parseArrowSize(String width, String length) {
        int arrowSize;
        // Width (narrow, absent, wide) times length (short, absent, long) gives a 3x3 grid
        // numbered row by row: index = width*3 + length. For example, wide with no length gives
        // 2*3+1 = 7. Any other value, such as "medium", falls to 0, not to the middle size 4.
        if("narrow".equalsIgnoreCase(width) && "short".equalsIgnoreCase(length)) {
            arrowSize = 0x00;
        } else if("narrow".equalsIgnoreCase(width) && null == length) {
            arrowSize = 0x01;
        } else if("narrow".equalsIgnoreCase(width) && "long".equalsIgnoreCase(length)) {
            arrowSize = 0x02;
        } else if(null == width && "short".equalsIgnoreCase(length)) {
            arrowSize = 0x03;
        } else if(null == width && null == length) {
            arrowSize = 0x04;
        } else if(null == width && "long".equalsIgnoreCase(length)) {
            arrowSize = 0x05;
        } else if("wide".equalsIgnoreCase(width) && "short".equalsIgnoreCase(length)) {
            arrowSize = 0x06;
        } else if("wide".equalsIgnoreCase(width) && null == length) {
            arrowSize = 0x07;
        } else if("wide".equalsIgnoreCase(width) && "long".equalsIgnoreCase(length)) {
            arrowSize = 0x08;
        } else {
            arrowSize = 0x00;
        }
        return arrowSize;
    }

    private void applyTextBox(XmlPullParser parser, boolean hasParaStyle, boolean isChild, ShapeObject odg, String layout, NodeListParser vmlShape) throws Exception {
        String name = (String) imageCache.get(odg.getObjectID());
        AttrTable table = odg.getShareAttLib();
        int index1 = odg.getTextAttRow();
        int index2 = odg.getTextAttLib();
        ShortPairBuffer sp = table.getPairBuffer();
        String attr = parser.getAttributeValue("style");
        String shapeAutoFit = null;
        String layoutFlow = null;
        String layoutFlow3D = null;
        if (attr != null) {
            AttributeSet attributeSet = styleSheet.getDeclaration(attr);
            if (docType == 27) {
                String direction = (String) attributeSet.getAttribute("direction");
                if("RTL".equalsIgnoreCase(direction)){
                    sp.putPair(-256, 1);
                }else{
                    sp.putPair(-256, 0);
                }
            }
            shapeAutoFit = (String) attributeSet.getAttribute("mso-fit-shape-to-text");
            layoutFlow3D = (String) attributeSet.getAttribute("mso-layout-flow-alt");
            layoutFlow = (String) attributeSet.getAttribute("layout-flow");
            // Links the next text box of the chain back to this shape.
            String nextTextBox = (String) attributeSet.getAttribute("mso-next-textbox");
            if (nextTextBox != null && name != null) {
                // Drops the first character of the reference. A box that names itself as next is
                // ignored, so it never links to itself.
                String nextId = nextTextBox.substring(1);
                if (!name.equalsIgnoreCase(nextId)) {
                    // Stores this shape under the id of the next box so the next box can find its
                    // predecessor.
                    colorCache.put(nextId, odg);
                }
            }
            String textAnchor = (String) attributeSet.getAttribute("v-text-anchor");
            int anchor = 0;
            // With a paragraph style, the stored anchor is the start value, and a missing or
            // unknown v-text-anchor keeps it. Baseline variants share the index of their
            // non-baseline forms.
            if (hasParaStyle) {
                anchor = CellAttributes.getTextAnchor(table, index1, index2);
            }
            if (textAnchor != null) {
                if ("top".equalsIgnoreCase(textAnchor)) {
                    anchor = 0;
                } else if ("middle".equalsIgnoreCase(textAnchor)) {
                    anchor = 1;
                } else if ("bottom".equalsIgnoreCase(textAnchor)) {
                    anchor = 2;
                } else if ("top-center".equalsIgnoreCase(textAnchor)) {
                    anchor = 3;
                } else if ("middle-center".equalsIgnoreCase(textAnchor)) {
                    anchor = 4;
                } else if ("bottom-center".equalsIgnoreCase(textAnchor)) {
                    anchor = 5;
                } else if ("top-baseline".equalsIgnoreCase(textAnchor)) {
                    anchor = 0;
                } else if ("bottom-baseline".equalsIgnoreCase(textAnchor)) {
                    anchor = 2;
                } else if ("top-center-baseline".equalsIgnoreCase(textAnchor)) {
                    anchor = 3;
                } else if ("bottom-center-baseline".equalsIgnoreCase(textAnchor)) {
                    anchor = 5;
                }
            }
            // The anchor is only written when the stored anchor is still 0. For docType 27 it may
            // be written again below from the client data's vertical alignment.
            if (CellAttributes.getTextAnchor(table, index1, index2) == 0) {
                sp.putPair(-423, anchor);
            }
            String styleRotate = (String) attributeSet.getAttribute("mso-rotate");
            int styleRotation = -1;
            if ("90".equalsIgnoreCase(styleRotate)) {
                styleRotation = 1;
            } else if ("180".equalsIgnoreCase(styleRotate)) {
                styleRotation = 2;
            } else if ("270".equalsIgnoreCase(styleRotate)) {
                styleRotation = 3;
            } else if ("0".equalsIgnoreCase(styleRotate)) {
                styleRotation = 0;
            }
            if (styleRotation != -1) {
                sp.putPair(-255, styleRotation);
            }
        }
        if ("t".equalsIgnoreCase(shapeAutoFit)) {
            sp.putPair(-430, 1);
            // Keeps the size from before fitting, because fitting the shape to its text may change
            // it later.
            odg.setWidthFit(odg.getWidth());
            odg.setHeightBeforeFit(odg.getHeight());
        } else {
            sp.putPair(-430, 0);
        }

        // Without a paragraph style the flow starts at 0; the flow attributes only change it for
        // the values listed here.
        int direction = hasParaStyle?CellAttributes.getMode(table,index1,index2):0;
        if(layoutFlow3D != null || layoutFlow != null){
            if("vertical".equalsIgnoreCase(layoutFlow)){
                direction = 3;
                if("top-to-bottom".equalsIgnoreCase(layoutFlow3D)){
                    // Vertical top-to-bottom flow uses a different index for docType 28 than for
                    // other document types.
                    direction = docType==28?7:5;
                }else if("bottom-to-top".equalsIgnoreCase(layoutFlow3D)){
                    direction = 2;
                }
            }else if("vertical-ideographic".equalsIgnoreCase(layoutFlow)){
                direction = 1;
            }else if("horizontal-ideographic".equalsIgnoreCase(layoutFlow)){
                direction = 4;
            }
        }
        sp.putPair(-362, direction);
        // This element-level direction is written after the style's direction (docType 27), so
        // both set pair -256 and this one comes later.
        attr = parser.getAttributeValue("direction");
        if (attr != null) {
            int rValue = 1;
            if ("ltr".equalsIgnoreCase(attr)) {
                rValue = 1;
            } else if ("rtl".equalsIgnoreCase(attr)) {
                rValue = 2;
            } else if ("context".equalsIgnoreCase(attr)) {
                rValue = 0;
            }
            sp.putPair(-256, rValue);
        }

        attr = parser.getAttributeValue("inset");
        // The defaults are 7.2 for left and right and 3.6 for top and bottom. Each inset entry
        // overrides its side in left, top, right, bottom order. An empty or single-space entry
        // keeps the default.
        float wlMargin = 7.2f;
        float wtMargin = 3.6f;
        float wrMargin = wlMargin;
        float wbMargin = wtMargin;
        if (attr != null) {
            String[] augent = ColorParser.split(attr, ',', ' ');
            int len = augent.length;
            if (augent[0].length() > 0 && !" ".equalsIgnoreCase(augent[0])) {
                wlMargin = ColorParser.parseLength(augent[0]);
            }
            if (len > 1 && augent[1].length() > 0 && !" ".equalsIgnoreCase(augent[1])) {
                wtMargin = ColorParser.parseLength(augent[1]);
            }
            if (len > 2 && augent[2].length() > 0 && !" ".equalsIgnoreCase(augent[2])) {
                wrMargin = ColorParser.parseLength(augent[2]);
            }
            if (len > 3 && augent[3].length() > 0 && !" ".equalsIgnoreCase(augent[3])) {
                wbMargin = ColorParser.parseLength(augent[3]);
            }
        }
        if (docType==27) {
            // A layout of "auto" zeroes all four margins. Otherwise margins are written only when
            // an inset attribute exists, clamped to at least 0.
            if ("auto".equalsIgnoreCase(layout)) {
                sp.putPair(-426, 0);
                sp.putPair(-425, 0);
                sp.putPair(-428, 0);
                sp.putPair(-427, 0);
            } else if(attr!=null) {
                wlMargin = wlMargin < 0 ? 0 : wlMargin;
                wrMargin = wrMargin < 0 ? 0 : wrMargin;
                wtMargin = wtMargin < 0 ? 0 : wtMargin;
                wbMargin = wbMargin < 0 ? 0 : wbMargin;
                sp.putFloat(-426, wtMargin);
                sp.putFloat(-425, wbMargin);
                sp.putFloat(-428, wlMargin);
                sp.putFloat(-427, wrMargin);
            }
            // Reads the horizontal and vertical text alignment from the client data.
            int align = 0;
            int verboseAlign = 0;
            if (vmlShape != null) {
                // Rewinds the node list and reads up to the closing ClientData tag (event 3).
                // Event 2 is a start tag and event 4 the text that follows it.
                vmlShape.setPosition(0);
                while (vmlShape.next()!=3 || !vmlShape.equalsName("ClientData")) {
                    if(vmlShape.getEventType()==2){
                        if(vmlShape.equalsName("TextHAlign")){
                            if(vmlShape.next()==4){
                                String textHAlign = vmlShape.getText();
                                if("Left".equalsIgnoreCase(textHAlign)){
                                    align = 0;
                                }else if("Center".equalsIgnoreCase(textHAlign)){
                                    align = 1;
                                }else if("Right".equalsIgnoreCase(textHAlign)){
                                    align = 2;
                                }else if("Justify".equalsIgnoreCase(textHAlign)){
                                    align = 3;
                                }else if("Distributed".equalsIgnoreCase(textHAlign)){
                                    align = 4;
                                }
                            }
                        }else if(vmlShape.equalsName("TextVAlign")){
                            if(vmlShape.next()==4){
                                String textVAlign = vmlShape.getText();
                                if("Top".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 0;
                                }else if("Center".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 1;
                                }else if("Bottom".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 2;
                                }else if("Justify".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 3;
                                }else if("Distributed".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 4;
                                }
                            }
                        }
                    }
                }
            }
            sp.putPair(-259, align);
            sp.putPair(-258, verboseAlign);
            // verboseAlign is always 0 to 4 here, so only Distributed (4) skips setting the
            // anchor.
            if(verboseAlign>=0&&verboseAlign<=3) {
                sp.putPair(-423, verboseAlign);
                // Pair -424 is set to 1 unless the object type is 10.
                if (docType==27&&odg!=null&&odg.getObjectType()!=10){
                    sp.putPair(-424, 0x01);
                }
            }
        } else {
            if (hasParaStyle) {
                if (wtMargin == 7.2f) {
                    wtMargin = CellAttributes.getLeft(table, index1, index2);
                }
                if (wbMargin == 7.2f) {
                    wbMargin = CellAttributes.getTop(table, index1, index2);
                }
                if (wlMargin == 3.6f) {
                    wlMargin = CellAttributes.getRight(table, index1, index2);
                }
                if (wrMargin == 3.6f) {
                    wrMargin = CellAttributes.getBottom(table, index1, index2);
                }
            }
            wlMargin = wlMargin < 0 ? 0 : wlMargin;
            wrMargin = wrMargin < 0 ? 0 : wrMargin;
            wtMargin = wtMargin < 0 ? 0 : wtMargin;
            wbMargin = wbMargin < 0 ? 0 : wbMargin;
            sp.putFloat(-426, wtMargin);
            sp.putFloat(-425, wbMargin);
            sp.putFloat(-428, wlMargin);
            sp.putFloat(-427, wrMargin);
        }

        // Element-level mso-rotate is written after the style's mso-rotate, and only when it is
        // one of the four listed angles.
        String rotate = parser.getAttributeValue("mso-rotate");
        int rValue = -1;
        if ("90".equalsIgnoreCase(rotate)) {
            rValue = 1;
        } else if ("180".equalsIgnoreCase(rotate)) {
            rValue = 2;
        } else if ("270".equalsIgnoreCase(rotate)) {
            rValue = 3;
        } else if ("0".equalsIgnoreCase(rotate)) {
            rValue = 0;
        }
        if (rValue != -1) {
            sp.putPair(-255, rValue);
        }
        if (docType== 28) {
            // For docType 28 a child shape with count 0 gets count 1. The field keeps that value
            // for later shapes.
            if (count==0&&isChild) {
                count = 1;
            }
            sp.putPair(-424, count);
        }
        // Attributes are stored before the content loops below, because those loops move the
        // parser past the textbox element and may return early.
        odg.setTextAttLib(sp.flushTo(index1, index2));

        if(autoFit){
            // Reads up to the closing textbox tag. Text content goes to the formatter only for
            // object types other than 0, 17, 2, 3 and 14.
            while (parser.next()!=3 ||!parser.equalsName("textbox")) {
                if (parser.getEventType()==2) {
                    if(parser.equalsName("txbxContent")){
                        int objectType = odg.getObjectType();
                        if(objectType != 0 && objectType != 17&& objectType !=2 && objectType !=3 && objectType !=14){
                            if(formatter!=null){
                                formatter.addObject(odg, new NodeListParser(parser, "txbxContent"));
                            }
                        }
                    }
                }
            }
        }else if (docType== 28) {
            while (parser.next()!=3 ||!parser.equalsName("textbox")) {
                if (parser.getEventType()==2) {
                    if(parser.equalsName("txbxContent")){
                        int objectType = odg.getObjectType();
                        if(objectType == 0 || objectType == 17||objectType ==2 || objectType ==3 || objectType ==14){
                            continue;
                        }
                        // The parser is handed over positioned at txbxContent and the method
                        // returns at once. Event 1 (end of document) also ends the loop.
                        builder.queueSolidInContainer(odg, (KXmlParser) parser);
                        return;
                    }
                }
                else if(parser.getEventType()==1){
                    return;
                }
            }
        } else if (docType==27) {
            // For docType 27 the parser must be a NodeListParser.
            readShape(((NodeListParser)parser), odg);
        }
    }

	protected Vector getPendingNames()
	{
		return keys;
	}
	
	protected Vector getPendingValues()
	{
		return pendingTexts;
	}
	
	protected void clearPending()
	{
		// The names and values vectors are kept in step and cleared together, but only when values
		// are pending.
		if (pendingTexts != null && pendingTexts.size() > 0)
		{
			pendingTexts.clear();
			keys.clear();
		}
	}
	
	private void importTextBox(NodeListParser parser, TextContent content, DoorData param) throws Exception
	{
		// The start position is saved so the first pass can scan ahead and the parser can then be
		// rewound to read the runs.
		int pos = parser.getPosition();
		boolean foundContent = false;
		
		// event types: 2 = start tag, 3 = end tag, 4 = text
		while (parser.next() != 3 || !parser.equalsName("textbox"))
		{
			if (parser.getEventType() == 2)
				foundContent = true;
		}
		
		if (foundContent == false)
			return;
			
		DocumentModel model = EditorHelper.getNavigationService().getEditor(param, 12).getDocument();
			
		Vector textVect = new Vector();
		TextRun firstRun = TextEditUtil.createRun(model, null, 0L, 0L);
		textVect.addElement(firstRun);
		CellStyle2 textStyle = null;
		StringBuffer text = new StringBuffer();
		Object[] infoObjs = null;
		parser.setPosition(pos);
		
		// This pass stops at the closing div, not at the textbox end. Each font element in it is
		// read by readRuns, which consumes up to that font's end tag.
		while (parser.next() != 3 || !parser.equalsName("div"))
		{
			if (parser.getEventType() == 2 && parser.equalsName("font"))
			{
				text.setLength(0);
				textStyle = new CellStyle2(param);
				// A font element with a class attribute keeps the default style. Only classless
				// elements have face, size and color read here.
				if (parser.getAttributeValue("class") == null)
					textStyle = readFontElement(param, parser);
				infoObjs = readRuns(parser, text, textStyle, false);
				text = (StringBuffer)infoObjs[0];
				// In a GBox, every font element becomes its own paragraph, with line feeds removed
				// and a carriage return appended.
				if (objectKind != null && objectKind.equalsIgnoreCase("GBox") && infoObjs != null)
				{
					text.append('\r');
					CellRef cr = buildCharAttributes(textStyle, model);
					TextRun run = TextEditUtil.createTextRun(model, cr, text.toString().replaceAll("\n", "").toCharArray());
					textVect.addElement(run);
				}
				else if (infoObjs != null && !((Boolean)infoObjs[1]).booleanValue())
				{
					text.setLength(0);
					textStyle = new CellStyle2(param);
					text.append('\r');
					CellRef cr = buildCharAttributes(textStyle, model);
					TextRun run = TextEditUtil.createTextRun(model, cr, text.toString().toCharArray());
					textVect.addElement(run);
				}
			}
		}
		
		// After the loop, the buffered text of the last font element is written as the closing
		// paragraph, but only if that element had child start tags.
		if (infoObjs != null && ((Boolean)infoObjs[1]).booleanValue() && text.length() != 0)
		{	
			// A trailing NUL character is dropped so it does not end up before the paragraph mark.
			if (text.charAt(text.length() - 1) == 0)
				text.delete(text.length() - 1, text.length());
			
			text.append('\r');
			CellRef cr = buildCharAttributes(textStyle, model);
			TextRun run = TextEditUtil.createTextRun(model, cr, text.toString().toCharArray());
			textVect.addElement(run);
		}
		
		int size = textVect.size();
		// The first entry is the empty run created above, so fewer than two entries means no text
		// was collected and nothing is bound.
		if (size < 2)
			return;
			
		TextRun[][] rowsData = new TextRun[1][size];
		for(int i = 0; i < size; i++)
			rowsData[0][i] = (TextRun)textVect.get(i);
		
		content.bindModel(TextEditUtil.createContent(12, model, param, rowsData), null);
	}
	
	private CellStyle2 readFontElement(DoorData model, NodeListParser parser)
	{
		CellStyle2 textStyle = new CellStyle2(model);
		if (parser.equalsName("font"))
		{
			String fontName = parser.getAttributeValueINS("face");
			if (ColorParser.hasText(fontName))
			{
				if (FormatUtil.isCJKFont(fontName))
				{
					textStyle.hasEastAsianFont = true;
					textStyle.eastAsianFont = fontName;
				}
				textStyle.hasFontName = true;
				textStyle.fontName = fontName;
			}
			String fontSize = parser.getAttributeValueINS("size");
			if (ColorParser.hasText(fontSize))
			{
				String size = null;
				textStyle.hasFontSize = true;
				// The size attribute is in twentieths of a point, so "220" gives 11.0. It is then
				// rounded to a half point, falling back to 11.
				size = Float.toString(NumberParser.parseNumber(parser.getAttributeValueINS("size")) / 20.0F);
				textStyle.fontSize = SheetRecordParser.roundToHalfPoint(NameUtils.parseFloat(size, 11f));
			}
			String color = parser.getAttributeValueINS("color");
			if (ColorParser.hasText(color))
			{
				textStyle.hasColor = true;
				textStyle.color = parseColor(parser.getAttributeValueINS("color"));
				// A freshly created style has no underline yet, so this normally applies only when
				// a U tag was already read. readRuns sets the underline color later in that case.
				if (textStyle.hasColor && textStyle.hasUnderline && textStyle.underlineType > 0)
				{
					textStyle.hasUnderlineColor = true;
					textStyle.underlineColor = textStyle.color;
				}
			}
		}
		return textStyle;
	}
	
	private Color parseColor(String colorName)
	{
		// An empty value or "auto" means no explicit color, which is returned as null.
		if (colorName == null || colorName.length() == 0 || "auto".equalsIgnoreCase(colorName))
			return null;
		
		// numeric values index the palette
		if (gradientColors != null)
		{		
			int i = NumberParser.parseInt(colorName, -1);
			// The index is limited to 0..62 whatever the palette length, so a palette must hold at
			// least 63 entries. Any other value is handed to the color parser.
			if (i >= 0 && i < 63)
				return gradientColors[i];
		}
	
		return colorParser.parseColor(colorName);
	}
	
	private Object[] readRuns(NodeListParser parser, StringBuffer text, CellStyle2 textStyle, boolean isSpaceRun) throws Exception
	{
		Object[] infoObjs = new Object[2];
		boolean isContent = false;
		while (parser.next() != 3 || !parser.equalsName("font"))
		{
			if (parser.getEventType() == 2)
			{
				isContent = true;
				if (parser.equalsName("I"))
				{
					textStyle.hasFontStyle = true;
					// fontStyle is a bit set: 1 is bold and 2 is italic.
					textStyle.fontStyle |= 2;
					textStyle.italic = true;
				}
				else if (parser.equalsName("B"))
				{
					textStyle.bold = true;
					textStyle.hasFontStyle = true;
					textStyle.fontStyle |= 1;
				}
				else if (parser.equalsName("U"))
				{
					textStyle.hasUnderline = true;
					textStyle.underlineType = 2;
					if (textStyle.hasColor)
					{
						textStyle.hasUnderlineColor = true;
						textStyle.underlineColor = textStyle.color;
					}
				}
				else if (parser.equalsName("S"))
				{
					textStyle.hasStrike = true;
					textStyle.strikeType = 1;
				}
				else if (parser.equalsName("SUP"))
				{
					textStyle.hasScript = true;
					textStyle.scriptType = 1;
				}
				else if (parser.equalsName("SUB"))
				{
					textStyle.hasScript = true;
					textStyle.scriptType = 2;
				}
				else if (parser.equalsName("BR"))
				{
					text.append('\n');
					// hasSpanStyle only matches SPAN elements, so a BR always clears the space-run
					// flag for the text that follows.
					isSpaceRun = hasSpanStyle(parser, "mso-spacerun", "yes", styleSheet);
				}
				else if (parser.equalsName("SPAN"))
					isSpaceRun = hasSpanStyle(parser, "mso-spacerun", "yes", styleSheet);
			}
			else if (parser.getEventType() == 4)
			{
				String tag = parser.getText();
				if (isSpaceRun)
				{
					// non-breaking spaces of a space run become plain spaces
					char[] cs = tag.toCharArray();
					for (int i = cs.length - 1; i >= 0; i--)
					{
						if (cs[i] == 160)
							cs[i] = 32;
					}
					tag = new String(cs);
				}
				text.append(tag);
			}
		}
		infoObjs[0] = text;
		infoObjs[1] = isContent;
		return infoObjs;
	}
	
	@SuppressWarnings("unchecked")
	private boolean hasSpanStyle(NodeListParser tag, String attrName, String values, WStyleSheet styleSheet)
	{
		String styleStr = tag.getAttributeValueINS("STYLE");
		if ("SPAN".equals(tag.getNameINS()) && ColorParser.hasText(styleStr))
		{
			String tempVal = (String)styleSheet.getDeclaration(styleStr).getAttribute(attrName);
			if (ColorParser.hasText(tempVal))
			{
				if (values == null || values.equalsIgnoreCase(tempVal))
					return true;
			}
		}
		return false;
	}
	
	private CellRef buildCharAttributes(CellStyle2 textStyle, DocumentModel model)
	{
		// A null style yields the default attribute set. Italic, strike, color and bold are always
		// written, explicitly off when unset. Script, underline and fonts are written only when
		// flagged.
		AttributeSet2 cr = new AttributeSet2(DefaultValues.DEFAULT);
		if (textStyle == null)
			return cr;
		
		CellFormat t = model.getEditor();
		float size = textStyle.fontSize;
		if (size > 0)
			t.setFontSize(cr, SheetRecordParser.roundToHalfPoint(size));
		
		if (textStyle.italic)
			t.setItalic(cr, true);
		else
			t.setItalic(cr, false);
			
		if (textStyle.hasStrike && textStyle.strikeType == 1)
			t.setAttr298(cr, 1);
		else
			t.setAttr298(cr, 0);
		
		if (textStyle.hasColor && textStyle.color != null)
			t.setColor(cr, textStyle.color);
		else
			t.setColor(cr, null);
		
		if (textStyle.bold)
			t.setBold(cr, true);
		else
			t.setBold(cr, false);
	
		if (textStyle.hasScript)
			t.setAttr297(cr, textStyle.scriptType);
		
		if (textStyle.hasUnderline)
		{
			t.setUnderline(cr, textStyle.underlineType);
			if (textStyle.hasUnderlineColor)
				t.setUnderlineColor(cr, textStyle.underlineColor);
		}
		
		if (textStyle.hasEastAsianFont)
			t.setEastAsianFont(cr, textStyle.eastAsianFont);
		
		if (textStyle.hasFontName)
			t.setFontName(cr, textStyle.fontName);
		
		return cr;
	}
	
	
	private void applyFontAttributes(NodeListParser parser, ControlEditor control, StringBuffer text) throws Exception
	{
		Color foreColor = null;
		
		String colorKey = parser.getAttributeValue("color");
		if (ColorParser.hasText(colorKey))
		{
			int intValue = NumberParser.parseInt(colorKey, -1);
			if (intValue != -1)
			{
				// Numeric colors 0 to 8 leave the foreground unchanged. Indexes from 9 to the
				// palette end select a palette entry.
				if (intValue > 8 && intValue < BitFlags.DEFAULT_COLORS.length)
				{
					foreColor = BitFlags.DEFAULT_COLORS[Integer.parseInt(colorKey)];
					control.setProperty("foreGround", foreColor);
				}
			}
			else
			{
				foreColor = ColorParser.parseColor(colorKey, Color.BLACK);
				control.setProperty("foreGround", foreColor);
			}
		}
		
		int fontSize = 9;
		int size = NumberParser.parseInt(parser.getAttributeValue("size"), -1);
		if (size != -1)
			fontSize = BitFlags.clamp(size, 100, 163800) / 20;
			
		Font fontSource = ((IBean)control.getComponent2()).getFont();
		String fontName = parser.getAttributeValue("face");
		if (!ColorParser.hasText(fontName))
			fontName = fontSource.getFontName();
		int fontStyle = 0;
		
		// The element is consumed up to its end tag. b adds Font.BOLD and i adds Font.ITALIC. Text
		// is collected only when a buffer is given.
		while (parser.next() != 3 || !parser.equalsName("font"))
		{
			if (parser.getEventType() == 2)
			{
				if (parser.equalsName("b"))
					fontStyle += 1;
				else if (parser.equalsName("i"))
					fontStyle += 2;
			}
			else if (parser.getEventType() == 4)
			{
				if (text != null)
					text.append(parser.getText());
			}
		}
		
		Font font = new Font(fontName, fontStyle, fontSize);
		control.setProperty("font", font);
	}
	
	private void applyBackground(ControlEditor control, String colorKey)
	{
		Color background = null;
		int intValue = NumberParser.parseInt(colorKey, -1);
		if (intValue != -1)
		{
			// Numeric colors 0 to 8 leave the background unset.
			if (intValue > 8 && intValue < BitFlags.DEFAULT_COLORS.length)
			{
				background = BitFlags.DEFAULT_COLORS[Integer.parseInt(colorKey)];
				control.setProperty("background", background);
			}
		}			
		else if ("window [65]".equalsIgnoreCase(colorKey) || "f".equalsIgnoreCase(defaultOn))
		{
			// option buttons, check boxes and labels become transparent
			if (control.getState() == 4)
			{
				EIOOptionButton button = (EIOOptionButton)control.getComponent2();
				button.setOpaque(false);
			}
			else if(control.getState() == 2)
			{
				EIOCheckBox box = (EIOCheckBox)control.getComponent2();
				box.setOpaque(false);
			}
			else if(control.getState() == 11)
			{
				EIOLabel label = (EIOLabel)control.getComponent2();
				label.setOpaque(false);
			}
			background = ColorParser.parseColor(colorKey, Color.WHITE);
			control.setProperty("background", background);
		}
		else
		{
			background = ColorParser.parseColor(colorKey, Color.BLACK);
			control.setProperty("background", background);
		}
	}
	
	/**
	 * Matching is case-insensitive. Form control tags count only when isControl is true.
	 */
	public static boolean isShapeTag(String tag, boolean isControl)
	{
		if ("SHAPE".equalsIgnoreCase(tag) || "SHAPETYPE".equalsIgnoreCase(tag) || "GROUP".equalsIgnoreCase(tag)
			|| "RECT".equalsIgnoreCase(tag) || "ROUNDRECT".equalsIgnoreCase(tag) || "LINE".equalsIgnoreCase(tag)
			|| "POLYLINE".equalsIgnoreCase(tag) || "OVAL".equalsIgnoreCase(tag) || "IMAGE".equalsIgnoreCase(tag)
			|| "CURVE".equalsIgnoreCase(tag) || "ARC".equalsIgnoreCase(tag) || "BACKGROUND".equalsIgnoreCase(tag))
			return true;
			
		if (isControl)
			return isControlTag(tag);
	
		return false;
	}

	public static boolean isControlTag(String tag)
	{
		if ("INPUT".equalsIgnoreCase(tag) || "SELECT".equalsIgnoreCase(tag) || "BUTTON".equalsIgnoreCase(tag) 
				|| "OBJECT".equalsIgnoreCase(tag) || "TEXTAREA".equalsIgnoreCase(tag))
			return true;
			
		return false;
	}
	
	
	protected IntObjectTable getHolder()
	{
		return columnCounter;
	}
	
	protected ArrayList getEntries()
	{
		return childList;
	}
	
	protected void setHolder(IntObjectTable tableData)
	{
		 columnCounter = tableData;
	}
	
	protected void setEntries(ArrayList formatMaps)
	{
		 childList = formatMaps;
	}
	
	protected Hashtable getFontCache()
	{
		return colorTable;
	}
	
	protected Hashtable getColorCache()
	{
		return colorCache;
	}
	
	protected Hashtable getImageCache()
	{
		return imageCache;
	}
	
	public void setHandler(SheetModel handler)
	{
		colorRef = handler;
	}
	
	public void setWorkbook(SheetModel2 newModel)
	{
		// Passing the current model keeps the document set separately. Any other model replaces
		// the document with its own. A null model throws.
		if (newModel.equals(sheet))
			return;
			
		sheet = newModel;
		document = newModel.getBinder();
	}
	
	protected void setSpanContext(EIOSpanContext context)
	{
		cellRefParser = context;
	}
	
	public void setDocument(DoorData doc)
	{
		document = doc;
	}
	
	public void setContainer(WpDocument styleModel)
	{
		container = styleModel;
		// The container's style manager must be an AttrStyleManager, or the cast fails.
		gradientInfo = (AttrStyleManager)styleModel.getStyleManager();
	}
	
	public void setWriter(Relationships writer)
	{
		defaults = writer;
	}
	
	protected void bindDocument(DoorData doc, WpDocument styleModel)
	{
		document = doc;
		context = styleModel;
	}
	
	/**
	 * The sink of the document being read: it takes the scaled rules and the text boxes whose
	 * content is read later (the reader that made this context hands its own sink).
	 */
	protected void bindDrawingSink(DrawingSink sink)
	{
		builder = sink;
	}
	
	/**
	 * The folder against which the relative image and link paths of the shapes are resolved,
	 * set without resetting the import (beginImport sets it at the start).
	 */
	protected void setBasePath(String folder)
	{
		basePath = folder;
	}
	
	protected void setBuilder(ShapeBuilder builderImpl)
	{
		drawer = builderImpl;
	}
	
	protected void setReader(Relationships reader)
	{
		paintState = reader;
	}
	
	protected void setPalette(Color[] colorPalette)
	{
		gradientColors = colorPalette;
	}
	
	protected void setDrawer(ParagraphTextReader style)
	{
		defaultStyle = style;
	}
	
	public void setStrict(boolean initializeRef)
	{
		absoluteRefs = initializeRef;
	}
	
	
	/**
	 * Per-import flags are reset here. The three caches are created only once and keep their
	 * contents between imports.
	 */
	public void beginImport(String folder)
	{
		this.basePath = folder;
		shapeType = -1;
		finished = false;
		hasStroke = false;
		flagByte = 0;
		count = 0;
		autoPosition = false;
		absoluteRefs = false;
		
		if (colorTable == null)
			colorTable = new Hashtable();
		
		if (colorCache == null)
			colorCache = new Hashtable();
			
		if (imageCache == null)
			imageCache = new Hashtable();
	}
	
	public void release()
	{
		converter = null;
		basePath = null;
		styleSheet = null;
		sheet = null;
		document = null;
		defaultOn = null;
		name = null;
		colorRef = null;
		
		context = null;
		paintState = null;
		colorParser = null;
		gradientColors = null;
		formatter = null;
		cellRefParser = null;
		objectKind = null;
		
		if (keys != null)
		{
			keys.clear();
			keys = null;
		}
		
		if (pendingTexts != null)
		{
			pendingTexts.clear();
			pendingTexts = null;
		}
		
		if (attributeMap != null)
		{
			attributeMap.clear();
			attributeMap = null;
		}
		
		if (colorTable != null)
		{
			colorTable.clear();
			colorTable = null;
		}
		
		if (colorCache != null)
		{
			colorCache.clear();
			colorCache = null;
		}
		
		if (imageCache != null)
		{
			imageCache.clear();
			imageCache = null;
		}
		
		if (columnCounter != null)
		{
			columnCounter.clear();
			columnCounter = null;
		}
		
		if (childList != null)
		{
			childList.clear();
			childList = null;
		}
		
		if (shapeMap != null)
		{
			shapeMap.clear();
			shapeMap = null;
		}
		
		if (parserState != null)
		{
			parserState.release();
			parserState = null;
		}
		
		if (cacheList != null)
		{
			cacheList.clear();
			cacheList = null;
		}
		
		if (styleMap != null)
		{
			styleMap.clear();
			styleMap = null;
		}
		
		if (cellStyles != null)
		{
			cellStyles.clear();
			cellStyles = null;
		}
		
		gradientColors2 = null;
		floatBuffer = null;
		
		// objectIds is nulled and beginImport does not recreate it, so the instance cannot be
		// reused after release.
		objectIds.clear();
		objectIds = null;
		baseUrl = null;
		idLookup = null;
		pathPoints = null;
		dataCache = null;
		baseName = null;
	}

	private void readTabStops() throws IOException
	{
		int tag = recordHeader[1];

		int len = recordHeader[3];

		int color, pattern;

		boolean found = false;

		if (tag != 4012)
			return;

		while (charReader.available() < len)
		{
			FormatUtils.readFormatHeader(charReader, recordHeader);

			tag = recordHeader[1];

			if (tag == 896)
			{
				charReader.seekTo(charReader.available() - 2);

				if (charReader.readUnsignedShort() == 1)
				{
					color = charReader.readUnsignedShort();

					pattern = charReader.readUnsignedShort();

					if (color == 0 && pattern == 0)
						clipPaths.add(new int[] { 3, 1 });
					else
						clipPaths.add(new int[] { color, pattern });

					found = true;

					if (charReader.readCount() != 0x00100000)
						charReader.seekTo(charReader.available() - 4);
				}
				else
				{
					clipPaths.add(ColorUtil.getColor(recordHeader[2]));

					charReader.skipBytes(4);

					found = true;
				}

			}
			else if (tag == 256)
			{
				charReader.seekTo(charReader.available() - 4);

				short type = charReader.readShort();

				short style = charReader.readShort();

				if (type == 3 && style == 1)
					clipPaths.add(null);
				else
					clipPaths.add(new int[] { type, style });

				found = true;
			}
			else if (tag == 384)
			{
				charReader.skipBytes(2);

				clipPaths.add(null);
			}
			else if (tag == 768)
			{
				charReader.seekTo(charReader.available() - 4);

				if (charReader.readUnsignedShort() == 1)
				{
					color = charReader.readUnsignedShort();

					pattern = charReader.readUnsignedShort();

					clipPaths.add(new int[] { color, pattern });

					found = true;
				}
				else
				{
					clipPaths.add(null);

					charReader.skipBytes(4);
				}
			}
			else if (tag == 640)
			{
				charReader.seekTo(charReader.available() - 4);

				if (charReader.readUnsignedShort() == 0xFFFF)
				{
					int alias = charReader.readUnsignedShort();

					if (alias == 1)
					{
						clipPaths.add(new int[] { 3, 1 });

						found = true;
					}
					else if (alias == 0)
					{
						clipPaths.add(null);

						found = true;
					}
				}
				else
				{
					charReader.skipBytes(2);

					if (charReader.readCount() != 0x00100000)
						charReader.seekTo(charReader.available() - 4);

					clipPaths.add(ColorUtil.getColor(recordHeader[2]));

					found = true;
				}

			}
			else if (tag == 512)
			{
				found = true;

				if (recordHeader[2] == 1)
					clipPaths.add(new int[] { 3, 1 });
				else
					clipPaths.add(Integer.valueOf(-3));

				charReader.seekTo(charReader.available() - 2);
			}
			else if (tag == 0)
			{
				clipPaths.add(null);

				charReader.seekTo(charReader.available() - 4);
			}
			else if (tag == 128)
			{
				if (recordHeader[2] == -1)
				{
					clipPaths.add(null);

					charReader.seekTo(charReader.available() - 2);
				}
				else
				{
					if (charReader.readShort() != 16)
						charReader.seekTo(charReader.available() - 4);

					clipPaths.add(ColorUtil.getColor(recordHeader[2]));
				}

				found = true;
			}

			charReader.skipBytes(8);
		}

		if (!found)
			clipPaths.clear();
	}

	/**
	 * 根据char run,生成Document下的ft_format,为下一步生成document的内容做铺垫
	 */
	private void applyCharRuns(int pid, int position, int length)
			throws IOException
	{
		while (length > -1)
		{
			if (pathStart == null)
				pathStart = new AttributeSet2();

			int cp = (int) charReader.readLong();

			int styleIndex = charReader.readUnsignedShort();

			int formatIndex = (int) charReader.readLong();

			if (styleIndex == 0xFFFF)
				styleIndex = 0;

			Paragraph copy;

			AttributeSet2 sprms;

			Paragraph p = findAttribute(1 + styleIndex);

			if (p != null)
			{
				copy = (Paragraph) p.clone();

				charStyle = new AttributeSet2(copy.getTabStops());

				if (copy.getKind() != 23)
					copy.setKind((byte) 23);
			}
			else
			{
				copy = new Paragraph(-1);

				copy.setText(new char[] {});

				charStyle = new AttributeSet2();
			}

			gradientInfo.setLevel(pathStart, 1 + styleIndex);

			if (styleIndex >= 0 && styleIndex < cellStyles.size())
			{
				sprms = (AttributeSet2) cellStyles.get(styleIndex);

				if (sprms != null)
				{
					short[] prms = sprms.getRawAttributes(container);

					Object[] arrays = splitStyleIds(prms);

					if (arrays[0] != null)
						SprmUtil.merge(pathStart, new AttributeSet2(
								(short[]) arrays[0]));
				}
			}

			applyCharProps(copy, formatIndex, styleIndex);

			for (int i = cursor; i < bounds.size(); i++)
			{
				styleIndex = bounds.get(i);

				if (styleIndex == position)
					cursor = i;
				else if (styleIndex == position + cp)
				{
					alignIndex = i;

					break;
				}
			}

			long base = baseOffset;

			int start;

			Object[] result;

			for (int i = cursor; i < alignIndex; i++)
			{
				start = bounds.get(i);

				result = null;

				FtRangeAttr r = (FtRangeAttr) TextEditUtil
						.insertStyledRange(container, pathStart,
								start + base,
								base + bounds.get(i + 1));

				document.setAt(defaultTextLib, 0, r);

				defaultTextLib++;
			}

			cursor = alignIndex;

			pathStart = null;

			length -= cp;

			position += cp;
		}
	}

	/**
	 * Splits the attributes into the paragraph keys ([0]) and the rest ([1]).
	 */
	private Object[] splitStyleIds(short[] prms)
	{
		Object[] result = new Object[2];

		if (prms == null)
			return result;

		short[] keys = null;

		short key;

		for (int i = 0, n = KeyCodes.PARA_KEYS.length; i < n; i++)
		{
			key = KeyCodes.PARA_KEYS[i];

			if (StyleUtil.hasKey(prms, key))
			{
				keys = StyleUtil
						.putAttr(keys, key, StyleUtil.getValue(prms, key));

				prms = StyleUtil.removeAttr(prms, key);
			}
		}

		result[0] = keys;

		result[1] = prms;

		return result;
	}

	private void applyCharProps(Paragraph para, int formatIndex,
			int styleIndex) throws IOException
	{
		if ((formatIndex & 0xff) != 0)
		{
			int charNumber = 0x10000;

			if ((formatIndex & 0x0f) != 0)
			{
				charNumber = charReader.readUnsignedShort();

				if (BitFlags.isSet(formatIndex, 0))
				{
					if ((charNumber & 1) == 1)
					{
						para.setKind((byte) 23);

						gradientInfo.setNoBullet(pathStart, false);
					}
					else
					{
						gradientInfo.setNoBullet(pathStart, true);
					}
				}

				if (!BitFlags.isSet(charNumber, 2))
				{
					if (charStyle == null)
						charStyle = new AttributeSet2();

					charStyle.removeAttribute(-303);

					charStyle.removeAttribute(-7);
				}
			}

			char[] chs = { 8226 };

			if (BitFlags.isSet(formatIndex, 7))
				chs[0] = (char) charReader.readUnsignedShort();

			if (BitFlags.isSet(formatIndex, 4))
			{
				short fid = charReader.readShort();

				String fontName;

				if (fid != -1 && fid < fontNames.size())
				{
					fontName = (String) fontNames.get(fid);

					if (charNumber != 0x10000
							&& !BitFlags.isSet(charNumber, 1))
						charStyle.removeAttribute(106);
					else
						FormatUtils.writeCharRun(chs[0], gradientInfo,
								fontName, charStyle);

					if (chs[0] == 8226
							&& ("Wingdings".equals(fontName)
									|| "Symbol".equals(fontName)
									|| "Marlett".equals(fontName)
									|| "Monotype Sorts".equals(fontName)
									|| "Wingdings 2".equals(fontName) || "Webdings"
									.equals(fontName)))
						gradientInfo.setFontName(charStyle, "Times New Roman");

				}
			}
			else if (BitFlags.isSet(formatIndex, 1))
			{
				if (!BitFlags.isSet(charNumber, 1))
				{
					charStyle.removeAttribute(106);

					charStyle.removeAttribute(108);
				}
			}

			if (para != null && BitFlags.isSet(formatIndex, 7))
				para.setText(chs);

			if (BitFlags.isSet(formatIndex, 6))
			{
				if (BitFlags.isSet(charNumber, 3)
						|| (charNumber == 0x10000 && para.getExtraInt() != -1))
				{
					para.setExtraInt(charReader.readShort());
				}
				else
				{
					charReader.skipBytes(2);
				}
			}

			if (charNumber != 0x10000 && !BitFlags.isSet(charNumber, 3))
				para.setExtraInt(100);

			if (BitFlags.isSet(formatIndex, 5))
			{
				if (BitFlags.isSet(charNumber, 2)
						|| (charNumber == 0x10000 && (SprmUtil.contains(charStyle,
								-303) || SprmUtil.contains(charStyle, -7))))
				{
					readColor(charReader);

					if (alignCode >= 0 && alignCode <= 7)
					{
						gradientInfo.setColorIndex(charStyle, alignCode);

						charStyle.removeAttribute(-303);
					}
					else
					{
						gradientInfo.setColor(charStyle, colorValue);

						charStyle.removeAttribute(-7);
					}
				}
				else
				{
					charReader.skipBytes(4);
				}
			}

			if (para != null)
			{
				if (para.getExtraInt() == -1)
					para.setExtraInt(100);

				addRunEntry(pathStart, para);
			}

		}
		else if (para != null && para.getListId() != -1
				&& !closedPath)
		{
			closedPath = true;
		}

		if (BitFlags.isSet(formatIndex, 11))
			gradientInfo.setAlignment(pathStart, charReader
					.readUnsignedShort());

		if (BitFlags.isSet(formatIndex, 12))
		{
			short num = charReader.readShort();

			if (num < 0)
			{
				int pos = Math.abs(num) / 8;

				if (pos > 0x017F)
					pos = 0x017F;

				gradientInfo.setLineSpacingRule(pathStart, 4);

				gradientInfo.setLineSpacing(pathStart, pos);

			}
			else if (num == 100)
				gradientInfo.setLineSpacingRule(pathStart, 0);
			else if (num == 150)
				gradientInfo.setLineSpacingRule(pathStart, 1);
			else if (num == 200)
				gradientInfo.setLineSpacingRule(pathStart, 2);
			else
			{
				gradientInfo.setLineSpacingRule(pathStart, 5);

				gradientInfo.setLineSpacing(pathStart, num / 100f);
			}
		}

		if (BitFlags.isSet(formatIndex, 13))
		{
			short num = charReader.readShort();

			if (num <= 0)
				gradientInfo.setSpaceBefore(pathStart, Math.abs(num) / 8f);
			else
				gradientInfo.setSpaceBeforeLines(pathStart, num / 100f);
		}

		if (BitFlags.isSet(formatIndex, 14))
		{
			float num = charReader.readShort();

			if (num <= 0)
				gradientInfo.setSpaceAfter(pathStart, Math.abs(num) / 8f);
			else
				gradientInfo.setSpaceAfterLines(pathStart, num / 100f);
		}

		if (BitFlags.isSet(formatIndex, 8))
			charReader.skipBytes(2);

		if (BitFlags.isSet(formatIndex, 10))
			charReader.skipBytes(2);

		if (BitFlags.isSet(formatIndex, 15))
			gradientInfo.setDefaultTabSize(pathStart, charReader
					.readUnsignedShort() / 8f);

		if (BitFlags.isSet(formatIndex, 20))
		{
			short num = charReader.readShort();

			if (num > 0)
				charReader.skipBytes(num * 4);
		}

		if (BitFlags.isSet(formatIndex, 16))
			gradientInfo.setFontAlignment(pathStart, FormatUtils
					.toFontAlign(charReader.readShort()));

		if (BitFlags.isSet(formatIndex, 17)
				|| BitFlags.isSet(formatIndex, 18)
				|| BitFlags.isSet(formatIndex, 19))
		{
			int num = charReader.readShort();

			if (BitFlags.isSet(formatIndex, 17))
				gradientInfo.setKinsoku(pathStart, BitFlags.isSet(
						num, 0));

			if (BitFlags.isSet(formatIndex, 18))
				gradientInfo
						.setWordWrap(pathStart, !BitFlags.isSet(num, 1));

			if (BitFlags.isSet(formatIndex, 19))
				gradientInfo.setOverflowPunctuation(pathStart, BitFlags.isSet(
						num, 2));
		}

		if (BitFlags.isSet(formatIndex, 21))
			gradientInfo.setDirection(pathStart, charReader.readShort());
	}

	private int addRunEntry(AttributeSet2 attrs,
			Paragraph src)
	{
		src.setLevelNumbers(new byte[9]);

		src.setTextAttrs(charStyle.getRawAttributes(null));

		src.setLowBits((byte) 2);

		ParagraphStub ps = new ParagraphStub();

		ps.setFlagBit6(true);

		ps.setListKind((byte) 4);

		int row = document.nextRow(52, 52);

		ps.setListId(++index);

		document.setAt(52, row, ps);

		document.setAt(53, row, src);

		gradientInfo.setListType(attrs, (byte) 0);

		gradientInfo.setListId(attrs, row);

		return row;
	}

	private Paragraph findAttribute(int model)
	{
		short[] arr = (short[]) document.getAt(50, model);

		int row = gradientInfo.getAttrValueOf(arr, -10);

		if (row == Integer.MIN_VALUE)
			return null;

		return (Paragraph) document.getAt(53, row);
	}

	private void applyParaRuns(int pid, int rpos, int length,
			int oldPos) throws IOException
	{
		while (length > -1 && charReader.available() < oldPos)
		{
			currentAttrs = new AttributeSet2();

			int rl = (int) charReader.readLong();

			// step back until a plausible run length is found
			while ((rl <= 0 || rl > length + 1)
					&& charReader.available() < oldPos)
			{
				charReader.seekTo(charReader.available() - 2);

				rl = (int) charReader.readLong();
			}

			if (charReader.available() >= oldPos)
				break;

			length -= rl;

			int ix = charReader.readCount();

			if (clipPaths != null && clipPaths.size() > 0)
			{
				int offset = (ix >>> 8) & 0xFF;

				if (offset == 0 && charPosition % 64 == 60)
					charPosition += 4;

				charPosition = (charPosition / 64) * 64 + (offset % 64);

				int pos = charPosition / 4;

				int size = clipPaths.size();

				if (size > 0 && pos < size)
				{
					Object clip = clipPaths.get(pos);

					if (size > 0 && pos < size)
					{
						int type = 0;

						if (clip != null)
						{
							if (clip instanceof Integer)
								type = 1;
							else if (clip instanceof int[])
								type = 2;
						}

						applyToShapes(clip, type, rpos, rpos + rl);
					}
				}
			}

			applyRunFlags(ix, oldPos, rpos, rl);

			for (int i = cursor; i < bounds.size() - 1; i++)
			{
				int start = bounds.get(i);

				int end = bounds.get(i + 1);

				if (start <= rpos)
					cursor = i;

				if (end >= rpos + rl)
				{
					alignIndex = i;

					break;
				}
			}

			int base;

			int start, end;

			base = rpos;

			for (int i = cursor; i <= alignIndex; i++)
			{
				start = bounds.get(i);

				end = bounds.get(i + 1);

				int bcp = baseIndex + i;

				if (cellStyles != null)
				{
					TextRun run = (TextRun) document.getAt(bcp, 0);

					if (run != null)
					{
						int shadeIndex = gradientInfo
								.getListLevel(run) - 1;

						if (shadeIndex >= 0 && shadeIndex < cellStyles.size())
						{
							AttributeSet2 set = (AttributeSet2) cellStyles
									.get(shadeIndex);

							if (set != null)
							{
								Object[] arrays = splitStyleIds(set
										.getRawAttributes(container));

								short[] prms = (short[]) arrays[1];

								AttributeSet2 copy = new AttributeSet2();

								if (prms != null)
								{
									SprmUtil.merge(copy, new AttributeSet2(
											prms));

									SprmUtil.merge(copy, currentAttrs);

									currentAttrs = copy;
								}
							}
						}
					}
				}

				TextRun r;

				Object[] nums = null;

				int num = document.nextRow(bcp, bcp);

				if (start <= base && end >= base + rl)
				{
					char chs[] = copyText(base, base + rl);

					r = TextEditUtil.createTextRun(container,
							currentAttrs, chs);
				}
				else
				{
					if (base < start)
						base = start;

					if (end > rpos + rl)
						end = rpos + rl;

					char chs[] = copyText(base, end);

					r = TextEditUtil.createTextRun(container,
							currentAttrs, chs);
				}

				document.setAt(bcp, num, r);
			}

			cursor = alignIndex;

			rpos += rl;
		}

		if (clipPaths != null && clipPaths.size() > 0)
			clipPaths.clear();
	}

	/**
	 * Copies the characters in [from, to) of the text buffer, limited to the
	 * part that lies inside the buffer.
	 */
	private char[] copyText(int from, int to)
	{
		int limit = textBuffer.length();

		if (from < 0)
			from = 0;

		if (to > limit)
			to = limit;

		if (to <= from)
			return new char[0];

		char[] chs = new char[to - from];

		textBuffer.getChars(from, to, chs, 0);

		return chs;
	}

	private void applyRunFlags(int ix, int oldPos,
			int charIndex, int length) throws IOException
	{
		String name;

		if ((ix & 0xFFFF) != 0 && charReader.available() + 2 <= oldPos)
		{
			short sx = charReader.readShort();

			if (BitFlags.isSet(ix, 0))
				gradientInfo.setBold(currentAttrs, BitFlags.isSet(
						sx, 0));

			if (BitFlags.isSet(ix, 1))
				gradientInfo.setItalic(currentAttrs, BitFlags.isSet(
						sx, 1));

			if (BitFlags.isSet(ix, 2))
				gradientInfo.setUnderline(currentAttrs,
						BitFlags.isSet(sx, 2) ? 2 : 0);

			if (BitFlags.isSet(ix, 4))
			{
				gradientInfo.setShadow(currentAttrs, BitFlags.isSet(sx, 4));

				if (BitFlags.isSet(sx, 4))
					applyBorder(gradientInfo, currentAttrs);

			}

			if (BitFlags.isSet(ix, 5) && BitFlags.isSet(sx, 5))
				gradientInfo.setFontHint(currentAttrs, 1);

			if (BitFlags.isSet(ix, 9))
				gradientInfo
						.setEmboss(currentAttrs, BitFlags.isSet(sx, 9));
		}

		int fontId = -1;

		if (BitFlags.isSet(ix, 16) && charReader.available() + 2 <= oldPos)
		{
			fontId = charReader.readUnsignedShort();

			if (fontId != -1 && fontId < fontNames.size())
			{
				name = (String) fontNames.get(fontId);

				gradientInfo.setFontName(currentAttrs, name);
			}
		}

		fontId = -1;

		if (BitFlags.isSet(ix, 21) && charReader.available() + 2 <= oldPos)
		{
			fontId = charReader.readUnsignedShort();

			if (fontId != -1 && fontId < fontNames.size())
			{
				name = (String) fontNames.get(fontId);

				if (FormatUtils.isEastAsianFont(name)
						&& !"Lucida Sans".equals(name))
					gradientInfo.setAsianFontName(currentAttrs, name);

				if (!SprmUtil.contains(currentAttrs, 106)
						&& textBuffer != null
						&& charIndex < textBuffer.length()
						&& !FontUtils.isLatinChar(textBuffer
								.charAt(charIndex)))
					gradientInfo.setFlag58(currentAttrs, false);
			}
		}

		if (BitFlags.isSet(ix, 22) && charReader.available() + 2 <= oldPos)
		{
			fontId = charReader.readShort();

			if (fontId != -1 && fontId < fontNames.size())
			{
				name = (String) fontNames.get(fontId);

				if (name != null && FormatUtils.isLatinFont(name))
					gradientInfo.setAnsiFont(currentAttrs, name);
			}
		}

		fontId = -1;

		if (BitFlags.isSet(ix, 23) && charReader.available() + 2 <= oldPos)
		{
			fontId = charReader.readShort();

			if (fontId != -1 && fontId < fontNames.size())
				gradientInfo.setSymbolFontName(currentAttrs, (String) fontNames
						.get(fontId));
		}

		if (BitFlags.isSet(ix, 17) && charReader.available() + 2 <= oldPos)
		{
			int size = charReader.readUnsignedShort();

			if (size <= 0)
				size = 1;

			if (size > 1638)
				size = 1638;

			gradientInfo.setFontSize(currentAttrs, size);

			gradientInfo.setFontSizeCs(currentAttrs, size);
		}

		if (BitFlags.isSet(ix, 18) && charReader.available() + 4 <= oldPos)
		{
			readColor(charReader);

			if (alignCode >= 0 && alignCode <= 7)
				gradientInfo.setColorIndex(currentAttrs, alignCode);
			else
			{
				gradientInfo.setColor(currentAttrs, colorValue);

				gradientInfo.setColorIndex(currentAttrs, -1);
			}
		}

		if (BitFlags.isSet(ix, 19) && charReader.available() + 2 <= oldPos)
		{
			short sx = charReader.readShort();

			if (sx < 0)
				gradientInfo.setAttr297(currentAttrs, 2);
			else if (sx > 0)
				gradientInfo.setAttr297(currentAttrs, 1);
		}

		if (charReader.available() > oldPos)
			charReader.seekTo(oldPos);

	}

	private void applyBorder(AttrStyleManager style,
			AttributeSet2 attrs)
	{
		StyleAttributes sa = new StyleAttributes();

		Object[] bs = IconStyles.getPreset(-1);

		Color lc = (Color) bs[1];

		float[] wa = (float[]) bs[2];

		int ia = ((Integer) bs[0]).intValue();

		sa.setShadowType(ia);

		sa.setShadowVisible(true);

		sa.setShadowColor(lc);

		if (wa != null)
		{
			sa.setShadowMode((int) wa[0]);

			sa.setOffsetX(wa[1]);

			sa.setOffsetY(wa[2]);

			sa.setScaleX(wa[3]);

			sa.setScaleY(wa[4]);

			sa.setSkewX(wa[5]);

			sa.setSkewY(wa[6]);

			sa.setOriginX(wa[7]);

			sa.setOriginY(wa[8]);
		}

		sa.setOpacity(100f);

		app.edit.shape.format.FormatUtil.setShadowAttrs(style, attrs, sa);
	}

	/**
	 * Reads a color: a scheme index (0..7) into alignCode, otherwise an RGB
	 * value into colorValue.
	 */
	private void readColor(DataStream r) throws IOException
	{
		alignCode = -1;

		r.skipBytes(3);

		byte by = r.readByte();

		if (by >= 0 && by <= 7)
			alignCode = by;
		else
		{
			if (by == -1)
				alignCode = -3;

			r.seekTo(r.available() - 4);

			int red = r.readInt();

			int green = r.readInt();

			int blue = r.readInt();

			r.skipBytes(1);

			colorValue = ColorUtil.getColor(red, green, blue);
		}
	}

    private ImportState importState;
    private Relationships partRelationships;
    protected Hashtable shapeTable;
    private boolean active;
    private DrawingHelper drawingHelper;
    private RowSpanElement currentElement;
    private byte[] outputBuffer;
    private int textOffset;
    private DrawingCache drawingCache;
    private ImportHelper importHelper;
	private DocxImporter importer;
	private int startId;
	private int kind;
	private float[][] figurePrimitives;
	private ShapeGeometry geometry;
	private ShapeController shapeController;

    private void readDrawingData(ShapeObject shape, XmlPullParser xmlpullparser) throws FileNotFoundException, IOException {
        // Any data that is not a TextContent is replaced here, so the cast when binding the text
        // model always holds.
        SolidContentInterface box = shape.getDataByPointer();
        if(box == null || !(box instanceof TextContent)) {
            box = new TextContent(this.document, 14);
            shape.setDataByPointer(box);
        }

        int i = 0;
        int k = 0;
        this.recordHeader = new int[5];
        // The legacy text info part is read once per context. After this, a non-null fontNames
        // marks it as read, and cacheList being non-null limits the 0x7f8 text runs to one read.
        if(this.fontNames == null && this.defaults != null) {
            this.fontNames = new Vector();
            String file = this.colorParser.resolveRelativePath(this.defaults, "http://schemas.microsoft.com/office/2006/relationships/legacyDocTextInfo", null, 1);
            File file1 = new File(file);
            this.charReader = new BufferedRandomAccessFile(file1, "r");
            FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
            k = this.recordHeader[3];
            this.charReader.getPosition();

            if(this.recordHeader[1] == 0x1023) {
                for(i = this.charReader.getPosition(); i < k; i = this.charReader.getPosition()) {
                    FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
                    if(this.recordHeader[1] == 1010) {
                        this.readParagraphRecords(this.recordHeader[3]);
                        if(this.auxOffset != 0) {
                            this.charReader.seekTo(this.auxOffset);
                            String[] flag = new String[2];
                            this.readFontNames(k, flag, true);
                            if(flag[0] != null || flag[1] != null) {
                                this.applyFontNames(flag);
                            }
                        }
                        // readFontNames moved the reader to auxOffset, so return to the end of the
                        // 1010 record before continuing.
                        this.charReader.seekTo(this.recordHeader[3]);
                    } else if(this.recordHeader[1] == 0x7f8 && this.cacheList == null) {
                        this.cacheList = new Vector();
                        this.readTextRuns(this.recordHeader[3]);
                    }
                    // Stop when a record's end offset does not lie past the position where it
                    // started, so a zero or backward length cannot loop forever on the same
                    // record.
                    if(this.recordHeader[3] <= i) {
                        break;
                    }
                    this.charReader.seekTo(this.recordHeader[3]);
                }
            }
            this.charReader.flushStream();
        }
        String id = xmlpullparser.getAttributeValue("id");
        if(ColorParser.hasText(id)) {
            String file = this.colorParser.resolveRelativePath(this.partRelationships, id, null, 0);
            File file1 = new File(file);
            this.charReader = new BufferedRandomAccessFile(file1, "r");
            FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
            k = this.recordHeader[3];
            i = this.charReader.getPosition();
            int i1 = 0;
            this.textOffset = 0;
            int j1 = this.document.getRowCount();
            // Both start indexes start at 251 and are raised to at least the document's row count,
            // so imported text goes after existing rows. They are never lowered.
            if(j1 > this.baseIndex) {
                this.baseIndex = j1;
            }
            if(j1 > this.defaultTextLib) {
                this.defaultTextLib = j1;
            }
            if(this.clipPaths == null) {
                this.clipPaths = new Vector();
            } else {
                this.clipPaths.clear();
            }

            // The first pass stops at the first 0xfac record and reads only its tab stops. Records
            // of any other type are skipped by their end offset.
            if(this.recordHeader[1] == 0x1022) {
                while(i < k) {
                    FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
                    int k1 = this.recordHeader[3];
                    if(this.recordHeader[1] == 0xfac) {
                        this.readTabStops();
                        break;
                    }
                    if(k1 <= i) {
                        break;
                    }
                    this.charReader.seekTo(k1);
                    i = this.charReader.getPosition();
                }
                // Rewind to offset 8, just past the 8-byte top-level header, so the second pass
                // sees every record again after the tab-stop search.
                this.charReader.seekTo(8);
                for(i = this.charReader.getPosition(); i < k; i = this.charReader.getPosition()) {
                    FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
                    if(this.recordHeader[1] == 4008) {
                        i1 = this.recordHeader[2];
                        this.readTextLines(this.recordHeader[2], true);
                    } else if(this.recordHeader[1] == 4000) {
                        // The 4000 record's length field is halved to get the character count,
                        // e.g. 20 gives 10, while 4008 uses its field as the count directly. i1
                        // keeps the value of the last text record read, and is still 0 if a 4001
                        // record comes first.
                        i1 = this.recordHeader[2] / 2;
                        this.readTextLines(this.recordHeader[2], false);
                    } else if(this.recordHeader[1] == 4001) {
                        // applyCharRuns and applyParaRuns both consume cursor and alignIndex from
                        // zero, so they are reset before each call. charPosition is reset only
                        // before the paragraph runs.
                        this.cursor = 0;
                        this.alignIndex = 0;
                        this.applyCharRuns(0, 0, i1);
                        this.cursor = 0;
                        this.alignIndex = 0;
                        this.charPosition = 0;
                        this.applyParaRuns(0, 0, i1, k);
                        this.currentAttrs = null;
                        this.currentElement = this.createShape(this.context, this.document, this.baseIndex, this.defaultTextLib);
                        // The next text block starts where this one ended, so consecutive 4001
                        // records do not overlap.
                        this.baseIndex = this.defaultTextLib;
                        if(this.closedPath && this.currentElement != null) {
                            ListFormat.applyRange(this.context, this.currentElement.getStartPosition(this.context), this.currentElement.getEndPosition(this.context));
                        }
                        if(box != null) {
                            ((TextContent) box).bindModel(this.currentElement, null);
                        }
                    } else if(this.recordHeader[1] == 4006) {
                        // Step back over the 8-byte header just read, so readBorderRecords starts
                        // at the header of the 4006 record.
                        this.charReader.seekTo(this.charReader.getPosition() - 8);
                        this.readBorderRecords(k);
                    }

                    if(this.recordHeader[3] <= i) {
                        break;
                    }
                    this.charReader.seekTo(this.recordHeader[3]);
                }
            }

            this.currentElement = null;
            this.charReader.flushStream();
        }
    }

    private void readShape(NodeListParser nodelistparser, ShapeObject shape) throws Exception {
        TextContent content = null;

        if(shape.getObjectType() == 8) {
            this.parseTextboxFont(shape, nodelistparser);
            nodelistparser.setPosition(0);
            for(;;) {
                int i = nodelistparser.next();
                // Reading continues until the end tag of textbox (event 3). Each DIV start tag
                // (event 2) is handled by control kind.
                if(i == 3 && nodelistparser.equalsName("textbox")) {
                    break;
                }
                if(nodelistparser.getEventType() == 2 && "DIV".equalsIgnoreCase(nodelistparser.getNameINS())) {
                    ControlEditor controlEditor = (MacroComponentContainer) shape.getDataByPointer();
                    // Check boxes and option buttons without a background name become transparent.
                    // Labels and lists get a background only when a name is set, and buttons never
                    // do.
                    if("checkBox".equalsIgnoreCase(this.objectKind)) {
                        this.readControlText(controlEditor, nodelistparser);
                        if(ColorParser.hasText(this.name)) {
                            this.applyBackground(controlEditor, this.name);
                        } else {
                            ((EIOCheckBox) controlEditor.getComponent2()).setOpaque(false);
                        }
                    } else if("Radio".equalsIgnoreCase(this.objectKind)) {
                        this.readControlText(controlEditor, nodelistparser);
                        if(ColorParser.hasText(this.name)) {
                            this.applyBackground(controlEditor, this.name);
                        } else {
                            ((EIOOptionButton) controlEditor.getComponent2()).setOpaque(false);
                        }
                    } else if("button".equalsIgnoreCase(this.objectKind)) {
                        this.readControlText(controlEditor, nodelistparser);
                    } else if("Label".equalsIgnoreCase(this.objectKind)) {
                        this.readControlText(controlEditor, nodelistparser);
                        if(ColorParser.hasText(this.name)) {
                            this.applyBackground(controlEditor, this.name);
                        }
                    } else if("List".equalsIgnoreCase(this.objectKind)) {
                        if(ColorParser.hasText(this.name)) {
                            this.applyBackground(controlEditor, this.name);
                        }
                    }
                }
            }
        } else {
            SolidContentInterface box = shape.getDataByPointer();
            // Missing data is created as a TextContent. Existing data of another type skips the
            // text box import entirely.
            if(box == null) {
                content = new TextContent(this.document, 12);
                shape.setDataByPointer(content);
            } else if(box instanceof TextContent) {
                content = (TextContent) box;
            }
            if(content != null) {
                this.importTextBox(nodelistparser, content, this.document);
            }
        }

    }

    private void readControlText(ControlEditor edit, NodeListParser parser) throws Exception {
        boolean flag = false;

        StringBuffer stringBuffer = new StringBuffer();

        // Text is collected until the closing div. Text events (4) are appended as they come,
        // including text between font tags.
        while(parser.next() != 3 || !parser.equalsName("div")) {
            if(parser.getEventType() == 2) {
                if(parser.equalsName("font")) {
                    flag = true;
                    this.applyFontAttributes(parser, edit, stringBuffer);
                }
            } else if(parser.getEventType() == 4) {
                stringBuffer.append(parser.getText());
            }

        }
        // Without a font tag the control keeps its font name and style but is set to size 9.
        if(!flag) {
            Font font = ((IBean) edit.getComponent2()).getFont();
            edit.setProperty("font", new Font(font.getFontName(), font.getStyle(), 9));
        }
        String text = stringBuffer.toString();
        // Button and label text drop newline-plus-two-space indentation, and non-breaking spaces
        // become plain spaces.
        if("button".equalsIgnoreCase(this.objectKind) || "Label".equalsIgnoreCase(this.objectKind)) {
            text = text.replace("\n  ", "");
            text = text.replaceAll("\\u00A0", " ");
        }
        edit.setProperty("text", text);
    }

    private void readWordArtText(XmlPullParser xmlpullparser, ShapeObject shape) {
        String prop = xmlpullparser.getAttributeValue("string");
        if(null == prop) {
            prop = "";
        }
        int i = prop.indexOf('\r');
        int j = prop.indexOf('\n');
        String s = "";
        // drops the carriage return of each CR LF pair
        for(; i >= 0 && j == i + 1; ) {
            s = s + prop.substring(0, i);
            prop = prop.substring(j);
            i = prop.indexOf('\r', 1);
            j = prop.indexOf('\n', 1);
        }

        String s1 = s.length() != 0 ? s.concat(prop) : prop;
        if(s1.length() == 0) {
            s1 = "";
        }
        WordArtShape wordArtAttributes = (WordArtShape) shape.getShapeByPointer();
        wordArtAttributes.setText(s1);

        String s3 = xmlpullparser.getAttributeValue("style");
        if(null != s3) {
            AttributeSet attributeset = this.styleSheet.getDeclaration(s3);
            if(null != attributeset) {
                String s4 = (String) attributeset.getAttribute("v-text-align");
                int k = BitFlags.indexOf(VmlConstants.TEXT_ALIGNS, s4);
                boolean flag = BitFlags.parseBoolean((String) attributeset.getAttribute("v-rotate-letters"), false);

                boolean kerning = BitFlags.parseBoolean((String) attributeset.getAttribute("v-same-letter-heights"), false);
                float fkerning = NumberParser.parseFloat((String) attributeset.getAttribute("v-text-spacing"), 1.0f);

                // Spacing values above 5 are taken as a different unit and converted. Smaller
                // values are used as the factor itself, with a default of 1.0.
                if(fkerning > 5f) {
                    fkerning = UnitConverter.convertSpacing((int) fkerning);
                }
                boolean flag1 = BitFlags.parseBoolean((String) attributeset.getAttribute("v-text-kern"), true);

                String s5 = (String) attributeset.getAttribute("font-family");
                // An empty font family falls back to the default font.
                if(s5.length() == 0) {
                    s5 = FontDefaults.DEFAULT_FONT;
                }
                int l = (int) ColorParser.parseLength((String) attributeset.getAttribute("font-size"), 36f);
                // In docType 28 a font size of 1 means autofit. -1 then marks that setFontSize is
                // skipped and the current size is kept.
                if(l == 1 && this.docType == 28) {
                    l = -1;
                    wordArtAttributes.setAutoSize(true);
                }
                String s6 = (String) attributeset.getAttribute("font-weight");
                boolean flag2 = false;
                // Only "bold" or "700" count as bold, so weights such as "800" stay regular.
                if("bold".equalsIgnoreCase(s6) || "700".equalsIgnoreCase(s6)) {
                    flag2 = true;
                }

                s6 = (String) attributeset.getAttribute("font-style");
                boolean flag3 = false;
                if("oblique".equalsIgnoreCase(s6) || "italic".equalsIgnoreCase(s6)) {
                    flag3 = true;
                }

                if(l != -1) {
                    wordArtAttributes.setFontSize(l);
                }
                wordArtAttributes.setBold(flag2);
                wordArtAttributes.setItalic(flag3);
                wordArtAttributes.setLatinFont(s5);
                // The East Asian font uses the same family as the Latin font.
                wordArtAttributes.setEastAsiaFont(s5);

                wordArtAttributes.setAlignment(UnitConverter.convertAlign(k));
                wordArtAttributes.setVertical(flag);
                wordArtAttributes.setNormalizeHeight(kerning);
                wordArtAttributes.setKerning(flag1);
                wordArtAttributes.setSpacing(fkerning);
            }
        }
    }

    private void applyShadowStyle(XmlPullParser xmlpullparser, String s) {
        // Width is in eighths, e.g. the default 4 gives 0.5 and 12 gives 1.5.
        float f1 = NumberParser.parseInt(xmlpullparser.getAttributeValue("width"), 4) / 8F;
        short[] style = this.colorParser.strokeStyleManager.withWidth(f1, null);

        String typeValue = xmlpullparser.getAttributeValue("type");
        int type = 0;
        // A dash type that is not in LINE_TYPES falls back to index 0.
        for(int i = 0; i < OfficeConstants.LINE_TYPES.length; i++) {
            if(OfficeConstants.LINE_TYPES[i].equals(typeValue)) {
                type = i;
                break;
            }
        }
        style = this.colorParser.strokeStyleManager.withDashType(type, style);

        Color color = this.colorParser.parseColor(s);
        // Colors that cannot be parsed, and values ending in "pure", are drawn in black.
        if(color == null || s.endsWith("pure")) {
            color = Color.BLACK;
        }
        style = this.colorParser.strokeStyleManager.withColor(color, style);

        String shadow = xmlpullparser.getAttributeValue("shadow");
        if("t".equals(shadow)) {
            // The current shadow is cloned before it is changed, so the array that stroke style
            // manager holds is not modified in place. If there is no current shadow, withShadow
            // gets null.
            short[] current = this.colorParser.strokeStyleManager.getShadow(this.colorParser.layout);
            short[] shadowStyle = null;
            if(current != null) {
                shadowStyle = current.clone();
            }

            shadowStyle = this.colorParser.strokeStyleManager.withShadow(shadowStyle, true);
            this.colorParser.strokeStyleManager.setShadow(this.colorParser.layout, shadowStyle);
        }

        this.colorParser.strokeStyleManager.setStroke(this.colorParser.layout, style);
        // The stroke fill is cleared every time a stroke is set here.
        this.colorParser.strokeStyleManager.setStrokeFill(this.colorParser.layout, null);
    }

    private void readRecolorInfo(XmlPullParser xmlpullparser, ShapeObject shape) throws Exception {
        String s = xmlpullparser.getAttributeValue("recolorstate");
        if(!"t".equals(s)) {
            return;
        }

        ArrayList arraylist = new ArrayList();
        while(true) {
            int i = xmlpullparser.next();
            Color color1;
            Color color;

            if(i == 3 && xmlpullparser.equalsName("recolorinfo")) {
                break;
            }
            if(xmlpullparser.getEventType() == 2 && xmlpullparser.equalsName("recolorinfoentry")) {
                color = null;
                if(null != xmlpullparser.getAttributeValue("fromcolor")) {
                    color = ColorParser.parseColor(xmlpullparser.getAttributeValue("fromcolor"));
                    if(color == null) {
                        // When toColor yields null for this exact black notation, black is set
                        // explicitly so the entry is not dropped.
                        if("rgb(0,0,0)".equals(xmlpullparser.getAttributeValue("fromcolor"))) {
                            color = Color.BLACK;
                        }
                    }
                } else if(
                        "1".equals(xmlpullparser.getAttributeValue("recolortype")) &&
                                "3".equals(xmlpullparser.getAttributeValue("bitmaptype"))
                        ) {
                    color = ColorParser.parseColor(xmlpullparser.getAttributeValue("lbcolor"));
                    if(color == null) {
                        if("rgb(0,0,0)".equals(xmlpullparser.getAttributeValue("lbcolor"))) {
                            color = Color.BLACK;
                        }
                    }
                }

                color1 = ColorParser.parseColor(xmlpullparser.getAttributeValue("tocolor"));
                // Scheme names are resolved only when colorRef is set. Any other name leaves
                // color1 null and drops the entry.
                if(color1 == null && this.colorRef != null) {
                    String str2 = xmlpullparser.getAttributeValue("tocolor");
                    if("schemeTitle".equals(str2)) {
                        color1 = this.colorRef.getPalette().getColor(3);
                    } else if("schemeText".equals(str2))    //文字/背景颜色
                    {
                        color1 = this.colorRef.getPalette().getColor(1);
                    } else if("schemeFill".equals(str2))    //填充颜色
                    {
                        color1 = this.colorRef.getPalette().getColor(4);
                    } else if("schemeAccent".equals(str2)) {
                        color1 = this.colorRef.getPalette().getColor(5);
                    } else if("schemeHyperlink".equals(str2)) {
                        color1 = this.colorRef.getPalette().getColor(6);
                    } else if("schemeFollowed".equals(str2)) {
                        color1 = this.colorRef.getPalette().getColor(7);
                    } else if("schemeBackground".equals(str2)) {
                        color1 = this.colorRef.getPalette().getColor(0);
                    } else if("schemeShadow".equals(str2)) {
                        color1 = Color.BLACK;
                    }
                }
                // Pairs are added only when both colors are known, so the table alternates from
                // and to colors: even indexes are sources and odd indexes are targets.
                if(null != color && null != color1) {
                    arraylist.add(color);
                    arraylist.add(color1);
                }
            }
        }

        if(arraylist.size() > 0) {
            SolidContentInterface solidContentBase = shape.getDataByPointer();
            if(null != solidContentBase) {
                // The table is applied only to picture data. Other content ignores recolor info.
                if(solidContentBase instanceof PictureObject) {
                    Color[] colors = new Color[arraylist.size()];
                    arraylist.toArray(colors);

                    ((PictureObject) solidContentBase).setColorTable(colors);
                }
            }
        }
    }

    private void readWrapLayout(ShapeObject shapeitem, XmlPullParser xmlpullparser, String s) {
        String s1 = xmlpullparser.getAttributeValue("type");
        if("square".equalsIgnoreCase(s1)) {
            shapeitem.setLayoutType((byte) 0);
        } else if("through".equalsIgnoreCase(s1)) {
            shapeitem.setLayoutType((byte) 2);
        } else if("topAndBottom".equalsIgnoreCase(s1)) {
            shapeitem.setLayoutType((byte) 3);
        } else if("none".equalsIgnoreCase(s1)) {
            // "none" gives 6, unless the style is absolutely positioned. Then a negative z-index
            // gives 4 and any other z-index gives 5.
            int i = 6;
            if(s != null && s.length() > 0) {
                AttributeSet attributeset = this.styleSheet.getDeclaration(s);
                if("absolute".equals((String) attributeset.getAttribute("position"))) {
                    String s2 = (String) attributeset.getAttribute("z-index");
                    if(s2 != null && s2.startsWith("-")) {
                        i = 4;
                    } else {
                        i = 5;
                    }
                }
            }
            shapeitem.setLayoutType((byte) i);
        } else if("tight".equalsIgnoreCase(s1)) {
            shapeitem.setLayoutType((byte) 1);
        }
        s1 = xmlpullparser.getAttributeValue("side");
        if("left".equalsIgnoreCase(s1)) {
            shapeitem.setWrapTextType((byte) 1);
        } else if("right".equalsIgnoreCase(s1)) {
            shapeitem.setWrapTextType((byte) 2);
        } else if("largest".equalsIgnoreCase(s1)) {
            shapeitem.setWrapTextType((byte) 3);
        } else {
            shapeitem.setWrapTextType((byte) 0);
        }
    }

    private void readLinePoints(String s, String s1, boolean flag, ShapeObject shape) {
        if(s == null || s1 == null) {
            return;
        }
        int i = s.indexOf(',');
        int j = s1.indexOf(',');
        // Both points need at least one comma. Otherwise the shape keeps its current start and
        // end.
        if(i == -1 || j == -1) {
            return;
        }
        float af[] = ColorParser.splitFloats(s, ',', !flag);
        float af1[] = ColorParser.splitFloats(s1, ',', !flag);
        // Values without flag are in points and are converted to pixels. Values with flag are
        // scaled only for docType 28 or 29.
        if(!flag) {
            af[0] = af[0] * DlgUtility.POINT_TO_PIXEL;
            af[1] = af[1] * DlgUtility.POINT_TO_PIXEL;
            af1[0] = af1[0] * DlgUtility.POINT_TO_PIXEL;
            af1[1] = af1[1] * DlgUtility.POINT_TO_PIXEL;
        }
        if(flag) {
            if(docType == 28) {
                af[0] = af[0] * UnitScale.MULTIPLIER;
                af[1] = af[1] * UnitScale.MULTIPLIER;
                af1[0] = af1[0] * UnitScale.MULTIPLIER;
                af1[1] = af1[1] * UnitScale.MULTIPLIER;
            } else if(docType == 29) {
                af[0] = af[0] / UnitScale.DIVISOR;
                af[1] = af[1] / UnitScale.DIVISOR;
                af1[0] = af1[0] / UnitScale.DIVISOR;
                af1[1] = af1[1] / UnitScale.DIVISOR;
            }
            shape.setStartEnd(af[0], af[1], af1[0], af1[1], true);
        } else {
            boolean flag2 = false;
            boolean flag3 = false;
            // In docType 28 the start point is normalized to be the smaller corner, and each swap
            // is recorded as a flip. For example, from (100,10) to (20,50) becomes start (20,10)
            // and end (100,50) with a horizontal flip. Flips are only ever set, never cleared
            // here.
            if(docType == 28) {
                if(af[0] > af1[0]) {
                    flag2 = true;
                    float f2 = af[0];
                    af[0] = af1[0];
                    af1[0] = f2;
                }
                if(af[1] > af1[1]) {
                    flag3 = true;
                    float f3 = af[1];
                    af[1] = af1[1];
                    af1[1] = f3;
                }
            }
            if(flag2) {
                shape.setHorizontalFlip(flag2);
            }
            if(flag3) {
                shape.setVerticalFlip(flag3);
            }
            shape.setStartEnd(af[0], af[1], af1[0], af1[1], true);
        }
        IBaseShape shapeitem = shape.getShapeByPointer();
        if(shapeitem instanceof CurveLine) {
            CurveLine shapecurve = (CurveLine) shapeitem;
            shapecurve.setISheet(this.document);
            // A curve line gets exactly two encoded points, the start and the end, matching the
            // four floats passed below.
            int ai[] = {
                    CurveLine.encodePoint(0, 0, 1), CurveLine.encodePoint(2, 0, 1)
            };
            shapecurve.setArrays(new float[] {
                    af[0], af[1], af1[0], af1[1]
            }, ai);
            shapecurve.setLineType(3);
        }
    }

	private String leadingText(String v) {
		String ret = v;
		int pos = 0;
		for (int i = 0, length = v.length(); i < length; i++) {
			char ch = v.charAt(i);
			if (ch >= '0' && ch <= '9') {
				pos = i;
				break;
			} else {
				pos++;
			}
		}
		// Returns the prefix before the first digit: "abc12" gives "abc", "12" gives "", and a
		// string without digits is returned whole.
		ret = v.substring(0, pos);
		return ret;
	}

	private Color parseColor2(String color) {
		Color oriColor = new Color(0, 0, 0);
		int c = NumberParser.parseInt(color, 0);

		int r;
		int g;
		int b;
		// The low byte is red and the third byte blue: 0x0000FF gives pure red and 0xFF0000 pure
		// blue.
		r = (c & 0xFF);
		g = (c & 0xFF00) >> 8;
		b = (c & 0xFF0000) >> 16;

		// Negative values also take this branch and keep only their low three bytes.
		if (c <= 0xFFFFFF)
			oriColor = new Color(r, g, b);
		else {
			// values above 0xFFFFFF may refer to an entry of the preset palette
			int a = (((-c) & 0xFF000000) >> 24);
			if (a == 0x7F) {
				// Palette indices 0 to 0x18 are accepted; anything larger falls back to entry 0,
				// and other high-byte values stay black.
				if (r >= 0 && r <= 0x18)
					oriColor = UnitScale.PALETTE[r];
				else
					oriColor = UnitScale.PALETTE[0];
			}
		}
		return oriColor;
	}

	private void addNamedItem(String name, String content) {
		// keys and pendingTexts are created together and appended together, so equal positions
		// pair a name with its text.
		if ((containerType > 2 || containerType != 28) && content != null && content.length() > 0) {
			if (pendingTexts == null) {
				pendingTexts = new Vector();
				keys = new Vector();
			}
			pendingTexts.add(content);
			keys.add(name);
		}
		// pendingShapes is created even when nothing is added, but a null name is never stored.
		if (pendingShapes == null) {
			pendingShapes = new ArrayList();
		}
		if (name != null) {
			pendingShapes.add(name);
		}

	}

	private byte[] parseArrowStyle(String arrow, String direction) {

		// Returns {type, variant}. An unmatched or null arrow yields {0, 0}, which is also the
		// code for presetTransitions[2] with "vertical". An unmatched direction leaves the variant
		// at 0.
		byte[] styles = new byte[2];
		if (OfficeConstants.presetTransitions[0].equalsIgnoreCase(arrow)) {
			styles[0] = 2;
		} else if (OfficeConstants.presetTransitions[1].equalsIgnoreCase(arrow)) {
			styles[0] = 3;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("leftDown".equalsIgnoreCase(direction))
				styles[1] = 4;
			else if ("rightDown".equalsIgnoreCase(direction))
				styles[1] = 5;
			else if ("leftUp".equalsIgnoreCase(direction))
				styles[1] = 6;
			else if ("rightUp".equalsIgnoreCase(direction))
				styles[1] = 7;
		} else if (OfficeConstants.presetTransitions[2].equalsIgnoreCase(arrow)) {
			styles[0] = 0;
			if ("vertical".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[3].equalsIgnoreCase(arrow)) {
			styles[0] = 4;
			if ("out".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[4].equalsIgnoreCase(arrow)) {
			styles[0] = 10;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[5].equalsIgnoreCase(arrow)) {
			styles[0] = 5;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[6].equalsIgnoreCase(arrow)) {
			styles[0] = 17;
		} else if (OfficeConstants.presetTransitions[7].equalsIgnoreCase(arrow)) {
			styles[0] = 12;
		} else if (OfficeConstants.presetTransitions[8].equalsIgnoreCase(arrow)) {
			styles[0] = 11;
			if ("up".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("down".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[9].equalsIgnoreCase(arrow)) {
			styles[0] = 15;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[10].equalsIgnoreCase(arrow)) {
			styles[0] = 44;
		} else if (OfficeConstants.presetTransitions[11].equalsIgnoreCase(arrow)) {
			styles[0] = 31;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[12].equalsIgnoreCase(arrow)) {
			styles[0] = 33;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[13].equalsIgnoreCase(arrow)) {
			styles[0] = 27;
			if ("across".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("down".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 4;
		} else if (OfficeConstants.presetTransitions[14].equalsIgnoreCase(arrow)) {
			styles[0] = 6;
			if ("leftDown".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("leftUp".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("rightDown".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("rightUp".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[15].equalsIgnoreCase(arrow)) {
			styles[0] = 24;
		} else if (OfficeConstants.presetTransitions[16].equalsIgnoreCase(arrow)) {
			styles[0] = 1;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[17].equalsIgnoreCase(arrow)) {
			styles[0] = 29;
			if ("in".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("center".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("inSlightly".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("out".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("bottom".equalsIgnoreCase(direction))
				styles[1] = 4;
			else if ("outSlightly".equalsIgnoreCase(direction))
				styles[1] = 5;
		} else if (OfficeConstants.presetTransitions[18].equalsIgnoreCase(arrow)) {
			styles[0] = 16;
		}

		return styles;
	}

	public int parseSuffixInt(String content) {
		int ret = 0;
		// Example: "x12,34" has its first run "12" ending at index 3, so "34" after the separator
		// gives 34. In "0,5" the zero cannot start a run, the run is "5" ending at the string's
		// end, and the result is 0.
		int commaIndex = scanNumber(content, 0, true, false);
		if (content != null && commaIndex < content.length()) {
			ret = scanNumber(content.substring(commaIndex + 1), 0, false,
					true);
		}
		return ret;
	}

	// Finds the first run of digits; returns its end index when commafirst is set, else its value.
	public int scanNumber(String s, int params, boolean commafirst,
			boolean comma) {
		if (s == null)
			return params;
		int length = s.length();

		if (length == 0)
			return params;
		int i = 0;
		for (i = 0; i < length; i++) {
			char ch = s.charAt(i);
			if (comma) {
				if (ch >= '0' && ch <= '9')
					break;
			} else {
				// When comma is false, a '0' cannot start a run, so leading zeros are skipped: in
				// "007" the run starts at '7'.
				if (ch > '0' && ch <= '9')
					break;
			}
		}
		int start = i;

		for (; i < length; i++) {
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9')
				continue;
			else
				break;
		}

		// No digits at all returns params unchanged, which is 0 from parseSuffixInt.
		if (i == start) {
			return params;
		}
		int ret = NumberParser.parseInt(s.substring(start, i), -1);
		// The returned index is exclusive, one past the last digit of the run.
		if (!commafirst)
			return ret;
		return i;
	}

	private Color lookupColor(String index, Color rightColor) {
		if (index == null)
			return rightColor;
		Color color = ColorParser.parseColor(index);
		// Falls back to rightColor both for a null index and when the string cannot be parsed.
		return color == null ? rightColor : color;
	}

	private void applyAttributes(ISolidObject shape) {
		if (shape == null)
			return;
		int id = converter.getFillAttId();
		// Every attribute id is copied only when the fill id is positive; otherwise the shape
		// keeps its current attributes.
		if (id > 0) {
			shape.setFillAttLib(id);
			shape.setLineAttLib(converter.getLineAttId());
			shape.setLineOtherLib(converter.getReflectAttId());
			shape.setShadowAttLib(converter.getShadowAttId());
			shape.setThreeDAttLib(converter.getThreeDAttId());
			shape.setTextAttLib(converter.getTextAttId());
			shape.setShareAttLib(converter.getShareAttId());
		}
	}
}
