package app.model.layout.frame;

import java.awt.Color;

import app.doc.util.TextEditor;

/**
 * The table commands of a text editor's menus: the dialogs that edit a table (insert, cell
 * format, table style, split cells, cell alignment, table settings), the cell background
 * fill, committing or finishing a table edit, and the notices that the table in the editor was
 * shown, hidden, moved, resized or otherwise changed.
 */
public interface FrameEdge {

	/** Commits the table edit in progress in the active editor. */
	void commitTableEdit();

	/** Finishes the table edit in progress in the active editor. */
	void finishTableEdit();

	/** Opens the insert-table dialog for the editor. */
	void showTableDialog(TextEditor tb);

	/** The table's visibility changed. */
	void onTableVisibilityChanged(boolean flag);

	/**
	 * Opens the cell format dialog.
	 *
	 * @param exist whether the cells to format already exist
	 */
	void showCellFormatDialog(boolean exist);

	/** Opens the table style dialog for the table at the editor's selection. */
	void showTableStyleDialog(TextEditor tb);

	/** The table selection changed. */
	void onTableSelectionChanged();

	/** The table's content was cleared. */
	void onTableCleared();

	/** The table is to be shown again. */
	void onTableRefresh();

	/** Opens the split-cells dialog for the editor's selection. */
	void showSplitCellDialog(TextEditor tb);

	/** The table was resized. */
	void onTableResize();

	/** The table was moved. */
	void onTableMove();

	/** The table took the focus. */
	void onTableFocus();

	/** The table was hidden. */
	void onTableHide();

	/** The table was shown. */
	void onTableShow();

	/** The table was locked against edits. */
	void onTableLock();

	/** The table was unlocked. */
	void onTableUnlock();

	/** Cells of the table were split. */
	void onTableSplit();

	/** Cells of the table were merged. */
	void onTableMerge();

	/** The table was sorted. */
	void onTableSort();

	/** The table was filtered. */
	void onTableFilter();

	/**
	 * The table view was zoomed.
	 *
	 * @param in true to zoom in, false to zoom out
	 */
	void onTableZoom(boolean in);

	/**
	 * The table view was scrolled.
	 *
	 * @param toColumn true to scroll by columns, false by rows
	 */
	void onTableScroll(boolean toColumn);

	/**
	 * Opens the cell alignment dialog for the editor's selection.
	 *
	 * @param index the page of the dialog to open on
	 */
	void showCellAlignDialog(TextEditor tb, int index);

	/** Fills the selected cells with the colour, as one undo step. */
	void applyBackgroundColor(Color color, TextEditor tb);

	/**
	 * Opens the table dialog on the editor's selection with the stored table settings; a selection
	 * of one paragraph mark goes to auto-sum instead.
	 */
	void showTableCellEditor(TextEditor tb);

	/** Opens the dialog of the stored table settings for the editor. */
	void showTableSearchDialog(TextEditor tb);

	/** The table was copied. */
	void onTableCopy();

	/** The table was cut. */
	void onTableCut();
}
