/*
 * Draws a fixed-size preview of a fill Paint or a bitmap, with an optional selection highlight.
 * paintComponent chooses one path: a cached bitmap on mipsel, mips64el and amd64 when
 * TextureGridPanel's shared flag is clear; the paint filled into a rounded rectangle, or split
 * into two, three or four regions set by setGeometry, setSplitCount and setSplitStyle; a plain
 * bitmap; or an empty outline. setPaint and setImage switch between these sources and share the
 * TextureGridPanel flag with the grid. Layout always takes the size last given to setBounds.
 * paintRoundedShape fills or strokes the shapes, with per-corner rounding flags.
 */
package emo.dialog.texture;

import emo.ebeans.EBorder;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import emo.commonkit.image.ImageScaler;
import ui.LayoutMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.border.Border;

//采样显示的大小，负责预览
public class PaintSwatch extends JComponent implements CellComponent{
	protected Paint fillPaint; //图案本身
	/**
	 * Drives all drawing and is the value getMinimumSize, getMaximumSize and getPreferredSize
	 * return; setBounds replaces it.
	 */
	protected Dimension size = new Dimension(UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(25));

	private BufferedImage image;
	private boolean splitMode;
	/**
	 * Region painted in split mode, in component coordinates, set by setGeometry and independent
	 * of the component's bounds.
	 */
	private int x, y, width, height;
	private int splitCount;
	private Rectangle bounds;
	private int splitStyle;
	private boolean selected;
	/**
	 * Decided once from os.arch; only on these architectures does setPaint keep a texture's tile
	 * image for the cached drawing path.
	 */
	private boolean useImageCache;
	private boolean imageLoaded;

	public PaintSwatch(Paint fillPaint){
		this(fillPaint, false);
	}

	public PaintSwatch(Paint fillPaint, boolean splitMode){
		this.fillPaint = fillPaint;
		this.splitMode = splitMode;
		this.image = null;
		setBorder(EBorder.TEXT_BORDER);
		String s = System.getProperty("os.arch");
		this.useImageCache = "mipsel".equalsIgnoreCase(s)
				|| "mips64el".equalsIgnoreCase(s)
				|| "amd64".equalsIgnoreCase(s);
	}
	@Override
	public String getName(){
		return ".P05";
	}

	@Override
	public void setBorder(Border border) {
		// Ignores all borders, so the constructor's TEXT_BORDER and any border a caller sets never
		// take effect.
		return;
	}

	@Override
	public void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics;
		UI2019 uiUtils = UI2019.get(g, true);

		if (fillPaint != null){
			if (useImageCache && this.image != null && this.imageLoaded && !TextureGridPanel.isPatternsCreated()) {
				// Integer arithmetic: with DPIAdjust returning its argument and a height of 25, h
				// is 21, so a 32x21 image gives w = 21 / 21 * 32 = 32, centred at x = 0. An image
				// under 21 pixels tall gives w = 0.
				int w = this.image.getHeight() / (size.height - UIConstants.DPIAdjust(4)) * this.image.getWidth();
				int h = size.height - UIConstants.DPIAdjust(4);
				g.drawImage(this.image, (size.width - w) / 2, 2, w, h, this);
			} else {
				try{
					g.setPaint(fillPaint);
					if (splitMode){
						if (bounds == null){
							if (splitCount > 1 && splitStyle != 2){
								// Created once and then reused; each split branch below needs the
								// same conditions, so bounds is set whenever they use it.
								bounds = new Rectangle(x, y, width, height);
							}
						}
						// Two regions stacked top and bottom; with odd heights each half is height
						// / 2, so a height of 25 gives two 12-pixel bands.
						if (splitCount == 2 && splitStyle != 2){
							bounds.x = x;
							bounds.y = y;
							bounds.width = width;
							bounds.height = height / 2;
							// Gradients are re-anchored in place, while a texture is rebuilt so
							// its tiles start at the region's corner; fillPaint keeps the last
							// rebuilt paint.
							if (fillPaint instanceof GradientFillPaint){
								((GradientFillPaint)fillPaint).setBounds(bounds);
							}else if (fillPaint instanceof TexturePaint){
								fillPaint = new TexturePaint(((TexturePaint)fillPaint).getImage(), bounds);
							}
							this.paintRoundedShape((Graphics2D)g, x, y, width, height / 2, 0, 0x0, 0);
							bounds.x = x;
							bounds.y = y + height / 2;
							bounds.width = width;
							bounds.height = height / 2;
							if (fillPaint instanceof GradientFillPaint){
								((GradientFillPaint)fillPaint).setBounds(bounds);
							}else if (fillPaint instanceof TexturePaint){
								fillPaint = new TexturePaint(((TexturePaint)fillPaint).getImage(), bounds);
								g.setPaint(fillPaint);
							}
							this.paintRoundedShape((Graphics2D)g, x, y + height / 2, width, height / 2, 0, 0x0, 0);
						}else if (splitCount == 3 && splitStyle != 2){
							bounds.x = x;
							bounds.y = y;
							bounds.width = width / 2;
							bounds.height = height;
							if (fillPaint instanceof GradientFillPaint){
								((GradientFillPaint)fillPaint).setBounds(bounds);
							}else if (fillPaint instanceof TexturePaint){
								fillPaint = new TexturePaint(((TexturePaint)fillPaint).getImage(), bounds);
								g.setPaint(fillPaint);
							}
							this.paintRoundedShape((Graphics2D)g, x, y, width / 2, height, 0, 0x0, 0);
							bounds.x = x + width / 2;
							bounds.y = y;
							bounds.width = width / 2;
							bounds.height = height;
							if (fillPaint instanceof GradientFillPaint){
								((GradientFillPaint)fillPaint).setBounds(bounds);
							}else if (fillPaint instanceof TexturePaint){
								fillPaint = new TexturePaint(((TexturePaint)fillPaint).getImage(), bounds);
								g.setPaint(fillPaint);
							}
							this.paintRoundedShape((Graphics2D)g, x + width / 2, y, width / 2, height, 0, 0x0, 0);
						}else if (splitCount == 4 && splitStyle != 2){
							bounds.x = x;
							bounds.y = y;
							bounds.width = width / 2;
							bounds.height = height / 2;
							if (fillPaint instanceof GradientFillPaint){
								((GradientFillPaint)fillPaint).setBounds(bounds);
							}else if (fillPaint instanceof TexturePaint){
								fillPaint = new TexturePaint(((TexturePaint)fillPaint).getImage(), bounds);
								g.setPaint(fillPaint);
							}
							this.paintRoundedShape((Graphics2D)g, x, y, width / 2, height / 2, 0, 0x0, 0);
							bounds.x = x + width / 2;
							bounds.y = y;
							bounds.width = width / 2;
							bounds.height = height / 2;
							if (fillPaint instanceof GradientFillPaint){
								((GradientFillPaint)fillPaint).setBounds(bounds);
							}else if (fillPaint instanceof TexturePaint){
								fillPaint = new TexturePaint(((TexturePaint)fillPaint).getImage(), bounds);
								g.setPaint(fillPaint);
							}
							this.paintRoundedShape((Graphics2D)g, x + width / 2, y, width / 2, height / 2, 0, 0x0, 0);
							bounds.x = x;
							bounds.y = y + height / 2;
							bounds.width = width / 2;
							bounds.height = height / 2;
							if (fillPaint instanceof GradientFillPaint){
								((GradientFillPaint)fillPaint).setBounds(bounds);
							}else if (fillPaint instanceof TexturePaint){
								fillPaint = new TexturePaint(((TexturePaint)fillPaint).getImage(), bounds);
								g.setPaint(fillPaint);
							}
							this.paintRoundedShape((Graphics2D)g, x, y + height / 2, width / 2, height / 2, 0, 0x0, 0);
							bounds.x = x + width / 2;
							bounds.y = y + height / 2;
							bounds.width = width / 2;
							bounds.height = height / 2;
							if (fillPaint instanceof GradientFillPaint){
								((GradientFillPaint)fillPaint).setBounds(bounds);
							}else if (fillPaint instanceof TexturePaint){
								fillPaint = new TexturePaint(((TexturePaint)fillPaint).getImage(), bounds);
								g.setPaint(fillPaint);
							}
							this.paintRoundedShape((Graphics2D)g, x + width / 2, y + height / 2, width / 2, height / 2, 0, 0x0, 0);
						}else{
							// Any other count, or split style 2, fills the whole geometry region
							// once.
							this.paintRoundedShape((Graphics2D)g, x, y, width, height, 0, 0x0, 0);
						}
					}else{
						// Narrow swatches get a 2-unit corner radius and wider ones 8. The fill is
						// inset one pixel, then the same rectangle is traced in grey b6b6b6.
						if (size.width < LayoutMetrics.narrowWidth){
							this.paintRoundedShape((Graphics2D)g, 1, 1, size.width - UIConstants.DPIAdjust(2), size.height - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), 0x0, 0);
							uiUtils.rect(1, 1, size.width - UIConstants.DPIAdjust(2), size.height - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), 0x0, new Color(0xb6b6b6), UIConstants.DPIAdjust(1));
						}else{
							this.paintRoundedShape((Graphics2D)g, 1, 1, size.width - UIConstants.DPIAdjust(2), size.height - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(8), 0x0, 0);
							uiUtils.rect(1, 1, size.width - UIConstants.DPIAdjust(2), size.height - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(8), 0x0, new Color(0xb6b6b6), UIConstants.DPIAdjust(1));
						}
					}
				}catch (Exception e){
				}
			}
		} else if (this.image != null) {
			try {
				// A bitmap from setImage is stretched to the full component size.
				g.drawImage(this.image, 0, 0, size.width, size.height, this);
			} catch (Exception e) {
			}
		} else if (fillPaint == null){
			uiUtils.rect(1, 1, size.width - UIConstants.DPIAdjust(2), size.height - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(8), 0x0, UIConstants.C2019_GENERAL_BORDER, UIConstants.DPIAdjust(1)); //空白图案
		}

		if (selected){
			// Solid or empty swatches get two nested outlines, orange outside and pale yellow
			// inside; textures and gradients get an outline plus a translucent fill at alpha 80 of
			// 255.
			if (fillPaint == null || fillPaint instanceof Color){
				uiUtils.rect(1, 1, size.width - UIConstants.DPIAdjust(2), size.height - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), 0x0, new Color(0xffa800), UIConstants.DPIAdjust(1));
				uiUtils.rect(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), size.width - UIConstants.DPIAdjust(4), size.height - UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(2), 0x0, new Color(0xffe294), UIConstants.DPIAdjust(1));
			}else if (fillPaint instanceof TexturePaint || fillPaint instanceof GradientFillPaint){
				uiUtils.rect(0, 0, size.width, size.height, UIConstants.DPIAdjust(4), 0x0, UIConstants.C2019_SELECTED, UIConstants.DPIAdjust(1));
				Color alphaColor = UIConstants.C2022_SELECTED;
				alphaColor = new Color(alphaColor.getRed(), alphaColor.getGreen(), alphaColor.getBlue(), 80);
				uiUtils.rect(0, 0, size.width, size.height, UIConstants.DPIAdjust(4), 0x0, alphaColor, 0);
			}
		}
	}

	public void setImage(BufferedImage image) {
		// Scaled to the current bounds, so the component should already be laid out. Clearing
		// fillPaint sends painting to the plain-bitmap branch.
		this.image = ImageScaler.scaleImage(image, getBounds().width, getBounds().height);
		this.fillPaint = null;
		this.imageLoaded = true;
		// Clears the flag shared with TextureGridPanel, which the cached path needs before it will
		// draw.
		TextureGridPanel.setPatternsCreated(false);
		repaint();
	}

	public void setPaint(final Paint paint){
		this.fillPaint = paint;
		// Only a texture's tile image is cached; solid colours, gradients and null clear it, and
		// imageLoaded mirrors whether an image is held.
		if (useImageCache && paint != null && paint instanceof TexturePaint) {
			this.image = ((TexturePaint)paint).getImage();
		} else {
			this.image = null;
		}
		this.imageLoaded = (this.image != null);
		repaint();
	}

	public Paint getPaint(){
		return fillPaint;
	}

	@Override
	public void setSelected(boolean selected){
		this.selected = selected;
		repaint();
	}

	@Override
	public Dimension getMinimumSize(){
		return size;
	}

	@Override
	public Dimension getMaximumSize(){
		return getMinimumSize();
	}

	@Override
	public Dimension getPreferredSize(){
		return getMinimumSize();
	}

	@Override
	public void setBounds(int x, int y, int width, int height){
		size = new Dimension(width, height);
		repaint();
		// getPreferredSize now returns the size just stored, so the bounds match the request while
		// size stays the source for drawing.
		super.setBounds(x, y, getPreferredSize().width, getPreferredSize().height);
	}

	public void setGeometry(int x, int y, int width, int height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		repaint();
	}

	public Rectangle getGeometry(){
		return new Rectangle(x, y, width, height);
	}

	public void setSplitCount(int splitCount){
		// Read only when painting; no repaint is requested here.
		this.splitCount = splitCount;
	}

	public void setSplitStyle(int splitStyle){
		this.splitStyle = splitStyle;
	}

	//绘制圆角图案
	public void paintRoundedShape(Graphics2D g2d, float x, float y, float width, float height, float h, int mode, float strokeWidth){
		// A positive stroke width also shrinks the box by one pixel so the outline's right and
		// bottom edges stay inside it.
		if (strokeWidth > 0){
			g2d.setStroke(new BasicStroke(strokeWidth));
			width -= 1;
			height -= 1;
		}
		// Mode 0 uses Graphics2D round rectangles with h as the arc diameter; any other mode
		// builds a path whose flag bits square individual corners: 0x4 bottom-right, 0x8
		// bottom-left, 0x1 top-left, 0x2 top-right.
		if (mode == 0x0){
			if (strokeWidth > 0){
				g2d.drawRoundRect((int)x, (int)y, (int)width, (int)height, (int)h, (int)h);
			}else{
				g2d.fillRoundRect((int)x, (int)y, (int)width, (int)height, (int)h, (int)h);
			}
		}else{
			double kappa = 0.5522847498307933;
			// Bezier control offsets for a quarter circle of radius h / 2, equal to 0.5 × (1 ∓
			// kappa) × h. For h = 8 the radius is 4 and the controls sit about 1.79 and 6.21 from
			// the corner.
			float h1 = (float)(0.22385762508460333 * h);
			float h2 = (float)(0.7761423749153966 * h);
			float x1 = x + width;
			float y1 = y + height;
			float h3 = h * 0.5f;
			float h4 = y1 - h;
			GeneralPath path = new GeneralPath();
			// Starts on the right edge half a corner above the bottom and runs clockwise on
			// screen: along the bottom, up the left side, across the top; closePath draws the
			// right edge. With all four bits set (0xF) the result is a plain rectangle.
			if ((mode & 0x4) > 0){
				path.moveTo(x1, y1);
			}else{
				float x2 = x1 - h;
				path.moveTo(x1, h4 + h3);
				path.curveTo(x1, h4 + h2, x2 + h2, y1, x2 + h3, y1);
			}
			float x3 = x;
			if ((mode & 0x8) > 0){
				path.lineTo(x3, y1);
			}else{
				path.lineTo(x3 + h3, y1);
				path.curveTo(x3 + h1, y1, x3, h4 + h2, x3, h4 + h3);
			}
			float y2 = y;
			if ((mode & 0x1) > 0){
				path.lineTo(x3, y2);
			}else{
				path.lineTo(x3, y2 + h3);
				path.curveTo(x3, y2 + h1, x3 + h1, y2, x3 + h3, y2);
			}
			if ((mode & 0x2) > 0){
				path.lineTo(x1, y2);
			}else{
				float x2 = x1 - h;
				path.lineTo(x2 + h3, y2);
				path.curveTo(x2 + h2, y2, x1, y2 + h1, x1, y2 + h3);
			}
			path.closePath();

			// Outline or fill follows the stroke width, matching the mode-0 branch.
			if (strokeWidth > 0){
				g2d.setStroke(new BasicStroke(strokeWidth));
				g2d.draw(path);
			}else{
				g2d.fill(path);
			}
		}
	}
}
