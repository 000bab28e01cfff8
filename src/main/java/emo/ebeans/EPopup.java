package emo.ebeans;

import java.awt.Component;
import java.awt.Container;

/**
 * A window that pops up over a component (a gallery, a tip, a list).
 */
public interface EPopup {

	/**
	 * Shows the popup at x, y of the component.
	 */
	void show(Component invoker, int x, int y);

	/**
	 * The container that the popup's contents go in.
	 */
	Container getContainer();
}
