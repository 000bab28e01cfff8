package app.editor.input;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.text.run.FlagUtil;
import app.barcode.ShapeLayoutUtil;
import app.layout4.CommandRunner;
import app.shape.edit.ShapeController;
import app.shape.JalsaLioShape;
import app.command.DocumentGuard;
import app.editor.edit.layout.LayoutTypeHelper;
import app.list.format.ListNumbering;
import g.a9.e.fieldformat.TableEditUtil;
import app.text.layout3.LayoutUtils;
import app.editor.outline.ParagraphUtil;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.model.text.api.DocumentController;
import app.model.text.doc.CellRef;
import app.model.text.doc.DocumentModel;
import app.model.text.doc.TextRun;
import app.model.text.node.LayoutNode;
import app.object.cursor.ObjectHandler;
import app.object.cursor.ShapeLocator;
import app.object.log.action.ActionLogger;
import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

public class AutoFormatAction extends EAction implements DocumentController, Runnable {

	private AppContext2 application;

	public static String increaseIndent(TextEditor editor, long start, long end, boolean firstLineOnly) {
		// The range array has the form {1, 0, start, end}, with slots 2 and 3 holding the span.
		// performAction builds the same form when the editor has no selection array.
		long[] ranges = new long[4];
		ranges[0] = 1L;
		ranges[2] = start;
		ranges[3] = end;
		// false here and true in decreaseIndent select the direction. When the list numbering
		// consumes the key, the edit is closed and no paragraph measures change.
		if (ListNumbering.toggleListFormatRanges(editor, false, ranges)) {
			editor.endEdit();
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logAction(editor);
			}
			return "增加缩进";
		}
		DocumentModel model = editor.getModel();
		TextRun run = model.getRunAt(start);
		CellFormat format = model.getCellFormat();
		float scale = FlagUtil.getScale(model, start);
		CellRef cellRef = run.getCellRef();
		int direction = format.getDirection(cellRef);
		float measure = format.getAbsMeasure(cellRef);
		if (format.isHidden(cellRef)) {
			measure *= scale;
		}
		float gap = format.getLineSpacing((CellRef) model);
		// A selection that runs past the current text run is indented run by run, up to the
		// selection end or the end of the cell. The single attr object is shared by every
		// iteration, so a value set for one run is applied again to later runs unless those runs
		// overwrite it.
		if (end > run.getEnd(model)) {
			// 选择超出当前文本段时逐段处理
			AttributeSet2 attr = new AttributeSet2();
			long current = start;
			long cellEnd = DocumentViewUtils.getEndPosition(model, start);
			float freeSpace = format.getMeasureB(cellRef);
			while (true) {
				TextRun tr = model.getRunAt(current);
				if (tr == null) {
					break;
				}
				long s = tr.getStart(model);
				long e = tr.getEnd(model);
				float oldLeftIndentOfNext = format.getMeasure(tr.getCellRef());
				if (format.hasFlagBit(cellRef)) {
					oldLeftIndentOfNext *= scale;
				}
				// Each direction value (2, 0 or other) updates a different set of measure,
				// direction and signed measure attributes. A new value is written only when the
				// computed position stays below the free space left on the line.
				if (direction == 2) {
					if (format.isHidden(cellRef)) {
						measure *= scale;
					}
					float titleEnd = ceilToMultiple(oldLeftIndentOfNext, gap);
					float contentEnd = ceilToMultiple(oldLeftIndentOfNext + measure, gap);
					if (format.isMeasureFlagged(cellRef)) {
						freeSpace *= scale;
					}
					if (contentEnd < computeFreeSpace(editor, current, freeSpace)) {
						format.setMeasure(attr, titleEnd);
					}
				} else if (direction == 0) {
					float contentEnd = ceilToMultiple(oldLeftIndentOfNext, gap);
					if (format.isMeasureFlagged(cellRef)) {
						freeSpace *= scale;
					}
					if (contentEnd < computeFreeSpace(editor, current, freeSpace)) {
						format.setMeasure(attr, contentEnd);
					}
				} else {
					float contentEnd = ceilToMultiple(oldLeftIndentOfNext, gap);
					float delta = contentEnd - oldLeftIndentOfNext;
					if (format.isMeasureFlagged(cellRef)) {
						freeSpace *= scale;
					}
					if (format.isHidden(cellRef)) {
						measure *= scale;
					}
					float freeSpacePart = computeFreeSpace(editor, current, freeSpace);
					if (oldLeftIndentOfNext + measure + delta < freeSpacePart) {
						format.setMeasure(attr, contentEnd);
					} else if (contentEnd < freeSpacePart) {
						format.setMeasure(attr, contentEnd);
						format.setDirection(attr, 1);
						format.setSignedMeasure(attr, measure - delta);
					}
				}
	
				// Each run gets the attributes over its own span [s, e), not over the whole
				// selection.
				model.setAttributes(s, e - s, attr);
				// The loop also stops when getRunAt returns null, so a range past the last run
				// ends cleanly.
				if (e >= end || e >= cellEnd) {
					break;
				}
				current = e;
			}
		} else {
			AttributeSet2 attr = new AttributeSet2();
			if (direction == 0) {
				if (firstLineOnly) {
					float lineIndent = format.getMeasure(cellRef);
					if (format.hasFlagBit(cellRef)) {
						lineIndent *= scale;
					}
					float freeSpace = format.getMeasureB(cellRef);
					if (format.isMeasureFlagged(cellRef)) {
						freeSpace *= scale;
					}
					if (direction == 0) {
						float dist = computeFreeSpace(editor, start, freeSpace);
						if (ceilToMultiple(lineIndent, gap) < dist) {
							format.setMeasure(attr, ceilToMultiple(lineIndent, gap));
						}
					} else {
						float final_position = ceilToMultiple(lineIndent, gap);
						float max_position = lineIndent + measure;
						// If rounding would pass the content end, the start is clamped to that end
						// and the signed measure is reset to 0.
						if (final_position > max_position) {
							format.setMeasure(attr, max_position);
							format.setDirection(attr, 0);
							format.setSignedMeasure(attr, 0F);
						} else {
							format.setMeasure(attr, final_position);
							format.setDirection(attr, direction);
							format.setSignedMeasure(attr, measure - (final_position - lineIndent));
						}
					}
				} else {
					float lineIndent = format.getMeasure(cellRef);
					float contentEnd = ceilToMultiple(lineIndent + measure, gap);
					float freeSpace = format.getMeasureB(cellRef);
					if (format.isMeasureFlagged(cellRef)) {
						freeSpace *= scale;
					}
					if (contentEnd < computeFreeSpace(editor, start, freeSpace)) {
						format.setDirection(attr, 1);
						format.setSignedMeasure(attr, contentEnd - lineIndent + measure);
					}
				}
			} else if (direction == 1) {
				float lineIndent = format.getMeasure(cellRef);
				if (format.hasFlagBit(cellRef)) {
					lineIndent *= scale;
				}
				float freeSpace = format.getMeasureB(cellRef);
				if (format.isMeasureFlagged(cellRef)) {
					freeSpace *= scale;
				}
				if (isMultiple(lineIndent + measure, gap)) {
					float contentEnd = ceilToMultiple(lineIndent, gap);
					float freeSpacePart = computeFreeSpace(editor, start, freeSpace);
					float delta = contentEnd - lineIndent;
					if (lineIndent + measure + delta > freeSpacePart) {
						if (contentEnd < lineIndent + measure) {
							format.setMeasure(attr, contentEnd);
							format.setSignedMeasure(attr, measure - delta);
						}
					} else {
						format.setMeasure(attr, contentEnd);
					}
				} else if (sameGridCell(lineIndent, lineIndent + measure, gap)) {
					float freeSpacePart = computeFreeSpace(editor, start, freeSpace);
					float contentEnd = ceilToMultiple(lineIndent + measure, gap);
					if (contentEnd < freeSpacePart) {
						format.setDirection(attr, 1);
						format.setSignedMeasure(attr, measure + contentEnd - lineIndent - measure);
					}
				} else {
					float contentEnd = ceilToMultiple(lineIndent, gap);
					float freeSpacePart = computeFreeSpace(editor, start, freeSpace);
					float delta = contentEnd - lineIndent;
					if (lineIndent + measure + delta > freeSpacePart) {
						if (contentEnd < lineIndent + measure) {
							format.setMeasure(attr, contentEnd);
							format.setSignedMeasure(attr, measure - delta);
						}
					} else {
						format.setMeasure(attr, contentEnd);
					}
				}
			} else {
				float lineIndent = format.getMeasure(cellRef);
				if (format.hasFlagBit(cellRef)) {
					lineIndent *= scale;
				}
				// Here the start is either moved to the content end with direction 0, or snapped
				// up to the grid with direction 2. The signed measure loses whatever the start
				// gained.
				if (spansSameGrid(lineIndent, lineIndent + measure, gap)) {
					format.setSignedMeasure(attr, 0F);
					format.setDirection(attr, 0);
					format.setMeasure(attr, lineIndent + measure);
				} else {
					float contentEnd = ceilToMultiple(lineIndent, gap);
					format.setSignedMeasure(attr, measure - (contentEnd - lineIndent));
					format.setDirection(attr, 2);
					format.setMeasure(attr, contentEnd);
				}
			}
			// For a caret with no selection, a length of 1 is used, so the attributes still land
			// on the paragraph under the caret.
			model.setAttributes(start, end == start ? 1L : end - start, attr);
		}
		if (EditorHelper.isInputAllowed(editor)) {
			ActionLogger.logAction(editor);
		}
		return "自动套用格式";
	}
	
	public static String decreaseIndent(TextEditor editor, long begin, long end) {
		long[] ranges = new long[4];
		ranges[0] = 1L;
		ranges[2] = begin;
		ranges[3] = end;
		if (ListNumbering.toggleListFormatRanges(editor, true, ranges)) {
			editor.endEdit();
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logAction(editor);
			}
			return "减少缩进";
		}
		DocumentModel model = editor.getModel();
		// With a caret only and an aligned position, a grid round-up alone is enough. Nothing else
		// is touched.
		if (begin == end && isRangeAligned(editor, begin) && roundUpToGrid(model, begin)) {
			editor.endEdit();
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logCaretEnd(editor);
			}
			return "自动套用格式";
		}
		// A selection that does not begin at the start of its run is left unchanged, and null is
		// returned.
		TextRun run = model.getRunAt(begin);
		if (begin == run.getStart(model)) {
			if (end <= run.getEnd(model)) {
				if (roundUpToGrid(model, begin)) {
					editor.endEdit();
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return "自动套用格式";
				}
			} else if (alignRange(model, begin, end)) {
				editor.endEdit();
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return "自动套用格式";
			}
		}
		// null means no indent change was made. Callers must handle that case.
		return null;
	}
	
	protected void performAction(TextEditor editor) {
		// Inside a table, the key only marks the selection, and this happens before any edit is
		// begun.
		if (TableEditUtil.isInTable(editor)) {
			SelectionUtil.markSelection(editor, false);
			return;
		}
		if (editor instanceof DocumentPane) {
			if (!DocumentGuard.allows((DocumentPane) editor)) {
				return;
			}
		}

		// The edit is opened before any model change, so that endEdit can group the changes that
		// follow.
		editor.beginEdit();
		editor.refresh();

		DocumentModel model = editor.getModel();
		// View type 1 promotes outline levels instead of changing indents.
		if (editor.getViewType() == 1) {
			ParagraphUtil.applyLevelToRanges(editor, editor.getSelectedRanges(), 1, true, false);
			editor.endEdit();
			editor.setStatusText("提升大纲级别");
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logCaretEnd(editor);
			}
			return;
		}

		IShapeMediator mediator = editor.getMediator();
		ISolidObject[] selection = (mediator == null) ? null : mediator.getSelectedObjects();
		// Only selection[0] decides this. A non-null selection is assumed to have at least one
		// element.
		if (selection != null && !mediator.getView().isEditing() && isLayoutSelectable(selection[0])) {
			focusPreviousShape(editor, mediator);
			return;
		}
		
		long[] range = editor.getSelectionArray();
		long pos = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		if (range == null) {
			range = new long[] {1L, 0L, pos, end};
		}
		long[] cursor = editor.getCaretState().getRangeArray();
		if (cursor == null) {
			if (ObjectHandler.isCursorObject(model, pos)) {
				ShapeNode node = ShapeLocator.getShapeNode(pos, model);
				PageLayout page = node.getPageLayoutAt(pos, model);
				moveSelectionUp(editor, node, page);
				return;
			}
		} else {
			// States 0 and 1 collapse the caret to cursor[0]. State 2 either moves up out of the
			// shape or selects the page range. The end of that range is page end minus 1.
			int state = ObjectHandler.getCursorState(model, cursor[0], cursor[1]);
			switch (state) {
			case 0:
			case 1:
				editor.getCaretState().setCursorPosition(cursor[0]);
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			case 2: {
				ShapeNode node = ShapeLocator.getShapeNode(cursor[0], model);
				PageLayout page = node.getPageLayoutAt(cursor[0], model);
				// A two-element cursor that already ends inside the page moves the selection up
				// instead of reselecting the page.
				if (cursor.length == 2 && page.getEndValue() >= cursor[1]) {
					moveSelectionUp(editor, node, page);
					return;
				}
				editor.getCaretState().setCursorPosition(page.getStartValue());
				editor.getCaretState().setSelectionEnd(page.getEndValue() - 1L);
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			default:
				break;
			}
		}
		
		ShapeController sc = (ShapeController) application.getController();
		ISolidObject leader = (sc == null) ? null : sc.getCurrentCanvas();
		boolean forTable = (leader != null && leader.isJalsaLio() && !this.application.getOptions().isJalsaLioEnabled());
		// The current suspension flag is saved so that the finally block restores it on every
		// return path below.
		boolean suspended = model.isLayoutSuspended();
		try {
			// Layout is resumed only for a JalsaLio canvas whose JalsaLio option is off while
			// layoutMode is 1.
			if (forTable && this.application.layoutMode == 1) {
				model.setLayoutSuspended(false);
			}
			
			if (!ShapeLayoutUtil.canInsert(application)) {
				SelectionUtil.insertString("\t", editor, true);
				editor.setStatusText("插入制表符");
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			
			if (!EditorHelper.isEditableType(editor.getObjectType()) && editor.getObjectType() != 12) {
				SelectionUtil.insertString("\t", editor, true);
				editor.setStatusText("插入制表符");
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			
			// 段首为换行、回车、垂直制表或制表符时直接插入制表符
			boolean tabTable = true;
			LayoutNode current = LayoutUtils.getLayoutNode(editor, pos, false);
			if (current != null) {
				char first = model.charAt(current.getStart(model));
				if (first == '\n' || first == '\r' || first == 0x0B || first == '\t')
					tabTable = false;
			}
			// Collapsed selection: list toggle first, then a tab insert, then a grid round-up.
			if (range[2] == range[3]) {
				if (isRangeAligned(editor, range[2])) {
					boolean jalsaLio = false;
					if (leader != null && leader.isJalsaLio()) {
						JalsaLioShape jalsaLioShape = (JalsaLioShape) leader;
						ISolidObject[] selectedObjects = sc.getSelectedObjects();
						// When the JalsaLio command runner handles the key, nothing else runs. It
						// assumes that sc has at least one selected object.
						if (CommandRunner.getRunner(application).runWithObject(jalsaLioShape, selectedObjects[0], true)) {
							return;
						}
					}
					if (ListNumbering.toggleListFormat(editor, true)) {
						editor.setStatusText("减少缩进");
						editor.endEdit();
						return;
					}
					if (!tabTable) {
						SelectionUtil.insertString("\t", editor, true);
						if (leader != null && leader.isJalsaLio()) {
							// Command 12 runs after each tab insertion inside JalsaLio.
							CommandRunner.runCommand(application, 12, true);
						}
						editor.setStatusText("插入制表符");
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
						return;
					}
					if (roundUpToGrid(model, pos)) {
						editor.setStatusText("自动套用格式");
						editor.endEdit();
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
					}
					return;
				}
				if (!tabTable) {
					SelectionUtil.insertString("\t", editor, true);
					if (leader != null && leader.isJalsaLio()) {
						CommandRunner.runCommand(application, 12, true);
					}
					editor.setStatusText("插入制表符");
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
				// A caret at the very start of a layout node indents the paragraph and then moves
				// the caret to the start of the next node's parent, or to its linked node when
				// there is one.
				if (pos == LayoutUtils.getLayoutNode(editor, pos, false).getStart(model)) {
					if (indentParagraph(model, pos)) {
						editor.endEdit();
						LayoutNode node = LayoutUtils.getNextLayoutNode(editor, pos, false);
						if (node != null) {
							node = node.getParentNode();
							if (node != null) {
								if (node.getLinkedNode() != null) {
									editor.getCaretState().setCursorPosition(node.getLinkedNode().getStart(model));
								} else {
									editor.getCaretState().setCursorPosition(node.getStart(model));
								}
							}
						}
						editor.setStatusText("自动套用格式");
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
					}
					return;
				}
				SelectionUtil.insertString("\t", editor, true);
				if (leader != null && leader.isJalsaLio()) {
					CommandRunner.runCommand(application, 12, true);
				}
				editor.setStatusText("插入制表符");
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			if (ListNumbering.toggleListFormat(editor, true)) {
				editor.setStatusText("减少缩进");
				editor.endEdit();
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			if (!tabTable) {
				SelectionUtil.insertString("\t", editor, true);
				if (leader != null && leader.isJalsaLio()) {
					CommandRunner.runCommand(application, 12, true);
				}
				editor.setStatusText("插入制表符");
				if (EditorHelper.isInputAllowed(editor)) {
					ActionLogger.logCaretEnd(editor);
				}
				return;
			}
			// This return is inside the try block, so the layout suspension flag is still
			// restored.
			if (mediator == null) return;
			boolean needIndent = true;
			// When shapes are selected, the selected text is not removed.
			if (mediator.getSelectedObjects() != null) {
				needIndent = false;
			}
			long start = editor.getSelectionStart();
			long selectionEnd = editor.getSelectionEnd();
			TextRun run = model.getRunAt(start);
			if (start == run.getStart(model)) {
				current = LayoutUtils.getLayoutNode(editor, pos, false);
				if (current == null) return;

				if (current.getEnd(model) >= selectionEnd) {
					boolean lineEnd = false;
					long length = run.getEnd(model);
					// A selection that ends at the run end, or one character before it, counts as
					// reaching the line end. The text is then kept and the caret is not moved.
					if (selectionEnd == length || selectionEnd == length - 1L) {
						lineEnd = true;
						needIndent = false;
					}
					// The selected text is removed before rounding, so rounding acts on what
					// remains.
					if (needIndent) editor.removeRange(start, selectionEnd - start);
					
					roundUpToGrid(model, pos);
					editor.endEdit();
					
					if (!lineEnd) editor.getCaretState().setCursorPosition(start);
					editor.setStatusText("自动套用格式");
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
				if (selectionEnd <= run.getEnd(model)) {
					if (roundUpToGrid(model, pos)) {
						editor.endEdit();
						editor.getCaretState().setCursorPosition(start);
						editor.setStatusText("自动套用格式");
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
					}
					return;
				}
				if (alignRange(model, start, selectionEnd)) {
					editor.setStatusText("自动套用格式");
					editor.endEdit();
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
				}
				return;
			}
			current = LayoutUtils.getLayoutNode(editor, start, false);
			// blockFlagN also allows a start that is not at the node start. If none of the
			// branches below applies, it still closes the edit without inserting a tab.
			if (current != null && (start == current.getStart(model) || DocumentViewUtils.blockFlagN)) {
				if (selectionEnd < current.getEnd(model)) {
					// The selection lies inside one node, so it is deleted. Rounding is then
					// applied and relayout is requested.
					editor.removeRange(start, selectionEnd - start);
					roundUpToGrid(model, pos);
					editor.endEdit();
					
					LayoutNode node = LayoutUtils.getNextLayoutNode(editor, start, false);
					if (node != null) {
						node = node.getParentNode();
						if (node != null) {
							if (node.getLinkedNode() != null) {
								editor.getCaretState().setCursorPosition(node.getLinkedNode().getStart(model));
							} else {
								editor.getCaretState().setCursorPosition(node.getStart(model));
							}
						}
					}
					setRelayoutFlag(true);
					editor.setStatusText("自动套用格式");
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
				if (selectionEnd < run.getEnd(model)) {
					if (roundUpToGrid(model, pos)) {
						editor.setStatusText("自动套用格式");
						editor.endEdit();
						setRelayoutFlag(true);
						if (EditorHelper.isInputAllowed(editor)) {
							ActionLogger.logCaretEnd(editor);
						}
					}
					return;
				}
				if (alignRange(model, start, selectionEnd)) {
					editor.setStatusText("自动套用格式");
					editor.endEdit();
					setRelayoutFlag(true);
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
				if (DocumentViewUtils.blockFlagN) {
					editor.setStatusText("自动套用格式");
					editor.endEdit();
					setRelayoutFlag(true);
					if (EditorHelper.isInputAllowed(editor)) {
						ActionLogger.logCaretEnd(editor);
					}
					return;
				}
			}
			// Fallback: when no indent rule applied, a tab is inserted.
			SelectionUtil.insertString("\t", editor, true);
			editor.setStatusText("插入制表符");
			if (EditorHelper.isInputAllowed(editor)) {
				ActionLogger.logCaretEnd(editor);
			}
		} finally {
			model.setLayoutSuspended(suspended);
		}
	}
	
	/**
	 * null gives false. Any object is selectable unless it has layout type 6 and is also a layout
	 * object.
	 */
	protected boolean isLayoutSelectable(ISolidObject selection) {
		return (selection == null) ? false : (selection.getLayoutType() != 6 || !LayoutTypeHelper.isLayoutObject(selection));
	}
}
