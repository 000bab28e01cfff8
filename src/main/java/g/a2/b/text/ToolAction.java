/*
 * Undo entry for one element: undo calls replaceItem(33, code, null) on the kept list, and redo
 * calls it with the kept element. release nulls both references, so neither call may run after it.
 */
package g.a2.b.text;

import emo.doors.DoorData;

import sheet.edit.ActionList;

public class ToolAction extends ActionList{
	
	private int code;
	
	private DoorData clearAttribute;
	private TextElement setAttribute;
	
	public ToolAction(DoorData clearAttribute , TextElement setAttribute , int code) {	
		
		this.clearAttribute = clearAttribute;
		this.setAttribute = setAttribute;	
		this.code = code;
		 
	}
	
	@Override
	public boolean undo() {
		clearAttribute.replaceItem(33, code, null);
		return true;
	}

	@Override
	public boolean redo() {
		clearAttribute.replaceItem(33, code, setAttribute);	
		return true;
	}

	@Override
	public void release() {
		clearAttribute = null;
		setAttribute = null;	
	}
}
