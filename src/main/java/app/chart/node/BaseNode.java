/*
 * Default behaviour for atomic nodes: layout attaches a node by storing its parent and copying the
 * parent's depth, and character style and character mapping are then answered by asking that
 * parent. Start and end default to zero, so the length is zero unless a subclass overrides the
 * offsets.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import emo.system.AppContext2;

import java.io.IOException;

/**
 * 抽象节点基类
 * 实现Node2接口的基础功能
 */
public abstract class BaseNode implements Node2 {

    @Override
    public int getEnd() {
        return 0;
    }

    protected int level;

    /**
     * 获取节点层级深度
     * @return 深度值
     */
    @Override
    public int getDepth() {
        return level;
    }

    protected Node2 parent;

    @Override
    public int getStart() {
        return 0;
    }

    @Override
    public abstract boolean isEnabled();

    @Override
    public abstract int getType();

    /**
     * Delegates to the parent, so this needs layout to have run first; before that parent is null
     * and the call throws NullPointerException.
     */
    @Override
    public MarkerList getCharStyle() {
        return parent.getCharStyle();
    }
    
    @Override
    public TreeAccess asContainer() {
        return null;
    }

    /**
     * The depth is copied from the parent, not incremented, and the offset i is ignored;
     * subclasses that track position must use it themselves.
     */
    @Override
    public int layout(Node2 p, int i) {
        parent = p;
        level = p.getDepth();
        return getLength();
    }

    @Override
    public int getLength() {
        return getEnd() - getStart();
    }

    @Override
    public boolean isAtomic() {
        return true;
    }
    
    @Override
    public abstract Node2 read(AppContext2 ct, RecordReader rr) throws IOException;

    @Override
    public short mapChar(short data) {
        return parent.mapChar(data);
    }

    @Override
    public final Node2 getParent() {
        return parent;
    }

    @Override
    public final AttributeSet2 getStyle() {
        return null;
    }
}
