/*
 * Paints a fixed diagram scaled to the panel's current size: four corner blocks and two dashed
 * frames built from short line segments, one frame above the other. Each block is outlined, then
 * filled black when its static flag in GridHost is set. Every coordinate is a fraction of
 * getWidth() or getHeight() computed with integer division, so the layout follows resizing but can
 * shift by a pixel. Nothing here repaints on a flag change, so a flag only shows on the next
 * paint.
 */
package app.ui.headerfooter;

import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Its size comes from whoever sets its bounds; GridHost gives it the full host size.
 */
class GridPanel extends EPanel {

    public GridPanel() {
        setLayout(null);
        setBackground(Color.white);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Clearing to white by hand takes the place of a super.paintComponent call, so a fill from
        // a flag that was turned off is wiped on each paint.
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(Color.black);
        // 四角的块，点亮时填充
        g2d.drawRect(getWidth() / 30, getHeight() / 40,
                9 * getWidth() / 22, getHeight() / 32);
        // Top-right block mirrors the top-left one: x = 13w/22 - w/30 plus width 9w/22 ends at w -
        // w/30, the same margin as on the left. With w = 660, x = 390 - 22 = 368 and the right
        // edge is 638 = 660 - 22.
        g2d.drawRect(13 * getWidth() / 22 - getWidth() / 30,
                getHeight() / 40, 9 * getWidth() / 22, getHeight() / 32);
        // Bottom row starts at h - 2h/32 with height h/32, leaving an h/32 bottom margin against
        // h/40 at the top. With h = 640 that gives y = 600, a bottom edge of 620, and margins of
        // 20 and 16.
        g2d.drawRect(getWidth() / 30, getHeight() - 2
                * getHeight() / 32, 9 * getWidth() / 22, getHeight()
                / 32);
        g2d.drawRect(13 * getWidth() / 22 - getWidth() / 30,
                getHeight() - 2 * getHeight() / 32, 9 * getWidth() / 22,
                getHeight() / 32);
        // Each fill repeats its block's outline rectangle exactly, so a lit block shows as solid
        // black. setFlash1 drives this top-right block and setFlash3 the top-left one.
        if (GridHost.topRightLit) {
            g2d.fillRect(
                    13 * getWidth() / 22 - getWidth() / 30,
                    getHeight() / 40, 9 * getWidth() / 22,
                    getHeight() / 32);
        }
        if (GridHost.topLeftLit) {
            g2d.fillRect(getWidth() / 30, getHeight() / 40,
                    9 * getWidth() / 22, getHeight() / 32);
        }
        if (GridHost.bottomRightLit) {
            g2d.fillRect(
                    13 * getWidth() / 22 - getWidth() / 30,
                    getHeight() - 2 * getHeight() / 32,
                    9 * getWidth() / 22, getHeight() / 32);
        }
        if (GridHost.bottomLeftLit) {
            g2d.fillRect(getWidth() / 30, getHeight() - 2
                    * getHeight() / 32, 9 * getWidth() / 22,
                    getHeight() / 32);
        }
        // 用短线段画出上下两个虚线框
        g2d.drawLine(4 * getWidth() / 21, 3 * getHeight() / 29,
                5 * getWidth() / 21, 3 * getHeight() / 29);
        // Upper frame top edge at y = 3h/29: seven dashes, each 1/21 of the width long with equal
        // gaps, spanning 4w/21 to 17w/21. With w = 420 and h = 580 each unit is 20 px, so dashes
        // run 80-100, 120-140 ... 320-340 at y = 60.
        g2d.drawLine(6 * getWidth() / 21, 3 * getHeight() / 29,
                7 * getWidth() / 21, 3 * getHeight() / 29);
        g2d.drawLine(8 * getWidth() / 21, 3 * getHeight() / 29,
                9 * getWidth() / 21, 3 * getHeight() / 29);
        g2d.drawLine(10 * getWidth() / 21, 3 * getHeight() / 29,
                11 * getWidth() / 21, 3 * getHeight() / 29);
        g2d.drawLine(12 * getWidth() / 21, 3 * getHeight() / 29,
                13 * getWidth() / 21, 3 * getHeight() / 29);
        g2d.drawLine(14 * getWidth() / 21, 3 * getHeight() / 29,
                15 * getWidth() / 21, 3 * getHeight() / 29);
        g2d.drawLine(16 * getWidth() / 21, 3 * getHeight() / 29,
                17 * getWidth() / 21, 3 * getHeight() / 29);
        // The same seven dashes repeated at y = 13h/29 close the upper frame's bottom edge.
        g2d.drawLine(4 * getWidth() / 21, 13 * getHeight() / 29,
                5 * getWidth() / 21, 13 * getHeight() / 29);
        g2d.drawLine(6 * getWidth() / 21, 13 * getHeight() / 29,
                7 * getWidth() / 21, 13 * getHeight() / 29);
        g2d.drawLine(8 * getWidth() / 21, 13 * getHeight() / 29,
                9 * getWidth() / 21, 13 * getHeight() / 29);
        g2d.drawLine(10 * getWidth() / 21, 13 * getHeight() / 29,
                11 * getWidth() / 21, 13 * getHeight() / 29);
        g2d.drawLine(12 * getWidth() / 21, 13 * getHeight() / 29,
                13 * getWidth() / 21, 13 * getHeight() / 29);
        g2d.drawLine(14 * getWidth() / 21, 13 * getHeight() / 29,
                15 * getWidth() / 21, 13 * getHeight() / 29);
        g2d.drawLine(16 * getWidth() / 21, 13 * getHeight() / 29,
                17 * getWidth() / 21, 13 * getHeight() / 29);
        // Left side at x = 4w/21: five dashes from 3h/29 to 12h/29, starting at the frame's top
        // corner.
        g2d.drawLine(4 * getWidth() / 21, 3 * getHeight() / 29,
                4 * getWidth() / 21, 4 * getHeight() / 29);
        g2d.drawLine(4 * getWidth() / 21, 5 * getHeight() / 29,
                4 * getWidth() / 21, 6 * getHeight() / 29);
        g2d.drawLine(4 * getWidth() / 21, 7 * getHeight() / 29,
                4 * getWidth() / 21, 8 * getHeight() / 29);
        g2d.drawLine(4 * getWidth() / 21, 9 * getHeight() / 29,
                4 * getWidth() / 21, 10 * getHeight() / 29);
        g2d.drawLine(4 * getWidth() / 21, 11 * getHeight() / 29,
                4 * getWidth() / 21, 12 * getHeight() / 29);
        // Right side at x = 17w/21 is offset one unit from the left: its dashes cover 4h/29 to
        // 13h/29, ending at the bottom corner instead of starting at the top.
        g2d.drawLine(17 * getWidth() / 21, 4 * getHeight() / 29,
                17 * getWidth() / 21, 5 * getHeight() / 29);
        g2d.drawLine(17 * getWidth() / 21, 6 * getHeight() / 29,
                17 * getWidth() / 21, 7 * getHeight() / 29);
        g2d.drawLine(17 * getWidth() / 21, 8 * getHeight() / 29,
                17 * getWidth() / 21, 9 * getHeight() / 29);
        g2d.drawLine(17 * getWidth() / 21, 10 * getHeight() / 29,
                17 * getWidth() / 21, 11 * getHeight() / 29);
        g2d.drawLine(17 * getWidth() / 21, 12 * getHeight() / 29,
                17 * getWidth() / 21, 13 * getHeight() / 29);
        // Lower frame is one unit wider on each side. Its top edge at y = 14h/29 has eight dashes
        // from 3w/21 to 18w/21, one unit below the upper frame.
        g2d.drawLine(3 * getWidth() / 21, 14 * getHeight() / 29,
                4 * getWidth() / 21, 14 * getHeight() / 29);
        g2d.drawLine(5 * getWidth() / 21, 14 * getHeight() / 29,
                6 * getWidth() / 21, 14 * getHeight() / 29);
        g2d.drawLine(7 * getWidth() / 21, 14 * getHeight() / 29,
                8 * getWidth() / 21, 14 * getHeight() / 29);
        g2d.drawLine(9 * getWidth() / 21, 14 * getHeight() / 29,
                10 * getWidth() / 21, 14 * getHeight() / 29);
        g2d.drawLine(11 * getWidth() / 21, 14 * getHeight() / 29,
                12 * getWidth() / 21, 14 * getHeight() / 29);
        g2d.drawLine(13 * getWidth() / 21, 14 * getHeight() / 29,
                14 * getWidth() / 21, 14 * getHeight() / 29);
        g2d.drawLine(15 * getWidth() / 21, 14 * getHeight() / 29,
                16 * getWidth() / 21, 14 * getHeight() / 29);
        g2d.drawLine(17 * getWidth() / 21, 14 * getHeight() / 29,
                18 * getWidth() / 21, 14 * getHeight() / 29);
        // Bottom edge at y = 26h/29 has seven dashes spanning only 4w/21 to 17w/21, not the full
        // 3w/21 to 18w/21 of the top edge.
        g2d.drawLine(4 * getWidth() / 21, 26 * getHeight() / 29,
                5 * getWidth() / 21, 26 * getHeight() / 29);
        g2d.drawLine(6 * getWidth() / 21, 26 * getHeight() / 29,
                7 * getWidth() / 21, 26 * getHeight() / 29);
        g2d.drawLine(8 * getWidth() / 21, 26 * getHeight() / 29,
                9 * getWidth() / 21, 26 * getHeight() / 29);
        g2d.drawLine(10 * getWidth() / 21, 26 * getHeight() / 29,
                11 * getWidth() / 21, 26 * getHeight() / 29);
        g2d.drawLine(12 * getWidth() / 21, 26 * getHeight() / 29,
                13 * getWidth() / 21, 26 * getHeight() / 29);
        g2d.drawLine(14 * getWidth() / 21, 26 * getHeight() / 29,
                15 * getWidth() / 21, 26 * getHeight() / 29);
        g2d.drawLine(16 * getWidth() / 21, 26 * getHeight() / 29,
                17 * getWidth() / 21, 26 * getHeight() / 29);
        // Sides at x = 3w/21 and 18w/21 each take six dashes from 15h/29 to 26h/29, leaving a
        // one-unit gap below the top edge.
        g2d.drawLine(3 * getWidth() / 21, 15 * getHeight() / 29,
                3 * getWidth() / 21, 16 * getHeight() / 29);
        g2d.drawLine(3 * getWidth() / 21, 17 * getHeight() / 29,
                3 * getWidth() / 21, 18 * getHeight() / 29);
        g2d.drawLine(3 * getWidth() / 21, 19 * getHeight() / 29,
                3 * getWidth() / 21, 20 * getHeight() / 29);
        g2d.drawLine(3 * getWidth() / 21, 21 * getHeight() / 29,
                3 * getWidth() / 21, 22 * getHeight() / 29);
        g2d.drawLine(3 * getWidth() / 21, 23 * getHeight() / 29,
                3 * getWidth() / 21, 24 * getHeight() / 29);
        g2d.drawLine(3 * getWidth() / 21, 25 * getHeight() / 29,
                3 * getWidth() / 21, 26 * getHeight() / 29);
        // Right side matches the left one dash for dash.
        g2d.drawLine(18 * getWidth() / 21, 15 * getHeight() / 29,
                18 * getWidth() / 21, 16 * getHeight() / 29);
        g2d.drawLine(18 * getWidth() / 21, 17 * getHeight() / 29,
                18 * getWidth() / 21, 18 * getHeight() / 29);
        g2d.drawLine(18 * getWidth() / 21, 19 * getHeight() / 29,
                18 * getWidth() / 21, 20 * getHeight() / 29);
        g2d.drawLine(18 * getWidth() / 21, 21 * getHeight() / 29,
                18 * getWidth() / 21, 22 * getHeight() / 29);
        g2d.drawLine(18 * getWidth() / 21, 23 * getHeight() / 29,
                18 * getWidth() / 21, 24 * getHeight() / 29);
        g2d.drawLine(18 * getWidth() / 21, 25 * getHeight() / 29,
                18 * getWidth() / 21, 26 * getHeight() / 29);
    }
}
