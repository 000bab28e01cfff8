/*
 * Abstract ComponentUI base whose only addition, reset, does nothing unless a subclass overrides
 * it.
 */
package app.ui.scroll;

import javax.swing.plaf.ComponentUI;

public abstract class AbstractScrollBarUI extends ComponentUI {

	public void reset() {
	}
}
