/*
 * Polls the owning dialog every 100 ms. Once the dialog's print job reports busy, the task writes
 * the dialog's paper size, binding width and printer font into the print parameters, closes the
 * dialog and prints the active view. It stops by interrupting its own thread, which makes the next
 * sleep throw so the loop returns; an interrupt from outside ends the wait the same way.
 */
package g.a9.d.print;

import game.commonkit.DlgUtility;

// Waits until the print job is ready, then applies the chosen settings and prints.
class PrintTask implements Runnable {
    final PrintSettingsDialog owner;

    PrintTask(PrintSettingsDialog owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public void run() {
        while (true) {
            try {
                if (this.owner.printJob.isBusy()) {
                    this.owner.printParams.setConfirmed(true);
                    this.owner.printParams.setPrinterFont(this.owner.printJob);
                    // Picks the row of the paper table under key 769 at the combo's selected
                    // index; its two millimetre values are stored in reverse order, entry 1 first.
                    double[] tmpPageSize = ((double[][]) this.owner.paperSizeTable.getValue(769))[this.owner.paperSizeCombo.getSelectedIndex()];
                    this.owner.printParams.setPaperSize(new float[]{DlgUtility.fromUnit((float) tmpPageSize[1], DlgUtility.MM), DlgUtility.fromUnit((float) tmpPageSize[0], DlgUtility.MM)});
                    this.owner.printParams.setBindingWidth(DlgUtility.fromUnit(((Float) this.owner.bindWidthSpinner.getValue()).floatValue(), this.owner.mainControl.getUnitSettings().getUnit()));
                    this.owner.printParams.setPreviewMode(false);
                    this.owner.close();
                    this.owner.printSettings.print(this.owner.mainControl.activeView, this.owner.printParams, true);
                    // Sets this thread's interrupt flag so the following sleep throws at once and
                    // run returns after a single print.
                    Thread.currentThread().interrupt();
                }
                Thread.currentThread();
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
