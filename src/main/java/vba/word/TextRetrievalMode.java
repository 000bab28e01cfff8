/*
 * Keeps the options that control how text is read from a range: whether field codes and hidden
 * text are included, and which view type is used. The two flags live in this object, but the view
 * type is read from and written to the active document's editor. Each public accessor passes its
 * Impl method's name, parameter types and boxed arguments to the inherited invoke, and the Impl
 * method does the logging and the work.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class TextRetrievalMode extends OfficeBaseImpl {
	private static final short clsid = 237;

	/**
	 * Stored so that getDuplicate can build a copy over the same range; it is also passed to the
	 * superclass as the parent.
	 */
	private Range range = null;
	private boolean isIncludeFieldCodes = false;
	private boolean isIncludeHiddenText = false;

	public TextRetrievalMode(Application app, Range range) {
		super(app, range);

		this.range = range;
	}

	/**
	 * The copy gets this object's two flags. setViewType writes the current editor view type back
	 * to the same editor, so the view does not change.
	 */
	public TextRetrievalMode getDuplicate() {
		TextRetrievalMode tmp = new TextRetrievalMode((Application) getApplication(), range);
		tmp.setIncludeFieldCodes(isIncludeFieldCodes());
		tmp.setIncludeHiddenText(isIncludeHiddenText());
		tmp.setViewType(this.getViewType());
		return tmp;
	}

	public void setIncludeFieldCodes(boolean bIncludeFieldCodes) {
		invoke(this, "setIncludeFieldCodesImpl", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(bIncludeFieldCodes) });
	}

	public void setIncludeFieldCodesImpl(boolean bIncludeFieldCodes) {
		writeLog("TextRetrievalMode::setIncludeFieldCodes(" + bIncludeFieldCodes + ")");
		isIncludeFieldCodes = bIncludeFieldCodes;
	}

	public boolean isIncludeFieldCodes() {
		return ((Boolean) invoke(this, "isIncludeFieldCodesImpl", null, null)).booleanValue();
	}

	public boolean isIncludeFieldCodesImpl() {
		writeLog("TextRetrievalMode::isIncludeFieldCodes");
		return isIncludeFieldCodes;
	}

	public void setIncludeHiddenText(boolean bIncludeHiddenText) {
		invoke(this, "setIncludeHiddenTextImpl", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(bIncludeHiddenText) });
	}

	public void setIncludeHiddenTextImpl(boolean bIncludeHiddenText) {
		writeLog("TextRetrievalMode::setIncludeHiddenText(" + bIncludeHiddenText + ")");
		isIncludeHiddenText = bIncludeHiddenText;
	}

	public boolean isIncludeHiddenText() {
		return ((Boolean) invoke(this, "isIncludeHiddenTextImpl", null, null)).booleanValue();
	}

	public boolean isIncludeHiddenTextImpl() {
		writeLog("TextRetrievalMode::isIncludeHiddenText");
		return isIncludeHiddenText;
	}

	public void setViewType(int iViewType) {
		invoke(this, "setViewTypeImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(iViewType) });
	}

	/**
	 * Translates the external view type into the editor's code: 1→2, 2→1, 3→0, 4→5, 6→3, 7→25. Any
	 * other input, such as 5, leaves attr at 0, which getViewTypeImpl reads back as 3.
	 */
	public void setViewTypeImpl(int iViewType) {
		writeLog("TextRetrievalMode::setViewType(" + iViewType + ")");
		int attr = 0;
		switch (iViewType) {
		case 1:
			attr = 2;
			break;
		case 2:
			attr = 1;
			break;
		case 3:
			attr = 0;
			break;
		case 4:
			attr = 5;
			break;
		case 6:
			attr = 3;
			break;
		case 7:
			attr = 25;
			break;
		default:
			break;
		}

		((Application) getApplication()).getActiveDocument().getMDocument().getEditor().setViewType(attr);
	}

	public int getViewType() {
		return ((Integer) invoke(this, "getViewTypeImpl", null, null)).intValue();
	}

	/**
	 * Reverses the table in setViewTypeImpl. An editor code outside that table, and code 0 itself,
	 * both report 3.
	 */
	public int getViewTypeImpl() {
		writeLog("TextRetrievalMode::getViewType");
		int attr = ((Application) getApplication()).getActiveDocument().getMDocument().getEditor().getViewType();
		switch (attr) {
		case 0:
			return 3;
		case 1:
			return 2;
		case 2:
			return 1;
		case 3:
			return 6;
		case 5:
			return 4;
		case 25:
			return 7;
		default:
			break;
		}

		return 3;
	}
}
