/*
 * Supplies the editor's key bindings and its text-insertion behaviour. keyTable lists the
 * modifier/key-code pairs, createAction makes an AutoFormatAction for a given pair, and
 * getKeyMap/setKeyMap hold an installed map. insertTextAction checks read-only, lock and busy
 * state, starts editing a lone selected text shape, and runs the surrounding commands. It also
 * switches off undo recording while a JalsaLio canvas is current, and logs the input when a macro
 * is recording.
 */
package app.editor.input;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.doc.layout.DocumentHelper2;
import app.doc.util.BaseKeyMap;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout4.CommandRunner;
import app.macro.support.record.ActionLogger;
import app.shape.edit.ShapeController;
import app.preview.PreviewController;
import app.text.core.caret.EditTarget;
import app.doc.model.DocumentModel;

import game.commonkit.ShapeObjectUtils;
import emo.system.AppContext2;

import javax.swing.Action;

public class KeyActionMap extends BaseKeyMap {
	/**
	 * Holds whatever array setKeyMap stored; getKeyMap returns it unchanged, and it stays null
	 * until set.
	 */
	private int[] keyMap;

	// pairs of modifier mask and key code
	public static int[] keyTable = {
	0, 27, 0, 113, 0, 114, 0, 115, 0, 116, 0, 117, 0, 118, 0, 120,
	0, 122, 0, 38, 0, 40, 0, 33, 0, 34, 0, 9, 0, 8, 0, 36,
	0, 35, 0, 10, 0, 127, 0, 39, 0, 37, 0, 39, 0, 37, 0, 38,
	0, 38, 0, 40, 0, 40, 0, 155, 0, 525,

	2, 65, 2, 67, 2, 68, 2, 73, 2, 75, 2, 81, 2, 84, 2, 85,
	2, 86, 2, 88, 2, 90, 2, 89, 2, 48, 2, 51, 2, 52, 2, 54,
	2, 70, 2, 71, 2, 72, 2, 91, 2, 93, 2, 113, 2, 114, 2, 122,
	2, 9, 2, 45, 2, 91, 2, 93, 2, 32, 2, 8, 2, 127, 2, 37,
	2, 37, 2, 39, 2, 39, 2, 38, 2, 33, 2, 40, 2, 34, 2, 36,
	2, 35, 2, 10,

	3, 10, 3, 75, 3, 84, 3, 67, 3, 86, 3, 78, 3, 81, 3, 116,
	3, 118, 3, 120, 3, 122, 3, 37, 3, 37, 3, 39, 3, 39, 3, 38,
	3, 38, 3, 40, 3, 40, 3, 36, 3, 35, 3, 45, 3, 44, 3, 46,

	8, 88, 8, 112, 8, 114, 8, 118, 8, 120, 8, 37, 8, 37, 8, 39,
	8, 39, 8, 38, 8, 33, 8, 40, 8, 34,

	10, 49, 10, 50, 10, 51, 10, 67, 10, 68, 10, 69, 10, 70, 10, 75,
	10, 77, 10, 82, 10, 83, 10, 84, 10, 116,

	8, 36, 8, 35, 8, 33, 8, 34,

	9, 49, 9, 50, 9, 51, 9, 52, 9, 53, 9, 54, 9, 55, 9, 56,
	9, 57, 9, 67, 9, 68, 9, 80, 9, 84, 9, 112, 9, 37, 9, 37,
	9, 39, 9, 39, 9, 38, 9, 38, 9, 40, 9, 61, 9, 45, 9, 88,

	1, 114, 1, 115, 1, 117, 1, 118, 1, 119, 1, 120, 1, 121, 1, 122,
	1, 36, 1, 35, 1, 33, 1, 34, 1, 38, 1, 38, 1, 40, 1, 40,
	1, 9, 1, 8, 1, 10, 1, 37, 1, 37, 1, 39, 1, 39, 1, 155,

	11, 47, 11, 65
	};

	/**
	 * Text that SelectionUtil consumes as an auto-format on space skips the insertion, but it
	 * still reaches the macro log at the end.
	 */
	@Override
	public void insertTextAction(String str, EditTarget target) {
		DocumentModel doc = target.getDocument();
		if (doc.getOwner().getControl().isReadOnly()) {
			return;
		}

		if (target instanceof DocumentPane) {

			DocumentPane dw = (DocumentPane) target;
			if (!LockedTextHelper.canEditHere(dw)) {
				return;
			}
			if (dw.getEditState().busy) {
				return;
			}
			if (dw.isEmbeddedMode()) {
				PreviewController.cancel(dw, false);
			}
		}
		if (!SelectionUtil.tryAutoFormatOnSpace((TextEditor) target, str)) {

			AppContext2 appctx = ((TextEditor) target).getMainControl();
			DocumentModel wd = target.getDocument();
			boolean flag = false;
			boolean clearUndo = false;
			// The recording state is saved so the finally block can restore it exactly.
			boolean f1 = wd.isRecording();

			ShapeController shapeCtrl = (ShapeController) appctx.getShapeController();
			ISolidObject iSolidCanvas = shapeCtrl == null ? null : shapeCtrl.getCurrentCanvas();
			if (iSolidCanvas != null) {
				clearUndo = iSolidCanvas.isJalsaLio();
			}
			// While a JalsaLio canvas is current, undo is switched off for the insertion, and the
			// finally block restores the previous setting even if the insertion throws.
			if (clearUndo) {
				wd.setRecording(false);
			}

			try {
				if (target instanceof DocumentPane) {

					// Editor type 28 skips the selection test, so command 1 does not run and flag
					// stays false.
					if (((DocumentPane) target).getEditorType() != 28) {
						long start = target.getSelectionStart();
						long end = target.getSelectionEnd();
						flag = target.isSelectionActive();

						// A selection counts as active either through isSelectionActive or through
						// a non-empty range. After the insertion, flag triggers command 12 with
						// true.
						flag = flag || (start != end);

						if (!flag) {
							// without a text selection, start editing the single selected text shape
							IShapeMediator exp = target.getShapeMediator();
							if (exp != null && !exp.getView().isEditing()) {

								ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(exp.getSelectedObjectsAndComment(2));
								// Editing starts only for a single unlocked TextContent shape
								// whose layout type is not 6 and object type is not 23, and whose
								// content start and end are both known (not -1).
								if (objs != null && objs.length == 1
										&& objs[0].getLayoutType() != 6
										&& objs[0].getContentLock() == 0
										&& objs[0].getObjectType() != 23
										&& objs[0].getDataByPointer() instanceof TextContent) {
									TextContent text = (TextContent) objs[0].getDataByPointer();
									long first = text.getContentStart();
									long last = text.getContentEnd();
									if (first != -1 && last != -1) {
										exp.getView().beginEdit(objs[0]);
									}
								}
							}
							CommandRunner
									.getInstance(appctx).invokeWithArgs(1, String.valueOf(str));
						}
					}
				}

				// Every target that gets this far inserts the string, whatever its type.
				SelectionUtil
						.insertText(str, (TextEditor) target, true, true);
			} finally {
				if (clearUndo) {
					wd.setRecording(f1);
				}
			}

			if (flag) {
				CommandRunner.getInstance(appctx).invokeWithArgs(12,
						Boolean.valueOf(true));
			}
		}
		// Logging happens even when the auto-format branch took the text.
		if (EditorHelper.isMacroRecording((TextEditor) target)) {
			ActionLogger.recordInput((TextEditor) target, str);
		}
	}

	@Override
	public void insertCharacter(EditTarget target, String str, char ch) {
		DocumentHelper2.handleTypedChar(target, str, ch);
	}

	public void onKeyEvent(int extended) {

	}

	/**
	 * A new action is built on each call from the target's application context.
	 */
	@Override
	public Action createAction(int keyCode, int modifier, EditTarget target) {
		return new AutoFormatAction(target.getAppContext(), keyCode, modifier);
	}

	@Override
	public int[] getKeyMap() {
		return keyMap;
	}

	@Override
	public void setKeyMap(int[] map) {
		keyMap = map;
	}

	@Override
	public void reset() {

	}

}
