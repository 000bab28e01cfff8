package app.about.controls;

import javax.swing.JSlider;
import javax.swing.plaf.metal.MetalSliderUI;

/**
 * Metal slider UI made for one slider; subclasses change how a unit scroll (arrow keys, track
 * clicks) moves its value, or how the track is drawn.
 */
public class SliderScrollBase extends MetalSliderUI {

	/** The slider is known from the start, so the scrollers can use it before installUI. */
	public SliderScrollBase(JSlider slider) {
		this.slider = slider;
	}
}
