/*
 * Split pane whose component painting is replaced by the shared panel background drawing from
 * EBeanUtilities.
 */
package app.desktop;

import emo.ebeans.EBeanUtilities;

import java.awt.Graphics;

import javax.swing.JSplitPane;

/**
 * 绘制面板背景的 JSplitPane
 */
class BackgroundSplitPane extends JSplitPane {

    public BackgroundSplitPane() {
    }

    @Override
    protected void paintComponent(Graphics g) {
        // super.paintComponent is not called, so only this background is painted.
        EBeanUtilities.drawPanelBackground(g, this, 1);
    }

}
