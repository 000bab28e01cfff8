package app.filedialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The name filter typed into a file dialog's name box: one or more patterns separated by ';', in
 * which '*' stands for any run of characters and '?' for any one character. Case is ignored. An
 * empty filter lets every name through.
 */
public class NameMatcher {

	/** The patterns in lower case; empty while every name matches */
	private final ArrayList<String> patterns = new ArrayList<String>();

	/**
	 * @param filter the typed filter, or null for one that lets every name through
	 */
	public NameMatcher(String filter) {
		if (filter == null) {
			return;
		}
		String[] parts = filter.split(";");
		for (String part : parts) {
			String pattern = part.trim();
			if (pattern.length() > 0) {
				patterns.add(pattern.toLowerCase(Locale.ROOT));
			}
		}
	}

	/**
	 * Whether the name passes the filter.
	 * @param name the entry's name
	 * @param wholeName true where no type filter is in force, so that each pattern is matched
	 *        against the whole name; false where a type filter has already picked the extension,
	 *        so that a pattern naming no extension is matched against the name before its last dot
	 */
	public boolean matches(String name, boolean wholeName) {
		if (patterns.isEmpty()) {
			return true;
		}
		if (name == null) {
			return false;
		}
		String lower = name.toLowerCase(Locale.ROOT);
		int dot = lower.lastIndexOf('.');
		String base = dot > 0 ? lower.substring(0, dot) : lower;
		for (String pattern : patterns) {
			if (matches(pattern, 0, lower, 0)) {
				return true;
			}
			if (!wholeName && pattern.indexOf('.') < 0 && matches(pattern, 0, base, 0)) {
				return true;
			}
		}
		return false;
	}

	/** Wildcard match of pattern from index p against text from index t. */
	private static boolean matches(String pattern, int p, String text, int t) {
		int starP = -1;
		int starT = -1;
		while (t < text.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
				p++;
				t++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				starP = p++;
				starT = t;
			} else if (starP >= 0) {
				p = starP + 1;
				t = ++starT;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}
}
