package app.sheet.selection;

import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SelectionProvider;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.sheet.model.view.PaneState;
import app.sheet.navigation.SheetNavigator;
import app.sheet.ui.fill.FillModel;
import app.sheet.view.SheetView;
import app.sheet.view.edit.EditCursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class BorderModel implements Disposable, SheetHost, SelectionProvider {
   private static final int MODE_EXTEND = 2;
   private static final int BORDER_WIDTH = 3;
   private static int cursorState;
   private static int cachedState;
   private static int lastState;
   private static Font smallFont = FontCache.getFont(UIConstants.FONT_NAME, 0, 10.0F);
   private CellSelection model;
   private CellRange[] ranges;
   private int anchorX;
   private int anchorY;
   private int activeIndex;
   private SheetView sheetView;
   private AppContext2 eventHandler;
   private int[] sizes;
   private boolean colEdgeMoved;
   private int dragRight;
   private int lastHitIndex;
   private int anchorIndex;
   private int lastCol;
   private int hitY;
   // row and column remembered while moving through merged cells, -1 when unset
   private int anchorColStart;
   private int anchorCol;
   private boolean active = false;
   private int dragType = -1;
   private int fillDirection;
   private CellRange fillResult;
   private boolean extendMode;
   private boolean active2;
   private Point anchor2;
   private Image cursorImage;
   private String cellTip;
   private static final int handleSize = UIConstants.DPIAdjust(3);

   /**
    * Returns the row and column of the edge that moved, or 0, 0 when nothing is selected.
    */
   public int[] expandToDataEdge(int rowDelta, int colDelta) {
      int length = this.ranges.length;
      int[] result = new int[2];
      if (length > 0) {
         SheetModel2 sheet = this.sheetView.getEditTarget();
         int startRow = this.ranges[this.activeIndex].getStartRow();
         int startCol = this.ranges[this.activeIndex].getStartColumn();
         int endRow = this.ranges[this.activeIndex].getEndRow();
         int endCol = this.ranges[this.activeIndex].getEndColumn();
         Vector tables = this.collectOverlappingTables(this.ranges[this.activeIndex]);
         if (rowDelta < 0) {
            // first try to pull the far edge back towards the anchor, else push the near edge out
            boolean grow = true;
            // The selection extends below the anchor, so the far edge is pulled back to the next
            // data boundary. Only if that overshoots the anchor does the near edge grow instead.
            if (this.anchorX < endRow) {
               rowDelta = SheetNavigator.findBoundaryLeft(sheet, endRow, this.anchorY) - endRow;
               int edge = endRow + rowDelta;
               if (edge >= this.anchorX) {
                  // Step over rows of zero height so the edge lands on a visible row, stopping at
                  // row 0.
                  for(; sheet.rowHeight(edge) == 0 && edge > 0; --edge) {
                     ;
                  }

                  this.setSelectionBounds(this.anchorX, startCol, edge, endCol);
                  grow = false;
                  result[0] = edge;
                  if (colDelta == 0) {
                     result[1] = this.anchorY;
                  } else {
                     result[1] = endCol;
                  }
               }
            }

            if (grow) {
               rowDelta = SheetNavigator.findBoundaryLeft(sheet, startRow, this.anchorY) - startRow;
               this.clampOutsideTables(endRow + rowDelta, tables, 0);

               // Moves the target up past zero-height rows. startRow is decremented because the
               // target is startRow + rowDelta.
               for(; startRow + rowDelta > 0 && sheet.rowHeight(startRow + rowDelta) == 0; --startRow) {
                  ;
               }

               this.setSelectionBounds(startRow + rowDelta, startCol, this.anchorX, endCol);
               result[0] = startRow + rowDelta;
               result[1] = startCol;
            }
         } else if (rowDelta > 0) {
            boolean grow = true;
            if (this.anchorX > startRow) {
               rowDelta = SheetNavigator.findBoundaryRight(sheet, startRow, this.anchorY) - startRow;
               int edge = this.clampOutsideTables(startRow + rowDelta, tables, 2);
               if (edge <= this.anchorX) {
                  for(; sheet.rowHeight(edge) == 0 && edge < 1048575; ++edge) {
                     ;
                  }

                  this.setSelectionBounds(edge, startCol, this.anchorX, endCol);
                  grow = false;
                  result[0] = edge;
                  result[1] = startCol;
               }
            }

            if (grow) {
               rowDelta = SheetNavigator.findBoundaryRight(sheet, endRow, this.anchorY) - endRow;
               // Never move past the last row, 1048575; likewise 16383 is the last column below.
               if (endRow + rowDelta > 1048575) {
                  rowDelta = 1048575 - endRow;
               }

               for(; endRow + rowDelta < 1048575 && sheet.rowHeight(endRow + rowDelta) == 0; ++endRow) {
                  ;
               }

               this.setSelectionBounds(this.anchorX, startCol, endRow + rowDelta, endCol);
               result[0] = endRow + rowDelta;
               if (colDelta == 0) {
                  result[1] = startCol;
               } else {
                  result[1] = endCol;
               }
            }
         }

         if (colDelta < 0) {
            boolean grow = true;
            if (this.anchorY < endCol) {
               int edge = this.clampOutsideTables(endCol + (SheetNavigator.findBoundaryUp(sheet, this.anchorX, endCol) - endCol), tables, 1);
               if (edge >= this.anchorY) {
                  for(; sheet.columnWidth(edge) == 0 && edge > 0; --edge) {
                     ;
                  }

                  this.setSelectionBounds(startRow, this.anchorY, endRow, edge);
                  grow = false;
                  result[1] = edge;
                  if (rowDelta == 0) {
                     result[0] = this.anchorX;
                  } else {
                     result[0] = endRow;
                  }
               }
            }

            if (grow) {
               int step = SheetNavigator.findBoundaryUp(sheet, this.anchorX, startCol) - startCol;
               this.clampOutsideTables(endCol + step, tables, 1);

               for(; startCol + step > 0 && sheet.columnWidth(startCol + step) == 0; --startCol) {
                  ;
               }

               this.setSelectionBounds(startRow, startCol + step, endRow, this.anchorY);
               result[1] = startCol + step;
               result[0] = startRow;
            }
         } else if (colDelta > 0) {
            boolean grow = true;
            if (this.anchorY > startCol) {
               int edge = this.clampOutsideTables(startCol + (SheetNavigator.findBoundaryDown(sheet, this.anchorX, startCol) - startCol), tables, 3);
               if (edge <= this.anchorY) {
                  for(; sheet.columnWidth(edge) == 0 && edge < 16383; ++edge) {
                     ;
                  }

                  this.setSelectionBounds(startRow, edge, endRow, this.anchorY);
                  grow = false;
                  result[1] = edge;
                  result[0] = startRow;
               }
            }

            if (grow) {
               int step = SheetNavigator.findBoundaryDown(sheet, this.anchorX, endCol) - endCol;
               if (endCol + step > 16383) {
                  step = 16383 - endCol;
               }

               for(; endCol + step < 16383 && sheet.columnWidth(endCol + step) == 0; ++endCol) {
                  ;
               }

               this.setSelectionBounds(startRow, this.anchorY, endRow, endCol + step);
               result[1] = endCol + step;
               if (rowDelta == 0) {
                  result[0] = startRow;
               } else {
                  result[0] = endRow;
               }
            }
         }

         // The anchor cell stays the cursor, whichever edge moved.
         this.setCursor(this.anchorX, this.anchorY);
      } else {
         // With no ranges at all, the cursor goes to row 0, column 0 and the returned cell stays
         // 0, 0.
         this.setActiveCell(0, 0);
      }

      return result;
   }

   /**
    * All selection changes go through here so the bounds stay within the sheet grid.
    */
   private void setSelectionBounds(int startRow, int startCol, int endRow, int endCol) {
      this.setSelectionRange(Math.max(0, startRow), Math.max(0, startCol), Math.min(endRow, 1048575), Math.min(endCol, 16383), true, true, 8);
   }

   public int[] getNextSelection(int rowDelta, int colDelta, boolean extend) {
      // With extend set the selection grows or shrinks by one step, otherwise only the cursor
      // moves.
      if (extend) {
         return this.moveSelectionByDelta(rowDelta, colDelta);
      } else {
         return this.moveCursor(rowDelta, colDelta, false, false);
      }
   }

   private boolean containsProtectedCell(int startRow, int startCol, int endRow, int endCol) {
      SheetModel2 sheet = this.sheetView.getEditTarget();
      // Locked cells only block the selection while the sheet is protected and bit 1 of its
      // protection flags is clear. Every cell of the rectangle is read, so callers pass single
      // rows or columns where they can.
      if (sheet.isProtected() && (sheet.getProtectionFlags() & 1) == 0) {
         for(int row = startRow; row <= endRow; ++row) {
            for(int col = startCol; col <= endCol; ++col) {
               if (sheet.getCell(row, col).locked) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public int[] moveSelectionByDelta(int rowDelta, int colDelta) {
      int length = this.ranges.length;
      int[] result = new int[2];
      SheetModel2 sheet = this.sheetView.getEditTarget();
      if (length > 0) {
         int startRow = this.ranges[this.activeIndex].getStartRow();
         int startCol = this.ranges[this.activeIndex].getStartColumn();
         int endRow = this.ranges[this.activeIndex].getEndRow();
         int endCol = this.ranges[this.activeIndex].getEndColumn();
         Vector tables = this.collectOverlappingTables(this.ranges[this.activeIndex]);
         int edge;
         int next;
         if (rowDelta != 0) {
            // A full-height selection with the anchor strictly inside cannot be extended by rows.
            // It is left as is, and the pane's first visible row and column are returned.
            if (startRow == 0 && endRow == 1048575 && this.anchorX != startRow && this.anchorX != endRow) {
               result[0] = this.sheetView.getRowHeight(0);
               result[1] = this.sheetView.getRowPadding(0);
               return result;
            }

            if (rowDelta < 0) {
               int clamped = this.clampOutsideTables(endRow + rowDelta, tables, 0);
               // If pulling the end edge back would cross the anchor, the selection lies above the
               // anchor, so the start edge grows instead. Rows 5..9 with anchor 5 and rowDelta -1
               // shrink to 5..8; rows 3..5 with anchor 5 grow to 2..5.
               if (clamped < this.anchorX) {
                  for(edge = startRow + rowDelta; edge > 0 && sheet.isRowHidden(edge); --edge) {
                     ;
                  }

                  // Hidden rows running out to the sheet edge leave nothing to add, so the
                  // selection is kept.
                  if (sheet.isRowHidden(edge)) {
                     result[0] = startRow;
                  } else {
                     if (this.containsProtectedCell(edge, startCol, edge, endCol)) {
                        // Null tells the caller the new strip holds a locked cell on a protected
                        // sheet, and the selection is left unchanged.
                        return null;
                     }

                     this.setSelectionBounds(edge, startCol, endRow, endCol);
                     result[0] = this.ranges[this.activeIndex].getStartRow();
                  }

                  result[1] = startCol;
               } else {
                  while(sheet.rowHeight(clamped) == 0 && clamped > 0) {
                     --clamped;
                  }

                  this.setSelectionBounds(startRow, startCol, clamped, endCol);
                  result[0] = this.ranges[this.activeIndex].getEndRow();
                  result[1] = endCol;
               }
            } else {
               edge = this.clampOutsideTables(startRow + rowDelta, tables, 2);
               // Mirror of the upward case: the start edge is pushed down past tables, and if it
               // stays at or above the anchor the end edge grows instead of the start edge
               // shrinking.
               if (edge > this.anchorX) {
                  for(next = endRow + rowDelta; next < 1048575 && sheet.isRowHidden(next); ++next) {
                     ;
                  }

                  if (sheet.isRowHidden(next)) {
                     result[0] = endRow;
                  } else {
                     if (this.containsProtectedCell(next, startCol, next, endCol)) {
                        return null;
                     }

                     this.setSelectionBounds(startRow, startCol, next, endCol);
                     result[0] = this.ranges[this.activeIndex].getEndRow();
                  }

                  result[1] = endCol;
               } else {
                  while(sheet.rowHeight(edge) == 0 && edge < 1048575) {
                     ++edge;
                  }

                  this.setSelectionBounds(edge, startCol, endRow, endCol);
                  result[0] = this.ranges[this.activeIndex].getStartRow();
                  result[1] = startCol;
               }
            }
         }

         if (colDelta != 0) {
            if (startCol == 0 && endCol == 16383 && this.anchorY != startCol && this.anchorY != endCol) {
               result[0] = this.sheetView.getRowHeight(0);
               result[1] = this.sheetView.getRowPadding(0);
               return result;
            }

            if (colDelta < 0) {
               edge = this.clampOutsideTables(endCol + colDelta, tables, 1);
               if (edge < this.anchorY) {
                  for(next = startCol + colDelta; next > 0 && sheet.isColumnHidden(next); --next) {
                     ;
                  }

                  if (sheet.isColumnHidden(next)) {
                     result[1] = startCol;
                  } else {
                     if (this.containsProtectedCell(startRow, next, endRow, next)) {
                        return null;
                     }

                     this.setSelectionBounds(startRow, next, endRow, endCol);
                     result[1] = this.ranges[this.activeIndex].getStartColumn();
                  }

                  result[0] = startRow;
               } else {
                  while(sheet.columnWidth(edge) == 0 && edge > 0) {
                     --edge;
                  }

                  this.setSelectionBounds(startRow, startCol, endRow, edge);
                  result[1] = this.ranges[this.activeIndex].getEndColumn();
                  result[0] = endRow;
               }
            } else {
               edge = this.clampOutsideTables(startCol + colDelta, tables, 3);
               if (edge > this.anchorY) {
                  for(next = endCol + colDelta; next < 16383 && sheet.isColumnHidden(next); ++next) {
                     ;
                  }

                  if (sheet.isColumnHidden(next)) {
                     result[1] = endCol;
                  } else {
                     if (this.containsProtectedCell(startRow, next, endRow, next)) {
                        return null;
                     }

                     this.setSelectionBounds(startRow, startCol, endRow, next);
                     result[1] = this.ranges[this.activeIndex].getEndColumn();
                  }

                  result[0] = endRow;
               } else {
                  while(sheet.columnWidth(edge) == 0 && edge < 16383) {
                     ++edge;
                  }

                  this.setSelectionBounds(startRow, edge, endRow, endCol);
                  result[1] = this.ranges[this.activeIndex].getStartColumn();
                  result[0] = startRow;
               }
            }
         }

         // For a selection spanning every row or column, report the pane's first row or column
         // instead of the moved edge.
         if (startRow == 0 && endRow == 1048575) {
            result[0] = this.sheetView.getRowHeight(0);
         }

         if (startCol == 0 && endCol == 16383) {
            result[1] = this.sheetView.getRowPadding(0);
         }

         this.setCursor(this.anchorX, this.anchorY);
      }

      return result;
   }

   public int[] resizeSelectionEdge(int colDelta) {
      int length = this.ranges.length;
      int[] result = new int[2];
      if (length > 0) {
         int startRow = this.ranges[this.activeIndex].getStartRow();
         int startCol = this.ranges[this.activeIndex].getStartColumn();
         int endRow = this.ranges[this.activeIndex].getEndRow();
         int endCol = this.ranges[this.activeIndex].getEndColumn();
         Vector tables = this.collectOverlappingTables(this.ranges[this.activeIndex]);
         if (startCol == 0 && endCol == 16383 && this.anchorY != startCol && this.anchorY != endCol) {
            result[0] = this.sheetView.getRowHeight(0);
            result[1] = this.sheetView.getRowPadding(0);
            return result;
         }

         int edge;
         if (colDelta < 0) {
            // The new edge is measured from the anchor column, not from the current edge. With
            // anchor column 4 and colDelta -2, the selection becomes columns 2..4, apart from
            // table clamping.
            edge = this.clampOutsideTables(this.anchorY + colDelta, tables, 1);
            if (this.containsProtectedCell(startRow, edge, endRow, this.anchorY)) {
               return null;
            }

            this.setSelectionBounds(startRow, edge, endRow, this.anchorY);
            result[1] = edge;
            // The returned row is the row edge away from the anchor.
            result[0] = startRow == this.anchorX ? endRow : startRow;
         } else {
            edge = this.clampOutsideTables(this.anchorY + colDelta, tables, 3);
            if (this.containsProtectedCell(startRow, this.anchorY, endRow, edge)) {
               return null;
            }

            this.setSelectionBounds(startRow, this.anchorY, endRow, edge);
            result[1] = edge;
            result[0] = startRow == this.anchorX ? endRow : startRow;
         }
      }

      return result;
   }

   /**
    * True for cells the cursor jumps over: rows of zero height, or locked cells on a protected
    * sheet.
    */
   private boolean isFreeColumnCell(SheetModel2 sheet, int row, int col) {
      if (sheet.rowHeight(row) == 0) {
         return true;
      } else if (sheet.isProtected() && (sheet.getProtectionFlags() & 1) == 0 && sheet.getCell(row, col).locked) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isFreeRowCell(SheetModel2 sheet, int row, int col) {
      if (sheet.columnWidth(col) == 0) {
         return true;
      } else if (sheet.isProtected() && (sheet.getProtectionFlags() & 1) == 0 && sheet.getCell(row, col).locked) {
         return true;
      } else {
         return false;
      }
   }

   public int[] moveCursor(int rowDelta, int colDelta, boolean tracked, boolean resetColumn) {
      if (tracked) {
         this.sheetView.addEditFlags(4);
      }

      int mode = this.sheetView.getDisplayMode(false);
      // The column is taken from the edit cursor only when edit flag 16 is set and the display
      // mode is even. Mode 0 on the last row and mode 2 on row 0 are excluded.
      if (resetColumn && mode % 2 != 1 && (mode != 0 || this.anchorX != 1048575) && (mode != 2 || this.anchorX != 0) && this.sheetView.hasEditFlag(16)) {
         this.anchorY = EditCursor.getColumn();
         this.refreshAnchor();
      }

      int row = this.anchorX + rowDelta;
      int col = this.anchorY + colDelta;
      SheetModel2 sheet = this.sheetView.getEditTarget();
      int[] result = new int[2];
      if (tracked) {
         // When moving through a merged range, the column (or row) from the last tracked move is
         // reused, so vertical moves return to the column the move started in.
         CellRange merged = SheetNavigator.findRangeAt(sheet, this.anchorX, this.anchorY);
         if (merged != null) {
            if (rowDelta != 0 && this.anchorCol != -1) {
               col = this.anchorCol;
            }

            if (colDelta != 0 && this.anchorColStart != -1) {
               row = this.anchorColStart;
            }
         }

         // A target still inside the merged range jumps to the first row or column beyond it.
         if (merged != null && merged.contains(row, col)) {
            if (rowDelta < 0) {
               row = merged.getStartRow() - 1;
            }

            if (rowDelta > 0) {
               row = merged.getEndRow() + 1;
            }

            if (colDelta < 0) {
               col = merged.getStartColumn() - 1;
            }

            if (colDelta > 0) {
               col = merged.getEndColumn() + 1;
            }
         }
      }

      if (row > 1048575) {
         row = 1048575;
      } else if (row < 0) {
         row = 0;
      }

      if (col > 16383) {
         col = 16383;
      } else if (col < 0) {
         col = 0;
      }

      if (rowDelta != 0) {
         boolean hitEdge = false;
         // Walk on in the move direction while the cell is skipped, stopping at the sheet edge.
         while(this.isFreeColumnCell(sheet, row, col)) {
            row += rowDelta > 0 ? 1 : -1;
            if (row > 1048575) {
               row = 1048575;
               hitEdge = true;
               break;
            }

            if (row < 0) {
               row = 0;
               hitEdge = true;
               break;
            }
         }

         stepBack: {
            // Only reached with effect at a sheet edge. If the anchor's own cell is skipped too,
            // the cursor stays on the anchor row. Otherwise it walks back toward the anchor to the
            // last cell that is not skipped, falling back to row 0.
            if (this.isFreeColumnCell(sheet, this.anchorX, col) && hitEdge) {
               row = this.anchorX;
            } else {
               do {
                  if (!this.isFreeColumnCell(sheet, row, col)) {
                     break stepBack;
                  }

                  row -= rowDelta > 0 ? 1 : -1;
                  if (row > 1048575) {
                     row = 1048575;
                     break stepBack;
                  }
               } while(row >= 0);

               row = 0;
            }
         }
      }

      if (colDelta != 0) {
         boolean hitEdge = false;
         while(this.isFreeRowCell(sheet, row, col)) {
            col += colDelta > 0 ? 1 : -1;
            if (col > 16383) {
               col = 16383;
               hitEdge = true;
               break;
            }

            if (col < 0) {
               col = 0;
               hitEdge = true;
               break;
            }
         }

         stepBack: {
            // Same edge handling as for rows, using the anchor column.
            if (this.isFreeRowCell(sheet, row, this.anchorY) && hitEdge) {
               col = this.anchorY;
            } else {
               do {
                  if (!this.isFreeRowCell(sheet, row, col)) {
                     break stepBack;
                  }

                  col -= colDelta > 0 ? 1 : -1;
                  if (col > 16383) {
                     col = 16383;
                     break stepBack;
                  }
               } while(col >= 0);

               col = 0;
            }
         }
      }

      int pane = this.sheetView.getGridIndex();
      mode = this.sheetView.getZoomLevel();
      // Without a split or frozen layout for this pane, an untracked move is held inside the pane.
      // getRowHeight and getRowPosition give its first and last row here, and getRowPadding and
      // getColumnPosition its first and last column. A target outside that span snaps to the first
      // one.
      if (!tracked && ((mode & 8) == 0 || !FillModel.isSplitPane(pane)) && ((mode & 4) == 0 || !FillModel.isFrozenPane(pane))) {
         // keep the cursor inside the current pane
         int first;
         int last;
         if (rowDelta != 0) {
            first = this.sheetView.getRowHeight(pane);
            last = this.sheetView.getRowPosition(pane);
            if (row < first || row > last) {
               row = first;
            }
         }

         if (colDelta != 0) {
            first = this.sheetView.getRowPadding(pane);
            last = this.sheetView.getColumnPosition(pane);
            if (col < first || col > last) {
               col = first;
            }
         }
      }

      // Remember where a tracked move ended so the next move through a merged range can reuse this
      // row and column.
      if (tracked) {
         this.anchorColStart = row;
         this.anchorCol = col;
      }

      this.setActiveCell(row, col);
      result[0] = row;
      result[1] = col;
      return result;
   }

   // direction: 0 = before the start row, 1 = before the start column, 2 = after the end row, 3 = after the end column
   private int clampOutsideTables(int value, Vector tables, int direction) {
      if (tables == null) {
         return value;
      } else {
         boolean changed = true;

         // Loop until no table moves the value, because stepping past one table can land inside
         // another. With a table on rows 10..20 and direction 2, a value of 12 becomes 21. The
         // result may fall to -1 or past the last row or column; callers clamp it through
         // setSelectionBounds.
         while(true) {
            while(changed) {
               changed = false;

               for(int index = tables.size() - 1; index >= 0; --index) {
                  CellRange table = (CellRange)tables.get(index);
                  int startRow = table.getStartRow();
                  int startCol = table.getStartColumn();
                  int endRow = table.getEndRow();
                  int endCol = table.getEndColumn();
                  if (direction == 0) {
                     // The end row is excluded here and the start row for direction 2, so a value
                     // sitting exactly on the table's far edge stays put.
                     if (value < endRow && value >= startRow) {
                        value = startRow - 1;
                        changed = true;
                     }
                  } else if (direction == 1) {
                     if (value < endCol && value >= startCol) {
                        value = startCol - 1;
                        changed = true;
                     }
                  } else if (direction == 2) {
                     if (value > startRow && value <= endRow) {
                        value = endRow + 1;
                        changed = true;
                     }
                  } else if (direction == 3 && value > startCol && value <= endCol) {
                     value = endCol + 1;
                     changed = true;
                  }
               }
            }

            return value;
         }
      }
   }

   private Vector collectOverlappingTables(CellRange range) {
      // Returns null rather than an empty Vector when nothing overlaps, which lets
      // clampOutsideTables return early.
      CellRange[] found = SheetNavigator.collectRangesInArea(this.sheetView.getEditTarget(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
      if (found != null && found.length >= 1) {
         Vector tables = new Vector();

         for(int index = found.length - 1; index >= 0; --index) {
            tables.add(found[index]);
         }

         return tables;
      } else {
         return null;
      }
   }

   public void selectAll(boolean exclusive, boolean extend, boolean keepAnchor) {
      if (this.isSelectable(0, 0, 1048575, 16383)) {
         CellRange whole = new CellRange(0, 0, 1048575, 16383);
         if (this.sheetView.passesFilter(whole)) {
            if (exclusive || !extend) {
               this.clearSelection();
            }

            CellRange range;
            // The anchor starts at the top-left cell shown in pane 0 and is moved off hidden rows
            // and columns. If the cell is part of a merged range, the anchor moves to the range's
            // first cell.
            if (!exclusive && !keepAnchor) {
               PaneState paneState = (PaneState)this.sheetView.getViewState().getPane(0);
               this.anchorX = paneState.getStartIndex();
               this.anchorY = paneState.getEndIndex();
               SheetModel2 sheet = this.sheetView.getEditTarget();
               if (sheet.isRowHidden(this.anchorX)) {
                  int nextRow = sheet.nextVisibleRow(this.anchorX);
                  // A value past the last row means no visible row follows, so the anchor stays.
                  if (nextRow <= 1048575) {
                     this.anchorX = nextRow;
                  }
               }

               if (sheet.isColumnHidden(this.anchorY)) {
                  int nextCol;
                  for(nextCol = this.anchorY + 1; sheet.isColumnHidden(nextCol); ++nextCol) {
                     ;
                  }

                  if (nextCol <= 16383) {
                     this.anchorY = nextCol;
                  }
               }

               range = SheetNavigator.findRangeAt(this.sheetView.getEditTarget(), this.anchorX, this.anchorY);
               if (range != null) {
                  this.anchorX = range.getStartRow();
                  this.anchorY = range.getStartColumn();
               }
            }

            if (!exclusive && extend) {
               CellRange[] current = this.getRanges();
               CellRange[] existing = current;
               int count = current.length;

               for(int index = 0; index < count; ++index) {
                  // Selecting everything again while the whole sheet is already selected collapses
                  // the selection to the cell at row 0, column 0.
                  if (whole.sameRange(existing[index])) {
                     this.clearSelection();
                     range = this.findOrCreateDoor(0, 0, 0, 0);
                     this.anchorX = range.getStartRow();
                     this.anchorY = range.getStartColumn();
                     Rectangle bounds = this.toRectangle(range);
                     this.model.setSelection(range, bounds, this.anchorX, this.anchorY, 0);
                     this.commitSelection(true);
                     return;
                  }
               }
            }

            // Exclusive selections pass flag 8 to the model, the same value setSelectionBounds
            // always uses.
            this.model.setSelection(whole, new Rectangle(0, 0, this.computeColumnExtent(), this.computeRowExtent()), this.anchorX, this.anchorY, exclusive ? 8 : 0);
            this.commitSelection(true);
         }
      }
   }
}
