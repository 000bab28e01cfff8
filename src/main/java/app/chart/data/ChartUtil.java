package app.chart.data;

import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.DefaultsAttr;
import app.attr.FlagsAttr;
import app.element.attr.FrontAttr;
import app.attr.IndexAttr;
import app.attr.IntListAttr;
import app.attr.LayoutAttr;
import app.attr.LevelAttr;
import app.element.attr.SortAttr;
import game.commonkit.CommonKit;
import emo.doors.ActionContext;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;

public class ChartUtil {

	/**
	 * Removes the entry of the given type and index from the container row's child list. When that
	 * list is left empty, it updates flags with the type's record field.
	 */
	public static void applyAction(DoorData data, int row, int type, int index){
		ActionContext context = data.getData().getActionContext();
		if(data.getIndexAt(row) == 0) return;
		FlagsAttr flags = (FlagsAttr) data.getRow(row)[0];

		// Type 196608 is the container's own flags entry. It is applied to the whole row and
		// saved, with no child lookup.
		if(type == 196608){
			flags.apply(data, -1, data.size());
			flags.justSave(data.getData().getAppContext(), data, row, 0, false, 0);
			return;
		}
		int child = CommonKit.findChildIndex(data, row, type);
		// findChildIndex reports a missing child as either MAX_VALUE or -1, so both are checked.
		if(child == Integer.MAX_VALUE || child == -1) return;
		Object[] item = CommonKit.toItemArray(data.getRow(child));
		int pos = CommonKit.indexOfType(item, type, index);
		if(pos < 0) return;
		int target = -1;
		int z = -1;
		switch(type){
			case 131072:
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.toItemArray(data.getRow(target)));
					z = 16207;
				}
				break;
			case 262144:
				DoorsUtil.prepareEdit(data, child, data.size());
				z = 16199;
				break;
			case 327680:
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.toItemArray(data.getRow(target)));
					z = 16205;
				}
				break;
			case 393216: {
				DoorsUtil.prepareEdit(data, child, data.size());
				int in = CommonKit.adjustIndex(context.lookupIndex(268435492, flags.getIndex(), -197), false, 2);
				flags.applyValue(context, context.computeIndex(268435492, flags.getIndex(), -197, in), data.size(), data.size());
				z = 16201;
				break;
			}
			case 458752: {
				DoorsUtil.prepareEdit(data, child, data.size());
				int in = context.lookupIndex(268435492, flags.getIndex(), -197);
				// Falls back to 569 when the lookup reports nothing.
				if(in == Integer.MAX_VALUE || in == -1) in = 569;
				int id = CommonKit.adjustIndex(in, false, 3);
				flags.applyValue(context, context.computeIndex(268435492, flags.getIndex(), -197, id), data.size(), data.size());
				z = 16200;
				break;
			}
			case 524288:
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.toItemArray(data.getRow(target)));
					z = 16204;
				}
				break;
			case 655360: {
				int[] img = getCountIndices(data, row, false);
				// This is the removed count's 16244 ordinal. Every entry x whose img value exceeds
				// it has its own 16244 lowered by one, so removing 1 from 0,1,2,3 leaves 0,1,2.
				int mark = DoorsUtil.getFieldIndex(((CountAttr)item[pos]).getAttrs(), 16244);
				if(img != null && img.length > 1){
					for(int x = 0; x < img.length; x++){
						if(img[x] > mark){
							CountAttr cAttr = (CountAttr)item[x];
							int num = DoorsUtil.getFieldIndex(cAttr.getAttrs(), 16244);
							DoorsUtil.setField(cAttr.getAttrs(), 16244, num - 1, false);
						}
					}
				}
				// Levels tied to this index are removed first, through case 851968, while the
				// count itself is still in place.
				int[] levels = getLevelIds(data, row, index);
				if(levels != null){
					for(int level : levels){
						applyAction(data, row, 851968, level);
					}
				}
				((CountAttr)item[pos]).apply(data, child, data.size());
				target = data.getItemRow(child, pos);
				data.fillFrom(target, CommonKit.toItemArray(data.getRow(target)));
				z = 16203;
				break;
			}
			case 720896:
				if(item != null && item[pos] != null){
					((AdjustAttr)item[pos]).applyAdjustments(data, row, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.toItemArray(data.getRow(target)));
					z = 16208;
				}
				break;
			case 786432:
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.toItemArray(data.getRow(target)));
					z = 16202;
					// Sort indexes 5 to 8 also remove the 131072 entry at index - 5; for example,
					// index 6 removes entry 1.
					if(index == 5){
						applyTypedAction(data, row, 131072, 0, 29, -138, true);
						break;
					}
					if(index == 6){
						applyTypedAction(data, row, 131072, 1, 29, -138, true);
						break;
					}
					if(index == 7){
						applyTypedAction(data, row, 131072, 2, 29, -138, true);
						break;
					}
					if(index == 8){
						applyTypedAction(data, row, 131072, 3, 29, -138, true);
					}
				}
				break;
			case 851968:
				// A single level needs no renumbering.
				if(item.length != 1){
					int longs = item.length;
					// levels above the removed one move down by one
					int num = context.lookupIndex(268435502, ((LevelAttr)item[pos]).getIndex(), -171);
					for(int i = 0; i < longs; i++){
						int mm = context.lookupIndex(268435502, ((LevelAttr)item[i]).getIndex(), -171);
						if(mm > num){
							int id = context.computeIndex(268435502, ((LevelAttr)item[i]).getIndex(), -171, mm - 1);
							((LevelAttr)item[i]).applyValue(context, id, data.size(), data.size());
						}
					}
				}
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.toItemArray(data.getRow(target)));
					z = 16206;
				}
				break;
			default:
				return;
		}

		// When the list at target is left empty, flags takes the attribute fieldAttr builds for z,
		// and the row is saved.
		int len = CommonKit.countItems(data.getRow(target));
		if(len == 0){
			flags.addAttr(DoorsUtil.fieldAttr(flags.getAttrs(), z));
			flags.justSave(data.getData().getAppContext(), data, row, 0, false, 0);
		}
	}

	/**
	 * Creates the attribute for mask and inserts it at the position indexOfType gives. It records
	 * the list's row id in the container's field for that mask and returns the attribute; unknown
	 * masks give null.
	 */
	public static Object createElement(DoorData data, int containerRowIndex, int mask, int subFlag) {
		FlagsAttr containerAttr = (FlagsAttr)data.getRow(containerRowIndex)[0];
		int targetIndex = CommonKit.findChildIndex(data, containerRowIndex, mask);
		DoorObject attr;
		switch(mask){
			case 262144:
				attr = new DefaultsAttr();
				break;
			case 327680:
				attr = new IntListAttr(subFlag);
				break;
			case 393216:
				attr = new FrontAttr();
				break;
			case 458752:
				attr = new LayoutAttr();
				break;
			case 524288:
				attr = new IndexAttr(subFlag);
				break;
			case 655360:
				attr = new CountAttr(subFlag);
				break;
			case 720896:
				attr = new AdjustAttr(subFlag);
				break;
			case 786432:
				attr = new SortAttr(subFlag);
				break;
			case 851968:
				attr = new LevelAttr(subFlag);
				break;
			default:
				attr = null;
				break;
		}
		Object[] item;
		// Mask 327680 always inserts into the found row, even when no child row was found.
		if(targetIndex != Integer.MAX_VALUE && targetIndex != -1 || mask == 327680){
			int pos = CommonKit.indexOfType(data.getRow(targetIndex), mask, subFlag);
			item = CommonKit.insertItem(data.getRow(targetIndex), pos, attr);
		}else{
			item = new Object[]{attr};
		}
		int recordId = -1;
		// These record ids must match the z values applyAction sets for the same types, since that
		// is where an emptied list is handled.
		switch(mask){
			case 262144:
				recordId = 16199;
				break;
			case 327680:
				recordId = 16205;
				break;
			case 393216:
				recordId = 16201;
				break;
			case 458752:
				recordId = 16200;
				break;
			case 524288:
				recordId = 16204;
				break;
			case 655360:
				recordId = 16203;
				break;
			case 720896:
				recordId = 16208;
				break;
			case 786432:
				recordId = 16202;
				break;
			case 851968:
				recordId = 16206;
				break;
			default:
				break;
		}
		int recId;
		// A negative index means there is no list row yet, so the list is stored as a new row.
		// Otherwise the existing row is refilled.
		if(targetIndex < 0){
			recId = data.indexOfAll(item);
		}else{
			recId = data.fillFrom(targetIndex, item);
		}
		containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), recordId, recId, false));
		data.getData().getAppContext().recordChange(data.size(), containerRowIndex, 0, containerAttr);
		return attr;
	}

	/**
	 * Adds target as a new group with a matching CountAttr, both at the first free value. The
	 * lists are created when field 16208 holds none.
	 */
	public static void rebuildGroups(DoorData data, int containerRowIndex, AdjustAttr target, boolean alignEnd) {
		if (data.getIndexAt(containerRowIndex) == 0) return;
		FlagsAttr containerAttr = (FlagsAttr) data.getRow(containerRowIndex)[0];

		int handle = DoorsUtil.getFieldIndex(containerAttr.getAttrs(), 16208);
		if (handle != Integer.MAX_VALUE && handle != -1) {
			int inHandle = DoorsUtil.getFieldIndex(containerAttr.getAttrs(), 16203);

			Object[] item = data.getRow(handle);
			int star = CommonKit.countItems(item);
			AdjustAttr[] arr = new AdjustAttr[star];
			for (int i = 0; i < star; i++) arr[i] = (AdjustAttr)item[i];

			item = data.getRow(inHandle);
			star = CommonKit.countItems(item);
			CountAttr[] cntArr = new CountAttr[star];
			for (int i = 0; i < star; i++) cntArr[i] = (CountAttr)item[i];

			// first value not yet taken by the sorted groups
			int insertIdx = arr[0].getValue();
			if(insertIdx == 0){
				int len = arr.length;
				for(int begin = 1; begin < len; begin++){
					if(insertIdx != arr[begin].getValue() - 1){
						insertIdx++;
						break;
					}
					insertIdx++;
				}
				if(insertIdx == arr[arr.length - 1].getValue()){
					insertIdx++;
				}
			}else{
				insertIdx = 0;
			}

			target.setValue(insertIdx);
			item = CommonKit.insertItem(arr, insertIdx, target);
			star = CommonKit.countItems(item);
			AdjustAttr[] newArr = new AdjustAttr[star];
			for (int i = 0; i < star; i++) newArr[i] = (AdjustAttr)item[i];

			CountAttr counter = new CountAttr(insertIdx);
			// The new counter's 16244 ordinal is star - 1, because star already counts the
			// inserted group. That is one past the highest ordinal only while applyAction's case
			// 655360 keeps the ordinals contiguous on removal.
			counter.addAttr(DoorsUtil.setField(counter.getAttrs(), 16244, star - 1, false));

			int level = 0;
			boolean sameSlot = false;
			int[] rev = getFilteredIndices(data, containerRowIndex, true);
			if(rev != null && rev.length > 0){
				int begin = CommonKit.getSlot(data, containerRowIndex, rev[0]);
				rev = getFilteredIndices(data, containerRowIndex, false);
				if(rev != null && rev.length > 0){
					sameSlot = begin == CommonKit.getSlot(data, containerRowIndex, rev[0]);
				}
			}
			// Level stays 0 only when alignEnd is set and the first filtered entries for true and
			// false lie in different slots. Otherwise it is the last row, countRows - 1.
			if(!alignEnd || sameSlot){
				level = CommonKit.countRows(data, containerRowIndex) - 1;
			}
			int[] ids = collectSortedIds(data, containerRowIndex, level, false);
			// ids must hold at least one entry, because its first id supplies the slot and element
			// index for the new counter.
			int mark = CommonKit.getSlot(data, containerRowIndex, ids[0]);
			int elementIdx = CommonKit.resolveIndex(data, containerRowIndex, 655360, ids[0], -180);
			ActionContext context = data.getData().getActionContext();
			counter.applyValue(context, context.computeIndex(268435499, counter.getIndex(), -180, elementIdx), data.size(), data.size());

			if(CommonKit.findAttr(data, containerRowIndex, 196608, 26) != -1){
				int interval = CommonKit.resolveIndex(data, containerRowIndex, 655360, ids[0], 26);
				counter.applyValue(context, context.computeIndex(268435499, counter.getIndex(), 26, interval), data.size(), data.size());
			}

			counter.addAttr(DoorsUtil.setField(counter.getAttrs(), 16243, mark, false));
			counter.addAttr(DoorsUtil.setField(counter.getAttrs(), 16242, level, false));

			int formats = CommonKit.findAttr(data, containerRowIndex, 196608, 16209);
			// The format type sits in the high 16 bits. For type 4, the offsets come from the list
			// entry at insertIdx when one resolves, and otherwise from the line of the first id.
			if(formats >> 16 == 4){
				boolean hasList = getObjectsByType(data, containerRowIndex, 327680) != null;
				int lineIdx = CommonKit.resolveIndex(data, containerRowIndex, 655360, ids[0], 72);
				int source;
				if(hasList){
					int listIdx = CommonKit.resolveIndex(data, containerRowIndex, 327680, insertIdx, 74);
					source = listIdx == -1 ? lineIdx : listIdx;
				}else{
					source = lineIdx;
				}
				int rowLine = CommonKit.computeOffset(data, 268435487, source, -155);
				int colLine = CommonKit.computeOffset(data, 268435487, source, -153);
				counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getIndex(), 72, -155, rowLine), data.size(), data.size());
				counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getIndex(), 72, -153, colLine), data.size(), data.size());
			}
			if(formats >> 16 == 9){
				counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getIndex(), 72, -155, 1), data.size(), data.size());
				counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getIndex(), 30, -163, 1), data.size(), data.size());
			}

			item = CommonKit.insertItem(cntArr, insertIdx, counter);
			star = CommonKit.countItems(item);
			CountAttr[] newCntArr = new CountAttr[star];
			for (int i = 0; i < star; i++) newCntArr[i] = (CountAttr)item[i];

			// Both rows are refilled and their ids written back before a single save, so groups
			// and counters stay aligned by insertIdx.
			containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), 16203, data.fillFrom(inHandle, newCntArr), false));
			containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), 16208, data.fillFrom(handle, newArr), false));
			containerAttr.justSave(data.getData().getAppContext(), data, containerRowIndex, 0, false, 0);
			return;
		}
		// With no group row yet, target and its counter start at value 0 and ordinal 0, each in a
		// new row.
		target.setValue(0);
		CountAttr counter = new CountAttr(0);
		counter.addAttr(DoorsUtil.setField(counter.getAttrs(), 16244, 0, false));
		AdjustAttr[] arr = { target };
		CountAttr[] cntArr = { counter };
		containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), 16208, data.indexOfAll(arr), false));
		containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), 16203, data.indexOfAll(cntArr), false));
		containerAttr.justSave(data.getData().getAppContext(), data, containerRowIndex, 0, false, 0);
	}

	/**
	 * Same placement as rebuildGroups, but into copy at rowIdx2, filling in the caller's counter
	 * instead of creating one.
	 */
	public static void copyGroups(AdjustAttr target, CountAttr counter, DoorData data, int rowIdx, DoorData copy, int rowIdx2) {
		FlagsAttr containerAttr = (FlagsAttr) copy.getRow(rowIdx2)[0];

		int handle = DoorsUtil.getFieldIndex(containerAttr.getAttrs(), 16208);
		int inHandle = DoorsUtil.getFieldIndex(containerAttr.getAttrs(), 16203);

		Object[] item = copy.getRow(handle);
		int stars = CommonKit.countItems(item);
		AdjustAttr[] arr = new AdjustAttr[stars];
		for (int i = 0; i < stars; i++) arr[i] = (AdjustAttr)item[i];

		item = copy.getRow(inHandle);
		stars = CommonKit.countItems(item);
		CountAttr[] cntArr = new CountAttr[stars];
		for (int i = 0; i < stars; i++) cntArr[i] = (CountAttr)item[i];

		// first value not yet taken by the sorted groups
		int insertIdx = 0;
		if(arr != null && arr.length > 0){
			insertIdx = arr[0].getValue();
			if(insertIdx == 0){
				int len = arr.length;
				for(int begin = 1; begin < len; begin++){
					if(insertIdx != arr[begin].getValue() - 1){
						insertIdx++;
						break;
					}
					insertIdx++;
				}
				if(insertIdx == arr[arr.length - 1].getValue()){
					insertIdx++;
				}
			}else{
				insertIdx = 0;
			}
		}

		target.setValue(insertIdx);
		counter.setValue(insertIdx);
		item = CommonKit.insertItem(arr, insertIdx, target);
		stars = CommonKit.countItems(item);
		AdjustAttr[] newArr = new AdjustAttr[stars];
		for (int i = 0; i < stars; i++) newArr[i] = (AdjustAttr)item[i];

		counter.addAttr(DoorsUtil.setField(counter.getAttrs(), 16244, stars - 1, false));

		int level = 0;
		int[] ids = collectSortedIds(copy, rowIdx2, level, false);
		// An empty id list falls back to 0, so a first group can still be placed.
		int first = ids != null && ids.length > 0 ? ids[0] : 0;
		int mark = CommonKit.getSlot(copy, rowIdx2, first);
		int elementIdx = CommonKit.resolveIndex(copy, rowIdx2, 655360, first, -180);
		ActionContext context = copy.getData().getActionContext();
		counter.applyValue(context, context.computeIndex(268435499, counter.getIndex(), -180, elementIdx), copy.size(), copy.size());

		// Unlike rebuildGroups, field 26 is applied here without checking the flags entry.
		int interval = CommonKit.resolveIndex(copy, rowIdx2, 655360, first, 26);
		counter.applyValue(context, context.computeIndex(268435499, counter.getIndex(), 26, interval), copy.size(), copy.size());

		counter.addAttr(DoorsUtil.setField(counter.getAttrs(), 16243, mark, false));
		counter.addAttr(DoorsUtil.setField(counter.getAttrs(), 16242, level, false));

		if(CommonKit.findAttr(copy, rowIdx2, 196608, 16209) >> 16 == 9){
			counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getIndex(), 72, -155, 1), copy.size(), copy.size());
			counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getIndex(), 30, -163, 1), copy.size(), copy.size());
		}

		item = CommonKit.insertItem(cntArr, insertIdx, counter);
		stars = CommonKit.countItems(item);
		CountAttr[] newCntArr = new CountAttr[stars];
		for (int i = 0; i < stars; i++) newCntArr[i] = (CountAttr)item[i];

		// Existing rows are refilled; when the copy has no group row, both lists are stored as new
		// rows.
		if(handle != Integer.MAX_VALUE && handle != -1){
			containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), 16203, copy.fillFrom(inHandle, newCntArr), false));
			containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), 16208, copy.fillFrom(handle, newArr), false));
		}else{
			containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), 16203, copy.indexOfAll(newCntArr), false));
			containerAttr.addAttr(DoorsUtil.setField(containerAttr.getAttrs(), 16208, copy.indexOfAll(newArr), false));
		}
		containerAttr.justSave(copy.getData().getAppContext(), copy, rowIdx2, 0, false, 0);
	}

	// type in the high 16 bits, first free level number in the low bits
	public static int encodeIndex(DoorData data, int row, int type){
		if(data.getIndexAt(row) == 0) return -1;
		int child = CommonKit.findChildIndex(data, row, 851968);
		// With no level row yet, level 0 is free.
		if(child == Integer.MAX_VALUE || child == -1) return (type << 16) + 0;
		int id;
		int[] img = getLevelIds(data, row, type);
		int num = img.length;
		if(num == 0) {
			id = (type << 16) + 0;
		}else{
			// Only the low 8 bits of each level id are compared, so level numbers are taken as 0
			// to 255, ascending. The free number is found as in rebuildGroups; for example, type 3
			// with levels 0,1,2 gives (3 << 16) + 3 = 196611.
			int mm = img[0] & 0xFF;
			if(mm == 0){
				for(int begin = 1; begin < num; begin++){
					if(mm != (img[begin] & 0xFF) - 1){
						mm++;
						break;
					}
					mm++;
				}
				if(mm == (img[img.length - 1] & 0xFF)){
					mm++;
				}
			}else{
				mm = 0;
			}
			id = (type << 16) + mm;
		}
		return id;
	}
}
