/*
 * Menu item for chart layout menus that paints its own check box and caption. Styles 2 and 3 draw
 * a rounded box whose fill and border follow the selected, enabled, pressed and rollover state,
 * plus a white tick when checked. Style 4 draws only the caption at the same indent, and style 1
 * leaves the text to the superclass. A left click toggles or selects the item and then reports to
 * the chart's layout manager, while style 3 items show and hide their OptionItem popup on mouse
 * enter and exit.
 */
package app.chart.mouse;

import emo.chart.control.ChartControl;
import app.chart.mouse.OptionItem;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import ui.ChartLayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

public class ChartMenuItem extends EMenuItem implements Icon, ActionListener {

	private String text;
	private int style;
	private boolean checked;
	private OptionItem popup;
	private ChartControl chart;
	
	public ChartMenuItem() {
		super();
		setRequestFocusEnabled(false);
	}
	
	/**
	 * Only style 1 passes its text to the superclass; the other styles paint the caption
	 * themselves in paint.
	 */
	public ChartMenuItem(String text, Object pitem, int masks, int flag, int order, int style) {
		super(
				style==1?text:null,
				pitem, 
				masks, flag);
		this.text = text;
		this.masks = masks;
		this.flag = flag;
		this.order = order;
		this.style = style;
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		switch (this.style) {
		case 2:// checkbox
		case 3:// dropdownItem
			{
				boolean enabled = isEnabled();
				boolean select = checked;
				boolean rollover = enabled && model.isRollover();
				boolean pressed = enabled && model.isPressed()
						&& model.isArmed();
						
				UI2019 ui2019 = UI2019.get(g, true);
				
				// The box is checkSize square at x 4 and y 2 plus one DPI-adjusted pixel, with a
				// DPI-adjusted corner arc of 6.
				int len = ChartLayoutMetrics.checkSize;
				int arc = UIConstants.DPIAdjust(6);
				int x = (int)4;
				int y = (int)(2 + UIConstants.DPIAdjust(1));
				ui2019.rect(x, y, len, len, arc, 0,
						select ? 
						(enabled ?
							(pressed ?
								UIConstants.C2019_CHECK_PRESSED_SELECTED :
								(rollover ? 
									UIConstants.C2019_CHECK_ROLLOVER_SELECTED :
										UIConstants.C2019_SELECTED))
									: UIConstants.C2019_CHECK_DISABLED_SELECTED)
									: (enabled ?
											(pressed ?
												UIConstants.C2019_CHECK_PRESSED :
												(rollover ? 
													UIConstants.C2019_CHECK_ROLLOVER :
														UIConstants.C2019_CHECK_NORMAL))
													: UIConstants.C2019_CHECK_DISABLED),  0.0F);
				// An unchecked box gets a 1-pixel border; a checked one gets a white tick instead.
				if (!select) {
					ui2019.rect(x, y, len, len, arc, 0,
							pressed ?
								UIConstants.C2019_CHECK_PRESSED_BORDER :
								(rollover ? 
									UIConstants.C2019_CHECK_ROLLOVER_BORDER :
										UIConstants.C2019_CHECK_NORMAL_BORDER),
										UIConstants.DPIAdjust(1.0F));
				} else {
					ui2019.tick(x, y, len, Color.white);
				}
				
				// The caption starts after the box width plus icon and text gaps, so style-4
				// captions line up with check items.
				EBeanUtilities.paintText(g, text,
						ChartLayoutMetrics.checkSize + ChartLayoutMetrics.iconGap + ChartLayoutMetrics.textGap, UIConstants.DPIAdjust(2), this, 0);
			}
			break;
		case 4:
		{
			EBeanUtilities.paintText(g, text,
				ChartLayoutMetrics.checkSize + 
				ChartLayoutMetrics.iconGap + ChartLayoutMetrics.textGap, UIConstants.DPIAdjust(2), this, 0);
		}
			break;
		default:
			break;
		}
		if (this.style == 1) {		
			return;
		}			
	}
	
	/**
	 * Disabled or hidden items ignore every mouse event, including superclass handling.
	 */
	protected void processMouseEvent(MouseEvent e) {
		if (!isEnabled() || !isVisible()) {
			return;
		}
		super.processMouseEvent(e);
		
		if (e.getID() == MouseEvent.MOUSE_CLICKED
				&& EBeanUtilities.isLeftButton(e)) {
			// Toggles for any style other than 1 and 4, for order low byte 16, or for order bits
			// 0x3f000 equal to 16384 or 32768. Other items are selected instead. setChart must
			// have been called before a click reaches onMenuAction.
			if ((style != 1 && style != 4) || ((order & 0xff) == 16) ||
					((order & 0x3f000) == 16384)
					|| ((order & 0x3f000) == 32768)) {
				this.checked = !this.checked;
			} else {
				setSelected(true);
			}
			chart.getLayoutManager().onMenuAction(this, false);
		} else if (e.getID() == MouseEvent.MOUSE_ENTERED) {			
			if (this.style == 3 && this.popup != null) {				
				popup.getPopupWindow().setVisible(true);
			}
		} else if (e.getID() == MouseEvent.MOUSE_EXITED && style == 3 && popup != null
				&& !popup.isMouseOver()) {
			popup.getPopupWindow().setVisible(false);
		}
	}
	
	public boolean isChecked() {
		return this.checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public int getStyle() {
		return ((int) this.style);
	}
	
	/**
	 * The icon has zero size and paints nothing.
	 */
	public int getIconWidth() {
		return 0;
	}
	
	public int getIconHeight() {
		return 0;
	}
	
	public void paintIcon(Component paramComponent, Graphics paramGraphics,
			int paramInt1, int paramInt2) {
	}
	
	public void setChart(ChartControl chart) {
		this.chart = chart;
	}
	
	public void setPopup(OptionItem popup) {
		this.popup = popup;
	}
	
	public OptionItem getPopup() {
		return popup;
	}
	
	public String getCaption() {
		return text;
	}
	
	@Override
	public void repaint() {
		super.repaint();		
	}
	
	public void actionPerformed(ActionEvent arg0) {}
}
