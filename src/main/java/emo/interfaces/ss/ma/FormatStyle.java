package emo.interfaces.ss.ma;

import app.api.format.AlignmentAttributes;
import app.api.format.ColorAttributes;
import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;

/**
 * The character and cell format of a style: font name, alignment, border, colour, shading and the
 * bold, italic, underline, strikethrough and wrap flags.
 */
public interface FormatStyle {
	void setFontName(String fontName);
	String getFontName();
	void setAlignment(AlignmentAttributes alignment);
	AlignmentAttributes getAlignment();
	void setBorder(FontAttributes border);
	FontAttributes getBorder();
	void setColor(ColorAttributes color);
	ColorAttributes getColor();
	void setShading(AttributeSink shading);
	AttributeSink getShading();
	void setBold(boolean bold);
	boolean isBold();
	void setItalic(boolean italic);
	boolean isItalic();
	void setUnderline(boolean underline);
	boolean isUnderline();
	void setStrikethrough(boolean strikethrough);
	boolean isStrikethrough();
	void setWrapText(boolean wrapText);
	boolean isWrapText();
}
