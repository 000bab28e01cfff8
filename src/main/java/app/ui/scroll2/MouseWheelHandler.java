/*
 * A wheel event either zooms the document element or picks a scroll bar. For a scroll it records
 * direction, amount and scroll type in fields and posts this object to the event queue, where run
 * performs the scroll. Between posting and run, SelectionUtil's scrolling flag is set, so further
 * wheel events only increment the pane's pendingScrollCount. The finally block of run resets that
 * count and both scrolling flags. After a zoom or a queued scroll, a pending ink mark in the shape
 * view is inserted.
 */
package app.ui.scroll2;

import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import office.text.layout.element.DocumentElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.util.ViewState;
import app.editor.input.DocumentViewUtils;
import app.ui.input.InputHandler;
import app.editor.input.SelectionUtil;
import app.barcode.ShapeEditor;
import app.ui.shape.barcode.ShapeMouseHandler;
import g.a9.a.menu.ScrollBarUI2;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

/**
 * Mouse wheel listener of the document scroll pane: scrolls the view, or zooms it while Ctrl is held.
 */
public class MouseWheelHandler implements MouseWheelListener, Runnable {

    final ScrollPaneUI ui;

    /**
     * Bar chosen by the latest wheel event and read later by run; reset clears it.
     */
    private ScrollBarView scrollBar;

    /**
     * Sign of the rotation, -1 or 1, handed from mouseWheelMoved to run together with amount and
     * scrollType.
     */
    int direction;

    int amount;

    int scrollType;

    protected MouseWheelHandler(ScrollPaneUI ui) {
        this.ui = ui;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mwe) {

        Component comp = ui.getViewComponent();
        if (comp != null) {
            // Returns before consume while the marker is zooming, so the event is left unconsumed
            // for other listeners.
            InputHandler sp = (InputHandler)((TextEditor) comp).getMarker();
            if (sp.isZooming()){
                return;
            }
        }

        mwe.consume();
        // A scroll is already queued, so this event is only counted, not scrolled.
        if (SelectionUtil.isScrolling()) {
            ui.scrollPane.pendingScrollCount++;
            return;
        }
        int wheel = mwe.getWheelRotation();
        // A rotation of 0, as a partial turn on a high-resolution wheel gives, has no direction to
        // scroll.
        if (wheel == 0) {
            return;
        }

        if (!ui.scrollPane.isWheelEnabled() || mwe.getScrollAmount() == 0) {
            // wheel scrolling is disabled or there is nothing to scroll
            return;
        }

        comp = ui.getViewComponent();
        if (comp != null) {
            TextEditor te = (TextEditor)comp;
            ShapeEditor se = (ShapeEditor)te.getShapeEditor();
            boolean isZoom = ((ShapeMouseHandler)se.getShapeMouseHandler()).isLocked();
            AppContext2 context = te.getMainControl();
            // Ignored while the main context is locked, or in mode 1 while the shape mouse handler
            // is locked.
            if (context.locked || (context.getMode() == 1 && isZoom)) {
                return;
            }
        }

        // Only Ctrl without Alt or Shift zooms; a negative rotation passes true to zoomByWheel.
        if (mwe.isControlDown() && !mwe.isAltDown() && !mwe.isShiftDown()) {
            ((DocumentElement) ui.scrollPane.getViewport().getComponent(0)).zoomByWheel(wheel < 0);
        } else {
            Component target = ui.getViewComponent();

            DocumentViewUtils.refreshVisibleArea((DocumentElement) ui.scrollPane.getViewport().getComponent(0));

            //process direction
            ScrollBarView scrollBar = ui.scrollPane.getHorizontalScrollBar();
            boolean direction = false;
            if (direction && !mwe.isShiftDown()) {//if the orientation is vertical and the shift key is not pressed
                ScrollBarView dsb = ui.scrollPane.getVerticalScrollBar();
                if(dsb != null && dsb.getBounds().contains(mwe.getPoint())) {
                    this.scrollBar = ui.scrollPane.getVerticalScrollBar();
                }
                else {
                    this.scrollBar = ui.scrollPane.getHorizontalScrollBar();
                }
                if (this.scrollBar == null) {
                    this.scrollBar = ui.scrollPane.getVerticalScrollBar();
                    if (this.scrollBar == null) {
                        return;
                    }
                }
            } else {
                // Horizontal bar when the pointer is over it or Shift is held, otherwise vertical;
                // for example Shift plus wheel over the text scrolls sideways.
                if (scrollBar != null && (scrollBar.getBounds().contains(mwe.getPoint()) || mwe.isShiftDown() && !direction)) {
                    this.scrollBar = ui.scrollPane.getHorizontalScrollBar();
                } else {
                    this.scrollBar = ui.scrollPane.getVerticalScrollBar();
                }
                // Falls back to the other bar, and drops the event when the pane has neither.
                if (this.scrollBar == null) {
                    this.scrollBar = ui.scrollPane.getHorizontalScrollBar();
                    if (this.scrollBar == null) {
                        return;
                    }
                }
            }

            if (target != null) {
                TextEditor te = (TextEditor)target;
                ViewState state = te.getMarker().getCurrentHandler();
                // A pending state is finished first: its bar's scroll timer stops and the state is
                // flushed before this scroll is queued.
                if (state.isPending()) {
                    state.setPending(false);
                    this.scrollBar.getScrollController().getTimer().stop();
                    state.setDirty(false);
                    state.flush();
                }
            }

            // Only the sign of the rotation is kept: a rotation of -3 gives direction -1, and the
            // distance comes from the scroll amount instead.
            this.direction = wheel < 0 ? -1 : 1;
            this.amount = mwe.getScrollAmount();

            scrollType = mwe.getScrollType();
            // Both flags are set before invokeLater, so events that arrive before run are only
            // counted.
            ScrollViewport.scrolling = true;
            SelectionUtil.setScrolling(true);
            SwingUtilities.invokeLater(this);
        }

        if (comp != null) {
            TextEditor te = (TextEditor)comp;
            ShapeView view = te.getShapeEditor().getView();
            if (view!=null && view.isInkMark()) view.insertInkMarkNow();
        }
    }

    @Override
    public void run() {
        // notifyTasks with 0 here and with 1 in the finally block brackets the scroll for the
        // active editor.
        DocumentViewUtils.notifyTasks(0, EditorHelper.getActiveEditor(AppContext2.findContext(null)));
        try {
            if (this.scrollType == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                // Unit events pass the scroll amount to scrollByBlock; block events pass only the
                // direction to scrollByStep.
                ScrollBarUI2.scrollByBlock(this.scrollBar, this.direction, this.amount);
            } else if (this.scrollType == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
                ScrollBarUI2.scrollByStep(this.scrollBar, this.direction);
            }
        } catch (Exception e) {
            // A failed scroll is dropped, but the finally block still resets the count and flags,
            // so later wheel events are not held back.
            return;
        } finally {
            if (ui.scrollPane != null) {
                ui.scrollPane.pendingScrollCount = 0;
            }
            SelectionUtil.setScrolling(false);
            ScrollViewport.scrolling = false;
            DocumentViewUtils.notifyTasks(1, EditorHelper.getActiveEditor(AppContext2.findContext(null)));
        }
    }

    public void reset() {
        scrollBar = null;
    }
}
