package app.qrcode;

/**
 * Default values for logo-capable QR code rendering.
 */
public final class LogoDefaults {

	/**
	 * Default QR code image width in pixels.
	 */
	public static final int DEFAULT_WIDTH = 256;

	/**
	 * Default QR code image height in pixels.
	 */
	public static final int DEFAULT_HEIGHT = 256;

	/**
	 * Default logo scaling ratio.
	 */
	public static final int DEFAULT_RATIO = 5;

	/**
	 * Default logo border size.
	 */
	public static final int DEFAULT_BORDER_SIZE = 1;

	/**
	 * Default logo padding.
	 */
	public static final int DEFAULT_PADDING = 0;

	/**
	 * Default margin.
	 */
	public static final int DEFAULT_MARGIN = 0;

	/**
	 * Default logo border color.
	 */
	public static final String DEFAULT_BORDER_COLOR = "#808080";

	/**
	 * Default logo/background color.
	 */
	public static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFF";

	/**
	 * Default panel color.
	 */
	public static final String DEFAULT_PANEL_COLOR = "#FFFFFF";

	/**
	 * Default generated image format.
	 */
	public static final String DEFAULT_FORMAT = "PNG";
}
