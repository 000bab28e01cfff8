/*
 * Container node read from a record as two style bytes and a list of child group nodes. Layout
 * places the children back to back from the given offset, and the node's range, length and offset
 * lookup all come from those children. The view stores the two bytes as attributes and wraps the
 * children's views in a document group node.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.doc.group.ContainerNode;
import app.doc.util.EquationUtil;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.io.IOException;

public class GroupNode extends AbstractNode {
	public GroupNode2[] children;
	public byte mode;
	public byte style;

	@Override
	public final int layout(Node2 parent, int offset) {
		this.parent = parent;
		this.level = parent.getDepth();
		int total = 0;

		for(int i = 0; i < this.children.length; ++i) {
			// Each child starts where the one before it ended: with child lengths 2 and 3 from
			// offset 5, the children start at 5 and 7 and the total is 5.
			total += this.children[i].layout(this, offset + total);
		}

		return total;
	}

	@Override
	public final int getType() {
		return 12;
	}

	@Override
	public final Node2 childAt(int index) {
		return this.children[index];
	}

	@Override
	public final int indexAt(int offset) {
		for(int i = 0; i < this.children.length; ++i) {
			// Ends are exclusive, so an offset equal to a child's end goes to the next child; -1
			// when no child covers the offset.
			if(this.children[i].getStart() <= offset && this.children[i].getEnd() > offset) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public final int getStart() {
		// Needs at least one child; an empty group throws here and in getEnd.
		return this.children[0].getStart();
	}

	@Override
	public final int getEnd() {
		return this.children[this.children.length - 1].getEnd();
	}

	@Override
	public final int getLength() {
		int length = 0;

		for(int i = 0; i < this.children.length; ++i) {
			length += this.children[i].getLength();
		}

		return length;
	}

	@Override
	public final Node2 read(AppContext2 context, RecordReader reader) throws IOException {
		this.mode = reader.readByte();
		this.style = reader.readByte();
		// This float is read only to stay in step with the stream and is thrown away.
		reader.readFloat();
		int count = reader.readInt();
		if(count < 0) {
			throw new IOException("Invalid child count: " + count);
		}

		this.children = new GroupNode2[count];

		for(int i = 0; i < count; ++i) {
			// Each child must read back as a GroupNode2, or the cast throws.
			this.children[i] = (GroupNode2)NodeReader.readNode(context, reader);
		}

		return this;
	}

	@Override
	public ViewItem createView(DoorData door) {
		ShortPairBuffer buffer = EquationUtil.resolveAttrTable(door.getBinder().getContext(), door).getPairBuffer();
		buffer.putPair(-93, this.mode);
		buffer.putPair(-94, this.style);
		int attrIndex = buffer.flushTo(268435504, -1);
		app.doc.group.GroupNode group = new app.doc.group.GroupNode(door, 12, attrIndex);
		ContainerNode[] views = new ContainerNode[this.children.length];

		for(int i = 0; i < this.children.length; ++i) {
			views[i] = (ContainerNode)this.childAt(i).createView(door);
		}

		group.setChildren(views);
		return group;
	}
}
