package emo.file.print;

import java.awt.Rectangle;
import java.awt.print.PrinterJob;

/**
 * A print run as a print source sees it while it lays out and prints its pages: the pages asked
 * for, the kind of output, the printer job and paper, the printable area and the progress shown.
 * PrintController is the run; a print source that is itself named PrintController reaches it
 * under this name.
 */
public interface PrintManager {

    /** The page numbers to print. */
    int[] getPageIndexes();

    void setPageIndexes(int[] pageIndexes);

    /** The kind of output: 0 the printer, 1 page images, 2 slides, 3 to 5 image and file output. */
    int getPrintType();

    void setPrintType(int printMode);

    /** The page settings of the printer (its paper feed first), or null. */
    int[] getPageSettings(String printer);

    PrinterJob getPrintJob();

    void setPrintJob(PrinterJob printJob);

    /** Sets the paper of the job (size in hundredths of a centimetre). */
    void setPaperSize(int paperId, double width, double height, double orientation);

    /** Whether the run was stopped. */
    boolean isStopped();

    /** The area of the paper the printer can print on, or null where it can't be asked. */
    Rectangle getPrintArea(int width, int height, int flags, int paperType, int scale, boolean force);

    /** The dialog that shows the page being printed, or null. */
    PrintProgress getProgress();

    /** Whether the margins were lowered to fit the paper (automatic paper). */
    boolean isAutoPaper();

    int getPrintRange();

    /** The print settings of the active document of that type, made on first use. */
    PrintSettings getSettingsFor(int type);

    /**
     * Whether the margins (top, left, right, bottom) of a page of that size reach outside the
     * printable area (left, top, right and bottom edges in inches).
     */
    static boolean isOutOfBounds(double top, double left, double right, double bottom, double width, double height,
                                 float[] area) {
        return PrintController.needsScaling(top, left, right, bottom, width, height, area);
    }

    /** The scale that the printer's stored properties set for that type of document (100 by default). */
    static int getPaperSource(String printer, int type, PrintSettings settings) {
        return PrintController.getScaleFromSettings(printer, type, settings);
    }

    static String getDefaultPrinter(boolean useCached) {
        return PrintController.findDefaultPrinter(useCached);
    }
}
