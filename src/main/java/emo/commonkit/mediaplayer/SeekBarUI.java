/*
 * Paints a JSlider in the Metal look with a gray round thumb and a flat light-gray horizontal
 * track, while vertical sliders fall back to the MetalSliderUI track. paintTrack draws in
 * coordinates shifted to the track's left edge and near its vertical middle, then shifts back at
 * the end so later painting keeps the slider's origin.
 */
package emo.commonkit.mediaplayer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JSlider;
import javax.swing.plaf.metal.MetalSliderUI;

class SeekBarUI extends MetalSliderUI {

    final PlayerPanel owner;

    SeekBarUI(PlayerPanel owner) {
        this.owner = owner;
    }

    public void paintThumb(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.gray);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.fillOval(thumbRect.x, thumbRect.y, thumbRect.width,
                thumbRect.height);
    }

    public void paintTrack(Graphics g) {
        Rectangle trackBounds = trackRect;
        if (slider.getOrientation() == JSlider.HORIZONTAL) {
            // Example: a track 20 high gives cy 8, so the bar covers rows 5 to 13 below the track
            // top and the white line sits 16 below it.
            int cy = (trackBounds.height / 2) - 2;
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(new Color(204, 204, 204));
            int trackLeft = 0;
            int trackRight = trackRect.width - 1;
            // Thumb centre measured from the track's left edge.
            int thumbLeft = thumbRect.x + thumbRect.width / 2 - trackRect.x;

            Color bgcolor = slider.getBackground();
            int widthValue = trackBounds.width;
            // The filled length is rightCue minus trackLeft. When not inverted, it runs up to the
            // thumb centre, one pixel shorter when the slider is enabled. When inverted, it runs
            // from the thumb centre to near the right end.
            int rightCue = 0;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2.translate(trackBounds.x, trackBounds.y + cy);
            //进度条的颜色
            g2.fillRect(0, -cy + 5, widthValue, cy);
            // 在这里画长条色
            if (drawInverted()) {
                trackLeft = thumbLeft;
                if (!slider.isEnabled()) {
                    rightCue = trackRight - 1;
                } else {
                    rightCue = trackRight - 2;
                }
            } else {
                rightCue = thumbLeft;
                if (!slider.isEnabled()) {
                    trackLeft = 0;
                } else {
                    trackLeft = 0 + 1;
                }
            }

            // Both gradient ends use the same color, so the fill is uniform.
            GradientPaint paint = new GradientPaint(0, 0, new Color(204, 204, 204), widthValue,
                    0, new Color(204, 204, 204), true);
            g2.setPaint(paint);
            g2.fillRect(0, -cy + 5, rightCue - trackLeft, cy);
            g2.setPaint(bgcolor);
            g2.fillRect(10, 10, widthValue, 5);
            g2.setPaint(Color.WHITE);
            g2.drawLine(0, cy, widthValue - 1, cy);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.translate(-trackBounds.x, -(trackBounds.y + cy));
        } else {
            super.paintTrack(g);
        }
    }

}
