/*
 * A toggle-button UI that paints a rounded fill whose colour depends on the selected, pressed and
 * rollover state. It draws the text white when selected and black otherwise, and it adds a border
 * when the button is selected or hovered.
 */
package app.options.proofing;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EToggleButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class FrameEdge extends MetalToggleButtonUI
{

	EDialog dialog;
	final OptionDialog owner;

	public FrameEdge(OptionDialog owner, EDialog dialog, boolean isSelecton)
	{
		super();
		this.owner = owner;
		this.dialog = dialog;
		if (isSelecton)
		{
			cornerRadius = 12;
		} else
		{
			cornerRadius = 0;
		}
	}

	private int cornerRadius;

	@Override
	public void paint(Graphics g, JComponent c)
	{
		UI2019 ui2019 = UI2019.get(g, true);
		EToggleButton button = (EToggleButton) c;
		int width = button.getWidth();
		int height = button.getHeight();
		// Using the full height as the radius gives each end a complete semicircle.
		int cr = height;
		ButtonModel model = button.getModel();
		Color color1 = null;
		if (model.isSelected())
		{
			if (model.isPressed())
				color1 = UIConstants.C2019_BUTTON_D_PRESSED;
			else if (button.isRollover())
				color1 = UIConstants.C2019_BUTTON_D_ROLLOVER;
			else
				color1 = UIConstants.C2019_BUTTON_D_NORMAL;
		} else
		{
			if (button.isRollover())
				color1 = UIConstants.C2019_BUTTON_ROLLOVER;
			else
				color1 = UIConstants.C2019_BUTTON_NORMAL;
		}
		g.setColor(color1);
		ui2019.rect(0.0F, 0.0F, width, height, cr, 0, color1, 0.0F);
		// The text height comes from the owner dialog's font metrics and is used to centre the
		// text vertically, with a small offset of 2.
		int textHeight = owner.getFontMetrics(button.getFont()).getHeight();
		if (model.isSelected())
		{
			g.setColor(Color.white);
		} else
		{
			g.setColor(Color.BLACK);
		}
		EBeanUtilities.paintText(g, button.getText(), UIConstants.DPIAdjust(10), (height - textHeight + 2) / 2,
				button.getFont(), 768);
		// The border is drawn after the text so it lies on top of the fill.
		if (model.isSelected() || button.isRollover())
		{
			ui2019.rect(0.0F, 0.0F, width, height, cr, 0,
					UIConstants.C2019_BUTTON_ROLLOVER_BORDER, UIConstants.DPIAdjust(1.0F));
		}

	}
}
