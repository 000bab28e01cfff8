/*
 * A tree UI whose expand handle is a small square box, drawn only for non-leaf nodes that have at
 * least one child. It shows a minus when the node is expanded and a plus when it is collapsed.
 */
package app.datasource.dialog2;

import emo.ebeans.UIConstants;
import game.commonkit.ColorUtil;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

class ExpandableTreeUI extends BasicTreeUI {
	/**
	 * @see javax.swing.plaf.basic.BasicTreeUI#paintExpandControl(java.awt.Graphics,
	 *      java.awt.Rectangle, java.awt.Insets, java.awt.Rectangle,
	 *      javax.swing.tree.TreePath, int, boolean, boolean, boolean)
	 */
	@Override
	protected void paintExpandControl(Graphics g, Rectangle clipBounds,
			Insets insets, Rectangle bounds, TreePath path, int row,
			boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {

		if (!isLeaf) {
			if (treeModel.getChildCount(path.getLastPathComponent()) > 0) {
				// The box is centred one right-child indent left of the node bounds and halfway
				// down the row. Every size goes through DPIAdjust so it scales with the screen.
				int xCenter = bounds.x - getRightChildIndent();
				int yCenter = bounds.y + (bounds.height >> 1);

				g.setColor(ColorUtil.getColor(153, 153, 204));
				// The square spans 4 adjusted units on each side of the centre, 8 in all.
				g.drawRect(xCenter - UIConstants.DPIAdjust(4),
						yCenter - UIConstants.DPIAdjust(4),
						UIConstants.DPIAdjust(8),
						UIConstants.DPIAdjust(8));

				g.setColor(ColorUtil.getColor(102, 102, 153));

				// Horizontal Lines
				g.drawLine(xCenter - UIConstants.DPIAdjust(2), yCenter, xCenter
						+ UIConstants.DPIAdjust(2), yCenter);
				// Vertical Line
				if (!isExpanded)
					g.drawLine(xCenter, yCenter - UIConstants.DPIAdjust(2),
							xCenter, yCenter + UIConstants.DPIAdjust(2));
			}
		}
	}
}
