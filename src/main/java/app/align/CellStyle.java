/*
 * Paints a toggle button's background and text itself. The fill colour comes from the button
 * model's state and the text colour from whether the button is enabled, pressed or selected. The
 * owning ToolToggleButton installs this painter from updateUI and provides the font metrics used
 * to place the text.
 */
package app.align;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EToggleButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class CellStyle extends MetalToggleButtonUI{
	
	private Color disabledTextColor;
	final ToolToggleButton owner;

	protected CellStyle(ToolToggleButton owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		UI2019 ui = UI2019.get(g, true);
		
		EToggleButton b = (EToggleButton)c;
		boolean isEnabled = b.isEnabled();
		int w = b.getWidth(),
		    h = b.getHeight();
		boolean rollover = isEnabled && b.isRollover();
		
		ButtonModel m = b.getModel();
		Color fillColor;
		// The checks run in order, so selected wins over pressed, and pressed wins over rollover.
		if(m.isSelected()){
			fillColor = UIConstants.C2019_BUTTON_D_PRESSED;
		}else if(m.isPressed()){
			fillColor = UIConstants.C2022_TOGGLE_ROLLOVER;
		}else if(rollover){
			fillColor = UIConstants.C2019_CHECK_ROLLOVER_SELECTED;
		}else{
			fillColor = UIConstants.C2019_PANEL;
		}
		
		g.setColor(fillColor);
		ui.rect(0, 0, w, h, h, 0, fillColor, 0);
		
		FontMetrics metrics = owner.getFontMetrics(b.getFont());
		int height = metrics.getHeight();
		if(!isEnabled){
			g.setColor(getDisabledTextColor());
		}else if(m.isPressed() || m.isSelected()){
			g.setColor(Color.WHITE);
		}else{
			g.setColor(b.getForeground());
		}
		int x = 10;
		// This centres the text vertically. For example, h=24 and a font height of 16 give y=4.
		int y = (h-height)/2;
		EBeanUtilities.paintText(g, b.getText(), x, y, b.getFont(), 768);
    }
	
	/**
	 * The colour is built on the first call and then cached for every later paint.
	 */
	protected Color getDisabledTextColor() {
		if(disabledTextColor == null) {
			disabledTextColor = ColorUtil.getColor(212, 208, 200, 150);
		}
		return disabledTextColor;
	}
}
