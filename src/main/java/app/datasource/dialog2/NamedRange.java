/*
 * Pairs a name with a CellAddress and persists the pair either on a record stream, with the
 * address fields first and the name after, or as a two-slot record in a SpreadsheetView. In that
 * record, slot 0 holds the address record's Integer index and slot 1 holds the name. index ties an
 * instance to its record, and release removes both records. qualified selects the form that
 * toString returns.
 */
package app.datasource.dialog2;

import app.dalsavia.RecordStream;
import app.chart.io.RecordReader;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.io.IOException;
import java.io.Serializable;

public class NamedRange implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String name;

	protected CellAddress ref;

	/**
	 * Record index in the view; 0 means the range has not been stored.
	 */
	private int index;

	boolean qualified;

	private int position;

	private boolean flagged;

	private int level;

	private boolean hidden;

	public NamedRange()
	{
		name = "";
	}

	public NamedRange(SpreadsheetView cw, int workbookIndex, int index)
	{
		this.index = index;

		Object[] ncell = cw.getDoorValues(workbookIndex, index);

		ref = new CellAddress(cw, workbookIndex, ((Integer) ncell[0])
				.intValue());

		this.name = (String) ncell[1];
	}

	public NamedRange(String name, CellAddress ref)
	{
		this.ref = ref;
		this.name = name;

	}

	public String getShortName()
	{
		// Drops everything up to the first dot: Sheet1.Total gives Total, and a name with no dot
		// is returned whole because indexOf gives -1.
		return this.name.substring(name.indexOf('.') + 1);
	}

	public String getName()
	{
		return this.name;
	}

	public String toString()
	{
		if (qualified)
			return name;
		else
			return name.substring(name.indexOf('.') + 1);
	}

	public void setQualified(boolean qualified)
	{
		this.qualified = qualified;
	}

	public boolean equals(Object o)
	{
		if (o instanceof NamedRange)
		{
			NamedRange range = (NamedRange) o;
			// Another NamedRange must match in both name and address; any other non-null object is
			// compared by its toString, so a plain String can match the name.
			return name.equals(range.getName())
					&& ref.equals(range.getRef());
		}
		else if (name != null && o != null)
		{
			return name.equals(o.toString());
		}
		return false;
	}

	public CellAddress getRef()
	{
		return ref;
	}

	public NamedRange read(RecordReader rr) throws IOException
	{
		this.ref = ((CellAddress) new CellAddress().read(rr));
		this.name = rr.readString();

		return this;
	}

	public void write(RecordStream rw) throws IOException
	{
		this.ref.write(rw);

		rw.writeString(this.name);
	}

	public int store(SpreadsheetView cw, int workbookIndex)
	{
		// The address is stored first, which may create its own record, so that slot 0 receives a
		// valid index.
		if (this.index > 0)
		{
			int refIx = this.ref.store(cw, workbookIndex);
			cw.setDoorValue(workbookIndex, index, 0,
					refIx);
			cw.setDoorValue(workbookIndex, index, 1,
					this.name);
		}
		else
		{
			Object[] range = new Object[2];

			range[0] = ref.store(cw, workbookIndex);
			range[1] = name;

			this.index = cw.indexOfDoorValue(workbookIndex, range);
		}

		return index;

	}

	public void release(DoorData doorData)
	{
		if (this.index > 0)
		{
			// The address record is removed first, then this one; afterwards name and ref are null
			// until read fills them again.
			ref.releaseIndex(doorData);
			ref = null;
			this.name = null;
			doorData.removeRange(index);
			index = 0;
		}

	}

	public static void clearIfEmpty(SpreadsheetView cw, int workbookIndex,
			int index)
	{
		Object[] cell = cw.getDoorValues(workbookIndex, index);

		// Does nothing unless slot 0 is an Integer; then the address record it points to is
		// removed before the record itself.
		if (cell == null || cell.length < 2)
			return;

		Object argIx = cell[0];

		if (!(argIx instanceof Integer))
			return;

		cw.removeRecord(workbookIndex, ((Integer) argIx).intValue());
		cw.removeRecord(workbookIndex, index);

	}

	public Object clone()
	{
		// The copy gets an address with a cleared index and its own index of 0, so storing it
		// creates new records; qualified, position and the other flags are not copied.
		return new NamedRange(this.name, (CellAddress) this.ref.clone());
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return hidden;
	}

}
