/*
 * Paints the inherited content and then two rounded outlines over a ResultItem: a 1-pixel light
 * blue one while it is highlighted and a 2-pixel deeper blue one while it is focused. Otherwise
 * each outline call gets a null colour.
 */
package app.search.result;

import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import app.doc.util.HistorySnapshot;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class HighlightBorderUI extends HistorySnapshot {
	protected HighlightBorderUI() {}

	@Override
	public void paint(Graphics g, final JComponent c) {
		super.paint(g, c);
		ResultItem item = (ResultItem) c;
		int w = c.getWidth();
		int h = c.getHeight();
		UI2019 ui = UI2019.get(g, true);
		if (item.isHighlighted()) {
			ui.rect(0, 0, w, h, UIConstants.DPIAdjust(8), 0, new Color(163, 189, 227), UIConstants.DPIAdjust(1.0F));
		} else {
			ui.rect(0, 0, w, h, UIConstants.DPIAdjust(8), 0, null, UIConstants.DPIAdjust(1.0F));
		}

		if (item.isFocused()) {
			ui.rect(0, 0, w, h, UIConstants.DPIAdjust(8), 0, new Color(100, 150, 226), UIConstants.DPIAdjust(2.0F));
		} else {
			ui.rect(0, 0, w, h, UIConstants.DPIAdjust(8), 0, null, UIConstants.DPIAdjust(2.0F));
		}
	}
}
