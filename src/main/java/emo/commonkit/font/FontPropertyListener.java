package emo.commonkit.font;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/*
 * Listens for system font property changes and initializes the fonts if that has not happened yet.
 */
class FontPropertyListener implements PropertyChangeListener {
	public void propertyChange(PropertyChangeEvent evt) {
		if (!FontUtils.initialized) {
			FontUtils.initialize();
		}
	}
}
