/*
 * Receives an ActionInfo describing a sheet action, together with a CompoundEdit.
 */
package emo.spreadsheet;

import sheet.edit.CompoundEdit;

import java.util.EventListener;

public interface SheetActionListener extends EventListener {

	/** 表格动作事件 **/
	void onSheetAction(ActionInfo action, CompoundEdit edit);
	
}
