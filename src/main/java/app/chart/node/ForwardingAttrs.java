/*
 * An attribute set that forwards reads to a wrapped set and turns each write into a new set.
 * getValue, iterator, conflictsWith and write go straight to the inner set, while setValue and
 * merge copy the inner set, change the copy and return it, leaving the wrapped set as it was.
 */
package app.chart.node;

import emo.doors.AttrTable;

/**
 * 属性集转发包装类
 * 将操作转发到内部AttributeSet
 */
public class ForwardingAttrs implements AttributeSet2 {

    /**
     * 构造函数
     * @param ns 底层属性集
     */
    public ForwardingAttrs(AttributeSet2 ns) {
        this.inner = ns;
    }

    /**
     * 内部属性集
     */
    AttributeSet2 inner;

    /**
     * Returns the wrapper itself, not a copy, even though its own writes never change it.
     */
    @Override
    public AttributeSet2 toMutable() {
        return this;
    }

    @Override
    public short getValue(short stys) {
        return inner.getValue(stys);
    }

    /**
     * The change lands only on the returned copy; callers must use the return value or the change
     * is lost.
     */
    @Override
    public AttributeSet2 setValue(short stys, short v) {
        AttributeSet2 n = inner.copy();
        n.setValue(stys, v);
        return n;
    }

    /**
     * The copy comes from the inner set, so the result is no longer wrapped.
     */
    @Override
    public AttributeSet2 copy() {
        return inner.copy();
    }

    @Override
    public AttributeSet2 merge(AttributeSet2 ns) {
        AttributeSet2 n = inner.copy();
        n.merge(ns);
        return n;
    }

    @Override
    public StateHolder iterator() {
        return inner.iterator();
    }

    @Override
    public boolean conflictsWith(AttributeSet2 ns) {
        return inner.conflictsWith(ns);
    }

    @Override
    public int write(AttrTable obj) {
        return inner.write(obj);
    }
}
