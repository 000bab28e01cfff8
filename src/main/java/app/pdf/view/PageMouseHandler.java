/*
 * Turns mouse input on a PageView into drag scrolling and a context menu. Enter and press record
 * the pointer location and switch the cursor through CursorManager. Drags scroll the view by the
 * distance from that recorded point. Press and release update the MouseState that the release
 * handler checks before showing the menu.
 */
package app.pdf.view;

import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class PageMouseHandler implements MouseListener,MouseMotionListener{

    private CursorManager tracker;

    /**
     * Set only on enter and press, never on drag, so each drag event measures from the same
     * anchor.
     */
    private int lastY;

    private int lastX;

    private MouseState state;

    private PageView pageView;

    private AppContext2 context;

    public PageMouseHandler(PageView panel){
        pageView = panel;
        tracker = new CursorManager(this);
        state = new MouseState(panel);
        context = panel.getHost();
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {
        lastX = e.getX();
        lastY = e.getY();
        tracker.setCursorType((byte) 1);
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        lastX = e.getX();
        lastY = e.getY();
        tracker.setCursorType((byte) 2);
        updateButtonState(e, true);
        pageView.requestFocus();
    }

    public void mouseReleased(MouseEvent e) {
        tracker.setCursorType((byte) 1);
        // The state is updated before the menu check, so a right release sees the leftDown flag
        // left by earlier left-button events. The menu opens only without Shift, with the left
        // button up, and when the host enables context menus.
        updateButtonState(e, false);
        if (e.getButton() == MouseEvent.BUTTON3) {
            if (e.isShiftDown()) {
                return;
            }
            if (getState().getLeftDown()) {
                return;
            }
            if(context.isContextMenuEnabled()){
                ShapeContextMenu contextMenu = new ShapeContextMenu(context, false, false);
                contextMenu.showMenu("pdf",0,-1, pageView, e.getX(), e.getY());
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
            scrollByDrag(e);
    }

    public void mouseMoved(MouseEvent e) {

    }

    public void track(byte type){
        tracker.setCursorType(type);
    }

    public PageView getPageView() {
        return pageView;
    }

    private void scrollByDrag(MouseEvent e){
        // The offset is the anchor minus the current point: pressing at (100, 200) and dragging to
        // (90, 230) scrolls by (10, -30).
        int dx = -e.getX() + lastX;
        int dy = -e.getY() + lastY;
        pageView.scrollBy(dx, dy);
    }

    public void release(){
        pageView = null;
        tracker.release();
        state.clear();
        context = null;
    }

    protected void updateButtonState(MouseEvent e, boolean isPress) {
        // Only the left and right buttons change the state. On a right press, the context-menu
        // flag is set only when the left button is already down and this is a single click;
        // otherwise it is cleared.
        if (e.getButton() != MouseEvent.BUTTON1 && e.getButton() != MouseEvent.BUTTON3) {
            return;
        }
        getState().setPoint(e.getPoint());
        if (e.getButton() == MouseEvent.BUTTON1) {
            getState().setLeftDown(isPress);
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            getState().setRightDown(isPress);
            if (getState().getLeftDown() && e.getClickCount() == 1) {
                getState().setContextMenu(isPress);
            } else {
                getState().setContextMenu(false);
            }
        } else if (e.getButton() == MouseEvent.BUTTON2) {
            getState().setMiddleDown(isPress);
        }
    }

    public MouseState getState() {
        return state;
    }

    public void setState(MouseState state) {
        this.state = state;
    }
}
