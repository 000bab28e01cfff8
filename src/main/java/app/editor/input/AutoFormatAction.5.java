package app.editor.input;

import app.shape.draw.ShapeUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.model.text.CharInfo;
import app.doc.util.EditorStatus;
import app.doc.util.TextEditor;
import app.link.CommentManager;
import app.doc.layout.DocumentHelper2;
import app.ui.handle.AutoFormatter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.contentcontrol.ShapeElement;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.fields.FieldManager;
import app.editor.feature.objects.ObjectLocator;
import app.editor.feature.overlay.OverlayEditor;
import app.editor.feature.selection.SelectionCommands;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.text.layout3.LayoutNode;
import app.text.layout3.LayoutUtils;
import g.a9.a.menu.ScrollViewport;
import app.view.ZoomView;
import app.markup.layout.LayoutUtil;
import app.markup.text.RunBoundary;
import app.model.edit.control.CaretState;
import app.model.edit.control.DocumentController;
import app.model.edit.control.SmartArtData;
import app.model.edit.document.DocumentModel;
import app.model.layout.node.RowNode;
import app.layout.page.ShapeNode;
import app.shape.edit.ShapeController;
import app.office.support.JalsaLioRefresher;
import app.office.support.TypingNotifier;
import app.text.nav.CaretNavigator;
import app.border2.TableHelper;
import app.text.record.macro.ActionRecorder;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.ebeans.EAction;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MainApplication;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class AutoFormatAction extends EAction implements DocumentController, Runnable {

	private MainApplication application;
	protected int commandId;
	protected Rectangle clipArea = new Rectangle();
	protected boolean[] activeFlags = {true};
	private long lastPosition;

	protected void dispatchCommand(ActionEvent event, TextEditor editor) {
		DocumentModel document = editor.getDocument();
		int command = this.commandId;
		long caretStart = editor.getSelectionStart();
		long caretEnd = editor.getSelectionEnd();
		switch (command) {
			case 8: {
				performPrimaryAction(editor);
				if (((DocumentPane) editor).getEditMode() != 47) {
					((DocumentPane) editor).getStatusNotifier().refresh();
				}
				return;
			}
			case 9: {
				performAction(editor);
				return;
			}
			case 10: {
				if (EditorStatus.isRestricted(editor.getOwner()) && OverlayEditor.getActive(editor) != null) {
					return;
				}
				editor.lockDocument();
				if (CaretNavigator.isBlocked(editor, editor.getSelectionStart())) {
					return;
				}
				if (!EditGuard.canEdit(editor)) {
					return;
				}
				ShapeElement shape = ContentControls.getCurrent(editor);
				if (shape != null && shape.getType() == 2 && !shape.isEditable()) {
					return;
				}
				editor.flushInput();
				long selectionStart = editor.getSelectionStart();
				long selectionEnd = editor.getSelectionEnd();
				int atomType = EditorCommands.getDocumentMode(document);
				if (!EditGuard.isEditableRange(document, selectionStart, selectionEnd)
						&& (atomType == 6 || atomType == 2)) {
					return;
				}
				if (TableEditUtil.containsField(editor, selectionStart, selectionEnd)) {
					FieldHandler r = (FieldHandler) document.getHandler(24);
					CharInfo cp = r.getFieldAt(document, selectionStart);
					if (cp != null) {
						int t = cp.getType();
						if (TableEditUtil.isActive(editor) && t != 131) {
							return;
						}
					}
				}
				boolean permits = EditorSupport.canEditLocked(editor.getApplication());
				if (SelectionGuard.isLocked(editor, selectionStart, selectionEnd, false) && !permits) {
					editor.getMessenger().showWarning("不允许修改，因为所选内容已被锁定。");
					return;
				}
				ShapeController shapeController = (ShapeController) application.getShapeController();
				ISolidObject object = shapeController == null ? null : shapeController.getCurrentCanvas();
				boolean isJalsaLio = object != null && object.isJalsaLio();
				boolean rangeReplaced = false;
				int shapeLock = 0;
				boolean autoAddRemove = document.isAutoRefresh();
				if (isJalsaLio) {
					document.setAutoRefresh(false);
				}
				// Leaving this block early records the action; running through to its end does not
				insertion:
				{
					try {
						SdtController sdt = ContentControls.getController(document);
						AttributeSet2 attrs = (AttributeSet2) editor.getInputAttributes();
						ShapeElement startControl = sdt == null ? null : sdt.findAt(selectionStart, false);
						ShapeElement endControl = sdt == null ? null : sdt.findAt(selectionEnd, false);
						if (startControl != null) {
							if (!permits && startControl.isTemporary()) {
								attrs.removeAttribute(-303);
							}
							if (startControl.getType() == 5) {
								return;
							}
						}
						if (endControl != null && endControl.getType() == 5) {
							return;
						}
						ISolidObject[] selected = editor.getObjectView().getSelectedObjects();

						if (selected != null && selected.length == 1 && selected[0].getLayoutType() == 6) {
							shapeLock = 1;
						}
						if (selectionStart != selectionEnd) {
							long[] selectionRange = editor.getCaret().getSelectionRange();
							if (selectionRange != null) {
								if (CaretNavigator.getRangeKind(document, selectionRange[0], selectionRange[1]) == 2) {
									long blockStart = selectionRange[0];
									RowNode container = TableHelper.getTable(blockStart, document).getRow(blockStart, document);
									long blockEnd = container.getEnd();
									selectionStart = blockStart;
									selectionEnd = blockEnd;
									if (selectionEnd > selectionRange[1]) {
										selectionEnd = selectionRange[1];
									}
								}
							}
							rangeReplaced = true;
							if (sdt != null && !permits) {
								ShapeElement[] elements = sdt.findInRange(selectionStart, selectionEnd, false);
								if (elements != null) {
									for (int index = 0; index < elements.length; index++) {
										ShapeElement ctrl = elements[index];
										if (ctrl != null && ctrl.isProtected()) {
											long cs = ctrl.getStart(document);
											long ce = ctrl.getEnd(document);
											if (selectionStart == cs && (selectionEnd - 1 == ce
													|| selectionEnd == ce || selectionEnd == ce - 1)) {
												selectionStart = cs + 1;
												selectionEnd = ce - 1;
											} else if (cs < selectionStart && ce > selectionEnd) {
												// the selection lies strictly inside the control
											} else {
												return;
											}
										}
									}
								}
							}
							ArrayList coverRect = ContentControls.collectRanges(document, new long[]{selectionStart, selectionEnd});
							editor.setSelection(selectionStart, selectionEnd - selectionStart);
							ContentControls.restoreRanges(editor, coverRect);
						}
						if (TableHelper.isOutOfRange(selectionStart, editor.getDocument())) {
							return;
						}

						String p = String.valueOf('\u000b');
						RunBoundary.insertText(document, p, selectionStart);
						TextSpacingAdjuster as = (TextSpacingAdjuster) document.getHandler(21);
						as.adjust(editor, selectionStart, String.valueOf(2), editor.getInputAttributes());
						TypingNotifier.notifyTyped(editor.getApplication(), 1, String.valueOf('\u000b'));
						document.getAttributeStore().commitAttributes(attrs, false);
						int formatId = document.getPositionMarkers().add(selectionStart, false);
						if (startControl != null && startControl.isShowingPlaceholder()) {
							ContentControls.removePlaceholder(document, selectionStart);
							selectionStart--;
						}
						document.applyAttributes(selectionStart, editor.getInputAttributes(), 2, -1);
						editor.recordInsertion(p, p, selectionStart, rangeReplaced);
						EditorSupport.afterInsert(editor);
						long nextPos = document.getPositionMarkers().getPosition(formatId);
						document.getPositionMarkers().remove(formatId);

						editor.unlockDocument();
						editor.getCaret().setResetVertical(false);
						editor.getCaret().moveTo((nextPos + 1), false);
						editor.getCaret().setResetVertical(true);
						if (shapeLock != 0 && rangeReplaced) {
							editor.getCaret().setTrailing(true);
						}
						if (!editor.isAutoFormatEnabled()) {
							break insertion;
						}
						editor.flushInput();
						long newSelectionStart = editor.getCaret().getPosition();
						AutoFormatter af = (AutoFormatter) editor.getDocument().getHandler(11);
						af.applyFormat(editor, newSelectionStart, '\u000b');
						if (af.wasFormatApplied()) {
							editor.getCaret().setPosition(editor.getCaret().getPosition());
							editor.setUndoName("自动套用格式");
						}
						if (af.hasCorrection()) {
							long nns = editor.getCaret().getPosition();
							af.applyCorrection(editor, nns, '\u000b');
							if (AutoFormatter.isCorrected()) {
								if (AutoFormatter.shouldAdvanceCaret()) {
									editor.getCaret().setPosition(editor.getCaret().getPosition() + 1);
								}
								editor.setUndoName("自动更正");
								af.setCorrected(false);
							}
							break insertion;
						}
					} finally {
						if (isJalsaLio) {
							int jalsaLioType = object.getJalsaLio_Type();
							if (jalsaLioType == 6 || jalsaLioType == 5) {
								JalsaLioRefresher.refresh(application, false);
							}

							document.setAutoRefresh(autoAddRemove);
						}
					}
					return;
				}
				if (EditorStatus.isRecording(editor)) {
					ActionRecorder.recordTyping(editor, 2, 0);
				}
				break;
			}

			case 33: {
				if (editor instanceof ZoomView) return;
				if (TableEditUtil.isActive(editor)) {
					EditorCommands.moveInField(editor, false);
					return;
				}
				EditorSupport.moveUp(editor, clipArea, activeFlags, this, true, false, 0);
				if (editor instanceof DocumentPane) updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				break;
			}

			case 34: {
				if (editor instanceof ZoomView) return;
				if (TableEditUtil.isActive(editor)) {
					EditorCommands.moveInField(editor, true);
					return;
				}
				EditorSupport.moveDown(editor, clipArea, activeFlags, this, true, false, 0);
				if (editor instanceof DocumentPane) updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				break;
			}

			case 35: {
				ScrollViewport.updating = true;
				CaretState caret = editor.getCaret();
				long savedPos = caret.getPosition();
				long lineEnd = LayoutUtils.getLineEnd(editor, savedPos, caret.isAtLineEnd());
				if (RunBoundary.isInside(document, lineEnd)) {
					lineEnd = LayoutUtil.findEnd(document, lineEnd);
				}
				if (TableEditUtil.isActive(editor)) {
					FieldHandler fh = (FieldHandler) document.getHandler(24);
					CharInfo ci = fh.getFieldAt(document, savedPos);
					if (ci != null && ci.getType() == 131) {
						savedPos = ci.getEnd(document);
						caret.setPosition(savedPos);
					}
				}
				boolean[] hitFlags = new boolean[2];
				hitFlags[0] = true;
				CaretNavigator.moveCaret(editor, caret, lineEnd, hitFlags, caret.getSelectionRange(), 35);
				if (savedPos == caret.getPosition()) {
					break;
				}
				EditorCommands.scrollToCaret(editor);
				Rectangle loc = editor.getTextLayout().getCaretBounds(caret.getPosition(), caret.isAtLineEnd());
				if (loc != null) {
					caret.setPreferredPoint(new Point(loc.x, loc.y));
				}
				if (EditorStatus.isRecording(editor)) {
					ActionRecorder.recordCommand(editor, 35, 1);
				}
				EditorSupport.updateView(editor);
				ScrollViewport.updating = false;
			}
			break;
			case 36: {
				ScrollViewport.updating = true;
				CaretState cstate2 = editor.getCaret();
				long qPos = cstate2.getPosition();
				long lineStart = LayoutUtils.getLineStart(editor, qPos, cstate2.isAtLineEnd());
				boolean isMultipleFontSizes = false;
				long temp = qPos;
				CellFormat tc3f = document.getAttributeStore();
				while (lineStart < temp) {
					if (!tc3f.matchesDefault(document.getElement(temp - 1).getAttributeId())) {
						isMultipleFontSizes = true;
						break;
					}
					temp = document.getElementStart(temp) - 1;
				}
				if (!isMultipleFontSizes) lineStart = qPos;
				if (RunBoundary.isInside(document, lineStart))
					lineStart = RunBoundary.findStart(document, lineStart);
				if (TableEditUtil.isActive(editor)) {
					FieldHandler fh = (FieldHandler) document.getHandler(24);
					CharInfo ci = fh.getFieldAt(document, qPos);
					if (ci != null && ci.getType() == 131) {
						qPos = ci.getStart(document);
						cstate2.setPosition(qPos);
						cstate2.setTrailing(true);
					}
				}
				// skip leading '\u0014' marks, but only if something else follows on the line
				temp = lineStart;
				while (temp <= qPos && document.charAt(temp) == '\u0014' && tc3f.getElementKind(document.getElement(temp)) == 1) temp++;
				if (temp < qPos) lineStart = temp;
				CaretNavigator.moveCaret(editor, cstate2, ObjectLocator.normalize(editor.getDocument(), lineStart, true, true, true), new boolean[]{true}, cstate2.getSelectionRange(), 36);

				if (qPos == cstate2.getPosition()) {
					break;
				}
				cstate2.setRepaintEnabled(false);
				EditorCommands.scrollToCaret(editor);
				Rectangle loc = editor.getTextLayout().getCaretBounds(cstate2.getPosition(), cstate2.isAtLineEnd());
				if (loc != null) {
					cstate2.setPreferredPoint(new Point(loc.x, loc.y));
				}
				if (EditorStatus.isRecording(editor)) {
					ActionRecorder.recordCommand(editor, 36, 1);
				}
				EditorSupport.updateView(editor);
				cstate2.setRepaintEnabled(true);
				ScrollViewport.updating = false;
			}
			break;
			case 37: {
				if (TableEditUtil.isActive(editor)) {
					FieldHandler fh = (FieldHandler) document.getHandler(24);
					CharInfo fieldInfo = fh.getFieldAt(document, editor.getCaret().getPosition() - 1);
					if (fieldInfo == null || fieldInfo.getType() != 131) {
						EditorCommands.moveInField(editor, false);
						return;
					}
				}
				ScrollViewport.updating = true;
				CaretState cs = editor.getCaret();
				long[] range2Select = cs.getSelectionRange();
				if (nudgeSelection(3, event, editor)) return;
				long index = cs.getPosition();
				if (index < EditorSupport.getRegionStart(document, cs.getAnchor())) {
					return;
				} else {
					cs.setRepaintEnabled(false);
					long caretPos;
					boolean[] arrayOfBoolean = new boolean[2];
					if (!RunBoundary.isInside(document, index + 1) && !(index >= 1 && document.charAt(index - 1) == '\u000b')) {
						boolean containsTable = cs.isAtLineEnd();
						if (cs.isAtLineEnd()) {
							LayoutNode node21 = LayoutUtils.getLineNode(editor, index, false);
							if (node21 != null && !EditorCommands.acceptsLineEnd(node21, document, index)) {
								containsTable = false;
							}
						}
						caretPos = editor.getTextLayout().findPosition(index, containsTable, arrayOfBoolean, (byte) 3, cs.getPreferredPoint().x, cs.getPreferredPoint().y, cs.getNavigationMode(), true);
					} else if (index <= RunBoundary.findStart(document, index + 1)) {
						caretPos = editor.getTextLayout().findPosition(index, true, arrayOfBoolean, (byte) 3, cs.getPreferredPoint().x, cs.getPreferredPoint().y, cs.getNavigationMode(), true);
					} else {
						caretPos = editor.getTextLayout().findPosition(index, cs.isAtLineEnd(), arrayOfBoolean, (byte) 3, cs.getPreferredPoint().x, cs.getPreferredPoint().y, cs.getNavigationMode(), true);
					}
					caretPos = FontLayoutUtil.adjustCaret(caretPos, index, editor, document);
					if (DocumentHelper2.hasFields(document)) {
						FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
						caretPos = fm.skipField(editor, caretPos);
					}
					if (document.hasHandler(1)) {
						CommentManager cm7 = (CommentManager) document.getHandler(1);
						caretPos = cm7.skipAnchor(editor, caretPos);
					}
					SdtController sdt = ContentControls.getController(document);
					if (sdt != null) {
						caretPos = SelectionGuard.adjustPosition(editor, SelectionGuard.skipControl(editor, caretPos, 2, sdt), 2, sdt);
					}
					if (EditorCommands.getCaretKind(cs.getPosition()) != 5) {
						((DocumentPane) editor).resetHorizontalAnchor();
						((DocumentPane) editor).resetVerticalAnchor();
					}

					if (index > 1 && RunBoundary.isInside(document, caretPos)) {
						LayoutUtil.moveCaret(editor, caretPos, cs.getAnchor(), 37);

					} else {
						boolean isInFloatTable = false;
						if (range2Select != null) {
							long shapPos = range2Select[0];
							ShapeNode panelNode = TableHelper.getShapeNode(document, shapPos);
							if (panelNode != null && panelNode.getLine(shapPos, document).getStart() == shapPos
									&& range2Select[1] == shapPos) {
								isInFloatTable = true;
								arrayOfBoolean = new boolean[2];
								caretPos = editor.getTextLayout().findPosition(index, cs.isAtLineEnd(), arrayOfBoolean, (byte) 0, cs.getPreferredPoint().x, cs.getPreferredPoint().y, cs.getNavigationMode(), true);
								CaretNavigator.moveCaret(editor, cs, caretPos, arrayOfBoolean, range2Select, 38);
							}
						}
						if (!isInFloatTable) {
							CaretNavigator.moveCaret(editor, cs, caretPos, arrayOfBoolean, range2Select, 37);
						}
						cs.setAtLineEnd(arrayOfBoolean[0]);
						if (arrayOfBoolean[1]) {
							Rectangle loc = editor.getTextLayout().getCaretBounds(cs.getPosition(), cs.isAtLineEnd());
							if (loc != null) cs.setPreferredPoint(new Point(loc.x, loc.y));
						}
					}
					EditorCommands.scrollToCaret(editor);
					if (EditorStatus.isRecording(editor)) {
						ActionRecorder.recordCommand(editor, 37, 1);
					}
					EditorSupport.updateView(editor);
					cs.setRepaintEnabled(true);
				}
				ScrollViewport.updating = false;
				if (editor instanceof DocumentPane) {
					updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				}
			}
			break;
			case 38: {
				if (TableEditUtil.isActive(editor)) {
					EditorCommands.moveInField(editor, false);
					return;
				}
				ScrollViewport.updating = true;
				CaretState caretState = editor.getCaret();
				long currentPostion = caretState.getPosition();
				caretState.setRepaintEnabled(false);
				boolean[] hitFlags = new boolean[2];
				long movePosition = editor.getTextLayout().findPosition(currentPostion, caretState.isAtLineEnd(), hitFlags, (byte) 0, caretState.getPreferredPoint().x, caretState.getPreferredPoint().y, caretState.getNavigationMode(), true);
				movePosition = FontLayoutUtil.adjustCaret(movePosition, currentPostion, editor, document);
				long baseStart = Math.min(caretState.getPosition(), caretState.getAnchor());
				long pos1 = EditorSupport.getRegionStart(document, baseStart);
				if (editor.getObjectView().getView().isEditing()) {
					SmartArtData sd = editor.getEditingJalsaLio();
					if (sd != null && ObjectRenderUtil.isLinked(sd.getSolidObject())) {
						pos1 = sd.getStartPosition();
					}
				}
				if (nudgeSelection(1, event, editor)) return;
				// already on the first line of the region: leave it upwards
				if (currentPostion == movePosition && LayoutUtils.getLineStart(editor, baseStart, true) == pos1) {
					movePosition = ObjectLocator.getPositionBefore(document, pos1);
					hitFlags[0] = false;
					hitFlags[1] = true;
				}
				SdtController sdt = ContentControls.getController(document);
				if (sdt != null) movePosition = SelectionGuard.adjustPosition(editor, movePosition, 3, sdt);
				if (RunBoundary.isInside(document, movePosition)) movePosition = RunBoundary.findStart(document, movePosition);
				if (EditorCommands.getCaretKind(caretState.getPosition()) != 5) {
					((DocumentPane) editor).resetHorizontalAnchor();
					((DocumentPane) editor).resetVerticalAnchor();
				}
				CaretNavigator.moveCaret(editor, caretState, movePosition, hitFlags, caretState.getSelectionRange(), 38);
				EditorCommands.scrollToCaret(editor);
				if (hitFlags[1]) {
					Rectangle loc = editor.getTextLayout().getCaretBounds(movePosition, caretState.isAtLineEnd());
					if (loc != null) caretState.setPreferredPoint(new Point(loc.x, loc.y));
				}
				if (EditorStatus.isRecording(editor)) {
					ActionRecorder.recordCommand(editor, 38, 1);
				}
				EditorSupport.updateView(editor);
				caretState.setRepaintEnabled(true);
				ScrollViewport.updating = false;
				if (editor instanceof DocumentPane) {
					updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				}
			}
			break;
			case 39: {
				if (TableEditUtil.isActive(editor)) {
					FieldHandler fh = (FieldHandler) document.getHandler(24);
					CharInfo fieldInfo = null;
					if (editor.getSelection() != null) {
						fieldInfo = fh.getFieldAt(document, editor.getCaret().getPosition());
					} else {
						fieldInfo = fh.getFieldAt(document, editor.getCaret().getPosition() + 1);
					}
					if (fieldInfo == null || fieldInfo.getType() != 131) {
						EditorCommands.moveInField(editor, true);
						return;
					}
				}

				ScrollViewport.updating = true;
				CaretState cs = editor.getCaret();
				cs.setRepaintEnabled(false);
				long[] range2Select = cs.getSelectionRange();
				if (nudgeSelection(4, event, editor)) return;
				long index = cs.getPosition();
				boolean[] arrayOfBoolean = new boolean[2];
				long caretPos = editor.getTextLayout().findPosition(index, cs.isAtLineEnd(), arrayOfBoolean, (byte) 1, cs.getPreferredPoint().x, cs.getPreferredPoint().y, cs.getNavigationMode(), true);

				caretPos = FontLayoutUtil.adjustCaret(caretPos, cs.getPosition(), editor, document);
				if (DocumentHelper2.hasFields(document)) {
					FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
					caretPos = fm.skipField(editor, caretPos);
				}
				if (document.hasHandler(1)) {
					CommentManager cm7 = (CommentManager) document.getHandler(1);
					caretPos = cm7.skipAnchor(editor, caretPos);
				}
				SdtController sdt = ContentControls.getController(document);
				if (sdt != null) {
					caretPos = SelectionGuard.adjustPosition(editor, SelectionGuard.skipControl(editor, caretPos, 1, sdt), 1, sdt);
				}
				if (EditorCommands.getCaretKind(cs.getPosition()) != 5) {
					((DocumentPane) editor).resetHorizontalAnchor();
					((DocumentPane) editor).resetVerticalAnchor();
				}
				if (RunBoundary.isInside(document, caretPos)) {
					LayoutUtil.moveCaret(editor, caretPos, cs.getAnchor(), 39);
				} else {
					CaretNavigator.moveCaret(editor, cs, caretPos, arrayOfBoolean, range2Select, 39);
				}
				if (arrayOfBoolean[1]) {
					Rectangle loc = editor.getTextLayout().getCaretBounds(cs.getPosition(), cs.isAtLineEnd());
					if (loc != null) cs.setPreferredPoint(new Point(loc.x, loc.y));
				}
				EditorCommands.scrollToCaret(editor);
				if (EditorStatus.isRecording(editor)) {
					ActionRecorder.recordCommand(editor, 39, 1);
				}
				EditorSupport.updateView(editor);
				cs.setRepaintEnabled(true);
				ScrollViewport.updating = false;
				if (editor instanceof DocumentPane) {
					updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				}
			}
			break;
			case 40: {
				if (TableEditUtil.isActive(editor)) {
					EditorCommands.moveInField(editor, true);
					return;
				}
				ScrollViewport.updating = true;
				CaretState cs = editor.getCaret();
				cs.setRepaintEnabled(false);
				long cP = cs.getPosition();
				Point pt = cs.getPreferredPoint();
				long posLineEnd = EditorSupport.getRegionEnd(document, cP);
				boolean[] arrayOfBoolean = new boolean[2];
				if (nudgeSelection(2, event, editor)) return;
				int style = document.getAttributeStore().getAlignment(document.getParagraph((cP == EditorCommands.adjustToParagraph(editor, cP)) ? cP : cP - 1).getAttributeId());
				boolean b = (style == 0 || style == 4);

				// already on the last line of the region: jump to its end
				if (b && (cP == posLineEnd - 1 || cP == posLineEnd || LayoutUtils.getLastLineEnd(editor, cP) == posLineEnd)) {
					arrayOfBoolean[0] = true;
					arrayOfBoolean[1] = true;
				} else {
					posLineEnd = editor.getTextLayout().findPosition(cP, cs.isAtLineEnd(), arrayOfBoolean, (byte) 4, pt.x, pt.y, cs.getNavigationMode(), true);
				}
				ShapeNode panelNode = TableHelper.getShapeNode(document, posLineEnd - 1);
				if (panelNode != null) {
					ISolidObject sh00 = ObjectLocator.getObjectAt(document, panelNode.getAnchorPosition());
					if (sh00 != null && sh00.getLayoutType() == 6) {
						posLineEnd = editor.getTextLayout().findPosition(posLineEnd, cs.isPreferLineEnd(), arrayOfBoolean, (byte) 4, pt.x, pt.y, cs.getNavigationMode(), true);
					}
				}

				posLineEnd = FontLayoutUtil.adjustCaret(posLineEnd, cs.getPosition(), editor, document);
				SdtController sdt = ContentControls.getController(document);
				if (sdt != null) posLineEnd = SelectionGuard.adjustPosition(editor, posLineEnd, 4, sdt);
				if (EditorCommands.getCaretKind(cs.getPosition()) != 5) {
					((DocumentPane) editor).resetHorizontalAnchor();
					((DocumentPane) editor).resetVerticalAnchor();
				}
				CaretNavigator.moveCaret(editor, cs, posLineEnd, arrayOfBoolean, cs.getSelectionRange(), 40);
				EditorCommands.scrollToCaret(editor);
				// widen the selection to whole runs at both ends
				long[] range2Select = cs.getSelectionRange();
				if (range2Select != null) {
					if (RunBoundary.intersects(document, range2Select[0], range2Select[1] - range2Select[0])) {
						long minR_2 = document.getParagraphEnd(range2Select[0]);
						long maxR_2 = (range2Select[1] == minR_2 ? minR_2 - 1 : range2Select[1] - 1);
						long minRR = RunBoundary.findStart(document, maxR_2);
						long maxRR = LayoutUtil.findEnd(document, maxR_2);
						if (maxRR > range2Select[1]) {
							range2Select[1] = maxRR;
							cs.setSelectionRange(range2Select);
						}
						if (minRR < range2Select[0]) {
							range2Select[0] = minRR;
							cs.setSelectionRange(range2Select);
						}
					}
				}
				if (arrayOfBoolean[1]) {
					Rectangle loc = editor.getTextLayout().getCaretBounds(posLineEnd, cs.isAtLineEnd());
					if (loc != null) cs.setPreferredPoint(new Point(loc.x, loc.y));
				}
				if (EditorStatus.isRecording(editor)) {
					ActionRecorder.recordCommand(editor, 40, 1);
				}
				EditorSupport.updateView(editor);
				cs.setRepaintEnabled(true);
				ScrollViewport.updating = false;
				if (editor instanceof DocumentPane) {
					updateSelection((DocumentPane) editor, caretStart, caretEnd, true);
				}
			}
			break;
			case 114: {
				if (editor.getSelection() == null) return;
				long selStart = editor.getSelectionStart();
				long selEnd = editor.getSelectionEnd();
				DocumentModel doc = editor.getDocument();
				String selText = doc.getText(selStart, selEnd - selStart).toString();
				char firstChar = (selText.charAt(0));
				char ch;
				if (selText.length() == 1) {
					ch = selText.charAt(0);
				} else {
					ch = selText.charAt(1);

				}
				int texttype;
				if ((firstChar >= 'a' && firstChar <= 'z') && (ch >= 'A' && ch <= 'Z')) {
					texttype = -1;
				} else {
					texttype = EditorCommands.getCaseType(selText);
				}
				if (texttype == 1) {
					texttype = 2;
				} else if (texttype == 3) {
					texttype = 1;
				} else if (texttype == 2 || texttype == -1) {
					if (selStart == EditorCommands.getWordStart(editor, selStart)) {
						texttype = 3;
					} else {
						texttype = 2;
					}

				} else if (texttype == 0) {
					return;
				}

				editor.getActionHandler().changeCase(texttype, editor, editor.getObjectView());
				((DocumentPane) editor).getStatusNotifier().notifyChange(10, texttype);
			}
			break;

			case 115: {
				SelectionCommands.selectMatching(editor, 0);
				return;
			}

			case 117:
				performStaticAction(editor);
				if (EditorStatus.isRecording(editor)) {
					ActionRecorder.recordAction(editor);
				}
				return;

			case 119:
				if (DocumentHelper2.hasFields(editor.getDocument())) {
					FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
					fm.navigate(document);
				}
				break;
			case 120:
				if (FieldManager.enabledFlag && DocumentHelper2.hasFields(editor.getDocument())) {
					editor.lockDocument();
					FieldManager fm = (FieldManager) editor.getDocument().getHandler(5);
					long p3 = editor.getSelectionStart();
					long p1 = fm.findAdjacentField(p3, editor.getSelectionEnd() - p3);
					editor.unlockDocument();
					if (p1 != -1)
						editor.getCaret().setPosition(p1);
				}
				break;
			case 121:
				if (application.getState().mode == 2 && ShapeUtil.inPictureExport) {
					return;
				}
				showContextMenu(editor);
				return;

			case 122: {
				EditorCommands.toggleDisplay(editor, false);
				if (EditorStatus.isRecording(editor)) {
					ActionRecorder.recordToggle(editor, false);
				}
			}
			break;
			case 155:
				editor.getActionHandler().selectTool(editor, 0);
				break;
			default:
				break;
		}
	}
}
