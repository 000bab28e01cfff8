/*
 * Mutable lookup key built from a family name, an integer style and a float size, with equality
 * and hashing over all three; set overwrites every field so one instance can be refilled in place.
 */
package emo.commonkit.font;

public class FontDescriptor {
    
    public String family;
    public int style;
    public float size;

    public FontDescriptor(String family, int style, float size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }

    public void set(String family, int style, float size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }
    
    public void setFamily(String family) {
    	this.family = family;
    }

    /**
     * Starts from 31 and multiplies by 17 before adding each field. Family must be non-null here
     * and in equals, and because set and setFamily change the hash, an instance stored as a hash
     * key must not be changed.
     */
    public int hashCode() {
        int hash = 31;
        hash = 17 * hash + family.hashCode();
        hash = 17 * hash + style;
        hash = 17 * hash + Float.floatToIntBits(size);
        return hash;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof FontDescriptor) {
            FontDescriptor fd = (FontDescriptor)o;
            return fd.size == this.size && fd.style == this.style && fd.family.equals(this.family);
        } else {
            return false;
        }
    }

    public String toString() {
        return "family: " + family + " style: " + style + " size: " + size;
    }
}
