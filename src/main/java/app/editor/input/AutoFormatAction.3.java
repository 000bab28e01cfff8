package app.editor.input;

import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.config.RenderConfig;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.shape.ShapeLookup;
import app.doc.shape.region.Region;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.embed.view.EmbeddedEditor;
import app.editor.layout.LayoutUtil;
import app.editor.layout.PageView;
import app.editor.model.DocumentFlags;
import app.comment.nav.CommentSorter;
import app.editor.model.contentcontrol.ContentControlGuard;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.editor.model.note.NoteHandler;
import app.editor.model.region.RegionEditing;
import app.editor.model.region.RegionHandler;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.editor.model.span.SpanHandler;
import app.style2.TextEditUtil;
import app.editor.text.TextRangeUtil;
import sheet.edit.UndoManager2;
import app.model.doc.api.CaretState;
import app.model.doc.api.DocumentController;
import app.model.doc.core.CellRef;
import app.model.doc.core.DocumentModel;
import app.model.doc.core.EditorModelEvent;
import app.model.doc.core.TextRun;
import app.model.doc.layout.LayoutNode;
import app.model.table.core.TableModel;
import app.ops.record.macro.ActionLogger;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.layout4.CommandRunner;
import app.shape.edit.ShapeController;
import app.shape.JalsaLioShape;
import app.text.field.FieldMarkers;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

/**
 * 文本编辑命令Action
 */
public class AutoFormatAction extends EAction implements DocumentController, Runnable {
	
	private AppContext2 application;
	
	protected int commandId;
	
	/**
	 * 按命令号执行编辑操作
	 */
	protected void dispatch(ActionEvent event, TextEditor editor) {
		DocumentModel document = editor.getDocumentModel();
		CellFormat format = document.getFormat();
		switch (commandId) {
			case 8: {
				// 删除前一字
				editor.commitPending();
				editor.beginCommand();
				long start = editor.getSelectionStart();
				// A zero mask means the caret is in main body text; elsewhere the previous
				// character must pass the range-deletable check instead of the area-start check.
				if (TextEditUtil.maskOf(start) == 0L) {
					// Backspace at the very start of a text area has nothing before it to delete,
					// so the command ends without touching the document.
					if (start == document.getAreaStart(start)) {
						return;
					}
				} else if (!TextRangeUtil.isRangeDeletable(document, start - 1L, 1L)) {
					return;
				}
				CellRef cellRef = document.getCellAt(start - 1L).getRef();
				if (!format.isProtected(cellRef) && format.getLockCount(cellRef) <= 0) {
					if (editor.getShapeMediator() != null && format.isShapeAnchor(cellRef)) {
						return;
					}
					if (format.getRevisionLevel(cellRef) > 0 && format.getRevisionType(cellRef) != 2) {
						return;
					}
					SpanHandler spanHandler = (SpanHandler) editor.getDocumentModel().getHandler(4);
					// If resolving the span from the previous character lands back on the caret,
					// the character before it belongs to a span that is not removed here; the
					// command just breaks out.
					if (spanHandler.resolveSpan(start, start - 1L, spanHandler.findSpanStart(start, start - 1L)) == start) {
						break;
					}
					// The delete may cover more than one character, so the range runs from
					// deleteStart up to the caret, not just start - 1.
					long deleteStart = SelectionUtil.findDeleteStart(editor, start - 1L);
					if (editor.checkRange(deleteStart, start - deleteStart) == 1) {
						return;
					}
					ShapeController shapeController = (ShapeController) application.getShapeMediator();
					ISolidObject object = shapeController == null ? null : shapeController.getCurrentCanvas();
					boolean inJalsaLio = object != null && object.isJalsaLio();
					boolean jalsaLioFlag = document.getJalsaLioFlag();
					// Inside a JalsaLio canvas the document's JalsaLio flag is cleared for the
					// edit; the finally block restores the saved value even when a guard returns
					// early.
					if (inJalsaLio) {
						document.setJalsaLioFlag(false);
					}
					try {
						// 删除范围是否跨越或等于整个文本段
						boolean runBoundary = false;
						TextRun run = document.getRunAt(deleteStart);
						// runBoundary is true when the deleted range starts and ends in different
						// text runs, or exactly covers one run; only then is the side panel
						// refreshed afterwards.
						if (run != (start == deleteStart ? run : document.getRunAt(start - 1L))
								|| deleteStart == run.getStartOffset(document) && start == run.getEndOffset(document)) {
							runBoundary = true;
						}
						if (ContentControlGuard.isProtectedRange(editor, deleteStart, start, false)) {
							return;
						}
						SdtController controller = ContentControls.getController(document);
						if ((controller == null ? null : controller.findAt(start - 1L, true)) != null) {
							return;
						}
						TableModel table = TableHelper.findTableAt(start, document);
						// A caret sitting on a table row's end position is not allowed to delete
						// backwards into the row.
						if (table != null && table.getRowAt(start, document).getEndPosition() == start) {
							return;
						}
						editor.deleteRange(deleteStart, start - deleteStart, true, false);
						// A marker is placed at deleteStart before updating content controls,
						// because that update can shift positions; the marker gives the caret's
						// true position afterwards, and it is removed so markers do not pile up.
						int marker = document.getPieceTable().addMarker(deleteStart, false);
						ContentControls.update(document, deleteStart);
						long newPos = document.getPieceTable().getMarkerPosition(marker);
						document.getPieceTable().removeMarker(marker);
						editor.endCommand();
						// Field markers next to the edited range are refreshed after endCommand,
						// so the refresh sees the text as it is once deleted.
						if (FieldMarkers.isMarkerAt(document, start + 1L)) {
							FieldMarkers.refreshMarker(editor, start + 1L, true);
						}
						if (start > 1L && FieldMarkers.isMarkerAt(document, newPos - 1L)) {
							FieldMarkers.refreshMarker(editor, newPos - 1L, false);
						}
						editor.getCaret().setPosition(newPos);
						if (runBoundary && editor instanceof DocumentPane && ((DocumentPane) editor).hasSidePanel()) {
							((DocumentPane) editor).getSidePanel().refresh();
							((DocumentPane) editor).getSidePanel().updateRange(editor.getSelectionStart(), editor.getSelectionStart());
						}
					} finally {
						if (inJalsaLio) {
							document.setJalsaLioFlag(jalsaLioFlag);
						}
					}
					editor.recordAction("\u5220\u9664\u524d\u4e00\u5b57");
					DocumentViewUtils.refreshAfterEdit(editor);
					if (EditorHelper.isMacroRecording(editor)) {
						ActionLogger.recordDeletePrevious(editor);
					}
					CommandRunner.updateState(application, 12, true);
					break;
				}
				// Reached when the cell is protected or still has locks; nothing is deleted.
				return;
			}
			case 9:
				// 制表符
				editor.commitPending();
				editor.beginCommand();
				// Insert mode 0 inserts a tab through insertTab; mode 1 inserts a literal tab
				// character and records it for undo and macros; any other mode does nothing.
				if (editor.getInsertMode() == 0) {
					insertTab(editor);
					break;
				}
				if (editor.getInsertMode() == 1) {
					SelectionUtil.insertStringAt("\t", editor, true);
					editor.recordAction("\u63d2\u5165\u5236\u8868\u7b26");
					if (EditorHelper.isMacroRecording(editor)) {
						ActionLogger.recordTab(editor);
					}
				}
				break;
			case 10: {
				// 插入分页符
				if (!application.getSettings().isEnabled(105)) {
					return;
				}
				editor.beginCommand();
				// A page break may only be inserted when the caret's mask is zero, meaning in main
				// body text.
				if (TextEditUtil.maskOf(editor.getCaret().getDot()) != 0L) {
					editor.endCommand();
					return;
				}
				if (BorderResolver.isBlockedAt(editor, editor.getSelectionStart())) {
					editor.endCommand();
					return;
				}
				editor.commitPending();
				long[] ranges = editor.getSelectedRanges();
				// ranges[0] holds the number of selected ranges; a selection of more than one
				// range is refused.
				if (ranges != null && ranges[0] > 1L) {
					return;
				}
				if (ContentControlGuard.blocksInsert(editor, editor.getRangeArray(), 1)) {
					return;
				}
				boolean removeSelection = true;
				if (ranges != null) {
					IShapeMediator mediator = editor.getShapeMediator();
					if (mediator != null && mediator.getSelectedObjects() != null) {
						ISolidObject[] selectedObjects = mediator.getSelectedObjects();
						if (selectedObjects != null && selectedObjects.length == 1) {
							// A single selected object whose layout type is not 5 blocks the break
							// if it is of type 1 or 7; otherwise the selection is kept here and
							// the object is removed further down.
							byte layoutType = selectedObjects[0].getLayoutType();
							int objectType = selectedObjects[0].getObjectType();
							if (layoutType != 5) {
								if (objectType == 1 || objectType == 7) {
									editor.endCommand();
									return;
								}
								removeSelection = false;
							}
						}
					}
				}
				long start = editor.getSelectionStart();
				long end = editor.getSelectionEnd();
				TableModel table = TableHelper.getTableAt(start, document);
				TableModel endTable = TableHelper.findInnermostTable(document, end);
				boolean atTableEnd = false;
				// When the selection ends exactly at a table's end, end is pulled back one
				// position and a paragraph mark is added after the break further down.
				if (endTable != null && end == endTable.getEndPosition()) {
					end -= 1L;
					atTableEnd = true;
				}
				// 所在单元格的合并状态
				boolean merged = false;
				// A merge state above 1 also means the break needs an extra paragraph mark after
				// it.
				if (format.getMergeState(document.getCellAt(end)) > 1) {
					merged = true;
				}
				if (removeSelection && start != end && table == null) {
					editor.removeRange(start, end - start);
				}
				// Inside a table the break goes at the table's own insert position, not at the
				// caret.
				if (table != null) {
					// 表格中插入分页符
					long insertPos = table.getInsertPosition(editor, document, start, true);
					if (insertPos < DocumentViewUtils.getLowerBound(document, insertPos)) {
						return;
					}
					if (!editor.canEditRange(insertPos, 1L)) {
						return;
					}
					boolean needRemove = false;
					long[] cells = BorderResolver.getSelectedCells(editor);
					if (cells != null) {
						int length = cells.length;
						// needRemove is set when the last selected cell boundary sits just past
						// the end of a table, meaning the selection runs out of the table.
						if (TableHelper.findInnermostTable(document, cells[length - 1] - 1L) != null
								&& TableHelper.findInnermostTable(document, cells[length - 1]) == null) {
							needRemove = true;
						}
					}
					if (needRemove && BorderResolver.getArrangeState(editor, (byte) 0) == -1) {
						editor.removeRange(insertPos, end - insertPos);
					}
					document.insertSegment(insertPos, editor.getCaretRef(), 0, -1);
					editor.endCommand();
					editor.getCaret().moveTo(insertPos + 1L, false);
					editor.recordAction("\u63d2\u5165\u5206\u9875\u7b26");
					DocumentViewUtils.refreshAfterEdit(editor);
					if (EditorHelper.isMacroRecording(editor)) {
						ActionLogger.recordPageBreak(editor, 0, 0);
					}
					break;
				}
				if (ranges != null) {
					IShapeMediator mediator = editor.getShapeMediator();
					if (mediator != null && mediator.getSelectedObjects() != null) {
						ISolidObject[] selectedObjects = mediator.getSelectedObjects();
						if (selectedObjects != null && selectedObjects.length == 1) {
							byte layoutType = selectedObjects[0].getLayoutType();
							int objectType = selectedObjects[0].getObjectType();
							if (layoutType != 5) {
								if (objectType == 1 || objectType == 7) {
									editor.endCommand();
									return;
								}
								// 插入前删掉选中的图形
								editor.removeRange(document.getPositionOf(selectedObjects[0].getPositionID()), 1L);
								mediator.deSelectAll();
								editor.getCaret().setTracking(true);
							}
						}
					}
					long caretPos = editor.getSelectionStart();
					if (SelectionUtil.getPositionType(caretPos) != 5) {
						((DocumentPane) editor).exitShapeEditing();
						((DocumentPane) editor).focusText();
					}
					SdtController controller = ContentControls.getController(document);
					if (merged && controller != null) {
						ShapeElement element = controller.findAt(caretPos, true);
						String contentText = element == null ? null : element.getText();
						// When an empty-placeholder content control covers exactly the text from
						// the caret to the selection end, attribute type -9 is applied before
						// inserting.
						if (element != null && contentText != null && contentText.length() + caretPos == end
								&& (controller.getPlaceholderText(element) == null || "".equals(controller.getPlaceholderText(element)))) {
							short[] types = new short[3];
							types[0] = -9;
							editor.applyAttributes(new AttributeSet2(types));
						}
					}
					long breakPos;
					// When the caret is not at an aligned position and the previous character is
					// not a paragraph end, a carriage return is inserted first so the break starts
					// its own paragraph; breakPos moves one place to the right.
					if (!isRangeAligned(editor, caretPos) && !SelectionUtil.isParagraphEnd(editor.getTextRange(caretPos - 1L, 1L).charAt(0))) {
						editor.insertText(caretPos, String.valueOf('\r'), editor.getCaretRef());
						breakPos = caretPos + 1L;
					} else {
						breakPos = caretPos;
					}
					// If the break position cannot be edited, only the carriage return is kept and
					// the caret goes back to its original position.
					if (!editor.canEditRange(breakPos, 0L)) {
						editor.getCaret().setNotifying(false);
						editor.getCaret().moveTo(caretPos, false);
						editor.getCaret().setNotifying(true);
						editor.endCommand();
						editor.recordAction("\u63d2\u5165\u5206\u9875\u7b26");
						DocumentViewUtils.refreshAfterEdit(editor);
						return;
					}
					document.insertSegment(breakPos, editor.getCaretRef(), 0, -1);
					// breakPos is advanced past the added line feed so that the caret lands after
					// it.
					if (atTableEnd || merged) {
						// 段尾补一个回车并清除下划线
						editor.insertText(breakPos + 1L, "\n", editor.getCaretRef());
						AttributeSet2 att = (AttributeSet2) editor.getCurrentStyle();
						format.setUnderline(att, false);
						document.applyStyle(breakPos, 1L, att);
						breakPos += 1L;
					}
					ContentControls.update(document, caretPos);
					editor.endCommand();
					// breakPos + 2 is the first position after the break and the following mark;
					// the marker there is refreshed.
					if (FieldMarkers.isMarkerAt(document, breakPos + 2L)) {
						FieldMarkers.refreshMarker(editor, breakPos + 2L, false);
					}
					if (caretPos > 1L && FieldMarkers.isMarkerAt(document, caretPos - 1L)) {
						FieldMarkers.refreshMarker(editor, caretPos - 1L, false);
					}
					editor.getCaret().setNotifying(false);
					editor.getCaret().moveTo(breakPos + 1L, false);
					editor.getCaret().setNotifying(true);
					editor.recordAction("\u63d2\u5165\u5206\u9875\u7b26");
					DocumentViewUtils.refreshAfterEdit(editor);
				} else {
					long caretPos = editor.getCaret().getPosition();
					long selectionStart = editor.getSelectionStart();
					long pos = caretPos;
					if (editor.getShapeMediator() != null && editor.getShapeMediator().getSelectedObjects() != null) {
						return;
					}
					long breakPos = DocumentViewUtils.snapToShapeStart(editor, pos);
					// A carriage return is added first when a comment sits at the break position,
					// when the previous character is not a paragraph end, or when the paragraph
					// starts before the break while the previous character is in a table.
					if (((CommentSorter) document.getHandler(3)).hasCommentIn(breakPos, breakPos)
							|| !isRangeAligned(editor, breakPos) && !SelectionUtil.isParagraphEnd(editor.getTextRange(breakPos - 1L, 1L).charAt(0))
							|| SelectionUtil.findParagraphStart(editor, breakPos) < breakPos && TableHelper.isInTable(document, breakPos - 1L)) {
						SelectionUtil.insertStringAt(String.valueOf('\r'), editor, false);
						breakPos += 1L;
						caretPos += 1L;
					}
					if (!editor.canEditRange(breakPos, 0L)) {
						return;
					}
					CellRef caretRef = editor.getCaretRef();
					document.insertSegment(breakPos, caretRef, 0, -1);
					// A document that is not a CellRef is treated as a text box; only a
					// non-text-box gets the line feed after the break.
					boolean isTextBox = true;
					if (document instanceof CellRef) {
						isTextBox = format.isTextBox((CellRef) document);
					}
					if (!isTextBox) {
						editor.insertText(breakPos + 1L, "\n", caretRef);
						short[] types = new short[3];
						types[0] = -9;
						document.applyStyle(breakPos, 1L, new AttributeSet2(types));
					}
					long markPos;
					if (!isTextBox) {
						// For example, a break at 10 followed by a line feed at 11 puts the caret
						// at 12; in a text box it goes just after the original caret.
						markPos = breakPos + 2L;
					} else {
						markPos = caretPos + 1L;
					}
					int marker = document.getPieceTable().addMarker(markPos, false);
					ContentControls.update(document, markPos);
					long newPos = document.getPieceTable().getMarkerPosition(marker);
					document.getPieceTable().removeMarker(marker);
					editor.endCommand();
					if (FieldMarkers.isMarkerAt(document, newPos + 1L)) {
						FieldMarkers.refreshMarker(editor, newPos + 1L, false);
					}
					if (selectionStart > 1L && FieldMarkers.isMarkerAt(document, selectionStart - 1L)) {
						FieldMarkers.refreshMarker(editor, selectionStart - 1L, false);
					}
					editor.getCaret().setNotifying(false);
					editor.getCaret().moveTo(newPos, false);
					editor.getCaret().setNotifying(true);
					editor.recordAction("\u63d2\u5165\u5206\u9875\u7b26");
					DocumentViewUtils.refreshAfterEdit(editor);
				}
				if (EditorHelper.isMacroRecording(editor)) {
					ActionLogger.recordPageBreak(editor, 0, 0);
				}
				break;
			}
			case 32:
				editor.getDispatch().endInput(editor, editor.getSelectedRanges());
				break;
			case 33: {
				// 移到上一页
				if (RegionEditing.isPageScrollMode(editor)) {
					SelectionUtil.scrollView(editor, false);
					return;
				}
				CaretState caret = editor.getCaret();
				long pos = caret.getPosition();
				boolean shapeSelected = false;
				if (SelectionUtil.hasShapeSelection(editor)) {
					shapeSelected = true;
					// This mask value marks a position inside a shape; navigation then starts from
					// the shape's anchor in the text.
					if (TextEditUtil.maskOf(pos) == 5764607523034234880L) {
						ISolidObject object = ShapeLookup.findShape(editor.getDocumentModel(), pos);
						if (object != null) {
							pos = ShapeLayoutUtil.getPositionOf(editor.getDocumentModel(), object);
						}
					}
				}
				PageView page = LayoutUtil.findPageAt(editor, pos);
				if (page != null) {
					// Moves to the previous layout node when there is one, otherwise to the start
					// of the page itself; a negative page position means none, so nothing moves.
					LayoutNode node = page.getPreviousNode();
					if (node != null) {
						long target = node.getPosition(document);
						if (shapeSelected) {
							ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
							((DocumentPane) editor).exitShapeEditing();
							shapeEditor.deSelectAll();
						}
						caret.setPosition(target);
						DocumentViewUtils.ensureCaretFocus(editor);
						if (EditorHelper.isMacroRecording(editor)) {
							ActionLogger.recordNavigation(editor, 33, 0);
						}
						DocumentViewUtils.scrollToCaret(editor);
						break;
					}
					long target = page.getPosition(document);
					if (target >= 0L) {
						if (shapeSelected) {
							ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
							((DocumentPane) editor).exitShapeEditing();
							shapeEditor.deSelectAll();
						}
						caret.setPosition(target);
						if (EditorHelper.isMacroRecording(editor)) {
							ActionLogger.recordNavigation(editor, 33, 0);
						}
						DocumentViewUtils.scrollToCaret(editor);
					}
				}
				break;
			}
			case 34: {
				// 移到下一页
				if (RegionEditing.isPageScrollMode(editor)) {
					SelectionUtil.scrollView(editor, true);
					return;
				}
				CaretState caret = editor.getCaret();
				long pos = caret.getPosition();
				boolean shapeSelected = false;
				if (SelectionUtil.hasShapeSelection(editor)) {
					shapeSelected = true;
					if (TextEditUtil.maskOf(pos) == 5764607523034234880L) {
						ISolidObject object = ShapeLookup.findShape(editor.getDocumentModel(), pos);
						if (object != null) {
							pos = ShapeLayoutUtil.getPositionOf(editor.getDocumentModel(), object);
						}
					}
				}
				PageView page = LayoutUtil.findPageAt(editor, pos);
				if (page != null) {
					LayoutNode node = page.getNextNode();
					if (node != null) {
						long target = node.getPosition(document);
						if (shapeSelected) {
							((ShapeEditor) editor.getShapeMediator()).deSelectAll();
						}
						caret.setPosition(target);
						// Shape editing is left unless the new position is of type 5.
						if (SelectionUtil.getPositionType(target) != 5) {
							((DocumentPane) editor).exitShapeEditing();
						}
						DocumentViewUtils.ensureCaretFocus(editor);
						if (EditorHelper.isMacroRecording(editor)) {
							ActionLogger.recordNavigation(editor, 34, 0);
						}
						DocumentViewUtils.scrollToCaret(editor);
						break;
					}
					long target = page.getPosition(document);
					if (target >= 0L) {
						if (shapeSelected) {
							((ShapeEditor) editor.getShapeMediator()).deSelectAll();
							if (SelectionUtil.getPositionType(target) != 5) {
								((DocumentPane) editor).exitShapeEditing();
							}
						}
						caret.setPosition(target);
						if (EditorHelper.isMacroRecording(editor)) {
							ActionLogger.recordNavigation(editor, 34, 0);
						}
						DocumentViewUtils.scrollToCaret(editor);
					}
				}
				break;
			}
			case 35:
				handleArrowKey(editor, 35, false);
				break;
			case 36:
				handleArrowKey(editor, 36, false);
				break;
			case 37:
				handleArrowKey(editor, 37, false);
				break;
			case 38:
				handleArrowKey(editor, 38, false);
				break;
			case 39:
				handleArrowKey(editor, 39, false);
				break;
			case 40:
				handleArrowKey(editor, 40, false);
				break;
			case 45:
				if (SelectionUtil.isUndoLocked(editor.getMode())) {
					return;
				}
				editor.getDispatch().undo(editor, true);
				break;
			case 48: {
				// 打开或关闭
				editor.commitPending();
				editor.beginCommand();
				// size is the fixed value being toggled: a run not already at 12 is set to 12, and
				// text that is already all 12 is set to 0.
				new AttributeSet2();
				float size = 12.0F;
				long[] range = editor.getSelectedRanges();
				AttributeSet2 expect;
				float newSize;
				if (range != null) {
					float result = 0.0F;
					// Range pairs start at index 2: range[2*i] and range[2*i+1] give the start and
					// end of range i, for i from 1 to range[0].
					outer: for (int i = 1; i <= range[0]; i++) {
						long rangeStart = range[i * 2];
						long rangeEnd = range[i * 2 + 1];
						TextRun text = document.getRunAt(rangeStart);
						text.getStartOffset(document);
						long runEnd = text.getEndOffset(document);
						if (rangeEnd > runEnd) {
							long pos = rangeStart;
							// For a range spanning several runs, each run is checked in turn; the
							// first run that is not at size 12 sets the result to 12 and ends the
							// search.
							while (true) {
								if (format.getSizeValue(editor.getStyleAt(pos)) != size) {
									result = size;
								} else {
									long previousEnd = runEnd;
									TextRun next = document.getRunAt(runEnd);
									if (next != null) {
										long nextStart = next.getStartOffset(document);
										runEnd = next.getEndOffset(document);
										pos = nextStart;
										if (rangeEnd > previousEnd) {
											continue;
										}
									}
								}
								if (result == size) {
									break outer;
								}
								break;
							}
						} else if (format.getSizeValue(editor.getStyleAt(rangeStart)) != size) {
							result = size;
							break;
						}
					}
					newSize = result;
					AttributeSet2 att = new AttributeSet2();
					format.setSizeValue(att, result);
					expect = att;
					editor.getDispatch().applyToRanges(editor, range, att);
				} else {
					TextRun text = document.getRunAt(editor.getCaret().getPosition());
					long s = text.getStartOffset(document);
					long e = text.getEndOffset(document);
					float result = format.getSizeValue(editor.getCurrentStyle()) == size ? 0.0F : size;
					AttributeSet2 att = new AttributeSet2();
					format.setSizeValue(att, result);
					expect = att;
					IShapeMediator sm = application.getShapeMediator();
					ISolidObject sc = sm == null ? null : sm.getCurrentCanvas();
					boolean desktopDocument = sc != null && sc.isJalsaLio() && !application.getWorkspace().isPrintable();
					boolean isJalsaLio = document.getJalsaLioFlag();
					try {
						// The JalsaLio flag is only cleared while in edit mode 1 on a
						// non-printable workspace; the finally block always restores it.
						if (desktopDocument && application.editMode == 1) {
							document.setJalsaLioFlag(false);
						}
						document.applyStyle(s, e - s, att);
					} finally {
						document.setJalsaLioFlag(isJalsaLio);
					}
					newSize = result;
				}
				editor.recordAction("\u6253\u5f00\u6216\u5173\u95ed");
				editor.endCommand();
				DocumentViewUtils.updateStyleState(editor, expect);
				if (EditorHelper.isMacroRecording(editor)) {
					ActionLogger.recordToggleSize(editor, newSize);
				}
				break;
			}
			case 51:
				editor.getDispatch().find(editor, editor.getSelectionStart(), editor.getSelectionEnd(), true);
				break;
			case 52:
				editor.getDispatch().find(editor, editor.getSelectionStart(), editor.getSelectionEnd(), false);
				break;
			case 54:
				editor.getDispatch().replace(editor, editor.getSelectionStart(), editor.getSelectionEnd());
				break;
			case 65: {
				editor.getDispatch().resetSelection(editor);
				CaretState caret = editor.getCaret();
				Rectangle rectangle = editor.getLayoutView().modelToView(caret.getPosition(), caret.getBias());
				if (rectangle != null) {
					caret.setMagicPosition(new Point(rectangle.x, rectangle.y));
				}
				break;
			}
			case 67:
				// Cut is allowed outside locked, protected, form and review modes, or anywhere
				// when setting 21 is on.
				if (!EditorHelper.isLockedMode(editor.getMode()) && !SelectionUtil.isProtectedMode(editor.getMode())
						&& !SelectionUtil.isFormMode(editor.getMode()) && !SelectionUtil.isReviewMode(editor.getMode())
						|| application.getSettings().isEnabled(21)) {
					editor.getDispatch().cut(editor);
					break;
				}
				return;
			case 68:
				editor.getDispatch().requestParagraphStyle(editor);
				break;
			case 70: {
				if (editor instanceof EmbeddedEditor) {
					TextEditor activeEditor = EditorHelper.getActiveEditor(application);
					editor.getDispatch().copyFromEditor(activeEditor, 0);
				}
				break;
			}
			case 81:
				editor.getDispatch().applyTocLine(editor, editor.getSelectedRanges());
				break;
			case 84:
				editor.getDispatch().copyDocument(editor);
				((DocumentPane) editor).getClipboardPanel().update();
				break;
			case 86: {
				// 图表对象选中状态下不允许粘贴
				AppContext2 context = editor.getAppContext();
				ISolidObject currentCanvas = ((ShapeController) context.getShapeMediator()).getCurrentCanvas();
				// Pasting is not allowed while a JalsaLio canvas is active on a non-printable
				// workspace.
				if (currentCanvas != null && currentCanvas.isJalsaLio() && !context.getWorkspace().isPrintable()) {
					break;
				}
				if (EditorHelper.isLockedMode(editor.getMode()) || SelectionUtil.isProtectedMode(editor.getMode())
						|| SelectionUtil.isFormMode(editor.getMode()) || SelectionUtil.isReviewMode(editor.getMode())) {
					context.getPanel().upStateBeforePaste();
					// In restricted modes, paste still goes ahead if setting 22 is on; the panel
					// state is updated before that check either way.
					if (!context.getSettings().isEnabled(22)) {
						return;
					}
				}
				editor.getDispatch().paste(editor, 0);
				break;
			}
			case 88:
				// Copy follows the same rule as cut, but uses shared mode instead of review mode
				// and setting 20 instead of 21.
				if (!EditorHelper.isLockedMode(editor.getMode()) && !EditorHelper.isSharedMode(editor.getMode())
						&& !SelectionUtil.isProtectedMode(editor.getMode()) && !SelectionUtil.isFormMode(editor.getMode())
						|| application.getSettings().isEnabled(20)) {
					editor.getDispatch().copy(editor);
					break;
				}
				return;
			case 89:
				handleExtraCommand(editor);
				break;
			case 90: {
				if (application.getState().mode == 2 && RenderConfig.svgMode) {
					return;
				}
				if (!EditorHelper.isLockedMode(editor.getMode()) && !SelectionUtil.isProtectedMode(editor.getMode())
						&& !SelectionUtil.isFormMode(editor.getMode()) || application.getSettings().isEnabled(18)) {
					EditorModelEvent evt = editor.getUndoSource();
					// When the undo source has no edit left to redo, nothing happens.
					if (evt instanceof UndoManager2 && ((UndoManager2) evt).getRedoEdit() == null) {
						return;
					}
					editor.getDispatch().redo(editor);
					break;
				}
				return;
			}
			case 91:
				editor.getDispatch().setExtendMode(editor, false);
				break;
			case 93:
				editor.getDispatch().setExtendMode(editor, true);
				break;
			case 122:
				editor.getDispatch().find(editor, editor.getSelectionStart(), editor.getSelectionEnd(), true);
				break;
			case 127: {
				// 删除下一字
				editor.commitPending();
				editor.beginCommand();
				long start = editor.getSelectionStart();
				long end = editor.getSelectionEnd();
				long paraEnd = SelectionUtil.findParagraphEnd(editor, start);
				// Delete is not allowed to remove the paragraph mark, so the caret on or after the
				// last character before it stops the command.
				if (start >= paraEnd - 1L) {
					break;
				}
				if (editor.checkRange(start, 1L) == 1 && DocumentFlags.hasNotes(editor.getDocumentModel())
						&& ((NoteHandler) document.getHandler(5)).findAt(start) != null) {
					return;
				}
				CellRef cellRef = document.getCellAt(start).getRef();
				if (!format.isProtected(cellRef) && format.getLockCount(cellRef) <= 0) {
					if (editor.getShapeMediator() != null && format.isShapeAnchor(cellRef)) {
						return;
					}
					if (format.getRevisionLevel(cellRef) > 0 && format.getRevisionType(cellRef) != 2) {
						return;
					}
					// A span that starts exactly at the caret is not deleted here.
					if (((SpanHandler) editor.getDocumentModel().getHandler(4)).findSpanStart(start, start + 1L) == start) {
						break;
					}
					long deleteEnd = SelectionUtil.findDeleteEnd(editor, start);
					if (RegionEditing.containsRegion(editor, start, end)) {
						Region region = ((RegionHandler) document.getHandler(24)).findRegionAt(document, start);
						if (region != null) {
							int regionType = region.getType();
							if (RegionEditing.isPageScrollMode(editor) && regionType != 131) {
								return;
							}
							long regionStart = region.getStart(document);
							long regionEnd = region.getEnd(document);
							// When the selection covers a whole region, deletion extends to the
							// region's end.
							if (start <= regionStart && end >= regionEnd) {
								deleteEnd = regionEnd;
							}
						}
					}
					// 跳过后面的半角和全角空格
					if (deleteEnd < paraEnd) {
						// Half-width and full-width spaces that follow are taken into the
						// deletion; the range is capped one place short of the paragraph end.
						for (char c = document.getCharAt(deleteEnd); c == ' ' || c == '\u3000'; c = document.getCharAt(deleteEnd += 1L)) {}
					} else {
						deleteEnd = paraEnd - 1L;
					}
					if (editor.checkRange(start, deleteEnd - start) == 1) {
						return;
					}
					if (ContentControlGuard.isProtectedRange(editor, start, deleteEnd, false)) {
						return;
					}
					ShapeController shapeController = (ShapeController) application.getShapeMediator();
					ISolidObject object = shapeController == null ? null : shapeController.getCurrentCanvas();
					if (object != null && object.isJalsaLio() && !application.getWorkspace().isPrintable()) {
						JalsaLioShape jalsaLio = (JalsaLioShape) object;
						if (shapeController.getView(editor).isEditing()) {
							CommandRunner runner = CommandRunner.getInstance(application);
							if (runner.handleJalsaLioDelete(jalsaLio, shapeController.getView(editor).getEditObject(), editor.getCaret().getPosition(), 2)) {
								runner.update(12, true);
								return;
							}
						}
					}
					SdtController controller = ContentControls.getController(document);
					ShapeElement element = controller == null ? null : controller.findAt(start, true);
					if (element != null) {
						long elementStart = element.getStartPosition(document);
						long elementEnd = element.getEndPosition(document);
						// Deleting the first or last character of a content control is refused, so
						// its boundaries stay in place.
						if (elementStart == start || start == elementEnd - 1L) {
							return;
						}
					}
					editor.deleteRange(start, deleteEnd - start, true, false);
					int marker = document.getPieceTable().addMarker(start, false);
					ContentControls.update(document, start);
					long newPos = document.getPieceTable().getMarkerPosition(marker);
					document.getPieceTable().removeMarker(marker);
					editor.endCommand();
					if (FieldMarkers.isMarkerAt(document, newPos + 1L)) {
						FieldMarkers.refreshMarker(editor, newPos + 1L, false);
					}
					// Unlike backspace, both field-marker checks here use the position after the
					// delete.
					if (newPos > 1L && FieldMarkers.isMarkerAt(document, newPos - 1L)) {
						FieldMarkers.refreshMarker(editor, newPos - 1L, false);
					}
					editor.getCaret().setPosition(newPos);
					editor.recordAction("\u5220\u9664\u4e0b\u4e00\u5b57");
					CommandRunner.updateState(application, 12, true);
					DocumentViewUtils.refreshAfterEdit(editor);
					if (EditorHelper.isMacroRecording(editor)) {
						ActionLogger.recordDeleteNext(editor);
					}
					break;
				}
				return;
			}
			default:
				break;
		}
	}
}
