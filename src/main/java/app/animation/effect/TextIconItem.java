/*
 * Menu entry that is both a transparent JPanel and an Icon: paintIcon draws the icon loaded from
 * its kind id, vertically centred at a fixed left inset, followed by the text. Inactive entries
 * use a cached greyed copy of the icon and the disabled text colour, and highlighted entries get a
 * rectangle around the icon. The reported icon size is a fixed DPI-scaled 40 by 40, whatever the
 * image's real size. The listener methods do nothing.
 */
package app.animation.effect;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * 带图标和文字的菜单项
 */
public class TextIconItem extends JPanel implements ActionListener,MouseListener,Icon
{

	/**
	 * Returned by getIconWidth/getIconHeight and used by SelectionMenu to measure entry widths.
	 */
	protected static final int ICON_HEIGHT = UIConstants.DPIAdjust(40);
	protected static final int ICON_WIDTH = UIConstants.DPIAdjust(40);

	private Icon icon;
	/**
	 * Greyed copy of icon, created on the first inactive paint and reused afterwards.
	 */
	private Icon inactiveIcon;

	private String text;

	private int kind;
	//定义的大小
	private int size;

	/**
	 * Set by SelectionMenu to the entry's position in the list.
	 */
	private int level;

	private boolean active_status = true;
	private boolean highlight = false;

	/**
	 * 初始化
	 */
	public TextIconItem(final AppContext2 context, String text, int level, int size, int kind, boolean highlight)
	{
		setOpaque(false);
		this.kind = kind;
		this.text = text;
		this.size = size;
		this.level = level;
		this.highlight = highlight;//是否高亮显示
		// Kind serves as the id of the icon that ImageLoader loads.
		icon = ImageLoader.getIcon(kind);
	}

	public int getLevel()
	{
		return level;
	}
	public void setLevel(int l)
	{
		this.level = l;
	}
	public int getIconSize()
	{
		return size;
	}
	public void setIconSize(int i)
	{
		size = i;
	}

	public int getKind()
	{
		return kind;
	}

	public void setKind(int value)
	{
		kind = value;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String s) {
		text = s;
	}

	/**
	 * 设置是否活动
	 * @param active
	 */
	public void setActive(boolean active)
	{
		active_status = active;
	}

	/**
	 * 返回状态
	 */
	public boolean isActive()
	{
		return active_status;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int h = c.getHeight();
		boolean en = active_status;
		int textHeight = getFontMetrics(UIConstants.FONT).getHeight();
		//没有图标时文字的起始位置
		int iconWidth = UIConstants.DPIAdjust(10);
		int iconHeight = 0;
		if (icon != null) {
			//图标相对于边框的位置
			int x1 = UIConstants.DPIAdjust(10);
			// A size of -1 forces a 15-pixel box instead of the image's own size.
			iconWidth = this.size==-1 ? UIConstants.DPIAdjust(15) : icon.getIconWidth();
			iconHeight = this.size==-1 ? UIConstants.DPIAdjust(15) : icon.getIconHeight();
			// Centres the icon vertically: a 40-pixel height with a 15-pixel icon gives an offset
			// of 12.
			int tmp = (h - iconHeight) / 2;
			if (en) {
				if(highlight){
					g.setColor(PaintGraphics.selectedColor);
					// The rectangle lies one pixel outside the icon on every side.
					g.drawRect(x1 - 1, tmp - 1, iconWidth + 1, iconHeight + 1);
				}
				icon.paintIcon(this, g, x1, tmp);
			}
			else {
				if (inactiveIcon==null) {
					inactiveIcon = EBeanUtilities.createDisabledImage(this, icon);
					}

				if (inactiveIcon != null){
					inactiveIcon.paintIcon(this, g, x1, tmp);
				}
			}

		}

		g.setColor(en ? ColorUtil.getColor(0, 0, 0) : UIConstants.DISABLED_TEXT_COLOR);

		// The text begins 20 scaled pixels after the icon width, with its top placed to centre a
		// line of font height.
		EBeanUtilities.paintText(g, text, iconWidth+UIConstants.DPIAdjust(20), (h-textHeight+1)/2, UIConstants.FONT, 0);

	}

	public int getIconHeight() {
		return ICON_HEIGHT;
	}

	public int getIconWidth() {
		return ICON_WIDTH;
	}

	public void actionPerformed(ActionEvent evt) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {

	}

}
