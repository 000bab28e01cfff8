package app.view.event;

import java.util.EventObject;

/**
 * A change of a chart control, sent to its chart listeners. The type tells what changed.
 */
public class ChartEvent extends EventObject {
	private final int type;

	public ChartEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
