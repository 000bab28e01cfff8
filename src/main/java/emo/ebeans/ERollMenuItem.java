package emo.ebeans;

/**
 * The arrow item at the top or the bottom of a popup menu too long for the screen: while the
 * mouse rests on it, the menu rolls its items one step at a time toward the arrow's side.
 */
public class ERollMenuItem extends EMenuItem {

	/** true: the arrow points down and the menu rolls to its later items; false: up, to earlier ones. */
	public boolean direction;

	public ERollMenuItem(boolean direction) {
		this.direction = direction;
		setUI(new ERollMenuItem$RollMenuItemUI());
	}
}
