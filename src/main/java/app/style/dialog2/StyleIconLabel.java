/*
 * A grid cell label that paints one mark-style preview together with a shared icon. It derives the
 * style code from the cell index and the top/bottom flag while it paints. It draws a focus outline
 * when its radio button is both selected and focused.
 */
package app.style.dialog2;

import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import app.formula.util.StyleRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;

public class StyleIconLabel extends ELabel
{
	private int styleIndex;
	private boolean checked;
	private ERadioButton radioButton;
	private ImageIcon icon;
	/**
	 * Stays -1 until `drawStyle` runs, and is reset to -1 for any index outside 0 to 11.
	 */
	private byte styleCode = -1;
	
	public StyleIconLabel(int styleIndex, boolean checked, ERadioButton radioButton,ImageIcon icon)
	{
		this.styleIndex = styleIndex;
		this.checked = checked;
		this.radioButton = radioButton;
		this.icon = icon;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D) g;
		
		// When `checked` is true, the preview sits near the top with the icon below it; otherwise
		// the icon is at the top and the preview at 27 px. The same flag is passed as `isTop`.
		if (checked) {
			drawStyle(g2d,styleIndex,UIConstants.DPIAdjust(3),checked);
			g2d.drawImage(icon.getImage(),UIConstants.DPIAdjust(5),UIConstants.DPIAdjust(12),null);
		} else {
			g2d.drawImage(icon.getImage(), UIConstants.DPIAdjust(6),UIConstants.DPIAdjust(4), null);
			drawStyle(g2d,styleIndex,UIConstants.DPIAdjust(27),checked);
		}
		
		if (radioButton.isSelected() && radioButton.hasFocus()) {
			// The outline is inset by halfSpace on the left and right and by half of that at the
			// top.
			UI2019 ui = UI2019.get(g, true);
			int halfSpace = UIConstants.DPIAdjust(2);
			ui.dot(halfSpace, halfSpace / 2, getWidth() - halfSpace * 2, getHeight() - halfSpace, UIConstants.DPIAdjust(8), UIConstants.C2019_SELECTED);
		}
	}
	
	// 根据单元索引和顶/底标记确定样式代码并绘制
	 public  void drawStyle(Graphics2D g2d, int ID,int y,boolean isTop){
		switch (ID) {
		case 0:
			styleCode=10;
			break;
		case 1:
			styleCode=11;
			break;
		case 2:
			styleCode=12;
			break;
		case 3:
			styleCode=0;
			break;
		case 4:
			styleCode=1;
			break;
		case 5:
			styleCode=isTop?(byte)13:(byte)14;
			break;
		case 6:
			styleCode=15;
			break;
		case 7:
			styleCode=isTop?(byte)16:(byte)17;
			break;
		case 8:
			styleCode=isTop?(byte)18:(byte)19;
			break;
		case 9:
			styleCode=isTop?(byte)20:(byte)22;
			break;
		case 10:
			styleCode=isTop?(byte)22:(byte)23;
			break;
		case 11:
			styleCode=isTop?(byte)23:(byte)24;
			break;
		default:
			styleCode=   -1;
			break;
		}
		// Unknown indexes draw nothing.
		if(styleCode != -1)
			StyleRenderer.drawStyleIcon(g2d, UIConstants.DPIAdjust(5), y, getWidth()-UIConstants.DPIAdjust(5), y+UIConstants.DPIAdjust(5), 1F, styleCode);
	}
	public byte getStyleCode()
	{
		return styleCode;
	}
}
