package emo.interfaces.ss.ma;

import app.style.AlignmentSpec;
import app.style.BorderSpec;
import app.style.FormatSpec;
import app.text.attrs.FontAttributes;
import emo.doors.CellRange;
import emo.system.AppContext2;

/**
 * The options of a find-and-replace by format: the label and flags shown in the dialog, and the
 * format, border, font and alignment that a found cell must have and that a replaced cell gets.
 */
public interface SearchOptions {
	void init(AppContext2 context);
	void setHidden(boolean hidden);
	boolean isHidden();
	void setLabel(String label);
	String getLabel();
	void setValue(int value);
	int getValue();
	void setAlignment(int alignment);
	void setOrientation(int orientation);
	int getOrientation();
	void setMultiline(boolean isMultiline);
	boolean isMultiline();
	void setShrink(boolean isShrink);
	boolean isShrink();
	void setStyled(boolean isStyle);
	boolean isStyled();
	void setOrder(int order);
	int getOrder();
	void setStartFormat(FormatSpec range);
	FormatSpec getStartFormat();
	void setStartBorder(BorderSpec borderSpec);
	BorderSpec getStartBorder();
	void setStartFont(FontAttributes fontSpec);
	FontAttributes getStartFont();
	void setStartAlignment(AlignmentSpec alignmentSpec);
	void setSourceName(String sourceName);
	String getSourceName();
	void setEndFormat(FormatSpec range);
	FormatSpec getEndFormat();
	void setEndBorder(BorderSpec borderSpec);
	BorderSpec getEndBorder();
	void setEndFont(FontAttributes fontSpec);
	FontAttributes getEndFont();
	void setEndAlignment(AlignmentSpec alignmentSpec);
	void setDirty(boolean dirty);
	boolean isDirty();
	void setAnchor(int row, int column);
	CellRange getAnchorRange();
}
