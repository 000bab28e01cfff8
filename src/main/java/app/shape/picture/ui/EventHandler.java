/*
 * Callback interface that takes one StyleAttributes value through handleEvent.
 */
package app.shape.picture.ui;

import app.align.StyleAttributes;

public interface EventHandler {

	void handleEvent(StyleAttributes fmt);
	
}
