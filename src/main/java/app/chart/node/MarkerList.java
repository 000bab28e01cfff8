/*
 * Keeps offset markers sorted by offset in a growable array, with count giving the number of slots
 * in use. Removed markers stay in place until a full array triggers compaction. A new marker goes
 * in front of the first live marker at or after its offset.
 */
package app.chart.node;

public class MarkerList {
	private static final int DEFAULT_CAPACITY = 10;
	OffsetMarker[] markers = new OffsetMarker[10];
	int dirty;
	int count;

	final OffsetMarker createMarker(int offset) {
		OffsetMarker marker = new OffsetMarker(offset);
		// With live offsets 3 and 7 and a new offset of 5, the marker goes in at index 1, ahead of
		// 7.
		this.insertAt(marker, this.findInsertIndex(offset));
		return marker;
	}

	// First live marker at or after the offset, or the end of the list
	private final int findInsertIndex(int offset) {
		for(int i = 0; i < this.count; ++i) {
			if(!this.markers[i].removed && this.markers[i].offset >= offset) {
				return i;
			}
		}

		return this.count;
	}

	private final void insertAt(OffsetMarker marker, int index) {
		if(this.markers.length == this.count) {
			this.compact();
			if(this.markers.length == this.count) {
				OffsetMarker[] grown = new OffsetMarker[this.count + 10];
				// Growing by ten keeps the order: entries before index are copied as they are and
				// the rest move one slot right, which leaves index free.
				System.arraycopy(this.markers, 0, grown, 0, index);
				System.arraycopy(this.markers, index, grown, index + 1, this.count - index);
				this.markers = grown;
			} else {
				// Compaction moved entries down, so the old index may be out of date and is
				// searched for again.
				index = this.findInsertIndex(marker.offset);
				System.arraycopy(this.markers, index, this.markers, index + 1, this.count - index);
			}
		} else {
			System.arraycopy(this.markers, index, this.markers, index + 1, this.count - index);
		}

		this.markers[index] = marker;
		++this.count;
	}

	// Drops removed markers and moves the live ones down
	private final void compact() {
		int removedCount = 0;
		int oldCount = this.count;

		int i;
		for(i = 0; i < oldCount; ++i) {
			if(this.markers[i].removed) {
				++removedCount;
				--this.count;
				this.markers[i] = null;
			} else {
				this.markers[i - removedCount] = this.markers[i];
			}
		}

		for(i = this.count; i < oldCount; ++i) {
			this.markers[i] = null;
		}

		this.dirty = 0;
	}
}
