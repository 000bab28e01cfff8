package emo.interfaces.spreadsheet;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

/**
 * The layout of one printed page of a sheet: the sheet and cells it is bound to, its rows and
 * columns, its offsets, span and regions, and the cell viewports it lends out.
 */
public interface LayoutInfo {

	/** Drops the bound sheet and cells; offsets, dimensions, zoom, lead offset and extent stay. */
	void reset();

	/** Clears the whole layout. */
	void clear();

	void bind(SheetModel2 sheet, TextRun docCtx, SheetViewport[] cells);

	void setDimensions(int colCount, int rowCount);

	void allocRegions(boolean primaryFlag, boolean secondaryFlag);

	void setOffsets(float x, float y);

	void setRegionBounds(boolean segmentStart, boolean segmentEnd, float left, float top, float right, float bottom);

	void setRegionNodes(boolean segmentStart, boolean segmentEnd, LayoutNode leftClip, LayoutNode rightClip);

	void setLayout(SheetModel2 sheet, int[] colOffsets, int[] colSizes, int[] rowOffsets, int[] rowSizes,
			SheetViewport[] cells, float zoom);

	void setSpan(int lower, int upper, int lowerExt, int upperExt);

	float getRegionValue(byte regionIndex, byte edge);

	LayoutNode getRegionNode(byte regionIndex, boolean segmentStart);

	SheetViewport getCellAt(int index);

	void setRowHeightAt(int index, int row, int height, DocumentModel document);

	int getColorMode();

	int getQuality();

	void releaseViewport(SheetViewport cell);
}
