/*
 * Holds one data point's value and its queue index, which stays -1 until set.
 */
package chart.render;

public class DataPoint {
	/** 在队列中的索引 */
	protected int index = -1;
	/** 数据点的值 */
	protected double value = 0;
	/** 构造器 */
	public DataPoint(){

	}
}
