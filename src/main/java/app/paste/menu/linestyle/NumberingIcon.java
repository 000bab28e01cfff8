/*
 * Paints a small preview of one of five line styles as a Swing icon. paintIcon paints the panel
 * background and border, then dispatches on style; a value outside 0 to 4 leaves just those. Each
 * routine picks its colour from enabled and draws at fixed DPI-adjusted offsets, ignoring the x
 * and y given to paintIcon, while width and height are only the constructor's values.
 */
package app.paste.menu.linestyle;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.Icon;

public class NumberingIcon extends EPanel implements Icon {

	/**
	 * Reported by getIconWidth; the drawing routines never read it, so the shapes are not scaled
	 * to fit it.
	 */
	private int iconWidth;

	private int iconHeight;
	
	/**
	 * Selects the routine in paintIcon: 0 a 2-wide line, 1 thick over thin, 2 thin over thick, 3 a
	 * line broken by a star, 4 a 1-wide line.
	 */
	private int style;
	
	private AppContext2 host;
	
	/**
	 * True draws in light grey (233, 233, 233); false draws in red, except style 4, which uses
	 * black.
	 */
	private boolean enabled;
	
	private Font font = UIConstants.FONT;

	/**
	 * 获取图标
	 * @param style int 绘制样式，取值 0~4
	 */
	public NumberingIcon(AppContext2 host, int iconWidth, int iconHeight, int style, boolean enabled) {
		this.host = host;
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		this.style = style;
		this.enabled = enabled;
	}

	@Override
	public void paintIcon(Component c, Graphics g1, int x, int y) {
		super.paintComponent(g1);
		paintBorder(g1);

		Graphics2D g = (Graphics2D) g1;
		
		switch(style) {
		case 0:
			drawSingleLine(g);
			break;
		case 1:
			drawDoubleLine(g);
			break;
		case 2:
			drawLineAndThick(g);
			break;
		case 3:
			drawTriangleMarker(g);
			break;
		case 4:
			drawBlackLine(g);
			break;
		}
	}
	
	private void drawSingleLine(Graphics2D g) {
		if (enabled) {
			g.setColor(new Color(233, 233, 233));;
		} else {
			g.setColor(Color.red);
		}
		g.setStroke(new BasicStroke(2));
		g.drawLine(UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(15));
	}
	
	private void drawDoubleLine(Graphics2D g) {
		if (enabled) {
			g.setColor(new Color(233, 233, 233));;
		} else {
			g.setColor(Color.red);
		}
		// The 1.8 stroke goes on top at y 15 and the 1 stroke two units lower at y 17; the top
		// line starts one unit further right.
		g.setStroke(new BasicStroke(1.8f));
		g.drawLine(UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(15));
		g.setStroke(new BasicStroke(1));
		g.drawLine(UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(17));
	}
	
	private void drawLineAndThick(Graphics2D g) {
		if (enabled) {
			g.setColor(new Color(233, 233, 233));;
		} else {
			g.setColor(Color.red);
		}
		g.setStroke(new BasicStroke(1));
		g.drawLine(UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(15));
		g.setStroke(new BasicStroke(1.8f));
		g.drawLine(UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(18), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(18));
	}
	
	private void drawTriangleMarker(Graphics2D g) {
		if (enabled) {
			g.setColor(new Color(233, 233, 233));;
		} else {
			g.setColor(Color.red);
		}
		int x = UIConstants.DPIAdjust(44);
		int y = UIConstants.DPIAdjust(16);
		int radius = UIConstants.DPIAdjust(7);
		// Five-pointed star centred at (x, y), where diff is 72 degrees, the angle between
		// neighbouring points; with the unscaled values (44, 16) and radius 7, x2 = (int)(44 -
		// 0.951 * 7) = 37 and y2 = (int)(16 - 0.309 * 7) = 13, the upper-left point.
		double diff = Math.PI * 2 / 5;
		int x1 = x;
		int y1 = (int) (y - radius);
		int x2 = (int) (x - Math.sin(diff) * radius);
		int y2 = (int) (y - Math.cos(diff) * radius);
		int x3 = (int) (x + Math.sin(diff) * radius);
		int y3 = (int) (y + Math.cos(diff / 2) * radius);
		int x4 = (int) (x - Math.sin(diff / 2) * radius);
		int y4 = (int) (y + Math.cos(diff / 2) * radius);
		int x6 = (int) (x + Math.sin(diff / 2) * radius);
		// Inner point where the edge from the top point to the lower-right point crosses the line
		// through the two upper points; p and p1 share it, so together they fill the star.
		int x5 = (int) (x + Math.cos(diff) * Math.tan(diff / 2) * radius);
		int y5 = (int) (y - Math.cos(diff) * radius);
		Polygon p = new Polygon();
		Polygon p1 = new Polygon();
		p.addPoint(x2, y2);
		p.addPoint(x6, y3);
		p.addPoint(x5, y5);
		p1.addPoint(x1, y1);
		p1.addPoint(x5, y5);
		p1.addPoint(x3, y2);
		p1.addPoint(x4, y4);
		g.fillPolygon(p);
		g.fillPolygon(p1);
		g.setStroke(new BasicStroke(1.5f));
		g.drawLine(UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(15));
		g.drawLine(UIConstants.DPIAdjust(53), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(15));
	}
	
	private void drawBlackLine(Graphics2D g) {
		if (enabled) {
			g.setColor(new Color(233, 233, 233));;
		} else {
			g.setColor(Color.black);
		}
		g.setStroke(new BasicStroke(1));
		g.drawLine(UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(70), UIConstants.DPIAdjust(15));
	}
	
	@Override
	public int getIconWidth() {
		return this.iconWidth;
	}

	@Override
	public int getIconHeight() {
		return this.iconHeight;
	}
	
	public void clearState() {
		
	}
}
