/*
 * Container of up to six optional group-node children, with null slots for missing entries.
 * Present flags and codes are read first, and the flags decide which slots hold a node. Layout,
 * offset lookup, start, end and length all skip null slots. The view stores the flags as bytes and
 * the codes as attributes of a document group node and leaves missing child views null.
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

public class SparseGroupNode extends AbstractNode {
	public GroupNode2[] children;
	/**
	 * Six slots; read uses present[i] to decide whether child slot i holds a node.
	 */
	public boolean[] present = new boolean[6];
	public byte[] codes = new byte[6];
	public float spacing = 4.0F;
	public float edgeLength = 15.0F;
	public float edgeHeight;

	public SparseGroupNode() {
		// The angle is pi/6, that is 30 degrees, so edgeHeight is cos(30°) times 15, about 12.99.
		double angle = 0.5235987755982988D;
		this.edgeHeight = (float)(Math.cos(angle) * 15.0D);
	}

	@Override
	public int layout(Node2 parent, int offset) {
		this.parent = parent;
		this.level = parent.getDepth();
		int total = 0;

		for(int i = 0; i < this.children.length; ++i) {
			if(this.children[i] != null) {
				// Null slots take no offsets, so the present children sit next to each other: with
				// lengths 2 and 3 in slots 0 and 3, laid out from offset 0, they start at 0 and 2.
				total += this.children[i].layout(this, offset + total);
				this.children[i].depth = this.level + 1;
			}
		}

		return total;
	}

	public GroupNode2[] getChildren() {
		return this.children;
	}

	@Override
	public int getType() {
		return 18;
	}

	@Override
	public Node2 childAt(int index) {
		return this.children[index];
	}

	@Override
	public int indexAt(int offset) {
		for(int i = 0; i < this.children.length; ++i) {
			if(this.children[i] != null && this.children[i].getStart() <= offset && this.children[i].getEnd() > offset) {
				return i;
			}
		}

		return -1;
	}

	// Index of the first present child at or after the given index, or -1
	public int nextPresentIndex(int from) {
		for(int i = from; i < this.children.length; ++i) {
			if(this.children[i] != null) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getStart() {
		int first = this.nextPresentIndex(0);
		// When every slot is empty, start and end are -1 and length is 0.
		return first != -1?this.children[first].getStart():-1;
	}

	@Override
	public int getEnd() {
		for(int i = this.children.length - 1; i >= 0; --i) {
			if(this.children[i] != null) {
				return this.children[i].getEnd();
			}
		}

		return -1;
	}

	@Override
	public int getLength() {
		int length = 0;

		for(int i = 0; i < this.children.length; ++i) {
			length += this.children[i] != null?this.children[i].getLength():0;
		}

		return length;
	}

	@Override
	public final Node2 read(AppContext2 context, RecordReader reader) throws IOException {
		int i;
		// Exactly six flags and six codes are read whatever the child count is.
		for(i = 0; i < this.present.length; ++i) {
			this.present[i] = reader.readBoolean();
		}

		for(i = 0; i < this.codes.length; ++i) {
			// Each code is stored as an int and narrowed to a byte.
			this.codes[i] = (byte) (reader.readInt());
		}

		int count = reader.readInt();
		// The count may not exceed the six present flags, because slot i uses present[i].
		if(count < 0 || count > this.present.length) {
			throw new IOException("Invalid child count: " + count);
		}

		Node2[] nodes = new Node2[count];

		for(int index = 0; index < count; ++index) {
			// Missing slots read nothing from the stream and stay null.
			nodes[index] = this.present[index]?(GroupNode2)NodeReader.readNode(context, reader):null;
		}

		this.assignChildren(nodes);
		return this;
	}

	private void assignChildren(Node2[] nodes) {
		if(nodes != null) {
			this.children = new GroupNode2[nodes.length];
			System.arraycopy(nodes, 0, this.children, 0, nodes.length);
		}

	}

	@Override
	public ViewItem createView(DoorData door) {
		ShortPairBuffer buffer = EquationUtil.resolveAttrTable(door.getBinder().getContext(), door).getPairBuffer();
		byte[] flags = new byte[this.present.length];

		for(int i = 0; i < this.present.length; ++i) {
			if(this.present[i]) {
				flags[i] = 1;
			} else {
				flags[i] = 0;
			}
		}

		buffer.putObject(95, flags, 536870970);
		buffer.putObject(96, this.codes, 536870970);
		int attrIndex = buffer.flushTo(268435504, -1);
		GroupNode group = new GroupNode(door, 18, attrIndex);
		ContainerNode[] views = new ContainerNode[this.children.length];

		for(int i = 0; i < this.children.length; ++i) {
			GroupNode2 child = (GroupNode2)this.childAt(i);
			// Null views stay in the array for missing slots, so positions still line up with the
			// flags.
			if(child != null) {
				views[i] = (ContainerNode)child.createView(door);
			}
		}

		group.setChildren(views);
		return group;
	}
}
