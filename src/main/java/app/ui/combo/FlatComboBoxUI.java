/*
 * Paints the combo box as a rounded, panel-colored rectangle and, for non-editable boxes, draws
 * the current value using the focus state read at paint time.
 */
package app.ui.combo;

import emo.ebeans.EComboBox;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

import javax.swing.JComponent;

public class FlatComboBoxUI extends EComboBox.UI { 
	@Override
	public void paint(Graphics g, JComponent c){
		UI2019 bi = UI2019.get(g, true);
		bi.rect(0F, 0F, c.getWidth(), c.getHeight(), UIConstants.DPIAdjust(8), 0, UIConstants.C2019_PANEL, 0F);
		this.hasFocus = comboBox.hasFocus();
		if(!comboBox.isEditable()){
			paintCurrentValue(g, rectangleForCurrentValue(), hasFocus);
		}
	}
}
