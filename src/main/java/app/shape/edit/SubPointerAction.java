/*
 * An undoable command that exchanges a group shape's sub-pointer array with the one the command
 * holds, so undo and redo perform the same swap. The group's current array is saved, the held
 * array is set and the group invalidated, and the saved array becomes the held one. The array
 * passed to the constructor is the one the first undo installs.
 */
package app.shape.edit;

import app.shape.GroupShape;
import sheet.edit.Command;

public class SubPointerAction extends Command
{
	private static final long serialVersionUID = 1L;
	
	GroupShape sheet;
	int[] subPointer;

	public SubPointerAction(GroupShape gs, int[] pointer)
	{
	    this.sheet = gs;
	    this.subPointer = pointer;
	}

	@Override
	public boolean undo()
	{
	    if(!super.undo())
			return false;
	    
	    swapSubPointer();
	    return true;
	}

	@Override
	public boolean redo()
	{
	    if(!super.redo())
			return false;
	    
	    swapSubPointer();
	    return true;
	}
	
	private void swapSubPointer()
	{
	    int[] oldSub = sheet.getSubByPointer();
    	sheet.setSubByPointer(subPointer, true);
    	sheet.invalidateGroup();
    	subPointer = oldSub;
	}

	@Override
	public void release()
	{
	    sheet = null;
	    subPointer = null;
	}
	
}
