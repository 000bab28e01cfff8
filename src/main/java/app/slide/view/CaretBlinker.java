/*
 * Blinks a vertical line drawn on a SlideSorterPanel. A Swing timer, created by setInterval, calls
 * actionPerformed on each tick, which draws the line in XOR mode on the owner's graphics, so each
 * tick alternately draws and erases it. setInterval with a non-zero value must come before
 * setVisible, because setVisible only starts or stops an existing timer. setLine moves the line,
 * and dispose stops the timer and drops all references.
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

public final class CaretBlinker implements ActionListener {

    /**
     * Blink control
     */
    private Timer timer;

    /**
     * Gates drawing: while false, ticks draw nothing.
     */
    private boolean visible;

    private BasicStroke stroke = new BasicStroke(.5f);
    private int x = 6;
    private int top = 300;
    private int bottom = 150;
    private SlideSorterPanel owner;

    /**
     * Constructor
     *
     * @param owner
     */
    public CaretBlinker(SlideSorterPanel owner) {
        this.owner = owner;
    }

    /**
     * Creates the blink timer for a non-zero interval,
     * or stops and drops it for zero.
     */
    public void setInterval(int milliseconds) {

        if (milliseconds != 0) {

            if (timer == null) {
                // An existing timer is kept as it is, so a later non-zero call does not change its
                // delay.
                timer = new Timer(milliseconds, this);
            }

            // With a zero initial delay, the first tick fires as soon as the timer starts.
            timer.setInitialDelay(0);

        } else if (timer != null) {

            timer.stop();
            timer.removeActionListener(this);
            timer = null;
        }
    }

    /**
     * Process timer event
     */
    public void actionPerformed(ActionEvent event) {
        // getGraphics can return null for a component that is not displayable, and drawCursor
        // returns early on null.
        drawCursor(owner.getGraphics());
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean flag) {

        this.visible = flag;

        if (timer != null) {

            if (visible) {
                if (timer.isRunning()) {
                    timer.restart();
                } else {
                    timer.start();
                }

            } else {
                timer.stop();
                owner.setAnchorIndex(-10);
                owner.repaint(x - 2, top - 2, x + 2, bottom + 2);
            }
        }
    }

    /**
     * Paint cursor
     *
     * @param g
     */

    private void drawCursor(Graphics g) {
        if (!isVisible() || g == null) {
            return;
        }

        Graphics2D gd = (Graphics2D) g;
        gd.setStroke(stroke);
        g.setColor(RUIConstants.PG_SELECTSLIDE_GAINFOCUS_BORDER_COLOR);

        // XOR against white means a second identical draw restores the pixels, which is what makes
        // the line blink.
        g.setXORMode(Color.white);
        g.drawLine(x, top, x, bottom);

    }

    /**
     * Set cursor position
     *
     * @param x
     * @param top
     * @param bottom
     */

    public void setLine(int x, int top, int bottom) {
        this.x = x;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Stops the timer and releases the references
     */
    public void dispose() {

        if (timer != null) {
            timer.stop();
        }

        // With the timer dropped, later setVisible calls do nothing.
        owner = null;
        stroke = null;
        timer = null;
    }
}
