/*
 * Performs one deferred zoom scroll when the shared zoom timer fires, passing the captured mode,
 * bounds and editor to ShapeMouseHandler.scrollZoom.
 */
package app.editor.input;

import app.doc.util.TextEditor;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TimerAction implements ActionListener {
   private TextEditor panel;
   private Rectangle bounds;
   private int mode;

   public TimerAction(TextEditor panel, Rectangle bounds, int mode) {
      this.panel = panel;
      this.bounds = bounds;
      this.mode = mode;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Either way, the static zoomTimer is stopped and cleared, so it acts once per timer.
      if(event.getSource() == ShapeMouseHandler.zoomTimer) {
         ShapeMouseHandler.scrollZoom(this.mode, this.bounds, this.panel);
      }

      this.panel = null;
      this.bounds = null;
      ShapeMouseHandler.zoomTimer.stop();
      ShapeMouseHandler.zoomTimer = null;
   }
}
