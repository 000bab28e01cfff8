/*
 * A span with a start, a position, an item list and attributes. Spans sort by position through
 * compareTo, reset clears the span for reuse, and release drops its references.
 */
package app.export.html;

import java.util.Vector;

import javax.swing.text.AttributeSet;

public class ViewSpan implements Comparable {
	protected int start, position;
	protected Vector items = new Vector();
	protected AttributeSet attributes;
	protected void reset() {
		items.clear();
		start = 0;
		position = 0;
	}

	protected void release() {
		attributes = null;
		if (items != null) {
			items.clear();
			items = null;
		}
	}

	public int comparePosition(ViewSpan span) {
		return position - span.position;
	}

	@Override
	public int compareTo(Object o) {
		return comparePosition( (ViewSpan) o);
	}
}
