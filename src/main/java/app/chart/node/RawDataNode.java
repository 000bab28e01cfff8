/*
 * Leaf node holding an int, a flag and a byte payload read from a record. After layout it takes up
 * one offset through a marker from the parent's list. Its view stores the three values as
 * attributes of a leaf view node.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.doc.group.LeafNode;
import app.doc.util.EquationUtil;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.io.IOException;

public class RawDataNode extends BaseNode {
	public int value;
	public boolean flag;
	public byte[] payload;
	public OffsetMarker marker;

	@Override
	public int layout(Node2 parent, int offset) {
		super.layout(parent, offset);
		// If the parent has no marker list, no marker is made, and getStart and getEnd then throw.
		MarkerList markers = parent.getCharStyle();
		if(markers != null) {
			this.marker = markers.createMarker(offset);
		}

		return 1;
	}

	@Override
	public final int getStart() {
		if(this.marker == null) {
			throw new Error("getStartOffset before setParent");
		} else {
			return this.marker.offset;
		}
	}

	@Override
	public final int getEnd() {
		if(this.marker == null) {
			throw new Error("getEndOffset before setParent");
		} else {
			return this.marker.offset + 1;
		}
	}

	@Override
	public int getLength() {
		return 1;
	}

	@Override
	public int getType() {
		return 19;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public final Node2 read(AppContext2 context, RecordReader reader) throws IOException {
		this.value = reader.readInt();
		this.flag = reader.readBoolean();
		int length = reader.readInt();
		// Negative lengths are rejected before the array is allocated; zero gives an empty
		// payload.
		if(length < 0) {
			throw new IOException("Invalid payload length: " + length);
		}

		this.payload = new byte[length];

		for(int i = 0; i < this.payload.length; ++i) {
			// Each payload byte is stored in the stream as a full int and narrowed, so only its
			// low eight bits are kept.
			this.payload[i] = (byte) (reader.readInt());
		}

		return this;
	}

	@Override
	public ViewItem createView(DoorData door) {
		ShortPairBuffer buffer = EquationUtil.resolveAttrTable(door.getBinder().getContext(), door).getPairBuffer();
		buffer.putObject(97, this.payload, 536870970);
		buffer.putPair(-63, this.value);
		// The flag is stored as 1 for true and 0 for false.
		buffer.putPair(-62, this.flag?1:0);
		int attrIndex = buffer.flushTo(268435504, -1);
		LeafNode leaf = new LeafNode(door, 19, attrIndex);
		return leaf;
	}
}
