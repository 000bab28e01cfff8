package app.api.table.edit;

import app.doc.util.TextEditor;

import java.util.Vector;

/**
 * The range work of a table in a text editor: the cells and ranges of the selection, clearing
 * content and attributes, a style over a span, and the aggregate formulas put into the selection.
 */
public interface RangeStyleBuilder {

	/** The ranges of the table selection at the given offset. */
	Vector collectSelectionRanges(TextEditor target, long selOffset);

	/** The cells of the table selection at the given offset. */
	Vector collectSelectionCells(TextEditor target, long selOffset);

	void clearContent(TextEditor target);

	void clearAttributes(TextEditor target);

	/** Applies the range style from startP to endP; isReplace replaces what stands there. */
	void applyRangeStyle(TextEditor target, long startP, long endP, boolean isReplace);

	void insertSumFormula(TextEditor target);

	void insertAverageFormula(TextEditor target);

	void insertMaxFormula(TextEditor target);

	void insertMinFormula(TextEditor target);
}
