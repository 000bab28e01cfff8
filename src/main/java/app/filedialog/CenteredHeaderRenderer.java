/*
 * Paints a table header cell as a centred button. The caller stores the pressed and selected
 * column indexes, and each render compares the cell's column with them to set the button's pressed
 * and selected look before returning the same reused instance.
 */
package app.filedialog;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * 表头的绘制器：以按钮画出居中的列名；按下的列画成按下的样子，选中的列画成选中的样子。
 */
public class CenteredHeaderRenderer extends JButton implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/** 本绘制器所属的列；-1 表示各列共用 */
	private int column = -1;

	/** 正被按下的列、选中（排序依据）的列；-1 表示没有 */
	private int pressedIndex = -1, selectedIndex = -1;

	/**
	 * @param focusable 按钮能否取得焦点
	 */
	public CenteredHeaderRenderer(boolean focusable) {
		setFocusable(focusable);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setPressedIndex(int index) {
		pressedIndex = index;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {
		// A column fixed through setColumn takes precedence over the column being painted.
		int index = column >= 0 ? column : col;
		setText(value == null ? "" : value.toString());
		if (table != null && table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
		}
		boolean pressed = index == pressedIndex;
		// Pressed and armed are set together because a Swing button only paints as pushed when
		// both hold.
		getModel().setPressed(pressed);
		getModel().setArmed(pressed);
		setSelected(index == selectedIndex);
		return this;
	}
}
