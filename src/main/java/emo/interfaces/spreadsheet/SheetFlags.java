package emo.interfaces.spreadsheet;

import app.format2.CellStyle2;

/**
 * The cell styles of a sheet by index, with their flags.
 */
public interface SheetFlags {
	CellStyle2 getCellStyle(int i);
	CellStyle2 getCellStyleFlag(int i0, boolean b1);
	CellStyle2 getStyle(Object o);
	CellStyle2 styleAt(int i);
	void prepare();
	Object size();
	int getFlags();
	void fillFlags(int[] i0, boolean[][] b1);
	int getStyleIndex(int i);
	CellStyle2 findStyle(int i);
	CellStyle2 getFormat(int i);
	void apply();
}
