/*
 * Holds a name reference, quoted on construction, with optional sheet, workbook and scope. It is
 * saved either as four strings on a record stream or as a four-slot record in a SpreadsheetView,
 * both in the order sheet, workbook, scope, text. refIndex ties an instance to its view record:
 * store creates or overwrites that record, releaseIndex removes it, and clone clears it.
 */
package app.datasource.dialog2;

import app.dalsavia.RecordStream;
import app.chart.io.RecordReader;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.io.IOException;
import java.io.Serializable;

public class CellAddress implements Serializable, Anchored
{
	private static final long serialVersionUID = 1L;

	private String scope;
	private String text;
	private String sheet;
	private String workbook;
	/**
	 * Index of this address's record in the view; 0 means no record has been stored yet.
	 */
	private int refIndex;

	CellAddress()
	{
		text = "";

	}

	public CellAddress(String text)
	{
		// Adds double quotes only when neither end is already a quote: abc becomes "abc", while
		// "abc is kept as is; null or empty text is kept unchanged.
		if (text != null && text.length() > 0 && text.charAt(0) != '"'
				&& text.charAt(text.length() - 1) != '"')
			this.text = '"' + text + '"';
		else
			this.text = text;

	}

	CellAddress(String scope, String text, String sheet, String doc)
	{
		this.scope = scope;

		if (text != null && text.length() > 0 && text.charAt(0) != '"'
				&& text.charAt(text.length() - 1) != '"')
			this.text = '"' + text + '"';
		else
			this.text = text;

		this.sheet = sheet;
		this.workbook = doc;

	}

	CellAddress(String sheet, String name)
	{
		if (name != null && name.length() > 0 && name.charAt(0) != '"'
				&& name.charAt(name.length() - 1) != '"')
			name = '"' + name + '"';

		this.text = name;
		this.sheet = sheet;
	}

	public CellAddress(SpreadsheetView cw, int workbookIndex, int index)
	{
		refIndex = index;
		// Slots 0 to 3 are sheet, workbook, scope and text.
		Object[] refs = cw.getDoorValues(workbookIndex,
				index);
		sheet = (String) refs[0];
		workbook = (String) refs[1];
		scope = (String) refs[2];
		text = (String) refs[3];
	}

	public String qualifiedName()
	{
		// A null or blank sheet leaves the bare text; otherwise sheet S and text "A" give S."A".
		if (sheet != null && !sheet.trim().equals(""))
			return sheet + "." + this.text;
		else
			return text;
	}

	public String toString()
	{
		return this.text;
	}

	String getScope()
	{
		return this.scope;
	}

	String getText()
	{
		return this.text;
	}

	String getSheet()
	{
		return this.sheet;
	}

	public boolean equals(Object o)
	{
		// Casts without a type check, so o must be a CellAddress; workbook and scope play no part
		// in the comparison.
		CellAddress ref = (CellAddress) o;
		return this.qualifiedName().equals(ref.qualifiedName());
	}

	public CellAddress read(RecordReader rr) throws IOException
	{
		this.sheet = rr.readString();
		this.workbook = rr.readString();
		this.scope = rr.readString();
		this.text = rr.readString();

		return this;
	}

	public void write(RecordStream rw) throws IOException
	{
		rw.writeString(this.sheet);
		rw.writeString(this.workbook);
		rw.writeString(this.scope);
		rw.writeString(this.text);
	}

	public int store(SpreadsheetView cw, int workbookIndex)
	{
		// A positive index means the record exists and is overwritten in place; otherwise a new
		// record is registered and its index is kept.
		if (refIndex > 0)
		{

			cw.setDoorValue(workbookIndex, refIndex, 0, sheet);
			cw.setDoorValue(workbookIndex, refIndex, 1, workbook);
			cw.setDoorValue(workbookIndex, refIndex, 2, scope);
			cw.setDoorValue(workbookIndex, refIndex, 3, text);
		}
		else
		{
			Object[] cells = new Object[4];
			cells[0] = sheet;
			cells[1] = workbook;
			cells[2] = scope;
			cells[3] = text;

			refIndex = cw.indexOfDoorValue(workbookIndex, cells);
		}

		return refIndex;

	}

	public void releaseIndex(DoorData doorData)
	{
		if (refIndex > 0)
		{
			doorData.removeRange(refIndex);
			refIndex = 0;
		}
	}

	public Object clone()
	{
		try
		{
			CellAddress na = (CellAddress) super.clone();
			// A copy sharing the index would let releasing one remove the other's record.
			na.refIndex = 0;
			return na;
		}
		catch (CloneNotSupportedException e)
		{
			return this;
		}
	}
}
