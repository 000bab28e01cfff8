/*
 * Pairs an int count with a float array and converts the pair into a GeometryData.
 */
package app.chart.node;

import app.doc.group.GeometryData;

/**
 * 带大小的数据类
 */
public class SizedData {
    public int count;
    public float[] values;

    /**
     * Package-private; leaves count at 0 and values null until the fields are set directly.
     */
    SizedData() {
    }

    /**
     * 构造函数
     * @param count 计数
     * @param values 值数组
     */
    public SizedData(int count, float[] values) {
        this.count = count;
        this.values = values;
    }

    /**
     * Builds a new GeometryData from the current field values on every call.
     */
    public GeometryData toData() {
        return new GeometryData(count, values);
    }
}
