package app.format2;

import java.awt.Color;

/**
 * 文字表格的边框样式：上、左、下、右四条外框，内部横线与竖线，以及两条斜线。
 * 每条线有线型（小于 0 为无线）、线宽（磅）与颜色（null 为自动色）。
 * 另有各线的主题色序号、表格的填充与阴影。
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

	/**
	 * 各条线的主题色：调色板中的颜色序号（-1 为未用主题色）。
	 * 绘制时先按序号从调色板取色，取不到时用上面的 Color 字段。
	 */
	public int topColorIndex = -1;
	public int leftColorIndex = -1;
	public int bottomColorIndex = -1;
	public int rightColorIndex = -1;
	public int insideHColorIndex = -1;
	public int insideVColorIndex = -1;
	public int diagDownColorIndex = -1;
	public int diagUpColorIndex = -1;

	/** 填充：填充样式（小于 0 为无填充）、颜色与透明度 */
	public int fillStyle = NONE;
	public Color fillColor;
	public float fillTransparency = 0.5F;

	/** 阴影：阴影样式（小于 0 为无阴影）、颜色与宽度（磅） */
	public int shadowStyle = NONE;
	public Color shadowColor;
	public float shadowWidth = DEFAULT_WIDTH;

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
