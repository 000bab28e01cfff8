/*
 * Keeps a list of row-keyed filter items for a sheet and keeps it in step with the sheet's
 * horizontal break list. The constructor seeds items from the existing breaks. addColumnFilter
 * returns a matching item or appends a new one, and can record its row as a break. Removal deletes
 * the item together with every break at its row. FilterItem calls back into the protected remove
 * methods.
 */
package app.sheet.selection2;

import java.util.Vector;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.FilterColumnItem;
import emo.interfaces.ss.ma.FilterColumnList;

public class ColumnFilterList implements FilterColumnList {

	/**
	 * Items registered by row. addColumnFilter returns an existing match before appending, so a
	 * new default-key item is never added for a row already present.
	 */
	private Vector filters = new Vector();
	private SheetModel2 sheet;
	
	public ColumnFilterList(WorksheetImpl selection)
	{
		sheet = selection.sheet;
		
		// Building the list switches the sheet into filter mode as a side effect.
		if (!sheet.isFilterMode())
			sheet.setFilterMode(true);
		
		Vector internal		= sheet.getHorizontalBreaks();
		if(internal == null || internal.size() == 0) {
			// Manual breaks take priority. Automatic breaks are used only when the manual list is
			// null or empty.
			internal		= sheet.getAutoHorizontalBreaks();
			if(internal == null || internal.size() == 0)
				return;
		}
		
		int size = internal.size();
		int rows = sheet.getLastRow();
		for(int i = 0; i < size; i++)
		{
			int row =((Integer)internal.elementAt(i)).intValue();
			// Stops at the first break past the sheet's last row, so any entries after it are
			// skipped even if they are smaller.
			if( row > rows)
				break;
			
			Vector range = new Vector();
			range.add(new emo.doors.CellRange(row, 0, row, 0));
			// sync is false, so no row is appended to the manual break list while it is being
			// read.
			addColumnFilter(new CellSelection(selection, range), false);
		}
		
	}
	
	@Override
	public int size(){
		return filters.size();
	}

	@Override
	public FilterColumnItem getOrAddColumnFilter(CellRange range) {
		return addColumnFilter(range, true);
	}
	
	public FilterColumnItem addColumnFilter(CellRange range, boolean sync) {
		// A new item is built first. It is returned unregistered for a null range, for a row
		// outside 0..1048574, or for a row past the sheet's last row.
		FilterColumnItem fci = new FilterItem(range, this);
		fci.setKey(-4135L);
		if(range == null)
			return fci;
		int row = range.getStartRow();
		// only valid row indices are tracked
		if(row < 0 || row >= 1048575)
			return fci;
		int size = filters.size();
		if(size > 0) {
			// Searches newest first for an item with the default key and the same start row, and
			// returns it instead of adding a duplicate.
			for(int i = size - 1; i >= 0; i--) {
				FilterColumnItem existing = (FilterColumnItem)filters.elementAt(i);
				if(existing.getKey() != -4135L || row != existing.getRange().getStartRow())
					continue;
				return existing;
			}
		}
		if(row > sheet.getLastRow())
			return fci;
		filters.addElement(fci);
		// Only with sync is the row also appended to the manual horizontal breaks, which a later
		// constructor reads back.
		if(sync)
			sheet.getHorizontalBreaks().add(Integer.valueOf(row));
		return fci;
	}
	
	@Override
	public FilterColumnItem getColumnFilter(int i) {
		if(filters.size() != 0 && i < filters.size() && i >= 0)
			return (FilterColumnItem)filters.elementAt(i);
		return null;
	}

	protected boolean removeColumnFilterAt(int columnIndex)
	{
		if (columnIndex < 0 || columnIndex >= filters.size())
			return false;
		return removeColumnFilter((FilterColumnItem)filters.elementAt(columnIndex));
	}
	
	protected boolean removeColumnFilter(FilterColumnItem filter)
	{
		if(filters.removeElement(filter))
		{
			Vector internal	= sheet.getHorizontalBreaks();
			if(internal == null)
				return true;
			
			CellRange range = filter.getRange();
			// Walks backwards so that removing an entry does not shift entries not yet checked.
			// Every break equal to the start row is removed.
			for(int ii = internal.size() - 1; ii >= 0; ii--)
			{
				int internalRowIndex = ((Integer)internal.elementAt(ii)).intValue();
				
				if(range.getStartRow() == internalRowIndex)
				{
					internal.remove(ii);
				}
			}
			
			return true;
		}
		return false;
	}
	
}
