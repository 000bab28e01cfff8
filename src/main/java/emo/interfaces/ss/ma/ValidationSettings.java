package emo.interfaces.ss.ma;

/**
 * The cell settings of a range as the macro model reads and writes them: rotation, alignment,
 * indent, wrap and shrink, number format, font, header and footer text and the protection flags.
 */
public interface ValidationSettings {
	void setRotation(int rotation);
	int getRotation();
	void setVerticalAlign(int val);
	int getVerticalAlign();
	void setHeaderText(String str);
	String getHeaderText();
	void setFooterText(String str);
	String getFooterText();
	void setIndent(int val);
	int getIndent();
	void setWrapText(boolean b);
	void setShrinkToFit(boolean b);
	boolean isWrapText();
	boolean isShrinkToFit();
	void setNumberFormat(String str);
	String getNumberFormat();
	void setFontName(String str);
	String getFontName();
	void setFontColor(String str);
	String getFontColor();
	void setFontSize(String str);
	String getFontSize();
	void setLocked(boolean b);
	boolean isLocked();
	void setHidden(boolean b);
	boolean isHidden();
}
