package app.chart.data;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.format2.CellStyle2;
import app.attr.AdjustAttr;
import app.attr.FlagsAttr;
import app.attr.SeriesRefAttr;
import app.hyperlink.dialog.WrappedObject;
import app.props.ErrorValue;
import app.sheet.view.SheetView;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * <p>Title: 与图表编辑有关的编辑</p>
 */
public class BorderEditor {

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

        String s = SheetUtils.toDisplayString(model.getBook(), o, model.getCellStyle(row, col));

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
            attr = ChartUtil.getAdjustAttr(data, index, flagObjIndexes[0]);
        } else {
            // 新标志的高16位用于查找标志，低16位为区域内的偏移
            attr = ChartUtil.getAdjustAttr(data, index,
                    ChartUtil.findFlagEntry(data, index, oldFlags ? attrValue : (attrValue >> 16) & 0xFFFF).getIndex());
        }

        if (attr == null)
            return null;

        // The category code and the series flag below are chosen together; checkColumn wins over
        // withHierarchic, which wins over onlyPrimary.
        if (!CommonKit.matchesCategory(ChartHelper.getCategory(attr),
                checkColumn ? 0 : withHierarchic ? 3 : onlyPrimary ? 2 : 1))
            return null;

        int flag = checkColumn ? 16236 :
                withHierarchic ? 16239 : onlyPrimary ? 16238 : 16237;

        SeriesRefAttr sr = ChartHelper.getSeriesRef(attr, flag, data, index);
        // References whose flags carry any 0x60000 bit, or with no sheet name or a sheet index of
        // zero or less, are treated as unusable and yield null.
        if (sr == null || (sr.getFlags() & 0x60000) != 0 || sr.getSheetName() == null
                || sr.getSheetIndex() <= 0)
            return null;

        if (findDocument(data, sr.getSheetName(), index, null) == null)
            return null;
        int attrSetIndex = CommonKit.findAttributeIndex(data, index, 196608, 16697);
        SpreadsheetView chartView = ChartAccess.getView(data, sr.getSheetName(), attrSetIndex);
        if (chartView == null) return null;

        SheetModel2 sheet = chartView.getSheet(sr.getSheetIndex());
        if (sheet == null) return null;

        int[] rows = sr.getFirstRows();
        if (rows == null || rows.length <= 0) return null;

        // A positive new-style flag selects one cell by offset: the low 16 bits are an index
        // counted across all sub-ranges in order. Example: sub-ranges of 3 and 4 columns with
        // offset 5 skip the first range (5-3=2) and pick column first+2 of the second.
        if (!oldFlags && attrValue > 0) {
            int n = attrValue & 0xFFFF;
            int row = sr.getFirstRows()[0];
            int col = sr.getFirstCols()[0];
            // Orientation is taken from the first sub-range only: a single row walks columns, a
            // single column walks rows, and a block of both returns null.
            if (row == sr.getLastRows()[0]) {
                for (int i = 0; i < rows.length; i++) {
                    int cols = sr.getLastCols()[i] - sr.getFirstCols()[i] + 1;
                    // When the offset falls inside this sub-range but the sheet has no style
                    // there, the loop still moves on without reducing n, so a later sub-range may
                    // return a cell at the same relative offset.
                    if ((cols) > n) {
                        CellStyle2 cs2 = sheet.getCellStyle(row, sr.getFirstCols()[i] + n);
                        if (cs2 != null) {
                            return cs2;
                        }
                    } else {
                        n = n - cols;
                    }
                }

                return null;
            } else if (col == sr.getLastCols()[0]) {
                for (int i = 0; i < rows.length; i++) {
                    int rs = sr.getLastRows()[i] - sr.getFirstRows()[i] + 1;
                    if (rs > n) {
                        CellStyle2 cs2 = sheet.getCellStyle(sr.getFirstRows()[i] + n, col);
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
            int row = sr.getFirstRows()[0];
            int col = sr.getFirstCols()[0];
            // 只处理一维单元格区域
            if (sr.getLastRows()[0] > row && sr.getLastCols()[0] > col) {
                return null;
            }

            CellStyle2 cs2 = chartView.getSheet(sr.getSheetIndex()).getCellStyle(row, col);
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
        attr = ChartUtil.getAdjustAttr(data, index, flagObjIndexes[0]);

        if (attr == null)
            return null;

        if (!CommonKit.matchesCategory(ChartHelper.getCategory(attr), 2))
            return null;

        // Uses the primary-series flag only; the other variants are available through
        // findCellRange.
        SeriesRefAttr sr = ChartHelper.getSeriesRef(attr, 16238, data, index);
        if (sr == null || (sr.getFlags() & 0x60000) != 0 || sr.getSheetName() == null
                || sr.getSheetIndex() <= 0)
            return null;

        // Only checks that the sheet exists; the style is then read from the same sheet.
        if (chartView.getSheet(sr.getSheetIndex()) == null) return null;

        int[] rows = sr.getFirstRows();
        if (rows == null || rows.length <= 0) return null;

        int row = sr.getFirstRows()[0];
        int col = sr.getFirstCols()[0];
        // 只处理一维单元格区域
        if (sr.getLastRows()[0] > row && sr.getLastCols()[0] > col) {
            return null;
        }

        CellStyle2 cs2 = chartView.getSheet(sr.getSheetIndex()).getCellStyle(row, col);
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

        AdjustAttr attr = ChartUtil.getAdjustAttr(document, index, flagAttrValue);
        if (attr == null)
            return null;

        if (!CommonKit.matchesCategory(ChartHelper.getCategory(attr), 2))
            return null;

        SeriesRefAttr sr = ChartHelper.getSeriesRef(attr, 16238, document, index);
        if (sr == null || (sr.getFlags() & 0x60000) != 0 || sr.getSheetName() == null
                || sr.getSheetIndex() <= 0)
            return null;

        if (chartView.getSheet(sr.getSheetIndex()) == null) return null;

        int[] rows = sr.getFirstRows();
        if (rows == null || rows.length <= 0) return null;

        int row = sr.getFirstRows()[0];
        int col = sr.getFirstCols()[0];

        // 只处理一维单元格区域
        if (sr.getLastRows()[0] > row && sr.getLastCols()[0] > col) {
            return null;
        }

        CellStyle2 cs2 = chartView.getSheet(sr.getSheetIndex()).getCellStyle(row, col);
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
            AdjustAttr adjust = ChartUtil.getAdjustAttr(document, index, subCharts[i]);
            // Any sub-chart without an adjust attribute, reference or view ends the whole check
            // with false, even if earlier sub-charts were fine.
            if (adjust == null) {
                return false;
            }

            int flagObjIndex = CommonKit.findAttributeIndex(document, index, 196608, 16210);
            // indexOf reports a miss as Integer.MAX_VALUE, not -1.
            int sourceIndex = DoorsUtil.indexOf(adjust.getValues(), 16237);
            if (flagObjIndex == -1 || sourceIndex == Integer.MAX_VALUE) {
                return false;
            }

            sr = (SeriesRefAttr) document.getEntries(flagObjIndex)[sourceIndex];
            if (sr == null) {
                return false;
            }

            int chartAttrIndex = CommonKit.findAttributeIndex(document, index, 196608, 16697);
            SpreadsheetView chartView = ChartAccess.getView(document, sr.getSheetName(), chartAttrIndex);
            if (chartView == null) {
                return false;
            }

            SheetModel2 sheet = chartView.getSheet(sr.getSheetIndex());
            if (sheet == null) {
                return false;
            }

            int[] rows = sr.getFirstRows();
            int[] cols = sr.getFirstCols();
            int[] lastRows = sr.getLastRows();
            int[] lastCols = sr.getLastCols();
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
        Vector documents = appContext.getDocumentManager().getDocuments();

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

            SpreadsheetView mainView = doc.getMainView();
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
        Vector documents = dbContext.getDocumentManager().getDocuments();

        // With no open documents, only the main chart editor's charts and the active view are
        // refreshed, and the method returns early.
        if (documents == null || documents.size() == 0) {
            // 检测主图表编辑器
            AppContext2 mainContext = (AppContext2) dbContext.getAttribute("mainChartEditor");
            if (mainContext != null) {
                ChartObject chartObj = (ChartObject)dbContext.getInstance(ChartObject.class);
                if (chartObj != null && (chartObj instanceof ChartObject)){
                    ((ChartObject)chartObj).getControl().setSnapping(true);
                    ((ChartObject)chartObj).getControl().setShowHandles(true);
                    ((ChartObject)chartObj).callAction(4, null);
                }
                if(dbContext.getActiveView() != null ) {
                    SpreadsheetView curSpreadsheetView = ((SheetView)dbContext.getActiveView()).getSpreadsheetView();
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
            SpreadsheetView view = doc.getMainView();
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
                    SheetModel2 sheetModel = view.getSheet(sheetIndex);
                    if (sheetModel != null &&
                            sheetModel.isDisplayed()) {
                        CallbackHandler[] cbs = doc.getSystem().getWindowManager().getHandlers(doc, 0);

                        // Skips only the current sheet, not the whole document.
                        if (cbs == null) continue;
                        for (CallbackHandler cb : cbs) {

                            ObjectMediatorHub omh = (ObjectMediatorHub) cb.queryValue(3, null);
                            // Matches handlers to this sheet by the sheet index stored in property
                            // 24.
                            if (((Integer) omh.getProperty(24, null))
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
            ChartObject chartObj = (ChartObject)subContext.getInstance(ChartObject.class);
            if (chartObj != null && (chartObj instanceof ChartObject )){
                ((ChartObject)chartObj).getControl().setSnapping(true);
                ((ChartObject)chartObj).getControl().setShowHandles(true);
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
}
