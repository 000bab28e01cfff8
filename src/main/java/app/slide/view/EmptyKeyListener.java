/*
 * Key adapter tied to a note panel; its keyPressed handler does nothing with the event.
 */
package app.slide.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EmptyKeyListener extends KeyAdapter {
	final NoteTextPanel panel;
	
    EmptyKeyListener(NoteTextPanel panel) {
		this.panel = panel;
    }
	
	@Override
	public void keyPressed(KeyEvent event) {
	}
}
