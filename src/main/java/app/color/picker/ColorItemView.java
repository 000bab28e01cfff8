package app.color.picker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Shows the colour chosen in a ListItemBase as a swatch, as a combo box shows its value. The
 * selected colour is the one shown; where it is one of the item's colours, the item chooses it
 * too. The current colour is the last one taken from a colour dialog, offered again the next
 * time the dialog opens.
 */
public class ColorItemView extends JComponent {

	/** Space between the edges and the swatch. */
	private static final int INSET = 3;

	private final ListItemBase item;
	private Color selectedColor;
	private Color currentColor;

	public ColorItemView(ListItemBase item) {
		this.item = item;
		setOpaque(true);
		if (item != null) {
			selectedColor = item.getSelectedColor();
		}
	}

	/** The item whose colours this view shows. */
	public ListItemBase getItem() {
		return item;
	}

	/** The colour shown, the item's chosen colour where none was set. */
	public Color getSelectedColor() {
		if (selectedColor == null && item != null) {
			return item.getSelectedColor();
		}
		return selectedColor;
	}

	/** Shows color, and chooses it in the item where it is one of the item's colours. */
	public void setSelectedColor(Color color) {
		selectedColor = color;
		if (item != null) {
			Color[] colors = item.getColors();
			int index = -1;
			for (int i = 0; color != null && i < colors.length; i++) {
				if (color.equals(colors[i])) {
					index = i;
					break;
				}
			}
			item.setColorIndex(index);
		}
		repaint();
	}

	public Color getCurrentColor() {
		return currentColor;
	}

	public void setCurrentColor(Color color) {
		currentColor = color;
	}

	@Override
	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(60, 20);
	}

	@Override
	protected void paintComponent(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(getBackground() != null ? getBackground() : Color.WHITE);
		g.fillRect(0, 0, w, h);
		Color color = getSelectedColor();
		if (color != null && w > 2 * INSET && h > 2 * INSET) {
			g.setColor(color);
			g.fillRect(INSET, INSET, w - 2 * INSET, h - 2 * INSET);
			g.setColor(Color.GRAY);
			g.drawRect(INSET, INSET, w - 2 * INSET - 1, h - 2 * INSET - 1);
		}
	}
}
