package app.filedialog;

import emo.ebeans.ELabel;

import java.awt.Component;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 文件名列的绘制器：图标加文件名。getContentWidth 给出图标、间隔与文字合起来的宽度，
 * 双击表头分隔线时据此把列宽调整到内容宽度。
 */
public class MeasuredCellRenderer extends ELabel implements TableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Icon icon = null;
		// Column 4 of a FileTableModel holds {typeId, category, ...}; category 4 is a folder.
		if (value != null && table.getModel() instanceof FileTableModel) {
			Object type = table.getModel().getValueAt(row, 4);
			if (type instanceof int[] && ((int[]) type).length > 1) {
				icon = ShellFileIcons.getIcon(((int[]) type)[1], value, true);
			}
		}
		String text = value == null ? "" : value instanceof File ? ((File) value).getName() : value.toString();
		setText(text);
		setIcon(icon);
		setFont(table.getFont());
		setOpaque(isSelected);
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}

	/**
	 * The width the cell needs: icon, the gap after it, the text and the insets.
	 */
	public int getContentWidth() {
		Icon icon = getIcon();
		String text = getText();
		int w = 0;
		if (icon != null) {
			w += icon.getIconWidth() + getIconTextGap();
		}
		if (text != null && text.length() > 0) {
			w += getFontMetrics(getFont()).stringWidth(text);
		}
		Insets in = getInsets();
		return w + in.left + in.right;
	}

	/**
	 * Whether the file is a symbolic link; a path the file system cannot take is no link.
	 */
	public static boolean isLink(File file) {
		try {
			return file != null && Files.isSymbolicLink(file.toPath());
		} catch (InvalidPathException e) {
			return false;
		}
	}
}
