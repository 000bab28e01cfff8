package app.chart.style;

import java.util.prefs.Preferences;

/**
 * The user's choices that the slide, animation, slide show and symbol panels remember from one
 * session to the next: previews, grid and snapping, how a show plays, the effects and symbols used
 * last. They are kept in the user's preferences.
 */
public final class PlaySettings {

	private static final Preferences PREFS = Preferences.userNodeForPackage(PlaySettings.class).node("play");

	private PlaySettings() {
	}

	private static boolean flag(String key, boolean def) {
		return PREFS.getBoolean(key, def);
	}

	private static void put(String key, boolean value) {
		PREFS.putBoolean(key, value);
	}

	private static String[] list(String key) {
		String s = PREFS.get(key, "");
		return s.length() == 0 ? new String[0] : s.split("\n");
	}

	private static void list(String key, String[] values) {
		PREFS.put(key, values == null ? "" : String.join("\n", values));
	}

	// ---- previews ----

	/** Whether an effect is shown when it is chosen in the effect lists. */
	public static boolean isPreviewEnabled() {
		return flag("preview", true);
	}

	public static void setPreviewEnabled(boolean on) {
		put("preview", on);
	}

	/** Whether an animation is played once when it is applied. */
	public static boolean isAutoPreview() {
		return flag("autoPreview", true);
	}

	public static void setAutoPreview(boolean on) {
		put("autoPreview", on);
	}

	public static boolean isTextEnabled() {
		return flag("text", true);
	}

	public static void setTextEnabled(boolean on) {
		put("text", on);
	}

	public static void setLargeThumbnails(boolean on) {
		put("largeThumbnails", on);
	}

	// ---- grid and snapping ----

	public static boolean isGridEnabled() {
		return flag("grid", false);
	}

	public static void setGridEnabled(boolean on) {
		put("grid", on);
	}

	/** The grid spacing (0.1 to 5.079, as the grid dialog takes it); 0.2 until one is set. */
	public static float getGridSize() {
		return PREFS.getFloat("gridSize", 0.2F);
	}

	/** The grid spacing. */
	public static void setGridSize(float size) {
		PREFS.putFloat("gridSize", size);
	}

	public static boolean isChangeSize() {
		return flag("changeSize", false);
	}

	public static void setChangeSize(boolean on) {
		put("changeSize", on);
	}

	/** Whether shapes snap to the grid. */
	public static boolean isSnapEnabled() {
		return flag("snapGrid", true);
	}

	public static void setSnapToGrid(boolean on) {
		put("snapGrid", on);
	}

	public static void setSnapToShape(boolean on) {
		put("snapShape", on);
	}

	// ---- slide show ----

	public static boolean isAutoPlay() {
		return flag("autoPlay", false);
	}

	public static void setAutoPlay(boolean on) {
		put("autoPlay", on);
	}

	public static boolean isShowMediaControls() {
		return flag("mediaControls", true);
	}

	public static void setShowControls(boolean on) {
		put("mediaControls", on);
	}

	public static boolean isUseTimings() {
		return flag("timings", true);
	}

	public static void setUseTimings(boolean on) {
		put("timings", on);
	}

	/** How the show runs: 0 by a speaker, 1 by a viewer in a window, 2 at a kiosk. */
	public static void setPlayStyle(int style) {
		PREFS.putInt("playStyle", style);
	}

	public static boolean isPresenterView() {
		return flag("presenterView", false);
	}

	public static void setPresenterViewShown(boolean on) {
		put("presenterView", on);
	}

	/** The screen the show is played on. */
	public static void setMonitorIndex(int index) {
		PREFS.putInt("monitor", index);
	}

	// ---- effects used last ----

	public static String[] getRecentEffects() {
		return list("recentEffects");
	}

	public static void setRecentEffects(String[] effects) {
		list("recentEffects", effects);
	}

	public static String[] getEnterTypes() {
		return list("recentEnter");
	}

	public static void setRecentEnterEffects(String[] effects) {
		list("recentEnter", effects);
	}

	public static String[] getEmphasisTypes() {
		return list("recentEmphasis");
	}

	public static void setRecentStressEffects(String[] effects) {
		list("recentEmphasis", effects);
	}

	public static String[] getExitTypes() {
		return list("recentExit");
	}

	public static void setRecentExitEffects(String[] effects) {
		list("recentExit", effects);
	}

	public static String[] getPathTypes() {
		return list("recentPath");
	}

	public static void setRecentPathEffects(String[] effects) {
		list("recentPath", effects);
	}

	// ---- symbols ----

	/** The symbols inserted last, most recent first. */
	public static String[] getRecentSymbols() {
		return list("recentSymbols");
	}

	public static void setRecentSymbols(String[] symbols) {
		list("recentSymbols", symbols);
	}

	/** The font of the symbol inserted last. */
	public static String getSymbolFontName() {
		return PREFS.get("symbolFont", "");
	}

	public static void setSymbolFont(String font) {
		PREFS.put("symbolFont", font == null ? "" : font);
	}

	/** The symbol inserted last. */
	public static char getSymbolChar() {
		return (char)PREFS.getInt("symbolChar", 0);
	}

	public static void setSymbolChar(char c) {
		PREFS.putInt("symbolChar", c);
	}
}
