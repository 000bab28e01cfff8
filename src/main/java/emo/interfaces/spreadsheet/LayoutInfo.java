package emo.interfaces.spreadsheet;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

/**
 * The layout of one printed page of a sheet: the sheet and cells it is bound to, its rows and
 * columns, its offsets, span and regions, and the cell viewports it lends out. The members its
 * callers reach it by stand in FormulaRefs, the type they hold it as.
 */
public interface LayoutInfo extends FormulaRefs {

	/** Drops the bound sheet and cells; offsets, dimensions, zoom, lead offset and extent stay. */
	void reset();

	/** Clears the whole layout. */
	void clear();

	void bind(SheetModel2 sheet, TextRun docCtx, SheetViewport[] cells);

	void allocRegions(boolean primaryFlag, boolean secondaryFlag);

	void setOffsets(float x, float y);

	void setRowHeightAt(int index, int row, int height, DocumentModel document);

	int getColorMode();

	int getQuality();
}
