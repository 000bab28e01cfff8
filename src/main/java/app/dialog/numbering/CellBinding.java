package app.dialog.numbering;

import emo.system.AppContext2;

import app.doc.util.TextEditor;

/**
 * 单元格数据对象接口
 */
public interface CellBinding {

    /**
     * 获取绘制属性参数
     */
    public AppContext2 getStyle();

    /**
     * 获取编辑器对象
     */
    public TextEditor getFormat();

    /**
     * 数据操作类的引用
     */
    public Object getValue();

    /**
     * 提供外层项目读取格子信息
     */
    public Object read(long[] paras);

    /**
     * 项目写入信息
     */
    public void write(Object obj);

    /**
     * 项目写入信息
     */
    public void writeTo(Object obj, long[] paras);

    /**
     * 需要刷新所有属性
     */
    public void reset();

}
