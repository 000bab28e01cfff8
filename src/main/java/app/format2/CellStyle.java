package app.format2;

import java.awt.Color;

/**
 * 文字表格的边框样式：上、左、下、右四条外框，内部横线与竖线，以及两条斜线。
 * 每条线有线型（小于 0 为无线）、线宽（磅）与颜色（null 为自动色）。
 * 边框预设与边框对话框直接读写这些字段；clone 得到一份可单独修改的副本。
 */
public class CellStyle implements Cloneable {

	/** 无线的线型 */
	public static final int NONE = -1;

	/** 默认线宽（磅） */
	public static final float DEFAULT_WIDTH = 0.5F;

	/** 上边框 */
	public int topStyle = NONE;
	public float topWidth = DEFAULT_WIDTH;
	public Color topColor;

	/** 左边框 */
	public int leftStyle = NONE;
	public float leftWidth = DEFAULT_WIDTH;
	public Color leftColor;

	/** 下边框 */
	public int bottomStyle = NONE;
	public float bottomWidth = DEFAULT_WIDTH;
	public Color bottomColor;

	/** 右边框 */
	public int rightStyle = NONE;
	public float rightWidth = DEFAULT_WIDTH;
	public Color rightColor;

	/** 内部横线 */
	public int insideHStyle = NONE;
	public float insideHWidth = DEFAULT_WIDTH;
	public Color insideHColor;

	/** 内部竖线 */
	public int insideVStyle = NONE;
	public float insideVWidth = DEFAULT_WIDTH;
	public Color insideVColor;

	/** 左上到右下的斜线 */
	public int diagDownStyle = NONE;
	public float diagDownWidth = DEFAULT_WIDTH;
	public Color diagDownColor;

	/** 左下到右上的斜线 */
	public int diagUpStyle = NONE;
	public float diagUpWidth = DEFAULT_WIDTH;
	public Color diagUpColor;

	public CellStyle() {
	}

	@Override
	public Object clone() {
		try {
			// 字段都是基本类型或不可变的 Color，浅复制即独立副本
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
