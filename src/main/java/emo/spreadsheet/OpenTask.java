/*
 * Redraws the owner's document while holding the app-wide "initOpen1" property as a marker that an
 * open is running, then wakes threads waiting on this task. It does nothing when the owner has no
 * document or is busy. The work is bracketed by beginTask and endTask on the owner's render
 * thread.
 */
package emo.spreadsheet;

import emo.system.AppContext2;

class OpenTask implements Runnable {
   final CellEditor2 owner;

   OpenTask(CellEditor2 owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      if (this.owner.document != null) {
         if (!this.owner.busy) {
            this.owner.beginTask(this.owner.renderThread);
            AppContext2 context = this.owner.getDocument().getApp();

            try {
               // Waits until no other open is in progress.
               while(context.getAttribute("initOpen1") != null) {
                  // Polls every 100 ms until the marker is cleared.
                  Thread.sleep(100L);
               }

               context.putProperty("initOpen1", this);
               this.owner.redraw();
               context.putProperty("initOpen1", null);
            } catch (Throwable e) {
               // On any Throwable the marker is cleared and the owner reset as on success, but the
               // method returns before the notify below.
               context.putProperty("initOpen1", null);
               this.owner.embedded = false;
               this.owner.endTask(this.owner.renderThread);
               return;
            }

            this.owner.embedded = false;
            this.owner.endTask(this.owner.renderThread);
            synchronized(this) {
               // notify needs this object's monitor and wakes one thread that is waiting on this
               // task.
               this.notify();
            }
         }
      }
   }
}
