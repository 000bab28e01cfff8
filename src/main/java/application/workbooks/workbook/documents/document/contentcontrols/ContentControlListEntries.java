/*
 * Wraps the entry list of a dropdown content control. New or indexed entries come back as
 * ContentControlListEntry objects that share this list's application and parent, and clear and
 * count are forwarded to the list unchanged.
 */
package application.workbooks.workbook.documents.document.contentcontrols;

import application.IApplication;
import application.OfficeBaseImpl;

public class ContentControlListEntries extends OfficeBaseImpl {
	/**
	 * Handle obtained by ContentControl.getDropdownListEntries; every member works through it.
	 */
	Dispatch mcListEntries;

	public ContentControlListEntries(IApplication application, Object parent, Dispatch pListEntries) {
		super(application, parent);
		mcListEntries = pListEntries;
	}

	public ContentControlListEntry add(String text, String value, int index) {
		ContentControlListEntry val = null;
		writeDebugLog("ContentControlListEntries::add(" + text + "-" + value + "-" + index + ")");
		// A null text returns null without touching the list; value and index are passed on as
		// given.
		if (text == null) {
			return null;
		}
		ListEntryHandle dispatch = mcListEntries.add(text, value, index);
		// Null is also returned when the list hands back no entry.
		if (dispatch == null) {
			return null;
		}
		val = new ContentControlListEntry(this.getApplication(), this.getParent(), dispatch);
		return val;
	}

	public void clear()   //删除所有下拉选择项或下拉列表项
	{
		writeDebugLog("ContentControlListEntries::clear");
		this.mcListEntries.clear();
	}

	public int getCount()   //获取下拉选择或下拉列表内容控件中列表项的数目
	{
		writeDebugLog("ContentControlListEntries::getCount");
		return mcListEntries.getCount();
	}

	public ContentControlListEntry item(int index)  //返回指定的 ContentControlListEntry 对象
	{
		ContentControlListEntry val = null;
		writeDebugLog("ContentControlListEntries::item(" + index + ")");
		// Checks index against the current count, accepting 0 through count minus 1; with 3
		// entries, index 3 returns null.
		int count = mcListEntries.getCount();
		if (index < 0 || index >= count) {
			return null;
		}
		ListEntryHandle dispatch = mcListEntries.getItem(index);
		if (dispatch == null) {
			return null;
		}
		val = new ContentControlListEntry(this.getApplication(), this.getParent(), dispatch);
		return val;
	}
}
