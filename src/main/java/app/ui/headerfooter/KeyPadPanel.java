/*
 * Paints three blocks along the bottom and two dashed frames above them, all sized as twentieths
 * of the current width and height. Each block is filled when its KeyPadHost flag is set. A final
 * local constant selects between a vertical layout and the horizontal one. Since it is false, only
 * the horizontal branches are reachable.
 */
package app.ui.headerfooter;

import emo.ebeans.EPanel;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

class KeyPadPanel extends EPanel {

    public KeyPadPanel() {
        // No background is set, and paintComponent neither calls super nor clears first, so it
        // draws over what the Graphics already holds, in its current colour.
        setLayout(null);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // 为 true 时按竖向布局绘制，当前固定为横向布局
        final boolean flag = false;
        // The one-element dash array means 4 px drawn, then 4 px skipped, at width 1 with butt
        // ends.
        final BasicStroke dash = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 0.0f, new float[]{4.0f}, 0.0f);
        if (flag) {
            g2d.drawRect(1 * getWidth() / 20, 12 * getHeight() / 20,
                    1 * getWidth() / 20, 7 * getHeight() / 20);
            g2d.drawRect(18 * getWidth() / 20, 1 * getHeight() / 20,
                    1 * getWidth() / 20, 12 * getHeight() / 20);
            g2d.drawRect(18 * getWidth() / 20, 14 * getHeight() / 20,
                    1 * getWidth() / 20, 5 * getHeight() / 20);

            if (KeyPadHost.firstLit) {
                g2d.fillRect(1 * getWidth() / 20, 12 * getHeight() / 20,
                        1 * getWidth() / 20, 7 * getHeight() / 20);
            }
            if (KeyPadHost.secondLit) {
                g2d.fillRect(18 * getWidth() / 20, 1 * getHeight() / 20,
                        1 * getWidth() / 20, 12 * getHeight() / 20);
            }
            if (KeyPadHost.thirdLit) {
                g2d.fillRect(18 * getWidth() / 20, 14 * getHeight() / 20,
                        1 * getWidth() / 20, 5 * getHeight() / 20);
            }
        } else {
            // 底部的三个块
            g2d.drawRect(2 * getWidth() / 20, 18 * getHeight() / 20,
                    4 * getWidth() / 20, getHeight() / 20);
            // Blocks sit at y = 18h/20, h/20 tall, with 1/20 gaps between them. For w = 400 and h
            // = 200 they span x 40-120, 140-260 and 280-360 at y = 180, each 10 px high.
            g2d.drawRect(7 * getWidth() / 20, 18 * getHeight() / 20,
                    6 * getWidth() / 20, getHeight() / 20);
            g2d.drawRect(14 * getWidth() / 20, 18 * getHeight() / 20,
                    4 * getWidth() / 20, getHeight() / 20);

            // Each fill reuses its outline rectangle, so a lit block turns solid.
            if (KeyPadHost.firstLit) {
                g2d.fillRect(2 * getWidth() / 20, 18 * getHeight() / 20,
                        4 * getWidth() / 20, getHeight() / 20);
            }
            if (KeyPadHost.secondLit) {
                g2d.fillRect(7 * getWidth() / 20, 18 * getHeight() / 20,
                        6 * getWidth() / 20, getHeight() / 20);
            }
            if (KeyPadHost.thirdLit) {
                g2d.fillRect(14 * getWidth() / 20, 18 * getHeight() / 20,
                        4 * getWidth() / 20, getHeight() / 20);
            }
        }
        if (flag) {
            g2d.setStroke(dash);
            g2d.drawRect(3 * getWidth() / 20, 1 * getHeight() / 20,
                    2 * getWidth() / 20, 18 * getHeight() / 20);
            g2d.drawRect(6 * getWidth() / 20, 1 * getHeight() / 20,
                    11 * getWidth() / 20, 18 * getHeight() / 20);
        } else {
            // The stroke switches to the dash only after the blocks are drawn, so the blocks keep
            // a solid outline. The dash stays on g2d for anything drawn later with it.
            g2d.setStroke(dash);
            // 虚线框
            g2d.drawRect(2 * getWidth() / 20, 2 * getHeight() / 20,
                    16 * getWidth() / 20, 3 * getHeight() / 20);
            // Second frame spans 6h/20 to 17h/20. That is one unit below the first frame's bottom
            // at 5h/20 and one unit above the blocks.
            g2d.drawRect(2 * getWidth() / 20, 6 * getHeight() / 20,
                    16 * getWidth() / 20, 11 * getHeight() / 20);
        }
    }
}
