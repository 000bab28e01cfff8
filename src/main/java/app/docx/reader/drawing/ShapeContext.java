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
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.image.ImageUtils;
import emo.eiobeans.EIOComboBox;
import emo.eiobeans.EIOListBox;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import app.numfmt.NumberParser;
import app.export.html.ColorParser;
import app.engine.DocumentEngine;
import app.graphics.measure.unit.UnitScale;
import app.shape.line.CurveLine;
import app.sheet.book.data.BookData;
import app.sheet.cell.CellSource;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.text.AttributeSet;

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
    /**
	 * Pixel size of the last control built by parseControl.
	 */
	private float lastWidth;
    private float lastHeight;
    /**
	 * Next ID for a control shape that has none; starts at 100 and grows by one per such shape.
	 */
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
    private WStyleSheet defaultStyle;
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
	private String docPath;
	private DoorData sheet;
	private String sourceName;
	private int[] values;
	private int valueCount;
	private int valueIndex;
	private DocumentEngine documentEngine;
	private BookData bookData;
	private CellSource cellSource;
    
    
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
			uname = cleanName(uname);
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
}
