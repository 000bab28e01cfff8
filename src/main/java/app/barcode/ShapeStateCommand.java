package app.barcode;

import app.clipboard.SelectionEvent;
import app.attrs.AttributeSet2;
import sheet.edit.ActionList;
import emo.system.AppContext2;
import app.editor.input.TextContent;
import app.style2.CellLookup;
import app.style2.WpDocument;
import game.commonkit.ChartUtils;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

/**
 * Undoable command that removes shapes on undo and reinserts them on redo (mode 0), or does only
 * the table removal and reinsertion (mode 1); any other mode changes nothing but still re-enables
 * the index and notifies.
 */
public class ShapeStateCommand extends ActionList {
	private ISolidObject[] shapes;
	private ShapeEditor owner;
	private WpDocument document;
	private Object undoIds;
	private Object undoValue;

	private Object redoIds;
	private Object redoValue;
	private AttributeSet2[] savedStates;
	private int mode = -1;
	private boolean applied;

	public ShapeStateCommand(ISolidObject[] s, ShapeEditor owner, int nextMode, Object undoIds, Object undoValue,
			Object redoIds, Object redoValue, AttributeSet2[] savedStates, long[] undoAttrs) {
		this.shapes = s;
		this.mode = nextMode;
		this.owner = owner;
		this.document = (WpDocument) owner.getDocument();
		this.undoIds = undoIds;
		this.redoIds = redoIds;

		this.undoValue = undoValue;
		this.redoValue = redoValue;
		this.savedStates = savedStates;

	}

	@Override
	public boolean undo() {
		// The id array is cloned so the stored undo state is not changed by whoever later edits
		// the written value.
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
		// The shape index stays disabled while positions are removed or inserted, and is
		// re-enabled before listeners are notified.
		document.getLayoutCache().setEnabled(false);

		int count = shapes.length;
		if (mode == 0) {
			if (undo) {
				applied = true;
				for (int i = 0; i < count; i++) {
					ISolidObject shape = shapes[i];
					SolidContentInterface obj = shape.getDataByPointer();
					if (obj instanceof TextContent) {
						((TextContent) obj).setRefreshNeeded(true);
					}
					if (shape.getObjectType() == 8) {
						AppContext2.unregisterChart(document, shape);
					}
					long id = document.getPosition(shape.getPositionID());

					document.removeShapeAt(id);

					document.getEditorControl().getShapeControl().getSelectionModel().removeObject(shape);
				}
				ChartUtils.bringChartEditorToFront(shapes);
			} else {
				applied = false;
				// Reinsertion walks backwards, the reverse of the removal order, so each saved
				// state at index i goes back with shapes[i].
				for (int i = count - 1; i >= 0; i--) {
					if (shapes[i].getObjectType() == 8) {
						AppContext2.registerChart(document, shapes[i]);
					}
					SolidContentInterface obj = shapes[i].getDataByPointer();

					if (obj instanceof TextContent) {
						((TextContent) obj).setRefreshNeeded(false);
					}
					long id = document.getPosition(shapes[i].getPositionID());

					document.insertShapeAt(id, savedStates[i]);
					int currentMode = document.getViewMode();
					// Layout is refreshed only in view modes 0 to 3, once per reinserted shape.
					if (currentMode == 0 || currentMode == 2 || currentMode == 1 || currentMode == 3) {
						document.refreshLayout();
					}
				}
			}
		} else if (mode == 1) {
			if (undo) {
				for (int i = 0; i < count; i++) {
					long id = document.getPosition(shapes[i].getPositionID());

					document.removeShapeAt(id);
				}
				applied = true;
			} else {
				for (int i = count - 1; i >= 0; i--) {
					document.getEditor().restoreAttributes(savedStates[i], shapes[i].getColumnNumber());
					long id = document.getPosition(shapes[i].getPositionID());

					document.insertShapeAt(id, savedStates[i]);
					// A reinserted shape is left with no parent object.
					shapes[i].setParentObject(null);
					applied = false;
				}
			}
		}
		document.getLayoutCache().setEnabled(true);
		ShapeView sView = owner.getView();
		if (sView != null) {
			owner.dispatchStateChange(SelectionEvent.obtainMultiFlagged(sView, shapes, true), false);
		}
	}

	/**
	 * Frees the shape-table entries of shapes that are still removed when the command is dropped,
	 * then clears every reference; the command cannot be used after this.
	 */
	public void release() {
		int count = shapes.length;
		// In mode 1 no shape-table entry is freed.
		if (mode == 1) {
			applied = false;
		}
		for (int i = 0; i < count; i++) {
			// A null entry stops the whole loop, so later shapes keep their entries, but the
			// fields are still cleared.
			if (shapes[i] == null) {
				return;
			}

			DoorData data = document.getDocument();

			// shapes that are still removed and no longer referenced leave the shape table
			if (applied && shapes[i].getParent() == null
					&& owner.indexOfObjectId(shapes[i].getColumnNumber()) == -1) {
				((DoorsObject) shapes[i]).apply(data, 49, data.size());
			}

		}
		shapes = null;
		undoIds = null;
		undoValue = null;
		redoIds = null;
		redoValue = null;
		savedStates = null;
		document = null;
		owner = null;
	}

	@Override
	public void discard() {
		release();
	}
}
