package emo.doors;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.DocWindowManager;
import app.dalsavia.AppState;
import app.document.event.DocumentListener;
import app.doors.model.PasteCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A workbook document: its tables (DoorDataFactory), sheets and state (Workbook2). Most members
 * below read and change them through the members of Workbook2, which WorkbookDocument implements.
 */
public abstract interface Document2 extends DoorDataFactory, Workbook2 {
	public static final String PREFIX = "KG_";
	public static final String SHADOW_PREFIX = "KG_Shd";
	public static final String ENCODING = "UTF-16LE";

	public default AppState getAppState() {
		return getSettings();
	}

	public default String getFilePath() {
		return getPath();
	}

	public default void setFilePath(String path) {
		setPath(path);
	}

	/** Whether the document has a file on disk. */
	public default boolean hasFile() {
		String path = getPath();
		return path != null && new java.io.File(path).isFile();
	}

	/** Lets go of the document's file (the lock its open mode holds). */
	public abstract void closeFile();

	/** The web office side of the document: its web properties and security code. */
	public default WebInfo getWebInfo() {
		return new WebInfo(this);
	}

	/** Whether the document is kept in the new file type (changeFileTypeToNew): .xlsx, .docx or .pptx. */
	public abstract boolean isNewFileType();

	/** The attribute table of the document. */
	public default AttrTable getAttrTable() {
		return getRangeCache();
	}

	/** The table with the given id, made when it does not exist yet. */
	public default DoorData getDoorData(int id) {
		return getObject(id);
	}

	public default DoorData findDoorData(int scope, int id) {
		return findObjectIn(scope, id);
	}

	public default int getId() {
		return getHandleId();
	}

	/** The active sheet view. */
	public default SpreadsheetView getView() {
		return getActiveSheet();
	}

	public default void setView(SpreadsheetView view) {
		setActiveSheet(view);
	}

	public default void setDefaultView(SpreadsheetView view) {
		setDefaultSheet(view);
	}

	public default SpreadsheetView getDefaultView() {
		return getDefaultSheet();
	}

	/** Lays out and repaints the active sheet of the document. */
	public abstract void refreshView();

	/**
	 * Asks every window that shows the document to refresh the parts in parts (the flags
	 * ActionInfo.refresh takes) when it next can, without repainting now;
	 * ConfigStore.updateView does it at once.
	 */
	public default void invalidate(int parts) {
		DocWindowManager windows = getApp().getWindowManager();
		if (windows == null) {
			return;
		}
		ActionInfo[] list = windows.findDocWindows(this, -1, null);
		for (int i = 0; i < list.length; i++) {
			list[i].refresh(parts, false);
		}
	}

	public default void setCurrentView(SpreadsheetView view) {
		setActiveSheet(view);
	}

	public default SpreadsheetView getCurrentView() {
		return getActiveSheet();
	}

	public default SpreadsheetView getViewAt(int index) {
		return getSheetAt(index);
	}

	public default int indexOfView(SpreadsheetView view) {
		return indexOfSheet(view);
	}

	public default Vector getViews() {
		return getSheetList();
	}

	public default void removeView(SpreadsheetView view) {
		removeSheet(view);
	}

	public default void setViews(Vector views) {
		setSheetList(views);
	}

	public default int getSheetCount() {
		Vector views = getSheetList();
		return views == null ? 0 : views.size();
	}

	/** The sheet view held at a sheet row (a chart's source sheet), null when the row holds none. */
	public default SpreadsheetView getSheetViewAt(int row) {
		return row < 0 ? null : getSheetAt(row);
	}

	/** Holds a sheet view (a copy of a chart's source sheet) and gives the row it is held at. */
	public default int addSheetView(SpreadsheetView view) {
		Vector views = getSheetList();
		if (views == null) {
			views = new Vector();
			setSheetList(views);
		}
		views.addElement(view);
		return views.size() - 1;
	}

	/** A value of the document's tables, under the table id, row and column. */
	public default void setValue(int id, int row, int col, Object value) {
		setCellData(id, row, col, value);
	}

	public default Object getValue(int id, int row, int col) {
		return getCellData(id, row, col);
	}

	public default DoorData getDataAt(int id) {
		return getObjectAt(id);
	}

	/** The document's own tables (ids 200000 to 465536). */
	public default Vector getDataList() {
		return collectCells();
	}

	public default SheetModel2 getSheetModel(int index) {
		return getItemAt(index);
	}

	public default SheetModel2 getSheetModelAt(int index, int sheet) {
		return getItemInSheet(index, sheet);
	}

	public abstract String getTitle();

	@Override
	public abstract String getFileName();

	@Override
	public default boolean isSaved() {
		return !isChanged();
	}

	@Override
	public default void setSaved(boolean saved) {
		setChanged(!saved);
	}

	public default String getDisplayName() {
		return getTitle();
	}

	/** The description of the document a tab shows: the path of its file, or its title while it has none. */
	public abstract String getDescription();

	@Override
	public default boolean isReadOnly() {
		return isReadOnlyMode();
	}

	public abstract void setProperty(Object name, Object value);

	public default Object getNamed(String name) {
		return getProperty(name);
	}

	public default void putNamed(String name, Object value) {
		setProperty(name, value);
	}

	public abstract int getRevision();

	public abstract void setRevision(int revision);

	public default PasteCompleteListener getPasteListener() {
		return getFilterHelper();
	}

	/** Marks the document busy while it is being saved. */
	public abstract void setSaving(boolean saving);

	public abstract boolean isBusy();

	public abstract boolean isChanged();

	public abstract void setChanged(boolean changed);

	public default boolean isDirty() {
		return isChanged();
	}

	public default void setDirty(boolean dirty) {
		setChanged(dirty);
	}

	public abstract void addListener(DocumentListener listener);

	public abstract void removeListener(DocumentListener listener);

	public default void flush() {
		flushSettings();
	}

	public abstract boolean isLocked();

	public abstract void setLocked(boolean locked);

	public abstract int getFlags();

	public default void setTimestamp(long time) {
		setAccessTime(time);
	}

	public default long getTimestamp() {
		return getModifyTime();
	}

	public default byte[] encodeName(String name) {
		return encodeString(name);
	}

	public default String decodeBytes(byte[] bytes) {
		return decodeString(bytes);
	}

	public default String decodeRange(byte[] bytes, int start, int length) {
		return decodeStringRange(bytes, start, length);
	}

	/** The custom records of the document. */
	public default Object[][] getRows() {
		return getExtendedData();
	}

	public default void setRows(Object[][] rows) {
		setCustomRecords(rows);
	}

	public default Document2 getCopy() {
		return getCopyOf();
	}

	public default Document2 getParent() {
		return getOrigin();
	}

	/** The application context that owns the document (its clipboard, recent files). */
	public default AppContext2 getOwner() {
		return getApp();
	}

	public default boolean isOpen() {
		return isLoaded();
	}

	public default boolean isReady() {
		return isLoaded();
	}

	/** Whether the document holds none of its own tables yet: there is nothing to lay out or recalculate. */
	public abstract boolean isEmpty();

	public abstract Object getUserData(Object key);

	public abstract void setNames(Object[] names);

	public abstract Object[] getNames();

	public abstract String getPath();

	public abstract void setPath(String path);

	public abstract String getBaseName();

	/** The open mode: 1 holds a lock on the file. */
	public default void setMode(int mode) {
		setOpenMode(mode);
	}

	public default int getMode() {
		return getOpenMode();
	}

	public default Hashtable getTable() {
		return getAttributeMap();
	}

	/** The application context the document belongs to. */
	public default AppContext2 getContext() {
		return getApp();
	}

	/** The store of the open documents of the application context the document belongs to. */
	public default ConfigStore getConfigStore() {
		return getApp().getDocumentManager();
	}

	/** Opens the document read-only (true) or for editing; isReadOnlyMode answers it. */
	public abstract void setReadOnly(boolean readOnly);

	/** Lets the user change the document (true), or holds changes off (false) while a load is paused. */
	public abstract void setEditable(boolean editable);

	public abstract void addEntry(int value);

	public abstract HashMap getEntries();

	public default int getIndex() {
		return getActiveIndex();
	}

	public abstract ArrayList getList();

	/** The sheet editor (CellEditor2) made with the document, which holds its sheets. */
	public abstract SpreadsheetView getContent();

	public default void attachObject(ISolidObject object) {
		addObject(object);
	}

	public default void detachObject(ISolidObject object) {
		removeObject(object);
	}

	public abstract long getSize();

	public default void setSizes(long[] sizes) {
		setLongValues(sizes);
	}

	public default long[] getOffsets() {
		return getLongValues();
	}
}
