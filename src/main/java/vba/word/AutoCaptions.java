/*
 * Collection of automatic-caption entries backed by an ActionTarget, whose object type names
 * define the count and the valid names. item records the selected index or name in this collection
 * and returns a fresh AutoCaption bound to it. That AutoCaption later reads the value back through
 * getAutoCaptionItemValue.
 */
package vba.word;

import office.ui.caption.ActionTarget;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * Microsoft Word 扩展性 (Word support) 对象
 * 
 */
public class AutoCaptions extends OfficeBaseImpl {

	protected ActionTarget mCaptions;
	
	private final static short clsid = 8;
	private Object autoCaptionItemValue;

	public AutoCaptions(Application application, Object parent, ActionTarget mCaptions) {
		super(application, parent);
		this.mCaptions = mCaptions;
	}

	/**
   	 * 停止自动向定义的项中添加题 注。
	 */
	public void cancelAutoInsert() {
		writeLog("AutoCaptions::cancelAutoInsert");
		mCaptions.clearAutoCaptions();
	}
	
	/**
   	 * 获取集合中所有项目数。
	 */
	public int getCount() {
		writeLog("AutoCaptions::getCount");
		return mCaptions.getObjectTypeNames().length;
	}
	
	/**
   	 * 返回集合中的一个成员。
	 */
	public AutoCaption item(Object index) {
		writeLog("AutoCaptions::item(" + index + ")");
		if(index == null) return null;
		if(index instanceof Number) {
			// Any Number is truncated by intValue, so 2.7 selects item 2; values outside 1 through
			// getCount throw MacroRunException. The int is stored boxed, which is the Integer case
			// that AutoCaption.getName expects.
			int value = ((Number)index).intValue();
			if(value < 1 || value > getCount()) 
		        throw new MacroRunException(value + "参数越界: ");
			setAutoCaptionItemValue(value);
			return new AutoCaption((Application)getApplication(), getParent(),
					                    this, mCaptions.getBinder());
		} else if(index instanceof String) {
			String value = (String)index;
			String[] indexStr = mCaptions.getObjectTypeNames();
			for(int i = 0; i < indexStr.length; i++) {
				// Name matching is exact and case-sensitive; no match returns null.
				if(indexStr[i].equals(value)) {
				    setAutoCaptionItemValue(value);
				    return new AutoCaption((Application)getApplication(), getParent(), this,
				    		               mCaptions.getBinder());
				}
			}
			return null;
		}
		return null;
	}

	private void setAutoCaptionItemValue(Object value) {
		this.autoCaptionItemValue = value;
		
	}
	public Object getAutoCaptionItemValue() {
		writeLog("AutoCaptions::getAutoCaptionItemValue");
		return autoCaptionItemValue;
	}	
	
	protected void removeAutoCaption(String name) {
		mCaptions.removeAutoCaption(name);
	}
}
