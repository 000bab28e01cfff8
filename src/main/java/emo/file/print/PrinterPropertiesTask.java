/*
 * Routes one printer-properties request by the type of its component and by its action code. Each
 * branch opens the native properties dialog for a window handle, stores the returned data back in
 * the request, then passes it to the matching panel of the component or, when no data comes back,
 * sets an enabled or cancelled flag there instead. Types are tested in a fixed order, so the first
 * match wins, and a null or unmatched component does nothing.
 */
package emo.file.print;

import app.mail.dialog.EnvelopeDialog;
import app.mail.dialog.MergeDialog;
import g.a9.d.print.PrintSettingsDialog;
import app.docprops.ExportHost;
import emo.ebeans.EDialog;
import emo.enative.ENativeMethods;

/**
 * Shows the native printer properties dialog and hands the result back to the
 * component that asked for it; a null result marks the dialog as cancelled.
 */
class PrinterPropertiesTask implements Runnable {
    /**
     * Read and written by run; its properties field is overwritten with the dialog's result.
     */
    final PrinterPropertiesRequest request;

    PrinterPropertiesTask(PrinterPropertiesRequest value) {
        this.request = value;
    }

    @Override
    public void run() {
        // ExportHost is tested first, so a component that is also one of the later types is
        // handled here.
        if (this.request.component != null && this.request.component instanceof ExportHost) {
            // Only this branch takes the window handle from request.frame; the other branches use
            // the component itself, so an ExportHost request needs its frame set.
            this.request.properties = ENativeMethods.showPrinterProperties(ENativeMethods.getComponentHwnd(this.request.frame), this.request.printerName, this.request.properties);
            // On a null result the same action codes set an enabled or cancelled flag instead; -11
            // and unknown codes do nothing on cancel.
            if (this.request.properties != null) {
                // Action 0 goes to the print layout, 1 and 3 to the previewer, 2 to the print
                // settings, 4 and 5 to the component cast to PrintOptionsTarget, which it must
                // then implement, and -11 saves the data; any other code drops it.
                if (this.request.action == 0) {
                    ((ExportHost) this.request.component).getPrintLayout().applyPropertiesData(this.request.properties);
                } else if (this.request.action == 1 || this.request.action == 3) {
                    ((ExportHost) this.request.component).getPrintPreviewer().setPrinterProperties(this.request.properties);
                } else if (this.request.action == 2) {
                    ((ExportHost) this.request.component).getPrintSettings().loadDataSettings(this.request.properties);
                } else if (this.request.action == 4 || this.request.action == 5) {
                    ((PrintOptionsTarget) this.request.component).setPrinterProperties(this.request.properties);
                } else if (this.request.action == -11) {
                    // Only -11 uses the request's app and callback, so those setters matter only
                    // for this action.
                    PrintConstants2.savePrinterProperties(this.request.app, this.request.callback, this.request.printerName, this.request.properties);
                }
            } else if (this.request.action == 0) {
                ((ExportHost) this.request.component).getPrintLayout().setPropertiesEnabled(true);
            } else if (this.request.action == 1 || this.request.action == 3) {
                ((ExportHost) this.request.component).getPrintPreviewer().setPropertiesCancelled(true);
            } else if (this.request.action == 2) {
                ((ExportHost) this.request.component).getPrintSettings().setPrintEnabled(true);
            } else if (this.request.action == 4 || this.request.action == 5) {
                ((PrintOptionsTarget) this.request.component).setPropertiesCancelled(true);
            }
        } else if (this.request.component != null && this.request.component instanceof MergeDialog) {
            // Merge dialogs act only on actions 1 and 3; with any other action the dialog is shown
            // and its result ignored.
            this.request.properties = ENativeMethods.showPrinterProperties(ENativeMethods.getComponentHwnd(this.request.component), this.request.printerName, this.request.properties);
            if (this.request.properties != null) {
                if (this.request.action == 1 || this.request.action == 3) {
                    ((MergeDialog) this.request.component).savePrintProperties(this.request.properties);
                }
            } else if (this.request.action == 1 || this.request.action == 3) {
                ((MergeDialog) this.request.component).setPropertiesCancelled(true);
            }
        } else if (this.request.component != null && (this.request.component instanceof EnvelopeDialog)) {
            // Handled like the merge dialog: only actions 1 and 3 reach the envelope dialog.
            this.request.properties = ENativeMethods.showPrinterProperties(ENativeMethods.getComponentHwnd(this.request.component), this.request.printerName, this.request.properties);
            if (this.request.properties != null) {
                if (this.request.action == 1 || this.request.action == 3) {
                    ((EnvelopeDialog) this.request.component).setPrinterProperties(this.request.properties);
                }
            } else if (this.request.action == 1 || this.request.action == 3) {
                ((EnvelopeDialog) this.request.component).setPropertiesCancelled(true);
            }
        } else if (this.request.component != null && (this.request.component instanceof PrintPropertyHost)) {
            // Mirrors the ExportHost branch, with the sheet, page and layout panels in place of
            // the print layout, previewer and settings, and with 4 and 5 again cast to
            // PrintOptionsTarget.
            this.request.properties = ENativeMethods.showPrinterProperties(ENativeMethods.getComponentHwnd(this.request.component), this.request.printerName, this.request.properties);
            if (this.request.properties != null) {
                if (this.request.action == 0) {
                    ((PrintPropertyHost) this.request.component).getSheetPanel().applyPropertiesData(this.request.properties);
                } else if (this.request.action == 1 || this.request.action == 3) {
                    ((PrintPropertyHost) this.request.component).getPagePanel().setPrinterProperties(this.request.properties);
                } else if (this.request.action == 2) {
                    ((PrintPropertyHost) this.request.component).getLayoutPanel().applyPrintData(this.request.properties);
                } else if (this.request.action == 4 || this.request.action == 5) {
                    ((PrintOptionsTarget) this.request.component).setPrinterProperties(this.request.properties);
                } else if (this.request.action == -11) {
                    PrintConstants2.savePrinterProperties(this.request.app, this.request.callback, this.request.printerName, this.request.properties);
                }
            } else if (this.request.action == 0) {
                ((PrintPropertyHost) this.request.component).getSheetPanel().setPropertiesEnabled(true);
            } else if (this.request.action == 1 || this.request.action == 3) {
                ((PrintPropertyHost) this.request.component).getPagePanel().setPropertiesCancelled(true);
            } else if (this.request.action == 2) {
                ((PrintPropertyHost) this.request.component).getLayoutPanel().setPropertiesEnabled(true);
            } else if (this.request.action == 4 || this.request.action == 5) {
                ((PrintOptionsTarget) this.request.component).setPropertiesCancelled(true);
            }
        } else if (this.request.component != null && (this.request.component instanceof PrintSettingsDialog)) {
            // PrintSettingsDialog handles only action 1: returned data restores its printer data,
            // and a null result re-enables printing.
            this.request.properties = ENativeMethods.showPrinterProperties(ENativeMethods.getComponentHwnd(this.request.component), this.request.printerName, this.request.properties);
            // A non-null result with another action also falls to the else branch, where only
            // action 1 acts, so that result is dropped.
            if (this.request.properties != null && this.request.action == 1) {
                ((PrintSettingsDialog) this.request.component).restorePrinterData(this.request.properties);
            } else if (this.request.action == 1) {
                ((PrintSettingsDialog) this.request.component).setPrintEnabled(true);
            }
        } else if (this.request.component != null && (this.request.component instanceof EDialog)) {
            // Any other EDialog is cast by action: 0 expects a PrintDialogPanel, 1 and 3 a
            // PrintDialog, 2 a PrintTabPanel and 4 and 5 a PrintOptionsTarget, so the component
            // must be of the class its action names or the cast throws ClassCastException.
            this.request.properties = ENativeMethods.showPrinterProperties(ENativeMethods.getComponentHwnd(this.request.component), this.request.printerName, this.request.properties);
            if (this.request.properties != null) {
                if (this.request.action == 0) {
                    ((PrintDialogPanel) this.request.component).applyDataToSettings(this.request.properties);
                } else if (this.request.action == 1 || this.request.action == 3) {
                    ((PrintDialog) this.request.component).applyPropertyData(this.request.properties);
                } else if (this.request.action == 2) {
                    ((PrintTabPanel) this.request.component).setPrinterProperties(this.request.properties);
                } else if (this.request.action == 4 || this.request.action == 5) {
                    ((PrintOptionsTarget) this.request.component).setPrinterProperties(this.request.properties);
                } else if (this.request.action == -11) {
                    // Saving for -11 is the same call in each of the three branches that support
                    // it.
                    PrintConstants2.savePrinterProperties(this.request.app, this.request.callback, this.request.printerName, this.request.properties);
                }
            } else if (this.request.action == 0) {
                ((PrintDialogPanel) this.request.component).setPropertiesEnabled(true);
            } else if (this.request.action == 1 || this.request.action == 3) {
                ((PrintDialog) this.request.component).setPropertiesEnabled(true);
            } else if (this.request.action == 2) {
                ((PrintTabPanel) this.request.component).setPropertiesCancelled(true);
            } else if (this.request.action == 4 || this.request.action == 5) {
                ((PrintOptionsTarget) this.request.component).setPropertiesCancelled(true);
            }
        }
    }
}
