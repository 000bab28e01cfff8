package emo.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The names given to items of the application, kept by kind in the space that is loaded: an item
 * named by the user is found again, by its name, at the place it was given in its kind's list.
 */
public class SpaceManager {

	/** The names of the loaded space by kind, null until a space is loaded. */
	public Map<Integer, List<String>> data;
	/** The space that is loaded, -1 for none. */
	public int space = -1;

	/** Loads the space: its name lists start empty. */
	public void load(int space) {
		this.space = space;
		data = new HashMap<Integer, List<String>>();
	}

	/**
	 * The place of the name among the names of the kind; where it is not there and add is true,
	 * it is added at the end.
	 * @return the place, -1 where the name is not there (or no space is loaded)
	 */
	public int lookup(String name, int kind, boolean add) {
		if (data == null) {
			return -1;
		}
		List<String> names = data.get(Integer.valueOf(kind));
		int index = names == null ? -1 : names.indexOf(name);
		if (index < 0 && add) {
			if (names == null) {
				data.put(Integer.valueOf(kind), names = new ArrayList<String>());
			}
			names.add(name);
			index = names.size() - 1;
		}
		return index;
	}
}
