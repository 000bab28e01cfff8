/*
 * A single shared pool that hands out and takes back TextLayoutState objects, char arrays,
 * GlyphKey objects and four-slot Object arrays. It also caches GlyphVectors per Container2 font,
 * keyed by GlyphKey. The take methods reuse a pooled item when there is one and otherwise
 * allocate; the recycle methods keep an item only while its pool is under its limit. When a font's
 * cached vectors are returned, their keys and text arrays flow back into the key and char-array
 * pools.
 */
package emo.commonkit.font;

import app.geom.render.Container2;
import java.awt.font.GlyphVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 对象池类，缓存 TextLayoutState 对象、字符数组、GlyphKey、字形向量和对象数组。
 * 
 * 
 */
class FontObjectPool {
	
	static final FontObjectPool INSTANCE = new FontObjectPool();
	
	/**
	 * Holds at most 5 states, taken from and added to the end of the list.
	 */
	private final ArrayList statePool;
	
	private final ArrayList objectArrayPool;
	
	private final HashMap glyphVectorCache;
	
	/**
	 * The 160 limit applies to the char-array pool, the GlyphKey pool and each per-font vector
	 * map.
	 */
	private final int maxCacheSize;

	/**
	 * Created by the first takeCharArray; until then recycleCharArray discards arrays.
	 */
	private ArrayList charArrayPool;
	
	private ArrayList glyphKeyPool;

	private FontObjectPool() {
		statePool = new ArrayList(5);
		objectArrayPool = new ArrayList(10);
		glyphVectorCache = new HashMap(10);
		maxCacheSize = 160;
	}

	/**
	 * When the pool is empty, a new state is allocated outside the lock.
	 */
	final TextLayoutState takeState() {
		synchronized (this) {
			int size = statePool.size();
			if (size > 0) {
				TextLayoutState state = (TextLayoutState) statePool.remove(size - 1);
				return state;
			}
		}
		return new TextLayoutState();
	}

	/**
	 * 回收智能分析临时对象。
	 * 
	 * @param param
	 */
	final void recycleState(TextLayoutState param) {
		synchronized (this) {
			if (statePool.size() < 5) {
				
				// reset runs only when the state is kept, so a state dropped at the limit is not
				// cleared.
				param.reset();
				statePool.add(param);
			}
		}
	}
	
	final char[] takeCharArray(int length) {
		char[] result = null;
		synchronized (this) {
			if (charArrayPool == null) {
				charArrayPool = new ArrayList(maxCacheSize);
			} else {
				int size = charArrayPool.size();
				if (size > 0) {
					// Arrays come from the front of the list. A pooled array shorter than length
					// is dropped, e.g. a pooled char[8] with length 20 gives a new char[20], while
					// a longer one is returned as is, so callers must use length rather than
					// result.length.
					result = (char[]) charArrayPool.remove(0);
				}
			}
		}
		if (result == null || length > result.length) {
			result = new char[length];
		}
		return result;
	}
	
	final void recycleCharArray(char[] param) {
		if (param == null || charArrayPool == null) {
			return;
		}
		
		synchronized (this) {
			if (charArrayPool.size() < maxCacheSize) {
				charArrayPool.add(param);
			}
		}
	}
	
	final GlyphVector getCachedGlyphVector(Container2 font, GlyphKey key) {
		final Map map = (Map) glyphVectorCache.get(font);
		return (map == null) ? null : (GlyphVector) map.get(key);
	}
	
	/**
	 * Each font's map is created on first use with load factor 1.0. Once it holds 160 entries a
	 * new vector is not cached, and its key and text array go back to their pools instead.
	 */
	final void cacheGlyphVector(Container2 font, GlyphKey key, GlyphVector vector) {
		Map map = (Map) glyphVectorCache.get(font);
		if (map == null) {
			map = new HashMap(maxCacheSize, 1.00f);
			glyphVectorCache.put(font, map);
		}
		if (map.size() < maxCacheSize) {
			map.put(key, vector);
		} else {
			recycleCharArray(key.text);
			recycleGlyphKey(key);
		}
	}
	
	/**
	 * With removeAll the font's map leaves the cache; otherwise it stays and is emptied at the
	 * end. Both key and array pools must already exist, since their sizes are read. Room counters
	 * fall together, e.g. key room 10 and array room 5: the first 5 keys return key and array, the
	 * next 5 return only the key, then the loop stops.
	 */
	final void returnGlyphVectors(Container2 font, boolean removeAll) {
		Map map = null;
		
		if (removeAll) {
			map = (Map) glyphVectorCache.remove(font);
		} else {
			map = (Map) glyphVectorCache.get(font);
		}
		
		if (map == null) {
			return;
		}
		
		if (map.size() > 0) {
			final Set set = map.keySet();
			
			synchronized (this) {
				int keyPoolRoom = maxCacheSize - glyphKeyPool.size();
				int arrayPoolRoom = maxCacheSize - charArrayPool.size();
				
				for (final Iterator iter = set.iterator(); iter.hasNext();) {
					if (keyPoolRoom <= 0 && arrayPoolRoom <= 0) {
						break;
					} else {
						final GlyphKey key = (GlyphKey) iter.next();
						if (keyPoolRoom > 0) {
							glyphKeyPool.add(key);
						}
						
						if (arrayPoolRoom > 0) {
							charArrayPool.add(key.text);
						}
						
						keyPoolRoom--;
						arrayPoolRoom--;
					}
				}
			}
			
			if (!removeAll) {
				map.clear();
			}
		}
	}
	
	/**
	 * A pooled key is reused by overwriting all four fields; the very first call only creates the
	 * pool and allocates a new key.
	 */
	final GlyphKey takeGlyphKey(String name, byte style, char[] text, int count) {
		synchronized (this) {
			if (glyphKeyPool == null) {
				glyphKeyPool = new ArrayList(maxCacheSize);
			} else {
				int size = glyphKeyPool.size();
				if (size > 0) {
					GlyphKey key = (GlyphKey) glyphKeyPool.remove(0);
					key.name = name;
					key.style = style;
					key.text = text;
					key.count = count;
					return key;
				}
			}
		}
	
		return new GlyphKey(name, style, text, count);
	}
	
	/**
	 * text is cleared first so a pooled key does not hold its array; nothing happens until the key
	 * pool exists.
	 */
	final void recycleGlyphKey(GlyphKey key) {
		if (key == null || glyphKeyPool == null) {
			return;
		} else {
			key.text = null;
		}
		
		synchronized (this) {
			if (glyphKeyPool.size() < maxCacheSize) {
				glyphKeyPool.add(key);
			}
		}
	}

	/**
	 * 获得一个对象数组，已清空。
	 */
	final synchronized Object[] takeObjectArray() {
		// A fresh array has slots 0 and 1 null and slots 2 and 3 holding autoboxed 0, the same
		// state clearObjectArray leaves.
		Object[] array;
		if (objectArrayPool.size() > 0) {
			array = (Object[]) objectArrayPool.remove(objectArrayPool.size() - 1);
		} else {
			array = new Object[4];
			array[2] = 0;
			array[3] = 0;
		}
		return array;
	}

	/**
	 * 回收对象数组，会清空数组。
	 * 
	 * @param result
	 */
	final synchronized void recycleObjectArray(Object[] result) {
		// At most 10 arrays are kept. The contains check compares arrays by identity and stops one
		// array from being pooled twice and later handed to two callers.
		if (result == null 
				|| objectArrayPool.size() >= 10) {
			return;
		}
		if (objectArrayPool.contains(result)) {
			return;
		}
		clearObjectArray(result);
		objectArrayPool.add(result);
	}

	final synchronized void clearObjectArray(Object[] array) {
		array[0] = null;
		array[1] = null;
		array[2] = 0;
		array[3] = 0;
	}
}
