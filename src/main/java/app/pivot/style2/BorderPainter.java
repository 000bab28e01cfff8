package app.pivot.style2;

import app.datasource.dialog2.BrowserException;
import app.datasource.dialog2.ImportSource;
import app.filter.rule.CellAnchor;
import app.filter.rule.DataItem;
import app.filter.rule.PivotTable;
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

public class BorderPainter
{
  private static int currentIndex;
  private static int currentCount;
  private static final char IDEOGRAPHIC_SPACE = '　';
  private static final char SPACE = 32;
  private static int MIN_INDEX = 1;

  private static int MAX_BYTE = 255;
  private static int BYTE_RANGE = MAX_BYTE + 1;

  private static StyleManager cache;
  private static String[] pivotStyleNames = {"PivotStyleLight8", "PivotStyleLight9", "PivotStyleLight10", "PivotStyleLight11",
      "PivotStyleLight12", "PivotStyleLight13", "PivotStyleLight14"};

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
    TableStyleManager fm = (TableStyleManager) sheet.getBook().getManager(10);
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
            if(sheet.getCell(m,n) != null)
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
          if (range.containsRange(beginRow,beginCol,endRow,endCol))
            noContent = false;
        }
      }
      for (int n = beginCol; n <= endCol; n++)
      {
        // Data counts as present once any first-row cell is empty or any second-row cell is
        // filled, or once a filter range contains the whole area.
        if (sheet.getCell(beginRow, n) == null || sheet.getCell(beginRow + 1, n) != null)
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
        if (sheet.getCell(beginRow, i) != null)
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
          if (sheet.getCell(i, n) != null)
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
            if (sheet.getCell(i, n) != null)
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
      if (sheet.getCell(beginRow, i) != null || theCellRange != null && theCellRange.intersects(beginRow, i, beginRow, i))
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
        if (sheet.getCell(beginRow, i) != null)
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
        if (sheet.getCell(beginRow, beginCol) != null &&
            sheet.getCell(beginRow, endCol) != null && sheet.getCell(beginRow, i) == null)
        {
          hasMergedField = true;
        }
        if (sheet.getCell(beginRow + 1, i) != null)
        {
          totalCouldMerge++;
        }
        if (sheet.getStyleIndex(beginRow + 1, i) > 0)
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
        if (sheet.getCell(beginRow - 1, i) == null || (sheet.getRangeAt(beginRow - 1, beginCol) != null) || sheet.getStyleIndex(beginRow - 1, i) < 0
            || sheet.getStyleIndex(beginRow, i) == sheet.getStyleIndex(beginRow - 1, i))
        {
          exists = false;
          break;
        }
        if (sheet.getCell(beginRow - 1, i) != null)
        {
          if (hasMergedField == false && sheet.getStyleIndex(beginRow - 1, i) == sheet.getStyleIndex(beginRow, i))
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
      Vector sls = sheet.getSelections();
      //多个选择是,给出错误提示 
      if (sls.size() > 1)
      {
    	MessageBox.showMessage("w10928");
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
			MessageBox.showMessage("w10928");
	  	    return null;
		}
		else if(e.getMessage().equals("w10927"))
		{
			MessageBox.showMessage("w10927");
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
      if (sheet.getCell(row1, i) == null)
      {
        MessageBox.showMessage("w10929");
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
      int sheetID = sheet.getSheetId();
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
    	return ErrorValue.getError(8);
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
      return ErrorValue.getError(8);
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
      return ErrorValue.getError(8);
    }
    // With a single number the sample forms (7 and 9) would divide by zero, so they return the
    // error value; the population forms (8 and 10) go on and yield 0.
    if (ncount == 1)
    {
      if (type == 7)
      {
        return ErrorValue.getError(8);
      }
      else if (type == 9)
      {
        return ErrorValue.getError(8);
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
  public static PivotTable createPivotTable(SheetModel2 sheet,CellAddress range)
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
    PivotTable pivotTable = new PivotTable(sheet.getBook().getDocumentId(),data);

   

    applyFieldNames(sheet,r1, r2, c1, c2, pivotTable);
    assignTableName(sheet,pivotTable);
    return pivotTable;
  }

  public static PivotTable createPivotTableFromCache(SheetModel2 sheet,AutoFilter fm)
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
    PivotTable pivotTable = new PivotTable(sheet.getBook().getDocumentId(),data);
    applyFieldNames(sheet,r1, r2, c1, c2, pivotTable);
    assignTableName(sheet,pivotTable);
    return pivotTable;
  }

  // 各列数据格式一致时,把该格式设给对应字段
  public static void applyFieldNames(SheetModel2 sheet, int r1, int r2, int c1, int c2, PivotTable pivotTable)
  {
    SheetFlags fp = sheet.getBook().getFormatTable();

    for(int i = c1; i <= c2; i++)
    {
      int f = -1;
      String fName = null;
      for(int j = r1+1; j <= r2; j++)
      {
        if(sheet.getCell(j,i) != null)
        {
          int flIndex = sheet.getFormatIndex(j,i);
          if(flIndex == -1)
          {
            f = -1;
            break;
          }
          CellStyle2 fl = fp.getFormat(flIndex);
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
  public static void assignTableName(SheetModel2 sheet,PivotTable pivotTable)
  {
  	PivotStyleManager cache = (PivotStyleManager) sheet.getBook().getManager(14);
    PivotView[] tables = cache != null ? cache.getPivotTables(sheet) : null;
    // When the sheet has no pivot tables, the default number is used without any check.
    if (tables != null && tables.length != 0)
    {
      int tableNameIndex = FormulaEvaluator.defaultTableNumber;
      String checkName = "\u6570\u636e\u900f\u89c6\u8868" + tableNameIndex;
      int count = tables.length;
      for(int i=0; i<count; i++)
      {
        String tblName = ((FormulaEvaluator)tables[i]).getPivotTable().getName();
        if(tblName != null && tblName.equals(checkName))
        {
          tableNameIndex++;
          checkName = "\u6570\u636e\u900f\u89c6\u8868" + tableNameIndex;
          // 名称已被占用,从第一个表重新检查
          i=-1;
        }
      }
      pivotTable.setName(checkName);
    }
    else
    {
      pivotTable.setName("\u6570\u636e\u900f\u89c6\u8868" + FormulaEvaluator.defaultTableNumber);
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

  public static PivotTable createPivotTableFromDocument(ImportSource docSrc, SpreadsheetView book)
  {
    IntList types = new IntList();
    CellAnchor data=null;
	try
	{
		data = new CellAnchor(docSrc,book,types);
	} catch (BrowserException e) {
		MessageBox.showMessage("w11037");
		return null;
	}catch(SQLException sqle)
	{
		MessageBox.showMessage("w11037");
		return null;
	}
     
    PivotTable tbl = new PivotTable(book.getDocumentId(),data);
    DataItem[] items = tbl.getFields();
    int i = items.length;
    while(i-- >0)
    {
    	// types holds one SQL type per field in field order; timestamp and date columns get a
    	// date-time format.
    	int type = types.get(i);
    	if(type == Types.TIMESTAMP || type == Types.DATE)
    		items[i].setNumberFormat(5,"yyyy-m-d h:mm");
    }
    return tbl;
  }

  /**用当前选择区域创建新的数据透视表
   * @param sheet 当前表单
   * @return 新建的数据透视表
   */
  public static PivotTable createPivotTableFromSelection(SheetModel2 sheet)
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
      PivotStyleManager pivotCache = (PivotStyleManager) sheet.getBook().getManager(14);
      PivotView[] tables = pivotCache != null ? pivotCache.getPivotTables(sheet) : null;
      if (tables != null)
      {
        int l = tables.length;
        while (l-- > 0)
        {
        	CellAnchor accessor = ((FormulaEvaluator)tables[l]).getDataSource();
          CellAddress addr = accessor.getAddress();
          // 重新关联源数据所在的自动筛选区域
          TableStyleManager cm = (TableStyleManager) book.getManager(10);
          if(cm != null)
          {
            // Uses the end sheet when the start sheet is -1. Addresses with no sheet at all skip
            // the filter re-link.
            int fmIndex = addr.getStartSheet() == -1 ? addr.getEndSheet() : addr.getStartSheet();
            if(fmIndex != -1)
            {
              Collection filters = cm.getCellsOf(book.getSheet(fmIndex));
              if(filters != null && filters.size() > 0)
              {
                for(Iterator it=filters.iterator();it.hasNext();)
                {
                  AutoFilter tempFilter = (AutoFilter)it.next();
                  // Any filter range that contains the source address is linked. When several
                  // match, the last one iterated wins.
                  if(tempFilter.getRange().containsAddress(addr))
                    accessor.setAutoFilter(tempFilter);
                }
              }
            }
              
          }
          // Only tables marked to refresh on open are rebuilt, and nothing here runs while the
          // book is still loading.
          if (tables[l] != null && ((FormulaEvaluator)tables[l]).getPivotTable().isRefreshOnOpen())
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

    SpreadsheetView book = view.getSheet().getBook();
    TableStyleManager cm = (TableStyleManager)book.getManager(10);
    Object fm = null;
    if(cm != null)//找到数据区
        fm = cm.findCellByName(name);
    if(fm != null)
      return true;


    PrintNames pivotNamess = PrintNames.getInstance(book);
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
  public static int[][] computeFieldMatrix(PivotTable view,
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

}
