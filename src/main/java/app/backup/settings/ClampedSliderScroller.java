/*
 * Slider scroller that moves by minStep per unit and lifts any value below minStep up to minStep.
 */
package app.backup.settings;

import app.about.controls.SliderScrollBase;

import javax.swing.JSlider;

class ClampedSliderScroller extends SliderScrollBase {
    private int minStep;

    public ClampedSliderScroller(JSlider slider, int step) {
        super(slider);
        this.minStep = step;
    }

    /**
     * Locks the slider for the read-modify-write, and raises a minStep below 1 to 1. With minStep
     * 5, a value of 12 goes to 17 for a positive direction and to 7 otherwise, and a value of 3
     * snaps to 5.
     */
    @Override
    public void scrollByUnit(int direction) {
        synchronized (this.slider) {
            int value = this.slider.getValue();
            int shift = 0;
            if (this.minStep < 1) {
                this.minStep = 1;
            }
            if (value >= this.minStep) {
                int minUnit = this.minStep;
                if (direction > 0) {
                    shift = 1;
                }
                shift = minUnit * (shift != 0 ? 1 : -1);
            } else {
                shift = this.minStep - value;
            }
            this.slider.setValue(value + shift);
        }
    }
}
