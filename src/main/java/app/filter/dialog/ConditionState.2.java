package app.filter.dialog;

import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetGrid;
import game.commonkit.CompareContext;
import app.range.model.AutoFilterRange;
import app.range.model.FilterCondition;
import app.range.model.FilterUtils;
import app.range.model.Layout;
import app.range.model.ConditionRenderer;
import app.sheet.calc.RecalcController;
import app.sheet.subtotal.AutoFilter;
import app.format2.IntList;
import emo.doors.DoorData;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds the state of the filter dialog and applies auto-filter rules to a sheet range, one column
 * at a time, hiding and showing rows as each rule decides.
 */
public class ConditionState implements Layout, ConditionRenderer, Serializable {

	private int lastIndex;
	
    /**
     * One flag per data row. Index 0 is the row just below the header row, so a sheet row i maps
     * to i - row - 1. A true entry means an earlier rule already excluded the row, and later rules
     * skip testing it. The array must hold at least lastIndex - row entries.
     */
    private boolean[] hiddenRows;
	
	private int listSize;
	
	/**
	 * The cut-off computed by the most recent top, bottom or average rule.
	 */
	private double threshold;
	
    private boolean averageInvalid;
    
    private boolean done;
    
    private boolean fillColorSet;
	
    private int dialogMode;
	
    private boolean checked;
    
    private boolean colorUseful;

    private boolean customFilter;
    
    private boolean byRow;
    
    private boolean blankIncluded;
	
    /**
     * When set, rules only update hiddenRows. They leave the sheet's hidden state and the
     * trues/falses lists alone, and filter() commits nothing.
     */
    private boolean locked;
    
    private boolean autoApply = false;
    
    private boolean enabled;
    
    private int levelCount = 0;
    
    private boolean autoColor;
    
    private boolean spare;

    TreeMap itemMap;

    Object[] items;
	
	/**
	 * Each entry of rowHeights picks the rule that applyRule runs for that column, and -1 means
	 * the column has no rule. trues collects the rows a pass hides and falses the rows it shows.
	 * commitResult later stores them through setValidRows and setValidColumns, which refreshRange
	 * replays as hide and show.
	 */
	public void filter(SheetModel2 sheetModel, SheetGrid grid, int type, AutoFilter subtotal, boolean show) {
		int[] rowHeights = grid.getRowHeights();
		FilterCondition[] conditions = ((AutoFilterRange) grid).getConditions();
		
		int length = rowHeights.length;

		IntList trues = new IntList();
		IntList falses = new IntList();

		// Rows already stored as valid rows are seeded into trues so the merge in commitResult
		// keeps them.
		int[] validRows = grid.getValidRows();
		if (validRows != null && validRows.length > 0) {
			for (int i = 0; i < validRows.length; i++) {
				trues.add(validRows[i]);
			}
		}
		int frozen = grid.getHiddenRows();
		int row = grid.getFrozenRow();
		// Apply every column's rule unless a single column is given
		if (locked || type < 0 || type >= length) {
			// Columns run from last to first. The column equal to type is skipped, which only
			// happens on this path when locked is set.
			for (int i = length - 1; i >= 0; i--) {
				if (rowHeights[i] == -1 || i == type)
					continue;
				// frozen is added to the column index to form the sheet column passed as hRow.
				applyRule(sheetModel, row, lastIndex, i + frozen, rowHeights[i], conditions[i], trues, falses, show);
			}
			if (!locked) { 
				if (subtotal != null) {
					commitResult(sheetModel, trues, falses, grid, subtotal);
				} else {
					reportMatchCount(sheetModel, row, lastIndex, trues, falses);
				}
			}
		} else {
			applyRule(sheetModel, row, lastIndex, type + frozen, rowHeights[type], conditions[type], trues, falses, show);
			// Entry 0 matches no case in applyRule, so no test runs. Visibility of each data row
			// is then restored from hiddenRows, and rows left visible are coloured black.
			if (rowHeights[type] == 0) {
				for (int col = row + 1; col <= grid.getFrozenColumn(); col++) {
					if (hiddenRows != null && hiddenRows.length > 0) {
						if (hiddenRows[col - row - 1]) {
							sheetModel.setRowHidden(col, true, null);
						} else {
							sheetModel.setRowHidden(col, false, null);
							sheetModel.setRowColor(col, Color.black);
						}
					}
				}					
			}
			
			if (subtotal != null) {
				commitResult(sheetModel, trues, falses, grid, subtotal);
				RecalcController.applyRect(sheetModel.getBook(), sheetModel, row, 0, lastIndex, 16383);
			} else {
				// An average rule whose average could not be computed sets averageInvalid and
				// returns early, so no count is reported in that case.
				if (!averageInvalid)
					reportMatchCount(sheetModel, row, lastIndex, trues, falses);
			}
		}
	}
	
	/* 
	 * Applies the rule of one filter type to the column hRow.
	 */
	private void applyRule(SheetModel2 sheetModel, int first, int last, int hRow, int rowHeights, FilterCondition cond, IntList trues, IntList falses, boolean show) {
		switch (rowHeights) {
			case 1: 
				applyEquals(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 2: 
				applyTopItems(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 3: 
				applyTopPercent(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 4: 
				applyNotEquals(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 5: 
				applyBottomItems(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 6: 
				applyBottomPercent(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 8: 
				applyNonBlank(sheetModel, first, last, hRow, trues, falses, show);
				break;
			case 9:
				applyBlank(sheetModel, first, last, hRow, trues, falses, show);
				 break;
			case 10:
			case 24:
			case 25:
				filterByText(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 11:
				filterByNumber(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 12:
				filterByDate(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 13:
				applyBelowAverage(sheetModel, first, last, hRow, trues, falses, show);
				break;
			case 14:
				applyAboveAverage(sheetModel, first, last, hRow, trues, falses, show);
				break;
			case 15:
				if (cond.getAndOrOr()) {
					applyNotEquals(sheetModel, first, last, hRow, cond, trues, falses, show);
				} else {
					applyEquals(sheetModel, first, last, hRow, cond, trues, falses, show);
				}
				break;
			case 16:
				filterByTime(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
			case 17:
				filterByColor(sheetModel, first, last, hRow, cond, trues, falses, show);
				break;
		}
	}
	 
	/**
	 * A row stays visible only when its cell matches both conditions. For each comparison, the
	 * flag named numeric holds the result of isWildcard, and the text is parsed into a value only
	 * when it is not a wildcard.
	 */
	private void applyEquals(SheetModel2 sheetModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
	    boolean caseInsensitive = !sheetModel.isCaseSensitive(sheetModel.getBook().getSettings());
	    int compareSign1 = cond.getCompare1();
	    String comData1 = cond.getComData1();
	    Object data1 = null;
	    int num = 0;
	    boolean numeric1 = false;
	    if (!(numeric1 = FilterUtils.isWildcard(comData1))) {
	        data1 = FilterUtils.parseValue(comData1);
	    }
	    
	    int compareSign2 = cond.getCompare2();
	    String comData2 = cond.getComData2();
	    Object data2 = null;
	    int num2 = 0;
	    boolean numeric2 = false;
	    if (!(numeric2 = FilterUtils.isWildcard(comData2))) {
	        data2 = FilterUtils.parseValue(comData2);
	    }
	    
        // Puts the shared comparison context into all-conditions mode before any matches() call in
        // the loop.
        CompareContext.setMatchAny(false);
        for (int i = row + 1; i <= lastTitle; i++) {
            sheetModel.setRowColor(i, Color.blue);
            if (!hiddenRows[i - row - 1]) {
                Object o = sheetModel.getCellValue(i, hRow);
                if (FilterUtils.matches(sheetModel, caseInsensitive, o, i, hRow, compareSign1, data1, comData1, numeric1, false, null)
                		&& FilterUtils.matches(sheetModel, caseInsensitive, o, i, hRow, compareSign2, data2, comData2, numeric2, false, null)) {
                    if (!locked) {
                        falses.add(i);
                        sheetModel.setRowHidden(i, false, null);
                    }
                } else {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        sheetModel.setRowHidden(i, true, null);
                    }
                }
            } else if (!locked && !sheetModel.isRowHidden(i)) {
                sheetModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
     	sheetModel.notifyChange(70368744177664L);
	}
	
	/**
	 * A row stays visible when its cell matches either condition. The second condition is tried
	 * only when compareSign2 is not 0. For wildcard text, signs 3 and 5 compare against the
	 * stripped text with the flag cleared, while signs 4 and 6 use the stripped text as the parsed
	 * value.
	 */
	private void applyNotEquals(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
		boolean caseInsensitive = !rangeModel.isCaseSensitive(rangeModel
				.getBook().getSettings());
	
		int compareSign1 = cond.getCompare1();
		String comData1 = cond.getComData1();
		Object data1 = null;
		int num = 0;
		boolean numeric1 = false;
		if (!(numeric1 = FilterUtils.isWildcard(comData1))) {
			data1 = FilterUtils.parseValue(comData1);
		} else {
			if (compareSign1 == 3 || compareSign1 == 5) {
				comData1 = FilterUtils.stripWildcards(comData1);
				numeric1 = false;
			} else if (compareSign1 == 4 || compareSign1 == 6) {
				data1 = FilterUtils.stripWildcards(comData1);
			}
		}
		
		int compareSign2 = cond.getCompare2();	
		String comData2 = cond.getComData2();
		Object data2 = null;
		int num2 = 0;
		boolean numeric2 = false;
		if (!(numeric2 = FilterUtils.isWildcard(comData2))) {
			data2 = FilterUtils.parseValue(comData2);
		} else {
			if (compareSign2 == 3 || compareSign2 == 5) {
				comData2 = FilterUtils.stripWildcards(comData2);
				numeric2 = false;
			} else if (compareSign2 == 4 || compareSign2 == 6) {
				data2 = FilterUtils.stripWildcards(comData2);
			}
		}

        // Puts the shared comparison context into any-condition mode for this loop.
        CompareContext.setMatchAny(true);
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object o = rangeModel.getCellValue(i, hRow);
                if (FilterUtils.matches(
						rangeModel, caseInsensitive, o, i, hRow,
						compareSign1, data1, comData1, numeric1, false, null)
						|| (compareSign2 != 0 && FilterUtils
								.matches(rangeModel, caseInsensitive, o,
										i, hRow, compareSign2, data2,
										comData2, numeric2, false, null))) {
                    if (!locked) {
                        falses.add(i);
                        rangeModel.setRowHidden(i, false, null);
                    }
                } else {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
    	rangeModel.notifyChange(70368744177664L);
	}
	
	/**
	 * Reads the int[] of marked rows stored at slot (0, 0), repaints each of them with the menu
	 * font colour, then clears slots 2, 1 and 0. It is a no-op when either argument or the door
	 * data is null.
	 */
	private void clearMarks(SpreadsheetView grid, SheetModel2 grid2Sheet) {
		if (grid == null || grid2Sheet == null) { return; }
		
		DoorData da = grid.getDoorData(grid2Sheet.getSheetId());
		if (da == null) { return; }
		
		Object o = da.getValue(0, 0);
		if (o instanceof int[]) {
			int[] rows = (int[]) o;
			
			for (int i = 0; i < rows.length; i++) {
				FilterUtils.markRow(grid2Sheet, rows[i], UIConstants.MENU_FONTCOLOR);
			}
		}
		
		da.putObject(0, 2, null);
		da.putObject(0, 1, null);
		da.putObject(0, 0, null);
	}

	/**
	 * falses is stored as the valid columns before the null check, so the shown rows are recorded
	 * even when trues is null.
	 */
	private void commitResult(SheetModel2 rangeModel, IntList trues, IntList falses, SheetGrid grid, AutoFilter subtotal) {
		grid.setValidColumns(falses.toArray());

		if (trues == null){ 

			 return;

		}

		// Reports how many records were found among the lastIndex - getFrozenRow() records in the
		// range.
		rangeModel.getBook().getMessageBar().showMessage(rangeModel, "在 " + (this.lastIndex - grid.getFrozenRow()) + ' ' + "条记录中找到" + ' ' + falses.size() + ' ' + "个");		
		int[] oldIncluded = grid.getValidRows();
		int[] newIncluded = trues.toArray();
		
		if (oldIncluded == null) {
			Arrays.sort(newIncluded);
			grid.setValidRows(newIncluded);
			return;
		}
		
		int oldLength = oldIncluded.length;
		int newLength = trues.size();
		if (oldLength < newLength) {
			Arrays.sort(newIncluded);
			for (int i = oldLength - 1; i >= 0; i--) {
				if (Arrays.binarySearch(newIncluded, oldIncluded[i]) == -1) {
					trues.add(oldIncluded[i]);
				}
			}
		} else {
			trues.clear();
			for (int i = oldLength - 1; i >= 0; i--) {
				trues.add(oldIncluded[i]);
			}
			for (int i = newLength - 1; i >= 0; i--) {
				if (Arrays.binarySearch(oldIncluded, newIncluded[i]) == -1) {
					trues.add(newIncluded[i]);
				}
			}
		}
		
		// The union is sorted before it is stored, because the next call binary-searches the
		// stored array.
		int[] total = trues.toArray();
		Arrays.sort(total);
		grid.setValidRows(total);
		subtotal.refresh(grid);
	}
	
	/**
	 * Sorts a copy of the recorded rows and stores it under key 216 at location. A null record
	 * leaves the grid unchanged.
	 */
	public void refreshMarks(SpreadsheetView grid, int location, IntList record, int rowNumber) {
		if (record == null) { return; }
		
		int[] rows = record.toArray();
		Arrays.sort(rows);
		grid.setRowData(location, 216, rowNumber, rows);
	}
	
	private void applyTopItems(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
        double[] itemArray = collectNumbers(rangeModel, row, lastTitle, hRow, show);
        if (itemArray == null){
           return;
        }
        int totalCount = itemArray.length;
        if (totalCount == 0) return;
		// The count is capped at the number of values. findThresholdValue needs it to be at least
		// 1.
		int itemTop = cond.getHowMuch();
		if (itemTop > totalCount) {
			itemTop = totalCount;
		}

        // Rows whose value is greater than the threshold, or whose value is not a number, are
        // excluded.
        double threshold = findThresholdValue(itemArray, itemTop);
        this.threshold = threshold;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isGreaterThan(cellObj, threshold)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
       rangeModel.notifyChange(70368744177664L);
	}
	
	/**
	 * subtotal must be non-null whenever grid is non-null. Valid rows are re-hidden and valid
	 * columns re-shown, then every data row is coloured blue if visible and black if hidden.
	 */
	public void refreshRange(SheetModel2 rangeModel, SheetGrid grid, AutoFilter subtotal) {
		if (grid == null || !subtotal.isEnabled()) return;
		int[] hiddenRowNumbers = grid.getValidRows();
		int[] hiddenColNumbers = grid.getValidColumns();
		
		if (hiddenRowNumbers != null) {
			for (int i = 0; i < hiddenRowNumbers.length; i++) { 
			    if (!rangeModel.isRowHidden(hiddenRowNumbers[i])) {
			       rangeModel.setRowHidden(hiddenRowNumbers[i], true, null);
			    }
			}
		}
		
		if (hiddenColNumbers != null) {
			for (int i = 0; i < hiddenColNumbers.length; i++) {
				if (rangeModel.isRowHidden(hiddenColNumbers[i])) {
					rangeModel.setRowHidden(hiddenColNumbers[i], false, null);
				}
			}
		}
		
		for (int i = grid.getFrozenRow() + 1; i <= grid.getFrozenColumn(); i++) {
			if (!rangeModel.isRowHidden(i)) {
				rangeModel.setRowColor(i, Color.blue);
			} else {
				rangeModel.setRowColor(i, Color.black);
			}
		} 
		
		RecalcController.applyRect(rangeModel.getBook(), rangeModel, grid.getFrozenRow(), 0, lastIndex, 16383);
	}
	
	/**
	 * Takes the value at position num - 1 and then walks past any equal values that follow it, so
	 * ties share the cut-off. For example, with {9, 7, 7, 5} and num 2 it returns 7. num must lie
	 * between 1 and numbers.length.
	 */
	private double findThresholdValue(double[] numbers, int num) {
        int total = numbers.length;
        double value = numbers[num - 1];
        int i = 0;
        while (num + i < total && numbers[num + i] == value) {
            value = numbers[num + i++];
        }
        return value;
    }

    private void applyTopPercent(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
        double[] itemArray = collectNumbers(rangeModel, row, lastTitle, hRow, show);
        if (itemArray == null){
           return;
        }
        int totalCount = itemArray.length;
        if (totalCount == 0) return;
        float num = cond.getHowMuch();
        // Example: with 10 values and a 25 percent setting, 10 * 25 / 100 = 2.5 truncates to 2,
        // giving index 1. The index is then clamped to between 0 and totalCount - 1.
        int index = (int) (totalCount * num / 100f) - 1;
        if (index < 0) index = 0;
        if (index >= totalCount) index = totalCount - 1;
        double threshold = itemArray[index];
        this.threshold = threshold;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isGreaterThan(cellObj, threshold)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        if (show)
       rangeModel.notifyChange(70368744177664L);
	}
	
	private void applyBottomItems(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition compareValue, IntList trues, IntList falses, boolean show) {
        double[] itemArray = collectNumbers(rangeModel, row, lastTitle, hRow, show);
        if (itemArray == null){
           return;
        }
        int totalCount = itemArray.length;
        if (totalCount == 0) return;
		int itemTop = compareValue.getHowMuch();
		if (itemTop > totalCount) {
			itemTop = totalCount;
		}
		
        // Example: with 10 values and a count of 3, the threshold is itemArray[7]. A count of 0
        // would give index totalCount, so the count must be at least 1.
        double threshold = itemArray[totalCount - itemTop];
        this.threshold = threshold;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isLessThan(cellObj, threshold)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
    if (show)
       rangeModel.notifyChange(70368744177664L);
  }
	
	private void applyBottomPercent(SheetModel2 rangeModel, int row, int lastTitle, int hRow, FilterCondition cond, IntList trues, IntList falses, boolean show) {
        double[] itemArray = collectNumbers(rangeModel, row, lastTitle, hRow, show);
        if (itemArray == null){
           return;
        }
		int totalCount = itemArray.length;
        if (totalCount == 0) return;
		float num = cond.getHowMuch();

		// Example: with 10 values and a 25 percent setting, index = 10 - 2 = 8. A setting of 0
		// gives 10, which the next line lowers to 9, and a setting over 100 goes negative and is
		// raised to 0.
		int index = totalCount-(int) (totalCount * num / 100f);
		if (index < 0) index = 0;
		if (index >= totalCount) index--; 
        double threshold = itemArray[index];
        this.threshold = threshold;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isLessThan(cellObj, threshold)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
 		rangeModel.notifyChange(70368744177664L);
	}
	
	private void applyAboveAverage(SheetModel2 rangeModel, int row, int lastTitle, int hRow, IntList trues, IntList falses, boolean show) {
        double avgVal = averageValue(rangeModel, row, lastTitle, hRow);
        // When no average can be computed, averageInvalid is set and no rows are touched.
        if (Double.isNaN(avgVal)) {
            this.averageInvalid = true;
            return;
        }
        this.threshold = avgVal;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                // Rows at or above the average are excluded, and so are rows whose value is not a
                // number.
                if (isAtLeast(cellObj, avgVal)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
       rangeModel.notifyChange(70368744177664L);
	}
	
	private void applyBelowAverage(SheetModel2 rangeModel, int row, int lastTitle, int hRow, IntList trues, IntList falses, boolean show) {
        double avgVal = averageValue(rangeModel, row, lastTitle, hRow);
        if (Double.isNaN(avgVal)) {
            this.averageInvalid = true;
            return;
        }
        this.threshold = avgVal;
        for (int i = row + 1; i <= lastTitle; i++) {
            rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object cellObj = rangeModel.getCellValue(i, hRow);
                if (isAtMost(cellObj, avgVal)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else if (!locked) {
                    falses.add(i);
                    rangeModel.setRowHidden(i, false, null);
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
    if (show)
        rangeModel.notifyChange(70368744177664L);
  }

    /**
     * A value that is not a number counts as satisfying the comparison, so callers exclude it
     * along with the values beyond the threshold. The three helpers below follow the same rule.
     */
    private boolean isGreaterThan(Object cellObj, double comparedNum) {
        Object obj = FilterUtils.toValue(cellObj);
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            if (d > comparedNum) return true;
            else return false;
        } else return true;
    }
    
    private boolean isAtLeast(Object cellObj, double comparedNum) {
        Object obj = FilterUtils.toValue(cellObj);
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            if (d >= comparedNum) return true;
            else return false;
        } else return true;
    }

    private boolean isLessThan(Object cellObj, double comparedNum) {
        Object obj = FilterUtils.toValue(cellObj);
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            if (d < comparedNum) return true;
            else return false;
        } else return true;
    }

    private boolean isAtMost(Object cellObj, double comparedNum) {
        Object obj = FilterUtils.toValue(cellObj);
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            if (d <= comparedNum) return true;
            else return false;
        } else return true;
    }

	private void applyNonBlank(SheetModel2 rangeModel, int row, int lastTitle, int hRow, IntList trues, IntList falses, boolean show) {
	        boolean caseInsensitive = !rangeModel.isCaseSensitive(rangeModel.getBook().getSettings());

			for (int i = row + 1; i <= lastTitle; i++) {
				rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
	            if (!hiddenRows[i - row - 1]) {
	                Object o = rangeModel.getCellValue(i, hRow);
	                // Here a blank cell keeps its row visible and a non-blank cell excludes it.
	                // applyBlank does the opposite.
	                if (FilterUtils.isBlank(o, caseInsensitive)) {
	    					if (!locked) {
	    					    falses.add(i);
	    						rangeModel.setRowHidden(i, false, null);
	    					}
	                } else {
	                    hiddenRows[i - row - 1] = true;
	                    if (!locked) {
	                        trues.add(i);
	                        rangeModel.setRowHidden(i, true, null);
	                    }
	                }
	            } else if (!locked && !rangeModel.isRowHidden(i)) {
	                rangeModel.setRowHidden(i, true, null);
	            }
	        }
	       
	        if (show)
	        rangeModel.notifyChange(70368744177664L);
	}
	
	private void applyBlank(SheetModel2 rangeModel, int row, int lastTitle, int hRow, IntList trues, IntList falses, boolean show) {
        boolean caseInsensitive = !rangeModel.isCaseSensitive(rangeModel.getBook().getSettings());

		for (int i = row + 1; i <= lastTitle; i++) {
			rangeModel.setRowColor(i, Color.blue);//在过滤的条件中设置筛选的时候的颜色
            if (!hiddenRows[i - row - 1]) {
                Object o = rangeModel.getCellValue(i, hRow);
                if (FilterUtils.isBlank(o, caseInsensitive)) {
                    hiddenRows[i - row - 1] = true;
                    if (!locked) {
                        trues.add(i);
                        rangeModel.setRowHidden(i, true, null);
                    }
                } else {
					if (!locked) {
					    falses.add(i);
						rangeModel.setRowHidden(i, false, null);
					}
                }
            } else if (!locked && !rangeModel.isRowHidden(i)) {
                rangeModel.setRowHidden(i, true, null);
            }
        }
        
        if (show)
        	rangeModel.notifyChange(70368744177664L);
	}

    /**
     * Drops null names, upper-cases the rest and sorts them. For example, {"b", null, "A"} gives
     * {"A", "B"}. When no names remain, it returns an all-null array as long as the input.
     */
    private String[] sortedUpperNames(String[] subtotals) {
        int len = subtotals.length;
        Vector group = new Vector();
        for (int i = 0; i < len; i++) {
            if (subtotals[i] != null) group.add(subtotals[i]);
        }
        String[] names = new String[group.size()];
        group.copyInto(names);

        len = names.length;
        if (len > 0) {
            String[] key = new String[len];
            for (int j = 0; j < len; j++) {
                key[j] = names[j].toUpperCase();
            }
            Arrays.sort(key);
            return key;
        }
        else {
            return new String[subtotals.length];
        }
    }
}
