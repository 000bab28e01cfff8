/*
 * Draws each entry of a ColorComboBox as a symbol swatch, acting as both the list renderer and its
 * own icon. On every call it reads the colors from the combo box and records the Integer item as
 * the symbol index. paintIcon then sizes the swatch from the combo's current width and height.
 */
package app.chart.axis;

import emo.ebeans.UIConstants;

import app.color.picker.FillColorConstants;
import chart.render.ChartColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class ColorCellRenderer extends JLabel implements ListCellRenderer, Icon {
	private int index;
	final int iconSize = UIConstants.DPIAdjust(16);
	final int gap = UIConstants.DPIAdjust(6);
	private int swatchStyle;
	private boolean highlighted;
	private ColorComboBox comboBox;
	private Border selectedBorder = BorderFactory.createLineBorder(FillColorConstants.lavenderColor, 1);
	private Border focusBorder = BorderFactory.createLineBorder(Color.black, 3);
	private Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	/**
	 * Overwrites the combo's default colors with a blue border and a black fill as soon as the
	 * renderer is created.
	 */
	public ColorCellRenderer(ColorComboBox comboBox) {
		this.comboBox = comboBox;
		comboBox.setBorderColor(Color.blue);
		comboBox.setFillColor(Color.black);
		index = 0;
		this.swatchStyle = comboBox.getColorIndex();
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// For a null value or a missing combo box, returns the component unchanged, keeping the
		// icon and border left by the previous cell.
		if (value == null || comboBox == null)
			return this;
		applyBorderColor(comboBox.getBorderColor());
		applyFillColor(comboBox.getFillColor());
		Integer number = (Integer) value;
		setIndex(number.intValue());
		setSwatchStyle(comboBox.getColorIndex());
		this.setIcon(this);
		if (cellHasFocus) {
			this.setBorder(focusBorder);
		} else {
			this.setBorder(emptyBorder);
		}
		// This check runs after the focus check and sets the border in both branches, so the final
		// border depends only on isSelected.
		if (isSelected) {
			this.setBorder(selectedBorder);
		} else {
			this.setBorder(emptyBorder);
		}
		return this;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (comboBox == null)
			return;
		g.setColor(Color.white);
		// Clears a fixed 85 by 16 area at the origin, scaled for DPI, whatever x and y are passed
		// in.
		g.fillRect(0, 0, UIConstants.DPIAdjust(85), UIConstants.DPIAdjust(16));

		// Example: a combo 24 high and 100 wide gives swatchSize 10 (24/2 - 2) and horOffset 40
		// (100/2 - 10).
		int swatchSize = comboBox.getHeight() / 2 - 2;
		int horOffset = comboBox.getWidth() / 2 - swatchSize;
		g.setColor(comboBox.getFillColor());
		int verOffset = -1;
		// line styles and styles 4, 5 and 9 are drawn one pixel higher
		if (ChartColors.isLineStyle(index) || index == 4 || index == 5 || index == 9)
			verOffset = -2;
		Color activeColor = comboBox.getBorderColor();
		Color swatchColor = comboBox.getFillColor();

		ChartColors.drawSymbol(g, this.index, horOffset, swatchSize, gap, activeColor, swatchColor, -1, verOffset,
				this.highlighted);
	}

	public int getIconWidth() {
		return iconSize;
	}

	public int getIconHeight() {
		return iconSize;
	}

	public void applyBorderColor(Color color) {
		comboBox.setBorderColor(color);
	}

	public void applyFillColor(Color color) {
		comboBox.setFillColor(color);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSwatchStyle(int style) {
		this.swatchStyle = style;
	}
}
