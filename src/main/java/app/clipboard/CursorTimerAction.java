/*
 * Timer callback for a pressed, undragged shape outside mark-rubber mode: switches the hit to
 * handle type 60, anchors at anchorPoint3, shows the crosshair cursor and stops auto-scrolling.
 */
package app.clipboard;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CursorTimerAction implements ActionListener {
   CursorTimerAction(ShapeMouseHandler owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      if(!this.owner.dragged && this.owner.armed && !this.owner.mediator.getMarkRubberMode()) {
         this.owner.hitResult.setHandleType(60);
         // The int casts truncate the anchor point toward zero rather than rounding it.
         this.owner.anchorX = (int)this.owner.anchorPoint3.getX();
         this.owner.anchorY = (int)this.owner.anchorPoint3.getY();
         this.owner.component.setCursor(Cursor.getPredefinedCursor(1));
         this.owner.autoScrollTimer.stop();
      }

   }
   final ShapeMouseHandler owner;
}
