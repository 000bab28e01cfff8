/*
 * Holds the options for one print job: printer name, page range mode and pages, copies, collate,
 * layout, margins, paper size and offsets. Most members are plain accessors. getPrinterName and
 * getMargins fill in defaults lazily. applySettings writes collate and copies into a native
 * device-mode byte block and applies it to a PrinterJob. reset drops the collections and arrays
 * after a job.
 */
package app.print;

import emo.enative.ENativeMethods;
import emo.file.print.PageSetup;
import emo.file.print.PrintController;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Hashtable;
import java.util.Vector;

public class PrintSettings {

    /**
     * Range codes 0, 1 and 2; the range field starts at 0, so a fresh object means PAGE_ALL.
     */
    public static int PAGE_ALL = 0, PAGE_CURRENT = PAGE_ALL + 1, PAGE_RANGE = PAGE_CURRENT + 1;

    private String printerName;
    private int range;
    private Vector pages;
    private boolean collate;

    private int copies = 1;
    private int layout;
    private double[] margins;
    private Hashtable mediaAttributes;
    private int scalePercent = 100;
    private int startPage;

    private int pageCount;
    private int orientation = PageFormat.PORTRAIT;
    private double offsetX;
    private double offsetY;
    private int duplexMode = 2;
    /**
     * Native device-mode bytes; while null, applySettings changes nothing.
     */
    private byte[] devMode = null;

    private int[] paperSize = new int[]{300, 300};

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setDevMode(byte[] bytes) {
        this.devMode = bytes;
    }

    public void applySettings(PrinterJob pjob) {
        // Collate is written as 1 or 0 and copies as given into the byte block before it is
        // applied to the job.
        if (devMode != null) {
            ENativeMethods.setCollateToData(devMode, (collate) ? 1 : 0);
            ENativeMethods.setCopiesToData(devMode, copies);
            ENativeMethods.setPrintSettingToPrintDC(pjob, devMode);
        }
    }

    public String getPrinterName() {
        if (printerName == null || printerName.length() <= 0) {
            // The looked-up default is cached, so an empty name is replaced once and later calls
            // return it.
            printerName = PrintController.findDefaultPrinter(false);
        }
        return printerName;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getRange() {
        return range;
    }

    public void setPages(Vector pages) {
        this.pages = pages;
    }

    public Vector getPages() {
        return pages;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getCopies() {
        return copies;
    }

    public void setCollate(boolean collate) {
        this.collate = collate;
    }

    public boolean isCollate() {
        return collate;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    public void setMargins(double[] margins) {
        this.margins = margins;
    }

    public double[] getMargins() {
        if (margins == null) {
            // A copy of the shared default is stored, so edits to the returned array leave the
            // default alone. PrintTask reads entries 0 and 1 as paper width and height.
            margins = (double[]) PageSetup.DEFAULT_PAPER_SIZE.clone();
        }
        return margins;
    }

    public void setMediaAttributes(Hashtable mediaAttributes) {
        this.mediaAttributes = mediaAttributes;
    }

    public Hashtable getMediaAttributes() {
        return mediaAttributes;
    }

    public void setScalePercent(int percent) {
        scalePercent = percent;
    }

    public int getScalePercent() {
        return scalePercent;
    }

    public void setDuplexMode(int duplexMode) {
        this.duplexMode = duplexMode;
    }

    public int getDuplexMode() {
        return duplexMode;
    }

    public void setPaperSize(int[] paperSize) {
        this.paperSize = paperSize;
    }

    public int[] getPaperSize() {
        return paperSize;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setOffsetX(double offset) {
        this.offsetX = offset;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(double offset) {
        this.offsetY = offset;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * After reset, getMargins rebuilds the default, but getPaperSize returns null until set again.
     */
    public void reset() {
        pages = null;
        margins = null;
        mediaAttributes = null;
        paperSize = null;
    }
}
