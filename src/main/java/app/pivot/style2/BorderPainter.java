package app.pivot.style2;

import app.datasource.dialog2.BrowserException;
import app.datasource.dialog2.ImportSource;
import app.filter.rule.CellAnchor;
import app.filter.rule.DataItem;

import app.format2.CellStyle2;
import app.format2.IntList;
import app.layout.RangeExpander;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.props.CellAddress;
import app.props.ErrorValue;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.fill.PrintNames;
import app.sheet.filter.CellRangeResolver;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import app.tablestyle.StyleManager;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.PivotView;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import emo.interfaces.spreadsheet.MainFrame;
import app.filter.rule.DateRanges;
import formula.eval.FunctionRegistry;
import sheet.formula.text.FormulaUtil;
import app.range.model.FilterUtils;
import app.filter.rule.ConditionItem;
import sheet.cell.AttrValue;
import app.sheet.pivot.model.data.Row;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import app.filter.ui.FilterRule;
import emo.doors.CellTable;
import emo.ebeans.RUIConstants;
import emo.interfaces.spreadsheet.SheetElement;
import emo.interfaces.spreadsheet.SheetEntry;
import emo.system.AppContext2;
import app.settings.DocumentSettings;
import app.sheet.pivot.control.PivotTableView;
import app.sheet.view.ObjectStateController;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import app.format.CellStyle;
import sheet.edit.CompoundEdit;
import app.sheet.filter2.FormulaToken;
import app.pivot.SheetInteractions;
import app.pivot.table.data.PivotSource;
import app.sheet.pivot.filter.border.BorderEdge;
import app.sheet.filter2.Binding;
import app.layout.RangeStyler;
import app.sheet.pivot.filter.border.RecordItem;
import app.sheet.pivot.command.PivotDefinition;
import app.sheet.pivot.model.field.SubtotalCell;
import emo.interfaces.spreadsheet.SheetComponent;
import app.sheet.pivot.model.group.GroupItem;
import app.pivot.style.PivotTableStyle;

public class BorderPainter
{
  private static int currentIndex;
  private static int currentCount;
  // Minor static fields
    private static final char IDEOGRAPHIC_SPACE = '\u3000';
  private static final char SPACE = 32;
  private static int MIN_INDEX = 1;

  private static int MAX_BYTE = 255;
  private static int BYTE_RANGE = MAX_BYTE + 1;

  /**
	 * This is filled from the first book that needs a table style and then kept for every later
	 * call, whatever model is passed in.
	 */
	private static StyleManager cache = null;
  private static String[] pivotStyleNames = {"PivotStyleLight8", "PivotStyleLight9", "PivotStyleLight10", "PivotStyleLight11",
      "PivotStyleLight12", "PivotStyleLight13", "PivotStyleLight14"};
    private static int currentRow;
    private static int cellFlag;
    private static int defaultSpan = 1;
    private static int outerIndex = 255;
    /**
     * One past outerIndex, 256 as the code stands; the int triples use it as the end bound beside
     * outerIndex.
     */
    private static int outerIndexEnd = BorderPainter.outerIndex + 1;
    /**
     * Sentinel value paired with wholeMarkNext: when an edge's offsets are exactly {255, _, 256},
     * painting marks the last cell before the total column and the last body row instead of using
     * offsets as a position window.
     */
    private static int wholeMark = 255;
    private static int wholeMarkNext = wholeMark + 1;
    /**
     * Not read anywhere in this class; changing the list has no effect on the painting methods
     * shown here.
     */
    private static String[] lightPivotStyles = {
        "PivotStyleLight8",
        "PivotStyleLight9",
        "PivotStyleLight10",
        "PivotStyleLight11",
        "PivotStyleLight12",
        "PivotStyleLight13",
        "PivotStyleLight14"
    };

  private BorderPainter() {}

  /**
   * 检测区域是否有选择,自动扩大选择.
   * @param sheet 当前表单
   * @param beginRow 区域开始行(从0开始)
   * @param beginCol 区域开始列(从0开始)
   * @param endRow 区域结束行(从0开始)
   * @param endCol 区域结束列(从0开始)
   * @param detectData 是否探测数据区
   * @return 返回修正后的range
   * @throws Exception 区域无效时抛出异常,消息为对应的提示键.
   *
   */
  public static CellRange adjustRange(SheetModel2 sheet,int beginRow, int beginCol, int endRow, int endCol,boolean detectData) throws Exception
  {
    TableStyleManager fm = (TableStyleManager) sheet.getSheet().findEntry(10);
    AutoFilter[] promotes = null;
    if(fm != null)
 	  promotes = fm.findCellsInRange(sheet,beginRow,beginCol,endRow,endCol);

    // 跳过首行中的合并区域
    int newRow = skipOccupiedRows(sheet,beginRow,beginCol,endRow,endCol);
    if (newRow != -1)
      beginRow = newRow;

    CellRange theCellRange = sheet.getRangeAt(beginRow, beginCol);

    boolean expand = false;
    if ((endRow == beginRow) && (endCol == beginCol) ||
        (theCellRange != null && theCellRange.isSameRange(beginRow,beginCol,endRow,endCol))|| detectData)
    {
      // 从选择点扩展得到连续的数据区域
      CellRange newRange = RangeExpander.expandCell(sheet,beginRow,beginCol);
      int oldRow = beginRow;
      int oldCol = beginCol;
      beginRow = newRange.getStartRow();
      beginCol = newRange.getStartColumn();
      endRow = newRange.getEndRow();
      endCol = newRange.getEndColumn();
      expand = true;
      AutoFilter[] rangePromotes = null;
      if(fm != null)
        rangePromotes = fm.findCellsInRange(sheet,beginRow,beginCol,endRow,endCol);
      if(rangePromotes != null)
      {
         // 按起始列排序自动筛选区域,再据其相对选择点的位置收缩数据区域.
        AutoFilter tempPromote = null;
        // Bubble sort on start column, with an early exit once a pass makes no swap; later
        // trimming applies the filter ranges from left to right.
        for (int i = 0; i < rangePromotes.length - 1; i++)
        {
          boolean stop = true;
          for (int j = 0; j < rangePromotes.length - 1 - i; j++)
          {
            if (rangePromotes[j].getRange().getStartColumn() > rangePromotes[j + 1].getRange().getStartColumn())
            {
              tempPromote = rangePromotes[j];
              rangePromotes[j] = rangePromotes[j + 1];
              rangePromotes[j + 1] = tempPromote;
              stop = false;
            }
          }
          if (stop)
            break;
        }
        for (int i = 0; i < rangePromotes.length; i++)
        {
          CellRange range2 = rangePromotes[i].getRange();
          if (range2.intersects(beginRow,beginCol,endRow,endCol))
          {
            // The data area is cut on the side of each intersecting filter range that faces away
            // from the original click, so the click cell stays in the result. Only one side is cut
            // per range, checked in the order left, right, top, bottom.
            if (oldCol > range2.getEndColumn()) // left
              beginCol = range2.getEndColumn() + 1; 
            else if (oldCol < range2.getStartColumn()) // right
              endCol = range2.getStartColumn() - 1;
            else if (oldRow > range2.getEndRow()) // top
              beginRow = range2.getEndRow() + 1;
            else if (oldRow < range2.getStartRow()) // bottom
              endRow = range2.getStartRow() - 1;
          }
        }
          boolean emptyRow = true;

        // 去掉末尾的空行,遇到非空行即停止
        trimRows:
        for(int m = endRow; m > beginRow; m--)
        {

          emptyRow = true;
          for(int n = beginCol; n <= endCol; n++)
          {
            if(sheet.getCellObject(m,n) != null)
            {
              emptyRow = false;
              break trimRows;
            }
          }
   
          if(emptyRow && endRow > beginRow)
            endRow--;
        }
       
      }
    }

    // A single cell is still left after expansion, so there is no usable area; the message key
    // depends on detectData.
    if ((endRow == beginRow) && (endCol == beginCol))
    {
    	if(detectData)
        throw new Exception("w10927");
      else
        throw new Exception("w10928");
    }

    theCellRange = sheet.getRangeAt(beginRow, beginCol);

    // When the merge at the start covers the full end column on the last row, endCol is pulled
    // back to the merge's start column.
    if ((theCellRange != null) && (theCellRange.getEndColumn() >= endCol) &&
        (theCellRange.getEndRow() == endRow))
    {
      endCol = theCellRange.getStartColumn();
    }

    if (detectData)
    {
      boolean noContent = true;
      if (promotes != null)
      {
        for (int i = 0; i < promotes.length; i++)
        {
          CellRange range = promotes[i].getRange();
          if (range.contains(beginRow,beginCol,endRow,endCol))
            noContent = false;
        }
      }
      for (int n = beginCol; n <= endCol; n++)
      {
        // Data counts as present once any first-row cell is empty or any second-row cell is
        // filled, or once a filter range contains the whole area.
        if (sheet.getCellObject(beginRow, n) == null || sheet.getCellObject(beginRow + 1, n) != null)
        {
          noContent = false;
        }
      }
      if (noContent == true)
        throw new Exception("w10927");
    }

    if (expand == false && !detectData && beginRow <= endRow)
    {
      boolean oneRow = true;
      for (int i = beginCol; i <= endCol; i++)
      {
        if (sheet.getCellObject(beginRow, i) != null)
        {
          oneRow = false;
          break;
        }
      }

      if (oneRow == true)
      {
        int newBeginRow;
        // An empty first row is accepted only when the last filter range starts on the very next
        // row; the range then begins there.
        if (promotes != null && ((newBeginRow = promotes[promotes.length - 1].getRange().getStartRow()) - beginRow) == 1)
          beginRow = newBeginRow;
        else
          throw new Exception("w10928");
      }
    }

    if (detectData)
    {
      // 起始行移到第一条非空行
      int firstLineY = -1;
      for (int i = beginRow; i <= endRow; i++)
      {
        boolean existLine = false;
        for (int n = beginCol; n <= endCol; n++)
        {
          if (sheet.getCellObject(i, n) != null)
          {
            existLine = true;
            break;
          }
        }
        if (existLine == true)
        {
          firstLineY = i;
          break;
        }
      }
      beginRow = (firstLineY != -1) ? firstLineY : beginRow;

      // 结束行移到最后一条非空行
      int firstLineY2 = -1;
      // The end row is trimmed only when the start cell is not inside a merge.
      if (theCellRange == null)
      {
        for (int i = endRow; i >= beginRow; i--)
        {
          boolean existLine = false;
          for (int n = endCol; n >= beginCol; n--)
          {
            if (sheet.getCellObject(i, n) != null)
            {
              existLine = true;
              break;
            }
          }
          if (existLine == true)
          {
            firstLineY2 = i;
            break;
          }
        }
      }

      endRow = (firstLineY2 != -1) ? firstLineY2 : endRow;
    }

    // 起始列移到首行第一个有数据的单元格
    for (int i = beginCol; i <= endCol; i++)
    {
      if (sheet.getCellObject(beginRow, i) != null || theCellRange != null && theCellRange.intersects(beginRow, i, beginRow, i))
      {
        beginCol = i;
        break;
      }
    }
    // 结束列移到首行最后一个有数据的单元格
    if (theCellRange == null || endCol == 16383 && endRow == 1048575)
    {
      for (int i = endCol; i >= beginCol; i--)
      {
        if (sheet.getCellObject(beginRow, i) != null)
        {
          endCol = i;
          break;
        }
      }
    }
    // 判断首行是否为跨列的总标题,是则从下一行开始
    boolean hasMergedField = false; //首行两端有值而中间有空单元格
    int totalCouldMerge = 0; //下一行的非空单元格数
    boolean hasFillData = false;
    int w = endCol - beginCol + 1;
    int filledCellNumber = 0;
    if (endRow > beginRow)
    {
      for (int i = beginCol; i <= endCol; i++)
      {
        if (sheet.getCellObject(beginRow, beginCol) != null &&
            sheet.getCellObject(beginRow, endCol) != null && sheet.getCellObject(beginRow, i) == null)
        {
          hasMergedField = true;
        }
        if (sheet.getCellObject(beginRow + 1, i) != null)
        {
          totalCouldMerge++;
        }
        if (sheet.resolveIndex(beginRow + 1, i) > 0)
        {
          hasFillData = true;
        }
        // The first row is skipped as a title once its two ends are filled with a gap between
        // them, the next row is filled across the full width w, and that row has a style. All
        // three must hold together.
        if (hasMergedField == true && totalCouldMerge == w && hasFillData == true)
        {
          beginRow++;
          break;
        }
      }
    }
    // 判断是否把上一行作为标题行
    if (beginRow > 0 && endRow > beginRow && !detectData)
    {
      int totalSame = 0;
      boolean exists = true;
      for (int i = beginCol; i <= endCol; i++)
      {
        // The row above becomes the header only if each of its cells is filled, has a style that
        // differs from the row below, and the row is not merged at beginCol.
        if (sheet.getCellObject(beginRow - 1, i) == null || (sheet.getRangeAt(beginRow - 1, beginCol) != null) || sheet.resolveIndex(beginRow - 1, i) < 0
            || sheet.resolveIndex(beginRow, i) == sheet.resolveIndex(beginRow - 1, i))
        {
          exists = false;
          break;
        }
        if (sheet.getCellObject(beginRow - 1, i) != null)
        {
          if (hasMergedField == false && sheet.resolveIndex(beginRow - 1, i) == sheet.resolveIndex(beginRow, i))
            totalSame++;
        }
      }

      Object promote = null;
      if(fm != null)
        promote = fm.findCellAt(sheet,beginRow,beginCol,beginRow,endCol);
      boolean isCreating = true;
      if(promote != null)
      {
        isCreating = false;
      }

      // The header row is not added when the current top row already belongs to a filter range.
      if (exists && totalSame != endCol - beginCol + 1 && isCreating == true)
      {
        beginRow--;
      }
    }
    return new CellRange(beginRow, beginCol, endRow, endCol);
  }

  /**
   * 跳过首行中的合并区域,求出数据区的起始行
   * @param sheet 当前表单
   * @param beginRow 数据开始行
   * @param beginCol 数据开始列
   * @param endRow 数据结束行
   * @param endCol 数据结束列
   * @return 起始行,超出数据区时返回-1
   */
  private static int skipOccupiedRows(SheetModel2 sheet,int beginRow, int beginCol, int endRow, int endCol)
  {
    MergeRegionManager mergeCellManager = (MergeRegionManager)sheet.getSheetManager(2);
    Vector mergeCells = null;
    //取出首行包含的合并区域
    if(mergeCellManager != null)
      mergeCells = mergeCellManager.getMergesIn(beginRow, beginCol, beginRow, endCol);
    if (mergeCells != null)
    {
      // A selection ending at column 16383 and row 1048575 is left as it is; those are the last
      // column and row of a sheet with 16384 columns and 1048576 rows.
      if(endCol != 16383 || endRow != 1048575)
      {
        boolean foundRange = false;
        int theHighestRow = 0;
        int mergeAreaSize = mergeCells.size();
        // Scans the first-row merges from last to first. A merge that reaches endCol and starts on
        // beginRow ends the search and keeps beginRow. Otherwise the tallest multi-row merge
        // decides how many rows to step down.
        while (mergeAreaSize-- > 0)
        {
          CellRange mergeRange = (CellRange)mergeCells.get(mergeAreaSize);
          if (mergeRange.getEndColumn() == endCol && mergeRange.getStartRow() == beginRow)
          {
            foundRange = true;
            break;
          }
          else if (mergeRange.getRowCount() > 1)
          {
            // Counts the rows from the merge anchor row through beginRow. Example: an anchor at
            // row 3 and beginRow 5 give 3.
            int tempRow = beginRow - mergeRange.getAnchorRow() + 1;
            theHighestRow = tempRow > theHighestRow ? tempRow : theHighestRow;
          }
        }
        if (foundRange == false)
        {
          // Recurses from the row below the merges until either a row has no blocking merge or the
          // step reaches endRow, in which case -1 tells the caller to keep its own beginRow.
          int nextRow = beginRow + theHighestRow;
          if (nextRow < endRow)
            return skipOccupiedRows(sheet,nextRow, beginCol, endRow, endCol);
          else
            return -1;
        }
        else
          return beginRow;
      }
      return beginRow;
    }
    else
      return beginRow;
  }

  // 标准化范围
  public static CellAddress normalizeRange(SheetModel2 sheet,CellAddress rect)
  {
    int row1, col1, row2, col2;
    CellRange range = null;
    if (rect == null)
    {
      Vector sls = sheet.getSelectionList();
      //多个选择是,给出错误提示 
      if (sls.size() > 1)
      {
    	MessageBox.show("w10928");
        return null;
      }
      else
      {
    	//单个选择区域
        range = (CellRange) sls.get(0);
      }
      row1 = range.getStartRow();
      col1 = range.getStartColumn();
      row2 = range.getEndRow();
      col2 = range.getEndColumn();
    }
    else
    {
      row1 = rect.getStartRow();
      col1 = rect.getStartColumn();
      row2 = rect.getEndRow();
      col2 = rect.getEndColumn();
    }
    try{
    	range = adjustRange(sheet,row1,col1,row2,col2,false);
	}catch(Exception e)
	{
		// Exceptions with other messages leave range null, and the getStartRow call below then
		// throws.
		if(e.getMessage().equals("w10928"))
		{
			MessageBox.show("w10928");
	  	    return null;
		}
		else if(e.getMessage().equals("w10927"))
		{
			MessageBox.show("w10927");
	  	    return null;
		}
			
	}
    row1 = range.getStartRow();
    col1 = range.getStartColumn();
    row2 = range.getEndRow();
    col2 = range.getEndColumn();
    /*
    *   标准化范围
    *   第一: 数据源必须有标题行
    *   第二: 选择区域的第一行必须非空
    *                                                 */

    // 添加条件判断，如果第一行有空列，则返回空,提示错误
    for (int i = col1; i <= col2; i++)
    {
      if (sheet.getCellObject(row1, i) == null)
      {
        MessageBox.show("w10929");
        return null;
      }
    }

    if (rect != null)
    {
      rect.setStartRow(row1);
      rect.setStartColumn(col1);
      rect.setEndRow(row2);
      rect.setEndColumn(col2);
    }
    else
    {
      int sheetID = sheet.getIndex();
      rect = new CellAddress(sheetID, sheetID, row1, row2, col1, col2, "", "");
    }

    return rect;
  }

  public static CellAddress getDefaultRange(SheetModel2 sheet)
  {
    return normalizeRange(sheet,null);
  }

  /**
   * 根据数据类型和聚合函数获取聚合值
   *
   * @param type 聚合函数
   * @param beforearr 数据源
   * @param beginIndex 数据源起点
   * @param endIndex 数据源终点
   * @return 聚合后的值
   */
  public static Object aggregate(int type, Vector beforearr, int beginIndex, int endIndex)
  {
    // An empty vector returns null for every type. Otherwise beginIndex is inclusive and endIndex
    // exclusive in every case except the variance group.
    if (beforearr.size() == 0)
    {
      return null;
    }
    switch (type)
    {
      case 0:
        return sum(beforearr, beginIndex, endIndex);
      case 1:
        return count(beforearr, beginIndex, endIndex);
      case 2:
        return average(beforearr, beginIndex, endIndex);
      case 3:
        return maxOrMin(true, beforearr, beginIndex, endIndex);
      case 4:
        return maxOrMin(false, beforearr, beginIndex, endIndex);
      case 5:
        return product(beforearr, beginIndex, endIndex);
      case 6:
        return countNumbers(beforearr, beginIndex, endIndex);
      case 7:
      case 8:
      case 9:
      case 10:
        return stdevOrVariance(beforearr, type, beginIndex, endIndex);
      default:
        return null;
    }
  }

  public static Object sum(Vector beforearr, int beginIndex, int endIndex)
  {
    BigDecimal result = new BigDecimal("0.0");
    for (int i = beginIndex; i < endIndex; i++)
    {
      Object o = beforearr.get(i);
      if (o instanceof Number)
      {
        // Converting through String.valueOf and BigDecimal adds the decimal text of each value, so
        // 0.1 + 0.2 sums to exactly 0.3 before the final conversion to double.
        BigDecimal b2 = new BigDecimal(String.valueOf(o));
        result = result.add(b2);
      } 
      else if(o instanceof ErrorValue)
      {
    	// The first error value in the span stops the sum and returns error 8. Any earlier empty
    	// string has already returned "#VALUE!" at the check below.
    	return ErrorValue.fromCode(8);
      }
      if(o != null && o.equals(""))
    	  return "#VALUE!";
    }
    return new Double(result.doubleValue());
  }

  static Object count(Vector beforearr, int beginIndex, int endIndex)
  {
    long sum = 0;
    for (int i = beginIndex; i < endIndex; i++)
    {
      Object o = beforearr.get(i);
      // This compares references, so only the "" literal instance is treated as empty here; every
      // other non-null object is counted.
      if (o != null && o != "")
      {
        sum++;
      }
    }
    return new Long(sum);
  }

  static Object average(Vector beforearr, int beginIndex, int endIndex)
  {
    double sum = 0;
    int num = 0;
    for (int i = beginIndex; i < endIndex; i++)
    {
      Object o = beforearr.get(i);
      if (o instanceof Number)
      {
        sum += ((Number) o).doubleValue();
        num++;
      }
    }
    // If the span holds no numbers, error 8 is returned instead of dividing by zero.
    if (num == 0)
    {
      // 统计的为空
      return ErrorValue.fromCode(8);
    }
    return new Double(sum / num);
  }

  static Object maxOrMin(boolean max, Vector beforearr, int beginIndex, int endIndex)
  {
    double num = 0;
    boolean first = true; //第一的值
    for (int i = beginIndex; i < endIndex; i++)
    {
      Object o = beforearr.get(i);
      if (o instanceof Number)
      {
        double cur = ((Number) o).doubleValue();
        if (first == true)
        {
          first = false;
          num = cur;
        }
        // On the first number cur equals num, so this compares false and keeps it; afterwards max
        // keeps the larger value and !max keeps the smaller. With no numbers the result stays 0.0.
        if (max == (cur > num))
        {
          num = cur;
        }
      }
    }
    return new Double(num);
  }

  static Object countNumbers(Vector beforearr, int beginIndex, int endIndex)
  {
    long num = 0;
    for (int i = beginIndex; i < endIndex; i++)
    {
      Object o = beforearr.get(i);
      if (o instanceof Number)
      {
        num++;
      }
    }
    return new Long(num);
  }

  static Object product(Vector beforearr, int beginIndex, int endIndex)
  {
    // Only a reversed span returns Integer 0; an empty span falls through to the loop and ncount
    // stays 0.
    if (endIndex - beginIndex < 0)
    {
      return new Integer(0);
    }
    double num = 1;
    int ncount = 0;
    for (int i = beginIndex; i < endIndex; i++)
    {
      Object o = beforearr.get(i);
      if (o instanceof Number)
      {
        num *= ((Number) o).doubleValue();
        ncount++;
      }
    }
    // A span without any Number gives 0 rather than the empty product 1.
    if (ncount == 0)
    {
      num = 0;
    }
    return new Double(num);
  }

  static Object stdevOrVariance(Vector beforearr, int type, int beginIndex, int endIndex)
  {
    // An empty or reversed index span returns Integer 0 before any element is read.
    if (endIndex - beginIndex <= 0)
    {
      return new Integer(0);
    }
    double num = 0;
    double sum0 = 0;
    double sum1 = 0;
    int ncount = 0;
    // Walks the vector from its last element down to index 0 and counts only Number entries;
    // non-numbers are skipped and do not add to ncount.
    int i = beforearr.size();
    while (i-- > 0)
    {
      Object o = beforearr.get(i);
      if (o instanceof Number)
      {
        ncount++;
        double cur = ((Number) beforearr.get(i)).doubleValue();
        sum0 += cur * cur;
        sum1 += cur;
      }
    }
    if (ncount == 0)
    {
      return ErrorValue.fromCode(8);
    }
    // With a single number the sample forms (7 and 9) would divide by zero, so they return the
    // error value; the population forms (8 and 10) go on and yield 0.
    if (ncount == 1)
    {
      if (type == 7)
      {
        return ErrorValue.fromCode(8);
      }
      else if (type == 9)
      {
        return ErrorValue.fromCode(8);
      }
    }

    // Uses the one-pass form n·Σx² − (Σx)², so dividing by n(n−1) gives the sample variance and by
    // n² the population variance. Example: values 2 and 4 give 20·2 − 36 = 4, so the sample
    // variance is 4/2 = 2 and the population variance is 4/4 = 1.
    num = sum0 * ncount - sum1 * sum1;

    switch (type)
    {
      case 7: // 估计标准偏差
        return new Double(Math.sqrt(num / (ncount * (ncount - 1))));
      case 8: // 返回基于整个总体的标准偏差
        return new Double(Math.sqrt(num / (ncount * ncount)));
      case 9: // 估计方差
        return new Double(num / (ncount * (ncount - 1)));
      case 10: // 整个总体的方差
        return new Double(num / (ncount * ncount));
    }
    return null;
  }

  /**创建新的数据透视表
   * @param sheet 源数据所在的表单
   * @param range 源数据区域（包含表头）
   * @return 新建的数据透视表
   */
  public static FormulaEvaluator createPivotTable(SheetModel2 sheet,CellAddress range)
  {
    if(range == null)
      return null;

    CellAnchor data = createPivotData(sheet,range);
    if (data == null)
      return null;

    int r1 = range.getStartRow();
    int r2 = range.getEndRow();
    int c1 = range.getStartColumn();
    int c2 = range.getEndColumn();
    FormulaEvaluator pivotTable = new FormulaEvaluator(sheet.getSheet().getDocument().getTitle(),data);

   

    applyFieldNames(sheet,r1, r2, c1, c2, pivotTable);
    assignTableName(sheet,pivotTable);
    return pivotTable;
  }

  public static FormulaEvaluator createPivotTableFromCache(SheetModel2 sheet,AutoFilter fm)
  {
    if(fm.getRange() == null)
        return null;

    CellAnchor data = createPivotDataFromCache(sheet,fm);
    if (data == null)
      return null;

    CellRange range = fm.getRange();
    int r1 = range.getStartRow();
    int r2 = range.getEndRow();
    int c1 = range.getStartColumn();
    int c2 = range.getEndColumn();
    FormulaEvaluator pivotTable = new FormulaEvaluator(sheet.getSheet().getDocument().getTitle(),data);
    applyFieldNames(sheet,r1, r2, c1, c2, pivotTable);
    assignTableName(sheet,pivotTable);
    return pivotTable;
  }

  // 各列数据格式一致时,把该格式设给对应字段
  public static void applyFieldNames(SheetModel2 sheet, int r1, int r2, int c1, int c2, FormulaEvaluator pivotTable)
  {
    SheetFlags fp = sheet.getSheetFlags();

    for(int i = c1; i <= c2; i++)
    {
      int f = -1;
      String fName = null;
      for(int j = r1+1; j <= r2; j++)
      {
        if(sheet.getCellObject(j,i) != null)
        {
          int flIndex = sheet.resolveIndex(j,i);
          if(flIndex == -1)
          {
            f = -1;
            break;
          }
          CellStyle2 fl = fp.styleAt(flIndex);
          if(fl == null || !fl.hasNumberFormat)
          {
            f = -1;
            break;
          }

          if(f == -1)
          {
            f = fl.formatType;
            fName = fl.formatCode;
          }
          else if(f != fl.formatType || (fName != null && fl.formatCode != null && !fName.equals(fl.formatCode)))
          {
            f = -1;
            break;
          }
        }
      }
      // A format is set only when every filled data cell in the column (header row excluded) has
      // the same number format type and code. A column with no filled cells keeps -1, and type 0
      // is also never applied.
      if(f > 0)
        pivotTable.getFields()[i - c1].setNumberFormat(f,fName);
    }

  }

  // 给数据透视表取一个在本表单中未用过的名称
  public static void assignTableName(SheetModel2 sheet,FormulaEvaluator pivotTable)
  {
  	PivotStyleManager cache = (PivotStyleManager) sheet.getSheet().findEntry(14);
    PivotView[] tables = cache != null ? cache.getPivotsOf(sheet) : null;
    // When the sheet has no pivot tables, the default number is used without any check.
    if (tables != null && tables.length != 0)
    {
      int tableNameIndex = FormulaEvaluator.defaultTableNumber;
      String checkName = "\u6570\u636e\u900f\u89c6\u8868" + tableNameIndex;
      int count = tables.length;
      for(int i=0; i<count; i++)
      {
        String tblName = ((FormulaEvaluator)tables[i]).getRenderer().getName();
        if(tblName != null && tblName.equals(checkName))
        {
          tableNameIndex++;
          checkName = "\u6570\u636e\u900f\u89c6\u8868" + tableNameIndex;
          // 名称已被占用,从第一个表重新检查
          i=-1;
        }
      }
      pivotTable.getRenderer().setName(checkName);
    }
    else
    {
      pivotTable.getRenderer().setName("\u6570\u636e\u900f\u89c6\u8868" + FormulaEvaluator.defaultTableNumber);
    }
  }

  /**
   * 创建Accessor，构造数据源
   * @param sheet 源数据所在的表单
   * @param address 源数据区域（包含表头）
   * @return 构建的数据源
   */
  public static CellAnchor createPivotData(SheetModel2 sheet,CellAddress 
      address)
  {
    if(address == null)
      return null;
    CellAddress normalizedExt = normalizeRange(sheet,address);
    if(normalizedExt == null)
      return null;
    return new CellAnchor(sheet,normalizedExt);
  }

  public static CellAnchor createPivotDataFromCache(SheetModel2 sheet,AutoFilter 
      fm)
  {
    if(fm == null)
      return null;
    return new CellAnchor(sheet,fm);
  }

  public static FormulaEvaluator createPivotTableFromDocument(ImportSource docSrc, SpreadsheetView book)
  {
    IntList types = new IntList();
    CellAnchor data=null;
	try
	{
		data = new CellAnchor(docSrc,book,types);
	} catch (BrowserException e) {
		MessageBox.show("w11037");
		return null;
	}catch(SQLException sqle)
	{
		MessageBox.show("w11037");
		return null;
	}
     
    FormulaEvaluator tbl = new FormulaEvaluator(book.getDocument().getTitle(),data);
    DataItem[] items = tbl.getFields();
    int i = items.length;
    while(i-- >0)
    {
    	// types holds one SQL type per field in field order; timestamp and date columns get a
    	// date-time format.
    	int type = types.get(i);
    	if(type == Types.TIMESTAMP || type == Types.DATE)
    		items[i].setWeightAndLabel(5,"yyyy-m-d h:mm");
    }
    return tbl;
  }

  /**用当前选择区域创建新的数据透视表
   * @param sheet 当前表单
   * @return 新建的数据透视表
   */
  public static FormulaEvaluator createPivotTableFromSelection(SheetModel2 sheet)
  {
    return createPivotTable(sheet,getDefaultRange(sheet));
  }

  /**更新数据透视表源数据*/
  public static void refreshPivotItems(SpreadsheetView book)
  {
	  if(book.isLoading())
      return;
    Vector sheets = book.getSheets();
    int count = sheets.size();
    for (int i = 0; i < count; i++)
    {
      SheetModel2 sheet = (SheetModel2) sheets.get(i);
      PivotStyleManager pivotCache = (PivotStyleManager) sheet.getSheet().findEntry(14);
      PivotView[] tables = pivotCache != null ? pivotCache.getPivotsOf(sheet) : null;
      if (tables != null)
      {
        int l = tables.length;
        while (l-- > 0)
        {
        	CellAnchor accessor = ((FormulaEvaluator)tables[l]).getTable();
          CellAddress addr = accessor.getAddress();
          // 重新关联源数据所在的自动筛选区域
          TableStyleManager cm = (TableStyleManager) book.findEntry(10);
          if(cm != null)
          {
            // Uses the end sheet when the start sheet is -1. Addresses with no sheet at all skip
            // the filter re-link.
            int fmIndex = addr.getStartSheet() == -1 ? addr.getEndSheet() : addr.getStartSheet();
            if(fmIndex != -1)
            {
              Collection filters = cm.getCellsOf(book.getSheetByIndex(fmIndex));
              if(filters != null && filters.size() > 0)
              {
                for(Iterator it=filters.iterator();it.hasNext();)
                {
                  AutoFilter tempFilter = (AutoFilter)it.next();
                  // Any filter range that contains the source address is linked. When several
                  // match, the last one iterated wins.
                  if(tempFilter.getRange().contains(addr))
                    accessor.setAutoFilter(tempFilter);
                }
              }
            }
              
          }
          // Only tables marked to refresh on open are rebuilt, and nothing here runs while the
          // book is still loading.
          if (tables[l] != null && ((FormulaEvaluator)tables[l]).getRenderer().isRefreshOnOpen())
          {
            ((FormulaEvaluator)tables[l]).refreshView(true);
          }
        }
      }
    }
  }

  public static boolean hasPivotStyleName(String name, SheetView view)
  {
    if(name == null || name.length() == 0)
      return false;

    SpreadsheetView book = view.getSheet().getDocument();
    TableStyleManager cm = (TableStyleManager)book.findEntry(10);
    Object fm = null;
    if(cm != null)//找到数据区
        fm = cm.findCellByName(name);
    if(fm != null)
      return true;


    PrintNames pivotNamess = PrintNames.find(book);
    if(pivotNamess == null)
      return false;
    Iterator it = pivotNamess.getAllNames().iterator();
    SheetClipboard eo = null;
    while(it.hasNext())
    {
      eo = (SheetClipboard)it.next();
      // Name matching is case-insensitive against each stored name; table names are checked first.
      if(name.toUpperCase().equals(eo.getHtml().toUpperCase()))
          return true;
    }
    return false;
  }

  /**
   * 计算字段自动矩阵
   * @param view 当前数据透视表
   * @param indexes 未使用
   * @param indexMatrix 待过滤的索引矩阵
   * @return 按行字段与列字段过滤后的索引矩阵
   */
  public static int[][] computeFieldMatrix(FormulaEvaluator view,
                                           Vector indexes,int[][] indexMatrix)
  {
    Vector rows = view.getRowFields();
    Vector cols = view.getColumnFields(true);
    // Row fields filter the matrix first, then column fields; the indexes argument is not read.
    indexMatrix = filterIndexRows(view,indexMatrix,rows);
    indexMatrix = filterIndexRowsByRange(view,indexMatrix,cols);
    return indexMatrix;
  }

  /**过滤数据透视表
   * @param accessor 源数据
   */
  public static void refreshPivotLayout(CellRangeResolver accessor)
  {
    Vector rows = accessor.getFilterItems();
    Vector cols = accessor.getFilterItems(true);
    // The filter is applied again after the row filters so that the date-group filters work on the
    // narrowed rows.
    Vector filteredRows = accessor.applyFilter();
    applyRowFilters(accessor,filteredRows,rows);
    filteredRows = accessor.applyFilter();
    applyDateGroupFilters(accessor,filteredRows,cols);
  }


    /**
     * Applies content rules (filter types 2 and 3) to the pivot cross-index, where each
     * crossRows[field] holds one item code per record. Returns the original array, a compacted
     * copy, or null when no record survives.
     */
    private static int[][] filterIndexRows(SheetView sheetView, int[][] crossRows, Vector filterRules) {
        if (filterRules == null || filterRules.size() < 1) {
            return crossRows;
        }
        if (crossRows == null) {
            return null;
        }

        // 生成一个标记数组, 用于标记需要隐藏的列
        int dataRowsCount = crossRows[0].length;
        int rowCount = dataRowsCount;
        boolean[] markArray = new boolean[dataRowsCount];

        int size = filterRules.size();
        // 遍历所有规则
        for (int i = 0; i < size; i++) {
            FilterRule rule = (FilterRule) filterRules.get(i);
            if (rule == null) {
                continue;
            }
            // The field index selects both the filter column and the row of crossRows whose codes
            // are compared below.
            int index = ((FilterRule) filterRules.get(i)).getFieldIndex();
            FilterColumn fcolumn = sheetView.getFilters().getColumn(index);
            // 仅对内容过滤进行处理
            int filterType = fcolumn.getType();
            if (filterType == 2 || filterType == 3) {
                boolean hasSubTotal = fcolumn.hasSubTotal();
                Vector items = fcolumn.getItems();
                if (items != null) {
                    // 取得第一个条件
                    Object condition = null;
                    int operator = rule.getOperator();
                    String operand1 = rule.getValue1();
                    boolean dateCheck = FilterUtils.isWildcard(operand1);
                    // When the first operand is date text, only operators 3 and 5 normalise it and
                    // switch off the date check. Operators 4 and 6 keep the date check with the
                    // normalised text as the condition. Any other operator leaves the condition
                    // null.
                    if (!dateCheck) {
                        if (hasSubTotal) {
                            // 不是日期
                            // 并且可以有分类汇总，表明值是可以比较的类型
                            condition = FilterUtils.parseValue(operand1);
                        } else {
                            // 是简单文本
                            condition = operand1;
                        }
                    } else if (operator == 3 || operator == 5) {
                        operand1 = FilterUtils.stripWildcards(operand1);
                        dateCheck = false;
                    } else if (operator == 4 || operator == 6) {
                        condition = FilterUtils.stripWildcards(operand1);
                    }

                    // 第二个条件
                    Object condition2 = null;
                    int operator2 = rule.getOperator2();
                    String operand2 = rule.getValue2();
                    boolean dateCheck2 = FilterUtils.isWildcard(operand2);
                    if (!dateCheck2) {
                        if (hasSubTotal) {
                            // 不是日期
                            // 并且可以有分类汇总，表明值是可以比较的类型
                            condition2 = FilterUtils.parseValue(operand2);
                        } else {
                            // 是简单文本
                            condition2 = operand2;
                        }
                    } else if (operator2 == 3 || operator2 == 5) {
                        operand2 = FilterUtils.stripWildcards(operand2);
                        dateCheck2 = false;
                    } else if (operator2 == 4 || operator2 == 6) {
                        condition2 = FilterUtils.stripWildcards(operand2);
                    }


                    int count = items.size();
                    // Blank items never cause records to be marked.
                    for (int k = 0; k < count; k++) {
                        boolean match = false;

                        ItemFlags item = (ItemFlags) items.get(k);
                        if (item.isBlank()) {
                            // 不参加过滤
                            continue;
                        }

                        // indexOf returns the first equal element, so the code is this item's
                        // position in the column's item list. It is compared against the
                        // per-record codes in crossRows[index].
                        int code = items.indexOf(item);
                        // 根据索引取得值
                        Object value  = sheetView.getItemValue(index, code, !hasSubTotal, true);
                        // 设定符合条件标志
                        if (rule.isAnd()) {
                            // 同时满足两个条件
                            if (operator2 > 0) {
                                match = FilterUtils.matches(null, false, value, -1, -1, operator, condition, operand1, dateCheck, false, null);
                                match = match && FilterUtils.matches(null, false, value, -1, -1, operator2, condition2, operand2, dateCheck2, false, null);
                            }
                        } else {
                            if (operator2 > 0) {
                                match = FilterUtils.matches(null, false, value, -1, -1, operator, condition, operand1, dateCheck, false, null);
                                // 不是同时满足两个的
                                match = match || FilterUtils.matches(null, false, value, -1, -1, operator2, condition2, operand2, dateCheck2, false, null);
                            } else {
                                // 只有第一个条件
                                match = FilterUtils.matches(null, false, value, -1, -1, operator, condition, operand1, dateCheck, false, null);
                            }
                        }
                        if (!match) {
                            // 根据行索引标记受影响的单元格
                            int[] indexes = crossRows[index];
                            for (int m = 0; m < dataRowsCount; m++) {
                                // The mark check keeps rowCount equal to the number of unmarked
                                // records, even when several rules or items hit the same record.
                                if (!markArray[m]) {
                                    if (indexes[m] == code) {
                                        markArray[m] = true;
                                        // 标记为影响的记录
                                        rowCount--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The crossRows array is returned as is when no record was marked, and null when every
        // record was marked. Otherwise a compacted copy is returned.
        if (rowCount == dataRowsCount) {
            return crossRows;
        } else if (rowCount == 0) {
            return null;
        } else {
            // 生成新的交叉索引
            int[][] newCrossRows = new int[crossRows.length][rowCount];

            int k = 0;
            // 排除不用的列
            for (int n = 0; n < dataRowsCount; n++) {
                if (!markArray[n]) {
                    // 复制保留的列
                    for (int m = 0; m < crossRows.length; m++) {
                        if (crossRows[m] != null) {
                            newCrossRows[m][k] = crossRows[m][n];
                        }
                    }
                    k++;
                }
            }
            return newCrossRows;
        }
    }

    /**
     * Applies content rules to the owner's item list in place, hiding filterable items that fail
     * the rule. When every entry fails, it clears the owner's snapshot instead of removing
     * entries.
     */
    private static void applyRowFilters(CellRangeResolver owner, Vector items, Vector filterRules) {
        if (filterRules == null || filterRules.size() < 1) {
                return;
        }
        if (items == null) {
            return;
        }

        // 生成一个标记数组, 用于标记需要隐藏的列
        int dataRowsCount = items.size();
        int rowCount = dataRowsCount;
        boolean[] markArray = new boolean[dataRowsCount];

        int size = filterRules.size();
        // 遍历所有规则
        for (int i = 0; i < size; i++) {
            FilterRule rule = (FilterRule) filterRules.get(i);
            if (rule == null) {
                continue;
            }
            int index = ((FilterRule) filterRules.get(i)).getFieldIndex();
            // The rule's field index selects the filter column. Only types 2 and 3 are processed,
            // and any other type leaves the records unmarked by this rule.
            FilterColumn fcolumn = owner.setType(index);
            // 仅对内容过滤进行处理
            int filterType = fcolumn.getType();
            if (filterType == 2 || filterType == 3) {
                boolean hasSubTotal = fcolumn.hasSubTotal();
                boolean isRawLink = fcolumn.isLinkDate();
                Vector existItems = fcolumn.getVisibleItems();
                if (existItems == null) {
                    continue;
                }

                // 选择关联值数据
                boolean selectLinked = false;
                // 有分类汇总和
                if (hasSubTotal) {
                    if (fcolumn.isValueLinked()) {
                        selectLinked = true;
                    }
                }

                Vector values = new Vector();
                // 第一个条件
                Object parsedValue1 = null;
                int operator = rule.getOperator();
                String value1 = rule.getValue1();
                int value1_type = rule.getDateType(true) == 5 && operator == 3 && operator == 4 && operator == 5 && operator == 6 ? 1 : 0;
                boolean dateCheck = FilterUtils.isWildcard(value1);
                if (!dateCheck) {
                    if (hasSubTotal && value1_type == 0) {
                        // 不是日期
                        // 并且可以有分类汇总，表明值是可以比较的类型
                        parsedValue1 = FilterUtils.parseValue(value1);
                    } else {
                        // 是简单文本
                        parsedValue1 = value1;
                    }
                } else if (operator == 3 || operator == 5) {
                    value1 = FilterUtils.stripWildcards(value1);
                    if (hasSubTotal && value1_type == 0) {
                        parsedValue1 = FilterUtils.parseValue(value1);
                    } else {
                        // 是简单文本
                        parsedValue1 = value1;
                    }
                    dateCheck = false;
                } else if (operator == 4 || operator == 6) {
                    parsedValue1 = FilterUtils.stripWildcards(value1);
                }

                // 第二个条件
                int operator2 = rule.getOperator2();
                String value2 = rule.getValue2();
                Object parsedValue2 = null;
                // 取得第二个条件检测类型
                boolean dateCheck2 = FilterUtils.isWildcard(value2);
                if (!dateCheck2) {
                    if (hasSubTotal && value1_type == 0) {
                        // 不是日期
                        // 并且可以有分类汇总，表明值是可以比较的类型
                        parsedValue2 = FilterUtils.parseValue(value2);
                    } else {
                        // 是简单文本
                        parsedValue2 = value2;
                    }
                } else if (operator2 == 3 || operator2 == 5) {
                    value2 = FilterUtils.stripWildcards(value2);
                    parsedValue2 = value2;
                    dateCheck2 = false;
                } else if (operator2 == 4 || operator2 == 6) {
                    parsedValue2 = FilterUtils.stripWildcards(value2);
                }

                // In value-linked mode every grid row is tested against the rule directly. The
                // mark index k is a row position in the grid, so the grid must have at least
                // dataRowsCount rows.
                if (selectLinked) {
                    // 按表格中的单元值逐行检查
                    AttrValue[][] cells = owner.getOwner2().getGrid().getCells();
                    for (int r = 0; r < cells.length; r++) {
                        values.add(cells[r][index]);
                    }
                    for (int k = 0; k < dataRowsCount; k++) {
                        boolean match = true;
                        // An indexed field stores an index into the column's value table, not the
                        // value itself, so the value is looked up there first.
                        boolean indexed = owner.getOwner2().getField(index).isLinkEnabled();
                        Object value;
                        if (indexed) {
                            value = fcolumn.getValueTable().getValue(((AttrValue) values.get(k)).getValueIndex());
                        } else {
                            value = ((AttrValue) values.get(k)).getValue();
                        }
                        if (rule.isAnd()) {
                            // 同时满足两个条件
                            if (operator2 > 0) {
                                // With subtotals the cell value is reparsed from its text so that
                                // it has the same form as the parsed operands.
                                if (hasSubTotal && value != null) {
                                    value = FilterUtils.parseValue(value.toString());
                                }
                                match = FilterUtils.matches(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                                match = match && FilterUtils.matches(null, false, value, -1, -1, operator2, parsedValue2, value2, dateCheck2, false, null);
                            }
                        } else if (operator2 > 0) {
                            if (hasSubTotal && value != null) {
                                value = FilterUtils.parseValue(value.toString());
                            }
                            match = FilterUtils.matches(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                            // 不是同时满足两个的
                            match = match || FilterUtils.matches(null, false, value, -1, -1, operator2, parsedValue2, value2, dateCheck2, false, null);
                        } else {
                            // 只有第一个条件
                            if (hasSubTotal && value != null) {
                                value = FilterUtils.parseValue(value.toString());
                            }
                            match = FilterUtils.matches(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                        }
                        if (!match) {
                            markArray[k] = true;
                            rowCount--;
                        }
                    }
                } else {

                    int count = existItems.size();
                    for (int k = 0; k < count; k++) {
                        boolean match = false;

                        ItemFlags item = (ItemFlags) existItems.get(k);
                        if (item.isBlank()) {
                            // 不参加过滤
                            continue;
                        }

                        int code = item.getCode();
                        // 根据项目取得值
                        Object value  = null;
                        if(hasSubTotal){
                            // The choice between the raw text and the display text depends on
                            // whether the column's date link is raw.
                            if(isRawLink){
                                value = fcolumn.getRawText(item);
                            } else {
                                value = fcolumn.getDisplayText(item);
                            }
                        } else {
                            // Without subtotals the display value is turned into a String so that
                            // the comparison is textual.
                            value = fcolumn.getDisplayText(item).toString();
                        }
                            // 设定符合条件标志
                            if (rule.isAnd()) {
                                // 同时满足两个条件
                                if (operator2 > 0) {
                                    if (hasSubTotal && value != null) {
                                        value = FilterUtils.parseValue(value.toString());
                                    }
                                    match = FilterUtils.matches(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                                    match = match && FilterUtils.matches(null, false, value, -1, -1, operator2, parsedValue2, value2, dateCheck2, false, null);
                                }
                            } else {
                                if (operator2 > 0) {
                                    if (hasSubTotal && value != null) {
                                        value = FilterUtils.parseValue(value.toString());
                                    }
                                    match = FilterUtils.matches(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                                    // 不是同时满足两个的
                                    match = match || FilterUtils.matches(null, false, value, -1, -1, operator2, parsedValue2, value2, dateCheck2, false, null);
                                } else {
                                    // 只有第一个条件
                                    if (hasSubTotal && value != null) {
                                        // Operators 11 and 12 are compared against the unparsed
                                        // display text. All other operators compare the parsed
                                        // value, and a non-empty first operand is reparsed in the
                                        // same way so both sides take the same form.
                                        if (operator != 11 && operator != 12) {
                                            value = FilterUtils.parseValue(value.toString());
                                            if (value1 != null && value1.length() > 0 && value1_type == 0) {
                                                value1 = FilterUtils.parseValue(value1).toString();
                                            }
                                        }
                                    }
                                    match = FilterUtils.matches(null, false, value, -1, -1, operator, parsedValue1, value1, dateCheck, false, null);
                                    // 显示为(空白)的项不满足条件
                                    if (value.toString().equalsIgnoreCase("(空白)")) {
                                        match = false;
                                    }
                                }
                            }
                            // Only filterable items get their hidden flag updated to follow the
                            // match result. Marking of the affected records below happens for all
                            // items regardless.
                            if (item.isFilterable()) {
                                if (match)
                                    item.setReadOnly(false);
                                else
                                    item.setReadOnly(true);
                                if (rowCount == 0)
                                    rowCount--;
                            }
                            if (!match) {
                                // 根据行索引标记受影响的单元格
                                int[] indexes = owner.getStyleIndexes(index);
                                for (int m = 0; m < dataRowsCount; m++) {
                                    if (!markArray[m]) {
                                        if (indexes[m] == code) {
                                            markArray[m] = true;
                                            // 标记为影响的记录
                                            rowCount--;
                                        }
                                    }
                                }
                            }


                    }

                }
            }
        }
        // If every entry was marked, the snapshot is cleared instead of removing entries one by
        // one. If nothing was marked, items is left untouched.
        if (rowCount == dataRowsCount) {
            // 所有项目都满足条件
            return;
        } else if (rowCount == 0) {
            owner.clearSnapshotA();
        } else {
            // Removal runs from the end so that the indices of still-unremoved earlier entries
            // stay valid while items shrink.
            for (int n = dataRowsCount - 1; n >= 0; n--) {
                // 删除不用的项
                if (markArray[n]) {
                    items.remove(n);
                }
            }
        }
    }

    /*
     * 用于日期组的过滤索引单元格
     */
    private static int[][] filterIndexRowsByRange(SheetView sheetView, int[][] crossRows, Vector filterRules) {
        if (filterRules == null || filterRules.size() < 1) {
            return crossRows;
        }

        // 生成一个标记数组, 用于标记需要隐藏的列
        int dataRowsCount = crossRows[0].length;
        int rowCount = dataRowsCount;
        boolean[] markArray = new boolean[dataRowsCount];

        int size = filterRules.size();
        // 遍历所有规则
        for (int i = 0; i < size; i++) {
            FilterRule rule = (FilterRule) filterRules.get(i);
            if (rule == null) {
                continue;
            }
            int index = ((FilterRule) filterRules.get(i)).getFieldIndex();
            ConditionItem[] conditions = sheetView.getConditions(index).getItems();
            if (conditions == null) {
                continue;
            }

            // The rule type decides whether records are matched by quarter, by month, or by the
            // numeric bounds.
            byte type = rule.getRuleType();
            // 第一个条件值
            double value1 = FormulaUtil.evaluateNumberAt(rule.getValue1(), null);
            // 第二个条件值
            double value2 = FormulaUtil.evaluateNumberAt(rule.getValue2(), null);
            final int QUARTER = 20, MONTH = 30;
            int timeType = 0;
            int unitValue = 0;
            // 日期类型
            switch (type) {
                case 50:
                case 51:
                case 52:
                case 53:
                    timeType = QUARTER;
                    // 某一个季度, 从0开始
                    unitValue = type - 50;
                    break;
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                    // 月份
                    timeType = MONTH;
                    // Months are one-based here: code 54 gives 1 and code 65 gives 12, so they
                    // compare directly with the month from splitDate.
                    unitValue = type - 54 + 1;
                    break;
                default:
                    break;
            }

            int count = conditions.length;
            // 检查规则判断
            for (int k = 0; k < count; k++) {
                boolean markTag = false;
                ConditionItem item = conditions[k];
                if (item.isBlank()) {
                    continue;
                }
                int recordIndex = item.getRecordIndex();
                // 取得值
                Object cellValue = sheetView.getEditTarget().getCellObject(index, recordIndex);
                if (cellValue instanceof Number) {
                    double value = ((Number)cellValue).doubleValue();
                    // 日期序列值的有效范围, 超出范围的不是日期
                    if (value >= 0.0 && value <= 2958465.999999) {
                        switch (timeType) {
                            case QUARTER : {
                                // 日期中的季度
                                int[] temp = FunctionRegistry.toDateParts((int)value);
                                // Months 1..12 map to quarters 0..3, the same zero-based numbering
                                // unitValue uses for codes 50..53. For example, month 5 gives (5 -
                                // 1) / 3 = 1, which matches code 51.
                                int quarter = (temp[1] - 1) / 3;
                                // 比较季度
                                if (quarter == unitValue)
                                    markTag = true;
                                break;
                            }
                            case MONTH : {
                                // 日期中的月份
                                int[] temp = FunctionRegistry.toDateParts((int)value);
                                int month = temp[1];
                                // 比较月份
                                if (month == unitValue)
                                    markTag = true;
                                break;
                            }
                            // This is a half-open interval: value1 is included and value2 is
                            // excluded, so adjacent ranges never both claim the same boundary
                            // value.
                            default:
                                // 比较区间上下限值
                                if (value >= value1 && value < value2)
                                    markTag = true;
                        }
                    }

                }
                if (!markTag) {

                    // 根据行索引标记受影响的单元格
                    int[] indexes = crossRows[index];
                    for (int m = 0; m < dataRowsCount; m++) {
                        if (!markArray[m]) {
                            if (indexes[m] == recordIndex) {
                                markArray[m] = true;
                                // 标记为影响的记录
                                rowCount--;
                            }
                        }
                    }

                }
            }
        }
        if (rowCount == dataRowsCount) {
            return crossRows;
        } else if (rowCount == 0) {
            // 没有数据被保留
            return null;
        } else {

            // 生成新的交叉索引
            int[][] newCrossRows = new int[crossRows.length][rowCount];

            int k = 0;
            // 排除不用的列
            for (int n = 0; n < dataRowsCount; n++) {
                if (!markArray[n]) {
                    // 复制保留的列
                    for (int m = 0; m < crossRows.length; m++) {
                        if (crossRows[m] != null) {
                            newCrossRows[m][k] = crossRows[m][n];
                        }
                    }
                    k++;
                }
            }
            return newCrossRows;
        }
    }

    /**
     * Recomputes a relative date rule's bounds from the current date and writes them back into the
     * rule. The rule is changed in place.
     */
    private static void setDateGroupValues(FilterRule rule, int groupType, SpreadsheetView view) {
        int ruleType = groupType;
        // 日期范围的类别
        int dateType = 0;
        // 相对当前日期的偏移: 1, 0, -1
        int offset = 0;
        switch(ruleType) {
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                // The fifteen codes 34..48 form five groups of three. The group selects the period
                // (0 day, 3 week, 6 month, 9 quarter, 12 year) and the position selects the
                // offset: 34 gives dateType 0 and offset 1, 35 gives 0 and 0, 36 gives 0 and -1,
                // 37 gives 3 and 1, and 48 gives 12 and -1.
                dateType = (ruleType - 34) / 3 * 3;
                // The offset runs 1, 0, -1 inside each group of three, for example (40 - 34) % 3 =
                // 0, so the offset is 1.
                offset = 1 - (ruleType - 34) % 3;
                break;
            case 49:
                dateType = 15;
                break;
            case 50:
            case 51:
            case 52:
            case 53:
                dateType = 20;
                break;
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
                dateType = 30;
                break;
            default:
                break;
        }
        // The view's direction is passed to every DateRanges call, so the computed bounds can
        // depend on it.
        boolean rtl = view.isRtl();
        int[] range = null;
        switch (dateType) {
            case 0:
                // 日
                range = DateRanges.dayRange(offset, rtl);
                break;
            case 3:
                // 周
                range = DateRanges.weekRange(offset, rtl);
                break;
            case 6:
                // 月
                range = DateRanges.monthRange(-1, offset, rtl);
                break;
            case 9:
                // 季度
                range = DateRanges.quarterRange(-1, offset, rtl);
                break;
            case 12:
                // 年
                range = DateRanges.yearRange(offset, rtl);
                break;
            case 15:
                // 年初至今
                range = DateRanges.yearToDateRange(rtl);
                break;
            default:
                break;
        }
        // The rule receives the range endpoints as its two values and is set to OR mode. Codes
        // outside 34..49 produce no range and leave the rule with empty values and zero operators.
        if (range != null) {
            int[] endpoints = range;
            int low = endpoints[0];
            int high = endpoints[1];

            rule.setValue1(low);
            rule.setOperator(4);
            rule.setValue2(high);
            rule.setOperator2(5);
            rule.setAnd(false);
        } else {
            rule.setValue1("");
            rule.setValue2("");
            rule.setOperator(0);
            rule.setOperator2(0);
        }

    }

    // 日期组过滤
    private static void applyDateGroupFilters(CellRangeResolver owner, Vector items, Vector filterRules) {
        if (items == null || filterRules == null || filterRules.size() < 1) {
            return;
        }

        // 生成一个标记数组, 用于标记需要隐藏的列
        int dataRowsCount = items.size();
        int rowCount = dataRowsCount;
        boolean[] markArray = new boolean[dataRowsCount];

        int size = filterRules.size();
        // 遍历所有规则
        for (int i = 0; i < size; i++) {
            FilterRule rule = (FilterRule) filterRules.get(i);
            if (rule == null) {
                continue;
            }
            int index = ((FilterRule) filterRules.get(i)).getFieldIndex();
            Vector existItems = owner.setType(index).getVisibleItems();
            FilterColumn fcolumn = owner.setType(index);
            if (existItems == null) {
                continue;
            }

            // 规则类型
            byte ruleType = rule.getRuleType();

            // 查找该区域所属的数据透视表
            SpreadsheetView spreadsheetView = owner.getPivot().getWorkbook().getView().getSpreadsheetView();
            // When several tables share this owner as their source, the loop keeps the last match.
            // If none matches, table stays null and no dynamic date refresh happens.
            MainFrame[] range = ((PivotStyleManager)spreadsheetView.findEntry(14)).getAllPivots();
            FormulaEvaluator table = null;
            if(range != null) {
                for(int k=0; k<range.length; k++) {
                    if(range[k].getSource().equals(owner)) {
                        table = (FormulaEvaluator) range[k];
                    }
                }
            }
            // This must run before value1 and value2 are read below, because it rewrites the
            // rule's bounds and operators for the current date. When the table does not use
            // dynamic dates, the stored bounds are used as they are.
            if(table != null && table.usesDynamicDates()) {
                // 按当前日期重新设定规则的日期范围
                setDateGroupValues(rule, ruleType, spreadsheetView);
            }
            // 第一个条件值（大于等于）
            double value1 = FormulaUtil.evaluateNumberAt(rule.getValue1(), null);
            // 第二个条件值（小于）
            double value2 = FormulaUtil.evaluateNumberAt(rule.getValue2(), null);

            final int QUARTER = 20, MONTH = 30;
            int timeType = 0;
            int unitValue = 0;
            // 日期类型
            switch (ruleType) {
                case 50:
                case 51:
                case 52:
                case 53:
                    timeType = QUARTER;
                    // 某一个季度, 从0开始
                    unitValue = ruleType - 50;
                    break;
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                    // 月份
                    timeType = MONTH;
                    // Code 54 maps to month 1 and code 65 to month 12, the same numbering as the
                    // month taken from splitDate below.
                    unitValue = ruleType - 54 + 1;
                    break;
                default:
                    break;
            }
            // 是值映射
            if(fcolumn.hasSubTotal() && fcolumn.isValueLinked()) {
                // 列项字段索引
                int colIndex = fcolumn.getColumnIndex();
                // 取得列项
                Vector val = ((Row)owner.getOwner2().getRows().get(colIndex)).getCellValues();
                // 清除空项值
                Iterator it = val.iterator();
                while (it.hasNext()) {
                    if (((AttrValue)it.next()).isBlank()) {
                        it.remove();
                    }
                }
                if(val == null) {
                    continue;
                }
                int count = val.size();
                for(int k=0; k<count; k++) {
                    // A non-numeric value, or a number outside the date range, keeps match true
                    // and is never marked.
                    boolean match = true;
                    Object value = ((AttrValue)val.get(k)).getValue();
                    if(value instanceof Number) {
                            double realValue = ((Number)value).doubleValue();
                            // 日期序列值的有效范围, 超出范围的不是日期
                            if(realValue >= 0.0 && realValue <= 2958465.999999) {
                                switch (timeType) {
                                    case QUARTER : {
                                        // 日期中的季度
                                        int[] temp = FunctionRegistry.toDateParts((int)realValue);
                                        // For example, month 12 gives (12 - 1) / 3 = 3, which
                                        // matches code 53.
                                        int quarter = (temp[1] - 1) / 3;
                                        // 比较季度
                                        if (quarter != unitValue)
                                            match = false;
                                        break;
                                    }
                                    case MONTH : {
                                        // 日期中的月份
                                        int[] temp = FunctionRegistry.toDateParts((int)realValue);
                                        int month = temp[1];
                                        // 比较月份
                                        if (month != unitValue)
                                            match = false;
                                        break;
                                    }
                                    default:
                                        // 比较区间上下限值
                                        if (!(realValue >= value1 && realValue < value2))
                                            match = false;
                                }
                            }

                    }
                    if(!match) {
                        // 进行标记
                        markArray[k] = true;
                        rowCount--;
                    }
                }
                continue;
            }



            int count = existItems.size();
            for (int k = 0; k < count; k++) {

                ItemFlags item = (ItemFlags) existItems.get(k);
                if (item.isBlank()) {
                    // 不参加过滤
                    continue;
                }
                boolean match = false;
                int code = item.getCode();

                int index2 = existItems.indexOf(item);
                // The value is looked up by the item's position in the visible list, while
                // matching records are found through the item's code.
                Object cellValue = owner.setType(index).getDisplayValue(index2);
                if (cellValue instanceof Number) {
                    double value = ((Number)cellValue).doubleValue();
                    // 日期序列值的有效范围, 超出范围的不是日期
                    if (value >= 0.0 && value <= 2958465.999999) {
                        switch (timeType) {
                            case QUARTER : {
                                // 日期中的季度
                                int[] temp = FunctionRegistry.toDateParts((int)value);
                                int quarter = (temp[1] - 1) / 3;
                                // 比较季度
                                if (quarter == unitValue)
                                    match = true;
                                break;
                            }
                            case MONTH : {
                                // 日期中的月份
                                int[] temp = FunctionRegistry.toDateParts((int)value);
                                int month = temp[1];
                                // 比较月份
                                if (month == unitValue)
                                    match = true;
                                break;
                            }
                            default:
                                // 比较区间上下限值
                                if (value >= value1 && value < value2)
                                    match = true;
                        }
                    }

                }

                if (!match) {

                    // 根据索引标记受影响的单元格
                    int[] indexes = owner.getStyleIndexes(index);
                    // A missing index row means no records are marked for this item. Entries past
                    // the end of the row are skipped.
                    if(indexes != null) {
                        for (int m = 0; m < dataRowsCount; m++) {
                            if(m >= indexes.length) break;
                            if (!markArray[m]) {
                                if (indexes[m] == code) {
                                    markArray[m] = true;
                                    // 标记为影响的记录
                                    rowCount--;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (rowCount == dataRowsCount) {
            // 所有项目都满足条件
            return;
        } else if (rowCount == 0) {
            // 没有数据被保留
            owner.clearSnapshotA();
        } else {
            // Removal runs back to front so that each remaining marked index still points at the
            // same entry after later ones are removed.
            for (int n = dataRowsCount - 1; n >= 0; n--) {
                // 删除不用的项
                if (markArray[n]) {
                    items.remove(n);
                }
            }
        }
    }

	public static boolean hasVisibleEntries(PivotTableView sheet) {
		CellRangeResolver range = sheet.getRangeResolver();
		Vector<FilterColumn> rows = range.getRightItems();
		Vector<FilterColumn> cols = range.isLoaded();
		if (!range.getListEntries().isEmpty()) {
			// When data fields exist but a required axis has no fields and empty tables are not
			// allowed, no entry counts, even if the other axis has visible ones.
			if (((rows.isEmpty() && range.isRowAxisRequired())
					|| (cols.isEmpty() && range
							.isColumnAxisRequired()))
					&& !range.isEmptyAllowed()) {
				return false;
			}
		}
		for (Iterator<FilterColumn> i = rows.iterator(); i
				.hasNext();) {
			if (i.next().isVisible()) {
				return true;
			}
		}
		for (Iterator<FilterColumn> i = cols.iterator(); i
				.hasNext();) {
			if (i.next().isVisible()) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasSelectableEntries(PivotTableView sheet) {
		CellRangeResolver range = sheet.getRangeResolver();
		Vector<FilterColumn> rows = range.getRightItems();
		Vector<FilterColumn> cols = range.isLoaded();
		if (!range.getListEntries().isEmpty()) {
			if (((rows.isEmpty() && range.isRowAxisRequired())
					|| (cols.isEmpty() && range
							.isColumnAxisRequired()))
					&& !range.isEmptyAllowed()) {
				return false;
			}
		}
		for (Iterator<FilterColumn> i = rows.iterator(); i
				.hasNext();) {
			FilterColumn data = i.next();
			// Fields whose index is -2 count as visible but not selectable.
			if (data.isVisible() && data.findIndex() != -2) {
				return true;
			}
		}
		for (Iterator<FilterColumn> i= cols.iterator(); i
				.hasNext();) {
			FilterColumn data = i.next();
			if (data.isVisible() && data.findIndex() != -2) {
				return true;
			}
		}
		return false;
	}

	public static void drawFilterButton(Graphics2D g, int x, int y, int size,
			boolean isdrop) {

		Color co = g.getColor();
		Paint p = g.getPaint();

		g.setColor(RUIConstants.SS_FILTER_BORDER_COLOR);

		// 画边框
		g.drawRoundRect(x, y, size, size, size / 3, size / 3);

		// 画底色
		g.setPaint(new GradientPaint(x + 1, y + 1,
				RUIConstants.SS_FILTER_FILLTOP_COLOR, x + 1, y + size - 1,
				RUIConstants.SS_FILTER_FILLBOTTOM_COLOR));
		// Inset by one pixel so the gradient fill leaves the border stroke visible.
		g.fillRoundRect(x + 1, y + 1, size - 1, size - 1, size / 3, size / 3);

		// 画加号或减号
		g.setColor(Color.BLACK);
		// isdrop draws a plus sign, otherwise only the horizontal bar of a minus.
		if (isdrop) {
			g.drawLine(x + 1, y + size / 2, x - 2 + size, y + size / 2);
			g.drawLine(x + size / 2, y + 1, x + size / 2, y - 2 + size);
		} else {
			g.drawLine(x + 1, y + size / 2, x - 2 + size, y + size / 2);
		}

		// Restores the caller's colour and paint so the button leaves the graphics state as it
		// found it.
		g.setColor(co);
		g.setPaint(p);
	}

	public static void drawDropArrow(Graphics g, int x, int y) {
		// The arrow is offset 10 right and 4 down from the given point, then narrows over rows 0
		// to 4 into a three-pixel stem down to row 9.
		x = x + 10;
		y = y + 4;
		// 10*10的向下箭头
		g.drawLine(x + 0, y + 0, x + 10, y + 0);
		g.drawLine(x + 1, y + 1, x + 9, y + 1);
		g.drawLine(x + 2, y + 2, x + 8, y + 2);
		g.drawLine(x + 3, y + 3, x + 7, y + 3);
		g.drawLine(x + 4, y + 4, x + 6, y + 4);
		g.drawLine(x + 4, y + 5, x + 6, y + 5);
		g.drawLine(x + 4, y + 6, x + 6, y + 6);
		g.drawLine(x + 4, y + 7, x + 6, y + 7);
		g.drawLine(x + 4, y + 8, x + 6, y + 8);
		g.drawLine(x + 4, y + 9, x + 6, y + 9);
	}

	public static boolean isSupported(SheetElement cell) {
		if (cell == null) {
			return false;
		}
		return ((PivotStyleManager) cell.getSheet().getBook()
				.getManager(14))
				.supports(cell);
	}

	public static void refreshLayout(SheetView sheet) {
		((ObjectStateController) sheet.getComponent()
				.getViewController()
				.getState(null, 0)).busy = true;
		sheet.getComponent().layoutManager.invalidate();
		sheet.getComponent().getViewController().refresh(
				8388608);
	}

	public static String getElementName(Vector vector,
			String name) {
		ArrayList<String> names = new ArrayList<String>();
		for (SheetEntry sheet : (Vector<SheetEntry>) vector) {
			names.add(sheet.getName());
		}
		int index = 2;
		String name2 = name;
		// Appends "(2)", "(3)" and so on until the name is unused; with "Sum" and "Sum(2)" taken,
		// this returns "Sum(3)".
		while (names.contains(name2)) {
			name2 = name + "(" + index + ")";
			index++;
		}
		return name2;
	}

	public static int getCount(AppContext2 context) {
		int count = 0;
		int index = DocumentSettings
				.getTableIndex();
		int sheetIndex = context.getSheet()
				.getIndex();
		Object val = context
				.getBook()
				.getValue(index, sheetIndex,
						1);
		// A missing value means no entries, so the count is 0.
		if (val != null) {
			count = ((Integer) val)
					.intValue();
		}
		return count;
	}

	public static String joinValues(AppContext2 context, int index) {
		CellTable data = context.getBook()
				.getTable(DocumentSettings.getTableIndex());
		int sheet = context.getSheet().getIndex();
		// The value at column 1 of row sheet is the upper bound for index; index past it yields
		// null. An index of exactly that bound is still read.
		if (index > ((Integer) data.getValue(sheet, 1))
				.intValue()) {
			return null;
		}
		Object value = data.getValue(sheet + index, 1);
		// Column 1 of the entry row holds the count of strings that follow from column 2; a count
		// of 0 makes arr[len - 1] throw.
		int len = ((Integer) value).intValue();
		String[] arr = new String[len];
		for (int i = 0; i < len; i++) {
			arr[i] = (String) data.getValue(sheet + index, i + 2);
		}
		StringBuffer result = new StringBuffer();
		// The condition is always true, so the separator is always ", " with a trailing space.
		String prefix = ",".equals(",") ? ", " : ",";
		for (int i = 0; i < len - 1; i++) {
			result.append(arr[i]).append(prefix);
		}
		result.append(arr[len - 1]);
		return result.toString();
	}

    /**
     * An itemIndex of -1 never equals a list position, so an item match in the owning column gives
     * 2 here, never 5.
     */
    public static byte resolveStyleType(FormulaEvaluator evaluator, String segment, boolean borderFlag, int columnIndex)
    {
        return resolveStyleTypeIndexed(evaluator, segment, borderFlag, columnIndex, -1);
    }

    /**
     * Return codes: -1 when there is no evaluator, 0 when nothing matches. A matched field name
     * gives 5, 3 or 1. A matched item gives 5 or 2 in the same column and 4 in another.
     */
    public static byte resolveStyleTypeIndexed(FormulaEvaluator evaluator, String segment, boolean borderFlag,
            int columnIndex, int itemIndex)
    {
        if (evaluator == null)
        {
            return -1;
        }
        CellRangeResolver resolver = evaluator.getDefinition();
        SheetView view = evaluator.getPivotSettings();
        if (segment == null || segment.length() == 0)
        {
            return 0;
        }
        // strip surrounding single quotes
        String value = segment;
        // A lone "'" passes both checks but keeps its quote, because the length guard needs at
        // least two characters.
        if ((segment.charAt(0) == '\'') && (segment.charAt(segment.length() - 1) == '\''))
        {
            if (segment.length() > 1)
            {
                value = segment.substring(1, segment.length() - 1);
            }
        }
        Vector<FilterColumn> filters = resolver.isShowEmpty();
        // The loop walks from size-1 down to 0, so with duplicate names the last entry wins. An
        // empty list skips it.
        for (int fiterIndex = filters.size(); fiterIndex-- > 0;)
        {
            FilterColumn id = (FilterColumn) filters.get(fiterIndex);
            if (value.equals(id.getDisplayName()))
            {
                if (id.isLinkSpecial() && id.findIndex() == columnIndex)
                {
                    return 5;
                }
                if (!borderFlag)
                {
                    return 3;
                }
                return 1;
            }
        }
        if (borderFlag)
        {
            return 0;
        }
        // The bracket form needs '[' after position 0 and ']' as the final character. Anything
        // else is treated as a plain item name.
        if ((segment.indexOf('[') <= 0) || (segment.indexOf(']') != segment.length() - 1))
        {
            if (view.getRuleSet().getRule(columnIndex) == null)
            {
                return 0;
            }
            if (segment.length() > 1 && segment.charAt(0) == '\'' && segment.charAt(segment.length() - 1) == '\'')
            {
                value = segment.substring(1, segment.length() - 1);
            }
            Vector columnIds = view.getRuleSet().getRuleList();
            for (int columnIndexCopy = columnIds.size(); columnIndexCopy-- > 0;)
            {
                FilterColumn columnId1 = (FilterColumn) columnIds.get(columnIndexCopy);
                Vector listEntries = columnId1.getVisibleItems();
                int value1 = columnId1.findIndex();
                if (listEntries == null)
                {
                    continue;
                }
                for (int listIndexCopy = listEntries.size(); listIndexCopy-- > 0;)
                {
                    ItemFlags ct = (ItemFlags) listEntries.get(listIndexCopy);
                    if (value.equals(columnId1.getDisplayText(ct).toString()))
                    {
                        if (value1 == columnIndex)
                        {
                            // The item must sit at itemIndex in the owning column for 5. Any other
                            // position there gives 2.
                            if (listIndexCopy != itemIndex)
                            {
                                return 2;
                            }
                            return 5;
                        }
                        return 4;
                    }
                }
            }
            return 0;
        }
        // form: 'name'[item]
        String result = segment.substring(1, segment.length() - 1);
        // This expects the segment to open with a quote. For "'Region'['East']" the name is
        // "Region".
        String columnNameValue = result.substring(0, result.indexOf('\''));
        // The +2 and -2 step over the quotes inside the brackets. For "'Region'['East']" (length
        // 16, '[' at 8) this is substring(10, 14), which gives "East".
        String targetValue = segment.substring(segment.indexOf('[') + 2, segment.length() - 2);
        for (int columnIndexCopy1 = filters.size(); columnIndexCopy1-- > 0;)
        {
            FilterColumn fieldsTable = (FilterColumn) filters.get(columnIndexCopy1);
            // Special fields are skipped here, so the bracket form never yields 5.
            if (fieldsTable.isLinkSpecial())
            {
                continue;
            }
            if (((FilterColumn) filters.get(columnIndexCopy1)).getDisplayName().equals(columnNameValue))
            {
                Vector listEntries = fieldsTable.getVisibleItems();
                int value1 = fieldsTable.findIndex();
                for (int listIndexCopy = listEntries.size(); listIndexCopy-- > 0;)
                {
                    if (targetValue.equals(fieldsTable.getDisplayText((ItemFlags) listEntries.get(listIndexCopy)).toString()))
                    {
                        if (value1 == columnIndex)
                        {
                            return 2;
                        }
                        return 4;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Skips leading ASCII or ideographic spaces, matches term as a whole word and
     * returns the index after the trailing spaces, or 0 when it does not match.
     */
    public static int matchToken(String text, String term, int offset)
    {
        // Both ASCII space and U+3000 count as leading padding.
        int position = offset;
        for (; position < text.length(); position++)
        {
            
            if (text.charAt(position) == IDEOGRAPHIC_SPACE || text.charAt(position) == SPACE)
            {
                continue;
            }
            break;
        }
        int available = text.length() - position;
        int length = term.length();
        // If the term is longer than what is left after the padding, it cannot match.
        if (length > available)
        {
            return 0;
        }
        else
        {
            for (int idx = 0; idx < length; idx++, position++)
            {
                if (text.charAt(position) != term.charAt(idx))
                {
                    return 0;
                }
            }
            // This is a whole-word check. When the term ends exactly at the end of the text,
            // available equals length and the short-circuit avoids reading past the end. Otherwise
            // the next character must be a space.
            if ((available != length) && (text.charAt(position) != IDEOGRAPHIC_SPACE) && (text.charAt(position) != SPACE))
            {
                return 0;
            }
            else
            {
                // Trailing spaces are consumed as well. For text "  SUM  x", term "SUM" and offset
                // 0, the match runs over 2..4 and the result is 7. A return of 0 always means no
                // match here, because a real match ends past at least one character.
                for (; position < text.length(); position++)
                {
                    
                    if (text.charAt(position) == IDEOGRAPHIC_SPACE || text.charAt(position) == SPACE)
                    {
                        continue;
                    }
                    break;
                }
                return position;
            }
        }
    }

	public static void drawBorders(FormulaEvaluator holder,
			SheetModel2 model, CellStyle2 style, CellRange r,
			CompoundEdit compoundEdit) {
		// Mapped types 0 to 3 each send a single whole-table shape and stop there. Every other
		// value runs the per-region passes below.
		int type = holder.mapFlag(model.getBinder().getMode());
		int start = 0;
		CellRangeResolver info = holder.getDefinition();
		CellRange pageRect = holder.getFilterBounds();
		
		int styleIndex = -1;
		if (style != null) {
			// 只设置了部分边框时不处理
			if ((style.hasLeftBorder || style.hasRightBorder || style.hasTopBorder || style.hasBottomBorder
					|| style.hasDiagonalDown || style.hasDiagonalUp) &&
					(!style.hasLeftBorder || !style.hasTopBorder || !style.hasBottomBorder
							|| !style.hasRightBorder)) {
				return;
			}
			styleIndex = model.getSheet().getSheetFlags()
					.countStyle(style);
		}
		// Table-derived styles take their index from the table style manager by name. This
		// replaces the pool index found above.
		if (style != null && style.fromTableStyle) {
			if (cache == null) {
				cache = (StyleManager) model.getSheet().findEntry(1);
			}
			
			styleIndex = cache.getStyleIndex(cache
					.getStyleName(style.styleId));
		}
		
		CellRange filterRect = holder.getTableRange();
		
		if (type == 0 || type == 3) {
			// Slots 0 and 1 are -1 and 0 by default, slot 2 stays null unless offsets are passed,
			// and slots 3 to 5 are boolean flags.
			Object[] objs = new Object[6];
			objs[0] = Integer.valueOf(-1);
			objs[1] = Integer.valueOf(0);
			objs[3] = false;
			objs[4] = false;
			objs[5] = false;
			dispatchShape(holder, 0, start + 1, styleIndex, objs, null, null, compoundEdit, style);
		} else if(type == 1) {
			Object[] objs = new Object[6];
			objs[0] = Integer.valueOf(-1);
			objs[1] = Integer.valueOf(0);
			objs[3] = false;
			objs[4] = false;
			objs[5] = false;
			dispatchShape(holder, 1, start + 1, styleIndex, objs, null, null, compoundEdit, style);
		} else if(type == 2) {
			Object[] objs = new Object[6];
			objs[0] = Integer.valueOf(-1);
			objs[1] = Integer.valueOf(0);
			objs[3] = true;
			objs[4] = false;
			objs[5] = false;
			dispatchShape(holder, 2, start + 1, styleIndex, objs, null, null, compoundEdit, style);
		} else {
			if (filterRect != null && r.contains(filterRect)) {
				Object[] objs = new Object[6];
				objs[0] = Integer.valueOf(-1);
				objs[1] = Integer.valueOf(0);
				objs[3] = false;
				objs[4] = false;
				objs[5] = false;
				dispatchShape(holder, 12, start + 5, styleIndex, objs, null, null, compoundEdit, style);
			}
			
			if((info.isHidden() || (!info.getRightItems().isEmpty() && !info.isLoaded().isEmpty()) || !info.getListEntries().isEmpty()) && !info.isHidden()) {
				CellRange cellRect = holder.getTotalBounds();// 总外框
				Object[] objs;
				if(r.contains(cellRect)) {
					objs = new Object[6];
					objs[0] = Integer.valueOf(-1);
					objs[1] = Integer.valueOf(0);
					objs[3] = false;
					objs[4] = true;
					objs[5] = false;
					dispatchShape(holder, 1, start, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.intersects(cellRect)) {//区域与总外框相交
					if(r.contains(cellRect)) {
						return;
					}

					CellRange sh = holder.getTableRange();
					// This clamps r to the clip rect edge by edge, but only where r reaches past
					// it. The reassigned r is also what every later pass in this method tests
					// against.
					int yb = sh != null && r.getStartRow() < sh.getStartRow() ? sh.getStartRow() : r.getStartRow();
					int yb1 = sh != null && r.getStartColumn() < sh.getStartColumn() ? sh.getStartColumn() : r.getStartColumn();
					int yb2 = sh != null && r.getEndRow() > sh.getEndRow() ? sh.getEndRow() : r.getEndRow();
					int yb3 = sh != null && r.getEndColumn() > sh.getEndColumn() ? sh.getEndColumn() : r.getEndColumn();
					r = new CellRange(yb, yb1, yb2, yb3);
					
					int rmin = cellRect.getStartRow();
					int cmin = cellRect.getStartColumn();
					int rmax = cellRect.getEndRow();
					int cmax = cellRect.getEndColumn();
					
					boolean drawleftbottom = false;
					
					if (info.showsGrandTotalColumn() && yb <= rmin && yb2 >= rmax && yb1 <= cmax && yb3 >= cmax) {
						Object[] img = new Object[10];
						img[0] = Integer.valueOf(-1);
						img[1] = Integer.valueOf(0);
						img[3] = false;
						img[4] = true;
						img[5] = false;
						img[6] = Integer.valueOf(0);
						img[7] = Boolean.valueOf(false);
						img[8] = Boolean.valueOf(true); img[9] = Boolean.valueOf(true);
						dispatchShape(holder, 10, 0, styleIndex, img, null, null, compoundEdit, style);
						drawleftbottom = true;
					}
					
					boolean drawright = false;
					
					if (info.showsGrandTotalColumn() && yb <= rmax && yb2 >= rmax && yb1 <= cmin && yb3 >= cmax) {
						Object[] img = new Object[10];
						img[0] = Integer.valueOf(-1);
						img[1] = Integer.valueOf(0);
						img[3] = false;
						img[4] = true;
						img[5] = false;
						img[6] = Integer.valueOf(0);
						img[7] = Boolean.valueOf(true);
						img[8] = Boolean.valueOf(false); img[9] = Boolean.valueOf(true);
						dispatchShape(holder, 10, 0, styleIndex, img, null, null, compoundEdit, style);
						drawright = true;
					}
					
					// yb..yb3 are narrowed again to the total bounds. r itself keeps only the
					// clip-rect clamp.
					yb = yb > rmin ? yb : rmin;
					yb1 = yb1 > cmin ? yb1 : cmin;
					yb2 = yb2 < rmax ? yb2 : rmax;
					yb3 = yb3 < cmax ? yb3 : cmax;
					// gap is the data field count, with a floor of 1. For example, with 3 data
					// fields and rmax 20, the bottom-total test below needs yb2 >= 18.
					int gap = info.getListEntries().size();
					if(gap < 2) {
						gap = 1;
					}
					
					boolean drawright_ = yb2 == rmax && info.showsGrandTotalRow() && !info.getRightItems().isEmpty();
					boolean drawbottom = yb3 == cmax && info.showsGrandTotalColumn() && !info.isLoaded().isEmpty();
					
					if(info.hasMultipleEntries()) {
						if(!info.showsGrandTotalRow() || !(yb2 >= rmax - gap + 1)) {
							drawright_ = false;
						} else {
							drawright_ = true;
						}
					}
					
					if(info.isPending2()) {
						if(!info.showsGrandTotalColumn() || !(yb3 >= cmax - gap + 1)) {
							drawbottom = false;
						} else {
							drawbottom = true;
						}
					}
					
					// With several data fields laid out on columns under exactly one column field,
					// both total edges are suppressed.
					if(info.getListEntries().size() > 1 && info.isLoaded().size() == 1 && info.isPending2()) {
						drawright_ = false;
						drawbottom = false;
					}
					
					if((drawbottom && (!drawright_ || drawright_ && yb < yb2)) && !drawleftbottom || info.isLoaded().size() == 0) {
						applyBorders(holder, true, false, false, r, cellRect, styleIndex, compoundEdit, style);
					}
					
					if(drawright_ && (!drawbottom || drawbottom && yb1 < yb3) && !drawright) {
						applyBorders(holder, false, true, false, r, cellRect, styleIndex, compoundEdit, style);
					}
					
					if(drawbottom && drawright_ && !drawleftbottom && !drawright) {
						applyBorders(holder, false, false, true, r, cellRect, styleIndex, compoundEdit, style);
					}
					
					if((!drawbottom && !drawright_) || info.getListEntries().size() < 2) {
						applyBorders(holder, false, false, false, r, cellRect, styleIndex, compoundEdit, style);
					}
				}
			}
			
			// The leading range is drawn whole when r covers it. Otherwise the request gets row
			// offsets for the overlap.
			CellRange tf = findLeadingRange(holder);
			if(tf != null) {
				if(r.contains(tf)) {
					Object[] objs = new Object[6];
					objs[0] = Integer.valueOf(-1);
					objs[1] = Integer.valueOf(0);
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 3, start + 2, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.intersects(tf)) {
					// When r holds the page rect's top-left cell under a single column field, the
					// whole leading range is drawn instead of a slice.
					if(r.contains(pageRect.getStartRow(), pageRect.getStartColumn()) && info.isLoaded().size() == 1) {
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(-1);
						objs[1] = Integer.valueOf(0);
						objs[3] = true;
						objs[4] = false;
						objs[5] = false;
						dispatchShape(holder, 3, start + 2, styleIndex, objs, null, null, compoundEdit, style);
					} else {
						// xb1..xb2 is the row overlap of r and tf. For tf rows 5..10 and r rows
						// 7..12, params is {0, 4, 3}: a count of 4 rows starting at the 1-based
						// offset 3.
						int xb1 = r.getStartRow() > tf.getStartRow() ? r.getStartRow() : tf.getStartRow();
						int xb2 = r.getEndRow() < tf.getEndRow() ? r.getEndRow() : tf.getEndRow();
						int[] params = new int[] {0, xb2 - xb1 + 1, xb1 - tf.getStartRow() + 1};
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(-1);
						objs[1] = Integer.valueOf(0);
						objs[2] = params;
						objs[3] = true;
						objs[4] = false;
						objs[5] = false;
						dispatchShape(holder, 3, start + 2, styleIndex, objs, null, null, compoundEdit, style);
					}
				}
			}
			
			// Each match is Object[]{range, value for slot 0, value for slot 1}. It is drawn only
			// when r holds the range's top-left cell.
			Vector rows = holder.collectMatches(true);
			for (int i = 0; i < rows.size(); i++) {
				Object[] param = (Object[]) rows.get(i);
				CellRange mr = (CellRange) param[0];
				boolean draw = r.contains(mr.getStartRow(), mr.getStartColumn());
				if(draw) {
					Object[] objs = new Object[6];
					objs[0] = param[1];
					objs[1] = param[2];
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 4, start + 3, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			Vector columns = holder.collectMatches(false);
			for (int i = 0; i < columns.size(); i++) {
				Object[] param = (Object[]) columns.get(i);
				CellRange mr = (CellRange) param[0];
				boolean draw = r.contains(mr.getStartRow(), mr.getStartColumn());
				if(draw) {
					Object[] objs = new Object[6];
					objs[0] = param[1];
					objs[1] = param[2];
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 5, start + 3, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			Vector splitRects = holder.getSplitRects();
			if(splitRects != null) {
				CellRange t = holder.getSummaryBounds();
				for (int l = 0; l < splitRects.size(); l++) {
					CellRange splitRect = (CellRange) splitRects.get(l);
					int bx1 = splitRect.getStartRow();
					int by1 = splitRect.getStartColumn();
					int bx2 = splitRect.getEndRow();
					int by2 = splitRect.getEndColumn();
					// When r equals the only split rect, one shape is sent and the method returns.
					// The trailing range and band passes then never run.
					if(r.isSameRange(splitRect) && splitRects.size() == 1) {
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(-1);
						objs[1] = Integer.valueOf(0);
						objs[3] = false;
						objs[4] = false;
						objs[5] = false;
						dispatchShape(holder, 11, start + 6, styleIndex, objs, null, null, compoundEdit, style);
						return;
					}
					int[][] loc = holder.getSplitLocations();
					// A split rect that r enters but does not leave gets its split location passed
					// along in a Vector.
					if(r.contains(bx1, by1) && !r.contains(bx2, by2)) {
						Vector vector = new Vector();
						vector.add(Integer.valueOf(loc[l][0]));
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(-1);
						objs[1] = Integer.valueOf(0);
						objs[3] = true;
						objs[4] = false;
						objs[5] = false;
						// This is the case where r is a single cell on the summary bounds'
						// top-left. That cell gets the start + 2 variant rather than start + 3.
						if(r.getStartRow() == t.getStartRow() && r.getStartRow() == r.getEndRow() && r.getStartColumn() == t.getStartColumn() && r.getEndColumn() == r.getStartColumn()) {
							dispatchShape(holder, 11, start + 2, styleIndex, objs, null, vector, compoundEdit, style);
						} else {
							dispatchShape(holder, 11, start + 3, styleIndex, objs, null, vector, compoundEdit, style);
						}
					}
					// A split rect that r only leaves gets its location as slot 0 instead.
					if(!r.contains(bx1, by1) && r.contains(bx2, by2)) {
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(loc[l][0]);
						objs[1] = Integer.valueOf(0);
						objs[3] = true;
						objs[4] = false;
						objs[5] = false;
						dispatchShape(holder, 11, start + 3, styleIndex, objs, null, null, compoundEdit, style);
					}
				}
			}
			
			tf = findTrailingRange(holder);
			if(tf != null) {
				if(r.contains(tf)) {
					Object[] objs = new Object[6];
					objs[0] = Integer.valueOf(-1);
					objs[1] = Integer.valueOf(0);
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 6, start + 4, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.intersects(tf)) {
					int yb1 = r.getStartColumn() > tf.getStartColumn() ? r.getStartColumn() : tf.getStartColumn();
					int yb2 = r.getEndColumn() < tf.getEndColumn() ? r.getEndColumn() : tf.getEndColumn();
					// This is the column overlap of r and tf. For tf columns 2..8 and r columns
					// 4..6, params is {2, 3, 1}. Unlike the leading range, the offset here is
					// 0-based.
					int params[] = new int[] {yb1 - tf.getStartColumn(), yb2 - yb1 + 1, 1};
					Object[] objs = new Object[6];
					objs[0] = Integer.valueOf(-1);
					objs[1] = Integer.valueOf(0);
					objs[2] = params;
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 6, start + 4, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			// Band offsets are forwarded in slot 2 only when the style has row or column bands.
			boolean useInt = style != null && (style.hasRowBands() || style.hasColumnBands());
			Vector vector = collectBorderCells(holder, true);
			boolean draw = true;
			boolean warp = false;
			Vector locates = new Vector();
			// The first pass sets draw when every border cell's top-left lies in r, and warp when
			// at least one does. locates gathers the int[] locations of the contained cells.
			for (int i = 0; i < vector.size(); i++) {
				Object[] temp = (Object[]) vector.get(i);
				CellRange rt = (CellRange) temp[0];
				boolean contains = r.contains(rt.getStartRow(), rt.getStartColumn());
				if(!contains) {
					draw = false;
				} else {
					if(temp[3] instanceof int[]) {
						locates.add(temp[3]);
					}
					warp = true;
				}
			}
			for (int i = 0; i < vector.size(); i++) {
				Object[] temp = (Object[]) vector.get(i);
				CellRange rt = (CellRange) temp[0];
				// When data is on rows and some cells matched, each styled cell is drawn once per
				// equal entry in locates. Its style attributes and its temp[5] vector are passed
				// along with it.
				if(info.hasMultipleEntries() && warp && temp[4] != null && !locates.isEmpty()) {
					for (int j = locates.size() - 1; j >= 0; j--) {
						if(Arrays.equals((int[]) locates.get(j), (int[]) temp[3])) {
							Vector styles = new Vector();
							CellStyle tStyle = (CellStyle) temp[4];
							styles.add(tStyle.getAttributes());
							Object[] objs = new Object[6];
							objs[0] = temp[1];
							objs[1] = temp[2];
							objs[2] = useInt ? temp[3] : null;
							objs[3] = true;
							objs[4] = false;
							objs[5] = false;
							dispatchShape(holder, 7, start, styleIndex, objs, tStyle != null ? styles : null, (Vector) temp[5], compoundEdit, style);
						}
					}
				}
				else if(draw) {
					Object[] objs = new Object[6];
					objs[0] = temp[1];
					objs[1] = temp[2];
					objs[2] = null;
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 7, start, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.contains(rt.getStartRow(), rt.getStartColumn())) {
					Object[] objs = new Object[6];
					objs[0] = temp[1];
					objs[1] = temp[2];
					objs[2] = temp[3];
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 7, start, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			// This repeats the same two passes for the column border cells, with shape 8 and the
			// data-on-columns test. The draw, warp and locates state is reset first.
			vector = collectBorderCells(holder, false);
			draw = true;
			warp = false;
			locates.clear();
			for (int i = 0; i < vector.size(); i++) {
				Object[] temp = (Object[]) vector.get(i);
				CellRange rt = (CellRange) temp[0];
				boolean contains = r.contains(rt.getStartRow(), rt.getStartColumn());
				if(!contains) {
					draw = false;
				} else {
					if(temp[3] instanceof int[]) {
						locates.add(temp[3]);
					}
					warp = true;
				}
			}
			for (int i = 0; i < vector.size(); i++) {
				Object[] temp = (Object[]) vector.get(i);
				CellRange rt = (CellRange) temp[0];
				if(info.isPending2() && warp && temp[4] != null) {
					for (int j = locates.size() - 1; j >= 0; j--) {
						if(Arrays.equals((int[]) locates.get(j), (int[]) temp[3])) {
							Vector styles = new Vector();
							CellStyle tStyle = (CellStyle) temp[4];
							styles.add(tStyle.getAttributes());
							Object[] objs = new Object[6];
							objs[0] = temp[1];
							objs[1] = temp[2];
							objs[2] = useInt ? (int[]) temp[3] : null;
							objs[3] = true;
							objs[4] = false;
							objs[5] = false;
							dispatchShape(holder, 8, start, styleIndex, objs, tStyle != null ? styles : null, (Vector) temp[5], compoundEdit, style);
						}
					}
				} else if(draw) {
					Object[] objs = new Object[6];
					objs[0] = temp[1];
					objs[1] = temp[2];
					objs[2] = null;
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 8, start, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.contains(rt.getStartRow(), rt.getStartColumn())) {
					Object[] objs = new Object[6];
					objs[0] = temp[1];
					objs[1] = temp[2];
					objs[2] = temp[3];
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 8, start, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			// The rows and columns collected earlier are reused here for the style-specific border
			// pass.
			drawStyleBorders(holder, true, rows, r, styleIndex, compoundEdit, style);
			drawStyleBorders(holder, false, columns, r, styleIndex, compoundEdit, style);
		}
	}

    /**
     * Adds border shapes for one header or body area, as selected by the three axis flags. Every
     * shape is queued on compoundEdit and drawn with filler. Only the overlap of headerBounds and
     * headerBoundsOut is painted; l/t/r/b read here as start row, start column, end row and end
     * column.
     */
    private static void applyBorders(FormulaEvaluator evaluator, boolean isRowAxis, boolean isColAxis, boolean isRowHeader, CellRange headerBounds, CellRange headerBoundsOut, int layerVal, CompoundEdit compoundEdit, CellStyle2 filler) {
        int fmlaIndex = -1;
        int modIndex = -1;
        int l1 = headerBounds.getStartRow();
        int t1 = headerBounds.getStartColumn();
        int r1 = headerBounds.getEndRow();
        int b1 = headerBounds.getEndColumn();
        int l2 = headerBoundsOut.getStartRow();
        int t2 = headerBoundsOut.getStartColumn();
        int r2 = headerBoundsOut.getEndRow();
        int b2 = headerBoundsOut.getEndColumn();
        // Intersects the two ranges: larger starts, smaller ends. If the ranges do not overlap, a
        // start passes its end and the loops below run zero times.
        int l12 = l1 > l2 ? l1 : l2;
        int t12 = t1 > t2 ? t1 : t2;
        int r12 = r1 < r2 ? r1 : r2;
        int b12 = b1 < b2 ? b1 : b2;
        CellRangeResolver manager = evaluator.getDefinition();
        CellRange dataBounds = evaluator.getDataBounds();
        PivotStyleManager tableInfo = evaluator.getSheetLink();
        SheetModel2 model = evaluator.getSheetModel();
        if (isRowHeader) {
            Vector vector = new Vector();
            Vector cIndex = new Vector();
            if (manager.isPending2()) {
                // Walks left from the first overlap column until a cell's kind is not 16, and
                // records how far back that was. If every cell up to column 1 is kind 16, p stays
                // -1 and no -2 entry is added.
                int p = -1;
                int k = t12;
                while (k > 0) {
                    if (tableInfo.getCellKind(SheetInteractions.getShapeKey(evaluator, l12 - dataBounds.getStartRow(), k - dataBounds.getStartColumn())) != 16) {
                        p = t12 - k - 1;
                        break;
                    }
                    --k;
                }
                if (p != -1) {
                    vector.add(new int[]{p});
                    cIndex.add(-2);
                }
            }
            // The row header is always dispatched, even when the vectors are empty.
            dispatchShape(evaluator, 9, 0, layerVal, new Object[]{-1, 0, null, false, true, false, 0, true, true}, vector, cIndex, compoundEdit, filler);
        }
        if (isRowAxis || isColAxis) {
            int dim = manager.getListEntries().size();
            // a3..a2 is the row span walked below and a1..a0 the column span. For a column axis
            // both rows start at r2, so only its last row is visited unless data sits on rows.
            int a3 = isRowAxis ? l12 : r2;
            int a2 = isRowAxis ? r12 : r2;
            int a1 = isRowAxis ? b2 : t12;
            int a0 = isRowAxis ? b2 : b12;
            if (isRowAxis) {
                if (manager.isPending2()) {
                    // With data on columns, the span is limited to the last dim columns. For
                    // example, b2 = 20 with three data fields starts no earlier than column 18.
                    a1 = t12 > b2 - dim + 1 ? t12 : b2 - dim + 1;
                    a0 = b12 < b2 ? b12 : b2;
                }
            } else if (manager.hasMultipleEntries()) {
                a3 = l12 > r2 - dim + 1 ? l12 : r2 - dim + 1;
                a2 = r12 < r2 ? r12 : r2;
            }
            // The repeated isDataOnColumns test makes these two branches depend only on the axis
            // flag. Both hand the whole overlap to applyBordersToRange and skip the per-row walk.
            if (isColAxis && manager.isPending2() && manager.isPending2()) {
                applyBordersToRange(evaluator, layerVal, l12, t12, r12, b12, l2, false, isRowAxis, isColAxis, compoundEdit, filler);
                return;
            }
            if (isRowAxis && manager.isPending2() && manager.isPending2()) {
                applyBordersToRange(evaluator, layerVal, l12, t12, r12, b12, l2, false, isRowAxis, isColAxis, compoundEdit, filler);
                return;
            }
            int i2 = a3;
            while (i2 <= a2) {
                boolean isDyna = false;
                Vector leftEdges = new Vector();
                Vector colIndex = new Vector();
                Vector estHeight = isRowAxis ? manager.getRightItems() : manager.isLoaded();
                Vector filterCol = new Vector();
                filterCol.add(new CellRange(i2, a1, i2, a0));
                if (isRowAxis && manager.hasMultipleEntries()) {
                    collectSpanEdges(evaluator, leftEdges, colIndex, i2, l2, t2);
                }
                if (a1 != a0) {
                    Vector rowRange = new Vector();
                    int j = t12;
                    while (j <= b12) {
                        rowRange.add(new CellRange(i2, j, i2, j));
                        // Scans the header rows below the first for a formula cell (kind 7) in
                        // this column. Its formula and modifier indices switch the dispatch to the
                        // layered variant.
                        CellRange hBounds = evaluator.getRowHeaderBounds();
                        int fl = hBounds.getStartRow();
                        int fr = hBounds.getEndRow();
                        int ft = hBounds.getStartColumn();
                        int fb = hBounds.getEndColumn();
                        for (int vr2 = fl + 1; vr2 <= fr; ++vr2) {
                            if (model.getCellObject(vr2, j) != null && tableInfo.getCellKind(SheetInteractions.getShapeKey(evaluator, vr2 - dataBounds.getStartRow(), j - dataBounds.getStartColumn())) == 7) {
                                isDyna = true;
                                FormulaToken tb = (FormulaToken) evaluator.getCellObject(vr2 - dataBounds.getStartRow(), j - dataBounds.getStartColumn(), 8);
                                // A kind 7 cell without a token keeps scanning; the first token
                                // found ends the scan.
                                if (tb == null) continue;
                                fmlaIndex = tb.getFormulaIndex();
                                modIndex = tb.getModifierIndex();
                                break;
                            }
                        }
                        int k = 0;
                        while (k < estHeight.size()) {
                            int[] selected;
                            int vr22;
                            // Each pass over a field appends the data-field offsets that fall
                            // inside the overlap again, tagged -2, so they repeat once per field.
                            if (isColAxis && manager.hasMultipleEntries()) {
                                vr22 = r2 - dim + 1;
                                IntList vb1a = new IntList();
                                for (int h1 = vr22; h1 <= r2; ++h1) {
                                    if (h1 < l12 || h1 > r12) continue;
                                    vb1a.add(h1 - vr22);
                                }
                                if (!vb1a.isEmpty()) {
                                    leftEdges.add(vb1a.toArray());
                                    colIndex.add(-2);
                                }
                            } else if (isRowAxis && manager.isPending2()) {
                                vr22 = b2 - dim + 1;
                                IntList vb2 = new IntList();
                                for (int h1 = vr22; h1 <= b2; ++h1) {
                                    if (h1 < t12 || h1 > b12) continue;
                                    vb2.add(h1 - vr22);
                                }
                                if (!vb2.isEmpty()) {
                                    leftEdges.add(vb2.toArray());
                                    colIndex.add(-2);
                                }
                            }
                            FilterColumn e = (FilterColumn) estHeight.get(k);
                            int dia = e.getType();
                            if ((dia == 2 || dia == 3) && (selected = evaluator.getSelectedIndices(dia, rowRange, e.findIndex())) != null && selected.length > 0) {
                                leftEdges.add(selected);
                                colIndex.add(e.findIndex());
                                // At the first header column, when the overlap reaches the
                                // header's next-to-last column, the just-added selection is
                                // dropped and j jumps there. Breaking out also skips the fields
                                // that follow.
                                if (j == ft && b12 >= fb - 1) {
                                    leftEdges.remove(leftEdges.size() - 1);
                                    j = fb - 1;
                                    break;
                                }
                            }
                            ++k;
                        }
                        if (!colIndex.isEmpty()) {
                            // Only a pure column axis passes the last collected field index;
                            // otherwise -1 is passed.
                            int colIdx = isColAxis && !isRowAxis && colIndex != null ? (Integer) colIndex.get(colIndex.size() - 1) : -1;
                            Object[] fArr = new Object[]{colIdx, 0, null, false, true, false, isRowAxis ? 2 : 3, isColAxis, isRowAxis};
                            if (isDyna) {
                                dispatchShapeWithLayer(evaluator, 9, 0, layerVal, fmlaIndex, modIndex, fArr, leftEdges, colIndex, compoundEdit, filler);
                            } else {
                                dispatchShape(evaluator, 9, 0, layerVal, fArr, leftEdges, colIndex, compoundEdit, filler);
                            }
                        }
                        // These collections are reused for the next column, so they are emptied
                        // along with the formula flag.
                        rowRange.removeAllElements();
                        leftEdges.removeAllElements();
                        colIndex.removeAllElements();
                        isDyna = false;
                        ++j;
                    }
                } else {
                    CellRange hBounds = evaluator.getRowHeaderBounds();
                    int fl = hBounds.getStartRow();
                    int fr = hBounds.getEndRow();
                    int vr3 = fl + 1;
                    while (vr3 <= fr) {
                        // The row tested with getCell uses column t12, while the kind and token
                        // come from a1. The two match only when the row starts at the overlap's
                        // left edge.
                        if (model.getCellObject(vr3, t12) != null && tableInfo.getCellKind(SheetInteractions.getShapeKey(evaluator, vr3 - dataBounds.getStartRow(), a1 - dataBounds.getStartColumn())) == 7) {
                            isDyna = true;
                            FormulaToken tb = (FormulaToken) evaluator.getCellObject(vr3 - dataBounds.getStartRow(), a1 - dataBounds.getStartColumn(), 8);
                            if (tb != null) {
                                fmlaIndex = tb.getFormulaIndex();
                                modIndex = tb.getModifierIndex();
                            }
                        }
                        ++vr3;
                    }
                    for (int jr11 = 0; jr11 < estHeight.size(); ++jr11) {
                        int[] selected;
                        int vr32;
                        if (isColAxis && manager.hasMultipleEntries()) {
                            vr32 = r2 - dim + 1;
                            IntList vb1b = new IntList();
                            for (int h2 = vr32; h2 <= r2; ++h2) {
                                if (h2 < l12 || h2 > r12) continue;
                                vb1b.add(h2 - vr32);
                            }
                            if (!vb1b.isEmpty()) {
                                leftEdges.add(vb1b.toArray());
                                colIndex.add(-2);
                            }
                        } else if (isRowAxis && manager.isPending2()) {
                            vr32 = b2 - dim + 1;
                            IntList vb2 = new IntList();
                            for (int h2 = vr32; h2 <= b2; ++h2) {
                                if (h2 < t12 || h2 > b12) continue;
                                vb2.add(h2 - vr32);
                            }
                            if (!vb2.isEmpty()) {
                                leftEdges.add(vb2.toArray());
                                colIndex.add(-2);
                            }
                        }
                        FilterColumn e = (FilterColumn) estHeight.get(jr11);
                        int dia = e.getType();
                        if ((dia == 2 || dia == 3) && (selected = evaluator.getSelectedIndices(dia, filterCol, e.findIndex())) != null && selected.length > 0) {
                            leftEdges.add(selected);
                            colIndex.add(e.findIndex());
                            // On the table's first total row, when the span reaches the row before
                            // its end, collected edges are cleared and i2 jumps ahead. The ++i2
                            // below then resumes one row later.
                            if (i2 == evaluator.getTotalBounds().getStartRow() && a2 >= evaluator.getTotalBounds().getEndRow() - 1) {
                                leftEdges.removeAllElements();
                                i2 = evaluator.getTotalBounds().getEndRow() - 1;
                            }
                        }
                    }
                    if (!colIndex.isEmpty()) {
                        // Here the last field index is passed only for a pure row axis, the mirror
                        // of the single-column case.
                        int colIdx = !isColAxis && isRowAxis && colIndex != null ? (Integer) colIndex.get(colIndex.size() - 1) : -1;
                        Object[] fArr = new Object[]{colIdx, 0, null, false, true, false, isRowAxis ? 2 : 3, isColAxis, isRowAxis};
                        if (isDyna) {
                            dispatchShapeWithLayer(evaluator, 9, 0, layerVal, fmlaIndex, modIndex, fArr, leftEdges, colIndex, compoundEdit, filler);
                        } else {
                            dispatchShape(evaluator, 9, 0, layerVal, fArr, leftEdges, colIndex, compoundEdit, filler);
                        }
                    }
                }
                ++i2;
            }
        }
        if (!isRowAxis && !isColAxis && !isRowHeader) {
            int dim = manager.getListEntries().size();
            // A zero or one data-field count is treated as 1, so trimming grand totals removes at
            // least one row or column.
            dim = dim < 2 ? 1 : dim;
            if (manager.hasMultipleEntries() && manager.showsGrandTotalRow()) {
                r12 = r12 > r2 - dim ? r2 - dim : r12;
            }
            if (manager.isPending2() && manager.showsGrandTotalColumn()) {
                b12 = b12 > b2 - dim ? b2 - dim : b12;
            }
            // With several data fields and exactly one column field, the right edge goes back to
            // the header's own end column, undoing the trim above.
            if (manager.getListEntries().size() > 1 && manager.isLoaded().size() == 1) {
                b12 = headerBounds.getEndColumn();
            }
            // Trimming can leave the range empty; nothing is painted in that case.
            if (t12 > b12 || l12 > r12) {
                return;
            }
            if (manager.getListEntries().size() > 1 && manager.isPending2() && manager.isLoaded().size() != 1) {
                applyBordersToRange(evaluator, layerVal, l12, t12, r12, b12, l2, false, false, false, compoundEdit, filler);
                return;
            }
            // With at most one data field, a grand total row or column is trimmed by one, but only
            // when the matching axis has fields.
            if (manager.getListEntries().size() < 2) {
                if (manager.showsGrandTotalRow() && !manager.getRightItems().isEmpty()) {
                    r12 = r12 > r2 - 1 ? r2 - 1 : r12;
                }
                if (manager.showsGrandTotalColumn() && !manager.isLoaded().isEmpty()) {
                    b12 = b12 > b2 - 1 ? b2 - 1 : b12;
                }
            }
            if (manager.hasMultipleEntries() && manager.getRightItems().size() != 1 && manager.showsGrandTotalRow()) {
                r12 = r12 > r2 - dim ? r2 - dim : r12;
            }
            if (manager.isPending2() && manager.isLoaded().size() != 1 && manager.showsGrandTotalColumn()) {
                b12 = b12 > b2 - dim ? b2 - dim : b12;
            }
            if (t12 > b12 || l12 > r12) {
                return;
            }
            boolean isDyna = false;
            Vector estHeight = manager.getFilterColumns();
            CellRange hBounds = evaluator.getRowHeaderBounds();
            int l12B = l12;
            while (l12B <= r12) {
                int r12B = t12;
                while (r12B <= b12) {
                    Vector indexList = new Vector();
                    Vector containRow = new Vector();
                    Vector colIndex = new Vector();
                    indexList.add(new CellRange(l12B, r12B, l12B, r12B));
                    if (manager.getListEntries().size() > 1 && manager.hasMultipleEntries()) {
                        collectSpanEdges(evaluator, containRow, colIndex, l12B, l2, t2);
                    }
                    int k = 0;
                    while (k < estHeight.size()) {
                        int[] selected;
                        FilterColumn e = (FilterColumn) estHeight.get(k);
                        int dia = e.getType();
                        if ((dia == 2 || dia == 3) && (selected = evaluator.getSelectedIndices(dia, indexList, e.findIndex())) != null && selected.length > 0) {
                            // A column-type field on a full-width header records a null selection
                            // and moves the column cursor to the header's next-to-last column. A
                            // row-type field on a full-height header does the same for rows.
                            if (dia == 3 && t12 == headerBoundsOut.getStartColumn() && b12 >= headerBoundsOut.getEndColumn() - 1 && isColAxis) {
                                containRow.add(null);
                                colIndex.add(e.findIndex());
                                r12B = hBounds.getEndColumn() - 1;
                            } else if (dia == 2 && l12 == headerBoundsOut.getStartRow() && r12 >= headerBoundsOut.getEndRow() - 1 && !isColAxis) {
                                containRow.add(null);
                                colIndex.add(e.findIndex());
                                l12B = headerBoundsOut.getEndRow() - 1;
                            } else {
                                containRow.add(selected);
                                colIndex.add(e.findIndex());
                            }
                            // Only with isShowCount set and a column-type field does a formula
                            // cell in this column make the dispatch layered; the last token found
                            // wins.
                            if (e.isShowCount()) {
                                int fl = hBounds.getStartRow();
                                int fr = hBounds.getEndRow();
                                for (int vr4 = fl + 1; vr4 <= fr; ++vr4) {
                                    if (e.getType() == 3 && SheetInteractions.unpackKind(tableInfo.getHitInfo(evaluator, vr4 - dataBounds.getStartRow(), r12B - dataBounds.getStartColumn())) == 7) {
                                        FormulaToken tb2 = (FormulaToken) evaluator.getCellObject(vr4 - dataBounds.getStartRow(), r12B - dataBounds.getStartColumn(), 8);
                                        if (tb2 != null) {
                                            isDyna = true;
                                            fmlaIndex = tb2.getFormulaIndex();
                                            modIndex = tb2.getModifierIndex();
                                        }
                                    }
                                }
                            }
                        }
                        ++k;
                    }
                    if (!colIndex.isEmpty()) {
                        // Body shapes carry six options; the sixth is true unless the layout is
                        // tabular.
                        Object[] fArr = new Object[]{-1, 0, null, false, true, !manager.isTabularForm()};
                        if (isDyna) {
                            dispatchShapeWithLayer(evaluator, 9, 0, layerVal, fmlaIndex, modIndex, fArr, containRow, colIndex, compoundEdit, filler);
                        } else {
                            dispatchShape(evaluator, 9, 0, layerVal, fArr, containRow, colIndex, compoundEdit, filler);
                        }
                    }
                    // The formula flag is reset per cell, but fmlaIndex and modIndex keep their
                    // last values.
                    isDyna = false;
                    ++r12B;
                }
                ++l12B;
            }
        }
    }

    /**
     * Paints every cell of l1..r1 × t1..b1 one at a time. Cells inside the grand total rows or
     * columns get three extra options marking them as totals.
     */
    private static void applyBordersToRange(FormulaEvaluator evaluator, int layerVal, int l1, int t1, int r1, int b1, int leftX, boolean isDyna, boolean isRowAxis, boolean isColAxis, CompoundEdit compoundEdit, CellStyle2 filler) {
        CellRange dataBounds = evaluator.getDataBounds();
        int startRow = dataBounds.getStartRow();
        int startCol = dataBounds.getStartColumn();
        CellRangeResolver resolver = evaluator.getDefinition();
        PivotStyleManager tableInfo = evaluator.getSheetLink();
        Vector rows = resolver.getFilterColumns();
        CellRange totalBounds = evaluator.getTotalBounds();
        int l12B = l1;
        while (l12B <= r1) {
            int r12B = t1;
            while (r12B <= b1) {
                Vector indexList = new Vector();
                Vector containRow = new Vector();
                Vector colIndex = new Vector();
                indexList.add(new CellRange(l12B, r12B, l12B, r12B));
                int rowDim = resolver.getListEntries().size();
                // As in applyBorders, a zero or one data-field count is treated as 1 when sizing
                // the total band.
                rowDim = rowDim < 2 ? 1 : rowDim;
                boolean isRowTotal = l12B == totalBounds.getEndRow() && resolver.showsGrandTotalRow();
                boolean isColTotal = r12B == totalBounds.getEndColumn() && resolver.showsGrandTotalColumn();
                if (resolver.hasMultipleEntries()) {
                    // With data on rows, the total band spans the last rowDim rows, not just the
                    // final row.
                    isRowTotal = l12B >= totalBounds.getEndRow() - rowDim + 1 && resolver.showsGrandTotalRow();
                }
                if (resolver.isPending2()) {
                    isColTotal = r12B >= totalBounds.getEndColumn() - rowDim + 1 && resolver.showsGrandTotalColumn();
                }
                // With several data fields, one column field and data on columns, no cell counts
                // as a total.
                if (resolver.getListEntries().size() > 1 && resolver.isLoaded().size() == 1 && resolver.isPending2()) {
                    isRowTotal = false;
                    isColTotal = false;
                }
                // position of the column field whose index is -2
                Vector colFields = resolver.isLoaded();
                int subtotalIndex = -1;
                int rvt = colFields.size();
                for (int k = 0; k < colFields.size(); ++k) {
                    if (((FilterColumn) colFields.get(k)).findIndex() == -2) {
                        subtotalIndex = k;
                        break;
                    }
                }
                // Reads the code from a row above leftX, offset by the number of column fields
                // after the -2 field. When no field has index -2, the offset is the field count
                // plus one.
                long xv = tableInfo.getHitInfo(evaluator, leftX - (rvt - subtotalIndex) - startRow, r12B - startCol);
                if (isDyna) {
                    xv = tableInfo.getHitInfo(evaluator, l12B - startRow, r12B - startCol);
                }
                int style = SheetInteractions.unpackKind(xv);
                // For type 8 and type 9 codes, the distance back to the first cell of another kind
                // becomes a -2 entry, as in the row-header case. Type 8 compares against kind 8
                // and type 9 against kind 16.
                if (resolver.isPending2() && style == 8) {
                    int p = -1;
                    int k = r12B;
                    while (k > 0) {
                        if (tableInfo.getCellKind(SheetInteractions.getShapeKey(evaluator, l12B - dataBounds.getStartRow(), k - dataBounds.getStartColumn())) != 8) {
                            p = r12B - k - 1;
                            break;
                        }
                        --k;
                    }
                    if (p != -1) {
                        containRow.add(new int[]{p});
                        colIndex.add(-2);
                    }
                }
                if (resolver.isPending2() && style == 9) {
                    int p = -1;
                    int k = r12B;
                    while (k > 0) {
                        if (tableInfo.getCellKind(SheetInteractions.getShapeKey(evaluator, l12B - dataBounds.getStartRow(), k - dataBounds.getStartColumn())) != 16) {
                            p = r12B - k - 1;
                            break;
                        }
                        --k;
                    }
                    if (p != -1) {
                        containRow.add(new int[]{p});
                        colIndex.add(-2);
                    }
                }
                // Types 4 and 6 carry their own span index; a negative one adds nothing.
                if (style == 4 || style == 6) {
                    int spanInt = SheetInteractions.getSpanIndex(xv);
                    if (spanInt >= 0) {
                        containRow.add(new int[]{spanInt});
                        colIndex.add(-2);
                    }
                }
                for (int k = 0; k < rows.size(); ++k) {
                    int[] selected;
                    FilterColumn e = (FilterColumn) rows.get(k);
                    int dia = e.getType();
                    if ((dia == 2 || dia == 3) && (selected = evaluator.getSelectedIndices(dia, indexList, e.findIndex())) != null && selected.length > 0) {
                        containRow.add(selected);
                        colIndex.add(e.findIndex());
                        // The same jump as in applyBorders: on the first total row the latest
                        // selection is dropped and the row cursor advances toward the end.
                        if (l12B == evaluator.getTotalBounds().getStartRow() && r1 >= evaluator.getTotalBounds().getEndRow() - 1) {
                            containRow.remove(containRow.size() - 1);
                            l12B = evaluator.getTotalBounds().getEndRow() - 1;
                        }
                    }
                }
                if (!colIndex.isEmpty()) {
                    // When isDyna is true, the sixth option follows outline form instead of
                    // non-tabular form.
                    Object[] fArr = new Object[]{-1, 0, null, isDyna, !isDyna, isDyna ? resolver.isOutlineForm() : !resolver.isTabularForm()};
                    if (isColTotal || isRowTotal) {
                        fArr = new Object[]{-1, 0, null, isDyna, !isDyna, isDyna ? resolver.isOutlineForm() : !resolver.isTabularForm(), isColTotal ? 2 : 3, isRowTotal, isColTotal};
                    }
                    dispatchShape(evaluator, 9, 0, layerVal, fArr, containRow, colIndex, compoundEdit, filler);
                }
                ++r12B;
            }
            ++l12B;
        }
    }

    /**
     * Returns a one-column range starting at the table's top-left cell, or null when there are no
     * row and no column fields. The end row comes only from the last entry of getAreaList(true):
     * one less than the end row of its first element's range.
     */
    private static CellRange findLeadingRange(FormulaEvaluator evaluator) {
        CellRangeResolver manager = evaluator.getDefinition();
        boolean isOutline = manager.isLoaded().isEmpty() && manager.getRightItems().isEmpty();
        if (isOutline) {
            return null;
        }
        CellRange cellRange = evaluator.getTableRange();
        CellRange headerBounds = new CellRange(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getStartRow(), cellRange.getStartColumn());
        int l1 = headerBounds.getStartRow();
        int t1 = headerBounds.getStartColumn();
        int vlb = -1;
        Vector confList = evaluator.getAreaList(true);
        for (int k = 0; k < confList.size(); ++k) {
            vlb = ((CellRange) ((Object[]) confList.get(k))[0]).getEndRow() - 1;
        }
        // A result of zero or below also covers an empty area list, where vlb stays at -1; in that
        // case no range is built.
        if (vlb <= 0) {
            return null;
        }
        return new CellRange(l1, t1, vlb, t1);
    }

    /**
     * Returns null when there are neither column fields nor data fields. The result is a single
     * row of the row header bounds, from the found column to the header's end column.
     */
    private static CellRange findTrailingRange(FormulaEvaluator evaluator) {
        CellRangeResolver manager = evaluator.getDefinition();
        boolean isOutline = manager.isLoaded().isEmpty() && manager.getListEntries().isEmpty();
        if (isOutline) {
            return null;
        }
        CellRange hBounds = evaluator.getRowHeaderBounds();
        int fl = hBounds.getStartRow();
        int ft = hBounds.getStartColumn();
        int fr = hBounds.getEndRow();
        int fb = hBounds.getEndColumn();
        CellRange dataBounds = evaluator.getDataBounds();
        boolean isOutline2 = false;
        PivotStyleManager tableInfo = evaluator.getSheetLink();
        int vlb = -1;
        int vub = -1;
        int vr5 = fl;
        // scan row by row; stop at the first cell of another type after a cell of type 1 or 2
        block0: while (vr5 <= fr) {
            // Columns are scanned left to right inside each row, so vlb is the last row seen
            // holding a type 1 or 2 code, and vub is the column of the first non-matching cell
            // after one.
            int cv = ft;
            while (cv <= fb) {
                long xv = tableInfo.getHitInfo(evaluator, vr5 - dataBounds.getStartRow(), cv - dataBounds.getStartColumn());
                int v = SheetInteractions.unpackKind(xv);
                boolean isOutline3 = v == 1 || v == 2;
                if (isOutline3) {
                    isOutline2 = true;
                    vlb = vr5;
                } else if (isOutline2) {
                    vub = cv;
                    break block0;
                }
                ++cv;
            }
            ++vr5;
        }
        int rvt = manager.isLoaded().size();
        // Both markers must have been set and lie inside the header bounds. If the scan never
        // leaves a type 1 or 2 run, vub stays at -1 and null is returned.
        if (vlb < 0 || vub < 0 || vlb > fr || vub > fb) {
            return null;
        }
        // In outline form the start column moves right past the remaining column fields. For
        // example, vub = 4 with three column fields gives 4 + 3 - 1 = 6.
        int r1 = manager.isOutlineForm() && rvt > 0 ? vub + rvt - 1 : vub;
        return new CellRange(vlb, r1, vlb, fb);
    }

    /**
     * 获取需要加边框的单元格，放在Vector中返回。
     */
    private static Vector collectBorderCells(FormulaEvaluator evaluator, boolean byRow) {
        Vector vec = new Vector();
        CellRangeResolver resolver = evaluator.getDefinition();
        boolean colInner = false;
        boolean rowInner = false;
        int pageFieldCount = resolver.getPageFields().size();
        PivotStyleManager psm = evaluator.getSheetLink();
        if (byRow && resolver.isColumnAreaShown()) {
            int colFieldCount = resolver.isLoaded().size();
            // A column area holding only the data field, with data on columns, gets no borders.
            if (colFieldCount > 0 && (colFieldCount != 1 || !resolver.isPending2())) {
                CellRange dataRange = evaluator.getColumnHeaderBounds();
                int dr_s_row = dataRange.getStartRow();
                int dr_e_row = dataRange.getEndRow();
                int dr_e_col = dataRange.getEndCol();
                CellRange range = evaluator.getTableRange();
                int start_row = range.getStartRow();
                int start_col = range.getStartCol();
                // The outer loop counter c walks from the area's end column down to, but not
                // including, its start row, yet c is stored as the CellRange row and offset from
                // the table's start row. The inner r goes from the area's start column to its end
                // row. Keep this pairing when editing, since the hit code and the stored range
                // both depend on it.
                for (int c = dr_e_col; c > dr_s_row; --c) {
                    for (int r = dataRange.getStartCol(); r <= dr_e_row; ++r) {
                        // The hit code is computed from coordinates relative to the table's
                        // top-left corner.
                        int type = SheetInteractions.unpackKind(psm.getHitInfo(evaluator, c - start_row, r - start_col));
                        // Cell types 9 and 10 get a border entry; any other type only sets
                        // rowInner.
                        if (type == 9 || type == 10) {
                            colInner = true;
                            if (resolver.isPending2()) {
                                if (resolver.getCompact()) {
                                    Object[] styleInfo = new Object[6];
                                    CellRange cacheRange = new CellRange(c, r, c, r);
                                    styleInfo[0] = cacheRange;
                                    styleInfo[1] = -1;
                                    styleInfo[2] = 0;
                                    styleInfo[3] = null;
                                    CellStyle format = new CellStyle();
                                    // The offset is 0 or negative relative to the last scanned
                                    // line, shifted by the page field count. For example, c ==
                                    // dr_e_col with 2 page fields gives 1.
                                    format.setOffset(c - dr_e_col + pageFieldCount - 1);
                                    styleInfo[4] = format;
                                    Vector styleIDs = new Vector();
                                    // -2 is the only style id placed in the Vector.
                                    styleIDs.add(Integer.valueOf(-2));
                                    styleInfo[5] = styleIDs;
                                    vec.add(styleInfo);
                                } else {
                                    Object[] styleInfo = new Object[6];
                                    CellRange cacheRange = new CellRange(c, r, c, r);
                                    styleInfo[0] = cacheRange;
                                    styleInfo[1] = -1;
                                    styleInfo[2] = 0;
                                    // The last inner position is replaced by outerIndex, unless it
                                    // is also the first one. For a single-position span the
                                    // relative index is kept.
                                    int outerEndCol = (r != dataRange.getStartCol() && r == dr_e_row) ?
                                        outerIndex : r - start_col;
                                    int[] range1 = new int[]{outerEndCol, defaultSpan, outerIndexEnd};
                                    styleInfo[3] = range1;
                                    CellStyle format = new CellStyle();
                                    format.setOffset(c - dr_e_col + pageFieldCount - 1);
                                    styleInfo[4] = format;
                                    Vector styleIDs = new Vector();
                                    styleIDs.add(Integer.valueOf(-2));
                                    styleInfo[5] = styleIDs;
                                    vec.add(styleInfo);
                                }
                            } else if (resolver.getCompact()) {
                                Object[] styleInfo = new Object[6];
                                CellRange cacheRange = new CellRange(c, r, c, r);
                                styleInfo[0] = cacheRange;
                                styleInfo[1] = -1;
                                styleInfo[2] = 0;
                                styleInfo[3] = null;
                                styleInfo[4] = null;
                                styleInfo[5] = -1;
                                vec.add(styleInfo);
                            } else {
                                Object[] styleInfo = new Object[6];
                                CellRange cacheRange = new CellRange(c, r, c, r);
                                styleInfo[0] = cacheRange;
                                styleInfo[1] = -1;
                                styleInfo[2] = 0;
                                int outerEndCol = (r != dataRange.getStartCol() && r == dr_e_row) ?
                                    outerIndex : r - start_col;
                                int[] range2 = new int[]{outerEndCol, defaultSpan, outerIndexEnd};
                                styleInfo[3] = range2;
                                styleInfo[4] = null;
                                styleInfo[5] = -1;
                                vec.add(styleInfo);
                            }
                        } else {
                            rowInner = true;
                        }
                    }
                    // Scanning stops after the first outer step in which both flags are set.
                    // Because the flags are never reset, they stay true from earlier steps.
                    if (colInner && rowInner) break;
                }
            }
        }

        if (!byRow && resolver.isRowAreaShown()) {
            int rowFieldCount = resolver.getRightItems().size();
            int colFieldCount = resolver.isLoaded().size();
            // Borders are drawn when the row area holds real fields besides a lone data field on
            // rows. They are also drawn when the only column field is the data field on columns.
            if (rowFieldCount > 0 && (rowFieldCount != 1 || !resolver.hasMultipleEntries()) || (colFieldCount == 1 && resolver.isPending2())) {
                CellRange dataRange = evaluator.getRowHeaderBounds();
                int dr_s_row = dataRange.getStartCol();
                int dr_e_row = dataRange.getEndCol();
                int dr_e_col = dataRange.getEndRow();
                // The row scan starts one past the area's first row.
                int start_col = dataRange.getStartRow() + 1;
                CellRange range = evaluator.getTableRange();
                int start_row = range.getStartRow();
                int start_col1 = range.getStartCol();

                // With no row fields and only the data field on columns, the scan bounds move to
                // the table's own start.
                if (colFieldCount == 1 && resolver.isPending2() && rowFieldCount == 0) {
                    dr_s_row = range.getStartCol();
                    start_col = range.getStartRow();
                }

                // The same swapped naming applies here as in the column pass. r walks from the
                // area's end row down to, but not including, its start column, and c runs across
                // the stored column bounds.
                for (int r = dr_e_col; r > dr_s_row; --r) {
                    for (int c = start_col; c <= dr_e_row; ++c) {
                        int type = SheetInteractions.unpackKind(psm.getHitInfo(evaluator, c - start_row, r - start_col1));
                        if (type == 9 || type == 10) {
                            rowInner = true;
                            if (resolver.hasMultipleEntries()) {
                                Object[] styleInfo = new Object[6];
                                CellRange cacheRange = new CellRange(c, r, c, r);
                                styleInfo[0] = cacheRange;
                                styleInfo[1] = -1;
                                styleInfo[2] = 0;
                                // A single row field gets no int triple.
                                if (rowFieldCount == 1) {
                                    styleInfo[3] = null;
                                } else {
                                    // Here the end bound of the triple takes outerIndexEnd at the
                                    // last position. In the column pass the first element takes
                                    // outerIndex instead.
                                    int outerEndRow1 = (c != dataRange.getStartRow() && c == dr_e_row) ? outerIndexEnd : c - start_row;
                                    int[] range3 = new int[]{outerIndex, defaultSpan, outerEndRow1};
                                    styleInfo[3] = range3;
                                }

                                CellStyle format = new CellStyle();
                                // The offset is derived as in the column pass, but from r and the
                                // area's end row.
                                format.setOffset(r - dr_e_col + pageFieldCount - 1);
                                styleInfo[4] = format;
                                Vector styleIDs = new Vector();
                                styleIDs.add(Integer.valueOf(-2));
                                styleInfo[5] = styleIDs;
                                vec.add(styleInfo);
                            } else {
                                Object[] styleInfo = new Object[6];
                                CellRange cacheRange = new CellRange(c, r, c, r);
                                styleInfo[0] = cacheRange;
                                styleInfo[1] = -1;
                                styleInfo[2] = 0;
                                if (rowFieldCount == 1) {
                                    styleInfo[3] = null;
                                } else {
                                    int outerEndRow2 = (c != dataRange.getStartRow() && c == dr_e_row) ? outerIndexEnd : c - start_row;
                                    int[] range4 = new int[]{outerIndex, defaultSpan, outerEndRow2};
                                    styleInfo[3] = range4;
                                }
                                styleInfo[4] = null;
                                styleInfo[5] = -1;
                                vec.add(styleInfo);
                            }
                        } else {
                            colInner = true;
                        }
                    }
                    if (rowInner && colInner) break;
                }
            }
        }

        return vec;
    }

	/**
	 * Applies the style borders to the cells of the view that lie in the row or column field area
	 * of the pivot table.
	 */
	private static void drawStyleBorders(FormulaEvaluator parent, boolean isLeft, Vector vCur,
			CellRange view, int tableStyleNum, CompoundEdit edit, CellStyle2 custom) {
		PivotSource pivot = parent.getPivotSource();
		// True only when the pivot is neither stable nor has a source id. It gates whether
		// partial-span style values are passed for left-hand fields.
		boolean noOverlap = !pivot.isStable() && !pivot.getSourceId();
		Vector fieldsA = isLeft ? pivot.getLeftItems() : pivot.getRightItems();
		CellRange bounds = parent.getTableRange();
		int fcount = fieldsA.size();
		int functionIndex = -1;
		int functionField = -1;
		boolean hasTotal = false;
		int varKey = -1;
		CellRange colHeader2 = parent.getHeaderArea();
		int startColor = -1;
		int endColor = -1;
		int startColor2 = -1;
		// k holds the bottom row of the header span. It starts at -1 so the range check below
		// fails unless a branch assigns it.
		int k = startColor2;
		if (!vCur.isEmpty()) {
			Object[] selector = (Object[]) vCur.get(0);
			// The first entry of vCur is a pair of the anchor range and the field key. The span
			// starts one column right of the anchor.
			startColor = ((CellRange) selector[0]).getLeft() + 1;
			CellRange header = parent.getColumnHeaderBounds();
			if (isLeft) {
				// With summaries below, the last header column is excluded from the span.
				endColor = pivot.isSummaryBelow() ? header.getRight() - 1 : header.getRight();
			} else {
				endColor = colHeader2.getRight() + bounds.getLeft();
			}
			startColor2 = ((CellRange) selector[0]).getTop();
			if (isLeft) {
				k = header.getBottom();
			} else {
				// The header area is relative to the pivot origin, so the origin's top is added.
				// With filters enabled the span ends one row higher.
				k = bounds.getTop() + (pivot.isFilterEnabled() ? colHeader2.getBottom() - 1 : colHeader2.getBottom());
			}
			// A cast failure here means vCur's first entry does not carry an Integer key in slot
			// 1.
			varKey = (Integer) selector[1];
		} else if (!isLeft && pivot.hasMultipleEntries()) {
			// -2 marks the multi-entry case with no explicit field. The branches below test for it
			// instead of a real field index.
			varKey = -2;
			startColor = colHeader2.getLeft() + bounds.getLeft();
			startColor2 = colHeader2.getTop() + bounds.getTop();
			endColor = colHeader2.getRight() + bounds.getLeft();
			k = colHeader2.getBottom() + bounds.getTop();
		}

		Vector selection = new Vector<>();
		int left = -1, top = -1, right = -1, bottom = -1;
		// Any -1 endpoint means no span was derived, and the view is not clipped against it.
		if (startColor >= 0 && endColor >= 0 && startColor2 >= 0 && k >= 0) {
			// Clamps the span to the view. For example, a span of columns 3 to 9 in a view of 5 to
			// 7 yields columns 5 to 7.
			left = startColor < view.getLeft() ? view.getLeft() : startColor;
			right = endColor > view.getRight() ? view.getRight() : endColor;
			top = startColor2 < view.getTop() ? view.getTop() : startColor2;
			bottom = k > view.getBottom() ? view.getBottom() : k;
			if (isLeft) {
				// For unstable pivots the left span covers only fcount rows from its top. For
				// example, top 10 with 3 fields ends at row 12 unless the view ends sooner.
				top = pivot.isStable() ? top : (startColor2 > view.getTop() ? startColor2 : view.getTop());
				bottom = pivot.isStable() ? bottom : (k + fcount - 1 < view.getBottom() ? k + fcount - 1 : view.getBottom());
			}
			if (left <= right && top <= bottom)
				selection.add(new CellRange(left, top, right, bottom));
		}

		// This overrides the clipped span with the row-header columns over the full view height.
		// It applies only when painting from the view's left edge.
		if (pivot.getWrapItems().size() > 1 && pivot.getRightItems().size() == 1 && pivot.hasMultipleEntries() && !isLeft) {
			CellRange headerRange = parent.getRowHeaderBounds();
			left = headerRange.getLeft();
			right = headerRange.getRight();
			top = view.getTop();
			bottom = view.getBottom();
			if (headerRange.getLeft() != view.getLeft())
				return;
		}
		// This overrides the span with the data rows across the full view width. It applies only
		// when the view starts at the data top.
		if (pivot.getWrapItems().size() > 1 && pivot.getLeftItems().size() == 1 && pivot.isPending2() && isLeft) {
			CellRange dataRange = parent.getDataBounds();
			left = view.getLeft();
			right = view.getRight();
			top = dataRange.getTop();
			bottom = dataRange.getBottom();
			if (dataRange.getTop() != view.getTop())
				return;
		}

		if (left == -1 && right == -1 && top == -1 && bottom == -1)
			return;

		CellRange allRange = parent.getTotalBounds();
		int cols = left, rows = top, cole = right, rowe = bottom;
		// The clip bounds replace an endpoint only when the view extends past them. Otherwise the
		// span value computed above stays.
		cols = allRange != null ? view.getLeft() < allRange.getLeft() ? allRange.getLeft() : cols : cols;
		rows = allRange != null ? view.getTop() < allRange.getTop() ? allRange.getTop() : rows : rows;
		cole = allRange != null ? view.getRight() > allRange.getRight() ? allRange.getRight() : cole : cole;
		rowe = allRange != null ? view.getBottom() > allRange.getBottom() ? allRange.getBottom() : rowe : rowe;
		SheetModel2 acm = parent.getSheetModel();
		PivotStyleManager styleSheetLink = parent.getSheetLink();

		// rows already handled as part of a total column
		Vector gKeys = new Vector<>();
		for (int currColumn = cols; currColumn <= cole; currColumn++) {
			// The label allows the data-area branch to stop the whole row scan once a non-partial
			// shape has been dispatched.
			rowLoop: for (int currRow = rows; currRow <= rowe; currRow++) {
				Vector hv = new Vector<>();
				hv.add(new CellRange(currColumn, currRow, currColumn, currRow));
				CellRange dRange = parent.getRowHeaderBounds();
				boolean visited = false;
				if (dRange.contains(currColumn, currRow)) {
					if (!gKeys.isEmpty()) {
						for (int k1 = 0; k1 < gKeys.size(); k1++) {
							if ((Integer) gKeys.get(k1) == currRow)
								visited = true;
						}
					}
					if (!visited) {
						Vector ilayerList = new Vector<>();
						Vector indexList = new Vector<>();
						int groupLeft = dRange.getLeft();
						int groupRight = dRange.getRight();
						int groupTop = dRange.getTop();
						int groupDown = dRange.getBottom();
						int l = groupLeft + 1;
						int up = -1;
						int down = -1;
						int totalColumn = -1;
						// Scans upward for the nearest non-total cell. kind 7 is the marker for a
						// total cell.
						for (int n = currRow; n >= groupTop; n--) {
							int kind = styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop()));
							if (acm.getCellObject(currColumn, n) != null && kind != 7) {
								up = n;
								break;
							}
						}
						// Scans downward for the first total cell. Finding one also sets hasTotal.
						for (int n = currRow; n <= groupDown; n++) {
							int kind = styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop()));
							if (acm.getCellObject(currColumn, n) != null && kind == 7) {
								hasTotal = true;
								down = n;
								break;
							}
						}
						// Scans the group columns after the first one for a total column in this
						// row.
						for (int n = l; n < groupRight; n++) {
							if (SheetInteractions.unpackKind(styleSheetLink.getHitInfo(parent, n - bounds.getLeft(), currRow - bounds.getTop())) == 7) {
								hasTotal = true;
								totalColumn = n;
								break;
							}
						}
						// This is the no-total path. A totalColumn of 0 is treated the same as no
						// total column.
						if (!hasTotal || totalColumn <= 0) {
							int dsize = currColumn - groupLeft - 1;
							Vector source = new Vector<>();
							if (pivot.hasMultipleEntries()) {
								for (int c = currColumn; c >= groupLeft; c--) {
									int kind = styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, c - bounds.getLeft(), currRow - bounds.getTop()));
									if (kind == 4) {
										Object obj = parent.getCellContent(c - bounds.getLeft(), currRow - bounds.getTop(), 8);
										if (obj != null && obj instanceof FormulaToken) {
											FormulaToken token = (FormulaToken) obj;
											int type = token.getArg();
											int valueIndex = token.getOwner();
											ilayerList.add(new int[] { type });
											indexList.add(valueIndex);
											break;
										}
									}
									if (kind == 6) {
										for (int l2 = currRow; l2 >= groupTop; l2--) {
											Object obj = parent.getCellContent(c - bounds.getLeft(), l2 - bounds.getTop(), 8);
											if (obj != null && obj instanceof FormulaToken) {
												FormulaToken token = (FormulaToken) obj;
												int type = token.getArg();
												int valueIndex = token.getOwner();
												ilayerList.add(new int[] { type });
												indexList.add(valueIndex);
												break;
											}
										}
									}
								}
								// This narrows down to the next occupied cell below. It only
								// happens when multiple entries exist.
								for (int c = currRow + 1; c < groupDown; c++) {
									if (acm.getCellObject(currColumn, c) != null) {
										down = c;
										break;
									}
								}
							}
							// Probes each column from the one after groupLeft through the current
							// column, one cell at a time. Only field types 2 and 3 contribute
							// layers.
							for (int c = 0; c <= dsize; c++) {
								source.add(new CellRange(groupLeft + 1 + c, currRow, groupLeft + 1 + c, currRow));
								for (int j = 0; j < fieldsA.size(); j++) {
									FilterColumn fl = (FilterColumn) fieldsA.get(j);
									int type = fl.getType();
									if (type == 3 || type == 2) {
										int[] t = parent.hitTestRange(type, source, fl.findIndex());
										if (t != null && t.length > 0) {
											ilayerList.add(t);
											indexList.add(fl.findIndex());
										}
									}
								}
								source.removeAllElements();
							}
							int[] styleValue = { -1, 1, -1 };
							styleValue[2] = BYTE_RANGE;
							// Slot 0 is the row offset from the group's top cell. For example,
							// currRow 8 with up 5 gives 4.
							styleValue[0] = currRow - up + 1;
							if (down - up > 1) {
								// If the view starts on the last row before the total, MAX_BYTE
								// marks the span as an end piece.
								if (rows == down - 1) {
									styleValue[0] = MAX_BYTE;
									styleValue[1] = down - rows + 1;
								} else if (rowe < down - 1) {
									styleValue[1] = rowe - currRow + 1;
									// Advancing currRow makes the loop skip the rows this single
									// dispatch already covers.
									currRow = rowe;
								} else {
									styleValue[1] = BYTE_RANGE;
									if (rows == up)
										styleValue = null;
									// This jumps to just before the total row, so the inner loop
									// resumes there. The spanned rows are not revisited.
									currRow = down - 1;
								}
							} else
								styleValue = null;
							if (currColumn == groupRight)
								styleValue = null;
							Object[] detailValue = new Object[6];
							detailValue[0] = -1;
							detailValue[1] = 0;
							detailValue[2] = styleValue;
							detailValue[3] = true;
							detailValue[4] = false;
							detailValue[5] = pivot.isStable();
							if (!ilayerList.isEmpty() && !indexList.isEmpty()) {
								dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
										indexList, edit, custom);
								hasTotal = false;
								// hasTotal is reset here, since a later iteration could otherwise
								// inherit it from this group.
								continue;
							}
							// With no layers collected, the whole method stops, including the
							// remaining columns.
							return;
						}
						int[] styleValue = { -1, 1, -1 };
						if (currColumn == totalColumn) {
							gKeys.add(currRow);
							int dsize = currColumn - groupLeft - 1;
							styleValue[0] = MAX_BYTE;
							// Here currColumn equals totalColumn, so this is always 1.
							styleValue[2] = currColumn - totalColumn + 1;
							// The last total row is fully covered when the view reaches the
							// group's right edge, so no partial style is passed.
							if (currRow == down && cole >= groupRight) {
								styleValue = null;
							} else {
								styleValue[1] = cole - totalColumn + 1;
							}
							if (styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), currRow - bounds.getTop())) == 7) {
								if (pivot.getWrapItems().size() > 1) {
									int offset = -1;
									// n stops above groupTop. The last assignment in the loop
									// wins, so offset comes from the lowest non-total row scanned.
									for (int n = currRow; n > groupTop; n--) {
										if (styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop())) != 7) {
											offset = currRow - n - 1;
										}
									}
									if (offset != -1) {
										ilayerList.add(new int[] { offset });
										// -2 in the index list marks an offset layer rather than a
										// field index.
										indexList.add(-2);
									}
								}
								for (int j = 0; j < fieldsA.size(); j++) {
									FilterColumn fl = (FilterColumn) fieldsA.get(j);
									int type = fl.getType();
									if (type == 2 || type == 3) {
										int[] t = parent.getSelectedIndices(type, hv, fl.findIndex());
										if (t != null && t.length > 0) {
											ilayerList.add(t);
											indexList.add(fl.findIndex());
											FormulaToken token = (FormulaToken) parent.getCellContent(currColumn - bounds.getLeft(), currRow - bounds.getTop(), 8);
											if (token != null) {
												functionIndex = token.getFunctionIndex();
												functionField = fl.findIndex();
											}
										}
									}
								}
							} else {
								Vector source = new Vector<>();
								for (int c = 0; c <= dsize; c++) {
									source.add(new CellRange(groupLeft + 1 + c, currRow, groupLeft + 1 + c, currRow));
									for (int j = 0; j < fieldsA.size(); j++) {
										FilterColumn fl = (FilterColumn) fieldsA.get(j);
										int type = fl.getType();
										if (type == 2 || type == 3) {
											int[] t = parent.hitTestRange(type, source, fl.findIndex());
											if (t != null && t.length > 0) {
												ilayerList.add(t);
												indexList.add(fl.findIndex());
											}
										}
									}
									source.removeAllElements();
								}
							}
						}
						if (currColumn > totalColumn) {
							gKeys.add(currRow);
							styleValue[0] = MAX_BYTE;
							if (cole < groupRight) {
								// This is the span from the total column to here. For example,
								// total column 4 and current column 6 give 3.
								styleValue[2] = currColumn - totalColumn + 1;
								styleValue[1] = cole - currColumn + 1;
							} else {
								styleValue[2] = currColumn - totalColumn + 1;
								styleValue[1] = MAX_BYTE;
							}
							// At the group's right edge the horizontal extent becomes the
							// sentinel, overriding the values just set.
							if (currColumn == groupRight) {
								styleValue[2] = BYTE_RANGE;
								styleValue[1] = cole - currColumn + 1;
							}
							if (pivot.getWrapItems().size() > 1) {
								int offset = -1;
								for (int n = currRow; n > groupTop; n--) {
									if (styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop())) != 7) {
										offset = currRow - n - 1;
									}
								}
								if (offset != -1) {
									ilayerList.add(new int[] { offset });
									indexList.add(-2);
								}
							}
							for (int j = 0; j < fieldsA.size(); j++) {
								FilterColumn fl = (FilterColumn) fieldsA.get(j);
								int type = fl.getType();
								if (type == 2 || type == 3) {
									int[] t = parent.getSelectedIndices(type, hv, fl.findIndex());
									if (t != null && t.length > 0) {
										ilayerList.add(t);
										indexList.add(fl.findIndex());
										for (int c = groupLeft; c <= groupRight; c++) {
											if (fl.getType() == 3
													&& SheetInteractions.unpackKind(styleSheetLink.getHitInfo(parent, c - bounds.getLeft(), currRow - bounds.getTop())) == 7) {
												FormulaToken token = (FormulaToken) parent.getCellContent(c - bounds.getLeft(), currRow - bounds.getTop(), 8);
												if (token != null) {
													functionIndex = token.getFunctionIndex();
													functionField = fl.findIndex();
												}
											}
										}
									}
								}
							}
						}
						if (currColumn < totalColumn) {
							int dsize = currColumn - groupLeft - 1;
							Vector source = new Vector<>();
							if (currRow == down - 1) {
								styleValue[0] = MAX_BYTE;
								styleValue[2] = BYTE_RANGE;
							} else {
								styleValue[0] = currRow - up + 1;
								// This extends to just before the total row when the view reaches
								// it. Otherwise it covers the view's row count.
								if (down != -1 && rowe >= down - 1) {
									styleValue[1] = BYTE_RANGE;
									currRow = down - 1;
								} else {
									styleValue[1] = rowe - rows + 1;
									// This skips the rows the dispatched span covers. It assumes
									// currRow started at rows.
									currRow = currRow + rowe - rows;
								}
								styleValue[2] = BYTE_RANGE;
							}
							if (pivot.getWrapItems().size() > 1) {
								// Only the first kind 4 cell found upward is used. The scan breaks
								// even if it holds no token.
								for (int n = currRow; n >= groupTop; n--) {
									if (styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop())) == 4) {
										FormulaToken token = (FormulaToken) parent.getCellContent(currColumn - bounds.getLeft(), n - bounds.getTop(), 8);
										if (token != null) {
											int type = token.getArg();
											int valueIndex = token.getOwner();
											ilayerList.add(new int[] { type });
											indexList.add(valueIndex);
										}
										break;
									}
								}
							}
							for (int c = 0; c <= dsize; c++) {
								source.add(new CellRange(groupLeft + 1 + c, currRow, groupLeft + 1 + c, currRow));
								for (int j = 0; j < fieldsA.size(); j++) {
									FilterColumn fl = (FilterColumn) fieldsA.get(j);
									int type = fl.getType();
									if (type == 2 || type == 3) {
										int[] t = parent.hitTestRange(type, source, fl.findIndex());
										if (t != null && t.length > 0) {
											ilayerList.add(t);
											indexList.add(fl.findIndex());
										}
									}
								}
								source.removeAllElements();
							}
						}
						if (!ilayerList.isEmpty()) {
							Object[] detailValue = new Object[6];
							detailValue[0] = -1;
							detailValue[1] = 0;
							detailValue[2] = styleValue;
							detailValue[3] = true;
							detailValue[4] = false;
							// Unlike the other dispatches, this slot is the negated source id
							// rather than isStable.
							detailValue[5] = !pivot.getSourceId();
							dispatchShapeWithLayer(parent, 9, 0, tableStyleNum, functionIndex, functionField, detailValue,
									ilayerList, indexList, edit, custom);
						}
					}
				} else if (parent.getDataBounds().contains(currColumn, currRow)) {
					// Only fieldIndex 0 does work. The loop always breaks at the end of its first
					// pass.
					for (int fieldIndex = 0; fieldIndex < fcount && !hv.isEmpty(); fieldIndex++) {
						if (fieldIndex == 0) {
							// Left fields are probed as type 2 and right fields as type 3. A
							// varKey of -2 has no field, so k2 stays null.
							int[] k2 = varKey != -2 ? parent.hitTestRange(isLeft ? 2 : 3, hv, varKey) : null;
							if (varKey == -2) {
								if (pivot.isPending2()) {
									if (pivot.isStable()) {
										// One shape is dispatched per kind 4 header cell on the
										// first view row.
										for (int a1 = cols; a1 <= cole; a1++) {
											long info = styleSheetLink.getHitInfo(parent,
													a1 - bounds.getLeft(), rows - bounds.getTop());
											if (SheetInteractions.unpackKind(info) == 4) {
												int p = SheetInteractions.unpackIndex(info);
												Vector ilayerList = new Vector<>();
												Object[] detailValue = new Object[6];
												ilayerList.add(new int[] { p });
												detailValue[0] = -1;
												detailValue[1] = 0;
												detailValue[2] = null;
												detailValue[3] = true;
												detailValue[4] = false;
												detailValue[5] = pivot.isStable();
												Vector indexList = new Vector<>();
												indexList.add(varKey);
												dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
														indexList, edit, custom);
											}
										}
									} else {
										for (int a1 = cols; a1 <= cole; a1++) {
											if (SheetInteractions.unpackKind(styleSheetLink.getHitInfo(parent,
													a1 - bounds.getLeft(), rows - bounds.getTop())) == 4) {
												Vector ilayerList = new Vector<>();
												Object[] detailValue = new Object[6];
												ilayerList.add(k2);
												detailValue[0] = -1;
												detailValue[1] = 0;
												// Slot 0 encodes the row position in the field
												// stack. 0 means first and MAX_BYTE means last;
												// otherwise it is the raw offset. For example, with
												// 3 fields, a view starting 2 rows down gives
												// MAX_BYTE.
												int startRow = rows - startColor2 == 0 ? 0 : rows - startColor2 == fcount - 1 ? MAX_BYTE : rows - startColor2;
												int[] styleValue = { startRow, rowe == k ? startRow == MAX_BYTE ? MIN_INDEX : BYTE_RANGE
														: rowe - rows + 1, BYTE_RANGE };
												detailValue[2] = noOverlap && isLeft && rowe - rows + 1 != fcount ? styleValue : null;
												detailValue[3] = true;
												detailValue[4] = false;
												detailValue[5] = pivot.isStable();
												Vector indexList = new Vector<>();
												indexList.add(varKey);
												dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
														indexList, edit, custom);
											}
										}
									}
								} else {
									int nPreRow = -1;
									int nCurRow = -1;
									int[] nDrawRange = new int[3];
									// This walks the header column, grouping consecutive rows with
									// the same index. Each run overlapping the view is dispatched
									// once.
									for (int a1 = startColor2; a1 <= k; a1++) {
										long info = styleSheetLink.getHitInfo(parent,
												startColor - bounds.getLeft(), a1 - bounds.getTop());
										int bkind1 = SheetInteractions.unpackKind(info);
										if (bkind1 == 4 || bkind1 == 6) {
											int nCurIndex2 = SheetInteractions.unpackIndex(info);
											if (nPreRow == -1 && bkind1 == 4) {
												nPreRow = nCurIndex2;
												nCurRow = a1;
											}
											if (a1 == rows && nPreRow == nCurIndex2) {
												nDrawRange[0] = a1 - nCurRow;
											}
											if (a1 == rowe && nPreRow == nCurIndex2) {
												int kind2 = SheetInteractions.unpackKind(styleSheetLink.getHitInfo(parent,
														startColor - bounds.getLeft(), a1 + 1 - bounds.getTop()));
												// This condition reduces to kind2 == 6.
												if (kind2 != 4 && (kind2 == 4 || kind2 == 6)) {
													nDrawRange[1] = rowe - nCurRow + 1;
												} else {
													nDrawRange[1] = BYTE_RANGE;
												}
												nDrawRange[2] = BYTE_RANGE;
												Vector ilayerList = new Vector<>();
												Object[] detailValue = new Object[6];
												ilayerList.add(new int[] { nPreRow });
												detailValue[0] = -1;
												detailValue[1] = 0;
												// A span starting at the run top and reaching its
												// end means full coverage, so no style value is
												// passed.
												detailValue[2] = nDrawRange[0] == 0 && nDrawRange[1] == BYTE_RANGE ? null : nDrawRange;
												detailValue[3] = true;
												detailValue[4] = false;
												detailValue[5] = pivot.isStable();
												Vector indexList = new Vector<>();
												indexList.add(varKey);
												dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
														indexList, edit, custom);
												break;
											}
											// When the index changes, a run that ended before the
											// view is discarded. A run inside the view is flushed
											// before the next starts.
											if (nPreRow != nCurIndex2 && a1 <= rowe) {
												if (a1 < rows) {
													nPreRow = nCurIndex2;
													nCurRow = a1;
													nDrawRange = new int[3];
													nDrawRange[0] = 0;
												} else {
													if (nDrawRange[0] == 0) {
														nDrawRange = null;
													} else {
														nDrawRange[1] = BYTE_RANGE;
														nDrawRange[2] = BYTE_RANGE;
													}
													Vector ilayerList = new Vector<>();
													Object[] detailValue = new Object[6];
													ilayerList.add(new int[] { nPreRow });
													detailValue[0] = -1;
													detailValue[1] = 0;
													detailValue[2] = nDrawRange;
													detailValue[3] = true;
													detailValue[4] = false;
													detailValue[5] = pivot.isStable();
													Vector indexList = new Vector<>();
													indexList.add(varKey);
													dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
															indexList, edit, custom);
													nPreRow = nCurIndex2;
													nCurRow = a1;
													nDrawRange = new int[3];
													nDrawRange[0] = 0;
												}
											}
										}
									}
								}
							}
							if (k2 != null) {
								// If every item of the field is selected, the field key goes in
								// slot 0 and no partial style is passed.
								if (k2.length == pivot.getEntry(varKey).getItems().size()) {
									Object[] detailValue = new Object[6];
									Vector ilayerList = new Vector<>();
									detailValue[0] = varKey;
									detailValue[1] = 0;
									detailValue[2] = null;
									detailValue[3] = true;
									detailValue[4] = false;
									detailValue[5] = pivot.isStable();
									Vector indexList = new Vector<>();
									indexList.add(varKey);
									ilayerList.add(k2);
									dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
											indexList, edit, custom);
								} else if (k2.length > 0) {
									Vector ilayerList = new Vector<>();
									Object[] detailValue = new Object[6];
									CellRange hd = parent.getTotalBounds();
									// This covers the total row from its left edge up to one
									// before its right edge. The layer is dropped and the column
									// loop moves to the end.
									if (currColumn == hd.getLeft() && cole == hd.getRight() - 1) {
										k2 = null;
										currColumn = hd.getRight() - 1;
									}
									ilayerList.add(k2);
									detailValue[0] = -1;
									detailValue[1] = 0;
									int startRow = rows - startColor2 == 0 ? 0 : rows - startColor2 == fcount - 1 ? MAX_BYTE : rows - startColor2;
									int[] styleValue = { startRow, rowe == k ? startRow == MAX_BYTE ? MIN_INDEX : BYTE_RANGE
											: rowe - rows + 1, BYTE_RANGE };
									boolean display = noOverlap && isLeft && rowe - rows + 1 != fcount;
									detailValue[2] = display ? styleValue : null;
									detailValue[3] = true;
									detailValue[4] = false;
									detailValue[5] = pivot.isStable();
									Vector indexList = new Vector<>();
									indexList.add(varKey);
									dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
											indexList, edit, custom);
									if (!display)
										break rowLoop;
								}
							}
							for (int k3 = fieldIndex + 1; k3 < fcount; k3++) {
								// Stable pivots use the view's first row. Otherwise they use the
								// field's fixed row in the stack, clamped to the view.
								int k4 = pivot.isStable() ? rows : startColor2 + k3;
								if (k4 < rows)
									k4 = rows;
								if (!isLeft || !noOverlap && !pivot.getSourceId() || startColor2 + k3 <= rowe) {
									if (isLeft && pivot.isStable()) {
										rows = k4;
										rowe = k4;
									}
									Vector ilayerList = new Vector<>();
									Vector indexList = new Vector<>();
									Vector source = new Vector<>();
									source.add(new CellRange(currColumn, currRow, currColumn, currRow));
									int[] rangeSet = null;
									if (((FilterColumn) fieldsA.get(k3)).findIndex() == -2) {
										// -2 fields take their layers from span edges rather than
										// a range hit test. The field is skipped when none are
										// found.
										collectSpanEdges(parent, ilayerList, indexList, currColumn, startColor, k + 1);
										if (ilayerList.isEmpty())
											continue;
									} else {
										rangeSet = parent.hitTestRange(isLeft ? 2 : 3, source,
												((FilterColumn) fieldsA.get(k3)).findIndex());
										// For unstable left fields, the field's row must lie
										// within the view's rows.
										if (rangeSet == null || rangeSet.length == 0
												|| isLeft && !pivot.isStable() && (rowe < startColor2 + k3 || rows > startColor2 + k3))
											continue;
									}
									// This adds the selections of all preceding fields as outer
									// layers, in field order.
									for (int n = 0; n < k3; n++) {
										int j5 = ((FilterColumn) fieldsA.get(n)).findIndex();
										if (varKey == -2) {
											for (int c = currColumn; c >= startColor; c--) {
												long info = styleSheetLink.getHitInfo(parent, c - bounds.getLeft(),
														currRow - bounds.getTop());
												if (SheetInteractions.unpackKind(info) == 4) {
													int p = SheetInteractions.unpackIndex(info);
													ilayerList.add(new int[] { p });
													indexList.add(-2);
													break;
												}
											}
										} else {
											ilayerList.add(parent.getSelectedIndices(isLeft ? 2 : 3, source, j5));
											indexList.add(j5);
										}
									}
									if (rangeSet != null) {
										ilayerList.add(rangeSet);
										indexList.add(((FilterColumn) fieldsA.get(k3)).findIndex());
									}
									Object[] detailValue = new Object[6];
									detailValue[0] = -1;
									detailValue[1] = 0;
									// This uses the same encoding as above, but relative to field
									// k3's position in the stack.
									int startRow = rows - startColor2 == k3 ? 0 : rows - startColor2 == fcount - 1 - k3 ? MAX_BYTE : rows - startColor2 - k3;
									int[] styleValue = { startRow, rowe == k ? startRow == MAX_BYTE ? MIN_INDEX : BYTE_RANGE
											: rowe - rows + 1, BYTE_RANGE };
									boolean partial = noOverlap && isLeft && rowe - rows + 1 < fcount - k3;
									detailValue[2] = partial ? styleValue : null;
									detailValue[3] = true;
									detailValue[4] = false;
									detailValue[5] = pivot.isStable();
									dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
											indexList, edit, custom);
									if (!partial)
										break rowLoop;
								}
							}
							break;
						}
					}
				}
			}
		}
	}

    /**
     * Adds at most one block and a matching type of -2 to the two parallel vectors when the probed
     * cell's hit kind is 4 with a non-negative index. The row and column bases are taken crosswise
     * from the offset (column start gives the row base).
     */
    private static void collectSpanEdges(FormulaEvaluator formula, Vector edgeBlocks,
            Vector edgeTypes, int startRow, int endRow, int col) {
        CellRange offset = formula.getTableRange();
        CellRangeResolver filter = formula.getDefinition();
        PivotStyleManager styleManager = formula.getSheetLink();
        int rowBase = offset.getStartColumn();
        int colBase = offset.getStartRow();
        Vector entries = filter.getLabelFields();
        // Position of the entry whose index is -2, if any
        int labelIndex = -1;
        int entryCount = entries.size();
        for (int i = 0; i < entries.size(); i++) {
            FilterColumn col2 = (FilterColumn) entries.get(i);
            if (col2.findIndex() == -2) {
                labelIndex = i;
                break;
            }
        }
        if (filter.isStable()) {
            long hit = styleManager.getHitInfo(formula, startRow - rowBase,
                    col - 1 - colBase);
            if (SheetInteractions.unpackKind(hit) == 4) {
                int identifier = SheetInteractions.unpackIndex(hit);
                if (identifier >= 0) {
                    edgeBlocks.add(new int[]{identifier});
                    edgeTypes.add(Integer.valueOf(-2));
                }
            } else if (labelIndex == 0) {
                for (int r = startRow; r >= endRow; --r) {
                    long hitX = styleManager.getHitInfo(formula, r - rowBase,
                            col - 1 - colBase);
                    if (SheetInteractions.unpackKind(hitX) != 4) continue;
                    int id = SheetInteractions.unpackIndex(hitX);
                    if (id < 0) continue;
                    edgeBlocks.add(new int[]{id});
                    edgeTypes.add(Integer.valueOf(-2));
                    return;
                }
            }
        } else {
            // If no entry has index -2, labelIndex stays -1, which shifts the probed column by
            // entryCount + 1.
            long hit = styleManager.getHitInfo(formula, startRow - rowBase,
                    col - (entryCount - labelIndex) - colBase);
            if (SheetInteractions.unpackKind(hit) == 4) {
                int identifier = SheetInteractions.unpackIndex(hit);
                if (identifier >= 0) {
                    edgeBlocks.add(new int[]{identifier});
                    edgeTypes.add(Integer.valueOf(-2));
                }
            }
        }
    }

    /**
     * Walks the filter's sort items and styles each region the item's edge selects. A region can
     * be reached by several of the independent checks below, so one item may paint more than one
     * area. Some checks end the whole method early, so later items are then left unpainted.
     */
    public static void drawBorders(CompoundEdit edit, CellRangeResolver filter, int operation) {
        Vector items = filter.getSortItems();
        FormulaEvaluator formula = filter.getContext();
        int alignValue = formula.mapFlag(formula.getSheetModel().getConfig().getPaintMode());
        // Runs after the paint mode is mapped, so the formula context is dereferenced before the
        // null check just below.
        if (items == null || items.isEmpty()) return;
        if (formula == null) return;
        SheetModel2 sheet = formula.getSheetModel();
        SheetFlags flags = sheet.getSheetFlags();
        int itemCount = items.size();
        Vector edgeList = new Vector();
        for (int idx = 0; idx < itemCount; idx++) {
            Binding item = (Binding) items.get(idx);
            BorderEdge edge = item.getGroup();
            // Style -1 only clears the area; style 1 clears it before applying the style
            int style = item.getIndex();
            boolean hasData = edge.isFixed();
            // A count of exactly 1 forces the clear-only style, whatever index the item carries.
            if (item.getCount() == 1) {
                style = -1;
            }
            int typeInfo = edge.getParentId();
            // Stops the whole loop, not just this item, so no later item is painted once this
            // condition holds.
            if (filter.restoreChangedValues() && alignValue != 0 && alignValue != 3 && typeInfo != 5) {
                return;
            }
            // Type 5 takes this path for every operation except 9, which is handled by the
            // border-rectangle branch below instead.
            if (typeInfo == 1 && !edge.isEditable() || typeInfo == 5 && operation != 9) {
                Vector hitRegions;
                Vector<CellRange> ranges;
                if (hasData) {
                    hitRegions = BorderPainter.collectPivotRanges(formula);
                } else {
                    hitRegions = formula.getHitRegions();
                }
                // When not expanded, the ranges are the border rectangle and the filter bounds,
                // each added only if present. When expanded, the hit regions chosen above are
                // replaced by the formula's own.
                if (!formula.getDefinition().isExpanded2()) {
                    ranges = new Vector<CellRange>();
                    CellRange borderRect = formula.getTableRange();
                    if (borderRect != null) {
                        ranges.add(borderRect);
                    }
                    if ((borderRect = formula.getFilterBounds()) != null) {
                        ranges.add(borderRect);
                    }
                } else {
                    hitRegions = formula.getHitRegions();
                    ranges = new Vector<CellRange>();
                    // Builds the area from mixed sources: its columns run from the row-header
                    // start to the data end, and its rows run from the data start to the
                    // row-header end.
                    ranges.add(new CellRange(formula.getRowHeaderBounds().getStartColumn(), formula.getDataBounds().getStartRow(), formula.getDataBounds().getEndColumn(), formula.getRowHeaderBounds().getEndRow()));
                    CellRange filterRange = formula.getFilterBounds();
                    if (filterRange != null) {
                        ranges.add(filterRange);
                    }
                }
                // Returns from the whole method rather than skipping this item, so an empty range
                // list also stops any later items.
                if (ranges.size() == 0) return;
                int r = 0;
                while (r < ranges.size()) {
                    CellRange lr = (CellRange) ranges.get(r);
                    // The fixed value 255 passed to applyStyleToArea is the clearing step. Style 1
                    // clears first and then applies the style, so the new formatting does not
                    // merge with what was there.
                    if (style == -1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, lr.getStartColumn(), lr.getStartRow(), lr.getEndColumn(), lr.getEndRow(), edit);
                    } else {
                        if (style == 1) {
                            RangeStyler.applyStyleToArea(sheet, (short) 255, lr.getStartColumn(), lr.getStartRow(), lr.getEndColumn(), lr.getEndRow(), edit);
                        }
                        BorderPainter.applyCellStyle(item, flags, sheet, lr.getStartColumn(), lr.getStartRow(), lr.getEndColumn(), lr.getEndRow(), style, edit);
                    }
                    ++r;
                }
            }
            if (typeInfo == 5 && operation == 9) {
                CellRange borderRange = formula.getTableRange();
                if (borderRange != null) {
                    int sc = borderRange.getStartColumn();
                    int ec = borderRange.getEndColumn();
                    int sr = borderRange.getStartRow();
                    int er = borderRange.getEndRow();
                    if (style == -1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, sc, sr, ec, er, edit);
                    } else {
                        if (style == 1) {
                            RangeStyler.applyStyleToArea(sheet, (short) 255, sc, sr, ec, er, edit);
                        }
                        BorderPainter.applyCellStyle(item, flags, sheet, sc, sr, ec, er, style, edit);
                    }
                }
            }
            if (typeInfo == 6) {
                if (operation == 9) {
                    // Only the first split rectangle is styled; this assumes getSplitRects holds
                    // at least one entry.
                    Vector splitRects = formula.getSplitRects();
                    if (style == 1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, ((CellRange) splitRects.get(0)).getStartColumn(), ((CellRange) splitRects.get(0)).getStartRow(), ((CellRange) splitRects.get(0)).getEndColumn(), ((CellRange) splitRects.get(0)).getEndRow(), edit);
                    }
                    BorderPainter.applyCellStyle(item, flags, sheet, ((CellRange) splitRects.get(0)).getStartColumn(), ((CellRange) splitRects.get(0)).getStartRow(), ((CellRange) splitRects.get(0)).getEndColumn(), ((CellRange) splitRects.get(0)).getEndRow(), style, edit);
                } else {
                    // For operations other than 9, type-6 items are collected here and passed to
                    // the selection and range painters. At the end of the method they are removed
                    // from the sort items.
                    edgeList.add(item);
                }
            }
            // An editable edge with no items that is neither locked nor hidden styles the total
            // bounds. The next check skips this when there is nothing to show.
            if (edge.isEditable() && (edge.getItems() == null || edge.getItems().size() == 0) && !edge.isLocked() && !edge.isHidden()) {
                if (!filter.restoreChangedValues() && (filter.getLabelFields().isEmpty() || filter.getRightItems().isEmpty()) && filter.getPageEntries().isEmpty()) {
                    // Skips only this item, unlike the matching check further down, which returns
                    // from the method.
                    continue;
                }
                CellRange totalRange = formula.getTotalBounds();
                if (style == -1) {
                    RangeStyler.applyStyleToArea(sheet, (short) 255, totalRange.getStartColumn(), totalRange.getStartRow(), totalRange.getEndColumn(), totalRange.getEndRow(), edit);
                } else {
                    if (style == 1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, totalRange.getStartColumn(), totalRange.getStartRow(), totalRange.getEndColumn(), totalRange.getEndRow(), edit);
                    }
                    BorderPainter.applyCellStyle(item, flags, sheet, totalRange.getStartColumn(), totalRange.getStartRow(), totalRange.getEndColumn(), totalRange.getEndRow(), style, edit);
                }
            }
            if (typeInfo == 2) {
                CellRange activeRange = formula.getSelection();
                if (style == -1) {
                    // Only the top-left cell of the active range is styled, because the start
                    // coordinates are passed as both corners.
                    RangeStyler.applyStyleToArea(sheet, (short) 255, activeRange.getStartColumn(), activeRange.getStartRow(), activeRange.getStartColumn(), activeRange.getStartRow(), edit);
                } else {
                    if (style == 1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, activeRange.getStartColumn(), activeRange.getStartRow(), activeRange.getStartColumn(), activeRange.getStartRow(), edit);
                    }
                    // Unlike the other branches, this applies the cell style directly instead of
                    // going through applyCellStyle.
                    sheet.applyCellFormat(activeRange.getStartColumn(), activeRange.getStartRow(), activeRange.getStartColumn(), activeRange.getStartRow(), flags.getCellStyle(style), edit);
                }
            }
            if (typeInfo == 3) {
                BorderPainter.paintFieldRanges(item, edge, formula, style, flags, edit);
                BorderPainter.paintPivotItems(formula, edge, style, flags, true, item, edit);
            }
            if (typeInfo == 4) {
                BorderPainter.paintDataRange(formula, item, edge, style, flags, edit);
            }
            if (edge.isLocked() && !edge.isVisible()) {
                BorderPainter.applyRanges(formula, item, edge, style, flags, true, edit);
            }
            if (edge.isHidden() && !edge.isVisible()) {
                BorderPainter.applyRanges(formula, item, edge, style, flags, false, edit);
            }
            if (edge.getItems() != null && edge.isFixed()) {
                if (edge.getItems().size() > 0) {
                    // A first item id of -2 is never used to index the list entries; it is handled
                    // separately below.
                    if (edge.getFirstItemId() != -2 && ((FilterColumn) filter.getListEntries().get(edge.getFirstItemId())).getType() == 2) {
                        BorderPainter.paintPivotSelection(formula, edge, style, flags, true, edgeList, item, edit);
                        // The second pass is skipped only when the single right item is the -2
                        // entry.
                        if (filter.getRightItems().size() != 1 || ((FilterColumn) filter.getRightItems().get(0)).findIndex() != -2) {
                            BorderPainter.paintPivotSelection(formula, edge, style, flags, false, edgeList, item, edit);
                        }
                    }
                    if (edge.getFirstItemId() != -2 && ((FilterColumn) filter.getListEntries().get(edge.getFirstItemId())).getType() == 3) {
                        BorderPainter.paintPivotSelection(formula, edge, style, flags, true, edgeList, item, edit);
                        if (!filter.getRightItems().isEmpty() && ((FilterColumn) filter.getRightItems().get(0)).findIndex() == edge.getFirstItemId()) {
                            BorderPainter.paintPivotSelection(formula, edge, style, flags, false, edgeList, item, edit);
                        }
                    } else if (edge.getFirstItemId() == -2 && filter.hasMultipleEntries()) {
                        BorderPainter.paintPivotSelection(formula, edge, style, flags, false, edgeList, item, edit);
                    }
                }
                BorderPainter.paintPivotItems(formula, edge, style, flags, false, item, edit);
            }
            // Extra value 2 paints only when summaries are below, and value 3 only when filtering
            // is enabled. Any other value paints with neither flag set.
            if (edge.getItems() != null && edge.getItems().size() > 0 && edge.isVisible() && (!edge.isLocked() || !edge.isHidden())) {
                int extra = edge.getExtra();
                if (extra == 2 || extra == 3) {
                    if (extra == 2 && filter.isSummaryBelow()) {
                        BorderPainter.applyToDataArea(formula, edge, style, flags, true, edgeList, item, true, false, edit);
                    }
                    if (extra == 3 && filter.isFilterEnabled()) {
                        BorderPainter.applyToDataArea(formula, edge, style, flags, true, edgeList, item, false, true, edit);
                    }
                } else {
                    BorderPainter.applyToDataArea(formula, edge, style, flags, true, edgeList, item, false, false, edit);
                }
            }
            boolean hasMax = false;
            // hasMax marks that an item-less edge was painted here, so the combined pass below
            // also runs for it.
            if ((edge.getItems() == null || edge.getItems().size() == 0) && edge.getExtra() == 0 && edge.isVisible()) {
                if (edge.isLocked() && !edge.isHidden() && filter.isFilterEnabled()) {
                    hasMax = true;
                    BorderPainter.applyToDataArea(formula, edge, style, flags, true, edgeList, item, false, true, edit);
                } else if (!edge.isLocked() && edge.isHidden() && filter.isSummaryBelow()) {
                    hasMax = true;
                    BorderPainter.applyToDataArea(formula, edge, style, flags, true, edgeList, item, true, false, edit);
                }
            }
            if (edge.isVisible() && edge.isLocked() && edge.isHidden() || hasMax) {
                if (!filter.restoreChangedValues() && (filter.getLabelFields().isEmpty() || filter.getRightItems().isEmpty()) && filter.getPageEntries().isEmpty()) {
                    // Unlike the earlier similar check, this returns from the method, so later
                    // items go unpainted.
                    return;
                }
                if (filter.isSummaryBelow() && filter.isFilterEnabled()) {
                    BorderPainter.applyToDataArea(formula, edge, style, flags, true, edgeList, item, true, true, edit);
                }
            }
        }
        // Removal happens after the loop so the item list is not changed while it is being
        // iterated.
        if (!edgeList.isEmpty()) {
            items.removeAll(edgeList);
        }
    }

    /**
     * Paints one border edge over the row axis (rowAxis true) or column axis of a pivot. mode -1
     * only resets cells to style 255, mode 1 resets them and then applies style mode, and any
     * other mode applies style mode on top of what is there. If any referenced field is of kind 0
     * or 4, the binding is added to vector and nothing is painted.
     */
    private static void paintPivotSelection(FormulaEvaluator evaluator, BorderEdge edge, int mode, SheetFlags flags, boolean rowAxis, Vector vector, Binding binding, CompoundEdit compoundEdit) {
        Vector references = edge.getReferences();
        CellRange axisRange = null;
        CellRangeResolver resolver = evaluator.getDefinition();
        SheetModel2 sheet = evaluator.getSheetModel();
        CellRange tableRange = evaluator.getTableRange();
        PivotStyleManager styleManager = evaluator.getSheetLink();
        boolean noColumnFields = resolver.isLoaded().isEmpty();
        if (rowAxis) {
            // This condition must stay in step with collectPivotRanges: the row axis exists when
            // there are row fields, or when there are column fields and exactly one data field.
            if (!resolver.getRightItems().isEmpty() || !noColumnFields && resolver.getListEntries().size() == 1) {
                axisRange = evaluator.getRowHeaderBounds();
            }
        } else if (!noColumnFields || !resolver.getListEntries().isEmpty()) {
            axisRange = evaluator.getColumnHeaderBounds();
        }
        // No axis exists for this orientation, so there is nothing to paint and vector is left
        // untouched.
        if (axisRange == null) {
            return;
        }
        int startRow = axisRange.getStartRow();
        int startCol = axisRange.getStartColumn();
        int endRow = axisRange.getEndRow();
        int endCol = axisRange.getEndColumn();
        boolean hasDataReference = false;
        Vector otherReferences = new Vector();
        int count = references.size();
        // First pass. It records whether the pseudo-field -2 (the data field) is referenced and
        // collects inactive references into otherReferences. These later act as extra filters that
        // a cell must also satisfy.
        for (int n = 0; n < count; n++) {
            RecordItem reference = (RecordItem) references.get(n);
            int field = reference.getField();
            if (field == -2) {
                hasDataReference = true;
            }
            FilterColumn column = resolver.setType(field);
            if (column != null && (column.getType() == 0 || column.getType() == 4)) {
                // An early return on the first kind-0 or kind-4 field. The binding is handed back
                // through vector for the caller, and references after it are never checked.
                vector.add(binding);
                return;
            }
            if (!reference.isActive()) {
                otherReferences.add(reference);
            }
        }

        // Second pass: each active reference is tested against every cell of the axis range.
        for (int n = 0; n < count; n++) {
            RecordItem reference = (RecordItem) references.get(n);
            int dataIndex = reference.getDataIndex();
            if (!reference.isActive()) {
                continue;
            }
            int field = reference.getField();
            int[] items = reference.getItems();
            boolean spansRow = edge.spansRow();
            boolean allItems = items == null || items.length == 0;
            int itemPosition = -1;
            int[] offsets = edge.getOffsets();
            // firstItem is assigned but never read, so this block has no effect.
            if (field == -2 && count == 1 && items != null && items.length > 0) {
                int firstItem = items[0];
            }
            for (int row = startRow; row <= endRow; row++) {
                columnLoop:
                for (int col = startCol; col <= endCol; col++) {
                    boolean matchedItem = false;
                    // Shape keys take coordinates relative to the table's top-left cell, while
                    // sheet calls take absolute coordinates. Every lookup below subtracts the
                    // table start for this reason.
                    long key = SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), col - tableRange.getStartColumn());
                    int keyField = SheetInteractions.unpackIndex(key);
                    boolean excluded = false;
                    int kind = SheetInteractions.unpackKind(key);
                    boolean isItemCell = kind == 4 || kind == 6;
                    boolean foundTotal = false;
                    // The column axis range is always used as the body bounds, even when rowAxis
                    // is true. For rowAxis the scans below are skipped, so labelCol, totalCol and
                    // totalRow stay -1.
                    CellRange bodyRange = evaluator.getColumnHeaderBounds();
                    int bodyStartRow = bodyRange.getStartRow();
                    int bodyEndRow = bodyRange.getEndRow();
                    int bodyStartCol = bodyRange.getStartColumn();
                    int bodyEndCol = bodyRange.getEndColumn();
                    int labelCol = -1;
                    int totalCol = -1;
                    int totalRow = -1;
                    if (!rowAxis) {
                        // Scans left from col to the nearest non-empty cell whose kind is not 7
                        // (not a total). That cell becomes the label column used to measure
                        // offsets.
                        for (int scanCol = col; scanCol >= bodyStartCol; scanCol--) {
                            int scanKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), scanCol - tableRange.getStartColumn()));
                            if (sheet.getCellObject(row, scanCol) != null && scanKind != 7) {
                                labelCol = scanCol;
                                break;
                            }
                        }

                        // Scans right for the first non-empty total cell (kind 7) in this row.
                        for (int scanCol = col; scanCol <= bodyEndCol; scanCol++) {
                            int scanKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), scanCol - tableRange.getStartColumn()));
                            if (sheet.getCellObject(row, scanCol) != null && scanKind == 7) {
                                foundTotal = true;
                                totalCol = scanCol;
                                break;
                            }
                        }

                        // Scans down the column below the body's first row for a total. This finds
                        // the row from which grand-total handling starts.
                        for (int scanRow = bodyStartRow + 1; scanRow <= bodyEndRow; scanRow++) {
                            if (SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, scanRow - tableRange.getStartRow(), col - tableRange.getStartColumn())) == 7) {
                                foundTotal = true;
                                totalRow = scanRow;
                                break;
                            }
                        }

                        // Fallback when no total was found. Because && binds tighter than ||, a
                        // kind-8 cell matches even if the sheet cell is empty.
                        if (!foundTotal) {
                            for (int scanCol = col; scanCol <= bodyEndCol; scanCol++) {
                                int scanKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), scanCol - tableRange.getStartColumn()));
                                if (sheet.getCellObject(row, scanCol) != null && scanKind == 3 || scanKind == 8) {
                                    totalCol = scanCol;
                                    break;
                                }
                            }
                        }
                    }
                    // For item-label cells (kinds 4 and 6) this decides whether the cell belongs
                    // to the referenced field, and marks matchedItem when its item index is one of
                    // the reference's items.
                    if (isItemCell) {
                        int originalField = keyField;
                        Vector fields = rowAxis ? resolver.getRightItems() : resolver.isLoaded();
                        int dataPosition = -1;
                        for (int pos = 0; pos < fields.size(); pos++) {
                            if (((FilterColumn) fields.get(pos)).findIndex() == -2) {
                                dataPosition = pos;
                                break;
                            }
                        }

                        // Every iteration tests the same element, the field just before the data
                        // field, so the loop acts as a single check. When dataPosition is -1 or 0
                        // the loop never runs.
                        for (int pos = 0; pos < dataPosition; pos++) {
                            if (((FilterColumn) fields.get(dataPosition - 1)).findIndex() == field) {
                                keyField = field;
                                break;
                            }
                        }
                        // On the row axis, the field before the data field overrides keyField
                        // whenever the data field is not first. If no data field is present,
                        // dataPosition - 1 is -2 and get throws.
                        if (dataPosition != 0 && rowAxis)
                            keyField = ((FilterColumn) fields.get(dataPosition - 1)).findIndex();
                        if (field != -2 && keyField == field) {
                            Vector cells = new Vector();
                            cells.add(new CellRange(row, col, row, col));
                            int fieldKind = resolver.setType(keyField).getType();
                            int[] cellItems = null;
                            if (fieldKind == 2 || fieldKind == 3)
                                cellItems = evaluator.getItemIndexes(fieldKind, cells, field);
                            // Only a single resolved item index is compared; a cell that resolves
                            // to several items never matches.
                            if (cellItems != null && cellItems.length == 1 && items != null) {
                                int pos = items.length - 1;
                                while (pos >= 0) {
                                    if (items[pos] == cellItems[0]) {
                                        matchedItem = true;
                                        break;
                                    }
                                    pos--;
                                }
                            }
                        }
                    }
                    // For a data-field reference, only item cells whose unpacked index is one of
                    // the listed data items go on; every other cell is skipped.
                    if (field == -2) {
                        if (!isItemCell || items == null) {
                            excluded = true;
                            continue;
                        }
                        int cellField = SheetInteractions.unpackIndex(key);
                        int pos = items.length - 1;
                        while (pos >= 0)
                            if (items[pos] == cellField) {
                                matchedItem = true;
                                break;
                            } else {
                                pos--;
                            }
                        if (!matchedItem) {
                            excluded = true;
                            continue;
                        }
                    }
                    // If an item matched and no data reference exists, the rest of the row is
                    // skipped. break leaves the column loop, not the row loop.
                    if (matchedItem && !hasDataReference) {
                        break;
                    }
                    if (keyField == field || matchedItem) {
                        // A reference tied to a specific data index (not -2) paints only at or
                        // below the total row, and only where that total's token carries the same
                        // data index. A reference with no data index paints only above the total
                        // row.
                        if (dataIndex != -2) {
                            if (totalRow == -1 || row < totalRow) {
                                continue;
                            }
                            if (styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, totalRow - tableRange.getStartRow(), col - tableRange.getStartColumn())) == 7) {
                                FormulaToken token = (FormulaToken) evaluator.getCellItem(totalRow - tableRange.getStartRow(), col - tableRange.getStartColumn(), 8);
                                if (token != null && token.getSheetIndex() != dataIndex) {
                                    continue;
                                }
                            }
                        } else if (totalRow != -1 && row >= totalRow) {
                            continue;
                        }
                        int itemIndex = indexOfObject(evaluator, row - tableRange.getStartRow(), col - tableRange.getStartColumn(), key, keyField);
                        // Within the total rows the item index comes from the total cell's token
                        // rather than the cell itself. If that cell holds no token, this throws.
                        if (totalRow != -1 && row >= totalRow)
                            itemIndex = ((FormulaToken) evaluator.getCellItem(totalRow - tableRange.getStartRow(), col - tableRange.getStartColumn(), 8)).getArg();
                        int cellKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), col - tableRange.getStartColumn()));
                        if (itemIndex >= 0 || isItemCell) {
                            // An empty or null item list selects every cell of the field. On the
                            // row axis a cell is painted when it is non-empty, or when, without
                            // spansRow, its column offset equals the field's position among the
                            // row fields.
                            if (allItems) {
                                if (rowAxis) {
                                    if (sheet.getCellObject(row, col) != null || !spansRow && col - startCol == resolver.getRightItems().indexOf(resolver.setType(field)))
                                        if (mode == -1) {
                                            RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, spansRow ? endCol : col, compoundEdit);
                                        } else {
                                            if (mode == 1)
                                                RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, resolver.extendsRowSelection() ? endCol : col, compoundEdit);
                                            applyCellStyle(binding, flags, sheet, row, col, row, resolver.extendsRowSelection() ? endCol : col, mode, compoundEdit);
                                        }
                                } else if (mode == -1) {
                                    RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, col, compoundEdit);
                                } else {
                                    if (mode == 1)
                                        RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, col, compoundEdit);
                                    applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                }
                            } else if (items != null) {
                                // Looks for the cell's item index among the listed items; once
                                // matchedItem is set, the first tested item is enough. Each other
                                // reference can then set excluded, and the last one tested wins.
                                int itemPos = items.length - 1;
                                itemLoop:
                                while (itemPos >= 0) {
                                    if (items[itemPos] != itemIndex && !matchedItem) {
                                        itemPos--;
                                        continue;
                                    }
                                    for (int refIndex = 0; refIndex < otherReferences.size(); refIndex++) {
                                        RecordItem other = (RecordItem) otherReferences.get(refIndex);
                                        Vector cells = new Vector();
                                        cells.add(new CellRange(row, col, row, col));
                                        Vector fields = rowAxis ? resolver.getRightItems() : resolver.isLoaded();
                                        int[] otherItems = other.getItems();
                                        // The other reference names the data field. An item cell
                                        // passes when its index is among otherItems; in any case
                                        // the reference loop stops here.
                                        if (other.getField() == -2) {
                                            if (isItemCell) {
                                                int cellField = SheetInteractions.unpackIndex(key);
                                                boolean found = false;
                                                for (int pos = otherItems.length - 1; pos >= 0; pos--) {
                                                    if (otherItems[pos] == cellField) {
                                                        found = true;
                                                        excluded = false;
                                                        break;
                                                    }
                                                }
                                                if (!found)
                                                    excluded = true;
                                                break;
                                            }
                                            if (items[itemPos] == itemIndex && !matchedItem) {
                                                int dataPosition = -1;
                                                for (int pos = 0; pos < fields.size(); pos++) {
                                                    if (((FilterColumn) fields.get(pos)).findIndex() == -2) {
                                                        dataPosition = pos;
                                                        break;
                                                    }
                                                }
                                                // Compact form with the data field first. The code
                                                // walks up the label column to the nearest item
                                                // label, and if its index differs from the last of
                                                // otherItems, the whole column loop for this row is
                                                // abandoned.
                                                if (dataPosition == 0 && resolver.getCompact()) {
                                                    boolean labelMatched = false;
                                                    int scanRow = row;
                                                    // walk up to the nearest item label in the label column
                                                    while (scanRow >= startRow) {
                                                        // key is overwritten here, so any later use of key
                                                        // in this cell's iteration sees the label's key
                                                        // rather than the cell's own.
                                                        key = styleManager.getHitInfo(evaluator, scanRow - tableRange.getStartRow(), labelCol - tableRange.getStartColumn());
                                                        int labelKind = SheetInteractions.unpackKind(key);
                                                        if (labelKind != 4 && labelKind != 6) {
                                                            scanRow--;
                                                            continue;
                                                        }
                                                        itemIndex = SheetInteractions.unpackIndex(key);
                                                        int last = otherItems.length - 1;
                                                        if (last >= 0) {
                                                            if (otherItems[last] != itemIndex) {
                                                                break columnLoop;
                                                            }
                                                            labelMatched = true;
                                                        }
                                                        break;
                                                    }
                                                    if (labelMatched) {
                                                        excluded = false;
                                                        continue;
                                                    }
                                                    excluded = true;
                                                    continue;
                                                }
                                                excluded = true;
                                                // Only total cells (kinds 7 and 8) with more than
                                                // one data field go on to the data-offset check; all
                                                // others stay excluded.
                                                if (cellKind != 7 && cellKind != 8 || resolver.getListEntries().size() <= 1) {
                                                    continue;
                                                }
                                                int offset = -1;
                                                // No break, so offset ends up at the value for the
                                                // leftmost non-total column scanned. For example,
                                                // col 10 with cols 6 through 9 not totals gives 10 -
                                                // 6 - 1 = 3.
                                                for (int scanCol = col; scanCol > bodyStartCol; scanCol--) {
                                                    if (styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, totalRow - tableRange.getStartRow(), scanCol - tableRange.getStartColumn())) != 7) {
                                                        offset = col - scanCol - 1;
                                                    }
                                                }
                                                // otherItems[0] is compared as a data position. If
                                                // it does not match, the item loop is left and the
                                                // cell stays excluded.
                                                if (otherItems[0] == offset) {
                                                    excluded = false;
                                                    continue;
                                                }
                                                break itemLoop;
                                            }
                                            excluded = true;
                                        } else {
                                            int fieldKind = resolver.getField(other.getField()).getKind();
                                            int[] cellItems = null;
                                            if (fieldKind == 2 || fieldKind == 3)
                                                cellItems = evaluator.getItemIndexes(fieldKind, cells, other.getField());
                                            if (cellItems != null && cellItems.length != 0) {
                                                if (cellItems[0] == otherItems[0])
                                                    excluded = false;
                                                else
                                                    excluded = true;
                                            } else {
                                                excluded = true;
                                            }
                                            // Kind-3 fields on the row axis and kind-2 fields on
                                            // the column axis are never treated as filters, so
                                            // excluded is cleared whatever matched.
                                            if ((fieldKind == 3 && rowAxis) || (fieldKind == 2 && !rowAxis))
                                                excluded = false;
                                        }
                                    }

                                    if (!excluded) {
                                        if (rowAxis) {
                                            int lastKind = styleManager.getCellKind(SheetInteractions.getShapeKey(evaluator, row - tableRange.getStartRow(), endCol - tableRange.getStartColumn()));
                                            // Empty cells on the row axis are skipped unless they
                                            // sit in the field's own column, the row does not
                                            // span, and the last cell is not a total.
                                            if (sheet.getCellObject(row, col) == null && (spansRow || lastKind == 7 || col - startCol != resolver.getRightItems().indexOf(resolver.setType(field)))) {
                                                break;
                                            }
                                            if (mode == -1) {
                                                RangeStyler.applyStyleToArea(sheet, (short) 255, row, spansRow ? col : col, row, spansRow ? endCol : col, compoundEdit);
                                                break;
                                            }
                                            if (mode == 1)
                                                RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, spansRow ? endCol : col, compoundEdit);
                                            applyCellStyle(binding, flags, sheet, row, col, row, spansRow ? endCol : col, mode, compoundEdit);
                                            break;
                                        }
                                        if (mode == -1) {
                                            RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, col, compoundEdit);
                                            break;
                                        }
                                        if (mode == 1)
                                            RangeStyler.applyStyleToArea(sheet, (short) 255, row, col, row, col, compoundEdit);
                                        // offsets hold {start, length, row start}, all 1-based.
                                        // Rows are measured from totalRow and columns from
                                        // labelCol. For example, offsets {2,1,..} paints the cell
                                        // with col - labelCol + 1 == 2.
                                        if (offsets != null) {
                                            if (totalRow != -1 && row - totalRow + 1 >= offsets[2] && row - totalRow + 1 < offsets[2] + offsets[1])
                                                applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                            if (col - labelCol + 1 >= offsets[0] && col - labelCol + 1 < offsets[0] + offsets[1] &&
                                                    row != bodyEndRow)
                                                applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                            if (offsets[0] == wholeMark && offsets[2] == wholeMarkNext && (col == totalCol - 1 || row == bodyEndRow))
                                                applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                            break;
                                        }
                                        applyCellStyle(binding, flags, sheet, row, col, row, col, mode, compoundEdit);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the cell ranges a pivot occupies: the row axis, the column axis, an optional header
     * row, and one two-cell range per page field. The axis conditions match paintPivotSelection.
     */
    public static Vector collectPivotRanges(FormulaEvaluator evaluator) {
        Vector ranges = new Vector();
        CellRangeResolver resolver = evaluator.getDefinition();
        CellRange tableRange = evaluator.getTableRange();
        boolean noColumnFields = resolver.isLoaded().isEmpty();
        if (!resolver.getRightItems().isEmpty() || !noColumnFields && resolver.getListEntries().size() == 1)
            ranges.add(evaluator.getRowHeaderBounds());
        if (!noColumnFields || !resolver.getListEntries().isEmpty())
            ranges.add(evaluator.getColumnHeaderBounds());
        if (resolver.hasHeaderRow()) {
            int row = tableRange.getStartRow();
            int col = tableRange.getStartColumn();
            ranges.add(new CellRange(row, col, row, evaluator.getDefinition().getLastColumn()));
        }
        int pageCount = resolver.getPageFields().size();
        if (pageCount > 0) {
            int row = tableRange.getStartRow();
            int col = tableRange.getStartColumn();
            // Counts down from the last page field. info[1] and info[2] are row and column offsets
            // from the table start, and each range covers that cell plus the one to its right.
            for (int n = pageCount; n-- > 0;) {
                int[] info = evaluator.getPageFieldInfo()[n];
                ranges.add(new CellRange(row + info[1], col + info[2], row + info[1], (col + info[2]) + 1));
            }
        }
        return ranges;
    }

    /**
     * Applies the style at styleIndex to every cell in the rectangle, one edit per cell. A missing
     * style does nothing. For border kinds 1 and 2 the cell's existing vertical border flag is
     * kept; for kinds 3 and 4 its horizontal flag is kept, so painting one direction does not
     * erase the other.
     */
    public static void applyCellStyle(Binding binding, SheetFlags flags, SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol, int styleIndex,
                                      CompoundEdit compoundEdit) {
        int borderKind = binding.getBorderKind();
        CellStyle2 style = flags.getStyle(styleIndex);
        if (style == null)
            return;
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                CellStyle2 current = flags.getStyle(sheet.resolveIndex(row, col));
                // The style is cloned for each cell because the border flags are set per cell from
                // that cell's current style.
                CellStyle2 applied = (CellStyle2) style.clone();
                if (applied.borderEnabled && current != null) {
                    if (borderKind == 1 || borderKind == 2) {
                        applied.borderEnabled = true;
                        applied.borderType = applied.horizontalBorder ? 1 : 2;
                        applied.setBorderFlags(applied.horizontalBorder, current.verticalBorder);
                    } else
                        if (borderKind == 3 || borderKind == 4) {
                        applied.borderEnabled = true;
                        applied.borderType = applied.verticalBorder ? 3 : 4;
                        applied.setBorderFlags(current.horizontalBorder, applied.verticalBorder);
                    }
                }
                sheet.setCellStyle(row, col, row, col, applied, compoundEdit);
            }
        }
    }

    /**
     * Paints the field-label ranges whose field matches the edge, row labels first and then column
     * labels. The edge's item index and axis (2 for row, 3 for column) are set from the last label
     * that matched.
     */
    private static void paintFieldRanges(Binding binding, BorderEdge edge, FormulaEvaluator evaluator, int mode, SheetFlags flags,
                                         CompoundEdit compoundEdit) {
        Vector rowLabels = evaluator.getFieldLabelRanges(true);
        CellRangeResolver resolver = evaluator.getDefinition();
        SheetModel2 sheet = evaluator.getSheetModel();
        for (int n = 0; n < rowLabels.size(); n++) {
            Object[] label = (Object[]) rowLabels.get(n);
            boolean compactMatch = false;
            // In compact form, any row field equal to the edge's field makes every row label
            // match, not just the one for that field.
            if (resolver.getCompact()) {
                Vector rowFields = resolver.getRightItems();
                for (int pos = rowFields.size() - 1; pos >= 0; pos--)
                    if (((FilterColumn) rowFields.get(pos)).findIndex() == edge.getFieldIndex()) {
                        compactMatch = true;
                        break;
                    }

            }
            if (edge.getFieldIndex() == ((Integer) label[1]).intValue() || compactMatch) {
                CellRange range = (CellRange) label[0];
                if (mode == -1)
                    RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                else {
                    if (mode == 1)
                        RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                    applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), mode, compoundEdit);
                }
                edge.setItemIndex((Integer) label[2]);
                edge.setAxis(2);
            }
        }

        Vector columnLabels = evaluator.getFieldLabelRanges(false);
        for (int n = 0; n < columnLabels.size(); n++) {
            boolean compactMatch = false;
            if (resolver.getCompact()) {
                Vector columnFields = resolver.isLoaded();
                for (int pos = columnFields.size() - 1; pos >= 0; pos--)
                    if (((FilterColumn) columnFields.get(pos)).findIndex() == edge.getFieldIndex()) {
                        compactMatch = true;
                        break;
                    }

            }
            Object[] label = (Object[]) columnLabels.get(n);
            if (edge.getFieldIndex() == ((Integer) label[1]).intValue() || compactMatch) {
                CellRange range = (CellRange) label[0];
                if (mode == -1)
                    RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                else {
                    if (mode == 1)
                        RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                    applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), mode, compoundEdit);
                }
                edge.setItemIndex((Integer) label[2]);
                edge.setAxis(3);
            }
        }

    }

    /**
     * Paints page-field cells. On the row axis it paints the value cell (the range end) of the
     * page field that matches the edge and axis 1. Otherwise it paints the caption cell (the range
     * start) when the edge has exactly one reference to that field with no items.
     */
    private static void paintPivotItems(FormulaEvaluator evaluator, BorderEdge edge, int mode, SheetFlags flags, boolean rowAxis, Binding binding,
                                        CompoundEdit compoundEdit) {
        Vector pageRanges = evaluator.getPageFieldRanges();
        int[][] pageInfo = evaluator.getPageFieldInfo();
        SheetModel2 sheet = evaluator.getSheetModel();
        if (pageRanges == null)
            return;
        for (int n = pageRanges.size() - 1; n >= 0; n--) {
            CellRange range = (CellRange) pageRanges.get(n);
            if (rowAxis) {
                if (edge.getFieldIndex() == pageInfo[n][0] && edge.getAxis() == 1)
                    if (mode == -1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, range.getEndRow(), range.getEndColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                    } else {
                        if (mode == 1)
                            RangeStyler.applyStyleToArea(sheet, (short) 255, range.getEndRow(), range.getEndColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                        applyCellStyle(binding, flags, sheet, range.getEndRow(), range.getEndColumn(), range.getEndRow(), range.getEndColumn(), mode, compoundEdit);
                    }
            } else {
                Vector references = edge.getReferences();
                // Leaves the whole method, not just this page field, when the reference count is
                // not exactly one.
                if (references == null || references.size() != 1)
                    return;
                RecordItem reference = (RecordItem) references.get(0);
                if (reference.getField() == pageInfo[n][0] && reference.getItems() == null)
                    if (mode == -1) {
                        RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn(), compoundEdit);
                    } else {
                        if (mode == 1)
                            RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn(), compoundEdit);
                        applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn(), mode, compoundEdit);
                    }
            }
        }

    }

    /**
     * Paints the data body range. When offsets are given, only columns from offsets[0] through
     * offsets[0] + offsets[1] - 1 are painted, counted from the body's first column. For example,
     * offsets {2,3} on a body starting at col 5 gives cols 7 to 9.
     */
    private static void paintDataRange(FormulaEvaluator evaluator, Binding binding, BorderEdge edge, int mode, SheetFlags flags,
                                       CompoundEdit compoundEdit) {
        SheetModel2 sheet = evaluator.getSheetModel();
        CellRange range = getDataBodyRange(evaluator);
        if (range == null)
            return;
        int[] offsets = edge.getOffsets();
        if (offsets == null) {
            if (mode == -1) {
                RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
            } else {
                if (mode == 1)
                    RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), compoundEdit);
                applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), mode, compoundEdit);
            }
        } else if (mode == -1)
            RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn() + offsets[0], range.getEndRow(), (range.getStartColumn() + offsets[0] + offsets[1]) - 1, compoundEdit);
        else {
            int lastCol = (range.getStartColumn() + offsets[0] + offsets[1]) - 1;
            // Painting with a style skips entirely when the window would pass the body's last
            // column. The reset-only path above has no such check.
            if (lastCol <= range.getEndColumn()) {
                if (mode == 1)
                    RangeStyler.applyStyleToArea(sheet, (short) 255, range.getStartRow(), range.getStartColumn() + offsets[0], range.getEndRow(), lastCol, compoundEdit);
                applyCellStyle(binding, flags, sheet, range.getStartRow(), range.getStartColumn() + offsets[0], range.getEndRow(), lastCol, mode, compoundEdit);
            }
        }
    }

	/** Apply collected cell ranges to the pivot table styles */
	private static void applyRanges(FormulaEvaluator fe, Binding binding, BorderEdge groupBorder, int color, SheetFlags viewBind, boolean horizontal, CompoundEdit undoEdit) {
		// Each entry is an Object[]: [0] is the CellRange, [3] the int[] ranges and [4] the
		// CellStyle. Only these slots are read here.
		Vector regions = collectBorderCells(fe, horizontal);
		SheetModel2 sm = fe.getSheetModel();
		int count = regions.size();
		for (int i = 0; i < count; i++) {
			Object[] entry = (Object[]) regions.get(i);
			CellRange area = (CellRange) entry[0];
			int[] groupRanges = groupBorder.getRanges();
			Vector items = groupBorder.getItems();
			if (items != null && !items.isEmpty()) {
				// Items are walked from last to first. Each item whose indexes equal the entry's
				// style indexes styles the area again.
				for (int j = items.size() - 1; j >= 0; j--) {
					int[] entryRanges = (int[]) entry[3];
					int[] range = ((RecordItem) items.get(j)).getRanges();
					CellStyle tagStyle = (CellStyle) entry[4];
					boolean sameRanges = entryRanges == null || Arrays.equals(groupRanges, entryRanges);
					// A null entry range matches any group range. A null group range matches any
					// entry.
					if ((groupRanges == null || sameRanges) && tagStyle != null && Arrays.equals(range, tagStyle.getIndexes())) {
						// -1 only clears the area, 1 clears it before the style is applied
						if (color == -1) {
							RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
						} else {
							if (color == 1) {
								RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
							}
							applyCellStyle(binding, viewBind, sm, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), color, undoEdit);
						}
					}
				}
			} else if (groupRanges == null) {
				if (color == -1) {
					RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
				} else {
					if (color == 1) {
						RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
					}
					applyCellStyle(binding, viewBind, sm, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), color, undoEdit);
				}
			} else {
				int[] entryRanges = (int[]) entry[3];
				// A group without items matches an entry with no ranges or one inside the group
				// span. An entry whose first value is MAX_BYTE also matches a group whose first
				// value is count - 1, and the reverse holds too.
				if (entryRanges == null
						|| containsRect(groupRanges, entryRanges)
						|| (entryRanges[0] == MAX_BYTE && groupRanges[0] == count - 1)
						|| (groupRanges[0] == MAX_BYTE && entryRanges[0] == count - 1)) {
					if (color == -1) {
						RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
					} else {
						if (color == 1) {
							RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
						}
						applyCellStyle(binding, viewBind, sm, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), color, undoEdit);
					}
				}
			}
		}
	}

	/*
	 * Returns the position of the header item at the given cell among the items of the field,
	 * or -1 when the cell holds no such item.
	 */
	private static int indexOfObject(FormulaEvaluator fe, int x, int y, long type, int tag) {
		int kd = SheetInteractions.unpackType(type);
		CellRangeResolver layout = fe.getDefinition();
		int index = -1;
		switch (kd) {
			case 2:
				{
					Object o = fe.getSideItem(x, y, true);
					if (o instanceof ItemFlags) {
						// indexOf also gives -1 when the item is not among the field's items.
						return layout.setType(tag).getItems().indexOf(o);
					}
					break;
				}
			case 3:
				{
					Object o = fe.getHeaderItem(x, y, true);
					if (o instanceof ItemFlags) {
						return layout.setType(tag).getItems().indexOf(o);
					}
					break;
				}
			default:
				break;
		}
		return index;
	}

	/*
	 * Styles the cells of the data area that belong to the items selected in the edge.
	 */
	private static void applyToDataArea(FormulaEvaluator fe, BorderEdge groupBorder, int color, SheetFlags viewBind, boolean horizontal, Vector pending, Binding binding,
			boolean lastRows, boolean lastColumns, CompoundEdit undoEdit) {
		Vector items = groupBorder.getItems();
		CellRangeResolver layout = fe.getDefinition();
		SheetModel2 sm = fe.getSheetModel();
		PivotStyleManager manager = fe.getSheetLink();
		// A layout with no page fields, an empty row or column axis and no data fields has no data
		// area to style.
		if (!layout.hasPageFields() && (layout.isLoaded().isEmpty() || layout.getRightItems().isEmpty()) && layout.getListEntries().isEmpty()) {
			return;
		}
		CellRange dataRange = fe.getDataBounds();
		CellRange origin = fe.getOrigin();
		CellRange tableRange = fe.getTableRange();
		int tableLeft = tableRange.getStartCol();
		int tableRight = tableRange.getEndCol();
		int tableTop = tableRange.getStartRow();
		int nextCol = tableLeft + 1;
		// Stops when the table has no data range.
		if (dataRange == null) {
			return;
		}
		int originCol = origin.getStartCol();
		int originRow = origin.getStartRow();
		int left = dataRange.getStartCol();
		int top = dataRange.getStartRow();
		int dataCount = layout.getListEntries().size();
		// The total column and total row are left out of the block unless the layout has no field
		// on that axis, or only the data field.
		int right = layout.hasTotalColumn() ? dataRange.getEndCol() - 1 : dataRange.getEndCol();
		int bottom = layout.hasTotalRow() ? dataRange.getEndRow() - 1 : dataRange.getEndRow();
		int rowFieldCount = layout.getRightItems().size();
		int columnFieldCount = layout.isLoaded().size();
		if (rowFieldCount == 0 || rowFieldCount == 1 && layout.hasMultipleEntries()) {
			bottom = dataRange.getEndRow();
		}
		if (columnFieldCount == 0 || columnFieldCount == 1 && layout.isPending2()) {
			right = dataRange.getEndCol();
		}
		// Example for the last rows: with the data in rows, a data range ending at row 20 and 3
		// data fields, top becomes 18, so the final 3 rows are styled. Otherwise only row 20 is
		// styled.
		if (lastRows) {
			if (layout.hasMultipleEntries()) {
				top = dataRange.getEndRow() - dataCount + 1;
			} else {
				top = dataRange.getEndRow();
			}
			bottom = dataRange.getEndRow();
		}
		if (lastColumns) {
			if (layout.isPending2()) {
				left = dataRange.getEndCol() - dataCount + 1;
			} else {
				left = dataRange.getEndCol();
			}
			right = dataRange.getEndCol();
		}
		boolean hasDataItem = false;
		if (items != null) {
			for (int j = 0; j < items.size(); j++) {
				int fieldIndex = ((RecordItem) items.get(j)).getFieldIndex();
				FilterColumn field = layout.setType(fieldIndex);
				if (fieldIndex == -2) {
					hasDataItem = true;
				}
				// these field types are styled later through the binding
				if (field != null && (field.getType() == 0 || field.getType() == 4)) {
					pending.add(binding);
					return;
				}
			}
		}
		// With several data fields shown in a single row field, the totals are kept in the block.
		if (layout.getListEntries().size() > 1 && layout.getRightItems().size() == 1 && layout.hasMultipleEntries()) {
			right = dataRange.getEndCol();
			bottom = dataRange.getEndRow();
		}
		if (items != null && items.size() != 0) {
			for (int col = left; col <= right; col++) {
				for (int row = top; row <= bottom; row++) {
					// This vector is discarded right after creation.
					new Vector<>().add(new CellRange(col, row, col, row));
					// the label cell left of this data cell, searched from the right
					Vector labelCells = new Vector<>();
					// Scans the row from the right edge of the table. Kind 7 cells take the
					// nearest non-kind-7 value above them and the scan continues. Kinds 4 and 17
					// take the cell to their left, or the one diagonally above-left when that cell
					// is empty.
					for (int c = tableRight; c >= tableLeft; c--) {
						if (sm.getCellValue(c, row) != null) {
							int kind = manager.getCellKind(SheetInteractions.getShapeKey(fe, c - origin.getStartCol(), row - origin.getStartRow()));
							if (kind == 7) {
								for (int r = row - 1; r >= tableTop; r--) {
									Object value = sm.getCellValue(c, r);
									int kindAbove = manager.getCellKind(SheetInteractions.getShapeKey(fe, c - origin.getStartCol(), r - origin.getStartRow()));
									if (value != null && kindAbove != 7) {
										labelCells.add(new CellRange(c, r, c, r));
										break;
									}
								}
								continue;
							}
							if (kind != 4 && kind != 17) {
								labelCells.add(new CellRange(c, row, c, row));
								break;
							}
							if (c - 1 >= tableLeft) {
								if (sm.getCellValue(c - 1, row) != null) {
									labelCells.add(new CellRange(c - 1, row, c - 1, row));
									break;
								}
								labelCells.add(new CellRange(c - 1, row - 1, c - 1, row - 1));
								break;
							}
						}
					}
					boolean paint = true;
					boolean subtotalMatch = true;
					boolean rowMatch = true;
					boolean headerMatch = true;
					boolean checkHeader = true;
					boolean rowCheck = true;
					int subtotalId = -2;
					int level = 0;
					if (items != null) {
						for (int j = 0; j < items.size(); j++) {
							RecordItem item = (RecordItem) items.get(j);
							int fieldIndex = item.getFieldIndex();
							boolean found = false;
							if (fieldIndex != -2) {
								// The header cell is the row just above the data range in the
								// current column. Cell info offsets are relative to the origin.
								long headerInfo = SheetInteractions.getShapeKey(fe, col - origin.getStartCol(), dataRange.getStartRow() - origin.getStartRow() - 1);
								int headerField = SheetInteractions.unpackIndex(headerInfo);
								// A type 2 field must be confirmed by the column header. It stays
								// unmatched until one item's field equals the header field.
								if (checkHeader && layout.setType(fieldIndex).getType() == 2) {
									headerMatch = false;
								}
								if (!headerMatch && headerField == fieldIndex) {
									headerMatch = true;
									checkHeader = false;
								}
								for (int k = 0; k < layout.isLoaded().size(); k++) {
									if (((FilterColumn) layout.isLoaded().get(k)).findIndex() == fieldIndex) {
										headerField = fieldIndex;
										break;
									}
								}
								int k = 0;
								while (k < layout.getRightItems().size()) {
									if (((FilterColumn) layout.getRightItems().get(k)).findIndex() != fieldIndex) {
										k++;
										continue;
									}
									headerField = fieldIndex;
									if (rowCheck) {
										rowMatch = false;
									}
									break;
								}
								int cellType = SheetInteractions.unpackKind(headerInfo);
								// Types 4 and 6 mark data headers. These need a data item in the
								// edge. Otherwise the field owning them is taken to be the one
								// just before the data field position.
								if (cellType == 4 || cellType == 6) {
									if (!hasDataItem) {
										paint = false;
										break;
									}
									Vector fields = layout.isLoaded();
									int dataPos = -1;
									for (int m = 0; m < fields.size(); m++) {
										if (((FilterColumn) fields.get(m)).findIndex() == -2) {
											dataPos = m;
											break;
										}
									}
									if (dataPos != 0) {
										headerField = ((FilterColumn) fields.get(dataPos - 1)).findIndex();
									}
								}
								if (headerField != fieldIndex) {
									long rowInfo = SheetInteractions.getShapeKey(fe, dataRange.getStartCol() - origin.getStartCol() - 1, row - origin.getStartRow());
									int rowField = SheetInteractions.unpackIndex(rowInfo);
									cellType = SheetInteractions.unpackKind(rowInfo);
									if (cellType == 4 || cellType == 6) {
										Vector fields = layout.getRightItems();
										int dataPos = -1;
										for (int m = 0; m < fields.size(); m++) {
											if (((FilterColumn) fields.get(m)).findIndex() == -2) {
												dataPos = m;
												break;
											}
										}
										if (dataPos != 0) {
											rowField = ((FilterColumn) fields.get(dataPos - 1)).findIndex();
										}
									}
									// The item's field appears neither in the column header nor in
									// the row label, so this item clears paint. The loop still
									// checks the rest.
									if (rowField != fieldIndex) {
										paint = false;
										continue;
									}
								}
								int[] ranges = item.getRanges();
								if (ranges == null && lastColumns == groupBorder.isColumnSelection()) {
									Object parent = null;
									int[] parentIndexes = fe.getParentItemIndexes(layout.setType(fieldIndex).getType(), labelCells, fieldIndex);
									if (layout.getRightItems().size() != 0 && parentIndexes != null) {
										rowMatch = true;
										rowCheck = false;
									}
									if (!groupBorder.isColumnSelection() && cellType == 12) {
										paint = false;
									} else {
										paint = true;
									}
								} else {
									Vector cell = new Vector<>();
									cell.add(new CellRange(col, row, col, row));
									int type = layout.setType(fieldIndex).getType();
									int[] cellIndexes = null;
									int[] parentIndexes = null;
									if (type == 2 || type == 3) {
										cellIndexes = fe.getItemIndexesAt(type, cell, fieldIndex);
										if (!labelCells.isEmpty()) {
											parentIndexes = fe.getParentItemIndexes(type, labelCells, fieldIndex);
										}
									}
									// Only a cell that resolves to exactly one item index can
									// match. An empty ranges array accepts any such index.
									if (cellIndexes != null && cellIndexes.length == 1) {
										if (ranges != null && ranges.length != 0) {
											for (int m = ranges.length - 1; m >= 0; m--) {
												// A parent index that matches a range sets rowMatch,
												// which is checked after the loop.
												if (layout.getRightItems().size() != 0 && parentIndexes != null && parentIndexes.length > 0
														&& ranges[m] == parentIndexes[0]) {
													rowMatch = true;
													rowCheck = false;
												}
												if (ranges[m] == cellIndexes[0]) {
													found = true;
													break;
												}
											}
										} else {
											found = true;
										}
										if (!found) {
											paint = false;
										}
									} else {
										paint = false;
									}
								}
							} else if (layout.getListEntries().size() != 1) {
								if (layout.isPending2()) {
									Vector fields = layout.isLoaded();
									int dataPos = -1;
									int fieldCount = fields.size();
									for (int m = 0; m < fields.size(); m++) {
										if (((FilterColumn) fields.get(m)).findIndex() == -2) {
											dataPos = m;
											break;
										}
									}
									if (groupBorder.isColumnSelection()) {
										int offset = col - left;
										int[] ranges = item.getRanges();
										if (ranges != null) {
											for (int m = ranges.length - 1; m >= 0; m--) {
												if (ranges[m] == offset) {
													found = true;
													break;
												}
											}
										}
									}
									if (layout.getCompact()) {
										long info = manager.getHitInfo(fe, top - 1 - originRow, col - originCol);
										if (SheetInteractions.unpackKind(info) == 4) {
											int dataIndex = SheetInteractions.unpackIndex(info);
											int[] ranges = item.getRanges();
											if (ranges != null) {
												for (int m = ranges.length - 1; m >= 0; m--) {
													if (ranges[m] == dataIndex) {
														found = true;
														break;
													}
												}
											}
										} else if (dataPos == 0) {
											for (int c = col; c >= left; c--) {
												long columnInfo = manager.getHitInfo(fe, top - 1 - originRow, c - originCol);
												if (SheetInteractions.unpackKind(columnInfo) == 4) {
													int dataIndex = SheetInteractions.unpackIndex(columnInfo);
													int[] ranges = item.getRanges();
													if (ranges != null) {
														for (int m = ranges.length - 1; m >= 0; m--) {
															if (ranges[m] == dataIndex) {
																found = true;
																break;
															}
														}
													}
													break;
												}
											}
										}
										if (!found) {
											paint = false;
											break;
										}
									} else {
										// Without compact form, the data header sits fieldCount -
										// dataPos rows above the data block. Example: 3 column
										// fields with the data at position 1 puts it 2 rows above
										// top.
										long info = manager.getHitInfo(fe, top - (fieldCount - dataPos) - originRow, col - originCol);
										if (SheetInteractions.unpackKind(info) != 4) {
											paint = false;
											break;
										}
										int dataIndex = SheetInteractions.unpackIndex(info);
										int[] ranges = item.getRanges();
										if (ranges != null) {
											for (int m = ranges.length - 1; m >= 0; m--) {
												if (ranges[m] == dataIndex) {
													int hit = 1;
													break;
												}
											}
										}
									}
								} else {
									Vector fields = layout.getRightItems();
									int dataPos = -1;
									int fieldCount = fields.size();
									for (int m = 0; m < fields.size(); m++) {
										if (((FilterColumn) fields.get(m)).findIndex() == -2) {
											dataPos = m;
											break;
										}
									}
									long info = manager.getHitInfo(fe, row - originRow, left - (fieldCount - dataPos) - originCol);
									int cellType = SheetInteractions.unpackKind(info);
									if (cellType != 4 && cellType != 6) {
										if (cellType == 8) {
											int depth = -1;
											int[] ranges = item.getRanges();
											// depth counts the consecutive type 8 cells directly
											// above this row. It stays -1 if the scan reaches row
											// 0 without leaving them.
											for (int r = row; r > 0; r--) {
												if (SheetInteractions.unpackKind(manager.getHitInfo(fe, r - originRow, col - originCol)) != 8) {
													depth = row - r - 1;
													break;
												}
											}
											if (ranges != null) {
												for (int m = ranges.length - 1; m >= 0; m--) {
													if (ranges[m] == depth) {
														found = true;
														break;
													}
												}
											}
											if (!found) {
												paint = false;
												break;
											}
										} else {
											if (groupBorder.isRowSelection() || groupBorder.isColumnSelection()) {
												int offset = row - top;
												int[] ranges = item.getRanges();
												if (ranges != null) {
													for (int m = ranges.length - 1; m >= 0; m--) {
														if (ranges[m] == offset) {
															found = true;
															break;
														}
													}
												}
											}
											if (!found) {
												paint = false;
												break;
											}
										}
									} else {
										int dataIndex = SheetInteractions.unpackIndex(info);
										int[] ranges = item.getRanges();
										if (ranges != null) {
											for (int m = ranges.length - 1; m >= 0; m--) {
												if (ranges[m] == dataIndex) {
													found = true;
													break;
												}
											}
										}
										if (!found) {
											paint = false;
											break;
										}
									}
								}
							} else {
								paint = true;
							}
							// Scans the row for a type 7 cell of this field and compares its
							// subtotal id with the item's. The first equal id stops the scan. An
							// unequal last cell leaves subtotalMatch false.
							if (item.getSubtotalId() != -2) {
								for (int c = tableLeft + 1; c <= tableRight; c++) {
									long info = manager.getHitInfo(fe, row - origin.getStartRow(), c - origin.getStartCol());
									int cellType = SheetInteractions.unpackKind(info);
									int cellField = SheetInteractions.unpackIndex(info);
									if (cellType == 7 && cellField == fieldIndex) {
										SubtotalCell subtotal = (SubtotalCell) fe.getCellObject(c - origin.getStartCol(), row - origin.getStartRow(), 8);
										if (subtotal != null) {
											subtotalId = subtotal.getSubtotalId();
										}
									} else {
										int unmatched = 0;
									}
									if (subtotalId == item.getSubtotalId()) {
										subtotalMatch = true;
										break;
									}
									subtotalMatch = false;
								}
							}
						}
						if (!headerMatch) {
							paint = false;
						}
						// A missing row match only blocks painting when a label cell was found and
						// neither the last rows nor the last columns are being styled.
						if (!labelCells.isEmpty() && !lastRows && !lastColumns && !rowMatch) {
							paint = false;
						}
					}
					if (!subtotalMatch) {
						paint = false;
					}
					if (paint) {
						if (color == -1) {
							RangeStyler.applyStyleToArea(sm, (short)255, col, row, col, row, undoEdit);
						} else {
							if (color == 1) {
								RangeStyler.applyStyleToArea(sm, (short)255, col, row, col, row, undoEdit);
							}
							applyCellStyle(binding, viewBind, sm, col, row, col, row, color, undoEdit);
						}
						// Records on the edge whether the last rows (2) or the last columns (3)
						// were painted.
						if (lastRows || lastColumns) {
							groupBorder.setSelectionType(lastRows ? 2 : 3);
						}
					}
				}
			}
			return;
		}
		if (lastRows && lastColumns && (!layout.hasTotalColumn() || !layout.hasTotalRow())) {
			// When both the last rows and the last columns are requested, the block area is styled
			// only if the layout has both a total row and a total column; otherwise nothing is
			// painted here.
			return;
		}
		if (color == -1) {
			RangeStyler.applyStyleToArea(sm, (short)255, left, top, right, bottom, undoEdit);
		} else {
			if (color == 1) {
				RangeStyler.applyStyleToArea(sm, (short)255, left, top, right, bottom, undoEdit);
			}
			applyCellStyle(binding, viewBind, sm, left, top, right, bottom, color, undoEdit);
		}
	}

	/*
	 * True when the span described by inner lies within the span described by outer
	 * ({index, length, start} triples).
	 */
	private static boolean containsRect(int[] outer, int[] inner) {
		if (outer != null && inner != null) {
			// Example: outer {3,4,2} spans 2..5 and inner {3,2,3} spans 3..4, so the result is
			// true. A different first value never matches.
			if (outer[0] == inner[0] && inner[2] >= outer[2] && inner[1] + inner[2] <= outer[1] + outer[2]) {
				return true;
			}
			return false;
		}
		return false;
	}

	/*
	 * Rebuilds the pivot table with the given id on the sheet, creating and registering it
	 * when the sheet does not hold it yet.
	 */
	public static void reloadPivot(SheetModel2 sheet, int pivotId) {
		PivotStyleManager manager = (PivotStyleManager) sheet.getSheet().findEntry(14);
		FormulaEvaluator[] tables = manager != null ? manager.getPivotsOf(sheet) : null;
		if (tables != null) {
			int length = tables.length;
			while (length-- > 0) {
				if (((FormulaEvaluator) tables[length]).id == pivotId) {
					Object[] info = sheet.getPivotInfo(pivotId);
					if (info == null) {
						continue;
					}
					// Slot 6 of the pivot info holds the definition id that the refresh uses.
					int definitionId = (Integer) info[6];
					PivotDefinition definition = new PivotDefinition(definitionId, sheet);
					((FormulaEvaluator) tables[length]).refresh(definition, sheet, -1);
					return;
				}
			}
		}
		FormulaEvaluator fe = new FormulaEvaluator(sheet, pivotId);
		// The new table is registered only when the workbook provides the manager service. It is
		// refreshed either way.
		if (manager != null) {
			manager.addPivotTable(fe);
		}
		fe.refresh(fe.getDefinition(), sheet, -1);
	}

	/*
	 * Returns the pieces of range that lie outside cut, or null when cut covers range entirely.
	 */
	public static Vector subtractRange(CellRange range, CellRange cut) {
		// Returns null, not an empty vector, when cut covers range entirely. Callers must check
		// for null.
		if (cut.contains(range)) {
			return null;
		}
		int x1 = range.getX1();
		int y1 = range.getY1();
		int x2 = range.getX2();
		int y2 = range.getY2();
		Vector pieces = new Vector<>();
		// A cut that misses range leaves the same range object as the only piece.
		if (!cut.intersects(x1, y1, x2, y2)) {
			pieces.add(range);
			return pieces;
		}
		int maxX1 = Math.max(x1, cut.getX1());
		int maxY1 = Math.max(y1, cut.getY1());
		int minX2 = Math.min(x2, cut.getX2());
		int minY2 = Math.min(y2, cut.getY2());
		// Pieces are built top strip first, then side strips, then bottom strip. Example: range
		// (0,0)-(4,4) minus cut (1,1)-(2,2) gives overlap x 1..2, y 1..2. The first pieces are the
		// top (0,0)-(4,0), the left (0,1)-(0,4) and the right (3,1)-(4,4).
		if (y1 != maxY1) {
			pieces.add(new CellRange(x1, y1, x2, maxY1 - 1));
			if (x1 != maxX1) {
				pieces.add(new CellRange(x1, maxY1, maxX1 - 1, y2));
			}
			if (x2 != minX2) {
				pieces.add(new CellRange(minX2 + 1, maxY1, x2, y2));
			}
			// y1 moves to the bottom row of the overlap, so the side pieces added below start
			// there and do not repeat the rows already covered by the top piece.
			y1 = minY2;
		}
		if (y2 != minY2) {
			pieces.add(new CellRange(x1, minY2 + 1, x2, y2));
			if (x1 != maxX1) {
				CellRange piece = new CellRange(x1, y1, maxX1 - 1, minY2);
				if (!pieces.contains(piece)) {
					pieces.add(piece);
				}
			}
			if (x2 != minX2) {
				CellRange piece = new CellRange(minX2 + 1, y1, x2, minY2);
				if (!pieces.contains(piece)) {
					pieces.add(piece);
				}
			}
		}
		// No pieces yet means the cut spans the full height of range, so only the left and right
		// side strips can remain.
		if (pieces.size() == 0) {
			if (x1 != maxX1) {
				CellRange piece = new CellRange(x1, y1, maxX1 - 1, minY2);
				if (!pieces.contains(piece)) {
					pieces.add(piece);
				}
			}
			if (x2 != minX2) {
				CellRange piece = new CellRange(minX2 + 1, y1, x2, minY2);
				if (!pieces.contains(piece)) {
					pieces.add(piece);
				}
			}
		}
		return pieces;
	}

    /**
     * Builds a BorderEdge for the given category, wraps it in a Binding
     * with the style's depth and width, and adds it to the resolver.
     *
     * @param cat      category number (0-12)
     * @param parentId parent edge ID for BorderEdge.setParentId
     * @param edgeId   index number for the binding
     * @param edit     CompoundEdit for the operation
     * @param cs       style supplying depth and width (may be null)
     */
    private static void dispatchShape(app.pivot.FormulaEvaluator str,
            int cat,
            int parentId,
            int edgeId,
            Object[] attrs,
            java.util.Vector items,
            java.util.Vector itemIds,
            sheet.edit.CompoundEdit edit, CellStyle2 cs) {

        // Every category reads attrs[0] to attrs[5] here, so attrs must hold at least six entries
        // of the right types even when the chosen case ignores them. A null in any of them fails
        // on unboxing before any edge is built.
        CellRangeResolver re = str.getDefinition();
        int order = (Integer) attrs[0];
        int level = (Integer) attrs[1];
        int[] range = (int[]) attrs[2];
        boolean isFixed = (Boolean) attrs[3];
        boolean isVisible = (Boolean) attrs[4];
        boolean isPrintable = (Boolean) attrs[5];
        BorderEdge edge = new BorderEdge();
        int depth = 0, width = 0;
        // With no style, depth and width both stay 0 and every binding below is created with those
        // zeros.
        if (cs != null) {
            depth = cs.depth;
            width = cs.width;
            // Without an explicit depth, derive it from the depth mode
            if (depth == 0 && cs.customDepth && cs.depthMode != 0) {
                // Only modes 1 and 2 map to a depth (4 and 2). Any other nonzero mode leaves depth
                // at 0, as does an explicit depth of 0 with customDepth off.
                if (cs.depthMode == 1) {
                    depth = 4;
                } else if (cs.depthMode == 2) {
                    depth = 2;
                }
            }
        }
        Binding b;

        // Every handled category ends the same way: it wraps the edge in a Binding with edgeId,
        // depth and width and adds it to the resolver under the given edit. Categories outside 0
        // to 12 fall through to default and add nothing.
        switch (cat) {
            case 0:
                edge.setParentId(1);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 1:
                // Category 1 is the only one in this method that uses the caller's parentId
                // unchanged. The others hard-code their parent, apart from category 11.
                edge.setParentId(parentId);
                edge.setEditable(true);
                edge.setVisible(isVisible);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 2:
                edge.setParentId(1);
                edge.setFixed(true);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 3:
                edge.setParentId(2);
                edge.setRanges(range);
                edge.setFixed(true);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 4:
                edge.setParentId(3);
                edge.setFixed(true);
                edge.setOrder(order);
                edge.setLevel(level);
                edge.setExtra(2);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 5:
                edge.setParentId(3);
                edge.setFixed(true);
                edge.setOrder(order);
                edge.setLevel(level);
                edge.setExtra(3);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 6:
                edge.setParentId(4);
                edge.setFixed(true);
                edge.setRanges(range);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 7:
                edge.setParentId(0);
                edge.setFixed(true);
                edge.setLocked(true);
                edge.setRanges(range);
                edge.setOrder(order);
                // itemIds is read at the same indices as items, so it must have at least
                // items.size() entries. items being null skips the item list entirely.
                if (items != null) {
                    Vector vector = new Vector();
                    int itemCount = items.size();
                    for (int i = 0; i < itemCount; i++) {
                        int[] item = (int[]) items.get(i);
                        RecordItem ri = new RecordItem((Integer) itemIds.get(i),
                                item, i != (itemCount - 1) && i != 0);
                        vector.add(ri);
                        // This sits inside the loop, so extra becomes 2 only when at least one
                        // item exists. Repeating the call sets the same value again.
                        if (re.isPending2()) {
                            edge.setExtra(2);
                        }
                    }
                    edge.setItems(vector);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 8:
                edge.setParentId(0);
                edge.setFixed(true);
                edge.setHidden(true);
                edge.setRanges(range);
                edge.setOrder(order);
                if (items != null) {
                    Vector vector = new Vector();
                    int itemCount = items.size();
                    for (int i = 0; i < itemCount; i++) {
                        int[] item = (int[]) items.get(i);
                        RecordItem ri = new RecordItem((Integer) itemIds.get(i),
                                item, i != (itemCount - 1) && i != 0);
                        vector.add(ri);
                        // As in category 7, extra 3 is applied only when items is non-empty.
                        if (re.hasMultipleEntries()) {
                            edge.setExtra(3);
                        }
                    }
                    edge.setItems(vector);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 9:
                edge.setParentId(0);
                edge.setFixed(isFixed);
                edge.setPrintable(isPrintable);
                edge.setRanges(range);
                edge.setOrder(order);
                edge.setVisible(isVisible);
                {
                    Vector itemsVec = new Vector();
                    if (itemIds != null) {
                        int idCount = itemIds.size();
                        // items may be shorter than itemIds. Ids past the end of items, or all ids
                        // when items is null or empty, get a null range.
                        int rangeCount = items != null ? items.size() : 0;
                        for (int j = 0; j < idCount; j++) {
                            int[] itemRange = null;
                            if (items != null && !items.isEmpty() && j < rangeCount) {
                                itemRange = (int[]) items.get(j);
                            }
                            int itemId = (Integer) itemIds.get(j);
                            // The last id is flagged only when attrs has other than 9 entries.
                            // With exactly 9 entries no item is flagged.
                            itemsVec.add(new RecordItem(itemId, itemRange, attrs.length != 9 && j == idCount - 1));
                        }
                    }
                    // A non-fixed edge is always made editable. A fixed one keeps the BorderEdge
                    // default.
                    if (!isFixed) {
                        edge.setEditable(true);
                    }
                    // The three optional entries attrs[6] to attrs[8] are read only when attrs has
                    // exactly 9 entries. Any other length ignores them.
                    if (attrs.length == 9) {
                        edge.setExtra((Integer)attrs[6]);
                        edge.setLocked((Boolean)attrs[7]);
                        edge.setHidden((Boolean) attrs[8]);
                    }
                    edge.setItems(itemsVec);
                    b = new Binding(edge, edgeId);
                    b.setDepth(depth);
                    b.setWidth(width);
                    re.addChild(b, edit);
                }
                break;

            case 10:
                edge.setParentId(0);
                edge.setFixed(isFixed);
                edge.setPrintable(isPrintable);
                edge.setRanges(range);
                edge.setOrder(order);
                edge.setVisible(isVisible);
                // Category 10 expects a fourth optional entry, attrs[9] for editable, and reads
                // attrs[6] to attrs[9] only when attrs has exactly 10 entries.
                if (attrs.length == 10) {
                    edge.setExtra((Integer)attrs[6]);
                    edge.setLocked((Boolean)attrs[7]);
                    edge.setHidden((Boolean) attrs[8]);
                    edge.setEditable((Boolean)attrs[9]);
                }
                {
                    Vector vec = new Vector();
                    if (itemIds != null) {
                        int idCount = itemIds.size();
                        int rangeCount = items != null ? items.size() : 0;

                        for (int j = 0; j < idCount; j++) {
                            int[] itemRange = null;
                            if (items != null && !items.isEmpty() && j < rangeCount) {
                                itemRange = (int[]) items.get(j);
                            }
                            int itemId = (Integer) itemIds.get(j);
                            // The test is against 9, not 10, so with the 10-entry form the last id
                            // is still flagged.
                            vec.add(new RecordItem(itemId, itemRange, attrs.length != 9 && j == idCount - 1));
                        }
                    }
                    // An empty list is stored as null rather than as an empty Vector. Category 9
                    // stores the empty Vector.
                    edge.setItems(vec.isEmpty() ? null : vec);
                    b = new Binding(edge, edgeId);
                    b.setDepth(depth);
                    b.setWidth(width);
                    re.addChild(b, edit);
                }
                break;

            case 11:
                // For parents 2 and 6 the edge only takes that parent. Order, items and the
                // defaults from the else branch are skipped.
                if (parentId == 2 || parentId == 6) {
                    edge.setParentId(parentId);
                } else {
                    if (itemIds != null) {
                        Vector vector = new Vector();
                        edge.setOrder(order);
                        // Only the first id is used, and itemIds must be non-empty. The edge keeps
                        // the BorderEdge default parent in this branch.
                        vector.add(new RecordItem((Integer) itemIds.get(0), null, true));
                        edge.setItems(vector);
                    } else {
                        edge.setOrder(order);
                        edge.setParentId(3);
                        edge.setExtra(1);
                    }
                }
                // Parent 6 yields a non-fixed edge without a level. All other parents yield a
                // fixed edge with attrs[1] as its level.
                edge.setFixed(parentId != 6);
                if (parentId != 6) {
                    edge.setLevel(level);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 12:
                edge.setParentId(5);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            default:
                break;
        }
    }

    /**
     * This mirrors dispatchShape but adds layer tagging in category 9. It has no category 10 or
     * 12, so those fall to default and add nothing, and category 11 always takes the
     * item-or-parent-3 path and is always fixed.
     */
    private static void dispatchShapeWithLayer(app.pivot.FormulaEvaluator str,
            int cat,
            int parentId,
            int edgeId,
            int layerCount,
            int layerIdx,
            Object[] attrs,
            java.util.Vector items,
            java.util.Vector itemIds,
            sheet.edit.CompoundEdit edit, CellStyle2 cs) {

        int order = (Integer) attrs[0];
        int level = (Integer) attrs[1];
        int[] range = (int[]) attrs[2];
        boolean isFixed = (Boolean) attrs[3];
        boolean isVisible = (Boolean) attrs[4];
        boolean isPrintable = (Boolean) attrs[5];
        int depth = 0, width = 0;
        CellRangeResolver re = str.getDefinition();
        if (cs != null) {
            depth = cs.depth;
            width = cs.width;
            // Without an explicit depth, derive it from the depth mode
            if (depth == 0 && cs.customDepth && cs.depthMode != 0) {
                if (cs.depthMode == 1) {
                    depth = 4;
                } else if (cs.depthMode == 2) {
                    depth = 2;
                }
            }
        }

        BorderEdge edge = new BorderEdge();
        Binding b;

        switch (cat) {
            case 0:
                edge.setParentId(1);
                // This case builds the same binding as the others, under its own local name.
                Binding created = new Binding(edge, edgeId);
                created.setDepth(depth);
                created.setWidth(width);
                re.addChild(created, edit);
                break;

            case 1:
                edge.setParentId(parentId);
                edge.setEditable(true);
                edge.setVisible(isVisible);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 2:
                edge.setParentId(1);
                edge.setFixed(true);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 3:
                edge.setParentId(2);
                edge.setRanges(range);
                edge.setFixed(true);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 4:
                edge.setParentId(3);
                edge.setFixed(true);
                edge.setOrder(order);
                edge.setLevel(level);
                edge.setExtra(2);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 5:
                edge.setParentId(3);
                edge.setFixed(true);
                edge.setOrder(order);
                edge.setLevel(level);
                edge.setExtra(3);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 6:
                edge.setParentId(4);
                edge.setFixed(true);
                edge.setRanges(range);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 7:
                edge.setParentId(0);
                edge.setFixed(true);
                edge.setLocked(true);
                edge.setRanges(range);
                edge.setOrder(order);
                // The same interior-only flag rule applies as in dispatchShape. For example, 3
                // items flag only index 1.
                if (items != null) {
                    Vector vector = new Vector();
                    int itemCount = items.size();
                    for (int i = 0; i < itemCount; i++) {
                        int[] item = (int[]) items.get(i);
                        RecordItem ri = new RecordItem((Integer) itemIds.get(i),
                                item, i != (itemCount - 1) && i != 0);
                        vector.add(ri);
                        if (re.isPending2()) {
                            edge.setExtra(2);
                        }
                    }
                    edge.setItems(vector);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 8:
                edge.setParentId(0);
                edge.setFixed(true);
                edge.setHidden(true);
                edge.setRanges(range);
                edge.setOrder(order);
                if (items != null) {
                    Vector vector = new Vector();
                    int itemCount = items.size();
                    for (int i = 0; i < itemCount; i++) {
                        int[] item = (int[]) items.get(i);
                        RecordItem ri = new RecordItem((Integer) itemIds.get(i),
                                item, i != (itemCount - 1) && i != 0);
                        vector.add(ri);
                        if (re.hasMultipleEntries()) {
                            edge.setExtra(3);
                        }
                    }
                    edge.setItems(vector);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            // Unlike the version in dispatchShape, this case never sets the order.
            case 9:
                edge.setParentId(0);
                edge.setFixed(isFixed);
                edge.setPrintable(isPrintable);
                edge.setRanges(range);
                edge.setVisible(isVisible);
                {
                    Vector itemsVec = new Vector();
                    if (itemIds != null) {
                        // With itemIds present but no ranges, a single flagged item is built from
                        // the first id only. Any further ids are dropped.
                        if (items == null || items.isEmpty()) {
                            itemsVec.add(new RecordItem((Integer) itemIds.get(0), null, true));
                        } else {
                            int rangeCount = items.size();
                            // This loops over items, not ids, so itemIds must have at least
                            // items.size() entries. Extra ids are ignored.
                            for (int j = 0; j < rangeCount; j++) {
                                int[] itemRange = (int[]) items.get(j);
                                int itemId = (Integer) itemIds.get(j);
                                RecordItem itemRec = new RecordItem(itemId, itemRange, attrs.length != 9 && j == rangeCount - 1);
                                // Only an item whose id equals layerIdx receives layerCount as its
                                // extra. If no id matches, no item is tagged.
                                if (layerIdx == itemId) {
                                    itemRec.setExtra(layerCount);
                                }
                                itemsVec.add(itemRec);
                            }
                        }
                    }
                    // The same 9-entry optional block as in dispatchShape applies. Other lengths
                    // leave extra, locked and hidden at their defaults.
                    if (attrs.length == 9) {
                        edge.setExtra((Integer)attrs[6]);
                        edge.setLocked((Boolean)attrs[7]);
                        edge.setHidden((Boolean) attrs[8]);
                    }
                    edge.setItems(itemsVec);
                    b = new Binding(edge, edgeId);
                    b.setDepth(depth);
                    b.setWidth(width);
                    re.addChild(b, edit);
                }
                break;

            case 11:
                // Only itemIds[0] is used, so itemIds must be non-empty when it is not null.
                if (itemIds != null) {
                    Vector vector = new Vector();
                    edge.setOrder(order);
                    vector.add(new RecordItem((Integer) itemIds.get(0), null, true));
                    edge.setItems(vector);
                } else {
                    edge.setOrder(order);
                    edge.setParentId(3);
                    edge.setExtra(1);
                }
                edge.setFixed(true);
                edge.setLevel(level);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            default:
                break;
        }
    }

;
	
	public static CellStyle2 buildCellStyle(FormulaEvaluator evaluator, int r, int c) {
		CellRangeResolver match = evaluator.getDefinition();
		PivotTableStyle manager = match.isLinkDate();
		CellStyle2 style = new CellStyle2(evaluator.getSheetModel());
		PivotStyleManager geom = evaluator.getSheetLink();
		CellRange offset = evaluator.getTableRange();
		CellRange dataArea = evaluator.getDataArea();
		CellRange headerArea = evaluator.getHeaderArea();
		CellRange outline = evaluator.getTitleArea();
		SheetModel2 model2 = evaluator.getSheetModel();
		currentRow = r;
		cellFlag = c;
		// Both coordinates are relative to the top-left of the offset range. For example, r = 12
		// with a top row of 10 gives dataRow 2. A negative value means the cell lies above or left
		// of that range.
		int dataRow = r - offset.getTopRow();
		int dataCol = c - offset.getLeftCol();
		CellRange totalRng = evaluator.getTotalArea();
		// The shape key is built from the relative coordinates, not r and c. Its kind, field index
		// and item index are all read from this one key further down.
		long geomKey = SheetInteractions.getShapeKey(evaluator, dataRow, dataCol);
		int compIndex = geom.getRefKind(geomKey);
		// no pivot style applied: draw a plain gray grid
		if (!match.restoreChangedValues() && "\u65e0".equals(match.getOrCreateCache(geom).getName())) {
			// The count drops by one when there are at least two list entries and isPending2 is
			// false. The adjusted count is only used to shift the column thresholds near the end
			// of this branch. For example, 3 entries give size 2.
			int size = match.getListEntries().size();
			if (!match.isPending2() && match.getListEntries().size() >= 2) {
				size--;
			}
			Color color = new Color(153, 153, 153);
			// A null group range list is allowed and skips the loop. Every group range whose top
			// row matches this row gets a box on all four sides.
			Vector groupRanges = evaluator.getGroupRanges();
			if (groupRanges != null) {
				for (int n = 0; n < groupRanges.size(); n++) {
					if (dataRow == ((CellRange) groupRanges.get(n)).getTopRow() - offset.getTopRow()) {
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = color;
						style.bottomSet = true;
						style.bottomStyle = 0;
						style.bottomWidth = 0.75F;
						style.bottomColor = color;
						style.leftSet = true;
						style.leftStyle = 0;
						style.leftWidth = 0.75F;
						style.leftColor = color;
						style.rightSet = true;
						style.rightStyle = 0;
						style.rightWidth = 0.75F;
						style.rightColor = color;
					}
				}
			}
			if (dataRow == 0) {
				style.topSet = true;
				style.topStyle = 0;
				style.topWidth = 0.75F;
				style.topColor = color;
				if (dataCol != dataArea.getLeftCol()) {
					style.bottomSet = true;
					style.bottomStyle = 0;
					style.bottomWidth = 0.75F;
					style.bottomColor = color;
				}
			}
			// The two alternatives cover the two layouts. When isPending2 is set, the last
			// list-entry rows of the data area count as total rows. Otherwise only the bottom row
			// counts, and only when there are left items.
			if (match.showsGrandTotalColumn() && (match.isPending2() && dataRow >= dataArea.getRowCount() - match.getListEntries().size() + 1
					|| dataRow == dataArea.getBottomRow() && !match.isLoaded().isEmpty())) {
				if (!match.getListEntries().isEmpty() || dataCol <= 0) {
					style.topSet = true;
					style.topStyle = 0;
					style.topWidth = 0.75F;
					style.topColor = color;
				}
				style.bottomSet = true;
				style.bottomStyle = 0;
				style.bottomWidth = 0.75F;
				style.bottomColor = color;
			}
			// The condition dataRow >= 0 keeps rows above the offset range from getting the outer
			// left edge.
			if (dataCol == 0 && dataRow >= 0) {
				style.leftSet = true;
				style.leftStyle = 0;
				style.leftWidth = 0.75F;
				style.leftColor = color;
				if (!match.isLoaded().isEmpty() || !match.getRightItems().isEmpty() && match.getListEntries().size() == 1) {
					style.rightSet = true;
					style.rightStyle = 0;
					style.rightWidth = 0.75F;
					style.rightColor = color;
				}
			}
			// The paired layout applies only with exactly two right items and multiple entries. It
			// switches off extendRight and enables the periodic right borders further down.
			int pairedColumns = match.getRightItems().size() == 2 && match.hasMultipleEntries() ? 1 : 0;
			// The right border is extended only for kinds 3 and 4 when the cell to the right
			// exists in the model. If the first right item reports -2, there is no extension.
			int extendRight = pairedColumns == 0 && (compIndex == 4 || compIndex == 3) && match.hasMultipleEntries()
					&& (match.getRightItems().isEmpty() || ((FilterColumn) match.getRightItems().get(0)).findIndex() != -2) && model2.getCellObject(r, c + 1) != null
					? 1 : 0;
			if (dataCol == headerArea.getRightCol() && dataRow >= 0 || extendRight != 0) {
				style.rightSet = true;
				style.rightStyle = 0;
				style.rightWidth = 0.75F;
				style.rightColor = color;
			}
			if (r == totalRng.getBottomRow() && !match.getListEntries().isEmpty()) {
				if (match.showsGrandTotalColumn()) {
					style.topSet = true;
					style.topStyle = 0;
					style.topWidth = 0.75F;
					style.topColor = color;
				}
				style.bottomSet = true;
				style.bottomStyle = 0;
				style.bottomWidth = 0.75F;
				style.bottomColor = color;
			}
			int rowStart = outline.getRowStart();
			int colStart = outline.getColumnStart();
			// The outline's row start is compared with dataRow, which is relative to the offset.
			// Both values must use the same origin.
			if (dataRow == rowStart) {
				style.topSet = true;
				style.topStyle = 0;
				style.topWidth = 0.75F;
				style.topColor = color;
			}
			GroupItem groupItem = null;
			int itemIndex = SheetInteractions.unpackItemIndex(geomKey);
			int fieldIndex = geom.getFieldIndex(geomKey);
			// A group is looked up only for positive field and item indexes. A zero index leaves
			// groupItem null, and the group-name test in the else-if below is then skipped.
			if (fieldIndex > 0 && itemIndex > 0) {
				int groupIndex = match.setType(fieldIndex).getItem(itemIndex).getGroupIndex();
				if (groupIndex > 0) {
					groupItem = match.setType(fieldIndex).getGroupCache().getGroup(groupIndex);
				}
			}
			// The column threshold is colStart shifted left by one of three amounts. It is -1 with
			// one right item and multiple entries, the adjusted size when isPending2 is false and
			// the entry count is not 1, and 0 otherwise. For example, colStart 3 and size 2 give a
			// threshold of column 1.
			if (match.showsGrandTotalRow() && dataCol >= colStart - (!match.isPending2() && match.getListEntries().size() != 1 ? match.getRightItems().size() == 1 && match.hasMultipleEntries() ? -1 : size : 0)
					&& (dataRow > 0 && !match.getListEntries().isEmpty() || match.getListEntries().isEmpty() && dataRow == 1
					|| compIndex == 4 && match.hasMultipleEntries() && model2.getValueAt(r, c + 1) == null)) {
				style.leftSet = true;
				style.leftStyle = 0;
				style.leftWidth = 0.75F;
				style.leftColor = color;
				if (compIndex == 7) {
					style.topSet = true;
					style.topStyle = 0;
					style.topWidth = 0.75F;
					style.topColor = color;
				}
			} else if (groupItem != null && groupItem.getName() != null && headerArea.contains(dataRow, dataCol) && model2.getValueAt(r, c) != null && match.setType(fieldIndex).isGroupBase()
					&& groupItem.getName().toString().contains("\u6570\u636e\u7ec4") && match.getRightItems().size() > 1) {
				style.leftSet = true;
				style.leftStyle = 0;
				style.leftWidth = 0.75F;
				style.leftColor = color;
			}
			if (dataRow == dataArea.getTopRow() && dataCol == 0) {
				style.topSet = true;
				style.topStyle = 0;
				style.topWidth = 0.75F;
				style.topColor = color;
				style.bottomSet = true;
				style.bottomStyle = 0;
				style.bottomWidth = 0.75F;
				style.bottomColor = color;
			}
			// The scan finds the first column in the data area whose hit code has kind 7. Only the
			// existence of such a column matters, not its position.
			if (match.isPending2() && match.isLoaded().size() > 2 && ((FilterColumn) match.isLoaded().get(0)).findIndex() != -2) {
				int valueCol = -1;
				for (int col = dataArea.getLeftCol(); col <= dataArea.getRightCol(); col++) {
					if (SheetInteractions.unpackKind(geom.getHitInfo(evaluator, dataRow, col)) == 7) {
						valueCol = col;
						break;
					}
				}
				if (valueCol != -1) {
					style.topSet = true;
					style.topStyle = 0;
					style.topWidth = 0.75F;
					style.topColor = color;
					style.bottomSet = true;
					style.bottomStyle = 0;
					style.bottomWidth = 0.75F;
					style.bottomColor = color;
				}
			}
			if (match.getRightItems().size() > 1) {
				if (headerArea.getTopRow() < dataRow && dataRow <= headerArea.getBottomRow() && headerArea.getLeftCol() <= dataCol
						&& dataCol <= headerArea.getRightCol() - (match.showsGrandTotalRow() && match.hasMultipleEntries() ? size + 1 : 0)) {
					int valueRow = -1;
					// The scan excludes the header's top and bottom rows. A value row found in
					// either of those rows is therefore never detected.
					for (int row = headerArea.getTopRow() + 1; row < headerArea.getBottomRow(); row++) {
						int kind = SheetInteractions.unpackKind(geom.getHitInfo(evaluator, row, dataCol));
						if (kind == 7 || kind == 9 || kind == 10) {
							valueRow = row;
							break;
						}
					}
					// No value row in this column means every interior header cell gets top and
					// bottom lines.
					if (valueRow == -1) {
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = color;
						style.bottomSet = true;
						style.bottomStyle = 0;
						style.bottomWidth = 0.75F;
						style.bottomColor = color;
					}
					if (dataRow == valueRow) {
						style.rightSet = true;
						style.rightStyle = 0;
						style.rightWidth = 0.75F;
						style.rightColor = color;
						style.leftSet = true;
						style.leftStyle = 0;
						style.leftWidth = 0.75F;
						style.leftColor = color;
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = color;
					}
					// Rows below the value row get only vertical lines, which keeps the value
					// cells visually joined down the column.
					if (valueRow != -1 && dataRow > valueRow) {
						style.rightSet = true;
						style.rightStyle = 0;
						style.rightWidth = 0.75F;
						style.rightColor = color;
						style.leftSet = true;
						style.leftStyle = 0;
						style.leftWidth = 0.75F;
						style.leftColor = color;
					}
					if (valueRow != -1 && dataRow < valueRow) {
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = color;
					}
				}
				// The test is inclusive on all four outline edges. The result is kept as 0 or 1,
				// not as a boolean.
				int inOutline = outline.getTopRow() <= dataRow && dataRow <= outline.getBottomRow() && outline.getLeftCol() <= dataCol && dataCol <= outline.getRightCol() ? 1 : 0;
				if (pairedColumns != 0) {
					// When the first right item reports -2, the period is taken from the second
					// item's item count. Otherwise the period is the list-entry count.
					if (((FilterColumn) match.getRightItems().get(0)).findIndex() == -2) {
						int length = ((FilterColumn) match.getRightItems().get(1)).getItems().length;
						// The modulus is outline left col + length - 1. For example, left col 1
						// and length 3 give a modulus of 3, so columns 0, 3, 6 and so on get a
						// right border. A zero modulus would throw ArithmeticException.
						if (dataRow > 0 && dataCol % (outline.getLeftCol() + length - 1) == 0) {
							style.rightSet = true;
							style.rightStyle = 0;
							style.rightWidth = 0.75F;
							style.rightColor = color;
						}
					} else {
						int entryCount = match.getListEntries().size();
						// The right border closes every group of entryCount columns counted from
						// the outline's left edge. For example, with left col 1 and 3 entries,
						// columns 3, 6, 9 and so on get it. An entry count of 0 would divide by
						// zero, and the pairedColumns guard does not prevent that.
						if (dataRow > 0 && dataCol > 0 && dataCol >= outline.getLeftCol() && (dataCol - outline.getLeftCol() + 1) % entryCount == 0) {
							style.rightSet = true;
							style.rightStyle = 0;
							style.rightWidth = 0.75F;
							style.rightColor = color;
						}
					}
				}
				if (!match.getListEntries().isEmpty() && pairedColumns == 0 && inOutline != 0) {
					style.rightSet = true;
					style.rightStyle = 0;
					style.rightWidth = 0.75F;
					style.rightColor = color;
				}
			}
			return style;
		}
		Object key = null;
		// In restore mode, only the outer frame of the table is drawn, in the same gray.
		if (match.restoreChangedValues()) {
			// In expanded mode with a named style, the cell stays unstyled.
			if (match.isExpanded2() && !"\u65e0".equals(evaluator.getDefinition().isLinkDate().getName())) {
				return style;
			}
			Color fill = new Color(153, 153, 153);
			if (dataRow == 0) {
				style.topSet = true;
				style.topStyle = 0;
				style.topWidth = 0.75F;
				style.topColor = fill;
			}
			if (dataCol == 0) {
				style.leftSet = true;
				style.leftStyle = 0;
				style.leftWidth = 0.75F;
				style.leftColor = fill;
			}
			// In expanded mode, the first row and first column also close on the bottom and right,
			// which outlines the corner cells.
			if (dataRow == dataArea.getBottomRow() || match.isExpanded2() && dataRow == 0) {
				style.bottomSet = true;
				style.bottomStyle = 0;
				style.bottomWidth = 0.75F;
				style.bottomColor = fill;
			}
			if (dataCol == headerArea.getRightCol() || match.isExpanded2() && dataCol == 0) {
				style.rightSet = true;
				style.rightStyle = 0;
				style.rightWidth = 0.75F;
				style.rightColor = fill;
			}
			return style;
		}
		String[] styleNames = {
				"PivotStyleLight15", "PivotStyleLight16",
				"PivotStyleLight17", "PivotStyleLight18",
				"PivotStyleLight19", "PivotStyleLight20", "PivotStyleLight21"
		};
		String[] styleNames3 = {
				"PivotStyleMedium1", "PivotStyleMedium2",
				"PivotStyleMedium3", "PivotStyleMedium4",
				"PivotStyleMedium5", "PivotStyleMedium6",
				"PivotStyleMedium7"
		};
		String[] styleNames4 = {
				"PivotStyleMedium15", "PivotStyleMedium16",
				"PivotStyleMedium17", "PivotStyleMedium18",
				"PivotStyleMedium19", "PivotStyleMedium20",
				"PivotStyleMedium21"
		};
		String[] styleNames5 = {
				"PivotStyleLight1", "PivotStyleLight2",
				"PivotStyleLight3", "PivotStyleLight4",
				"PivotStyleLight5", "PivotStyleLight6", "PivotStyleLight7"
		};
		String styleName = manager.getName();
		Set styleSet = new HashSet<>(Arrays.asList(styleNames5));
		Set styleSet2 = new HashSet<>(Arrays.asList(pivotStyleNames));
		new HashSet<>(Arrays.asList(styleNames));
		Set styleSet4 = new HashSet<>(Arrays.asList(styleNames3));
		Set styleSet5 = new HashSet<>(Arrays.asList(styleNames4));
		
		int[][] hiddens = evaluator.getHiddenMatrix();
		CellStyle2 wholeTable;
		if ((wholeTable = manager.getWholeTable()) != null) {
			mergeStyles(style, wholeTable);
			if (wholeTable.isDefined()) {
				if (dataRow < 0) {
					// For rows above the table, every third column (0, 3, 6 and so on) is treated
					// as a group start. The header and total parts below use the same rule.
					boolean groupStart = dataCol % 3 == 0;
					boolean atTop = true;
					boolean atBottom = true;
					// The loop scans the hidden matrix from the end. The flag atTop stays true
					// only if no entry's second value is below dataRow, and atBottom only if none
					// is above it. An empty matrix leaves both flags true.
					int n = hiddens.length;
					while (n-- > 0) {
						if (atTop && hiddens[n][1] < dataRow) {
							atTop = false;
						}
						if (atBottom && hiddens[n][1] > dataRow) {
							atBottom = false;
						}
					}
					applyInheritedStyle(evaluator, style, wholeTable, atTop, groupStart, atBottom, !groupStart);
				} else {
					// Row 0 always counts as having something visible above it. For other rows, if
					// the top row of the offset range is hidden, the rows between it and r are
					// checked. The flag drops to 0 only when all of them are hidden, and the cell
					// then gets the top edge as if it were row 0.
					int visibleAbove = 1;
					if (dataRow != 0 && model2.isRowHidden(offset.getTopRow())) {
						visibleAbove = 0;
						for (int row = offset.getTopRow() + 1; row < r; row++) {
							if (!model2.isRowHidden(row)) {
								visibleAbove = 1;
								break;
							}
						}
					}
					// For styles in styleSet5, the whole-table edges are skipped inside the
					// column-header band and on total rows. The total-row test depends on
					// isPending2 and on whether left items or list entries exist.
					if (!styleSet5.contains(styleName) || (!evaluator.showsColumnHeaders() || (dataRow < headerArea.getTopRow() || dataRow > headerArea.getBottomRow()) && (match.getRightItems().isEmpty()
							|| !match.isLoaded().isEmpty() || !match.getListEntries().isEmpty() || !match.showsGrandTotalRow() || dataRow > headerArea.getBottomRow() + 1)) && (match.showsGrandTotalRow()
							? match.isPending2() ? dataRow < dataArea.getRowCount() - match.getListEntries().size() + 1
							: match.isLoaded().isEmpty() && match.getListEntries().isEmpty() ? dataRow <= dataArea.getRowCount() : dataRow != dataArea.getRowCount() : dataRow <= dataArea.getRowCount())) {
						applyInheritedStyle(evaluator, style, wholeTable, dataRow == 0 || visibleAbove == 0, dataCol == 0,
								dataRow == (match.isLoaded().isEmpty() ? outline.getBottomRow() : dataArea.getBottomRow()), dataCol == headerArea.getRightCol());
					}
				}
			}
		}
		// Rows above the table take only the header-row or total-row part and return here. None of
		// the body parts below apply to them.
		if (dataRow < 0) {
			int groupStart = dataCol % 3 == 0 ? 1 : 0;
			CellStyle2 headerRow;
			if (groupStart != 0 && (headerRow = manager.getHeaderRow()) != null) {
				mergeStyles(style, headerRow);
				if (headerRow.isDefined()) {
					boolean atTop = true;
					boolean atBottom = true;
					int n = hiddens.length;
					while (n-- > 0) {
						if (atTop && hiddens[n][1] < dataRow) {
							atTop = false;
						}
						if (atBottom && hiddens[n][1] > dataRow) {
							atBottom = false;
						}
					}
					applyInheritedStyle(evaluator, style, headerRow, atTop, true, atBottom, true);
				}
			}
			CellStyle2 totalRow;
			if (groupStart == 0 && (totalRow = manager.getTotalRow()) != null) {
				mergeStyles(style, totalRow);
				if (totalRow.isDefined()) {
					boolean atTop = true;
					boolean atBottom = true;
					int n = hiddens.length;
					while (n-- > 0) {
						if (atTop && hiddens[n][1] < dataRow) {
							atTop = false;
						}
						if (atBottom && hiddens[n][1] > dataRow) {
							atBottom = false;
						}
					}
					applyInheritedStyle(evaluator, style, totalRow, atTop, true, atBottom, true);
					// Both paths return the same style. This inner return only ends the method
					// earlier after the total row is applied.
					return style;
				}
			}
			return style;
		}
		// An empty list together with an empty left or right side counts as having no fields, and
		// stripes are then skipped.
		int hasFields = match.getListEntries().isEmpty() && (match.isLoaded().isEmpty() || match.getRightItems().isEmpty()) ? 0 : 1;
		if (evaluator.isBandedRows() && outline.contains(dataRow, dataCol) && hasFields != 0) {
			int oTable = manager.getFirstCount();
			int stripeSize = oTable + manager.getSecondCount();
			// The stripe position cycles over the first and second counts. For example, counts 1
			// and 2 give stripeSize 3, so columns 0, 1, 2 relative to the left col get positions
			// 0, 1, 2 and column 3 wraps back to 0. Both counts being 0 would throw
			// ArithmeticException.
			int stripePos = (dataCol - outline.getLeftCol()) % stripeSize;
			CellStyle2 firstStripe;
			if (stripePos < oTable && (firstStripe = manager.getFirstRowStripe()) != null) {
				// For styleSet styles, the fill is not merged into the trailing total rows. The
				// last entry count of rows is excluded when isPending2 is set, otherwise one row.
				if (!styleSet.contains(styleName) || dataRow < dataArea.getRowCount() - (match.isPending2() ? match.getListEntries().size() : 1) + 1) {
					mergeStyles(style, firstStripe);
				}
				if (firstStripe.isDefined() && (!styleSet5.contains(styleName) || dataRow < dataArea.getRowCount() - (match.isPending2() ? match.getListEntries().size() : 1) + 1)) {
					applyInheritedStyle(evaluator, style, firstStripe, dataRow == outline.getTopRow(), stripePos == 0, dataRow == outline.getBottomRow(), stripePos == oTable - 1);
				}
			} else {
				CellStyle2 secondStripe;
				if (stripePos >= oTable && (secondStripe = manager.getSecondRowStripe()) != null) {
					mergeStyles(style, secondStripe);
					if (secondStripe.isDefined()) {
						applyInheritedStyle(evaluator, style, secondStripe, dataRow == outline.getTopRow(), stripePos == oTable, dataRow == outline.getBottomRow(), stripePos == stripeSize - 1);
					}
				}
			}
		}
		if (evaluator.isBandedColumns() && dataRow >= outline.getTopRow() && hasFields != 0) {
			int firstCount = manager.getMiddleCount();
			int bandSize = firstCount + manager.getLastCount();
			int offsetInOutline = dataRow - outline.getTopRow();
			// The band position works the same way over rows, relative to the outline's top row.
			// For example, counts 1 and 1 alternate between band 0 and band 1.
			int bandPos = offsetInOutline % bandSize;
			CellStyle2 firstColumn;
			if (bandPos < firstCount && (firstColumn = manager.getFirstColumnStripe()) != null) {
				if (!styleSet.contains(styleName) || dataRow < dataArea.getRowCount() - (match.isPending2() ? match.getListEntries().size() : 1) + 1) {
					mergeStyles(style, firstColumn);
				}
				if (firstColumn.isDefined()) {
					applyInheritedStyle(evaluator, style, firstColumn, offsetInOutline != 0 && bandPos == 0, dataCol == 0,
							bandPos == firstCount - 1 && dataRow != outline.getBottomRow() - (match.showsGrandTotalRow() ? 1 : 0), dataCol == outline.getRightCol());
				}
			} else {
				CellStyle2 secondColumn;
				if (bandPos >= firstCount && (secondColumn = manager.getHeaderRowDivider()) != null) {
					mergeStyles(style, secondColumn);
					if (secondColumn.isDefined()) {
						applyInheritedStyle(evaluator, style, secondColumn, bandPos == firstCount, dataCol == 0, bandPos == bandSize - 1, dataCol == outline.getRightCol());
					}
				}
			}
		}
		CellStyle2 firstHeader;
		if (evaluator.showsRowHeaders() && (firstHeader = manager.getFirstHeaderCell()) != null && dataCol <= dataArea.getRightCol()
				&& (!match.isLoaded().isEmpty() || !match.getRightItems().isEmpty() && match.getListEntries().size() == 1) && (!styleSet2.contains(styleName) || !match.hasSubTotal())) {
			mergeStyles(style, firstHeader);
			if (firstHeader.isDefined()) {
				applyInheritedStyle(evaluator, style, firstHeader, dataRow == 0, true, dataRow == dataArea.getBottomRow(), dataCol == dataArea.getRightCol());
			}
		}
		int size = match.getListEntries().size();
		CellStyle2 topBorder;
		if (evaluator.showsColumnHeaders() && ((!match.showsGrandTotalRow() || !evaluator.db() && match.isPending() == null) && outline.getTopRow() <= dataArea.getTopRow() && dataRow == outline.getTopRow() && dataRow == outline.getBottomRow()
				|| (size == 0 && match.isLoaded().isEmpty() ? dataRow <= headerArea.getBottomRow() : dataRow < outline.getTopRow())
				|| match.isExpanded2() && size == 0 && match.isLoaded().size() == 0 && match.getRightItems().size() != 0 && dataRow == headerArea.getBottomRow() + 1 && match.showsGrandTotalRow()
				|| !match.isExpanded2() && size == 0 && match.getRightItems().size() == 0 && dataRow <= outline.getTopRow()) && (topBorder = manager.getTopBorder()) != null) {
			mergeStyles(style, topBorder);
			if (topBorder.isDefined() && !styleSet5.contains(styleName) && (match.showsGrandTotalRow() || outline.getTopRow() > dataArea.getTopRow() || dataRow != outline.getTopRow() || dataRow != outline.getBottomRow())) {
				int afterHeader = match.isExpanded2() && size == 0 && match.isLoaded().size() == 0 && match.getRightItems().size() != 0 && dataRow == headerArea.getBottomRow() + 1 && match.showsGrandTotalRow()
						? 1 : 0;
				applyInheritedStyle(evaluator, style, topBorder, dataRow == 0, dataCol == 0, dataRow == headerArea.getBottomRow() || afterHeader != 0, dataCol == headerArea.getRightCol());
			}
		}
		CellStyle2 bottomBorder;
		if (dataRow < headerArea.getBottomRow() && dataCol < headerArea.getLeftCol() && (bottomBorder = manager.getBottomBorder()) != null && evaluator.showsRowHeaders() && evaluator.showsColumnHeaders()) {
			mergeStyles(style, bottomBorder);
			if (bottomBorder.isDefined()) {
				applyInheritedStyle(evaluator, style, bottomBorder, dataRow == 0, dataCol == 0, dataRow == headerArea.getBottomRow() - 1, dataCol == headerArea.getLeftCol() - 1);
			}
		}
		if (!match.getListEntries().isEmpty() && !match.getRightItems().isEmpty()) {
			int fieldsBeforeData = 0;
			Vector columnFields = match.getRightItems();
			// The count covers the leading right items before the first one reporting -2. For
			// example, items reporting 0, 1, -2, 3 give a count of 2.
			for (int n = 0; n < columnFields.size() && ((FilterColumn) columnFields.get(n)).findIndex() != -2; n++) {
				fieldsBeforeData++;
			}
			IntList nbrNewRows = new IntList();
			int matched = 0;
			CellStyle2 firstTotal;
			if (fieldsBeforeData >= 1 && dataRow > 0 && (firstTotal = manager.getFirstTotalCell()) != null && match.getVertGrid() != null) {
				// The string-kind tokens in vertGrid[0] mark columns. Their sheet column is the
				// token's index plus the header's left column.
				FormulaToken[] morvergrid = match.getVertGrid()[0];
				int length = morvergrid.length;
				while (length-- > 0) {
					if (morvergrid[length] != null && morvergrid[length].isStringKind()) {
						nbrNewRows.add(length + headerArea.getLeftCol());
					}
				}
				if (nbrNewRows.contains(dataCol)) {
					mergeStyles(style, firstTotal);
					if (firstTotal.isDefined() && (!styleSet5.contains(styleName) || (match.showsGrandTotalRow()
							? match.isPending2() ? dataRow < dataArea.getRowCount() - match.getListEntries().size() + 1
							: match.isLoaded().isEmpty() && match.getListEntries().isEmpty() ? dataRow <= dataArea.getRowCount() : dataRow != dataArea.getRowCount() : dataRow <= dataArea.getRowCount()))) {
						applyInheritedStyle(evaluator, style, firstTotal, dataRow == 1, true, dataRow == outline.getBottomRow(), true);
					}
					matched = 1;
				}
				// The list is reused for the next level, so it has to be emptied here.
				nbrNewRows.clear();
			}
			CellStyle2 lastHeader;
			// Only one of the three column-level parts applies to a cell, which the matched flag
			// enforces in order.
			if (matched == 0 && fieldsBeforeData > 2 && dataRow > 1 && (lastHeader = manager.getLastHeaderCell()) != null) {
				// This level adds every index in vertGrid[1], not just the string-kind ones.
				int length = match.getVertGrid()[1].length;
				while (length-- > 0) {
					nbrNewRows.add(length + headerArea.getLeftCol());
				}
				if (nbrNewRows.contains(dataCol)) {
					mergeStyles(style, lastHeader);
					if (lastHeader.isDefined()) {
						applyInheritedStyle(evaluator, style, lastHeader, dataRow == 2, true, dataRow == outline.getBottomRow(), true);
					}
					matched = 1;
				}
				nbrNewRows.clear();
			}
			CellStyle2 lastTotal;
			if (matched == 0 && fieldsBeforeData > 3 && dataRow > 2 && (lastTotal = manager.getLastTotalCell()) != null) {
				int length = match.getVertGrid()[2].length;
				while (length-- > 0) {
					nbrNewRows.add(length + headerArea.getLeftCol());
				}
				if (nbrNewRows.contains(dataCol)) {
					mergeStyles(style, lastTotal);
					if (lastTotal.isDefined()) {
						applyInheritedStyle(evaluator, style, lastTotal, dataRow == 3, true, dataRow == outline.getBottomRow(), true);
					}
				}
			}
		}
		Vector dv = match.isLoaded();
		CellStyle2 cornerCell;
		if (!dv.isEmpty() && (cornerCell = manager.getCornerCell()) != null) {
			if (((FilterColumn) dv.get(0)).findIndex() != -2 || dataRow <= headerArea.getBottomRow()) {
				FormulaToken[][] ftstore = match.isPending();
				int grouped = 0;
				for (int n = 0; n < dv.size(); n++) {
					if (((FilterColumn) dv.get(n)).isSubGrouped() && n != dv.size() - 1) {
						grouped = 1;
						break;
					}
				}
				if (grouped != 0 && dataRow > headerArea.getBottomRow()) {
					int noSubtotal = 1;
					// gridRow indexes the horizontal grid starting just below the header. For
					// example, a header bottom of 2 and dataRow 5 give gridRow 2.
					int gridRow = dataRow - headerArea.getBottomRow() - 1;
					IntList ilNotSubtotal = new IntList();
					for (int n = 0; n < ftstore.length; n++) {
						if (gridRow < ftstore[n].length && ftstore[n][gridRow] != null) {
							noSubtotal = 0;
							break;
						}
					}
					// ftstore[0] bounds the row range. Rows with no token at any level are the
					// non-subtotal rows.
					if (gridRow < ftstore[0].length && noSubtotal != 0) {
						ilNotSubtotal.add(headerArea.getBottomRow() + dataRow - 1);
					}
					if (!ilNotSubtotal.isEmpty() && dataRow >= ilNotSubtotal.get(0) && dataRow <= ilNotSubtotal.last()) {
						mergeStyles(style, cornerCell);
						if (cornerCell.isDefined()) {
							applyInheritedStyle(evaluator, style, cornerCell, dataRow == ilNotSubtotal.get(0), dataCol == 0, dataRow == ilNotSubtotal.last(), dataCol == outline.getRightCol());
						}
					}
				}
			} else {
				mergeStyles(style, cornerCell);
				if (cornerCell.isDefined()) {
					applyInheritedStyle(evaluator, style, cornerCell, dataRow == headerArea.getBottomRow() + 1, dataCol == 0, dataRow == outline.getBottomRow(), dataCol == outline.getRightCol());
				}
			}
		}
		//style for row fields
		if (!match.getListEntries().isEmpty() && !match.isLoaded().isEmpty()) {
			// With isPending2 set, one left item is taken as the data field and is not counted.
			int rowFieldCount = dv.size();
			if (match.isPending2()) {
				rowFieldCount--;
			}
			IntList ilTotal = new IntList();
			int matched = 0;
			CellStyle2 firstColumnAlt;
			if (rowFieldCount > 1 && (firstColumnAlt = manager.getFirstColumnStripeAlt()) != null && match.isPending() != null) {
				FormulaToken[] morhorgrid = match.isPending()[0];
				int length = morhorgrid.length;
				while (length-- > 0) {
					if (morhorgrid[length] != null && morhorgrid[length].isStringKind()) {
						// Horizontal grid rows map to sheet rows below the header. For example,
						// index 0 with a header bottom of 2 gives row 3.
						ilTotal.add(length + headerArea.getBottomRow() + 1);
					}
				}
				if (ilTotal.contains(dataRow)) {
					mergeStyles(style, firstColumnAlt);
					if (firstColumnAlt.isDefined()) {
						applyInheritedStyle(evaluator, style, firstColumnAlt, true, dataCol == 0, true, dataCol == outline.getRightCol());
					}
					matched = 1;
				}
			}
			CellStyle2 edgeCell;
			if (matched == 0 && rowFieldCount > 2 && (edgeCell = manager.getEdgeCell()) != null && match.isPending() != null) {
				if (match.isPending() == null) {
					return null;
				}
				int shownCount = 0;
				IntList ilShow = new IntList();
				int hiddenSeen = 0;
				// The loop stops at the hidden field whose ordinal equals dataCol, or at the last
				// field. shownCount is the number of visible fields before that point.
				for (int n = 0; n < dv.size(); n++) {
					ilShow.add(n);
					FilterColumn qc = (FilterColumn) dv.get(n);
					if (qc.isShown() && qc.findIndex() != -2) {
						shownCount++;
					} else {
						if (hiddenSeen == dataCol || n == dv.size() - 1) {
							break;
						}
						hiddenSeen++;
						ilShow.clear();
					}
				}
				// This part reads the odd grid levels (1, 3 and so on). The part after it reads
				// the even levels from 2. The last level is never read by either.
				for (int level = 1; level < match.isPending().length - 1; level += 2) {
					FormulaToken[] ftNoShow = match.isPending()[level];
					int length = ftNoShow.length;
					while (length-- > 0) {
						if (ftNoShow[length] != null && ftNoShow[length].isStringKind() && dataCol + shownCount >= level) {
							ilTotal.add(length + headerArea.getBottomRow() + 1);
						}
					}
				}
				if (ilTotal.contains(dataRow)) {
					mergeStyles(style, edgeCell);
					if (edgeCell.isDefined()) {
						applyInheritedStyle(evaluator, style, edgeCell, true, dataCol == 0, true, dataCol == outline.getRightCol());
					}
					matched = 1;
				}
			}
			CellStyle2 secondColumnStripe;
			if (matched == 0 && rowFieldCount > 3 && (secondColumnStripe = manager.getSecondColumnStripe()) != null && match.isPending() != null) {
				int shownCount = 0;
				IntList ilShow = new IntList();
				int hiddenSeen = 0;
				for (int n = 0; n < dv.size(); n++) {
					ilShow.add(n);
					FilterColumn qc = (FilterColumn) dv.get(n);
					if (qc.isShown() && qc.findIndex() != -2) {
						shownCount++;
					} else {
						if (hiddenSeen == dataCol || n == dv.size() - 1) {
							break;
						}
						hiddenSeen++;
						ilShow.clear();
					}
				}
				for (int level = 2; level < match.isPending().length - 1; level += 2) {
					FormulaToken[] ftNoShow = match.isPending()[level];
					int length = ftNoShow.length;
					while (length-- > 0) {
						if (ftNoShow[length] != null && ftNoShow[length].isStringKind() && dataCol + shownCount >= level) {
							ilTotal.add(length + headerArea.getBottomRow() + 1);
						}
					}
				}
				if (ilTotal.contains(dataRow)) {
					mergeStyles(style, secondColumnStripe);
					if (secondColumnStripe.isDefined()) {
						applyInheritedStyle(evaluator, style, secondColumnStripe, true, dataCol == 0, true, dataCol == outline.getRightCol());
					}
				}
			}
			CellStyle2 bandEdge;
			if (matched == 0 && rowFieldCount >= 1 && match.isPending2() && ((FilterColumn) match.isLoaded().get(0)).findIndex() == -2 && match.showsGrandTotalRow()
					&& (bandEdge = manager.getBandEdge()) != null && match.isPending() != null) {
				int gridRow = dataRow - headerArea.getBottomRow() - 1;
				if (gridRow >= 0 && (match.isExpanded2() || match.isLoaded().size() != 0 || !match.hasMultipleEntries() && match.getRightItems().size() != 0)) {
					FormulaToken[][] ftstore = match.isPending();
					// A null grid means every row at or below gridRow 0 counts as a total row.
					int gridRows = ftstore == null ? 0 : ftstore[0].length;
					if (gridRow >= gridRows) {
						mergeStyles(style, bandEdge);
						// gridRow is compared with the total range's bottom row. This mixes a
						// grid-relative index with a range coordinate, so both must use the same
						// origin.
						if (styleName != null && gridRow < totalRng.getBottomRow()) {
							if (styleSet2.contains(styleName)) {
								Color fill = new Color(253, 253, 253);
								// Only the first total row keeps the other borders. Later total
								// rows keep just the light bottom line.
								if (gridRow != gridRows) {
									style.clearBorders();
								}
								style.bottomSet = true;
								style.bottomStyle = 0;
								style.bottomWidth = 0.75F;
								style.bottomColor = fill;
							}
							// The part's own bottom edge is restored in the first column, or
							// everywhere when the data area is a single column.
							if (bandEdge.bottomSet && (dataCol <= 0 || evaluator.getDataArea().getRightCol() == evaluator.getDataArea().getLeftCol())) {
								style.bottomSet = true;
								style.bottomStyle = bandEdge.bottomStyle;
								style.bottomWidth = bandEdge.bottomWidth;
								style.bottomColor = bandEdge.bottomColor;
							}
						}
					}
				}
			}
		}
		if (evaluator.showsColumnHeaders() && !match.getRightItems().isEmpty() && headerArea.contains(dataRow, dataCol) && dataRow != 0 && match.getVertGrid() != null) {
			String[] styleNames2 = {
					"PivotStyleDark15", "PivotStyleDark16",
					"PivotStyleDark17", "PivotStyleDark18",
					"PivotStyleDark19", "PivotStyleDark20", "PivotStyleDark21"
			};
			Set styleSet6 = new HashSet<>(Arrays.asList(styleNames2));
			// dataRow2 counts header rows from 1. The inner index alternates 0 and 1 from there.
			// For example, dataRow 2 gives dataRow2 1 and an index of 0.
			int dataRow2 = dataRow - 1;
			int iColOff = dataCol - headerArea.getLeftCol();
			FormulaToken[][] ft = match.getVertGrid();
			int gridCols = ft == null ? 0 : ft[0].length;
			int iGroupRow = 0;
			for (int row = headerArea.getTopRow(); row <= headerArea.getBottomRow(); row++) {
				int kind = SheetInteractions.unpackKind(geom.getHitInfo(evaluator, row, dataCol));
				// Only header row 1 is tested for a value-kind hit. Finding one switches to the
				// inner-row part.
				if (row == 1 && kind == 7) {
					iGroupRow = 1;
					break;
				}
			}
			if (ft != null) {
				if (ft[0] != null && iColOff < ft[0].length) {
					int iInnerIndex = -1;
					if (compIndex == 3 || compIndex == 4 || compIndex == 7 || compIndex == 5 || compIndex == 6 || compIndex == 18 || compIndex == 13 || compIndex == 8) {
						if (compIndex == 8) {
							// For kind 8, the parity comes from the field's position among the
							// right items. An item that is not found gives index -1, so (-1 - 1) %
							// 2 = 0.
							iInnerIndex = (match.getRightItems().indexOf(match.setType(SheetInteractions.unpackIndex(geomKey))) - 1) % 2;
						} else {
							iInnerIndex = (dataRow2 - 1) % 2;
						}
					}
					CellStyle2 innerRow;
					if ((innerRow = manager.getInnerRowBorder()) != null && (iInnerIndex == 0 && dataRow == 1 || iGroupRow != 0)) {
						mergeStyles(style, innerRow);
						if (innerRow.isDefined()) {
							applyInheritedStyle(evaluator, style, innerRow, true, true, true, true);
						}
					} else {
						CellStyle2 innerColumn;
						if (iInnerIndex == 0 && (innerColumn = manager.getInnerColumnBorder()) != null) {
							mergeStyles(style, innerColumn);
							if (innerColumn.isDefined()) {
								applyInheritedStyle(evaluator, style, innerColumn, compIndex != 8, true, true, true);
							}
						} else {
							CellStyle2 cellByIndex;
							if (iInnerIndex == 1 && (cellByIndex = manager.getCellByIndex()) != null) {
								mergeStyles(style, cellByIndex);
								if (cellByIndex.isDefined()) {
									applyInheritedStyle(evaluator, style, cellByIndex, compIndex != 8, true, true, true);
								}
							}
						}
					}
				}
				// dark styles: border past the column grid when the data field comes first
				CellStyle2 innerRow;
				if (styleName != null && styleSet6.contains(styleName) && ft != null && ((FilterColumn) match.getRightItems().get(0)).findIndex() == -2
						&& iColOff >= gridCols && (innerRow = manager.getInnerRowBorder()) != null) {
					applyInheritedStyle(evaluator, style, innerRow, true, true, true, true);
				}
			}
		}
		if (evaluator.showsRowHeaders() && match.isLoaded().size() > 1 && dataRow > headerArea.getBottomRow() && manager.getSummaryRow() && match.isPending() != null) {
			int fieldCount = dv.size();
			int dataFieldPos = -1;
			if (match.isPending2()) {
				for (int n = 0; n < fieldCount; n++) {
					if (((FilterColumn) dv.get(n)).findIndex() == -2) {
						dataFieldPos = n;
						break;
					}
				}
			}
			int gridRow = dataRow - headerArea.getBottomRow() - 1;
			FormulaToken[][] ft = match.isPending();
			if (gridRow < ft[0].length) {
				if (dataCol >= dataArea.getRightCol()) {
					FormulaToken token = null;
					int row = ft.length;
					// The search runs from the deepest level upward, so the innermost token for
					// this row wins.
					while (row-- > 0) {
						if (ft[row][gridRow] != null) {
							token = ft[row][gridRow];
							break;
						}
					}
					if (token != null && (token.isLiteral() || token.isVariable())) {
						FilterColumn owner = match.setType(token.getOwner());
						int index = match.isLoaded().indexOf(owner);
						// A null owner or the last left item gets no band, because nothing is
						// nested under it.
						if (owner != null && owner != match.isLoaded().lastElement() && !owner.isHidden()) {
							int order = index + 1;
							CellStyle2 bandEdge;
							if (index == 0 && (bandEdge = manager.getBandEdge()) != null) {
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined()) {
									applyInheritedStyle(evaluator, style, bandEdge, true, false, true, dataCol == outline.getRightCol());
								}
							} else {
								CellStyle2 leftBorder;
								if (order % 2 == 0 && (leftBorder = manager.getLeftBorder()) != null) {
									mergeStyles(style, leftBorder);
									if (leftBorder.isDefined()) {
										applyInheritedStyle(evaluator, style, leftBorder, true, false, true, dataCol == outline.getRightCol());
									}
								} else {
									CellStyle2 rightBorder;
									if (order % 2 == 1 && (rightBorder = manager.getRightBorder()) != null) {
										mergeStyles(style, rightBorder);
										if (rightBorder.isDefined()) {
											applyInheritedStyle(evaluator, style, rightBorder, true, false, true, dataCol == outline.getRightCol());
										}
									}
								}
							}
						}
					} else if (dataFieldPos != -1 && token != null && token.isFunction() && !match.isStable() && dataFieldPos != fieldCount) {
						IntList ilOrg = new IntList();
						int pos = 0;
						int hiddenSeen = 0;
						// This while(true) runs once in effect. It is a labelled block: it skips
						// shown fields, stops at the hidden field whose ordinal is dataCol, and
						// every exit is a break.
						while (true) {
							if (pos < dv.size() - 1) {
								ilOrg.add(pos);
								FilterColumn qc = (FilterColumn) dv.get(pos);
								if (qc.isShown() && (!qc.isSorted() || match.isOrderIgnored())) {
									pos++;
									continue;
								}
								if (hiddenSeen != dataCol) {
									hiddenSeen++;
									ilOrg.clear();
									pos++;
									continue;
								}
							}
							// Band parity follows the data field's position. Position 0 uses the
							// band edge, even orders use the left border and odd orders the right
							// border.
							int order = dataFieldPos + 1;
							CellStyle2 bandEdge;
							if (dataFieldPos == 0 && (bandEdge = manager.getBandEdge()) != null) {
								if (!match.isReady() || !((FilterColumn) dv.get(0)).isSorted()) {
									mergeStyles(style, bandEdge);
								}
								if (bandEdge.isDefined() && evaluator.getDataArea().getRightCol() == evaluator.getDataArea().getLeftCol()) {
									applyInheritedStyle(evaluator, style, bandEdge, true, false, true, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 leftBorder;
							if (order % 2 == 0 && dataFieldPos != ft.length - 1 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, leftBorder, true, false, true, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 rightBorder;
							if (order % 2 == 1 && dataFieldPos != ft.length - 1 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, rightBorder, true, false, true, dataCol == outline.getRightCol());
								}
							}
							break;
						}
					}
				} else {
					IntList ilOrg = new IntList();
					int pos = 0;
					int hiddenSeen = 0;
					while (true) {
						if (pos < dv.size()) {
							ilOrg.add(pos);
							FilterColumn qc = (FilterColumn) dv.get(pos);
							if (qc.isShown() && (!qc.isSorted() || match.isOrderIgnored())) {
								pos++;
								continue;
							}
							if (hiddenSeen != dataCol) {
								hiddenSeen++;
								ilOrg.clear();
								pos++;
								continue;
							}
						}
						FormulaToken token = null;
						int level = 0;
						for (int n = 0; n < ilOrg.size(); n++) {
							level = ilOrg.get(n);
							// The first non-null token among the collected levels decides the
							// owner. level is left at that index for the checks below.
							token = ft[level][gridRow];
							if (token != null) {
								break;
							}
						}
						if (token != null && (token.isLiteral() || token.isVariable()) && level != dv.size()) {
							FilterColumn owner = match.setType(token.getOwner());
							int iOrder = (level + 1) % 2;
							int shownBeforeData = 0;
							for (int n = 0; n < dv.size(); n++) {
								if (((FilterColumn) dv.get(n)).isShown()) {
									if (n >= dataFieldPos) {
										break;
									}
									shownBeforeData++;
								}
							}
							CellStyle2 bandEdge;
							if (level == 0 && (bandEdge = manager.getBandEdge()) != null) {
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined() && (!styleSet4.contains(styleName) || dv.size() > 2)) {
									boolean closeBottom = ((FilterColumn) dv.get(level)).isGrouped()
											|| ((FilterColumn) dv.get(level)).isEnabled();
									// The bottom is closed when the next row's kind is 3, 7 or 13.
									// For kind-4 pairs in the data-field column it is also closed.
									int kind = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (!closeBottom && (kind == 3 || kind == 7 || kind == 13)) {
										closeBottom = true;
									} else if (!closeBottom && dataFieldPos != -1) {
										int kindBelow = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataFieldPos - shownBeforeData));
										int kindHere = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow, dataFieldPos - shownBeforeData));
										if (kindBelow == 4 && kindHere == 4) {
											closeBottom = true;
										}
									}
									applyInheritedStyle(evaluator, style, bandEdge, true, true, closeBottom, owner.isHidden());
								}
								break;
							}
							CellStyle2 leftBorder;
							if (iOrder == 0 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, leftBorder, true, true, !owner.isHidden() || level == dv.size() - 2 && dv.size() > 2,
											owner.isHidden());
								}
								break;
							}
							CellStyle2 rightBorder;
							if (iOrder == 1 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, rightBorder, true, true, !owner.isHidden(), owner.isHidden());
								}
							}
							break;
						}
						if (dataFieldPos != -1 && token != null && token.isFunction() && dataFieldPos != fieldCount) {
							int order = dataFieldPos + 1;
							CellStyle2 bandEdge;
							if (dataFieldPos == 0 && (bandEdge = manager.getBandEdge()) != null) {
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined()) {
									boolean detailHidden = match.isDetailHidden();
									int kind = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (!detailHidden && kind == 4) {
										int marker = 1;
									}
									applyInheritedStyle(evaluator, style, bandEdge, true, false, match.isDetailHidden(), dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 leftBorder;
							if (order % 2 == 0 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									boolean closeBottom = match.isDetailHidden();
									int kind = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (!closeBottom && kind != 6) {
										closeBottom = true;
									}
									applyInheritedStyle(evaluator, style, leftBorder, true, false, closeBottom, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 rightBorder;
							if (order % 2 == 1 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									boolean detailHidden = match.isDetailHidden();
									int kind = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (!detailHidden && kind != 6) {
										int marker = 1;
									}
									applyInheritedStyle(evaluator, style, rightBorder, true, false, true, dataCol == outline.getRightCol());
								}
							}
							break;
						}
						// Only kind 18 falls through to the outer-level search when a token was
						// already found.
						if (token != null && compIndex != 18) {
							break;
						}
						int upper = level;
						// This looks for an enclosing token at a shallower level, starting just
						// above level.
						while (upper-- > 0) {
							if (ft[upper][gridRow] != null) {
								token = ft[upper][gridRow];
								break;
							}
						}
						if (token != null && (token.isLiteral() || token.isVariable())) {
							FilterColumn owner = match.setType(token.getOwner());
							if (!token.isLiteral() && !token.isVariable() || owner == dv.lastElement() || owner.isHidden()) {
								break;
							}
							int iOrder = dv.indexOf(owner) % 2;
							CellStyle2 bandEdge;
							if (dv.indexOf(owner) == 0 && (bandEdge = manager.getBandEdge()) != null) {
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined()) {
									applyInheritedStyle(evaluator, style, bandEdge, true, false, true, false);
								}
								break;
							}
							CellStyle2 leftBorder;
							if (iOrder == 1 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, leftBorder, true, false, true, false);
								}
								break;
							}
							CellStyle2 rightBorder;
							if (iOrder == 0 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, rightBorder, true, false, true, false);
								}
							}
							break;
						}
						if (dataFieldPos != -1 && token != null && token.isFunction() && dataFieldPos != fieldCount) {
							int order = dataFieldPos + 1;
							CellStyle2 bandEdge;
							if (dataFieldPos == 0 && (bandEdge = manager.getBandEdge()) != null) {
								if (match.isReady() && ((FilterColumn) dv.get(0)).isSorted()) {
									break;
								}
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined()) {
									applyInheritedStyle(evaluator, style, bandEdge, true, false, true, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 leftBorder;
							if (order % 2 == 0 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, leftBorder, true, false, true, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 rightBorder;
							if (order % 2 == 1 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, rightBorder, true, false, true, dataCol == outline.getRightCol());
								}
							}
							break;
						}
						if (!((FilterColumn) dv.get(level)).isHidden()
								&& (!((FilterColumn) dv.get(level)).isSorted() || match.isDetailHidden())) {
							break;
						}
						// reach marks how far down the band continues. If it stays at 0 or below,
						// no band is drawn unless this is level 0 with no token. A value of
						// gridRow + 1 closes the bottom edge.
						int reach = 0;
						if (compIndex == 5 || compIndex == 6 || compIndex == 18 || compIndex == 12) {
							reach = gridRow + 2;
							int shownBefore = 0;
							int fieldPos = 0;
							while (true) {
								if (fieldPos < dv.size()) {
									if (!((FilterColumn) dv.get(fieldPos)).isShown()) {
										fieldPos++;
										continue;
									}
									if (fieldPos < dataFieldPos) {
										shownBefore++;
										fieldPos++;
										continue;
									}
								}
								if (dataCol <= dataFieldPos - shownBefore) {
									int kindBelow = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataFieldPos - shownBefore));
									int kindHere = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow, dataFieldPos - shownBefore));
									if (kindBelow != 8 && kindBelow != 13 && (kindBelow != 4 || kindHere != 4 && kindHere != 6 && kindHere != 0)) {
										break;
									}
									reach = gridRow + 1;
									break;
								}
								if (dataCol > dataFieldPos - shownBefore) {
									int kindBelow = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (kindBelow == 7 || dataFieldPos == -1 && kindBelow == 3) {
										reach = gridRow + 1;
									}
									if (compIndex == 12) {
										int kindAbove = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow - 1, dataCol));
										if (kindAbove != 7 && kindAbove != 8) {
											break;
										}
										// Both level and reach are set to -1 so that the check
										// below exits.
										level = -1;
										reach = -1;
									}
								}
								break;
							}
						}
						if (reach <= 0 && (level != 0 || token != null)) {
							break;
						}
						int iOrder = level % 2;
						CellStyle2 bandEdge;
						if (level == 0 && (bandEdge = manager.getBandEdge()) != null) {
							mergeStyles(style, bandEdge);
							if (bandEdge.isDefined()) {
								applyInheritedStyle(evaluator, style, bandEdge, false, true, 1 == reach - gridRow, true);
							}
							break;
						}
						CellStyle2 leftBorder;
						if (iOrder == 1 && (leftBorder = manager.getLeftBorder()) != null) {
							mergeStyles(style, leftBorder);
							if (leftBorder.isDefined()) {
								applyInheritedStyle(evaluator, style, leftBorder, false, true, 1 == reach - gridRow, true);
							}
							break;
						}
						CellStyle2 rightBorder;
						if (iOrder == 0 && (rightBorder = manager.getRightBorder()) != null) {
							mergeStyles(style, rightBorder);
							if (rightBorder.isDefined()) {
								applyInheritedStyle(evaluator, style, rightBorder, false, true, 1 == reach - gridRow, true);
							}
						}
						break;
					}
				}
			}
		}
		CellStyle2 checkedCells;
		// The trailing null check repeats the assignment test and has no effect.
		if (match.showsGrandTotalColumn() && (checkedCells = manager.getCheckedCells()) != null && (match.getRightItems().size() > 0 && dataRow > 0 || match.getListEntries().size() > 0) && checkedCells != null) {
			int gridCol = dataCol - headerArea.getLeftCol();
			if (gridCol >= 0) {
				FormulaToken[][] ftstore = match.getVertGrid();
				int gridCols = ftstore == null ? 0 : ftstore[0].length;
				// Columns past the vertical grid width are the grand-total columns. The first of
				// them gets the left edge.
				if (gridCol >= gridCols) {
					mergeStyles(style, checkedCells);
					if (checkedCells.isDefined()) {
						applyInheritedStyle(evaluator, style, checkedCells, match.getRightItems().isEmpty() ? dataRow == 0 : dataRow == 1, gridCol == gridCols,
								dataRow == dataArea.getBottomRow(), dataCol == headerArea.getRightCol());
					}
				}
			}
		}
		CellStyle2 gridTotal;
		if (match.showsGrandTotalRow() && (!match.isLoaded().isEmpty() || !match.getListEntries().isEmpty()) && (gridTotal = manager.getGridTotal()) != null) {
			int gridRow = dataRow - headerArea.getBottomRow() - 1;
			if (gridRow >= 0 && (match.isExpanded2() || match.isLoaded().size() != 0 || !match.hasMultipleEntries() && match.getRightItems().size() != 0)) {
				FormulaToken[][] ftstore = match.isPending();
				int gridRows = ftstore == null ? 0 : ftstore[0].length;
				// Rows past the horizontal grid height are the grand-total rows. The first of
				// them, at gridRow == gridRows, gets the top edge.
				if (gridRow >= gridRows) {
					mergeStyles(style, gridTotal);
					if (gridTotal.isDefined() && !styleSet5.contains(styleName)) {
						applyInheritedStyle(evaluator, style, gridTotal, gridRow == gridRows, dataCol == 0, dataRow == dataArea.getBottomRow(), dataCol == outline.getRightCol());
					}
				}
			}
		}
		int foundValue = 0;
		CellStyle2 tableStyle;
		if ((tableStyle = manager.getWholeTable()) != null && match.getRightItems().size() > 1 && styleName != null && headerArea.getTopRow() < dataRow && dataRow <= headerArea.getBottomRow()
				&& headerArea.getLeftCol() <= dataCol && dataCol <= headerArea.getRightCol()) {
			if (styleSet4.contains(styleName) && (compIndex != 9 || ((FilterColumn) match.getRightItems().get(0)).findIndex() == -2)) {
				CellStyle2 attr = model2.getStylePool().lookupStyle(model2.getCellRef(r, c), true);
				// The header-band adjustments are skipped when row 1's stored style has the same
				// id as the computed style. In that case the computed style is cleared instead.
				if (dataRow != 1 || attr == null || attr.styleId != style.styleId) {
					for (int row = headerArea.getTopRow(); row <= headerArea.getBottomRow(); row++) {
						int kind = SheetInteractions.unpackKind(geom.getHitInfo(evaluator, row, dataCol));
						if (row == 1 && kind == 7) {
							foundValue = 1;
							break;
						}
						if (((FilterColumn) match.getRightItems().get(0)).findIndex() == -2 && kind == 9) {
							style.reset();
							foundValue = 1;
							break;
						}
					}
					if (foundValue != 0 || dataRow == 2) {
						Color fill = new Color(253, 253, 253);
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = fill;
					}
				} else {
					style.reset();
				}
				// The flag is reset so that the value-row search below starts fresh.
				foundValue = 0;
			}
			if (style.topSet && styleSet2.contains(styleName) && match.isShowDate()) {
				style.clearBorders();
			}
			int valueRow = -1;
			for (int row = headerArea.getTopRow(); row <= headerArea.getBottomRow(); row++) {
				if (SheetInteractions.unpackKind(geom.getHitInfo(evaluator, row, dataCol)) == 7) {
					valueRow = row;
					foundValue = 1;
					break;
				}
			}
			// On odd header rows above the value row, the bottom line is drawn with the table's
			// horizontal rule, and the style is returned at once. The first style in
			// pivotStyleNames uses a fixed gray instead.
			if (dataRow != headerArea.getBottomRow() && (valueRow != -1 && dataRow < valueRow || foundValue == 0) && styleSet2.contains(styleName) && match.isShowDate() && compIndex != 9 && !style.isSingleCell()
					&& tableStyle.horizontalSet && dataRow % 2 != 0) {
				style.bottomSet = true;
				style.bottomColor = tableStyle.horizontalColor;
				style.bottomStyle = tableStyle.horizontalStyle;
				style.bottomWidth = tableStyle.horizontalWidth;
				Color tempColor = new Color(166, 166, 166);
				if (styleName.equals(pivotStyleNames[0])) {
					style.bottomSet = true;
					style.bottomStyle = 0;
					style.bottomWidth = 0.75F;
					style.bottomColor = tempColor;
				}
				return style;
			}
			if (styleSet2.contains(styleName) && !match.isShowDate() && model2.isLayoutFixed()) {
				style.bottomSet = true;
				style.bottomColor = tableStyle.horizontalColor;
				style.bottomStyle = tableStyle.horizontalStyle;
				style.bottomWidth = tableStyle.horizontalWidth;
			}
			return style;
		}
		return style;
	}

    /**
     * Does nothing when either style is null; borders are merged before fills.
     */
    private static void mergeStyles(CellStyle2 base, CellStyle2 additions)
    {
        if (base == null || additions == null)
        {
            return;
        }
        base.applyBorders(additions);
        base.mergeFills(additions);
    }

    /**
     * The flags cross over: the source top edge is copied only when bottomSet is true, and the
     * source bottom only when topSet is true. Left and right map straight. Copies run first, so
     * the pivot-style and fallback blocks below can only fill edges whose flag is false.
     */
    private static void applyInheritedStyle(FormulaEvaluator evaluator, CellStyle2 result, CellStyle2 source, boolean bottomSet,
            boolean topSet, boolean leftSet, boolean rightSet)
    {
        boolean applySimpleTop = source.topSet && bottomSet;
        if (applySimpleTop)
        {
            result.topSet = true;
            result.topValueA = source.topValueA;
            result.topValueB = source.topValueB;
            result.topValueC = source.topValueC;
        }
        boolean applySimpleBottom = source.bottomSet && topSet;
        if (applySimpleBottom)
        {
            result.bottomSet = true;
            result.bottomValueA = source.bottomValueA;
            result.bottomValueB = source.bottomValueB;
            result.bottomValueC = source.bottomValueC;
        }
        boolean applySimpleRight = source.rightSet && rightSet;
        if (applySimpleRight)
        {
            result.rightSet = true;
            result.rightValueA = source.rightValueA;
            result.rightValueB = source.rightValueB;
            result.rightValueC = source.rightValueC;
        }
        boolean applySimpleLeft = source.leftSet && leftSet;
        if (applySimpleLeft)
        {
            result.leftSet = true;
            result.leftValueA = source.leftValueA;
            result.leftValueB = source.leftValueB;
            result.leftValueC = source.leftValueC;
        }
        // The name sets are rebuilt on every call. Results also depend on the static currentRow
        // and cellFlag, which must hold the target cell before this runs.
        if (source.pivotStyleEnabled)
        {
            CellRangeResolver resolver = evaluator.getDefinition();
            Set<String> styleSet = new HashSet<>(Arrays.asList(pivotStyleNames));
            String[] totalStyleNames = { "PivotStyleDark1", "PivotStyleDark2", "PivotStyleDark3", "PivotStyleDark4",
                "PivotStyleDark5", "PivotStyleDark6", "PivotStyleDark7" };
            String[] pivotMedium = { "PivotStyleMedium1", "PivotStyleMedium2", "PivotStyleMedium3", "PivotStyleMedium4",
                "PivotStyleMedium5", "PivotStyleMedium6", "PivotStyleMedium7" };
            Set<String> totalMedium = new HashSet<>(Arrays.asList(pivotMedium));
            Set<String> totalDark = new HashSet<>(Arrays.asList(totalStyleNames));
            boolean filterPresent = (evaluator.getFilterBounds() != null)
                    && evaluator.getFilterBounds().contains(currentRow, cellFlag);
            Vector<FilterColumn> presentFilters = resolver.isLoaded();
            // top border from the pivot style
            if (!bottomSet && (!totalDark.contains(resolver.isLinkDate().getName()) || !filterPresent)
                    && (!totalMedium.contains(resolver.isLinkDate().getName()) || presentFilters.isEmpty()
                            || !((FilterColumn) presentFilters.get(0)).isActive()
                            || evaluator.getDefinition().getColumnIndex() != cellFlag || !resolver.getShowTotals()))
            {
                // This can only happen when bottomSet is false, so it never overwrites a top edge
                // copied above.
                result.topSet = true;
                result.topValueA = source.pivotValueA;
                result.topValueB = source.pivotValueB;
                result.topValueC = source.pivotValueC;
            }
            boolean darkWithFilter = totalDark.contains(resolver.isLinkDate().getName()) && filterPresent;
            // left border from the pivot style
            if (!leftSet && !darkWithFilter && !styleSet.contains(resolver.isLinkDate().getName()) && !filterPresent
                    && (!totalMedium.contains(resolver.isLinkDate().getName())
                            || evaluator.getSheetModel().getCellObject(currentRow + 1, cellFlag) != null
                            || !resolver.getShowTotals()))
            {
                result.leftSet = true;
                result.leftValueA = source.pivotValueA;
                result.leftValueB = source.pivotValueB;
                result.leftValueC = source.pivotValueC;
            }
        }
        // Fallback fills the bottom when topSet is false and the right when rightSet is false.
        // These are exactly the cases where the matching copy above was skipped.
        if (source.fallbackEnabled)
        {
            if (!(topSet))
            {
                result.bottomSet = true;
                result.bottomValueA = source.fallbackValueA;
                result.bottomValueB = source.fallbackValueB;
                result.bottomValueC = source.fallbackValueC;
            }
            if (!rightSet)
            {
                result.rightSet = true;
                result.rightValueA = source.fallbackValueA;
                result.rightValueB = source.fallbackValueB;
                result.rightValueC = source.rightValueC;
            }
        }
    }
}
