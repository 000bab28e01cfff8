/*
 * Holds view options as plain fields with no checks or side effects. Until set, numbers are 0,
 * flags false, the separator is the zero char and references null. The active flag is handled
 * outside the interface's annotated overrides.
 */
package app.sheet.selection2;

import emo.interfaces.ss.ma.ViewProperties;

public class ViewSettings implements ViewProperties {
	private String title;
	private int width;
	private int startRow;
	private int startColumn;
	private int level;
	private boolean visible;
	private boolean enabled;
	private boolean locked;
	private boolean hidden;
	private boolean selected;
	private char separator;
	private boolean bold;
	private int size;
	private int[] values;
	private int[] indices;
	private int offset;
	private int limit;
	private boolean active;

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setStartPosition(int row, int column) {
		this.startRow = row;
		this.startColumn = column;
	}

	@Override
	public int getRow() {
		return startRow;
	}

	@Override
	public int getColumn() {
		return startColumn;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSeparator(char separator) {
		this.separator = separator;
	}

	@Override
	public char getSeparator() {
		return separator;
	}

	@Override
	public void setBoldFlag(boolean bold) {
		this.bold = bold;
	}

	@Override
	public boolean isBoldFlag() {
		return bold;
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public void setValues(int[] values) {
		this.values = values;
	}

	@Override
	public int[] getValues() {
		return values;
	}

	@Override
	public void setIndices(int[] indices) {
		this.indices = indices;
	}

	@Override
	public int[] getIndices() {
		return indices;
	}

	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return this.active;
	}
}
