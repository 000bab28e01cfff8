/*
 * Holds six fonts (regular, bold, italic, bold italic, heading, symbol) with equality and hashing
 * over all six, so a set can key a hash map; setFonts replaces all six at once.
 */
package app.ui.font;

import java.awt.Font;

/** A set of six fonts. */
class FontSet {
    private Font regular, bold, italic, boldItalic, heading, symbol;
    
    public FontSet(Font regular, Font bold, Font italic, Font boldItalic, Font heading, Font symbol) {
        this.regular = regular;
        this.bold = bold;
        this.italic = italic;
        this.boldItalic = boldItalic;
        this.heading = heading;
        this.symbol = symbol;
    }

    /**
     * Calling this on a set already used as a map key changes its hash, so that entry can no
     * longer be found.
     */
    protected void setFonts(Font regular, Font bold, Font italic, Font boldItalic, Font heading, Font symbol) {
        this.regular = regular;
        this.bold = bold;
        this.italic = italic;
        this.boldItalic = boldItalic;
        this.heading = heading;
        this.symbol = symbol;
    }

    @Override 
    public int hashCode() {
        int value = 0;
        // Folds in each font's hash in declaration order with multiplier 17; every font must be
        // non-null, here and in equals, or a NullPointerException follows.
        value = 17 * value + regular.hashCode();
        value = 17 * value + bold.hashCode();
        value = 17 * value + italic.hashCode();
        value = 17 * value + boldItalic.hashCode();
        value = 17 * value + heading.hashCode();
        value = 17 * value + symbol.hashCode();       
        return value;
    }

    @Override 
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof FontSet) {
            FontSet other = (FontSet)obj;
            if (other.regular.equals(regular) && other.bold.equals(bold) && other.italic.equals(italic) &&
               other.boldItalic.equals(boldItalic) && other.heading.equals(heading) &&
               other.symbol.equals(symbol)) {
                return true;
            }
        }
        return false;
    }
}
