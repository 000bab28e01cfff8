/*
 * Macro wrapper for a page header or footer whose getters route through invoke and fall back to
 * defaults. getText yields an empty string unless invoke returns a String, and getPicture yields
 * null unless invoke returns a Graphic. The Impl methods keep no state and return an empty string
 * and null.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

// ● 表示页眉或页脚。
// 语法 表达式.HeaderFooter
// 说明 expression 返回 HeaderFooter 对象的表达式。 
// 对象 PageSetup。 
// 注释 
//  该对象由集合 PageSetup.LeftHeader、PageSetup.CenterHeader、PageSetup.RightHeader、PageSetup.LeftFooter、PageSetup.CenterFooter 或 PageSetup.RightFooter 返回。
public class HeaderFooter extends OfficeBaseImpl {

	public HeaderFooter( Object application, Object parent ) {
		super( application, parent );
	}
	
	// ● 设置或返回页眉或页脚的文本字符串。
	public String getText() {
		Object obj = invoke( this, "getTextImpl", null, null );
		return obj instanceof String ? ( String )obj : "";
	}
	
	public String getTextImpl() {
		return "";
	}
	
	public void setText( String text ) {
		invoke( this, "setTextImpl", new Class[]{ String.class }, new Object[]{ text } );
	}
	
	public void setTextImpl( boolean flag ) {
	}

	// ● 返回一个 Graphic 对象，该对象是页标题或页脚中以文本开头、被文本分隔开或紧接着文本的图形。
	public Graphic getPicture() {
		Object obj = invoke( this, "getPictureImpl", null, null );
		return obj instanceof Graphic ? ( Graphic )obj : null;
	}
	
	public Graphic getPictureImpl() {
		return null;
	}
}
