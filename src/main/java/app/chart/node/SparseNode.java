/*
 * A container whose child slots may be empty, filled from a stream record that starts with an
 * unsigned length. A length of 255 or less means that many data bytes and then one child; a larger
 * length means length minus 255 data bytes, then nine presence flags, then one node for each flag
 * that is set. Layout, lookup and span methods skip empty slots, and createView writes the data,
 * the flags as 0 or 1 bytes, and a fixed zero attribute before building a type-5 group with
 * matching child slots.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.doc.util.EquationUtil;
import app.doc.group.ContainerNode;
import app.doc.group.GroupNode;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.io.IOException;

/**
 * 稀疏数组节点
 * 支持可选的子节点
 */
public class SparseNode extends AbstractNode {
    /**
     * Raw bytes taken from the stream; their count comes from the leading length as described in
     * read.
     */
    public byte[] data;
    /**
     * One presence flag per slot; nine slots are read whenever the length is above 255.
     */
    public boolean[] boolFlags = new boolean[9];
    /**
     * Null entries are absent slots, and their indices are kept, so slot n stays at index n.
     */
    public GroupNode2[] children;
    public float spacing = 4f;
    
    /**
     * 布局子节点
     * @param node 父节点
     * @param o 起始偏移
     * @return 布局长度
     */
    @Override
    public int layout(Node2 node, int o) {
        parent = node;
        level = node.getDepth();
        int len = 0;
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
                len += children[i].layout(this, o + len);
                children[i].depth = level + 1;
            }
        }
        return len;
    }

    /**
     * 获取节点类型
     * @return 节点类型标识
     */
    @Override
    public int getType() {
        return 5;
    }

    /**
     * 获取指定索引的子节点
     * @param n 索引
     * @return 子节点
     */
    @Override
    public Node2 childAt(int n) {
        return children[n];
    }

    /**
     * 根据位置获取子节点索引
     * @param pos 位置
     * @return 子节点索引，-1表示未找到
     */
    @Override
    public int indexAt(int pos) {
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null && children[i].getStart() <= pos && children[i].getEnd() > pos) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans forward from off and returns the first non-null slot, or -1 if none remain; off at or
     * past the length also gives -1.
     */
    public int firstPresent(int off) {
        for (int i = off; i < children.length; i++) {
            if (children[i] != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取起始位置
     * @return 起始偏移量
     */
    @Override
    public int getStart() {
        int i = firstPresent(0);
        return i != -1 ? children[i].getStart() : -1;
    }

    /**
     * 获取结束位置
     * @return 结束偏移量
     */
    @Override
    public int getEnd() {
        for (int i = children.length - 1; i >= 0; i--) {
            if (children[i] != null) {
                return children[i].getEnd();
            }
        }
        return -1;
    }

    /**
     * 获取总长度
     * @return 长度值
     */
    @Override
    public int getLength() {
        int len = 0;
        for (int i = 0; i < children.length; i++) {
            len += children[i] != null ? children[i].getLength() : 0;
        }
        return len;
    }

    /**
     * 从输入流读取数据
     * @param cxt 应用上下文
     * @param in 输入流
     * @return 当前节点
     * @throws IOException IO异常
     */
    @Override
    public final Node2 read(AppContext2 cxt, RecordReader in) throws IOException {
        int len = in.readUnsigned();
        data = new byte[len > 255 ? len - 255 : len];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) in.readUnsigned();
        }
        // 长度不超过255时只有一个子节点，否则后跟各子节点的存在标志
        if (len <= 255) {
            // Only the first slot is filled in this form, and the flags keep their current values.
            children[0] = (GroupNode2) NodeReader.readNode(cxt, in);
            return this;
        }
        len = len - 255;
        for (int i = 0; i < boolFlags.length; i++) {
            boolFlags[i] = in.readBoolean();
        }
        // Sized to the flag count, so absent slots stay null at their own index.
        Node2[] items = new Node2[boolFlags.length];
        for (int i = 0; i < boolFlags.length; i++) {
            if (boolFlags[i]) {
                items[i] = (GroupNode2) NodeReader.readNode(cxt, in);
            }
        }
        setChildren(items);
        return this;
    }

    /**
     * A null argument leaves children unchanged. System.arraycopy checks each element, so a
     * non-null entry that is not a GroupNode2 throws ArrayStoreException, while nulls copy
     * through.
     */
    private void setChildren(Node2[] a) {
        if (a != null) {
            GroupNode2[] n = new GroupNode2[a.length];
            System.arraycopy(a, 0, n, 0, a.length);
            children = n;
        }
    }

    /**
     * 创建视图组件
     * @param nb 文档数据
     * @return 视图组件
     */
    @Override
    public ViewItem createView(DoorData nb) {
        ShortPairBuffer buf = EquationUtil.resolveAttrTable(nb.getBinder().getContext(), nb).getPairBuffer();
        buf.putObject(94, data, 536870970);
        byte[] data1 = new byte[boolFlags.length];
        for (int i = 0; i < boolFlags.length; i++) {
            if (boolFlags[i]) {
                data1[i] = 1;
            } else {
                data1[i] = 0;
            }
        }
        buf.putObject(93, data1, 536870970);
        buf.putPair(-81, 0);
        int des = buf.flushTo(268435504,-1);
        GroupNode b = new GroupNode(nb, 5, des);
        ContainerNode[] nc = new ContainerNode[children.length];
        for (int i = 0; i < children.length; i++) {
            GroupNode2 boolFlag = (GroupNode2) childAt(i);
            if (boolFlag != null) {
                nc[i] = (ContainerNode) boolFlag.createView(nb);
            }
        }
        b.setChildren(nc);
        return b;
    }
}
