package app.filter.dialog;

import app.doc.model.TextRun;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.layout.NumberFormatter;
import app.layout.RangeExpander;
import app.numfmt.CellTextUtil;
import app.props.ErrorValue;
import app.sheet.range.ConditionalFormat;
import app.range.model.AutoFilterRange;
import app.range.model.ConditionRenderer;
import app.range.model.FilterCondition;
import app.range.model.FilterUtils;
import app.range.model.Layout;
import app.range.model.RangeEditHandler;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.names.LinkRange;
import app.sheet.format.ToolSelector;
import game.commonkit.CompareContext;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Per-column filter dialog state that is attached to a filter range. collectValues builds the item
 * lists and per-key counts, and getFilterInfo maps the stored condition back onto dialog
 * selections.
 */
public class ConditionState implements Layout, ConditionRenderer, Serializable {
    private SheetGrid range;
    private int row;
    private int lastIndex;
    private Vector entries = new Vector();
    private boolean blankCell;
    private boolean filterEnabled;
    public boolean dirty;
    private boolean locked;
    boolean active;
    private boolean[] hiddenRows;
    private IntList fillIndexes;
    private Vector colorList;
    private Vector items;
    private boolean enabled;
    private boolean byRow;
    private boolean autoColor;
    private boolean checked;
    private int listSize;
    private boolean done;
    private int dialogMode;
    
    private int levelCount = 0;
    
    TreeMap valueMap ;
    
    Object[] collectedLists;
   
    
    /**
     * Returns null when there is no model or view, when the selection does not have exactly one
     * entry, or when no filter range is found. Otherwise it returns a list of three values: the
     * condition type code, the condition code (-1 for none) and the selected item indices (or
     * null). It also changes the caller's items: chosen YearUnit, MonthUnit and DayUnit values are
     * negated, and the blank label may be appended.
     */
    public ArrayList getFilterInfo(SheetModel2 model, int col, int row, Vector items){
    	if(model == null){
    		return null;
    	}
    	SpreadsheetView view = model.getView();
		if(view == null){
			return null;
		}
		
		int[] sels = view.getSelection();
		if(sels == null || sels.length != 1 ){
			return null;
		}
		
		TableStyleManager tableStyleManager = (TableStyleManager) view.getManager(10);
		AutoFilter autoFilter = null;
		SheetGrid filterRange = null;
		if(tableStyleManager != null){
			autoFilter = tableStyleManager.findCellAt(model, col, row, col, row);
			if(autoFilter != null){
				filterRange = autoFilter.getFilterState(); 
			}
		}
		// When no table filter covers the cell, the range held by model object 5 is used instead.
		if(filterRange == null){
			RangeEditHandler cachedRange = (RangeEditHandler) model.getModelObject(5);
			if(cachedRange != null){
				filterRange = cachedRange.getRange(); 
			}
		}
		if(filterRange == null){
			return null;
		}
		
		// The state object is created on first use and attached to the range, so later calls reuse
		// the same instance.
		ConditionState condFilter = filterRange.getFilter();
		if(condFilter == null){
			condFilter = new ConditionState();
			filterRange.setFilter(condFilter);
			condFilter.range = filterRange;
		}
		
		condFilter.row = row; 
    	// Subtracting range.getHiddenRows() gives the index that getRowSize and getCondition
    	// expect.
    	int lrow = row - filterRange.getHiddenRows();
    	int rowSize = filterRange.getRowSize(lrow);
    	FilterCondition condition = ((AutoFilterRange)filterRange).getCondition(lrow);
    	
    	int conType = 9;
		int conditon = -1;
		int[][] curConTable = null;
		String[] curConValue = null;
		IntList selectItems = new IntList();
		boolean selectBlank = false;
		int maxIndex = condFilter.getMaxIndex();
		// 1：选中空白项；2：反选全部项
		int colorMode = 0;
    	switch (rowSize) {
            case 1:
            case 4:
                 conType = 6;
                 if(condition.getCompare2() == 0){
                 	int compare1 = condition.getCompare1();
                 	if("".equals(condition.getComData1())){
                 		// With an empty first operand, compare1 is kept only for maxIndex 1 with
                 		// codes 3..6, or maxIndex 2 with codes 3 or 5. Otherwise conditon stays
                 		// -1. Codes 1 and 2 switch to list mode, with colorMode 1 selecting the
                 		// blank item and colorMode 2 selecting everything.
                 		if(maxIndex == 1 && compare1 >= 3 && compare1 <= 6 ||
                 				maxIndex == 2 && (compare1 == 3 || compare1 == 5)){
                 			conditon = condition.getCompare1();
                 		}
                 		if(condition.getCompare1() == 1){
                 			conType = 10;
                 			colorMode = 1;
                 		}else if(condition.getCompare1() == 2){
                 			conType = 10;
                 			colorMode = 2;
                 		}
                 		break;
                 	}
                 	// With a non-empty operand, compare1 is kept unless it is in 7..12 while
                 	// maxIndex is 1 or 2, or in 3..6 while maxIndex is 0. For example, maxIndex 0
                 	// with compare1 4 gives -1.
                 	if((maxIndex != 1 && maxIndex != 2 || compare1 < 7 || compare1 > 12)
                 			&& (maxIndex != 0 || compare1 < 3 || compare1 > 6)){
                 		conditon = condition.getCompare1();
                 		break;
                 	}
                 	conditon = -1;
                 }
                 break;
                 
            case 5:
            case 2:
            case 3:
            case 6:{
                 conType = 6;
                 conditon = 21;
            }
                 break;
            case 10:
                 conType = 10;
                 curConTable = condition.getTable();
                 curConValue = condition.getValues();
                 selectBlank = condition.getEnabled();
                 break;
            case 11: 
            case 12:{
                 conType = 4;
                 // Code 11 maps to condition 0 and code 12 to condition 1. selectItems then holds
                 // two entries: -1 if the condition is exclusive (otherwise 0), followed by the
                 // priority.
                 conditon = rowSize == 11 ? 0 : 1;
                 boolean isPEr = condition.getExclusive();
                 int per = condition.getPriority();
                 selectItems.add(isPEr ? -1 : 0);
                 selectItems.add(per);
            }
                 break;
            case 13:
            case 14: 
            case 15:{
                 conType = 6;
                 if(rowSize == 13){
                	 conditon = 22;
                 }else if(rowSize == 14){
                	 conditon = 23;
                 }else{
                	 conditon = 20;
                 }
            }
                 break;
            case 16:
            		conType = 8;
            		conditon = condition.getCount();
                 break;
        }
    	
        
        // YearUnit entries must come first in items. Counting stops at the first other entry, so
        // string items start at yearLength. For example, [Year, Year, "a", "b"] gives yearLength 2
        // and string indices 2 and 3.
        int yearLength = 0;
        int length = items.size();
        for(int i = 0; i< length; i++){
        	if(items.get(i) instanceof YearUnit){
        		yearLength++;
        	}else{
        		break;
        	}
        }
        
		if(colorMode == 1){
			selectBlank = true;
		}else if(colorMode == 2){
			// In "select all" mode every year is negated and every string index from yearLength
			// onward is selected.
			for(int i =0; i<yearLength; i++){
				YearUnit year = (YearUnit) items.get(i);
				year.value = -year.value;
			}
		
			for(int k = yearLength; k<length; k++){
				selectItems.add(k);
			}
		}else {
			// Table rows of length 1 match a year, length 2 match year and month, and length 3
			// match year, month and day. A negated (chosen) year skips its months, and a chosen
			// month skips its days.
			if(curConTable != null && curConTable.length > 0){
				for(int year = 0; year <yearLength; year++){
					YearUnit yearUnit = (YearUnit) items.get(year);
					boolean custom = false;
					for(int i = 0; i< curConTable.length; i++){
						int[] temp = curConTable[i];
						if(temp.length == 1 && temp[0] == yearUnit.value){
							yearUnit.value = -yearUnit.value;
							custom = true;
							break;
						}
					}
					
					if(!custom){
						ArrayList months = yearUnit.units;		
						for(int mon = 0; mon< months.size(); mon++){
							MonthUnit monthUnit =(MonthUnit) months.get(mon);
							boolean customMonth = false;
							for(int j = 0; j< curConTable.length; j++){
								int[] temp = curConTable[j];
								if(temp.length == 2 && temp[0] == yearUnit.value 
										&& temp[1] == monthUnit.value){
									monthUnit.value = -monthUnit.value;
									customMonth = true;
									break;
								}
							}
							if(!customMonth){
								ArrayList dayUnits = monthUnit.units;
								for(int day = 0; day< dayUnits.size(); day++){
									DayUnit dayUnit =(DayUnit) dayUnits.get(day);
									for(int j = 0; j< curConTable.length; j++){
										int[] temp = curConTable[j];
										if(temp.length == 3 && temp[0] == yearUnit.value
												&& temp[1] == monthUnit.value
												&& temp[2] == dayUnit.value){
											dayUnit.value = -dayUnit.value;
											break;
										}
									}
								}
							}
						}
					}
				}

			}
			
			if(curConValue != null){
				// binarySearch relies on sortedUpperNames returning an ascending array. Items are
				// upper-cased before lookup, so matching ignores case. Every item from yearLength
				// onward must be a String.
				String[] sortedValue = sortedUpperNames(curConValue);
				
				for(int i =yearLength ; i <length; i++){
					if(Arrays.binarySearch(sortedValue, ((String) items.get(i)).toUpperCase()) >=0 ){
						selectItems.add(i);
					}
				}
			}
		}

		// The blank label is added last, so its index is items.size()-1 right after the add.
		if (condFilter.blankCell) {
			items.add("(\u7a7a\u767d)");
		    if(selectBlank){
		    	selectItems.add(items.size()-1);
		    }
		}
        
        String[] curValue = condition == null ? null : condition.getValues();

		// selectBlank is only set in branches that already read condition, so condition is
		// non-null here.
		if(selectBlank && !condFilter.blankCell && (curValue == null || curValue.length ==0)){
			conType = 6;
            conditon = condition.getCompare1();
		}
		int[] curItems = null;
		// If a list condition (rowSize 10) matched no item, one stored value falls back to the
		// custom comparison with compare1. Two stored values fall back to the custom comparison
		// with no preset (-1).
		if(selectItems.isEmpty()){
			if(rowSize == 10){
				int size = condition.getValues().length;
				if(size == 1){
					conType = 6;
	                conditon = condition.getCompare1();
				}else if(size == 2){
					conType = 6;
	                conditon = -1;
				}
			}
		}else{
			curItems = selectItems.toArray();
		}
		
		ArrayList retval = new ArrayList();
		retval.add(conType);
		retval.add(conditon);
		retval.add(curItems);
		
		return retval;
		
    }
    
    
    /**
     * Returns null for an empty list or for a list holding only -1.
     */
    private int[] getSelectedIndices(IntList list){
		int total = list.size();
		if (total == 0) {
			return null;
		}
	
		if (total == 1) {
		    if (list.get(0) == -1) {
		    	return null;
		    }
		}
        int[] indices = list.toArray();
	
	    return indices;           
	}

    /**
     * Returns null for an empty list or for a list holding only null.
     */
    private Color[] toColorArray(Vector _list){
		int total = _list.size();
		if (total == 0) {
		    return null;
		}
	
		if (total == 1) {
		    if (_list.get(0) == null) {
		    	return null;
		    }
		}
		
		Color[] array = new Color[total];
        _list.toArray(array);
	
	    return array;           
	}

	/**
	 * Returns null for an empty list.
	 */
	private String[] toStringArray(Vector _list){
		int total = _list.size();
		if (total == 0) {
			return null;
		}
	
		if (total == 1) {
		    if (_list.get(0) == "-1") {
		    	return null;
		    }
		}
		
		String[] array = new String[0];
        array = (String[]) _list.toArray(array);
	
	    return array;           
	}

	@Override
	public IntList getFillColor() {
		return null;
	}

	@Override
	public IntList getStrokeColor() {
		return null;
	}
	
    public boolean isDone() {
        return done ;
    }
    
    /**
     * Clears the blank flag and entries before rebuilding, so stale items from an earlier column
     * never remain.
     */
    public Vector collectItems(SheetModel2 model, int col, int row) {
        blankCell = false;

        entries.clear();

        return collectValues(model, col, row);
    }
	
    /**
     * 扩展区域，扩展点X
     *        XXX
     *        XXX
     * @param range 原始区域
     */
    public CellRange expandRect(SheetModel2 model, SheetGrid range, TableStyleManager sytleMgr) {
        // Builds a rect from the range's stored bounds and extends its end with
        // expandRangeHorizontal. The end is capped one before the start of any overlapping table
        // filter that starts at or after left. The new end is written back to the range only when
        // the rect grew.
        int top = range.getFrozenRow();
        int left = range.getFrozenColumn();
        int bottom = range.getHiddenRows();
        int right = range.getHiddenColumns();
        
        CellRange oldrect = new CellRange(top, bottom, left, right);
        // Nothing is expanded when left is not below model.getRowCount().
        if(left >= model.getRowCount()){
        	return oldrect;
        }
        
        CellRange rec = RangeExpander.expandRangeHorizontal(model, top, bottom, left, right);
        Vector v = new Vector();
        v.add(rec);

        int rightBound = model.getLastRow()+1;
        AutoFilter[] filters = null;
        AutoFilter filter = null;
        if(sytleMgr != null){
        	filters = 	sytleMgr.findCellsForRanges(model, v);
        	if(filters != null){
        		for(int i=0; i<filters.length; i++){
        			filter = filters[i];
        			CellRange filterRange = filter.getRange();
        			if(filterRange.getStartRow() >= left){
        				// The four tests cover a filter that overlaps the start, spans the whole
        				// width, overlaps the end, or lies strictly inside the bottom..right span.
        				if((filterRange.getStartColumn() <= bottom && filterRange.getEndColumn() <= right && filterRange.getEndColumn() >= bottom)
        					|| (filterRange.getStartColumn() <= bottom && filterRange.getEndColumn() >= right) 
        					|| (filterRange.getStartColumn() >= bottom && filterRange.getEndColumn() >= right && filterRange.getStartColumn() <= right)
        					|| (filterRange.getStartColumn() > bottom && filterRange.getEndColumn() < right)){
        					// Keeps the smallest cap. For example, filters starting at 20 and 30
        					// cap the end at 19.
        					rightBound = rightBound > filterRange.getStartRow()-1 ? filterRange.getStartRow()-1: rightBound;
        				}
        			}
        		}
        		if(rightBound != model.getLastRow()+1){
        			rec.setEndRow(rightBound);
        		}
        	}
        }
        
        if(oldrect.getEndRow() < rec.getEndRow()){
            oldrect.setEndRow(rec.getEndRow());
            range.setFrozenColumn(rec.getEndRow());
        }
        
        return oldrect;
    }
	
    /**
     * dst[0] receives the flag for start+1, so dst must hold at least end-start entries.
     */
    private void copyHiddenFlags(SheetModel2 model, boolean[] dst, int start, int end) {
        for(int i = start+1, j = 0; i <= end; i++) {
            dst[j++] = model.isRowHidden(i);
        }
    }
	

    /**
     * 判断单元格式样是否为百分数
     * 
     * @param style 单元格样式
     * @return boolean
     */
    private boolean isPercentFormat(CellStyle2 style) {
        // A style counts as percent if formatType is 4, or if formatType is 11 and its formatCode
        // resolves to type 4.
        if(style == null || !style.numberFormatSet) {
            return false;
        }

        // 百分比
        if(style.formatType == 4) {
            return true;
        } else if(style.formatType == 11) {
            if(CellTextUtil.getFormatType(style.formatCode) == 4) {
                return true;
            } else {
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Rebuilds range, lastIndex, hiddenRows, the item lists, valueMap (occurrences per upper-cased
     * display key) and dialogMode for the column.
     */
    private Vector collectValues(SheetModel2 model, int col, int row) {
		RangeEditHandler cachedRange;
		TableStyleManager sytleMgr = (TableStyleManager) model.getView().getManager(10);
		AutoFilter filter = null;
		boolean booleanFlag = false;
		
		if(sytleMgr != null){
			filter = sytleMgr.findCellAt(model, col, row, col, row);
		}
		// When a table filter exists, its inner range end is stored in the range and the range is
		// used as is, with no expansion.
		if(filter != null && filter.getFilterState() != null){
			booleanFlag = true;
			range = filter.getFilterState();
			CellRange tempRect = filter.getInnerRange();
			range.setFrozenColumn(tempRect.getEndRow());
			filter.setFilterState(range);
		}else{
			cachedRange = (RangeEditHandler) model.getModelObject(5);
			range = cachedRange == null ? null : cachedRange.getRange();   
		}
		
		CellRange rect = booleanFlag ? new CellRange(range.getFrozenRow(), range.getHiddenRows(), range.getFrozenColumn(), range.getHiddenColumns()) : 
			expandRect(model, range, sytleMgr);
		
		//隐藏行
        lastIndex = range.getFrozenColumn();
        if (lastIndex < rect.getEndRow()) {
            lastIndex = rect.getEndRow();
        }          

        int lrow = this.row - range.getHiddenRows();
        
        // hiddenRows is indexed by i-col-1 for i in col+1..lastIndex, so lastIndex-col entries are
        // needed.
        hiddenRows = new boolean[lastIndex - col];
        locked = true;

        final SpreadsheetView view = model.getView();		    
        // Columns that have a condition get their flags from refreshRows. Otherwise hidden flags
        // are copied only when some row height is non-zero.
        boolean bool = range.getRowSize(lrow) > 0 ? true : false;
        
        if(bool) {
    	     refreshRows(model, range, lrow, filter);               
        } else if (!bool && range != null) {
    		int[]rowHeight = range.getRowHeights();
    		boolean Flag = false;
    		if(rowHeight != null){
    			for (int l = rowHeight.length - 1; l >= 0; l--) {						
    				if (rowHeight[l] == 0) {
    					continue;
    				}else {
    					Flag = true;
    					break;
    				}
    			}
    			if (Flag) {
    				copyHiddenFlags(model, hiddenRows, col, lastIndex);
    			}
    		}
        }
        
        levelCount = 0;
        byRow = false;
        autoColor = false;
        checked = false;
        fillIndexes = new IntList();
		colorList = new Vector();
        items = new Vector();
        CellStyle2 style = ToolSelector.select(model, 5);
        
        // Recalculates before any value is read, so formula cells contribute current results.
        model.getCalcEngine().recalculate();
        
        locked = false;
        boolean zeroIsBlank = !model.isZeroDisplayed(view.getCurrentSheet());
        
        SortedObjectList unique = new SortedObjectList();
        SortedObjectList doubleSet = new SortedObjectList();
        ArrayList doubleList = new ArrayList();

        SortedObjectList others = new SortedObjectList();
        SortedObjectList equalList = new SortedObjectList();
        
        valueMap = new TreeMap();//排序
        
        String[] specialItems =  new String[9];
		
        CellRange lastStart = null;
        filterEnabled = false;
        blankCell = false;
        
        Vector filterValues = new Vector();
        int nameSize = 0;
        int textSize = 0;
        int numeSize = 0;

        CompareContext.setEnabled(false);
        //判断是否存在动态条件格式
        hasDynamicCriteria((ConditionalFormat) model.getModelObject(4));
        
        CellStyle2 tmpStyle = null;
        style.customIndexSet = false;
        style.customIndex = 0;
        style.customDataSet = false;
        style.customData = null;
		
		tmpStyle = view.getDefaultStyle();
		
		if (tmpStyle.customIndexSet) {
			style.customIndexSet = true;
			style.customIndex = tmpStyle.customIndex;
		}
		if (tmpStyle.customDataSet) {
			style.customDataSet = true;
        	style.customData = tmpStyle.customData;
		}
		
		//合并单元格忽略后续单元格内容
        model.loadColumn(row);
        for(int i = col + 1; i <= lastIndex; i++) {
        	CellStyle2 style0 = (CellStyle2) style.clone();
        	
            // A row is skipped only if it was hidden before the refresh and is still hidden.
            if(hiddenRows[i - col - 1] && model.isRowHidden(i)) {
                continue;
            }
            if (!bool && model.isRowHidden(i)) {
            	continue;
            }
     
            Object v = model.getCellValue(i, row);
            v = FilterUtils.unwrapValue(v);
			// Merge tracking covers only the first 10000 cells after col. While lastStart is set,
			// cells inside that merged range are skipped.
			if (i < col + 10001) {
            	if (lastStart != null) {
        			if (lastStart.contains(i, row, i, row)) {
        				continue;
					} else {
						lastStart = null;
						if (v == null && row != 0) {
							CellStyle2 cs = model.getCellStyle(i, row);
							if (cs != null && cs.isMerged()) {
								lastStart = model.getMergedRange(i, row);
							}
						}
					}
        		} else if (v == null){
        			CellStyle2 cs = model.getCellStyle(i, row);
        			if (cs != null && cs.isMerged()) {
        				lastStart = model.getMergedRange(i, row);
					}
        		}
			}

            // When zero display is off, a zero outside a merge counts as a blank.
            if(zeroIsBlank && v instanceof Number && ((Number) v).doubleValue() == 0) {
                if (model.getMergedRange(i, row) == null) {
                	if (valueMap.containsKey("(\u7a7a\u767d)".toUpperCase())) {
            			valueMap.put("(\u7a7a\u767d)", (Long)valueMap.get("(\u7a7a\u767d)".toUpperCase()) + 1);
            		}else {
            			valueMap.put("(\u7a7a\u767d)".toUpperCase(), 1l);
            		}
					blankCell = true;
                }                            	
            } else if(v instanceof Number) {
            	CellStyle2 numStyle = model.getView().getStyleTable().getStyle(model.getStyleIndex(i, row), true);            	
            	double tempValue = ((Number)v).doubleValue();
            	// 超出日期范围时显示为 #######
            	boolean overflow = false;
            	//是否是百分数
                if(isPercentFormat(numStyle)){
                	// Values below 0 or above 2958465.999999 show as "#######". The rest are
                	// recorded as spans via toDateParts and addSpan.
                	if(tempValue < 0 || tempValue > 2958465.999999) {
                		overflow = true;
                	}
                	else{
		                // levelCount becomes at least 1, and becomes 2 once any value has a
		                // fractional part. For example, 45000.5 sets it to 2.
		                levelCount = levelCount > 0 ? levelCount : 1;
	                	
		                if(tempValue % 1 > 0){
		                	levelCount = 2;
		                }
	                	
		                String key = "";
	                	key = SheetUtils.getCellDisplayText(model, i, row);
		                if(valueMap.containsKey(key)) {
	                		valueMap.put(key, (Long)valueMap.get(key) + 1);
		                }else {
	                		valueMap.put(key, 1l);
		                }
					
	                	int color = indexOfOption(numStyle.getFormatName());
	                	numeSize++;
	                	int[] array = NumberFormatter.toDateParts(tempValue, view.getDateMode());
	                	addSpan(doubleList, array[0], array[1], array[2], array[3], array[4], array[5], color);
		                String item = SheetUtils.toDisplayString(view, v, numStyle);
		                if (!doubleSet.contains(item)) {
	        				doubleSet.add(item);
	        			}
	                    continue;
                	}
                }
                	if(zeroIsBlank && ((Number) v).doubleValue() == 0) {
                		 if (model.getMergedRange(i, row) == null) {
                     		if (valueMap.containsKey("(\u7a7a\u767d)".toUpperCase())) {
                     			valueMap.put("(\u7a7a\u767d)", (Long)valueMap.get("(\u7a7a\u767d)".toUpperCase()) + 1);
                     		}else {
                     			valueMap.put("(\u7a7a\u767d)".toUpperCase(), 1l);
                     		}
       						blankCell = true;
                	}
            	} else {
                    filterEnabled = true;
                    String display = null;
                    	
                    	if(overflow){
	                		display = "#######";
	                	}else{
	                		display = SheetUtils.toDisplayString(view, v, numStyle);
	                		 if(display != null && display.length() > 0){
	     	                	display = display.trim();
	     	                }
	                	}

                    KeyValueItem item = new KeyValueItem();
                    item.key = display;
                    item.value = v;
                    
                    textSize++;
                    String key = display.toUpperCase();
                    if(valueMap.containsKey(key)) {
                		valueMap.put(key, (Long)valueMap.get(key) + 1);
                    }else {
                		valueMap.put(key, 1l);
                    }
					
					if (!unique.contains(key)) {
						unique.add(key);
						others.addItem(item);
					}
                    
                	}
            } else if(v instanceof ErrorValue) {
                final int code = ((ErrorValue) v).getCode();
                String display = ErrorValue.codeToText(code);
                
                if(valueMap.containsKey(display)) {
            		valueMap.put(display, (Long)valueMap.get(display) + 1);
                }else {
            		valueMap.put(display, 1l);
                }
                
				if (!unique.contains(display)) {
					unique.add(display);
					// Error codes index slot code-5, so only codes 5..13 fit the 9-slot array.
					specialItems[code - 5] = display;
				}
            } else if(v instanceof Boolean) {
                Boolean b = (Boolean) v;
                String display = null;
                int type = -1;

                if(b == Boolean.FALSE) {
                    display = "FALSE";
                    type = 0;
                } else if(b == Boolean.TRUE) {
                    display = "TRUE";
                    type = 1;
                }
              
                textSize++;
                
                if(valueMap.containsKey(display)) {
            		valueMap.put(display, (Long)valueMap.get(display) + 1);
                }else {
            		valueMap.put(display, 1l);
                }
                
				if (!unique.contains(display)) {
					unique.add(display);
					specialItems[type] = display;
				}
            } else {
                final String display;
                
                if (v instanceof LinkRange) {
                	display = ((LinkRange)v).toRangeString();
                }else {
                  display = SheetUtils.toDisplayString(view, v, model.getCellStyle(i, row));
                  if(v instanceof TextRun){
                    	v = SheetUtils.getTrimmedText((TextRun) v);
                    }
                }
                String txt = display;
                CellStyle2 ss = null;

                if(txt != null && txt.length() > 0){
                	txt = txt.trim();//根据所需,过滤前面和后面的空格               	
                }
			
                if(txt == null || txt.length() == 0) {
                    // An empty cell counts as blank unless it lies in a merge whose anchor holds a
                    // value and does not start at the range's first row. In that case the anchor's
                    // value and text are used instead.
                    if(lastStart == null || model.getCellValue(lastStart.getStartRow(), lastStart.getStartColumn()) == null || lastStart.getStartRow() == range.getFrozenRow()) {
                    	if (valueMap.containsKey("(\u7a7a\u767d)".toUpperCase())) {
                			valueMap.put("(\u7a7a\u767d)", (Long)valueMap.get("(\u7a7a\u767d)".toUpperCase()) + 1);
                		}else {
                			valueMap.put("(\u7a7a\u767d)".toUpperCase(), 1l);
                		}
						blankCell = true;
						continue;
                    }
                    v = model.getCellValue(lastStart.getStartRow(), lastStart.getStartColumn());
                    v = FilterUtils.unwrapValue(v);
                    if (row == lastStart.getStartColumn() && lastStart.getStartRow() != col) {
                    	continue;
                    }
                    txt = SheetUtils.toDisplayString(view, v, model.getCellStyle(lastStart.getStartRow(), lastStart.getStartColumn()));
                    if(txt != null && txt.length() > 0){
                    	txt = txt.trim();//根据所需,过滤前面和后面的空格
                    }
                }
                NamedSortKey item = new NamedSortKey();
                item.key = txt;
                item.value = v.toString();
                
                nameSize++;
                String key = txt.toUpperCase();
                
                if(valueMap.containsKey(key)) {
            		valueMap.put(key, (Long)valueMap.get(key) + 1);
                }else {
            		valueMap.put(key, 1l);
                }
				
				if (!unique.contains(key)) {
					unique.add(key);
					equalList.addItem(item);
				}
            }
        }

		// dialogMode follows the most frequent kind. Ties favour mode 0 (names), then mode 1
		// (text). For example, 3 names, 3 texts and 1 number give mode 0.
		int finalNumber = Math.max(Math.max(nameSize, textSize), numeSize);

		if (nameSize == finalNumber) {
			dialogMode = 0;
		}else if (textSize == finalNumber) {
			dialogMode = 1;
		}else {
			dialogMode = 2;
		}

		Vector vec = new Vector();
		// Spans are added in reverse order, and listSize counts them. The returned vector holds
		// the spans, then the sorted others, the sorted equalList and the special items in slot
		// order. entries gets doubleSet and the value items but not the spans.
		for (int l = doubleList.size() - 1; l >= 0; l--) {
			vec.add(doubleList.get(l));
		}
		listSize = vec.size();
		
		if (doubleSet.size() > 0) {
			entries.addAll(doubleSet.getItems());
		}

		Vector vec2 = new Vector();
		if (others != null) {
			others.sort();
			vec2.addAll(others.getItems());
		}
		if (equalList != null) {
			equalList.sort();
			vec2.addAll(equalList.getItems());
		}
		
		for (int j = 0; j < specialItems.length; j++) {
			if (specialItems[j] != null) {
				vec2.add(specialItems[j]);
			}
		}
		
		// Kept in this order: others, equalList, specialItems, doubleList.
		collectedLists = new Object[]{others, equalList, specialItems, doubleList};

		vec.addAll(vec2);
		entries.addAll(vec2);

		return vec;
    }

}
