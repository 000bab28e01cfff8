/*
 * Describes a named table through its metadata: a name, title, comment, formula, unit, prefix,
 * suffix and description, row and column counts, a range and an owner range, and lock, visibility,
 * hidden and order states. Most members only read. The setters cover the name, row count, range,
 * lock, visible and hidden states, order and description. There is no setter for the column count,
 * key or index.
 */
package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

public abstract interface SheetInfo {

    /**
     * 获取模型特有数据
     */
    Object getData();

    /**
     * 获取表格的额外信息
     */
    Object getExtra();

    /**
     * 获取表格名称
     */
    String getName();

    /**
     * 获取标题
     *
     * @return 返回标题
     */
    String getTitle();

    /**
     * 获取注释内容
     */
    String getComment();

    /**
     * 获取公式
     */
    String getFormula();

    /**
     * 获取单位字符串
     *
     * @return 单位字符串
     */
    String getUnit();

    /**
     * 获取前缀
     */
    String getPrefix();

    /**
     * 获取后缀
     */
    String getSuffix();

    /**
     * 设置表格名称
     */
    void setName(String name);

    /**
     * 获取文档行数
     */
    int getRowCount();

    /**
     * 设置行数
     */
    void setRowCount(int row);

    /**
     * 获取列数
     */
    int getColumnCount();

    /**
     * 获得范围
     */
    CellRange getDoorRange();

    /**
     * Pairs with getDoorRange; getDoorOwner has no setter here.
     */
    void setDoorRange(CellRange range);

    /**
     * 获取主人信息
     */
    CellRange getDoorOwner();

    /**
     * 是否锁定
     */
    boolean isLocked();

    /**
     * 设置锁定状态
     */
    void setLocked(boolean b);

    /**
     * 设置可见性
     */
    void setVisible(boolean b);

    /**
     * 是否可见
     */
    boolean isVisible();

    /**
     * 设置是否隐藏
     */
    void setHidden(boolean b);

    /**
     * 隐藏
     */
    boolean isHidden();

    /**
     * 设置表格顺序
     */
    void setOrder(int order);

    /**
     * 获取表格顺序
     */
    int getOrder();

    /**
     * 设置表格描述文本
     */
    void setDescription(String description);

    /**
     * 获取表格描述文本
     */
    String getDescription();

    /**
     * getKey, getIndex and getName identify the table in three ways, and only the name can be set
     * through this interface.
     */
    String getKey();

    /**
     * Takes the range to describe, so the text can differ from range to range.
     */
    String getTextFor(CellRange range);

    int getIndex();
}
