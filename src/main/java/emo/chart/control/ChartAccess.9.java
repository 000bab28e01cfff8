package emo.chart.control;

import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.office.labels.ChartDialogLabels;
import app.fill2.ObjectTaskPane;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Static entry points that apply a format change to the chart part selected in the current view.
 */
public class ChartAccess implements app.doc.api.control.DocumentController {

    private static Rectangle cachedBounds;

    /**
     * Applies a format to the selected chart part, chosen by the control's fill mode. Most modes
     * merge table into the part's attribute value. Modes that accept a colour write color
     * directly, and for them a null color means the colour is cleared or refused. The edit is then
     * recorded, and the task pane and views are refreshed.
     */
    public static void applyFormat(AppContext2 app, int table, Color color) {
        ChartControl control = getChartView(app);
        // Without a chart view there is nothing to format, so nothing is written or recorded.
        if (control == null) {
            return;
        }
        // b collects the modes for which a null color is refused below.
        boolean b = false;
        int fillMode = control.getFillMode();
        if (fillMode == 12 || fillMode == 10 || fillMode == 11 || fillMode == 30 || fillMode == 31
                || fillMode == 35 || fillMode == 36 || fillMode == 21) {
            b = true;
        }

        if (fillMode == 4 && control.getHandleSize() >> 16 > 0) {
            b = true;
        }

        // For the modes gathered in b, a null color leaves the chart untouched and records no
        // edit, because the method returns before any attribute or undo step. Mode 4 joins this
        // set only when the upper 16 bits of the handle are non-zero.
        if (b && color == null) {
            return;
        }
        String desc = null;
        ChartEditAction action = null;

        if (fillMode == 0) {
            desc = ChartDialogLabels.chartFormatLabels[0];
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            // The last argument to resolveValue is 1 when resolvePaintOptions returns null and 2
            // otherwise. Every branch that merges table into p uses this same pattern.
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            // p is derived from table, not from color. In branches that use this pattern, color
            // has no effect on what is written.
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 196608, 19, p);
        } else if (fillMode == 1) {
            desc = ChartDialogLabels.chartFormatLabels[1];
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            // keepVisible picks 66 instead of 19 for the same 262144 write.
            if (control.getChart().keepVisible()) {
                CommonKit.setAttribute(control.document, control.chartIndex, 262144, 66, p);
            } else {
                CommonKit.setAttribute(control.document, control.chartIndex, 262144, 19, p);
            }
        } else if (fillMode == 37) {
            desc = "基底格式";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 262144, 68, p);
        } else if (fillMode == 38) {
            desc = "背景墙格式";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 262144, 19, p);

            // When -231 of p reads -1, a typed action on 69 runs before 69 is set. Both paths
            // leave 69 holding p, so they differ only in that preceding action.
            if (attrTable.queryValue(268435479, p, -231) == -1) {
                ChartUtil.applyTypedAction(control.document, control.chartIndex, 262144, -1, -1, 69, true);
                CommonKit.setAttribute(control.document, control.chartIndex, 262144, 69, p);
            } else {
                CommonKit.setAttribute(control.document, control.chartIndex, 262144, 69, p);
            }
        } else if (fillMode == 40) {
            desc = "背面墙";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 262144, 19, p);
        } else if (fillMode == 39) {
            desc = "侧面墙";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 262144, 69, p);
        } else if (fillMode == 2) {
            desc = ChartDialogLabels.chartFormatLabels[4];
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttribute(control.document, control.chartIndex, 458752, 19, p);
        } else if (fillMode == 4) {
            // The handle packs two 16-bit halves. It is also used directly as the key for reading
            // the stored value.
            int handle = control.getHandleSize();
            int value = CommonKit.getAttributeValue(control.document, control.chartIndex, handle);
            // The shift binds tighter than the mask, so type is the upper 16 bits and subType the
            // lower 16 bits of the stored value. For 0x00070002, type is 7 and subType is 2.
            int type = value >> 16 & 0xffff;
            int subType = value & 0xffff;
            if (handle >> 16 > 0) {
                // The subtraction happens before the shift, because additive operators bind
                // tighter than shifts. The upper half is decremented and the lower half kept, so
                // handle 0x00030005 gives item 0x00020005.
                int item = ((handle >> 16) - 1 << 16) + (handle & 0xffff);
                desc = "图例项标示格式";
                action = ChartActions.createEditAction(control);
                if (color == null) {
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 851968, item, 76, -151, true);
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 851968, item, 76, -155, 1);
                } else {
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 851968, item, 76, -151,
                            color.getRGB());
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 851968, item, 76, -155, 2);
                }
            } else {
                boolean changeTrend = true;
                int[] ids = ChartUtil.getItemIds(control.document, control.chartIndex);
                if (ids != null) {
                    if (ids.length == 1) {
                        int idValue = CommonKit.getAttributeValue(control.document, control.chartIndex, ids[0]);
                        type = idValue >> 16 & 0xffff;
                        subType = idValue & 0xffff;
                        // With exactly one id, type and subType are re-read from that id. A
                        // conflict, or type 3 or 6, moves the handle into that id's slot as
                        // (ids[0] << 16) + handle. It also clears changeTrend, so the writes below
                        // go to 327680 with 68 or 74 instead of 655360 with 66 or 72.
                        if (hasConflictingValues(control, ids, idValue >> 16 & 0xffff, idValue & 0xffff)
                                || type == 3 || type == 6) {
                            changeTrend = false;
                            handle = (ids[0] << 16) + handle;
                        }
                    } else if (CommonKit.getSelectionMode(control.document, control.chartIndex) == 1
                            && (control.getOriginX() == 3 || control.getOriginX() == 6)) {
                        type = control.getOriginX();
                        subType = control.getOriginY();
                        changeTrend = false;
                        handle = (ids[0] << 16) + handle;
                    }
                }

                // This test recurs in every series and point branch. Types 2 and 4, and type 7
                // with any subType other than 2, take the direct colour path below. Every other
                // type takes the value p resolved from table.
                if (type != 2 && type != 4 && (type != 7 || subType == 2)) {
                    desc = "图例项标示格式";
                    action = ChartActions.createEditAction(control);
                    AttrTable attrTable = control.document.getRuntime().getAttrTable();
                    boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                            control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                    int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
                    CommonKit.setAttributeRange(control.document, control.chartIndex,
                            changeTrend ? 655360 : 327680, handle, changeTrend ? 66 : 68, p);
                    int[] levelIds = ChartUtil.getIdsByLevel(control.document, control.chartIndex, handle);
                    // On the table path, level ids are updated only when the write went to 655360,
                    // so the redirected single-id write skips them. The direct colour path below
                    // updates them in either case.
                    if (levelIds != null && changeTrend) {
                        for (int i = 0, len = levelIds.length; i < len; i++) {
                            ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                    327680, levelIds[i], -1, 68, true);
                        }
                    }
                } else {
                    desc = "图例项标示格式";
                    // The direct colour path builds its action with createEditActionWith(control,
                    // false), unlike the table path above.
                    action = ChartActions.createEditActionWith(control, false);
                    if (color == null) {
                        // A null colour runs a typed action on -151 and sets -155 to 1. A colour
                        // stores its RGB under -151 and sets -155 to 2. The key is 655360 with 72
                        // while changeTrend holds, and 327680 with 74 otherwise.
                        ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                changeTrend ? 655360 : 327680, handle, changeTrend ? 72 : 74, -151, true);
                        CommonKit.setAttributeValue(control.document, control.chartIndex,
                                changeTrend ? 655360 : 327680, handle, changeTrend ? 72 : 74, -155, 1);
                    } else {
                        CommonKit.setAttributeValue(control.document, control.chartIndex,
                                changeTrend ? 655360 : 327680, handle, changeTrend ? 72 : 74, -151, color.getRGB());
                        CommonKit.setAttributeValue(control.document, control.chartIndex,
                                changeTrend ? 655360 : 327680, handle, changeTrend ? 72 : 74, -155, 2);
                    }
                    int[] levelIds = ChartUtil.getIdsByLevel(control.document, control.chartIndex, handle);
                    if (levelIds != null) {
                        for (int i = 0, len = levelIds.length; i < len; i++) {
                            ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                    327680, levelIds[i], -1, 74, true);
                        }
                    }
                }
            }

        } else if (fillMode == 13) {
            // The upper 16 bits minus one give the key, so handle 0x00030000 gives world 2. The
            // lower half is ignored here.
            int world = (control.getHandleSize() >> 16) - 1;
            int mark = CommonKit.getAttributeValue(control.document, control.chartIndex, world);
            int type = mark >> 16 & 0xffff;
            if (type != 2 && type != 4 && (type != 7 || (mark & 0xffff) == 2)) {
                desc = ChartDialogLabels.chartFormatLabels[2];
                action = ChartActions.createEditActionWith(control, false);
                AttrTable attrTable = control.document.getRuntime().getAttrTable();
                boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                        control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
                CommonKit.setAttributeRange(control.document, control.chartIndex, 655360, world, 66, p);
                int[] ids = ChartUtil.getIdsByLevel(control.document, control.chartIndex, world);
                if (ids != null) {
                    for (int i = 0, len = ids.length; i < len; i++) {
                        ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                327680, ids[i], -1, 68, true);
                    }
                }
            } else {
                desc = ChartDialogLabels.chartFormatLabels[2];
                action = ChartActions.createEditActionWith(control, false);
                if (color == null) {
                    // For a null colour, the typed action on -156 runs before -163 is set to 1. A
                    // colour sets -156 to its RGB and -163 to 2.
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 655360, world, 30, -156, true);
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 655360, world, 30, -163, 1);
                } else {
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 655360, world, 30, -156,
                            color.getRGB());
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 655360, world, 30, -163, 2);
                }
                int[] ids = ChartUtil.getIdsByLevel(control.document, control.chartIndex, world);
                if (ids != null) {
                    for (int i = 0, len = ids.length; i < len; i++) {
                        ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                327680, ids[i], -1, 30, true);
                    }
                }
            }
        } else if (fillMode == 14) {
            int handle = control.getHandleSize();
            // Both halves are decremented, so handle 0x00030005 gives world 0x00020004. The
            // attribute read below uses only the upper half minus one, which is 2 here.
            int world = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
            int value = CommonKit.getAttributeValue(control.document, control.chartIndex, (handle >> 16) - 1);
            int type = value >> 16 & 0xffff;
            if (type != 2 && type != 4 && (type != 7 || (value & 0xffff) == 2)) {
                desc = "数据点格式";
                action = ChartActions.createEditActionWith(control, false);
                AttrTable attrTable = control.document.getRuntime().getAttrTable();
                boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                        control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
                // The data point write uses setAttributeValue with -1, not setAttributeRange.
                CommonKit.setAttributeValue(control.document, control.chartIndex, 327680, world, -1, 68, p);
            } else {
                desc = "数据点格式";
                action = ChartActions.createEditActionWith(control, false);
                if (color == null) {
                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 327680, world, 30, -156, true);
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 327680, world, 30, -163, 1);
                } else {
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 327680, world, 30, -156,
                            color.getRGB());
                    CommonKit.setAttributeValue(control.document, control.chartIndex, 327680, world, 30, -163, 2);
                }
            }
        } else if (fillMode == 3) {
            int handle = control.getHandleSize();
            if (handle >> 16 > 0) {
                int world = ((handle >> 16) - 1 << 16) + (handle & 0xffff);
                AttrTable attrTable = control.document.getRuntime().getAttrTable();
                // The state is read from the same 851968 key and 76 that the merged value is
                // written back to below.
                int state = CommonKit.getAttributeState(control.document, control.chartIndex, 851968, world, 76);
                desc = "趋势线格式";
                action = ChartActions.createEditAction(control);
                int p;
                if (color == null) {
                    // A null color writes only -155 as 1 into state. A colour first stores
                    // color.getRGB(), an ARGB int, under -151 and then sets -155 to 2 on that
                    // result. Every branch that reads a state first uses this same merge.
                    p = attrTable.resolveValue(268435487, state, -155, 1);
                } else {
                    p = attrTable.resolveValue(268435487,
                            attrTable.resolveValue(268435487, state, -151, color.getRGB()), -155, 2);
                }
                CommonKit.setAttributeRange(control.document, control.chartIndex, 851968, world, 76, p);
            } else {
                boolean changeTrend = true;
                int[] ids = ChartUtil.getItemIds(control.document, control.chartIndex);
                if (ids != null) {
                    if (ids.length == 1) {
                        int value = CommonKit.getAttributeValue(control.document, control.chartIndex, ids[0]);
                        int type = value >> 16 & 0xffff;
                        if (hasConflictingValues(control, ids, value >> 16 & 0xffff, value & 0xffff)
                                || type == 3 || type == 6) {
                            // The single id goes into the upper half of world. A new handle is
                            // then built from ids[0] + 1 in the upper half plus world + 1. With
                            // changeTrend cleared, the data point branch below decodes this new
                            // handle.
                            int world = (ids[0] << 16) + handle;
                            handle = ((ids[0] + 1) << 16) + world + 1;
                            changeTrend = false;
                        }
                    } else if (CommonKit.getSelectionMode(control.document, control.chartIndex) == 1
                            && (control.getOriginX() == 3 || control.getOriginX() == 6)) {
                        int world = (ids[0] << 16) + handle;
                        handle = ((ids[0] + 1) << 16) + world + 1;
                        changeTrend = false;
                    }
                }
                if (changeTrend) {
                    int value = CommonKit.getAttributeValue(control.document, control.chartIndex, handle);
                    int type = value >> 16 & 0xffff;
                    if (type != 2 && type != 4 && (type != 7 || (value & 0xffff) == 2)) {
                        desc = ChartDialogLabels.chartFormatLabels[2];
                        action = ChartActions.createEditActionWith(control, false);
                        AttrTable attrTable = control.document.getRuntime().getAttrTable();
                        boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null,
                                false, control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                        int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
                        CommonKit.setAttributeRange(control.document, control.chartIndex, 655360, handle, 66, p);
                        int[] levelIds = ChartUtil.getIdsByLevel(control.document, control.chartIndex, handle);
                        if (levelIds != null) {
                            for (int i = 0, len = levelIds.length; i < len; i++) {
                                ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                        327680, levelIds[i], -1, 68, true);
                            }
                        }
                    } else {
                        desc = ChartDialogLabels.chartFormatLabels[2];
                        action = ChartActions.createEditActionWith(control, false);
                        if (color == null) {
                            ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                    655360, handle, 30, -156, true);
                            CommonKit.setAttributeValue(control.document, control.chartIndex,
                                    655360, handle, 30, -163, 1);
                        } else {
                            CommonKit.setAttributeValue(control.document, control.chartIndex,
                                    655360, handle, 30, -156, color.getRGB());
                            CommonKit.setAttributeValue(control.document, control.chartIndex,
                                    655360, handle, 30, -163, 2);
                        }
                        int[] levelIds = ChartUtil.getIdsByLevel(control.document, control.chartIndex, handle);
                        if (levelIds != null) {
                            for (int i = 0, len = levelIds.length; i < len; i++) {
                                ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                        327680, levelIds[i], -1, 30, true);
                            }
                        }
                    }
                } else {
                    int world = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
                    int value = CommonKit.getAttributeValue(control.document, control.chartIndex,
                            (handle >> 16) - 1);
                    int type = value >> 16 & 0xffff;
                    if (type != 2 && type != 4 && (type != 7 || (value & 0xffff) == 2)) {
                        desc = "数据点格式";
                        action = ChartActions.createEditActionWith(control, false);
                        AttrTable attrTable = control.document.getRuntime().getAttrTable();
                        boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null,
                                false, control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
                        int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
                        CommonKit.setAttributeValue(control.document, control.chartIndex,
                                327680, world, -1, 68, p);
                    } else {
                        desc = "数据点格式";
                        action = ChartActions.createEditActionWith(control, false);
                        if (color == null) {
                            ChartUtil.applyTypedAction(control.document, control.chartIndex,
                                    327680, world, 30, -156, true);
                            CommonKit.setAttributeValue(control.document, control.chartIndex,
                                    327680, world, 30, -163, 1);
                        } else {
                            CommonKit.setAttributeValue(control.document, control.chartIndex,
                                    327680, world, 30, -156, color.getRGB());
                            CommonKit.setAttributeValue(control.document, control.chartIndex,
                                    327680, world, 30, -163, 2);
                        }
                    }
                }
            }
        } else if (fillMode == 12) {
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            // Mode 12 reads with getAttribute rather than getAttributeState, and writes back with
            // setAttribute.
            int state = CommonKit.getAttribute(control.document, control.chartIndex, 393216, 27);
            int p;
            if (color == null) {
                p = attrTable.resolveValue(268435487, state, -155, 1);
            } else {
                p = attrTable.resolveValue(268435487,
                        attrTable.resolveValue(268435487, state, -151, color.getRGB()), -155, 2);
            }
            desc = "数据表格式";
            action = ChartActions.createEditAction(control);
            CommonKit.setAttribute(control.document, control.chartIndex, 393216, 27, p);
        } else if (fillMode == 7) {
            desc = "图表标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            // The title modes differ only in the index under 786432. That index is 0 here, 2 for
            // mode 8, 1 for 9, 9 for 34, 5 for 15, 6 for 16, 3 for 22, 4 for 23, 7 for 24 and 8
            // for 25. Each writes 19 with p.
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 0, 19, p);
        } else if (fillMode == 8) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 2, 19, p);
        } else if (fillMode == 9) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 1, 19, p);
        } else if (fillMode == 34) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 9, 19, p);
        } else if (fillMode == 15) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 5, 19, p);
        } else if (fillMode == 16) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 6, 19, p);
        } else if (fillMode == 22) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 3, 19, p);
        } else if (fillMode == 23) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 4, 19, p);
        } else if (fillMode == 24) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 7, 19, p);
        } else if (fillMode == 25) {
            desc = "坐标轴标题格式";
            action = ChartActions.createEditActionWith(control, false);

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 786432, 8, 19, p);
        } else if (fillMode == 6 || fillMode == 5 || fillMode == 20 || fillMode == 19 || fillMode == 33) {
            int type;
            // Modes 6, 5, 20, 19 and 33 map to types 0 to 4 in that order. The type selects which
            // entry under 131072 is read and then written with 70.
            if (fillMode == 6) {
                type = 0;
            } else if (fillMode == 5) {
                type = 1;
            } else if (fillMode == 20) {
                type = 2;
            } else if (fillMode == 19) {
                type = 3;
            } else {
                type = 4;
            }
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            int state = CommonKit.getAttributeState(control.document, control.chartIndex, 131072, type, 70);
            boolean b0 = false;
            // Only modes 6 and 20 check axes 0 and 1. A locked axis changes only the description,
            // not what is written.
            if (fillMode == 6) {
                ChartPreviewModel model = control.getChart().getAxis(0);
                if (model != null && model.isLocked()) {
                    b0 = true;
                }
            } else if (fillMode == 20) {
                ChartPreviewModel model = control.getChart().getAxis(1);
                if (model != null && model.isLocked()) {
                    b0 = true;
                }
            }
            if (b0) {
                desc = "分类标志格式";
            } else {
                desc = "坐标轴格式";
            }
            action = ChartActions.createEditAction(control);
            int p;
            if (color == null) {
                p = attrTable.resolveValue(268435487, state, -155, 1);
            } else {
                p = attrTable.resolveValue(268435487,
                        attrTable.resolveValue(268435487, state, -151, color.getRGB()), -155, 2);
            }
            CommonKit.setAttributeRange(control.document, control.chartIndex, 131072, type, 70, p);
        } else if (fillMode == 11 || fillMode == 10 || fillMode == 35) {
            int type;
            // Modes 10 and 35 both map to type 1, so they read and write the same entry.
            if (fillMode == 11) {
                type = 0;
            } else if (fillMode == 10) {
                type = 1;
            } else {
                type = 1;
            }

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            int state = CommonKit.getAttributeState(control.document, control.chartIndex, 131072, type, 71);
            desc = "网格线格式";
            action = ChartActions.createEditAction(control);
            int p;
            if (color == null) {
                p = attrTable.resolveValue(268435487, state, -155, 1);
            } else {
                p = attrTable.resolveValue(268435487,
                        attrTable.resolveValue(268435487, state, -151, color.getRGB()), -155, 2);
            }
            CommonKit.setAttributeRange(control.document, control.chartIndex, 131072, type, 71, p);
        } else if (fillMode == 31 || fillMode == 30 || fillMode == 36) {
            int type;
            // Modes 30 and 36 both map to type 1, so they read and write the same entry.
            if (fillMode == 31) {
                type = 0;
            } else if (fillMode == 30) {
                type = 1;
            } else {
                type = 1;
            }

            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            int state = CommonKit.getAttributeState(control.document, control.chartIndex, 131072, type, 82);
            desc = "网格线格式";
            action = ChartActions.createEditAction(control);
            int p;
            if (color == null) {
                p = attrTable.resolveValue(268435487, state, -155, 1);
            } else {
                p = attrTable.resolveValue(268435487,
                        attrTable.resolveValue(268435487, state, -151, color.getRGB()), -155, 2);
            }
            CommonKit.setAttributeRange(control.document, control.chartIndex, 131072, type, 82, p);
        } else if (fillMode == 21) {
            int handle = control.getHandleSize();
            // This gives the same key as in mode 14, because the lower half minus one is added
            // after the shifted part. For 0x00030005, world is 0x00020004.
            int world = ((handle >> 16) - 1 << 16) + (handle & 0xffff) - 1;
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            int state = CommonKit.getAttributeState(control.document, control.chartIndex, 851968, world, 76);
            desc = "趋势线格式";
            action = ChartActions.createEditAction(control);
            int p;
            if (color == null) {
                p = attrTable.resolveValue(268435487, state, -155, 1);
            } else {
                p = attrTable.resolveValue(268435487,
                        attrTable.resolveValue(268435487, state, -151, color.getRGB()), -155, 2);
            }
            CommonKit.setAttributeRange(control.document, control.chartIndex, 851968, world, 76, p);
        } else if (fillMode == 17) {
            int world = (control.getHandleSize() >> 16) - 1;
            desc = "数据标签格式";
            action = ChartActions.createEditActionWith(control, false);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 655360, world, 67, p);
            // After the series write, its level ids are passed to applyFlags with 69.
            applyFlags(control, ChartUtil.getIdsByLevel(control.document, control.chartIndex, world), 69);
        } else if (fillMode == 18) {
            int handle = control.getHandleSize();
            int world = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
            desc = "数据标签格式";
            action = ChartActions.createEditActionWith(control, false);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 327680, world, 69, p);
        } else if (fillMode == 26) {
            desc = "涨柱线格式";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            int handle = control.getHandleSize();
            // The handle is passed negated, as in mode 27. The two modes differ only in 63 and 64.
            CommonKit.setLineAttribute(control.document, control.chartIndex, 196608, -handle, 63, p);
        } else if (fillMode == 27) {
            desc = "跌柱线格式";
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            int handle = control.getHandleSize();
            CommonKit.setLineAttribute(control.document, control.chartIndex, 196608, -handle, 64, p);
        } else if (fillMode == 32) {
            desc = "数据标签格式";
            int handle = control.getHandleSize();
            int world = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
            action = ChartActions.createEditAction(control);
            AttrTable attrTable = control.document.getRuntime().getAttrTable();
            boolean single = CellAttributes3.resolvePaintOptions(attrTable, 268435479, table, null, false,
                    control.getChartPart(), 0, false, 0, control.getPartIndexes()) == null;
            int p = attrTable.resolveValue(268435479, table, -210, single ? 1 : 2);
            CommonKit.setAttributeRange(control.document, control.chartIndex, 851968, world, 68, p);
        }
        // If fillMode matched no branch, action and desc are still null here and are passed on as
        // they are.
        SpreadsheetView sheet = control.document.getRuntime().getSheetView();
        Object server = control.getParent();
        // An unlocked chart whose parent is an ObjectMediatorHub commits through ChartHelper.
        // Otherwise a drawing-layer chart goes through applyFormula, and anything else is recorded
        // on the application's undo manager. Exactly one of the three runs.
        if (server instanceof ObjectMediatorHub && !control.isLockedChart()) {
            ChartHelper.commitChartEdit(control.getSurface(),
                    control.getOwnerObject(),
                    action, desc);
        } else {
            if (control.isDrawingLayer()) {
                SheetFormulaUtil.applyFormula(control.getSurface(),
                        action,
                        desc,
                        sheet.getModel(),
                        sheet.getMode(),
                        true,
                        true, true);
            } else {
                app.getUndoManager().fireUndoableEditUpdate(action, desc);
            }
        }
        // Task panel 67 is rebuilt only when it is an ObjectTaskPane.
        ITaskPanel taskPane = control.getSurface().getTaskPanels().getPanel(67);
        if (taskPane != null && taskPane instanceof ObjectTaskPane) {
            ((ObjectTaskPane) taskPane).rebuildPanels();
        }
        // Attributes are finished and the control state is reset before any repaint. Every repaint
        // below therefore follows all the writes made in this call.
        CommonKit.finishAttributes(control.document, control.chartIndex, true);
        control.resetState3();
        control.repaint();
        ChartHelper.repaintCharts(control.getSurface(), sheet, false);
        control.document.getRuntime().refreshView();
    }
}
