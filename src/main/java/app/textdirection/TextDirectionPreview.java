/*
 * Paints one of six fixed icons centred in a titled panel. The dialog chooses which icon by
 * calling setIconIndex and then repaints, so indexes 0 to 5 are valid.
 */
package app.textdirection;

import emo.ebeans.EPanel;
import emo.system.ImageLoader;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.ImageIcon;

public class TextDirectionPreview extends EPanel {

	private int iconIndex;
	static final ImageIcon ICONS[] = {ImageLoader.getIcon(1690), ImageLoader.getIcon(1688), ImageLoader.getIcon(1687), ImageLoader.getIcon(1689), ImageLoader.getIcon(1686), ImageLoader.getIcon(6578)};

	public TextDirectionPreview(String title, int x, int y, LayoutManager l) {
		super(title, x, y);
		setLayout(l);
	}

	void setIconIndex(int index) {
		this.iconIndex = index;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Centring example: for a 200-pixel panel and a 64-pixel icon, x = (200 - 64) / 2 = 68.
		int icon_width = ICONS[this.iconIndex].getIconWidth();
		int icon_height = ICONS[this.iconIndex].getIconHeight();
		int panel_width = this.getWidth();
		int panel_height = this.getHeight();
		int x = (panel_width - icon_width) / 2;
		int y = (panel_height - icon_height) / 2;
		g.drawImage(ICONS[this.iconIndex].getImage(), x, y, null);
	}
}
