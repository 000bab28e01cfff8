package emo.interfaces.spreadsheet;

import java.util.EventListener;

/**
 * Listens to a number format editor ({@link FormatEditor#setChangeListener}): told each time the
 * user picks or types another format, so that the owner (a chart or axis format panel) applies
 * the editor's format code to what it formats.
 */
public interface SheetLifecycle extends EventListener {

	/** The format in the editor has changed; the listener takes it from the editor. */
	void formatChanged();
}
