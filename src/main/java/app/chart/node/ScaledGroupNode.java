/*
 * Container of group nodes with a count, width, step and base. The constructor makes count + 1
 * empty children and gives each a level equal to step times (i + 1) plus base. Layout places the
 * children back to back and puts each one a depth below this node. Reading a record replaces the
 * children with those read, and the view stores count and width as attributes of a document group
 * node that holds the children's views.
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

public class ScaledGroupNode extends AbstractNode {
	private int count;
	private float width;
	private float step;
	private float base;
	private float[] levels;
	private GroupNode2[] items;

	public ScaledGroupNode(int count, float width, float step, float base) {
		this.count = count;
		this.width = width;
		this.step = step;
		this.base = base;
		this.items = new GroupNode2[count + 1];
		this.levels = new float[count + 1];

		for(int i = 0; i < count + 1; ++i) {
			// With step 2, base 10 and count 2, the levels are 12, 14 and 16.
			this.levels[i] = step * (float)(i + 1) + base;
			this.items[i] = new GroupNode2();
		}

	}

	ScaledGroupNode() {
		// Even this form makes one empty child, because the arrays have count + 1 slots.
		this(0, 0.0F, 0.0F, 0.0F);
	}

	@Override
	public int layout(Node2 parent, int offset) {
		this.parent = parent;
		this.level = parent.getDepth();
		int total = 0;

		for(int i = 0; i < this.items.length; ++i) {
			total += this.items[i].layout(this, offset + total);
			// Each child's depth is one below this node's level and is set after that child's
			// layout call returns.
			this.items[i].depth = this.level + 1;
		}

		return total;
	}

	public static final ScaledGroupNode create(int count, float width, float step, float base) {
		return new ScaledGroupNode(count, width, step, base);
	}

	public int getCount() {
		return this.count;
	}

	public float getWidth() {
		return this.width;
	}

	public float getLevel(int index) {
		return this.levels[index];
	}

	public GroupNode2[] getItems() {
		return this.items;
	}

	public float getBase() {
		return this.base;
	}

	public float getStep() {
		return this.step;
	}

	@Override
	public int getType() {
		return 6;
	}

	public int getAnchor() {
		return 0;
	}

	@Override
	public Node2 childAt(int index) {
		return this.items[index];
	}

	@Override
	public int indexAt(int offset) {
		// End offsets are exclusive; -1 when no child covers the offset.
		for(int i = 0; i < this.items.length; ++i) {
			if(this.items[i].getStart() <= offset && this.items[i].getEnd() > offset) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getStart() {
		// Needs at least one child; if a record held zero children, this and getEnd throw.
		return this.items[0].getStart();
	}

	@Override
	public int getEnd() {
		return this.items[this.items.length - 1].getEnd();
	}

	@Override
	public int getLength() {
		int length = 0;

		for(int i = 0; i < this.items.length; ++i) {
			length += this.items[i].getLength();
		}

		return length;
	}

	@Override
	public final Node2 read(AppContext2 context, RecordReader reader) throws IOException {
		// read replaces count, width and step but leaves base and levels as the constructor set
		// them.
		this.count = reader.readInt();
		this.width = reader.readFloat();
		this.step = reader.readFloat();
		int childCount = reader.readInt();
		if(childCount < 0) {
			throw new IOException("Invalid child count: " + childCount);
		}

		Node2[] nodes = new Node2[childCount];

		for(int i = 0; i < childCount; ++i) {
			// Each child must be a GroupNode2 or the cast throws.
			nodes[i] = (GroupNode2)NodeReader.readNode(context, reader);
		}

		this.setItems(nodes);
		return this;
	}

	private void setItems(Node2[] nodes) {
		if(nodes != null) {
			// A new array is used, so the length of items follows the number of children read
			// rather than count + 1; a null argument keeps the current items.
			this.items = new GroupNode2[nodes.length];
			System.arraycopy(nodes, 0, this.items, 0, nodes.length);
		}

	}

	@Override
	public ViewItem createView(DoorData door) {
		ShortPairBuffer buffer = EquationUtil.resolveAttrTable(door.getBinder().getContext(), door).getPairBuffer();
		buffer.putPair(-80, this.count);
		buffer.putFloat(-79, this.width);
		int attrIndex = buffer.flushTo(268435504, -1);
		GroupNode group = new GroupNode(door, 6, attrIndex);
		ContainerNode[] views = new ContainerNode[this.items.length];

		for(int i = 0; i < this.items.length; ++i) {
			views[i] = (ContainerNode)this.childAt(i).createView(door);
		}

		group.setChildren(views);
		return group;
	}
}
