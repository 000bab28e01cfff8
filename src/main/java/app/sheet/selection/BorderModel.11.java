package app.sheet.selection;

import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import app.sheet.edit.AddressFormat;
import app.sheet.edit.SheetUtil;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import app.sheet.cells.AutoFillCommand;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CellGrid;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class BorderModel implements Disposable, SheetHost, emo.interfaces.spreadsheet.Updatable {
   private Rectangle[] rangeBounds;
   private boolean boundsChanged;
   private boolean busy;
   private boolean dirty;
   private boolean active = false;
   private AppContext2 eventHandler;
   private boolean colEdgeMoved;
   private CellRange[] ranges;
   private CellRange activeRange;
   private int anchorIndex;
   private int hitX;
   private int hitY;
   private String tipText;
   private SheetView sheetView;
   private Rectangle tipBounds = new Rectangle(0, 0, 0, BorderModel.handleSize2);
   private Rectangle lastRect;
   private Vector doorVector;
   private Point anchor2;
   private boolean insideSelection;
   private byte dragMode;
   private int anchorRow;
   private int anchorCol;
   private int lastHitIndex;
   private boolean active2;
   private boolean fillEnabled;
   private boolean copyMode;
   private static BasicStroke selectionStroke = new BasicStroke(1.0F);
   private static BasicStroke boldStroke = new BasicStroke(3.0F);
   private static final int handleSize2 = UIConstants.DPIAdjust(19);
   private static Font labelFont = FontCache.getFont(UIConstants.FONT_NAME, 0, 10.0F);
   private static int doorStep;

   // Step of the merged-cell grid covering the range, or the whole range size when it is not a regular grid.
   private static int computeGridStep(SheetModel2 model, CellRange range, boolean isColumnMode) {
      int gridWidth = range.getColumnCount();
      int gridHeight = range.getRowCount();
      int col = range.getStartColumn();
      int row = range.getStartRow();
      CellRange door = SheetUtil.findRangeAt(model, row, col);
      if (door == null) {
         return isColumnMode ? gridWidth : gridHeight;
      } else {
         int doorH = door.getRowCount();
         int doorW = door.getColumnCount();
         // A grid is tried only when the range size is an exact multiple of the block at its start
         // cell. For example, a 6x4 range over 2x2 blocks gives step 2.
         if (gridHeight % doorH == 0 && gridWidth % doorW == 0) {
            while(row <= range.getEndRow()) {
               while(col <= range.getEndColumn()) {
                  CellRange cellDoor = SheetUtil.findRangeAt(model, row, col);
                  // Any grid position not covered by a block of the same size means the layout is
                  // irregular, so the whole range acts as one step.
                  if (cellDoor == null || cellDoor.getColumnCount() != doorW || cellDoor.getRowCount() != doorH) {
                     return isColumnMode ? gridWidth : gridHeight;
                  }

                  col += doorW;
               }

               row += doorH;
               col = range.getStartColumn();
            }

            return isColumnMode ? doorW : doorH;
         } else {
            return isColumnMode ? gridWidth : gridHeight;
         }
      }
   }

   /**
    * While the view reports busy, the edge follows the pointer freely; otherwise it snaps to cells
    * and merged blocks.
    */
   private boolean updateDragEdge(int pageIndex, int row, int col, int screenX, int screenY) {
      return sheetView.isBusy() ? this.updateDragEdgeFree(pageIndex, row, col, screenX, screenY) : this.updateDragEdgeSnapped(pageIndex, row, col, screenX, screenY);
   }

   private boolean updateDragEdgeSnapped(int pageIndex, int row, int col, int screenX, int screenY) {
      this.hitX = -1;
      this.hitY = -1;
      this.fillEnabled = true;
      CellRange range = this.ranges[0];
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int startCol = range.getStartColumn();
      int endCol = range.getEndColumn();
      Point cellPt = SheetUtil.getCellScreenPoint(this.sheetView, screenX, screenY);
      int edge = this.computeSnap(startRow, endRow, startCol, endCol, this.rangeBounds[0], cellPt.x, cellPt.y);
      if (edge == 0) {
         return false;
      } else {
         this.checkFillTarget(range, edge, false);
         int x;
         int y;
         int w;
         int h;
         int i;
         int j;
         if (edge == 1) {
            i = col;
            boolean down = cellPt.x > this.rangeBounds[0].x;
            j = this.sheetView.computeRowScreenY(pageIndex, col, true);
            int size = this.sheetView.getRowHeightPixels(col);
            // The pointer must cross the middle of the hovered cell before the edge takes in or
            // drops that cell.
            if (down && screenX < j + size / 2) {
               --i;
            }

            if (!down && screenX > j + size / 2) {
               ++i;
            }

            // -2 and anything beyond the last column both clamp to column 16383.
            if (i > 16383 || i == -2) {
               i = 16383;
            }

            // Pulling back past the start, or onto it from the other side, collapses the
            // extension. It is then drawn as a zero-width rectangle.
            if (down && i < startCol || !down && i == startCol) {
               i = -50;
            }

            if (this.doorVector != null && i != -50) {
               int step = computeGridStep(this.sheetView.getEditTarget(), range, true);
               if (i > endCol) {
                  // Rounds an extension past the end up to a whole number of grid steps. With
                  // endCol 5 and step 2, i of 6 or 7 gives 7 and i of 8 gives 9.
                  i = endCol + (1 + (i - endCol - 1) / step) * step;

                  // Steps back by whole multiples so the rounded edge stays within the last
                  // column, 16383.
                  while(i > 16383) {
                     i -= step;
                  }
               } else if (i < startCol) {
                  // Mirror of the rounding past the end. With startCol 10 and step 3, i of 8 gives
                  // 7.
                  i = startCol - (1 + (startCol - i - 1) / step) * step;

                  while(i < 0) {
                     i += step;
                  }

                  // Landing back on the start column after the wrap means no net change, so the
                  // edge stays at the range end.
                  if (i == startCol) {
                     i = endCol;
                  }
               } else {
                  // Inside the range, an edge that falls within a block (start <= i < end) is
                  // pushed to that block's end, so a block is never split.
                  boolean rowGrow = true;

                  while(rowGrow) {
                     rowGrow = false;

                     for(int f = this.doorVector.size() - 1; f >= 0; --f) {
                        CellRange door = (CellRange)this.doorVector.get(f);
                        if (i >= door.getStartColumn() && i < door.getEndColumn()) {
                           i = door.getEndColumn();
                        }
                     }
                  }
               }
            }

            // Column results go to hitY and row results to hitX. -50 marks an edge pulled back
            // onto or before the start.
            this.hitY = i;
            if (i == -50) {
               x = this.rangeBounds[0].x;
               y = this.rangeBounds[0].y;
               h = this.rangeBounds[0].height;
               w = 0;
            } else {
               int toCol;
               int fromCol;
               if (i < startCol) {
                  fromCol = i;
                  toCol = endCol;
               } else {
                  fromCol = startCol;
                  toCol = i;
               }

               // The preview runs from the left of fromCol to the right edge of toCol. Height
               // stays that of the original range because only columns move.
               Rectangle d = this.sheetView.computeCellRect(pageIndex, startRow, fromCol, false);
               x = d.x;
               y = d.y;
               d.x = 0;
               d.y = 0;
               d.height = 0;
               d.width = 0;
               d = this.sheetView.fillCellBounds(d, pageIndex, endRow, toCol, false);
               w = d.x + d.width - x;
               h = this.rangeBounds[0].height;
            }
         } else {
            i = row;
            boolean right = cellPt.y > this.rangeBounds[0].y;
            j = this.sheetView.computeColumnScreenX(pageIndex, row, true);
            int rowHeight = this.sheetView.computeColumnWidth(row);
            if (right && screenY < j + rowHeight / 2) {
               --i;
            }

            if (!right && screenY > j + rowHeight / 2) {
               ++i;
            }

            // -2 and anything beyond the last row both clamp to row 1048575.
            if (i > 1048575 || i == -2) {
               i = 1048575;
            }

            if (right && i < startRow || !right && i == startRow) {
               i = -50;
            }

            if (this.doorVector != null && i != -50) {
               int step = computeGridStep(this.sheetView.getEditTarget(), range, false);
               if (i > endRow) {
                  i = endRow + (1 + (i - endRow - 1) / step) * step;

                  while(i > 1048575) {
                     i -= step;
                  }
               } else if (i < startRow) {
                  i = startRow - (1 + (startRow - i - 1) / step) * step;

                  while(i < 0) {
                     i += step;
                  }

                  if (i == startRow) {
                     i = endRow;
                  }
               } else {
                  boolean colGrow = true;

                  while(colGrow) {
                     colGrow = false;

                     for(int f = this.doorVector.size() - 1; f >= 0; --f) {
                        CellRange cr = (CellRange)this.doorVector.elementAt(f);
                        if (i >= cr.getStartRow() && i < cr.getEndRow()) {
                           i = cr.getEndRow();
                        }
                     }
                  }
               }
            }

            this.hitX = i;
            if (i == -50) {
               x = this.rangeBounds[0].x;
               y = this.rangeBounds[0].y;
               h = this.rangeBounds[0].height;
               w = 0;
            } else {
               int toRow;
               int fromRow;
               if (i < startRow) {
                  fromRow = i;
                  toRow = endRow;
               } else {
                  fromRow = startRow;
                  toRow = i;
               }

               // The preview runs from the top of fromRow to the bottom of toRow. Width stays that
               // of the original range because only rows move.
               Rectangle cr = this.sheetView.computeCellRect(pageIndex, fromRow, startCol, false);
               x = cr.x;
               y = cr.y;
               cr = this.sheetView.computeCellRect(pageIndex, toRow, endCol, false);
               h = cr.y + cr.height - y;
               w = this.rangeBounds[0].width;
            }
         }

         // Tip, bounds and repaint are refreshed only when the preview rectangle really changed. A
         // true return tells the caller a repaint happened.
         if (x != this.lastRect.x || y != this.lastRect.y || w != this.lastRect.width || h != this.lastRect.height) {
            this.lastRect.setBounds(x, y, w, h);
            this.updateSelectionBounds();
            this.updateTip(pageIndex);
            this.repaintBounds(pageIndex);
            return true;
         } else {
            return false;
         }
      }
   }

   private boolean updateDragEdgeFree(int pageIndex, int row, int col, int screenX, int screenY) {
      this.hitX = -1;
      this.hitY = -1;
      CellRange current = this.activeRange;
      int startRow = current.getStartRow();
      int endRow = current.getEndRow();
      int startCol = current.getStartColumn();
      int endCol = current.getEndColumn();
      Rectangle bounds = this.rangeBounds[0];
      if (bounds == null) {
         return false;
      } else {
         Point cellPt = SheetUtil.getCellScreenPoint(this.sheetView, screenX, screenY);
         int edge = this.computeSnap(startRow, endRow, startCol, endCol, bounds, cellPt.x, cellPt.y);
         this.anchor2 = cellPt;
         if (edge == 0) {
            return false;
         } else {
            int i;
            int j;
            if (edge == 1) {
               i = col;
               // The half-cell adjustment applies only while the pointer lies within the range's
               // horizontal span.
               boolean down = cellPt.x > bounds.x && cellPt.x < bounds.x + bounds.width;
               j = this.sheetView.computeRowScreenY(pageIndex, col, true);
               int size = this.sheetView.getRowHeightPixels(col);
               if (down) {
                  if (screenX < j + size / 2) {
                     --i;
                  } else if (screenX > j + size / 2) {
                     ++i;
                  }
               }

               if (i > 16383 || i == -2) {
                  i = 16383;
               }

               this.hitY = i;
               this.sheetView.setActiveCell(pageIndex, this.sheetView.getRowHeight(pageIndex), this.hitY);
            } else {
               i = row;
               boolean right = cellPt.y > bounds.y && cellPt.y < bounds.y + bounds.height;
               j = this.sheetView.computeColumnScreenX(pageIndex, row, true);
               int size = this.sheetView.computeColumnWidth(row);
               if (right) {
                  if (screenY < j + size / 2) {
                     --i;
                  } else if (screenY > j + size / 2) {
                     ++i;
                  }
               }

               if (i > 1048575 || i == -2) {
                  i = 1048575;
               }

               this.hitX = i;
               this.sheetView.setActiveCell(pageIndex, this.hitX, this.sheetView.getRowPadding(pageIndex));
            }

            this.adjustSelection(pageIndex, false);
            if (this.active2) {
               int minRow = this.activeRange.getStartRow();
               int maxRow = this.activeRange.getEndRow();
               int minCol = this.activeRange.getStartColumn();
               int maxCol = this.activeRange.getEndColumn();
               // A range reaching outside the sheet limits is dropped, and no repaint or selection
               // change happens.
               if (minRow < 0 || minCol < 0 || minRow > 1048575 || minCol > 16383 || maxRow < 0 || maxCol < 0 || maxRow > 1048575 || maxCol > 16383) {
                  return false;
               }

               this.activeRange = this.findOrCreateDoor(minRow, minCol, maxRow, maxCol);
               Rectangle r = this.toRectangle(this.activeRange);
               // Repaints only when the door rectangle actually moved.
               if (!r.equals(this.lastRect)) {
                  this.lastRect = r;
                  this.repaintBounds(pageIndex);
               }
            } else if (!this.activeRange.sameRange(this.ranges[0])) {
               this.selectRangeNoScroll(this.activeRange, true);
            }

            return true;
         }
      }
   }

   private void updateTip(int pageIndex) {
      if (this.copyMode) {
         this.hideTip();
      } else {
         int useCount = 0;
         boolean useSelection;
         if (this.dirty) {
            useSelection = this.boundsChanged;
         } else if (this.active) {
            useSelection = true;
         } else {
            useSelection = this.boundsChanged;
         }

         this.tipText = AutoFillCommand.fillAndTakeText(this.sheetView.getSheet(), this.activeRange, useSelection);
         // Long fill previews are cut to 30 characters plus "...", 33 in all.
         if (this.tipText != null && this.tipText.length() > 30) {
            this.tipText = this.tipText.substring(0, 30) + "...";
         }
      }

      if (this.tipText != null) {
         // Newlines become spaces so the tip is measured and drawn as one line. Four pixels of
         // padding are added.
         this.tipText = this.tipText.replace('\n', ' ');
         this.tipBounds.width = EBeanUtilities.getTextWidth(this.tipText, labelFont, 0, 0) + 4;
         this.positionTip(pageIndex);
      } else {
         this.hideTip();
      }
   }

   private void paintHandle(Graphics g, Rectangle rect, int pageWidth, boolean rtl) {
      // A zero-width rectangle is drawn only when an edge is collapsed (-50); otherwise there is
      // nothing to outline.
      if (rect.width == 0 && hitX != -50 && hitY != -50) {
          return;
      }
      Graphics2D gg = (Graphics2D)g;
      gg.setStroke(boldStroke);
      int hx = rect.x;
      if (rtl) {
         // Mirrors the left edge for right-to-left pages: x becomes pageWidth - x - width + 1.
         hx = pageWidth - hx - rect.width + 1;
      }
      int lx;
      if ((anchorIndex & 512) != 0) {
         gg.setColor(eventHandler.modernStyle ? UIConstants.C2019_SELECTED : Color.gray);
         lx = 1;
         gg.drawLine(hx - lx, rect.y - lx, hx - lx + rect.width, rect.y - lx);
         gg.drawLine(hx - lx, rect.y - 6, hx - lx, rect.y + 5);
         gg.drawLine(hx - lx + rect.width, rect.y - 6, hx - lx + rect.width, rect.y + 4);
      } else if ((anchorIndex & 256) != 0) {
         gg.setColor(eventHandler.modernStyle ? UIConstants.C2019_SELECTED : Color.gray);
         lx = 1;
         if (rtl) {
            gg.drawLine(hx, rect.y - lx, hx + 11, rect.y - lx);
            gg.drawLine(hx + 5, rect.y - lx, hx + 5, rect.y - lx + rect.height);
            gg.drawLine(hx, rect.y - lx + rect.height, hx + 11, rect.y - lx + rect.height);
         } else {
            gg.drawLine(hx - 6, rect.y - lx, hx + 5, rect.y - lx);
            gg.drawLine(hx - lx, rect.y - lx, hx - lx, rect.y - lx + rect.height);
            gg.drawLine(hx - 6, rect.y - lx + rect.height, hx + 5, rect.y - lx + rect.height);
         }
      } else {
          gg.setColor(eventHandler.modernStyle ? UIConstants.C2019_SELECTED : Color.gray);
          gg.drawRect(hx - 1, rect.y - 1, rect.width, rect.height);
          if (dragMode == 5 && insideSelection) {
              if (!eventHandler.modernStyle) {
                  // Classic style inverts the pixels. Modern style overlays grey with alpha 100.
                  gg.setXORMode(Color.WHITE);
              } else {
                  gg.setColor(new Color(0x80, 0x80, 0x80, 100));
              }
              int sx = rangeBounds[0].x;
              if (rtl) {
                  sx = pageWidth - sx - rangeBounds[0].width + 1;
              }
              // Shade the part of the original range that the drag has left out.
              int w2 = rangeBounds[0].width - rect.width;
              int h2 = rangeBounds[0].height - rect.height;
              // When heights match, the shrink is horizontal, and the strip starts right of the
              // kept part. With an original width of 100 and a kept width of 60, a 40-wide strip
              // starts at sx + 60.
              int fx = h2 == 0 ? sx + rect.width : hx;
              int fy = w2 == 0 ? rangeBounds[0].y + rect.height : rect.y;
              int fw = w2 == 0 ? rect.width : w2;
              int fh = h2 == 0 ? rect.height : h2;
              gg.fillRect(fx, fy, fw, fh);
          }
      }

      // Restores the thin stroke so later drawing on the same Graphics is not bold.
      gg.setStroke(selectionStroke);
   }

   private String formatRangeText(int startRow, int endRow, int startCol, int endCol) {
      String text = "";
      String text11;
      // The qualified form carries the sheet name and index; otherwise only the cell address is
      // used.
      if (this.sheetView.getDocument().getOptions().isQualifiedAddress()) {
         int sheetIndex = this.sheetView.getEditTarget().getSheetIndex();
         text11 = AddressFormat.formatAddress(startRow, endRow, startCol, endCol, this.sheetView.getEditTarget().getSheetName(), sheetIndex);
      } else {
         text11 = SheetUtils.getRangeAddress(startRow, endRow, startCol, endCol);
      }

      return text11;
   }

   @Override
   public int getMaxRow() {
      return 1048575;
   }

   @Override
   public int getMaxColumn() {
      return 16383;
   }

   @Override
   public void setStyleFlags(int flags) {
      // Positive flags are OR-ed in. Zero or negative values act as an AND mask, so a bit is
      // cleared with its complement and 0 clears everything.
      this.anchorIndex = flags > 0 ? this.anchorIndex | flags : this.anchorIndex & flags;
   }

   @Override
   public int getStyleFlags() {
      return this.anchorIndex;
   }

   public boolean isDragging() {
      return this.boundsChanged;
   }

   public boolean isRowEdgeMoved() {
      return this.busy;
   }

   public boolean isColEdgeMoved() {
      return this.colEdgeMoved;
   }

   public CellRange findRangeAt(SheetModel2 sheet, int startRow, int startCol) {
      // First expansion is bounded only by the sheet's last used row and column.
      CellRange range = expandRange(sheet, startRow, startCol, startRow, startCol, 0, 0, sheet.getLastRow(), sheet.getLastColumn());
      // Filtered ranges matter only when the expansion grew beyond the single start cell.
      if (range.getRowCount() > 1 || range.getColumnCount() > 1) {
         TableStyleManager tsm = (TableStyleManager)sheet.getBook().getModule(10);
         if (tsm != null) {
            AutoFilter[] filters = tsm.findCellsIntersecting(sheet, new CellRange[]{range});
            if (filters != null) {
               Vector doorVector = new Vector();

               int i;
               for(i = filters.length - 1; i >= 0; --i) {
                  if (filters[i] != null) {
                     doorVector.add(filters[i].getRange());
                  }
               }

               if (!doorVector.isEmpty()) {
                  // Keep the range clear of the filtered ranges around the start cell.
                  i = range.getFirstRow();
                  int endRow = range.getLastRow();

                  CellRange tempRange;
                  int j;
                  for(j = doorVector.size() - 1; j >= 0; --j) {
                     tempRange = (CellRange)doorVector.get(j);
                     // Only filtered ranges spanning the start column limit the rows. Ranges
                     // wholly above raise the top; ranges wholly below lower the bottom.
                     if (tempRange.getStartColumn() <= startCol && tempRange.getEndColumn() >= startCol) {
                        if (tempRange.getEndRow() < startRow) {
                           i = Math.max(i, tempRange.getEndRow() + 1);
                        }

                        if (tempRange.getStartRow() > startRow) {
                           endRow = Math.min(endRow, tempRange.getStartRow() - 1);
                        }
                     }
                  }

                  int startCol2 = range.getFirstColumn();
                  int endCol = range.getLastColumn();

                  for(j = doorVector.size() - 1; j >= 0; --j) {
                     tempRange = (CellRange)doorVector.get(j);
                     // Columns are limited only by filtered ranges overlapping the narrowed row
                     // band. Doing rows first keeps unrelated ranges from cutting columns.
                     if (tempRange.getStartRow() <= endRow && tempRange.getEndRow() >= i) {
                        if (tempRange.getEndColumn() < startCol) {
                           startCol2 = Math.max(startCol2, tempRange.getEndColumn() + 1);
                        }

                        if (tempRange.getStartColumn() > startCol) {
                           endCol = Math.min(endCol, tempRange.getStartColumn() - 1);
                        }
                     }
                  }

                  tempRange = new CellRange(i, startCol2, endRow, endCol);
                  // Re-expands from the start cell inside the clear window left between the
                  // filtered ranges.
                  range = expandRange(sheet, startRow, startCol, startRow, startCol, tempRange.getFirstRow(), tempRange.getFirstColumn(), tempRange.getLastRow(), tempRange.getLastColumn());
               }
            }
         }
      }

      if (range.getRowCount() > 1 || range.getColumnCount() > 1) {
         // A result ending on the start row with no non-empty value across that row collapses to
         // the start cell. Empty strings count as empty.
         if (range.getEndRow() == startRow) {
            boolean hasData = false;

            for(int j = range.getLastColumn(); j >= range.getFirstColumn(); --j) {
               CellData cellData = sheet.getCell(startRow, j);
               Object data = cellData == null ? null : cellData.getValue();
               if (data != null && !data.equals("")) {
                  hasData = true;
                  break;
               }
            }

            if (!hasData) {
               range = new CellRange(startRow, startCol, startRow, startCol);
            }
         }

         // Same rule down the start column, with an early return once collapsed.
         if (range.getEndColumn() == startCol) {
            boolean hasData = false;

            for(int j = range.getLastRow(); j >= range.getFirstRow(); --j) {
               CellData cellData = sheet.getCell(j, startCol);
               Object data = cellData == null ? null : cellData.getValue();
               if (data != null && !data.equals("")) {
                  hasData = true;
                  break;
               }
            }

            if (!hasData) {
               range = new CellRange(startRow, startCol, startRow, startCol);
               return range;
            }
         }
      }

      return range;
   }

   // Grows the range, within the given bounds, while neighbouring cells hold data; works in 1-based indices internally.
   private static CellRange expandRange(SheetModel2 sheet, int sr, int sc, int er, int ec, int sr2, int sc2, int er2, int ec2) {
      // Bounds that end before the start leave the range as given, still 0-based.
      if (er2 < sr || ec2 < sc) {
          return new CellRange(sr, sc, er, ec);
      }
      ++sr;
      ++sc;
      ++er;
      ++ec;
      ++sr2;
      ++sc2;
      ++er2;
      ++ec2;
      if (sheet != null) {
          CellGrid grids = sheet.getCellGrid();
          if (sheet.getLastRow() > 0) {
              Vector spans = sheet.getSpanRanges();
              boolean c = false;
              // Sides are retried in turn until a full pass grows none of them. Growth on one side
              // can expose data beside another.
              while (!c) {
                  c = true;
                  // The scan row includes the one above the range when the lower bound leaves
                  // room.
                  int rr = sr > sr2 ? sr - 1 : sr;
                  while (ec < ec2) {
                      int cc = scanRowExtent(grids, rr, er, ec + 1, spans);
                      if (cc == 0) {
                          break;
                      }
                      ec += cc;
                      c = false;
                  }
                  // Here rr is a column: the column limit for the downward scan, one past the
                  // right edge when room remains.
                  rr = ec >= ec2 ? ec : ec + 1;
                  while (er < er2) {
                      int cc = scanColExtent(grids, sc, rr, er + 1, spans);
                      if (cc == 0) {
                          break;
                      }
                      er += cc;
                      c = false;
                  }
                  rr = er >= er2 ? er : er + 1;
                  while (sc > sc2) {
                      int cc = findFilledRow(grids, sr, rr, sc - 1, spans);
                      if (cc == 0) {
                          break;
                      }
                      sc -= cc;
                      c = false;
                  }
                  rr = sc > sc2 ? sc - 1 : sc;
                  while (sr > sr2) {
                      int cc = findFilledColumn(grids, rr, ec, sr - 1, spans);
                      if (cc == 0) {
                          break;
                      }
                      sr -= cc;
                      c = false;
                  }
              }
          }
      }
      // Step counts can overshoot, so the result is clamped to the bounds before returning to
      // 0-based indices.
      if (sr < sr2) sr = sr2;
      if (sc < sc2) sc = sc2;
      if (er > er2) er = er2;
      if (ec > ec2) ec = ec2;
      return new CellRange(--sr, --sc, --er, --ec);
   }

   private static int scanRowExtent(CellGrid grids, int i, int endRow, int c, Vector spans) {
       while (i <= endRow) {
           // Rows past the grid's last row hold no cells, so scanning stops there.
           if (i > grids.getLastRow()) {
               break;
           }
           int endCol = grids.getLastColumn(i);
           if (endCol >= c) {
               if (grids.getCell(i, c) != null) {
                   int result = countFilledCells(grids, i, c, 2, spans);
                   // The first row yielding a non-zero count decides the growth. 0 means this side
                   // cannot grow.
                   if (result != 0) {
                       return result;
                   }
               }
           }
           i++;
       }
       return 0;
   }

   private static int scanColExtent(CellGrid grids, int i, int toCol, int row, Vector spans) {
       int endCol = grids.getLastColumn(row);
       // A row with no cells gives no growth. The scan end is clamped to the row's last column.
       if (endCol < 0) {
           return 0;
       }
       if (toCol > endCol) {
           toCol = endCol;
       }
       while (i <= toCol) {
           if (grids.getCell(row, i) != null) {
               int result = countFilledCells(grids, row, i, 1, spans);
               if (result != 0) {
                   return result;
               }
           }
           i++;
       }
   return 0;
   }

}
