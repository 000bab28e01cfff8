/*
 * Controls a zoom bar: its numeric range and value, its label, its enabled flag, a reset and a
 * float zoom value.
 */
package app.ui.panel;

public interface ZoomBarControl {

	final public static String ZOOM_BAR_INSTANCE = "EDU_EBEANS_ZOOMBAR_INSTANCE";

	public void setZoomRange(int min, int max, int val);

	public void setZoomLabel(String text);

	public void resetZoom();

	public void setZoomEnabled(boolean flag);

	public float getZoom();

	public void setZoom(float v);
}
