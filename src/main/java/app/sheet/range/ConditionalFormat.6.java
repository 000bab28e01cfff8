package app.sheet.range;

import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetEventAdapter;
import formula.eval.CellDrawing;
import app.format2.CellStyle2;
import sheet.edit.CompoundEdit;
import app.sheet.border2.ListSwapAction;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ConditionalFormat extends SheetEventAdapter {
   SheetModel2 sheet;
   public Vector rules;
   private int selectedIndex = -1;
   private CellStyle2[][] cellStyles;
   private Vector pendingItems = new Vector();

   private RectRegion subtractRange(CellRange range, CellRange nextRange, RectRegion region) {
      int firstRow = range.getFirstRow();
      int firstCol = range.getFirstColumn();
      int lastRow = range.getLastRow();
      int lastCol = range.getLastColumn();
      int colSpan = lastCol - firstCol;
      int rowSpan = lastRow - firstRow;
      Vector pieces = new Vector();
      CellRange[] ranges = region.getRanges();

      for (int index = 0; index < ranges.length; index++) {
         CellRange current = ranges[index];
         if (current != null) {
            int curFirstRow = current.getFirstRow();
            int curFirstCol = current.getFirstColumn();
            int curLastRow = current.getLastRow();
            int curLastCol = current.getLastColumn();
            int curColSpan = curLastCol - curFirstCol;
            int curRowSpan = curLastRow - curFirstRow;
            // whole-column ranges are left as they are
            if (curFirstRow != 0 || curLastRow != 1048575) {
               if (range.intersects(current)) {
                  Rectangle currentRect = new Rectangle(curFirstCol, curFirstRow, curColSpan + 1, curRowSpan + 1);
                  Rectangle rangeRect = new Rectangle(firstCol, firstRow, colSpan + 1, rowSpan + 1);
                  Rectangle[] rest = SwingUtilities.computeDifference(currentRect, rangeRect);
                  if (rest.length != 0) {
                     for (int k = 0; k < rest.length; k++) {
                        Rectangle part = rest[k];
                        CellRange piece = new CellRange(part.y, part.x, part.height + part.y - 1, part.x + part.width - 1);
                        // A remainder piece below the range that stays within its columns is
                        // extended down by one row.
                        if (piece.getFirstRow() > lastRow && piece.getFirstColumn() >= firstCol && piece.getLastColumn() <= lastCol) {
                           piece.setLastRow(piece.getLastRow() + 1);
                        }

                        pieces.add(piece);
                     }
                  } else if (currentRect.equals(rangeRect)) {
                     // A range that matches the cut range exactly moves down by its own row count.
                     pieces.add(new CellRange(firstRow + current.getRowCount(), firstCol, lastRow + current.getRowCount(), lastCol));
                  }
               } else if (nextRange.intersects(current)) {
                  // Ranges that touch only nextRange are split at firstCol and lastCol, and the
                  // middle part moves down one row.
                  if (curFirstCol < firstCol && curLastCol > lastCol) {
                     CellRange left = new CellRange(curFirstRow, curFirstCol, curLastRow, firstCol);
                     CellRange middle = new CellRange(curFirstRow + 1, firstCol, curLastRow + 1, lastCol);
                     CellRange right = new CellRange(curFirstRow, lastCol, curLastRow, curLastCol);
                     pieces.add(left);
                     pieces.add(middle);
                     pieces.add(right);
                  } else if (curFirstCol >= firstCol && curLastCol <= lastCol) {
                     pieces.add(new CellRange(curFirstRow + 1, curFirstCol, curLastRow + 1, curLastCol));
                  } else if (curFirstCol < firstCol && curLastCol < lastCol) {
                     CellRange left = new CellRange(curFirstRow, curFirstCol, curLastRow, firstCol);
                     CellRange shifted = new CellRange(curFirstRow + 1, firstCol, curLastRow + 1, curLastCol);
                     pieces.add(left);
                     pieces.add(shifted);
                  } else if (curFirstCol > firstCol && curLastCol > lastCol) {
                     CellRange shifted = new CellRange(curFirstRow + 1, curFirstCol, curLastRow + 1, lastCol);
                     CellRange right = new CellRange(curFirstRow, lastCol, curLastRow, curLastCol);
                     pieces.add(shifted);
                     pieces.add(right);
                  }
               }
            }
         }
      }

      // When no pieces are produced, the region keeps its old ranges unchanged.
      if (pieces.size() != 0) {
         CellRange[] result = new CellRange[pieces.size()];
         pieces.toArray(result);
         region.setRanges(result);
      }

      return region;
   }

   private void shiftAll(CellRange[] ranges, CompoundEdit edit) {
      for (CellRange range : ranges) {
         this.shiftRanges(range, edit);
      }
   }

   private void shiftRanges(CellRange removed, CompoundEdit edit) {
      if (this.rules == null) {
         return;
      }

      int firstCol = removed.getFirstColumn();
      int lastRow = removed.getLastRow();
      int lastCol = removed.getLastColumn();
      int rowCount = removed.getRowCount();
      int count = this.rules.size();
      if (edit != null) {
         edit.addEdit(new RangeEditSnapshot(this, this));
      }

      for (int index = 0; index < count; index++) {
         RectRegion region = (RectRegion)this.rules.get(index);
         if (region != null) {
            CellRange[] ranges = region.getRanges();

            for (int k = 0; k < ranges.length; k++) {
               CellRange current = ranges[k];
               int curFirstRow = current.getFirstRow();
               int curFirstCol = current.getFirstColumn();
               int curLastRow = current.getLastRow();
               int curLastCol = current.getLastColumn();
               if (current.intersects(removed)) {
                  region.cutRange(removed);
               } else if (curFirstRow > lastRow && (curFirstCol <= lastCol && curFirstCol >= firstCol || curLastCol <= lastCol && curLastCol >= firstCol)) {
                  if (curFirstCol >= firstCol && curLastCol <= lastCol) {
                     ranges[k] = new CellRange(curFirstRow - rowCount, curFirstCol, curLastRow - rowCount, curLastCol);
                  } else {
                     // split off the columns outside the removed range and move up the rest
                     region.removeArea(region, current);
                     Vector parts = new Vector();
                     int startCol = curFirstCol;
                     int endCol = curLastCol;
                     if (curFirstCol < firstCol) {
                        CellRange left = new CellRange(curFirstRow, curFirstCol, curLastRow, firstCol);
                        startCol = firstCol;
                        region.addRange(curFirstRow, curFirstCol, curLastRow, firstCol);
                        parts.add(left);
                     }

                     if (curLastCol > lastCol) {
                        CellRange right = new CellRange(curFirstRow, lastCol, curLastRow, curLastCol);
                        endCol = lastCol;
                        region.addRange(curFirstRow, lastCol, curLastRow, curLastCol);
                        parts.add(right);
                     }

                     CellRange moved = new CellRange(curFirstRow - rowCount, startCol, curLastRow - rowCount, endCol);
                     region.addRange(curFirstRow - rowCount, startCol, curLastRow - rowCount, endCol);
                     parts.add(moved);
                  }
               }
            }
         }
      }
   }

   private void shiftRangesByRows(CellRange[] ranges, CompoundEdit edit) {
      if (edit != null) {
         edit.addEdit(new RangeEditSnapshot(this, this));
      }

      for (CellRange range : ranges) {
         int row = range.getFirstRow();
         int col = range.getFirstColumn();
         int rowCount = range.getRowCount();
         int colCount = range.getColumnCount();
         Vector regions = this.overlappingRanges(row, col, rowCount, colCount);
         this.setRegions(regions);
      }
   }

   /**
    * Returns regions in reverse order of this.rules; null when there are no rules at all.
    */
   public Vector overlappingRanges(int row, int col, int rowCount, int colCount) {
      if (this.rules == null) {
         return null;
      }

      int endRow = row + rowCount - 1;
      Vector result = new Vector();
      int count = this.rules.size();

      for (int index = count - 1; index >= 0; index--) {
         RectRegion region = (RectRegion)this.rules.elementAt(index);
         if (region != null) {
            boolean overlaps = false;

            for (CellRange range : region.getRanges()) {
               // The column test allows one column past a range's end, so an insertion right after
               // a range still widens it.
               if (col <= range.getEndColumn() + 1 && row <= range.getEndRow() && endRow >= range.getStartRow()) {
                  overlaps = true;
                  break;
               }
            }

            if (overlaps) {
               RectRegion changed = this.insertColumnSpans(col, colCount, row, endRow, region);
               result.add(changed);
            } else {
               result.add(region);
            }
         }
      }

      return result;
   }

   private void refreshRangesAfter(CellRange[] ranges, CompoundEdit edit) {
      // Formats in the given ranges are cleared before the surviving regions are rebuilt.
      this.updateRanges(ranges, edit);

      for (CellRange range : ranges) {
         int row = range.getFirstRow();
         int col = range.getFirstColumn();
         int rowCount = range.getRowCount();
         int colCount = range.getColumnCount();
         Vector regions = this.collectOverlapping(row, col, rowCount, colCount);
         this.setRegions(regions);
      }
   }

   private Vector collectOverlapping(int row, int col, int rowCount, int colCount) {
      if (this.rules == null) {
         return null;
      }

      Vector result = new Vector();
      int endRow = row + rowCount - 1;
      int count = this.rules.size();

      for (int index = count - 1; index >= 0; index--) {
         RectRegion region = (RectRegion)this.rules.elementAt(index);
         if (region != null) {
            boolean overlaps = false;

            for (CellRange range : region.getRanges()) {
               // Unlike overlappingRanges, there is no one-column slack here; only ranges that
               // really overlap are cut.
               if (col <= range.getEndColumn() && row <= range.getEndRow() && endRow >= range.getStartRow()) {
                  overlaps = true;
                  break;
               }
            }

            if (overlaps) {
               RectRegion changed = this.removeColumnSpans(col, colCount, row, endRow, region);
               if (changed != null) {
                  result.add(changed);
               } else {
                  // the region lost all of its ranges
                  region.detach(this.sheet);
               }
            } else {
               result.add(region);
            }
         }
      }

      return result;
   }

   private void splitRange(CellRange range, CompoundEdit edit) {
      int row = range.getFirstRow();
      int firstCol = range.getFirstColumn();
      int lastCol = range.getLastColumn();
      Vector found = this.findRegions(row, firstCol, row, lastCol);
      Vector copies = new Vector();
      if (found != null) {
         int count = found.size();

         for (int index = 0; index < count; index++) {
            RectRegion region = (RectRegion)found.get(index);
            CellRange[] rowRanges = new CellRange[]{new CellRange(row, firstCol, row, lastCol)};
            // Attrs are cloned, so the copies do not share rule objects with the regions being
            // relocated.
            CellAttrs attrs = (CellAttrs)region.getAttrs().clone();
            RectRegion copy = new RectRegion(rowRanges, attrs);
            copies.add(copy);
         }
      }

      if (edit != null) {
         edit.addEdit(new RangeEditSnapshot(this, this));
      }

      this.relocateRange(new CellRange(row, firstCol, row, lastCol), range, edit);
      if (!copies.isEmpty()) {
         for (int index = 0; index < copies.size(); index++) {
            RectRegion copy = (RectRegion)copies.get(index);
            ConditionalRule[] ruleList = copy.getAttrs().getRules();

            for (ConditionalRule rule : ruleList) {
               this.registerRule(rule);
            }

            this.rules.add(copy);
         }

         return;
      }
   }

   private void updateRanges(CellRange[] ranges, CompoundEdit edit) {
      for (CellRange range : ranges) {
         this.clearFormats(range.getFirstRow(), range.getFirstColumn(), range.getRowCount(), range.getColumnCount(), edit);
      }
   }

   private void checkConflict(CellRange range, SheetModel2 otherSheet) {
      // Nothing is done when the other sheet already has extension 4.
      if (otherSheet.getExtension(4) != null) {
         return;
      }

      int firstRow = range.getFirstRow();
      int firstCol = range.getFirstColumn();
      int lastRow = range.getLastRow();
      int lastCol = range.getLastColumn();
      int count = this.rules != null ? this.rules.size() : 0;

      for (int index = 0; index < count; index++) {
         RectRegion region = (RectRegion)this.rules.get(index);
         CellRange[] ranges = region.getRanges();

         for (int k = ranges.length - 1; k >= 0; k--) {
            CellRange current = ranges[k];
            if (current.intersectsArea(firstRow, firstCol, lastRow, lastCol)) {
               new ConditionalFormat(otherSheet);
               return;
            }
         }
      }
   }

   private void pasteRange(CellRange pasteRange, SheetModel2 sourceSheet, CellRange sourceRange, int pasteMode, boolean transposeFlag, CompoundEdit edit) {
      if (sourceSheet == null) {
         return;
      }

      // Only paste modes 0, 3, 6 and 8 carry conditional formats; any other mode leaves the
      // regions untouched.
      if (pasteMode != 0 && pasteMode != 3 && pasteMode != 8 && pasteMode != 6) {
         return;
      }

      if (this.sheet.getBook().findRangeObject(this.sheet, pasteRange, 43, false) != null) {
         return;
      }

      int srcRow = sourceRange.getFirstRow();
      int srcCol = sourceRange.getFirstColumn();
      int srcRows = sourceRange.getRowCount();
      int srcCols = sourceRange.getColumnCount();
      int srcEndRow = sourceRange.getEndRow();
      int srcEndCol = sourceRange.getEndColumn();

      int pasteStartRow = pasteRange.getFirstRow();
      int pasteStartCol = pasteRange.getFirstColumn();
      int totalCols = pasteRange.getColumnCount();
      int maxRow = this.sheet.getRowLimit();
      // The paste end row is clamped to the sheet's row limit, so totalRows counts only rows that
      // exist on the sheet.
      int pasteEndRow = pasteRange.getEndRow() > maxRow ? maxRow : pasteRange.getEndRow();
      int totalRows = pasteEndRow - pasteStartRow + 1;
      int pasteEndCol = pasteRange.getEndColumn();

      SpreadsheetView targetBook = this.sheet.getBook();
      SpreadsheetView sourceBook = sourceSheet.getBook();
      boolean sameBook = sourceBook == targetBook;
      boolean sameSheet = sourceSheet == this.sheet;
      if (this.rules != null && sameBook && sameSheet && this.rules.size() > 0) {
         boolean sourceFormatted = false;

         for (int index = 0; index < this.rules.size(); index++) {
            if (((RectRegion)this.rules.get(index)).countOverlaps(sourceRange) != 0) {
               sourceFormatted = true;
               break;
            }
         }

         if (edit != null) {
            edit.addEdit(new RangeEditSnapshot(this, this));
         }

         if (!sourceFormatted) {
            // no format to copy: take the paste area out of the existing regions
            for (int index = this.rules.size() - 1; index >= 0; index--) {
               RectRegion region = (RectRegion)this.rules.get(index);
               RectRegion copy = (RectRegion)region.clone();

               for (int k = 0; k < copy.getRanges().length; k++) {
                  CellRange current = copy.getRanges()[k];
                  Rectangle currentRect = new Rectangle(current.getStartColumn(), current.getStartRow(), current.getColumnCount(), current.getRowCount());
                  Rectangle pasteRect = new Rectangle(pasteRange.getStartColumn(), pasteRange.getStartRow(), pasteRange.getColumnCount(), pasteRange.getRowCount());
                  Rectangle[] outside = SwingUtilities.computeDifference(currentRect, pasteRect);
                  Rectangle[] uncovered = SwingUtilities.computeDifference(pasteRect, currentRect);
                  if (outside.length != 0) {
                     region.removeArea(region, pasteRange);
                  } else if (uncovered.length != 0 || currentRect.equals(pasteRect)) {
                     // A region whose only range lies inside the paste area is dropped completely.
                     if (region.getRanges().length == 1) {
                        this.rules.remove(index);
                        break;
                     }

                     region.removeRange(region, current);
                  }
               }
            }

            return;
         }
      }

      // whole sheet copied onto whole sheet
      if (totalRows == 1048576 && totalCols == 16384 && totalRows == srcRows && totalCols == srcCols) {
         this.copyAllFrom(sourceSheet, false, edit);
         return;
      }

      boolean hasOverlap = false;
      // A same-width paste that touches or overlaps its source rows counts as overlapping; the
      // next check does the same for columns.
      if (srcCol == pasteStartCol && srcCols == totalCols && (srcRow == pasteEndRow || srcEndRow == pasteStartRow || srcRow < pasteStartRow && srcEndRow > pasteStartRow || pasteStartRow < srcRow && pasteEndRow > srcRow)) {
         hasOverlap = true;
      }

      if (srcRow == pasteStartRow && srcRows == totalRows && (srcCol == pasteEndCol || srcEndCol == pasteStartCol || srcCol < pasteStartCol && srcEndCol > pasteStartCol || pasteStartCol < srcCol && pasteEndCol > srcCol)) {
         hasOverlap = true;
      }

      boolean targetFormatted = false;
      boolean actionCompleted = false;
      int ruleCount = this.rules != null ? this.rules.size() : 0;

      for (int index = 0; index < ruleCount; index++) {
         CellRange[] ranges = ((RectRegion)this.rules.elementAt(index)).getRanges();
         if (this.overlapsAny(pasteStartRow, pasteStartCol, pasteRange.getEndRow(), pasteRange.getEndColumn(), ranges)) {
            targetFormatted = true;
            break;
         }
      }

      Vector sourceRules = null;
      if (!targetFormatted) {
         if (sameSheet) {
            // A deep copy is taken before clearing, because clearFormats changes this.rules, which
            // is also the source on the same sheet.
            sourceRules = (Vector)SheetUtils.deepCopy(this.rules);
         }

         // The paste area is cleared first only when no existing region touches it and the paste
         // is not an overlapping move on the same sheet.
         if (!hasOverlap || hasOverlap && !sameSheet) {
            this.clearFormats(pasteStartRow, pasteStartCol, totalRows, totalCols, edit);
            actionCompleted = true;
         }
      }

      if (sourceRules == null) {
         sourceRules = sourceSheet != this.sheet ? sourceSheet.getConditionalRegions() : this.rules;
      }

      int sourceCount = sourceRules != null ? sourceRules.size() : 0;
      if (sourceCount == 0) {
         return;
      }

      // how often the source fits into the paste area
      int rowRepeats = transposeFlag ? totalRows / srcCols : totalRows / srcRows;
      int rowCopies = rowRepeats > 0 ? rowRepeats : 1;
      int colRepeats = transposeFlag ? totalCols / srcRows : totalCols / srcCols;
      int colCopies = colRepeats > 0 ? colRepeats : 1;
      if (pasteMode == 3) {
         if ((transposeFlag ? totalRows % srcCols : totalRows % srcRows) > 0) {
            rowCopies++;
         }

         if ((transposeFlag ? totalCols % srcRows : totalCols % srcCols) > 0) {
            colCopies++;
         }
      }

      if (edit != null) {
         edit.addEdit(new ListSwapAction(this.sheet, this.rules, 1));
      }

      int initialColCopies = colCopies;
      Vector copies = this.copyRegions(sourceRules);
      Vector pasted = new Vector();

      for (int index = 0; index < sourceCount; index++) {
         int rowTimes = rowCopies;
         int colTimes = initialColCopies;
         RectRegion source = (RectRegion)copies.get(index);
         CellRange[] ranges = source.getRanges();
         CellAttrs attrs = (CellAttrs)source.getAttrs().clone();
         RectRegion target = new RectRegion();
         target.setAttrs(attrs);

         for (int k = 0; k < ranges.length; k++) {
            CellRange current = ranges[k];
            Rectangle rangeRect = new Rectangle(current.getFirstColumn(), current.getFirstRow(), current.getColumnCount(), current.getRowCount());
            Rectangle part = SwingUtilities.computeIntersection(srcCol, srcRow, srcCols, srcRows, (Rectangle)rangeRect.clone());
            if (part.width != 0 && part.height != 0) {
               // A range that spans the whole source block is stretched over the full paste area
               // once, instead of being tiled per copy.
               if (rowTimes == 1 && colTimes == 1 || rangeRect.x > srcCol || rangeRect.y > srcRow
                     || rangeRect.x + rangeRect.width < srcCol + srcCols || rangeRect.y + rangeRect.height < srcRow + srcRows) {
                  // A range that spans the full source width is widened to the paste width, and
                  // the column repeat drops to 1 so it is not tiled again.
                  if (colTimes != 1 && rangeRect.x <= srcCol && rangeRect.x + rangeRect.width >= srcCol + srcCols) {
                     part.width = totalCols;
                     colTimes = 1;
                  } else if (rowTimes != 1 && rangeRect.y <= srcRow && rangeRect.y + rangeRect.height >= srcRow + srcRows) {
                     part.height = totalRows;
                     rowTimes = 1;
                  } else if (transposeFlag) {
                     // With transpose on, the intersected part swaps width and height so it lands
                     // with rows and columns exchanged.
                     int width = part.width;
                     part.width = part.height;
                     part.height = width;
                  }
               } else {
                  // the range covers the whole source: fill the paste area once
                  part.width = totalCols;
                  part.height = totalRows;
                  rowTimes = 1;
                  colTimes = 1;
               }

               // The part is clamped so it never extends past the paste area.
               part.width = part.width > totalCols ? totalCols : part.width;
               part.height = part.height > totalRows ? totalRows : part.height;

               for (int rowIndex = 0; rowIndex < rowTimes; rowIndex++) {
                  int rowOffset;
                  if (transposeFlag) {
                     // For transpose, the offset also swaps the part's column and row positions.
                     // Example: pasteStartRow 10, srcCols 3, rowIndex 1, part.x - srcCol 2, part.y
                     // 5 gives 10 + 3 + 2 - 5 = 10.
                     rowOffset = pasteStartRow + rowIndex * srcCols + part.x - srcCol - part.y;
                  } else {
                     rowOffset = pasteStartRow + rowIndex * srcRows - srcRow;
                  }

                  for (int colIndex = 0; colIndex < colTimes; colIndex++) {
                     int colOffset;
                     if (transposeFlag) {
                        colOffset = pasteStartCol + colIndex * srcRows + part.y - srcRow - part.x;
                     } else {
                        colOffset = pasteStartCol + colIndex * srcCols - srcCol;
                     }

                     ConditionalRule[] ruleList = attrs.getRules();
                     if (ruleList != null) {
                        // The rule formulas are moved by the same row and column offset as the
                        // pasted part, so relative references follow the copy.
                        for (int r = ruleList.length - 1; r >= 0; r--) {
                           if (ruleList[r].getFormula1() instanceof SheetStorage) {
                              ruleList[r].setFormula1(CellDrawing.offsetFormula((SheetStorage)ruleList[r].getFormula1(), rowOffset + part.y - rangeRect.y,
                                    colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                           }

                           if (ruleList[r].getFormula2() instanceof SheetStorage) {
                              ruleList[r].setFormula2(CellDrawing.offsetFormula((SheetStorage)ruleList[r].getFormula2(), rowOffset + part.y - rangeRect.y,
                                    colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                           }

                           if (ruleList[r] instanceof ColorScaleFormat) {
                              ColorScaleFormat scale = (ColorScaleFormat)ruleList[r];
                              if (scale.getFormula3() instanceof SheetStorage) {
                                 scale.setFormula3(CellDrawing.offsetFormula((SheetStorage)scale.getFormula3(), rowOffset + part.y - rangeRect.y,
                                       colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                              }
                           } else if (ruleList[r] instanceof DoorCondition) {
                              DoorCondition condition = (DoorCondition)ruleList[r];
                              if (condition.getFormulaAt(2) instanceof SheetStorage) {
                                 condition.setFormulaAt(2, CellDrawing.offsetFormula((SheetStorage)condition.getFormulaAt(2), rowOffset + part.y - rangeRect.y,
                                       colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                              }

                              if (condition.getFormulaAt(3) instanceof SheetStorage) {
                                 condition.setFormulaAt(3, CellDrawing.offsetFormula((SheetStorage)condition.getFormulaAt(3), rowOffset + part.y - rangeRect.y,
                                       colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                              }
                           }

                           if (!sameBook) {
                              // map the style into the target book
                              int styleIndex = AttrTable.adjustAttr(sourceBook.getStyleTable(), targetBook.getStyleTable(), 268435484, ruleList[r].getStyleIndex(), ruleList[r].getStyleIndex(), 0);
                              ruleList[r].setStyleIndex(styleIndex);
                           }

                           // A positive priority is renumbered by position: the last rule gets 1
                           // and the first gets ruleList.length.
                           if (ruleList[r].getPriority() > 0) {
                              ruleList[r].setPriority(ruleList.length - r);
                           }
                        }

                        // A copy that lands on its own source ranges on the same sheet is skipped,
                        // unless the target area was already cleared.
                        if (!this.overlapsAny(part.y + rowOffset, part.x + colOffset, part.y + rowOffset + part.height - 1, part.x + colOffset + part.width - 1, ranges)
                              || sourceSheet != this.sheet || actionCompleted) {
                           // Regions pasted earlier move down by this rule count, so later pasted
                           // regions end up with the lower priority numbers.
                           for (int p = 0; p < pasted.size(); p++) {
                              ConditionalRule[] earlier = ((RectRegion)pasted.get(p)).getAttrs().getRules();

                              for (int q = 0; q < earlier.length; q++) {
                                 earlier[q].setPriority(earlier[q].getPriority() + ruleList.length);
                              }
                           }

                           // When the source and target overlap on the same sheet, no ranges are
                           // added here; moveRegions handles that case below.
                           if (!hasOverlap || !sameSheet) {
                              if (target.getRanges() == null) {
                                 target.setRanges(new CellRange[]{new CellRange(part.y + rowOffset, part.x + colOffset,
                                       part.y + rowOffset + part.height - 1, part.x + colOffset + part.width - 1)});
                              } else {
                                 target.addRange(part.y + rowOffset, part.x + colOffset, part.y + rowOffset + part.height - 1, part.x + colOffset + part.width - 1);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         if (target.getRanges() != null) {
            pasted.add(target);
         }
      }

      if (edit != null) {
         if (hasOverlap && sameSheet) {
            this.adjustRanges(pasted);
            this.moveRegions(this.rules, pasteRange, sourceRange, edit);
         } else {
            this.adjustRanges(pasted);
            this.applyRegions(pasted, edit);
         }
      } else if (this.regionsMatch(sourceRules, pasted)) {
         this.adjustRanges(pasted);
         this.applyRegions(pasted, null);
      } else {
         this.adjustRanges(pasted);
         this.addRegions(pasted);
      }
   }

   /**
    * Every existing rule's priority is raised by the total number of rules being added, so the
    * added rules keep the lowest numbers.
    */
   private void adjustRanges(Vector added) {
      int addedRules = 0;

      for (int index = 0; index < added.size(); index++) {
         RectRegion region = (RectRegion)added.get(index);
         addedRules += region.getAttrs().getRules().length;
      }

      if (this.rules != null) {
         int count = this.rules.size();

         for (int index = 0; index < count; index++) {
            RectRegion region = (RectRegion)this.rules.get(index);
            ConditionalRule[] ruleList = region.getAttrs().getRules();

            for (int k = 0; k < ruleList.length; k++) {
               ruleList[k].setPriority(ruleList[k].getPriority() + addedRules);
            }
         }
      }
   }

   /**
    * Reads the last rule's priority in each region; it stops early at 1, returns 0 with no rules
    * and -1 with an empty list.
    */
   public int minRowOffset() {
      int min = -1;
      if (this.rules == null) {
         return 0;
      }

      int count = this.rules.size();
      int index = 0;

      while (index < count) {
         CellAttrs attrs = ((RectRegion)this.rules.get(index)).getAttrs();
         ConditionalRule[] ruleList = attrs.getRules();
         int priority = ruleList[ruleList.length - 1].getPriority();
         if (priority == 1) {
            return priority;
         }

         if (index == 0) {
            min = priority;
         } else if (priority < min) {
            min = priority;
         }

         index++;
      }

      return min;
   }
}
