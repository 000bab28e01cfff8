package emo.commonkit.font;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The installed fonts by script (East Asian, Latin, Arabic...), what a font can display, and the
 * tables read from the font files (found in the usual font folders of the system).
 */
public final class FontFileParseKit {

	/**
	 * The script metrics used where a font file gives none, as fractions of the em: superscript
	 * size, superscript offset, subscript size, subscript offset.
	 */
	public static float[] SCRIPT = {0.65f, 0.35f, 0.65f, 0.14f};
	/** The script metrics read, by family and style. */
	public static final HashMap<String, float[]> scriptTable = new HashMap<String, float[]>();
	/** The kerning values read, by family. */
	public static final HashMap<String, Object> kerningValueTable = new HashMap<String, Object>();

	/** The installed families: all, those with East Asian text, Latin only, Arabic. */
	public static Vector<String> allName;
	public static Vector<String> asianName;
	public static Vector<String> latinName;
	public static Vector<String> arabicName;

	/** The font files found, by lower-case family name. */
	private static HashMap<String, File> fontFiles;
	/** Families whose glyphs the program draws smoothed whatever the setting (style flag 0x100000). */
	private static final int ANTIALIAS_FLAG = 0x100000;

	private FontFileParseKit() {
	}

	// ------------------------------------------------------------------ the installed families

	private static synchronized void loadNames() {
		if (allName != null) {
			return;
		}
		Vector<String> all = new Vector<String>();
		Vector<String> asian = new Vector<String>();
		Vector<String> latin = new Vector<String>();
		Vector<String> arabic = new Vector<String>();
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (String f : families) {
			Font font = new Font(f, Font.PLAIN, 12);
			all.add(f);
			if (font.canDisplay('\u4e00') || font.canDisplay('\u3042') || font.canDisplay('\uac00')) {
				asian.add(f);
			} else if (font.canDisplay('A')) {
				latin.add(f);
			}
			if (font.canDisplay('\u0627')) {
				arabic.add(f);
			}
		}
		asianName = asian;
		latinName = latin;
		arabicName = arabic;
		allName = all;
	}

	public static Vector<String> getAllFontName() {
		loadNames();
		return allName;
	}

	public static Vector<String> getAsianName() {
		loadNames();
		return asianName;
	}

	public static Vector<String> getLatinName() {
		loadNames();
		return latinName;
	}

	public static Vector<String> getArabicName() {
		loadNames();
		return arabicName;
	}

	/** The installed families that resolve to a font of their own name. */
	public static String[] getAllFamilyExcludeWrong() {
		ArrayList<String> out = new ArrayList<String>();
		for (String f : getAllFontName()) {
			if (new Font(f, Font.PLAIN, 12).getFamily(Locale.ROOT).equalsIgnoreCase(f)) {
				out.add(f);
			}
		}
		return out.toArray(new String[out.size()]);
	}

	/** The family Java draws the name with (the logical "Dialog" where it has no such font). */
	public static String getRealFamily(String name) {
		return name == null ? null : new Font(name, Font.PLAIN, 12).getFamily(Locale.ROOT);
	}

	// ------------------------------------------------------------------ what a family displays

	private static boolean displays(String name, char c) {
		return name != null && new Font(name, Font.PLAIN, 12).canDisplay(c);
	}

	public static boolean isCJKFont(String name) {
		return displays(name, '\u4e00') || displays(name, '\u3042') || displays(name, '\uac00');
	}

	public static boolean isChineseFont(String name) {
		return displays(name, '\u4e00');
	}

	/** Traditional Chinese text. */
	public static boolean isBig5Font(String name) {
		return displays(name, '\u7e41') && displays(name, '\u9ad4');
	}

	public static boolean isJapaneseFont(String name) {
		return displays(name, '\u3042') && displays(name, '\u30a2');
	}

	public static boolean isKoreanFont(String name) {
		return displays(name, '\uac00');
	}

	public static boolean isArabicFont(String name) {
		return displays(name, '\u0627');
	}

	public static boolean isTibetanFont(String name) {
		return displays(name, '\u0f40');
	}

	public static boolean isMongoFont(String name) {
		return displays(name, '\u1820');
	}

	public static boolean isHindiFont(String name) {
		return displays(name, '\u0915');
	}

	/** Fonts of scripts that are shaped (Arabic, Indic, Thai, Tibetan, Mongolian). */
	public static boolean isComplexTextFont(String name) {
		return isArabicFont(name) || isHindiFont(name) || displays(name, '\u0e01') || isTibetanFont(name)
				|| isMongoFont(name);
	}

	public static boolean isLatinFont(String name) {
		return displays(name, 'A') && !isCJKFont(name);
	}

	/** East Asian fonts that draw Latin text too. */
	public static boolean isAsianLatinFont(String name) {
		return isCJKFont(name) && displays(name, 'A');
	}

	public static boolean isSymbolFont(String name) {
		return FontUtils.isSymbolFont(name);
	}

	private static String firstOf(Vector<String> names, char c) {
		for (String f : names) {
			if (displays(f, c)) {
				return f;
			}
		}
		return null;
	}

	public static String getChineseFont() {
		return firstOf(getAsianName(), '\u4e00');
	}

	public static String getBig5Font() {
		return firstOf(getAsianName(), '\u9ad4');
	}

	public static String getJapaneseName() {
		return firstOf(getAsianName(), '\u3042');
	}

	public static String getKoreanFont() {
		return firstOf(getAsianName(), '\uac00');
	}

	public static boolean canDisplay(String family, int style, char c) {
		return family != null && new Font(family, style, 12).canDisplay(c);
	}

	public static boolean canDisplay(Font font, char c) {
		return font != null && font.canDisplay(c);
	}

	public static boolean canDisplay(Font font, int codePoint) {
		return font != null && font.canDisplay(codePoint);
	}

	public static boolean canDisplay(FamilyFont font, char c) {
		return font != null && font.canDisplay(c);
	}

	public static boolean canDisplay(FamilyFont font, int codePoint) {
		return font != null && font.canDisplay(codePoint);
	}

	/** The installed families that display the characters of a Unicode script (UnicodeBlockScripts). */
	public static List<String> getUnicodeRange2family(int script) {
		char sample = sampleOf(script);
		if (sample == 0) {
			return null;
		}
		ArrayList<String> out = new ArrayList<String>();
		for (String f : getAllFontName()) {
			if (displays(f, sample)) {
				out.add(f);
			}
		}
		return out;
	}

	/** The first letter (or other defined character) of the script, or 0. */
	private static char sampleOf(int script) {
		for (char c = 0x20; c < 0xFFFF; c++) {
			if (Character.isDefined(c) && !Character.isISOControl(c) && UnicodeBlockScripts.scriptOfChar(c) == script) {
				return c;
			}
		}
		return 0;
	}

	/** Whether this runs on a JDK above 7. */
	public static boolean isJDKAbove7() {
		return Runtime.version().feature() > 7;
	}

	// ------------------------------------------------------------------ font files

	private static synchronized HashMap<String, File> fontFiles() {
		if (fontFiles != null) {
			return fontFiles;
		}
		fontFiles = new HashMap<String, File>();
		String home = System.getProperty("user.home");
		String[] dirs = {"/usr/share/fonts", "/usr/local/share/fonts", home + "/.fonts", home + "/.local/share/fonts",
				"/Library/Fonts", "/System/Library/Fonts", System.getenv("WINDIR") + "\\Fonts"};
		for (String d : dirs) {
			scan(new File(d));
		}
		return fontFiles;
	}

	private static void scan(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			String n = f.getName().toLowerCase(Locale.ROOT);
			if (f.isDirectory()) {
				scan(f);
			} else if (n.endsWith(".ttf") || n.endsWith(".otf") || n.endsWith(".ttc")) {
				try {
					for (Font font : Font.createFonts(f)) {
						String key = font.getFamily(Locale.ROOT).toLowerCase(Locale.ROOT);
						if (!fontFiles.containsKey(key)) {
							fontFiles.put(key, f);
						}
					}
				} catch (Exception e) {
					// not a font Java can read
				}
			}
		}
	}

	/** The file of the family, or null. */
	public static File getLinkFontFile(String family) {
		return family == null ? null : fontFiles().get(FontUtils.normalizeName(FontUtils.trimName(family)));
	}

	public static String getFontFileAbsolutePath(String family) {
		File f = getLinkFontFile(family);
		return f == null ? null : f.getAbsolutePath();
	}

	/** Whether the family's file was found (its tables can be read). */
	public static boolean isLinkFont(String family) {
		return getLinkFontFile(family) != null;
	}

	/** Style flags of the families drawn smoothed: symbol fonts. */
	public static int getNeedAntiAliasingFontType(String family) {
		return FontUtils.isSymbolFont(family) ? ANTIALIAS_FLAG : 0;
	}

	/** The offset of font index in a font file (a collection holds several). */
	private static int offsetOf(String path, int index) throws IOException {
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			if (f.readInt() != 0x74746366) { // "ttcf"
				return 0;
			}
			f.readInt();
			int count = f.readInt();
			if (index < 0 || index >= count) {
				return 0;
			}
			f.seek(12 + 4L * index);
			return f.readInt();
		}
	}

	/** A table of font index of the file, or null. */
	private static FontTable table(String path, int index, String tag) {
		if (path == null) {
			return null;
		}
		try (TableFileReader reader = new TableFileReader(path, offsetOf(path, index))) {
			return reader.getTable(tag);
		} catch (IOException e) {
			return null;
		}
	}

	public static HeadTable getHeadTable(String path, int index) {
		return (HeadTable) table(path, index, "head");
	}

	public static HheaTable getHheaTable(String path, int index) {
		return (HheaTable) table(path, index, "hhea");
	}

	public static HmtxTable getHmtxTable(String path, int index) {
		return (HmtxTable) table(path, index, "hmtx");
	}

	public static KernTable getKernTable(String path, int index) {
		return (KernTable) table(path, index, "kern");
	}

	public static GsubTable getGSUBTable(String path, int index) {
		return (GsubTable) table(path, index, "GSUB");
	}

	public static OS2Table getOS2Table(String path, int index) {
		return (OS2Table) table(path, index, "OS/2");
	}

	public static VerticalMetricsTable getVmtxTable(String path, int index) {
		return (VerticalMetricsTable) table(path, index, "vmtx");
	}

	public static GlyfTable getGlyfTable(String path, int index) {
		return (GlyfTable) table(path, index, "glyf");
	}

	public static PostTable getPostScriptTable(String path, int index) {
		return (PostTable) table(path, index, "post");
	}

	/** The first code-page range of the OS/2 table of the font file (0 where it has none). */
	public static int getCodePage1(String path, int index) {
		OS2Table t = getOS2Table(path, index);
		return t == null ? 0 : t.getCodePageRange1();
	}

	/** The PANOSE classification of the family (ten zero bytes where its file has none). */
	public static byte[] getPanose(String family, int index) {
		OS2Table t = getOS2Table(getFontFileAbsolutePath(family), index);
		return t == null ? new byte[10] : t.getPanose();
	}

	/**
	 * The script metrics of the family (see SCRIPT), from the OS/2 table of its file where it is
	 * found; the style is part of the cache key.
	 */
	public static float[] getScriptData(String family, int style) {
		String key = family + "|" + style;
		synchronized (scriptTable) {
			float[] data = scriptTable.get(key);
			if (data != null) {
				return data;
			}
		}
		float[] data = SCRIPT;
		OS2Table t = getOS2Table(getFontFileAbsolutePath(family), 0);
		// the OS/2 typographic ascender less descender is the em of the font
		float em = t == null ? 0 : t.getTypoAscender() - t.getTypoDescender();
		if (em > 0 && t.getSuperscriptYSize() > 0 && t.getSubscriptYSize() > 0) {
			data = new float[] {t.getSuperscriptYSize() / em, t.getSuperscriptYOffset() / em,
					t.getSubscriptYSize() / em, SCRIPT[3]};
		}
		synchronized (scriptTable) {
			scriptTable.put(key, data);
		}
		return data;
	}
}
