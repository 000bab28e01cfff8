/*
 * Dialog that lists the active sheet's allowed-edit ranges as title and reference rows, loaded
 * from the handler in operation slot 0. Each loaded range's size is kept in sourceRefs under its
 * title. New and modify hide this dialog and open RangeEditDialog with this dialog passed in;
 * delete removes the row and its map entry. OK, Apply and protect all call saveRegions, which
 * rebuilds every range object from the table text and the map and hands them to the handler.
 */
package app.protect.dialog;

import app.filedialog.CenteredHeaderRenderer;
import app.numfmt.ArgSeparator;
import emo.doors.CellRange;
import app.sheet.edit.ProtectionHandler;
import game.commonkit.ReflectUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 允许用户编辑区域 对话框<br>
 */
public class RegionDialog extends EDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the value returned by init is passed back in when the next dialog is built.
	 */
	private static int dialogState;

	// 主框架
	private SpreadsheetView context;

	// 表格对象
	private SheetModel2 sheet;

	// 提示文字
	private ELabel noticeLabel;

	// 滚动面板
	JScrollPane tableScroll;

	// 表格
	private JTable table;

	// 表格模型
	private RegionTableModel tableModel;

	// 区域标题对应的附加数据
	private HashMap sourceRefs = new HashMap();

	// 新建按钮
	EButton newButton;

	// 修改按钮
	private EButton modifyButton;

	// 删除按钮
	private EButton deleteButton;

	// 保护工作表按钮
	private EButton protectButton;

	// 应用按钮
	private EButton applyButton;

	// 快捷键 R 对应的隐藏按钮
	private EButton rangeButton;

	/**
	 * 构造方法
	 * 
	 * @param frame
	 * @param context
	 */
	public RegionDialog(Frame frame, SpreadsheetView context) {
		super(frame, true);
		setTitle("允许用户编辑区域");
		this.context = context;
		this.sheet = context.getActiveSheet();
		// Rows are loaded first because buildControls builds the JTable from tableModel;
		// updateButtons then needs the buttons, so it runs last before show.
		loadRows();
		buildControls();
		configureTable();
		updateButtons(false);
		show();
	}

	// 加载表格数据
	private void loadRows() {
		tableModel = new RegionTableModel(this);
		tableModel.addColumn("标题");
		tableModel.addColumn("引用单元格");
		SheetClipboard[] ranges = null;
		// Without a slot 0 handler the table simply starts empty.
		ProtectionHandler pro = (ProtectionHandler) sheet.getOperations(0);
		if (pro != null) {
			ranges = pro.getRanges();
		}
		int i, size = 0;
		if (ranges != null && (size = ranges.length) > 0) {
			// One array is reused for every row, which works because addRow copies its values into
			// a new row.
			String[] obj = new String[2];
			for (i = 0; i < size; i++) {
				CellRange[] rs = ranges[i].getCopyFormats(sheet);
				if (rs != null) {
					obj[0] = ranges[i].getHtml();
					obj[1] = formatRefs(rs);
					tableModel.addRow(obj);
					// Ranges with null formats are skipped. The size is stored under the title, so
					// a later range with the same title overwrites the earlier entry.
					sourceRefs.put(ranges[i].getHtml(), ranges[i].getSize());
				}
			}
		}
	}

	/**
	 * 创建控件
	 */
	private void buildControls() {
		noticeLabel = new ELabel("工作表受保护时使用密码取消锁定的区域(R):", 'R');
		noticeLabel.added(panel, 0, 0);

		// Used as the y offset for the table and the first button, just below the notice label.
		int headerWidth = LayoutMetrics.LABEL_HEIGHT;

		table = new JTable(tableModel);
		tableScroll = EBeanUtilities.getPane(table, 16);
		tableScroll.setBorder(EBorder.TEXT_BORDER);
		tableScroll.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
		EBeanUtilities
				.added(tableScroll, panel, 0, headerWidth, DrawSurface.TABLE_WIDTH, DrawSurface.TABLE_HEIGHT);

		int cx = DrawSurface.TABLE_WIDTH + LayoutMetrics.SPACING;
		newButton = new EButton("新建(N)...", 'N', panel, cx, headerWidth,
				LayoutMetrics.BUTTON_WIDTH, this);
		newButton.addActionListener(this);
		setDefaultFocus(newButton);

		int buttonY = headerWidth + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.SPACING;
		modifyButton = new EButton("修改(M)...", 'M', panel, cx,
				buttonY, LayoutMetrics.BUTTON_WIDTH, this);
		modifyButton.addActionListener(this);
		// 宽度为 0 的隐藏按钮，用于把焦点移回表格
		rangeButton = new EButton("R", 'R', panel, cx, buttonY, 0, this);
		rangeButton.addActionListener(this);

		buttonY += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.SPACING;
		deleteButton = new EButton("删除(D)", 'D', panel, cx, buttonY,
				LayoutMetrics.BUTTON_WIDTH, this);
		deleteButton.addActionListener(this);

		int commandY = headerWidth + DrawSurface.TABLE_HEIGHT;
		ETitle splitLine = new ETitle("", DrawSurface.DIALOG_WIDTH);
		splitLine.added(panel, 0, commandY);

		commandY += LayoutMetrics.SEPARATOR_HEIGHT + LayoutMetrics.SPACING;
		// The protect button is as wide as its text plus padding and 10; the dialog width is then
		// the larger of the default width and that width plus three buttons and four spacings.
		int commandButtonsWidth = getFontMetrics(UIConstants.FONT).stringWidth("保护工作表(O)...")
				+ LayoutMetrics.BUTTON_TEXT_PADDING;
		protectButton = new EButton("保护工作表(O)...", 'O', panel, 0,
				commandY, commandButtonsWidth + 10, this);
		protectButton.addActionListener(this);

		commandButtonsWidth = commandButtonsWidth + 3 * LayoutMetrics.BUTTON_WIDTH + 4 * LayoutMetrics.SPACING;
		int dialogWidth = DrawSurface.DIALOG_WIDTH > commandButtonsWidth ? DrawSurface.DIALOG_WIDTH : commandButtonsWidth;

		// OK, Cancel and Apply are laid out right-aligned from the computed dialog width, one
		// button width and gap apart.
		int xBase = dialogWidth - 3 * LayoutMetrics.BUTTON_WIDTH - 2 * LayoutMetrics.BUTTON_GAP;
		ok = new EButton("确定", panel, xBase, commandY, this);
		ok.addActionListener(this);
		xBase += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
		// 取消按钮
		cancel = new EButton("取消", panel, xBase, commandY, this);
		xBase += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
		// 应用按钮
		applyButton = new EButton("应用(A)", 'A', panel, xBase, commandY,
				LayoutMetrics.BUTTON_WIDTH, this);
		applyButton.addActionListener(this);
		applyButton.setEnabled(false);

		table.requestFocus();

		commandY += LayoutMetrics.BUTTON_HEIGHT;

		// The height passed in is the bottom of the command row plus 3.
		dialogState = init(dialogState, dialogWidth, commandY + 3);
	}

	/**
	 * 配置单元格和表格头单元格呈现对象以及选择模式
	 */
	private void configureTable() {
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setFont(UIConstants.FONT);
		table.setRowHeight(UIConstants.DPIAdjust(16));
		table.setRowMargin(0);
		table.setShowGrid(false);
		table.setBackground(UIConstants.WINDOW_BACKCOLOR);
		table.getSelectionModel().setLeadSelectionIndex(-1);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setSelectionBackground(UIConstants.C2019_SELECTED);
		table.setSelectionForeground(Color.WHITE);
		// The first row starts selected so modify and delete have a target.
		if (tableModel.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}

		JTableHeader tableHeader = table.getTableHeader();
		tableHeader.setReorderingAllowed(false);
		tableHeader.setFont(UIConstants.FONT);

		TableColumnModel cm = table.getColumnModel();
		cm.setColumnMargin(0);
		TableColumn column;
		CenteredHeaderRenderer header;
		int i, size = tableModel.getColumnCount();
		for (i = 0; i < size; i++) {
			header = new CenteredHeaderRenderer(false);
			header.setColumn(i);
			column = cm.getColumn(i);
			column.setHeaderRenderer(header);
			// Each of the two columns takes half the table width minus 2.
			column.setPreferredWidth(DrawSurface.TABLE_WIDTH / 2 - 2);
		}
		tableHeader.revalidate();

		// One listener handles mouse clicks on the table and header as well as keys on the table.
		TableHeaderListener mouseListener = new TableHeaderListener(this, this, tableHeader,
				tableModel, table);
		table.addMouseListener(mouseListener);
		table.addKeyListener(mouseListener);
		tableHeader.addMouseListener(mouseListener);
	}

	/**
	 * 为按钮事件添加监听函数
	 * 
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		// OK saves and closes; Apply saves and disables itself until the next change; protect
		// saves, closes and then opens the sheet protection dialog.
		if (obj == ok) {
			saveRegions();
			close();
		} else if (obj == newButton) {
			// 新建
			setVisible(false);
			// true tells the edit dialog it is creating a row; modify passes false.
			new RangeEditDialog(context.getAppContext().getFrame(), context, this, true);
		} else if (obj == modifyButton) {
			editSelected();
		} else if (obj == deleteButton) {
			deleteSelected();
		} else if (obj == applyButton) {
			saveRegions();
			applyButton.setEnabled(false);
		} else if (obj == protectButton) {
			saveRegions();
			close();
			new ProtectWorkbookDialog2(context.getAppContext().getFrame(), context);
		}

		// 修改是不可用时
		else if (obj == rangeButton) {
			// Reached through the R mnemonic, this moves focus into the table.
			table.requestFocus();
			table.setEditingRow(0);
		}
	}

	/**
	 * 修改选中的区域
	 */
	protected void editSelected() {
		if (table.getSelectedRow() == -1) {
			return;
		}
		setVisible(false);
		new RangeEditDialog(context.getAppContext().getFrame(), context, this, false);
	}

	/**
	 * 删除选中的区域
	 */
	protected void deleteSelected() {
		int row = table.getSelectedRow();
		if (row == -1) {
			return;
		}

		// The title is the key into sourceRefs, so the entry is removed before the row. Selection
		// stays at the same index, or moves to the new last row when the last one was deleted.
		String key = (String) tableModel.getValueAt(row, 0);
		sourceRefs.remove(key);
		tableModel.removeRow(row);
		int count = tableModel.getRowCount();
		if (count > 0) {
			if (row >= count) {
				table.setRowSelectionInterval(count - 1, count - 1);
			} else {
				table.setRowSelectionInterval(row, row);
			}
		}

		// A deletion counts as an unsaved change, so Apply becomes enabled.
		updateButtons(true);
	}

	/**
	 * 同步设置结果到表格对象
	 */
	private void saveRegions() {
		// With rows present a handler is created if missing; with no rows the ranges are cleared
		// only when a handler already exists.
		ProtectionHandler pro = (ProtectionHandler) sheet.getOperations(0);
		SheetClipboard[] ranges = null;
		int count = tableModel.getRowCount();
		if (count > 0) {
			ranges = new SheetClipboard[count];
			SheetClipboard range = null;
			String title, ref, text;
			if (pro == null) {
				pro = new ProtectionHandler(sheet);
			}
			for (int i = 0; i < count; i++) {
				// Each row becomes a new range object created by class name, given the sheet index
				// and title, and set from the reference text prefixed with "=".
				range = (SheetClipboard) ReflectUtil.newInstance2("g.a4.n.b.c");
				title = (String) tableModel.getValueAt(i, 0);
				ref = (String) tableModel.getValueAt(i, 1);
				text = "=" + ref;
				range.equalsData(sheet.getIndex(), title);
				range.setPasteText(context, text);
				// A String value for the title is registered as that range's password, while an
				// Integer value is restored as its size, so loaded ranges keep their original
				// size.
				if (sourceRefs.get(title) instanceof String) {
					pro.registerRangePassword(range, (String) sourceRefs.get(title));
				}
				if (sourceRefs.get(title) instanceof Integer) {
					range.setSize(((Integer) sourceRefs.get(title)).intValue());
				}
				ranges[i] = range;
			}
			pro.setRanges(ranges);
		} else {
			if (pro != null) {
				pro.setRanges(null);
			}
		}
		// The selection is reset whenever a handler exists, including after clearing.
		if (pro != null)
			pro.resetSelection();
	}

	/**
	 * 设置应用按钮
	 * 
	 * @param visible
	 */
	public void updateButtons(boolean visible) {
		// Modify and delete are enabled only while the table has rows, whatever is passed for
		// Apply.
		applyButton.setEnabled(visible);
		int count = tableModel.getRowCount();
		if (count > 0) {
			modifyButton.setEnabled(true);
			deleteButton.setEnabled(true);
		} else {
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	/**
	 * 把区域转成去掉工作表名的引用文本，以参数分隔符连接
	 * 
	 * @param ranges
	 * @return
	 */
	public String formatRefs(CellRange[] ranges) {
		// Each range's text is cut after its last '!' to drop the sheet name, then joined with the
		// separator, and the leading separator is removed. Example with a comma: "Sheet1!A1:B2"
		// and "Sheet1!D4" give "A1:B2,D4".
		String str = "", ref;
		int index;
		for (CellRange r : ranges) {
			ref = r.toString();
			index = ref.lastIndexOf('!');
			ref = ref.substring(index + 1, ref.length());
			str += ArgSeparator.getSeparator() + ref;
		}
		return str.substring(1, str.length());
	}

	/**
	 * 返回表格
	 * 
	 * @return
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * 返回表格模型
	 * 
	 * @return the tableModel
	 */
	public DefaultTableModel getTableModel() {
		return tableModel;
	}

	/**
	 * 返回区域标题对应的附加数据
	 * 
	 * @return
	 */
	public HashMap getRefMap() {
		return sourceRefs;
	}

	/**
	 * 释放引用
	 * 
	 */
	@Override
	protected void extraAction() {
		// After this, getTable and getRefMap return null.
		noticeLabel = null;
		tableScroll = null;
		table = null;
		sourceRefs = null;
	}
}
