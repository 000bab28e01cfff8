/*
 * Caches what a chart redraw needs: fill paints by insertion order, paints keyed by cell row and
 * column, preview panels, the image data and the finished image, plus flags for pending reset,
 * enabled and shown. reset() empties the caches but keeps them usable, while release() also asks
 * each preview panel to release its chart and sets the collections to null; addPaint, putPaint and
 * reset recreate them on demand.
 */
package chart.render;

import app.shape.edit.ImageBuffer;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartPreviewPanel;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/* 定义了用于渲染图形模式的类 */
public class ChartRenderState {
	private ChartControl chartModel;
	private boolean resetPending = true;
	private boolean enabled = true;
	private boolean shown = true;

	//缓存的渐变填充别画笔
	private ArrayList paints = new ArrayList();
	private HashMap paintMap = new HashMap();
	private Vector nodes = new Vector();

	//缓存的生成图形所需的数据
	private ImageBuffer state;

	//缓存的渲染图像
	private BufferedImage image;

	//初始化
	public ChartRenderState(ChartControl chartModel) {
		this.chartModel = chartModel;
	}

	/** 当Item类型发生改变时，重置所有的缓存 */
	public void reset() {
		if (paints != null) {
			paints.clear();
		} else {
			paints = new ArrayList();
		}

		if (paintMap != null) {
			paintMap.clear();
		} else {
			paintMap = new HashMap();
		}

		if (nodes != null) {
			nodes.clear();
		} else {
			nodes = new Vector();
		}

		state = null;
		image = null;
	}

	/** 添加渐变或填充样式，且索引号按插入先后 */
	public void addPaint(Paint p) {
		if (paints == null) {
			paints = new ArrayList();
		}
		paints.add(p);
	}

	/** 按索引号获取已缓存的渐变或填充样式 */
	public Paint getPaint(int index) {
		// Any index past the last stored paint yields null rather than an exception, as does a
		// released cache.
		if (paints == null || paints.size() - 1 < index) {
			return null;
		} else {
			return (Paint) paints.get(index);
		}
	}

	/** 缓存渐变样式，指定行索引和列索引的单元格 */
	public void putPaint(int rowIndex, int columnIndex, Paint p) {
	    if (paintMap == null) {
			paintMap = new HashMap();
		}
	    // The key packs row+1 into the upper bits and the column into the lower 16 bits: row 0,
	    // column 3 gives 65539 and row 1, column 0 gives 131072, so keys stay distinct while
	    // columns are below 65536.
	    paintMap.put(((rowIndex + 1) << 16) + columnIndex, p);
	}

	/** 获取指定行索引和列索引的单元格已缓存的渐变样式 */
	public Paint getPaintByKey(int rowIndex, int columnIndex) {
		if (paintMap == null) {
			return null;
		} else {
            return (Paint) paintMap.get(((rowIndex + 1) << 16) + columnIndex);
		}
	}

	/** 添加插图 */
	public void addNodes(Vector v) {
		// Every element must be a ChartPreviewPanel, or the cast throws partway through with
		// earlier elements already added.
		for (Iterator iter = v.iterator(); iter.hasNext();) {
			ChartPreviewPanel node = (ChartPreviewPanel) iter.next();
			nodes.add(node);
		}
	}

	/** 获取插图 */
	public Vector getNodes() {
		// Returns a fresh Vector, so callers can change it without touching the cache.
		Vector v = new Vector();
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			ChartPreviewPanel node = (ChartPreviewPanel) iter.next();
			v.add(node);
		}
		return v;
	}

	/** 缓存生成图形所需的数据 */
	public void setState(ImageBuffer state) {
		this.state = state;
	}

	/** 获取已缓存的生成图形的数据 */
	public ImageBuffer getState() {
		return state;
	}

	/** 设置渲染图片 */
	public void setImage(BufferedImage img) {
		image = img;
	}

	/** 获得已缓存的渲染图片 */
	public BufferedImage getImage() {
		return image;
	}

	/** 返回渲染状态是否发生改变 */
	public boolean getResetPending() {
		return resetPending;
	}

	/** 手动设置渲染状态改变 */
	public void setResetPending(boolean reset) {
		// Passing true empties all caches before raising the flag; passing false only lowers the
		// flag.
		if (reset) {
			reset();
		}
		resetPending = reset;
	}

	/** 获取渲染状态是否有效 */
	public boolean getEnabled() {
		return enabled;
	}

	/** 设置渲染状态是否有效 */
	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	/** 获取是否需要显示渲染状态 */
	public boolean getShown() {
		return shown;
	}

	/** 设置是否需要显示渲染状态 */
	public void setShown(boolean flag) {
		shown = flag;
	}

	/** 释放渲染状态缓存 */
	public void release() {
		if (paints != null) {
			paints.clear();
			paints = null;
		}

		if (paintMap != null) {
			paintMap.clear();
			paintMap = null;
		}

		if (nodes != null) {
			ChartPreviewPanel node = null;
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				node = (ChartPreviewPanel) iter.next();
				node.releaseChart();
			}
			nodes.clear();
			nodes = null;
		}

		state = null;
		image = null;
	}

}
