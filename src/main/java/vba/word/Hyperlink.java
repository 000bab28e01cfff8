/*
 * Wraps one hyperlink from the app.api link model as a VBA-style Word Hyperlink, exposing its
 * address, subaddress, screen tip, display text, name and type. Each public setter or action
 * passes the name of a matching *Impl method, its parameter types and its arguments to the
 * inherited invoke, and the Impl method does the work. Most Impl setters change the wrapped link
 * and then call apply, which writes the link back onto its host range. The host range is read once
 * in the constructor and shared by delete, getShape and apply.
 */
package vba.word;

import tools.graphics.shape.ShapeBase;
import app.api.objects.HyperlinkCollection;
import tools.word.model.Host;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Hyperlink extends OfficeBaseImpl {
	private static final short clsid = 102;
	private HyperlinkCollection mhyperlinks;
	private app.api.link.Hyperlink mhyperlink;
	private Host range;
	/**
	 * True only while init runs, so that setTextToDisplayImpl stores the text without calling
	 * apply during construction.
	 */
	private boolean initFlage;
	
	public Hyperlink(Application application,Object parent,HyperlinkCollection mhyperlinks,app.api.link.Hyperlink mhyperlink) {
		super(application,parent);
		this.mhyperlink = mhyperlink;
		this.mhyperlinks = mhyperlinks;
		range = mhyperlink.getRange();
		init();
	}
	
	/**
	 * When the link has no text (null or empty), the range's own text becomes the display text.
	 * The flag is set around that call.
	 */
	private void init() {
		initFlage = true;
		String s = mhyperlink.getText();
		if(s==null || s.equals("")) {
			setTextToDisplay(range.getText());
		}
		initFlage = false;
	}
	
	//属性
	public String getAddress() {
		writeLog("Hyperlink::getAddress");
		return mhyperlink.getAddress();
	}
	public void setAddress(String s) {
		invoke(this,"setAddressImpl",new Class<?>[]{String.class},new Object[]{s});
	}
	public void setAddressImpl(String s) {
		writeLog("Hyperlink::setAddress(" + s + ")");
		mhyperlink.setAddress(s);
		apply();
	}
	//方法
	public void addToFavorites() {
		invoke(this,"addToFavoritesImpl",null,null);
	}
	public void addToFavoritesImpl() {
		writeLog("Hyperlink::addToFavorites");
	}
	//方法
	public void createNewDocument(String fileName, boolean editNow, boolean overwrite) {
		invoke(this,"createNewDocumentImpl",new Class<?>[]{String.class,boolean.class,boolean.class},new Object[]{
				fileName,Boolean.valueOf(editNow),Boolean.valueOf(overwrite)});
	}
	public void createNewDocumentImpl(String fileName, boolean editNow, boolean overwrite) {
		writeLog("Hyperlink::createNewDocument(" 
				+ fileName + "," + editNow + "," + overwrite +")");
		if(fileName == null || fileName.trim().equals("")) {
			throw new MacroRunException("参数不能为空: fileName");
		}
		// Sets the link type to 2 and stores the file name as the address. No apply call follows,
		// unlike the other setters.
		mhyperlink.setType(2);
		mhyperlink.setAddress(fileName);
	}
	//方法
	public void delete() {
		invoke(this,"deleteImpl",null,null);
	}
	public void deleteImpl() {
		writeLog("Hyperlink::delete");
		long start = range.getStart();
		long end = range.getEnd();
		// removeHyperlinks takes a start and a length. A range from 10 to 25 removes 15 positions
		// from 10.
		mhyperlinks.removeHyperlinks(start,end-start);
	}
	//属性
	public void setEmailSubject(String s) {
		invoke(this,"setEmailSubjectImpl",new Class<?>[]{String.class},new Object[]{s});
	}
	public void setEmailSubjectImpl(String s) {
		writeLog("Hyperlink::setEmailSubject(" + s + ")");
		String address = mhyperlink.getAddress();
		// A match at position 0 is not counted as found, so the subject is appended instead.
		int index = address.indexOf("?subject=");
		if(index>0) {
			// Keeps everything up to and including "?subject=" and replaces the old subject. For
			// example, "mailto:x?subject=old" with "new" gives "mailto:x?subject=new".
			address = address.substring(0,index+9)+s;
		}else {
			address += "?subject=" + s;
		}
		mhyperlink.setAddress(address);
		apply();
	}
	public String getEmailSubject() {
		writeLog("Hyperlink::getEmailSubject");
		String address = mhyperlink.getAddress();
		// Finds the last "?" and then skips the 9 characters of "?subject=". For
		// "mailto:x?subject=hi" the index is 8 and substring(17) gives "hi". With no "?" the
		// result is empty.
		int index = address.lastIndexOf("?");
		if(index<0) {
			return "";
		}
		return address.substring(index+"?subject=".length());
	}
	public void setExtraInfoRequired(boolean value) {
		invoke(this,"setExtraInfoRequiredImpl",new Class<?>[]{boolean.class},new Object[]{Boolean.valueOf(value)});
	}
	public void setExtraInfoRequiredImpl(boolean value) {
		writeLog("Hyperlink::setExtraInfoRequired(" + value + ")");
	}
	public boolean isExtraInfoRequired() {
		writeLog("Hyperlink::isExtraInfoRequired");
		return true;
	}
	//方法
	public void follow(Object newWindow, Object addHistory, Object extraInfo, Object method, Object headerInfo) {
		invoke(this,"followImpl",new Class<?>[]{Object.class,Object.class,Object.class,Object.class,Object.class},
				new Object[]{newWindow,addHistory,extraInfo,method,headerInfo});
	}
	public void followImpl(Object newWindow, Object addHistory, Object extraInfo, Object method, Object headerInfo) {
		writeLog("Hyperlink::follow(" 
				+ newWindow + "," + addHistory + ","
				+ extraInfo + "," + method + "," + headerInfo +")");
		// Passes the address to Utilities.download and opens the string it returns through the
		// application's Documents collection.
		String s = Utilities.download(getAddress());
		Application app = (Application)getApplication();
		Documents doc = app.getDocuments();
		doc.open(s);
	}
	//属性
	public String getName() {
		writeLog("Hyperlink::getName");
		// The name depends on the type. Type 0 gives the address. Type 1 branches on the target: 0
		// gives "_top", 1 the text and 2 the frame name. Type 2 gives a display name from the main
		// control, and type 3 the file name. Any other type, or another target under type 1, falls
		// through to the text.
		int type = mhyperlink.getType();
		if(type==0) {
			return getAddress();
		}else if(type==1) {
			int target = mhyperlink.getTarget();
			if(target==0) {
				return "_top";
			}else if(target==1) {
				return mhyperlink.getText();
			}else if(target==2){
				return mhyperlink.getFrameName();
			}
		}else if(type==2) {
			Application app = (Application)getApplication();
			return mhyperlink.getDisplayName(app.getMainControl());
		}else if(type==3){
			return mhyperlink.getNameOfFile();
		}
		return mhyperlink.getText();
	}
	//属性  链接范围
	public Range getRange() {
		writeLog("Hyperlink::getRange");
		return new Range(getApplication(),getParent(),mhyperlink.getRange());
	}
	public void setScreenTip(String s) {
		invoke(this,"setScreenTipImpl",new Class<?>[]{String.class},new Object[]{s});
	}
	public void setScreenTipImpl(String s) {
		writeLog("Hyperlink::setScreenTip(" + s + ")");
		mhyperlink.setScreenTip(s);
		apply();
	}
	public String getScreenTip() {
		writeLog("Hyperlink::getScreenTip");
		return mhyperlink.getScreenTip();
	}
	//属性  网页链接的图形
	public Shape getShape() {
		writeLog("Hyperlink::getShape");
		ShapeBase[] shapes = range.getShapes().getShapeHandles();
		// Only the first shape handle is used. A null array yields a Shape wrapping null.
		ShapeBase shape = (shapes==null)?null:shapes[0];
		return new Shape((Application)getApplication(),getParent(),shape);
	}
	//属性
	public void setSubAddress(String s) {
		invoke(this,"setSubAddressImpl",new Class<?>[]{String.class},new Object[]{s});
	}
	public void setSubAddressImpl(String s) {
		writeLog("Hyperlink::setSubAddress(" + s + ")");
		mhyperlink.setBookmark(s);
		apply();
	}
	public String getSubAddress(){
		writeLog("Hyperlink::getSubAddress");
		return mhyperlink.getBookmark();
	}
	public void setTarget(String s) {
		invoke(this,"setTargetImpl",new Class<?>[]{String.class},new Object[]{s});
	}
	public void setTargetImpl(String s) {
		writeLog("Hyperlink::setTarget(" + s + ")");
		apply();
	}
	public String getTarget() {
		writeLog("Hyperlink::getTarget");
		return "";
	}
	public void setTextToDisplay(String s) {
		invoke(this,"setTextToDisplayImpl",new Class<?>[]{String.class},new Object[]{s});
	}
	public void setTextToDisplayImpl(String s) {
		writeLog("Hyperlink::setTextToDisplay(" + s + ")");
		mhyperlink.setText(s);
		if(!initFlage) {
			apply();
		}
	}
	public String getTextToDisplay() {
		writeLog("Hyperlink::getTextToDisplay");
		// Reports null text as an empty string.
		return (mhyperlink.getText()==null)?"":mhyperlink.getText();
	}
	//属性
	public int getType() {
		writeLog("Hyperlink::getType");
		// Segment kind 5 maps to type 1, and every other kind maps to 0.
		int type = mhyperlink.getRange().getSegmentKind();
		int t = 0;
		switch(type) {
			case 5:
				t = 1;
				break;
			default:
				break;
		}
		return t;
	}
	private void apply() {
		// Re-reads the range if none was captured. If there is still none, the change stays only
		// on the link object.
		if(range == null) {
			range = mhyperlink.getRange();
		}
		if(range == null) {
			return;
		}
		range.applyHyperlink(mhyperlink);
	}
}
