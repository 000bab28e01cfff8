/*
 * A table node whose cells are GroupNode2 groups held in one flat array of rowCount * columnCount
 * entries. read loads the header, the two size arrays and the cells from a stream. layout places
 * the cells back to back from the given offset. createView stores the table properties as
 * attributes and renders each cell as a child view. getStart and getEnd read the first and last
 * cell, so they need at least one cell.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.doc.group.ContainerNode;
import app.doc.group.GroupNode;
import app.doc.util.EquationUtil;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.io.IOException;

public class TableNode extends AbstractNode
{
	public byte rowCount, columnCount;
	public GroupNode2[] cells;
	public boolean hasBorder, hasHeader;
	public byte alignment;
	public byte spacing;
	public byte[] columnWidths;
	public byte[] rowHeights;
	public byte borderStyle = -1;

	public final int layout(Node2 parent, int offset)
	{
		this.parent = parent;
		// level takes the parent's depth unchanged.
		level = parent.getDepth();

		int totalLength = 0;

		for(int i = 0; i < cells.length; i++)
		{
			// Example: cells of lengths 4, 0 and 2 at offset 10 are laid out at 10, 14 and 14, and
			// layout returns 6.
			totalLength += cells[ i ].layout(this, offset + totalLength);
		}
		return totalLength;
	}

	public final int getType()
	{
		return 14;
	}

	public final Node2 childAt(int index)
	{
		return cells[ index ];
	}

	public final int indexAt(int docpos)
	{
		for(int i = 0; i < cells.length; i++)
		{
			if(cells[ i ].getStart() <= docpos && cells[ i ].getEnd() > docpos)
				return i;
		}

		// Returns -1 when no cell covers the position.
		return -1;
	}

	public final int getStart()
	{
		return cells[ 0 ].getStart();
	}

	public final int getEnd()
	{
		return cells[ cells.length - 1 ].getEnd();
	}

	public final int getLength()
	{
		int len = 0;

		for(int i = 0; i < cells.length; i++)
		{
			len += cells[ i ].getLength();
		}
		return len;
	}

	public final Node2 read(AppContext2 appc, RecordReader reader)
		throws IOException
	{
		rowCount = (byte)reader.readByte();
		columnCount = (byte)reader.readByte();
		hasBorder = reader.readBoolean();
		hasHeader = reader.readBoolean();
		alignment = (byte)reader.readByte();
		spacing = (byte)reader.readByte();

		// Counts are signed bytes, so values above 127 read as negative and are rejected.
		if(rowCount < 0 || columnCount < 0)
			throw new IOException("Invalid table size: " + rowCount + "x" + columnCount);

		// columnWidths gets rowCount + 1 entries and rowHeights gets columnCount + 1, read in that
		// order before the border byte.
		columnWidths = new byte[ rowCount + 1 ];

		for(int i = 0; i < rowCount + 1; i++)
			columnWidths[ i ] = (byte)reader.readByte();
		rowHeights = new byte[ columnCount + 1 ];

		for(int i = 0; i < columnCount + 1; i++)
			rowHeights[ i ] = (byte)reader.readByte();
		borderStyle = (byte)reader.readByte();

		// Example: 2 rows and 3 columns read 6 cells, and each must be a GroupNode2 or the cast
		// fails.
		cells = new GroupNode2[ rowCount * columnCount ];

		for(int i = 0; i < cells.length; i++)
			cells[ i ] = (GroupNode2)NodeReader.readNode(appc, reader);
		return this;
	}
	public ViewItem createView(DoorData ve)
	{
		AppContext2 appc = ve.getBinder().getApp();

		ShortPairBuffer buf = EquationUtil.resolveAttrTable(appc,ve).getPairBuffer();

		buf.putPair(-88, rowCount);
		buf.putPair(-87, columnCount);
		buf.putPair(-86, hasBorder ? 1 : 0);
		buf.putPair(-85, hasHeader ? 1 : 0);
		buf.putPair(-83, spacing);
		buf.putPair(-84, alignment);
		buf.putPair(-82, borderStyle);
		// The two size arrays are stored as objects rather than as value pairs.
		buf.putObject(91, columnWidths, 536870970);
		buf.putObject(92, rowHeights, 536870970);
		int attrId = buf.flushTo(268435504,-1);

		GroupNode vi = new GroupNode(ve,14,attrId);

//	 	孩子节点
		ContainerNode[] ch = new ContainerNode[cells.length];

		for(int i = 0; i < ch.length; i++)
			ch[ i ] = (ContainerNode)childAt(i).createView(ve);
		vi.setChildren(ch);
		return vi;
	}
}
