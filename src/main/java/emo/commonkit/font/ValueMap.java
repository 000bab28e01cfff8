/*
 * Maps keys to lists of values: get returns a List, put takes one value and putList a whole list.
 */
package emo.commonkit.font;

import java.util.List;

public interface ValueMap {

	public void put(Object key, Object value);
	
	public void putList(Object key, List list);
	
	public void clear();
	
	public List get(Object key);
	
	public int size();
	
	public boolean isEmpty();
}
