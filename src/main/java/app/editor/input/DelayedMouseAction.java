/*
 * Carries out one deferred move of shapes when the shared pan timer fires. It forwards the event,
 * editor and coordinates captured at construction to ShapeMouseHandler.moveObjects.
 */
package app.editor.input;

import app.doc.util.TextEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

public class DelayedMouseAction implements ActionListener {
   private MouseEvent event;
   private int mouseX;
   private int mouseY;
   private TextEditor panel;

   public DelayedMouseAction(MouseEvent event, TextEditor panel, int mouseX, int mouseY) {
      this.event = event;
      this.mouseX = mouseX;
      this.mouseY = mouseY;
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent) {
      // Objects move only when the event comes from the current panTimer. Either way the listener
      // drops its references, then stops and clears the static timer, so it acts once.
      if(actionEvent.getSource() == ShapeMouseHandler.panTimer) {
         ShapeMouseHandler.moveObjects(this.event, this.panel, this.mouseX, this.mouseY);
      }

      this.panel = null;
      this.event = null;
      ShapeMouseHandler.panTimer.stop();
      ShapeMouseHandler.panTimer = null;
   }
}
