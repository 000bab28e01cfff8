package app.view2;

import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Disposable;

import java.util.ArrayList;

/**
 * Every view item is both disposable and measurable, so layout code may call measure methods on
 * any item.
 */
public interface ViewItem extends Disposable, Measurable {

	public abstract DoorObject getDoorObject();

	/**
	 * The two lists are filled in place by layout. The int array carries results back to the
	 * caller.
	 */
	public abstract void layoutItems(int arg0, int arg1, int arg2, ArrayList arg3, int arg4, ArrayList arg5, int[] arg6, boolean arg7);

	/**
	 * Together, the start and end row and column bound the cells that this item covers.
	 */
	public abstract int getStartRow();

	public abstract int getStartCol();

	public abstract int getEndRow();

	public abstract int getEndCol();

	public abstract int getKind();

	public abstract boolean isVisibleItem();

	public abstract Object getPayload();

	public abstract int hitTest(int x, int y);

	public abstract ViewItem getRoot();

	public abstract Object getTag();

	public abstract int getType();

	/**
	 * measureWidth and measureHeight take the same argument shape. The int array receives extra
	 * results.
	 */
	public abstract int measureWidth(int arg0, int arg1, int[] arg2);

	public abstract int measureHeight(int arg0, int arg1, int[] arg2);

	public abstract boolean isEmpty();

	public abstract float getScaleAt(int arg0);

	public abstract int getLayer();

	public abstract int getStyleIndex(int arg0);

	public abstract void prepare();

	public abstract int getSlot(int arg0);

	public abstract int getSlotAt(int arg0, int arg1);

	public abstract float getWeight(int arg0);

	public abstract float getWeightAt(int arg0, int arg1);

	public abstract Object getSlotValue(int arg0);

	public abstract DoorData getDoorData();

	/**
	 * The row and column spans describe how many cells the item occupies.
	 */
	public abstract int getRowSpan();

	public abstract int getColSpan();

	public abstract void setDepth(int arg0);

	public abstract void resetItem();

	/**
	 * The text offsets this item spans in its document: start inclusive, end exclusive.
	 */
	public abstract int getStartOffset();

	public abstract int getEndOffset();

	public abstract int getLength();

	/** The row of the item's entry in its document, and the slot it is held at there. */
	public abstract int getIndex();

	public abstract int getPosition();

	public abstract void setPosition(int position);

	/** Places the item in row index at offset; the length it takes. */
	public abstract int setParent(int index, int offset);

	public abstract ViewItem getParent();

	/** A leaf holds characters; a composite item holds child items. */
	public abstract boolean isLeaf();

	public abstract boolean isComposite();

	/** The child list that edits are passed down through (a NavigableNode), null for a leaf. */
	public abstract Object getNavigable();

	/**
	 * The caret offset after (next) or before (previous) offset; the int array carries extra
	 * results back to the caller.
	 */
	public abstract int nextPosition(int offset, int level, int[] result);

	public abstract int previousPosition(int offset, int level, int[] result);

	public abstract void checkContent(int start, int end, int type, ArrayList cells, int cellCount, ArrayList list, int[] result, boolean isSymField);

	public abstract void releaseLayout();

}
