/*
 * Runs one print job on its own thread for PrintManager. run configures a PrinterJob for the
 * chosen printer, then prints through a Book holding PrintManager's Printable for every listed
 * page. Finally it calls finishPrint and releases its references. On OS 1 the pages are collected
 * by ExportManager and passed with option pairs to ENativeMethods.printPdfFile. Elsewhere the
 * settings' device mode is applied to the job directly.
 */
package app.print;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.PrintController;
import emo.system.AppContext2;

import app.export.ExportManager;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.HashMap;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.SheetCollate;

public class PrintTask implements Runnable {

    private PrintSettings settings;
    private PrintManager manager;
    private PrinterJob printerJob;

    private String jobName;
    private String printTitle;

    private PrintService printService;

    public PrintTask(PrintManager manager, PrintSettings settings, String jobName) {
        this.manager = manager;
        this.settings = settings;
        this.jobName = jobName;
    }

    public void run() {
        try {
            // Waits 500 ms before configuring; an interrupt only shortens the wait.
            Thread.sleep(500);
        } catch (InterruptedException ignore) {
        }
        boolean success = configurePrinter();
        if (!success) {
            // Marks the manager cancelled and stops before printing.
            manager.cancel();
            return;
        }
        doPrint();

        manager.finishPrint();
        release();
    }

    private boolean configurePrinter() {
        printerJob = PrinterJob.getPrinterJob();

        String printerName = settings.getPrinterName();
        if (printerName == null || printerName.length() <= 0)// No printer
        {
            return false;
        }

        // A printer missing from the controller's list is looked up as a virtual printer.
        boolean virtualPrinter = !PrintController.isPrinterListed(printerName);
        printService = PrintController.findPrintService(printerName, virtualPrinter);
        // On OS 0 a print service is required and set on the job; other systems continue without
        // one.
        if (UIConstants.OS == 0 && printService == null) {
            return false;
        }

        try {
            if (printerJob == null) {
                return false;
            }
            if (UIConstants.OS == 0) {
                printerJob.setPrintService(printService);
            }

        } catch (PrinterException e) {
            return false;
        }
        printerJob.setJobName(jobName);
        return true;
    }

    private void doPrint() {
        AppContext2 c = null;
        PageFormat pf = new PageFormat();
        Book book = new Book();

        CustomPaper paper = new CustomPaper();
        // Paper width and height come from getMargins entries 0 and 1, and the imageable area
        // covers the whole sheet.
        paper.setSize(settings.getMargins()[0], settings.getMargins()[1]);
        paper.setImageableArea(0.0, 0.0, settings.getMargins()[0], settings.getMargins()[1]);
        pf.setPaper(paper);
        if (UIConstants.OS != 0) {
            pf.setOrientation(settings.getLayout() == 0 ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
        }

        // One Book entry repeated for each listed page; page index i reaches PagePrinter, which
        // prints pageNumbers[i].
        book.append(manager.getPrintable(), (PageFormat) pf.clone(), manager.getPageNumbers().length);

        printerJob.setPageable(book);

        PrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();
        // Copies and collate attributes are added only when the native check reports collate
        // support for this printer.
        if (ENativeMethods.isPrinterSupportCollate(settings.getPrinterName())) {
            attributeSet.add(new Copies(settings.getCopies()));
            attributeSet.add(settings.isCollate() ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
        }
        if (UIConstants.OS == 1) {
            c = AppContext2.findContext(null);
            // Prepares ExportManager so the graphics PagePrinter creates on OS 1 write into its
            // stream.
            ExportManager.getInstance().init(c, null);
        } else {
            settings.applySettings(printerJob);
        }

        try {
            printerJob.print(attributeSet);
        } catch (PrinterException e) {
        }

        if (UIConstants.OS == 1) {
            // A cancelled job discards the export and sends nothing to the printer.
            if (manager.isCancelled()) {
                ExportManager.getInstance().dispose();
                ExportManager.getInstance().discard();
                return;
            }
            String printName = settings.getPrinterName();
            String jobName = printerJob.getJobName();
            int n = 0;
            // Cuts the name at a " - " found after its start, so "report.pdf - x" becomes
            // "report.pdf"; the leading prefix added by PrintManager is at index 0 and is kept.
            if ((n = jobName.indexOf(" - ")) > 0) {
                jobName = jobName.substring(0, n);
            }
            // Flat key/value list: Collate and copies from the settings, Media from the native
            // lookup, then stored printer options.
            ArrayList list = new ArrayList();
            list.add("Collate");
            list.add(settings.isCollate()?"True":"Flase");
            list.add("copies");
            list.add(String.valueOf(settings.getCopies()));

            String media = ENativeMethods.getMediaInfo(printName);
            list.add("Media");
            list.add(media);

            if (c != null) {
                HashMap map = (HashMap) c.getAttribute("printer");

                if (map != null) {
                    String[] ls = (String[]) map.get(printName);
                    // Stored options are read as triples and only when the array length is a
                    // multiple of 3.
                    if (ls != null && ls.length % 3 == 0) {
                        for (int i=0;i<ls.length;i++) {
                            // Triples keyed Collate, copies or fitplot are skipped whole, since
                            // settings already supply collate and copies. For example
                            // {"Duplex","Long","x"} adds Duplex and Long.
                            if(ls[i].equalsIgnoreCase("Collate")
                                    || ls[i].equalsIgnoreCase("copies")
                                    || ls[i].equalsIgnoreCase("fitplot")){
                                i+=2;
                            }else{
                                // keep the first two entries of each triple, skip the third
                                list.add(ls[i]);
                                list.add(ls[++i]);
                                i++;
                            }
                        }
                    }
                }
            }

            ExportManager.getInstance().dispose();
            // The native print runs only when the export produced a byte stream; ExportManager is
            // reset either way.
            if (ExportManager.getInstance().getByteStream() != null) {
                ENativeMethods.printPdfFile(list.toArray(), ExportManager.getInstance().getByteStream().toByteArray(), jobName, printName);
            }
            ExportManager.getInstance().reset();
        }
    }

    public void release() {
        settings = null;
        manager = null;

        if (printerJob != null) {
            // Cancels the job object before dropping the references.
            printerJob.cancel();
        }
        printerJob = null;
        printService = null;
    }
}
