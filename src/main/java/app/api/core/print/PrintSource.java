package app.api.core.print;

import app.doc.model.DocumentModel;
import emo.commonkit.font.PooledGraphics;
import emo.file.print.PrintManager;
import emo.file.print.PrintSettings;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.Book;
import java.awt.print.Printable;
import java.util.ArrayList;

/**
 * The printing side of a document editor: a print run is prepared, the pages are printed through
 * {@link Printable#print} (or rendered to images), and the run is finished. It also answers the
 * page count, the paper and page layout of each printed sheet and the layout mode of the document.
 */
public interface PrintSource extends Printable {

    /** Starts a print run with the manager and settings; finishPrint ends it. */
    void preparePrint(PrintManager manager, PrintSettings params);

    /** Ends the run started by preparePrint. */
    void finishPrint();

    /** The book the pages are printed into. */
    void setBook(Book book);

    /** The array the page info of each printed sheet is read into; its slots 2 and 3 hold the paper size. */
    void setPaperInfo(double[] paperSpec);

    /** The number of the page printed on the sheet at the index (first or second side of a manual duplex run); -1 for none. */
    int pageNumberAt(int index, boolean firstSide);

    /** An image of the first page, or null where it can't be rendered. */
    Image createThumbnail();

    boolean hasPrintableObjects();

    boolean isDualPage();

    boolean isGridLayout();

    int getLayoutType();

    /** The layout mode of the current print run: the document's layout type, or 3 and 4 where the fold order asks for a booklet. */
    int getLayoutMode();

    boolean isSinglePageView();

    double getPaperWidth(PrintSettings params);

    double getPaperHeight(PrintSettings params);

    /** The number of the first page, from 1. */
    int getStartPage();

    boolean isSpreadMode();

    boolean isBookletMode();

    boolean isReverseBooklet();

    /**
     * Checks the document's margins against the printable area of the printer; false where the
     * user cancels the run.
     */
    boolean checkPrintable(Frame frame, String printerName, int paperSource, PrintSettings params);

    /** The graphics pages are painted with, over the given graphics. */
    PooledGraphics getFontContext(Graphics2D graphics);

    /** Renders every sheet to an image. */
    void printToImages();

    void printToImagesFrom(DocumentModel source);

    /** The images the last image run made. */
    ArrayList getOutputImages();

    void clearOutputImages();

    boolean isPrinting();

    boolean hasPluginObject();

    int getPluginPrintCount();

    void setPluginPrintCount(int count);

    /** The number of sheets of the run. */
    int getPageCount();

    /**
     * Fills info with the margins, size and orientation of the sheet at the index; false past the
     * last sheet.
     */
    boolean getPageInfo(int pageIndex, double[] info, int[] templateInfo);

    boolean isPrintable();

    /** The page number at the slot of the page order (-1 for a blank). */
    int getPageCountAt(int index);

    boolean getPageInfoAt(int pageIndex, double[] info);

    int getPrintMode();

    PrintManager getSettings();

    PrintSettings getParams();

    /** Prints the sheets to image files named from the prefix and returns their paths. */
    String[] printFiles(int mode, String prefix);

    /** Releases the run; afterwards nothing is printed. */
    void dispose();

    boolean isSuppressed();

    void setSuppressed(boolean suppressed);
}
