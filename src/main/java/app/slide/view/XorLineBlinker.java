/*
 * Makes a line on the owner panel blink by drawing it in XOR mode on every timer tick, so
 * successive ticks alternately show and erase it. setBlinkInterval creates or discards the timer,
 * and it must run with a nonzero interval before setBlinking(true) can start anything. Stopping
 * sets the owner's anchor index to -10 and repaints the line's strip.
 */
package app.slide.view;

import emo.ebeans.RUIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public final class XorLineBlinker implements ActionListener {
    private Timer timer;
    private boolean blinking;
    private BasicStroke stroke = new BasicStroke(0.5F);
    private int lineX = 6;
    private int lineY = 300;
    private int lineLength = 150;
    private SlideSorterPanel2 owner;

    public XorLineBlinker(SlideSorterPanel2 owner) {
        this.owner = owner;
    }

    /**
     * A later nonzero interval keeps the existing timer and its delay; only the zero initial delay
     * is set again.
     */
    public void setBlinkInterval(int interval) {
        if (interval != 0) {
            if (this.timer == null) {
                this.timer = new Timer(interval, this);
            }
            this.timer.setInitialDelay(0);
        } else if (this.timer != null) {
            this.timer.stop();
            this.timer.removeActionListener(this);
            this.timer = null;
        }
    }

    public boolean isBlinking() {
        return this.blinking;
    }

    public void setBlinking(boolean blinking) {
        this.blinking = blinking;
        if (this.timer != null) {
            if (this.blinking) {
                if (this.timer.isRunning()) {
                    this.timer.restart();
                } else {
                    this.timer.start();
                }
            } else {
                this.timer.stop();
                this.owner.setAnchorIndex(-10);
                // The repaint width is lineX + lineLength + lineX, e.g. 6 + 150 + 6 = 162 with the
                // defaults, starting at lineY - 2.
                this.owner.repaint(0, this.lineY - 2, this.lineX + this.lineLength + this.lineX, this.lineY + 2);
            }
        }
    }

    private void drawLine(Graphics graphics) {
        if (isBlinking()) {
            if (graphics == null) {
                return;
            }
            ((Graphics2D) graphics).setStroke(this.stroke);
            graphics.setColor(RUIConstants.PG_SELECTSLIDE_GAINFOCUS_BORDER_COLOR);
            // XOR against white means drawing the same line twice restores the pixels underneath.
            graphics.setXORMode(Color.white);
            graphics.drawLine(this.lineX, this.lineY, this.lineX + this.lineLength, this.lineY);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        drawLine(this.owner.getGraphics());
    }

    public void setLine(int y, int length) {
        this.lineY = y;
        this.lineLength = length;
    }

    public void dispose() {
        if (this.timer != null) {
            this.timer.stop();
        }
        this.owner = null;
        this.stroke = null;
        this.timer = null;
    }
}
