/*
 * Records an element's listener set and name plus its owning module's header, map and a
 * key-to-offset map, as a Serializable value. The getters return the stored collections
 * themselves, and clone builds a deep copy through ObjectCloner.
 */
package app.macro.support;

import app.view.control.CodeModule;
import app.view.control.DoorsElement;
import emo.system.ErrorLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.text.Position;

public class DocumentSnapshot implements Serializable {

	private HashSet lockedNames;
	private String title;
	private String path;
	private HashMap positions; 
	private HashMap properties; 

	/**
	 * Leaves title and path null, with empty collections.
	 */
	public DocumentSnapshot() {
	    lockedNames= new HashSet();
	    positions = new HashMap();
	    properties = new HashMap();
	}
	
	/**
	 * positions becomes null when the module's chosen map is null.
	 */
	public DocumentSnapshot(DoorsElement element) {
		
		lockedNames = element.getListeners();
        title = element.getName();
        CodeModule owner = element.getOwner();
        path = owner.getHeader();	
        positions = buildPositions(owner);
        properties = owner.getMap();
        
	}
	
	public HashSet getLockedNames() {
		return lockedNames;
	}
	
	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public HashMap getPositions() {
		return positions;
	}
	
	public HashMap getProperties() {
		return properties;
	}
	
	// Without a document the stored offsets are copied; otherwise they are read from the live positions.
	private HashMap buildPositions(CodeModule module) {
		HashMap posCache = null;
		
		HashMap posmap = new HashMap();
		
		if(module.getDocument() == null) {
			posCache = module.getLocalsMap();
			
			// A null map yields null for positions, not an empty map.
			if(posCache == null) {
				return null;
			} else {
				Set set = posCache.keySet();
				Iterator iter = set.iterator();
				
				while(iter.hasNext()) {
					Object key = iter.next();
					
					Object value = posCache.get(key);
					// The cast makes any non-Integer value throw ClassCastException.
					posmap.put(key, (Integer)value);
				}
				
				return posmap;
			}
			
		} else {
			
			posCache = module.getCache();
			
			if(posCache == null) {
				return null;
			} else {
				Set set = posCache.keySet();
				Iterator iter = set.iterator();
				
				while(iter.hasNext()) {
					Object key = iter.next();
					Object value = posCache.get(key);
					
					// getOffset reads where the Position stands now, but the stored Integer does
					// not move with later edits; for example, an offset of 40 stays 40 after text
					// is inserted before it.
					int pos = ((Position)value).getOffset();
					posmap.put(key, new Integer(pos));
				}
				
				return posmap;
			}
		}

	}

	@Override
	public DocumentSnapshot clone() {
		Object copy = null;
		ObjectCloner cloner = new ObjectCloner();
		try {
			copy = cloner.deepCopy(this);
		} catch (Exception e) {
			// After a failure the error is only logged, and clone returns null.
			ErrorLog.log("MA074025", e);
		}
		
		return (DocumentSnapshot)copy;
	}
	
}
