/*
 * Finds the cells that meet a locate-by-condition choice and makes them the sheet's selection. A
 * caller maps the dialog's choice with remapSelectionKind and then calls applySelection.
 * applySelection either selects all drawing objects, or runs one collector through collectByKind
 * and hands the resulting CellRange list to applyToRanges. Collectors scan each selected range
 * when the selection is more than one cell or merged area, and otherwise the whole used sheet.
 * They append to the shared result vector through RangeLists.addRange. Precedent and dependent
 * searches share visited state: visitedRanges, and the sorted key array visitedKeys, whose keys
 * are row << 32 | col.
 */
package app.search;

import app.chart.data.ChartObject;
import app.hyperlink.dialog.WrappedObject;
import doc.edit.EditController;
import app.props.ErrorValue;
import app.layout.RangeExpander;
import app.bitset.RangeIterator;
import formula.eval.CellDrawing;
import sheet.formula.text.CellRef;
import app.sheet.edit2.CellRefs;
import app.sheet.edit2.RangeFinder;
import app.sheet.edit2.RefCache;
import app.sheet.range.CellLookup;
import app.sheet.range.RectRegion;
import app.sheet.select.RangeMerger;
import app.chart.interaction.CommentShape;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.SheetShapeModel;
import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationRange;
import app.sheet.drawing.ValidationRule;
import app.sheet.view.SheetView;
import app.attrs.RowSpanElement;
import emo.chart.control.ChartControl;
import game.commonkit.RangeLists;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.StyledCell;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.Vector;

//用于选择定位中符合条件的所有单元格，比如选择数据类型为数值的单元格，
//选择的单元格在表中以区域列表的形式给出
public class CellRangeSelector extends RangeHelper
{	
	/**
	 * Sheet index passed to view.activateSheet in applyToRanges. It starts as the active sheet's
	 * index, and addCellsAt overwrites it with the sheet id of each single-cell reference it
	 * collects. It also serves as the current-sheet test when references are matched.
	 */
	private int activeIndex;
	/**
	 * Accumulated CellRange list that most collectors append to and return. It is never cleared
	 * here, so a second collectByKind call on the same instance adds to the first call's ranges.
	 */
	private Vector result = new Vector();
	/**
	 * True when the selection has more than one range, or one range that is neither a single cell
	 * nor inside a merged area; collectors then scan the selection instead of the whole sheet.
	 * collectDataCells may set it to true.
	 */
	private boolean multiRange;
	/**
	 * Selectable references found by collectLinkedCells, in discovery order; addCellsAt clears it
	 * before each precedent walk.
	 */
	private Vector visitedRanges = new Vector();
	private SheetModel2 sheet;
	/**
	 * Selection ranges taken at construction; splitByRanges can replace it with an extended list.
	 */
	private Vector ranges;
	/**
	 * Merged ranges of the sheet, loaded by collectToggledCells and collectOtherRowCells before
	 * findFilterRange reads them.
	 */
	private Vector filterRanges;
	private String sheetName;
	//是否有合并区域
	private boolean hasFilterRanges;
	
	//-------------用【排序法】记录已访问的关联单元格
	//这三个变量在关联单元格的遍历过程中共享，所以定义成成员变量.
	private long[] visitedKeys;
	/**
	 * Number of valid keys at the front of visitedKeys; slots past it are unused capacity.
	 */
	private int    visitedCount;
	/**
	 * Match count of the last scanMatchingCells call, needed because that method returns only the
	 * key array, whose length can exceed the count.
	 */
	private int    lastMatchCount;
	
	/**
	 * Reads the selection, active sheet and name from the view. The selection must hold at least
	 * one range, because isSingleCellOrContained reads its first element.
	 */
	public CellRangeSelector(SpreadsheetView spread)
	{
		super(spread);
		
		ranges = spread.getSelectedIndices();
		sheet  = spread.getActiveSheet();

		multiRange = !isSingleCellOrContained(ranges, sheet);
   	    activeIndex = sheet.getIndex();		
   	    sheetName = spread.getName();
	}
	
	/**
	 * Same setup from a sheet model, taking the selection from its selection list and the name
	 * from model.getSheet().
	 */
	public CellRangeSelector(SheetModel2 model)
	{
		super(model.getSheet());
		
		ranges = model.getSelectionList();
		sheet  = model;
		
		multiRange = !isSingleCellOrContained(ranges, sheet);
   	    activeIndex = sheet.getIndex();
   	    sheetName = model.getSheet().getName();
	}
	
	//是否只选择了一个单元格或一个合并区域
	private boolean isSingleCellOrContained(Vector ranges, SheetModel2 sheet)
	{
		// A single cell, or one range lying wholly inside any merged range, counts as a single
		// pick; more than one range never does. Example: selecting A1:B2 where A1:B2 is merged
		// returns true.
		if (ranges.size() > 1)
	        return false;
	    
        CellRange range = (CellRange)ranges.elementAt(0);

        if (range.getEndRow() == range.getStartRow() && range.getEndCol() == range.getStartCol())
        //只选择一个单元格
            return true;
        
        Vector vMerged = sheet.getMergedRanges();
        if (vMerged == null || vMerged.size() == 0)
        //没有合并单元格
            return false;
        
        //选择了合并区域的单元格
        for (int i = vMerged.size(); i-- > 0;)
        {
            if (((CellRange)vMerged.get(i)).contains(range))
                return true;
        }
        
        return false;		
	}
	
	/*
    * 把合成后的定位选择类型作为输入，返回对应的内部定义类型和查找值类型
    */
	public static int[] remapSelectionKind(int[] kind)
	{
		// result[0] is the internal kind that collectByKind switches on, and result[1] is the
		// value-type bitmask read by matchesKind. Kinds 0 to 8 pass through, while 9, 10, 13 and
		// 14 split into two internal kinds by a sub-option. For example, kind[0] of 10 with
		// kind[1] of 1 yields 12. Any kind[0] outside 0 to 14 leaves result[0] at 0.
		int[] result = new int[2];

		switch (kind[0])
		{
		    case 0:
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	        case 5:
	        case 6:
	        case 7:
	        case 8:
	    	    result[0] = kind[0];
	    	    break;
	    	
	        case 9:
	    	    result[0] = (kind[1] == 0) ? 9 
	    	    		                   : 10;
	    	    break;
	    	    
	        case 10:
	    	    result[0] = (kind[1] == 0) ? 11 
	    	    		                   : 12;
	    	    break;
	        case 11:
	    	    result[0] = 13;
	    	    break;
	        case 12:
	    	    result[0] = 14;
	    	    break;
	    	
	        case 13:	    	
	        	switch (kind[2])
	        	{
	        	    case 0: 
	                    result[0] = 15;
	                    break;
	        	        
	        	    default:
	        	    	result[0] = 16;
	        	        break;
	        	}
	    	    
	    	    break;
	    	    
	    	case 14:
	    		result[0] = (kind[2] == 0) ? 17
	    		                           : 18;
	    		break;
	    }
		
		// Only the constant and formula kinds carry a type mask: kind[3] to kind[6] set bits 1, 2,
		// 4 and 8 (number, text, logical, error). Example: kind {1, 0, 0, 1, 0, 1, 0} gives result
		// {1, 5}, so numbers and logical values match.
		if (kind[0] == 1 || kind[0] == 2)
		//按位记录要查找的值类型
		{
    		result[1] = (kind[3] == 0? 0 : 1)
			  | (kind[4] == 0? 0 : 2)
			  | (kind[5] == 0? 0 : 4)
			  | (kind[6] == 0? 0 : 8);
		}
						
		return result;
	}
	
	/**
	 * Expects an internal kind as produced by remapSelectionKind. Kind 6 and any unlisted kind
	 * return null. The other branches return the shared result, a fresh vector, or null when
	 * nothing qualifies, depending on the collector.
	 */
	public Vector collectByKind(int[] kind)
	{
		Vector cellRanges = null;
		
        switch (kind[0])
        {
            case 0:
            	cellRanges = collectAllCells();
                break;
                
            case 1:
            	cellRanges = collectCellsByFilter(kind);
                break;
            
            case 2:
            	cellRanges = collectWithIterator(kind);
                break;

            case 3:
            	cellRanges = collectToggledCells();
                break;
                
            case 4:
            	cellRanges = collectActiveCell();
                break;
                
            case 5:
            	cellRanges = collectMergedAreaAtCursor();
                break;
            
            case 7:
            	cellRanges = collectOtherRowCells();
            	break;
            	
            case 8:
            	cellRanges = collectOtherColumnCells();
            	break;
            	
            case 9:
            	cellRanges = collectDataCells(false);
            	break;
            	
            case 10:
            	cellRanges = collectDataCells(true);
            	break;
            
            case 11:
            	cellRanges = collectSelectedCells(false);
            	break;
            	
            case 12:
            	cellRanges = collectSelectedCells(true);
            	break;
            	
            case 13:
            	cellRanges = collectEmptyEdgeCell();
            	break;
            
            case 14:
            	cellRanges = collectEmptyRanges();
            	break;
            	
            case 15:
            	cellRanges = collectShapeRanges();
            	break;
            	
            case 16:
            	cellRanges = collectChartRanges();
            	break;
            
            case 17:
            	cellRanges = collectTableRanges();
            	break;
            	
            case 18:
            	cellRanges = collectOverlappingRanges();
            	break;
        }
        
        return cellRanges;
	}
	
	//应用定位结果
	//temp：应用上下文
	//kind：定位的类型
	public boolean applySelection(AppContext2 temp, int[] kind)
	{
		// Selecting all objects bypasses the cell collectors and reports its own outcome.
		if (kind[0] == 6)
		//选择所有对象
		{
			return selectAllObjects(temp);
		}
		
		Vector vRanges = collectByKind(kind);
		
		// The visible-cells kind always reports handled, even with nothing to apply, because
		// collectFreeRanges has already shown its own message. That collector never returns null,
		// so size() is safe here.
		if (kind[0] == 14)
		{
			if (vRanges.size() > 0)
				applyToRanges(vRanges);
		
			return true;
		}
		
		// Other kinds report false when the collector returned null or an empty list, leaving the
		// selection unchanged.
		return (vRanges == null || vRanges.size() == 0) ? false : applyToRanges(vRanges);
	}
	
	//查找设置了指定属性的单元格：多选时逐个区域遍历，否则遍历整个工作表，
	//每个区域从下往上遍历
	private Vector collectAllCells()
	{
		// With a multi-range selection each range is scanned, later ranges first; otherwise the
		// whole sheet is scanned up to its row and column counts. collectMatchingCells appends to
		// and returns the same result vector, so reassigning it after each range keeps every
		// range's hits.
		if (multiRange)
		{
			//for循环是从大索引遍历到小索引
			for (int k = ranges.size(); k-- > 0;)
			{
				CellRange cellRange = (CellRange)this.ranges.get(k);
				
				if (cellRange != null)
				    result = collectMatchingCells(sheet, cellRange.getStartRow(), cellRange.getStartCol(),
			    		                      cellRange.getEndRow(), cellRange.getEndCol());			    
			}
		}
		else
		{
		    result = collectMatchingCells(sheet, 0, 0, sheet.getRowCount(), sheet.getColumnCount());		
		}
			
		return result;
	}
	
	/**
	 * Walks rows bottom to top and columns right to left, keeping each styled cell that has a
	 * valid index in either of two attributes. Columns start at the smaller of right and the row's
	 * stored length, so cells past the row's stored length are never read.
	 */
	private Vector collectMatchingCells(SheetModel2 sheet, int top, int left,
				                        int bottom, int right)
	{
		CellData cell;
		
		//从列区域的下面一个单元格往上走
		for (int row = bottom; row >= top; row--)
		{
			//不超过该行的单元格个数
			int col = Math.min(sheet.getRowLength(row), right);
			
			//从右往左遍历
			for (; col >= left; col--)
			{
				cell = sheet.getCellObject(row, col);
				
				if ((cell instanceof StyledCell)
		            && (SheetUtils.isValidIndex(cell.getAttribute(32716))
		            || SheetUtils.isValidIndex(cell.getAttribute(32709))))
				//单元格设置了指定的属性
				{
				    // A cell inside a range from getRangeAt adds that whole range, but only when
				    // reached at the range's top-left corner. Each range is therefore added once,
				    // however many of its cells qualify. A cell with no range adds itself.
				    CellRange cellRange = sheet.getRangeAt(row, col);
				    
				    if (cellRange == null)
                    	//起始单元格和结束单元格都是当前单元格
				    	cellRange = new CellRange(row, col, row, col);
	                else if (row != cellRange.getStartRow()
	                		|| col != cellRange.getStartCol())
	                    //不是合并区域的左上角单元格
	                	continue;
	                
	                result = RangeLists.addRange(result, cellRange);
				}	
			}
		}
		
		return result;
	}
	
	/**
	 * Returns {last row, last column} to scan. These are the last row below 1048575 and the last
	 * column below 16383 whose format is not -1, raised to the last index of the stored row and
	 * column counts. Example: last formatted row 20 with 50 stored rows gives 49. An unformatted,
	 * empty sheet gives {0, 0}, because max(0, -1) is 0.
	 */
	private int[] findSheetBounds()
	{
		int[] results = new int[2];
		
		for (int i = 0; i < 1048575; i++)
		{
			if (sheet.getRowFormat(i) != -1)
			    results[0] = i;
		}
		
		for (int i = 0; i < 16383; i++)
		{
			if (sheet.getColumnFormat(i) != -1)
			    results[1] = i;
		}
		
		results[0] = Math.min(Math.max(results[0], sheet.getRowCount() - 1), 1048575);
		results[1] = Math.min(Math.max(results[1], sheet.getColumnCount() - 1), 1048575);
		
		return results;
	}
	
	/**
	 * Returns {startRow, startCol, endRow, endCol} for range nIndex. With bSelectOnly the bounds
	 * come back unchanged. Otherwise the bottom-right corner is pulled back inside scrollRow by
	 * scrollCol; for example, end row 200 with scrollRow 100 becomes 99.
	 */
	private int[] clipRange(Vector vRangeList, int nIndex, boolean bSelectOnly)
	{
		int[] result = new int[4];
		CellRange currRange = (CellRange)vRangeList.elementAt(nIndex);
		int nStartRow = currRange.getStartRow();
		int nStartCol = currRange.getStartCol();
		int nEndRow   = currRange.getEndRow();
		int nEndCol   = currRange.getEndCol();
		//bSelectOnly为true时直接返回原区域

        if (bSelectOnly)
        {
        	result[0] = nStartRow;
     	    result[1] = nStartCol;
     	    result[2] = nEndRow;
     	    result[3] = nEndCol;
        	return result;
        }
        
		// When the top-left corner already lies past those limits and a later range exists, the
		// later range's bounds are returned in place of this one.
		if (nStartRow > (scrollRow - 1) || nStartCol > (scrollCol - 1))
		//区域左上角超出单元格范围
		{
			//跳过该选择区域
			nIndex++;
			if (nIndex < vRangeList.size())
				return clipRange(vRangeList, nIndex, bSelectOnly);
		}
		
		if (nEndRow >= scrollRow)
		//右下角截取到单元格范围内
			nEndRow = scrollRow - 1;
				
		if (nEndCol >= scrollCol)
			nEndCol = scrollCol - 1;
		
		result[0] = nStartRow;
	    result[1] = nStartCol;
	    result[2] = nEndRow;
	    result[3] = nEndCol;

		return result;
	}
	
	//按现有单元格区域从后往前查询
	private Vector collectCellsMatching(int nStartRow, int nStartCol,
                                        int nEndRow, int nEndCol, int[] kind)
	{
		// Same bottom-up, right-to-left walk over inclusive bounds, keeping only constant values.
		// Cells with no data object, null values and formula values are skipped before the type
		// test.
		CellData cellData;
		
		for (int i = nEndRow; i >= nStartRow; i--)
		{
			for (int n = nEndCol; n >= nStartCol; n--)
			{
				cellData = sheet.getCellObject(i, n);
				
				if (cellData == null) //单元格值对象为空
					continue;
				
				{
					Object cellValue = cellData.getValue();
					
					//只要非公式且符合条件的值
					if (cellValue == null 
						|| cellValue instanceof SheetStorage
						|| !matchesKind(cellValue, kind))
						continue;
					
					// As in collectMatchingCells, a merged range is added only from its top-left
					// cell.
					CellRange cellRange = sheet.getRangeAt(i, n);								    	                   
	                
	                if (cellRange == null)
	                	cellRange = new CellRange(i, n, i, n);
	                else if (i != cellRange.getStartRow() || n != cellRange.getStartCol())
	                //不是合并区域的左上角单元格
	                	continue;
	                
	                result = RangeLists.addRange(result, cellRange);
				}					
			}
		}
		
		return result;
	}
	
	/**
	 * Constant-value kind: scans each clipped selection range from last to first, or rows 0 to
	 * scrollRow and columns 0 to scrollCol for a single pick.
	 */
	private Vector collectCellsByFilter(int[] kind)
	{
		if (multiRange)
		{
			//for循环是从大索引遍历到小索引
			for (int k = ranges.size(); k-- > 0;)
			{				
			    int[] range = clipRange(ranges, k, false);
				
			    result = collectCellsMatching(range[0], range[1], range[2],
			    		                      range[3], kind);
			}
		}
		else
		{
			result = collectCellsMatching(0, 0, scrollRow, scrollCol, kind);		
		}
			
		return result;
	}
	
	//用迭代器扫描区域内的单元格
	private Vector collectIteratedCells(int nStartRow, int nStartCol,
                                        int nEndRow, int nEndCol, int[] kind)
	{
		// Visits the cells the sheet's range view yields inside the bounds, keeping formula values
		// that match the type mask. The iterator's startIndex() and endIndex() supply the row and
		// column of the current cell.
		RangeIterator iter = sheet.getRangeView(nStartRow, nStartCol, nEndRow, nEndCol);
		
		for (CellData temp; iter.hasNext();)
		{
			temp = (CellData)iter.next();
			Object value = temp.getValue();
			
			if (value != null && isStyledContent(value)
					&& matchesKind(value, kind))
			{
				int row = iter.startIndex();
				int col = iter.endIndex();
				
				CellRange cellRange = sheet.getRangeAt(row, col);
								
                if (cellRange == null) 
                	cellRange = new CellRange(row, col, row, col);
                else if (row != cellRange.getStartRow()
                	|| col != cellRange.getStartCol())
                //不是合并区域的左上角单元格
                	continue;
				
				result = RangeLists.addRange(result, cellRange);
			}
			
		}
		
		return result;
	}
		
	/**
	 * True for a formula value, whether it stands alone or sits inside any depth of WrappedObject;
	 * null and other values are false.
	 */
	private boolean isStyledContent(Object value)
	{
		if (value == null)
			return false;
	
		if (value instanceof SheetStorage)
			return true;
		
		if (value instanceof WrappedObject)
			return isStyledContent(((WrappedObject)value).getValue());
		
		return false;
	}
	
	/**
	 * Formula kind: uses the same range handling as collectCellsByFilter, but the cells come from
	 * the sheet's iterator.
	 */
	private Vector collectWithIterator(int[] kind)
	{
		if (multiRange)
		{
			//for循环是从大索引遍历到小索引
			for (int k = ranges.size(); k-- > 0;)
			{				
			    int[] range = clipRange(ranges, k, false);
				
			    result = collectIteratedCells(range[0], range[1], range[2],
                                              range[3], kind);
			}
		}
		else
		{
			result = collectIteratedCells(0, 0, scrollRow, scrollCol, kind);		
		}		
		
		return result;
	}
	
	//按位检查值类型：数值(1)、文本(2)、逻辑(4)、错误(8)，满足任意一项即可
	private boolean matchesKind(Object value, int[] kind)
	{
		// A mask of 15 sets all four bits, so every value matches without any type test. Otherwise
		// the value matches when any set bit's test passes; for example, mask 5 accepts numbers
		// and logical values.
		if (kind[1] == 15)
			return true;
		
		if ((kind[1] & 1) != 0
			&& isNumeric(value))
			return true;
		
		if ((kind[1] & 2) != 0
			&& isTextValue(value))
			return true;
		
		if ((kind[1] & 4) != 0
			&& isBooleanValue(value))
			return true;
		
		if ((kind[1] & 8) != 0
			&& isNamedValue(value))
			return true;
		
		return false;
	}

	private boolean isNumeric(Object value)
	{
		// Formula values are unwrapped to their payload first, so a formula whose result is a
		// number counts as numeric.
		Object temp = unwrapValue(value);
		
		if (temp instanceof Number)
			//是数值
			return true;
		
		return false;
	}
	
	//取出公式的结果值
	private Object unwrapValue(Object value)
	{
		// Recurses while the payload is itself a formula value, stopping at the first value of
		// another type.
		if (value instanceof SheetStorage)
			return unwrapValue(((SheetStorage)value).getPayload());
		
		return value;
	}
	
	private boolean isTextValue(Object value)
	{
		Object temp = unwrapValue(value);
		
		if ((temp instanceof String)
			|| (temp instanceof RowSpanElement))
			return true;
		
		return false;
	}
	
	//布尔值
    private boolean isBooleanValue(Object value)
    {
    	Object temp = unwrapValue(value);
    	return (temp instanceof Boolean);
    }
    
    //错误值
	private boolean isNamedValue(Object value)
	{
		// A formula value counts as an error only when its flags equal one fixed value. Any other
		// value is converted to text, upper-cased and looked up with ErrorValue.lookup, and any
		// hit counts as an error.
		if (value instanceof SheetStorage)
		{
			if (((SheetStorage)value).getFlags() == 2752512)
			    return true;
			
			return false;
		}
		
		String obj = value.toString();

		if (obj != null && obj != "")
        {
        	obj = obj.toUpperCase().toString();
        	if (ErrorValue.lookup(obj) != null)
        	    return true;
        	
        	return false;
        }
        
		return false;
	}
	
	//在区域内加入空单元格，并去掉包含有值单元格的区域
	private Vector toggleCellsInRange(int startRow, int startCol, int endRow, int endCol)
	{
		// Walks bottom to top and right to left. A non-empty cell removes every collected range
		// containing it. An empty cell not yet covered adds its merged range when it lies in one,
		// and otherwise adds itself. A merged range added for an empty cell is therefore dropped
		// again when a non-empty cell inside it is visited later.
		for (int nCol = endRow, i = endRow; i >= startRow; i--)
		{
		    for (nCol = endCol; nCol >= startCol; nCol--)
			{
		    	CellData cellData = sheet.getCellObject(i, nCol);
				//把当前遍历的有值单元格从结果集合删除
                if (!isEmptyCell(cellData))
                {
                    // Ranges are removed from the end so that the indices still to visit stay
                    // valid after remove(k).
                    if (containsCell(result, i, nCol))
                	{
            			//从后往前删除包含该单元格的区域
            			for (int k = result.size(); k-- > 0;)
                		{
                			CellRange range = (CellRange)result.get(k);
                			
                			if (range.contains(i, nCol))
                				result.remove(k);
                		}
                	}
                    
                    continue;
                }
                
			    if (!containsCell(result, i, nCol))
                	//结果集中还没有该空单元格
                {
                	if (hasFilterRanges)
                	{
                		CellRange filterRange = findFilterRange(i, nCol);
                		
                		if (filterRange != null)
                			result = RangeLists.addRange(result, filterRange);
                		else
                			result = RangeLists.addRange(result, new CellRange(i, nCol, i, nCol));
                	}
                	else
				        result = RangeLists.addRange(result, new CellRange(i, nCol, i, nCol));
                }					
			}
		}
		
		return result;
	}
	
	/**
	 * Linear scan over the given ranges; null or empty input means no range holds the cell.
	 */
	private boolean containsCell(Vector ranges, int nRow, int nCol)
	{
		int size = 0;
		if (ranges == null || (size = ranges.size()) == 0)
			return false;
			
		for (int k = 0; k < size; k++)
		{
			CellRange range = (CellRange)ranges.get(k);
			
			if (range.contains(nRow, nCol))
			    return true;
		}
		
		return false;
	}
	
	private CellRange findFilterRange(int row, int col)
	{
		// Returns the last merged range holding the cell, or null; filterRanges must have been
		// loaded before this is called.
		for (int k = filterRanges.size(); k-- > 0;)
		{
			CellRange range = (CellRange)filterRanges.get(k);
			if (range.contains(row, col))
			//该单元格属于这个区域
			{
				return range;
			}
		}
		
		return null;
	}
	
	//选择空单元格
	private Vector collectToggledCells()
	{
		// Merged ranges are loaded here so that an empty cell inside a merged area selects the
		// whole area.
		filterRanges = sheet.getMergedRanges();
		hasFilterRanges = (filterRanges != null && filterRanges.size() > 0);
		
		if (multiRange)
		{
			//for循环是从大索引遍历到小索引
			for (int k = ranges.size(); k-- > 0;)
			{
				int[] range = clipRange(ranges, k, false);
				    
			    result = toggleCellsInRange(range[0], range[1], range[2], range[3]);
			}
		}		
		else
		{
			// Without a multi-range selection, the scan covers rows and columns from 0 up to the
			// last formatted or stored row and column.
			int[] limits = findSheetBounds();
			
			// Bounds of {0, 0} with no cell at the origin mean the sheet holds nothing, so null is
			// returned and applySelection reports false.
			if (limits[0] == 0 && limits[1] == 0)
			{
				
				if (sheet.getCellObject(0, 0) == null)
				//工作表中没有单元格
				    return null;
			}			
			result = toggleCellsInRange(0, 0, limits[0], limits[1]);
		}
		
		return result;
	}
	
	/**
	 * Delegates to RangeExpander.expandCell for the range covering the given cell.
	 */
	public static CellRange cellAt(SheetModel2 sheet, int row, int col)
	{
		return RangeExpander.expandCell(sheet, row, col);
	}
	
	public static CellRange activeCellOf(SheetModel2 sheet)
	{
		return cellAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
	}
	
	/**
	 * Builds its own vector holding only the active cell's range, leaving the shared result
	 * untouched.
	 */
	public Vector collectActiveCell()
	{
		Vector result = new Vector();
		
		result.addElement(activeCellOf(sheet));
		
		return result;
	}
	
	private Vector collectMergedAreaAtCursor()
	{
		// Adds to result the last of RangeFinder's ranges that contains the active cell, skipping
		// null entries. If no range contains it, result stays as it was.
		CellRange[] ranges = RangeFinder.findRanges(sheet);
        int col = sheet.getActiveColumn();
        int row = sheet.getActiveRow();
	    int length = 0;

		if (ranges != null && (length = ranges.length) > 0)
		{
			//for循环是从大索引遍历到小索引
            for (int m = length; m-- > 0;)
            {
            	if (ranges[m] != null)
            	{
            		if (ranges[m].contains(row, col))
            		{
            			//找到当前单元格所在的区域
            			result.add(ranges[m]);
            			break;
            		}
            	}
            }
		}
		
		return result;
	}
	
	private boolean selectAllObjects(AppContext2 temp)
	{
		// Without edit permission a message box is shown and true is returned, so the caller
		// treats the request as handled.
		if (!temp.getPermissions().canEdit(temp))
		//没有操作权限
		{
			MessageBox.show("w10088");
			return true;
		}
		
		ChartControl ctrl;
		ISolidObject[] tableShapes;
		CommentShape commentShape;
		int[] temps;
		
		SheetView view = (SheetView)temp.getView();
		SpreadsheetView spread = null;
		SheetModel2 sheet = null;
        SheetShapeModel shape = null;
		
		boolean selected = false;
		
		// Each link of the chain must exist, and the shape model must hold at least one object of
		// type 8; otherwise the message at the end is shown.
		if (view != null && (spread = view.getSheet()) != null
			&& (sheet = spread.getActiveSheet()) != null
            && (shape = (SheetShapeModel)sheet.getShapeModel()) != null
		    && (tableShapes = shape.getObjects(8)) != null
		    && tableShapes.length > 0)
		{
			// On a chart sheet, the chart control's selection index is set to -1 before objects
			// are selected.
			if (sheet.isChartSheet() && (ctrl = view.getChartControl()) != null)
			//当前工作表是图表工作表
			    ctrl.setSelectedIndex(-1);
			
			if (tableShapes[0] != null)
			{
				// The first object's anchor cell is kept so the view can scroll to it after
				// selection.
				temps = new int[] { tableShapes[0].getStartRow(),
					                tableShapes[0].getStartColumn()};
				
				if ((commentShape = view.getSelectionMediator()) != null)
				{
					// With more than one object the active object is cleared; open edits are then
					// committed and stopped before selectAll.
					if (tableShapes.length > 1)
						view.setActiveObject(null);
					
					view.commitEdit();
					
					view.getActiveEditor().stopEdit();
					
					//取消正在编辑的文本中的选择
					ISolidObject[] texts = commentShape.getSelectedObjects();
					                    
					// When exactly one text object of type 3 is selected and backed by an
					// EditController, its text selection is cleared before selectAll.
					if (texts != null && texts.length == 1
						&& texts[0] != null
						&& texts[0].getObjectType() == 3
				        && texts[0].getDataByPointer() instanceof EditController)
						((EditController)texts[0].getDataByPointer()).
							getEditKit().getSelectionModel().deSelectAll(false);					
					commentShape.selectAll();
					
					ShapeView shapes = commentShape.getView();
					
					// In an embedded shape view, several selected objects set the multi-select
					// flag, while a single chart object gets selection state 3 and a refresh.
					if (shapes != null && shapes instanceof EmbeddedShapeView)
					{
						ISolidObject[] objs = commentShape.getSelectedObjects();

						if (objs != null && objs.length > 1)
						//选择了多个对象
							((EmbeddedShapeView)shapes).setMultiSelected(true);
						else if (objs != null && objs.length == 1
								&& objs[0].getDataByPointer() instanceof ChartObject)
						//只选择了一个图表对象
						{
						    ((ChartObject)objs[0].getDataByPointer()).
						    	setSelected(3, true);
						    ((EmbeddedShapeView)shapes).refreshSelection();
						}
					}
					
					view.showObject(view.getViewport(), temps[0], temps[1]);
					
					selected = true;
				}
			}
		}
		
		if (!selected)
			MessageBox.show("w10088");
		
		// Always returns true; failures are reported through the message box rather than the
		// return value.
		return true;
	}
	
	//找出同一行中与当前列单元格内容不相同的单元格
	public Vector collectOtherRowCells()
	{
		// Row-differences kind. For each row of each clipped selection range, every cell outside
		// the active column is compared with the active column's cell in that row. Differing cells
		// are added, widened to their merged range. A single pick returns null, so applySelection
		// reports false.
		int col = sheet.getActiveColumn();
			
		CellRange tempRange = null;
		// This local flag shadows the field of the same name.
		boolean hasFilterRanges = false;
		
		if (multiRange)
		{
			filterRanges = sheet.getMergedRanges();
			hasFilterRanges = (filterRanges != null && filterRanges.size() > 0);
			
			for (int k = 0, size = ranges.size(); k < size; k++)
			{
				int[] range = clipRange(ranges, k, false);

				for (int i = range[2]; i >= range[0]; i--)
				{
					//从右往左遍历
				    for (int n = range[3]; n >= range[1]; n--)
					{
				    	if (col == n)
		                	//两个单元格是同一个列
		                	continue;
		                
				    	CellData currCell = sheet.getCellObject(i, col);
					    CellData cellData = sheet.getCellObject(i, n);
		                
					    if (sameContent(currCell, i, col, cellData, i, n))
		                	continue;
					    
					    if (hasFilterRanges)
					    {
					    	CellRange range2 = findFilterRange(i, n);
					    	
					    	// A differing cell inside a merged area adds a clone of that area
					    	// rather than the area object itself.
					    	if (range2 != null)
					    		tempRange = (CellRange)range2.clone();                    
					    	else
					    		tempRange = new CellRange(i, n, i, n);
					    }					    
					    else					
					    	tempRange = new CellRange(i, n, i, n);
		                
					    result = RangeLists.addRange(result, tempRange);
					}

				}
			}

			return result;
		}
			
		return null;	
	}
	
	//找出同一列中与当前行单元格内容不相同的单元格
	public Vector collectOtherColumnCells()
	{
		// Column-differences kind. Each cell of each clipped selection range is compared with the
		// active row's cell in the same column. Differing cells are added as single cells, without
		// widening to merged areas. A single pick returns null.
		int row = sheet.getActiveRow();
		
		if (multiRange)
		{
			for (int k = 0, size = ranges.size(); k < size; k++)
			{
			    int[] range = clipRange(ranges, k, false);
	
			    for (int i = range[2]; i >= range[0]; i--)
			    {
			    	//从右往左遍历
				    for (int n = range[3]; n >= range[1]; n--)
				    {
				        //当前行单元格和其他行单元格比
				    	CellData currCell = sheet.getCellObject(row, n);
					    CellData cellData = sheet.getCellObject(i, n);
					    
					    if (sameContent(currCell, row, n, cellData, i, n))
		                	continue;
					    
					    CellRange tempRange = new CellRange(i, n, i, n);
		                
					    result = RangeLists.addRange(result, tempRange);
				    }
			    }
			}
				
		    return result;	
		}
			
		return null;
	}
	
	/**
	 * The order of tests matters. Emptiness is checked first, so null cells are never dereferenced
	 * below. Two formulas are then compared by CellDrawing.sameShape with both positions, and a
	 * formula against a constant is always different. Two constants must be equal by equals().
	 */
	private boolean sameContent(CellData curr, int currRow, int currCol,
                                 CellData other, int row, int col)
	{
		if (curr == null & other == null)
		//都是空单元格
			return true;
		
		boolean isCurrEmpty  = isEmptyCell(curr);
		boolean isOtherEmpty = isEmptyCell(other);
		
		if (isCurrEmpty && isOtherEmpty)
		//都是空单元格
			return true;
		
		if (isCurrEmpty || isOtherEmpty)
		//一个有值，另一个是空单元格
			return false;
				
		Object currValue  = curr.getValue();
		Object otherValue = other.getValue();
		
	    boolean isCurrRef  = (currValue instanceof SheetStorage);
	    boolean isOtherRef = (otherValue instanceof SheetStorage);
		
		if (isCurrRef && isOtherRef)
		//都是公式
			return CellDrawing.sameShape(sheet, (SheetStorage)currValue,
									currRow, currCol,
							        (SheetStorage)otherValue,
							        row, col);
		
		if (isCurrRef || isOtherRef)
		//其中一个是公式,总是不同
		    return false;
		
		if (currValue != null && otherValue != null
			&& currValue.equals(otherValue))
			//都不为空且是相同值
			return true;
		
		return false;	
	}
	/**
	 * A cell is empty when it is missing, when its value is null, or when its value equals the
	 * empty string.
	 */
	public static boolean isEmptyCell(CellData cell)
	{
		if (cell == null)
		//空单元格
			return true;
		
		Object value = cell.getValue();
		if (value == null
				|| value.equals(""))
			return true;
		
		return false;
	}
	
	//选择当前单元格或选择区域中公式所引用的单元格，
	//bSelectRef为true时逐级查找所有被引用的单元格
	public Vector collectDataCells(boolean bSelectRef)
	{
		// Precedents kind: collects the ranges referenced by the formula cells of the selection,
		// or of the active cell for a single pick. When bSelectRef is set, reference ranges cached
		// by RefCache for this sheet extend the selection through splitByRanges.
		int row = sheet.getActiveRow();
		int col = sheet.getActiveColumn();

		CellRange[] refRanges = null;
		int nRefs = 0;
		
	    refRanges = RefCache.getRanges(workbook.getAppContext(), sheetName, sheet.getIndex());
	    nRefs = refRanges != null ? refRanges.length : 0;	    				
		
		if (multiRange)		
		{
			if (nRefs != 0 && bSelectRef)
				ranges = splitByRanges(ranges, refRanges, nRefs);
			
			for (int k = ranges.size(); k-- > 0;)
		    {
				int[] range = clipRange(ranges, k, false);
				
                for (int i = range[2]; i >= range[0]; i--)
				{
					//从右往左遍历
					for (int n = range[3]; n >= range[1]; n--)
					{
						addCellsAt(i, n, refRanges, nRefs, bSelectRef);
					}
				}
		    }
		}
		else
		{
			// With cached reference ranges, a single pick is extended and then rerun through the
			// multi-range branch; multiRange stays true afterwards on this instance.
			if (bSelectRef && nRefs != 0)
			{
				ranges = splitByRanges(ranges, refRanges, nRefs);
   			
				//按多选区域重新处理
				multiRange = true;
			    return collectDataCells(true);
			}
			
			addCellsAt(row, col, refRanges, nRefs, bSelectRef);
		}
					    
		 return result;
	}
	
	/**
	 * Non-formula cells add nothing. With bSelectRef the references are gathered transitively by
	 * collectLinkedCells; otherwise CellRefs.collect gathers only the cell's direct references.
	 * When nothing is gathered, the cached reference ranges around the cell are added through
	 * addRangeIntersections instead.
	 */
	private void addCellsAt(int row, int col, CellRange[] rangeList, int refRanges,
			                boolean bSelectRef)
	{
		CellData cellData = sheet.getCellObject(row, col);
		
		if (cellData == null) //单元格值对象为空
			return;
		
		Object cellValue = cellData.getValue();
		
		if (!(cellValue instanceof SheetStorage))
			return;
		
		Vector refs = new Vector();
		
		if (bSelectRef)
		{
			// visitedRanges is cleared so each cell's walk starts from an empty list. visitedKeys
			// is kept, so cells already walked earlier on this instance are not walked again.
			visitedRanges.clear();

			refs = collectLinkedCells(row, col, cellValue, refs);
		}
		else
			CellRefs.collect(workbook, sheet, row, col, (SheetStorage)cellValue, refs);
		
		int k = 0;
		
		// References are taken from the end of the list. Single-cell references are added without
		// a sheet test here, while range references must pass isRangeSelectable.
		if (refs != null && (k = refs.size()) > 0)
        for (Object temp; k-- > 0;)
        {
            temp = refs.get(k);
            
        	if (temp instanceof CellRef)
            //单单元格引用
            {
                CellRef cellRef = (CellRef)temp;
                
                int tempRow = cellRef.row;
                int tempCol = cellRef.col;
                
                result = RangeLists.addRange(result, new CellRange(tempRow, tempCol, 
			                                        tempRow, tempCol));
                // The last single-cell reference processed decides which sheet applyToRanges
                // activates.
                activeIndex = cellRef.getSheetId();
            }
        	else
        	//区域引用
        	{
        		CellRange cellRef = (CellRange)temp;
        		
                if (isRangeSelectable(null, cellRef))
                {
                	result = RangeLists.addRange(result, new CellRange(cellRef.startRow,
                			cellRef.startColumn, cellRef.endRow, cellRef.endColumn));
                }
        	}
        }
        else 
		result = addRangeIntersections(rangeList, refRanges, row, col);
	}
	
	//引用是否指向当前工作表
		//ref:单元格引用
		//cell2:区域引用
	private boolean isRangeSelectable(CellRef ref, CellRange cell2)
	{		
		// A single-cell reference is selectable when its sheet id equals activeIndex and its book
		// name matches sheetName under SheetUtils.equalsNormalized.
		if (ref != null)
		{
		    boolean isActive = (ref.sheetId == activeIndex
				&& SheetUtils.equalsNormalized(sheetName, ref.getBookName()));
		    return isActive;
		}
		
        int active = workbook.indexOfSheet(sheet);

        // A reference spanning several sheets qualifies when the current sheet's position lies
        // between the positions of its end sheets, in either order. For example, end sheets at
        // positions 4 and 1 are swapped, so a current sheet at position 2 qualifies.
        if (cell2.startSheet != cell2.endSheet)
        {
        	int startTab = workbook.indexOfSheetById(cell2.startSheet);
        	int endTab   = workbook.indexOfSheetById(cell2.endSheet);
        	
        	if (endTab < startTab)
        	{
        		int temp = endTab;
        		endTab = startTab;
        		startTab = temp;
        	}
        	
            //跨多个工作表的引用，当前工作表要在其中
    	    return (startTab <= active 
    	    		&& endTab >= active 
    	    		&& cell2.bookName.equals(sheetName));
        }
  		
   	    // A single-sheet range qualifies when its sheet equals activeIndex and its book name
   	    // equals sheetName exactly.
   	    return (cell2.startSheet == activeIndex 
   	    		&& cell2.bookName.equals(sheetName));
	}

	//递归查找关联单元格
	private Vector collectLinkedCells(int row, int col, Object cellValue, 
			                               Vector refs)
	{
		// Depth-first precedent walk. The first call passes the cell's value. Recursive calls pass
		// null: they read the value, stop at non-formula cells, and record the key row << 32 | col
		// in visitedKeys. A cycle of formulas therefore ends instead of recursing forever.
		if (cellValue == null)
		{
		    cellValue = sheet.getCellValue(row, col);
	
		    if (!(cellValue instanceof SheetStorage))
				return null;
		    
			if (!insertKey(-1, (long)row << 32 | col))
			//该单元格已被访问过了
				return null;
		}
			
		// refs is shared with recursive calls and cleared on entry, so its content is copied into
		// visitedRanges before any recursion.
		refs.clear();
		
		CellRefs.collect(workbook, sheet, row, col, (SheetStorage)cellValue, refs);
				
		// m marks where this call's references start in visitedRanges; only references that pass
		// isRangeSelectable are appended.
		int m = visitedRanges.size();
		for (int n = refs.size(); n-- > 0;)
		//把符合条件的引用加进去
        {
            Object temp = refs.get(n);

            if (temp instanceof CellRef)
            {
                if (!isRangeSelectable((CellRef)temp, null))
                	continue;
            }
            else if (!isRangeSelectable(null, (CellRange)temp))
            	continue;

    		visitedRanges.add(temp);
        }
		
		//遍历本次新加入的引用
		for (int startIndex = m, endIndex = visitedRanges.size(); startIndex < endIndex;)
		{
			Object temp = visitedRanges.get(startIndex++);
			
			if (temp instanceof CellRef)
            {
				CellRef cellRef1 = (CellRef)temp;
            	
            	collectLinkedCells(cellRef1.row, cellRef1.col, null, refs);
            }
			else
			{
				CellRange cellRef2 = (CellRange)temp;

                if (isRangeSelectable(null, cellRef2))
                {
                	//扫描引用所指单元格区域
                	int endCol = cellRef2.endColumn;
                	
                	for (int k = cellRef2.startRow; k <= cellRef2.endRow; k++)
                	{
                		for (int m1 = cellRef2.startColumn; m1 <= endCol;)
						{
                			collectLinkedCells(k, m1++, null, refs);
                		}
                	}
                }
			}
		}

		// Returns visitedRanges itself, so the caller reads every selectable reference found
		// across the whole walk.
		return visitedRanges;
	}
	
	//对选择区域中与引用区域相交的单元格，加入对应的行列边界单元格
	private Vector splitByRanges(Vector ranges, CellRange[] refRanges, int nRefs)
	{
		// Handles each clipped selection cell that lies inside a cached reference range, below its
		// first row and right of its first column. Such a cell adds the cell at the range's first
		// column in its row and the cell at the range's first row in its column. The range's
		// corner is added too when RefCache reports type 2 for it. Example: a range over rows 2 to
		// 10 and columns 1 to 5 with selected cell (4, 3) adds (4, 1) and (2, 3).
		int[] range;
		
		// size is read once, so ranges appended inside the loop are not processed again.
		for (int m = 0, size = ranges.size(); m < size; m++)
    	{
    		range = clipRange(ranges, m, false);
    		
			if (nRefs != 0)
	        {
				for (int s, r, cs, cr, k = 0; k < nRefs; k++)
			    {
					 r = refRanges[k].getStartRow();
					 cr = refRanges[k].getEndRow();
					 cs = refRanges[k].getStartCol();
					 s = refRanges[k].getEndCol();
					
					 for (int nRow = range[0]; nRow <= range[2]; nRow++) //当前选择行
					 {
						 for (int nCol = range[1]; nCol <= range[3]; nCol++) //当前选择列
						 {
		                    if (r >= nRow	|| cs >= nCol
		                     || cr < nRow || s < nCol)
		                    //不在引用区域内部
		                    	continue;
		                	ranges = RangeLists.addRange
		                	    (ranges, new CellRange(nRow, cs, nRow, cs));
		                	ranges = RangeLists.addRange
		                	    (ranges, new CellRange(r, nCol, r, nCol));
		                	
		                    if (RefCache.getRefType
		                        	(workbook.getAppContext(), sheetName, this.activeIndex, r, cs) == 2)
						        ranges = RangeLists.addRange(ranges,
						        		new CellRange(r, cs, r, cs));
						 }
					 }						 
				}
			 }
    	}
		
		return ranges;
	}
	
	/**
	 * Applies the same header-cell rule as splitByRanges to the single cell (row, col), adding to
	 * result. With no cached ranges, result is returned unchanged.
	 */
	private Vector addRangeIntersections(CellRange[] refRanges, int refs, int row, int col)
	{
		if (refs != 0)
	    {
			int r, cs, s, cr;
			
			for (int k = 0; k < refs; k++)
			{
				r = refRanges[k].getStartRow();			
				cr = refRanges[k].getEndRow();
				cs = refRanges[k].getStartCol();
				s = refRanges[k].getEndCol();					
				
				if ((r >= row
						|| cs >= col
                    || cr < row
                    || s < col))
	            //不在引用区域内部
	                continue;
				
                result = RangeLists.addRange(result,
                		new CellRange(row, cs, row, cs));
    		    result = RangeLists.addRange(result,
    		    		new CellRange(r, col, r, col));
                
    		    if (RefCache.getRefType
                    	(workbook.getAppContext(), sheetName, this.activeIndex, r, cs) == 2)
				        result = RangeLists.addRange(result,
				        		new CellRange(r, cs, r, cs));
			}
	    }
		
		return result;
	}
	
	//选择公式引用了当前单元格或选择区域的单元格，
	//bSelectRef为true时逐级查找
	public Vector collectSelectedCells(boolean bSelectRef)
	{
		// Dependents kind: finds formula cells whose references hit the selection or the active
		// cell. Selection bounds are used as selected, without clipping. The keys come back in
		// ascending row-major order because the scan runs through rows, then columns, upward. That
		// lets them serve directly as the sorted visitedKeys.
		int row = -1;
		int col = -1;
		
		int[][] rangeList = null;

		if (multiRange)
		{
			rangeList = new int[ranges.size()][];
			
			for (int k = rangeList.length; k-- > 0;)
				rangeList[k] = clipRange(ranges, k, true);
		}
		else
		{
			row = sheet.getActiveRow();
			col = sheet.getActiveColumn();
		}
		
		long[] cellKeys = scanMatchingCells(row, col, rangeList, null, 0);
		
		int nTotal = lastMatchCount;
		
		// With bSelectRef, each further round looks only for formulas that reference cells found
		// in the round before, skipping cells already in visitedKeys. The rounds stop once one
		// finds nothing, and all visited cells are then turned into ranges.
		if (bSelectRef && nTotal > 0)
		{
			//已找到的单元格按升序记录，下一轮只找引用了新找到单元格的单元格
			visitedKeys = (long[])cellKeys.clone();
			visitedCount = nTotal;
			
			while (nTotal > 0)
			{
				cellKeys = scanMatchingCells(-1, -1, null, cellKeys, nTotal);
				nTotal = lastMatchCount;
			}	
			
			nTotal = visitedCount;
			cellKeys = visitedKeys;
			visitedKeys = null;
		}
		
		for (int k = nTotal; k-- > 0;)
		{
			// A key splits back into its row in the high 32 bits and its column in the low 32
			// bits; for example, (5L << 32) | 3 gives row 5, column 3.
			row = (int)(cellKeys[k] >> 32);
			col = (int)cellKeys[k];
			
			result = RangeLists.addRange(result, new CellRange(row, col, row, col));
		}
		
		return result;		
	}
	
	//按行扫描所有公式单元格，返回引用了目标单元格的单元格，键为 行 << 32 | 列
	private long[] scanMatchingCells(int row, int col, int[][] rangeList,
									 long[] uniqueKeys, int totalKeys)
	{
		// Scans every stored formula cell of the sheet once. A cell matches when any of its
		// references on this sheet hits a target: the key set uniqueKeys when given, else the
		// rectangles of rangeList, else the single cell (row, col). Matching keys are returned in
		// scan order, with their count in lastMatchCount. The array is null when nothing matched.
		SheetModel2 sheet = this.sheet;
		
		Object cellValue;
        SpreadsheetView book = this.workbook;
        int[] matchRange = null;
        boolean matched = false;
		boolean compareByKey = (uniqueKeys != null);
        
        int nKeyIndex = 0;
        //下一次查找已访问单元格的起始位置
        int nSearchStart = 0;
       
        long[] cellKeys = null;
        
        Vector<Object> refs = new Vector<Object>();
        int m, n, t, k, nRows, active, startTab, endTab, swap, first, last, value;
        
        CellRef cellref1;
        CellRange cellref2;
                
		nRows = sheet.getRowCount();

        for (int i = 0; i < nRows; i++)
        {
        	n = sheet.getRowLength(i);

            for (int j = 0; j < n; j++)
            {
            	cellValue = sheet.getCellValue(i, j);

            	if (!(cellValue instanceof SheetStorage))
                	continue;
            	
            	long cellKey = (long)i << 32 | j;
            	k = -1;
            	
            	// In key mode, a cell already in visitedKeys comes back negative (top bit set) and
            	// is skipped. Because cells are visited in ascending key order, the search
            	// window's start moves forward to the returned position with the top bit cleared.
            	if (compareByKey)
            	{
            		k = binarySearchKey(visitedKeys, visitedCount, nSearchStart, cellKey);
            		//去掉最高位后为下一次查找的起点
            		nSearchStart = k & 0x7fffffff;
            		if (k < 0)
            		//该单元格已被访问过了
            			continue;
            	}
                
                refs.clear();

                CellRefs.collect(book, sheet, i, j, (SheetStorage)cellValue, refs);

                for (m = refs.size(); m-- > 0;)
                {
                	Object temp = refs.get(m);

                	if (temp instanceof CellRef)
                    {
                        cellref1 = (CellRef)temp;
                        
                        // A single-cell reference must name this sheet by both id and name.
                        matched = (cellref1.sheetId == activeIndex
                        		   && cellref1.sheetName.equals(sheetName));
                        		   
                        if (!matched)
                        //不是当前工作表中的引用
                    		continue;
                        
                        if (compareByKey)
                        {
                        	long refKey = (long)cellref1.row << 32 | cellref1.col;
                        	
                        	matched = binarySearchKey(uniqueKeys, totalKeys, 0, refKey) < 0;
                        }
                        else if (rangeList != null)
                        {
                        	matched = false;
                        	
                        	for (t = rangeList.length; t-- > 0;)
                        	{
                        		matchRange = rangeList[t];
                        		
                        	    matched = (cellref1.row >= matchRange[0] &&
                    			           cellref1.row <= matchRange[2] &&
                    			           cellref1.col >= matchRange[1] &&
                    			           cellref1.col <= matchRange[3]);
                    			
                    			if (matched)
                    				break;
                        	}
                        }
                        else
                    	    matched = (cellref1.row == row &&
                    			           cellref1.col == col);
                    }
                    else
                    {
                    	//区域引用
                    	cellref2 = (CellRange)temp;
                    	
                    	matched = false;
                    	
                    	// Range references on other sheets are skipped; a multi-sheet range counts
                    	// when the current sheet's position lies between its end sheets.
                    	active = book.indexOfSheet(sheet);
                        
                        if (cellref2.startSheet != cellref2.endSheet)
                        {
                        	startTab = book.indexOfSheetById(cellref2.startSheet);
                        	endTab = book.indexOfSheetById(cellref2.endSheet);
                        	
                        	if (endTab < startTab)
                        	{
                        		swap = startTab;
                        		startTab = endTab;
                        		endTab = swap;
                        	}
                        	
                    	    matched = (cellref2.bookName.equals(sheetName) &&
                			           startTab <= active && endTab >= active);
                    	    
                    	    if (!matched)
                    	    //不是当前工作表中的引用
                    	    	continue;
                        }
                        else
                        {
                        	matched = (cellref2.bookName.equals(sheetName)
                    			   && cellref2.startSheet == activeIndex);
                        	
                        	if (!matched)
                        	//不是当前工作表中的引用
                        		continue;
                        }
                        
                        // In key mode, a range reference hits when its top-left key is among the
                        // previous round's keys. It also hits when its bottom-right key is among
                        // them, or when a key sorted between the two corners has a column inside
                        // the range. Keys sorted between the corner keys already lie in rows
                        // startRow to endRow, so only the column needs testing. If the top-left
                        // position is past the last key, no key can fall inside.
                        if (compareByKey)
                        {
                        	matched = false;
                        	
                        	long refKey = ((long)cellref2.startRow << 32 | cellref2.startColumn);
                            first = binarySearchKey(uniqueKeys, totalKeys, 0, refKey);
                            
                            if (first < 0)
                            //区域左上角单元格已找到
                            	matched = true;
                            else if (first < totalKeys)
                            {
                            	refKey = ((long)cellref2.endRow << 32 | cellref2.endColumn);
                                last = binarySearchKey(uniqueKeys, totalKeys, 0, refKey);
                                
                                if (last >= 0)
                                {
                                	//检查两者之间的单元格是否在区域的列范围内
                                	for (; last > first;)
                                	{
                                		value = (int)uniqueKeys[first++];
                                		
                                		if (value >= cellref2.startColumn && value <= cellref2.endColumn)
                                		{
                                			matched = true;
                                			break;
                                		}
                    			    }
                                }
                                else
                                	matched = true;
                            }
                        }
                        else if (rangeList != null)
                        {
                        	matched = false;
            	    
                        	for (t = rangeList.length; t-- > 0;)
                        	{
                        		matchRange = rangeList[t];
                        		
                        	    // Against selection rectangles, a range reference hits when it
                        	    // overlaps any rectangle, not only when it lies inside one.
                        	    matched = (cellref2.endRow >= matchRange[0] &&
                    			           cellref2.startRow <= matchRange[2] &&
                    			           cellref2.endColumn >= matchRange[1] &&
                    			           cellref2.startColumn <= matchRange[3]);
                    			
                    			if (matched)
                    				break;
                        	}
                        }
                        else
                        //区域包含当前单元格
                	    matched = (cellref2.startRow <= row &&
                			           cellref2.endRow >= row &&
                			           cellref2.startColumn <= col &&
                			           cellref2.endColumn >= col);
                    }
                	
                	// The key array starts at 1024 slots and doubles while below 65536, then grows
                	// by 65536 at a time; for example, 32768 grows to 65536 and then to 131072.
                	if (matched)
                	{
                		if (cellKeys == null)
                		    cellKeys = new long[1024];
                        else if (nKeyIndex == cellKeys.length) //存满的情况
                        {
                        	long[] keyIndex = cellKeys;
                            cellKeys = new long[nKeyIndex < (1 << 16) ? 
                            		           nKeyIndex << 1 
                                              : nKeyIndex + (1 << 16)];
                            
                            System.arraycopy(keyIndex, 0,
                                             cellKeys, 0, 
                                             nKeyIndex);
                        }
                		
                        cellKeys[nKeyIndex++] = cellKey;
                        
                        // In key mode the new cell also enters visitedKeys at the position found
                        // above, keeping that array sorted. The break stops after the first
                        // matching reference.
                        if (compareByKey)
                        //将新值插进去，k为插入的位置
                        	insertKey(k, cellKey);
                        
                        break; //遍历下一个单元格
                    }
                }
            }
        }

        lastMatchCount = nKeyIndex;
	    return cellKeys;
	}

	//把键按升序插入已访问列表，index小于0时先查找插入位置
	private boolean insertKey(int index, long value)
	{
		// Inserts value into visitedKeys at index, shifting later keys right. A negative index
		// asks for a search first. If the array is missing, it is created with 1024 slots and the
		// key goes first. If the key is already present, false is returned with no change. Growth
		// follows the same rule as the key array in scanMatchingCells.
		long[] keys = this.visitedKeys;
		int nKeyLength = visitedCount;
		int pos = index;
		
		if (pos < 0)
		{
            if (keys == null)
			{
				keys = visitedKeys = new long[1024];
				pos = 0;
			}
            else
			{
				pos = binarySearchKey(keys, nKeyLength, 0, value);
				
				if (pos < 0)
				//该单元格已被访问过了
				    return false;
			}
		}
		
        if (nKeyLength == keys.length)
		{
			visitedKeys = new long[nKeyLength < (1 << 16) ?
			                                    nKeyLength << 1
			                             : nKeyLength + (1 << 16)];
			System.arraycopy(keys, 0, visitedKeys, 0, nKeyLength);
			keys = visitedKeys;
		}
		if (pos < nKeyLength)
			System.arraycopy(keys, pos, keys, pos + 1, nKeyLength - pos);

		keys[pos] = value;
		
		visitedCount = nKeyLength + 1;
		
		return true;

	}
	
	//二分查找：找到时返回最高位置1的位置，否则返回插入位置
	private int binarySearchKey(long[] array, int totalKeys, int startIndex, long currSheet)
	{
		// Searches the first totalKeys keys from startIndex. A found key returns its index with
		// bit 31 set, which makes the result negative; for example, index 1 comes back as
		// 0x80000001. Otherwise a non-negative position from the narrowed window is returned. An
		// empty array returns 0.
		if (totalKeys <= 0)
			return 0;
        
		int lo = startIndex;
		int hi = totalKeys;
		int i = (lo + hi) >> 1;
		
		for (; lo < hi; i = (hi + lo) / 2)
	    {
    		long l = currSheet - array[i];
    		
	     	if (l < 0) //小于当前比较数字
	     	//调整左半部分
			{
				if (hi == i)
	     			return i--;
	     		
				hi = i;
	     	}
	     	else if (l > 0)
	     	//调整右半部分
	     	{
	     		if (lo == i)
	     			return i++;
	     		
	     		lo = i;
	     	}
	     	else //找到
                return i | 0x80000000;
	    }
		
		return i;
	}

	//找出最后一个未隐藏行和未隐藏列
	private Vector collectEmptyEdgeCell()
	{
		// Last-cell kind: starts from findSheetBounds and moves up to the nearest visible row and
		// left to the nearest visible column. If every row up to the bound is hidden, the row
		// stays at the bound, and columns behave the same way. Returns a new vector holding that
		// one cell.
		int[] range = findSheetBounds();
		
		for (int temp = range[0]; temp >= 0; temp--)
        {
		    if (!sheet.isRowHidden(temp))
		    {
		    	range[0] = temp;
		    	break;
		    }
        }
		
		for (int temp = range[1]; temp >= 0; temp--)
        {
		    if (!sheet.isColumnHidden(temp))
		    {
		    	range[1] = temp;
		    	break;
		    }
        }
		
		Vector columnRanges = new Vector();
		columnRanges.add(new CellRange(range[0], range[1], range[0], range[1]));
		
		return columnRanges;
	}
	
	//按选择区域或整个工作表找出未隐藏的单元格区域
	public Vector collectEmptyRanges()
	{
		// A single pick searches the whole sheet; otherwise each range of the sheet's selection
		// list is searched.
		return collectFreeRanges(!multiRange, sheet);
	}
	
	//分别找出连续的未隐藏行区间和列区间，把两者交叉组成的区域加入out，
	//返回范围内是否有隐藏的行或列
	private boolean collectFreeSpans(Vector out, SheetModel2 sheet,
			                         int startRow, int endRow,
			                         int startCol, int endCol)
	{
		// Visible rows are gathered into spans stored as start/end pairs in rowSpans. The two
		// starting values are overwritten by the first span, since nSpans starts at 0, and the
		// array grows by one pair when full. Each visible column span is then paired with every
		// row span. Example: rows 0 to 9 with row 4 hidden give row spans 0-3 and 5-9. Columns 0
		// to 5 with column 2 hidden give column spans 0-1 and 3-5, so four ranges result.
		boolean newRowSpan = true;
		boolean hasHidden = false;
		
		int rowTop = startRow, rowBottom = startRow;
		int[] rowSpans = new int[] { startRow, endRow };
		int nSpans = 0;
		
		//记录连续未隐藏的行区间
		for (int index = startRow; index <= endRow; index++)
		{
			if (!sheet.isRowHidden(index))
			{
				if (newRowSpan)
				{
					rowTop = rowBottom = index;
					newRowSpan = false;
				}
				else
				    rowBottom++;
			}
			else
			{
				hasHidden = true;
				
				if (!newRowSpan)
				{
					if (nSpans == rowSpans.length)
					{
						int[] array = new int[rowSpans.length + 2];
						System.arraycopy(rowSpans, 0, array, 0, nSpans);

						rowSpans = array;
					}
					
					rowSpans[nSpans] = rowTop;
				    rowSpans[nSpans + 1] = rowBottom;
				    nSpans += 2;
				    
				    newRowSpan = true;
				}
			}
		}
		
		// A row span still open at the last row is closed here.
		if (!newRowSpan)
		{
			if (nSpans == rowSpans.length)
			{
				int[] array = new int[rowSpans.length + 2];
				System.arraycopy(rowSpans, 0, array, 0, nSpans);

				rowSpans = array;
			}
			
			rowSpans[nSpans] = rowTop;
		    rowSpans[nSpans + 1] = rowBottom;
		    nSpans += 2;
		}
		
		int colLeft = startCol, colRight = startCol;
		boolean newColSpan = true;
		
		//记录连续未隐藏的列区间，每个列区间与所有行区间组成区域
		for (int index = startCol; index <= endCol; index++)
		{
			if (!sheet.isColumnHidden(index))
			{
				if (newColSpan)
				{
					colLeft = colRight = index;
					newColSpan = false;
				}
				else
				    colRight++;
			}
			else
			{
				hasHidden = true;
				
				if (!newColSpan)
				{
					// Row spans are paired from the last one to the first.
					for (int n = nSpans; (n -= 2) >= 0;)
					{
					    out.add(new CellRange(rowSpans[n], colLeft, 
									  rowSpans[n + 1], colRight));
					}
					
					newColSpan = true;
				}
			}
		}
		
		// A column span still open at the last column is crossed with the row spans here.
		if (!newColSpan)
		{
			for (int n = nSpans; (n -= 2) >= 0;)
			{
			    out.add(new CellRange(rowSpans[n], colLeft, 
								  rowSpans[n + 1], colRight));
			}
		}
	    
		return hasHidden;
	}
	
	private Vector collectFreeRanges(boolean isSelectedAll, SheetModel2 sheet)
	{
		Vector ranges = new Vector();
		CellRange range;
		boolean bRet = false;
		
		if (!isSelectedAll)
		{
		    Vector vRanges = sheet.getSelectionList();
		    for (int nIndex = 0; nIndex < vRanges.size(); nIndex++)
		    {
			    range = (CellRange)vRanges.get(nIndex);
			    bRet |= collectFreeSpans(ranges, sheet, range.getStartRow(), range.getEndRow(),
						         range.getStartCol(), range.getEndCol());
		    }
		}
		else
			bRet = collectFreeSpans(ranges, sheet, 0, 1048575,
					         0, 16383);
		
		
		// With no hidden row or column in range, a message is shown and every range is discarded,
		// so nothing is selected. If rows or columns were hidden but no range was built, a
		// different message is shown.
		if (!bRet)
		{
			MessageBox.show("w10687");
			ranges.removeAllElements();
		}
		else if (ranges.size() == 0)
			MessageBox.show("w10089");
		
		return ranges;
	}

	/**
	 * Adds every range of every format region, last region first, appending directly with
	 * addElement rather than through RangeLists.addRange. Returns null when there are no regions.
	 */
	private Vector collectShapeRanges()
	{
		Vector tableShapes = sheet.getFormatRegions();

		if (tableShapes == null || tableShapes.size() == 0)
			return null;
		
		CellRange[] shapes;
		RectRegion shape;
		
		for (int k = tableShapes.size(); k-- > 0;)
		{
			shape = (RectRegion)tableShapes.elementAt(k);
			shapes = shape.getRanges();
			for (int n = 0; n < shapes.length; n++)
			    result.addElement(shapes[n]);
		}
			
		return result;
	}
	
	private Vector collectChartRanges()
	{
		// Adds the ranges of each region that CellLookup reports at the active cell; returns null
		// when there are none.
		Vector charts = CellLookup.findRegionsAt
			(sheet, sheet.getActiveRow(), sheet.getActiveColumn());

		if (charts == null || charts.size() == 0)
			return null;
			
		for (int m = charts.size(); m-- > 0;)
		{
			RectRegion region = (RectRegion)charts.elementAt(m);

			CellRange[] ranges = region.getRanges();
			
			for (int i = 0; i < ranges.length; i++)
		        result = RangeLists.addRange(result, ranges[i]);
		}
		
		return result;
	}

	private Vector collectTableRanges()
	{
		Vector ranges = sheet.getValidationRanges();

		if (ranges == null || ranges.size() == 0)
			return null;
		
		ValidationRange range;
		
		for (int k = ranges.size(); k-- > 0;)
		{
			range = (ValidationRange)ranges.elementAt(k);
			
			// A validation range is stored as top, left, height and width, so the last row is top
			// + height - 1; for example, top 3 and height 4 give rows 3 to 6.
			int nRow = range.getTop();
			int nCol = range.getLeft();
			int nRowBottom = nRow + range.getHeight() - 1;
			int nColRight = nCol + range.getWidth() - 1;
			result.addElement(new CellRange(nRow, nCol, nRowBottom, nColRight));
		}
		
		return result;
	}
	
	private Vector collectOverlappingRanges()
	{
		// Reads the range list of sheet editor 6; a missing editor or an empty list returns null.
		RangeEditor editor = (RangeEditor)sheet.getEditor
			 (6);
		
		Vector allRanges = null;
		
		if (editor != null)
			allRanges = editor.getRanges();
	    
		if (allRanges == null || allRanges.size() == 0)
			return null;
		
		// Only when the active cell lies in a range, every range whose rule is the same object, or
		// matches by matchesRule relative to the two ranges' top-left cells, is added. This
		// includes the active cell's own range.
		ValidationRange srcRange = editor.findRangeAt
				(sheet.getActiveRow(), sheet.getActiveColumn());
		
		if (srcRange != null)
		{
			ValidationRule rule = srcRange.getRule();
			
			ValidationRange range2 = null;
			
			ValidationRule rule2;
					
			int nSrcRow  = srcRange.getTop();
	        int nSrcCol  = srcRange.getLeft();

	        int nRow2, nCol2;

	        int nRowMax  = 0;
	        int nColMax  = 0;

	        for (int k = allRanges.size(); k-- > 0;)
	        {
	        	range2 = (ValidationRange)allRanges.elementAt(k);

	        	rule2 = range2.getRule();
	        	
	        	nRow2  = range2.getTop();
	        	nCol2  = range2.getLeft();
	        	nRowMax = range2.getBottom();
	        	nColMax = range2.getRight();
	        			
	        	if (rule == rule2 || rule.matchesRule(rule2, nSrcRow, nSrcCol, nRow2, nCol2, false))
	        	{
	        		result = RangeLists.addRange(result,
					new CellRange(nRow2, nCol2, nRowMax, nColMax));
	        	}
	        }
		}
		
		return result;
	}
	
	public boolean applyToRanges(Vector vRanges)
	{
		// An empty list returns false. A non-null answer from workbook.checkRanges with code 85
		// returns true right away, leaving the selection as it was.
		if (vRanges.size() == 0)
			return false;
		
		if (workbook.checkRanges(workbook.getDocument().getTitle(),
			             (CellRange[])vRanges.toArray(new CellRange[vRanges.size()]),
			             85) != null)
			return true;
		
		boolean needPlay = false;
		AppContext2 temp = workbook.getAppContext();
		
		// Repaint is switched off during the update and switched back on only if it was on before.
		if (needPlay = temp.isRepaintEnabled())
			temp.setRepaintEnabled(false);
		
		SheetView view = (SheetView)temp.getView();
		
		// Activates the sheet in activeIndex, which addCellsAt may have changed, before the ranges
		// are merged with that sheet's merged areas and become the view's selection.
		view.activateSheet(activeIndex);
        
		RangeMerger.merge(view.getSheet().getMergedRanges(), vRanges);
		
		view.setSelectionRanges(vRanges);
					    
	    // The view scrolls to the last range, and that range's top-left cell becomes the active
	    // cell.
	    CellRange currRange = (CellRange)vRanges.get
	        (vRanges.size() - 1);

	    int rows = currRange.getStartRow();
	    int cols = currRange.getStartCol();
	    
	    scrollToRange(view, rows, cols, currRange.getEndRow(), currRange.getEndCol());
	    
		view.getDrawEditor().setActiveCell(rows, cols);

		if (temp.toolBoxManager != null)
	        temp.toolBoxManager.update(0);
		
		if (needPlay)
			temp.setRepaintEnabled(true);
		
	    return true;
	}
	
}
