/*
 * Coordinates one print job for a page view. startPrint resolves the one-based page list from the
 * settings. It waits for any earlier print thread, which is shared in a static field. It then
 * starts a PrintTask thread and shows a progress dialog. PagePrinter reads the page list, checks
 * isCancelled and reports each page through updatePage. PrintTask calls finishPrint when done, and
 * dispose releases everything.
 */
package app.print;

import emo.file.print.PrintConstants2;
import emo.system.MessageBox;

import app.print.dialog.PrintTaskDialog;
import app.pdf.view.PageView;
import app.pdf.view.PdfSupport;

import java.awt.print.Printable;
import java.io.File;

/**
 * printing manager.
 */
public class PrintManager {

    private PageView document;
    private PrintSettings settings;

    private PrintTaskDialog progressDialog;

    private boolean cancelled;

    private PagePrinter printable;

    /**
     * One-based page numbers for the current job, indexed by the printer's page index in
     * PagePrinter.
     */
    private int[] pageNumbers;

    /**
     * Static, so every manager waits on the same thread; finishPrint clears it.
     */
    private static Thread printThread;

    public PrintManager(PageView document) {
        this.document = document;
        this.printable = new PagePrinter(document, this);
    }

    public Printable getPrintable() {
        return printable;
    }

    public void startPrint(PrintSettings settings) {
        this.settings = settings;
        cancelled = false;
        if (settings.getRange() == PrintSettings.PAGE_CURRENT) {
            int currentPage = PdfSupport.getCurrentPageIndex(document) + 1;
            pageNumbers = new int[]{currentPage};

        } else if (settings.getRange() != PrintSettings.PAGE_RANGE) {
            pageNumbers = new int[document.getPageCount()];
            for (int i = 0; i < document.getPageCount(); i++) {
                pageNumbers[i] = i + 1;
            }
        } else {
            pageNumbers = PrintConstants2.expandPageRanges(settings.getPages(), 1, document.getPageCount());
        }

        // Only the last entry is compared with the page count; a failing check shows the message
        // and starts no thread.
        if (pageNumbers[pageNumbers.length - 1] > document.getPageCount()) {
            MessageBox.showMessage(progressDialog, "w10018");
            return;
        }

        // Polls every 100 ms until the previous job's thread ends, so only one print thread runs
        // at a time.
        while (printThread != null && printThread.isAlive()) {
            // wait
            try {
                Thread.sleep(100);
            } catch (Exception ignore) {
            }
        }

        String pdfFileName;
        int index = document.getHost().getActiveDocument().getFilePath().lastIndexOf(File.separatorChar);
        //window是'\\',mac是'/'
        pdfFileName = document.getHost().getActiveDocument().getFilePath().substring(index + 1);
        String jobName = pdfFileName;
        String printerName = settings.getPrinterName();
        if (printerName != null && (printerName.equalsIgnoreCase(PrintConstants2.FIRST_VIRTUAL_PRINTER_NAME) || printerName.equalsIgnoreCase(PrintConstants2.SECOND_VIRTUAL_PRINTER_NAME))) {
            // For the two virtual printers the job name is prefixed with " - ", giving " -
            // report.pdf".
            jobName = " - ".concat(jobName);
        }

        PrintTask printTask = new PrintTask(this, settings, jobName);
        printThread = new Thread(printTask);
        printThread.start();

        // The dialog is created after the thread starts; updatePage and finishPrint rely on
        // progressDialog being set by then.
        showProgress(pdfFileName);
    }

    private synchronized void showProgress(String documentName) {
        progressDialog = new PrintTaskDialog(document.getHost().getFrame(), this);
        progressDialog.setFileInfo(settings.getPrinterName(), documentName);
        progressDialog.setPageNumber(pageNumbers[0]);
        progressDialog.show();
    }

    public PrintSettings getSettings() {
        if (settings == null) {
            settings = new PrintSettings();
        }
        return settings;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Receives a zero-based page index and shows it one-based.
     */
    public void updatePage(int currentPage) {
        progressDialog.setPageNumber(currentPage + 1);
    }

    public int[] getPageNumbers() {
        return pageNumbers;
    }

    /**
     * Closes the dialog and clears the shared thread and the cancel flag, so a later startPrint
     * neither waits nor stops at once.
     */
    public void finishPrint() {
        if (progressDialog != null) {
            progressDialog.cancelPrint();
            progressDialog = null;
        }
        printThread = null;
        cancelled = false;

        System.gc();
        System.gc();
    }

    /**
     * reset clears the settings' arrays; getSettings afterwards creates fresh defaults.
     */
    public void dispose() {
        document = null;

        if (settings != null) {
            settings.reset();
            settings = null;
        }
        progressDialog = null;

        if (printable != null) {
            printable.release();
            printable = null;
        }

        pageNumbers = null;
    }
}
