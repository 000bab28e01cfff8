/*
 * Redirects input method events that reach a text editor other than the one holding focus. When
 * the main control reports state 0 and an active editor state, the event is rebuilt with the
 * focused editor as source and passed to its processInputMethodEvent, and that editor's caret
 * stops blinking. The method reports the event as handled in every case.
 */
package app.sheet.input2;

import emo.system.AppContext2;

import app.doc.util.TextEditor;

import java.awt.event.InputMethodEvent;
import java.awt.font.TextHitInfo;
import java.text.AttributedCharacterIterator;

public class InputMethodForwarder extends app.doc.util.InputMethodForwarder {
   public InputMethodForwarder() {
   }

   @Override
   public boolean dispatchInputMethodEvent(TextEditor editor, InputMethodEvent event) {
      try {
         AppContext2 context = editor.getMainControl();
         if (context != null && context.state == 0 && context.getEditorState().isActive() && event.getSource() instanceof TextEditor && context.getEditorState().getFocusOwner() instanceof TextEditor && event.getSource() != (TextEditor)context.getEditorState().getFocusOwner()) {
            // re-send the event to the editor that currently owns the focus
            TextEditor target = (TextEditor)context.getEditorState().getFocusOwner();
            // The text iterator carries its own position, so the forwarded event gets a clone and
            // iterating it leaves the original event's iterator where it was.
            AttributedCharacterIterator text = event.getText() == null ? null : ((AttributedCharacterIterator)event.getText().clone());
            TextHitInfo caret = event.getCaret();
            if (caret != null) {
               caret = caret.getOffsetHit(0);
            }

            TextHitInfo visiblePosition = event.getVisiblePosition();
            if (visiblePosition != null) {
               visiblePosition = visiblePosition.getOffsetHit(0);
            }

            target.processInputMethodEvent(new InputMethodEvent(target, event.getID(), event.getWhen(), text, event.getCommittedCharacterCount(), caret, visiblePosition));
            target.getCaret().setBlinking(false);
         }

         return true;
      } catch (Throwable thrown) {
         throw thrown;
      }
   }

   @Override
   public void reset() {
      super.reset();
   }
}
