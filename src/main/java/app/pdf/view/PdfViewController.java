/*
 * Owns one open PDF view and answers the host's value queries and events for it. The constructor
 * takes the document or native renderer out of slot (1, 0) of the door data, clears the slot, and
 * builds the page view and scroll pane for whichever mode PdfRenderer.USE_PDFIUM selects. Later
 * handlers keep that split, routing native cases to the renderer's status bits and layout cases to
 * the zoom controller and page layout, until dispose releases everything.
 */
package app.pdf.view;

import app.pdf.cache.ImageCache;
import app.pdf.cache.controller.DefaultViewAdapter;
import app.pdf.panel.DocumentContainer;
import app.shape.edit.ShapeToolbarState;

import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JScrollPane;

import org.icepdf.core.pobjects.Document;

public class PdfViewController implements CallbackHandler, ComponentListener
{
    private PageView pageView;
    private Document document;
    private PdfRenderer renderer;
    public AppContext2 context;
    private JScrollPane scrollPane;
    private DocumentContainer sidePanel;
    
    public PdfViewController(DoorData data, AppContext2 context) {
        super();
        this.context = context;
        if (PdfRenderer.USE_PDFIUM >= 0) {
            this.renderer = (PdfRenderer)data.getItem(1, 0);
            data.putObject(1, 0, null);
            this.pageView = new PageView(this.renderer, context, data);
            this.scrollPane = this.renderer.view = new DocumentScrollPane(this.renderer, this.pageView);
        }
        else {
            this.document = (Document)data.getItem(1, 0);
            data.putObject(1, 0, null);
            this.pageView = new PageView(this.document, context, data);
            this.scrollPane = EBeanUtilities.getPane(this.pageView, 5);
            // Both scroll bars appear only as needed, and each arrow step moves 20 pixels.
            this.scrollPane.setVerticalScrollBarPolicy(20);
            this.scrollPane.setHorizontalScrollBarPolicy(30);
            this.scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
            this.scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            this.scrollPane.setViewportView(this.pageView);
            this.scrollPane.addComponentListener(this);
            this.scrollPane.addMouseWheelListener(new WheelScrollHandler(this.pageView));
            // The page view follows viewport changes, while resizes of the pane come back to
            // componentResized.
            this.scrollPane.getViewport().addChangeListener(this.pageView);
            context.getSelectionState().setDefaultObjectInfo(new ShapeToolbarState(context, null));
        }
    }
    
    @Override
    public Object queryValue(int n, Object o) {
        Object o2 = null;
        switch ((short)n) {
            case 0: {
                o2 = this.pageView;
                break;
            }
            case 1: {
                o2 = this.getSidePanel();
                break;
            }
            case 8:
                if (n >> 16 == 397) {
                    o2 = new String[] { "10%", "25%", "50%", "75%", "100%", "125%", "150%", "200%", "\u9002\u5408\u9875\u9762", "\u9002\u5408\u5bbd\u5ea6", "\u9002\u5408\u9ad8\u5ea6" };
                    break;
                }
                break;
            case 17: {
                o2 = this.scrollPane;
                break;
            }
            case 58: {
                if (PdfRenderer.USE_PDFIUM >= 0) {
                    // Query 58 sets status bit 4 when o is non-null and clears it otherwise.
                    this.renderer.setStatus((o != null) ? 4 : -5);
                    
                    break;
                    
                }
                break;
            }
            case 62: {
                if (PdfRenderer.USE_PDFIUM >= 0) {
                    // o must be an int[4] rectangle; the result is that array when it overlaps the
                    // visible area, else null.
                    o2 = this.renderer.intersects((int[])o);
                    break;
                }
                break;
            }
        }
        return o2;
    }
    
    @Override
    public void handleEvent(int n, Object o) {
        switch ((short)n) {
            case 14: {
                // The native path only refits. The layout path subtracts 8 from width and height
                // when the window is not maximized, then the scroll bar thicknesses, e.g. 1000 by
                // 800 with 17-pixel bars gives 975 by 775.
                if (PdfRenderer.USE_PDFIUM >= 0) {
                    this.pageView.getZoomState().getZoomController().refitToMode();
                    break;
                }
                final ActionInfo actionInfo = (ActionInfo)o;
                final Dimension size = actionInfo.getSize();
                if (!actionInfo.isMaximum()) {
                    size.width -= 8;
                    size.height -= 8;
                }
                size.width -= this.scrollPane.getVerticalScrollBar().getWidth();
                size.height -= this.scrollPane.getHorizontalScrollBar().getHeight();
                this.pageView.getZoomState().getZoomController().zoomAt(size.width, size.height);
                this.pageView.getUI().getLayout().setViewportSize(size.width, size.height);
                break;
            }
            case 17: {
                if (PdfRenderer.USE_PDFIUM >= 0) {
                    // A non-null o clears status bit 2; null sets it.
                    this.renderer.setStatus((o != null) ? -3 : 2);
                    
                    break;
                }
                break;
            }
            case 27:
            case 63: {
                if (PdfRenderer.USE_PDFIUM >= 0) {
                    // Events 27 and 63 recheck the window handle and record the layout again.
                    this.renderer.updateHandle(this.context);
                    this.renderer.view.recordLayout(false);
                    break;
                }
                break;
            }
            case 29: {
                if (PdfRenderer.USE_PDFIUM >= 0) {
                    // Before focus, navigator and bookmarks are restored, the native path sets
                    // status bit 1, while the layout path first clears any selection on the
                    // current page.
                    this.renderer.setStatus(1);
                    this.restoreView();
                    break;
                }
                final PageView currentPage = PdfSupport.getCurrentPage(this.context);
                if (((DefaultViewAdapter)currentPage.getViewController()).getSelection().hasSelection()) {
                    currentPage.getViewController().clearSelection();
                    currentPage.repaint();
                }
                this.restoreView();
                break;
            }
            case 66: {
                if (PdfRenderer.USE_PDFIUM >= 0) {
                    this.renderer.updateHandle(this.context);
                    break;
                }
                break;
            }
            // Events 30, 31, 62 and 33 work in both modes: focus, full disposal, hiding bookmarks
            // with the navigator disabled, and showing search results after a navigator refresh.
            case 30: {
                this.focusView();
                break;
            }
            case 31: {
                this.resetView();
                break;
            }
            case 62: {
                PdfSupport.showBookmarks(this.context, null);
                this.pageView.getNavigator().disable();
                break;
            }
            case 33: {
                this.pageView.getNavigator().refresh();
                PdfSupport.showSearchResults(this.context, this.pageView);
                break;
            }
        }
    }
    
    @Override
    public boolean isReady() {
        // Clears status bit 1 on the native path, enables action 14 and always reports ready.
        if (PdfRenderer.USE_PDFIUM >= 0) {
            this.renderer.setStatus(-2);
        }
        this.context.getActionManager().setEnabled3(14, true);
        return true;
    }
    
    public DocumentContainer getSidePanel() {
        // Created on first request and opened at the current page index.
        if (this.sidePanel == null) {
            (this.sidePanel = new DocumentContainer(this.pageView)).setCurrentPage(PdfSupport.getCurrentPageIndex(this.pageView));
        }
        return this.sidePanel;
    }
    
    @Override
    public void componentResized(ComponentEvent componentEvent) {
        // Only the controller behind the active frame reacts. When refitToMode reports true,
        // navigation is stopped; otherwise the layout is recomputed. The view is then resized and
        // repainted.
        if (this.context.getActiveFrame() == null) {
            return;
        }
        if (this.context.getActiveFrame().getHandler() == this) {
            if (this.pageView.getZoomState().getZoomController().refitToMode()) {
                this.pageView.stopNavigation();
            }
            else {
                this.pageView.getUI().getLayout().relayout();
            }
            this.pageView.updateSize(0.0f, 0.0f);
            this.pageView.repaint();
        }
    }
    
    @Override
    public void componentHidden(ComponentEvent componentEvent) {
    }
    
    @Override
    public void componentMoved(ComponentEvent componentEvent) {
    }
    
    @Override
    public void componentShown(ComponentEvent componentEvent) {
    }
    
    private void restoreView() {
        this.focusView();
        this.pageView.getNavigator().refresh();
        PdfSupport.showBookmarks(this.context, this.pageView);
    }
    
    private void focusView() {
        this.pageView.requestFocusInWindow();
    }
    
    private void resetView() {
        // Bookmarks are hidden and the navigator disabled before dispose, which nulls pageView.
        PdfSupport.showBookmarks(this.context, null);
        this.pageView.getNavigator().disable();
        this.dispose();
    }
    
    public void dispose() {
        // Clears the shared image cache and releases each part that exists. Status 8 on the
        // renderer detaches its view and zeroes its native handle.
        ImageCache.getInstance().clear();
        this.context = null;
        if (this.pageView != null) {
            this.pageView.release();
            this.pageView = null;
        }
        if (this.document != null) {
            this.document.dispose();
        }
        if (this.scrollPane != null) {
            this.scrollPane.removeAll();
            this.scrollPane = null;
        }
        if (this.sidePanel != null) {
            this.sidePanel.setActive(false);
            this.sidePanel.repaint();
            this.sidePanel.dispose();
            this.sidePanel = null;
        }
        if (PdfRenderer.USE_PDFIUM >= 0 && this.renderer != null) {
            this.renderer.setStatus(8);
            this.renderer = null;
        }
    }
}
