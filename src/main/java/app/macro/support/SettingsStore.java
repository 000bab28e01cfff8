package app.macro.support;

/**
 * The view and edit settings of a macro document: whether the ruler and the grid show, whether
 * objects snap to the grid, whether text wraps, whether the document is read only, locked or
 * tracks its changes, and its title.
 */
public class SettingsStore {

	private boolean showRuler;

	private boolean showGrid;

	private boolean snapToGrid;

	private boolean wrapText;

	private boolean readOnly;

	private boolean locked;

	private boolean trackChanges;

	private String title;

	public boolean isShowRuler() {
		return showRuler;
	}

	public void setShowRuler(boolean show) {
		showRuler = show;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public boolean isSnapToGrid() {
		return snapToGrid;
	}

	public void setSnapToGrid(boolean snap) {
		snapToGrid = snap;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public void setWrapText(boolean wrap) {
		wrapText = wrap;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean b) {
		readOnly = b;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	public boolean isTrackChanges() {
		return trackChanges;
	}

	public void setTrackChanges(boolean track) {
		trackChanges = track;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String name) {
		title = name;
	}
}
