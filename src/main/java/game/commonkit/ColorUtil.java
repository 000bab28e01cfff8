package game.commonkit;

import java.awt.Color;
import java.util.HashMap;

/**
 * Shared colours and boxed values: colours by RGB (made once and kept), the theme colours,
 * the default colours of shapes and cells, and the Integer values the sheet code puts into
 * its arrays.
 */
public class ColorUtil {

	/** Locks the pools while they change. */
	public static Object lock = new Object();

	private static final HashMap<Integer, Color> colors = new HashMap<Integer, Color>();
	private static final Integer[] small = new Integer[256];

	/** The colours of the default theme: dark 1, light 1, dark 2, light 2, accents 1 to 6. */
	private static final int[] THEME = {0x000000, 0xffffff, 0x44546a, 0xe7e6e6, 0x4472c4, 0xed7d31, 0xa5a5a5, 0xffc000,
			0x5b9bd5, 0x70ad47};

	public static final Color THEME_BACKGROUND = Color.WHITE;
	public static final Color THEME_TEXT = Color.BLACK;
	public static final Color SCREEN_BACKGROUND = Color.WHITE;
	public static final Color SCREEN_TEXT = Color.BLACK;
	public static final Color SCREEN_ACCENT = new Color(THEME[4]);
	public static final Color DEFAULT_COLOR = Color.BLACK;
	public static final Color DEFAULT_FOREGROUND = Color.BLACK;
	public static final Color DEFAULT_BACKGROUND = Color.WHITE;
	public static final Color DEFAULT_FILL_COLOR = new Color(THEME[4]);
	public static final Color DEFAULT_LINE_COLOR = new Color(0x2f528f);
	public static final Color DEFAULT_SHADOW_COLOR = new Color(0x808080);
	public static final Color FORE_COLOR = Color.BLACK;
	public static final Color BACK_COLOR = Color.WHITE;
	/** The automatic colour (the text colour where nothing is set). */
	public static final Color AUTO_COLOR = Color.BLACK;

	/**
	 * The colours of the default indexed palette of workbooks (indexes 8 to 63, the same values as
	 * BitFlags.DEFAULT_COLORS), by their names; the palette repeats some of them at later indexes.
	 */
	public static final Color BLACK = new Color(0x000000);
	public static final Color WHITE = new Color(0xFFFFFF);
	public static final Color RED = new Color(0xFF0000);
	public static final Color BRIGHT_GREEN = new Color(0x00FF00);
	public static final Color BLUE = new Color(0x0000FF);
	public static final Color YELLOW = new Color(0xFFFF00);
	public static final Color PINK = new Color(0xFF00FF);
	public static final Color TURQUOISE = new Color(0x00FFFF);
	public static final Color DARK_RED = new Color(0x800000);
	public static final Color DARK_BLUE = new Color(0x000080);
	public static final Color DARK_YELLOW = new Color(0x808000);
	public static final Color VIOLET = new Color(0x800080);
	public static final Color TEAL = new Color(0x008080);
	public static final Color GRAY_25 = new Color(0xC0C0C0);
	public static final Color GRAY_50 = new Color(0x808080);
	public static final Color PERIWINKLE = new Color(0x9999FF);
	public static final Color PLUM = new Color(0x993366);
	public static final Color IVORY = new Color(0xFFFFCC);
	public static final Color LIGHT_TURQUOISE = new Color(0xCCFFFF);
	public static final Color CORAL = new Color(0xFF8080);
	public static final Color OCEAN_BLUE = new Color(0x0066CC);
	public static final Color ICE_BLUE = new Color(0xCCCCFF);
	public static final Color SKY_BLUE = new Color(0x00CCFF);
	public static final Color LIGHT_GREEN = new Color(0xCCFFCC);
	public static final Color LIGHT_YELLOW = new Color(0xFFFF99);
	public static final Color PALE_BLUE = new Color(0x99CCFF);
	public static final Color ROSE = new Color(0xFF99CC);
	public static final Color LAVENDER = new Color(0xCC99FF);
	public static final Color TAN = new Color(0xFFCC99);
	public static final Color LIGHT_BLUE = new Color(0x3366FF);
	public static final Color AQUA = new Color(0x33CCCC);
	public static final Color LIME = new Color(0x99CC00);
	public static final Color GOLD = new Color(0xFFCC00);
	public static final Color LIGHT_ORANGE = new Color(0xFF9900);
	public static final Color ORANGE = new Color(0xFF6600);
	public static final Color BLUE_GRAY = new Color(0x666699);
	public static final Color GRAY_40 = new Color(0x969696);
	public static final Color DARK_TEAL = new Color(0x003366);
	public static final Color SEA_GREEN = new Color(0x339966);
	public static final Color DARK_GREEN = new Color(0x003300);
	public static final Color OLIVE_GREEN = new Color(0x333300);
	public static final Color BROWN = new Color(0x993300);
	public static final Color INDIGO = new Color(0x333399);
	public static final Color GRAY_80 = new Color(0x333333);

	public static Color defaultColor = Color.BLACK;
	public static Color defaultForeground = Color.BLACK;
	public static Color defaultBackground = Color.WHITE;

	/** Values of the sheet's arrays: alignments, defaults, keys. */
	public static final Integer ALIGN_LEFT = 0, ALIGN_CENTER = 1, ALIGN_RIGHT = 2;
	public static final Integer DEFAULT_INDEX = 0, DEFAULT_VALUE = 0, DEFAULT_COUNT = 1, DEFAULT_FORMAT = 0;
	/** The default operators of a filter condition: equal, and none for the second. */
	public static final Integer DEFAULT_OPERATOR = 3, DEFAULT_OPERATOR_2 = 0;
	public static final Integer KEY_ACTIVE = 0, KEY_SETTINGS = 7;
	/** No value set. */
	public static final Integer UNSET = -1;

	/** The colour of the RGB value (no alpha), made once. */
	public static Color getColor(int rgb) {
		return getColor(rgb, false);
	}

	/**
	 * @param hasAlpha whether the top byte is the alpha
	 */
	public static Color getColor(int rgb, boolean hasAlpha) {
		int key = hasAlpha ? rgb : rgb | 0xff000000;
		synchronized (colors) {
			Color c = colors.get(key);
			if (c == null) {
				c = new Color(key, true);
				colors.put(key, c);
			}
			return c;
		}
	}

	public static Color getColor(int r, int g, int b) {
		return getColor((r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff);
	}

	public static Color getColor(int r, int g, int b, int a) {
		return getColor((a & 0xff) << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff, true);
	}

	public static Color getColor(byte r, byte g, byte b) {
		return getColor(r & 0xff, g & 0xff, b & 0xff);
	}

	/** The pooled colour equal to the colour, alpha included; null for null. */
	public static Color getColor(Color color) {
		return color == null ? null : getColor(color.getRGB(), true);
	}

	public static Color toColor(Integer rgb) {
		return rgb == null ? null : getColor(rgb);
	}

	/**
	 * A new colour (not one of the pool) of the value.
	 * @param hasAlpha whether the top byte is the alpha
	 */
	public static Color createColor(int rgb, boolean hasAlpha) {
		return new Color(rgb, hasAlpha);
	}

	/**
	 * A new colour equal to the colour, alpha included, so that a copy shares no Color with its
	 * original; null for null.
	 */
	public static Color copyColor(Color color) {
		return color == null ? null : new Color(color.getRGB(), true);
	}

	public static Color newColor(int r, int g, int b) {
		return new Color(r, g, b);
	}

	/** The grey of the average of the parts. */
	public static Color createGray(int r, int g, int b) {
		int v = (r * 30 + g * 59 + b * 11) / 100;
		return getColor(v, v, v);
	}

	/** The colour of a BGR code (as colour tables of files store them). */
	public static Color fromCode(int bgr) {
		return getColor((bgr & 0xff) << 16 | bgr & 0xff00 | (bgr >> 16) & 0xff);
	}

	/**
	 * A colour of the theme.
	 * @param scheme the theme (0 the default one)
	 * @param index the theme colour: 0 dark 1, 1 light 1, 2 dark 2, 3 light 2, 4 to 9 the accents
	 * @param shade percent lighter (above 0) or darker (below 0)
	 * @param alpha 0 for opaque, else the alpha
	 */
	public static Color getThemeColor(int scheme, int index, int shade, int alpha) {
		int rgb = THEME[Math.floorMod(index, THEME.length)];
		int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
		if (shade > 0) {
			r += (255 - r) * shade / 100;
			g += (255 - g) * shade / 100;
			b += (255 - b) * shade / 100;
		} else if (shade < 0) {
			r = r * (100 + shade) / 100;
			g = g * (100 + shade) / 100;
			b = b * (100 + shade) / 100;
		}
		return alpha == 0 ? getColor(r, g, b) : getColor(r, g, b, alpha);
	}

	/**
	 * The colour a theme set for a window part; while no theme has set it (null), the kit's
	 * default menu selection colour (255, 238, 194).
	 */
	public static Color getSchemeColor(Color scheme) {
		return scheme != null ? scheme : getColor(255, 238, 194);
	}

	/** The nearest theme colour's index (0 to 9) for the colour. */
	public static int toThemeColor(Color c) {
		int best = 0, dist = Integer.MAX_VALUE;
		for (int i = 0; i < THEME.length; i++) {
			int dr = (THEME[i] >> 16 & 0xff) - c.getRed(), dg = (THEME[i] >> 8 & 0xff) - c.getGreen(), db = (THEME[i] & 0xff) - c.getBlue();
			int d = dr * dr + dg * dg + db * db;
			if (d < dist) {
				dist = d;
				best = i;
			}
		}
		return best;
	}

	/** The Integer of the value; small ones are kept. */
	public static Integer box(int value) {
		if (value >= 0 && value < small.length) {
			Integer i = small[value];
			if (i == null) {
				small[value] = i = value;
			}
			return i;
		}
		return value;
	}

	/** The number a sheet cell shows for a count from 0 (1 for the first). */
	public static Integer toCellNumber(int index) {
		return box(index + 1);
	}

	public static String valueOf(int value) {
		return String.valueOf(value);
	}

	public static String valueOf(long value) {
		return String.valueOf(value);
	}

	/** The text of the number without a trailing ".0". */
	public static String toDecimal(double value) {
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}

	/** The number of the text, 0 when it is none. */
	public static int parseInteger(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return 0L;
		}
	}

	public static float parseFloat(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (RuntimeException e) {
			return 0f;
		}
	}

	// ------------------------------------------------------------------ the pool of CellPool

	/*
	 * A ColorUtil instance is also one entry of the hash pool that CellPool keeps its shared
	 * cells in: next chains the entries of one bucket, link points to the entry used just after
	 * this one (null for the newest). The instance that CellPool locks on heads the recency list:
	 * its link is the newest entry, its older the oldest, its key the count of entries.
	 */

	/** The pooled object of this entry. */
	public Object item;
	/** The hash key of the entry. */
	public int key;
	/** The next entry of the same bucket. */
	public ColorUtil next;
	/** The entry used after this one; on the list head, the newest entry. */
	public ColorUtil link;
	/** The entry used before this one; on the list head, the oldest entry. */
	private ColorUtil older;

	/** Whether the value is one that may be shared between cells: none, a text, a number or a truth value. */
	public static boolean isSimpleValue(Object value) {
		return value == null || value instanceof String || value instanceof Number || value instanceof Boolean;
	}

	/** Moves the entry (whose link is given) to the front of the recency list of this head. */
	public void moveToFront(ColorUtil head, ColorUtil entry, ColorUtil link) {
		if (entry == head) {
			return;
		}
		unlink(entry, link);
		entry.older = head;
		entry.link = null;
		if (head != null) {
			head.link = entry;
		}
		this.link = entry;
		if (this.older == null) {
			this.older = entry;
		}
	}

	/** Takes the entry out of the recency list of this head. */
	private void unlink(ColorUtil entry, ColorUtil link) {
		if (link != null) {
			link.older = entry.older;
		} else {
			this.link = entry.older;
		}
		if (entry.older != null) {
			entry.older.link = link;
		} else {
			this.older = link;
		}
		entry.older = null;
		entry.link = null;
	}

	/**
	 * Adds the item under the key as the first entry of bucket index (whose first entry was
	 * first) and as the newest entry of the recency list; past max entries, the oldest entry
	 * leaves the list and its bucket.
	 */
	public void insert(Object item, int key, ColorUtil first, ColorUtil[] buckets, int index, int size, int max) {
		ColorUtil entry = new ColorUtil();
		entry.item = item;
		entry.key = key;
		entry.next = first;
		buckets[index] = entry;
		entry.older = this.link;
		if (this.link != null) {
			this.link.link = entry;
		}
		this.link = entry;
		if (this.older == null) {
			this.older = entry;
		}
		if (++this.key > max) {
			ColorUtil oldest = this.older;
			unlink(oldest, oldest.link);
			int n = (oldest.key & Integer.MAX_VALUE) % size;
			if (buckets[n] == oldest) {
				buckets[n] = oldest.next;
			} else {
				for (ColorUtil e = buckets[n]; e != null; e = e.next) {
					if (e.next == oldest) {
						e.next = oldest.next;
						break;
					}
				}
			}
			oldest.next = null;
			oldest.item = null;
			this.key--;
		}
	}

	/** Empties the buckets (the first size of them) and the recency list of this head. */
	public void clear(ColorUtil[] buckets, int size) {
		for (int i = Math.min(size, buckets.length) - 1; i >= 0; i--) {
			buckets[i] = null;
		}
		this.link = null;
		this.older = null;
		this.key = 0;
	}

	/**
	 * Keeps the newer half of a full cache: the count entries above index count move down to the
	 * start, and the places above them are cleared.
	 */
	public static void compact(Object[] array, int count) {
		int n = Math.min(count, array.length - count);
		System.arraycopy(array, count, array, 0, n);
		for (int i = n; i < array.length; i++) {
			array[i] = null;
		}
	}

	/** Clears every place of the array; none where it is null. */
	public static void clearArray(Object[] array) {
		if (array != null) {
			java.util.Arrays.fill(array, null);
		}
	}
}
