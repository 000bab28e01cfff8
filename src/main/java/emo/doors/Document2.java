package emo.doors;

import emo.commonkit.image.ImageRef;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;
import app.dalsavia.AppState;
import app.doors.model.history.HistoryState;
import app.doors.model.PasteCompleteListener;
import app.base.entry.EntryRef;
import app.events.listen.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public abstract interface Document2 extends DoorDataFactory, Workbook2 {
	public static final String PREFIX = "KG_";
	public static final String SHADOW_PREFIX = "KG_Shd";
	public static final String ENCODING = "UTF-16LE";

	public abstract AppState getAppState();

	@Override
	public abstract String getFilePath();

	@Override
	public abstract void setFilePath(String paramString);

	public abstract AttrTable getAttrTable();

	public abstract DoorData getDoorData(int paramInt);

	public abstract DoorData findDoorData(int paramInt1, int paramInt2);

	public abstract int getId();

	public abstract int getStatus(int paramInt);

	public abstract SpreadsheetView getView();

	public abstract void setView(SpreadsheetView paramDocView);

	public abstract void setDefaultView(SpreadsheetView paramDocView);

	public abstract SpreadsheetView getDefaultView();

	public abstract void setCurrentView(SpreadsheetView paramDocView);

	public abstract SpreadsheetView getCurrentView();

	public abstract SpreadsheetView getViewAt(int paramInt);

	public abstract int indexOfView(SpreadsheetView paramDocView);

	public abstract Vector getViews();

	public abstract void removeView(SpreadsheetView paramDocView);

	public abstract void setViews(Vector paramVector);

	public abstract void clearViews();

	public abstract String getTitle();

	public abstract void setValue(int paramInt1, int paramInt2, int paramInt3,
			Object paramObject);

	public abstract Object getValue(int paramInt1, int paramInt2, int paramInt3);

	public abstract void updateValue(int paramInt1, int paramInt2, int paramInt3,
			Object paramObject);

	public abstract DoorData getDataAt(int paramInt);

	public abstract Vector getDataList();

	public abstract SheetModel2 getSheetModel(int paramInt);

	public abstract SheetModel2 getSheetModelAt(int paramInt1, int paramInt2);

	public abstract int getSheetCount();

	@Override
	public abstract String getFileName();

	public abstract String getDisplayName();

	public abstract String getDescription();

	public abstract boolean isReadOnly();

	public abstract boolean isHidden();

	public abstract void setProperty(String paramString, int paramInt);

	public abstract void setProperties(String paramString, int paramInt,
			Object[] paramArrayOfObject);

	public abstract Vector getProperties();

	public abstract int getRevision();

	public abstract void setRevision(int paramInt);

	@Override
	public abstract void release();

	public abstract HistoryState getHistoryState();

	public abstract PasteCompleteListener getPasteListener();

	public abstract void resetState();

	public abstract void setSaving(boolean paramBoolean);

	@Override
	public abstract boolean isChanged();

	public abstract void setLoading(boolean paramBoolean);

	public abstract boolean isBusy();

	@Override
	public abstract void addListener(Listener paramListener);

	@Override
	public abstract void removeListener(Listener paramListener);

	public abstract boolean setSlot(int paramInt, Object paramObject);

	public abstract void clearSlots();

	public abstract void flush();

	public abstract void removeSlot(int paramInt);

	public abstract void setSlotFlag(int paramInt, boolean paramBoolean);

	public abstract void selectSlot(int paramInt);

	public abstract int getSlotIndex(int paramInt);

	public abstract int getSlotCount(int paramInt);

	public abstract void rebuildIndex();

	public abstract void setIndexed(boolean paramBoolean);

	public abstract boolean isIndexed();

	public abstract boolean isVisible();

	public abstract boolean isLocked();

	public abstract void setLocked(boolean paramBoolean);

	public abstract boolean isDirty();

	public abstract void setDirty(boolean paramBoolean);

	public abstract void setLabel(String paramString);

	public abstract boolean hasLabel();

	public abstract String getLabel();

	public abstract int getFlags();

	public abstract void setExpanded(boolean paramBoolean);

	public abstract boolean isExpanded();

	public abstract boolean isCollapsed();

	public abstract void setTimestamp(long paramLong);

	public abstract long getTimestamp();

	public abstract byte[] encodeName(String paramString);

	public abstract String decodeBytes(byte[] paramArrayOfByte);

	public abstract String decodeRange(byte[] paramArrayOfByte, int paramInt1,
			int paramInt2);

	public abstract Object[][] getRows();

	public abstract void setRows(Object[][] paramArrayOfObject);

	public abstract void setRowsFlag(boolean paramBoolean);

	public abstract int getRowIndex(int paramInt);

	public abstract void reset();

	@Override
	public abstract String getTypeName();

	public abstract Document2 getCopy();

	public abstract Document2 getParent();

	public abstract int[] getSizes();

	public abstract Document2 getOwner();

	public abstract boolean isOpen();

	public abstract boolean isClosed();

	public abstract boolean isSaved();

	public abstract boolean isTemporary();

	public abstract void setUserData(Object paramObject);

	public abstract Object getUserData();

	public abstract void setExtras(Object[] paramArrayOfObject);

	public abstract Object[] getExtras();

	public abstract boolean isEmpty();

	public abstract void setStamp(long paramLong);

	public abstract long getStamp();

	public abstract void setNames(String[] paramArrayOfString);

	public abstract String[] getNames();

	public abstract Object getNamed(String paramString);

	public abstract void setNamed(String paramString);

	public abstract void putNamed(String paramString, Object paramObject);

	@Override
	public abstract void setSourceName(String paramString);

	public abstract String getUrl();

	public abstract String getPath();

	public abstract void setPath(String paramString);

	public abstract String getBaseName();

	public abstract void setCompact(boolean paramBoolean);

	public abstract boolean isCompact();

	public abstract void setMode(int paramInt);

	public abstract int getMode();

	public abstract Hashtable getTable();

	public abstract int[] mapIndexes(int[] paramArrayOfInt);

	public abstract int getColumnCount();

	public abstract void setColumnCount(int paramInt);

	public abstract String getColumnName(int paramInt);

	public abstract ImageRef getImage();

	public abstract void setImageIndex(int paramInt);

	public abstract void setAutoSave(boolean paramBoolean);

	public abstract boolean isAutoSave();

	public abstract AppContext2 getContext();

	@Override
	public abstract void setTag(String paramString);

	@Override
	public abstract String getTag();

	@Override
	public abstract Vector getItems();

	public abstract void setItems(Vector paramVector);

	@Override
	public abstract boolean hasItems();

	public abstract boolean addEntry(EntryRef paramEntryRef);

	public abstract EntryRef getEntry();

	public abstract EntryRef findEntry(String paramString);

	public abstract void clearEntries();

	public abstract void sortEntries();

	public abstract void setKey(String paramString);

	public abstract boolean hasKey();

	public abstract void setKeyed(boolean paramBoolean);

	public abstract void refresh();

	public abstract void commit();

	public abstract int getIndex();

	public abstract int getCount();

	public abstract void setEntries(Vector paramVector);

	public abstract Vector getEntries();

	public abstract boolean isDetached();

	public abstract boolean isReady();

	public abstract void setReady(boolean paramBoolean);

	public abstract boolean isBound();

	public abstract ArrayList getList();

	public abstract boolean isOwnedBy(AppContext2 paramAppContext2);

	@Override
	public abstract void setLevel(int paramInt);

	@Override
	public abstract int getLevel();

	public abstract int getMatchCount(boolean paramBoolean);

	public abstract void setTracking(boolean paramBoolean);

	public abstract boolean isTracking();

	public abstract void setPriority(int paramInt);

	public abstract int getPriority();

	public abstract void setWeight(int paramInt);

	public abstract HashMap getMap();

	public abstract boolean isMapped();

	public abstract void setMapped(boolean paramBoolean);

	public abstract void attachObject(ISolidObject paramISolidObject);

	public abstract void detachObject(ISolidObject paramISolidObject);

	public abstract boolean isAttached();

	public abstract void detachAll();

	public abstract int getSize();

	public abstract void setSizes(long[] paramArrayOfLong);

	public abstract long[] getOffsets();

	public abstract String getPrefix();

	public abstract void setPrefix(String paramString);

	public abstract boolean hasPrefix();

	public abstract void setPrefixed(boolean paramBoolean);
}
