package app.writer.crossref;

import app.text.table.CaptionConstants;

/**
 * The numbering options of a caption label, packed into the one long value that the label's
 * counter keeps: the number style (bits 0-7), the index of the chapter separator (bits 8-15), the
 * heading level the chapter number is taken from (bits 16-23), whether the chapter number is
 * included (bit 24), whether the caption goes above the item (bit 25) and the label's flag that
 * insertCaptionField sets (bit 26).
 */
public final class CaptionUtil {

	private static final int FORMAT_SHIFT = 0;
	private static final int SEPARATOR_SHIFT = 8;
	private static final int LEVEL_SHIFT = 16;
	private static final long FIELD_MASK = 0xFFL;
	private static final long CHAPTER_BIT = 1L << 24;
	private static final long ABOVE_BIT = 1L << 25;
	private static final long FLAG_BIT = 1L << 26;

	private CaptionUtil() {
	}

	/**
	 * Packs the numbering options of a label.
	 *
	 * @param separator index of the chapter separator (FieldTables.SEPARATORS)
	 * @param above true when the caption goes above the item
	 * @param level heading level of the chapter number, 0 for heading 1
	 * @param chapter true when the chapter number is included
	 * @param format number style of the caption number
	 * @return the counter value
	 */
	public static long encode(int separator, boolean above, int level, boolean chapter, int format) {
		long value = ((format & FIELD_MASK) << FORMAT_SHIFT)
				| ((separator & FIELD_MASK) << SEPARATOR_SHIFT)
				| ((level & FIELD_MASK) << LEVEL_SHIFT);
		if (chapter) {
			value |= CHAPTER_BIT;
		}
		if (above) {
			value |= ABOVE_BIT;
		}
		return value;
	}

	/** The number style of the caption number. */
	public static int getFormat(long counter) {
		return (int) ((counter >> FORMAT_SHIFT) & FIELD_MASK);
	}

	/** The index of the separator between the chapter number and the caption number. */
	public static int getSeparatorIndex(long counter) {
		return (int) ((counter >> SEPARATOR_SHIFT) & FIELD_MASK);
	}

	/** The heading level the chapter number is taken from, 0 for heading 1. */
	public static int getChapterLevel(long counter) {
		return (int) ((counter >> LEVEL_SHIFT) & FIELD_MASK);
	}

	/** True when the caption number starts with the chapter number. */
	public static boolean includesChapter(long counter) {
		return (counter & CHAPTER_BIT) != 0;
	}

	/** True when the caption goes above the item, false when below. */
	public static boolean isAbove(long counter) {
		return (counter & ABOVE_BIT) != 0;
	}

	/** The counter value with the label's flag set or cleared; the other options are kept. */
	public static long withFlag(long counter, boolean flag) {
		return flag ? counter | FLAG_BIT : counter & ~FLAG_BIT;
	}

	/**
	 * The index in the numbering dialog's format list of a number style (see
	 * CaptionConstants.codes); 0 when the style is not in the list.
	 */
	public static int toFormatIndex(int format) {
		for (int i = 0; i < CaptionConstants.codes.length; i++) {
			if (CaptionConstants.codes[i] == format) {
				return i;
			}
		}
		return 0;
	}

	/** The number style of an entry of the numbering dialog's format list. */
	public static int fromFormatIndex(int index) {
		return CaptionConstants.codes[index];
	}
}
