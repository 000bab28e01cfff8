/*
 * Undoable move of selected slides to a new position, tracked through the sheet's selection order.
 * The constructor takes a copy of the current selected-index array. swapOrder exchanges that copy
 * with the sheet's current array, so each undo or redo flips between the two orders. undo then
 * selects the original indexes and, when updateRows is set, applies edits to each moved slide and
 * its neighbours; redo selects the block that starts at offset. Both end with notifyChanges, which
 * posts events 106 and 358.
 */
package app.command2;

import app.view.layout.event.SlideEvent;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.sheet.edit5.AttrApplier;
import sheet.edit.Command;
import java.util.ArrayList;

/**
 * 可进行撤销与重做的页面互换Action。
 */
public final class SelectionAction2 extends Command {
	/**
	 * 互换页前所选中的页面数组
	 */
	private int[] savedOrder;
	/**
	 * 要互换的页数组
	 */
	private int[] indexes;
	
	/**
	 * 要将选中的页插入的位置索引值
	 */
	private int offset;
	/**
	 * 幻灯片数据对象
	 */
	private DocumentModel sheet;
	/**
	 * 互换页时是否刷新被移动的页
	 */
	private boolean updateRows = true;

	/**
	 * 构造该类对象
	 * @param sheet 幻灯片数据对象
	 * @param indexes 要互换的页面索引数组
	 * @param offset 要将选中的页插入的位置索引值
	 */
	public SelectionAction2(DocumentModel sheet, int[] indexes, int offset) {
		this.sheet = sheet;
		this.offset = offset;
		this.indexes = indexes;
		// Cloning the array keeps this snapshot apart from later changes to the sheet's own array.
		savedOrder = (int[]) sheet.getSelectedIndexes2().clone();
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		swapOrder();
		// indexes must not be empty, because its first entry becomes the active slide.
		sheet.setActiveIndex(indexes[0]);
		sheet.setSelectedIndexes(indexes);
		if (updateRows) {
			int pos;
			int type;
			// Each moved slide is edited along with the slide after it. The first is also edited
			// with the slide before it, or the one after it when it is at 0. The last is edited
			// with its successor, or its predecessor when it is the final slide. For example,
			// {2,3} of 6 slides applies 2, 1, 3, 3, 4.
			for (int i=0; i<indexes.length; i++) {
				pos=	indexes[i];
				type = 0;
				AttrApplier.applyEdit(pos, sheet);
				if (i == 0) {
					if (indexes[i] == 0) {
						type = indexes[0] + 1;
						AttrApplier.applyEdit(type,sheet);
					} else {
						type = indexes[0] - 1;
						AttrApplier.applyEdit(type,sheet);
					}
				}
				
				if (i == indexes.length - 1) {
					if (indexes[i] == sheet.getSlideCount() - 1) {
						type = indexes[i] - 1;
						AttrApplier.applyEdit(type, sheet);
					} else {
						type = indexes[i] + 1;
						AttrApplier.applyEdit(type, sheet);
					}
				} else {
					type = indexes[i] + 1;
					AttrApplier.applyEdit(type, sheet);
				}
			}
		}
		notifyChanges();
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		// The moved slides end up contiguous from offset; for example, 3 slides with offset 4 give
		// the selection {4,5,6}.
		int[] moveOrder = new int[indexes.length];
		for (int i=0; i<indexes.length; i++) {
			moveOrder[i] = i + offset;
		}
		swapOrder();
		sheet.setActiveIndex(offset);
		sheet.setSelectedIndexes(moveOrder);
		notifyChanges();
		return true;
	}

	private void swapOrder() {
		// The sheet's current array becomes the snapshot that the next undo or redo will restore.
		int[] swapOrder = sheet.getSelectedIndexes2();
		sheet.setSelectionIndexes(savedOrder);
		savedOrder = swapOrder;
	}

	/**
	 * 通知幻灯板数据改变
	 */
	private void notifyChanges() {
		SlideEvent sEvent = new SlideEvent(sheet,
				106);
		sheet.setActionSink(sEvent);
		SlideEvent changedEvent = new SlideEvent(sheet,
				358);
		ArrayList change = new ArrayList();
		// Slides are collected by position 0 to savedOrder.length-1, not by the values stored in
		// savedOrder, and null slides are skipped.
		if (savedOrder != null) {
			int i;
			for(i=0;i<savedOrder.length;i++)	{
				PresentationSlide localPresentSlide = sheet.getSlide(i);

				if (localPresentSlide != null) {
				    change.add(localPresentSlide);
				}
			}
		}
		changedEvent.setSlides(change);
		sheet.setActionSink(changedEvent);
	}

	/**
	 * 清空对象集合数据和对象本身指针。
	 */
	@Override
	public void die() {
		super.die();
		sheet = null;
		indexes = null;
	}

	/**
	 * 设值互换页时是否刷新被移动的页
	 * @param update 互换页时刷新
	 */
	public void setUpdateRows(boolean update) {	updateRows = update;	}
}
