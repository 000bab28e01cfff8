package emo.interfaces.ss.ma;

/**
 * One sheet of a workbook as an entry of its sheet list: its protection, hiding, shrink and
 * merge flags and its text.
 */
public interface SheetEntry {
	void setCellLocked(boolean locked);
	boolean isLocked();
	void setCellHidden(boolean hidden);
	boolean isHidden();
	void setCellShrink(boolean shrink);
	boolean isWrapped();
	void setCellMerged(boolean merged);
	boolean isMerged();
	String getText();
}
