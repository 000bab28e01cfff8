package emo.file.print;

/**
 * The print state shared by the views while pages are printed or exported: the views draw
 * differently for the printer or the exported file, and leave their screen state alone.
 */
public final class PrintState {

    /** True while a print or a page export renders its pages. */
    public static volatile boolean active;

    /** True while the pages go to the printer's graphics; set by {@link PrintController#setPrinting}. */
    public static volatile boolean printing;

    /** True while a page export (PDF) draws the text, so that text is drawn as the file needs it. */
    public static volatile boolean exporting;

    /** The mode of the export that runs, or -1 when none runs. */
    public static volatile int exportMode = -1;

    /** The index of the page being printed, or -1. */
    public static volatile int pageIndex = -1;

    /** Width and height of the page being printed; null between pages. */
    public static volatile float[] pageSize;

    /** How pages are rendered: 0 to the printer, 1 to an exported file. */
    private static volatile int printMode;

    private PrintState() {
    }

    /**
     * Sets how the pages are rendered: 0 to the printer, 1 to an exported file.
     */
    public static void setMode(int mode) {
        printMode = mode;
    }

    /**
     * How the pages are rendered: 0 to the printer, 1 to an exported file.
     */
    public static int getPrintMode() {
        return printMode;
    }

    /**
     * Puts the state back once a print has ended: printer mode, no page.
     */
    public static void reset() {
        printMode = 0;
        pageIndex = -1;
        pageSize = null;
    }
}
