package emo.interfaces.spreadsheet;


/**
 * The formulas of a document with their texts and indexes, and the default size.
 */
public interface HmtxTable {
	Object getDocument();
	Object getFormulaText();
	Object getFormulaIndexes();
	Object getDefaultSize();
}
