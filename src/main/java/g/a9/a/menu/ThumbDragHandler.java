/*
 * Turns mouse input on a scroll bar into thumb dragging, track paging and position jumps for the
 * editor that owns the bar. mousePressed records the press point and the thumb's travel limits. It
 * then starts one of three actions: a thumb drag with a tooltip, an absolute jump through dragTo,
 * or a paging step driven by the ScrollBarUI2 repeat timer. mouseDragged stores the pointer and
 * arms a one-shot 20 ms Timer; its actionPerformed either only moves the thumb (dragTo) or also
 * applies a scroll value (jumpToPosition). mouseReleased restores focus, runs any deferred jump
 * and resets shared flags such as layoutSuspended and Dispatch.scrollActive.
 */
package g.a9.a.menu;

import emo.ebeans.EButtonMenu;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import office.text.layout.element.DocumentElement;
import app.doc.model.DocumentModel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.bridge.DocumentActions;
import app.editor.input.DocumentViewUtils;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.sheet.border.PrintJobUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Handles mouse presses, drags and releases on the track and thumb of the
 * scroll bar, including the page tooltip shown while dragging.
 */
public class ThumbDragHandler extends MouseAdapter implements MouseMotionListener, ActionListener {
    /**
     * Scroll value captured when the thumb is pressed, or computed by jumpToPosition for editors
     * that EditorHelper.isDisabledType reports. mouseReleased reads it as the y at which to look
     * up the anchor for a deferred scroll.
     */
    private int pendingValue;
    private String tipText;
    /**
     * The tooltip position is set only on press, 110 px left of and 11 px above the press point,
     * and drag updates reuse it so the tip does not follow the pointer.
     */
    private int tipX;
    private int tipY;
    /**
     * Distance from the pointer to the thumb's leading edge at press time; dragTo subtracts it so
     * the thumb does not snap to the pointer. Example: press at y=130 with the thumb top at 100
     * gives 30, so a drag to y=200 places the thumb at 170 before clamping.
     */
    private transient int dragOffset;
    /**
     * Latest pointer position, written on press and on every drag event and read later by the
     * timer callback.
     */
    transient int dragStartX;
    transient int dragStartY;
    /**
     * Non-null only after a thumb press took the ValueTipPanel branch; while it is non-null,
     * release also resets the tooltip.
     */
    private ValueTipPanel valueTip;
    /**
     * Component that owned keyboard focus before the press; mouseReleased gives focus back to it
     * once.
     */
    private Component focusSaved;
    /**
     * Lazily created one-shot drag timer, separate from scrollBar.repeatTimer, which drives track
     * paging. The repeating flag is true while the timer is pending, which limits thumb updates to
     * one per 20 ms tick.
     */
    private Timer repeatTimer;
    private boolean repeating;
    /**
     * Set by dragTo when the clamped thumb position equals trackEnd.
     */
    private boolean atEnd;
    /**
     * Range of positions for the thumb's leading edge, computed on press: from just past the start
     * arrow to the end arrow's start minus the thumb length.
     */
    private int trackStart;
    private int trackEnd;
    /**
     * Last clamped thumb position from dragTo; the code maps it against trackStart and trackEnd to
     * get a fraction of the scroll range.
     */
    private int thumbPos;

    final ScrollBarUI2 scrollBar;

    public ThumbDragHandler(ScrollBarUI2 scrollBar) {
        super();
        this.scrollBar = scrollBar;
    }

    public void mouseReleased(MouseEvent event) {

        // Buttons 2 and 3 are ignored, so only other buttons end a drag.
        if ((event.getButton() == 2) || (event.getButton() == 3)) {
            return;
        }

        if (focusSaved != null) {
            focusSaved.requestFocus();
            focusSaved = null;
        }

        AppContext2 app = AppContext2.findContext(null);

        // These are the same conditions under which the press set a drag tooltip, so the tip is
        // reset here with null text.
        if ((this.valueTip != null) || (app.getMainFrame().appType == -1 && !RulerView.verbose)) {
            ToolTip.startTip(this.scrollBar.scrollBar,
                             null, -3, 0, 0);
        }
        SelectionUtil.hoverIndex = -1;

        if (!(scrollBar.scrollBar.isEnabled())) {
            return;
        }
        Component component = scrollBar.getOwnerComponent().getEditorComponent();
        // Deferred scroll for editors of view type 25. pendingValue is used as y at x=0 and
        // divided by the zoom to find an anchor. In row layout, the target centres the anchor:
        // (anchorY + height/2) * zoom - visibleHeight/2. Example: anchor y 1000, height 200, zoom
        // 1.5, visible height 600 gives 1650 - 300 = 1350.
        if (component instanceof TextEditor &&
            (((TextEditor)component).getViewType() == 25) &&
            SelectionUtil.isDeferredScroll()) {
            TextEditor te = (TextEditor)component;
            float scale = EditorHelper.getBorderService().getZoom(te);
            Rectangle vRect = te.getVisibleRect();
            int x = 0;
            int y = pendingValue;
            if (SelectionUtil.isColumnLayout(te)) {
                Anchor cell = LayoutUtils.findColumnAnchor(te, x/scale, y/scale, true);
                if (cell != null) {
                    float pageWidthPx = LayoutUtils.getPageWidth(te, vRect.width, vRect.height, scale,(byte)1);
                    // In column layout, the second scrollTo argument is (anchorY - pageWidth/2) *
                    // zoom, using the page width from LayoutUtils.
                    int newX = (int) ((cell.getY() - pageWidthPx/2) * scale);
                    ((TextEditor) component).scrollTo(x, newX);
                }
            } else {
                Anchor cell = LayoutUtils.findRowAnchor(te, x/scale, y/scale, true);
                if (cell != null) {
                    float ctbScale = EditorHelper.getBorderService().getZoom(te);
                    int allocHeight = (int) ((cell.getY() + cell.getHeight()/2) * ctbScale);
                    ((TextEditor) component).scrollTo(x, allocHeight - vRect.height/2);
                }
            }
        }
        // Applies the final thumb position on release for vertical bars. jumpToPosition returns
        // early unless layoutSuspended is true, so this call must come before layoutSuspended is
        // cleared below.
        if (component instanceof TextEditor && SelectionUtil.isDeferredScroll()
            && (app.getMainFrame().appType == -1 && !RulerView.verbose || app.getMainFrame().appType == 1)
            && scrollBar.scrollBar.getOrientation() == JScrollBar.VERTICAL) {
            jumpToPosition();
        }
        // Clears the dragging, fast-scroll and repaint-suppression states that press and drag
        // turned on.
        SelectionUtil.setDragging(false);
       
        SelectionUtil.setFastScroll(false);
        SelectionUtil.setRepaintEnabled(true);
        // A positive scroll delta is put back to the default, and the owner is refreshed as a
        // TextEditor with a pending scroll.
        if(SelectionUtil.getScrollDelta() >0.0F)
        {
           SelectionUtil.setScrollDelta(SelectionUtil.defaultScrollDelta);
           SelectionUtil.setScrollPending(true);
           DocumentElement owner=scrollBar.getOwnerComponent();
           if(owner!=null)
           SelectionUtil.refreshEditor((TextEditor)owner);
        }
        // The track is repainted only when a part was highlighted, and the highlight is cleared
        // afterwards.
        if (scrollBar.highlightedPart != 0) {
            Rectangle trackBounds = scrollBar.getTrackBounds();

            scrollBar.scrollBar.repaint(trackBounds.x, trackBounds.y, trackBounds.width,
                                        trackBounds.height);
        }

        scrollBar.highlightedPart = 0;
        Dispatch.scrollActive = false;
        scrollBar.layoutSuspended = false;
        repeating = false;
        dragOffset = 0;
        // Stops the paging timer that a press on the track started.
        scrollBar.repeatTimer.stop();
        // Task notification 1 pairs with notification 0, which mousePressed sends before any other
        // work.
        DocumentViewUtils.notifyTasks(1, EditorHelper
                                      .getActiveEditor(AppContext2.findContext(null)));
    }

    public void mousePressed(MouseEvent event) {

        if ((event.getButton() == 2) || (event.getButton() == 3)) {
            return;
        }

        if (!(scrollBar.scrollBar.isEnabled())) {
            return;
        }
        DocumentViewUtils.notifyTasks(0, EditorHelper
                                      .getActiveEditor(AppContext2.findContext(null)));

        DocumentElement component = scrollBar.getOwnerComponent();

        focusSaved = null;
        SelectionUtil.hoverIndex = -1;

        // Focus is captured only when the bar has an owner component.
        if (component != null) {
            focusSaved = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                               .getFocusOwner();
        }

        if ((focusSaved == null) && (component != null)) {
            focusSaved = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                               .getFocusOwner();
        }

        // When focus sat on an EButtonMenu, the editor itself becomes the component to refocus on
        // release.
        if ((focusSaved instanceof EButtonMenu) && (component instanceof TextEditor)) {
            focusSaved = ((TextEditor)component);
        }

        DocumentViewUtils.updateVisibleArea(component,true);
        //-- Gain focus
        scrollBar.scrollBar.requestFocus();
        scrollBar.scrollBar.setValueIsAdjusting(true);

        dragStartX = event.getX();
        dragStartY = event.getY();

        // Example for a vertical bar: start arrow at y=0 with height 16, end arrow at y=300, thumb
        // height 40 gives trackStart 16 and trackEnd 260. Only the horizontal end is raised to at
        // least trackStart.
        if (scrollBar.scrollBar.getOrientation() == JScrollBar.VERTICAL) {
            trackStart = scrollBar.startArrowButton.getY() + scrollBar.startArrowButton.getHeight();
            trackEnd = scrollBar.endArrowButton.getY() - scrollBar.getThumbBounds().height;
        } else {
           trackStart = scrollBar.startArrowButton.getX() + scrollBar.startArrowButton.getWidth();
           trackEnd = scrollBar.endArrowButton.getX() - scrollBar.getThumbBounds().width;
           trackEnd = Math.max(trackEnd, trackStart);
        }
        // layoutSuspended must be true for dragTo and jumpToPosition to act; the track-click
        // branch below clears it again.
        scrollBar.layoutSuspended = true;
        Dispatch.scrollActive = true;

        // Three cases: a press inside the thumb starts a drag, a middle-button press with absolute
        // positioning jumps the thumb, and any other press pages the view.
        if (scrollBar.getThumbBounds().contains(dragStartX, dragStartY)) {
            switch (scrollBar.scrollBar.getOrientation()) {
                // Orientation 1 is JScrollBar.VERTICAL and 0 is HORIZONTAL.
                case 1:
                    DocumentElement element = scrollBar.getOwnerComponent();
                    if ((AppContext2.findContext(null)).getMainFrame().appType == -1 &&
                        (element instanceof TextEditor)  && !RulerView.verbose) {
                        TextEditor te = (TextEditor)element;
                        pendingValue = scrollBar.scrollBar.getValue();
                        Point p = new Point(dragStartX, dragStartY);
                        // Page estimate: current value divided by the editor's preferred height,
                        // plus one. Past 2,500,000 pages the divisor becomes Integer.MAX_VALUE /
                        // pageCount. Example: value 5000 with preferred height 1000 gives index 5,
                        // so page 6.
                        int MaxPageNumber = te.getDocument().getPageInfo().getPageCount();
                        int adjustY = te.getPreferredSize().height;
                        if (MaxPageNumber > 2500000) {
                            adjustY = Integer.MAX_VALUE / MaxPageNumber;
                        }
                        int textCurrentPageNumber = pendingValue / adjustY;
                        int textPageNumber = textCurrentPageNumber + 1;

                        tipText = "页: " + textPageNumber;
                        tipX = p.x - 110;
                        tipY = p.y - 11;
                        ToolTip.startTip(this.scrollBar.scrollBar, tipText,
                                         0, tipX, tipY);
                        scrollBar.setTrackEnabled(false);
                     }
                     else if (!(scrollBar.hasSingleCell(element))) {
                         pendingValue = scrollBar.scrollBar.getValue();

                         if (UIConstants.OS != 1 ||
                              AppContext2.runMode == 0) {
                             this.valueTip = new ValueTipPanel(scrollBar, dragStartX, dragStartY);

                             Point p = new Point(dragStartX, dragStartY);
                             tipText = this.valueTip.updateText();
                             tipX = p.x - 110;
                             tipY = p.y - 11;
                             ToolTip.startTip(this.scrollBar.scrollBar, tipText,
                                              0, tipX, tipY);
                             scrollBar.setTrackEnabled(false);
                         } else {
                             this.valueTip = null;
                         }
                     } else {
                        scrollBar.setTrackEnabled(true);
                     }
                    // Fast scrolling is on unless compat mode is active, and repainting stays off
                    // until release.
                    dragOffset = dragStartY - scrollBar.getThumbBounds().y;
                    SelectionUtil.setFastScroll(!DocumentActions.isCompatMode());
                    SelectionUtil.setRepaintEnabled(false);
                    break;
                // A horizontal thumb press only records the offset, with no tooltip or scrolling
                // flags.
                case 0:
                    dragOffset = dragStartX - scrollBar.getThumbBounds().x;
            }
        } else if (scrollBar.isAbsolutePositioning() && SwingUtilities.isMiddleMouseButton(event)) {
            switch (scrollBar.scrollBar.getOrientation()) {
                case 1:
                    dragOffset = scrollBar.getThumbBounds().height / 2;
                    break;
                case 0:
                    dragOffset = scrollBar.getThumbBounds().width / 2;
            }
            scrollBar.layoutSuspended = true;
            Dispatch.scrollActive = true;

            dragTo(dragStartX, dragStartY);
        } else {
            // Paging direction is -1 if the press lies before the thumb's leading edge (or before
            // the bar's middle when the thumb is empty), otherwise +1. Example: thumb at x=120 and
            // a press at x=80 gives -1.
            scrollBar.layoutSuspended = false;

            Dimension size = scrollBar.scrollBar.getSize();

            int dir = 1;

            switch (scrollBar.scrollBar.getOrientation()) {
                case 0:

                    if (scrollBar.getThumbBounds().isEmpty()) {
                        int i = size.width / 2;

                        dir = (dragStartX < i) ? -1 : 1;
                    } else {
                        int i = scrollBar.getThumbBounds().x;

                        dir = (dragStartX < i) ? -1 : 1;
                    }
                    break;
                case 1:

                    if (scrollBar.getThumbBounds().isEmpty()) {
                        int i = size.height / 2;

                        dir = (dragStartY < i) ? -1 : 1;
                    } else {
                        int i = scrollBar.getThumbBounds().y;

                        dir = (dragStartY < i) ? -1 : 1;
                    }
            }

            // One step is taken immediately, then the repeat timer restarts with the same
            // direction and smooth auto-scrolling.
            scrollBar.scrollStepPressed(dir);

            SelectionUtil.setPressTime(System.currentTimeMillis());

            scrollBar.repeatTimer.stop();
            scrollBar.autoScroller.setDirection(dir);

            scrollBar.autoScroller.setSmooth(true);

            scrollBar.repeatTimer.start();
        }
    }

    public void mouseDragged(MouseEvent event) {

        if ((event.getButton() == 2) || (event.getButton() == 3)) {
            return;
        }

        this.dragStartX = event.getX();
        this.dragStartY = event.getY();

        // Coalescing is off, and the timer fires once per arming instead of repeating.
        if (repeatTimer == null) {
            repeatTimer = new Timer(20, this);
            repeatTimer.setRepeats(false);
            repeatTimer.setCoalesce(false);
            repeating = false;
        }

        // The timer is started only when none is pending; actionPerformed clears the flag so a
        // later drag event can arm it again.
        if (!(repeating)) {
            repeating = true;
            repeatTimer.start();
        }

        SelectionUtil.setDragging(true);

        // The page number comes from thumbPos as set by the last timer-driven dragTo, not from the
        // current pointer.
        if ((AppContext2.findContext(null)).getMainFrame().appType == -1 && !RulerView.verbose)  {
            DocumentElement element = scrollBar.getOwnerComponent();
            if ((element instanceof TextEditor) &&
                (scrollBar.scrollBar.getOrientation() == JScrollBar.VERTICAL)) {
                TextEditor te = (TextEditor)element;
                int MaxPageNumber = te.getDocument().getPageInfo().getPageCount();
                int page = 1;

                // A pointer within DPIAdjust(16) of the top keeps page 1.
                if (this.dragStartY > UIConstants.DPIAdjust(16)) {
                    BoundedRangeModel model = scrollBar.scrollBar.getModel();
                    // Fraction = (thumbPos - trackStart) / (trackEnd - trackStart), and page =
                    // round(range * fraction / visibleHeight) + 1, capped at the page count.
                    // Example: range 9000 at a fraction of 0.5 gives 4500; with height 1000 that
                    // is 4.5, rounded to 5, so page 6.
                    float maximum = (float)(model.getMaximum() - model.getExtent()) -
                                    model.getMinimum();
                    float pos = thumbPos - trackStart;

                    float length = trackEnd - trackStart;
                    float ratio = pos / length;
                    float currentPos = maximum * ratio;
                    int adjustY = te.getVisibleRect().height;
                    if (MaxPageNumber > 2500000) {
                        adjustY = Integer.MAX_VALUE / MaxPageNumber;
                    }
                    int textCurrentPageNumber = (int) (currentPos / adjustY + 0.5);
                    int textPageNumber = textCurrentPageNumber + 1;

                    page = textPageNumber > MaxPageNumber?MaxPageNumber:textPageNumber;
                }

                tipText = "页: " + page;
                ToolTip.startTip(this.scrollBar.scrollBar, tipText,
                                 0, tipX, tipY);
            }
        } else if (tipText != null || this.valueTip != null) {
              tipText = this.valueTip.updateText();
              ToolTip.startTip(this.scrollBar.scrollBar, tipText,
                               0, tipX, tipY);            
        }
    }

    
    /**
     * Required by MouseMotionListener; plain movement needs no handling.
     */
    public void mouseMoved(MouseEvent mouseevent) {
    }

    /**
     * Acts only while the bar is enabled and layoutSuspended is true. It moves the thumb along the
     * bar's axis to the pointer minus dragOffset, clamped to the track. Example: trackStart 16,
     * trackEnd 260, y=300, offset 20 gives 280, clamped to 260, so atEnd becomes true.
     */
    private void dragTo(int x, int y) {

        if (!(scrollBar.scrollBar.isEnabled()) || !(scrollBar.layoutSuspended)) {
            return;
        }

        Rectangle thumbRect = scrollBar.getThumbBounds();

        if (scrollBar.scrollBar.getOrientation() == JScrollBar.VERTICAL) {
            thumbPos = Math.min(this.trackEnd,
                                Math.max(this.trackStart, y - dragOffset));

            scrollBar.setThumbBounds(thumbRect.x, thumbPos, thumbRect.width, thumbRect.height);
        } else {
            thumbPos = Math.min(this.trackEnd,
                                Math.max(this.trackStart, x - dragOffset));

            scrollBar.setThumbBounds(thumbPos, thumbRect.y, thumbRect.width, thumbRect.height);
        }

        atEnd = thumbPos == this.trackEnd;
    }

    /**
     * Converts thumbPos into a scroll value and applies it, stores it, or turns it into a
     * print-page jump; it runs only while layoutSuspended is true.
     */
    private void jumpToPosition() {

        if (scrollBar.scrollBar == null || !(scrollBar.scrollBar.isEnabled()) || !(scrollBar.layoutSuspended)) {
            return;
        }

        BoundedRangeModel model = scrollBar.scrollBar.getModel();
        Component component = scrollBar.getOwnerComponent().getEditorComponent();
        boolean isNonLayoutEditor = false;
        // For these editors, the value goes into pendingValue instead of the model.
        if (component != null &&
            (component instanceof TextEditor) &&
            EditorHelper.isDisabledType((TextEditor)component)) {
            isNonLayoutEditor = true;
        }
        scrollBar.getOwnerComponent();
        float allocSize = (float)(model.getMaximum() - model.getExtent()) -
        model.getMinimum();

        float pos = thumbPos - trackStart;
        float length = trackEnd - trackStart;
        float ratio = pos / length;
        int currentPos;
        PageLayoutView nd = null;
        float maxRow = 0;
        // maxRow is the PageLayoutView traverser offset plus the top inset, times the zoom. It is
        // subtracted only when the view exists, is not busy, is not in vertical scroll mode and
        // appType is not 2.
        if (component instanceof TextEditor) {
            TextEditor te = (TextEditor) component;
            DocumentModel dm = te.getDocument();
            if (dm != null) {
                nd = (PageLayoutView) EditorHelper.getNavigationService().findView(dm, 10);
            }
            scrollBar.context = scrollBar.context == null ? te.getContext() : scrollBar.context;
            boolean ExcelAndBatchPrint = (scrollBar.context.getMainFrame().appType == 2);
            if (nd != null && !nd.isBusy() && !nd.isVerticalScroll() && !ExcelAndBatchPrint) {
                float factor = te.getZoomFactor();
                maxRow = (nd.getTraverser().getPosition().getOffset() + te.getTopInset()) * factor;
            }
        }

        // Example: allocSize 8000, fraction 0.25, maxRow 0 and minimum 0 give 2000.
        currentPos = (int)(0.5 + allocSize * ratio - maxRow) + model.getMinimum();

        if (component instanceof TextEditor)
        {
            TextEditor te = ((TextEditor)component);
            Rectangle viewRect = te.getVisibleRect();

            scrollBar.context = te.getContext();

            // With appType 1 and a vertical bar, the jump snaps to rows. If the target leaves the
            // first visible cell, a short jump (under one screen) takes the next visible cell; a
            // longer one takes the cell at the target. The result is rounded down to a multiple of
            // the view height: cell y 2500, zoom 1, height 600 gives 2400. Clearing
            // layoutSuspended makes the closing dragTo do nothing.
            if ((scrollBar.context.getMainFrame().appType == 1) &&
                ((scrollBar.scrollBar.getOrientation() == JScrollBar.VERTICAL))) {
                scrollBar.layoutSuspended = false;
                int orgPos = scrollBar.scrollBar.getValue();
                float textScaleFactor = te.getZoomFactor();
                int visible = ScrollBarUI2.getFirstVisibleRow(te);
                int jump = (currentPos - orgPos > 0) ? 1 : -1;
                Anchor cell = ScrollBarUI2.findFirstVisibleCell(te, visible, jump);
                if ((jump > 0 &&
                     ((currentPos + viewRect.height) > ((cell.getY() + cell.getHeight()) *
                                                          textScaleFactor))) || (jump < 0 &&
                                                                                              (currentPos <
                                                                                               cell.getY()*textScaleFactor))) {
                    if (Math.abs(currentPos - orgPos) < viewRect.height) {
                        cell = ScrollBarUI2.findNextVisibleCell(te, visible, jump);
                        if (cell != null && (visible != cell.getRow())) {
                            currentPos = (int)(cell.getY() * textScaleFactor /
                                               viewRect.height) * viewRect.height;
                        }
                    } else {
                        cell = LayoutUtils.findNodeAtPoint(te,
                                        viewRect.x/textScaleFactor,
                                        currentPos/textScaleFactor);
                        if (cell != null && (visible != cell.getRow())) {
                            currentPos = (int)(cell.getY() * textScaleFactor /
                                               viewRect.height) * viewRect.height;
                        }
                    }
                }
            } else if (scrollBar.context.getMainFrame().appType == -1 && scrollBar.scrollBar.getOrientation() == JScrollBar.VERTICAL && !RulerView.verbose) {
                        SpreadsheetView sheet = scrollBar.context.getMainFrame().sheetControl.getSheetView();
                        int MaxPageNumber = (sheet == null ? null : sheet.getDocument().getActiveSheet()).getPrintPageCount();
                        int textCurrentPageNumber = 0;
                        if (MaxPageNumber > 2500000) {
                            int adjustY = Integer.MAX_VALUE / MaxPageNumber;
                            textCurrentPageNumber = currentPos / adjustY;
                        } else {
                            textCurrentPageNumber = (int) ((pos / length * allocSize - maxRow + model.getMinimum()) / viewRect.height + 0.5);
                        }
                        // Index 0 maps to page 1, index 3 to page 4, and an index at or above the
                        // page count to the last page; with 10 pages, index 12 gives 10.
                        int textPageNumber = textCurrentPageNumber >= MaxPageNumber ? MaxPageNumber : textCurrentPageNumber < 1 ? 1 : textCurrentPageNumber + 1;
                        int sheetIndex = sheet.getActiveSheetIndex();
                        PrintJobUtil.showPage(sheet, sheetIndex, textPageNumber);
                        PrintJobUtil.syncView(sheet, (TextEditor) component, scrollBar.context);
                        return;
                    }

        }
        if (isNonLayoutEditor) {
            pendingValue = (int)currentPos;
        } else {
            scrollBar.scrollBar.setValue((int)currentPos);
         }
        // Re-places the thumb from the last stored pointer position.
        dragTo(dragStartX, dragStartY);

        if (component != null && (component instanceof TextEditor)) {
            DocumentViewUtils.refreshAllViews((TextEditor) component);
        }
    }

    /**
     * Fires once per armed drag and clears repeating so the next drag re-arms the timer. In the
     * vertical cases, only the thumb moves and the value is applied on release; otherwise the
     * value is applied on every tick.
     */
    public void actionPerformed(ActionEvent event) {
        repeating = false;
        scrollBar.context = (AppContext2.findContext(null));
        if (((scrollBar.context.getMainFrame().appType == -1 && !RulerView.verbose) || ((scrollBar.context.getMainFrame().appType == 1))) && scrollBar.scrollBar.getOrientation() == JScrollBar.VERTICAL){
        dragTo(dragStartX, dragStartY);
        }
        else
        jumpToPosition();
    }


    /**
     * Returns the last stored value; release does not clear it.
     */
    public int getPendingValue() {
        return pendingValue;

    }
}
