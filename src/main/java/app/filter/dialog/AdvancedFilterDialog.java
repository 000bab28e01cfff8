/*
 * Builds a modal dialog that gathers three cell-range texts (list, criteria and an optional copy
 * target), an in-place or copy choice and a unique-records flag, then submits them as a RangeSet
 * to a RangeProvider. The constructor fills the fields from ranges already defined on the active
 * sheet through FilterUtils, and falls back to the provider's current selections. On OK,
 * actionPerformed resolves each address to a sheet and rejects invalid, external or hidden ones.
 * It records each accepted sheet on the FilterController, applies the filter, closes the dialog
 * and may switch to another sheet. While a range field gains focus, the references it names on the
 * current sheet are highlighted in the view.
 */
package app.filter.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.ebeans.ETitle;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.format2.CellRange3;
import app.props.CellAddress;
import app.range.model.FilterUtils;
import app.range.model.RangeProvider;
import app.range.model.RangeSet;
import app.sheet.selection.RangeSelector;
import app.sheet.view.SheetView;
import sheet.formula.text.FormulaUtil;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Modal dialog that collects the list, criteria and optional copy-to ranges for an advanced filter
 * and hands them to filterState, which must also be a FilterController.
 */
public class AdvancedFilterDialog extends EDialog implements EButtonGroupListener, ActionListener, FocusListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so the placement returned by init carries over between dialog instances; each
	 * constructor passes the old value in and stores the new one.
	 */
	private static int lastPosition;
	private ERadioButton inPlaceRadio;	//在原有区域显示
	private ERadioButton copyRadio;	//复制到其它位置
	private ERange sourceRange;	//数据区域
	private ERange conditionRange;	//条件区域
	private ERange targetRange;	//复制到
	private ECheckBox uniqueCheck;	//选择不重复的记录
	/**
	 * Supplies the app context, the document manager and the active sheet used while resolving
	 * addresses.
	 */
	private SpreadsheetView sheet;
	/**
	 * Supplies the initial selections and receives the result; actionPerformed also casts it to
	 * FilterController.
	 */
	private RangeProvider filterState;
	
	/**
	 * Lays out the controls, fills the three range fields, wires OK to actionPerformed and gives
	 * the list field focus.
	 */
	public AdvancedFilterDialog(Frame frame, SpreadsheetView view, RangeProvider filterState) {
		super(frame, true);
		sheet = view;
		this.filterState = filterState;
		setTitle("\u9ad8\u7ea7\u7b5b\u9009");
		
		int defaultWidth = LayoutMetrics.fieldWidth + LayoutMetrics.labelWidth;
		
		ETitle eTitle = new ETitle("\u65b9\u5f0f", defaultWidth);
		eTitle.added(panel, 0, 0);
		
		//在视图中选中数据区域
		SheetSelection sheetSelection = filterState.getRangeSource();
		AppContext2 context = sheet.getAppContext();
		SheetView sheetView = (SheetView)context.getActiveView();
		CellRange3 listRange = sheetSelection.getSelectedRange();
		// The selection is pushed to the view only when an active SheetView and a list range exist
		// and all four bounds are non-negative, so an unset range leaves the view's selection
		// alone.
		if(sheetView != null && listRange != null) {
			RangeSelector rangeSelector = sheetView.getInputHandler();
			int startRow = listRange.getStartRow();
			int startCol = listRange.getStartColumn();
			int endRow = listRange.getEndRow();
			int endCol = listRange.getEndColumn();
			if(startRow >= 0 && startCol >= 0 && endRow >= 0 && endCol >= 0) {
				rangeSelector.selectRange(startRow, startCol, endRow, endCol);
			}
		}
		
		SheetModel2 model = sheetView.getEditTarget();
		// Text from an existing filter definition wins; the list and criteria fields fall back to
		// the provider's ranges only when that text is empty.
		String[] exps = getFormulaTexts(model);
		String listText = exps[0];
		if(listText == null || listText.length() == 0)
			listText = listRange == null ? "" : listRange.toText(model);
		sourceRange = new ERange(listText, LayoutMetrics.fieldWidth, 32);
		
		String criteriaText = exps[1];
		if(criteriaText == null || criteriaText.length() == 0)
			criteriaText = sheetSelection.getActiveRange().toText(model);
		conditionRange = new ERange(criteriaText, LayoutMetrics.fieldWidth, 96);
		
		String targetText = exps[2];
		if(targetText == null)
			targetText = sheetSelection.getAnchorRange().toText(model);
		targetRange = new ERange(targetText, LayoutMetrics.fieldWidth, 32);
		
		sourceRange.added(panel, 0, LayoutMetrics.rowHeight * 3 + LayoutMetrics.sectionGap, new ELabel("\u6570\u636e\u533a\u57df(L):", 'L'), LayoutMetrics.labelWidth, this);
		conditionRange.added(panel, 0, LayoutMetrics.rowHeight * 4 + LayoutMetrics.sectionGap, new ELabel("\u6761\u4ef6\u533a\u57df(C):", 'C'), LayoutMetrics.labelWidth, this);
		targetRange.added(panel, 0, LayoutMetrics.rowHeight * 5 + LayoutMetrics.sectionGap, new ELabel("\u590d\u5236\u5230(T):", 'T'), LayoutMetrics.labelWidth, this);
		// Starts disabled to match the in-place radio, which is selected by default; selected()
		// toggles it.
		targetRange.setEnabled(false);
		
		inPlaceRadio = new ERadioButton(" \u5728\u539f\u6709\u533a\u57df\u663e\u793a\u7b5b\u9009\u7ed3\u679c(F)", true, 'F');
		copyRadio = new ERadioButton(" \u5c06\u7b5b\u9009\u7ed3\u679c\u590d\u5236\u5230\u5176\u4ed6\u4f4d\u7f6e(O)", false, 'O');
		inPlaceRadio.added(panel, LayoutMetrics.indent, LayoutMetrics.rowHeight);
		copyRadio.added(panel, LayoutMetrics.indent, LayoutMetrics.rowHeight * 2);
		// The array order fixes the group indices: 0 is in-place and 1 is copy, which selected()
		// relies on.
		new EButtonGroup(new ERadioButton[]{inPlaceRadio, copyRadio}, this, ok, this);
		
		uniqueCheck = new ECheckBox(" \u9009\u62e9\u4e0d\u91cd\u590d\u7684\u8bb0\u5f55(R)", false, 'R', this);
		uniqueCheck.added(panel, 0, LayoutMetrics.rowHeight * 6 + LayoutMetrics.sectionGap * 2);
		
		ok = new EButton("\u786e\u5b9a", panel, defaultWidth - 2*LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, LayoutMetrics.rowHeight * 7 + LayoutMetrics.buttonTopGap + LayoutMetrics.sectionGap * 2, this);
		ok.addActionListener(this);
		cancel = new EButton("\u53d6\u6d88", panel, defaultWidth - LayoutMetrics.buttonWidth, LayoutMetrics.rowHeight * 7 + LayoutMetrics.buttonTopGap + LayoutMetrics.sectionGap * 2, this);
		
		sourceRange.editor.addFocusListener(this);
		conditionRange.editor.addFocusListener(this);
		targetRange.editor.addFocusListener(this);
		
		lastPosition = init(lastPosition, defaultWidth, LayoutMetrics.rowHeight * 7 + LayoutMetrics.buttonTopGap + LayoutMetrics.sectionGap * 2 + LayoutMetrics.buttonHeight + 3);
		sourceRange.editor.requestFocus();
	}
	
	/**
	 * Returns the texts in the fixed order list, criteria, target, so callers can index 0 to 2;
	 * each is "" when FilterUtils reports no ranges or when that slot is null or invalid.
	 */
	private String[] getFormulaTexts(SheetModel2 model) {
		SheetClipboard[] ranges = FilterUtils.getFilterRanges(model);
		if(ranges != null) {
			String listText = getCellText(ranges[0], model);
			String criteriaText = getCellText(ranges[1], model);
			String targetText = getCellText(ranges[2], model);
			return new String[]{listText, criteriaText, targetText};
		}
		
		return new String[]{"", "", ""};
	}
	
	private String getCellText(SheetClipboard range, SheetModel2 model) {
		if(range != null) {
			if(range.isValid(model)) {
				int autoType = range.getSheetIndex(model.getSheet());
				String text = range.getText(model.getSheet());
				// When the range's sheet index is positive and equals this model's index, the text
				// after the first '!' is kept; otherwise the text after the first '=' is kept.
				// With no such character the whole text is returned, so "A1:C5" with no '=' stays
				// "A1:C5".
				int index = (autoType <= 0 || autoType != model.getIndex()) ? 
					text.indexOf('=') : text.indexOf('!');
				return index >= 0 ? text.substring(index + 1) : text;
			}
		}
		
		return "";
	}
	
	/**
	 * Handles OK by checking list, criteria and target in that order; a failure in any one shows a
	 * message, focuses and selects that field, and returns with the dialog still open, so nothing
	 * is applied.
	 */
	public void actionPerformed(ActionEvent e) {
		CellAddress addr = (CellAddress)sourceRange.getCellAddress();
		if(addr == null) {
			MessageBox.showMessage(this, "w10928");
			return;
		}
		
		SheetModel2 listModel = sheet.getActiveSheet();
		// The binder key is the address prefix followed by its text; the sheet is then looked up
		// in that document's view by the resolved start index.
		Document2 document = sheet.getAppContext().getDocumentManager().findBinder(new StringBuilder(String.valueOf(addr.getPrefix())).append(addr.getText()).toString());
		SpreadsheetView listSheet = document != null? document.getView() : null;
		SheetModel2 listSheetModel = listSheet != null? listSheet.getSheetById(addr.resolveStartIndex(sheet.getAppContext())) : null;
		//引用的工作表无效时提示错误
		if(listSheetModel == null || (listSheetModel.isExternal() || listModel.isExternal()) && listSheetModel != listModel) {
			MessageBox.show("w10111");
			sourceRange.editor.requestFocus();
			sourceRange.editor.selectAll();
			return;
		}
		//未找到引用的工作表时使用当前工作表
		if(addr != null) {
			if(listSheet == null)
				listSheet = sheet;
			if(listSheetModel == null)
				listSheetModel = listModel;
			((FilterController)filterState).setListSheet(listSheetModel);
			FilterUtils.defineFilterRange(addr, listSheetModel);
		}
		
		// CellRange3 takes start row, end row, start column, end column, unlike selectRange, which
		// takes row and column pairs.
		CellRange3 list = new CellRange3(addr.getStartRow(), addr.getEndRow(), addr.getStartColumn(), addr.getEndColumn());
		list.setSheet(listSheetModel);
		
		// Criteria is optional: a null address skips the sheet checks and gives an empty
		// CellRange3, while listSheetModel still holds the list sheet.
		CellAddress criteriaAddr = (CellAddress)conditionRange.getCellAddress();
		if(criteriaAddr != null) {
			document = sheet.getAppContext().getDocumentManager().findBinder(new StringBuilder(String.valueOf(criteriaAddr.getPrefix())).append(criteriaAddr.getText()).toString());
			listSheet = document != null? document.getView() : null;
			listSheetModel = listSheet != null? listSheet.getSheetById(criteriaAddr.resolveStartIndex(sheet.getAppContext())) : null;
			if(listSheetModel == null || (listSheetModel.isExternal() || listModel.isExternal()) && listSheetModel != listModel) {
				MessageBox.show("w10111");
				conditionRange.editor.requestFocus();
				conditionRange.editor.selectAll();
				return;
			}
			//若引用工作表为隐藏表，则无法建立筛选
			if(listSheetModel.isHidden()) {
				MessageBox.show("w11118");
				conditionRange.editor.requestFocus();
				conditionRange.editor.selectAll();
				return;
			}
			((FilterController)filterState).setCriteriaSheet(listSheetModel);
		}
		FilterUtils.defineFilterRange(criteriaAddr, listSheetModel);
		CellRange3 criteria = criteriaAddr == null? new CellRange3() : new CellRange3(criteriaAddr.getStartRow(), criteriaAddr.getEndRow(), criteriaAddr.getStartColumn(), criteriaAddr.getEndColumn());
		criteria.setSheet(listSheetModel);
		
		// The target is read only while its field is enabled, that is, while the copy option is
		// chosen.
		CellAddress targetAddr = targetRange.isEnabled()? (CellAddress)targetRange.getCellAddress() : null;
		CellRange3 target = null;
		if(targetAddr != null) {
			document = sheet.getAppContext().getDocumentManager().findBinder(new StringBuilder(String.valueOf(targetAddr.getPrefix())).append(targetAddr.getText()).toString());
			listSheet = document != null? document.getView() : null;
			listSheetModel = listSheet != null? listSheet.getSheetById(targetAddr.resolveStartIndex(sheet.getDocument().getContext())) : null;
			if(listSheetModel == null || (listSheetModel.isExternal() || listModel.isExternal()) && listSheetModel != listModel) {
				MessageBox.show("w10111");
				targetRange.editor.requestFocus();
				targetRange.editor.selectAll();
				return;
			}
			if(listSheetModel.isHidden()) {
				MessageBox.show("w10111");
				targetRange.editor.requestFocus();
				targetRange.editor.selectAll();
				return;
			}
			((FilterController)filterState).setTargetSheet(listSheetModel);
			//若targetAddr为单元格，则设置其结束范围和起始范围相同
			if(targetAddr.getEndRow() == -1) targetAddr.setEndRow(targetAddr.getStartRow());
			// Together with the row check above, a single-cell address that arrives with end row
			// and column of -1 gets its start copied in, so B3 becomes B3:B3.
			if(targetAddr.getEndColumn() == -1) targetAddr.setEndColumn(targetAddr.getStartColumn());
			//复制到区域解析出的工作表与引用的工作表不一致时提示错误
			if(copyRadio.isSelected()) {
				// A non-negative parsed sheet index must match the sheet the address resolved to;
				// otherwise the field shows error 6 and the dialog stays open.
				int col = targetAddr.getParsedSheetIndex();
				if(col >= 0 && col != targetAddr.resolveStartIndex(sheet.getAppContext())) {
					targetRange.showError(6);
					return;
				}
			}
		}
		if(targetAddr != null) {
			// Only the top-left cell of the target is passed on, so a larger copy-to area shrinks
			// to its first cell.
			target = new CellRange3(targetAddr.getStartRow(), targetAddr.getStartRow(), targetAddr.getStartColumn(), targetAddr.getStartColumn());
			target.setSheet(listSheetModel);
		}
		
		// The filter is applied while the provider still holds its range; the dialog closes and
		// the range is cleared afterwards.
		filterState.applyRange(new RangeSet(list, criteria, target), copyRadio.isSelected(), uniqueCheck.isSelected());
		this.close();
		filterState.clearRange();
		//引用的工作表不是当前表时切换到该表
		if(listSheetModel != listModel) {
			// listSheetModel now holds the last sheet resolved: the target if given, else the
			// criteria if given, else the list. If it differs from the active sheet, its view
			// switches to that index and refreshes it.
			int row = listSheet.indexOfSheet(listSheetModel);
			listSheet.setActiveIndex(row);
			listSheet.refreshCellsWithFlags(new int[]{row}, 1048576L);
		}
	}
	
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// When the window is closed from its frame, the active view's input handler is reset and
		// the view is repainted.
		if(e.getID() == WindowEvent.WINDOW_CLOSING) {
			SheetView sv = (SheetView)sheet.getAppContext().getActiveView();
			if(sv != null) {
				sv.getInputHandler().reset();
				sv.refresh();
			}
		}
	}
	
	public void selected(EButtonGroup g, int index) {
		// Index 1 is the copy radio, so the target field is editable only while copying.
		targetRange.setEnabled(index == 1);
	}
	
	public void setVisible(boolean b) {
		super.setVisible(b);
	}
	
	public void reset() {
	}
	
	/**
	 * On entering any range field, activates the edit target sheet and highlights the references
	 * named in the field's text.
	 */
	public void focusGained(FocusEvent e) {
		Object src = e.getSource();
		if(src instanceof ERange.Editor) {
			AppContext2 context = sheet.getAppContext();
			SheetView sheetView = (SheetView)context.getActiveView();
			if(sheetView == null)
				return;
			SheetModel2 model = sheetView.getEditTarget();
			sheetView.activateSheet(model.getIndex());
			String expr = ((ERange.Editor)src).getText();
			// Texts of one character or fewer are skipped before trimming, and an empty text after
			// trimming also stops. A leading '=' is added, so "A1:B2" is evaluated as "=A1:B2".
			if(expr != null && expr.length() > 1) {
				expr = expr.trim();
				if(expr.length() == 0)
					return;
				if(expr.charAt(0) != '=')
					expr = new StringBuilder(String.valueOf('=')).append(expr).toString();
				CellRange[] rangesRef = FormulaUtil.evaluateNumberArray(expr, model);
				if(rangesRef == null)
					return;
                int curIndex = model.getIndex();
				int len = rangesRef.length;
				Vector vector = new Vector();
				ConfigStore fi = context.getDocumentManager();
                // Walks the references from last to first and keeps only those whose sheet index
                // is -1 or the current sheet, so references to other sheets are not highlighted;
                // nothing is drawn if none remain.
                for(int i = len - 1; i >= 0; i--) {
                	//只处理工作表序号为-1或为当前表的引用
                	if(rangesRef[i].getSheetIndex(fi) == -1 || rangesRef[i].getSheetIndex(fi) == curIndex)
                		vector.add(new CellRange(rangesRef[i].startRow, rangesRef[i].startColumn, rangesRef[i].endRow, rangesRef[i].endColumn));
                }
                if(vector.size() > 0)
                	sheetView.highlightRanges((CellRange[])vector.toArray(new CellRange[vector.size()]), false);
			}
		}
	}
	
	public void focusLost(FocusEvent e) {
	}
	
	/**
	 * Reactivates the active view's edit target sheet, the same step focusGained performs; it does
	 * nothing when there is no active SheetView.
	 */
	protected void extraAction() {
		SheetView sheetView = (SheetView)sheet.getAppContext().getActiveView();
		if(sheetView != null) {
			SheetModel2 model = sheetView.getEditTarget();
			sheetView.activateSheet(model.getIndex());
		}
	}
}
