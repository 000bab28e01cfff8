package emo.chart.dialog.wizard;

import app.chart.data.ChartUtil;
import app.chart.props.ChartScriptBuilder;
import doc.edit.ShapeFactory;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

/**
 * This class edits chart series and the chart type in place on chartDocument at objectIndex. After
 * each edit it re-indexes the series, refreshes the formula state and marks layout and paint
 * dirty.
 */
public class ChartEditTask implements ShapeFactory {

    /**
     * 模式
     */
    protected int mode;

    /**
     * When null, currentObject is used for parsing references, and the formula text is not
     * refreshed.
     */
    protected SheetModel2 sheetView;
    protected int activeIndex = -1;
    protected SheetModel2 currentObject;
    protected DoorData document;

    public DoorData chartDocument;//当前图表文档
    protected int baseIndex = -1;
    /**
     * This is the position in chartDocument used by every attribute read and write.
     */
    public int objectIndex = -1;//当前选择或创建对象在文档的位置

    protected ChartControl chartControl2;

    protected int rowIndex;//主类型
    protected int subType;//子类型
    private int altType;
    private int altSub = -1;

    protected boolean autoFormat = true;

    private String subtitle = "";
    private String zAxisTitle = "";
    private String legendText = "";
    /**
     * These are the series entries of group 720896. Each one is matched to a series id through
     * getValue().
     */
    private Object[] items;
    private Object[] cachedFormats;
    private int rowCount;
    private int cachedIndex2;

    protected String formulaText = "";
    protected boolean hasFormula;

    private boolean firstPass = true;
    private boolean autoScale = true;
    private boolean allowClear = true;

    private boolean bottomBorderOn;
    private boolean invertedColors;
    private boolean busy;
    private boolean borderInner;
    private boolean borderOuter;
    private boolean locked;
    private boolean blank;

    private boolean bottomRightDash;
    private boolean active = true;
    private boolean allowAutoFit;
    private int alignment = 4;

    private boolean busy2;
    private boolean autoFit = true;
    private DoorObject titleObject;

    private DoorObject cellDoor;
    private int dirtyFlags;
    protected int chartMode = 0;

    protected int selectedIndex = -1;

    private int cacheVersion = 0;

    public int scale = 1;

    private boolean dirty2;
    public AppContext2 settings;

    protected void setText(String label, int i) {
        AdjustAttr child;
        int len = items.length;
        // A null or empty label is ignored, and so is an index outside 0..items.length. In those
        // cases nothing changes and nothing is recorded.
        if (label != null && label.length() != 0 && i >= 0 && i <= len) {
            child = null;
            // If no item has the value i, the loop leaves child as the last item it examined.
            for (int j = 0; j < len; j++) {
                child = (AdjustAttr) items[j];
                if (child.getValue() == i) {
                    break;
                }
            }

            int flags = ChartHelper.getSeriesFlags(child);
            // Bit 0 of the series flags is cleared because the name is now a literal label.
            flags = CommonKit.setBit(flags, false, 0);
            ChartHelper.setSeriesFlags(child, flags);
            ChartHelper.setSeriesName(chartDocument, child, label);

            applyDefaults();
            loadCategoryLabels();
            // Attributes 16208 and 16210 are removed before the series are indexed again.
            // Attribute 16208 is then rewritten with the fresh index, so it always reflects the
            // series edit made just above. Every series setter below repeats this order.
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);

            // hasFormula is recomputed after every edit. If the resulting text is empty, it is
            // forced back to false.
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                // Without a sheet view, formulaText keeps its previous value, and the hasFormula
                // test below then depends on that older text.
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                    // Bit 8 of option -197 mirrors autoFormat, so the stored options match the
                    // field.
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                }
                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }
            CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
            CommonKit.setPaintDirty(chartDocument, objectIndex, true);
            chartControl2.resetState3();

            // A script step is recorded only while the book is recording, and only after the chart
            // data has changed.
            if(document.getData().getBook().isRecording()) {
                ChartScriptBuilder.changeSeriesNameByValue(i, label);
            }
        }
    }


    protected void setNumbers(double[] values, int id) {
        // id indexes the ids returned by ChartUtil.getSeriesIds. target is the value that is
        // matched against each item's getValue().
        int target = ChartUtil.getSeriesIds(chartDocument, objectIndex)[id];
        int len = items.length;

        // A null array changes nothing and records nothing.
        if (values != null) {
            if (target >= 0 && id <= len) {
                AdjustAttr child = null;
                for (int i = 0; i < len; i++) {
                    child = (AdjustAttr) items[i];
                    if (child.getValue() == target) {
                        break;
                    }
                }
                if (child != null ) {
                    int flags = ChartHelper.getSeriesFlags(child);
                    // Bit 2 is cleared because the values are now literal numbers, stored under
                    // 32760.
                    flags = CommonKit.setBit(flags, false, 2);
                    ChartHelper.setSeriesFlags(child, flags);
                    ChartHelper.setSeriesValues(chartDocument, child, 32760, values);
                }

                chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
                chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
                rowCount = chartDocument.indexOfAll(items);
                CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);

                hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
                if (hasFormula) {
                    if (sheetView != null) {
                        formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                        autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                        int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                        opts = CommonKit.setBit(opts, autoFormat, 8);
                        CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                    }
                    if (formulaText.equals("")) {
                        hasFormula = false;
                    }
                } else {
                    formulaText = "";
                }
                CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
                CommonKit.setPaintDirty(chartDocument, objectIndex, true);

                if(document.getData().getBook().isRecording()) {
                    ChartScriptBuilder.changeSeriesYValues(id, values);
                }
            }
        }
    }

    protected String formatLabel(String value, int id) {
        AdjustAttr child;
        int target = ChartUtil.getSeriesIds(chartDocument, objectIndex)[id];
        int len = items.length;
        if (target >= 0 && id <= len) {
            child = null;
            for (int i = 0; i < len; i++) {
                child = (AdjustAttr) items[i];
                if (child.getValue() == target) {
                    break;
                }
            }

            if (value != null && value.length() != 0) {
                SeriesRefAttr attr = new SeriesRefAttr(document.getData().getBook());
                SheetModel2 source = sheetView != null ? sheetView : currentObject;
                // Mode 1 is used to parse a value reference. The sheet view is used when present,
                // otherwise currentObject.
                int errorCode = ChartHelper.parseReference(value, 1, attr, source);
                // 引用无效时返回错误码
                if (errorCode > 0) {
                    return "W" + errorCode;
                }

                int flags = ChartHelper.getSeriesFlags(child);
                // Bit 2 set means the values come from a reference stored under 16238.
                flags = CommonKit.setBit(flags, true, 2);
                ChartHelper.setSeriesFlags(child, flags);
                ChartHelper.setSeriesReference(child, 16238, chartDocument, objectIndex, attr);
            } else {
                // Empty text turns the value reference back into a literal one with no data.
                int flags = ChartHelper.getSeriesFlags(child);
                flags = CommonKit.setBit(flags, false, 2);
                ChartHelper.setSeriesFlags(child, flags);
                ChartHelper.setSeriesValues(chartDocument, child, 32760, null);
            }

            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);

            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                }

                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
            CommonKit.setPaintDirty(chartDocument, objectIndex, true);

            if(document.getData().getBook().isRecording()) {
                ChartScriptBuilder.changeSeriesYFormula(id, value);
            }
            return "";
        }

        return "";
    }


    protected void fillNames(String[] newNames, int name) {
        int sort = ChartUtil.getSeriesIds(chartDocument, objectIndex)[name];
        int sort2 = items.length;

        if (newNames != null) {
            if (sort >= 0 && name <= sort2) {

                AdjustAttr child = null;
                for (int i = 0; i < sort2; i++) {
                    child = (AdjustAttr) items[i];
                    if (child.getValue() == sort) {
                        break;
                    }
                }
                int flags = ChartHelper.getSeriesFlags(child);
                // Bit 1 is cleared because the categories are now a literal name list.
                flags = CommonKit.setBit(flags, false, 1);
                ChartHelper.setSeriesFlags(child, flags);
                ChartHelper.setSeriesCategories(chartDocument, child, newNames);

                chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
                chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
                rowCount = chartDocument.indexOfAll(items);
                CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);
                hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);

                if (hasFormula) {
                    if (sheetView != null) {
                        formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex, activeIndex);
                        autoFormat = ChartHelper.isAutoFormat( chartDocument, objectIndex);
                        int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                        opts = CommonKit.setBit(opts, autoFormat, 8);
                        CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                    }
                    if (formulaText.equals("")) {
                        hasFormula = false;
                    }
                } else {
                    formulaText = "";
                }
                CommonKit.setLayoutDirty( chartDocument, objectIndex, true);
                CommonKit.setPaintDirty( chartDocument, objectIndex, true);

                if(document.getData().getBook().isRecording()) {
                    ChartScriptBuilder.changeSeriesXValues(name, newNames);
                }
            }
        }
    }

    protected String buildLabel(String value, int id) {
        int target = ChartUtil.getSeriesIds(chartDocument, objectIndex)[id];
        int len = items.length;

        if (target >= 0 && id <= len) {
            AdjustAttr child = null;

            for (int i = 0; i < len; i++) {
                child = (AdjustAttr) items[i];
                if (child.getValue() == target) {
                    break;
                }
            }

            if (value != null && value.length() != 0) {
                SeriesRefAttr target2 = new SeriesRefAttr(document.getData().getBook());
                SheetModel2 result = sheetView != null ? sheetView : currentObject;
                // Mode 2 parses a category reference, which is stored under 16237 with bit 1 set.
                int result2 = ChartHelper.parseReference(value, 2, target2, result);
                // 引用无效时返回错误码
                if (result2 > 0) {
                    return "W" + result2;
                }
                int flags = ChartHelper.getSeriesFlags(child);
                flags = CommonKit.setBit(flags, true, 1);
                ChartHelper.setSeriesFlags(child, flags);
                ChartHelper.setSeriesReference(child, 16237, chartDocument, objectIndex, target2);
            } else {
                // Empty text clears bit 1 and removes the category list.
                int flags = ChartHelper.getSeriesFlags(child);
                flags = CommonKit.setBit(flags, false, 1);
                ChartHelper.setSeriesFlags(child, flags);
                ChartHelper.setSeriesCategories(chartDocument, child, null);
            }
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                }

                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
            CommonKit.setPaintDirty(chartDocument, objectIndex, true);
            if(document.getData().getBook().isRecording()) {
                ChartScriptBuilder.changeSeriesXValue2(id, value);
            }
        }
        return "";
    }


    protected String buildValueText(String value, int id) {
        AdjustAttr child;
        int target = ChartUtil.getSeriesIds(chartDocument, objectIndex)[id];
        int len = items.length;

        if (target >= 0 && id <= len) {
            child = null;
            for (int i = 0; i < len; i++) {
                child = (AdjustAttr) items[i];
                if (child.getValue() == target) {
                    break;
                }
            }

            if (value != null && value.length() != 0) {
                SeriesRefAttr newValue = new SeriesRefAttr(document.getData().getBook());
                SheetModel2 target2 = sheetView != null ? sheetView : currentObject;

                int result = ChartHelper.parseReference(value, 1, newValue, target2);
                // 引用无效时返回错误码
                if (result > 0) {
                    return "W" + result;
                }
                int flags = ChartHelper.getSeriesFlags(child);
                // Bit 3 marks the third data set, 16239, as a reference.
                flags = CommonKit.setBit(flags, true, 3);
                ChartHelper.setSeriesFlags(child, flags);
                ChartHelper.setSeriesReference(child, 16239, chartDocument, objectIndex, newValue);
            } else {
                // Empty text clears bit 3 and sets the 16239 values to null.
                int flags = ChartHelper.getSeriesFlags(child);
                flags = CommonKit.setBit(flags, false, 3);
                ChartHelper.setSeriesFlags(child, flags);
                ChartHelper.setSeriesValues(chartDocument, child, 16239, null);
            }
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex, activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                }

                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
            CommonKit.setPaintDirty(chartDocument, objectIndex, true);

            if(document.getData().getBook().isRecording()) {
                ChartScriptBuilder.changeSeriesZFormula(id, value);
            }
        }
        return "";
    }


    protected void fillValues(double[] values, int name) {
        int target = ChartUtil.getSeriesIds(chartDocument, objectIndex)[name];
        int len = items.length;

        if (values != null) {
            if (target >= 0 && name <= len) {

                AdjustAttr child = null;
                for (int i = 0; i < len; i++) {
                    child = (AdjustAttr) items[i];
                    if (child.getValue() == target) {
                        break;
                    }
                }

                if (child != null) {
                    int flags = ChartHelper.getSeriesFlags(child);
                    // Bit 3 is cleared because literal values are now stored under 32761.
                    flags = CommonKit.setBit(flags, false, 3);
                    ChartHelper.setSeriesFlags(child, flags);
                    ChartHelper.setSeriesValues(chartDocument, child, 32761, values);
                }

                chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
                chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
                rowCount = chartDocument.indexOfAll(items);
                CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);
                hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);

                if (hasFormula) {
                    if (sheetView != null) {
                        formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                        autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                        int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                        opts = CommonKit.setBit(opts, autoFormat, 8);
                        CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                    }
                    if (formulaText.equals("")) {
                        hasFormula = false;
                    }
                } else {
                    formulaText = "";
                }
                CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
                CommonKit.setPaintDirty(chartDocument, objectIndex, true);

                if(document.getData().getBook().isRecording()) {
                    ChartScriptBuilder.changeSeriesZValues(name, values);
                }
            }
        }
    }

    protected String setAllFormulas(String label, int i) {
        int target = ChartUtil.getSeriesIds(chartDocument, objectIndex)[i];
        int len = items.length;

        if (target >= 0 && i <= len) {
            // father is the 16242 attribute of the target series. Every series with the same 16242
            // value receives the new category reference.
            int father = CommonKit.getChildAttr(chartDocument, objectIndex, 655360, target, 16242);

            SeriesRefAttr target2 = null;
            if (label != null && label.length() != 0) {
                target2 = new SeriesRefAttr(document.getData().getBook());
                SheetModel2 result = sheetView != null ? sheetView : currentObject;
                // The reference is parsed once. On an error, the returned code leaves every series
                // untouched.
                int result2 = ChartHelper.parseReference(label, 2, target2, result);
                // 引用无效时返回错误码
                if (result2 > 0) {
                    return "W" + result2;
                }
            }

            len = items.length;
            for (int j = 0; j < len; j++) {
                // The first matching index uses the parsed reference itself. Each later index gets
                // a clone, so no two series share one reference object.
                if (j > 0 && target2 != null) {
                    target2 = (SeriesRefAttr) target2.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                }
                AdjustAttr child = (AdjustAttr) items[j];
                int id2 = CommonKit.getChildAttr(chartDocument, objectIndex, 655360, child.getValue(), 16242);
                if (id2 == father) {
                    int flags = ChartHelper.getSeriesFlags(child);
                    // Bit 1 follows whether a reference was given.
                    flags = CommonKit.setBit(flags, target2 != null, 1);
                    ChartHelper.setSeriesFlags(child, flags);
                    ChartHelper.setSeriesReference(child, 16237, chartDocument, objectIndex, target2);
                    // Without a reference, both the category list and data 32619 are cleared for
                    // that series.
                    if (target2 == null) {
                        ChartHelper.setSeriesCategories(chartDocument, child, null);
                        ChartHelper.setSeriesData(chartDocument, child, 32619, null);
                    }
                }
            }

            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);

            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex, activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                }
                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
            CommonKit.setPaintDirty(chartDocument, objectIndex, true);

            if(document.getData().getBook().isRecording()) {
                ChartScriptBuilder.setCategoryLabel2(label);
            }
        }
        return "";
    }

    protected void setAllLists(String[] newNames, int name) {
        int len = items.length;

        // name is only range-checked. The same newNames array is applied to every series, not just
        // one.
        if (name >= 0 && name <= len) {
            for (int i = 0; i < len; i++) {
                AdjustAttr child = (AdjustAttr) items[i];
                int flags = ChartHelper.getSeriesFlags(child);
                flags = CommonKit.setBit(flags, false, 1);
                ChartHelper.setSeriesFlags(child, flags);
                ChartHelper.setSeriesCategories(chartDocument, child, newNames);
            }

            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.getAttr(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttr(chartDocument, objectIndex, 196608, 16208, rowCount);
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);

            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex, activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.getOptions(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setOptions(chartDocument, objectIndex, 196608, -197, opts);
                }
                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
            CommonKit.setPaintDirty(chartDocument, objectIndex, true);

            if(document.getData().getBook().isRecording()) {
                ChartScriptBuilder.setCategoryLabels(newNames);
            }
        }
    }

    public String getResultText() {
        return formulaText;
    }

    public int countRows() {
        // With no selection this returns the chart's main type. With a selection it returns
        // altType.
        return selectedIndex < 0 ? rowIndex : altType;
    }

    public int countColumns() {
        // With no selection this returns the chart's sub type. With a selection it returns altSub.
        return selectedIndex < 0 ? subType : altSub;
    }

    /**
     * 计算图表变化
     * @param type 主类型
     * @param sub 子类型
     */
    protected int calculate(int type, int sub) {
        // calculate is applyChange with option set to false.
        return applyChange(type, sub, false);
    }

    protected int applyChange(int type, int sub, boolean option) {
        // An unknown type falls back to 0, and so does an unknown sub type. The sub type check
        // uses the already corrected type.
        if (ChartHelper.isInvalidType(type)) {
            type = 0;
        }

        if (ChartHelper.isInvalidSubType(type, sub)) {
            sub = 0;
        }

        // cacheVersion moves from 0 to 1 only on the first change and is never raised again here.
        if (cacheVersion == 0) {
            cacheVersion++;
        }

        // chartMode is -1 while changes are pending, whatever the later steps assign, except that
        // the complex case below sets it to 4.
        chartMode = hasPendingChanges() ? -1 : 0;

        int[] values = ChartUtil.getSelectedSeries(chartDocument, objectIndex, true);

        boolean single;
        // single holds only when exactly one series is selected.
        single = values != null && values.length == 1;

        boolean complex = false;
        // complex is the mode 6 change from type 8 to type 9.
        complex = mode == 6 && rowIndex == 8 && type == 9;

        boolean operate = false;
        // In mode 6, when neither single nor complex applies, only applyChartType runs. The series
        // arrays are then not reloaded.
        if (!complex && !single) {
            operate = mode == 6;
        }

        boolean pass = false;

        if (operate) {
            applyChartType(type, sub);
            altSub = sub;
        } else {
            int status = ChartHelper.changeChartType(chartControl2, type, sub, mode,
                    activeIndex, sheetView, document, baseIndex, false, option);
            // rowIndex is captured here, before it is reloaded from attribute 16209 below. So pass
            // reflects the type the chart had before this change, and moving this line after the
            // reload would change its meaning.
            pass = rowIndex == 9;

            // 高16位为主类型，低16位为子类型
            int values2 = CommonKit.getAttr(chartDocument, objectIndex, 196608, 16209);
            // Attribute 16209 packs the main type into the high 16 bits and the sub type into the
            // low 16 bits. For example, 0x00090002 gives rowIndex 9 and subType 2.
            rowIndex = values2 >> 16;
            subType = values2 & '\uffff';
            // Status -1 or 0 reloads the series items (720896), the formats (655360) and both
            // array indexes from the chart document.
            if (status == -1 || status == 0) {
                items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
                cachedFormats = ChartUtil.getObjects(chartDocument, objectIndex, 655360);
                rowCount = CommonKit.getArrayIndex(chartDocument, objectIndex, 720896);
                cachedIndex2 = CommonKit.getArrayIndex(chartDocument, objectIndex, 655360);
            } else if (status == 1) {
                items = ChartHelper.createSeries();
                chartMode = hasPendingChanges() ? -1 : 3;
            }

            if (status == 0) {
                // Flags are read again only when the new type is 9.
                if (rowIndex == 9) {
                    readFlags();
                }
                chartMode = hasPendingChanges() ? -1 : chartMode;
            }

            loadCategoryLabels();
            // For type 9 the generic type change step is skipped.
            if (rowIndex != 9) {
                ChartUtil.applyTypeChange(chartDocument, objectIndex, pass);
            }
        }


        // Defaults, flags and arrays are loaded after the type is settled, because they depend on
        // rowIndex and subType.
        applyDefaults();
        loadFlags();
        loadArrays();

        initTemplate();
        CommonKit.setLayoutDirty(chartDocument, objectIndex, true);
        // The font scale is read between the layout and paint dirty marks, after initTemplate may
        // have changed attributes.
        scale = CommonKit.getFontScale(chartDocument, objectIndex);
        CommonKit.setPaintDirty(chartDocument, objectIndex, true);
        chartControl2.resetState3();
        // firstPass is false only when the type is 7.
        firstPass = rowIndex != 7;

        // Bit 6 of dirtyFlags is set on every change except in mode 4.
        if (mode != 4) {
            dirtyFlags = CommonKit.setBit(dirtyFlags, true, 6);
        }

        // This overrides any earlier chartMode, including -1. It also keeps the new sub type in
        // altSub.
        if (complex) {
            chartMode = 4;
            altSub = subType;
        }
        return chartMode;
    }

    private void initTemplate() {
        // The previous type comes from the source document at baseIndex, not from chartDocument.
        // This is why it can still differ from rowIndex and subType after a change.
        int flag = CommonKit.getAttr(document, baseIndex, 196608, 16209);
        int prevType = flag >> 16;
        int prevSub = flag & '\uffff';

        // This is true when the old type is below 3 or equals 5, and its sub type is 2 or 5. It is
        // also true when the old type is 10, 11 or 12 and its sub type is 2 or 5. For example,
        // type 1 with sub 2 gives true, and type 4 with sub 2 gives false.
        boolean prevStacked = !((prevType >= 3
                && prevType != 5 || prevSub != 2 && prevSub != 5)
                && (prevType != 10 && prevType != 11 && prevType != 12
                || prevSub != 2 && prevSub != 5));


        // This applies the same test as prevStacked, to the type and sub type just stored in this
        // chart.
        boolean currentStacked = !((rowIndex >= 3
                && rowIndex != 5 || subType != 2 && subType != 5)
                && (rowIndex != 10
                && rowIndex != 11
                && rowIndex != 12
                || subType != 2
                && subType != 5));

        // This acts only when the classification flips in either direction, which amounts to an
        // exclusive or. Child attribute 25 is set on entries 1 and 3 of group 131072. Nothing is
        // done when both states match.
        if (prevStacked == false && currentStacked || prevStacked && !currentStacked) {
            ChartUtil.setChildAttr(chartDocument, objectIndex, 131072, 1, -1, 25, true);
            ChartUtil.setChildAttr(chartDocument, objectIndex, 131072, 3, -1, 25, true);
        }
    }
}
