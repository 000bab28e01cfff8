package game.commonkit;

/**
 * File name extensions (without the dot) of the kinds of files the choosers offer together.
 */
public final class FileTypes {

	/**
	 * The picture files that can be inserted, for an "all pictures" filter: the same list as the
	 * "all pictures" pattern of the native picture dialog (ImageUtils).
	 */
	public static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "bmp", "png", "gif", "tif", "tiff", "wmf", "emf",
			"dib", "fpx", "pgm", "ppm"};

	private FileTypes() {
	}
}
