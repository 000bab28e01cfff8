/*
 * Undoable command that switches a presentation slide's stored index between two values and,
 * depending on its flags, reloads the slide's layout from the owning document. Redo writes
 * oldIndex and undo writes newIndex. Before that, both stop any edit in progress in the mediator's
 * view, and afterwards both post a select-scoped slide event with code 119 to the document. The
 * undoing flag records which side ran last, so release can pass the matching index to the document
 * data.
 */
package app.command2;

import app.view.layout.ApplyScope;
import app.view.layout.event.SlideEvent;
import app.chart.style.LayoutRecord;
import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import emo.doors.DoorsUtil;

public final class CellEditAction extends Command {

    private PresentationSlide cell;
    private DocumentModel owner;
    private int oldIndex;
    private int newIndex = -100;
    private boolean keepEdit;
    private boolean undoing = true;
    private boolean needsUpdate;
    private boolean flag;
    private int count;

    /**
     * Delegates with count 1, which also sets needsUpdate, so both redo and undo reload the
     * layout.
     */
    public CellEditAction(PresentationSlide cell, int oldIndex, int newIndex) {
        this(cell, oldIndex, newIndex, 1);
    }

    /**
     * A count of 0 makes redo and undo only write the stored index and return early, skipping the
     * layout reload and the event.
     */
    public CellEditAction(PresentationSlide cell, int oldIndex, int newIndex,
			int count) {
        this.cell = cell;
        this.owner = cell.getDocumentModel();
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
        this.needsUpdate = true;
        this.count = count;
    }

    /**
     * Leaves needsUpdate false, so keepEdit alone picks the direction that reloads the layout:
     * true reloads on redo only, false on undo only.
     */
    public CellEditAction(PresentationSlide cell, int oldIndex, int newIndex,
			boolean keepEdit) {
        this(cell, oldIndex, newIndex, keepEdit, false);
    }

    public CellEditAction(
    	PresentationSlide cell,
    	int oldIndex, int newIndex, boolean keepEdit, boolean flag) {
        this.cell = cell;
        this.owner = cell.getDocumentModel();
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
        this.keepEdit = keepEdit;
        this.flag = flag;
        this.count = 1;
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        undoing = false;
        if (owner.getMediator().getView() != null && owner.getMediator().getView().isEditing()) {
            owner.getMediator().getView().stopEdit();
        }
        if (count == 0) {
            cell.setStoredIndex(oldIndex);
            return true;
        }
        if (keepEdit || needsUpdate) {
            cell.setStoredIndex(oldIndex);
            LayoutRecord record = cell.getLayoutRecord();
            // The layout is looked up on each call from the record's key and index.
            SlideLayout layout = SlideUtils.findLayout(owner
                .getLayouts(record.getKey()), record.getIndex());
            cell.setLayoutModel(layout);
        }
        SlideEvent dropEvent = new SlideEvent(owner,
            119);
        dropEvent.setScope(ApplyScope.Select);
        owner.setActionSink(dropEvent);
        return true;
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        undoing = true;
        if (owner.getMediator().getView() != null && owner.getMediator().getView().isEditing()) {
            owner.getMediator().getView().stopEdit();
        }
        if (count == 0) {
            cell.setStoredIndex(newIndex);
            return true;
        }
        if (!keepEdit || needsUpdate) {
            cell.setStoredIndex(newIndex);
            LayoutRecord record = cell.getLayoutRecord();
            SlideLayout layout = SlideUtils.findLayout(owner
                .getLayouts(record.getKey()), record.getIndex());
            cell.setLayoutModel(layout);
        }
        SlideEvent dropEvent = new SlideEvent(owner,
            119);
        dropEvent.setScope(ApplyScope.Select);
        owner.setActionSink(dropEvent);
        return true;
    }

    public void release() {
        super.release();
		// When the indexes differ, the document data receives the index of the side applied last:
		// oldIndex if undo ran last or nothing has run yet, newIndex after redo. Equal indexes
		// skip this step.
		if (oldIndex != newIndex) {
			if (undoing) {
				DoorsUtil.applyValue(cell.getDocumentData().copy(), 37, oldIndex,
						cell.getDocumentData().copy().size());
			} else {
				DoorsUtil.applyValue(cell.getDocumentData().copy(), 37, newIndex,
						cell.getDocumentData().copy().size());
			}
		}

        // References are dropped here, so redo or undo after release would fail on the null owner.
        cell = null;
        owner = null;
    }
}
