/*
 * Endnote collection that adds logging and invoke dispatch on top of Notes. The count, range and
 * other getters log and then return the Notes value directly. Setters, resets, convert, add and
 * swap go through invoke to a public Impl method, which logs and then calls the Notes
 * implementation. Added notes are returned as new Endnote objects; notes fetched by index are cast
 * to Endnote.
 */
package vba.word;

/**
 * Endnotes集合代表了文档中的所有尾注。使用Document对象的Endnotes属性返回这个集合。
 */
public class Endnotes extends Notes {

	/**
	 * 对象的类型。
	 */
	private static final short clsid = 67;

	/**
	 * 默认构造函数。
	 * @param parent
	 */
	public Endnotes(Application application, Object parent, Range range) {
		// The trailing 0 goes to the Notes constructor unchanged, and Notes alone interprets it.
		super(application, parent, range, 0);
	}
	
	/**
	 * 为指定Range对象添加一篇尾注。
	 * @param Range 必需的参数。表示文档的Range对象。
	 * @param Reference 可选的参数。表示尾注引用标记的文本。
	 * @param Text 可选的参数。表示尾注要使用的文本。
	 */
	public Endnote add(Range Range, Object Reference, Object Text) {
		// The Class array must match addImpl's parameter list exactly, because invoke names the
		// method by string.
		return (Endnote)invoke(this, "addImpl", 
				new Class[] {Range.class, Object.class, Object.class}, 
				new Object[] {Range, Reference, Text});
	}

	public Endnote addImpl(Range Range, Object Reference, Object Text) {
		writeLog("Endnotes::add(" + Range + "," + Reference + "," + Text + ")");

		// Reference and Text are kept only when they are Strings; any other object, a number
		// included, reaches Notes as null.
		Note note = super.add(Range, 
				(Reference instanceof String) ? String.valueOf(Reference) : null, 
				(Text instanceof String) ? String.valueOf(Text) : null);
		
		// The note record from Notes is wrapped in a new Endnote, so the caller gets a different
		// object from the Note that Notes returned.
		return new Endnote((Application)getApplication(), getParent(), note.getMNote());
	}

	/*
	 * 只读。对象。对应于连续提示的Range对象。
	 */
	@Override
	public Range getContinuationNotice() {
		writeLog("Endnotes::getContinuationNotice");
		
		return super.getContinuationNotice();
	}

	/*
	 * 只读。对象。对应于连续注释线的Range对象。
	 */
	@Override
	public Range getContinuationSeparator() {
		writeLog("Endnotes::getContinuationSeparator");
		
		return super.getContinuationSeparator();
	}

	/**
	 * 将文档中脚注或尾注的选定部分转换为其它的脚注或尾注。
	 */
	@Override
	public void convert() {
		invoke(this, "convertImpl", null, null);
	}

	/**
	 * Calls super.convert instead of convert, because the override would route back through invoke
	 * and re-enter this method.
	 */
	public void convertImpl() {
		writeLog("Endnotes::convert");
		
		super.convert();
	}

	/*
	 * 只读。表示尾注数。
	 */
	@Override
	public int getCount() {
		writeLog("Endnotes::getCount");

		return super.getCount();
	}

	/*
	 * 返回Endnotes集合的单个成员。
	 */
	@Override
	public Endnote item(int Index) {
		writeLog("Endnotes::item(" + Index + ")");
		
		// A null from Notes is passed back as null before any cast.
		Note note = super.item(Index);
		if (note == null)
			return null;
		
		// The cast relies on Notes returning an Endnote here; any other Note subtype throws
		// ClassCastException.
		return (Endnote)note;
	}

	/*
	 * 被读取或写入。wdEndnotesPlacement 的值。文档中尾注的放置位置。
	 */
	@Override
	public int getLocation() {
		writeLog("Endnotes::getLocation");
		
		return super.getLocation();
	}
	
	/*
	 * 被读取或写入。wdEndnotesPlacement 的值。文档中尾注的放置位置。
	 */
	@Override
	public void setLocation(int Location) {
		invoke(this, "setLocationImpl", 
				new Class[] {int.class}, new Object[] {Location});
	}
	
	/**
	 * Must stay public with a single int parameter, to match the Class array given to invoke.
	 */
	public void setLocationImpl(int Location) {
		writeLog("Endnotes::setLocation(" + Location + ")");
		
		super.setLocation(Location);
	}

	/*
	 * 被读取或写入。wdNoteNumbering 的值。文档中尾注的编号方式(连续、每一节重新编号等)。
	 */
	@Override
	public int getNumberingRule() {
		writeLog("Endnotes::getNumberingRule");

		return super.getNumberingRule();
	}

	/*
	 * 被读取或写入。wdNoteNumbering 的值。文档中尾注的编号方式(连续、每一节重新编号等)。
	 */
	@Override
	public void setNumberingRule(int NumberingRule) {
		invoke(this, "setNumberingRuleImpl", 
				new Class[] {int.class}, new Object[] {NumberingRule});
	}

	public void setNumberingRuleImpl(int NumberingRule) {
		writeLog("Endnotes::setNumberingRule(" + NumberingRule + ")");
		
		super.setNumberingRule(NumberingRule);
	}

	/*
	 * 被读取或写入。wdNoteNumberStyle 值。文档中尾注的编号的字符格式。
	 */
	@Override
	public void setNumberStyle(int NumberStyle) {
		invoke(this, "setNumberStyleImpl", 
				new Class[] {int.class}, new Object[] {NumberStyle});
	}

	public void setNumberStyleImpl(int NumberStyle) {
		writeLog("Endnotes::setNumberStyle(" + NumberStyle + ")");
		
		super.setNumberStyle(NumberStyle);
	}
	
	/*
	 * 被读取或写入。wdNoteNumberStyle 值。文档中尾注的编号的字符格式。
	 */
	@Override
	public int getNumberStyle() {
		writeLog("Endnotes::getNumberStyle");
		
		return super.getNumberStyle();
	}
	
	/*
	 * 将文档中的尾注连续提示重设为其默认文字。不能撤销该方法。
	 */
	@Override
	public void resetContinuationNotice() {
		invoke(this, "resetContinuationNoticeImpl", null, null);
	}
	
	public void resetContinuationNoticeImpl() {
		writeLog("Endnotes::resetContinuationNotice");
		
		super.resetContinuationNotice();
	}
	
	/*
	 * 将文档中的尾注的连续注释线重设为其默认文字。不能撤销该方法。
	 */
	@Override
	public void resetContinuationSeparator() {
		invoke(this, "resetContinuationSeparatorImpl", null, null);
	}
	
	public void resetContinuationSeparatorImpl() {
		writeLog("Endnotes::resetContinuationSeparator");
		
		super.resetContinuationSeparator();
	}
	
	/*
	 * 将文档中尾注的注释线重设为其默认文字。不能撤销该方法。
	 */
	@Override
	public void resetSeparator() {
		invoke(this, "resetSeparatorImpl", null, null);
	}

	public void resetSeparatorImpl() {
		writeLog("Endnotes::resetSeparator");
		
		super.resetSeparator();
	}
	
	/*
	 * 只读。对象。对应于注释线的Range对象。
	 */
	@Override
	public Range getSeparator() {
		writeLog("Endnotes::getSeparator");
		
		return super.getSeparator();
	}

	/*
	 * 被读取或写入。每一个文档或应用程序尾注编号的起始号码。
	 */
	@Override
	public void setStartingNumber(int StartingNumber) {
		invoke(this, "setStartingNumberImpl", 
				new Class[] {int.class}, new Object[] {StartingNumber});
	}
	
	/**
	 * No range check here; the starting number goes straight to Notes.
	 */
	public void setStartingNumberImpl(int StartingNumber) {
		writeLog("Endnotes::setStartingNumber(" + StartingNumber + ")");
		
		super.setStartingNumber(StartingNumber);
	}
	
	/*
	 * 被读取或写入。每一个文档或应用程序尾注编号的起始号码。
	 */
	@Override
	public int getStartingNumber() {
		writeLog("Endnotes::getStartingNumber");
		
		return super.getStartingNumber();
	}

	/*
	 * 将Footnotes集合与Endnotes集合互换。
	 */
	public void swapWithFootnotes() {
		invoke(this, "swapWithFootnotesImpl", null, null);
	}

	public void swapWithFootnotesImpl() {
		writeLog("Endnotes::swapWithFootnotes");

		// Notes' swapWithEndnotesAndFootnotes performs the exchange; this layer only logs.
		super.swapWithEndnotesAndFootnotes();
	}
}
