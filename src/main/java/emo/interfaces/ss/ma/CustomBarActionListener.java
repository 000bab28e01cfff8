package emo.interfaces.ss.ma;

import app.text.attrs.FontAttributes;

import java.awt.Color;

/**
 * The format of a span of text in a cell or range, as the macro objects set it: the range it
 * covers and its text, and the character attributes of the span (wrap, shrink, locked, hidden,
 * fill, alignment, borders and the font), each applied to the span's characters.
 */
public interface CustomBarActionListener {

	/** The range the text lies in. */
	CellRange getRange();

	String getText();

	void setWrapText(boolean wrap);

	void setFillColor(Color color);

	void setShrink(boolean value);

	void setLocked(boolean value);

	void setHidden(boolean value);

	void setBold(boolean value);

	void setItalic(boolean value);

	void setFontName(String fontName);

	/** Sets the font size, in points. */
	void setFontSize(double size);

	/** Sets the width of the characters, in percent of their natural width. */
	void setCharacterScale(int scale);

	void setIndent(boolean value);

	void setSubscript(boolean value);

	void setStrike(boolean value);

	void setVertical(boolean value);

	void setBorderTop(boolean value);

	void setBorderLeft(boolean value);

	void setUnderlined(boolean value);

	void setFontColor(Color color);

	void setAlignment(int alignment);

	/** Sets all the font attributes of the text at once. */
	void setStyle(FontAttributes chara);

	FontAttributes getStyle();
}
