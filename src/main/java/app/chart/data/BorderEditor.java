package app.chart.data;

import app.office.labels.ChartDialogLabels;
import app.series.FormatInfo;
import app.series.model.SeriesBinding;
import app.attr.SeriesRefAttr;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import java.util.ArrayList;
import app.attr.AdjustAttr;
import app.ref.AreaRef;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import app.text.run.FillStyle;
import app.format2.CellStyle2;
import app.model.attr.ItemData;
import app.numfmt.NumberFormatter;
import app.props.ErrorValue;
import chart.render.ChartColors;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import emo.interfaces.spreadsheet.CellValueHolder;
import java.util.Vector;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import app.attr.FlagsAttr;
import app.hyperlink.dialog.WrappedObject;
import app.sheet.view.SheetView;
import java.awt.Component;
import javax.swing.JComponent;
import emo.doors.WorkbookDocument;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import app.core.model.ids.IdRanges;
import java.util.Iterator;
import org.apache.commons.lang.StringUtils;
import emo.chart.dialog.wizard.ChartEditTask;
import app.sheet.subtotal.AutoFilter;
import app.attr.CountAttr;

public class BorderEditor {
    public static String getLabelText(DoorData doorData, int chartIndex, int seriesIndex) {
        return formatLabel(doorData, chartIndex, seriesIndex, 0);
    }

    public static String formatLabel(DoorData doorData, int chartIndex, int seriesIndex, int mode) {
        SeriesBinding binding = BinderImpl.getSeries(doorData, chartIndex, seriesIndex);
        if (binding == null) {
            return "";
        }
        // A result of Integer.MAX_VALUE means the link-flags attribute is absent. In that case the
        // name is treated as linked and resolution falls through to the source-range path.
        int linkFlags = DoorsUtil.getValue(binding.getAttributes(), 16240);
        // bit 0 clear: the name is not taken from a source range, the stored text is used
        if (linkFlags != Integer.MAX_VALUE && (linkFlags & 1) == 0) {
            String str = (String) DoorsUtil.getObjectAttr(binding.getAttributes(), 32758, doorData);
            if (str != null && str.length() != 0) {
                return str;
            }
            // Modes 9 and above never get a generated name. They get an empty string when no
            // stored text exists.
            if (mode >= 9) {
                return "";
            }
            if (mode != 4) {
                // Mode 1 yields the bare one-based number and every other mode yields the fixed
                // prefix followed by it. For example, seriesIndex 0 gives "1" in mode 1.
                return mode != 1 ? "\u7cfb\u5217 ".trim().concat(String.valueOf(seriesIndex + 1)) : String.valueOf(seriesIndex + 1);
            }
            return "\u7cfb\u5217 ".trim().concat(String.valueOf(seriesIndex + 1));
        }
        // A reference table of -1 or an absent reference index (Integer.MAX_VALUE) skips the
        // source path, and the method returns an empty string.
        int refTable = CommonKit.read(doorData, chartIndex, 196608, 16210);
        int refIndex = DoorsUtil.getValue(binding.getAttributes(), 16236);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            // The row slot must exist, lie in bounds and be non-null before the cast. Any other
            // case falls through to the empty-string return.
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                int sourceIndex = CommonKit.read(doorData, chartIndex, 196608, 16697);
                // A reference whose sheet or cell is gone returns the stored name as is, which may
                // be null or empty, without the numbered fallback.
                if (isSheetMissing(doorData, sourceIndex, seriesRefAttr) || isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    return (String) DoorsUtil.getObjectAttr(binding.getAttributes(), 32758, doorData);
                }
                String sourceName = CommonKit.getAttrString(doorData, chartIndex, 196608, 16698);
                Document2 sourceDocument = resolveChartEditor(doorData, seriesRefAttr.getChartName(), chartIndex, sourceName);
                // 0x40000 and 262144 are the same bit. When it is set, the referenced value is
                // treated as missing.
                boolean valueMissing = (seriesRefAttr.getFlags() & 0x40000) == 262144;
                // The stored name or generated text is used in three cases: the error-source
                // marker is paired with source index -1, the sheet cannot be resolved to a
                // document while flag 0x10000 is set, or the value is missing.
                if (("#YoZoErrorSource".equals(sourceName) && sourceIndex == -1) || ((sourceDocument == null && (seriesRefAttr.getFlags() & 0x10000) == 65536) || valueMissing)) {
                    if (valueMissing) {
                        // Modes 10 and 11 get special results only when the value is missing.
                        // Otherwise they reach the stored-name check like other modes.
                        if (mode == 10) {
                            return mode != 1 ? "\u7cfb\u5217 ".trim().concat(String.valueOf(seriesIndex + 1)) : String.valueOf(seriesIndex + 1);
                        } else if (mode == 11) {
                            return "";
                        }
                    }
                    String storedName = (String) DoorsUtil.getObjectAttr(binding.getAttributes(), 32758, doorData);
                    if (storedName != null && storedName.length() != 0) {
                        return storedName;
                    }
                    if (mode >= 9) {
                        return "";
                    }
                    return mode != 1 ? "\u7cfb\u5217 ".trim().concat(String.valueOf(seriesIndex + 1)) : String.valueOf(seriesIndex + 1);
                }
                // The references of every series in the chart are collected so the label can be
                // placed relative to its neighbours. If this series is not found among them,
                // current stays 0.
                int[] seriesIndices = BinderImpl.getSeriesIndices(doorData, chartIndex);
                int length = seriesIndices.length;
                SeriesRefAttr[] seriesRefAttrArr = new SeriesRefAttr[length];
                int current = 0;
                if (seriesIndices != null) {
                    for (int index = 0; index < length; index++) {
                        SeriesBinding otherBinding = BinderImpl.getSeries(doorData, chartIndex, seriesIndices[index]);
                        if (otherBinding != null) {
                            int otherRefIndex = DoorsUtil.getValue(otherBinding.getAttributes(), 16236);
                            if (otherRefIndex != Integer.MAX_VALUE && otherRefIndex >= 0 && otherRefIndex < row.length && row[otherRefIndex] != null) {
                                seriesRefAttrArr[index] = (SeriesRefAttr) row[otherRefIndex];
                                if (seriesIndex == seriesIndices[index]) {
                                    current = index;
                                }
                            }
                        }
                    }
                }
                // 1: the series lies in one row, 2: in one column
                int direction = 0;
                // Direction is taken from the current series' first area. Equal start and end rows
                // mean a row series, and equal start and end columns mean a column series. It is
                // only set when the first collected slot is non-null.
                if (length > 0 && seriesRefAttrArr[0] != null) {
                    if (seriesRefAttrArr[current].getPrimaryIndexes()[0] == seriesRefAttrArr[current].getTertiaryIndexes()[0]) {
                        direction = 1;
                    } else if (seriesRefAttrArr[current].getSecondaryIndexes()[0] == seriesRefAttrArr[current].getExtraIndexes()[0]) {
                        direction = 2;
                    }
                }
                // firstPosition is the smallest end row or end column over all collected series.
                // For example, end rows 3, 5 and 4 give 3. It stays Integer.MAX_VALUE when the
                // direction is 0 or no references were collected.
                int firstPosition = Integer.MAX_VALUE;
                for (SeriesRefAttr otherRefAttr : seriesRefAttrArr) {
                    if (direction == 0) {
                        break;
                    } else if (otherRefAttr != null) {
                        if (direction == 1) {
                            firstPosition = Math.min(otherRefAttr.getTertiaryIndexes()[0], firstPosition);
                        } else if (direction == 2) {
                            firstPosition = Math.min(otherRefAttr.getExtraIndexes()[0], firstPosition);
                        }
                    }
                }
                // Mode 4 asks for the reference's range text. All other modes ask for the text
                // found relative to firstPosition.
                String rangeText = mode == 4 ? getRangeText(doorData, sourceIndex, (SeriesRefAttr) row[refIndex]) : getRangeText(doorData, sourceIndex, (SeriesRefAttr) row[refIndex], firstPosition);
                if (rangeText == null || rangeText.length() == 0) {
                    // On empty text, modes 9 and above return null here, unlike the earlier
                    // branches that return an empty string. Mode 1 returns the number, mode 2
                    // returns a dialog label, and any other mode continues with an empty string.
                    if (mode >= 9) {
                        return null;
                    }
                    if (mode == 1) {
                        return String.valueOf(seriesIndex + 1);
                    }
                    if (mode == 2) {
                        return ChartDialogLabels.seriesDialogLabels[9];
                    }
                    rangeText = "";
                }
                // While capturing with non-empty text, the resolved label is written back into the
                // binding. This happens even when the label is the empty string.
                if (doorData.getBinder().isCapturing()) {
                    seriesRefAttr.getChartName();
                    if (!"".equals(doorData.getBinder().getText())) {
                        ChartHelper.applyLabel(doorData, binding, rangeText);
                    }
                }
                return rangeText;
            }
        }
        return "";
    }

    /**
     * Same resolution as formatLabel, except the caller supplies the reference table, source
     * index, source name, collected references and the current slot. This lets one collection pass
     * serve many series. seriesRefAttrArr must be non-null, and current must index it, whenever
     * seriesIndices is non-empty.
     */
    public static String formatCategoryLabel(DoorData doorData, int chartIndex, int[] seriesIndices, int seriesIndex, int mode, int refTable, SeriesRefAttr[] seriesRefAttrArr, int sourceIndex, String sourceName, int current) {
        SeriesBinding binding = BinderImpl.getSeries(doorData, chartIndex, seriesIndex);
        if (binding == null) {
            return "";
        }
        int linkFlags = DoorsUtil.getValue(binding.getAttributes(), 16240);
        if (linkFlags != Integer.MAX_VALUE && (linkFlags & 1) == 0) {
            String str2 = (String) DoorsUtil.getObjectAttr(binding.getAttributes(), 32758, doorData);
            if (str2 != null && str2.length() != 0) {
                return str2;
            }
            if (mode >= 9) {
                return "";
            }
            if (mode != 4) {
                return mode != 1 ? "\u7cfb\u5217 ".trim().concat(String.valueOf(seriesIndex + 1)) : String.valueOf(seriesIndex + 1);
            }
            return "\u7cfb\u5217 ".trim().concat(String.valueOf(seriesIndex + 1));
        }
        int refIndex = DoorsUtil.getValue(binding.getAttributes(), 16236);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                if (isSheetMissing(doorData, sourceIndex, seriesRefAttr) || isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    return (String) DoorsUtil.getObjectAttr(binding.getAttributes(), 32758, doorData);
                }
                Document2 document2 = resolveChartEditor(doorData, seriesRefAttr.getChartName(), chartIndex, sourceName);
                boolean valueMissing = (seriesRefAttr.getFlags() & 0x40000) == 262144;
                if (("#YoZoErrorSource".equals(sourceName) && sourceIndex == -1) || ((document2 == null && (seriesRefAttr.getFlags() & 0x10000) == 65536) || valueMissing)) {
                    if (valueMissing) {
                        if (mode == 10) {
                            return mode != 1 ? "\u7cfb\u5217 ".trim().concat(String.valueOf(seriesIndex + 1)) : String.valueOf(seriesIndex + 1);
                        } else if (mode == 11) {
                            return "";
                        }
                    }
                    String str3 = (String) DoorsUtil.getObjectAttr(binding.getAttributes(), 32758, doorData);
                    if (str3 != null && str3.length() != 0) {
                        return str3;
                    }
                    if (mode >= 9) {
                        return "";
                    }
                    return mode != 1 ? "\u7cfb\u5217 ".trim().concat(String.valueOf(seriesIndex + 1)) : String.valueOf(seriesIndex + 1);
                }
                // length comes from seriesIndices, so seriesRefAttrArr must have at least one slot
                // whenever seriesIndices is non-empty.
                int length = seriesIndices == null ? 0 : seriesIndices.length;
                int direction = 0;
                if (length > 0 && seriesRefAttrArr[0] != null) {
                    if (seriesRefAttrArr[current].getPrimaryIndexes()[0] == seriesRefAttrArr[current].getTertiaryIndexes()[0]) {
                        direction = 1;
                    } else if (seriesRefAttrArr[current].getSecondaryIndexes()[0] == seriesRefAttrArr[current].getExtraIndexes()[0]) {
                        direction = 2;
                    }
                }
                int firstPosition = Integer.MAX_VALUE;
                for (SeriesRefAttr otherRefAttr : seriesRefAttrArr) {
                    if (direction == 0) {
                        break;
                    } else if (otherRefAttr != null) {
                        if (direction == 1) {
                            firstPosition = Math.min(otherRefAttr.getTertiaryIndexes()[0], firstPosition);
                        } else if (direction == 2) {
                            firstPosition = Math.min(otherRefAttr.getExtraIndexes()[0], firstPosition);
                        }
                    }
                }
                String rangeText = mode == 4 ? getRangeText(doorData, sourceIndex, (SeriesRefAttr) row[refIndex]) : getRangeText(doorData, sourceIndex, (SeriesRefAttr) row[refIndex], firstPosition);
                if (rangeText == null || rangeText.length() == 0) {
                    if (mode >= 9) {
                        return null;
                    }
                    if (mode == 1) {
                        return String.valueOf(seriesIndex + 1);
                    }
                    if (mode == 2) {
                        return ChartDialogLabels.seriesDialogLabels[9];
                    }
                    rangeText = "";
                }
                if (doorData.getBinder().isCapturing()) {
                    seriesRefAttr.getChartName();
                    if (!"".equals(doorData.getBinder().getText())) {
                        ChartHelper.applyLabel(doorData, binding, rangeText);
                    }
                }
                return rangeText;
            }
        }
        return "";
    }

    public static double[] getCategoryValues(DoorData doorData, int chartIndex, int seriesIndex, int count) {
        return computeCategoryValues(doorData, chartIndex, seriesIndex, count, false);
    }

    /**
     * record decides whether category texts read from the source are stored into the binding's
     * cache while capturing.
     */
    public static double[] computeCategoryValues(DoorData doorData, int chartIndex, int seriesIndex, int count, boolean record) {
        SeriesBinding binding = BinderImpl.getSeries(doorData, chartIndex, seriesIndex);
        if (binding == null) {
            return null;
        }
        boolean transposed = BinderImpl.isTransposed(doorData, chartIndex);
        // Only bit 0 of the raw property is passed on as firstBitSet.
        boolean firstBitSet = (CommonKit.read(doorData, chartIndex, 196608, -197) & 1) == 1;
        int linkFlags = DoorsUtil.getValue(binding.getAttributes(), 16240);
        // bit 1 clear: categories are not taken from a source range
        if (linkFlags != Integer.MAX_VALUE && (linkFlags >> 1 & 1) == 0) {
            // Type 0 selects category data. Unlinked categories are always read from the cache.
            return readCachedValues(0, doorData, chartIndex, binding, count, false, transposed);
        }
        int refTable = CommonKit.read(doorData, chartIndex, 196608, 16210);
        int refIndex = DoorsUtil.getValue(binding.getAttributes(), 16237);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                int sourceIndex = CommonKit.read(doorData, chartIndex, 196608, 16697);
                // The source is read only when both sheet and cell still exist. Otherwise the
                // cached values are returned.
                if (!isSheetMissing(doorData, sourceIndex, seriesRefAttr) && !isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    seriesRefAttr.getChartName();
                    String sourceName = CommonKit.getAttrString(doorData, chartIndex, 196608, 16698);
                    if (resolveChartEditor(doorData, seriesRefAttr.getChartName(), chartIndex, sourceName) == null && (seriesRefAttr.getFlags() & 0x10000) == 65536) {
                        return readCachedValues(0, doorData, chartIndex, binding, count, false, transposed);
                    }
                    if ("#YoZoErrorSource".equals(sourceName) && sourceIndex == -1) {
                        return readCachedValues(0, doorData, chartIndex, binding, count, false, transposed);
                    }
                    double[] values = readRangeValues(doorData, sourceIndex, 0, (SeriesRefAttr) row[refIndex], count, firstBitSet, false, transposed);
                    // A null source read is returned as null and is not replaced by cached values.
                    if (values == null) {
                        return null;
                    }
                    // Values are turned into their decimal text form for the cache. For example,
                    // 2.0 is stored as "2.0".
                    String[] texts = new String[values.length];
                    for (int index = 0; index < values.length; index++) {
                        texts[index] = String.valueOf(values[index]);
                    }
                    if (doorData.getBinder().isCapturing()) {
                        String text = doorData.getBinder().getText();
                        if (record && !"".equals(text)) {
                            ChartHelper.storeCategoryCache(doorData, binding, texts);
                        }
                    }
                    return values;
                }
                return readCachedValues(0, doorData, chartIndex, binding, count, false, transposed);
            }
        }
        // With no usable reference, default values of the requested count are returned instead of
        // null.
        return createSequenceOffset(count, false);
    }

    /**
     * Unlike the category and size paths, the reference table here comes from the table lookup for
     * 589824, not from property 16210.
     */
    public static double[] getSeriesValues(DoorData doorData, int chartIndex, int seriesIndex, int count) {
        SeriesBinding binding = BinderImpl.getSeries(doorData, chartIndex, seriesIndex);
        if (binding == null) {
            return null;
        }
        boolean transposed = BinderImpl.isTransposed(doorData, chartIndex);
        boolean firstBitSet = (CommonKit.read(doorData, chartIndex, 196608, -197) & 1) == 1;
        int linkFlags = DoorsUtil.getValue(binding.getAttributes(), 16240);
        // bit 2 clear: values are not taken from a source range
        if (linkFlags != Integer.MAX_VALUE && (linkFlags >> 2 & 1) == 0) {
            return readCachedValues(1, doorData, chartIndex, binding, count, true, transposed);
        }
        int refTable = CommonKit.findGroupIndex(doorData, chartIndex, 589824);
        int refIndex = DoorsUtil.getValue(binding.getAttributes(), 16238);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                String sheetName = seriesRefAttr.getChartName();
                String sourceName = CommonKit.getAttrString(doorData, chartIndex, 196608, 16698);
                int sourceIndex = CommonKit.read(doorData, chartIndex, 196608, 16697);
                // The cache is used when the sheet cannot be resolved and flag 0x10000 is set,
                // when the error-source marker is paired with index -1, or when the sheet is
                // missing. These checks run in that order.
                if (resolveChartEditor(doorData, sheetName, chartIndex, sourceName) == null && (seriesRefAttr.getFlags() & 0x10000) == 65536) {
                    return readCachedValues(1, doorData, chartIndex, binding, count, true, transposed);
                }
                if ("#YoZoErrorSource".equals(sourceName) && sourceIndex == -1) {
                    return readCachedValues(1, doorData, chartIndex, binding, count, true, transposed);
                }
                if (isSheetMissing(doorData, sourceIndex, seriesRefAttr)) {
                    return readCachedValues(1, doorData, chartIndex, binding, count, true, transposed);
                }
                if (isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    // A missing cell yields a single value of 1.0 whatever count is.
                    return new double[]{1.0};
                }
                double[] values = readRangeValues(doorData, sourceIndex, 1, seriesRefAttr, count, firstBitSet, true, transposed);
                if (doorData.getBinder().isCapturing()) {
                    if (!"".equals(doorData.getBinder().getText())) {
                        ChartHelper.storeValueCache(doorData, binding, 32760, values);
                    }
                    // The format is resolved with the series' own -180 property, tested against 1.
                    FormatInfo formatInfo = resolveFormat(doorData, chartIndex, true, CommonKit.read(doorData, chartIndex, 655360, seriesIndex, -180) == 1, -1, false, false, false);
                    String[] texts = readSourceStrings(doorData, sourceIndex, (SeriesRefAttr) row[refIndex], count, firstBitSet, null, 1);
                    if (texts != null) {
                        int length = texts.length;
                        // two extra slots carry the number format id and code
                        String[] textsWithFormat = new String[length + 2];
                        System.arraycopy(texts, 0, textsWithFormat, 0, length);
                        if (formatInfo != null) {
                            textsWithFormat[length] = Integer.toString(formatInfo.formatId);
                            textsWithFormat[length + 1] = formatInfo.formatCode;
                        }
                        ChartHelper.storeTextCache(doorData, binding, 32620, textsWithFormat);
                    }
                }
                return values;
            }
        }
        return null;
    }

    /**
     * With no binding, a zero-filled array of count elements is returned when count is positive,
     * and null otherwise.
     */
    public static double[] getSizeValues(DoorData doorData, int chartIndex, int seriesIndex, int count) {
        SeriesBinding binding = BinderImpl.getSeries(doorData, chartIndex, seriesIndex);
        if (binding == null) {
            if (count > 0) {
                double[] values = new double[count];
                for (int index = 0; index < count; index++) {
                    values[index++] = 0.0;
                }
                return values;
            }
            return null;
        }
        boolean transposed = BinderImpl.isTransposed(doorData, chartIndex);
        boolean firstBitSet = (CommonKit.read(doorData, chartIndex, 196608, -197) & 1) == 1;
        int linkFlags = DoorsUtil.getValue(binding.getAttributes(), 16240);
        // bit 3 clear: sizes are not taken from a source range
        if (linkFlags != Integer.MAX_VALUE && (linkFlags >> 3 & 1) == 0) {
            // Type 2 selects size data and is read from the cache when sizes are unlinked.
            return readCachedValues(2, doorData, chartIndex, binding, count, true, transposed);
        }
        int refTable = CommonKit.read(doorData, chartIndex, 196608, 16210);
        int refIndex = DoorsUtil.getValue(binding.getAttributes(), 16239);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                int sourceIndex = CommonKit.read(doorData, chartIndex, 196608, 16697);
                if (!isSheetMissing(doorData, sourceIndex, seriesRefAttr) && !isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    seriesRefAttr.getChartName();
                    String sourceName = CommonKit.getAttrString(doorData, chartIndex, 196608, 16698);
                    Document2 sourceDocument = resolveChartEditor(doorData, seriesRefAttr.getChartName(), chartIndex, sourceName);
                    // The source is read unless the name equals the error-source marker, whatever
                    // the index, or the sheet is unresolved with flag 0x10000 set.
                    if (!"#YoZoErrorSource".equals(sourceName) && (sourceDocument != null || (seriesRefAttr.getFlags() & 0x10000) != 65536)) {
                        double[] values = readRangeValues(doorData, sourceIndex, 2, (SeriesRefAttr) row[refIndex], count, firstBitSet, true, transposed);
                        if (doorData.getBinder().isCapturing() && !"".equals(doorData.getBinder().getText())) {
                            ChartHelper.storeValueCache(doorData, binding, 32761, values);
                        }
                        return values;
                    }
                    return readCachedValues(2, doorData, chartIndex, binding, count, true, transposed);
                }
                return readCachedValues(2, doorData, chartIndex, binding, count, true, transposed);
            }
        }
        // Without a usable reference, the same zero-filled fallback as for a missing binding is
        // returned.
        if (count > 0) {
            double[] values = new double[count];
            for (int index = 0; index < count; index++) {
                values[index++] = 0.0;
            }
            return values;
        }
        return null;
    }

    public static String[] getCategoryStrings(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list) {
        return buildCategoryStrings(doorData, chartIndex, seriesIndex, count, list, 1);
    }

    /**
     * step and list are passed to the source reader unchanged, and step is 1 from
     * getCategoryStrings.
     */
    public static String[] buildCategoryStrings(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list, int step) {
        SeriesBinding binding = BinderImpl.getSeries(doorData, chartIndex, seriesIndex);
        if (binding == null) {
            return null;
        }
        boolean firstBitSet = (CommonKit.read(doorData, chartIndex, 196608, -197) & 1) == 1;
        int linkFlags = DoorsUtil.getValue(binding.getAttributes(), 16240);
        if (linkFlags != Integer.MAX_VALUE && (linkFlags >> 1 & 1) == 0) {
            // Unlinked categories return the cached strings after formatting.
            return formatCachedStrings(doorData, chartIndex, binding, (String[]) DoorsUtil.getObjectAttr(binding.getAttributes(), 32759, doorData));
        }
        int refTable = CommonKit.read(doorData, chartIndex, 196608, 16210);
        int refIndex = DoorsUtil.getValue(binding.getAttributes(), 16237);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                int sourceIndex = CommonKit.read(doorData, chartIndex, 196608, 16697);
                if (!isSheetMissing(doorData, sourceIndex, seriesRefAttr) && !isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    return readRangeStringsImpl(doorData, sourceIndex, (SeriesRefAttr) row[refIndex], count, firstBitSet, false, list, step);
                }
                // A reference with a missing sheet or cell returns the raw cached strings
                // unformatted, which may be null.
                return (String[]) DoorsUtil.getObjectAttr(binding.getAttributes(), 32759, doorData);
            }
        }
        // Without a reference, the default values are returned as their decimal texts.
        double[] values = createSequenceOffset(count, false);
        int length = values.length;
        String[] texts = new String[length];
        for (int index = 0; index < length; index++) {
            texts[index] = String.valueOf(values[index]);
        }
        return texts;
    }

    /**
     * A mode of 1 and a flag of false are the defaults used here.
     */
    public static String[][] getStringMatrix(DoorData doorData, int chartIndex, int seriesIndex) {
        return buildDefaultStringMatrix(false, doorData, chartIndex, seriesIndex, 1);
    }

    public static String[][] getStringMatrixWithMode(DoorData doorData, int chartIndex, int seriesIndex, int mode) {
        return buildDefaultStringMatrix(false, doorData, chartIndex, seriesIndex, mode);
    }

    public static String[][] getStringMatrixWithFlag(DoorData doorData, int chartIndex, int seriesIndex, boolean flag, int mode) {
        return resolveLabels(false, doorData, chartIndex, seriesIndex, flag, mode);
    }

    public static String[] getStringArray(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list, int step) {
        return getFormattedStrings(false, doorData, chartIndex, seriesIndex, count, list, step);
    }

    /**
     * The alternate variants differ only by passing true as the first argument.
     */
    public static String[] getAltStringArray(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list) {
        return getFormattedStrings(true, doorData, chartIndex, seriesIndex, count, list, 1);
    }

    public static String[] getAltStringArrayWithMode(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list, int step) {
        return getFormattedStrings(true, doorData, chartIndex, seriesIndex, count, list, step);
    }

    public static String[] getAltStringArrayWithFlag(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list, int step, boolean flag) {
        return collectFormattedStrings(true, doorData, chartIndex, seriesIndex, count, list, step, flag);
    }

    public static String[][] getAltStringMatrix(DoorData doorData, int chartIndex, int seriesIndex, int mode) {
        return buildDefaultStringMatrix(true, doorData, chartIndex, seriesIndex, mode);
    }

    public static String[][] getAltStringMatrixWithFlag(DoorData doorData, int chartIndex, int seriesIndex, boolean flag, int mode) {
        return resolveLabels(true, doorData, chartIndex, seriesIndex, flag, mode);
    }

    /**
     * Fixes the flag at false for the matrix builder.
     */
    private static String[][] buildDefaultStringMatrix(boolean alternate, DoorData doorData, int chartIndex, int seriesIndex, int mode) {
        return resolveLabels(alternate, doorData, chartIndex, seriesIndex, false, mode);
    }

    private static String[][] resolveLabels(boolean useLabel, DoorData document, int chartIndex,
                                            int rowCount, boolean nonZero, int repeat) {
        int[] visible = ChartUtil.getItemIds(document, chartIndex);

        if (visible == null || visible.length == 0)
            return null;

        AdjustAttr labelAttr = null;
        int count = CommonKit.getSeriesCount(document, chartIndex);
        int minIndex = Integer.MAX_VALUE;
        boolean seen = false;
        int sheetIndex = CommonKit.read(document, chartIndex, 0x30000, 16697);
        int prevMin = 0;

        for (int i = 0; i < count; i++) {
            int[] indices = ChartUtil.collectSortedIds(document, chartIndex, i, false);
            if (indices == null || indices.length == 0)
                continue;

            boolean hidden = CommonKit.read(document, chartIndex, 0xa0000, indices[0], -180) == 1;

            // Items whose hidden flag matches nonZero are processed: hidden ones when nonZero is
            // false, visible ones when it is true.
            if (hidden && !nonZero || !hidden && nonZero) {
                String formula = ChartHelper.getFormulaText(document, chartIndex, sheetIndex);
                SheetModel2 dataSource = ChartUtil.findFirstTargetItem(document, chartIndex);
                AreaRef[] ranges = null;

                // Without a data source, or with a formula ending in "#REF!", the smallest index
                // comes from the visible entries. The previous minimum then clamps it: downward
                // for hidden items after the first, upward for visible ones.
                if (dataSource == null || formula.endsWith("#REF!")) {
                    minIndex = minVisibleIndex(document, chartIndex, indices);
                    if (hidden && seen && minIndex > prevMin) {
                        minIndex = prevMin;
                    } else if (!hidden && nonZero && minIndex < prevMin) {
                        minIndex = prevMin;
                    }
                } else {
                    ranges = dataSource.parseRanges(formula);
                    // Only a formula that parses to exactly one range takes the smallest first
                    // index directly. Anything else takes the same clamped path as a broken
                    // reference.
                    if (ranges == null || ranges.length != 1) {
                        minIndex = minVisibleIndex(document, chartIndex, indices);

                        if (hidden && seen && minIndex > prevMin) {
                            minIndex = prevMin;
                        } else if (!hidden && nonZero && minIndex < prevMin) {
                            minIndex = prevMin;
                        }
                    } else {
                        if (indices[0] < minIndex) {
                            minIndex = indices[0];
                        }
                    }
                }

                // If no candidate was found, the item's first index stands in, so prevMin never
                // carries MAX_VALUE.
                if (minIndex == Integer.MAX_VALUE) {
                    minIndex = indices[0];
                }

                seen = true;
                prevMin = minIndex;
            }
        }

        if (seen && minIndex != Integer.MAX_VALUE)
            labelAttr = ChartUtil.getLabelItem(document, chartIndex, minIndex);

        if (labelAttr == null) {
            return null;
        }

        String[][] labels = null;
        boolean colBook = (CommonKit.read(document, chartIndex, 0x30000, -197) & 1) == 1;
        int options = DoorsUtil.getValue(labelAttr.getOrder(), 16240);

        // Bit 1 of the options clear means the labels are built directly, not read from a cell
        // reference. MAX_VALUE marks a missing option and skips this path.
        if (options != Integer.MAX_VALUE && ((options >> 1) & 1) == 0) {
            labels = buildLabels(useLabel, document, chartIndex, labelAttr, rowCount, repeat);
            return labels;
        }

        int refIndex = CommonKit.read(document, chartIndex, 0x30000, 16210);
        int labelIndex = DoorsUtil.getValue(labelAttr.getOrder(), 16237);
        boolean dirty = CommonKit.isBitSet(CommonKit.read(document, chartIndex, 0x30000, -197), 8);

        if (refIndex != -1 && labelIndex != Integer.MAX_VALUE) {
            Object[] row = document.getRow(refIndex);

            if (row != null && labelIndex >= 0 && labelIndex < row.length && row[labelIndex] != null) {
                SeriesRefAttr refAttr = (SeriesRefAttr) row[labelIndex];
                String sourceName = CommonKit.getAttrString(document, chartIndex, 0x30000, 16698);

                // A reference whose sheet or cell is gone falls back to built labels, as does the
                // error-source marker with no sheet.
                if (isSheetMissing(document, sheetIndex, refAttr) || isCellMissing(document, sheetIndex, refAttr)) {
                    labels = buildLabels(useLabel, document, chartIndex, labelAttr, rowCount, repeat);

                    return labels;
                }

                if ("#YoZoErrorSource".equals(sourceName) && sheetIndex == -1) {
                    labels = buildLabels(useLabel, document, chartIndex, labelAttr, rowCount, repeat);

                    return labels;
                }

                SeriesRefAttr refCopy = (SeriesRefAttr) row[labelIndex];
                // The span comes from the extra and secondary index pair when the flag bit is set,
                // otherwise from the tertiary and primary pair. Zero means the reference covers a
                // single position along that axis.
                int diff = dirty ? refCopy.getExtraIndexes()[0] - refCopy.getSecondaryIndexes()[0]
                        : refCopy.getTertiaryIndexes()[0] - refCopy.getPrimaryIndexes()[0];

                // A single-cell label reference: take the text of the merged region it lies in
                if (diff == 0 && refCopy.getPrimaryIndexes().length == 1) {
                    int labelRow = refCopy.getPrimaryIndexes()[0];
                    int labelCol = refCopy.getSecondaryIndexes()[0];
                    SpreadsheetView spreadsheet = ChartAccess.findSheet(document, refAttr.getChartName(),
                            sheetIndex);

                    if (spreadsheet == null) {
                        return null;
                    }

                    SheetModel2 model = null;

                    if ((refAttr.getFlags() & 0x60000) != 0 || refAttr.getItemIndex() < 0
                            || (model = spreadsheet.getSheetByIndex(refAttr.getItemIndex())) == null) {
                        // A flagged reference, a negative item index or a missing sheet falls back
                        // to the fixed label "1".
                        return new String[][]{{"1"}};
                    }

                    // A merged cell shows its text only at the top-left of the range, so the label
                    // is read from there.
                    if (isInMergedRegion(model, labelRow, labelCol)) {
                        CellRange mergeRange = model.getRangeAt(labelRow, labelCol);
                        String mergedLabel = null;

                        if (useLabel) {
                            mergedLabel = trimTrailingSpaces(getCellLabelText(model, mergeRange.getRow(),
                                    mergeRange.getCol()));
                        } else {
                            mergedLabel = getCellText(model, mergeRange.getRow(), mergeRange.getCol());
                        }

                        return new String[][]{{mergedLabel}};
                    }
                }

                labels = getRangeStrings(document, sheetIndex, useLabel, (SeriesRefAttr) row[labelIndex],
                        useLabel ? -1 : rowCount, colBook, dirty);

                if (labels != null) {
                    int labelCount = labels.length;

                    if (labels != null && labelCount > 0 && labels[0] != null && labels[0].length > 0) {
                        int pos = 0;
                        // merged is sized rows times first-row width, so every row must be as wide
                        // as row 0; a wider row would overflow it. Example: 2 rows of 3 gives 6
                        // slots.
                        String[] merged = new String[labelCount * labels[0].length];

                        if (labelCount > 1 && useLabel) {
                            boolean[] blankRows = new boolean[labelCount];
                            int blanks = 0;

                            for (int i = 0; i < labelCount; i++) {
                                blankRows[i] = true;
                                int colCount = labels[i] != null ? labels[i].length : 0;

                                for (int j = 0; j < colCount; j++) {
                                    if (labels[i][j] != null) {
                                        blankRows[i] = false;
                                    }
                                }

                                if (blankRows[i]) {
                                    blanks++;
                                }
                            }

                            // Rows that hold only nulls are dropped before joining. An empty
                            // string counts as text here, unlike in the trimming pass further
                            // down.
                            String[][] nonBlank = new String[labelCount - blanks][labels[0].length];
                            int dest = 0;
                            for (int i = 0; i < labelCount; i++) {
                                if (blankRows[i])
                                    continue;

                                nonBlank[dest++] = labels[i];
                            }

                            if (nonBlank != null) {
                                int nonBlankCount = nonBlank.length;
                                if (nonBlank != null && nonBlankCount > 0 && nonBlank[0] != null
                                        && nonBlank[0].length > 0) {
                                    // Each kept row gets one extra slot for the "&sxmk&"
                                    // separator, but only when more than one row is kept. Example:
                                    // 3 kept rows of 4 columns need 3*4+3 = 15 slots.
                                    merged = new String[nonBlankCount * nonBlank[0].length
                                            + (nonBlankCount > 1 ? nonBlankCount : 0)];

                                    for (int i = 0; i < nonBlankCount; i++) {
                                        int colCount = nonBlank[i] != null ? nonBlank[i].length : 0;
                                        for (int j = 0; j < colCount; j++) {
                                            merged[pos++] = nonBlank[i][j];
                                        }

                                        // row separator between multi-level label rows
                                        if (nonBlankCount > 1) {
                                            merged[pos++] = "&sxmk&";
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < labelCount; i++) {
                                int colCount = labels[i].length;
                                for (int j = 0; j < colCount; j++) {
                                    merged[pos++] = labels[i][j];
                                }
                            }
                        }

                        // Strings are written back to the label attribute only when auto
                        // recalculation is on and the document has a non-empty name.
                        if (document.getBinder().isAutoRecalc()) {
                            refAttr.getChartName();
                            if (!"".equals(document.getBinder().getDocumentName())) {
                                if (useLabel) {
                                    ChartHelper.setLabelStrings(document, labelAttr, 32619, merged);
                                } else {
                                    ChartHelper.setLabelStrings(document, labelAttr, merged);
                                }
                            }
                        }
                    }

                    // Drop rows and columns that hold no text
                    if (labels.length > 1 && labels[0] != null) {
                        int rows = labels.length;
                        int cols = labels[0].length;
                        boolean[] dropRows = new boolean[rows];
                        int keptRows = rows;

                        for (int i = 0; i < rows; i++) {
                            if (labels[i] != null) {
                                int emptyCount = 0;

                                for (int j = 0; j < cols; j++) {
                                    String value = labels[i][j];
                                    if (value == null || value.length() == 0) {
                                        emptyCount++;
                                    }
                                }

                                if (emptyCount == cols) {
                                    --keptRows;
                                    dropRows[i] = true;
                                }
                            } else {
                                dropRows[i] = true;
                            }
                        }

                        int keptCols = cols;
                        boolean[] dropCols = new boolean[cols];

                        for (int i = 0; i < cols; i++) {
                            int emptyCount = 0;

                            for (int j = 0; j < rows; j++) {
                                // This reads labels[j] without a null check, so it relies on every
                                // row being non-null at this point.
                                if (labels[j][i] == null) {
                                    emptyCount++;
                                }
                            }

                            if (emptyCount == rows) {
                                --keptCols;
                                dropCols[i] = true;
                            }
                        }

                        // When everything is blank there is nothing to show, so null is returned
                        // in place of an empty table.
                        if (keptRows < 1 || keptCols < 1) {
                            return null;
                        }

                        String[][] result = new String[keptRows][keptCols];
                        int destRow = 0;

                        for (int i = 0; i < rows; i++) {
                            if (dropRows[i])
                                continue;

                            // Kept columns are walked by position up to keptCols and copied at the
                            // same index. A dropped column therefore leaves its slot null and
                            // shifts nothing.
                            for (int j = 0; j < keptCols; j++) {
                                if (dropCols[j])
                                    continue;

                                result[destRow][j] = labels[i][j];
                            }

                            destRow++;
                        }

                        return result;
                    }

                    return labels;
                }
            }
        }

        // Without any labels, values labels default to 1-based numbers. Only every repeat-th slot
        // is filled, so repeat must be positive or the loop never ends. Example: rowCount 5 and
        // repeat 2 give "1", null, "3", null, "5".
        if (rowCount > 0 && !useLabel) {
            labels = new String[1][rowCount];
            for (int i = 0; i < rowCount; i += repeat) {
                labels[0][i] = String.valueOf(i + 1);
            }
            return labels;
        }

        return labels;
    }

    public static String[] joinLabels(ChartControl control, Boolean category) {
        String[] labels = null;
        int[] visible = ChartUtil.getItemIds(control.document, control.chartIndex);
        // visible[0] is read without a check, so at least one series index must exist.
        double[] values = control.getCoordinates(visible[0]);
        int[][] index = labelIndexMatrix(control, values == null ? 0 : values.length,
                category);
        boolean multiLevel = index != null && index.length > 1;

        if (!multiLevel) {
            return null;
        }

        int count = CommonKit.getSeriesCount(control.document, control.chartIndex);
        String[][] textTable = null;

        if (category) {
            textTable = control.getTextTableAux();
        } else {
            textTable = control.getTextTableAux2();
        }

        int rows = index.length;
        int cols = index[0].length;
        labels = new String[cols];

        // The outer loop only repeats the same work for each item; every pass overwrites labels
        // with the same result.
        for (int i = 0; i < count; i++) {
            StringBuffer sbf = new StringBuffer();
            for (int j = 0; j < cols; j++) {
                sbf.setLength(0);
                // Join the levels from the outermost down, separated by spaces
                for (int k = rows - 1; k >= 0; k--) {
                    if (index[k][j] == -1)
                        continue;

                    int idx = index[k][j];
                    // The index points at the column that started the group, so the outer text
                    // repeats for every column in that group.
                    if (textTable[k][idx] == null || textTable[k][idx].length() <= 0)
                        continue;

                    sbf.append(textTable[k][idx]);

                    if (k > 0) {
                        sbf.append(' ');
                    }
                }

                labels[j] = sbf.toString();
            }
        }

        return labels;
    }

    public static int[][] labelIndexMatrix(ChartControl control, int cols, boolean isYes) {
        String[][] textTable = null;
        String[][] targetTable = null;

        if (isYes) {
            textTable = control.getTextTable();
            targetTable = control.getTextTableAux();
        } else {
            textTable = control.getTextTableAlt();
            targetTable = control.getTextTableAux2();
        }

        if (textTable == null || targetTable == null) {
            return null;
        }

        // A one-level table has no grouping, so null is returned and callers treat that as
        // single-level.
        if (targetTable.length == 1) {
            return null;
        }

        int rowCount = targetTable.length;
        int[][] result = new int[rowCount][cols];

        // Null levels keep their zero-filled row. Columns past a level's length get -1 so joiners
        // skip them.
        for (int i = rowCount - 1; i >= 0; i--) {
            if (targetTable[i] == null)
                continue;
            int last = 0;
            int colCount = targetTable[i].length;
            for (int j = 0; j < cols; j++) {
                // Level 0 maps each column to itself. Example: outer texts "A", null, "B" map to
                // 0, 0, 2.
                if (j >= colCount) {
                    result[i][j] = -1;
                } else {
                    String value = targetTable[i][j];

                    // A missing auxiliary entry falls back to the primary table at the same
                    // position.
                    if (value == null) {
                        value = textTable[i][j];
                    }

                    // Outer levels point at the last column that started a group
                    if (i > 0) {
                        if (value != null && value.length() != 0) {
                            last = j;
                            result[i][j] = last;
                        } else {
                            result[i][j] = last;
                        }
                    } else {
                        result[i][j] = j;
                    }
                }
            }
        }

        return result;
    }

    public static boolean isPlainLabelRange(DoorData document, int chartIndex,
                                            int index) {
        AdjustAttr labelAttr = ChartUtil.getLabelItem(document, chartIndex, index);

        if (labelAttr == null) {
            return false;
        }

        return isPlainLabelCell(document, chartIndex, labelAttr);
    }

    public static boolean isPlainLabelCell(DoorData document, int chartIndex,
                                           AdjustAttr labelAttr) {
        boolean colBook = (CommonKit.read(document, chartIndex, 196608, -197) & 1) == 1;

        if (!colBook) {
            return false;
        }

        int options = DoorsUtil.getValue(labelAttr.getOrder(), 16240);

        // Without reference bit 2, the cell counts as plain only when no cached value is stored.
        if (options == Integer.MAX_VALUE || ((options >> 2) & 1) == 0) {
            if (((options >> 2) & 1) == 0) {
                Object value = DoorsUtil.getObjectAttr(labelAttr.getOrder(), 32760,
                        document);

                if (value == null) {
                    return true;
                }
            }

            return false;
        }

        int refIndex = CommonKit.read(document, chartIndex, 196608, 16210);
        int labelIndex = DoorsUtil.getValue(labelAttr.getOrder(), 16238);
        int sheetIndex = CommonKit.read(document, chartIndex, 196608, 16697);

        if (refIndex == -1 || labelIndex == Integer.MAX_VALUE) {
            return false;
        }

        Object[] row = document.getRow(refIndex);
        if (row == null || labelIndex < 0 || labelIndex >= row.length
                || row[labelIndex] == null) {
            return false;
        }

        // A reference to invalid cells still counts as plain when its original sheet name is gone
        // and no cached label or value strings exist.
        if (!ChartUtils.isCellDataValid(document, sheetIndex, (SeriesRefAttr) row[labelIndex])) {
            String oriSheetName = CommonKit.getAttrString(document, chartIndex, 196608, 16698);

            if (oriSheetName != null && !"".equals(oriSheetName)
                    && document.getBinder().getSheetRegistry().getNameTable().lookup(oriSheetName) == null) {
                String[] label = (String[]) DoorsUtil.getObjectAttr(labelAttr.getOrder(),
                        32619, document);
                String[] value = (String[]) DoorsUtil.getObjectAttr(labelAttr.getOrder(),
                        32620, document);

                if (label != null || value != null) {
                    return false;
                }
            } else {
                return false;
            }

            return true;
        }

        return true;
    }

    public static int countCategories(DoorData document, int chartIndex,
                                      boolean hasSyntax) {
        int[] visible = ChartUtil.getCategoryIndices(document, chartIndex);
        if (visible == null || visible.length == 0)
            return 0;
        boolean colBook = (CommonKit.read(document, chartIndex, 196608, -197) & 1) == 1;
        int sheetIndex = CommonKit.read(document, chartIndex, 0x30000, 16697);
        // With syntax only the first visible category is examined; otherwise every visible one is.
        int itemCount = hasSyntax ? 1 : visible.length;
        int labelSize = 1;

        for (int i = 0; i < itemCount; i++) {
            int count = 0;
            AdjustAttr labelAttr = ChartUtil.getLabelItem(document, chartIndex, visible[i]);
            if (labelAttr == null)
                continue;

            int options = DoorsUtil.getValue(labelAttr.getOrder(), 16240);

            if (options == Integer.MAX_VALUE || ((options >> 2) & 1) != 0) {
                int refIndex = CommonKit.read(document, chartIndex, 0x30000, 16210);
                int labelIndex = DoorsUtil.getValue(labelAttr.getOrder(), 16238);

                if (refIndex != -1 && labelIndex != Integer.MAX_VALUE) {
                    Object[] row = document.getRow(refIndex);

                    if (row != null && labelIndex >= 0 && labelIndex < row.length
                            && row[labelIndex] != null) {
                        SeriesRefAttr refAttr = (SeriesRefAttr) row[labelIndex];
                        String sourceName = CommonKit.getAttrString(document, chartIndex, 0x30000,
                                16698);
                        Document2 dataSource = BorderEditor.resolveChartEditor(document,
                                refAttr.getChartName(), chartIndex, sourceName);
                        // For the error-source marker, or a flagged reference without a source,
                        // the count is the length of the cached numeric values.
                        if ("#YoZoErrorSource".equals(sourceName) || dataSource == null
                                && (refAttr.getFlags() & 0x10000) == 65536) {
                            Object value = DoorsUtil.getObjectAttr(labelAttr.getOrder(),
                                    32760, document);

                            if (value != null) {
                                count = ((double[]) value).length;
                            }
                        } else if (isSheetMissing(document, sheetIndex, refAttr)) {
                            Object value = DoorsUtil.getObjectAttr(labelAttr.getOrder(),
                                    32760, document);

                            if (value != null) {
                                count = ((double[]) value).length;
                            } else {
                                return 1;
                            }
                        } else if (isCellMissing(document, sheetIndex, refAttr)) {
                            return 1;
                        } else {
                            count = countRangeCells(document, sheetIndex, refAttr, colBook);
                        }

                        // Unless the chart type in the high 16 bits is 7, the largest label offset
                        // stored for this category is added to the count.
                        if (CommonKit.read(document, chartIndex, 0x30000, 16209) >> 16 != 7) {
                            int[] labelIndices = ChartUtil.getLabelIndices(document, chartIndex);
                            double labelCount = 0;

                            if (labelIndices != null && labelIndices.length > 0) {
                                int count2 = labelIndices.length;
                                for (int m = 0; m < count2; m++) {
                                    if (visible[i] == (labelIndices[m] >> 16)) {
                                        labelCount = Math.max(labelCount,
                                                CommonKit.getDoubleAttr(document, chartIndex,
                                                        0xd0000, labelIndices[m], 141));
                                    }
                                }

                                count = (int) (count + labelCount);
                            }
                        }

                        // A single category in column-oriented charts gets one more slot unless
                        // trend bit 9 or auto layout is set.
                        if (count == 1 && !ChartUtil.isRowOriented(document, chartIndex)) {
                            boolean autoLayout = ChartAccess.isAutoLayout(document, chartIndex);
                            int trendFlags = CommonKit.read(document, chartIndex, 0x20000, 0,
                                    29, -140);
                            if (!CommonKit.isBitSet(trendFlags, 9) && !autoLayout) {
                                count++;
                            }
                        }
                    }
                }
            } else {
                Object value = DoorsUtil.getObjectAttr(labelAttr.getOrder(), 32760,
                        document);

                if (value != null) {
                    count = ((double[]) value).length;
                }
            }

            if (count > labelSize) {
                labelSize = count;
            }

            // The count is capped at 4000 for row-oriented charts and at 32000 otherwise, and the
            // loop stops at the cap.
            int chartLabCount = ChartUtil.isRowOriented(document, chartIndex) ? 4000
                    : 32000;
            if (labelSize >= chartLabCount) {
                return chartLabCount;
            }
        }

        return labelSize;
    }

	/**
	 * 计算0,1轴向的最大跨度
	 */
	public static int[] calcSpanSizes(DoorData data, int index, boolean seriesChart)
	{
		int[] m = BinderImpl.getSeriesIds(data, index);
		int[] m2 = null;
		if(seriesChart)
		{
			m2 = BinderImpl.getSelectedSeriesIds(data, index, true);
		}
		// The default is {1, 0}, and it is returned when there are no series. Index 0 holds the
		// span of row-oriented series and index 1 the column-oriented span.
		int[] x = new int[]{1, 0};
		if(m == null || m.length == 0)
		{
			return x;
		}
		boolean row2col = (CommonKit.read(data, index, 3 << 16, -197) & 1) == 1;
		int flag = CommonKit.read(data, index, 3<<16, 16697);
		// Each axis span is capped at 32000, or at 4000 in compatibility mode.
		int limit_len = 32000;
		if(BinderImpl.isCompatibilityMode(data, index))
		{
			limit_len = 4000;
		}
		// A series chart measures only its first selected series, m2[0]; this needs m2 to be
		// non-null with at least one entry.
		int length = seriesChart ? 1 : m.length;
		boolean hasCategory = false;
		boolean hasValue = false;
		boolean hasCategoryByReversal = false;
		boolean hasValueByReversal = false;
		boolean hasUnion = false;
		boolean hasUnionByReversal = false;
		for(int i=0; i<length; i++)
		{
			ItemData id = BinderImpl.getSeriesItem(data, index, seriesChart ? m2[i] : m[i]);
			if(id != null)
			{
				int len = 0;
				int size = DoorsUtil.getValue(id.getAttributes(), 16240);
				// Integer.MAX_VALUE means the attribute is absent, and that case falls to the
				// range branch. When it is present and bit 2 is clear, the length comes from the
				// cached number array.
				if(size != Integer.MAX_VALUE && (size>>2 & 1) == 0)
				{
					//数字型，d代表 double数组
					double[] d = (double[])DoorsUtil.getObject(id.getAttributes(), 32760, data);
					if(d != null)
					{
						len = d.length;
					}
				}
				else
				{
					int t = CommonKit.read(data, index, 196608, 16210);
					int col = DoorsUtil.getValue(id.getAttributes(), 16238);
					if(t != -1 && col != Integer.MAX_VALUE)
					{
						Object[] row = data.getRow(t);
						if(row != null && col >= 0 && col < row.length && row[col] != null)
						{
							SeriesRefAttr ser_data = (SeriesRefAttr)row[col];
							String caption = CommonKit.getAttrString(data, index, 196608, 16698);
							Document2 doc = resolveChartEditor(data, ser_data.getChartName(), index, caption);
							// With no source document and flag bit 0x10000 set, the cached numeric
							// values give the length instead of the sheet.
							if(doc == null && (ser_data.getFlags() & 0x10000) == 0x10000)
							{
								double[] d = (double[])DoorsUtil.getObject(id.getAttributes(), 32760, data);
								if(d != null)
								{
									len = d.length;
								}
							}
							else
							if("#YoZoErrorSource".equals(caption) && flag == -1)
							{
								double[] d = (double[])DoorsUtil.getObject(id.getAttributes(), 32760, data);
								if(d != null)
								{
									len = d.length;
								}
							}
                            else if(isSheetMissing(data, flag, ser_data))
                            {
                                double[] d = (double[])DoorsUtil.getObject(id.getAttributes(), 32760, data);
								if(d != null)
								{
									len = d.length;
                                } else
								{
									// A missing sheet with no cached values ends the whole scan
									// with a 1x1 span.
									return new int[]{1, 1};
								}
                            } 
							else if(isCellMissing(data, flag, ser_data)) 
							{
								// A missing cell range also ends the scan at once with a 1x1 span,
								// without looking at the other series.
								return new int[]{1, 1};
							}							
							else
							{
								len = countRangeCells(data, flag, ser_data, row2col);
							}
							// The extra point span is skipped when the high 16 bits of this chart
							// value equal 7.
							if(CommonKit.read(data, index, 3<<16, 16209) >> 16 != 7) 
							{
								int[] points = BinderImpl.getPointKeys(data, index);
								if(points != null && points.length > 0) {
									int ex = points.length;
									double top = 0;
									for (int j = 0; j < ex; j++) {
										// The high 16 bits of a point key hold the series id; only
										// keys for the current series count.
										if(m[i] == points[j] >> 16) {
											top = Math.max(top, CommonKit.getDoubleAttr(data, index, 13 << 16, points[j], 141));
										}
									}
									
									// The largest value found across this series' point keys is
									// added to the length as extra span; the double is truncated
									// when added to the int.
									len += top;
								}
							}
							// A single point is counted as two when not in compatibility mode,
							// unless bit 9 of that setting is set or the chart needs data.
							if(len == 1 && !BinderImpl.isCompatibilityMode(data, index))
							{
								boolean needData = ChartAccess.needsData(data, index);
								if(!CommonKit.isBitSet(CommonKit.read(data, index, 131072, 0, 29, -140), 9) && !needData)
								{
									++len;
								}
							}
						}
					}
				}
				boolean isRow = CommonKit.read(data, index, 655360, (seriesChart?m2[i]:m[i]), -180) == 1;
				int type = ChartUtil.getEffectiveType(data, index, seriesChart?m2[i]:m[i]) >> 16;
				if(isRow)
				{
					if(len > x[0])
					{
						x[0] = len;
					}
					if(x[0] >= limit_len)
					{
						x[0] = limit_len;
					}
					if(isSupportedType(type))
					{
						hasCategory = true;
					} 
					else if(type == 1)
					{
						hasCategoryByReversal = true;
					} 
					else
					{
						hasUnion = true;
					}
				} 
				else 
				{
					if(len > x[1])
					{
						x[1] = len;
					}
					if (x[1] >= limit_len)
					{
						x[1] = limit_len;
					}
					if(isSupportedType(type))
				   {
					    hasValue = true;
					} 
					else if(type == 1)
					{
						hasValueByReversal = true;
					} 
					else
					{
						hasUnionByReversal = true;
					}
				}
			}
		}
		// Each test pairs a type on one axis with a different type on the other axis; any such
		// pair keeps the two spans apart.
		if(!(hasCategory && (hasValueByReversal || hasUnionByReversal)) 
			&& !(hasCategoryByReversal && (hasValue || hasUnionByReversal)) 
			&& !(hasUnion && (hasValue || hasValueByReversal))) {
			// When no series on one axis conflicts in type with a series on the other, both axes
			// take the larger span. Spans of 3 and 7 both become 7.
			x[0] = Math.max(x[0], x[1]);
			x[1] = Math.max(x[0], x[1]);
		}
		return x;
	}

	public static double[] createSequence(int len) {
		return createSequenceOffset(len, true);
	}

	/**
	 * Returns null when len is 0 or less. Otherwise it returns 0..len-1, or 1..len when zeroBased
	 * is false; len 3 gives {0,1,2} or {1,2,3}.
	 */
	public static double[] createSequenceOffset(int len, boolean zeroBased) {
		if(len <= 0) {
			return null;
		} else {
			double[] d = new double[len];
			int v;
			if(zeroBased) {
				for(v = 0; v < len; ++v) {
					d[v] = (double)v;
				}
			} else {
				for(v = 0; v < len; ++v) {
					d[v] = (double)(v + 1);
				}
			}

			return d;
		}
	}

	private static String[] getFormattedStrings(boolean horizontal, DoorData data, int index, int seriesIndex, int limit, ArrayList validContainer, int depth) {
		return collectFormattedStrings(horizontal, data, index, seriesIndex, limit, validContainer, depth, false);
	}

	/**
	 * Returns labels for one series, taken from cached arrays or the sheet range. When limit is 0
	 * or more, the cached-array paths pad with "" up to limit and truncate beyond it, and a
	 * negative limit uses the full length.
	 */
	private static String[] collectFormattedStrings(boolean horizontal, DoorData data, int index, int seriesIndex, int limit, ArrayList validContainer, int depth, boolean filterEmpty) {
		ItemData id = BinderImpl.getSeriesItem(data, index, seriesIndex);
		if(id == null) return null;
		boolean row2col = (CommonKit.read(data, index, 3<<16, -197) & 1) == 1;
		int category = DoorsUtil.getValue(id.getAttributes(), 16240);
		boolean stringArray = false;
		if(category != Integer.MAX_VALUE) {
			if(horizontal) {
				// The horizontal direction reads bit 2 and the vertical direction reads bit 1; a
				// clear bit means the values are held in the item, not read from the sheet.
				stringArray = (category >> 2 & 1) == 0;
			} else {
				stringArray = (category >> 1 & 1) == 0;
			}
		}
		if(stringArray) {
			if(horizontal) {
				//数字型
				double[] data_n = (double[]) DoorsUtil.getObject(id.getAttributes(), 32760, data);
				if(data_n != null) {
					CompositeFont font = NumberFormatter.getDefaultFont();
					FillStyle style = SheetUtils.getSharedFormatState();
					if(limit < 0) limit = data_n.length;
					int len = Math.min(data_n.length, limit);
					String[] string_n = new String[limit];
					for(int i=0; i<len; i++) {
						string_n[i] = NumberFormatter.formatNumber(0, data_n[i], null, font, style, 5000, false).getText();
					}
					
					for(int i=len; i<limit; i++) {
						string_n[i] = "";
					}
					
					return string_n;
				}
			} else {
				//文字型
				String[] c = (String[])DoorsUtil.getObject(id.getAttributes(), 32759, data);
				c = removeBlankItems(data, index, id, c);
				if(c != null) {
					if(limit < 0) limit = c.length;
					int len = Math.min(c.length, limit);
					String[] string_c = new String[limit];
					for(int i=0; i<len; i++) {
						string_c[i] = c[i];
					}
					for(int i=len; i<limit; i++) {
						string_c[i] = "";
					}
					return string_c;
				}
			}
		} else {
			int t = CommonKit.read(data, index, 3<<16, 16210);
			int col = horizontal ? DoorsUtil.getValue(id.getAttributes(), 16238) : DoorsUtil.getValue(id.getAttributes(), 16237);
			int flag = CommonKit.read(data, index, 3<<16, 16697);
			String caption = CommonKit.getAttrString(data, index, 3<<16, 16698);
			if(t != -1 && col != Integer.MAX_VALUE) {
				Object[] row = data.getRow(t);
				Document2 doc = resolveChartEditor(data, ((SeriesRefAttr)row[col]).getChartName(), index, caption);
				if(doc != null && !isNameDefined(data, caption, flag)
						&& isCellMissing(data, flag, (SeriesRefAttr)row[col])) {
					if(horizontal) {
						String[] string_n = new String[limit < 0 ? 1 : limit];
						// The horizontal array has the length of limit, but only slot 0 is set to
						// "1"; the rest stay null.
						string_n[0] = "1";
						return string_n;
					} else {
						return new String[]{"1"};
					}
				}else if("#YoZoErrorSource".equals(caption) || 
						(doc == null && 
						(((SeriesRefAttr)row[col]).getFlags() & 0x10000) == 0x10000) || !isValidSheetIndex(data, flag)) {
					if(horizontal) {
						if(!"".equals(caption)) {
							String[] c = (String[])DoorsUtil.getObject(id.getAttributes(), 32620, data);
							// The stored array ends with two extra entries, a format index and
							// format text, written below. Both are dropped here so only the labels
							// are returned.
							if (c != null && c.length > 2) {
								String[] nc = new String[c.length - 2];
								System.arraycopy(c, 0, nc, 0, nc.length);
								return nc;
							}
						}
						//数字型
						double[] data_n = (double[]) DoorsUtil.getObject(id.getAttributes(), 32760, data);
						if(data_n != null) {
							CompositeFont font = NumberFormatter.getDefaultFont();
							FillStyle style = SheetUtils.getSharedFormatState();
							if(limit < 0) limit = data_n.length;
							int len = Math.min(data_n.length, limit);
							String[] string_n = new String[limit];
							for(int i=0; i<len; i++) {
								string_n[i] = NumberFormatter.formatNumber(0, data_n[i], null, font, style, 5000, false).getText();
							}
							
							for(int i=len; i<limit; i++) {
								string_n[i] = "";
							}
							
							return string_n;
						}
					} else {
						//文字型
						String[] c = (String[])DoorsUtil.getObject(id.getAttributes(), 32759, data);
						c = removeBlankItems(data, index, id, c);
						if(c != null) {
							if(limit < 0) limit = c.length;
							int len = Math.min(c.length, limit);
							String[] string_c = new String[limit];
							for(int i=0; i<len; i++) {
								string_c[i] = c[i];
							}
							for(int i=len; i<limit; i++) {
								string_c[i] = "";
							}
							return string_c;
						}
					}
				}
				if(row != null && row[col] != null) {
					if(horizontal) {
						boolean reverse = CommonKit.read(data, index, 655360, seriesIndex, -180) == 1;
						CellStyle2 r = findCellRange(data, index, true, reverse, -1,
								false, false, false);

						String[] name = readRangeStrings(data, flag, (SeriesRefAttr)row[col],
								limit, row2col, validContainer, depth);

						if(name!=null) {
							int len = name.length;
							// Two extra entries, the format index and the format text, are added
							// after the labels and stored on the item for later reads; they stay
							// null when no range style is found.
							String[] names = new String[len + 2];
							System.arraycopy(name, 0, names, 0, len);
							if (r != null) {
								names[len] = Integer.toString(r.formatIndex);
								names[len + 1] = r.formatText;
							}
							ChartHelper.setItemProperty(data, id, 32620, names);
						}
						return name;
					} else {
						//文字型
						String[] c = buildRangeLabels(data, flag, (SeriesRefAttr)row[col],
										limit, row2col, validContainer, depth);
						return c;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns a rectangular grid of cell text, with one inner array per row or column depending on
	 * rowSeq. Returns null when the view or a bound array is missing.
	 */
	private static String[][] getRangeStrings(DoorData data, int index, boolean isNum, SeriesRefAttr sar, int limit, boolean ignoreCellError, boolean rowSeq) {
		SpreadsheetView sheet = ChartAccess.getSheetByName(data, sar.getChartName(), index);
		if (sheet == null) {
			return null;
		}
		int flags = sar.getFlags();
		// These flag bits and a negative sheet index give a one-cell "1" result instead of null,
		// so callers still get a placeholder label.
		if((flags & 0x60000) != 0 || sar.getItemIndex() < 0) {
			return new String[][]{{"1"}};
		}
		SheetModel2 sheetModel = sheet.getSheetByIndex(sar.getItemIndex());
		if(sheetModel == null) {
			return new String[][]{{"1"}};
		}
		int[] startRows = sar.getPrimaryIndexes();
		int[] startCols = sar.getSecondaryIndexes();
		int[] endRows = sar.getTertiaryIndexes();
		int[] endCols = sar.getExtraIndexes();
		if(startRows == null || startCols == null || endRows == null || endCols == null) {
			return null;
		}
		int rs = 0;
		int r = 0;
		int c = 0;
		int ce = 0;
		boolean isRowFilter, isColFilter;
		isRowFilter = isColFilter = false;
		try {
			// Filter lookups that throw are ignored, and both filter flags then stay false, so no
			// hidden row or column is skipped.
			isRowFilter = sheetModel.hasFilter(true, -1);
			isColFilter = sheetModel.hasFilter(false, -1);
		} catch (Exception e) {
		}

		if(startRows.length == 1) {
			if(rowSeq) {
				//行
				if(startCols[0] == endCols[0]) {
					r = endRows[0] - startRows[0] + 1;
					boolean ignore = false;
					if (ignoreCellError && isColFilter) {
						ignore = sheetModel.isColumnHidden(startCols[0]);
					}
					if (ignoreCellError && ignore) {
						return null;
					}
					// The row width is the larger of limit and the cell count, so limit can only
					// widen the array. For a range of 5 cells and limit 8 the width is 8 and slots
					// 5 to 7 stay null.
					rs = limit < 0 ? r : (limit < r ? r : limit);
					String[][] res = new String[1][rs];
					for (int i = startRows[0]; i <= endRows[0] && ce < rs; i++) {
						if (ignoreCellError && isRowFilter && sheetModel.isRowHidden(i)) {
							continue;
						}
						if (isNum) {
							String val = BorderEditor.getCellLabelText(sheetModel, i, startCols[0]);
							res[0][ce] = BorderEditor.trimTrailingSpaces(val);
							if (res[0][ce].length() == 0 && val.length() > 0) {
								res[0][ce] = " ";
							}
							ce++;
						} else {
							res[0][ce++] = BorderEditor.getCellText(sheetModel, i, startCols[0]);
						}
					}
					return res;
				}
				r = endRows[0] - startRows[0] + 1;
				c = endCols[0] - startCols[0] + 1;
				rs = limit < 0 ? c : limit < c ? c : limit;
				String[][] res = new String[r][rs];
				int cc = 0;
				// Rows are read bottom to top, so res[0] is the last row of the range; cc counts
				// only rows that were not skipped, so skipped rows leave nulls at the end of res.
				for (int i = endRows[0]; i >= startRows[0]; i--) {
					boolean ignore = false;
					if (ignoreCellError && isRowFilter) {
						ignore = sheetModel.isRowHidden(i);
					}
					if (ignoreCellError && ignore) {
						continue;
					}
					ce = 0;
					for (int j = startCols[0]; j <= endCols[0] && ce < rs; j++) {
						if (ignoreCellError && isColFilter && sheetModel.isColumnHidden(j)) {
							continue;
						}
						if (isNum) {
							String val = BorderEditor.getCellLabelText(sheetModel, i, j);
							res[cc][ce] = BorderEditor.trimTrailingSpaces(val);
							// In this branch a blank cell becomes a single space only when the raw
							// text is null; the other branches do this when trimming removed
							// non-empty text.
							if (res[cc][ce].length() == 0
									&& val == null) {
								res[cc][ce] = " ";
							}
							ce++;
						} else {
							res[cc][ce++] = BorderEditor.getCellText(sheetModel, i, j);
						}
					}
					cc++;
				}
				return res;
			} else {
				//列
				if(startRows[0] == endRows[0]) {
					r = endCols[0] - startCols[0] + 1;
					boolean ignore = false;
					if (ignoreCellError && isRowFilter) {
						ignore = sheetModel.isRowHidden(startRows[0]);
					}
					if (ignoreCellError && ignore) {
						return null;
					}
					rs = limit < 0 ? r : (limit < r ? r : limit);
					String[][] res = new String[1][rs];
					for (int i = startCols[0]; i <= endCols[0] && ce < rs; i++) {
						if (ignoreCellError && isColFilter && sheetModel.isColumnHidden(i)) {
							continue;
						}
						if (isNum) {
							String val = BorderEditor.getCellLabelText(sheetModel, startRows[0], i);
							res[0][ce] = BorderEditor.trimTrailingSpaces(val);
							if (res[0][ce].length() == 0 && val.length() > 0) {
								res[0][ce] = " ";
							}
							ce++;
						} else {
							res[0][ce++] = BorderEditor.getCellText(sheetModel, startRows[0], i);
						}
					}
					return res;
				}
				r = endCols[0] - startCols[0] + 1;
				c = endRows[0] - startRows[0] + 1;
				rs = limit < 0 ? c : limit < c ? c : limit;
				String[][] res = new String[r][rs];
				int cc = 0;
				for (int i = endCols[0]; i >= startCols[0]; i--) {
					boolean ignore = false;
					if (ignoreCellError && isColFilter) {
						ignore = sheetModel.isColumnHidden(i);
					}
					if (ignoreCellError && ignore) {
						continue;
					}
					ce = 0;
					for (int j = startRows[0]; j <= endRows[0] && ce < rs; j++) {
						if (ignoreCellError && isRowFilter && sheetModel.isRowHidden(j)) {
							continue;
						}
						if (isNum) {
							String val = BorderEditor.getCellLabelText(sheetModel, j, i);
							res[cc][ce] = BorderEditor.trimTrailingSpaces(val);
							if (res[cc][ce].length() == 0 && val.length() > 0) {
								res[cc][ce] = " ";
							}
							ce++;
						} else {
							res[cc][ce++] = BorderEditor.getCellText(sheetModel, j, i);
						}
					}
					cc++;
				}
				return res;
			}
		} else {
			int len = startRows.length;
			if (rowSeq) {
				//行
				for (int i = 0; i < len; i++) {
					r = Math.max(r, endRows[i] - startRows[i] + 1);
					c += endCols[i] - startCols[i] + 1;
				}
				int off = 0;
				rs = limit < 0 ? c : (limit < c ? c : limit);
				String[][] res = new String[r][rs];
				for (int i = 0; i < len; i++) {
					int cc = 0;
					int count = endRows[i] - startRows[i] + 1;
					for (int j = count - 1; j >= 0; j--) {
						boolean ignore = false;
						if (ignoreCellError && isRowFilter) {
							ignore = sheetModel.isRowHidden(j + startRows[i]);
						}
						if (ignoreCellError && ignore) {
							continue;
						}
						ce = off;
						for (int k = startCols[i]; k <= endCols[i] && ce < rs; k++) {
							if (ignoreCellError && isColFilter && sheetModel.isColumnHidden(k)) {
								continue;
							}
							if (isNum) {
								String val = BorderEditor.getCellLabelText(sheetModel, j + startRows[i], k);
								res[cc][ce] = BorderEditor.trimTrailingSpaces(val);
								if (res[cc][ce].length() == 0 && val.length() > 0) {
									res[cc][ce] = " ";
								}
								ce++;
							} else {
								res[cc][ce++] = BorderEditor.getCellText(sheetModel, j + startRows[i], k);
							}
							// The column offset advances only while filling an area's first output
							// row, so the next area's cells start to the right of this one. For
							// areas 2 and 3 columns wide, the second area starts at column 2 and
							// the total width is 5.
							if (j == count - 1) {
								off++;
							}
						}
						cc++;
					}
				}
				return res;
			} else {
				//列
				for (int i = 0; i < len; i++) {
					r = Math.max(r, endCols[i] - startCols[i] + 1);
					c += endRows[i] - startRows[i] + 1;
				}
				int off = 0;
				rs = limit < 0 ? c : (limit < c ? c : limit);
				String[][] res = new String[r][rs];
				for (int i = 0; i < len; i++) {
					int cc = 0;
					int count = endCols[i] - startCols[i] + 1;
					// Rows are walked from the last row of each area back to the first, so output
					// row 0 holds the bottom row of the area and rows fill upward.
					for (int j = count - 1; j >= 0; j--) {
						boolean ignore = false;
						if (ignoreCellError && isColFilter) {
							ignore = sheetModel.isColumnHidden(j + startCols[i]);
						}
						if (ignoreCellError && ignore) {
							continue;
						}
						ce = off;
						for (int k = startRows[i]; k <= endRows[i] && ce < rs; k++) {
							if (ignoreCellError && isRowFilter && sheetModel.isRowHidden(k)) {
								continue;
							}
							if (isNum) {
								String val = BorderEditor.getCellLabelText(sheetModel, k, j + startCols[i]);
								res[cc][ce] = BorderEditor.trimTrailingSpaces(val);
								if (res[cc][ce].length() == 0 && val.length() > 0) {
									res[cc][ce] = " ";
								}
								ce++;
							} else {
								res[cc][ce++] = BorderEditor.getCellText(sheetModel, k, j + startCols[i]);
							}
							// The row offset advances only while filling an area's first output
							// row, so the next area's cells start after this one. Areas 2 and 3
							// rows tall give the second area a start of 2 and a total of 5.
							if (j == count - 1) {
								off++;
							}
						}
						cc++;
					}
				}
				return res;
			}
		}
	}

	public static boolean isSheetMissing(DoorData data, int def, SeriesRefAttr sar) {
		SpreadsheetView source = ChartAccess.getSheetByName(data, sar.getChartName(), def);
		return source == null;
	}

	public static boolean isCellMissing(DoorData data, int def, SeriesRefAttr sar) {
		SpreadsheetView source = ChartAccess.getSheetByName(data, sar.getChartName(), def);
		// A missing source view also counts as a missing cell range, so this is true whenever
		// isSheetMissing is.
		return (source == null ||
				(source != null && source.getSheetByIndex(sar.getItemIndex()) == null));
	}

	private static double[] computeDoubleValues(int source, DoorData data, int index, ItemData item, int limit, boolean byRow, boolean skipHidden) {
      return loadNumericValues(source, data, index, item, limit, byRow, skipHidden, true);
   }

    public static double[] getNumericValues(DoorData data, int sheet, int index, int count, int role) {
        AdjustAttr adj = ChartUtil.getLabelItem(data, sheet, index);
        if (adj == null) {
            return null;
        }
        // The sheet-limited flag is passed as the paint argument, so it selects the smaller 4000
        // cap.
        boolean bindings = ChartUtil.isSheetLimited(data, sheet);
        return loadNumericValues(role, data, sheet, adj, count, true, bindings, false);
    }

    private static double[] loadNumericValues(
            int role, DoorData data, int sheet, AdjustAttr adj, int count, boolean limit,
            boolean paint, boolean load) {
        // Role 0 reads category keys as strings. Role 1 reads property 32760 and any other role
        // reads 32761, both as doubles.
        if (role == 0) {
            String[] keys = (String[]) DoorsUtil.getObjectAttr(adj.getOrder(), 32759, data);
            keys = removeBlankItems(data, sheet, adj, keys);
            // If there are no keys left after blanks are removed, or the first key is not numeric,
            // the axis becomes a generated sequence.
            if (keys == null || keys.length <= 0 || !isNumeric(keys[0])) {
                return createSequenceOffset(count, limit);
            }
            // The length is capped at 4000 while painting and 32000 otherwise. For example, 5000
            // keys while painting keep the first 4000.
            int cap = paint ? 4000 : 32000;
            int len = keys.length > cap ? cap : keys.length;
            int copy = Math.min(keys.length, len);
            double[] data2 = new double[len];
            for (int i = 0; i < copy; i++) {
                // Empty or unparsable keys become 0.0, so a single bad entry does not drop the
                // whole series.
                if (keys[i] == null || keys[i].length() == 0) {
                    data2[i] = 0.0;
                    continue;
                }
                try {
                    data2[i] = Double.parseDouble(keys[i]);
                } catch (NumberFormatException ex) {
                    data2[i] = 0.0;
                }
            }
            for (int i = copy; i < len; i++) {
                data2[i] = Double.NaN;
            }
            return data2;
        }
        boolean set = role == 1;
        double[] values = set ? (double[]) DoorsUtil.getObjectAttr(adj.getOrder(), 32760, data) : (double[]) DoorsUtil.getObjectAttr(adj.getOrder(), 32761, data);
        if (values == null) {
            // A count of -1 means the caller wants null when there is no data. Otherwise every
            // slot is NaN, except that without paint and with load each slot is 1.0.
            if (count == -1) {
                return null;
            }
            double[] data2 = new double[count];
            for (int i = 0; i < count; i++) {
                data2[i] = paint || !load ? Double.NaN : 1.0;
            }
            return data2;
        }
        int cap = paint ? 4000 : 32000;
        int len = values.length > cap ? cap : values.length;
        int copy = Math.min(values.length, len);
        double[] data2 = new double[len];
        System.arraycopy(values, 0, data2, 0, copy);
        for (int i = copy; i < len; i++) {
            data2[i] = Double.NaN;
        }
        return data2;
    }

    public static String[][] getCategoryLabels(DoorData data, int sheet, int maxRows, int skipRows) {
        AdjustAttr land = null;
        int rows = CommonKit.getSeriesCount(data, sheet);
        int firstEntry = Integer.MAX_VALUE;
        boolean candidate = false;
        // ref is read once and reused for every row's formula.
        int ref = CommonKit.read(data, sheet, 0x30000, 16697);
        for (int row = 0; row < rows; row++) {
            int[] indices = ChartUtil.getRangeIndexes(data, sheet, row, false);
            if (indices == null || indices.length == 0) {
                continue;
            }
            boolean switchRow = CommonKit.read(data, sheet, 0xa0000, indices[0], -180) == 1;
            if (!switchRow) {
                continue;
            }
            String formula = ChartHelper.getFormulaText(data, sheet, ref);
            SheetModel2 ss = ChartUtil.findFirstTargetItem(data, sheet);
            if (ss != null && !formula.endsWith("#REF!")) {
                CellRange[] rngs = ss.parseRanges(formula);
                boolean refArrays = rngs != null && rngs.length == 1;
                if (refArrays) {
                    if (indices[0] < firstEntry) {
                        firstEntry = indices[0];
                    }
                } else {
                    // With exactly one parsed range, the lowest first index across rows wins. With
                    // several ranges, the search runs backwards and takes the last index whose
                    // border mode equals Integer.MAX_VALUE or has bit 1 set.
                    for (int j = indices.length - 1; j >= 0; j--) {
                        AdjustAttr adj = ChartUtil.getLabelItem(data, sheet, indices[j]);
                        if (adj != null) {
                            int mode = DoorsUtil.getValue(adj.getOrder(), 16240);
                            if (mode == Integer.MAX_VALUE || (mode >> 1 & 1) != 0) {
                                firstEntry = indices[j];
                                break;
                            }
                        }
                    }
                }
            } else {
                // When there is no model or the formula ends in #REF!, the search runs forwards
                // instead and takes the first matching index.
                for (int j = 0; j < indices.length; j++) {
                    AdjustAttr adj = ChartUtil.getLabelItem(data, sheet, indices[j]);
                    if (adj != null) {
                        int mode = DoorsUtil.getValue(adj.getOrder(), 16240);
                        if (mode == Integer.MAX_VALUE || (mode >> 1 & 1) != 0) {
                            firstEntry = indices[j];
                            break;
                        }
                    }
                }
            }
            // If no index matched, the row's first index is used. A later row may still replace
            // firstEntry.
            if (firstEntry == Integer.MAX_VALUE) {
                firstEntry = indices[0];
            }
            candidate = true;
        }
        if (!candidate || firstEntry == Integer.MAX_VALUE) {
            land = null;
        } else {
            land = ChartUtil.getLabelItem(data, sheet, firstEntry);
        }
        if (land == null) {
            return null;
        }
        return buildLabels(false, data, sheet, land, maxRows, skipRows);
    }

    private static String[][] buildLabels(boolean blank, DoorData data, int sheet, AdjustAttr adj, int maxRows, int skipRows) {
        String[][] data2 = null;
        Object obj = loadSegments(data, sheet, adj, blank);
        if (obj instanceof String[][]) {
            return (String[][]) obj;
        }
        String[] keys = (String[]) obj;
        if (keys != null && keys.length > 0) {
            // A negative maxRows keeps every key. Slots beyond the available keys are filled with
            // empty strings.
            int len = maxRows < 0 ? keys.length : maxRows;
            int copy = Math.min(keys.length, len);
            keys = unquoteAll(keys);
            data2 = new String[1][len];
            int i;
            if (blank) {
                for (i = 0; i < copy; i++) {
                    data2[0][i] = trimTrailingSpaces(keys[i]);
                    // Text made only of trailing spaces is kept as a single space, so the label
                    // does not become empty.
                    if (data2[0][i].length() == 0 && keys[i].length() > 0) {
                        data2[0][i] = " ";
                    }
                }
            } else {
                for (i = 0; i < copy; i++) {
                    data2[0][i] = keys[i];
                }
            }
            for (i = copy; i < len; i++) {
                data2[0][i] = "";
            }
            return data2;
        } else if (maxRows > 0) {
            data2 = new String[1][maxRows];
            for (int i = 0; i < maxRows; i += skipRows) {
                data2[0][i] = String.valueOf(i + 1);
            }
            return data2;
        }
        return data2;
    }

    public static String getSeriesName(DoorData data, int sheet, int index) {
        AdjustAttr adj = ChartUtil.getLabelItem(data, sheet, index);
        if (adj == null) {
            return "";
        }
        String title = (String) DoorsUtil.getObjectAttr(adj.getOrder(), 32758, data);
        // With no stored title, the name is the trimmed fixed prefix followed by index + 1. For
        // example, index 0 ends in "1".
        return title == null ? "\u7cfb\u5217 ".trim().concat(String.valueOf(index + 1)) : title;
    }

    private static double[] readRangeValues(DoorData data, int sheet, int role, SeriesRefAttr ref, int maxCells, boolean paint, boolean sparse, boolean load) {
        boolean category = role == 0;
        String chartName = ref.getChartName();
        SpreadsheetView ssv = ChartAccess.getSheetByName(data, chartName, sheet);
        SheetModel2 ss = ssv.getSheetByIndex(ref.getItemIndex());
        int flag = ref.getFlags();
        // If either of bits 16 and 17 of the flags is set, the item index is negative, or the
        // sheet model is missing, no cells are read. A category gets a plain sequence instead. A
        // value gets 1 (role 1) or 0 in slot 0 and NaN in every other slot, with at least one slot
        // even when maxCells is 0 or less.
        if ((flag & 393216) != 0 || ref.getItemIndex() < 0 || ss == null) {
            if (category) {
                return createSequenceOffset(maxCells, sparse);
            }
            int count = maxCells > 0 ? maxCells : 1;
            double[] data2 = new double[count];
            data2[0] = role == 1 ? 1 : 0;
            for (int i = 1; i < count; i++) {
                data2[i] = Double.NaN;
            }
            return data2;
        }
        int[] rowBegins = ref.getPrimaryIndexes();
        int[] colBegins = ref.getSecondaryIndexes();
        int[] rowWidths = ref.getTertiaryIndexes();
        int[] colWidths = ref.getExtraIndexes();
        if (rowBegins == null || colBegins == null || rowWidths == null || colWidths == null) {
            return null;
        }
        int len = 0;
        int i;
        for (i = 0; i < rowBegins.length; i++) {
            // A category area that spans more than one row and more than one column is not read
            // cell by cell. The whole result becomes a plain sequence.
            if (category && rowWidths[i] > rowBegins[i] && colWidths[i] > colBegins[i]) {
                return createSequenceOffset(maxCells, sparse);
            }
            // Each area adds its full rectangle size. For example, rows 2..4 and columns 1..1 give
            // 3 * 1 = 3 cells. Hidden cells are skipped later, so len can be larger than the
            // number of slots actually filled.
            len += (rowWidths[i] - rowBegins[i] + 1) * (colWidths[i] - colBegins[i] + 1);
        }
        int filled = 0;
        // a category range that holds text falls back to a plain sequence
        boolean numeric = true;
        int cap = load ? 4000 : 32000;
        // The cap wins over maxCells. For example, len 5000 with load gives 4000. len 10 with
        // maxCells 3 gives 3. len 10 with maxCells -1 gives 10.
        int limit = len > cap ? cap : (maxCells < 0 ? len : (len > maxCells ? maxCells : len));
        double[] data3 = new double[limit];
        boolean xFilter = false;
        boolean yFilter = false;
        try {
            xFilter = ss.isEdgeVisible(true, -1);
            yFilter = ss.isEdgeVisible(false, -1);
        } catch (Exception ignore) {
        }
        for (i = 0; i < rowBegins.length; i++) {
            int bias;
            boolean belong;
            int bg;
            int end;
            // An area whose first and last row are equal is walked along its columns, with bias
            // fixed as the row. Any other area is walked down its rows, with bias fixed as the
            // first column. A single cell counts as a row area.
            boolean row = rowBegins[i] == rowWidths[i];
            if (row) {
                bias = rowBegins[i];
                bg = colBegins[i];
                end = colWidths[i];
                // Hidden rows or columns only matter while painting and only when the matching
                // filter edge is reported visible. Otherwise every cell is read.
                belong = paint ? (xFilter ? ss.isRowHidden(bias) : false) : false;
            } else {
                bias = colBegins[i];
                bg = rowBegins[i];
                end = rowWidths[i];
                belong = paint ? (yFilter ? ss.isColumnHidden(bias) : false) : false;
            }
            for (int key = bg; key <= end; key++) {
                // Setting i to the area count ends the outer loop too, so no area past the limit
                // is read.
                if (filled >= limit) {
                    i = rowBegins.length;
                    break;
                }
                if (row) {
                    if (!paint || (!belong && (!yFilter || !ss.isColumnHidden(key)))) {
                        // The first text cell found in a category range throws away every value
                        // read so far, and the result falls back to a sequence.
                        if (category && numeric && isTextCell(ss, bias, key)) {
                            numeric = false;
                            break;
                        }
                        data3[filled++] = getCellNumber(ss, bias, key);
                    }
                } else if (!paint || (!belong && (!xFilter || !ss.isRowHidden(key)))) {
                    if (category && numeric && isTextCell(ss, key, bias)) {
                        numeric = false;
                        break;
                    }
                    data3[filled++] = getCellNumber(ss, key, bias);
                }
            }
            if (category && !numeric) {
                return createSequenceOffset(maxCells, sparse);
            }
        }
        // Slots that hidden or missing cells left unfilled are padded with NaN, so the array
        // always has exactly limit entries.
        for (i = filled; i < limit; i++) {
            data3[i] = Double.NaN;
        }
        return data3;
    }

    private static String[] readRangeStrings(DoorData data, int sheet, SeriesRefAttr ref, int maxCells, boolean paint, ArrayList extraCache, int skipRows) {
        return readRangeStringsImpl(data, sheet, ref, maxCells, paint, true, extraCache, skipRows);
    }

    private static String[] readRangeStringsImpl(DoorData data, int sheet, SeriesRefAttr ref, int maxCells, boolean paint, boolean formatted, ArrayList extraCache, int skipRows) {
        String chartName = ref.getChartName();
        SpreadsheetView ssv = ChartAccess.getSheetByName(data, chartName, sheet);
        if (ssv == null) {
            return null;
        }
        int flag = ref.getFlags();
        SheetModel2 ss;
        // The unreadable-reference fallback returns "1" followed by empty strings, with at least
        // one entry.
        if ((flag & 393216) != 0 || ref.getItemIndex() < 0 || (ss = ssv.getSheetByIndex(ref.getItemIndex())) == null) {
            int len = maxCells > 0 ? maxCells : 1;
            String[] data2 = new String[len];
            data2[0] = "1";
            for (int i = 1; i < len; i++) {
                data2[i] = "";
            }
            return data2;
        }
        int[] rowBegins = ref.getPrimaryIndexes();
        int[] colBegins = ref.getSecondaryIndexes();
        int[] rowWidths = ref.getTertiaryIndexes();
        int[] colWidths = ref.getExtraIndexes();
        if (rowBegins == null || colBegins == null || rowWidths == null || colWidths == null) {
            return null;
        }
        int len = 0;
        for (int i = 0; i < rowBegins.length; i++) {
            len += (rowWidths[i] - rowBegins[i] + 1) * (colWidths[i] - colBegins[i] + 1);
        }
        int i = 0;
        int limit = maxCells < 0 ? len : maxCells;
        String[] data3 = new String[limit];
        // per entry: bit 1 = the cell has a style, bit 2 = that style is marked
        int[] state = new int[limit];
        boolean xFilter = false;
        boolean yFilter = false;
        try {
            xFilter = ss.isEdgeVisible(true, -1);
            yFilter = ss.isEdgeVisible(false, -1);
        } catch (Exception ignore) {
        }
        for (int k = 0; k < rowBegins.length; k++) {
            int bias;
            boolean belong;
            boolean row = rowBegins[k] == rowWidths[k];
            int bg;
            int end;
            if (row) {
                bias = rowBegins[k];
                bg = colBegins[k];
                end = colWidths[k];
                belong = paint ? (xFilter ? ss.isRowHidden(bias) : false) : false;
            } else {
                bias = colBegins[k];
                bg = rowBegins[k];
                end = rowWidths[k];
                belong = paint ? (yFilter ? ss.isColumnHidden(bias) : false) : false;
            }
            // skipRows is the stride along each area and must be at least 1, or the loop never
            // advances. For example, a stride of 2 over columns 0..5 reads columns 0, 2 and 4.
            for (int key = bg; key <= end; key += skipRows) {
                if (i >= limit) {
                    k = rowBegins.length;
                    break;
                }
                if (row) {
                    if (!paint || (!belong && (!yFilter || !ss.isColumnHidden(key)))) {
                        // The slot index is kept before the increment, so the style bits land on
                        // the same entry as the text.
                        int x = i;
                        data3[i++] = formatted ? getFormattedCellValue(ss, bias, key) : getCellValueText(ss, bias, key);
                        CellStyle2 style = ss.getCellStyleAt(bias, key);
                        if (style != null && style.getFlags() != 0) {
                            state[x] |= 1;
                            if (ChartColors.isMarked(style.getStyleCode())) {
                                state[x] |= 2;
                            }
                        }
                    }
                } else if (!paint || (!belong && (!xFilter || !ss.isRowHidden(key)))) {
                    int x = i;
                    data3[i++] = formatted ? getFormattedCellValue(ss, key, bias) : getCellValueText(ss, key, bias);
                    CellStyle2 style = ss.getCellStyleAt(key, bias);
                    if (style != null && style.getFlags() != 0) {
                        state[x] |= 1;
                        if (ChartColors.isMarked(style.getStyleCode())) {
                            state[x] |= 2;
                        }
                    }
                }
            }
        }
        for (int k = i; k < limit; k++) {
            data3[k] = "";
        }
        // The style bits are passed back by appending them to the caller's list. They line up with
        // the returned strings, and any padded slots stay 0.
        if (extraCache != null) {
            extraCache.add(state);
        }
        return data3;
    }

    private static int countRangeCells(DoorData data, int sheet, SeriesRefAttr ref, boolean paint) {
        String chartName = ref.getChartName();
        SpreadsheetView ssv = ChartAccess.getSheetByName(data, chartName, sheet);
        if (ssv == null) {
            return 0;
        }
        int flag = ref.getFlags();
        SheetModel2 ss;
        if ((flag & 393216) != 0 || ref.getItemIndex() < 0 || (ss = ssv.getSheetByIndex(ref.getItemIndex())) == null) {
            return 0;
        }
        int[] rowBegins = ref.getPrimaryIndexes();
        int[] colBegins = ref.getSecondaryIndexes();
        int[] rowWidths = ref.getTertiaryIndexes();
        int[] colWidths = ref.getExtraIndexes();
        if (rowBegins == null || colBegins == null || rowWidths == null || colWidths == null) {
            return 0;
        }
        int count = 0;
        int len = rowBegins.length;
        // While painting, the count leaves out cells in hidden rows or columns, using the same
        // filter rules as the readers. Otherwise it is the sum of the full rectangle sizes.
        if (paint) {
            boolean xFilter = false;
            boolean yFilter = false;
            try {
                xFilter = ss.isEdgeVisible(true, -1);
                yFilter = ss.isEdgeVisible(false, -1);
            } catch (Exception ignore) {
            }
            for (int i = 0; i < len; i++) {
                int bias;
                boolean belong;
                int bg;
                int end;
                boolean row = rowBegins[i] == rowWidths[i];
                if (row) {
                    bias = rowBegins[i];
                    bg = colBegins[i];
                    end = colWidths[i];
                    belong = xFilter ? ss.isRowHidden(bias) : false;
                } else {
                    bias = colBegins[i];
                    bg = rowBegins[i];
                    end = rowWidths[i];
                    belong = yFilter ? ss.isColumnHidden(bias) : false;
                }
                if (belong) {
                    continue;
                }
                for (int key = bg; key <= end; key++) {
                    if (row) {
                        if (!yFilter || !ss.isColumnHidden(key)) {
                            count++;
                        }
                    } else if (!xFilter || !ss.isRowHidden(key)) {
                        count++;
                    }
                }
            }
        } else {
            for (int i = 0; i < len; i++) {
                count += (rowWidths[i] - rowBegins[i] + 1) * (colWidths[i] - colBegins[i] + 1);
            }
        }
        return count;
    }

    public static String getRangeText(DoorData data, int sheet, SeriesRefAttr ref, int hbd) {
        String chartName = ref.getChartName();
        SpreadsheetView ssv = ChartAccess.getSheetByName(data, chartName, sheet);
        if (ssv == null) {
            return "";
        }
        int flag = ref.getFlags();
        SheetModel2 ss;
        if ((flag & 393216) != 0 || ref.getItemIndex() < 0 || (ss = ssv.getSheetByIndex(ref.getItemIndex())) == null) {
            return "#REF!";
        }
        // The text is built in a shared static buffer, which is cleared first. toString copies it
        // out before the method returns.
        StringBuffer sb = ChartColors.buffer;
        sb.setLength(0);
        int[] rowBegins = ref.getPrimaryIndexes();
        int[] colBegins = ref.getSecondaryIndexes();
        int[] rowWidths = ref.getTertiaryIndexes();
        int[] colWidths = ref.getExtraIndexes();
        int len = rowBegins.length;
        for (int i = 0; i < len; i++) {
            int r0 = rowBegins[i];
            int c0 = colBegins[i];
            int r1 = rowWidths[i];
            int c1 = colWidths[i];
            int length = 0;
            String cellText = null;
            boolean firstOfArea = isInMergedRegion(ss, r0, c0);
            if (c0 == c1) {
                // When the first cell of a multi-cell area lies inside a merged region, that cell
                // shows the text of the merged region's top-left cell.
                int rl = (firstOfArea && r0 != r1) ? 1 : 0;
                for (int j = r0; j <= r1; j++) {
                    if (rl != 0 && j == r0 && isInMergedRegion(ss, j, c0)) {
                        cellText = getMergedRegionText(ss, j, c0);
                    } else if (r0 != r1 && hbd != Integer.MAX_VALUE) {
                        // take the nearest non-empty cell to the left, down to column hbd
                        cellText = "";
                        for (int k = c0; k >= hbd; k--) {
                            cellText = getCellDisplayText(ss, j, k);
                            if (!"".equals(cellText)) {
                                break;
                            }
                        }
                    } else {
                        cellText = getCellDisplayText(ss, j, c0);
                    }
                    // Empty cells add neither text nor a separator.
                    if (cellText.length() > 0) {
                        length++;
                        // No more than 65536 non-empty pieces are joined per area. The break ends
                        // only the current area, not the remaining ones.
                        if (length > 65536) {
                            break;
                        }
                        sb.append(cellText);
                        if (j < r1) {
                            sb.append(" ");
                        }
                    }
                }
            } else {
                int cl = (firstOfArea && c0 != c1) ? 1 : 0;
                for (int j = c0; j <= c1; j++) {
                    if (cl != 0 && j == c0 && isInMergedRegion(ss, r0, j)) {
                        cellText = getMergedRegionText(ss, r0, j);
                    } else if (c0 != c1 && hbd != Integer.MAX_VALUE) {
                        // take the nearest non-empty cell above, up to row hbd
                        cellText = "";
                        for (int k = r0; k >= hbd; k--) {
                            cellText = getCellDisplayText(ss, k, j);
                            if (!"".equals(cellText)) {
                                break;
                            }
                        }
                    } else {
                        cellText = getCellDisplayText(ss, r0, j);
                    }
                    if (cellText.length() > 0) {
                        length++;
                        if (length > 65536) {
                            break;
                        }
                        sb.append(cellText);
                        if (j < c1) {
                            sb.append(" ");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * The first argument is compared against the row bounds and the second against the column
     * bounds, whatever the parameter names say. Callers pass the row first.
     */
    public static boolean isInMergedRegion(SheetModel2 ss, int col, int row) {
        Vector cr = ss.getMergedRanges();
        int size = 0;
        if (cr != null) {
            size = cr.size();
        }
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) cr.elementAt(i);
            if (col >= range.getStartRow() && col <= range.getEndRow()
                    && row >= range.getStartCol() && row <= range.getEndCol()) {
                return true;
            }
        }
        return false;
    }

    private static String getMergedRegionText(SheetModel2 ss, int col, int row) {
        Vector cr = ss.getMergedRanges();
        int size = 0;
        if (cr != null) {
            size = cr.size();
        }
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) cr.elementAt(i);
            if (col >= range.getStartRow() && col <= range.getEndRow()
                    && row >= range.getStartCol() && row <= range.getEndCol()) {
                // The text always comes from the region's top-left cell, whichever cell inside the
                // region was asked for.
                return getCellDisplayText(ss, range.getStartRow(), range.getStartCol());
            }
        }
        return "";
    }

    private static String getCellDisplayText(SheetModel2 ss, int col, int row) {
        Object value = ss.getCellValue(col, row);
        // Only constant cell values produce text. Anything else gives an empty string.
        return SheetUtils.isConstantValue(value) ? (SheetUtils.toDisplayString(ss.getSpreadsheetView(), value, ss.getCellStyle(col, row))) : ("");
    }

    private static String getCellValueText(SheetModel2 ss, int col, int row) {
        Object value = ss.getCellValue(col, row);
        if (value == null) {
            return "";
        }
        // A value holder is unwrapped before its type is checked.
        if (value instanceof CellValueHolder) {
            value = ((CellValueHolder) value).getValue();
        }
        if (value instanceof TextLeaf) {
            return ((TextLeaf) value).getText();
        }
        if (value instanceof RowSpanElement) {
            return ((RowSpanElement) value).getText();
        }
        if (value instanceof Long) {
            return ((Long) value).toString();
        }
        if (value instanceof Integer) {
            return ((Integer) value).toString();
        }
        if (value instanceof Double) {
            return ((Double) value).toString();
        }
        if (value instanceof Float) {
            return ((Float) value).toString();
        }
        if (value instanceof String) {
            return (String) value;
        }
        return "";
    }

    private static String getCellLabelText(SheetModel2 ss, int col, int row) {
        Object value = ss.getCellValue(col, row);
        if (SheetUtils.isConstantValue(value)) {
            if (value instanceof CellValueHolder) {
                value = ((CellValueHolder) value).getValue();
            }
            if (value instanceof ErrorValue) {
                ErrorValue error = (ErrorValue) value;
                // Error code 9 keeps its own text. Every other error value is shown as "0".
                if (error.getCode() == 9) {
                    return error.getText();
                }
                return "0";
            }
            return SheetUtils.toDisplayString(ss.getSpreadsheetView(), value, ss.getCellStyle(col, row));
        }
        return "";
    }

    private static String getCellText(SheetModel2 model, int row, int col) {
        Object cellData = model.getCellValue(row, col);

        if (cellData == null) return "";

        if(cellData instanceof SheetStorage) {
            cellData = ((SheetStorage)cellData).getPayload();
        }

        if (cellData instanceof TextLeaf)
            return ((TextLeaf) cellData).getText();
        else if (cellData instanceof RowSpanElement)
            return ((RowSpanElement) cellData).getText();
        else if (cellData instanceof Long)
            return ((Long) cellData).toString();
        else if (cellData instanceof Integer)
            return ((Integer) cellData).toString();
        else if (cellData instanceof Double)
            return ((Double) cellData).toString();
        else if (cellData instanceof Float)
            return ((Float) cellData).toString();
        else if (cellData instanceof String)
            return (String) cellData;
        else if (cellData instanceof ErrorValue
                && ((ErrorValue) cellData).getCode() == 9) {

            return ((ErrorValue) cellData).getText();
        } else if (cellData instanceof ErrorValue) {
            return "0";
        } else if (cellData instanceof Boolean) {
            return ((Boolean) cellData).booleanValue() ? "TRUE" : "FALSE";
        }
        return "";
    }

    private static double getCellNumber(SheetModel2 model, int row, int col) {
        Object value = model.getCellValue(row, col);
        // A missing cell gives NaN rather than 0 so callers can tell blank cells from zeros.
        if (value == null) {
            return Double.NaN;
        }

        // Plain numbers are checked before unwrapping so common cells return without the wrapper
        // checks; the same tests repeat after unwrapping for wrapped values.
        if (value instanceof Long)
            return ((Long) value).doubleValue();
        else if (value instanceof Integer)
            return ((Integer) value).doubleValue();
        else if (value instanceof Double)
            return ((Double) value).doubleValue();
        else if (value instanceof Float)
            return ((Float) value).doubleValue();

        if (value instanceof WrappedObject)
            value = ((WrappedObject) value).getValue();
        if(value instanceof SheetStorage) {
            value = ((SheetStorage) value).getPayload();
        }

        // Error code 9 maps to positive infinity and every other error to 0, matching getCellText,
        // which shows code 9 with its own text and other errors as "0".
        if (value instanceof ErrorValue) {
            if (((ErrorValue) value).getCode() == 9)
                return Double.POSITIVE_INFINITY;
            else
                return 0.0;
        }

        if (value instanceof Long)
            return ((Long) value).doubleValue();
        else if (value instanceof Integer)
            return ((Integer) value).doubleValue();
        else if (value instanceof Double)
            return ((Double) value).doubleValue();
        else if (value instanceof Float)
            return ((Float) value).doubleValue();
        else if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? 1 : 0;
        else if ("".equals(value))
            return Double.NaN;
        else
            return 0;
    }

    /**
     * 判断一个字符串是否是数字
     */
    public static boolean isNumeric (String str) {
        // Null and empty strings are rejected before parsing. Anything Double.parseDouble accepts
        // counts, including "NaN", "Infinity" and leading or trailing whitespace.
        if (str == null || str.length() == 0)
            return false;

        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    private static boolean isTextCell(SheetModel2 model, int row, int col) {
        Object cellData = model.getCellValue(row, col);
        if(cellData instanceof SheetStorage) {
            cellData = ((SheetStorage)cellData).getPayload();
        }
        return cellData instanceof TextLeaf ||
                cellData instanceof CellRange ||
                cellData instanceof String;
    }

    private static String[] unquoteAll(String[] strs) {
        if (strs == null || strs.length == 0)
            return strs;

        int size = strs.length;
        String[] newStrs = new String[size];
        for (int i = 0; i < size; i++) {
            if (strs[i] == null) {
                newStrs[i] = "";
            } else {
                int length = strs[i].length();
                // Only a pair of quotes wrapping the whole string is removed; a lone quote
                // character is kept. Null entries become empty strings and the input array is left
                // unchanged.
                if (length > 1 && strs[i].charAt(0) == '"' && strs[i].charAt(length - 1) == '"') {
                    newStrs[i] = strs[i].substring(1, length - 1);
                } else {
                    newStrs[i] = strs[i];
                }
            }
        }
        return newStrs;
    }

    private static String trimTrailingSpaces(String s) {
        if (s == null)
            return "";

        // Only space characters are trimmed, not tabs or other whitespace; an all-space string
        // gives "".
        for (int i = s.length() - 1; i >= 0; i--) {
            if (s.charAt(i) != ' ') {
                return s.substring(0, i + 1);
            }
        }
        return "";
    }

    /**
     * 获取一个double类型的数值中小数点后面的，
     * 而小数点前面的数字为0的字符串的个数，没有返回0
     */
    public static int countLeadingZerosAfterPoint(double value) {
        // Values with magnitude 1 or more have no leading zeros after the point. Example: 0.0045
        // prints as "0.0045", the first non-zero digit is 3 places after the point, so 3 is
        // returned.
        if (Math.abs(value) >= 1.0)
            return 0;

        // abs < 1
        String s = String.valueOf(value);
        s = s.toUpperCase();

        int indexOfE = s.indexOf('E');
        if (indexOfE < 0) {
            int indexOfPoint = s.indexOf('.');
            // 找出点后面第一个不是0的字符的下标
            for (int i = indexOfPoint + 1; i < s.length(); i++) {
                if (s.charAt(i) != '0') {
                    return i - indexOfPoint;
                }
            }

            // Reached for 0.0, whose digits after the point are all zero.
            return 0;
        }

        // 存在'E'字符，取指数的绝对值
        try {
            return Math.abs(Integer.parseInt(s.substring(indexOfE + 1)));
        } catch (NumberFormatException ex) {
        }
        return 0;
    }

    /**
     * 得到含有格式的单元格内容
     */
    private static String getFormattedCellValue(SheetModel2 model, int row, int col) {
        Object o = model.getCellValue(row, col);
        if (o == null) return "";

        // An empty-string cell is returned as-is before unwrapping, so it is never formatted as a
        // number.
        if(o.equals("")) return "";

        if (o instanceof WrappedObject) {
            o = ((WrappedObject) o).getValue();
        }

        if (o instanceof SheetStorage) {
            o = ((SheetStorage) o).getPayload();
        }

        // Booleans are shown as 1 or 0, and any non-numeric content as 0, so the formatter always
        // receives a number.
        if (o instanceof Boolean) {
            o = new Long(((Boolean) o).booleanValue() ? 1 : 0);
        } else if (!(o instanceof Double || o instanceof Long || o instanceof Integer)) {
            o = new Long(0);
        }

        String s = SheetUtils.toDisplayString(model.getSheet(), o, model.getCellStyle(row, col));

        return s;
    }

    /**
     * 判断两个字符串数组是否相等
     */
    public static boolean stringArraysEqual(String[] a1, String[] a2) {
        if (a1 == a2)
            return true;

        if (a1 == null || a2 == null
                || a1.length != a2.length) {
            return false;
        }

        for (int i = 0, size = a1.length; i < size; i++) {
            // Null entries are equal only to null entries at the same position.
            if (a1[i] == null) {
                if (a2[i] != null)
                    return false;
            } else if (!a1[i].equals(a2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断两个二维字符串数组是否相等
     */
    public static boolean stringMatrixEqual(String[][] a1, String[][] a2) {
        if (a1 == a2) return true;

        if (a1 == null || a2 == null || a1.length != a2.length)
            return false;

        for (int i = 0, size = a1.length; i < size; i++) {
            if (!stringArraysEqual(a1[i], a2[i]))
                return false;
        }
        return true;
    }

    /**
     * 判断两个数组是否相等
     */
    public static boolean doubleArraysEqual(double[] a1, double[] a2) {
        if (a1 == a2) return true;

        if (a1 == null || a2 == null || a1.length != a2.length)
            return false;

        for (int i = 0, size = a1.length; i < size; i++) {
            // Bit comparison makes NaN equal to NaN and keeps 0.0 and -0.0 apart, unlike ==.
            if (Double.doubleToLongBits(a1[i]) != Double.doubleToLongBits(a2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断两个二维数组是否相等
     */
    public static boolean doubleMatrixEqual(double[][] a1, double[][] a2) {
        if (a1 == a2) return true;

        if (a1 == null || a2 == null || a1.length != a2.length)
            return false;

        for (int i = 0, size = a1.length; i < size; i++) {
            if (!doubleArraysEqual(a1[i], a2[i]))
                return false;
        }
        return true;
    }

    /**
     * 返回给定图表的数据源区域的第一个单元格
     * @param data 数据源
     * @param index 图表的索引
     */
    public static CellStyle2 getCellRange(DoorData data, int index, boolean onlyPrimary, boolean isTextRange) {
        // Uses no flag (-1), new-style flags and no hierarchy.
        return getCellRangeByFlags(data, index, onlyPrimary, isTextRange, -1, false);
    }

    /**
     * 返回与标志attrValue对应的的单元格。注意，如果attrValue为旧的标志则取图表系列的第一个单元格
     */
    public static CellStyle2 getCellRangeByFlags(DoorData data, int index, boolean onlyPrimary, boolean isTextRange,int attrValue,boolean oldFlags) {
        return getCellRangeByFlagsEx(data, index, onlyPrimary, isTextRange, attrValue, oldFlags, false);
    }

    /**
     * 返回与标志attrValue对应的的单元格。注意，如果attrValue为旧的标志则取图表系列的第一个单元格
     * 
     * @param data 数据源
     * @param index 图表索引
     * @param attrValue 标志
     * @param oldFlags 是否是旧标志
     */
    public static CellStyle2 getCellRangeByFlagsEx(DoorData data, int index, boolean onlyPrimary, boolean isTextRange, int attrValue, boolean oldFlags, boolean withHierarchic) {
        return findCellRange(data, index, onlyPrimary, isTextRange, attrValue, oldFlags, withHierarchic, false);
    }

    /**
     * 返回图表数据源区域中与标志attrValue对应的单元格
     * @param index    图表部件索引
     */
    public static  CellStyle2 findCellRange(DoorData data, int index, boolean onlyPrimary, boolean isTextRange, int attrValue, boolean oldFlags, boolean withHierarchic, boolean checkColumn) {
        // An attribute value of -1 here means the chart has no usable data source, so there is
        // nothing to look up.
        if (CommonKit.getAttributeValue(data, index, 720896) == -1) {
            return null;
        }

        int[] flagObjIndexes = ChartUtil.getSourceIndexes(data, index, isTextRange);
        if (flagObjIndexes == null || flagObjIndexes.length == 0)
            return null;

        AdjustAttr attr = null;
        // A negative attrValue means no flag was given, so the first source index is used.
        if (attrValue < 0) {
            attr = ChartUtil.getLabelItem(data, index, flagObjIndexes[0]);
        } else {
            // 新标志的高16位用于查找标志，低16位为区域内的偏移
            attr = ChartUtil.getLabelItem(data, index,
                    ChartUtil.findFlagEntry(data, index, oldFlags ? attrValue : (attrValue >> 16) & 0xFFFF).getIndex());
        }

        if (attr == null)
            return null;

        // The category code and the series flag below are chosen together; checkColumn wins over
        // withHierarchic, which wins over onlyPrimary.
        if (!CommonKit.isBitSet(ChartHelper.getFlags(attr),
                checkColumn ? 0 : withHierarchic ? 3 : onlyPrimary ? 2 : 1))
            return null;

        int flag = checkColumn ? 16236 :
                withHierarchic ? 16239 : onlyPrimary ? 16238 : 16237;

        SeriesRefAttr sr = ChartHelper.getRefAttr(attr, flag, data, index);
        // References whose flags carry any 0x60000 bit, or with no sheet name or a sheet index of
        // zero or less, are treated as unusable and yield null.
        if (sr == null || (sr.getFlags() & 0x60000) != 0 || sr.getChartName() == null
                || sr.getItemIndex() <= 0)
            return null;

        if (findDocument(data, sr.getChartName(), index, null) == null)
            return null;
        int attrSetIndex = CommonKit.read(data, index, 196608, 16697);
        SpreadsheetView chartView = ChartAccess.getSheetByName(data, sr.getChartName(), attrSetIndex);
        if (chartView == null) return null;

        SheetModel2 sheet = chartView.getSheetByIndex(sr.getItemIndex());
        if (sheet == null) return null;

        int[] rows = sr.getPrimaryIndexes();
        if (rows == null || rows.length <= 0) return null;

        // A positive new-style flag selects one cell by offset: the low 16 bits are an index
        // counted across all sub-ranges in order. Example: sub-ranges of 3 and 4 columns with
        // offset 5 skip the first range (5-3=2) and pick column first+2 of the second.
        if (!oldFlags && attrValue > 0) {
            int n = attrValue & 0xFFFF;
            int row = sr.getPrimaryIndexes()[0];
            int col = sr.getSecondaryIndexes()[0];
            // Orientation is taken from the first sub-range only: a single row walks columns, a
            // single column walks rows, and a block of both returns null.
            if (row == sr.getTertiaryIndexes()[0]) {
                for (int i = 0; i < rows.length; i++) {
                    int cols = sr.getExtraIndexes()[i] - sr.getSecondaryIndexes()[i] + 1;
                    // When the offset falls inside this sub-range but the sheet has no style
                    // there, the loop still moves on without reducing n, so a later sub-range may
                    // return a cell at the same relative offset.
                    if ((cols) > n) {
                        CellStyle2 cs2 = sheet.getCellStyle(row, sr.getSecondaryIndexes()[i] + n);
                        if (cs2 != null) {
                            return cs2;
                        }
                    } else {
                        n = n - cols;
                    }
                }

                return null;
            } else if (col == sr.getExtraIndexes()[0]) {
                for (int i = 0; i < rows.length; i++) {
                    int rs = sr.getTertiaryIndexes()[i] - sr.getPrimaryIndexes()[i] + 1;
                    if (rs > n) {
                        CellStyle2 cs2 = sheet.getCellStyle(sr.getPrimaryIndexes()[i] + n, col);
                        if (cs2 != null) {
                            return cs2;
                        }
                    } else {
                        n = n - rs;
                    }
                }

                return null;
            } else {
                return null;
            }
        } else {
            int row = sr.getPrimaryIndexes()[0];
            int col = sr.getSecondaryIndexes()[0];
            // 只处理一维单元格区域
            if (sr.getTertiaryIndexes()[0] > row && sr.getExtraIndexes()[0] > col) {
                return null;
            }

            CellStyle2 cs2 = chartView.getSheetByIndex(sr.getItemIndex()).getCellStyle(row, col);
            if (cs2 != null) return cs2;
        }
        return null;
    }

    /**
     * 返回图表第一个数据源区域的第一个单元格样式
     */
    public static CellStyle2 getFirstCellRange(DoorData data, int index, SpreadsheetView chartView) {
        if (chartView == null) return null;

        if (CommonKit.getAttributeValue(data, index, 720896) == -1) {
            return null;
        }

        int[] flagObjIndexes = null;
        AdjustAttr attr = null;
        flagObjIndexes = ChartUtil.getSourceIndexes(data, index, true);
        if (flagObjIndexes == null || flagObjIndexes.length == 0)
            return null;
        attr = ChartUtil.getLabelItem(data, index, flagObjIndexes[0]);

        if (attr == null)
            return null;

        if (!CommonKit.isBitSet(ChartHelper.getFlags(attr), 2))
            return null;

        // Uses the primary-series flag only; the other variants are available through
        // findCellRange.
        SeriesRefAttr sr = ChartHelper.getRefAttr(attr, 16238, data, index);
        if (sr == null || (sr.getFlags() & 0x60000) != 0 || sr.getChartName() == null
                || sr.getItemIndex() <= 0)
            return null;

        // Only checks that the sheet exists; the style is then read from the same sheet.
        if (chartView.getSheetByIndex(sr.getItemIndex()) == null) return null;

        int[] rows = sr.getPrimaryIndexes();
        if (rows == null || rows.length <= 0) return null;

        int row = sr.getPrimaryIndexes()[0];
        int col = sr.getSecondaryIndexes()[0];
        // 只处理一维单元格区域
        if (sr.getTertiaryIndexes()[0] > row && sr.getExtraIndexes()[0] > col) {
            return null;
        }

        CellStyle2 cs2 = chartView.getSheetByIndex(sr.getItemIndex()).getCellStyle(row, col);
        if (cs2 != null) {
            return cs2;
        }
        
        return null;
    }

    /**
     * 返回给定图表的区域范围内的第一个单元格，区域不是一维的则返回null
     * @param chartView 图表视图
     * @param flagAttrValue 图表属性值
     */
    public static CellStyle2 getCellRangeInChart(DoorData document, int index, SpreadsheetView chartView, int flagAttrValue) {
        if (chartView == null) return null;

        if (CommonKit.getAttributeValue(document, index, 720896) == -1) {
            return null;
        }

        AdjustAttr attr = ChartUtil.getLabelItem(document, index, flagAttrValue);
        if (attr == null)
            return null;

        if (!CommonKit.isBitSet(ChartHelper.getFlags(attr), 2))
            return null;

        SeriesRefAttr sr = ChartHelper.getRefAttr(attr, 16238, document, index);
        if (sr == null || (sr.getFlags() & 0x60000) != 0 || sr.getChartName() == null
                || sr.getItemIndex() <= 0)
            return null;

        if (chartView.getSheetByIndex(sr.getItemIndex()) == null) return null;

        int[] rows = sr.getPrimaryIndexes();
        if (rows == null || rows.length <= 0) return null;

        int row = sr.getPrimaryIndexes()[0];
        int col = sr.getSecondaryIndexes()[0];

        // 只处理一维单元格区域
        if (sr.getTertiaryIndexes()[0] > row && sr.getExtraIndexes()[0] > col) {
            return null;
        }

        CellStyle2 cs2 = chartView.getSheetByIndex(sr.getItemIndex()).getCellStyle(row, col);
        if (cs2 != null) {
            return cs2;
        }

        return null;
    }

    /**
     * 判断图表的数据源区域是否包含文字
     */
    public static boolean hasTextInRange(DoorData document, int index) {
        if (document == null)
            return false;

        int[] subCharts = ChartUtil.getChartIndexes(document, index);
        SeriesRefAttr sr = null;
        for (int i = 0; i < subCharts.length; i++) {
            AdjustAttr adjust = ChartUtil.getLabelItem(document, index, subCharts[i]);
            // Any sub-chart without an adjust attribute, reference or view ends the whole check
            // with false, even if earlier sub-charts were fine.
            if (adjust == null) {
                return false;
            }

            int flagObjIndex = CommonKit.read(document, index, 196608, 16210);
            // indexOf reports a miss as Integer.MAX_VALUE, not -1.
            int sourceIndex = DoorsUtil.findKey(adjust.getOrder(), 16237);
            if (flagObjIndex == -1 || sourceIndex == Integer.MAX_VALUE) {
                return false;
            }

            sr = (SeriesRefAttr) document.getRow(flagObjIndex)[sourceIndex];
            if (sr == null) {
                return false;
            }

            int chartAttrIndex = CommonKit.read(document, index, 196608, 16697);
            SpreadsheetView chartView = ChartAccess.getSheetByName(document, sr.getChartName(), chartAttrIndex);
            if (chartView == null) {
                return false;
            }

            SheetModel2 sheet = chartView.getSheetByIndex(sr.getItemIndex());
            if (sheet == null) {
                return false;
            }

            int[] rows = sr.getPrimaryIndexes();
            int[] cols = sr.getSecondaryIndexes();
            int[] lastRows = sr.getTertiaryIndexes();
            int[] lastCols = sr.getExtraIndexes();
            // Missing bounds stop the scan of all remaining sub-charts, not just this one.
            if (rows == null || cols == null || lastRows == null || lastCols == null) {
                break;
            }

            int size = rows.length;
            // 只处理一维单元格区域
            for (int ii = 0; ii < size; ii++) {
                if (lastRows[ii] > rows[ii] && lastCols[ii] > cols[ii]) {
                    return false;
                }
            }

            for (int ii = 0; ii < size; ii++) {
                int r = rows[ii];
                int c = cols[ii];
                // Scans each range row by row, wrapping to the first column after the last one, so
                // every cell of the one-dimensional range is visited.
                while (r <= lastRows[ii]) {
                    Object o = sheet.getCellValue(r, c);
                    
                    if(o instanceof SheetStorage) {
                        o = ((SheetStorage)o).getPayload();
                    }
                    
                    if (o instanceof TextLeaf
                            || o instanceof CellRange
                            || o instanceof String) {
                        return true;
                    }
                    if (c == lastCols[ii]) {
                        r++;
                        c = cols[ii];
                    } else {
                        c++;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断整个工作簿的图表是否被定制
     */
    public static boolean hasChartEditorCustomization(AppContext2 appContext) {
        // 首先从应用上下文中取出文件列表
        Vector documents = appContext.getDocumentManager().getVisibleBinders();

        // With no open documents, only the presence of a main chart editor decides the result.
        if (documents == null || documents.size() == 0) {
            // 检测主图表编辑器
            if (appContext.getAttribute("mainChartEditor") != null) return true;
            return false;
        }

        // 用于判断是否图表被定制
        boolean customization = false;

        for (int i = 0, size = documents.size(); i < size; i++) {
            // 遍历文件列表
            Document2 doc = (Document2) documents.elementAt(i);

            // Any document with chart objects counts as customized; the scan still continues
            // through the remaining documents.
            if (hasChartObjects(doc)) customization = true;

            SpreadsheetView mainView = doc.getContent();
            if (mainView == null) continue;

            int[] chartIndex = collectChartIds(mainView);
            if(chartIndex == null) {
                continue;
            }
            for (int sheetIndex : chartIndex) {
                DoorData doorData = mainView.getDoorData(sheetIndex);

                // 遍历从第251行开始的对象行
                int rowNumber = doorData.getRowCount();
                // Rows from 251 on hold object entries; a FlagsAttr there marks a chart.
                for (int row = 251; row < rowNumber; ++row) {
                    Object obj = doorData.getEntry(row, 0);
                    if (obj instanceof FlagsAttr) {
                        customization = true;
                    }
                }
            }
        }

        return customization;
    }

    /**
     * 通知默认的图表编辑器刷新所有图表
     */
    public static void refreshChartEditors(AppContext2 dbContext) {
        refreshChartEditorsWithFlag(dbContext, true);
    }

    /**
     * 通知默认的图表编辑器刷新所有图表
     */
    public static void refreshChartEditorsWithFlag(AppContext2 dbContext, boolean refreshFlag) {
        // 首先从应用上下文中取出文件列表
        Vector documents = dbContext.getDocumentManager().getVisibleBinders();

        // With no open documents, only the main chart editor's charts and the active view are
        // refreshed, and the method returns early.
        if (documents == null || documents.size() == 0) {
            // 检测主图表编辑器
            AppContext2 mainContext = (AppContext2) dbContext.getAttribute("mainChartEditor");
            if (mainContext != null) {
                ChartObject chartObj = (ChartObject)dbContext.getAttribute(ChartObject.class);
                if (chartObj != null && (chartObj instanceof ChartObject)){
                    ((ChartObject)chartObj).getChartEditor().setSnapping(true);
                    ((ChartObject)chartObj).getChartEditor().setShowHandles(true);
                    ((ChartObject)chartObj).callAction(4, null);
                }
                if(dbContext.getActiveView() != null ) {
                    SpreadsheetView curSpreadsheetView = ((SheetView)dbContext.getActiveView()).getSheet();
                    if(curSpreadsheetView == null) return;

                    int[] chartIndex = collectChartIds(curSpreadsheetView);
                    if(chartIndex == null) {
                        return;
                    }
                    for (int sheetIndex : chartIndex) {
                        DoorData doorData = curSpreadsheetView.getDoorData(sheetIndex);

                        // 遍历从第251行开始的对象行
                        int rowNumber = doorData.getRowCount();
                        for (int row = 251; row < rowNumber; ++row) {
                            Object obj = doorData.getEntry(row, 0);
                            if (obj instanceof FlagsAttr) {
                                ((FlagsAttr) obj).setVisible(true);
                                ((FlagsAttr) obj).setChanged(true);
                            }
                        }                            
                    }                            
                }
            }
            // Fired even when no main context exists, so it receives null in that case.
            ChartUtils.fireChartChange(mainContext);
            return;
        }

        int size = documents.size();

        // Chart controls are only updated in view modes of 2 or higher.
        boolean isDynamic = dbContext.getViewSettings().getMode() >= 2;

        for (int i = 0; i < size; i++) {
            // 遍历文件列表
            Document2 doc = (Document2) documents.elementAt(i);

            // 标记图表
            flagChartCells(doc);

            // 取出文件中的主数据视图
            SpreadsheetView view = doc.getContent();
            if (view == null) continue;

            int[] chartIndex = collectChartIds(view);
            if(chartIndex == null) {
                continue;
            }
            for (int sheetIndex : chartIndex) {
                DoorData doorData = view.getDoorData(sheetIndex);

                // 遍历从第251行开始的对象行
                int rowNumber = doorData.getRowCount();
                for (int row = 251; row < rowNumber; ++row) {
                    Object obj = doorData.getEntry(row, 0);
                    if (obj instanceof FlagsAttr) {
                        ((FlagsAttr) obj).setVisible(true);
                        ((FlagsAttr) obj).setChanged(true);
                    }
                }

                if (isDynamic) {
                    SheetModel2 sheetModel = view.getSheetByIndex(sheetIndex);
                    if (sheetModel != null &&
                            sheetModel.isDisplayed()) {
                        CallbackHandler[] cbs = doc.getApp().getWindowManager().getHandlers(doc, 0);

                        // Skips only the current sheet, not the whole document.
                        if (cbs == null) continue;
                        for (CallbackHandler cb : cbs) {

                            ObjectMediatorHub omh = (ObjectMediatorHub) cb.queryValue(3, null);
                            // Matches handlers to this sheet by the sheet index stored in property
                            // 24.
                            if (((Integer) omh.invoke(24, null))
                                    .intValue() == sheetIndex) {
                                int compCount = ((JComponent) omh).getComponentCount();
                                if (compCount > 0) {
                                    // Only the topmost (last added) child component is checked for
                                    // a chart control.
                                    Component lastComp = ((JComponent) omh).getComponent(compCount - 1);
                                    if (lastComp instanceof ChartControl) {
                                        ((ChartControl) lastComp).setShowHandles(true);
                                        ((ChartControl) lastComp).setSnapping(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A sub chart editor, if present, also gets snapping and handles enabled before all charts
        // are refreshed.
        AppContext2 subContext = (AppContext2) dbContext.getAttribute("subChartEditor");

        if (subContext != null) {
            ChartObject chartObj = (ChartObject)subContext.getAttribute(ChartObject.class);
            if (chartObj != null && (chartObj instanceof ChartObject )){
                ((ChartObject)chartObj).getChartEditor().setSnapping(true);
                ((ChartObject)chartObj).getChartEditor().setShowHandles(true);
            }

        }
        // 刷新图表
        emo.chart.control.ChartHelper.refreshCharts(dbContext);
    }

    /**
     * 判断文件是否有图表对象
     * @param doc 被检查的文件
     * @return true表示包含图表对象,false表示不包含
     */
    private static boolean hasChartObjects(Document2 doc) {

        // 取出文件对应的所有DoorData
        Vector<DoorData> doorDatas = collectSheets(doc);
        for (DoorData data : doorDatas) {
            int endRowIndex = data.getRowCount();

            // 只要为FLAG属性就表示存在图表
            for (int i = 251; i < endRowIndex; i++) {
                Object obj = data.getEntry(i, 0);
                if (obj instanceof FlagsAttr) return true;
            }
        }

        return false;
    }

    /**
     * Does nothing for a document that is not open; rows before 251 are never scanned, here or in
     * the other row walks in this class.
     */
    private static void flagChartCells(Document2 doc) {
        if (!doc.isOpen()) {
            return;
        }
        Vector<DoorData> sheets = collectSheets(doc);
        for (DoorData door : sheets) {
            int rows = door.getRowCount();
            for (int r = 251; r < rows; r++) {
                Object obj = door.getItem(r, 0);
                if (obj instanceof FlagsAttr) {
                    // Only rows whose text lookup yields a non-empty string are made visible and
                    // marked changed.
                    if (!"".equals(CommonKit.getAttrString(door, r, 196608, 16698))) {
                        ((FlagsAttr) obj).setVisible(true);
                        ((FlagsAttr) obj).setChanged(true);
                    }
                }
            }
        }
    }

    /**
     * Keeps a door whose id falls in either of the two inclusive ranges read from IdRanges.limits;
     * the result keeps the order of getCellIds.
     */
    private static Vector collectSheets(Document2 doc) {
        int[] ids = doc.getAllCellIds();
        int count = ids.length;
        Vector<DoorData> result = new Vector<>();
        int maxGrid = IdRanges.limits[1][1];
        int minGrid = IdRanges.limits[1][0];
        int maxCol = IdRanges.limits[2][1];
        int minCol = IdRanges.limits[2][0];
        for (int i = 0; i < count; i++) {
            int id = ids[i];
            if ((id >= minGrid && id <= maxGrid) || (id >= minCol && id <= maxCol)) {
                result.add(doc.getObject(id));
            }
        }
        return result;
    }

    public static void replaceChartText(Document2 doc, String oldText, String newText) {
        Vector<DoorData> sheets = collectSheets(doc);
        for (DoorData door : sheets) {
            int rows = door.getRowCount();
            for (int row = 251; row < rows; row++) {
                Object obj = door.getItem(row, 0);
                if (obj instanceof FlagsAttr) {
                    ChartHelper.replaceText(door, row, oldText, newText);
                }
            }
        }
        // Embedded objects are found through the workbook, not the given document, so their text
        // is replaced as well.
        int[] allIds = doc.getActiveSheet().getCellIds();
        if (allIds == null || allIds.length == 0) {
            return;
        }
        int count = allIds.length;
        int maxEmbedded = IdRanges.limits[14][1];
        int minEmbedded = IdRanges.limits[14][0];
        for (int i = 0; i < count; i++) {
            // The upper bound is exclusive here, unlike the inclusive bounds in collectSheets.
            if (allIds[i] < maxEmbedded && allIds[i] >= minEmbedded) {
                DoorData embedded = doc.getActiveSheet().findObject(allIds[i]);
                // copy() is called again for each use, so each read and each replaceText call may
                // act on a different object.
                if (embedded != null && embedded.copy() != null) {
                    int rows = embedded.copy().getRowCount();
                    for (int row = 251; row < rows; row++) {
                        Object obj = embedded.copy().getItem(row, 0);
                        if (obj instanceof FlagsAttr) {
                            ChartHelper.replaceText(embedded.copy(), row, oldText, newText);
                        }
                    }
                }
            }
        }
    }

    public static void processCellRange(SheetModel2 model, int startRow, int startCol) {
        handleCellRange(model, startRow, startCol, startRow, startCol);
    }

    public static void handleCellRange(SheetModel2 model, int startRow, int startCol, int endRow, int endCol) {
    }

    public static void handleCellRangeEnd(SheetModel2 model, int startRow, int startCol, int endRow, int endCol) {
    }

    public static void refreshChartData(AppContext2 ctx, boolean full) {
        refreshChartEditors(ctx);
        initialize();
    }

    /**
     * Returns null for a null view or when no model has an index above zero, never an empty array;
     * primary models come before secondary ones.
     */
    public static int[] collectChartIds(SpreadsheetView view) {
        if (view == null) {
            return null;
        }
        ArrayList ids = new ArrayList();
        Vector primary = view.getModelList();
        if (primary != null && primary.size() > 0) {
            int size = primary.size();
            for (int i = 0; i < size; i++) {
                int idx = ((SheetModel2) primary.elementAt(i)).getIndex();
                // Indexes of zero or below are left out.
                if (idx > 0) {
                    ids.add(Integer.valueOf(idx));
                }
            }
        }
        Vector secondary = view.getSecondaryModelList();
        if (secondary != null && secondary.size() > 0) {
            int size = secondary.size();
            for (int i = 0; i < size; i++) {
                int idx = ((SheetModel2) secondary.elementAt(i)).getIndex();
                if (idx > 0) {
                    ids.add(Integer.valueOf(idx));
                }
            }
        }
        int count = ids.size();
        if (count > 0) {
            int[] result = new int[count];
            for (int i = 0; i < count; i++) {
                result[i] = ((Integer) ids.get(i)).intValue();
            }
            return result;
        }
        return null;
    }

    public static void clearChartLinks(Document2 doc) {
        if (!(doc instanceof WorkbookDocument)) {
            return;
        }
        markUnusedChartCells(((WorkbookDocument) doc).getActiveSheet());
        markChartSheetCells((WorkbookDocument) doc);
    }

    private static void markUnusedChartCells(SpreadsheetView view) {
        if (view == null) {
            return;
        }
        int[] chartIds = collectChartIds(view);
        if (chartIds == null) {
            return;
        }
        int count = chartIds.length;
        for (int i = 0; i < count; i++) {
            DoorData door = view.getDoorData(chartIds[i]);
            if (door != null && hasChartCells(door)) {
                clearStaleReferences(door);
                ArrayList refIds = collectReferenceIds(door);
                SheetModel2 model = view.getSheetByIndex(chartIds[i]);
                // A non-empty model supplies modes from its cell payloads; an empty one falls back
                // to the single entry at (202, 1).
                if (!model.isEmpty()) {
                    Iterator it = model.getActiveRange();
                    while (it.hasNext()) {
                        Object payload = ((CellData) it.next()).getPayload();
                        if (payload instanceof ChartObject) {
                            refIds.add(Integer.valueOf(((ChartObject) payload).getObjectPointer()));
                        }
                    }
                } else {
                    Object payload = door.getItem(202, 1);
                    if (payload instanceof ChartObject) {
                        refIds.add(Integer.valueOf(((ChartObject) payload).getObjectPointer()));
                    }
                }
                int[] refArray = null;
                int refSize = refIds.size();
                // refArray stays null when nothing was collected, and containsInt treats null as
                // matching nothing, so every flagged row is then marked.
                if (refSize > 0) {
                    refArray = new int[refSize];
                    for (int j = 0; j < refSize; j++) {
                        refArray[j] = ((Integer) refIds.get(j)).intValue();
                    }
                }
                int rows = door.getRowCount();
                for (int row = 251; row < rows; row++) {
                    Object item = door.getItem(row, 0);
                    if (item instanceof FlagsAttr) {
                        if (!containsInt(refArray, row)) {
                            // The new flag value is the door's size with bit 33554432 set; a row
                            // is marked only when no collected mode equals its row number.
                            DoorsUtil.setFlags(door, row, door.size() | 33554432);
                        }
                    }
                }
            }
        }
    }

    private static boolean hasChartCells(DoorData door) {
        int rows = door.getRowCount();
        for (int row = 251; row < rows; row++) {
            if (door.getItem(row, 0) instanceof FlagsAttr) {
                return true;
            }
        }
        return false;
    }

    private static void markChartSheetCells(WorkbookDocument doc) {
        int[] allIds = doc.getAllCellIds();
        if (allIds == null) {
            return;
        }
        // These bounds are shifted by 100000 from the ones collectSheets uses, and both upper
        // bounds are exclusive.
        int maxGrid = IdRanges.limits[1][1] + 100000;
        int minGrid = IdRanges.limits[1][0] + 100000;
        int maxCol = IdRanges.limits[2][1] + 100000;
        int minCol = IdRanges.limits[2][0] + 100000;
        int chartSheetId = 365537;
        for (int i = 0; i < allIds.length; i++) {
            if ((allIds[i] >= minGrid && allIds[i] < maxGrid) || (allIds[i] >= minCol && allIds[i] < maxCol)) {
                markSheetCells(doc.getObject(allIds[i]));
            }
        }
        // The door at this fixed id is always processed as well, even when it matches none of the
        // ranges; a null door is skipped in markSheetCells.
        markSheetCells(doc.getObject(chartSheetId));
    }

    private static void markSheetCells(DoorData door) {
        if (door == null) {
            return;
        }
        // Stale entries must be cleared first so that collectReferenceIds only reads modes that
        // are still pointed to from row 49.
        clearStaleReferences(door);
        ArrayList refIds = collectReferenceIds(door);
        int refSize = refIds.size();
        int[] refArray = null;
        if (refSize > 0) {
            refArray = new int[refSize];
            for (int i = 0; i < refSize; i++) {
                refArray[i] = ((Integer) refIds.get(i)).intValue();
            }
        }
        int rows = door.getRowCount();
        for (int row = 251; row < rows; row++) {
            Object item = door.getItem(row, 0);
            if (item instanceof FlagsAttr) {
                if (!containsInt(refArray, row)) {
                    DoorsUtil.setFlags(door, row, door.size() | 33554432);
                }
            }
        }
    }

    /**
     * An entry in row 48 is kept only when some ISolidObject in row 49 holds its column as data
     * pointer; other ChartObject entries are set to null.
     */
    private static void clearStaleReferences(DoorData door) {
        ArrayList validPointers = new ArrayList();
        Object[] chartRow = door.getRow(49);
        if (chartRow != null) {
            int len = chartRow.length;
            for (int i = 0; i < len; i++) {
                if (chartRow[i] instanceof ISolidObject) {
                    validPointers.add(Integer.valueOf(((ISolidObject) chartRow[i]).getDataPointer()));
                }
            }
        }
        int[] validArray = null;
        int count = validPointers.size();
        if (count > 0) {
            validArray = new int[count];
            for (int i = 0; i < count; i++) {
                validArray[i] = ((Integer) validPointers.get(i)).intValue();
            }
        }
        Object[] objRow = door.getRow(48);
        if (objRow != null) {
            int len = objRow.length;
            for (int i = 0; i < len; i++) {
                if (objRow[i] instanceof ChartObject) {
                    if (!containsInt(validArray, i)) {
                        door.replaceItem(48, i, null);
                    }
                }
            }
        }
    }

    private static ArrayList collectReferenceIds(DoorData door) {
        ArrayList result = new ArrayList();
        Object[] chartRow = door.getRow(49);
        if (chartRow == null) {
            return result;
        }
        int len = chartRow.length;
        for (int i = 0; i < len; i++) {
            if (chartRow[i] instanceof ISolidObject) {
                ISolidObject solidObj = (ISolidObject) chartRow[i];
                // Only chart-type or null-type solid objects count; the mode of the row 48 entry
                // they point to is collected.
                if (solidObj.isChartType() || solidObj.isNullType()) {
                    Object entry = door.getEntry(48, solidObj.getDataPointer());
                    if (entry instanceof ChartObject) {
                        result.add(Integer.valueOf(((ChartObject) entry).getObjectPointer()));
                    }
                }
            }
        }
        return result;
    }

    private static boolean containsInt(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int elem : array) {
            if (elem == value) {
                return true;
            }
        }
        return false;
    }

    public static double[] evaluateNumericValues(DoorData door, int itemIndex, int limit) {
        int[] refs = ChartUtil.getSeriesRefs(door, itemIndex);
        if (refs == null || refs.length == 0) {
            // A one-element NaN array, not null, signals that no value can be produced; null is
            // returned only when the index lookups fail below.
            return new double[] { Double.NaN };
        }
        AdjustAttr adjust = null;
        int len = refs.length;
        for (int i = 0; i < len; i++) {
            if (CommonKit.read(door, itemIndex, 655360, refs[i], -180) == 1) {
                adjust = ChartUtil.getAdjust(door, itemIndex, refs[i]);
                // Setting i to len stops at the first reference whose property equals 1.
                i = len;
            }
        }
        if (adjust == null) {
            return new double[] { Double.NaN };
        }
        boolean isVertical = ChartUtil.isVerticalSeries(door, itemIndex);
        boolean hasHeader = (CommonKit.read(door, itemIndex, 196608, -197) & 1) == 1;
        int code = DoorsUtil.getValue(adjust.getOrder(), 16240);
        // A code found with bit 1 clear means the values are stored as strings in the attribute,
        // not read from a sheet range.
        if (code != Integer.MAX_VALUE && (code >> 1 & 1) == 0) {
            // Both arrays must be the same length as startRows; each index i describes one
            // rectangular block, and no entry may be null or the block is rejected.
            String[] strValues = (String[]) DoorsUtil.getObjectAttr(adjust.getOrder(), 32759, door);
            strValues = removeBlankItems(door, itemIndex, adjust, strValues);
            // Only the first string is checked to be numeric; a later non-numeric string makes the
            // whole result NaN through the catch below.
            if (strValues == null || strValues.length <= 0 || !isNumeric(strValues[0])) {
                return new double[] { Double.NaN };
            }
            int totalCount = Math.min(strValues.length, limit);
            double[] result = new double[totalCount];
            for (int i = 0; i < totalCount; i++) {
                // Null or empty strings count as 0 rather than NaN.
                if (strValues[i] == null || strValues[i].length() == 0) {
                    result[i] = 0;
                } else {
                    try {
                        result[i] = Double.parseDouble(strValues[i]);
                    } catch (NumberFormatException ex) {
                        return new double[] { Double.NaN };
                    }
                }
            }
            return result;
        } else {
            int systemIdx = CommonKit.read(door, itemIndex, 196608, 16210);
            int adjustIdx = DoorsUtil.getValue(adjust.getOrder(), 16237);
            int mainIdx = CommonKit.read(door, itemIndex, 196608, 16697);
            if (systemIdx == -1 || adjustIdx == Integer.MAX_VALUE) {
                return null;
            }
            Object[] systemRow = door.getRow(systemIdx);
            if (systemRow == null || adjustIdx < 0 || adjustIdx >= systemRow.length || systemRow[adjustIdx] == null) {
                return null;
            }
            SeriesRefAttr ref = (SeriesRefAttr) systemRow[adjustIdx];
            if (isSheetMissing(door, mainIdx, ref) || isCellMissing(door, mainIdx, ref)) {
                return new double[] { Double.NaN };
            }
            String chartName = ref.getChartName();
            Document2 content = resolveChartEditor(door, chartName, itemIndex, null);
            // A missing editor only gives NaN when flag 65536 is set on the reference; otherwise
            // reading goes on.
            if (content == null && (ref.getFlags() & 65536) == 65536) {
                return new double[] { Double.NaN };
            }
            if (!isRangeFillable(door, mainIdx, (SeriesRefAttr) systemRow[adjustIdx], limit, hasHeader, isVertical)) {
                return new double[] { Double.NaN };
            }
            double[] values = readRangeValues(door, mainIdx, 0, (SeriesRefAttr) systemRow[adjustIdx], limit, hasHeader, false, isVertical);
            String title = door.getBinder().getTitle();
            String[] labelValues = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                labelValues[i] = String.valueOf(values[i]);
            }
            // labels are only passed on when the range lies in another document
            ChartHelper.updateLabels(door, adjust, title.equals(chartName) ? null : labelValues);
            return values;
        }
    }

    private static boolean isRangeFillable(DoorData door, int ref, SeriesRefAttr ref2, int limit, boolean flag2, boolean flag3) {
        String chartName = ref2.getChartName();
        SpreadsheetView sss = null;
        SheetModel2 sheetModel = null;
        sss = ChartAccess.getSheetByName(door, chartName, ref);
        if (sss != null) {
            sheetModel = sss.getSheetByIndex(ref2.getItemIndex());
        }
        if ((ref2.getFlags() & 393216) != 0 || ref2.getItemIndex() < 0 || sheetModel == null) {
            return false;
        }
        int[] startRows = ref2.getPrimaryIndexes();
        int[] startCols = ref2.getSecondaryIndexes();
        int[] endRows = ref2.getTertiaryIndexes();
        int[] endCols = ref2.getExtraIndexes();
        if (startRows == null || startCols == null || endRows == null || endCols == null) {
            return false;
        }
        int m = 0;
        int len = startRows.length;
        for (int i = 0; i < len; i++) {
            // A block that spans more than one row and more than one column at once is not a
            // single line of cells, so the range cannot be read as one series and is refused.
            if (endRows[i] > startRows[i] && endCols[i] > startCols[i]) {
                return false;
            }
            // Each block adds its cell count; a block from (2,3) to (2,7) adds 1 * 5 = 5 cells to
            // m.
            m += (endRows[i] - startRows[i] + 1) * (endCols[i] - startCols[i] + 1);
        }
        int mode = 1;
        int i = 0;
        // The cell budget is capped at 4000 when flag3 is set and 32000 otherwise; a caller limit
        // only narrows m when the total is already under that cap.
        int limitCount = flag3 ? 4000 : 32000;
        // When m exceeds the cap the caller's limit is ignored, so a limit smaller than the cap
        // has no effect on an oversized range.
        if (m > limitCount) {
            m = limitCount;
        } else if (limit >= 0) {
            m = m > limit ? limit : m;
        }
        boolean vSel = false;
        boolean hSel = false;
        // Any exception from the flag queries leaves both flags false, so a failing model is
        // treated as having no row or column selection.
        try {
            vSel = sheetModel.isFlagSet(true, -1);
            hSel = sheetModel.isFlagSet(false, -1);
        } catch (Exception ex) {
        }
        for (int i2 = 0; i2 < len; i2++) {
            int primary;
            int from;
            int to;
            boolean selected;
            // A block whose start and end row are equal runs along a row; every other block is
            // walked down a column, including a single cell.
            boolean horizontal = startRows[i2] == endRows[i2];
            if (horizontal) {
                primary = startRows[i2];
                from = startCols[i2];
                to = endCols[i2];
                selected = flag2 ? (vSel ? sheetModel.isRowSelected(primary) : false) : false;
            } else {
                primary = startCols[i2];
                from = startRows[i2];
                to = endRows[i2];
                selected = flag2 ? (hSel ? sheetModel.isColumnSelected(primary) : false) : false;
            }
            // i is never advanced in this loop, so the i >= m check only stops the walk when m is
            // zero or below.
            for (int j = from; j <= to; j++) {
                if (i >= m) {
                    i2 = len;
                    break;
                }
                if (horizontal) {
                    // With flag2 set, cells in a selected row or column are skipped and not
                    // tested; without flag2 every cell is tested.
                    if (!flag2 || !selected && (!hSel || !sheetModel.isColumnSelected(j))) {
                        if (mode != 0 && isTextCell(sheetModel, primary, j)) {
                            return false;
                        }
                    }
                } else {
                    if (!flag2 || !selected && (!vSel || !sheetModel.isRowSelected(j))) {
                        if (mode != 0 && isTextCell(sheetModel, j, primary)) {
                            return false;
                        }
                    }
                }
            }
            // mode is fixed at 1 and never changed here, so this branch does not return in the
            // code as shown.
            if (mode == 0) {
                return false;
            }
        }
        return true;
    }

    private static String[] buildRangeLabels(DoorData door, int itemIdx, SeriesRefAttr ref, int limit, boolean skipBlanks, ArrayList backcolorList, int first) {
        String chartName = ref.getChartName();
        SpreadsheetView sheetView = ChartAccess.getSheetByName(door, chartName, itemIdx);
        String[] chartNames = null;
        if (sheetView == null) {
            return null;
        }
        SheetModel2 sheetModel;
        // The range is only read when no bit of 393216 is set in the flags, the item index is
        // non-negative and the sheet model exists; otherwise a default label list is built below.
        if ((ref.getFlags() & 393216) == 0 && ref.getItemIndex() >= 0 && (sheetModel = sheetView.getSheetByIndex(ref.getItemIndex())) != null) {
            int[] startRows = ref.getPrimaryIndexes();
            int[] startCols = ref.getSecondaryIndexes();
            int[] endRows = ref.getTertiaryIndexes();
            int[] endCols = ref.getExtraIndexes();
            if (startRows == null || startCols == null || endRows == null || endCols == null) {
                return null;
            }
            int m = 0;
            int len = startRows.length;
            for (int i = 0; i < len; i++) {
                // a block spanning several rows and columns gets plain numbers as labels
                if (endRows[i] > startRows[i] && endCols[i] > startCols[i]) {
                    chartNames = new String[limit];
                    int[] emptyFlags = new int[limit];
                    for (int j = 0; j < limit; j++) {
                        chartNames[j] = String.valueOf(j + 1);
                    }
                    if (backcolorList != null) {
                        backcolorList.add(emptyFlags);
                    }
                    return chartNames;
                }
                m += (endRows[i] - startRows[i] + 1) * (endCols[i] - startCols[i] + 1);
            }
            // A negative limit means no cap, so one label slot is reserved per cell; a limit of
            // zero yields an empty array.
            int numLabels = limit < 0 ? m : limit;
            chartNames = new String[numLabels];
            int[] backcolors = new int[numLabels];
            boolean vSel = false;
            boolean hSel = false;
            try {
                vSel = sheetModel.isFlagSet(true, -1);
                hSel = sheetModel.isFlagSet(false, -1);
            } catch (Exception ex) {
            }
            int bcIdx = 0;
            for (int i = 0; i < len; i++) {
                boolean horizontal = startRows[i] == endRows[i];
                int primary;
                int from;
                int to;
                boolean selected;
                if (horizontal) {
                    primary = startRows[i];
                    from = startCols[i];
                    to = endCols[i];
                    selected = skipBlanks ? (vSel ? sheetModel.isRowSelected(primary) : false) : false;
                } else {
                    primary = startCols[i];
                    from = startRows[i];
                    to = endRows[i];
                    selected = skipBlanks ? (hSel ? sheetModel.isColumnSelected(primary) : false) : false;
                }
                for (int j = from; j <= to; j++) {
                    // Once every slot is filled, setting i to len ends the outer loop too, so
                    // extra cells in later blocks are dropped.
                    if (bcIdx >= numLabels) {
                        i = len;
                        break;
                    }
                    // bit 1: the cell has a style, bit 2: its color is a special one
                    if (horizontal) {
                        if (!skipBlanks || !selected && (!hSel || !sheetModel.isColumnSelected(j))) {
                            // k keeps the slot index from before the increment so the style bits
                            // land on the same entry as the label just written.
                            int k = bcIdx++;
                            chartNames[bcIdx - 1] = getCellDisplayText(sheetModel, primary, j);
                            CellStyle2 style = sheetModel.getCellStyle(primary, j);
                            if (style != null && style.getFlags() != 0) {
                                backcolors[k] |= 1;
                                if (ChartColors.isSpecialColor(style.getColorIndex())) {
                                    backcolors[k] |= 2;
                                }
                            }
                        }
                    } else {
                        if (!skipBlanks || !selected && (!vSel || !sheetModel.isRowSelected(j))) {
                            int k = bcIdx++;
                            chartNames[bcIdx - 1] = getCellDisplayText(sheetModel, j, primary);
                            CellStyle2 style = sheetModel.getCellStyle(j, primary);
                            if (style != null && style.getFlags() != 0) {
                                backcolors[k] |= 1;
                                if (ChartColors.isSpecialColor(style.getColorIndex())) {
                                    backcolors[k] |= 2;
                                }
                            }
                        }
                    }
                }
            }
            // Slots left over after cells were skipped or the range ran short are filled with
            // empty strings, never left null.
            for (int i = bcIdx; i < numLabels; i++) {
                chartNames[i] = "";
            }
            if (backcolorList != null) {
                backcolorList.add(backcolors);
            }
            return chartNames;
        }
        // Without a usable range the result is "1" followed by empty strings, with at least one
        // entry even when limit is zero or negative.
        int numLabels = limit > 0 ? limit : 1;
        chartNames = new String[numLabels];
        chartNames[0] = "1";
        for (int i = 1; i < numLabels; i++) {
            chartNames[i] = "";
        }
        return chartNames;
    }

    public static boolean isNumericRange(DoorData door, int itemIdx, int refType) {
        return canUseNumericRange(door, itemIdx, refType, false);
    }

    public static boolean canUseNumericRange(DoorData door, int itemIdx, int refType, boolean allowMixed) {
        int[] refs = ChartUtil.getSeriesRefs(door, itemIdx);
        if (refs == null || refs.length == 0) {
            return false;
        }
        AdjustAttr adjust = null;
        int len = refs.length;
        for (int i = 0; i < len; i++) {
            boolean valueFlag = CommonKit.read(door, itemIdx, 655360, refs[i], -180) == 1;
            // Without allowMixed the first reference whose value flag is 1 is chosen; with
            // allowMixed the first one whose flag is not 1.
            if (!(valueFlag && !allowMixed) && (valueFlag || !allowMixed)) {
                continue;
            }
            adjust = ChartUtil.getAdjust(door, itemIdx, refs[i]);
            i = len;
        }
        if (adjust == null) {
            return false;
        }
        boolean hasHeader = (CommonKit.read(door, itemIdx, 196608, -197) & 1) == 1;
        int code = DoorsUtil.getValue(adjust.getOrder(), 16240);
        if (code != Integer.MAX_VALUE && (code >> 1 & 1) == 0) {
            return hasQuotedOrInvalidItem(door, itemIdx, adjust);
        }
        int systemIdx = CommonKit.read(door, itemIdx, 196608, 16210);
        int adjustIdx = DoorsUtil.getValue(adjust.getOrder(), 16237);
        int mainIdx = CommonKit.read(door, itemIdx, 196608, 16697);
        boolean transposed = CommonKit.isBitSet(CommonKit.read(door, itemIdx, 196608, -197), 8);
        if (systemIdx == -1 || adjustIdx == Integer.MAX_VALUE) {
            return false;
        }
        Object[] systemRow = door.getRow(systemIdx);
        if (systemRow == null || adjustIdx < 0 || adjustIdx >= systemRow.length || systemRow[adjustIdx] == null) {
            return false;
        }
        SeriesRefAttr srcRef = (SeriesRefAttr) systemRow[adjustIdx];
        if (isSheetMissing(door, mainIdx, srcRef) || isCellMissing(door, mainIdx, srcRef)) {
            return hasQuotedOrInvalidItem(door, itemIdx, adjust);
        }
        SeriesRefAttr sra = (SeriesRefAttr) systemRow[adjustIdx];
        // Only the first block is checked; a difference of zero means the series is one line along
        // the chosen axis.
        int rows = transposed ? sra.getExtraIndexes()[0] - sra.getSecondaryIndexes()[0] : sra.getTertiaryIndexes()[0] - sra.getPrimaryIndexes()[0];
        if (rows == 0) {
            int startRow = sra.getPrimaryIndexes()[0];
            int startCol = sra.getSecondaryIndexes()[0];
            SpreadsheetView sss = ChartAccess.getSheetByName(door, srcRef.getChartName(), mainIdx);
            if (sss == null) {
                return false;
            }
            if ((srcRef.getFlags() & 393216) != 0 || srcRef.getItemIndex() < 0) {
                return false;
            }
            SheetModel2 sheetModel = sss.getSheetByIndex(srcRef.getItemIndex());
            if (sheetModel == null) {
                return false;
            }
            // A start cell inside a merged region is judged by the top-left cell of that region.
            if (isInMergedRegion(sheetModel, startRow, startCol)) {
                CellRange cr = sheetModel.getCellRange(startRow, startCol);
                return isTextCell(sheetModel, cr.getRow(), cr.getColumn());
            }
        }
        return searchRangeForMatch(door, mainIdx, (SeriesRefAttr) systemRow[adjustIdx], refType, hasHeader, transposed);
    }

	/**
	 * Returns true as soon as one item is quoted or is non-numeric and not excused by the blank
	 * rule; null or empty arrays give false.
	 */
	private static boolean hasQuotedOrInvalidItem(DoorData doorData, int chartIndex, AdjustAttr attr) {
		String[] items = (String[]) DoorsUtil.getObjectAttr(attr.getOrder(), 32759, doorData);
		if (items == null || items.length <= 0) return false;
		int docProps = CommonKit.read(doorData, chartIndex, 131072, 0, -189);
		int i = 0;
		for (int n = items.length; i < n; ++i) {
			int len = (items[i] == null ? 0 : items[i].length());
			// Needs at least two characters, so a lone '"' is not treated as quoted.
			boolean quoted = (len > 1 && items[i].charAt(0) == '"' && items[i].charAt(len - 1) == '"');
			if (quoted) {
				return true;
			}
			boolean numeric = isNumeric(items[i]);
			boolean b = ((docProps >> 16 & 1) == 1);
			boolean bl2 = ((docProps >> 2 & 1) == 1);
			// A blank item counts as invalid unless bit 16 is clear and bit 2 is set in docProps,
			// matching the rule removeBlankItems uses to drop blanks.
			boolean blank = (b || !bl2 || !StringUtils.isBlank(items[i]));
			if (!numeric && blank) return true;
		}
		return false;
	}

	public static String[] removeBlankItems(DoorData doorData, int chartIndex, AdjustAttr attr, String[] items) {
		int docProps = CommonKit.read(doorData, chartIndex, 131072, 0, -189);
		boolean b = ((docProps >> 16 & 1) == 1);
		boolean b2 = ((docProps >> 2 & 1) == 1);
		// Items are returned as given unless blanks may be dropped and no item is quoted or
		// invalid.
		boolean keepItems = (b || !b2 || hasQuotedOrInvalidItem(doorData, chartIndex, attr));
		if (keepItems) return items;
		String sxmk = "&sxmk&";
		// Null or empty input, and input whose every item is blank or the marker, both return null
		// rather than an empty array.
		if (items == null || items.length <= 0) return null;
		int count = items.length;
		for (int i = 0, i1 = items.length; i < i1; ++i) {
			// Items equal to the marker string are dropped the same way as blank ones.
			if (!StringUtils.isNotBlank(items[i]) || sxmk.equals(items[i])) {
				--count;
			}
		}
		if (count == 0) return null;
		String[] newItems = new String[count];
		int i = 0;
		int j = 0;
		for (int i1 = items.length; i < i1; ++i) {
			if (StringUtils.isNotBlank(items[i]) && !sxmk.equals(items[i])) {
				newItems[j++] = items[i];
			}
		}
		return newItems;
	}

	private static boolean searchRangeForMatch(DoorData doorData, int sheetIndex, SeriesRefAttr ref,
			int maxEntries, boolean filterHidden, boolean b) {
		SpreadsheetView gridView = ChartAccess.getSheetByName(doorData, ref.getChartName(), sheetIndex);
		if (gridView == null) return false;
		SheetModel2 sheetModel;
		if ((ref.getFlags() & 0x60000) == 0 && ref.getItemIndex() >= 0
				&& (sheetModel = gridView.getSheetByIndex(ref.getItemIndex())) != null) {
			int[] firstRows = ref.getPrimaryIndexes();
			int[] firstCols = ref.getSecondaryIndexes();
			int[] lastRows = ref.getTertiaryIndexes();
			int[] lastCols = ref.getExtraIndexes();
			if (firstRows != null && firstCols != null && lastRows != null && lastCols != null) {
				int span = 0;
				int total = 0;
				int skippedCols = 0;
				int scanned = 0;
				boolean mergedRow = false;
				boolean mergedCol = false;
				// Hidden-line lookups may throw; the flags then stay false and no cell is skipped
				// as hidden.
				try {
					mergedRow = sheetModel.hasHiddenLines(true, -1);
					mergedCol = sheetModel.hasHiddenLines(false, -1);
				} catch (Exception ignored) {
				}
				// a single range is scanned first; the general scan below still runs when nothing was found
				if (firstRows.length == 1) {
					if (b) {
						if (firstCols[0] == lastCols[0]) {
							total = lastRows[0] - firstRows[0] + 1;
							boolean skipCol = filterHidden && mergedCol && sheetModel.isColumnHidden(firstCols[0]);
							if (filterHidden && skipCol) return false;
							// A negative maxEntries means no cap; otherwise the cap is never below
							// the range length, so e.g. total 10 and maxEntries 4 still scans 10
							// cells.
							int limit = (maxEntries < 0) ? total : ((maxEntries < total) ? total : maxEntries);
							for (int r = firstRows[0]; r <= lastRows[0] && scanned < limit; r++) {
								if (filterHidden && mergedRow && sheetModel.isRowHidden(r)) {
									continue;
								}
								if (isTextCell(sheetModel, r, firstCols[0])) {
									return true;
								}
								scanned++;
							}
						} else {
							span = lastRows[0] - firstRows[0] + 1;
							total = lastCols[0] - firstCols[0] + 1;
							int limit = (maxEntries < 0) ? total : ((maxEntries < total) ? total : maxEntries);
							// Rows are walked bottom-up and each row is capped on its own, so a
							// later row can still return true after earlier rows hit the limit.
							for (int r = lastRows[0]; r >= firstRows[0]; r--) {
								boolean skipRow = filterHidden && mergedRow && sheetModel.isRowHidden(r);
								if (filterHidden && skipRow)
									continue;
								int count = 0;
								for (int c = firstCols[0]; c <= lastCols[0] && count < limit; c++) {
									if (filterHidden && mergedCol && sheetModel.isColumnHidden(c))
										continue;
									if (isTextCell(sheetModel, r, c)) {
										return true;
									}
									count++;
								}
								skippedCols++;
							}
						}
					} else if (firstRows[0] == lastRows[0]) {
						total = lastCols[0] - firstCols[0] + 1;
						boolean skipRow = filterHidden && mergedRow && sheetModel.isRowHidden(firstRows[0]);
						if (filterHidden && skipRow) return false;
						int limit = (maxEntries < 0) ? total : ((maxEntries < total) ? total : maxEntries);
						for (int c = firstCols[0]; c <= lastCols[0] && scanned < limit; c++) {
							if (filterHidden && mergedCol && sheetModel.isColumnHidden(c))
								continue;
							if (isTextCell(sheetModel, firstRows[0], c)) {
								return true;
							}
							scanned++;
						}
					} else {
						span = lastCols[0] - firstCols[0] + 1;
						total = lastRows[0] - firstRows[0] + 1;
						int limit = (maxEntries < 0) ? total : ((maxEntries < total) ? total : maxEntries);
						for (int c = lastCols[0]; c >= firstCols[0]; c--) {
							boolean skipCol = filterHidden && mergedCol && sheetModel.isColumnHidden(c);
							if (filterHidden && skipCol)
								continue;
							int count = 0;
							for (int r = firstRows[0]; r <= lastRows[0] && count < limit; r++) {
								if (filterHidden && mergedRow && sheetModel.isRowHidden(r))
									continue;
								if (isTextCell(sheetModel, r, c)) {
									return true;
								}
								count++;
							}
							skippedCols++;
						}
					}
				}
				int partCount = firstRows.length;
				if (b) {
					for (int n2 = 0; n2 < partCount; ++n2) {
						span = Math.max(span, lastRows[n2] - firstRows[n2] + 1);
						total += lastCols[n2] - firstCols[n2] + 1;
					}
					int count = 0;
					int limit = maxEntries < 0 ? total : ((maxEntries < total) ? total : maxEntries);
					for (int n3 = 0; n3 < partCount; ++n3) {
						int lineCount = 0;
						int n4 = lastRows[n3] - firstRows[n3] + 1;
						for (int n6 = n4 - 1; n6 >= 0; --n6) {
							boolean skipRow = filterHidden && mergedRow && sheetModel.isRowHidden(n6 + firstRows[n3]);
							if (filterHidden && skipRow)
								continue;
							int countValid = count;
							for (int c = firstCols[n3]; c <= lastCols[n3] && countValid < limit; c++) {
								if (filterHidden && mergedCol && sheetModel.isColumnHidden(c))
									continue;
								if (isTextCell(sheetModel, n6 + firstRows[n3], c)) {
									return true;
								}
								countValid++;
								// count only grows while the last row of a part is scanned, so it
								// carries the first line's cell count into later parts' starting
								// countValid.
								if (n6 == n4 - 1) {
									count++;
								}
							}
							lineCount++;
						}
					}
				} else {
					for (int m2 = 0; m2 < partCount; ++m2) {
						span = Math.max(span, lastCols[m2] - firstCols[m2] + 1);
						total += lastRows[m2] - firstRows[m2] + 1;
					}
					int count = 0;
					int limit = maxEntries < 0 ? total : ((maxEntries < total) ? total : maxEntries);
					for (int m3 = 0; m3 < partCount; ++m3) {
						int lineCount = 0;
						int n4 = lastCols[m3] - firstCols[m3] + 1;
						for (int i5 = n4 - 1; i5 >= 0; --i5) {
							boolean skipCol = filterHidden && mergedCol && sheetModel.isColumnHidden(i5 + firstCols[m3]);
							if (filterHidden && skipCol)
								continue;
							int countValid = count;
							for (int m5 = firstRows[m3]; m5 <= lastRows[m3] && countValid < limit; m5++) {
								if ((filterHidden && mergedRow) && sheetModel.isRowHidden(m5))
									continue;
								if (isTextCell(sheetModel, m5, i5 + firstCols[m3])) {
									return true;
								}
								countValid++;
								if (i5 == n4 - 1) {
									count++;
								}
							}
							lineCount++;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean checkReferenceMatch(DoorData doorData, int chartIndex, int attrIndex, int maxEntries) {
		AdjustAttr attr = ChartUtil.getLabelItem(doorData, chartIndex, attrIndex);
		if (attr == null) return false;
		boolean b = ChartUtil.isLegacyFormat(doorData, chartIndex);
		boolean b2 = (CommonKit.read(doorData, chartIndex, 196608, -197) & 1) == 1;
		int seriesType = DoorsUtil.getValue(attr.getOrder(), 16240);
		// Series types with bit 1 clear, and only these when the type is set, are judged from
		// their cached items, not from sheet cells.
		if (seriesType != Integer.MAX_VALUE && (seriesType >> 1 & 1) == 0) {
			return hasQuotedOrInvalidItem(doorData, chartIndex, attr);
		}
		int serieslabelrefindex = CommonKit.read(doorData, chartIndex, 196608, 16210);
		int seriesValuesRefIndex = DoorsUtil.getValue(attr.getOrder(), 16237);
		int chart_num = CommonKit.read(doorData, chartIndex, 196608, 16697);
		// A missing label block or unset values index means there is nothing to check against.
		if (serieslabelrefindex == -1 || seriesValuesRefIndex == Integer.MAX_VALUE)
			return false;

		Object[] row = doorData.getRow(serieslabelrefindex);
		if (row == null || seriesValuesRefIndex < 0 || seriesValuesRefIndex >= row.length || row[seriesValuesRefIndex] == null) {
			return false;
		}
		SeriesRefAttr labelRef = (SeriesRefAttr) row[seriesValuesRefIndex];
		if (isSheetMissing(doorData, chart_num, labelRef) || isCellMissing(doorData, chart_num, labelRef))
			return hasQuotedOrInvalidItem(doorData, chartIndex, attr);

		String sheetName = labelRef.getChartName();
		String contentSample = CommonKit.getAttrString(doorData, chartIndex, 196608, 16698);
		Document2 chartDoc = resolveChartEditor(doorData, sheetName, chartIndex, contentSample);
		// The error-source sample forces the item check; otherwise cells are searched when the
		// chart document resolves or flag 65536 is clear on the reference.
		if (!"#YoZoErrorSource".equals(contentSample) && (chartDoc != null || (labelRef.getFlags() & 65536) != 65536)) {
			return searchCellsForMatch(doorData, chart_num, 0, (SeriesRefAttr) row[seriesValuesRefIndex],
					maxEntries, b2, b);
		}
		return hasQuotedOrInvalidItem(doorData, chartIndex, attr);
	}

	public static boolean searchCellsForMatch(DoorData doorData, int chartIndex, int headerMode, SeriesRefAttr ref,
			int maxEntries, boolean filterHidden, boolean legacyFormat) {
		boolean valueArrayMode = (headerMode == 0);
		SpreadsheetView gridView = ChartAccess.getSheetByName(doorData, ref.getChartName(), chartIndex);
		// gridView is dereferenced without a null check here, unlike the other lookups in this
		// class.
		SheetModel2 sheetModel = gridView.getSheetByIndex(ref.getItemIndex());
		if ((ref.getFlags() & 0x60000) == 0 && ref.getItemIndex() >= 0 && sheetModel != null) {
			int[] firstRows = ref.getPrimaryIndexes();
			int[] firstCols = ref.getSecondaryIndexes();
			int[] lastRows = ref.getTertiaryIndexes();
			int[] lastCols = ref.getExtraIndexes();
			if (firstRows != null && firstCols != null && lastRows != null && lastCols != null) {
				int i = 0;
				int size = 0;
				for (int partCount = firstRows.length, i2 = 0; i2 < partCount; ++i2) {
					// In value-array mode any part spanning more than one row and one column is
					// rejected outright.
					if (valueArrayMode) {
						if (lastRows[i2] > firstRows[i2]) {
							if (lastCols[i2] > firstCols[i2]) {
								return false;
							}
						}
					}
					size += (lastRows[i2] - firstRows[i2] + 1) * (lastCols[i2] - firstCols[i2] + 1);
				}
				int limit = size;
				// The hard cap wins over maxEntries: size 50000 in legacy format scans at most
				// 4000 cells even if maxEntries is larger.
				int actualLimit = legacyFormat ? 4000 : 32000;
				if (size > actualLimit) {
					limit = actualLimit;
				} else if (maxEntries >= 0) {
					limit = ((size > maxEntries) ? maxEntries : size);
				}
				boolean shouldSkipMergedRows = false;
				boolean shouldSkipMergedCols = false;
				try {
					shouldSkipMergedRows = sheetModel.hasHiddenLines(true, -1);
					shouldSkipMergedCols = sheetModel.hasHiddenLines(false, -1);
				} catch (Exception ignored) {
				}
				for (int n = 0; n < firstRows.length; ++n) {
					// A part whose start and end rows match is walked across its columns; any
					// other part is walked down its first column only.
					final boolean isRowMajorPart = (firstRows[n] == lastRows[n]);
					int minIndex;
					int maxIndex;
					int index;
					boolean skipped;
					if (isRowMajorPart) {
						minIndex = firstRows[n];
						maxIndex = firstCols[n];
						index = lastCols[n];
						skipped = filterHidden && shouldSkipMergedRows && sheetModel.isRowHidden(minIndex);
					} else {
						minIndex = firstCols[n];
						maxIndex = firstRows[n];
						index = lastRows[n];
						skipped = filterHidden && shouldSkipMergedCols && sheetModel.isColumnHidden(minIndex);
					}
					for (int j = maxIndex; j <= index; ++j) {
						if (i >= limit) {
							// Setting n past the end makes the outer loop stop too, so the limit
							// applies across all parts, not per part.
							n = firstRows.length;
							break;
						}
						if (isRowMajorPart) {
							// A hidden row on a row-major part skips every cell in it; otherwise
							// each column is checked for being hidden.
							boolean skipCol = filterHidden && (skipped || (shouldSkipMergedCols && sheetModel.isColumnHidden(j)));
							if (skipCol)
								continue;

							if (isTextCell(sheetModel, minIndex, j)) {
								return true;
							}
						} else {
							boolean skipRow = filterHidden && (skipped || (shouldSkipMergedRows && sheetModel.isRowHidden(j)));
							if (skipRow)
								continue;

							if (isTextCell(sheetModel, j, minIndex)) {
								return true;
							}
						}
					}
				}
			}
		} else {
			if (valueArrayMode) {
				return false;
			}
		}
		return false;
	}

	public static boolean isReferenceValid(DoorData doorData, int chartIndex, boolean b, boolean b2, int n, boolean b3, boolean b4) {
		int val1 = CommonKit.findGroupIndex(doorData, chartIndex, 720896);
		if (val1 == -1)
			return false;

		int[] chartIndices = ChartUtil.getItemIdsFiltered(doorData, chartIndex, b2);
		if (chartIndices == null || chartIndices.length == 0)
			return false;

		AdjustAttr adjustAttr;
		if (n < 0) {
			adjustAttr = ChartUtil.getLabelItem(doorData, chartIndex, chartIndices[0]);
		} else {
			// When b3 is false the series index is taken from the upper 16 bits of n, e.g. n =
			// 0x00030002 gives 3.
			int seriesIndex = (b3 ? n : (n >> 16 & 0xFFFF));
			int seriesRefIndex = ChartUtil.getSeriesEntry(doorData, chartIndex, seriesIndex).getIndex();
			adjustAttr = ChartUtil.getLabelItem(doorData, chartIndex, seriesRefIndex);
		}

		if (adjustAttr == null)
			return false;

		// Only chart types supporting the selected property (3 for b4, 2 for b, else 1) are
		// checked; any other type counts as valid.
		boolean chartTypeHasProperty = CommonKit.matchesType(ChartHelper.getChartType(adjustAttr), b4 ? 3 : (b ? 2 : 1));
		if (chartTypeHasProperty) {
			SeriesRefAttr seriesRefAttr;
			if (b4) {
				seriesRefAttr = ChartHelper.getRefAttr(adjustAttr, 16239, doorData, chartIndex);
			} else if (b) {
				seriesRefAttr = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, chartIndex);
			} else {
				seriesRefAttr = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, chartIndex);
			}

			if (seriesRefAttr != null) {
				// A reference with error flags, no sheet name or sheet index 0 or below is
				// accepted without resolving its sheet.
				if ((seriesRefAttr.getFlags() & 0x60000) == 0 && seriesRefAttr.getChartName() != null
						&& seriesRefAttr.getItemIndex() > 0) {
					String sheetName = seriesRefAttr.getChartName();
					Document2 chartDoc = resolveChartEditor(doorData, sheetName, chartIndex, null);
					return chartDoc != null;
				}
			}
		}

		return true;
	}

	public static String getRangeText(DoorData doorData, int chartIndex, SeriesRefAttr ref) {
		SpreadsheetView gridView = ChartAccess.getSheetByName(doorData, ref.getChartName(), chartIndex);
		if (gridView == null) {
			return "";
		}
		SheetModel2 sheetModel;
		if ((ref.getFlags() & 0x60000) != 0 || ref.getItemIndex() < 0
				|| (sheetModel = gridView.getSheetByIndex(ref.getItemIndex())) == null) {
			// Error-flagged references, a negative sheet index and a missing sheet all render as
			// the sheet error text.
			return "#REF!";
		}
		// The buffer is shared and cleared here, so the returned string must be taken before the
		// buffer is used again.
		StringBuffer bf = ChartColors.sharedBuffer;
		bf.setLength(0);
		int[] firstRows = ref.getPrimaryIndexes();
		int[] firstCols = ref.getSecondaryIndexes();
		int[] lastRows = ref.getTertiaryIndexes();
		int[] lastCols = ref.getExtraIndexes();
		for (int i = 0, n = firstRows.length; i < n; ++i) {
			int xRowStart = firstRows[i];
			int xColStart = firstCols[i];
			int xRowEnd = lastRows[i];
			int xColEnd = lastCols[i];
			boolean previousMerged = isInMergedRegion(sheetModel, xRowStart, xColStart);
			String cellText;
			if (xColStart == xColEnd) {
				boolean downRange = previousMerged && xRowStart != xRowEnd;
				for (int j = xRowStart; j <= xRowEnd; ++j) {
					// Only the first cell of a range that starts in a merged region reads the
					// merged region's text.
					cellText = ((downRange && j == xRowStart && isInMergedRegion(sheetModel, j, xColStart))
							? getMergedRegionText(sheetModel, j, xColStart)
							: getCellText(sheetModel, j, xColStart));
					// Empty cells in a column add nothing, so no double spaces appear; the last
					// cell gets no trailing space.
					if (cellText.length() > 0) {
						bf.append(cellText);
						if (j < xRowEnd) {
							bf.append(" ");
						}
					}
				}
			} else {
				boolean rightRange = previousMerged && xColStart != xColEnd;
				for (int j = xColStart; j <= xColEnd; ++j) {
					cellText = ((rightRange && j == xColStart && isInMergedRegion(sheetModel, xRowStart, j))
							? getMergedRegionText(sheetModel, xRowStart, j)
							: getCellText(sheetModel, xRowStart, j));
					// In a row, text is appended even when empty but the separator follows only
					// non-empty cells before the end.
					bf.append(cellText);
					if (cellText.length() > 0 && j < xColEnd) {
						bf.append(" ");
					}
				}
			}
		}
		return bf.toString();
	}

	public static boolean updateReferences(AppContext2 appContext, DoorData doorData, int sheetIndex,
			Object[] array, CellRange[] array2, CellRange[] range, String s, int n) {
		boolean b = false;
		if (array == null || doorData == null) {
			return false;
		}
		for (int i = 0; i < array.length; ++i) {
			AdjustAttr adjustAttr = (AdjustAttr) array[i];
			SeriesRefAttr ref = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, sheetIndex);
			if (ref != null) {
				// For "N" the end row of range[0] is grown by one each time a category reference
				// is found, so several series widen it several times.
				if ("N".equals(s)) {
					range[0].setEndRow(range[0].getEndRow() + 1);
				}
				// Every reference is adjusted even after one succeeded; b only records whether any
				// adjustment happened.
				boolean m5 = adjustSpans(ref, array2[0], range[0], s, n, true);
				if (m5 && !b) {
					b = true;
				}
			}
			ref = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, sheetIndex);
			if (ref != null &&
					adjustSpans(ref, array2[0], range[0], s, n, false) && !b) {
						b = true;
					}
			ref = ChartHelper.getRefAttr(adjustAttr, 16239, doorData, sheetIndex);
			if (ref != null &&
					adjustSpans(ref, array2[0], range[0], s, n, false) && !b) {
						b = true;
					}
			ref = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, sheetIndex);
			if (ref != null &&
					adjustSpans(ref, array2[0], range[0], s, n, false) && !b) {
						b = true;
					}
		}
		return b;
	}

    /**
     * Extends the existing series in selectedWidths by the growth of the filter range. With toV2
     * the range grows by columns, otherwise by rows. The first parsed range of the chart formula
     * must match the content or inner range once the growth is added, or nothing is touched.
     */
    public static boolean resizeBorders(AppContext2 context,
                                         DoorData doorData, int index,
                                         CellRange[] saved,
                                         CellRange[] selectedRanges,
                                         Object[] selectedWidths, boolean toV2,
                                         AutoFilter autoFilter, ChartEditTask task) {
        // autoFilter itself is dereferenced here, so a null autoFilter throws instead of returning
        // false.
        if (selectedWidths == null || doorData == null || autoFilter.getSavedRange() == null) {
            return false;
        }
        // Element 0 supplies the reference series that the shape checks below are based on. An
        // empty array throws here.
        AdjustAttr adjustAttr = (AdjustAttr) selectedWidths[0];

        SeriesRefAttr values = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, index);
        SeriesRefAttr x = ChartHelper.getRefAttr(adjustAttr,
                16237, doorData, index);
        // The result of this lookup is discarded, so only the call itself matters here.
        ChartHelper.getRefAttr(adjustAttr,
                16236, doorData, index);
        if (values == null) {
            return false;
        }
        Boolean changed = false;
        // A formula that already ends in a broken-reference marker is left alone instead of being
        // re-anchored.
        if (ChartHelper.getFormula().endsWith("#REF!")) {
            return false;
        }

        CellRange[] ranges = autoFilter.getView().parseRanges(ChartHelper.getFormula());
        if (ranges != null && ranges.length > 0) {
            CellRange contentRange = autoFilter.getContentRange();
            CellRange innerRange = autoFilter.getInnerRange();
            int type = 0;
            int border = CommonKit.read(doorData, index, 196608,
                    16209);
            // the high 16 bits of the attribute hold the chart kind
            boolean widget = (border >> 16) == 8;



            // Column growth: addend is how many columns the end moved. For example, a saved end
            // column of 5 and a current end column of 7 give an addend of 2.
            if (toV2) {
                int addend = autoFilter.getRange().getEndCol() - autoFilter.getSavedRange().getEndCol();
                // The chart counts as covering the table only if its first range, widened by
                // addend, lands exactly on the content range or on the inner range.
                if ((ranges[0].startRow == contentRange.getStartRow() && ranges[0].startColumn == contentRange.getStartCol()
                        && ranges[0].endRow == contentRange.getEndRow()
                        && ranges[0].endColumn + addend == contentRange.getEndCol()) ||
                        (ranges[0].startRow == innerRange.getStartRow() && ranges[0].startColumn == innerRange.getStartCol()
                                && ranges[0].endRow == innerRange.getEndRow()
                                && ranges[0].endColumn + addend == innerRange.getEndCol())) {
                    CellRange inRange = innerRange;
                    // A zero or negative addend changes nothing and returns false through the
                    // unchanged flag.
                    if (addend > 0) {

                        for (int j = 0; j < selectedWidths.length; j++) {
                            AdjustAttr adjust = (AdjustAttr) selectedWidths[j];
                            SeriesRefAttr vRef = ChartHelper.getRefAttr(adjust, 16238, doorData, index);
                            SeriesRefAttr vextRef = ChartHelper.getRefAttr(adjust, 16239, doorData, index);
                            int temFlag = ChartHelper.getFlags(adjust);
                            // With a title row, the category reference becomes the inner range's
                            // first row, spanning every inner column.
                            if (autoFilter.isTitleRow()) {
                                SeriesRefAttr tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getBinder().getSheetId(),
                                        doorData.duplicate().size(),
                                        inRange.getStartRow(),
                                        inRange.getStartCol(),
                                        inRange.getStartRow(),
                                        inRange.getEndCol(), false);
                                ChartHelper.setRefAttr(adjust, 16237, doorData, index, tempadd);
                                temFlag = CommonKit.setBit(temFlag, true, 1);
                            }
                            // The value reference keeps its first three indexes, and only its last
                            // index is pushed out by addend. The extension then follows the same
                            // rule as the column end.
                            SeriesRefAttr tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    vRef.getPrimaryIndexes()[0],
                                    vRef.getSecondaryIndexes()[0],
                                    vRef.getTertiaryIndexes()[0],
                                    vRef.getExtraIndexes()[0] + addend, false);
                            ChartHelper.setRefAttr(adjust, 16238, doorData, index, tempadd);
                            int flag = CommonKit.setBit(temFlag, true, 2);
                            // For the widget kind, the secondary value reference (16239) is
                            // stretched alongside the main one and flag bit 3 is set.
                            if (widget && vextRef != null) {
                                tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getBinder().getSheetId(),
                                        doorData.duplicate().size(),
                                        vextRef.getPrimaryIndexes()[0],
                                        vextRef.getSecondaryIndexes()[0],
                                        vextRef.getTertiaryIndexes()[0],
                                        vextRef.getExtraIndexes()[0] + addend, false);

                                ChartHelper.setRefAttr(adjust, 16239, doorData, index, tempadd);
                                flag = CommonKit.setBit(flag, true, 3);
                            }
                            // Bits 1 to 3 are set only on the parts written above. Bits that were
                            // already set stay set.
                            ChartHelper.setFlags(adjust, flag);
                            changed = true;
                        }
                    }
                }else {return false;}
            } else {
                // Row growth: addend is how many rows the end moved. Only the start row and the
                // end row, plus addend, are compared here, so the columns may differ.
                int addend = autoFilter.getRange().getEndRow() - autoFilter.getSavedRange().getEndRow();
                if((ranges[0].startRow ==contentRange.getStartRow() && ranges[0].endRow + addend ==contentRange.getEndRow())
                        || (ranges[0].startRow ==innerRange.getStartRow() && ranges[0].endRow + addend ==innerRange.getEndRow())){
                    CellRange inRange;
                    // When the columns match the content range, the inner range is used and type
                    // becomes 1, which turns on the title rewrite below. Otherwise a block is
                    // built from the chart's columns, ending at the inner end row.
                    if (ranges[0].startColumn == contentRange.getStartCol()
                            && ranges[0].endColumn == contentRange.getEndCol()) {
                        inRange = innerRange;
                        type = 1;
                    } else {
                        inRange = new CellRange(ranges[0].startRow,
                                ranges[0].startColumn,
                                innerRange.getEndRow(),
                                ranges[0].endColumn);
                    }

                    if (addend > 0) {

                        for (int j = 0; j < selectedWidths.length; j++) {
                            AdjustAttr adjust = (AdjustAttr) selectedWidths[j];
                            SeriesRefAttr vRef = ChartHelper.getRefAttr(adjust, 16238, doorData, index);
                            SeriesRefAttr vextRef = ChartHelper.getRefAttr(adjust, 16239, doorData, index);
                            int temFlag = ChartHelper.getFlags(adjust);
                            // The category reference is taken from element 0, not from each
                            // series, and its third index is pushed down by addend.
                            if (x != null) {
                                SeriesRefAttr tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getBinder().getSheetId(),
                                        doorData.duplicate().size(),
                                        x.getPrimaryIndexes()[0],
                                        x.getSecondaryIndexes()[0],
                                        x.getTertiaryIndexes()[0] + addend,
                                        x.getExtraIndexes()[0], false);
                                ChartHelper.setRefAttr(adjust,
                                        16237,
                                        doorData, index, tempadd);
                                temFlag = CommonKit.setBit(temFlag, true, 1);
                            }
                            // Titles are rebuilt only when the full content width was matched
                            // (type != 0). Each title sits on the inner start row over that
                            // series' own value columns.
                            if (type != 0 && autoFilter.isTitleRow()) {
                                SeriesRefAttr tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getBinder().getSheetId(),
                                        doorData.duplicate().size(),
                                        inRange.getStartRow(),
                                        vRef.getSecondaryIndexes()[0],
                                        inRange.getStartRow(),
                                        vRef.getExtraIndexes()[0], false);
                                ChartHelper.setRefAttr(adjust,
                                        16236,
                                        doorData, index, tempadd);
                                temFlag = CommonKit.setBit(temFlag, true, 0);
                            }
                            // The value reference grows downward: its third index, the end row,
                            // moves by addend.
                            SeriesRefAttr tempaddval = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    vRef.getPrimaryIndexes()[0],
                                    vRef.getSecondaryIndexes()[0],
                                    vRef.getTertiaryIndexes()[0] + addend,
                                    vRef.getExtraIndexes()[0], false);
                            ChartHelper.setRefAttr(adjust,
                                    16238,
                                    doorData, index, tempaddval);
                            int flag = CommonKit.setBit(temFlag, true, 2);

                            if (widget && vextRef != null) {
                                SeriesRefAttr tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getBinder().getSheetId(),
                                        doorData.duplicate().size(),
                                        vextRef.getPrimaryIndexes()[0],
                                        vextRef.getSecondaryIndexes()[0],
                                        vextRef.getTertiaryIndexes()[0] + addend,
                                        vextRef.getExtraIndexes()[0], false);

                                ChartHelper.setRefAttr(adjust, 16239, doorData, index, tempadd);
                                flag = CommonKit.setBit(flag, true, 3);
                            }
                            ChartHelper.setFlags(adjust, flag);
                            changed = true;
                        }
                    }
                }else {
                    return false;
                }
            }
            // Reached only when the shape matched. The result is true only if addend > 0 and at
            // least one series was processed.
            return changed;
        }else {
            return false;
        }
    }

    /**
     * Clears the border at the matching span for every series whose value reference is in mode 1.
     */
    public static boolean clearBorders(AppContext2 context, DoorData doorData,
                                        int index,
                                        Object[] oldAttrs) {
        if (oldAttrs == null || doorData == null) {
            return false;
        }
        boolean changed = false;
        AdjustAttr adjustAttr;
        SeriesRefAttr vRef;
        SeriesRefAttr vextRef;
        SeriesRefAttr extraRef = null;
        // spans is read by the same position as oldAttrs, so it must have at least oldAttrs.length
        // entries.
        int spans[] = ChartUtil.getSpanIndexes(doorData, index);
        int[] border = new int[oldAttrs.length];
        for (int i = 0; i < oldAttrs.length; i++) {
            adjustAttr = (AdjustAttr) oldAttrs[i];
            // A series with no value reference would throw here. Every entry is assumed to have
            // one.
            vRef = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, index);
            if (vRef.getMode() == 1) {
                border[i] = 1;
            } else {
                border[i] = 0;
            }
        }
        // All modes are collected before any clearing, so the clearing cannot affect the mode
        // checks.
        for (int k = 0; k < border.length; k++) {
            if (border[k] == 1) {
                ChartHelper.clearBorder(doorData, index, spans[k]);

                changed = true;
            }
        }
        return changed;
    }

    /**
     * Adds new series when the filter range grows and the chart formula has exactly two ranges.
     * The range's start and end are compared with the saved range to work out the orientation.
     */
    public static boolean addBorderLines(AppContext2 context, DoorData doorData,
                                          int index,
                                          Object[] selectedWidths, boolean addV2,
                                          AutoFilter autoFilter,
                                          ChartEditTask task) {
        if (selectedWidths == null || doorData == null) {
            return false;
        }
        boolean changed = false;
        int seriesno = 0;
        int orientation = -1; //0:add column(vertical),1:add row(horizontal)
        AdjustAttr adjustAttr = (AdjustAttr) selectedWidths[0];
        SeriesRefAttr cref = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, index);
        // Only the presence of these references on element 0 is used below. That presence decides
        // whether category, title or value parts are given to new series.
        SeriesRefAttr lref = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, index);

        if (ChartHelper.getFormula().endsWith("#REF!")) {
            return false;
        }
        CellRange[] ranges = autoFilter.getView().parseRanges(ChartHelper.getFormula());
        // This local is never read later.
        CellRange savedRange = (CellRange) autoFilter.getView().getSelectedRanges().get(0);
        int offset = 0;
        // If the rows are unchanged, the growth is in width: offset is the change in column span
        // and the orientation is 0. For example, span 4 growing to span 6 gives an offset of 2. If
        // the columns are unchanged instead, the same is done with rows. If neither holds,
        // orientation stays -1 and offset stays 0, so nothing is added.
        if (autoFilter.getSavedRange().getStartRow() == autoFilter.getRange().getStartRow() &&
                autoFilter.getSavedRange().getEndRow() == autoFilter.getRange().getEndRow()) {
            offset = autoFilter.getRange().getEndCol() - autoFilter.getRange().getStartCol() -
                    (autoFilter.getSavedRange().getEndCol() - autoFilter.getSavedRange().getStartCol());
            orientation = 0;
        } else if (autoFilter.getSavedRange().getStartCol() == autoFilter.getRange().getStartCol() &&
                autoFilter.getSavedRange().getEndCol() == autoFilter.getRange().getEndCol()) {
            offset = autoFilter.getRange().getEndRow() - autoFilter.getRange().getStartRow() -
                    (autoFilter.getSavedRange().getEndRow() - autoFilter.getSavedRange().getStartRow());
            orientation = 1;
        }
        boolean bSingle = false;
        if (addV2) {
            if (offset > 0) {
                int start = 0;
                // Both shape checks need a row-wise change and two ranges spanning from the
                // range's start row to its end row. The first accepts a single-row header, and the
                // second accepts a header covering exactly the range's columns.
                if (orientation != 0 && ranges.length == 2 && ranges[0].startRow == ranges[0].endRow && ranges[0].startRow ==
                        autoFilter.getRange().getStartRow() &&
                        ranges[1].endRow == autoFilter.getRange().getEndRow()) {
                    bSingle = true;
                    // One series per row of the range. The loop below starts at j = 1, which skips
                    // the header row at start.
                    seriesno = autoFilter.getRange().getEndRow() - autoFilter.getRange().getStartRow() + 1;
                    start = autoFilter.getRange().getStartRow();
                }
                if (orientation != 0 && ranges.length == 2 &&
                        ranges[0].startColumn == autoFilter.getRange().getStartCol() &&
                        ranges[0].endColumn == autoFilter.getRange().getEndCol() &&
                        ranges[0].startRow == autoFilter.getRange().getStartRow() &&
                        ranges[1].endRow == autoFilter.getRange().getEndRow()) {
                    bSingle = true;
                    seriesno = autoFilter.getRange().getEndRow() - autoFilter.getRange().getStartRow() + 1;
                    start = autoFilter.getRange().getStartRow();
                }

                if (bSingle) {
                    // Attributes 16210 and 16208 are switched off before the new series are
                    // committed.
                    ChartUtil.applyTypedAction(doorData, index, 196608,
                            -1, -1, 16210, false);
                    ChartUtil.applyTypedAction(doorData, index, 196608,
                            -1, -1, 16208, false);

                    for (int j = 1; j < seriesno; j++) {
                        AdjustAttr adjust = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjust);
                        if (cref != null) {
                            // Every new series shares the header row as its category when the
                            // first series had a category.
                            SeriesRefAttr tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    start,
                                    ranges[0].startColumn,
                                    start,
                                    ranges[0].endColumn, false);
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, tempadd);
                            flag = CommonKit.setBit(flag, true, 1);
                        }
                        // Note the condition: row values are written only when the first series
                        // had no title reference. Bit 2 is set on every series regardless.
                        if (lref == null) {
                            SeriesRefAttr tempaddval = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    start + j,
                                    ranges[0].startColumn,
                                    start + j,
                                    ranges[0].endColumn, false);
                            ChartHelper.setRefAttr(adjust,
                                    16238,
                                    doorData, index, tempaddval);
                        }
                        flag = CommonKit.setBit(flag, true, 2);
                        ChartHelper.setFlags(adjust, flag);
                        ChartUtil.rebuildGroups(doorData, index, adjust, true);
                        changed = true;
                    }
                }
            }
        } else {
            if (offset > 0) {
                int start = 0;
                // Column-wise: the two ranges must span the range's full rows, from its start
                // column to its end column. There is one series per column, starting at the first
                // column.
                if (orientation == 0 && ranges.length == 2 &&
                        ranges[0].startRow ==
                                autoFilter.getRange().getStartRow() &&
                        ranges[0].endRow == autoFilter.getRange().getEndRow() &&
                        ranges[0].startColumn == autoFilter.getRange().getStartCol() &&
                        ranges[1].endColumn == autoFilter.getRange().getEndCol()) {
                    bSingle = true;
                    seriesno = autoFilter.getRange().getEndCol() - autoFilter.getRange().getStartCol() + 1;
                    start = autoFilter.getRange().getStartCol();
                }
                // Row-wise change: one series per column of the first range, starting at its first
                // column.
                if (orientation != 0 && ranges.length == 2 &&
                        ranges[0].startRow == autoFilter.getRange().getStartRow() &&
                        ranges[1].endRow == autoFilter.getRange().getEndRow()) {
                    bSingle = true;
                    seriesno = ranges[0].endColumn - ranges[0].startColumn + 1;
                    start = ranges[0].startColumn;
                }
                if (bSingle) {
                    ChartUtil.applyTypedAction(doorData, index, 196608,
                            -1, -1, 16210, false);
                    ChartUtil.applyTypedAction(doorData, index, 196608,
                            -1, -1, 16208, false);

                    for (int j = 0; j < seriesno; j++) {
                        AdjustAttr adjust = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjust);
                        if (cref != null) {
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, cref);
                            flag = CommonKit.setBit(flag, true, 1);
                        }
                        // With a title, each series takes its column's cell on the range's first
                        // row as the title, and the rows below it down to the range end as values.
                        // Without a title, no value reference is written here.
                        if (lref != null) {
                            SeriesRefAttr tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    autoFilter.getRange().getStartRow(),
                                    start + j,
                                    autoFilter.getRange().getStartRow(),
                                    start + j, false);
                            ChartHelper.setRefAttr(adjust,
                                    16236,
                                    doorData, index, tempadd);
                            flag = CommonKit.setBit(flag, true, 0);

                            SeriesRefAttr tempaddval = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    autoFilter.getRange().getStartRow() + 1,
                                    start + j,
                                    autoFilter.getRange().getEndRow(),
                                    start + j, false);
                            ChartHelper.setRefAttr(adjust,
                                    16238,
                                    doorData, index, tempaddval);
                        }
                        flag = CommonKit.setBit(flag, true, 2);
                        ChartHelper.setFlags(adjust, flag);
                        ChartUtil.rebuildGroups(doorData, index, adjust, true);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Adds series for the rows (toV2) or columns (otherwise) that the filter range gained, and
     * re-anchors the existing series. It uses task's result text, not ChartHelper's formula. It
     * refreshes borders and returns true whenever the shape matches, even if nothing was added.
     */
    public static boolean moveBorders(AppContext2 context, DoorData doorData,
                                       int index,
                                       CellRange[] saved,
                                       CellRange[] selectedRanges,
                                       Object[] selectedWidths, boolean toV2,
                                       AutoFilter autoFilter,
                                       ChartEditTask task) {
        if (selectedWidths == null || doorData == null || autoFilter.getSavedRange() == null) {
            return false;
        }
        AdjustAttr adjustAttr = (AdjustAttr) selectedWidths[0];

        SeriesRefAttr catref = ChartHelper.getRefAttr(adjustAttr,
                16237, doorData, index);
        SeriesRefAttr valref = ChartHelper.getRefAttr(adjustAttr,
                16238, doorData, index);
        SeriesRefAttr titleref = ChartHelper.getRefAttr(adjustAttr,
                16236, doorData, index);
        if (valref == null) {
            return false;
        }

        if (task.getResultText().endsWith("#REF!")) {
            return false;
        }
        CellRange[] ranges = autoFilter.getView().parseRanges(task.getResultText());

        if (ranges != null && ranges.length > 0) {


            int type = 0;
            int l_widget = CommonKit.read(doorData, index, 196608,
                    16209);
            // the high 16 bits of the attribute hold the chart kind
            boolean widget = (l_widget >> 16) == 8;


            if (toV2) {
                int addend = autoFilter.getRange().getEndRow() - autoFilter.getSavedRange().getEndRow();
                SeriesRefAttr tempadd;
                CellRange inRange;
                CellRange contentRange = autoFilter.getContentRange();
                CellRange innerRange = autoFilter.getInnerRange();

                // The first range, with its end row extended by addend, must equal the content
                // range or the inner range exactly.
                if ((ranges[0].startRow ==contentRange.getStartRow() && ranges[0].startColumn ==contentRange.getStartCol()
                        && ranges[0].endRow + addend ==contentRange.getEndRow() && ranges[0].endColumn ==contentRange.getEndCol())
                        || (ranges[0].startRow ==innerRange.getStartRow() && ranges[0].startColumn ==innerRange.getStartCol()
                        && ranges[0].endRow + addend ==innerRange.getEndRow() && ranges[0].endColumn ==innerRange.getEndCol())) {

                    inRange = autoFilter.getInnerRange();

                    // Existing series keep their title. Unless the chart is the widget kind, they
                    // get a header-row category that begins right after the title's last column
                    // when there is a title.
                    for (int i = 0; i < selectedWidths.length; i++) {
                        AdjustAttr adjust = (AdjustAttr) selectedWidths[i];
                        int temFlag = ChartHelper.getFlags(adjust);
                        if (titleref != null) {
                            ChartHelper.setRefAttr(adjust,
                                    16236,
                                    doorData, index, titleref);
                            temFlag = CommonKit.setBit(temFlag, true, 0);
                        }
                        if (autoFilter.isTitleRow() && !widget) {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow(),
                                    titleref == null ? inRange.getStartCol() : titleref.getExtraIndexes()[0] + 1,
                                    inRange.getStartRow(),
                                    inRange.getEndCol(), false);
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, tempadd);
                            temFlag = CommonKit.setBit(temFlag, true, 1);
                        }
                        ChartHelper.setFlags(adjust, temFlag);
                    }

                    // The widget kind pairs rows, so each new series takes two rows. Rounding up
                    // means 3 added rows give 2 series: 3/2 + 3%2 = 2.
                    int delta = 0;
                    if (widget) {
                        delta = addend / 2 + addend % 2;
                    } else {
                        delta = addend;
                    }
                    for (int i = 0; i < delta; i++) {
                        AdjustAttr adjust = new AdjustAttr();
                        int pos;
                        if (widget) {
                            // New rows are taken from just past the saved end. The widget kind
                            // steps by 2, so with a saved end of 10 the series fall at rows 11 and
                            // 13.
                            pos = autoFilter.getSavedRange().getEndRow() + 1 + 2 * i;
                        } else {
                            pos = autoFilter.getSavedRange().getEndRow() + 1 + i;
                        }

                        int flag = ChartHelper.getFlags(adjust);
                        if (titleref != null) {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    pos,
                                    titleref.getSecondaryIndexes()[0],
                                    pos,
                                    titleref.getExtraIndexes()[0], false);
                            ChartHelper.setRefAttr(adjust,
                                    16236,
                                    doorData, index, tempadd);
                            flag = CommonKit.setBit(flag, true, 0);
                        }
                        tempadd = new SeriesRefAttr(
                                context,
                                doorData.getBinder().getSheetId(),
                                doorData.duplicate().size(),
                                pos,
                                titleref == null ? inRange.getStartCol() : titleref.getExtraIndexes()[0] + 1,
                                pos,
                                inRange.getEndCol(), false);
                        ChartHelper.setRefAttr(adjust,
                                16238,
                                doorData, index, tempadd);
                        flag = CommonKit.setBit(flag, true, 2);

                        // The widget partner row is used only while it stays inside the inner
                        // range. An odd leftover row gets no 16239 reference.
                        int up = pos + 1;
                        if (widget && up <= inRange.getEndRow()) {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    up,
                                    titleref == null ? inRange.getStartCol() : titleref.getExtraIndexes()[0] + 1,
                                    up,
                                    inRange.getEndCol(), false);
                            ChartHelper.setRefAttr(adjust,
                                    16239,
                                    doorData, index, tempadd);
                            flag = CommonKit.setBit(flag, true, 3);
                        }
                        ChartHelper.setFlags(adjust, flag);
                        ChartUtil.rebuildGroups(doorData, index, adjust, true);
                    }

                    // Borders are refreshed only after every new series has been committed.
                    CommonKit.refreshBorders(doorData, index);
                    return true;
                }else {return false;}
            } else {
                // Column growth: the same matching as above, but on the end column.
                int addend = autoFilter.getRange().getEndCol() - autoFilter.getSavedRange().getEndCol();

                SeriesRefAttr tempadd;
                CellRange contentRange = autoFilter.getContentRange();
                CellRange innerRange = autoFilter.getInnerRange();
                if ((ranges[0].startRow ==contentRange.getStartRow() && ranges[0].startColumn ==contentRange.getStartCol()
                        && ranges[0].endRow ==contentRange.getEndRow() && ranges[0].endColumn + addend ==contentRange.getEndCol()) ||
                        (ranges[0].startRow ==innerRange.getStartRow() && ranges[0].startColumn ==innerRange.getStartCol()
                                && ranges[0].endRow ==innerRange.getEndRow() && ranges[0].endColumn + addend ==innerRange.getEndCol())) {
                    CellRange inRange = autoFilter.getInnerRange();
                    for (int i = 0; i < selectedWidths.length; i++) {
                        AdjustAttr adjust = (AdjustAttr) selectedWidths[i];
                        int temFlag = ChartHelper.getFlags(adjust);
                        if (catref != null) {
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, catref);
                            temFlag = CommonKit.setBit(temFlag, true, 1);
                        }
                        if (autoFilter.isTitleRow()) {
                            // The title becomes the header-row cell above the first column of this
                            // series' existing values.
                            tempadd = ChartHelper.getRefAttr(adjust, 16238, doorData, index);
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow(),
                                    tempadd.getSecondaryIndexes()[0],
                                    inRange.getStartRow(),
                                    tempadd.getSecondaryIndexes()[0], false);
                            ChartHelper.setRefAttr(adjust,
                                    16236,
                                    doorData, index, tempadd);
                            temFlag = CommonKit.setBit(temFlag, true, 0);
                        }
                        ChartHelper.setFlags(adjust, temFlag);
                    }
                    int delta = 0;
                    if (widget) {
                        delta = addend / 2 + addend % 2;
                    } else {
                        delta = addend;
                    }
                    for (int i = 0; i < delta; i++) {
                        AdjustAttr adjust = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjust);
                        if (catref != null) {
                            ChartHelper.setRefAttr(adjust,
                                    16237,
                                    doorData, index, catref);
                            flag = CommonKit.setBit(flag, true, 1);
                        }

                        int pos;
                        if (widget) {
                            // New columns are taken from just past the saved end column, with a
                            // step of 2 for the widget kind.
                            pos = autoFilter.getSavedRange().getEndCol() + 1 + 2 * i;
                        } else {
                            pos = autoFilter.getSavedRange().getEndCol() + 1 + i;
                        }
                        // With a title row, the first inner row holds the title and the values
                        // start one row below it. Without one, the values cover the whole inner
                        // height.
                        if (autoFilter.isTitleRow()) {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow(),
                                    pos,
                                    inRange.getStartRow(),
                                    pos, false);
                            ChartHelper.setRefAttr(adjust,
                                    16236, doorData, index, tempadd);
                            flag = CommonKit.setBit(flag, true, 0);
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow() + 1,
                                    pos,
                                    inRange.getEndRow(),
                                    pos, false);
                            ChartHelper.setRefAttr(adjust,
                                    16238, doorData, index, tempadd);
                            flag = CommonKit.setBit(flag, true, 2);

                            int up = pos + 1;
                            // The partner column is added only if it lies within the inner range's
                            // end column.
                            if (widget && (up <= inRange.getEndCol())) {
                                tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getBinder().getSheetId(),
                                        doorData.duplicate().size(),
                                        inRange.getStartRow() + 1,
                                        up,
                                        inRange.getEndRow(),
                                        up, false);
                                ChartHelper.setRefAttr(adjust,
                                        16239, doorData, index, tempadd);
                                flag = CommonKit.setBit(flag, true, 3);
                            }
                        } else {
                            tempadd = new SeriesRefAttr(
                                    context,
                                    doorData.getBinder().getSheetId(),
                                    doorData.duplicate().size(),
                                    inRange.getStartRow(),
                                    pos,
                                    inRange.getEndRow(),
                                    pos, false);
                            ChartHelper.setRefAttr(adjust,
                                    16238, doorData, index, tempadd);
                            flag = CommonKit.setBit(flag, true, 2);
                            int up = pos + 1;
                            if (widget && (up <= inRange.getEndCol())) {
                                tempadd = new SeriesRefAttr(
                                        context,
                                        doorData.getBinder().getSheetId(),
                                        doorData.duplicate().size(),
                                        inRange.getStartRow(),
                                        up,
                                        inRange.getEndRow(),
                                        up, false);
                                ChartHelper.setRefAttr(adjust,
                                        16239, doorData, index, tempadd);
                                flag = CommonKit.setBit(flag, true, 3);
                            }
                        }
                        ChartHelper.setFlags(adjust, flag);
                        ChartUtil.rebuildGroups(doorData, index, adjust, true);
                    }
                    CommonKit.refreshBorders(doorData, index);
                    return true;
                }else {
                    return false;
                }
            }



        }else {
            return false;
        }
    }

    /**
     * Updates the series references after the source range was resized.
     *
     * @param appContext   the appContext
     * @param doorData     the doors interface
     * @param sheet        the sheet index
     * @param adjusts      the series attributes
     * @param seriesInRows true if the series are laid out in rows; otherwise in columns
     * @param history      the state holding the old and new source ranges
     *
     * @return true if any series reference was changed
     */
    public static boolean shiftRanges(AppContext2 appContext, DoorData doorData, int sheet,
            Object[] adjusts, boolean seriesInRows, AutoFilter history) {

        // history must be non-null even when adjusts or doorData is null, because it is read in
        // this condition. adjusts must also be non-empty, since element 0 is read unconditionally.
        if (adjusts != null && doorData != null && history.getSavedRange() != null) {

            // References are read from the first series only and used as the template for every
            // check below.
            AdjustAttr adjustAttr = (AdjustAttr) adjusts[0];
            SeriesRefAttr refZAttr = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, sheet);
            SeriesRefAttr refXAttr = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, sheet);
            SeriesRefAttr refYAttr = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, sheet);

            boolean changed = false;
            int row = 0;
            int col = 0;
            int rowCol = 0;
            // Only the dimension that changed is measured. When the rows match, the column width
            // difference goes to col and rowCol stays 0. When the columns match, the row height
            // difference goes to row and rowCol becomes 1. When neither matches, both stay 0 and
            // rowCol stays 0.
            if (history.getSavedRange().getStartRow() == history.getRange().getStartRow()
                    && history.getSavedRange().getEndRow() == history.getRange().getEndRow()) {
                // Column mode
                col = history.getRange().getEndColumn() - history.getRange().getStartColumn()
                        - (history.getSavedRange().getEndColumn() - history.getSavedRange().getStartColumn());
                rowCol = 0;
            } else if (history.getSavedRange().getStartColumn() == history.getRange().getStartColumn()
                    && history.getSavedRange().getEndColumn() == history.getRange().getEndColumn()) {
                // Rows mode
                row = history.getRange().getEndRow() - history.getRange().getStartRow()
                        - (history.getSavedRange().getEndRow() - history.getSavedRange().getStartRow());
                rowCol = 1;
            }

            CellRange z = history.getContentRange();
            CellRange zIndexed = history.getInnerRange();
            CellRange overlapZ = (CellRange) history.getView().getRanges().get(0);
            int appMode = history.getMode();
            // In modes 1 and 3 the overlap range comes from the inner range and not from the first
            // view range. The appMode != -1 test is already implied by the equality checks.
            if (appMode != -1 && (appMode == 1 || appMode == 3)) {
                overlapZ = zIndexed;
            }

            // the chart type is kept in the high word of the attribute
            boolean isCandle = CommonKit.read(doorData, sheet, 196608, 16209) >> 16 == 8;

            if (seriesInRows) {
                // Row layout with the columns resized. This applies only when z holds exactly one
                // row per existing series and the old reference agrees with z in one of three
                // ways: the start moved by col while the overlap starts at z, the end moved by col
                // while the overlap ends at z, or the column bounds are unchanged.
                if (refYAttr != null && rowCol == 0 && !isCandle && z.getEndRow() - z.getStartRow() + 1 == adjusts.length
                        && (z.getStartColumn() + col == refYAttr.getSecondaryIndexes()[0]
                        && z.getEndColumn() == refYAttr.getExtraIndexes()[0]
                        && overlapZ.getStartColumn() == z.getStartColumn()
                        || z.getStartColumn() == refYAttr.getSecondaryIndexes()[0]
                        && refYAttr.getExtraIndexes()[0] + col == z.getEndColumn()
                        && overlapZ.getEndColumn() == z.getEndColumn()
                        || z.getStartColumn() == refYAttr.getSecondaryIndexes()[0]
                        && z.getEndColumn() == refYAttr.getExtraIndexes()[0])) {
                    // Every existing series is stretched across the new column span of z, and its
                    // own row bounds are kept.
                    for (int i = 0; i < adjusts.length; i++) {
                        AdjustAttr adjustAttr1 = (AdjustAttr) adjusts[i];
                        SeriesRefAttr refAttr = ChartHelper.getRefAttr(adjustAttr1, 16238, doorData, sheet);
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        // With labels present, every series gets the same 16237 reference, which
                        // is the first row of the inner range.
                        if (history.hasHeaderRow()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), zIndexed.getStartRow(),
                                            zIndexed.getStartColumn(), zIndexed.getStartRow(),
                                            zIndexed.getEndColumn(), false));
                            // Each reference that is set also sets its bit in the flags. Without
                            // this, the new reference would be stored but not marked as present.
                            flag = CommonKit.setBit(flag, true, 1);
                        }
                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                        doorData.duplicate().size(), refAttr.getPrimaryIndexes()[0],
                                        z.getStartColumn(), refAttr.getTertiaryIndexes()[0], z.getEndColumn(), false));
                        flag = CommonKit.setBit(flag, true, 2);

                        if (isCandle) {
                            SeriesRefAttr refStartDataAttr =
                                    ChartHelper.getRefAttr(adjustAttr1, 16239, doorData, sheet);
                            if (refStartDataAttr != null) {
                                ChartHelper.setRefAttr(adjustAttr1, 16239, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                                doorData.duplicate().size(), refStartDataAttr.getPrimaryIndexes()[0],
                                                z.getStartColumn(), refStartDataAttr.getTertiaryIndexes()[0],
                                                z.getEndColumn(), false));
                                flag = CommonKit.setBit(flag, true, 3);
                            }
                        }
                        // The accumulated flags are written once, after all references for this
                        // series are set.
                        ChartHelper.setFlags(adjustAttr1, flag);
                    }
                    changed = true;
                }

                // A candle chart in row layout is always rebuilt from z when refYAttr exists, even
                // if the earlier block already changed the series. Two handlers are attached
                // before the new series are generated.
                if (refYAttr != null && isCandle) {
                    BinderImpl.attachHandler(doorData, sheet, 196608, -1, -1, 16210, false);
                    BinderImpl.attachHandler(doorData, sheet, 196608, -1, -1, 16208, false);

                    // two rows make one series
                    int rows = z.getEndRow() - z.getStartRow() + 1;
                    // Rounds up so an odd row count still gets a group of its own; for example 5
                    // rows give 5/2 + 5%2 = 3 groups, and the last group has only one row.
                    int groupCount = rows / 2 + rows % 2;
                    for (int index = 0; index < groupCount; index++) {
                        AdjustAttr adjustAttr1 = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        // The first column of each row pair supplies 16236 only when a 16236
                        // reference existed before. The data then starts one column to the right.
                        if (refXAttr != null) {
                            ChartHelper.setRefAttr(adjustAttr1, 16236, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow() + 2 * index,
                                            z.getStartColumn(), z.getStartRow() + 2 * index, z.getStartColumn(),
                                            false));
                            flag = CommonKit.setBit(flag, true, 0);
                        }
                        if (history.hasHeaderRow()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), zIndexed.getStartRow(),
                                            (refXAttr != null ? z.getStartColumn() + 1 : z.getStartColumn()),
                                            zIndexed.getStartRow(), z.getEndColumn(), false));
                            flag = CommonKit.setBit(flag, true, 1);
                        }
                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                        doorData.duplicate().size(), z.getStartRow() + 2 * index,
                                        (refXAttr != null ? z.getStartColumn() + 1 : z.getStartColumn()),
                                        z.getStartRow() + 2 * index, z.getEndColumn(), false));
                        flag = CommonKit.setBit(flag, true, 2);

                        // The second row of a pair exists only when the row count allows it; in
                        // the last group of an odd row count this check fails and no 16239
                        // reference is written for that group.
                        if ((z.getStartRow() + 2 * index + 1) <= z.getEndRow()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16239, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow() + 2 * index + 1,
                                            z.getStartColumn(), z.getStartRow() + 2 * index + 1, z.getEndColumn(),
                                            false));
                            flag = CommonKit.setBit(flag, true, 3);
                        }
                        ChartHelper.setFlags(adjustAttr1, flag);

                        // true here and false for the single added series below; the flag is
                        // passed through to generalFormatter as given.
                        BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, true);
                    }
                    changed = true;
                }

                // Rows were added in row layout. The new height of z must equal the existing
                // series count plus row, and the old reference must already span all of z's
                // columns.
                if (refYAttr != null && rowCol != 0 && !isCandle
                        && z.getEndRow() - z.getStartRow() + 1 == adjusts.length + row
                        && refYAttr.getSecondaryIndexes()[0] == z.getStartColumn()
                        && refYAttr.getExtraIndexes()[0] == z.getEndColumn()) {
                    // rows were added: one new series for each
                    for (int i = 0; i < row; i++) {
                        AdjustAttr adjustAttr1 = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        // Each new series takes one row of the overlap area, from its top, across
                        // the column span of the old reference.
                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                        doorData.duplicate().size(), overlapZ.getStartRow() + i,
                                        refYAttr.getSecondaryIndexes()[0], overlapZ.getStartRow() + i,
                                        refYAttr.getExtraIndexes()[0], false));
                        ChartHelper.setFlags(adjustAttr1, CommonKit.setBit(flag, true, 2));

                        BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, false);
                    }

                    // Both lists are fetched after the new series exist, so the renumbering below
                    // covers the added series as well.
                    Object[] refZ = BinderImpl.fetchRefs(doorData, sheet, 720896);
                    Object[] notes = BinderImpl.fetchRefs(doorData, sheet, 655360);

                    // tempIndex counts only the series at or before the end of the area. That way
                    // the renumbered series continue right after the ones kept above it.
                    int tempIndex = 0;
                    // notes[i] is assumed to belong to refZ[i]. If notes is shorter than refZ,
                    // this loop throws ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < refZ.length; i++) {
                        AdjustAttr item = (AdjustAttr) refZ[i];
                        CountAttr noteItem = (CountAttr) notes[i];
                        SeriesRefAttr refAttr = ChartHelper.getRefAttr(item, 16238, doorData, sheet);

                        if (history.hasHeaderRow()) {
                            int flag = ChartHelper.getFlags(item);
                            ChartHelper.setRefAttr(item, 16237, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), zIndexed.getStartRow(),
                                            zIndexed.getStartColumn(), zIndexed.getStartRow(),
                                            zIndexed.getEndColumn(), false));
                            ChartHelper.setFlags(item, CommonKit.setBit(flag, true, 1));
                        }

                        // Series above the resized area keep their index but still consume a slot
                        // in tempIndex. Series inside the area are renumbered sequentially after
                        // them. Series below it move down by the number of added rows. For
                        // example, with row = 2, a series at index 5 below the area becomes 7.
                        if (refAttr.getPrimaryIndexes()[0] < overlapZ.getStartRow()) {
                            item.setValue(item.getValue());
                            noteItem.setValue(noteItem.getValue());
                            tempIndex++;
                        }
                        else if (refAttr.getPrimaryIndexes()[0] > overlapZ.getEndRow()) {
                            item.setValue(item.getValue() + row);
                            noteItem.setValue(noteItem.getValue() + row);
                        }
                        else {
                            item.setValue(tempIndex);
                            noteItem.setValue(tempIndex);
                            tempIndex++;
                        }
                    }
                    // notes is released before refZ, in the reverse order of fetching. The
                    // attribute write below reads the CountAttr values after release, so it relies
                    // on notes still being usable at that point.
                    BinderImpl.releaseRefs(notes, 655360);
                    BinderImpl.releaseRefs(refZ, 720896);

                    // Writes each adjusted count back by position i. Because of this, notes must
                    // keep the same order and length as refZ.
                    for (int i = 0; i < notes.length; i++) {
                        CommonKit.setSubValue(doorData, sheet, 655360, i, 16244, ((CountAttr) notes[i]).getValue());
                    }

                    // Returns immediately, skipping any later checks in this branch, because this
                    // case was fully handled here.
                    return true;
                }
            } else {
                // Column layout with the rows resized. The test mirrors the row-layout case: the
                // start moved by row while the overlap starts at z, the end moved by row while the
                // overlap ends at z, or the row bounds are unchanged.
                if (refYAttr != null && rowCol != 0
                        && (z.getStartRow() + row == refYAttr.getPrimaryIndexes()[0]
                        && z.getEndRow() == refYAttr.getTertiaryIndexes()[0]
                        && overlapZ.getStartRow() == z.getStartRow()
                        || z.getStartRow() == refYAttr.getPrimaryIndexes()[0]
                        && refYAttr.getTertiaryIndexes()[0] + row == z.getEndRow()
                        && overlapZ.getEndRow() == z.getEndRow()
                        || z.getStartRow() == refYAttr.getPrimaryIndexes()[0]
                        && z.getEndRow() == refYAttr.getTertiaryIndexes()[0])) {
                    for (int i = 0; i < adjusts.length; i++) {
                        AdjustAttr adjustAttr1 = (AdjustAttr) adjusts[i];
                        SeriesRefAttr refAttr = ChartHelper.getRefAttr(adjustAttr1, 16238, doorData, sheet);
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        if (isCandle) {
                            // When refZAttr exists, the first column of z holds that reference and
                            // not data, so one column is left out of the count.
                            int columns = refZAttr == null
                                    ? z.getEndColumn() - z.getStartColumn() + 1
                                    : z.getEndColumn() - z.getStartColumn();
                            // Same rounding as the row case; for example 7 data columns give 4
                            // groups. When refZAttr exists, its first column is excluded from the
                            // count.
                            int groupCount = columns / 2 + columns % 2;
                            // 16236 is filled from the label row only when no series had one
                            // before and there is one series per column pair.
                            if (history.hasHeaderRow() && refXAttr == null && adjusts.length == groupCount) {
                                ChartHelper.setRefAttr(adjustAttr1, 16236, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                                doorData.duplicate().size(), zIndexed.getStartRow(),
                                                refAttr.getSecondaryIndexes()[0], zIndexed.getStartRow(),
                                                refAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.setBit(flag, true, 0);
                            }
                            // The shared refZAttr keeps its own columns and takes the new row
                            // bounds of z.
                            if (refZAttr != null) {
                                ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                                doorData.duplicate().size(), z.getStartRow(),
                                                refZAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                                refZAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.setBit(flag, true, 1);
                            }
                            // The series data keeps its columns and is stretched over the new row
                            // bounds of z.
                            ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow(),
                                            refAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                            refAttr.getExtraIndexes()[0], false));
                            flag = CommonKit.setBit(flag, true, 2);
                            SeriesRefAttr refStartDataAttr = ChartHelper.getRefAttr(adjustAttr1, 16239, doorData, sheet);
                            if (refStartDataAttr != null) {
                                ChartHelper.setRefAttr(adjustAttr1, 16239, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                                doorData.duplicate().size(), z.getStartRow(),
                                                refStartDataAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                                refStartDataAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.setBit(flag, true, 3);
                            }
                        } else {
                            // Without candles, 16236 is filled only when there is one series per
                            // column of z.
                            if (history.hasHeaderRow() && refXAttr == null
                                    && adjusts.length == z.getEndColumn() - z.getStartColumn() + 1) {
                                ChartHelper.setRefAttr(adjustAttr1, 16236, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                                doorData.duplicate().size(), zIndexed.getStartRow(),
                                                refAttr.getSecondaryIndexes()[0], zIndexed.getStartRow(),
                                                refAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.setBit(flag, true, 0);
                            }
                            if (refZAttr != null) {
                                ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                                doorData.duplicate().size(), z.getStartRow(),
                                                refZAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                                refZAttr.getExtraIndexes()[0], false));
                                flag = CommonKit.setBit(flag, true, 1);
                            }
                            ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow(),
                                            refAttr.getSecondaryIndexes()[0], z.getEndRow(),
                                            refAttr.getExtraIndexes()[0], false));
                            flag = CommonKit.setBit(flag, true, 2);
                        }
                        ChartHelper.setFlags(adjustAttr1, flag);
                    }
                    changed = true;
                }

                // Computed for every column-layout call, including non-candle charts, because
                // dataLength below reads the last series and needs adjusts to be non-empty.
                int columns = refZAttr == null
                        ? z.getEndColumn() - z.getStartColumn() + 1
                        : z.getEndColumn() - z.getStartColumn();
                int groupCount = columns / 2 + columns % 2;
                // Expected column count of the existing candle data. Each series covers two
                // columns, so 3 series with 16239 set on the last one give 3*2 + col. Without
                // 16239 on the last one its second column is missing, giving 3*2 - 1 + col.
                int dataLength = ChartHelper.getRefAttr((AdjustAttr) adjusts[adjusts.length - 1], 16239, doorData,
                        sheet) != null ? adjusts.length * 2 + col : adjusts.length * 2 - 1 + col;

                if (isCandle && refYAttr != null && rowCol == 0
                        && refYAttr.getPrimaryIndexes()[0] == z.getStartRow()
                        && refYAttr.getTertiaryIndexes()[0] == z.getEndRow() && dataLength == columns) {
                    BinderImpl.attachHandler(doorData, sheet, 196608, -1, -1, 16210, false);
                    BinderImpl.attachHandler(doorData, sheet, 196608, -1, -1, 16208, false);

                    // Data starts one column to the right when the first column is taken by the
                    // refZAttr reference. Pairs are then counted from that column.
                    int startColumnIndex = refZAttr == null ? z.getStartColumn() : z.getStartColumn() + 1;
                    for (int index = 0; index < groupCount; index++) {
                        AdjustAttr adjustAttr1 = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        // In the rebuild, 16237 is the first column of z spanning all rows, and it
                        // is shared by every group.
                        if (refZAttr != null) {
                            ChartHelper.setRefAttr(adjustAttr1, 16237, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow(), z.getStartColumn(),
                                            z.getEndRow(), z.getStartColumn(), false));
                            flag = CommonKit.setBit(flag, true, 1);
                        }
                        if (history.hasHeaderRow()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16236, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), zIndexed.getStartRow(),
                                            startColumnIndex + 2 * index, zIndexed.getStartRow(),
                                            startColumnIndex + 2 * index, false));
                            flag = CommonKit.setBit(flag, true, 0);
                        }
                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                        doorData.duplicate().size(), z.getStartRow(), startColumnIndex + 2 * index,
                                        z.getEndRow(), startColumnIndex + 2 * index, false));
                        flag = CommonKit.setBit(flag, true, 2);

                        // The second column of the last pair may fall outside z when the data
                        // column count is odd. In that case the series is left without a 16239
                        // reference.
                        if ((startColumnIndex + 2 * index + 1) <= z.getEndColumn()) {
                            ChartHelper.setRefAttr(adjustAttr1, 16239, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), z.getStartRow(),
                                            startColumnIndex + 2 * index + 1, z.getEndRow(),
                                            startColumnIndex + 2 * index + 1, false));
                            flag = CommonKit.setBit(flag, true, 3);
                        }
                        ChartHelper.setFlags(adjustAttr1, flag);

                        BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, true);
                    }
                    changed = true;
                }

                // Columns were added in column layout. The existing series count plus col must
                // equal the new width of z, and the old reference must cover the full row span of
                // z.
                if (refYAttr != null && rowCol == 0 && !isCandle
                        && refYAttr.getPrimaryIndexes()[0] == z.getStartRow()
                        && refYAttr.getTertiaryIndexes()[0] == z.getEndRow()
                        && adjusts.length + col == z.getEndColumn() - z.getStartColumn() + 1) {
                    // appMode 1 adds a single series at the end column and ignores col. Every
                    // other mode adds col series, starting at the first column of the area.
                    if (appMode == 1) {
                        AdjustAttr adjustAttr1 = new AdjustAttr();
                        int flag = ChartHelper.getFlags(adjustAttr1);

                        ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                        doorData.duplicate().size(), refYAttr.getPrimaryIndexes()[0],
                                        overlapZ.getEndColumn(), refYAttr.getTertiaryIndexes()[0],
                                        overlapZ.getEndColumn(), false));
                        ChartHelper.setFlags(adjustAttr1, CommonKit.setBit(flag, true, 2));

                        BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, false);

                        Object[] refZ = BinderImpl.fetchRefs(doorData, sheet, 720896);
                        Object[] notes = BinderImpl.fetchRefs(doorData, sheet, 655360);

                        int index = 0;
                        for (int i = 0; i < refZ.length; i++) {
                            AdjustAttr item = (AdjustAttr) refZ[i];
                            CountAttr noteItem = (CountAttr) notes[i];
                            SeriesRefAttr refAttr = ChartHelper.getRefAttr(item, 16238, doorData, sheet);

                            if (history.hasHeaderRow()) {
                                int itemFlag = ChartHelper.getFlags(item);
                                ChartHelper.setRefAttr(item, 16236, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                                doorData.duplicate().size(), zIndexed.getStartRow(),
                                                refAttr.getSecondaryIndexes()[0], zIndexed.getStartRow(),
                                                refAttr.getExtraIndexes()[0], false));
                                ChartHelper.setFlags(item, CommonKit.setBit(itemFlag, true, 0));
                            }

                            // In appMode 1, exactly one series is added at the end column of the
                            // area, and every series is renumbered 0, 1, 2 in fetch order, with no
                            // regard to position.
                            item.setValue(index);
                            noteItem.setValue(index);
                            index++;
                        }
                        BinderImpl.releaseRefs(notes, 655360);
                        BinderImpl.releaseRefs(refZ, 720896);

                        for (int i = 0; i < notes.length; i++) {
                            CommonKit.setSubValue(doorData, sheet, 655360, i, 16244,
                                    ((CountAttr) notes[i]).getValue());
                        }
                    }
                    else {
                        // columns were added: one new series for each
                        for (int i = 0; i < col; i++) {
                            AdjustAttr adjustAttr1 = new AdjustAttr();
                            int flag = ChartHelper.getFlags(adjustAttr1);

                            // Each added series takes one column of the overlap area, starting at
                            // its left edge, over the row span of the old reference.
                            ChartHelper.setRefAttr(adjustAttr1, 16238, doorData, sheet,
                                    new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                            doorData.duplicate().size(), refYAttr.getPrimaryIndexes()[0],
                                            overlapZ.getStartColumn() + i, refYAttr.getTertiaryIndexes()[0],
                                            overlapZ.getStartColumn() + i, false));
                            ChartHelper.setFlags(adjustAttr1, CommonKit.setBit(flag, true, 2));

                            BinderImpl.generalFormatter(doorData, sheet, adjustAttr1, false);
                        }

                        Object[] refZ = BinderImpl.fetchRefs(doorData, sheet, 720896);
                        Object[] notes = BinderImpl.fetchRefs(doorData, sheet, 655360);

                        int index = 0;
                        for (int i = 0; i < refZ.length; i++) {
                            AdjustAttr item = (AdjustAttr) refZ[i];
                            CountAttr noteItem = (CountAttr) notes[i];
                            SeriesRefAttr refAttr = ChartHelper.getRefAttr(item, 16238, doorData, sheet);

                            if (history.hasHeaderRow()) {
                                int itemFlag = ChartHelper.getFlags(item);
                                ChartHelper.setRefAttr(item, 16236, doorData, sheet,
                                        new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                                doorData.duplicate().size(), zIndexed.getStartRow(),
                                                refAttr.getSecondaryIndexes()[0], zIndexed.getStartRow(),
                                                refAttr.getExtraIndexes()[0], false));
                                ChartHelper.setFlags(item, CommonKit.setBit(itemFlag, true, 0));
                            }

                            // Column-wise counterpart of the row renumbering. Series left of the
                            // area keep their index, series inside it are renumbered from index,
                            // and series to the right shift by col.
                            if (refAttr.getSecondaryIndexes()[0] < overlapZ.getStartColumn()) {
                                item.setValue(item.getValue());
                                noteItem.setValue(noteItem.getValue());
                                index++;
                            }
                            else if (refAttr.getSecondaryIndexes()[0] > overlapZ.getEndColumn()) {
                                item.setValue(item.getValue() + col);
                                noteItem.setValue(noteItem.getValue() + col);
                            }
                            else {
                                item.setValue(index);
                                noteItem.setValue(index);
                                index++;
                            }
                        }
                        BinderImpl.releaseRefs(notes, 655360);
                        BinderImpl.releaseRefs(refZ, 720896);

                        for (int i = 0; i < notes.length; i++) {
                            CommonKit.setSubValue(doorData, sheet, 655360, i, 16244,
                                    ((CountAttr) notes[i]).getValue());
                        }
                    }
                    changed = true;
                }
            }
            // Returns true if any block above changed or added a series.
            return changed;
        }

        return false;
    }

    /**
     * Fills or clears the series name and category references.
     *
     * @param appContext the appContext
     * @param doorData   the doors interface
     * @param sheet      the sheet index
     * @param adjusts    the series attributes
     * @param z          the source ranges
     * @param target     the target ranges
     * @param isClear    true if the references overlapping the target are cleared
     * @param merge      true to fill the category reference; otherwise the series name reference
     *
     * @return true if any series reference was changed
     */
    public static boolean fillRanges(AppContext2 appContext, DoorData doorData, int sheet,
            Object[] adjusts, CellRange[] z, CellRange[] target, boolean isClear, boolean merge) {

        // With null adjusts or doorData nothing is changed and false is returned.
        if (adjusts != null && doorData != null) {
            boolean changed = false;

            if (isClear) {
                // Clear mode looks only at target[0]. It checks the single row just above it and
                // removes a series' 16236 reference, or failing that its 16237 reference, when
                // classifyOverlap returns 2.
                for (int index = 0; index < adjusts.length; index++) {
                    AdjustAttr adjustAttr = (AdjustAttr) adjusts[index];
                    SeriesRefAttr refXAttr = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, sheet);
                    SeriesRefAttr refYAttr = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, sheet);

                    if (refXAttr != null) {
                        // The row above the target may be -1 when the target starts at row 0.
                        CellRange targetX = new CellRange(target[0].getStartRow() - 1, target[0].getStartColumn(),
                                target[0].getStartRow() - 1, target[0].getEndColumn());
                        for (int i = 0; i < refXAttr.getPrimaryIndexes().length; i++) {
                            // Once the reference is removed, the loop still continues over the
                            // remaining indexes of the old refXAttr, so changed can be set again;
                            // the outcome stays the same.
                            if (classifyOverlap(refXAttr, targetX, i, Boolean.valueOf(false), Boolean.valueOf(false)) == 2) {
                                ChartHelper.setFlags(adjustAttr,
                                        CommonKit.setBit(ChartHelper.getFlags(adjustAttr), false, 0));
                                ChartHelper.setRefAttr(adjustAttr, 16236, doorData, sheet, null);
                                ChartHelper.clearLeft(doorData, adjustAttr, null);
                                changed = true;
                            }
                        }
                    }
                    else if (refYAttr != null) {
                        CellRange targetY = new CellRange(target[0].getStartRow() - 1, target[0].getStartColumn(),
                                target[0].getStartRow() - 1, target[0].getEndColumn());
                        for (int i = 0; i < refYAttr.getPrimaryIndexes().length; i++) {
                            if (classifyOverlap(refYAttr, targetY, i, Boolean.valueOf(false), Boolean.valueOf(false)) == 2) {
                                ChartHelper.setFlags(adjustAttr,
                                        CommonKit.setBit(ChartHelper.getFlags(adjustAttr), false, 1));
                                ChartHelper.setRefAttr(adjustAttr, 16237, doorData, sheet, null);
                                ChartHelper.clearTop(doorData, adjustAttr, null);
                                changed = true;
                            }
                        }
                    }
                }
                return changed;
            }

            // Fill mode never overwrites a reference that already exists. It fills only a missing
            // one of the kind selected by merge.
            for (int index = 0; index < adjusts.length; index++) {
                AdjustAttr adjustAttr = (AdjustAttr) adjusts[index];
                SeriesRefAttr refXAttr = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, sheet);
                SeriesRefAttr refYAttr = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, sheet);

                if (refXAttr == null && !merge) {
                    // Each series gets the single cell of the target's first row at its own
                    // position, so series index 0 takes the first target column. If there are more
                    // series than target columns, the cells run past the target's end.
                    ChartHelper.setRefAttr(adjustAttr, 16236, doorData, sheet,
                            new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                    doorData.duplicate().size(), target[0].getStartRow(),
                                    target[0].getStartColumn() + index, target[0].getStartRow(),
                                    target[0].getStartColumn() + index, false));
                    ChartHelper.setFlags(adjustAttr,
                            CommonKit.setBit(ChartHelper.getFlags(adjustAttr), true, 0));
                    changed = true;
                }
                else if (refYAttr == null && merge) {
                    // For merge, every missing 16237 gets the same target's first row across its
                    // full width.
                    ChartHelper.setRefAttr(adjustAttr, 16237, doorData, sheet,
                            new SeriesRefAttr(appContext, doorData.getBinder().getTitle(),
                                    doorData.duplicate().size(), target[0].getStartRow(),
                                    target[0].getStartColumn(), target[0].getStartRow(),
                                    target[0].getEndColumn(), false));
                    ChartHelper.setFlags(adjustAttr,
                            CommonKit.setBit(ChartHelper.getFlags(adjustAttr), true, 1));
                    changed = true;
                }
            }
            return changed;
        }

        return false;
    }

    public static boolean applyRangeChanges(AppContext2 appContext, DoorData doorData, int chartIndex, Object[] objects, CellRange[] rangeOld, CellRange[] rangeNew) {
		if(objects == null || doorData == null)
		{
			return false;
		}
		boolean update = false;
		boolean isFirst = false;
		AdjustAttr adjustAttr;
		SeriesRefAttr srcAttr;
		SeriesRefAttr temAttr;
		// Holds, per object, the value of a series that must be removed, or -1; removal waits
		// until after the loop so the series being walked are not changed underneath it.
		int[] recover = new int[objects.length];
		for(int i = 0; i < objects.length; i++)
		{
			adjustAttr = (AdjustAttr)objects[i];
			recover[i] = -1;
			srcAttr = ChartHelper.getRefAttr(adjustAttr, 16238, doorData, chartIndex);
			if(srcAttr == null)
			{
				isFirst = false;
				continue;
			}
			// Only the first entry of the new ranges is tested; a null rangeNew or an empty array
			// throws here.
			int range = classifyOverlap(srcAttr, rangeNew[0], 0, false, false);
			if(range == 2)
			{
				isFirst = true;
				// Shifts the first start index of the reference by one when it matches case 2.
				srcAttr.getPrimaryIndexes()[0] = srcAttr.getPrimaryIndexes()[0] + 1;
			}
			else if(range == 4)
			{
				// Case 4 means the reference covers just one line at the start of the range, so
				// the whole series is queued for removal and none of its other references are
				// touched.
				recover[i] = adjustAttr.getValue();
				continue;
			}
			temAttr = ChartHelper.getRefAttr(adjustAttr, 16237, doorData, chartIndex);
			int rInt = -1;
			if(temAttr != null)
			{
				rInt = classifyOverlap(temAttr, rangeNew[0], 0, false, false);
				if(rInt == 2)
				{
					update = true;						
					temAttr.getPrimaryIndexes()[0] = temAttr.getPrimaryIndexes()[0] + 1;
				}
			}
			temAttr = ChartHelper.getRefAttr(adjustAttr, 16236, doorData, chartIndex);
			// A missing reference under key 16236 is created only after a case 2 shift of the main
			// reference; it points at the single cell just before the shifted start.
			if(temAttr == null && isFirst)
			{
				temAttr = new SeriesRefAttr(appContext, doorData.getBinder().getModel(), doorData.getOwnerDoor().size(),
						srcAttr.getPrimaryIndexes()[0] - 1, srcAttr.getSecondaryIndexes()[0], srcAttr.getPrimaryIndexes()[0] - 1,
						srcAttr.getSecondaryIndexes()[0], false);
				// Sets flag bit 0 on the series before storing the new reference.
				ChartHelper.setFlags(adjustAttr, CommonKit.setBit(ChartHelper.getFlags(adjustAttr), true, 0));
				ChartHelper.setRefAttr(adjustAttr, 16236,doorData, chartIndex, temAttr);
				update = true;
			}
			// isFirst is cleared at the end of every pass so a shift in one series never causes a
			// reference to be created in the next.
			isFirst = false;
		}
		for(int i : recover)
		{
			if(i != -1)
			{
				ChartHelper.removeSeries(doorData, chartIndex, i);
				update = true;
			}
		}
		return update;
    }

	/**
	 * Updates srcRaf in place, since the four lists are the arrays the reference returns, and
	 * reports whether any entry changed.
	 */
	private static boolean adjustSpans(SeriesRefAttr srcRaf, CellRange cRange, CellRange oriRange, String elementKey, int fixedDir, boolean isRedo)
	{
		boolean isChart = false;
		int[] leftList = srcRaf.getPrimaryIndexes(); 
		int[] rightList = srcRaf.getSecondaryIndexes();
		int[] collList = srcRaf.getTertiaryIndexes(); 
		int[] foot = srcRaf.getExtraIndexes();
		SeriesRefAttr oneRaf = srcRaf;
		for(int i = 0; i < srcRaf.getPrimaryIndexes().length; i++)
		{
			if("N".equals(elementKey))
			{
				int rIndex = classifyOverlap(oneRaf, oriRange, i, false, false);
				if(rIndex == 2)
				{
					// Case 2 shifts only the start index; cases 1 and 3 shift start and end
					// together so the span keeps its length.
					leftList[i] = leftList[i] + 1;
					isChart = true;
				}
				else if(rIndex >= 1 && rIndex <= 3)
				{
					leftList[i] = leftList[i] + 1;
					collList[i] = collList[i] + 1;
					isChart = true;
				}
				if(isRedo)
				{
					// On redo a case 4 match is shifted as a whole too.
					if(rIndex == 4)
					{
						leftList[i] = leftList[i] + 1;
						collList[i] = collList[i] + 1;
						isChart = true;
					}
				}
				
			}
			else if("E".equals(elementKey))
			{
				int rIndex  = -1;
				boolean testRows = true;
				// When both ranges end on the same row, the top-anchor test is dropped and only
				// column growth is applied below.
				if(cRange.getEndRow() == oriRange.getEndRow()) {
					rIndex = classifyOverlap(oneRaf, cRange, i, false, (fixedDir & 0x02) == 2);
					testRows = false;
				}
				else{
					rIndex = classifyOverlap(oneRaf, cRange, i, (fixedDir & 0x01) == 1, (fixedDir & 0x02) == 2);
				}
				if(testRows)
				{
					if(rIndex == 2)
					{
						if(oneRaf.getSecondaryIndexes()[i] == oneRaf.getExtraIndexes()[i])
						{
							// Grows the end by the row difference between the two ranges, but only
							// when the reference's secondary and extra indexes are equal.
							collList[i] = collList[i] + oriRange.getEndRow() - cRange.getEndRow();
							isChart = true;
						}
					}
				}
				else if(rIndex >= 3)
				{
					if(oneRaf.getPrimaryIndexes()[i] == oneRaf.getTertiaryIndexes()[i])
					{
						// Grows the extra index by the column difference, but only when primary
						// and tertiary indexes are equal.
						foot[i] = foot[i] + oriRange.getEndColumn() - cRange.getEndColumn();
						isChart = true;
					}
				}
			}
		}
		return isChart;
	}

	private static Object loadSegments(DoorData doorData, int chartIndex, AdjustAttr adjustAttr, boolean isFirst)
	{
		Object objOld = null;
		String[] oldFor = null;
		String tokenSeries = "&sxmk&";
		if(isFirst)
		{			
			// The first series reads key 32619 and falls back to 32759 when that is absent.
			oldFor = (String[])DoorsUtil.getObjectAttr(adjustAttr.getOrder(), 32619, doorData);
			if(oldFor == null)
			{
				oldFor = (String[])DoorsUtil.getObjectAttr(adjustAttr.getOrder(), 32759, doorData);
			}
		}
		else
		{
			oldFor = (String[])DoorsUtil.getObjectAttr(adjustAttr.getOrder(), 32759, doorData);
		}			
		// a trailing separator token marks a list split into equally sized segments
		if(oldFor != null && oldFor.length > 0 && tokenSeries.equals(oldFor[oldFor.length-1]))
		{
			int offIndex = 0;
			for(int c = 0; c < oldFor.length; c++)
			{
				if(tokenSeries.equals(oldFor[c]))
				{
					// The first separator's position is the segment length; every segment is
					// assumed to have that length and be followed by a separator.
					offIndex = c;
					break;
				}
			}
			// E.g. 8 entries with the first separator at 3 give 8 / 4 = 2 segments of 3 items
			// each.
			String[][] onLists = new String[oldFor.length / (offIndex + 1)][offIndex];
			int idex = 0;
			int start = 0;
			// Stops once fewer than a full segment plus its separator remain.
			while(start + offIndex < oldFor.length ){
				System.arraycopy(oldFor, start, onLists[idex++], 0, offIndex  );
				start += offIndex + 1;
			}
			objOld = onLists;
		}
		else
		{
			objOld = removeBlankItems(doorData, chartIndex, adjustAttr, oldFor);
		}
		return objOld;
	}

	// 2: same rows, columns inside; 4: same columns, one row at the start row;
	// 3: same columns, rows inside; 1: fully inside; -1: otherwise
	private static int classifyOverlap(SeriesRefAttr oneRaf, CellRange rCellRange, int index, Boolean anchorTop, Boolean anchorBottom)
	{
		int cID = oneRaf.getPrimaryIndexes()[index];
		int pID = oneRaf.getTertiaryIndexes()[index];
		int tRow  = oneRaf.getSecondaryIndexes()[index];
		int eRow  = oneRaf.getExtraIndexes()[index];
		int cRow = rCellRange.getStartRow();
		int pRow = rCellRange.getEndRow();
		int trow = rCellRange.getStartColumn();
		int erow = rCellRange.getEndColumn();
		// anchorTop moves the compared start row down by one and anchorBottom moves the end row up
		// by one, so an edge row of the range is left out of the match.
		if(anchorTop == true)
		{
			cRow = cRow + 1;
		}
		if(anchorBottom == true)
		{
			pRow = pRow - 1;
		}
		// Here the primary/tertiary pair is compared against rows and the secondary/extra pair
		// against columns, e.g. a reference at rows 5-5, columns 2-4 inside range rows 5-5,
		// columns 1-6 gives 2.
		if(cID == cRow && pID == pRow && tRow >= trow && eRow <= erow)
		{
			return 2;
		}
		else if(tRow == trow && eRow == erow && cID == cRow && pID == cRow)
		{
			return 4;
		}
		else if(tRow == trow && eRow == erow && cID >= cRow && pID <= pRow)
		{
			return 3;
		}
		else if(cID >= cRow && pID <= pRow && tRow >= trow && eRow <= erow)
		{
			return 1;
		}
		return -1;
	}

	/**
	 * Returns 1 when the ranges are equal, 2 when the new range starts one row above the old one
	 * and is otherwise the same, and -1 in every other case.
	 */
	public static int compareRanges( CellRange oldRange, CellRange newRange)
	{
		int foRow = oldRange.getStartRow();
		int LTRow = oldRange.getEndRow();
		int forCol = oldRange.getStartColumn();
		int LTCol = oldRange.getEndColumn();
		
		int last1Row = newRange.getStartRow();
		int last1TRow = newRange.getEndRow();
		int last1Col = newRange.getStartColumn();
		int last1TCol = newRange.getEndColumn();
		if(foRow == last1Row && LTRow == last1TRow && forCol == last1Col && LTCol == last1TCol )
		{
			return 1;
		}
		else if((foRow-1) == last1Row && LTRow == last1TRow && forCol == last1Col && LTCol == last1TCol )
		{
			return 2;
		}
		return -1;
	}

	private static Document2 resolveChartEditor(DoorData data, String editKey, int chartIndex, String depth) {
		Document2 editType;
		editType = data.getBinder().getApp().getDocumentManager().findBinder(editKey);
		// When no depth is given, it is read from the chart itself.
		if(depth == null)
		{
			depth = CommonKit.getAttrString(data, chartIndex, 196608, 16698);
		}
		// A non-empty depth switches the lookup to the sub chart editor's documents, if that
		// context is set; otherwise the main context's document is kept.
		if(depth != null  && ! "".equals(depth))
		{
			Object obj = data.getBinder().getApp().getAttribute("subChartEditor");
			if(obj != null)
			{
				AppContext2 edit = (AppContext2) obj;
				editType = edit.getDocumentManager().findBinder(editKey);
			}
		}
		return editType;
	}

	public static void copyCellLinks(DoorData doorData0, int chartIndex0, DoorData doorData1, int chartIndex1) {
		int sheetIndex0 = CommonKit.read(doorData0 ,chartIndex0, 196608, 16697);
		// -1 means the chart has no source sheet, so there is nothing to copy.
		if (sheetIndex0 == -1)
			return;
		SpreadsheetView view0 = doorData0.getBinder().getSheetViewAt(sheetIndex0);
		
		int count0 = CommonKit.getSeriesCount(doorData0, chartIndex0);	
		for(int i = 0; i < count0; i ++){
			int[] indexOx = ChartUtil.collectSortedIds(doorData0, chartIndex0, i, false);
			if(indexOx == null || indexOx.length == 0)
				continue;
			int direction = CommonKit.read(doorData0, chartIndex0,
					655360, indexOx[0],
					-180);
			// Direction 1 writes into item 1 of the target, any other value into item 3.
			boolean isVertical = direction == 1;

			final CellStyle2 dataSeriesCell = getCellRangeInChart(doorData0,
					chartIndex0, view0, indexOx[0]);

			// copy values
			if (dataSeriesCell != null) {
				String seriesRange;
				int seriesType;

				seriesRange = dataSeriesCell.rangeText;
				seriesType = dataSeriesCell.rangeType;

				if (isVertical) {
					CommonKit.setSubAttr(doorData1, chartIndex1,
							131072, 1, 25,
							-260,
							seriesType);

					// The range text is written into the style info already stored in the target
					// and the returned value is stored back, so the type set just above is kept.
					CommonKit.setSubValue(
							doorData1,
							chartIndex1,
							131072,
							1,
							25,
							CommonKit.setStringAttribute(
									doorData1,
									268435485,
									CommonKit.read(doorData1, chartIndex1,
											131072, 1,
											25),
									124,
									seriesRange));
				} else {
					CommonKit.setSubAttr(doorData1, chartIndex1,
							131072, 3, 25,
							-260,
							seriesType);

					CommonKit.setSubValue(
							doorData1,
							chartIndex1,
							131072,
							3,
							25,
							CommonKit.setStringAttribute(
									doorData1,
									268435485,
									CommonKit.read(doorData1, chartIndex1,
											131072, 3,
											25),
									124,
									seriesRange));
				}

			}
		}
		
		int[] indexOx0 = BinderImpl.getExtraSeriesIndexes(doorData0, chartIndex0);
		// Series with no extra indexes stop here; the series copied in the first loop remain.
		if (indexOx0 == null) {
			return;
		}
		for (int j = 0, length = indexOx0.length; j < length; j++) {
			int rangeStyleInfo = CommonKit.read(doorData0, chartIndex0, 655360, indexOx0[j], 25);
			int rangeStyle = CommonKit.read(doorData0, 268435485,
					rangeStyleInfo, -260);

			// Only entries with no positive range style get the link copied, but every entry has
			// key -175 reset to 0 below.
			if(rangeStyle <= 0) {
				final CellStyle2 phaseCell = getCellRangeInChart(doorData0,
						chartIndex0, view0, indexOx0[j]);
				if (phaseCell == null)
					continue;
				String pseudoRef0;
				int pseudoType;

				pseudoRef0 = phaseCell.rangeText;
				pseudoType = phaseCell.rangeType;


				CommonKit.setSubAttr(
						doorData1,
						chartIndex1,
						655360,
						indexOx0[j],
						25,
						-260,
						pseudoType);
				
				int styleRange = CommonKit.read(doorData1, chartIndex1,
						655360, indexOx0[j],
						25);
				
				rangeStyleInfo = CommonKit.setStringAttribute(doorData1,
						268435485, styleRange,
						124, pseudoRef0);
				
				CommonKit.setSubValue(
						doorData1,
						chartIndex1,
						655360,
						indexOx0[j],
						25, rangeStyleInfo);			
			}
			CommonKit.setSubValue(
					doorData1,
					chartIndex1,
					655360,
					indexOx0[j],
					-175, 0);
			

		}	
	}

	public static void applyStoredLinks(DoorData doorData0, int chartIndex0, DoorData doorData1, int chartIndex1) {
		int seriesNum = CommonKit.getSeriesCount(doorData0, chartIndex0);
		for(int i = 0; i < seriesNum; i ++){
			int[] indexOx = ChartUtil.collectSortedIds(doorData0, chartIndex0, i, false);
			if(indexOx == null || indexOx.length == 0)
				continue;
			int direction = CommonKit.read(doorData0, chartIndex0,
					655360, indexOx[0],
					-180);
			boolean isVertical = direction == 1;
			// Only target series whose flag 4 is set take the stored link.
			boolean isLinkSeries = isVertical ? CommonKit.isBitSet(CommonKit.read(
					doorData1, chartIndex1, 131072,
					1, -190), 4)
					: CommonKit.isBitSet(CommonKit.read(doorData1, chartIndex1,
							131072, 3,
										-190),
										4);
			if (!isLinkSeries) {
				continue;
			}

			String[] recordRefs = (String[]) DoorsUtil.getObject(
					BinderImpl.getSeriesAttr(doorData1, chartIndex1, 
							BinderImpl.getOrientedSeriesIndexes(doorData1, chartIndex1,
									isVertical)[0]).getAttributes(), 32620,
					doorData1);
			// A missing or too short record ends the whole method, not only this series.
			if(recordRefs == null)
				return;

			// the last two entries hold the segment id and the range text
			if(recordRefs.length <= 2)
				return;
			// Integer.valueOf throws NumberFormatException if that entry is not a whole number.
			int seriesId = Integer.valueOf(recordRefs[recordRefs.length - 2]);
			String seriesDataRef = recordRefs[recordRefs.length - 1];

			if (isVertical) {
				CommonKit.setSubAttr(
						doorData1,
						chartIndex1,
						131072,
						1,
						25,
						-260,
						seriesId);

				CommonKit.setSubValue(
						doorData1,
						chartIndex1,
						131072,
						1,
						25,
						CommonKit.setStringAttribute(
								doorData1,
								268435485,
								CommonKit.read(doorData1, chartIndex1,
										131072, 1,
										25),
								124,
								seriesDataRef));

			} else {
				CommonKit.setSubAttr(
						doorData1,
						chartIndex1,
						131072,
						3,
						25,
						-260,
						seriesId);

				CommonKit.setSubValue(
						doorData1,
						chartIndex1,
						131072,
						3,
						25,
						CommonKit.setStringAttribute(
								doorData1,
								268435485,
								CommonKit.read(doorData1, chartIndex1,
										131072, 3,
										25),
								124,
								seriesDataRef));
			}
		}
	}

    private static boolean isValidSheetIndex(DoorData data, int sheet) {
        // -1 counts as valid and means no sheet.
        return sheet == -1 || data.getBinder().getSheetViewAt(sheet) != null;
    }

    private static boolean isSupportedType(int type) {
        switch (type) {
            case 3:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    private static boolean isNameDefined(DoorData data, String name, int chartIndex) {
        if (name == null)
            return false;
        // An empty name counts as defined only for a standalone book with no chart index.
        if ("".equals(name))
            return data.getBinder().isStandalone() && chartIndex == -1;
        return true;
    }

    private static int minVisibleIndex(DoorData data, int chartIndex, int[] indices) {
        // Stays Integer.MAX_VALUE when every index is hidden or the array is empty.
        int result = Integer.MAX_VALUE;

        for (int i = 0, k = indices.length; i < k; i++) {
            AdjustAttr hidden = BinderImpl.getSeriesAttr(data, chartIndex, indices[i]);

            boolean remove = hidden != null;
            if (remove) {
                int colIndex = DoorsUtil.getValue(hidden.getOrder(), 16240);
                // An entry counts as hidden when its value is set and bit 1 is clear, or when it
                // is a plain label range.
                remove = colIndex != Integer.MAX_VALUE && (colIndex >> 1 & 1) == 0;
                remove = remove || isPlainLabelRange(data, chartIndex, indices[i]);
            }

            if (!remove) {
                result = Math.min(result, indices[i]);
            }
        }
        return result;
    }

    /**
     * Leaves each block's maximum in its first slot and keeps the other slots; the last block may
     * be shorter than blockSize.
     */
    public static void maxInBlocks(double[] arr, int blockSize) {
        // A block size of 1 changes nothing; zero or less would never advance the loop.
        if (blockSize == 1)
            return;

        int length = arr.length;
        for (int base = 0; base < length; base += blockSize) {
            double max = arr[base];

            for (int i = base; i < base + blockSize && i < length; i++)
                max = Math.max(max, arr[i]);

            arr[base] = max;
        }
    }

    public static boolean isValidDateSerials(double[] selections) {
        if (selections == null || selections.length == 0)
            return true;

        for (double selection : selections) {
            if (selection < 0D || selection > 2.958465999999E06)
                return false;
        }

        return true;
    }

    public static void initialize() {
    }
}
