/*
 * Draws each table header cell as a button labelled with the column value's text, sized to the
 * configured dialog header height.
 */
package app.macro.props;

import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import app.constants.DialogConfig;

class HeaderRenderer extends EButton implements TableCellRenderer {
	
	public HeaderRenderer() {
		super(1024);
		setFont(UIConstants.FONT);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value.toString());
		return this;
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// Only the height is replaced; the width still comes from the button's own preferred size
		// for its text.
		dim.height = DialogConfig.headerHeight;
		return dim;
	}
	
}
