/*
 * Links rows of layout items into a doubly linked chain, each row keeping its items and a width.
 */
package app.layout2;

import app.geom.render.LayoutNode;

import java.util.ArrayList;

public class RowContainer {

    // 以链表方式连接前后容器
    private RowContainer prev;
    private RowContainer next;

    // 子项列表
    private ArrayList items = new ArrayList();
    private float width;

    protected RowContainer() {
    }

    // 获取前一个容器
    public RowContainer getPrev() {
        return prev;
    }

    // 链接两个容器
    public void linkPrev(RowContainer p) {
        // p must be non-null; any earlier links on either side are not cleared.
        this.prev = p;
        p.setNext(this);
    }

    // 获取后一个容器
    public RowContainer getNext() {
        return next;
    }

    public void setNext(RowContainer next) {
        this.next = next;
    }

    // 加入一个子项目
    public void addItem(LayoutNode item) {
        items.add(item);
    }

    // 返回子项目列表
    public ArrayList getItems() {
        // Returns the live list, so callers' changes show up here.
        return items;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void clear() {
        // Drops the item list itself, so no items should be added afterward.
        this.items = null;

        // 清除引用
        this.prev = null;
        this.next = null;
        this.width = 0;
    }

}
