package emo.interfaces.ss.ma;

import app.text.attrs.FontAttributes;
import app.ui.api.BorderStyleModel;
import java.awt.Color;

/**
 * One entry of a conditional format of a range: the cell it starts at, its formula and the
 * alternative formula, and the font, border, colour, alignment and label the entry applies.
 */
public interface CellEntry {
	int getRow();
	void setRow(int row);
	int getColumn();
	void setColumn(int column);
	String getFormula();
	void setFormula(String formula);
	String getAltFormula();
	void setAltFormula(String formula);
	FontAttributes getPattern();
	void setPattern(FontAttributes pattern);
	BorderStyleModel getBorder();
	void setBorder(BorderStyleModel border);
	Color getColor();
	void setColor(Color color);
	void setAlignment(int alignment);
	int getAlignment();
	boolean isEnabled();
	void setEnabled(boolean enabled);
	int getWidth();
	void setWidth(int width);
	String getLabel();
	void setLabel(String label);
}
