package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The HangulAndAlphabetExceptions collection contains a list of the HangulAndAlphabetException objects.
 */
public class HangulAndAlphabetExceptions extends OfficeBaseImpl {
	private static final short clsid = 93;
	
	public HangulAndAlphabetExceptions(Application app,Object parent){
		super(app, parent);
	}
	
	/**
	 * Adds an AutoCorrect exception string that contains Hangul and alphabet characters. Returns a HangulAndAlphabetException object. 
	 */
	public HangulAndAlphabetException add(String name){
		return (HangulAndAlphabetException)invoke(this, "addImpl", new Class[]{String.class}, new Object[]{name});
	}
	
	public HangulAndAlphabetException addImpl(String name){
		writeLog("HangulAndAlphabetExceptions::add(" + name + ")");
		// Returns null and adds nothing, so getCount stays 0.
		return null;
	}
	
	/**
	 * Returns the number of objects in the collection.
	 */
	public int getCount(){
		return (Integer)invoke(this, "getCountImpl", null, null);
	}
	
	public int getCountImpl(){
		writeLog("HangulAndAlphabetExceptions::getCount");
		// Always zero, so any item call has no element to return.
		return 0;
	}
	
	/**
	 * Returns a single object from a collection.
	 */
	public HangulAndAlphabetException item(Object index){
		return (HangulAndAlphabetException)invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public HangulAndAlphabetException itemImpl(Object index){
		writeLog("HangulAndAlphabetExceptions::item(" + index + ")");
		return null;
	}
}
