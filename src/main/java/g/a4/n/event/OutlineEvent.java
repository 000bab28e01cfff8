package g.a4.n.event;

import java.util.EventObject;

/**
 * Tells a {@link PageListener} that the outline of a sheet (its grouped rows or columns and their
 * levels) changed; the source is the outline's owner.
 */
public class OutlineEvent extends EventObject {

	public OutlineEvent(Object source) {
		super(source);
	}
}
