package emo.enative;

/**
 * A view whose text the native screen-word lookup can read: given a point of the view, it hands
 * back the word there with its font, direction and bounds.
 */
public interface GrabTextHandler {

	/**
	 * Returns the text under the point (x, y) of the view, with its font name, largest font size,
	 * direction and bounds; the text is null where no text lies there.
	 */
	GrabTextInfo getGrabTextInfo(int x, int y);
}
