/*
 * Scroll pane around a PageView that keeps Swing scrolling and PdfRenderer's scroll position and
 * layout in step. Scroll changes flow from the scroll bar models through stateChanged to
 * PdfRenderer.scroll. setScrollValue, applyViewState and validateTree move the view themselves and
 * raise one of three flags so stateChanged does not echo those moves back. validateTree asks the
 * renderer for the content size and whether a horizontal bar is needed, and recordLayout reports
 * viewport bounds to the renderer when the pane size or bar visibility changed.
 */
package app.pdf.view;

import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureScrollPane;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DocumentScrollPane extends GestureScrollPane implements ChangeListener {

    PageView pageView;
    private PdfRenderer renderer;
    // [0],[1] preferred view size, [9] packed width/height, [10] scrollbar visibility bits, [11] last view mode
    private int[] layoutCache;
    /**
     * While any of these three flags is set, stateChanged still updates block increments and
     * repaints, but does not forward the value to the renderer.
     */
    private boolean validating;
    private boolean restoring;
    private boolean syncing;

    public DocumentScrollPane(PdfRenderer renderer, PageView pageView){
        super(pageView, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.renderer = renderer;
        this.pageView = pageView;
        layoutCache = new int[12];
        // Starts at 0 x 0; validateTree replaces it with the size the renderer computes.
        pageView.setPreferredSize(new Dimension(0, 0));
        int unitIncrement = UIConstants.DPIAdjust(30);
        verticalScrollBar.setUnitIncrement(unitIncrement);
        verticalScrollBar.getModel().addChangeListener(this);
        horizontalScrollBar.setUnitIncrement(unitIncrement);
        horizontalScrollBar.getModel().addChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JScrollBar sb;
        int d;
        BoundedRangeModel model = (BoundedRangeModel) e.getSource();
        boolean skipUpdate = validating | restoring | syncing;
        if (model == verticalScrollBar.getModel()) {
            if (!skipUpdate) {
                // Only the changed axis is passed; the other coordinate is given as -1.
                PdfRenderer.scroll(renderer.hDoc, -1, model.getValue());
            }
            d = viewport.getHeight();
            sb = verticalScrollBar;
        } else {
            if (!skipUpdate) {
                PdfRenderer.scroll(renderer.hDoc, model.getValue(), -1);
            }
            d = viewport.getWidth();
            sb = horizontalScrollBar;
        }
        // Keeps the block increment equal to the visible extent on that axis, so a block scroll
        // moves by one viewport.
        if(d != sb.getBlockIncrement())
            sb.setBlockIncrement(d);
        pageView.refreshViewer(false);
    }

    public void setScrollValue(boolean vertical, int value) {
        if(value < 0){
            return;
        }
        syncing = true;
        JScrollBar bar = vertical ? verticalScrollBar:horizontalScrollBar;
        bar.setValue(value);
        pageView.refreshViewer(false);
        syncing = false;
    }

    public void applyViewState(boolean preferredSize) {
        // Without preferredSize the call is skipped while busyCount is above 0. With preferredSize
        // the zoom is also restored, with info[8] as a percent: 150 becomes 1.5f.
        if (!preferredSize && renderer.busyCount > 0) {
            return;
        }
        restoring = true;
        int[] info = renderer.getViewInfo2();
        pageView.setPreferredSize(new Dimension(info[0], info[1]));
        viewport.setViewPosition(new Point(info[2], info[3]));
        viewport.revalidate();
        if (preferredSize) {
            pageView.getZoomState().getZoomController().applyZoom(info[7], (float) info[8] / 100.0f);
            pageView.refreshViewer(false);
        }
        restoring = false;
    }

    public void recordLayout(boolean needRecord) {
        int vBar = verticalScrollBar.isVisible() ? 1 : 0;
        int h = horizontalScrollBar.isVisible() ? 2 : 0;
        // Packs width into the low 16 bits and height above them: 800 x 600 gives 800 | 600 << 16
        // = 39322400, the same packing validateTree compares.
        int size = this.getWidth() | this.getHeight() << 16;
        int[] cache = layoutCache;
        // With needRecord false the bounds are always pushed. With true they are pushed only when
        // the packed size or the bar bits (1 vertical, 2 horizontal) differ from the cache.
        if(!needRecord || (size != cache[9] || (vBar | h) != cache[10])) {
            cache[9] = size;
            cache[10] = vBar | h;
            renderer.updateBounds(viewport);
        }
    }

    @Override
    protected void validateTree() {
        validating = true;
        int ss = renderer.getViewInfo2()[7];
        // v = 0 marks "keep the current horizontal policy"; the ScrollPaneConstants policy values
        // are all non-zero.
        int v = 0;
        int[] cache = layoutCache;
        int viewW = this.getWidth();
        int viewH = this.getHeight();

        // A negative info[7] falls back to as-needed. An unchanged info[7] with an unchanged
        // packed size reuses the cached layout. Otherwise peek fills cache[0] and cache[1] for the
        // area inside the insets and returns whether a horizontal bar is required.
        if (ss < 0) {
            v = HORIZONTAL_SCROLLBAR_AS_NEEDED;
        } else if (ss == cache[11]
                && ((viewW | viewH << 16) == cache[9])) {
            v = 0;
        } else {
            Insets insets = getInsets();
            int w = viewW - insets.left - insets.right;
            int h = viewH - insets.top - insets.bottom;

            boolean b = PdfRenderer.peek(renderer.hDoc, w, h, verticalScrollBar.getPreferredSize().width, cache);
            v = b ? HORIZONTAL_SCROLLBAR_ALWAYS : HORIZONTAL_SCROLLBAR_NEVER;
            pageView.setPreferredSize(new Dimension(cache[0], cache[1]));
        }
        cache[11] = ss;

        if (v != 0) {
            if (v != getHorizontalScrollBarPolicy()) {
                setHorizontalScrollBarPolicy(v);
            }
        }
        super.validateTree();

        // Runs after the Swing layout so the renderer gets the final bar visibility.
        recordLayout(true);
        validating = false;
    }


}
