package app.filedialog;

/**
 * Runnable that starts editing in the owning panel when run.
 */
class RefreshTask implements Runnable {
   final FileBrowserPanel owner;

   RefreshTask(FileBrowserPanel panel) {
      this.owner = panel;
   }

   public synchronized void run() {
      this.owner.startEdit();
   }
}
