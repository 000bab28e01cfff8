package app.filedialog.tree.event;

import java.util.EventListener;

/**
 * Hears a directory tree of a file dialog change the folder it shows.
 */
public interface PathListener extends EventListener {

	/**
	 * The tree that is the event's source now shows another folder.
	 */
	void pathChanged(PathEvent event);
}
