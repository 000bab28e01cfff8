package app.editor.layout;

import app.doc.model.DocumentModel;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutNode;
import app.text.layout3.PageLayoutView;
import emo.file.print.PrintController;
import emo.file.print.PrintManager;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a document laid out for printing: a page layout of its own, apart from the one the
 * editor shows, made for the document to print (often a copy of the edited one), with the print
 * settings and the drawing objects to put on its pages.
 */
public class PrintLayoutView extends PageLayoutView {

    private DocumentModel sourceDocument;
    private byte printMode;
    private PrintSettings settings;
    private PrintController controller;
    private boolean imageMode;
    private final List<ISolidObject> objects = new ArrayList<ISolidObject>();

    /** Lays out document under root; visible when the layout may be shown on screen. */
    public PrintLayoutView(LayoutNode root, boolean visible, DocumentModel document) {
        this.sourceDocument = document;
        initLayout(root, visible, (short) 7);
    }

    /** The document whose pages are laid out. */
    public void setSourceDocument(DocumentModel document) {
        this.sourceDocument = document;
    }

    /** The document whose pages are laid out, the print copy where one was made. */
    public DocumentModel getSubDocument() {
        return sourceDocument;
    }

    /** How the pages are made (2 for a print run) and the settings of the run. */
    public void setPrintMode(byte mode, PrintSettings settings) {
        this.printMode = mode;
        this.settings = settings;
    }

    /** The printer the pages are laid out for, as the settings of the run name it. */
    public String getPrinterName() {
        return settings == null ? null : settings.getPrinterName();
    }

    /** The print controller of the dialog that runs the print of these pages. */
    public void setController(PrintController controller) {
        this.controller = controller;
    }

    /** Whether the pages are printed as images. */
    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }

    /** Adds a drawing object of the document to those put on the pages. */
    public void addObject(ISolidObject object) {
        objects.add(object);
    }

    /**
     * Lays out the pages one after another until all are laid out, the run is cancelled or a step
     * adds no page.
     */
    public void layout(PrintManager manager) {
        int count = -1;
        while (!isBusy() && !manager.isStopped() && getStoreCount() > count) {
            count = getStoreCount();
            waitForLine(count + 1, true);
        }
    }

    /**
     * The index, from 0, of the laid-out page that holds position; atEnd keeps a position at the
     * end of a page on that page. The page count where no page holds it.
     */
    public int getPageIndex(long position, boolean atEnd) {
        int count = getStoreCount();
        for (int i = 0; i < count; i++) {
            Anchor page = getItemAsPage(i);
            if (page == null) {
                break;
            }
            long end = page.getEndOffset(page.getDocument());
            if (position < end || atEnd && position == end) {
                return i;
            }
        }
        return count;
    }
}
