package emo.interfaces.ss.ma;

/**
 * A cell of a worksheet as the macro object model names it: its sheet, row and column.
 */
public interface CellPosition {
	MWorksheet getSheet();
	int getRow();
	int getColumn();
}
