/*
 * A modal dialog that lists the display names of the given filter columns and, on OK, asks the
 * pivot settings' sheet view to show detail data for the chosen column. OK stays disabled until a
 * mouse release leaves a list row selected. Before showing detail, it takes a column list from the
 * resolver, chosen by mode. It uses that list to set which items of the last column are enabled
 * and to choose the page index passed to showDetail.
 */
package emo.ss.dialog.pivot;

import app.pivot.FormulaEvaluator;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.filter2.ItemFlags;
import app.filter.rule.SheetView;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextArea;
import emo.interfaces.spreadsheet.MainFrame;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public class DetailDataDialog extends EDialog implements ActionListener, MouseListener {
	private static int windowHandle;
	private EList fieldList;
	private int mode;
	/**
	 * A layout cursor shared by buildFieldList and layoutButtons; layoutButtons continues from the
	 * posY that buildFieldList leaves.
	 */
	private int posX;
	private int posY;
	private MainFrame host;
	private FilterColumn[] details;
	private FormulaToken pivotFilter;

	public DetailDataDialog(Frame frame, MainFrame host, FilterColumn[] details, FormulaToken filter, int mode) {
		super(frame, true);
		setTitle("\u663e\u793a\u660e\u7ec6\u6570\u636e"); // 显示明细数据
		this.host = host;
		this.details = details;
		this.mode = mode;
		this.pivotFilter = filter;
		createButtons();
		// The buttons are created before init but placed after the list, because their position
		// depends on the list's position.
		windowHandle = init(windowHandle, DialogMetrics.DETAIL_WIDTH, DialogMetrics.DETAIL_HEIGHT);
		buildFieldList();
		layoutButtons();
	}

	private void buildFieldList() {
		// 请选取待显示明细数据所在的
		new ETextArea("\u8bf7\u9009\u53d6\u5f85\u663e\u793a\u660e\u7ec6\u6570\u636e\u6240\u5728\u7684", panel, posX, posY,
				DialogMetrics.DETAIL_WIDTH, LayoutMetrics.LINE_HEIGHT * 2);
		// Items keep the order of details, so a list index is also an index into details.
		String[] items = new String[details.length];
		for (int i = details.length - 1; i >= 0; i--) {
			items[i] = details[i].getDisplayName();
		}
		fieldList = new EList(items, DialogMetrics.DETAIL_WIDTH, DialogMetrics.DETAIL_LIST_HEIGHT, true, false);
		fieldList.added(panel, posX, posY += LayoutMetrics.LINE_HEIGHT + LayoutMetrics.VERTICAL_GAP,
				new ELabel("\u5b57\u6bb5(S):", 'S'), -1, this); // 字段(S):
		fieldList.addMouseListener(this);
	}

	private void createButtons() {
		cancel = new EButton("\u53d6\u6d88"); // 取消
		ok = new EButton("\u786e\u5b9a"); // 确定
	}

	private void layoutButtons() {
		cancel.added(panel, posX = DialogMetrics.DETAIL_WIDTH - LayoutMetrics.BUTTON_WIDTH,
				posY += DialogMetrics.DETAIL_LIST_HEIGHT + LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.VERTICAL_GAP - 2,
				this);
		ok.added(panel, posX -= (LayoutMetrics.HORIZONTAL_GAP + LayoutMetrics.BUTTON_WIDTH), posY, this);
		// Enabled only by mouseReleased once a row is selected.
		ok.setEnabled(false);
		ok.addActionListener(this);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == ok) {
			// Only the OK button is handled; nothing happens without a selection.
			int index = fieldList.getSelectedIndex();
			if (index == -1) {
				return;
			}
			SheetView sh = ((FormulaEvaluator) host).getPivotSettings().getView();
			CellRangeResolver cr = sh.getResolver();
			Vector<FilterColumn> columns = null;
			int pageIndex = -1;
			if (pivotFilter != null) {
				columns = new Vector<FilterColumn>();
				// Mode 2 takes the columns from isLoaded; any other mode takes them from
				// getRightItems.
				if (mode == 2) {
					columns = cr.isLoaded();
				} else {
					columns = cr.getRightItems();
				}

				int i = pivotFilter.getArg();
				// When the last column's findIndex is not -2: under single selection only the item
				// at the filter token's argument stays enabled. Otherwise every item of that
				// column is enabled.
				if (!columns.isEmpty() && ((FilterColumn) columns.lastElement()).findIndex() != -2) {
					Vector its = ((FilterColumn) columns.get(columns.size() - 1)).getItems();
					if (((FormulaEvaluator) host).getSheetLink().isSingleSelection()) {
						for (int j = 0; j < its.size(); j++) {
							if (j != i) {
								((ItemFlags) its.get(j)).setEnabled(false);
							} else {
								((ItemFlags) its.get(j)).setEnabled(true);
							}
						}
					} else {
						for (int j = 0; j < its.size(); j++) {
							((ItemFlags) its.get(j)).setEnabled(true);
						}
					}
				}
				// If the last column's findIndex is -2, its position becomes the page index passed
				// to showDetail; otherwise -1 is passed.
				if (((FilterColumn) columns.lastElement()).findIndex() == -2) {
					pageIndex = columns.size() - 1;
				}
			} else {
				Vector<FilterColumn> p_cr;
				if (mode == 2) {
					p_cr = cr.isLoaded();
				} else {
					p_cr = cr.getRightItems();
				}
				if (p_cr.lastElement().findIndex() == -2) {
					pageIndex = p_cr.size() - 1;
				}
			}

			// Columns for which isLinkSpecial is true close the dialog without showing detail.
			if (details[index].isLinkSpecial()) {
				saveLocation();
				close();
			} else {
				sh.showDetail(0, details[index].findIndex(),
						mode, pageIndex);
				// The handler is updated only when isHit reports a hit for the view.
				if (((FormulaEvaluator) host).isHit(null,
						sh, null, 1)) {
					((FormulaEvaluator) host).getHandler().update(null);
				}
				saveLocation();
				close();
			}
		}
	}

	/**
	 * Clears the references to the host, the list and the details.
	 */
	protected void extraAction() {
		host = null;
		fieldList = null;
		details = null;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		// OK is enabled once a release leaves a row selected; nothing here disables it again.
		if (fieldList.getSelectedIndex() >= 0) {
			ok.setEnabled(true);
		}
	}
}
