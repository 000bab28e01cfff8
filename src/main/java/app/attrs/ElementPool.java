/*
 * Reuses PooledElement objects through one shared free list: obtain pops the last recycled element
 * and reinitialises it, or builds a new one when none is free, and recycle pushes one back. clear
 * drops both the list and the shared instance, so getInstance then makes a fresh pool.
 */
package app.attrs;

import app.doc.model.TextRun;
import java.util.ArrayList;
import java.util.List;

/**
 * 复用PooledElement实例的对象池
 * */
class ElementPool {

    private static ElementPool instance;

    private List<PooledElement> freeList = new ArrayList<>(11);

    public static ElementPool getInstance(){
        if ( instance == null ){
            instance = new ElementPool();
        }

        return instance;
    }

    public ElementPool() {
    }

    public PooledElement obtain(TextRun parent, long start, long end, byte flag) {
        PooledElement re = null;
        int n;
        synchronized (this) {
            n = freeList != null ? freeList.size():0;
            if ( n > 0) {
                re = freeList.remove(n-1);
                re.init(parent,start,end,flag);
            }
        }

        if ( re == null ) {
            re = new PooledElement().init(parent,start,end,flag);
        }

        return re;
    }

    public void recycle(PooledElement pe) {
        synchronized (this) {
            // A duplicate is skipped, so one element is never handed out twice; after clear the
            // list is null and recycle simply drops the element.
            if ( freeList == null || freeList.contains(pe)) {
                return;
            }

            pe.parent = null;
            freeList.add(pe);
        }
    }

    public void clear(){
        synchronized (this) {
            if ( freeList != null ) {
                freeList.clear();
            }

            freeList = null;
            instance = null;
        }
    }
}
