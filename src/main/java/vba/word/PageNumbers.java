/*
 * Exposes a section's page-numbering settings to macro code and creates or looks up its page
 * number fields. Settings live in the SectionInfo mPageAttr; most setters change it and then call
 * apply, which writes the settings into the text document at the start of the section's text run
 * and refreshes the view. setRestartNumberingAtSection and setShowFirstPageNumber change mPageAttr
 * without calling apply. add inserts a new field through the DocSection and item wraps an existing
 * one, each returning a PageNumber.
 */
package vba.word;

import app.doc.model.CellRef;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.chart.style2.NumberingStyle;
import app.style2.AttrStyleManager;
import engine.model.text.SectionInfo;
import engine.wp.model.DocSection;
import engine.wp.model.DocTextRange;

import java.util.Vector;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class PageNumbers extends OfficeBaseImpl {
	private DocSection mSection;
	private Document doc;
	private SectionInfo mPageAttr;
	/**
	 * Page number type passed to addPageNumber; the five-argument constructor leaves it 0, and -1
	 * is treated as 0 when adding.
	 */
	private int type;
	
	/**
	 * When true, addImpl inserts a formatted page number instead and ignores type.
	 */
	boolean isArabic2FormatType = false;

	private final static short clsid = 154;

	public PageNumbers(Application _app, Object _parent, Document d, DocSection sec, SectionInfo pa) {
		super(_app, _parent);
		doc = d;
		mSection = sec;
		mPageAttr = pa;
	}

	public PageNumbers(Application _app, Object _parent, Document d, DocSection sec, SectionInfo pa, int mType) {
		super(_app, _parent);
		doc = d;
		mSection = sec;
		mPageAttr = pa;
		type = mType;
	}
	public int getChapterPageSeparator() {
		writeLog( "PageNumbers::getChapterPageSeparator"); //$NON-NLS-1$
		return mPageAttr.getChapterPageSeparator();
	}

	public void setChapterPageSeparator(int v) {
		writeLog( "PageNumbers::setChapterPageSeparator(" + v + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// The switch has only a default branch, so any v stores separator 0 before apply.
		switch (v) {
		default:
			mPageAttr.setChapterPageSeparator(0);
			apply();
		}
	}

	public int getCount() {
		writeLog("PageNumbers::getCount");
		return mSection.getPageNumberRanges().size();
	}

	public boolean isDoubleQuote() {
		writeLog("PageNumbers::isDoubleQuote");
		return false;
	}

	public void setDoubleQuote(boolean b) {
		this.invoke(this, "setDoubleQuoteImpl", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(b) }); //$NON-NLS-1$
	}

	public void setDoubleQuoteImpl(boolean b) {
		writeLog( "PageNumbers::setDoubleQuote(" + b + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getHeadingLevelForChapter() {
		writeLog( "PageNumbers::getHeadingLevelForChapter"); //$NON-NLS-1$
		return mPageAttr.getHeadingLevelForChapter();
	}

	public void setHeadingLevelForChapter(int v) {
		writeLog( "PageNumbers::setHeadingLevelForChapter(" + v + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// Levels 0 to 8 are accepted; other values throw MacroRunException without touching
		// mPageAttr.
		if (v >= 0 && v <= 8) {
			mPageAttr.setHeadingLevelForChapter(v);
			apply();
		} else
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: " + v); //$NON-NLS-1$
	}

	public boolean isIncludeChapterNumber() {
		writeLog( "PageNumbers::isIncludeChapterNumber"); //$NON-NLS-1$
		return mPageAttr.isIncludeChapterNumber();
	}

	public void setIncludeChapterNumber(boolean b) {
		writeLog( "PageNumbers::setIncludeChapterNumber(" + b + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		mPageAttr.setIncludeChapterNumber(b);
		apply();
	}
	
	public int getNumberStyle() {
		writeLog( "PageNumbers::getNumberStyle"); //$NON-NLS-1$
		// Stored formats begin with one extra character, the leading space that setNumberStyle
		// writes, so substring(1) drops it; a format of length 0 would throw here.
		String numformat = mPageAttr.getNumberFormat();
		numformat = numformat.substring(1);
		int num = 0;
		// The string never changes inside the loop, so the first pass decides: a match ends in a
		// break, either in its own branch or in the one after the chain, while an unmatched format
		// repeats 24 times and returns 0. For example " \* ROMAN" becomes "\* ROMAN" and returns
		// 1.
		for (int i = 0; i < 24; i++) {
			if (numformat.equals("")) //$NON-NLS-1$
			{
				num = 0;
				break;
			} else if (numformat.equals("\\* Arabic")) //$NON-NLS-1$
			{
				num = 0;
				break;
			} else if (numformat.equals("\\* alphabetic")) //$NON-NLS-1$
			{
				num = 4;
				break;
			} else if (numformat.equals("\\* ALPHABETIC")) //$NON-NLS-1$
			{
				num = 3;
				break;
			} else if (numformat.equals("\\* roman")) //$NON-NLS-1$
			{
				num = 2;
				break;
			} else if (numformat.equals("\\* ROMAN")) //$NON-NLS-1$
			{
				num = 1;
				break;
			} else if (numformat.equals("\\* Ordinal")) //$NON-NLS-1$
				num = 5;
			else if (numformat.equals("\\* CardText")) //$NON-NLS-1$
				num = 6;
			else if (numformat.equals("\\* OrdText")) //$NON-NLS-1$
				num = 7;
			else if (numformat.equals("\\* CHINESENUM3")) //$NON-NLS-1$
				num = 37;
			else if (numformat.equals("\\* CHINESENUM2")) //$NON-NLS-1$
				num = 34;
			else if (numformat.equals("\\* ZODIAC1")) //$NON-NLS-1$
				num = 30;
			else if (numformat.equals("\\* ZODIAC2")) //$NON-NLS-1$
				num = 31;
			else if (numformat.equals("\\* GB1")) //$NON-NLS-1$
				num = 26;
			else if (numformat.equals("\\* GB2")) //$NON-NLS-1$
				num = 27;
			else if (numformat.equals("\\* GB3")) //$NON-NLS-1$
				num = 28;
			else if (numformat.equals("\\* GB4")) //$NON-NLS-1$
				num = 29;
			else if (numformat.equals("\\* ArabicDash")) //$NON-NLS-1$
				num = 57;
			else if (numformat.equals("\\* DBCHAR")) //$NON-NLS-1$
				num = 14;
			else if (numformat.equals("\\* DBNUM1")) //$NON-NLS-1$
				num = 39;
			else if (numformat.equals("\\* DBNUM2")) //$NON-NLS-1$
				num = 11;
			else if (numformat.equals("\\* DBNUM3")) //$NON-NLS-1$
				num = 34;
			else if (numformat.equals("\\* DBNUM4")) //$NON-NLS-1$
				num = 36;
			else
				continue;
			break;
		}
		return num;
	}

	public void setNumberStyle(int v) {
		writeLog( "PageNumbers::setNumberStyle(" + v + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		String numformat = " "; //$NON-NLS-1$
		// Builds a leading space plus a \* switch name, so 1 gives " \* ROMAN"; an unlisted v
		// throws MacroRunException before mPageAttr is changed.
		switch (v) {
		case 39:
			numformat += "\\* DBNUM1"; //$NON-NLS-1$
			break;
		case 11:
			numformat += "\\* DBNUM2"; //$NON-NLS-1$
			break;
		case 34:
			numformat += "\\* DBNUM3"; //$NON-NLS-1$
			break;
		case 36:
			numformat += "\\* DBNUM4"; //$NON-NLS-1$
			break;
		case 57:
			numformat += "\\* ArabicDash"; //$NON-NLS-1$
			break;
		case 5:
			numformat += "\\* Ordinal"; //$NON-NLS-1$
			break;
		case 6:
			numformat += "\\* CardText"; //$NON-NLS-1$
			break;
		case 7:
			numformat += "\\* OrdText"; //$NON-NLS-1$
			break;
		case 0:
			numformat += "\\* Arabic"; //$NON-NLS-1$
			break;
		case 1:
			numformat += "\\* ROMAN"; //$NON-NLS-1$
			break;
		case 2:
			numformat += "\\* roman"; //$NON-NLS-1$
			break;
		case 3:
			numformat += "\\* ALPHABETIC"; //$NON-NLS-1$
			break;
		case 4:
			numformat += "\\* alphabetic"; //$NON-NLS-1$
			break;
		case 26:
			numformat += "\\* GB1"; //$NON-NLS-1$
			break;
		case 27:
			numformat += "\\* GB2"; //$NON-NLS-1$
			break;
		case 28:
			numformat += "\\* GB3"; //$NON-NLS-1$
			break;
		case 29:
			numformat += "\\* GB4"; //$NON-NLS-1$
			break;
		case 30:
			numformat += "\\* ZODIAC1"; //$NON-NLS-1$
			break;
		case 31:
			numformat += "\\* ZODIAC2"; //$NON-NLS-1$
			break;
		case 37:
			numformat += "\\* CHINESENUM3"; //$NON-NLS-1$
			break;
		case 38:
			numformat += "\\* CHINESENUM2"; //$NON-NLS-1$
			break;
		case 14:
			numformat += "\\* DBCHAR"; //$NON-NLS-1$
			break;
		case 60:
			numformat += "\\* ArabicDash2"; //$NON-NLS-1$
			break;
		default:
			throw new MacroRunException("\u5e38\u91cf\u4e0d\u5b58\u5728: " + v); //$NON-NLS-1$
		}
		mPageAttr.setNumberFormat(numformat);
		apply();
	}

	public boolean isRestartNumberingAtSection() {
		writeLog( "PageNumbers::isRestartNumberingAtSection"); //$NON-NLS-1$
		// The stored flag means continue numbering, so both accessors invert it.
		return !mPageAttr.isContinueNumbering();
	}

	public void setRestartNumberingAtSection(boolean b) {
		writeLog( "PageNumbers::setRestartNumberingAtSection(" + b + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		mPageAttr.setContinueNumbering(!b);
	}

	public boolean isShowFirstPageNumber() {
		writeLog( "PageNumbers::isShowFirstPageNumber"); //$NON-NLS-1$
		return mPageAttr.isShowFirstPage();
	}

	public void setShowFirstPageNumber(boolean b) {
		writeLog( "PageNumbers::setShowFirstPageNumber(" + b + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		mPageAttr.setShowFirstPage(b);
	}

	public int getStartingNumber() {
		writeLog( "PageNumbers::getStartingNumber"); //$NON-NLS-1$
		return mPageAttr.getStartingNumber();
	}

	public void setStartingNumber(int v) {
		writeLog( "PageNumbers::setStartingNumber(" + v + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// Accepts 0 to 32766 inclusive; other values throw MacroRunException with nothing stored.
		if (v <= 32766 && v >= 0) {
			mPageAttr.setStartingNumber(v);
			apply();
		} else
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: " + v); //$NON-NLS-1$
	}

	/**
	 * @param align
	 *            页码对齐方式 WdPageNumberAlignment
	 * @param first
	 *            首页是否显示页码
	 */
	public PageNumber add(Object align, Object first) {
		// Both overloads end in addImpl; this one takes the values as Objects, the other boxes its
		// int and boolean.
		return addImpl(align, first);
	}

	public PageNumber add(int align, boolean first) {
		return addImpl(align, first);
	}

	public PageNumber addImpl(Object align, Object first) {
		writeLog( "PageNumbers::add(" + align + "," + first + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// An align that is not a Number keeps 1 and a first that is not a Boolean keeps false, so
		// add(null, null) adds with alignment 1 and no first-page number.
		int alig = 1;
		if (align instanceof Number)
			alig = ((Number) align).intValue();
		boolean fir = false;
		if (first instanceof Boolean)
			fir = ((Boolean) first).booleanValue();
		DocTextRange newR = null;
		// The first-page flag is written into mPageAttr before the field is added, since mPageAttr
		// is also passed to the add call.
		mPageAttr.setShowFirstPage(fir);

		if (isArabic2FormatType) {
			newR = mSection.addFormattedPageNumber(0, alig, fir, mPageAttr, isArabic2FormatType, "", null);
			return new PageNumber((Application)this.getApplication(), this.getParent(), mSection, newR, alig);
		}
		
		int mType = type;
		if (mType == -1)
			mType = 0;

		// The returned PageNumber keeps alig as given rather than reading it back from the new
		// field.
		newR = mSection.addPageNumber(mType, alig, fir, mPageAttr);
		return new PageNumber((Application) getApplication(), getParent(), mSection,
				newR, alig);
	}

	/**
	 * @param index
	 *            索引 从1开始
	 */
	public PageNumber item(int index) {
		writeLog( "PageNumbers::item(" + index + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		Vector ranges = mSection.getPageNumberRanges();
		// index is 1-based and must be within the current range count, so index 1 reads element 0;
		// anything else throws MacroRunException.
		if (index >= 1 && index <= ranges.size()) {
			DocTextRange range = (DocTextRange) ranges.get(index - 1);
			int align = 0;
			// The sixth field value holds a stored alignment code; without values the alignment
			// stays 0.
			int[] aligns = range.getFieldInfo().getValues();
			if (aligns != null)
				align = aligns[5];
			// stored alignment codes mapped to WdPageNumberAlignment values
			switch (align) {
			// For example stored code 2147483644 becomes 1; with no default branch, a code outside
			// these five passes through unchanged.
			case 2147483646:
				align = 0;
				break;
			case 2147483644:
				align = 1;
				break;
			case 2147483645:
				align = 2;
				break;
			case 2147483643:
				align = 3;
				break;
			case 2147483642:
				align = 4;
			} // switch
			return new PageNumber((Application) getApplication(),
					getParent(), mSection, range, align);
		} else {
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: " + index); //$NON-NLS-1$
		}
	}

	private void apply() {
		TextDocument dictDoc = doc.getMDocument().getTextDocument();
		AttrStyleManager sm = (AttrStyleManager) dictDoc.getStyleManager();
		TextRun run = mSection.getTextRun();
		CellRef cellRef = run.getCellRef();
		// The attribute set targets the cell reference of the section's run and is filled before
		// it is applied; mPageAttr must also be a NumberingStyle, or the casts below throw
		// ClassCastException.
		AttributeSet2 attrSet = new AttributeSet2(cellRef, dictDoc);
		sm.setBorderSpec(attrSet, (NumberingStyle) mPageAttr);
		// The hidden flag is the inverse of show-first-page.
		sm.setFirstPageHidden(attrSet, !((NumberingStyle) mPageAttr).isShowFirstPage());
		// Applies the set to one unit starting at the run's start offset, then refreshes the
		// document and returns focus to it.
		dictDoc.applyAttributes(run.getStartOffset(dictDoc), 1L, attrSet);
		doc.refresh();
		doc.requestFocus();
	}
}
