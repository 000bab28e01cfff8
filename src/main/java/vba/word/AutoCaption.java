/*
 * One automatic-caption entry of an AutoCaptions collection. Its name is not stored here: getName
 * reads the collection's current item value, so every AutoCaption from the same collection
 * reflects whichever item was selected last. Label changes go to the CrossRefControl by position.
 * Auto-insert state is read from, and removed through, the collection's ActionTarget.
 */
package vba.word;

import app.bridge.CrossRefControl;

import vba.office.OfficeBaseImpl;

/**
 * Microsoft Word 扩展性 (Word support) 对象
 * 
 */
public class AutoCaption extends OfficeBaseImpl {

	private CrossRefControl mCaption;

	@SuppressWarnings("unused")
	private final static short clsid = 7;
	private AutoCaptions autoCaptions;

	public AutoCaption(Application application, Object parent, AutoCaptions autoCaptions, CrossRefControl mCaption) {
		super(application, parent);
		this.mCaption = mCaption;
		this.autoCaptions = autoCaptions;
	}

	/**
   	 * 自动给特定类型的项添加题注。
	 */
	public void setAutoInsert(boolean value) {
		writeLog("AutoCaption::setAutoInsert(" + value + ")");
		// getIndex always returns 1, so this rename and the other rename calls target position 0.
		if(value) mCaption.rename(getIndex() - 1, "表格", false);
		else {
			autoCaptions.removeAutoCaption(getName());
		}
	}

	/**
   	 *  返回一个 Boolean 值，该值表示在指定文档中插入特定类型的项时Word是否自动添加题注。
	 */
	public boolean isAutoInsert() {
		writeLog("AutoCaption::isAutoInsert");
		return autoCaptions.mCaptions.isAutoCaption(getName());
	}

	/**
   	 * 指定用于该标记的标签。
	 */
	public void setCaptionLabel(Object value) {
		writeLog("AutoCaption::setCaptionLabel(" + value + ")");
		if(value == null) return;
		Object label = null;
		if(value instanceof Integer) {
			switch(((Integer)value).intValue()) {
				case -3 :
					label = "公式";
					break;
				case -2 :
					label = "表格";
					break;
				case -1 :
					label = "Figure";
					break;
				default :
					return;
			}
			// Auto-insert is switched on first, which renames position 0 to the label
			// setAutoInsert uses, and the chosen label then overwrites it; integers other than -3,
			// -2 and -1 have already returned.
			if(!isAutoInsert()) setAutoInsert(true);
			mCaption.rename(getIndex() - 1, (String)label, false);
		} else if(value instanceof String) {
			String names[] = mCaption.getLabels();
			for(int i = 0; i < names.length; i++) {
				// A string label applies only if it exactly matches one of the control's labels;
				// otherwise nothing changes.
				if(((String)value).equals(names[i])) {
					label = value;
					mCaption.rename(getIndex() - 1, (String)label, false);
					break;
				}
			}
		}
	}

	/**
   	 * 返回最后使用的题注标记，该标记对应某个项。
	 */
	public Object getCaptionLabel() {
		writeLog("AutoCaption::getCaptionLabel");
		if(isAutoInsert()) {
			String name = getName();
			String mName = autoCaptions.mCaptions.getAutoCaptionLabel(name);
			return ((Application)getApplication()).getCaptionLabels().item(mName);
		} else return null;
	}

	/**
   	 * 获取该对象在集合中的索引值。
	 */
	public int getIndex() {
		writeLog("AutoCaption::getIndex");
		return 1;
	}

	/**
   	 * 获取自动题注项的名称。
	 */
	public String getName() {
		writeLog("AutoCaption::getName");
		Object value = autoCaptions.getAutoCaptionItemValue();
		if(value instanceof Integer) {
			int id = ((Integer)value).intValue();
			return mCaption.getNames()[id - 1];
		} else if(value instanceof String) {
			return (String)value;
		} else return null;
	}

}
