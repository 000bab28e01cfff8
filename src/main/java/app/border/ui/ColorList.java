package app.border.ui;

import emo.ebeans.EList;
import emo.ebeans.UIConstants;

import java.awt.Color;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import app.chart.style2.BorderLine;

import static layout.dialog.BorderPanelMetrics.CELL_HEIGHT;
import static layout.dialog.BorderPanelMetrics.CELL_WIDTH;

/**
 * @category 线条样式列表。
 */
public class ColorList extends EList { 

	public ColorList(ListModel dataModel, int w, int h, boolean hasScrollBar) {
		super(dataModel, w, h, hasScrollBar);
		// Index 0 is selected at once, so code that reads the selected value does not get null on
		// a non-empty model.
		setSelectedIndex(0);
		setCellRenderer(new ColorCellRenderer(w));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setVisibleRowCount(5);
		setFixedCellHeight(CELL_HEIGHT);
		setFixedCellWidth(CELL_WIDTH);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		
	}

	/**
	 * Changes the specified color of all line types.
	 */
	void setAllColors(Color c) {
		// Every element must be a BorderLine, or the cast throws.
		ListModel model = getModel();
		int n = model.getSize();
		for (int i = 0; i < n; i++) {
			((BorderLine) model.getElementAt(i)).setColor(c);
		}
		revalidate();
		repaint();
	}

	/**
	 * Selects the line that has the specified <code>styleId</code>
	 * value and makes the line visible.
	 */
	void selectById(int styleId) {
		// Stops at the first matching id; with no match the selection stays the same.
		int n = getModel().getSize();
		for (int i = 0; i < n; i++) {
			if (((BorderLine) getModel().getElementAt(i)).getStyleId() == styleId) {
				setSelectedIndex(i);
				ensureIndexIsVisible(i);
				break;
			}
		}
	}

	/**
	 * Changes the width of the selected line type.
	 */
	void setSelectedWidth(float width) {
		((BorderLine) getSelectedValue()).setWidth(width);
		revalidate();
		repaint();
	}
}
