package emo.commonkit.font;

import java.awt.Font;
import java.util.Arrays;

/**
 * The key of a font group in the font cache: the fonts of its parts (latin, asian, symbol,
 * reserved or fallback, the linked ones, and an optional seventh). Two keys are equal when they
 * hold equal fonts in the same places.
 */
public class FontGroupKey {

    private Font[] fonts = new Font[7];
    private int hash;

    public FontGroupKey(Font f0, Font f1, Font f2, Font f3, Font f4, Font f5) {
        set(f0, f1, f2, f3, f4, f5, null);
    }

    public FontGroupKey(Font f0, Font f1, Font f2, Font f3, Font f4, Font f5, Font f6) {
        set(f0, f1, f2, f3, f4, f5, f6);
    }

    public void set(Font f0, Font f1, Font f2, Font f3, Font f4, Font f5) {
        set(f0, f1, f2, f3, f4, f5, null);
    }

    public void set(Font f0, Font f1, Font f2, Font f3, Font f4, Font f5, Font f6) {
        fonts[0] = f0;
        fonts[1] = f1;
        fonts[2] = f2;
        fonts[3] = f3;
        fonts[4] = f4;
        fonts[5] = f5;
        fonts[6] = f6;
        hash = Arrays.hashCode(fonts);
    }

    public int hashCode() {
        return hash;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        return o instanceof FontGroupKey && Arrays.equals(fonts, ((FontGroupKey) o).fonts);
    }

    public String toString() {
        return "fonts: " + Arrays.toString(fonts);
    }
}
