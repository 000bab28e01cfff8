package svg.render;

import java.awt.Font;

/**
 * A text element of an SVG document with its style. Either one string (text) or one string per
 * tspan line (texts) is held. xs, when given, holds one x per character of text or one x per line
 * of texts; ys holds the y of the text, or one y per line.
 */
public class SvgText {
	private SvgStyle style;
	private String text;
	private String[] texts;
	private float[] xs;
	private float[] ys;

	public SvgText(SvgStyle style, String text, String[] texts, float[] xs, float[] ys) {
		this.style = style;
		this.text = text;
		this.texts = texts;
		this.xs = xs;
		this.ys = ys;
	}

	public SvgStyle getStyle() {
		return style;
	}

	public String getText() {
		return text;
	}

	public String[] getTexts() {
		return texts;
	}

	public float[] getXs() {
		return xs;
	}

	public float[] getYs() {
		return ys;
	}

	/**
	 * 字重转换为字体样式：bold或不小于600的数值为粗体，其余为常规。
	 */
	public int toFontStyle(String fontWeight) {
		if (fontWeight == null) return Font.PLAIN;
		String w = fontWeight.trim();
		if (SvgConstants.FONT_WEIGHT_BOLD.equalsIgnoreCase(w) || "bolder".equalsIgnoreCase(w)) {
			return Font.BOLD;
		}
		try {
			return Integer.parseInt(w) >= 600 ? Font.BOLD : Font.PLAIN;
		} catch (NumberFormatException e) {
			return Font.PLAIN;
		}
	}
}
