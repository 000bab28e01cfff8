/*
 * Wraps an array of CachedLayoutEngine paths that share one color. clear releases each path and
 * empties the array.
 */
package app.model.shape;

import app.solid.content.CachedLayoutEngine;

/**
 * 同一颜色下的路径列表类
 * 
 */
public class ShapeList {

    /**
     * 同一颜色属性的路径列表
     */
	private CachedLayoutEngine[] items;

    /**
     * 设置同一颜色属性的路径列表
     * 
     * @param items 同一颜色属性的路径列表
     */
    public void setItems(CachedLayoutEngine[] items) {
        // Stores the caller's array itself, so clear later nulls entries in that same array.
        this.items = items;
    }

    /**
     * 返回同一颜色属性的路径列表
     * 
     * @return CachedLayoutEngine[] 同一颜色属性的路径列表
     */
    public CachedLayoutEngine[] getItems() {
        return items;
    }

    /**
     * 销毁同一颜色的路径列表及其中的每条路径
     */
    public void clear() {
        if (items != null) {
            int length = items.length;
            // Every entry must be non-null, since release is called on each. The array reference
            // is dropped afterwards, so a second clear does nothing.
            for (int i = 0; i < length; i++) {
                items[i].release();
                items[i] = null;
            }
            items = null;
        }
    }
}
