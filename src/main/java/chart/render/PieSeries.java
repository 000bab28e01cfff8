/*
 * Turns a chart's series values into pie slices and their screen geometry. buildSlices makes one
 * ShapeGroup per item id, and computeSlice fills each group's ArcShape sizes, angle fractions and
 * whole-number percentages. setArcs and layoutHandles place each arc and its six 6×6 handle
 * rectangles. The slices list and percentages table are shared state: buildSlices replaces both,
 * and clear drops the slices again.
 */
package chart.render;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.util.ArrayList;

// 饼图系列
// 这是中间类，真正实例化要用子类。
public abstract class PieSeries extends AbstractCellRenderer {

	/**
	 * List position k holds the group for item id headerSize-1-k, because buildSlices walks the
	 * ids backwards.
	 */
	protected ArrayList slices = new ArrayList();	// 饼的多个扇形,多个扇形是把一个系数列的不同系数分别画成一个饼, 而不是一个饼切成多个部分.
	/**
	 * Indexed by item id position, then value position. Each row sums to 100 after rounding,
	 * unless every value is zero.
	 */
	protected int[][] percentages;
	
	// 设置Arc形状的6个控制点
	// 角度取反后再换算为弧度
	protected void layoutHandles(ArcShape pie, double startRadius,
			double endRadius, double startAngle, double extent) {
		//radian = degree * mathPi / 180
		// startCoor
		double startRadian = - startAngle * Math.PI / 180;	
		float coor0_x = (float) (pie.centerX + startRadius * Math.cos(startRadian)); 
		float coor0_y = (float) (pie.centerY + startRadius * Math.sin(startRadian)); 
		float coor1_x = (float) (pie.centerX + endRadius * Math.cos(startRadian)); 
		float coor1_y = (float) (pie.centerY + endRadius * Math.sin(startRadian)); 
		// endCoor 0  1
		double endRadian = (- startAngle + extent) * Math.PI / 180;	
		float coor2_x = (float) (pie.centerX + startRadius * Math.cos(endRadian)); 
		float coor2_y = (float) (pie.centerY + startRadius * Math.sin(endRadian)); 
		float coor3_x = (float) (pie.centerX + endRadius * Math.cos(endRadian)); 
		float coor3_y = (float) (pie.centerY + endRadius * Math.sin(endRadian)); 
		// midCoor 0  1 
		double midRadian = (- startAngle + extent / 2) * Math.PI / 180;	
		float coor4_x = (float) (pie.centerX + startRadius * Math.cos(midRadian)); 
		float coor4_y = (float) (pie.centerY + startRadius * Math.sin(midRadian)); 
		float coor5_x = (float) (pie.centerX + endRadius * Math.cos(midRadian)); 
		float coor5_y = (float) (pie.centerY + endRadius * Math.sin(midRadian)); 
		// coors
		if (pie.visible) {
			// Order of handles: end-inner, end-outer, mid-outer, start-outer, start-inner,
			// mid-inner. Each Rectangle's top-left corner sits on the computed point.
			pie.rects[0] = new Rectangle((int) coor2_x, (int) coor2_y, 6, 6);
		} else {
			pie.rects[0] = new Rectangle((int) coor2_x, (int) coor2_y, 6, 6);
		}
		pie.rects[1] = new Rectangle((int) coor3_x, (int) coor3_y, 6, 6);
		pie.rects[2] = new Rectangle((int) coor5_x, (int) coor5_y, 6, 6);
		pie.rects[3] = new Rectangle((int) coor1_x, (int) coor1_y, 6, 6);
		pie.rects[4] = new Rectangle((int) coor0_x, (int) coor0_y, 6, 6);
		pie.rects[5] = new Rectangle((int) coor4_x, (int) coor4_y, 6, 6);
	}

	// 设置Arc
	protected void setArcs(ArcShape pie, double innerRadius, double outterRadius,
			double startAngle, double extent) {
		pie.arc.setArcByCenter(pie.centerX, pie.centerY, innerRadius, startAngle,
				extent, Arc2D.PIE); 
		// The label arc covers the same span traced from the far end back, with outterRadius as
		// its radius.
		pie.labelArc.setArcByCenter(pie.centerX, pie.centerY, outterRadius,
				startAngle + extent, -extent, Arc2D.PIE);

	}
	
	// 是否为选中状态
	@Override
	protected boolean isHighlighted() {
		return ChartUtil.isVaryColorsByPoint(chartControl.document,
				chartControl.chartIndex, isDefaultMode(), cellType);
	}

	// 画数据标签, x和y取较小者
	@Override
	public void drawLabels2(Graphics g, boolean printing, int h, float x, float y) {
		// Both coordinates get the smaller value, so labels are placed in a square. For example,
		// x=200 and y=120 pass 120 and 120.
		float xy = x < y ? x : y;
		super.drawLabels2(g,printing,h,xy,xy);
	}
	// 创建各饼状图
	public void buildSlices() {
		if (this.itemIds == null || this.itemIds.length <= 0){
			return;
		}
		int headerSize = itemIds.length;		// 系数(头)个数
		slices = new ArrayList();
		
		if (this.itemCount == 0) {
			super.refresh();
		}
		
		int cnt1 = 0;							// 已创建的饼图数
		percentages = new int[headerSize][];	// 长头名数，一个长头名对应一个饼图
		// An early return here keeps only the groups already added.
		for (int i = headerSize - 1; i >= 0; i--) {
			int maxCount = chartControl.getItemCount();
			if (maxCount == 0) {				// 无该头各值，不绘制饼图
				return;
			}
			// 构造各饼截
			ShapeGroup slice = new ShapeGroup();// 饼图, 在后面的computeSlice方法中初始化
			// computeSlice writes percentages[i], so the table must be allocated before the loop.
			this.computeSlice(i, maxCount, slice);
			slices.add(cnt1, slice);			// 插入第 cnt1 个饼图
			cnt1++;
		}
	}

	// 每个系数（如销售额）创建一个饼图
	// 但是由于这个饼表示一个系数中的多个值, 所以用数组提现
	protected void computeSlice(int headerIdx, int maxCount, ShapeGroup slice) {
		double sum = 0;  // 除法的分母, 所有有效y值的绝对值之和
		double[] x = BorderEditor.createSequence(maxCount); 
		double[] y = chartControl.getValues(itemIds[headerIdx]);
		int yLength = y.length;									// 同一系数x轴上的值个数,即一个饼图由几块组成
		slice.shapes = new ArcShape[yLength];					// 用一个数组表示一个饼图对象(ShapeGroup)的多个块
		percentages[headerIdx] = new int[yLength];				// 当前系数值个数
		int index = 0;			// 找到绝对值最大的y所在数组位置
		double largest = 0;		// 最大的值
		double total = 0;		// 和
		for (int j = 0; j < yLength; j++) {		// 遍历完成后, index为绝对值最大的y所在位置
			slice.shapes[j] = new ArcShape();	// 一个扇形块
			double xVal = x[j];		// y值对应的x轴上的值
			double yVal = y[j];		// y值
			slice.shapes[j].index = j;
			
			// y值有效性判断
			if (Double.isNaN(yVal) || Double.isInfinite(yVal)
					|| yVal == minDistance
					|| xVal == minDistance) {
				// A NaN, an infinite value, or a value equal to minDistance counts as an empty
				// slice.
				yVal = 0;
			} else if (yVal < 0) {
				yVal = -yVal;		// 求绝对值
				sum += yVal;		// 加到和中去
			} else {
				sum += yVal;
			}
			slice.shapes[j].size = yVal;

			total += Math.abs(yVal);// 除法中的分母
			if (Math.abs(yVal) > largest) {
				index = j;			// 绝对值最大的下标
				largest = Math.abs(yVal);		// 绝对值最大的值
			}
		}
		// This flag is true only when every value was zero. In that case every fraction is set to
		// 0 instead of dividing by zero.
		slice.visible = sum == 0;	// sum为0, 表示没有值是非0的
		slice.radius = sum;			// 各值之和
		int sum1 = 0;				// 所有百分比之和
		double[] decimal = new double[yLength]; //	计算百分比的小数部分，方便四舍五入

		for (int i = 0; i < yLength; i++) {
			if (slice.shapes[i].size >= 0) {
				// This is a share of 1, not degrees. For example, values 1 and 3 give 0.25 and
				// 0.75.
				slice.shapes[i].startAngle = slice.visible ? 0 : slice.shapes[i].size
						/ sum;
				slice.shapes[i].sweep = slice.shapes[i].startAngle;
			} else {
				slice.shapes[i].startAngle = 0;
			}

			// 计算各百分比,四舍五入,再把多个百分比加起来
			percentages[headerIdx][i] = (int) Math.floor(Math
					.abs(slice.shapes[i].size)
					/ total * 100);
			decimal[i] = Math.abs(slice.shapes[i].size) / total * 100
					- percentages[headerIdx][i];
			sum1 += percentages[headerIdx][i];
		}

		// Each floor drops less than 1, so rem is smaller than the number of values. With 1, 1, 1:
		// each is 33.33, floored to 33, sum1 is 99, and rem is 1.
		if (sum1 > 0 && sum1 < 100) {	// 各百分比相加不为100，则按小数由大到小依次补足
			int rem = 100 - sum1;		// 余数
			int[] temp = new int[decimal.length];// 序数
			for (int i = 0; i < decimal.length; i++)
				temp[i] = i;
			// Insertion sort by descending fraction, carrying the original indices in temp. The
			// strict > keeps ties in index order, so with 1, 1, 1 index 0 gets the extra point,
			// giving 34, 33, 33.
			for (int i = 1; i < decimal.length; i++) {
				int j = i;
				while (j > 0 && decimal[j] > decimal[j - 1]) { 
					double dtemp = decimal[j - 1];
					decimal[j - 1] = decimal[j];
					decimal[j] = dtemp;
					int itemp = temp[j - 1];
					temp[j - 1] = temp[j];
					temp[j] = itemp;
					j--;
				}
			}
			for (int i = 0; i < rem; i++) {
				percentages[headerIdx][temp[i]]++;
			}
		}
	}

	@Override
	public void clear() {
		// Slices are released before the base clear runs. buildSlices makes a new list, so setting
		// it to null is recovered there.
		releaseSlices();
		super.clear();
	}

	protected void releaseSlices() {
		if (slices != null) {
			int cnt = slices.size();
			for (int k = 0; k < cnt; k++) {
				ShapeGroup slice = (ShapeGroup) slices.get(k);
				slice.clear();
			}
			slices.clear();
			slices = null;
		}
	}
}
