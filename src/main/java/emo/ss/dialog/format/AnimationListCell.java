package emo.ss.dialog.format;

import emo.ebeans.EPanel;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

/**
 * The text orientation dial: a half circle from -90 degrees (bottom) to 90 degrees (top) with a
 * mark every 15 degrees, and the word "文本" with a pointer turned to the current angle. A click
 * or drag on the dial picks the angle and fires the property "degree" with the new value as an
 * Integer. An angle outside -90..90 (such as 100 for stacked text) or an invalid angle shows no
 * pointer.
 */
public class AnimationListCell extends EPanel {

    private static final String TEXT = "文本";
    private static final int STEP = 15;

    private int degree;
    private boolean degreeValid = true;

    public AnimationListCell() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /** Sets the angle shown; it counts as valid only inside -90..90. */
    public void setDegree(int degree) {
        this.degree = degree;
        this.degreeValid = degree >= -90 && degree <= 90;
        repaint();
    }

    /** With false the dial shows no pointer, as for a selection of mixed angles. */
    public void setDegreeValid(boolean valid) {
        this.degreeValid = valid;
        repaint();
    }

    /**
     * Shows the angle typed in the degree field: blank or unreadable text shows no pointer.
     */
    public void setDegreeText(String text) {
        String value = text == null ? "" : text.trim();
        try {
            setDegree(value.length() == 0 ? 100 : (int) Math.round(Double.parseDouble(value)));
        } catch (NumberFormatException e) {
            setDegreeValid(false);
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled()) {
            requestFocus();
            pick(e.getX(), e.getY());
        }
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && isEnabled()) {
            pick(e.getX(), e.getY());
        }
    }

    /** Turns the point into an angle around the centre and fires "degree" when it changes. */
    private void pick(int x, int y) {
        int cx = centerX();
        int cy = centerY();
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(cy - y, Math.max(0, x - cx))));
        angle = Math.max(-90, Math.min(90, angle));
        int old = degreeValid ? degree : Integer.MIN_VALUE;
        setDegree(angle);
        if (old != angle) {
            firePropertyChange("degree", Integer.valueOf(old), Integer.valueOf(angle));
        }
    }

    private int centerX() {
        return getInsets().left + 6;
    }

    private int centerY() {
        Insets in = getInsets();
        return in.top + (getHeight() - in.top - in.bottom) / 2;
    }

    private int radius() {
        Insets in = getInsets();
        int w = getWidth() - in.left - in.right - 12;
        int h = (getHeight() - in.top - in.bottom) / 2 - 6;
        return Math.max(4, Math.min(w, h));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int cx = centerX();
        int cy = centerY();
        int r = radius();
        boolean enabled = isEnabled();

        // marks every 15 degrees, the larger ones at every 45
        for (int a = -90; a <= 90; a += STEP) {
            double t = Math.toRadians(a);
            int x = cx + (int) Math.round(r * Math.cos(t));
            int y = cy - (int) Math.round(r * Math.sin(t));
            int size = a % 45 == 0 ? 4 : 2;
            g2.setColor(enabled ? Color.black : Color.gray);
            g2.fillRect(x - size / 2, y - size / 2, size, size);
        }

        if (degreeValid && degree >= -90 && degree <= 90) {
            double t = Math.toRadians(degree);
            FontMetrics fm = g2.getFontMetrics();
            int textWidth = fm.stringWidth(TEXT);
            Graphics2D text = (Graphics2D) g2.create();
            text.translate(cx, cy);
            text.rotate(-t);
            text.setColor(enabled ? Color.black : Color.gray);
            text.drawString(TEXT, 2, (fm.getAscent() - fm.getDescent()) / 2);
            text.setColor(enabled ? Color.red : Color.gray);
            text.setStroke(new BasicStroke(1f));
            text.drawLine(textWidth + 4, 0, r, 0);
            text.dispose();
        }
        g2.dispose();
    }
}
