package emo.interfaces.ss.ma;

/**
 * The display properties of an item of a sheet view: title, size, start cell, outline level,
 * state flags and the value, index and offset runs it shows.
 */
public interface ViewProperties {
	void setTitle(String title);
	String getTitle();
	void setWidth(int width);
	int getWidth();
	void setStartPosition(int row, int column);
	int getRow();
	int getColumn();
	void setLevel(int level);
	int getLevel();
	void setVisible(boolean visible);
	boolean isVisible();
	void setEnabled(boolean enabled);
	boolean isEnabled();
	void setLocked(boolean locked);
	boolean isLocked();
	void setHidden(boolean hidden);
	boolean isHidden();
	void setSelected(boolean selected);
	boolean isSelected();
	void setSeparator(char separator);
	char getSeparator();
	void setBoldFlag(boolean bold);
	boolean isBoldFlag();
	void setSize(int size);
	int getSize();
	void setValues(int[] values);
	int[] getValues();
	void setIndices(int[] indices);
	int[] getIndices();
	void setOffset(int offset);
	int getOffset();
	void setLimit(int limit);
	int getLimit();
}
