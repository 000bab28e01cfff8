/*
 * Runnable that makes the given sheet view update its back buffer.
 */
package app.sheet.view;

class OwnerRefreshTask implements Runnable {
   final SheetView owner;

   OwnerRefreshTask(SheetView owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.updateBackBuffer();
   }
}
