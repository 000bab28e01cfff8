package app.chart.data;

import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.DefaultsAttr;
import app.attr.IntAttr;
import app.attr.IntListAttr;
import app.attr.LevelAttr;
import app.attr.RankAttr;
import app.chart.axis.StyleAttributes;
import app.chart.edit.ChartEditAction;
import app.chart.edit.ChartEditState;
import app.chart.mouse.ChartEditController;
import app.doc.api.model.JalsaLioData;
import sheet.edit.CompoundEdit;
import app.attrs.TextLeaf;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.ObjectList;
import emo.doors.PacketTable;
import java.util.Arrays;

public class ChartUtil {

    /**
     * 覆盖复制图表
     */
    public static void copyChartStyles(DoorData src, int srcRow, ChartControl chart, CompoundEdit edit) {

        // The source row is copied into pool 14 as a working style row. All merging happens on
        // that row before copyShape writes it back onto the selected target row.
        DoorData tar = chart.getSelectedShape();

        int tarRow = chart.getDrawState();

        DoorData style = tar.getBook().getDataPool().getData(14);

        int styleRow = DoorsUtil.copyRow(src, srcRow, style, -1, 536870912);

        int anchorIdx = CommonKit.getCollectionIndex(tar, tarRow, 720896);
        int anchorStyleIdx = CommonKit.getCollectionIndex(style, styleRow, 720896);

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
        // The combined series count must stay within 255. Example: 200 target plus 60 style series
        // returns here, after the source row was already copied at the start.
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
            for (int i = 0; i < tarSeriesCount; i++) {
                if (CommonKit.getItemAttr(tar, tarRow, 655360, ((CountAttr) tarSeries[i]).getValue(), -180) == 1) {
                    index++;
                }
            }
            // After sorting the mapped ids, slot i holds the series whose 16244 value equals the
            // i-th smallest id, together with its anchor. Example: values 7, 2, 5 are ordered 2,
            // 5, 7. A slot with no match stays null and is skipped later.
            int[] tmp = getUniqueIdsMapped(tar, tarRow, false);
            Arrays.sort(tmp);
            for (int i = 0; i < tarSeriesCount; i++) {
                for (int j = 0; j < tarSeriesCount; j++) {
                    int n = DoorsUtil.getIntAttr(((CountAttr) tarSeries[j]).getAttributes(), 16244);
                    if (tmp[i] == n) {
                        tempSeries[i] = tarAnchors[j];
                        tempIndex[i] = (CountAttr) tarSeries[j];
                    }
                }
            }

            //标记为1的Series放前面,其余放后面
            int n1 = index;
            // This is a stable split: flagged series keep their sorted order from slot 0, and the
            // rest start at slot index. Example: A(1), B(0), C(1), D(0) become A, C, B, D.
            int n2 = 0;
            for (int i = 0; i < tarSeriesCount; i++) {
                if (CommonKit.getItemAttr(tar, tarRow, 655360, ((CountAttr) tempIndex[i]).getValue(), -180) == 1) {
                    backSeries[n2] = tempSeries[i];
                    backIndex[n2++] = tempIndex[i];
                } else {
                    backSeries[n1] = tempSeries[i];
                    backIndex[n1++] = tempIndex[i];
                }
            }

            //样式中缺少的位置标记为-1,已有的标记为-2
            int length = ((CountAttr) styleSeries[styleSeriesCount - 1]).getValue() + 1;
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
                    AdjustAttr newAd = (AdjustAttr) DoorsUtil.copyObject(ad, tar, anchorIdx, style, anchorStyleIdx, 268435456);
                    CountAttr str = (CountAttr) DoorsUtil.copyObject(backIndex[i], tar, anchorIdx, style, anchorStyleIdx, 268435456);
                    copyGroups(newAd, str, tar, tarRow, style, styleRow);
                    //处理HandleID。
                    int collector = DoorsUtil.getIntAttr(ad.getAttributes(), 16240);
                    // 2147483647 means attribute 16240 is absent. Such a series is still copied,
                    // but it takes no seriesIndex slot and does not advance index_temp.
                    if (collector != 2147483647) {
                        // Bits 0 to 3 of 16240 each select one handle, 16236 to 16239, to carry
                        // from the target row onto the new series in the style row.
                        if ((collector & 1) == 1) {
                            ChartHelper.setHandle(newAd, 16236, style, styleRow, ChartHelper.getHandle(ad, 16236, tar, tarRow));
                            collector = CommonKit.setBit(collector, true, 0);
                        }
                        if ((collector >> 1 & 1) == 1) {
                            ChartHelper.setHandle(newAd, 16237, style, styleRow, ChartHelper.getHandle(ad, 16237, tar, tarRow));
                            collector = CommonKit.setBit(collector, true, 1);
                        }
                        if ((collector >> 2 & 1) == 1) {
                            ChartHelper.setHandle(newAd, 16238, style, styleRow, ChartHelper.getHandle(ad, 16238, tar, tarRow));
                            collector = CommonKit.setBit(collector, true, 2);
                        }
                        if ((collector >> 3 & 1) == 1) {
                            ChartHelper.setHandle(newAd, 16239, style, styleRow, ChartHelper.getHandle(ad, 16239, tar, tarRow));
                            collector = CommonKit.setBit(collector, true, 3);
                        }
                        //Handler的个数
                        ChartHelper.setHandleCount(newAd, collector);
                        // The first copied target series fill the -1 gaps in order, each gap
                        // taking the current index_temp. Once no gaps remain, a series goes after
                        // the style's own series at styleSeriesCount + i, where i is its position
                        // in backIndex. Example: gaps at [2] and styleSeriesCount 3 give
                        // seriesIndex[2] = 0 for the first copy and seriesIndex[4] = 1 for the
                        // copy at i = 1.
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
            // Slots still at -2 belong to the style's own series. Their 16244 value is shifted by
            // tarSeriesCount so they follow the copied target series. Example: tarSeriesCount 2
            // and a style value of 0 give 2.
            if (hasHiddenSeries == 1) {
                for (int i = 0; i < seriesIndex.length; i++) {
                    if (seriesIndex[i] == -2) {
                        seriesIndex[i] = DoorsUtil.getIntAttr(((CountAttr) styleSeries[m++]).getAttributes(), 16244) + tarSeriesCount;
                    }
                }
            } else {
                for (int i = 0; i < styleSeriesCount; i++) {
                    seriesIndex[i] = DoorsUtil.getIntAttr(((CountAttr) styleSeries[i]).getAttributes(), 16244) + tarSeriesCount;
                }
            }
        }
        PacketTable pt = style.getBook().getPacketTable();
        Object str = null;
        Object ad = null;

        Object[] style_t = getObjectsByType(style, styleRow, 655360);


        if (styleIds != null && styleIds.length > 0) {
            for (int i = 0; i < styleIds.length; i++) {
                int colorIndex = -1;
                CountAttr seriesAttr = (CountAttr) style_t[styleIds[i]];
                StyleAttributes axisAttr = new StyleAttributes(style, styleRow, styleIds[i]);
                axisAttr.loadFromModel();
                // Series with fill type 0 and a style type other than 3 or 6 get their color
                // written under key 66, plus masked -210 set to 2. styleIds are used as positions
                // in style_t.
                if (axisAttr.getFillType() != 0 || axisAttr.getStyleType() == 6 || axisAttr.getStyleType() == 3) {
                    continue;
                } else {
                    int collector = CellAttributes3.setColor(pt, 268435479, colorIndex, axisAttr.getColor());
                    seriesAttr.applyAttribute(pt, pt.putValue(268435499, seriesAttr.getAttrIndex(), 66, collector), style.getDocId(), style.getDocId());
                    seriesAttr.applyAttribute(pt, pt.putMaskedValue(268435499, seriesAttr.getAttrIndex(), 66, -210, 2), style.getDocId(), style.getDocId());
                }
            }
        }
        //修改Series的index
        for (int i = 0; i < seriesIndex.length; i++) {
            // Every slot is written, including unfilled ones. If the target has no series, the
            // block above is skipped and every slot keeps the 0 it was allocated with.
            CommonKit.setItemAttr(style, styleRow, 655360, i, 16244, seriesIndex[i]);
        }

        // Entry 32703 is copied into the target's pool before copyShape. Its new index is stored
        // only after copyShape, so the copied shape's own value is replaced.
        int newIft = DoorsUtil.copyEntry(32703, CommonKit.getAttrValue(style, styleRow, 196608, 32703), style, tar, 1);

        ChartEditAction.copyShape(style, styleRow, tar, tarRow);

        // The target's 16697 and 16698 are cleared after the shape copy.
        CommonKit.setAttrValue(tar, tarRow, 196608, 16697, -1);
        CommonKit.setStringAttr(tar, tarRow, 196608, 16698, "");
        CommonKit.setAttrValue(tar, tarRow, 196608, 32703, newIft);
        // Each id in list 95 is appended to the edit controller and recorded as a ChartEditState
        // in the caller's compound edit.
        ObjectList objectList = (ObjectList) tar.getEntry(95, newIft);
        ChartEditController drawListener = (ChartEditController) chart.getEditController();
        if (objectList != null) {
            int[] viewIds = objectList.getIds();

            for (int k = 0; k < viewIds.length; k++) {
                int objectId = drawListener.appendObjectId(viewIds[k]);
                ChartEditState editState = new ChartEditState(0, -1, chart, objectId, viewIds[k]);
                edit.addEdit(editState);
            }
        }

        // The row is marked dirty before the refresh so the viewer rebuilds from the updated
        // model.
        CommonKit.setDataDirty(tar, tarRow, true);
        CommonKit.setViewDirty(tar, tarRow, true);
        //对视图进行重绘
        ChartEditUtil.refreshView(chart.getSurface(), chart, ChartEditUtil.createViewer(chart, chart.getFillMode(), chart.getHandleSize()));
    }

    /**
     * Returns a chart sheet row to defaults. For each collection present, it removes keys from the
     * items' packet-table entries and then resets chart-level and axis attributes.
     */
    public static void resetSheetAttributes(DoorData sheetData, int sheetRow) {
        PacketTable pk = sheetData.getBook().getPacketTable();

        int colorScheme = CommonKit.getFlagValue(sheetData, sheetRow, 196608, -197);
        int colorSchemeTemp = CommonKit.setBit(colorScheme, true, 5);
        colorSchemeTemp = CommonKit.setBit(colorSchemeTemp, true, 7);
        CommonKit.setFlagValue(sheetData, sheetRow, 196608, -197, colorSchemeTemp);

        applyTypedAction(sheetData, sheetRow, 196608, -1, -1, 10, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, -1, 19, true);
        applyTypedAction(sheetData, sheetRow, 196608, -1, -1, 27, true);
        // Bit 2 of -199 has to be read before the action below resets the flag. If it was set, the
        // flag is rewritten as 4, which is bit 2 alone.
        boolean changeRef = CommonKit.isBitSet(CommonKit.getFlagValue(sheetData, sheetRow, 196608, -199), 2);
        applyTypedAction(sheetData, sheetRow, 196608, -1, -1, -199, true);
        if (changeRef) {
            CommonKit.setFlagValue(sheetData, sheetRow, 196608, -199, 4);
        }

        int rowIndex = CommonKit.getCollectionIndex(sheetData, sheetRow, 786432);
        // 2147483647 means the collection is absent.
        if (rowIndex != 2147483647) {
            Object[] lineAttrs = sheetData.getRow(rowIndex);
            if (lineAttrs != null && lineAttrs.length != 0) {
                for (int i = 0; i < lineAttrs.length; i++) {
                    if (lineAttrs[i] == null) {
                        continue;
                    }
                    int tempIndex = pk.removeKey(268435496, ((RankAttr) lineAttrs[i]).getAttrIndex(), 10);
                    tempIndex = pk.removeKey(268435496, tempIndex, 19);
                    tempIndex = pk.removeKey(268435496, tempIndex, 27);
                    int itemflag = pk.findValue(268435496, tempIndex, -187);
                    // A missing -187 counts as 0. The mask 0xfffb clears bit 2 and all bits above
                    // 15. Example: 0x0006 becomes 0x0002.
                    itemflag = itemflag == 2147483647 ? 0 : itemflag;
                    itemflag &= 0xfffb;
                    tempIndex = pk.putValue(268435496, tempIndex, -187, itemflag);
                    ((RankAttr) lineAttrs[i]).applyAttribute(pk, tempIndex, sheetData.getDocId(), sheetData.getDocId());
                    // The text reference 32764 is pointed at a new TextLeaf in pool 74 with the
                    // same text. Entries that are neither TextLeaf nor JalsaLioData keep their
                    // index.
                    int str = DoorsUtil.getIntAttr(((RankAttr) lineAttrs[i]).getAttributes(), 32764);
                    if (str != 2147483647) {
                        Object temp = sheetData.getEntry(74, str);
                        if (temp instanceof TextLeaf) {
                            TextLeaf string = new TextLeaf(CommonKit.getTextContext(sheetData), ((TextLeaf) temp).getText().toCharArray(), sheetData);
                            str = sheetData.indexOfValue(74, string);
                        } else if (temp instanceof JalsaLioData) {
                            TextLeaf string = new TextLeaf(CommonKit.getTextContext(sheetData), ((JalsaLioData) temp).getText().toCharArray(), sheetData);
                            str = sheetData.indexOfValue(74, string);
                        }
                        ((DoorObject) lineAttrs[i]).setAttributes(DoorsUtil.setIntAttr(((DoorObject) lineAttrs[i]).getAttributes(), 32764, str, false));
                    }
                }
            }
        }

        int tickIndex = CommonKit.getCollectionIndex(sheetData, sheetRow, 131072);
        if (tickIndex != 2147483647) {
            Object[] tickAttrs = sheetData.getRow(tickIndex);
            for (int i = 0; i < tickAttrs.length; i++) {
                if (tickAttrs[i] == null) {
                    continue;
                }
                int tempIndex = ((IntAttr) tickAttrs[i]).getAttrIndex();

                int classes = pk.createKeyList(6);
                pk.addKey(classes, 70);
                pk.addKey(classes, 10);
                pk.addKey(classes, 71);
                pk.addKey(classes, 82);
                pk.addKey(classes, -190);

                tempIndex = pk.removeKeys(classes, 268435495, tempIndex);
                int itemflag = pk.findValue(268435495, tempIndex, -189);
                // A missing -189 becomes 0x18111. Otherwise bits 4 and 8 are added. Example:
                // 0x0001 becomes 0x0111.
                itemflag = itemflag == 2147483647 ? 0x18111 : (itemflag | (1 << 4) | (1 << 8));
                tempIndex = pk.putValue(268435495, tempIndex, -189, itemflag);
                ((IntAttr) tickAttrs[i]).applyAttribute(pk, tempIndex, sheetData.getDocId(), sheetData.getDocId());
            }
        }

        int legendIndex = CommonKit.getCollectionIndex(sheetData, sheetRow, 262144);
        // Only the first legend item is reset.
        if (legendIndex != -1) {
            Object[] legendAttrs = sheetData.getRow(legendIndex);
            if (legendAttrs != null) {
                int tempIndex = ((DefaultsAttr) legendAttrs[0]).getAttrIndex();
                int classes = pk.createKeyList(9);
                pk.addKey(classes, 27);
                pk.addKey(classes, 74);
                pk.addKey(classes, 72);
                pk.addKey(classes, 75);
                pk.addKey(classes, 19);
                pk.addKey(classes, 68);
                pk.addKey(classes, 69);
                pk.addKey(classes, 66);
                pk.addKey(classes, 73);

                tempIndex = pk.removeKeys(classes, 268435493, tempIndex);
                ((DefaultsAttr) legendAttrs[0]).applyAttribute(pk, tempIndex, sheetData.getDocId(), sheetData.getDocId());
                applyTypedAction(sheetData, sheetRow, 262144, -1, -1, 21, true);
            }
        }

        applyTypedAction(sheetData, sheetRow, 458752, -1, -1, 16221, false);
        applyTypedAction(sheetData, sheetRow, 458752, -1, -1, 16222, false);

        applyTypedAction(sheetData, sheetRow, 393216, -1, -1, 27, true);
        applyTypedAction(sheetData, sheetRow, 393216, -1, -1, 10, true);

        int titleRowIndex = CommonKit.getCollectionIndex(sheetData, sheetRow, 458752);
        if (titleRowIndex != 2147483647) {
            // Only the first title gets its attributes reapplied, with index -1.
            Object[] titles = sheetData.getRow(titleRowIndex);
            ((DoorObject) titles[0]).applyAttribute(pk, -1, sheetData.getDocId(), sheetData.getDocId());
        }

        int tickLabelIndex = CommonKit.getCollectionIndex(sheetData, sheetRow, 524288);
        if (tickLabelIndex != 2147483647) {
            Object[] tickLabel = sheetData.getRow(tickLabelIndex);
            for (int i = 0; i < tickLabel.length; i++) {
                if (tickLabel[i] == null) {
                    continue;
                }
                ((DoorObject) tickLabel[i]).applyAttribute(pk, -1, sheetData.getDocId(), sheetData.getDocId());
            }
        }

        int styleType = -1;
        int styleIndex = -1;
        int seriesIndex = CommonKit.getCollectionIndex(sheetData, sheetRow, 655360);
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
                int tempIndex = ((CountAttr) seriesAttrs[i]).getAttrIndex();

                int classes = pk.createKeyList(9);
                pk.addKey(classes, -182);
                pk.addKey(classes, -179);
                pk.addKey(classes, 30);
                pk.addKey(classes, 66);
                pk.addKey(classes, 10);
                pk.addKey(classes, 26);
                pk.addKey(classes, 67);
                // Key 72 is kept on series of type 9 and removed for every other type.
                if (styleType != 9) {
                    pk.addKey(classes, 72);
                }
                pk.addKey(classes, 73);

                tempIndex = pk.removeKeys(classes, 268435499, tempIndex);
                ((CountAttr) seriesAttrs[i]).applyAttribute(pk, tempIndex, sheetData.getDocId(), sheetData.getDocId());
            }
            // Subtypes 0 and 2 of type 9 reset -156 and -157 on series 2 and 3 respectively.
            if (styleType == 9 && styleIndex == 0) {
                applyTypedAction(sheetData, sheetRow, 655360, 2, 30, -156, true);
                applyTypedAction(sheetData, sheetRow, 655360, 2, 30, -157, true);
            } else if (styleType == 9 && styleIndex == 2) {
                applyTypedAction(sheetData, sheetRow, 655360, 3, 30, -156, true);
                applyTypedAction(sheetData, sheetRow, 655360, 3, 30, -157, true);
            }

            // For type 9, every series gets -163 = 1 under key 30, and series 0 in subtypes 2 and
            // 3 skips -155. The reset to 0 below must follow this loop, or the loop would
            // overwrite it. The length and null checks allow short rows.
            if (styleType == 9) {
                for (int i = 0; i < seriesAttrs.length; i++) {
                    if (seriesAttrs[i] == null) {
                        continue;
                    }
                    ((CountAttr) seriesAttrs[i]).applyAttribute(pk, pk.putMaskedValue(268435499, ((CountAttr) seriesAttrs[i]).getAttrIndex(), 30, -163, 1), sheetData.getDocId(), sheetData.getDocId());
                    if ((styleIndex == 2 && i == 0) || (styleIndex == 3 && i == 0)) {
                        //第一个Series不设置
                    } else {
                        ((CountAttr) seriesAttrs[i]).applyAttribute(pk, pk.putMaskedValue(268435499, ((CountAttr) seriesAttrs[i]).getAttrIndex(), 72, -155, 1), sheetData.getDocId(), sheetData.getDocId());
                    }
                }
                if (styleIndex == 0 && seriesAttrs.length > 2 && seriesAttrs[2] != null) {
                    ((CountAttr) seriesAttrs[2]).applyAttribute(pk, pk.putMaskedValue(268435499, ((CountAttr) seriesAttrs[2]).getAttrIndex(), 30, -163, 0), sheetData.getDocId(), sheetData.getDocId());
                } else if (styleIndex == 2 && seriesAttrs.length > 3 && seriesAttrs[3] != null) {
                    ((CountAttr) seriesAttrs[3]).applyAttribute(pk, pk.putMaskedValue(268435499, ((CountAttr) seriesAttrs[3]).getAttrIndex(), 30, -163, 0), sheetData.getDocId(), sheetData.getDocId());
                }

            }
        }

        int dataLabelsIndex = CommonKit.getCollectionIndex(sheetData, sheetRow, 327680);
        if (dataLabelsIndex != 2147483647) {
            Object[] dataLabels = sheetData.getRow(dataLabelsIndex);
            for (int i = 0; i < dataLabels.length; i++) {
                if (dataLabels[i] == null) {
                    continue;
                }
                int tempIndex = ((IntListAttr) dataLabels[i]).getAttrIndex();

                int classes = pk.createKeyList(9);
                pk.addKey(classes, -178);
                pk.addKey(classes, -176);
                pk.addKey(classes, 30);
                pk.addKey(classes, 74);
                pk.addKey(classes, 68);
                pk.addKey(classes, 10);
                pk.addKey(classes, 26);
                pk.addKey(classes, 69);
                pk.addKey(classes, 75);

                tempIndex = pk.removeKeys(classes, 268435501, tempIndex);
                ((IntListAttr) dataLabels[i]).applyAttribute(pk, tempIndex, sheetData.getDocId(), sheetData.getDocId());

                // Same text re-pointing as for line items, using attribute 32765.
                int str = DoorsUtil.getIntAttr(((IntListAttr) dataLabels[i]).getAttributes(), 32765);
                if (str != 2147483647) {
                    Object temp = sheetData.getEntry(74, str);
                    if (temp instanceof TextLeaf) {
                        TextLeaf string = new TextLeaf(CommonKit.getTextContext(sheetData), ((TextLeaf) temp).getText().toCharArray(), sheetData);
                        str = sheetData.indexOfValue(74, string);
                    } else if (temp instanceof JalsaLioData) {
                        TextLeaf string = new TextLeaf(CommonKit.getTextContext(sheetData), ((JalsaLioData) temp).getText().toCharArray(), sheetData);
                        str = sheetData.indexOfValue(74, string);
                    }
                    ((DoorObject) dataLabels[i]).setAttributes(DoorsUtil.setIntAttr(((DoorObject) dataLabels[i]).getAttributes(), 32765, str, false));
                }
            }
        }


        int value = CommonKit.getCollectionIndex(sheetData, sheetRow, 851968);
        if (value != 2147483647) {
            Object[] values = sheetData.getRow(value);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    continue;
                }
                int tempIndex = ((LevelAttr) values[i]).getAttrIndex();

                tempIndex = pk.removeKey(268435502, tempIndex, 76);
                ((LevelAttr) values[i]).applyAttribute(pk, tempIndex, sheetData.getDocId(), sheetData.getDocId());
            }
        }

        // Axis attributes under 58 and 59 are reset, with -381 handled separately below.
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

        // Only a supported subtype of type 3 keeps -381, set to 0x1e. Every other chart resets it.
        if (styleType == 3 && isSupportedType(styleType, styleIndex)) {
            CommonKit.setTypedAttr(sheetData, sheetRow, 196608, 58, -381, 0x1e);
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
}
