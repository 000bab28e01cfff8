package application.event;

import java.util.EventObject;

/**
 * A click on an item of a menu or bar: the item clicked is the source, with the id of the action
 * event; a listener sets cancel to stop the item's own action.
 */
public class CustomBarEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int id;
	private boolean cancel;

	public CustomBarEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	/** The id of the action event of the click. */
	public int getID() {
		return id;
	}

	public boolean isCancel() {
		return cancel;
	}

	/** Stops the item's own action. */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
