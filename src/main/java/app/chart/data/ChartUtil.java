/*
 * Reads and edits chart records held in a DoorData table. A chart row's first entry is a FlagsAttr
 * whose attributes 16199 to 16208 hold the row indexes of its part rows, such as CountAttr series,
 * AdjustAttr names, LevelAttr entries and the single-entry DefaultsAttr, LayoutAttr and MarkAttr
 * parts. Most methods find a part row with CommonKit.findGroupIndex or findChildIndex, treat -1
 * and Integer.MAX_VALUE as absent, rewrite its entries, then store the new row index in the
 * FlagsAttr and save it. Series are ordered by attribute 16244 and grouped by 16242, and the
 * packed type word 16209 can be overridden per series by 16243.
 */
package app.chart.data;

import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.DefaultsAttr;
import app.attr.FlagsAttr;
import app.attr.MarkAttr;
import app.attr.IndexAttr;
import app.attr.IntListAttr;
import app.attr.LayoutAttr;
import app.attr.LevelAttr;
import app.attr.RankAttr;
import game.commonkit.CommonKit;
import app.doc.util.ActionContext;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.chart.control.ChartHelper;
import app.shape.draw.ArrayUtils2;
import emo.doors.AttrTable;
import app.attrs.TextLeaf;
import app.attr.RankAttr;
import app.attr.IntAttr;
import app.attr.MarkAttr;
import app.attr.SeriesRefAttr;
import emo.chart.control.ChartAccess;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartControl;
import emo.system.AppContext2;
import app.format2.IntList;
import emo.doors.ObjectList;
import emo.system.AppPaths;
import java.io.File;
import app.chart.axis.StyleAttributes;
import app.chart.edit.ChartEditAction;
import app.chart.edit.ChartEditState;
import app.chart.mouse.ChartEditController;
import app.jalsalio.JalsaLioData;
import sheet.edit.CompoundEdit;
import emo.chart.control.ChartEditUtil;
import game.commonkit.CellAttributes3;
import java.util.Arrays;
import app.element.model.Chart;
import app.element.model.ChartFrame;
import app.element.model.ChartWall;
import app.element.model.PlotArea;
import app.graphics.texture.Texture;
import app.library.image.ImageStore;
import app.office.format.FormatKit;
import game.commonkit.ChartAttrKit;
import game.commonkit.ColorKit;
import game.commonkit.FillKit;
import game.commonkit.TextureKit;
import emo.doors.AttrBuilder;
import emo.doors.AttrUtil;
import emo.doors.AttributeManager;
import emo.doors.DataObject;
import emo.doors.Picture;
import emo.doors.Sheet;
import java.awt.Color;
import java.util.HashMap;

/**
 * Holds no fields. sortIndexesByVisibility is the one instance method; every other member is
 * static and works only on the DoorData or Sheet passed in.
 */
public class ChartUtil {

	/**
	 * Whether the chart at the given index has a three-dimensional view (its view record is set).
	 */
	public static boolean is3D(DoorData data, int chartIndex) {
		return CommonKit.read(data, chartIndex, 196608, 58, -381) != CommonKit.NONE;
	}

	/**
	 * Whether the chart's series run along the rows of its source range: bit 8 of the chart
	 * options (-197).
	 */
	public static boolean isRowOriented(DoorData data, int chartIndex) {
		return CommonKit.isBitSet(CommonKit.read(data, chartIndex, 196608, -197), 8);
	}

	/**
	 * Whether the chart is an XY scatter chart (type 4): all its series share that type, so its X
	 * axis is a value axis.
	 */
	public static boolean isScatterChart(DoorData data, int chartIndex) {
		// getCommonType returns the whole packed type word from getEffectiveType, or -1 when the
		// series differ or there are none. This compares that whole word with 4, not its high 16
		// bits.
		return getCommonType(data, chartIndex) == 4;
	}

	/**
	 * Whether a chart of the given type plots values along its X axis: XY scatter (4) and bubble
	 * (9) charts, whatever their sub type.
	 */
	public static boolean isXYChart(int chartType, int subType) {
		return chartType == 4 || chartType == 9;
	}

	/**
	 * Whether each point of a series takes its own colour: the vary-colours attribute (-458) of
	 * the primary (58) or secondary (59) chart group is 1, except for radar charts (7); pie (3)
	 * and doughnut (6) charts vary unless it is 0.
	 */
	public static boolean isVaryColorsByPoint(DoorData data, int chartIndex, boolean primary, int chartType) {
		int vary = CommonKit.read(data, chartIndex, 196608, primary ? 58 : 59, -458);
		// Worked cases: vary 1 with type 7 fails both clauses; vary -1 with type 3 passes the
		// second clause; vary 0 fails both whatever the type; vary 1 with type 0 passes the first.
		return vary == 1 && chartType != 7 || vary != 0 && (chartType == 3 || chartType == 6);
	}

	/**
	 * Removes the entry of part `type` numbered index from the chart at row. With type 196608 it
	 * instead applies the chart's own FlagsAttr over the table and saves it. Each case hands the
	 * found entry to its apply method, refills the affected row from its non-empty entries, and
	 * sets z to the FlagsAttr key that points at that part row (16199 to 16208). Cases 655360,
	 * 786432 and 851968 also adjust related entries. A chart, part row or entry that cannot be
	 * found leaves everything unchanged.
	 */
	public static void applyAction(DoorData data, int row, int type, int index){
		ActionContext context = data.getBinder().getActionContext();
		// The same guard most methods here start with: a row whose index slot reads 0 is left
		// alone.
		if(data.getIndexAt(row) == 0) return;
		FlagsAttr flags = (FlagsAttr) data.getRow(row)[0];

		if(type == 196608){
			flags.apply(data, -1, data.size());
			flags.justSave(data.getBinder().getAppState(), data, row, 0, false, 0);
			return;
		}
		int child = CommonKit.findChildIndex(data, row, type);
		// Both sentinels CommonKit uses for a missing part row end the call before any entry is
		// touched.
		if(child == Integer.MAX_VALUE || child == -1) return;
		Object[] item = CommonKit.nonEmptyEntries(data.getRow(child));
		int pos = CommonKit.findEntryIndex(item, type, index);
		// pos is the entry's position among the non-empty entries of the part row; a negative
		// value means no entry carries that number.
		if(pos < 0) return;
		int target = -1;
		int z = -1;
		switch(type){
			case 131072:
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					// target is the row data.getItemRow gives for the child row and position. It
					// is refilled from its non-empty entries, so the slot emptied by apply
					// disappears from it.
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.nonEmptyEntries(data.getRow(target)));
					z = 16207;
				}
				break;
			case 262144:
				// Single-entry parts (262144, 393216, 458752) have no numbered list.
				// DoorsUtil.prepareEdit works on the whole child row and target stays -1.
				DoorsUtil.prepareEdit(data, child, data.size());
				z = 16199;
				break;
			case 327680:
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.nonEmptyEntries(data.getRow(target)));
					z = 16205;
				}
				break;
			case 393216: {
				DoorsUtil.prepareEdit(data, child, data.size());
				// Clears bit 2 of the chart option word -197 held under record 268435492. The new
				// table key is then applied to the flags, so removing this part also switches that
				// option off.
				int in = CommonKit.setBit(context.lookupIndex(268435492, flags.getLevel(), -197), false, 2);
				flags.applyValue(context, context.computeIndex(268435492, flags.getLevel(), -197, in), data.size(), data.size());
				z = 16201;
				break;
			}
			case 458752: {
				DoorsUtil.prepareEdit(data, child, data.size());
				int in = context.lookupIndex(268435492, flags.getLevel(), -197);
				// An absent option word is replaced with 569 before bit 3 is cleared, so the flags
				// always end with a defined -197 value.
				if(in == Integer.MAX_VALUE || in == -1) in = 569;
				int id = CommonKit.setBit(in, false, 3);
				flags.applyValue(context, context.computeIndex(268435492, flags.getLevel(), -197, id), data.size(), data.size());
				z = 16200;
				break;
			}
			case 524288:
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.nonEmptyEntries(data.getRow(target)));
					z = 16204;
				}
				break;
			case 655360: {
				// Removing a series lowers the 16244 order of every series ordered after it. With
				// orders 0, 1, 2, 3 and the series at 1 removed, the entries holding 2 and 3
				// become 1 and 2. img from getCountIndices is matched to item by position.
				int[] img = getCountIndices(data, row, false);
				int mark = DoorsUtil.getValue(((CountAttr)item[pos]).getOrder(), 16244);
				if(img != null && img.length > 1){
					for(int x = 0; x < img.length; x++){
						if(img[x] > mark){
							CountAttr cAttr = (CountAttr)item[x];
							int num = DoorsUtil.getValue(cAttr.getOrder(), 16244);
							cAttr.setAttributes(DoorsUtil.setValue(cAttr.getOrder(), 16244, num - 1, false));
						}
					}
				}
				// Each LevelAttr entry whose high 16 bits name this series is removed first,
				// through a recursive call for part 851968. Only then is the series entry itself
				// applied and the row refilled.
				int[] levels = getIdsWithGroup(data, row, index);
				if(levels != null){
					for(int level : levels){
						applyAction(data, row, 851968, level);
					}
				}
				((CountAttr)item[pos]).apply(data, child, data.size());
				target = data.getItemRow(child, pos);
				data.fillFrom(target, CommonKit.nonEmptyEntries(data.getRow(target)));
				z = 16203;
				break;
			}
			case 720896:
				if(item != null && item[pos] != null){
					((AdjustAttr)item[pos]).applyAdjustments(data, row, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.nonEmptyEntries(data.getRow(target)));
					z = 16208;
				}
				break;
			case 786432:
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.nonEmptyEntries(data.getRow(target)));
					z = 16202;
					// For numbers 5 to 8, the 131072 entry numbered index minus 5 receives the
					// pair (29, -138) through applyTypedAction's add path. For example, number 6
					// affects entry 1; other numbers skip this step.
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
				// A lone entry needs no renumbering. Otherwise, with -171 ranks 0, 1, 2 and rank 1
				// removed, the entry ranked 2 is rewritten as 1 through computeIndex and
				// applyValue.
				if(item.length != 1){
					int longs = item.length;
					// levels above the removed one move down by one
					int num = context.lookupIndex(268435502, ((LevelAttr)item[pos]).getLevel(), -171);
					for(int i = 0; i < longs; i++){
						int mm = context.lookupIndex(268435502, ((LevelAttr)item[i]).getLevel(), -171);
						if(mm > num){
							int id = context.computeIndex(268435502, ((LevelAttr)item[i]).getLevel(), -171, mm - 1);
							((LevelAttr)item[i]).applyValue(context, id, data.size(), data.size());
						}
					}
				}
				if(item != null && item[pos] != null){
					((DoorsObject)item[pos]).apply(data, child, data.size());
					target = data.getItemRow(child, pos);
					data.fillFrom(target, CommonKit.nonEmptyEntries(data.getRow(target)));
					z = 16206;
				}
				break;
			default:
				return;
		}

		// Only when the refilled part row has no items left is z added to the FlagsAttr, through
		// DoorsUtil.fieldAttr, and the flags saved; otherwise the chart's own flags are not
		// touched here.
		int len = CommonKit.countItems(data.getRow(target));
		if(len == 0){
			flags.addAttr(DoorsUtil.fieldAttr(flags.getOrder(), z));
			flags.justSave(data.getBinder().getAppState(), data, row, 0, false, 0);
		}
	}

	/**
	 * Creates an empty part object for mask and subFlag, adds it to the chart's part row for that
	 * mask, and returns it. With an existing part row it goes in where findEntryIndex places
	 * subFlag; otherwise it starts a new one-entry row. The resulting row index is stored in the
	 * container's FlagsAttr under the key naming that part, and the change is recorded with the
	 * app. A mask outside the listed ones yields a null object and key -1.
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
				attr = new LayoutAttr();
				break;
			case 458752:
				attr = new MarkAttr();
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
				attr = new RankAttr(subFlag);
				break;
			case 851968:
				attr = new LevelAttr(subFlag);
				break;
			default:
				attr = null;
				break;
		}
		Object[] item;
		// Mask 327680 always takes the insert path, even when findChildIndex reported no row, so
		// its entry goes into whatever data.getRow(targetIndex) returns.
		if(targetIndex != Integer.MAX_VALUE && targetIndex != -1 || mask == 327680){
			int pos = CommonKit.findEntryIndex(data.getRow(targetIndex), mask, subFlag);
			item = CommonKit.insertItem(data.getRow(targetIndex), pos, attr);
		}else{
			item = new Object[]{attr};
		}
		int recordId = -1;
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
		// A negative index appends a fresh row with indexOfAll. Otherwise fillFrom rewrites the
		// existing row and returns the index it ends up at, which callers elsewhere compare
		// against the old one because it can change.
		if(targetIndex < 0){
			recId = data.indexOfAll(item);
		}else{
			recId = data.fillFrom(targetIndex, item);
		}
		containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), recordId, recId, false));
		data.getBinder().getApp().recordChange(data.size(), containerRowIndex, 0, containerAttr);
		return attr;
	}

	/**
	 * Adds target as a new name entry (part 720896) together with a new series entry (part 655360)
	 * carrying the same number, then writes both rows back under 16208 and 16203 and saves. The
	 * number is the first one free in the sorted names. The new series copies its -180 flag, its
	 * 26 value and, for types 4 and 9, line settings from the first series of the chosen group.
	 * With no name row yet, both entries become new one-entry rows numbered 0.
	 */
	public static void rebuildGroups(DoorData data, int containerRowIndex, AdjustAttr target, boolean alignEnd) {
		if (data.getIndexAt(containerRowIndex) == 0) return;
		FlagsAttr containerAttr = (FlagsAttr) data.getRow(containerRowIndex)[0];

		// handle is the name row (16208) and inHandle the series row (16203). The series row is
		// read whenever the name row exists, so the two must exist together.
		int handle = DoorsUtil.getValue(containerAttr.getOrder(), 16208);
		if (handle != Integer.MAX_VALUE && handle != -1) {
			int inHandle = DoorsUtil.getValue(containerAttr.getOrder(), 16203);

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
			// The new series takes the last order number: star is the name count after insertion,
			// so with three names it gets order 2.
			counter.setAttributes(DoorsUtil.setValue(counter.getOrder(), 16244, star - 1, false));

			// level, stored as group 16242, is the last group (countRows minus one) unless
			// alignEnd is set and the first series with a non-zero -180 and the first with -180 of
			// 0 have different CommonKit.getSlot values; in that case it is group 0.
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
			if(!alignEnd || sameSlot){
				level = CommonKit.countRows(data, containerRowIndex) - 1;
			}
			// ids[0] is the first series of the chosen group in 16244 order. Its slot becomes the
			// new series' 16243, and its -180 flag is copied; attribute 26 is copied only when the
			// chart itself has 26 set.
			int[] ids = collectSortedIds(data, containerRowIndex, level, false);
			int mark = CommonKit.getSlot(data, containerRowIndex, ids[0]);
			int elementIdx = CommonKit.read(data, containerRowIndex, 655360, ids[0], -180);
			ActionContext context = data.getBinder().getActionContext();
			counter.applyValue(context, context.computeIndex(268435499, counter.getLevel(), -180, elementIdx), data.size(), data.size());

			if(CommonKit.read(data, containerRowIndex, 196608, 26) != -1){
				int interval = CommonKit.read(data, containerRowIndex, 655360, ids[0], 26);
				counter.applyValue(context, context.computeIndex(268435499, counter.getLevel(), 26, interval), data.size(), data.size());
			}

			counter.setAttributes(DoorsUtil.setValue(counter.getOrder(), 16243, mark, false));
			counter.setAttributes(DoorsUtil.setValue(counter.getOrder(), 16242, level, false));

			int formats = CommonKit.read(data, containerRowIndex, 196608, 16209);
			// For chart type 4 the line settings -155 and -153 come from style record 268435487.
			// The source index is the list entry's 74 when a 327680 list exists and has an entry
			// at insertIdx with that value; otherwise it is the first series' 72.
			if(formats >> 16 == 4){
				boolean hasList = getObjectsByType(data, containerRowIndex, 327680) != null;
				int lineIdx = CommonKit.read(data, containerRowIndex, 655360, ids[0], 72);
				int source;
				if(hasList){
					int listIdx = CommonKit.read(data, containerRowIndex, 327680, insertIdx, 74);
					source = listIdx == -1 ? lineIdx : listIdx;
				}else{
					source = lineIdx;
				}
				int rowLine = CommonKit.getStyleValue(data, 268435487, source, -155);
				int colLine = CommonKit.getStyleValue(data, 268435487, source, -153);
				counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getLevel(), 72, -155, rowLine), data.size(), data.size());
				counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getLevel(), 72, -153, colLine), data.size(), data.size());
			}
			// For chart type 9 the new series gets (72, -155) and (30, -163) set to 1 instead.
			if(formats >> 16 == 9){
				counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getLevel(), 72, -155, 1), data.size(), data.size());
				counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getLevel(), 30, -163, 1), data.size(), data.size());
			}

			// The series is inserted at the same position as its name, so both rows stay aligned
			// entry for entry.
			item = CommonKit.insertItem(cntArr, insertIdx, counter);
			star = CommonKit.countItems(item);
			CountAttr[] newCntArr = new CountAttr[star];
			for (int i = 0; i < star; i++) newCntArr[i] = (CountAttr)item[i];

			// Both rows are rewritten with fillFrom, and the indexes it returns replace 16203 and
			// 16208 before the single save.
			containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), 16203, data.fillFrom(inHandle, newCntArr), false));
			containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), 16208, data.fillFrom(handle, newArr), false));
			containerAttr.justSave(data.getBinder().getAppState(), data, containerRowIndex, 0, false, 0);
			return;
		}
		// No name row yet: target and a new series both get number 0 and order 0 and become new
		// one-entry rows.
		target.setValue(0);
		CountAttr counter = new CountAttr(0);
		counter.setAttributes(DoorsUtil.setValue(counter.getOrder(), 16244, 0, false));
		AdjustAttr[] arr = { target };
		CountAttr[] cntArr = { counter };
		containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), 16208, data.indexOfAll(arr), false));
		containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), 16203, data.indexOfAll(cntArr), false));
		containerAttr.justSave(data.getBinder().getAppState(), data, containerRowIndex, 0, false, 0);
	}

	/**
	 * Adds target as a name entry and counter as its series entry to the chart at rowIdx2 of copy,
	 * using the same first-free numbering as rebuildGroups. Unlike rebuildGroups, it always uses
	 * group 0, always copies attribute 26 from that group's first series, and sets only the type-9
	 * line settings. When copy had no name row, both lists are appended as new rows at the end.
	 */
	public static void copyGroups(AdjustAttr target, CountAttr counter, DoorData data, int rowIdx, DoorData copy, int rowIdx2) {
		FlagsAttr containerAttr = (FlagsAttr) copy.getRow(rowIdx2)[0];

		int handle = DoorsUtil.getValue(containerAttr.getOrder(), 16208);
		int inHandle = DoorsUtil.getValue(containerAttr.getOrder(), 16203);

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
		// An empty name row leaves insertIdx at 0. Otherwise the gap search matches rebuildGroups;
		// for example, values 0 and 2 give 1.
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

		counter.setAttributes(DoorsUtil.setValue(counter.getOrder(), 16244, stars - 1, false));

		int level = 0;
		int[] ids = collectSortedIds(copy, rowIdx2, level, false);
		// With no series in group 0, the reads below use series number 0 instead.
		int first = ids != null && ids.length > 0 ? ids[0] : 0;
		int mark = CommonKit.getSlot(copy, rowIdx2, first);
		int elementIdx = CommonKit.read(copy, rowIdx2, 655360, first, -180);
		ActionContext context = copy.getBinder().getActionContext();
		counter.applyValue(context, context.computeIndex(268435499, counter.getLevel(), -180, elementIdx), copy.size(), copy.size());

		int interval = CommonKit.read(copy, rowIdx2, 655360, first, 26);
		counter.applyValue(context, context.computeIndex(268435499, counter.getLevel(), 26, interval), copy.size(), copy.size());

		counter.setAttributes(DoorsUtil.setValue(counter.getOrder(), 16243, mark, false));
		counter.setAttributes(DoorsUtil.setValue(counter.getOrder(), 16242, level, false));

		if(CommonKit.read(copy, rowIdx2, 196608, 16209) >> 16 == 9){
			counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getLevel(), 72, -155, 1), copy.size(), copy.size());
			counter.applyValue(context, context.computeIndexWithFlag(268435499, counter.getLevel(), 30, -163, 1), copy.size(), copy.size());
		}

		item = CommonKit.insertItem(cntArr, insertIdx, counter);
		stars = CommonKit.countItems(item);
		CountAttr[] newCntArr = new CountAttr[stars];
		for (int i = 0; i < stars; i++) newCntArr[i] = (CountAttr)item[i];

		// The rows behind handle and inHandle are refilled only when the name row already existed;
		// otherwise both lists are appended as new rows with indexOfAll.
		if(handle != Integer.MAX_VALUE && handle != -1){
			containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), 16203, copy.fillFrom(inHandle, newCntArr), false));
			containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), 16208, copy.fillFrom(handle, newArr), false));
		}else{
			containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), 16203, copy.indexOfAll(newCntArr), false));
			containerAttr.setAttributes(DoorsUtil.setValue(containerAttr.getOrder(), 16208, copy.indexOfAll(newArr), false));
		}
		containerAttr.justSave(copy.getBinder().getAppState(), copy, rowIdx2, 0, false, 0);
	}

	// type in the high 16 bits, first free level number in the low bits
	public static int encodeIndex(DoorData data, int row, int type){
		// Returns -1 for an empty chart row; a chart without a 851968 row gets low part 0.
		if(data.getIndexAt(row) == 0) return -1;
		int child = CommonKit.findChildIndex(data, row, 851968);
		if(child == Integer.MAX_VALUE || child == -1) return (type << 16) + 0;
		int id;
		int[] img = getIdsWithGroup(data, row, type);
		int num = img.length;
		if(num == 0) {
			id = (type << 16) + 0;
		}else{
			// Worked: ids 0x20000, 0x20001 and 0x20003 for type 2 have low bytes 0, 1, 3, so the
			// result is 0x20002. Only the low 8 bits take part, and the ids must be in ascending
			// order of them for the gap to be found.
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

	/**
	 * Adds a new LevelAttr for format to the chart at row. Its -171 rank equals the number of
	 * entries already present, so ranks run 0, 1, 2 in the order entries are added. A new part row
	 * is created when none exists; otherwise the entry is inserted where findEntryIndex places
	 * format. The row index is stored under 16206 and the chart saved.
	 */
	public static void applyFormat( DoorData host, int row, int format ) {
		if( host.getIndexAt( row ) == 0 )
			return;
		
		Object[] data = host.getRow( row );
		AttrTable table = host.getBinder().getAttrTable();
		
		FlagsAttr flagsAttr = ( FlagsAttr )data[ 0 ];
		int pos = CommonKit.findGroupIndex( host, row, 851968 );
		int index;
		if( pos == Integer.MAX_VALUE || pos == -1 ) {
			LevelAttr formatAttr = new LevelAttr( format );
			formatAttr.bind( table, table.setAttribute( 
					268435502, formatAttr.getLevel(), -171, 0 ), host.size(), host.size() );
			
			index = host.indexOfAll( new LevelAttr[]{ formatAttr } );
		}
		else {
			LevelAttr formatAttr = new LevelAttr( format );
			Object[] poss = CommonKit.nonEmptyEntries( host.getRow( pos ) );
			int temp = CommonKit.countItems( poss );
			formatAttr.bind( table, table.setAttribute( 
					268435502, formatAttr.getLevel(), -171, temp ), host.size(), host.size() );
			
			index = host.fillFrom( pos, CommonKit.insertItem( poss, CommonKit.findEntryIndex( poss, 851968, format ), formatAttr ) );
		}
		flagsAttr.setAttributes( DoorsUtil.setValue( 
				flagsAttr.getOrder(), 16206, index, false ) );
		flagsAttr.justSave( host.getBinder().getAppState(), host, row, 0, false, 0 );
	}

	/**
	 * Returns the number of the first series, in row order, whose attribute id equals val, or -1
	 * when the chart, its series row or a match is missing. For example, id 16244 with val 0 finds
	 * the series ordered first.
	 */
	public static int findValue( DoorData host, int row, int id, int val ) {
		if( host.getIndexAt( row ) == 0 )
			return -1;
		
		host.getRow( row );
		int pos = CommonKit.findGroupIndex( host, row, 655360 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return -1;
		
		Object[] data = CommonKit.nonEmptyEntries( host.getRow( pos ) );
		for( int i = 0, len = data.length; i < len; i++ ) {
			if( DoorsUtil.getValue( ( ( CountAttr )data[ i ] ).getOrder(), id ) == val )
				return( ( CountAttr )data[ i ] ).getValue();
		}
		return -1;
	}

	/**
	 * Same as collectSortedIds for group id, but leaves out series that
	 * BorderEditor.isPlainLabelRange reports for the chart.
	 */
	public static int[] getVisibleIds( DoorData host, int row, int id ) {
		return( collectSortedIds( host, row, id, true ) );
	}

	/**
	 * The number of chart groups: the series are grouped by their 16242 value (a missing value
	 * counts as group 0) and the groups are numbered from 0, so this is one more than the highest
	 * group number, and 0 when the chart has no series.
	 */
	public static int getGroupCount( DoorData host, int row ) {
		if( host.getIndexAt( row ) == 0 )
			return 0;
		
		int pos = CommonKit.findGroupIndex( host, row, 655360 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return 0;
		
		Object[] data = host.getRow( pos );
		int itemCount = CommonKit.countItems( data );
		int count = 0;
		for( int i = 0; i < itemCount; i++ ) {
			int group = DoorsUtil.getValue( ( ( CountAttr )data[ i ] ).getOrder(), 16242 );
			if( group == Integer.MAX_VALUE )
				group = 0;
			count = Math.max( count, group + 1 );
		}
		return count;
	}

	/**
	 * Returns the numbers of the series in group id, ordered by 16244. A missing 16242 counts as
	 * group 0, and id -1 or Integer.MAX_VALUE also means 0. With flag set, series reported by
	 * BorderEditor.isPlainLabelRange are marked -1 and taken out. Returns null when the chart has
	 * no series row or the group is empty.
	 */
	public static int[] collectSortedIds( DoorData host, int row, int id, boolean flag ) {
		if( host.getIndexAt( row ) == 0 )
			return null;
		
		host.getRow( row );
		int pos = CommonKit.findGroupIndex( host, row, 655360 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return null;
		
		Object[] data = host.getRow( pos );
		int itemCount = CommonKit.countItems( data );
		Object[] temp2 = null;
		int temp = 0, value = 0;
		if( id == -1 || id == Integer.MAX_VALUE )
			id = 0;
		
		for( int i = 0; i < itemCount; i++ ) {
			pos = DoorsUtil.getValue( ( ( CountAttr )data[ i ] ).getOrder(), 16242 );
			if( pos == Integer.MAX_VALUE )
				pos = 0;
			
			if( pos == id )
				temp2 = CommonKit.appendToArray( temp2, -1, data[ i ] );
		}
		
		if( temp2 == null )
			return null;
		
		int[] mode = new int[ temp2.length ];
		int[] value2 = new int[ temp2.length ];
		for( int i = 0, len = value2.length; i < len; i++ ) {
			if( flag && BorderEditor.isPlainLabelRange( host, row, ( ( CountAttr )temp2[ i ] ).getValue() ) ) {
				mode[ i ] = -1;
				value2[ i ] = -1;
			}
			else {
				mode[ i ] = DoorsUtil.getValue( ( ( CountAttr )temp2[ i ] ).getOrder(), 16244 );
				value2[ i ] = ( ( CountAttr )temp2[ i ] ).getValue();
			}
		}
		
		int count = mode.length;
		// mode loses entries whose order is -1 or missing, and value2 loses entries marked -1,
		// before the sort.
		for( int i = 0; i < count; i++ ) {
			if( mode[ i ] == -1 || mode[ i ] == Integer.MAX_VALUE ) {
				mode = CommonKit.removeAt( mode, i );
				count = mode.length;
			}
			
			if( value2[ i ] == -1 )
				value2 = CommonKit.removeAt( value2, i );
		}
		
		// Bubble sort by order that swaps the numbers along with it: orders 2, 0, 1 with numbers
		// 5, 7, 9 end as orders 0, 1, 2 and numbers 7, 9, 5.
		for( int i = 0, j; i < mode.length - 1; i++ ) {
			for( j = mode.length - 1; j > i; j-- ) {
				if( mode[ j ] < mode[ j - 1 ] ) {
					value = value2[ j - 1 ];
					value2[ j - 1 ] = value2[ j ];
					value2[ j ] = value;
					temp = mode[ j - 1 ];
					mode[ j - 1 ] = mode[ j ];
					mode[ j ] = temp;
				}
			}
		}
		
		return( CommonKit.stripInvalid( value2 ) );
	}

	/**
	 * Series numbers of the chart in row order, without plain label ranges. When the chart has no
	 * series row, collectIds returns the name numbers instead.
	 */
	public static int[] getItemIds( DoorData host, int row ) {
		return( collectIds( host, row, 655360, true ) );
	}

	/**
	 * As getItemIds, with the plain-range filter chosen by filterPlain.
	 */
	public static int[] getItemIdsFiltered( DoorData host, int row, boolean filterPlain ) {
		return( collectIds( host, row, 655360, filterPlain ) );
	}

	/**
	 * One AttrTable key per series in row order, resolved from each CountAttr's level under record
	 * 268435499. The chart must have a series row, since the result of findGroupIndex is not
	 * checked.
	 */
	public static int[] getItemKeys( DoorData host, int row ) {
		Object[] data = host.getRow( CommonKit.findGroupIndex( host, row, 655360 ) );
		int[] ids = new int[ CommonKit.countItems( data ) ];
		AttrTable table = host.getBinder().getAttrTable();
		for( int i = 0; i < ids.length; i++ )
			ids[ i ] = table.resolveKey( -1, -1, -1, 268435499, ( ( CountAttr )data[ i ] ).getLevel(), host.size() );
		
		return ids;
	}

	/**
	 * Numbers of the name entries (part 720896), leaving out those BorderEditor.isPlainLabelCell
	 * reports.
	 */
	public static int[] getLinkIds( DoorData host, int row ) {
		return( collectIds( host, row, 720896, true ) );
	}

	/**
	 * Numbers of the 786432 entries. collectIds may create, update or remove the entry numbered 0
	 * on the way, so this call can change the chart.
	 */
	public static int[] getNoteIds( DoorData host, int row ) {
		return( collectIds( host, row, 786432, true ) );
	}

	/** The ids of the entries of type 851968 of the chart at row (the series in their high 16 bits). */
	public static int[] getLabelIndices( DoorData host, int row ) {
		// Returns collectIds for part 851968 with plain filtering on; -1 markers are already
		// stripped.
		return( collectIds( host, row, 851968, true ) );
	}

	/**
	 * True when the chart has a 786432 part row holding an entry numbered 0.
	 */
	public static boolean hasEntry( DoorData host, int row ) {
		if( host.getIndexAt( row ) == 0 )
			return false;
		
		host.getRow( row );
		int pos = CommonKit.findGroupIndex( host, row, 786432 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return false;
		
		return CommonKit.findEntryIndex( host.getRow( pos ), 786432, 0 ) >= 0 ? true : false; 
	}

	/**
	 * Values of the 524288 entries read as IntAttr.
	 */
	public static int[] getCodeIds( DoorData host, int row ) {
		return( collectIds( host, row, 524288, true ) );
	}

	/**
	 * Values of the style-list entries (part 327680), each with its series number in the high 16
	 * bits.
	 */
	public static int[] getStyleIds( DoorData host, int row ) {
		return( collectIds( host, row, 327680, true ) );
	}

	/**
	 * Style-list values whose high 16 bits equal format, kept whole. For example, with format 1
	 * the values 0x10000 and 0x10002 are kept and 0x20000 dropped. Returns null without a style
	 * row.
	 */
	public static int[] getIdsByLevel( DoorData host, int row, int format ) {
		int pos = CommonKit.findGroupIndex( host, row, 327680 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return null;
		
		Object[] data = CommonKit.nonEmptyEntries( host.getRow( pos ) );
		int[] re = new int[ data.length ];
		int data2 = 0, mode;
		for( int i = 0, len = data.length; i < len; i++ ) {
			mode = ( ( IntListAttr )data[ i ] ).getValue();
			if( mode >> 16 == format ) {
				re[ i ] = mode;
				data2++;
			}
			else
				re[ i ] = -1;
		}
		
		return( CommonKit.stripInvalid( re ) );
	}

	/**
	 * Places each LevelAttr number at the slot given by its -171 rank; entries without a rank are
	 * then placed in the free slots.
	 */
	public static int[] getSortedIdsInOrder( DoorData host, int row ) {
		int[] re = collectIds( host, row, 851968, true );
		if( re == null || re.length == 0 )
			return null;
		
		int[] data = new int[ re.length ];
		int[] mode = new int[ data.length ];
		// Worked: numbers A, B, C with ranks 1, -1, 0 first give [C, A, 0], and B then takes the
		// first slot holding 0, giving [C, A, B]. Ranks must be below the entry count, and a
		// stored number 0 looks like a free slot.
		for( int i = 0, len = data.length; i < len; i++ ) {
			mode[ i ] = CommonKit.getAttrValue( host, row, 851968, re[ i ], -1, -171, true, true );
			if( mode[ i ] == -1 )
				mode[ i ] = -1;
			else
				data[ mode[ i ] ] = re[ i ];
		}
		
		// ids without a position fill the free slots
		for( int i = 0; i < mode.length; i++ ) {
			if( mode[ i ] == -1 ) {
				for( int j = 0; j < data.length; j++ ) {
					if( data[ j ] == 0 ) {
						data[ j ] = re[ i ];
						break;
					}
				}
			}
		}
		
		return data;
	}

	/**
	 * LevelAttr numbers whose high 16 bits equal id, in row order. Returns an empty array when
	 * none match and null when the chart has no such entries at all.
	 */
	public static int[] getIdsWithGroup( DoorData host, int row, int id ) {
		int[] re = collectIds( host, row, 851968, true );
		if( re == null || re.length == 0 )
			return null;
		
		int[] data = new int[ 0 ];
		for( int i = 0, len = re.length; i < len; i++ ) {
			if( re[ i ] >> 16 == id )
				data = ChartHelper.appendInt( data, re[ i ] );
		}
		
		return data;
	}

	/**
	 * With mode false this returns getSortedIdsInOrder unchanged. Otherwise each label is classed
	 * by the -180 flag of the series in its high 16 bits; a missing flag or 1 counts as set, and a
	 * missing series as unset. The class the first label is not in moves to the front, and the
	 * final block rearranges the runs. Worked, first label unset: A, B, C, D flagged unset, set,
	 * unset, set give B, D, A, C, then D, B, C, A.
	 */
	public static int[] reorderIds( DoorData host, int row, boolean mode ) {
		int[] re = getSortedIdsInOrder( host, row );
		if( !mode )
			return re;
		
		if( re == null || re.length <= 1 )
			return re;
		
		int count = re.length;
		AttrTable table = host.getBinder().getAttrTable();
		boolean[] result = new boolean[ count ];
		CountAttr refAttr = null;
		LevelAttr formatAttr = null;
		int data = 0, mode2;
		for( int i = 0; i < count; i++ ) {
			formatAttr = ( LevelAttr )getEntry( host, row, 851968, re[ i ] );
			refAttr = ( CountAttr )getEntry( host, row, 655360, formatAttr.getValue() >> 16 );
			if( refAttr != null ) {
				mode2 = table.getInt( 268435499, refAttr.getLevel(), -180 );
				result[ i ] = mode2 == Integer.MAX_VALUE ? true : mode2 == 1;
			}
		}
		
		for( int i = 0; i < count; i++ ) {
			if( result[ i ] )
				data = data + 1;
		}
		int[] re2 = new int[ count ];
		int counter = 0;
		if( result[ 0 ] ) {
			data = count - data;
			for( int i = 0; i < result.length; i++ ) {
				if( result[ i ] )
					re2[ data + counter++ ] = re[ i ];
				else
					re2[ i - counter ] = re[ i ];
			}
		}
		else {
			for( int i = 0; i < result.length; i++ ) {
				if( result[ i ] ) {
					re2[ i - counter ] = re[ i ];
				}
				else {
					re2[ data + counter++ ] = re[ i ];
				}
			}
		}
		
		if( mode ) {
			int[] newRe = new int[ re2.length ];
			if( result[ 0 ] ) {
				int middle = re2.length - data;
				for( int i = 0; i < middle; i++ )
					newRe[ i ] = re2[ middle - i - 1 ];
				
				for( int i = 0; i < data; i++ )
					newRe[ i + middle ] = re2[ data + middle - i - 1 ];
			}
			else {
				for( int i = 0; i < data; i++ )
					newRe[ i ] = re2[ data - i - 1 ];
				
				int middle = re2.length - data;
				for( int i = 0; i < middle; i++ )
					newRe[ i + data ] = re2[ middle + data - i - 1 ];
			}
			re2 = newRe;
		}
		
		return re2;
	}

	public static int[] getShapeIds( DoorData host, int row ) {
		return( collectIds( host, row, 131072, true ) );
	}

	public static int[] getShapeIdsFiltered( DoorData host, int row, boolean filterPlain ) {
		return( collectIds( host, row, 720896, filterPlain ) );
	}

	/**
	 * Returns one part entry: the chart's FlagsAttr for 196608, or entry 0 of the single-entry
	 * parts 262144, 458752 and 393216 whatever id is. For any other part it is the entry numbered
	 * id. Returns null when the part row or entry is missing, and for id -1 outside those single
	 * parts.
	 */
	public static Object getEntry( DoorData host, int row, int attr, int id ) {
		if( attr == 196608 )
			return host.getRow( row )[ 0 ];
		
		if( id == -1 && ( attr != 262144 
				&& attr != 458752 
				&& attr != 393216 ) )
			return null;
		
		int pos = CommonKit.findGroupIndex( host, row, attr );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return null;
		
		Object[] data = host.getRow( pos );
		if( data == null )
			return null;
		
		if( attr == 262144 
				|| attr == 458752 
				|| attr == 393216 )
			return data[ 0 ];
		
		int index = CommonKit.findEntryIndex( data, attr, id );
		Object entry = null;
		if( index >= 0 )
			entry = data[ index ];
		
		return entry;
	}

	/**
	 * Gathers the number of every entry of part attr for the chart at row. Entries to skip are
	 * marked -1 and stripped before returning. Returns null when the chart or part row is missing.
	 */
	private static int[] collectIds( DoorData host, int row, int attr, boolean filterPlain ) {
		if( host.getIndexAt( row ) == 0 )
			return null;
		
		Object[] data = host.getRow( row );
		int pos = row;
		if( attr != 196608 )
			pos = CommonKit.findGroupIndex( host, row, attr );
		
		boolean groupMode = false;
		// With no series row, the name row (720896) is read instead and its AdjustAttr numbers are
		// returned, so series callers still get one number per name.
		if( ( pos == Integer.MAX_VALUE || pos == -1 )
			&& attr == 655360 ) {
			groupMode = true;
			pos = CommonKit.findGroupIndex( host, row, 720896 );
		}
		
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return null;
		
		data = host.getRow( pos );
		int count = CommonKit.countItems( data );
		int[] re = new int[ count ];
		for( int i = 0; i < count; i++ ) {
			switch( attr ) {
			case 131072:
				re[ i ] = ( ( IndexAttr )data[ i ] ).getValue();
				break;
			case 327680:
				re[ i ] = ( ( IntListAttr )data[ i ] ).getValue();
				break;
			case 524288:
				re[ i ] = ( ( IntAttr )data[ i ] ).getValue();
				break;
			case 655360:
				if( groupMode ) {
					re[ i ] = ( ( AdjustAttr )data[ i ] ).getValue();
				}
				else {
					CountAttr attr2 = ( CountAttr )data[ i ];
					if( filterPlain && BorderEditor.isPlainLabelRange( host, row, attr2.getValue() ) )
						re[ i ] = -1;
					else
						re[ i ] = attr2.getValue();
				}
				break;
			case 720896:
				AdjustAttr attr2 = ( AdjustAttr )data[ i ];
				if( filterPlain && BorderEditor.isPlainLabelCell( host, row, attr2 ) )
					re[ i ] = -1;
				else
					re[ i ] = attr2.getValue();
				break;
			case 786432:
				RankAttr rankAttr = ( RankAttr )data[ i ];
				// A missing -187 on the entry counts as 11, which has bit 0 set.
				int edition = host.getBinder().getAttrTable().getInt( 268435496, rankAttr.getLevel(), -187 );
				if( edition == Integer.MAX_VALUE )
					edition = 11;
				
				// Entries numbered other than 0, or with bit 0 of -187 clear, are kept only while
				// getObject finds a stored object for them.
				if( rankAttr.getValue() != 0 || !CommonKit.isBitSet( edition, 0 ) ) {
					DoorObject obj = getObject( host, row, 786432, rankAttr.getValue() );
					if( obj == null )
						re[ i ] = -1;
					else
						re[ i ] = rankAttr.getValue();
				}
				else if( CommonKit.getAttrValue( host, row, 196608, -1, -1, 16209, false, false ) >> 16 != 3
						&& CommonKit.getTypeCode( host, row ) != 1 ) { // drop the entry
					// Entry 0 with bit 0 set is removed unless the chart type is 3 or
					// CommonKit.getTypeCode gives 1. The part row and count are then reloaded and
					// i stepped back, so the loop continues over the shortened row.
					applyAction( host, row, 786432, 0 );
					data = host.getRow( CommonKit.findGroupIndex( host, row, attr ) );
					count = CommonKit.countItems( data );
					re = CommonKit.removeAt( re, i );
					--i;
				}
				else {
					// Otherwise entry 0 takes its text from the name of the first series.
					// formatLabel with 11 gives null, which stores a tab; an empty string, which
					// removes the entry as above; or the label, stored with a trailing newline.
					int[] vals = getItemIdsFiltered( host, row, false );
					if( vals == null )
						return null;
					
					int val = getLabelItem( host, row, vals[ 0 ] ).getValue();
					String temp = BorderEditor.formatLabel( host, row, val, 11 );
					if( temp == null ) { // no label: store a tab
						String temp2 = "\t";
						DoorObject obj = getObject( host, row, 786432, 0 );
						if( obj == null ) {
							// A new TextLeaf takes the chart's attribute 10 as its index, or a
							// freshly allocated one when 10 is unset.
							int rev = CommonKit.read( host, row, 196608, 10 );
							if( rev == -1 )
								rev = CommonKit.allocateIndex( host );
							
							obj = new TextLeaf( rev, ( temp2 + "\n" ).toCharArray(), host );
						}
						else if( obj instanceof TextLeaf )
							( ( TextLeaf )obj ).setText( ( temp2 + "\n" ).toCharArray() );
						
						// BinderImpl.setObjectValue links the text object to entry 0 whether it
						// was just created or updated in place.
						BinderImpl.setObjectValue( host, row, 786432, 0, obj );
						re[ i ] = rankAttr.getValue();
					}
					else if( temp.length() == 0 ) { // remove
						applyAction( host, row, 786432, 0 );
						data = host.getRow( CommonKit.findGroupIndex( host, row, attr ) );
						count = CommonKit.countItems( data );
						re = CommonKit.removeAt( re, i );
						--i;
					}
					else { // formatted label
						DoorObject obj = getObject( host, row, 786432, 0 );
						if( obj == null ) {
							int rev = CommonKit.read( host, row, 196608, 10 );
							if( rev == -1 )
								rev = CommonKit.allocateIndex( host );
							
							obj = new TextLeaf( rev, ( temp + "\n" ).toCharArray(), host );
						}
						else if( obj instanceof TextLeaf )
							( ( TextLeaf )obj ).setText( ( temp + "\n" ).toCharArray() );
						
						BinderImpl.setObjectValue( host, row, 786432, 0, obj );
						re[ i ] = rankAttr.getValue();
					}
				}
				break;
			case 851968:
				re[ i ] = ( ( LevelAttr )data[ i ] ).getValue();
				break;
			}
		}
		
		return( CommonKit.stripInvalid( re ) );
	}

	/**
	 * getUniqueIds with its plain-range filter on.
	 */
	public static int[] getAllIds( DoorData host, int row ) {
		return( getUniqueIds( host, row, true ) );
	}

	/**
	 * Concatenates the ordered series numbers of groups 0 up to getGroupCount. Returns null when
	 * no group yields any. ignoreFiednote is passed on as collectSortedIds' filter flag.
	 */
	public static int[] getIdsForAll( DoorData host, int data, boolean ignoreFiednote ) {
		int count = getGroupCount( host, data );
		if( count < 0 )
			return null;
		
		int[] value = null;
		int[] re = null;
		for( int i = 0; i < count; i++ ) {
			value = collectSortedIds( host, data, i, ignoreFiednote );
			if( value != null ) {
				for( int j = 0; j < value.length; j++ )
					re = ChartHelper.appendInt( re, value[ j ] );
			}
		}
		
		return re;
	}

	/**
	 * Returns the series numbers in row order, plain ones included at first. With useApiMethod
	 * set, those that BorderEditor.isPlainLabelRange reports are removed afterwards, and i steps
	 * back after each removal so no entry is skipped.
	 */
	public static int[] getUniqueIds( DoorData host, int row, boolean useApiMethod ) {
		int[] re = collectIds( host, row, 655360, false );
		if( re == null || re.length == 0 )
			return null;
		
		int count = re.length;
		int[] data = new int[ count ];
		int[] mode = new int[ count ];
		int temp;
		for( int i = 0; i < count; i++ ) {
			temp = ( useApiMethod ? CommonKit.getAttrValue( host, row, 655360, re[ i ], -1, 16244, false, true ) : CommonKit.getAttrValue( host, row, 655360, re[ i ], -1, 16244, false, true ) );
			if( temp == -1 )
				temp = i;
			
			data[ i ] = temp;
			mode[ i ] = re[ i ];
		}
		
		if( useApiMethod ) {
			for( int i = 0; i < mode.length; i++ ) {
				if( BorderEditor.isPlainLabelRange( host, row, mode[ i ] ) ) {
					mode = CommonKit.removeAt( mode, i );
					i--;
				}
			}
			return mode;
		}

		return mode;
	}

	/**
	 * Returns each series' 16244 order in row order, with the series' position used when the order
	 * is missing. For example, orders 2, missing, 0 give 2, 1, 0. With ignoreFiednote set, orders
	 * that BorderEditor.isPlainLabelRange reports are dropped.
	 */
	public static int[] getUniqueIdsMapped( DoorData host, int row, boolean ignoreFiednote ) {
		int[] re = collectIds( host, row, 655360, false );
		if( re == null || re.length == 0 )
			return null;
		
		int count = re.length;
		int[] mode = new int[ count ];
		for( int i = 0; i < count; i++ ) {
			int temp = CommonKit.getAttrValue( 
					host, row, 655360, re[ i ], -1, 16244, false, true );
			if( temp == -1 )
				temp = i;
			
			mode[ i ] = temp;
		}
		
		if( ignoreFiednote ) {
			for( int i = 0; i < mode.length; i++ ) {
				if( BorderEditor.isPlainLabelRange( host, row, mode[ i ] ) ) {
					mode = CommonKit.removeAt( mode, i );
					i--;
				}
			}
			return mode;
		}

		return mode;
	}

	/**
	 * Lays the visible series numbers of each group end to end in an array sized by getItemIds.
	 * Slots left over when the visible numbers fall short stay 0.
	 */
	public static int[] getFlatIds( DoorData host, int row, boolean ignoreFiednote ) {
		int[] items = getItemIds( host, row );
		if( items == null || items.length <= 0 )
			return null;
		
		int[] result = new int[ items.length ];
		int count = getGroupCount( host, row );
		int offset = 0;
		for( int i = 0; i < count; i++ ) {
			int[] temp = getVisibleIds( host, row, i );
			if( temp != null && temp.length != 0 ) {
				int len = temp.length;
				for( int j = 0; j < len; j++ )
					result[ j + offset ] = temp[ j ];
				
				offset += len;
			}
		}
		
		return result;
	}

	/**
	 * Delegates to remapValuesByIndex with isCategory false.
	 */
	public static int[] getFlatIdsRaw( DoorData host, int row, boolean ignoreFiednote ) {
		return( remapValuesByIndex( host, row, ignoreFiednote, false ) );
	}

    /**
     * 计算图表系列名或分类名的值，通过index
     *
     * @param data       图表
     * @param index      编号
     * @param needSort   是否进行排序
     * @param isCategory 是否是分类的值
     * @return 与显示的值的索引对应的真实值得索引
     */
    public static int[] remapValuesByIndex(DoorData data, int index, boolean needSort, boolean isCategory) {

        int[] names = getNameIds(data, index, needSort);
        if (names == null || names.length == 0) {
            return null;
        }
        if (isCategory) {
            return names;
        }
        //计算names排序值
        int[] namesBySort = computeRanks(names);
        //进行位置交换
        Object[] series = getObjectsByType(data, index, 655360);
        if (series == null) {
            return new int[0];
        }
        int l = series.length;
        int[] newNames = new int[l];

        // For each rank r in namesBySort, the series whose 16244 order equals r supplies
        // newNames[r], so the result lists series numbers by order. Worked: ranks 0 and 1, with
        // series 4 ordered 1 and series 6 ordered 0, give [6, 4].
        for (int j = 0; j < l; j++) {
            for (int k = 0; k < l; k++) {
                int sort = DoorsUtil.getValue(((CountAttr) series[k]).getOrder(), 16244);
                if (namesBySort[j] == sort) {
                    newNames[namesBySort[j]] = ((CountAttr) series[k]).getValue();
                }
            }
        }
        return newNames;
    }

    /**
     * 删除图表的系列或名称中不合格的值
     *
     * @param cData  图表
     * @param cIndex 图表index
     */
    public static int[] removeInvalidItems(DoorData cData, int cIndex) {
        int[] index = getSortedIdsInOrder(cData, cIndex);
        int num = CommonKit.read(cData, cIndex, 196608, 16209);
        // Worked: type 0 sub 0 stays, type 1 sub 1 goes, type 2 sub 3 stays, type 2 sub 1 goes,
        // types 4 and 9 stay, and types 3, 6 and 7 always go. The type word is read from the
        // series part using each label number, else from the chart's 16209.
        for (int j = 0; j < index.length; j++) {
            int type;
            int sub;
            int value = CommonKit.getItemAttr(cData, cIndex, 655360, index[j], 16243, false);
            if (value == Integer.MAX_VALUE) {
                type = num >> 16;
                sub = num & 0x0000FFFF;
            } else {
                sub = value & 0x0000FFFF;
                type = value >> 16;
            }

            if (type == 3
                    || type == 6
                    || (type == 0 || type == 1 || type == 5) && sub != 0
                    || type == 2 && sub != 0 && sub != 3
                    || type == 7
                    || type < 2 && sub > 2
            ) {
                index = CommonKit.removeAt(index, j);
                j--;
            }
        }
        return index;
    }

    /**
     * 将依次增加的编号加入数据名称系列的flag中
     *
     * @param cData 图表
     * @param index 图表index
     * @param ids   编号数组
     */
    public static void writeItemIndexes(DoorData cData, int index, int[] ids) {
        // Writes j as the 16244 order of the j-th number, so orders follow array order: numbers 5,
        // 2, 9 get orders 0, 1, 2.
        int len = ids.length;
        for (int j = 0; j < len; j++) {
            CommonKit.setSubValue(cData, index, 655360, ids[j], 16244, j);
        }
    }

    /**
     * 处理系列名称是否匹配特定的数值系列类型
     *
     * @param cData     图表
     * @param index     index
     * @param value     系列值
     * @param valueFlag 系列flag val
     * @return boolean
     */
    public static boolean isAcceptableItemType(DoorData cData, int index, int value, int valueFlag) {
        // Uses the type of series valueFlag (its 16243, else the chart's 16209). Types 1, 3, 6 and
        // 7 accept only a value equal to that type; any other type accepts 0, 2, 4 or 5. For
        // example, type 3 accepts only 3, and type 0 accepts 2.
        int num = CommonKit.getItemAttr(cData, index, 655360, valueFlag, 16243, false);
        int type;
        if (num == Integer.MAX_VALUE) {
            type = CommonKit.read(cData, index, 196608, 16209) >> 16;
        } else {
            type = num >> 16;
        }

        if (type == 1 || type == 3 || type == 6 || type == 7) {
            if (value == type) {
                return true;
            }
            return false;
        } else if (value == 2 || value == 5 || value == 4 || value == 0) {
            return true;
        }
        return false;
    }

    /**
     * 数据名称或数据值中是否包含空
     *
     * @param cData 图表
     * @param index index
     * @return boolean
     */
    public static boolean hasEmptyItem(DoorData cData, int index) {
        // True when some series, plain ones included, has -180 equal to 0; false when the chart
        // has no series.
        int[] ids = getItemIdsFiltered(cData, index, false);
        if (ids == null) {
            return false;
        }
        for (int j = 0; j < ids.length; j++) {
            int flags = CommonKit.read(cData, index, 655360, ids[j], -180);
            if (flags == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param invert true 获取隐藏的系列名引用
     */
    public static int[] getFilteredIndices(DoorData cData, int index, boolean invert) {
        // Group-ordered series numbers with plain filtering, split by -180: invert true keeps
        // those whose flag is not 0, false those whose flag is 0.
        return selectIndices(cData, index, invert, true, true);
    }

    /**
     * @param cData     图表
     * @param index     index
     * @param invert    true 获取隐藏项；false 获取未隐藏项
     * @param notEmpty  传给取编号方法的过滤参数
     * @param itemsAttr 选择取编号的方法
     * @return 没有结果时返回长度为1的数组
     */
    public static int[] selectIndices(DoorData cData, int index, boolean invert, boolean notEmpty, boolean itemsAttr) {
        // Entries are split on the -180 flag from CommonKit.findItemValue: invert false keeps flag
        // 0 and invert true keeps the rest. When nothing is kept, the result is new int[1], a
        // single 0, not null. Only a chart without series numbers gives null.
        int[] ids;
        if (!itemsAttr) {
            ids = getItemIdsFiltered(cData, index, notEmpty);
        } else {
            ids = getIdsForAll(cData, index, notEmpty);
        }
        if (ids == null) {
            return null;
        }

        int len = ids.length;
        int[] newIds = new int[len];
        for (int j = 0; j < len; j++) {
            int flag = CommonKit.findItemValue(cData, index, 655360, ids[j], -1, -180, true, false);
            if (flag == 0) {
                newIds[j] = invert ? -1 : ids[j];
            } else {
                newIds[j] = invert ? ids[j] : -1;
            }
        }

        int[] names = CommonKit.stripInvalid(newIds);
        return names == null ? new int[1] : names;
    }

    /**
     * @param cData     图表
     * @param index     index
     * @param invert    true 获取隐藏项；false 获取未隐藏项
     * @param notEmpty  传给取编号方法的过滤参数
     * @param itemsAttr 选择取编号的方法
     * @return 没有结果时返回空数组
     */
    public static int[] selectIndicesOrEmpty(DoorData cData, int index, boolean invert, boolean notEmpty, boolean itemsAttr) {
        // As selectIndices, except that an empty match gives a zero-length array.
        int[] ids;
        if (!itemsAttr) {
            ids = getItemIdsFiltered(cData, index, notEmpty);
        } else {
            ids = getIdsForAll(cData, index, notEmpty);
        }
        if (ids == null) {
            return null;
        }

        int len = ids.length;
        int[] newIds = new int[len];
        for (int j = 0; j < len; j++) {
            int flag = CommonKit.findItemValue(cData, index, 655360, ids[j], -1, -180, true, false);
            if (flag == 0) {
                newIds[j] = invert ? -1 : ids[j];
            } else {
                newIds[j] = invert ? ids[j] : -1;
            }
        }

        int[] names = CommonKit.stripInvalid(newIds);
        return names == null ? new int[0] : names;
    }

    /**
     * Whether some series of the chart sits on the secondary axis group: its -180 item flag is 0,
     * as the file readers set it for the series of a secondary chart.
     */
    public static boolean hasChartData(DoorData cData, int index) {
        int[] secondary = selectIndicesOrEmpty(cData, index, false, false, false);
        return secondary != null && secondary.length > 0;
    }

    /** Whether the chart at the given index holds at least one series. */
    public static boolean hasSeries(DoorData data, int chartIndex) {
        // Counts through CommonKit.getSeriesCount rather than reading the series row here.
        return CommonKit.getSeriesCount(data, chartIndex) > 0;
    }

    /**
     * 取得数据名还是数据值引用范围的第一个系列名
     *
     * @param cData 图表
     * @param index index
     * @return 系列名
     */
    public static SheetModel2 findFirstTargetItem(DoorData cData, int index) {
        // Finds the sheet behind the first name entry's reference. The name's 16240 bits 0 to 3
        // are tried in order, and the first set one picks key 16236, 16237, 16238 or 16239. That
        // key indexes the reference row of part 589824, and ChartAccess resolves the sheet by the
        // reference's chart name and the chart's 16697. A name without 16240 ends the search with
        // null; a name with none of those bits set is skipped.
        Object[] valueRreg = cData.getRow(CommonKit.findGroupIndex(cData, index, 589824));
        Object[] series = getObjectsByType(cData, index, 720896);
        if ((series == null) || (series.length == 0)) {
            return null;
        }
        int len = series.length;
        int chartName = CommonKit.read(cData, index, 196608, 16697);
        for (int j = 0; j < len; j++) {
            AdjustAttr name = (AdjustAttr) series[j];
            int flag = DoorsUtil.getValue(name.getOrder(), 16240);
            if (flag == Integer.MAX_VALUE) {
                return null;
            } else if ((flag & 1) == 1) {
                int refId = DoorsUtil.getValue(name.getOrder(), 16236);
                SeriesRefAttr refAttr = (SeriesRefAttr) valueRreg[refId];
                SpreadsheetView sheet = ChartAccess.getSheetByName(cData, refAttr.getChartName(), chartName);
                return sheet == null ? null : sheet.getSheetByIndex(refAttr.getItemIndex());
            } else if (((flag >> 1) & 1) == 1) {
                int valueId = DoorsUtil.getValue(name.getOrder(), 16237);
                SeriesRefAttr valueAttr = (SeriesRefAttr) valueRreg[valueId];
                SpreadsheetView sheet = ChartAccess.getSheetByName(cData, valueAttr.getChartName(), chartName);
                return sheet == null ? null : sheet.getSheetByIndex(valueAttr.getItemIndex());
            } else if (((flag >> 2) & 1) == 1) {
                int labelId = DoorsUtil.getValue(name.getOrder(), 16238);
                SeriesRefAttr labelAttr = (SeriesRefAttr) valueRreg[labelId];
                SpreadsheetView sheet = ChartAccess.getSheetByName(cData, labelAttr.getChartName(), chartName);
                return sheet == null ? null : sheet.getSheetByIndex(labelAttr.getItemIndex());
            } else if (((flag >> 3) & 1) == 1) {
                int protNameId = DoorsUtil.getValue(name.getOrder(), 16239);
                SeriesRefAttr protNameAttr = (SeriesRefAttr) valueRreg[protNameId];
                SpreadsheetView sheet = ChartAccess.getSheetByName(cData, protNameAttr.getChartName(), chartName);
                return sheet == null ? null : sheet.getSheetByIndex(protNameAttr.getItemIndex());
            }
        }
        return null;
    }

    /**
     * 取得图表对象标志属性中的Double值
     *
     * @param cData 图表
     * @param index index
     * @param obj   属性名
     * @return Double，没有时返回null
     */
    public static Double getDoubleValue(DoorData cData, int index, int flag, int obj) {
        // Returns the object stored in the chart FlagsAttr under key obj, resolved through
        // DoorsUtil.getObjectAttr; it must be a Double or the cast fails. Returns null for a
        // missing row or value.
        Object[] s0 = cData.getRow(index);
        if (s0 == null) {
            return null;
        }
        FlagsAttr attr = (FlagsAttr) s0[0];
        Object obj0 = DoorsUtil.getObjectAttr(attr.getOrder(), obj, cData);
        if (obj0 == null) {
            return null;
        }
        return (Double) obj0;
    }

    /**
     * 保存图表对象标志属性中的值
     *
     * @param cData    图表
     * @param index    index
     * @param flagName flag名
     * @param size     要保存的值
     */
    public static void setDoubleValue(DoorData cData, int index, int flag, int flagName, Object size) {
        // Stores size in value pool 109, whose index from indexOfValue is written under flagName
        // before the store update. A null size or missing row leaves the chart alone.
        if (size == null) {
            return;
        }
        Object[] s0 = cData.getRow(index);
        if (s0 == null) {
            return;
        }
        FlagsAttr attr = (FlagsAttr) s0[0];
        int nameCode = cData.indexOfValue(109, size);
        attr.setAttributes(DoorsUtil.setValue(attr.getOrder(), flagName, nameCode, false));
        //刷新文件对象并保存
        cData.getBinder().getStore().update(cData.size(), index, 0, attr);
    }

    /**
     * 按引用类型找到目标对象，然后执行指定的属性修改操作。
     *
     * @param chartData 当前图表数据对象
     * @param index     图表对象的索引
     * @param type      引用类型，指示目标对象的具体类型
     * @param flag      目标对象的编号
     * @param flagType  属性值，为-1时不指定
     * @param flagName  属性名称标识
     * @param isAdd     若为true，则添加属性；否则删除属性。
     */
    public static void applyTypedAction(DoorData chartData, int index, int type, int flag, int flagType, int flagName, boolean isAdd) {
        AttrTable aTable = chartData.getBinder().getAttrTable();
        int refId = index;

        // 获取当前图表对象的 FlagsAttr
        FlagsAttr attr = (FlagsAttr) chartData.getRow(index)[0];

        // 标志类型直接使用图表对象本身，其他类型查找引用的数据行
        if (type != 196608) {
            refId = CommonKit.findGroupIndex(chartData, index, type);
        }

        // With type 196608 the chart row itself is the target; any other type is first resolved to
        // its part row, and a missing one ends the call.
        if (refId == Integer.MAX_VALUE || refId == -1) {
            return;
        }

        switch (type) {
            case 131072: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findEntryIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (IndexAttr) s1[row], attr, index, isAdd, 268435495, row, flagType, flagName, refId, 16207);
                break;
            }

            case 196608: {
                // Add path: flagType -1 removes flagName from the chart's table record; otherwise
                // AttrTable.setAttribute sets the pair. Either way, the returned key is applied to
                // the FlagsAttr.
                if (isAdd) {
                    int key;
                    if (flagType != -1) {
                        key = aTable.setAttribute(268435492, attr.getLevel(), flagType, flagName);
                    } else {
                        key = aTable.removeAttr(268435492, attr.getLevel(), flagName);
                    }

                    attr.applyAttribute(aTable, key, chartData.size(), chartData.size());
                } else { //重置
                    // The reset path releases what the value points at before dropping the key:
                    // pool 109 for 32683, 16421 and 16418; pool 95 for 32703; nothing for 16422 to
                    // 16425; and releaseCode for any other key.
                    if (flagName == 32683 || flagName == 16421 || flagName == 16418) {
                        chartData.releaseValue(109, DoorsUtil.getValue(attr.getOrder(), flagName));
                    } else if (flagName == 32703) {
                        chartData.releaseValue(95, DoorsUtil.getValue(attr.getOrder(), flagName));
                    } else if (flagName != 16424 && flagName != 16425 && flagName != 16422 && flagName != 16423) {
                        chartData.releaseCode(DoorsUtil.getValue(attr.getOrder(), flagName));
                    }

                    attr.setAttributes(DoorsUtil.removeAttr(attr.getOrder(), flagName));
                }

                // 刷新文件对象并保存
                chartData.getBinder().getStore().update(chartData.size(), index, 0, attr);
                break;
            }

            case 262144: {
                // Single-entry parts always edit entry 0 of their row. The record types passed on
                // (268435493 and the others) and the pointer keys (16199 and the others) follow
                // the same part-to-key mapping as createElement.
                DefaultsAttr directAttr = (DefaultsAttr) chartData.getRow(refId)[0];
                applyToRecord(chartData, directAttr, attr, index, isAdd, 268435493, 0, flagType, flagName, refId, 16199);
                break;
            }

            case 327680: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findEntryIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (IntListAttr) s1[row], attr, index, isAdd, 268435501, row, flagType, flagName, refId, 16205);
                break;
            }

            case 393216: {
                LayoutAttr layoutAttr = (LayoutAttr) chartData.getRow(refId)[0];
                applyToRecord(chartData, layoutAttr, attr, index, isAdd, 268435494, 0, flagType, flagName, refId, 16201);
                break;
            }

            case 458752: {
                MarkAttr markAttr = (MarkAttr) chartData.getRow(refId)[0];
                applyToRecord(chartData, markAttr, attr, index, isAdd, 268435497, 0, flagType, flagName, refId, 16200);
                break;
            }

            case 524288: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findEntryIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (RankAttr) s1[row], attr, index, isAdd, 268435498, row, flagType, flagName, refId, 16204);
                break;
            }

            case 655360: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findEntryIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (CountAttr) s1[row], attr, index, isAdd, 268435499, row, flagType, flagName, refId, 16203);
                break;
            }

            case 786432: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findEntryIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (IntAttr) s1[row], attr, index, isAdd, 268435496, row, flagType, flagName, refId, 16202);
                break;
            }

            case 851968: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findEntryIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (LevelAttr) s1[row], attr, index, isAdd, 268435502, row, flagType, flagName, refId, 16206);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Applies one change to value, the entry at slot row of part row refId. On the add path,
     * flagType -1 removes flagName from the entry's table record under attrType, and any other
     * flagType sets it. On the reset path, flagName is removed from the entry's own order. If the
     * entry is then left with no order, level -1 and an empty slot, the pointer key liString is
     * dropped from the chart and saved; otherwise the entry is written back with setValueAt.
     */
    private static void applyToRecord(DoorData chartData, DoorObject value,
                                      FlagsAttr attr, int index, boolean isAdd, int attrType,
                                      int row, int flagType, int flagName, int refId, int liString) {
        if (isAdd) {
            int cLevel = value.getLevel();
            int newRef;
            if (flagType != -1) {
                newRef = chartData.getBinder().getAttrTable().setAttribute(attrType, cLevel, flagType, flagName);
            } else {
                newRef = chartData.getBinder().getAttrTable().removeAttr(attrType, cLevel, flagName);
            }

            value.applyAttribute(chartData.getBinder().getAttrTable(), newRef, chartData.size(), chartData.size());
        } else { //重置
            value.setAttributes(DoorsUtil.removeAttr(value.getOrder(), flagName));
        }

        if (value.getOrder() == null && value.getLevel() == -1) {
            // 对象已无属性时，去掉图表对象上指向它的引用
            int refIndex = chartData.getIndexAt(chartData.indexOf(refId, row));
            if (refIndex == 0) {
                attr.setAttributes(DoorsUtil.removeAttr(attr.getOrder(), liString));

                // 刷新文件对象并保存
                attr.justSave(chartData.getBinder().getAppState(), chartData, index, 0, false, 0);
            }
        } else {
            chartData.setValueAt(refId, row, value);
        }
    }

    /**
     * Adds addAttr to the chart's name row unless a name numbered refId is already there. The
     * negative position from findEntryIndex is passed to insertItem as the insertion point. The
     * list is always appended as a new row with indexOfAll, even when a name row existed, and that
     * index replaces 16208 before the store update.
     */
    public static void applyNewItem(DoorData cData, int index, int refId, AdjustAttr addAttr) {
        Object[] s0 = null;
        FlagsAttr attr = (FlagsAttr) cData.getRow(index)[0];
        int row = CommonKit.findGroupIndex(cData, index, 720896);
        Object[] s1;

        if (row != Integer.MAX_VALUE && row != -1) {
            Object[] s2 = cData.getRow(row);
            int i = CommonKit.findEntryIndex(s2, 720896, refId);
            // 已存在时直接返回
            if (i >= 0) {
                return;
            }

            s1 = CommonKit.insertItem(s2, i, addAttr);
        } else {
            s1 = CommonKit.insertItem(s0, 0, addAttr);
        }

        int newRef = cData.indexOfAll(s1);

        attr.setAttributes(DoorsUtil.setValue(attr.getOrder(), 16208, newRef, false));

        // 刷新文件对象并保存
        cData.getBinder().getStore().update(cData.size(), index, 0, attr);
    }

    /**
     * The series entry numbered flagName, or null when the chart has no series row or no such
     * entry.
     */
    public static CountAttr getSeriesItem(DoorData cData, int index, int flagName) {
        Object[] s0;
        cData.getRow(index);
        int attrType = 655360;

        int row = CommonKit.findGroupIndex(cData, index, attrType);
        int newRef;
        if (row == Integer.MAX_VALUE || row == -1) {
            return null;
        }

        s0 = cData.getRow(row);

        newRef = CommonKit.findEntryIndex(s0, attrType, flagName);
        if (newRef < 0) {
            return null;
        }

        return (CountAttr) s0[newRef];
    }

    /**
     * 取得指定编号的名称对象
     *
     * @param cData    数据文件
     * @param index    编号
     * @param flagName Name标志
     * @return 名称对象，没有时返回null
     */
    public static AdjustAttr getLabelItem(DoorData cData, int index, int flagName) {
        // The name entry numbered flagName from part 720896, or null when the name row or entry is
        // missing.
        int row;
        Object[] s0;
        cData.getRow(index);

        row = CommonKit.findGroupIndex(cData, index, 720896);
        if (row == Integer.MAX_VALUE || row == -1) {
            return null;
        }

        s0 = cData.getRow(row);
        //  此flag编号下的属性名称引用对应的AutoId属性对象编号
        int s0Index = CommonKit.findEntryIndex(s0, 720896, flagName);
        if (s0Index < 0) {
            return null;
        }
        return (AdjustAttr) s0[s0Index];
    }

    /**
     * 取得类别所有引用列表
     *
     * @param cData     数据文件
     * @param index     引用编号
     * @param showscale 为true时只取第三种引用
     * @return list
     */
    public static Object[] collectSelectedObjects(DoorData cData, int index, boolean showscale) {
        // Collects entries of the reference row named by chart attribute 16210, one for each set
        // bit 0 to 3 of a name's 16240, using keys 16236 to 16239. showscale keeps only bit 2's. A
        // name without 16240 ends the scan, returning what was gathered so far. Returns null when
        // nothing is found.
        Object[] cates = getObjectsByType(cData, index, 720896);
        if ((cates == null) || (cates.length == 0)) {
            return null;
        }
        Object[] references = cData.getRow(CommonKit.read(cData, index, 196608, 16210));
        int len = cates.length;
        Object[] refs = null;
        for (int j = 0; j < len; j++) {
            AdjustAttr name = (AdjustAttr) cates[j];
            int flag = DoorsUtil.getValue(name.getOrder(), 16240);
            if (flag == Integer.MAX_VALUE) {
                return refs;
            }
            if (!showscale && (flag & 1) == 1) {
                int ref = DoorsUtil.getValue(name.getOrder(), 16236);
                refs = CommonKit.appendToArray(refs, -1, references[ref]);
            }
            if (!showscale && ((flag >> 1) & 1) == 1) {
                int ref2 = DoorsUtil.getValue(name.getOrder(), 16237);
                refs = CommonKit.appendToArray(refs, -1, references[ref2]);
            }
            if (((flag >> 2) & 1) == 1) {
                int ref3 = DoorsUtil.getValue(name.getOrder(), 16238);
                refs = CommonKit.appendToArray(refs, -1, references[ref3]);
            }
            if (!showscale && ((flag >> 3) & 1) == 1) {
                int ref4 = DoorsUtil.getValue(name.getOrder(), 16239);
                refs = CommonKit.appendToArray(refs, -1, references[ref4]);
            }
        }
        return refs;
    }

    /**
     * 取得指定图表中指定类型的引用列表
     *
     * @param cData     数据文件
     * @param attrIndex 引用编号
     * @param flagName  引用类型
     * @return list
     */
    public static Object[] getObjectsByType(DoorData cData, int attrIndex, int flagName) {
        // Only the style-list, series and name parts return their non-empty entries; any other
        // type gives null, even when its row exists.
        Object[] seriesNames = null;
        Object[] s0;
        cData.getRow(attrIndex);

        int row = CommonKit.findGroupIndex(cData, attrIndex, flagName);
        if (row == Integer.MAX_VALUE || row == -1) {
            return null;
        }

        s0 = cData.getRow(row);
        switch (flagName) {
            case 327680:
            case 655360:
            case 720896:
                seriesNames = CommonKit.nonEmptyEntries(s0);
                break;
            default:
                break;
        }
        return seriesNames;
    }

    /**
     * 读取系列顺序列表，并按可见性调整顺序
     *
     * @param data  数据文件
     * @param index 图表编号
     * @return 系列顺序列表
     */
    public int[] sortIndexesByVisibility(DoorData data, int index) {
        // Places each LevelAttr value at its -171 rank. While handling the rank-0 entry, it
        // records every series' -180 value in typeCode by row position and sets visiChecked from
        // the series matching idx_rank[j]. The swap loop then moves entries whose series has -180
        // of 1 (when visiChecked is false), or 0 (when true), behind their neighbour. typeCode is
        // looked up by the series number in the high 16 bits, so numbers must equal row positions.
        Object[] refobjects;
        AttrTable aTable = data.getBinder().getAttrTable();
        int j, k;
        int datatableIndex, seriesCount;
        boolean visiChecked = false;
        datatableIndex = CommonKit.findGroupIndex(data, index, 851968);
        int[] typeCode, idx_rank;

        int id = 655360;
        int indexId = CommonKit.findGroupIndex(data, index, id);
        Object[] indexArray = data.getRow(indexId);
        refobjects = data.getRow(datatableIndex);
        seriesCount = CommonKit.countItems(indexArray);

        typeCode = new int[seriesCount];
        idx_rank = new int[CommonKit.countItems(refobjects)];

        for (j = 0; j < idx_rank.length; j++) {
            int rank = aTable.getInt(268435502, ((LevelAttr) refobjects[j]).getLevel(), -171);
            idx_rank[rank] = ((LevelAttr) refobjects[j]).getValue();

            if (rank == 0) {
                for (k = 0; k < seriesCount; k++) {
                    int i1 = aTable.getInt(268435499, ((CountAttr) indexArray[k]).getLevel(), -180);
                    if (((CountAttr) indexArray[k]).getValue() == ((idx_rank[j] >> 16) & (65535))) {
                        visiChecked = (i1 == 1);
                    }
                    typeCode[k] = i1;
                }
            }
        }

        //对idx_rank进行排序：当系列有不可见时将不可见的排在后面
        for (j = 0; j < idx_rank.length - 1; j++) {
            for (k = idx_rank.length - 2 - j; k > j; k--) {
                if ((!visiChecked && typeCode[idx_rank[k] >> 16] == 1 && typeCode[idx_rank[k + 1] >> 16] != 1)  //系列全可见
                        || (visiChecked && typeCode[idx_rank[k] >> 16] == 0 && typeCode[idx_rank[k + 1] >> 16] != 0)) { //系列有不可见
                    long item = idx_rank[k];
                    idx_rank[k] = idx_rank[k + 1];
                    idx_rank[k + 1] = (int) item;
                }
            }
        }
        return idx_rank;
    }

    /**
     * Copies the chart row into the document the table returns for parent.size(), with copy flag
     * 33554433. It then copies the chart's bindings through ChartAccess and returns the new row
     * index.
     */
    public static int createChildIndex(DoorData parent, int chartIndex) {
        DoorData child = parent.getBinder().getDocumentTable().getDocument(parent.size());
        int chartIndex1 = DoorsUtil.copyRow(parent, chartIndex, child, -1, 33554433);
        ChartAccess.copyChartBindings(parent, chartIndex, child, chartIndex1);
        return chartIndex1;
    }

    /**
     * 规范边框设置
     *
     * @param source      数据源
     * @param startColumn 序号
     */
    public static void normalizeBorderPairs(DoorData source,
                                            int startColumn) {
        // Collects the distinct (-180 flag, 16243 type word) pairs over the series in first-seen
        // order. From their count and the series count it may switch the chart type word 16209 to
        // type 9 with a sub type and, in the two-pair case, renumber series orders.
        int[] itemIds = getItemIds(source, startColumn);
        int length = itemIds == null ? 0 : itemIds.length;
        IntList pairs = new IntList();

        int seenPairs;
        int pairIndex;
        for (seenPairs = 0; seenPairs < length; ++seenPairs) {
            int slotValue = CommonKit.read(source, startColumn, 655360, itemIds[seenPairs], -180);
            int indexedValue = CommonKit.getItemAttr(source, startColumn, 655360, itemIds[seenPairs], 16243, false);
            boolean seen = false;

            // pairs holds flag then type for each distinct combination, so pair k sits at 2k and
            // 2k+1, and the scan steps by two.
            for (pairIndex = 0; pairIndex < pairs.size(); pairIndex += 2) {
                if (pairs.get(pairIndex) == slotValue && pairs.get(pairIndex + 1) == indexedValue) {
                    seen = true;
                    break;
                }
            }

            if (!seen) {
                pairs.add(slotValue);
                pairs.add(indexedValue);
            }
        }

        seenPairs = pairs.size() / 2;
        int[] pairValues = pairs.toArray();
        int attrValue;

        if (length == 3) {
            // 589824 is 9 << 16, so type 9 with sub type 0. It is set for three series sharing one
            // pair of type 2 with sub below 3, when -121 of record 58 is 1. 589825, set below, is
            // sub type 1.
            if (seenPairs == 1 && pairValues[1] >> 16 == 2 && (pairValues[1] & '\uffff') < 3 && CommonKit.read(source, startColumn, 196608, 58, -121) == 1) {
                attrValue = 589824;
                CommonKit.setAttribute(source, startColumn, 196608, 16209, attrValue);
            }
        } else if (length == 4) {
            if (seenPairs == 1 && CommonKit.read(source, startColumn, 196608, 58, -120) == 1) {
                attrValue = 589825;
                CommonKit.setAttribute(source, startColumn, 196608, 16209, attrValue);
            }
        }

        // Two pairs qualify when their flags are 0 and 1 and their types 0 and 2. -121 must be 1
        // on record 58 when the type-2 pair has flag 1, and on record 59 when it has flag 0.
        if ((length == 4 || length == 5) && seenPairs == 2) {
            pairIndex = 0;
            if (pairValues[0] == 0 && pairValues[2] == 1) {
                if (pairValues[1] >> 16 == 0 && pairValues[3] >> 16 == 2) {
                    if (CommonKit.read(source, startColumn, 196608, 58, -121) == 1) {
                        pairIndex = 1;
                    }
                } else if (pairValues[1] >> 16 == 2 && pairValues[3] >> 16 == 0 && CommonKit.read(source, startColumn, 196608, 59, -121) == 1) {
                    pairIndex = 1;
                }
            } else if (pairValues[0] == 1 && pairValues[2] == 0) {
                if (pairValues[1] >> 16 == 2 && pairValues[3] >> 16 == 0) {
                    if (CommonKit.read(source, startColumn, 196608, 58, -121) == 1) {
                        pairIndex = 1;
                    }
                } else if (pairValues[1] >> 16 == 0 && pairValues[3] >> 16 == 2 && CommonKit.read(source, startColumn, 196608, 59, -121) == 1) {
                    pairIndex = 1;
                }
            }

            // Series numbered 0 to 3 (and 4 with five series) get orders equal to their numbers.
            // The chart becomes type 9 sub 2 (589826) with four series, or sub 3 (589827) with
            // five.
            if (pairIndex != 0) {
                attrValue = 0;
                CommonKit.setSubValue(source, startColumn, 655360, 0, 16244, attrValue);
                attrValue = 1;
                CommonKit.setSubValue(source, startColumn, 655360, 1, 16244, attrValue);
                attrValue = 2;
                CommonKit.setSubValue(source, startColumn, 655360, 2, 16244, attrValue);
                attrValue = 3;
                CommonKit.setSubValue(source, startColumn, 655360, 3, 16244, attrValue);
                if (length == 4) {
                    attrValue = 589826;
                    CommonKit.setAttribute(source, startColumn, 196608, 16209, attrValue);
                } else if (length == 5) {
                    attrValue = 4;
                    CommonKit.setSubValue(source, startColumn, 655360, 4, 16244, attrValue);
                    attrValue = 589827;
                    CommonKit.setAttribute(source, startColumn, 196608, 16209, attrValue);
                }
            }
        }

    }

    /**
     * 排序
     *
     * @param items 数组
     * @param type  类型
     * @return 结果
     */
    public static Object[] sortByPosition(Object[] items, int type) {
        // Sorts items in place by entry number for types 655360, 720896 and 851968 and returns the
        // same array; for other types nothing moves. Each pass brings the smallest remaining value
        // to position outer, so 3, 1, 2 becomes 1, 2, 3.
        Object[] sorted = items;
        int length = items.length;
        if (length <= 1) {
            return sorted;
        } else {
            Object swap = null;

            for (int outer = 0; outer < length - 1; ++outer) {
                for (int inner = length - 1; inner > outer; --inner) {
                    if (type == 655360 && ((CountAttr) sorted[inner]).getValue() < ((CountAttr) sorted[outer]).getValue() || type == 720896 && ((AdjustAttr) sorted[inner]).getValue() < ((AdjustAttr) sorted[outer]).getValue() || type == 851968 && ((LevelAttr) sorted[inner]).getValue() < ((LevelAttr) sorted[outer]).getValue()) {
                        swap = sorted[outer];
                        sorted[outer] = sorted[inner];
                        sorted[inner] = swap;
                    }
                }
            }

            return sorted;
        }
    }

    /**
     * 计算名次
     *
     * @param values 参数
     * @return 结果
     */
    public static int[] computeRanks(int[] values) {
        // Each rank is the first position, at or after the value's own index, where sorted holds
        // an equal value, or 0 when the scan finds none. sorted is a copy rearranged by adjacent
        // swaps, each pass starting at outer.
        int length = values.length;
        int[] sorted = new int[length];
        int[] ranks = new int[length];

        int outer;
        for (outer = 0; outer < length; ++outer) {
            sorted[outer] = values[outer];
        }

        int inner;
        int swap;
        if (length > 1) {
            for (outer = 0; outer < length - 1; ++outer) {
                for (inner = outer; inner < length - 1; ++inner) {
                    if (sorted[inner] > sorted[inner + 1]) {
                        swap = sorted[inner + 1];
                        sorted[inner + 1] = sorted[inner];
                        sorted[inner] = swap;
                    }
                }
            }
        }

        for (outer = 0; outer < length; ++outer) {
            for (inner = outer; inner < length; ++inner) {
                if (values[outer] == sorted[inner]) {
                    ranks[outer] = inner;
                    break;
                }
            }
        }

        return ranks;
    }

    /**
     * 获取边框数组
     *
     * @param source      数据
     * @param startColumn 序号
     * @return 转换数组
     */
    public static int[] getBorderValues(DoorData source,
                                        int startColumn) {
        // Returns four slots per name, in name order: the 16236, 16237, 16238 and 16239 values for
        // set bits 0 to 3 of 16240, 0 where a bit is clear, and all four Integer.MAX_VALUE when
        // 16240 is missing. For example, flag 0b0101 fills slots 0 and 2. Returns null when there
        // are no names.
        Object[] items = getObjectsByType(source, startColumn, 720896);
        if (items != null && items.length != 0) {
            int count = items.length;
            int[] values = new int[count * 4];

            for (int index = 0; index < count; ++index) {
                AdjustAttr item = (AdjustAttr) items[index];
                int mask = DoorsUtil.getValue(item.getOrder(), 16240);
                if (mask == Integer.MAX_VALUE) {
                    values[4 * index] = Integer.MAX_VALUE;
                    values[4 * index + 1] = Integer.MAX_VALUE;
                    values[4 * index + 2] = Integer.MAX_VALUE;
                    values[4 * index + 3] = Integer.MAX_VALUE;
                } else {
                    if ((mask & 1) == 1) {
                        values[4 * index] = DoorsUtil.getValue(item.getOrder(), 16236);
                    }

                    if ((mask >> 1 & 1) == 1) {
                        values[4 * index + 1] = DoorsUtil.getValue(item.getOrder(), 16237);
                    }

                    if ((mask >> 2 & 1) == 1) {
                        values[4 * index + 2] = DoorsUtil.getValue(item.getOrder(), 16238);
                    }

                    if ((mask >> 3 & 1) == 1) {
                        values[4 * index + 3] = DoorsUtil.getValue(item.getOrder(), 16239);
                    }
                }
            }

            return values;
        } else {
            return null;
        }
    }

    /**
     * 重置
     *
     * @param source      数据
     * @param startColumn 序号
     * @param other       数据
     * @param otherIndex  序号
     */
    public static void resetAll(DoorData source, int startColumn, DoorData other, int otherIndex) {
        // Delegates to adjustBorders with level -1, which covers the chart and every series.
        adjustBorders(source, startColumn, -1);
    }

    /**
     * 边框调整
     *
     * @param source      数据
     * @param startColumn 起始位置
     * @param level       层数
     */
    public static void adjustBorders(DoorData source,
                                     int startColumn,
                                     int level) {
        // Normalises the (31, -134) bit word on the chart (only when level is negative), then on
        // the series and their style-list entries. Types 3 and 6 turn a set bit 4 into bit 2. Type
        // 8 turns a set bit 3 into bit 2. Other types turn bit 3 or 4 into bit 2 and clear both;
        // for example, word 24 becomes 4. A non-negative level handles only series level and its
        // style entries.
        int[] ids;
        if (level < 0) {
            ids = getItemIds(source, startColumn);
        } else {
            ids = new int[]{level};
        }

        if (ids != null && ids.length != 0) {
            if (level < 0) {
                int headerKind = CommonKit.readAttrField(source, startColumn, 196608, -1, -1, 16209, false, true) >> 16;
                int headerFlags = CommonKit.readAttrField(source, startColumn, 196608, -1, 31, -134, true, false);
                if (headerFlags != Integer.MAX_VALUE) {
                    if (headerKind != 3 && headerKind != 6) {
                        if (headerKind == 8) {
                            if ((headerFlags & 8) == 8) {
                                headerFlags = CommonKit.setBit(headerFlags, true, 2);
                                headerFlags = CommonKit.setBit(headerFlags, false, 3);
                                CommonKit.writeAttrField(source, startColumn, 196608, -1, 31, -134, headerFlags, true);
                            }
                        } else if ((headerFlags & 16) == 16 || (headerFlags & 8) == 8) {
                            headerFlags = CommonKit.setBit(headerFlags, true, 2);
                            headerFlags = CommonKit.setBit(headerFlags, false, 3);
                            headerFlags = CommonKit.setBit(headerFlags, false, 4);
                            CommonKit.writeAttrField(source, startColumn, 196608, -1, 31, -134, headerFlags, true);
                        }
                    } else if ((headerFlags & 16) == 16) {
                        headerFlags = CommonKit.setBit(headerFlags, true, 2);
                        headerFlags = CommonKit.setBit(headerFlags, false, 4);
                        CommonKit.writeAttrField(source, startColumn, 196608, -1, 31, -134, headerFlags, true);
                    }
                }
            }

            int count = ids.length;
            int kind;

            for (int index = 0; index < count; ++index) {
                kind = CommonKit.readKindAttr(source, startColumn, ids[index]) >> 16;
                int flags = CommonKit.readAttrField(source, startColumn, 655360, ids[index], 31, -134, true, false);
                if (flags != Integer.MAX_VALUE) {
                    if (kind == 3 || kind == 6) {
                        if ((flags & 16) == 16) {
                            flags = CommonKit.setBit(flags, true, 2);
                            flags = CommonKit.setBit(flags, false, 4);
                            CommonKit.writeAttrField(source, startColumn, 655360, ids[index], 31, -134, flags, true);
                        }
                    } else if (kind == 8) {
                        if ((flags & 8) == 8) {
                            flags = CommonKit.setBit(flags, true, 2);
                            flags = CommonKit.setBit(flags, false, 3);
                            CommonKit.writeAttrField(source, startColumn, 655360, ids[index], 31, -134, flags, true);
                        }
                    } else if ((flags & 16) == 16 || (flags & 8) == 8) {
                        flags = CommonKit.setBit(flags, true, 2);
                        flags = CommonKit.setBit(flags, false, 3);
                        flags = CommonKit.setBit(flags, false, 4);
                        CommonKit.writeAttrField(source, startColumn, 655360, ids[index], 31, -134, flags, true);
                    }
                }
            }

            if (level < 0) {
                ids = getStyleIds(source, startColumn);
            } else {
                ids = getIdsByLevel(source, startColumn, level);
            }

            if (ids != null && ids.length != 0) {
                count = ids.length;

                for (int index = 0; index < count; ++index) {
                    // A style entry's series number is its high 16 bits, so the type is read from
                    // that series.
                    kind = CommonKit.readKindAttr(source, startColumn, ids[index] >> 16) >> 16;
                    int flags = CommonKit.readAttrField(source, startColumn, 327680, ids[index], 31, -134, true, false);
                    if (flags != Integer.MAX_VALUE) {
                        if (kind != 3 && kind != 6) {
                            if (kind == 8) {
                                if ((flags & 8) == 8) {
                                    flags = CommonKit.setBit(flags, true, 2);
                                    flags = CommonKit.setBit(flags, false, 3);
                                    CommonKit.writeAttrField(source, startColumn, 327680, ids[index], 31, -134, flags, true);
                                }
                            } else if ((flags & 16) == 16 || (flags & 8) == 8) {
                                flags = CommonKit.setBit(flags, true, 2);
                                flags = CommonKit.setBit(flags, false, 3);
                                flags = CommonKit.setBit(flags, false, 4);
                                CommonKit.writeAttrField(source, startColumn, 327680, ids[index], 31, -134, flags, true);
                            }
                        } else if ((flags & 16) == 16) {
                            flags = CommonKit.setBit(flags, true, 2);
                            flags = CommonKit.setBit(flags, false, 4);
                            CommonKit.writeAttrField(source, startColumn, 327680, ids[index], 31, -134, flags, true);
                        }
                    }
                }

            }
        }
    }

    /**
     * 风格刷新
     *
     * @param source      数据
     * @param startColumn 序号
     * @param flag        标志
     */
    public static void refreshStyle(DoorData source,
                                    int startColumn,
                                    boolean flag) {
        // Recomputes bits 4 to 7 of chart option word -197 from the types (16243, else the
        // chart's) of the first series with non-zero -180 and the first with -180 of 0. It then
        // updates bit 8 of axis entries 2 and 3 and entry 2's -189. When no series has a non-zero
        // flag, getFilteredIndices returns [0] and series 0 is used.
        int[] firstIndices = getFilteredIndices(source, startColumn, true);
        if (firstIndices != null && firstIndices.length != 0) {
            int headerKind = CommonKit.read(source, startColumn, 196608, 16209) >> 16;
            FlagsAttr flagsAttr = (FlagsAttr) source.getRow(startColumn)[0];
            AttrTable attrTable = source.getBinder().getAttrTable();
            int flags = attrTable.lookup(268435492, flagsAttr.getLevel(), -197);
            boolean bit4 = CommonKit.isBitSet(flags, 4);
            boolean bit5 = CommonKit.isBitSet(flags, 5);
            boolean bit6 = CommonKit.isBitSet(flags, 6);
            boolean bit7 = CommonKit.isBitSet(flags, 7);
            int kind = CommonKit.getItemAttr(source, startColumn, 655360, firstIndices[0], 16243, false);
            kind = kind == Integer.MAX_VALUE ? headerKind : kind >> 16;
            boolean fixedKind = false;
            boolean hasOthers = getFilteredIndices(source, startColumn, false) != null;
            // Types 3 and 6 clear bits 4 and 5 and set fixedKind; type 7 sets bit 4; types 0, 1,
            // 2, 4 and 5 set bits 4 and 5 only when hasOthers is false.
            switch (kind) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                    if (!hasOthers) {
                        bit4 = true;
                        bit5 = true;
                    }
                    break;
                case 3:
                case 6:
                    fixedKind = true;
                    bit4 = false;
                    bit5 = false;
                    break;
                case 7:
                    bit4 = true;
                    break;
                default:
                    break;
            }

            AppContext2 context;
            // The chart context comes from the SheetModel2's chart model when duplicate() returns
            // one that has a model, otherwise from the binder.
            if (source.duplicate() instanceof SheetModel2 && ((SheetModel2) source.duplicate()).getChartModel() != null) {
                context = ((SheetModel2) source.duplicate()).getChartModel().getContext();
            } else {
                context = source.getBinder().getChartContext();
            }

            ChartControl chart = ChartAccess.getChartView(context);
            // unfinished stays true without a chart view. That leaves most bit 6 changes and both
            // axis updates below undone.
            boolean unfinished = true;
            if (chart != null) {
                unfinished = chart.hasUnfinishedItems();
            }

            int[] otherIndices = getFilteredIndices(source, startColumn, false);
            if (otherIndices != null && otherIndices.length > 0) {
                kind = CommonKit.getItemAttr(source, startColumn, 655360, otherIndices[0], 16243, false);
                kind = kind == Integer.MAX_VALUE ? headerKind : kind >> 16;
                // For the other series' type: 0, 2, 4 and 5 set bit 7 and clear bit 6 once the
                // view is finished; 1 copies flag into bit 6 instead; 3 and 6 clear both; 7 sets
                // both. fixedKind forces bit 6 on for 0, 1, 2, 4 and 5.
                switch (kind) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                        if (!unfinished) {
                            bit6 = false;
                        }

                        if (fixedKind) {
                            bit6 = true;
                        }

                        bit7 = true;
                        break;
                    case 1:
                        if (!unfinished) {
                            bit6 = flag;
                        }

                        if (fixedKind) {
                            bit6 = true;
                        }

                        bit7 = true;
                        break;
                    case 3:
                    case 6:
                        bit6 = false;
                        bit7 = false;
                        break;
                    case 7:
                        if (!unfinished) {
                            bit6 = true;
                        }

                        bit7 = true;
                        break;
                }
            } else {
                bit7 = false;
                bit6 = false;
            }

            flags = CommonKit.setBit(flags, bit4, 4);
            flags = CommonKit.setBit(flags, bit5, 5);
            flags = CommonKit.setBit(flags, bit6, 6);
            flags = CommonKit.setBit(flags, bit7, 7);
            // The word is encoded under record 268435492 for the flags' level, stored for this
            // table and applied to the FlagsAttr.
            int encoded = attrTable.encode(268435492, flagsAttr.getLevel(), -197, flags);
            int stored = attrTable.store(-1, -1, -1, 268435492, encoded, source.size());
            flagsAttr.apply(attrTable, stored, source.size(), source.size());
            boolean visible;
            int borderValue;
            // Bit 8 of entry 2's (29, -140) word is written from visible. visible starts true and
            // is cleared by fixedKind or by an active axis. When exactly one of linked and kind ==
            // 1 holds, the category axis from getCategoryAxis(0) is checked; otherwise getAxis(0)
            // is. For example, linked with kind 1 checks getAxis(0).
            if (bit7 && !unfinished) {
                borderValue = CommonKit.read(source, startColumn, 131072, 2, 29, -140);
                visible = true;
                if (chart != null) {
                    AxisDescriptor axis = chart.getAuxHandles().getAxis(0);
                    AxisDescriptor secondAxis = chart.getAuxHandles().getCategoryAxis(0);
                    if (axis != null && secondAxis != null) {
                        boolean linked = axis.isLinked();
                        boolean kindOne = kind == 1;
                        if ((!linked || !kindOne) && (linked || kindOne)) {
                            if (secondAxis.isActive()) {
                                visible = false;
                            }
                        } else if (axis.isActive()) {
                            visible = false;
                        }
                    }
                }

                if (fixedKind) {
                    visible = false;
                }

                borderValue = CommonKit.setBit(borderValue, visible, 8);
                CommonKit.setSubAttr(source, startColumn, 131072, 2, 29, -140, borderValue);
            }

            // Once the view is finished, bit 8 of entry 3's word is cleared and bits 4 to 7 of
            // entry 2's -189 are set from mode 1, leaving only bit 5 set among them.
            if (!unfinished) {
                borderValue = CommonKit.read(source, startColumn, 131072, 3, 29, -140);
                borderValue = CommonKit.setBit(borderValue, false, 8);
                CommonKit.setSubAttr(source, startColumn, 131072, 3, 29, -140, borderValue);
                int slotValue = CommonKit.read(source, startColumn, 131072, 2, -189);
                int mode = 1;
                slotValue = CommonKit.setBit(slotValue, mode == 0, 4);
                slotValue = CommonKit.setBit(slotValue, mode == 1, 5);
                slotValue = CommonKit.setBit(slotValue, mode == 2, 6);
                slotValue = CommonKit.setBit(slotValue, mode == 3, 7);
                CommonKit.setSubValue(source, startColumn, 131072, 2, -189, slotValue);
            }

        }
    }

    /**
     * 复制边框风格
     *
     * @param reference 参照数据
     * @param id        参照序号
     * @param source    数据
     * @param sourceId  序号
     * @param cellId    单元序号
     */
    public static void copyBorderStyle(DoorData reference, int id, DoorData source, int sourceId, int cellId) {
        // Acts only when source has series on both sides of the -180 flag, reference's type for
        // cellId is 3, 6 or 7, and cellId is the only series sharing its own flag. Depending on
        // source's type for cellId, it then edits chart option bits and the -190 and (29, -140)
        // words of 131072 entries.
        int[] firstIndices = getFilteredIndices(source, sourceId, true);
        if (firstIndices != null && firstIndices.length != 0) {
            int[] otherIndices = getFilteredIndices(source, sourceId, false);
            if (otherIndices != null && otherIndices.length != 0) {
                int slotIndex = 0;
                int referenceHeaderKind = CommonKit.read(reference, id, 196608, 16209) >> 16;
                int referenceValue = CommonKit.getItemAttr(reference, id, 655360, cellId, 16243, false);
                int referenceKind = referenceValue == Integer.MAX_VALUE ? referenceHeaderKind : referenceValue >> 16;
                if (referenceKind == 3 || referenceKind == 6 || referenceKind == 7) {
                    int cellSlot = CommonKit.read(source, sourceId, 655360, cellId, -180);
                    // With cellSlot 1, selectIndices returns the series whose flag is non-zero;
                    // otherwise it returns those whose flag is 0. The length check asks whether
                    // cellId is alone in that set.
                    int[] selected = selectIndices(source, sourceId, cellSlot == 1, false, false);
                    if (selected != null && selected.length == 1 && selected[0] == cellId) {
                        FlagsAttr flagsAttr = (FlagsAttr) source.getRow(sourceId)[0];
                        AttrTable attrTable = source.getBinder().getAttrTable();
                        int flags = attrTable.lookup(268435492, flagsAttr.getLevel(), -197);
                        int fieldValue = 0;
                        int headerKind = CommonKit.read(source, sourceId, 196608, 16209) >> 16;
                        int kind = CommonKit.getItemAttr(source, sourceId, 655360, cellId, 16243, false);
                        kind = kind == Integer.MAX_VALUE ? headerKind : kind >> 16;
                        switch (kind) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 5:
                                // Flag 1 with reference 3 or 6: type 1 sets bit 7 and uses entry
                                // 1; other types set bit 4, clear bit 6 and use entry 3. Both set
                                // bit 5, clear bit 1 of that entry's -190 and set bit 8 of entry
                                // 0's (29, -140). Reference type 7 returns without change.
                                if (cellSlot == 1) {
                                    if (referenceKind != 3 && referenceKind != 6) {
                                        return;
                                    }

                                    if (kind == 1) {
                                        flags = CommonKit.setBit(flags, true, 7);
                                        slotIndex = 1;
                                    } else {
                                        flags = CommonKit.setBit(flags, true, 4);
                                        flags = CommonKit.setBit(flags, false, 6);
                                        slotIndex = 3;
                                    }

                                    flags = CommonKit.setBit(flags, true, 5);
                                    int encoded = attrTable.encode(268435492, flagsAttr.getLevel(), -197, flags);
                                    int stored = attrTable.store(-1, -1, -1, 268435492, encoded, source.size());
                                    flagsAttr.apply(attrTable, stored, source.size(), source.size());
                                    fieldValue = CommonKit.read(source, sourceId, 131072, slotIndex, -190);
                                    fieldValue = CommonKit.setBit(fieldValue, false, 1);
                                    CommonKit.setSubValue(source, sourceId, 131072, slotIndex, -190, fieldValue);
                                    fieldValue = CommonKit.read(source, sourceId, 131072, 0, 29, -140);
                                    fieldValue = CommonKit.setBit(fieldValue, true, 8);
                                    CommonKit.setSubAttr(source, sourceId, 131072, 0, 29, -140, fieldValue);
                                } else if (referenceKind != 3 && referenceKind != 6) {
                                    if (referenceKind == 7) {
                                        fieldValue = CommonKit.read(source, sourceId, 131072, 2, 29, -140);
                                        fieldValue = CommonKit.setBit(fieldValue, false, 8);
                                        CommonKit.setSubAttr(source, sourceId, 131072, 2, 29, -140, fieldValue);
                                    }
                                } else {
                                    // Flag other than 1 with reference 3 or 6: when bit 5 of the
                                    // options and bit 1 of entry 1's -190 are both set, bit 8 of
                                    // entry 2's word is set; otherwise bit 1 of entry 3's -190 is
                                    // set.
                                    slotIndex = 1;
                                    fieldValue = CommonKit.read(source, sourceId, 131072, slotIndex, -190);
                                    boolean hasBit5 = CommonKit.isBitSet(flags, 5);
                                    if (hasBit5 && (!hasBit5 || CommonKit.isBitSet(fieldValue, 1))) {
                                        if (hasBit5) {
                                            fieldValue = CommonKit.read(source, sourceId, 131072, 2, 29, -140);
                                            fieldValue = CommonKit.setBit(fieldValue, true, 8);
                                            CommonKit.setSubAttr(source, sourceId, 131072, 2, 29, -140, fieldValue);
                                        }
                                    } else {
                                        int otherSlot = 3;
                                        fieldValue = CommonKit.read(source, sourceId, 131072, otherSlot, -190);
                                        fieldValue = CommonKit.setBit(fieldValue, true, 1);
                                        CommonKit.setSubValue(source, sourceId, 131072, otherSlot, -190, fieldValue);
                                    }
                                }
                                break;
                            default:
                                break;
                            case 7:
                                // Type 7 acts only with flag 0 and reference 3 or 6, setting bit 1
                                // of entry 3's -190.
                                if (cellSlot != 0 || referenceKind != 3 && referenceKind != 6) {
                                    break;
                                }

                                int lastSlot = 3;
                                fieldValue = CommonKit.read(source, sourceId, 131072, lastSlot, -190);
                                fieldValue = CommonKit.setBit(fieldValue, true, 1);
                                CommonKit.setSubValue(source, sourceId, 131072, lastSlot, -190, fieldValue);
                        }
                    }

                }
            }
        }
    }

	// Gives every item of the row its drawing order (attribute 16242), grouped by chart type,
	// sub type and the item's -180 flag.
	public static void assignGroupOrder(DoorData doorData, int row, int leadOrder, int tailOrder) {
		Object[] items = getObjectsByType(doorData, row, 655360);
		int defaultType = CommonKit.read(doorData, row, 196608, 16209) >> 16;
		int[] type3Flagged = null;
		int[] type3Sub2Flagged = null;
		int[] type3Sub5Flagged = null;
		int[] type3Plain = null;
		int[] type3Sub2Plain = null;
		int[] type3Sub5Plain = null;
		int[] type6Flagged = null;
		int[] type6Plain = null;
		int[] type7Flagged = null;
		int[] type7Plain = null;
		int[] type7Sub2Flagged = null;
		int[] type7Sub2Plain = null;
		int[] type5Flagged = null;
		int[] type5Plain = null;
		int[] type1Flagged = null;
		int[] type1Plain = null;
		int[] type0Flagged = null;
		int[] type0Plain = null;
		int[] type2Flagged = null;
		int[] type2Plain = null;
		int[] type4Flagged = null;
		int[] type4Plain = null;
		for (int index = 0; index < items.length; index++) {
			CountAttr item = (CountAttr) items[index];
			int typeAttr = DoorsUtil.getValue(item.getOrder(), 16243);
			int type = typeAttr == Integer.MAX_VALUE ? defaultType : typeAttr >> 16;
			// When 16243 is missing, type and subType both take the chart's type number, since
			// defaultType is already shifted down.
			int subType = typeAttr == Integer.MAX_VALUE ? defaultType : typeAttr & 0xffff;
			// The -180 value is read from the series' table record, and only a value of 1 counts
			// as flagged.
			int flagged = CommonKit.getEntryAttr(doorData, 268435499, item.getLevel(), -180) == 1 ? 1 : 0;
			switch (type) {
				case 0:
					if (flagged != 0) {
						type0Flagged = ArrayUtils2.append(type0Flagged, item.getValue());
						break;
					}
					type0Plain = ArrayUtils2.append(type0Plain, item.getValue());
					break;
				case 1:
					if (flagged != 0) {
						type1Flagged = ArrayUtils2.append(type1Flagged, item.getValue());
						break;
					}
					type1Plain = ArrayUtils2.append(type1Plain, item.getValue());
					break;
				case 2:
					if (flagged != 0) {
						type2Flagged = ArrayUtils2.append(type2Flagged, item.getValue());
						break;
					}
					type2Plain = ArrayUtils2.append(type2Plain, item.getValue());
					break;
				case 3:
					if (flagged != 0) {
						if (subType != 2 && subType != 5) {
							type3Flagged = ArrayUtils2.append(type3Flagged, item.getValue());
							break;
						}
						if (subType == 2) {
							type3Sub2Flagged = ArrayUtils2.append(type3Sub2Flagged, item.getValue());
							break;
						}
						type3Sub5Flagged = ArrayUtils2.append(type3Sub5Flagged, item.getValue());
						break;
					}
					if (subType != 2 && subType != 5) {
						type3Plain = ArrayUtils2.append(type3Plain, item.getValue());
						break;
					}
					if (subType == 2) {
						type3Sub2Plain = ArrayUtils2.append(type3Sub2Plain, item.getValue());
						break;
					}
					type3Sub5Plain = ArrayUtils2.append(type3Sub5Plain, item.getValue());
					break;
				case 4:
					if (flagged != 0) {
						type4Flagged = ArrayUtils2.append(type4Flagged, item.getValue());
						break;
					}
					type4Plain = ArrayUtils2.append(type4Plain, item.getValue());
					break;
				case 5:
					if (flagged != 0) {
						type5Flagged = ArrayUtils2.append(type5Flagged, item.getValue());
						break;
					}
					type5Plain = ArrayUtils2.append(type5Plain, item.getValue());
					break;
				case 6:
					if (flagged != 0) {
						type6Flagged = ArrayUtils2.append(type6Flagged, item.getValue());
						break;
					}
					type6Plain = ArrayUtils2.append(type6Plain, item.getValue());
					break;
				case 7:
					if (flagged != 0) {
						if (subType != 2) {
							type7Flagged = ArrayUtils2.append(type7Flagged, item.getValue());
							break;
						}
						type7Sub2Flagged = ArrayUtils2.append(type7Sub2Flagged, item.getValue());
						break;
					}
					if (subType != 2) {
						type7Plain = ArrayUtils2.append(type7Plain, item.getValue());
						break;
					}
					type7Sub2Plain = ArrayUtils2.append(type7Sub2Plain, item.getValue());
					break;
				default:
					break;
			}
		}
		// Each non-empty bucket takes the next order number, so all series in a bucket share one
		// 16242 value. Worked, leadOrder 1 and tailOrder 0: a flagged type-3 series, two plain
		// type-5 series and a plain type-1 series get 0, 1, 1 and 2. With leadOrder 0 the type-3
		// sub 2 and sub 5 buckets are not visited, and those series keep their old value. Lead or
		// tail values other than 0 or 1 skip their block.
		int order = 0;
		if (leadOrder == 1) {
			if (type3Flagged != null) {
				for (int id : type3Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Sub2Flagged != null) {
				for (int id : type3Sub2Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Sub5Flagged != null) {
				for (int id : type3Sub5Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Plain != null) {
				for (int id : type3Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Sub2Plain != null) {
				for (int id : type3Sub2Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Sub5Plain != null) {
				for (int id : type3Sub5Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type6Flagged != null) {
				for (int id : type6Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type6Plain != null) {
				for (int id : type6Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
		} else if (leadOrder == 0) {
			if (type6Flagged != null) {
				for (int id : type6Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type6Plain != null) {
				for (int id : type6Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Flagged != null) {
				for (int id : type3Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Plain != null) {
				for (int id : type3Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
		}
		// After the lead block come type 7 sub 2, then type 5, each flagged before plain.
		if (type7Sub2Flagged != null) {
			for (int id : type7Sub2Flagged) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type7Sub2Plain != null) {
			for (int id : type7Sub2Plain) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type5Flagged != null) {
			for (int id : type5Flagged) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type5Plain != null) {
			for (int id : type5Plain) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		// tailOrder 1 places type 0 before type 1, and tailOrder 0 the reverse. Types 2, 4 and
		// general type 7 always follow, in that order.
		if (tailOrder == 1) {
			if (type0Flagged != null) {
				for (int id : type0Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type0Plain != null) {
				for (int id : type0Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type1Flagged != null) {
				for (int id : type1Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type1Plain != null) {
				for (int id : type1Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
		} else if (tailOrder == 0) {
			if (type1Flagged != null) {
				for (int id : type1Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type1Plain != null) {
				for (int id : type1Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type0Flagged != null) {
				for (int id : type0Flagged) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type0Plain != null) {
				for (int id : type0Plain) {
					CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
		}
		if (type2Flagged != null) {
			for (int id : type2Flagged) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type2Plain != null) {
			for (int id : type2Plain) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type4Flagged != null) {
			for (int id : type4Flagged) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type4Plain != null) {
			for (int id : type4Plain) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type7Flagged != null) {
			for (int id : type7Flagged) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type7Plain != null) {
			for (int id : type7Plain) {
				CommonKit.setSubValue(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
	}

	// Returns the first item whose chart type is the given one, or -1.
	public static int findItemOfType(DoorData doorData, int row, int type) {
		int[] items = getItemIdsFiltered(doorData, row, false);
		if (items == null) {
			return -1;
		}
		for (int index = 0; index < items.length; index++) {
			if (getEffectiveType(doorData, row, items[index]) >> 16 == type) {
				return items[index];
			}
		}
		return -1;
	}

	/**
	 * Returns false when itemId has -180 of 1 and is the only such series. Otherwise it compares
	 * itemId's type with that of the first series in the other flag set. The result is true when
	 * selectIndices returns null, when neither type is 1, 3, 6 or 7, or when both types are equal.
	 */
	public static boolean isTypeCompatible(DoorData doorData, int row, int itemId) {
		boolean flagged = CommonKit.read(doorData, row, 655360, itemId, -180) == 1;
		if (flagged && selectIndices(doorData, row, flagged, false, false).length == 1) {
			return false;
		}
		int defaultType = CommonKit.read(doorData, row, 196608, 16209) >> 16;
		int typeAttr = CommonKit.getItemAttr(doorData, row, 655360, itemId, 16243, false);
		int type = typeAttr == Integer.MAX_VALUE ? defaultType : typeAttr >> 16;
		int[] others = selectIndices(doorData, row, !flagged, false, false);
		if (others == null) {
			return true;
		}
		int otherAttr = CommonKit.getItemAttr(doorData, row, 655360, others[0], 16243, false);
		int otherType = otherAttr == Integer.MAX_VALUE ? defaultType : otherAttr >> 16;
		if (otherType != 7 && otherType != 1 && otherType != 3 && otherType != 6
				&& type != 7 && type != 1 && type != 3 && type != 6) {
			return true;
		}
		return otherType == type;
	}

	// False as soon as one item has chart type 3, 4, 6, 7, 8 or 13.
	public static boolean isSimpleTypeRow(DoorData doorData, int row) {
		int[] items = getItemIdsFiltered(doorData, row, false);
		// A chart without series numbers counts as not simple.
		if (items == null) {
			return false;
		}
		int defaultType = CommonKit.read(doorData, row, 196608, 16209);
		for (int index = 0; index < items.length; index++) {
			int typeAttr = CommonKit.getItemAttr(doorData, row, 655360, items[index], 16243, false);
			int type = typeAttr == Integer.MAX_VALUE ? defaultType >> 16 : typeAttr >> 16;
			if (type == 4 || type == 3 || type >= 6 && type <= 8 || type == 13) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the series' 16243 type word, or the chart's 16209 word when the series has none;
	 * both are packed with the type in the high 16 bits.
	 */
	public static int getEffectiveType(DoorData doorData, int row, int itemId) {
		int typeAttr = CommonKit.getItemAttr(doorData, row, 655360, itemId, 16243, false);
		return typeAttr == Integer.MAX_VALUE ? CommonKit.read(doorData, row, 196608, 16209) : typeAttr;
	}

	// The chart type shared by all items of the row, or -1.
	public static int getCommonType(DoorData doorData, int row) {
		int[] items = getItemIdsFiltered(doorData, row, false);
		int defaultType = CommonKit.read(doorData, row, 196608, 16209);
		// For chart type 9, sub types 0 and 1 require every series to hold 131072 (2 << 16, type 2
		// sub 0) as its own 16243. Sub types 2 and 3 require that of all but the last series,
		// whose value must be 0. Any other layout gives -1 before the general comparison.
		if (items != null && defaultType >> 16 == 9) {
			int subType = defaultType & 0xffff;
			if (subType == 0 || subType == 1) {
				for (int index = 0; index < items.length; index++) {
					if (CommonKit.getItemAttr(doorData, row, 655360, items[index], 16243, false) != 131072) {
						return -1;
					}
				}
			} else if (subType == 2 || subType == 3) {
				if (CommonKit.getItemAttr(doorData, row, 655360, items[items.length - 1], 16243, false) != 0) {
					return -1;
				}
				for (int index = 0; index < items.length - 1; index++) {
					if (CommonKit.getItemAttr(doorData, row, 655360, items[index], 16243, false) != 131072) {
						return -1;
					}
				}
			}
		}
		if (items != null) {
			int type = getEffectiveType(doorData, row, items[0]);
			for (int index = 1; index < items.length; index++) {
				if (type != getEffectiveType(doorData, row, items[index])) {
					return -1;
				}
			}
			return type;
		}
		return -1;
	}

	/**
	 * True when there are no series, when the first series' type is 9, or when the 131072 entries
	 * are missing or number more than two. Otherwise a later series with a different type, or with
	 * 16242 equal to 1, makes it true; the first series' group is not checked.
	 */
	public static boolean isCombinationChart(DoorData doorData, int row) {
		int[] items = getItemIdsFiltered(doorData, row, false);
		boolean mixed = false;
		int type = 0;
		if (items != null && items.length != 0) {
			type = getEffectiveType(doorData, row, items[0]);
			//如果图标类型为表格类型，则是混搭行
			if (type >> 16 == 9) {
				mixed = true;
			} else {
				//查看是否嵌套图形
				int[] shapeIds = getShapeIds(doorData, row);
				if (shapeIds != null && shapeIds.length <= 2) {
					for (int index = 1; index < items.length; ++index) {
						//图形类型不同则为混搭行
						if (getEffectiveType(doorData, row, items[index]) != type) {
							mixed = true;
							break;
						}
						if (CommonKit.resolveItemAttr(doorData, row, 655360, items[index], -1, 16242, false, true) == 1) {
							mixed = true;
							break;
						}
					}
				} else {
					mixed = true;
				}
			}
		} else {
			mixed = true;
		}
		
		return mixed;
	}

	/**
	 * When bool is true the row is treated as mixed without calling isCombinationChart. Attributes 72 and
	 * 30 are acted on only in a mixed row, and only when they are not already 2 and 1.
	 */
	public static void resetCellFormats(DoorData doorData, int row, boolean bool) {
		int[] cellRefs = getItemIdsFiltered(doorData, row, false);
		if (cellRefs == null) {
			return;
		}

		boolean isMixed = bool;
		if (!bool) {
			// 混搭行
			isMixed = isCombinationChart(doorData, row);
		}

		for (int i = 0; i < cellRefs.length; ++i) {
			if (isMixed) {
				if (CommonKit.read(doorData, row, 655360, cellRefs[i], 72, -155) != 2) {
					// The add path with flagType -1 removes key 72, and below key 30, from the
					// series' table record.
					applyTypedAction(doorData, row, 655360, cellRefs[i], -1, 72, true);
				}

				if (CommonKit.read(doorData, row, 655360, cellRefs[i], 30) != 1) {
					applyTypedAction(doorData, row, 655360, cellRefs[i], -1, 30, true);
				}
			}

			// Every series loses its 16243 type and 16242 group from its own order, and has -180
			// removed from its table record.
			applyTypedAction(doorData, row, 655360, cellRefs[i], -1, 16243, false);
			applyTypedAction(doorData, row, 655360, cellRefs[i], -1, 16242, false);
			applyTypedAction(doorData, row, 655360, cellRefs[i], -1, -180, true);
		}

		// Entries 2 and 3 of part 131072 are then removed through applyAction.
		applyAction(doorData, row, 131072, 2);
		applyAction(doorData, row, 131072, 3);
	}

	/**
	 * For a chart whose type is not 9, true when its series' effective types differ or
	 * getGroupCount is not 1. Type 9 and charts without series give false.
	 */
	public static boolean hasMixedStyles(DoorData doorData, int row) {
		boolean mixed = false;
		if (isProtected(doorData, row)) {
			return false;
		} else {
			int[] cellRefs = getItemIdsFiltered(doorData, row, false);
			if (cellRefs != null) {
				int type = getEffectiveType(doorData, row, cellRefs[0]);
				int index = 1;

				while (true) {
					if (index >= cellRefs.length) {
						if (getGroupCount(doorData, row) != 1) {
							mixed = true;
						}
						break;
					}
					
					//图形类型不同，为混搭行
					int itemType = getEffectiveType(doorData, row, cellRefs[index]);
					if (type != itemType) {
						mixed = true;
						break;
					}

					++index;
				}
			}

			return mixed;
		}
	}

	/**
	 * Sets (27, -155) and (19, -210) to 1 on part 262144 based on the first visible series of
	 * group 0. With start and end both true and 19 already set, nothing happens. Types 3 and 6
	 * first remove 27 and 19 and then set both. Other types set 27 when end is false or 27 is
	 * unset, and set 19 (with -233 as 0) when start is false or 19 is unset.
	 */
	public static void updateSpanBorders(DoorData doorData, int row, boolean start, boolean end) {
		int[] cellRefs = getVisibleIds(doorData, row, 0);
		if (cellRefs != null) {
			if (!start || !end || CommonKit.read(doorData, row, 262144, 19) == -1) {
				int type = getEffectiveType(doorData, row, cellRefs[0]);
				type = type >> 16;
				boolean isChartGroup = type == 3 || type == 6;

				if (isChartGroup) {
					applyTypedAction(doorData, row, 262144, -1, -1, 27, true);
					applyTypedAction(doorData, row, 262144, -1, -1, 19, true);
					CommonKit.setSubValue(doorData, row, 262144, 27, -155, 1);
					CommonKit.setSubValue(doorData, row, 262144, 19, -210, 1);
				} else {
					int startCellRef = CommonKit.read(doorData, row, 262144, 27);
					int endCellRef = CommonKit.read(doorData, row, 262144, 19);
					if (!end || startCellRef == -1) {
						CommonKit.setSubValue(doorData, row, 262144, 27, -155, 1);
					}

					if (!start || endCellRef == -1) {
						CommonKit.setSubValue(doorData, row, 262144, 19, -210, 1);
						CommonKit.setSubValue(doorData, row, 262144, 19, -233, 0);
					}
				}

			}
		}
	}

	// True when the row's default chart type is 9.
	public static boolean isProtected(DoorData doorData, int row) {
		return CommonKit.read(doorData, row, 196608, 16209) >> 16 == 9;
	}

	// Stores the list in table 95 and links it to the row through attribute 32703.
	public static void storeRowList(DoorData doorData, int row, ObjectList list) {
		Object[] rowObjects = doorData.getRow(row);
		if (rowObjects == null) {
			return;
		}
		FlagsAttr rowAttr = (FlagsAttr) rowObjects[0];
		int index = DoorsUtil.getValue(rowAttr.getOrder(), 32703);
		// When pool 95 has nothing at the stored index, the list is added and its new index
		// replaces the old one; otherwise the list overwrites that entry in place.
		if (doorData.getEntry(95, index) == null) {
			index = doorData.addObject(95, list);
		} else {
			doorData.setValue(95, index, list);
		}
		rowAttr.setAttributes(DoorsUtil.setValue(rowAttr.getOrder(), 32703, index, false));
		doorData.setValue(row, 0, rowAttr);
	}

	/**
	 * Collects, for each name numbered in getLinkIds, the non-null references
	 * ChartHelper.getRefAttr finds under keys 16236 to 16239, in that order. Returns null when
	 * there are no names or none yields a reference.
	 */
	public static Object[] collectLabelRanges(DoorData doorData, int row) {
		int[] linkIds = getLinkIds(doorData, row);
		if (linkIds != null && linkIds.length != 0) {
			Object[] ranges = null;
			for (int linkId : linkIds) {
				AdjustAttr label = getLabelItem(doorData, row, linkId);
				if (label != null) {
					SeriesRefAttr range1 = ChartHelper.getRefAttr(label, 16236, doorData, row);
					if (range1 != null) {
						ranges = CommonKit.appendToArray(ranges, -1, range1);
					}
					SeriesRefAttr range2 = ChartHelper.getRefAttr(label, 16237, doorData, row);
					if (range2 != null) {
						ranges = CommonKit.appendToArray(ranges, -1, range2);
					}
					SeriesRefAttr range3 = ChartHelper.getRefAttr(label, 16238, doorData, row);
					if (range3 != null) {
						ranges = CommonKit.appendToArray(ranges, -1, range3);
					}
					SeriesRefAttr range4 = ChartHelper.getRefAttr(label, 16239, doorData, row);
					if (range4 != null) {
						ranges = CommonKit.appendToArray(ranges, -1, range4);
					}
				}
			}
			return ranges;
		}
		return null;
	}

	/**
	 * Removes key from the order of every style-list entry through applyTypedAction's reset path.
	 */
	public static void applyStyleAction(DoorData doorData, int row, int key) {
		int[] styleIds = getStyleIds(doorData, row);
		if (styleIds != null) {
			for (int styleId : styleIds) {
				applyTypedAction(doorData, row, 327680, styleId, -1, key, false);
			}
		}
	}

	/**
	 * 复制图表设置
	 */
	public static void copyChart(DoorData srcData, int srcIndex, DoorData destData, int destIndex) {
		// The 786432 part row is copied in as a new row. When destData already had one, each
		// copied entry whose number matches an old entry takes that old entry's text (a TextLeaf,
		// or a JalsaLioData's content text) before the old row is removed. A source without the
		// part has the destination's pointer removed.
		int srcSeriesIndex = CommonKit.findGroupIndex(srcData, srcIndex, 786432);
		if (srcSeriesIndex != Integer.MAX_VALUE) {
			int destSeriesIndex = CommonKit.findGroupIndex(destData, destIndex, 786432);
			int newSeriesIndex = DoorsUtil.copyRow(srcData, srcSeriesIndex, destData, -1, 33554432);
			if (destSeriesIndex != Integer.MAX_VALUE) {
				Object[] destSeries = destData.getRow(newSeriesIndex);
				Object[] srcSeries = destData.getRow(destSeriesIndex);
				for (int i = 0; i < destSeries.length; i++) {
					if (destSeries[i] != null) {
						int index = CommonKit.findEntryIndex(srcSeries, 786432, ((RankAttr) destSeries[i]).getValue());
						if(index < 0) {
							continue;
						}
						DoorObject destO = (DoorObject)destData.getEntry(74, DoorsUtil.indexOfAttr(((RankAttr)destSeries[i]).getOrder(), 0x7ffc));
						if (destO != null) {
							DoorObject srcO = (DoorObject)destData.getEntry(74, DoorsUtil.indexOfAttr(((RankAttr)srcSeries[index]).getOrder(), 0x7ffc));
							if (srcO != null && srcO instanceof TextLeaf){
								((TextLeaf)destO).setText(((TextLeaf)srcO).getText().toCharArray());
							}else if (srcO != null && srcO instanceof JalsaLioData){
								String str = ((JalsaLioData)srcO).getContentText();
								((TextLeaf)destO).setText(str.toCharArray());
							}
						}
					}
				}
				destData.removeAt(destSeriesIndex);
				CommonKit.setAttribute(destData, destIndex, 196608, 16202, newSeriesIndex);
			} else {
				CommonKit.setAttribute(destData, destIndex, 196608, 16202, newSeriesIndex);
			}
		}else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16202, false);
		}
		AttrTable srcAT = srcData.getBinder().getAttrTable();
		AttrTable destAT = destData.getBinder().getAttrTable();
		int changeIngoreFlag = CommonKit.read(destData, destIndex, 196608, -197);
		boolean isIgnoreFilteredField = CommonKit.isBitSet(changeIngoreFlag, 8);
		// changeStyle moves the source FlagsAttr's table record over through
		// AttrTable.transferKey. Keys 16424, 16425, 16209, 16629 and 16630 are then copied one by
		// one.
		int key = AttrTable.transferKey(srcAT, destAT, 268435492, ((FlagsAttr)srcData.getRow(srcIndex)[0]).getLevel(), destData.size());
		((FlagsAttr)destData.getRow(destIndex)[0]).changeStyle(srcAT, destAT, key, srcData.size(), destData.size());
		changeIngoreFlag = CommonKit.read(destData, destIndex, 196608, -197);
		//利用位运算保留原来第8位的状态
		changeIngoreFlag = CommonKit.setBit(changeIngoreFlag, isIgnoreFilteredField, 8);
		CommonKit.setAttribute(destData, destIndex, 196608, -197, changeIngoreFlag);
		CommonKit.setAttribute(destData, destIndex, 196608, 16424, CommonKit.read(srcData, srcIndex, 196608, 16424));
		CommonKit.setAttribute(destData, destIndex, 196608, 16425, CommonKit.read(srcData, srcIndex, 196608, 16425));
		CommonKit.setAttribute(destData, destIndex, 196608, 16209, CommonKit.read(srcData, srcIndex, 196608, 16209));
		CommonKit.setAttribute(destData, destIndex, 196608, 16629, CommonKit.read(srcData, srcIndex, 196608, 16629));
		int scrollEnable = CommonKit.read(srcData, srcIndex, 196608, 16630);
		CommonKit.setAttribute(destData, destIndex, 196608, 16630, scrollEnable);
		// 16431 and 16432 are copied together only when the source holds 16431; otherwise both are
		// removed from the destination.
		int visibleSeries = CommonKit.getStyleValueWithOption(srcData, srcIndex, 196608, 16431, false);
		if (visibleSeries != Integer.MAX_VALUE) {
			int visibleIndex = CommonKit.read(srcData, srcIndex, 196608, 16432);
			CommonKit.setAttribute(destData, destIndex, 196608, 16431, visibleSeries);
			CommonKit.setAttribute(destData, destIndex, 196608, 16432, visibleIndex);
		}else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16431, false);
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16432, false);
		}
		
		// Parts 262144, 458752, 393216 and 131072 are each copied over the destination's row with
		// flag 268435456. A changed row index is stored under the part's key, and a part absent in
		// the source has its pointer removed. Part 524288 is copied only when the destination also
		// has one.
		int srcDLKey=CommonKit.findGroupIndex(srcData, srcIndex, 262144);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.findGroupIndex(destData, destIndex, 262144);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			if (agentKey != destDLKey) {
				CommonKit.setAttribute(destData, destIndex, 196608, 16199, agentKey);
			}
		}else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16199, false);
		}
		srcDLKey=CommonKit.findGroupIndex(srcData, srcIndex, 458752);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.findGroupIndex(destData, destIndex, 458752);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			if (agentKey != destDLKey) {
				CommonKit.setAttribute(destData, destIndex, 196608, 16200, agentKey);
			}
		}else{
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16200, false);
		}
		srcDLKey=CommonKit.findGroupIndex(srcData, srcIndex, 393216);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.findGroupIndex(destData, destIndex, 393216);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			if (agentKey != destDLKey) {
				CommonKit.setAttribute(destData, destIndex, 196608, 16201, agentKey);
			}
		}else{
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16201, false);
		}
		srcDLKey=CommonKit.findGroupIndex(srcData, srcIndex, 131072);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.findGroupIndex(destData, destIndex, 131072);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			if (agentKey != destDLKey) {
				CommonKit.setAttribute(destData, destIndex, 196608, 16207, agentKey);
			}
		}else{
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16207, false);
		}
		srcDLKey=CommonKit.findGroupIndex(srcData, srcIndex, 524288);
		if(srcDLKey!=Integer.MAX_VALUE){
			int destDLKey=CommonKit.findGroupIndex(destData, destIndex, 524288);
			if(destDLKey!=Integer.MAX_VALUE){
				int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
				if (agentKey != destDLKey) {
					CommonKit.setAttribute(destData, destIndex, 196608, 16204, agentKey);
				}}
		}else{
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16204, false);
		}
		// 有系列则继续
		int[] seriesIndexes = ChartUtil.getShapeIdsFiltered(destData, destIndex, false);
		if(seriesIndexes != null){
			// 计数
			int shapeCount = seriesIndexes.length;
			srcDLKey = CommonKit.findGroupIndex(srcData, srcIndex, 655360);
			int destDLKey = CommonKit.findGroupIndex(destData, destIndex, 655360);
			if(srcDLKey !=Integer.MAX_VALUE &&  destDLKey !=Integer.MAX_VALUE) {
				int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
				if(agentKey != destDLKey) {
					CommonKit.setAttribute(destData, destIndex, 196608, 16203, agentKey);
				}

				Object [] destAttrList =destData.getRow(agentKey);
				int urlIndex=0;
				// 重新连续编号，并同步源图表中以高16位引用该编号的项
				for(int i=0;i<destAttrList.length;i++){
					if(destAttrList[i] !=null) {
						int currentIndex =((CountAttr)destAttrList[i]).getValue();
						if(currentIndex!=urlIndex){
								// Renumbering series currentIndex to urlIndex rewrites the high 16
								// bits of matching 851968 and 327680 entries and keeps the low 16.
								// These rows belong to srcData, so the source chart changes too.
								// For example, 0x30002 with series 3 renumbered to 1 becomes
								// 0x10002.
								int levelKey = CommonKit.findGroupIndex(srcData, srcIndex, 851968);
								if(levelKey != Integer.MAX_VALUE){
									Object [] levelLinkList =srcData.getRow(levelKey);
									for(int j=0;j<levelLinkList.length;j++){
										if(levelLinkList[j] !=null && (((LevelAttr)levelLinkList[j]).getValue() >>16) ==currentIndex) {
											int text = ((LevelAttr)levelLinkList[j]).getValue() & 0xFFFF;
											((LevelAttr)levelLinkList[j]).setValue( (urlIndex << 16) +text);
										}
									}
								}
								int styleKey = CommonKit.findGroupIndex(srcData, srcIndex, 327680);
								if(styleKey != Integer.MAX_VALUE){
									Object [] styleLinkList =srcData.getRow(styleKey);
									for(int j=0;j<styleLinkList.length;j++){
										if(styleLinkList[j] !=null && (((IntListAttr)styleLinkList[j]).getValue() >>16) ==currentIndex) {
											int text = ((IntListAttr)styleLinkList[j]).getValue() & 0xFFFF;
											((IntListAttr)styleLinkList[j]).setValue( (urlIndex << 16) + text );
										}
									}
								}
							((CountAttr)destAttrList[i]).setValue(urlIndex);
						}
						// Series beyond shapeCount are emptied. The loop after adds series up to
						// shapeCount, each with order equal to its number, the type of the
						// source's first group-0 series and that series' -180 value.
						if(shapeCount < urlIndex + 1) {
							destAttrList[i] = null;
						}
						urlIndex++;
					}
				}

				for (int i = urlIndex; i < shapeCount; i++) {
					CountAttr link = new CountAttr(i);
					link.setAttributes(DoorsUtil.setValue(link.getOrder(), 16244, i, false));
					int[] sortedIds = collectSortedIds(srcData, srcIndex, 0, false);
					int seriesIndex1 = getEffectiveType(srcData, srcIndex, sortedIds[0]);
					link.setAttributes(DoorsUtil.setValue(link.getOrder(), 16243, seriesIndex1, false));
					int akey = CommonKit.read(srcData, srcIndex, 655360, sortedIds[0], -180);
					AttrTable srcAT1 = destData.getBinder().getAttrTable();
					link.applyStyle(srcAT1, srcAT1.createKey(268435499, link.getLevel(), -180, akey), destData.size(), destData.size());
					destAttrList = CommonKit.appendToArray(destAttrList, i, link);
				}

				// fillFrom writes the list back; names 0 to shapeCount-1 are renumbered to their
				// position, and writeItemIndexes resets each order to its position among the
				// series numbers.
				int newNextKey = destData.fillFrom(agentKey, destAttrList);
				Object[] seriesPrecedenceList = destData.getRow(CommonKit.findGroupIndex(destData, destIndex, 720896));
				for (int sp = 0; sp < shapeCount; sp++) {
					if (seriesPrecedenceList[sp] != null) {
						((AdjustAttr) seriesPrecedenceList[sp]).setValue(sp);
					}
				}

				int[] satp = getItemIdsFiltered(destData, destIndex, false);
				if (satp != null) {
					writeItemIndexes(destData, destIndex, satp);
				}

				if (newNextKey != agentKey) {
					CommonKit.setAttribute(destData, destIndex, 196608, 16203, newNextKey);
				}

				// Each empty group raises offset, and later groups' positive 16242 values are
				// lowered by it. For example, with group 1 empty, a series in group 2 moves to
				// group 1.
				int seriesAvailCount = getGroupCount(destData, destIndex);
				int offset = 0;
				for (int i = 0; i < seriesAvailCount; i++) {
					int[] availCount = collectSortedIds(destData, destIndex, i, false);
					if(availCount != null) {
						for (int j = 0; j < availCount.length; j++) {
							if (offset != 0) {
								int count = CommonKit.getItemAttr(destData, destIndex, 655360, availCount[j], 16242, true);
								if (count > 0) {
									CommonKit.setSubValue(destData, destIndex, 655360, availCount[j], 16242, count - offset);
								}
							}
						}
					}else{
						offset++;
					}
				}

				// When selectIndices yields nothing, each series' -180 returns to the table's
				// default key and the chart type becomes the last series' 16243. refreshStyle then
				// runs. Axis entries 2 and 3 lose keys 70, -189, 29, 26, 10, 25 and -188 when bits
				// 6 and 7 of -197 are clear; entry 2 keeps its bit 8 of (29, -140).
				int[] shapeIds	= ChartUtil.selectIndices(destData, destIndex, true, false, false);
				if(shapeIds ==null ||shapeIds.length==0){
					AttrTable srcAT1 = destData.getBinder().getAttrTable();
					int lastIndex = 0;
					for(int i=0;i<destAttrList.length;i++){
						if(destAttrList[i] !=null) {
							lastIndex = i;
							((CountAttr)destAttrList[i]).applyStyle(srcAT1, srcAT1.createDefaultKey(268435499, ((CountAttr)destAttrList[i]).getLevel(), -180), destData.size(), destData.size());
						}
					}
					int otype = DoorsUtil.indexOfAttr(((CountAttr)destAttrList[lastIndex]).getOrder(), 16243);
					CommonKit.writeAttrField(destData, destIndex, 196608, -1, -1, 16209, otype, false);
					ChartUtil.refreshStyle(destData, destIndex, false);
					int legendShown = CommonKit.read(destData, destIndex, 196608, -197);
					boolean isXHidden = CommonKit.isBitSet(legendShown, 6);
					boolean isYHidden = CommonKit.isBitSet(legendShown, 7);
					int gridLineValueIndex = 29;
					if(!isXHidden) {
						int xAxisFlag = CommonKit.read(destData, destIndex, 131072, 2, gridLineValueIndex, -140);
						boolean xBandVisable = CommonKit.isBitSet(xAxisFlag, 8);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, 70, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, -189, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, gridLineValueIndex, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, 26, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, 10, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, 25, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 2, -1, -188, true);
						xAxisFlag = CommonKit.read(destData, destIndex, 131072, 2, gridLineValueIndex, -140);
						xAxisFlag = CommonKit.setBit(xAxisFlag, xBandVisable, 8);
						CommonKit.setSubAttr(destData, destIndex, 131072, 2, gridLineValueIndex, -140,xAxisFlag );
					}
					if(!isYHidden) {
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, 70, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, -189, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, gridLineValueIndex, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, 26, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, 10, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, 25, true);
						ChartUtil.applyTypedAction(destData, destIndex, 131072, 3, -1, -188, true);
					}
					int cmx = ((otype & 0xFFFF0000) >> 16);
					int ctp= (otype & 0xFFFF);
					// Types 0 and 1 with sub type 1 or 2 also set -132 of record 58 to 100.
					if(((cmx == 0 || cmx == 1) && (ctp == 1 || ctp == 2))){
						CommonKit.setStyleAttr(destData, destIndex, 196608, 58, -132, 100);
					}

				}
			} else if(destDLKey != Integer.MAX_VALUE){
				// Without a series row in the source, the destination's series are reset: style
				// key -1 and a null order.
				Object [] attrList =destData.getRow(destDLKey);
				if(attrList != null && attrList.length > 0) {
					AttrTable srcAT1 = destData.getBinder().getAttrTable();
					for(int i=0;i<attrList.length;i++){
						if(attrList[i] !=null) {
							((CountAttr) attrList[i]).applyStyle(srcAT1, -1, destData.size(), destData.size());
							((CountAttr) attrList[i]).setAttributes(null);
						}
					}
				}
			}

			// A destination left with one series moves that series' 16243 into the chart type word
			// and drops it from the series. This is skipped when the value equals scrollEnable
			// (the source's 16630) or scrollEnable's type is 9.
			destDLKey = CommonKit.findGroupIndex(destData, destIndex, 655360);
			if(destDLKey !=Integer.MAX_VALUE){
				Object [] destAttrList =CommonKit.nonEmptyEntries(destData.getRow(destDLKey));
				if(destAttrList !=null && destAttrList.length==1){
					int otype = DoorsUtil.indexOfAttr(((CountAttr)destAttrList[0]).getOrder(), 16243);
					if(otype != Integer.MAX_VALUE && otype != scrollEnable && scrollEnable >> 16 != 9) {
						CommonKit.setAttribute(destData, destIndex, 196608, 16209, otype);
						ChartUtil.applyTypedAction(destData, destIndex, 655360, ((CountAttr)destAttrList[0]).getValue(), -1, 16243, false);
					}
				}
			}
		}

		// The style list is copied over, and entries whose high 16 bits name no source series are
		// dropped. When none remain, or the source has no series row, the pointer is removed and
		// agentKey falls back to the destination's old row. The 851968 block below does the same.
		srcDLKey = CommonKit.findGroupIndex(srcData, srcIndex, 327680);
		if(srcDLKey !=Integer.MAX_VALUE){
			int destDLKey = CommonKit.findGroupIndex(destData, destIndex, 327680);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			int categoryKey = CommonKit.findGroupIndex(srcData, srcIndex, 655360);
			Object [] attrList =destData.getRow(agentKey);
			int attrCount = attrList.length;
			if(categoryKey != Integer.MAX_VALUE) {
				Object [] attrList1 =srcData.getRow(categoryKey);
				for(int i=0;i<attrCount;i++){
					if(attrList[i] !=null) {
						boolean isExist =false;
						for(int j=0;j<attrList1.length;j++){
							if(attrList1[j] !=null && ((CountAttr)attrList1[j]).getValue() ==((IntListAttr)attrList[i]).getValue() >> 16) {
								isExist =true;
							}
						}
						if(!isExist) {
							destData.removeItem(agentKey, i);
							i--;
							attrCount--;
						}
					}else{
						attrCount--;
					}
				}
			}
			if((attrCount == 0 || categoryKey == Integer.MAX_VALUE)) {
				ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16205, false);
				agentKey = destDLKey;
			}
			if(agentKey != destDLKey) {
				CommonKit.setAttribute(destData, destIndex, 196608, 16205, agentKey);
			}
		} else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16205, false);
		}
		srcDLKey = CommonKit.findGroupIndex(srcData, srcIndex, 851968);
		if(srcDLKey != -1 && srcDLKey !=Integer.MAX_VALUE){
			int destDLKey = CommonKit.findGroupIndex(destData, destIndex, 851968);
			int agentKey = DoorsUtil.copyRow(srcData, srcDLKey, destData, destDLKey, 268435456);
			int categoryKey = CommonKit.findGroupIndex(srcData, srcIndex, 655360);
			Object [] attrList =destData.getRow(agentKey);
			int attrCount = attrList.length;
			if(categoryKey != Integer.MAX_VALUE) {
				Object [] attrList1 =srcData.getRow(categoryKey);
				for(int i=0;i<attrCount;i++){
					if(attrList[i] !=null) {
						boolean isExist =false;
						for(int j=0;j<attrList1.length;j++){
							if(attrList1[j] !=null && ((CountAttr)attrList1[j]).getValue() ==((LevelAttr)attrList[i]).getValue() >> 16) {
								isExist =true;
							}

						}
						if(!isExist) {
							destData.removeItem(agentKey, i);
							i--;
							attrCount--;
						}
					}else{
						attrCount--;
					}
				}
			}
			if((attrCount == 0 || categoryKey == Integer.MAX_VALUE)) {
				ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16206, false);
				agentKey = destDLKey;
			}

			if(agentKey != destDLKey) {
				CommonKit.setAttribute(destData, destIndex, 196608, 16206, agentKey);

			}
		} else {
			ChartUtil.applyTypedAction(destData, destIndex, 196608, -1, -1, 16206, false);
		}
		
		// Series orders are finally reset to their position among the destination's series
		// numbers.
		int[] satp = getItemIdsFiltered(destData, destIndex, false);
		if(satp != null) {
		writeItemIndexes(destData, destIndex, satp);
		}
	}

	/**
	 * @return全部的顺序id的最后一个
	 */
	public static int getLastIndex(DoorData data,int chartIndex){
		int []ids= getItemIdsFiltered(data,chartIndex,false);
		return ids!=null?ids[ids.length-1]:-1;
	}

	/**
	 * 按属性值判断是否可见，未设置时由 globalChartType 决定
	 */
	public static boolean isSeriesVisible(DoorData data, int row, boolean label, int globalChartType) {
		// Reads -458 of record 58 when label is true, 59 otherwise. -1 leaves the answer to
		// globalChartType (true for 3 or 6), 1 gives true and any other value false.
		int i = CommonKit.read(data, row, 196608, label? 58: 59, -458);
		if(i == -1){
			return globalChartType == 3 || globalChartType == 6;
		}else if(i == 1){
			return true;
		}else{
			return false;
		}
	}

	/***
	 * 模板路径
	 */
	public static String getTemplatePath() {
		// AppPaths folder 7 followed by the Templates and ChartTemplates folders.
		return AppPaths.getPath(7) + File.separator + "Templates" + File.separator + "ChartTemplates";
	}

	public static boolean hasBit0(int x){    //判断int型x的第0位是否为1
		if(x == 0||(x&0x00000001)!=1){      //通过按位与的方式判断第0位是否为1
			return false;
		}else{
			return true;
		}
	}

	public static boolean hasBit3(int x){    //判断int型x的第3位是否为1
		if((x == 0)||((x>>3)&0x00000001)!=1){      //计算移位把第3位变为第0位，然后通过按位与的方式判断第0位(原来的第3位)是否为1
			return false;
		}else{
			return true;
		}
	}

	public static boolean hasBit1(int x){    //判断int型x的第1位是否为1
		if((x == 0)||((x>>1)&0x00000001)!=1){      //计算移位把第1位变为第0位，然后通过按位与的方式判断第0位(原来的第1位)是否为1
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 是否是特殊图表类型
	 */
	public static boolean isSpecialChartType(DoorData data, int chartKey){

		// Splits the chart type word 16209 into type and sub type and asks isSupportedType.
		int cyt = CommonKit.getTypedAttr(data, chartKey, 196608, -1, -1, 16209, false, true);
		int sub = cyt & 0xFFFF;
		int type  = (cyt & 0xFFFF0000) >> 16;
		return isSupportedType(type, sub);
	}

	/**
	 * True for types 10 to 13 with any sub type, and for type 0 sub 3 to 6, type 2 sub 6, type 1
	 * sub 3 to 5, type 3 sub 1 or 3 and type 5 sub 3 to 5; false otherwise.
	 */
	public static boolean isSupportedType(int type, int sub) {
		if( type == 10
				|| type == 11
				|| type == 12
				|| type == 13) {
			return true;
		}
		if ( (type == 0) && (sub == 3 || sub == 4 || sub == 5 || sub == 6)) {
			return true;
		}
		if (type == 2 &&  (sub == 6)) {
			return true;
		}
		if (type == 1 && (sub == 3 || sub == 4 || sub == 5)) {
			return true;
		}
		if (type == 3 && (sub == 1 || sub == 3)) {
			return true;
		}
		if(type == 5 && (sub >2 && sub < 6)) {
			return true;
		}
		return false;
	}

	/**
	 * 图表类型分类
	 */
	public static int classifyChartType(DoorData data, int chartKey){
		// Returns 0 for type 13, type 5 sub 3, and types 0, 2, 10, 11 or 12 with sub 6. Returns 1
		// for types 10, 11 and 12 with sub 0, 1 or 2. Everything else, for example type 0 sub 4,
		// gives 2.
		int cyt = CommonKit.getTypedAttr(data, chartKey, 196608, -1, -1, 16209, false, true);
		int sub = cyt & 0xFFFF;
		int type  = (cyt & 0xFFFF0000) >> 16;

		if( ((type == 0 || type == 2 || type == 10 || type == 11 || type == 12)   && sub == 6)
				|| (type == 5 && sub == 3)
				|| (type == 13)) {
			return 0;
		}
		if( (  (type == 0 && (sub == 3 || sub == 4 || sub == 5))
				|| type == 10 || type == 11 ||  type == 12 )
				&& ( sub == 0 ||sub == 1 ||sub == 2)) {
			return 1;
		}
		return 2;
	}

	/***
	 * 取得默认的布局方式
	 */
	public static int getDefaultLayout(DoorData data, int chartKey){
		// Uses 16220 of part 458752 when set; otherwise 1 when CommonKit.getLevelCount reports
		// levels, and 4 when it does not.
		int layout = CommonKit.getStyleValueWithOption(data, chartKey, 458752, 16220, false);
		if (layout == Integer.MAX_VALUE) {
			if (CommonKit.getLevelCount(data, chartKey) > 0) {
				layout = 1;
			} else {
				layout = 4;
			}
		}
		return layout;
	}

    /**
     * 覆盖复制图表
     */
    public static void copyChartStyles(DoorData src, int srcRow, ChartControl chart, CompoundEdit edit) {

        // Copies chart style src/srcRow onto the chart selected in chart. The style row is first
        // copied into data pool 14, and the target's names and series are copied into it with
        // their ranges. The result is copied back with ChartEditAction.copyShape, and one
        // ChartEditState per id of the style's 32703 list is added to edit.
        DoorData tar = chart.getSelectedShape();

        int tarRow = chart.getDrawState();

        DoorData style = tar.getBinder().getDataPool().getData(14);

        int styleRow = DoorsUtil.copyRow(src, srcRow, style, -1, 536870912);

        int anchorIdx = CommonKit.findGroupIndex(tar, tarRow, 720896);
        int anchorStyleIdx = CommonKit.findGroupIndex(style, styleRow, 720896);

        Object[] tarAnchors = getObjectsByType(tar, tarRow, 720896);
        Object[] tarSeries = getObjectsByType(tar, tarRow, 655360);
        Object[] styleSeries = getObjectsByType(style, styleRow, 655360);

        int tarSeriesCount = 0;
        int styleSeriesCount = 0;
        if (tarSeries != null && tarSeries.length > 0) {
            tarSeriesCount = tarSeries.length;
        }
        if (styleSeries != null && styleSeries.length > 0) {
            styleSeriesCount = styleSeries.length;
        }
        // More than 255 series in target and style together ends the call with nothing changed.
        if (tarSeriesCount + styleSeriesCount > 0xff) {
            return;
        }
        int[] styleIds = getItemIds(style, styleRow);
        Object[] tempSeries = new Object[tarSeriesCount];
        Object[] tempIndex = new Object[tarSeriesCount];
        Object[] backSeries = new Object[tarSeriesCount];
        Object[] backIndex = new Object[tarSeriesCount];
        int hasHiddenSeries = 0;
        int index = 0;
        int entryIndex = 0;
        int[] seriesIndex = new int[styleSeriesCount + tarSeriesCount];
        int index_t = 0;
        if (tarSeries != null && tarSeries.length > 0) {
            // index counts target series with -180 of 1. tmp holds the target orders sorted
            // ascending, and tempSeries and tempIndex then list names and series in that order,
            // pairing names with series by row position.
            for (int i = 0; i < tarSeriesCount; i++) {
                if (CommonKit.read(tar, tarRow, 655360, ((CountAttr) tarSeries[i]).getValue(), -180) == 1) {
                    index++;
                }
            }
            int[] tmp = getUniqueIdsMapped(tar, tarRow, false);
            Arrays.sort(tmp);
            for (int i = 0; i < tarSeriesCount; i++) {
                for (int j = 0; j < tarSeriesCount; j++) {
                    int n = DoorsUtil.getValue(((CountAttr) tarSeries[j]).getOrder(), 16244);
                    if (tmp[i] == n) {
                        tempSeries[i] = tarAnchors[j];
                        tempIndex[i] = (CountAttr) tarSeries[j];
                    }
                }
            }

            //标记为1的Series放前面,其余放后面
            int n1 = index;
            int n2 = 0;
            // Worked: A (flag 0), B (flag 1), C (flag 0) in order become B, A, C, since flagged
            // series fill from 0 and the rest from index.
            for (int i = 0; i < tarSeriesCount; i++) {
                if (CommonKit.read(tar, tarRow, 655360, ((CountAttr) tempIndex[i]).getValue(), -180) == 1) {
                    backSeries[n2] = tempSeries[i];
                    backIndex[n2++] = tempIndex[i];
                } else {
                    backSeries[n1] = tempSeries[i];
                    backIndex[n1++] = tempIndex[i];
                }
            }

            //样式中缺少的位置标记为-1,已有的标记为-2
            int length = ((CountAttr) styleSeries[styleSeriesCount - 1]).getValue() + 1;
            // Worked: style series numbered 0 and 2 give length 3, marks -2, -1, -2, and one gap
            // counted in value.
            int value = 0;
            int len = 0;
            for (int i = 0; i < length; i++) {
                if (i != ((CountAttr) styleSeries[index_t]).getValue()) {
                    hasHiddenSeries = 1;
                    seriesIndex[i] = -1;
                    value++;
                } else {
                    seriesIndex[i] = -2;
                    index_t++;
                }
            }

            len = value;

            int index_temp = 0;



            for (int i = 0; i < backIndex.length; i++) {
                if (backSeries[i] != null) {
                    AdjustAttr ad = (AdjustAttr) backSeries[i];
                    // Each target name and series is copied into the style table and joined there
                    // by copyGroups. Its references under 16236 to 16239 are copied for each set
                    // bit of 16240.
                    AdjustAttr newAd = (AdjustAttr) DoorsUtil.copyObject(ad, tar, anchorIdx, style, anchorStyleIdx, 268435456);
                    CountAttr str = (CountAttr) DoorsUtil.copyObject(backIndex[i], tar, anchorIdx, style, anchorStyleIdx, 268435456);
                    copyGroups(newAd, str, tar, tarRow, style, styleRow);
                    //处理HandleID。
                    int collector = DoorsUtil.getValue(ad.getOrder(), 16240);
                    if (collector != 2147483647) {
                        if ((collector & 1) == 1) {
                            ChartHelper.setRefAttr(newAd, 16236, style, styleRow, ChartHelper.getRefAttr(ad, 16236, tar, tarRow));
                            collector = CommonKit.setBit(collector, true, 0);
                        }
                        if ((collector >> 1 & 1) == 1) {
                            ChartHelper.setRefAttr(newAd, 16237, style, styleRow, ChartHelper.getRefAttr(ad, 16237, tar, tarRow));
                            collector = CommonKit.setBit(collector, true, 1);
                        }
                        if ((collector >> 2 & 1) == 1) {
                            ChartHelper.setRefAttr(newAd, 16238, style, styleRow, ChartHelper.getRefAttr(ad, 16238, tar, tarRow));
                            collector = CommonKit.setBit(collector, true, 2);
                        }
                        if ((collector >> 3 & 1) == 1) {
                            ChartHelper.setRefAttr(newAd, 16239, style, styleRow, ChartHelper.getRefAttr(ad, 16239, tar, tarRow));
                            collector = CommonKit.setBit(collector, true, 3);
                        }
                        //Handler的个数
                        ChartHelper.setFlags(newAd, collector);
                        // The copy's number index_temp fills the first -1 gap while gaps remain;
                        // otherwise it goes to slot styleSeriesCount + i.
                        if (hasHiddenSeries == 1 && len > 0) {
                            for (int k = 0; k < seriesIndex.length; k++) {
                                if (seriesIndex[k] == -1) {
                                    seriesIndex[k] = index_temp;
                                    len--;
                                    break;
                                }
                            }
                        } else {
                            //没有空位时放在样式Series之后
                            seriesIndex[styleSeriesCount + i] = index_temp;
                        }
                        index_temp++;
                    }

                }
            }

            int j = 0;
            int m = 0;
            // Style series take their own order plus tarSeriesCount, so copied target series come
            // first: with two target series, a style series ordered 0 becomes 2.
            if (hasHiddenSeries == 1) {
                for (int i = 0; i < seriesIndex.length; i++) {
                    if (seriesIndex[i] == -2) {
                        seriesIndex[i] = DoorsUtil.getValue(((CountAttr) styleSeries[m++]).getOrder(), 16244) + tarSeriesCount;
                    }
                }
            } else {
                for (int i = 0; i < styleSeriesCount; i++) {
                    seriesIndex[i] = DoorsUtil.getValue(((CountAttr) styleSeries[i]).getOrder(), 16244) + tarSeriesCount;
                }
            }
        }
        AttrTable pt = style.getBinder().getAttrTable();
        Object str = null;
        Object ad = null;

        Object[] style_t = getObjectsByType(style, styleRow, 655360);


        // Style series with fill type 0 and a style type other than 3 or 6 get their colour
        // written as key 66, with -210 set to 2. style_t is indexed by series number, so numbers
        // must match row positions.
        if (styleIds != null && styleIds.length > 0) {
            for (int i = 0; i < styleIds.length; i++) {
                int colorIndex = -1;
                CountAttr seriesAttr = (CountAttr) style_t[styleIds[i]];
                StyleAttributes axisAttr = new StyleAttributes(style, styleRow, styleIds[i]);
                axisAttr.loadFromModel();
                if (axisAttr.getFillType() != 0 || axisAttr.getStyleType() == 6 || axisAttr.getStyleType() == 3) {
                    continue;
                } else {
                    int collector = CellAttributes3.setFillColor(pt, 268435479, colorIndex, axisAttr.getColor());
                    seriesAttr.applyAttribute(pt, pt.setAttribute(268435499, seriesAttr.getLevel(), 66, collector), style.size(), style.size());
                    seriesAttr.applyAttribute(pt, pt.putMaskedValue(268435499, seriesAttr.getLevel(), 66, -210, 2), style.size(), style.size());
                }
            }
        }
        //修改Series的index
        for (int i = 0; i < seriesIndex.length; i++) {
            // The new orders are written to style series numbered 0 upward, one per seriesIndex
            // slot.
            CommonKit.setSubValue(style, styleRow, 655360, i, 16244, seriesIndex[i]);
        }

        // The style's 32703 list is copied to tar. After copyShape, the target's 16697 is set to
        // -1, 16698 to an empty string, and 32703 to the copied list.
        int newIft = DoorsUtil.copyRow(32703, CommonKit.read(style, styleRow, 196608, 32703), style, tar, 1);

        ChartEditAction.copyShape(style, styleRow, tar, tarRow);

        CommonKit.setAttribute(tar, tarRow, 196608, 16697, -1);
        CommonKit.setString(tar, tarRow, 196608, 16698, "");
        CommonKit.setAttribute(tar, tarRow, 196608, 32703, newIft);
        ObjectList objectList = (ObjectList) tar.getEntry(95, newIft);
        ChartEditController drawListener = (ChartEditController) chart.getEditController();
        if (objectList != null) {
            // Each id in the list gets an object id from the edit controller, and an edit state
            // for it is added to edit.
            int[] viewIds = objectList.getIds();

            for (int k = 0; k < viewIds.length; k++) {
                int objectId = drawListener.appendObjectId(viewIds[k]);
                ChartEditState editState = new ChartEditState(0, -1, chart, objectId, viewIds[k]);
                edit.addEdit(editState);
            }
        }

        CommonKit.setModified(tar, tarRow, true);
        CommonKit.setModified(tar, tarRow, true);
        //对视图进行重绘
        ChartEditUtil.showElementName(chart.getSurface(), chart, ChartEditUtil.getElementName(chart, chart.getFillMode(), chart.getHandleSize()));
    }

    /**
     * Clears formatting on a chart's parts. It sets option bits 5 and 7 and removes chart keys 10,
     * 19, 27 and -199, keeping bit 2 of -199 as 4. It strips fixed key sets from parts 786432,
     * 131072, 262144, 458752, 393216 and 524288, the series, style list and levels. It also
     * applies type-9 series settings and record 58 and 59 pairs.
     */
    public static void resetSeries(DoorData sheetData, int sheetRow) {
        AttrTable pk = sheetData.getBinder().getAttrTable();

        int colorScheme = CommonKit.read(sheetData, sheetRow, 196608, -197);
        int colorSchemeTemp = CommonKit.setBit(colorScheme, true, 5);
        colorSchemeTemp = CommonKit.setBit(colorSchemeTemp, true, 7);
        CommonKit.setAttribute(sheetData, sheetRow, 196608, -197, colorSchemeTemp);

        applyTypedAction(sheetData, sheetRow, 196608, -1, -1, 10, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, -1, 19, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, -1, 27, true);
        // Worked: a -199 of 6 has bit 2 set, so after removal it is written back as 4; a value of
        // 3 is simply dropped.
        boolean changeRef = CommonKit.isBitSet(CommonKit.read(sheetData, sheetRow, 196608, -199), 2);
        applyTypedAction(sheetData, sheetRow, 196608, -1, -1, -199, true);
        if (changeRef) {
            CommonKit.setAttribute(sheetData, sheetRow, 196608, -199, 4);
        }

        int rowIndex = CommonKit.findGroupIndex(sheetData, sheetRow, 786432);
        if (rowIndex != 2147483647) {
            Object[] lineAttrs = sheetData.getRow(rowIndex);
            if (lineAttrs != null && lineAttrs.length != 0) {
                for (int i = 0; i < lineAttrs.length; i++) {
                    if (lineAttrs[i] == null) {
                        continue;
                    }
                    int tempIndex = pk.removeAttr(268435496, ((RankAttr) lineAttrs[i]).getLevel(), 10);
                    tempIndex = pk.removeAttr(268435496, tempIndex, 19);
                    tempIndex = pk.removeAttr(268435496, tempIndex, 27);
                    int itemflag = pk.getInt(268435496, tempIndex, -187);
                    itemflag = itemflag == 2147483647 ? 0 : itemflag;
                    // The mask clears bit 2 and everything above bit 15, so 0x7 becomes 0x3; a
                    // missing value counts as 0.
                    itemflag &= 0xfffb;
                    tempIndex = pk.setAttribute(268435496, tempIndex, -187, itemflag);
                    ((RankAttr) lineAttrs[i]).applyAttribute(pk, tempIndex, sheetData.size(), sheetData.size());
                    // The text reference 32764 is pointed at a new TextLeaf in pool 74 with the
                    // same text. Entries that are neither TextLeaf nor JalsaLioData keep their
                    // index.
                    int str = DoorsUtil.getValue(((RankAttr) lineAttrs[i]).getOrder(), 32764);
                    if (str != 2147483647) {
                        Object temp = sheetData.getEntry(74, str);
                        if (temp instanceof TextLeaf) {
                            TextLeaf string = new TextLeaf(CommonKit.getTextContext(sheetData), ((TextLeaf) temp).getText().toCharArray(), sheetData);
                            str = sheetData.indexOfValue(74, string);
                        } else if (temp instanceof JalsaLioData) {
                            TextLeaf string = new TextLeaf(CommonKit.getTextContext(sheetData), ((JalsaLioData) temp).getContentText().toCharArray(), sheetData);
                            str = sheetData.indexOfValue(74, string);
                        }
                        ((DoorObject) lineAttrs[i]).setAttributes(DoorsUtil.setValue(((DoorObject) lineAttrs[i]).getOrder(), 32764, str, false));
                    }
                }
            }
        }

        int tickIndex = CommonKit.findGroupIndex(sheetData, sheetRow, 131072);
        if (tickIndex != 2147483647) {
            Object[] tickAttrs = sheetData.getRow(tickIndex);
            for (int i = 0; i < tickAttrs.length; i++) {
                if (tickAttrs[i] == null) {
                    continue;
                }
                int tempIndex = ((IntAttr) tickAttrs[i]).getLevel();

                // A set from newAttrSet(6), with keys 70, 10, 71, 82 and -190 passed to
                // removeAttrKey, is merged into the entry's record by addAttrRow.
                int classes = pk.newAttrSet(6);
                pk.removeAttrKey(classes, 70);
                pk.removeAttrKey(classes, 10);
                pk.removeAttrKey(classes, 71);
                pk.removeAttrKey(classes, 82);
                pk.removeAttrKey(classes, -190);

                tempIndex = pk.addAttrRow(classes, 268435495, tempIndex);
                int itemflag = pk.getInt(268435495, tempIndex, -189);
                // A missing -189 becomes 0x18111; otherwise bits 4 and 8 are set, so 0x1 becomes
                // 0x111.
                itemflag = itemflag == 2147483647 ? 0x18111 : (itemflag | (1 << 4) | (1 << 8));
                tempIndex = pk.setAttribute(268435495, tempIndex, -189, itemflag);
                ((IntAttr) tickAttrs[i]).applyAttribute(pk, tempIndex, sheetData.size(), sheetData.size());
            }
        }

        int legendIndex = CommonKit.findGroupIndex(sheetData, sheetRow, 262144);
        if (legendIndex != -1) {
            Object[] legendAttrs = sheetData.getRow(legendIndex);
            if (legendAttrs != null) {
                int tempIndex = ((DefaultsAttr) legendAttrs[0]).getLevel();
                int classes = pk.newAttrSet(9);
                pk.removeAttrKey(classes, 27);
                pk.removeAttrKey(classes, 74);
                pk.removeAttrKey(classes, 72);
                pk.removeAttrKey(classes, 75);
                pk.removeAttrKey(classes, 19);
                pk.removeAttrKey(classes, 68);
                pk.removeAttrKey(classes, 69);
                pk.removeAttrKey(classes, 66);
                pk.removeAttrKey(classes, 73);

                tempIndex = pk.addAttrRow(classes, 268435493, tempIndex);
                ((DefaultsAttr) legendAttrs[0]).applyAttribute(pk, tempIndex, sheetData.size(), sheetData.size());
                // Key 21 is also removed from the part's table record.
                applyTypedAction(sheetData, sheetRow, 262144, -1, -1, 21, true);
            }
        }

        applyTypedAction(sheetData, sheetRow, 458752, -1, -1, 16221, false);
        applyTypedAction(sheetData, sheetRow, 458752, -1, -1, 16222, false);

        applyTypedAction(sheetData, sheetRow, 393216, -1, -1, 27, true);
        applyTypedAction(sheetData, sheetRow, 393216, -1, -1, 10, true);

        int titleRowIndex = CommonKit.findGroupIndex(sheetData, sheetRow, 458752);
        if (titleRowIndex != 2147483647) {
            Object[] titles = sheetData.getRow(titleRowIndex);
            ((DoorObject) titles[0]).applyAttribute(pk, -1, sheetData.size(), sheetData.size());
        }

        int tickLabelIndex = CommonKit.findGroupIndex(sheetData, sheetRow, 524288);
        if (tickLabelIndex != 2147483647) {
            Object[] tickLabel = sheetData.getRow(tickLabelIndex);
            for (int i = 0; i < tickLabel.length; i++) {
                if (tickLabel[i] == null) {
                    continue;
                }
                ((DoorObject) tickLabel[i]).applyAttribute(pk, -1, sheetData.size(), sheetData.size());
            }
        }

        int styleType = -1;
        int styleIndex = -1;
        int seriesIndex = CommonKit.findGroupIndex(sheetData, sheetRow, 655360);
        if (seriesIndex != 2147483647) {
            // 高16位为图表类型,低16位为子类型
            int intValue = CommonKit.getTypedAttr(sheetData, sheetRow, 196608, -1, -1, 16209, false, true);
            styleIndex = intValue & 0xffff;
            styleType = intValue >> 16;
            Object[] seriesAttrs = sheetData.getRow(seriesIndex);
            for (int i = 0; i < seriesAttrs.length; i++) {
                if (seriesAttrs[i] == null) {
                    continue;
                }
                int tempIndex = ((CountAttr) seriesAttrs[i]).getLevel();

                int classes = pk.newAttrSet(9);
                pk.removeAttrKey(classes, -182);
                pk.removeAttrKey(classes, -179);
                pk.removeAttrKey(classes, 30);
                pk.removeAttrKey(classes, 66);
                pk.removeAttrKey(classes, 10);
                pk.removeAttrKey(classes, 26);
                pk.removeAttrKey(classes, 67);
                // Key 72 is reset on the series only when the chart type is not 9; type 9 keeps it
                // and sets it below.
                if (styleType != 9) {
                    pk.removeAttrKey(classes, 72);
                }
                pk.removeAttrKey(classes, 73);

                tempIndex = pk.addAttrRow(classes, 268435499, tempIndex);
                ((CountAttr) seriesAttrs[i]).applyAttribute(pk, tempIndex, sheetData.size(), sheetData.size());
            }
            // For type 9, sub 0 passes (30, -156) and (30, -157) to series 2, and sub 2 passes
            // them to series 3. Every series then gets (30, -163) = 1, and all but the first, for
            // sub 2 or 3, get (72, -155) = 1. Series 2 (sub 0) or 3 (sub 2) then gets (30, -163) =
            // 0. applyTypedAction uses series numbers, the loops use row positions.
            if (styleType == 9 && styleIndex == 0) {
                applyTypedAction(sheetData, sheetRow, 655360, 2, 30, -156, true);
                applyTypedAction(sheetData, sheetRow, 655360, 2, 30, -157, true);
            } else if (styleType == 9 && styleIndex == 2) {
                applyTypedAction(sheetData, sheetRow, 655360, 3, 30, -156, true);
                applyTypedAction(sheetData, sheetRow, 655360, 3, 30, -157, true);
            }

            if (styleType == 9) {
                for (int i = 0; i < seriesAttrs.length; i++) {
                    if (seriesAttrs[i] == null) {
                        continue;
                    }
                    ((CountAttr) seriesAttrs[i]).applyAttribute(pk, pk.putMaskedValue(268435499, ((CountAttr) seriesAttrs[i]).getLevel(), 30, -163, 1), sheetData.size(), sheetData.size());
                    if ((styleIndex == 2 && i == 0) || (styleIndex == 3 && i == 0)) {
                        //第一个Series不设置
                    } else {
                        ((CountAttr) seriesAttrs[i]).applyAttribute(pk, pk.putMaskedValue(268435499, ((CountAttr) seriesAttrs[i]).getLevel(), 72, -155, 1), sheetData.size(), sheetData.size());
                    }
                }
                if (styleIndex == 0 && seriesAttrs.length > 2 && seriesAttrs[2] != null) {
                    ((CountAttr) seriesAttrs[2]).applyAttribute(pk, pk.putMaskedValue(268435499, ((CountAttr) seriesAttrs[2]).getLevel(), 30, -163, 0), sheetData.size(), sheetData.size());
                } else if (styleIndex == 2 && seriesAttrs.length > 3 && seriesAttrs[3] != null) {
                    ((CountAttr) seriesAttrs[3]).applyAttribute(pk, pk.putMaskedValue(268435499, ((CountAttr) seriesAttrs[3]).getLevel(), 30, -163, 0), sheetData.size(), sheetData.size());
                }

            }
        }

        int dataLabelsIndex = CommonKit.findGroupIndex(sheetData, sheetRow, 327680);
        if (dataLabelsIndex != 2147483647) {
            Object[] dataLabels = sheetData.getRow(dataLabelsIndex);
            for (int i = 0; i < dataLabels.length; i++) {
                if (dataLabels[i] == null) {
                    continue;
                }
                int tempIndex = ((IntListAttr) dataLabels[i]).getLevel();

                int classes = pk.newAttrSet(9);
                pk.removeAttrKey(classes, -178);
                pk.removeAttrKey(classes, -176);
                pk.removeAttrKey(classes, 30);
                pk.removeAttrKey(classes, 74);
                pk.removeAttrKey(classes, 68);
                pk.removeAttrKey(classes, 10);
                pk.removeAttrKey(classes, 26);
                pk.removeAttrKey(classes, 69);
                pk.removeAttrKey(classes, 75);

                tempIndex = pk.addAttrRow(classes, 268435501, tempIndex);
                ((IntListAttr) dataLabels[i]).applyAttribute(pk, tempIndex, sheetData.size(), sheetData.size());

                // Style-list entries' text reference 32765 gets a fresh TextLeaf in pool 74, as
                // the 786432 entries did with 32764.
                int str = DoorsUtil.getValue(((IntListAttr) dataLabels[i]).getOrder(), 32765);
                if (str != 2147483647) {
                    Object temp = sheetData.getEntry(74, str);
                    if (temp instanceof TextLeaf) {
                        TextLeaf string = new TextLeaf(CommonKit.getTextContext(sheetData), ((TextLeaf) temp).getText().toCharArray(), sheetData);
                        str = sheetData.indexOfValue(74, string);
                    } else if (temp instanceof JalsaLioData) {
                        TextLeaf string = new TextLeaf(CommonKit.getTextContext(sheetData), ((JalsaLioData) temp).getContentText().toCharArray(), sheetData);
                        str = sheetData.indexOfValue(74, string);
                    }
                    ((DoorObject) dataLabels[i]).setAttributes(DoorsUtil.setValue(((DoorObject) dataLabels[i]).getOrder(), 32765, str, false));
                }
            }
        }


        int value = CommonKit.findGroupIndex(sheetData, sheetRow, 851968);
        if (value != 2147483647) {
            Object[] values = sheetData.getRow(value);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    continue;
                }
                int tempIndex = ((LevelAttr) values[i]).getLevel();

                // Level entries lose key 76 from their table record.
                tempIndex = pk.removeAttr(268435502, tempIndex, 76);
                ((LevelAttr) values[i]).applyAttribute(pk, tempIndex, sheetData.size(), sheetData.size());
            }
        }

        // Record 58 and then 59 pairs go through applyTypedAction's add path. For type 3 with a
        // supported sub type (1 or 3), -381 of record 58 is set to 0x1e instead.
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, 63, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, 64, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, 78, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, 81, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, 186, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, 77, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -133, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -117, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -379, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -380, true);

        if (styleType == 3 && isSupportedType(styleType, styleIndex)) {
            CommonKit.setSubValue(sheetData, sheetRow, 196608, 58, -381, 0x1e);
        } else {
            applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -381, true);
        }

        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -69, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -103, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -130, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 58, -122, true);

        applyTypedAction(sheetData, sheetRow, 196608, -1, 59, 186, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 59, 77, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 59, -133, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 59, -122, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, 59, -130, true);
    }

    /**
     * 按映射表把源对象的样式索引复制到目标对象上
     */
    public static void copyStyles(Sheet source, int sourceIndex, Sheet target, int targetIndex, HashMap styleMap) {
        // For each 786432, 327680 and 851968 entry number of the source that has a value in
        // styleMap under makeKey, the same-numbered target entry receives it: as 32764, as 32765,
        // or, for 851968, as the shared pool-74 object set through setObjectValue. getNoteIds goes
        // through collectIds, which can rewrite the source's entry 0.
        if (source != null && target != null) {
            Object[] sourceObjects = source.getObjects(sourceIndex);
            Object[] targetObjects = target.getObjects(targetIndex);
            if (sourceObjects != null && targetObjects != null) {
                int[] noteIds = getNoteIds(source, sourceIndex);
                if (noteIds != null && noteIds.length > 0) {
                    int length = noteIds.length;
                    for (int k = 0; k < length; k++) {
                        Object style = styleMap.get(makeKey(786432, noteIds[k]));
                        if (style != null) {
                            DataObject entry = (DataObject) getEntry(target, targetIndex, 786432, noteIds[k]);
                            if (entry != null) {
                                entry.setAttrIndex(AttrUtil.withAttr(entry.getAttrIndex(), 32764, (Integer) style, false));
                            }
                        }
                    }
                }
                int[] seriesIds = collectIds(source, sourceIndex, 327680, true);
                if (seriesIds != null && seriesIds.length > 0) {
                    int length = seriesIds.length;
                    for (int k = 0; k < length; k++) {
                        Object style = styleMap.get(makeKey(327680, seriesIds[k]));
                        if (style != null) {
                            getStyleIds(target, targetIndex);
                            DataObject entry = (DataObject) getEntry(target, targetIndex, 327680, seriesIds[k]);
                            if (entry != null) {
                                entry.setAttrIndex(AttrUtil.withAttr(entry.getAttrIndex(), 32765, (Integer) style, false));
                            }
                        }
                    }
                }
                int[] objectIds = collectIds(source, sourceIndex, 851968, true);
                if (objectIds != null && objectIds.length > 0) {
                    int length = objectIds.length;
                    for (int k = 0; k < length; k++) {
                        Object style = styleMap.get(makeKey(851968, objectIds[k]));
                        if (style != null) {
                            DataObject shared = (DataObject) target.getSharedObject(74, (Integer) style);
                            setObjectValue(target, targetIndex, 851968, objectIds[k], shared);
                        }
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Packs the part type into the high 32 bits and the number into the low: makeKey(786432, 3) is
     * 786432 × 2^32 + 3. A negative id borrows from the high half.
     */
    public static Long makeKey(int category, int id) {
        return ((long) category << 32) + id;
    }

    /**
     * 按参数修改格式属性，返回新的属性索引
     */
    public static int applyStyle(Sheet sheet, int index, int category, int subIndex, Object[] values) {
        // values[0] is the kind, values[1] a Color, and values[3] a Texture. values[2] is a
        // float[]: pattern, width percent, width, length ratio, offset x, offset y, transparency,
        // blur, angle, and optionally a texture index at 9. Works on the chart (196608) or its
        // 262144 frame, created when missing; other categories return -1. The edited key-21
        // attribute replaces the old one, and its index is returned.
        AttributeManager attrs = sheet.getBook().getAttributeManager();
        int childIndex = index;
        Chart chart = (Chart) sheet.getObjects(index)[0];
        if (chart == null) {
            return -1;
        }
        if (category != 196608) {
            childIndex = ChartAttrKit.getChildIndex(sheet, index, category);
        }
        int type;
        DataObject target;
        int attr;
        int oldAttr;
        switch (category) {
            case 196608:
                {
                    type = 268435481;
                    sheet.getObjects(childIndex);
                    target = chart;
                    attr = ChartAttrKit.getAttr(sheet, index, category, 21);
                    oldAttr = attr;
                    break;
                }
            case 262144:
                if (childIndex == Integer.MAX_VALUE || childIndex == -1) {
                    ChartFrame frame = new ChartFrame();
                    childIndex = sheet.addObjects(new DataObject[]{frame});
                    chart.setAttrIndex(AttrUtil.withAttr(chart.getAttrIndex(), 16199, childIndex, false));
                }
                type = 268435481;
                target = (ChartFrame) sheet.getObjects(childIndex)[0];
                attr = ChartAttrKit.getAttr(sheet, index, category, 21);
                oldAttr = attr;
                break;
            default:
                return -1;
        }
        // Kind -1 leaves the kind as is. Kind 1000 keeps the current kind when above 0 and marks
        // it automatic, else uses 1. Any non-negative kind first sets -445 to 0.
        int kind = (Integer) values[0];
        if (kind >= 0) {
            attr = attrs.setInt(type, attr, -445, 0);
        }
        boolean automatic = false;
        if (kind != -1) {
            int currentKind = FormatKit.getKind(attrs, type, attr);
            if (kind == 1000) {
                automatic = currentKind > 0;
                kind = automatic ? currentKind : 1;
            }
            attr = FormatKit.setKind(attrs, type, attr, kind);
        }
        if (kind != 0) {
            Color color = (Color) values[1];
            if (color != null) {
                attr = FormatKit.setColor(attrs, type, attr, color);
                float[] settings = (float[]) values[2];
                // A texture index at slot 9 stores -441 and, under 193, the registered texture or
                // -1. Without one, -441 and 193 go through applyAttrValue on the chart's 262144
                // part.
                int textureIndex = settings.length >= 10 ? (int) settings[9] : -1;
                if (textureIndex >= 0) {
                    Texture texture = (Texture) values[3];
                    int textureAttr = attrs.setInt(type, attr, -441, textureIndex);
                    if (texture != null) {
                        attr = attrs.setInt(type, textureAttr, 193, attrs.register(texture, 536870986));
                    } else {
                        attr = attrs.setInt(type, textureAttr, 193, -1);
                    }
                } else {
                    applyAttrValue(sheet, target, chart, index, true, 268435493, 0, type, -441, childIndex, 16199);
                    applyAttrValue(sheet, target, chart, index, true, 268435493, 0, type, 193, childIndex, 16199);
                }
            }
            float[] settings = (float[]) values[2];
            if (settings != null) {
                float pattern = settings[0];
                float widthPercent = settings[1];
                float width = settings[2];
                float lengthRatio = settings[3];
                float offsetX = settings[4];
                float offsetY = settings[5];
                float transparency = settings[6];
                float blur = settings[7];
                float angle = settings[8];
                // Automatic kinds leave pattern, length ratio and offsets unchanged by turning
                // them into NaN.
                if (automatic) {
                    offsetY = Float.NaN;
                    offsetX = Float.NaN;
                    lengthRatio = Float.NaN;
                    pattern = Float.NaN;
                }
                // NaN 表示不修改该项
                if (pattern == pattern) {
                    attr = FormatKit.setPattern(attrs, type, attr, (int) pattern);
                }
                if (widthPercent == widthPercent) {
                    attr = FormatKit.setWidthPercent(attrs, type, attr, (int) widthPercent);
                }
                if (transparency == transparency) {
                    attr = FormatKit.setTransparency(attrs, type, attr, transparency);
                }
                if (blur == blur) {
                    attr = FormatKit.setBlur(attrs, type, attr, blur);
                }
                if (angle == angle) {
                    attr = FormatKit.setAngle(attrs, type, attr, angle);
                }
                if (kind == 1) {
                    if (width == width) {
                        float oldWidth = FormatKit.getWidth(attrs, type, attr);
                        if (oldWidth == 0.0F) {
                            oldWidth = 1.0F;
                        }
                        int widthAttr = FormatKit.setWidth(attrs, type, attr, width);
                        // The new length keeps the old length-to-width ratio unless lengthRatio is
                        // given: old width 2, length 6 and new width 4 give 12. A stored width of
                        // 0 counts as 1.
                        attr = FormatKit.setLength(attrs, type, widthAttr, (lengthRatio != lengthRatio ? FormatKit.getLength(attrs, type, widthAttr) / oldWidth : lengthRatio) * width);
                    }
                    if (offsetX == offsetX) {
                        attr = FormatKit.setOffsetX(attrs, type, attr, offsetX);
                    }
                    if (offsetY == offsetY) {
                        attr = FormatKit.setOffsetY(attrs, type, attr, offsetY);
                    }
                }
            }
        } else {
            // Kind 0 resets length to 1 and both offsets to 0.
            attr = FormatKit.setOffsetY(attrs, type, FormatKit.setOffsetX(attrs, type, FormatKit.setLength(attrs, type, attr, 1.0F), 0.0F), 0.0F);
        }
        // replace swaps oldAttr for the edited attribute within this sheet, and the result is
        // stored under key 21.
        int result = attrs.replace(type, oldAttr, sheet.getSheetIndex(), type, attr, sheet.getSheetIndex());
        ChartAttrKit.setAttr(sheet, index, category, 21, result);
        return result;
    }

    /**
     * 读取格式属性，结构与 applyStyle 的参数对应
     */
    public static Object[] readStyle(Sheet sheet, int index, int category, int subIndex) {
        // Returns [kind, color, {pattern, width percent, transparency, blur, angle, colour index},
        // texture, end type, {width, length, offset x, offset y}]. Kind 2000 with NaN values comes
        // back when the entry, its key-21 attribute or a non-zero kind is missing. A stored kind
        // of 2000 fills only kind and end type.
        int kind = 2000;
        int endType = -1;
        int colorIndex = -1;
        Color color = null;
        float pattern = Float.NaN;
        float widthPercent = Float.NaN;
        float transparency = Float.NaN;
        float blur = Float.NaN;
        float angle = Float.NaN;
        Texture texture = null;
        float width = Float.NaN;
        float length = Float.NaN;
        float offsetX = Float.NaN;
        float offsetY = Float.NaN;
        Object entry = getEntry(sheet, index, category, subIndex);
        Object[] defaults = {kind, color, new float[]{pattern, widthPercent, transparency, blur, angle, colorIndex}, texture, endType, new float[]{width, length, offsetX, offsetY}};
        if (entry == null) {
            return defaults;
        }
        AttributeManager attrs = sheet.getBook().getAttributeManager();
        int attr = ChartAttrKit.getAttr(sheet, index, category, 21);
        if (attr == -1) {
            return defaults;
        }
        int type = 268435481;
        int currentKind = FormatKit.getKind(attrs, type, attr);
        int currentEndType = FormatKit.getEndType(attrs, type, attr);
        if (currentKind == 0) {
            return defaults;
        }
        if (currentKind != 2000) {
            colorIndex = FormatKit.getColorIndex(attrs, type, attr);
            // Colour indexes 0 to 11, read as a short, name a texture; any other index is
            // converted to a Color.
            int shortIndex = colorIndex >= 0 ? (int) (short) colorIndex : colorIndex;
            if (shortIndex >= 0 && shortIndex <= 11) {
                texture = TextureKit.getTexture(attrs, type, attr);
            } else {
                color = ColorKit.toColor(FormatKit.getColor(attrs, type, attr), 0);
            }
            pattern = FormatKit.getPattern(attrs, type, attr);
            if (!AttrUtil.isDefined((int) pattern)) {
                pattern = Float.NaN;
            }
            width = FormatKit.getWidth(attrs, type, attr);
            length = FormatKit.getLength(attrs, type, attr);
            offsetX = FormatKit.getOffsetX(attrs, type, attr);
            offsetY = FormatKit.getOffsetY(attrs, type, attr);
            float currentWidth = width;
            transparency = FormatKit.getTransparency(attrs, type, attr);
            blur = FormatKit.getBlur(attrs, type, attr);
            angle = FormatKit.getAngle(attrs, type, attr);
            if (currentWidth == currentWidth) {
                // Width percent is width times 100, so 0.5 gives 50; NaN stays NaN.
                widthPercent = currentWidth * 100.0F;
            }
        }
        return new Object[]{currentKind, color, new float[]{pattern, widthPercent, transparency, blur, angle, colorIndex}, texture, currentEndType, new float[]{width, length, offsetX, offsetY}};
    }

    /**
     * 按参数修改图片或纹理填充，返回新的属性索引
     */
    public static int applyPictureStyle(Sheet sheet, int index, int category, int subIndex, Object[] values, boolean reload) {
        // values[0] is {useTexture, textureIndex, texturePath, picturePath, mode, keepCurrent}.
        // values[1] is an Integer for -689, values[2] four stretch insets, and values[3] a Float
        // for -688; null slots are skipped. Category 327680 uses key 68 and creates a PlotArea
        // when missing, and 655360 uses key 66 and a ChartWall; others return -1.
        AttributeManager attrs = sheet.getBook().getAttributeManager();
        int childIndex = index;
        Chart chart = (Chart) sheet.getObjects(index)[0];
        if (chart == null) {
            return -1;
        }
        if (category != 196608) {
            childIndex = ChartAttrKit.getChildIndex(sheet, index, category);
        }
        int type;
        int attrKey;
        int fillAttr;
        switch (category) {
            case 327680:
                if (childIndex == Integer.MAX_VALUE || childIndex == -1) {
                    PlotArea area = new PlotArea();
                    int added = sheet.addObjects(new DataObject[]{area});
                    chart.setAttrIndex(AttrUtil.withAttr(chart.getAttrIndex(), 16205, added, false));
                }
                type = 268435479;
                attrKey = 68;
                fillAttr = ChartAttrKit.getSeriesAttr(sheet, index, category, subIndex, attrKey);
                break;
            case 655360:
                if (childIndex == Integer.MAX_VALUE || childIndex == -1) {
                    ChartWall wall = new ChartWall();
                    int added = sheet.addObjects(new DataObject[]{wall});
                    chart.setAttrIndex(AttrUtil.withAttr(chart.getAttrIndex(), 16203, added, false));
                }
                type = 268435479;
                attrKey = 66;
                fillAttr = ChartAttrKit.getSeriesAttr(sheet, index, category, subIndex, attrKey);
                break;
            default:
                return -1;
        }
        if (values[0] != null) {
            Object[] fill = (Object[]) values[0];
            boolean useTexture = (Boolean) fill[0];
            int textureIndex = (Integer) fill[1];
            String texturePath = (String) fill[2];
            String picturePath = (String) fill[3];
            boolean keepCurrent = (Boolean) fill[5];
            // With reload and not keepCurrent, the style list rereads its current fill. An index 0
            // to 32 or a texture picture means texture; a picture path switches to picture mode
            // with index 800.
            if (category == 327680 && !keepCurrent && reload) {
                textureIndex = FillKit.getTextureIndex(attrs, 268435479, fillAttr);
                if (textureIndex >= 0 && textureIndex <= 32) {
                    useTexture = true;
                }
                Picture texturePicture = FillKit.getTexturePicture(attrs, 268435479, fillAttr);
                if (texturePicture != null) {
                    texturePath = texturePicture.getPicturePath();
                } else {
                    texturePath = null;
                }
                if (texturePath != null) {
                    useTexture = true;
                    textureIndex = -1;
                }
                Picture picture = FillKit.getPicture(attrs, 268435479, fillAttr);
                if (picture != null) {
                    picturePath = picture.getPicturePath();
                } else {
                    picturePath = null;
                }
                if (picturePath != null) {
                    useTexture = false;
                    textureIndex = 800;
                }
            }
            int mode = (Integer) fill[4];
            String chosenPath = useTexture ? texturePath : picturePath;
            // The texture branch runs unless mode is 0, or mode is -1 with a picture path, no
            // texture path and useTexture off. Inside it, the fill is rebuilt only for mode 1 or 2
            // or when useTexture is set.
            if (mode != 0 && (mode != -1 || useTexture || texturePath != null || picturePath == null)) {
                if (mode == 1 || mode == 2 || useTexture) {
                    // A negative index becomes 800. Indexes 0 to 32 need no path, and an empty or
                    // missing path falls back to the preset texture fill.
                    if (textureIndex < 0) {
                        textureIndex = 800;
                    }
                    String path = null;
                    // 0 到 32 为内置纹理，不需要路径
                    if (textureIndex < 0 || textureIndex > 32) {
                        path = useTexture ? texturePath : picturePath;
                    }
                    if (path != null && !path.equals("")) {
                        fillAttr = FillKit.createTextureFill(attrs, type, -1, textureIndex, "", path, 0);
                    } else {
                        fillAttr = FillKit.createPresetTextureFill(attrs, type, -1, textureIndex, "", 0);
                    }
                }
            } else {
                String path;
                if (useTexture) {
                    // A built-in texture is saved from image 1170 + index to a PNG in AppPaths
                    // folder 6, named by the current time. A failed save leaves the picture fill
                    // blank.
                    if (textureIndex >= 0 && textureIndex <= 32) {
                        // 把内置纹理图片导出到临时文件
                        path = new StringBuilder(String.valueOf(AppPaths.getPath(6))).append(File.separator)
                                .append(System.currentTimeMillis()).append(".png").toString();
                        if (!ImageStore.saveBuiltIn(1170 + textureIndex, path)) {
                            path = null;
                        }
                    } else if (textureIndex == 800) {
                        path = picturePath;
                    } else {
                        path = chosenPath;
                    }
                } else {
                    path = picturePath;
                }
                int pictureAttr;
                if (path != null && !path.equals("")) {
                    pictureAttr = FillKit.createPictureFill(attrs, type, -1, path, -1, 0);
                } else {
                    pictureAttr = FillKit.createBlankPictureFill(attrs, type, -1, -1, 0);
                }
                AttrBuilder builder = attrs.newBuilder();
                // The picture fill keeps the texture index under -220.
                builder.put(-220, textureIndex);
                fillAttr = builder.build(type, pictureAttr);
            }
        }
        if (values[1] != null) {
            fillAttr = attrs.setInt(type, fillAttr, -689, (Integer) values[1]);
        }
        if (values[2] != null) {
            double[] stretch = (double[]) values[2];
            float left = (float) stretch[0];
            float top = (float) stretch[1];
            float right = (float) stretch[2];
            float bottom = (float) stretch[3];
            if (left == left) {
                fillAttr = FillKit.setStretchLeft(attrs, type, fillAttr, left);
            }
            if (top == top) {
                fillAttr = FillKit.setStretchTop(attrs, type, fillAttr, top);
            }
            if (right == right) {
                fillAttr = FillKit.setStretchRight(attrs, type, fillAttr, right);
            }
            if (bottom == bottom) {
                fillAttr = FillKit.setStretchBottom(attrs, type, fillAttr, bottom);
            }
        }
        if (values[3] != null) {
            fillAttr = attrs.setFloat(type, fillAttr, -688, (Float) values[3]);
        }
        // Fill type 1 and -210 = 2 are applied last, and the result is stored under attrKey for
        // entry subIndex.
        FillKit.setFillType(attrs, type, fillAttr, 1);
        int result = attrs.setInt(type, fillAttr, -210, 2);
        ChartAttrKit.setSeriesAttr(sheet, index, category, subIndex, -1, attrKey, result);
        return result;
    }

    /**
     * The part of chart index of the type: the entry with the key for the types that hold keyed
     * entries (the first one when key is -1), the one part of the other types; null when the chart
     * has none.
     */
    public static DoorObject getObject(DoorData data, int index, int type, int key) {
        return data == null ? null : CommonKit.findPart(data, index, type, key);
    }

    /** The parts of the chart of the type, in row order; null when it has none. */
    public static Object[] getObjects(DoorData data, int index, int type) {
        return data == null ? null : CommonKit.getParts(data, index, type);
    }
}
