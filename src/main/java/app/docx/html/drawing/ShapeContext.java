package app.docx.html.drawing;

import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.eiobeans.EIOCheckBox;
import emo.eiobeans.EIOLabel;
import emo.eiobeans.EIOOptionButton;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import emo.uof.handlers.NameUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;

import app.view.control.ControlEditor;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import doc.paragraph.Paragraph;
import app.doc.util.EditorHelper;
import app.export.html.ColorParser;
import app.office.color.BitFlags;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.docx.html.builder.ShapeBuilder;
import app.docx.html.element.EIOSpanContext;
import app.sydarex.DocxImporter;
import app.xml.nodes.NodeListParser;
import app.docx.reader.DocumentConverter;
import app.docx.reader.ParserState;
import app.docx.drawing.ParagraphTextReader;
import app.export.biff.FormatUtil;
import app.export.biff.SheetRecordParser;
import app.format2.CellStyle2;
import app.format.StyleShape;
import tools.core.model.values.DefaultValues;
import app.office.draw.DrawingObject;
import app.slide.layout.SheetModel;
import app.editor.input.TextContent;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.numfmt.NumberParser;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.ixsator.css.WStyleSheet;

public class ShapeContext
{
	private boolean finished;
	private int shapeType = -1;
	protected HashMap attributeMap;
	
	private DocumentConverter converter;
	private String basePath;
	private WStyleSheet styleSheet;
	private SheetModel2 sheet;
	private DoorData document;
	private SheetModel colorRef;
	private String defaultOn;
	private String name;
	private boolean hasStroke;
	private Vector keys;
	private Vector pendingTexts;
	protected int count;
	private int index = 0;
	private Vector clipPaths;
	private Vector cacheList;
	private IntObjectTable columnCounter;
	private ArrayList childList;
	protected Hashtable colorTable;
	private Hashtable colorCache;
	private Hashtable imageCache;
	private Object dataCache;
	protected HashMap colorMap;
	protected HashMap styleMap;
	protected Vector cellStyles;
	private String objectKind;
	protected String baseHref;
	private String baseUrl;
	private String baseName;
	private int shapeId;
	protected HashMap shapeMap;
	protected boolean autoPosition;
	protected ArrayList objectIds = new ArrayList();
	private boolean absoluteRefs;
	
	private WpDocument context;
	private ShapeBuilder drawer;
	private Relationships paintState;
	private Relationships defaults;
	
	private WpDocument container;
	private DrawingContext colorParser;
	private Color[] gradientColors;
	private Color[] gradientColors2;
	private StyleShape styleCache;
	private StyleShape lineStyle;
	private float[] floatBuffer;
	private float[][] pathPoints = new float[6][2];
	private byte flagByte;
	private short shapeFlags;
	private boolean inShape;
	private boolean inGroup;
	private DrawingObject currentObject;
	private ParserState parserState;
	private ParagraphTextReader defaultStyle;
	private DocxImporter formatter;
	private AttrStyleManager gradientInfo;
	private EIOSpanContext cellRefParser;
	private Paragraph auxHandler;
	private AttributeSet2 idLookup;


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
	
	private void createMacroComponent(int type, ISolidObject solid, String name)
	{
		// Data stored under the solid's pointer is removed before the new control is bound to it
		// in both directions.
		solid.getCellObjectSheet().removeItem(48, solid.getDataPointer());
		ControlEditor tempComp = new MacroComponentContainer(sheet, type);
		tempComp.getComponent2().setName(name);
		solid.setDataByPointer(tempComp);
		tempComp.setSolidObject(solid);
		tempComp.setProperty("name", name);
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
	
	public void parseGradientStops(String stops)
	{
		// The stops must be "position color" pairs separated by ';'. A stop without a space makes
		// substring throw.
		String[] stopLst = stops.split(";");
		int length = stopLst.length;
		gradientColors2 = new Color[length];
		floatBuffer = new float[length - 1];
		float prevPos = 0;
		
		for (int i = 0; i < length; i++)
		{
			int indexOfSpace = stopLst[i].indexOf(" ");
			float pos = NumberParser.parseFloat(stopLst[i].substring(0, indexOfSpace), 0.0f);
			// positions above 1 are 16.16 fixed-point values
			if (pos > 1.0f)
				pos /= 65536.0f;
				
			if (i != 0)
				floatBuffer[i - 1] = pos - prevPos;
			
			gradientColors2[i] = ColorParser.parseColor(stopLst[i].substring(indexOfSpace));
			prevPos = pos;
		}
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
	
	private int nextFreeId(int id)
	{
		// -1 is mapped to 1. On collision the id is advanced by the list size until free, so ids
		// {1, 4} and id 1 give 3.
		if (id == -1)
			id = 1;
		
		boolean contains = objectIds.contains(id);
		while (contains)
		{
			id = id + objectIds.size();
			contains = objectIds.contains(id);
		}
		
		return id;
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
}
