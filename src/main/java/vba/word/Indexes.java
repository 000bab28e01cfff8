/*
 * Wraps the document's index collection model, which gives the count and format, creates indexes,
 * returns existing ones by position and marks entries. Add, MarkEntry, MarkAllEntries and
 * autoMarkEntries box their arguments and pass through invoke to Impl methods, while Item and the
 * count and format accessors call the model directly. Created or found models become new Index
 * wrappers, and a marked entry becomes a Field.
 */
package vba.word;

import tools.wp.model.HheaTable;
import tools.wp.model.HmtxTable;
import tools.wp.model.MainFrame;
import tools.wp.model.PanelContext;

import vba.office.OfficeBaseImpl;

public class Indexes extends OfficeBaseImpl {
	private static final short clsid = 105;
	private HmtxTable[] indexEntrys;
	private PanelContext mIndexs;

	public Indexes(Application application,Object parent,HmtxTable[] indexEntrys,PanelContext mIndexs) {
		super(application,parent);
		this.indexEntrys = indexEntrys;
		this.mIndexs = mIndexs;
	}
	public int getCount(){
		writeLog("Indexes::getCount");
		return mIndexs.getCount();
	}
	public int getFormat(){
		writeLog("Indexes::getFormat");
		return mIndexs.getFormat();
	}
	public void setFormat(int flag){
		writeLog("Indexes::setFormat(" + flag + ")");
		mIndexs.setFormat(flag);
	}
	
	/**
	 * rightAlignPageNumbers and accentedLetters are ints here, although Index exposes them as
	 * booleans; they are boxed as Integer to match their int.class entries.
	 */
	public Index Add(Range range,int type,boolean isReferenceHeadingStyles,
			int numberOfColumns,int tabLeader,int rightAlignPageNumbers,int accentedLetters,int sortBy){
		return (Index)invoke(this,"AddImpl",
				new Class<?>[]{Range.class,int.class,boolean.class,int.class,int.class,
					int.class,int.class,int.class},
				new Object[]{range,Integer.valueOf(type),Boolean.valueOf(isReferenceHeadingStyles),Integer.valueOf(numberOfColumns),
					Integer.valueOf(tabLeader),Integer.valueOf(rightAlignPageNumbers),Integer.valueOf(accentedLetters),Integer.valueOf(sortBy)});
	}
	public Index AddImpl(Range range,int type,boolean isReferenceHeadingStyles,
			int numberOfColumns,int tabLeader,int rightAlignPageNumbers,int accentedLetters,int sortBy){
		writeLog("Indexes::Add(" + range + "," + type + "," + isReferenceHeadingStyles + 
				"," + numberOfColumns + "," + tabLeader + "," + rightAlignPageNumbers + "," + 
				accentedLetters + "," + sortBy + ")");
		// Passes the Range's model range and the seven options, in order, to the model, then wraps
		// whatever index model it returns.
		HheaTable mIndex = mIndexs.addIndex(range.getMRange(),type,isReferenceHeadingStyles,
				numberOfColumns,tabLeader,rightAlignPageNumbers,accentedLetters,sortBy);
		return new Index((Application)getApplication(),getParent(),mIndex);
	}
	public void autoMarkEntries(String flag){
		invoke(this,"autoMarkEntriesImpl",new Class<?>[]{String.class},new Object[]{flag});
	}
	public void autoMarkEntriesImpl(String flag){
		writeLog("Indexes::autoMarkEntries(" + flag + ")");
	}
	
	public Index Item(int index){
		writeLog("Indexes::Item(" + index + ")");
		// Item is 1-based and checked against getCount, which writes its own log line. With three
		// indexes, Item(2) reads getIndex(1) and Item(4) returns null. A null model at a valid
		// position also gives null.
		if(index<1 || index>getCount()) {
			return null;
		}
		HheaTable mIndex = mIndexs.getIndex(index - 1);
		if(mIndex == null) return null;
		return new Index((Application)getApplication(),getParent(),mIndex);
	}
	public void MarkAllEntries(Range range,String  crossReference,String entry ,String rangeArgument,
			String sortKey,String subentry,boolean twoPages,boolean yearPageRangeDelimiter){
		invoke(this,"MarkAllEntriesImpl",
				new Class<?>[]{Range.class,String.class,String.class,
			String.class,String.class,String.class,
			boolean.class,boolean.class},
			new Object[]{range,crossReference,entry,rangeArgument,
				sortKey,subentry,Boolean.valueOf(twoPages),Boolean.valueOf(yearPageRangeDelimiter)});
	}
	public void MarkAllEntriesImpl(Range range,String  crossReference,String entry ,String rangeArgument,
			String sortKey,String subentry,boolean twoPages,boolean yearPageRangeDelimiter){
		writeLog("Indexes::MarkAllEntries(" + range + "," + crossReference + "," + entry + ","
		 + rangeArgument + "," + sortKey + "," + subentry + "," + twoPages + "," + yearPageRangeDelimiter + ")");
	}
	
	public Field MarkEntry(Range range,String  crossReference,String entry ,String rangeArgument,
			String sortKey,String subentry,boolean twoPages,boolean yearPageRangeDelimiter,boolean isdefault){
		// The three boolean flags are boxed as Boolean to line up with the three boolean.class
		// entries.
		return (Field)invoke(this,"MarkEntryImpl",
				new Class<?>[]{Range.class,String.class,String.class,
			String.class,String.class,String.class,
			boolean.class,boolean.class,boolean.class},
			new Object[]{range,crossReference,entry,rangeArgument,
				sortKey,subentry,Boolean.valueOf(twoPages),Boolean.valueOf(yearPageRangeDelimiter),Boolean.valueOf(isdefault)});
	}
	public Field MarkEntryImpl(Range range,String  crossReference,String entry ,String rangeArgument,
			String sortKey,String subentry,boolean twoPages,boolean yearPageRangeDelimiter,boolean isdefault){
		writeLog("Indexes::MarkEntry(" + range + "," + crossReference + "," + entry + ","
				 + rangeArgument + "," + sortKey + "," + subentry + ","
				 + twoPages + "," + yearPageRangeDelimiter + "," + isdefault + ")");
		// The entry is marked on the Range's model range, with every option passed unchanged.
		MainFrame mfield = mIndexs.markEntry(range.getMRange(),crossReference,entry,rangeArgument,
				sortKey,subentry,twoPages,yearPageRangeDelimiter,isdefault);
		Application app = (Application)getApplication();
		// The returned Field is built against the active document's Fields collection together
		// with this object's parent.
		Document doc = app.getActiveDocument();
		return new Field(app,getParent(),doc.getFields(),mfield);
	}
}
