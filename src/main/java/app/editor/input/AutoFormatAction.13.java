package app.editor.input;

import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.attrs.AttributeSet;
import app.comment.nav.CommentSorter;
import app.layout.page.ShapeNode;
import app.layout.page.PageLayout;
import app.border2.TableHelper;
import app.text.layout3.LayoutUtils;
import app.macro.support.ActionLogger;
import app.model.text.DocumentModel;
import app.model.text.CellRef;
import app.model.layout.LayoutNode;
import app.model.core.DocumentController;

public class AutoFormatAction extends EAction implements DocumentController, java.lang.Runnable {
	public static boolean applyAutoFormat(TextEditor editor, long pos, long keyCode, boolean showStatus) {
		// A locked view refuses every change before anything is read or written.
		if (editor.getModel().getEditorView().getSettings().isLocked()) {
			return false;
		}

		DocumentModel model = editor.getModel();
		CellFormat cellFormat = model.getCellFormat();
		CellRef cellRef = model.getCellRefAt(pos).getRef();
		AttributeSet attrSet = new AttributeSet();

		// Mode 16 bypasses the format-id switch entirely and returns false.
		if (editor.getMode() != 16) {
			ISolidObject object = ((CommentSorter) editor.getModel().getService(3)).findEditingObject(editor);
			// Only format ids 1, 2 and 4 are rewritten: 1 and 4 become 0 or 3 depending on the
			// key, 2 always becomes 1, and any other id is left as is.
			int forma = cellFormat.getFormatId(cellRef);
			if (object != null) {
				if (forma == 1 || forma == 4) {
					cellFormat.setFormatId(attrSet, 0);
					// Every change is applied to a one-character range starting at pos.
					model.setAttributes(pos, 1L, attrSet);
					if (showStatus) {
						editor.showStatus("自动套用格式");
					}
					return true;
				} else if (forma == 2) {
					cellFormat.setFormatId(attrSet, 1);
					model.setAttributes(pos, 1L, attrSet);
					if (showStatus) {
						editor.showStatus("自动套用格式");
					}
					return true;
				}
			} else {
				// With no editing object, only these six key codes switch the format; any other
				// key leaves it unchanged and returns false here.
				if (keyCode == 0L || keyCode == 1152921504606846976L || keyCode == 5764607523034234880L) {
					if (forma == 1 || forma == 4) {
						cellFormat.setFormatId(attrSet, 3);
						model.setAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.showStatus("自动套用格式");
						}
						return true;
					} else if (forma == 2) {
						cellFormat.setFormatId(attrSet, 1);
						model.setAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.showStatus("自动套用格式");
						}
						return true;
					}
				} else if (keyCode == 3458764513820540928L || keyCode == 4611686018427387904L
						|| keyCode == 2305843009213693952L) {
					if (forma == 1 || forma == 4) {
						cellFormat.setFormatId(attrSet, 0);
						model.setAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.showStatus("自动套用格式");
						}
						return true;
					} else if (forma == 2) {
						cellFormat.setFormatId(attrSet, 1);
						model.setAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.showStatus("自动套用格式");
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean applyAutoFormatAdvanced(TextEditor editor, long pos, long keyCode, boolean showStatus) {
		if (editor.getModel().getEditorView().getSettings().isLocked()) {
			return false;
		}

		DocumentModel model = editor.getModel();
		CellFormat cellFormat = model.getCellFormat();
		CellRef cellRef = model.getCellRefAt(pos).getRef();
		int indent = cellFormat.getDirection(cellRef);
		float space = cellFormat.getMeasure(cellRef);
		AttributeSet attrSet = new AttributeSet();

		// Mode 16 skips the format-id switch and goes directly to the indent logic.
		if (editor.getMode() != 16) {
			ISolidObject object = ((CommentSorter) editor.getModel().getService(3)).findEditingObject(editor);
			int forma = cellFormat.getFormatId(cellRef);
			if (object != null) {
				if (forma == 1 || forma == 4) {
					cellFormat.setFormatId(attrSet, 0);
					model.setAttributes(pos, 1L, attrSet);
					if (showStatus) {
						editor.showStatus("自动套用格式");
					}
					return true;
				} else if (forma == 2) {
					cellFormat.setFormatId(attrSet, 1);
					model.setAttributes(pos, 1L, attrSet);
					if (showStatus) {
						editor.showStatus("自动套用格式");
					}
					return true;
				}
			} else {
				// Only these six key codes switch the format; any other key skips straight to the
				// indent handling below.
				if (keyCode == 0L || keyCode == 1152921504606846976L || keyCode == 5764607523034234880L) {
					if (forma == 1 || forma == 4) {
						cellFormat.setFormatId(attrSet, 3);
						model.setAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.showStatus("自动套用格式");
						}
						return true;
					} else if (forma == 2) {
						cellFormat.setFormatId(attrSet, 1);
						model.setAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.showStatus("自动套用格式");
						}
						return true;
					}
				} else if (keyCode == 3458764513820540928L || keyCode == 4611686018427387904L
						|| keyCode == 2305843009213693952L) {
					if (forma == 1 || forma == 4) {
						cellFormat.setFormatId(attrSet, 0);
						model.setAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.showStatus("自动套用格式");
						}
						return true;
					} else if (forma == 2) {
						cellFormat.setFormatId(attrSet, 1);
						model.setAttributes(pos, 1L, attrSet);
						if (showStatus) {
							editor.showStatus("自动套用格式");
						}
						return true;
					}
				}
			}
		}

		boolean isWideIndent = false;
		boolean isDefaultIndent = false;
		ShapeNode tableObject = TableHelper.getTableAt(pos, model);
		if (tableObject != null) {
			PageLayout layout = tableObject.getLayoutAt(pos, model);
			if (layout != null) {
				byte rowCount = layout.getNode().getRowCount();
				// Row counts 0 and 4 never set the default indent and count as wide only at zero
				// spacing. Any other row count uses the 6.0 spacing as its wide value.
				if (rowCount != 0 && rowCount != 4) {
					isDefaultIndent = true;
					if (space == 6.0f) {
						isWideIndent = true;
					}
				} else if (space == 0.0f) {
					isWideIndent = true;
				}
			}
		} else {
			if (space == 0.0f) {
				isWideIndent = true;
			}

			// The pos > 0 check keeps the lookup from reading before the start of the model. A
			// preceding '\017' character forces the wide case even when spacing is non-zero.
			if (pos > 0L && model.charAt(pos - 1L) == '\017') {
				isWideIndent = true;
			}
		}

		// This is the only path that returns false after the lock check, and nothing has been
		// written at that point.
		if (indent == 0 && isWideIndent) {
			return false;
		}

		LayoutNode layout = LayoutUtils.findLayoutAt(editor, pos, editor.getSelection().getStart());
		// If the layout at the caret belongs to this cell, direction and signed measure are
		// cleared and the measure is reset to 6.0 or 0.0 whatever the indent was.
		if (layout != null && layout.getLayoutOf(model) == model.getCellRefAt(pos).getIndexIn(model)) {
			cellFormat.setDirection(attrSet, 0);
			cellFormat.setSignedMeasure(attrSet, 0.0f);
			cellFormat.setMeasure(attrSet, isDefaultIndent ? 6.0f : 0.0f);
			model.setAttributes(pos, 1L, attrSet);
			if (showStatus) {
				editor.showStatus("自动套用格式");
			}
			return true;
		} else {
			// A non-zero indent is cleared but keeps the current spacing. A zero indent only has
			// its measure reset.
			if (indent != 0) {
				cellFormat.setDirection(attrSet, 0);
				cellFormat.setSignedMeasure(attrSet, 0.0f);
				cellFormat.setMeasure(attrSet, space);
			} else {
				cellFormat.setMeasure(attrSet, isDefaultIndent ? 6.0f : 0.0f);
			}

			model.setAttributes(pos, 1L, attrSet);
			if (showStatus) {
				editor.showStatus("自动套用格式");
			}
			return true;
		}
	}

	protected void focusNextShape(TextEditor editor, IShapeMediator model) {
		// Passing true moves focus forward, and the step is logged only when input is allowed.
		model.focusNext(true);
		if (EditorHelper.isInputAllowed(editor)) {
			ActionLogger.logNext(editor);
		}
	}

	protected void focusPreviousShape(TextEditor editor, IShapeMediator model) {
		// Passing false moves focus backward.
		model.focusNext(false);
		if (EditorHelper.isInputAllowed(editor)) {
			ActionLogger.logPrevious(editor);
		}
	}

}
