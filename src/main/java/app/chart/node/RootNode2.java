/*
 * Root of a node tree. It reads scales, five styles, five sizes and optional strings from a
 * record, then attaches one child and lays it out from offset 0. It reports depth 0 and start 0,
 * passes end, length and container access on to its child, and maps size codes 100 to 104 onto its
 * sizes array. Its view builds an equation object from the scales, the sizes times 100 and the
 * child's view. The static parse reuses one shared reader across calls.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.chart.model.ModelItem;
import app.doc.group.EquationObject;
import app.view2.ViewItem;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.io.IOException;
import java.util.ArrayList;

public class RootNode2 implements Node2, TreeAccess, Cloneable {
	public Node2 child;
	public MarkerList markers;
	AttributeSet2[] styles;
	public ModelItem model;
	/**
	 * Five default sizes; mapChar and createView pick them by position.
	 */
	int[] sizes = new int[]{180, 120, 70, 50, 120};
	public float scaleX = 1.0F;
	public float scaleY = 1.0F;
	public ArrayList extras;
	public static float baseScale;
	/**
	 * Static and reused by parse, so every parse call shares this one reader.
	 */
	public static LengthLimitedReader sharedReader;

	public RootNode2() {
		AttributeSet2[] defaults = LeaderResolver.collectStyles();
		// Only the first five defaults are kept, one for each style slot; readFrom may replace any
		// of them.
		this.styles = new AttributeSet2[]{defaults[0], defaults[1], defaults[2], defaults[3], defaults[4]};
	}

	@Override
	public final AttributeSet2 getStyle() {
		return null;
	}

	@Override
	public final int getEnd() {
		return this.child.getEnd();
	}

	@Override
	public final int getDepth() {
		return 0;
	}

	@Override
	public final int getType() {
		return -1;
	}

	@Override
	public final MarkerList getCharStyle() {
		return this.markers;
	}

	@Override
	public final int getStart() {
		return 0;
	}

	@Override
	public final TreeAccess asContainer() {
		return this.child.asContainer();
	}

	private void attach(Node2 node) {
		this.child = node;
		// A marker list is made only when the child is enabled; otherwise getCharStyle on this
		// root returns null and no markers are created against it.
		if(node.isEnabled()) {
			this.markers = new MarkerList();
		}

		byte start = 0;
		// Layout comes after the child is stored, and children ask this root for its depth and
		// marker list during layout.
		node.layout(this, start);
	}

	// A single paragraph-like node is attached directly, anything else gets wrapped
	public void setChildren(Node2[] nodes) {
		if(nodes.length == 1 && (nodes[0].getType() == 1 || nodes[0].getType() == 0)) {
			this.attach(nodes[0]);
		} else {
			this.attach(Config.create(nodes));
		}

	}

	@Override
	public int indexAt(int offset) {
		return this.child.getStart() <= offset && this.child.getEnd() > offset?0:-1;
	}

	@Override
	public Node2 childAt(int index) {
		return this.child;
	}

	@Override
	public final int layout(Node2 parent, int offset) {
		return 0;
	}

	@Override
	public final int getLength() {
		return this.child.getLength();
	}

	@Override
	public boolean isAtomic() {
		return this.child.isAtomic();
	}

	public RootNode2 readFrom(AppContext2 context, RecordReader in) throws IOException {
		// Two leading floats are read and thrown away to stay in step with the stream.
		in.readFloat();
		in.readFloat();
		this.scaleX = in.readFloat();
		this.scaleY = in.readFloat();

		for(int i = 0; i < this.styles.length; ++i) {
			// A true flag means the style is stored inline; otherwise the default for that slot
			// index is looked up.
			if(in.readBoolean()) {
				this.styles[i] = NodeReader.readAttributes(in);
			} else {
				this.styles[i] = LeaderResolver.getStyleByIndex((short) i);
			}
		}

		for(int i = 0; i < this.sizes.length; ++i) {
			this.sizes[i] = in.readShort();
		}

		int extraCount = in.readInt();
		// extras stays null when the count is zero or negative.
		if(extraCount > 0) {
			this.extras = new ArrayList();
			for(int i = 0; i < extraCount; ++i) {
				this.extras.add(in.readString());
			}
		}

		this.attach(NodeReader.readNode(context, in));
		return this;
	}

	public static Node2[] readChildren(AppContext2 context, RecordReader in) throws IOException {
		// These strings are read and dropped only to skip past them; only the child nodes are
		// returned.
		int extraCount = in.readInt();
		if(extraCount > 0) {
			for(int i = 0; i < extraCount; ++i) {
				ArrayList skipped = new ArrayList();
				skipped.add(in.readString());
			}
		}

		int childCount = in.readInt();
		if(childCount < 0) {
			throw new IOException("Invalid child count: " + childCount);
		}

		Node2[] nodes = new Node2[childCount];

		for(int i = 0; i < childCount; ++i) {
			nodes[i] = NodeReader.readNode(context, in);
		}

		return nodes;
	}

	@Override
	public short getAttr(short attr) {
		return attr;
	}

	@Override
	public short mapChar(short code) {
		// Code 100 and any unknown code give sizes[1], while 101 gives sizes[0], so the first two
		// slots are swapped compared with the code order.
		switch(code) {
		case 100:
			return (short)this.sizes[1];
		case 101:
			return (short)this.sizes[0];
		case 102:
			return (short)this.sizes[2];
		case 103:
			return (short)this.sizes[3];
		case 104:
			return (short)this.sizes[4];
		default:
			return (short)this.sizes[1];
		}
	}

	public void setModel(ModelItem model) {
		this.model = model;
	}

	public ModelItem getModel() {
		return this.model;
	}

	public static final Node2[] parse(AppContext2 context, byte[] bytes, int offset, int length) throws IOException {
		// The first call creates the reader; later calls reset it and then give it the new input.
		if(sharedReader == null) {
			sharedReader = new LengthLimitedReader(context);
		} else {
			sharedReader.reset();
		}

		sharedReader.setInput(bytes, offset, length);
		return StyleReader.readChildren(context, sharedReader);
	}

	@Override
	public Node2 getParent() {
		return null;
	}

	public AttributeSet2 getStyleAt(int index) {
		return this.styles[index];
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public Node2 read(AppContext2 context, RecordReader in) throws IOException {
		return null;
	}

	@Override
	public ViewItem createView(DoorData door) {
		EquationObject equation = new EquationObject(door);
		ViewItem[] views = new ViewItem[]{this.childAt(0).createView(door)};
		AttrTable table = door.getBinder().getAttrTable();
		ShortPairBuffer buffer = table.getPairBuffer();
		buffer.putFloat(-102, this.scaleX);
		buffer.putFloat(-101, this.scaleY);
		int attrIndex = buffer.flushTo(268435504, equation.getAttrIndex());
		int size = door.size();
		equation.init(table, attrIndex, size, size);
		// Each size is multiplied by 100 in integer arithmetic, so 180 becomes 18000; sizes[1]
		// comes first here, as in mapChar's default.
		equation.setSizes(new int[]{this.sizes[1] * 1000 / 10, this.sizes[0] * 1000 / 10, this.sizes[2] * 1000 / 10, this.sizes[3] * 1000 / 10, this.sizes[4] * 1000 / 10});
		equation.setContent(views);
		return equation;
	}
}
