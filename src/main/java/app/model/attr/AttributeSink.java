package app.model.attr;

import java.awt.Color;

/**
 * A set of formatting values (page, font, paragraph, colour) that formatting code writes into
 * and reads back; FormatAttributes is the one that marks each value it is given as changed.
 */
public interface AttributeSink {

	void setScale(float a1);

	float getScale();

	int getPageWidth();

	void setPageWidth(int a1);

	void setPageHeight(int a1);

	int getPageHeight();

	void setBold(boolean b);

	void setOutlineLevel(int level);

	void setSpacingRule(int a1);

	void setItalic(boolean b);

	void setColor(int r, int g, int b);

	void setColor(Color c);

	void setFillColor(Color a);

	void setFontId(int a1);

	void setAlignment(int a);

	int getAlignment();

	int getOrientation();

	void setOrientation(int a);

	float getMarginLeft();

	void setMarginLeft(float a1);

	float getMarginRight();

	void setMarginRight(float a);

	float getMarginTop();

	void setMarginTop(float a1);

	float getMarginBottom();

	void applyMarginBottom(float a1);

	void setShadow(boolean b);

	void setUnderline(boolean b);

	boolean isUnderline();

	void setIndentLevel(int a);

	int getIndentLevel();

	void setTabStop(int a);

	void setBackColor(int r, int g, int b);

	void setLeftIndent(int a);

	void setHangingIndent(int r);

	void setFillColor(int g, int r, int b);

	void setRightIndent(int a1);

	void setTopSpacing(int a);

	int getTopSpacing();

	void setBottomSpacing(int a1);

	void setLineWidth(int a1);

	void setFontFace(String a2);

	void setFontName(String a2);

	void setHighlightBack(int b, int g, int r);

	void setHighlightBack(Color c);

	void setMaxWidth(int r);

	void setHighlight(int r, int g, int b);

	void setSizeIndex(int a1);

	void setSpaceAfter(int a);

	void setLanguage(String a);

	void setVisible(boolean b);

	void setReadOnly(boolean b);

	boolean isReadOnly();

	void setFillType(int a);

	void setPatternType(int a);

	int getTransparency();

	void setTransparency(int a);

	void setTextureOffsetX(float a);

	void setTextureOffsetY(float a);
}
