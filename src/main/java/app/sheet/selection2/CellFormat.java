/*
 * Holds one cell style as plain values: a name kept in the font-name slot, alignment, border,
 * color and shading objects, and five boolean flags, with no checks and no defaults beyond null
 * and false. FormatRegistry fills instances in createCellFormat and createStyleFromRange and reads
 * them back in buildAttributes. Its encodeFlags packs the five flags into a short, and getFontName
 * serves as the registry key.
 */
package app.sheet.selection2;

import app.api.format.AlignmentAttributes;
import app.model.attr.AttributeSink;
import app.api.format.ColorAttributes;
import app.text.attrs.FontAttributes;
import emo.interfaces.ss.ma.FormatStyle;

public class CellFormat implements FormatStyle {
	private String fontName;
	private AlignmentAttributes alignment;
	/**
	 * Declared as FontAttributes but holds the border; buildAttributes casts it to CharacterStyle,
	 * so a value set here must be of that type or null.
	 */
	private FontAttributes border;
	private ColorAttributes color;
	private AttributeSink shading;
	/**
	 * Each flag maps to one bit of FormatRegistry's encoded short; createStyleFromRange also uses
	 * them to mark which attribute groups a range carried.
	 */
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strikethrough;
	private boolean wrapText;

	@Override
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	@Override
	public String getFontName() {
		return fontName;
	}

	@Override
	public void setAlignment(AlignmentAttributes alignment) {
		this.alignment = alignment;
	}

	@Override
	public AlignmentAttributes getAlignment() {
		return alignment;
	}

	@Override
	public void setBorder(FontAttributes border) {
		this.border = border;
	}

	@Override
	public FontAttributes getBorder() {
		return border;
	}

	@Override
	public void setColor(ColorAttributes color) {
		this.color = color;
	}

	@Override
	public ColorAttributes getColor() {
		return color;
	}

	@Override
	public void setShading(AttributeSink shading) {
		this.shading = shading;
	}

	@Override
	public AttributeSink getShading() {
		return shading;
	}

	@Override
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	@Override
	public boolean isBold() {
		return bold;
	}

	@Override
	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	@Override
	public boolean isItalic() {
		return italic;
	}

	@Override
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	@Override
	public boolean isUnderline() {
		return underline;
	}

	@Override
	public void setStrikethrough(boolean strikethrough) {
		this.strikethrough = strikethrough;
	}

	@Override
	public boolean isStrikethrough() {
		return strikethrough;
	}

	@Override
	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
	}

	@Override
	public boolean isWrapText() {
		return wrapText;
	}
}
