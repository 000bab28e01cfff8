/*
 * Represents one page of a worksheet and exposes six header and footer texts: left, center and
 * right for each of header and footer. Every public getter routes through invoke to its Impl
 * method and returns the result only when it is a String, falling back to the empty string. Each
 * Impl only logs and returns the empty string.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

/** 用于表示单个工作表单个页的对象 */
public class Page extends OfficeBaseImpl{
	
	/** 构造函数 */
	public Page(Object app, Object parent){
		// Page keeps no state of its own; app and parent go straight to OfficeBaseImpl.
		super(app, parent);
	}
	
	public String getCenterFooter(){
		Object res = invoke(this, "getCenterFooterImpl", null, null);
		// The instanceof test turns a null or non-String result into the empty string, so these
		// getters never return null.
		if(res instanceof String){
			return (String) res;
		}
		return "";
	}
	public String getCenterFooterImpl(){
		writeLog("PageSetup::getCenterFooter");
		return "";
	}
	
	public String getCenterHeader(){
		Object res = invoke(this, "getCenterHeaderImpl", null, null);
		if(res instanceof String){
			return (String) res;
		}
		return "";
	}
	public String getCenterHeaderImpl(){
		writeLog("PageSetup::getCenterHeader");
		return "";
	}
	
	public String getLeftFooter(){
		Object res = invoke(this, "getLeftFooterImpl", null, null);
		if(res instanceof String){
			return (String) res;
		}
		return "";
	}
	public String getLeftFooterImpl(){
		writeLog("PageSetup::getLeftFooter");
		return "";
	}
	
	public String getLeftHeader(){
		Object res = invoke(this, "getLeftHeaderImpl", null, null);
		if(res instanceof String){
			return (String) res;
		}
		return "";
	}
	public String getLeftHeaderImpl(){
		writeLog("PageSetup::getLeftHeader");
		return "";
	}
	
	public String getRightFooter(){
		Object res = invoke(this, "getRightFooterImpl", null, null);
		if(res instanceof String){
			return (String) res;
		}
		return "";
	}
	public String getRightFooterImpl(){
		writeLog("PageSetup::getRightFooter");
		return "";
	}
	
	public String getRightHeader(){
		Object res = invoke(this, "getRightHeaderImpl", null, null);
		if(res instanceof String){
			return (String) res;
		}
		return "";
	}
	public String getRightHeaderImpl(){
		writeLog("PageSetup::getRightHeader");
		return "";
	}
	
}
