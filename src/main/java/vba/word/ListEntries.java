/*
 * Keeps ListEntry items in order and, when the parent is a DropDown, keeps that form field's
 * options array in step, slot for slot, on every add, delete and clear. Callers give 1-based
 * positions to add and item, while the list and the options array are 0-based. ListEntry.getIndex
 * and ListEntry.delete call back into the package-private getIndex and delete here.
 */
package vba.word;

import java.util.ArrayList;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * ListEntries 对象是 ListEntry 对象的集合。 ListEntries 对象代表用于内容表中的标题或段落编号的装置列表。
 */
public class ListEntries extends OfficeBaseImpl {
    private static final short clsid = 120;
    /**
     * Stored as passed and not copied, so the ArrayList handed to the constructor changes along
     * with this collection.
     */
    private ArrayList list;

    public ListEntries(Application app, Object parent, ArrayList list) {
        super(app, parent);
        this.list = list;
    }

    /**
     * 获取列表中的 ListEntry 对象数。
     * <p/>
     * Count 属性
     */
    public int getCount() {
        writeLog("ListEntries::getCount");
        return list.size();
    }

    /**
     * 将装置添加至列表并返回代表新 ListEntry 对象的变量。
     * <p/>
     * content
     * 装置名称。字符串。
     * index
     * 指定要添加项目的节点位置，该位置必须小于或等于 Count 属性返回值。 Long 型。省略时添加到末尾。
     * <p/>
     * Add 方法
     */
    public ListEntry add(String content, Object index) {
        writeLog("ListEntries::add(" + content + "," + index + ")");
        ListEntry entry = new ListEntry((Application) getApplication(), this, content);
        // With size()+1 as the fallback, an omitted index becomes 0-based position size(), which
        // is the end of the list; an index of 2 becomes i = 1.
        int i = Utilities.getDefaultArgByInt(index, list.size() + 1).intValue() - 1;
        list.add(i, entry);

        Object parent = getParent();
        if (parent instanceof DropDown) {
            DropDown drop = (DropDown) parent;
            String str[] = drop.mFormField.getOptions();
            if (str == null) {
                drop.mFormField.setOptions(new String[]{content});
            } else {
                // Builds the new options with content at slot i: with options [a,b,c] and i = 1,
                // value becomes [a,content,b,c]. The tail copy is skipped when i is the last slot.
                int size = list.size();
                String value[] = new String[size];
                java.lang.System.arraycopy(str, 0, value, 0, i);
                value[i] = content;
                if (size - i - 1 > 0)
                    java.lang.System.arraycopy(str, i, value, i + 1, size - i - 1);
                drop.mFormField.setOptions(value);
            }
        }
        return entry;
    }

    /**
     * 从列表中删除所有 ListEntry 对象。
     * <p/>
     * Clear 方法
     */
    public void clear() {
        writeLog("ListEntries::clear");
        list.clear();

        Object parent = getParent();
        if (parent instanceof DropDown) {
            DropDown drop = (DropDown) parent;
            drop.mFormField.setOptions(null);
        }
    }

    /**
     * Gives the 0-based position, or -1 when the entry is not in the list; ListEntry.getIndex adds
     * 1 to this.
     */
    int getIndex(ListEntry listEntry) {
        return list.indexOf(listEntry);
    }

    void delete(ListEntry listEntry) {
        int i = list.indexOf(listEntry);
        int size = list.size();

        list.remove(list.indexOf(listEntry));
        Object parent = getParent();
        if (parent instanceof DropDown) {
            DropDown drop = (DropDown) parent;
            if (size == 1)
                drop.mFormField.setOptions(null);
            else {
                String str[] = drop.mFormField.getOptions();
                String[] value = new String[size - 1];
                // Removes slot i from the options: with [a,b,c] and i = 1, value becomes [a,c].
                // The head copy is skipped when i is 0.
                if (i > 0)
                    java.lang.System.arraycopy(str, 0, value, 0, i);
                java.lang.System.arraycopy(str, i + 1, value, i, size - i - 1);
                drop.mFormField.setOptions(value);
            }
        }
    }

    /**
     * 返回代表 ListEntry 对象（一组 ListEntries 中单独一项）的变量。
     * <p/>
     * index
     * 对于第一项，为 1；对于第二项，为 2；以此类推。省略时为 1。
     * <p/>
     * Item 方法
     */
    public ListEntry item(Object index) {
        writeLog("ListEntries::item(" + index + ")");
        // An omitted index reads as 1, the first entry; 0 or anything past getCount() yields null
        // instead of an exception.
        int i = Utilities.getDefaultArgByInt(index, 1).intValue() - 1;
        if (i < 0 || i >= getCount())
            return null;
        return (ListEntry) list.get(i);
    }
}
