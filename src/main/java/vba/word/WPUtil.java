package vba.word;

import java.math.BigDecimal;

import app.export.html.CssAttributeApplier;
import vba.office.OfficeBaseImpl;

/**
 * Helpers of the text-document macro objects.
 */
public class WPUtil {

	private WPUtil() {
	}

	/**
	 * Rounds half up to the given number of decimals (2.345 to 2 gives 2.35).
	 */
	public static double round(double value, int decimals) {
		return new BigDecimal(Double.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * @return the document an object of the model belongs to, found up its parents, or null
	 */
	public static Document getDocument(Object object) {
		while (object instanceof OfficeBaseImpl && !(object instanceof Document)) {
			object = ((OfficeBaseImpl) object).getParent();
		}
		return object instanceof Document ? (Document) object : null;
	}

	/**
	 * Whether text from start to end lies in a protected area of the document; with a negative
	 * start, whether the document has any protected area.
	 */
	public static boolean isProtected(Document doc, long start, long end) {
		if (doc == null) {
			return false;
		}
		Range[] areas = doc.getProtectedArea();
		if (start < 0) {
			return areas.length > 0;
		}
		for (int i = 0; i < areas.length; i++) {
			long from = areas[i].getStart();
			long to = areas[i].getEnd();
			if (start < to && (end > from || start >= from)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the document of the object as changed, so it asks to be saved.
	 */
	public static void mustSave(Object object) {
		Document doc = getDocument(object);
		if (doc != null) {
			doc.setSaved(false);
		}
	}

	/**
	 * Shading percentages of the document's patterns 2 to 24, in tenths of a percent, as the
	 * macro texture indexes give them.
	 */
	private static final int[] TEXTURE_PERCENTS = { 50, 100, 125, 150, 200, 250, 300, 350, 375,
			400, 450, 500, 550, 600, 625, 650, 700, 750, 800, 850, 875, 900, 950 };

	/**
	 * The document's stripe and cross patterns, each at the place of its macro texture index
	 * (-1 dark horizontal to -12 diagonal cross).
	 */
	private static final int[] TEXTURE_STRIPES = { 36, 35, 27, 28, 57, 53, 32, 31, 25, 26, 55, 59 };

	/**
	 * @return the macro texture index (WdTextureIndex) of a shading pattern of the document: 0
	 *         none, 1000 solid, a percentage in tenths, or -1 to -12 for stripes and crosses
	 */
	public static int getMSTextureIndexFromYozo(int pattern) {
		if (pattern == 1) {
			return 1000;
		}
		if (pattern >= 2 && pattern < 2 + TEXTURE_PERCENTS.length) {
			return TEXTURE_PERCENTS[pattern - 2];
		}
		for (int i = 0; i < TEXTURE_STRIPES.length; i++) {
			if (TEXTURE_STRIPES[i] == pattern) {
				return -1 - i;
			}
		}
		return 0;
	}

	/**
	 * @return the document's shading pattern for a macro texture index; a percentage the document
	 *         lacks takes the next pattern up, as a file's shading percentage does when read
	 */
	public static int getYozoTextureIndexFromMS(int texture) {
		if (texture >= 1000) {
			return 1;
		}
		if (texture < 0) {
			return texture >= -TEXTURE_STRIPES.length ? TEXTURE_STRIPES[-1 - texture] : 0;
		}
		int percent = Math.min(texture / 10, 95);
		if (percent < 1) {
			return 0;
		}
		return (percent + 4) / 5 + (percent + 35) / 25;
	}

	/**
	 * @return the document's name of the built-in style of a macro constant (-1 normal, -2 to -10
	 *         headings 1 to 9, down to -105), or null where the document has no such style
	 */
	public static String convertStyleIndexFormMs2Yozo(int index) {
		// Built-in index 65, the default paragraph font, is a character style the importer's
		// table leaves out.
		String name = index == -66 ? "\u9ed8\u8ba4\u6bb5\u843d\u5b57\u4f53" : CssAttributeApplier.builtinName(-1 - index);
		return name.length() == 0 ? null : name;
	}
}
