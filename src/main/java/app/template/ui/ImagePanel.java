/*
 * Draws a panel background as either a vertical gradient or a stretched image, chosen by mode.
 */
package app.template.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

public class ImagePanel extends EPanel {
	/**
	 * Modes 0 to 2 select a gradient from the theme arrays indexed by mode. Other modes draw the
	 * image.
	 */
	private int mode;

	/**
	 * Store the original thumb.
	 */
	private Image image;

	/**
	 * ImagePanel constructor.
	 */
	public ImagePanel(int mode, ImageIcon thumb) {
		this(mode, thumb, false);
	}

	/**
	 * ImagePanel constructor.
	 * 
	 * Create ImagePanel with specified settings.
	 * 
	 */
	public ImagePanel(int mode, ImageIcon thumb, boolean cut) {
		this.mode = mode;
		setOpaque(true);// 透明度处理

		setImage(thumb != null ? thumb.getImage() : null);
	}

	/**
	 * Change image.
	 */
	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int wd = getWidth();
		int ht = getHeight();
		// 高度不足时图片按放大后的高度绘制
		int imageHeight = ht < UIConstants.DPIAdjust(900) ? UIConstants.DPIAdjust(1000) : ht;

		// 模式0至2或没有图片时画渐变色
		if ((mode >= 0 && mode <= 2) || image == null) {
			EBeanUtilities.drawVerticalGradient(g2, 0, 0, wd, ht, wd - 1, Theme.gradientColors[mode],
					Theme.borderColors[mode], null, null);
		} else {
			g.drawImage(image, 0, 0, wd, imageHeight, this);
		}
	}

}
