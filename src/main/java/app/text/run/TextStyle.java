/*
 * Holds one text run's kind, count, position, size, flags, alignments, level and font name, with a
 * field-by-field clone, a reset that clears only the font name, and a hash over every field.
 */
package app.text.run;

public class TextStyle implements Cloneable {

	public byte kind;

	public int count;

	public float x;

	public float y;

	public float width;

	public float height;

	public int flags;

	public byte align;

	public byte valign;

	public int level;

	public String fontName;

	protected Object clone() throws CloneNotSupportedException {
		try {
			TextStyle o = (TextStyle) super.clone();
			o.count = count;
			o.kind = kind;
			o.flags = flags;
			o.x = x;
			o.y = y;
			o.width = width;
			o.height = height;
			o.align = align;
			o.level = level;
			o.valign = valign;
			o.fontName = fontName;
			return o;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public void reset() {
		this.fontName = null;
	}

	public int computeHash() {
		// Fields are added rather than folded in sequence, so swapping the x and y values gives
		// the same hash; count 1 with everything else zero and a null name gives 31, then 961.
		int h = kind + 31 * count + Float.floatToIntBits(x) + Float.floatToIntBits(y)
				+ Float.floatToIntBits(width) + Float.floatToIntBits(height)
				+ 31 * flags + 31 * align + 31 * valign + 31 * level;
		h = 31 * h + (fontName == null ? 0 : fontName.hashCode());
		return h;
	}
}
