/*
 * Renders each table cell as a button labelled with the cell value's text; one button instance is
 * reused for every cell, and its preferred height is fixed to the dialog row height.
 */
package app.macro.props;

import app.constants.DialogConfig;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ButtonCellRenderer extends EButton implements TableCellRenderer {

	public ButtonCellRenderer() {
		super(1024);
		setFont(UIConstants.FONT);
	}

	public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j) {
		setText(obj.toString());
		return this;
	}

	public Dimension getPreferredSize() {
		Dimension localDimension = super.getPreferredSize();
		localDimension.height = DialogConfig.ROW_HEIGHT;
		return localDimension;
	}
}
