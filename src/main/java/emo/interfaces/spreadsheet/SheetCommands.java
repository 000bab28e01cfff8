package emo.interfaces.spreadsheet;

import app.dropdown.MultiLineText;

/**
 * The cell editing of a sheet view: the formula mode and function dialog, the text of the edited
 * cell, and starting and stopping the edit.
 */
public interface SheetCommands {
	app.sheet.view.SheetView getEditState();
	void startFunction(String s);
	/** Opens the argument dialog of the function named by text (the help dialog when text is empty or "="). */
	void setDisplayText(String text);
	void updateFormula(int[] i0, String s1, String s2, boolean b3);
	boolean isFormulaMode();
	void setFormulaMode(boolean b);
	MultiLineText getFormatter();
	Object getRootContext();
	void refreshAll();
	Object getGrid();
	void stop();
	Object getDefaultRange();
	Object getFormulaField();
	SheetView getView();
	void cancelEdit();
	void endFunctionDialog();
	void replaceText(String s0, String s1);
	void setTimeRange(int i0, int i1);
	Object getSheetView();
	void setEditor(Object o);
	boolean isEditing();
	void stopEditing();
	void setCellText(int i0, int i1, String s2);
}
