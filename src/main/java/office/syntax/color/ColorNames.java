package office.syntax.color;

import java.awt.Color;
import java.util.Vector;

/**
 * The text of a styled block as its editors read and write it: the paragraphs, texts, ranges and
 * levels it holds, where it starts, its line spacing, colour and font.
 */
public interface ColorNames {
	Vector getParagraphs();
	void setParagraphs(Vector paragraphs);
	Vector getTexts();
	void setTexts(Vector texts);
	Vector getRanges();
	void setRanges(Vector ranges);
	Vector getLevels();
	void setLevels(Vector levels);
	int getStartIndex();
	void setStartIndex(int startIndex);
	int getLineSpacing();
	void setLineSpacing(float lineSpacing);
	Color getColor();
	void setColor(Color color);
	void setTextAt(int row, String token, int type);
	String getFontName();
	void setFontName(String fontName);
	float getFontSize();
	void setFontSize(float fontSize);
	void clearTexts();
}
