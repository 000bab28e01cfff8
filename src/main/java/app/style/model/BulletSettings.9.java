package app.style.model;

import app.attrs.CellFormat;
import app.format2.IntList;
import app.office.common.StringUtil;
import app.office.ooxml.ChartPreviewModel;
import app.office.ooxml.ColorParser;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.Relationships;
import app.office.ooxml.ThemeFonts;
import app.style2.WpDocument;
import color.ColumnLayout;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.system.AppContext2;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class BulletSettings {

	private FrameEdge context;
	
	private String fontPath;
	
	private AppContext2 app;

	protected ColumnLayout paraFormat;
	private ColumnLayout pageProps;
	private DoorData context2;

	private DoorData document;

	protected CellFormat layoutEngine;

	protected AttrTable document2;

	private WpDocument charset;

	private ChartPreviewModel colorParser;
	
	protected byte[] fontSignature = new byte[17];
	protected Vector headerRefs;
	protected Vector activeFonts;

	protected Hashtable numIdMap;
	
	protected boolean[] flags;
	
	protected IntObjectTable glyphTable;

	protected HashMap divIdMap;

	protected ColumnLayout fontData = new ColumnLayout();

	protected IntList appliedStyles = new IntList();

	protected IntObjectTable headerList = new IntObjectTable(12);

	private IntList mapping = new IntList();
	
	private IntList altMapping;

	private IntObjectTable indexTable;

	private short[] currentStyleKey;

	protected IntObjectTable kerningTable = new IntObjectTable(12);

	protected IntObjectTable advanceTable = new IntObjectTable(12);

	protected IntObjectTable bitmapTable = new IntObjectTable(12);

	private ColorParser colorLookup;

	private ThemeFonts documentOptions;
	
	/** Set once a new font info has been added to attrMap */
	protected boolean collectNames;
	
	/** Font names whose infos are registered by commitFonts, in order */
	protected Vector collectedNames = new Vector();

	/** Font name -> FontFileInfo */
	private Hashtable attrMap = new Hashtable();

	protected Vector fallbackNames = new Vector();

	private int cachedIndex = -1;

	protected String currentStyleId;
	
	protected Vector columnBlocks;

	protected Vector pageRanges = new Vector();

	private Vector abstractNums;
	
	private Hashtable abstractNums2;

	private ParagraphStub colorTable;

	private Hashtable abstractIndexMap;

	private Vector numIds;

	private Paragraph borderTable;
	
	private Hashtable borderMap;

	private Hashtable lineMap;

	private Relationships colWrapper;
	
	
	
	/** Reads a font element and stores its font info under the font name. */
	private void parseFontElement(KXmlParser parser) throws Exception {
		
		String faceName = parser.getAttributeValueINS("name");
		// With a missing or empty name nothing is read, and the parser stays on this element's
		// start tag.
		if(StringUtil.isNotEmpty(faceName)) {
			String altName = faceName;
			byte[] panose = new byte[10];
			byte charset = 0;
			byte family = 0;
			byte[] sig = null;
			String eleName = parser.getNameINS();
			// Reads children until the end tag with this element's own name.
			while (parser.next() != KXmlParser.END_TAG || !parser.equalsName(eleName)) {
				if(parser.getEventType() == KXmlParser.START_TAG) {

					if(parser.equalsName("altName")) {
						String altStr = parser.getAttributeValueINS("val");
						if(StringUtil.isNotEmpty(altStr)) {
							altName = altStr;
						}
					}
					else if(parser.equalsName("panose1")) {
						 String panoseValue = parser.getAttributeValueINS("val");
						 if(StringUtil.isNotEmpty(panoseValue)) {
							 panoseValue = panoseValue.toLowerCase();
							 for(int i=0; i<10; i++) {
								 // Two hex digits make one byte, so the value needs at least 20
								 // characters; "020b0604..." gives 0x02, 0x0b, 0x06, 0x04. It is
								 // lowercased first because hexDigitValue only reads 'a' to 'f'.
								 panose[i] = (byte)((hexDigitValue(panoseValue.charAt(i<<1))<<4)|hexDigitValue(panoseValue.charAt((i<<1)+1)));
							 }
						 }
					}
					else if(parser.equalsName("charset")) {
						String charsetValue = parser.getAttributeValueINS("val");
						if(StringUtil.isNotEmpty(charsetValue)) {
							// The value is read as hex and cast to byte, so only the low 8 bits
							// are kept.
							charset = (byte)ColorMapReader.parseHexInt("0x"+charsetValue, 0);
						}
					}
					else if(parser.equalsName("family")) {
						String familyValue = parser.getAttributeValueINS("val");
						if(StringUtil.isNotEmpty(familyValue)) {
							family = parseFamilyClass(familyValue);
						}
					}
					else if(parser.equalsName("sig")) {
						// Layout is byte 0 for the charset, then six big-endian words at offsets
						// 1, 5, 9, 13, 17 and 21 (usb0 to usb3, csb0, csb1), 25 bytes in all. An
						// absent attribute leaves its four bytes zero.
						sig = new byte[25];
						// Takes the charset read so far, so a charset element placed after sig
						// does not reach this byte.
						sig[0] = charset;
						
						String sigVal = parser.getAttributeValueINS("usb0");
						if(StringUtil.isNotEmpty(sigVal)) {
							putSignatureWord(sigVal, sig, 1);
						}
						sigVal = parser.getAttributeValueINS("usb1");
						if(StringUtil.isNotEmpty(sigVal)) {
							putSignatureWord(sigVal, sig, 5);
						}
						sigVal = parser.getAttributeValueINS("usb2");
						if(StringUtil.isNotEmpty(sigVal)) {
							putSignatureWord(sigVal, sig, 9);
						}
						sigVal = parser.getAttributeValueINS("usb3");
						if(StringUtil.isNotEmpty(sigVal)) {
							putSignatureWord(sigVal, sig, 13);
						}
						sigVal = parser.getAttributeValueINS("csb0");
						if(StringUtil.isNotEmpty(sigVal)) {
							putSignatureWord(sigVal, sig, 17);
						}
						sigVal = parser.getAttributeValueINS("csb1");
						if(StringUtil.isNotEmpty(sigVal)) {
							putSignatureWord(sigVal, sig, 21);
						}
					}
				}
			}
			// Without a sig element the signature is one byte holding only the charset.
			if (sig==null) {
				sig = new byte[1];
				sig[0] = charset;
			}
			// The first font info under a name wins and later duplicates are dropped. The flag is
			// raised only when an entry is actually added.
			if(!attrMap.containsKey(faceName)){
				collectNames = true;
				attrMap.put(faceName, new FontFileInfo(panose, faceName, family, altName, sig));
			}
		}
	}
	
	/** Writes a hex value as four big-endian bytes starting at sigOffset. */
	private void putSignatureWord(String value, byte[] signature, int sigOffset) {
		if(StringUtil.isNotEmpty(value)) {
			int intValue = ColorMapReader.parseHexInt("0x"+value, 0);
			signature[sigOffset++] = (byte)((intValue>>24)&0xff);
			signature[sigOffset++] = (byte)((intValue>>16)&0xff);
			signature[sigOffset++] = (byte)((intValue>>8)&0xff);
			signature[sigOffset] = (byte)(intValue&0xff);
		}
	}
	
	/**
	 * Registers infos in the order of collectedNames, and only after a new info was added. A name
	 * with no entry in attrMap leaves a null in the array.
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
	
	/**
	 * Any other value, including a missing one, maps to 0.
	 */
	private byte parseFamilyClass(String familyValue) {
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
		// Anything below 'a' is treated as '0' to '9', so 'b' gives 11 and '7' gives 7; uppercase
		// letters give wrong values.
		return ch - (ch < 'a' ? '0' : ('a' - 10));
	}

	/**
	 * Stays -1 until an index is set.
	 */
	public int getCurrentIndex() {
		return cachedIndex;
	}

	/**
	 * Releases everything, so the object cannot be used afterwards. The null checks make a second
	 * call harmless.
	 */
	protected void reset() {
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
			// Every divIdMap value must be a StyleNode. The values are copied to an array first,
			// so disposal runs over a fixed set before the map is cleared.
			Object[] objs = divIdMap.values().toArray();
			for(Object temp:objs){
				((StyleNode)temp).dispose();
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
