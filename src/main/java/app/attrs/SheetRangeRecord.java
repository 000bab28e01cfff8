/*
 * Serializable record of a sheet range: start and end positions, an int[][] of item references, a
 * kind and a state, plus the sheet index, book index and name read from the sheet at construction.
 * owner and cachedId are transient, so after deserialization owner must be set again, through
 * setOwner or fireEvent 0 or 1, before createItems can run. createItems rebuilds TextRun items by
 * reading each referenced item from the owner's data and copying it into a sheet's document.
 * callEvent gives numeric event ids read access to the fields.
 */
package app.attrs;

import app.dispatch.Handler2;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;

import java.io.Serializable;

public class SheetRangeRecord implements Serializable, Handler2 {
	/**
	 * Each row is read as [0] fetch type, [2] data index in the owner, [3] and [4] fetch
	 * parameters.
	 */
	private int[][] records;

	private long startPos;
	private long endPos;

	/**
	 * Field initializers do not run on deserialization, so a deserialized record reads 0 here, not
	 * -1.
	 */
	private transient long cachedId = -1;
	private short kind;
	private transient Document2 owner;
	private int state;

	private int sheetId;
	private int bookId;
	private String name;

	public SheetRangeRecord(short kind, Document2 owner, DocumentModel sheet) {
		this.owner = owner;
		this.kind = kind;
		this.sheetId = sheet.getDocument().getIndex();
		this.bookId = sheet.getBookData().getIndex();
		this.name = sheet.getDocument().getParent().getName();
		this.state = 0;
	}

	/**
	 * Types 0 and 1 both read a value by two parameters, type 2 reads a row by the first, and any
	 * other type gives null.
	 */
	private Object fetchItem(int sheetId, int type, int param2, int param3) {
		DoorData item = this.owner.getDataAt(sheetId);
		switch (type) {
		case 0:
			return item.getValue(param2, param3);
		case 1:
			return item.getValue(param2, param3);
		case 2:
			return item.getRow(param2);
		default:
			return null;
		}
	}

	public TextRun[] createItems(DocumentModel sheet, int[][] records) {
		// Null or empty input gives null, not an empty array.
		if (records == null || records.length == 0) {
			return null;
		}
		int length = records.length;
		TextRun[] results = new TextRun[length];
		DoorData data = sheet.getDocument();
		Document2 doc = getOwner();
		for (int i = 0; i < length; i++) {
			results[i] = (TextRun) fetchItem(records[i][2], records[i][0], records[i][3], records[i][4]);
			// The fetched item is replaced by its copy, taken from the owner's data at the
			// record's index into the sheet's document.
			results[i] = (TextRun) DoorsUtil.copyObject(results[i], doc.getDataAt(records[i][2]), -1, data, -1, 536870912);
		}
		return results;
	}

	/*--------------------------- getters and setters ---------------------------*/

	public long getStartPos() {
		return this.startPos;
	}

	public final int[][] getRecords() {
		return records;
	}

	public void setRecords(int[][] records) {
		this.records = records;
	}

	/**
	 * Same field as getStartPos; event ids 33 and 46 both end up here.
	 */
	public long getStart() {
		return this.startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return this.endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public long getCachedId() {
		return this.cachedId;
	}

	public void setCachedId(long cachedId) {
		this.cachedId = cachedId;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public short getKind() {
		return this.kind;
	}

	public void setKind(short kind) {
		this.kind = kind;
	}

	public Document2 getOwner() {
		return this.owner;
	}

	public void setOwner(Document2 owner) {
		this.owner = owner;
	}

	public int[][] getRecordsCopy() {
		// The outer array is cloned but the rows are shared, so writing into a row changes this
		// record.
		return (int[][]) ((this.records == null) ? null : this.records.clone());
	}

	public int getSheetId() {
		return this.sheetId;
	}

	public int getBookId() {
		return this.bookId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/*--------------------------- handler ---------------------------*/

	@Override
	public void fireEvent(int eventId, Object... args) {
		// Events 0 and 1 both replace the owner; all other ids are ignored.
		switch (eventId) {
		case 0:
		case 1:
			setOwner((Document2) args[0]);
			return;
		}
	}

	@Override
	public Object callEvent(int eventId, Object... args) {
		// Any id not listed returns null.
		switch (eventId) {
		case 30:
			return getOwner();
		case 31:
			return getName();
		case 32:
			return getSheetId();
		case 33:
			return getStartPos();
		case 37:
			return getRecordsCopy();
		case 40:
			return getState();
		case 42:
			return getBookId();
		case 46:
			return getStart();
		case 47:
			return createItems((DocumentModel) args[0], (int[][]) args[1]);
		}
		return null;
	}

	@Override
	public boolean isEventEnabled(int eventId) {
		switch (eventId) {
		}
		// The switch has no cases, so every id reports false.
		return false;
	}

	@Override
	public int getEventCount() {
		return 1;
	}
}
