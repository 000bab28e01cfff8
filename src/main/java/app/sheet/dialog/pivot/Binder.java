/*
 * Edits pivot table options in a modal dialog with a name field above four tabs, working on a copy
 * of the given view settings. On OK, actionPerformed checks that the name is non-empty and unique
 * among the sheet's pivots. It then spreads the print-all-filter-pages choice to other pivots
 * sharing the same renderer and copies the tab values into the copy. Finally it applies the copy
 * to the pivot, refreshes it and closes. The static savedBounds and lastTabIndex outlive each
 * dialog, so the size and the selected tab carry over to the next opening.
 */
package app.sheet.dialog.pivot;

import game.commonkit.TextMeasure;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellInfo;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import layout.dialog.DialogSizes;

import app.filter.rule.SheetView;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.sheet.filter.CellRangeResolver;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Binder extends EDialog implements ActionListener, ChangeListener {

	private SheetView viewSettings;
	private CellInfo pivot;
	/**
	 * Running layout cursor: createTabs runs while both are still zero, and layoutButtons later
	 * overwrites them with the button row position.
	 */
	private int currentX, currentY;
	private ETabbedPane tabbedPane;
	private LayoutFormatTab layoutTab;
	private SummaryOptionsPanel summaryTab;
	private DisplayOptionsPanel displayTab;
	private PrintTab printTab;
	private ETextField nameField;

	/**
	 * Bounds value returned by init and fed back into it on the next construction; static, so it
	 * survives between dialogs.
	 */
	private static int savedBounds;
	
	/** 上一次所选中的 Tab */
	private static int lastTabIndex;

	public Binder(Frame parent, SheetView rendererSettings,
			CellInfo pivotTable) {

		super(parent, true);

		setTitle("数据透视表选项");

		// 在视图设置的副本上进行修改
		viewSettings = rendererSettings.copy();
		this.pivot = pivotTable;

		initialize();
	}

	private void initialize() {
		// Buttons must exist before layoutButtons places them, and createTabs must run before
		// layoutButtons because it relies on currentX and currentY still being zero.
		this.createButtons();
		this.createTabs();
		this.layoutButtons();

		// The height passed to init is 3 more than the configured dialog height.
		savedBounds = init(savedBounds, DialogSizes.pivotOptionsWidth,
				DialogSizes.pivotOptionsHeight + 3);
	}

	// 创建数据透视表名称输入框、上面的 4 个 Tab 和里面的各种控件
	private void createTabs() {
		int gap = UIConstants.DPIAdjust(3);
		// Width of the label column, which is the measured label text plus the standard label gap,
		// so the field starts just after the label.
		int start = TextMeasure.textWidth("数据透视表名称(N):")
				+ LayoutMetrics.labelGap;
		// 创建数据透视表名称
		nameField = new ETextField(this.viewSettings.getTableName(),
				UIConstants.DPIAdjust(180));
		// The name row sits one DPI-scaled gap of 3 below the top; currentY is advanced in place
		// so the tab pane below is positioned from it.
		nameField.added(panel, currentX, currentY += gap, new ELabel("数据透视表名称(N):",
				'N'), start, this);

		tabbedPane = new ETabbedPane();
		tabbedPane.setDoubleBuffered(true);
		// The tab pane starts one field height plus a row gap below the name row and takes what
		// height is left: pivotOptionsHeight minus a row height, the button height and four row
		// gaps.
		EBeanUtilities.added(tabbedPane, panel, currentX, currentY += LayoutMetrics.fieldHeight
				+ LayoutMetrics.rowGap, DialogSizes.pivotOptionsWidth, DialogSizes.pivotOptionsHeight
				- LayoutMetrics.rowHeight - LayoutMetrics.buttonHeight - LayoutMetrics.rowGap * 4);

		// Every tab reads its initial state from the same copied settings, so reopening shows
		// unsaved edits only if they were applied.
		layoutTab = new LayoutFormatTab(this, viewSettings);
		summaryTab = new SummaryOptionsPanel(viewSettings);
		displayTab = new DisplayOptionsPanel(this, viewSettings);
		printTab = new PrintTab(this, viewSettings);

		tabbedPane.addTab("布局和格式", layoutTab);
		tabbedPane.addTab("汇总和筛选", summaryTab);
		tabbedPane.addTab("显示", displayTab);
		tabbedPane.addTab("打印和数据", printTab);
		
		// 恢复上次所选中的 Tab
		int selectedIndex = lastTabIndex;
		// Falls back to the first tab when the remembered index is greater than the tab count.
		if (lastTabIndex > tabbedPane.getTabCount()) selectedIndex = 0;
		tabbedPane.setSelectedIndex(selectedIndex);
		// The listener is added after the remembered tab is selected, so restoring the selection
		// does not call stateChanged.
		tabbedPane.addChangeListener(this);		
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == tabbedPane) {
			// Stores the new tab in the static field so the next dialog opens on it.
			if (tabbedPane.getSelectedIndex() != lastTabIndex) {
				lastTabIndex = tabbedPane.getSelectedIndex();
			}
		}
	}
	
	private void createButtons() {
		cancel = new EButton("取消");
		ok = new EButton("确定");
	}

	private void layoutButtons() {
		// Cancel goes at the bottom-right corner, and OK goes one button width plus the button gap
		// to its left.
		currentX = DialogSizes.pivotOptionsWidth - LayoutMetrics.buttonWidth;
		currentY = DialogSizes.pivotOptionsHeight - LayoutMetrics.buttonHeight;
		cancel.added(panel, currentX, currentY, this);
		currentX -= LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
		ok.added(panel, currentX, currentY, this);
		ok.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == ok) {
			
			String name = this.nameField.getText();

			// An empty name shows a warning and returns focus to the field, leaving the dialog
			// open with nothing applied.
			if (name.equals("")) {
				MessageBox.showMessage(this, "w10964");
				this.nameField.requestFocus();
				return;
			}
		
			// Gets the manager that lists the pivots on this sheet, and builds one for the sheet
			// when the pivot has none.
			PivotStyleManager pageFieldSettings = ((FormulaEvaluator) this.pivot)
					.getSheetLink();
			if (pageFieldSettings == null) {
				pageFieldSettings = (new PivotStyleManager(this.pivot
						.getSheetModel().getSheet()));
			}
			CellInfo[] pivotTables = pageFieldSettings
					.getPivotsOf(this.pivot.getSheetModel());
			// Compares the name, ignoring case, against every other pivot on the same sheet model,
			// so "sales" clashes with an existing "Sales". A clash shows a warning and returns
			// before anything is written to the settings copy.
			for (int i = 0; i < pivotTables.length; i++) {
				FormulaEvaluator table = (FormulaEvaluator) pivotTables[i];
				if( this.nameField != null && table != null
						&& !table.equals((FormulaEvaluator) this.pivot)) {
					if (this.nameField.getText().equalsIgnoreCase(
							table.getRenderer().getName())) {
						MessageBox.show("w12022");
						return;
					}
				}
			}
			// 设置“数据透视表名称”
			viewSettings.setTableName(nameField.getText());

			boolean changed = false;
			// Read before the loop below changes any pivot, so the messages after it can compare
			// the old choice with the new one.
			boolean oldPrintAll = ((FormulaEvaluator) this.pivot)
					.getPivotSettings().getPrintAllFilterPages();
			// 同一渲染器上的其他数据透视表同步“一次打印所有筛选页”选项
			int count = pivotTables.length;
			// Walks the list backwards, and only pivots that share this pivot's renderer object
			// (compared by identity) receive the new print-all-filter-pages value.
			while (count-- > 0) {
				FormulaEvaluator table = (FormulaEvaluator) pivotTables[count];
				if ((FormulaEvaluator) this.pivot != table
						&& ((FormulaEvaluator) this.pivot).getRenderer() == table
								.getRenderer()) {
					changed = true;
					table.getPivotSettings().setPrintAllFilterPages(printTab.getPrintAllFilterPages());
				}
			}

			// A notice appears only when shared pivots were updated and the choice flipped: off to
			// on shows w12019, and on to off shows w12020.
			if (changed) {
				if (this.printTab.getPrintAllFilterPages() && !oldPrintAll) {
					MessageBox.show("w12019");
				} else if (!this.printTab.getPrintAllFilterPages() && oldPrintAll) {
					MessageBox.show("w12020");
				}
			}

			// 设置“布局和格式”选项卡中的值
			viewSettings.setMergeLabels(layoutTab.getMergeLabels());
			// Evaluated before the print settings are written into the copy, so its last three
			// checks compare the print tab with the values the copy held when the dialog opened.
			boolean printAllReport = isSameAsStored();
			// Stores one less than the tab's indent, so a tab value of 3 is stored as 2.
			viewSettings.setIndent((byte) (layoutTab.getIndent() - 1));
			viewSettings.setFilterFieldOrder(layoutTab.getFilterFieldOrder());
			viewSettings.setFilterFieldsPerColumn(layoutTab.getFilterFieldsPerColumn());
			viewSettings.setShowErrorValue(layoutTab.getShowErrorValue());
			viewSettings.setErrorValueText(layoutTab.getErrorValueText());
			viewSettings.setShowEmptyValue(layoutTab.getShowEmptyValue());
			viewSettings.setEmptyValueText(layoutTab.getEmptyValueText());
			viewSettings.setAutoFitColumns(layoutTab.getAutoFitColumns());
			viewSettings.setPreserveFormatting(layoutTab.getPreserveFormatting());

			// 更新“汇总和筛选”选项卡中的值
			viewSettings.setRowGrandTotals(summaryTab.getRowGrandTotals());
			viewSettings.setColumnGrandTotals(summaryTab.getColumnGrandTotals());
			viewSettings.setSubtotalFilteredItems(summaryTab.getSubtotalFilteredItems());
			viewSettings.setMultipleFilters(summaryTab.getMultipleFilters());
			viewSettings.setCustomListSort(summaryTab.getCustomListSort());

			// 更新“显示”选项卡中的值
			viewSettings.setExpandButtons(displayTab.getExpandButtons());
			viewSettings.setTooltips(displayTab.getTooltips());
			viewSettings.setPropertiesInTooltips(displayTab.getPropertiesInTooltips());
			viewSettings.setFieldCaptions(displayTab.getFieldCaptions());
			viewSettings.setClassicLayout(displayTab.getClassicLayout());
			viewSettings.setEmptyItems(displayTab.getEmptyItems());

			// 更新“打印和数据”选项卡中的值
			viewSettings.setPrintExpandButtons(printTab.getPrintExpandButtons());
			viewSettings.setRepeatRowLabels(printTab.getRepeatRowLabels());
			viewSettings.setPrintTitles(printTab.getPrintTitles());
			viewSettings.setShowDetails(printTab.getShowDetails());
			viewSettings.setPrintAllFilterPages(printTab.getPrintAllFilterPages());
			viewSettings.setSaveSourceData(printTab.getSaveSourceData());
			viewSettings.setRefreshOnOpen(printTab.getRefreshOnOpen());

			// 应用设置时临时标记选项是否与已保存的一致，应用后复位并手动刷新
			if (this.pivot != null) {
				((FormulaEvaluator) this.pivot).autoRefresh = printAllReport;
				((FormulaEvaluator) this.pivot).isHit(null, this.viewSettings, null, 4);
				((FormulaEvaluator) this.pivot).autoRefresh = false;
				((FormulaEvaluator) this.pivot).getHandler().update(null);
			}

			// Reached only when every check above passed, since each early return leaves the
			// dialog open for correction.
			close();

		}
	}
	
	/**
	 * Returns true only when the copy has a resolver and each tab value matches the resolver's
	 * counterpart; the last three print options are matched against the copy itself.
	 * actionPerformed uses the result as the pivot's autoRefresh flag while applying.
	 */
	private boolean isSameAsStored(){
		
		CellRangeResolver view = this.viewSettings.getResolver();
		if (view != null
				&& this.layoutTab.getMergeLabels() == view.getMergeLabels()
				&& this.layoutTab.getIndent() == (byte)view.getIndent()
				&& this.layoutTab.getFilterFieldOrder() == view.getFilterFieldOrder()
				&& this.layoutTab.getFilterFieldsPerColumn() == view.getFilterFieldsPerColumn()
				&& this.layoutTab.getShowErrorValue() == view.getShowErrorValue()
				&& this.layoutTab.getErrorValueText() == view.getErrorValueText()
				&& this.layoutTab.getShowEmptyValue() == view.getShowEmptyValue()
				&& this.layoutTab.getEmptyValueText() == view.getEmptyValueText()
				&& this.layoutTab.getAutoFitColumns() == view.getAutoFitColumns()
				&& this.layoutTab.getPreserveFormatting() == view.getPreserveFormatting()
				&& this.summaryTab.getRowGrandTotals() == view.getRowGrandTotals()
				&& this.summaryTab.getColumnGrandTotals() == view.getColumnGrandTotals()
				&& this.summaryTab.getSubtotalFilteredItems() == view.getSubtotalFilteredItems()
				&& this.summaryTab.getMultipleFilters() == view.getMultipleFilters()
				&& this.summaryTab.getCustomListSort() == view.getCustomListSort()
				&& this.displayTab.getExpandButtons() == view.getExpandButtons()
				&& this.displayTab.getTooltips() == view.getTooltips()
				&& this.displayTab.getPropertiesInTooltips() == view.getPropertiesInTooltips()
				&& this.displayTab.getFieldCaptions() == view.getFieldCaptions()
				&& this.displayTab.getEmptyItems() == view.getEmptyItems()
				&& this.printTab.getPrintExpandButtons() == view.getPrintExpandButtons()
				&& this.printTab.getShowDetails() == view.getShowDetails()
				&& this.printTab.getPrintAllFilterPages() == this.viewSettings.getPrintAllFilterPages()
				&& this.printTab.getSaveSourceData() == this.viewSettings.getSaveSourceData()
				&& this.printTab.getRefreshOnOpen() == this.viewSettings.getRefreshOnOpen()
				){
			return true;
		}
		return false;
	}

}
