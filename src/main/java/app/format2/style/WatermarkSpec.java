/*
 * Describes a page watermark, set once in the constructor. It is either text drawn in a font and
 * colour, level or at 45 degrees, or a picture given by its path. A picture watermark keeps the
 * text to draw when the picture cannot be had.
 */
package app.format2.style;

import java.awt.Color;

/**
 * 页面水印：以某字体、颜色画出的文字，水平或斜式（45°）；也可以是一张图片，图片取不到时改画文字。
 * 字体、颜色与角度对应水印对话框交回的文字水印各项。
 */
public class WatermarkSpec {

	/** 水印文字 */
	private String text;

	/** 字体名 */
	private String fontName;

	/** 文字颜色 */
	private Color color;

	/** 是否斜式（从左下到右上）；否则水平 */
	private boolean diagonal;

	/** 图片水印的图片路径；文字水印为 null */
	private String picturePath;

	/** 文字水印 */
	public WatermarkSpec(String text, String fontName, Color color, boolean diagonal) {
		// A null picture path is what makes this a text watermark.
		this(text, fontName, color, diagonal, null);
	}

	/** 图片水印；图片取不到时画出所给的文字 */
	public WatermarkSpec(String text, String fontName, Color color, boolean diagonal, String picturePath) {
		this.text = text;
		this.fontName = fontName;
		this.color = color;
		this.diagonal = diagonal;
		this.picturePath = picturePath;
	}

	public String getText() {
		return text;
	}

	public String getFontName() {
		return fontName;
	}

	public Color getColor() {
		return color;
	}

	public boolean isDiagonal() {
		return diagonal;
	}

	/** 是否图片水印 */
	public boolean usesPicture() {
		// Only the path decides: any non-null path counts as a picture, even one that cannot be
		// loaded.
		return picturePath != null;
	}

	public String getPicturePath() {
		return picturePath;
	}
}
