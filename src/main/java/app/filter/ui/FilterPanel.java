package app.filter.ui;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Container;

/**
 * The filter logic behind a field's drop-down: it fills the drop-down's state for a field and
 * runs the sort or filter command the user picks in it.
 */
public interface FilterPanel
{
	/**
	 * Runs a sort or filter command on the field. style is the sort type, msg the condition
	 * and ruleDlg whether the rule dialog stays open.
	 */
	public void execute(AppContext2 ctx, Container parent, int cmdId1, int cmdId2, int cmdId3,
	  int style, Object msg, boolean ruleDlg);

	/**
	 * Writes the settings of the current field into selectionViewAPI, a SelectionView.
	 */
	public void prepareState(Object selectionViewAPI, int which, int id);

	/**
	 * Returns a new drop-down state filled for the candidate field at index.
	 */
	public Object createState(int index);

	public Object[] collectData(int index, int mode, SheetModel2 sms);
}
