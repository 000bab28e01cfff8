package app.drawing.reader;

import app.core.io.DataStream;
import app.format2.IntList;
import app.slide.layout.SheetModel;
import emo.system.ErrorLog;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the readers and writers of drawings share: the reports of their failures, the conversions
 * between the stored forms of the drawing properties (16.16 fixed-point fractions, packed flag
 * words, modified colours) and the forms the shapes keep, and, for one import, the hidden rows
 * and columns collected per sheet.
 */
public class ObjectLayouter {

	/** Per sheet, the runs of hidden rows, each {first, last}. */
	public HashMap<Integer, int[][]> rowSettings;
	/** Per sheet, the runs of hidden columns, each {first, last}. */
	public HashMap<Integer, int[][]> colSettings;
	/** Per connector shape id, the ids of the shapes at its two ends and their sites. */
	public HashMap<Integer, int[]> connectionData;

	public ObjectLayouter() {
	}

	/** Lets go of what was collected for the import. */
	public void dispose() {
		rowSettings = null;
		colSettings = null;
		connectionData = null;
	}

	// ---- failures ----

	/** Reports a failure of a reader or writer; the read or write goes on. */
	public static void logException(Throwable e) {
		ErrorLog.reportException(e);
	}

	// ---- packed flags ----

	/**
	 * Reads one bit of a packed boolean property word. The word of group property {@code group}
	 * holds the property {@code prop} at bit {@code group - prop}, and sixteen bits above it the
	 * bit that says the value is given at all.
	 *
	 * @param mask true to ask whether the value is given, false to read the value
	 */
	public static boolean isVisibleIndex(int value, int prop, int group, boolean mask) {
		int bit = group - prop + (mask ? 16 : 0);
		return bit >= 0 && bit < 32 && (value >>> bit & 1) != 0;
	}

	// ---- fixed-point fractions ----

	/** A 16.16 fixed-point fraction (65536 is 1) as a percentage. */
	public static int transparencyToPercent(int fixed) {
		return Math.round(fixed * 100f / 65536f);
	}

	/**
	 * The transparency in percent of a VML opacity: a fraction (0.5) or a 16.16 fixed-point value
	 * ("32768f").
	 */
	public static int toTransparencyPercentFloat(float opacity) {
		float fraction = opacity > 1 ? opacity / 65536f : opacity;
		return Math.round((1 - fraction) * 100);
	}

	/**
	 * The brightness of a picture in percent, 50 being unchanged: the stored value is a 16.16
	 * fraction from -0.5 (0%) to 0.5 (100%).
	 */
	public static int fixedScaleToPercent(int fixed) {
		return 50 + Math.round(fixed * 100f / 65536f);
	}

	/** The stored brightness of a percentage; the inverse of {@link #fixedScaleToPercent}. */
	public static int percentToFixedScale(int percent) {
		return Math.round((percent - 50) * 65536f / 100f);
	}

	/**
	 * The contrast of a picture in percent, 50 being unchanged: the stored value is a 16.16
	 * factor, 1 at 50%; below it the factor falls to 0 at 0%, above it the factor grows without
	 * bound towards 100%.
	 */
	public static int fixedPointToPercent(int fixed) {
		if (fixed <= 65536) {
			return Math.round(fixed * 50f / 65536f);
		}
		return Math.round(100 - 50f * 65536f / fixed);
	}

	/** The stored contrast of a percentage; the inverse of {@link #fixedPointToPercent}. */
	public static int percentToFixedPoint(int percent) {
		if (percent <= 50) {
			return Math.round(percent * 65536f / 50f);
		}
		if (percent >= 100) {
			return Integer.MAX_VALUE;
		}
		return Math.round(50f * 65536f / (100 - percent));
	}

	// ---- colours ----

	/**
	 * A colour modified as a stored colour reference asks: {@code function} 1 darkens the base by
	 * param/255, 2 lightens it by param/255, 3 adds param to each component, 4 subtracts it, 5
	 * takes each component from param, 6 turns each component to 0 below param and 255 from it.
	 */
	public static Color adjustColor(int function, int param, Color base) {
		int[] c = {base.getRed(), base.getGreen(), base.getBlue()};
		for (int i = 0; i < 3; i++) {
			int v = c[i];
			switch (function & 0x0F) {
				case 1:
					v = v * param / 255;
					break;
				case 2:
					v = 255 - (255 - v) * param / 255;
					break;
				case 3:
					v = v + param;
					break;
				case 4:
					v = v - param;
					break;
				case 5:
					v = param - v;
					break;
				case 6:
					v = v < param ? 0 : 255;
					break;
				default:
					break;
			}
			c[i] = Math.max(0, Math.min(255, v));
		}
		return new Color(c[0], c[1], c[2], base.getAlpha());
	}

	/**
	 * The colour a colour-scheme index (0..11) names on the slide: looked up in the scheme in
	 * effect there through the slide's slot map. Null without a slide or for a negative index.
	 */
	public static Color getColorFromStyle(SheetModel slide, int index) {
		if (slide == null) {
			return null;
		}
		return slide.getColorTable().getMappedColor(slide.getColorMap(), index);
	}

	/** Three bytes packed low first, as a stored colour or a CD position (track, minute, second). */
	public static int packRgb(int first, int second, int third) {
		return (first & 0xFF) | (second & 0xFF) << 8 | (third & 0xFF) << 16;
	}

	// ---- records ----

	/**
	 * Writes the 8-byte header of a drawing record, low byte first: the version and instance
	 * word, the record type, then the length of the body (a placeholder where the body is
	 * written first and the length patched at the header's position + 4 afterwards).
	 */
	public static void writeAnchorIndices(int type, int versionInstance, int length, DataStream out)
			throws IOException {
		out.writeMark(versionInstance);
		out.writeMark(type);
		out.writeLengthPrefix(length);
	}

	// ---- arrows ----

	/**
	 * The arrow head style a shape keeps for a stored one: stored 1 triangle, 2 stealth,
	 * 3 diamond, 4 oval and 5 open are styles 1, 3, 4, 5 and 2; the inverse of what
	 * ShapeRecordWriter stores. 0 (none) and unknown codes give 0.
	 */
	public static int mapAlignCode(int stored) {
		switch (stored) {
			case 1:
				return 1;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			case 5:
				return 2;
			default:
				return 0;
		}
	}

	/** The size of an arrow head, 0 to 8, from its width and length (each 0 narrow/short to 2). */
	public static int getCellIndex(int width, int length) {
		return width * 3 + length;
	}

	// ---- geometry ----

	/**
	 * The box a shape covers when it is turned a quarter turn about its centre: the corners
	 * (x1, y1) and (x2, y2) of the box as drawn.
	 */
	public static float[] computeCornerWeights(float x1, float y1, float x2, float y2) {
		float cx = (x1 + x2) / 2;
		float cy = (y1 + y2) / 2;
		float halfW = Math.abs(x2 - x1) / 2;
		float halfH = Math.abs(y2 - y1) / 2;
		return new float[] {cx - halfH, cy - halfW, cx + halfH, cy + halfW};
	}

	/** The whole numbers in a list written with commas or spaces between them ("10800,0,21600"). */
	public static IntList parseValues(String text) {
		IntList values = new IntList();
		if (text == null) {
			return values;
		}
		for (String part : text.split("[,\\s]+")) {
			if (part.length() == 0) {
				continue;
			}
			try {
				values.add(Math.round(Float.parseFloat(part)));
			} catch (NumberFormatException e) {
				values.add(0);
			}
		}
		return values;
	}

	/** Sorted indexes gathered into runs of consecutive ones, each {first, last}. */
	public static int[][] groupConsecutiveIndices(IntList indexes) {
		List<int[]> runs = new ArrayList<>();
		int n = indexes == null ? 0 : indexes.size();
		for (int i = 0; i < n; i++) {
			int v = indexes.get(i);
			int[] last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
			if (last != null && v == last[1] + 1) {
				last[1] = v;
			} else if (last == null || v > last[1]) {
				runs.add(new int[] {v, v});
			}
		}
		return runs.toArray(new int[0][]);
	}

	// ---- text and files ----

	/** The lines of a text, split at CR LF, CR or LF. */
	public static String[] splitText(String text) {
		if (text == null) {
			return null;
		}
		return text.split("\r\n|\r|\n", -1);
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** Whether a file stands at the path and holds something. */
	public static boolean isNonEmptyFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		return f.isFile() && f.length() > 0;
	}
}
