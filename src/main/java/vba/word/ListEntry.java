package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * ListEntry 对象代表在内容表生成过程中使用的独立段落或标题。 ListEntry 对象是 ListEntries 集合的成员。
 */
public class ListEntry extends OfficeBaseImpl {
    /**
     * The entry holds only its display name; its position is always read from the parent
     * collection.
     */
    private static final short clsid = 121;
    private String name;

    public ListEntry(Application app, Object parent, String name) {
        super(app, parent);
        this.name = name;
    }

    /**
     * 获取在 ListEntries 集合中的指定 ListEntry 对象的位置。只读 Long 型。
     * <p/>
     * Index 属性
     */
    public int getIndex() {
        writeLog("ListEntry::getIndex");
        // Converts the parent's 0-based position to the 1-based Index. An entry missing from the
        // parent yields 0. The parent must be a ListEntries, or the cast fails.
        return ((ListEntries) getParent()).getIndex(this) + 1;
    }

    /**
     * 获取或设置与装置相关联的段落或文本。可读写 String 类型。
     * 如果实际上是通过使用标签来标记装置，则不能将最终生成的内容表中没有的包含标签的文本用作装置。
     * <p/>
     * Name 属性
     */
    public String getName() {
        writeLog("ListEntry::getName");
        return name;
    }

    /**
     * Changes only this object's name; the owning drop-down's entry strings are not rewritten.
     */
    public void setName(String name) {
        writeLog("ListEntry::setName(" + name + ")");
        this.name = name;
    }

    /**
     * 删除指定 ListEntry 对象。
     * <p/>
     * Delete 方法
     */
    public void delete() {
        // Removal goes through the parent so that its list and any drop-down entries stay in step.
        writeLog("ListEntry::delete");
        ((ListEntries) getParent()).delete(this);
    }
}
