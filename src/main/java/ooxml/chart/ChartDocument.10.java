package ooxml.chart;

import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.file.print.PageSetup;
import emo.spreadsheet.SheetContent;

import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.text.run.FillStyle;
import app.editor.input.TextContent;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.attr.AdjustAttr;
import app.attr.IntListAttr;
import app.attr.SeriesRefAttr;
import app.office.util.TextUtil;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationship;
import app.office.ooxml.Relationships;
import app.office.flags.BitFlags;
import app.office.labels.ChartDialogLabels;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Applies parsed chart settings to the chart `chartId` in `doorData`; the page setup comes from
 * `sheet`, and image targets are resolved through `owner`.
 */
public class ChartDocument implements Callable
{
    private String labelText;
    private DrawingContext chartContext;
    private Relationships owner;
    private DoorData doorData;
    private SheetContent sheet;
    private int chartId;
    /**
     * Only 2 and 10 take theme accent colors in resolveSeriesColor; a value with remainder 1 mod 8
     * uses the fixed palette instead.
     */
    private int chartType = 2;
    private int seriesCount;

    // Series objects.
    private Vector seriesList;
    private IntList dataFormats;
    private IntList areaFormat;
    private IntList primaryAxes;
    private IntList secondaryAxes;
    private int flags;
    private int chartCount;

    // Default data label flags used when neither the point nor its series sets them.
    private int dataLabelFlags;
    private IntList dataLabelFormat;

    // Plot area layout.
    private float leftMargin = -1.0F;
    /**
     * -1 marks these as unset, and the layout is written only when all four lie in 0..1, so one
     * unset value skips all four.
     */
    private float borderWidth = -1.0F;
    private float fontScale = -1.0F;
    private float bottomMargin = -1.0F;

    private int labelPosition;
    private int labelPosition2;
    private String captionText;
    private int labelPosition3;
    private int labelPosition4;

    // Entries: (dataId << 16) | pointIndex.
    private IntList dataRefFormat;

    // Map: (dataId << 16) | pointIndex -> Vector of {field type, field text}.
    private HashMap cacheX;
    private String axisLabel1;
    private boolean innerLayout;
    private boolean hasDataLabels;
    private IntList dataLabelFormat2;

    // Map: dataId -> cell range label texts.
    private HashMap cacheA;
    private boolean pivotSource;
    private boolean hasPerPointColor;
    private HashMap cacheL;
    private IntList dataRefFormat2;

    /**
     * With type 1 and flag set, only bit 2 of chartCount is marked; with type 1 and flag clear,
     * the page area is measured instead. Series, data label, title, single-series and axis-unit
     * settings follow for every type.
     */
    private void applyChartProperties(int type, boolean flag)
    {
        if (type == 1)
        {
            if (flag)
                this.chartCount |= 2;
            else
            {
                PageSetup ps;
                if (type == 1 && (ps = sheet.getPageSetup()) != null)
                {
                    double width = ps.getWidth() - ps.getRightMargin() - ps.getBottomMargin();
                    double height = ps.getHeight() - ps.getLeftMargin() - ps.getTopMargin();
                    // Width and height are swapped when the page setup store has no entry 5 for
                    // this index.
                    if (ps.store != null && ps.store.lookup(ps.index, 5) == null)
                    {
                        double temp = width;
                        width = height;
                        height = temp;
                    }
                    if (width > 0 && height > 0)
                    {
                        Rectangle rect = new Rectangle();
                        // setFrame rounds the double area outward to whole numbers, so a positive
                        // double size gives a positive rectangle.
                        rect.setFrame(0, 0, width, height);
                        if (rect.width > 0 && rect.height > 0)
                        {
                            CommonKit.setIntValue(doorData, chartId, 196608, 16197, rect.width);
                            CommonKit.setIntValue(doorData, chartId, 196608, 16198, rect.height);
                        }
                        else
                        {
                            CommonKit.setIntValue(doorData, chartId, 196608, 16197, -1);
                            CommonKit.setIntValue(doorData, chartId, 196608, 16198, -1);
                        }
                    }
                }
            }

        }

        // Written on every call, whatever type is.
        CommonKit.setIntSetting(this.doorData, chartId, 196608, -199, flags);


        CommonKit.setIntSetting(this.doorData, chartId, 196608, -194, 0);

        if (seriesList != null && seriesList.size() > 0)
        {
            int size = seriesList.size();
            AdjustAttr[] series = new AdjustAttr[seriesCount];
            while (!areaFormat.isSettled(0))
            {
                for (int i = 0; i < size; i++)
                {
                    if (areaFormat.getValueAt(i) > 0)
                    {
                        areaFormat.setValueAt(i, areaFormat.getValueAt(i) - 1);
                    }
                    else
                    {
                        areaFormat.setValueAt(i, areaFormat.getValueAt(i) + 1);
                    }
                }
            }
            // dstIdx counts only non-null series, so the array is packed and any trailing slots
            // stay null. The per-series value below is still indexed by the source position i.
            int dstIdx = 0;
            for (int i = 0; i < size; i++)
            {
                series[dstIdx] = (AdjustAttr) seriesList.elementAt(i);
                if (series[dstIdx] == null)
                    continue;
                ChartHelper.setHandleCount(series[dstIdx], this.dataFormats.getFormatAt(i));
                CommonKit.setIndexedInt(doorData, this.chartId, 655360, i, 16244, areaFormat.getValueAt(series[dstIdx].getValue()));
                dstIdx++;
            }
            // The packed array is passed with its null tail.
            CommonKit.setIntValue(doorData, chartId, 196608, 16208, doorData.indexOfAll(series));

            if (cacheX != null)
            {
                Set set = cacheX.entrySet();
                Map.Entry entry;
                for (Iterator itr = set.iterator(); itr.hasNext(); )
                {
                    entry = (Map.Entry) itr.next();
                    int value = ((Integer) entry.getKey()).intValue();
                    // Keys pack the series in the high 16 bits and the point in the low 16;
                    // 0x00030002 gives dataId 3 and point 2.
                    int dataId = value >> 16, pointIdx = value & 0xffff;
                    boolean isH = CommonKit.getIntValue(doorData, chartId, 655360, dataId, -180) == 0;
                    DoorObject attrList = ChartUtil.findObject(doorData, chartId, 327680, value);
                    Vector v = (Vector) entry.getValue();
                    if (v != null && attrList != null)
                    {
                        String tx = null, x = null;
                        int len = v.size();
                        for (int j = 0; j < len; j++)
                        {
                            tx = ((String[]) v.get(j))[0];
                            x = ((String[]) v.get(j))[1];
                            if (x != null && tx != null)
                            {
                                String str = null;
                                if ("SERIESNAME".equalsIgnoreCase(tx))
                                    str = BorderEditor.getLabelText(doorData, chartId, dataId);

                                else if ("CATEGORYNAME".equalsIgnoreCase(tx))
                                {
                                    String[][] categories = BorderEditor.getLabelGrid(doorData, chartId, -1, isH, 1);
                                    // Without a category for this point, the 1-based point number
                                    // is used, so point 0 becomes "1".
                                    if (categories != null && categories.length > 0 && pointIdx < categories[0].length)
                                        str = categories[0][pointIdx];
                                    else
                                        str = String.valueOf(pointIdx + 1);
                                }
                                else if ("XVALUE".equalsIgnoreCase(tx))
                                {
                                    double[] xValues = BorderEditor.getValues(doorData, chartId, dataId, -1);
                                    // Missing x values fall back to the 1-based point number. If
                                    // values exist but this point is past their end, str stays
                                    // null and nothing is written.
                                    if (xValues == null)
                                        str = String.valueOf(pointIdx + 1);
                                    else if (pointIdx < xValues.length)
                                        str = String.valueOf(xValues[pointIdx]);
                                }
                                else if ("VALUE".equalsIgnoreCase(tx) || "YVALUE".equalsIgnoreCase(tx))
                                {
                                    String[] categories = BorderEditor.getCategoryStringsRemote(doorData, chartId,
                                            dataId, -1, null);
                                    if (categories != null && pointIdx < categories.length)
                                        str = categories[pointIdx];
                                }
                                else if ("PERCENTAGE".equalsIgnoreCase(tx))
                                {
                                    double[] xValues = BorderEditor.loadBubbleSizes(doorData, chartId, dataId, -1);
                                    if (xValues != null && pointIdx < xValues.length && !Double.isNaN(xValues[pointIdx]))
                                    {
                                        double sum = 0;
                                        for (double d : xValues)
                                        {
                                            sum += d;
                                        }
                                        // The percentage is truncated to a whole number: values
                                        // {1, 2, 1} give point 1 as 2 * 100 / 4 = "50%".
                                        str = String.valueOf((int) (xValues[pointIdx] * 100 / sum)).concat("%");
                                    }
                                    else
                                    {
                                        // When this point has no usable value, no text is
                                        // produced; the mask is applied to the point's data label
                                        // code instead.
                                        int dataLabels = CommonKit.getIntValueAt(doorData, chartId, 327680);
                                        if (dataLabels != -1 && dataLabels != Integer.MAX_VALUE)
                                        {
                                            Object[] allDlbls = doorData.getRow(dataLabels);
                                            if (allDlbls != null && pointIdx < allDlbls.length)
                                            {
                                                IntListAttr attr = (IntListAttr) allDlbls[pointIdx];
                                                attr.setCode(DoorsUtil.applyMask(attr.getCode(), 32765));
                                            }
                                        }
                                    }
                                }
                                else if ("bubbleSize".equalsIgnoreCase(tx))
                                {
                                    double[] categories = BorderEditor.loadErrorValues(doorData, chartId, dataId, -1);
                                    if (categories != null && pointIdx < categories.length)
                                    {
                                        // The value is formatted with the cell's style when one is
                                        // found; otherwise its plain double text is used.
                                        CellStyle2 cellStyle2 = BorderEditor.getCellRangeByFlagsEx(doorData, chartId, false, true, pointIdx, false, true);
                                        if (cellStyle2 != null)
                                        {
                                            FormatResult formatResult = NumberFormatter.formatValue(cellStyle2.row, categories[pointIdx],
                                                    cellStyle2.col, NumberFormatter.getDefaultFormat(), FillStyle.DEFAULT, 5000, false);
                                            if (formatResult != null)
                                                str = formatResult.getText();
                                            else
                                                str = String.valueOf(categories[pointIdx]);
                                        }
                                        else
                                        {
                                            str = String.valueOf(categories[pointIdx]);
                                        }

                                    }
                                }
                                else if ("CELLRANGE".equalsIgnoreCase(tx) && cacheA != null)
                                {
                                    // CELLRANGE applies only when range labels were collected;
                                    // cacheA is keyed by dataId.
                                    String[] labels = (String[]) cacheA.get(dataId);
                                    if (labels != null && pointIdx < labels.length)
                                        str = labels[pointIdx];
                                }
                                //写入标签文本
                                if (str != null)
                                {
                                    if (attrList instanceof TextLeaf)
                                    {
                                        ((TextLeaf) attrList).setText(str.toCharArray());
                                    }
                                    else if (attrList instanceof TextContent)
                                    {
                                        TextContent textContent = (TextContent) attrList;
                                        RowSpanElement lvl = textContent.getOrCreateModel();
                                        if (lvl != null)
                                        {
                                            boolean isValue = false;
                                            int startRow = lvl.getStartRow(null), endRow = lvl
                                                    .getEndRow(null);
                                            // In each row, the run whose text equals the field
                                            // text x is replaced by str, or removed when str is
                                            // empty. Run 0 is never examined.
                                            for (int i = startRow; i < endRow; i++)
                                            {
                                                int runCount = doorData.rangeStart(i, i);
                                                TextLeaf run;
                                                for (int spanIdx = 1; spanIdx < runCount; spanIdx++)
                                                {
                                                    run = (TextLeaf) doorData.getAt(i, spanIdx);
                                                    isValue = run != null && x.equals(run.getText());
                                                    if (isValue)
                                                    {
                                                        if (str.length() == 0)
                                                            doorData.removeItem(i, spanIdx);
                                                        else
                                                            run.setText(str.toCharArray());
                                                        // Only the first matching run in a row changes;
                                                        // later rows are still searched.
                                                        break;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                                // Fallback order when the point has no flags: the series flags
                                // (value >> 16 is the series), then dataLabelFlags, then 0x0004.
                                int dataLabelsMarkerFormat = CommonKit.getIntFlag(doorData, chartId, 327680, value, 31, -134);
                                if (attrList != null && dataLabelsMarkerFormat == 0)
                                {//단일 필드체크가 생략되였을때 시리즈설정을 dlbls에 할당함.

                                    int dar = CommonKit.getIntFlag(doorData, chartId, 655360, value >> 16, 31, -134);
                                    if (dar != 0)
                                        CommonKit.setIntFlagValue(doorData, chartId, 327680, value, 31, -134, dar);
                                    else if (dataLabelFlags != 0)
                                        CommonKit.setIntFlagValue(doorData, chartId, 327680, value, 31, -134, dataLabelFlags);
                                    else
                                        CommonKit.setIntFlagValue(doorData, chartId, 327680, value, 31, -134, 0x0004);
                                }
                            }//if (x != null && tx != null)


                        }//for (int j = 0; j < len; j++)
                    }//if (v != null)
                }//for (Iterator itr = set.iterator(); itr.hasNext();)
            }

            //1. 判斷數據標籤是否全部相等
            //2. 判斷數據標籤的文本是否全部相等
            boolean isSame = true;
            boolean isSameDltTx = true;
            String baseText = null;
            int baseF = 0;
            // isSame holds only while every series has non-empty text equal to the first series'
            // text. The loop stops early only once both results are false.
            for (int i = 0; i < size; i++)
            {//判斷數據標籤是否全部相等
                String text = CommonKit.getStringValue(doorData, chartId, 655360, i, 31, 125);
                int f = CommonKit.getIntFlag(doorData, chartId, 655360, i, 31, -134);
                if (i == 0)
                {
                    baseText = text;
                    baseF = f;
                }

                if (!TextUtil.hasText(text) || !text.equals(baseText))
                    isSame = false;
                // A differing or zero flag clears isSameDltTx. The exception for typeC 3 with no
                // axis lists can set it back to true after an earlier mismatch.
                if (baseF != f || baseF == 0)
                {
                    // typeC is the high 16 bits of setting 16209.
                    int typeC = CommonKit.getIntAt(doorData, chartId, 196608, 16209) >> 16;
                    if (typeC == 3 && i > 0 && this.secondaryAxes == null && this.primaryAxes == null)
                    {
                        isSameDltTx = true;
                    }
                    else
                    {
                        isSameDltTx = false;
                    }
                }
                if (!(isSame || isSameDltTx))
                    break;
            }
            // Chart-level text and flags are written only when they are shared by all series;
            // otherwise the chart keeps its own values.
            if (isSame)
            {
                CommonKit.setStringValue(doorData, chartId, 196608, 31, 125, baseText);
            }
            if (isSameDltTx)
            {
                CommonKit.setIntFlagAt(doorData, chartId, 196608, 31, -134, baseF);
            }


            int autoTitleDeleted = CommonKit.getFlagValue(doorData, chartId, 786432, 0, -187, false);
            // -1 and Integer.MAX_VALUE are treated as unset; only a set bit 0 enters this branch.
            if (autoTitleDeleted != -1 && autoTitleDeleted != Integer.MAX_VALUE && BitFlags.isBitSet(autoTitleDeleted, 0))
            {
                //no auto title deleted, but there is no label title, so add a auto title.
                boolean hasLableTitle = false;
                if (series != null)
                {
                    // The series handle or name counts as a title only for a single series or for
                    // typeC 3.
                    if ((series.length == 1 || CommonKit.getIntAt(doorData, chartId, 196608, 16209) >> 16 == 3) && series[0] != null)
                    {
                        if (BitFlags.isBitSet(ChartHelper.getHandleCount(series[0]), 0))
                        {
                            hasLableTitle = true;
                        }
                        else
                        {
                            String handle = (String) DoorsUtil.getValueFrom(series[0].getKey(), 32758, doorData);
                            if (handle != null && handle.length() > 0)
                            {
                                hasLableTitle = true;
                            }
                        }
                    }
                }
                if (!hasLableTitle)
                {
                    // The default title is the two dialog labels followed by a newline.
                    String buf = ChartDialogLabels.chartMenuLabels[3] + ChartDialogLabels.titleAxisLabels[0] + "\n";
                    TextLeaf defaultTxt = new TextLeaf(CommonKit.getIntValue(doorData, chartId, 268435496, 0, 10), buf.toCharArray(), doorData);
                    ChartUtil.setObjectValue(doorData, chartId, 786432, 0, defaultTxt);
                    // Bit 0 is known to be set here, so the XOR clears it.
                    autoTitleDeleted = autoTitleDeleted ^ 0x1;
                    CommonKit.setFlagValue(doorData, chartId, 786432, 0, -187, autoTitleDeleted);
                }
            }
            else if (autoTitleDeleted == Integer.MAX_VALUE && seriesCount == 1)
            {
                //auto title deleted, no title
                if (series != null && series[0] != null)
                {
                    int handleFlag = ChartHelper.getHandleCount(series[0]);
                    if ((handleFlag & 0x1) == 1)
                    {
                        CommonKit.setFlagValue(doorData, chartId, 786432, 0, -187, 1);
                    }
                    else
                    {
                        String title = ChartHelper.getLabel(doorData, series[0]);
                        // A series without a label still gets a one-space title.
                        if (title == null)
                            title = " ";
                        TextLeaf defaultTxt = new TextLeaf(CommonKit.getIntValue(doorData, chartId, 268435496, 0, 10), title.toCharArray(), doorData);
                        ChartUtil.setObjectValue(doorData, chartId, 786432, 0, defaultTxt);
                        CommonKit.setFlagValue(doorData, chartId, 786432, 0, -187, 0);
                    }
                }
            }
        }


        if (this.seriesCount == 1)
        {
            // compare every point's attributes 68 and 74 with the first series' attributes 66 and 72
            int[] ids = ChartUtil.getIdsByLevel(doorData, chartId, 0);
            double[] values = BorderEditor.loadBubbleSizes(doorData, chartId, 0, -1);
            // Ids and values must be the same length, so each point index i has a value.
            if (ids != null && values != null && ids.length == values.length)
            {
                int color = CommonKit.getIntValue(doorData, this.chartId, 655360, 0, 66);
                int outline = CommonKit.getIntValue(doorData, this.chartId, 655360, 0, 72);
                boolean sameColor = true;
                for (int i = 0, len = values.length; i < len; i++)
                {
                    int c_id = CommonKit.getIntValue(doorData, this.chartId, 327680, i, 68);
                    int o_id = CommonKit.getIntValue(doorData, this.chartId, 327680, i, 74);
                    if (color != c_id || outline != o_id)
                    {
                        sameColor = false;
                        break;
                    }
                }
                // Series-level flags are cleared only when every point repeats both series values.
                if (sameColor)
                {
                    CommonKit.setIntFlagValue(doorData, this.chartId, 655360, 0, 66, -210, 0);
                    CommonKit.setIntFlagValue(doorData, this.chartId, 655360, 0, 72, -155, 0);
                }
            }
            // drop a trailing "total" row from the first series' ranges
            if (pivotSource && this.seriesList != null && this.seriesList.size() > 0)
            {
                AdjustAttr series = (AdjustAttr) this.seriesList.elementAt(0);
                if (series != null)
                {
                    int handle = ChartHelper.getHandleCount(series);
                    // The mask keeps only bits 1 to 3; bit 0 and every bit above 3 are cleared.
                    ChartHelper.setHandleCount(series, handle & 0xe);// clear the lowest flag bit
                    SeriesRefAttr valRef = ChartHelper.getHandle(series, 16237, doorData, this.chartId);
                    if (this.sheet != null && valRef != null)
                    {
                        // The shortening below applies only when the reference holds exactly one
                        // extra index and one tertiary index.
                        int cellDocIdx[] = valRef.getExtraIndexes(), ptCounts[] = valRef.getTertiaryIndexes();
                        if (cellDocIdx != null && cellDocIdx.length == 1 && ptCounts != null && ptCounts.length == 1)
                        {
                            Object simpleObj = null;
                            try
                            {
                                simpleObj = this.sheet.getCellObject2(ptCounts[0], cellDocIdx[0]);
                                if (simpleObj != null && simpleObj instanceof String)
                                {
                                    String str = (String) simpleObj;
                                    if ("\u603b\u8ba1".equals(str))
                                    {
                                        //the final row is a "total" row, delete it.
                                        ptCounts[0] -= 1;
                                        valRef.setTertiaryIndexes(ptCounts);
                                        valRef = ChartHelper.getHandle(series, 16238, doorData, this.chartId);
                                        if (valRef != null)
                                        {
                                            ptCounts = valRef.getTertiaryIndexes();
                                            if (ptCounts != null && ptCounts.length == 1)
                                            {
                                                ptCounts[0] -= 1;
                                                valRef.setTertiaryIndexes(ptCounts);
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                }
            }
        }

        // Bit 0x100 is added before chartCount is written, together with bit 2 from a type 1 call
        // that has flag set.
        if (ChartHelper.checkSeriesOrder(doorData, this.chartId))
            chartCount |= 0x100;
        CommonKit.setIntSetting(doorData, chartId, 196608, -197, chartCount);

        if (leftMargin >= 0.0F && leftMargin <= 1.0F && borderWidth >= 0.0F && borderWidth <= 1.0F && fontScale >= 0.0F && fontScale <= 1.0F && bottomMargin >= 0.0F && bottomMargin <= 1.0F)
        {
            // innerLayout selects which of the two key sets receives the four values.
            if (innerLayout)
            {
                CommonKit.setFloatValue(this.doorData, this.chartId, 262144, 16662, leftMargin);
                CommonKit.setFloatValue(this.doorData, this.chartId, 262144, 16663, borderWidth);
                CommonKit.setFloatValue(this.doorData, this.chartId, 262144, 16664, fontScale);
                CommonKit.setFloatValue(this.doorData, this.chartId, 262144, 16665, bottomMargin);
            }
            else
            {
                CommonKit.setFloatValue(this.doorData, this.chartId, 262144, 16211, leftMargin);
                CommonKit.setFloatValue(this.doorData, this.chartId, 262144, 16212, borderWidth);
                CommonKit.setFloatValue(this.doorData, this.chartId, 262144, 16213, fontScale);
                CommonKit.setFloatValue(this.doorData, this.chartId, 262144, 16214, bottomMargin);
            }
        }

        if (dataRefFormat != null && dataRefFormat.size() > 0)
        {
            // These are the flags for axes 0 to 3. Axes 0 and 1 are used when the series' -180
            // value is 1, and axes 2 and 3 otherwise.
            int autoScaleForMajorUnit = CommonKit.getIntFlag(this.doorData, this.chartId, 131072, 0, 29, -140);
            int autoScaleForMinorUnit = CommonKit.getIntFlag(this.doorData, this.chartId, 131072, 1, 29, -140);
            int autoScaleForMajorUnit2 = CommonKit.getIntFlag(this.doorData, this.chartId, 131072, 2, 29, -140);
            int autoScaleForMinorUnit2 = CommonKit.getIntFlag(this.doorData, this.chartId, 131072, 3, 29, -140);
            boolean haveToFlag = false, haveToFlag2 = false;
            int autoNum1, min1, isCategory;
            int valueAt0, role, ptCounts = dataRefFormat.size(), index, typeFlag, type2;
            float delta;
            for (int i = 0; i < ptCounts; i++)
            {
                valueAt0 = dataRefFormat.getValueAt(i);
                role = CommonKit.getIndexedValue(this.doorData, this.chartId, 655360, (valueAt0 >> 16),
                        16243);
                // role packs two fields: 0x000A0003 gives autoNum1 10 and min1 3.
                autoNum1 = (role >> 16);// high 16 bits
                min1 = ((role) & 0xffff);// low 16 bits
                // min1 values 1, 2, 4 and 5 mark a category series.
                isCategory = (min1 == 0x01 || min1 == 0x02 || min1 == 0x04 || min1 == 0x05) ? 1 : 0;
                index = (CommonKit.getIntValue(this.doorData, this.chartId, 655360, (valueAt0 >> 16), -180) == 1) ? 1 : 0;
                type2 = BitFlags.isBitSet(index == 1 ? autoScaleForMajorUnit : autoScaleForMajorUnit2, 0x7) ? 1 : 0;
                typeFlag = BitFlags.isBitSet(index == 1 ? autoScaleForMajorUnit : autoScaleForMajorUnit2, 0x8) ? 1 : 0;
                if (type2 == 1)
                {
                    // autoNum1 0, or 10 to 12 with min1 outside 3..5, flips 16447. autoNum1 1, or
                    // 10 to 12 with min1 in 3..5, flips 16448.
                    if ((autoNum1 == 0) || (autoNum1 > 9 && autoNum1 < 0xd &&
                            (min1 <= 2 || min1 >= 6)))
                    {
                        delta = CommonKit.getFloatValue(this.doorData, this.chartId, 327680, valueAt0, 16447);
                        CommonKit.setFloatValueAt(this.doorData, this.chartId, 327680, valueAt0, 16447, -delta);
                    }
                    else if ((autoNum1 == 1) || (autoNum1 > 9 && autoNum1 < 0xd &&
                            (min1 > 2 && min1 < 6)))
                    {
                        delta = CommonKit.getFloatValue(this.doorData, this.chartId, 327680, valueAt0, 16448);
                        CommonKit.setFloatValueAt(this.doorData, this.chartId, 327680, valueAt0, 16448, -delta);
                    }
                }
                type2 = BitFlags.isBitSet(index == 1 ? autoScaleForMinorUnit : autoScaleForMinorUnit2, 0x7) ? 1 : 0;
                typeFlag = BitFlags.isBitSet(index == 1 ? autoScaleForMinorUnit : autoScaleForMinorUnit2, 0x8) ? 1 : 0;
                // For the minor unit, exactly one of bits 7 and 8 must be set, and the field
                // chosen is the opposite of the major-unit case.
                if (((type2 == 0 && typeFlag == 1) || (type2 == 1 && typeFlag == 0)) && isCategory == 0)
                {
                    if ((autoNum1 == 0) || (autoNum1 > 9 && autoNum1 < 0xd &&
                            (min1 <= 2 || min1 >= 6)))
                    {
                        delta = CommonKit.getFloatValue(this.doorData, this.chartId, 327680, valueAt0, 16448);
                        CommonKit.setFloatValueAt(this.doorData, this.chartId, 327680, valueAt0, 16448, -delta);
                    }
                    else if ((autoNum1 == 1) || (autoNum1 > 9 && autoNum1 < 0xd &&
                            (min1 > 2 && min1 < 6)))
                    {
                        delta = CommonKit.getFloatValue(this.doorData, this.chartId, 327680, valueAt0, 16447);
                        CommonKit.setFloatValueAt(this.doorData, this.chartId, 327680, valueAt0, 16447, -delta);
                    }
                }
                else if (type2 == 1 && autoNum1 == 0 && isCategory == 1)
                {
                    delta = CommonKit.getFloatValue(this.doorData, this.chartId, 327680, valueAt0, 16448);
                    CommonKit.setFloatValueAt(this.doorData, this.chartId, 327680, valueAt0, 16448, -delta);
                }
            }
        }
    }


    /**
     * Returns an RGB value, or Integer.MAX_VALUE when no color applies. A chartType with remainder
     * 1 mod 8 uses the fixed palette; 2 and 10 use theme color "accent" + (index + 1), so index 0
     * reads accent1.
     */
    private int resolveSeriesColor(int index)
    {
        if (this.chartType % 8 - 1 == 0)
        {
            return getPaletteColor(index);
        }

        ColorParser parser = chartContext.getModel();
        if (parser != null && (chartType == 2 || chartType == 10))
        {//获取主题色
            Color color = parser.resolveScheme("accent".concat(String.valueOf(index + 1)));
            if (color != null)
                return color.getRGB();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Each series-count bucket uses its own block of ChartLoader.palette, sized for its largest
     * count: 1 to 5 use entries 0..4, 6 to 11 use 5..15, 12 to 17 use 16..32, 18 to 23 use 33..55,
     * and 24 to 29 start at 56. This holds as long as colorId stays below seriesCount.
     */
    private int getPaletteColor(int colorId)
    {

        if (this.seriesCount >= 1 && this.seriesCount <= 5)
            return ChartLoader.palette[colorId];


        if (this.seriesCount >= 6 && this.seriesCount <= 11)
            return ChartLoader.palette[colorId + 5];


        if (this.seriesCount >= 12 && this.seriesCount <= 17)
            return ChartLoader.palette[colorId + 16];

        if (this.seriesCount >= 18 && this.seriesCount <= 23)
            return ChartLoader.palette[colorId + 33];

        if (this.seriesCount >= 24 && this.seriesCount <= 29)
            return ChartLoader.palette[colorId + 56];
        // From 30 to 255 series, a grey level is interpolated, and the return value repeats that
        // level in all three channels: level 0x97 gives 0x979797. Past 255, Integer.MAX_VALUE is
        // returned.
        if (this.seriesCount >= 30 && this.seriesCount <= 255)
        {
            int[] lastSubGroup = null;
            int[] palette6 =
                    {
                            0x61, 0xb3, 0x81, 0x50, 0x95, 0xda
                    };
            int[] palette12 =
                    {
                            0x41, 0x7b, 0x58, 0x35, 0x66, 0x97, 0xcd, 0xe2,
                            0xd4, 0xcb, 0xd9, 0xf0
                    };
            int[] palette24 =
                    {
                            0x3c, 0x73, 0x52, 0x31, 0x5f, 0x8d, 0xd4, 0xe5,
                            0xd9, 0xd2, 0xde, 0xf1
                    };
            int[] darkest_color =
                    {
                            0x38, 0x6c, 0x4c, 0x2d, 0x59, 0x84, 0xda, 0xe9,
                            0xdf, 0xd8, 0xe3, 0xf4
                    };
            if (this.seriesCount >= 30 && this.seriesCount <= 53)
                lastSubGroup = palette12;
            if (this.seriesCount >= 54 && this.seriesCount <= 95)
                lastSubGroup = palette24;
            if (this.seriesCount >= 96 && this.seriesCount <= 255)
                lastSubGroup = darkest_color;
            // the level is interpolated between the group's shades and returned as a grey
            if (colorId < 6 * (this.seriesCount / 12 + 1))
            {
                int startColor = lastSubGroup[colorId % 6] + (palette6[colorId % 6] - lastSubGroup[colorId % 6]) * (colorId / 6) / (this.seriesCount / 12);
                return (startColor << (4 << 2) & 0x00ffffff) + (startColor << (2 << 2) & 0x00ffffff) + startColor;
            }
            else
            {
                // Ids from 6 * (seriesCount / 12) upward move from palette6 toward the second half
                // of the group, using the same divisor, which is at least 2 here.
                int endColor = palette6[colorId % 6] + (lastSubGroup[6 + colorId % 6] - palette6[colorId % 6]) * (colorId / 6 - this.seriesCount / 12) / (this.seriesCount / 12);
                return (endColor << (4 << 2) & 0x00ffffff) + (endColor << (2 << 2) & 0x00ffffff) + endColor;
            }

        }
        return Integer.MAX_VALUE;

    }

    /**
     * Returns null when rId is null or has no relationship. A leading "../" is rebased under
     * "word/": "../media/a.png" becomes "word/media/a.png".
     */
    private String resolveImagePath(String rId)
    {
        String path = null;
        if (rId != null)
        {
            Relationship rel = this.owner.findRelationship(rId);
            if (rel != null)
            {
                path = rel.getTarget();
                if (path != null && path.startsWith("../"))
                    path = "word/".concat(path.substring(3));
            }
        }
        return path;
    }

    public String getLabelText()
    {
        return labelText;
    }
}
