/*
 * Mutable offset shared by a node and the marker list that orders it.
 */
package app.chart.node;

public class OffsetMarker {
	int offset;
	boolean removed;

	public OffsetMarker(int offset) {
		this.offset = offset;
	}
}
