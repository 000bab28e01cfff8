package emo.commonkit.font;

import java.awt.Font;

/**
 * Lookup key pairing an AWT Font with a direction byte and an integer size, compared field by
 * field; set refills one instance in place.
 */
public class FontDirKey {
    Font font;
    byte charDir;
    int charSize;

    public FontDirKey(Font font, byte charDir, int charSize) {
        this.font = font;
        this.charDir = charDir;
        this.charSize = charSize;
    }

    public void set(Font font, byte charDir, int charSize) {
        this.font = font;
        this.charDir = charDir;
        this.charSize = charSize;
    }

    /**
     * For a font hash h, direction 1 and size 12 this gives 17*(17h+1)+12 = 289h+29; font must be
     * non-null here and in equals.
     */
    public int hashCode() {
        return ((17 * (17 * font.hashCode() + charDir)) + charSize);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof FontDirKey) {
            FontDirKey fdk = (FontDirKey)o;
            return fdk.font.equals(this.font) && fdk.charDir == this.charDir && fdk.charSize == this.charSize;
        } else {
            return false;
        }
    }

    public String toString() {
        return "DirKey: [ font: " + font.toString() + ", charDir: " + charDir;
    }
}
