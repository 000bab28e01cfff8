/*
 * Exports the owner's pages in order through printPageImage, adding one file name per exported
 * page and updating a progress dialog. When done, it closes the dialog and shows a message naming
 * the output folder relative to the source file's folder. The page view's busy flag picks the
 * progress range.
 */
package app.editor.input;

import app.fields.FieldManager;
import app.text.layout3.PageLayoutView;
import app.pdf.ProgressDialog;
import emo.system.MessageBox;

import java.io.File;
import java.util.Vector;

class PageExporter implements Runnable {
   final PrintController owner;
   private final ProgressDialog progress;
   private final float scale;
   private final Vector files;
   private final String prefix;
   private final String suffix;
   private final File sourceFile;

   PageExporter(PrintController owner, ProgressDialog progress, float scale, Vector files, String prefix, String suffix, File sourceFile) {
      this.owner = owner;
      this.progress = progress;
      this.scale = scale;
      this.files = files;
      this.prefix = prefix;
      this.suffix = suffix;
      this.sourceFile = sourceFile;
   }

   @Override
   public void run() {
      boolean busy = ((PageLayoutView)this.owner.pageSet).isBusy();
      // If the view is idle but the field manager reports fields of type 98, this waits in 10 ms
      // steps until the view turns busy, then counts it as busy.
      if(!busy && ((FieldManager)this.owner.view.getDocument().getHandler(5)).fieldsOfType(98).size() > 0) {
         while(!((PageLayoutView)this.owner.pageSet).isBusy()) {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         busy = true;
      }

      int page = 0;

      // A result of 1 ends the loop and adds no file. Any other result adds prefix, separator,
      // 1-based page number and suffix; for example, page 0 yields prefix/1 followed by suffix.
      for(int result = 0; result != 1; ++page) {
         int pageCount = this.owner.pageSet.getStoreCount();
         // When not busy, the maximum stays 300 ahead of the page, and the final step fills the
         // bar to that maximum.
         this.progress.setRange(0, busy?pageCount:page + 300);
         result = this.owner.printPageImage(null, page, this.scale);
         this.progress.setMessage("正在处理第 " + (page + 1) + " 页...");
         this.progress.setProgress(page + 1, false);
         if(result != 1) {
            this.files.add(this.prefix + File.separator + (page + 1) + this.suffix);
         } else if(!busy) {
            this.progress.setProgress(page + 300, false);
         }
      }

      this.progress.dispose();
      // Strips the source's parent path plus one separator from prefix, so prefix must begin with
      // that parent path.
      String relativeName = this.prefix.substring(this.sourceFile.getParent().length() + 1);
      MessageBox.showMessage("c11000", relativeName, "");
   }
}
