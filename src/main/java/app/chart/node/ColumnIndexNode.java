/*
 * Leaf node holding a list of model items read from a record. Once laid out it takes up one
 * offset, tracked by a marker from the parent's marker list. Its view converts each item to a
 * column number and builds a column index view from those numbers.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.chart.model.ModelConverter;
import app.chart.model.ModelItem;
import app.doc.group.ColumnIndexView;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.io.IOException;

public class ColumnIndexNode extends BaseNode implements Cloneable {
	public ModelItem[] items;
	protected OffsetMarker marker;

	@Override
	public Node2 read(AppContext2 context, RecordReader reader) throws IOException {
		// A false flag means no node is stored: null is returned and nothing more is read.
		boolean present = reader.readBoolean();
		if(!present) {
			return null;
		} else {
			int count = reader.readInt();
			if(count < 0) {
				throw new IOException("Invalid item count: " + count);
			}

			ModelItem[] read = new ModelItem[count];

			for(int i = 0; i < count; ++i) {
				// Each item reads itself from the same reader, so the items use the stream in
				// order.
				read[i] = new ModelItem().read(context, reader, -1);
			}

			this.items = read;
			return this;
		}
	}

	public int getLineIndex() {
		return 0;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public final int getStart() {
		if(this.marker == null) {
			// marker is set only by layout, and only when the parent has a marker list; until then
			// start and end throw.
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
	public int layout(Node2 parent, int offset) {
		super.layout(parent, offset);
		MarkerList markers = parent.getCharStyle();
		if(markers != null) {
			this.marker = markers.createMarker(offset);
		}

		return 1;
	}

	@Override
	public ViewItem createView(DoorData door) {
		int[] columns = new int[this.items.length];
		// The converter's active flag is switched on only for the conversion loop and switched off
		// once the view exists.
		ModelConverter.active = true;

		for(int i = 0; i < this.items.length; ++i) {
			// Each item is converted with argument 49 and only its column number is kept, so
			// columns follow the order of items.
			columns[i] = ModelConverter.convert(door, this.items[i], 49).getColumnNumber();
		}

		ColumnIndexView view = new ColumnIndexView(door, columns);
		ModelConverter.active = false;
		return view;
	}
}
