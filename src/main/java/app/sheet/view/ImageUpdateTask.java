/*
 * Runnable that calls selectAt(null) on the sheet view owning the given render thread.
 */
package app.sheet.view;

class ImageUpdateTask implements Runnable {
   final ImageRenderThread owner;

   ImageUpdateTask(ImageRenderThread owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.owner.selectAt(null);
   }
}
