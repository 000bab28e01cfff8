package app.border.ui;

import emo.ebeans.EComboBox;
import emo.ebeans.UIConstants;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;

import app.chart.style2.BorderLine;

/**
 * @category 线条宽度下拉列表。
 */
class LineWidthComboBox extends EComboBox {

	final BorderPanel3 dialog;

	public LineWidthComboBox(final BorderPanel3 dialog,int w) {
		super(w);
		this.dialog=dialog;
		// Unlisted style ids stay at 0 and map to width set 0; ids must be below 24.
		widthSetIndex[6] = 1;
		widthSetIndex[7] = 1;
		widthSetIndex[8] = 2;
		widthSetIndex[9] = 2;
		widthSetIndex[10] = 2;
		widthSetIndex[13] = 3;
		widthSetIndex[17] = 4;
		widthSetIndex[18] = 5;
		widthSetIndex[19] = 6;
		widthSetIndex[20] = 7;
		widthSetIndex[21] = 7;
		dialog.widthModel = new DefaultComboBoxModel<>();
		refillWidths();
		// The updating flag is false while the list is refilled and true once the model is
		// installed.
		dialog.initialized = true;
		setModel(dialog.widthModel);
		setMaximumRowCount(9);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		setRenderer(new WidthCellRenderer(w));
	}

	/**
	 * Adds the line widths to <code>widthModel</code> according to the
	 * current <code>styleId</code> value.
	 */
	void refillWidths() {
		dialog.initialized = false;
		dialog.widthModel.removeAllElements();
		// Depends on colorList having a selection, because the width list is built for the
		// selected style.
		int styleId = ((BorderLine) dialog.colorList.getSelectedValue()).getStyleId();
		Color color = ((BorderLine) dialog.colorList.getSelectedValue()).getColor();
		// For example, style 13 maps to set 3, so eight widths from .25 to 4.5 are offered.
		float[] widthSet = (float[]) widthSets[widthSetIndex[styleId]];
		BorderLine[] lines = new BorderLine[widthSet.length];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = new BorderLine(styleId, color, widthSet[i]);
		}
		for (int i = 0; i < lines.length; i++) {
			dialog.widthModel.addElement(lines[i]);
		}
	}

	/**
	 * Updates the colors of all BorderLine items in the combo box.
	 */
	void recolor(Color c) {
		int n = dialog.widthBox.getItemCount();
		for (int i = 0; i < n; i++) {
			((BorderLine) dialog.widthBox.getItemAt(i)).setColor(c);
		}
		revalidate();
		repaint();
	}

	/** Maps a line style id to its entry in widthSets. */
	private int[] widthSetIndex = new int[24];

	/**
	 * Line widths in points; each element is a float[] holding the widths
	 * offered for one group of line styles.
	 */
	private Object[] widthSets = {
			// 0:
			new float[] { .25f, .5f, .75f, 1, 1.5f, 2.25f, 3, 4.5f, 6 },
			// 1:
			new float[] { .25f, .5f, .75f, 1.5f, 2.25f, 3 },
			// 2:
			new float[] { 1.5f, 2.25f, 3, 4.5f, 6 },
			// 3:
			new float[] { .25f, .5f, .75f, 1, 1.5f, 2.25f, 3, 4.5f },
			// 4:
			new float[] { .75f, 1.5f },
			// 5:
			new float[] { .75f },
			// 6:
			new float[] { 3f },
			// 7:
			new float[] { .75f, 1.5f, 2.25f, 3, 4.5f, 6 } };
}
