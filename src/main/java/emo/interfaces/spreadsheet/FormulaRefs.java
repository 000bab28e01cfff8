package emo.interfaces.spreadsheet;

import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

/**
 * One sheet's printed pages as the print layout, the page chain, the print job and the PDF export
 * see them: the sheet and text run of the pages, their row and column ranges, title span and comment
 * pages, the margins by page kind, and the cell viewports of the pages. LayoutInfo extends it;
 * app.print.sheet.SheetLayout implements both.
 */
public interface FormulaRefs {

	/** @return the sheet the pages show */
	SheetModel2 getSheet();

	/** @return the grid pages plus the comment pages */
	int getCount();

	/** @return the text run the sheet is laid out into */
	TextRun getContext();

	/** Sets the text run the sheet is laid out into (one run per sheet, shared by its pages). */
	void setContext(TextRun ctx);

	/** Sets the SheetModel that lends and takes back the grid viewports. */
	void setHandler(SheetModel model);

	void setDimensions(int colCount, int rowCount);

	void setLayout(SheetModel2 sheet, int[] colOffsets, int[] colSizes, int[] rowOffsets, int[] rowSizes,
			SheetViewport[] cells, float zoom);

	void setSpan(int lower, int upper, int lowerExt, int upperExt);

	/** Sets the comment pages that follow the grid pages. */
	void setCells(SheetViewport[] cells);

	/** Stores the page number offset and the index of the first page. */
	void setExtentAndLead(int extent, int offset);

	/** @return the offset that turns a page index into the page number */
	int getExtent();

	void setRegionBounds(boolean segmentStart, boolean segmentEnd, float left, float top, float right, float bottom);

	void setRegionNodes(boolean segmentStart, boolean segmentEnd, LayoutNode leftClip, LayoutNode rightClip);

	float getRegionValue(byte regionIndex, byte edge);

	LayoutNode getRegionNode(byte regionIndex, boolean segmentStart);

	/** @return true where the index is a comment page, whose viewport is kept and not released */
	boolean containsIndex(int index);

	SheetViewport getCellAt(int index);

	void releaseViewport(SheetViewport cell);

	/** @return the rows of the page at the index and their heights, or null */
	int[][] getRangeArrays(int index);
}
