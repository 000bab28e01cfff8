package emo.enative;

import java.awt.Rectangle;

/**
 * The text a view hands to the native screen-word lookup: the words under the pointer, their
 * font name and largest font size, their direction (0 is left to right) and their bounds on screen.
 */
public class GrabTextInfo {

	private String grabText;
	private byte grabTextDirection;
	private String grabTextFontName;
	private float grabTextMaxFontSize;
	private Rectangle grabTextRectangle = new Rectangle();

	/**
	 * Returns a new, empty info whose rectangle the caller may fill in place.
	 */
	public static GrabTextInfo getGrabTextInfoInstance() {
		return new GrabTextInfo();
	}

	public String getGrabText() {
		return grabText;
	}

	public void setGrabText(String text) {
		this.grabText = text;
	}

	public byte getGrabTextDirection() {
		return grabTextDirection;
	}

	public void setGrabTextDirection(byte direction) {
		this.grabTextDirection = direction;
	}

	public String getGrabTextFontName() {
		return grabTextFontName;
	}

	public void setGrabTextFontName(String fontName) {
		this.grabTextFontName = fontName;
	}

	public float getGrabTextMaxFontSize() {
		return grabTextMaxFontSize;
	}

	public void setGrabTextMaxFontSize(float size) {
		this.grabTextMaxFontSize = size;
	}

	/**
	 * The bounds of the text; the returned rectangle is the one this info holds.
	 */
	public Rectangle getGrabTextRectangle() {
		return grabTextRectangle;
	}

	public void setGrabTextRectangle(Rectangle rect) {
		this.grabTextRectangle = rect == null ? new Rectangle() : rect;
	}
}
