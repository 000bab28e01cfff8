/*
 * Exposes a range's or shape's hyperlinks to macros as a collection backed by a HyperlinkProvider.
 * Each public method passes its arguments to invoke along with the name of its Impl counterpart,
 * and that counterpart logs the call and delegates to the provider. Adding a link records the
 * anchor's underlying range or shape if none was set, then wraps the provider's new link in a
 * fresh Hyperlink. Item lookup maps a 1-based index onto the provider's list in reverse order.
 */
package vba.excel;

import emo.interfaces.ss.ma.CellRange;

import tools.graphics.shape.ShapeBase;

import app.api.sheet.HyperlinkProvider;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

// ● 表示指定范围或图形中全部超级链接的集合。
// 语法 表达式.Hyperlinks
// 说明 expression 返回 Hyperlinks 集合的表达式。 
// 对象 Range、Shape。 

public class Hyperlinks extends OfficeBaseImpl {
	private static final short clsid = 2091;
	
	/**
	 * Every count, delete and lookup is answered by this provider rather than by state kept here.
	 */
	HyperlinkProvider hyperlinks;
	private ShapeBase shape;
	/**
	 * May start null; addImpl fills it from a Range anchor, and later adds keep that first value.
	 */
	private CellRange range;
	private Application app;
	private Object parent;

	public Hyperlinks( Application application, Object parent, HyperlinkProvider hyperlinks, CellRange range, ShapeBase shape ) {
		super( application, parent );
		this.hyperlinks = hyperlinks;
		this.shape = shape;
		this.range = range;
		this.app = application;
		this.parent = parent;
	}
	
	// 参数 说明 
	// Anchor 必选。一个 Range 或 Shape 对象，该对象用来定义超级链接位置。 
	// Address Hyperlink 对象的地址。 
	// SubAddress 可选。位于 Address 参数所指向的文件中的目标位置。 
	// ScreenTip 可选。鼠标指针停留在超级链接上时显示的文本。 
	// TextToDisplay 可选。超级链接中显示的文本。 
	// 返回值 
//  返回一个 Hyperlink 对象，该对象表示新定义的超级链接。 
	public Hyperlink Add( Object anchor, String Address, String SubAddress, String ScreenTip, String TextToDisplay ) {
		// The Class array must match addImpl's declared parameters, so this String-typed overload
		// and the Object overload below reach the same implementation.
		return ( Hyperlink )invoke( this, "addImpl", new Class[]{ Object.class, String.class, Object.class, Object.class, Object.class }, new Object[]{ anchor, Address, SubAddress, ScreenTip, TextToDisplay } );
	}

	public Object add( Object anchor, String Address, Object SubAddress, Object ScreenTip, Object TextToDisplay ) {
		return invoke( this, "addImpl", new Class[]{ Object.class, String.class, Object.class, Object.class, Object.class }, new Object[]{ anchor, Address, SubAddress, ScreenTip, TextToDisplay } );
	}

	public Object addImpl( Object anchor, String Address, Object SubAddress, Object ScreenTip, Object TextToDisplay ) {
		writeLog( "Hyperlinks::Add(" + anchor + "," + Address + "," + SubAddress + "," + ScreenTip + "," + TextToDisplay + ")" );
		// If the anchor is neither a Range nor a Shape, both fields stay as passed to the
		// constructor.
		if( range == null && anchor instanceof Range ){
			range = ( ( Range )anchor ).getMRange();
		}
		else if( shape == null && anchor instanceof Shape ){
			shape = ( ( Shape )anchor ).getMShape();
		}
		String sSubAddress = null;
		// An optional argument that is not a String, such as an empty marker or a number, becomes
		// null instead of its text.
		if( SubAddress instanceof String ){
			sSubAddress = SubAddress.toString();
		}
		String sScreenTip = null;
		if( ScreenTip instanceof String ){
			sScreenTip = ScreenTip.toString() ;
		}
		String sTextToDisplay = null;
		if( TextToDisplay instanceof String ){
			sTextToDisplay = TextToDisplay.toString();
		}
		// 每次添加超链接都建造一个 Hyperlink 对象，避免某一个 Hyperlink 对象里出现多个超链接
		app.api.link.Hyperlink hyperlink = hyperlinks.add( anchor, Address, sSubAddress, sScreenTip, sTextToDisplay );
		return new Hyperlink( app, parent, hyperlink, range, shape );
	}

	// ● 删除指定范围或图形上的所有超级链接。
	// 语法 表达式.Delete
	public void Delete() {
		invoke( this, "DeleteImpl", null, null );
	}

	public void DeleteImpl() {
		writeLog( "Hyperlinks::Delete" );
		// Only the provider's links are removed; the stored range and shape fields are left
		// unchanged.
		hyperlinks.deleteAll();
	}

	// ● Long，指定集合中 Hyperlink 对象的数目。只读。
	public int getCount() {
		return (Integer)invoke( this, "getCountImpl", null, null );
	}

	public int getCountImpl() {
		writeLog( "Hyperlinks::getCount" );
		
		return hyperlinks.getCount();
	}
	
	// 参数 说明 
	// Index 从 1 开始的索引号。 
	public Hyperlink item( int index ) {
		return (Hyperlink)invoke( this, "itemImpl", new Class[]{ Object.class }, new Object[]{ index } );
	}
	
	public Hyperlink item( Object index ) {
		return (Hyperlink)invoke( this, "itemImpl", new Class[]{ Object.class }, new Object[]{ index } );
	}

	public Hyperlink itemImpl( Object index ) {
		writeLog( "Hyperlinks::item(" + index + ")" );
		// Any index that is not a Number falls back to 1.
		int idx = 1;
		if( index instanceof Number ){
			idx = ( ( Number ) index ).intValue();
		}
		if( idx <= 0 || idx > getCount() ){
			throw new MacroRunException( "\u53c2\u6570\u8d8a\u754c: " + idx );
		}
		// 按倒序取出对应项
		idx = getCount() - idx + 1;
		// A range-anchored entry yields a Hyperlink without a shape; an entry with neither a range
		// nor a shape returns null.
		if( hyperlinks.getRange( idx - 1 ) != null ){
			return new Hyperlink( app, parent, hyperlinks.getItem( idx - 1 ), hyperlinks.getRange( idx - 1 ), null );
		}else{
			ShapeBase shape = hyperlinks.getShape( idx - 1 );
			if(shape != null){
				return new Hyperlink( app, parent, hyperlinks.getItem( idx - 1 ), null, shape );
			}
		}
		return null;
	}
	
}
