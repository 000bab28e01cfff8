/*
 * Mutable family, style and size triple with value equality, so one instance can be updated and
 * reused as a lookup key.
 */
package app.ui.font;

class FontSpec {
    public String family;
    public int style, size;
    
    public FontSpec(String family, int style, int size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }
    
    public void update(String family, int style, int size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }

    public void setFamily(String family) { this.family = family; }    

    @Override 
    public int hashCode() {
        int value = 31;
        // Seed 31, then multiplier 17: family hash h, style 1 and size 12 give 17 × (17 × (527 +
        // h) + 1) + 12; family must be non-null.
        value = 17 * value + family.hashCode();
        value = 17 * value + style;
        value = 17 * value + size;
        return value;
    }

    @Override 
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof FontSpec) {
            FontSpec other = (FontSpec)obj;
            // Family is matched with case-sensitive String.equals.
            if (other.size == size && other.style == style && other.family.equals(family)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "family: " + family + " style: " + style + " size: " + size;
    }
}
