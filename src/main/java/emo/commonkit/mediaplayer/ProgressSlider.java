/*
 * Draws a horizontal progress bar whose gray part covers the stored fraction of its width, and
 * turns mouse presses and drags into seeks. Pressing and dragging set the fraction from the
 * pointer's x and call the listener's seek; releasing seeks once more and then ends seeking on the
 * listener. setProgress clamps values into 0 to 1 for updates made in code.
 */
package emo.commonkit.mediaplayer;

import emo.ebeans.EBeanUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class ProgressSlider extends JComponent implements MouseListener,MouseMotionListener{
    private float progress;

    private ProgressListener listener;

    public ProgressSlider() {
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void paint(Graphics g) {
        Rectangle r = getBounds();
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, r.width, r.height);

        g2d.setColor(Color.gray);
        // A progress of 0.25 on a 200-wide bar fills 50 pixels.
        g2d.fillRect(0, 0, (int)(r.width * progress), r.height);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        this.setCursor(Cursor.getDefaultCursor());
    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        this.setCursor(EBeanUtilities.getHandCursor());
        Point2D point = e.getPoint();
        // x over width, e.g. x 50 on width 200 gives 0.25; this path does not clamp, so a drag
        // past the right edge gives a value above 1.
        progress = (float)(point.getX() / (double)getBounds().width);

        if(listener != null) {
            listener.seek(progress);
        }

        repaint();
    }

    public void mouseReleased(MouseEvent e) {
        this.setCursor(Cursor.getDefaultCursor());
        if(listener != null) {
            listener.seek(progress);
            // Seeking ends only on release; pressing and dragging leave the listener's seeking
            // state as it was.
            listener.setSeeking(false);
        }

    }

    public void mouseDragged(MouseEvent e) {
        this.setCursor(EBeanUtilities.getHandCursor());
        Point2D point = e.getPoint();
        progress = (float)(point.getX() / (double)getBounds().width);

        if(listener != null) {
            listener.seek(progress);
        }

        repaint();
    }

    public void mouseMoved(MouseEvent e) {

    }

    public float getProgress() {
        return progress;
    }

    /**
     * Sets the progress, clamped to the range 0..1.
     * @param progress
     */
    public void setProgress(float progress) {
        if(progress < 0f) {
            progress = 0f;
        } else
        if(progress > 1f) {
            progress = 1f;
        }

        this.progress = progress;
        repaint();
    }

    /**
     * @param listener
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

}
