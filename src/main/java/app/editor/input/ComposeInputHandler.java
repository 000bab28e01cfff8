/*
 * Turns input-method events into document edits for a text editor. Uncommitted (composed) text is
 * written into the document as ordinary text, and its range is tracked by two layout-cache marks.
 * Each text-changed event passes the editability and blocking checks in dispatchInputMethodEvent,
 * then reaches handleCommittedText2. That method removes the previous composed range, inserts any
 * committed characters through the marker's insertTextAction, and reinserts the remaining composed
 * text. endComposition commits whatever composed text is left; it runs on focus loss, on a mouse
 * press outside the range, or when called directly. The fields composing, compositionStart/End,
 * composedText, justCommitted and commitTime carry the state between these calls.
 */
package app.editor.input;

import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ShellMethods;

import app.ui.handle.AutoFormatter;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.MouseEvent;
import java.awt.im.InputContext;
import java.text.AttributedCharacterIterator;

import app.doc.util.InputMethodController;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.AttributeSet2;
import app.style2.AttrStyleManager;
import app.barcode.ShapeLayoutUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.FlowItem;
import app.doc.shape.BorderUtil;
import app.editor.engine.link.LinkRemover;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;
import emo.system.AppContext2;
import emo.commonkit.font.FontUtils;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import game.commonkit.ShapeObjectUtils;

public class ComposeInputHandler extends InputMethodController {

	/**
	 * Every method below works through the stored editor; dispose sets it to null.
	 */
	public ComposeInputHandler(TextEditor view) {
		this.component = view;
	}

	/**
	 * Only INPUT_METHOD_TEXT_CHANGED does any work, but every event that passes the checks is
	 * consumed, whatever its ID.
	 */
	@Override
	public void dispatchInputMethodEvent(InputMethodEvent ie) {
		CaretState caret = component.getCaret();
		if (!ie.isConsumed()) {
			if (component.isEditable() && caret != null) {
				// The range is passed as start and length. If the range is not editable, or
				// isEditBlocked returns true, the method returns and the event stays unconsumed.
				if (component.isRangeEditable(component.getSelectionStart(),
						component.getSelectionEnd() - component.getSelectionStart())) {
					if (isEditBlocked()) {
						return;
					}
					switch (ie.getID()) {
					case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
						handleCommittedText2(ie);
						break;
					}
					ie.consume();
				}
			}
		}
	}

	/**
	 * The iterator holds the committed characters first (getCommittedCharacterCount of them), then
	 * the composed ones from the insertion index on. For example, with "ab" committed and "cd"
	 * composing, "ab" goes through insertTextAction and "cd" is inserted and marked as the new
	 * composed range.
	 */
	private void handleCommittedText2(InputMethodEvent ie) {
		AttributedCharacterIterator text = ie.getText();
		CaretState caret = component.getCaret();

		if (!composing) {

			beginComposition();
		}
		DocumentModel doc = component.getDocument();
		AppContext2 apcts = component.getMainControl();
		long curPos;
		// A compositionStart of 0 means no composed text is in the document. The marks are turned
		// back into positions because edits since the last event may have shifted them.
		if (compositionStart != 0) {
			// remove the text of the previous composition
			try {
				curPos = doc.getLayoutCache().getPosition(compositionStart);
				// The AutoFormatter editing flag is forced on for the removal and then put back to
				// its earlier value.
				boolean flag = AutoFormatter.isEditing();
				AutoFormatter.setEditing(true);
				doc.removeText(curPos, doc.getLayoutCache().getPosition(compositionEnd) - curPos);
				AutoFormatter.setEditing(flag);

				// With new text, the caret returns to the start of the removed range so the
				// replacement lands there; null text instead ends the composition.
				if (text != null) {

					caret.setAdjusting(true);
					caret.setPosition(curPos);
					caret.setAdjusting(false);
				} else {
					// When mediator 3 is an ObjectMediatorHub, focus is synced only for focus type
					// 1 with either cell edit and another focus owner, or no cell edit and this
					// editor as owner. Without the hub it is always synced. The same test recurs
					// twice below.
					if (apcts != null && apcts.getMediators().get(3,
							null) instanceof ObjectMediatorHub) {
						if (apcts.getFocusTracker().getFocusType() == 1
								&& ((apcts.getFocusTracker().isInCellEdit() && apcts.getFocusTracker()
										.getFocusOwner() != component) || (!apcts.getFocusTracker()
										.isInCellEdit() && apcts.getFocusTracker()
										.getFocusOwner() == component))) {
							component.syncEditFocus();
						}
					} else {
						component.syncEditFocus();
					}

					component.refresh();
					caret.setPosition(curPos);
					LayoutUtils.setLongArrayCache(null);

					endComposition2();
					component.setEditName("键入");

				}
			} catch (Exception e) {
			}
			// The marks are dropped and the fields cleared whether or not the removal above threw.
			doc.getLayoutCache().removeMark(compositionStart);
			doc.getLayoutCache().removeMark(compositionEnd);
			compositionEnd = 0;
			compositionStart = 0;
			composedText = null;
		}

		int commitCount = ie.getCommittedCharacterCount();

		if (text != null) {
			long preStart = 0, preEnd = 0;
			if (commitCount > 0) {
				// endComposition sets justCommitted and commitTime after inserting the composed
				// text itself. A commit that arrives within 1000 ms, or while commitTime is
				// negative, is therefore dropped. For example, a commit at 400 ms is ignored; one
				// at 1500 ms is inserted.
				if (justCommitted) {
					justCommitted = false;

					// ignore a commit that arrives within a second after a composition ended
					if (commitTime < 0
							|| System.currentTimeMillis() - commitTime <= 1000) {
						commitTime = -1;
						return;
					}
				}
				// preStart records where the committed text will begin. It stays 0 when there are
				// selections.
				if (component.getSelections() == null) {
					preStart = caret.getDot();
					caret.setAdjusting(true);
					caret.setPosition(preStart);
					caret.setAdjusting(false);
				}
				endComposition2();

				StringBuffer buf = new StringBuffer();

				// Exactly commitCount characters are copied, starting at the iterator's current
				// character.
				char c = text.current();
				while (commitCount > 0) {
					buf.append(c);
					c = text.next();
					commitCount--;
				}
				if (component.isMarkPending()) {
					component.setMarkPending(false);
				}
				if (apcts != null && apcts.getMediators().get(
						3, null) instanceof ObjectMediatorHub) {
					if (apcts.getFocusTracker().getFocusType() == 1
							&& ((apcts.getFocusTracker().isInCellEdit() && apcts.getFocusTracker()
									.getFocusOwner() != component) || (!apcts.getFocusTracker()
									.isInCellEdit() && apcts.getFocusTracker()
									.getFocusOwner() == component))) {
						component.syncEditFocus();
					}
				} else {
					component.syncEditFocus();
				}
				// committing is true only while insertTextAction runs; isCommitting reports it.
				committing = true;
				component.getMarker().insertTextAction(buf.toString(), component);
				committing = false;
				committedFlag = false;
				LayoutUtils.setLongArrayCache(null);
				// preStart..preEnd spans the text just committed; it is marked below with
				// markStart/markEnd.
				preEnd = caret.getDot();
				component.getMarker().afterInput(component, component);
			}

			int insertionIndex = text.getIndex();

			// Characters from the insertion index to the end index are still being composed.
			if (insertionIndex < text.getEndIndex()) {
				composing = true;
				captureComposedText(insertionIndex, text);
				try {

					component.setComposeAttributes(null);
					// With a selection, its end is pulled back by one when it sits exactly at the
					// end of a run that is not a link. The selection is then reset and the caret
					// placed at its start.
					if (component.getSelections() != null) {
						long start = component.getSelectionStart();
						long end = component.getSelectionEnd();
						TextRun p = doc.getLeafElement(end - 1);
						if (p.getEndOffset(doc) == end
								&& !LinkRemover
										.isLinkRun(doc, p)) {
							end--;
						}

						component.setSelection(start, end - start,
								true, true, false);
						caret.setAdjusting(true);
						caret.setPosition(start);
						caret.setAdjusting(false);
						component.refreshCaret();

					}
					// The result is used as the start of the inserted text. For example, a start
					// of 10 with "abc" and an event caret at index 1 puts the caret at 11 and the
					// marks at 10 and 13.
					long len = insertComposedText2(component,
							caret.getDot(), composedText, ie);

					component.refresh();
					curPos = len + composedText.length();

					long tmp_passPos = len
							+ ie.getCaret().getInsertionIndex();
					setCaretPosition(caret, tmp_passPos);
					// Marks rather than plain offsets let the composed range follow later edits.
					compositionStart = doc.getLayoutCache().insert(curPos - composedText.length(), true);
					compositionEnd = doc.getLayoutCache().insert(curPos, true);
				} catch (Exception e) {
					doc.getLayoutCache().removeMark(compositionStart);
					doc.getLayoutCache().removeMark(compositionEnd);
					compositionEnd = 0;
					compositionStart = 0;
					composedText = null;
				}

			}
			// The previous commit marks are replaced on every event that carries text. When
			// nothing was committed, preStart equals preEnd and both marks become 0.
			if (markStart != 0) {
				doc.getLayoutCache().removeMark(markStart);
				doc.getLayoutCache().removeMark(markEnd);
			}

			if (preStart != preEnd) {
				try {
					markStart = doc.getLayoutCache().insert(preStart, true);
					markEnd = doc.getLayoutCache().insert(preEnd, true);

				} catch (Exception e) {
					markStart = 0;
					markEnd = 0;
				}
			} else {
				markStart = 0;
				markEnd = 0;
			}
		} else {
			// Null text ends the composition without inserting anything.
			committedFlag = false;
			endComposition2();
		}
	}

	/**
	 * Inserts the composed text at pos with the current input attributes. It also stores pos +
	 * curPointerType in the LayoutUtils long-array cache. curPointerType starts as the run start
	 * found after text.previous(). It becomes the full length when the trailing characters,
	 * checked from the end, are font-mapped or one of the listed characters; the check stops at
	 * the first character that is neither.
	 */
	private long insertComposedText2(TextEditor pane, long pos,
			String composedText, InputMethodEvent e) {

		DocumentModel doc = pane.getDocument();
		AttrStyleManager styleMng = (AttrStyleManager) doc.getStyleManager();
		AttributedCharacterIterator text = e.getText();
		text.getRunStart();

		int curPointerType = 0;
		int len = composedText.length();

		caretCharIndex = e.getCaret().getCharIndex();

		text.previous();
		len = len - text.getRunStart();
		// len minus the run start leaves curPointerType equal to that run start. For example, a
		// length of 5 and a run start of 2 give len 3 and curPointerType 2.
		curPointerType = composedText.length() - len;

		if (composedText != null) {
			for (int i = 0; i < len; i++) {
				char c = composedText.charAt(composedText.length() - 1 - i);
				char c1 = FontUtils.mapChar(c);
				if (FontUtils.isMapped(c, c1) || c == '\uE801' || c == '\uE802'
						|| c == '%' || c == '\uE803' || c == '\uE804'
						|| c == '\uE805') {
					curPointerType = composedText.length();
					continue;
				} else {
					break;
				}
			}
		}

		// The typing attributes are cloned, or a new set is made when there are none, and the
		// style defaults are applied before the text is inserted.
		AttributeSet2 attrset = (AttributeSet2) pane.getInputAttributes();
		AttributeSet2 clone = null;
		if (attrset != null) {
			clone = (AttributeSet2) attrset.clone();
		} else {
			clone = new AttributeSet2();
		}

		styleMng.applyDefaults(clone, 0);
		long ret = doc.insertString(pos, composedText, clone);
		LayoutUtils.setLongArrayCache(new long[] { curPointerType + pos });

		return ret;
	}

	/**
	 * Commits the remaining composed text. It removes the marked range and reinserts the text
	 * through insertTextAction, then records justCommitted and commitTime for the one-second
	 * filter in handleCommittedText2. It also ends the InputContext composition, hands pending
	 * requests to the document, and turns input methods off and on again for the editor.
	 */
	@Override
	public void endComposition() {
		AppContext2.inputComposing = false;
		CaretState caret = component.getCaret();
		AppContext2 apcts = component.getMainControl();
		if (caret != null && composing) {
			DocumentModel doc = component.getDocument();

			if (apcts != null && apcts.getMediators().get(3,
					null) instanceof ObjectMediatorHub) {
				if (apcts.getFocusTracker().getFocusType() == 1
						&& ((apcts.getFocusTracker().isInCellEdit() && apcts.getFocusTracker()
								.getFocusOwner() != component) || (!apcts.getFocusTracker()
								.isInCellEdit() && apcts.getFocusTracker()
								.getFocusOwner() == component))) {
					component.syncEditFocus();
				}
			} else {
				component.syncEditFocus();
			}

			if (compositionStart != 0 && compositionEnd != 0) {
				long curPos;
				try {
					curPos = doc.getLayoutCache().getPosition(compositionStart);
					doc.removeText(curPos, doc.getLayoutCache().getPosition(compositionEnd) - curPos);
					caret.setAdjusting(true);
					caret.setPosition(curPos);
					caret.setAdjusting(false);
					endComposition2();
				} catch (Exception e) {
				}
				doc.getLayoutCache().removeMark(compositionStart);
				doc.getLayoutCache().removeMark(compositionEnd);
				compositionEnd = 0;
				compositionStart = 0;
				// With no captured text, the method returns here, before the flags and the input
				// context are touched.
				if (composedText == null) {
					return;
				}
				component.getMarker().insertTextAction(composedText, component);
				committedFlag = false;
				composedText = null;
				LayoutUtils.setLongArrayCache(null);
			}
			composing = false;
			justCommitted = true;
			commitTime = System.currentTimeMillis();

			InputContext ctx = component.getInputContext();
			if (ctx != null) {
				ctx.endComposition();
			}

			caret.setPosition(caret.getDot());

			if (doc != null && requests != null) {
				doc.handleRequest((TextEventListener) requests);
			}

			ShellMethods.enableInputMethods(component, false);
			ShellMethods.enableInputMethods(component, true);
		}

		// In edit mode 0, a different TextEditor that owns focus during a cell edit also has its
		// input reset.
		if (apcts != null && apcts.editMode == 0) {
			Component autometic = apcts.getFocusTracker().getFocusOwner();
			if (apcts.getFocusTracker().isInCellEdit() && autometic instanceof TextEditor
					&& autometic != component) {

				((TextEditor) autometic).resetInput();
			}
		}
	}

	@Override
	public void onFocusLost(FocusEvent e) {
		// On OS values other than 1, losing focus commits the composition.
		if (UIConstants.OS != 1) {
			endComposition();
		}
	}

	/**
	 * Only the caret flag changes here and in endComposition2; the document is left alone.
	 */
	private void beginComposition() {
		composing = true;
		component.getCaret().setEnabledFlag(false);
	}

	private void endComposition2() {
		composing = false;
		component.getCaret().setEnabledFlag(true);
	}

	/**
	 * Returns true when input must be dropped. That happens with several selected shapes; with one
	 * non-editing shape that is text-like but has layout type 6, no TextContent, or a content
	 * lock; or with a non-text shape whose layout type is not 6. Along the way it may clear the
	 * selection and set committedFlag, begin editing a shape, deselect everything, move the
	 * selection to the object at the shape's position, or remove a link.
	 */
	private boolean isEditBlocked() {

		if (component.getSelections() != null) {
			component.clearSelection();
			committedFlag = true;
		} else {
			DocumentModel wd = component.getDocument();
			long pos = component.getSelectionEnd();

			TextRun p = wd.getLeafElement(pos);
			if (LinkRemover.isLinkRun(wd, p)) {
				component.clearSelection();
				committedFlag = true;
			}
		}

		if (EditorHelper.isTextType(component.getEditorType())) {
			DocumentModel doc = component.getDocument();
			IShapeMediator exp = component.getShapeMediator();
			if (exp != null) {
				ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(exp
						.getSelectedObjectsAndComment(2));

				if (objs != null) {
					if (objs.length > 1) {
						return true;
					} else {
						if (!exp.getView().isEditing()) {
							if (objs[0].getDataByPointer() instanceof TextContent
									|| objs[0].getObjectType() == 1 || objs[0].getObjectType() == 21) {
								if (objs[0].getLayoutType() == 6) {
									return true;
								}
								if (!(objs[0].getDataByPointer() instanceof TextContent)) {
									return true;
								}
								if (objs[0].getContentLock() != 0) {
									return true;
								}
								exp.getView().beginEdit(objs[0]);

							} else {

								if (objs[0].getLayoutType() != 6) {
									return true;
								}
								exp.deSelectAll();

							}
						} else {
							if (EditorHelper.getStyleIndex(ShapeLayoutUtil.getPositionOf(doc,
									objs[0])) == 5) {

								ISolidObject ps = BorderUtil.getObjectAt(doc, ShapeLayoutUtil
										.getPositionOf(doc, objs[0]));
								exp.deSelect(objs[0]);

								if (ps != null) {
									ps.setSelected(exp.getView(), true);
									exp.synchronizeState(ps);

								}

							}
						}
					}
				}
			}

			// With the document flag, a link item at the caret is removed. If its position has
			// style index 5, the object there is selected and the caret activated.
			if (DocumentViewUtils.hasDocumentFlag(component)) {
				FlowItem g = LinkRemover.getLinkItem(component);
				if (g != null) {
					LinkRemover.removeLink(component);
					long p = g.getPosition(doc);
					if (EditorHelper.getStyleIndex(p) == 5) {
						ISolidObject ps = BorderUtil.getObjectAt(doc, p);
						if (ps != null) {
							ps.setSelected(exp.getView(), true);
							exp.synchronizeState(ps);
							component.getCaret().setActive(true);
						}
					}
				}
			}

		}

		return false;
	}

	@Override
	public boolean isComposing() {
		return composing;
	}

	/**
	 * Reads from insertionIndex until CharacterIterator.DONE, so composedText holds every
	 * character still being composed.
	 */
	private void captureComposedText(int insertionIndex,
			AttributedCharacterIterator text) {
		StringBuffer buf = new StringBuffer();
		char c = text.setIndex(insertionIndex);
		while (c != '\uffff') {
			buf.append(c);
			c = text.next();
		}
		composedText = new String(buf);
	}

	@Override
	public boolean isCommitted() {
		return committedFlag;
	}

	/**
	 * A press outside the marked range (the bounds count as inside) commits the composition; a
	 * press inside keeps it open.
	 */
	@Override
	public void onMousePressed(MouseEvent e) {

		if (composing && compositionStart != 0 && compositionEnd != 0) {
			long pos = component.viewToModel(e.getX(), e.getY());

			DocumentModel doc = component.getDocument();
			if (pos < doc.getLayoutCache().getPosition(compositionStart)
					|| pos > doc.getLayoutCache().getPosition(compositionEnd)) {

				endComposition();
			}
		}
	}

	/**
	 * Caret updates are paused while it moves. checkCaretRange on the dot and mark then picks the
	 * after or before update.
	 */
	private void setCaretPosition(CaretState caret, long pos) {
		caret.setUpdate(false);
		caret.setPosition(pos);
		caret.setUpdate(true);
		if (component.checkCaretRange(caret.getDot(), caret.getMark())) {
			component.updateCaretAfter(false);
		} else {
			component.updateCaretBefore(false);
		}
		component.refreshCaret();
	}

	@Override
	public boolean isCommitting() {
		return committing;
	}

	@Override
	public void dispose() {
		component = null;
		requests = null;
	}

}
