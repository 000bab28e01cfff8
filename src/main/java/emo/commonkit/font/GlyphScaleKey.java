/*
 * Lookup key made of a style, a float scale and an optional transform array, with set refilling
 * one instance in place.
 */
package emo.commonkit.font;

class GlyphScaleKey {
    private int style;
    private float scale;
    private float[] transform;

    public GlyphScaleKey(int style, float scale, float[] transform) {
        this.style = style;
        this.scale = scale;
        this.transform = transform;
    }

    public void set(int style, float scale, float[] transform) {
        this.style = style;
        this.scale = scale;
        this.transform = transform;
    }

    /**
     * Style 1, scale 0.5 and no transform give 1000 ^ 500 ^ 1 = 541.
     */
    public int hashCode() {
        return style * 1000 ^
            (int)(scale * 1000) ^
            (int)(transform != null ? transform[0] : 1);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof GlyphScaleKey) {
            GlyphScaleKey k = (GlyphScaleKey)o;
            boolean trasEquals = true;
            // Arrays are compared by reference here, and when either transform is null the
            // transforms count as equal.
            if((k.transform != null) && (this.transform != null)){
            	trasEquals = k.transform.equals(this.transform);
            }
            return k.style == this.style && k.scale == this.scale && trasEquals;
        } else {
            return false;
        }
    }
}
