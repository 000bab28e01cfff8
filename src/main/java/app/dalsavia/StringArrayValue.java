/*
 * Holds an array of strings as the record item the stream reads for tag 6, stored as an int count
 * followed by that many strings. Beyond the constructors and getItems, only readFrom and writeTo
 * do work; the other interface methods return null, -1 or nothing.
 */
package app.dalsavia;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StringArrayValue implements RecordItem {
	private String[] items;

	public StringArrayValue() {
	}

	public StringArrayValue(String[] items) {
		this.items = items;
	}

	public String[] getItems() {
		return items;
	}

	@Override
	public RecordItem readFrom(RecordStream stream) throws IOException {
		// A negative count is read as an empty array rather than failing.
		int count = stream.readInt();
		if (count < 0) {
			count = 0;
		}

		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(stream.readString());
		}
		// The decoded array is kept here and also wrapped in a new item, so the reused reader and
		// the returned item share one array.
		items = list.toArray(new String[list.size()]);

		return new StringArrayValue(items);
	}

	@Override
	public void writeTo(RecordStream stream) throws IOException {
		// items must be set by the constructor or readFrom before writing.
		int count = items.length;
		stream.writeInt(count);
		for (int i = 0; i < count; i++) {
			stream.writeString(items[i]);
		}
	}

	@Override
	public RecordItem readCellRange(RecordStream stream, SheetModel2 sheet, int model) throws IOException {
		return null;
	}

	@Override
	public void readTail(RecordStream stream) throws IOException {
	}

	@Override
	public RecordItem readRange(RecordStream stream, SheetModel2 sheet, int index, int model) throws IOException {
		return null;
	}

	@Override
	public RecordItem readRangeAt(RecordStream stream, SheetModel2 sheet, int index, int model) throws IOException {
		return null;
	}

	@Override
	public void readEnd(RecordStream stream) throws IOException {
	}

	@Override
	public DoorData lookupStyle(Document2 doc) {
		return null;
	}

	@Override
	public int getType() {
		return -1;
	}

	@Override
	public int getCount() {
		return -1;
	}

	@Override
	public int getFlags() {
		return -1;
	}

	@Override
	public void readIndexed(RecordStream stream, int index) throws IOException {
	}

	@Override
	public DoorData lookupStyleAt(Document2 doc, int index) {
		return null;
	}

}
