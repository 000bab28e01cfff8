/*
 * Draws each list entry as three columns taken from a newline-separated string.
 * getListCellRendererComponent splits and shortens the text and stores it, with the colours and
 * cell size, in fields. paint draws from those fields, so each paint reflects the last configure
 * call.
 */
package app.dalsavia;

import emo.ebeans.UIConstants;
import app.dialog.geometry.RulerGeometry;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class RecentFileCellRenderer extends JComponent implements
		ListCellRenderer {

	transient String firstLine;
	transient String secondLine;
	transient String thirdLine;
	transient Color background;
	transient Color foreground;
	transient int cellHeight;
	transient int cellWidth;

	public RecentFileCellRenderer() {

	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		cellHeight = list.getFixedCellHeight();
		cellWidth = list.getWidth();

		if (isSelected) {
			background = list.getSelectionBackground();
			foreground = list.getSelectionForeground();
		} else {
			background = list.getBackground();
			foreground = list.getForeground();
		}

		if (value != null && (value instanceof String)) {
			FontMetrics fm = getFontMetrics(UIConstants.FONT);
			// The value must contain at least two newlines, or substring throws; "a\nb\nc" yields
			// a, b and c.
			int i1 = ((String) value).indexOf('\n');
			int i2 = ((String) value).indexOf('\n', i1 + 1);
			firstLine = ((String) value).substring(0, i1);
			secondLine = ((String) value).substring(i1 + 1, i2);

			int l = fm.stringWidth(secondLine);
			// The second line is cut in proportion to about a quarter of the cell width plus 10
			// pixels. With m at 60 and a measured width of 120, a 20-character line keeps 10
			// characters plus "...".
			int m = cellWidth / 4 + 10;
			if (l > m) {
				int i = (int) (secondLine.length() * ((float) m / l));
				secondLine = secondLine.substring(0, i).concat("...");
			}
			thirdLine = ((String) value).substring(i2 + 1);
			int length = RulerGeometry.totalWidth
					- (2 * RulerGeometry.columnStep - RulerGeometry.columnShift) - 25;
			l = fm.stringWidth(thirdLine);
			if (l > length) {
				// The third line grows a prefix one character at a time until it no longer leaves
				// room for "..." within the ruler-derived width.
				int i = 0;
				while (fm.stringWidth(thirdLine.substring(0, i)) < length
						- fm.stringWidth("...")) {
					i++;
				}
				thirdLine = thirdLine.substring(0, i).concat("...");
			}
		} else {
			firstLine = "";
			secondLine = "";
			thirdLine = "";
		}
		return this;
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(background);
		g.fillRect(0, 0, cellWidth, cellHeight);
		g.setColor(foreground);
		int width = RulerGeometry.columnStep - RulerGeometry.columnShift;
		g.drawString(firstLine, 0, cellHeight - 2);
		g.drawString(secondLine, width, cellHeight - 2);
		// The third column starts at twice the column step minus the shift, matching the width
		// used above to shorten the third line.
		g.drawString(thirdLine, 2 * RulerGeometry.columnStep - RulerGeometry.columnShift, cellHeight - 2);
		super.paint(g);
	}
}
