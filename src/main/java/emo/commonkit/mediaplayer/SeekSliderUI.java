/*
 * Slider look for the FrameListener's seek bar. The thumb is a gray antialiased oval. A horizontal
 * track is painted as a light gray bar with a fill whose length follows the thumb, while any other
 * orientation falls back to the Metal track.
 */
package emo.commonkit.mediaplayer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.plaf.metal.MetalSliderUI;

class SeekSliderUI extends MetalSliderUI {
	final FrameListener controlPanel;

	SeekSliderUI(FrameListener frameListener) {
		this.controlPanel = frameListener;
	}

	@Override
	public void paintThumb(Graphics graphics) {
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setColor(Color.gray);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.fillOval(this.thumbRect.x, this.thumbRect.y,
				this.thumbRect.width, this.thumbRect.height);
	}

	@Override
	public void paintTrack(Graphics graphics) {
		Rectangle track = this.trackRect;
		// Orientation 0 is SwingConstants.HORIZONTAL, and only that case is custom-painted.
		if (this.slider.getOrientation() != 0) {
			super.paintTrack(graphics);
		} else {
			Graphics2D g2d = (Graphics2D) graphics;
			g2d.setPaint(new Color(204, 204, 204));
			// Drawing happens with the origin moved to the track and down by barHeight, and the
			// final translate undoes that so later painting is not offset. For a 20-pixel track,
			// barHeight is 8 and the bars start at y -3.
			int barHeight = track.height / 2 - 2;
			int trackWidth = track.width - 0;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.translate(track.x, track.y + barHeight);
			g2d.fillRect(0, -barHeight + 5, trackWidth, barHeight);
			int fillX = 0;
			int trackLeft = 0;
			int trackRight = trackLeft + (this.trackRect.width - 1);
			int trackTop = 0;
			int trackBottom = 0;
			int fillOffset = 0;
			// The thumb center is measured from the track's left edge. With thumbRect.x 60, width
			// 10 and trackRect.x 5 it is 60, so an enabled slider that is not inverted gets a fill
			// length of 60 - 1 = 59.
			int thumbCenter = this.thumbRect.x + this.thumbRect.width / 2
					- this.trackRect.x;
			int fillStart;
			int fillEnd;
			if (!(drawInverted())) {
				if (!(this.slider.isEnabled())) {
					fillStart = trackLeft;
				} else
					fillStart = trackLeft + 1;
				fillEnd = thumbCenter;
			} else {
				fillStart = thumbCenter;
				if (!(this.slider.isEnabled()))
					fillEnd = trackRight - 1;
				else {
					fillEnd = trackRight - 2;
				}
			}
			g2d.setPaint(new GradientPaint(0.0F, 0.0F, new Color(
					204, 204, 204), trackWidth, 0.0F, new Color(204, 204, 204), true));
			// The fill always starts at x 0 with the computed length, in the same gray as the base
			// bar.
			g2d.fillRect(fillX, -barHeight + 5, fillEnd - fillStart, barHeight);
			g2d.setPaint(this.slider.getBackground());
			g2d.fillRect(10, 10, trackWidth, 5);
			g2d.setPaint(Color.WHITE);
			g2d.drawLine(0, barHeight, trackWidth - 1, barHeight);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
			g2d.translate(-track.x,
					-(track.y + barHeight));
		}
	}
}
