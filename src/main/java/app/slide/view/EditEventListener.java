/*
 * Listener contract with a single callback that receives an EditEvent.
 */
package app.slide.view;

import java.util.EventListener;

public interface EditEventListener extends EventListener {

	public void handleEvent(EditEvent event);
	
}
