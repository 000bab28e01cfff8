package app.docx.reader.drawing;

import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import app.slide.layout.SheetModel;

import app.office.ooxml.DrawingContext;
import app.xml.nodes.NodeListParser;
import app.docx.model.ShapeStore;
import app.docx.model.TextModel;
import app.sydarex.DocxImporter;
import app.docx.reader.ReaderState;
import app.docx.reader.body.BodyReader;
import app.docx.reader.elements.ElementReader;
import app.events.EventQueue;
import app.format2.IntList;
import app.format.list.ListFormat;
import app.graphics.base.data.DataSource;
import app.graphics.core.ActionTarget;
import app.graphics.core.GraphicPath;
import app.media.graphics.cache.ImageCodec;
import app.shape.ShapeObject;
import app.render.effect.Effect;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.ixsator.css.WStyleSheet;
import org.kxml2.io.XmlPullParser;

// Reads VML drawing elements: shapes, shape types, groups, controls and the background.
public class ShapeContext{
    private int containerType;
    private byte docType;
    private ShapeStore converter;
    private String basePath;
    private WStyleSheet styleSheet;
    private SheetModel sheetModel;
    private DoorData document;
    private String defaultOn;
    private String name;
    private ImageCodec imageCodec;
    private int shapeType = -1;
    private boolean isFlatShape;
    private float lastWidth;
    private float lastHeight;
    private int objectIdCounter = 100;
    private Vector keys;
    private Vector pendingTexts;
    private IntList borderLeft;
    private boolean hasStroke;
    private int depth;
    private ArrayList pendingShapes;
    private boolean finished;
    private BodyReader bodyReader;
    private ReaderState readerState;
    private DocxImporter formatter;
    protected Hashtable colorTable;
    private Hashtable colorCache;
    private Hashtable imageCache;
    private byte flagByte;
    protected HashMap fontMap;
    private boolean clipEnabled;
    private boolean flipHorizontal;
    private boolean flipVertical;
    protected HashMap attributeMap;
    protected boolean autoPosition;
    private IntObjectTable columnCounter;
    private ArrayList childList;
    private Color[] gradientColors;
    private Color[] gradientColors2;
    private float[] floatBuffer;
    private DrawingState drawingState;
    protected boolean autoFit;
    private DrawingContext colorParser;
    protected HashMap angleCache;
    protected int count;
    protected boolean complete;
    private ElementReader elementReader;
    private String baseName;
    private String baseUrl;
    private Effect effect;
    private StringBuffer textBuffer;
    private GraphicPath currentPath;
    private GraphicPath previousPath;
    private ListFormat listFormat;
    private IntList borderRight;
    private GraphicPath clipPath;
    private Vector cacheList;
    private int index = 0;
    private boolean isScaled;
    private Vector clipPaths;
    private int elementIndex;
    private ActionTarget defaultStyle;
    private int fillAlpha = 251;
    private int strokeAlpha = 251;
    private byte alignCode;
    private Color colorValue;
    private Vector styleList;
    private byte[] dataBuffer;
    private byte[] binaryBuffer;
    private char[] charBuffer;
    private char[] dotSuffix;
    private char[] closeParenSuffix;
    private char[] textChars;
    private int[] recordHeader;
    private int auxOffset;
    private int alignIndex;
    private EventQueue eventQueue;
    private ReaderState nestedState;
    private int level;
    private StringBuffer textBuffer2;
    private int position;
    private float[][] matrix;
    private DataSource dataSource;
    private GraphicPath outlinePath;
    private boolean hasFill;
    private boolean hasShadow;
    private String linkTarget;
    private Object dataCache;
    private float[][] scratchPoints = new float[6][2];
    private EventQueue startQueue;
    private EventQueue endQueue;
    private short alignment;
    private TextModel textModel;
    private int fieldIndex;
    private boolean hasShape;
    private boolean autoFit2;
    private ShapeObject currentShape;
    protected String baseHref;
    protected HashMap widthCache;
    protected HashMap styleMap;
    protected Vector pendingKeys;
    protected ArrayList objectIds = new ArrayList<>();
    private boolean hasControl;
    
    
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
 
}
