package app.chart.node;

/**
 * 树结构访问接口
 */
public interface TreeAccess {

    /**
     * 根据位置获取子节点索引
     * @param pos 位置
     * @return 子节点索引
     */
    public int indexAt(int pos);

    /**
     * 获取指定索引的子节点
     * @param index 索引
     * @return 子节点
     */
    public Node2 childAt(int index);

    /**
     * 根据键获取属性值
     * @param mh 属性键
     * @return 属性值
     */
    public short getAttr(short mh);

}
