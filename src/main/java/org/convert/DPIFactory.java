package org.convert;

/**
 * Converts a zoom between the page's own scale (PDF points, 72 to the inch) and the scale at a
 * given screen resolution: adjustScaling multiplies by dpi / 72, removeScaling divides it out.
 */
public class DPIFactory {

	/** The resolution of PDF user space: 72 points to the inch. */
	public static final int ADOBE_DPI = 72;

	private final int dpi;

	public DPIFactory(int dpi) {
		this.dpi = dpi;
	}

	/** The scale at this resolution for a zoom given in page scale. */
	public float adjustScaling(float scaling) {
		return scaling * dpi / ADOBE_DPI;
	}

	/** The page scale for a zoom given at this resolution; undoes adjustScaling. */
	public float removeScaling(float scaling) {
		return scaling * ADOBE_DPI / dpi;
	}
}
