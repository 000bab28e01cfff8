/*
 * Holds a sheet view's display settings: a level plus on/off flags for grid, headers, formulas,
 * values, auto-fit and comments. All flags start true except comments.
 */
package app.sheet.format;

public class ViewSettings {

	private int defaultLevel = 1;

	private int level = defaultLevel;

	private boolean showGrid = true;

	private boolean showHeaders = true;

	private boolean showFormulas = true;

	private boolean showValues = true;

	private boolean autoFit = true;

	private boolean showComments;

	public ViewSettings() {
		this(-1);
	}

	/**
	 * A negative level falls back to 1. Larger values are kept as given, for example 20.
	 */
	public ViewSettings(int level) {
		if (level < 0) {
			level = defaultLevel;
		}
		this.level = level;
	}

	public void setLevel(int level) {
		// Unlike the constructor, values outside 0 to 16 become 0. For example, setLevel(17) and
		// setLevel(-1) both give 0.
		if (level < 0 || level > 16) {
			level = 0;
		}
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowHeaders(boolean show) {
		showHeaders = show;
	}

	public boolean isShowHeaders() {
		return showHeaders;
	}

	public void setShowFormulas(boolean show) {
		showFormulas = show;
	}

	public boolean isShowFormulas() {
		return showFormulas;
	}

	public void setShowValues(boolean show) {
		showValues = show;
	}

	public boolean isShowValues() {
		return showValues;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	public void setShowComments(boolean show) {
		showComments = show;
	}

	public boolean isShowComments() {
		return showComments;
	}

}
