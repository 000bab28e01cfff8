package app.chart.data;

import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.format2.IntList;
import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.FlagsAttr;
import app.attr.LevelAttr;

public class ChartUtil {
    /**
     * 规范边框设置
     *
     * @param source      数据源
     * @param startColumn 序号
     */
    public static void normalizeBorderPairs(DoorData source,
                                            int startColumn) {
        // A null id array counts as zero items, so both layout checks below fail and nothing is
        // written.
        int[] itemIds = getItemIds(source, startColumn);
        int length = itemIds == null ? 0 : itemIds.length;
        // Holds the distinct (slot, indexed) pairs flattened, two ints per pair, in first-seen
        // order. The linear scan makes this quadratic in the item count.
        IntList pairs = new IntList();

        int seenPairs;
        int pairIndex;
        for (seenPairs = 0; seenPairs < length; ++seenPairs) {
            int slotValue = CommonKit.readSlotValue(source, startColumn, 655360, itemIds[seenPairs], -180);
            int indexedValue = CommonKit.readIndexedValue(source, startColumn, 655360, itemIds[seenPairs], 16243, false);
            boolean seen = false;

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

        // seenPairs now holds the number of distinct pairs. The short-circuit tests on it guard
        // every pairValues index below: one pair gives indices 0..1, two give 0..3.
        seenPairs = pairs.size() / 2;
        int[] pairValues = pairs.toArray();
        int attrValue;

        if (length == 3) {
            if (seenPairs == 1 && pairValues[1] >> 16 == 2 && (pairValues[1] & '\uffff') < 3 && CommonKit.checkFlag(source, startColumn, 196608, 58, -121) == 1) {
                // 589824 is 9 << 16. The later values 589825 to 589827 add 1, 2 and 3 in the low
                // half, the same high/low split used when 16209 is read back with >> 16.
                attrValue = 589824;
                CommonKit.writeAttrSet(source, startColumn, 196608, 16209, attrValue);
            }
        } else if (length == 4) {
            if (seenPairs == 1 && CommonKit.checkFlag(source, startColumn, 196608, 58, -120) == 1) {
                attrValue = 589825;
                CommonKit.writeAttrSet(source, startColumn, 196608, 16209, attrValue);
            }
        }

        if ((length == 4 || length == 5) && seenPairs == 2) {
            // pairIndex is reused here as a yes/no flag; nonzero means the two pairs match one of
            // the accepted layouts.
            pairIndex = 0;
            // Accepted layouts are slots 0 and 1 in either order, with high halves 0 and 2. Field
            // 58 must be 1 when slot 1 carries the 2, and field 59 when slot 0 does.
            if (pairValues[0] == 0 && pairValues[2] == 1) {
                if (pairValues[1] >> 16 == 0 && pairValues[3] >> 16 == 2) {
                    if (CommonKit.checkFlag(source, startColumn, 196608, 58, -121) == 1) {
                        pairIndex = 1;
                    }
                } else if (pairValues[1] >> 16 == 2 && pairValues[3] >> 16 == 0 && CommonKit.checkFlag(source, startColumn, 196608, 59, -121) == 1) {
                    pairIndex = 1;
                }
            } else if (pairValues[0] == 1 && pairValues[2] == 0) {
                if (pairValues[1] >> 16 == 2 && pairValues[3] >> 16 == 0) {
                    if (CommonKit.checkFlag(source, startColumn, 196608, 58, -121) == 1) {
                        pairIndex = 1;
                    }
                } else if (pairValues[1] >> 16 == 0 && pairValues[3] >> 16 == 2 && CommonKit.checkFlag(source, startColumn, 196608, 59, -121) == 1) {
                    pairIndex = 1;
                }
            }

            if (pairIndex != 0) {
                // Each position from 0 gets its own index as its 16244 value. How many positions
                // are written follows length (4 or 5), not the itemIds.
                attrValue = 0;
                CommonKit.writeIndexedAttr(source, startColumn, 655360, 0, 16244, attrValue);
                attrValue = 1;
                CommonKit.writeIndexedAttr(source, startColumn, 655360, 1, 16244, attrValue);
                attrValue = 2;
                CommonKit.writeIndexedAttr(source, startColumn, 655360, 2, 16244, attrValue);
                attrValue = 3;
                CommonKit.writeIndexedAttr(source, startColumn, 655360, 3, 16244, attrValue);
                if (length == 4) {
                    attrValue = 589826;
                    CommonKit.writeAttrSet(source, startColumn, 196608, 16209, attrValue);
                } else if (length == 5) {
                    attrValue = 4;
                    CommonKit.writeIndexedAttr(source, startColumn, 655360, 4, 16244, attrValue);
                    attrValue = 589827;
                    CommonKit.writeAttrSet(source, startColumn, 196608, 16209, attrValue);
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
        // Sorts the caller's array in place; the returned reference is that same array.
        Object[] sorted = items;
        int length = items.length;
        if (length <= 1) {
            return sorted;
        } else {
            Object swap = null;

            // Each pass scans from the end and swaps any smaller element into position outer, so
            // afterwards outer holds the minimum of the rest. Equal values may change order.
            for (int outer = 0; outer < length - 1; ++outer) {
                for (int inner = length - 1; inner > outer; --inner) {
                    // All elements must be of the class that matches type, or the cast fails. Any
                    // other type makes no swaps and returns the array unchanged.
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
        int length = values.length;
        // Works on a copy, so values is left unchanged. Empty input returns an empty array.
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
            // The search for an equal value starts at the element's own index. An element with no
            // equal value from there on keeps rank 0.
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
        Object[] items = getObjectsByType(source, startColumn, 720896);
        if (items != null && items.length != 0) {
            int count = items.length;
            // Holds four ints per item. A slot whose mask bit is clear stays 0 from array
            // initialisation, while an absent mask fills all four with Integer.MAX_VALUE. For
            // example, mask 5 fills slots 0 and 2 from 16236 and 16238 and leaves slots 1 and 3 at
            // 0.
            int[] values = new int[count * 4];

            for (int index = 0; index < count; ++index) {
                AdjustAttr item = (AdjustAttr) items[index];
                int mask = DoorsUtil.lookupAttr(item.getAttributes(), 16240);
                if (mask == Integer.MAX_VALUE) {
                    values[4 * index] = Integer.MAX_VALUE;
                    values[4 * index + 1] = Integer.MAX_VALUE;
                    values[4 * index + 2] = Integer.MAX_VALUE;
                    values[4 * index + 3] = Integer.MAX_VALUE;
                } else {
                    if ((mask & 1) == 1) {
                        values[4 * index] = DoorsUtil.lookupAttr(item.getAttributes(), 16236);
                    }

                    if ((mask >> 1 & 1) == 1) {
                        values[4 * index + 1] = DoorsUtil.lookupAttr(item.getAttributes(), 16237);
                    }

                    if ((mask >> 2 & 1) == 1) {
                        values[4 * index + 2] = DoorsUtil.lookupAttr(item.getAttributes(), 16238);
                    }

                    if ((mask >> 3 & 1) == 1) {
                        values[4 * index + 3] = DoorsUtil.lookupAttr(item.getAttributes(), 16239);
                    }
                }
            }

            return values;
        } else {
            // Returns null, not an empty array, when there are no items.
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
        // Level -1 makes adjustBorders cover every item, the header and all style ids.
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
        int[] ids;
        // A negative level means the whole chart. Otherwise only the given id and the style ids
        // from getIdsByLevel are touched, and the header is left alone.
        if (level < 0) {
            ids = getItemIds(source, startColumn);
        } else {
            ids = new int[]{level};
        }

        if (ids != null && ids.length != 0) {
            if (level < 0) {
                int headerKind = CommonKit.readAttrField(source, startColumn, 196608, -1, -1, 16209, false, true) >> 16;
                int headerFlags = CommonKit.readAttrField(source, startColumn, 196608, -1, 31, -134, true, false);
                // Integer.MAX_VALUE marks an absent field; nothing is written for it.
                if (headerFlags != Integer.MAX_VALUE) {
                    // The same rule applies to the header, items and styles. Kinds 3 and 6 trade
                    // the 16 flag for position 2, kind 8 trades the 8 flag, and other kinds trade
                    // either one. A write happens only when one of them was set.
                    if (headerKind != 3 && headerKind != 6) {
                        if (headerKind == 8) {
                            if ((headerFlags & 8) == 8) {
                                headerFlags = CommonKit.applyBitField(headerFlags, true, 2);
                                headerFlags = CommonKit.applyBitField(headerFlags, false, 3);
                                CommonKit.writeAttrField(source, startColumn, 196608, -1, 31, -134, headerFlags, true);
                            }
                        } else if ((headerFlags & 16) == 16 || (headerFlags & 8) == 8) {
                            headerFlags = CommonKit.applyBitField(headerFlags, true, 2);
                            headerFlags = CommonKit.applyBitField(headerFlags, false, 3);
                            headerFlags = CommonKit.applyBitField(headerFlags, false, 4);
                            CommonKit.writeAttrField(source, startColumn, 196608, -1, 31, -134, headerFlags, true);
                        }
                    } else if ((headerFlags & 16) == 16) {
                        headerFlags = CommonKit.applyBitField(headerFlags, true, 2);
                        headerFlags = CommonKit.applyBitField(headerFlags, false, 4);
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
                            flags = CommonKit.applyBitField(flags, true, 2);
                            flags = CommonKit.applyBitField(flags, false, 4);
                            CommonKit.writeAttrField(source, startColumn, 655360, ids[index], 31, -134, flags, true);
                        }
                    } else if (kind == 8) {
                        if ((flags & 8) == 8) {
                            flags = CommonKit.applyBitField(flags, true, 2);
                            flags = CommonKit.applyBitField(flags, false, 3);
                            CommonKit.writeAttrField(source, startColumn, 655360, ids[index], 31, -134, flags, true);
                        }
                    } else if ((flags & 16) == 16 || (flags & 8) == 8) {
                        flags = CommonKit.applyBitField(flags, true, 2);
                        flags = CommonKit.applyBitField(flags, false, 3);
                        flags = CommonKit.applyBitField(flags, false, 4);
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
                    // Style ids carry their item id in the high 16 bits, and the kind is read from
                    // that item.
                    kind = CommonKit.readKindAttr(source, startColumn, ids[index] >> 16) >> 16;
                    int flags = CommonKit.readAttrField(source, startColumn, 327680, ids[index], 31, -134, true, false);
                    if (flags != Integer.MAX_VALUE) {
                        if (kind != 3 && kind != 6) {
                            if (kind == 8) {
                                if ((flags & 8) == 8) {
                                    flags = CommonKit.applyBitField(flags, true, 2);
                                    flags = CommonKit.applyBitField(flags, false, 3);
                                    CommonKit.writeAttrField(source, startColumn, 327680, ids[index], 31, -134, flags, true);
                                }
                            } else if ((flags & 16) == 16 || (flags & 8) == 8) {
                                flags = CommonKit.applyBitField(flags, true, 2);
                                flags = CommonKit.applyBitField(flags, false, 3);
                                flags = CommonKit.applyBitField(flags, false, 4);
                                CommonKit.writeAttrField(source, startColumn, 327680, ids[index], 31, -134, flags, true);
                            }
                        } else if ((flags & 16) == 16) {
                            flags = CommonKit.applyBitField(flags, true, 2);
                            flags = CommonKit.applyBitField(flags, false, 4);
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
        // Nothing changes when the first filtered group is null or empty.
        int[] firstIndices = getFilteredIndices(source, startColumn, true);
        if (firstIndices != null && firstIndices.length != 0) {
            int headerKind = CommonKit.readHeaderAttr(source, startColumn, 196608, 16209) >> 16;
            FlagsAttr flagsAttr = (FlagsAttr) source.getRow(startColumn)[0];
            AttrTable attrTable = source.getData().getAttrTable();
            int flags = attrTable.lookup(268435492, flagsAttr.getKey(), -197);
            boolean bit4 = CommonKit.testBit(flags, 4);
            boolean bit5 = CommonKit.testBit(flags, 5);
            boolean bit6 = CommonKit.testBit(flags, 6);
            boolean bit7 = CommonKit.testBit(flags, 7);
            int kind = CommonKit.readIndexedValue(source, startColumn, 655360, firstIndices[0], 16243, false);
            // An unset per-item value reads as Integer.MAX_VALUE, and the header kind from 16209
            // is used instead. Otherwise the kind is the high 16 bits.
            kind = kind == Integer.MAX_VALUE ? headerKind : kind >> 16;
            boolean fixedKind = false;
            boolean hasOthers = getFilteredIndices(source, startColumn, false) != null;
            switch (kind) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                    // When a second group exists, bits 4 and 5 keep their stored values.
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
            // Prefers the context of the chart model held by the duplicated sheet. Falls back to
            // the data's chart context when duplicate() is not a SheetModel2 or has no chart
            // model.
            if (source.duplicate() instanceof SheetModel2 && ((SheetModel2) source.duplicate()).getChartModel() != null) {
                context = ((SheetModel2) source.duplicate()).getChartModel().getContext();
            } else {
                context = source.getData().getChartContext();
            }

            ChartControl chart = ChartAccess.getChartView(context);
            // Defaults to true, so that with no chart view every step gated on !unfinished is
            // skipped.
            boolean unfinished = true;
            if (chart != null) {
                unfinished = chart.hasUnfinishedItems();
            }

            int[] otherIndices = getFilteredIndices(source, startColumn, false);
            if (otherIndices != null && otherIndices.length > 0) {
                kind = CommonKit.readIndexedValue(source, startColumn, 655360, otherIndices[0], 16243, false);
                kind = kind == Integer.MAX_VALUE ? headerKind : kind >> 16;
                // Kinds not listed here, such as 8, leave bits 6 and 7 as they were stored.
                switch (kind) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                        if (!unfinished) {
                            bit6 = false;
                        }

                        // A first-group kind of 3 or 6 forces bit 6 on, whatever unfinished says.
                        if (fixedKind) {
                            bit6 = true;
                        }

                        bit7 = true;
                        break;
                    case 1:
                        if (!unfinished) {
                            // Kind 1 takes bit 6 straight from the flag argument.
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
                // With no second group, bits 6 and 7 are both cleared, so the visibility step
                // below is skipped.
                bit7 = false;
                bit6 = false;
            }

            flags = CommonKit.applyBitField(flags, bit4, 4);
            flags = CommonKit.applyBitField(flags, bit5, 5);
            flags = CommonKit.applyBitField(flags, bit6, 6);
            flags = CommonKit.applyBitField(flags, bit7, 7);
            // The new bits reach the row only through encode, store and apply, in this order.
            // Changing the local int alone writes nothing back.
            int encoded = attrTable.encode(268435492, flagsAttr.getKey(), -197, flags);
            int stored = attrTable.store(-1, -1, -1, 268435492, encoded, source.size());
            flagsAttr.apply(attrTable, stored, source.size(), source.size());
            boolean visible;
            int borderValue;
            if (bit7 && !unfinished) {
                borderValue = CommonKit.readBorderField(source, startColumn, 131072, 2, 29, -140);
                visible = true;
                if (chart != null) {
                    AxisDescriptor axis = chart.getAuxHandles().getAxis(0);
                    AxisDescriptor secondAxis = chart.getAuxHandles().getSecondAxis(0);
                    if (axis != null && secondAxis != null) {
                        boolean linked = axis.isLinked();
                        boolean kindOne = kind == 1;
                        // True when exactly one of linked and kindOne holds. Then the second axis
                        // decides; otherwise the first axis decides. An active axis hides the
                        // border. Here kind is the second group's kind, read just above, not the
                        // first group's.
                        if ((!linked || !kindOne) && (linked || kindOne)) {
                            if (secondAxis.isActive()) {
                                visible = false;
                            }
                        } else if (axis.isActive()) {
                            visible = false;
                        }
                    }
                }

                // A first-group kind of 3 or 6 always hides slot 2. A missing chart or axis leaves
                // it shown.
                if (fixedKind) {
                    visible = false;
                }

                borderValue = CommonKit.applyBitField(borderValue, visible, 8);
                CommonKit.writeBorderField(source, startColumn, 131072, 2, 29, -140, borderValue);
            }

            if (!unfinished) {
                borderValue = CommonKit.readBorderField(source, startColumn, 131072, 3, 29, -140);
                borderValue = CommonKit.applyBitField(borderValue, false, 8);
                CommonKit.writeBorderField(source, startColumn, 131072, 3, 29, -140, borderValue);
                int slotValue = CommonKit.readSlotValue(source, startColumn, 131072, 2, -189);
                // mode is fixed at 1, so these four calls leave position 5 set and positions 4, 6
                // and 7 cleared.
                int mode = 1;
                slotValue = CommonKit.applyBitField(slotValue, mode == 0, 4);
                slotValue = CommonKit.applyBitField(slotValue, mode == 1, 5);
                slotValue = CommonKit.applyBitField(slotValue, mode == 2, 6);
                slotValue = CommonKit.applyBitField(slotValue, mode == 3, 7);
                CommonKit.writeStateField(source, startColumn, 131072, 2, -189, slotValue);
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
        int[] firstIndices = getFilteredIndices(source, sourceId, true);
        // Both filtered groups must be non-empty before anything is read.
        if (firstIndices != null && firstIndices.length != 0) {
            int[] otherIndices = getFilteredIndices(source, sourceId, false);
            if (otherIndices != null && otherIndices.length != 0) {
                int slotIndex = 0;
                int referenceHeaderKind = CommonKit.readHeaderAttr(reference, id, 196608, 16209) >> 16;
                int referenceValue = CommonKit.readIndexedValue(reference, id, 655360, cellId, 16243, false);
                // The kind comes from the reference data at cellId and falls back to its header
                // kind when unset. Only kinds 3, 6 and 7 go further.
                int referenceKind = referenceValue == Integer.MAX_VALUE ? referenceHeaderKind : referenceValue >> 16;
                if (referenceKind == 3 || referenceKind == 6 || referenceKind == 7) {
                    int cellSlot = CommonKit.readSlotValue(source, sourceId, 655360, cellId, -180);
                    int[] selected = selectIndices(source, sourceId, cellSlot == 1, false, false);
                    // Acts only when cellId is the single item selected for its slot.
                    if (selected != null && selected.length == 1 && selected[0] == cellId) {
                        FlagsAttr flagsAttr = (FlagsAttr) source.getRow(sourceId)[0];
                        AttrTable attrTable = source.getData().getAttrTable();
                        int flags = attrTable.lookup(268435492, flagsAttr.getKey(), -197);
                        int fieldValue = 0;
                        int headerKind = CommonKit.readHeaderAttr(source, sourceId, 196608, 16209) >> 16;
                        int kind = CommonKit.readIndexedValue(source, sourceId, 655360, cellId, 16243, false);
                        kind = kind == Integer.MAX_VALUE ? headerKind : kind >> 16;
                        switch (kind) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 5:
                                // On the slot 1 path, the reference kind must be 3 or 6. The
                                // cell's flag bits are set, the flags stored, position 1 cleared
                                // at slot 1 or 3, and border slot 0 shown.
                                if (cellSlot == 1) {
                                    if (referenceKind != 3 && referenceKind != 6) {
                                        return;
                                    }

                                    if (kind == 1) {
                                        flags = CommonKit.applyBitField(flags, true, 7);
                                        slotIndex = 1;
                                    } else {
                                        flags = CommonKit.applyBitField(flags, true, 4);
                                        flags = CommonKit.applyBitField(flags, false, 6);
                                        slotIndex = 3;
                                    }

                                    flags = CommonKit.applyBitField(flags, true, 5);
                                    int encoded = attrTable.encode(268435492, flagsAttr.getKey(), -197, flags);
                                    int stored = attrTable.store(-1, -1, -1, 268435492, encoded, source.size());
                                    flagsAttr.apply(attrTable, stored, source.size(), source.size());
                                    fieldValue = CommonKit.readSlotValue(source, sourceId, 131072, slotIndex, -190);
                                    fieldValue = CommonKit.applyBitField(fieldValue, false, 1);
                                    CommonKit.writeStateField(source, sourceId, 131072, slotIndex, -190, fieldValue);
                                    fieldValue = CommonKit.readBorderField(source, sourceId, 131072, 0, 29, -140);
                                    fieldValue = CommonKit.applyBitField(fieldValue, true, 8);
                                    CommonKit.writeBorderField(source, sourceId, 131072, 0, 29, -140, fieldValue);
                                } else if (referenceKind != 3 && referenceKind != 6) {
                                    if (referenceKind == 7) {
                                        fieldValue = CommonKit.readBorderField(source, sourceId, 131072, 2, 29, -140);
                                        fieldValue = CommonKit.applyBitField(fieldValue, false, 8);
                                        CommonKit.writeBorderField(source, sourceId, 131072, 2, 29, -140, fieldValue);
                                    }
                                } else {
                                    slotIndex = 1;
                                    fieldValue = CommonKit.readSlotValue(source, sourceId, 131072, slotIndex, -190);
                                    boolean hasBit5 = CommonKit.testBit(flags, 5);
                                    // This reduces to bit 5 of flags being set and position 1 of
                                    // slot 1 being set. Only then is border slot 2 shown;
                                    // otherwise position 1 of slot 3 is set. The inner hasBit5
                                    // test is always true at that point.
                                    if (hasBit5 && (!hasBit5 || CommonKit.testBit(fieldValue, 1))) {
                                        if (hasBit5) {
                                            fieldValue = CommonKit.readBorderField(source, sourceId, 131072, 2, 29, -140);
                                            fieldValue = CommonKit.applyBitField(fieldValue, true, 8);
                                            CommonKit.writeBorderField(source, sourceId, 131072, 2, 29, -140, fieldValue);
                                        }
                                    } else {
                                        int otherSlot = 3;
                                        fieldValue = CommonKit.readSlotValue(source, sourceId, 131072, otherSlot, -190);
                                        fieldValue = CommonKit.applyBitField(fieldValue, true, 1);
                                        CommonKit.writeStateField(source, sourceId, 131072, otherSlot, -190, fieldValue);
                                    }
                                }
                                break;
                            default:
                                break;
                            // default sits before case 7 but only breaks, so the label order has
                            // no effect.
                            case 7:
                                // && binds tighter than ||, so this goes on only for slot 0 with
                                // reference kind 3 or 6.
                                if (cellSlot != 0 || referenceKind != 3 && referenceKind != 6) {
                                    break;
                                }

                                int lastSlot = 3;
                                fieldValue = CommonKit.readSlotValue(source, sourceId, 131072, lastSlot, -190);
                                fieldValue = CommonKit.applyBitField(fieldValue, true, 1);
                                CommonKit.writeStateField(source, sourceId, 131072, lastSlot, -190, fieldValue);
                        }
                    }

                }
            }
        }
    }

}
