/*
 * Runs a print preview off the event thread: it hands PrintPreviewTask to the event thread, waits
 * for it to finish, then waits until printing ends.
 */
package vba.excel;

import game.commonkit.SheetFormulaUtil;

import javax.swing.SwingUtilities;

class Worksheet$1Work
  implements Runnable
{
  final Worksheet worksheet;
  private final Object enableChanges;

  Worksheet$1Work(Worksheet paramWorksheet, Object paramObject)
  {
    this.worksheet = paramWorksheet;
    this.enableChanges = paramObject;
  }

  @Override
  public void run() {
    this.worksheet.writeLog("Worksheet::printPreview()::Work::start");
    try {
      SwingUtilities.invokeAndWait(new PrintPreviewTask(this, this.enableChanges));
      this.worksheet.writeLog("Worksheet::printPreview()::Work::isInPreview=" + SheetFormulaUtil.printing);
      // Polls the shared printing flag every 500 ms, so this thread stays blocked for as long as
      // the preview is printing.
      while (SheetFormulaUtil.printing) {
        Thread.currentThread(); Thread.sleep(500L);
      }
    } catch (Exception localException) {
      this.worksheet.writeLog(localException);
    }
    this.worksheet.writeLog("Worksheet::printPreview()::Work::end");
  }
}
