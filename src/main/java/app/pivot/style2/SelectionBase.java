package app.pivot.style2;

/**
 * A drop-down arrow drawn on a field: it tells whether a screen point hits it and opens or
 * closes its list.
 */
public abstract class SelectionBase
{
	/**
	 * Whether the screen point lies on the arrow.
	 */
	public abstract boolean hitTest(int screenx, int screeny);

	/**
	 * Marks the arrow's list open or closed.
	 */
	public abstract void setActive(boolean active);
}
