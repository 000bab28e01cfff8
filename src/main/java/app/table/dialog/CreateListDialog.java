/*
 * Lets the user confirm or edit a cell range and a header-row flag, then builds an AutoFilter
 * table over that range on the active sheet, optionally copying a given table style. When the
 * dialog opens, the first selected range is turned into text. A single cell is first widened to
 * its data block, trimmed away from existing tables and blank edges, and the header guess sets the
 * checkbox. On confirm, the text is parsed and must lie on the same sheet with no overlapping
 * table. The table is then built inside one compound edit, whose undo entry also gets the old
 * selection and active cell. Views on the sheet then get a document observer, and command state is
 * refreshed.
 */
package app.table.dialog;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.DocWindowManager;
import emo.system.MessageBox;

import sheet.edit.CompoundEdit;
import app.props.CellAddress;
import app.layout.RangeExpander;
import app.sheet.edit.undo.SheetEdit;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyle;
import app.sheet.subtotal.TableStyleManager;
import app.datasource.dialog2.DataImportDialog;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import ui.LayoutMetrics;
import app.layout6.DialogLayoutB;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class CreateListDialog extends EDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private AppContext2 owner;
	private SheetModel2 sheet;
	
	private ERange rangeInput;
	private ECheckBox titleCheck;
	
	/**
	 * Static, so the value returned by init is handed on to the next dialog instance, whichever
	 * constructor creates it.
	 */
	private static int dialogState;
	
	private CellRange firstRange;
	/**
	 * Style passed to AutoFilter when set; null builds a plain table and labels the undo entry 创建表
	 * instead of 应用表样式.
	 */
	private TableStyle sourceTable = null;
	private boolean keepStyle = true;
	/**
	 * Header-row guess written by formatRange; it is only meaningful after formatRange has run.
	 */
	private boolean hasTitle = false;


	/**
	 * Reads the current view's active sheet and its first selection while being built, so the
	 * current view must be a SheetView with at least one selection.
	 */
	public CreateListDialog(AppContext2 parent, Frame owner) {
		super(owner, true);
		
		this.owner = parent;
		this.setTitle("创建列表");
		
		this.sheet = ((SheetView) this.owner.getCurrentView()).getSheet().getActiveSheet();
		
		firstRange = (CellRange) sheet.getSelectionList().get(0);

		rangeInput = new ERange("", DialogLayoutB.rangeWidth, 33);
		rangeInput.added(this.panel, 0, 0, new ELabel("列表中的数据的位置(W):", 'W'), -1, this);
		rangeInput.setText(formatRange(firstRange, sheet));

		
		titleCheck = new ECheckBox("列表有标题(M)", false, 'M', this);
		// hasTitle was just set by formatRange inside setText above, so the checkbox starts with
		// the guessed header state; reordering these calls would always show it unchecked.
		titleCheck.setSelected(hasTitle);
		int y = LayoutMetrics.rowHeight + LayoutMetrics.unit * 2;
		titleCheck.added(panel, 0, y);

		// 确定按钮
		ok = new EButton("确定");
		int x = LayoutMetrics.buttonWidth;
		y += LayoutMetrics.rowHeight + LayoutMetrics.unit + LayoutMetrics.sectionGap;
		ok.added(this.panel, x, y, this);
		ok.addActionListener(this);

		cancel = new EButton("取消");
		x = LayoutMetrics.buttonWidth * 2 + LayoutMetrics.buttonGap;
		cancel.added(this.panel, x, y, this);
		setButton(ok, cancel);
		
		x += LayoutMetrics.buttonWidth;
		dialogState = this.init(dialogState, x, y + LayoutMetrics.rowHeight + LayoutMetrics.margin);
	}
	
	/**
	 * Same layout as the other constructor; sourceTable and keepStyle are only stored here and
	 * used when OK builds the AutoFilter.
	 */
	public CreateListDialog(AppContext2 parent, Frame owner, TableStyle sourceTable, boolean keepStyle) {
		super(owner, true);
		
		this.keepStyle  = keepStyle;
		this.sourceTable = sourceTable;
		this.owner = parent;
		this.setTitle("创建列表");
		
		this.sheet = ((SheetView) this.owner.getCurrentView()).getSheet().getActiveSheet();
		
		firstRange = (CellRange) sheet.getSelectionList().get(0);

		rangeInput = new ERange("", DialogLayoutB.rangeWidth, 33);
		rangeInput.added(this.panel, 0, 0, new ELabel("列表中的数据的位置(W):", 'W'), -1, this);
		rangeInput.setText(formatRange(firstRange, sheet));

		
		titleCheck = new ECheckBox("列表有标题(M)", false, 'M', this);
		titleCheck.setSelected(hasTitle);
		int y = LayoutMetrics.rowHeight + LayoutMetrics.unit * 2;
		titleCheck.added(panel, 0, y);

		// 确定按钮
		ok = new EButton("确定");
		int x = LayoutMetrics.buttonWidth;
		y += LayoutMetrics.rowHeight + LayoutMetrics.unit + LayoutMetrics.sectionGap;
		ok.added(this.panel, x, y, this);
		ok.addActionListener(this);

		cancel = new EButton("取消");
		x = LayoutMetrics.buttonWidth * 2 + LayoutMetrics.buttonGap;
		cancel.added(this.panel, x, y, this);
		setButton(ok, cancel);
		
		x += LayoutMetrics.buttonWidth;
		dialogState = this.init(dialogState, x, y + LayoutMetrics.rowHeight + LayoutMetrics.margin);
	}

	/**
	 * A single cell is expanded to its data block via RangeExpander and then adjustRange; a
	 * multi-cell range is kept as given. Either way hasTitle is set from the manager's needsSplit
	 * test on the final range.
	 */
	private String formatRange(CellRange range, SheetModel2 sheet) {
		int x = range.getStartColumn(); // x轴，col
		int y = range.getStartRow(); // y轴，row
		// A new manager is built when the sheet has no entry 10, so adjustRange and needsSplit
		// always receive a non-null one.
		TableStyleManager mgr = (TableStyleManager) sheet.getSheet().findEntry(10);
		if (mgr == null) {
			mgr = new app.sheet.subtotal.TableStyleManager(sheet.getSheet());
		}
		
		if (range.getEndColumn() == x && range.getEndRow() == y) {
			
			range = RangeExpander.expandCell(sheet, y, x);
			
			range = adjustRange(range, sheet, mgr);	
		}
		
		hasTitle = mgr.needsSplit(range, sheet);
		
		String rangeStr = SheetUtils.getRangeText(range.getStartColumn(), range.getStartRow(), range.getLastColumn(), range.getLastRow());
		return rangeStr;
	}

	/**
	 * Only the OK button is handled here; each failed check returns with the dialog still open.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == this.ok) {
			String range = rangeInput.editor.getText();

			// Null and blank text both show w10111 and put focus back in the range field.
			if (range == null) {
				MessageBox.show("w10111");
				rangeInput.editor.requestFocus();
				return;
			}
			
			if (range.trim().length() == 0) {
				MessageBox.show("w10111");
				rangeInput.editor.requestFocus();
				return;
			}

			// A null result ends handling with focus back in the field and no message shown from
			// here.
			CellAddress cellAddress = DataImportDialog.evaluateFormula(range,
					((SheetView) owner.getCurrentView()).getSheet().getActiveSheet());
			if (cellAddress == null) {
				rangeInput.editor.requestFocus();
				return;
			}

			// Despite the x/y names, x holds rows and y columns; an end of -1 marks a single-cell
			// reference, so the end copies the start.
			int x1 = cellAddress.getStartRow();
			int y1 = cellAddress.getStartColumn();
			int x2 = cellAddress.getEndRow();
			if (x2 == -1) {
				x2 = x1;
			}
			int y2 = cellAddress.getEndColumn();
			if (y2 == -1) {
				y2 = y1;
			}
			String sheetname = cellAddress.getBookPath() + cellAddress.getBookName();
			SheetModel2 useSheet = owner.getDocumentManager().getWorkbook(sheetname).getSheetList().getSheet(cellAddress.resolveStartIndex(owner));
			
			// The range must resolve to the sheet the dialog was opened for; any other sheet is
			// refused with w11502.
			if (useSheet != sheet) {
				MessageBox.show("w11502");
				rangeInput.editor.requestFocus();
				return;
			}
			
			CellRange range1 = new CellRange(x1, y1, x2, y2);
			
			SpreadsheetView sc = useSheet.getSheet();

			TableStyleManager mgr = (TableStyleManager) useSheet.getSheet().findEntry(10);
			if (mgr == null) {
				mgr = new app.sheet.subtotal.TableStyleManager(sc);
			}
			
			// A filter reported by findOverlapping ends handling with no message and leaves the
			// dialog open.
			AutoFilter fil = mgr.findOverlapping(useSheet, x1, y1, x2, y2, titleCheck.isSelected(), false);

			if (fil != null) {
				return;
			}

			CompoundEdit modifyEdit = new CompoundEdit();

			Object o = null;
			
			// Each selected range is cloned before any edit runs, so the undo entry keeps the
			// pre-edit selection rather than objects the edit may change.
			Vector savedRanges = sc.getRanges();

	        int activeRow = sc.getActiveRow();
	        int activeCol = sc.getActiveColumn();
	        if ((savedRanges != null) && (savedRanges.size() > 0)) {
	          Vector copy = new Vector();
	          int size = savedRanges.size();
	          for (int i = 0; i < size; i++) {
	            CellRange rangeCopy = (CellRange) ((CellRange) savedRanges.get(i)).clone();
	            copy.add(rangeCopy);
	          }
	          savedRanges = copy;
	        }
	        
			AutoFilter fi = null;
			
			if (sourceTable != null) {
				int selectRow = range1.getStartRow();
				int title = range1.getEndRow();
				// A range from row 0 through row 1048575 asks for confirmation first; any answer
				// other than 0 cancels before anything is built.
				if (selectRow == 0 && title == 1048575) {
					int v = MessageBox.show("w51268");
					if (v != 0) {
						return;
					}
				}
				// The AutoFilter constructor records its changes into modifyEdit; this branch also
				// passes the source style and keepStyle.
				fi = new AutoFilter(useSheet, range1, titleCheck.isSelected(), modifyEdit, sourceTable, keepStyle);
			} else {
				int selectRow = range1.getStartRow();
				int title = range1.getEndRow();
				if (selectRow == 0 && title == 1048575) {
					int v = MessageBox.show("w51268");
					if (v != 0) {
						return;
					}
				}
				fi = new AutoFilter(useSheet, range1, titleCheck.isSelected(), modifyEdit, false);
			}

			
			
			// No recorded change means nothing to undo, so the dialog just closes without pushing
			// an edit.
			if (modifyEdit.isEmpty()) {
				this.close();
				return;
			}
			
			modifyEdit.end();

			if (sourceTable == null) {
				SheetFormulaUtil.applyToSheet(modifyEdit, sc, "创建表");
			} else {
				SheetFormulaUtil.applyToSheet(modifyEdit, sc, "应用表样式");
			}
			// The last undo entry is read back after applyToSheet and given the saved and current
			// selections plus the old active cell.
			CompoundEdit editCon = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(sc.getDocument()).getLastEdit();
			if (editCon != null) {
				((SheetEdit) editCon).setRanges(savedRanges, sc.getRanges());
				((SheetEdit) editCon).setActiveCell(activeRow, activeCol);
			}

			// With no entry 10 on the sheet after the edit, no table exists; the method returns
			// without closing the dialog.
			if (useSheet.getSheet().findEntry(10) == null) {
				// 筛选是否创建成功
				return;
			}

			
			DocWindowManager winMgr = owner.getWindowManager();
			
			// With fewer than two windows of the active window's type, only the document's active
			// view gets an observer. Otherwise each window whose perform(3) yields a SheetView on
			// this same sheet gets one, if it has none.
			ActionInfo[] acs = winMgr.findWindows(null, winMgr.activeWindow.type, null, false, false);
			
			if (acs == null || acs.length < 2 ) {
				SheetView sc1 = (SheetView) useSheet.getSheet().getDocument().getActiveView();
				
				if (sc1 != null) {
					if (sc1.getDocumentObserver() == null) {
						sc1.setDocumentObserver(new app.sheet.subtotal.DocumentObserver(sc1));
					}
				}
			} else {
				for (int i = 0; i < acs.length; i++) {
					
					Object o1 = null;
					
					// o is still null here, so perform always receives a null argument.
					if ((o1 = acs[i].perform(3, o)) != null) {
						if (!(o1 instanceof SheetView)) {
							continue;
						} 
						
						SheetView sheetCompanent = (SheetView)o1;
						SpreadsheetView sheet = null;
						if((sheet = sheetCompanent.getSheet()) == sc) {
								if (sheetCompanent.getDocumentObserver() == null) {
									sheetCompanent.setDocumentObserver(new app.sheet.subtotal.DocumentObserver(sheetCompanent));
								}
						}
					}

				}
			}
			
			
			
			// Reached only once a table exists, so the toolbar and command states are refreshed
			// before the dialog closes.
			ObjectStateController ojs = (ObjectStateController)owner.getCommandState().getController(null, 0);
			ojs.inTransition = true;
			owner.commandBar.update();
			owner.getCommands().refresh(8388608);
			this.close();
		}
	}

	
	
	

	/**
	 * Shrinks an expanded range so it stops short of existing tables. With no table in it, the
	 * range goes to expandToMerged. Otherwise each table classified 0 or 1 pulls one column edge
	 * and one row edge back toward the original selection. Example: range columns 0..10, table at
	 * columns 5..8, selection starting at column 2; 2 < 8, so the end column becomes 4.
	 */
	private CellRange adjustRange(CellRange range1, SheetModel2 useSheet, TableStyleManager mgr) {

		int x1 = range1.getStartRow();
		int y1 = range1.getStartColumn();
		int x2 = range1.getEndRow();
		int y2 = range1.getEndColumn();
		
		// tmp is the original selection and decides which side of each table the result keeps.
		CellRange tmp = (CellRange) useSheet.getSelectionList().get(0);
		
		
		if (mgr != null) {
			
			AutoFilter[] cells = mgr.findCellsInRange(useSheet, x1, y1, x2, y2);
			
			if (cells == null || cells.length <= 0) {
				range1 = expandToMerged(new CellRange(x1, y1, x2, y2));
			} else {
				for (int i = 0; i < cells.length; i++) {
					int v = cells[i].classifyRange(useSheet, range1);
					
					CellRange cr = cells[i].getRange();
					
					// Each bound only moves inward: the prev guards stop a table beyond the edge
					// from pushing it outward.
					if (v <= 1) {
						if (tmp.getStartColumn() < cr.getEndColumn()) {
							int prev = y2;
							y2 = cr.getStartColumn() - 1;
							if (y2 > prev) {
								y2 = prev;
							}
						} else if (tmp.getEndColumn() > cr.getStartColumn()) {
							int prev = y1;
							y1 = cr.getEndColumn() + 1;
							if (y1 < prev) {
								y1 = prev;
							}
						}

						if (tmp.getEndRow() < cr.getStartRow()) {
							int prev = x2;
							x2 = cr.getStartRow() - 1;
							if (x2 > prev) {
								x2 = prev;
							}
						} else if (tmp.getStartRow() > cr.getEndRow()) {
							// 调整开始行至表格下一行
							int prev = x1;
							x1 = cr.getEndRow() + 1;
							if (x1 < prev) {
								x1 = prev;
							}
						}
					}
					
				}
				// An empty corner cell is replaced by tmp's end row and column, for the start
				// corner as well as the end corner.
				Object cell = useSheet.getCellObject(x1, y1);
				if (cell == null) {
					x1 = tmp.getEndRow();
					y1 = tmp.getEndColumn();
				}
				
				cell = useSheet.getCellObject(x2, y2);
				if (cell == null) {
					x2 = tmp.getEndRow();
					y2 = tmp.getEndColumn();
				}
				
				range1 = new CellRange(x1, y1, x2, y2);
			}
			
			
		} else {
			range1 = new CellRange(x1, y1, x2, y2);
		}
		
		

		return range1;
	}
	
	/**
	 * Trims a blank column or row that runs through the active cell off the range's edge, changing
	 * cellRange in place. Example: active cell at row 0, column 3, range rows 0..5 and columns
	 * 0..3, column 3 empty in rows 0..5; the right column becomes 2.
	 */
	private CellRange expandToMerged(CellRange cellRange) {
		if (sheet.getActiveCellRanges() != null) {
			CellRange mr = sheet.getActiveCellRanges()[0];
			
			int x1 = mr.getTopRow();
			int y1 = mr.getLeftColumn();
			int x2 = mr.getBottomRow();
			int y2 = mr.getRightColumn();
			
			// Only a single-cell active range is used; a larger one leaves the range untouched.
			if (x1 != x2 || y1 != y2) {
				return cellRange;
			}
			
			boolean cBlank = true;
			boolean rBlank = true;
			
			// Bounding box of the active cell and the range, which sets the span of both blank
			// scans below.
			x1 = x1 < cellRange.getStartRow() ? x1 : cellRange.getStartRow();
			x2 = x2 > cellRange.getEndRow() ? x2 : cellRange.getEndRow();
			y1 = y1 < cellRange.getStartColumn() ? y1 : cellRange.getStartColumn();
			y2 = y2 > cellRange.getEndColumn() ? y2 : cellRange.getEndColumn();
			
			if (x1 == x2 && y1 == y2) {
				return cellRange;
			}
			
			for (int i = x1; i <= x2; i++) {
				Object o = sheet.getCellObject(i, mr.getLeftColumn());
				if (o != null) {
					cBlank = false;
					break;
				}
			}
			
			for (int i = y1; i <= y2; i++) {
				Object o = sheet.getCellObject(mr.getTopRow(), i);
				if (o != null) {
					rBlank = false;
					break;
				}
			}
			
			// A blank line moves an edge in by one only when it lies on that edge; a blank line
			// inside the range changes nothing.
			if (cBlank) {
				if (mr.getLeftColumn() == cellRange.getLeftColumn()) {
					cellRange.setLeftColumn(mr.getLeftColumn() + 1);
				} else if (mr.getLeftColumn() == cellRange.getRightColumn()) {
					cellRange.setRightColumn(mr.getLeftColumn() - 1);
				}
			}
			
			if (rBlank) {
				if (mr.getTopRow() == cellRange.getTopRow()) {
					cellRange.setTopRow(mr.getTopRow() + 1);
				} else if (mr.getTopRow() == cellRange.getBottomRow()) {
					cellRange.setBottomRow(mr.getTopRow() - 1);
				}
			}
		}
		return cellRange;
	}
	

	
}
