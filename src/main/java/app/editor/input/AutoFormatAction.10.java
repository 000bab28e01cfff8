package app.editor.input;

import app.shape.draw.ShapeUtil;
import app.common.macro.record.ActionLogger;
import app.border2.TableHelper;
import app.core.table.model.DocumentLayout;
import app.layout.page.ShapeNode;
import app.core.text.api.CaretState;
import app.core.text.api.DocumentController;
import app.core.text.layout.LayoutNode;
import app.core.text.model.DocumentModel;
import app.core.text.model.TextRun;
import app.attrs.CellFormat;
import app.doc.model.chars.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.clip.paste.PasteHelper;
import app.doc.layout.DocumentHelper2;
import app.edit.input.Dialogs2;
import app.fields.FieldManager;
import app.command.DocumentGuard;
import app.barcode.ShapeLayoutUtil;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.RowLayout;
import app.editor.layout.ShapeLayout;
import app.style2.TextEditUtil;
import g.a9.a.menu.ScrollViewport;
import app.layout.flow.ContainerBox;
import app.layout.flow.GeometryUtil;
import app.layout.flow.LayoutRow;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext;

import java.awt.Rectangle;
import javax.swing.Timer;

public class AutoFormatAction extends EAction implements DocumentController, Runnable {

	private AppContext application;
	private Timer timer;

	private void handleArrowKey(TextEditor editor, int keyCode, boolean extend) {
		IShapeMediator mediator = editor.getShapeMediator();
		// With shape objects selected, a text box state other than 0 and no shift extension, arrow
		// keys nudge the objects instead of moving the caret. Home and End fall through to normal
		// caret handling, and the method returns here even when nudging is disabled for the cell
		// type.
		if (mediator != null && mediator.getSelectedObjects() != null && !extend && mediator.getTextBoxState() != 0
				&& keyCode != 36 && keyCode != 35) {
			int cellType = EditorHelper.getCellAlignment(editor.getActiveDocument());
			if (cellType != 4 && SelectionUtil.isTargetEnabled(editor, cellType)) {
				int direction = keyToDirection(keyCode);
				mediator.nudgeObjects(direction, true);
			}
			return;
		}

		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();

		DocumentModel doc = editor.getActiveDocument();
		CellFormat cellstyle2 = doc.getCellFormat();
		TextRun r = doc.getRunAt(start);
		int alignType = r == null ? 0 : cellstyle2.getDepth(r.getParagraphIndex());

		// Remaps an arrow key by the paragraph depth read at the selection start, so
		// Left/Up/Right/Down rotate to another direction for depths 1, 2, 3 and 7. Keys 35 and 36
		// (End and Home) are never remapped, and depth 0 leaves every key unchanged.
		switch (keyCode) {
		case 37:
			if (alignType == 2 || alignType == 7) {
				keyCode = 38;
			} else if (alignType == 3 || alignType == 1) {
				keyCode = 40;
			}
			break;
		case 38:
			if (alignType == 2) {
				keyCode = 39;
			} else if (alignType == 3 || alignType == 1 || alignType == 7) {
				keyCode = 37;
			}
			break;
		case 39:
			if (alignType == 2 || alignType == 7) {
				keyCode = 40;
			} else if (alignType == 3 || alignType == 1) {
				keyCode = 38;
			}
			break;
		case 40:
			if (alignType == 2) {
				keyCode = 37;
			} else if (alignType == 3 || alignType == 1 || alignType == 7) {
				keyCode = 39;
			}
			break;
		}

		// Dispatch uses the remapped key, so a remapped Left can end up as a vertical move.
		switch (keyCode) {
		case 37:
		case 39:
			moveCaret(editor, keyCode, extend);
			break;
		case 38:
		case 40:
			moveVertically(editor, keyCode, extend);
			break;
		case 36:
			moveToLineEdge(editor, keyCode, extend);
			break;
		case 35:
			// End on a root whose first child is a RowLayout pins it and repaints immediately,
			// skipping all later selection and scroll handling.
			LayoutNode node2 = editor.getViewFactory().getRootView().getFirstChild();
			if (node2 != null && node2 instanceof RowLayout) {
				((RowLayout) node2).setPinned(true);
				editor.paintImmediately(0, 0, editor.getWidth(), editor.getHeight());
				return;
			}
			moveToLineEdge(editor, keyCode, extend);
			break;
		default:
			break;
		}

		// Popups are hidden unless the new selection start has style kind 5.
		if (SelectionUtil.getStyleKind(editor.getSelectionStart()) != 5) {
			((DocumentPane) editor).hideLayoutButton();
			((DocumentPane) editor).hidePopups();
		}

		if (editor instanceof DocumentPane) {
			updateSelection((DocumentPane) editor, start, end, extend);
		}

		SelectionUtil.refreshLayout(editor);

		if (EditorHelper.isInputAllowed(editor)) {
			ActionLogger.logAction(editor, keyCode, extend ? 2 : 0);
		}

		DocumentViewUtils.moveCursorToPosition(editor, editor.getCaretState().getPosition(), true);

		if (SelectionUtil.isNegative(editor.getModeFlags())) {
			return;
		}
		if (keyCode == 36 || keyCode == 35) {
			if (application.getSettings().mode != 2) {
				CaretState state = editor.getCaretState();
				boolean vertical = state.isVertical();
				Rectangle rc = editor.getCaretRect(state.getPosition(), vertical);
				// A zero-size rectangle in the current orientation is retried in the other
				// orientation before scrolling is skipped.
				if (rc == null || rc.width == 0 && rc.height == 0) {
					rc = editor.getCaretRect(state.getPosition(), !vertical);
				}
				if (rc != null && (rc.width != 0 || rc.height != 0)) {
					// Widens the caret rectangle by 100 left, 150 up, 200 in width and 400 in
					// height, so the scroll keeps some context around the caret. For example, a
					// 2x20 caret at (300,500) becomes (200,350,202,420).
					rc.x -= 100;
					rc.y -= 150;
					rc.width += 200;
					rc.height += 400;
					editor.scrollRectToVisible(rc);
				}
			}
		}
	}

	private void updateSelection(DocumentPane pane, long start, long end, boolean extend) {
		long s = pane.getSelectionStart();
		long e = pane.getSelectionEnd();

		DocumentModel doc = pane.getActiveDocument();
		// IME is notified only when the old and new caret sides fall in different paragraphs. Both
		// branches pass the same range.
		if (doc.getParagraphOf(start != s ? start : end) != doc
				.getParagraphOf((start != s ? s : e))) {
			if (pane instanceof DocumentPane && ((DocumentPane) pane).isImeActive()) {
				DocumentGuard h = ((DocumentPane) pane).getImeHandler();
				h.flushPending();
				if (extend) {
					h.notifyRange(s, e);
				} else {
					h.notifyRange(s, e);
				}
			}
		}
	}

	private void moveToLineEdge(TextEditor editor, int keyCode, boolean extend) {
		CaretState state = editor.getCaretState();
		if (TableEditUtil.isInTable(editor)) {
			DocumentModel doc = editor.getActiveDocument();
			int cellType = EditorHelper.getCellAlignment(doc);
			FieldManager mgr = (FieldManager) doc.getService(5);
			FieldHandler ff = (FieldHandler) doc.getService(24);
			CharInfo target = null;
			// In tables with alignment 3, Home picks the first locked field that is editable and
			// in range. End keeps the last plain editable field, or the head of the last locked
			// group when the chain ends in range.
			if (cellType == 3) {
				if (keyCode == 36) {
					CharInfo node = mgr.findHead(64);
					while (node != null) {
						long offset = node.getOffset(doc);
						if (TableEditUtil.canEdit(editor, node)) {
							if (TableEditUtil.checkRange(editor, offset)) {
								if (ff.isLocked(node)) {
									target = node;
									break;
								}
							}
						}
						node = mgr.getFieldAfter(offset);
					}
				} else {
					CharInfo node = mgr.findHead(64);
					CharInfo nodeHead = node;
					while (node != null) {
						long offset = node.getOffset(doc);
						CharInfo next = mgr.getFieldAfter(offset);
						if (next == null && ff.isLocked(nodeHead) && TableEditUtil.checkRange(editor, offset)) {
							target = nodeHead;
							break;
						}
						if (next != null) {
							if (TableEditUtil.canEdit(editor, node) && TableEditUtil.checkRange(editor, offset)
									&& next.getOffset(doc) > node.getOffset(doc)) {
								if (ff.isLocked(next)) {
									node = next;
									nodeHead = node;
								} else {
									node = next;
								}
								continue;
							}
						}

						if (TableEditUtil.isPlainText(node) && TableEditUtil.canEdit(editor, node)) {
							target = node;
						}
						node = next;
					}
				}
			} else if (cellType == 4) {
				CellFormat cellstyle2 = doc.getCellFormat();
				int count = doc.countRunsAt(0);
				if (keyCode == 36) {
					for (int i = 0; i < count; i++) {
						TextRun run = doc.getRunByIndex(i);
						if (run != null) {
							// The first non-italic paragraph run ends the search by placing an
							// extended caret at its start.
							if (!cellstyle2.isItalic(run.getParagraphIndex())) {
								state.setExtended(true);
								state.setCaret(run.getStartOffset(doc), false);
								return;
							}
							if (TableEditUtil.hasEditableAt(doc, run.getStartOffset(doc))) {
								CharInfo[] nodes = mgr.getFieldsInRange(run.getStartOffset(doc),
										run.getEndOffset(doc) - run.getStartOffset(doc));
								if (nodes != null && nodes.length > 0) {
									for (int j = 0; j < nodes.length; j++) {
										CharInfo node = nodes[j];
										if (TableEditUtil.isPlainText(node)) {
											if (ff.isLocked(node)) {
												state.setExtended(true);
												state.setCaret(node.getOffset(doc), false);
												return;
											}
										}
									}
								}
							}
						}
					}
				} else {
					// Scans runs from index count down to 1, so run 0 is never visited, and the
					// inner loop likewise skips nodes[0].
					for (int i = count; i > 0; i--) {
						TextRun run = doc.getRunByIndex(i);
						if (run != null) {
							if (!cellstyle2.isItalic(run.getParagraphIndex())) {
								state.setExtended(true);
								state.setCaret(run.getStartOffset(doc), false);
								return;
							}
							if (TableEditUtil.hasEditableAt(doc, run.getStartOffset(doc))) {
								CharInfo[] nodes = mgr.getFieldsInRange(run.getStartOffset(doc),
										run.getEndOffset(doc) - run.getStartOffset(doc));
								if (nodes != null && nodes.length > 0) {
									for (int j = nodes.length - 1; j > 0; j--) {
										CharInfo node = nodes[j];
										if (TableEditUtil.isPlainText(node)) {
											if (ff.isLocked(node)) {
												state.setExtended(true);
												state.setCaret(node.getOffset(doc), false);
												return;
											}
										}
									}
								}
							}
						}
					}
				}
			}

			if (target != null) {
				long pos = target.getOffset(doc);
				state.setCaret(pos, false);
				// Code 131 keeps the selection extended, and code 133 also triggers a paste at the
				// target.
				if (target.getCode() == 131) {
					state.setExtended(true);
				} else {
					state.setExtended(false);
				}
				editor.setTimeStamp(pos);
				if (target.getCode() == 133) {
					PasteHelper.pasteAt(editor, pos);
					PasteHelper.finishPaste(editor);
				} else {
					editor.disposePanel();
				}
			}
			return;
		}

		if (application != null && application.getSettings().mode == 2) {
			// During picture export in settings mode 2, Home and End open a picker only when the
			// document state is 0, and otherwise do nothing.
			if (ShapeUtil.inPictureExport) {
				if (editor != null && editor.getActiveDocument() != null
						&& editor.getActiveDocument().getState() == 0)
					Dialogs2.showPicker(editor, keyCode != 36, 8);
				return;
			}
		}

		boolean initialAnchorsTooBig;
		long caretPos;
		long newCaretPos;
		// This busy flag is cleared only at the normal end of the method. The early returns above
		// it leave it untouched.
		ScrollViewport.busy = (true);
		DocumentModel doc = editor.getActiveDocument();
		caretPos = state.getPosition();

		long ts = TextEditUtil.classOf(caretPos);

		// Positions in these two classes are treated as document start, so line-edge search begins
		// at offset 0.
		if (ts == 3458764513820540928L || ts == 4611686018427387904L) {
			caretPos = 0;
		}

		ShapeNode topTable = TableHelper.findTopTable(caretPos, doc);
		long[] newAnchors = new long[2];
		newCaretPos = caretPos;
		initialAnchorsTooBig = false;
		// When the caret is inside a table's top-level node, Home or End selects outward to the
		// node boundary. The opposite anchor is filled in below once the new caret position is
		// known.
		if (topTable != null && (topTable.findNode(caretPos, doc)) != null) {
			// 选择整表
			initialAnchorsTooBig = true;
			if (keyCode == 36)
				newAnchors[1] = (topTable.findNode(caretPos, doc).getEndPos());
			else
				newAnchors[0] = (topTable.findNode(caretPos, doc).getStartPos());
		}
		if (keyCode == 36) {
			newCaretPos = DocumentViewUtils.getStartPosition(doc, caretPos);
			if (TableHelper.findTableContaining(doc, newCaretPos) == null)
				newCaretPos = ShapeLayoutUtil.skipObjectsForward(doc, newCaretPos);
		} else {
			// The end position is exclusive, so subtracting 1 lands on the last character of the
			// line, for example an end of 42 gives caret 41.
			newCaretPos = DocumentViewUtils.getEndPosition(doc, caretPos) - 1;
		}

		// For End on a position of class 0, walks runs backwards to the nearest run outside a
		// table cell. Without shift it steps back one character so the caret sits before the run's
		// final character, but never below 0.
		if (keyCode == 35) {
			long sty = TextEditUtil.classOf(newCaretPos);
			if (sty == 0L) {
				int index3 = doc.indexOfRun(newCaretPos);
				check: for (int i = index3; i >= 0; i--) {
					final TextRun run = doc.getRunByIndex(i);
					if (run != null && !DocumentHelper2.isTableCell(doc, run.getParagraphIndex())) {
						long off = run.getEndOffset(doc);
						if (!extend && off > 0) {
							off--;
						}
						newCaretPos = off;
						break check;
					}
				}
			}
		}

		if (extend) {
			state.setExtent(newCaretPos);
			if (initialAnchorsTooBig) {
				if (keyCode == 36)
					newAnchors[0] = (newCaretPos);
				else
					newAnchors[1] = (newCaretPos);
				state.setRanges(newAnchors);
			}
		} else {
			LayoutNode node = editor.getViewFactory().getRootView().getFirstChild();
			boolean resetAnchor = keyCode == 35;
			if (node != null && node instanceof ShapeLayout && keyCode == 35) {
				newCaretPos = ((ShapeLayout) node).adjustOffset(newCaretPos, false, resetAnchor);
			}
			state.setCaret(newCaretPos, false);
			DocumentViewUtils.refreshAllViews(editor);
		}

		ScrollViewport.busy = (false);
	}

	private void moveVertically(final TextEditor editor, int keyCode, boolean extend) {
		// The flag is set for the whole vertical move, but the returns for tables and null
		// elements leave it set.
		ScrollViewport.busy = (true);

		DocumentModel doc = editor.getActiveDocument();
		CaretState state = editor.getCaretState();
		long position = state.getPosition();
		long anchor = state.getAnchor();
		long[] range = editor.getRanges();
		if (keyCode == 38) {
			if (TableEditUtil.isInTable(editor)) {
				SelectionUtil.moveToLineBoundary(editor, false);
				return;
			}
			// With no multi-range selection, Up starts from the lower end of the selection and
			// Down from the higher end, so a collapsed move leaves the selection in the direction
			// of travel.
			long pos = range == null ? Math.min(position, anchor) : position;

			LayoutElement elem = LayoutUtils.findElementAt(editor, pos, true);
			if (elem == null)
				return;
			long upPosition = ShapeLayoutUtil.findNearestPosition(doc, elem.getStartOffset(doc));
			// Node type 4 is handled by adjusting the target and then delegating to a left-caret
			// move.
			if (elem.getNodeType() == 4) {
				boolean[] flags = new boolean[2];
				adjustTargetPosition(editor, anchor,
						editor.getViewFactory().locatePosition(pos, state.isVertical(), flags, (byte) 0,
								state.getCaretPoint().x, state.getCaretPoint().y, state.getCaretBias(), true),
						keyCode);
				moveCaret(editor, 37, extend);
				return;
			}
			// If the caret is already at the line start, the caret moves to the previous line
			// instead. A gap of exactly one from the range start steps back one character, an
			// equal start is used directly, and otherwise the element just before the range start
			// is looked up.
			if (pos == upPosition) {
				if (upPosition - elem.getRangeStart(doc) == 1) {
					pos--;
					elem = LayoutUtils.findElementAt(editor, pos, true);
					if (elem == null)
						return;
					position = ShapeLayoutUtil.findNearestPosition(doc, elem.getRangeStart(doc));
				} else if (upPosition == elem.getRangeStart(doc)) {
					position = upPosition;
				} else {
					elem = LayoutUtils.findElementAt(editor, elem.getRangeStart(doc) - 1, true);
					if (elem == null)
						return;
					position = ShapeLayoutUtil.findNearestPosition(doc, elem.getRangeStart(doc));
				}
			} else {
				position = upPosition;
			}

		} else if (keyCode == 40) {
			if (TableEditUtil.isInTable(editor)) {
				SelectionUtil.moveToLineBoundary(editor, true);
				return;
			}
			long pos = range == null ? Math.max(position, anchor) : position;
			char end = 0;
			// When a selection is being collapsed, a selection that ends in a newline makes the
			// element lookup treat the position as the line end.
			if (!extend && editor.getSelectionStart() != editor.getSelectionEnd()) {
				end = doc.charAt(editor.getSelectionEnd() - 1);
			}
			LayoutElement elem = LayoutUtils.findElementAt(editor, pos, end == '\n');
			if (elem == null)
				return;
			long newpos = pos;
			if (elem.getNodeType() == 4) {
				DocumentPane pane = (DocumentPane) editor;
				LayoutNode sh = GeometryUtil.findNodeAt(pane, pos, false);
				if (sh != null) {
					if (anchor == pos) {
						LayoutNode block = sh.getParent();
						if (block != null) {
							DocumentLayout dbox = ((ContainerBox) block).getDocumentLayout();
							newpos = dbox.getEndPos();
						}
					} else if (!TableHelper.isSameCellSpan(anchor, pos, doc)) {
						// The caret crosses cell spans, so this searches the cell before pos. An
						// empty cell layout jumps to the next row's end, or to the first row of
						// the linked block when no next row exists.
						sh = GeometryUtil.findNodeAt(pane, pos - 1, false);
						if (sh == null) {
							newpos = TableHelper.getTableAt(pos, doc).findNode(pos, doc).getEndPos();
						} else {
							LayoutNode node = sh;
							if (node != null) {
								node = node.getParent();
							}
							if (node != null) {
								DocumentLayout layout = ((ContainerBox) node).getDocumentLayout();
								if (layout.isEmpty()) {
									LayoutNode cell1 = ((LayoutNode) node.getParent());
									LayoutRow nextRow = ((LayoutRow) ((LayoutRow) cell1).getNextSibling());
									if (nextRow != null) {
										newpos = nextRow.getLayout().getEndPos();
									} else {
										LayoutNode block2 = (cell1.getParent()).getLinkedNode();
										if (block2 != null) {
											LayoutRow row2 = ((LayoutRow) block2.getFirstChild());
											if (row2 != null) {
												newpos = row2.getLayout().getEndPos();
											}
										}
									}
								} else {
									// The +1 moves past the end of the non-empty cell layout into
									// the following content.
									newpos = layout.getEndPos() + 1;
								}

							}
						}
					} else {
						newpos = sh.getRangeEnd(doc);
					}
				} else {
					newpos = ShapeLayoutUtil.findNearestPosition(doc, elem.getEndOffset(doc));
				}
			} else {
				newpos = ShapeLayoutUtil.findNearestPosition(doc, elem.getEndOffset(doc));
			}
			long nextPosition = DocumentViewUtils.getEndPosition(doc, newpos - 1);
			position = newpos;
			// Landing exactly on a line's end position is pulled back one character, except when
			// extending from an anchor already at that end, so the caret stays on the line.
			if ((!extend || anchor == nextPosition) && position == nextPosition) {
				position--;
			}
		}
		if (extend) {
			state.setExtent(position);
		} else {
			// Only Down without shift lets a leading ShapeLayout adjust the offset.
			if (keyCode == 40) {
				LayoutNode node = editor.getViewFactory().getRootView().getFirstChild();
				if (node != null && node instanceof ShapeLayout) {
					position = ((ShapeLayout) node).adjustOffset(position, false, true);
				}
			}
			state.setCaret(position, false);
			DocumentViewUtils.refreshAllViews(editor);
		}
		ScrollViewport.busy = (false);
	}

}
