/*
 * Wraps a hyperlink collection model. addImpl turns a Range, Shape or InlineShape anchor plus
 * string options into a new model link. getCount and item read the model's link array, and item
 * creates a fresh Hyperlink wrapper on each call.
 */
package vba.word;

import app.api.objects.HyperlinkCollection;
import tools.word.model.Host;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Hyperlinks extends OfficeBaseImpl {
	private static final short clsid = 103;
	private HyperlinkCollection mHyperlinks;
	public Hyperlinks(Application application,Object parent, HyperlinkCollection mHyperlinks) {
		super(application,parent);
		this.mHyperlinks = mHyperlinks;
	}
	
	public Hyperlink add(Object anchor, 
			Object address, Object subAddress, Object screenTip, 
			Object textToDisplay, Object target){
		return (Hyperlink)invoke(this,"addImpl",
				new Class<?>[]{Object.class,Object.class,
				Object.class,Object.class,Object.class,Object.class},
				new Object[]{anchor,address,subAddress,screenTip,textToDisplay,target});
	}
	public Hyperlink addImpl(Object anchor, 
			Object address, Object subAddress, Object screenTip, 
			Object textToDisplay, Object target){
		writeLog("Hyperlinks::add(" + anchor + "," + address +
				"," + subAddress + "," + screenTip + "," 
				+ textToDisplay + "," + target + ")");
		// Each option counts only if it is a String; anything else becomes null, and nulls are
		// replaced by "" at the addHyperlink call.
		String url = (address instanceof String)?(String)address:null;
		String fileName = (subAddress instanceof String)?(String)subAddress:null;
		String spath = (screenTip instanceof String)?(String)screenTip:null;
		String type1 = (textToDisplay instanceof String)?(String)textToDisplay:null;
		String type2 = (target instanceof String)?(String)target:null;
		// Without a non-empty address or subAddress, no link is made and null is returned.
		if((url==null || url.length()==0) && (fileName==null || fileName.length()==0)) {
			return null;
		}
		Object mrange = null;
		// Positions stay -1 unless the anchor is a Range; Shape and InlineShape anchors supply
		// only their shape, and any other anchor leaves mrange null.
		long pos0 = -1;
		long pos1 = -1;
		if(anchor instanceof Range) {
			mrange = ((Range)anchor).getMRange();
			pos0 = ((Host)mrange).getStart();
			pos1 = ((Host)mrange).getEnd();
			type1 = ((type1 == null || type1.equals(""))?
					((Range)anchor).getText():type1);
		}else if(anchor instanceof Shape) {
			mrange = ((Shape)anchor).getShape();
		}else if(anchor instanceof InlineShape) {
			mrange = ((InlineShape)anchor).getShape();
		}
		// The protection check runs before the model is changed and aborts with MacroRunException.
		if(WPUtil.isProtected(WPUtil.getDocument(getParent()),pos0,pos1)) {
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");
		}
		
		app.api.link.Hyperlink mhyperlink = mHyperlinks
				.addHyperlink(mrange,url,fileName,(spath==null?"":spath),(type1==null?"":type1),(type2==null?"":type2));
		if(mhyperlink == null) return null;
		return new Hyperlink((Application)getApplication(),getParent(),mHyperlinks,mhyperlink);
	}
	//属性
	public int getCount() {
		writeLog("Hyperlinks::getCount");
		app.api.link.Hyperlink[] hs = mHyperlinks.getHyperlinks();
		if(hs==null) return 0;
		return hs.length;
	}
	public Hyperlink item(Object index) {
		writeLog("Hyperlinks::item(" + index + ")");
        // Indexing is 1-based: a non-Number index becomes Integer.MIN_VALUE and is refused with
        // other values below 1. item(1) returns hs[0] through the pre-decrement, and values past
        // the array length give null.
        int i = (index instanceof Number)?((Number)index).intValue():Integer.MIN_VALUE;
        if(i<1) {
        	return null;
        }
        app.api.link.Hyperlink[] hs = mHyperlinks.getHyperlinks();
		if(hs==null || hs.length==0) {
			return null;
		}
		if(i>hs.length) {
			return null;
    	}
		return new Hyperlink((Application)getApplication(),getParent(),mHyperlinks,hs[--i]);
	}
}
