/*
 * Records one change to a table's segments: the table, its parent node and, depending on the
 * constructor, inserted, removed or changed nodes, a before/after cell range, or node state flags.
 * Each constructor fills only the fields of its own change kind and leaves the rest null, 0 or -1.
 * Readers use the FlagSet accessors, which map onto fields under their interface names:
 * getFirstChild gives the table, getLastChild the parent, getCount the start index, getFlags the
 * end index, getChildren the added nodes, getSiblings the removed ones and getRoots the changed
 * ones.
 */
package app.sheet.edit4;

import emo.doors.CellRange;

import app.layout.page.ContainerNode;
import app.layout.page.FlagSet;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;

/**
 * <p>
 * 表格分段的变化记录
 */
public class SegmentChange implements FlagSet {

    /**
     * 发生变化的表格
     */
    ShapeNode table;
    /**
     * 发生变化的父容器
     */
    PageNode parent;
    /**
     * 被插入的节点
     */
    PageNode[] added;
    /**
     * 被移除的节点
     */
    PageNode[] removed;
    /**
     * 被修改的节点
     */
    PageNode[] changed;
    /**
     * 修改前的范围
     */
    CellRange oldDocument;
    /**
     * 修改后的范围
     */
    CellRange newDocument;
    /**
     * 变化的类型
     */
    int type;
    /**
     * Stays -1 unless the seven-argument constructor sets it, and getFlags returns this value.
     */
    int endIndex = -1;
    int startIndex;
    /**
     * 节点的状态
     */
    boolean[] flags;

    /**
     * 插入和移除节点的变化
     *
     * @param table
     * @param parent
     * @param startIndex
     * @param inserts
     * @param removes
     * @param type
     */
    public SegmentChange(ShapeNode table, PageNode parent, int startIndex,
                  PageNode[] inserts, PageNode[] removes, int type) {
        this.table = table;
        this.parent = parent;
        this.startIndex = startIndex;
        this.added = inserts;
        this.removed = removes;
        this.type = type;
    }

    /**
     * 带结束索引的插入和移除节点的变化
     */
    public SegmentChange(ShapeNode table, PageNode parent, int endIndex,
                  int startIndex, PageNode[] inserts, PageNode[] removes, int type) {
        // In this constructor endIndex comes before startIndex in the parameter list, the reverse
        // of the field order, so the two int arguments are easy to swap.
        this.table = table;
        this.parent = parent;
        this.endIndex = endIndex;
        this.startIndex = startIndex;
        this.added = inserts;
        this.removed = removes;
        this.type = type;
    }

    /**
     * 仅单元格范围变化
     *
     * @param table
     * @param parent
     * @param startIndex
     * @param oldRange
     * @param newRange
     * @param type
     */
    public SegmentChange(ShapeNode table, ContainerNode parent, int startIndex,
                  CellRange oldRange, CellRange newRange, int type) {
        // A ContainerNode is accepted here and stored in the PageNode field. oldDocument and
        // newDocument are filled only by this constructor.
        this.table = table;
        this.parent = parent;
        this.startIndex = startIndex;
        added = null;
        removed = null;
        this.type = type;
        oldDocument = oldRange;
        newDocument = newRange;
    }

    /**
     * 仅节点状态变化
     *
     * @param table
     * @param parent
     * @param flags
     * @param type
     */
    public SegmentChange(ShapeNode table, PageNode parent, boolean[] flags, int type) {
        // Leaves startIndex at 0 and endIndex at -1, so getCount and getFlags report those
        // defaults for a flags-only change.
        this.table = table;
        this.parent = parent;
        this.type = type;
        this.flags = flags;
    }

    /**
     * 仅节点本身发生变化
     * @param table
     * @param parent
     * @param chagned
     * @param type
     */
    public SegmentChange(ShapeNode table, PageNode parent, PageNode[] chagned, int type) {
    	this.table = table;
    	this.parent = parent;
    	this.type = type;
    	this.changed = chagned;
	}

    /**
     * 返回变化的类型
     *
     * @return
     */
    @Override
    public int getKind() {
        return type;
    }

    /**
     * 获得表格
     *
     * @return
     */
    @Override
    public PageNode getFirstChild() {
        return table;
    }

    /**
     * 获得父容器
     *
     * @return
     */
    @Override
    public PageNode getLastChild() {
        return parent;
    }

    @Override

    public int getFlags() {
        return endIndex;
    }

    /**
     * 返回起始索引
     * @return
     */
    @Override
    public int getCount() {
        return startIndex;
    }

    /**
     * 获得被插入的节点
     *
     * @return
     */
    @Override
    public PageNode[] getChildren() {
        return added;
    }

    @Override

    public PageNode[] getSiblings() {
        return removed;
    }

	@Override
	public PageNode[] getRoots() {
		// Non-null only for records built by the changed-nodes constructor.
		return changed;
	}

    @Override
    public String toString() {
        // The output leaves out endIndex, both cell ranges and the flags.
        return new StringBuilder("Type: ").append(type).append("\n")
                .append("Table: ").append(table).append("\n")
                .append("Parent: ").append(parent).append("\n")
                .append("StartIndex: ").append(startIndex).append("\n")
                .append("Added: ").append(added).append("\n")
                .append("Removed: ").append(removed).append("\n")
                .append("Changed: ").append(changed).toString();
    }

}
