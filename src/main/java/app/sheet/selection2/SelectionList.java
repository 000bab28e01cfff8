/*
 * Lists, finds and creates filter tables on one sheet through the TableStyleManager held as entry
 * 10 of the sheet's parent. The manager may be missing at construction. add then keeps the cache
 * of the first filter it creates, so later counts and lookups see that table.
 */
package app.sheet.selection2;

import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;

import java.util.Collection;
import java.util.Iterator;

public class SelectionList {
	private emo.interfaces.spreadsheet.SheetModel2 sheet;
	private TableStyleManager collection;
	public SelectionList(emo.interfaces.spreadsheet.SheetModel2 worksheet) {		
		this.sheet = worksheet;
		collection = (TableStyleManager)worksheet.getSheet().findEntry(10);
	}
	
	/**
	 * 创建筛选，如创建的这个筛选视图与已有的表格视图相同，则不创建，返回筛选失败
	 */
	public SelectionView add(emo.interfaces.ss.ma.MRange range, boolean add) {
		// The range must be a CellSelection. Its own sheet model, not this list's sheet, receives
		// the new filter.
		emo.interfaces.spreadsheet.SheetModel2 model = ((CellSelection)range).getSheet2();
		int c = range.getStartRow();
		int r = range.getStartColumn();
		int c1 = range.getEndRow();
		int r1 = range.getEndColumn();
		// A range that the manager already finds as a table is refused with null.
		if(collection != null && collection.findCellAt(model, c, r, c1, r1) != null) {				
			return null;
		}
		emo.doors.CellRange r0 = new emo.doors.CellRange(c, r, c1, r1);		
		AutoFilter filter = new AutoFilter(model, r0, add, null, false);		
		// A filter that ends up without a cache counts as a failed creation and yields null.
		if(filter.getCache() != null) {
			if(collection == null)
				collection = filter.getCache();
			return new SelectionView(filter);
		}
		return null;
	}
	
	public int getCount() {
		Collection tables = null;
		if(collection != null) {
			tables = collection.getCellsOf(sheet);
			return tables != null ? tables.size() : 0;
		}		
		return 0;
	}
	
	public SelectionView getItem(Object index) {
		if(collection == null)
			return null;
		if(index instanceof Integer) {
			Collection tables = collection.getCellsOf(sheet);
			// Integer lookup is 1-based in the collection's iteration order, and an out-of-range
			// number gives null. String lookup goes by table name.
			if(tables != null && (Integer)index >= 1 && (Integer)index <= tables.size()) {
				int i = 1;
				for(Iterator it = tables.iterator();it.hasNext();) {
					Object table = it.next();
					if((Integer)index == i) {
						return new SelectionView((AutoFilter)table);
					}
					i++;
				}
			}			
		}
		if(index instanceof String) {
			AutoFilter support = collection.findCellByName((String)index);
			return support != null ? new SelectionView(support) : null;
		}
		return null;
	}
}
