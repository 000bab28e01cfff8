/*
 * Holds one cell run (row, start column, span and a payload object) and serializes it as three
 * ints followed by the payload, which DocObjectCodec.instance writes. readFrom reads the fields
 * back in the same order, so the two methods must change together. The only lookup that does
 * anything fetches door data by row from the AppContext2 passed to the constructor.
 */
package app.dalsavia;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.io.IOException;

class CellRecord2 implements RecordItem
{
	protected int row;
	protected int column;
	protected int span;
	protected Object value;

	private AppContext2 sheet;

	protected CellRecord2(AppContext2 sheet)
	{
		this.sheet = sheet;
	}

	public void setValues(int row, int begin, int end, Object value)
	{
		this.row = row;
		this.column = begin;
		// end is stored as given, not turned into a length: setValues(3, 5, 9, v) leaves span at
		// 9.
		span = end;
		this.value = value;
	}

	@Override
	public void readTail(RecordStream stream) throws IOException
	{
	}

	@Override
	public void writeTo(RecordStream stream) throws IOException
	{
		stream.writeInt(row);
		stream.writeInt(column);
		stream.writeInt(span);
		DocObjectCodec.instance.save(value, stream, this);
	}

	@Override
	public RecordItem readFrom(RecordStream stream) throws IOException
	{
		row = stream.readInt();
		column = stream.readInt();
		span = stream.readInt();
		value = DocObjectCodec.instance.read(stream, this);
		return this;
	}

	@Override
	public RecordItem readRange(RecordStream stream, SheetModel2 sheetModule, int row, int column) throws IOException
	{
		return null;
	}

	@Override
	public RecordItem readRangeAt(RecordStream stream, SheetModel2 sheetModule, int row, int column) throws IOException
	{
		return null;
	}

	@Override
	public RecordItem readCellRange(RecordStream stream, SheetModel2 sheetModule, int offset) throws IOException
	{
		return null;
	}

	/**
	 * The RecordItem accessors return the stored coordinates: flags is the row, type is the column
	 * and count is the span.
	 */
	@Override
	public int getFlags()
	{
		return row;
	}

	@Override
	public int getType()
	{
		return column;
	}

	@Override
	public int getCount()
	{
		return span;
	}

	@Override
	public void readIndexed(RecordStream stream, int direction) throws IOException
	{
	}

	/** 按本记录的行获取数据 */
	@Override
	public DoorData lookupStyle(Document2 document)
	{
		return sheet.getDoorTable().getDoorData(row);
	}

	/** 按指定行获取数据 */
	@Override
	public DoorData lookupStyleAt(Document2 document, int row)
	{
		return null;
	}

	@Override
	public void readEnd(RecordStream stream) throws IOException
	{
	}
}
