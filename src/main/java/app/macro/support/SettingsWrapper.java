/*
 * Forwards each read and write to the SettingsStore passed to the constructor, adding no checks or
 * state of its own. getSettings returns that same store, so changes made through it and through
 * the wrapper are shared.
 */
package app.macro.support;


public class SettingsWrapper {

	private SettingsStore settings;

	/**
	 * Stores the reference without a null check, so a null store fails on the first forwarded
	 * call, not here.
	 */
	public SettingsWrapper(SettingsStore s) {
		settings = s;
	}

	public boolean isShowRuler() {
		return settings.isShowRuler();
	}

	public void setShowRuler(boolean b) {
		settings.setShowRuler(b);
	}

	public boolean isShowGrid() {
		return settings.isShowGrid();
	}

	public void setShowGrid(boolean b) {
		settings.setShowGrid(b);
	}

	public boolean isSnapToGrid() {
		return settings.isSnapToGrid();
	}

	public void setSnapToGrid(boolean b) {
		settings.setSnapToGrid(b);
	}

	public boolean isWrapText() {
		return settings.isWrapText();
	}

	public void setWrapText(boolean b) {
		settings.setWrapText(b);
	}

	public boolean isReadOnly() {
		return settings.isReadOnly();
	}

	public void setReadOnly(boolean b) {
		settings.setReadOnly(b);
	}

	public void setTitle(String name) {
		settings.setTitle(name);
	}

	public String getTitle() {
		return settings.getTitle();
	}

	public boolean isLocked() {
		return settings.isLocked();
	}

	public void setLocked(boolean b) {
		settings.setLocked(b);
	}

	public SettingsStore getSettings() {
		return settings;
	}

	public boolean isTrackChanges() {
		return settings.isTrackChanges();
	}

	public void setTrackChanges(boolean b) {
		settings.setTrackChanges(b);
	}
}
