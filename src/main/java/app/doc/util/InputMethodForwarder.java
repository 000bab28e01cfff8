/*
 * Implements the editor input listener with empty callbacks and fixed return values, except
 * dispatchInputMethodEvent. That method redirects an input method event to whichever TextEditor
 * holds input focus, when that editor is not the event's source. The redirected event is rebuilt
 * with the focused editor as its source, a cloned text iterator and new caret hits, and is
 * processed directly by that editor.
 */
package app.doc.util;

import doc.api.text.editor.InputListener;
import app.doc.model.DocumentModel;

import java.awt.event.InputMethodEvent;
import java.awt.font.TextHitInfo;
import java.text.AttributedCharacterIterator;

/**
 * Forwards input method events to the currently focused editor.
 */
public class InputMethodForwarder implements InputListener {

    public void handleAttach(EditorEvent editorEvent, boolean b) {
    }

    public void onComponentShown(TextEditor textEditor) {
    }

    public void onSegmentChanged(TextEditor textEditor, int i, boolean b) {
    }

    public void onCaretMoved(TextEditor textEditor, long l) {
    }

    /**
     * Offset getters report -1 and the setters ignore their argument, so no offsets are stored.
     */
    public long getLeadingOffset(DocumentModel documentModel) {
        return -1;
    }

    public void setLeadingOffset(DocumentModel documentModel, long l) {
    }

    public long getTrailingOffset(DocumentModel documentModel) {
        return -1;
    }

    public void setTrailingOffset(DocumentModel documentModel, long l) {
    }

    public long getAnchorOffset(DocumentModel documentModel) {
        return -1;
    }

    public void setAnchorOffset(DocumentModel documentModel, long l) {
    }

    /**
     * Scale and opacity are reported as 0 and never stored.
     */
    public float getScale(DocumentModel documentModel) {
        return 0;
    }

    public void setScale(DocumentModel documentModel, float v) {
    }

    public float getOpacity(DocumentModel documentModel) {
        return 0;
    }

    public void setOpacity(DocumentModel documentModel, float v) {
    }

    public void onTextCommitted(TextEditor textEditor, String s, boolean b) {
    }

    public void onFocusRestored(TextEditor textEditor) {
    }

    /**
     * According to the input event to passed to the current focused editor.
     *
     * @param textEditor The editor acting as the InputMethodListener after the focus switch.
     * @param ev         The InputMethodEvent to be passed.
     * @return true.
     */
    public boolean dispatchInputMethodEvent(TextEditor textEditor, InputMethodEvent ev) {
        // Forwarding requires a main control in state 0 whose input target accepts input, a
        // TextEditor as the event source, and a focused TextEditor other than that source.
        // Otherwise the event is left alone.
        if (textEditor.getMainControl() != null
                && textEditor.getMainControl().state == 0 && textEditor.getMainControl().getInputTarget()
                .isAcceptingInput() && ev.getSource() instanceof TextEditor
                && textEditor.getMainControl().getInputTarget().getFocusedComponent() instanceof TextEditor
                && ev.getSource() != (TextEditor) textEditor.getMainControl().getInputTarget().getFocusedComponent()) {
            TextEditor editor = (TextEditor) textEditor.getMainControl().getInputTarget().getFocusedComponent();
            // The iterator is cloned so the focused editor reads its own copy and does not move
            // the original's position; null text stays null.
            AttributedCharacterIterator actext = ev.getText() == null ? null : (AttributedCharacterIterator) ev.getText().clone();
            TextHitInfo caret = ev.getCaret();
            // getOffsetHit(0) yields a hit at the same position for the new event; null caret or
            // visible position stays null.
            TextHitInfo ch1 = caret == null ? null : caret.getOffsetHit(0);
            TextHitInfo ch2 = ev.getVisiblePosition();
            ch2 = ch2 == null ? null : ch2.getOffsetHit(0);
            // The rebuilt event keeps the original ID, timestamp and committed count, so the
            // focused editor handles it as if it had received it directly.
            editor.processInputMethodEvent(new InputMethodEvent(editor, ev.getID(),
                    ev.getWhen(), actext, ev.getCommittedCharacterCount(), ch1, ch2));
            // Clears the target caret's repaint-pending flag once the event has been processed.
            editor.getCaret().setRepaintPending(false);
        }

        return true;
    }

    @Override
    public void reset() {
    }
}
