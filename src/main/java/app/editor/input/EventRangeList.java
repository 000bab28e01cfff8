/*
 * Keeps pending edit ranges in a list. Each new event is folded into the first existing range of
 * the same area or, failing that, added as a new range. A new range whose start has a field id
 * other than the fixed value checked in insertSorted goes ahead of the first range with that
 * value. Ranges are taken back out from the front by poll.
 */
package app.editor.input;

import app.doc.model.TextEvent;
import app.doc.util.EditorHelper;

import java.util.ArrayList;

/**
 * 保存编辑范畴信息的链表类.
 * 
 * <p>
 * 在将编辑事件加入到当前列表时判断是否可以和之前
 * 的范畴进行合并; 或是直接加入
 */
final class EventRangeList {
    
	/**
     * 编辑范畴列表.
     */
    private ArrayList ranges;

    /**
     * 创建编辑范畴指针列表.
     * 
     */
    EventRangeList() {
        ranges = new ArrayList(5);
    }

    /**
     * 添加编辑事件.
     * 
     * @param ev	编辑事件.
     */
    final void add(TextEvent ev) {
        boolean merged = false;

        for (int i = 0; i < ranges.size(); i++) {
            EventRange range = (EventRange) ranges.get(i);
            // The first range in list order that accepts the event wins, so an event is merged
            // into at most one range.
            if (range.merge(ev)) {
                merged = true;
                break;
            }
        }

        if (!merged) {
            EventRange range = new EventRange(ev);
            insertSorted(range);
        }
    }
    
    /**
     * 获取当前队列中编辑对象数量.
     * @return	当前编辑范畴列表的长度.
     */
    final int size() {
        return ranges.size();
    }

    /**
     * 获取队列中的一个编辑范畴对象.
     * @return	当前的编辑范畴.
     */
    final synchronized EventRange poll() {
        if (size() <= 0) {
			return null;
		}
		// Ranges come out from the head, so ranges that insertSorted placed before matching-field
		// ranges are polled first.
		return  (EventRange) ranges.remove(0);
    }

    /**
     * 将范畴对象加入. 非头部区域的范畴插入到首个头部区域范畴之前.
     * @param range
     */
    private final void insertSorted(EventRange range) {
        // Example: with [A(other), B(matching)], a new other-field range C gives [A, C, B], while
        // a new matching range is appended at the end.
        if (EditorHelper.getFieldId(range.getStartOffset()) != 5764607523034234880L) {
            boolean added = false;
            for (int i = 0; i < ranges.size(); i++) {
                if (EditorHelper.getFieldId(((EventRange) ranges.get(i)).getStartOffset()) == 5764607523034234880L) {
                    added = true;
                    ranges.add(i, range);
                    break;
                }
            }
            if (!added) {
				ranges.add(range);
			}
        } else {
			ranges.add(range);
		}
    }
    
    /**
     * 清空范畴信息列表.
     */
    final void clear() {
        ranges.clear();
    }
    
    @Override
    public String toString() {
        StringBuffer bf = new StringBuffer();
        bf.append("size: " + ranges.size());
        bf.append(ranges.toString());

        return bf.toString();
    }
}
