/*
 * Mutable hash key of a font, a character direction and a style; setValues lets one instance be
 * refilled for repeated lookups.
 */
package app.ui.font;

import java.awt.Font;

/** Key made of a font, a character direction and a style. */
class DirKey { 
    Font font; 
    byte charDir; 
    int style; 

    public DirKey(Font font, byte charDir, int style) { 
        this.font = font;
        this.charDir = charDir;
        this.style = style;
    }

    /**
     * Refilling a key already stored in a hash map changes its hash and strands that entry.
     */
    public void setValues(Font font, byte charDir, int style) { 
        this.font = font;
        this.charDir = charDir;
        this.style = style;
    }

    @Override 
    public int hashCode() {
        int value = 0;
        // Multiplier 17 per field: font hash f, direction 1 and style 2 give 289f + 19; font must
        // be non-null.
        value = 17 * value + font.hashCode();
        value = 17 * value + charDir;
        value = 17 * value + style;
        return value;
    }

    @Override 
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof DirKey) {
            final DirKey other = (DirKey)obj;
            return (other.font.equals(font) && other.charDir == charDir && other.style == style);
        }
        return false;
    }

    @Override
    public String toString() {
        return "DirKey: [" + " font: " + font.toString() + ", charDir: " + charDir;
    }
}
