/*
 * Undoable swap of short attribute arrays on a page, a shape, a single cell or a group of cells,
 * with the target set by which constructor ran and by selectionMode. Undo and redo each stop a
 * pending text edit, write one stored attribute set into the target and post a slide event through
 * the page's action sink. The applied flag records which side was last written, so release frees
 * the marker items of the side not in place.
 */
package app.command2;

import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ShapeView;

import java.util.Arrays;

import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.shape.ShapeObject;
import app.slide.layout.SheetModel;
import emo.interfaces.graphics.ShapeModel;
import app.view.layout.ApplyScope;
import app.view.layout.event.SlideEvent;

public final class ShapeAttributeCommand extends Command {

	DocumentModel page;

	/**
	 * Select targets cells or the single cell; All targets the page or the shape.
	 */
	ApplyScope selectionMode;

	/**
	 * Parallel arrays: redo gives cells[i] the entry cellAttrs[i], while undo gives every cell the
	 * single oldAttrs array.
	 */
	SheetModel[] cells;
	short[][] cellAttrs;

	short[] oldAttrs;

	short[] pageAttrs;

	short[] shapeAttrs;

	short[] newShapeAttrs;

	ShapeModel shape;

	/**
	 * True until the first redo and after every undo, false after a redo; release uses it to
	 * choose which attribute sets to free.
	 */
	private boolean applied = true;

	/**
	 * Owner of the marker items freed in release, taken from the page's document or the shape's or
	 * cell's container.
	 */
	private DoorData sheet;

	SheetModel cell;

	short[] newCellAttrs;

	short[] oldCellAttrs;

	/**
	 * Page form: pageAttrs is read from the page now, oldAttrs is supplied, and the scope is All.
	 */
	public ShapeAttributeCommand(DocumentModel page, short[] oldAttrs) {
		super();
		this.page = page;
		this.pageAttrs = page.getAttrs();
		this.oldAttrs = oldAttrs;
		this.selectionMode = ApplyScope.All;
		this.sheet = page.getDocument();
	}

	/**
	 * Shape form: shapeAttrs is read from the shape now, newAttrs is supplied, and the scope is
	 * All.
	 */
	public ShapeAttributeCommand(ShapeModel shape, short[] newAttrs) {
		this.shape = shape;
		this.shapeAttrs = shape.getAttrs();
		this.newShapeAttrs = newAttrs;
		this.selectionMode = ApplyScope.All;
		this.sheet = shape.getContainer().getDoorData();

	}

	/**
	 * Cell form with scope Select; either array may be null and is then filled from the cell by
	 * the first call that writes the other one.
	 */
	public ShapeAttributeCommand(SheetModel cell, short[] cellAttrs,
			short[] oldCellAttrs, DocumentModel page) {
		this.cell = cell;
		this.page = page;
		this.newCellAttrs = cellAttrs;
		this.oldCellAttrs = oldCellAttrs;
		this.sheet = cell.getContainer().getDoorData();
		this.selectionMode = ApplyScope.Select;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		this.applied = false;

		this.stopEditing();

		// Within each scope the cells take precedence over the single cell, and the page over the
		// shape.
		if (selectionMode == ApplyScope.Select) {
			if (this.cells != null) {
				for (int i = 0; i < cells.length; i++) {
					this.cells[i].setAttrs(this.cellAttrs[i]);
				}
			} else if (this.cell != null) {
				// With no new array given, the cell's current attributes are captured before
				// oldCellAttrs overwrites them, so the next undo has a set to write back.
				if (this.newCellAttrs == null)
					this.newCellAttrs = this.cell.getAttrs();
				this.cell.setAttrs(this.oldCellAttrs);
			}
		} else if (this.selectionMode == ApplyScope.All) {
			if (this.page != null) {
				this.page.setAttrs(this.pageAttrs);
			} else if (this.shape != null) {
				this.shape.setAttrs(this.shapeAttrs);

				// After the attributes are written, the path name is rebuilt from the shape's path
				// source and parameters; a null result keeps the existing name.
				if (this.shape.hasPathName()) {
					String pathName = SlideUtils.buildPathName(this.shape.getPathSource(),
							this.shape.getPathParams());
					if (pathName != null) {
						this.shape.setPathName(pathName);
					}
				}
			}
		}

		this.recordUndo();

		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		this.stopEditing();
		this.applied = true;

		if (selectionMode == ApplyScope.Select) {
			if (this.cells != null) {
				for (int i = 0; i < this.cells.length; i++) {
					this.cells[i].setAttrs(this.oldAttrs);
				}
			} else if (this.cell != null) {
				// Mirror of redo: a missing old array is filled from the cell before newCellAttrs
				// is written.
				if (this.oldCellAttrs == null)
					this.oldCellAttrs = this.cell.getAttrs();
				this.cell.setAttrs(this.newCellAttrs);
			}
		} else if (this.selectionMode == ApplyScope.All) {
			if (this.page != null) {
				this.page.setAttrs(this.oldAttrs);
			} else if (this.shape != null) {
				this.shape.setAttrs(this.newShapeAttrs);
				if (this.shape.hasPathName()) {
					String pathName = SlideUtils.buildPathName(this.shape.getPathSource(),
							this.shape.getPathParams());
					if (pathName != null) {
						this.shape.setPathName(pathName);
					}
				}
			}
		}

		this.recordUndo();

		return true;
	}

	private void stopEditing() {
		DocumentModel page = this.page;
		// The page comes from the field, else the first cell's document, else the shape's
		// document; if none is found nothing is stopped.
		if (page == null && this.cells != null && this.cells[0] != null) {
			page = this.cells[0].getDocument();
		}
		if (page == null && this.shape != null) {
			page = this.shape.getDocument();
		}
		if (page != null && page.getMediator() != null) {
			ShapeView view = page.getMediator().getView();
			// An edit is stopped only when the view is editing a text-wrapped shape and the page's
			// edit context exists but is not active.
			if (view != null && view.isEditing() && view.getEditObject() != null
					&& ((ShapeObject) view.getEditObject()).isTextWrapped()) {
				if (page.getEditContext() != null && !page.getEditContext().isActive())
					view.stopEdit();
			}
		}
	}

	private void recordUndo() {
		DocumentModel page = this.page;
		if (page == null && this.cells != null && this.cells[0] != null) {
			page = this.cells[0].getDocument();
		}

		if (page == null && this.shape != null) {
			page = this.shape.getDocument();
		}

		if (page != null) {
			// Uses the same page lookup as stopEditing and posts event id 112 carrying
			// selectionMode as its scope; with no page, no event is posted.
			SlideEvent evt = new SlideEvent(page, 112);
			evt.setScope(this.selectionMode);

			page.setActionSink(evt);
		}
	}

	@Override
	public void release() {
		super.release();

		// After an undo, or if redo never ran, the sets that redo writes are not in place, so
		// their markers are freed; after a redo, the sets that undo writes are freed instead.
		if (this.applied) {
			if (this.cellAttrs != null) {
				int len = this.cellAttrs.length;
				for (int i = 0; i < len; i++) {
					this.releaseMarkers(this.cellAttrs[i]);
				}
			}

			// For a single cell only the dropped set's markers that the kept set does not also
			// reference are freed; equal arrays free nothing.
			if (!(oldCellAttrs == null || newCellAttrs == null) && !Arrays.equals(oldCellAttrs,newCellAttrs)) {
				this.releaseChangedMarkers(this.oldCellAttrs,
						this.newCellAttrs);
			}

			if (pageAttrs != null) {
				this.releaseMarkers(pageAttrs);
			}

			if (this.shapeAttrs != null) {
				this.releaseMarkers(this.shapeAttrs);
			}
		} else {
			if (this.oldAttrs != null) {
				this.releaseMarkers(oldAttrs);
			}
			if (!(oldCellAttrs == null || newCellAttrs == null) && !Arrays.equals(oldCellAttrs,newCellAttrs)) {
				this.releaseChangedMarkers(this.newCellAttrs,
						this.oldCellAttrs);
			}
			if (this.newShapeAttrs != null) {
				this.releaseMarkers(this.newShapeAttrs);
			}
		}

		this.page = null;
		this.cells = null;
		this.cellAttrs = null;
		this.oldAttrs = null;
		this.pageAttrs = null;
		this.shapeAttrs = null;
		this.newShapeAttrs = null;
		this.shape = null;
		this.cell = null;
		this.oldCellAttrs = null;
		this.newCellAttrs = null;
	}

	// frees the items referenced by the attribute keys 32742 and 32743
	private void releaseMarkers(short[] attrs) {
		// Each key is checked on its own, and an index is freed only if isValid accepts it and it
		// is non-negative.
		int tem = DoorsUtil.getValue(attrs, 32742);
		if (DoorsUtil.isValid(tem) && tem >= 0)
			this.sheet.replaceItem(24, tem, null);
		tem = DoorsUtil.getValue(attrs, 32743);
		if (DoorsUtil.isValid(tem) && tem >= 0)
			this.sheet.replaceItem(24, tem, null);
	}

	// frees only the items that the new attributes no longer reference
	private void releaseChangedMarkers(short[] oldAttrs, short[] newAttrs) {
		// Example: old index 5 and new 5 keeps the item; old 5 and new 7 frees item 5.
		int tem = DoorsUtil.getValue(oldAttrs, 32742);
		int tem2 = DoorsUtil.getValue(newAttrs, 32742);
		if (DoorsUtil.isValid(tem) && tem >= 0 && tem != tem2) {
			this.sheet.replaceItem(24, tem, null);
		}
		tem = DoorsUtil.getValue(oldAttrs, 32743);
		tem2 = DoorsUtil.getValue(newAttrs, 32743);
		if (DoorsUtil.isValid(tem) && tem >= 0 && tem != tem2) {
			this.sheet.replaceItem(24, tem, null);
		}
	}

}
