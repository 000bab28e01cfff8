/*
 * Keeps an ordered OffsetList of child layout nodes next to the child structure held by
 * BaseLayout, so children can be fetched and counted by index. Each overridden mutator saves the
 * updating flag, sets it, calls the superclass, and edits the cache only if the flag was clear on
 * entry. If the superclass mutation calls back into another overridden mutator, that nested call
 * leaves the cache alone, so each child is recorded once. Subclasses supply indexOf, which gives
 * the cache positions for inserts and removals.
 */
package app.text.layout3;

import app.geom.render.LayoutNode;
import app.text.run.BaseLayout;
import app.text.util.list.OffsetList;

/**
 * 带孩子缓存项的节点，主要处理孩子的索引值。
 *
 */
public abstract class CachedLayoutNode extends BaseLayout{
    /**
     * Children in child order; getCachedChild reads by this position. Null until initCache or
     * setCache runs, and null again after reset.
     */
    protected OffsetList cache;
    /**
     * 在更新缓存和父节点时，用来避免在更新过程中，被其他更新再调用。
     */
    private boolean updating;
    
    /**
     * Position of node among the cached children; the insert, remove and replace paths use it to
     * find where to edit the cache.
     */
    public abstract int indexOf(LayoutNode node);
    /**
     * 初始化缓存。
     * @param initSize 初始的大小。
     */
    public void initCache(int initSize){
        // Replaces any existing cache; children already attached are not added to the new list
        // here.
        cache = new OffsetList(initSize);
    }
    /**
     * 添加孩子节点。
     */
    @Override
    public void appendChild(LayoutNode n) {
        // Restoring oldState, not false, keeps the flag set while an outer mutator is still
        // running.
        boolean oldState = updating;
        updating = true;
        super.appendChild(n);
        if(!oldState){
            cache.add(n);
        }
        updating = oldState;
    }
    /**
     * 插入一个节点到指定节点后面。
     * @param paraChild
     * @param newChild
     */
    @Override
    public void insertChildAfter(LayoutNode paraChild, LayoutNode newChild) {
        boolean oldState = updating;
        updating = true;
        super.insertChildAfter(paraChild, newChild);
        if(!oldState){
            // A null anchor inserts at the front; otherwise one past the anchor, so an anchor at
            // index 2 puts newChild at 3.
            int index = paraChild== null?0:indexOf(paraChild)+1;
            cache.insert(index, newChild);
        }
        updating = oldState;
    }
    /**
     * 删除指定的孩子节点及其后面的孩子节点。
     * @param child
     * @param toEnd
     */
    @Override
    public void removeChild(LayoutNode child, boolean toEnd) {
        // A null child returns before the flag or the cache is touched.
        if(child ==null){
            return;
        }
        boolean oldState = updating;
        updating = true;
        super.removeChild(child, toEnd);
        if(!oldState){
            int index = indexOf(child);
            if(toEnd){
                // With toEnd the child and every entry after it go, so with size 5 and index 2 it
                // removes 3 entries (2, 3, 4).
                int count = cache.size();
                cache.removeRange(index, count-index);
            }else{
                cache.removeRange(index, 1);
            }
        }
        updating = oldState;
    }

    /**
     * 从缓存中删除指定的孩子节点及其后面的孩子节点。
     * @param child
     * @param toEnd
     */
    protected void removeChildRange(LayoutNode child, boolean toEnd) {
        boolean oldState = updating;
        updating = true;
        // Only the cache changes here; the superclass child structure is left as it is.
        if(!oldState){
            int index = indexOf(child);
            if(toEnd){
                int count = cache.size();
                cache.removeRange(index, count-index);
            }else{
                cache.removeRange(index,1);
            }
        }
        updating = oldState;
    }

    /**
     * 用新的节点替换指定的节点，并从缓存中删除该节点及其后面的节点。
     * @param oldNode
     * @param newNode
     */
    @Override
    public void replaceChild(LayoutNode oldNode, LayoutNode newNode) {
        boolean oldState = updating;
        updating = true;
        super.replaceChild(oldNode, newNode);
        
        if(!oldState){
            // newNode is not added to the cache; the old node and all entries after it are
            // dropped, so only the earlier children stay cached.
            int index = indexOf(oldNode);
            int count = cache.size();
            cache.removeRange(index, count-index);
        }
        updating = oldState;
    }

    /**
     * 作为第一个孩子添加。
     */
    @Override
    public void insertFirst(LayoutNode n) {
        boolean oldState = updating;
        updating = true;
        super.insertFirst(n);
        if(!oldState){
            cache.insert(0, n);
        }
        updating = oldState;
    }

    /**
     * 获得指定索引的孩子节点。
     * @param index 索引值。
     * @return
     */
    public LayoutNode getCachedChild(int index){     
        // A null cache gives null instead of an exception.
        if(cache ==null){
            return null;
        }
        return (LayoutNode)cache.get(index);
    }

    /**
     * 获得孩子节点的个数。
     */
    @Override
    public int getChildCount() {
        // Reads the cache with no null check, so initCache or setCache must have run first.
        return cache.size();
    }
    /**
     * 获得当前缓存对象。
     */
    public OffsetList getCache() { 
        return cache;
    }
    /**
     * 设置当前缓存对象。
     */
    public void setCache(OffsetList cache) { 
        this.cache = cache;
    }
    
    /**
     * 删除操作，主要处理缓存。
     */
    @Override
    public void reset() {
        // Afterwards the cache is null, and initCache or setCache must run before the next mutator
        // call.
        super.reset();
        if(cache !=null){
            cache.clear();
            cache = null;
        }
    }
}
