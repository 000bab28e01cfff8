package app.barcode;

import app.clipboard.SelectionEvent;
import app.attrs.AttributeSet2;
import emo.system.AppContext2;
import app.editor.input.TextContent;
import app.style2.CellLookup;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.sheet.task.TrimmableTask;
import game.commonkit.ChartUtils;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

/**
 * Trimmable undo step for a group of shapes; mode 0 and 4 remove them on redo and restore them on
 * undo, and modes 1 and 2 only move shape-table positions.
 */
public class BatchShapeCommand extends TrimmableTask {
	private ISolidObject[] shapes;
	private WpDocument document;
	private ShapeEditor owner;
	private Object undoValue;

	private Object redoIds;
	private Object redoValue;
	private Object redoValues;

	private AttributeSet2[] states;
	private long[] ids;
	private int mode = -1;
	private boolean applied = true;
	private boolean keepStates;

	/**
	 * states and cids are indexed in parallel with s; keepStates chooses whether shapes are really
	 * inserted and removed or only have their table references relinked.
	 */
	public void setup(ISolidObject[] s, ShapeEditor owner, int code, Object undoValue, Object redoIds,
			Object redoValue, Object redoValues, AttributeSet2[] states, long[] cids, boolean flag) {
		shapes = s;
		mode = code;
		this.owner = owner;
		document = (WpDocument) owner.getDocument();
		this.undoValue = undoValue;
		this.redoValue = redoValue;
		this.redoIds = redoIds;
		this.redoValues = redoValues;
		this.states = states;
		this.ids = cids;
		keepStates = flag;
	}

	@Override
	public boolean undo() {
		super.undo();
		// After release the document is null, so undo and redo do nothing except the superclass
		// step.
		if (document == null)
			return true;
		CellLookup.setValue(document, document.getDocument(), 77, 1, ((int[]) undoValue).clone());
		// Undo writes redoIds to slot 78, not a separate undo value.
		CellLookup.setValue(document, document.getDocument(), 78, 1, redoIds);
		applyState(true);
		return true;
	}

	@Override
	public boolean redo() {
		super.redo();
		if (document == null)
			return true;
		CellLookup.setValue(document, document.getDocument(), 77, 1, ((int[]) redoValue).clone());
		CellLookup.setValue(document, document.getDocument(), 78, 1, redoValues);

		applyState(false);
		return true;
	}

	private void applyState(boolean undo) {

		if (shapes == null)
			return;
		document.getLayoutCache().setEnabled(false);

		int count = shapes.length;
		AttrStyleManager attrMan = (AttrStyleManager) document.getEditor();
		int level = -1;
		if (mode == 0 || mode == 4) {
			if (undo) {
				for (int i = count - 1; i >= 0; i--) {
					long id;

					// Without kept states the shape was never taken out of the text, so only the
					// stored reference is repointed; codes come in groups of three, table id first
					// and value second.
					if (!keepStates) {
						// point the stored shape-table reference back at this shape's column
						short codes[] = document.getAttributesAt(ids[i]).getCodes();
						for (int j = 0; codes != null && j < codes.length; j += 3) {
							if (DoorsUtil.getRefType(codes[j]) == 49) {
								DoorsUtil.putInt(codes, j + 1, shapes[i].getColumnNumber());
								break;
							}
						}
					} else {
						attrMan.restoreAttributes(states[i], shapes[i].getColumnNumber());
						id = ids[i];
						document.insertShapeAt(id, states[i]);
					}

					SolidContentInterface obj = shapes[i].getDataByPointer();

					if (obj instanceof TextContent) {
						((TextContent) obj).setRefreshNeeded(false);
					}
					if (shapes[i].getObjectType() == 8) {
						AppContext2.registerChart(document, shapes[i]);
					} else if (shapes[i].isComposite()) {
						ISolidObject[] souroundingShapes = shapes[i].getObjects();
						int len = souroundingShapes.length;
						for (int j = 0; j < len; j++) {
							if (souroundingShapes[j].getObjectType() == 8) {
								AppContext2.registerChart(document, souroundingShapes[j]);
							}

							obj = souroundingShapes[j].getDataByPointer();
							if (obj instanceof TextContent) {
								((TextContent) obj).setRefreshNeeded(false);
							}
						}
					}

				}

				applied = false;
			} else {
				for (int i = 0; i < count; i++) {
					long id;

					if (keepStates) {
						id = ids[i];
						document.removeShapeAt(id);
					}
					SolidContentInterface obj = shapes[i].getDataByPointer();

					if (obj instanceof TextContent) {
						// Editing is stopped before the text content is detached, but only when
						// both the shape and the view are editing.
						if (shapes[i].isEditing() && owner.getView().isEditing()) {
							owner.getView().stopEdit();
						}
						TextContent tc = (TextContent) obj;
						tc.setRefreshNeeded(true);
						tc.releaseLayout();
					}
					if (shapes[i].getObjectType() == 8) {
						AppContext2.unregisterChart(document, shapes[i]);
					} else if (shapes[i].isComposite()) {
						ISolidObject[] souroundingShapes = shapes[i].getObjects();
						int len = souroundingShapes.length;
						for (int j = 0; j < len; j++) {
							if (souroundingShapes[j].getObjectType() == 8) {
								AppContext2.unregisterChart(document, souroundingShapes[j]);
							}

							obj = souroundingShapes[j].getDataByPointer();
							if (obj instanceof TextContent) {
								TextContent tc = (TextContent) obj;
								tc.setRefreshNeeded(true);
								tc.releaseLayout();
							}
						}
					}
				}

				// Mode 4 removes shapes without clearing the selection.
				if (mode == 0)
					owner.deSelectAll(false);
				ChartUtils.bringChartEditorToFront(shapes);
				applied = true;
				// Level 2 is passed with the selection event only after a mode 0 or 4 redo; every
				// other case passes -1.
				level = 2;
			}

		} else if (mode == 1) {
			if (undo) {

				for (int i = count - 1; i >= 0; i--) {
					attrMan.restoreAttributes(states[i], shapes[i].getColumnNumber());
					long id = document.getPosition(shapes[i].getPositionID());
					document.insertShapeAt(id, states[i]);
				}
				applied = false;
			} else {
				for (int i = 0; i < count; i++) {
					long id = ids[i];
					document.removeShapeAt(id);
				}
				applied = true;
			}
		} else if (mode == 2) {
			applied = false;
			if (undo) {

				for (int i = count - 1; i >= 0; i--) {
					attrMan.restoreAttributes(states[i], shapes[i].getColumnNumber());
					long id = document.getPosition(shapes[i].getPositionID());
					document.insertShapeAt(id, states[i]);

				}
			} else {
				for (int i = 0; i < count; i++) {
					long id = ids[i];
					document.removeShapeAt(id);
				}
			}
		}
		document.getLayoutCache().setEnabled(true);
		ShapeView sView = owner.getView();
		if (sView != null) {
			owner.dispatchStateChange(SelectionEvent.obtainMultiFlaggedAtLevel(sView, shapes, true, level), keepStates);
		}
	}

	@Override
	public void release() {

		if (shapes == null)
			return;

		int count = shapes.length;

		DoorData data = document.getDocument();

		for (int i = 0; i < count; i++) {
			if (shapes[i] == null)
				return;

			if (data == null) {
				return;
			}

			// A removed shape is freed only if the owner no longer lists its column and it has no
			// parent object; its entry in the position table is then dropped.
			if (applied && owner.indexOfObjectId(shapes[i].getColumnNumber()) < 0
					&& shapes[i].getParentObject() == null) {
				((DoorsObject) shapes[i]).apply(data, 49, data.size());
				shapes[i].dispose();
				data.replaceItem(49, shapes[i].getColumnNumber(), null);
				document.getLayoutCache().remove(shapes[i].getPositionID(), -1L);
			}
		}
		shapes = null;
		undoValue = null;
		redoIds = null;
		redoValue = null;
		redoValues = null;
		states = null;
		document = null;
		owner = null;
	}

	@Override
	public void discard() {
		super.discard();
	}

	@Override
	public long getStartOffset() {
		// The first id stands for the start offset; with no ids the offset is Long.MAX_VALUE.
		if (ids != null) {
			return ids[0];
		}
		return Long.MAX_VALUE;
	}

	@Override
	public void setStartOffset(long value) {
		if (ids != null) {
			// Moving the start offset overwrites ids[0], so mode 1, 2 and kept-state redo then
			// remove at the new position.
			ids[0] = value;
		}
	}

}
