/*
 * Paints a translucent vertical gradient background, an optional highlight block at a hotspot and
 * the child components. In horizontal mode it also draws rotated bracket and time labels on top.
 * The gradient is kept between paints and rebuilt only when the height changes, compared against
 * lastBounds saved at the end of each paint. setHotspot and setImage feed the highlight block,
 * which is drawn only when both are set. isNearEdge tests whether a point lies in the 10-pixel
 * border band.
 */
package emo.commonkit.mediaplayer;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

public class ProgressOverlayPanel extends JPanel {
	private Color topColor = new Color(255, 255, 255, 122);
	private Color bottomColor = new Color(133, 167, 192, 222);
	private Rectangle lastBounds;
	private GradientPaint gradient;
	private Point hotspot;

	private Image image = null;
	private boolean horizontal;
	private String currentTime;
	private String totalTime;
	private String timeText = "00:00:01";
	private boolean showTotal;
	private boolean showTime;
	private boolean enabled;

	public ProgressOverlayPanel() {
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		Graphics2D g2d = (Graphics2D) graphics;
		Paint oldPaint = g2d.getPaint();
		Rectangle bounds = getBounds();
		// The gradient runs from topColor at y 0 to bottomColor at the panel height, so it depends
		// only on height, and a width change reuses the old one.
		if (lastBounds != null) {
			if (lastBounds.height != bounds.height) {
				gradient = new GradientPaint(0.0F, 0.0F, this.topColor, 0.0F,
						bounds.height, this.bottomColor);
			}
		} else {
			gradient = new GradientPaint(0.0F, 0.0F, this.topColor, 0.0F,
					bounds.height, this.bottomColor);
		}
		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, bounds.width,
				bounds.height);
		// The block is 32x10 in horizontal mode and 10x32 otherwise, placed at the hotspot. The
		// image is not drawn here; it only has to be non-null.
		if ((this.image != null) && (this.hotspot != null)) {
			g2d.setColor(new Color(147, 177, 198));
			if (this.horizontal)
				g2d.fillRect((int) this.hotspot.getX(),
						(int) this.hotspot.getY(), 32, 10);
			else {
				g2d.fillRect((int) this.hotspot.getX(),
						(int) this.hotspot.getY(), 10, 32);
			}
		}
		g2d.setPaint(oldPaint);
		// Children paint after the background and before the labels, so the text ends up above
		// them.
		paintChildren(graphics);
		if (this.horizontal) {
			// Each label is rotated 90 degrees about its own anchor, and oldTransform is restored
			// after each one so that the rotations do not build up.
			int angle = 90;
			AffineTransform oldTransform = g2d
					.getTransform();
			TextFontMetrics metrics = (TextFontMetrics) FontCache
					.getFontMetrics(UIConstants.FONT);
			int ascent = metrics.getAscent();
			int height = metrics.getHeight();
			int x = 8;
			int y = 30 + ascent;
			char[] chars = "".toCharArray();
			int index = 0;
			for (char ch : chars) {
				g2d.drawChars(chars, index, 1, x, y);
				index++;
				y += ascent;
			}
			// The shift of 2 pixels right and half a line height up is applied before the
			// rotation, which nudges the glyph relative to its anchor.
			g2d.translate(2, -height / 2);
			g2d.rotate((angle) * 3.141592653589793D / 180.0D, x, y);
			g2d.drawString("(", x, y);
			g2d.setTransform(oldTransform);
			char[] closingChars = "".toCharArray();
			y += 8;
			index = 0;
			for (char ch : closingChars) {
				g2d.drawChars(closingChars, index, 1, x, y);
				index++;
				y += ascent;
			}
			g2d.translate(2, -height / 2);
			g2d.rotate((angle) * 3.141592653589793D / 180.0D, x, y);
			g2d.drawString(")", x, y);
			g2d.setTransform(oldTransform);
			// Labels start at y 160. With showTotal, the current/total string sits one ascent
			// lower.
			int textY = 160;
			int textWidth = 0;
			if (this.showTotal) {
				textY += ascent;
				String str = this.currentTime + "/" + this.totalTime;
				textWidth = metrics.stringWidth(str);
				g2d.translate(0, -height / 2);
				g2d.rotate((angle) * 3.141592653589793D / 180.0D, x, textY);
				g2d.drawString(str, x, textY);
				g2d.setTransform(oldTransform);
			}
			if (this.showTime) {
				// The elapsed-time text follows after the total string's width plus one ascent,
				// because the rotation turns width into vertical extent. For example, ascent 12
				// and width 60 give textY 172 and timeY 244.
				int timeY = textY + (ascent + textWidth);
				g2d.translate(0, -height / 2);
				g2d.rotate((angle) * 3.141592653589793D / 180.0D, x, timeY);
				g2d.drawString(this.timeText, x, timeY);
				g2d.setTransform(oldTransform);
			}
		}
		// Saved so that the next paint can tell whether the height changed.
		this.lastBounds = bounds;
	}

	public void setHotspot(Point point) {
		this.hotspot = point;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Tests the top, left, right and bottom 10-pixel strips in turn. On a 100x50 panel, (50,45)
	 * falls in the bottom strip, which covers y 40 to 49.
	 */
	public boolean isNearEdge(Point point) {
		Rectangle r = new Rectangle(0, 0, getWidth(), 10);
		if (r.contains(point))
			return true;
		else {
			r.setBounds(0, 0, 10, getHeight());
			if (r.contains(point))
				return true;
			else {
				r.setBounds(getWidth() - 10, 0, 10, getHeight());
				if (r.contains(point))
					return true;
				else {
					r.setBounds(0, getHeight() - 10, getWidth(), 10);
					if (r.contains(point))
						return true;
					else
						return false;
				}
			}
		}
	}
}
