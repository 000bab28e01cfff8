/*
 * Represents one entry in a dropdown content control. It forwards deletion, index changes, moves,
 * selection, and text and value access to its ListEntryHandle, writing a debug log line before
 * each call. It holds no state beyond that handle, so every read reflects the handle's current
 * values.
 */
package application.workbooks.workbook.documents.document.contentcontrols;

import application.IApplication;
import application.OfficeBaseImpl;

public class ContentControlListEntry extends OfficeBaseImpl {
	/**
	 * Handle supplied by ContentControlListEntries.add or item; each method calls it directly.
	 */
	ListEntryHandle mcListEntry;

	public ContentControlListEntry(IApplication application, Object parent, ListEntryHandle pListEntry) {
		super(application, parent);
		mcListEntry = pListEntry;
	}

	public void delete() {
		writeDebugLog("ContentControlListEntry::delete");
		mcListEntry.delete();
	}

	public int getIndex() {
		writeDebugLog("ContentControlListEntry::getIndex");
		return mcListEntry.getIndex();
	}

	public void setIndex(int value) {
		writeDebugLog("ContentControlListEntry::setIndex(" + value + ")");
		// The index goes to the handle as given; unlike ContentControlListEntries.item, no range
		// check is done here.
		mcListEntry.setIndex(value);
	}

	public void moveDown() {
		writeDebugLog("ContentControlListEntry::moveDown");
		// The move is left to the handle, and since no index is cached here, getIndex afterwards
		// reads the handle's result.
		this.mcListEntry.moveDown();
	}

	public void moveUp() {
		writeDebugLog("ContentControlListEntry::moveUp");
		this.mcListEntry.moveUp();
	}

	public void select() {
		writeDebugLog("ContentControlListEntry::select");
		this.mcListEntry.select();
	}

	public String getText() {
		writeDebugLog("ContentControlListEntry::getText");
		return this.mcListEntry.getText();
	}

	public void setText(String value) {
		writeDebugLog("ContentControlListEntry::setText(" + value + ")");
		// Text and value are forwarded separately, so changing one leaves the other as it was.
		this.mcListEntry.setText(value);
	}

	public String getValue() {
		writeDebugLog("ContentControlListEntry::getValue");
		return this.mcListEntry.getValue();
	}

	public void setValue(String value) {
		writeDebugLog("ContentControlListEntry::setValue(" + value + ")");
		this.mcListEntry.setValue(value);
	}
}
