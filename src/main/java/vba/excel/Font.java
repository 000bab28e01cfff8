/*
 * Exposes a VBA-style Font object whose property setters and getters read and change font
 * formatting on the target it was built with. Each public property method passes the name of its
 * Impl counterpart to invoke. The Impl logs the call and normalises the argument, then works
 * either on a Style, when the second parent is one, or on a FontAttributes object fetched by
 * getFontAttribute. On the attribute path, setters fetch the attributes, change them and push them
 * back with apply, which picks the target by the runtime type of range just as the fetch does.
 * Boolean-like properties accept Boolean or Number input, where -1 or 1 means on, and 9999998 asks
 * for a toggle.
 */
package vba.excel;

import emo.commonkit.font.FontFileParseKit;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.SheetRange;

import tools.text.objects.ActionTarget2;
import tools.text.objects.Big5FontNameComparator;
import tools.text.objects.FontTarget;
import tools.text.objects.LeaderResolver;
import tools.text.format.condition.FcRange;
import tools.word.model.Host;
import tools.text.attr.FontAttributes;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;
import vba.word.constants.YwColor;

/**
 * Holds one target and, at most, a style or a format-condition range; it keeps no font values of
 * its own, so every read goes back to the target.
 */
public class Font extends OfficeBaseImpl {

    private static final short clsid = 0x81b;
    /**
     * Target whose font is read and written; its runtime type selects the branch in apply and
     * getFontAttribute, and a type that no branch matches makes reads see null and writes do
     * nothing.
     */
    Object range = null;
    /**
     * Set only when the second parent is a Style; when non-null, bold, italic, color, color index,
     * size and the name setter go to it instead of to the font attributes.
     */
    private Style style;
    /**
     * Taken from a FormatCondition parent and used in place of range whenever range is a
     * CellRange.
     */
    private FcRange formatConditionRange;
    /**
     * parent1 and parent2 go to the base class; range is stored as given and may be any of the
     * kinds that apply handles.
     */
    public Font(Object parent1, Object parent2, Object range) {
        super(parent1, parent2);
        this.range = range;
        if(parent2 instanceof Style){
            style = (Style) parent2;
        }
        if(parent2 instanceof FormatCondition){
            // Copies the condition's mfc reference once, so a later reassignment of that field on
            // the condition is not seen here.
            formatConditionRange = ((FormatCondition)parent2).mfc;
        }
    }
    /**
     * Passes the Impl method's name and parameter types to invoke as a string and a Class array,
     * so the string must be kept in step if setBoldImpl is renamed; the other public accessors
     * follow the same pattern.
     */
    public void setBold(Object value) {
        invoke(this, "setBoldImpl", new Class[]{Object.class}, new Object[]{value});
    }
    public void setBoldImpl(Object value) {
        writeLog("Font::setBold(" + value + ")");
        // Integer.MAX_VALUE remains when value is neither Boolean nor Number, for example null,
        // and on the attribute path it falls into the not-bold branch below.
        int astyle = Integer.MAX_VALUE;
        if(value instanceof Boolean) {
            // Boolean true becomes -1 and false becomes 0, the same numbers a caller may pass
            // directly.
            astyle = ((Boolean)value).booleanValue() ? -1 : 0;
        }else if(value instanceof Number) {
            astyle = ((Number)value).intValue();
        }
        
        if ( style != null ){
            style.setBold( astyle );
        }else{
            FontAttributes fa = getFontAttribute();
            if (fa != null) {
                // font style: 0 plain, 1 bold, 2 italic, 3 bold italic
                int fs = fa.getFontStyle();
                // Marked as modified before branching, so the toggle path also records a bold
                // change before it re-enters through setBold.
                fa.setBoldModified(true);
                // 9999998 toggles the current value
                if(astyle == 9999998) {
                    // Re-enters through setBold with the opposite of the current state; for
                    // example, fs 3 gives 0 and fs 0 gives -1. The nested call does the apply, so
                    // this branch does not apply on its own.
                    setBold((fs == 1 || fs == 3) ? 0 : -1);
                } else {
                	// Only -1 and 1 turn bold on; 0 and every other number turn it off.
                	boolean ret = ((-1 == astyle) || (1 == astyle)) ? true : false;
                    // Italic is read back through getItalic so the combined style keeps it. For
                    // example, bold on with italic true sets 3, and bold off with italic true sets
                    // 2. A null italic counts as not italic.
                    Object italic = getItalic();
                    if(ret)
                        if(italic != null && ((Boolean)italic).booleanValue()) {
                            fa.setFontStyle(3);
                        } else {
                            fa.setFontStyle(1);
                        }
                    else
                    if(italic != null && ((Boolean)italic).booleanValue()) {
                        fa.setFontStyle(2);
                    } else {
                        fa.setFontStyle(0);
                    }
                    // Reached only on the non-toggle path and only when attributes were found.
                    apply(fa);
                }
            }
        }
    }

    public Object getBold() {
        return invoke(this, "getBoldImpl", null, null);
    }

    /**
     * Returns Boolean true for font style 1 or 3 and false for 0 or 2. It returns null when there
     * are no attributes or the style is -1.
     */
    public Object getBoldImpl() {
        writeLog("Font::getBold");
        // The Style path returns whatever the style reports, unconverted.
        if(style!=null)
            return style.getBold();
        
        FontAttributes fa = getFontAttribute();
        if (fa != null) {
            int fs = fa.getFontStyle();
            if(fs != -1) {
                return Boolean.valueOf(fs == 1 || fs == 3);
            }
        }
        return null;
    }

    public void setColor(Object value) {
        invoke(this, "setColorImpl", new Class[]{Object.class}, new Object[]{value});
    }

    public void setColorImpl(Object value) {
        writeLog("Font::setColor(" + value + ")");
        // Non-numeric input, including Boolean, is ignored after logging.
        if(!(value instanceof Number))
            return;
        int color = ((Number)value).intValue();
        if(style!=null){
            // The VB color number is converted to a Java RGB int by Utilities before the Color is
            // built.
            int javacolor = Utilities.translateToJavaColor(color);
            Color acolor = new Color(javacolor);
            style.setColor(acolor);
            return;
        }
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            // 9999999 only marks the color as undefined. It returns before the conversion and
            // before apply, so the modified flag is not set.
            if(color == 9999999) {
                fa.setColorUndefined(true);
                return;
            }
            int javaColor = Utilities.translateToJavaColor(color);
            fa.setColorModified(true);
            fa.setColor(new Color(javaColor));
        }
        apply(fa);
    }

    public Object getColor() {
        return invoke(this, "getColorImpl", null, null);
    }

    public Object getColorImpl() {
        writeLog("Font::getColor");
        Color color;
        // A style with no color reports ywColorBlack instead of null.
        if(style!=null){
            color = style.getColor();
            if(color!=null)
                return Utilities.translateToVBColor(color.getRGB());
            return YwColor.ywColorBlack;
        }
        
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            // An undefined color is reported as 9999999, the same number setColorImpl takes to
            // mark it.
            if(fa.isColorUndefined())
                return Integer.valueOf(9999999);
            color = fa.getColor();
            if(color==null)
                return  YwColor.ywColorBlack;
            // Converts the Java RGB back to VB form, the reverse of the conversion setColorImpl
            // performs.
            return Utilities.translateToVBColor(color.getRGB());
        } else {
            return null;
        }
    }

    public void setColorIndex(Object value) {
        invoke(this, "setColorIndexImpl", new Class[]{Object.class}, new Object[]{value});
    }

    public void setColorIndexImpl(Object value) {
        writeLog("Font::setColorIndex(" + value + ")");
        if(!(value instanceof Number))
            return;

        int colorIndex = ((Number)value).intValue();
        // The Style path uses the index lookup directly and has no special case for -4105.
        if(style!=null){
            Color color = Utilities.getJavaColorFromVBColorIndex(colorIndex, 0);
            style.setColor(color);
            return;
        }
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            Color color = Utilities.getJavaColorFromVBColorIndex(colorIndex, 0);
            // Index -4105 replaces the lookup result with the color converted from VB value 0.
            if(colorIndex == -4105) { //xlColorIndexAutomatic
                color = new Color(Utilities.translateToJavaColor(0));
            }
            // Written through setIndexedColor, not setColor, and read back by getColorIndexImpl
            // through getIndexedColor.
            fa.setIndexedColor(color);
        }
        apply(fa);
    }

    public Object getColorIndex() {
        return invoke(this, "getColorIndexImpl", null, null);
    }

    public Object getColorIndexImpl() {
        writeLog("Font::getColorIndex");
        Color color;
        // With no color, both paths report index 1.
        if(style!=null){
            color = style.getColor();
            if(color!=null)
                return Utilities.getVBColorIndexFromJavaColor(color, 0);
            return 1;
        }
        
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            color = fa.getIndexedColor();
            if(color==null)
                return 1;
            return Utilities.getVBColorIndexFromJavaColor(color, 0);
        } else {
            return null;
        }
    }

    public void setItalic(Object value) {
        invoke(this, "setItalicImpl", new Class[]{Object.class}, new Object[]{value});
    }

    public void setItalicImpl(Object value) {
        writeLog("Font::setItalic(" + value + ")");
        // This local shadows the style field, which is why the Style target is reached as
        // this.style below.
        int style = Integer.MAX_VALUE;
        if(value instanceof Boolean) {
            style = ((Boolean)value).booleanValue() ? -1 : 0;
        }else if(value instanceof Number) {
            style = ((Number)value).intValue();
        }        
        
        if ( this.style != null ){
            this.style.setItalic( style );
        }else{
            FontAttributes fa = getFontAttribute();
            if(fa != null) {
                int fs = fa.getFontStyle();
                fa.setItalicModified(true);
                // Toggle: for example, fs 2 or 3 re-enters with 0, and fs 0 or 1 re-enters with
                // -1.
                if(style == 9999998) {
                    setItalic((fs == 2 || fs == 3) ? 0 : -1);
                } else {
                    // Turning italic off keeps bold: 3 becomes 1 and 2 becomes 0, while 0 and 1
                    // stay as they are.
                    if((-1 != style) && (1 != style)) {
                        if(fs == 3) {
                            fa.setFontStyle(1);
                        } else {
                            if(fs == 2) {
                                fa.setFontStyle(0);
                            }
                        }
                    } else {
                        // Turning italic on keeps bold: 1 or 3 gives 3, and anything else gives 2.
                        if((fs == 1) || (fs == 3)) {
                            fa.setFontStyle(3);
                        } else {
                            fa.setFontStyle(2);
                        }
                    }
                }
            }
            apply(fa);
        }
    }

    public Object getItalic() {
        return invoke(this, "getItalicImpl", null, null);
    }

    /**
     * Returns true for font style 2 or 3, and null when there are no attributes or the style is
     * -1.
     */
    public Object getItalicImpl() {
        writeLog("Font::getItalic");
        if(style!=null)
            return style.getItalic();
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            int fs = fa.getFontStyle();
            if(fs != -1) {
                return Boolean.valueOf(fs == 2 || fs == 3);
            }
        }
        return null;
    }

    public void setFontStyle(Object value) {
        invoke(this, "setFontStyleImpl", new Class[]{Object.class}, new Object[]{value});
    }

    /**
     * Matches names case-insensitively, so "bold italic" works too; BOLD also accepts one further
     * literal. An unmatched string leaves the style unchanged but still reaches apply. No Style
     * check is made, so this writes attributes even when a Style is set.
     */
    public void setFontStyleImpl(Object value) {
        writeLog("Font::setFontStyle(" + value + ")");
        if(!(value instanceof String))
            return;
        String style = (String)value;
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            if(style.equalsIgnoreCase("BOLD ITALIC")) {
                fa.setFontStyle(3);
            } else
            if(style.equalsIgnoreCase("ITALIC")) {
                fa.setFontStyle(2);
            } else
            if(style.equalsIgnoreCase("BOLD") || "\u52a0\u7c97".equalsIgnoreCase(style)) {
                fa.setFontStyle(1);
            } else
            if(style.equalsIgnoreCase("PLAIN")) {
                fa.setFontStyle(0);
            }
        }
        apply(fa);
    }

    public Object getFontStyle() {
        return invoke(this, "getFontStyleImpl", null, null);
    }

    /**
     * Returns mixed-case names that setFontStyleImpl accepts back, because its tests ignore case.
     * Any other style number, or missing attributes, gives an empty string.
     */
    public Object getFontStyleImpl() {
        writeLog("Font::getFontStyle");
        FontAttributes fa = getFontAttribute();
        if(fa != null)
            switch(fa.getFontStyle()) {
            case 0:
                return "Plain";

            case 1:
                return "Bold";

            case 2:
                return "Italic";

            case 3:
                return "Bold Italic";
            }
        return "";
    }

    public void setName(Object value) {
        invoke(this, "setNameImpl", new Class[]{Object.class}, new Object[]{value});
    }

    public void setNameImpl(Object value) {
        writeLog("Font::setName(" + value + ")");
        if(!(value instanceof String))
            return;
        String fontname = (String)value;
        // A Style takes the name as given; the Arabic check below runs only on the attribute path.
        if(style!=null){
            style.setName( fontname );
            return; 
            
        }
        FontAttributes fa = getFontAttribute();
        if(fa != null){
            // Names that FontFileParseKit reports as Arabic go to the complex-script name, and all
            // others go to the ordinary name.
            if ( FontFileParseKit.isArabicFont( fontname ) ){
                fa.setComplexFontName( fontname );
            }else{
                fa.setFontName( fontname );
            }
        }
        apply(fa);
    }

    public Object getName() {
        return invoke(this, "getNameImpl", null, null);
    }

    /**
     * Reads only getFontName, not the complex-script name written for Arabic fonts, and never
     * consults the Style; missing attributes give an empty string.
     */
    public Object getNameImpl() {
        writeLog("Font::getName");
        FontAttributes fa = getFontAttribute();
        return fa == null ? "" : fa.getFontName();
    }

    public void setOutlineFont(Object value) {
        invoke(this, "setOutlineFontImpl", new Class[]{Object.class}, new Object[]{value});
    }

    public void setOutlineFontImpl(Object value) {
        writeLog("Font::setOutlineFont(" + value + ")");
        // Values other than Boolean or Number leave MAX_VALUE, which is neither 9999998 nor
        // 9999999 and so turns outline off.
        int style = Integer.MAX_VALUE;
        if(value instanceof Boolean) {
            style = ((Boolean)value).booleanValue() ? -1 : 0;
        }else if(value instanceof Number) {
            style = ((Number)value).intValue();
        }    
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            // 9999999 returns before apply and leaves the outline as it was.
            if(style == 9999999) {
                return;
            }
            // The toggle reads the current state: -1 or 1 switches outline off, 0 switches it on,
            // and any other state is left alone.
            if(style == 9999998) {
                int fs = fa.getOutline();
                if((-1 != fs) && (1 != fs)) {
                    if(fs == 0) {
                        fa.setOutline(true);
                    }
                } else {
                    fa.setOutline(false);
                }
            } else {
                if((-1 == style) || (1 == style)) {
                    fa.setOutline(true);
                } else {
                    fa.setOutline(false);
                }
            }
        }
        apply(fa);
    }

    public Object getOutlineFont() {
        return invoke(this, "getOutlineFontImpl", null, null);
    }

    /**
     * Ignores the Style and reads only the attributes; missing attributes give null.
     */
    public Object getOutlineFontImpl() {
        writeLog("Font::getOutlineFont");
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            int fs = fa.getOutline();
            // 1 marks a mixed state
            if(fs == 1)
                return Integer.valueOf(9999999);
            // Only state 2 counts as on; 0, -1 and any other state report false.
            return fs != 2 ? Boolean.valueOf(false) : Boolean.valueOf(true);
        } else {
            return null;
        }
    }

    public void setShadow(Object value) {
        invoke(this, "setShadowImpl", new Class[]{Object.class}, new Object[]{value});
    }

    /**
     * Same decoding, 9999999 early return and toggle rules as setOutlineFontImpl, applied to the
     * shadow.
     */
    public void setShadowImpl(Object value) {
        writeLog("Font::setShadow(" + value + ")");
        int style = Integer.MAX_VALUE;
        if(value instanceof Boolean) {
            style = ((Boolean)value).booleanValue() ? -1 : 0;
        }else if(value instanceof Number) {
            style = ((Number)value).intValue();
        }
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            if(style == 9999999) {
                return;
            }
            if(style == 9999998) {
                int fs = fa.getShadow();
                if((-1 != fs) && (1 != fs)) {
                    if(fs == 0) {
                        fa.setShadow(true);
                    }
                } else {
                    fa.setShadow(false);
                }
            } else {
                if((-1 == style) || (1 == style)) {
                    fa.setShadow(true);
                } else {
                    fa.setShadow(false);
                }
            }
        }
        apply(fa);
    }

    public Object getShadow() {
        return invoke(this, "getShadowImpl", null, null);
    }

    /**
     * Same mapping as getOutlineFontImpl: 1 gives 9999999, 2 gives true, and anything else gives
     * false.
     */
    public Object getShadowImpl() {
        writeLog("Font::getShadow");
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            int fs = fa.getShadow();
            if(fs == 1)
                return Integer.valueOf(9999999);
            return fs != 2 ? Boolean.valueOf(false) : Boolean.valueOf(true);
        } else {
            return null;
        }
    }

    public void setSize(Object value) {
        invoke(this, "setSizeImpl", new Class[]{Object.class}, new Object[]{value});
    }

    /**
     * Accepts any Number and keeps fractions as a float; for example, 10.5 stays 10.5.
     */
    public void setSizeImpl(Object value) {
        writeLog("Font::setSize(" + value + ")");
        if(!(value instanceof Number))
            return;
        float size = ((Number)value).floatValue();
        if(style != null){
            style.setSize(size);
            return;
        }
        FontAttributes fa = getFontAttribute();
        if(fa != null)
            fa.setFontSize(size);
        apply(fa);
    }

    public Object getSize() {
        return invoke(this, "getSizeImpl", null, null);
    }

    /**
     * Returns the style's size, the attributes' size, or null when neither exists.
     */
    public Object getSizeImpl() {
        writeLog("Font::getSize");
        if(style != null){
            return style.getSize();
        }
        FontAttributes fa = getFontAttribute();
        if(fa != null)
            return fa.getFontSize();
        else
            return null;
    }

    /**
     * Both spellings of the setter dispatch to the same setStrikethroughImpl.
     */
    public void setStrikeThrough(Object value) {
        invoke(this, "setStrikethroughImpl", new Class[]{Object.class}, new Object[]{value});
    }

    public void setStrikethrough(Object value) {
        invoke(this, "setStrikethroughImpl", new Class[]{Object.class}, new Object[]{value});
    }

    /**
     * Same decoding, early return and toggle rules as setOutlineFontImpl, applied to
     * strikethrough.
     */
    public void setStrikethroughImpl(Object value) {
        writeLog("Font::setStrikeThrough(" + value + ")");
        int style = Integer.MAX_VALUE;
        if(value instanceof Boolean) {
            style = ((Boolean)value).booleanValue() ? -1 : 0;
        }else if(value instanceof Number) {
            style = ((Number)value).intValue();
        }
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            if(style == 9999999) {
                return;
            }
            if(style == 9999998) {
                int fs = fa.getStrikethrough();
                if((-1 != fs) && (1 != fs)) {
                    if(fs == 0) {
                        fa.setStrikethrough(true);
                    }
                } else {
                    fa.setStrikethrough(false);
                }
            } else {
                if((-1 == style) || (1 == style)) {
                    fa.setStrikethrough(true);
                } else {
                    fa.setStrikethrough(false);
                }
            }
        }
        apply(fa);
    }

    /**
     * Both getter spellings reach getStrikeThroughImpl, whose name uses a capital T, unlike the
     * setter's Impl.
     */
    public Object getStrikeThrough() {
        return invoke(this, "getStrikeThroughImpl", null, null);
    }

    public Object getStrikethrough() {
        return invoke(this, "getStrikeThroughImpl", null, null);
    }

    /**
     * Same state mapping as getOutlineFontImpl: 1 gives 9999999 and only 2 gives true.
     */
    public Object getStrikeThroughImpl() {
        writeLog("Font::getStrikeThrough");
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            int fs = fa.getStrikethrough();
            if(fs == 1)
                return Integer.valueOf(9999999);
            return fs != 2 ? Boolean.valueOf(false) : Boolean.valueOf(true);
        } else {
            return null;
        }
    }

    public void setSubscript(Object value) {
        invoke(this, "setSubscriptImpl", new Class[]{Object.class}, new Object[]{value});
    }

    /**
     * Same decoding, early return and toggle rules as setOutlineFontImpl, applied to subscript.
     */
    public void setSubscriptImpl(Object value) {
        writeLog("Font::setSubscript(" + value + ")");
        int style = Integer.MAX_VALUE;
        if(value instanceof Boolean) {
            style = ((Boolean)value).booleanValue() ? -1 : 0;
        }else if(value instanceof Number) {
            style = ((Number)value).intValue();
        }
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            if(style == 9999999) {
                return;
            }
            if(style == 9999998) {
                int fs = fa.getSubscript();
                if((-1 != fs) && (1 != fs)) {
                    if(fs == 0) {
                        fa.setSubscript(true);
                    }
                } else {
                    fa.setSubscript(false);
                }
            } else {
                if((-1 == style) || (1 == style)) {
                    fa.setSubscript(true);
                } else {
                    fa.setSubscript(false);
                }
            }
        }
        apply(fa);
    }

    public Object getSubscript() {
        return invoke(this, "getSubscriptImpl", null, null);
    }

    /**
     * Same state mapping as the other flag getters: 1 gives 9999999 and only 2 gives true.
     */
    public Object getSubscriptImpl() {
        writeLog("Font::getSubscript");
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            int fs = fa.getSubscript();
            if(fs == 1)
                return Integer.valueOf(9999999);
            return fs != 2 ? Boolean.valueOf(false) : Boolean.valueOf(true);
        } else {
            return null;
        }
    }

    public void setSuperscript(Object value) {
        invoke(this, "setSuperscriptImpl", new Class[]{Object.class}, new Object[]{value});
    }

    /**
     * Same rules as setOutlineFontImpl, applied to superscript.
     */
    public void setSuperscriptImpl(Object value) {
        writeLog("Font::setSuperscript(" + value + ")");
        int style = Integer.MAX_VALUE;
        if(value instanceof Boolean) {
            style = ((Boolean)value).booleanValue() ? -1 : 0;
        }else if(value instanceof Number) {
            style = ((Number)value).intValue();
        }

        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            // The current state is read before the 9999999 check, but it is used only by the
            // toggle branch.
            int fs = fa.getSuperscript();
            if(style == 9999999) {
                return;
            }
            if(style == 9999998) {
                if((-1 != fs) && (1 != fs)) {
                    if(fs == 0) {
                        fa.setSuperscript(true);
                    }
                } else {
                    fa.setSuperscript(false);
                }
            } else {
                if((-1 == style) || (1 == style)) {
                    fa.setSuperscript(true);
                } else {
                    fa.setSuperscript(false);
                }
            }
        }
        apply(fa);
    }

    public Object getSuperscript() {
        return invoke(this, "getSuperscriptImpl", null, null);
    }

    /**
     * Same state mapping as the other flag getters; missing attributes give null.
     */
    public Object getSuperscriptImpl() {
        writeLog("Font::getSuperscript");
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            int fs = fa.getSuperscript();
            if(fs == 1)
                return Integer.valueOf(9999999);
            return fs != 2 ? Boolean.valueOf(false) : Boolean.valueOf(true);
        } else {
            return null;
        }
    }

    public void setUnderline(Object value) {
        invoke(this, "setUnderlineImpl", new Class[]{Object.class}, new Object[]{value});
    }

    /**
     * Accepts only numbers; Boolean input is ignored after logging, and no Style check is made.
     */
    public void setUnderlineImpl(Object value) {
        writeLog("Font::setUnderline(" + value + ")");
        if(!(value instanceof Number))
            return;
        int uline = ((Number)value).intValue();
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            // maps the VBA underline constant to the internal underline type
            int style = 0;
            // Listed constants round-trip through getUnderlineImpl; for example, 4 maps to 5 and
            // back to 4, and 20 maps to 6 and back to 20. Any unlisted number, such as 5, hits
            // default, keeps 0 and so writes the same type as constant 0.
            switch(uline) {
            case 0:
                style = 0;
                break;

            case 1:
                style = 2;
                break;

            case 2:
                style = 1;
                break;

            case 3:
                style = 3;
                break;

            case 4:
                style = 5;
                break;

            case 6:
                style = 4;
                break;

            case 7:
                style = 7;
                break;

            case 9:
                style = 11;
                break;

            case 10:
                style = 13;
                break;

            case 11:
                style = 15;
                break;

            case 20:
                style = 6;
                break;

            case 23:
                style = 8;
                break;

            case 25:
                style = 12;
                break;

            case 26:
                style = 14;
                break;

            case 27:
                style = 16;
                break;

            case 39:
                style = 9;
                break;

            case 43:
                style = 17;
                break;

            case 55:
                style = 10;
                break;

            default:
                break;
            }
            fa.setUnderlineType(style);
        }
        apply(fa);
    }

    public Object getUnderline() {
        return invoke(this, "getUnderlineImpl", null, null);
    }

    /**
     * Exact inverse of the setter's table. An internal type outside 0 to 17, or missing
     * attributes, reports 1, which internal type 2 also maps to.
     */
    public Object getUnderlineImpl() {
        writeLog("Font::getUnderline");
        FontAttributes fa = getFontAttribute();
        if(fa != null) {
            switch(fa.getUnderlineType()) {
            case 0:
                return Integer.valueOf(0);

            case 1:
                return Integer.valueOf(2);

            case 2:
                return Integer.valueOf(1);

            case 3:
                return Integer.valueOf(3);

            case 4:
                return Integer.valueOf(6);

            case 5:
                return Integer.valueOf(4);

            case 6:
                return Integer.valueOf(20);

            case 7:
                return Integer.valueOf(7);

            case 8:
                return Integer.valueOf(23);

            case 9:
                return Integer.valueOf(39);

            case 10:
                return Integer.valueOf(55);

            case 11:
                return Integer.valueOf(9);

            case 12:
                return Integer.valueOf(25);

            case 13:
                return Integer.valueOf(10);

            case 14:
                return Integer.valueOf(26);

            case 15:
                return Integer.valueOf(11);

            case 16:
                return Integer.valueOf(27);

            case 17:
                return Integer.valueOf(43);

            default:
                break;
            }
        }
        return Integer.valueOf(1);
    }

    /**
     * Writes fa to the first kind in the chain that range matches. A CellRange writes to
     * formatConditionRange instead of itself, Range and Characters reach inner objects through
     * getMRange and getMCharacters, and Host takes an extra false argument. An unmatched range
     * writes nothing.
     */
    private void apply(FontAttributes fa) {
        if(range instanceof Range)
            ((Range)range).getMRange().setFontAttribute(fa);
        else
        if(range instanceof CellRange)
            formatConditionRange.setFontAttribute(fa);
        else
        if(range instanceof Big5FontNameComparator)
            ((Big5FontNameComparator)range).setFontAttribute(fa);
        else
        if(range instanceof Host)
            ((Host)range).setFontAttribute(fa, false);
        else
        if(range instanceof SheetRange)
            ((SheetRange)range).setFontAttribute(fa);
        else
        if(range instanceof Characters)
            ((Characters)range).getMCharacters().setFontAttribute(fa);
        else
        if(range instanceof FcRange)
            ((FcRange)range).setFontAttribute(fa);
        else
            if(range instanceof ActionTarget2)
                ((ActionTarget2)range).setFontAttribute(fa);
            else
            if(range instanceof LeaderResolver)
                ((LeaderResolver)range).setFontAttribute(fa);
            else
            if(range instanceof FontTarget)
                ((FontTarget)range).setFontAttribute(fa);
    }

    /**
     * Reads from the same kinds of target as apply, taking the first match. The null returned for
     * an unmatched range makes setters skip their changes and getters report null, an empty string
     * or 1.
     */
    private FontAttributes getFontAttribute() {
        FontAttributes fa = null;
        if(range instanceof Range)
            fa = ((Range)range).getMRange().getFontAttribute();
        else
        if(range instanceof CellRange)
            fa = formatConditionRange.getFontAttribute();
        else
        if(range instanceof Big5FontNameComparator)
            fa = ((Big5FontNameComparator)range).getFontAttribute();
        else
        if(range instanceof Host)
            fa = ((Host)range).getFontAttribute();
        else
        if(range instanceof SheetRange)
            fa = ((SheetRange)range).getFontAttribute();
        else
        if(range instanceof Characters)
            fa = ((Characters)range).getMCharacters().getFontAttribute();
        else
        if(range instanceof FcRange)
            fa = ((FcRange)range).getFontAttribute();
        else
            if(range instanceof LeaderResolver)
                fa = ((LeaderResolver)range).getFontAttribute();
            else
            if(range instanceof ActionTarget2)
                fa = ((ActionTarget2)range).getFontAttribute();
            else
            if(range instanceof FontTarget)
                fa = ((FontTarget)range).getFontAttribute();
        return fa;
    }

}
