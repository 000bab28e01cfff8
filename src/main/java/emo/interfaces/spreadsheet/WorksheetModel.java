package emo.interfaces.spreadsheet;

/**
 * The layout of a sheet in a view: where its panes start, its row heights and column widths in
 * pixels, which rows and columns are hidden, and its zoom.
 */
public interface WorksheetModel {

	/** The first row the pane of the sheet shows. */
	int getFirstRow(int sheetIndex, int pane);

	/** The first column the pane of the sheet shows. */
	int getFirstColumn(int sheetIndex, int pane);

	/** The zoom of the sheet: 1 at 100%. */
	float getZoom(int sheetIndex);

	boolean isRowHidden(int row);

	boolean isColumnHidden(int column);

	/** The height of the row in pixels at the sheet's zoom. */
	int getRowHeight(int row, int sheetIndex);

	/** The width of the column in pixels at the sheet's zoom. */
	int getColumnWidth(int column, int sheetIndex);
}
