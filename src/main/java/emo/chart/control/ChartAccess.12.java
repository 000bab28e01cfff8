package emo.chart.control;

import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.DoorObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.api.doc.control.DocumentController;
import app.api.doc.control.JalsaLioData;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import chart.render.BitFields;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.office.labels.ChartDialogLabels;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Applies font and color format edits from the chart dialogs to whichever chart element is
 * selected, and records them as one undoable edit.
 */
public class ChartAccess implements DocumentController {
    private static Rectangle cachedBounds;
    private static CellFormat cachedHelper;

    /**
     * Branches on the selected object's type. Each branch reads a style copy, changes it and
     * stores the resulting record index back under key 10. A lookup result of -1 means the element
     * has no style of its own, so the branch falls back to another style or creates a default one.
     */
    public static void applyFormat(ChartControl obj, String fontName, float fontSize, boolean apply, int value, Color color, int editMode) {
        String editName = null;
        // The edit is created before any style is touched and is registered only after every write
        // below, so one undo step covers the whole change.
        ChartEditAction edit = ChartActions.createEdit(obj, false);
        int objType = obj.getObjectType();
        // The shared static helper is bound to this book's attribute table on every call, before
        // any style is read.
        cachedHelper.setModel(obj.book.getModel().getAttrTable());
        if (objType == 0) {
            editName = ChartDialogLabels.chartFormatLabels[0];
            // A missing style (-1) gets a default created at scale 1.0 so there is always
            // something to copy.
            int styleIndex = CommonKit.getStyleIndex(obj.book, obj.sheet, 196608, 10);
            if (styleIndex == -1) {
                styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
            }
            AttrTable attr = obj.book.getModel().getAttrTable();
            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
            // The change goes into a copy read from the table. The record index found for the
            // changed copy replaces the old index instead of the record being edited in place.
            int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
            CommonKit.setStyleIndex(obj.book, obj.sheet, 196608, 10, recordIndex);
            // The door object is released with the new record index only in this chart-area
            // branch, and only after the index has been stored.
            releaseDoorObject(obj, recordIndex);
            // Series are restyled along with the chart area only when the chart kind is 3.
            if (obj.getChartKind() == 3) {
                int[] seriesIds = ChartUtil.getSeriesIds(obj.book, obj.sheet);
                if (seriesIds != null) {
                    for (int index = 0; index < seriesIds.length; index++) {
                        AttrTable seriesAttr = obj.book.getModel().getAttrTable();
                        int seriesStyle = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 655360, seriesIds[index], 10);
                        int elementKind = 17;
                        if (seriesStyle == -1) {
                            int chartStyle = CommonKit.getChartStyle(obj.book, obj.sheet);
                            // series without a style of their own are skipped for these chart styles
                            if (chartStyle == 234 || chartStyle == 259 || chartStyle == 263 || chartStyle == 284) {
                                continue;
                            }
                            int baseStyle;
                            // A positive chart style supplies line and fill bits for element kind
                            // 17. Otherwise the book default is the base.
                            if (chartStyle > 0) {
                                baseStyle = CommonKit.findColorStyle(obj.book, BitFields.lineColor(chartStyle, elementKind), BitFields.lineWeight(chartStyle, elementKind), BitFields.fillColor(chartStyle, elementKind),
                                        BitFields.lineDash(chartStyle, elementKind));
                            } else {
                                baseStyle = CommonKit.getDefaultStyle(obj.book);
                            }
                            // Scale mode 0 always uses a factor of 1.0. Any other mode scales the
                            // base style by the chart's own scale.
                            if (obj.getScaleMode() == 0) {
                                seriesStyle = scaledStyleIndex(obj, 1.0, baseStyle, elementKind);
                            } else {
                                seriesStyle = scaledStyleIndex(obj, obj.getScale() * 1.0F, baseStyle, elementKind);
                            }
                        }
                        AttributeSet2 seriesAttrs = readStyleCopy(seriesStyle, seriesAttr);
                        applyStyleChange(obj.getContext(), seriesAttrs, fontName, fontSize, apply, value, color, editMode);
                        int seriesRecord = findRecordIndex(seriesAttrs, seriesAttr, obj.book.getId());
                        CommonKit.setItemStyleIndex(obj.book, obj.sheet, 655360, seriesIds[index], 10, seriesRecord);
                    }
                }
            }
            // The chart title is restyled only when it exists and is visible. It uses element kind
            // 7 for its base style in the same way the series use 17.
            if (obj.getTitle() != null && obj.getTitle().isVisible()) {
                AttrTable titleAttr = obj.book.getModel().getAttrTable();
                int titleStyle = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 786432, 0, 10);
                int titleType = objType;
                int elementKind = 7;
                if (titleStyle == -1) {
                    int chartStyle = CommonKit.getChartStyle(obj.book, obj.sheet);
                    int baseStyle;
                    if (chartStyle > 0) {
                        baseStyle = CommonKit.findColorStyle(obj.book, BitFields.lineColor(chartStyle, elementKind), BitFields.lineWeight(chartStyle, elementKind), BitFields.fillColor(chartStyle, elementKind), BitFields.lineDash(chartStyle, elementKind));
                    } else {
                        baseStyle = CommonKit.getDefaultStyle(obj.book);
                    }
                    if (obj.getScaleMode() == 0) {
                        titleStyle = scaledStyleIndex(obj, 1.0, baseStyle, elementKind);
                    } else {
                        titleStyle = scaledStyleIndex(obj, obj.getScale() * 1.0F, baseStyle, elementKind);
                    }
                }
                AttributeSet2 titleAttrs = readStyleCopy(titleStyle, titleAttr);
                applyStyleChange(obj.getContext(), titleAttrs, fontName, fontSize, apply, value, color, editMode);
                int titleRecord = findRecordIndex(titleAttrs, titleAttr, obj.book.getId());
                CommonKit.setItemStyleIndex(obj.book, obj.sheet, 786432, 0, 10, titleRecord);
            }
        } else if (objType == 2) {
            editName = ChartDialogLabels.chartFormatLabels[4];
            int styleIndex = CommonKit.getStyleIndex(obj.book, obj.sheet, 458752, 10);
            if (styleIndex == -1) {
                styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
            }
            AttrTable attr = obj.book.getModel().getAttrTable();
            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
            int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
            CommonKit.setStyleIndex(obj.book, obj.sheet, 458752, 10, recordIndex);
            int[] entryIds = ChartUtil.getLegendEntryIds(obj.book, obj.sheet);
            if (entryIds != null) {
                for (int index = 0; index < entryIds.length; index++) {
                    // Entry styles are read straight from their stored index, without a default
                    // fallback, and each is rewritten under its own id.
                    AttributeSet2 entryAttrs = readStyleCopy(CommonKit.getItemStyleIndex(obj.book, obj.sheet, 524288, entryIds[index], 10), attr);
                    applyStyleChange(obj.getContext(), entryAttrs, fontName, fontSize, apply, value, color, editMode);
                    int entryRecord = findRecordIndex(entryAttrs, attr, obj.book.getId());
                    CommonKit.setItemStyleIndex(obj.book, obj.sheet, 524288, entryIds[index], 10, entryRecord);
                }
            }
        } else if (objType == 3) {
            int entryId = obj.getSelectedIndex();
            editName = "图例项格式";
            int entryStyle = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 524288, entryId, 10);
            // An entry without its own style starts from the legend's style. The result is still
            // written to the entry, so the legend itself stays unchanged.
            int styleIndex = entryStyle == -1 ? CommonKit.getStyleIndex(obj.book, obj.sheet, 458752, 10) : entryStyle;
            if (styleIndex == -1) {
                styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
            }
            AttrTable attr = obj.book.getModel().getAttrTable();
            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
            int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
            CommonKit.setItemStyleIndex(obj.book, obj.sheet, 524288, entryId, 10, recordIndex);
        } else if (objType != 6 && objType != 5 && objType != 20 && objType != 19 && objType != 33) {
            if (objType == 12) {
                editName = "数据表格式";
                int styleIndex = CommonKit.getStyleIndex(obj.book, obj.sheet, 393216, 10);
                if (styleIndex == -1) {
                    styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
                }
                AttrTable attr = obj.book.getModel().getAttrTable();
                AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
                CommonKit.setStyleIndex(obj.book, obj.sheet, 393216, 10, recordIndex);
            } else if (objType != 7 && objType != 9 && objType != 8 && objType != 15 && objType != 16 && objType != 24 && objType != 25 && objType != 22
                    && objType != 23 && objType != 34) {
                if (objType == 32) {
                    editName = "数据标签格式";
                    int selection = obj.getSelectedIndex();
                    // The selection packs two 1-based values, one in the high 16 bits and one in
                    // the low 16 bits. Shift binds looser than minus, so this is ((high - 1) <<
                    // 16) + (low - 1). For example, selection 0x00020003 gives (1 << 16) + 2 =
                    // 65538.
                    int labelId = ((selection >> 16) - 1 << 16) + ((selection & 0xffff) - 1);
                    // Modes 6 and 7 only write attribute 26 (-259 or -258) and restyle a matching
                    // door object. They never touch the style table.
                    if (editMode == 6) {
                        CommonKit.setItemAttr(obj.book, obj.sheet, 851968, labelId, 26, -259, value);
                        DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 851968, labelId);
                        // Only a door object of type 3670016 is cast to JalsaLioData and restyled
                        // directly. Modes 6 and 7 pass 1 and 2 to applyStyleOp, and every other
                        // mode passes 0.
                        if (door != null && door.getDoorsObjectType() == 3670016) {
                            AttributeSet2 attrs = new AttributeSet2();
                            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                            EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 1);
                        }
                    } else if (editMode == 7) {
                        CommonKit.setItemAttr(obj.book, obj.sheet, 851968, labelId, 26, -258, value);
                        DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 851968, labelId);
                        if (door != null && door.getDoorsObjectType() == 3670016) {
                            AttributeSet2 attrs = new AttributeSet2();
                            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                            EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 2);
                        }
                    } else {
                        DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 851968, labelId);
                        if (door != null && door.getDoorsObjectType() == 3670016) {
                            AttributeSet2 attrs = new AttributeSet2();
                            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                            EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 0);
                        } else {
                            int styleIndex = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 851968, labelId, 10);
                            if (styleIndex == -1) {
                                styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
                            }
                            AttrTable attr = obj.book.getModel().getAttrTable();
                            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                            int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
                            // The object is reset with the new record before the index is stored,
                            // keeping the same order as the title branch.
                            resetObject(obj, 851968, recordIndex, labelId);
                            CommonKit.setItemStyleIndex(obj.book, obj.sheet, 851968, labelId, 10, recordIndex);
                        }
                    }
                } else if (objType == 17 || objType == 18) {
                    editName = "数据标签格式";
                    int selection = obj.getSelectedIndex();
                    if (editMode == 6) {
                        if (objType == 17) {
                            CommonKit.setItemAttr(obj.book, obj.sheet, 655360, (selection >> 16) - 1, 26, -259, value);
                            applyItemFlags(obj, true);
                        } else {
                            int seriesPart = (selection >> 16) - 1 << 16;
                            int pointPart = (selection & 0xffff) - 1;
                            CommonKit.setItemAttr(obj.book, obj.sheet, 327680, seriesPart + pointPart, 26, -259, value);
                            DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 327680, seriesPart + pointPart);
                            if (door != null && door.getDoorsObjectType() == 3670016) {
                                AttributeSet2 attrs = new AttributeSet2();
                                applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                                EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 1);
                            }
                        }
                    } else if (editMode == 7) {
                        if (objType == 17) {
                            CommonKit.setItemAttr(obj.book, obj.sheet, 655360, (selection >> 16) - 1, 26, -258, value);
                            applyItemFlags(obj, false);
                        } else {
                            int seriesPart = (selection >> 16) - 1 << 16;
                            int pointPart = (selection & 0xffff) - 1;
                            CommonKit.setItemAttr(obj.book, obj.sheet, 327680, seriesPart + pointPart, 26, -258, value);
                            DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 327680, seriesPart + pointPart);
                            if (door != null && door.getDoorsObjectType() == 3670016) {
                                AttributeSet2 attrs = new AttributeSet2();
                                applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                                EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 2);
                            }
                        }
                    } else if (objType == 17) {
                        int seriesIndex = (selection >> 16) - 1;
                        int styleIndex = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 655360, seriesIndex, 10);
                        if (styleIndex == -1) {
                            styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
                        }
                        AttrTable attr = obj.book.getModel().getAttrTable();
                        AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                        applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                        int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
                        CommonKit.setItemStyleIndex(obj.book, obj.sheet, 655360, seriesIndex, 10, recordIndex);
                        // Uses the same 0-based series index that the series style was just stored
                        // under.
                        int[] pointIds = ChartUtil.getPointIds(obj.book, obj.sheet, (selection >> 16) - 1);
                        if (pointIds != null) {
                            int length = pointIds.length;
                            for (int index = 0; index < length; index++) {
                                DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 327680, pointIds[index]);
                                if (door != null && door.getDoorsObjectType() == 3670016) {
                                    AttributeSet2 pointAttrs = new AttributeSet2();
                                    applyStyleChange(obj.getContext(), pointAttrs, fontName, fontSize, apply, value, color, editMode);
                                    EditorHelper.applyStyleOp((JalsaLioData) door, pointAttrs, 0);
                                } else {
                                    resetPointObject(obj, pointIds[index]);
                                    // Writes -1 under key 10, which is the value the style lookups
                                    // in this method treat as having no own style.
                                    ChartUtil.setItemValue(obj.book, obj.sheet, 327680, pointIds[index], -1, 10, true);
                                }
                            }
                        }
                    } else {
                        int pointId = ((selection >> 16) - 1 << 16) + ((selection & 0xffff) - 1);
                        DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 327680, pointId);
                        if (door != null && door.getDoorsObjectType() == 3670016) {
                            AttributeSet2 attrs = new AttributeSet2();
                            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                            EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 0);
                        } else {
                            int styleIndex = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 327680, pointId, 10);
                            if (styleIndex == -1) {
                                // If the point has no style of its own, it inherits the series
                                // style. pointId >> 16 is the 0-based series index packed above.
                                styleIndex = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 655360, pointId >> 16, 10);
                            }
                            if (styleIndex == -1) {
                                styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
                            }
                            AttrTable attr = obj.book.getModel().getAttrTable();
                            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                            int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
                            CommonKit.setItemStyleIndex(obj.book, obj.sheet, 327680, pointId, 10, recordIndex);
                        }
                    }
                }
            } else {
                int titleKind;
                if (objType == 7) {
                    editName = "图表标题格式";
                    titleKind = 0;
                } else if (objType == 9) {
                    editName = "坐标轴标题格式";
                    titleKind = 1;
                } else if (objType == 8) {
                    editName = "坐标轴标题格式";
                    titleKind = 2;
                } else if (objType == 15) {
                    editName = "坐标轴标题格式";
                    titleKind = 5;
                } else if (objType == 16) {
                    editName = "坐标轴标题格式";
                    titleKind = 6;
                } else if (objType == 24) {
                    editName = "坐标轴标题格式";
                    titleKind = 7;
                } else if (objType == 25) {
                    editName = "坐标轴标题格式";
                    titleKind = 8;
                } else if (objType == 22) {
                    editName = "坐标轴标题格式";
                    titleKind = 3;
                } else if (objType == 34) {
                    editName = "坐标轴标题格式";
                    titleKind = 9;
                } else {
                    // Only type 23 reaches this default.
                    editName = "坐标轴标题格式";
                    titleKind = 4;
                }
                if (editMode == 6) {
                    CommonKit.setItemAttr(obj.book, obj.sheet, 786432, titleKind, 26, -259, value);
                    DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 786432, titleKind);
                    if (door != null && door.getDoorsObjectType() == 3670016) {
                        AttributeSet2 attrs = new AttributeSet2();
                        applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                        EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 1);
                    }
                } else if (editMode == 7) {
                    CommonKit.setItemAttr(obj.book, obj.sheet, 786432, titleKind, 26, -258, value);
                    DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 786432, titleKind);
                    if (door != null && door.getDoorsObjectType() == 3670016) {
                        AttributeSet2 attrs = new AttributeSet2();
                        applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                        EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 2);
                    }
                } else {
                    DoorObject door = ChartUtil.getItemObject(obj.book, obj.sheet, 786432, titleKind);
                    if (door != null && door.getDoorsObjectType() == 3670016) {
                        AttributeSet2 attrs = new AttributeSet2();
                        applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                        EditorHelper.applyStyleOp((JalsaLioData) door, attrs, 0);
                    } else {
                        int styleIndex = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 786432, titleKind, 10);
                        if (styleIndex == -1) {
                            styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
                        }
                        AttrTable attr = obj.book.getModel().getAttrTable();
                        AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
                        applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
                        int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
                        resetObject(obj, 786432, recordIndex, titleKind);
                        CommonKit.setItemStyleIndex(obj.book, obj.sheet, 786432, titleKind, 10, recordIndex);
                    }
                }
            }
        } else {
            // Type 19 is the only type that reaches the final default index 3.
            int axisIndex;
            if (objType == 6) {
                axisIndex = 0;
            } else if (objType == 5) {
                axisIndex = 1;
            } else if (objType == 20) {
                axisIndex = 2;
            } else if (objType == 33) {
                axisIndex = 4;
            } else {
                axisIndex = 3;
            }
            boolean isCategory = false;
            // Only types 6 and 20 can be category axes. Each checks its own preview model (0 or
            // 1), and a null model counts as not a category axis.
            if (objType == 6) {
                ChartPreviewModel preview = obj.getChart().getPreviewModel(0);
                if (preview != null && preview.isCategory()) {
                    isCategory = true;
                }
            } else if (objType == 20) {
                ChartPreviewModel preview = obj.getChart().getPreviewModel(1);
                if (preview != null && preview.isCategory()) {
                    isCategory = true;
                }
            }
            if (isCategory) {
                editName = "分类标志格式";
            } else {
                editName = "坐标轴格式";
            }
            int styleIndex = CommonKit.getItemStyleIndex(obj.book, obj.sheet, 131072, axisIndex, 10);
            if (styleIndex == -1) {
                styleIndex = obj.createDefaultStyle(true, 1.0F, true, objType);
            }
            AttrTable attr = obj.book.getModel().getAttrTable();
            AttributeSet2 attrs = readStyleCopy(styleIndex, attr);
            applyStyleChange(obj.getContext(), attrs, fontName, fontSize, apply, value, color, editMode);
            int recordIndex = findRecordIndex(attrs, attr, obj.book.getId());
            CommonKit.setItemStyleIndex(obj.book, obj.sheet, 131072, axisIndex, 10, recordIndex);
        }
        SpreadsheetView view = obj.book.getModel().getView();
        // The edit is registered through exactly one path: the mediator hub for an attached chart,
        // the sheet formula path for a chart in a sheet, or plain undo support otherwise.
        if (obj.getParent() instanceof ObjectMediatorHub && !obj.isDetached()) {
            ChartHelper.addEditAction(obj.getContext(), obj.getEditTarget(), edit, editName);
        } else if (obj.isInSheet()) {
            SheetFormulaUtil.applyFormula(obj.getContext(), edit, editName, view.getCurrentSheet(), view.getCurrentCell(), true, true, true);
        } else {
            obj.getContext().getUndoSupport().fireUndoableEditUpdate(edit, editName);
        }
        // The book is marked changed and the chart cache is cleared before relayout, so layout and
        // repaint use the new styles.
        CommonKit.setChanged(obj.book, obj.sheet, true);
        obj.clearCache();
        obj.setModified(true);
        obj.relayout();
        obj.repaint();
        ChartHelper.repaintCharts(obj.getContext(), view, false);
        // The model change is fired last, after all redraws have been requested.
        obj.book.getModel().fireChanged();
    }
}
