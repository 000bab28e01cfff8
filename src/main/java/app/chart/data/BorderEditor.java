package app.chart.data;

import app.office.labels.ChartDialogLabels;
import app.series.FormatInfo;
import app.series.model.SeriesBinding;
import app.attr.SeriesRefAttr;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import java.util.ArrayList;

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
        int linkFlags = DoorsUtil.getIntAttr(binding.getAttributes(), 16240);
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
        int refTable = CommonKit.getIntProp(doorData, chartIndex, 196608, 16210);
        int refIndex = DoorsUtil.getIntAttr(binding.getAttributes(), 16236);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            // The row slot must exist, lie in bounds and be non-null before the cast. Any other
            // case falls through to the empty-string return.
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                int sourceIndex = CommonKit.getIntProp(doorData, chartIndex, 196608, 16697);
                // A reference whose sheet or cell is gone returns the stored name as is, which may
                // be null or empty, without the numbered fallback.
                if (isSheetMissing(doorData, sourceIndex, seriesRefAttr) || isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    return (String) DoorsUtil.getObjectAttr(binding.getAttributes(), 32758, doorData);
                }
                String sourceName = CommonKit.getStringProp(doorData, chartIndex, 196608, 16698);
                Document2 sourceDocument = resolveChartEditor(doorData, seriesRefAttr.getSheetName(), chartIndex, sourceName);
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
                            int otherRefIndex = DoorsUtil.getIntAttr(otherBinding.getAttributes(), 16236);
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
                    if (seriesRefAttrArr[current].getStartRows()[0] == seriesRefAttrArr[current].getEndRows()[0]) {
                        direction = 1;
                    } else if (seriesRefAttrArr[current].getStartColumns()[0] == seriesRefAttrArr[current].getEndColumns()[0]) {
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
                            firstPosition = Math.min(otherRefAttr.getEndRows()[0], firstPosition);
                        } else if (direction == 2) {
                            firstPosition = Math.min(otherRefAttr.getEndColumns()[0], firstPosition);
                        }
                    }
                }
                // Mode 4 asks for the reference's range text. All other modes ask for the text
                // found relative to firstPosition.
                String rangeText = mode == 4 ? getRangeText(doorData, sourceIndex, (SeriesRefAttr) row[refIndex]) : getSeriesText(doorData, sourceIndex, (SeriesRefAttr) row[refIndex], firstPosition);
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
                if (doorData.getData().isCapturing()) {
                    seriesRefAttr.getSheetName();
                    if (!"".equals(doorData.getData().getText())) {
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
        int linkFlags = DoorsUtil.getIntAttr(binding.getAttributes(), 16240);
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
        int refIndex = DoorsUtil.getIntAttr(binding.getAttributes(), 16236);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                if (isSheetMissing(doorData, sourceIndex, seriesRefAttr) || isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    return (String) DoorsUtil.getObjectAttr(binding.getAttributes(), 32758, doorData);
                }
                Document2 document2 = resolveChartEditor(doorData, seriesRefAttr.getSheetName(), chartIndex, sourceName);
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
                    if (seriesRefAttrArr[current].getStartRows()[0] == seriesRefAttrArr[current].getEndRows()[0]) {
                        direction = 1;
                    } else if (seriesRefAttrArr[current].getStartColumns()[0] == seriesRefAttrArr[current].getEndColumns()[0]) {
                        direction = 2;
                    }
                }
                int firstPosition = Integer.MAX_VALUE;
                for (SeriesRefAttr otherRefAttr : seriesRefAttrArr) {
                    if (direction == 0) {
                        break;
                    } else if (otherRefAttr != null) {
                        if (direction == 1) {
                            firstPosition = Math.min(otherRefAttr.getEndRows()[0], firstPosition);
                        } else if (direction == 2) {
                            firstPosition = Math.min(otherRefAttr.getEndColumns()[0], firstPosition);
                        }
                    }
                }
                String rangeText = mode == 4 ? getRangeText(doorData, sourceIndex, (SeriesRefAttr) row[refIndex]) : getSeriesText(doorData, sourceIndex, (SeriesRefAttr) row[refIndex], firstPosition);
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
                if (doorData.getData().isCapturing()) {
                    seriesRefAttr.getSheetName();
                    if (!"".equals(doorData.getData().getText())) {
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
        boolean firstBitSet = (CommonKit.getRawIntProp(doorData, chartIndex, 196608, -197) & 1) == 1;
        int linkFlags = DoorsUtil.getIntAttr(binding.getAttributes(), 16240);
        // bit 1 clear: categories are not taken from a source range
        if (linkFlags != Integer.MAX_VALUE && (linkFlags >> 1 & 1) == 0) {
            // Type 0 selects category data. Unlinked categories are always read from the cache.
            return readCachedValues(0, doorData, chartIndex, binding, count, false, transposed);
        }
        int refTable = CommonKit.getIntProp(doorData, chartIndex, 196608, 16210);
        int refIndex = DoorsUtil.getIntAttr(binding.getAttributes(), 16237);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                int sourceIndex = CommonKit.getIntProp(doorData, chartIndex, 196608, 16697);
                // The source is read only when both sheet and cell still exist. Otherwise the
                // cached values are returned.
                if (!isSheetMissing(doorData, sourceIndex, seriesRefAttr) && !isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    seriesRefAttr.getSheetName();
                    String sourceName = CommonKit.getStringProp(doorData, chartIndex, 196608, 16698);
                    if (resolveChartEditor(doorData, seriesRefAttr.getSheetName(), chartIndex, sourceName) == null && (seriesRefAttr.getFlags() & 0x10000) == 65536) {
                        return readCachedValues(0, doorData, chartIndex, binding, count, false, transposed);
                    }
                    if ("#YoZoErrorSource".equals(sourceName) && sourceIndex == -1) {
                        return readCachedValues(0, doorData, chartIndex, binding, count, false, transposed);
                    }
                    double[] values = readSourceValues(doorData, sourceIndex, 0, (SeriesRefAttr) row[refIndex], count, firstBitSet, false, transposed);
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
                    if (doorData.getData().isCapturing()) {
                        String text = doorData.getData().getText();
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
        return createDefaultValues(count, false);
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
        boolean firstBitSet = (CommonKit.getRawIntProp(doorData, chartIndex, 196608, -197) & 1) == 1;
        int linkFlags = DoorsUtil.getIntAttr(binding.getAttributes(), 16240);
        // bit 2 clear: values are not taken from a source range
        if (linkFlags != Integer.MAX_VALUE && (linkFlags >> 2 & 1) == 0) {
            return readCachedValues(1, doorData, chartIndex, binding, count, true, transposed);
        }
        int refTable = CommonKit.getTableIndex(doorData, chartIndex, 589824);
        int refIndex = DoorsUtil.getIntAttr(binding.getAttributes(), 16238);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                String sheetName = seriesRefAttr.getSheetName();
                String sourceName = CommonKit.getStringProp(doorData, chartIndex, 196608, 16698);
                int sourceIndex = CommonKit.getIntProp(doorData, chartIndex, 196608, 16697);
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
                double[] values = readSourceValues(doorData, sourceIndex, 1, seriesRefAttr, count, firstBitSet, true, transposed);
                if (doorData.getData().isCapturing()) {
                    if (!"".equals(doorData.getData().getText())) {
                        ChartHelper.storeValueCache(doorData, binding, 32760, values);
                    }
                    // The format is resolved with the series' own -180 property, tested against 1.
                    FormatInfo formatInfo = resolveFormat(doorData, chartIndex, true, CommonKit.getSeriesIntProp(doorData, chartIndex, 655360, seriesIndex, -180) == 1, -1, false, false, false);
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
        boolean firstBitSet = (CommonKit.getRawIntProp(doorData, chartIndex, 196608, -197) & 1) == 1;
        int linkFlags = DoorsUtil.getIntAttr(binding.getAttributes(), 16240);
        // bit 3 clear: sizes are not taken from a source range
        if (linkFlags != Integer.MAX_VALUE && (linkFlags >> 3 & 1) == 0) {
            // Type 2 selects size data and is read from the cache when sizes are unlinked.
            return readCachedValues(2, doorData, chartIndex, binding, count, true, transposed);
        }
        int refTable = CommonKit.getIntProp(doorData, chartIndex, 196608, 16210);
        int refIndex = DoorsUtil.getIntAttr(binding.getAttributes(), 16239);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                int sourceIndex = CommonKit.getIntProp(doorData, chartIndex, 196608, 16697);
                if (!isSheetMissing(doorData, sourceIndex, seriesRefAttr) && !isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    seriesRefAttr.getSheetName();
                    String sourceName = CommonKit.getStringProp(doorData, chartIndex, 196608, 16698);
                    Document2 sourceDocument = resolveChartEditor(doorData, seriesRefAttr.getSheetName(), chartIndex, sourceName);
                    // The source is read unless the name equals the error-source marker, whatever
                    // the index, or the sheet is unresolved with flag 0x10000 set.
                    if (!"#YoZoErrorSource".equals(sourceName) && (sourceDocument != null || (seriesRefAttr.getFlags() & 0x10000) != 65536)) {
                        double[] values = readSourceValues(doorData, sourceIndex, 2, (SeriesRefAttr) row[refIndex], count, firstBitSet, true, transposed);
                        if (doorData.getData().isCapturing() && !"".equals(doorData.getData().getText())) {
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
        boolean firstBitSet = (CommonKit.getRawIntProp(doorData, chartIndex, 196608, -197) & 1) == 1;
        int linkFlags = DoorsUtil.getIntAttr(binding.getAttributes(), 16240);
        if (linkFlags != Integer.MAX_VALUE && (linkFlags >> 1 & 1) == 0) {
            // Unlinked categories return the cached strings after formatting.
            return formatCachedStrings(doorData, chartIndex, binding, (String[]) DoorsUtil.getObjectAttr(binding.getAttributes(), 32759, doorData));
        }
        int refTable = CommonKit.getIntProp(doorData, chartIndex, 196608, 16210);
        int refIndex = DoorsUtil.getIntAttr(binding.getAttributes(), 16237);
        if (refTable != -1 && refIndex != Integer.MAX_VALUE) {
            Object[] row = doorData.getRow(refTable);
            if (row != null && refIndex >= 0 && refIndex < row.length && row[refIndex] != null) {
                SeriesRefAttr seriesRefAttr = (SeriesRefAttr) row[refIndex];
                int sourceIndex = CommonKit.getIntProp(doorData, chartIndex, 196608, 16697);
                if (!isSheetMissing(doorData, sourceIndex, seriesRefAttr) && !isCellMissing(doorData, sourceIndex, seriesRefAttr)) {
                    return readSourceTexts(doorData, sourceIndex, (SeriesRefAttr) row[refIndex], count, firstBitSet, false, list, step);
                }
                // A reference with a missing sheet or cell returns the raw cached strings
                // unformatted, which may be null.
                return (String[]) DoorsUtil.getObjectAttr(binding.getAttributes(), 32759, doorData);
            }
        }
        // Without a reference, the default values are returned as their decimal texts.
        double[] values = createDefaultValues(count, false);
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
        return buildStringMatrix(false, doorData, chartIndex, seriesIndex, flag, mode);
    }

    public static String[] getStringArray(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list, int step) {
        return buildStringArray(false, doorData, chartIndex, seriesIndex, count, list, step);
    }

    /**
     * The alternate variants differ only by passing true as the first argument.
     */
    public static String[] getAltStringArray(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list) {
        return buildStringArray(true, doorData, chartIndex, seriesIndex, count, list, 1);
    }

    public static String[] getAltStringArrayWithMode(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list, int step) {
        return buildStringArray(true, doorData, chartIndex, seriesIndex, count, list, step);
    }

    public static String[] getAltStringArrayWithFlag(DoorData doorData, int chartIndex, int seriesIndex, int count, ArrayList list, int step, boolean flag) {
        return buildStringArrayWithFlag(true, doorData, chartIndex, seriesIndex, count, list, step, flag);
    }

    public static String[][] getAltStringMatrix(DoorData doorData, int chartIndex, int seriesIndex, int mode) {
        return buildDefaultStringMatrix(true, doorData, chartIndex, seriesIndex, mode);
    }

    public static String[][] getAltStringMatrixWithFlag(DoorData doorData, int chartIndex, int seriesIndex, boolean flag, int mode) {
        return buildStringMatrix(true, doorData, chartIndex, seriesIndex, flag, mode);
    }

    /**
     * Fixes the flag at false for the matrix builder.
     */
    private static String[][] buildDefaultStringMatrix(boolean alternate, DoorData doorData, int chartIndex, int seriesIndex, int mode) {
        return buildStringMatrix(alternate, doorData, chartIndex, seriesIndex, false, mode);
    }
}
