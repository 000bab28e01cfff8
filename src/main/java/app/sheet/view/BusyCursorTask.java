/*
 * Timer task that, when run, gives the owner's cursor target the shared default cursor and sets
 * the owner's busy flag.
 */
package app.sheet.view;

import java.util.TimerTask;

import app.sheet.edit.SheetUtil;

class BusyCursorTask extends TimerTask {
   final ChartHelper owner;

   BusyCursorTask(ChartHelper owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.cursorTarget.setCursor(SheetUtil.defaultCursor);
      this.owner.busy = true;
   }
}
