/*
 * Exposes the style store as a macro collection, with getCount, add and item all working from the
 * store's list of style names. add validates the name, clamps the type and registers a new
 * non-built-in style with a fixed base name, then wraps it. item accepts a number or a style name
 * and returns a new Style wrapper, or null when nothing matches.
 */
package vba.word;

import vba.office.MacroRunException;

import app.api.model.StyleModel;
import app.api.model.StyleDefinition;

import vba.office.OfficeBaseImpl;

public class Styles extends OfficeBaseImpl {
    private static final short clsid = 206;  
    private StyleDefinition mStyles;    
    
    public Styles(Application app, Object parent, StyleDefinition styles) {
        super(app, parent);
        this.mStyles = styles;
    }

    public int getCount() {
        writeLog("Styles::getCount");
        return mStyles.getStyleNames().length;
    }

    public Style add(String styleName, int styleType) {
        writeLog("Styles::add(" + styleName + "," + styleType + ")");
        // Null or empty names are rejected before the duplicate check, and a name the store
        // already resolves throws rather than being replaced.
        if (styleName == null || styleName.equals("")) {
            throw new MacroRunException("参数不能为空:  styleName");
        }
        if (mStyles.getStyle(styleName) != null) {
            throw new MacroRunException(styleName + "已经存在，或已被保留为内置样式.");
        }
        
        int type = styleType;
        // Types outside 0 to 4 fall back to 1, so 7 or -1 become 1; the result is stored as the
        // model's level.
        if (type > 4 || type < 0) {
            type = 1;            
        }
        StyleModel style = mStyles.createStyle();
        style.setName(styleName);
        style.setLevel(type);
        style.setDescription("正文");
        style.setDisplayName(styleName);
        style.setBuiltIn(false);
        style.setHidden(false);
        mStyles.addStyle(style);
        
        return new Style((Application)getApplication(), getParent(), mStyles, style);
    }

    public Style item(Object i) {
        writeLog("Styles::item(" + i + ")");
        if (i == null) {
            return null;
        }
        String [] names = this.mStyles.getStyleNames();
        if (i instanceof Number) {
            int index = ((Number)i).intValue();
            String styleName = null;
            // Negative numbers are mapped through WPUtil.convertStyleIndexFormMs2Yozo; if that
            // yields no name, the lookup ends with null.
            if (index < 0) { // 兼容MicroSoft索引
                styleName = WPUtil.convertStyleIndexFormMs2Yozo(index);
            }
            // Positive numbers are 1-based, so index 2 selects names[1]; 0 and values above
            // getCount return null.
            if (styleName == null && index > 0 && index <= getCount()) {
                // 兼容本程序索引
                styleName = names[index - 1];
            }
            if (styleName != null) {
                return new Style((Application)getApplication(), getParent(), mStyles, mStyles.getStyle(styleName));                
            } else if (index > 0 && index <= getCount()) {
                return new Style((Application)getApplication(), getParent(), mStyles, mStyles.getStyle(names[index]));                
            }
        } else if (i instanceof String) {
            // Names must match exactly, case included, and the first equal entry wins; an argument
            // that is neither a Number nor a String returns null.
            for (int idx = 0; idx < names.length; idx ++) {
                if (names[idx].equals((String)i)) {
                    return new Style((Application)getApplication(), getParent(), mStyles, mStyles.getStyle(names[idx]));                    
                }
            }
        }        
        return null;
    }
}
