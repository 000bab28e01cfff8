package app.docx.drawing;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.graphics.wordart.WordArtAttributes;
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

/**
 * Reads VML drawing shape elements into shape objects.
 */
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

    private int depth;

    private int index = 0;

    private ParagraphTextReader defaultStyle;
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
    private PartContext cellRefParser;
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
        int nextId = nextFreeId(parseSuffixIndex(shapeId, spid));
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
                    if (ColorParser.isNonEmpty(dataId)) {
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
                                new WordArtAttributes(null, document, style), null, null);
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
                        && ColorParser.isNonEmpty((String) ((HashMap) fontMap.get(type)).get("path"))) {
                    HashMap fontPathMap = (HashMap) fontMap.get(type);
                    String fontPath = (String) fontPathMap.get("path");
                    if (ColorParser.isNonEmpty(fontPath)) {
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
                        content = CellAttributes3.setFlag(table, attr, content, false);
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
                                content = CellAttributes3.setColor(table, attr, content, color);
                            }
                        } else {
                            content = CellAttributes3.setColor(table, attr, content, color);
                        }

                        // The parsed stroke weight is stored through setArrowScale on the line
                        // attributes.
                        if (strokeWeight != null) {
                            sobj.setLineAttLib(ShapeBorderAttributes.setArrowScale(table, sobj.getLineAttRow(), sobj.getLineAttLib(),
                                    ColorParser.parseStrokeWidth(strokeWeight)));
                        }
                        content = CellAttributes3.setFlag(table, attr, content, true);
                    }
                } else {
                    // If the converter has no table for docType 28, the object's shared table is
                    // used.
                    if (docType == 28 && table == null && sobj != null) {
                        table = sobj.getShareAttLib();
                    }
                    content = CellAttributes3.setFlag(table, attr, content, false);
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
                content = CellAttributes3.setFlag(sobj.getShareAttLib(), sobj.getFillAttRow(), content, false);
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
                AttrTable attTable = document.getData().getAttrTable();
                int tmp2 = sobj.getFillAttLib();
                tmp2 = CellAttributes3.setFlag(attTable, sobj.getFillAttRow(), tmp2, false);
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
                    Color newc = lookupColor(this.name, Color.WHITE);
                    int tmp2 = sobj.getFillAttLib();
                    int tmp1 = CellAttributes3.setColor(converter.getDocument(), sobj.getFillAttRow(), tmp2, newc);
                    sobj.setFillAttLib(tmp1);
                } else {
                    int tmp1 = sobj.getFillAttLib();
                    tmp1 = CellAttributes3.setFlag(converter.getDocument(), sobj.getFillAttRow(), tmp1, false);
                    sobj.setFillAttLib(tmp1);
                }
            } else if (!"t".equalsIgnoreCase(defaultOn) && ObjectLayouter.hasSpecialShape(sobj)) {
                int tmp1 = sobj.getFillAttLib();
                tmp1 = CellAttributes3.setFlag(converter.getDocument(), sobj.getFillAttRow(), tmp1, false);
                sobj.setFillAttLib(tmp1);
            } else if (defaultOn.equalsIgnoreCase("t") && this.name == null && !converted) {
                // default fill is white
                if (docType == 28 && converter.getDocument() == null && sobj != null) {
                    int tmp2 = sobj.getFillAttLib();
                    tmp2 = CellAttributes3.setColor(sobj.getShareAttLib(), sobj.getFillAttRow(), tmp2, Color.WHITE);
                    sobj.setFillAttLib(tmp2);
                } else {
                    int tmp2 = sobj.getFillAttLib();
                    tmp2 = CellAttributes3.setColor(converter.getDocument(), sobj.getFillAttRow(), tmp2, Color.WHITE);
                    sobj.setFillAttLib(tmp2);
                }
            } else if (defaultOn.equalsIgnoreCase("t") && this.name != null && this.name.length() != 0) {
                Color newc = lookupColor(this.name, Color.WHITE);
                // Builds a fresh fill entry from the color, instead of updating the existing one
                // as the type-0 branch does.
                int tmp2 = CellAttributes3.setCellState(converter.getDocument(), sobj.getFillAttRow(), -1,
                        false, -1, newc, 0);
                sobj.setFillAttLib(tmp2);
            } else if (defaultOn.equalsIgnoreCase("f")) {
                int tmp1 = sobj.getFillAttLib();
                tmp1 = CellAttributes3.setFlag(converter.getDocument(), sobj.getFillAttRow(), tmp1, false);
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
            applyConnectorLine(isGroup, size, sobj);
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
                int tmpID = document.getData().getAttrTable().addAttribute(268435467, context.getMutatingThread(), 61, sobj.getFillAttLib());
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
                        tmp2 = CellAttributes3.setFlag(sobj.getShareAttLib(), sobj.getFillAttRow(), tmp2, false);//fillFlag = false
                        sobj.setFillAttLib(tmp2);
                        int tmpc3 = sobj.getLineOtherLib();
                        tmpc3 = CellAttributes3.setColor(sobj.getShareAttLib(), sobj.getFillAttRow(), tmpc3, new Color(0xA0, 0xA0, 0xA0));
                        sobj.setLineOtherLib(tmpc3);
                    }
                    // The rule width comes from hrpct. An absent value gives 1000, "500" gives
                    // 500, and an unparseable value gives -1.
                    int n = NumberParser.parseIntOr(weight, -1);
                    if (n == -1 && weight == null)
                        n = 1000;
                    builder.applyBorderWidth(sobj, n);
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

                ((SheetShapeModel) sheet.getDocumentModel()).addObjectNoUndo(sobj, false);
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
            converter.putIdMapping(sobj.getColumnNumber(), parseSuffixIndex(shapeId, spid));
        }
        // Resets the per-shape state so the next element starts with no fill default and an
        // unknown type. The early return above does the same reset and must be kept in step with
        // this one.
        defaultOn = null;
        shapeType = -1;
        return sobj;
    }

}
