/*
 * Keeps column-keyed filter items for a sheet, seeded from its vertical breaks. It mirrors
 * ColumnFilterList, except that new items are never added to the break list. Removing an item
 * still deletes the matching breaks.
 */
package app.sheet.selection2;

import java.util.Vector;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.FilterRowList;
import emo.interfaces.ss.ma.RowFilter;

public class RowFilterList implements FilterRowList {
	private Vector rowFilters = new Vector();
	private SheetModel2 sheet;
	
	public RowFilterList(WorksheetImpl selection)
	{
		sheet = selection.sheet;
		
		if (!sheet.isFilterMode())
			sheet.setFilterMode(true);

		
		Vector internal = sheet.getVerticalBreaks();
		// Only manual vertical breaks are read. Unlike the column list, there is no fallback to
		// automatic breaks.
		if(internal == null || internal.size() == 0)
			return;
		int size = internal.size();
		int columns = sheet.getLastColumn();
		for( int i = 0; i < size; i++) {
			int column = ((Integer)internal.elementAt(i)).intValue();
			// Stops at the first break past the sheet's last column, skipping any entries after
			// it.
			if(column > columns)
				break;
			Vector range = new Vector();
			range.add(new emo.doors.CellRange(0, column, 0, column));
			getOrAddRowFilter(new CellSelection(selection, range));
		}
	}
	
	@Override
	public int size(){
		return rowFilters.size();
	}
	
	@Override
	public RowFilter getOrAddRowFilter(CellRange cellRange) {
		// A new item is returned unregistered for a null range, for a column outside 0..16382, or
		// for a column past the sheet's last column.
		RowFilter rf = new ChangeRecord(cellRange, this);
		rf.setValue(-4135L);
		if(cellRange == null)
			return rf;
		int column = cellRange.getStartColumn();
		// only valid column indices are tracked
		if(column < 0 || column >= 16383)
			return rf;
		int size = rowFilters.size();
		if(size > 0) {
			// A newest-first search returns an existing item with the default value and the same
			// start column.
			for(int i = size - 1; i >= 0; i--) {
				RowFilter existing = (RowFilter)rowFilters.elementAt(i);
				if(existing.getValue() != -4135L || column != existing.getHost().getStartColumn())
					continue;
				return existing;
			}
		}
		
		if(column > sheet.getLastColumn())
			return rf;
		// Unlike ColumnFilterList, adding never writes the column back to the sheet's breaks.
		rowFilters.addElement(rf);
		return rf;
	}

	@Override
	public RowFilter getRowFilter(int index) {
		if(rowFilters.size() != 0 && index < rowFilters.size() && index >= 0)
			return (RowFilter)rowFilters.elementAt(index);
		return null;
	}

	protected boolean removeRowFilterAt(int index)
	{
		if (index < 0 || index >= rowFilters.size())
			return false;
		
		return removeRowFilter((RowFilter)rowFilters.elementAt(index));
	}
	
	protected boolean removeRowFilter(RowFilter rowFilter)
	{
		if(rowFilters.removeElement(rowFilter))
		{
			Vector internal	= sheet.getVerticalBreaks();
			if(internal == null)
				return true;
			
			CellRange columnRange = rowFilter.getHost();
			// Walks backwards so that removals do not shift entries not yet checked. Every break
			// equal to the start column is removed.
			for(int ii = internal.size() - 1; ii >= 0; ii--)
			{
				int internalColumnIndex = ((Integer)internal.elementAt(ii)).intValue();
				
				if(columnRange.getStartColumn() == internalColumnIndex)
				{
					internal.remove(ii);
				}
			}
			return true;
		}
		return false;
	}

}
