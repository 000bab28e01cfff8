/*
 * Holds process-wide font and file settings as static fields. Names start from the dialog default
 * font, and initFonts replaces the names, the derived height and every Font and FamilyFont with
 * values from the application context. fileExistsForType reports whether a resource of a given
 * kind is present on disk under path slot 7, with behaviour split by the UIConstants.OS value.
 */
package emo.doors;

import app.backup.settings.DialogResources;
import app.text.table.ext.ExtensionTable;
import app.text.table.resources.TableResources;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FamilyFont;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.awt.Font;
import java.io.File;

public class DoorsConfig  { 
	public static final int FLAG_FILE_EXISTS = 0;
    public static final int FLAG_DIRECTORY = 1;
    public static final int FLAG_LIBRARY = 2;
    public static final int FLAG_IMAGES = 3;
    public static final int MAX_TYPE =	 588;
	public static final int MAX_VERSION =	1786;

	public static float lineSpacing = 3.6265F;
	public static int fontStyle = 3;
	public static String fontName = DialogResources.defaultFontName;
	public static int fontSize = 0;
	public static int fontHeight = 0;
	public static Font plainFont = null;
	public static Font boldFont = null;
	public static Font italicFont = null;
	public static FamilyFont defaultFontFamily = null;
	public static FamilyFont titleFontFamily = null;
	public static FamilyFont symbolFontFamily = null;
	public static FamilyFont headerFontFamily = null;
	public static FamilyFont footerFontFamily = null;
	public static FamilyFont captionFontFamily = null;
	public static int maxCellMask =	0x000FFFFF;
	public static int maxCellIndex = 0x00003FFF;

	public static String emptyString =	"";

	/**
	 * Static fields initialize in textual order, so these four start as copies of the default
	 * fontName above.
	 */
	public static String primaryFontName = fontName;
    public static String secondaryFontName = fontName; 
    public static String primaryFallbackName = primaryFontName;
    public static String secondaryFallbackName = secondaryFontName;
   

	/**
	 * Names are set before the fonts because each createFont call reads them, and fontName ends up
	 * as the secondary name. fontHeight is an integer division of the default size by the screen
	 * scale, so a size of 25 at scale 2 gives 12. The FamilyFont fields cast createFont's result,
	 * so any other result type throws ClassCastException.
	 */
	public static void initFonts(AppContext2 context) {
        secondaryFontName  = context.getFontSettings().getSecondaryFontName();
        secondaryFallbackName = secondaryFontName;
        primaryFontName = context.getFontSettings().getPrimaryFontName();
        primaryFallbackName = primaryFontName;
        fontName = secondaryFontName;   
                
        fontHeight = context.getFontSettings().getDefaultFontSize() / context.getSystemInfo().getScreenInfo().getScale();
    
		plainFont = SheetUtils.createFont(fontName, fontSize, fontHeight);
		boldFont = SheetUtils.createFont(primaryFallbackName, fontSize, fontHeight);
		italicFont = SheetUtils.createFont(secondaryFallbackName, fontSize, fontHeight);
		defaultFontFamily = (FamilyFont)SheetUtils.createFont(fontName, fontSize, fontHeight);
		titleFontFamily = (FamilyFont)SheetUtils.createFont(primaryFontName, fontSize, fontHeight);
		symbolFontFamily = (FamilyFont)SheetUtils.createFont(secondaryFontName, fontSize, fontHeight);
		headerFontFamily = (FamilyFont)SheetUtils.createFont(fontName, fontSize, fontHeight);
		footerFontFamily = (FamilyFont)SheetUtils.createFont(primaryFontName, fontSize, fontHeight);
		captionFontFamily = (FamilyFont)SheetUtils.createFont(secondaryFontName, fontSize, fontHeight);
		fontStyle = context.getFontSettings().getDefaultFontStyle();

	}
    
    public static FamilyFont getDefaultFontFamily() {
        return defaultFontFamily;
    }
	
	/**
	 * When OS is not 0, only OS 1 checks anything: type 0 tests for the named file and type 1 for
	 * either table directory, and every other case reports true. When OS is 0 the switch also
	 * handles library names and the images folder, and unhandled types report true.
	 */
	public static boolean fileExistsForType(int type, int source, String name) { 
        String path = AppPaths.getPath(7);
        if(UIConstants.OS != 0) {
            if(UIConstants.OS == 1 && type == FLAG_FILE_EXISTS) {
              return new File(path + File.separator + name).exists();
            }
            if(UIConstants.OS == 1 && type == FLAG_DIRECTORY) {
               if((new File(path.concat(TableResources.DIR_NAME))).isDirectory() || (new File(path.concat(TableResources.ALT_DIR_NAME))).isDirectory()) {
                return true; 
               } else {
                return false; 
               }
            }
            return true;
        } else {
            switch(type) {
                case FLAG_FILE_EXISTS:                     
                    return new File(path + File.separator + name).exists();
                    
                case FLAG_DIRECTORY:
                   boolean cmdMode = AppContext2.current.cmdMode;
                   if(    (new File(path.concat(TableResources.DIR_NAME))).isDirectory() 
                       || (new File(path.concat(TableResources.ALT_DIR_NAME))).isDirectory() ) {
                    return true; 
                   }
                    return false; 
                    
                case FLAG_LIBRARY:
                    // A name not listed for the source, or a null library path, counts as present.
                    // Otherwise the name must be a directory under that source's library path
                    // holding at least one entry.
                    if(isKnownFileName(source, name)){
                       String libPath = AppContext2.current.getSystemInfo().getLibraryPath(source);
                       if(libPath == null){
                           return true;
                       }
                        File fi = new File(libPath + File.separator + name);
                        if(fi.isDirectory() && fi.listFiles().length > 0){
                            return true;
                        }
                        return false;
                    }
                    return true;    
                    
                case FLAG_IMAGES:                    
                        return (new File(path + "/ScienceEditorImages")).isDirectory();
            }
            return true;
        }
       
    }
    
    /**
     * Only sources 0 to 2 have a list. The scan runs from the last entry back and needs an exact,
     * case-sensitive match.
     */
    private static boolean isKnownFileName(int type, String name) {
        if(type < 3) {
            String as[] = ExtensionTable.extensions[type];
            int len = as.length;
            do {
                if(len-- <= 0)
                    break;
                if(name.equals(as[len]))
                    return true;
            } while(true);
        }
        return false;
    }

}
