/*
 * Shows one page-margin preset as both a panel and an Icon: a page thumbnail on the left, an
 * optional selection frame, and a title above six margin values on the right. The constructor
 * fixes the unit label, the DPI flags and the preferred size. paintIcon then draws the thumbnail,
 * turned a quarter turn unless option 844 is set, and writes the text unrotated. getIconWidth and
 * getIconHeight report the same WindowMetrics size that the panel prefers.
 */
package app.sheet.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import app.dialog.geometry.WindowMetrics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DecimalFormat;

import javax.swing.Icon;

public class MarginInfoPanel extends EPanel implements Icon {
	/**
	 * The "0.00" pattern fixes two decimals, so a margin of 2.5 prints as "2.50" and 1.234 prints
	 * as "1.23".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	/**
	 * This unit is appended after every margin value. It is replaced by the inch label only when a
	 * context is found and its measure unit is 0.
	 */
	private String unitLabel = "厘米";
	private Icon thumbnail;
	private String title;
	private int selectedIndex;
	/**
	 * Read by index in paintIcon as top, bottom, left, right, header and footer (0 to 5), so a
	 * non-null array needs at least six entries. When it is null, no text is drawn at all, not
	 * even the title.
	 */
	private double[] margins;
	private AppContext2 view;
	private boolean hiDpi;
	private boolean veryHiDpi;
	final SheetMenuProvider owner;

	public MarginInfoPanel(SheetMenuProvider owner, String title, Icon thumbnail, int patternType,
			double[] margins, int selectedIndex) {
		super();
		this.owner = owner;
		setToolTipText(title);
		this.title = title;
		this.thumbnail = thumbnail;
		this.margins = margins;
		this.selectedIndex = selectedIndex;
		// The context is looked up once, at construction. Without one, the label stays in
		// centimetres, but paintIcon still reads options from view whenever a thumbnail is set.
		this.view = AppContext2.findContext(this);
		// Both flags are fixed once from the zoom: at 2.0 only hiDpi is true, and at 3.0 both are
		// true.
		this.hiDpi = (UIConstants.DPIZoom > 1.0);
		this.veryHiDpi = (UIConstants.DPIZoom >= 3.0);
		if ((this.view != null) && (this.view.getOptions().getMeasureUnit() == 0)) {
			this.unitLabel = " 英寸";
		}
		setOpaque(false);
		setPreferredSize(new Dimension(WindowMetrics.panelWidth, WindowMetrics.panelHeight));
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (thumbnail != null) {
			boolean portrait = this.view.getOptions().isEnabled(844);
			
			// When option 844 is off, the graphics turn a quarter turn clockwise about (28,45) so
			// the thumbnail is drawn sideways. The turn is reversed after the thumbnail, so the
			// text below is not rotated.
			if (!portrait)
				((java.awt.Graphics2D) g).rotate(Math.PI/2, 28, 45);
				UI2019 ui = UI2019.get(g, true);
				// The offsets depend on DPI and orientation. At zoom 1.0 the values before
				// DPIAdjust are s1=4, t1=22 and a 48 by 48 box. At zoom 2.0 with no portrait
				// option, they are s1=10, t1=25, h1=1.
				int s1 = UIConstants.DPIAdjust((this.hiDpi && !portrait) ? ((this.veryHiDpi) ? 13 : 10) : 4);
				int t1 = UIConstants.DPIAdjust((this.hiDpi && !portrait) ? ((this.veryHiDpi) ? -10 : 25) : 22);
				int w1 = UIConstants.DPIAdjust(48);
				int h1 = UIConstants.DPIAdjust((this.hiDpi && !portrait) ? 1 : 48);
				int s2 = UIConstants.DPIAdjust((this.hiDpi && !portrait) ? 12 : 6);
				int t2 = UIConstants.DPIAdjust((this.hiDpi && !portrait) ? ((this.veryHiDpi) ? -37 : -2) : 19);
				int w2 = UIConstants.DPIAdjust((this.veryHiDpi) ? 50 : 43);
				int h2 = UIConstants.DPIAdjust(53);
				
			// The frame is painted before the thumbnail, so the thumbnail draws over it. Only the
			// entry whose selectedIndex equals option 777's value gets the frame.
			if (this.selectedIndex == this.view.getOptions().getInt(777)) {
				ui.rect(s2, t2,w2, h2,
						UIConstants.DPIAdjust(4),
						0,
						UIConstants.C2019_BUTTON_NORMAL_BORDER, 0.0f);
			}
			EBeanUtilities.paintIcon(g, this.thumbnail, s1, t1, w1, h1);
			if (!portrait)
				((java.awt.Graphics2D) g).rotate(-Math.PI/2, 28, 45);
			if (portrait)
				((java.awt.Graphics2D) g).rotate(0);
		}
		// The foreground is applied only when c is enabled; otherwise the text keeps whatever
		// colour g already holds.
		if (c.isEnabled()) {
			g.setColor(getForeground());
		}
		int y1 = UIConstants.DPIAdjust(10);
		if (this.margins != null) {
			// Text sits in two columns, x1 and x2, with the title at y 10 and the value pairs at
			// 30, 50 and 70.
			int x1 = UIConstants.DPIAdjust(68);
			int x2 = UIConstants.DPIAdjust(184);
			EBeanUtilities.paintText(g, this.title, x1, y1, UIConstants.FONT, 0);
			// For margins[0] = 1.5 in centimetres this draws "上： 1.50 厘米".
			EBeanUtilities.paintText(g,
					new StringBuilder().append("上： ").append(this.format.format(this.margins[0])).append(" ")
							.append(this.unitLabel).toString(),
					x1, UIConstants.DPIAdjust(30), UIConstants.FONT, 0);
			EBeanUtilities.paintText(g,
					new StringBuilder().append("下： ").append(this.format.format(this.margins[1])).append(" ")
							.append(this.unitLabel).toString(),
					x2, UIConstants.DPIAdjust(30), UIConstants.FONT, 0);
			EBeanUtilities.paintText(g,
					new StringBuilder().append("左： ").append(this.format.format(this.margins[2])).append(" ")
							.append(this.unitLabel).toString(),
					x1, UIConstants.DPIAdjust(50), UIConstants.FONT, 0);
			EBeanUtilities.paintText(g,
					new StringBuilder().append("右： ").append(this.format.format(this.margins[3])).append(" ")
							.append(this.unitLabel).toString(),
					x2, UIConstants.DPIAdjust(50), UIConstants.FONT, 0);
			EBeanUtilities.paintText(g,
					new StringBuilder().append("页眉：").append(this.format.format(this.margins[4])).append(" ")
							.append(this.unitLabel).toString(),
					x1, UIConstants.DPIAdjust(70), UIConstants.FONT, 0);
			EBeanUtilities.paintText(g,
					new StringBuilder().append("页脚：").append(this.format.format(this.margins[5])).append(" ")
							.append(this.unitLabel).toString(),
					x2, UIConstants.DPIAdjust(70), UIConstants.FONT, 0);
		}
	}

	public int getIconWidth() {
		return WindowMetrics.panelWidth;
	}

	public int getIconHeight() {
		return WindowMetrics.panelHeight;
	}
}
