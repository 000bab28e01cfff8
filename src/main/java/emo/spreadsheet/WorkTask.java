/*
 * Between beginTask and endTask on the owner, updates its view when it is locked, then wakes
 * threads waiting on this task. It does nothing when the owner has no document or is busy.
 */
package emo.spreadsheet;

class WorkTask implements Runnable {
   final CellEditor2 owner;

   WorkTask(CellEditor2 owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      if (this.owner.document != null) {
         if (!this.owner.busy) {
            this.owner.beginTask(this);
            if (this.owner.locked) {
               this.owner.updateView();
            }

            this.owner.endTask(this);
            synchronized(this) {
               this.notify();
            }
         }
      }
   }
}
