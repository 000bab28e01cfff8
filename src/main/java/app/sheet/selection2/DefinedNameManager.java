/*
 * Keeps a sheet's defined names in the array held by the ProtectionHandler at operation slot 0 of
 * the sheet from sheetSource. add grows that array by one entry built from the range's reference
 * text, and getItems wraps each stored entry and its cell ranges as DefinedName targets. getItem
 * searches through getItems, and getCount reads the same array. contains and remove only check a
 * name string and never change the array.
 */
package app.sheet.selection2;

import java.util.Vector;

import app.sheet.edit.ProtectionHandler;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.CellRange;

public class DefinedNameManager implements NamedTargetRegistry {

	WorksheetImpl sheetSource;
	
    public DefinedNameManager(WorksheetImpl sheetSource) {
    	this.sheetSource = sheetSource;
    }

	@Override
	public NamedTarget add(String name, emo.interfaces.ss.ma.MRange range, String text) {
		SheetModel2 sheet		= sheetSource.getSheet();
		// Slot 0 may be null before any name exists; add then creates the handler further down.
		ProtectionHandler protect		= (ProtectionHandler) sheet.getOperations(0);
		SheetClipboard[] names = null;
		if(protect != null)
			names = protect.getRanges();
		app.names.DefinedName[] temp;
		if(names != null)
		{
			// The new array is one longer, and the old entries are copied in order, so the new
			// name always lands in the last slot.
			temp = new app.names.DefinedName[names.length + 1];
			System.arraycopy(names, 0, temp, 0, names.length);
		}
		else
			temp = new app.names.DefinedName[1];
		
		app.names.DefinedName history	= new app.names.DefinedName();
		String refText					= "=" + SheetUtils.getRefText(0, 0,range.getStartColumn(), range.getStartRow(), range.getEndColumn(), range.getEndRow(), (boolean)true, (boolean)false);
		history.equalsData(sheet.getIndex(), name);
		history.setPasteText(sheet.getSheet(), refText);
		// Empty text stores -1 and adds nothing to the book's name list.
		history.setSize(text.equals("") ? -1 : sheet.getSheet().getSheetFlags().addName(text));
		
		temp[temp.length - 1]	= history;
		
		// The handler is created only after the array is built, so setRanges stores the full array
		// in one step.
		if(protect == null)
			protect		= new ProtectionHandler( sheet );
		
		protect.setRanges(temp);
		return new DefinedName(sheet,history, range);
	}

	@Override
	public NamedTarget[] getItems() {
		SheetModel2 sheet	= sheetSource.getSheet();
		ProtectionHandler protect	= (app.sheet.edit.ProtectionHandler) sheet.getOperations(0);
		if(protect == null)
			return null;
		SheetClipboard[] names = protect.getRanges();
		NamedTarget[] targets = null;
		if(names != null)
		{
			targets		= new NamedTarget[names.length];
			emo.interfaces.ss.ma.MRange range		= null;
			for(int i = 0; i < names.length; i++)
			{
				emo.doors.CellRange[] rangeSet		= names[i].getRanges(sheet);
				// Entries without ranges are skipped, which leaves their slot null before the
				// array goes through compactArray.
				if(rangeSet == null || rangeSet.length <= 0)
					continue;
				int c			= rangeSet.length;
				Vector internal = new Vector();
				for(int j = 0; j < c; j++)
				{
					// Each range is copied into a fresh CellRange before being wrapped in the
					// selection.
					internal.add(new emo.doors.CellRange(rangeSet[j].startRow, rangeSet[j].startColumn, rangeSet[j].endRow, rangeSet[j].endColumn));
				}
				
				range		= new CellSelection(sheetSource, internal);
				targets[i] = new DefinedName(sheet,names[i], range);			
			}
			
			return (NamedTarget[])SheetUtils.compactArray(targets);
		}
		
		return null;
	}
	
	@Override
	public int getCount()
	{
		ProtectionHandler protect	= (app.sheet.edit.ProtectionHandler) sheetSource.getSheet().getOperations(0);
		if(protect == null || protect.getRanges() == null)
			return 0;
		// This counts every stored entry, including those getItems skips for having no ranges.
		return protect.getRanges().length;
	}
	
	@Override
	public NamedTarget getItem(String name)
	{
		NamedTarget[] targets	= getItems();
		if(targets != null)
		{
			for(int i = 0; i < targets.length; i++)
			{
				// The match is exact and case-sensitive on getName, and the first match wins.
				if(name.equals(targets[i].getName()))
					return targets[i];
			}
			return null;
		}
		else return null;
	}

	@Override
	public boolean contains(String name)
	{
		// Null or empty names fail here, so reading list[0] below is in bounds.
		if(name == null || name.equals("") || name.length() < 1)
			return false;

		char[] list	= name.toCharArray();
		if(!Character.isLetter(list[0]))
			return false;
		for(int i = 1; i < list.length; i++){
			// For example, "Sales 2" passes, "2Sales" fails on its first character, and "A_B"
			// fails at the underscore.
			if(!Character.isLetterOrDigit(list[i]) && !Character.isSpaceChar(list[i]))
				return false;
		}
		return true;
		
	}

	@Override
	public boolean remove(String name)
	{
		// A null or empty name returns true without reading the handler.
		if(name == null || name.equals("") || name.length() < 1)
			return true;
		ProtectionHandler protect	= (app.sheet.edit.ProtectionHandler) sheetSource.getSheet().getOperations(0);
		if(protect == null)
			return false;
		SheetClipboard[] names = protect.getRanges();
		if( names != null )
		{
			for( int ii = 0; ii < names.length; ii++ )
			{
				// The comparison is case-insensitive against each entry's getHtml value and stops
				// at the first match, leaving the array unchanged.
				if( name.equalsIgnoreCase( names[ii].getHtml() ) )
					return true;
			}
			return false;
		}
		return false;
	}
}
