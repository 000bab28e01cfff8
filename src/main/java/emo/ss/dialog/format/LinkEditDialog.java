/*
 * Shows external links in a table and lets the user refresh, re-point, open or break the selected
 * one. links holds String[] entries of position then source, and the table model AttrOps holds one
 * row per entry at the same index; every removal is applied to both so the indices stay aligned.
 * Each action reads the selected row, calls the SheetFormulaHelper with that row's position and
 * source, and updates the status column, the position label and the button states. Selection
 * changes drive the position label and enable or disable the buttons through valueChanged.
 */
package emo.ss.dialog.format;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.sheet.calc.RecalcController;
import app.sheet.view.format.FormatContext;
import app.filedialog.CenteredHeaderRenderer;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import emo.interfaces.spreadsheet.SheetFormulaHelper;

/*
 * 编辑链接对话框
 */
public class LinkEditDialog extends EDialog implements ActionListener, WindowListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;
	
	//存储编辑链接对话框上一次的大小和位置信息
	private static int windowState;
	
	/**
	 * Shared width for the side buttons; the table width is also derived from it.
	 */
	private int buttonWidth = LayoutMetrics.BASE_WIDTH + UIConstants.DPIAdjust(26);
	
	private JTable linkTable;
	private AttrOps linkTableModel;
	
	//更新值
	private EButton updateButton;
	//更改源
	private EButton changeSourceButton;
	//打开源文件
	private EButton openSourceButton;
	//断开链接
	private EButton unlinkButton;
	
	//链接位置
	private ELabel positionLabel;
	
	//FormatContext
	private SheetFormulaHelper linkManager;
	
	//存储链接信息： [位置，源]
	private Vector links;
	
	AppContext2 app;
	
	/**
	 * links must hold at least one entry, because both initTable and initUI read the first row.
	 */
	public LinkEditDialog(AppContext2 app, Frame frame, boolean modal, SheetFormulaHelper linkManager, Vector links) {
		super(frame, modal);
		first = null;
		this.app=app;
		this.linkManager = linkManager;
		this.links = links;
		initUI();
		show();
	}

	private void initUI() {
		setTitle("编辑链接");

		initTable();

		// The four action buttons stack to the right of the table, each BUTTON_HEIGHT plus
		// MARGIN_Y below the previous one.
		int buttonX = linkTable.getWidth() + LayoutMetrics.MARGIN_X;
		int button1Y = 0;
		int panelWidth = linkTable.getWidth() + buttonWidth + LayoutMetrics.MARGIN_X;
		
		//更新值
		updateButton = new EButton("更新值(U)", 'U', panel, buttonX, button1Y, this);
		updateButton.setSize(buttonWidth, LayoutMetrics.BUTTON_HEIGHT);
		updateButton.addActionListener(this);
		
		//更改源
		int button2Y = button1Y + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.MARGIN_Y;
		changeSourceButton = new EButton("更改源(N)...", 'N', panel, buttonX, button2Y, this);
		changeSourceButton.setSize(buttonWidth, LayoutMetrics.BUTTON_HEIGHT);
		changeSourceButton.addActionListener(this);
		
		//打开源文件
		int button3Y = button2Y + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.MARGIN_Y;
		openSourceButton = new EButton("打开源文件(O)", 'O', panel, buttonX, button3Y, this);
		openSourceButton.setSize(buttonWidth, LayoutMetrics.BUTTON_HEIGHT);
		openSourceButton.addActionListener(this);
		
		//断开链接
		int button4Y = button3Y + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.MARGIN_Y;
		unlinkButton = new EButton("断开链接(B)", 'B', panel, buttonX, button4Y, this);
		unlinkButton.setSize(buttonWidth, LayoutMetrics.BUTTON_HEIGHT);
		unlinkButton.addActionListener(this);

		int labelY = linkTable.getHeight() + LayoutMetrics.MARGIN_Y;
		ELabel label = new ELabel("位置:");
		label.added(panel, 0, labelY);

		positionLabel = new ELabel();
		int wP = linkTable.getWidth() + buttonWidth + LayoutMetrics.MARGIN_X - label.getWidth();
		positionLabel.setSize(wP, LayoutMetrics.LABEL_HEIGHT);
		positionLabel.setText(((String[]) links.elementAt(0))[0]);
		EBeanUtilities.added(positionLabel, panel,
				LayoutMetrics.MARGIN_X + label.getWidth(), labelY,
				panelWidth - LayoutMetrics.MARGIN_X - label.getWidth(),
				LayoutMetrics.LABEL_HEIGHT);
		
		//关闭
		int button5Y = labelY + LayoutMetrics.MARGIN_Y + LayoutMetrics.LABEL_HEIGHT;
		cancel = new EButton("关闭(L)", 'L', panel, buttonX, button5Y, this);
		cancel.setSize(buttonWidth, LayoutMetrics.BUTTON_HEIGHT);
		
		int panelHeight = linkTable.getHeight() + LayoutMetrics.MARGIN_Y*2 + LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.BUTTON_HEIGHT;
		
		windowState = init(windowState, panelWidth, panelHeight);
		addWindowListener(this);
		
		// On a protected sheet, update, change source and unlink start disabled; opening the
		// source stays available.
		if (((FormatContext) linkManager).getSheetView().getSheetModel().isProtected()) {
			updateButton.setEnabled(false);
			changeSourceButton.setEnabled(false);
			unlinkButton.setEnabled(false);
		}
	}
	
	private void initTable() {
		// Column 0 gets the source, column 1 a fixed type text, and column 2 the status that
		// joinFormula builds from position and source; column 3 stays empty.
		int n = links.size();
		Object[][] tableData = new Object[n][4];
		while (--n >= 0) {
			String[] link = (String[]) links.elementAt(n);
			tableData[n] = new Object[5];
			tableData[n][0] = link[1];	// 源
			tableData[n][1] = "工作表";	// 类型
			tableData[n][2] = linkManager.joinFormula(link[0], link[1]);
		}
		// 源, 类型, 状态
		String[] columnNames = new String[] {
				"源",
				"类型",
				"状态",
				""};
		linkTableModel = new AttrOps(this, tableData, columnNames);
		linkTable = new JTable(linkTableModel);
		linkTable.getTableHeader().setFont(UIConstants.FONT);
		addFocusListener(linkTable);
		TableColumnModel tc = linkTable.getColumnModel();
		// 表头左对齐
		for (int i = 0; i < 4; i++) {
			CenteredHeaderRenderer th = new CenteredHeaderRenderer(false);
			th.setHorizontalAlignment(SwingConstants.LEFT);
			tc.getColumn(i).setHeaderRenderer(th);
		}

		tc.getColumn(0).setMinWidth(UIConstants.DPIAdjust(120));
		tc.getColumn(2).setMinWidth(UIConstants.DPIAdjust(200));

		linkTable.setRowHeight(UIConstants.DPIAdjust(15));
		linkTable.setFont(UIConstants.FONT);
		linkTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		linkTable.setAutoscrolls(false);
		linkTable.setShowGrid(false);
		linkTable.setBackground(UIConstants.WINDOW_BACKCOLOR);
		linkTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Four button heights plus three gaps, so the table is exactly as tall as the stacked
		// action buttons.
		int tableHeight = LayoutMetrics.BUTTON_HEIGHT * 4 + LayoutMetrics.MARGIN_Y * 3;
		int tableWidth = (int) (buttonWidth * 3.9);
		linkTable.setBounds(UIConstants.DPIAdjust(5), LayoutMetrics.MARGIN_Y, tableWidth, tableHeight);

		linkTable.setSelectionBackground(ColorUtil.SELECTION_BACKGROUND);
		linkTable.setSelectionForeground(Color.WHITE);
		// This listener is attached before the initial row selection, so valueChanged runs while
		// the buttons and label are still null; setButtonsEnabled and updateLabel return early in
		// that case.
		linkTable.getSelectionModel().addListSelectionListener(this);
		JScrollPane js = new JScrollPane(linkTable);
		js.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
		linkTable.setRowSelectionInterval(0, 0);
		js.setBounds(0, 0, tableWidth, tableHeight);

		panel.add(js);
	}
	
	protected String getPrefix(Object obj) {
		return "编辑链接";
	}
	
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == this.openSourceButton) {// 打开源文件
			int row = this.linkTable.getSelectedRow();
			// With no valid selection, the dialog just closes.
			if ((row < 0) || (row >= this.links.size())) {
				close();
				return;
			}
			String[] link = (String[]) this.links.elementAt(row);
			
			// The dialog closes before the source is opened through replaceFormula.
			close();
			this.linkManager.replaceFormula(link[0], link[1]);
		} else if (obj == this.unlinkButton) {// 断开链接
			deleteLink();
		} else if (obj == this.updateButton) {// 更新值
			refreshValue();
		} else if (obj == this.changeSourceButton) {// 更改源
			changeSource(false);
		}
		linkTable.requestFocus();
	}
	
	public void windowActivated(WindowEvent e) {}
	
	public void windowClosed(WindowEvent e) {}
	
	public void windowClosing(WindowEvent e) {}
	
	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}
	
	public void windowIconified(WindowEvent e) {}
	
	public void windowOpened(WindowEvent e) {}
	
	public void handleKey(KeyEvent e) {}
	
	private void updateLabel(int n) {
		if ((n < 0) || (n >= links.size()) || (positionLabel == null)) return;
		positionLabel.setSize(UIConstants.DPIAdjust(440), LayoutMetrics.LABEL_HEIGHT);
		String[] info = (String[]) links.elementAt(n);
		positionLabel.setText(info[0]);
	}
	
	/**
     * 更新值
     */
	private void refreshValue() {
		int n = linkTable.getSelectedRow();
		if ((n < 0) || (n >= links.size())) return;
		// A row already showing the normal status is left as is, and a missing source file is
		// handled through changeSource in repair mode instead of evaluation.
		if ("正常".equals(linkTableModel.getValueAt(n, 2))) {
			return;
		}
		if ("错误:未找到源文件".equals(linkTableModel.getValueAt(n, 2))) {
			changeSource(true);
			return;
		}
		
		String[] link = (String[]) links.elementAt(n);
		String str = linkManager.evalFormula(link[0], link[1]);
		// An empty or null result leaves the status unchanged; otherwise a row whose sheet was
		// missing becomes normal, and any other row shows the value text with str appended.
		if ((str != null) && (str.length() != 0)) {
			if ("错误:未找到工作表".equals(linkTableModel.getValueAt(n, 2))) {
				linkTableModel.setValueAt("正常", n, 2);
			} else {
				linkTableModel.setValueAt("值更新自"+str, n, 2);
			}
		}
	}
	
	/**
     * 更改源
     */
	private void changeSource(boolean repaire) {
		int n = linkTable.getSelectedRow();
		if ((n < 0) || (n >= links.size())) return;
		String[] link = (String[]) links.elementAt(n);
		
		// A null result means nothing changes, and an empty array means the current source is
		// dropped. Otherwise the entries are the new position, source and a boolean text telling
		// whether the sheet was found.
		String[] result = linkManager.splitFormula(link[0], link[1], repaire);
		if (result == null) return;
		if (result.length == 0) {
			// 删除当前源
			
			links.remove(n);
			linkTableModel.removeRow(n);
			--n;
			if (links.size() == 0) {
				setButtonsEnabled(false);
			} else if (links.size() > 0) {
				linkTable.getSelectionModel().setSelectionInterval(n < 0 ? 0 : n, 0);
			}
			return;
		}
		boolean b = Boolean.valueOf(result[2]).booleanValue();
		links.set(n, result);
		linkTableModel.setValueAt(result[1], n, 0);
		linkTableModel.setValueAt(b ? "正常" : "错误:未找到工作表", n, 2);
		positionLabel.setSize(UIConstants.DPIAdjust(440), LayoutMetrics.LABEL_HEIGHT);
		positionLabel.setText(result[0]);
		if (b) {
			// Recalculation runs only when the new source resolved.
			RecalcController.applyNaturalColumn(((FormatContext) linkManager).getSheetView());
		}
		
		// Removes any other row that now has the same position and source ignoring case; for
		// example, with rows (A, x) and (B, y), changing row 1 to (A, X) removes row 0.
		int size = links.size();
		while (--size >= 0) {
			if (size == n) continue;
			String[] existLink = (String[]) links.elementAt(size);
			if ((existLink[0].equalsIgnoreCase(result[0])) && (existLink[1].equalsIgnoreCase(result[1]))) {
				
				links.remove(size);
				linkTableModel.removeRow(size);
				if ((links.size() > 0) && (size == 0)) {
					if (size == 0)
						linkTable.getSelectionModel().setSelectionInterval(0, 0);
					else if (size > 0) {
						linkTable.getSelectionModel().setSelectionInterval(size-1, 0);
					}
				}
			}
		}
	}
	
	/**
     * 删除链接
     */
	private void deleteLink() {
		// A modal confirmation must be accepted before anything is removed.
		ChartModel dialog = new ChartModel(app.getMainFrame(), true);
		dialog.show();
		if (!dialog.isConfirmed()) return;
		
		int n = linkTable.getSelectedRow();
		if ((n >= 0) && (n < links.size())) {
			linkTableModel.removeRow(n);
			String[] link = (String[]) links.remove(n);
			// The removed entry's position and source go to setFormula after the row is gone from
			// both lists.
			this.linkManager.setFormula(link[0], link[1]);
			// Selection moves to the previous row, or to the new first row; for example, deleting
			// row 2 of 3 selects row 1, and deleting row 0 selects the row that moved into slot 0.
			if (this.links.size() == 0) {
				setButtonsEnabled(false);
			} else if (n > 0) {
				linkTable.getSelectionModel().setSelectionInterval(n - 1, n - 1);
			} else {
				linkTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
	}

	private void setButtonsEnabled(boolean b) {
		if (updateButton == null) return;

		updateButton.setEnabled(b);
		changeSourceButton.setEnabled(b);
		openSourceButton.setEnabled(b);
		unlinkButton.setEnabled(b);
		if (!b) {
			// With nothing selectable, the position label is cleared so it does not show a removed
			// link.
			positionLabel.setText("");
		}
	}
	
	// 选择发生变化时，更新链接位置，使更新与更改，打开，断开按钮可用
	public void valueChanged(ListSelectionEvent e) {
		if (linkTable.getSelectedRow() >= 0) {
			updateLabel(linkTable.getSelectedRow());
			setButtonsEnabled(true);
		} else {
			setButtonsEnabled(false);
		}
	}
}
