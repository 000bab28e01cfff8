/*
 * Turns input method events into document edits for one TextEditor. Committed characters are
 * inserted as ordinary text, while uncommitted composed text is inserted for the time being and
 * bracketed by two layout-cache marks, compositionStart and compositionEnd, so the next event can
 * remove it. dispatchInputMethodEvent filters events and hands text-changed events to
 * handleCommittedText. endComposition, reached on focus loss, on a mouse press outside the
 * composed range, or from callers, swaps the composed text for a real insertion and resets the
 * input context. A mark value of 0 means no mark; markStart and markEnd are also cleared by
 * CompositionRequests.
 */
package app.doc.util;

import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.commonkit.font.FontUtils;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.text.run.FlagUtil;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;

import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.MouseEvent;
import java.awt.im.InputContext;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;

public class InputMethodController {
    protected boolean composing;
    protected TextEditor component;
    /**
     * Layout-cache mark handles around the text inserted by the latest commit, 0 when unset.
     */
    protected int markStart;
    protected int markEnd;
    /**
     * Mark handles around the composed text now in the document. They are resolved through
     * getPosition because document offsets shift as text is edited; 0 means nothing is composed.
     */
    protected int compositionStart;
    protected int compositionEnd;
    protected String composedText;
    protected InputMethodRequests requests;
    /**
     * Caret character index inside the composed text, read by CompositionRequests.getTextLocation.
     */
    protected int caretCharIndex;
    /**
     * Set by endComposition together with commitTime so that a commit the input method sends right
     * after it can be discarded.
     */
    protected boolean justCommitted = false;
    protected long commitTime = -1L;
    protected boolean committedFlag;
    protected boolean committing;

    public InputMethodController() {
    }

    public InputMethodController(TextEditor editor) {
        this.component = editor;
    }

    /**
     * Creates the requests object once and registers it as a document listener. If the document is
     * null at that moment, no listener is registered.
     */
    public InputMethodRequests getInputMethodRequests() {
        if (this.requests == null) {
            this.requests = new CompositionRequests(this);
            DocumentModel doc = this.component.getDocument();
            if (doc != null) {
                doc.addDocumentListener((TextEventListener) this.requests);
            }
        }

        return this.requests;
    }

    public void dispatchInputMethodEvent(InputMethodEvent evt) {
        CaretState caret = this.component.getCaret();
        // Only unconsumed events for an editable component with a caret and an editable selection
        // are handled. Every such event is consumed, but only INPUT_METHOD_TEXT_CHANGED causes
        // edits, so caret-position events are swallowed.
        if (!evt.isConsumed()) {
            if (this.component.isEditable() && caret != null && this.component.canEdit(this.component.getSelectionStart(),
                    this.component.getSelectionEnd() - this.component.getSelectionStart()) && !this.isInputBlocked()) {
                switch (evt.getID()) {
                    case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
                        this.handleCommittedText(evt);
                        break;
                }

                evt.consume();
            }
        }
    }

    /**
     * Works in stages. It removes the previous composed text, inserts the committed prefix of the
     * event text as real text, inserts the rest as new composed text between fresh marks, and
     * finally marks the committed range.
     */
    private void handleCommittedText(InputMethodEvent evt) {
        AttributedCharacterIterator ext = evt.getText();
        CaretState caret = this.component.getCaret();
        if (!this.composing) {
            this.suspendCommit();
        }

        DocumentModel doc = this.component.getDocument();
        long cur2;
        // The event carries the whole current composition, so the old composed text must be
        // removed first or it would be duplicated.
        if (this.compositionStart != 0) {
            try {
                long cur1 = doc.getLayoutCache().getPosition(this.compositionStart);
                doc.removeText(cur1,
                        doc.getLayoutCache().getPosition(this.compositionEnd) - cur1);
                // With new text, the caret mark moves to the removal point. Null text means the
                // composition was cancelled: composition is finished, the caret returns there and
                // commit mode resumes.
                if (ext != null) {
                    caret.setComposing(true);
                    caret.setMark(cur1);
                    caret.setComposing(false);
                } else {
                    this.component.finishComposition();
                    caret.setPosition(cur1);
                    this.resumeCommit();
                    this.component.setEditName("\u952e\u5165");
                }
            } catch (Exception ignored) {
                ;
            }

            // The marks are released even if removal threw, so the fields never hold released
            // marks.
            doc.getLayoutCache().removeMark(this.compositionStart);
            doc.getLayoutCache().removeMark(this.compositionEnd);
            this.compositionEnd = this.compositionStart = 0;
            this.composedText = null;
        }

        int committedCharacterCount = evt.getCommittedCharacterCount();
        long baseCursor = 0L;
        cur2 = 0L;
        if (ext != null) {
            if (committedCharacterCount > 0) {
                // a commit arriving within a second of endComposition is dropped
                if (this.justCommitted) {
                    // Only the first commit after endComposition is checked, because the flag is
                    // cleared either way. A missing time (negative) or one no more than 1000 ms
                    // old drops that commit.
                    this.justCommitted = false;
                    if (this.commitTime < 0L || System.currentTimeMillis() - this.commitTime <= 1000L) {
                        this.commitTime = -1L;
                        return;
                    }
                }

                // Without a selection, the caret mark collapses onto the dot, and baseCursor
                // records where the committed text will start.
                if (this.component.getSelections() == null) {
                    baseCursor = caret.getDot();
                    caret.setComposing(true);
                    caret.setMark(baseCursor);
                    caret.setComposing(false);
                }

                this.resumeCommit();
                StringBuffer str = new StringBuffer();

                char c;
                // Reads exactly committedCharacterCount characters from the iterator's current
                // position, leaving it on the first uncommitted one. For text "abXY" with count 2,
                // "ab" is appended and the index ends at 2.
                for (c = ext.current();
                     committedCharacterCount > 0; --committedCharacterCount) {
                    str.append(c);
                    c = ext.next();
                }

                if (this.component.isCommitPending()) {
                    this.component.setCommitPending(false);
                }

                // committing is true only during this insertText call, which lets isCommitting
                // tell input-method insertions apart from typing.
                this.committing = true;
                this.component.getTextHandler().insertText(new String(str), this.component);
                this.committing = false;
                this.committedFlag = false;
                // The caret after insertion gives the end of the committed range that starts at
                // baseCursor.
                cur2 = caret.getDot();
                this.component.getTextHandler().fireTextChanged(this.component, this.component);
            }

            // Characters after the committed prefix are the uncommitted composition that must be
            // shown as composed text.
            int cs = ext.getIndex();
            if (cs < ext.getEndIndex()) {
                this.composing = true;
                this.readComposedText(cs, ext);

                try {
                    this.component.resetTransient(null);
                    long sz;
                    long se;
                    TextRun last;
                    // A selection is deleted before the composed text is placed. If the selection
                    // ends exactly at the end of its last run, se is pulled back one so that run's
                    // final character stays; for example, selection 5..10 with a run ending at 10
                    // removes 5..9.
                    if (this.component.getSelections() != null) {
                        sz = this.component.getSelectionStart();
                        se = this.component.getSelectionEnd();
                        last = doc.getLeafElement(se - 1L);
                        if (last.getEndOffset(doc) == se) {
                            --se;
                        }

                        this.component.removeContent(sz, se - sz, true, true, false);
                        caret.setComposing(true);
                        caret.setPosition(sz);
                        caret.setComposing(false);
                        this.component.refreshCaret();
                    }

                    // insertComposedText returns the start offset of the inserted text. The caret
                    // then goes to that start plus the event caret's insertion index.
                    sz = this.insertComposedText(this.component, caret.getDot(), this.composedText, evt);
                    this.component.finishComposition();
                    se = sz + (long) this.composedText.length();
                    this.updateCaret(caret, sz + (long) evt.getCaret().getInsertionIndex());
                    // Marks at the start and end of the composed text move with later edits. For
                    // example, a start at 20 with five composed characters gives marks at offsets
                    // 20 and 25.
                    this.compositionStart = doc.getLayoutCache()
                            .insert(se - (long) this.composedText.length(), true);
                    this.compositionEnd = doc.getLayoutCache().insert(se, true);
                } catch (Exception ex) {
                    // On failure the marks are released and the state is cleared, so the next
                    // event finds no composition to remove.
                    doc.getLayoutCache().removeMark(this.compositionStart);
                    doc.getLayoutCache().removeMark(this.compositionEnd);
                    this.compositionEnd = this.compositionStart = 0;
                    this.composedText = null;
                }
            }

            // The previous commit marks are released before new ones are made, so only one pair
            // exists at a time.
            if (this.markStart != 0) {
                doc.getLayoutCache().removeMark(this.markStart);
                doc.getLayoutCache().removeMark(this.markEnd);
            }

            // Commit marks are created only when the start and end differ; when nothing was
            // committed both stay 0.
            if (baseCursor != cur2) {
                try {
                    this.markStart = doc.getLayoutCache().insert(baseCursor, true);
                    this.markEnd = doc.getLayoutCache().insert(cur2, true);
                } catch (Exception ex) {
                    this.markEnd = this.markStart = 0;
                }
            } else {
                this.markEnd = this.markStart = 0;
            }
        } else {
            // Event without text: commit mode resumes and the committed flag is cleared.
            this.committedFlag = false;
            this.resumeCommit();
        }
    }

    /**
     * Inserts text at cursor using a copy of the editor's input attributes, and stores the event
     * caret's character index for getTextLocation. fe starts at index minus count. If the last
     * character of text passes the font or special-character test, fe becomes text.length(). The
     * position cursor + fe is then marked dirty.
     */
    private long insertComposedText(TextEditor editor, long cursor, String text,
                                    InputMethodEvent evt) {
        DocumentModel doc = editor.getDocument();
        CellFormat format = doc.getEditor();
        AttributedCharacterIterator ext = evt.getText();
        int cur = 0;
        cur = ext.getRunStart();
        int index = text.length();
        this.caretCharIndex = evt.getCaret().getCharIndex();
        ext.previous();
        int count = index - ext.getRunStart();
        int fe = index - count;
        char mState;
        if (text != null) {
            for (int attr = 0; attr < count; ++attr) {
                mState = text.charAt(text.length() - 1 - attr);
                if (!FontUtils.isFontChar(mState, FontUtils.getFontCode(mState)) && mState != '%'
                        && mState != '\uE801' && mState != '\uE802' && mState != '\uE803'
                        && mState != '\uE804' && mState != '\uE805') {
                    break;
                }

                fe = text.length();
            }
        }

        AttributeSet2 attrs = (AttributeSet2) editor.getInputAttributes();
        // Cloning keeps the editor's own input attributes unchanged while setAttr478 edits the
        // copy; a new empty set is used when there are none.
        attrs = attrs != null ? (AttributeSet2) attrs.clone() : new AttributeSet2();
        format.setAttr478(attrs, 0);
        long inserted = doc.insertString(cursor, text, attrs);
        long[] positions = new long[]{(long) fe + cursor};
        FlagUtil.markDirty(positions);
        return inserted;
    }

    /**
     * Ends an active composition. It deletes the composed text, reinserts it as committed text,
     * records the commit time, ends the input context's composition, unregisters the requests
     * listener and restarts input methods. Does nothing without a caret or without a composition.
     */
    public void endComposition() {
        AppContext2.inputSuppressed = false;
        CaretState caret = this.component.getCaret();
        if (caret != null && this.composing) {
            DocumentModel doc = this.component.getDocument();
            if (this.compositionStart != 0 && this.compositionEnd != 0) {
                try {
                    long e = doc.getLayoutCache().getPosition(this.compositionStart);
                    doc.removeText(e,
                            doc.getLayoutCache().getPosition(this.compositionEnd) - e);
                    caret.setComposing(true);
                    caret.setMark(e);
                    caret.setComposing(false);
                    this.resumeCommit();
                } catch (Exception ignored) {
                    ;
                }

                doc.getLayoutCache().removeMark(this.compositionStart);
                doc.getLayoutCache().removeMark(this.compositionEnd);
                this.compositionEnd = this.compositionStart = 0;
                // With no composed text the method returns here, leaving composing set and
                // skipping the input-context reset below.
                if (this.composedText == null) {
                    return;
                }

                this.component.getTextHandler().insertText(this.composedText, this.component);
                this.committedFlag = false;
                this.composedText = null;
            }

            this.composing = false;
            // These two fields make handleCommittedText drop the commit that may follow this
            // forced end.
            this.justCommitted = true;
            this.commitTime = System.currentTimeMillis();
            InputContext cx = this.component.getInputContext();
            if (cx != null) {
                cx.endComposition();
            }

            caret.setPosition(caret.getDot());
            if (doc != null && this.requests != null) {
                doc.removeDocumentListener((TextEventListener) this.requests);
            }

            // Turning input methods off and on again resets the component's input method state.
            this.component.enableInputMethods(false);
            this.component.enableInputMethods(true);
        }
    }

    public void onFocusLost(FocusEvent evt) {
        // Composition ends on focus loss except when UIConstants.OS equals 1.
        if (UIConstants.OS != 1) {
            this.endComposition();
        }
    }

    /**
     * suspendCommit and resumeCommit set composing and the caret's composition-active flag to
     * opposite values. Suspend runs when an event arrives while not composing.
     */
    private void suspendCommit() {
        this.composing = true;
        this.component.getCaret().setCompositionActive(false);
    }

    private void resumeCommit() {
        this.composing = false;
        this.component.getCaret().setCompositionActive(true);
    }

    private boolean isInputBlocked() {
        return false;
    }

    public boolean isComposing() {
        return this.composing;
    }

    private void readComposedText(int start, AttributedCharacterIterator aci) {
        StringBuffer str = new StringBuffer();
        char c = aci.setIndex(start);

        while (c != '\uFFFF') {
            str.append(c);
            c = aci.next();
        }

        this.composedText = new String(str);
    }

    public boolean isCommitted() {
        return this.committedFlag;
    }

    public void onMousePressed(MouseEvent evt) {
        // A press whose model offset lies outside the range between the two composition marks ends
        // the composition; a press inside keeps it.
        if (this.composing && this.compositionStart != 0 && this.compositionEnd != 0) {
            DocumentModel doc = this.component.getDocument();
            long cursor = this.component.viewToModel(evt.getX(), evt.getY());
            if (cursor < doc.getLayoutCache().getPosition(this.compositionStart) ||
                    cursor > doc.getLayoutCache().getPosition(this.compositionEnd)) {
                this.endComposition();
            }
        }
    }

    /**
     * The position is set with caret updates switched off. Then, depending on isAtPosition, either
     * the block caret or the line caret is switched off, and the caret is refreshed.
     */
    private void updateCaret(CaretState caret, long pos) {
        caret.setUpdate(false);
        caret.setPosition(pos);
        caret.setUpdate(true);
        if (this.component.isAtPosition(caret.getDot(), caret.getCaretIndex())) {
            this.component.setBlockCaret(false);
        } else {
            this.component.setLineCaret(false);
        }

        this.component.refreshCaret();
    }

    public boolean isCommitting() {
        return this.committing;
    }

    /**
     * Drops the editor and requests references. Every handler reads component, so the controller
     * cannot be used afterwards.
     */
    public void dispose() {
        this.component = null;
        this.requests = null;
    }

}
