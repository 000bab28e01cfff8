/*
 * Holds one recorded time in milliseconds for one slide index.
 */
package app.slideshow.toolbar;

public class TimePoint {

	int elapsed;
	int slide;

	public TimePoint(int elapsed, int slide) {
		this.elapsed = elapsed;
		this.slide = slide;
	}

}
