package game.commonkit;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

import emo.system.AppContext2;

/**
 * Compares and sorts texts the way the application's lists and sorts do: in the order of the
 * language (pinyin for Chinese), or by character code in code mode; case ignored unless strict;
 * backwards when descending. The settings are shared by all; suspend stops a sort in progress.
 */
public class CompareContext {

	private static boolean codeMode;
	private static boolean suspended;
	private static boolean matchAny;
	private static boolean strict;
	private static boolean descending;
	private static boolean active = true;
	private static Collator collator = Collator.getInstance(Locale.CHINA);

	public CompareContext() {
	}

	/**
	 * Takes the language of the document (index of its languages, 0 the first: Chinese, 1
	 * English).
	 */
	public void setLocale(AppContext2 context, int language) {
		collator = Collator.getInstance(language == 1 ? Locale.ENGLISH : Locale.CHINA);
	}

	/**
	 * Makes the comparator ready for the document.
	 */
	public void setup(AppContext2 context, int language) {
		setLocale(context, language);
		descending = false;
	}

	public void setReversed(boolean reversed) {
		descending = reversed;
	}

	/** Code mode compares by character codes instead of the language's order. */
	public static void setCompareMode(boolean code) {
		codeMode = code;
	}

	public static boolean getCompareMode() {
		return codeMode;
	}

	public static void setSuspended(boolean s) {
		suspended = s;
	}

	public static boolean isSuspended() {
		return suspended;
	}

	/** Whether compareText finds a text that holds the other anywhere (not only equal). */
	public static void setMatchAny(boolean any) {
		matchAny = any;
	}

	/** Strict compares case too. */
	public static void setStrict(boolean s) {
		strict = s;
	}

	public static void setDescending(boolean d) {
		descending = d;
	}

	/** Whether the comparing of the shared settings is on (off: texts compare as equal). */
	public static void setActive(boolean a) {
		active = a;
	}

	public static void setEnabled(boolean e) {
		active = e;
	}

	private static int compareWith(Collator c, String a, String b, boolean ignoreCase) {
		if (codeMode) {
			return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
		}
		if (ignoreCase) {
			a = a.toLowerCase();
			b = b.toLowerCase();
		}
		int r = c.compare(a, b);
		return r != 0 ? r : a.compareTo(b);
	}

	/**
	 * Compares two values: numbers by value, texts in the order of the settings, a number
	 * before a text, null last; descending turns it round.
	 */
	public static int compare(Object a, Object b) {
		if (!active) {
			return 0;
		}
		int r;
		if (a == null || b == null) {
			r = a == b ? 0 : a == null ? 1 : -1;
		} else if (a instanceof Number && b instanceof Number) {
			r = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		} else if (a instanceof Number != b instanceof Number) {
			r = a instanceof Number ? -1 : 1;
		} else {
			r = compareWith(collator, a.toString(), b.toString(), !strict);
		}
		return descending ? -r : r;
	}

	public static int compare(String a, Object b) {
		return compare((Object) a, b);
	}

	public static int compare(String a, String b) {
		return compare((Object) a, (Object) b);
	}

	public static int compareString(String a, String b, boolean ignoreCase) {
		return compareWith(collator, a == null ? "" : a, b == null ? "" : b, ignoreCase);
	}

	/**
	 * Compares the texts; with match any, 0 when a holds b anywhere.
	 */
	public static int compareText(String a, String b, boolean ignoreCase) {
		if (matchAny && a != null && b != null) {
			String x = ignoreCase ? a.toLowerCase() : a, y = ignoreCase ? b.toLowerCase() : b;
			if (x.contains(y)) {
				return 0;
			}
		}
		return compareString(a, b, ignoreCase);
	}

	/** Sorts the texts in the order of the settings (stops when suspended). */
	public static void sort(String[] texts) {
		if (texts == null || suspended) {
			return;
		}
		Arrays.sort(texts, (a, b) -> compare(a, b));
	}

	/** The key a character sorts by: its code in code mode, else its place in the language. */
	public static int toKeyPart(char c) {
		if (codeMode) {
			return c;
		}
		java.text.CollationKey k = collator.getCollationKey(String.valueOf(c));
		byte[] b = k.toByteArray();
		int v = 0;
		for (int i = 0; i < Math.min(4, b.length); i++) {
			v = v << 8 | (b[i] & 0xff);
		}
		return v;
	}

	public static String getCharKey(char c) {
		return Integer.toHexString(toKeyPart(c));
	}
}
