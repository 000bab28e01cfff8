/*
 * Wraps one entry of a sheet's name list, the SheetClipboard owner, together with the range it
 * refers to. It caches the owner's text and index at construction and pushes changes back to the
 * owner or to the book's name list. delete rebuilds the protection handler's array without the
 * entries that match the cached name.
 */
package app.sheet.selection2;

import java.util.Vector;

import app.sheet.edit.ProtectionHandler;
import app.search.RangeHelper;
import game.commonkit.SheetFormulaUtil;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.MRange;

public class DefinedName implements NamedTarget {
	
	MRange range;
	String name;
	int index;
	SheetModel2 sheet;
	SheetClipboard owner;
	
    public DefinedName(SheetModel2 sheet, SheetClipboard owner, MRange range) {
    	this.range = range;
    	// Name and index are copied here. getName returns this cached copy, not a fresh read from
    	// the owner.
    	name = owner.getHtml();
    	index = owner.getSize();
		this.sheet = sheet;
		this.owner = owner;
    }

    @Override
    public void setName(String name)
    {
    	int index = -1;
    	// An empty name stores -1 and adds nothing. Otherwise the index returned by addName is
    	// kept here and on the owner.
    	if(!name.equals(""))
    		index = sheet.getSheet().getSheetFlags().addName(name);
    	this.index = index;
    	owner.setSize(index);
    }
    
    @Override
    public void delete()
    {
    	ProtectionHandler protect		= (ProtectionHandler) sheet.getOperations(0);
    	if(protect == null)
    		return;
		SheetClipboard[] names			= protect.getRanges();
		// Each entry whose text equals the cached name is dropped by copying the others into an
		// array one shorter. For example, with 3 entries and a match at i = 1, entry 0 is copied
		// first, then entry 2 into slot 1.
		for(int i = 0; i < names.length; i++)
			if(names[i].getHtml().equals(name))
			{
				// A single matching entry clears the list with null instead of an empty array.
				if(names.length == 1)
				{
					protect.setRanges( (app.names.DefinedName[])null);
					return;
				}
				app.names.DefinedName[] temp = new app.names.DefinedName[names.length - 1];
				System.arraycopy( names, 0, temp, 0, i );
				// When the match is the last entry, the first copy already holds every remaining
				// entry.
				if ( i != names.length - 1 )
				{
					System.arraycopy( names, i + 1, temp, i, names.length - 1 - i);
				}
				protect.setRanges(temp);
			}
    }

	@Override
	public MRange getRange() {
		return range;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setRange(MRange range) {
		this.range = range;
		Vector internal	= range.getAreas();
		// The areas are turned into reference text prefixed with '=' and stored on the owner as
		// its paste text.
		String refText = "=" + RangeHelper.formatRanges(null, null, internal, 0, 0, (boolean)true, SheetFormulaUtil.ssEnabled);
		
		owner.setPasteText(sheet.getSheet(), refText);
	}
	
	@Override
	public void setRefersTo(String formula)
	{
		// Replaces the cached name and hands it to the owner's equalsData together with the
		// sheet's index.
		name	= formula;
		owner.equalsData(sheet.getIndex(), name);
	}

	@Override
	public boolean setSheet(String name)
	{
		// Removes the name at the stored index. Only on success are both the local index and the
		// owner's index reset to -1.
		if(sheet.getSheet().getSheetFlags().removeName(name, index))
		{
			index = -1;
			owner.setSize(index);
			return true;
		}
		else return false;
	}
    
}
