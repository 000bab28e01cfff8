/*
 * A horizontal split pane with a slide-thumbnail side bar on the left and the page scroll pane on
 * the right, where the divider position sets the thumbnail zoom. Zoom is the width left of the
 * divider, minus gap, offset, number-area width and a DPI-scaled 16 margin, divided by a quarter
 * of the slide width, rounded to hundredths and floored at 0.05. offset is an extra DPI-scaled
 * width that is switched on when thumbnails at that zoom would be taller than the panel, and it
 * enters every divider calculation. A divider drag ends in mouseReleased, which stores a width
 * ratio and thumbnail state on the DocumentModel and then runs relayout and updateState. Four
 * slide event types recheck offset through toggleOffset, and every slide event is forwarded to the
 * sorter and the page view.
 */
package app.slide.view;

import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.grid.header.PageViewController;
import app.grid.header.SideBar;
import app.ui.splitpane.BasePanel;
import app.ui.splitpane.SplitContainer;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.SlideEvent;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JSplitPane;

public final class SplitPanel extends BasePanel
        implements MouseListener, AnimationPaneListener {

    DoorData window;
    private PageViewController host;
    private SheetPageView overlay;
    private SideBar sideBar;
    private SlideSorterPanel2 sideView;
    DocumentModel document;
    /**
     * Collapse threshold for divider drags; mouseReleased always compares against it with offset
     * added.
     */
    private int minWidth;
    private int mode;
    /**
     * Either 0 or a DPI-scaled 16, or 18 when set by adjustForDrag. It is subtracted before
     * computing zoom and added back into divider positions.
     */
    private int offset;
    /**
     * DPI-scaled divider width, also subtracted in every width-to-zoom conversion.
     */
    private final int gap;
    private boolean expanded;
    private SlideEditorPanel scrollArea;

    public SplitPanel(DocumentModel document, PageViewController page) {
        super(JSplitPane.HORIZONTAL_SPLIT, false, null, null);

        gap = UIConstants.DPIAdjust(4);

        mode = 1;
        minWidth = UIConstants.DPIAdjust(45);

        setDividerSize(gap);

        this.document = document;
        this.window = document.getDocument();
        this.host = page;
        this.overlay = host.getPageView();
        this.scrollArea = document.getViewport();

        sideBar = new SideBar(document, true);
        sideView = sideBar.getSlideSorter();

        ((SplitContainer) getSplitContainer()).getDivider().addMouseListener(this);

        setLeftComponent(sideBar.getBody());
        setRightComponent(page.getScrollPane());

        // Registers for onSlideEvent; dispose removes this registration.
        document.addShapeEvent(this);

        // Runs last because it reads offset, gap and the sorter built above; it does nothing while
        // the viewport width is 0.
        syncWidth();
    }

    public PageViewController getHost() {
        return host;
    }

    public SheetPageView getOverlay() {
        return overlay;
    }

    /**
     * Turns the 16 offset on or off. If the divider sat exactly at the split edge before the
     * change, it moves the divider by the same amount so the thumbnail width stays the same. In
     * side state 2, the divider is then reset to getDividerPosition when its clamped location is
     * still above 1.
     */
    private void slideSideBar(boolean slide) {
        if (slide) {
            int dp = UIConstants.DPIAdjust(16);
            setOffset(dp);
            updateDivider();
            if (((int) getSplitEdge()) - dividerLocation == offset) {
                dividerLocation += offset;
                int pos = SlideUtils.clampOffset(dividerLocation, getWidth());
                setDividerLocation(pos);
            }
            int off = SlideUtils.clampOffset(dividerLocation, getWidth());
            if (getSideState() == 2 && off > 1) {
                setDividerLocation(SlideUtils.clampOffset(getDividerPosition(), getWidth()));
            }
        } else {
            setOffset(0);
            updateDivider();
            if (dividerLocation - ((int) getSplitEdge()) == UIConstants.DPIAdjust(16)) {
                dividerLocation -= UIConstants.DPIAdjust(16);
                int pos = SlideUtils.clampOffset(dividerLocation, getWidth());
                setDividerLocation(pos);
            }
            int off = SlideUtils.clampOffset(dividerLocation, getWidth());
            if (getSideState() == 2 && off > 1) {
                setDividerLocation(SlideUtils.clampOffset(getDividerPosition(), getWidth()));
            }
        }
        adjustLayout();
        relayout();
    }

    /**
     * Sets the minimum size of the canvas so that the side bar keeps room for its content.
     */
    protected void adjustLayout() {
        int w = getWidth();
        float baseWidth = getBaseWidth();
        int view_w;
        // Example: with w=900 and a base width of 240 (slide 960 wide), 240 is below 600, so the
        // canvas minimum is 900-240-baseLeft; once the base width reaches two thirds of w, the
        // minimum is fixed at 600.
        if (baseWidth < (w * 2 / 3)) {
            int baseLeft = sideBar.getSlideSorter().getNumberAreaWidth() + UIConstants.DPIAdjust(20) + offset + gap;
            int viewLeft = w;
            view_w = (int) (viewLeft - baseWidth - baseLeft);
        } else {
            view_w = w * 2 / 3;
        }
        host.getScrollPane().setMinimumSize(new Dimension(view_w, getHeight()));
    }

    private boolean isSideBarOpen() {
        return sideBar.isOpen();
    }

    private boolean isWideEnough() {
        // updateState uses a divider beyond a DPI-scaled 104 as the condition for opening the side
        // bar.
        int w = SlideUtils.clampOffset(dividerLocation, getWidth());
        int child_w = UIConstants.DPIAdjust(104);
        return w > child_w;
    }

    private void hideSideBar() {
        sideBar.close();
    }

    private void onShown() {
    }

    protected boolean canShowSideBar() {
        return host.isPageBarVisible();
    }

    private boolean isNarrow() {
        if (getSize().width == 0) {
            // not laid out yet: measure against the active view of the document
            int w = 0;
            if (window.getBinder().getDocument().getActiveView() != null) {
                w = window.getBinder().getDocument().getActiveView().getSize().width;
            }
            int off = SlideUtils.clampOffset(w - dividerLocation, w);
            return off > UIConstants.DPIAdjust(104);
        }

        // True when more than a DPI-scaled 104 remains to the right of the divider.
        int off = SlideUtils.clampOffset(getWidth() - dividerLocation, getWidth());
        return off > UIConstants.DPIAdjust(104);
    }

    private void showSideBar() {
        host.onPageBarShow();
    }

    private void onHidden() {
    }

    /**
     * The checks are ordered and only the first match runs. A wide divider with a closed bar opens
     * it, a narrow divider with an open bar closes it, and otherwise the bar is shown when the
     * host allows it and isNarrow is false.
     */
    protected void updateState() {
        if (isWideEnough() && !isSideBarOpen()) {
            if (canShowSideBar()) {
                showSideBar();
            }

            onShown();
        } else if (!isWideEnough() && isSideBarOpen()) {

            hideSideBar();
            if (!canShowSideBar() && isNarrow()) {
                onHidden();
            }
        } else if (!isNarrow() && canShowSideBar()) {
            showSideBar();

        } else if (isNarrow() && !canShowSideBar() && !isWideEnough()) {
            onHidden();
        }
    }

    protected void syncState() {
        // Toggles the side bar; a closed bar opens only if the host's page bar is visible.
        if (isSideBarOpen()) {
            hideSideBar();
        } else if (canShowSideBar()) {
            showSideBar();

        }
    }


    @Override
    public void mousePressed(MouseEvent e) {
        IShapeMediator editor = scrollArea.getMediator();
        // Ends table editing when the view's edit mode is 3, so a press on the divider leaves that
        // mode before the layout changes.
        if (editor.getView().getEditMode() == 3) {
            editor.stopTableEdit();
        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getSource() == ((SplitContainer) getSplitContainer()).getDivider()) {
            int w = getWidth();
            int off = SlideUtils.clampOffset(dividerLocation, getWidth());
            // A drag is kept only if the page view still gets its minimum width. The bar must also
            // be wider than minWidth+offset; then the width ratio without offset is stored and
            // side state 0 is set.
            if (off <= w - host.getScrollPane().getMinimumSize().width) {
                if (off > minWidth + offset) {
                    double ratio = ((double) dividerLocation - offset) / w;
                    setRatio(ratio);
                    setSideState(0);
                    if (document.isSnapEnabled()) {
                        if (off > 0) {
                            document.setSnapEnabled(false);
                        }
                    }
                }
            }

            // dragged below the minimum width: collapse to state 1 or 2
            if (off <= minWidth + offset) {
                // With minWidth+offset = 61, off 20 gives state 1, and off 30 to 61 gives state 2,
                // because 61/2 is 30 in integer division.
                if (off < (minWidth + offset) / 2) {
                    setSideState(1);
                }

                if (off <= minWidth + offset && off >= (minWidth + offset) / 2) {
                    setSideState(2);
                    if (document.isSnapEnabled()) {
                        document.setSnapEnabled(false);
                    }
                }
            }
        }
        // Runs on every release, including releases that did not come from the divider.
        relayout();
        updateState();
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMode() {
        return mode;
    }

    protected void setSideState(int state) {
        // Side state lives on the document, not on this panel.
        document.setThumbnailState(state);
    }

    protected int getSideState() {
        return document.getThumbnailState();
    }


    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    public void updateDivider() {
        ((SplitContainer) getSplitContainer()).setDividerLocation(getDividerPosition());
    }

    public int getDividerPosition() {
        // Collapsed divider position: 5% of the base width plus gap, number area, a 16 margin and
        // offset; for example, a base width of 240 contributes 12.
        int left = sideView.getNumberAreaWidth() + UIConstants.DPIAdjust(16);
        float edge = getBaseWidth() * 0.05F;
        return (int) edge + gap + left + offset;
    }

    private void setRatio(double ratio) {
        document.setThumbnailWidthRatio((float) ratio);
    }

    protected double getRatio() {
        return document.getThumbnailWidthRatio();
    }

    public void relayout() {
        int w = getWidth();
        int h = getHeight();

        // Nothing is laid out while either dimension is 0.
        if (w > 0 && h > 0) {
            // Content width over base width sets the zoom: 150/240 = 0.625, plus 0.005, truncated
            // at hundredths, gives 0.63.
            float zoom = getContentWidth();
            int currentW = (int) getBaseWidth();
            // zoom rounded to two decimals, at least 0.05
            zoom = (int) ((zoom / currentW + 0.005F) * 100.0F) / 100.0F;
            if (zoom < 0.05) {
                zoom = 0.05f;
            }
            sideView.setZoom(zoom);
            updateSideBarVisibility();
            // The side bar width excludes offset; the page area gets the width right of the
            // divider less a DPI-scaled 4.
            int sidebar_w = SlideUtils.clampOffset(dividerLocation, getWidth()) - offset;
            sideBar.setPanelSize(sidebar_w, h);

            int panel_w = SlideUtils.clampOffset(w - dividerLocation, getWidth()) - UIConstants.DPIAdjust(4);
            host.setViewOffset(panel_w, h);
            // The document's thumbnail zoom is read back from the sorter's percent after setZoom.
            int level = sideView.getZoomPercent();
            document.setThumbnailZoom(level);
            revalidate();
            repaint();
        }
    }

    public void setOffset(int off) {
        offset = off;
    }

    public int getOffset() {
        return offset;
    }

    public void refreshCanvas() {
        host.getCanvas().refresh();
    }


    @Override
    public void dispose() {

        // Releases the shape listener, host, page view and side bar in that order; because
        // document becomes null, onSlideEvent returns early afterwards.
        if (document != null) {
            document.removeShapeEvent(this);
            document = null;
        }

        if (host != null) {
            host.dispose();
            host = null;
        }

        if (overlay != null) {
            overlay.dispose();
            overlay = null;
        }

        if (sideBar != null) {
            sideBar.release();
            sideBar = null;
        }

        sideView = null;
        window = null;
        scrollArea = null;
        super.dispose();
    }

    public void setWidthPercent(int percent) {
        // A percent of 80 becomes a fraction of 0.8; nothing happens when the percent equals the
        // sorter's current zoom percent.
        float fraction = percent / 100f;
        if (percent != getSideView().getZoomPercent()) {
            setFraction(fraction);
            relayout();
        }
    }

    public float getFraction() {
        // Content width already excludes offset, so offset is added back before dividing by the
        // base width.
        float be = getContentWidth();
        be += offset;
        float baseWidth = getBaseWidth();
        return be / baseWidth;
    }

    private float getContentWidth() {
        int slideAreaWidth = sideBar.getSlideSorter().getNumberAreaWidth();
        // Clamped divider minus gap, offset, number area and a 16 margin; this can go below zero
        // for a small divider.
        int be = SlideUtils.clampOffset(dividerLocation, getWidth()) - gap - offset - slideAreaWidth - UIConstants.DPIAdjust(16);
        return be;
    }

    public float getSplitEdge() {
        // Inverse of getContentWidth with the base width as content, so it is the divider location
        // where the computed zoom is 1.0 (ignoring clamping).
        int slideAreaWidth = sideView.getNumberAreaWidth();
        return getBaseWidth() + gap + offset + slideAreaWidth + UIConstants.DPIAdjust(16);
    }

    private float getBaseWidth() {
        DocumentModel document = this.document;
        float width = document.getSlideSize().width;
        // A quarter of the slide width, the content width at zoom 1.0; for example, 960 gives 240.
        return width * 0.25F;
    }

    private int getMaxSideWidth() {
        float sideWidth = this.document.getSlideSize().width;
        sideWidth *= 0.25F;
        int mw = getWidth();
        // Base width capped at two thirds of the panel width, using integer division.
        return sideWidth > mw * 2 / 3 ? mw * 2 / 3 : (int) sideWidth;
    }

    public SlideSorterPanel2 getSideView() {
        return sideView;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void adjustForDrag(int divider) {
        // Acts only while offset is 0 and the divider is beyond a DPI-scaled 18. It caps the
        // divider at split edge plus 18, sets the sorter zoom from it, and sets offset to 18 if
        // the sorter then outgrows the panel height. A zoom under 0.05 leaves everything
        // unchanged.
        if (offset == 0) {
            if (divider > UIConstants.DPIAdjust(18)) {
                int upLimit = ((int) getSplitEdge()) + UIConstants.DPIAdjust(18);
                int divider1 = divider > upLimit ? upLimit : divider;
                divider1 = SlideUtils.clampOffset(divider1, getWidth());
                int hz = sideBar.getSlideSorter().getNumberAreaWidth();
                int hh = divider1 - gap - hz - UIConstants.DPIAdjust(16);
                float zoom = (float) hh / (int) getBaseWidth();
                zoom += 0.005F;
                zoom *= 100;
                zoom = (int) zoom;
                zoom /= 100f;
                if (zoom < 0.05) {
                    return;
                }
                sideView.setZoom(zoom);
                Dimension d = sideView.getPreferredSize();
                if (d.height > getHeight()) {
                    int ss = UIConstants.DPIAdjust(18);
                    setOffset(ss);
                }
            }
        }
    }

    public void updateSideBarVisibility() {
        sideView.setUseFullWidth(false);
        // When offset is on but the thumbnails fit in height, offset is zeroed temporarily so
        // isOverflowing tests the wider content area. Offset is then set to 16, even if
        // adjustForDrag had set 18.
        if (offset > 0) {
            Dimension d = sideView.getPreferredSizeAtZoom();
            if (d.height <= getHeight()) {
                offset = 0;
                sideView.setUseFullWidth(isOverflowing());
                offset = UIConstants.DPIAdjust(16);
            }
        }
    }

    public void scrollTo(int divider2) {
        boolean had = offset > 0;
        int off = UIConstants.DPIAdjust(16);
        offset = had ? off : 0;
        // Offset follows whether thumbnails overflow at divider2; the split edge checked next
        // already includes this new offset.
        offset = isOverflowAt(divider2) ? off : 0;
        int w = getWidth();
        off = SlideUtils.clampOffset(divider2, w);
        if (off > getSplitEdge()) {
            divider2 = SlideUtils.clampOffset((int) getSplitEdge(), w);
        }
        setDividerLocation(divider2);
    }

    /**
     * Shifts the divider when the scroll offset appears or disappears.
     */
    public void toggleOffset(int dv) {
        boolean had = offset > 0;
        int off = UIConstants.DPIAdjust(16);
        offset = had ? off : 0;
        offset = isOverflowing() ? off : 0;
        // The divider moves by the change in offset so the content width, and with it the zoom,
        // stays the same; for example, gaining a 16 offset moves 200 to 216.
        boolean changed = false;
        if (!had && offset > 0) {
            changed = true;
            dv += off;
        } else if (had && offset == 0) {
            changed = true;
            dv -= off;
        }
        if (changed) {
            // The stored ratio excludes offset, matching mouseReleased.
            double ratio = ((double) dv - offset) / getWidth();
            setRatio(ratio);
            setDividerLocation(dv);
            relayout();
        }
    }

    public boolean isOverflowing() {
        return isOverflowAt(dividerLocation);
    }

    public boolean isOverflowAt(int dv) {
        SlideSorterPanel2 sorter = sideView;
        int hz = SlideUtils.clampOffset(dv, getWidth());
        // Uses the current offset, so the result depends on whether offset is on at the time of
        // the call.
        hz = hz - gap - this.offset - sideView.getNumberAreaWidth() - UIConstants.DPIAdjust(16);
        float zoom = (int) getBaseWidth();
        zoom = hz / zoom + 0.005F;
        int fp = (int) (100 * zoom);
        zoom = fp / 100F;
        // Same conversion as relayout, but a zoom below 0.05 reports no overflow instead of being
        // floored.
        if (zoom < 0.05) {
            return false;
        }

        int height = sorter.computeHeightForZoom(zoom);

        return height > getHeight();
    }

    public void setFraction(float f) {
        float factor = getMaxSideWidth();
        float margin = f;
        margin *= factor;
        offset = 0;
        // f is passed directly as the zoom to test height; when the sorter would be taller than
        // the panel, the 16 offset is added to the divider.
        Dimension d2 = sideView.computeHeightForZoom(f) > getHeight() ? (new Dimension()) : null;
        if (d2 != null) {
            offset = UIConstants.DPIAdjust(16);
        }
        int slideAreaWidth = sideView.getNumberAreaWidth();
        int hh = (int) margin + gap + offset + slideAreaWidth + UIConstants.DPIAdjust(16);
        hh = SlideUtils.clampOffset(hh, getWidth());
        setDividerLocation(hh);
        // Unlike toggleOffset and mouseReleased, the ratio here subtracts gap rather than
        // offset.
        setRatio(((double) dividerLocation - gap) / getWidth());
    }

    private void syncWidth() {
        int w = scrollArea.getWidth();
        if (w > 0) {
            // Example: viewport width 1000 and ratio 0.3 give divider 300, before gap, offset,
            // number area and the 16 margin are subtracted.
            int divider = (int) (w * getRatio());
            divider = SlideUtils.clampOffset(divider, getWidth());
            int hz = divider - gap - offset - sideView.getNumberAreaWidth() - UIConstants.DPIAdjust(16);
            float zoom = (int) getBaseWidth();
            zoom = hz / zoom + 0.005F;
            int x = (int) (100 * zoom);
            zoom = (float) x / 100;
            if (zoom < 0.05) {
                zoom = 0.05f;
            }
            sideView.setZoom(zoom);
        }
    }

    @Override
    public void onSlideEvent(SlideEvent event) {
        if (document == null) {
            return;
        }
        int type = event.getType();
        // For these four event types, offset is rechecked at the current divider, which may shift
        // the divider and relayout.
        if (type == 108
                || type == 126
                || type == 109
                || type == 127) {
            toggleOffset(dividerLocation);
        }
        // Every event type reaches the sorter and the page view after any divider shift.
        if (sideView != null) {
            sideView.onSlideEvent(event);
        }

        if (overlay != null) {
            overlay.onModelEvent(event);
        }
    }
}
