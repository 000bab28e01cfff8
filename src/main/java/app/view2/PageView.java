/*
 * Declares a page in the view tree: a ViewItem that also implements Paginated. It holds child
 * ViewItems that can be looked up by index, by row and column, by range or by region. Its geometry
 * is split between float values for origin, width, height, margins and scale, and int values for
 * offsets, widths, heights, rows, columns and counts. Many methods carry @Override and restate an
 * inherited contract unchanged. setPageListener ties the page to a ContentView, whose
 * getContentModel in turn returns a PageView.
 */
package app.view2;

import emo.doors.DoorData;
import emo.doors.DoorObject;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;

public interface PageView extends ViewItem, Paginated {

	public abstract void repaintPage();

	/**
	 * Restated from ViewItem with the same DoorObject return type. One implementation method
	 * serves both interfaces.
	 */
	@Override
	public abstract DoorObject getDoorObject();

	/**
	 * Takes an index and returns an int height. setPageHeight instead takes a single float, and
	 * setPageHeights takes an int array.
	 */
	public abstract int getPageHeight(int index);

	public abstract ViewItem getPageItem(int arg0);

	public abstract ViewItem getItemAt(int row, int col);

	public abstract ViewItem getItemInRange(int arg0, int arg1);

	/**
	 * Returns an array, whereas getItemAt and getItemInRange return a single item.
	 */
	public abstract ViewItem[] getItemsInRegion(int arg0, int arg1, int arg2);

	public abstract void setPageBounds(int arg0, int arg1, int arg2, int arg3);

	/**
	 * Takes an int array where setPageBounds takes a fourth int. Because Java arrays are passed by
	 * reference, an implementation can fill it with values for the caller.
	 */
	public abstract void fillPageBounds(int arg0, int arg1, int arg2, int[] arg3);

	@Override
	public abstract int getStartCol();

	@Override
	public abstract int getEndCol();

	@Override
	public abstract int getKind();

	@Override
	public abstract int getStartRow();

	@Override
	public abstract void layoutItems(int arg0, int arg1, int arg2, ArrayList arg3, int arg4, ArrayList arg5, int[] arg6, boolean arg7);

	public abstract void setActive(boolean arg0);

	public abstract void addChild(ViewItem arg0);

	public abstract void addChildren(ViewItem[] arg0);

	@Override
	public abstract boolean isVisibleItem();

	public abstract int getChildIndex(int index);

	public abstract ViewItem getChild(int index);

	public abstract ViewItem getParentItem();

	@Override
	public abstract int hitTest(int arg0, int arg1);

	@Override
	public abstract int getEndRow();

	@Override
	public abstract int measureWidth(int arg0, int arg1, int[] arg2);

	@Override
	public abstract int measureHeight(int arg0, int arg1, int[] arg2);

	@Override
	public abstract boolean isEmpty();

	/**
	 * The page geometry getters and setters from here work in float. The row, column, offset and
	 * count methods work in int.
	 */
	public abstract float getPageX();

	public abstract float getPageY();

	public abstract float getPageWidth();

	public abstract float getPageLeft();

	public abstract float getPageTop();

	public abstract void setPageOrigin(float arg0, float arg1);

	public abstract void setPageWidth(float arg0);

	public abstract void setPageHeight(float arg0);

	public abstract float getPageRight();

	@Override
	public abstract int getStyleIndex(int index);

	@Override
	public abstract int getLayer();

	@Override
	public abstract float getScaleAt(int index);

	/**
	 * Returns the whole int array, matching setPageOffsets. getPageOffset instead takes one int
	 * and returns one int.
	 */
	public abstract int[] getPageOffsets();

	public abstract void setPageMargins(int arg0, int arg1, int arg2);

	public abstract void setPageOffsets(int[] arg0);

	public abstract void setPageColumns(int arg0);

	public abstract int getPageRows();

	public abstract void setPageRows(int arg0);

	public abstract int getPageCount();

	public abstract void setPageCount(int arg0);

	public abstract int getPageIndex();

	public abstract void setPageIndexValue(int arg0);

	public abstract int getPageNumber();

	public abstract void setPageNumber(int arg0, int arg1);

	public abstract int getPageSize(int arg0);

	public abstract GeneralPath getPagePath();

	public abstract void setPageVisible(boolean arg0);

	public abstract boolean isPageVisible();

	public abstract boolean isPageLocked();

	public abstract boolean isPageDirty();

	public abstract float getPageScale();

	public abstract void setPageScale(float arg0);

	@Override
	public abstract ViewItem getRoot();

	@Override
	public abstract int getType();

	/**
	 * The number of nodes on the top row of the page.
	 */
	public abstract int getNodeCount();

	/**
	 * The length of the page's content, counted over its nodes.
	 */
	public abstract int getSize();

	public abstract int getPageOffset(int arg0);

	/**
	 * Returns raw chars rather than a String, and takes three ints.
	 */
	public abstract char[] getPageText(int arg0, int arg1, int arg2);

	public abstract void fillPageRange(int[] arg0, int arg1, int arg2);

	public abstract void setPageWidths(int[] arg0);

	public abstract void setPageHeights(int[] arg0);

	@Override
	public abstract void prepare();

	public abstract float getPageBottom();

	public abstract void setPageSize(float arg0, float arg1);

	public abstract void setPageMarginTop(float arg0);

	public abstract void setPageMarginLeft(float arg0);

	@Override
	public abstract int getColSpan();

	@Override
	public abstract int getRowSpan();

	@Override
	public abstract void setDepth(int arg0);

	@Override
	public abstract int getSlot(int arg0);

	@Override
	public abstract int getSlotAt(int arg0, int arg1);

	@Override
	public abstract float getWeight(int arg0);

	@Override
	public abstract float getWeightAt(int arg0, int arg1);

	@Override
	public abstract Object getSlotValue(int arg0);

	@Override
	public abstract DoorData getDoorData();

	/**
	 * Pairs with getPageListener, which returns the same ContentView type.
	 */
	public abstract void setPageListener(ContentView arg0);

	public abstract ContentView getPageListener();

}
