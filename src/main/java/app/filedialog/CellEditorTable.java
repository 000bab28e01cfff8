package app.filedialog;

import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table behind one view of a file browser, with the entry names edited in place. The list (1)
 * and detail (2) views show the model's columns as they are. The icon (0) and thumbnail (3) views
 * lay the entries out column by column, ShellFileIcons.defaultIconCount to a column, so that entry
 * i stands in row i % rows and column i / rows; their selections are kept as
 * 1000 + column * rows + row (toSelectionIndex).
 */
public class CellEditorTable extends JTable implements ChangeListener {

	/** The base of the combined selection indexes of the grid views */
	private static final int SELECTION_BASE = 1000;

	/** The view shown: 0 icons, 1 list, 2 details, 3 thumbnails */
	int viewMode;

	private FileChooserDialog dialog;

	/** The entries laid out in the grid views; -1 until they are counted after a reset */
	private int itemCount = -1;

	/** The rows to a column the grid was last laid out with */
	private int layoutRows;

	public CellEditorTable(FileTableModel model, int mode) {
		super(model);
		this.viewMode = mode;
		// Typed keys find entries through the dialog; renaming is started on request only.
		putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		if (isGrid()) {
			setAutoCreateColumnsFromModel(false);
			setColumnModel(new DefaultTableColumnModel());
			setAutoResizeMode(AUTO_RESIZE_OFF);
			setTableHeader(null);
			setShowGrid(false);
			setCellSelectionEnabled(true);
		}
	}

	/**
	 * The dialog that keys the table does not use are passed on to.
	 */
	public void setDialog(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	public int getViewMode() {
		return viewMode;
	}

	private boolean isGrid() {
		return viewMode == 0 || viewMode == 3;
	}

	private int rowsPerColumn() {
		return Math.max(1, ShellFileIcons.defaultIconCount);
	}

	/**
	 * The model row of a grid cell, or -1 where the cell holds no entry.
	 */
	private int toModelRow(int row, int column) {
		int index = column * layoutRows + row;
		return row < 0 || column < 0 || row >= layoutRows || index >= getModel().getRowCount() ? -1 : index;
	}

	/**
	 * The combined selection index of a grid cell: 1000 + column * rows + row.
	 */
	public int toSelectionIndex(int row, int column) {
		return SELECTION_BASE + column * rowsPerColumn() + row;
	}

	/**
	 * Drops the grid laid out for the previous entries; it stays empty until the new entries are
	 * counted.
	 */
	public void resetLayout() {
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		clearSelection();
		itemCount = -1;
		if (isGrid()) {
			setColumnCount(0, false);
		}
		resizeAndRepaint();
	}

	/**
	 * Lays the icon view's entries out in columns, each as wide as its longest name.
	 */
	public void updateRowCount(int count) {
		layoutGrid(count, true);
	}

	/**
	 * Lays the thumbnail view's entries out in columns of square cells a row high.
	 */
	public void updateThumbnailRowCount(int count) {
		layoutGrid(count, false);
	}

	private void layoutGrid(int count, boolean fitNames) {
		itemCount = Math.max(0, count);
		layoutRows = rowsPerColumn();
		int columns = (itemCount + layoutRows - 1) / layoutRows;
		setColumnCount(columns, fitNames);
		resizeAndRepaint();
	}

	private void setColumnCount(int columns, boolean fitNames) {
		TableColumnModel columnModel = getColumnModel();
		while (columnModel.getColumnCount() > columns) {
			columnModel.removeColumn(columnModel.getColumn(columnModel.getColumnCount() - 1));
		}
		while (columnModel.getColumnCount() < columns) {
			TableColumn column = new TableColumn(columnModel.getColumnCount());
			columnModel.addColumn(column);
		}
		for (int i = 0; i < columns; i++) {
			int width = viewMode == 3 ? getRowHeight() : getColumnWidth(i, fitNames);
			TableColumn column = columnModel.getColumn(i);
			column.setPreferredWidth(width);
			column.setWidth(width);
		}
	}

	/**
	 * The width of a column of the icon view: that of its widest entry when fitting, else the
	 * standard width of an icon column.
	 */
	public int getColumnWidth(int column, boolean fit) {
		int width = UIConstants.DPIAdjust(150);
		if (!fit || column >= getColumnCount()) {
			return width;
		}
		width = UIConstants.DPIAdjust(40);
		for (int row = 0; row < layoutRows; row++) {
			if (toModelRow(row, column) < 0) {
				break;
			}
			Component c = prepareRenderer(getCellRenderer(row, column), row, column);
			width = Math.max(width, c.getPreferredSize().width + getIntercellSpacing().width);
		}
		return width;
	}

	@Override
	public int getRowCount() {
		if (!isGrid()) {
			return super.getRowCount();
		}
		return itemCount <= 0 ? 0 : Math.min(layoutRows, itemCount);
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (!isGrid()) {
			return super.getValueAt(row, column);
		}
		int index = toModelRow(row, column);
		return index < 0 ? null : getModel().getValueAt(index, 0);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (!isGrid()) {
			super.setValueAt(value, row, column);
			return;
		}
		int index = toModelRow(row, column);
		if (index >= 0) {
			getModel().setValueAt(value, index, 0);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (!isGrid()) {
			return super.isCellEditable(row, column);
		}
		int index = toModelRow(row, column);
		return index >= 0 && getModel().isCellEditable(index, 0);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (!isGrid()) {
			return super.getCellRenderer(row, column);
		}
		return getDefaultRenderer(Object.class);
	}

	/**
	 * Lays the grid out again once the dialog has changed the rows that fit a column, as it does
	 * when the viewport is resized.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (!isGrid() || itemCount < 0 || !(e.getSource() instanceof JViewport)) {
			return;
		}
		if (layoutRows != rowsPerColumn()) {
			layoutGrid(itemCount, viewMode == 0);
		}
	}

	/**
	 * Keys are passed on to the dialog (delete, type-to-find) after the table has had them.
	 */
	@Override
	protected void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
		if (dialog != null && !e.isConsumed() && !isEditing()) {
			dialog.onKeyDown(e);
		}
	}

	/**
	 * Ends editing and lets go of the dialog and the model's listener once the view is taken down.
	 */
	public void dispose() {
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		getModel().removeTableModelListener(this);
		dialog = null;
	}
}
