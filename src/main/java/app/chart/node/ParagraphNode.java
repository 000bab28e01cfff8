/*
 * A paragraph made of line groups read from a stream. Layout places the lines one after another,
 * the paragraph's span runs from its first line to its last, and createView builds a group view
 * with one child view per line.
 */
package app.chart.node;

import app.doc.group.ContainerNode;
import app.doc.group.GroupNode;
import app.chart.io.RecordReader;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParagraphNode extends AbstractNode {

	public GroupNode2[] lines;

	@Override
	public final int layout(Node2 parent, int pos) {
		this.parent = parent;
		this.level = parent.getDepth();

		int advance = 0;
		// Each line starts where the previous one ended, so lines of lengths 3 and 2 laid out at
		// 10 start at 10 and 13, and 5 is returned.
		for (int i = 0; i < lines.length; i++) {
			advance += lines[i].layout(this, pos + advance);
		}
		return advance;
	}

	@Override
	public final int getType() {
		return 16;
	}

	@Override
	public final Node2 childAt(int index) {
		return lines[index];
	}

	@Override
	public final int indexAt(int offset) {
		// Each line covers a half-open range, and -1 is returned when no line holds the offset.
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].getStart() <= offset && lines[i].getEnd() > offset) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public final int getStart() {
		// At least one line is needed; an empty array throws here and in getEnd.
		return lines[0].getStart();
	}

	@Override
	public final int getEnd() {
		return lines[lines.length - 1].getEnd();
	}

	@Override
	public final int getLength() {
		int total = 0;
		for (int i = 0; i < lines.length; i++) {
			total += lines[i].getLength();
		}
		return total;
	}

	@Override
	public final Node2 read(AppContext2 app, RecordReader in) throws IOException {

		int count = in.readInt();
		if (count < 0) {
			throw new IOException("Invalid line count: " + count);
		}

		// Capacity is capped at 16 so a large count read from the stream does not preallocate;
		// each node read must be a GroupNode2, or the cast fails.
		List<GroupNode2> read = new ArrayList<GroupNode2>(Math.min(count, 16));
		for (int i = 0; i < count; i++) {
			read.add((GroupNode2) NodeReader.readNode(app, in));
		}
		lines = read.toArray(new GroupNode2[0]);

		return this;
	}

	@Override
	public ViewItem createView(DoorData doc) {
		GroupNode gn = new GroupNode(doc, 16);
		ContainerNode[] nodes = new ContainerNode[lines.length];
		for (int i = 0; i < lines.length; i++) {
			ContainerNode item = (ContainerNode) childAt(i).createView(doc);
			nodes[i] = item;
		}
		gn.setChildren(nodes);
		return gn;

	}
}
