package emo.commonkit.font;

/**
 * Key of a cached glyph vector: the font family name, the style, and the first count characters
 * of text. Its fields are set anew when FontObjectPool hands out a pooled key.
 */
class GlyphKey {
    String name;
    byte style;
    char[] text;
    int count;

    GlyphKey(String name, byte style, char[] text, int count) {
        this.name = name;
        this.style = style;
        this.text = text;
        this.count = count;
    }

    public int hashCode() {
        int h = (name != null ? name.hashCode() : 0) * 31 + style;
        h = h * 31 + count;
        if (text != null) {
            for (int i = 0; i < count; i++) {
                h = h * 31 + text[i];
            }
        }
        return h;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof GlyphKey) {
            GlyphKey k = (GlyphKey) o;
            if (k.style != this.style || k.count != this.count
                || (k.name == null ? this.name != null : !k.name.equals(this.name))) {
                return false;
            }
            if (k.text == this.text) {
                return true;
            }
            if (k.text == null || this.text == null) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (k.text[i] != this.text[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
