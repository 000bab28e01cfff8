/*
 * Exposes a table-of-contents entry to macros in two steps: each public accessor passes its Impl
 * method's name, parameter types and boxed arguments to the inherited invoke, and the Impl method
 * logs a line and then, where it does any work, reads or writes the held TableEntryModel.
 * Page-number inclusion, right alignment, tab leader, heading-style use and lower heading level
 * are read from that model, and the first four are also written to it. Range, delete and update
 * act on the document text the model points to. The model is shared by reference, so anything else
 * holding it sees changes made here.
 */
package vba.word;

import tools.document.model.TableEntryModel;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * Wraps one TableEntryModel as a macro-facing object; every public property has a plain accessor
 * that goes through invoke and a matching public ...Impl method that does the work.
 */
public class TableOfContents extends OfficeBaseImpl
{
	private final static short clsid = 216;

	/**
	 * Assigned only in the constructor; every model-backed Impl method reads or writes it
	 * directly, so a null model makes those calls throw NullPointerException.
	 */
	private TableEntryModel mTableOfContent;

	/**
	 * The settings object is held by reference, so setters here change the same TableEntryModel the
	 * caller passed in.
	 */
	public TableOfContents(Application app, Object parent, TableEntryModel tableOfContent)
	{
		super(app, parent);
		mTableOfContent = tableOfContent;
	}

	public HeadingStyles getHeadingStyles()
	{
		// A reference result needs only a cast, and a null from invoke passes through to the macro
		// as null.
		return (HeadingStyles) invoke(this, "getHeadingStylesImpl", null, null);
	}

	public HeadingStyles getHeadingStylesImpl()
	{
		writeLog("TableOfContents::getHeadingStyles");

		//TODO: 未实现...

		return null;
	}

	public boolean isHidePageNumbersInWeb()
	{
		// The Impl result comes back from invoke as an Object and is unboxed here; a null result
		// would make booleanValue() throw NullPointerException.
		return ((Boolean)invoke(this, "isHidePageNumbersInWebImpl", null, null)).booleanValue();
	}

	public boolean isHidePageNumbersInWebImpl()
	{
		writeLog("TableOfContents::isHidePageNumbersInWeb");

		//TODO: 未实现...

		return true;
	}

	public void setHidePageNumbersInWeb(boolean hidePageNumbersInWeb)
	{
		// The type array names the Impl's primitive boolean parameter while the value travels
		// boxed, so false is sent as new Object[]{Boolean.FALSE} for
		// setHidePageNumbersInWebImpl(boolean).
		invoke(this, "setHidePageNumbersInWebImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(hidePageNumbersInWeb)});
	}

	public void setHidePageNumbersInWebImpl(boolean hidePageNumbersInWeb)
	{
		writeLog("TableOfContents::setHidePageNumbersInWeb("+hidePageNumbersInWeb+")");

		//TODO: 未实现...
	}

	public boolean isIncludePageNumbers()
	{
		return ((Boolean)invoke(this, "isIncludePageNumbersImpl", null, null)).booleanValue();
	}

	public boolean isIncludePageNumbersImpl()
	{
		writeLog("TableOfContents::isIncludePageNumbers");

		// Reads straight from the shared model, so a value set through setIncludePageNumbers, here
		// or on any other holder of the same model, shows up on the next read.
		return mTableOfContent.isIncludePageNumbers();
	}

	public void setIncludePageNumbers(boolean includePageNumbers)
	{
		invoke(this, "setIncludePageNumbersImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(includePageNumbers)});
	}

	public void setIncludePageNumbersImpl(boolean includePageNumbers)
	{
		writeLog("TableOfContents::setIncludePageNumbers("+includePageNumbers+")");

		mTableOfContent.setIncludePageNumbers(includePageNumbers);
	}

	public int getLowerHeadingLevel()
	{
		// Same unboxing as the boolean getters, using Integer.intValue(); a null from invoke would
		// throw NullPointerException here too.
		return ((Integer)invoke(this, "getLowerHeadingLevelImpl", null, null)).intValue();
	}

	public int getLowerHeadingLevelImpl()
	{
		writeLog("TableOfContents::getLowerHeadingLevel");

		// The level comes from the model as stored; no range is checked or clamped here.
		return mTableOfContent.getLowerHeadingLevel();
	}

	public void setLowerHeadingLevel(int lowerHeadingLevel)
	{
		// int.class together with Integer.valueOf keeps the argument list matched to
		// setLowerHeadingLevelImpl(int), so a level of 3 is sent as the Integer 3.
		invoke(this, "setLowerHeadingLevelImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(lowerHeadingLevel)});
	}

	public void setLowerHeadingLevelImpl(int lowerHeadingLevel)
	{
		writeLog("TableOfContents::setLowerHeadingLevel("+lowerHeadingLevel+")");

		//TODO: 未实现...
	}

	public int getUpperHeadingLevel()
	{
		return ((Integer)invoke(this, "getUpperHeadingLevelImpl", null, null)).intValue();
	}

	public int getUpperHeadingLevelImpl()
	{
		writeLog("TableOfContents::getUpperHeadingLevel");

		//TODO: 未实现...

		return 0;
	}

	public void setUpperHeadingLevel(int upperHeadingLevel)
	{
		invoke(this, "setUpperHeadingLevelImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(upperHeadingLevel)});
	}

	public void setUpperHeadingLevelImpl(int upperHeadingLevel)
	{
		writeLog("TableOfContents::setUpperHeadingLevel("+upperHeadingLevel+")");

		//TODO: 未实现...
	}

	public Range getRange()
	{
		return (Range) invoke(this, "getRangeImpl", null, null);
	}

	public Range getRangeImpl()
	{
		writeLog("TableOfContents::getRange");

		// Builds a new Range on every call from the model's current text range. The Range's parent
		// is this object's parent, not this wrapper. Two calls therefore give two distinct Range
		// objects.
		return new Range(getApplication(), this.getParent(), mTableOfContent.getTextRange());
	}

	public boolean isRightAlignPageNumbers()
	{
		return ((Boolean)invoke(this, "isRightAlignPageNumbersImpl", null, null)).booleanValue();
	}

	public boolean isRightAlignPageNumbersImpl()
	{
		writeLog("TableOfContents::isRightAlignPageNumbers");

		return mTableOfContent.isRightAlignPageNumbers();
	}

	public void setRightAlignPageNumbers(boolean rightAlignPageNumbers)
	{
		invoke(this, "setRightAlignPageNumbersImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(rightAlignPageNumbers)});
	}

	public void setRightAlignPageNumbersImpl(boolean rightAlignPageNumbers)
	{
		writeLog("TableOfContents::setRightAlignPageNumbers("+rightAlignPageNumbers+")");

		// Written into the shared model, so the next isRightAlignPageNumbers call, and any other
		// holder of the model, sees the new value.
		mTableOfContent.setRightAlignPageNumbers(rightAlignPageNumbers);
	}

	public int getTabLeader()
	{
		return ((Integer)invoke(this, "getTabLeaderImpl", null, null)).intValue();
	}

	public int getTabLeaderImpl()
	{
		writeLog("TableOfContents::getTabLeader");

		// The tab leader is passed back as the raw int the model holds; any mapping to a leader
		// style happens outside this class.
		return mTableOfContent.getTabLeader();
	}

	public void setTabLeader(int tabLeader)
	{
		invoke(this, "setTabLeaderImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(tabLeader)});
	}

	public void setTabLeaderImpl(int tabLeader)
	{
		writeLog("TableOfContents::setTabLeader("+tabLeader+")");

		// Stored as given with no range check, so any int reaches the model.
		mTableOfContent.setTabLeader(tabLeader);
	}

	public String getTableID()
	{
		return (String) invoke(this, "getTableIDImpl", null, null);
	}

	public String getTableIDImpl()
	{
		writeLog("TableOfContents::getTableID");

		//TODO: 未实现...

		return null;
	}

	public void setTableID(String tableID)
	{
		// String.class fixes the declared parameter type, so even a null tableID still has a known
		// signature to dispatch to.
		invoke(this, "setTableIDImpl", new Class[]{String.class}, new Object[]{tableID});
	}

	public void setTableIDImpl(String tableID)
	{
		writeLog("TableOfContents::setTableID("+tableID+")");

		//TODO: 未实现...
	}

	public boolean isUseFields()
	{
		return ((Boolean)invoke(this, "isUseFieldsImpl", null, null)).booleanValue();
	}

	public boolean isUseFieldsImpl()
	{
		writeLog("TableOfContents::isUseFields");

		//TODO: 未实现...

		return true;
	}

	public void setUseFields(boolean useFields)
	{
		invoke(this, "setUseFieldsImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(useFields)});
	}

	public void setUseFieldsImpl(boolean useFields)
	{
		writeLog("TableOfContents::setUseFields("+useFields+")");

		//TODO: 未实现...
	}

	public boolean isUseHeadingStyles()
	{
		return ((Boolean)invoke(this, "isUseHeadingStylesImpl", null, null)).booleanValue();
	}

	public boolean isUseHeadingStylesImpl()
	{
		writeLog("TableOfContents::isUseHeadingStyles");

		return mTableOfContent.isUseHeadingStyles();
	}

	public void setUseHeadingStyles(boolean useHeadingStyles)
	{
		invoke(this, "setUseHeadingStylesImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(useHeadingStyles)});
	}

	public void setUseHeadingStylesImpl(boolean useHeadingStyles)
	{
		writeLog("TableOfContents::setUseHeadingStyles("+useHeadingStyles+")");

		// Changes the shared model's setting directly; nothing is refreshed here, so the visible
		// table reflects it only after an update.
		mTableOfContent.setUseHeadingStyles(useHeadingStyles);
	}

	public boolean isUseHyperlinks()
	{
		return ((Boolean)invoke(this, "isUseHyperlinksImpl", null, null)).booleanValue();
	}

	public boolean isUseHyperlinksImpl()
	{
		writeLog("TableOfContents::isUseHyperlinks");

		//TODO: 未实现...

		return true;
	}

	public void setUseHyperlinks(boolean useHyperlinks)
	{
		invoke(this, "setUseHyperlinksImpl", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(useHyperlinks)});
	}

	public void setUseHyperlinksImpl(boolean useHyperlinks)
	{
		writeLog("TableOfContents::setUseHyperlinks("+useHyperlinks+")");

		//TODO: 未实现...
	}

	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	/**
	 * Deletes the text covered by the table's range; this object still holds its TableEntryModel
	 * afterwards.
	 */
	public void deleteImpl()
	{
		writeLog("TableOfContents::delete");

		// Calls the public getRange rather than getRangeImpl, so the lookup also goes through
		// invoke and writes its own log line before any text is cleared.
		Range range = getRange();
		// Clears the text the range covers. No protection check is made here, unlike in
		// updateImpl.
		range.getMRange().clearRange();
	}

	public void update()
	{
		invoke(this, "updateImpl", null, null);
	}

	public void updateImpl()
	{
		writeLog("TableOfContents::update");

		// Checks the model's start-to-end span in the parent's document. If WPUtil reports that
		// span as protected, the macro fails with a MacroRunException asking the user to remove
		// document protection, and the model is not refreshed.
		if (WPUtil.isProtected(WPUtil.getDocument(getParent()), mTableOfContent.getStart(), mTableOfContent.getEnd()))
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");

		// Reached only when the span is not protected; regenerates the table from the model's
		// current settings.
		mTableOfContent.update();
	}

	public void updatePageNumbers()
	{
		invoke(this, "updatePageNumbersImpl", null, null);
	}

	public void updatePageNumbersImpl()
	{
		writeLog("TableOfContents::updatePageNumbers");

		// Runs the same full model update as updateImpl, but without checking document protection
		// first.
		mTableOfContent.update();
	}
}
