package app.chart.data;

import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.FlagsAttr;
import app.attr.SeriesRefAttr;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.ObjectList;

// Helpers that group, check and rewrite the item ids of a row in door data.
public class ChartUtil {

	// Gives every item of the row its drawing order (attribute 16242), grouped by chart type,
	// sub type and the item's -180 flag.
	public static void assignGroupOrder(DoorData doorData, int row, int leadOrder, int tailOrder) {
		// Only items of table 655360 take part. Each item lands in exactly one list, and items
		// whose type is outside 0 to 7 get no order written.
		Object[] items = getObjectsByType(doorData, row, 655360);
		int defaultType = CommonKit.getRowAttr(doorData, row, 196608, 16209) >> 16;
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
			int typeAttr = DoorsUtil.readAttr(item.getAttrs(), 16243);
			// Types are packed as type << 16 | sub type, so 0x30002 is type 3, sub type 2. An item
			// without attribute 16243 falls back to the row's type from 16209.
			int type = typeAttr == Integer.MAX_VALUE ? defaultType : typeAttr >> 16;
			int subType = typeAttr == Integer.MAX_VALUE ? defaultType : typeAttr & 0xffff;
			// The flag is read from the item's style entry, not from the item. Only the value 1
			// counts as flagged.
			int flagged = CommonKit.getEntryAttr(doorData, 268435499, item.getStyleIndex(), -180) == 1 ? 1 : 0;
			switch (type) {
				case 0:
					if (flagged != 0) {
						type0Flagged = ChartHelper.appendId(type0Flagged, item.getId());
						break;
					}
					type0Plain = ChartHelper.appendId(type0Plain, item.getId());
					break;
				case 1:
					if (flagged != 0) {
						type1Flagged = ChartHelper.appendId(type1Flagged, item.getId());
						break;
					}
					type1Plain = ChartHelper.appendId(type1Plain, item.getId());
					break;
				case 2:
					if (flagged != 0) {
						type2Flagged = ChartHelper.appendId(type2Flagged, item.getId());
						break;
					}
					type2Plain = ChartHelper.appendId(type2Plain, item.getId());
					break;
				case 3:
					if (flagged != 0) {
						if (subType != 2 && subType != 5) {
							type3Flagged = ChartHelper.appendId(type3Flagged, item.getId());
							break;
						}
						if (subType == 2) {
							type3Sub2Flagged = ChartHelper.appendId(type3Sub2Flagged, item.getId());
							break;
						}
						type3Sub5Flagged = ChartHelper.appendId(type3Sub5Flagged, item.getId());
						break;
					}
					if (subType != 2 && subType != 5) {
						type3Plain = ChartHelper.appendId(type3Plain, item.getId());
						break;
					}
					if (subType == 2) {
						type3Sub2Plain = ChartHelper.appendId(type3Sub2Plain, item.getId());
						break;
					}
					type3Sub5Plain = ChartHelper.appendId(type3Sub5Plain, item.getId());
					break;
				case 4:
					if (flagged != 0) {
						type4Flagged = ChartHelper.appendId(type4Flagged, item.getId());
						break;
					}
					type4Plain = ChartHelper.appendId(type4Plain, item.getId());
					break;
				case 5:
					if (flagged != 0) {
						type5Flagged = ChartHelper.appendId(type5Flagged, item.getId());
						break;
					}
					type5Plain = ChartHelper.appendId(type5Plain, item.getId());
					break;
				case 6:
					if (flagged != 0) {
						type6Flagged = ChartHelper.appendId(type6Flagged, item.getId());
						break;
					}
					type6Plain = ChartHelper.appendId(type6Plain, item.getId());
					break;
				case 7:
					if (flagged != 0) {
						if (subType != 2) {
							type7Flagged = ChartHelper.appendId(type7Flagged, item.getId());
							break;
						}
						type7Sub2Flagged = ChartHelper.appendId(type7Sub2Flagged, item.getId());
						break;
					}
					if (subType != 2) {
						type7Plain = ChartHelper.appendId(type7Plain, item.getId());
						break;
					}
					type7Sub2Plain = ChartHelper.appendId(type7Sub2Plain, item.getId());
					break;
				default:
					break;
			}
		}
		// Each non-empty list takes one order value shared by all its ids, and empty lists take
		// none, so the numbers have no gaps. Example: with leadOrder 1, two plain type 3 items and
		// one flagged type 5 item get 0, 0 and 1. Within each pair the flagged list always comes
		// before the plain one.
		int order = 0;
		// With leadOrder 1, type 3 and its sub type 2 and 5 lists come before type 6. With 0, type
		// 6 comes first and the sub type 2 and 5 lists of type 3 get no order. Any other value
		// writes neither type 3 nor type 6.
		if (leadOrder == 1) {
			if (type3Flagged != null) {
				for (int id : type3Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Sub2Flagged != null) {
				for (int id : type3Sub2Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Sub5Flagged != null) {
				for (int id : type3Sub5Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Plain != null) {
				for (int id : type3Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Sub2Plain != null) {
				for (int id : type3Sub2Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Sub5Plain != null) {
				for (int id : type3Sub5Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type6Flagged != null) {
				for (int id : type6Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type6Plain != null) {
				for (int id : type6Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
		} else if (leadOrder == 0) {
			if (type6Flagged != null) {
				for (int id : type6Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type6Plain != null) {
				for (int id : type6Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Flagged != null) {
				for (int id : type3Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type3Plain != null) {
				for (int id : type3Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
		}
		// These lists and the ones after the tailOrder block are written whatever leadOrder and
		// tailOrder are.
		if (type7Sub2Flagged != null) {
			for (int id : type7Sub2Flagged) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type7Sub2Plain != null) {
			for (int id : type7Sub2Plain) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type5Flagged != null) {
			for (int id : type5Flagged) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type5Plain != null) {
			for (int id : type5Plain) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		// tailOrder 1 puts type 0 before type 1, and tailOrder 0 does the reverse. Any other value
		// leaves types 0 and 1 without a new order.
		if (tailOrder == 1) {
			if (type0Flagged != null) {
				for (int id : type0Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type0Plain != null) {
				for (int id : type0Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type1Flagged != null) {
				for (int id : type1Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type1Plain != null) {
				for (int id : type1Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
		} else if (tailOrder == 0) {
			if (type1Flagged != null) {
				for (int id : type1Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type1Plain != null) {
				for (int id : type1Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type0Flagged != null) {
				for (int id : type0Flagged) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
			if (type0Plain != null) {
				for (int id : type0Plain) {
					CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
				}
				order++;
			}
		}
		if (type2Flagged != null) {
			for (int id : type2Flagged) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type2Plain != null) {
			for (int id : type2Plain) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type4Flagged != null) {
			for (int id : type4Flagged) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type4Plain != null) {
			for (int id : type4Plain) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type7Flagged != null) {
			for (int id : type7Flagged) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
		if (type7Plain != null) {
			for (int id : type7Plain) {
				CommonKit.setItemAttr(doorData, row, 655360, id, 16242, order);
			}
			order++;
		}
	}

	// Returns the first item whose chart type is the given one, or -1.
	public static int findItemOfType(DoorData doorData, int row, int type) {
		// Only the high 16 bits are compared, so any sub type of the asked type matches. Items are
		// checked in the order the filter returns them.
		int[] items = getItemIdsFiltered(doorData, row, false);
		if (items == null) {
			return -1;
		}
		for (int index = 0; index < items.length; index++) {
			if (CommonKit.getItemType(doorData, row, items[index]) >> 16 == type) {
				return items[index];
			}
		}
		return -1;
	}

	/**
	 * Decides whether the item's chart type fits with the items on the other side of the -180
	 * flag. A flagged item that is the only one of its side is never compatible. When the other
	 * side is empty the item always fits; otherwise only the first item of the other side is
	 * checked.
	 */
	public static boolean isTypeCompatible(DoorData doorData, int row, int itemId) {
		boolean flagged = CommonKit.getItemFlag(doorData, row, 655360, itemId, -180) == 1;
		if (flagged && selectIndices(doorData, row, flagged, false, false).length == 1) {
			return false;
		}
		int defaultType = CommonKit.getRowAttr(doorData, row, 196608, 16209) >> 16;
		int typeAttr = CommonKit.findItemAttr(doorData, row, 655360, itemId, 16243, false);
		int type = typeAttr == Integer.MAX_VALUE ? defaultType : typeAttr >> 16;
		int[] others = selectIndices(doorData, row, !flagged, false, false);
		if (others == null) {
			return true;
		}
		int otherAttr = CommonKit.findItemAttr(doorData, row, 655360, others[0], 16243, false);
		int otherType = otherAttr == Integer.MAX_VALUE ? defaultType : otherAttr >> 16;
		// Types 1, 3, 6 and 7 must match exactly; any pair that contains none of them is accepted.
		if (otherType != 7 && otherType != 1 && otherType != 3 && otherType != 6
				&& type != 7 && type != 1 && type != 3 && type != 6) {
			return true;
		}
		return otherType == type;
	}

	// False as soon as one item has chart type 3, 4, 6, 7, 8 or 13.
	public static boolean isSimpleTypeRow(DoorData doorData, int row) {
		// A row without items counts as not simple.
		int[] items = getItemIdsFiltered(doorData, row, false);
		if (items == null) {
			return false;
		}
		int defaultType = CommonKit.getRowAttr(doorData, row, 196608, 16209);
		for (int index = 0; index < items.length; index++) {
			int typeAttr = CommonKit.findItemAttr(doorData, row, 655360, items[index], 16243, false);
			int type = typeAttr == Integer.MAX_VALUE ? defaultType >> 16 : typeAttr >> 16;
			// && binds tighter than ||, so 6 to 8 is tested as one range.
			if (type == 4 || type == 3 || type >= 6 && type <= 8 || type == 13) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the packed type and sub type, not the type alone. The row value from 16209 stands in
	 * when the item has no 16243.
	 */
	public static int getEffectiveType(DoorData doorData, int row, int itemId) {
		int typeAttr = CommonKit.findItemAttr(doorData, row, 655360, itemId, 16243, false);
		return typeAttr == Integer.MAX_VALUE ? CommonKit.getRowAttr(doorData, row, 196608, 16209) : typeAttr;
	}

	// The chart type shared by all items of the row, or -1.
	public static int getCommonType(DoorData doorData, int row) {
		int[] items = getItemIdsFiltered(doorData, row, false);
		int defaultType = CommonKit.getRowAttr(doorData, row, 196608, 16209);
		// For a row of type 9 with sub type 0 or 1, every item's attribute must be exactly 131072
		// (type 2, sub type 0). With sub type 2 or 3, the last item must be 0 and all the others
		// 131072.
		if (items != null && defaultType >> 16 == 9) {
			int subType = defaultType & 0xffff;
			if (subType == 0 || subType == 1) {
				for (int index = 0; index < items.length; index++) {
					if (CommonKit.findItemAttr(doorData, row, 655360, items[index], 16243, false) != 131072) {
						return -1;
					}
				}
			} else if (subType == 2 || subType == 3) {
				if (CommonKit.findItemAttr(doorData, row, 655360, items[items.length - 1], 16243, false) != 0) {
					return -1;
				}
				for (int index = 0; index < items.length - 1; index++) {
					if (CommonKit.findItemAttr(doorData, row, 655360, items[index], 16243, false) != 131072) {
						return -1;
					}
				}
			}
		}
		// The full packed value is compared, so items with the same type but a different sub type
		// give -1.
		if (items != null) {
			int type = CommonKit.getItemType(doorData, row, items[0]);
			for (int index = 1; index < items.length; index++) {
				if (type != CommonKit.getItemType(doorData, row, items[index])) {
					return -1;
				}
			}
			return type;
		}
		return -1;
	}

	/**
	 * A row counts as mixed when it has no items, its first item is type 9, it has no shapes or
	 * more than two, an item's packed type differs from the first, or an item after the first has
	 * 16242 equal to 1.
	 */
	private static boolean isMixedRow(DoorData doorData, int row) {
		int[] items = getItemIdsFiltered(doorData, row, false);
		boolean mixed = false;
		int type = 0;
		if (items != null && items.length != 0) {
			type = CommonKit.getItemType(doorData, row, items[0]);
			//如果图标类型为表格类型，则是混搭行
			if (type >> 16 == 9) {
				mixed = true;
			} else {
				//查看是否嵌套图形
				int[] shapeIds = getShapeIds(doorData, row);
				if (shapeIds != null && shapeIds.length <= 2) {
					for (int index = 1; index < items.length; ++index) {
						//图形类型不同则为混搭行
						if (CommonKit.getItemType(doorData, row, items[index]) != type) {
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
	 * When bool is true the row is treated as mixed without calling isMixedRow. Attributes 72 and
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
			isMixed = isMixedRow(doorData, row);
		}

		for (int i = 0; i < cellRefs.length; ++i) {
			if (isMixed) {
				if (CommonKit.getNestedAttr(doorData, row, 655360, cellRefs[i], 72, -155) != 2) {
					applyTypedAction(doorData, row, 655360, cellRefs[i], -1, 72, true);
				}

				if (CommonKit.getItemFlag(doorData, row, 655360, cellRefs[i], 30) != 1) {
					applyTypedAction(doorData, row, 655360, cellRefs[i], -1, 30, true);
				}
			}

			applyTypedAction(doorData, row, 655360, cellRefs[i], -1, 16243, false);
			applyTypedAction(doorData, row, 655360, cellRefs[i], -1, 16242, false);
			applyTypedAction(doorData, row, 655360, cellRefs[i], -1, -180, true);
		}

		// The row-level actions on 131072 run once, after every item has been handled.
		applyAction(doorData, row, 131072, 2);
		applyAction(doorData, row, 131072, 3);
	}
	
	/**
	 * Rows of type 9 always give false. Otherwise the result is true when two items' packed types
	 * differ, or when all match but the group count is not 1.
	 */
	public static boolean hasMixedStyles(DoorData doorData, int row) {
		boolean mixed = false;
		if (isProtected(doorData, row)) {
			return false;
		} else {
			int[] cellRefs = getItemIdsFiltered(doorData, row, false);
			if (cellRefs != null) {
				int type = CommonKit.getItemType(doorData, row, cellRefs[0]);
				int index = 1;

				while (true) {
					if (index >= cellRefs.length) {
						if (CommonKit.getGroupCount(doorData, row) != 1) {
							mixed = true;
						}
						break;
					}
					
					//图形类型不同，为混搭行
					int itemType = CommonKit.getItemType(doorData, row, cellRefs[index]);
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
	 * Nothing happens when both start and end are set and element 19 already exists. For types 3
	 * and 6, both elements always get the action and their attributes.
	 */
	public static void updateSpanBorders(DoorData doorData, int row, boolean start, boolean end) {
		int[] cellRefs = getVisibleIds(doorData, row, 0);
		if (cellRefs != null) {
			if (!start || !end || CommonKit.findElement(doorData, row, 262144, 19) == -1) {
				int type = CommonKit.getItemType(doorData, row, cellRefs[0]);
				type = type >> 16;
				boolean isChartGroup = type == 3 || type == 6;

				if (isChartGroup) {
					applyTypedAction(doorData, row, 262144, -1, -1, 27, true);
					applyTypedAction(doorData, row, 262144, -1, -1, 19, true);
					CommonKit.setElementAttr(doorData, row, 262144, 27, -155, 1);
					CommonKit.setElementAttr(doorData, row, 262144, 19, -210, 1);
				} else {
					// Element 27 is set when end is off or 27 is missing. Element 19 is set when
					// start is off or 19 is missing.
					int startCellRef = CommonKit.findElement(doorData, row, 262144, 27);
					int endCellRef = CommonKit.findElement(doorData, row, 262144, 19);
					if (!end || startCellRef == -1) {
						CommonKit.setElementAttr(doorData, row, 262144, 27, -155, 1);
					}

					if (!start || endCellRef == -1) {
						CommonKit.setElementAttr(doorData, row, 262144, 19, -210, 1);
						CommonKit.setElementAttr(doorData, row, 262144, 19, -233, 0);
					}
				}

			}
		}
	}
	
	// True when the row's default chart type is 9.
	public static boolean isProtected(DoorData doorData, int row) {
		return CommonKit.getRowAttr(doorData, row, 196608, 16209) >> 16 == 9;
	}

	// Stores the list in table 95 and links it to the row through attribute 32703.
	public static void storeRowList(DoorData doorData, int row, ObjectList list) {
		// A row with no objects is left unchanged. The first row object is expected to be a
		// FlagsAttr.
		Object[] rowObjects = doorData.getRowObjects(row);
		if (rowObjects == null) {
			return;
		}
		FlagsAttr rowAttr = (FlagsAttr) rowObjects[0];
		int index = DoorsUtil.readAttr(rowAttr.getAttrs(), 32703);
		// If the index in 32703 points to no entry, a new entry is added to table 95 and its index
		// is written back. Otherwise the existing entry is replaced and keeps its index.
		if (doorData.getEntry(95, index) == null) {
			index = doorData.addEntry(95, list);
		} else {
			doorData.setEntry(95, index, list);
		}
		rowAttr.setAttrs(DoorsUtil.writeAttr(rowAttr.getAttrs(), 32703, index, false));
		// The changed attributes are stored back as entry 0 of the row.
		doorData.setEntry(row, 0, rowAttr);
	}

	/**
	 * Collects ranges 16236 to 16239 from each link's label, in link order and then attribute
	 * order. Returns null when the row has no links or no range is found.
	 */
	public static Object[] collectLabelRanges(DoorData doorData, int row) {
		int[] linkIds = getLinkIds(doorData, row);
		if (linkIds != null && linkIds.length != 0) {
			Object[] ranges = null;
			for (int linkId : linkIds) {
				AdjustAttr label = getLabelItem(doorData, row, linkId);
				if (label != null) {
					SeriesRefAttr range1 = ChartHelper.getRangeAttr(label, 16236, doorData, row);
					if (range1 != null) {
						ranges = ChartHelper.appendObject(ranges, range1);
					}
					SeriesRefAttr range2 = ChartHelper.getRangeAttr(label, 16237, doorData, row);
					if (range2 != null) {
						ranges = ChartHelper.appendObject(ranges, range2);
					}
					SeriesRefAttr range3 = ChartHelper.getRangeAttr(label, 16238, doorData, row);
					if (range3 != null) {
						ranges = ChartHelper.appendObject(ranges, range3);
					}
					SeriesRefAttr range4 = ChartHelper.getRangeAttr(label, 16239, doorData, row);
					if (range4 != null) {
						ranges = ChartHelper.appendObject(ranges, range4);
					}
				}
			}
			return ranges;
		}
		return null;
	}

	/**
	 * Runs the action on table 327680 once for each style id. A row without style ids is left
	 * unchanged.
	 */
	public static void applyStyleAction(DoorData doorData, int row, int key) {
		int[] styleIds = getStyleIds(doorData, row);
		if (styleIds != null) {
			for (int styleId : styleIds) {
				applyTypedAction(doorData, row, 327680, styleId, -1, key, false);
			}
		}
	}
}
