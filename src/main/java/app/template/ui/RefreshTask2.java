package app.template.ui;

class RefreshTask2 implements Runnable {
   final CloudPanel panel;

   RefreshTask2(CloudPanel panel) {
      this.panel = panel;
   }

   @Override
   public void run() {
      int waits = 0;

      // wait up to 3 seconds for a running load to notice the cancel request
      while(this.panel.cancelLoad && waits < 30) {
         ++waits;

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // Cleared even if the earlier load never saw the request, so that stale request cannot abort
      // this load.
      this.panel.cancelLoad = false;
      this.panel.populateList(this.panel.fileModel);
      this.panel.cancelLoad = false;
   }
}
