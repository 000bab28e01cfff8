package app.filter.dialog;

import app.layout.NumberFormatter;
import app.layout.RangeExpander;
import app.value.CellValue;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.numfmt.ArgSeparator;
import app.range.model.ConditionRenderer;
import app.range.model.FilterCondition;
import app.range.model.FilterUtils;
import app.range.model.Layout;
import app.search.AppContext2;
import app.names.LinkRange;
import app.shape.sync.RangeHelper;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.MessageBox;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * Per-sheet state for running an auto filter. hiddenRows has one entry per data row below the
 * header (index = row - headerRow - 1), and a true entry stays true until clearFilter resets it,
 * so conditions on several columns combine: a row hidden by one stays hidden for the next. When
 * locked is set, the filter passes only record results in hiddenRows and leave the sheet rows and
 * the shown and hidden lists untouched.
 */
public class ConditionState implements Layout, ConditionRenderer, Serializable {
   private SheetGrid range;
   public boolean dirty2;
   private int lastIndex;
   private boolean locked;
   private boolean[] hiddenRows;
   private Vector items;
   private boolean checked;
   private boolean done;

   /**
    * Prefix match on the parts from toDateParts: a group of length n matches when the value's
    * first n parts equal it, whatever the remaining parts are. For example {a, b} matches every
    * value whose first two parts are a and b. A null groups array, an empty group or one longer
    * than 6 never matches.
    */
   private boolean matchesValueSet(int[][] groups, double value, boolean date1904) {
      if (groups == null) {
         return false;
      }
      int[] parts = NumberFormatter.toDateParts(value, date1904);
      for (int[] group : groups) {
         switch(group.length) {
         case 1:
            if (parts[0] == group[0]) {
               return true;
            }
            break;
         case 2:
            if (parts[0] == group[0] && parts[1] == group[1]) {
               return true;
            }
            break;
         case 3:
            if (parts[0] == group[0] && parts[1] == group[1] && parts[2] == group[2]) {
               return true;
            }
            break;
         case 4:
            if (parts[0] == group[0] && parts[1] == group[1] && parts[2] == group[2] && parts[3] == group[3]) {
               return true;
            }
            break;
         case 5:
            if (parts[0] == group[0] && parts[1] == group[1] && parts[2] == group[2] && parts[3] == group[3] && parts[4] == group[4]) {
               return true;
            }
            break;
         case 6:
            if (parts[0] == group[0] && parts[1] == group[1] && parts[2] == group[2] && parts[3] == group[3] && parts[4] == group[4] && parts[5] == group[5]) {
               return true;
            }
            break;
         default:
            break;
         }
      }
      return false;
   }

   /**
    * Hides data rows headerRow+1..lastRow whose cell fails the condition. Precondition: hiddenRows
    * covers lastRow - headerRow entries.
    */
   private void filterByText(SheetModel2 sheet, int headerRow, int lastRow, int column, FilterCondition condition, IntList hiddenList, IntList shownList, boolean fireEvent) {
      boolean external = !sheet.containsBook(sheet.getView().getActiveBook());
      boolean matchBlanks = condition.includesBlanks();
      int[][] dateGroups = condition.getDateGroups();
      String[] values = condition.getValues();
      String[] sortedValues;
      // binarySearch below needs sortedValues sorted in natural String order and in the same case
      // as text.toUpperCase(). With no values, {""} keeps the array non-empty, and since empty
      // text is always hidden, no row then passes on text.
      if (values != null && values.length != 0) {
         sortedValues = this.sortedUpperNames(values);
      } else {
         sortedValues = new String[]{""};
      }

      SpreadsheetView view = sheet.getView();

      for(int row = headerRow + 1; row <= lastRow; ++row) {
         int valueRow = row;
         int valueColumn = column;
         CellRange merged = sheet.getMergedRange(row, column);
         // Every row of a merged block is judged on the merge's top-left value, so the whole block
         // is shown or hidden together.
         if (merged != null) {
            valueRow = merged.getFirstRow();
            valueColumn = merged.getFirstColumn();
         }

         sheet.setRowColor(row, Color.blue);
         // Rows hidden by an earlier condition are only re-hidden on the sheet and are not
         // evaluated again.
         if (this.hiddenRows != null && this.hiddenRows[row - headerRow - 1]) {
            if (!this.locked && !sheet.isRowHidden(row)) {
               sheet.setRowHidden(row, true, null);
            }
         } else {
            Object cellValue = sheet.getCellValue(valueRow, valueColumn);
            boolean isDate = false;
            boolean dateMatched = false;
            boolean outOfRange = false;
            Object plainValue = FilterUtils.unwrapValue(cellValue);
            if (plainValue instanceof Number && this.isPercentFormat(sheet.getView().getStyleTable().getStyle(sheet.getStyleIndex(valueRow, valueColumn), true))) {
               double number = ((Number)plainValue).doubleValue();
               // Only numbers from 0 to 2958465.999999 are tried against the date groups. Others
               // are compared as the text "#######".
               if (number >= 0.0 && number <= 2.958465999999E06) {
                  isDate = true;
                  dateMatched = this.matchesValueSet(dateGroups, number, view.usesDate1904());
               } else {
                  outOfRange = true;
               }
            }

            boolean matched = isDate && dateMatched;
            // A date match or a blank match keeps the row without any text comparison.
            if (!matched && !(matchBlanks && FilterUtils.isBlankMatch(cellValue, external))) {
               String text = null;
               // Link text is used as it is, without the trim applied to formatted display text.
               if (cellValue instanceof SheetStorage) {
                  Object data = ((SheetStorage)cellValue).getData();
                  if (data instanceof LinkRange) {
                     text = ((LinkRange)data).getText();
                  }
               }

               if (text == null) {
                  if (outOfRange) {
                     text = "#######";
                  } else {
                     text = SheetUtils.toDisplayString(view, cellValue, sheet.getView().getStyleTable().getStyle(sheet.getStyleIndex(valueRow, valueColumn), true));
                     if (text != null && text.length() > 0) {
                        text = text.trim();
                     }
                  }
               }

               if (text == null || text.length() == 0 || Arrays.binarySearch(sortedValues, text.toUpperCase()) < 0) {
                  this.hiddenRows[row - headerRow - 1] = true;
                  if (this.locked) {
                     continue;
                  }
                  hiddenList.add(row);
                  sheet.setRowHidden(row, true, null);
                  continue;
               }
            }

            if (!this.locked) {
               shownList.add(row);
               sheet.setRowHidden(row, false, null);
            }
         }
      }

      if (sheet.getObjectManager().getCount(80) > 0) {
         RangeHelper.updateRange(headerRow + 1, lastRow, sheet);
      }

      if (fireEvent) {
         sheet.fireEvent(70368744177664L);
      }

   }

   /**
    * Same row pass as filterByText, but the test is a date period derived from
    * condition.getPeriodType(). This method reads the cell itself, not the top-left of a merge.
    * Precondition: hiddenRows is allocated, since it is not null-checked here.
    */
   private void filterByNumber(SheetModel2 sheet, int headerRow, int lastRow, int column, FilterCondition condition, IntList hiddenList, IntList shownList, boolean fireEvent) {
      int rangeStart = 0;
      int rangeEnd = 0;
      int periodType = condition.getPeriodType();
      int periodGroup = 0;
      int offset = 0;
      int quarter = 0;
      int month = 0;
      // Types 0-14 come in groups of three, 20-23 pick a quarter and 30-41 a month.
      switch(periodType) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
         // Worked example: type 4 gives periodGroup 3 and offset 0, type 3 gives offset 1, type 5
         // gives offset -1. Types 20..23 give quarter 0..3, and types 30..41 give month 1..12. Any
         // unlisted type keeps periodGroup 0 and offset 0, so it behaves like type 1.
         periodGroup = periodType / 3 * 3;
         offset = 1 - periodType % 3;
         break;
      case 15:
         periodGroup = 15;
         break;
      case 20:
      case 21:
      case 22:
      case 23:
         periodGroup = 20;
         quarter = periodType - 20;
         break;
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
         periodGroup = 30;
         month = periodType - 30 + 1;
         break;
      default:
         break;
      }

      boolean date1904 = sheet.getView().usesDate1904();
      // Quarter and month groups leave bounds null. rangeStart and rangeEnd then stay 0, but they
      // are read only in the default match branch.
      int[] bounds = null;
      switch(periodGroup) {
      case 0:
         bounds = NumberFormatter.getDayRange(offset, date1904);
         break;
      case 3:
         bounds = NumberFormatter.getWeekRange(offset, date1904);
         break;
      case 6:
         bounds = NumberFormatter.getMonthRange(-1, offset, date1904);
         break;
      case 9:
         bounds = NumberFormatter.getQuarterRange(-1, offset, date1904);
         break;
      case 12:
         bounds = NumberFormatter.getYearRange(offset, date1904);
         break;
      case 15:
         bounds = NumberFormatter.getYearToDateRange(date1904);
         break;
      default:
         break;
      }

      // The computed period is written back into the condition as two ANDed bounds, so the stored
      // condition describes the range that was applied.
      if (bounds != null) {
         rangeStart = bounds[0];
         rangeEnd = bounds[1];
         char separator = ArgSeparator.getSeparator();
         int[] startParts = NumberFormatter.toDateParts(rangeStart, sheet.getView().usesDate1904());
         condition.setFirstValue(new StringBuilder(String.valueOf(Integer.toString(startParts[0]))).append(separator).append(startParts[1]).append(separator)
               .append(startParts[2]).toString());
         condition.setFirstOperator(4);
         int[] endParts = NumberFormatter.toDateParts(rangeStart, sheet.getView().usesDate1904());
         condition.setSecondValue(new StringBuilder(String.valueOf(Integer.toString(endParts[0]))).append(separator).append(endParts[1]).append(separator)
               .append(endParts[2]).toString());
         condition.setSecondOperator(5);
         condition.setOrMode(false);
      }

      for(int row = headerRow + 1; row <= lastRow; ++row) {
         sheet.setRowColor(row, Color.blue);
         if (this.hiddenRows[row - headerRow - 1]) {
            if (!this.locked && !sheet.isRowHidden(row)) {
               sheet.setRowHidden(row, true, null);
            }
         } else {
            Object value = FilterUtils.unwrapValue(sheet.getCellValue(row, column));
            boolean matched = false;
            if (value instanceof Number && this.isPercentFormat(sheet.getCellStyle(row, column))) {
               double number = ((Number)value).doubleValue();
               if (number >= 0.0 && number <= 2.958465999999E06) {
                  switch(periodGroup) {
                  case 20:
                     // The serial is truncated to a whole day before conversion, so the time of
                     // day never changes the quarter or month.
                     matched = (NumberFormatter.toDateParts((int)number, sheet.getView().usesDate1904())[1] - 1) / 3 == quarter;
                     break;
                  case 30:
                     matched = NumberFormatter.toDateParts((int)number, sheet.getView().usesDate1904())[1] == month;
                     break;
                  default:
                     // Half-open range: a value equal to rangeEnd is excluded.
                     matched = number >= rangeStart && number < rangeEnd;
                     break;
                  }
               }
            }

            if (!matched) {
               this.hiddenRows[row - headerRow - 1] = true;
               if (!this.locked) {
                  hiddenList.add(row);
                  sheet.setRowHidden(row, true, null);
               }
            } else if (!this.locked) {
               shownList.add(row);
               sheet.setRowHidden(row, false, null);
            }
         }
      }

      if (sheet.getObjectManager().getCount(80) > 0) {
         RangeHelper.updateRange(headerRow + 1, lastRow, sheet);
      }

      if (fireEvent) {
         sheet.fireEvent(70368744177664L);
      }

   }

   /**
    * Clears slots 0 and 2 of property 216 (shown and hidden rows) and keeps slot 1, the filter
    * area.
    */
   private void resetStoredRange(SheetModel2 sheet) {
      SpreadsheetView view = sheet.getView();
      view.setSheetProperty(sheet.getSheetIndex(), 216, 0, null);
      view.setSheetProperty(sheet.getSheetIndex(), 216, 2, null);
   }

   /**
    * When nothing was hidden, the shown rows are passed to updateRows instead of the empty hidden
    * list.
    */
   void reportMatchCount(SheetModel2 sheet, int headerRow, int lastRow, IntList hiddenList, IntList shownList) {
      ActionManager actions = sheet.getContext().getMainControl().getActionManager();
      actions.setEnabled(225, true);
      if (sheet.getObjectManager().getCount(80) > 0) {
         RangeHelper.updateRows(hiddenList.size() == 0 ? shownList.toArray() : hiddenList.toArray(), sheet);
      }

      SpreadsheetView view = sheet.getView();
      int sheetIndex = sheet.getSheetIndex();
      view.setSheetProperty(sheetIndex, 216, 0, shownList.toArray());
      this.applyHiddenRows(view, sheetIndex, hiddenList, 2);
      // The record count is lastRow - headerRow: with header 4 and last row 14 it reports 10
      // records and shownList.size() found.
      view.getStatusBar().showMessage(sheet, "\u5728 " + (lastRow - headerRow) + ' ' + "\u6761\u8bb0\u5f55\u4e2d\u627e\u5230" + ' ' + shownList.size() + ' ' + "\u4e2a");
      sheet.repaintRange(headerRow + 1, 0, lastRow, 16383, 34359738368L);
   }

   /**
    * lastIndex only grows, so hiddenRows is sized for the largest range seen. Worked example:
    * first row 4 and lastIndex 14 give 10 entries, for rows 5..14.
    */
   public void applyAutoFilter(SheetModel2 sheet, AutoFilter autoFilter, SheetGrid grid) {
      this.range = grid;
      this.lastIndex = Math.max(grid.getLastRow(), this.lastIndex);
      this.hiddenRows = new boolean[this.lastIndex - grid.getFirstRow()];
      if (autoFilter == null) {
         this.clearFilter(sheet);
      } else {
         this.showFilteredRows(sheet, grid, autoFilter);
      }

      // Runs after either branch. Action 225 is disabled only after the refresh.
      this.refreshRows(sheet, grid, -1, autoFilter);
      ActionManager actions = sheet.getContext().getMainControl().getActionManager();
      actions.setEnabled(225, false);
   }

   /**
    * Painting is turned off while many rows change and restored in finally, so an exception cannot
    * leave the view unpainted.
    */
   public void clearFilter(SheetModel2 sheet) {
      SpreadsheetView view = sheet.getView();
      boolean paintEnabled = view.isPaintEnabled();
      view.setPaintEnabled(false);

      try {
         // Property 216 keeps the filter rows per sheet: 0 shown rows, 1 filter area, 2 hidden rows.
         int[] hidden;
         // When done is set, the row lists come from range. Otherwise they come from property 216,
         // which is then cleared.
         if (this.done) {
            hidden = this.range.getHiddenRows();
         } else {
            hidden = (int[])view.getSheetProperty(sheet.getSheetIndex(), 216, 2);
         }

         int lastRow = 0;
         if (hidden != null) {
            int length = hidden.length;
            if (length > 0) {
               int index = length;
               while (index-- > 0) {
                  sheet.setRowHidden(hidden[index], false, null);
                  RangeHelper.updateRange(hidden[index], hidden[index], sheet);
               }

               // The last entry is taken as the highest row, so the stored row arrays are expected
               // in ascending order.
               lastRow = hidden[length - 1];
            }

            if (!this.done) {
               view.setSheetProperty(sheet.getSheetIndex(), 216, 2, null);
            }
         }

         int[] shown;
         if (this.done) {
            shown = this.range.getShownRows();
         } else {
            shown = (int[])view.getSheetProperty(sheet.getSheetIndex(), 216, 0);
         }

         if (shown != null) {
            int length = shown.length;
            if (length > 0) {
               lastRow = lastRow >= shown[length - 1] ? lastRow : shown[length - 1];
            }
         }

         if (!this.done) {
            view.setSheetProperty(sheet.getSheetIndex(), 216, 0, null);
         }

         // Hidden rows are unhidden even when locked. Only the recolouring sweep below depends on
         // locked.
         RangeHelper.updateRows(hidden, sheet);
         if (!this.locked) {
            int[] area;
            if (this.done) {
               TableStyleManager manager = (TableStyleManager)view.getManager(10);
               int firstRow = this.range.getFirstRow();
               int firstColumn = this.range.getFirstColumn();
               CellRange filterRange = manager.getFilterAt(sheet, firstRow, firstColumn, firstRow, firstColumn).getRange();
               area = new int[]{filterRange.getStartRow(), filterRange.getEndRow()};
            } else {
               area = (int[])view.getSheetProperty(sheet.getSheetIndex(), 216, 1);
            }

            if (area != null && area.length >= 2) {
               if (this.hiddenRows != null) {
                  Arrays.fill(this.hiddenRows, false);
               }

               // The sweep runs to the larger of the area end and the highest stored row, so rows
               // past a shrunken area are also shown again.
               int endRow = lastRow >= area[1] ? lastRow : area[1];

               for(int row = area[0] + 1; row <= endRow; ++row) {
                  FilterUtils.setRowColor(sheet, row, UIConstants.MENU_FONTCOLOR);
                  if (sheet.isRowHidden(row)) {
                     sheet.setRowHidden(row, false, null);
                  }
               }

               sheet.repaintRange(area[0] + 1, 0, endRow, 16383, 34359738368L);
            } else if (hidden != null && hidden.length > 0 && shown != null && shown.length > 0) {
               for(int row = Math.min(hidden[0], shown[0]); row <= lastRow; ++row) {
                  FilterUtils.setRowColor(sheet, row, UIConstants.MENU_FONTCOLOR);
                  if (sheet.isRowHidden(row)) {
                     sheet.setRowHidden(row, false, null);
                  }
               }
            }

            view.getStatusBar().clearMessage(sheet);
         }
      } finally {
         view.setPaintEnabled(paintEnabled);
      }
   }

   /**
    * Only the first range is used. It is cloned so that moving the start row does not change the
    * caller's selection. The result is the warning key "w10377" on rejection, false when there is
    * no range, and otherwise the result of applyFilter.
    */
   private Object computeFilterRangeDown(SheetModel2 sheet, Vector ranges) {
      if (ranges != null && ranges.size() >= 1 && ranges.get(0) != null) {
         CellRange selection = (CellRange)((CellRange)ranges.get(0)).clone();
         CellRange area = RangeExpander.expandRange(sheet, selection.getFirstRow(), selection.getFirstColumn(), selection.getFirstRow(), selection.getFirstColumn());
         int startRow = area.getStartRow();
         int startColumn = area.getStartColumn();
         Object firstValue;
         // Rejected when the expanded area is one empty cell or lies in an existing filter area.
         // The warning dialog is suppressed while dirty2 is set.
         if (AppContext2.isSingleCell(area) && ((firstValue = sheet.getCellValue(startRow, startColumn)) == null || "".equals(firstValue)) || this.isInFilterArea(sheet, selection, area)) {
            if (!this.dirty2) {
               MessageBox.showWarning("w10377");
            }

            sheet.getContext().getMainControl().getActionManager().setSelected(224, false);
            sheet.getContext().getMainControl().getActionManager().setEnabled(225, false);
            return "w10377";
         }

         boolean headerEmpty = true;
         boolean headerHighlighted = false;
         boolean nextHighlighted = false;
         SpreadsheetView view = sheet.getView();
         int emptyCount = 0;
         int textCount = 0;

         for(int column = area.getEndColumn(); column >= startColumn; --column) {
            CellStyle2 style = sheet.getCellStyle(startRow, column);
            if (sheet.getCellValue(startRow, column) != null) {
               headerEmpty = false;
            } else if (style != null && style.merged) {
               CellRange merged = sheet.getMergedRange(startRow, column);
               if (sheet.getCellValue(merged.getFirstRow(), merged.getFirstColumn()) != null) {
                  headerEmpty = false;
               } else {
                  ++emptyCount;
               }
            } else {
               ++emptyCount;
            }

            Object below = sheet.getCellValue(startRow + 1, column);
            if (below != null && (below instanceof CellValue ? !(((CellValue)below).getValue() instanceof Number) : !(below instanceof Number))) {
               ++textCount;
            }

            // Once the next row is found highlighted, the header check no longer matters, because
            // the header row is kept only when the next row is not highlighted.
            if (!nextHighlighted) {
               nextHighlighted = sheet.getCellAttributes(startRow + 1, column) != null && sheet.getCellAttributes(startRow + 1, column).isHighlighted(view);
               if (!headerHighlighted) {
                  CellStyle2 attributes = sheet.getCellAttributes(startRow, column);
                  headerHighlighted = attributes != null && attributes.isHighlighted(view);
               }
            }
         }

         // An all-empty first row is skipped, unless it is highlighted and the row below is not. A
         // partly empty first row is also skipped when every cell below it holds a non-number.
         if (headerEmpty) {
            area.setStartRow(area.getStartRow() + 1);
            if (headerHighlighted && !nextHighlighted) {
               area.setStartRow(area.getStartRow() - 1);
            }
         } else if (emptyCount > 0 && textCount == area.getColumnCount()) {
            area.setStartRow(startRow + 1);
         }

         TableStyleManager manager = (TableStyleManager)view.getManager(10);
         if (manager != null) {
            AutoFilter[] filters = manager.getFilters(sheet, area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn());
            if (filters != null && filters.length > 0) {
               // Each overlapping filter clips the result of the previous clip, so the order of
               // filters can affect the area.
               for (AutoFilter filter : filters) {
                  area = this.clipRange(selection, area, filter);
               }
            }
         }

         return this.applyFilter(sheet, area, false);
      }
      return false;
   }

   /**
    * Like computeFilterRangeDown. With expand false, the cloned selection is used as the area,
    * clamped to sheet edges instead of grown.
    */
   private Object computeFilterRange(SheetModel2 sheet, Vector ranges, boolean expand) {
      if (ranges != null && ranges.size() >= 1 && ranges.get(0) != null) {
         CellRange selection = (CellRange)((CellRange)ranges.get(0)).clone();
         CellRange area = expand ? RangeExpander.expandRange(sheet, selection.getFirstRow(), selection.getFirstColumn(), selection.getFirstRow(), selection.getFirstColumn()) : selection;
         int startRow = area.getStartRow();
         int startColumn = area.getStartColumn();
         area.getEndRow();
         int endColumn = area.getEndColumn();
         Object firstValue;
         if (AppContext2.isSingleCell(area) && ((firstValue = sheet.getCellValue(startRow, startColumn)) == null || "".equals(firstValue)) || this.isInFilterArea(sheet, selection, area)) {
            if (!this.dirty2) {
               MessageBox.showWarning("w10377");
            }

            ActionManager actions = sheet.getContext().getMainControl().getActionManager();
            actions.setItemEnabled(1139, 0, false);
            actions.setSubItemEnabled(1139, 8, 0, false);
            actions.setEnabled(225, false);
            return "w10377";
         }

         // -1: no merged header, 0: header merged over several rows, 1: header merged over several columns
         int mergeMode = -1;
         CellRange merged = null;

         for(int column = startColumn; column <= endColumn; ++column) {
            CellStyle2 style = sheet.getCellStyle(startRow, column);
            if (style != null && style.merged) {
               merged = sheet.getMergedRange(startRow, column);
            }

            // merged keeps the last merge found, so the current column's style is checked again. A
            // vertical merge (mode 0) ends the scan and wins. Mode 1 can still be replaced by a
            // later mode 0.
            if (merged != null && style != null && style.merged) {
               if (merged.getLastRow() > merged.getFirstRow() && merged.getLastRow() < area.getLastRow()) {
                  mergeMode = 0;
                  break;
               }

               if (merged.getLastColumn() > merged.getFirstColumn() && (merged.getFirstColumn() > 1 && sheet.getCellValue(startRow, merged.getFirstColumn() - 1) == null
                     && sheet.getCellValue(startRow, merged.getLastColumn() + 1) == null || merged.getFirstColumn() == 0 && sheet.getCellValue(startRow, merged.getLastColumn() + 1) == null)) {
                  mergeMode = 1;
               }
            }
         }

         // The area's first row is its header row, so the start moves to the last row of the
         // deepest vertical header merge, not to the row below it.
         if (mergeMode == 0) {
            int mergedLastRow = merged.getLastRow();
            int headerEnd = mergedLastRow;

            for(int column = merged.getLastColumn() + 1; column <= endColumn; ++column) {
               for(int row = startRow; row <= mergedLastRow; ++row) {
                  CellRange cellMerge = null;
                  CellStyle2 style = sheet.getCellStyle(row, column);
                  if (style != null && style.merged) {
                     cellMerge = sheet.getMergedRange(row, column);
                  }

                  if (cellMerge != null && cellMerge.getFirstRow() != cellMerge.getLastRow() && cellMerge.getLastRow() > headerEnd) {
                     headerEnd = cellMerge.getLastRow();
                  }
               }
            }

            if (headerEnd < mergedLastRow) {
               area.setStartRow(headerEnd);
            } else {
               area.setStartRow(mergedLastRow);
            }
         } else if (mergeMode == 1) {
            int headerEnd = startRow;

            for(int column = startColumn; column <= endColumn; ++column) {
               CellStyle2 style = sheet.getCellStyle(startRow + 1, column);
               if (style != null && style.merged) {
                  merged = sheet.getMergedRange(startRow + 1, column);
               }

               if (merged != null && merged.getLastRow() > merged.getFirstRow()) {
                  headerEnd = merged.getLastRow();
               }
            }

            if (headerEnd > startRow) {
               area.setStartRow(headerEnd);
            }
         } else if (expand) {
            boolean headerEmpty = true;
            boolean headerHighlighted = false;
            boolean nextHighlighted = false;
            int emptyCount = 0;
            int textCount = 0;

            for(int column = area.getEndColumn(); column >= startColumn; --column) {
               CellStyle2 style = sheet.getCellStyle(startRow, column);
               if (sheet.getCellValue(startRow, column) != null) {
                  headerEmpty = false;
               } else if (style != null && style.merged) {
                  CellRange cellMerge = sheet.getMergedRange(startRow, column);
                  if (sheet.getCellValue(cellMerge.getFirstRow(), cellMerge.getFirstColumn()) != null) {
                     headerEmpty = false;
                  } else {
                     ++emptyCount;
                  }
               } else {
                  ++emptyCount;
               }

               Object below = sheet.getCellValue(startRow + 1, column);
               if (below != null && (below instanceof CellValue ? !(((CellValue)below).getValue() instanceof Number) : !(below instanceof Number))) {
                  ++textCount;
               }

               if (!nextHighlighted) {
                  nextHighlighted = sheet.getCellAttributes(startRow + 1, column) != null && sheet.getCellAttributes(startRow + 1, column).isHighlighted(sheet.getView());
                  if (!headerHighlighted) {
                     CellStyle2 attributes = sheet.getCellAttributes(startRow, column);
                     headerHighlighted = attributes != null && attributes.isHighlighted(sheet.getView());
                  }
               }
            }

            if (headerEmpty) {
               area.setStartRow(area.getStartRow() + 1);
               if (headerHighlighted && !nextHighlighted) {
                  area.setStartRow(area.getStartRow() - 1);
               }
            } else if (emptyCount > 0 && textCount == area.getColumnCount()) {
               area.setStartRow(startRow + 1);
            }

            // Grow the area downwards while rows hold data, allowing a few empty rows in between.
            int lastSheetRow = sheet.getRowCount() - 1;
            int endRow = area.getEndRow();
            int firstColumn = area.getFirstColumn();
            int lastColumn = area.getLastColumn();
            if (lastSheetRow > endRow) {
               int newEndRow = endRow;
               int emptyRows = 0;

               // Up to four consecutive empty rows are bridged, and a fifth ends the scan. The end
               // is the last row with data, so trailing empty rows are never included.
               for(int row = endRow + 1; row <= lastSheetRow; ++row) {
                  if (sheet.getRowCellCount(row) > 0 && this.hasValueInRange(firstColumn, lastColumn, row, sheet)) {
                     newEndRow = row;
                     emptyRows = 0;
                  } else {
                     if (emptyRows > 3) {
                        break;
                     }
                     ++emptyRows;
                  }
               }

               area.setEndRow(newEndRow);
            }
         } else {
            // Start and end are clamped to the found edges and to the sheet size. If a limit
            // inverts, the area collapses to a single row or column.
            int firstRowLimit = Math.max(area.getStartRow(), this.findRowEdge(sheet, area.getStartRow(), area.getStartColumn(), area.getEndColumn()));
            int firstColumnLimit = Math.max(area.getStartColumn(), this.findColumnEdge(sheet, startRow, area.getStartColumn(), area.getEndColumn(), area.getEndRow()));
            int lastRowLimit = Math.min(area.getEndRow(), sheet.getRowCount() - 1);
            int lastColumnLimit = Math.min(area.getEndColumn(), Math.min(sheet.getMaxColumnCount(), sheet.getColumnCount()) - 1);
            if (lastRowLimit < firstRowLimit) {
               lastRowLimit = firstRowLimit;
            }

            if (lastColumnLimit < firstColumnLimit) {
               lastColumnLimit = firstColumnLimit;
            }

            area.setStartRow(firstRowLimit);
            area.setStartColumn(firstColumnLimit);
            area.setEndRow(lastRowLimit);
            area.setEndColumn(lastColumnLimit);
         }

         TableStyleManager manager = (TableStyleManager)sheet.getView().getManager(10);
         if (manager != null) {
            AutoFilter[] filters = manager.getFilters(sheet, area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn());
            if (filters != null && filters.length > 0) {
               for (AutoFilter filter : filters) {
                  area = this.clipRange(selection, area, filter);
               }
            }
         }

         return this.applyFilter(sheet, area, true);
      }
      return false;
   }
}
