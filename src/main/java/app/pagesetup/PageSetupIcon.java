/*
 * Paints one preset entry of the page-margin menu as a Swing Icon. It draws the preset's image on
 * the left and its label in bold beside it. When margin values are given, it adds top and bottom
 * on one row and left and right on the next, each followed by the default unit name. PageSetupMenu
 * creates one per preset, passing the preset position as mode and whether that preset is the
 * current choice; its actionPerformed later reads mode and index back from the clicked item's
 * icon. Layout follows the host component's size, not the x and y passed to paintIcon, and mode 5
 * relabels the second row as inside and outside.
 */
package app.pagesetup;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JPanel;

public class PageSetupIcon  extends JPanel implements ActionListener, MouseListener,Icon{
	
	/**
	 * Fixed size reported through getIconWidth and getIconHeight: 40 pixels scaled for screen DPI,
	 * independent of the wrapped image and of the area actually painted.
	 */
	protected static final int iconHeight = UIConstants.DPIAdjust(40);
	protected static final int iconWidth = UIConstants.DPIAdjust(40);
	private Icon icon;
	private Icon disabledIcon;
	private String label;
	private int iconType;
	private int index;
	private int mode;
	private boolean selected;
	/**
	 * Margins in display units, ordered top, bottom, left, right; when non-null it must hold at
	 * least four entries, since paintIcon reads indices 0 to 3.
	 */
	private float[] values;
	private String unit;

	public PageSetupIcon(AppContext2 context ,String label,int mode,int index, int iconType,boolean selected,float[] values) {
		this.setOpaque(false);
		this.iconType = iconType;
		this.label = label;
		this.index = index;
		this.mode = mode;
		this.selected=selected;
		this.values = values;
		// The unit name is read once here, so a later change of the default unit shows only in
		// icons built afterwards.
		this.unit = DlgUtility.getDefaultUnitName();
		this.icon = ImageLoader.getIcon(iconType);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int width = c.getWidth();
		int height = c.getHeight();
		boolean enabled = c.isEnabled();
		// Text starts at offset plus 20. Without an image, offset stays at 10, so text begins at
		// 30 (DPI-scaled); with one, offset becomes the image width.
		int offset = UIConstants.DPIAdjust(10);
		if (icon != null) {
			int iconWidth = icon.getIconWidth();
			offset = iconWidth;
			int iconX = UIConstants.DPIAdjust(10);
			int iconHeight = icon.getIconHeight();
			// The image is centred vertically in the component; these local sizes shadow the
			// static fields of the same names.
			int iconY = (height - iconHeight) / 2;
			if (enabled) {
				if (selected) {
					 g.setColor(PaintGraphics.selectedColor);
					 // The selection frame is drawn two pixels outside the image, its inside is
					 // filled with the normal background one pixel in, and the image is painted on
					 // top of that.
					 g.drawRect(iconX - 2, iconY - 2, iconWidth + 2, iconHeight + 3);
					 g.setColor(RUIConstants.COMP_NORMAL_BACKGROUND);
					 g.fillRect(iconX - 1, iconY - 1, iconWidth + 1, iconHeight + 2);
				}
				icon.paintIcon(this, g, iconX, iconY);
			} else {
				// The grey version is built on the first disabled paint and cached for later
				// paints.
				if (disabledIcon == null) {
					disabledIcon = EBeanUtilities.createDisabledImage(this, icon);
				}
				if (disabledIcon != null) {
					disabledIcon.paintIcon(this, g, iconX, iconY);
				}
			}
		}
		g.setColor(enabled ? ColorUtil.getColor(0, 0, 0) : UIConstants.DISABLED_TEXT_COLOR);
		// Font style 1 is Font.BOLD; the label takes the top row at y 10, and margins follow at y
		// 30 and 50.
		EBeanUtilities.paintText(g, label, offset + UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(10), new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(12)), 0);
		if (values != null) {
			int defaultIndent = offset + UIConstants.DPIAdjust(20);
			// The second column starts halfway across the space right of the indent; e.g. indent
			// 52 in a 350-wide component gives mid 52 + 149 = 201.
			int mid = defaultIndent + (width - defaultIndent) / 2;
			EBeanUtilities.paintText(g, "上： "+values[0]+" "+unit, (offset + UIConstants.DPIAdjust(20)), UIConstants.DPIAdjust(30), UIConstants.FONT, 0);
			EBeanUtilities.paintText(g, "下： "+values[1]+" "+unit, mid, UIConstants.DPIAdjust(30), UIConstants.FONT, 0);
			// 镜像页边距显示为里/外
			if (mode != 5) {
				EBeanUtilities.paintText(g, "左： "+values[2]+" "+unit, defaultIndent, UIConstants.DPIAdjust(50), UIConstants.FONT, 0);
				EBeanUtilities.paintText(g, "右： "+values[3]+" "+unit, mid, UIConstants.DPIAdjust(50), UIConstants.FONT, 0);
			} else {
				EBeanUtilities.paintText(g, "里： "+values[2]+" "+unit, defaultIndent, UIConstants.DPIAdjust(50), UIConstants.FONT, 0);
				EBeanUtilities.paintText(g, "外： "+values[3]+" "+unit, mid, UIConstants.DPIAdjust(50), UIConstants.FONT, 0);
			}
		}
	}
	
	@Override
	public int getIconHeight() {
		// Both size getters return the static size, so a menu sizes this entry from those values
		// and not from the loaded image.
		return iconHeight;
	}
	@Override
	public int getIconWidth() {
		return iconWidth;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

}
