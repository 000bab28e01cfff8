/*
 * Holds seventeen ValueRange entries. The first eleven carry bounds, a unit code and a scale
 * factor, and the last six hold -1 in every field.
 */
package app.solid.content;

public class RangeTable
{
	/**
	 * Indexed 0 to 0x10; PathShape keeps one table as its format.
	 */
	public ValueRange[] ranges;
	
	public RangeTable()
	{
		if (this.ranges == null)
			this.ranges = new ValueRange[0x11];
		
		this.ranges[0] = new ValueRange(0, 12699, (byte) 2, 1000);
        this.ranges[1] = new ValueRange(0, 9649, (byte) 2, 1000);
        this.ranges[2] = new ValueRange(-0x3FF, 0x3FF, (byte) 2, 1000);
        this.ranges[3] = new ValueRange(0, 0x3FF, (byte) 0, 1);
        this.ranges[4] = new ValueRange(0, 0x3FF, (byte) 0, 1);
        this.ranges[5] = new ValueRange(0, 0x3FF, (byte) 0, 1);
        this.ranges[6] = new ValueRange(0, 0xE10, (byte) 3, 10);
        this.ranges[7] = new ValueRange(0, 0xE10, (byte) 3, 10);
        this.ranges[8] = new ValueRange(0, 0xE10, (byte) 3, 10);
        this.ranges[9] = new ValueRange(-900, 900, (byte) 3, 10);
        this.ranges[0xA] = new ValueRange(0, 0xE10, (byte) 3, 0xA);
        this.ranges[0xB] = new ValueRange(-1, -1, (byte) -1, -1);
        this.ranges[0xC] = new ValueRange(-1, -1, (byte) -1, -1);
        this.ranges[0xD] = new ValueRange(-1, -1, (byte) -1, -1);
        this.ranges[0xE] = new ValueRange(-1, -1, (byte) -1, -1);
        this.ranges[0xF] = new ValueRange(-1, -1, (byte) -1, -1);
        this.ranges[0x10] = new ValueRange(-1, -1, (byte) -1, -1);
	}

	/**
	 * Returns a new table built by the constructor, so it holds the default entries; changes made
	 * to this instance's ranges are not carried over.
	 */
	public RangeTable clone()
	{
		RangeTable dup = new RangeTable();
		return dup;
	}
}
