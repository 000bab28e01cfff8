package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

import java.util.Vector;

/**
 * An area object of a sheet (the sheet's getAreas): the selected area from left, top to right,
 * bottom with its anchor cell (row, column), the format that fills it, the drawing objects that
 * belong to it, its level and z-order, and the dirty flag that has its bounds rebuilt.
 */
public interface CellArea {
	/** Sets the sheet, the anchor cell, the bounds and the format at once. */
	void reset(SheetModel2 sheet, int row, int column, int left, int top, int right, int bottom,
			SheetStorage format);

	/** A new storage that draws the area, at the area's level. */
	SheetStorage createStyle();

	/** Whether the other area has this one's anchor cell, bounds and format. */
	boolean equalsRange(CellArea area);

	/** A copy that drops the drawing objects and rebuilds its bounds. */
	Object deepClone();

	void setFormat(SheetStorage format);
	SheetStorage getFormat();

	void setLeft(int left);
	int getLeft();
	void setTop(int top);
	int getTop();
	void setRight(int right);
	int getRight();
	void setBottom(int bottom);
	int getBottom();

	/** The anchor cell. */
	void setRow(int row);
	int getRow();
	void setColumn(int column);
	int getColumn();

	/**
	 * The place of the area in the sheet's list of areas: the cells that share the area store it as
	 * their count (createStyle gives it to the cell it makes).
	 */
	int getLevel();
	void setLevel(int level);

	boolean isDirty();
	void setDirty(boolean dirty);

	/** The drawing objects of the area. */
	Vector getItems();

	/** The range the bounds make on the sheet. */
	CellRange getBounds();

	void setSheet(SheetModel2 sheet);
	SheetModel2 getSheet();

	/** The place of the object on the z axis. */
	void setZOrder(int zOrder);
	int getZOrder();

	/** Rebuilds the bounds when the area is dirty. */
	void refresh();
}
