/*
 * Callbacks a NavTitlePanel fires when the pointer enters it, drags across its title row, or is
 * released.
 */
package emo.equ.navigation;

import java.util.EventListener;

public interface NavigationListener extends EventListener {
	public void onDropped(NavTitlePanel panel);
	public void onGrabbed(NavTitlePanel panel);
	public void onReleased();
}
