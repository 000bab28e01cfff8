package app.macro.props;

import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the property table: names and values as text through the row's property
 * editor, fonts by name, and the values of paintable editors (colours, pictures) drawn by the
 * editor itself, as the value panel of the cell editor shows them.
 */
final class DrawSurface extends DefaultTableCellRenderer {

	/** The editor that paints the value being rendered, or null when the value is shown as text. */
	private PropertyEditor painter;

	public DrawSurface() {
		setFont(UIConstants.FONT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		painter = null;
		String text = value == null ? "" : String.valueOf(value);
		if (column == 1 && value != null && table.getModel() instanceof PropertyTableModel) {
			PropertyEditor editor = ((PropertyTableModel) table.getModel()).getPropertyEditor(row);
			if (editor != null) {
				editor.setValue(value);
				if (value instanceof Font) {
					text = ((Font) value).getName();
				} else if (editor.isPaintable()) {
					painter = editor;
					text = "";
				} else if (editor.getAsText() != null) {
					text = editor.getAsText();
				}
			}
		}
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		setFont(UIConstants.FONT);
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (painter != null) {
			painter.paintValue(g, new Rectangle(2, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(10)));
		}
	}
}
