/*
 * Handles ticks of ShapeUtil.animTimer and ignores events from any other source. Once more than
 * timerDelay milliseconds have passed since lastTimestamp, it finishes the pending repaint. The
 * owner may be null, in which case only the active view is repainted.
 */
package app.shape.draw;

import app.doc.util.EditorHelper;
import app.view.layout.SheetContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TimerListener implements ActionListener {
   private SheetContext owner;

   public TimerListener() {
      this(null);
   }

   public TimerListener(SheetContext owner) {
      this.owner = owner;
   }

   public void setOwner(SheetContext owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      boolean expired = false;
      if (event != null) {
         Object source = event.getSource();
         if (source != null && ShapeUtil.animTimer == source) {
            long elapsed = System.currentTimeMillis() - ShapeUtil.lastTimestamp;
            if (elapsed > ShapeUtil.timerDelay) {
               expired = true;
            }

            if (expired) {
               // With the auto flag off the timer keeps running, and the check repeats on the next
               // tick.
               if (!EditorHelper.isAutoFlag()) {
                  return;
               }

               // The shared timer is stopped and its flags reset before repainting. The active
               // view is cleared after its repaintDelay call.
               ShapeUtil.animTimer.stop();
               ShapeUtil.enabledFlag = true;
               ShapeUtil.exporting = false;
               if (ShapeUtil.getActiveView() != null) {
                  ShapeUtil.getActiveView().repaintDelay();
                  ShapeUtil.setActiveView(null);
               }

               if (this.owner != null && this.owner.getSystemHandle() != null) {
                  this.owner.repaintView();
               }
            }
         }
      }

   }
}
