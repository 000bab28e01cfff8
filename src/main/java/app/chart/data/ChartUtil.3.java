package app.chart.data;

import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.DefaultsAttr;
import app.attr.FlagsAttr;
import app.attr.IndexAttr;
import app.attr.IntAttr;
import app.attr.IntListAttr;
import app.attr.LayoutAttr;
import app.attr.LevelAttr;
import app.attr.MarkAttr;
import app.attr.RankAttr;
import app.attr.SeriesRefAttr;
import emo.chart.control.ChartAccess;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

/**
 * 图表功能的辅助方法
 */
public class ChartUtil {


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
        // Category values keep the order getNameIds returned.
        if (isCategory) {
            return names;
        }
        //计算names排序值
        int[] namesBySort = computeRanks(names);
        //进行位置交换
        Object[] series = getObjectsByType(data, index, 655360);
        // Names without any series give an empty array, not null as for missing names.
        if (series == null) {
            return new int[0];
        }
        int l = series.length;
        int[] newNames = new int[l];

        // For each rank j, the matching series is the one whose attribute 16244 equals that rank,
        // and its value is stored in that rank's slot. Every rank must be below the series count,
        // and a rank that no series carries leaves 0 in its slot. writeItemIndexes writes 16244 as
        // consecutive positions.
        for (int j = 0; j < l; j++) {
            for (int k = 0; k < l; k++) {
                int sort = DoorsUtil.getIntAttr(((CountAttr) series[k]).getOrder(), 16244);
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
        int num = CommonKit.getAttrValue(cData, cIndex, 196608, 16209);
        for (int j = 0; j < index.length; j++) {
            int type;
            int sub;
            int value = CommonKit.getItemAttrValue(cData, cIndex, 655360, index[j], 16243, false);
            // Integer.MAX_VALUE means the item has no 16243 of its own, so the chart-level 16209
            // supplies type and sub.
            if (value == Integer.MAX_VALUE) {
                type = num >> 16;
                sub = num & 0x0000FFFF;
            } else {
                sub = value & 0x0000FFFF;
                type = value >> 16;
            }

            // Kept combinations: type 0, 1 or 5 only with sub 0; type 2 with sub 0 or 3; type 4
            // and types above 7 with any sub. Example: 0x00020003 splits into type 2, sub 3 and
            // stays; 0x00010002 splits into type 1, sub 2 and is removed.
            if (type == 3
                    || type == 6
                    || (type == 0 || type == 1 || type == 5) && sub != 0
                    || type == 2 && sub != 0 && sub != 3
                    || type == 7
                    || type < 2 && sub > 2
            ) {
                // removeAt returns a shorter array. Stepping j back makes the element shifted into
                // slot j get checked too, and the loop bound reads the new length each time.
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
        int len = ids.length;
        for (int j = 0; j < len; j++) {
            // The position in ids becomes attribute 16244, the order remapValuesByIndex reads
            // back.
            CommonKit.setItemAttrValue(cData, index, 655360, ids[j], 16244, j);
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
        int num = CommonKit.getItemAttrValue(cData, index, 655360, valueFlag, 16243, false);
        int type;
        // An item without its own 16243 takes its type from the chart-level 16209.
        if (num == Integer.MAX_VALUE) {
            type = CommonKit.getAttrValue(cData, index, 196608, 16209) >> 16;
        } else {
            type = num >> 16;
        }

        // Types 1, 3, 6 and 7 accept only a value equal to the type; every other type accepts 0,
        // 2, 4 and 5. Example: type 2 accepts 5, while type 1 rejects it.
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
        int[] ids = getItemIdsFiltered(cData, index, false);
        if (ids == null) {
            return false;
        }
        for (int j = 0; j < ids.length; j++) {
            int flags = CommonKit.getItemFlag(cData, index, 655360, ids[j], -180);
            // A -180 flag of 0 counts as an empty item; null ids are reported as having no empty
            // item.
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
        // Takes ids from getIdsForAll with notEmpty set.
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
            // Flag 0 keeps the id when invert is false; any other flag keeps it when invert is
            // true. Rejected slots are set to -1 before compact.
            int flag = CommonKit.findItemValue(cData, index, 655360, ids[j], -1, -180, true, false);
            if (flag == 0) {
                newIds[j] = invert ? -1 : ids[j];
            } else {
                newIds[j] = invert ? ids[j] : -1;
            }
        }

        int[] names = CommonKit.compact(newIds);
        // With nothing selected the result is a one-element array holding 0; selectIndicesOrEmpty
        // differs only in returning an empty array here.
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

        int[] names = CommonKit.compact(newIds);
        return names == null ? new int[0] : names;
    }

    /**
     * 取得数据名还是数据值引用范围的第一个系列名
     *
     * @param cData 图表
     * @param index index
     * @return 系列名
     */
    public static SheetModel2 findFirstTargetItem(DoorData cData, int index) {
        // Entries of this row are indexed by the reference ids read from each name item below.
        Object[] valueRreg = cData.getRow(CommonKit.getRefIndex(cData, index, 589824));
        Object[] series = getObjectsByType(cData, index, 720896);
        if ((series == null) || (series.length == 0)) {
            return null;
        }
        int len = series.length;
        int chartName = CommonKit.getAttrValue(cData, index, 196608, 16697);
        for (int j = 0; j < len; j++) {
            AdjustAttr name = (AdjustAttr) series[j];
            // Only the first name item with any of bits 0 to 3 set in 16240 is used, and the
            // lowest set bit wins: bit 0 reads 16236, bit 1 reads 16237, bit 2 reads 16238, bit 3
            // reads 16239. Example: flag 6 picks 16237. A missing 16240 ends the search with null;
            // items with none of these bits are skipped.
            int flag = DoorsUtil.getIntAttr(name.getOrder(), 16240);
            if (flag == Integer.MAX_VALUE) {
                return null;
            } else if ((flag & 1) == 1) {
                int refId = DoorsUtil.getIntAttr(name.getOrder(), 16236);
                SeriesRefAttr refAttr = (SeriesRefAttr) valueRreg[refId];
                SpreadsheetView sheet = ChartAccess.getSheetByName(cData, refAttr.getChartName(), chartName);
                return sheet == null ? null : sheet.getSheetModel(refAttr.getItemIndex());
            } else if (((flag >> 1) & 1) == 1) {
                int valueId = DoorsUtil.getIntAttr(name.getOrder(), 16237);
                SeriesRefAttr valueAttr = (SeriesRefAttr) valueRreg[valueId];
                SpreadsheetView sheet = ChartAccess.getSheetByName(cData, valueAttr.getChartName(), chartName);
                return sheet == null ? null : sheet.getSheetModel(valueAttr.getItemIndex());
            } else if (((flag >> 2) & 1) == 1) {
                int labelId = DoorsUtil.getIntAttr(name.getOrder(), 16238);
                SeriesRefAttr labelAttr = (SeriesRefAttr) valueRreg[labelId];
                SpreadsheetView sheet = ChartAccess.getSheetByName(cData, labelAttr.getChartName(), chartName);
                return sheet == null ? null : sheet.getSheetModel(labelAttr.getItemIndex());
            } else if (((flag >> 3) & 1) == 1) {
                int protNameId = DoorsUtil.getIntAttr(name.getOrder(), 16239);
                SeriesRefAttr protNameAttr = (SeriesRefAttr) valueRreg[protNameId];
                SpreadsheetView sheet = ChartAccess.getSheetByName(cData, protNameAttr.getChartName(), chartName);
                return sheet == null ? null : sheet.getSheetModel(protNameAttr.getItemIndex());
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
        // A null size writes nothing.
        if (size == null) {
            return;
        }
        Object[] s0 = cData.getRow(index);
        if (s0 == null) {
            return;
        }
        FlagsAttr attr = (FlagsAttr) s0[0];
        // Only the code indexOfValue returns for pool 109 is stored under flagName, not the value
        // itself.
        int nameCode = cData.indexOfValue(109, size);
        attr.setAttributes(DoorsUtil.setIntAttr(attr.getOrder(), flagName, nameCode, false));
        //刷新文件对象并保存
        cData.getData().getStore().update(cData.size(), index, 0, attr);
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
        AttrTable aTable = chartData.getData().getAttrTable();
        int refId = index;

        // 获取当前图表对象的 FlagsAttr
        FlagsAttr attr = (FlagsAttr) chartData.getRow(index)[0];

        // 标志类型直接使用图表对象本身，其他类型查找引用的数据行
        if (type != 196608) {
            refId = CommonKit.getRefIndex(chartData, index, type);
        }

        // Both Integer.MAX_VALUE and -1 mean the chart has no reference of this type, and nothing
        // changes.
        if (refId == Integer.MAX_VALUE || refId == -1) {
            return;
        }

        switch (type) {
            case 131072: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                // The last argument is the chart attribute referring to this row; applyToRecord
                // removes it when the record ends up with no attributes.
                applyToRecord(chartData, (IndexAttr) s1[row], attr, index, isAdd, 268435495, row, flagType, flagName, refId, 16207);
                break;
            }

            case 196608: {
                if (isAdd) {
                    int key;
                    if (flagType != -1) {
                        key = aTable.putValue(268435492, attr.getLevel(), flagType, flagName);
                    } else {
                        key = aTable.putDefault(268435492, attr.getLevel(), flagName);
                    }

                    attr.applyAttribute(aTable, key, chartData.size(), chartData.size());
                } else { //重置
                    // The stored code is read from the attribute, so it is released before
                    // removeAttr drops it: pool 109 for 32683, 16421 and 16418 (the pool
                    // setDoubleValue fills), pool 95 for 32703, nothing for 16422 to 16425, and
                    // releaseCode for all other flags.
                    if (flagName == 32683 || flagName == 16421 || flagName == 16418) {
                        chartData.releaseValue(109, DoorsUtil.getIntAttr(attr.getOrder(), flagName));
                    } else if (flagName == 32703) {
                        chartData.releaseValue(95, DoorsUtil.getIntAttr(attr.getOrder(), flagName));
                    } else if (flagName != 16424 && flagName != 16425 && flagName != 16422 && flagName != 16423) {
                        chartData.releaseCode(DoorsUtil.getIntAttr(attr.getOrder(), flagName));
                    }

                    attr.setAttributes(DoorsUtil.removeAttr(attr.getOrder(), flagName));
                }

                // 刷新文件对象并保存
                chartData.getData().getStore().update(chartData.size(), index, 0, attr);
                break;
            }

            // For 262144, 393216 and 458752 the target is the single object in slot 0, so flag is
            // not consulted and row 0 is passed.
            case 262144: {
                DefaultsAttr directAttr = (DefaultsAttr) chartData.getRow(refId)[0];
                applyToRecord(chartData, directAttr, attr, index, isAdd, 268435493, 0, flagType, flagName, refId, 16199);
                break;
            }

            case 327680: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findIndex(s1, type, flag);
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
                int row = CommonKit.findIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (RankAttr) s1[row], attr, index, isAdd, 268435498, row, flagType, flagName, refId, 16204);
                break;
            }

            case 655360: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (CountAttr) s1[row], attr, index, isAdd, 268435499, row, flagType, flagName, refId, 16203);
                break;
            }

            case 786432: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findIndex(s1, type, flag);
                // 如果未找到有效的 flag，直接返回
                if (row < 0) {
                    return;
                }
                applyToRecord(chartData, (IntAttr) s1[row], attr, index, isAdd, 268435496, row, flagType, flagName, refId, 16202);
                break;
            }

            case 851968: {
                Object[] s1 = chartData.getRow(refId);
                int row = CommonKit.findIndex(s1, type, flag);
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

    private static void applyToRecord(DoorData chartData, DoorObject value,
                                      FlagsAttr attr, int index, boolean isAdd, int attrType,
                                      int row, int flagType, int flagName, int refId, int liString) {
        if (isAdd) {
            int cLevel = value.getLevel();
            int newRef;
            if (flagType != -1) {
                newRef = chartData.getData().getAttrTable().putValue(attrType, cLevel, flagType, flagName);
            } else {
                newRef = chartData.getData().getAttrTable().putDefault(attrType, cLevel, flagName);
            }

            value.applyAttribute(chartData.getData().getAttrTable(), newRef, chartData.size(), chartData.size());
        } else { //重置
            value.setAttributes(DoorsUtil.removeAttr(value.getOrder(), flagName));
        }

        // No order and level -1 mean the record carries no attributes. The chart's reference
        // attribute is removed only when getIndexAt returns 0; otherwise an emptied record is
        // neither unlinked nor written back. A record that still has attributes is stored back at
        // refId and row.
        if (value.getOrder() == null && value.getLevel() == -1) {
            // 对象已无属性时，去掉图表对象上指向它的引用
            int refIndex = chartData.getIndexAt(chartData.indexOf(refId, row));
            if (refIndex == 0) {
                attr.setAttributes(DoorsUtil.removeAttr(attr.getOrder(), liString));

                // 刷新文件对象并保存
                attr.justSave(chartData.getData().getStore(), chartData, index, 0, false, 0);
            }
        } else {
            chartData.setValueAt(refId, row, value);
        }
    }

    public static void applyNewItem(DoorData cData, int index, int refId, AdjustAttr addAttr) {
        Object[] s0 = null;
        FlagsAttr attr = (FlagsAttr) cData.getRow(index)[0];
        int row = CommonKit.getRefIndex(cData, index, 720896);
        Object[] s1;

        if (row != Integer.MAX_VALUE && row != -1) {
            Object[] s2 = cData.getRow(row);
            int i = CommonKit.findIndex(s2, 720896, refId);
            // 已存在时直接返回
            if (i >= 0) {
                return;
            }

            s1 = CommonKit.insert(s2, i, addAttr);
        } else {
            // With no name row yet, the new row holds only addAttr.
            s1 = CommonKit.insert(s0, 0, addAttr);
        }

        // A new row is always added and attribute 16208 is pointed at it; the former row is not
        // changed in place.
        int newRef = cData.addRow(s1);

        attr.setAttributes(DoorsUtil.setIntAttr(attr.getOrder(), 16208, newRef, false));

        // 刷新文件对象并保存
        cData.getData().getStore().update(cData.size(), index, 0, attr);
    }

    public static CountAttr getSeriesItem(DoorData cData, int index, int flagName) {
        Object[] s0;
        cData.getRow(index);
        int attrType = 655360;

        int row = CommonKit.getRefIndex(cData, index, attrType);
        int newRef;
        // Both Integer.MAX_VALUE and -1 mean there is no series row.
        if (row == Integer.MAX_VALUE || row == -1) {
            return null;
        }

        s0 = cData.getRow(row);

        newRef = CommonKit.findIndex(s0, attrType, flagName);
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
        int row;
        Object[] s0;
        cData.getRow(index);

        row = CommonKit.getRefIndex(cData, index, 720896);
        if (row == Integer.MAX_VALUE || row == -1) {
            return null;
        }

        s0 = cData.getRow(row);
        //  此flag编号下的属性名称引用对应的AutoId属性对象编号
        int s0Index = CommonKit.findIndex(s0, 720896, flagName);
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
        Object[] cates = getObjectsByType(cData, index, 720896);
        if ((cates == null) || (cates.length == 0)) {
            return null;
        }
        Object[] references = cData.getRow(CommonKit.getAttrValue(cData, index, 196608, 16210));
        int len = cates.length;
        Object[] refs = null;
        for (int j = 0; j < len; j++) {
            AdjustAttr name = (AdjustAttr) cates[j];
            // Every set bit adds its reference, in bit order 0 to 3; showscale true keeps only bit
            // 2 (16238). A missing 16240 returns what was gathered so far, null if nothing.
            int flag = DoorsUtil.getIntAttr(name.getOrder(), 16240);
            if (flag == Integer.MAX_VALUE) {
                return refs;
            }
            if (!showscale && (flag & 1) == 1) {
                int ref = DoorsUtil.getIntAttr(name.getOrder(), 16236);
                refs = ChartHelper.appendObject(refs, references[ref]);
            }
            if (!showscale && ((flag >> 1) & 1) == 1) {
                int ref2 = DoorsUtil.getIntAttr(name.getOrder(), 16237);
                refs = ChartHelper.appendObject(refs, references[ref2]);
            }
            if (((flag >> 2) & 1) == 1) {
                int ref3 = DoorsUtil.getIntAttr(name.getOrder(), 16238);
                refs = ChartHelper.appendObject(refs, references[ref3]);
            }
            if (!showscale && ((flag >> 3) & 1) == 1) {
                int ref4 = DoorsUtil.getIntAttr(name.getOrder(), 16239);
                refs = ChartHelper.appendObject(refs, references[ref4]);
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
        Object[] seriesNames = null;
        Object[] s0;
        cData.getRow(attrIndex);

        int row = CommonKit.getRefIndex(cData, attrIndex, flagName);
        if (row == Integer.MAX_VALUE || row == -1) {
            return null;
        }

        s0 = cData.getRow(row);
        // Only these three types yield a copy; any other type returns null even when the row
        // exists.
        switch (flagName) {
            case 327680:
            case 655360:
            case 720896:
                seriesNames = CommonKit.copyItems(s0);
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
        Object[] refobjects;
        AttrTable aTable = data.getData().getAttrTable();
        int j, k;
        int datatableIndex, seriesCount;
        boolean visiChecked = false;
        datatableIndex = CommonKit.getRefIndex(data, index, 851968);
        int[] typeCode, idx_rank;

        int id = 655360;
        int indexId = CommonKit.getRefIndex(data, index, id);
        Object[] indexArray = data.getRow(indexId);
        refobjects = data.getRow(datatableIndex);
        seriesCount = CommonKit.count(indexArray);

        typeCode = new int[seriesCount];
        idx_rank = new int[CommonKit.count(refobjects)];

        for (j = 0; j < idx_rank.length; j++) {
            // Attribute -171 is used directly as the slot in idx_rank, so ranks must be distinct
            // and run from 0 to the row count minus one; a larger rank throws
            // ArrayIndexOutOfBoundsException.
            int rank = aTable.getIntValue(268435502, ((LevelAttr) refobjects[j]).getLevel(), -171);
            idx_rank[rank] = ((LevelAttr) refobjects[j]).getValue();

            // typeCode is filled only in the pass for rank 0, holding each series' -180 flag at
            // that series' position in indexArray.
            if (rank == 0) {
                for (k = 0; k < seriesCount; k++) {
                    int i1 = aTable.getIntValue(268435499, ((CountAttr) indexArray[k]).getLevel(), -180);
                    // The high 16 bits of a packed entry hold a series value; visiChecked takes
                    // the -180 flag of the series whose value matches them.
                    if (((CountAttr) indexArray[k]).getValue() == ((idx_rank[j] >> 16) & (65535))) {
                        visiChecked = (i1 == 1);
                    }
                    typeCode[k] = i1;
                }
            }
        }

        //对idx_rank进行排序：当系列有不可见时将不可见的排在后面
        for (j = 0; j < idx_rank.length - 1; j++) {
            // k never drops below 1, so the entry at position 0 is never moved. When visiChecked
            // is false, entries whose series has typeCode 1 are swapped behind their right
            // neighbour; when it is true, entries with typeCode 0 are. The high half of every
            // entry indexes typeCode, so it must be below seriesCount.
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


    public static int createChildIndex(DoorData parent, int chartIndex) {
        DoorData child = parent.getData().getDocumentTable().getDocument(parent.size());
        // copyObject has to run first, because the bindings are copied onto the index it returns
        // in the child document.
        int chartIndex1 = DoorsUtil.copyObject(parent, chartIndex, child, -1, 33554433);
        ChartAccess.copyChartBindings(parent, chartIndex, child, chartIndex1);
        return chartIndex1;
    }


}
