/*
 * Combo box of the nine symbol numbers 1 to 9. It also carries the border color, fill color and
 * color index that its ColorCellRenderer reads when painting.
 */
package app.chart.axis;

import emo.ebeans.EComboBox;

import java.awt.Color;

public class ColorComboBox extends EComboBox {

	private Color borderColor = Color.black;
	/**
	 * The renderer's constructor replaces both defaults with blue and black.
	 */
	private Color fillColor = Color.pink; // pink
	private int colorIndex;

	public ColorComboBox(int currentIndex, int index) {
		super(new Object[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4),
				Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8), Integer.valueOf(9) },
				currentIndex);

		this.setRenderer(new ColorCellRenderer(this));
		// Nine rows match the nine items, so the popup lists all of them without scrolling.
		this.setMaximumRowCount(9);
		this.colorIndex = index;
	}

	public void setBorderColor(Color color) {
		borderColor = color;
	}

	public void setFillColor(Color color) {
		fillColor = color;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int index) {
		colorIndex = index;
	}

}
