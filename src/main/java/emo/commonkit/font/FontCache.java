package emo.commonkit.font;

import text.lookup.ShortPairTable;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.TextLeaf;
import app.text.run.CharStyle;
import app.view2.ViewItem;
import app.view.kit.cells.CellOwner;
import app.doc.model.CellRef;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class FontCache {
	
	/**
	 * The CellFormat last passed to findCellFont; when a different one arrives, the empty-line
	 * history lists are cleared, because the index pairs recorded there were taken against the
	 * previous context.
	 */
	private static CellFormat lastContext;
	
	private FontCache() {
	}

	/**
	 * Initial capacity of the font, composite and metrics tables; the linked-font table starts at
	 * half of it, 16 entries.
	 */
	private final static int DEFAULT_CAPACITY=32;
	
	
	/*******************************************************************************************************************************
	  ******************************************************************************************************************************
	  *********************************************************Font Cache***********************************************************
	  ******************************************************************************************************************************
	  ******************************************************************************************************************************/
	
	private static transient FontDescriptor lookupKey;
	static {
		// Single probe key reused by every font lookup: each method overwrites it with set or
		// setFamily right before a get, so it is never stored as a map key itself, and each miss
		// stores a fresh FontDescriptor instead, since a stored reference to this object would
		// change with the next lookup.
		lookupKey=new FontDescriptor(null,0,0);
	}
	
	private static transient FontGroupKey lookupGroupKey;
	static {
		// Probe key for fontGroupCache, reused in the same way as lookupKey; stored entries get
		// their own FontGroupKey.
		lookupGroupKey=new FontGroupKey(null,null,null,null,null,null);
	}
	
	/**
	 * Main table from FontDescriptor (family, style, size) to FamilyFont. With load factor 1.0 the
	 * Hashtable only rehashes once its count exceeds its capacity, and trimCache hands back the
	 * same table, so the field keeps one object for the life of the class.
	 */
	private static transient Hashtable fontCache;
	static {
		fontCache=new Hashtable(DEFAULT_CAPACITY,1.0F);
	}
	
	/**
	 * Maps a FontGroupKey built from member fonts to the CompositeFont made from them, so repeated
	 * requests for the same set can return one shared composite.
	 */
	private static transient Hashtable fontGroupCache;
	static {
		fontGroupCache=new Hashtable(DEFAULT_CAPACITY,1.0F);
	}
	
	/**
	 * Holds fonts loaded from the files found by FontFileParseKit.getLinkFontFile, plus EUDC
	 * fonts, keyed by FontDescriptor like fontCache.
	 */
	private static transient Hashtable linkedFontCache;
	static {		
		linkedFontCache=new Hashtable(DEFAULT_CAPACITY>>1,1.0F);  //small hash table
	}
	
	/**
	 * Created lazily by the first getTransformedFont call, together with transformKey; both stay
	 * null until then.
	 */
	private static transient Hashtable transformFontCache;
	private static transient FontDirKey transformKey;

	
	/**
	 * Maps each FamilyFont object to its TextFontMetrics; the font itself is the key, so lookups
	 * depend on FamilyFont equality.
	 */
	private static transient Hashtable metricsCache;
	static {		
		metricsCache=new Hashtable(DEFAULT_CAPACITY,1.0F);
	}
	
	/**
	 * Maps each CompositeFont to its CompositeFontMetrics, filled by getCompositeFontMetrics.
	 */
	private static transient Hashtable groupMetricsCache;
	static {		
		groupMetricsCache=new Hashtable(DEFAULT_CAPACITY,1.0F);
		
	}
    
    /**
     * Seven-slot result array filled by the font builders: 0 normal, 1 asian, 2 complex script, 3
     * the font named by the reserved name, 4 linked normal, 5 linked asian, 6 fallback. The same
     * array object is returned by every build, so a caller has to use its contents before the next
     * build overwrites them.
     */
    private static  Font fonts[]; 
    static
    {
        fonts=new Font[7];
    }
    /**
     * Parallel history lists for runs without text: entry i of each font list belongs to the index
     * pair stored at entry i of sizeHistory and styleHistory, and collectFonts relies on all of
     * them growing and shrinking together.
     */
    private static Vector primaryFontList;
    private static Vector asianFontList;
    private static Vector latinFontList;
    private static Vector symbolFontList;
    private static Vector linkedPrimaryFontList;
    private static Vector linkedAsianFontList;
    /**
     * Holds index0 of each recorded empty run; styleHistory holds the matching index1 at the same
     * position.
     */
    private static Vector sizeHistory;
    private static Vector styleHistory;
    private static Vector fallbackFontList;
    
    static
    {
       primaryFontList=new Vector(50);
       asianFontList=new Vector(50);
       latinFontList=new Vector(50);
       symbolFontList=new Vector(50);
       linkedPrimaryFontList=new Vector(50);
       linkedAsianFontList=new Vector(50);
       sizeHistory=new Vector(50);
       styleHistory=new Vector(50);
       fallbackFontList=new Vector(50);
    }
    
	
	/*******************************************************************************************************************************
	  ******************************************************************************************************************************
	  *********************************************************Width cache**********************************************************
	  ******************************************************************************************************************************
	  ******************************************************************************************************************************/
    
	/**
	 * Whether the Lucida Sans UI font is looked up in the linked font cache.
	 */
	public static boolean useLinkedFonts = false;
	/**
	 * Move-to-front list of up to 18 FloatMatrixHolder entries shared by getWidthCache and
	 * getStringWidthCache; used slots are packed from index 0, and a miss with all 18 in use drops
	 * the entry in the last slot.
	 */
	static FloatMatrixHolder[] widthCacheEntries;
	static {
		widthCacheEntries = new FloatMatrixHolder[18];
	}

	/*******************************************************************************************************************************
	 ******************************************************************************************************************************
	 ********************************************************STROKE CACHE**********************************************************
	 ******************************************************************************************************************************
	 ******************************************************************************************************************************/

	public static Hashtable strokeCache = new Hashtable();

	/**
	 * Probe key for strokeCache, refilled by getStroke before each lookup.
	 */
	private static GlyphScaleKey strokeKey = new GlyphScaleKey(2, 1, null);
	
	/**
	 * Rectangles keyed by their integer bounds, filled by getRectangle; rectKey is the probe key
	 * refilled for each lookup.
	 */
	public static ConcurrentHashMap rectangleCache;
	private static RectKey rectKey;
	static {
		rectangleCache = new ConcurrentHashMap();
		rectKey = new RectKey();
	}
	
	/**
	* Dispose the font cache.
	*/
	public static synchronized void dispose() {
		// Clears the font, composite and both metrics tables; objects already handed out stay
		// usable, but later requests build and cache new ones.
		fontCache.clear();
		fontGroupCache.clear();
		metricsCache.clear();
		groupMetricsCache.clear();
		
		// These parse-kit tables are created elsewhere and may still be null when dispose runs,
		// hence the checks before clearing.
		if(FontFileParseKit.scriptTable != null) {
			FontFileParseKit.scriptTable.clear();
		}
		if(FontFileParseKit.kerningValueTable != null) {
			FontFileParseKit.kerningValueTable.clear();
		}
		if(FontConfig.cachedConfig != null) {
			FontConfig.cachedConfig = null;
		}
		
		if(lastContext != null) {
			lastContext = null;
		}
		
		FontUtils.clearCache();
	}
	
	/**
	* Reset Font cache.
	*/
	public static synchronized void reset(CellFormat owner) {
	    // Clears only the nine empty-run history lists; the font tables are untouched, so the next
	    // collectFonts call for an empty run rebuilds its slots from the caches and records them
	    // again.
	    primaryFontList.clear();
        asianFontList.clear();
        latinFontList.clear();
        symbolFontList.clear();
        linkedPrimaryFontList.clear();
        linkedAsianFontList.clear();
        sizeHistory.clear();
        styleHistory.clear();
        fallbackFontList.clear();
	}

	
	/**
	 * When the table holds exactly 128 entries, removes the first 64 keys its enumeration yields
	 * and returns the same table, so callers can write fontCache=trimCache(fontCache). Enumeration
	 * order follows the hash buckets, not age or use, so the removed half is not the least
	 * recently used one.
	 */
	private static synchronized Hashtable trimCache(Hashtable cache){
		if(cache.size()==128){
			Enumeration itor=cache.keys();
			int remCount=64;
			while(remCount-->0 && itor.hasMoreElements()){
				cache.remove(itor.nextElement());
			}
		}
		
		return cache;
	}
    
    /**
     * Applies the same rule as trimCache to the concurrent rectangle table: at exactly 128
     * entries, the first 64 enumerated keys are removed.
     */
    private static void trimConcurrentCache(ConcurrentHashMap cache){
        if(cache.size()==128){
            Enumeration itor=cache.keys();
            int remCount=64;
            while(remCount-->0 && itor.hasMoreElements()){
                cache.remove(itor.nextElement());
            }
        }
    }
	
	/**
	 * Returns the live table, not a copy; since trimCache keeps the same object, a reference held
	 * by a caller keeps seeing later additions and removals.
	 */
	public static synchronized Hashtable getFontCache(){
		return fontCache;
	}
	
	

	
	/**
	 * Truncates ten times the size to an int: 10.55 gives 105, and 10.59 also gives 105.
	 */
	public static int scaleKey(float fp){
		return (int)(fp*10f);
	}
	
	/****
	* Find a font derived with the given transform, cached per direction.
	* @param font the source font
	* @param dirRef Dir attribute of the font
	* @param ftx the transform of the font
	* @return the font derived with the given transform.
	 */
	public static synchronized  Font getTransformedFont(Font font,byte dirRef,AffineTransform ftx){
		
		int ftxCode;
		
		// The first call creates both the probe key and the table; later calls only refill the
		// key, so the table exists once transformKey is non-null.
		if(transformKey == null){
			//lazy init for transform.
			ftxCode = ftx.hashCode();
			transformKey = new FontDirKey(font, dirRef, ftxCode);
			transformFontCache = new Hashtable(24, 1.0f);
		}else{
			ftxCode = ftx.hashCode();
			transformKey.set(font, dirRef, ftxCode);
		}
		
		// The key combines the source font, the direction byte and the transform's hash code, so
		// one font derived for two different directions is cached twice.
		Font derivedFont = (Font)transformFontCache.get(transformKey);
		
		if(derivedFont == null){
			
			// deriveFont applies the whole transform to the source font; the result is stored
			// under a new FontDirKey because transformKey is refilled on the next call.
			derivedFont = font.deriveFont(ftx);
			
			FontDirKey fontKey = new FontDirKey(font, dirRef, ftxCode);
			
			transformFontCache.put(fontKey, derivedFont);
		}
		
		return derivedFont;
	}
	

	/****
	* Find font face:normal/bold/italic/bold italic
	* from the global table.
	* @param  family (font family name)
	* @param  style  (font style)
	* @param  size   (font size)
	* @return the required font
	*/
	public static synchronized  Font getFont(String family, int style, int size){        
        // The size goes straight into the key and the FamilyFont as given, with no point-to-pixel
        // conversion and no name mapping, unlike getPointFont.
        lookupKey.set(family, style, size);
        Font entry = (Font)fontCache.get(lookupKey);
        if(entry==null){
        	fontCache=trimCache(fontCache);
        	entry=new FamilyFont(family, style, size);
        	FontDescriptor fd=new FontDescriptor(family, style, size);
            fontCache.put(fd,entry);            
        }		
		return entry;
	}
	
	 /****
	  * Find font face:normal/bold/italic/bold italic from the global table.
     * @param  fontFamilyName (font family name)
     * @param  fontStyle  (font style)
     * @param  fontPointSize   (font size in points)
     * @return the required font
     */
    public static synchronized  Font getPointFont(String fontFamilyName,int fontStyle,float fontPointSize){
    	// The cache key uses the name after FontUtils.trimName and then FontUtils.normalizeName,
    	// or the nameMap target of its real family when one exists.
    	String family=FontUtils.normalizeName(FontUtils.trimName(fontFamilyName));
    	// Converts the requested point size to a pixel size by multiplying with
    	// DlgUtility.POINT_TO_PIXEL; the cache key and the FamilyFont both use the pixel value.
    	float size = fontPointSize *DlgUtility.POINT_TO_PIXEL;
        scaleKey( size );        
        // nameMap is queried with the family from FontFileParseKit.getRealFamily; on a hit the
        // mapped name replaces the normalized one for both the key and the new font.
        String mappedFamily = (String) FontUtils.nameMap.get(FontFileParseKit.getRealFamily(family));
    	if (mappedFamily != null) {
    		family = mappedFamily;
    	}
        lookupKey.set(family,fontStyle,size);        
        Font entry = (Font)fontCache.get(lookupKey);
        if(entry==null){
        	fontCache=trimCache(fontCache);
        	entry=new FamilyFont(family, fontStyle, size);
            FontDescriptor fd=new FontDescriptor(family, fontStyle, size);
            fontCache.put(fd,entry);            
        }	
        return entry;
    }
    
    /**
     * Same lookup as getPointFont but returns a FamilyFont and uses the size as given, without
     * POINT_TO_PIXEL and without the nameMap step; resolveFonts and findCellFont use it to fetch a
     * font again under a mapped family or changed size.
     */
    public static synchronized  FamilyFont getFamilyFont(String fontFamilyName,int fontStyle,float fontPointSize){
    	String family=FontUtils.normalizeName(FontUtils.trimName(fontFamilyName));
    	scaleKey( fontPointSize );
        lookupKey.set(family,fontStyle,fontPointSize);        
        FamilyFont entry = (FamilyFont)fontCache.get(lookupKey);
        if(entry==null){
        	fontCache=trimCache(fontCache);
        	entry=new FamilyFont(family, fontStyle, fontPointSize);
            FontDescriptor fd=new FontDescriptor(family, fontStyle, fontPointSize);
            fontCache.put(fd,entry);            
        }	
        return entry;
    }

	/****
	* Find the Lucida Sans font of the given size
	* from the global table.
	* @return the found font
	*/
	public static synchronized  Font getUIFont(float fontSize) {
		scaleKey(fontSize);		
    	// The UI font is looked up with style 0 at the requested size, in linkedFontCache when
    	// useLinkedFonts is set and in fontCache otherwise.
    	lookupKey.set("Lucida Sans",0,fontSize);
    	Font entry=null;
    	if(useLinkedFonts)
    		entry=(Font)linkedFontCache.get(lookupKey);
    	else
    		entry=(Font)fontCache.get(lookupKey);
		if (entry == null) {
			// When a link font file exists, the font is loaded from it and stored in
			// linkedFontCache; otherwise a FamilyFont is built and stored in fontCache.
			File file = FontFileParseKit.getLinkFontFile("Lucida Sans");
			if(file != null) {
				FontDescriptor fd;
				try {
					// createFont reads the TrueType file at a base size, and deriveFont(float)
					// resizes it to fontSize while keeping the plain style.
					entry = Font.createFont(Font.TRUETYPE_FONT, file).deriveFont(fontSize);
				} catch (Exception ex) {
					// A failure reading the file falls back to a FamilyFont of the same name,
					// which is still stored in the linked table below.
					entry = new FamilyFont("Lucida Sans",Font.PLAIN,fontSize);
				}
				linkedFontCache=trimCache(linkedFontCache);
				fd=new FontDescriptor("Lucida Sans",Font.PLAIN,fontSize);
				linkedFontCache.put(fd,entry);
			} else {
				fontCache=trimCache(fontCache);
	        	entry=new FamilyFont("Lucida Sans", Font.PLAIN, fontSize);
	            FontDescriptor fd=new FontDescriptor("Lucida Sans", Font.PLAIN, fontSize);
	            fontCache.put(fd, entry);
			}
		}
		return entry;
	}
    
    /****
     * Create the linked font for the family and style of fd.
     * @return the created font or null
     */
    private static synchronized  Font createLinkedFont(FontDescriptor fd,float fontSize){   
    	// Loads the face from the link font file for fd.family and derives it at fd.style and
    	// fontSize; it stores nothing itself, and callers put a non-null result under a fresh
    	// FontDescriptor.
    	File file = FontFileParseKit.getLinkFontFile(fd.family);
		Font entry = null;
		try {
			if(file != null) {
				// Trimming is done here, before the caller's put, so the linked table goes through
				// the 128-entry check on this path too.
				linkedFontCache=trimCache(linkedFontCache);
				entry=Font.createFont(Font.TRUETYPE_FONT, file);
				Font derivedFont = entry.deriveFont(fd.style,fontSize);
				entry = derivedFont;
			}
		} catch(Exception ex) {
			entry = null;
		}
		return entry;
    }
    
    /****
     * Find the specified linked font from
     * the global table.
     * @return the found font or null
     */
    public static synchronized  Font getLinkedFont (String family,int style,float fontSize) {   
    	scaleKey( fontSize);
    	lookupKey.set(family,style,fontSize);
    	// Probes the linked table first; a miss loads and caches the font, so each family, style
    	// and size combination is read from its file once while it stays in the table.
    	Font entry = (Font)linkedFontCache.get(lookupKey);
		if (entry == null) {
			// Without a link font file the method returns null and caches nothing, so a later call
			// checks for the file again.
			File file = FontFileParseKit.getLinkFontFile(family);
			try {
				if(file != null) {
					linkedFontCache=trimCache(linkedFontCache);
					entry=Font.createFont(Font.TRUETYPE_FONT, file);
					Font derivedFont = entry.deriveFont(style,fontSize);
					entry = derivedFont;
					FontDescriptor fd=new FontDescriptor(family,style,fontSize);
					linkedFontCache.put(fd,entry);
				}
			} catch (Exception ex) {
				entry = null;
			}
		}
		return entry;
    }
    
	/****
	* Find the EUDC font  from
	* the global table.
	* @param style the style attribute of the font
	* @param fontSize the font size to request
	* @return the found font or null.
	*/
	public static synchronized  Font getEudcFont(int style,float fontSize){
		lookupKey.set("EUDC", style, fontSize);
		// EUDC fonts share the linked table under the family name EUDC, keyed by style and size.
		FamilyFont entry = (FamilyFont)linkedFontCache.get(lookupKey);
		if(entry==null){
			linkedFontCache=trimCache(linkedFontCache);
			// A null result from createEudcFont is not cached, so every later call tries to create
			// it again.
			entry = FamilyFont.createEudcFont(style, fontSize);
			if(entry!=null){
				FontDescriptor fd = new FontDescriptor("EUDC", style, fontSize);
				linkedFontCache.put(fd, entry);
			}
		}		
		return entry;
	}
	
	/****
	* Find a CompositeFont instance whose font size and font style are defined in ctFont; while the normal font name is given by uiName. 
	* @param ctFont the Composite font attributes are used.
	* @param uiName font name
	* @return the CompositeFont instance
	*/
	public static synchronized CompositeFont deriveNormalFamily(CompositeFont ctFont,String uiName){

		// Only the normal member is rebuilt under uiName with the composite's style and size; the
		// asian, arab, reserved and both linked members of ctFont are passed on unchanged.
		int style = ctFont.getStyle();
		float size = ctFont.normalFont.getPointSize();
		float fontSize = ctFont.normalFont.pointSize;
		
		scaleKey(size);
		lookupKey.set(uiName, style, fontSize);
		
		Font uiFont = (Font)fontCache.get(lookupKey);
		if(uiFont == null) {
			fontCache=trimCache(fontCache);
			uiFont = new FamilyFont(uiName, style, size);
			FontDescriptor fd=new FontDescriptor(uiName, style, fontSize);
			fontCache.put(fd,uiFont);
		}
		
		// resolveFonts may swap the new normal font for its nameMap target and returns the cached
		// composite for the resulting set.
		return resolveFonts(uiFont,
				ctFont.asianFont, ctFont.arabFont, ctFont.reservedFont,ctFont.normalLinkFont,ctFont.asianLinkFont);
	}
	
	
	/**
	* Find a CompositeFont instance whose font size and font style are defined in ctFont; while the normal and asian font name is given by fontFamilyName. 
	* @param ctFont the Composite font attributes are used.
	* @param fontFamilyName font name
	* @return the CompositeFont instance
	*/
	public static synchronized CompositeFont deriveFamily (CompositeFont ctFont,String fontFamilyName) {
		// The single font built under fontFamilyName fills both the normal and the asian slot, so
		// asian text uses the same family; the arab, reserved and linked members come from ctFont.
		int style = ctFont.getStyle();
		float size = ctFont.normalFont.getPointSize();
		float fontSize = ctFont.normalFont.pointSize;
		scaleKey(size);
		lookupKey.set(fontFamilyName, style, fontSize);
		
		Font primaryFont = (Font)fontCache.get(lookupKey);
		if(primaryFont == null) {
			fontCache=trimCache(fontCache);
			primaryFont = new FamilyFont(fontFamilyName, style, size);
			FontDescriptor fd = new FontDescriptor(fontFamilyName, style, fontSize);
			fontCache.put(fd,primaryFont);
		}
		
		return resolveFonts(primaryFont,
				primaryFont, ctFont.arabFont, ctFont.reservedFont,ctFont.normalLinkFont,ctFont.asianLinkFont);
	}
	
	/**
	* Find a CompositeFont instance whose font Name and font size are defined in ctFont; while the font style are given by fontStyle. 
	* @param ctFont the Composite font attributes are used.
	* @param fontStyle font style
	* @return the CompositeFont instance
	*/
	public static synchronized CompositeFont deriveStyle(CompositeFont ctFont,int fontStyle) {
		
		float size = ctFont.normalFont.getPointSize();
		float fontSize = ctFont.normalFont.pointSize;
		scaleKey( size );
		
		// create normal font
		String fontFamily = ctFont.normalFont.familyName;
		
		// setFamily below changes only the family, so the style and size set here carry over to
		// the asian and reserved lookups that follow; the arab lookup calls set again because that
		// member has its own size.
		lookupKey.set(fontFamily, fontStyle, fontSize);
		
		Font normal = (Font)fontCache.get(lookupKey);
		if(normal == null) {
			fontCache=trimCache(fontCache);
			normal = new FamilyFont(lookupKey.family, lookupKey.style, size);
			FontDescriptor fd = new FontDescriptor(fontFamily, fontStyle, fontSize);
			fontCache.put(fd,normal);
		}
		
		// create asian font
		fontFamily = ctFont.asianFont.familyName;
		lookupKey.setFamily(fontFamily);
		
		Font asian = (Font)fontCache.get(lookupKey);
		if(asian == null) {
			fontCache=trimCache(fontCache);
			asian = new FamilyFont(lookupKey.family, lookupKey.style, size);
			FontDescriptor fd = new FontDescriptor(fontFamily, fontStyle, fontSize);
			fontCache.put(fd,asian);
		}
		
		// create reserved font
		fontFamily = ctFont.reservedFont.familyName;
		lookupKey.setFamily(fontFamily);
		
		Font reserved = (Font)fontCache.get(lookupKey);
		if(reserved == null) {
			fontCache=trimCache(fontCache);
			reserved = new FamilyFont(lookupKey.family, lookupKey.style, size);
			FontDescriptor fd = new FontDescriptor(fontFamily, fontStyle, fontSize);
			fontCache.put(fd,reserved);
		}		
		
		// create arab font
		fontFamily = ctFont.arabFont.familyName;
		// The arab member is rebuilt from its own point size, not the normal member's, so a
		// composite with a 12-point normal and a 14-point arab font keeps 14 for the arab member.
		size = ctFont.arabFont.getPointSize();
		fontSize = ctFont.arabFont.pointSize;
		scaleKey( size );
		lookupKey.set(fontFamily, fontStyle, fontSize);
		
		Font arab = (Font)fontCache.get(lookupKey);
		if(arab == null) {
			fontCache=trimCache(fontCache);
			arab = new FamilyFont(lookupKey.family, lookupKey.style, size);
			FontDescriptor fd = new FontDescriptor(fontFamily, fontStyle, fontSize);
			fontCache.put(fd,arab);
		}
		
		// create linked normal font
		String family = ctFont.normalLinkFont.getFamily(); 
		lookupKey.setFamily(family);
		// Linked members live in linkedFontCache; when getLinkedFont finds no link font file, the
		// plain normal font stands in and nothing is cached for this key.
		Font normalLink = (Font)linkedFontCache.get(lookupKey);
		if(normalLink == null) {
			linkedFontCache=trimCache(linkedFontCache);
			normalLink = getLinkedFont (lookupKey.family, lookupKey.style,size);
			if(normalLink == null) {
				normalLink = normal;
			} else {
				FontDescriptor fd=new FontDescriptor(family, fontStyle, fontSize);
				linkedFontCache.put(fd,normalLink);
			}
		}
		
		// create linked asian font
		family = ctFont.asianLinkFont.getFamily(); 
		lookupKey.setFamily(family);
		Font asianLink = (Font)linkedFontCache.get(lookupKey);
		if(asianLink == null) {
			linkedFontCache=trimCache(linkedFontCache);
			asianLink = getLinkedFont (lookupKey.family, lookupKey.style,size);
			if(asianLink == null) {
				asianLink = asian;
			} else {
				FontDescriptor fd=new FontDescriptor(family, fontStyle, fontSize);
				linkedFontCache.put(fd,asianLink);
			}
		}
		//create fallback font 
		String fallbackFamily = ctFont.fallbackFont.familyName;
		// The fallback member is rebuilt under the new style with the same setFamily pattern.
		lookupKey.setFamily(fallbackFamily);
		Font fallbackFont = (Font)fontCache.get(lookupKey);
		if(fallbackFont == null) {
			fontCache=trimCache(fontCache);
			fallbackFont = new FamilyFont(lookupKey.family, lookupKey.style, size);
			FontDescriptor fd=new FontDescriptor(fallbackFamily, fontStyle, fontSize);
			fontCache.put(fd,fallbackFont);
		}
		
		// resolveFontSet receives fallbackFont in its fourth and reserved in its fifth parameter
		// and passes them on so that the CompositeFont gets the reserved font fourth and the
		// fallback font last, the slot order of getFullCompositeFont.
		return resolveFontSet(normal, asian, arab, fallbackFont, reserved, normalLink, asianLink);
	}
	
	
	
	/**
	* Find a CompositeFont instance whose font Name and font style  are defined in ctFont; while the font size are given by fontSize. 
	* @param ctFont the Composite font attributes are used.
	* @param fontSize font size
	* @return the CompositeFont instance
	*/
	public static synchronized CompositeFont deriveSize(CompositeFont ctFont,float fontSize) {
		scaleKey( fontSize );
		
		// Keeps the composite's style and family names and rebuilds each member at the new size,
		// which is used as given with no point conversion.
		int fontStyle = ctFont.getStyle();
		// create normal font
		String fontFamily = ctFont.normalFont.familyName;
		lookupKey.set(fontFamily,fontStyle,fontSize );
		
		Font normalFont = (Font)fontCache.get(lookupKey);
		if(normalFont == null) {
			fontCache = trimCache(fontCache);
			normalFont = new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
			FontDescriptor fd=new FontDescriptor(fontFamily, fontStyle, fontSize);
			fontCache.put(fd,normalFont);
		}
		
		// create asian font
		fontFamily = ctFont.asianFont.familyName;
		// setFamily keeps the style and size set for the normal member, so the asian, reserved,
		// fallback and arab members are all built at fontSize.
		lookupKey.setFamily(fontFamily);
		
		Font asianFont = (Font)fontCache.get(lookupKey);
		if(asianFont == null) {
			fontCache = trimCache(fontCache);
			asianFont = new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
			FontDescriptor fd=new FontDescriptor(fontFamily, fontStyle, fontSize);
			fontCache.put(fd,asianFont);
		}
		
		// create reserved font
		fontFamily = ctFont.reservedFont.familyName;
		lookupKey.setFamily(fontFamily);
		
		Font reservedFont = (Font)fontCache.get(lookupKey);
		if(reservedFont == null) {
			fontCache = trimCache(fontCache);
			reservedFont = new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
			FontDescriptor fd=new FontDescriptor(fontFamily, fontStyle, fontSize);
			fontCache.put(fd,reservedFont);
		}							
		
		// create fallback font
		
		String fallbackFamily = ctFont.fallbackFont!=null ? ctFont.fallbackFont.getFamily() : ctFont.normalFont.getFamily();
		// A composite without a fallback font uses its normal family for the fallback member.
		lookupKey.setFamily(fallbackFamily);
		Font fallbackFont = (Font)fontCache.get(lookupKey);
		if(fallbackFont == null) {
			fontCache = trimCache(fontCache);
			fallbackFont = new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
			FontDescriptor fd=new FontDescriptor(fallbackFamily, fontStyle, fontSize);
			fontCache.put(fd,fallbackFont);
		}
	
		// create arab font
		fontFamily = ctFont.arabFont.familyName;
		lookupKey.setFamily(fontFamily);
		
		Font arabFont = (Font)fontCache.get(lookupKey);
		if(arabFont == null) {
			fontCache = trimCache(fontCache);
			arabFont = new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
			FontDescriptor fd=new FontDescriptor(fontFamily, fontStyle, fontSize);
			fontCache.put(fd,arabFont);
		}
		
		// create linked normal font
		String family = ctFont.normalLinkFont.getFamily(); 
		// When no link font file exists for a family, the plain normal or asian member of the new
		// size stands in for the linked one and is not cached in linkedFontCache.
		lookupKey.setFamily(family);
		Font normalLink = (Font)linkedFontCache.get(lookupKey);
		if(normalLink == null) {
			linkedFontCache=trimCache(linkedFontCache);
			normalLink = getLinkedFont (lookupKey.family, lookupKey.style,fontSize);
			if(normalLink == null) {
				normalLink = normalFont;
			} else {
				FontDescriptor fd=new FontDescriptor(family, fontStyle, fontSize);
				linkedFontCache.put(fd,normalLink);
			}
		}
		
		// create linked asian font
		family = ctFont.asianLinkFont.getFamily(); 
		lookupKey.setFamily(family);
		Font asianLink = (Font)linkedFontCache.get(lookupKey);
		if(asianLink == null) {
			linkedFontCache=trimCache(linkedFontCache);
			asianLink = getLinkedFont (lookupKey.family, lookupKey.style,fontSize);
			if(asianLink == null) {
				asianLink = asianFont;
			} else {
				FontDescriptor fd=new FontDescriptor(family, fontStyle, fontSize);
				linkedFontCache.put(fd,asianLink);
			}
		}
		// Same argument order as in deriveStyle, so the reserved member ends fourth and the
		// fallback member last in the composite.
		return resolveFontSet(normalFont, asianFont, arabFont, fallbackFont, reservedFont, normalLink, asianLink);
		
	}
	
	/****
	* Find a FamilyFont whose family, size and style 
	* are the same with ctFont.
	* @param ctFont the main font
	* @return a FamilyFont instance which is associated with ctFont.
    */
	public static synchronized FamilyFont toFamilyFont(Font ctFont){
		// A FamilyFont is returned as it is; any other Font is replaced by the cached FamilyFont
		// of the same family, style and integer size.
		if(ctFont instanceof FamilyFont)
			return (FamilyFont)ctFont;
		int size=ctFont.getSize();
		scaleKey( size );         
        String fontName= ctFont.getFamily();
		int fontStyle=ctFont.getStyle();
        
		// The key uses Font.getSize(), the integer size, not the float point size of the source
		// font.
		lookupKey.set(fontName, fontStyle, size);
        Font entry = (Font)fontCache.get(lookupKey);
        if(entry==null){
        	fontCache=trimCache(fontCache);
        	entry=new FamilyFont(fontName, fontStyle, size);
            FontDescriptor fd=new FontDescriptor(fontName, fontStyle,size);
            fontCache.put(fd,entry);
        }
        return (FamilyFont)entry;
	}
	
	/**
	 * Reads the run's styles, names and sizes from the CellFormat and has buildFonts fill the
	 * shared fonts array; for a run with no text it first searches the history lists and returns
	 * the fonts recorded for the same index pair without building anything.
	 */
	private static synchronized Font[] collectFonts(CellRef lc0,
	                                     CellRef lc1,
	                                     CellFormat context,
	                                     boolean keepSize,
	                                     float staticFontSize)
	{
		// index0 comes from lc0 viewed as a TextLeaf and index1 from lc1 viewed as an FtRangeAttr,
		// so callers must pass objects of those classes or the casts throw ClassCastException.
		CellOwner owner=context.getModel();
		int index0=((TextLeaf)lc0).locate(owner);
		int index1=((FtRangeAttr)lc1).getIndex(owner);
	    int emptyLine = 0;
	    if(lc0.getText()==null || lc0.getText().length==0){
	        emptyLine=1;
	        // an empty line reuses the fonts recorded for the same indexes
                try{
                    // Linear search for the first history entry whose pair matches both indexes;
                    // with recorded pairs (3,7) and (5,7), a request for (5,7) fills the slots
                    // from position 1 of each font list.
                    int size=sizeHistory.size();
                    for(int i=0;i<size;i++){
                        if(index0==((Integer)sizeHistory.get(i)).intValue()
                                && index1==((Integer)styleHistory.get(i)).intValue()){
                            fonts[0]=(FamilyFont)primaryFontList.get(i);
                            fonts[1]=(FamilyFont)asianFontList.get(i);
                            fonts[2]=(FamilyFont)latinFontList.get(i);
                            fonts[3]=(FamilyFont)symbolFontList.get(i);
                            fonts[4]=(Font)linkedPrimaryFontList.get(i);
                            fonts[5]=(Font)linkedAsianFontList.get(i);
                            fonts[6]=(FamilyFont)fallbackFontList.get(i);
                            
                            return fonts;
                        }
                    }         
                }catch(ArrayIndexOutOfBoundsException e){
                	// history lists out of step, build the fonts below
                }
	    }
		
		// fontStyle0 collects bold and italic for the normal, asian, symbol, linked and fallback
		// slots, fontStyle1 those for the complex-script slot; both bits together give
		// Font.BOLD|Font.ITALIC, which is 3.
		int fontStyle0=0,fontStyle1=0;
	   	if(context.isRunBold(lc0,lc1,keepSize)) fontStyle0|=Font.BOLD;
		if(context.isRunItalic(lc0,lc1,keepSize)) fontStyle0|=Font.ITALIC;
		if(context.isRunComplexBold(lc0,lc1,keepSize)) fontStyle1|=Font.BOLD;
		if(context.isRunComplexItalic(lc0,lc1,keepSize)) fontStyle1|=Font.ITALIC;
		
		//get font name and size
		String fontName0,fontName1,fontName2,fontName3;
		
		// Only the normal and asian names are normalized; the complex, reserved and fallback names
		// are used as the context returns them.
		fontName0=context.getFontName(lc0,lc1);
		fontName1=context.getAsianFontName(lc0,lc1);
		fontName0 = FontUtils.normalizeName(fontName0);
		fontName1 = FontUtils.normalizeName(fontName1);
		
		fontName2=context.getComplexFontName(lc0, lc1);
		fontName3=context.getReservedFontName(lc0, lc1);
		String fontName4 = context.getFallbackFontName(lc0,lc1);
		
		float fontSize0;
		// A positive staticFontSize overrides the run's own size; getCellFont passes -1.0f, so the
		// context's size is used there.
		if(staticFontSize > 0){
		    fontSize0 = staticFontSize;
		}else{
		    fontSize0 = context.getFontSize(lc0,lc1);
		}
		// The complex-script slot takes its size from getAttr302Of rather than fontSize0, so it
		// can differ in size from the other slots.
		float fontSize1=context.getAttr302Of(lc0,lc1);
		
		// Missing normal, asian and complex names fall back to the scheme entries and
		// Config.defaultComplexFont before the fonts are built.
		if(fontName0 == null)
		{
			fontName0=UIConstants.FONT_SCHEME[2];
		}
		
		if(fontName1 == null)
		{
			fontName1=UIConstants.FONT_SCHEME[0];
		}
		if(fontName2 == null)
		{
			fontName2=Config.defaultComplexFont;
		}
		// emptyLine==1 tells buildFonts to record the fonts it produces in the history lists under
		// this index pair.
		return buildFonts(index0,index1,fontName0,fontName1,fontName2,fontName3,fontStyle0,fontStyle1,fontSize0,fontSize1,emptyLine==1,fontName4);
	}
	
    private static synchronized Font[] buildBasicFonts(int index0,
            int index1,
            String fontName0,
            String fontName1,
            String fontName2,
            String fontName3,
            int fontStyle0,
            int fontStyle1,
            float fontSize0,
            float fontSize1,
            boolean emptyTest)
	{
	    if(emptyTest){
	        sizeHistory.add(new Integer(index0));
	        styleHistory.add(new Integer(index1));
	    }
	    
	    String mapFamily;
	    
	    //Normal
	    float fontSize=fontSize0*DlgUtility.POINT_TO_PIXEL;
	    FontDescriptor fd;
	    Font entry;
	    scaleKey(fontSize);
	    mapFamily = (String) FontUtils.nameMap.get(fontName0);
	    if (mapFamily == null) {
	    	lookupKey.set(fontName0,fontStyle0,fontSize);
	    } else {
	    	lookupKey.set(mapFamily,fontStyle0,fontSize);
	    }
	    entry=(Font)fontCache.get(lookupKey);
	    if(entry==null){
	        fontCache=trimCache(fontCache);
	        entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
	        fd=new FontDescriptor(fontName0, fontStyle0, fontSize);
	        fontCache.put(fd,entry);
	    }
	    if(emptyTest){
	        primaryFontList.add(entry);
	    }
	    fonts[0]=entry;
	    
	    //Asian
	    mapFamily = (String) FontUtils.nameMap.get(fontName1);
	    if (mapFamily == null) {
	    	lookupKey.setFamily(fontName1);
	    } else {
	    	if(FontFileParseKit.asianName.contains(mapFamily)) {
	    		lookupKey.setFamily(mapFamily);
	    	}
	    	else {
	    		lookupKey.setFamily(UIConstants.ASIAN_FONT_NAME);
	    	}
	    }
        entry=(Font)fontCache.get(lookupKey);
        if(entry==null){
        	fontCache=trimCache(fontCache);
        	entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
            fd=new FontDescriptor(fontName1, fontStyle0, fontSize);
            fontCache.put(fd,entry);
        }
        if(emptyTest){
            asianFontList.add(entry);
        }
        fonts[1]=entry;
        
        //Symbol 
        mapFamily = (String) FontUtils.nameMap.get(fontName3);
	    if (mapFamily == null) {
	    	lookupKey.setFamily(fontName3);
	    } else {
	    	lookupKey.setFamily(mapFamily);
	    }
	    entry=(Font)fontCache.get(lookupKey);
	    if(entry==null){
	    	fontCache=trimCache(fontCache);
	    	entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
	        fd=new FontDescriptor(fontName3, fontStyle0, fontSize);
	        fontCache.put(fd,entry);
	    }
	    if(emptyTest){
	    	symbolFontList.add(entry);
	    }
	    fonts[3]=entry;
        
        //Normal linked
        mapFamily = (String) FontUtils.nameMap.get(fontName0);
	    if (mapFamily == null) {
	    	lookupKey.setFamily(fontName0);
	    } else {
	    	lookupKey.setFamily(mapFamily);
	    }
        entry=(Font)linkedFontCache.get(lookupKey);  
        if(entry==null){
            entry=createLinkedFont(lookupKey,fontSize);
            if(entry==null)
                entry=fonts[0];
            else{
                fd=new FontDescriptor(fontName0,fontStyle0,fontSize);             
                linkedFontCache.put(fd,entry);
            }
        }        
        if(emptyTest){
            linkedPrimaryFontList.add(entry);
        }        
        fonts[4]=entry;
        
        //Asian linked
        mapFamily = (String) FontUtils.nameMap.get(fontName1);
	    if (mapFamily == null) {
	    	lookupKey.setFamily(fontName1);
	    } else {
	    	lookupKey.setFamily(mapFamily);
	    }
        entry=(Font)linkedFontCache.get(lookupKey);
        if(entry==null){
            entry=createLinkedFont(lookupKey,fontSize);
            if(entry==null)
                entry=fonts[1];
            else{
                fd=new FontDescriptor(fontName1,fontStyle0,fontSize);      
                linkedFontCache.put(fd,entry);  
            }            
        }
        if(emptyTest){
            linkedAsianFontList.add(entry);
        }
        fonts[5]=entry;
        
        //Complex script
        fontSize = fontSize1*DlgUtility.POINT_TO_PIXEL;
	    scaleKey(fontSize);
	    lookupKey.set(fontName2,fontStyle1,fontSize);
	    mapFamily = (String) FontUtils.nameMap.get(fontName2);
	    if (mapFamily != null) {
	    	lookupKey.setFamily(mapFamily);
	    }
	    entry=(Font)fontCache.get(lookupKey);
	    if(entry==null){
	        fontCache=trimCache(fontCache);
	        entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
	        fd=new FontDescriptor(fontName2, fontStyle1, fontSize);
	        fontCache.put(fd,entry);
	    }
	    if(emptyTest){
	        FontCache.latinFontList.add(entry);
	    }
	    fonts[2]=entry;
	    
	    if(sizeHistory.size()>100){
            primaryFontList.setSize(50);
            asianFontList.setSize(50);
            latinFontList.setSize(50);
            symbolFontList.setSize(50);
            linkedPrimaryFontList.setSize(50);
            linkedAsianFontList.setSize(50);
            sizeHistory.setSize(50);
            styleHistory.setSize(50);
        }
	    
	    return fonts;
	}
	
    /**
     * Resolves each slot of the shared fonts array through fontCache or linkedFontCache, creating
     * and caching what is missing; with emptyTest set, it also appends every slot to its history
     * list so collectFonts can replay them for this index pair.
     */
    private static synchronized Font[] buildFonts(int index0,
                                                  int index1,
                                                  String fontName0,
                                                  String fontName1,
                                                  String fontName2,
                                                  String fontName3,
                                                  int fontStyle0,
                                                  int fontStyle1,
                                                  float fontSize0,
                                                  float fontSize1,
                                                  boolean emptyTest,
                                                  String fallbackFamily)
    {
        // The index pair is appended first, and each block below adds one entry to its own list,
        // so the nine lists stay the same length.
        if(emptyTest){
            sizeHistory.add(new Integer(index0));
            styleHistory.add(new Integer(index1));
        }
        
        String mapFamily;
        
        //Normal
        float fontSize=fontSize0*DlgUtility.POINT_TO_PIXEL;
        FontDescriptor fd;
        Font entry;
        scaleKey(fontSize);
        // A nameMap entry redirects the family; without one, the requested name is used. set fills
        // family, style and pixel size here, and the later setFamily calls change only the family,
        // so the asian, symbol, linked and fallback lookups share this style and size.
        mapFamily = (String) FontUtils.nameMap.get(fontName0);
        if (mapFamily == null) {
        	lookupKey.set(fontName0,fontStyle0,fontSize);
        } else {
        	lookupKey.set(mapFamily,fontStyle0,fontSize);
        }
        entry=(Font)fontCache.get(lookupKey);
        if(entry==null){
            fontCache=trimCache(fontCache);
            entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
            fd=new FontDescriptor(fontName0, fontStyle0, fontSize);
            fontCache.put(fd,entry);
        }
        if(emptyTest){
            primaryFontList.add(entry);
        }
        fonts[0]=entry;
        
        //Asian
        mapFamily = (String) FontUtils.nameMap.get(fontName1);
        if (mapFamily == null) {
        	lookupKey.setFamily(fontName1);
        } else {
        	// A mapped asian name is used only when FontFileParseKit.asianName contains it; any
        	// other mapping target is replaced by UIConstants.ASIAN_FONT_NAME, so a mapping to a
        	// face outside that list never lands in the asian slot.
        	if(FontFileParseKit.asianName.contains(mapFamily)) {
        		lookupKey.setFamily(mapFamily);
        	}
        	else {
        		lookupKey.setFamily(UIConstants.ASIAN_FONT_NAME);
        	}
        }
        entry=(Font)fontCache.get(lookupKey);
        if(entry==null){
            fontCache=trimCache(fontCache);
            entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
            fd=new FontDescriptor(fontName1, fontStyle0, fontSize);
            fontCache.put(fd,entry);
        }
        if(emptyTest){
            asianFontList.add(entry);
        }
        fonts[1]=entry;
        
        //Symbol 
        mapFamily = (String) FontUtils.nameMap.get(fontName3);
        // Slot 3 is built from fontName3, the reserved name the context returned, at the normal
        // style and size.
        if (mapFamily == null) {
        	lookupKey.setFamily(fontName3);
        } else {
        	lookupKey.setFamily(mapFamily);
        }
        entry=(Font)fontCache.get(lookupKey);
        if(entry==null){
            fontCache=trimCache(fontCache);
            entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
            fd=new FontDescriptor(fontName3, fontStyle0, fontSize);
            fontCache.put(fd,entry);
        }
        if(emptyTest){
            symbolFontList.add(entry);
        }
        fonts[3]=entry;
        
        //Normal linked
        mapFamily = (String) FontUtils.nameMap.get(fontName0);
        if (mapFamily == null) {
        	lookupKey.setFamily(fontName0);
        } else {
        	lookupKey.setFamily(mapFamily);
        }
        // The linked normal font comes from linkedFontCache or is loaded from a link font file;
        // without one, slot 0's font stands in and nothing is cached for this key.
        entry=(Font)linkedFontCache.get(lookupKey);  
        if(entry==null){
            entry=createLinkedFont(lookupKey,fontSize);
            if(entry==null)
                entry=fonts[0];
            else{
                fd=new FontDescriptor(fontName0,fontStyle0,fontSize);             
                linkedFontCache.put(fd,entry);
            }
        }        
        if(emptyTest){
            linkedPrimaryFontList.add(entry);
        }        
        fonts[4]=entry;
        
        //Asian linked
        mapFamily = (String) FontUtils.nameMap.get(fontName1);
        if (mapFamily == null) {
        	lookupKey.setFamily(fontName1);
        } else {
        	lookupKey.setFamily(mapFamily);
        }
        // The linked asian name uses the plain nameMap target, without the asianName check applied
        // to slot 1; without a link file, slot 1's font stands in.
        entry=(Font)linkedFontCache.get(lookupKey);
        if(entry==null){
            entry=createLinkedFont(lookupKey,fontSize);
            if(entry==null)
                entry=fonts[1];
            else{
                fd=new FontDescriptor(fontName1,fontStyle0,fontSize);      
                linkedFontCache.put(fd,entry);  
            }            
        }
        if(emptyTest){
            linkedAsianFontList.add(entry);
        }
        fonts[5]=entry;
        
        //add fallback font 
        mapFamily = (String) FontUtils.nameMap.get(fallbackFamily);
        // Slot 6 takes the fallback family at the normal style and pixel size, with the same
        // nameMap redirection.
        if (mapFamily == null) {
        	lookupKey.setFamily(fallbackFamily);
        } else {
        	lookupKey.setFamily(mapFamily); 
        }
        entry=(Font)fontCache.get(lookupKey);        
        if(entry==null){
            fontCache=trimCache(fontCache);            
            entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
            fd=new FontDescriptor(fallbackFamily,fontStyle0,fontSize);
            fontCache.put(fd,entry);  
        }
        if(emptyTest){
            fallbackFontList.add(entry);
        }
        fonts[6]=entry;
        
        //Complex script
        fontSize = fontSize1*DlgUtility.POINT_TO_PIXEL;
        // The complex slot needs set rather than setFamily because it has its own style,
        // fontStyle1, and size, fontSize1 converted to pixels; it is filled last so the size
        // change does not reach the other slots.
        scaleKey(fontSize);
        lookupKey.set(fontName2,fontStyle1,fontSize);
        mapFamily = (String) FontUtils.nameMap.get(fontName2);
        if (mapFamily != null) {
        	lookupKey.setFamily(mapFamily);
        }
        entry=(Font)fontCache.get(lookupKey);
        if(entry==null){
            fontCache=trimCache(fontCache);
            entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
            fd=new FontDescriptor(fontName2, fontStyle1, fontSize);
            fontCache.put(fd,entry);
        }
        if(emptyTest){
            FontCache.latinFontList.add(entry);
        }
        fonts[2]=entry;
        
        // Once the history passes 100 entries, each list is cut with setSize(50), which keeps
        // entries 0 to 49, the oldest ones, and drops the rest; all lists are cut together so
        // positions still line up.
        if(sizeHistory.size()>100){
            primaryFontList.setSize(50);
            asianFontList.setSize(50);
            latinFontList.setSize(50);
            symbolFontList.setSize(50);
            linkedPrimaryFontList.setSize(50);
            linkedAsianFontList.setSize(50);
            sizeHistory.setSize(50);
            styleHistory.setSize(50);
            fallbackFontList.setSize(50);
        }
        
        return fonts;
    }
    
	/****
	* Find a CompositeFont instance from the specified fonts.
	* @param normal AWTFont, normal font
	* @param asian AWTFont, font for Eastern asian locales
	* @param symbol AWTFont, font for symbols and bullets
	* @param fallBack AWTFont, reserved font
	* @param normalLink AWTFont, linked latin font
	* @param asianLink AWTFont, linked asian font
	* @return composite font
	*/
	public static synchronized CompositeFont resolveFonts(Font normal,Font asian,Font symbol,Font fallBack,Font normalLink,Font asianLink){
		
		// normal and asian are fetched again under their nameMap target through getFamilyFont,
		// keeping style and integer size; symbol, fallBack and the linked fonts are used as
		// passed.
		String fontName = normal.getFamily();
		String mapFamily = (String) FontUtils.nameMap.get(fontName);
		if (mapFamily != null) {
			normal = getFamilyFont(mapFamily,normal.getStyle(), normal.getSize());
		}
		fontName = asian.getFamily();
		mapFamily = (String) FontUtils.nameMap.get(fontName);
		if (mapFamily != null) {
			asian= getFamilyFont(mapFamily,asian.getStyle(), asian.getSize());
		}
		
		lookupGroupKey.set(normal,asian,symbol,normal, fallBack, normalLink, asianLink);
		CompositeFont cf=(CompositeFont)fontGroupCache.get(lookupGroupKey);
		if(cf==null){
			fontGroupCache=trimCache(fontGroupCache);
			// On a miss, the normal font also fills the last slot of the new CompositeFont;
			// normal, asian, symbol and fallBack must be FamilyFont instances here or the casts
			// throw ClassCastException.
			cf=new CompositeFont((FamilyFont)normal,(FamilyFont)asian,(FamilyFont)symbol,(FamilyFont)fallBack, normalLink, asianLink, (FamilyFont)normal);
			FontGroupKey fgk=new FontGroupKey(normal,asian,symbol,fallBack, normalLink, asianLink, normal);
			fontGroupCache.put(fgk,cf);
		}
		return cf;
	}
	
	/**
	 * Same name mapping and caching as resolveFonts, except that the fallBack parameter becomes
	 * the fourth CompositeFont slot and reserved the last one.
	 */
	public static synchronized CompositeFont resolveFontSet(Font normal,Font asian,Font symbol,Font reserved,Font fallBack,Font normalLink,Font asianLink){
		
		String fontName = normal.getFamily();
		String mapFamily = (String) FontUtils.nameMap.get(fontName);
		if (mapFamily != null) {
			normal = getFamilyFont(mapFamily,normal.getStyle(), normal.getSize());
		}
		fontName = asian.getFamily();
		mapFamily = (String) FontUtils.nameMap.get(fontName);
		if (mapFamily != null) {
			asian= getFamilyFont(mapFamily,asian.getStyle(), asian.getSize());
		}
		
		// The probe key takes the seven fonts in the order they are passed to the constructor
		// below.
		lookupGroupKey.set(normal,asian,symbol,fallBack, normalLink, asianLink, reserved);
		CompositeFont cf=(CompositeFont)fontGroupCache.get(lookupGroupKey);
		if(cf==null){
			fontGroupCache=trimCache(fontGroupCache);
			cf=new CompositeFont((FamilyFont)normal,(FamilyFont)asian,(FamilyFont)symbol,(FamilyFont)fallBack, normalLink, asianLink, (FamilyFont)reserved);
			FontGroupKey fgk=new FontGroupKey(normal,asian,symbol,fallBack, normalLink, asianLink, reserved);
			fontGroupCache.put(fgk,cf);
		}
		return cf;
	}	
	
	/****
	* Find a CompositeFont instance from the specified families
	* @param latinFontFamily latin font family
	* @param asianFontFamily asian font family, or null to use the latin font
	* @param symbolFontFamily symbol font family
	* @param secondaryEastFamily reserved font family
	* @param fontStyle font style
	* @param fontSize font size
	* @return composite font
	*/
	
   public static synchronized CompositeFont createCompositeFont(String latinFontFamily, String asianFontFamily, String symbolFontFamily,
                                               String secondaryEastFamily, int fontStyle, float fontSize) {
    	// All members share fontStyle and fontSize, and the size is used as given with no point
    	// conversion.
    	scaleKey(fontSize);
        lookupKey.set(latinFontFamily,fontStyle,fontSize);
        Font normal = (Font)fontCache.get(lookupKey);
        if(normal==null){
        	fontCache=trimCache(fontCache);
            normal = new FamilyFont(latinFontFamily, fontStyle, fontSize);
            FontDescriptor fd=new FontDescriptor(latinFontFamily,fontStyle, fontSize);
            fontCache.put(fd,normal);
        }
        
        Font asian = null;
        // A null asian family reuses the normal font for the asian slot.
        if(asianFontFamily == null) {
        	asian = normal;
        } else {
	        lookupKey.setFamily(asianFontFamily);
	        asian = (Font)fontCache.get(lookupKey);
	        if(asian==null){
	        	fontCache=trimCache(fontCache);
	        	asian= new FamilyFont(asianFontFamily, fontStyle, fontSize);
	            FontDescriptor fd=new FontDescriptor(asianFontFamily,fontStyle,fontSize);
	            fontCache.put(fd,asian);
	        }
        }
        
        Font symbol=null;
        lookupKey.setFamily(symbolFontFamily);
        symbol = (Font)fontCache.get(lookupKey);
        if(symbol == null){
        	fontCache=trimCache(fontCache);
        	symbol = new FamilyFont(symbolFontFamily, fontStyle, fontSize);
        	FontDescriptor fd=new FontDescriptor(symbolFontFamily,fontStyle,fontSize);
        	fontCache.put(fd,symbol);
        }
        
        lookupKey.setFamily(secondaryEastFamily);
        Font fallBack = (Font)fontCache.get(lookupKey);
        if(fallBack == null){
        	fontCache=trimCache(fontCache);
        	fallBack = new FamilyFont(secondaryEastFamily, fontStyle, fontSize);
        	FontDescriptor fd=new FontDescriptor(secondaryEastFamily,fontStyle,fontSize);
            fontCache.put(fd,fallBack);
        }	

        // Only a linked latin font is looked up; if no link file exists the normal font stands in,
        // and the same font fills both linked slots passed to resolveFonts.
        Font normalLink = null;
        lookupKey.setFamily(latinFontFamily);
    	normalLink = (Font) linkedFontCache.get(lookupKey);
    	if(normalLink == null) {
    	    normalLink = createLinkedFont(lookupKey, fontSize);
    	    if(normalLink == null) {
    	    	normalLink = normal;
    	    } else {
    	        FontDescriptor fd = new FontDescriptor(latinFontFamily, fontStyle, fontSize);
    	        linkedFontCache.put(fd, normalLink);
    	    }
    	} 
    	
    	return resolveFonts(normal,asian,symbol,fallBack,normalLink,normalLink); 
	}
   
		/****
		 * Create CompositeFont from specific CellFormat
		 * @param cell
		 * @param lc0
		 * @param lc1
		 * @param chStyle
		 * @param index style index
		 * @return CompositeFont
		 * 
		 */
	public static synchronized CompositeFont getEffectStyleFont(CellFormat cell,CellRef lc0,CellRef lc1,
			CharStyle chStyle, int index) {
		// Starts from the attribute data of the style that findStyleIndex finds for index, wrapped
		// in a new AttributeSet2 that receives the overrides below.
		AttributeSet2 data = new AttributeSet2(cell.getData( cell.findStyleIndex(index)));
		String name = cell.getFontName(lc0, lc1);
		
		// If the range itself uses Lucida Sans, that name is written into the style data so the
		// result keeps it.
		if("Lucida Sans".equals(name)) cell.setFontName(data, name);
		
		// this effect type is drawn with the UI title font
		if(chStyle.effects.effectType == 27){
			cell.setFontName(data, UIConstants.FONT_NAME);
			cell.setAsianFontName(data, UIConstants.FONT_NAME);
			// The title font's pixel size is divided by POINT_TO_PIXEL to get back a point size,
			// which buildRangeFonts later multiplies by the same factor.
			cell.setFontSize(data, UIConstants.TITLE_FONT.getSize()/DlgUtility.POINT_TO_PIXEL);
			cell.setFontSizeCs(data, UIConstants.TITLE_FONT.getSize()/DlgUtility.POINT_TO_PIXEL);
		}
		// The range's reserved name replaces the style's only when it is non-null and
		// FontUtils.isValidFontName accepts it.
		String fallback = cell.getReservedFontName(lc0, lc1);
		if(fallback != null && FontUtils.isValidFontName(fallback))
			cell.setReservedFontName(data, fallback);
		// The same attribute set is passed as both ends of the range, so every name, style and
		// size comes from it.
		return getRangeFont(data, data, cell);
	}
	
	/****
	 * Create CompositeFont from specific CellFormat
	 * @param cell
	 * @param lc0
	 * @param lc1
	 * @param index style index
	 * @return CompositeFont
	 * 
	 */
	public static synchronized CompositeFont getStyleFont(CellFormat cell,CellRef lc0,CellRef lc1, int index) {
		// Same steps as getEffectStyleFont without the effect-type override of names and sizes.
		AttributeSet2 data = new AttributeSet2(cell.getData( cell.findStyleIndex(index)));
		String name = cell.getFontName(lc0, lc1);
		
		// A range using Lucida Sans keeps that name in the style data.
		if("Lucida Sans".equals(name)) cell.setFontName(data, name);
		
		String fallback = cell.getReservedFontName(lc0, lc1);
		
		if(fallback != null && FontUtils.isValidFontName(fallback))
			cell.setReservedFontName(data, fallback);
		
		// The attribute set serves as both ends of the range for getRangeFont.
		return getRangeFont(data, data, cell);
	}
	
	/****
	 * Create CompositeFont from specific style manager
	 * @param cell
	 * @param index style index
	 * @param attrs attributes copied over the style, may be null
	 * @return CompositeFont
	 * 
	 */
	public static synchronized CompositeFont getStyleFontWithAttributes(AttrStyleManager cell, int index, AttributeSet2 attrs) {
		AttributeSet2 data = new AttributeSet2(cell.getData( cell.findStyleIndex(index)));
	
		// Attributes from attrs are copied over the style's data first; with null, the style alone
		// decides the font.
		if(attrs != null) {
			SprmUtil.copyAttributes(data, attrs);
		}
		
		return getRangeFont(data, data, cell);
	}
	
	/****
	* Create a CompositeFont copy from src, then scale its size by fontSize
	* @param src source font
	* @param fontSize scale factor
	* @return
	*/
	public static synchronized  CompositeFont scale(CompositeFont src, float fontSize){
		// The factor multiplies point sizes: a 12-point normal font scaled by 0.5 is looked up and
		// built at 6, and the asian, symbol, reserved and linked members use that same size.
		float size = src.normalFont.getPointSize() * fontSize;
		scaleKey( size );
		
		Font normal;
		FamilyFont entry = src.normalFont;
		int  style   = entry.getStyle();
	    String family = entry.getFamily();
	    lookupKey.set(family,style,size);
	    normal = (Font)fontCache.get(lookupKey);
        if(normal==null){
            fontCache=trimCache(fontCache);
            normal = new FamilyFont(lookupKey.family, lookupKey.style, size);
            FontDescriptor fd=new FontDescriptor(family, style, size);
            fontCache.put(fd,normal);
        }
		
        Font symbol=null;
        // The symbol member is built from the fallback family, or from the normal family when the
        // composite has none, and ends in the fallback slot of the result.
        String symbolFontFamily = src.fallbackFont!=null ? src.fallbackFont.getFamily() : entry.getFamily();
        lookupKey.setFamily(symbolFontFamily);
        symbol = (Font)fontCache.get(lookupKey);
        if(symbol == null){
            fontCache=trimCache(fontCache);
            symbol = new FamilyFont(lookupKey.family, lookupKey.style, size);
            FontDescriptor fd=new FontDescriptor(symbolFontFamily, style, size);
            fontCache.put(fd,symbol);
        }
        
		Font asian;
		String family2 = src.asianFont.getFamily();
		lookupKey.setFamily(family2);
		asian = (Font)fontCache.get(lookupKey);
        if(asian==null){
            fontCache=trimCache(fontCache);
            asian = new FamilyFont(lookupKey.family, lookupKey.style, size);
            FontDescriptor fd=new FontDescriptor(family2, style, size);
            fontCache.put(fd,asian);
        }
		
        Font secondarySmall;
        String fontFamily3 = src.reservedFont.getFamily();
        lookupKey.setFamily(fontFamily3);
		secondarySmall = (Font)fontCache.get(lookupKey);
        if(secondarySmall==null){
            fontCache=trimCache(fontCache);
            secondarySmall = new FamilyFont(lookupKey.family, lookupKey.style, size);
            FontDescriptor fd=new FontDescriptor(fontFamily3, style, size);
            fontCache.put(fd,secondarySmall);
        }
		
		Font normalLink = null;
		String linkFamily = src.normalLinkFont.getFamily(); 
		lookupKey.setFamily(linkFamily);
		
		// When getLinkedFont finds no link font file, the scaled normal member stands in for the
		// linked one and nothing is stored.
		normalLink = (Font)linkedFontCache.get(lookupKey);
		if(normalLink == null) {
			linkedFontCache=trimCache(linkedFontCache);
			normalLink = getLinkedFont (lookupKey.family, lookupKey.style,size);
			if(normalLink == null) {
				normalLink = normal;
			} else {
				FontDescriptor fd=new FontDescriptor(linkFamily, style, size);
				linkedFontCache.put(fd,normalLink);
			}
		}
		
		Font asianLink = null;
		String family1 = src.asianLinkFont.getFamily(); 
		lookupKey.setFamily(family1);
		asianLink = (Font)linkedFontCache.get(lookupKey);
		if(asianLink == null) {
			linkedFontCache=trimCache(linkedFontCache);
			asianLink = getLinkedFont (lookupKey.family, lookupKey.style,size);
			if(asianLink == null) {
				asianLink = asian;
			} else {
				FontDescriptor fd=new FontDescriptor(family1, style, size);
				linkedFontCache.put(fd,asianLink);
			}
		}
		FamilyFont arabFont = src.arabFont;
		String family3 = arabFont.getFamily();
		int style3 = arabFont.getStyle();
		// The arab member scales from its own point size: at factor 1.5 a 14-point arab font gives
		// 21 while a 12-point normal font gives 18.
		float size3 = arabFont.getPointSize() * fontSize;
		scaleKey(size3);
		lookupKey.set(family3,style3,size3);
		Font arab = (Font)fontCache.get(lookupKey);
		if(arab==null){
			fontCache=trimCache(fontCache);
			arab = new FamilyFont(lookupKey.family, lookupKey.style, size3);
			FontDescriptor fd=new FontDescriptor(family3, style3, size3);
			fontCache.put(fd,arab);
		}
		
		// secondarySmall, built from the reserved family, takes the reserved slot, and symbol the
		// fallback slot.
		return getFullCompositeFont(normal, asian, arab, secondarySmall, normalLink, asianLink, symbol);
	}
	
	/****
	* create a new Font with the specified font size
	* @param src source font
	* @param fontSize scale factor
	* @return
	*/
	public static synchronized  Font scaleFont(Font src,float fontSize){
		// Adds 0.5 after scaling the integer size: 11 × 1.5 + 0.5 gives 17.0, and that float is
		// used for both key and font.
		float size = src.getSize() * fontSize + 0.5f;
		scaleKey( size );
		int  style = src.getStyle();
	    String family = src.getFamily();
	    lookupKey.set(family,style,size);
	    Font font = (Font)fontCache.get(lookupKey);
        if(font==null){
            fontCache=trimCache(fontCache);
            font = new FamilyFont(lookupKey.family, lookupKey.style, size);
            FontDescriptor fd=new FontDescriptor(family, style, size);
            fontCache.put(fd,font);
        }
        
        return font;
	}	
	
	/****
	* Find a composite font according to the attribute
	* attached to the cell.
	* @param lc0
	* @param lc1
	* @param context
	* @return a composite font
	*/
	public static synchronized  CompositeFont getCellFont(CellRef lc0,
			CellRef lc1,
			CellFormat context){
		// -1.0f leaves the run's own font size in effect, since collectFonts only overrides it for
		// positive values.
		return findCellFont(lc0,lc1,context,false,-1.0f);
	}
	
	private static synchronized CompositeFont findCellFont(CellRef lc0,
                                                CellRef lc1,
                                                CellFormat context,
                                                boolean keepSize,
                                                float staticFontSize)
    {
	    // A new context invalidates the history lists, whose index pairs were recorded against the
	    // previous one.
	    if(FontCache.lastContext != context) {
	        reset(FontCache.lastContext);
	        FontCache.lastContext = context;
	    }
	    // fontSet is the shared fonts array, so its slots are read into the composite before any
	    // other build can run.
	    Font fontSet[] = collectFonts(lc0,lc1,context,keepSize,staticFontSize);
	    boolean halfWidth = false;
	    // Half-width handling applies only when the context uses half-width layout, lc0's
	    // alignment code is 2 and the spacing is zero or negative.
	    if(context.isHalfWidthLayout() && context.getAlignment(lc0) == 2 && context.getSpacing(lc0, lc1) <= 0){
	        halfWidth = true;
	    }
	    if(halfWidth){ //double the complex script font size
	        // Slot 2 is doubled before the composite is built and scale then halves every member,
	        // the doubled one included: a complex font of size 12 becomes 24 and is halved again,
	        // while a 12-point normal font ends at 6.
	        Font symbolFont = fontSet[2];
	        symbolFont = getFamilyFont(symbolFont.getFamily(), symbolFont.getStyle(), symbolFont.getSize()*2);
	        fontSet[2] = symbolFont;
	    }
	    // Slot order matches getFullCompositeFont: normal, asian, complex as arab, reserved, the
	    // two linked fonts, then fallback.
	    CompositeFont cf = getFullCompositeFont (fontSet[0], fontSet[1], fontSet[2],fontSet[3],fontSet[4], fontSet[5], fontSet[6]);	    
	    if(halfWidth){ //shrink font size
	        cf = scale(cf, 0.5f);
	    }
	    return cf;
	}
	
	/****
	* Find a composite font according to the attribute
	* attached to the cell.
	* @param lc0
	* @param lc1
	* @param context
	* @param considerZoomFactor true when the font size should be multiplied by the zoom factor of the current view.
	* @return a composite font
	*/
	public static synchronized CompositeFont getZoomedCellFont(CellRef lc0,CellRef lc1,CellFormat context,boolean considerZoomFactor){
		CompositeFont ctFont = getCellFont(lc0,lc1,context);
		if(considerZoomFactor) {
			// The zoom percent becomes a factor: 150 gives 1.5, so a 12-point normal font is
			// rebuilt at 18.
			ctFont = scale(ctFont,context.getZoomPercent()/100f);
		}
	    return ctFont;
	}
	
	/**
	 * Like getZoomedCellFont, but a positive fontSize replaces the run's own size before any zoom
	 * is applied.
	 */
	public static synchronized CompositeFont getSizedCellFont(CellRef lc0, CellRef lc1, CellFormat context, boolean considerZoomFactor, float fontSize){
		CompositeFont ctFont = findCellFont(lc0,lc1,context,false,fontSize);
		if(considerZoomFactor) {
			ctFont = scale(ctFont,context.getZoomPercent()/100f);
		}
	    return ctFont;
	}
	
	/****
	 * Find a composite font according to the attribute
	 * attached to the cell.
	 * @param lc0
	 * @param lc1
	 * @param context
	 * @param considerZoomFactor true when the font size should be multiplied by the zoom factor of the current view.
	 * @return a composite font
	 */
	public static synchronized CompositeFont getStyledCellFont(CellRef lc0, CellRef lc1,
			AttrStyleManager context, boolean considerZoomFactor,
			boolean keepSize, float fontSize) {
		// keepSize is passed on to the run style queries in collectFonts, and the AttrStyleManager
		// serves as the CellFormat.
		CompositeFont ctFont = findCellFont(lc0, lc1, context, keepSize,fontSize);
		
		if (considerZoomFactor) {
			ctFont = scale(ctFont, context.getZoomPercent() / 100f);
		}
		
		return ctFont;
	}
	
	/**
	 * Six-member variant: the CompositeFont is built without a fallback font and cached under a
	 * six-font key; the four non-linked fonts must be FamilyFont instances.
	 */
	public static synchronized CompositeFont getCompositeFont(Font normalFont,Font asianFont,Font arabFont,Font reservedFont,Font normalLinkFont,Font asianLinkFont){
		lookupGroupKey.set(normalFont, asianFont, arabFont,reservedFont, normalLinkFont, asianLinkFont);
		CompositeFont cf=(CompositeFont)fontGroupCache.get(lookupGroupKey);
		if(cf == null) {
			fontGroupCache=trimCache(fontGroupCache);
			cf = new CompositeFont((FamilyFont)normalFont,(FamilyFont)asianFont,(FamilyFont)arabFont, (FamilyFont)reservedFont, normalLinkFont, asianLinkFont);
			FontGroupKey fgk=new FontGroupKey(normalFont, asianFont, arabFont,reservedFont, normalLinkFont, asianLinkFont);
			fontGroupCache.put(fgk,cf);
		}
		return cf;
	}
	
	/**
	 * Returns the cached composite for these seven fonts or builds one; normal, asian, arab,
	 * reserved and fallback must be FamilyFont instances, while the linked fonts may be any Font,
	 * such as one loaded from a link font file.
	 */
	public static synchronized CompositeFont getFullCompositeFont(Font normalFont,Font asianFont,Font arabFont, Font reservedFont,Font normalLinkFont,Font asianLinkFont,Font fallbackFont){
		lookupGroupKey.set(normalFont, asianFont, arabFont,reservedFont,normalLinkFont, asianLinkFont, fallbackFont);
		CompositeFont cf=(CompositeFont)fontGroupCache.get(lookupGroupKey);
		if(cf == null) {
			fontGroupCache=trimCache(fontGroupCache);
			cf = new CompositeFont((FamilyFont)normalFont,(FamilyFont)asianFont,(FamilyFont)arabFont,(FamilyFont)reservedFont, normalLinkFont, asianLinkFont, (FamilyFont)fallbackFont);
			FontGroupKey fgk=new FontGroupKey(normalFont, asianFont, arabFont,reservedFont,normalLinkFont, asianLinkFont, fallbackFont);
			fontGroupCache.put(fgk,cf);
		}
		return cf;
	}
	
	public static synchronized CompositeFont getStyleFontByIndex(int styleIndex,Document2 doc) {
		AttrTable attrs = doc.getAttrTable();
		// Fetches the style's attribute pairs from the document's table;
		// getStyleFontFromAttributes turns them into a composite.
		short[] s = attrs.getAttrs(268435470, styleIndex);
		return getStyleFontFromAttributes(s, doc);
	}
	
	public static synchronized CompositeFont getStyleFontFromAttributes(short[] s, Document2 doc) {
		AttrTable attrs = doc.getAttrTable();		
 		int fontStyle0 = 0,fontStyle1 = 0;
		// ShortPairTable.lookup yields Integer.MIN_VALUE when a key is absent; such style flags
		// are treated as 0, meaning off.
		int value = ShortPairTable.lookup(s, -306);
		if(value == Integer.MIN_VALUE) value = 0;
		int v1 = ShortPairTable.lookup(s, -305);
		if(v1 == Integer.MIN_VALUE) v1 = 0;
		int v2 = ShortPairTable.lookup(s, -284);
		if(v2 == Integer.MIN_VALUE) v2 = 0;
		int d = ShortPairTable.lookup(s, -283);
		if(d == Integer.MIN_VALUE) d = 0;
		// Only bit 0 of each flag counts: values 1 or 3 set the style bit, 0 or 2 leave it clear.
		if((value & 1) == 1) fontStyle0 |= Font.BOLD;
		if((v1 & 1) == 1 ) fontStyle0 |= Font.ITALIC;
		if((v2 & 1) == 1) fontStyle1 |= Font.BOLD;
		if((d & 1) == 1 ) fontStyle1 |= Font.ITALIC;

		//check the existence of the fontName and fontSize
		String fontName0, fontName1, fontName2,fontName3;
		// A negative lookup for a name key means no name index and selects the default; otherwise
		// the index is resolved to a String through the attribute table.
		value = ShortPairTable.lookup( s, 106 );
		if( value < 0) {
			fontName0 = UIConstants.FONT_SCHEME[2];
		}  else {
			fontName0 = ( String )attrs.getObject( 536870972, value );
		}
		
		value = ShortPairTable.lookup( s, 107 );
		if( value < 0) {
			fontName1 = UIConstants.FONT_SCHEME[0];
		} else {
			fontName1 = ( String )attrs.getObject( 536870972, value );
		}
	    
		value = ShortPairTable.lookup( s, 108 );
		if( value < 0) {
			fontName2 = Config.defaultComplexFont;
		} else {
			fontName2 = ( String )attrs.getObject( 536870972, value );
		}
		fontName3 = ShortPairTable.lookup( s, 109 ) < 0 ? UIConstants.FONT_SCHEME[2] : ( String )attrs.getObject( 536870972, value );

		float fontSize0, fontSize1;
		// Sizes are stored in thousandths of a point: 10500 gives 10.5, and a missing size, being
		// negative, gives 12.
		value = ShortPairTable.lookup( s, -304 );
		if( value < 0) {
			fontSize0 = 12;
		} else {
			fontSize0 = value / 1000.0f;
		}
		
		value = ShortPairTable.lookup( s, -302 );
		if( value < 0) {
			fontSize1 = 12;
		} else {
			fontSize1 = value / 1000.0f;
		}
		
		// buildRangeFonts converts these point sizes to pixels and fills slots 0 to 5 of the
		// shared array.
		Font fontSet[] = buildRangeFonts(fontName0,fontName1,fontName2,fontName3,fontStyle0,fontStyle1,fontSize0, fontSize1);
		
		// Only six slots are passed, so resolveFonts puts the normal font into the composite's
		// last slot.
		return resolveFonts (fontSet[0],
				  fontSet[1],
				  fontSet[2],
				  fontSet[3],
				  fontSet[4],
				  fontSet[5]);
	}
	
	/**
	 * 内容格式化帮助函数 
	 * @param vi
	 * @param isBold
	 * @param isItalic
	 * @param nCust1 latin font name index
	 * @param nCust2 asian font name index
	 * @param emSize reserved font name index
	 * @param fontSize font size in thousandths of a point
	 * @return CompositeFont
	 */
	public static synchronized CompositeFont getContentFont(ViewItem vi,int isBold, int isItalic, int nCust1, int nCust2, int emSize, int fontSize){
		// Names are resolved through the attribute table of the view's document model; negative
		// indexes select the scheme defaults.
		AttrTable attrs = vi.getDocument().getModel().getAttrTable();
		int fontStyle0 = 0;
		// One style, from bit 0 of isBold and isItalic, is used for both the western and the
		// complex-script slots.
		if( (isBold & 1) == 1)  fontStyle0  |= Font.BOLD;
		if( (isItalic & 1) == 1 ) fontStyle0  |= Font.ITALIC;
		
		
		//check the existence of the fontName and fontSize
		String fontName0, fontName1, fontName2;
		if( nCust1 < 0){
			fontName0 = UIConstants.FONT_SCHEME[2];
		}else{
			fontName0 = ( String )attrs.getObject( 536870972, nCust1 );
		}
		
		if( nCust2 < 0){
			fontName1 = UIConstants.FONT_SCHEME[0];
		}else{
			fontName1 = ( String )attrs.getObject( 536870972, nCust2 );
		}
	    
		if( emSize < 0){
			fontName2 = UIConstants.FONT_SCHEME[2];
		}else{
			fontName2 = ( String )attrs.getObject( 536870972, nCust1 );
		}
		
		float fontSize0, fontSize1;
		// fontSize is in thousandths of a point: 11000 gives 11, a negative value gives 12, and
		// the complex slot gets the same size.
		if( fontSize < 0){
			fontSize0 = 12;
		}else{
			fontSize0 = fontSize / 1000.0f;
		}
		
		fontSize1 = fontSize0;

		
		// fontName0 is passed as the complex-script name as well, so the latin face also fills
		// slot 2.
		Font fontSet[] = buildRangeFonts(fontName0,fontName1,fontName0,fontName2,fontStyle0,fontStyle0,fontSize0, fontSize1);
		
		return resolveFonts (fontSet[0],
				  fontSet[1],
				  fontSet[2],
				  fontSet[3],
				  fontSet[4],
				  fontSet[5]);
	}
	
	public static synchronized CompositeFont getMergedStyleFont(int index0,int index1,Document2 doc) {
		
		AttrTable attrs = doc.getAttrTable();
		// s0 takes precedence: each key is read from index0's attributes and, only when absent
		// there, from index1's, before falling back to the default.
		short s0[] = attrs.getAttrs( 268435470, index0 );
		short s1[] = attrs.getAttrs( 268435470, index1 );
 		int fontStyle0 = 0,fontStyle1 = 0;
		// A bold flag of 1 in s0 wins over 0 in s1; if s0 lacks the key and s1 holds 1, bold still
		// applies.
		int value = ShortPairTable.lookup(s0, -306);
		if( value == Integer.MIN_VALUE) {
			value = ShortPairTable.lookup(s1, -306);
			if(value == Integer.MIN_VALUE) value = 0;
		}
		int v1 = ShortPairTable.lookup(s0, -305);
		if(v1 == Integer.MIN_VALUE) {
			v1 = ShortPairTable.lookup(s1, -305);
			if(v1 == Integer.MIN_VALUE) v1 = 0;
		}
		int v2 = ShortPairTable.lookup(s0, -284);
		if(v2 == Integer.MIN_VALUE) {
			v2 = ShortPairTable.lookup(s1, -284);
			if(v2 == Integer.MIN_VALUE) v2 = 0;
		}
		int d = ShortPairTable.lookup(s0, -283);
		if(d == Integer.MIN_VALUE) {
			d = ShortPairTable.lookup(s1, -283);
			if(d == Integer.MIN_VALUE) d = 0;
		}
		if((value & 1) == 1)  fontStyle0  |= Font.BOLD;
		if((v1 & 1) == 1 ) fontStyle0  |= Font.ITALIC;
		if((v2 & 1) == 1) fontStyle1 |= Font.BOLD;
		if((d & 1) == 1 ) fontStyle1 |= Font.ITALIC;
		String fontName0, fontName1, fontName2,fontName3;
		
		// Names follow the same order: an index from s0, else one from s1, else the scheme or
		// Config default.
		value = ShortPairTable.lookup( s0, 106 );
		if( value < 0){
			value = ShortPairTable.lookup( s1, 106 );
			if( value < 0)
				fontName0 = UIConstants.FONT_SCHEME[2];
			else
				fontName0 = ( String )attrs.getObject( 536870972, value );
		} else 
			fontName0 = ( String )attrs.getObject( 536870972, value );
		
		value = ShortPairTable.lookup( s0, 107 );
		if( value < 0) {
			value = ShortPairTable.lookup( s1, 107 );
			if( value < 0)
				fontName1 = UIConstants.FONT_SCHEME[0];
			else 
				fontName1 = ( String )attrs.getObject( 536870972, value );
		} else
			fontName1 = ( String )attrs.getObject( 536870972, value );
	    
		value = ShortPairTable.lookup( s0, 108 );
		if( value < 0) {
			value = ShortPairTable.lookup( s1, 108 );
			if( value < 0)
				fontName2 = Config.baseComplexFont;
			else
				fontName2 = ( String )attrs.getObject( 536870972, value );
		} else  
			fontName2 = ( String )attrs.getObject( 536870972, value );
		fontName3 = ShortPairTable.lookup(s0, 109) < 0 ? (ShortPairTable.lookup(s1, 109) < 0 ?  UIConstants.FONT_SCHEME[2] : ( String )attrs.getObject( 536870972, value )) :  ( String )attrs.getObject( 536870972, value );
		float fontSize0, fontSize1;
		// The normal size follows the same order: s0, then s1, then 12 points, with stored values
		// in thousandths of a point.
		value = ShortPairTable.lookup( s0, -304 );
		if( value < 0) {
			value = ShortPairTable.lookup( s1, -304 );
			if( value < 0)
				fontSize0 = 12;
			else 
				fontSize0 = value / 1000.0f;
		} else
			fontSize0 = value / 1000.0f;
		
		int v3 = ShortPairTable.lookup( s0, -302 );
		if( v3 < 0) {
			if( ShortPairTable.lookup( s1, -302 ) < 0)
				fontSize1 = 12;
			else 
				fontSize1 = value / 1000.0f;
		} else
			fontSize1 = v3 / 1000.0f;
		
		// Same build and six-slot resolve as getStyleFontFromAttributes.
		Font fontSet[] = buildRangeFonts(fontName0,fontName1,fontName2,fontName3,fontStyle0,fontStyle1,fontSize0, fontSize1);
		return resolveFonts (fontSet[0],
				  fontSet[1],
				  fontSet[2],
				  fontSet[3],
				  fontSet[4],
				  fontSet[5]);
	}
	
	/**
	 * Unzoomed form of getZoomedRangeFont.
	 */
	public static synchronized CompositeFont getRangeFont(CellRef lc0, CellRef lc1, CellFormat context){
		return getZoomedRangeFont(lc0,lc1,context,false);
	}
	
	public static synchronized CompositeFont getZoomedRangeFont(CellRef lc0, CellRef lc1, CellFormat context,boolean considerZoomFactor){
		Font fontSet[] = collectRangeFonts(lc0,lc1,context);
		// buildRangeFonts does not write slot 6, so the normal font in slot 0 is passed as the
		// fallback instead.
		CompositeFont cf = getFullCompositeFont(fontSet[0], fontSet[1], fontSet[2],fontSet[3],fontSet[4],fontSet[5],fontSet[0]);	    
		if(considerZoomFactor) {
			cf = scale(cf,context.getZoomPercent()/100f);	
		}
		return cf;
	}
	
	/**
	 * Unlike collectFonts, it uses the plain isBold and isItalic queries, does not normalize
	 * names, and neither reads nor records the history lists.
	 */
	private static synchronized Font[] collectRangeFonts(CellRef lc0,CellRef lc1,CellFormat context){
		int fontStyle0=0,fontStyle1=0;
		if(context.isBold(lc0,lc1)) fontStyle0|=Font.BOLD;
		if(context.isItalic(lc0,lc1)) fontStyle0|=Font.ITALIC;
		if(context.isAttr284Pair(lc0,lc1)) fontStyle1|=Font.BOLD;
		if(context.isAttr283Pair(lc0,lc1)) fontStyle1|=Font.ITALIC;
		
		//get font name and size
		String fontName0,fontName1,fontName2,fontName3;
		fontName0=context.getFontName(lc0,lc1);
		fontName1=context.getAsianFontName(lc0,lc1);
		
		fontName2=context.getComplexFontName(lc0, lc1);
		fontName3=context.getReservedFontName(lc0, lc1);
		float fontSize0=context.getFontSize(lc0,lc1);
		float fontSize1=context.getAttr302Of(lc0,lc1);
		
		// Missing normal, asian and complex names fall back to the same defaults as in
		// collectFonts.
		if(fontName0 == null)
		{
			fontName0=UIConstants.FONT_SCHEME[2];
		}
		
		if(fontName1 == null)
		{
			fontName1=UIConstants.FONT_SCHEME[0];
		}
		if(fontName2 == null)
		{
			fontName2=Config.defaultComplexFont;
		}
		
		return buildRangeFonts(fontName0,fontName1,fontName2,fontName3,fontStyle0,fontStyle1,fontSize0, fontSize1);
	}
	
	/**
	 * Fills slots 0 to 5 of the shared fonts array the way buildFonts does, but without the
	 * asianName check, the fallback slot or any history.
	 */
	private static synchronized Font[] buildRangeFonts(String fontName0, String fontName1, String fontName2, String fontName3, int fontStyle0, int fontStyle1, float fontSize0, float fontSize1) {
		//Normal
	    float fontSize=fontSize0*DlgUtility.POINT_TO_PIXEL;
	    FontDescriptor fd;
	    scaleKey(fontSize);
	    Font entry;
	    // A nameMap entry redirects the family; set fixes style and pixel size for all lookups up
	    // to the complex slot.
	    String mapFamily = (String) FontUtils.nameMap.get(fontName0);
	    if (mapFamily == null) {
	    	lookupKey.set(fontName0,fontStyle0,fontSize);
	    } else {
	    	lookupKey.set(mapFamily,fontStyle0,fontSize);
	    }
	    entry=(Font)fontCache.get(lookupKey);
	    if(entry==null){
	        fontCache=trimCache(fontCache);
	        entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
	        fd=new FontDescriptor(fontName0, fontStyle0, fontSize);
	        fontCache.put(fd,entry);
	    }
	    fonts[0]=entry;
	    mapFamily = (String) FontUtils.nameMap.get(fontName1);
	    if (mapFamily == null) {
	    	lookupKey.setFamily(fontName1);
	    } else {
	    	lookupKey.setFamily(mapFamily);
	    }
	    entry=(Font)fontCache.get(lookupKey);
	    if(entry==null){
	        fontCache=trimCache(fontCache);
	        entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
	        fd=new FontDescriptor(fontName1, fontStyle0, fontSize);
	        fontCache.put(fd,entry);
	    }
	    fonts[1]=entry;
	    mapFamily = (String) FontUtils.nameMap.get(fontName3);
	    if (mapFamily == null) {
	    	lookupKey.setFamily(fontName3);
	    } else {
	    	lookupKey.setFamily(mapFamily);
	    }
	    entry=(Font)fontCache.get(lookupKey);
	    if(entry==null){
	        fontCache=trimCache(fontCache);
	        entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
	        fd=new FontDescriptor(fontName3, fontStyle0, fontSize);
	        fontCache.put(fd,entry);
	    }
	    fonts[3]=entry;
	    // The linked lookups use the requested names, not their nameMap targets; without a link
	    // font file the matching non-linked slot stands in.
	    lookupKey.setFamily(fontName0);
	    entry=(Font)linkedFontCache.get(lookupKey);  
	    if(entry==null){
	        entry=createLinkedFont(lookupKey,fontSize);
	        if(entry==null)
	            entry=fonts[0];
	        else{
	            fd=new FontDescriptor(fontName0,fontStyle0,fontSize);             
	            linkedFontCache.put(fd,entry);
	        }
	    }        
	    fonts[4]=entry;
	    lookupKey.setFamily(fontName1);
	    entry=(Font)linkedFontCache.get(lookupKey);
	    if(entry==null){
	        entry=createLinkedFont(lookupKey,fontSize);
	        if(entry==null)
	            entry=fonts[1];
	        else{
	            fd=new FontDescriptor(fontName1,fontStyle0,fontSize);      
	            linkedFontCache.put(fd,entry);  
	        }
	    }
	    fonts[5]=entry;
	    // The complex slot switches to fontStyle1 and fontSize1 in pixels, so it is filled last to
	    // keep that change away from the other slots.
	    fontSize = fontSize1*DlgUtility.POINT_TO_PIXEL;
	    scaleKey(fontSize);
	    lookupKey.set(fontName2,fontStyle1,fontSize);
	    mapFamily = (String) FontUtils.nameMap.get(fontName2);
	    if (mapFamily != null) {
	    	lookupKey.setFamily(mapFamily);
	    }
	    entry=(Font)fontCache.get(lookupKey);
	    if(entry==null){
	        fontCache=trimCache(fontCache);
	        entry=new FamilyFont(lookupKey.family, lookupKey.style, fontSize);
	        fd=new FontDescriptor(fontName2, fontStyle1, fontSize);
	        fontCache.put(fd,entry);
	    }
	    fonts[2]=entry;
	    
		return fonts;
		
	}
	
	/**
	 * Locale.ENGLISH makes getLocaleFont use the run's latin font name.
	 */
	public static synchronized Font getLatinFont(CellRef lc0,CellRef lc1,CellFormat context){
		return getLocaleFont(lc0, lc1, context, Locale.ENGLISH);
	}
	
	/**
	 * Any locale other than ENGLISH, here CHINESE, makes getLocaleFont use the run's asian font
	 * name.
	 */
	public static synchronized Font getAsianFont(CellRef lc0,CellRef lc1,CellFormat context){
		return getLocaleFont(lc0, lc1, context, Locale.CHINESE);
	}
	
	
	private static synchronized Font getLocaleFont(CellRef lc0,CellRef lc1,CellFormat context, Locale locale){
		int fontStyle=0;
	    if(context.isBold(lc0,lc1)) fontStyle|=Font.BOLD;
		if(context.isItalic(lc0,lc1)) fontStyle|=Font.ITALIC;
		String fontName;
		if(locale.equals(Locale.ENGLISH)) {
			fontName=context.getFontName(lc0,lc1);
		}
		else {
			fontName=context.getAsianFontName(lc0,lc1);
		}
	    // The size is in points; getPointFont converts it to pixels and applies the name mapping.
	    float fontSize=context.getFontSize(lc0,lc1);
		return getPointFont(fontName,fontStyle,fontSize);
	}
	
	/**
	* create CompositeFont according to CellFormat and the default font names
	* @param context
	* @param lc0
	* @param lc1
	* @param fontSize
	* @return
	*/
	public static synchronized CompositeFont getDefaultFont(CellFormat context,CellRef lc0,CellRef lc1,float fontSize){
		String fontName = null;
		// The normal font is the scheme default unless the context already uses Lucida Sans, which
		// is then kept.
		String defFont = UIConstants.FONT_SCHEME[2];
		String str = context.getFontName(lc0,lc1);
		if("Lucida Sans".equals(str)) defFont = str;
		Font normalFont = getPointFont(defFont,Font.PLAIN,fontSize);		
		Font asianFont = getPointFont(Config.defaultAsianFont,Font.PLAIN,fontSize);
		Font symbolFont = getPointFont(Config.defaultComplexFont,Font.PLAIN,fontSize);
		// The fallback is the normal font unless the context names a reserved font that
		// FontUtils.isValidFontName accepts.
		Font fallBack = normalFont;
		fontName = context.getReservedFontName(lc0, lc1);
		if( fontName != null && FontUtils.isValidFontName(fontName))
		    fallBack = getPointFont(fontName,Font.PLAIN,fontSize);
		// The normal and asian fonts also fill the two linked slots.
		return resolveFonts (normalFont,asianFont,symbolFont,fallBack,normalFont,asianFont);
	}
	
	public static void main(String[] args)
	{
	}
	
    
 	
	/**
	 * Dispatches on the font's class: a FamilyFont or CompositeFont gets its cached metrics, any
	 * other Font is first turned into a cached FamilyFont; null gives null.
	 */
	public static synchronized FontMetrics getFontMetrics(Font font){
		if(font!=null){
		    if(font instanceof FamilyFont)
		        return getFamilyMetrics((FamilyFont)font);
		    if(font instanceof CompositeFont)
		    	return getCompositeFontMetrics((CompositeFont)font);
		    
		    return getFamilyMetrics(toFamilyFont(font));
		}
		return null;
	}
	
	
	/**
	 * A non-composite font is wrapped in a composite whose six members are all that one font, so
	 * composite metrics also work for a single face.
	 */
	public static synchronized CompositeFontMetrics getCompositeMetrics(Font font){
		CompositeFont ctFont;
		if(font instanceof CompositeFont)
			ctFont = (CompositeFont) font;
		else if(font instanceof FamilyFont)
			ctFont = resolveFonts(font,font,font,font,font,font);
		else{	
			FamilyFont fontFamily = toFamilyFont(font);
			ctFont = resolveFonts(fontFamily,fontFamily,fontFamily,fontFamily,fontFamily,fontFamily);
		}
		
		return getCompositeFontMetrics(ctFont);
	}
	
	
	/**
	 * Metrics are cached per FamilyFont through its equals and hashCode; a miss trims the table
	 * first and builds TextFontMetrics once.
	 */
	public static synchronized TextFontMetrics getFamilyMetrics(FamilyFont font){
	    TextFontMetrics fm = (TextFontMetrics)metricsCache.get(font);
		if(fm==null){
			metricsCache = trimCache(metricsCache);
			fm = new TextFontMetrics(font);
		    metricsCache.put(font, fm);
		}
		return fm;
	}
	

	/**
	 * The size is used as given, without point conversion, through getFamilyFont.
	 */
	public static synchronized TextFontMetrics getNamedFamilyMetrics( String aName, int aStyle, float aSize ) {        
	    return getFamilyMetrics(getFamilyFont( aName, aStyle, aSize ));
	}
	
	
	/**
	 * A miss trims the table and builds CompositeFontMetrics once for this composite.
	 */
	public static synchronized CompositeFontMetrics getCompositeFontMetrics(CompositeFont font){
	    CompositeFontMetrics fm = (CompositeFontMetrics)groupMetricsCache.get(font);
		if(fm==null){
			groupMetricsCache = trimCache(groupMetricsCache);
			fm = new CompositeFontMetrics(font);
		    groupMetricsCache.put(font, fm);
		}
		return fm;
	}

	/*******************************************************************************************************************************
	  ******************************************************************************************************************************
	  ********************************************************FontCache group ends**************************************************
	  ******************************************************************************************************************************
	  ******************************************************************************************************************************/

	/** The glyph width tables of each family and style (see getWidthTable). */
	private static final java.util.HashMap<Long, float[][]> widthTables = new java.util.HashMap<Long, float[][]>();

	/**
	 * The table of glyph widths shared by all metrics of a font family (its hash) and style: 256
	 * sub-tables, one for each high byte of a character code, made by the metrics as they are
	 * first used.
	 */
	public static synchronized float[][] getWidthTable(int familyHash, int style)
	{
		// The family hash fills the upper 32 bits and the style the lower 32: hash 1 and style 2
		// give 0x0000000100000002. The mask stops a negative style from sign-extending over the
		// hash bits.
		Long key = Long.valueOf(((long) familyHash << 32) | (style & 0xffffffffL));
		float[][] table = widthTables.get(key);
		if (table == null)
		{
			// The 256 sub-tables start null; the metrics create each one as characters with that
			// high byte are first measured.
			table = new float[256][];
			widthTables.put(key, table);
		}
		return table;
	}

 	/**
 	 * Looks up the matrix for a (size, typeflag) pair in the move-to-front list widthCacheEntries
 	 * and creates a new one on a miss; the rows of a new matrix start null for the caller to fill.
 	 */
 	public static synchronized float[][] getWidthCache(int size, int typeflag)
    {
    	int len = widthCacheEntries.length;
    	int i;
        // The scan stops at the first empty slot, since used entries are packed from index 0.
        for(i = 0; i < len; i++)
        {
            FloatMatrixHolder nextEntry = widthCacheEntries[i];
            if(nextEntry == null)
                break;
            if(nextEntry.width == size && nextEntry.height == typeflag)
            {
                // A hit at index 2 or later moves entries 0 to i-1 up one place and puts the hit
                // at the front.
                if(i > 1)
                {
                    System.arraycopy(widthCacheEntries, 0, widthCacheEntries, 1, i);
                    widthCacheEntries[0] = nextEntry;
                }
                return nextEntry.values;
            }
        }

        // On a miss with all 18 slots used, slots 0 to 16 move up and the entry in slot 17 is
        // dropped; otherwise the i used slots move up into the first empty one. Either way slot 0
        // is then free for the new entry.
        if(i == len)
            System.arraycopy(widthCacheEntries, 0, widthCacheEntries, 1, i - 1);
        else
            System.arraycopy(widthCacheEntries, 0, widthCacheEntries, 1, i);
        // 0x10000 / 900 + 1 = 72 + 1 = 73 rows.
        float matrix[][] = new float[0x10000 / 900 + 1][];
        widthCacheEntries[0] = new FloatMatrixHolder(size, typeflag, matrix);
        return matrix;
    }
 	
    public static synchronized float[][] getStringWidthCache(String s, int typeflag)
    {
        int len = widthCacheEntries.length;
        // The string's hashCode takes the place of the size in the holder, and the method returns
        // the holder's 25-row scratch table rather than its matrix.
        int size = s.hashCode();
        int i;
        for(i = 0; i < len; i++)
        {
            FloatMatrixHolder nextEntry = widthCacheEntries[i];
            if(nextEntry == null)
                break;
            if(nextEntry.width == size && nextEntry.height == typeflag)
            {
                if(i > 1)
                {
                    System.arraycopy(widthCacheEntries, 0, widthCacheEntries, 1, i);
                    widthCacheEntries[0] = nextEntry;
                }
                // A holder first made by getWidthCache for an equal pair has no scratch table yet,
                // so one is created on first request.
                if(nextEntry.scratch == null)
                    nextEntry.scratch = new float[25][];
                return nextEntry.scratch;
            }
        }

        if(i == len)
            System.arraycopy(widthCacheEntries, 0, widthCacheEntries, 1, i - 1);
        else
            System.arraycopy(widthCacheEntries, 0, widthCacheEntries, 1, i);
        float matrix[][] = new float[0x10000 / 900 + 1][];
        widthCacheEntries[0] = new FloatMatrixHolder(size, typeflag, matrix);
        widthCacheEntries[0].scratch = new float[25][];
        return widthCacheEntries[0].scratch;
    }
	
    public static final synchronized BasicStroke getStroke(int lineType, float width, float dashes[])
    {
    	// Strokes are cached by line type, width and dash array through GlyphScaleKey; strokeKey
    	// is refilled for each probe and a new key is stored on a miss.
    	strokeKey.set(lineType, width, dashes);
        BasicStroke value = (BasicStroke) strokeCache.get(strokeKey);
        if(value == null)
        {
        	strokeCache = trimCache(strokeCache);
            // lineType -1 gives a butt-capped, miter-joined solid stroke; other types below 5 give
            // the default square-capped solid stroke; higher types give a butt-capped stroke with
            // miter limit 10, the dashes array and dash phase 0.
            if(lineType == -1)
                value = new BasicStroke(width, 0, 0);
            else if(lineType < 5)
                value = new BasicStroke(width);
            else
                value = new BasicStroke(width, 0, 0, 10F, dashes, 0F);
            GlyphScaleKey k = new GlyphScaleKey(lineType, width, dashes);
            strokeCache.put(k, value);
        }
        return value;
    }
	
    public static final Rectangle getRectangle(float x, float y, float width, float height, float factor)
    {
    	// Each value is scaled and truncated toward zero: x 10.7 at factor 2 gives 21, and -1.6 at
    	// factor 1 gives -1.
    	int xi = (int) (x * factor);
    	int yi = (int) (y * factor);
    	int wi = (int) (width * factor);
    	int hi = (int) (height * factor);
        
    	// Rectangles are shared by their integer bounds, so a change to a returned Rectangle would
    	// show in every later result for the same bounds.
    	rectKey.set(xi, yi, wi, hi);
        Rectangle value = (Rectangle) rectangleCache.get(rectKey);
        if(value == null)
        {
        	// The table goes through trimConcurrentCache before the new rectangle is added.
        	trimConcurrentCache(rectangleCache);
            value = new Rectangle(xi, yi, wi, hi);
            RectKey k = new RectKey(xi, yi, wi, hi);
            rectangleCache.put(k, value);
        }
        return value;
    }


}
