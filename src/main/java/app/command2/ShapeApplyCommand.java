/*
 * Swaps a shape between two recorded snapshots: redo rebuilds the shape's data from oldState and
 * undo rebuilds it from newState, each picking a branch by the snapshot's object type, then
 * restoring the default-size flag, rotation, size and content layout. In view mode 0 and edit type
 * 0 both pause the text editor's update control while they work. firstRun tracks which snapshot's
 * data pointer release hands back to the cell object sheet. The two factory methods build
 * companion commands that take this command as owner, and ToggleFlagCommand sets the document flag
 * that redo and undo check and clear.
 */
package app.command2;

import app.chart.data.ChartObject;
import app.format2.PictureObject;
import app.imagecache.ChartSheet;
import app.imagecache.DocumentModel;
import app.imagecache.ShapeSnapshot;
import app.slide.layout.PresentationSlide;
import app.sheet.edit5.AttrApplier;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import sheet.edit.Command;
import app.view.layout.event.DropEvent;
import game.commonkit.ChartUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

public class ShapeApplyCommand extends Command {

	private ISolidObject shape;
	private DocumentModel sheet;
	private ShapeSnapshot oldState;
	private ShapeSnapshot newState;
	
	/**
	 * True before any redo and again after each undo; release reads it to choose oldState's data
	 * pointer, otherwise newState's.
	 */
	private boolean firstRun = true;
	
	/**
	 * Leaves every field null, while redo and undo read oldState, newState and sheet directly, so
	 * those steps need the four-argument constructor.
	 */
	public ShapeApplyCommand() {
	}
	
	public ShapeApplyCommand(DocumentModel sheet, ISolidObject shape, ShapeSnapshot oldState, ShapeSnapshot newState) {
		this.sheet = sheet;
		this.shape = shape;
		this.oldState = oldState;
		this.newState = newState;
	}
	
	@Override
	public boolean redo() {
		// When the base class refuses the step, nothing on the shape or document changes.
		if (!super.redo()) return false;
		firstRun = false;
		
		int oldObjectType = oldState.getIndex();
		int newObjectType = newState.getIndex();
		
		// Suspension happens only when view mode and edit type are both 0 and an editor exists for
		// the target page, which is the new snapshot's page if attached and 14 otherwise.
		boolean needChangeTextAtt = (sheet.getViewMode() == 0  && sheet.getEditType() == 0);
		TextEditor textEditor = EditorHelper.getNavigationService().getEditor(sheet.getDocument(), newState.isAttached() ? newState.getPage(): 14);
		if (needChangeTextAtt && textEditor != null) {
			textEditor.getEditorPane().getUpdateControl().suspend();
		}
		
		// Before replacing the data, leave the edit state of the new type: types 5 and 6 clear the
		// mediator's editing object, and type 3 stops, deselects and brings the chart editor
		// forward, but only when a view exists.
		if (newObjectType == 5 || newObjectType == 6) {
			sheet.getMediator().setEditing(false);
			sheet.getMediator().setEditObject(null);	
		} else if (newObjectType == 3) {
			if (sheet.getMediator().getView() != null) {
				sheet.getMediator().stopAll();
				sheet.getMediator().deSelectAll();
				ChartUtils.bringChartEditorToFront(shape);
			}
		}		
		
		// 按旧状态的对象类型恢复图形数据
		if (oldObjectType == 36) {
			DoorData sd = sheet.getDocument();
			PresentationSlide layout = sheet.getLastObject();
			// With saved content, the span is reattached to this shape's layout position and the
			// snapshot's document and bounds are recomputed from it; without it, shape data is
			// reapplied from the document and the existing content only gets the layout position.
			if (oldState.getContent() != null) {
				int oldSol = oldState.getDataPointer();
				shape.setDataPointer(oldSol);
				// Page 14 keeps type 36 on the shape; any other page stores type 7.
				shape.setObjectType(oldState.getPage() == 14 ? 36: 7);
				ChartSheet csh = (ChartSheet) shape.getDataByPointer();
				csh.setDoorData(sd.copy());
				RowSpanElement span = oldState.getContent();
				span.setAltRef(shape.getLayoutPosition());
				span.setSheet(oldState.getDocument());
				csh.setContent(span, csh.getContentMode());
				csh.setSolidObject(shape);
				csh.setDocument(sheet);
				csh.setPage(oldState.getPage());
				shape.setTextAttLib(oldState.getTextAttLib());
				AttrApplier.updateShapeBounds(layout.getLayout(), shape, csh.getContent(), null, 1);
				shape.setPGFreeTable(false);
			} else {
				int oldSol = oldState.getDataPointer();
				shape.setDataPointer(oldSol);
				shape.setObjectType(oldState.getPage() == 14 ? 36: 7);
				ChartSheet csh = (ChartSheet) shape.getDataByPointer();
				csh.setDoorData(sd.copy());
				csh.setPage(oldState.getPage());
				AttrApplier.applyShapeData(sd, shape, layout.getLayout());
				csh.getContent().setAltRef(shape.getLayoutPosition());
				csh.setSolidObject(shape);
				csh.setDocument(sheet);
				shape.setTextAttLib(oldState.getTextAttLib());
				shape.setPGFreeTable(false);
			}
		} else if (oldObjectType == 0) {
			PictureObject framePicture = new PictureObject();
			framePicture.setSheet(shape.getCellObjectSheet());
			shape.setDataByPointer(framePicture);
			shape.setObjectType(0);
			shape.setTextAttLib(oldState.getTextAttLib());
		} else if (oldObjectType == 13) {
			shape.setDataByPointer(null);
			shape.setObjectType(13);
			shape.setPGFreeTable(true);
			shape.setTextAttLib(oldState.getTextAttLib());
		} else if (oldObjectType == 14) {
			shape.setDataByPointer(null);
			shape.setObjectType(14);
			shape.setTextAttLib(oldState.getTextAttLib());
		} else if (oldObjectType == 3) {
			int oldChartPtr = oldState.getDataPointer();
			// A negative pointer leaves the shape with null data and the snapshot's text
			// attributes instead of relinking a ChartObject.
			if (oldChartPtr >= 0) {
				shape.setDataPointer(oldChartPtr);
				shape.setObjectType(oldObjectType);
				((ChartObject) shape.getDataByPointer()).setSolidObject(shape);
				shape.setTextFullSize(0.0F, 0.0F, 0.0F, 0.0F);
				shape.setViewRotateAngle(0.0F);
			} else {
				shape.setDataByPointer(null);
				shape.setObjectType(oldObjectType);
				shape.setTextFullSize(0.0F, 0.0F, 0.0F, 0.0F);
				shape.setTextAttLib(oldState.getTextAttLib());
			}
		} else if (oldObjectType == 5 || oldObjectType == 6) {
			shape.setDataByPointer(null);
			shape.setObjectType(oldObjectType);
			shape.setTextAttLib(oldState.getTextAttLib());
		} else if (oldObjectType == 36) {
			ChartSheet csh = (ChartSheet) shape.getDataByPointer();
			csh.setContentSize((int) oldState.getWidth(), (int) oldState.getHeight());
		} else if (oldObjectType == 35) {
			shape.setDataByPointer(null);
			shape.setObjectType(oldObjectType);
			shape.setTextAttLib(oldState.getTextAttLib());
		}
		
		// These two run for every type, including types that matched no branch above.
		shape.setDefaultSize(oldState.isDefaultSize());
		shape.setViewRotateAngle(oldState.getRotateAngle());
		
		// ToggleFlagCommand.redo raises this flag; whichever of redo or undo sees it next lowers
		// it and reapplies the edit to the view pane.
		if (sheet.isInvalidated()) {
			sheet.setInvalidated(false);
			AttrApplier.applyEdit(sheet.getViewPane(), sheet);
		}

		shape.resetContentSize(sheet.getMediator());
		// The shape keeps its position while width and height come from oldState.
		shape.setBounds(shape.getX(), shape.getY(), oldState.getWidth(), oldState.getHeight(), sheet.getMediator());
		shape.getRectBounds();
		if (needChangeTextAtt) {
			sheet.getTextEditor().getEditorPane().getUpdateControl().resume(true);
		}
		return true;
	}
	
	@Override
	public boolean undo() {
		if (!super.undo()) return false;
		
		int oldObjectType = oldState.getIndex();
		int newObjectType = newState.getIndex();
		// Reset so that release afterwards frees oldState's data pointer.
		firstRun = true;
		
		boolean needChangeTextAtt = (sheet.getViewMode() == 0  && sheet.getEditType() == 0);
		TextEditor textEditor = EditorHelper.getNavigationService().getEditor(sheet.getDocument(), oldState.isAttached() ? oldState.getPage(): 14);
		if (needChangeTextAtt && textEditor != null) {
			textEditor.getEditorPane().getUpdateControl().suspend();
		}
		
		// Undo leaves the edit state of the old type: types 5 and 6 clear the mediator's editing
		// object, types 3 and 36 stop the view's edit when a view exists.
		if (oldObjectType == 5 || oldObjectType == 6) {
			sheet.getMediator().setEditing(false);
			sheet.getMediator().setEditObject(null);
		} else if (oldObjectType == 3 || oldObjectType == 36) {
			if (sheet.getMediator().getView() != null) sheet.getMediator().getView().stopEdit();
		} 
		
		// 按新状态的对象类型恢复图形数据
		if (newObjectType == 36) {
			DoorData sd = sheet.getDocument();
			PresentationSlide layout = sheet.getLastObject();
			if (newState.getContent() != null) {
				int newSol = newState.getDataPointer();
				shape.setDataPointer(newSol);
				shape.setObjectType(oldState.getPage() == 14 ? 36: 7);
				ChartSheet csh = (ChartSheet) shape.getDataByPointer();
				csh.setDoorData(sd.copy());
				RowSpanElement span = newState.getContent();
				span.setAltRef(shape.getLayoutPosition());
				span.setSheet(newState.getDocument());
				csh.setContent(span, csh.getContentMode());
				csh.setSolidObject(shape);
				csh.setDocument(sheet);
				csh.setPage(newState.getPage());
				shape.setTextAttLib(newState.getTextAttLib());
				AttrApplier.updateShapeBounds(layout.getLayout(), shape, csh.getContent(), null, 1);
				shape.setPGFreeTable(false);
			} else {
				// Without saved content a new ChartSheet becomes the shape's data; type 36 is set
				// before applyShapeData and replaced afterwards by the type chosen from oldState's
				// page.
				ChartSheet csh = new ChartSheet(sheet, 10);
				shape.setDataByPointer(csh);
				shape.setObjectType(36);
				csh.setSolidObject(shape);
				AttrApplier.applyShapeData(sd, shape, layout.getLayout());
				shape.setObjectType(oldState.getPage() == 14 ? 36: 7);
				csh.getContent().setAltRef(shape.getLayoutPosition());
				shape.setTextAttLib(newState.getTextAttLib());
				shape.setPGFreeTable(false);
			}
		} else if (newObjectType == 0) {
			PictureObject framePicture = new PictureObject();
			framePicture.setSheet(shape.getCellObjectSheet());
			shape.setDataByPointer(framePicture);
			shape.setObjectType(0);
			shape.setTextAttLib(newState.getTextAttLib());
		} else if (newObjectType == 13) {
			shape.setDataByPointer(null);
			shape.setObjectType(13);
			shape.setPGFreeTable(true);
			shape.setTextAttLib(newState.getTextAttLib());
		} else if (newObjectType == 14) {
			shape.setDataByPointer(null);
			shape.setObjectType(14);
			shape.setTextAttLib(newState.getTextAttLib());
		} else if (newObjectType == 3) {
			int newChartPtr = newState.getDataPointer();
			if (newChartPtr >= 0) {
				shape.setDataPointer(newChartPtr);
				shape.setObjectType(newObjectType);
				((ChartObject) shape.getDataByPointer()).setSolidObject(shape);
				shape.setTextFullSize(0.0F, 0.0F, 0.0F, 0.0F);
			} else {
				shape.setDataByPointer(null);
				shape.setObjectType(newObjectType);
				shape.setTextFullSize(0.0F, 0.0F, 0.0F, 0.0F);
				shape.setTextAttLib(newState.getTextAttLib());
			}
		} else if (newObjectType == 5 || newObjectType == 6) {
			shape.setDataByPointer(null);
			shape.setObjectType(newObjectType);
			shape.setTextAttLib(newState.getTextAttLib());
		}
		
		shape.setDefaultSize(newState.isDefaultSize());
		shape.setViewRotateAngle(newState.getRotateAngle());
		
		if (sheet.isInvalidated()) {
			sheet.setInvalidated(false);
			AttrApplier.applyEdit(sheet.getViewPane(), sheet);
		}

		// The chart sheet's content size is truncated to int, so a width of 120.7 becomes 120, and
		// is set before the shape itself is resized.
		if (newObjectType == 36) {
			ChartSheet csh = (ChartSheet) shape.getDataByPointer();
			csh.setContentSize((int) newState.getWidth(), (int) newState.getHeight());
		}
		
		shape.setSize(newState.getWidth(), newState.getHeight());
		shape.resetContentSize(sheet.getMediator());
		shape.setShowBoundsChanged(true);
		
		// Undo ends by sending the document a drop event for just this shape under its parent;
		// redo sends none.
		DropEvent event = new DropEvent(shape.getParent(), 201, new ISolidObject[]{shape});
		sheet.addShapeListener(event);
		return true;
	}
	
	@Override
	public void release() {
		if (shape != null) {
			// Example: a command never redone has firstRun true, so oldState's pointer is
			// released; after a redo it is newState's pointer, and negative or invalid pointers
			// are skipped.
			int delIndex = firstRun ? oldState.getDataPointer(): newState.getDataPointer();
			if (delIndex >= 0 && DoorsUtil.isValid(delIndex) && shape.getCellObjectSheet() != null) {
				shape.getCellObjectSheet().replaceItem(48, delIndex, null);
			}
			shape = null;
			// Snapshots are released only when a shape was still held; all references are dropped
			// either way.
			oldState.release();
			newState.release();
		}
		sheet = null;
		oldState = null;
		newState = null;
	}
	
	/**
	 * Both factories pass this command as the new command's owner.
	 */
	public SetStateFlagCommand createStateFlagCommand(AppContext2 frame, boolean flag, boolean previousFlag) {
		return new SetStateFlagCommand(this, frame, flag, previousFlag);
	}
	
	public ToggleFlagCommand createToggleFlagCommand(DocumentModel sheet) {
		return new ToggleFlagCommand(this, sheet);
	}
	
}
