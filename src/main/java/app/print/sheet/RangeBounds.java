/*
 * Finds the last row and column a sheet should print, each answer packed as an int array of {row,
 * column, sheet index}. computeBounds merges the used-cell extent, formatted ranges and the drawn
 * width of text in each used row. getDrawBounds chooses between the selection, the defined print
 * areas and that whole-sheet estimate (through accumulateSpan), then trims trailing hidden rows
 * and columns. Smaller helpers widen bounds for printable shapes, give the first cell to print,
 * and wrap the sheet's used-row and used-column counts.
 */
package app.print.sheet;

import app.format2.CellStyle2;
import app.props.CellAddress;
import app.sheet.edit.SheetUtil;
import app.sheet.fill.PrintNames;
import app.sheet.cellrender.CellTextView;
import app.chart.interaction.SheetShapeModel;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.SheetContent;

import java.util.Vector;

public class RangeBounds {
   private static final int NONE = -1;
   private static final int MAX_ROW = 1048575;
   private static final int MAX_COL = 16383;
   /**
    * Searched by findBySheet, which matches on slot 2 of each row, the same slot the other methods
    * fill with the sheet index.
    */
   private static int[][] entries;

   /**
    * Returns null for a null sheet or when no used row is found; otherwise {last row, last column,
    * sheet index}.
    */
   public static int[] computeBounds(SheetModel2 sheet) {
      if (sheet == null) {
         return null;
      } else {
         int lastRow = maxRow(sheet);
         int lastCol = maxCol(sheet);
         // The used counts are one past the last index, so they are lowered to indexes unless
         // already at the maximum; a count of 10 gives row 9.
         if (lastRow != 1048575) {
            --lastRow;
         }

         if (lastCol != 16383) {
            --lastCol;
         }

         // Both at the maximum means the whole sheet counts, so the range and text scans are
         // skipped.
         if (lastRow == 1048575 && lastCol == 16383) {
            return new int[]{1048575, 16383, sheet.getIndex()};
         } else {
            // The pre-increment below starts the scan at 0; the loop only leaves through the break
            // that resets index to -1, so the row walk further down always starts at row 0.
            int index = -1;
            int rangeRow = -1;
            int rangeCol = -1;
            Vector ranges = sheet.getFormattedRanges();
            if (ranges != null && ranges.size() > 0) {
               while(true) {
                  ++index;
                  if (index >= ranges.size()) {
                     index = -1;
                     break;
                  }

                  CellRange range = (CellRange)ranges.get(index);
                  int startRow = range.getStartRow();
                  int endRow = range.getEndRow();
                  int startCol = range.getStartColumn();
                  int endCol = range.getEndColumn();
                  if (startCol == 0 && endCol == 16383) {
                     // range spans whole rows
                     rangeRow = endRow;
                     rangeCol = 0;
                  } else if (startRow == 0 && endRow == 1048575) {
                     // range spans whole columns
                     rangeRow = 0;
                     rangeCol = endCol;
                  } else {
                     // For a plain block, endRow steps up past hidden rows, but not below the
                     // block start or the current bound. With rows 5..9, rows 8 and 9 hidden and
                     // rangeRow 3, the walk stops at 7 and rangeRow becomes 7.
                     if (endRow > rangeRow) {
                        int stop = Math.max(rangeRow, startRow);

                        while(endRow >= stop && sheet.isRowHidden(endRow)) {
                           --endRow;
                        }

                        if (endRow >= startRow && endRow > rangeRow) {
                           rangeRow = endRow;
                        }
                     }

                     // Same rule on columns: trailing hidden columns of the block do not count.
                     if (endCol > rangeCol) {
                        int stop = Math.max(rangeCol, startCol);

                        while(endCol >= stop && sheet.isColumnHidden(endCol)) {
                           --endCol;
                        }

                        if (endCol >= startCol && endCol > rangeCol) {
                           rangeCol = endCol;
                        }
                     }
                  }
               }
            }

            // The row answer is fixed here; rangeCol keeps growing in the row walk below.
            int resultRow = Math.max(lastRow, rangeRow);
            SheetFlags flags = sheet.getSheet().getSheetFlags();
            boolean mergedBorder = SheetUtil.hasMergedRowBorder(sheet);
            // One text view is reused for every cell measured in the walk.
            CellTextView textView = new CellTextView();

            int row = index + 1;
            // nextRow jumps to the next row with content, so empty rows cost nothing; the walk
            // ends past lastRow or when nextRow gives a negative value.
            while(row >= 0 && row <= lastRow) {
               // A negative value means the row holds no used cell.
               int usedCol = getColumnBoundary(sheet, row) - 1;
               if (usedCol < 0) {
                  row = sheet.nextRow(row + 1);
               } else {
                  // step back to the last non-empty cell of the row
                  int col = usedCol;
                  // Steps left to the last cell holding a value, since that cell's text is what
                  // may run past its edge; the walk stops at column 0.
                  Object value = col > 0 ? sheet.getCellValue(row, col) : null;

                  while(col > 0 && value == null) {
                     --col;
                     value = sheet.getCellValue(row, col);
                  }

                  // Hidden rows never widen the column bound.
                  if (!sheet.isRowHidden(row)) {
                     // The measured end, less one, is compared with usedCol and rangeCol, so text
                     // spilling to the right widens the printed columns.
                     rangeCol = Math.max(Math.max((short)(int)SheetUtil.getCellBoundsEx(sheet, flags, sheet.getCellObject(row, col), null,
                           col, row, sheet.getLayoutContext(), textView, mergedBorder) - 1, usedCol), rangeCol);
                  }

                  row = sheet.nextRow(row + 1);
               }
            }

            // resultRow is -1 only when the used count was zero and no formatted range gave a row.
            if (resultRow == -1) {
               return null;
            } else {
               boolean trailingHidden = false;

               // trailingHidden is set only when column lastCol itself is hidden and lies below
               // rangeCol; then the bound drops back to lastCol, e.g. lastCol 4 hidden and
               // rangeCol 9 give 4.
               for(int col = lastCol; col < rangeCol && sheet.isColumnHidden(col); ++col) {
                  trailingHidden = true;
               }

               if (trailingHidden) {
                  rangeCol = lastCol;
               }

               return new int[]{resultRow, rangeCol, sheet.getIndex()};
            }
         }
      }
   }

   /**
    * Raises row and column to cover the shapes' print bounds; it never lowers them.
    */
   public static int[] expandForMerges(SheetModel2 sheet, int row, int col) {
      SheetShapeModel shapes = (SheetShapeModel)sheet.getShapeModel();
      if (shapes.hasPrintableObjects()) {
         int[] shapeBounds = shapes.getPrintBounds();
         if (shapeBounds[0] > row) {
            row = shapeBounds[0];
         }

         if (shapeBounds[1] > col) {
            col = shapeBounds[1];
         }
      }

      return new int[]{row, col, sheet.getIndex()};
   }

   /**
    * Top-left cell to print: the start of the first selected range when printing the selection,
    * which needs a non-empty selection list; else the print area's start; else row 0, column 0.
    */
   public static int[] getFirstCellBounds(SheetModel2 sheet) {
      String printArea = sheet.getSettings().getPrintArea();
      if (SheetFormulaUtil.isSelectionPrint()) {
         Vector selection = sheet.getSelectionList();
         CellRange first = (CellRange)selection.elementAt(0);
         return new int[]{first.getStartRow(), first.getStartColumn(), sheet.getIndex()};
      } else if (printArea != null && printArea.length() > 0) {
         CellAddress area = PrintNames.getPrintAreaRange(sheet.getSheet(), sheet);
         return area == null ? new int[]{0, 0, sheet.getIndex()}
               : new int[]{area.getStartRow(), area.getStartColumn(), sheet.getIndex()};
      } else {
         return new int[]{0, 0, sheet.getIndex()};
      }
   }

   /**
    * Raises bounds in place; it never lowers them. Modes 1 and 2 widen one axis within the print
    * area's columns or rows, mode 3 merges the whole-sheet estimate, printable shapes and the
    * sheet's ranges, and mode 0 does nothing.
    */
   private static void accumulateSpan(int mode, SheetModel2 sheet, int[] bounds) {
      SheetShapeModel shapes = (SheetShapeModel)sheet.getShapeModel();
      CellAddress area = PrintNames.getPrintAreaRange(sheet.getSheet(), sheet);
      int[] extra;
      switch(mode) {
      case 1:
         int startCol = area.getStartColumn();
         int endCol = area.getEndColumn();
         // The used-row count over the area's columns, lowered by one to a row index.
         int usedRow = getRowSpanEnd(sheet, startCol, endCol) - 1;
         bounds[0] = Math.max(bounds[0], usedRow);
         if (shapes.hasPrintableObjects()) {
            // Shapes are looked for in the area's columns across all rows.
            extra = shapes.getUsedBounds(0, startCol, 1048575, endCol);
            if (extra != null) {
               bounds[0] = Math.max(bounds[0], extra[0]);
            }
         }
         break;
      case 2:
         int startRow = area.getStartRow();
         int endRow = area.getEndRow();
         int usedCol = getColSpanEnd(sheet, startRow, endRow) - 1;
         bounds[1] = Math.max(bounds[1], usedCol);
         if (shapes.hasPrintableObjects()) {
            extra = shapes.getUsedBounds(startRow, 0, endRow, 16383);
            if (extra != null) {
               bounds[1] = Math.max(bounds[1], extra[1]);
            }
         }
         break;
      case 3:
         extra = computeBounds(sheet);
         if (extra != null) {
            bounds[0] = Math.max(bounds[0], extra[0]);
            bounds[1] = Math.max(bounds[1], extra[1]);
         }

         if (shapes.hasPrintableObjects()) {
            extra = shapes.getPrintBounds();
            if (extra != null) {
               bounds[0] = Math.max(bounds[0], extra[0]);
               bounds[1] = Math.max(bounds[1], extra[1]);
            }
         }

         // The cast means mode 3 needs the sheet to be a SheetContent.
         if (((SheetContent)sheet).getRanges() != null && ((SheetContent)sheet).getRanges().length > 0) {
            extra = sheet.getRangesBounds();
            if (extra != null) {
               bounds[0] = Math.max(bounds[0], extra[0]);
               bounds[1] = Math.max(bounds[1], extra[1]);
            }
         }
      // Case 3 runs on into this empty case, so the switch ends there.
      case 0:
      }

   }

   /**
    * Returns null when print areas cannot be resolved, when nothing is found, or when every row or
    * column at or below the bound is hidden.
    */
   public static int[] getDrawBounds(SheetModel2 sheet) {
      int mode = 0;
      boolean selectionOnly = SheetFormulaUtil.isSelectionPrint();
      String printArea = sheet.getSettings().getPrintArea();
      int[] bounds;
      if (selectionOnly) {
         bounds = computeFromItems(sheet);
      } else {
         bounds = new int[3];
         bounds[2] = sheet.getIndex();
         if (printArea != null && printArea.length() > 0) {
            // Several print areas give one bound made of the largest end row and largest end
            // column, which may come from different areas: areas ending at (10,3) and (5,8) give
            // (10,8).
            CellAddress[] areas = PrintNames.getPrintAreaRanges(sheet.getSheet(), sheet);
            if (areas == null) {
               return null;
            }

            int count = areas.length;
            int lastRow = 0;
            int lastCol = 0;

            for(int i = 0; i < count; ++i) {
               lastRow = Math.max(areas[i].getEndRow(), lastRow);
               lastCol = Math.max(areas[i].getEndColumn(), lastCol);
            }

            bounds[0] = lastRow;
            bounds[1] = lastCol;
         } else {
            // Starting at -1 lets the max calls in accumulateSpan take any extent found.
            mode = 3;
            bounds[1] = -1;
            bounds[0] = -1;
         }

         if (mode != 0) {
            accumulateSpan(mode, sheet, bounds);
         }
      }

      if (bounds == null) {
         return null;
      } else {
         // Trimming applies only without a print area, so a user-defined area keeps its hidden
         // edges; selection printing is trimmed too.
         if (printArea == null || printArea.length() <= 0) {
            // skip trailing hidden rows and columns
            int row;
            // Walks up over hidden rows; a start of -1 or an all-hidden run ends at -1 and yields
            // null.
            for(row = bounds[0]; row >= 0 && sheet.isRowHidden(row); --row) {
            }

            if (row == -1) {
               return null;
            }

            bounds[0] = row;

            int col;
            for(col = bounds[1]; col >= 0 && sheet.isColumnHidden(col); --col) {
            }

            if (col == -1) {
               return null;
            }

            bounds[1] = col;
         }

         return bounds;
      }
   }

   /**
    * Per selected range: a plain block counts its end cell; a whole-column range counts its end
    * column and the last used row in those columns; a whole-row range the reverse; a whole-sheet
    * range the used extent. An empty list gives {-1, -1, index}.
    */
   private static int[] computeFromItems(SheetModel2 sheet) {
      Vector ranges = sheet.getSelectionList();
      boolean emptyRange = false;
      int lastRow = -1;
      int lastCol = -1;

      for(int i = 0; i < ranges.size(); ++i) {
         CellRange range = (CellRange)ranges.elementAt(i);
         int startCol = range.getStartColumn();
         int startRow = range.getStartRow();
         int endCol = range.getEndColumn();
         int endRow = range.getEndRow();
         int usedCol = getColSpanEnd(sheet, startRow, endRow) - 1;
         int usedRow = getRowSpanEnd(sheet, startCol, endCol) - 1;
         if (!range.isEntireColumn() && !range.isEntireRow()) {
            lastCol = Math.max(lastCol, endCol);
            lastRow = Math.max(lastRow, endRow);
         } else if (usedCol < 0 && usedRow < 0) {
            // Whole ranges with no used cells add nothing and only mark emptyRange.
            emptyRange = true;
         } else if (range.isEntireColumn() && range.isEntireRow()) {
            lastCol = Math.max(lastCol, usedCol);
            lastRow = Math.max(lastRow, usedRow);
         } else if (range.isEntireColumn()) {
            lastCol = Math.max(lastCol, endCol);
            lastRow = Math.max(lastRow, usedRow);
         } else if (range.isEntireRow()) {
            lastCol = Math.max(lastCol, usedCol);
            lastRow = Math.max(lastRow, endRow);
         }
      }

      // Null only when an empty whole range was seen and no other range set a bound.
      return emptyRange && lastCol == -1 && lastRow == -1 ? null : new int[]{lastRow, lastCol, sheet.getIndex()};
   }

   /**
    * True when any of the listed change flags is set; a null style counts as unformatted.
    */
   public static boolean hasFormat(CellStyle2 style) {
      if (style == null) {
         return false;
      } else {
         return !style.fontChanged && !style.borderChanged && !style.fillChanged && !style.numberFormatChanged
               && !style.alignmentChanged && !style.protectionChanged && !style.wrapChanged ? false : true;
      }
   }

   /**
    * Linear scan that returns the first non-null row whose slot 2 matches, or null.
    */
   public static int[] findBySheet(int sheetIndex) {
      if (entries == null) {
         return null;
      } else {
         for(int i = 0; i < entries.length; ++i) {
            if (entries[i] != null && entries[i][2] == sheetIndex) {
               return entries[i];
            }
         }

         return null;
      }
   }

   /**
    * Used-row count for the whole sheet; callers subtract one to get the last row index.
    */
   public static int maxRow(SheetModel2 sheet) {
      return sheet.getSheet().getUsedRowCount(sheet, -1, -1);
   }

   public static int maxCol(SheetModel2 sheet) {
      return sheet.getSheet().getUsedColumnCount(sheet, -1, -1);
   }

   public static int getRowBoundary(SheetModel2 sheet, int col) {
      return sheet.getSheet().getUsedRowCount(sheet, col, col);
   }

   public static int getColumnBoundary(SheetModel2 sheet, int row) {
      return sheet.getSheet().getUsedColumnCount(sheet, row, row);
   }

   /**
    * The two ints bound the columns examined; callers subtract one from the count to get a row
    * index.
    */
   public static int getRowSpanEnd(SheetModel2 sheet, int startCol, int endCol) {
      return sheet.getSheet().getUsedRowCount(sheet, startCol, endCol);
   }

   /**
    * The two ints bound the rows examined; callers subtract one to get a column index.
    */
   public static int getColSpanEnd(SheetModel2 sheet, int startRow, int endRow) {
      return sheet.getSheet().getUsedColumnCount(sheet, startRow, endRow);
   }
}
