/*
 * Shows PDF pages as a Swing component and supports two rendering paths. When
 * PdfRenderer.USE_PDFIUM is non-negative, the object passed in is kept as a PdfRenderer. Otherwise
 * it is an icepdf Document, and painting, page lookup and sizing go through the PageManager owned
 * by the PageViewUI delegate. Scrolling walks up the parent chain to the nearest JViewport and
 * clamps the target position to this component's size. Wheel zoom uses one static Timer and one
 * static step value, which ZoomStepListener applies on the next tick. release drops references and
 * disposes owned helpers, including that shared timer.
 */
package app.pdf.view;

import application.IApplication;

import app.pdf.control.navigation.DefaultViewAdapter;
import app.pdf.control.navigation.ViewAdapter;
import app.page.PageManager;
import app.render2.RenderManager;
import app.pdf.viewer.DocumentContainer;

import emo.doors.DoorData;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.DocumentFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.icepdf.core.pobjects.Document;

import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;

/**
 * High level view component
 */
public class PageView extends JComponent implements ChangeListener {

    private AppContext2 host;
    private DoorData context;
    
    // views
    private PageViewUI ui;
    private RenderManager zoomState;
    private Document document;
    public PdfRenderer pdfium;
    
    public PageMouseHandler mouseHandler;
    
    private ViewFlags state;
    
    private PageNavigator overlay;
    private ActionStateUpdater navigator;
    
    private ViewAdapter viewController;
    
    /**
     * Shared by every PageView instance. animateZoom creates it lazily, and ZoomStepListener after
     * its first tick or release sets it back to null.
     */
    static Timer animationTimer;
    
    /**
     * Zoom amount waiting for the next timer tick. It starts at 0.1 for each new animation and
     * grows by 0.1 for every wheel notch that arrives while the timer is still running.
     */
    static float zoomStep = 0;

    /**
     * viewInfo must match the USE_PDFIUM flag, a PdfRenderer or a Document, or the cast fails. The
     * renderer or document is assigned before init, because init installs the UI delegate and
     * helpers that are handed this view.
     */
    public PageView(Object viewInfo, AppContext2 host, DoorData context) {
        this.host = host;
        if(PdfRenderer.USE_PDFIUM >= 0) pdfium = (PdfRenderer)viewInfo;
        else this.document = (Document) viewInfo;
        this.zoomState = new RenderManager(this);
        this.state = new ViewFlags();
        this.context = context;
        // init must come before start, because start uses the mouse handler that init creates.
        init();
        start();
    }

    /**
     * setUI calls PageViewUI.installUI, which creates a PageManager only on the icepdf path. The
     * mouse listeners are also registered only on that path.
     */
    private void init() {
        setUI(getViewUI());
        mouseHandler = new PageMouseHandler(this);
        overlay = new PageNavigator();
        navigator = new ActionStateUpdater(this);
        if (PdfRenderer.USE_PDFIUM < 0) {
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
        }
    }
    
    private void start() {
        mouseHandler.track((byte) 1);
    }
    
    public AppContext2 getHost() {
        return this.host;
    }
    
    public DoorData getContext() {
        return this.context;
    }
    
    /**
     * Created on first use, so calls before or after init share one delegate.
     */
    public PageViewUI getViewUI() {
        if (ui == null) {
            this.ui = new PageViewUI();
        }
        return ui;
    }

    public Document getDocument() {
        return document;
    }
    
    public RenderManager getZoomState() {
        return this.zoomState;
    }
    
    public float getZoom() {
        return this.zoomState.getZoom();
    }
    
    /**
     * Walks the ancestors and returns null when none is a JScrollPane, including when the
     * component has no parent.
     */
    public JScrollPane getScrollPane() {
        Container tmp = getParent();
        while (!(tmp instanceof JScrollPane)) {
            if (tmp == null) {
                return null;
            }
            tmp = tmp.getParent();
        }
        return (JScrollPane) tmp;
    }
    
    /**
     * Combines the parent's width and height with the visible rect's origin. For example, parent
     * bounds (10,20,800,600) with a visible rect at (0,300) give (0,300,800,600).
     */
    public Rectangle getViewBounds() {
        Container tmp = getParent();
        if (tmp == null) {
            return getVisibleRect();
        }
        Rectangle r = tmp.getBounds();
        Rectangle vr = getVisibleRect();
        r.x = vr.x;
        r.y = vr.y;
        return r;
    }
    
    public PageNavigator getOverlay() {
        if (overlay == null) {
            overlay = new PageNavigator();
        }
        return overlay;
    }
    
    public ActionStateUpdater getNavigator() {
        return this.navigator;
    }
    
    /**
     * A width or height of zero or less means "use the renderer's content size". Nothing is
     * resized while there is no parent.
     */
    public void updateSize(float w, float h) {
        if (w <= 0 || h <= 0) {
            w = getViewUI().getRenderer().getContentWidth();
            h = getViewUI().getRenderer().getContentHeight();
        }
        Component parent = getParent();
        if (parent != null) {
            int pw = parent.getWidth();
            int ph = parent.getHeight();
            // Each dimension is at least the parent's. For example, parent 800x600 and content
            // 612x1584 give 800x1584, so the page area always fills the viewport.
            super.setSize((int)(pw > w ? pw : w ), (int)(ph > h ? ph : h));
        }
    }
    
    /**
     * On the pdfium path the coordinates are ignored and the renderer's current page number is
     * returned.
     */
    public int pageAt(float x, float y) {
        if(PdfRenderer.USE_PDFIUM >= 0) return pdfium.getPageNum();
        int page = getViewUI().getRenderer().findPageAt(x, y);
        // An index at or past the page count falls back to page 0.
        return  page >= getPageCount() ? 0 : page;
    }
    
    public ViewFlags getState() {
        return this.state;
    }
    
    public int getCurrentPage() {
        PageManager renderer = getViewUI().getRenderer();
        int currPage = renderer.getPageGap();
        return currPage;
    }
    
    
    
    /**
     * Clamps the target to the range from 0 to the component size minus the visible size, then
     * moves the nearest JViewport ancestor. If there is no viewport, nothing moves.
     */
    public void scrollToPosition(int x, int y) {
        Component parent = getParent();
        Rectangle vr = getVisibleRect();
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;
        // For example, with height 2000 and visible height 600, a requested y of 1800 becomes
        // 1400, so the view never scrolls past the bottom.
        if (x + vr.width > getWidth()) {
            x = getWidth() - vr.width;
        }
        if (y + vr.height > getHeight()) {
            y = getHeight() - vr.height;
        }
        while (parent != null) {
            if (parent instanceof JViewport) {
                ((JViewport)parent).setViewPosition(new Point(x, y));
                break;
            } else {
                parent = parent.getParent();
            }
        }
    }
    
    /**
     * Same clamping as scrollToPosition, but relative to the viewport's current position. For
     * example, y 1300 plus dy 200 with height 2000 and visible 600 gives 1500, clamped to 1400.
     */
    public void scrollBy(int dx, int dy) {
        Component parent = getParent();
        while (parent != null) {
            if (parent instanceof JViewport) {
                JViewport vp = (JViewport)parent;
                Point p = vp.getViewPosition();
                p.x += dx;
                p.y += dy;
                p.x = p.x < 0 ? 0 : p.x;
                p.y = p.y < 0 ? 0 : p.y;
                Rectangle vr = getVisibleRect();
                if (p.x + vr.width > getWidth()) {
                    p.x = getWidth() - vr.width;
                }
                if (p.y + vr.height > getHeight()) {
                    p.y = getHeight() - vr.height;
                }
                vp.setViewPosition(p);
                break;
            } else {
                parent = parent.getParent();
            }
        }
    }
    
    /**
     * Relayout runs first so that updateSize(0, 0) picks up the new content size before the
     * repaint.
     */
    public void refreshLayout() {
        getViewUI().getRenderer().relayout();
        updateSize(0f, 0f);
        repaint();
    }
    
    public void onScrolled(int dx, int dy) {
        
    }
    
    public String describe() {
        return AlignParams.toText(this);
    }
    
    public void onLayoutChanged() {
        
    }
    
    /**
     * Fetches the viewer through the host's callback handler. Only when it is a DocumentContainer
     * are fresh align params pushed, the navigator refreshed and the container repainted.
     */
    public void refreshViewer(boolean active) {
        CallbackHandler cbh = host.getCallbackHandler();
        if (cbh != null) {
            Object viewer = cbh.queryValue(1, null);
            if (viewer != null &&
                    viewer instanceof DocumentContainer) {
                ((DocumentContainer)viewer).setAlignParams(AlignParams.of(this));
                getNavigator().refresh();
                ((DocumentContainer)viewer).repaint();
            }
        }
    }
    
    /**
     * Unlike refreshViewer, the navigator's updateAll runs whenever a callback handler exists,
     * even if the viewer is not a DocumentContainer.
     */
    public void detachViewer() {
        CallbackHandler cbh = host.getCallbackHandler();
        if (cbh != null) {
            Object viewer = cbh.queryValue(1, null);
            if (viewer != null &&
                    viewer instanceof DocumentContainer) {
                ((DocumentContainer)viewer).setAlignParams(AlignParams.of(this));
                ((DocumentContainer)viewer).repaint();
            }
            // Runs outside the DocumentContainer check, so navigation state is updated even with
            // no viewer.
            getNavigator().updateAll();
        }
    }
    
    public void stopNavigation() {
        getNavigator().updateAll();
    }
    
    public Component asComponent() {
        return this;
    }
    
    public Point getAnchorPoint() {
        
        return null;
    }
    
    public int getPageCount() {
        if(PdfRenderer.USE_PDFIUM >= 0) return PdfRenderer.pageCount(pdfium.hDoc);
        return getViewUI().getRenderer().getPageCount();
    }
    
    public boolean isWheelEnabled() {
        return false;
    }
    
    public void wheelZoom(boolean forward) {
        animateZoom(this, forward);
    }
    
    public void onBoundsChanged(int x, int y, int w, int h) {
        
    }
    
    public boolean canZoomIn(boolean forWheel) {
        return false;
    }
    
    public void onZoomChanged(boolean forward) {
    }
    
    public void onPointerMoved(Point curr) {
        
    }
    
    public void onPageChanged(int newPage) {
        
    }
    
    /**
     * Only events whose source is a JViewport refresh the viewer, so scrolling keeps the
     * container's alignment current.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof JViewport) {
            refreshViewer(true);
        }
    }
    
    /**
     * The first call creates a 100 ms timer whose listener holds this view and the direction.
     * Calls made while it runs only add to zoomStep, so the direction chosen first is kept until
     * the timer is cleared.
     */
    public void animateZoom(PageView view, boolean forward) {
        if (animationTimer == null) {
            animationTimer = new Timer(100, new ZoomStepListener(this, view, forward));
        }
        // For example, three quick notches give a zoomStep of 0.3, applied in one change at the
        // tick.
        if (animationTimer.isRunning()) {
            zoomStep += 0.1f;
        } else {
            zoomStep = 0.1f;
            animationTimer.start();
        }
    }
    
    final void applyZoom(float zoomLoia) {
        getZoomState().getZoomController().applyZoom(-1, zoomLoia);
    }
    

    
    // navigation
    public ViewAdapter getViewController() {
        if (viewController == null) {
            viewController = new DefaultViewAdapter(this);
        }
        return viewController;
    }
    
    
    /**
     * Overrides Swing's binding lookup. Every key except Escape returns false without consulting
     * this component's input maps, and Escape is always reported as handled.
     */
    @Override
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Returning false lets non-Escape keys go on to ancestors.
        if (e.getKeyCode() != KeyEvent.VK_ESCAPE) {
            return false;
        } else {
            // Outside a DocumentFrame, Escape leaves full screen through the presentation
            // application or the general application, depending on the main control.
            if(!(host.getActiveFrame() instanceof DocumentFrame)) {
                if(host.getMainControl().isPresentation()) {
                    AbstractApplication app = ApplicationFactory.getPPTApp(host);
                    app.setFullScreenVisible(app.getFullScreentType(), false);
                } else {
                    IApplication app = application.ApplicationFactory.getApplication(host);
                    app.setFullScreenVisible(app.getFullScreentType(), false);
                }
                return true;
            }
            // Inside a DocumentFrame, the view mode is reset only while state 84 is active. Escape
            // is consumed either way.
            if (host.getStateTable().isActive(84)) {
                host.setViewMode(-1);
                return true;
            }
            return true;
        }
    }
    
    /**
     * Not meant for use afterwards: host and the helpers become null, so the methods that use them
     * cannot run.
     */
    public void release() {
        host = null;
        context = null;
        document = null;
        if (ui != null) {
            ui.release();
            ui = null;
        }
        if (zoomState != null) {
            zoomState.dispose();
            zoomState = null;
        }
        if (mouseHandler != null) {
            mouseHandler.release();
            mouseHandler = null;
        }
        if (state != null) {
            state = null;
        }
        // The timer is static, so this also stops a zoom animation started by any other PageView,
        // and zoomStep is reset with it.
        if (animationTimer != null) {
            animationTimer.stop();
            animationTimer = null;
        }
        if (overlay != null) {
            overlay.noop();
            overlay = null;
        }
        if (navigator != null) {
            navigator.release();
            navigator = null;
        }
        zoomStep = 0;
    }

}
