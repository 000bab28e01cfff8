/*
 * Acts as the Swing UI delegate for PageView. It paints either through the view's PdfRenderer
 * image or by clearing the clip with the application background and letting a PageManager draw the
 * pages. installUI binds the view and, on the icepdf path, creates that PageManager. The preferred
 * size comes from the manager's content size. It also keeps a current page index and can draw
 * translucent scroll indicators while the view's flags report a scroll lock.
 */
package app.pdf.view;

import app.page.PageManager;

import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class PageViewUI extends ComponentUI {

    private PageView view;
    private PageManager renderer;
    
    // ui states
    private int currentPage = 0;
    
    private Paint background;

    @Override
    public void installUI(JComponent c) {
        // Runs from PageView.init through setUI, so view is set before any paint.
        view = (PageView)c;
        if (PdfRenderer.USE_PDFIUM < 0) {
            renderer = new PageManager(view);
        }
    }

    public PageManager getRenderer() {
        return renderer;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return new Dimension((int)getRenderer().getContentWidth(), (int)getRenderer().getContentHeight());
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // The pdfium path draws the whole image itself and skips the background fill.
        if (PdfRenderer.USE_PDFIUM >= 0) {
            view.pdfium.paintImage(g, c);
            return;
        }
        // Only the clip region is cleared, so a partial repaint does not refill the whole
        // component.
        Rectangle rect = g.getClipBounds();
        Color old = g.getColor();
        g.setColor(UIConstants.APP_BACKCOLOR);
        g.fillRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(old);
        renderer.paint(g);
    }
    
    
    private void paintScrollIndicators(Graphics g) {
        if (!view.getState().getScrollLocked()) {
            return;
        }
        Rectangle vr = view.getVisibleRect();
        Color old = g.getColor();
        g.setColor(new Color(Color.darkGray.getRed(), Color.darkGray.getGreen(), Color.darkGray.getBlue(), 125));
        float w = view.getWidth();
        float h = view.getHeight();
        float x = vr.x;
        float y = vr.y;
        y = Math.max(y, 5f);
        x = Math.max(x, 0f);
        
        // Each thumb's length is the square of the visible size over the total size. For example,
        // visible height 600 over height 2000 gives 180, then it is kept between 10 and the
        // visible size minus 20.
        int vw = (int)((vr.width * vr.width) / w);
        int vh = (int)((vr.height * vr.height) / h);
        vw = Math.min(Math.max(vw, 10), vr.width - 20);
        vh = Math.min(Math.max(vh, 10), vr.height - 20);
        int realX = Math.max((int)x + (int)((vr.width / w) * x), 5);
        if ((realX + vw) > w - 10) {
            realX -= 10;
            realX = Math.max(realX, 5);
        }
        int realY = Math.max((int)y + (int)((vr.height / h) * y), 5);
        if ((realY + vh) > h - 5) {
            realY -= 5;
            realY = Math.max(realY, 5);
        }
        g.fillRoundRect(realX, vr.y + vr.height - 10, vw, 5, 3, 3);
        g.fillRoundRect(vr.x + vr.width - 15, realY, 5, vh, 3, 3);
        g.setColor(old);
    }
    
    public int getCurrentPage() {
        return this.currentPage;
    }
    
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
    
    /**
     * y is shifted down by 40 before the lookup.
     */
    public int pageAt(float x, float y) {
        return renderer.findPageAt(x, y + 40);
    }
    
    /**
     * The PageManager is disposed only on the icepdf path, where it was created.
     */
    public void release() {
        view = null;
        if (renderer != null) {
            renderer.dispose();
            renderer = null;
        }
        background = null;
    }
}
