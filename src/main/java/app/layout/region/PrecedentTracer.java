/*
 * Draws and manages formula-tracing arrows on a sheet view. tracePrecedents,
 * traceFormulaPrecedents and traceCell read a cell's references through CellRefs and turn them
 * into ClickRegion entries. Each entry holds an anchor cell plus endpoint cells or cell
 * rectangles, each with pixel coordinates, and the array is stored on the view with
 * setRangeBindings. A separate group of methods (addArrow, setArrows, removeArrowAt,
 * clearAllArrows) keeps the view's RegionSnapshot of circled cells and their pixel bounds.
 * paintArrows redraws both from what the view stores, and refreshArrows recomputes the stored
 * pixels. Double-click handling depends on an earlier hitTestArrow having recorded the hit arrow.
 * The three tracing methods and the two active-cell removal methods switch recalculation off and
 * restore the previous setting in a finally block.
 */
package app.layout.region;

import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetEvent;
import emo.interfaces.spreadsheet.SheetEventListener;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.MessageBox;

import app.sheet.view.SheetView;
import emo.system.AppContext2;
import app.sheet.edit.SheetUtil;
import app.sheet.edit.AddressFormat;
import app.sheet.edit2.CellRefs;
import sheet.formula.text.CellRef;
import formula.eval.CellTimeline;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * As a SheetEventListener it only repaints; as a Disposable it drops its view, after which every
 * method that reaches the view fails.
 */
public class PrecedentTracer implements SheetEventListener, Disposable {
   /**
    * Compared against a squared distance in isPointNearSegment, so a click counts when it is
    * within about 3.2 pixels of a line.
    */
   private static int hitTolerance = 10;
   private static Cursor defaultCursor = Cursor.getDefaultCursor();
   /**
    * Base size of an arrow head in pixels at zoom 1; scaled by the view zoom and rounded, so zoom
    * 1.5 gives (int)(7.5 + 0.5) = 8.
    */
   private static int arrowSize = 5;
   /**
    * Zoom and stroke captured while ovals for the RegionSnapshot cells are painted; the stroke is
    * 2 × zoom pixels wide, truncated.
    */
   private float scale;
   private BasicStroke stroke;
   private SheetView view;
   /**
    * Indexes of the arrow and of its endpoint found by the last successful hitTestArrow;
    * handleDoubleClick and showArrowMenu read them without checking, so a hit test has to come
    * first.
    */
   private int hitEntry;
   private int hitRef;
   /**
    * Cell most recently entered by traceRecursive; every nested call overwrites it, and
    * containsCell looks for it in the next level's references to avoid tracing straight back.
    */
   private int traceRow;
   private int traceCol;
   /**
    * One CellRange reused for every selection this class adds to the view, so each setBounds call
    * replaces its previous contents.
    */
   private CellRange selection;
   /**
    * Index of the edited sheet model; a reference counts as local only when its sheet name matches
    * the active sheet and its sheet id equals this index (for ranges, lies between minSheetId and
    * maxSheetId).
    */
   private int sheetId;
   /**
    * Pane rectangle stored by paintArrows before any line is drawn; drawArrowLine clips against
    * it, so it always reflects the most recent paint.
    */
   private Rectangle visibleRect;

   public PrecedentTracer(SheetView view) {
      this.view = view;
      this.selection = new CellRange();
      this.visibleRect = new Rectangle(0, 0, 0, 0);
      // Falls back to the active sheet when the view has no edit target, so sheetId is set in both
      // cases.
      SheetModel2 model = view.getEditTarget();
      if (model == null) {
         model = this.view.getSheet().getActiveSheet();
      }

      this.updateSheetId(model);
   }

   /**
    * Routes AWT mouse event ids (500 clicked, 501 pressed, 502 released, 503 moved, 504 entered,
    * 505 exited, 506 dragged); each of these is consumed by returning true and any other id
    * returns false. A click goes to handleDoubleClick, which needs hitEntry and hitRef from an
    * earlier hitTestArrow.
    */
   public boolean handleMouse(MouseEvent event) {
      switch(event.getID()) {
      case 500:
         this.handleDoubleClick(event);
         return true;
      case 501:
         this.undo();
         return true;
      case 502:
      case 506:
         return true;
      case 503:
      case 504:
         this.restoreCursor();
         return true;
      case 505:
         this.setTraceCursor();
         return true;
      default:
         return false;
      }
   }

   /**
    * Pixel rectangle of a cell, widened to a whole range when the cell lies inside one of the edit
    * target's ranges: the union of that range's first and last cell rectangles, first matching
    * range winning. For example corner cells at (64,40,64,20) and (128,60,64,20) give
    * (64,40,128,40).
    */
   private Rectangle cellBounds(SheetView sheetView, int row, int col) {
      Rectangle bounds = null;
      Vector ranges = sheetView.getEditTarget().getRangeList();
      if (ranges != null) {
         Iterator iterator = ranges.iterator();

         while(iterator.hasNext()) {
            CellRange range = (CellRange)iterator.next();
            if (range.contains(row, col)) {
               bounds = sheetView.computeCellRect(0, range.getStartRow(), range.getStartCol(), false)
                     .union(sheetView.computeCellRect(0, range.getEndRow(), range.getEndCol(), false));
               break;
            }
         }
      }

      if (bounds == null) {
         bounds = sheetView.computeCellRect(0, row, col, false);
      }

      return bounds;
   }

   /**
    * Tests the 4096 storage flag with no region mapping, so the cell itself is examined.
    */
   public boolean isTraceTarget(SheetModel2 model, int row, int col) {
      return this.hasArrowAt(model, row, col, null);
   }

   /**
    * Inside one of the given regions the region's top-left cell stands in for the cell, so every
    * cell of a region answers the same. Only SheetStorage values are tested for the 4096 flag; any
    * other value, including null, gives false.
    */
   private boolean hasArrowAt(SheetModel2 model, int row, int col, CellRange[] regions) {
      CellRange region = this.findRegion(regions, row, col);
      if (region != null) {
         row = region.getStartRow();
         col = region.getStartCol();
      }

      Object value = model.getCellObject2(row, col);
      if (value instanceof SheetStorage) {
         return ((SheetStorage)value).hasFlag(4096);
      } else {
         return false;
      }
   }

   /**
    * Linear scan returning the first region containing the cell; a null or empty array, or a cell
    * outside all regions, gives null.
    */
   private CellRange findRegion(CellRange[] regions, int row, int col) {
      if (regions != null && regions.length != 0) {
         for(int i = 0; i < regions.length; ++i) {
            if (regions[i].contains(row, col)) {
               return regions[i];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Turns editing on and repaints when the edit target reports isFlag3, otherwise shows a
    * message; no arrows are built here.
    */
   public void traceDependents() {
      if (this.view.getEditTarget().isFlag3()) {
         this.view.setEditable(true);
         this.view.repaint();
      } else {
         MessageBox.show("c10854");
      }

   }

   /**
    * Draws a circle inside a cell with two small triangles on it, one on the top edge and one on
    * the bottom edge. points is a 2×3 scratch buffer reused for both triangles, row 0 holding x
    * values and row 1 y values. A cell with zero width or height draws nothing.
    */
   private void drawArrowHead(Graphics2D g2, int row, int col, int[][] points) {
      Rectangle bounds = this.cellBounds(this.view, row, col);
      if (bounds.width > 0 && bounds.height > 0) {
         // Insets the circle 5 × zoom horizontally and 4 × zoom vertically on each side; at zoom 1
         // a cell (0,0,80,20) becomes (5,4,69,11).
         bounds.x += (int)(5.0F * this.view.getZoom());
         bounds.y += (int)(4.0F * this.view.getZoom());
         bounds.width -= (int)(10.0F * this.view.getZoom()) + 1;
         bounds.height -= (int)(8.0F * this.view.getZoom()) + 1;
         g2.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
         // Triangle length is twice arrowSize scaled by zoom and rounded, so 10 at zoom 1.
         int size = this.view == null ? arrowSize : (int)(2 * arrowSize * this.view.getZoom() + 0.5);
         // Top triangle: tip on the circle's top edge with its base size pixels to the right; with
         // the example above, tip (34,4) and base at x 44 from y 1 to 7.
         int x = bounds.x + bounds.width / 2 - size / 2;
         int y = bounds.y;
         points[0][0] = x;
         points[0][1] = x + size;
         points[0][2] = x + size;
         points[1][0] = y;
         points[1][1] = y - size / 3;
         points[1][2] = y + size / 3;
         g2.fillPolygon(points[0], points[1], 3);
         // Bottom triangle mirrors the top one with its tip to the right on the bottom edge; with
         // the example, tip (44,15) and base at x 34 from y 12 to 18.
         x = bounds.x + bounds.width / 2 + size / 2;
         y = bounds.y + bounds.height;
         points[0][0] = x;
         points[0][1] = x - size;
         points[0][2] = x - size;
         points[1][0] = y;
         points[1][1] = y - size / 3;
         points[1][2] = y + size / 3;
         g2.fillPolygon(points[0], points[1], 3);
      }
   }

   /**
    * Paints one pane: circle marks, arrow lines with their range rectangles, and red ovals around
    * the RegionSnapshot cells. grid selects the pane whose visible limits are used; regions maps
    * each cell of a region to its top-left cell for the circle test. The antialiasing hint is
    * switched on and restored on both exit paths.
    */
   public void paintArrows(Graphics graphics, int grid, CellRange[] regions) {
      // Stored pixels are recomputed first when the sheet has mediators, since altX/altY and
      // altRects are drawn as they stand.
      ObjectMediatorHub[] mediators = this.view.getSheet().getMediators();
      if (mediators != null && mediators.length >= 1) {
         this.refreshArrows();
      }

      Graphics2D g2 = (Graphics2D)graphics;
      Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      SheetModel2 model = this.view.getEditTarget();
      // Circle marks are drawn only when the edit target reports isHidden; the clip rectangle is
      // turned into first and last rows and columns so only visible cells are tested.
      if (model.isHidden()) {
         Rectangle clip = g2.getClipBounds();
         int firstRow = this.view.locateCell(0, clip.y, false);
         int lastRow = this.view.locateCell(0, clip.y + clip.height, false);
         int firstCol = this.view.findRowIndexAt(0, clip.x, false);
         int lastCol = this.view.findRowIndexAt(0, clip.x + clip.width, false);
         Color oldColor = g2.getColor();
         g2.setColor(Color.red);
         // Scratch arrays shared by every drawArrowHead call in the loop below.
         int[][] points = new int[2][3];

         for(int row = firstRow; row <= lastRow; ++row) {
            for(int col = firstCol; col <= lastCol; ++col) {
               if (this.hasArrowAt(model, row, col, regions)) {
                  this.drawArrowHead(g2, row, col, points);
               }
            }
         }

         g2.setColor(oldColor);
      }

      // visibleRect has to be updated before any line is drawn because drawArrowLine clips to it.
      ClickRegion[] arrows = this.view.getRangeBindings();
      int left = this.view.getPaneLeft(grid);
      int top = this.view.getPaneTop(grid);
      int width = this.view.getViewportOffset(0, grid);
      int height = this.view.getViewportOffset(1, grid);
      this.visibleRect = new Rectangle(left, top, width, height);

      // Regions and endpoints are walked from the end, the same order hitTestArrow searches in.
      for(int i = arrows.length - 1; i >= 0; --i) {
         for(int j = arrows[i].altX.length - 1; j >= 0; --j) {
            // A line is skipped only when both its ends sit in hidden rows, or both in hidden
            // columns; anchorX and pointsX are rows, anchorY and pointsY columns.
            if ((!model.isRowHidden(arrows[i].anchorX) || !model.isRowHidden(arrows[i].pointsX[j])) && (!model.isColumnHidden(arrows[i].anchorY) || !model.isColumnHidden(arrows[i].pointsY[j]))) {
               // Started regions and the endpoint at activeIndex are drawn dark gray with a
               // selection marker, placed at the anchor end for a started region and at the
               // endpoint otherwise.
               if (arrows[i].started || arrows[i].activeIndex == j) {
                  g2.setColor(Color.darkGray);
                  this.drawArrowLine(g2, arrows[i].lastX, arrows[i].lastY, arrows[i].altX[j], arrows[i].altY[j], true, arrows[i].started);
               } else {
                  // Every other line takes the colour arrowColor gives for its endpoint cell.
                  g2.setColor(this.arrowColor(arrows[i].pointsX[j], arrows[i].pointsY[j]));
                  this.drawArrowLine(g2, arrows[i].lastX, arrows[i].lastY, arrows[i].altX[j], arrows[i].altY[j], false, false);
               }
            }
         }

         g2.setColor(Color.BLUE);

         // Range endpoints are outlined in blue from the pixel rectangles in altRects; rects and
         // altRects are parallel arrays of the same length.
         for(int j = arrows[i].rects.length - 1; j >= 0; --j) {
            g2.drawRect(arrows[i].altRects[j].x, arrows[i].altRects[j].y, arrows[i].altRects[j].width, arrows[i].altRects[j].height);
         }
      }

      // With no snapshot only the antialiasing hint is restored.
      RegionSnapshot snapshot = this.view.getRangeListener();
      if (snapshot == null) {
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
      } else {
         int count = snapshot.bounds.length;
         g2.setColor(Color.red);
         // Ovals use a stroke 2 × zoom wide, truncated, and the previous stroke is put back
         // afterwards.
         if (count > 0) {
            this.scale = this.view.getZoom();
            Stroke oldStroke = g2.getStroke();
            this.stroke = new BasicStroke((int)(2.0F * this.scale));
            g2.setStroke(this.stroke);
            // Row and column limits of the pane, used to skip snapshot cells whose range lies
            // completely outside it.
            int minRow = this.view.getRowPixels(grid);
            int maxRow = this.view.getRowPosition(grid);
            int minCol = this.view.getRowPadding(grid);
            int maxCol = this.view.getColumnPosition(grid);

            for(int i = 0; i < count; ++i) {
               int row = snapshot.cells[i][0];
               int col = snapshot.cells[i][1];
               // A cell inside a model range is tested by the whole range, so the oval for a
               // partly visible range still draws.
               CellRange range = model.getRangeAt(row, col);
               int startRow;
               int endRow;
               int startCol;
               int endCol;
               if (range != null) {
                  startRow = range.getStartRow();
                  endRow = range.getEndRow();
                  startCol = range.getStartCol();
                  endCol = range.getEndCol();
               } else {
                  endRow = row;
                  startRow = row;
                  endCol = col;
                  startCol = col;
               }

               if (endRow >= minRow && startRow <= maxRow && endCol >= minCol && startCol <= maxCol) {
                  // Zero-width or zero-height bounds are widened in place to 4 × zoom, centred on
                  // the old edge, so the oval stays visible; the change is written into the
                  // snapshot and persists.
                  if (snapshot.bounds[i].width == 0) {
                     snapshot.bounds[i].x -= (int)(2.0F * this.scale);
                     snapshot.bounds[i].width = (int)(4.0F * this.scale);
                  }

                  if (snapshot.bounds[i].height == 0) {
                     snapshot.bounds[i].y -= (int)(2.0F * this.scale);
                     snapshot.bounds[i].height = (int)(4.0F * this.scale);
                  }

                  // The oval is padded around the bounds: 3.5 × zoom (rounded) to the left, 2.5 ×
                  // zoom above, and 6 × zoom wider and 4 × zoom taller in total.
                  g2.drawOval(snapshot.bounds[i].x - (int)(3.5 * this.scale + 0.5), snapshot.bounds[i].y - (int)(2.5 * this.scale + 0.5), snapshot.bounds[i].width + (int)(6.0F * this.scale), snapshot.bounds[i].height + (int)(4.0F * this.scale));
               }
            }

            g2.setStroke(oldStroke);
         }

         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
      }
   }

   /**
    * Finds the line under a view point, searching regions and endpoints from the end and stopping
    * at the first hit. A hit records hitEntry and hitRef and returns true; a miss leaves both at
    * their old values. Only lines are tested, not range rectangles.
    */
   public boolean hitTestArrow(int x, int y) {
      // Converts view coordinates into pane coordinates, the same space as lastX/lastY and
      // altX/altY.
      Point point = SheetUtil.toPanePoint(this.view, x, y);
      boolean found = false;
      ClickRegion[] arrows = this.view.getRangeBindings();

      for(int i = arrows.length - 1; i >= 0; --i) {
         for(int j = arrows[i].altX.length - 1; j >= 0; --j) {
            if (this.isPointNearSegment(point.x, point.y, arrows[i].lastX, arrows[i].lastY, arrows[i].altX[j], arrows[i].altY[j])) {
               found = true;
               this.hitEntry = i;
               this.hitRef = j;
               return found;
            }
         }
      }

      return found;
   }

   /**
    * Traces a chain of precedent cells from the active cell through traceRecursive. It starts only
    * when the active cell holds SheetStorage whose flags equal exactly 2752512; otherwise it shows
    * a message and returns false. Recalculation stays off during the trace and the previous
    * setting is restored in finally, also on the early return.
    */
   public boolean traceFormulaPrecedents() {
      SpreadsheetView sheet = this.view.getSheet();
      boolean recalc = sheet.getAppContext().isRecalcEnabled();
      sheet.getAppContext().setRecalcEnabled(false);

      try {
         int row = this.view.getColumnStart();
         int col = this.view.getColumnCount();
         // References of the active cell on the active sheet, as CellRange or CellRef entries.
         Vector refs = CellRefs.getCellRefs(this.view.getAppContext(), this.view.getSheet().getActiveSheet().getSheetName(), this.sheetId, row, col);
         Object value = this.view.getCellValue(row, col);
         if (value instanceof SheetStorage) {
            if (((SheetStorage)value).getFlags() == 2752512) {
               boolean traced = this.traceRecursive(row, col, refs, new Vector());
               // The sheet is marked dirty only when the view reports an overlay.
               if (this.view.hasOverlay()) {
                  sheet.getActiveSheet().markDirty(2147483648L);
               }

               return traced;
            }

            MessageBox.show("w10139");
         } else {
            MessageBox.show("w10139");
         }
      } finally {
         sheet.getAppContext().setRecalcEnabled(recalc);
      }

      return false;
   }

   /**
    * True when refs point at (row, col) on this sheet: through a CellRange with a matching sheet
    * name whose sheet-id span includes sheetId, or through a CellRef with matching name and id
    * whose cell holds storage with flags 2752512. Null or empty lists give false. traceRecursive
    * uses it to avoid following a reference list that leads straight back to the traced cell.
    */
   private boolean containsCell(int row, int col, Vector refs) {
      if (refs == null) {
         return false;
      } else {
         int size = refs.size();
         if (size < 1) {
            return false;
         } else {
            String sheetName = this.view.getSheet().getActiveSheet().getSheetName();

            for(int i = 0; i < size; ++i) {
               Object ref = refs.get(i);
               if (ref instanceof CellRange) {
                  CellRange range = (CellRange)ref;
                  int startRow = range.startRow;
                  int startCol = range.startColumn;
                  int endRow = range.endRow;
                  int endCol = range.endColumn;
                  if (sheetName != null && sheetName.equals(range.sheetName) && this.sheetId >= range.minSheetId && this.sheetId <= range.maxSheetId) {
                     // Walks every cell of the range; the result equals a bounds test, but the
                     // cost grows with the range size.
                     for(int r = startRow; r <= endRow; ++r) {
                        for(int c = startCol; c <= endCol; ++c) {
                           if (r == row && c == col) {
                              return true;
                           }
                        }
                     }
                  }
               } else if (ref instanceof CellRef) {
                  CellRef cellRef = (CellRef)ref;
                  int refRow = cellRef.row;
                  int refCol = cellRef.col;
                  Object value = this.view.getCellValue(refRow, refCol);
                  if (value instanceof SheetStorage && sheetName != null && sheetName.equals(cellRef.sheetName) && this.sheetId == cellRef.sheetId && ((SheetStorage)value).getFlags() == 2752512 && refRow == row && refCol == col) {
                     return true;
                  }
               }
            }

            return false;
         }
      }
   }

   /**
    * Builds precedent arrows for (row, col) from its reference list. The first pass follows only
    * the first referenced local cell whose storage flags equal 2752512, adds an endpoint for it
    * and recurses into that cell's references. If no such cell exists, the second pass draws every
    * reference directly from this cell. seen collects reference lists already met through single
    * references. An empty list returns false before any arrow is made.
    */
   private boolean traceRecursive(int row, int col, Vector refs, Vector seen) {
      this.traceRow = row;
      this.traceCol = col;
      // Pixel bounds of the traced cell; the anchor point is a quarter across and half down, so
      // (100,40,64,20) gives (116,50).
      Rectangle bounds = this.cellBounds(this.view, row, col);
      int size = refs.size();
      if (size == 0) {
         return false;
      } else {
         ClickRegion[] arrows = this.view.getRangeBindings();
         int length = arrows.length;
         // Reuses an unstarted region already anchored here, otherwise appends a new one to a
         // copied array; the view receives the array only at the end of the method.
         int index = this.indexOfArrow(row, col);
         if (index == -1) {
            ClickRegion[] old = arrows;
            arrows = new ClickRegion[length + 1];
            arrows[length] = new ClickRegion();
            System.arraycopy(old, 0, arrows, 0, length);
            arrows[length].setAnchor(row, col, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
            index = length;
         }

         boolean searching = true;
         String sheetName = this.view.getSheet().getActiveSheet().getSheetName();

         for(int i = 0; i < size && searching; ++i) {
            Object ref = refs.get(i);
            if (ref instanceof CellRange) {
               CellRange range = (CellRange)ref;
               int startRow = range.startRow;
               int startCol = range.startColumn;
               int endRow = range.endRow;
               int endCol = range.endColumn;
               if (sheetName != null && sheetName.equals(range.sheetName) && this.sheetId >= range.minSheetId && this.sheetId <= range.maxSheetId) {
                  // searching ends the row loop and the break ends the column loop once one cell
                  // has been followed.
                  for(int r = startRow; r <= endRow && searching; ++r) {
                     for(int c = startCol; c <= endCol; ++c) {
                        Object value = this.view.getCellValue(r, c);
                        // Only cells whose storage flags equal 2752512 are followed; other cells
                        // of the range are skipped.
                        if (!(value instanceof SheetStorage) || ((SheetStorage)value).getFlags() != 2752512) {
                           continue;
                        }

                        Rectangle cell = this.cellBounds(this.view, r, c);
                        arrows[index].addPoint(r, c, cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                        Vector next = CellRefs.getCellRefs(this.view.getAppContext(), sheetName, this.sheetId, r, c);
                        // Recursion is skipped when the followed cell's references lead back to
                        // the cell just traced, which stops a two-cell cycle.
                        if (!this.containsCell(this.traceRow, this.traceCol, next)) {
                           this.traceRecursive(r, c, next, seen);
                        }

                        searching = false;
                        break;
                     }
                  }
               }
            } else if (ref instanceof CellRef) {
               CellRef cellRef = (CellRef)ref;
               int refRow = cellRef.row;
               int refCol = cellRef.col;
               Object value = this.view.getCellValue(refRow, refCol);
               if (value instanceof SheetStorage && sheetName != null && sheetName.equals(cellRef.sheetName) && this.sheetId == cellRef.sheetId && ((SheetStorage)value).getFlags() == 2752512) {
                  Rectangle cell = this.cellBounds(this.view, refRow, refCol);
                  arrows[index].addPoint(refRow, refCol, cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                  Vector next = CellRefs.getCellRefs(this.view.getAppContext(), sheetName, this.sheetId, refRow, refCol);
                  // A single reference recurses only if its reference list equals none already in
                  // seen and does not lead back to the traced cell; the list is added to seen
                  // either way.
                  boolean unseen = true;
                  int seenCount = seen.size();

                  for(int j = 0; j < seenCount; ++j) {
                     if (seen.get(j).equals(next)) {
                        unseen = false;
                     }
                  }

                  seen.addElement(next);
                  if (!this.containsCell(this.traceRow, this.traceCol, next) && unseen) {
                     this.traceRecursive(refRow, refCol, next, seen);
                  }

                  searching = false;
                  break;
               }
            }
         }

         // Nothing was followed, so every reference is drawn directly from this cell.
         if (searching) {
            boolean external = false;

            for(int i = 0; i < size; ++i) {
               Object ref = refs.get(i);
               if (ref instanceof CellRange) {
                  CellRange range = (CellRange)ref;
                  int startRow = range.startRow;
                  int startCol = range.startColumn;
                  int endRow = range.endRow;
                  int endCol = range.endColumn;
                  // Holds corner cells, not pixels: x and y are the start row and column, width
                  // and height the end row and column. refreshArrows and handleDoubleClick read it
                  // that way.
                  Rectangle cells = new Rectangle(startRow, startCol, endRow, endCol);
                  // Pixel area from the first cell to the last: first (100,40,64,20) and last
                  // (228,80,64,20) give (100,40,192,60).
                  Rectangle first = this.cellBounds(this.view, startRow, startCol);
                  Rectangle area = this.cellBounds(this.view, endRow, endCol);
                  area.width += area.x - first.x;
                  area.height += area.y - first.y;
                  area.x = first.x;
                  area.y = first.y;
                  if (sheetName != null && sheetName.equals(range.sheetName) && this.sheetId >= range.minSheetId && this.sheetId <= range.maxSheetId) {
                     arrows[index].addRectPair(cells, area, first.x + (first.width >> 2), first.y + (first.height >> 1));
                     // A range spanning several sheets is drawn and also counts as external.
                     if (range.minSheetId != range.maxSheetId) {
                        external = true;
                     }
                  } else {
                     external = true;
                  }
               } else if (ref instanceof CellRef) {
                  CellRef cellRef = (CellRef)ref;
                  if (sheetName != null && sheetName.equals(cellRef.sheetName) && this.sheetId == cellRef.sheetId) {
                     int refRow = cellRef.row;
                     int refCol = cellRef.col;
                     Rectangle cell = this.cellBounds(this.view, refRow, refCol);
                     arrows[index].addPoint(refRow, refCol, cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                  } else {
                     external = true;
                  }
               }
            }

            // One marker point stands for all external references; it goes to the neighbouring
            // cell chosen by offsetPoint.
            if (external) {
               int[] offset = this.offsetPoint(arrows[index].anchorX, arrows[index].anchorY);
               Rectangle cell = this.cellBounds(this.view, offset[0], offset[1]);
               arrows[index].tryAddPoint(offset[0], offset[1], cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
            }
         }

         // Selects the cell held in traceRow/traceCol and stores the arrow array on the view; true
         // means the reference list was non-empty.
         this.selection.setBounds(this.traceRow, this.traceCol, this.traceRow, this.traceCol);
         this.view.addSelection(this.selection);
         this.view.setRangeBindings(arrows);
         return true;
      }
   }

   /**
    * Draws precedent arrows for the active cell. Its reference list is deduplicated, then handed
    * with the active cell to buildArrows, whose result replaces the view's arrows. With no
    * references it shows a message and returns false. Recalculation stays off during the work and
    * is restored in finally.
    */
   public boolean tracePrecedents() {
      SpreadsheetView sheet = this.view.getSheet();
      boolean recalc = sheet.getAppContext().isRecalcEnabled();
      sheet.getAppContext().setRecalcEnabled(false);

      try {
         Vector refLists = new Vector();
         Vector points = new Vector();
         Point active = new Point(this.view.getColumnStart(), this.view.getColumnCount());
         boolean traced = false;
         Vector refs = CellRefs.getCellRefs(this.view.getAppContext(), this.view.getSheet().getActiveSheet().getSheetName(), this.sheetId, active.x, active.y);
         if (refs != null && refs.size() > 0) {
            int size = refs.size();
            // The clone records removals as null by index, so the loop over refs keeps seeing the
            // full list.
            Vector kept = (Vector)refs.clone();
            // Keys are [sheet id, start row, start col, end row, end col] from fillRefKey; a
            // single CellRef leaves the last two at -1.
            int[] key = new int[5];
            int[] otherKey = new int[5];

            // drop references that are covered by another reference to the same start cell
            for(int i = 0; i < size; ++i) {
               Object ref = refs.get(i);
               // Reset before each fill so a single reference does not inherit end values from a
               // previous range.
               key[4] = -1;
               key[3] = -1;
               key[2] = -1;
               key[1] = -1;
               key[0] = -1;
               key = this.fillRefKey(ref, key);
               // Only references whose key sheet id equals sheetId are compared; for a range that
               // is its minSheetId.
               if (key[0] == this.sheetId) {
                  for(int j = i + 1; j < size; ++j) {
                     Object other = refs.get(j);
                     otherKey[4] = -1;
                     otherKey[3] = -1;
                     otherKey[2] = -1;
                     otherKey[1] = -1;
                     otherKey[0] = -1;
                     otherKey = this.fillRefKey(other, otherKey);
                     // Two local references can conflict only when they start at the same cell.
                     if (otherKey[0] == this.sheetId && key[1] == otherKey[1] && key[2] == otherKey[2]) {
                        // A single cell followed by a range starting there is dropped, and its
                        // scan stops. Example: A1 then A1:B3 give keys [s,0,0,-1,-1] and
                        // [s,0,0,2,1], so A1 is removed.
                        if (key[3] == -1 && otherKey[3] != -1) {
                           kept.set(i, null);
                           break;
                        }

                        // A range drops a later single cell at its start, and a later range
                        // whenever one of the two nests inside the other by end row and end
                        // column, so the earlier entry is kept.
                        if (key[3] != -1 && (otherKey[3] == -1 || otherKey[3] != -1 && (key[3] <= otherKey[3] && key[4] <= otherKey[4] || key[3] >= otherKey[3] && key[4] >= otherKey[4]))) {
                           kept.set(j, null);
                        }
                     }
                  }
               }
            }

            // The list returned by CellRefs is refilled in place with the surviving entries in
            // their original order.
            refs.clear();

            for(int i = 0; i < size; ++i) {
               Object ref = kept.get(i);
               if (ref != null) {
                  refs.add(ref);
               }
            }

            // The active cell is the only starting point of buildArrows' first level.
            points.add(active);
            refLists.add(refs);
            this.view.setRangeBindings(this.buildArrows(points, refLists));
            traced = true;
         } else {
            MessageBox.showMessage(this.view.getAppContext().getFrame(), "w11032");
         }

         if (this.view.hasOverlay()) {
            sheet.getActiveSheet().markDirty(2147483648L);
         }

         return traced;
      } finally {
         sheet.getAppContext().setRecalcEnabled(recalc);
      }
   }

   /**
    * Writes the key fields of ref into key and returns the same array; an object that is neither
    * CellRef nor CellRange leaves it unchanged.
    */
   private int[] fillRefKey(Object ref, int[] key) {
      if (ref instanceof CellRef) {
         CellRef cellRef = (CellRef)ref;
         key[0] = cellRef.getSheetId();
         key[1] = cellRef.getRow();
         key[2] = cellRef.getCol();
      } else if (ref instanceof CellRange) {
         CellRange range = (CellRange)ref;
         key[0] = range.minSheetId;
         key[1] = range.startRow;
         key[2] = range.startColumn;
         key[3] = range.endRow;
         key[4] = range.endColumn;
      }

      return key;
   }

   /**
    * Breadth-first precedent builder; points and refLists are parallel, the i-th list belonging to
    * the i-th point. Each point gets an unstarted region anchored at it; local single cells become
    * endpoints when isFree accepts them, local multi-cell ranges become rectangles when isNewRect
    * accepts them, and off-sheet references add one marker through canStart and tryAddPoint.
    * Returns a new array with the view's existing regions first; the view itself is not changed
    * here.
    */
   private ClickRegion[] buildArrows(Vector points, Vector refLists) {
      ClickRegion[] arrows = this.view.getRangeBindings();
      if (refLists != null && points != null) {
         Vector currentPoints = points;
         Vector currentRefs = refLists;
         if (refLists.size() <= 0) {
            return arrows;
         }

         boolean expand = true;
         int length = arrows.length;
         // Points already handled in any level.
         Vector visited = new Vector();
         String sheetName = this.view.getSheet().getActiveSheet().getSheetName();

         // Each pass handles one level; the next level is reached only while expand stays true.
         while(currentPoints != null && currentPoints.size() > 0) {
            Vector nextPoints = new Vector();
            Vector nextRefs = new Vector();
            int count = currentRefs.size();

            for(int i = 0; i < count; ++i) {
               Vector cellRefs = (Vector)currentRefs.get(i);
               Point point = (Point)currentPoints.get(i);
               boolean known = false;

               for(int j = 0; j < visited.size(); ++j) {
                  Point other = (Point)visited.get(j);
                  if (other.x == point.x && other.y == point.y) {
                     known = true;
                     break;
                  }
               }

               if (!known) {
                  visited.add(point);
               }

               // An existing region for the point sets expand to false, so re-tracing an already
               // traced cell does not descend.
               int index = this.indexOfArrow(point.x, point.y);
               if (index == -1) {
                  length = arrows.length;
                  Rectangle bounds = this.cellBounds(this.view, point.x, point.y);
                  ClickRegion[] old = arrows;
                  arrows = new ClickRegion[length + 1];
                  arrows[length] = new ClickRegion();
                  System.arraycopy(old, 0, arrows, 0, length);
                  arrows[length].setAnchor(point.x, point.y, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                  index = length;
               } else {
                  expand = false;
               }

               boolean external = false;
               int refCount = cellRefs.size();

               for(int j = 0; j < refCount; ++j) {
                  Object ref = cellRefs.get(j);
                  if (ref instanceof CellRange) {
                     CellRange range = (CellRange)ref;
                     if (sheetName != null && sheetName.equals(range.sheetName) && this.sheetId >= range.minSheetId && this.sheetId <= range.maxSheetId) {
                        int startRow = range.startRow;
                        int startCol = range.startColumn;
                        int endRow = range.endRow;
                        int endCol = range.endColumn;
                        // A one-cell range is drawn as a point, not as a rectangle.
                        if (startRow == endRow && startCol == endCol) {
                           if (arrows[index].isFree(startRow, startCol)) {
                              Rectangle cell = this.cellBounds(this.view, startRow, startCol);
                              arrows[index].addPoint(startRow, startCol, cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                              expand = false;
                           }
                        } else {
                           Rectangle cells = new Rectangle(startRow, startCol, endRow, endCol);
                           if (arrows[index].isNewRect(cells)) {
                              Rectangle first = this.cellBounds(this.view, startRow, startCol);
                              Rectangle area = this.cellBounds(this.view, endRow, endCol);
                              area.width += area.x - first.x;
                              area.height += area.y - first.y;
                              area.x = first.x;
                              area.y = first.y;
                              arrows[index].addRectPair(cells, area, first.x + (first.width >> 2), first.y + (first.height >> 1));
                              expand = false;
                           }
                        }

                        if (range.minSheetId != range.maxSheetId) {
                           external = true;
                        }

                        // Only while nothing has been added in this level are referenced cells
                        // that have references of their own queued for the next level.
                        if (expand) {
                           for(int r = startRow; r <= endRow; ++r) {
                              for(int c = startCol; c <= endCol; ++c) {
                                 if (!this.containsPointIn(nextPoints, r, c)) {
                                    Vector next = CellRefs.getCellRefs(this.view.getAppContext(), sheetName, this.sheetId, r, c);
                                    if (next != null && next.size() > 0 && !this.containsPoint(visited, startRow, startCol)) {
                                       nextPoints.add(new Point(r, c));
                                       nextRefs.add(next);
                                    }
                                 }
                              }
                           }
                        }
                     } else {
                        external = true;
                     }
                  } else if (ref instanceof CellRef) {
                     CellRef cellRef = (CellRef)ref;
                     if (sheetName != null && sheetName.equals(cellRef.sheetName) && this.sheetId == cellRef.sheetId) {
                        int refRow = cellRef.row;
                        int refCol = cellRef.col;
                        if (arrows[index].isFree(refRow, refCol)) {
                           Rectangle cell = this.cellBounds(this.view, refRow, refCol);
                           arrows[index].addPoint(refRow, refCol, cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                           expand = false;
                        }

                        if (expand && !this.containsPointIn(nextPoints, refRow, refCol)) {
                           Vector next = CellRefs.getCellRefs(this.view.getAppContext(), sheetName, this.sheetId, refRow, refCol);
                           if (next != null && next.size() > 0 && !this.containsPoint(visited, refRow, refCol)) {
                              nextPoints.add(new Point(refRow, refCol));
                              nextRefs.add(next);
                           }
                        }
                     } else {
                        external = true;
                     }
                  }
               }

               // The marker is added only when canStart accepts the offset cell; adding it also
               // ends expansion.
               if (external) {
                  int[] offset = this.offsetPoint(arrows[index].anchorX, arrows[index].anchorY);
                  if (arrows[index].canStart(offset[0], offset[1])) {
                     Rectangle cell = this.cellBounds(this.view, offset[0], offset[1]);
                     arrows[index].tryAddPoint(offset[0], offset[1], cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                     expand = false;
                  }
               }
            }

            // expand is shared by every point of the level and never set back to true, so any
            // addition at any point stops the walk after this level.
            if (expand) {
               currentPoints = nextPoints;
               currentRefs = nextRefs;
            } else {
               currentPoints = null;
               currentRefs = null;
            }
         }

         return arrows;
      }

      return arrows;
   }

   /**
    * Same as traceCell with the no-dependents message enabled.
    */
   public boolean traceActiveCell() {
      return this.traceCell(true);
   }

   /**
    * Draws dependent arrows for a cell: the sheet's active row and column when there is no edit
    * target, otherwise the view's cell. When the sheet's timeline is active the last ruler mark is
    * used instead, an empty or missing ruler returns false, and the dependent list is narrowed to
    * one pair. showMessage controls only the no-dependents message, which never appears in
    * timeline mode.
    */
   public boolean traceCell(boolean showMessage) {
      SpreadsheetView sheet = this.view.getSheet();
      boolean recalc = sheet.getAppContext().isRecalcEnabled();
      sheet.getAppContext().setRecalcEnabled(false);

      try {
         Vector refLists = new Vector();
         Vector points = new Vector();
         int row;
         int col;
         if (this.view.getEditTarget() == null) {
            row = this.view.getSheet().getActiveRow();
            col = this.view.getSheet().getActiveColumn();
         } else {
            row = this.view.getColumnStart();
            col = this.view.getColumnCount();
         }

         if (sheet.isTimelineActive()) {
            CellTimeline ruler = ((SheetContent)sheet.getActiveSheet()).ruler;
            if (ruler == null || ruler.isEmpty()) {
               return false;
            }

            // the last entry packs the row in the high and the column in the low 32 bits
            long last = ruler.getMark(ruler.count() - 1);
            row = (int)(last >> 32);
            col = (int)last;
         }

         Point active = new Point(row, col);
         // findReferences gives the cells that refer to the active cell, as CellRef entries.
         Vector refs = CellRefs.findReferences(this.view.getAppContext(), this.view.getSheet().getActiveSheet().getSheetName(), this.sheetId, active.x, active.y);
         boolean traced = false;
         if (refs != null && refs.size() > 0) {
            // Keeps the first dependent that has the active cell among its own findReferences
            // results and has no arrow yet, storing it together with that back reference. A
            // candidate that does not qualify clears refs, and the cleared list also ends the
            // loop, so only the first dependent is examined.
            if (sheet.isTimelineActive()) {
               search:
               for(int i = 0; i < refs.size(); ++i) {
                  CellRef ref = (CellRef)refs.get(i);
                  Vector backRefs = CellRefs.findReferences(this.view.getAppContext(), this.view.getSheet().getActiveSheet().getSheetName(), this.sheetId, ref.row, ref.col);
                  if (backRefs != null && backRefs.size() > 0) {
                     for(int j = 0; j < backRefs.size(); ++j) {
                        CellRef backRef = (CellRef)backRefs.get(j);
                        if (backRef.col == active.y && backRef.row == active.x && this.indexOfArrow(ref.row, ref.col) == -1) {
                           refs.clear();
                           refs.add(ref);
                           refs.add(backRef);
                           break search;
                        }
                     }

                     refs.clear();
                  } else {
                     refs.clear();
                  }
               }
            }

            // traced becomes true even when the timeline filter emptied refs; buildDependentArrows
            // then adds nothing for it.
            points.add(active);
            refLists.add(refs);
            this.view.setRangeBindings(this.buildDependentArrows(points, refLists));
            traced = true;
         } else if (!sheet.isTimelineActive() && showMessage) {
            MessageBox.showMessage(this.view.getAppContext().getFrame(), "w11033");
         }

         // With an edit target the overlay decides; otherwise the active sheet's needsRefresh for
         // the view's sheet does.
         if (this.view.getEditTarget() != null ? this.view.hasOverlay() : this.view.getSheet().getActiveSheet().needsRefresh(this.view.getActiveSheet())) {
            sheet.getActiveSheet().markDirty(2147483648L);
         }

         return traced;
      } finally {
         sheet.getAppContext().setRecalcEnabled(recalc);
      }
   }

   /**
    * Breadth-first dependent builder. Unlike buildArrows, each region is anchored at a dependent
    * cell and gets the source point as its endpoint. For each point the array is first grown by
    * one slot per dependent, the slots are filled in order as regions are created, and the unused
    * ones are cut off. Dependents off this sheet add one started region at the source's
    * offsetPoint, skipped when an identical started region already exists.
    */
   private ClickRegion[] buildDependentArrows(Vector points, Vector refLists) {
      ClickRegion[] arrows = this.view.getRangeBindings();
      if (refLists != null && points != null) {
         int size = refLists.size();
         boolean expand = true;
         if (size <= 0) {
            return arrows;
         }

         Vector currentRefs = refLists;
         Vector currentPoints = points;
         Vector visited = new Vector();
         String sheetName = this.view.getSheet().getActiveSheet().getSheetName();

         while(currentPoints != null && currentPoints.size() > 0) {
            Vector nextPoints = new Vector();
            Vector nextRefs = new Vector();
            int count = currentPoints.size();

            outer:
            for(int i = 0; i < count; ++i) {
               Vector cellRefs = (Vector)currentRefs.get(i);
               Point point = (Point)currentPoints.get(i);
               boolean known = false;

               for(int j = 0; j < visited.size(); ++j) {
                  Point other = (Point)visited.get(j);
                  if (other.x == point.x && other.y == point.y) {
                     known = true;
                     break;
                  }
               }

               if (!known) {
                  visited.add(point);
               }

               // Pre-allocates one new region per dependent; slots past length are taken in order
               // through added.
               int refCount = cellRefs.size();
               int length = arrows.length;
               ClickRegion[] old = arrows;
               arrows = new ClickRegion[length + refCount];
               System.arraycopy(old, 0, arrows, 0, length);

               for(int j = 0; j < refCount; ++j) {
                  arrows[length + j] = new ClickRegion();
               }

               int added = 0;
               boolean external = false;

               for(int j = 0; j < refCount; ++j) {
                  CellRef ref = (CellRef)cellRefs.get(j);
                  if (sheetName != null && sheetName.equals(ref.sheetName) && this.sheetId == ref.sheetId) {
                     // Cells whose storage reports size 3 get no arrow.
                     if (!this.isErrorCell(ref.row, ref.col, this.view.getSheet().getActiveSheet())) {
                        int refRow = ref.row;
                        int refCol = ref.col;
                        // A dependent that already anchors an unstarted region receives the new
                        // endpoint there instead of taking a new slot.
                        int target = this.indexOfArrow(refRow, refCol);
                        if (target == -1) {
                           target = length + added;
                           Rectangle cell = this.cellBounds(this.view, refRow, refCol);
                           arrows[target].setAnchor(refRow, refCol, cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                           ++added;
                        }

                        // The endpoint is the source point, so the line runs between the dependent
                        // anchor and its source.
                        if (arrows[target].isFree(point.x, point.y)) {
                           Rectangle cell = this.cellBounds(this.view, point.x, point.y);
                           arrows[target].addPoint(point.x, point.y, cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                           expand = false;
                        }

                        if (expand && !this.containsPointIn(nextPoints, refRow, refCol)) {
                           Point next = new Point(refRow, refCol);
                           Vector dependents = CellRefs.findReferences(this.view.getAppContext(), sheetName, this.sheetId, refRow, refCol);
                           if (dependents != null && dependents.size() > 0 && !this.containsPoint(visited, refRow, refCol)) {
                              nextPoints.add(next);
                              nextRefs.add(dependents);
                           }
                        }
                     }
                  } else {
                     external = true;
                  }
               }

               if (external) {
                  int target = length + added;
                  int[] offset = this.offsetPoint(point.x, point.y);
                  Rectangle cell = this.cellBounds(this.view, offset[0], offset[1]);

                  for(int j = 0; j < arrows.length; ++j) {
                     ClickRegion arrow = arrows[j];
                     // A started region with the same anchor cell and pixel point means this
                     // source's external marker already exists; the rest of this point, including
                     // trimming, is skipped.
                     if (arrow.started && arrow.getAnchorX() == offset[0] && arrow.getAnchorY() == offset[1] && arrow.lastX == cell.x + (cell.width >> 2) && arrow.lastY == cell.y + (cell.height >> 1)) {
                        continue outer;
                     }
                  }

                  arrows[target].start(offset[0], offset[1], cell.x + (cell.width >> 2), cell.y + (cell.height >> 1));
                  ++added;
                  if (arrows[target].canStart(point.x, point.y)) {
                     Rectangle pointCell = this.cellBounds(this.view, point.x, point.y);
                     arrows[target].addPoint(point.x, point.y, pointCell.x + (pointCell.width >> 2), pointCell.y + (pointCell.height >> 1));
                     expand = false;
                  }
               }

               // Drops unused pre-allocated slots, keeping the existing regions and those filled
               // in order.
               if (added != refCount) {
                  ClickRegion[] grown = arrows;
                  arrows = new ClickRegion[length + added];
                  System.arraycopy(grown, 0, arrows, 0, length + added);
               }
            }

            if (expand) {
               currentRefs = nextRefs;
               currentPoints = nextPoints;
            } else {
               currentRefs = null;
               currentPoints = null;
            }
         }

         return arrows;
      }

      return arrows;
   }

   /**
    * True only for SheetStorage values whose getSize() returns 3; null and other values give
    * false.
    */
   private boolean isErrorCell(int row, int col, SheetModel2 model) {
      Object value = model.getCellObject2(row, col);
      if (value != null && value instanceof SheetStorage && ((SheetStorage)value).getSize() == 3) {
         return true;
      }

      return false;
   }

   /**
    * True when some Point in points has x equal to the row argument and y equal to the column
    * argument.
    */
   private boolean containsPoint(Vector points, int x, int y) {
      int size = points.size();

      for(int i = 0; i < size; ++i) {
         Point point = (Point)points.get(i);
         if (point.x == x && point.y == y) {
            return true;
         }
      }

      return false;
   }

   /**
    * Leaves cell editing if active and removes every arrow region. A message appears only when
    * neither of these happened. Returns false in every case.
    */
   public boolean clearArrows() {
      boolean changed = false;
      if (this.view.isCellEditing()) {
         this.view.setEditable(false);
         changed = true;
      }

      ClickRegion[] arrows = this.view.getRangeBindings();
      if (arrows != null && arrows.length > 0) {
         // An empty array rather than null is stored, since code such as paintArrows reads
         // getRangeBindings().length without a null check.
         ClickRegion[] empty = new ClickRegion[0];
         if (this.view.hasOverlay()) {
            this.view.getSheet().getActiveSheet().markDirty(2147483648L);
         }

         this.view.setRangeBindings(empty);
         changed = true;
      }

      if (changed) {
         this.view.repaint();
      } else {
         MessageBox.showMessage(this.view.getAppContext().getFrame(), "w11034");
      }

      return false;
   }

   /**
    * Removes every unstarted region anchored inside the inclusive row and column bounds; started
    * regions are kept. Slots of the view's own array are nulled before a compacted copy is stored.
    * Returns true in every case.
    */
   public boolean removeArrowsInRect(int startRow, int startCol, int endRow, int endCol) {
      ClickRegion[] arrows = this.view.getRangeBindings();
      int length = arrows.length;
      if (length <= 0) {
         return true;
      } else {
         int remaining = length;

         for(int i = 0; i < length; ++i) {
            if (!arrows[i].started && arrows[i].anchorX >= startRow && arrows[i].anchorX <= endRow && arrows[i].anchorY >= startCol && arrows[i].anchorY <= endCol) {
               arrows[i] = null;
               --remaining;
            }
         }

         ClickRegion[] old = arrows;
         arrows = new ClickRegion[remaining];
         int index = 0;

         for(int i = 0; i < length; ++i) {
            if (old[i] != null) {
               arrows[index] = old[i];
               ++index;
            }
         }

         this.view.setRangeBindings(arrows);
         return true;
      }
   }

   /**
    * Removes the unstarted region anchored at the active cell. Returns false when there is none
    * and true otherwise; recalculation is restored in finally on both paths.
    */
   public boolean removeArrowAtCursor() {
      SpreadsheetView sheet = this.view.getSheet();
      boolean recalc = sheet.getAppContext().isRecalcEnabled();
      sheet.getAppContext().setRecalcEnabled(false);

      try {
         int row = this.view.getColumnStart();
         int col = this.view.getColumnCount();
         ClickRegion[] arrows = this.view.getRangeBindings();
         int index = this.indexOfArrow(row, col);
         if (index == -1) {
            return false;
         }

         int length = arrows.length;
         ClickRegion[] old = arrows;
         arrows = new ClickRegion[length - 1];
         // Copies the parts before and after index, closing the gap.
         System.arraycopy(old, 0, arrows, 0, index);
         System.arraycopy(old, index + 1, arrows, index, length - index - 1);
         this.view.setRangeBindings(arrows);
         if (this.view.hasOverlay()) {
            sheet.getActiveSheet().markDirty(2147483648L);
         }
      } finally {
         sheet.getAppContext().setRecalcEnabled(recalc);
      }

      return true;
   }

   /**
    * Same rule as removeArrowsInRect but applied to a caller's array without touching the view.
    * Removed slots are nulled in the given array itself; when nothing matched that array is
    * returned unchanged, otherwise a compacted copy. A null array returns null.
    */
   public ClickRegion[] removeArrowsInRange(int startRow, int startCol, int endRow, int endCol, ClickRegion[] arrows) {
      if (arrows == null) {
         return arrows;
      } else {
         int length = arrows.length;
         int remaining = length;

         for(int i = length - 1; i >= 0; --i) {
            if (!arrows[i].started && arrows[i].anchorX >= startRow && arrows[i].anchorX <= endRow && arrows[i].anchorY >= startCol && arrows[i].anchorY <= endCol) {
               arrows[i] = null;
               --remaining;
            }
         }

         if (remaining == length) {
            return arrows;
         } else {
            ClickRegion[] old = arrows;
            arrows = new ClickRegion[remaining];
            int index = 0;

            for(int i = 0; i < length; ++i) {
               if (old[i] != null) {
                  arrows[index] = old[i];
                  ++index;
               }
            }

            return arrows;
         }
      }
   }

   /**
    * Removes, cell by cell over the inclusive area, every endpoint at that cell through
    * removeArrowsAt. The break only leaves the column loop; once no regions remain, later calls
    * return at once.
    */
   public boolean removeArrowsInArea(int startRow, int startCol, int endRow, int endCol) {
      ClickRegion[] arrows = this.view.getRangeBindings();
      if (arrows.length <= 0) {
         return true;
      } else {
         for(int row = startRow; row <= endRow; ++row) {
            for(int col = startCol; col <= endCol; ++col) {
               arrows = this.removeArrowsAt(arrows, row, col);
               if (arrows.length <= 0) {
                  break;
               }
            }
         }

         this.view.setRangeBindings(arrows);
         return true;
      }
   }

   /**
    * Removes the endpoint at (row, col) from each region that has one, except the endpoint at the
    * region's activeIndex. A region whose only endpoint it was, with no rectangles, is removed
    * whole, which yields a new, shorter array; otherwise the region changes in place and the same
    * array is returned.
    */
   private ClickRegion[] removeArrowsAt(ClickRegion[] arrows, int row, int col) {
      int length = arrows.length;
      if (length == 0) {
         return arrows;
      } else {
         for(int i = 0; i < length; ++i) {
            int pointCount = arrows[i].pointsX.length;

            for(int j = 0; j < pointCount; ++j) {
               if (arrows[i].pointsX[j] == row && arrows[i].pointsY[j] == col && arrows[i].activeIndex != j) {
                  arrows = this.removeArrowEnd(arrows, i, row, col);
                  // After a region was removed the next one has shifted into index i, so i is
                  // stepped back to test it.
                  if (length > arrows.length) {
                     length = arrows.length;
                     --i;
                  }
                  break;
               }
            }
         }

         return arrows;
      }
   }

   /**
    * Stores the result and returns true only when a whole region disappeared, because only then
    * does removeArrowsAt return a different array. Removing just an endpoint changes regions in
    * place and ends in a repaint and false.
    */
   public boolean removeArrowAtActiveCell() {
      SpreadsheetView sheet = this.view.getSheet();
      boolean recalc = sheet.getAppContext().isRecalcEnabled();
      sheet.getAppContext().setRecalcEnabled(false);

      try {
         int row = this.view.getColumnStart();
         int col = this.view.getColumnCount();
         ClickRegion[] arrows = this.view.getRangeBindings();
         if (arrows != this.removeArrowsAt(arrows, row, col)) {
            this.view.setRangeBindings(this.removeArrowsAt(arrows, row, col));
            if (this.view.hasOverlay()) {
               sheet.getActiveSheet().markDirty(2147483648L);
            }

            return true;
         }

         this.view.repaint();
      } finally {
         sheet.getAppContext().setRecalcEnabled(recalc);
      }

      return false;
   }

   /**
    * Recomputes every stored pixel position from current cell geometry: anchors and endpoints as
    * the quarter-across, half-down point, rectangles from their corner cells. It then rebuilds
    * RegionSnapshot bounds for cells inside the current pane's limits; cells outside keep their
    * old bounds. paintArrows calls it first when the sheet has mediators, and painting uses only
    * these stored pixels.
    */
   public void refreshArrows() {
      ClickRegion[] arrows = this.view.getRangeBindings();
      int length = arrows.length;

      for(int i = 0; i < length; ++i) {
         Rectangle anchor = this.cellBounds(this.view, arrows[i].anchorX, arrows[i].anchorY);
         arrows[i].lastX = anchor.x + (anchor.width >> 2);
         arrows[i].lastY = anchor.y + (anchor.height >> 1);
         int pointCount = arrows[i].pointsX.length;

         for(int j = 0; j < pointCount; ++j) {
            Rectangle cell = this.cellBounds(this.view, arrows[i].pointsX[j], arrows[i].pointsY[j]);
            arrows[i].altX[j] = cell.x + (cell.width >> 2);
            arrows[i].altY[j] = cell.y + (cell.height >> 1);
         }

         int rectCount = arrows[i].rects.length;

         for(int j = 0; j < rectCount; ++j) {
            Rectangle first = this.cellBounds(this.view, arrows[i].rects[j].x, arrows[i].rects[j].y);
            // rects hold corner cells, so width and height here are the end row and column.
            Rectangle last = this.cellBounds(this.view, arrows[i].rects[j].width, arrows[i].rects[j].height);
            last.width += last.x - first.x;
            last.height += last.y - first.y;
            arrows[i].altRects[j].x = first.x;
            arrows[i].altRects[j].y = first.y;
            arrows[i].altRects[j].width = last.width;
            arrows[i].altRects[j].height = last.height;
         }
      }

      RegionSnapshot snapshot = this.view.getRangeListener();
      if (snapshot != null) {
         int cellCount = snapshot.cells.length;
         if (cellCount < 1) {
            return;
         }

         Vector ranges = this.view.getEditTarget().getRangeList();
         int rangeCount = 0;
         if (ranges != null) {
            rangeCount = ranges.size();
         }

         int grid = this.view.getGridIndex();
         int minRow = this.view.getRowPixels(grid);
         int maxRow = this.view.getRowPosition(grid);
         int minCol = this.view.getRowPadding(grid);
         int maxCol = this.view.getColumnPosition(grid);

         for(int i = 0; i < cellCount; ++i) {
            boolean single = true;
            int row = snapshot.cells[i][0];
            int col = snapshot.cells[i][1];
            // Only cells inside the pane's row and column limits are recomputed.
            if (row >= minRow && col >= minCol && row <= maxRow && col <= maxCol) {
               for(int j = 0; j < rangeCount; ++j) {
                  CellRange range = (CellRange)ranges.get(j);
                  if (range.contains(row, col)) {
                     int startRow = range.getStartRow();
                     int endRow = range.getEndRow();
                     int startCol = range.getStartCol();
                     int endCol = range.getEndCol();
                     // A cell in a model range takes the range origin, with width from
                     // sumRowHeights over its columns and height from computeWidthRange over its
                     // rows.
                     snapshot.bounds[i] = this.cellBounds(this.view, startRow, startCol);
                     snapshot.bounds[i].width = this.view.sumRowHeights(startCol, endCol);
                     snapshot.bounds[i].height = this.view.computeWidthRange(startRow, endRow);
                     single = false;
                     break;
                  }
               }

               if (single) {
                  snapshot.bounds[i] = this.cellBounds(this.view, row, col);
               }
            }
         }

      }
   }

   /**
    * Every local-versus-external decision compares against this index, so it has to match the
    * sheet being traced.
    */
   public void updateSheetId(SheetModel2 model) {
      this.sheetId = model.getIndex();
   }

   // neighbouring cell used as the arrow origin for references outside this sheet
   private int[] offsetPoint(int row, int col) {
      // Takes the cell one up and one left, moving down or right instead when row - 1 or col - 1
      // would be 0 or less: (5,7) gives (4,6) and (1,3) gives (2,2).
      int[] point = new int[]{row - 1, col - 1};
      if (row - 1 <= 0) {
         point[0] = row + 1;
      }

      if (col - 1 <= 0) {
         point[1] = col + 1;
      }

      return point;
   }

   /**
    * Drops the whole region at index when (row, col) is its only endpoint and it has no
    * rectangles, returning a new, shorter array; otherwise calls removePoint on the region and
    * returns the same array.
    */
   private ClickRegion[] removeArrowEnd(ClickRegion[] arrows, int index, int row, int col) {
      if (arrows[index].pointsX.length == 1 && arrows[index].rects.length == 0 && arrows[index].pointsX[0] == row && arrows[index].pointsY[0] == col) {
         int length = arrows.length;
         ClickRegion[] old = arrows;
         arrows = new ClickRegion[length - 1];
         System.arraycopy(old, 0, arrows, 0, index);
         System.arraycopy(old, index + 1, arrows, index, length - index - 1);
      } else {
         arrows[index].removePoint(row, col);
      }

      return arrows;
   }

   /**
    * A null array counts as no arrows.
    */
   public boolean hasArrows() {
      ClickRegion[] arrows = this.view.getRangeBindings();
      return arrows == null ? false : arrows.length > 0;
   }

   /**
    * Matches only unstarted regions, so started external markers are never returned; the first
    * match wins and -1 means none.
    */
   private int indexOfArrow(int row, int col) {
      ClickRegion[] arrows = this.view.getRangeBindings();
      int length = arrows.length;

      for(int i = 0; i < length; ++i) {
         if (!arrows[i].started && arrows[i].anchorX == row && arrows[i].anchorY == col) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Draws one arrow line from (x1,y1), the anchor end carrying the head, to (x2,y2), which gets a
    * dot. The line is clipped to visibleRect along y for steep lines and along x otherwise; the
    * head and dot are not clipped. selected adds a selection marker at the start when atStart is
    * true and at the end otherwise.
    */
   private void drawArrowLine(Graphics2D g2, int x1, int y1, int x2, int y2, boolean selected, boolean atStart) {
      int[][] head = this.arrowHeadPoints(x1, y1, x2, y2);
      // long so the products dx × (y1 - y) in the clipping formulas do not overflow int.
      long dx = x1 - x2;
      int fromX = x1;
      int fromY = y1;
      int toX = x2;
      int toY = y2;
      // The pair is swapped whenever x1 > x2 or y1 > y2; then the from end is clipped at the top
      // or left edge and the to end at the bottom or right edge.
      if (x1 > x2 || y1 > y2) {
         toX = x1;
         fromX = x2;
         fromY = y2;
         toY = y1;
      }

      // clip the line to the visible area
      if (Math.abs(y1 - y2) >= Math.abs(x1 - x2) && y1 != y2) {
         if (fromY < this.visibleRect.y) {
            fromY = this.visibleRect.y;
            // Point on the line at the clipped y: x = x1 - dx × (y1 - y) / (y1 - y2). From (0,0)
            // to (10,100) clipped at y 50 gives x 5.
            fromX = (int)(x1 - dx * (y1 - fromY) / (y1 - y2));
         }

         if (toY > this.visibleRect.y + this.visibleRect.height) {
            toY = this.visibleRect.y + this.visibleRect.height;
            toX = (int)(x1 - dx * (y1 - toY) / (y1 - y2));
         }
      } else {
         if (fromX < this.visibleRect.x && dx != 0L) {
            fromX = this.visibleRect.x;
            // The same relation solved for y at the clipped x; dx is checked for zero first.
            fromY = (int)(y1 - (x1 - fromX) * (y1 - y2) / dx);
         }

         if (toX > this.visibleRect.x + this.visibleRect.width && dx != 0L) {
            toX = this.visibleRect.x + this.visibleRect.width;
            toY = (int)(y1 - (x1 - toX) * (y1 - y2) / dx);
         }
      }

      g2.drawLine(fromX, fromY, toX, toY);
      // Dot radius 3 scaled by zoom and rounded, so zoom 1.5 gives 5.
      int radius = 3;
      if (this.view != null) {
         radius = (int)(radius * this.view.getZoom() + 0.5);
      }

      g2.fillOval(x2 - radius, y2 - radius, 2 * radius, 2 * radius);
      // For diagonal lines the head is built around the origin, so the graphics are moved to
      // (x1,y1) and rotated by the slope angle, then the old transform is put back. atan keeps the
      // angle within ±90°, and arrowHeadPoints flips the head when x1 > x2 to cover the other
      // half.
      if (x1 != x2 && y1 != y2) {
         double angle = Math.atan((y1 - y2) * 1.0 / (x1 - x2));
         AffineTransform transform = g2.getTransform();
         g2.translate(x1, y1);
         g2.rotate(angle);
         g2.fillPolygon(head[0], head[1], 3);
         g2.setTransform(transform);
      } else {
         g2.fillPolygon(head[0], head[1], 3);
      }

      if (selected) {
         if (atStart) {
            this.drawSelectionMarker(g2, x1, y1);
         } else {
            this.drawSelectionMarker(g2, x2, y2);
         }
      }

   }

   /**
    * A 9×9 square up and to the left of (x,y), divided by two lines each way, with a 2-pixel blue
    * band along its top. It leaves the graphics colour blue.
    */
   private void drawSelectionMarker(Graphics graphics, int x, int y) {
      graphics.drawRect(x - 9, y - 9, 9, 9);
      graphics.drawLine(x - 3, y - 9, x - 3, y);
      graphics.drawLine(x - 6, y - 9, x - 6, y);
      graphics.drawLine(x - 9, y - 3, x, y - 3);
      graphics.drawLine(x - 9, y - 6, x, y - 6);
      graphics.setColor(Color.blue);
      graphics.fillRect(x - 9, y - 9, 9, 2);
   }

   /**
    * Red for cells whose storage flags equal 2752512, the same test used while tracing; blue
    * otherwise, including empty cells.
    */
   private Color arrowColor(int row, int col) {
      Object value = this.view.getCellValue(row, col);
      if (value instanceof SheetStorage && ((SheetStorage)value).getFlags() == 2752512) {
         return Color.red;
      }

      return Color.blue;
   }

   /**
    * Arrow-head triangle with its tip at (x1,y1) and its base size pixels toward (x2,y2), size
    * being arrowSize scaled by zoom and rounded (10 at zoom 2). Row 0 holds x values and row 1 y
    * values. Horizontal and vertical lines get absolute coordinates; diagonal ones get coordinates
    * about the origin for drawArrowLine to translate and rotate.
    */
   private int[][] arrowHeadPoints(int x1, int y1, int x2, int y2) {
      int[][] points = new int[2][3];
      int size = arrowSize;
      if (this.view != null) {
         size = (int)(arrowSize * this.view.getZoom() + 0.5);
      }

      points[0][0] = x1;
      points[1][0] = y1;
      if (x1 == x2) {
         points[0][1] = x1 - size;
         points[0][2] = x1 + size;
         if (y1 > y2) {
            points[1][1] = y1 - size;
            points[1][2] = y1 - size;
         } else {
            points[1][1] = y1 + size;
            points[1][2] = y1 + size;
         }
      } else if (y1 == y2) {
         points[1][1] = y1 - size;
         points[1][2] = y1 + size;
         if (x1 > x2) {
            points[0][1] = x1 - size;
            points[0][2] = x1 - size;
         } else {
            points[0][1] = x1 + size;
            points[0][2] = x1 + size;
         }
      } else {
         // relative to the origin; the caller translates and rotates
         points[0][0] = 0;
         points[1][0] = 0;
         if (x1 > x2) {
            points[0][1] = -size;
            points[0][2] = -size;
            points[1][1] = size;
            points[1][2] = -size;
         } else {
            points[0][1] = size;
            points[0][2] = size;
            points[1][1] = size;
            points[1][2] = -size;
         }
      }

      return points;
   }

   /**
    * Tests whether (px,py) lies near the segment. distance is the squared perpendicular distance
    * to the infinite line, |AP|² - (AB·AP)² / |AB|², compared with hitTolerance. Vertical segments
    * also need py strictly between the ends, others px between them inclusive. Example: segment
    * (0,0)-(10,0) with point (5,3) gives 34 - 2500/100 = 9, a hit; (5,4) gives 16, a miss.
    */
   private boolean isPointNearSegment(int px, int py, int x1, int y1, int x2, int y2) {
      float dot = (x2 - x1) * (px - x1) + (float)(y2 - y1) * (py - y1);
      float distance = (px - x1) * (px - x1) + (float)(py - y1) * (py - y1)
            - dot * dot / ((x2 - x1) * (x2 - x1) + (float)(y2 - y1) * (y2 - y1));
      if (x1 == x2) {
         return (float)(py - y1) * (py - y2) < 0.0F ? distance <= hitTolerance : false;
      }

      if (distance <= hitTolerance) {
         return (px - x1) * (px - x2) <= 0;
      }

      return false;
   }

   /**
    * Only commits a pending edit when the instant bar is open; nothing is reverted here.
    */
   public void undo() {
      if (this.view.hasInstantBarOpen()) {
         this.view.commitEdit();
      }

   }

   private void setTraceCursor() {
      this.view.setCursor(SheetUtil.defaultCursor);
   }

   private void restoreCursor() {
      this.view.setCursor(defaultCursor);
   }

   /**
    * Acts only on the second or later click and uses the arrow and endpoint from the last
    * hitTestArrow. On an ordinary line it jumps between the two ends: from the anchor to the
    * endpoint (the whole range when the endpoint starts a rectangle), otherwise back to the
    * anchor. Started regions and the endpoint at activeIndex open the reference menu instead.
    */
   private void handleDoubleClick(MouseEvent event) {
      if (event.getClickCount() >= 2) {
         ClickRegion arrow = this.view.getRangeBindings()[this.hitEntry];
         if (!arrow.started && arrow.activeIndex != this.hitRef) {
            int row = this.view.getColumnStart();
            int col = this.view.getColumnCount();
            boolean inRect = false;
            if (row == arrow.anchorX && col == arrow.anchorY) {
               Rectangle[] rects = arrow.rects;
               int rectCount = rects.length;

               for(int i = 0; i < rectCount; ++i) {
                  Rectangle rect = rects[i];
                  // An endpoint equal to a rectangle's start cell selects that rectangle, whose x,
                  // y, width and height are start row, start column, end row and end column.
                  if (rect.x == arrow.pointsX[this.hitRef] && rect.y == arrow.pointsY[this.hitRef]) {
                     this.selection.setBounds(rect.x, rect.y, rect.width, rect.height);
                     inRect = true;
                  }
               }

               if (!inRect) {
                  this.selection.setBounds(arrow.pointsX[this.hitRef], arrow.pointsY[this.hitRef], arrow.pointsX[this.hitRef], arrow.pointsY[this.hitRef]);
               }
            } else {
               this.selection.setBounds(arrow.anchorX, arrow.anchorY, arrow.anchorX, arrow.anchorY);
            }

            this.view.addSelection(this.selection);
            // For a range the active cell is set to its end cell first and then to its start cell.
            if (inRect) {
               this.view.setActiveCell(this.view.getGridIndex(), this.selection.getEndRow(), this.selection.getEndCol());
            }

            this.view.setActiveCell(this.view.getGridIndex(), this.selection.getStartRow(), this.selection.getStartCol());
         } else {
            this.showArrowMenu(arrow.started);
         }

      }
   }

   /**
    * Lists off-sheet references in a popup. For a started region it lists the references that
    * findReferences gives for the hit endpoint; otherwise the precedents of the region's anchor,
    * with a range spanning several sheets expanded into one entry per sheet id from
    * getSheetIdsInRange, last first. Only references whose sheet name or id differ from the
    * current sheet are listed, each as a formatSheetRef prefix plus address text.
    */
   private void showArrowMenu(boolean dependents) {
      Vector items = new Vector();
      String sheetName = this.view.getSheet().getActiveSheet().getSheetName();
      ClickRegion[] arrows = this.view.getRangeBindings();
      if (dependents) {
         Vector refs = CellRefs.findReferences(this.view.getAppContext(), sheetName, this.sheetId, arrows[this.hitEntry].pointsX[this.hitRef], arrows[this.hitEntry].pointsY[this.hitRef]);
         int size = refs.size();

         for(int i = 0; i < size; ++i) {
            Object ref = refs.get(i);
            if (ref instanceof CellRef) {
               CellRef cellRef = (CellRef)ref;
               if ((sheetName == null || !sheetName.equals(cellRef.sheetName) || this.sheetId != cellRef.sheetId) && (sheetName != null && sheetName != "")) {
                  items.addElement(this.formatSheetRef(cellRef.sheetName, cellRef.sheetId) + this.formatRange(cellRef.row, cellRef.col, cellRef.row, cellRef.col));
               }
            } else if (ref instanceof CellRange) {
               CellRange range = (CellRange)ref;
               if ((sheetName == null || !sheetName.equals(range.sheetName) || this.sheetId != range.minSheetId) && (sheetName != null && sheetName != "")) {
                  items.addElement(this.formatSheetRef(range.sheetName, range.minSheetId) + this.formatRange(range.startRow, range.startColumn, range.endRow, range.endColumn));
               }
            }
         }
      } else {
         Vector refs = CellRefs.getCellRefs(this.view.getAppContext(), sheetName, this.sheetId, arrows[this.hitEntry].anchorX, arrows[this.hitEntry].anchorY);
         int size = refs.size();

         for(int i = 0; i < size; ++i) {
            Object ref = refs.get(i);
            if (ref instanceof CellRange) {
               CellRange range = (CellRange)ref;
               Document2 document = this.view.getAppContext().getWorkbook().findDocument(range.sheetName);
               if (document != null) {
                  SpreadsheetView spreadsheet = document.getActiveSheet();
                  if (spreadsheet != null) {
                     int[] sheetIds = spreadsheet.getSheetIdsInRange(range.minSheetId, range.maxSheetId);

                     for(int j = sheetIds.length - 1; j >= 0; --j) {
                        String refName;
                        if ((sheetIds[j] != this.sheetId || sheetName == null || !sheetName.equals(range.sheetName)) && (refName = range.sheetName) != null && refName != "") {
                           items.add(this.formatSheetRef(range.sheetName, sheetIds[j]) + this.formatRange(range.startRow, range.startColumn, range.endRow, range.endColumn));
                        }
                     }
                  }
               }
            } else if (ref instanceof CellRef) {
               CellRef cellRef = (CellRef)ref;
               if ((sheetName == null || !sheetName.equals(cellRef.sheetName) || this.sheetId != cellRef.sheetId) && (sheetName != null && sheetName != "")) {
                  items.add(this.formatSheetRef(cellRef.sheetName, cellRef.sheetId) + this.formatRange(cellRef.row, cellRef.col, cellRef.row, cellRef.col));
               }
            }
         }
      }

      int count = items.size();
      String[] entries = new String[count];

      for(int i = 0; i < count; ++i) {
         entries[i] = (String)items.elementAt(i);
      }

      AppContext2.showPopup(this.view.getAppContext().getFrame(), this.view, entries);
   }

   /**
    * Any sheet event causes a full repaint; the event itself is not inspected.
    */
   @Override
   public void onEvent(SheetEvent event) {
      this.view.repaint();
   }

   /**
    * Address text in the alternate style when SheetFormulaUtil.isEnabled() is true, otherwise in
    * A1 style.
    */
   private String formatRange(int startRow, int startCol, int endRow, int endCol) {
      return SheetFormulaUtil.isEnabled() ? AddressFormat.formatCellsAlt(startRow, startCol, endRow, endCol) : AddressFormat.formatRangeA1(startRow, startCol, endRow, endCol);
   }

   /**
    * Builds a quoted external prefix: the part of bookName up to the last separator, the rest in
    * square brackets, then the sheet name for sheetId, a closing quote and an exclamation mark.
    * With separator '/', book 'dir/book' and sheet S2 the prefix reads 'dir/[book]S2'! and without
    * any separator the whole name is bracketed. A null or empty name gives an empty prefix.
    */
   private String formatSheetRef(String bookName, int sheetId) {
      if (bookName != null && bookName != "") {
         StringBuffer buffer = new StringBuffer();
         buffer.append("'");
         int nameStart = bookName.lastIndexOf(File.separator) + 1;
         buffer.append(bookName.substring(0, nameStart)).append("[").append(bookName.substring(nameStart)).append("]");
         buffer.append(this.view.getAppContext().getWorkbook().findDocument(bookName).getSpreadsheetView().getSheetNameAt(sheetId)).append("'!");
         return buffer.toString();
      } else {
         return "";
      }
   }

   /**
    * Adds one cell, given as {row, col}, to the view's RegionSnapshot of circled cells. A null
    * cell is ignored and a cell already present leaves the snapshot as it is. The first cell goes
    * through setArrows; for a later cell outside every model range both arrays are extended by one
    * and the snapshot is stored back.
    */
   public void addArrow(int[] cell) {
      if (cell == null) {
         return;
      }

      RegionSnapshot snapshot = this.view.getRangeListener();
      if (snapshot == null) {
         snapshot = new RegionSnapshot();
      }

      // cells and bounds are parallel arrays indexed the same way.
      int[][] cells = snapshot.cells;
      if (cells.length > 0) {
         for(int i = 0; i < cells.length; ++i) {
            if (cells[i][0] == cell[0] && cells[i][1] == cell[1]) {
               return;
            }
         }

         int[][] newCells = new int[cells.length + 1][2];
         System.arraycopy(cells, 0, newCells, 0, cells.length);
         // The caller's array is stored itself, not a copy.
         newCells[cells.length] = cell;
         Rectangle[] bounds = new Rectangle[newCells.length];
         System.arraycopy(snapshot.bounds, 0, bounds, 0, cells.length);
         Vector ranges = this.view.getEditTarget().getRangeList();
         int rangeCount = 0;
         if (ranges != null) {
            rangeCount = ranges.size();
         }

         for(int i = 0; i < rangeCount; ++i) {
            CellRange range = (CellRange)ranges.get(i);
            if (range.contains(cell[0], cell[1])) {
               bounds[cells.length] = new Rectangle(this.view.sumRowHeights(range.getStartRow(), range.getEndRow()), this.view.sumRowHeights(range.getStartCol(), range.getEndCol()));
               return;
            }
         }

         bounds[cells.length] = this.cellBounds(this.view, cell[0], cell[1]);
         snapshot.cells = newCells;
         snapshot.bounds = bounds;
         this.view.setRangeListener(snapshot);
      } else {
         int[][] newCells = new int[1][2];
         newCells[0] = cell;
         this.setArrows(newCells);
      }

   }

   /**
    * Replaces the snapshot's cells with the given array, stored without copying, and computes one
    * bounds rectangle per cell: a cell inside a model range gets the range origin and its summed
    * sizes, any other cell its own cellBounds. A null or empty array clears the snapshot instead.
    */
   public void setArrows(int[][] cells) {
      if (cells != null && cells.length != 0) {
         RegionSnapshot snapshot = this.view.getRangeListener();
         if (snapshot == null) {
            snapshot = new RegionSnapshot();
         }

         snapshot.cells = cells;
         int length = cells.length;
         if (length < 1) {
            return;
         }

         snapshot.bounds = new Rectangle[length];
         Vector ranges = this.view.getEditTarget().getRangeList();
         int rangeCount = 0;
         if (ranges != null) {
            rangeCount = ranges.size();
         }

         for(int i = 0; i < length; ++i) {
            boolean single = true;

            for(int j = 0; j < rangeCount; ++j) {
               CellRange range = (CellRange)ranges.get(j);
               if (range.contains(cells[i][0], cells[i][1])) {
                  int startRow = range.getStartRow();
                  int endRow = range.getEndRow();
                  int startCol = range.getStartCol();
                  int endCol = range.getEndCol();
                  snapshot.bounds[i] = this.cellBounds(this.view, startRow, startCol);
                  snapshot.bounds[i].width = this.view.sumRowHeights(startCol, endCol);
                  snapshot.bounds[i].height = this.view.computeWidthRange(startRow, endRow);
                  single = false;
                  break;
               }
            }

            if (single) {
               snapshot.bounds[i] = this.cellBounds(this.view, cells[i][0], cells[i][1]);
            }
         }

         this.view.setRangeListener(snapshot);
      } else {
         this.clearAllArrows();
      }
   }

   /**
    * Same search as containsPoint, run from the end.
    */
   private boolean containsPointIn(Vector points, int x, int y) {
      for(int i = points.size() - 1; i >= 0; --i) {
         Point point = (Point)points.get(i);
         if (point.x == x && point.y == y) {
            return true;
         }
      }

      return false;
   }

   /**
    * Keeps the snapshot object but empties both arrays, so later readers see length 0 rather than
    * null. Without a snapshot nothing happens.
    */
   public void clearAllArrows() {
      RegionSnapshot snapshot = this.view.getRangeListener();
      if (snapshot == null) {
         return;
      }

      snapshot.cells = new int[0][0];
      snapshot.bounds = new Rectangle[0];
      this.view.setRangeListener(snapshot);
   }

   /**
    * Removes a cell and its bounds at the same index, keeping the two arrays parallel; an absent
    * cell or an empty snapshot leaves everything unchanged.
    */
   public void removeArrowAt(int row, int col) {
      RegionSnapshot snapshot = this.view.getRangeListener();
      if (snapshot != null && snapshot.cells != null && snapshot.cells.length >= 1) {
         int length = snapshot.cells.length;
         int[][] cells = snapshot.cells;
         Rectangle[] bounds = snapshot.bounds;
         int index = -1;

         for(int i = 0; i < length; ++i) {
            if (cells[i][0] == row && cells[i][1] == col) {
               index = i;
               break;
            }
         }

         if (index != -1) {
            snapshot.cells = new int[length - 1][2];
            snapshot.bounds = new Rectangle[length - 1];
            System.arraycopy(cells, 0, snapshot.cells, 0, index);
            System.arraycopy(bounds, 0, snapshot.bounds, 0, index);
            System.arraycopy(cells, index + 1, snapshot.cells, index, length - index - 1);
            System.arraycopy(bounds, index + 1, snapshot.bounds, index, length - index - 1);
            this.view.setRangeListener(snapshot);
         }

         return;
      }
   }

   /**
    * Drops the references this object holds; any later call that reaches view fails with a
    * NullPointerException.
    */
   @Override
   public void dispose() {
      this.selection = null;
      this.visibleRect = null;
      this.visibleRect = null;
      this.view = null;
   }
}
