package app.zoom;

import org.convert.DPIFactory;

/**
 * Holds a zoom level plus a fit mode; the level is kept DPI-adjusted internally and converted back
 * on read.
 */
public class ZoomValue {
	/**
	 * Easier way to use platform specific scaling
	 */
	private DPIFactory dpi = new DPIFactory(DPIFactory.ADOBE_DPI);

	/**
	 * Active scaling
	 */
	private float scaling;

	/**
	 * Active alignment
	 */
	private int mode;

	/**
	 * Constructor with default parameters
	 * 
	 * @param scaling
	 */
	public ZoomValue(float scaling) {
		// Mode -1 means no fit alignment, so the zoom stays fixed when the view resizes.
		this(-1, scaling);
	}

	/**
	 * Constructor
	 * 
	 * @param viewAlignment
	 * @param scaling
	 */
	public ZoomValue(int viewAlignment, float scaling) {
		// Stored value is DPI-adjusted; getScaling undoes it, getStoredScaling returns it as
		// stored.
		this.scaling = dpi.adjustScaling(scaling);
		this.mode = viewAlignment;
	}

	public DPIFactory getDpi() {
		return dpi;
	}

	/**
	 * Publicly used scale value (without DPI adjustment)
	 * 
	 * @param scaling
	 */
	public void setScaling(float scaling) {
		this.scaling = dpi.adjustScaling(scaling);
	}

	/**
	 * Getter for scaling
	 * 
	 * @return
	 */
	public float getScaling() {
		// Converts the stored value back, so callers compare against the same scale they passed to
		// setScaling.
		return dpi.removeScaling(scaling);
	}

	/**
	 * Getter for stored scaling
	 * 
	 * @return
	 */
	public float getStoredScaling() {
		return scaling;
	}

	/**
	 * Setter for alignment mode (-1 for none)
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Getter for alignment mode (-1 for none)
	 * 
	 * @return
	 */
	public int getMode() {
		return mode;
	}
}
