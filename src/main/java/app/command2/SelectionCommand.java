/*
 * An undoable change of the owner's selected chart: redo records the current selection and selects
 * the stored index, undo puts the recorded one back, and both then set the same action-manager
 * property and hand a select-scoped slide event to the document. release clears one stored index's
 * item from the document data and drops both references.
 */
package app.command2;

import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import sheet.edit.Command;
import app.view.layout.ApplyScope;
import app.view.layout.event.SlideEvent;
import emo.doors.DoorsUtil;

public final class SelectionCommand extends Command {
	
	private SheetModel owner;
	
	private int savedIndex = -100;
	
	private int index;
	
	private boolean active = true;
	
	private DocumentModel sheet;

    public SelectionCommand(SheetModel owner, int index) {
        this.owner = owner;
        this.index = index;
        sheet = owner.getDocument();
    }

    @Override
    public boolean redo() {
        boolean result = super.redo();
        if (result == false) return false;
        
        active = false;
        
        savedIndex = owner.getSelectedChart();
        owner.setSelectedChart(index);

        owner.getDocument().getSystemContext().getActionManager().setProperty(296, -3, -1, null);
        SlideEvent event = new SlideEvent(owner, 114);
        event.setScope(ApplyScope.Select);
        sheet.setActionSink(event);

        return true;
    }

    @Override
    public boolean undo() {
        boolean result = super.undo();
        if (result == false) return false;
        
        active = true;
        
        owner.setSelectedChart(savedIndex);
        
        owner.getDocument().getSystemContext().getActionManager().setProperty(296, -3, -1, null);
        SlideEvent event = new SlideEvent(owner, 114);
        event.setScope(ApplyScope.Select);
        sheet.setActionSink(event);

        return true;
    }
    
    @Override
    public void release() {
    	super.release();
    	// After a redo the saved prior selection is cleared; before any redo, or after an undo,
    	// the index this command selects is cleared instead, and negative or invalid indexes are
    	// skipped.
    	int delIndex = active ? index : savedIndex;
    	if (delIndex >= 0 && DoorsUtil.isValid(delIndex)) {
    		sheet.getDocument().replaceItem(75, delIndex, null);
    	}
    	owner = null;
    	sheet = null;
    }
}
