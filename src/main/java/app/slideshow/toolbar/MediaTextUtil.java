package app.slideshow.toolbar;

import java.util.Locale;

import app.numfmt.ArgSeparator;

/**
 * Text forms of the times a show uses: rehearsal and advance times as hh:mm:ss, transition
 * durations as seconds, and typed input read back into milliseconds.
 */
public final class MediaTextUtil {

	private MediaTextUtil() {
	}

	/** Milliseconds as hh:mm:ss; a negative time shows as 00:00:00. */
	public static String formatHms(int millis) {
		int seconds = Math.max(0, millis) / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds % 60);
	}

	/** Milliseconds as seconds with two decimals: 1240 gives "1.24", 0 gives "0.00". */
	public static String formatSecondsFixed(int millis) {
		return String.format(Locale.ROOT, "%.2f", millis / 1000.0);
	}

	/** Milliseconds as seconds with at most two decimals and no trailing zeros: 1500 gives "1.5". */
	public static String formatSecondsTrimmed(int millis) {
		String text = formatSecondsFixed(millis);
		int end = text.length();
		while (text.charAt(end - 1) == '0') {
			end--;
		}
		if (text.charAt(end - 1) == '.') {
			end--;
		}
		return text.substring(0, end);
	}

	/**
	 * Reads a typed time into milliseconds: "hh:mm:ss", "mm:ss" or seconds alone, full-width
	 * digits and colons allowed, the seconds possibly with decimals. Gives -1 when the text is no
	 * time.
	 */
	public static int parseDurationMillis(String text) {
		if (text == null) {
			return -1;
		}
		String[] parts = ArgSeparator.normalize(text).trim().split(":", -1);
		if (parts.length > 3) {
			return -1;
		}
		try {
			double seconds = Double.parseDouble(parts[parts.length - 1].trim());
			if (seconds < 0) {
				return -1;
			}
			long total = 0;
			for (int i = 0; i < parts.length - 1; i++) {
				int value = Integer.parseInt(parts[i].trim());
				if (value < 0) {
					return -1;
				}
				total = total * 60 + value;
			}
			long millis = total * 60000 + Math.round(seconds * 1000);
			return millis > Integer.MAX_VALUE ? -1 : (int) millis;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The path with '\\' turned into '/', its folders between the first one and the file name
	 * shown as "..." when there are two or more of them: "C:/a/b/c.wav" gives "C:/.../c.wav".
	 */
	public static String abbreviatePath(String path) {
		if (path == null) {
			return null;
		}
		String p = path.replace('\\', '/');
		int first = p.indexOf('/', p.startsWith("/") ? 1 : 0);
		int last = p.lastIndexOf('/');
		if (first < 0 || first == last || p.lastIndexOf('/', last - 1) == first) {
			return p;
		}
		return p.substring(0, first + 1) + "..." + p.substring(last);
	}
}
