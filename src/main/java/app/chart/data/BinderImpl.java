/*
 * Static helpers that read and write per-object attribute entries stored in a DoorData. An
 * object's row (objectID) leads through CommonKit.findGroupIndex to a group row for one attribute
 * type: 786432 holds RankAttr, 327680 holds IntListAttr, 851968 holds LevelAttr, and 524288 holds
 * IndexAttr (only findObject reads that type). Inside the group row, findEntryIndex picks the
 * entry for a key, and the entry's short[] order keeps an index into item list 74 under 0x7ffc,
 * 0x7ffd, 0x7ffb or 0x7ffa. updateText and setObjectValue change that slot, findObject and
 * mapObjectPointers read it, and markUsedSources follows it to flag JalsaLioData references. The
 * remaining methods write and delete AttrTable records through its pair buffer, and build a
 * row-by-style flag grid from 327680 entries.
 */
package app.chart.data;

import chart.render.AbstractCellRenderer;
import app.attr.FlagsAttr;
import app.attr.IndexAttr;
import app.attr.IntListAttr;
import app.attr.LevelAttr;
import app.attr.RankAttr;
import app.shape.JalsaLioShape;
import app.jalsalio.JalsaLioData;
import app.text.atom.TextAtom;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartElement;
import emo.chart.control.ChartSeriesItem;
import emo.chart.control.ChartTitle;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has only static methods and no fields, so every call reads its state afresh from the DoorData it
 * is given.
 */
public class BinderImpl
{
	/**
	 * Replaces or removes the text stored in item list 74 for one entry. It finds the group, the
	 * entry and that entry's text key, then writes the entry back into the group row. A null text
	 * with type -1 removes the text; any other type needs a non-null text, because toCharArray is
	 * called on it. An attributeType other than the three below changes nothing.
	 */
	public static void updateText(DoorData rdata, int objectID, int attributeType, int attributeKey, String text, int type)
	{
		int objectIndex = -1;
		Object[] attributes = null;
		// Every branch returns early when the group lookup gives Integer.MAX_VALUE or -1, so a
		// missing group never creates one here.
		int index = CommonKit.findGroupIndex(rdata, objectID, attributeType); // 不存在对象
		if(attributeType == 786432){
			if(index == Integer.MAX_VALUE || index == -1){
				return;
			}			
			attributes = rdata.getRow(index); // 存在再取值
			objectIndex = CommonKit.findEntryIndex(attributes, attributeType, attributeKey); // 不存在对象属性
			if(objectIndex < 0){
				return;
			}
			// For type 786432 the entry is a RankAttr, and its text index sits under key 0x7ffc
			// (32764 in decimal, the same key removed below).
			RankAttr object = (RankAttr)attributes[objectIndex];
			short[] key32764s = object.getOrder();
			int rindex32764 = DoorsUtil.findKey(key32764s, 0x7ffc);
			// findKey reports a missing key as Integer.MAX_VALUE. A missing group, entry or
			// text key leaves everything unchanged.
			if(rindex32764 == Integer.MAX_VALUE || rindex32764 == -1){//不存在值
				return;
			}
			int idx_text = rindex32764;
			short[] values = key32764s;//原先的值
			if(text == null && type == -1){						
				// The slot in list 74 is removed first, while idx_text still holds its index, and
				// then the key that pointed to it is dropped from the order array.
				rdata.removeItem(74, idx_text);
				values = DoorsUtil.removeAttr(values, 32764);//删除对应的key
			}else{
				TextAtom t = new TextAtom(type, text.toCharArray(), rdata);//加入到DoorsData中		
				// The index stored under the key is the one replaceItem returns, not idx_text
				// itself.
				values = DoorsUtil.setValue(values, 32764, rdata.replaceItem(74, idx_text, t), false);
			}
			// setAttributes only changes the entry object, so setValueAt is still needed to put it
			// back at (index, objectIndex) in the group row.
			object.setAttributes(values);
			rdata.setValueAt(index, objectIndex, object);
		}else if(attributeType == 327680){
			if(index == Integer.MAX_VALUE || index == -1){
				return;
			}			
			attributes = rdata.getRow(index); // 存在再取值
			objectIndex = CommonKit.findEntryIndex(attributes, attributeType, attributeKey); // 不存在对象属性
			if(objectIndex < 0){
				return;
			}
			IntListAttr object = (IntListAttr)attributes[objectIndex];
			short[] key32765s = object.getOrder();
			int rindex32765 = DoorsUtil.findKey(key32765s, 0x7ffd);
			if(rindex32765 == Integer.MAX_VALUE || rindex32765 == -1){//不存在值
				return;
			}
			int idx_text = rindex32765;
			short[] values = key32765s;//原先的值
			if(text == null && type == -1){						
				rdata.removeItem(74, idx_text);
				values = DoorsUtil.removeAttr(values, 32765);//删除对应的key
			}else{
				TextAtom t = new TextAtom(type, text.toCharArray(), rdata);//加入到DoorsData中
				values = DoorsUtil.setValue(values, 32765, rdata.replaceItem(74, idx_text, t), false);				
			}
			object.setAttributes(values);
			rdata.setValueAt(index, objectIndex, object);
		}else if(attributeType == 851968){
			if(index == Integer.MAX_VALUE || index == -1){
				return;
			}			
			attributes = rdata.getRow(index); // 存在再取值
			objectIndex = CommonKit.findEntryIndex(attributes, attributeType, attributeKey); // 不存在对象属性
			if(objectIndex < 0){
				return;
			}
			LevelAttr object = (LevelAttr)attributes[objectIndex];
			short[] key32763s =object.getOrder();
			int rindex32763 = DoorsUtil.findKey(key32763s, 0x7ffb);
			if(rindex32763 == Integer.MAX_VALUE || rindex32763 == -1){//不存在值
				return;
			}
			int idx_text = rindex32763;//值索引
			short[] values = key32763s;
			if(text == null && type == -1){						
				rdata.removeItem(74, idx_text);
				values = DoorsUtil.removeAttr(values, 32763);//删除对应的key
			}else{
				TextAtom t = new TextAtom(type, text.toCharArray(), rdata);
				values = DoorsUtil.setValue(values, 32763, rdata.replaceItem(74, idx_text, t), false);
			}
			object.setAttributes(values);
			rdata.setValueAt(index, objectIndex, object);
		}	
	}
	
	/**
	 * Stores object in item list 74 and links it from the entry for attributekey, creating the
	 * entry, and the group row if needed. A null object never changes data: it returns either
	 * before or after the lookup. When a new group row or entry is made, the object's FlagsAttr
	 * body gets the group index under a type-specific key, and the change is recorded. Type 524288
	 * is not handled.
	 */
	public static void setObjectValue(DoorData rdata, int objectID, int attributetype, int attributekey, Object object)
	{
		int rowIdx502 = -1;
		Object[] indexs = null;
		RankAttr range = null;
		IntListAttr roundle = null;
		LevelAttr attr = null;
		
		// Column 0 of the object's row is the FlagsAttr whose order array holds the pointers to
		// its group rows.
		FlagsAttr body = (FlagsAttr)rdata.getRow(objectID)[0];
		int index502s = CommonKit.findGroupIndex(rdata, objectID, attributetype); // 不存在对象
		if(attributetype == 786432){
			if(index502s == Integer.MAX_VALUE || index502s == -1){
				if(object == null)
					return;
				// With no group row yet, a fresh RankAttr is built for the key; rowIdx502 stays
				// -1, so the new-entry paths below are taken.
				range = new RankAttr(attributekey);
			}else{
				indexs = rdata.getRow(index502s); // 存在再取值
				rowIdx502 = CommonKit.findEntryIndex(indexs, attributetype, attributekey); // 不存在对象属性
				if(rowIdx502 < 0){
					if(object == null)
						return;					
					range = new RankAttr(attributekey);
				}else{
					range = (RankAttr)indexs[rowIdx502];
				}
			}			
			
			if(object == null)
				return;
			// The slot index b is picked three ways. A new entry (rowIdx502 < 0) uses
			// indexOfValue. An existing entry without key 0x7ffc also uses indexOfValue. An
			// existing entry with the key has its slot overwritten by replaceItem. Example: an
			// entry whose 0x7ffc key maps to 4 gets replaceItem(74, 4, object), and the returned
			// index is stored back under 0x7ffc.
			int b = rowIdx502 < 0 ? rdata.indexOfValue(74, object) 
					: DoorsUtil.findKey(range.getOrder(), 0x7ffc) == Integer.MAX_VALUE 
							? rdata.indexOfValue(74, object) : rdata.replaceItem(74, DoorsUtil.findKey(range.getOrder(), 0x7ffc), object);
					
				range.setAttributes(DoorsUtil.setValue(range.getOrder(), 0x7ffc, b, false));
				int index = -1;
				// With no group row, indexOfAll registers a one-entry array as a new row and gives
				// its index.
				if (index502s == Integer.MAX_VALUE || index502s == -1) // 没有就重置属性数组
				{
					index = rdata.indexOfAll(CommonKit.appendToArray(null, 0, range));							
				}else{
					// An entry that already existed is written back in place. The body's group
					// pointer is unchanged, so the method returns without recording a change.
					if(rowIdx502 >= 0){
						rdata.setValueAt(index502s, rowIdx502, range);
						return;
					}
					else{
						// The group row existed but lacked this key, so it is rebuilt with the new
						// entry appended, and fillFrom gives the group index to store.
						index = rdata.fillFrom(index502s, CommonKit.appendToArray(indexs, rowIdx502, range));
					}
				}
				// Key 0x3f4a in the body points to the 786432 group. recordChange receives
				// rdata.size(), objectID, column 0 and the updated body.
				body.setAttributes(DoorsUtil.setValue(body.getOrder(), 0x3f4a, index, false));
				rdata.getBinder().getChangeTracker().recordChange(rdata.size(), objectID, 0, body);
		}else if(attributetype == 851968){
			if(index502s == Integer.MAX_VALUE || index502s == -1){
				if(object == null)
					return;
				attr = new LevelAttr(attributekey);
			}else{
				indexs = rdata.getRow(index502s); // 存在再取值
				rowIdx502 = CommonKit.findEntryIndex(indexs, attributetype, attributekey); // 不存在对象属性
				if(rowIdx502 < 0){
					if(object == null)
						return;					
					attr = new LevelAttr(attributekey);
				}else{
					attr = (LevelAttr)indexs[rowIdx502];
				}
			}			
			
			if(object == null)
				return;
			int b = rowIdx502 < 0 ? rdata.indexOfValue(74, object) 
					: DoorsUtil.findKey(attr.getOrder(), 0x7ffb) == Integer.MAX_VALUE 
							? rdata.indexOfValue(74, object) : rdata.replaceItem(74, DoorsUtil.findKey(attr.getOrder(), 0x7ffb), object);
					
				attr.setAttributes(DoorsUtil.setValue(attr.getOrder(), 0x7ffb, b, false));
				int index = -1;
				if (index502s == Integer.MAX_VALUE || index502s == -1) // 没有就重置属性数组
				{
					index = rdata.indexOfAll(CommonKit.appendToArray(null, 0, attr));							
				}else{
					if(rowIdx502 >= 0){
						rdata.setValueAt(index502s, rowIdx502, attr);
						return;
					}
					else{
						index = rdata.fillFrom(index502s, CommonKit.appendToArray(indexs, rowIdx502, attr));
					}
				}
				body.setAttributes(DoorsUtil.setValue(body.getOrder(), 0x3f4e, index, false));
				rdata.getBinder().getChangeTracker().recordChange(rdata.size(), objectID, 0, body);
		}else if(attributetype == 327680){
			if(index502s == Integer.MAX_VALUE || index502s == -1){
				if(object == null)
					return;
				roundle = new IntListAttr(attributekey);
			}else{
				indexs = rdata.getRow(index502s); // 存在再取值
				rowIdx502 = CommonKit.findEntryIndex(indexs, attributetype, attributekey); // 不存在对象属性
				if(rowIdx502 < 0){
					if(object == null)
						return;
					roundle = new IntListAttr(attributekey);
				}else{
					roundle = (IntListAttr)indexs[rowIdx502];
				}
			}			
			
			if(object == null)
				return;
			int b = rowIdx502 < 0 ? rdata.indexOfValue(74, object) 
					: DoorsUtil.findKey(roundle.getOrder(), 0x7ffd) == Integer.MAX_VALUE 
							? rdata.indexOfValue(74, object) 
									: rdata.replaceItem(74, DoorsUtil.findKey(roundle.getOrder(), 0x7ffd), object);
					
			roundle.setAttributes(DoorsUtil.setValue(roundle.getOrder(), 0x7ffd, b, false));
			int index = -1;
			if (index502s == Integer.MAX_VALUE || index502s == -1) // 没有就重置属性数组
			{
				index = rdata.indexOfAll(CommonKit.appendToArray(null, 0, roundle));							
			}else{
				if(rowIdx502 >= 0){
					rdata.setValueAt(index502s, rowIdx502, roundle);
					return;
				}
				else{
					index = rdata.fillFrom(index502s, CommonKit.appendToArray(indexs, rowIdx502, roundle));
				}
			}
			// 0x3f4d is 16205, the same body key that buildCellFlags reads to find the 327680
			// group row.
			body.setAttributes(DoorsUtil.setValue(body.getOrder(), 0x3f4d, index, false));
			rdata.getBinder().getChangeTracker().recordChange(rdata.size(), objectID, 0, body);
		}
	}
	
	/**
	 * Returns the item in list 74 that an entry points to. It returns null when the object row,
	 * the group row or the entry is missing, or when attributetype is not one of the four handled
	 * types. This is the only reader of 524288 IndexAttr entries, which use key 0x7ffa.
	 */
	public static DoorObject findObject(DoorData rdata, int objectID, int attributetype, int attributekey)
	{
		if (rdata.getRow(objectID) == null)
		{
			return null;
		}
		
		int index502 = CommonKit.findGroupIndex(rdata, objectID, attributetype); // 不存在对象
		if (index502 == Integer.MAX_VALUE || index502 == -1)
		{
			return null;
		}
		Object[] indexs = rdata.getRow(index502); // 存在再取值
		int rowIdx502 = CommonKit.findEntryIndex(indexs, attributetype, attributekey); // 不存在对象属性
		if (rowIdx502 < 0)
		{
			return null;
		}
		
		if(attributetype == 786432){
			RankAttr range = (RankAttr)indexs[rowIdx502];
			short[] byte502s = range.getOrder();
			int index = DoorsUtil.findKey(byte502s, 0x7ffc);
			return (DoorObject)rdata.getEntry(74, index);
		}else if(attributetype == 524288){
			IndexAttr range = (IndexAttr)indexs[rowIdx502];
			short[] byte502s = range.getOrder();
			int index = DoorsUtil.findKey(byte502s, 0x7ffa);
			return (DoorObject)rdata.getEntry(74, index);
		}else if(attributetype == 851968){
			LevelAttr attr = (LevelAttr)indexs[rowIdx502];
			short[] byte503s = attr.getOrder();
			int index = DoorsUtil.findKey(byte503s, 0x7ffb);
			return (DoorObject)rdata.getEntry(74, index);
		}else if(attributetype == 327680){
			IntListAttr roundle = (IntListAttr)indexs[rowIdx502];
			short[] byte500s = roundle.getOrder();
			int index = DoorsUtil.findKey(byte500s, 0x7ffd);
			return (DoorObject)rdata.getEntry(74, index);
		}else{
			return null;
		}
	}
	
	/**
	 * Builds a map from ChartUtil.makeKey(type, entry key) to the list-74 index for every entry in
	 * the 786432, 327680 and 851968 groups. It returns null if rdata is null or the object row is
	 * missing. An entry without its pointer key maps to Integer.MAX_VALUE, the not-found value of
	 * findKey.
	 */
	public static HashMap mapObjectPointers(DoorData rdata, int objectID)
	{
		if(rdata == null)
			return null;
		
		Object[] indexs = null;
		HashMap map = new HashMap();
		int index502 = 0;
		if (rdata.getRow(objectID) == null)
		{
			return null;
		}
		
		// The group index is not tested here; only a null or empty row skips the loop.
		index502 = CommonKit.findGroupIndex(rdata, objectID, 786432); // row for range
		indexs = rdata.getRow(index502); // 存在再取值
		if(indexs != null && indexs.length > 0){	
			for(int i = 0, len = indexs.length; i < len; i++){
				if(indexs[i] == null)
					continue;
				RankAttr range = (RankAttr)indexs[i];
				// getValue gives the entry's own key, the same attributekey that findEntryIndex
				// matches on.
				int idx = range.getValue();
				int index = DoorsUtil.findKey(range.getOrder(), 0x7ffc);
				map.put(ChartUtil.makeKey(786432, idx), index);
			}
		}		
		
		index502 = CommonKit.findGroupIndex(rdata, objectID, 327680); //row for roundle
		indexs = rdata.getRow(index502); // 存在再取值
		if(indexs != null && indexs.length > 0){
			for(int i = 0, len = indexs.length; i < len; i++){
				if(indexs[i] == null)
					continue;
				IntListAttr roundle = (IntListAttr)indexs[i];
				int idx = roundle.getValue();
				int index = DoorsUtil.findKey(roundle.getOrder(), 0x7ffd);
				map.put(ChartUtil.makeKey(327680, idx), index);
			}
		}
		
		index502 = CommonKit.findGroupIndex(rdata, objectID, 851968); // row for attr
		indexs = rdata.getRow(index502); // 存在再取值
		if(indexs != null && indexs.length > 0){
			for(int i = 0, len = indexs.length; i < len; i++){
				if(indexs[i] == null)
					continue;
				LevelAttr attr = (LevelAttr)indexs[i];
				int idx = attr.getValue();
				int index = DoorsUtil.findKey(attr.getOrder(), 0x7ffb);
				map.put(ChartUtil.makeKey(851968, idx), index);
			}
			// Both return statements give the same map; the early one only skips the empty-row
			// check.
			return map;
		}
		
		return map;
	}
	
	/**
	 * Sets used[i] for every JalsaLioData reference index reachable from the chart's attribute
	 * groups, open editors and shapes. Indexes at or beyond used.length are skipped. Any exception
	 * ends the scan silently and keeps the marks already set.
	 */
	public static void markUsedSources(DoorData doorsData, ChartObject co, boolean[] used){
		try{
			// The editor is released before any chart state is read.
			co.releaseEditor();
			Object obj = co.getSolidObject();
			// Link-chart solids return at once, so they leave used unchanged.
			if(obj instanceof ISolidObject && ((ISolidObject)obj).isLinkChartType())
				return;
			ChartControl chart = co.getChartEditor();
			int mode = co.getObjectPointer();
			int index = CommonKit.findGroupIndex(doorsData, mode, 786432);
			Object[] value = null;
			if(index != Integer.MAX_VALUE){
				// nonEmptyEntries is used here, so this loop casts without a null check, unlike
				// the raw 851968 row scanned below.
				value = CommonKit.nonEmptyEntries(doorsData.getRow(index));
				if(value != null && value.length != 0){
					for(int i = 0; i < value.length; i++){
						RankAttr ranks = (RankAttr)value[i];
						int key = ranks.getValue();
						DoorObject object = findObject(doorsData, mode, 786432, key);
						// Object type 3670016 is checked before the cast to JalsaLioData.
						if(object != null && object.getDoorsObjectType() == 3670016){
							JalsaLioData artData = (JalsaLioData)object;
							int idx = artData.getRef().getIndex();
							if(idx < used.length)
								used[idx] = true;
						}
					}
					
					// The movable title's open editor is checked only when the 786432 group has at
					// least one entry.
					ChartElement element = chart.getSelectableElement();
					if(element instanceof ChartTitle && ((ChartTitle) element).isMovable()){
						ChartTitle title = (ChartTitle) element;
						JalsaLioData artData = title.getEditor();
						if(artData != null){
							int idx = artData.getRef().getIndex();
							if(idx < used.length)
								used[idx] = true;
						}
					}
				}
			}
			
			index = CommonKit.findGroupIndex(doorsData, mode, 851968);
			if(index != Integer.MAX_VALUE){
				value = doorsData.getRow(index);
				if(value != null && value.length != 0){
					// Only selected grid items count, and only when the 851968 row is non-empty.
					ArrayList<ChartSeriesItem> grids = (ArrayList<ChartSeriesItem>) chart.getAuxHandles().getGridHandle();
					for(ChartSeriesItem subgrid:grids){
						if(subgrid.isSelected()){
							JalsaLioData artData = subgrid.getSourceData();
							if(artData != null){
								int idx = artData.getRef().getIndex();
								if(idx < used.length)
									used[idx] = true;
							}
						}
					}
					
					for(int i = 0; i < value.length; i++){
						if(value[i] == null)
							continue;
						LevelAttr level = (LevelAttr)value[i];
						int key = level.getValue();
						DoorObject object = findObject(doorsData, mode, 851968, key);
						if(object != null && object.getDoorsObjectType() == 3670016){
							JalsaLioData artData = (JalsaLioData)object;
							int idx = artData.getRef().getIndex();
							if(idx < used.length)
								used[idx] = true;
						}
					}
				}
			}
			
			index = CommonKit.findGroupIndex(doorsData, mode, 327680);
			if(index != Integer.MAX_VALUE){
				value = CommonKit.nonEmptyEntries(doorsData.getRow(index));
				if(value != null && value.length != 0){	
					for(int i = 0; i < value.length; i++){
							IntListAttr list = (IntListAttr)value[i];
							int key = list.getValue();
							DoorObject object = findObject(doorsData, mode, 327680, key);
							if(object != null && object.getDoorsObjectType() == 3670016){
								JalsaLioData artData = (JalsaLioData)object;
								int idx = artData.getRef().getIndex();
								if(idx < used.length)
									used[idx] = true;
							}
					}
					
					ArrayList<AbstractCellRenderer> columns = (ArrayList<AbstractCellRenderer>) chart.getAuxHandles().getAxisHandle();
					// getHandleSize packs two counts in its high and low 16 bits, and each is
					// reduced by one. Example: 0x00030005 gives numTable 2 and numField 4, so key
					// is (2 << 16) + 4 = 131076.
					int numTable = (chart.getHandleSize() >> 16) - 1;
					int numField = (chart.getHandleSize() & 0xffff) - 1;
					int key = (numTable << 16) + (numField);
					// Only cells currently editing are asked for their edit target under that key.
					for(AbstractCellRenderer cell:columns){
						if(!cell.isEditing())
							continue;
						JalsaLioData artData = cell.getEditTarget(key);
						if(artData != null){
							int idx = artData.getRef().getIndex();
							if(idx < used.length)
								used[idx] = true;
						}
					}
				}
			}
			
			// The shape scan runs whatever the three groups held, and its index checks also reject
			// negative values.
			ISolidObject[] shapes = CommonKit.getSolidObjects(doorsData, mode);
			if(shapes != null){
				for(int i = 0, len = shapes.length; i < len; i++){
					SolidContentInterface cin = shapes[i].getDataByPointer();
					// Content type 7 marks JalsaLioData content. Type 22 shapes are searched one
					// level down, and type 21 shapes through their current objects and those
					// objects' type 22 children.
					boolean flag = (cin != null) && (cin.getContentType() == 7);
					if(flag){
						int idx = ((JalsaLioData)cin).getRef().getIndex();
						if(idx >= 0 && idx < used.length)
							used[idx] = true;
					}else if(shapes[i].getObjectType() == 22){
						ISolidObject[] objs = shapes[i].getObjects();
						if(objs != null){
							for(int m = 0, size = objs.length; m < size; m++){
								SolidContentInterface dobj = objs[m].getDataByPointer();
								flag = (dobj != null) && (dobj.getContentType() == 7);
								if(flag){
									int idx = ((JalsaLioData)dobj).getRef().getIndex();
									if(idx >= 0 && idx < used.length)
										used[idx] = true;
								}
							}
						}
					}else if(shapes[i].getObjectType() == 21){
						ISolidObject[] objs = ((JalsaLioShape)shapes[i]).getCurrentObjects();
						if(objs != null){
						for(int m = 0, size = objs.length; m < size; m++){
							SolidContentInterface dobj = objs[m].getDataByPointer();
							flag = (dobj != null) && (dobj.getContentType() == 7);
							if(flag){
								int idx = ((JalsaLioData)dobj).getRef().getIndex();
								if(idx >= 0 && idx < used.length)
									used[idx] = true;
							}else if(objs[m].getObjectType() == 22){
								ISolidObject[] icons = objs[m].getObjects();
									if(icons != null){
								for(int n = 0, size1 = icons.length; n < size1; n++){
									SolidContentInterface ddn = icons[n].getDataByPointer();
									flag = (ddn != null) && (ddn.getContentType() == 7);
									if(flag){
										int idx = ((JalsaLioData)ddn).getRef().getIndex();
										if(idx >= 0 && idx < used.length)
											used[idx] = true;
									}
								}
							}
							}
						}
						}
					}
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Writes a new record of type 268435479 from six key/value pairs put into the table's shared
	 * pair buffer. flushTo and recordEdit take the same record type, and recordEdit gets -1 for
	 * its first three arguments and docData.size() last. Its result is returned as the new
	 * record's id.
	 */
	public static int createCellRecord(DoorData docData, int leafID, int leafType){
		int atrID = -1;
		AttrTable table = docData.getBinder().getAttrTable();
		ShortPairBuffer buffer = table.getPairBuffer();
		buffer.putPair(-231, -1);
		buffer.putPair(-210, leafID);
		buffer.putPair(-229, leafType);
		buffer.putPair(-233, 1);
		buffer.putPair(-230, -1);
		buffer.putPair(-232, 0);
		return table.recordEdit(-1, -1, -1, 268435479, buffer.flushTo(268435479, -1), docData.size());
	}
	
	/**
	 * Writes a type 268435487 record holding the start and end leaf ids and types, in the same way
	 * as createCellRecord.
	 */
	public static int createRangeRecord(DoorData docData, int startLeafID, int startLeafType, int endLeafID, int endLeafType){
		int atrID = -1;
		AttrTable table = docData.getBinder().getAttrTable();
		ShortPairBuffer buffer = table.getPairBuffer();
		buffer.putPair(-155, startLeafID);
		buffer.putPair(-154, startLeafType);
		buffer.putPair(-153, endLeafID);
		buffer.putPair(-151, endLeafType);
		return table.recordEdit(-1, -1, -1, 268435487, buffer.flushTo(268435487, -1), docData.size());
	}
	
	/**
	 * Writes a type 268435490 record from seven pairs: the master and slave start and end leaf
	 * ids, their end types, and the style id.
	 */
	public static int createMergedRecord(DoorData docData, int masterStartLeafID, int slaveStartLeafID, int masterEndLeafID, int slaveEndLeafID, int masterEndLeafType, int slaveEndLeafType, int styleID){
		int atrID = -1;
		AttrTable table = docData.getBinder().getAttrTable();
		ShortPairBuffer buffer = table.getPairBuffer();
		buffer.putPair(-163, masterStartLeafID);
		buffer.putPair(-162, slaveStartLeafID);
		buffer.putPair(-161, masterEndLeafID);
		buffer.putPair(-157, slaveEndLeafID);
		buffer.putPair(-156, masterEndLeafType);
		buffer.putPair(-159, slaveEndLeafType);
		buffer.putPair(-158, styleID);
		return table.recordEdit(-1, -1, -1, 268435490, buffer.flushTo(268435490, -1), docData.size());
	}
	
	/**
	 * Writes a type 268435486 record linking the master and slave leaves to four line ids.
	 */
	public static int createBorderRecord(DoorData docData, int masterLeafID, int slaveLeafID, int beforeLineID, int afterLineID, int masterLineID, int slaveLineID){
		int atrID = -1;
		AttrTable table = docData.getBinder().getAttrTable();
		ShortPairBuffer buffer = table.getPairBuffer();
		buffer.putPair(-149, masterLeafID);
		buffer.putPair(-148, slaveLeafID);
		buffer.putPair(-256, beforeLineID);
		buffer.putPair(-255, afterLineID);
		buffer.putPair(-259, masterLineID);
		buffer.putPair(-258, slaveLineID);
		return table.recordEdit(-1, -1, -1, 268435486, buffer.flushTo(268435486, -1), docData.size());
	}
	
	/**
	 * The opposite call shape to the create methods: the row and column ids and docData.size() are
	 * passed first, and the three record arguments are -1.
	 */
	public static void deleteRecord(DoorData docData, int rUID, int cUID){
		AttrTable table = docData.getBinder().getAttrTable();
		table.recordEdit(rUID, cUID, docData.size(), -1, -1, -1);
	}
	
	/**
	 * Returns a rows-by-styles grid where bs[k][m] is true when the 327680 entry for key (k << 16)
	 * + m exists and AttrTable lookupValue finds a value for its level. It returns null when the
	 * lines group has no non-empty entries. isPPTChart only affects the style count.
	 */
	public static boolean[][] buildCellFlags(DoorData box, int shapeID, boolean isPPTChart){		
		AttrTable at = box.getBinder().getAttrTable();
		FlagsAttr attr = (FlagsAttr)box.getRow(shapeID)[0];
		// Key 16208 gives the row whose item count sets the number of grid rows, and key 16205
		// gives the row of IntListAttr line entries.
		int rowsIndex = DoorsUtil.findKey(attr.getOrder(), 16208);
		Object[] lines = CommonKit.nonEmptyEntries(box.getRow(DoorsUtil.findKey(attr.getOrder(), 16205)));
		if (lines == null)
		{
			return null;
		}
		int rows = (CommonKit.countItems(box.getRow(rowsIndex)));
		int styles = (BorderEditor.countCategories(box, shapeID, isPPTChart));
		boolean[][] bs = new boolean[rows][styles];
		int recordID = 0;
		int styleID = -1;
		int attrID = Integer.MAX_VALUE;
		for (int k = 0; k < rows; ++k)
		{
			for (int m = 0; m < styles; ++m)
			{
				// Example: row 2, style 3 gives key (2 << 16) + 3 = 131075; a missing entry leaves
				// that cell false.
				int index2 = CommonKit.findEntryIndex(lines, 327680, (k << 16) + m);
				if (index2 < 0)
				{
					continue;
				}
				attrID = at.lookupValue(268435501, ((IntListAttr)lines[index2]).getLevel(), 31);
				// Both Integer.MAX_VALUE and -1 count as no value, so either leaves the flag
				// false.
				if (attrID != Integer.MAX_VALUE && attrID != -1)
					bs[k][m] = true;
			}
		}
		return bs;
	}
}
