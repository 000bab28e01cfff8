/*
 * Fills a TextureGridPanel with one SwatchPanel per pattern, each carrying its index through a
 * SwatchMouseHandler and its description as a tooltip, and pads the grid by a fixed 3 pixels on
 * every side.
 */
package app.align;

import emo.dialog.texture.SwatchMouseHandler;
import emo.dialog.texture.TextureGridPanel;
import emo.ebeans.EBorder;

import java.awt.Insets;

class SwatchGrid extends TextureGridPanel {
	final ColorSelectPanel owner;

	SwatchGrid(ColorSelectPanel panel) {
		this.owner = panel;
		removeAll();
		for (int i = 0; i < cellCount; i++) {
			cells[i] = new SwatchPanel(owner, patterns[i]);
			cells[i].addMouseListener(new SwatchMouseHandler(this, i));

			cells[i].setToolTipText(getDescription(i));
			add(cells[i]);
		}
		setBorder(EBorder.TEXT_BORDER);
	}

	@Override
	public Insets getInsets() {
		int ins = 3;
		return new Insets(ins, ins, ins, ins);
	}
}
