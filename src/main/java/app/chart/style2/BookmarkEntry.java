package app.chart.style2;

import java.util.prefs.Preferences;

/**
 * One bookmark as the bookmark dialog, the cross-reference and the macro objects list it: its name,
 * its start and end offsets in the document, its kind (the bookmark's type: 0, 13 and 15 are shown,
 * the others are hidden ones) and the story it lies in. The class also keeps the dialog's two
 * choices, the sort mode (0 by name, 1 by location) and whether hidden bookmarks are shown, in the
 * user's preferences.
 */
public class BookmarkEntry {

	private static final String SORT_KEY = "bookmark.sortMode";
	private static final String HIDDEN_KEY = "bookmark.showHidden";

	private final String name;
	private final long start;
	private final long end;
	private final int kind;
	private final int level;

	public BookmarkEntry(String name, long start, long end, int kind) {
		this(name, start, end, kind, 0);
	}

	/**
	 * @param level the story the bookmark lies in (main text, header, footnote and so on)
	 */
	public BookmarkEntry(String name, long start, long end, int kind, int level) {
		this.name = name;
		this.start = start;
		this.end = end;
		this.kind = kind;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public int getKind() {
		return kind;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String toString() {
		return name;
	}

	private static Preferences prefs() {
		return Preferences.userNodeForPackage(BookmarkEntry.class);
	}

	/** The sort mode of the bookmark list: 0 by name, 1 by location. */
	public static int loadSortMode() {
		return prefs().getInt(SORT_KEY, 0);
	}

	public static void saveSortMode(int mode) {
		prefs().putInt(SORT_KEY, mode);
	}

	/** Whether the hidden bookmarks are listed too. */
	public static boolean loadHidden() {
		return prefs().getBoolean(HIDDEN_KEY, false);
	}

	public static void saveHidden(boolean show) {
		prefs().putBoolean(HIDDEN_KEY, show);
	}

}
