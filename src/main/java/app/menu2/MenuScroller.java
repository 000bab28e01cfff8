/*
 * Keeps the scroll offset and the up and down arrow states of an overflowing menu. scroll lays out
 * the visible span and returns it packed; paintArrows draws the arrows and records the cross-axis
 * origin that handleMouse hit-tests against. handleMouse updates the hover flags and starts or
 * stops a Swing Timer. The timer's actionPerformed moves scrollPos and passes the scroller to the
 * owner, which is expected to call scroll again.
 */
package app.menu2;

import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

public class MenuScroller implements ActionListener {
    /**
     * A state of 0 hides the arrow; otherwise its high half holds 0x8000 plus the arrow position,
     * and its low short holds the hover flag (1 when hovered).
     */
    public int scrollPos, upState, downState;
    /**
     * Set by paintArrows from its width and height, then used by handleMouse as offset and extent
     * across the scroll axis.
     */
    private int originX;
    private int originY;
    private Timer scrollTimer;
    private JComponent owner;
    /**
     * Arrow state the timer scrolls toward; actionPerformed compares it with upState to pick the
     * direction.
     */
    private int timerTarget;
    private boolean vertical;
    private int step;

    public MenuScroller(JComponent owner, int stepSize, boolean vertical) {
        this.owner = owner;
        this.step = stepSize;
        this.vertical = vertical;
    }

    /**
     * E.g. visibleHeight 300, scrollTotal 500, step 20 and scrollPos 0: the up arrow is hidden,
     * the down arrow sits at limit + 280, and 280 returns in the high half.
     */
    public int scroll(int visibleHeight, int scrollTotal, int limit) {
        int scrolledAmount = scrollTotal - visibleHeight;
        if (scrolledAmount > 0) {
            scrolledAmount += step;
            if (scrollPos <= 0) {
                upState = scrollPos = 0;
            } else {
                // The up arrow takes the first step, so content starts step later and gets step
                // less room; the old hover short is kept.
                upState = ((0x8000 | limit) << 16) | (short) upState;
                limit += step;
                visibleHeight -= step;
            }
            if (scrollPos >= scrolledAmount) {
                scrollPos = scrolledAmount;
                downState = 0;
            } else {
                int bottom = limit + (visibleHeight -= step);
                // A non-positive bottom is replaced by 16384, which keeps downState non-zero.
                downState = ((bottom <= 0 ? 16384: bottom) << 0x10)
                        | (short) downState;
            }
            if (scrollTimer != null) {
                // The timer stops when one arrow is hidden and its target is no longer the other
                // arrow's state.
                if ((upState == 0 && timerTarget != downState) || (downState == 0 && timerTarget != upState)) {
                    scrollTimer.stop();
                    timerTarget = 0;
                    scrollTimer = null;
                }
            }
        } else {
            scrollPos = 0;
            upState = downState = 0;
        }
        // Low 16 bits hold the content start, high 16 bits the visible height.
        return limit | (visibleHeight << 16);
    }

    public void paintArrows(Graphics g, int width, int height) {
        originX = width;
        originY = height;
        for (int n = 0; n < 2; n++) {
            int state = n == 0 ? upState: downState;
            if (state != 0) {
                // Mask 0x3fff drops the 0x8000 marker, leaving the position; vertical swaps x and
                // y arguments.
                int x = (state >> 0x10 & 0x3fff);
                UI2019 delegate = UI2019.get(g, true);
                // 高亮
                delegate.rect(this.vertical ? width: x, this.vertical ? x: width, this.vertical ? height: step,
                        this.vertical ? step: height,
                        UIConstants.DPIAdjust(4), 0,
                        (short)state == 0 ? UIConstants.C2019_SPINNER_ROLLOVER: UIConstants.C2019_BUTTONITEM_PRESSED, 0);
                // 箭头
                delegate.arrow(this.vertical ? width: x, this.vertical ? x: width, this.vertical ? height: step,
                        this.vertical ? step: height, state == upState ? this.vertical ? 1: 3: this.vertical ? 0: 2,
                        0.2f, UIConstants.C2019_MENUSCROLL_ARROW);
            }
        }
    }

    public int handleMouse(MouseEvent mouseEvent, int event) {
        int state = upState | downState;
        if (state != 0) {
            for (int n = 0; n < 2; n++) {
                state = n == 0 ? upState: downState;
                if (state != 0) {
                    MouseEvent ev = mouseEvent;
                    // A null event gives -1 coordinates, which count as outside.
                    int x = ev == null ? -1: ev.getX(), y = ev == null ? -1: ev.getY();
                    int pos = (state >> 0x10 & 0x7fff);
                    if (this.vertical) {
                        int temp = x;
                        x = y;
                        y = temp;
                    }
                    // Hovered means within step along the scroll axis and between originX and
                    // originX + originY across it.
                    int flag = x >= pos && y >= originX && x < pos + step && y < originX + originY ? 1
                            : 0;
                    boolean update = false;
                    if ((byte) state != flag) {
                        update = true;
                        state = ((0x8000 | pos) << 0x10) | flag;
                        if (n == 0) {
                            upState = state;
                        } else {
                            downState = state;
                        }
                        // With event 1, a hover change becomes 3 on entering or -1 on leaving.
                        if (event == 1) {
                            event = flag != 0 ? 3: -1;
                        }
                    }
                    // A negative event stops the timer and forces a repaint.
                    if (event < 0) {
                        if (scrollTimer != null) {
                            scrollTimer.stop();
                            scrollTimer = null;
                            timerTarget = 0;
                        }
                        update = true;
                    } else if (event > 1 && ((short) state) != 0) {
                        if (scrollTimer == null) {
                            // First tick after 500 ms, then one every 20 ms; event 2 also scrolls
                            // once at once.
                            scrollTimer = new Timer(500, this);
                            scrollTimer.setDelay(20);
                        } else {
                            scrollTimer.stop();
                        }
                        scrollTimer.start();
                        timerTarget = state;
                        if (event == 2) {
                            actionPerformed(null);
                        }
                    }
                    if (update) {
                        if (this.vertical) {
                            owner.repaint(originX, pos, originY, step);
                        } else {
                            owner.repaint(pos, originX, step, originY);
                        }
                    }
                }
            }
        }
        // Non-zero only while an arrow is hovered.
        return (byte) (upState | downState);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int speed = 5, value = scrollPos;
        // Up steps back 5, or jumps to -5 within step of the top; down jumps from 0 to step + 5,
        // else adds 5, e.g. step 20 turns 0 into 25.
        value = timerTarget == upState ? (value <= step ? -speed: value - speed): (value == 0 ? step + speed
                : value + speed);
        scrollPos = value;
        owner.add(null, this, -1);
    }
}
