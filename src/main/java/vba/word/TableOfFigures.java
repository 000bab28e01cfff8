/*
 * Exposes a table-of-figures entry to macros: each public accessor passes its Impl method's name,
 * parameter types and arguments to the inherited invoke, and the Impl method logs a line and then,
 * where it does any work, reads or writes the held TableEntryModel. Page-number inclusion, right
 * alignment, tab leader and heading-style use are both read from and written to that model, and
 * lower heading level is read from it. Range, delete and update work through the model's text
 * range and its start and end positions in the parent's document. Because the model is shared by
 * reference, changes made here are visible to every other holder of it.
 */
package vba.word;

import tools.document.model.TableEntryModel;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * Same wrapper pattern as TableOfContents over a TableEntryModel; here the setters are grouped after
 * the getters rather than beside them.
 */
public class TableOfFigures extends OfficeBaseImpl
{
	private final static short clsid = 217;

	/**
	 * Assigned only in the constructor. Each model-backed Impl method dereferences it directly, so
	 * a null model makes those methods throw NullPointerException.
	 */
	private TableEntryModel mTableOfFigures;

	/**
	 * The settings object is held by reference, so setters here change the caller's TableEntryModel.
	 */
	public TableOfFigures(Application app, Object parent, TableEntryModel tableOfFigures)
	{
		super(app, parent);
		mTableOfFigures = tableOfFigures;
	}

	public String getCaption()
	{
		// Only a cast is needed for a String result; a null from invoke reaches the macro
		// unchanged.
		return (String) invoke(this, "getCaptionImpl", null, null);
	}

	public String getCaptionImpl()
	{
		writeLog("TableOfFigures::getCaption");

		//TODO: 未实现...

		return null;
	}

	public HeadingStyles getHeadingStyles()
	{
		// The cast accepts a null result, so a macro may receive null rather than a HeadingStyles
		// object.
		return (HeadingStyles) invoke(this, "getHeadingStylesImpl", null, null);
	}

	public HeadingStyles getHeadingStylesImpl()
	{
		writeLog("TableOfFigures::getHeadingStyles");

		//TODO: 未实现...

		return null;
	}

	public boolean isHidePageNumbersInWeb()
	{
		// invoke returns an Object that is unboxed here; a null result would make booleanValue()
		// throw NullPointerException.
		return ((Boolean)invoke(this, "isHidePageNumbersInWebImpl", null, null)).booleanValue();
	}

	public boolean isHidePageNumbersInWebImpl()
	{
		writeLog("TableOfFigures::isHidePageNumbersInWeb");

		//TODO: 未实现...

		return true;
	}

	public boolean isIncludeLabel()
	{
		return ((Boolean)invoke(this, "isIncludeLabelImpl", null, null)).booleanValue();
	}

	public boolean isIncludeLabelImpl()
	{
		writeLog("TableOfFigures::isIncludeLabel");

		//TODO: 未实现...

		return true;
	}

	public boolean isIncludePageNumbers()
	{
		return ((Boolean)invoke(this, "isIncludePageNumbersImpl", null, null)).booleanValue();
	}

	public boolean isIncludePageNumbersImpl()
	{
		writeLog("TableOfFigures::isIncludePageNumbers");

		// Read live from the shared model, so a change made through setIncludePageNumbers, here or
		// elsewhere, is returned on the next call.
		return mTableOfFigures.isIncludePageNumbers();
	}

	public int getLowerHeadingLevel()
	{
		// Unboxed with Integer.intValue(), so a null from invoke would throw NullPointerException.
		return ((Integer)invoke(this, "getLowerHeadingLevelImpl", null, null)).intValue();
	}

	public int getLowerHeadingLevelImpl()
	{
		writeLog("TableOfFigures::getLowerHeadingLevel");

		// The level is whatever the model currently holds; no range is checked here.
		return mTableOfFigures.getLowerHeadingLevel();
	}

	public Range getRange()
	{
		return (Range) invoke(this, "getRangeImpl", null, null);
	}

	public Range getRangeImpl()
	{
		writeLog("TableOfFigures::getRange");

		// A fresh Range is created on each call from the model's current text range, with this
		// object's parent, not this wrapper, as the Range's parent.
		return new Range(getApplication(), this.getParent(), mTableOfFigures.getTextRange());
	}

	public boolean isRightAlignPageNumbers()
	{
		return ((Boolean)invoke(this, "isRightAlignPageNumbersImpl", null, null)).booleanValue();
	}

	public boolean isRightAlignPageNumbersImpl()
	{
		writeLog("TableOfFigures::isRightAlignPageNumbers");

		// Comes straight from the model, the same value setRightAlignPageNumbersImpl writes.
		return mTableOfFigures.isRightAlignPageNumbers();
	}

	public int getTabLeader()
	{
		return ((Integer)invoke(this, "getTabLeaderImpl", null, null)).intValue();
	}

	public int getTabLeaderImpl()
	{
		writeLog("TableOfFigures::getTabLeader");

		// Returns the raw int stored in the model, with no translation.
		return mTableOfFigures.getTabLeader();
	}

	public String getTableID()
	{
		return (String) invoke(this, "getTableIDImpl", null, null);
	}

	public String getTableIDImpl()
	{
		writeLog("TableOfFigures::getTableID");

		//TODO: 未实现...

		return null;
	}

	public int getUpperHeadingLevel()
	{
		return ((Integer)invoke(this, "getUpperHeadingLevelImpl", null, null)).intValue();
	}

	public int getUpperHeadingLevelImpl()
	{
		writeLog("TableOfFigures::getUpperHeadingLevel");

		//TODO: 未实现...

		return 0;
	}

	public boolean isUseFields()
	{
		return ((Boolean)invoke(this, "isUseFieldsImpl", null, null)).booleanValue();
	}

	public boolean isUseFieldsImpl()
	{
		writeLog("TableOfFigures::isUseFields");

		//TODO: 未实现...

		return true;
	}

	public boolean isUseHeadingStyles()
	{
		return ((Boolean)invoke(this, "isUseHeadingStylesImpl", null, null)).booleanValue();
	}

	public boolean isUseHeadingStylesImpl()
	{
		writeLog("TableOfFigures::isUseHeadingStyles");

		return mTableOfFigures.isUseHeadingStyles();
	}

	public boolean isUseHyperlinks()
	{
		return ((Boolean)invoke(this, "isUseHyperlinksImpl", null, null)).booleanValue();
	}

	public boolean isUseHyperlinksImpl()
	{
		writeLog("TableOfFigures::isUseHyperlinks");

		//TODO: 未实现...

		return true;
	}

	public void setCaption(String caption)
	{
		invoke(this, "setCaptionImpl", new Class[]{String.class}, new Object[]{caption});
	}

	public void setCaptionImpl(String caption)
	{
		writeLog("TableOfFigures::setCaption("+caption+")");

		//TODO: 未实现...
	}

	public void setHidePageNumbersInWeb(boolean hidePageNumbersInWeb)
	{
		// Here the compiler autoboxes the boolean into the Object array, using Boolean.valueOf
		// just as TableOfContents does explicitly. boolean.class still names the Impl's primitive
		// parameter.
		invoke(this, "setHidePageNumbersInWebImpl", new Class[]{boolean.class}, new Object[]{hidePageNumbersInWeb});
	}

	public void setHidePageNumbersInWebImpl(boolean hidePageNumbersInWeb)
	{
		writeLog("TableOfFigures::setHidePageNumbersInWeb("+hidePageNumbersInWeb+")");

		//TODO: 未实现...
	}

	public void setIncludeLabel(boolean includeLabel)
	{
		// true is sent as new Object[]{Boolean.TRUE} alongside boolean.class, so it matches
		// setIncludeLabelImpl(boolean).
		invoke(this, "setIncludeLabelImpl", new Class[]{boolean.class}, new Object[]{includeLabel});
	}

	public void setIncludeLabelImpl(boolean includeLabel)
	{
		writeLog("TableOfFigures::setIncludeLabel("+includeLabel+")");

		//TODO: 未实现...
	}

	public void setIncludePageNumbers(boolean includePageNumbers)
	{
		invoke(this, "setIncludePageNumbersImpl", new Class[]{boolean.class}, new Object[]{includePageNumbers});
	}

	public void setIncludePageNumbersImpl(boolean includePageNumbers)
	{
		writeLog("TableOfFigures::setIncludePageNumbers("+includePageNumbers+")");

		// Updates the shared model; the table text itself is not rebuilt until update is called.
		mTableOfFigures.setIncludePageNumbers(includePageNumbers);
	}

	public void setLowerHeadingLevel(int lowerHeadingLevel)
	{
		// A level such as 2 is autoboxed to the Integer 2, while int.class keeps
		// setLowerHeadingLevelImpl(int) as the target.
		invoke(this, "setLowerHeadingLevelImpl", new Class[]{int.class}, new Object[]{lowerHeadingLevel});
	}

	public void setLowerHeadingLevelImpl(int lowerHeadingLevel)
	{
		writeLog("TableOfFigures::setLowerHeadingLevel("+lowerHeadingLevel+")");

		//TODO: 未实现...
	}

	public void setRightAlignPageNumbers(boolean rightAlignPageNumbers)
	{
		invoke(this, "setRightAlignPageNumbersImpl", new Class[]{boolean.class}, new Object[]{rightAlignPageNumbers});
	}

	public void setRightAlignPageNumbersImpl(boolean rightAlignPageNumbers)
	{
		writeLog("TableOfFigures::setRightAlignPageNumbers("+rightAlignPageNumbers+")");

		// Stored on the shared model and read back by isRightAlignPageNumbersImpl.
		mTableOfFigures.setRightAlignPageNumbers(rightAlignPageNumbers);
	}

	public void setTabLeader(int tabLeader)
	{
		// The int is autoboxed and paired with int.class so that it reaches setTabLeaderImpl(int).
		invoke(this, "setTabLeaderImpl", new Class[]{int.class}, new Object[]{tabLeader});
	}

	public void setTabLeaderImpl(int tabLeader)
	{
		writeLog("TableOfFigures::setTabLeader("+tabLeader+")");

		// Stored as given with no range check, so any int value reaches the model.
		mTableOfFigures.setTabLeader(tabLeader);
	}

	public void setTableID(String tableID)
	{
		// A null tableID travels as the single array element; String.class supplies the declared
		// type that a null value cannot.
		invoke(this, "setTableIDImpl", new Class[]{String.class}, new Object[]{tableID});
	}

	public void setTableIDImpl(String tableID)
	{
		writeLog("TableOfFigures::setTableID("+tableID+")");

		//TODO: 未实现...
	}

	public void setUpperHeadingLevel(int upperHeadingLevel)
	{
		invoke(this, "setUpperHeadingLevelImpl", new Class[]{int.class}, new Object[]{upperHeadingLevel});
	}

	public void setUpperHeadingLevelImpl(int upperHeadingLevel)
	{
		writeLog("TableOfFigures::setUpperHeadingLevel("+upperHeadingLevel+")");

		//TODO: 未实现...
	}

	public void setUseFields(boolean useFields)
	{
		invoke(this, "setUseFieldsImpl", new Class[]{boolean.class}, new Object[]{useFields});
	}

	public void setUseFieldsImpl(boolean useFields)
	{
		writeLog("TableOfFigures::setUseFields("+useFields+")");

		//TODO: 未实现...
	}

	public void setUseHeadingStyles(boolean useHeadingStyles)
	{
		invoke(this, "setUseHeadingStylesImpl", new Class[]{boolean.class}, new Object[]{useHeadingStyles});
	}

	public void setUseHeadingStylesImpl(boolean useHeadingStyles)
	{
		writeLog("TableOfFigures::setUseHeadingStyles("+useHeadingStyles+")");

		// Changes the setting on the shared model only; the visible table needs an update to
		// reflect it.
		mTableOfFigures.setUseHeadingStyles(useHeadingStyles);
	}

	public void setUseHyperlinks(boolean useHyperlinks)
	{
		invoke(this, "setUseHyperlinksImpl", new Class[]{boolean.class}, new Object[]{useHyperlinks});
	}

	public void setUseHyperlinksImpl(boolean useHyperlinks)
	{
		writeLog("TableOfFigures::setUseHyperlinks("+useHyperlinks+")");

		//TODO: 未实现...
	}

	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	/**
	 * Removes the text the table's range covers; the held TableEntryModel is not cleared.
	 */
	public void deleteImpl()
	{
		writeLog("TableOfFigures::delete");

		// Goes through the public getRange, so the range lookup is also dispatched through invoke
		// and logged before the text is removed.
		Range range = getRange();
		// Clears the covered text without checking document protection, unlike updateImpl.
		range.getMRange().clearRange();
	}

	public void update()
	{
		invoke(this, "updateImpl", null, null);
	}

	public void updateImpl()
	{
		writeLog("TableOfFigures::update");

		// Checks protection over the model's start-to-end span in the parent's document. When
		// WPUtil reports that span as protected, a MacroRunException asking the user to remove
		// protection stops the macro before any change is made.
		if (WPUtil.isProtected(WPUtil.getDocument(getParent()), mTableOfFigures.getStart(), mTableOfFigures.getEnd()))
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");

		// Runs only once the protection check passes; regenerates the table from the model's
		// current settings.
		mTableOfFigures.update();
	}

	public void updatePageNumbers()
	{
		invoke(this, "updatePageNumbersImpl", null, null);
	}

	public void updatePageNumbersImpl()
	{
		writeLog("TableOfFigures::updatePageNumbers");

		//TODO: 未实现...
	}
}
