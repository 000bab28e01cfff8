/*
 * Maps the current selection or active object of an application context to an integer command
 * code, where -1 means no command applies. The two public entry points read either the shape
 * mediator's selection or the object state controller's current mode, and both send selected
 * objects to commandForObjects. That method dispatches on the type of the first object and, for
 * types that carry text, hands off to commandForCell, which classifies the selection in the active
 * text editor. A static array of 26 flags is exposed through a getter and a setter but is not read
 * by any of the resolution methods.
 */
package app.fill2;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectView;
import emo.system.AppContext2;

import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.menu2.PopupMenuPanel;
import app.shape.edit.AttLibUtil;
import app.sheet.picture.PictureCellEditor;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import app.text.layout.CellEditor2;
import game.commonkit.ShapeObjectUtils;

public class CommandResolver {

	private static boolean[] flags = new boolean[26];

	/**
	 * Returns -1 when there is no shape mediator and 30 when nothing is selected; otherwise the
	 * result comes from the selected objects.
	 */
	public static int commandForSelection(AppContext2 app) {
		IShapeMediator m = app.getShapeMediator();
		if (m == null) {
			return -1;
		}
		ISolidObject[] objs = m.getSelectedObjects();
		if (objs == null || objs.length == 0) {
			return 30;
		}
		return commandForObjects(objs, app);
	}

	public static int commandForActiveObject(AppContext2 app) {
		ObjectStateController osc = (ObjectStateController) app.getCommandState().getController(null, 0);
		if (osc == null) {
			return -1;
		}
		// The controller's mode picks the branch; any mode other than the four checked below falls
		// through to -1.
		int val = osc.currentMode;
		// Active is tested before disabled, so a state that is both active and disabled still
		// yields 63.
		if (val == 8192) {
			if (app.getObjectState().active) {
				return 63;
			}
			if (app.getObjectState().disabled) {
				return -1;
			}
			return 62;
		}
		if (val == 32768) {
			SheetView view = (SheetView) app.getActiveView();
			if (view != null) {
				ObjectView oe = view.getActiveEditor();
				// A cell editor with no active cell gives 61, the same code as the picture editor,
				// and gives 60 once a cell is active.
				if (oe != null && oe instanceof CellEditor2) {
					if (((CellEditor2) oe).getView().getActiveCell() == null) {
						return 61;
					}
					return 60;
				}
				if (oe != null && oe instanceof PictureCellEditor) {
					return 61;
				}
			}
			return -1;
		}
		if (val == 16384 || val == 65536) {
			IShapeMediator m = app.getShapeMediator();
			if (m != null) {
				ISolidObject[] objs = m.getSelectedObjects();
				if (objs == null || objs.length == 0) {
					return -1;
				}
				return commandForObjects(objs, app);
			}
		}
		return -1;
	}

	private static int commandForObjects(ISolidObject[] objs, AppContext2 app) {
		PopupMenuPanel view = (PopupMenuPanel) app.activePanel;
		if (view != null && app != null) {
			// When the panel's selected index differs from the context's active index and that
			// active index is 2, resolution stops with -1 before any object is examined.
			int panelIndex = view.getSelectedIndex();
			int activeIndex = app.getActiveIndex();
			if (panelIndex != activeIndex) {
				if (activeIndex == 2) {
					return -1;
				}
			}
		}
		// object selected
		int len = objs != null ? objs.length : 0;
		// Only the first object's type drives the type dispatch further down.
		int src = objs != null && objs[0] != null ? objs[0].getObjectType() : -1;
		boolean allowed = false;
		if (len == 1) {
			// a single group is resolved through its selected children
			if (src == 22) {
				objs = ShapeObjectUtils.getSelectedChildren(objs);
				len = objs != null ? objs.length : 0;
				src = objs != null && objs[0] != null ? objs[0].getObjectType() : -1;
				// A single group is replaced by its selected children: for example, children of
				// types 5 and 7 give 38 because the loop finds type 7, while children of types 5
				// and 0 give 39. A lone child that is itself a group gives 35, and a lone child of
				// any other type falls through to the dispatch using that child's type.
				allowed = src == 1 || src == 7 || src == 2 || src == 22;
				if (len == 1) {
					if (src == 22) {
						return 35;
					}
				} else if (len > 1) {
					for (int i = 1; i < len; i++) {
						if (objs[i].getObjectType() == 1
								|| objs[i].getObjectType() == 7
								|| objs[i].getObjectType() == 2
								|| objs[i].getObjectType() == 22) {
							allowed = true;
						}
					}
					if (allowed) {
						return 38;
					}
					return 39;
				}
			}
		} else if (len > 1) {
			// Several selected objects give 38 if any one of them has type 1, 7, 2 or 22, and 39
			// otherwise.
			allowed = src == 1 || src == 7 || src == 2 || src == 22;
			for (int i = 1; i < len; i++) {
				if (objs[i].getObjectType() == 1
						|| objs[i].getObjectType() == 7
						|| objs[i].getObjectType() == 2
						|| objs[i].getObjectType() == 22) {
					allowed = true;
				}
			}
			if (allowed) {
				return 38;
			}
			return 39;
		}
		if (src == 7 || src == 2) {
			// For types 7 and 2, an active text editor always decides the result through
			// commandForCell; without an editor, a single free table with content gives 42 and
			// anything else gives 32.
			allowed = AttLibUtil.isSingleFreeTableWithContent(objs);
			TextEditor editor= EditorHelper.getActiveEditor(app);
			if (allowed) {
				if (editor != null) {
					return commandForCell(editor);
				}
				return 42;
			}
			if (editor != null) {
				return commandForCell(editor);
			}
			return 32;
		}
		if (src == 1) {
			TextEditor tv = EditorHelper.getActiveEditor(app);
			if (tv == null) {
				return 32;
			}
			return commandForCell(tv);
		}
		if (src == 0 || src == 5
				|| src == 6 || src == 17 || src == 12) {
			return 33;
		}
		if (src == 4 || src == 8 || src == 21
				|| src == 15 || src == 11
				|| src == 13 || src == 35) {
			return 32;
		}
		if (src == 27) {
			return 34;
		}
		if (src == 10) {
			// Type 10 returns 66 while the object is being edited and 65 otherwise.
			if (objs[0].isEditing()) {
				return 66;
			}
			return 65;
		}
		// any other object type is passed through as the command
		return src;
	}

	/**
	 * Resolves only when nothing is selected or the single selected object is being edited; in
	 * every other case it returns -1.
	 */
	private static int commandForCell(TextEditor editor) {
		if (editor == null) {
			return -1;
		}
		long p = editor.getSelectionStart();
		long q = editor.getSelectionEnd();
		IShapeMediator m= editor.getShapeMediator();
		ISolidObject[] objs= m.getSelectedObjects();
		int mode = SelectionUtil.classify(p);
		if (objs == null || objs.length == 1 && objs[0].isEditing()) {
			// Inside a table with a content holder, the border resolver's edit-action type picks
			// the result among 43, 44 and 42. A type of -1 gives 43 only when the selection start
			// classifies as mode 0.
			if (TableHelper.findTableContaining(editor.getDocument(), p) != null && editor.getContentHolder() != null) {
				int type= BorderResolver.classifyEditAction(editor, (byte) 1);
				switch(type) {
				case -1:
					if (mode == 0) {
						return 43;
					}
					return -1;
				case 0:
					return 43;
				case 1:
					return 43;
				case 2:
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
					return 44;
				case 4:
					return 42;
				default:
					return -1;
				}
			} else if (mode == 5 || mode == 0) {
				if (p == q) {
					return 40;
				} else {
					return 41;
				}
			}
		}
		return -1;
	}

	/**
	 * The array is static, so every caller of this getter and of setFlags shares the same
	 * instance.
	 */
	public static boolean[] getFlags() {
		return flags;
	}

	public void setFlags(boolean[] flags) {
		this.flags = flags;
	}
}
