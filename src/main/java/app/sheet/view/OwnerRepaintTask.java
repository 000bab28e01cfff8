/*
 * Runnable that builds a mouse-moved event at the pointer's current location and dispatches it to
 * the editor's component, which handles it as if the pointer had just moved.
 */
package app.sheet.view;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class OwnerRepaintTask implements Runnable {
   final EmbeddedObjectEditor owner;

   OwnerRepaintTask(EmbeddedObjectEditor owner) {
      this.owner = owner;
   }

   public void run() {
      Point where = MouseInfo.getPointerInfo().getLocation();
      SwingUtilities.convertPointFromScreen(where, this.owner.editorComponent);
      // 503 is MOUSE_MOVED; the point was already converted from screen to component coordinates.
      MouseEvent evt = new MouseEvent(this.owner.editorComponent, 503, System.currentTimeMillis(), 0, where.x, where.y, 0, false);
      this.owner.editorComponent.dispatchEvent(evt);
   }
}
