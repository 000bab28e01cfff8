/*
 * Wraps one hyperlink listener together with the cell range or the shape it is anchored to, and
 * maps macro properties onto that listener. Getters read straight from the listener. Setters
 * change the listener and then call apply, which writes it back onto the sheet for a range anchor.
 * The anchor also decides the reported type and how delete removes the link. Each public method
 * passes its Impl method's name and parameter types to invoke, and each Impl logs its call first.
 */
package vba.excel;

import emo.interfaces.ss.ma.CellRange;

import tools.common.link.CustomBarActionListener;

import tools.graphics.shape.ShapeBase;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

// ● 表示超级链接。
// 语法 表达式.Hyperlink
// 说明 expression 返回 Hyperlink 对象的表达式。 
// 对象 Range、Shape。 

public class Hyperlink extends OfficeBaseImpl {
	
	private static final short clsid = 2090;
	/**
	 * The link data that every getter and setter works on.
	 */
	private CustomBarActionListener mhyperlink;
	/**
	 * Range wins whenever it is set, in getType, delete and apply; shape matters only when range
	 * is null.
	 */
	private ShapeBase shape;
	private CellRange range;
	
	public Hyperlink( Application application, Object parent, CustomBarActionListener hyperlink, CellRange range, ShapeBase shape ) {
		super( application, parent );
		this.mhyperlink = hyperlink;
		this.shape = shape;
		this.range = range;
	}
	
	// 设置或返回超级链接标准地址。
	public String getAddress() {
		return (String)invoke( this, "getAddressImpl", null, null );
	}
	
	public String getAddressImpl() {
		writeLog( "Hyperlink::getAddress" );
		return mhyperlink.getAddress();
	}
	
	public void setAddress( String address ) {
		invoke( this, "setAddressImpl", new Class[]{ String.class }, new Object[]{ address } );
	}
	
	public void setAddressImpl( String address ) {
		writeLog( "Hyperlink::setAddress(" + address + ")" );
		mhyperlink.setAddress( address );
		apply();
	}

	// ● 将超级链接的标准地址和子地址添加到“收藏夹”文件夹中并在收藏夹中显示该超级链接。
	public void addToFavorites() {
		invoke( this, "addToFavoritesImpl", null, null );
	}

	/**
	 * Only logs; nothing is added anywhere.
	 */
	public void addToFavoritesImpl() {
		writeLog( "Hyperlink::addToFavorites" );
	}

	// ● 为一个超级链接创建一个新的文档。
	public void CreateNewDocument( String fileName, boolean editNow, boolean overWrite ) {
		invoke( this, "CreateNewDocumentImpl", new Class[]{ String.class, boolean.class, boolean.class }, 
				new Object[]{ fileName, editNow, overWrite } );
	}

	/**
	 * A null or blank name, including one made only of spaces, throws. Otherwise the listener is
	 * switched to type 2, pointed at the file name and followed at once. editNow and overWrite are
	 * only logged.
	 */
	public void CreateNewDocumentImpl( String fileName, boolean editNow, boolean overWrite ) {
		writeLog( "Hyperlink::CreateNewDocument(" + fileName + "," + editNow + "," + overWrite + ")" );
		if( fileName == null || fileName.trim().equals( "" ) ){
			throw new MacroRunException( "\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a: fileName" );
		}
		else {
			mhyperlink.setType( 2 );
			mhyperlink.setAddress( fileName );
			mhyperlink.follow();
		}
	}

	public void delete() {
		invoke( this, "deleteImpl", null, null );
	}
			
	public void deleteImpl() {
		writeLog( "Hyperlink::delete" );
		// For a range anchor the sheet removes every hyperlink in the range's area, not only this
		// one; a shape anchor removes the shape's link.
		if( range != null ){
			range.getSheet().removeHyperlink( range.getArea() );// 删除范围中所有的超文本链接
		}
		else if( shape != null ){
			shape.removeHyperlink();
		}
	}
	
	// ● 设置或返回创建新电子邮件项时所使用的主题；例如，如果该超级链接的地址以 ?subject=test 结尾，则该属性将返回 test。
	public void setEmailSubject( String emailSubject ) {
		invoke( this, "setEmailSubjectImpl", new Class[]{ String.class }, new Object[]{ emailSubject } );
	}
	
	public void setEmailSubjectImpl( String emailSubject ) {
		writeLog( "Hyperlink::setEmailSubject(" + emailSubject + ")" );
		mhyperlink.setEmailSubject( emailSubject );
		apply();
	}

	public String getEmailSubject() {
		return (String)invoke( this, "getEmailSubjectImpl", null, null );
	}
	
	/**
	 * Skips the nine characters of '?subject=' after the last '?'. For "u?subject=test", idx is 1
	 * and substring(10) gives "test". A URL without '?' is returned whole.
	 */
	public String getEmailSubjectImpl() {
		writeLog( "Hyperlink::getEmailSubject" );
		String url = mhyperlink.getEmailUrl();
		int idx = url.lastIndexOf( "?" );
		if( idx < 0 ){
			return url;
		}
		return url.substring( idx + "?subject=".length() );
	}

	// ● 打开某个超级链接的目标。

	public void follow( boolean newWindow, Object addHistory, Object extraInfo, int method, String headerInfo ){
		invoke( this, "followImpl", new Class[]{ boolean.class, Object.class, Object.class, int.class, String.class }, 
				new Object[]{ newWindow, addHistory, extraInfo, method, headerInfo } );
	}
	
	/**
	 * All arguments are only logged; the link is followed and then re-registered for a range
	 * anchor.
	 */
	public void followImpl( boolean newWindow, Object addHistory, Object extraInfo, int method, String headerInfo ){
		writeLog( "Hyperlink::follow(" + newWindow + "," + addHistory + "," + extraInfo + "," + method + "," + headerInfo + ")" );
		mhyperlink.follow();
		apply();
	}
	
	// ● 显示在“超级链接”对话框中的名称。只读。
	public String getName() {
		return (String)invoke( this, "getNameImpl", null, null );
	}

	/**
	 * Falls back to the address when no display text is set; an empty display text is kept as it
	 * is.
	 */
	public String getNameImpl() {
		writeLog( "Hyperlink::getName" );		
		String name = mhyperlink.getTextToDisplay();
		if( name == null ){
			name = mhyperlink.getAddress();
		}
		return name;
	}

	// ● 返回一个 Range 对象，该对象表示超级链接所在的区域。只读。
	public Range getRange() {
		return (Range)invoke( this, "getRangeImpl", null, null );
	}
	
	/**
	 * Builds a new Range wrapper on each call, and returns null for shape-anchored links.
	 */
	public Range getRangeImpl() {
		writeLog( "Hyperlink::getRange" );
		if( range != null ){
			return new Range( getApplication(), getParent(), range );
		}
		return null;
	}

	// ● 设置或返回鼠标指针停留在超级链接上时所显示的 ScreenTip。
	public void setScreenTip( String screenTip ) {
		invoke( this, "setScreenTipImpl", new Class[]{ String.class }, new Object[]{ screenTip } );
	}
	
	public void setScreenTipImpl( String screenTip ) {
		writeLog( "Hyperlink::setScreenTip(" + screenTip + ")" );
		mhyperlink.setScreenTip( screenTip );
		apply();
	}
	
	public String getScreenTip() {
		return (String)invoke( this, "getScreenTipImpl", null, null );
	}

	public String getScreenTipImpl() {
		writeLog( "Hyperlink::getScreenTip" );		
		return mhyperlink.getScreenTip();
	}

	// ● 返回一个 Shape 对象，该对象表示超级链接所在的形状。只读。
	public Shape getShape() {
		return (Shape)invoke( this, "getShapeImpl", null, null );
	}
	
	/**
	 * Builds a new Shape wrapper on each call, and returns null for range-anchored links.
	 */
	public Shape getShapeImpl() {
		writeLog( "Hyperlink::getShape" );		
		if( shape != null ){
			return new Shape( ( Application )getApplication(), getParent(), shape );
		}
		return null;
	}
	
	// ● 设置或返回超级链接的子地址（该地址紧接着标准地址显示在超级链接中）。
	public void setSubAddress( String subAddress ) {
		invoke( this, "setSubAddressImpl", new Class[]{ String.class }, new Object[]{ subAddress } );
	}

	public void setSubAddressImpl( String subAddress ) {
		writeLog( "Hyperlink::setSubAddress(" + subAddress + ")" );		
		mhyperlink.setSubAddress( subAddress );
		apply();
	}
	
	public String getSubAddress() {
		return (String)invoke( this, "getSubAddressImpl", null, null );
	}

	public String getSubAddressImpl() {
		writeLog( "Hyperlink::getSubAddress" );
		return mhyperlink.getSubAddress();
	}
	
	// ● 设置或返回超级链接中显示的文字。
	public void setTextToDisplay( String textToDisplay ) {
		invoke( this, "setTextToDisplayImpl", new Class[]{ String.class }, new Object[]{ textToDisplay } );
	}

	public void setTextToDisplayImpl( String textToDisplay ) {
		writeLog( "Hyperlink::setTextToDisplay(" + textToDisplay + ")" );		
		mhyperlink.setTextToDisplay( textToDisplay );
		apply();
	}
	
	public String getTextToDisplay() {
		return (String)invoke( this, "getTextToDisplayImpl", null, null );
	}
	
	public String getTextToDisplayImpl() {
		writeLog( "Hyperlink::getTextToDisplay" );
		return mhyperlink.getTextToDisplay();
	}

	// ● 返回一个 Long，表示超级链接的类型（0 为区域，1 为形状）。只读。 
	public int getType() {
		return (Integer)invoke( this, "getTypeImpl", null, null );
	}
	
	/**
	 * The range anchor takes precedence, and -1 means neither anchor was given.
	 */
	public int getTypeImpl() {
		writeLog( "Hyperlink::getType" );
		if( range != null ){
			return 0;
		}
		else if( shape != null ){
			return 1;
		}
		return -1;
	}
	
	/**
	 * Shape-anchored links get no write-back here, so their setters only change the listener. For
	 * a range anchor, the listener is re-added over the range's whole area after every setter and
	 * after follow.
	 */
	private void apply(){
		if( this.range == null ) {
			return;
		}
		
		this.range.getSheet().addHyperlink( this.range.getArea(), mhyperlink ); 
	}
}
