package ruler;

/**
 * Whether a curve of the rulers' coordinate system is being painted at the moment; set around
 * the painting and cleared when it ends, also on an exception.
 */
public final class PaintContext {

	private static volatile boolean painting;

	private PaintContext() {
	}

	public static void setPainting(boolean painting) {
		PaintContext.painting = painting;
	}

	/** Whether a curve is being painted. */
	public static boolean isPainting() {
		return painting;
	}
}
