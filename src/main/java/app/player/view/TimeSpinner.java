package app.player.view;

import app.slideshow.toolbar.MediaTextUtil;
import emo.ebeans.ESpinner;

/**
 * A spinner over a time in whole seconds whose editor shows it as hh:mm:ss. Typed text is read
 * back as hh:mm:ss, mm:ss or plain seconds; the arrows step the seconds by the increment.
 */
public class TimeSpinner extends ESpinner {

    public TimeSpinner(int seconds, int increment, int width) {
        super(seconds, increment, width);
    }

    /** Shows the value (seconds) as hh:mm:ss. */
    @Override
    public void setValue(double seconds) {
        super.setValue(seconds);
        setValue((Object) MediaTextUtil.formatHms((int) Math.round(seconds * 1000)));
    }

    /**
     * The editor's time in seconds. As in ESpinner, dismid skips the limits (unreadable text gives
     * NaN); otherwise a value past a limit gives that limit and unreadable text the default (or
     * Double.MIN_VALUE without asDefault).
     */
    @Override
    public double getValue(boolean dismid) {
        overflow = 0;
        error = false;
        int millis = MediaTextUtil.parseDurationMillis(editor.getText());
        if (millis < 0) {
            error = true;
            return dismid ? Double.NaN : isAsDefault() ? getDefaultValue() : Double.MIN_VALUE;
        }
        double seconds = millis / 1000.0;
        if (dismid) {
            return seconds;
        }
        if ((float) seconds < (float) getMinValue()) {
            overflow = -1;
            return getMinValue();
        } else if ((float) seconds > (float) getMaxValue()) {
            overflow = 1;
            return getMaxValue();
        }
        return seconds;
    }
}
