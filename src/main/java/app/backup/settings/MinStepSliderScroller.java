/*
 * Slider scroller that steps by minStep and lifts any value below minStep up to minStep.
 */
package app.backup.settings;

import app.about.controls.SliderScrollBase;

import javax.swing.JSlider;

class MinStepSliderScroller extends SliderScrollBase {
    private int minStep;

    public MinStepSliderScroller(JSlider slider, int minStep) {
        super(slider);
        this.minStep = minStep;
    }

    /**
     * Synchronizes on the slider and raises a minStep below 1 to 1. With minStep 5, a value of 7
     * goes to 2 for a non-positive direction, and the next call snaps it back up to 5.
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
