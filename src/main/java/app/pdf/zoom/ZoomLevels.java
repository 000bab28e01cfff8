package app.pdf.zoom;

/**
 * The zoom choices of the PDF view, as its zoom box lists them: the percentages, then the three
 * fit presets (fit page, fit width, fit height) that the scale dialog accepts by name.
 */
public class ZoomLevels {

	public static final String[] items = { "10%", "25%", "50%", "75%", "100%", "125%", "150%", "200%",
			"\u9002\u5408\u9875\u9762", "\u9002\u5408\u5bbd\u5ea6", "\u9002\u5408\u9ad8\u5ea6" };

	private ZoomLevels() {
	}
}
