/*
 * Printable that draws one PDF page per print call, scaled to fit and centred on the sheet. It
 * maps the printer's page index through PrintManager's page number list. A page is rotated 90
 * degrees when its orientation differs from the sheet's. Drawing goes through PdfRenderer when
 * USE_PDFIUM is non-negative, otherwise through the ICEpdf page tree. On OS 1 the graphics are
 * swapped for ExportManager's, so output collects into an export stream.
 */
package app.print;

import emo.ebeans.UIConstants;

import app.export.ExportManager;
import app.pdf.view.PageView;
import app.pdf.view.PdfRenderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import org.icepdf.core.pobjects.PDimension;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.PageTree;

import sun.print.PeekGraphics;

public class PagePrinter implements Printable {

    private PageView document;
    /**
     * Set only in the ICEpdf path; stays null when PdfRenderer is used.
     */
    private PageTree pageTree;
    private PrintManager printManager;
    private int currentPage;

    /**
     * Gap in points kept inside the imageable area on every side.
     */
    private static int margin = 5;

    public PagePrinter(PageView document, PrintManager printManager) {
        this.document = document;
        this.printManager = printManager;
        if (PdfRenderer.USE_PDFIUM >= 0) return;
        this.pageTree = document.getDocument().getPageTree();
    }

    @Override
    public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
        if (printManager.isCancelled()) {
            // Returning NO_SUCH_PAGE once cancelled ends the print job early.
            return NO_SUCH_PAGE;
        }
        // pageNumbers are one-based, so index 0 with list {3, 5} prints zero-based page 2.
        this.currentPage = printManager.getPageNumbers()[pageIndex] - 1;

        if (currentPage < 0 || currentPage >= (PdfRenderer.USE_PDFIUM >= 0 ? PdfRenderer.pageCount(document.pdfium.hDoc) : pageTree.getNumberOfPages())) {
            return NO_SUCH_PAGE;
        } else {
            printManager.updatePage(currentPage);
            Page page;
            PDimension size;
            if (PdfRenderer.USE_PDFIUM >= 0) {
                page = null;
                float[] s = PdfRenderer.pageSize(document.pdfium.hDoc, currentPage, false);
                size = new PDimension(s[0], s[1]);
            } else {
                page = pageTree.getPage(currentPage);
                size = page.getSize(document.getZoomState().getPendingZoom());

            }
            float w = (float) size.getWidth();
            float h = (float) size.getHeight();

            // Non-PeekGraphics passes on OS 1 draw into ExportManager's graphics sized to the
            // sheet; if creating them fails, the original graphics are kept.
            if (UIConstants.OS == 1 && !(g instanceof PeekGraphics)) {
                try {
                    g = ExportManager.getInstance().createGraphics((float) format.getWidth(), (float) format.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            float p_zoom = 1;
            Point last_pos = new Point();
            // The base angle is taken from the zoom state's pending zoom value and gains 90 when
            // orientations differ.
            float angle = document.getZoomState().getPendingZoom();
            boolean sameOrientation = (format.getWidth() > format.getHeight()) == (w > h);
            if (!sameOrientation) {
                angle += 90;
            }
            Dimension pl;
            if (sameOrientation) {
                pl = new Dimension((int) format.getImageableWidth(), (int) format.getImageableHeight());
            } else {
                // Swapping the imageable sides makes the page fit the sheet after its 90-degree
                // turn.
                pl = new Dimension((int) format.getImageableHeight(), (int) format.getImageableWidth());
            }

            pl.width -= margin * 2;
            pl.height -= margin * 2;

            float scaleX, scaleY, scale;
            scaleX = pl.width / w;
            scaleY = pl.height / h;
            // The smaller scale keeps the whole page on the sheet, truncated to two decimals.
            // Example: imageable 500x700 less margins gives 490x690. A 612x792 page gives scaleX
            // 0.8007 and scaleY 0.8712, so scale is 0.80.
            scale = (int) (Math.min(scaleX, scaleY) * 100) / 100f;

            last_pos.x = (int) format.getImageableX();
            last_pos.y = (int) format.getImageableY();
            last_pos.x += margin;
            last_pos.y += margin;

            // Centres on the axis with slack. In the example, y shifts by 792 * 0.0712 / 2 ≈ 28
            // points, and x by about 0.2, which truncates to 0.
            if (scaleX > scale) {
                last_pos.x = (int) (last_pos.x + w * (scaleX - scale) / 2);
            }
            if (scaleY > scale) {
                last_pos.y = (int) (last_pos.y + h * (scaleY - scale) / 2);
            }

            g.translate(last_pos.x, last_pos.y);
            if (PdfRenderer.USE_PDFIUM >= 0) {
                // Odd multiples of 90 degrees set rotate to 1; the origin is then moved to the
                // swapped offset, y across and x down.
                int rotate = (((int) angle / 90) & 1);
                if (rotate == 1) {
                    g.translate(-last_pos.x, -last_pos.y);
                    g.translate(last_pos.y, last_pos.x);
                }
                document.pdfium.printPage2(g, currentPage, scale, rotate, g instanceof PeekGraphics);
            } else {
                page.paint(g, 2, 2, angle, scale);
            }
        }

        return PAGE_EXISTS;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void release() {
        document = null;
        pageTree = null;
    }
}
