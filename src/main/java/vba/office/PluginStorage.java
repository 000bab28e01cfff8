/*
 * In-memory key/value store backed by a HashMap that the constructor creates empty. Every method
 * logs its call and acts on that map, and getKey picks a key by its position in the map's key set.
 */
package vba.office;

import java.util.HashMap;

public class PluginStorage extends OfficeBaseImpl {

	private static final short clsid = 10126;
	private AbstractApplication iapp;
	private HashMap table;

	public PluginStorage(Object app, Object paper) {
		super(app, paper);
		iapp = (AbstractApplication) app;
		table = new HashMap(0);
	}

	public int getLength() {
		 writeLog("PluginStorage::getLength");
		return table.size();
	}

	public void clear(){
		 writeLog("PluginStorage::clear");
		table.clear();
	}

	/**
	 * put replaces the value for an existing key, leaving the size unchanged, and true is returned
	 * in every case.
	 */
	public boolean setItem(Object key, Object data) {
		writeLog("PluginStorage::setItem("+key+","+data+")");
		table.put(key, data);
		return true;
	}

	public Object getItem(Object key)  {
		 writeLog("PluginStorage::getItem("+key +")");
		if (!table.containsKey(key)){
			return null;
		}
		else{
			return table.get(key);
		}
	}

	public void removeItem(Object key)  {
		 writeLog("PluginStorage::removeItem("+key +")");
		if (table.containsKey(key)){
			table.remove(key);
		}
	}

	/**
	 * Negative indexes are clamped to 0, and indexes at or past the size yield null. Positions
	 * follow HashMap iteration order, which can change after puts or removals. With three keys,
	 * getKey(-4) equals getKey(0), and getKey(3) is null.
	 */
	public Object getKey(int index){
		writeLog("PluginStorage::getKey("+index +")");
		if(index < 0){
			index = 0;
		}
		Object[] keyValues = table.keySet().toArray();
		if(keyValues == null || keyValues.length < 1){
			return null;
		}
		else{
			if(index >= keyValues.length){
				return null;
			}
			else{
				 return keyValues[index];
			}
		}
	}
}
