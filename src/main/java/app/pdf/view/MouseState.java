/*
 * Plain holder for the last mouse point and the left, middle, right and context-menu flags that
 * PageMouseHandler records on press and release.
 */
package app.pdf.view;

import java.awt.Point;

public class MouseState {
    private Point point = new Point();

    private PageView pageView;

    private boolean leftDown;

    private boolean contextMenu;

    private boolean middleDown;

    private boolean rightDown;

    public MouseState(PageView panel) {
        pageView = panel;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setLeftDown(boolean leftDown) {
        this.leftDown = leftDown;
    }

    public boolean getLeftDown() {
        return leftDown;
    }

    public void setMiddleDown(boolean middleDown) {
        this.middleDown = middleDown;
    }

    public boolean getMiddleDown() {
        return middleDown;
    }

    public void setRightDown(boolean rightDown) {
        this.rightDown = rightDown;
    }

    public boolean getRightDown() {
        return rightDown;
    }

    public boolean getContextMenu() {
        return contextMenu;
    }

    public void setContextMenu(boolean contextMenu) {
        this.contextMenu = contextMenu;
    }

    /**
     * After clear, getPoint returns null until setPoint is called again; the button flags keep
     * their values.
     */
    public void clear() {
        point = null;
        pageView = null;
    }
}
