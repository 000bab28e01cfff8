package app.view2;

import java.util.ArrayList;

/**
 * Content laid out in pages: how many there are, which one is current, and each page's height;
 * and the members that its implementer (through PageView, the equation object) overrides: its
 * level, type and offset, the runs and sizes it measures, its scales and border values, and the
 * formula it builds from text.
 */
public interface Paginated {

	public abstract int getPageCount();

	public abstract int getPageIndex();

	public abstract int getPageHeight(int index);

	public abstract int getLevel8();

	public abstract int getObjectType();

	public abstract int getOffset();

	public abstract void collectRuns(int offset, int length, int attrType, ArrayList runs, int pre, ArrayList objects, int[] counts, boolean collectAll);

	public abstract boolean hasSubtree();

	public abstract void setSelected(boolean flag);

	public abstract int getSpanAt(int start, int size);

	public abstract int measureRange(int start, int size, int[] offsets);

	public abstract int measureCharacters(int offset, int index3, int[] pans);

	public abstract boolean isTerminal();

	public abstract int getFirstAttrId();

	public abstract float getScaleByAttr(int type);

	public abstract int[] getBorderValues();

	public abstract int getRowIndex();

	public abstract int getPageText(int type);

	public abstract int getColumnCount();

	public abstract void redraw();

	public abstract int getRootRow();

	public abstract int getRootCol();

	public abstract void clearCache(int index);

	public abstract int getMaxSize(int size);

	public abstract int getMaxSizeAt(int index, int max);

	public abstract float getDefaultScale(int type);

	public abstract float getUnsetValue(int index, int format);

	public abstract Object getObjectValue(int select);

	public abstract ArrayList tokenize(String text);

	public abstract ArrayList buildFormula(String text1, String text2, int attrType);

	public abstract ArrayList buildEquation(ArrayList numerator, ArrayList denominator, int result);

	public abstract void appendNodes(ArrayList nodes);
}
