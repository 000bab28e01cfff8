/*
 * Paints a slider track in Metal colours, then fills the stretch from one track end to the thumb
 * centre. The fill is blue when the slider is enabled and shadow grey when it is not. All drawing
 * uses coordinates relative to the track rectangle's corner.
 */
package application.beans;

import app.about.controls.SliderScrollBase;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JSlider;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class ESliderUI extends SliderScrollBase {
	public ESliderUI(final JSlider b) {
		super(b);
	}

	@Override
	public void paintTrack(final Graphics g) {
		final boolean leftToRight = this.slider.getComponentOrientation().isLeftToRight();

		// Moves the origin to the track corner so the bounds below start at 0; the translate at
		// the end restores it for later painting on the same Graphics.
		g.translate(this.trackRect.x, this.trackRect.y);

		int trackLeft = 0;
		int trackRight = 0;
		int trackTop = 0;
		int trackBottom = 0;

		if (this.slider.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
			// Example: a track height of 20, an overhang of 4 and a track width of 7 give bottom
			// 15 and top 9, a band 7 pixels tall.
			trackBottom = (this.trackRect.height - 1) - getThumbOverhang();
			trackTop = trackBottom - (getTrackWidth() - 1);
			trackRight = this.trackRect.width - 1;
		} else {
			if (leftToRight) {
				// Left to right, the vertical track sits against the right side minus the
				// overhang; right to left, it starts just past the overhang.
				trackLeft = (this.trackRect.width - getThumbOverhang()) - getTrackWidth();
				trackRight = (this.trackRect.width - getThumbOverhang()) - 1;
			} else {
				trackLeft = getThumbOverhang();
				trackRight = getThumbOverhang() + getTrackWidth() - 1;
			}
			trackBottom = this.trackRect.height - 1;
		}

		if (this.slider.isEnabled()) {
			g.setColor(MetalLookAndFeel.getControlDarkShadow());
			g.drawRect(trackLeft, trackTop, (trackRight - trackLeft) - 1, (trackBottom - trackTop) - 1);

			g.setColor(MetalLookAndFeel.getControlHighlight());
			g.drawLine(trackLeft + 1, trackBottom, trackRight, trackBottom);
			g.drawLine(trackRight, trackTop + 1, trackRight, trackBottom);

			g.setColor(MetalLookAndFeel.getControlShadow());
			g.drawLine(trackLeft + 1, trackTop + 1, trackRight - 2, trackTop + 1);
			g.drawLine(trackLeft + 1, trackTop + 1, trackLeft + 1, trackBottom - 2);
		} else {
			g.setColor(MetalLookAndFeel.getControlShadow());
			g.drawRect(trackLeft, trackTop, (trackRight - trackLeft) - 1, (trackBottom - trackTop) - 1);
		}

		int cLeft = 0;
		int cRight = 0;
		int cTop = 0;
		int cBottom = 0;
		int cRange = 0;

		if (this.slider.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
			// The thumb centre relative to the track corner: thumb x 50, width 10 and track x 20
			// give 35.
			cRange = (this.thumbRect.x + this.thumbRect.width / 2) - this.trackRect.x;

			cTop = (this.slider.isEnabled()) ? trackTop + 1 : trackTop;
			cBottom = (this.slider.isEnabled()) ? trackBottom - 2 : trackBottom - 1;

			// When not inverted, the fill runs from the left edge to the thumb centre; when
			// inverted, from the thumb centre to the right edge.
			if (!drawInverted()) {
				cLeft = (this.slider.isEnabled()) ? trackLeft + 1 : trackLeft;
				cRight = cRange;
			} else {
				cLeft = cRange;
				cRight = (this.slider.isEnabled()) ? trackRight - 2 : trackRight - 1;
			}
		} else {
			cRange = (this.thumbRect.y + this.thumbRect.height / 2) - this.trackRect.y;

			cLeft = (this.slider.isEnabled()) ? trackLeft + 1 : trackLeft;
			cRight = (this.slider.isEnabled()) ? trackRight - 2 : trackRight - 1;

			// Vertically the direction flips: when not inverted the fill runs from the thumb
			// centre to the bottom, and when inverted from the top to the thumb centre.
			if (!drawInverted()) {
				cTop = cRange;
				cBottom = (this.slider.isEnabled()) ? trackBottom - 2 : trackBottom - 1;
			} else {
				cTop = (this.slider.isEnabled()) ? trackTop + 1 : trackTop;
				cBottom = cRange;
			}
		}

		if (this.slider.isEnabled()) {
			g.setColor(this.slider.getBackground());
			g.drawLine(cLeft, cTop, cRight, cTop);
			g.drawLine(cLeft, cTop, cLeft, cBottom);

			g.setColor(Color.blue);
			// The blue starts one pixel in, just right of and below the background lines drawn
			// above.
			g.fillRect(cLeft + 1, cTop + 1, cRight - cLeft, cBottom - cTop);
		} else {
			g.setColor(MetalLookAndFeel.getControlShadow());
			// The disabled fill uses the full track height instead of cTop and cBottom.
			g.fillRect(cLeft, cTop, cRight - cLeft, trackBottom - trackTop);
		}
		g.translate(-this.trackRect.x, -this.trackRect.y);
	}
}
