/*
 * Keeps the frame at least 200 pixels wide and high by resizing it whenever an ancestor is
 * resized.
 */
package app.desktop;

import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

/**
 * 主窗口大小调整监听器
 */
class MinimumSizeListener extends HierarchyBoundsAdapter {

    private MainFrame frame;

    MinimumSizeListener(MainFrame frame) {
        this.frame = frame;
    }

    /**
     * 窗口大小调整时处理
     */
    @Override
    public void ancestorResized(HierarchyEvent e) {
        // Every check below uses these values, read once before any setSize call.
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (width < 200 && height < 200) {
            frame.setSize(200, 200);
        }
        if (width < 200) {
            frame.setSize(200, height);
        } else if (height < 200) {
            frame.setSize(width + 1, 200);
        }
    }

}
