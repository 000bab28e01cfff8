/*
 * Describes the borders, fill and shadow of a text table, plus several other line sets, as public
 * fields that presets and dialogs read and write directly. Every line style starts at NONE (-1),
 * every width at DEFAULT_WIDTH (0.5 pt), every colour at null and every palette index at -1. clear
 * rebuilds those start values by copying each instance field from a freshly constructed instance,
 * so the field initializers are the only place defaults are defined. clone returns a shallow copy,
 * which is independent because the fields hold primitives and immutable Color objects.
 */
package app.format2;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
	/**
	 * The width starts at 0.5 pt even while the side has no line, so setting only topStyle leaves
	 * a 0.5 pt width with it.
	 */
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
	/**
	 * Starts at 0.5, and clear restores 0.5, not 0.
	 */
	public float fillTransparency = 0.5F;

	/** 阴影：阴影样式（小于 0 为无阴影）、颜色与宽度（磅） */
	public int shadowStyle = NONE;
	public Color shadowColor;
	public float shadowWidth = DEFAULT_WIDTH;

	/**
	 * 表格样式的多重边框：第一至第四条边框线的线型、线宽与颜色。
	 * 表格样式预设（applyStyle2 一类）与缓存的版式引擎读写这些字段，与上面的各边字段并存。
	 */
	public int firstBorderStyle = NONE;
	public float firstBorderWidth = DEFAULT_WIDTH;
	public Color firstBorderColor;
	public int secondBorderStyle = NONE;
	public float secondBorderWidth = DEFAULT_WIDTH;
	public Color secondBorderColor;
	public int thirdBorderStyle = NONE;
	public float thirdBorderWidth = DEFAULT_WIDTH;
	public Color thirdBorderColor;
	public int fourthBorderStyle = NONE;
	public float fourthBorderWidth = DEFAULT_WIDTH;
	public Color fourthBorderColor;

	/** 单条线（含线的类型）、交替线，以及主、次、第三条线 */
	public int lineStyle = NONE;
	public int lineType = NONE;
	public float lineWidth = DEFAULT_WIDTH;
	public Color lineColor;
	public int altStyle = NONE;
	public float altWidth = DEFAULT_WIDTH;
	public Color altColor;
	public int primaryLineStyle = NONE;
	public float primaryLineWidth = DEFAULT_WIDTH;
	public Color primaryLineColor;
	public int secondaryLineStyle = NONE;
	public float secondaryLineWidth = DEFAULT_WIDTH;
	public Color secondaryLineColor;
	public int tertiaryLineStyle = NONE;
	public float tertiaryLineWidth = DEFAULT_WIDTH;
	public Color tertiaryLineColor;

	/** 各边的线类型（-1 为无线） */
	public int topType = NONE;
	public int leftType = NONE;
	public int bottomType = NONE;
	public int rightType = NONE;

	/** 各边的图案序号（-1 为未设）与边框种类 */
	public int topPattern = -1;
	public int leftPattern = -1;
	public int bottomPattern = -1;
	public int rightPattern = -1;
	public int topKind = NONE;
	public int leftKind = NONE;
	public int bottomKind = NONE;
	public int rightKind = NONE;

	/** 内部横线、竖线与两条斜线的图案序号 */
	public int innerHorizontalPattern = -1;
	public int innerVerticalPattern = -1;
	public int diagonalDownPattern = -1;
	public int diagonalUpPattern = -1;

	/** 单元格各边的线（线型、颜色、线宽），单元格格式与工作表默认样式之间互相复制 */
	public int topLineStyle = NONE;
	public float topLineWidth = DEFAULT_WIDTH;
	public Color topLineColor;
	public int leftLineStyle = NONE;
	public float leftLineWidth = DEFAULT_WIDTH;
	public Color leftLineColor;
	public int bottomLineStyle = NONE;
	public float bottomLineWidth = DEFAULT_WIDTH;
	public Color bottomLineColor;
	public int rightLineStyle = NONE;
	public float rightLineWidth = DEFAULT_WIDTH;
	public Color rightLineColor;

	/** 单元格的斜线与反斜线：类型、线型、线宽、颜色与主题色序号 */
	public int diagonalType = NONE;
	public int diagonalStyle = NONE;
	public float diagonalWidth = DEFAULT_WIDTH;
	public Color diagonalColor;
	public int diagonalColorIndex = -1;
	public int antiDiagonalType = NONE;
	public float antiDiagonalWidth = DEFAULT_WIDTH;
	public Color antiDiagonalColor;
	public int antiDiagonalColorIndex = -1;

	/** 内部线、外框线与交叉线 */
	public int innerStyle = NONE;
	public float innerWidth = DEFAULT_WIDTH;
	public Color innerColor;
	public int innerColorIndex = -1;
	public int outerStyle = NONE;
	public float outerWidth = DEFAULT_WIDTH;
	public Color outerColor;
	public int crossStyle = NONE;
	public float crossWidth = DEFAULT_WIDTH;

	/** 填充与阴影的主题色序号（-1 为未用主题色） */
	public int fillColorIndex = -1;
	public int shadowColorIndex = -1;

	/** 默认的横线、竖线（H、V）以及 A、B 两组线的线型与线宽 */
	public int defaultHStyle = NONE;
	public float defaultHWidth = DEFAULT_WIDTH;
	public int defaultVStyle = NONE;
	public float defaultVWidth = DEFAULT_WIDTH;
	public int defaultStyleA = NONE;
	public float defaultWidthA = DEFAULT_WIDTH;
	public int defaultStyleB = NONE;
	public float defaultWidthB = DEFAULT_WIDTH;

	/** 横线、竖线、旋转线与缩进线（线型、线宽、颜色） */
	public int hStyle = NONE;
	public float hWidth = DEFAULT_WIDTH;
	public Color hColor;
	public int vStyle = NONE;
	public float vWidth = DEFAULT_WIDTH;
	public Color vColor;
	public int rotation = NONE;
	public float rotationWidth = DEFAULT_WIDTH;
	public Color rotationColor;
	public int indent = NONE;
	public float indentWidth = DEFAULT_WIDTH;
	public Color indentColor;

	/** 整体边框：类型、线宽、颜色与四边线型 */
	public int borderType = NONE;
	public float borderWidth = DEFAULT_WIDTH;
	public Color borderColor;
	public int borderTop = NONE;
	public int borderLeft = NONE;
	public int borderRight = NONE;
	public int borderBottom = NONE;
	/** 边框的设置方式 */
	public int borderMode;

	/** 表格样式应用时的字体样式、字号、对齐、隐藏与阴影属性（-2 为不改变） */
	public int fontStyle;
	/**
	 * Like the spacing fields below, these have no initializer, so they start at 0 and clear
	 * returns them to 0.
	 */
	public int sizeAttr;
	public int alignAttr;
	public int hiddenAttr;
	public int shadowAttr;

	/** 行距：默认、段前、段后、下方、上方的行距方式与大小（磅） */
	public int defaultKind;
	public float defaultSize;
	public int leadingKind;
	public float leadingSize;
	public int trailingKind;
	public float trailingSize;
	public int lowerKind;
	public float lowerSize;
	public int upperKind;
	public float upperSize;

	/**
	 * clear builds its blank instance with this constructor, so a new constructor must not change
	 * the initial field values.
	 */
	public CellStyle() {
	}

	/** 把全部字段恢复为新建时的值：各线无线、默认线宽、自动色、未用主题色，无填充与阴影 */
	public void clear() {
		// A new instance supplies the start values. A field added later with an initializer is
		// therefore reset correctly without touching this method.
		CellStyle blank = new CellStyle();
		// getDeclaredFields returns only fields declared in this class. On a subclass instance,
		// the subclass's own fields are left as they are.
		for (Field f : CellStyle.class.getDeclaredFields()) {
			// Static constants such as NONE and DEFAULT_WIDTH are skipped; reflection cannot write
			// a static final field.
			if (!Modifier.isStatic(f.getModifiers())) {
				try {
					// The fields are public, so no setAccessible is needed. Colour references are
					// shared with the blank instance, which is harmless because java.awt.Color is
					// immutable.
					f.set(this, f.get(blank));
				} catch (IllegalAccessException e) {
					// Not expected with public fields; turned into an error so clear declares no
					// checked exception.
					throw new InternalError(e);
				}
			}
		}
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
