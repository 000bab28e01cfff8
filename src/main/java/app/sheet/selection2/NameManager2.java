/*
 * Manages a workbook's defined names through the PrintNames helpers, always working on the active
 * SpreadsheetView of the WorkbookBridge. Each constructor fills both fields, deriving the bridge
 * from the worksheet or the worksheet from the bridge's current sheet. The lookup methods
 * getRefersTo, setRefersTo and getRange share one scan over the names list. It compares text
 * case-insensitively and prefers an entry whose getSize equals the target sheet's index. Failing
 * that, it falls back to a matching entry whose getSize is -1. The target sheet is sheetSource's
 * sheet, or the view's active sheet when that is null.
 */
package app.sheet.selection2;

import emo.interfaces.ss.ma.MWorksheet;

import app.sheet.edit.naming.SelectionNames;
import formula.eval.CellDrawing;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import app.sheet.fill.PrintNames;
import app.value.CellValue;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Collections;
import java.util.Vector;

/**
 * 功能 定义命名范围的管理者
 */
public class NameManager2 implements emo.interfaces.ss.ma.MNames{
	
	/**
	 * Sheet whose index scopes name lookups and whose sheet is passed to add, remove and
	 * getDefinition.
	 */
	private WorksheetImpl sheetSource;//命名管理源
	private WorkbookBridge worksheet;
	/**
	 * 由工作表创建名称管理
	 * @param sheetSource 命名的源点
	 */
	public NameManager2(WorksheetImpl sheetSource) {
		this.sheetSource = sheetSource;
		// The bridge is taken from the parent's row store, so the parent must supply a
		// WorkbookBridge or the cast fails.
		worksheet = (WorkbookBridge)this.sheetSource.getParent().getRowStore();
	}
	
	/**
	 * 由工作簿创建名称管理
	 * @param worksheet 命名的源点
	 */
	public NameManager2(WorkbookBridge worksheet) {
		this.worksheet = worksheet;
		sheetSource = (WorksheetImpl)worksheet.getCurrentSheet();
	}
	/**
	 * 添加命名
	 * @param name 命名名称
	 */
	@Override
	public void add(String name) {
		// When the view has no names collection the call does nothing.
		PrintNames names = (PrintNames)worksheet.getActiveSheet().findEntry(3);
		if(names != null) {
			names.add(sheetSource.getSheet(), name);
		}
	}

	/**
	 * 修改命名
	 * @param name 命名名称
	 * @param range 命名范围
	 */
	@Override
	public boolean modify(String name, String range) {
		return modify(name, range, null);
	}
	
	public boolean modify(String name, String range, String formula) {
		SpreadsheetView v = worksheet.getActiveSheet();
		// A non-null range takes precedence and the formula is ignored. With both null the method
		// returns false without changes.
		if(range != null) {
			boolean flag = PrintNames.modify(v, name, range);
			// Marked dirty with the same flag the formula branch uses, so the change is noticed.
			sheetSource.sheet.markDirty(33554432L);
			return flag;
		}
		if(formula != null) {
			SheetModel2 sh = v.getActiveSheet();
			// The view's editing state is remembered, forced on for the evaluation, then restored
			// to its earlier value.
			boolean update = v.isEditing();
			if(!update) {
				v.setEditing(true);
			}
			// The formula is evaluated relative to the active cell of the view's active sheet.
			Object obj = FormulaUtil.evaluateRange(formula, sh, sh.getActiveRow(), sh.getActiveColumn());
			v.setEditing(update);
			// Only a CellValue result is turned back into reference text and stored. Any other
			// result falls through and returns false.
			if(obj instanceof CellValue) {
				boolean flag = PrintNames.modify(v, name, FormulaFormatter.toText((CellValue)obj, sh, sh.getActiveRow(), sh.getActiveColumn()));
				sh.markDirty(33554432L);
				return flag;
			}
		}
		return false;
	}

	/**
	 * 判断命名是否存在
	 * @param name 命名名称
	 * @return
	 */
	@Override
	public boolean contains(String name) {
		return PrintNames.find(worksheet.getActiveSheet(), name) != null;
	}

	
	/**
	 * 命名的个数
	 * @return
	 */
	@Override
	public int getCount() {
		// A missing list counts as zero names.
		Vector vector = PrintNames.namesOf(worksheet.getActiveSheet());
		return vector == null ? 0 : vector.size();		
	}

	/**
	 * 创建与所选内容相应的名称
	 * @param Top_row
	 * @param Left_column
	 * @param Bottom_row
	 * @param Right_column
	 */
	@Override
	public void createNames(boolean Top_row, boolean Left_column, boolean Bottom_row, boolean Right_column) {
		SpreadsheetView vSpreadsheetView = worksheet.getActiveSheet();
		SheetModel2 sheet = sheetSource.getSheet() == null ? vSpreadsheetView.getActiveSheet() : sheetSource.getSheet();
		// A non-null result carries cell coordinates at index 0 and label texts at index 1, which
		// create consumes together.
		Object [] flag = SelectionNames.collect(sheet, sheet.getSelectedRanges(), true);
		if (flag != null) {
			// The flag order must be top, left, bottom, right to match what create expects.
			boolean [] b = {Top_row, Left_column, Bottom_row, Right_column};
			SelectionNames.create((int [][])flag[0], (String [][][])flag[1], sheet, b, false);			
		}
	}

	/**
	 * 获取命名的范围
	 * @param name 命名名称
	 * @return
	 */
	@Override
	public String getRefersTo(String name) {
		SpreadsheetView vSpreadsheetView = worksheet.getActiveSheet();
		Vector vt = PrintNames.namesOf(vSpreadsheetView);
		if (vt != null && vt.size() != 0) {
			int id = (sheetSource.getSheet() == null ? vSpreadsheetView.getActiveSheet() : sheetSource.getSheet()).getIndex();
			SheetClipboard cb = null;
			// Walks from the end; for size 3 it visits 2, 1, 0.
			for (int i = vt.size(); i-- > 0;) {
				SheetClipboard sb = (SheetClipboard) vt.get(i);
				if (name.equalsIgnoreCase(sb.getText())) {
					// An entry with getSize -1 is kept as a fallback. Because the walk is
					// backward, the lowest-index such match is the one left in cb.
					if (sb.getSize() != -1) {
						if (sb.getSize() == id) {
							return sb.getPasteText(vSpreadsheetView);
						}
							// A match bound to a different sheet index is skipped.
							continue;
					}
					cb = sb;
				}
			}
			// Reached only when no match belongs to the target sheet.
			if (cb != null) {
				return cb.getPasteText(vSpreadsheetView);
			}
		}
		return null;
	}

	/**
	 * 修改命名的范围
	 * @param name 命名名称
	 * @param range 命名范围
	 */
	@Override
	public void setRefersTo(String name, String range) {
		SpreadsheetView vSpreadsheetView = worksheet.getActiveSheet();
		Vector vt = PrintNames.namesOf(vSpreadsheetView);
		if (vt != null && vt.size() != 0) {
			int id = (sheetSource.getSheet() == null ? vSpreadsheetView.getActiveSheet() : sheetSource.getSheet()).getIndex();
			SheetClipboard cb = null;
			// Same scan as getRefersTo. A match on the target sheet is updated in place, and the
			// loop then goes on.
			for (int i = vt.size(); i-- > 0;) {
				SheetClipboard sb = (SheetClipboard) vt.get(i);
				if (name.equalsIgnoreCase(sb.getText())) {
					if (sb.getSize() != -1) {
						if (sb.getSize() == id) {
							sb.setRefersTo(vSpreadsheetView, range);
						}
							continue;
					}
					cb = sb;
				}
			}
			if (cb != null) {
				cb.setRefersTo(vSpreadsheetView, range);
			}
		}
	}

	/**
	 * 获取命名范围的范围
	 * @param name 命名名称
	 * @return
	 */
	@Override
	public emo.interfaces.ss.ma.MRange getRange(String name) {
		SpreadsheetView vSpreadsheetView = worksheet.getActiveSheet();
		Vector vt = PrintNames.namesOf(vSpreadsheetView);
		if (vt != null && vt.size() != 0) {
			int id = (sheetSource.getSheet() == null ? vSpreadsheetView.getActiveSheet() : sheetSource.getSheet()).getIndex();
			SheetClipboard cb = null;
			for (int i = vt.size(); i-- > 0;) {
				SheetClipboard sb = (SheetClipboard) vt.get(i);
				if (name.equalsIgnoreCase(sb.getText())) {
					if (sb.getSize() != -1) {
						if (sb.getSize() == id) {
							// The link is built against sheetSource rather than the view's active
							// sheet.
							return CellDrawing.createCellLink(sb, sheetSource);
						}
						continue;
					}
					cb = sb;
				}
			}
			if (cb != null) {
				return CellDrawing.createCellLink(cb, sheetSource);
			}	
		}
		return null;
	}
	
	@Override
	public MWorksheet getWorksheet(String name) {
		// Reuses getRange's scan, so returns null when no name matches.
		emo.interfaces.ss.ma.MRange cr = getRange(name);
		return cr != null ? cr.getWorksheet() : null;
	}

	@Override
	public void applyAllNames() {
		SpreadsheetView vSpreadsheetView = worksheet.getActiveSheet();
		SheetModel2 sheet = sheetSource.getSheet() == null ? vSpreadsheetView.getActiveSheet() : sheetSource.getSheet();
		Vector fillsn_cellranges = sheet.getSelectionList();
		if (fillsn_cellranges == null){
			return;
		}
		// If any selected range is null or protected, the whole apply is abandoned before anything
		// is changed.
		for (int i = fillsn_cellranges.size() - 1; i >= 0; i--) {
			emo.doors.CellRange vcc = (emo.doors.CellRange)fillsn_cellranges.get(i);
			if (vcc == null || sheet.isProtected(vcc.getStartRow(), vcc.getStartColumn(), vcc.getEndRow(), vcc.getEndColumn(), false)) {
				return;
			}
		}
		// Passing null for names applies every defined name to the selection.
		PrintNames.applyNames(vSpreadsheetView, sheet, null, fillsn_cellranges, null);
	}

	@Override
	public void applyNames(String[] names) {
		SpreadsheetView view = this.worksheet.getActiveSheet();
		// Unlike createNames, the active sheet is used only when sheetSource itself is null.
		SheetModel2 sheet = this.sheetSource == null ? view.getActiveSheet() : this.sheetSource.getSheet();
		Vector ranges = sheet.getSelectionList();
		PrintNames.applyNames(view, sheet, names, ranges, null);
	}

	@Override
	public String[] getNames() {
		Vector list = PrintNames.namesOf(this.worksheet.getActiveSheet());
		if (list != null && list.size() != 0) {
			String[] names = new String[list.size()];

			// The array keeps the list's order. A null entry leaves a null slot.
			for(int i = names.length; i-- > 0;) {
				SheetClipboard item = (SheetClipboard) list.get(i);
				if (item != null) {
					names[i] = item.getText();
				}
			}

			return names;
		} else {
			return null;
		}
	}

	@Override
	public String[] getNames(String sheetName) {
		SpreadsheetView view = this.worksheet.getActiveSheet();
		Vector list = PrintNames.namesOf(view);
		if (list != null && list.size() != 0) {
			// An unknown sheet name yields null even when names exist.
			SheetModel2 sheet = view.getSheetByName(sheetName);
			if (sheet == null) {
				return null;
			} else {
				int sheetId = sheet.getIndex();
				int count = 0;
				String[] names = new String[list.size()];
				for (int i = names.length; i-- > 0;) {
					SheetClipboard item = (SheetClipboard) list.get(i);
					// Keeps items that are not empty or whose getSize equals the sheet index.
					// Filling count upward while i falls reverses the order: keeping items 0 and 2
					// gives [text2, text0].
					if (item != null && (!item.isEmpty() || item.getSize() == sheetId)) {
						names[count++] = item.getText();
					}
				}

				// The array is trimmed when some items were dropped.
				if (count != names.length) {
					String[] result = new String[count];
					System.arraycopy(names, 0, result, 0, count);
					return result;
				} else {
					return names;
				}
			}
		} else {
			return null;
		}
	}
	
	@Override
	public void remove(String name) {
		PrintNames names = PrintNames.find(worksheet.getActiveSheet());
		if(names != null) {
			// The name is resolved in the scope of sheetSource's sheet. Nothing is removed if no
			// definition is found.
			app.names.DefinedName definition = names.findName(sheetSource.getSheet(), name);
			if(definition != null) {
				names.removeName(definition);
			}
		}
	}

	public SheetClipboard getDefinition(String name) {
		PrintNames names = PrintNames.find(worksheet.getActiveSheet());
		if(names != null) {
			return names.findName(sheetSource.getSheet(), name);
		}
		return null;
	}
	
	/**
	 * 按排序后的顺序取命名
	 * @param location 相应的下标
	 * @return
	 */
	public SheetClipboard getDefinitionAt(int location) {
		SpreadsheetView vSpreadsheetView = worksheet.getActiveSheet();
		Vector vt = PrintNames.namesOf(vSpreadsheetView);
		// The vector is sorted with NameComparator on every call, so the location refers to sorted
		// order. A location outside 0..size-1 returns null.
		Collections.sort(vt, new NameComparator(this));
		if (location >= 0 && location < vt.size()) {
			return  (SheetClipboard) vt.get(location);
		}
		return null;
	}
	
	/**
	 * Returns the bridge's active view, the same view every name operation here works against.
	 */
	public SpreadsheetView getView() {
		return worksheet.getActiveSheet();
	}
}
