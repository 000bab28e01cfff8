package emo.interfaces.spreadsheet;

import emo.doors.CellRange;
import emo.system.link.ClipItem;
import sheet.edit.CompoundEdit;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;

/**
 * Follows the cells of a sheet a format or result depends on: attached to a sheet view, told when
 * they change, and giving the result range.
 */
public interface ChangeListener2 {
	void setSource(CellRange cellRange);
	void setOption(boolean b);
	void setSheet(SheetModel2 sheetModel2);
	void dispose();
	Object refresh();
	void setResult(CellRange cellRange);
	boolean isFormatChanged();
	void onChanged();
	/** Refreshes the hint of the given type over the view; repeat marks it as newly opened. */
	void reopen(app.sheet.view.SheetView view, int type, boolean repeat);
	void refresh(app.sheet.view.SheetView view, int type);
	void setPopupVisible(boolean b);
	void setInputBar(CompoundEdit inputBar);
	CompoundEdit getInputBar();
	boolean getActive();
	void setActive(boolean active);
	int getPopupMode();
	boolean isPopupShowing();
	/** Resets the hint once the events queued now have run. */
	void resetLater();
	boolean isActivePopupShowing();
	void reset(int state);
	int getSelRow();
	void setSelRow(int row);
	int getSelCol();
	void setSelCol(int col);
	void setCandidates(Vector candidates);
	void setBackup(Vector backup);
	Vector getBackup();
	void setSelection(CellRange selection);
	CellRange getSelection();
	void setCopyRange(CellRange copyRange);
	CellRange getCopyRange();
	CellRange getFirstCandidate();
	void attach(SpreadsheetView spreadSheet);
	void updateKeyState(int keyCode, int modifiers);
	byte getKeyState();
	void setSuspended(boolean suspended);
	ClipItem getClipItem2();
	void setClipItem(ClipItem clip);
	Rectangle getPopupBounds();
	void activateInput();
	void selectItem(int row);
	void setWrapped(boolean wrapped);
	boolean isWrapped();
	void putCache(SheetModel2 sheet, int index, SheetNumber number);
	HashMap getCache();
	boolean isSuppressed();
	void setAnchorCol(int col);
	int getAnchorCol();
	void setAnchorRow(int row);
	int getAnchorRow();
	void setRangeAnchor(CellRange range);
	CellRange getRangeAnchor();
	CellRange getRangeEnd();
	void setRangeEnd(CellRange range);
	boolean isEnabled();
	void setEnabled(boolean enabled);
	void setEnabledByUser(boolean enabledByUser);
}
