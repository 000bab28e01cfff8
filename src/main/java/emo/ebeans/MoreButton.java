/*
 * Draws an icon beside a button's label: either a fixed Image, or an icon loaded by id that
 * switches to the second id while the button is pressed, selected or focused. getText pads the
 * label. If it finds a "(" past the first character, it also sets isCn, which paintComponent uses
 * to place the icon in the gap before that parenthesis. Otherwise the icon sits 6 px from the left
 * edge, a third of the height down.
 */
package emo.ebeans;

import game.commonkit.TextMeasure;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

public class MoreButton extends EButton {
	
	private String buttonText;
	private int iconID;
	private int pressedIconID;
	private ImageIcon imageIcon;
	private Image icon;
	private boolean isCn;
	
	public MoreButton(String text, Image icon, char mne){
		super(text, mne);
		this.icon = icon;
		buttonText = text;
	}
	
	public MoreButton(String text, int iconID, int pressedIconID, char mne){
		super(text, mne);
		buttonText = text;
		this.iconID = iconID;
		this.pressedIconID = pressedIconID;
		icon = null;
	}
	public String getText() {
		String s = super.getText();
		int index = s.indexOf("(");
		// Example: "Save(S)" becomes "Save   (S)" and sets isCn, while "More" becomes "  More".
		if (index > 0) {
			isCn = true;
			String a = s.substring(0, index);
			String b = s.substring(index);
			String v = a.concat("   ").concat(b);
			return v;
		} else {
			String v = "  ".concat(s);
			return v;

		}
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		
		if(isCn){
			String s = getText();
			int index = s.indexOf("(");
			// In the padded text, index - 2 cuts just after the first inserted space, so cw
			// measures "Save ". Half the width left over after the whole text is then added to
			// reach the gap.
			if(index > 2){
				int cw = TextMeasure.textWidth(s.substring(0, index - 2));
				int max = getWidth();
				int tw = TextMeasure.textWidth(getText());
				int x = cw + (max - tw - 2) / 2;
				if(icon != null){
					g2.drawImage(icon, x, getHeight() / 3, null);
				} else {
					int id = iconID;
					if(model.isPressed() || model.isSelected() || hasFocus()){
						id = pressedIconID;
					}
					// The icon is reloaded on every paint, using the current context's colour
					// type.
					imageIcon = ImageLoader.loadIcon(id, false, AppContext2.findContext(null).getColorType());
					imageIcon.paintIcon(this, g2, x, getHeight() / 3);
				}
				return;
			}
		}

		int max = getWidth();
		int tw = TextMeasure.textWidth(buttonText);
		int x = max - tw - 4;
		if(icon != null){
			g2.drawImage(icon, 6, getHeight() / 3, null);
		} else {
			int id = iconID;
			if(model.isPressed() || model.isSelected() || hasFocus()){
				id = pressedIconID;
			}
			imageIcon = ImageLoader.loadIcon(id, false, AppContext2.findContext(null).getColorType());
			imageIcon.paintIcon(this, g2, 6, getHeight() / 3);
		}
	}
	
	public void setIcon(Image image){
		icon = image;
		repaint();
	}

	public void setIconID(int inativeIconID, int iactiveIconID){
		iconID = inativeIconID;
		pressedIconID = iactiveIconID;
		repaint();
	}
	
}
