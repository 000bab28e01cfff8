package emo.eiobeans;

import java.awt.Font;

/**
 * A form control of a macro document (a button, box, list or picture placed on a sheet): its font
 * and size, the scale it paints at, and the cells it is linked to and fills its list from.
 */
public interface IBean {
	Font getFont();
	void setLinkedCell(String cell);
	void setFont(Font font);
	void setWidth(int width);
	void setHeight(int height);
	void setInPaint(boolean inPaint);
	void setListFillRange(String range);
	void setWidthScale(double scale);
	void setHeightScale(double scale);
	/** The distance of the control's top edge from the top of the form. */
	int getTop();
	void setTop(int top);
	/** The distance of the control's left edge from the left of the form. */
	int getLeft();
	void setLeft(int left);
	/** The magnification the form applies to the control. */
	void setZoom(float zoom);
}
