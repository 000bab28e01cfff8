/*
 * Paints a ToggleButton in three stages inside paint. It first sizes the optional icon and the
 * label, wrapping the text into as many lines as fit the button height. It then fills a background
 * chosen from the rollover, selected, pressed and enabled state. Finally it draws the icon at the
 * top-left, each label line and a focus outline. Each label line takes one of three looks from the
 * button's active and divider flags: an arrow plus bold text, a divider line plus offset text, or
 * plain text that is coloured and bolded when selected. paintArrow and paintOutlineArrow draw the
 * filled and outlined arrows as UI2019 polygons.
 */
package app.shape.picture.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class ToggleButtonUI extends MetalToggleButtonUI {
	protected ToggleButtonUI() {
	}

	@Override
	public void paint(Graphics g, JComponent c)
	{
		// The cast means only ToggleButton components can use this UI; an empty label is treated
		// the same as none.
		ToggleButton b = (ToggleButton)c;
		String text = b.getText();
		if( text != null && text.length() == 0 )
			text = null;
		boolean isRow = b.toggleAlignment;
		ButtonModel model = b.getModel();
		// The low four bits of insets give the gap and the next four the text-icon gap, e.g.
		// insets 0x35 gives gap 5 and textIconGap 3; an icon replaces gap with toggleGap below.
		int gap = b.insets & 0xf;
		int textIconGap = (b.insets >> 4) & 0xf;
		int bw = b.getWidth();
		int bh = b.getHeight();
		int fh = 0;
		int ix = 0, iy = 0, iw = 0, ih = 0;
		int tx = 0, ty = 0, tw = 0;
		int ydelta = 0, xdelta = 0;

		g.setFont(c.getFont());

		Icon icon = b.getIcon();
		if(icon != null) {
			iw = icon.getIconWidth();
			ih = icon.getIconHeight();
			gap = b.toggleGap;
			// With both an icon and text the gap is at least 1, and it separates them sideways in
			// row layout, otherwise vertically.
			if(text != null) {
				if(gap == 0)
					gap = 1;
				if(isRow)
					xdelta = gap;
				else
					ydelta = gap;
			}
		}

		Font f = g.getFont();
		int lc = 0;
		Object text0 = null;

		if(text != null) {
			fh = EBeanUtilities.getFontHeight(f, 0);
			fh++;
			// Row layout puts the icon beside the text, so the icon width and gap come off the
			// text width; a width of 0 becomes 1.
			tw = bw - (isRow ? (iw + xdelta) : 0);
			if(tw == 0)
				tw = 1;

			// lines that fit in the available height
			lc = (b.getHeight() - (isRow ? 0 : (ih + ydelta))) / fh;
			// With a button 40 high, a column icon 16 high, gap 2 and fh 12, the line before gives
			// (40 - 18) / 12 = 1 line.
			if(lc <= 0 && icon == null && bh >= fh)
				lc = 1;
			// changeText gets the width in the high 16 bits and the line budget in the low bits
			// and returns an Object[] of char[] lines. Trailing null slots are dropped to get the
			// real count, and a single line narrows tw to its measured width.
			text0 = EBeanUtilities.changeText(text.toCharArray(), f, text.length(), (tw << 16) | lc, 0);
			lc = ((Object[])text0).length;
			for(; lc > 0 && ((Object[])text0)[lc - 1] == null; lc--)
				;
			if(lc == 1)
				tw = EBeanUtilities.getTextWidth(((Object[])text0)[0], f, 0, 768);
		}

		// Height of the whole text block, also used as the height of the arrows beside active
		// labels.
		int ty2 = fh * lc;

		// fill background
		if(b.isOpaque()) {
			// Opaque buttons get a plain background fill; buttons with changeIcons get no fill at
			// all.
			g.setColor(c.getBackground());
			g.fillRect(0, 0, bw, bh);
		} else if(b.changeIcons != null) {
			// nothing to fill
		} else {
			// flag is -1 when idle, 0 on enabled rollover and 8 when selected, and
			// pressed-and-armed adds 4, e.g. selected and pressed gives 12, rollover and pressed
			// gives 4; only -1 versus the rest matters below.
			int flag = -1;
			if(b.isRollover && b.isEnabled()) {
				flag = 0;
			} else if(model.isSelected())
				flag = 8;
			if(model.isPressed() && model.isArmed())
				flag = (flag < 0) ? 4 : (flag | 4);

			if(flag == -1) {
				// Idle icon buttons still get a light grey fill; idle text-only buttons get none.
				if(icon != null)
					UI2019.get(g, true).rect(0, 0, bw, bh, UIConstants.DPIAdjust(0), 0, new Color(245, 245, 245), 0);
			} else if(flag >= 0) {
				if(b.isEnabled()) {
					if(text != null) {
						// Text buttons use the pressed colour at alpha 80 for rollover and again
						// for press, then a white rect, painted last, when the button is not
						// active.
						UI2019 ui = UI2019.get(g, true);
						Color c1 = UIConstants.C2019_BUTTON_D_PRESSED;
						Color c2 = new Color(c1.getRed(), c1.getGreen(), c1.getBlue(), 80);

						if(b.isRollover && b.isEnabled())
							ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(8), 0, c2, 0);
						if(model.isPressed() && model.isArmed())
							ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(8), 0, c2, 0);
						if(!b.getActive()) {
							ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(8), 0, Color.WHITE, 0);
						}
					} else {
						// Icon-only buttons darken by state: 210 grey when pressed, 222 when
						// selected without rollover, 236 on rollover. The final white rect is
						// drawn in every enabled case.
						UI2019 ui = UI2019.get(g, true);
						if(model.isPressed() && model.isArmed())
							ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(0), 0, new Color(210, 210, 210), 0);
						else if(!b.isRollover && model.isSelected())
							ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(0), 0, new Color(222, 222, 222), 0);
						else if(b.isRollover && model.isSelected())
							ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(0), 0, new Color(236, 236, 236), 0);
						else if(b.isRollover && !model.isSelected())
							ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(0), 0, new Color(236, 236, 236), 0);

						ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(0), 0, Color.WHITE, UIConstants.DPIAdjust(1.0f));
					}

				} else if(icon != null) {
					// Disabled icon buttons keep the idle light grey.
					UI2019.get(g, true).rect(0, 0, bw, bh, UIConstants.DPIAdjust(0), 0, new Color(245, 245, 245), 0);
				}
			}
		}
		Rectangle viewRect = null;

		// paint icon
		if(icon != null) {
			// ix and iy stay 0, so the icon sits at the top-left at its own size; the text origin
			// tx, ty likewise stays 0.
			viewRect = new Rectangle(ix, iy, iw, ih);
			paintIcon(g, b, viewRect);
		}

		Rectangle textRect = null;
		char ch;
		// paint text
		if(text != null) {
			UI2019 ui = UI2019.get(g, true);
			textRect = new Rectangle(tx, ty, tw, ty2);

			if(model.isEnabled()) {
				g.setColor(b.getForeground());
			} else {
				g.setColor(getDisabledTextColor());
			}
			int my = ty;
			// The mnemonic is looked up on each line in its upper-case and then its lower-case
			// form. Once a line matches, ch is cleared so only that first matching line gets the
			// index, packed into flags as index << 16 plus 0x20.
			ch = (char)model.getMnemonic();
			for(int n = 0; n < lc; n++) {
				char[] line = (char[])((Object[])text0)[n];
				int sx = tx;
				// Multi-line column labels are centred line by line, e.g. with tw 60 a 40-wide
				// line starts at 10; single lines and row layouts start at tx.
				if(lc != 1 && !isRow) {
					int lineWidth = EBeanUtilities.getTextWidth(line, f, 0, 768);
					if(!isRow)
						sx += ((tw - lineWidth) >> 1);
				}
				int flags = 768;
				if(ch > 0) {
					int mi = -1;
					int len = line.length;
					char cL, cU = Character.toUpperCase(ch);
					for(int i = 0; i < len; i++)
						if(line[i] == cU) {
							mi = i;
							break;
						}
					cL = Character.toLowerCase(ch);
					if(cL != cU) {
						for(int i = 0; i < len; i++)
							if(line[i] == cL) {
								if((mi >= 0) && (mi >= i))
									break;
								mi = i;
								break;
							}
					}
					if(mi != -1) {
						ch = 0;
						flags |= (mi << 16) | 0x20;
					}
				}
				// Active buttons draw an arrow DPIAdjust(17) wide over the full text block height
				// at x 0. It is filled when selected, a UI2019 arrow on plain enabled rollover,
				// and outlined otherwise. The label then goes at DPIAdjust(20).
				if(b.getActive()) {
					if(!b.isRollover && model.isSelected()) {
						if(!b.isEnabled()) {
							paintArrow(g, 0, my, UIConstants.DPIAdjust(17), ty2, 0, 0, UIConstants.OBJECT_DARKER_BACKCOLOR);
						} else {
							paintArrow(g, 0, my, UIConstants.DPIAdjust(17), ty2, 0, 0, Color.black);
							g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
						}

					} else if(b.isRollover && !model.isSelected()) {
						if(!b.isEnabled()) {
							paintOutlineArrow(g, 0, my, UIConstants.DPIAdjust(17), ty2, 2, 0, UIConstants.OBJECT_DARKER_BACKCOLOR);
						} else
							ui.arrow(0, my, UIConstants.DPIAdjust(17), ty2, 2, 0, UIConstants.C2019_BUTTON_D_PRESSED);
					} else if(b.isRollover && model.isSelected()) { // Click-Mouseover
						if(!b.isEnabled()) {
							paintArrow(g, 0, my, UIConstants.DPIAdjust(17), ty2, 0, 0, UIConstants.OBJECT_DARKER_BACKCOLOR);
						} else {
							paintArrow(g, 0, my, UIConstants.DPIAdjust(17), ty2, 0, 0, UIConstants.C2019_BUTTON_D_PRESSED);
							g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
						}
					} else if(!b.isEnabled()) {
						paintOutlineArrow(g, 0, my, UIConstants.DPIAdjust(17), ty2, 2, 0, UIConstants.OBJECT_DARKER_BACKCOLOR);
					} else
						paintOutlineArrow(g, 0, my, UIConstants.DPIAdjust(17), ty2, 2, 0, Color.black);

					// Outside OS 1 the label font is made bold, and f keeps that font for the
					// remaining lines.
					if(UIConstants.OS != 1) {
						HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
						map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
						f = g.getFont().deriveFont(map);
					}
					EBeanUtilities.paintText(g, line, UIConstants.DPIAdjust(20), my, f, flags);
				} else {
					// Divider buttons draw a light grey line at the line's start from DPIAdjust(1)
					// to DPIAdjust(15) and shift the text DPIAdjust(4) right; without a divider
					// the shift is DPIAdjust(1).
					if(b.getDivider()) {
						g.setColor(new Color(236, 236, 236));
						g.drawLine(sx, UIConstants.DPIAdjust(1), sx, UIConstants.DPIAdjust(15));
						// Selected or rolled-over labels take the pressed colour, and selected
						// ones also turn bold outside OS 1; idle unselected ones use the
						// foreground.
						if(!b.isRollover && model.isSelected()) {
							g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
							if(UIConstants.OS != 1) {
								HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
								map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
								f = g.getFont().deriveFont(map);
							}
						} else if(b.isRollover && !model.isSelected()) {
							g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
						} else if(b.isRollover && model.isSelected()) {
							g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
							if(UIConstants.OS != 1) {
								HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
								map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
								f = g.getFont().deriveFont(map);
							}
						} else {
							g.setColor(b.getForeground());
						}

						EBeanUtilities.paintText(g, line, sx + UIConstants.DPIAdjust(4), my, f, flags);
					} else {
						if(!b.isRollover && model.isSelected()) {
							g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
							if(UIConstants.OS != 1) {
								HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
								map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
								f = g.getFont().deriveFont(map);
							}
						} else if(b.isRollover && !model.isSelected()) {
							g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
						} else if(b.isRollover && model.isSelected()) {
							g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
							if(UIConstants.OS != 1) {
								HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
								map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
								f = g.getFont().deriveFont(map);
							}
						} else {
							g.setColor(b.getForeground());
						}

						EBeanUtilities.paintText(g, line, sx + UIConstants.DPIAdjust(1), my, f, flags);

					}

				}
				// Each line moves down by fh, which is the font height plus one.
				my += fh;
			}
		}
		// paint focus
		if(b.hasFocus()) {
			// Focus on a text-less button is drawn only when it is not selected; labelled buttons
			// go through paintFocus.
			if(text == null) {
				if(!b.isSelected()) {
					UI2019 ui = UI2019.get(g, true);
					ui.rect(0, 0, bw, bh, UIConstants.DPIAdjust(0), 0, Color.WHITE, UIConstants.DPIAdjust(1.0f));
				}
			} else {
				paintFocus(g, b, null, textRect, viewRect);
			}

		}
	}

	/**
	 * Ignores the rectangles and outlines the whole button in white, with the DPIAdjust(8.0f) and
	 * DPIAdjust(1.0f) arguments.
	 */
	@Override
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
	{
		UI2019.get(g, true).rect(0, 0, b.getWidth(), b.getHeight(), UIConstants.DPIAdjust(8.0f), 0, Color.white, UIConstants.DPIAdjust(1.0f));
	}

	/**
	 * Draws a filled right triangle centred on the box. u is unit when it is above 1; otherwise it
	 * is unit (or 0.14 when unit is 0 or less) times the height, or times the width if angle bit 2
	 * is set. u2 = 2u - 1, and angle bit 1 negates u to mirror the shape. Example: x 0, width 17,
	 * height 20, unit 0 gives u 2.8, u2 4.6 and corners (11.3, my - 4.6), (11.3, my + 2.8), (3.9,
	 * my + 2.8).
	 */
	public void paintArrow(Graphics g, float x, float y, float width, float height, int angle, float unit, Color color) {
		boolean useWidth = (angle & 2) != 0;
		float mx = x + (width / 2), my = y + (height / 2);
		float u = (unit > 1) ? unit : (useWidth ? width : height) * ((unit > 0) ? unit : 0.14f);
		float u2 = u * 2 - 1;
		if((angle & 1) != 0) {
			u = -u;
		}
		float[] p;
		p = new float[] { mx + u, my - u2, mx + u, my + u, mx - u2, my + u };
		UI2019.get(g, true).poly(p, color, 0);
	}

	/**
	 * Uses the same sizing as paintArrow, but the triangle points right, with corners (mx - u, my
	 * ± u2) and (mx + u, my); e.g. angle 2 and width 17 give u 2.38 and u2 3.76. It is passed to
	 * poly twice, the second time with the vertex order reversed, both with a DPIAdjust(0.2f) last
	 * argument.
	 */
	protected void paintOutlineArrow(Graphics g, float x, float y, float width, float height, int angle, float unit, Color color) {
		boolean useWidth = (angle & 2) != 0;
		float mx = x + (width / 2), my = y + (height / 2);
		float u = (unit > 1) ? unit : (useWidth ? width : height) * ((unit > 0) ? unit : 0.14f);
		float u2 = u * 2 - 1;
		if((angle & 1) != 0) {
			u = -u;
		}
		float[] p;
		p = new float[] { mx - u, my + u2, mx - u, my - u2, mx + u, my };
		UI2019 ui = UI2019.get(g, true);
		ui.poly(p, color, UIConstants.DPIAdjust(0.2f));
		p = new float[] { mx - u, my + u2, mx + u, my, mx - u, my - u2 };
		ui.poly(p, color, UIConstants.DPIAdjust(0.2f));
	}

}
