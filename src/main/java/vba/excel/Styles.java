/*
 * Lets macro code count the styles in a style registry, add a named style taken from a range's
 * format, look a style up by name or 1-based position, and import styles from another workbook.
 * Each public method forwards through the inherited invoke, passing the name and parameter types
 * of its Impl counterpart, which logs the call and does the work. The Impl methods cast the
 * registry to FormatRegistry to create styles and to build Style objects, so the registry given to
 * the constructor must also be a FormatRegistry. Each returned Style is built from the style name
 * and this same registry.
 */
package vba.excel;

import emo.interfaces.ss.ma.StyleRegistry;

import app.sheet.selection2.FormatRegistry;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Styles extends OfficeBaseImpl {
	private static final short clsid = 2196; 	
	/**
	 * Backing registry for every operation, set once by the constructor.
	 */
	private StyleRegistry mStyles = null; 

	public Styles(Object application, Object parent, StyleRegistry styles ) {
		super(application, parent); 
		this.mStyles = styles;
	}
	public int getCount() {
		// The Impl name string and Class array must match getCountImpl's name and signature, and
		// the result is cast to Integer before unboxing.
		return ((Integer)invoke(this, "getCountImpl", null, null)).intValue(); 
	}
	public int getCountImpl() {
		writeLog("Styles::getCount"); 
		return mStyles.getStyleCount(); 
	}
	public Style add(String name, Object sourceCellToSupplyFormat) {
		return (Style)invoke(this, "addImpl", new Class[] {String.class, Object.class}, new Object[] {name, sourceCellToSupplyFormat}); 
	} 
	public Style addImpl(String name, Object sourceCellToSupplyFormat) {
		writeLog("Styles::add(" + name + "," + sourceCellToSupplyFormat + ")"); 
		// A null or empty name is rejected here, before the registry is touched.
		if( name == null ) throw new MacroRunException("参数不能为空: "); 
		if( name.length() == 0 ) throw new MacroRunException("参数不能为空: "); 
		
		((FormatRegistry)mStyles).createStyleFromRange(name, sourceCellToSupplyFormat instanceof Range ? ((Range)sourceCellToSupplyFormat).getMRange() : null); 
		// The call before this line creates the style from the Range's underlying range when the
		// source is a Range; any other source, including null, passes null instead.
		return new Style(getApplication(), getParent(), name, (FormatRegistry)mStyles); 
	} 
	public Style item(Object index) {
		return (Style)invoke(this, "itemImpl", new Class[] {Object.class}, new Object[] {index}); 
	} 
	public Style itemImpl(Object index) {
		writeLog("Styles::item(" + index + ")"); 

		// Stays null unless the index is a String or an in-range Integer; any other type, such as
		// a Double, reaches the lookup below with a null name.
		String name = null; 
		if( index instanceof String ) {
			name = (String)index; 
		}
		else if( index instanceof Integer ) {
			// Converts the 1-based macro index to a 0-based array index: with names {"A","B"},
			// index 2 selects names[1], "B", while 0 or 3 leaves name null.
			int start = 1;
	        String names[] = mStyles.getStyleNames();
	        if( names != null && (((Integer)index).intValue() > 0) && (((Integer)index).intValue() <= names.length) )  {
				name = names[((Integer)index).intValue() - start]; 
			} 
		}		
		// A name the registry does not return a style for, including an unmatched index, ends in
		// the out-of-range exception.
		if( mStyles.getStyle(name) != null ) {
			return new Style(getApplication(), getParent(), name, (FormatRegistry)mStyles); 
		}
		else {
			throw new MacroRunException("参数越界: "); 
		}
	}	
	public void merge(Object workbook) {
		invoke(this, "mergeImpl", new Class[] {Object.class}, new Object[] {workbook});
	} 
	public void mergeImpl(Object workbook) {
		writeLog("Styles::merge(" + workbook + ")"); 

		// Only a Workbook is accepted, and its styles are imported by workbook name; anything
		// else, including null, throws.
		if( workbook instanceof Workbook ) {
			mStyles.importStyles(((Workbook)workbook).getName()); 
		}
		else {
			throw new MacroRunException("对象错误"); 
		}
	}
}
