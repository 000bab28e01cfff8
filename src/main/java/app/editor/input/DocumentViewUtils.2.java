package app.editor.input;

import app.core.text.caret.CaretState;
import app.core.text.layout.LayoutNode;
import app.core.text.model.AttributeData;
import app.core.text.model.DocumentModel;
import app.core.text.model.TextRun;
import app.core.view.select.SelectionInfo;
import app.core.view.table.TableBlock;
import app.core.view.table.TableRow;
import app.doc.attr.AttributeManager;
import app.doc.attr.AttributeSet;
import app.attrs.ShapeEditor;
import app.doc.shape.BorderUtil;
import app.doc.shape.field.CharInfo;
import app.doc.shape.options.EntryIndex;
import app.text.run.CharStyle;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.Anchor;
import app.text.layout3.FlowItem;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.text.layout3.RulerIndentMarker;
import app.text.layout3.TextEditKit;
import app.editor.model.ModelRegistry;
import app.ui.text3.PageFieldInserter;
import app.comment.nav.CommentSorter;
import app.editor.model.control.ContentControl;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.editor.model.link.LinkRemover;
import app.editor.model.list.ListParagraphs;
import app.editor.model.mark.Mark;
import app.ui.shape.MarkManager;
import app.layout.comment.CommentLayout;
import app.barcode.ShapeLayoutUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.comment.StylePanel;
import app.view.FrameBlock;
import app.view.ZoomView;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.outline.marks.OutlineMarks;
import app.outline.range.OutlineRanges;
import app.imagecache.SlideUtils;
import app.present.text.RunBounds;
import app.shape.edit.ShapeController;
import app.shape.JalsaLioShape;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioUtil;
import app.layout4.SmartFlagAction;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import text.lookup.ShortPairTable;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontLayoutUtil;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.FeatureSwitches;
import emo.system.link.ClipItem;

import java.util.ArrayList;

import sun.awt.im.InputContext;

/**
 * Inserts typed text into the editor, handling quote pairing, paragraph marks,
 * content controls, shapes, fields and the final caret and undo update.
 */
public final class DocumentViewUtils extends EditorHelper {

	private static boolean quotePending = false;

	public static boolean insertMode = false;

	public static boolean strictMode = false;

	public static boolean caretMoveFlag = false;

	public static boolean autoSave = false;

	public static boolean editAllowed = true;

	private static int backgroundSetting = -1;

	public static void insertText(String text, TextEditor textEditor, boolean endEdit, boolean addUndo, long start,
			long end, boolean isDelete) {

		if (!textEditor.isEnabled()) {
			return;
		}

		if (!textEditor.isEditable()) {
			return;
		}

		if (textEditor.hasFocusFlag()) {
			return;
		}

		if (!FormulaNode.isRangeEditable(textEditor, start, end - start)) {
			return;
		}

		DocumentModel document = textEditor.getDocument();
		if (document.getWindow().getFrame().isModalBusy()) {
			return;
		}

		if (String.valueOf('\n').equals(text) && !ContentControls.canInsertParagraph(textEditor, start, end)) {
			return;
		}

		boolean isSemanticMode = isGroupG(textEditor.getEditorType());
		IShapeMediator shapeMediator = textEditor.getShapeMediator();
		ShapeController shapeController = (ShapeController) textEditor.getAppContext().getShapeController();
		if (null != shapeMediator) {
			ISolidObject[] selectedObjects = shapeMediator.getSelectedObjects();
			if (null != selectedObjects && 1 == selectedObjects.length && selectedObjects[0].isGroup()) {
				ISolidObject[] selectedObjs1 = selectedObjects[0].getSelectedObjects();
				if (selectedObjs1 != null) {
					selectedObjects = selectedObjs1;
				}
			}

			ShapeView shapeView = shapeMediator.getView(textEditor);
			boolean editing = null != shapeView ? shapeView.isEditing() : false;
			if (null != shapeView && !editing && null != selectedObjects && 1 == selectedObjects.length
					&& null != selectedObjects[0]
					&& null == selectedObjects[0].getDataByPointer()
					&& ShapeObjectUtils.isSupportedObject(selectedObjects[0])
					&& !selectedObjects[0].isJalsaLio()) {
				CompoundEdit stateUndoEdit = shapeMediator.getStateUndoEdit(selectedObjects, selectedObjects);
				stateUndoEdit.addEdit(shapeMediator.getSolidObjectUndoEdit(selectedObjects, 9));
				selectedObjects[0].setTextAttLib(
						CellAttributes.resolveTextAttLib(selectedObjects[0].getShareAttLib(),
								selectedObjects[0].getTextAttRow(), selectedObjects[0].getTextAttLib(), true));
				shapeView.beginEdit(selectedObjects[0]);
				stateUndoEdit.addEdit(shapeMediator.getAddTextUndo(selectedObjects[0]));
				stateUndoEdit.end();
				shapeMediator.fireUndoableEditUpdate(stateUndoEdit, "\u6dfb\u52a0\u6587\u672c");
				textEditor.flushEdit();
				SolidContentInterface dataByPointer = selectedObjects[0].getDataByPointer();
				if (dataByPointer instanceof HmtxTable) {
					start = end = ((HmtxTable) dataByPointer).getStartOffset();
					if (isSemanticMode) {
						long[] array = { start, end };
						long objectOffset = document.getPositionMap().findOffset(selectedObjects[0].getPositionID());
						MarkManager manager = (MarkManager) document.getModel(0);
						Mark[] marks = manager.getMarks(7);
						int markCount = marks == null ? -1 : marks.length;
						if (markCount > 0) {
							for (int n4 = 0; n4 < markCount; n4++) {
								long markStart = marks[n4].readStart(document);
								long markEnd = marks[n4].readEnd(document);
								if (markStart <= objectOffset && objectOffset <= markEnd) {
									ArrayList markList = manager.getMarkList(7);
									int tag = FormulaNode.getMarkType(marks[n4]);
									String s = marks[n4].getName();
									FormulaNode.applyMark(textEditor, s.substring(0, s.indexOf(94)), array, markList, tag);
									break;
								}
							}
						}
					}
				}
			}
		}

		long[] selection = new long[4];
		selection[0] = 1L;
		selection[2] = start;
		selection[3] = end;
		boolean wasCollapsed = start == end;
		boolean isProtected = SelectionGuard.isProtected(textEditor, selection, 1);
		boolean rangeProtected = SelectionGuard.isRangeProtected(textEditor, start, end);
		boolean isLocked = ContentControls.isLocked(textEditor, start, end, 1);
		ContentControl richTextControl = ContentControls.getControlFor(textEditor, selection);
		SdtController sdtController = ContentControls.getController(document);
		boolean coversControl = false;
		if (null != sdtController && !isProtected) {
			ContentControl control = sdtController.getControlAt(start, true);
			if (null != control) {
				long controlStart = control.getStart(document);
				long controlEnd = control.getEnd(document);
				if (controlStart >= start && controlEnd <= end) {
					coversControl = true;
				}
			}
		}
		boolean typedAlphanumeric = false;
		if ((isProtected || rangeProtected) && !isFeatureEnabled(AppContext2.getActive(null)) && !coversControl
				|| isLocked) {
			editAllowed = false;
			textEditor.getMessageHandler().showWarning("不允许修改，因为所选内容已被锁定。");
			return;
		}
		if (null != richTextControl && 2 == richTextControl.getType()) {
			if (!richTextControl.isMultiLine() && !String.valueOf('\u000b').equals(text)
					&& !String.valueOf('\n').equals(text)) {
				String.valueOf('\r').equals(text);
			}
			if (richTextControl.isMultiLine() && String.valueOf('\n').equals(text)
					&& richTextControl.getStart(textEditor.getDocument()) != start) {
				text = String.valueOf('\u000b');
			}
		}
		if (isSemanticMode) {
			ISolidObject[] selectedObjects2 = shapeMediator.getSelectedObjects();
			if (selectedObjects2 != null && selectedObjects2.length == 1
					&& selectedObjects2[0].getObjectType() == 16) {
				return;
			}
		}
		textEditor.mainControl.getEventGate().block(EditEvent.class);
		try {
			if (textEditor.isFlagI()) {
				textEditor.lastEventTime(false);
			}
			if (textEditor.hasPendingInput()) {
				textEditor.setPendingInput(false);
			}

			SelectionUtil.dismissPopups(textEditor);
			SelectionUtil.dismissTips(textEditor);
			if (text.length() == 1) {
				char charAt = text.charAt(0);
				if ((charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z')
						|| (charAt >= '0' && charAt <= '9')) {
					clearEditingState(textEditor);
					typedAlphanumeric = true;
				}
			}
			resetAllFlags();
			SelectionInfo selectionInfo = textEditor.getSelectionInfo();
			if (selectionInfo != null) {
				selectionInfo.reset();
			}
			if (shapeMediator != null && shapeMediator.getView().isInkMark()) {
				shapeMediator.endInkMark();
			}

			AttributeManager attrManager = document.getAttributeManager();
			AppContext2 controller = textEditor.getAppContext();

			long lengthBefore = 0L;

			boolean isWrapMode = SelectionUtil.isWrapMode(textEditor.getEditorType());
			boolean isCanvasMode = (12 == textEditor.getEditorType());

			if (!isWrapMode && !isCanvasMode) {
				if (0 != controller.getPendingAction()) {
					textEditor.setPendingCursor(false);
					controller.cancelPendingAction();
					textEditor.refreshView();
					if (isGroupF(textEditor.getEditorType()) && null != ShapeUtil.getDocumentOf(document)
							&& null != ShapeUtil.getDocumentOf(document).getCanvas()) {
						ShapeUtil.getDocumentOf(document).getCanvas().resetCursor();
					}
				}
			} else {
				lengthBefore = document.getTextLength(start);
			}

			textEditor.prepareEdit();

			CaretState caret = textEditor.getCaret();

			boolean wholeRowSelected = false;
			long storyStart = document.getStoryStart(start);
			char typedChar = '\0';
			int quoteOffset;
			if (text != null && text.length() != 0 && text.length() <= 1) {
				typedChar = text.charAt(0);
				quoteOffset = getQuoteOffset(typedChar);
			} else {
				quoteOffset = -1;
			}
			long caretPos = caret.getPosition();
			char nextChar = document.charAt(caretPos);
			char prevChar = caretPos - 1L >= storyStart ? document.charAt(caretPos - 1L) : '\0';
			// typing the closing quote of an auto-paired quote just steps over it
			if (quoteOffset > 0) {
				if (quotePending && (typedChar == '\u201c' && prevChar == '\u201c' && nextChar == '\u201d'
						|| typedChar == '\u2018' && prevChar == '\u2018' && nextChar == '\u2019')) {
					caret.setNotifying(false);
					caret.setPosition(caret.getPosition() + 1L);
					caret.setNotifying(true);
					quotePending = false;
					return;
				}
				text = new StringBuilder(String.valueOf(text)).append((char) (typedChar + quoteOffset)).toString();
				quotePending = true;
			} else if (quoteOffset == 0) {
				if (EntryIndex.isSmartQuotes(textEditor.getAppContext())) {
					if (quotePending && (typedChar == '"' && prevChar == '\u201c' && nextChar == '\u201d'
							|| typedChar == '\'' && prevChar == '\u2018' && nextChar == '\u2019')) {
						caret.setNotifying(false);
						caret.setPosition(caret.getPosition() + 1L);
						caret.setNotifying(true);
						quotePending = false;
						return;
					}
					text = new StringBuilder(String.valueOf(text)).append(typedChar).toString();
					quotePending = true;
				} else {
					if (quotePending && typedChar == prevChar && typedChar == nextChar) {
						caret.setNotifying(false);
						caret.setPosition(caret.getPosition() + 1L);
						caret.setNotifying(true);
						quotePending = false;
						return;
					}
					text = new StringBuilder(String.valueOf(text)).append(typedChar).toString();
					quotePending = true;
				}
			} else if (quoteOffset == -1) {
				quotePending = false;
			} else if (quoteOffset == -2) {
				if (quotePending && typedChar - prevChar == getQuoteOffset(prevChar) && nextChar == typedChar) {
					caret.setNotifying(false);
					caret.setPosition(caret.getPosition() + 1L);
					caret.setNotifying(true);
					quotePending = false;
					return;
				}

				if (typedChar == '\u2019' || typedChar == '\u201d') {
					text = new StringBuilder(String.valueOf((char) (typedChar - 1))).append(text).toString();
					quotePending = true;
				}
			}
			if (!isDelete) {
				long[] tableSelection = textEditor.getCaret().getTableSelection();
				if (tableSelection != null
						&& BorderResolver.getCellKind(document, null, tableSelection[0], tableSelection[1] - 1L) == 4) {
					TableBlock table = BorderResolver.getTableFor(document, textEditor.getSelectionRange());
					if (null != table) {
						TableRow row = table.getRowAt(tableSelection[0], document);
						if (null != row) {
							start = tableSelection[0];
							end = row.getEnd();
							wholeRowSelected = true;
						}
					}
				} else if (start != end) {
					TableBlock table = TableHelper.findTable(start, document);
					if (null != table) {
						TableRow row = table.getRowAt(start, document);
						if (null != row && row.getEnd() == end) {
							wholeRowSelected = true;
						}
					}
				}
			}
			if (addUndo && !textEditor.isUndoGrouping()) {
				textEditor.flushEdit();
			}
			boolean isParagraphBreak = false;
			if (null != text && 1 == text.length() && text.equals(String.valueOf('\n'))) {
				if (isSemanticMode && null != sdtController) {
					ContentControl control = sdtController.getControlAt(start, false);
					if (null != control && control.isBlockLevel()) {
						long controlStart = control.getStart(document);
						long controlEnd = control.getEnd(document);
						long paraStart = document.getParagraph(controlStart).getStart(document);
						long paraEnd = document.getParagraph(controlStart).getEnd(document);
						ContentControl parentOf = sdtController.getParentOf(control);
						if (null == parentOf) {
							if (controlStart == paraStart && controlEnd == paraEnd - 1L) {
								isParagraphBreak = true;
							} else {
								text = "";
							}
						} else {
							long parentStart = parentOf.getStart(document);
							long parentEnd = parentOf.getEnd(document);
							if (controlStart == parentStart + 1L && controlEnd == parentEnd - 1L) {
								if (parentOf.isBlockLevel() && controlStart == parentStart + 1L
										&& controlEnd == parentEnd - 1L) {
									text = "";
								} else {
									isParagraphBreak = true;
								}
							} else {
								text = "";
							}
						}
					} else {
						isParagraphBreak = true;
					}
				} else {
					isParagraphBreak = true;
				}
			}
			if (isGroupF(textEditor.getEditorType()) && null != text && 1 == text.length()
					&& text.equals(String.valueOf('\r'))) {
				isParagraphBreak = true;
			}
			AttributeSet markAttrs = new AttributeSet();
			boolean showMark = text.length() == 1 && text.charAt(0) == '\n';
			if (start == end) {
				if (OutlineMarks.isMarkAt(document, start + 1L)) {
					if (textEditor.isRevisionMode()) {
						return;
					}
					long markStart = OutlineMarks.getMarkStart(document, start + 1L);
					long markEnd = OutlineRanges.getMarkEnd(document, start + 1L);
					if (isParagraphBreak) {
						long lineStart = 0L;
						if (document.charAt(markEnd - 2L) == '\u000b') {
							LayoutNode line = LayoutUtils.findLineNode(textEditor, markEnd, false);
							if (null != line) {
								lineStart = line.getStart(document);
							}
						} else if (document.charAt(markEnd) == '\u000b') {
							LayoutNode line = LayoutUtils.findLineNode(textEditor, markEnd + 1L, false);
							if (null != line) {
								lineStart = line.getStart(document);
							}
						}
						showMark = document.getParagraph(markEnd).getEnd(document) == markEnd + 1L
								|| lineStart == markEnd
								|| lineStart == markEnd + 1L;
					}
					TextRun paragraph = document.getParagraph(markStart);
					if (null != paragraph && ListParagraphs.isListItem(document, attrManager, paragraph)) {
						showMark = false;
					}
					attrManager.setHiddenMark(markAttrs, showMark);
					document.setParagraphAttributes(markStart, 1L, markAttrs);
				}

				if (end > storyStart && OutlineMarks.isMarkAt(document, end - 1L)) {
					if (textEditor.isRevisionMode()) {
						return;
					}
					if (text.charAt(0) != '\r') {
						long markStart = OutlineMarks.getMarkStart(document, end - 1L);
						long markEnd = OutlineRanges.getMarkEnd(document, end - 1L);
						LayoutNode line = LayoutUtils.findLineNode(textEditor, markStart, false);
						long lineStart = 0L;
						if (null != line) {
							lineStart = line.getStart(document);
						}
						TextRun paragraph = document.getParagraph(markStart);
						if (null != paragraph && ListParagraphs.isListItem(document, attrManager, paragraph)) {
							showMark = false;
						}
						if (isParagraphBreak) {
							if (OutlineMarks.isMarkAt(document, markStart - 1L)
									&& document.charAt(markStart - 1L) != '\n') {
								showMark = false;
							} else {
								showMark = document.getParagraph(markStart).getStart(document) == markStart
										|| lineStart == markStart;
							}
						}
						if ((!showMark || showMark && attrManager.getListId(paragraph) < 0 && lineStart == markStart)
								&& attrManager.getMarkType(document.getRun(lineStart)) == 10001
								&& document.charAt(markEnd - 2L) != '\u000b') {
							attrManager.setHiddenMark(markAttrs, showMark);
							document.setParagraphAttributes(markStart, 1L, markAttrs);
						}
					}
				}

			} else if (start != end) {

				if (start - 2L >= storyStart && OutlineMarks.isMarkAt(document, start - 1L)
						&& document.charAt(start - 1L) != '\n'
						&& document.charAt(start - 2L) != '\u000b') {
					if (textEditor.isRevisionMode()) {
						return;
					}
					long markStart = OutlineMarks.getMarkStart(document, start - 1L);
					long markEnd = OutlineRanges.getMarkEnd(document, start - 1L);
					TextRun paragraph = document.getParagraph(markStart);
					long remainingEnd = paragraph.getEnd(document) - end + start;
					boolean markVisible;
					if (showMark) {
						long lineStart = 0L;
						LayoutNode line = LayoutUtils.findLineNode(textEditor, markEnd, true);
						if (null != line) {
							lineStart = line.getStart(document);
							if (document.charAt(end) == '\n') {
								remainingEnd += 1L;
							}
						}
						markVisible = (paragraph.getStart(document) == markStart || lineStart == markStart)
								&& (remainingEnd == markEnd + 1L || remainingEnd == markEnd);
					} else {
						markVisible = paragraph.getStart(document) == markStart
								&& remainingEnd == markEnd + text.length();
					}

					TextRun startParagraph = document.getParagraph(start);
					if (!showMark && document.charAt(start) == '\n'
							|| null != startParagraph && ListParagraphs.isListItem(document, attrManager, startParagraph)) {
						markVisible = false;
					}
					attrManager.setHiddenMark(markAttrs, markVisible);
					document.setParagraphAttributes(markStart, 1L, markAttrs);
				}

				if (end > storyStart && OutlineMarks.isMarkAt(document, end + 1L)
						&& document.charAt(end - 1L) != '\n') {
					if (textEditor.isRevisionMode()) {
						return;
					}
					long markStart = OutlineMarks.getMarkStart(document, end + 1L);
					long markEnd = OutlineRanges.getMarkEnd(document, end + 1L);
					boolean hiddenBefore = attrManager.isHiddenMark(document.getRun(markStart).getAttributes());
					TextRun paragraph = document.getParagraph(end + 1L);
					long paraStart = paragraph.getStart(document);
					long paraEnd = paragraph.getEnd(document);
					LayoutNode firstLine = LayoutUtils.findLineNode(textEditor, markStart, false);
					LayoutNode lastLine = LayoutUtils.findLineNode(textEditor, markEnd, true);
					long lineEnd = 0L;
					if (null != firstLine && null != lastLine) {
						firstLine.getStart(document);
						lineEnd = firstLine.getEnd(document);
						if (markEnd > lineEnd) {
							lineEnd = lastLine.getEnd(document);
							typedChar = document.charAt(lineEnd);
							if (typedChar != '\n' && typedChar != '\u000b' && typedChar != '\b') {
								lineEnd += 1L;
							}
						}
					}

					boolean markVisible = start == paraStart && (paraEnd == markEnd + 1L || lineEnd == markEnd + 1L);

					if (hiddenBefore != markVisible) {
						AttributeSet set2 = new AttributeSet();
						attrManager.setHiddenMark(set2, markVisible);
						document.setParagraphAttributes(markStart, 1L, set2);
					}
				}
			}
			if (isSemanticMode) {
				if (null != shapeMediator) {
					if (null != shapeMediator.getView() && shapeMediator.getView().isNeedInsertLink()) {
						shapeMediator.getView().setNeedInsertLink(false);
					}
					ISolidObject[] objects = ShapeObjectUtils.filterObjects(shapeMediator.getSelectedObjectsAndComment(2));
					boolean multiple = false;
					ISolidObject object = null;
					if (null != objects) {
						if (objects.length > 1) {
							if (object == null) {
								return;
							}
							multiple = true;
						}
						if (shapeMediator.getView().isEditing() && !objects[0].isChartType() && objects[0].isEditing()) {
							long objectOffset = ShapeLayoutUtil.getObjectOffset(document, objects[0]);
							if (5 == SelectionUtil.getPositionKind(objectOffset) && !objects[0].isJalsaLio()) {
								ISolidObject anchorObject = BorderUtil.getObjectAt(document, objectOffset);
								shapeMediator.deSelect(objects[0]);
								if (null != anchorObject) {
									anchorObject.setSelected(shapeMediator.getView(), true);
									shapeMediator.synchronizeState(anchorObject);
								}
								if (null != text && 1 == text.length() && text.equals(String.valueOf('\n'))
										&& isWholeObjectAt(textEditor, objectOffset)) {
									start = objectOffset + 1L;
									end = start;
								}
							}
						} else if (multiple) {
							shapeMediator.deSelectAll();
							start = ShapeLayoutUtil.getObjectOffset(document, object);
							end = start + 1L;
						} else if (!(objects[0].getDataByPointer() instanceof HmtxTable) && objects[0].getObjectType() != 1
								&& objects[0].getObjectType() != 21 && !objects[0].isChartType()) {
							if (objects[0].getLayoutType() != 6) {
								if (objects[0].getLeader() >= 0) {
									LayoutRules.typeIntoShapes(objects, controller, shapeMediator, text);
									JalsaLioUtil.refresh(controller, false);
								}
								return;
							}
							shapeMediator.deSelectAll();
							if (objects[0].getObjectType() != 1) {
								if (isParagraphBreak && isWholeObjectAt(textEditor, start)) {
									start = ShapeLayoutUtil.getObjectOffset(document, objects[0]) + 1L;
									end = start;
								} else {
									start = ShapeLayoutUtil.getObjectOffset(document, objects[0]);
									end = start + 1L;
								}
							}
							long objectsOffset = SelectionUtil.getObjectsOffset(document, objects);
							boolean inline = BorderUtil.isInline(objects[0]);
							boolean lastInLine = isLastInLineAt(textEditor, objectsOffset);
							if (inline || document.isTracking() || lastInLine) {
								ISolidObject anchorObject = BorderUtil.getObjectAt(document, start);
								if (null != shapeMediator && null != anchorObject) {
									ShapeView shapeView3 = shapeMediator.getView(textEditor);
									anchorObject.setSelected(shapeView3, true);
									if (objects[0].isChartType() && !anchorObject.isEditing()) {
										shapeView3.beginEdit();
										start += 1L;
										end = start + 1L;
									}
									shapeMediator.synchronizeState(anchorObject);
								}
							}
						} else if (6 == objects[0].getLayoutType() && !objects[0].isChartType()) {
							long anchorOffset = document.getAnchorOffset(objects[0].getPositionID());
							shapeMediator.deSelectAll();
							textEditor.getCaret().refresh(true);
							end = anchorOffset;
							start = anchorOffset;
						} else {
							if (!(objects[0].getDataByPointer() instanceof HmtxTable)) {
								LayoutRules.typeIntoShapes(objects, controller, shapeMediator, text);
								return;
							}
							if (objects[0].getContentLock() != 0) {
								return;
							}

							HmtxTable table = (HmtxTable) objects[0].getDataByPointer();
							long contentStart = table.getStartOffset();
							long contentEnd = table.getEndOffset();
							if (-1L == contentStart || -1L == contentEnd) {
								return;
							}
							shapeMediator.getView().beginEdit(objects[0]);
							start = contentEnd - 1L;
							end = contentEnd - 1L;
						}
					}
				}
				if (hasDocumentFlag(textEditor)) {
					FlowItem pendingLink = LinkRemover.getPendingLink(textEditor);
					if (null != pendingLink) {
						LinkRemover.clearPendingLink(textEditor);
						long linkStart = pendingLink.getStart(document);
						if (5 == SelectionUtil.getPositionKind(linkStart)) {
							ISolidObject linked = BorderUtil.findObject(controller, linkStart);
							if (null != linked) {
								linked.setSelected(shapeMediator.getView(), true);
								shapeMediator.synchronizeState(linked);
								textEditor.getCaret().refresh(true);
							}
						}
					}
				}
			} else if (12 == textEditor.getEditorType()) {
				if (null != shapeMediator) {
					ISolidObject[] selectedObjects3 = shapeMediator.getSelectedObjects();
					if (null != selectedObjects3 && selectedObjects3.length > 0
							&& (!selectedObjects3[0].isEditing() || !selectedObjects3[0].isJalsaLio())) {
						shapeMediator.deSelectAll();
						start = ShapeLayoutUtil.getObjectOffset(document, selectedObjects3[0]);
						end = start + 1L;
					}
				}
				if (hasDocumentFlag(textEditor) && LinkRemover.getPendingLink(textEditor) != null) {
					LinkRemover.clearPendingLink(textEditor);
					textEditor.getCaret().refresh(true);
				}
			}
			boolean listMode = hasListItems(document);
			boolean shifted = false;
			if (listMode && TableHelper.isCellStart(start, document)) {
				if (!typedAlphanumeric && !SelectionUtil.isEditableAt(start)) {
					return;
				}
				if (start + 1L == end) {
					return;
				}
				if (start == end) {
					if (textEditor.getEditorType() == 14) {
						return;
					}
					shifted = true;
					start += 1L;
					end += 1L;
				}
			}
			long paragraphEnd = SelectionUtil.getParagraphEnd(textEditor, start);
			long startStory = document.getStoryStart(start);
			if (listMode && BorderResolver.isInCell(textEditor, start)) {
				if (FeatureSwitches.get("w50949") != 0) {
					return;
				}
				if (start == end) {
					applyCaretMove(start, document, textEditor);
				}
			} else if (!shifted && start != end && end != paragraphEnd
					&& document.getParagraph(end - 1L).getEnd(document) == end
					&& !TableHelper.isTableEnd(end, document) && !TableHelper.isCellStart(end - 1L, document)
					&& !text.equals("\n")) {
				int kind = attrManager.getParagraphKind(document.getParagraph(end - 1L).getAttributes());
				if (kind != -48 && kind != 1) {
					end -= 1L;
				}
			}
			if (end > paragraphEnd) {
				long storyType = TextEditUtil.getStoryType(start);
				if (storyType == 4611686018427387904L || storyType == 3458764513820540928L) {
					showNoticeMessage(storyType == 3458764513820540928L);
				}
			}
			boolean useInsertAttributes = shifted;

			if (isSemanticMode && null != sdtController) {
				ContentControl control = sdtController.getControlAt(start, false);
				if (null != control && control.getType() == 9) {
					ContentControl previous = start > startStory ? sdtController.getControlAt(start - 1L, false) : null;
					if (null != previous && previous.getType() == 10 && start == end
							&& document.charAt(start) == '\n') {
						start -= 1L;
						end -= 1L;
					}
				}
				boolean featureEnabled = isFeatureEnabled(document.getOwner().getFrame().getAppContext());
				if (null != control && !featureEnabled && control.usesPlaceholderStyle()) {
					useInsertAttributes = true;
				}
			}
			AttributeData attrs;
			if (useInsertAttributes) {
				attrs = textEditor.getAttributeHelper().getAttributesAt(start);
				if (0L != start && attrManager.getCharStyle(document.getRun(start - 1L).getAttributes()) != null) {
					attrs = textEditor.getAttributeHelper().getAttributesAt(start - 1L);
				}
			} else if (isParagraphBreak && isSemanticMode) {
				TextRun paragraph = document.getParagraph(start == end ? start : end - 1L);
				if (null != paragraph && attrManager.getSectionIndex(paragraph.getAttributes()) >= 0) {
					attrs = SelectionUtil.createAttributes(document,
							document.getRun(paragraph.getEnd(document) - 1L).getAttributes());
					useInsertAttributes = true;
				} else if (isDelete) {
					attrs = textEditor.getAttributeHelper().getAttributesAt(start);
				} else {
					attrs = textEditor.getInputAttributes();
					((AttributeSet) attrs).removeAttribute(16744);
					if (start == document.getLineStart(start)
							&& end == document.getLineEnd(start == end ? start : end - 1L)) {
						((AttributeSet) attrs).removeAttribute(32728);
						((AttributeSet) attrs).removeAttribute(-307);
					}
				}
			} else if (isParagraphBreak && isGroupF(textEditor.getEditorType())) {
				attrs = textEditor.getInputAttributes();
				((AttributeSet) attrs).removeAttribute(32728);
			} else {
				long[] selectBounds = textEditor.getSelectionRange();
				long caretOffset = textEditor.getCaret().getPosition();
				long caretParaEnd = document.getParagraph(caretOffset).getEnd(document);
				long caretParaStart = document.getParagraph(caretOffset).getStart(document);
				int inputMode = textEditor.getAppContext().getInputMode();
				TextRun caretRun = document.getRun(caretOffset);
				AttributeData caretAttrs = null;
				int caretFont = -1;
				if (null != caretRun) {
					caretAttrs = caretRun.getAttributes();
					caretFont = attrManager.getFontIndex(caretAttrs);
				}
				attrs = textEditor.getInputAttributes();
				if (null == selectBounds && caretParaEnd == caretOffset + 1L && 1 == inputMode && null != caretAttrs) {
					int inputFont = attrManager.getFontIndex(attrs);
					if (85 == caretFont && 85 != inputFont) {
						attrManager.setCharStyle((AttributeSet) attrs, attrManager.getCharStyle(caretAttrs));
						attrManager.setFontIndex((AttributeSet) attrs, 85);
					}
				} else {
					if (null != selectBounds) {
						long count = selectBounds[3] - selectBounds[2];
						long from = start;
						for (int n24 = 0; n24 < count; n24++) {
							int objectIndex = attrManager.getObjectIndex(document.getRun(from + n24).getAttributes());
							if (objectIndex >= 0) {
								ISolidObject embedded = BorderUtil.getObject(document, objectIndex);
								if ((embedded.getObjectType() == 0 && embedded.getLayoutType() != 6)
										|| embedded.getObjectType() == 28) {
									start += 1L;
								}
								if (null != caretAttrs) {
									attrManager.setFontSize((AttributeSet) attrs, attrManager.getFontSize(caretAttrs));
								}
							}
						}
					}
					if (null != attrs && caretParaStart == start && caretParaEnd == end && null != selectBounds
							&& 1 == inputMode && null != caretAttrs && 85 == caretFont) {
						AttributeSet copy = copyAttributes(document, attrs);
						copy.removeAttribute(32728);
						copy.removeAttribute(-307);
						attrs = copy;
					}
				}
				if (isGroupF(textEditor.getEditorType())) {
					document.getRun(start);
					TextRun runAt2 = document.getRun(start);
					if (null != runAt2 && null != attrManager.getCharStyle(runAt2.getAttributes())) {
						long runStart = RunBounds.findRunStart(textEditor, start);
						long runEnd = RunBounds.findRunEnd(textEditor, start);
						if (runStart == start && (runEnd == end || runEnd == end - 1L)) {
							attrManager.setCharStyle((AttributeSet) attrs, null);
						}
					}
				}
			}
			boolean clearScript = false;
			TextRun previousRun = end - 1L >= startStory ? document.getRun(end - 1L) : null;
			TextRun endRun = document.getRun(end);
			if (end != document.getStoryStart(end)
					&& (previousRun == null || attrManager.getScriptPosition(previousRun) != 2
							|| attrManager.getScriptPosition(endRun) == 2)
					&& (previousRun == null || attrManager.getScriptPosition(previousRun) == 2
							|| attrManager.getScriptPosition(endRun) != 2
							|| ShortPairTable.indexOf(endRun.getAttributeKeys(), 16659) >= 0)
					&& (previousRun == null || attrManager.getScriptPosition(previousRun) != 2
							|| attrManager.getScriptPosition(endRun) != 2
							|| attrManager.getScriptOffset(previousRun) == attrManager.getScriptOffset(endRun))) {
				if (start == end) {
					boolean atStart = start == getStartPosition(document, start);
					boolean atParagraphStart = document.getParagraph(start).getStart(document) == start;
					if (!atStart && !atParagraphStart && previousRun != null
							&& attrManager.getScriptPosition(previousRun) != 2
							&& attrManager.getScriptPosition(endRun) != 2 && attrManager.getScriptPosition(attrs) == 2) {
						clearScript = true;
					}
				}
			} else {
				clearScript = true;
			}
			if (clearScript) {
				((AttributeSet) attrs).removeAttribute(-487);
				((AttributeSet) attrs).removeAttribute(-488);
			}
			if (UIConstants.OS == 0) {
				if (ENativeMethods.getCurrentThreadLangLayout() == 4) {
					attrManager.setBidi((AttributeSet) attrs, 1);
				} else {
					((AttributeSet) attrs).removeAttribute(-145);
				}
			}
			if (null != text && 1 == text.length() && OutlineMarks.isMarkAt(document, start)) {
				int charClass = OutlineMarks.getCharClass(text.charAt(0));
				if (isSemanticMode) {
					int fontIndex = attrManager.mapCharClass(charClass);
					attrManager.setFontIndex((AttributeSet) attrs, fontIndex);
					if (fontIndex >= 0) {
						attrManager.registerFont(fontIndex);
						attrManager.activateFont(fontIndex);
						ITaskPanel panel = textEditor.getAppContext().taskPanes.getPanel(256);
						if (panel != null && panel instanceof StylePanel && getStyleService().isFilterOn(controller)) {
							((StylePanel) panel).onFilterChanged();
						}
					}
				} else if (402 == charClass) {
					attrManager.setSpecialChar((AttributeSet) attrs, true);
				} else {
					attrManager.setSpecialChar((AttributeSet) attrs, false);
				}
			}
			if (isSemanticMode && attrManager.isHiddenText((AttributeSet) attrs)
					&& !controller.getDocSettings().isShowHidden(controller) && !textEditor.isShowingHidden()) {
				((AttributeSet) attrs).removeAttribute(-294);
			}
			if (!textEditor.canEdit(start, (end == paragraphEnd ? paragraphEnd - 1L : end) - start, 0)) {
				return;
			}
			if (getDocumentKind(document) == 3
					|| getDocumentKind(document) == 4 && TableEditUtil.isInField(document, start)) {
				FieldHandler fieldHandler = (FieldHandler) document.getModel(24);
				CharInfo field = fieldHandler.getFieldAt(document, start);
				if (null != field) {
					if (field.getFieldType() == 131) {
						attrManager.setFieldResult((AttributeSet) attrs, true);
						if (end == field.getEnd(document) && start == field.getStart(document)) {
							start = field.getResultStart(document);
							end -= 1L;
						} else if (start == end && start == field.getStart(document)) {
							start = end = field.getResultStart(document);
						} else if (end == field.getEnd(document)) {
							end -= 1L;
						}
						int maxLength = fieldHandler.getMaxLength(field);
						long resultStart = field.getResultStart(document);
						if (field.getEnd(document) - resultStart > maxLength) {
							return;
						}
						textEditor.deleteRange(start, textEditor.insertString(end, text, attrs) - start, true, true,
								false);
						int marker = document.getMarkers().add(start, false);
						ContentControls.updateAfterEdit(document, start);
						long insertedAt = document.getMarkers().getOffset(marker);
						document.getMarkers().remove(marker);
						String resultText;
						if (fieldHandler.getResultText(field) == null) {
							resultText = text;
						} else {
							resultText = document.getText(field.getResultStart(document),
									field.getEnd(document) - field.getResultStart(document) - 1L);
						}
						fieldHandler.setResultText(field, resultText);
						if (endEdit) {
							textEditor.beginCaretUpdate();
							long length3 = text.length();
							caret.setKeepVisible(false);
							if (!shifted) {
								caret.setSyncSelection(false);
							}
							caret.setNotifying(false);
							caret.setFireEvents(false);
							caret.setPosition(insertedAt + length3);
							caret.setNotifying(true);
							caret.setSyncSelection(true);
							caret.setKeepVisible(true);
							caret.setFireEvents(true);
							caret.refresh(true);
						}
						if (addUndo) {
							textEditor.addTypingUndo(text, text, insertedAt, true);
						}
						if (null != textEditor.getRuler()) {
							textEditor.getRuler().markDirty(true);
						}
						textEditor.refreshView();
						if (endEdit) {
							triggerRelayout(textEditor);
							textEditor.setScrollPending(false);
							textEditor.updateStatus();
						}
						return;
					}
					return;
				}
			}
			boolean handled = false;
			boolean doInsert = true;
			boolean spanAdjacent = false;
			boolean inTable = false;
			boolean trimmedControl = false;
			long insertPos = start;
			int rangeMarker = 0;
			ShapeController shapeController2 = (ShapeController) controller.getShapeController();
			boolean controllerLocked = shapeController2.isLocked();
			ISolidObject currentCanvas = (null == shapeController2) ? null : shapeController2.getCurrentCanvas();
			boolean jalsaLioCanvas = null != currentCanvas && currentCanvas.isJalsaLio()
					&& !controller.getEditHost().isEditing();
			boolean trackJalsaLio = !controllerLocked && jalsaLioCanvas;
			if (textEditor.getEditorType() == 8) {
				handled = TextFormatUtils.insertFormText(textEditor, text);
			} else {
				if (start != end) {
					if (isGroupF(textEditor.getEditorType()) && document.getBlock(end - 1L).getEnd(document) == end) {
						end -= 1L;
					}
					if (textEditor.getEditorType() == 11 && text.equals(String.valueOf('\r'))
							&& end == SelectionUtil.getParagraphEnd(textEditor, start)) {
						doInsert = start != SelectionUtil.getParagraphStart(textEditor, start);
						end -= 1L;
					}
					if (isSemanticMode && ModelRegistry.hasModel(0, document)) {
						MarkManager markManager = (MarkManager) document.getModel(0);
						if (getDocumentKind(document) == 6) {
							markManager.setMergeEnabled(!SelectionUtil.isWholeMarkRange(document, start, end));
						} else if (getDocumentKind(document) == 7) {
							markManager.setMergeEnabled(SelectionUtil.shouldMergeMarks(textEditor, start, end));
						}
					}
					// markers keep offsets valid while the document changes underneath
					if (document.isTracking()) {
						rangeMarker = document.getMarkers().add(!wholeRowSelected && end != paragraphEnd ? end : end - 1L,
								true);
					}

					boolean keepBefore = false;
					if (isSemanticMode && null != sdtController) {
						ContentControl control = sdtController.getControlAt(start, true);
						boolean featureEnabled = isFeatureEnabled(((WpDocument) document).getAppContext());
						if (null != control && !featureEnabled && control.getType() != 5 && !control.isDeletable()) {
							long controlStart = control.getStart(document);
							long controlEnd = control.getEnd(document);
							if (start == controlStart && end >= controlEnd) {
								int childCount = 0;
								ContentControl[] children = sdtController.getControlsIn(controlStart, controlEnd, true);
								if (null != children) {
									for (int n34 = 0; n34 < children.length; n34++) {
										if (children[n34].getType() == 10) {
											childCount++;
										}
									}
								}
								if (control.getType() == 9 && childCount == 1) {
									if (end > controlEnd && document.charAt(end - 1L) == '\n') {
										start = controlStart + 2L;
										end -= 3L;
									} else if (end == controlEnd) {
										start = controlStart + 2L;
										end = controlEnd - 2L;
									}
								} else if (end == controlEnd + 1L && document.charAt(end - 1L) == '\n') {
									start = controlStart + 1L;
									end -= 2L;
								} else if (end == controlEnd) {
									start = controlStart + 1L;
									end = controlEnd - 1L;
									trimmedControl = true;
								}
							} else if (start == controlStart && end < controlEnd) {
								keepBefore = true;
							}
						}
						ContentControl startControl = sdtController.getControlAt(start, false);
						if (null != startControl) {
							long controlEnd = startControl.getEnd(document);
							if (end == controlEnd) {
								end -= 1L;
							} else if (end == controlEnd + 1L && document.charAt(controlEnd) == '\n') {
								end -= 2L;
							}
						} else {
							ContentControl endControl = sdtController.getControlAt(end, false);
							if (null != endControl && start == endControl.getStart(document)) {
								start += 1L;
							}
						}
					}
					int startMarker = document.getMarkers().add(start, keepBefore);
					boolean[] statesBefore = trackJalsaLio
							? LayoutRules.getNodeStates(textEditor, shapeController2, (JalsaLioShape) currentCanvas, null)
							: null;
					ClipItem used = null;
					BorderEdge textView = (BorderEdge) textEditor.getTextView();
					long clipOffset = TextEditKit.findClipOffset(textEditor, start);
					ClipItem clipItem = textView.takeClipItem(document, start, used);
					if (((CommentSorter) document.getModel(3)).coversRange(start, end)) {
						textEditor.deleteRange(start, end - start + 1L, true, true, false);
					} else {
						String lastChar = document.getText(end - 1L, 1L);
						boolean specialStory = false;
						long storyType = TextEditUtil.getStoryType(start);
						if (storyType == 3458764513820540928L || storyType == 4611686018427387904L) {
							specialStory = true;
						}
						if (specialStory && lastChar.equals("\r")) {
							textEditor.deleteRange(start, end - start - 1L, true, true, false);
						} else {
							textEditor.deleteRange(start, end - start, true, true, false);
						}
					}
					if (clipItem != null && clipOffset >= start && clipOffset <= end) {
						document.restoreClip(start, clipItem);
					}
					if (trackJalsaLio) {
						ShapeView shapeView4 = shapeController2.getView(textEditor);
						if (null != shapeView4 && shapeView4.isEditing()) {
							CommandRunner runner = CommandRunner.getInstance(controller);
							ISolidObject editObject = shapeView4.getEditObject();
							boolean[] statesAfter = LayoutRules.getNodeStates(textEditor, shapeController2,
									(JalsaLioShape) currentCanvas, null);
							if (null != statesBefore && null != statesAfter && !statesBefore[0] && statesBefore[1]
									&& statesAfter[0] && !statesAfter[1]) {
								LayoutRules.syncNode(textEditor, shapeController2, (JalsaLioShape) currentCanvas,
										editObject);
							}
							runner.updateNode((JalsaLioShape) currentCanvas, editObject, shapeController2, null);
						}
					}

					ContentControls.updateAfterEdit(document, start);
					start = document.getMarkers().getOffset(startMarker);
					document.getMarkers().remove(startMarker);
					if (isWrapMode) {
						lengthBefore = document.getTextLength(start);
					}
					textEditor.afterDelete();
					handled = true;
				}
				short author = -1;
				if (textEditor.isRevisionMode()) {
					author = attrManager.getRevisionAuthor(attrs);
					while (ContentControls.getControlDepth(document, start) > 0) {
						start += 1L;
					}
					if (ContentControls.isLocked(textEditor, start, end, 1)) {
						textEditor.getCaret().setPosition(start);
						editAllowed = false;
						textEditor.getMessageHandler().showWarning("不允许修改，因为所选内容已被锁定。");
						return;
					}
					if (!insertTypedChar(textEditor, start, end, text, attrs)) {
						if (0 != rangeMarker) {
							document.getMarkers().remove(rangeMarker);
						}
						return;
					}
				}
				if (isParagraphBreak) {
					spanAdjacent = isAdjacentSpan(textEditor, start, end);
					if (TableHelper.isInTable(document, start)) {
						insertPos = start == end ? snapLeftToSegment(document, start) : start;
						inTable = ParagraphUtil.isEmptyAt(document, insertPos);
						if (0L == insertPos && inTable) {
							attrs = new AttributeSet();
						}
					} else if (start == end) {
						start = snapBackToSegment(document, start);
					}
				}
				if (doInsert) {
					if (inTable) {
						if (document.isTracking() && 0 != rangeMarker && !TableHelper.isInTable(document, end)) {
							start = document.getMarkers().getOffset(rangeMarker);
							insertPos = start;
						}
						if (0 != rangeMarker) {
							document.getMarkers().remove(rangeMarker);
						}
						((TextSpacingAdjuster) document.getModel(21)).adjust(textEditor, insertPos, text, attrs);
						ArrayList list = null;
						if (start == end && isSemanticMode && ModelRegistry.hasModel(0, document)) {
							list = ((MarkManager) document.getModel(0)).getMarksAt(insertPos);
						}
						int b31 = document.getMarkers().add(insertPos, true);
						textEditor.insertParagraphText(insertPos, text, attrs, start == end);
						long insertedAt = document.getMarkers().getOffset(b31);
						document.getMarkers().remove(b31);
						if (null != list) {
							for (int n36 = 0; n36 < list.size(); n36++) {
								Mark mark = (Mark) list.get(n36);
								if (mark.readStart(document) == mark.readEnd(document)) {
									mark.setStart(insertedAt, document);
								}
								mark.setEnd(insertedAt, document);
							}
						}
						int b33 = document.getMarkers().add(insertPos, false);
						ContentControls.shiftControls(document, insertPos, text.length(), 0);
						insertPos = document.getMarkers().getOffset(b33);
						document.getMarkers().remove(b33);
						inTable = start == end;
					} else {
						if (document.isTracking() && 0 != rangeMarker) {
							start = document.getMarkers().getOffset(rangeMarker);
							document.getMarkers().remove(rangeMarker);
						}
						int prepared = ContentControls.prepareInsert(textEditor, document, start, trimmedControl, text);
						if (-1 == prepared) {
							return;
						}
						if (prepared >= 2) {
							start += (long) (prepared - 1);
						} else if (prepared == 1) {
							long ec = textEditor.insertString(start, String.valueOf('\n'), attrs);
							int b34 = document.getMarkers().add(ec, false);
							ContentControls.shiftControls(document, ec, 1L, 0);
							start = document.getMarkers().getOffset(b34) + 1L;
							document.getMarkers().remove(b34);
						}
						InputContext inputContext = (InputContext) InputContext.getInstance();
						if (null != text && 0 != text.length() && FontLayoutUtil.isWideChar(text.charAt(0))) {
							attrManager.setWidthMode((AttributeSet) attrs, 2);
						} else if (inputContext != null && inputContext.getLocale() != null
								&& !inputContext.getLocale().toString().equalsIgnoreCase("zh_CN")
								&& !inputContext.getLocale().toString().equalsIgnoreCase("en_US")
								&& typedChar == ' ') {
							attrManager.setWidthMode((AttributeSet) attrs, 2);
						} else {
							((AttributeSet) attrs).removeAttribute(-616);
						}

						TableBlock tableAt = TableHelper.getTableAt(document, start);
						boolean hasRevision = false;
						if (null != tableAt) {
							Object[] entries = ((CommentLayout) document.getModel(22)).getIndex().findEntries(document,
									start, start + 1L, true);
							if (entries != null && entries.length > 0) {
								for (int n15 = 0; n15 < entries.length; n15 += 5) {
									if (((Byte) entries[n15 + 2]).byteValue() == 2) {
										hasRevision = true;
									}
								}
							}
							TextRun firstRun = tableAt.getFirstRun();
							boolean atTableStart = start == tableAt.getStart();
							if (atTableStart && hasRevision) {
								CharStyle charStyle = new CharStyle();
								if (attrManager.matchStyles(firstRun, document.getParagraph(start), charStyle)
										&& atTableStart) {
									start = tableAt.getEnd();
								}
							}
						}
						ISolidObject[] selectedObjects4 = shapeController.getSelectedObjects();
						if (null != selectedObjects4 && 1 == selectedObjects4.length
								&& selectedObjects4[0].isJalsaLio() && !selectedObjects4[0].hasChangeFontSize()) {
							Object v = controller.getProperty("SM_CHANGEFONTSIZE");
							if (wasCollapsed
									&& attrManager.getFontSize(attrs) != document.getAttributeManager()
											.getFontSize(document.getParagraph(start))
									&& null != v && (ISolidObject) v == selectedObjects4[0]) {
								int smartChangeFlag = selectedObjects4[0].getSmartChangeFlag();
								selectedObjects4[0].setChangeFontSize();
								if (document.isUndoEnabled()) {
									int smartChangeFlag2 = selectedObjects4[0].getSmartChangeFlag();
									document.addUndoableEdit(
											new SmartFlagAction(selectedObjects4[0], smartChangeFlag, smartChangeFlag2));
								}
							}
							controller.putProperty("SM_CHANGEFONTSIZE", null);
						}
						TextRun h5 = document.getRun(start);
						boolean runHidden = null != h5 ? attrManager.isHiddenText(h5.getAttributes()) : false;
						boolean attrsHidden = attrManager.isHiddenText(attrs);
						boolean g7 = controller.getDocSettings().isHiddenVisible(document);
						if (!g7 && runHidden && !attrsHidden) {
							controller.getDocSettings().setHiddenVisible(controller, (WpDocument) textEditor.getDocument(),
									!g7);
							textEditor.setShowingHidden(!g7 ? 1 : 0);
						}
						long ec2 = textEditor.insertString(start, text, attrs);
						int b37 = document.getMarkers().add(ec2, false);
						ContentControls.shiftControls(document, ec2, text.length(), 0);
						start = document.getMarkers().getOffset(b37);
						int b38 = document.getMarkers().add(end, true);
						OutlineMarks.syncMarkers(document, b37, b38);
						document.getMarkers().remove(b37);
						document.getMarkers().remove(b38);
					}
				}
				if (0 != rangeMarker) {
					document.getMarkers().remove(rangeMarker);
				}
				if (-1 != author && attrs instanceof AttributeSet) {
					attrManager.setRevisionAuthor((AttributeSet) attrs, author);
				}
			}
			if (endEdit) {
				textEditor.beginCaretUpdate();
				long caretShift = doInsert ? text.length() : 0;
				if (isWrapMode && !textEditor.isRevisionMode()) {
					caretShift = document.getTextLength(start) - lengthBefore;
				}
				if (quotePending) {
					caretShift -= 1L;
				}
				if (inTable) {
					caret.setSyncSelection(false);
					caret.setNotifying(false);
					caret.setPosition(insertPos);
					caret.setNotifying(true);
					caret.setSyncSelection(true);
				} else if (textEditor.getViewMode() == 1 && SelectionUtil.isAtLineEnd(textEditor, start + text.length())) {
					caret.setKeepVisible(false);
					caret.setSyncSelection(false);
					caret.setNotifying(false);
					caret.moveTo(start + caretShift, true);
					caret.setNotifying(true);
					caret.setSyncSelection(true);
					caret.setKeepVisible(true);
				} else {
					ISolidObject[] selectedObjects5 = controller.getShapeController().getSelectedObjects();
					if (null != selectedObjects5 && 1 == selectedObjects5.length && selectedObjects5[0].isJalsaLio()) {
						caret.setKeepVisible(true);
					} else {
						caret.setKeepVisible(false);
					}
					if (!shifted) {
						caret.setSyncSelection(false);
					}
					caret.setNotifying(false);
					caret.setFireEvents(false);
					if (textEditor.getInputState().isComposing()) {
						caret.setComposing(true);
						caret.setPosition(start + caretShift);
						caret.setComposing(false);
					} else if (textEditor instanceof ZoomView) {
						FrameBlock frameBlock = ((CommentLayout) textEditor.getDocument().getModel(22)).getActiveBlock();
						if (null != frameBlock && text.equals("\n") && 1 == frameBlock.getKind()
								&& start + caretShift == frameBlock.getStart(document)) {
							textEditor.getCaret().moveTo(start, true);
						} else if (null != frameBlock
								&& ((1 == frameBlock.getKind() && start + caretShift == frameBlock.getStart(document))
										|| (2 == frameBlock.getKind() && start == frameBlock.getStart(document)))) {
							textEditor.getCaret().moveTo(start + caretShift, true);
						} else {
							caret.setPosition(start + caretShift);
						}
					} else {
						caret.setPosition(start + caretShift);
						TextRun runAfter = document.getRun(start + caretShift);
						boolean g7 = document.getAppContext().getDocSettings().isHiddenVisible(document);
						boolean featureEnabled = isFeatureEnabled(document.getAppContext());
						if (attrManager.isHiddenText(runAfter) && text.equals("\n") && !g7 && !featureEnabled) {
							caret.setPosition(start);
						}
					}
					caret.setNotifying(true);
					caret.setSyncSelection(true);
					caret.setKeepVisible(true);
					caret.setFireEvents(true);
					Anchor anchor = LayoutUtils.getAnchor(textEditor, textEditor.getCaret().getPosition());
					RulerIndentMarker indentMarker = PageLayout3.getInstance().findMarker(anchor,
							textEditor.getCaret().getPosition(), true);
					if (null != indentMarker && 1 == indentMarker.getShapeType()) {
						caret.setAtLineEnd(true);
					}
					if (null != selectedObjects5 && 1 == selectedObjects5.length && selectedObjects5[0].isJalsaLio()) {
						TextRun t2 = document.getParagraph(start);
						TextRun t3 = document.getParagraph(textEditor.getCaret().getPosition());
						if (t2.getLength(document) == 1L && t3.getLength(document) == 1L) {
							AttributeSet set3 = new AttributeSet();
							attrManager.setNumberingFlag(set3, attrManager.getNumbering(t3.getAttributes()) > 0
									&& !attrManager.isNumberingHidden(t3.getAttributes())
									&& attrManager.getListId(t3.getAttributes()) >= 0 ? 1 : 0);
							document.setCharAttributes(t2.getStart(document), t2.getLength(document), set3);
							attrManager.setNumberingFlag(set3, 0);
							document.setCharAttributes(t3.getStart(document), t3.getLength(document), set3);
						}
					}
				}
				if (SelectionUtil.getPositionKind(textEditor.getFocusPosition()) != 5
						&& textEditor instanceof DocumentPane) {
					((DocumentPane) textEditor).refreshRuler();
					((DocumentPane) textEditor).refreshStatus();
				}
			}
			AttributeSet typedAttrs = (AttributeSet) ((AttributeSet) attrs).clone();
			if (useInsertAttributes) {
				textEditor.getAttributeHelper().clearCache();
			}
			long q7 = textEditor.getCaret().getPosition();
			PageFieldInserter inserter = controller == null ? null : (PageFieldInserter) document.getModel(12);
			if (null != inserter) {
				int o4 = textEditor.getEditorType();
				if (o4 != 15 && o4 != 16 && o4 != 7) {
					if (EntryIndex.isAutoTextOn(controller) && (!inserter.isActive(textEditor) || inserter.isPending(textEditor))
							&& PageFieldInserter.checkAutoText(textEditor, false)) {
						insertMode = true;
						getAutoFormatter().applyAutoText(textEditor, q7, 5);
					}
					if (!insertMode && PageFieldInserter.checkAutoComplete(textEditor, false)) {
						insertMode = true;
						getAutoFormatter().applyAutoComplete(textEditor, q7, 5);
					}
				}
				if (o4 != 15 && o4 != 16 && o4 != 7 && inserter.getLastPosition() != -2L) {
					inserter.setLastPosition(q7);
				}
			}
			String lastText = textEditor.getText(q7 == document.getStoryStart(q7) ? q7 : q7 - 1L, 1L);
			if (null != inserter && null != lastText && (lastText.equals(" ") || lastText.equals("\n"))) {
				inserter.setLastPosition(-2L);
			}
			if (spanAdjacent) {
				removeEmptyRun(textEditor);
			}
			if (inTable) {
				clearRunStyle(document, q7);
			}
			if (addUndo) {
				if (textEditor instanceof DocumentPane && ((DocumentPane) textEditor).isTypingMerge()) {
					handled = true;
				}
				int o5 = textEditor.getEditorType();
				if (o5 == 8 || o5 == 10 || o5 == 14 || o5 == 9) {
					document.addUndoableEdit(SlideUtils.createTypingEdit(controller));
				}
				String s2 = text;
				if (s2.equals("\n")) {
					textEditor.setUndoName("键入 \"".substring(0, "键入 \"".length() - 1));
				} else {
					if (s2.equals("\r") && textEditor.getEditorType() == 14 && null != currentCanvas
							&& currentCanvas.isJalsaLio()) {
						JalsaLioShape jalsaLioShape = (JalsaLioShape) currentCanvas;
						ISolidObject[] selectedObjects6 = shapeController.getSelectedObjects();
						if (null != selectedObjects6 && 1 == selectedObjects6.length
								&& 22 == selectedObjects6[0].getObjectType()) {
							selectedObjects6 = selectedObjects6[0].getSelectedObjects();
						}
						CommandRunner.getInstance(controller).addNode(shapeController, jalsaLioShape, selectedObjects6[0]);
					}
					CommandRunner.setCommandState(controller, 12, true);
					textEditor.addTypingUndo(text, text, start, handled);
					ActionList y4 = null;
					if (textEditor.getUndoManager() instanceof ShapeEditor) {
						y4 = ((ShapeEditor) textEditor.getUndoManager()).getLastAction();
					}
					if (null != y4) {
						String name = y4.getName();
						int length = "键入 \"".length();
						if (name.length() <= length) {
							length = 0;
						}
						s2 = name.substring(length, name.length() - 1);
					}
				}
				if (textEditor instanceof DocumentPane) {
					((DocumentPane) textEditor).getRecentInput().record(s2, typedAttrs);
				}
			}
			if (jalsaLioCanvas) {
				JalsaLioUtil.refresh(textEditor.getAppContext(), false);
			}
			if (null != textEditor.getRuler()) {
				textEditor.getRuler().markDirty(true);
			}
			textEditor.refreshView();
			if (endEdit && !AppContext2.batchMode) {
				triggerRelayout(textEditor);
				textEditor.setScrollPending(false);
				if (textEditor.isInView(caret.getPosition(), caret.getBias())) {
					textEditor.scrollNear(false);
				} else {
					textEditor.scrollTo(false);
				}
				textEditor.updateStatus();
			}
		} finally {
			textEditor.mainControl.getEventGate().unblock(EditEvent.class);
		}
	}

}
