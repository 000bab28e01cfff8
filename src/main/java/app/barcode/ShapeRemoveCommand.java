package app.barcode;

import app.chart.data.ChartObject;
import app.clipboard.SelectionEvent;
import sheet.edit.ActionList;
import app.shape.ole.OleObject2;
import emo.system.AppContext2;
import app.editor.input.TextContent;
import app.style2.CellLookup;
import app.style2.WpDocument;
import game.commonkit.ChartUtils;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

/**
 * Undoable command whose undo removes shapes, unregistering charts and detaching text, OLE and
 * chart content, and whose redo registers and reattaches them.
 */
public class ShapeRemoveCommand extends ActionList {
	private ISolidObject[] shapes;
	private WpDocument document;
	private ShapeEditor owner;
	private Object undoIds;
	private Object undoValue;
	private Object redoIds;
	private Object redoValue;
	private boolean applied = false;

	public ShapeRemoveCommand(ISolidObject[] s, ShapeEditor owner, Object undoIds, Object undoValue, Object redoIds,
			Object redoValue) {
		this.shapes = s;
		this.owner = owner;
		this.document = (WpDocument) owner.getDocument();
		this.undoIds = undoIds;
		this.redoIds = redoIds;

		this.undoValue = undoValue;
		this.redoValue = redoValue;

	}

	@Override
	public boolean undo() {

		// The id array is cloned so the stored undo state is not changed by later edits of the
		// written value.
		CellLookup.setValue(this.document, this.document.getDocument(), 77, 1, ((int[]) undoIds).clone());

		CellLookup.setValue(this.document, this.document.getDocument(), 78, 1, undoValue);

		applyState(true);

		return true;
	}

	@Override
	public boolean redo() {

		CellLookup.setValue(this.document, this.document.getDocument(), 77, 1, ((int[]) redoIds).clone());

		CellLookup.setValue(this.document, this.document.getDocument(), 78, 1, redoValue);

		applyState(false);

		return true;
	}

	private void applyState(boolean undo) {
		document.getLayoutCache().setEnabled(false);
		ShapeView view;
		int count = shapes.length;
		if (undo) {
			// Removal walks backwards and reattachment walks forwards.
			for (int i = count - 1; i >= 0; i--) {
				ISolidObject shape = shapes[i];
				if (shape.getObjectType() == 8) {
					AppContext2.unregisterChart(document, shape);
				} else if (shape.isComposite()) {
					ISolidObject[] surroundingShapes = shape.getObjects();
					int len = surroundingShapes.length;
					for (int j = 0; j < len; j++) {
						if (surroundingShapes[j].getObjectType() == 8) {
							AppContext2.unregisterChart(document, surroundingShapes[j]);
						}
					}
				}

				SolidContentInterface obj = shape.getDataByPointer();
				if (obj instanceof TextContent) {
					TextContent tc = (TextContent) obj;
					tc.setRefreshNeeded(true);
					tc.releaseLayout();
				} else if (obj instanceof ChartObject) {
					ChartUtils.bringChartEditorToFront(shape);
				} else if (obj instanceof OleObject) {
					((OleObject) obj).opOleObject(3);
				} else if (obj instanceof OleObject2) {
					OleObject2 ole = (OleObject2) obj;
					if (ole != null) {
						long handle = ole.ensureShape(false);
						// The native shape is shrunk to zero size and given status 64 before its
						// handle is set to 0, so a later redo sees 0 and creates it again.
						EClient.setShapeBounds(handle, 0, 0, 0, 0);
						EClient.setStatus(handle, 64);
						ole.setShapeHandle(0L);
					}

				}

			}
			applied = true;
		} else {
			view = owner.getView();
			for (int i = 0; i < count; i++) {
				ISolidObject shape = shapes[i];
				// In view types other than 1 and 3, a shape with layout type 6 is deselected
				// before it is reattached.
				if ((owner.getMainControl().viewType != 1 && owner.getMainControl().viewType != 3)
						&& shape.getLayoutType() == 6) {
					shape.setSelected(view, false);
				}
				if (shape.getObjectType() == 8) {
					AppContext2.registerChart(document, shape);
				} else if (shape.isComposite()) {
					ISolidObject[] surroundingShapes = shape.getObjects();
					int len = surroundingShapes.length;
					for (int j = 0; j < len; j++) {
						if (surroundingShapes[j].getObjectType() == 8) {
							AppContext2.registerChart(document, surroundingShapes[j]);
						}
					}
				}

				SolidContentInterface obj = shape.getDataByPointer();

				if (obj instanceof TextContent) {
					TextContent tc = (TextContent) obj;
					tc.setRefreshNeeded(false);
				} else if (obj instanceof OleObject2) {
					OleObject2 ole = (OleObject2) obj;
					if (ole != null && ole.ensureShape(false) == 0L) {
						ole.ensureShape(true);
						((OleObjectEditor) owner.getView()).attachOleShape(ole);
					}
				}

				shape.setParentObject(null);
			}
			applied = false;
		}

		document.getLayoutCache().setEnabled(true);
		ShapeView sView = owner.getView();
		if (sView != null) {
			owner.dispatchStateChange(SelectionEvent.obtainMultiFlagged(sView, shapes, true), false);
		}
		// Runs on both undo and redo so the owner matches the current selection.
		owner.synchronizeState(owner.getSelectedObjects());
	}

	public void release() {

		// Shape-table entries are freed only while the shapes are removed; a null entry or missing
		// door data ends the loop early, while the fields are still cleared.
		int count = shapes.length;
		DoorData data = document.getDocument();
		for (int i = 0; i < count; i++) {

			if (shapes[i] == null)
				return;

			if (data == null) {
				return;
			}

			if (applied) {
				((DoorsObject) shapes[i]).apply(data, 49, data.size());
				shapes[i].dispose();
				data.replaceItem(49, shapes[i].getColumnNumber(), null);
			}
		}
		shapes = null;
		undoIds = null;
		undoValue = null;
		redoIds = null;
		redoValue = null;
		document = null;
		owner = null;
	}

	@Override
	public void discard() {
		release();
	}
}
