package app.style.model;

import app.format2.CellStyle2;

import java.awt.Color;

/**
 * 效果风格
 */
public class EffectStyle extends CellStyle2 {
	public
	EffectStyle(Object option) {
		super(option);
	}
	
	public boolean hasFill;
	public int fillIndex = -1;
	public float fillAlpha;
	public Color fillColor;

	public boolean hasLine;
	public int lineIndex = -1;
	public float lineWidth;
	public Color lineColor;

	/** Whether the style takes each value from the style it is based on instead of its own. */
	public boolean inheritFillColor, inheritLineColor, inheritAlpha, inheritWeight, inheritSize, inheritFont;
	public int lineColorIndex = -1;
	public int alphaIndex = -1;
	public int weightIndex = -1;

	/**
	 * Fill fields are cleared only when hasFill is true, and line fields only when hasLine is
	 * true. A set fillColor with hasFill false survives reset.
	 */
	@Override
	public EffectStyle reset() {
		super.reset();
		if (hasFill) {
			hasFill = false;
			fillIndex = -1;
			fillAlpha = 0;
			fillColor = null;
		}
		if (hasLine) {
			hasLine = false;
			lineIndex = -1;
			lineWidth = 0;
			lineColor = null;
		}
		return this;
	}
}
