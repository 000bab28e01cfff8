/*
 * Declares the editing operations a sheet view's editor offers to the rest of the program. It has
 * no state and no default methods, so any required order of calls lies with the implementations.
 */
package emo.interfaces.spreadsheet;

import app.doc.util.TextEditor;
import app.dropdown.CompletionPopup;
import app.dropdown.MultiLineText;
import app.filter.view.AutoCompletePopup;
import app.formula.dialog.FunctionArgsDialog;
import emo.ebeans.EComboBox;
import emo.system.AppContext2;
import sheet.edit.CompoundEdit;

import java.awt.Point;
import java.awt.event.KeyEvent;

/**
 * The cell editing of a sheet view: the formula mode and function dialog, the text of the edited
 * cell, and starting and stopping the edit.
 */
public interface SheetCommands {
	/**
	 * Returns the view type from app.sheet.view, which is a different type from the same-package
	 * SheetView that getView returns.
	 */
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
	/**
	 * This file imports no SheetView, so the plain name resolves to the SheetView of this package.
	 * It is not the app.sheet.view.SheetView that getEditState, relocatePopups and selectCell use.
	 */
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
	void layoutChildren();
	AppContext2 getContext();
	void applyState(int state);
	boolean canUndo();
	void insertText(String s);
	void setName2(String s);
	void setCommand(int command);
	void undo();
	void cancel();
	void clearSelection();
	void setBold(boolean flag);
	void deleteText(String text);
	/** Sets the text of the edit field. */
	void setPath(String path);
	boolean canRedo();
	long getSelectionStart();
	long getSelectionEnd();
	/**
	 * Takes the bounds as longs, in the order getSelectionStart and getSelectionEnd report them.
	 */
	void setSelectionRange(long selectionStart, long selectionEnd);
	boolean isPopupVisible();
	void hidePopup();
	void commit();
	void setEditable(boolean editable);
	void resetView();
	void setEditing(boolean editing);
	void setFormulaPrefix(String prefix);
	void addRecentEntry(String text);
	void setTitle(String name);
	void setFont(String funcName, boolean notify);
	void applyStyle(String functionName, boolean selected, CompoundEdit compound);
	void applyFunctionToRange(String function, boolean horizontal, boolean hasHeaderRow, boolean hasHeaderColumn);
	String[] getAutoSumRange();
	void redo();
	/**
	 * Takes the same argument types, in the same order, as updateFormula.
	 */
	void applyChange(int[] index, String signature, String formula, boolean ok);
	/** The text editor of the edit field. */
	TextEditor getActions();
	void setPasteEnabled(boolean flag);
	void clearCell();
	/**
	 * Returns the auto-complete popup type of app.filter.view.
	 */
	AutoCompletePopup getFilterModel();
	void setBusy(boolean value);
	String[] getRecentFiles();
	void clearHistory();
	/**
	 * Returns the completion popup type of app.dropdown.
	 */
	CompletionPopup getPrintSettings();
	/**
	 * Takes the app.sheet.view view type, as selectCell does.
	 */
	void relocatePopups(app.sheet.view.SheetView sheetView);
	void selectCell(app.sheet.view.SheetView view);
	boolean isDirty();
	void handleKey(KeyEvent event);
	void beginBatch();
	boolean toggle(boolean enabled);
	void moveTo(int start, int end);
	boolean consumeKey(KeyEvent event);
	boolean isPasteEnabled();
	void setVisibleFlag(boolean value);
	int getRowIndex();
	int getColumnIndex();
	String getSheetName();
	String getFileName();
	String getTitle();
	Point getPoint();
	/**
	 * Returns the function argument dialog type of app.formula.dialog.
	 */
	FunctionArgsDialog getSelectionModel();
	void clearArgsDialog();
	String getFormulaText();
	String getDisplayText();
	void setSheetName(String name);
	void setFileName(String name);
	EComboBox getCombo();
	void setLocked(boolean locked);
	boolean isLocked();
}
