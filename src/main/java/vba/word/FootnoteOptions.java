/*
 * Passes footnote layout settings (location, numbering rule, number style and starting number)
 * straight through to a Marker, logging each get and set. No value is checked here, so any range
 * rules are left to the Marker.
 */
package vba.word;

import tools.word.model.Marker;

import vba.office.OfficeBaseImpl;

public class FootnoteOptions extends OfficeBaseImpl{
	private Marker mNotes;
	private static final short clsid = 82;
	public FootnoteOptions(Application application, Object Parent, Marker mNotes){		
		super(application, Parent);
		this.mNotes = mNotes;
	}
	
	//1.设置或获取脚注的显示位置
	public void setLocation(int location){
	/*
	wdBottomOfPage  默认。在页面底部为脚注。
	wdBeneathText   在文本下为脚注。
	 */
		writeLog("FootnoteOptions::setLocation(" + location + ")");
		// The location code is passed on unchanged.
		mNotes.setLocation(location);
	}
	
	//1.1获取脚注的显示位置
	public int getLocation(){
		writeLog("FootnoteOptions::getLocation");
		return mNotes.getLocation();
	}
	
	//2.设置或获取脚注的编号规则
	public void setNumberingRule(int numbering){
	/*
	wdRestartContinuous 默认。运行每节(节)连续编号。
	wdRestartPage   运行每页编号。
	wdRestartSection    运行每节(节)编号。
	 */
		writeLog("FootnoteOptions::setNumberingRule(" + numbering + ")");
		// The numbering rule code is forwarded as given, without mapping.
		mNotes.setNumberingRule(numbering);
	}
	
	//2.1获取脚注的编号规则
	public int getNumberingRule(){
		writeLog("FootnoteOptions::getNumberingRule");
		return mNotes.getNumberingRule();
	}
	
	//3.设置或获取脚注引用标记的样式
	public void setNumberStyle(int style){
	/*
	wdNoteNumberStyleArabic 默认。阿拉伯数字（ 1，2，3，...）。
	wdNoteNumberStyleArabicLZ   用前导零（01，02...）。
	wdNoteNumberStyleLCLatin    小写字母（ a，b，c，...）。
	wdNoteNumberStyleLCRoman    小写罗马数字（ i，ii，iii，...）。
	wdNoteNumberStyleUCLatin    大写字母（ A，B，C，...）。
	wdNoteNumberStyleUCRoman    大用罗马数字（I，II，III，...）。
	 */
		writeLog("FootnoteOptions::setNumberStyle(" + style + ")");
		// The style code goes to the Marker unchanged, and getNumberStyle reads it back from
		// there.
		mNotes.setNumberStyle(style);
	}
	
	//3.1获取脚注引用标记的样式
	public int getNumberStyle(){
		writeLog("FootnoteOptions::getNumberStyle");
		return mNotes.getNumberStyle();
	}
	
	//4.设置或获取脚注的起始编号
	public void setStartingNumber(int count){		
		writeLog("FootnoteOptions::setStartingNumber(" + count + ")");
		// The starting number is not checked here, so zero or negative values reach the Marker as
		// given.
		mNotes.setStartingNumber(count);
	}
	
	//4.1获取脚注的起始编号
	public int getStartingNumber(){
		writeLog("FootnoteOptions::getStartingNumber");
		return mNotes.getStartingNumber();
	}
}
