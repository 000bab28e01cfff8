/*
 * Handles a mouse press in a sheet cell text editor. It resolves the pointer into a hit state and
 * a document offset, then places the caret or extends the selection according to the modifier keys
 * and the hit type. It finally applies triple-click, further-click and double-click word
 * selection. The pointer state, the caret and the shared input state of the editor context are
 * read and written in turn, so updatePointer must run before any hit is read. Several paths return
 * early and skip the click-count handling and the final caret update.
 */
package app.sheet.input2;

import app.doc.util.BasePressHandler;
import app.doc.util.EditorHelper;
import app.doc.util.HitState;
import app.doc.util.PointerState;
import app.doc.util.TextEditor;
import app.view.text.caret.CaretState;

import emo.interfaces.spreadsheet.ObjectView;

import java.awt.event.MouseEvent;

import javax.swing.KeyStroke;

public class SheetPressHandler extends BasePressHandler {
    public SheetPressHandler(TextEditor editor) {
        super(editor);
    }

    @Override
    public void onMousePressed(MouseEvent event) {
        // pressHandled is cleared on every press, and only the left button marks the editor as
        // pressing.
        this.pressHandled = false;
        if (event.getButton() == 1) {
            this.editor.setPressing(true);
        }

        this.updatePointer(event);
        this.editor.setTracking(false);
        HitState hitState = this.pointerState.getHitState();
        if (hitState == null) {
            return;
        }

        CaretState caret = this.editor.getCaret();
        caret.setPoint(event.getX(), event.getY());
        int hitType = hitState.getHitType();
        // Hit types 5, 6 and 37 skip all handling, and a negative resolved offset also stops here.
        if (hitType != 5 && hitType != 6 && hitType != 37) {
            long hit = this.pointerState.getHitState().resolveCurrentHit(false);
            if (hit < 0L) {
                return;
            }

            if (event.getButton() == 1) {
                // Read-only editors and hit type 50 leave the caret alone, yet the left-button
                // click-count handling below still runs for them.
                if (!this.isReadOnly() && hitType != 50) {
                    this.editor.getCaret().setKind((byte) 2);
                    this.editor.getLayout().flush();
                    // 1: shift held, 2: ctrl held or extending selection, 0: plain press
                    int mode = 0;
                    // The modulo keeps the low four modifier bits, so button masks are ignored. A
                    // left press with Shift gives 16 + 1 = 17, and 17 % 16 = 1. Shift plus Ctrl
                    // gives 19 % 16 = 3, which falls through to the special-cursor test.
                    if (event.getModifiers() % 16 == 1) {
                        mode = 1;
                    } else if (event.getModifiers() % 16 == 2) {
                        mode = 2;
                    } else if (hitState.isSpecialCursor() && !this.readOnly && this.editor.mainControl != null && this.editor.mainControl.isActive()) {
                        mode = 2;
                    }

                    if (mode == 1) {
                        this.pointerState.getHitState().isHoverable();
                        // When the hit is hoverable this branch does nothing and control drops to
                        // the click-count handling.
                        if (!this.pointerState.getHitState().isHoverable()) {
                            long extendPos = this.pointerState.getHitState().resolveCurrentHit(true);
                            boolean sameStyle = EditorHelper.getStyleIndex(extendPos) == EditorHelper.getStyleIndex(this.editor.getSelectionStart());
                            PointerState inputState = this.editor.getContext().getInputState();
                            int count = this.editor.getLayout().countBetween(this.editor.getSelectionStart(), this.editor.getSelectionEnd());
                            // The layout span takes the selection's character count only when the
                            // new end has the same style index as the selection start and the
                            // input state mode is 0.
                            if (sameStyle && count > 0 && inputState.getMode() == 0) {
                                this.editor.getLayout().setSpan(count);
                            }

                            if (this.editor.getDragTarget() != null) {
                                inputState.getHitState().setObjectId(this.editor.getSelectionStart());
                            }

                            // The caret moves to the shift-extended offset and the method returns,
                            // so this press never reaches the double- or triple-click handling.
                            EditorHelper.moveCaret(this.editor, caret.getFlags(), extendPos, inputState.getHitState().isResolved());
                            this.editor.updateCaretAt(event.getPoint());
                            return;
                        }
                    } else if (mode == 2) {
                        // With hit types 2, 4 or 47 and no drag target, nothing is extended. Other
                        // hit types extend only without a drag target. Those three types extend
                        // only when a highlight exists over a non-hoverable hit.
                        if (this.editor.getDragTarget() != null || hitType != 2 && hitType != 4 && hitType != 47) {
                            if (hitType != 2 && hitType != 4 && hitType != 47) {
                                if (this.editor.getDragTarget() == null) {
                                    this.editor.getCaret().extendTo(hit, this.pointerState.getHitState().isResolved(), true, false);
                                }
                            } else if (this.editor.hasHighlight() && !this.pointerState.getHitState().isHoverable()) {
                                this.editor.getCaret().extendTo(hit, this.pointerState.getHitState().isResolved(), true, false);
                            }

                            this.editor.getContext().getInputState().setMode((byte) 0);
                        }
                    } else {
                        if (this.acceptsPress(event)) {
                            hitState.setEnabled(false);
                            long pos = this.pointerState.getHitState().hitTest(event.getPoint(), false);
                            int style = EditorHelper.getStyleIndex(pos);
                            int anchorStyle = EditorHelper.getStyleIndex(this.editor.getCaret().getMark());
                            // A press landing on style index 1 or 2 while the mark is on neither
                            // is re-resolved through resolveAdjustedHit.
                            if ((style == 1 || style == 2) && anchorStyle != 1 && anchorStyle != 2) {
                                pos = this.pointerState.getHitState().resolveAdjustedHit(false);
                            }

                            long[] range = new long[]{pos, pos, pos};
                            if (range[0] != range[1]) {
                                this.editor.getCaret().setBatchMode(true);
                                this.editor.getCaret().setStart(range[0], false);
                                this.editor.getCaret().setBatchMode(false);
                                this.editor.getCaret().setEnd(range[1], true);
                                if (this.pointerState.isEnabled()) {
                                    this.editor.setChildList(EditorHelper.isCaretAtSelection(this.editor));
                                }
                            } else {
                                // boundary is true unless the hit type is 2 or 4, and only the
                                // last moveTo uses it. A caret already collapsed at this offset
                                // with a matching level, or hit type 41, moves without it.
                                boolean boundary = hitType != 4 && hitType != 2;
                                EditorHelper.getStyleIndex(pos);
                                if (caret.getMark() == caret.getFlags() && caret.getMark() == pos && caret.getLevel() == this.pointerState.getHitState().isResolved()) {
                                    caret.moveTo(pos, this.pointerState.getHitState().isResolved(), false, false, false);
                                } else if (hitState.getHitType() == 41) {
                                    caret.moveTo(pos, this.pointerState.getHitState().isResolved(), false, false, false);
                                } else {
                                    caret.moveTo(pos, this.pointerState.getHitState().isResolved(), boundary, false, false);
                                }
                            }

                            if (hitType != 41 && hitType != 10) {
                                this.editor.updateLayout();
                            }
                        }

                        this.editor.getContext().getInputState().setMode((byte) 0);
                    }
                }

                // After a triple click selects everything, the input state mode is set to 3. More
                // than three clicks instead move the caret to the segment end found by hitTestEnd.
                if (hitType == 2 || hitType == 47 || hitType == 4) {
                    if (event.getButton() == 1 && event.getClickCount() == 3) {
                        // triple click runs the Ctrl+A action
                        KeyStroke keyStroke = KeyStroke.getKeyStroke(65, 2, false);
                        this.editor.getActions().getAction(keyStroke, this.editor).actionPerformed(null);
                        this.editor.getContext().getInputState().setMode((byte) 3);
                    }

                    if (event.getButton() == 1 && event.getClickCount() > 3) {
                        EditorHelper.moveToSegmentEnd(this.editor, this.pointerState.getHitState().hitTestEnd(false), hitState.isResolved());
                    }
                }

                if ((hitState.getHitType() == 45 || hitState.getHitType() == 0 || hitState.getHitType() == 71 || hitState.getHitType() == 14 || hitState.getHitType() == 7 || hitState.getHitType() == 8 || hitState.getHitType() == 68 || hitState.getHitType() == 69 || hitState.getHitType() == 48) && event.getClickCount() == 2 && event.getButton() == 1) {
                    // double click selects the word under the pointer
                    long wordStart = app.editor.input.SelectionUtil.findPrevWordBoundary(this.editor, hit);
                    long wordEnd = app.editor.input.SelectionUtil.findNextWordBoundary(this.editor, hit);
                    // In editor types 12 and 7, a one-character word that is a line break is not
                    // selected, and the method returns without updating the caret point.
                    if ((this.editor.getEditorType() == 12 || this.editor.getEditorType() == 7) && wordStart + 1L == wordEnd && EditorHelper.isLineBreakAt(this.editor, wordStart, false)) {
                        return;
                    }

                    // With Ctrl held, the word start extends the existing anchor; otherwise it
                    // becomes the new mark. Either way the caret end then moves to the word end.
                    if ((event.getModifiers() & 2) != 0) {
                        this.editor.getCaret().extendAnchor(wordStart, true);
                    } else {
                        this.editor.getCaret().setMark(wordStart);
                    }

                    this.editor.getCaret().moveEndTo(wordEnd);
                    // This runs when the outer context has property 36 set to TRUE and its object
                    // view has a component. A focused component gets the new selection recorded in
                    // scrollState. An unfocused one with a pending scrollState gets the stored
                    // range shifted by the base offset: base 100 with a stored 3 to 7 selects 103
                    // to 107.
                    if (this.outer != null && this.outer.getContext() != null && this.outer.getContext().getProperty(36, null) == Boolean.TRUE && ((ObjectView) this.outer.getContext().getProperty(13, null)).getComponent() != null) {
                        if (((ObjectView) this.outer.getContext().getProperty(13, null)).getComponent().isFocusOwner()) {
                            this.outer.scrollState.setRange((int) this.editor.getSelectionStart(), (int) this.editor.getSelectionEnd());
                        } else if (this.outer.scrollState.isPending()) {
                            long baseOffset = ((ObjectView) this.outer.getContext().getProperty(13, null)).getBaseOffset();
                            int rangeStart = (int) this.outer.scrollState.getStart();
                            int rangeEnd = (int) this.outer.scrollState.getEnd();
                            ((ObjectView) this.outer.getContext().getProperty(13, null)).getComponent().setSelectionRange(baseOffset + rangeStart, baseOffset + rangeEnd);
                        }
                    }
                }
            }

            // Every path that reaches here, including read-only presses and hoverable shift
            // presses, ends by updating the caret at the press point.
            this.editor.updateCaretAt(event.getPoint());
            return;
        }
    }
}
