/*
 * Presents a TableEntryListModel as the tables-of-contents collection for macro code. Each public
 * method forwards through invoke to an Impl method, naming it along with its parameter types and
 * arguments. The Impl logs the call, and for count, format setting, add and item it also reads or
 * changes the shared model, wrapping any entries it gets back in TableOfContents objects. add
 * fills in a default for each of its eleven optional arguments left null before handing them all
 * to the model.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class TablesOfContents extends OfficeBaseImpl {
	private static final short clsid = 221;
	/**
	 * Model shared by count, format, add and item; the constructor stores it exactly as given.
	 */
	private tools.document.model.TableEntryListModel mTablesOfContents;
	
	public TablesOfContents(Application psr,Object parent,tools.document.model.TableEntryListModel tl) {
		super(psr,parent);
		mTablesOfContents = tl;
	}
	public int getCount(){
		return (Integer) invoke(this, "getCountImpl", null, null);
	}
	/**
	 * The count comes straight from the model, so a null model passed to the constructor fails
	 * here with a NullPointerException.
	 */
	public int getCountImpl(){
		writeLog("TablesOfContents::getCount");
		return mTablesOfContents.getCount();
	}
	
	public int getFormat(){
		return (Integer) invoke(this, "getFormatImpl", null, null);
	}
	public int getFormatImpl(){
		writeLog("TablesOfContents::getFormat");
		mTablesOfContents.getFormat();
		return 0;
	}
	
	public void setFormat(int TabStop){
		invoke(this, "setFormatImpl", new Class[]{int.class}, new Object[]{TabStop});
	}
	/**
	 * Passes TabStop on to the model's setFormat after logging.
	 */
	public void setFormatImpl(int TabStop){
		writeLog("TablesOfContents::setFormat("+TabStop+")");
		mTablesOfContents.setFormat(TabStop);
    }
	
	//Only the Range parameter is required
    public TableOfContents add(Range Range, Object UseHeadingStyles, Object UpperHeadingLevel, Object LowerHeadingLevel, Object UseFields, Object TableID, Object RightAlignPageNumbers, Object IncludePageNumbers, Object AddedStyles, Object UseHyperlinks, Object HidePageNumbersInWeb, Object UseOutlineLevels){
    	return (TableOfContents) invoke(this, "addImpl", new Class[]{Range.class, Object.class,Object.class, Object.class,Object.class, Object.class,Object.class, Object.class,Object.class, Object.class,Object.class, Object.class}, new Object[]{Range, UseHeadingStyles, UpperHeadingLevel, LowerHeadingLevel, UseFields, TableID, RightAlignPageNumbers, IncludePageNumbers, AddedStyles, UseHyperlinks, HidePageNumbersInWeb, UseOutlineLevels});
    }
    public TableOfContents addImpl(Range Range, Object UseHeadingStyles, Object UpperHeadingLevel, Object LowerHeadingLevel, Object UseFields, Object TableID, Object RightAlignPageNumbers, Object IncludePageNumbers, Object AddedStyles, Object UseHyperlinks, Object HidePageNumbersInWeb, Object UseOutlineLevels){
    	writeLog("TablesOfContents::add("
                +Range
                +","
                +UseHeadingStyles
                +","
                +UpperHeadingLevel
                +","
                +LowerHeadingLevel
                +","
                +UseFields
                +","
                +TableID
                +","
                +RightAlignPageNumbers
                +","
                +IncludePageNumbers
                +","
                +AddedStyles
                +","
                +UseHyperlinks
                +","
                +HidePageNumbersInWeb
                +","
                +UseOutlineLevels
                +")"
        );
    	// Each null optional argument is replaced by a default: true for UseHeadingStyles,
    	// RightAlignPageNumbers, IncludePageNumbers, UseHyperlinks and HidePageNumbersInWeb. The
    	// heading levels default to 1 and 9, UseFields and UseOutlineLevels to false, and TableID
    	// and AddedStyles to an empty string. Non-null values pass through unchanged, whatever
    	// their type.
    	Object ul = UseHeadingStyles!=null?UseHeadingStyles:true;
    	Object uhl = UpperHeadingLevel!=null?UpperHeadingLevel:1;
    	Object lhl = LowerHeadingLevel!=null?LowerHeadingLevel:9;
    	Object ugo = UseFields!=null?UseFields:false; 
    	Object clp = TableID!=null?TableID:"";
    	Object ltr = RightAlignPageNumbers!=null?RightAlignPageNumbers:true;
    	Object sbf = IncludePageNumbers!=null?IncludePageNumbers:true;
    	Object ss = AddedStyles!=null?AddedStyles:"";
    	Object thl = UseHyperlinks!=null?UseHyperlinks:true;
    	Object hrpn = HidePageNumbersInWeb!=null?HidePageNumbersInWeb:true;
    	Object lic = UseOutlineLevels!=null?UseOutlineLevels:false; 
    	// Arguments reach the model in the same order as add's parameters, with the Range replaced
    	// by its underlying model range; a null Range fails at getMRange.
    	tools.document.model.TableEntryModel tel = mTablesOfContents.add(
    			Range.getMRange(), 
    			ul, uhl, lhl,ugo,clp,ltr,
    			sbf,
    			ss,
    			thl,hrpn,lic
    	);
    	// The new model entry is wrapped together with this collection's application and parent.
    	return new TableOfContents((Application)getApplication(), getParent(), tel);	
    }

    public TableOfContents item(int Index){
    	return (TableOfContents) invoke(this, "itemImpl", new Class[]{int.class}, new Object[]{Index});
    }
    /**
     * Index is one-based, so Index 1 maps to getItem(0). An Index below 1, or a null from the
     * model, gives null rather than an exception.
     */
    public TableOfContents itemImpl(int Index){
    	writeLog("TablesOfContents::item("+Index+")");
    	if(Index<1)return null;
    	tools.document.model.TableEntryModel tel = mTablesOfContents.getItem(Index-1);
    	if(tel==null)return null;
    	return new TableOfContents((Application)getApplication(),
    			getParent(), 
    			tel
        );
    }
    public Field markEntry(Range Range, Object Entry, Object EntryAutoText, Object TableID, Object Level){
    	return (Field) invoke(this, "markEntryImpl", new Class[]{Range.class, Object.class,Object.class, Object.class,Object.class}, new Object[]{Range, Entry, EntryAutoText, TableID, Level});
    }
    /**
     * Logs its five arguments and returns null for every input, so no field is created.
     */
    public Field markEntryImpl(Range Range, Object Entry, Object EntryAutoText, Object TableID, Object Level){
    	writeLog("TablesOfContents::markEntry("
                +Range
                +","
                +Entry
                +","
                +EntryAutoText
                +","
                +TableID
                +","
                +Level
                +")"
        );
    	return null;
    }
}
