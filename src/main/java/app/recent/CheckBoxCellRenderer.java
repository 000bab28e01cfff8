package app.recent;

import emo.ebeans.ECheckBox;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a check box in each row of its column: one box per row, made when the row is first drawn
 * and kept, so that the boxes hold the rows' checked state. The recent file dialog reads the boxes
 * (getCheckBoxes) to check, clear or invert all rows and to delete the checked ones, and hands the
 * array back (setCheckBoxes) after rows are removed; an entry left null gets a fresh unchecked box.
 */
public class CheckBoxCellRenderer implements TableCellRenderer {

	private ECheckBox[] checkBoxes;

	public CheckBoxCellRenderer() {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		ECheckBox box = getCheckBox(row, table.getRowCount());
		box.setText(value == null ? "" : value.toString());
		box.setFont(table.getFont());
		box.setOpaque(isSelected);
		box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		box.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return box;
	}

	/** The box of row, making the array as long as the table and the box where there is none. */
	private ECheckBox getCheckBox(int row, int rowCount) {
		int length = Math.max(row + 1, rowCount);
		if (checkBoxes == null) {
			checkBoxes = new ECheckBox[length];
		} else if (checkBoxes.length < length) {
			ECheckBox[] grown = new ECheckBox[length];
			System.arraycopy(checkBoxes, 0, grown, 0, checkBoxes.length);
			checkBoxes = grown;
		}
		if (checkBoxes[row] == null) {
			checkBoxes[row] = new ECheckBox();
		}
		return checkBoxes[row];
	}

	/** The boxes of the rows drawn so far, by row; null before any row is drawn. */
	public ECheckBox[] getCheckBoxes() {
		return checkBoxes;
	}

	/** Takes the boxes the rows are to show, by row (after rows were removed, say). */
	public void setCheckBoxes(ECheckBox[] checkBoxes) {
		this.checkBoxes = checkBoxes;
	}
}
