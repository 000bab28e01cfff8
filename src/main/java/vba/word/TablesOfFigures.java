/*
 * Presents a TableEntryListModel as the tables-of-figures collection for macro code; each public
 * method forwards through invoke to its Impl counterpart. Only getCount and item consult the
 * model. getFormat returns 0, setFormat only logs, and add and markEntry log their arguments and
 * return null.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class TablesOfFigures extends OfficeBaseImpl {
	private static final short clsid = 222;
	/**
	 * Model read by getCountImpl and itemImpl; the constructor stores it exactly as given.
	 */
	private tools.document.model.TableEntryListModel mTablesOfFigures;
	public TablesOfFigures(Application psr,Object parent,tools.document.model.TableEntryListModel tl) {
		super(psr,parent);
		mTablesOfFigures = tl;
	}
	public int getCount(){
		return (Integer) invoke(this, "getCountImpl", null, null);
	}
	/**
	 * Delegates to the model. Because getCount unboxes the result, a null coming back from invoke
	 * would throw there.
	 */
	public int getCountImpl(){
		writeLog("TablesOfFigures::getCount");
		return mTablesOfFigures.getCount();
	}
	public int getFormat(){
		return (Integer) invoke(this, "getFormatImpl", null, null);
	}
    public int getFormatImpl(){
    	writeLog("TablesOfFigures::getFormat");
    	return 0;
    }
    public void setFormat(int TabStop){
    	invoke(this, "setFormatImpl", new Class[]{int.class}, new Object[]{TabStop});
    }
    public void setFormatImpl(int TabStop){
    	writeLog("TablesOfFigures::setFormat("+TabStop+")");
    }
    /**
     * The Class array declares Range.class for the first argument and Object.class for the other
     * twelve. This array and the argument list must stay in step with addImpl's signature.
     */
    public TableOfFigures add(Range Range, Object Caption, Object PageRange, Object UpperHeadingLevel, Object RightAlignPageNumbers, Object UseHeadingStyles, Object UpperHeadingLevel2, Object LowerHeadingLevel, Object TabLeader, Object UseFields, Object TableID, Object RightAlignPageNumbers2, Object IncludePageNumbers)
    {
    	return (TableOfFigures) invoke(this, "addImpl", new Class[]{Range.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class}, new Object[]{Range, Caption, PageRange, UpperHeadingLevel, RightAlignPageNumbers, UseHeadingStyles, UpperHeadingLevel2, LowerHeadingLevel, TabLeader, UseFields, TableID, RightAlignPageNumbers2, IncludePageNumbers});
    }
    /**
     * Concatenates every argument into the log line in order, so null arguments appear as null;
     * the method then returns null for all inputs.
     */
    public TableOfFigures addImpl(Range Range, Object Caption, Object PageRange, Object UpperHeadingLevel, Object RightAlignPageNumbers, Object UseHeadingStyles, Object UpperHeadingLevel2, Object LowerHeadingLevel, Object TabLeader, Object UseFields, Object TableID, Object RightAlignPageNumbers2, Object IncludePageNumbers)
    {
    	writeLog("TablesOfFigures::add("
                +Range
                +","
                +Caption
                +","
                +PageRange
                +","
                +UpperHeadingLevel
                +","
                +RightAlignPageNumbers
                +","
                +UseHeadingStyles
                +","
                +UpperHeadingLevel2
                +","
                +LowerHeadingLevel
                +","
                +TabLeader
                +","
                +UseFields
                +","
                +TableID
                +","
                +RightAlignPageNumbers2
                +","
                +IncludePageNumbers
                +")"
        );
        return null;
    }
    public TableOfFigures item(int Index)
    {
    	return (TableOfFigures) invoke(this, "itemImpl", new Class[]{int.class}, new Object[]{Index});
    }
    /**
     * Indexing matches the contents collection: one-based, so Index 3 reads getItem(2). An Index
     * below 1, or a null from the model, gives null.
     */
    public TableOfFigures itemImpl(int Index)
    {
    	writeLog("TablesOfFigures::item("+Index+")");
    	if(Index<1)return null;
    	tools.document.model.TableEntryModel tel = mTablesOfFigures.getItem(Index-1);
    	if(tel==null)return null;
    	return new TableOfFigures((Application)getApplication(),
    			getParent(), 
    			tel
        );
    }
    public Field markEntry(Range Range, Object Entry, Object EntryAutoText, Object TableID, Object Level)
    {
    	return (Field) invoke(this, "markEntryImpl", new Class[]{Range.class, Object.class, Object.class, Object.class, Object.class}, new Object[]{Range, Entry, EntryAutoText, TableID, Level});
    }
    /**
     * Only logs the call, so every caller receives null.
     */
    public Field markEntryImpl(Range Range, Object Entry, Object EntryAutoText, Object TableID, Object Level)
    {
    	writeLog("TablesOfFigures::markEntry("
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
