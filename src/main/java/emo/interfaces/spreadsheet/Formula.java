package emo.interfaces.spreadsheet;

import sheet.formula.text.token.FormulaToken;

/**
 * A formula: its tokens, kind and type, its index among the sheet's formulas and what it carries.
 */
public interface Formula {
	Object getPayload();
	int getType();
	int getKind();
	FormulaToken[] getItems();
	int getIndex();
}
