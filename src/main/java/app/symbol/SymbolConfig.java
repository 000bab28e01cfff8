/*
 * Loads, stores and draws the tables of symbols offered for insertion, and inserts a chosen symbol
 * into whatever is being edited. Tables are SymbolMap objects read from properties resources on
 * the class path or from files, and written back as key/value pairs; a shared Hashtable keeps
 * loaded tables by key so several callers reuse one instance. drawSymbol renders one symbol
 * through a FontConfig, rewriting the character code for some kinds of font. insertSymbol picks a
 * target from the selection state and application type, and asks resolveFontForChar for a font
 * able to show the character. The static initializer fixes the file paths and the font family
 * lists at class load, before any method runs.
 */
package app.symbol;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.chart.style2.CharacterStyle;
import app.editor.input.DocumentPane;
import app.imagecache.DocumentModel;
import app.shape.draw.SelectionUtil;
import app.sheet.border.BorderDialog;
import app.sheet.edit5.ShapeTextOps;
import app.sheet.format.CellInputHandler;
import app.sheet.input2.DocumentPanel;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.slide.view.SlideEditorPanel;
import app.text.run.FillStyle;
import app.editor.format.text.FormatUtil;
import app.doc.model.CellRef;
import doc.edit.ShapeEditor;
import emo.ebeans.UIConstants;
import emo.ebeans.data.ReadUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.CallbackHandler;
import game.commonkit.ChartUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNames;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontHelper;

import java.awt.Font;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SymbolConfig
{

    /**
     * Every field and method is static, so an instance carries no state.
     */
    public SymbolConfig()
    {
    }

    public static char[] readCustomSymbols()
    {
        // Each element of the returned array is one stored custom symbol.
        return ReadUtil.readChars("/g/a1/customSymbol", false);
    }

    public static void exportCustomSymbols()
    {
        char as[] = readCustomSymbols();
        // Builds the flat key/value list that saveSymbolList expects: each character becomes a key
        // followed by an empty value, so the chars 'x','y' give ["x","","y",""] and two entries.
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < as.length; i++)
        {
            arraylist.add(String.valueOf(as[i]));
            arraylist.add("");
        }

        // The result goes to defaultSymbolFile, not to customSymbolFile.
        saveSymbolList(defaultSymbolFile, arraylist);
    }

    public static SymbolMap loadDefaultProperties()
    {
        InputStream inputstream;
        // useCircle, set through setUseCircle, picks the circle table over the plain symbol table;
        // both come from the class path, not from the files under AppPaths.
        if(useCircle)
            inputstream = ReadUtil.CLASS_LOADER.getResourceAsStream(defaultCirclePath);
        else
            inputstream = ReadUtil.CLASS_LOADER.getResourceAsStream(defaultSymbolPath);
        SymbolMap symbolmap = new SymbolMap();
        // A missing resource gives a null stream; any exception from load is swallowed, so the
        // caller gets the map as far as it was filled, possibly empty, but never null.
        try
        {
            symbolmap.load(inputstream);
        }
        catch(Exception exception1) { }
        if(inputstream != null)
            try
            {
                inputstream.close();
            }
            catch(Throwable throwable) { }
        return symbolmap;
    }

    public static SymbolMap loadPropertiesFile(String s)
    {
        File file = new File(s);
        FileInputStream fileinputstream = null;
        try
        {
            // Only a file that cannot be opened yields null; a read failure after opening still
            // returns a map, so null and a partly filled map mean different things.
            fileinputstream = new FileInputStream(file);
        }
        catch(Exception exception) { return null; }
        SymbolMap symbolmap = new SymbolMap();
        try
        {
            symbolmap.load(fileinputstream);
        }
        catch(Exception exception1) { }
        if(fileinputstream != null)
            try
            {
                fileinputstream.close();
            }
            catch(Throwable throwable) { }
        return symbolmap;
    }

    public static void storeProperties(String s, SymbolMap symbolmap)
    {
        // A null map writes nothing and leaves any existing file untouched.
        if(symbolmap == null)
            return;
        File file = new File(s);
        // Only the immediate parent directory is created; deeper missing directories are not.
        if(file.getParentFile() != null && !file.getParentFile().exists())
            file.getParentFile().mkdir();
        OutputStream outputstream = null;
        try
        {
            outputstream = new FileOutputStream(new File(s));
            // Writes with an empty header comment; IO failures here are swallowed silently,
            // whereas saveSymbolList prints them.
            symbolmap.store(outputstream, "");
        }
        catch(IOException ioexception) { }
        finally
        {
            try
            {
                if(outputstream != null)
                    outputstream.close();
            }
            catch(IOException ioexception1) { }
        }
    }

    public static SymbolMap loadSymbolProperties(AppContext2 appcontext2)
    {
        // Display mode 22 selects the medium table; every other mode gets the small one.
        boolean flag = appcontext2.getOptions().getDisplayMode() == 22;
        InputStream inputstream = ReadUtil.CLASS_LOADER.getResourceAsStream(flag ? defaultSymbolMediumPath : defaultSymbolSmallPath);
        SymbolMap symbolmap = new SymbolMap();
        try
        {
            symbolmap.load(inputstream);
        }
        catch(Exception exception) { }
        if(inputstream != null)
            try
            {
                inputstream.close();
            }
            catch(Throwable throwable) { }
        return symbolmap;
    }

    public static void saveSymbolList(String s, ArrayList arraylist)
    {
        SymbolMap symbolmap = new SymbolMap();
        File file = new File(s);
        if(file.getParentFile() != null && !file.getParentFile().exists())
            file.getParentFile().mkdir();
        // Entries come in pairs, key at an even index and value at the next odd one; integer
        // division drops a trailing unpaired item, so a list of 5 items stores 2 entries, and a
        // null or empty list gives an empty table. The file is rewritten even then.
        int i = arraylist != null && arraylist.size() > 0 ? arraylist.size() / 2 : 0;
        for(int j = 0; j < i; j++)
            symbolmap.put(arraylist.get(j * 2), arraylist.get(j * 2 + 1));

        OutputStream outputstream = null;
        try
        {
            outputstream = new FileOutputStream(new File(s));
            symbolmap.store(outputstream, "");
        }
        catch(IOException ioexception)
        {
            // The failure is printed, and the finally block still closes the stream.
            ioexception.printStackTrace();
        }
        finally
        {
            try
            {
                if(outputstream != null)
                    outputstream.close();
            }
            catch(IOException ioexception1) { }
        }
        return;
    }

    /**
     * Draws the first character of s, or a surrogate pair, at i,j through fontconfig and then
     * calls dispose on it; a null s skips both the drawing and the dispose.
     */
    public static void drawSymbol(FontConfig fontconfig, String s, int i, int j)
    {
        if(s != null)
        {
            String s1 = fontconfig.getFont().getFontName();
            // For these fonts the character is moved 255 code points up, so 'A' (65) becomes 320;
            // only the first character is kept, so a surrogate pair is cut to one char here.
            if(FontUtils.isShiftedCharFont(s1))
                s = String.valueOf((char)(s.charAt(0) + 255));
            char ac[] = s.toCharArray();
            Boolean flag = ac.length == 2;
            Boolean flag1 = Boolean.valueOf(false);
            fontconfig.setFillStyle(FillStyle.DEFAULT);
            float f = UIConstants.DPIAdjust(20);
            // While rotateVertical is set, three private-use characters are drawn turned a quarter
            // turn: a composite font of size f is built, derived with a 90 degree rotation and
            // installed in fontconfig, and the origin is moved to make up for the rotation.
            if(rotateVertical && (ac[0] == '\ue251' || ac[0] == '\ue250' || ac[0] == '\ue235'))
            {
                // An empty font name falls back to the first FONT_SCHEME entry, with the second
                // entry passed as the fourth name of the composite.
                if(s1 == null || s1.length() < 1)
                {
                    s1 = UIConstants.FONT_SCHEME[0];
                    FontCache.createCompositeFont(s1, s1, s1, UIConstants.FONT_SCHEME[1], 0, f);
                } else
                {
                    FontCache.createCompositeFont(s1, s1, s1, s1, 0, f);
                }
                Font font1 = FontCache.getFamilyFont(s1, 0, f);
                AffineTransform affinetransform1 = AffineTransform.getTranslateInstance(0.0D, 0.0D);
                affinetransform1.rotate(Math.toRadians(90D), 0.0D, 0.0D);
                Font font2 = font1.deriveFont(affinetransform1);
                // Shifts x by descent minus ascent plus f/12+10; with f at 20 that extra is about
                // 11.67 before the sum is truncated to int.
                i = (int)(i + (fontconfig.getFontMetrics().getDescent() - fontconfig.getFontMetrics().getAscent()) + (f / 4F / 3F + 10F));
                j -= fontconfig.getFontMetrics().getAscent() + UIConstants.DPIAdjust(2);
                fontconfig.setFont(font2);
            }
            // Only a valid high/low surrogate pair of exactly two chars is drawn as two chars;
            // every other string draws just ac[0].
            if(flag.booleanValue() && Character.isHighSurrogate(ac[0]) && Character.isLowSurrogate(ac[1]))
                flag1 = Boolean.valueOf(true);
            // This font draws at the fixed point 4,26, ignoring i and j.
            if(s1 == FontNames.DEFAULT_SYMBOL_FONT)
                fontconfig.drawChars(ac, 0, 1, 4, 26);
            else
            if(FontUtils.isGlyphIndexFont(s1))
            {
                byte byte0 = 0;
                // One font, matched by the hash code of its name, uses an offset one larger.
                if(s1 != null && s1.hashCode() == 78715429)
                    byte0 = 1;
                // The character becomes a glyph index by subtracting the offset: with offset 284,
                // char 300 gives glyph 16, drawn at the fixed point 7,25.
                int ai[] = {
                    (ac[0] - (284 + byte0))
                };
                GlyphVector glyphvector = fontconfig.getFont().createGlyphVector(fontconfig.getFontRenderContext(), ai);
                fontconfig.drawGlyphVector(glyphvector, 7F, 25F);
            } else
            if(FontUtils.isSymbolFont(s1))
            {
                // Apart from three listed codes, the character is raised by 61185, so 0x0041
                // becomes 0xEF42; char arithmetic wraps past 0xFFFF.
                if(ac[0] != '\uF052' && ac[0] != '\uF053' && ac[0] != '\uF0A3')
                    ac[0] += 61185;
                fontconfig.drawCharsWithFlags(ac, 0, 1, i, j, 16);
            } else
            {
                // Characters strictly between 0xF000 and 0xF0FF that the current font reports as
                // zero-width are moved 6 units right.
                if(ac[0] > '\uF000' && ac[0] < '\uF0FF' && fontconfig.getFontMetrics().charWidth(ac[0]) < 1)
                    i += 6;
                if(flag1.booleanValue())
                    fontconfig.drawChars(ac, 0, 2, i, j);
                else
                    fontconfig.drawChars(ac, 0, 1, i, j);
            }
            fontconfig.dispose();
        }
    }

    /**
     * Inserts the text of labelicon, with the font that resolveFontForChar gives for its value and
     * first character. flag chooses insertion with an explicit font, or raw text in cell input,
     * over the action handler's symbol insert, or text with vertical punctuation mapped. A null
     * labelicon does nothing.
     */
    public static void insertSymbol(AppContext2 appcontext2, LabelIcon labelicon, boolean flag)
    {
        if(labelicon != null)
        {
            String s = labelicon.getText();
            // The text must be non-empty, since charAt(0) is read before any branch.
            String s1 = resolveFontForChar(labelicon.getValue(), s.charAt(0), appcontext2);
            if(appcontext2.getSelectionState().selectSize > 0)
            {
                // An editable equation that is the only selected item takes the symbol, and
                // nothing else runs.
                if(appcontext2.getSelectionState().selectSize == 1 && appcontext2.getSelectionState().selectEquation != -1 && appcontext2.getEquationEditor().isEditable())
                {
                    appcontext2.getEquationEditor().onInsert(s, s1);
                    return;
                }
                // Otherwise the document behind the view receives it; when none is found, nothing
                // is inserted.
                TextEditor imsedtor = SelectionUtil.findDocumentFromView(appcontext2);
                if(imsedtor != null)
                    if(!flag)
                    {
                        // For app type 1, a chart editor that is found but not ready blocks
                        // insertion, and the active editor receives the text instead of the one
                        // found from the view.
                        if(appcontext2.getAppType() == 1)
                        {
                            ShapeEditor shapeeditor = ChartUtils.findSelectedChart(appcontext2, false, false);
                            if(shapeeditor != null && !shapeeditor.isReady())
                                return;
                            TextEditor imsedtor2 = EditorHelper.getActiveEditor(appcontext2);
                            imsedtor2.getActionHandler().insertSymbolText(imsedtor2, s, s1);
                        } else
                        {
                            imsedtor.getActionHandler().insertSymbolText(imsedtor, s, s1);
                        }
                    } else
                    {
                        FormatUtil.insertWithFont(imsedtor, s1, s, false);
                    }
            } else
            if(appcontext2.getAppType() == 0)
            {
                if(flag)
                    (new CellInputHandler(appcontext2)).onInsert(s, s1);
                else
                    (new CellInputHandler(appcontext2)).onInsert(TextFontHelper.mapVerticalPunctuation(s, false), s1);
            } else
            {
                // Other app types route by the class of the active editor: a DocumentPane takes
                // the text as a document does, a DocumentPanel or an EditSessionHandler view goes
                // to cell input, and anything else, including a null editor with another view, is
                // ignored.
                TextEditor imsedtor1 = EditorHelper.getActiveEditor(appcontext2);
                CallbackHandler obj = appcontext2.getView();
                if(imsedtor1 instanceof DocumentPane)
                {
                    if(!flag)
                        imsedtor1.getActionHandler().insertSymbolText(imsedtor1, s, s1);
                    else
                        FormatUtil.insertWithFont(imsedtor1, s1, s, false);
                } else
                if(imsedtor1 instanceof DocumentPanel || obj instanceof EditSessionHandler)
                    if(flag)
                        (new CellInputHandler(appcontext2)).onInsert(s, s1);
                    else
                        (new CellInputHandler(appcontext2)).onInsert(TextFontHelper.mapVerticalPunctuation(s, false), s1);
            }
        }
    }

    public static void setUseCircle(boolean flag)
    {
        // Affects only later calls to loadDefaultProperties.
        useCircle = flag;
    }

    /**
     * Picks a font name for character c, starting from the requested family s. The Asian, Latin
     * and complex font names at the current input point are gathered first and tried in turn, then
     * the family lists loaded at class init; s is returned when nothing else fits.
     */
    public static String resolveFontForChar(String s, char c, AppContext2 appcontext2)
    {
        String s1 = null;
        String s2 = null;
        String s3 = null;
        if(appcontext2.getAppType() == 0)
        {
            SheetView sheetview = appcontext2.getActiveView() instanceof SheetView ? (SheetView)appcontext2.getActiveView() : null;
            if(sheetview == null)
            {
                // Where no view or editor is found, all three candidates become s itself.
                s1 = s;
                s2 = s;
                s3 = s;
            } else
            {
                CharacterStyle charstyle = (new BorderDialog(sheetview.getSheet())).getCharacterStyle();
                s1 = charstyle.getAsiaFontName();
                s2 = charstyle.getLatinFontName();
                s3 = charstyle.getComplexFontName();
            }
        } else
        if(appcontext2.getAppType() == 1)
        {
            TextEditor imsedtor = EditorHelper.getActiveEditor(appcontext2);
            if(imsedtor == null)
            {
                s1 = s;
                s2 = s;
                s3 = s;
            } else
            {
                CellFormat cellformat = imsedtor.getDocument().getEditor();
                CellRef cellref = imsedtor.getInputAttributes();
                s1 = cellformat.getAsianFontName(cellref);
                s2 = cellformat.getFontName(cellref);
                s3 = cellformat.getComplexFontName(cellref);
            }
        } else
        {
            SlideEditorPanel shapeeditorpanel = appcontext2.getView() instanceof SlideEditorPanel ? (SlideEditorPanel)appcontext2.getView() : null;
            if(shapeeditorpanel == null)
            {
                s1 = s;
                s2 = s;
                s3 = s;
            } else
            {
                TextEditor imsedtor1 = SelectionUtil.findDocumentFromView(appcontext2);
                if(imsedtor1 == null)
                {
                    // Without a text editor, the first of the current objects supplies the style;
                    // a null object array is passed on as null.
                    DocumentModel documentmodel = shapeeditorpanel.getDocument();
                    ISolidObject aisolidobject[] = documentmodel.getCurrentObjects();
                    ISolidObject aisolidobject1[] = aisolidobject == null ? null : new ISolidObject[] {
                        aisolidobject[0]
                    };
                    CharacterStyle charstyle1 = ShapeTextOps.resolveCharacterStyle(aisolidobject1, documentmodel);
                    s1 = charstyle1.getAsiaFontName();
                    s2 = charstyle1.getLatinFontName();
                    s3 = charstyle1.getComplexFontName();
                } else
                {
                    CellFormat cellformat1 = imsedtor1.getDocument().getEditor();
                    CellRef cellref1 = imsedtor1.getInputAttributes();
                    s1 = cellformat1.getAsianFontName(cellref1);
                    s2 = cellformat1.getFontName(cellref1);
                    s3 = cellformat1.getComplexFontName(cellref1);
                }
            }
        }
        // An installed family name is returned at once, without checking that it can show c.
        for(int i = 0; s != null && allFamilies != null && i < allFamilies.length; i++)
            if(s.equals(allFamilies[i]))
                return s;

        // For a non-CJK s, or when no Asian name is known, the Latin and then the complex name is
        // tried; for a CJK s only the Asian name is tried.
        if(s1 == null || !FontFileParseKit.isCJKFont(s))
        {
            if(canDisplayChar(s2, c))
                return s2;
            if(canDisplayChar(s3, c))
                return s3;
        } else
        if(canDisplayChar(s1, c))
            return s1;
        // findDisplayableFont returns an empty string when no name matches, hence the comparisons
        // with "".
        if(FontFileParseKit.isCJKFont(s))
        {
            String s4 = findDisplayableFont(asianNames, c);
            if(!s4.equals(""))
                return s4;
        } else
        {
            String s5 = findDisplayableFont(latinNames, c);
            if(!s5.equals(""))
            {
                // A Latin match written in parentheses that is itself a CJK font gives way to an
                // Asian font that can show c; if none can, the parenthesized name is still
                // returned.
                if(s5.startsWith("(") && s5.endsWith(")") && FontFileParseKit.isCJKFont(s5))
                {
                    String s6 = findDisplayableFont(asianNames, c);
                    if(!s6.equals(""))
                        return s6;
                }
                return s5;
            } else
            {
                // Arabic names are tried only when no Latin name fits, and only for a non-CJK s.
                String s7 = findDisplayableFont(arabicNames, c);
                if(!s7.equals(""))
                    return s7;
            }
        }
        return s;
    }

    /** The symbol table held under key, as the menus last stored it; null while none is held. */
    public static SymbolMap getSymbolMap(String key)
    {
        // Hashtable rejects a null key, so key must not be null.
        return (SymbolMap)symbolMaps.get(key);
    }

    /** Holds map under key, so that the menus and bars share one loaded table; null drops it. */
    public static void putSymbolMap(String key, SymbolMap map)
    {
        // The entry is removed for a null map because Hashtable accepts no null values.
        if(map == null)
            symbolMaps.remove(key);
        else
            symbolMaps.put(key, map);
    }

    public static boolean canDisplayChar(String s, char c)
    {
        // Style 1 is Font.BOLD; a new Font is built on every call just to ask whether it has a
        // glyph for c.
        Font font = new Font(s, 1, 14);
        if(font.canDisplay(c))
            return true;
        return false;
    }

    public static String findDisplayableFont(Vector vector, char c)
    {
        // Returns the first name, in vector order, that can show c, so the order of the lists from
        // FontFileParseKit sets the preference.
        for(int i = 0; i < vector.size(); i++)
            if((new Font((String)vector.get(i), 1, 14)).canDisplay(c))
                return (String)vector.get(i);

        return "";
    }

    /**
     * Enables the rotated drawing of three characters in drawSymbol; starts false.
     */
    private static boolean rotateVertical = false;
    /**
     * Class-path resource names, given to ClassLoader.getResourceAsStream without a leading slash.
     */
    private static final String defaultCirclePath = "g/a1/defaultCircle.properties";
    private static final String defaultSymbolPath = "g/a1/defaultSymbol.properties";
    private static final String defaultSymbolSmallPath = "g/a1/defaultSymbol_s.properties";
    private static final String defaultSymbolMediumPath = "g/a1/defaultSymbol_m.properties";
    public static String defaultSymbolFile;
    public static String customSymbolFile;
    /**
     * Filled once at class load, so fonts installed later are not seen.
     */
    private static String allFamilies[];
    private static Vector arabicNames;
    private static Vector asianNames;
    private static Vector latinNames;
    public static String defaultCircleFile;
    private static boolean useCircle;
    /** Key of the recently used symbols among the held symbol tables. */
    public static final String recentKey = "recent";
    /**
     * Hashtable methods are synchronized, so the held tables can be reached from several threads;
     * recentKey is one of its keys.
     */
    private static final Hashtable symbolMaps = new Hashtable();

    static 
    {
        // Runs after the field initializers above, in textual order, so symbolMaps already exists;
        // defaultSymbolFile and defaultCircleFile place the relative resource paths under AppPaths
        // entry 7.
        defaultSymbolFile = AppPaths.getPath(7) + File.separator + "g/a1/defaultSymbol.properties";
        customSymbolFile = AppPaths.getPath(4) + File.separatorChar + "UserConfig" + File.separatorChar + "customSymbol.properties";
        allFamilies = FontFileParseKit.getAllFamilyExcludeWrong();
        asianNames = FontFileParseKit.getAsianName();
        latinNames = FontFileParseKit.getLatinName();
        arabicNames = FontFileParseKit.getArabicName();
        defaultCircleFile = AppPaths.getPath(7) + File.separator + "g/a1/defaultCircle.properties";
    }
}
