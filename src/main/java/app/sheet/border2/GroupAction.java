/*
 * Undoable command whose flags value picks one of two behaviours. Values above 31 rerun
 * PrintNames.updateCellsForName for label on the sheet and pass each cell it collects to
 * RecalcController.applyReferences. Smaller values go through toggleState, which swaps savedValue
 * with the print names of undoManager and negates flags, so redo acts only while flags is positive
 * and undo only while it is negative. savedValue holds the names that are not currently applied.
 */
package app.sheet.border2;

import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.sheet.calc.RecalcController;
import app.sheet.fill.PrintNames;
import sheet.formula.text.CellRef;
import sheet.edit.Command;

import java.util.Vector;

public class GroupAction extends Command {

    private static final long serialVersionUID = 1L;

    private SheetModel2 sheet;
    private int flags = 0;
    private SpreadsheetView undoManager;
    private Object savedValue;
    private String label;

    public GroupAction(SheetModel2 sheet, int flags, String label, SheetClipboard oldValue) {
    	this(sheet, flags);
    	this.label = label;
    	this.savedValue = oldValue;
    }

    public GroupAction(SpreadsheetView undoManager, Vector displayContent, int flags) {
    	this.undoManager = undoManager;
    	// A null vector is stored as is; any other vector goes through SheetUtils.deepCopy first.
    	savedValue = displayContent == null ? displayContent : SheetUtils.deepCopy(displayContent);
    	this.flags = flags;
   
    }
    public GroupAction(SheetModel2 sheet, int flags) {
    	this.sheet = sheet;
    	this.flags = flags;
    	// The view used by toggleState and applyChange is taken from the sheet, so sheet must be
    	// non-null here.
    	this.undoManager = sheet.getSheet();
    }    
    
    @Override
    public boolean redo() {
    	if(!super.redo())
    		return false;
    	// Example with flags 2: redo calls toggleState(2) and flags becomes -2, so a repeated redo
    	// does nothing until undo runs toggleState(2) and restores 2.
    	if(flags>31)
    		applyChange(true);
    	else if(flags>0)
        {
        	toggleState(flags);
        }
    	return true;
    }
    
    @Override
    public boolean undo() {
    	if(!super.undo())
    		return false;
    	if(flags>31)
    		applyChange(false);
    	else if(flags<0)
    	{
    		toggleState(-flags);
    	}
    	return true;
    }
    
    /**
     * 类型为2时与当前显示内容互换保存的值，之后翻转flags的符号
     * @param type
     */
    protected void toggleState(int type) {
    	if (type == 2) {
	        Vector dc = (Vector) SheetUtils.deepCopy(PrintNames.find(undoManager).getAllNames());
	        PrintNames.find(undoManager).setNames((Vector) savedValue);
	        if (savedValue != null) {
	        	int siz = ((Vector) savedValue).size();
	        	for (int i = 0; i < siz; i++)  {
	        		Object ty = ((Vector) savedValue).elementAt(i);
	        		if (ty instanceof SheetClipboard) {
	        			PrintNames.refreshArea(((SheetClipboard)ty).getArea(), undoManager, true, true);
	        		}
	        	}
	        }
	        // The names that were current become the saved value, so the next toggle swaps them
	        // back.
	        savedValue = dc;
    	}
    	// The sign flips for every type, not only 2, which keeps redo and undo alternating.
    	flags = -flags;
    }
    
    private void applyChange(boolean redo)
    {
    	//低两位为状态，重做时状态不为1则在0和2之间切换
    	int state = flags &3;
    	if(redo & state!=1)
    	{
    		// Example: flags 34 gives state 2, so redo passes 0 and undo passes 2; flags 33 gives
    		// state 1 both ways.
    		state = state==0? 2:0;
    	}
    	
    	// changedCells is a shared static vector, emptied before each update so only the cells
    	// from this call are recalculated.
    	if(PrintNames.changedCells==null)
    		PrintNames.changedCells = new Vector<CellRef>();
    	else
    		PrintNames.changedCells.clear();
    	PrintNames.updateCellsForName(sheet, label, state);
    	int size = PrintNames.changedCells.size();
    	if(size>0)
    	{
    		CellRef[] refs = new CellRef[size];
    		for(int i=0;i<size;i++)
    			refs[i]=(CellRef)PrintNames.changedCells.elementAt(i);
    		RecalcController.applyReferences(undoManager, refs);
    	}
    	
    }
    
    @Override
    public void release() {
    	undoManager = null;
    	sheet = null;
    	savedValue = null;
    }
}
