package vba.powerpoint;

import tools.ui.theme.ColorSchemeModel;

import vba.office.OfficeBaseImpl;

/**
 * Represents a color scheme, a set of color palettes.
 */
public class ColorScheme extends OfficeBaseImpl {

	/**
	 * Class id of this wrapper.
	 */
	private static final short clsid = 4040;
	/**
	 * Model given at construction; none of the methods below read it.
	 */
	private ColorSchemeModel mColorScheme;

	public ColorScheme(Object parent, Object application, ColorSchemeModel colorScheme) {
		super(parent, application);
		mColorScheme = colorScheme;
	}

	/**
	 * @param schemeColor
	 *            One of the PpColorSchemeIndex constants.
	 * @return The color of the specified color scheme color.
	 */
	public RGBColor getColors(int schemeColor) {
		return (RGBColor) invoke(this, "getColorsImpl", new Class[] { int.class }, new Object[] { schemeColor });
	}

	/**
	 * @param schemeColor
	 *            One of the PpColorSchemeIndex constants.
	 * @return The color of the specified color scheme color.
	 */
	public RGBColor getColorsImpl(int schemeColor) {
		writeLog("ColorScheme::getColors(" + schemeColor + ")");
		return null;
	}

	/**
	 * Deletes the color scheme.
	 */
	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	/**
	 * Deletes the color scheme.
	 */
	public void deleteImpl() {
		writeLog("ColorScheme::delete");
	}

	/**
	 * @return Returns an integer value that represents the number of palettes
	 *         (or colors) associated with the ColorScheme object. The property
	 *         is read-only.
	 */
	public int getCount() {
		// The result of invoke is unboxed to int; a null result would throw NullPointerException.
		return (Integer) invoke(this, "getCountImpl", null, null);
	}

	/**
	 * @return Returns an integer value that represents the number of palettes
	 *         (or colors) associated with the ColorScheme object. The property
	 *         is read-only.
	 */
	public int getCountImpl() {
		writeLog("ColorScheme::getCount");
		return 0;
	}
}
