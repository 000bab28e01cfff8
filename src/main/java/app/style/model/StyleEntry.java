/*
 * Holds one style entry: a start row/lib position, numeric and flag settings, two EffectStyle
 * objects and an optional color reference. The constructor marks the text style as inheriting,
 * copy makes a deep duplicate, and dispose drops the references.
 */
package app.style.model;

import app.attrs.AttributeSet2;

/**
 * 样式条目
 */
public class StyleEntry {
	public int startRow;
	public int startLib;
	public EffectStyle textStyle;
	
	/**
	 * 风格索引。
	 */
	public int index = -1;

	/**
	 * 权。
	 */
	public int weight;

	/**
	 * 大小。
	 */
	public int size;

	/**
	 * 间距。
	 */
	public int spacing;

	/**
	 * 偏移。
	 */
	public int offset;

	/**
	 * 可视标识。
	 */
	public boolean visible = true;

	/**
	 * 加粗标识。
	 */
	public boolean bold;

	/**
	 * 激活标识。
	 */
	public boolean enabled = true;

	/**
	 * 字体风格。
	 */
	public EffectStyle fontStyle;

	/**
	 * 颜色引用。
	 */
	public AttributeSet2 colorRef;
	
	/**
	 * The text style inherits fill color, line color, alpha and weight, with its indexes set to -2
	 * instead of EffectStyle's starting -1, and both fill and line are flagged as present. The
	 * font style inherits size and font.
	 */
	public StyleEntry(Object att) {
		textStyle = new EffectStyle(att);
		fontStyle = new EffectStyle(att);
		
		// 缺省继承内容
		textStyle.inheritFillColor = true;
		textStyle.fillColorIndex = -2;
		textStyle.inheritLineColor = true;
		textStyle.lineColorIndex = -2;
		textStyle.inheritAlpha = true;
		textStyle.alphaIndex = -2;
		textStyle.inheritWeight = true;
		textStyle.weightIndex = -2;
		textStyle.hasFill = true;
		textStyle.fillIndex = -2;
		textStyle.hasLine = true;
		textStyle.lineIndex = -2;
		
		fontStyle.inheritSize = true;
		fontStyle.inheritFont = true;
	}
	
	/**
	 * The styles built by the constructor are replaced with clones of this entry's, so the copy
	 * shares no style object with the original. colorRef is cloned only when set.
	 */
	public StyleEntry copy(Object attributes) {
		StyleEntry result = new StyleEntry(attributes);
		result.startRow = startRow;
		result.startLib = startLib;
		result.textStyle = (EffectStyle) textStyle.clone();
		result.index = index;
		result.weight = weight;
		result.size = size;
		result.spacing = spacing;
		result.offset = offset;
		result.visible = visible;
		result.bold = bold;
		result.enabled = enabled;
		result.fontStyle = (EffectStyle) fontStyle.clone();
		
		if (colorRef != null)
			result.colorRef = (AttributeSet2)colorRef.clone();
		
		return result;
	}
	
	/**
	 * After dispose, copy throws NullPointerException because textStyle is null.
	 */
	public void dispose() {
		textStyle = null;
		fontStyle = null;
		colorRef = null;
	}
}
