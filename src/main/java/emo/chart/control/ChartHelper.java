package emo.chart.control;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.attr.AdjustAttr;
import app.attr.RankAttr;
import app.attr.SeriesRefAttr;
import app.attrs.TextLeaf;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.dalsavia.AppState;
import app.doors.model.ClipUtils;
import app.doors.model.NamedEntry;
import app.doors.model.ObjectLink;
import app.doors.model.PasteTextItem;
import app.doors.model.ViewHandle;
import app.filedialog.FileFilter;
import app.office.labels.ChartDialogLabels;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;
import doc.edit.EditController;
import doc.edit.ShapeEditor;
import sheet.edit.ActionList;
import sheet.edit.UndoManager2;

import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;

import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * 图表帮助类。
 *
 */
public class ChartHelper {

    /**
     * 返回一个图表合适的放大率。
     *
     * @param rect 矩形
     * @param handler 总调度
     * @return 放大率
     */
    public static float getRectScale(Rectangle rect, ObjectMediatorHub handler, boolean isScaleWithThumb) {
        // This delegates to ChartUtils. isScaleWithThumb is passed through unchanged.
        return ChartUtils.computeChartBounds(rect, handler, isScaleWithThumb);
    }

    /**
     * 创建一个图表对象。传入工作簿文档类和定义字符串。
     */
    public static ISolidObject createSolidObject(Document2 doc, String[] argv) {
        return ChartUtils.createChartObject(doc, argv);
    }

    /**
     * 更新图表状态 <br/>
     *
     * @param m MainControl对象
     */
    public static void refreshCharts(AppContext2 m) {
        repaintCharts(m, null, false);
    }

    /**
     * 更新图表状态
     *
     * @param mainControl MainControl对象
     * @param activeSheet 活动表
     * @param flag 是否同时显示控制点
     */
    public static void repaintCharts(AppContext2 mainControl,
                                     SpreadsheetView activeSheet, boolean flag) {
        // A null context makes this a no-op.
        if (mainControl == null) {
            return;
        }
        // Shape controllers are resynchronised only when there is more than one chart and the
        // active sheet model is flagged Bi.
        if (activeSheet != null && mainControl.getChartList() != null
                && mainControl.getChartList().size() > 1) {
            SheetModel2 appSheet = activeSheet.getActiveSheet();
            if (appSheet != null && appSheet.isFlagBi()) {
                CallbackHandler[] callbacks = mainControl.getCallbackRegistry().findHandlers(null, 0);
                if (callbacks != null) {
                    for (int i = 0; i < callbacks.length; i++) {
                        ObjectMediatorHub handle = (ObjectMediatorHub) callbacks[i].queryValue(3, null);
                        // The handle whose dispatch(24) id equals the sheet id is the one that
                        // gets the sheet's mode and data object selected.
                        if (((Integer) handle.invoke(24, null)) == appSheet.getIndex()) {
                            ShapeEditor controller = (ShapeEditor) handle.invoke(20, null);
                            if (controller != null) {
                                controller.setFillModeValue(appSheet.getEditController().getMode());
                                controller.selectShape(appSheet.getDataObject());
                                // Handles are shown only when flag is set. Snapping and guides are
                                // always turned on.
                                if (flag) {
                                    controller.setShowHandles(true);
                                }
                                controller.setSnapping(true);
                                controller.setShowGuides(true);
                            }
                            ((JComponent) handle).revalidate();
                        }
                    }
                }
            }
        }
        // Every registered action item with a non-negative slot is repainted, whether or not a
        // sheet was given.
        ActionInfo[] timers = mainControl.getWindowManager().windows;
        if (timers != null) {
            int count = timers.length;
            for (int i = 0; i < count; i++) {
                if (timers[i] != null && timers[i].slot >= 0) {
                    timers[i].repaint();
                }
            }
        }
    }

    /**
     * 决断要使用哪种提交图表编辑状态的方式提交图表，并提交图表编辑状态。
     */
    public static void applyChartEdit(ChartControl chartChart, ActionList action, String message) {
        ((ChartEditAction) action).setSavedPosition(chartChart.getFillMode(), chartChart.getHandleSize());
        // The commit path is chosen here. Chart selection kind goes first, then the drawing layer
        // through the sheet formula, and otherwise the shape mediator's undo event.
        if (ChartUtils.isChartSelectionKind()) {
            ChartHelper.commitChartEdit(chartChart.getSurface(), chartChart.getOwnerObject(),
                    action, message);
        } else if (chartChart.isDrawingLayer()) {
            SpreadsheetView sheet = chartChart.document.getBinder().getActiveSheet();
            SheetFormulaUtil.applyFormula(chartChart.getSurface(), action, message, sheet.getFormulaText(),
                    sheet.getSelectedIndices(), true, true, true);
        } else {
            chartChart.getSurface().getShapeMediator().fireUndoableEditUpdate(action, "阴影效果");
        }
    }

    /**
     * 提交图表编辑状态。
     */
    public static void commitChartEdit(AppContext2 mainControl, UndoManager2 undo, ActionList action,
                                       String message) {
        // Without an undo manager nothing is named, added or flushed.
        if (undo == null) {
            return;
        }
        action.setName(message);
        undo.add(action);
        mainControl.getUndoHelper().flush();
    }

    /**
     * 得到关联的图表区域<br>
     * 确定与此图表链接的图表数据区（即链接来源）。
     *
     * @param chart 图表对象（ISolidObject）
     * @return 关联的图表区域编辑控制接口
     */
    public static EditController getLinkedChartData(ISolidObject chart) {
        if (chart == null || !chart.isLinkChartType() || chart.getCellObjectSheet() == null) {
            return null;
        }
        // Only links stored at row 79 are resolved. Any other link row yields null.
        if (chart.getLinkRow() == 79) {
            Object daoju = chart.getCellObjectSheet().getCellObject(79,
                    chart.getLinkCol());
            // The cell object must be an ObjectLink. Its display name is read through NamedEntry
            // and must match a sheet in the same workbook.
            if (!(daoju instanceof ObjectLink)) {
                return null;
            }
            String name = ((NamedEntry) daoju).getDisplayName();
            Document2 linkedDoc = chart.getCellObjectSheet().getSheets().getWorkbook().getSheetMap().getSheetByName(name);
            if (linkedDoc == null) {
                return null;
            }
            ViewHandle vp = linkedDoc.getLinker().resolveLink((ObjectLink) daoju, false);
            // A PasteTextItem resolves to a shape's edit controller. Any other view with state 0
            // resolves to a Bi-flagged sheet's edit controller.
            if (vp instanceof PasteTextItem) {
                PasteTextItem latoc = (PasteTextItem) vp;
                ISolidObject object = ClipUtils.findShapeByLink(latoc.getDisplayName(), latoc.getPageNo(), latoc.getRowIndex(), linkedDoc.getActiveSheet());
                if (object != null && object.getDataByPointer() instanceof EditController) {
                    return (EditController) object.getDataByPointer();
                }
            } else if (vp != null && vp.getState() == 0) {
                final Document2 doc0 = linkedDoc.getActiveSheet().getSheetMap().getSheetByName(vp.getDisplayName());
                if (doc0 != null) {
                    SheetModel2 appSheet = doc0.getSheetEntry(vp.getPageNo());
                    if (appSheet != null && appSheet.isFlagBi()) {
                        return appSheet.getEditController();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 保存图表模板
     */
    public static void saveChartTemplateDefault(AppContext2 mainControl) {
        saveChartTemplate(mainControl, null);
    }

    /**
     * 保存图表模板
     *
     * @param s           如果为null时，为用户另存为保存对话框。反之，直接保存到此指定位置
     */
    public static void saveChartTemplate(AppContext2 mainControl, String s) {
        if (mainControl.getShapeMediator() != null) {
            ChartControl activeChart = ChartAccess.getChartView(mainControl);
            if (activeChart == null) {
                return;
            }
            // The template is built in a new, separate workbook document from a copy of row 1, so
            // the open document is not altered.
            WorkbookDocument doc = new WorkbookDocument(mainControl, "", 1);
            DoorData newDa0 = doc.getActiveSheet().getRow(1).copy();
            int ii = DoorsUtil.copyRow(activeChart.document, activeChart.chartIndex, newDa0, 250, 134217728);
            ChartUtil.applyTypedAction(newDa0, ii, 196608, -1, -1, 16208, false);
            ChartUtil.applyTypedAction(newDa0, ii, 196608, -1, -1, 16210, false);
            CommonKit.clearAttribute(newDa0, ii, 196608, 16198, -1);
            CommonKit.clearAttribute(newDa0, ii, 196608, 16197, -1);
            // Integer.MAX_VALUE is the not-found result of these lookups. The attribute is reset
            // only when it exists.
            if (CommonKit.getStyleValueWithOption(newDa0, ii, 196608, 32703, false) != Integer.MAX_VALUE) {
                ChartUtil.applyTypedAction(newDa0, ii, 196608, -1, -1, 32703, false);
            }
            int e = CommonKit.findGroupIndex(newDa0, ii, 786432);
            if (e != Integer.MAX_VALUE) {
                Object[] lli = newDa0.getRow(e);
                if (lli != null && lli.length != 0) {
                    int count = lli.length;
                    for (int i = 0; i < count; i++) {
                        if (lli[i] == null) {
                            continue;
                        }
                        // Default labels are skipped. All other labels under 786432 get the first
                        // titleAxisLabels text.
                        if (isDefaultLabel(newDa0, ii, (RankAttr) lli[i])) {
                            continue;
                        }
                        app.chart.data.BinderImpl.updateText(newDa0, ii, 786432,
                                ((RankAttr) lli[i]).getValue(), ChartDialogLabels.titleAxisLabels[0].concat("\n"),
                                CommonKit.read(newDa0, ii,
                                        786432, ((RankAttr) lli[i]).getValue(), 10));
                    }
                }
            }
            int[] ii0 = ChartUtil.getItemIds(newDa0, ii);
            int[] e0;
            if (ii0 != null && ii0.length != 0) {
                for (int i = 0, count = ii0.length; i < count; i++) {
                    // Each series label that exists gets the text "添加文本" with the default
                    // attribute, followed by a fixed set of flags.
                    if (CommonKit.getItemAttr(newDa0, ii, 327680, ii0[i],
                            32765, false) != Integer.MAX_VALUE) {
                        app.chart.data.BinderImpl.updateText(newDa0, ii, 327680,
                                ii0[i], "添加文本".concat("\n"), CommonKit.getDefaultAttr(newDa0));
                        ChartUtil.applyTypedAction(newDa0, ii, 327680, ii0[i], -1, -176, true);
                        ChartUtil.applyTypedAction(newDa0, ii, 327680, ii0[i], -1, 10, true);
                        ChartUtil.applyTypedAction(newDa0, ii, 327680, ii0[i], -1, 69, true);
                        ChartUtil.applyTypedAction(newDa0, ii, 327680, ii0[i], -1, 75, true);
                        ChartUtil.applyTypedAction(newDa0, ii, 327680, ii0[i], -1, 26, true);
                        ChartUtil.applyTypedAction(newDa0, ii, 327680, ii0[i], -1, 25, true);
                        ChartUtil.applyTypedAction(newDa0, ii, 327680, ii0[i], -1, -173, true);
                    }
                }
            }
            e0 = ChartUtil.getLabelIndices(newDa0, ii);
            if (e0 != null && e0.length != 0) {
                for (int i = 0, count = e0.length; i < count; i++) {
                    if (CommonKit.getItemAttr(newDa0, ii, 851968, e0[i],
                            32763, false) != Integer.MAX_VALUE) {
                        app.chart.data.BinderImpl.updateText(newDa0, ii, 851968,
                                e0[i], "显示公式".concat("\n"), CommonKit.getDefaultAttr(newDa0));
                        ChartUtil.applyTypedAction(newDa0, ii, 851968, e0[i], -1, 128, true);
                        ChartUtil.applyTypedAction(newDa0, ii, 851968, e0[i], -1, 10, true);
                        ChartUtil.applyTypedAction(newDa0, ii, 851968, e0[i], -1, -164, true);
                        // The value at -172 is read, passed through adjustValue with true and 3,
                        // and written back.
                        CommonKit.setSubValue(newDa0, ii, 851968,
                                e0[i], -172, CommonKit.setBit(CommonKit.read(newDa0, ii, 851968, e0[i], -172), true, 3));
                    }
                }

            }
            File dir;
            String filePath;
            // A null path opens a save dialog starting in the template directory. Cancelling
            // returns without saving.
            if (s == null) {
                filePath = ChartUtil.getTemplateDir();
                dir = new File(filePath);
                dir.mkdirs();
                File fi0 = null;
                int os = UIConstants.OS;
                // On OS 1 the platform file dialog is used, and only its first chosen file is
                // kept.
                if (UIConstants.OS == 1) {
                    File[] files = FileDialogs.showFileDialog(null,
                            mainControl, 1, false,
                            "另存为图表模板",
                            new String[]{"*.ect", "Acme图表模板文件"}, null, true);
                    if (files != null && files.length > 0) {
                        fi0 = files[0];
                    }
                } else {
                    FileSaveDialog obj = new FileSaveDialog(mainControl, mainControl.getWindowTitle(), "");
                    obj.setDialogTitle("另存为图表模板");
                    obj.setPathFromFile(filePath);
                    FileFilter cft = new FileFilter("ect", "Acme图表模板文件");
                    obj.addFilter(cft);
                    obj.selectFilter(cft);
                    obj.disableNavButtons();
                    obj.show();
                    fi0 = obj.getSelectedFile();
                    obj.releaseResources();
                }
                if (fi0 == null) {
                    return;
                }
                filePath = fi0.getAbsolutePath();
            } else {
                filePath = s;
            }
            // The template is written to the chosen path and the temporary document is then
            // disposed.
            AppState.saveToPath(doc, filePath);
            doc.dispose2();
        }
    }

    /** The key of a series record that holds which of its references (16236 to 16239) are set, one bit each. */
    private static final int REF_FLAGS = 16240;

    /**
     * The bits of the series record that say which of its references are set: bit 0 for 16236,
     * bit 1 for 16237, bit 2 for 16238 and bit 3 for 16239; 0 where the record holds none.
     */
    public static int getFlags(AdjustAttr series) {
        int flags = DoorsUtil.findKey(series.getOrder(), REF_FLAGS);
        return flags == Integer.MAX_VALUE ? 0 : flags;
    }

    /** Stores the bits that say which references of the series record are set. */
    public static void setFlags(AdjustAttr series, int flags) {
        series.setAttributes(DoorsUtil.setIntAttr(series.getOrder(), REF_FLAGS, flags));
    }

    /**
     * The sheet reference of the series record under key (16236 to 16239), read from the chart's
     * reference row (the row that attribute 16210 of the chart at index names); null where the
     * record's flags do not mark that reference, or the record or the row does not hold it.
     */
    public static SeriesRefAttr getRefAttr(AdjustAttr series, int key, DoorData doc, int index) {
        if (series == null || doc == null) {
            return null;
        }
        int flags = DoorsUtil.findKey(series.getOrder(), REF_FLAGS);
        if (flags == Integer.MAX_VALUE || (flags >> (key - 16236) & 1) == 0) {
            return null;
        }
        int column = DoorsUtil.findKey(series.getOrder(), key);
        int row = CommonKit.read(doc, index, 196608, 16210);
        if (column == Integer.MAX_VALUE || row == Integer.MAX_VALUE) {
            return null;
        }
        Object[] refs = doc.getRow(row);
        if (refs == null || column < 0 || column >= refs.length || !(refs[column] instanceof SeriesRefAttr)) {
            return null;
        }
        return (SeriesRefAttr) refs[column];
    }

    /**
     * Sets the sheet reference of the series record under key (16236 to 16239). The reference goes
     * into a new entry of the chart's reference row (made when the chart has none), so a reference
     * that other series share stays as it is, and the record keeps that entry's column under key.
     * A null reference takes the key off the record. The record's flags are the caller's to set.
     */
    public static void setRefAttr(AdjustAttr series, int key, DoorData doc, int index, SeriesRefAttr ref) {
        if (ref == null) {
            series.setAttributes(DoorsUtil.removeAttr(series.getOrder(), key));
            return;
        }
        int row = CommonKit.read(doc, index, 196608, 16210);
        int column;
        if (row == Integer.MAX_VALUE) {
            row = doc.appendRow(new Object[] { ref });
            CommonKit.setAttribute(doc, index, 196608, 16210, row);
            column = 0;
        } else {
            column = doc.addObject(row, ref);
        }
        series.setAttributes(DoorsUtil.setIntAttr(series.getOrder(), key, column));
    }

    /** The key of a series record that holds its name text, an object of the document's attribute table. */
    private static final int SERIES_NAME = 32758;

    /** The key of a series record that holds its category texts. */
    private static final int SERIES_TEXTS = 32759;

    /**
     * Sets the name text of the series record: the text goes into the attribute table of doc and
     * the record keeps its index under 32758, where DoorsUtil.getObjectAttr reads it. A null text
     * takes the name off the record.
     */
    public static void setSeriesName(DoorData doc, AdjustAttr series, String text) {
        setObject(doc, series, SERIES_NAME, text);
    }

    /** The name text stored with the series record; null where it holds none. */
    public static String getName(DoorData doc, AdjustAttr series) {
        return (String) DoorsUtil.getObjectAttr(series.getOrder(), SERIES_NAME, doc);
    }

    /** The category texts stored with the series record; null where it holds none. */
    public static String[] getTexts(DoorData doc, AdjustAttr series) {
        return (String[]) DoorsUtil.getObjectAttr(series.getOrder(), SERIES_TEXTS, doc);
    }

    /**
     * Stores the category texts with the series record under 32759, where getTexts reads them;
     * null takes them off the record.
     */
    public static void setDefaultStringArray(DoorData doc, AdjustAttr series, String[] texts) {
        setObject(doc, series, SERIES_TEXTS, texts);
    }

    /**
     * The numbers stored with the series record under key (32760 the values, 32761 the bubble
     * sizes or error amounts); null where it holds none.
     */
    public static double[] getValues(DoorData doc, AdjustAttr series, int key) {
        return (double[]) DoorsUtil.getObjectAttr(series.getOrder(), key, doc);
    }

    /** Stores the numbers with the series record under key; null takes them off the record. */
    public static void setValues(DoorData doc, AdjustAttr series, int key, double[] values) {
        setObject(doc, series, key, values);
    }

    /**
     * Puts value into the attribute table of doc and keeps its index under key of the series
     * record; a null value takes the key off the record.
     */
    private static void setObject(DoorData doc, AdjustAttr series, int key, Object value) {
        if (value == null) {
            series.setAttributes(DoorsUtil.removeAttr(series.getOrder(), key));
            return;
        }
        int id = doc.getBinder().getAttrTable().addObject(value, DoorsUtil.getRefType((short) key));
        series.setAttributes(DoorsUtil.setIntAttr(series.getOrder(), key, id));
    }

    private static boolean isDefaultLabel(DoorData tableManager, int i, RankAttr label) {
        // A label without attribute 32764 counts as default.
        if (CommonKit.getItemAttr(tableManager, i, 786432, label.getValue(), 32764, false) == Integer.MAX_VALUE) {
            return true;
        }
        DoorObject lem = ChartUtil.getObject(tableManager, i, 786432, label.getValue());
        if (lem.getDoorsObjectType() == 4325376) {
            String st0 = String.valueOf(((TextLeaf) lem).getText());
            // The last character is dropped before comparing, since label texts are stored with a
            // trailing "\n".
            String st = st0.substring(0, st0.length() - 1);
            // "图表标题" counts as default only for label value 0. "坐标轴标题" counts for any label.
            if (label.getValue() == 0 && "图表标题".equals(st)) {
                return true;
            }
            if ("坐标轴标题".equals(st)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Whether the cell holds text (a string, a text run or a range reference) rather than a number,
     * so that it reads as a label of the data.
     */
    public static boolean isTextCell(SheetModel2 model, int row, int col) {
        Object cellData = model.getCellValue(row, col);
        if (cellData instanceof SheetStorage) {
            cellData = ((SheetStorage) cellData).getPayload();
        }
        return cellData instanceof TextLeaf || cellData instanceof CellRange || cellData instanceof String;
    }

    /** Adds the cell ranges that the formula text refers to, read against the sheet, to ranges. */
    public static void parseRanges(String formula, Vector ranges, SheetModel2 sheet) {
        if (formula == null || sheet == null) {
            return;
        }
        CellRange[] found = sheet.parseRanges(formula);
        if (found != null) {
            for (CellRange range : found) {
                ranges.add(range);
            }
        }
    }
}
