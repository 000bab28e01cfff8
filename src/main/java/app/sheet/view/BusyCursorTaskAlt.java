/*
 * When the timer fires, resets the owner's cursor target to the shared default cursor and flags
 * the owner as busy.
 */
package app.sheet.view;

import java.util.TimerTask;

import app.sheet.edit.SheetUtil;

class BusyCursorTaskAlt extends TimerTask {
   final ChartHelper owner;

   BusyCursorTaskAlt(ChartHelper owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.cursorTarget.setCursor(SheetUtil.defaultCursor);
      this.owner.busy = true;
   }
}
