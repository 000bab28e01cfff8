/*
 * Undoable edit that moves a set of shapes, found by id in a DoorData store, between two recorded
 * bounds. newBounds and oldBounds run parallel to shapeIds, and row i holds x, y, width and height
 * as Float. undo applies the newBounds rows and redo applies the oldBounds rows. Both skip shapes
 * with no parent, shapes inside a canvas that is not a JalsaLio canvas, and rows whose two records
 * are equal. Both end by updating the sheet's zoom state.
 */
package app.command2;

import app.slide.layout.SheetModel;
import app.imagecache.DocumentModel;
import app.sheet.edit5.EditorHelper;
import app.slide.view.RibbonController;
import app.layout4.LayoutRules;
import sheet.edit.Command;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

public final class BoundsRestoreAction extends Command {
	
	private DocumentModel sheet;
	private int[] shapeIds;
	private DoorData document;
	private Object[][] newBounds;
	private Object[][] oldBounds;

	public BoundsRestoreAction(DocumentModel sheet, DoorData doc, int[] shapeIds, Object[][] newBounds, Object[][] oldBounds) {
		this.sheet = sheet;
		this.shapeIds = shapeIds;
		this.document = doc;
		this.newBounds = newBounds;
		this.oldBounds = oldBounds;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		sheet.getMediator().getView();
		// shapeIds, newBounds and oldBounds must have the same length, with four Float entries per
		// row; a shorter row or another type throws.
		for (int i=0; i<shapeIds.length; i++) {
			// Ids for which the lookup returns null are skipped.
			Object node = document.getEntry(49, shapeIds[i]);
			if (node != null) {
				ISolidObject shape = (ISolidObject) node;
				if (shape.getParent() == null) {
					continue;
				}
				Object parent = shape.getParentObject();
				// Children of non-JalsaLio canvases are left alone, matching ShapeLayoutAction.
				if (parent != null && parent instanceof  ISolidObject && ((ISolidObject)parent).isCanvasObject() && !((ISolidObject)parent).isJalsaLioCan()) {
					continue;
				}
				float x = ((Float)newBounds[i][0]).floatValue();
				float y = ((Float)newBounds[i][1]).floatValue();
				float width = ((Float)newBounds[i][2]).floatValue();
				float height = ((Float)newBounds[i][3]).floatValue();
				// The shape is only changed when at least one coordinate differs. For example, new
				// (10,20,100,50) against old (10,20,100,50) leaves the shape and its text
				// untouched.
				if (x != ((Float)oldBounds[i][0]).floatValue() || y != ((Float)oldBounds[i][1]).floatValue() || width != ((Float)oldBounds[i][2]).floatValue() || height != ((Float)oldBounds[i][3]).floatValue()) {
					shape.setBounds(x, y, width, height);
					// Marks the text size for recalculation, because the box may have a new size.
					shape.setWantRecalTextSize();
					// A resized JalsaLio canvas has its layout refreshed through the mediator.
					if (shape.isJalsaLioCan()) {
						LayoutRules.refreshJalsaLio(sheet.getMediator(), shape);
					}
				}
			}
		}
		// The zoom update runs once after the loop, even when no shape changed.
		RibbonController.updateZoomState(sheet);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		ShapeView viewModel = sheet.getMediator().getView();
		for (int i=0; i<shapeIds.length; i++) {
			Object node = document.getEntry(49, shapeIds[i]);
			if (node != null) {
				ISolidObject shape = (ISolidObject) node;
				if (shape.getParent() == null) {
					continue;
				}
				Object parent = shape.getParentObject();
				if (parent != null && parent instanceof  ISolidObject && ((ISolidObject)parent).isCanvasObject() && !((ISolidObject)parent).isJalsaLioCan()) {
					continue;
				}
				float x = ((Float)oldBounds[i][0]).floatValue();
				float y = ((Float)oldBounds[i][1]).floatValue();
				float width = ((Float)oldBounds[i][2]).floatValue();
				float height = ((Float)oldBounds[i][3]).floatValue();
				if (x != ((Float)newBounds[i][0]).floatValue() || y != ((Float)newBounds[i][1]).floatValue() || width != ((Float)newBounds[i][2]).floatValue() || height != ((Float)newBounds[i][3]).floatValue()) {
					shape.setBounds(x, y, width, height);
					// Unlike undo, redo also refreshes the parent's children in the view; the
					// parent must be a SheetModel or the cast throws.
					EditorHelper.refreshChildren((SheetModel) shape.getParent(), viewModel);
					shape.setWantRecalTextSize();
					if (shape.isJalsaLioCan()) {
						LayoutRules.refreshJalsaLio(sheet.getMediator(), shape);
					}
				}
			}
		}
		RibbonController.updateZoomState(sheet);
		return true;
	}

	@Override
	public void die() {
		super.die();
		sheet = null;
		document = null;
		newBounds = null;
		oldBounds = null;
	}
}
