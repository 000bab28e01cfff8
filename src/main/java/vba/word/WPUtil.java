package vba.word;

import java.math.BigDecimal;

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
}
