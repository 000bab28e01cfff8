/*
 * Builds and caches the DoorData objects of a document, choosing what to build by the slot of
 * ObjectIdRanges.ranges an id falls in. Objects of the current document live in cache keyed by int
 * id, and objects of another book live in longCache under the book index shifted into the high 32
 * bits with the id in the low bits. Many kinds come as a DelegatingTable plus a ProxyNode at id
 * plus 100000, linked by setDelegate and both cached. Sheet kinds (slots 0, 4, 23) come from the
 * SpreadsheetView after prepareContext makes one active, and yield null while lazy content is
 * unloaded. releaseAll disposes everything and nulls both tables and the context.
 */
package emo.doors;

import game.commonkit.ReflectUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import shared.general.model.base.ObjectIdRanges;

/////////////////////////////////////////////
//DoorData对象工厂的实现类
////////////////////////////////////////////
////////////////////////////////////////////
public class DoorDataFactoryBase implements DoorDataFactory {
	/**
	 * Objects of the current document (book index -1), keyed by the value their size() returns.
	 */
	protected IntObjectTable cache;
	/**
	 * Objects of other books; the key is (index << 32) | id, so index 1 with id 5 becomes
	 * 4294967301.
	 */
	protected LongObjectTable longCache;

	// 保存Document的上下文
	private Binder context;

	protected DoorDataFactoryBase(Binder context) {
		this.context = context;
		cache = new IntObjectTable();
		longCache = new LongObjectTable();
	}

	@Override
	public DoorData getObject(int objId) {
		int id = objId;
		// The argument here is a slot of ObjectIdRanges.ranges, not an object id; slot 3 is served
		// from slot 26's table.
		if (id == 3) {
			id = 26;
		}
		// 超出类型表的id：小于65536的无效，其余按26类型处理
		if (id >= ObjectIdRanges.ranges.length) {
			if (id < 65536) {
				return null;
			}
			id = 26;
		}
		// 确定id的类型(int[]指定的是范围，int指定的是具体的值)
		int[] ids = ObjectIdRanges.ranges[id];
		if (ids != null) {
			// id是一个具体的值,直接创建对象
			if (ids.length == 1) {
				// A single-value slot names exactly one object, so later calls return the same
				// cached instance.
				DoorData obj = (DoorData) cache.get(ids[0]);
				if (obj == null) {
					// Slot 22 builds a table and proxy pair; both go into cache so a lookup of
					// either key finds its half, but the caller gets the table.
					if (id == 22) {
						obj = new DelegatingTable(context, id, ids[0]);
						// 代理对象的id为原id加100000
						ProxyNode proxy = new ProxyNode(context,
								obj, id, ids[0] + 100000);
						cache.put(proxy.size(), proxy);
						cache.put(obj.size(), obj);
						((DelegatingTable) obj).setDelegate(proxy);
						return obj;
					}
					obj = new BaseSheet(context, id, ids[0], 2);
					cache.put(obj.size(), obj);
				}
				return obj;
			} else {
				// id是一个范围
				for (int objIndex = ids[0]; objIndex < ids[1]; objIndex++) {
					if (cache.get(objIndex) == null) {
						switch (id) {
						case 0:
						case 4:
						case 23: {
							// While lazy loading has not yet loaded content, nothing is created
							// and null is returned, so callers must expect null here.
							if (this.context.isLazyLoading() && !this.context.isContentLoaded()) {
								return null;
							}
							prepareContext(id, null, -1);
							// The sheet model is built reflectively from the active view and the
							// id; prepareContext above makes sure a view is active first.
							SheetModel2 sheet = (SheetModel2) ReflectUtil
									.newInstanceWithArgs("emo.ss1.m",
											this.context.getActiveSheet(), objIndex);
							// Any object already reachable at objIndex + 100000 is fetched; when
							// it is a node of kind 1 it is pointed at the new sheet so the proxy
							// and sheet stay paired.
							DoorData proxy = findObject(objIndex + 100000);
							cache.put(objIndex, sheet);
							if (proxy != null && proxy.getNodeKind() == 1) {
								((ProxyNode) proxy).setTarget(sheet);
							}
							return sheet;
						}
						case 1:
						case 2:
						case 26:
							// nextFreeId may move objIndex past ids that extended data already
							// uses for this type; the break then falls through to the pair built
							// below.
							objIndex = nextFreeId(objIndex, objId);
							break;
						case 13: {
							DoorData doorSheet_charttext = new BaseSheet(
									context, id, objIndex, 2);
							cache.put(objIndex, doorSheet_charttext);
							return doorSheet_charttext;
						}
						case 14: {
							DoorData mobile = new ProxyNode(context, null, id,
									objIndex);
							cache.put(objIndex, mobile);
							return mobile;
						}
						// Slots 15 and 27 skip id adjustment and build the pair below with
						// objIndex as is.
						case 15:
						case 27:
							break;
						// Slots 18, 19 and 24 build a ProxyNode whose parent kind is 0, 4 and 23
						// respectively, and prepareContext registers it with the active view.
						case 18: {
							ProxyNode proxy = new ProxyNode(context, null, 0,
									objIndex);
							prepareContext(id, proxy, -1);
							cache.put(objIndex, proxy);
							return proxy;
						}
						case 19: {
							ProxyNode proxy = new ProxyNode(context, null, 4,
									objIndex);
							prepareContext(id, proxy, -1);
							cache.put(objIndex, proxy);
							return proxy;
						}
						case 24: {
							ProxyNode proxy = new ProxyNode(context, null, 23,
									objIndex);
							prepareContext(id, proxy, -1);
							cache.put(objIndex, proxy);
							return proxy;
						}
						default: {
							DoorData doorSheet = new BaseSheet(context, id,
									objIndex, 2);
							cache.put(objIndex, doorSheet);
							return doorSheet;
						}
						}
						// The pair is typed with the caller's objId rather than id, so a request
						// for slot 3 builds a pair of type 3 from slot 26's range.
						DelegatingTable obj = new DelegatingTable(context,
								objId, objIndex);
						ProxyNode proxy = new ProxyNode(context, obj, objId, objIndex + 100000);
						cache.put(proxy.size(), proxy);
						cache.put(obj.size(), obj);
						obj.setDelegate(proxy);
						return obj;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns id unless some extended data row of this type already uses an id at or above it, in
	 * which case the first id past the highest used one that is free in cache is returned.
	 * Example: rows of this type with ids 5 and 9 and id 7 give max 9, so 10, 11 and so on are
	 * tried; id 12 comes back unchanged.
	 */
	private int nextFreeId(int id, int type) {
		int iMaxAvailableId = 0;
		Object[][] tmpLinksArray = context.getExtendedData();
		int iCount = tmpLinksArray == null ? 0 : tmpLinksArray.length;

		int[] linksInfo = null;
		for (int i = 0; i < iCount; i++) {
			// Each row's first element is an int[] whose [1] holds the type and [2] the id.
			linksInfo = ((int[]) tmpLinksArray[i][0]);
			int iId = linksInfo[2];
			if (type == linksInfo[1] && iId > iMaxAvailableId) {
				iMaxAvailableId = iId;
			}
		}

		if (id <= iMaxAvailableId) {
			while (cache.get(++iMaxAvailableId) != null) {
			}
			return iMaxAvailableId;
		}
		return id;
	}

	/**
	 * Makes sure the context has an active SpreadsheetView, creating an editor reflectively when
	 * none exists, and then registers obj with the active view under size() minus 100000, so a
	 * size of 100042 becomes 42. Does nothing while lazy content is unloaded.
	 */
	private void prepareContext(int type, DoorData obj, int index) {
		if (this.context.isLazyLoading() && !this.context.isContentLoaded()) {
			return;
		}

		SpreadsheetView spread = this.context.getActiveSheet();
		if (spread == null) {
			// Types 19 and 24 pass an extra empty int[] to the editor's constructor; the others
			// pass only the context.
			if (type == 19 || type == 24) {
				spread = (SpreadsheetView) ReflectUtil.newInstanceWithArgs(
						"emo.spreadsheet.CellEditor2", context, new int[0]);
			} else {
				spread = (SpreadsheetView) ReflectUtil.newInstanceWithArgs(
						"emo.spreadsheet.CellEditor2", context);
			}
			this.context.setActiveSheet(spread);
		}

		// With a book index, a new editor is created when that book has no sheet yet, and in
		// either case the view held in spread becomes the active sheet.
		if (index != -1) {
			if (this.context.getSheetAt(index) == null) {
				spread = (SpreadsheetView) ReflectUtil.newInstanceWithArgs(
						"emo.spreadsheet.CellEditor2", context, true);
			}
			this.context.setActiveSheet(spread);
		}
		if (obj != null) {
			if (index != -1) {
				this.context.getActiveSheet().addCellWithRange(obj.size() - 100000, obj);
			} else {
				if (this.context.getActiveSheet() != null) {
					this.context.getActiveSheet().addCellWithRange(obj.size() - 100000, obj);
				} else {
					this.context.getActiveSheet().addCellWithRange(obj.size() - 100000, obj);
				}
			}
		}
	}

	@Override
	public DoorData getObjectAt(int objId) {
		// Index -1 selects the current document's int-keyed cache.
		return getObjectIn(-1, objId);
	}

	@Override
	public DoorData cloneObject(DoorData obj, int objId) {
		// A sheet target whose binder is external is looked up in that book's slot, found through
		// indexOfBook; everything else resolves in the current document.
		if ((obj.getTarget()) instanceof SheetModel2) {
			SheetModel2 sheet = (SheetModel2) obj
					.getTarget();
			if(sheet.getBinder()!=null&&sheet.getBinder().isExternal())
				return getObjectIn(obj.getBinder().indexOfBook(sheet.getBinder()),objId);
			else
				return getObjectAt(objId);
		} else
			return getObjectAt(objId);
	}

	@Override
	public DoorData getObjectIn(int index, int objId) {
		// lindex stays 0 when no book index is given; otherwise it packs index and objId, so index
		// 2 with objId 5 gives 8589934597.
		long lindex = 0;
		if (index >= 0) {
			lindex = (long) index << 32 | objId;
		}
		// Cached objects are returned before any type lookup, so each id resolves to one instance
		// per book.
		if (index >= 0 && longCache.get(lindex) != null) {
			return (DoorData) longCache.get(lindex);
		}
		if (index == -1 && cache.get(objId) != null) {
			return (DoorData) cache.get(objId);
		}
		// An id outside every slot may be the proxy half of a pair, so id minus 100000 is checked
		// too, and only the listed slot kinds accept that; _objId then holds the base id while
		// objId keeps the requested one.
		int id = findTypeIndex(objId);
		int _objId = objId;
		if (id == -1) {
			// 可能是代理对象的id，减去100000后再查类型
			id = findTypeIndex(objId - 100000);
			if (id == -1 || (id != 1 && id != 0 && id != 4 && id != 2 &&
					id != 15 && id != 23 && id != 22 && id != 26 && id != 27)) {
				return null;
			}
			_objId = objId - 100000;
		}
		
		SpreadsheetView spread = null;
		SheetModel2 sheet = null;
		switch (id) {
		case 0:
		case 23: {
			if (index == -1) {
				spread = this.context.getActiveSheet();
			} else {
				spread = this.context.getSheetAt(index);
			}
			// An existing sheet in the view wins; only when none exists is a proxy made and handed
			// to addCellWithRange, whose result is returned, or null when no view is available.
			if (spread != null) {
				sheet = spread.getSheetById(objId);
				if (sheet != null) {
					return sheet;
				}
			}
			if (this.context.isLazyLoading() && !this.context.isContentLoaded()) {
				return null;
			}
			prepareContext(id, null, -1);
			if (index == -1) {
				spread = this.context.getActiveSheet();
			} else {
				spread = this.context.getSheetAt(index);
			}
			if (spread != null) {
				ProxyNode proxy = new ProxyNode(context, null, id, _objId
						+ 100000);
				if (index == -1) {
					cache.put(_objId + 100000, proxy);
				} else {
					long lindex1 = index;
					lindex1 = (lindex1 << 32)
							| (_objId + 100000);
					longCache.put(lindex1, proxy);
				}
				sheet = spread.addCellWithRange(_objId, proxy);
			}
			return sheet;
		}
		// These kinds build a linked table and proxy pair and then break, so the lookup by the
		// requested objId after the switch returns whichever cached entry matches it.
		case 1:
		case 2:
		case 15:
		case 22:
		case 26:
		case 27: {
			DelegatingTable obj2 = new DelegatingTable(context, id,
					_objId);
			ProxyNode proxy = new ProxyNode(context, obj2, id, _objId
					+ 100000);
			if (index == -1) {
				cache.put(proxy.size(), proxy);
				cache.put(obj2.size(), obj2);
			} else {
				long lindex1 = index;
				lindex1 = (lindex1 << 32) | proxy.size();
				long lindex2 = index;
				lindex2 = (lindex2 << 32) | obj2.size();
				longCache.put(lindex1, proxy);
				longCache.put(lindex2, obj2);
			}
			obj2.setDelegate(proxy);
			break;
		}
		// Plain kinds get a BaseSheet constructed with mode 2, cached under its size().
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 20:
		case 21:
		case 25: {
			DoorData obj3 = new BaseSheet(context, id, _objId, 2);
			if (index == -1) {
				cache.put(obj3.size(), obj3);
			} else {
				long lindex1 = index;
				lindex1 = (lindex1 << 32) | obj3.size();
				longCache.put(lindex1, obj3);
			}
			break;
		}
		case 4: {
			if (index == -1) {
				spread = this.context.getActiveSheet();
			} else {
				spread = this.context.getSheetAt(index);
			}
			if (spread != null) {
				sheet = spread.getSheetById(objId);
				if (sheet != null) {
					return sheet;
				}
			}
			if (this.context.isLazyLoading() && !this.context.isContentLoaded()) {
				return null;
			}
			prepareContext(id, null, -1);
			if (index == -1) {
				spread = this.context.getActiveSheet();
			} else {
				spread = this.context.getSheetAt(index);
			}
			if (spread != null) {
				ProxyNode proxy = new ProxyNode(context, null, id, _objId
						+ 100000);
				if (index == -1) {
					cache.put(_objId + 100000, proxy);
				} else {
					long lindex1 = index;
					lindex1 = (lindex1 << 32)
							| (_objId + 100000);
					longCache.put(lindex1, proxy);
				}
				sheet = spread.addCellWithRange(_objId, proxy);
			}
			return sheet;
		}
		// Slot 14 gets a ProxyNode with no target, keyed by the id itself rather than id plus
		// 100000.
		case 14: {
			ProxyNode proxy = new ProxyNode(context, null, id, _objId);
			if (index == -1) {
				cache.put(_objId, proxy);
			} else {
				long lindex1 = index;
				lindex1 = (lindex1 << 32) | _objId;
				longCache.put(lindex1, proxy);
			}
			return proxy;
		}
		case 18: {
			ProxyNode proxy = new ProxyNode(context, null, 0, _objId);
			// Unlike slots 19 and 24, slot 18 passes its book index to prepareContext, so the
			// proxy can be registered with that book's view.
			prepareContext(id, proxy, index);
			if (index == -1) {
				cache.put(_objId, proxy);
			} else {
				long lindex1 = index;
				lindex1 = (lindex1 << 32) | _objId;
				longCache.put(lindex1, proxy);
			}
			return proxy;
		}
		case 19: {
			ProxyNode proxy = new ProxyNode(context, null, 4, _objId);
			prepareContext(id, proxy, -1);
			if (index == -1) {
				cache.put(_objId, proxy);
			} else {
				long lindex1 = index;
				lindex1 = (lindex1 << 32) | _objId;
				longCache.put(lindex1, proxy);
			}
			return proxy;
		}
		case 24: {
			ProxyNode proxy = new ProxyNode(context, null, 23, _objId);
			prepareContext(id, proxy, -1);
			if (index == -1) {
				cache.put(_objId, proxy);
			} else {
				long lindex1 = index;
				lindex1 = (lindex1 << 32) | _objId;
				longCache.put(lindex1, proxy);
			}
			return proxy;
		}
		// Other slots create nothing, and the lookup below returns only what is already cached.
		default:
			break;
		}
		if (index == -1) {
			return (DoorData) cache.get(objId);
		} else {
			return (DoorData) longCache.get(lindex);
		}
	}

	@Override
	public DoorData createObject(int objId) {
		return createObjectAt(-1, objId);
	}

	@Override
	public DoorData createObjectAt(int index, int objId) {
		// Index -1 is the current document; when the lookup yields null, loadFallback builds the
		// object from stored records or makes a placeholder.
		DoorData obj = index == -1 ? getObjectAt(objId) : getObjectIn(index,
				objId);
		if (obj == null) {
			return loadFallback(objId);
		}
		return obj;
	}

	/**
	 * Scans the slots in order and returns the first match: a one-element slot matches by
	 * equality, a two-element slot by an inclusive range, so [10, 20] matches 20. Returns -1 for
	 * an unknown id or a null table.
	 */
	static int findTypeIndex(int objId) {
		int[][] ranges = ObjectIdRanges.ranges;
		if (ranges != null) {
			for (int ii = 0, isize = ranges.length; ii < isize; ii++) {
				if (ranges[ii].length == 1 && ranges[ii][0] == objId) {
					return ii;
				} else if ((ranges[ii].length == 2 && ranges[ii][0] <= objId && ranges[ii][1] >= objId)) {
					return ii;
				}
			}
		}
		return -1;
	}

	private DoorData loadFallback(int objId) {
		// Expects findObject to return an object for 600001; its property (6, 1) holds the record
		// count.
		DoorData table = findObject(600001);
		Object obj = table.getValue(6, 1);
		if (obj instanceof Integer) {
			int size1 = ((Integer) obj).intValue();
			for (int j = 0; j < size1; j++) {
				// 每条记录占3个属性位，从2开始
				obj = table.getValue(6, 2 + 3 * j);
				if (obj instanceof int[]) {
					int[] ids = (int[]) obj;
					int objectId = ids[2];
					// A record matches the requested id or its base id, so asking for a proxy id
					// still builds the pair from the base record.
					if (objectId == objId
							|| objectId == (objId - 100000)) {
						DelegatingTable obj2 = new DelegatingTable(context,
								ids[1], objectId);
						ProxyNode proxy = new ProxyNode(context, obj2, ids[1],
								objectId + 100000);
						obj2.setDelegate(proxy);
						cache.put(objectId, obj2);
						cache.put(objectId + 100000, proxy);
						break;
					}
				}
			}
		}
		DoorData _obj = (DoorData) cache.get(objId);
		if (_obj == null) {
			// An id that belongs to a known slot but was not built gets null; only ids outside
			// every slot get a placeholder of type -2.
			if (findTypeIndex(objId) != -1) {
				return null;
			}
			_obj = new BaseSheet(context, -2, objId);
			cache.put(objId, _obj);
		}
		return _obj;
	}

	@Override
	public void releaseObject(DoorData obj) {
		// After releaseAll the cache is null, so release becomes a no-op.
		if (cache == null) {
			return;
		}
		DoorData ref = (DoorData) cache.get(obj.size());
		// Identity is checked so that releasing a stale instance does not evict a newer object
		// cached under the same key.
		if (ref != null && ref == obj) // 同时满足obj实例在cache里面，并且是cache里面的有效节点
		{
			cache.remove(obj.size());
			// The partner is evicted with it: kind 0 drops its proxy and kind 1 drops its target,
			// keeping pairs from being half cached.
			if (obj.getNodeKind() == 0) {
				ref = obj.getProxy();
				if (ref != null) {
					cache.remove(ref.size());
				}
			} else if (obj.getNodeKind() == 1) {
				ref = obj.getTarget();
				if (ref != null) {
					cache.remove(ref.size());
				}
			}
		}
	}

	public void removeScoped(DoorData obj, int index) {
		long lindex = index;
		lindex = (lindex << 32) | obj.size();
		DoorData ref = null;
		// Index -1 uses cache and a non-negative index uses longCache; any other index finds
		// nothing and removes nothing.
		if (index == -1 && cache != null)
		{
			ref = (DoorData) cache.get(obj.size());
		} else if (index >= 0 && longCache != null) {
			ref = (DoorData) longCache.get(lindex);
		}
		if (ref != null && ref == obj) // 同时满足obj实例在cache、longCache里面，并且是cache、longCache里面的有效节点
		{
			if (index == -1) {
				cache.remove(obj.size());
			} else {
				longCache.remove(lindex);
			}
			if (obj.getNodeKind() == 0) {
				ref = obj.getProxy();
				if (ref != null) {
					if (index == -1) {
						cache.remove(ref.size());
					} else {
						// The partner's key is rebuilt with the same book index, so only that
						// book's entry is removed.
						long lindex2 = index;
						lindex2 = (lindex2 << 32) | ref.size();
						longCache.remove(lindex2);
					}
				}
			} else if (obj.getNodeKind() == 1) {
				ref = obj.getTarget();
				if (ref != null) {
					if (index == -1) {
						cache.remove(ref.size());
					} else {
						long lindex2 = index;
						lindex2 = (lindex2 << 32) | ref.size();
						longCache.remove(lindex2);
					}
				}
			}
		}
	}

	@Override
	public DoorData findObject(int objId) {
		return findObjectIn(-1, objId);
	}

	@Override
	public DoorData wrapObject(DoorData obj, int objId) {
		// Like cloneObject, but it only looks objects up, and it expects the sheet's binder to be
		// non-null.
		if ((obj.getTarget()) instanceof SheetModel2) {
			SheetModel2 sheet = null;
			sheet =  (SheetModel2) obj.getTarget();
			if(!sheet.getBinder().isExternal()){
				return findObject(objId);
			}
			return findObjectIn(obj.getBinder().indexOfBook(sheet.getBinder()),objId);
		} else
			return findObject(objId);
	}

	/**
	 * Same lookup as getObjectIn, but table and proxy kinds (1, 2, 26, 27, 22) and slot 6 return
	 * null instead of being created.
	 */
	@Override
	public DoorData findObjectIn(int index, int objId) {
		long lindex = index;
		lindex = (lindex << 32) | objId;
		DoorData doorSheet = null;
		if (index == -1) {
			doorSheet = (DoorData) cache.get(objId);
		} else {
			doorSheet = (DoorData) longCache.get(lindex);
		}
		SpreadsheetView spread = null;
		if (doorSheet == null) {
			int arrayId = findTypeIndex(objId);
			switch (arrayId) {
			case 0:
			case 23: {
				if (index == -1 && this.context.getActiveSheet() != null) {
					spread = this.context.getActiveSheet();
				} else if (index >= 0 && this.context.getSheetList() != null) {
					spread = this.context.getSheetAt(index);
				}
				if (spread != null) {
					SheetModel2 sheet = spread.getSheetById(objId);
					if (sheet != null)
						return sheet;
				}
				if (this.context.isLazyLoading() && !this.context.isContentLoaded()) {
					return null;
				}
				prepareContext(arrayId, null, index);
				if (index == -1 && this.context.getActiveSheet() != null) {
					spread = this.context.getActiveSheet();
				} else if (index >= 0 && this.context.getSheetList() != null) {
					spread = this.context.getSheetAt(index);
					// With a book index, the active view is used when that book has no sheet of
					// its own.
					if (spread == null) {
						spread = this.context.getActiveSheet();
					}
				}
				ProxyNode proxy = new ProxyNode(context, null, arrayId, objId
						+ 100000);
				cache.put(objId + 100000, proxy);
				if (index == -1) {
					cache.put(objId + 100000, proxy);
				} else {
					// Adding 100000 to the packed key equals packing objId + 100000: index 1 with
					// objId 5 gives 4295067301, which is (1 << 32) | 100005.
					long lindex1 = lindex + 100000L;
					longCache.put(lindex1, proxy);
				}
				DoorData obj = spread.addCellWithRange(objId, proxy);
				return obj;
			}
			case 1:
			case 2:
			case 26:
			case 27:
				return null;
			case 3:
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 16:
			case 17:
			case 20:
			case 21:
			case 25: {
				BaseSheet obj2 = new BaseSheet(this.context, arrayId, objId, 2);
				if (index == -1) {
					cache.put(objId, obj2);
				} else {
					longCache.put(lindex, obj2);
				}
				return obj2;
			}
			case 4: {
				if (index == -1 && this.context.getActiveSheet() != null) {
					spread = this.context.getActiveSheet();
				} else if (index >= 0 && this.context.getSheetList() != null) {
					spread = this.context.getSheetAt(index);
				}
				if (spread != null) {
					SheetModel2 sheet = spread.getSheetById(objId);
					if (sheet != null)
						return sheet;
				}
				if (this.context.isLazyLoading() && !this.context.isContentLoaded()) {
					return null;
				}
				prepareContext(arrayId, null, -1);
				if (index == -1 && this.context.getActiveSheet() != null) {
					spread = this.context.getActiveSheet();
				} else if (index >= 0 && this.context.getSheetList() != null) {
					spread = this.context.getSheetAt(index);
				}
				ProxyNode proxy = new ProxyNode(context, null, arrayId, objId
						+ 100000);
				cache.put(objId + 100000, proxy);
				if (index == -1) {
					cache.put(objId + 100000, proxy);
				} else {
					long lindex1 = lindex + 100000L;
					longCache.put(lindex1, proxy);
				}
				return spread.addCellWithRange(objId, proxy);
			}
			case 6:
				return null;
			case 18: {
				ProxyNode proxy = new ProxyNode(context, null, 0, objId);
				prepareContext(arrayId, proxy, -1);
				if (index == -1) {
					cache.put(objId, proxy);
				} else {
					longCache.put(lindex, proxy);
				}
				return proxy;
			}
			case 19: {
				ProxyNode proxy = new ProxyNode(context, null, 4, objId);
				prepareContext(arrayId, proxy, -1);
				if (index == -1) {
					cache.put(objId, proxy);
				} else {
					longCache.put(lindex, proxy);
				}
				return proxy;
			}
			case 22:
				return null;
			case 24: {
				ProxyNode proxy = new ProxyNode(context, null, 23,
						objId);
				prepareContext(arrayId, proxy, -1);
				if (index == -1) {
					cache.put(objId, proxy);
				} else {
					longCache.put(lindex, proxy);
				}
				return proxy;
			}
			default:
				// doorSheet is null on this path, so unknown slots return null.
				return doorSheet;
			}
		}
		return doorSheet;
	}

	@Override
	public DoorData createGroup(int groupId, int iStartRegionId, int iEndRegionId) {
		return createRegion(-1, groupId, iStartRegionId, iEndRegionId);
	}

	@Override
	public DoorData createRegion(int index, int groupId, int iStartRegionId,
			int iEndRegionId) {
		// Returns the cached group when present; otherwise only slots 18, 19 and 24 create a
		// ProxyNode carrying the region bounds, and other slots return null.
		long lindex = index;
		lindex = (lindex << 32) | groupId;
		DoorData doorSheet = null;
		if (index == -1) {
			doorSheet = (DoorData) cache.get(groupId);
		} else {
			doorSheet = (DoorData) longCache.get(lindex);
		}
		if (doorSheet == null) {
			int arrayId = findTypeIndex(groupId);

			int fathertype = -1;
			switch (arrayId) {
			case 18:
				fathertype = 0;
				break;
			case 19:
				fathertype = 4;
				break;
			case 24:
				fathertype = 23;
				break;
			default:
				break;
			}
			if (fathertype != -1) {
				DoorData proxy = new ProxyNode(context, null, fathertype,
						groupId, iStartRegionId, iEndRegionId);
				prepareContext(arrayId, proxy, -1);
				if (index == -1) {
					cache.put(groupId, proxy);
				} else {
					longCache.put(lindex, proxy);
				}
				return proxy;
			}
		}
		return doorSheet;
	}

	@Override
	public DoorData createNamed(String name) {
		if (name == null) {
			return null;
		}
		// Only the current document's cache is searched, from the last value to the first, and
		// names match ignoring case.
		Object[] vs = cache.values();
		for (int i = vs.length - 1; i >= 0; i--) {
			if (name.equalsIgnoreCase(((DoorData) vs[i]).getName())) {
				return (DoorData) vs[i];
			}
		}
		return null;
	}

	@Override
	public DoorData createNamedAt(String name, int cataIndex) {
		if (name == null) {
			return null;
		}
		Object[] vs = cache.values();
		DoorData s = null;
		for (int i = vs.length - 1; i >= 0; i--) {
			s = (DoorData) vs[i];
			// Besides the case-insensitive name, the door type must equal cataIndex.
			if (name.equalsIgnoreCase(s.getName()) && s.getDoorType() == cataIndex) {
				return (DoorData) vs[i];
			}
		}
		return null;
	}

	/**
	 * Each cached object is disposed before the tables are cleared; afterwards both tables and the
	 * context are null, so lookups must not follow.
	 */
	protected void releaseAll() {
		if (cache != null) {
			Object[] obis = cache.values();
			for (int i = 0; i < obis.length; i++) {
				((DoorData) obis[i]).dispose();
			}
			cache.clear();
			cache = null;
		}
		if (longCache != null) {
			Object[] longItems = longCache.values();
			for (int i = 0; i < longItems.length; i++) {
				((DoorData) longItems[i]).dispose();
			}
			longCache.clear();
			longCache = null;
		}
		context = null;
	}

	protected int[] getKeys() {
		// Returns the keys of the current document's cache only; the cache must not yet have been
		// released.
		return cache.keys();
	}
}
