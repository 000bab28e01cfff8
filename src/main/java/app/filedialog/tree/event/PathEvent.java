package app.filedialog.tree.event;

import java.util.EventObject;

/**
 * Tells the path listeners that the directory tree which is the source changed its folder.
 */
public class PathEvent extends EventObject {

	/**
	 * @param source the directory tree whose folder changed
	 */
	public PathEvent(Object source) {
		super(source);
	}
}
