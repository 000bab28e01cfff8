/*
 * Holds a row number and an ordered array of ids; getValues, getIds and getItems all return that
 * one array, so changes through any of them show in the others.
 */
package emo.doors;

/**
 * 一列对象的编号：编号指向文档中某一行（如第 49 行，图表上的对象）的列。
 * 图表把它作为一个单元存入第 95 行，记下对象的层次顺序。
 */
public class ObjectList {
    /** 编号所指的行 */
    private final int row;

    /** 按顺序排列的编号；可为 null */
    private int[] values;

    /**
     * The array is stored as given, not copied, so later edits by the caller show through here.
     */
    public ObjectList(int row, int[] values) {
        this.row = row;
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int[] getIds() {
        return values;
    }

    public int[] getItems() {
        return values;
    }
}
