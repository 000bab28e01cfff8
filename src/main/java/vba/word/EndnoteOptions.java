/*
 * Reads and writes endnote display settings held by a Marker: location, numbering rule, number
 * style and starting number. Location and numbering rule must lie in 0 to 1, and any other value
 * throws MacroRunException. Number style and starting number go to the Marker unchecked. Only
 * setNumberingRule goes through invoke; the other accessors call the Marker directly.
 */
package vba.word;

import tools.word.model.Marker;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * EndnoteOptions表示文档的组合性质，这些性质控制尾注的显示。
 */
public class EndnoteOptions extends OfficeBaseImpl {

	/**
	 * 对象的类型。
	 */
	private static final short clsid = 66;

	/**
	 * Settings holder; every accessor dereferences it, so it must be non-null.
	 */
	private Marker mNotes;

	/**
	 * 默认构造函数。
	 * @param parent
	 */
	public EndnoteOptions(Application application, Object parent, Marker notes) {
		super(application, parent);
		this.mNotes = notes;
	}

	/**
	 * 获取或设置一个值，该值指示文档中尾注的位置。
	 * wdEndnotesPlacement
	 */
	public void setLocation(int Location) {
		writeLog("EndnoteOptions::setLocation(" + Location + ")");
		
		// A value such as 2 or -1 fails this test and throws before the Marker is changed.
		if (!(Location <= 1 && Location >= 0)) {
			throw new MacroRunException("参数越界: " + Location);
		}
		
		this.mNotes.setLocation(Location);
	}

	public int getLocation() {
		writeLog("EndnoteOptions::getLocation");

		return mNotes.getLocation();
	}

	/**
	 * 获取或设置一个值，该值指示文档中尾注的编号规则。
	 */
	public void setNumberingRule(int NumberingRule) {
		invoke(this, "setNumberingRuleImpl", 
				new Class[] {int.class}, new Object[] {NumberingRule});
	}

	public void setNumberingRuleImpl(int NumberingRule) {
		writeLog("EndnoteOptions::setNumberingRule(" + NumberingRule + ")");

		// Same 0 to 1 range as location, but checked inside the Impl, so the exception arises on
		// the invoke path.
		if (!(NumberingRule >= 0 && NumberingRule <= 1)) {
			throw new MacroRunException("参数越界: " + NumberingRule);
		}
		
		this.mNotes.setNumberingRule(NumberingRule);
	}

	public int getNumberingRule() {
		writeLog("EndnoteOptions::getNumberingRule");
		
		return mNotes.getNumberingRule();
	}

	/**
	 * 获取或设置一个值，该值指示文档中尾注的编号格式。
	 */
	public void setNumberStyle(int NumberStyle) {
		writeLog("EndnoteOptions::setNumberStyle(" + NumberStyle + ")");

		mNotes.setNumberStyle(NumberStyle);
	}

	public int getNumberStyle() {
		writeLog("EndnoteOptions::getNumberStyle");
		
		return mNotes.getNumberStyle();
	}

	/**
	 * 获取或设置文档中尾注编号的起始数。
	 */
	public void setStartingNumber(int StartingNumber) {
		writeLog("EndnoteOptions::setStartingNumber(" + StartingNumber + ")");
		
		mNotes.setStartingNumber(StartingNumber);
	}
	
	public int getStartingNumber() {
		writeLog("EndnoteOptions::getStartingNumber");
		
		return mNotes.getStartingNumber();
	}
}
