/*
 * Describes one glyph drawing request: character, glyph vector, font, direction byte, paint, size,
 * index and hinting flag. Entries are filled through setters, compared with matches and copied
 * with clone.
 */
package emo.commonkit.font;

import java.awt.Font;
import java.awt.Paint;
import java.awt.font.GlyphVector;

public class GlyphCacheEntry implements Cloneable {
	private char character;
	private GlyphVector glyphVector;
	private Font font;
	private byte charDir;
	private Paint paint;
	private int size;
	/**
	 * Starts at -1, so an entry whose index was never set matches only another entry with index
	 * -1.
	 */
	private int index = -1;
    private boolean hinted;
	
	public void setCharacter(char character) {
		this.character = character;
	}
	
	public void setGlyphVector(GlyphVector glyphVector) {
		this.glyphVector = glyphVector;
	}

	/**
	 * @return the glyphVector
	 */
	public GlyphVector getGlyphVector() {
		return glyphVector;
	}

	/**
	 * @return the character
	 */
	public char getCharacter() {
		return character;
	}
	
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * @return the font
	 */
	public Font getFont() {
		return font;
	}

	public void setCharDir(byte charDir) {
		this.charDir = charDir;
	}

	/**
	 * @return the charDir
	 */
	public byte getCharDir() {
		return charDir;
	}
	
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * @return the paint
	 */
	public Paint getPaint() {
		return paint;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}
	
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

    public void setHinted(boolean hinted) {
        this.hinted = hinted;
    }

    public boolean isHinted() {
        return hinted;
    }

    /**
     * Since matches needs a non-null font and paint on this side, a reset entry matches nothing
     * until both are set again.
     */
    public void reset() {
        font = null;
        paint = null;
    }
	
	/**
	 * super.clone already copies every field, glyphVector and hinted included, so these
	 * assignments repeat that shallow copy; since the class implements Cloneable, the catch branch
	 * does not run.
	 */
	public Object clone() throws CloneNotSupportedException {
		GlyphCacheEntry entry;
		try {
			entry = (GlyphCacheEntry)super.clone();
			entry.font = font;
			entry.character = character;
			entry.charDir = charDir;
			entry.paint = paint;
			entry.size = size;
			entry.index = index;
		} catch (CloneNotSupportedException e) {
			entry = null;
		}
		return entry;
	}
	
	/**
	 * A null glyph vector here accepts any vector on obj, but a non-null one must be the very same
	 * instance, so a.matches(b) can be true while b.matches(a) is false when only b holds a
	 * vector.
	 */
	public boolean matches(GlyphCacheEntry obj) {
		if (obj == null) {
			return false;
		}
		if ((font != null && font.equals(obj.getFont()))
				&& charDir == obj.getCharDir()
				&& character == obj.getCharacter()
				&& (glyphVector == null || (glyphVector != null && glyphVector == obj.getGlyphVector()))
				&& (paint != null && paint.equals(obj.getPaint()))
				&& size == obj.getSize()
				&& index == obj.getIndex()
                && hinted == obj.isHinted()) {
			return true;
		}
		return false;
	}
	
}
