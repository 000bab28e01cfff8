package emo.chart.control;

/**
 * Painting state shared by the chart controls while a linked chart is drawn into another one.
 */
public class AttrOps {

	/**
	 * Set while a control paints the objects of its linked chart, so that they are drawn with the
	 * linked chart's bounds; the painter restores the previous value when it is done.
	 */
	private static boolean linkedPainting;

	/**
	 * Whether a linked chart is being painted.
	 */
	public static boolean isLinkedPainting() {
		return linkedPainting;
	}

	/**
	 * Marks the start (true) or the end (false) of painting a linked chart.
	 */
	public static void setLinkedPainting(boolean painting) {
		linkedPainting = painting;
	}
}
