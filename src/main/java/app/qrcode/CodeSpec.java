package app.qrcode;

import java.io.Serializable;

/**
 * Shared width, height, and color settings for generated code images.
 */
public abstract class CodeSpec implements Serializable {

	/**
	 * Serialization version.
	 */
	private static final long serialVersionUID = 95683283981376217L;

	/**
	 * Image width in pixels.
	 */
	private int width;

	/**
	 * Image height in pixels.
	 */
	private int height;

	/**
	 * Foreground color.
	 */
	private String foreground;

	/**
	 * Background color.
	 */
	private String background;

	/**
	 * Creates specifications with the given size and no colors set.
	 */
	public CodeSpec(int width, int height) {
		// The colors stay null until set, with this constructor.
		this.width = width;
		this.height = height;
	}

	/**
	 * Creates specifications with explicit colors.
	 */
	public CodeSpec(int width, int height, String foreground, String background) {
		this(width, height);
		this.foreground = foreground;
		this.background = background;
	}

	/**
	 * Gets the configured pixel width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets the configured pixel height.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Gets the configured foreground color.
	 */
	public String getForeground() {
		return foreground;
	}

	/**
	 * Gets the configured background color.
	 */
	public String getBackground() {
		return background;
	}

	/**
	 * Sets the rendered image width in pixels.
	 */
	public CodeSpec setWidth(int width) {
		// Setters return this so calls can be chained; subclasses narrow the return type.
		this.width = width;
		return this;
	}

	/**
	 * Sets the rendered image height in pixels.
	 */
	public CodeSpec setHeight(int height) {
		this.height = height;
		return this;
	}

	/**
	 * Sets the background color.
	 */
	public CodeSpec setBackground(String background) {
		this.background = background;
		return this;
	}

	/**
	 * Sets the foreground color.
	 */
	public CodeSpec setForeground(String foreground) {
		this.foreground = foreground;
		return this;
	}
}
