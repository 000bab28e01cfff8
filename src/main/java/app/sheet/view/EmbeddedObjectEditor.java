/*
 * Embeds a block of one sheet, rowCount visible rows by colCount visible columns from the sheet's
 * start cell (or from startIndex for rows), as an object inside another document. Sizes come from
 * summing visible row heights and column widths under the sheet's scales and zoom, plus
 * CellSizeUtils spacing. paint draws the block's background, grid, cell content, merged cells,
 * overflowing text and shapes, or only the shape whose id is held in selectedIds. beginEdit hosts
 * the live SheetView in an ActionTarget panel until stopEdit or finishEdit. Transient state is
 * rebuilt by setRange, setCell or adjustAfterOpen, or lazily by initModel.
 */
package app.sheet.view;

import app.chart.data.ChartObject;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import sheet.edit.ActionList;
import doc.edit.EditController;
import app.dalsavia.RecordStream;
import app.doc.util.EditorHelper;
import app.format2.CellStyle2;
import app.attr.SeriesRefAttr;
import app.chart.interaction.CommentShape;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.SheetShapeModel;
import app.sheet.core.CellInspector;
import app.sheet.border2.ShapeBoundsUndo;
import app.sheet.drawing2.AttributeTable;
import app.sheet.core.drawing.PageArea;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.fill.PageBreakEditor;
import app.sheet.paste.ClipItemFactory;
import app.sheet.edit.CellSizeUtils;
import app.sheet.edit.SheetUtil;
import app.sheet.selection.RangeSelector;
import app.sheet.cellrender.BorderRenderer;
import app.sheet.cellrender.CellTextView;
import app.sheet.cellrender.CondFormatPainter;
import app.sheet.cellrender.RenderSnapshot;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.file.print.PrintState;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.EmbeddedObjectView;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class EmbeddedObjectEditor
implements DoorsObject, SheetComponent{
  /**
   * Created together with editorComponent by setRange, setCell or initModel. paint, canEdit and
   * beginEdit call initModel when it is null, and stopEdit closes it.
   */
  private transient EditSessionHandler controller;
  /**
   * Cache key (first and last row and column of the block) plus the results of computeWidth and
   * computeHeight. Both methods compare against and overwrite the same four key fields, and
   * beginEdit sets the keys to -1 so the next call recomputes.
   */
  private transient int cachedRow, cachedColumn, cachedRowEnd, cachedColumnEnd, cachedWidth, cachedHeight;
  private transient AppContext2 app;
  /**
   * Created by beginEdit with the start cell and the row and column counts at the start of
   * editing; finishEdit compares those counts with the ones left after stopEdit.
   */
  private transient ShapeBoundsUndo editSession;
  /**
   * The live sheet panel taken from controller.getPanel(). beginEdit places it inside editorPanel,
   * and painting uses it as the image observer and to skip the cell being edited.
   */
  transient SheetView editorComponent; 
  private transient SheetFlags dataSource;
  private transient SheetModel2 sheetModel;
  private transient boolean editing;
  private transient BorderRenderer cellRenderer; 
  /**
   * Chosen on each paint by paintCellBorders and read by drawCellBorder, together with
   * drawBorders, while paintCellContent runs.
   */
  private transient Color borderColor;
  private transient boolean drawBorders;
  /**
   * Written as a side effect of isInMergedArea and read right after that call in paintCellContent.
   */
  private transient CellRange currentMerge;
  /**
   * The host shape the block is shown in. Its show bounds limit the shape viewport in paintCells,
   * and stopEdit and updateSizeToContent resize it to the block.
   */
  private transient ISolidObject solidObject;
  private transient CommentShape solidView;
  private transient CellRendererPane cellPanel;
  private transient EmbeddedShapeView solidRenderer;
  /**
   * Reused by paintCellContent for each cell's background rectangle, so no rectangle is allocated
   * per cell; repaint2 and setVisible set it to null.
   */
  private transient Rectangle2D.Float scratchRect = new Rectangle2D.Float(); 
  /**
   * Stored by setOrigin and applied to the view state's pane value by the next setRange, then
   * zeroed; an origin of (0,0) is treated as nothing pending.
   */
  private transient int pendingX, pendingY;
  /**
   * Refreshed on every paint. In right-to-left sheets an x is mirrored as viewWidth - x - width +
   * 1; for example viewWidth 200, x 10 and width 50 give 141.
   */
  private transient boolean rightToLeft;
  private transient int viewWidth;
  private transient ActionTarget editorPanel;
  /**
   * When positive, replaces the sheet's start row as the block's first row; withScale sets it on
   * the continuation block. Both 0 and the default -1 fall back to the sheet's start row.
   */
  private transient int startIndex = -1;
  /**
   * Null means the whole block is painted. Otherwise element 0 holds the id of the one shape to
   * show, which getPageCountValue reports (or -1 when null).
   */
  private int[] selectedIds;
  /**
   * These three fields and selectedIds are the only non-transient state; getBytes writes
   * sheetIndex, rowCount and colCount.
   */
  private int sheetIndex, rowCount, colCount;
  
  /**
   * Leaves every reference null. clone(DoorData...) and withScale fill it in, and setCell,
   * setRange or adjustAfterOpen must bind a sheet before it paints.
   */
  public EmbeddedObjectEditor() {
    
  }
  
  /**
   * Binds to the active sheet of the document's active sheet view, creating a CellEditor2 when
   * there is none, records that sheet's index and applies percent as its zoom.
   */
  public EmbeddedObjectEditor(Document2 doc, int rows, int cols, float percent){
    this.rowCount = rows;
    this.colCount = cols;
    SpreadsheetView docEditor = doc.getActiveSheet();
    if(docEditor == null) docEditor = new CellEditor2(doc); 
    this.dataSource = docEditor.getSheetFlags();
    this.sheetModel = docEditor.getActiveSheet();
    sheetIndex = sheetModel.getIndex();
    this.app = docEditor.getAppContext();
    setWidthScale(percent);
  }

  @Override
  public void setWidthScale(float percent){
    if(sheetModel==null)return;
    if(sheetModel.getScaleFactorAt(sheetIndex)!=percent){
      AttributeTable table=(AttributeTable)sheetModel.getViewState(sheetIndex);
      if(table!=null)
        table.setZoom(percent);
    }
  }

  @Override
  public float getWidthScale(boolean zoom){
    if(sheetModel==null)return 0;
    if(zoom)
      return columnsWidth(sheetModel.getColumnScale()*sheetModel.getZoomFactor());
    return columnsWidth(1);
  }

  /**
   * Walks right from the sheet's start column, skips hidden columns and adds the first colCount
   * visible widths times percent, stopping at column 16383. Example: start 2, column 3 hidden,
   * widths 64, colCount 3 sums columns 2, 4 and 5 to 192 * percent.
   */
  private float columnsWidth(float percent) {
    if(sheetModel==null)return 0;
    float colWidth = 0;
    int cn=sheetModel.getStartColumn(sheetIndex, 0);
    for(int i = 0; i < colCount && cn<=16383; cn++)
      if(!sheetModel.isColumnHidden(cn)) {
        colWidth += sheetModel.getColumnWidthAt(cn) * percent;
        i++;
      }
    return colWidth;
  }

  /**
   * Same walk as columnsWidth, but rounds each column to whole pixels before adding. Three widths
   * of 64.4 at percent 1 give 192 here against 193.2 from columnsWidth, so pixel bounds set from
   * it follow the per-column rounding.
   */
  private int columnsWidthPx(float percent) {
    if(sheetModel==null)return 0;
    int colWidth = 0;
    int cn=sheetModel.getStartColumn(sheetIndex, 0);
    for(int i = 0; i < colCount && cn<=16383; cn++)
      if(!sheetModel.isColumnHidden(cn)) {
        colWidth += (int)(sheetModel.getColumnWidthAt(cn) * percent + 0.5);
        i++;
      }
    return colWidth;
  }

  @Override
  public float getHeightScale(boolean zoom){
    if(sheetModel==null)return 0;
    if(zoom)
      return rowsHeight(sheetModel.getRowScale()*sheetModel.getZoomFactor());
    return rowsHeight(1);
  }

  /**
   * Same walk as columnsWidth over rows, capped at row 1048575. The first row comes from
   * startIndex when positive, so a block split by withScale measures only its own rows.
   */
  private float rowsHeight(float percent) {
    if(sheetModel==null)return 0;
    float rowHeight = 0;
    int rn = startIndex>0?startIndex:sheetModel.getStartRow(sheetIndex, 0);
    for(int i = 0; i < rowCount && rn<=1048575; rn++)
      if(!sheetModel.isRowHidden(rn)) {
        rowHeight += sheetModel.getRowHeight(rn) * percent;
        i++;
      }
    return rowHeight;
  }

  /**
   * Pixel version of rowsHeight: each visible row height is rounded before it is added, as in
   * columnsWidthPx.
   */
  private int rowsHeightPx(float percent) {
    if(sheetModel==null)return 0;
    int rowHeight = 0;
    int rn = startIndex>0?startIndex:sheetModel.getStartRow(sheetIndex, 0);
    for(int i = 0; i < rowCount && rn<=1048575; rn++)
      if(!sheetModel.isRowHidden(rn)) {
        rowHeight += (int)(sheetModel.getRowHeight(rn) * percent + 0.5);
        i++;
      }
    return rowHeight;
  }
  @Override
  public float getOffsetX() {
    if(sheetModel==null)return 0;
    float colWidth = columnsWidth(sheetModel.getColumnScale());
    if(colWidth==0) 
        return 1;
    else 
      return colWidth + computeWidth();
  }

  @Override
  public float getOffsetY() {
    if(sheetModel==null)return 0;
    float rowHeight = rowsHeight(sheetModel.getRowScale());
    if(rowHeight==0) 
      return 1;
    else
      return rowHeight + computeHeight();
  }

  @Override
  public float getOffsetZoom(float scale){
    if(sheetModel==null)return 0;
    float rowHeight = rowsHeight(sheetModel.getRowScale()*scale);
    if(rowHeight==0) 
      return 1;
    else
      return rowHeight +computeHeight();
  }

  /**
   * Extra width for the block's range, the sum of two CellSizeUtils spacing values for its first
   * and last columns. It is recomputed only when the first or last row or column differs from the
   * cached key.
   */
  private int computeWidth() {
    int firstColumn = sheetModel.getStartColumn(sheetIndex, 0);
    int lastColumn = endColumn(firstColumn);
    int firstRow = sheetModel.getStartRow(sheetIndex, 0);
    int lastRow = endRow(firstRow);
    if(firstColumn == cachedColumn && lastColumn == cachedColumnEnd
        && firstRow == cachedRow && lastRow == cachedRowEnd)
      return cachedWidth;
    cachedColumn = firstColumn;
    cachedColumnEnd = lastColumn;
    cachedRow = firstRow;
    cachedRowEnd = lastRow;
    cachedWidth = CellSizeUtils.getTopSpacing(sheetModel, firstRow, lastRow, firstColumn)
        + CellSizeUtils.getBottomSpacing(sheetModel, firstRow, lastRow, lastColumn);
    return cachedWidth;
  }

  /**
   * Extra height from the CellSizeUtils left and right spacing over the block's columns, cached
   * under the same key fields as computeWidth.
   */
  private int computeHeight() {
    int firstColumn = sheetModel.getStartColumn(sheetIndex, 0);
    int lastColumn = endColumn(firstColumn);
    int firstRow = sheetModel.getStartRow(sheetIndex, 0);
    int lastRow = endRow(firstRow);
    if(firstColumn == cachedColumn && lastColumn == cachedColumnEnd
        && firstRow == cachedRow && lastRow == cachedRowEnd)
      return cachedHeight;
    cachedColumn = firstColumn;
    cachedColumnEnd = lastColumn;
    cachedRow = firstRow;
    cachedRowEnd = lastRow;
    cachedHeight = CellSizeUtils.getLeftSpacing(sheetModel, firstColumn, lastColumn, firstRow)
        + CellSizeUtils.getRightSpacing(sheetModel, firstColumn, lastColumn, lastRow);
    return cachedHeight;
  }
  

  @Override
  public int getRowCount() {
    return rowCount;
  }

  @Override
  public int getColumnCount() {
    return colCount;
  }

  @Override
  public void setRowCount(int count) {
    rowCount = count;
  }

  @Override
  public void setColumnCount(int count) {
    colCount = count;
  }

  /**
   * Returns the last column of the block by counting colCount visible columns from startColumn,
   * capped at 16383. Example: start 2, colCount 3, none hidden: columns 2 and 3 are counted and 4
   * is returned; colCount 1 returns startColumn itself.
   */
  private int endColumn(int startColumn) {
    if(sheetModel==null)return 0;
    for(int x=1; x < colCount && startColumn<16383; startColumn++){
      if(!sheetModel.isColumnHidden(startColumn)){
        x++;
      }
    }
    return startColumn;
  }

  /**
   * Row version of endColumn, capped at 1048575; for example start 10 and rowCount 4 with no
   * hidden rows return 13.
   */
  private int endRow(int startRow) {
    if(sheetModel==null)return 0;
    for(int x=1;
        x < rowCount && startRow < 1048575; startRow++){
      if(!sheetModel.isRowHidden(startRow)){
        x++;
      }
    }
    return startRow;
  }

  @Override
  public void setPageCount(int count) {
    if(count > 0) {
      if(selectedIds == null)
        selectedIds = new int[]{count};
      else
        selectedIds[0] = count;
      // scroll to top-left
      if(solidView != null) {
        SheetShapeModel shapeModel = (SheetShapeModel)solidView.getModel();
        if(shapeModel != null) {
          ISolidObject obj = shapeModel.findObjectById(count);
          if(obj != null) {
            int startRow = obj.getStartRow(),
              startCol = obj.getStartColumn();
            if(startRow > 0) startRow--;
            if(startCol > 0) startCol--;
            // editorComponent is set together with solidView in setRange, setCell and initModel,
            // so it is available here whenever solidView is.
            int x = editorComponent.computeColumnScreenX(0, startRow, false),
              y = editorComponent.computeRowScreenY(0, startCol, false);
            AttributeTable viewState = editorComponent.getViewState();
            viewState.setPaneValue(0, startRow, startCol);
            viewState.setPaneValue(0, y, x);
          }
        }
      }
    } else
      selectedIds = null;
  }

  @Override
  public int getPageCountValue() {
    return selectedIds == null ? -1 : selectedIds[0];
  }

  /**
   * Linear search of the sheet's current shapes for the id in selectedIds[0]; returns null when
   * nothing is selected or no shape has that id.
   */
  public ISolidObject findSelectedObject() {
    if(selectedIds == null)
      return null;
    ISolidObject[] objs = null;
    objs = sheetModel.getShapeModel().getCurrentObjects();
    if(objs != null && objs.length > 0) {
      for(final ISolidObject obj : objs)
        if(obj.getObjectID() == selectedIds[0])
          return obj;
    }
    return null;
  }

  @Override
  public int getContentType() {
    return 13;
  }

  @Override
  public void paint(Graphics g, float x, float y, 
      float width, float height,
      float rotateRad, int type, 
      float scaleX, float scaleY, 
      boolean selBorder, int color, boolean page) {
    if(controller == null) initModel(sheetModel.getSpreadsheetView().getAppContext());
    x = (int)(x * scaleX + 0.5);
    y = (int)(y * scaleY + 0.5);
    width = (int)(width * scaleX + 0.5);
    height = (int)(height * scaleY + 0.5);
    Graphics2D g2d = (Graphics2D)g; 
    AffineTransform preTrans = g2d.getTransform();
    Shape preClip = g2d.getClip();
    g2d.rotate(rotateRad);
    rightToLeft = sheetModel.isRightToLeft();
    viewWidth = (int)columnsWidth(sheetModel.getColumnScale() * scaleX);;
    float h=rowsHeight(sheetModel.getRowScale() * scaleX);;
    // When either dimension is zero, a single black line one pixel in from the edge is drawn along
    // the other dimension if it is non-zero, and nothing else is painted.
    if(viewWidth == 0 || h==0) {
      if(viewWidth != 0) {
        g2d.setColor(Color.black);
        g2d.drawLine((int)x, (int)y + 1, (int)x + viewWidth, (int)y + 1);
      }
      else if(h != 0) {
        g2d.setColor(Color.black);
        g2d.drawLine((int)x + 1, (int)y, (int)x + 1, (int)(y + h));
      }
      return;
    }
    if(sheetModel.isPaintDisabled()) return;
    // Right-to-left clips two pixels wider starting at x; left-to-right starts one pixel up and
    // left so the block's top and left grid lines stay inside. For x 10, width 100: RTL covers 10
    // to 112, LTR 9 to 110.
    if(rightToLeft) g2d.clipRect((int)x, (int)y, viewWidth + 2, (int)h);
    else g2d.clipRect((int)x - 1, (int)y - 1, viewWidth + 1, (int)h + 1);
    // draw tiling image if needed
    Image img = sheetModel.getBackgroundImage();
    // The background image is tiled under the cells except in page-break preview.
    if(img != null && !sheetModel.isPageBreakPreview(sheetIndex)) {
      tileImage(g, img, editorComponent, (int)x, (int)y, viewWidth, (int)h);
    }
    // Color codes 4 to 6 are reduced by 4 and codes from 7 up by 7, so 5 becomes 1 and 9 becomes
    // 2; the result is passed on as the paint state.
    if(color >= 4 && color < 7) {
      color -= 4;
    } else if(color >= 7) {
      color -= 7;
    }
    // After this translation the cells are painted relative to the block's own top-left corner.
    g2d.translate(x, y);
    paintCells(g2d, scaleX, color, page);
    g2d.setTransform(preTrans); // restore origin
    g2d.setClip(preClip);
  }
  
  private void paintCells(Graphics g2d, float scale, int state, boolean page) {
    // The painted range runs from the block's first row and column to endRow and endColumn of
    // those, so it matches the cached key in computeWidth and computeHeight when startIndex is not
    // set.
    int topleftrow = startIndex>0?startIndex:sheetModel.getStartRow(sheetIndex, 0), 
        bottomrightrow = endRow(topleftrow),
        topleftcol = sheetModel.getStartColumn(sheetIndex, 0), 
        bottomrightcol = endColumn(topleftcol);
    float rh = sheetModel.getRowScale() * scale,
          cw = sheetModel.getColumnScale() * scale;
    Rectangle rect = g2d.getClipBounds();
    // Cells, grid and page breaks are painted only in whole-block mode; with a selected shape id
    // only shapes are drawn.
    if(getPageCountValue() < 0) {
      paintBackground(g2d, topleftrow, topleftcol, rh, cw, rect);
      paintCellBorders(g2d, topleftrow, bottomrightrow, topleftcol, bottomrightcol, scale,
          sheetModel.getRowScale(), sheetModel.getColumnScale(), rect, state);
      if(sheetModel.getSpreadsheetView().isPageBreakShown()) {
        cellRenderer.paintPageBreaks(sheetModel, g2d, sheetIndex, topleftrow, topleftcol, bottomrightrow, bottomrightcol,
            0, 0, false, state);
      }
    }
    // The renderer's anchor is pinned to the block's cell range and scales so shapes are placed
    // relative to the block rather than the whole sheet.
    ShapeAnchor anchor = solidRenderer.getAnchor();
    if(anchor == null) anchor = new ShapeAnchor(0);
    anchor.setSheetAnchored(true);
    anchor.setSheet(sheetModel);
    anchor.setEndRow(bottomrightrow);
    anchor.setEndColumn(bottomrightcol);
    anchor.setStartRow(topleftrow);
    anchor.setStartColumn(topleftcol);
    solidRenderer.setEmbedded(true);
    solidRenderer.setPrintMode(page);
    solidRenderer.setAnchor(anchor);
    solidRenderer.setScaleY(rh);
    solidRenderer.setViewScale(cw);
    solidRenderer.setSelectionVisible(false);
    solidRenderer.setClipped(true);
    solidRenderer.setChanged(true);
    // The shape viewport uses the host shape's show bounds when it has a shape, otherwise the
    // block's scaled width and height.
    Rectangle2D.Float bounds = solidObject != null && solidObject.getShapeByPointer() != null ? 
        solidObject.getShowBounds(6) : null;
    // Scaled distance from column 0 and row 0 to the block's first column and row, used to shift
    // shapes so the block's first cell lands at the origin. With start column 2, widths 64 and
    // scale 1, clipX1 is 128.
    float clipX1 = columnOffset(0, topleftcol, cw);
    float clipY1 = rowOffset(0, topleftrow, rh);
    float clipX2 = clipX1 + (bounds == null ? columnsWidth(sheetModel.getColumnScale() * scale) : bounds.width * scale);
    float clipY2 = clipY1 + (bounds == null ? rowsHeight(sheetModel.getRowScale() * scale) : bounds.height * scale);
    solidRenderer.setViewport(getPageCountValue(), clipX2 - clipX1, clipY2 - clipY1);
    ISolidObject[] objs = solidView != null ? solidView.getModel().getCurrentObjects() : null;
    for(int i = 0;objs!=null&& i < objs.length; i++) {
      if(getPageCountValue() < 0) { 
        cellPanel.paintComponent(g2d, solidRenderer, editorComponent,
            -(int)clipX1, -(int)clipY1, (int)clipX2, (int)clipY2, false);
      } else { 
        // A ChartObject of object type 3 is painted at the origin without the block offset; any
        // other selected shape is shifted back by clipX1 and clipY1.
        if(objs[i].getDataByPointer() instanceof ChartObject
          && objs[i].getObjectType() == 3)
          solidRenderer.paintObject((Graphics2D)g2d, objs[i], scale, scale, 
            new Point2D.Float(), false);
        else 
          solidRenderer.paintObject((Graphics2D)g2d, objs[i], scale, scale, 
            new Point2D.Float(-clipX1, -clipY1), false);
      }
    }
    
  }
  
  /**
   * Fills with the application's back color every part of the clip that lies outside the printable
   * area in page-break preview, and the area beyond the sheet's last column or row.
   */
  private void paintBackground(Graphics g2d, int minrow, int mincol, float rh, float cw, Rectangle extent) {
    g2d.setColor(UIConstants.APP_BACKCOLOR);
    if(sheetModel.isPageBreakPreview(sheetIndex)) {
      PageArea[] areas = ((CellEditor2)sheetModel.getSpreadsheetView()).getPageAreas(sheetModel);
      if(areas != null && areas.length > 1)
        PageBreakEditor.create(sheetModel).apply(sheetModel.getSpreadsheetView().getPrintSettings());
      int row1 = sheetModel.getPrintStartRow(), row2 = sheetModel.getPrintEndRow(),
          col1 = sheetModel.getPrintStartColumn(), col2 = sheetModel.getPrintEndColumn();
      // endPts holds left, top, right and bottom of the print area in block coordinates; each of
      // the four fills below covers one band of the clip outside it.
      int[] endPts = new int[4];
      if(row1 >= 0) {
        Rectangle2D.Float startRect = cellBounds(minrow, mincol, row1, col1, rh, cw), endRect;
        endPts[0] = (int)startRect.x;
        endPts[1] = (int)startRect.y;
        // When the print end row or column lies past the last addressable cell, the previous
        // cell's bounds are used and its width or height added, so the end edge still falls at the
        // far side of that cell.
        if(row2 <= DoorsConfig.maxCellMask && col2 <= DoorsConfig.maxCellIndex)
          endRect = cellBounds(minrow, mincol, row2, col2, rh, cw);
        else if(row2 > DoorsConfig.maxCellMask 
            && col2 > DoorsConfig.maxCellIndex){
          endRect = cellBounds(minrow, mincol, row2 - 1, col2 - 1, rh, cw);
          endRect.x += columnWidthAt(col2 - 1, cw);
          endRect.y += rowHeightAt(row2 - 1, rh);
        }else if (row2 > DoorsConfig.maxCellMask){
            endRect = cellBounds(minrow, mincol, row2 - 1, col2, rh, cw);
            endRect.y += rowHeightAt(row2 - 1, rh);
        }else {
          endRect = cellBounds(minrow, mincol, row2, col2 - 1, rh, cw);
          endRect.x += columnWidthAt(col2 - 1, cw);
        }
        
        endPts[2] = (int)(endRect.x - 1);
        endPts[3] = (int)(endRect.y - 1);
      }
      if(extent.y < endPts[1])
        g2d.fillRect(extent.x, extent.y, extent.width, Math.min(endPts[1] - extent.y, extent.height));
      if(extent.x < endPts[0])
        g2d.fillRect(extent.x, extent.y, Math.min(endPts[0] - extent.x, extent.width), extent.height);
      if(extent.x + extent.width > endPts[2])
        g2d.fillRect(endPts[2], extent.y, extent.x + extent.width - endPts[2], extent.height);
      if(extent.y + extent.height > endPts[3])
        g2d.fillRect(extent.x, endPts[3], extent.width, extent.y + extent.height - endPts[3]);
    }
    // When the block reaches column 16383 or row 1048575, the space after that column's or row's
    // extent is filled so nothing beyond the sheet is left unpainted.
    int r=endRow(minrow);
    if(endColumn(mincol) == 16383) {
      int startx = (int)(columnOffset(mincol, 16383, cw) + sheetModel.getColumnExtent(16383, 0));
      if(extent.x + extent.width - startx > 0)
        g2d.fillRect(startx, extent.y, extent.x + extent.width - startx, extent.height);
    }
    if(r == 1048575) {
      int starty = (int)(rowOffset(minrow, 1048575, rh) + sheetModel.getRowExtent(1048575, 0));
      if(extent.y + extent.height - starty > 0)
        g2d.fillRect(extent.x, starty, extent.width, extent.y + extent.height - starty);
    }
  }

  private void tileImage(Graphics g, Image img, ImageObserver owner, int startx, int starty, int width, int height) {
    // getWidth and getHeight return -1 while the image size is not yet known, and then nothing is
    // drawn.
    int imgwidth = img.getWidth(owner);
    int imgheight = img.getHeight(owner);
    if(imgwidth == -1 || imgheight == -1) return;
    Shape preClip = g.getClip();
    int x = startx,
        y = starty;
    // Tiles from the top-left corner in image-sized steps until the width and height are covered;
    // the clip set by paint trims the last partial tiles.
    while(x < startx + width) {
      while(y < starty + height) {
        g.drawImage(img, x, y, owner);
        y += imgheight;
      }
      y = starty;
      x += imgwidth;
    }
    // restore clip
    g.setClip(preClip);
  }

  private void paintCellBorders(Graphics g2d, 
      int topleftrow, int bottomrightrow, int topleftcol, int bottomrightcol,
      float scale, float rh2, float cw2, final Rectangle rect, int type) {

    float rh = scale * rh2, 
          cw = scale * cw2;
    Object border = null;
    boolean showHidden = sheetModel.isShowingHidden(sheetIndex);
    // Type above 0 uses light gray; otherwise the sheet's grid color, with the default grid color
    // passed to the renderer when the sheet has none.
    borderColor = type > 0 ? Color.lightGray : sheetModel.getGridColor();
    cellRenderer.configure(topleftrow, topleftcol, bottomrightrow, bottomrightcol,
        borderColor != null ? borderColor : SheetUtils.getDefaultGridColor(), sheetModel, border);
    if(borderColor == null) {
      
      Boolean isPrinting = PrintState.printing;
      PrintState.printing = false;
      if(PrintState.printing
          && UIConstants.OS != 1) {
        borderColor = Color.black;
      } else {
        borderColor = Color.lightGray;
      }
      PrintState.printing = isPrinting;
    }
    // The grid is drawn only when visible on the sheet and either forced by the editor or both
    // scales reach 0.4; with rh 0.3 and cw 1 it is skipped. Selected-shape mode never draws it.
    drawBorders = sheetModel.isGridVisible(sheetIndex)
        && (this.editorComponent.isGridForced() || Math.min(rh, cw) >= 0.4);
    if (getPageCountValue() > 0) {
      drawBorders = false;
    }
    Rectangle2D.Float left = new Rectangle2D.Float();
    boolean rightSkip = false;
    int unhiddenTopleftRow = topleftrow, 
        unhiddenTopleftCol = topleftcol;
    final Vector unhiddenRange = new Vector();
    // Steps back to the nearest visible row above and column to the left of the block, so merged
    // ranges and overflow coming from outside the block are found; at row or column 0 nothing
    // changes.
    while(unhiddenTopleftRow > 0){
      unhiddenTopleftRow--;
      if(!sheetModel.isRowHidden(unhiddenTopleftRow))break;
    }
    while(unhiddenTopleftCol > 0){
      unhiddenTopleftCol--;
      if(!sheetModel.isColumnHidden(unhiddenTopleftCol)) break;
    }
    // Merged-range snapshots for the widened area; their painted flags are cleared by
    // releaseMergeHandles at the end.
    RenderSnapshot[] dss = (RenderSnapshot[])SheetUtil.getMergedRanges(sheetModel, unhiddenTopleftRow, unhiddenTopleftCol, bottomrightrow, bottomrightcol);
    cellRenderer.buildClipMap(dss, unhiddenTopleftRow, unhiddenTopleftCol, bottomrightrow, bottomrightcol);
    CellTextView cellEditor = (CellTextView)SheetUtil.getRenderer(
        sheetModel.getSpreadsheetView().getAppContext(),
        CellTextView.class);
    cellEditor.setRanges(dss);
    int tempi, tempj;
    // Only runs when a visible row above the block exists. Overflow spans of that row are added to
    // unhiddenRange so borders the renderer draws for the block's first row take them into
    // account.
    if (unhiddenTopleftRow < topleftrow) {
      // collect spans of the visible row above that reach into the painted area
      tempi = topleftcol;
      tempj = bottomrightcol;
      int found = SheetUtil.findNextDataColumn(sheetModel, dataSource, null, unhiddenTopleftRow, topleftcol, -1, -1);
      if(found != -1) tempi = found;
      found = SheetUtil.findNextDataColumn(sheetModel, dataSource, null, unhiddenTopleftRow, bottomrightcol, -1, 1);
      if(found != -1) tempj = found;
      int mergedCell = 0;
      for(int j = tempi; j <= tempj; j++) {
        if(columnWidthAt(j, cw)!=0){
          mergedCell = SheetUtil.findNextDataColumn(sheetModel,dataSource, null, unhiddenTopleftRow, j - 1, -1, 1);
          if(mergedCell != -1) {
            CellData cell = sheetModel.getCellObject(unhiddenTopleftRow, mergedCell);
            long pos = SheetUtil.getOverflowColumns(sheetModel, dataSource, cell, null, mergedCell, unhiddenTopleftRow, showHidden, null);
            // getOverflowColumns packs the extent into a long: the high 32 bits are the start column
            // and the low 32 bits are the end column.
            int start = (int)(pos >> 32),
                endI = (int)pos;
            // Overflow to the right records the columns between the data cell and the span's end;
            // otherwise overflow to the left records from the span's start up to the data cell.
            // Example: data cell 5, start 4, end 8 records columns 5 to 7.
            if(endI - 1 >= mergedCell + 1) {
              unhiddenRange.add(new CellRange(unhiddenTopleftRow, start + 1, unhiddenTopleftRow, endI - 1));
            } else if(start + 1 < mergedCell) {
              unhiddenRange.add(new CellRange(unhiddenTopleftRow, start + 1, unhiddenTopleftRow, mergedCell));
            }
          }
        }
      }
    }
    for(int i = topleftrow; i <= bottomrightrow; i++) {
      // Hidden rows are skipped; they have zero height.
      if(rowHeightAt(i, rh)==0) continue;
      tempi = topleftcol;
      tempj = bottomrightcol;
      // Each row's column range is widened to the columns findNextDataColumn returns beyond the
      // block's left and right edges, -1 meaning none, so text overflowing in from outside the
      // block is handled.
      int found = SheetUtil.findNextDataColumn(sheetModel, dataSource, null, i, topleftcol, -1, -1);
      if(found != -1) tempi = found;
      found = SheetUtil.findNextDataColumn(sheetModel, dataSource, null, i, bottomrightcol, -1, 1);
      if(found != -1) tempj = found;
      int mergedCell = 0;
      // Starts at the bounds of the first column to paint; x is negative when that column lies
      // left of the block.
      Rectangle2D.Float rightCell = cellBounds(topleftrow, topleftcol, i, tempi, rh, cw);
      for(int j = tempi; j <= tempj; j++) {
        float colWidth = columnWidthAt(j, cw);
        if(colWidth==0) continue;
        rightCell.width = colWidth;
        mergedCell = SheetUtil.findNextDataColumn(sheetModel, dataSource, null, i, j - 1, -1, 1);
        // With no further data column in the row, the rest of the range is painted as ordinary
        // cells and the row is done.
        if(mergedCell == -1) {
          paintSpan(g2d, i, j, tempj, rightCell, true, true, dss, (Vector)unhiddenRange, scale, cw, rect, type);
          break;
        }
        if(dss != null && dss.length > 0)
        for(int k = dss.length - 1; k >= 0; k--) {
          final RenderSnapshot pmis = dss[k];
          if(pmis.contains(i, mergedCell)) {
            int mergedLeftCol = firstColumnOfMerge(pmis);
            int mergedRightCol = lastColumnOfMerge(pmis);
            int mergedUpperRow = firstRowOfMerge(pmis);
            int mergedLowerRow = lastRowOfMerge(pmis);
            rightSkip = true;
            // Cells before the merged range are painted first, x then moves past the merge's
            // columns, and j jumps to its last visible column so the loop resumes after it.
            rightCell = paintSpan(g2d, i, j, mergedCell - 1, rightCell, true, true, dss, (Vector)unhiddenRange, scale, cw, rect, type);
            rightCell.x += sumColumnWidths(mergedCell, mergedRightCol, cw);
            j = mergedRightCol;
            // A partial snapshot paints only its left cell with borders disabled; on the last
            // sheet row that cell is widened to reach the current x.
            if(dss[k].isPartial()) {
              left = cellBounds(topleftrow, topleftcol, i, mergedLeftCol, rh, cw);
              if(i == 1048575)
                left.width = rightCell.x - left.x;
              cellRenderer.setBorderEnabled(false);
              cellRenderer.paintCell(g2d, sheetModel, i, mergedLeftCol, rightToLeft ? viewWidth - left.x - left.width + 1 : left.x, left.y, left.width, left.height, dss, (Vector)unhiddenRange, true, false, false, rect, type);
            } else {
              // A whole merged range has its content painted once over a rectangle summing its
              // visible columns and rows, then its diagonals and borders. The border passes use
              // type 0.
              dss[k].setPainted(true);
              CellData cell = sheetModel.getCellObject(dss[k].getStartRow(), dss[k].getStartColumn());
              Rectangle2D.Float mergerect = cellBounds(topleftrow, topleftcol, mergedUpperRow, mergedLeftCol, rh, cw);
              mergerect.width = sumColumnWidths(mergedLeftCol, mergedRightCol, cw);
              mergerect.height = sumRowHeights(mergedUpperRow, mergedLowerRow, rh);
              this.paintCellContent(g2d, cell, mergerect, dss[k].getStartRow(), dss[k].getStartColumn(), true, mergerect.x, mergerect.y, mergerect.width, mergerect.height, scale, type);
              cellRenderer.paintDiagonals(g2d, sheetModel, mergedUpperRow, mergedLeftCol,
                  rightToLeft ? viewWidth - mergerect.x - mergerect.width + 1 : mergerect.x,
                  mergerect.y, mergerect.width, mergerect.height, rect, type);
              cellRenderer.setBorderEnabled(false);
              if(mergedUpperRow == i) {
                Rectangle2D.Float cellleft = cellBounds(topleftrow, topleftcol, mergedUpperRow, mergedLeftCol, rh, cw);
                cellRenderer.paintCell(g2d, sheetModel, mergedUpperRow, mergedLeftCol,
                    rightToLeft ? viewWidth - cellleft.x - cellleft.width + 1 : cellleft.x,
                    cellleft.y, cellleft.width, cellleft.height, dss, (Vector)unhiddenRange, true, true, false, rect,0);	
                for(int pi = mergedLeftCol + 1; pi <= mergedRightCol; pi++){
                  cellleft = cellBounds(topleftrow, topleftcol, mergedUpperRow, pi, rh, cw);
                  // At column 16383 the cell height is replaced by the full height of the merged
                  // rows.
                  if(pi == 16383) 
                    cellleft.height = SheetUtils.getRowsHeight(sheetModel, mergedUpperRow, mergedLowerRow, scale);
                  cellRenderer.paintCell(g2d, sheetModel, mergedUpperRow, pi,
                      rightToLeft ? viewWidth - cellleft.x - cellleft.width + 1 : cellleft.x,
                      cellleft.y, cellleft.width, cellleft.height, dss, (Vector)unhiddenRange, false, true, false, rect,0);
                }
              } else {
                Rectangle2D.Float cellleft = cellBounds(topleftrow, topleftcol, i, mergedLeftCol, rh, cw);
                cellRenderer.paintCell(g2d, sheetModel, i, mergedLeftCol,
                    rightToLeft ? viewWidth - cellleft.x - cellleft.width + 1 : cellleft.x,
                    cellleft.y, cellleft.width, cellleft.height, dss, (Vector)unhiddenRange, true, false, false, rect,0);
              }
              if(mergedLowerRow == bottomrightrow) {
                // Bottom-edge border pass: starts at the block's first column at the earliest and
                // runs one column past the block when the merge extends beyond it. Merge columns 3
                // to 9 in a block of 5 to 7 give columns 5 to 8.
                int ltlc = (mergedLeftCol + 1 >= topleftcol) ? mergedLeftCol + 1 : topleftcol;
                int rbrc = (mergedRightCol > bottomrightcol) ? bottomrightcol + 1 : mergedRightCol;
                for(int pi = ltlc; pi <= rbrc;pi++){
                  Rectangle2D.Float cellleft = cellBounds(topleftrow, topleftcol, mergedLowerRow , pi, rh, cw);
                  cellRenderer.paintCell(g2d, sheetModel, mergedLowerRow , pi,
                      rightToLeft ? viewWidth - cellleft.x - cellleft.width + 1 : cellleft.x,
                      cellleft.y, cellleft.width, cellleft.height, dss, (Vector)unhiddenRange, false, false, false, rect,0);
                }
              }
              if(mergedRightCol == bottomrightcol) {
                // Right-edge border pass over the merge's rows, clamped the same way as the bottom
                // edge.
                int ultr = (mergedUpperRow + 1 >= topleftrow) ? mergedUpperRow + 1 : topleftrow;
                int lblr = (mergedLowerRow > bottomrightrow) ? bottomrightrow + 1 : mergedLowerRow;
                for(int pi = ultr; pi <= lblr;pi++){
                  Rectangle2D.Float cellleft = cellBounds(topleftrow, topleftcol, pi, mergedRightCol , rh, cw);
                  cellRenderer.paintCell(g2d, sheetModel, pi, mergedRightCol,
                      rightToLeft ? viewWidth - cellleft.x - cellleft.width + 1 : cellleft.x,
                      cellleft.y, cellleft.width, cellleft.height, dss, (Vector)unhiddenRange, false, false, false, rect,0);
                }
              }
            }
            // Borders are switched back on after any merge so the following cells get them.
            cellRenderer.setBorderEnabled(true);
            break;
          }
        }
        // After a merged range the overflow handling below is skipped for this column.
        if(rightSkip) {
          rightSkip = false;
          continue;
        } 
        
        // The overflow extent is packed the same way as above: leftmax in the high word, rightmax
        // in the low word.
        CellData cellData = sheetModel.getCellObject(i, mergedCell);
        long temp = SheetUtil.getOverflowColumns(sheetModel, dataSource, cellData, null, mergedCell, i, showHidden, null);
        int leftmax, rightmax;
        rightmax = (int)temp;
        leftmax = (int)(temp >> 32);
        
        boolean leftBorder = true;
        // When the text overflows left into the cells from j, those cells keep their borders up to
        // leftmax, the next cell gets only its left border and the rest up to the data cell get
        // none.
        if(leftmax >= j){
          // left border of left cell
          rightCell = paintSpan(g2d, i, j, leftmax, rightCell, true, true, dss, (Vector)unhiddenRange, scale, cw, rect, type);
          // internal borders
          if(leftmax + 1 <= mergedCell - 1){
            rightCell = paintSpan(g2d, i, leftmax + 1, leftmax + 1, rightCell, true, false, dss, (Vector)unhiddenRange, scale, cw, rect, type);
            leftBorder = false;
          }
          rightCell = paintSpan(g2d, i, leftmax + 2, mergedCell - 1, rightCell, false, false, dss, (Vector)unhiddenRange, scale, cw, rect, type);
        }else{
          // Without left overflow, the cells before the data cell are painted with a left border
          // only on the first; the data cell keeps its left border only when leftmax is just left
          // of it.
          if(j <= mergedCell - 1) {
            rightCell = paintSpan(g2d, i, j, j, rightCell, true, false, dss, (Vector)unhiddenRange, scale, cw, rect, type);
            if (j + 1 <= mergedCell - 1) {
              rightCell = paintSpan(g2d, i, j + 1, mergedCell - 1, rightCell, false, false, dss, (Vector)unhiddenRange, scale, cw, rect, type);
            }
          }
          if(leftmax != mergedCell - 1) {
            leftBorder = false;
          }
        }
        boolean rightBorder = true;
        // left now holds the data cell's own bounds; when the text overflows right, x moves past
        // it before the overflowed cells are painted.
        left.x = rightCell.x;
        left.y = rightCell.y;
        left.height = rightCell.height;
        left.width = columnWidthAt(mergedCell ,cw);
        // internal borders
        if(rightmax - 1 >= mergedCell + 1){
          rightCell.x += left.width;
        }
        // Cells the text overflows into are painted without inner borders, and only the last one
        // gets a right border.
        rightCell = paintSpan(g2d, i, mergedCell + 1, rightmax - 2, rightCell, false, false, dss, (Vector)unhiddenRange, scale, cw, rect, type);
        // right border
        if(rightmax - 1 >= mergedCell + 1){
          rightCell = paintSpan(g2d, i, rightmax - 1, rightmax - 1, rightCell, false, true, dss, (Vector)unhiddenRange, scale, cw, rect, type);
          rightBorder = false;
        }
        float spanWidth;
        // spanWidth covers the overflowed cells so the content is drawn across the whole span.
        // Example: leftmax 3, data cell 5, rightmax 8, widths 64: columns 4 to 7 give 256 and x
        // moves back to column 4's start.
        if(!rightBorder){
          // do not draw the right border, merge the range
          spanWidth = sumColumnWidths(leftmax + 1, rightmax - 1, cw);
          rightCell.width = spanWidth;
          if(leftmax + 1 < rightmax - 1)
            unhiddenRange.add(new CellRange(i, leftmax + 1, i, rightmax - 1));
        }else{
          spanWidth = sumColumnWidths(leftmax + 1, mergedCell - 1, cw);
          rightCell.width = spanWidth + columnWidthAt(mergedCell, cw);
          if(leftmax + 1 < mergedCell)
            unhiddenRange.add(new CellRange(i, leftmax + 1, i, mergedCell));
        }
        
        rightCell.x -= spanWidth;
        boolean paintBgOnly = this.paintCellContent(g2d, cellData, rightCell, i, mergedCell, rightBorder, left.x, left.y, left.width, left.height, scale, type);
        cellRenderer.paintCell(g2d, sheetModel, i, mergedCell, 
            rightToLeft ? viewWidth - left.x - left.width + 1 : left.x,
            left.y, left.width, left.height, dss, (Vector)unhiddenRange, leftBorder, true, paintBgOnly, rect, type);
        // j jumps to the span's last column and x moves past it, so the loop continues after the
        // overflow.
        j = rightmax - 1;
        rightCell.x += rightCell.width;
      }
    }
    // Components added while painting cell values are dropped and the merge flags reset for the
    // next paint.
    cellPanel.removeAll();
    releaseMergeHandles(dss);
  }
  
  private Rectangle2D.Float paintSpan(Graphics g2d, 
      final int topleftrow, final int topleftcol, final int bottomrightcol, final Rectangle2D.Float leftCell, 
      final boolean leftBorder, final boolean rightBorder,  
      final CellRange[] dss, final Vector unhiddenRange,
      final float scale, final float cw, final Rectangle rect, final int type) {
    // The caller's rectangle is moved and returned, so its x after the call is the start of the
    // next column. The first int argument is the row painted; hidden columns are skipped and an
    // empty range returns it unchanged.
    Rectangle2D.Float rightCell = leftCell;
    float width2;
    for(int pi = topleftcol;pi <= bottomrightcol;pi++){
      width2 = columnWidthAt(pi, cw);
      if(width2 != 0){
        CellData cell =sheetModel.getCellObject(topleftrow, pi);
        rightCell.width = width2;
        boolean paintBgOnly = this.paintCellContent(g2d, cell, rightCell, topleftrow, pi, rightBorder, rightCell.x, rightCell.y, rightCell.width, rightCell.height, scale, type);
        cellRenderer.paintCell(g2d, sheetModel, topleftrow, pi, 
            rightToLeft ? viewWidth - rightCell.x - rightCell.width + 1 : rightCell.x,
            rightCell.y, rightCell.width, rightCell.height, dss, unhiddenRange, leftBorder, true, paintBgOnly, rect, type);
        rightCell.x += width2;
      }
    }
    return rightCell;
  }
  
  private boolean paintCellContent(Graphics g2d, 
      final CellData cellData, Rectangle2D.Float cellRect, 
      final int rn, final int cn, boolean rightBorder, 
      float x, float y, float targetWidth, float targetHeight, float sfactor, int paintMode) {
    // The cell currently being edited is left to the editor and reports no background.
    if(editorComponent.isCellEditing() && editorComponent.getEditRow() == rn && editorComponent.getEditRow2() == cn) return false;
    float rx = x, rcellx = cellRect.x;
    if(rightToLeft) {
      rx = viewWidth - x - targetWidth + 1;
      rcellx = viewWidth - cellRect.x - cellRect.width + 1;
    }
    // Returns whether a formatted background was painted; the caller passes it to the renderer as
    // paintBgOnly.
    boolean doFormat = false;
    CellStyle2 format = cellRenderer.getCellStyle(sheetModel, rn, cn);
    doFormat = format != null && format.hasBackground && format.backgroundIndex > 0;
    // In an active edit mode while not printing, a sheet with a print area only gets backgrounds
    // inside it, end row and column exclusive: print rows 0 to 10 cover rows 0 to 9.
    if(doFormat && sheetModel.hasPrintArea()) {
      if(editorComponent.getAppContext().getEditState().editMode != -1
          && !PrintState.printing) {
        int sr = sheetModel.getPrintStartRow(), er = sheetModel.getPrintEndRow(), sc = sheetModel.getPrintStartColumn(),
            ec = sheetModel.getPrintEndColumn();
        doFormat = rn >= sr && rn < er && cn >= sc && cn < ec;
      }
    }
    Paint paint = null;
    boolean enablePrinterScale = false;
    float pscalex = 1;
    if(doFormat) {
      AttrTable table = sheetModel.getSpreadsheetView().getDocument().getAttrTable();
      scratchRect.setRect(rx - 1, y - 1, targetWidth + 1, targetHeight + 1);
      // When printing on a platform other than OS code 1, the graphics are scaled down by pscalex
      // and the rectangle scaled up by the same factor so the fill covers the same area; the scale
      // is undone after the fill.
      if(PrintState.printing
          && UIConstants.OS != 1) {
        pscalex = 72f / EditorHelper.defaultSize[0];
        ((Graphics2D)g2d).scale(1f / pscalex, 1f / pscalex);
        scratchRect.x *= pscalex;
        scratchRect.y *= pscalex;
        scratchRect.width *= pscalex;
        scratchRect.height *= pscalex;
        enablePrinterScale = true;
      }
      paint = CellAttributes3.resolvePaintOptions(table, 268435479, format.backgroundIndex, scratchRect, false, null, paintMode, false, 0, null);
    }

    // The block's first visible column gets a left grid line and a one-pixel inset background.
    int col1 = sheetModel.getStartColumn(sheetIndex, 0);
    while(sheetModel.isColumnHidden(col1))
      col1++;
    boolean firstColumn = cn == col1;
    // The grid line is drawn before the background and content, and only when no background paint
    // was resolved.
    if(drawBorders && paint == null) {
      // draw cell borders under paintings
      boolean printBorder = true;
      // In page-break preview no grid line is drawn outside the print area, nor for a cell in a
      // merge whose last visible row or column reaches the print end.
      if(sheetModel.isPageBreakPreview(sheetIndex)) {
        if(sheetModel.getPrintEndColumn() <= cn || sheetModel.getPrintStartColumn() > cn 
            || sheetModel.getPrintEndRow() <= rn || sheetModel.getPrintStartRow() > rn) {
          printBorder = false;
        }
        if(isInMergedArea(rn, cn)) {
          if(lastColumnOfMerge(currentMerge) >= sheetModel.getPrintEndColumn() || 
              lastRowOfMerge(currentMerge) >= sheetModel.getPrintEndRow()) {
            printBorder = false;
          }
        }
      }
      if(printBorder) {
        // Only the first visible row of the block draws a top grid line.
        int row1 = startIndex>0?startIndex:sheetModel.getStartRow(sheetIndex, 0);
        while(sheetModel.isRowHidden(row1))
          row1++;
        drawCellBorder(g2d, rx, y, targetWidth, targetHeight, rightBorder, rn ==  row1, firstColumn);
      }
    }
    
    boolean paintBgOnly2 = false;

    if(editorComponent.getAppContext().getOptions().getEditorMarks() != 0) {
      paintBgOnly2 = CellInspector.hasValueAt(sheetModel, rn, cn);
    }

    if(doFormat) {
      fillCellBackground(g2d, paint, scratchRect, firstColumn);
      if(enablePrinterScale)
        ((Graphics2D)g2d).scale(pscalex, pscalex);
    }
    
    if(cellData != null && cellData.getValue() != null) {
      float diffx = x - cellRect.x;
      EmbeddedObjectView cellObj = null;
      cellObj = CellSizeUtils.createObjectHandler(editorComponent.getAppContext(), cellData);
      cellObj.setScale(sfactor);
      // The returned mask controls the value: bit 0 set means the value is painted, and the high
      // 16 bits give a left inset. Mask (12 << 16) | 1 shifts the value 12 pixels right and
      // narrows it by 12.
      int mask = CondFormatPainter.paintCell(editorComponent, g2d, 
                sheetModel, cellData, format, rn, cn, sheetIndex,
              (int)rcellx, (int)cellRect.y,
              (int)(rcellx + cellRect.width) - (int)rcellx, (int)(cellRect.y + cellRect.height) - (int)cellRect.y,
              paintMode, sfactor);
      if((mask & 1) == 1) {
        mask >>= 16;
        Component valueComp = cellObj.getComponent(null, sheetModel, cellData, format, rn, cn, sheetIndex, (int)diffx +mask, (int)y, (int)(diffx + targetWidth) - (int)diffx - mask, (int)(y + targetHeight) - (int)y, paintMode);
        if(valueComp instanceof CellTextView) {
          paintEmbeddedComponent(g2d, (CellTextView)valueComp, (int)rcellx+mask, (int)cellRect.y,
              (int)(rcellx + cellRect.width) - (int)rcellx-mask, (int)(cellRect.y + cellRect.height) - (int)cellRect.y);
        } else {
            cellPanel.paintComponent(g2d, valueComp, editorComponent, (int)rcellx, (int)cellRect.y,
            (int)(rcellx + cellRect.width) - (int)rcellx, (int)(cellRect.y + cellRect.height) - (int)cellRect.y, true);
        }
      }
      x = diffx + cellRect.x;
    }
    
    // The editor-marks option marks cells that hold a value; a second mark is drawn for cells the
    // view's cell marker flags.
    if(paintBgOnly2) {
      float czoom = sheetModel.getColumnScale() * sfactor, rzoom = sheetModel.getRowScale() * sfactor; 
      if(rightToLeft) cellRenderer.paintErrorMark(sheetModel, g2d, (int)rx, (int)y, (int)(rx + targetWidth) - (int)rx, czoom, rzoom, paintMode);
      else cellRenderer.paintCommentMark(g2d, (int)x, (int)y, (int)(x + targetWidth) - (int)x, czoom, rzoom, paintMode);
    }
    if(cellData != null && sheetModel.getSpreadsheetView().getCellMarker().isMarked(sheetModel, rn, cn, cellData.getValue())) {
      float czoom = sheetModel.getColumnScale() * sfactor, rzoom = sheetModel.getRowScale() * sfactor; 
      if(rightToLeft) cellRenderer.paintCommentMark(g2d, (int)rx, (int)y, (int)(rx + targetWidth) - (int)rx, czoom, rzoom, paintMode);
      else cellRenderer.paintErrorMark(sheetModel, g2d, (int)x, (int)y, (int)(x + targetWidth) - (int)x, czoom, rzoom, paintMode);
    }
    return doFormat;
  }

  private void fillCellBackground(Graphics g, Paint paint, 
      Rectangle2D.Float with, boolean printBorder) {
    if(paint != null) {
      Graphics2D g2d = (Graphics2D)g;
      Paint prePaint = g2d.getPaint();
      g2d.setPaint(paint);
      float x = with.x;
      if(printBorder) 
        x++;
      g2d.fillRect((int)x, (int)with.y, (int)(with.x + with.width) - (int)x, (int)(with.y + with.height) - (int)with.y);
      g2d.setPaint(prePaint);
    }
  }

  // paint component using the specified graphics, similar to swing
  private void paintEmbeddedComponent(Graphics g, CellTextView comp, int x, int y, int width, int height) {
    // The component is sized to the cell and painted at a translated origin inside a cell clip;
    // the translation is undone before the clip is restored.
    Shape preClip = g.getClip();
    g.translate(x, y);
    g.clipRect(0, 0, width, height);
    comp.setSize(width, height);
    comp.paintContent(g, null);
    g.translate(-x, -y);
    g.setClip(preClip);
  }
  
  private void drawCellBorder(Graphics g2d, float x, float y, float w, float h, 
      boolean rightBorder, boolean topBorder, boolean leftBorder) {
    g2d.setColor(borderColor);
    if(topBorder) g2d.drawLine((int)x, (int)y, (int)(x + w - 1), (int)y);
    // Paint the left border
    if(leftBorder) {
      if(rightToLeft) g2d.drawLine((int)(x + w - 1), (int)y, (int)(x + w - 1), (int)(y + h - 1));
      else g2d.drawLine((int)x, (int)y, (int)x, (int)(y + h - 1));
    }
    g2d.drawLine((int)x, (int)(y + h - 1), (int)(x + w - 1), (int)(y + h - 1));
    if(rightBorder) {
      if(rightToLeft) g2d.drawLine((int)x - 1, (int)y, (int)x - 1, (int)(y + h - 1));
      else g2d.drawLine((int)(x + w - 1), (int)y, (int)(x + w - 1), (int)(y + h - 1));
    }
  }
  
  /**
   * Returns the cell's bounds relative to the top-left cell, adding visible heights and widths
   * forward or subtracting them backward. With top-left (5,2), heights 20 and widths 64 at scale
   * 1, cell (7,1) gives x -64, y 40; cells outside the sheet give an empty rectangle at 0.
   */
  private Rectangle2D.Float cellBounds(int topleftrow, int topleftcol, int row, int col,
      float rh2, float cw2) {
        Rectangle2D.Float rect=new Rectangle2D.Float(0,0,0,0);
    if(sheetModel != null && row >= 0 && col >= 0 && row <= 1048575 && col <= 16383) {
      rect.height = sheetModel.isRowHidden(row) ? 0 : sheetModel.getRowHeight(row) * rh2;
      rect.width = sheetModel.isColumnHidden(col) ? 0 : sheetModel.getColumnWidthAt(col) * cw2;
      if(row > topleftrow) {
        for(int i = topleftrow; i < row; i++)
          rect.y += sheetModel.isRowHidden(i) ? 0 : sheetModel.getRowHeight(i) * rh2;
      }else if(row < topleftrow){
        for(int i = topleftrow - 1; i >= row; i--)
          rect.y -= sheetModel.isRowHidden(i) ? 0 : sheetModel.getRowHeight(i) * rh2;
      }
      if(col > topleftcol) {
        for(int i = topleftcol; i < col; i++)
          rect.x += sheetModel.isColumnHidden(i) ? 0 : sheetModel.getColumnWidthAt(i) * cw2;
      }else if (col < topleftcol){
        for(int i = topleftcol - 1; i >= col; i--)
          rect.x -= sheetModel.isColumnHidden(i) ? 0 : sheetModel.getColumnWidthAt(i) * cw2;
      }
    }
    return rect;
  }
  
  private float columnWidthAt(int c, float cw2) {
    return sheetModel.isColumnHidden(c) ? 0 : sheetModel.getColumnWidthAt(c) * cw2;
  }

  private float rowHeightAt(int row, float rw2) {
    return sheetModel.isRowHidden(row) ? 0 : sheetModel.getRowHeight(row) * rw2;
  }

  private float sumColumnWidths(int min, int max, float cw2) {
    float sumWidth = 0;
    for(int j = min; j <= max; j++)
      sumWidth += columnWidthAt(j, cw2);
    return sumWidth;
  }

  private float sumRowHeights(int min, int max, float rh2) {
    float sumHeight = 0;
    for(int i = min; i <= max; i++)
      sumHeight += rowHeightAt(i, rh2);
    return sumHeight;
  }

  /**
   * Signed scaled distance from startcol to endcol: positive forward, negative backward, 0 for a
   * negative endcol. endcol is clamped to 16384 so the far edge of the last column can be reached.
   * Widths 64 from 0 to 3 give 192.
   */
  private float columnOffset(int startcol, int endcol, float cw2) {
    if(endcol < 0) return 0;
    else if(endcol > 16384) endcol = 16384;
    float width = 0;
    if(endcol > startcol) {
      for(int i = startcol; i < endcol; i++)
        width += columnWidthAt(i, cw2);
    } else if(endcol < startcol) {
      for(int i = startcol - 1; i >= endcol; i--)
        width -= columnWidthAt(i, cw2);
    }
    return width;
  }

  /**
   * Row version of columnOffset, clamped to 1048576.
   */
  private float rowOffset(int startrow, int endrow, float rh2) {
    if(endrow < 0) return 0;
    else if(endrow > 1048576) endrow = 1048576;
    float height = 0;
    if(endrow > startrow) {
      for(int i = startrow; i < endrow; i++)
        height += rowHeightAt(i, rh2);
    } else if(endrow < startrow) {
      for(int i = startrow - 1; i >= endrow; i--)
        height -= rowHeightAt(i, rh2);
    }
    return height;
  }

  /**
   * First visible row of the range, or -1 when all its rows are hidden; the next three methods do
   * the same for the last row and the first and last column.
   */
  private int firstRowOfMerge(CellRange r) {
    int row1 = r.getStartRow(), row2 = r.getEndRow();
    while(sheetModel.isRowHidden(row1)) 
      if(row1 > row2) break;
      else row1++;
    return row1 > row2 ? -1 : row1;
  }

  private int lastRowOfMerge(CellRange r) {
    int row1 = r.getStartRow(), row2 = r.getEndRow();
    while(sheetModel.isRowHidden(row2)) 
      if(row1 > row2) break;
      else row2--;
    return row1 > row2 ? -1 : row2;
  }

  private int firstColumnOfMerge(CellRange r) {
    int col1 = r.getStartColumn(), col2 = r.getEndColumn();
    while(sheetModel.isColumnHidden(col1)) 
      if(col1 > col2) break;
      else col1++;
    return col1 > col2 ? -1 : col1;
  }

  private int lastColumnOfMerge(CellRange r) {
    int col1 = r.getStartColumn(), col2 = r.getEndColumn();
    while(sheetModel.isColumnHidden(col2)) 
      if(col1 > col2) break;
      else col2--;
    return col1 > col2 ? -1 : col2;
  }

  /**
   * Returns at the first merged range holding the cell, leaving it in currentMerge; when none
   * matches, currentMerge keeps the last range examined.
   */
  private boolean isInMergedArea(int rn, int cn) {
    boolean inMergedArea = false;
    if(sheetModel.getMergedRanges() != null && sheetModel.getMergedRanges() != null && sheetModel.getMergedRanges().size() != 0) {
      final Enumeration e = sheetModel.getMergedRanges().elements();
      while(e.hasMoreElements()) {
        currentMerge = ((CellRange)e.nextElement());
        inMergedArea = currentMerge.contains(rn, cn);
        if(inMergedArea) return true;
      }
    }
    return false;
  }
  

  /**
   * Clears the painted flag on every snapshot so the next paint starts with none marked.
   */
  private void releaseMergeHandles(RenderSnapshot[] dss){
    if(dss != null && dss.length > 0)
      for(int k = dss.length - 1; k >= 0; k--) {
        dss[k].setPainted(false);
      }
  }

  @Override
  public boolean canEdit() {
    if(controller == null)
      initModel(app);
    if(editorComponent.getAppContext().getEditState().editMode != -1) return true;
    return false;
  }

  @Override
  public JComponent getEditor() {
    return editorComponent;
  }

  @Override
  public void beginEdit(JComponent parent,
      float x,float y,
      float width,float height,
      double delta,float startscale) {
    app.getEditState().viewTracker.setActiveView(sheetModel.getSpreadsheetView());
    int oldRow = sheetModel.getStartRow(sheetIndex, 0), oldColumn = sheetModel.getStartColumn(sheetIndex, 0);
    app.getClipBoard().setEditingEnabled(false);
    if(controller == null)
      initModel(app);
    app.getClipBoard().setController(controller, 0);
    editing = true;
    editorComponent.getSheetHolder().setSheetIndex(sheetIndex);
    editorComponent.setZoom(startscale);
    float scale = editorComponent.getZoom();
    editorComponent.getColumnHeader().reset();
    editorComponent.getRowHeader().refresh();
    int gridX = editorComponent.getColumnHeaderHeight(), gridY = editorComponent.getRowHeaderWidth();
    // Moves the origin up and left by the header sizes so the header strips sit outside the block;
    // width and height add the headers and the editor's extra space to the pixel sizes.
    x = x - gridY;
    y = y - gridX;
    width = columnsWidthPx(scale) + gridY + editorComponent.getExtraWidth(sheetIndex);
    height = rowsHeightPx(scale) + gridX + editorComponent.getExtraHeight(sheetIndex);
    if(editorPanel == null)
      editorPanel = new ActionTarget(parent, this, sheetIndex);

    // The outer panel is enlarged by negativeFlag on each side and the editor placed that far
    // inside, so the editor keeps the computed size at the same screen spot.
    editorPanel.setBounds(
      (int)x - ActionTarget.negativeFlag, (int)y - ActionTarget.negativeFlag, 
      (int)width + 2 * ActionTarget.negativeFlag, (int)height + 2 * ActionTarget.negativeFlag);
    editorComponent.setBounds(ActionTarget.negativeFlag, ActionTarget.negativeFlag,
      (int)width, (int)height);
    editorPanel.add(editorComponent);
    parent.add(editorPanel);
    
    editorComponent.setGridOptions(app.getOptions().getGridOptions(app));
    editorComponent.activate();
    if(solidRenderer != null)
      this.solidRenderer.setEditing(true, editorComponent);
              
    parent.revalidate();
    parent.repaint((int)x - ActionTarget.negativeFlag, (int)y - ActionTarget.negativeFlag, 
      (int)width + 2 * ActionTarget.negativeFlag, (int)height + 2 * ActionTarget.negativeFlag);
    AppContext2.setEditingActive(false);
    ClipItemFactory.setEnabled(app, false);
    if(app.statusBar != null) {
      app.statusBar.setState(0);
    }
    SwingUtilities.invokeLater(new OwnerRepaintTask(this));
    // Records the start cell and counts before editing; finishEdit compares the counts with the
    // ones left after stopEdit.
    editSession = new ShapeBoundsUndo(this, parent, oldRow, oldColumn, rowCount, colCount);
    // Setting the cache keys to -1 forces the next width and height spacing to be recomputed.
    cachedRowEnd = -1;
    cachedRow = -1;
    cachedColumnEnd = -1;
    cachedColumn = -1;
    this.beginSelectedEdit();
  }

  @Override
  public void stopEdit(JComponent parent) {
    if(!editorComponent.isCommitted())
      editorComponent.commitEdit();
    if(solidRenderer != null)
      this.solidRenderer.setEditing(false, editorComponent);
    if(SheetUtils.getActionCode(editorComponent.getLastAction()) == 10)
      ClipItemFactory.refreshViews(AppContext2.current);
    parent.remove(editorPanel);
    editorPanel.remove(editorComponent);
    editorComponent.getShapeController().setFormatPainterMode(0);
    ((SheetShapeModel)editorComponent.getShapeController().getModel()).setEditingObject(null);
    RangeSelector selector = editorComponent.getInputHandler();
    if(selector != null) {
      selector.setTarget(null);
    }
    editorComponent.getActiveEditor().stopEdit();  
    editorComponent.getActiveEditor().completeEdit(false, false, true);
    editorComponent.deactivate();
    controller.close();
    sheetModel.getSpreadsheetView().getEditSupport().dispose();
    SheetFormulaUtil.getInstance(editorComponent.getAppContext()).updateSheet(editorComponent.getSheetHolder().getSheets(), sheetIndex);
    editing = false;
    int rn = sheetModel.getStartRow(sheetIndex, 0);
    // Counts are clamped so the block ends at the last row or column; start row 1048570 with 10
    // rows leaves 6.
    if(rn + rowCount - 1 > 1048575) {
      rowCount = 1048575 - rn + 1;
    }
    int cn = sheetModel.getStartColumn(sheetIndex, 0);
    if(cn + colCount - 1 > 16383) {
      colCount = 16383 - cn + 1;
    }
    // The host shape keeps its position but takes the block's unzoomed size, with content changes
    // switched off while its bounds are set.
    if(solidObject != null && solidObject.getShapeByPointer() != null) {
      Rectangle2D.Float temp = solidObject.getShowBounds();
      solidObject.setChangeContent(false);
      solidObject.setBounds(temp.x, temp.y, columnsWidth(sheetModel.getColumnScale()), rowsHeight(sheetModel.getRowScale()));
      solidObject.setChangeContent(true);
    }
    editorComponent.getAppContext().getClipBoard().setController(null, -1);
    parent.revalidate();
    parent.repaint();
  }

  @Override
  public ActionList finishEdit(JComponent component) {
    this.stopEdit(component);
    if(editSession.getRowCount() == rowCount && editSession.getColumnCount() == colCount) return null;
    return editSession;
  }

  @Override
  public boolean isEditable() {
    if(sheetModel == null)
      return false;
    final SpreadsheetView editor = sheetModel.getSpreadsheetView();
    if(editor == null)
      return false;
    return editor.isEditable();
  }

  @Override
  public boolean isEditing() {
    return this.editing;
  }

  @Override
  public int getClickMode() {
    return -1;
  }

  @Override
  public void clearContent() {
  }

  @Override
  public boolean hasContent() {
    return true;
  }

  @Override
  public void applyFormat(int kind) {
  }

  @Override
  public void fireAttrChange(int type) {
  }

  @Override
  public int getAttrType() {
    return 0;
  }

  @Override
  public int getLevel() {
    return 0;
  }

  @Override
  public void setSolidObject(Object obj) {
    this.solidObject = (ISolidObject)obj;
  }

  @Override
  public Object getSolidObject() {
    return this.solidObject;
  }

  @Override
  public Image getImage() {
    return null;
  }

  @Override
  public Object clone() {
    final EmbeddedObjectEditor obj = new EmbeddedObjectEditor(sheetModel.getBinder(), rowCount, colCount,
        sheetModel.getScaleFactorAt(sheetIndex));
    obj.selectedIds = (int[])SheetUtils.deepCopy(selectedIds);
    return obj;
  }

  @Override
  public DoorsObject clone(DoorData srcDoor, int srcIdx, DoorData desDoor, int desIdx,
      int Mask) {
    AppContext2 doorDataAc = null;
    if(srcDoor != null) {
      doorDataAc = srcDoor.getBinder().getApp();
      doorDataAc.setUndoEnabled(false);
    }
    EmbeddedObjectEditor editor = new EmbeddedObjectEditor();
    editor.rowCount = rowCount;
    editor.colCount = colCount;
    editor.selectedIds = (int[])SheetUtils.deepCopy(selectedIds);
    if(sheetModel == null) {
      if(srcDoor == null)
        return null;
      if(srcDoor.getBinder() == null)
        return null;
      this.sheetModel = srcDoor.getBinder().getObject(this.sheetIndex);
      if(this.sheetModel == null)
        return null;
    }
    SpreadsheetView docEditor = desDoor.getBinder().getActiveSheet();
    if(docEditor == null)
      docEditor = new CellEditor2(desDoor.getBinder());
    editor.sheetModel = docEditor.copySheet(this.sheetModel, -1);
    editor.dataSource = editor.sheetModel.getSpreadsheetView().getSheetFlags();
    editor.sheetIndex = editor.sheetModel.getIndex();
    editor.app = editor.sheetModel.getSpreadsheetView().getAppContext();
    editor.solidObject = null;
    if(doorDataAc != null)
      doorDataAc.setUndoEnabled(true);
    return editor;
  }

  @Override
  public void apply(DoorData doorData, int cdl, int cml) {
    dispose();
  }

  @Override
  public void blend(DoorData doorData, int cdl1, DoorData doorData2, int cdl2,
      int cml1, int cml2) {
  }

  @Override
  public int getDoorsObjectType() {
    return 4653056;
  }

  @Override
  public int getInternalType() {
    return 4653056;
  }

  @Override
  public long getLongValue(int Mask) {
    return -1L;
  }

  @Override
  public void adjustBeforeSave(DoorData doorData, int contentType, int Mask) {
  }

  @Override
  public void adjustAfterSave(DoorData doorData, int contentType, int Mask) {
  }

  @Override
  public void adjustAfterOpen(DoorData doorData, int contentType, int Mask) {
    Document2 doc = doorData.getBinder();
    SpreadsheetView docEditor = doc.getActiveSheet();
    if(docEditor == null) docEditor = new CellEditor2(doc); 
    sheetModel = docEditor.getSheetByIndex(sheetIndex);
    if(sheetModel == null) sheetModel = docEditor.createSheet(sheetIndex);
    dataSource = docEditor.getSheetFlags();
    app = docEditor.getAppContext();
  }

  @Override
  public void setRange(Document2 doc) {
    SpreadsheetView docEditor = doc.getActiveSheet();
    if(docEditor == null) docEditor = new CellEditor2(doc); 
    app = docEditor.getAppContext();
    sheetModel = docEditor.getSheetByIndex(sheetIndex);
    if(sheetModel == null) {
      sheetModel = docEditor.createSheet(sheetIndex);
      ((CellEditor2)docEditor).registerSheet(sheetIndex);
      sheetModel.setShown(false, sheetIndex);
    }
    this.dataSource = docEditor.getSheetFlags();
    this.controller = new EditSessionHandler(doc, null, sheetIndex, app);
    this.editorComponent = (SheetView)this.controller.getPanel();

    if(pendingX != 0 || pendingY != 0) {
      AttributeTable vs = (AttributeTable)sheetModel.getViewState(sheetIndex);
      vs.setPaneValue(0, pendingX, pendingY);
      pendingX = pendingY = 0;
    }
    this.cellRenderer = new BorderRenderer(false);
    this.cellPanel = new CellRendererPane();
    this.solidView = new CommentShape(sheetModel.getShapeModel(),
        editorComponent.getAppContext());
    this.solidRenderer = new EmbeddedShapeView(solidView, true);
  }
  
  /**
   * Without a bound sheet, binds through the main frame's active document; otherwise builds a
   * controller for the existing sheet. The renderers are then rebuilt either way.
   */
  private void initModel(AppContext2 app2) {
    if(this.sheetModel == null) setRange(app2.getMainFrame().getActiveDocument());
    else this.controller = new EditSessionHandler(sheetModel.getSpreadsheetView(), sheetIndex, sheetModel.getSpreadsheetView().getAppContext());
    this.editorComponent = (SheetView)this.controller.getPanel();
    this.cellRenderer = new BorderRenderer(false);
    this.cellPanel = new CellRendererPane();
    if(this.sheetModel == null) {
      sheetModel = editorComponent.getAppContext().getMainFrame().getDocument().getSheet(this.sheetIndex);
      this.dataSource = sheetModel.getSpreadsheetView().getSheetFlags();
    }
    this.solidView = new CommentShape(sheetModel.getShapeModel(),
        sheetModel.getSpreadsheetView().getAppContext());
    this.solidRenderer = new EmbeddedShapeView(solidView, true);
  }

  @Override
  public void setCell(SheetModel2 m) {
    Document2 doc = m.getBinder();
    SpreadsheetView docEditor = m.getSpreadsheetView();
    if(docEditor == null) docEditor = new CellEditor2(doc); 
    this.sheetIndex = m.getIndex();
    this.sheetModel = m;
    this.dataSource = m.getSpreadsheetView().getSheetFlags();
    this.controller = new EditSessionHandler(docEditor, sheetIndex, docEditor.getAppContext());
    this.editorComponent = (SheetView)this.controller.getPanel();
    docEditor.addEditor(this.editorComponent);
    this.cellRenderer = new BorderRenderer(false);
    this.cellPanel = new CellRendererPane();
    this.solidView = new CommentShape(m.getShapeModel(),
        docEditor.getAppContext());
    this.solidRenderer = new EmbeddedShapeView(solidView, true);
    solidView.getModel().removeStateChangeListener(solidRenderer);
  }

  @Override
  public long writeSegment(RecordStream recordStream, long offset,
      DoorData doorData, int sourceIndex, int segmentKind) throws IOException {
    return -1L;
  }

  @Override
  public long writeSegmentHeader(RecordStream recordStream, DoorData doorData,
      int sourceIndex, int segmentKind) throws IOException {
    return -1L;
  }

  @Override
  public long getSentinel() {
    return -10000L;
  }

  @Override
  public void setTimestamp(long timeStamp) {
  }

  @Override
  public long getCountOf(int ee, int refmode, int varType,
      int basicdecl, long serial) {
    return -1L;
  }

  @Override
  public byte[] getBytes(DoorData doorData, int pruneMode) {
    this.adjustBeforeSave(doorData, -1, -1);
    ByteWriter bw = new ByteWriter();
    bw.reserve(4);
    BinaryCodec.writeInt(bw.buffer, bw.length - 4, this.sheetIndex);
    bw.reserve(4);
    BinaryCodec.writeInt(bw.buffer, bw.length - 4, this.rowCount);
    bw.reserve(4);
    BinaryCodec.writeInt(bw.buffer, bw.length - 4, this.colCount);
    this.adjustAfterSave(doorData, -1, -1);
    return bw.toByteArray();
  }
  
  @Override
  public void resetSize(float width,float height){
    float temp = columnsWidth(1);
    if(temp != 0){
      float value = (width - computeWidth()) / temp;
      sheetModel.setColumnScale(value);
    }
    temp = rowsHeight(1);
    if(temp != 0){
      float value = (height - computeHeight()) / temp;
      sheetModel.setRowScale(value);
    }
  }

  @Override
  public void resetSize(float x, float y, float width, float height, double scale) {
    float temp = columnsWidth((float)scale);
    if(temp != 0){
      float value = (width - computeWidth()) / temp;
      sheetModel.setColumnScale(value);
    }
    temp = rowsHeight((float)scale);
    if(temp != 0){
      float value = (height - computeHeight()) / temp;
      sheetModel.setRowScale(value);
    }
    // A differing sheet zoom is applied to the editor and read back; otherwise the scale is
    // multiplied by the smaller of the column and row scales.
    if(sheetModel.getScaleFactorAt(sheetIndex) != scale) {
      editorComponent.setZoom((float)scale);
      scale = editorComponent.getZoom();
    } else
      scale = scale*Math.min(sheetModel.getColumnScale(), sheetModel.getRowScale());
    int gridX = editorComponent.getColumnHeaderHeight(), gridY = editorComponent.getRowHeaderWidth();
    x = x - gridY;
    y = y - gridX;
    width = columnsWidthPx((float)scale) + gridY + editorComponent.getExtraWidth(sheetIndex);
    height = rowsHeightPx((float)scale) + gridX + editorComponent.getExtraHeight(sheetIndex);
    editorComponent.setBounds(ActionTarget.negativeFlag, ActionTarget.negativeFlag,
        (int)width, (int)height);
    if(editorPanel != null) {
      editorPanel.setBounds(
        (int)x - ActionTarget.negativeFlag, (int)y - ActionTarget.negativeFlag, 
        (int)width + 2 * ActionTarget.negativeFlag, (int)height + 2 * ActionTarget.negativeFlag);
      editorPanel.revalidate();
    }
  }
  
  @Override
  public void setSize(int width,int height){
    int gridX = editorComponent.getColumnHeaderHeight(), gridY = editorComponent.getRowHeaderWidth();
    width =  width - gridY;
    height = height - gridX;
    editorPanel.setLocation(width - ActionTarget.negativeFlag, height - ActionTarget.negativeFlag);
    editorComponent.setLocation(ActionTarget.negativeFlag, ActionTarget.negativeFlag);
    editorComponent.refresh();
    editorPanel.revalidate();
  }
  
  /**
   * Skipped in selected-shape mode. Otherwise sizes the editor, host shape and panel to the block
   * at the current zoom and scales.
   */
  protected void updateSizeToContent() {
    if(getPageCountValue() > 0) return;
    float scale = sheetModel.getScaleFactorAt(sheetIndex) * Math.min(sheetModel.getRowScale(), sheetModel.getColumnScale());
    int gridX = editorComponent.getColumnHeaderHeight(), 
        gridY = editorComponent.getRowHeaderWidth();
    int vOffset = editorComponent.getExtraHeight(sheetIndex),
        hOffset = editorComponent.getExtraWidth(sheetIndex);
    float width = columnsWidth(scale);
    // A block with no visible column moves its start to the first visible column after start +
    // colCount, unless that search reaches column 16383; rows are handled the same way below.
    if(width == 0) { // width can be zero!
      int i = sheetModel.getStartColumn(sheetIndex, 0) + colCount;
      while(sheetModel.isColumnHidden(i) && i < 16383) i++; 
      if(i != 16383) 
        sheetModel.setStartColumn(sheetIndex, 0, i);
    }
    width = width + (gridY + hOffset);
    float height = rowsHeight(scale);
    if(height == 0) {
      int i = sheetModel.getStartRow(sheetIndex, 0) + rowCount;
      while(sheetModel.isRowHidden(i) && i < 1048575) i++; 
      if(i != 1048575)
        sheetModel.setStartRow(sheetIndex, 0, i);
    }
    height = height + (gridX + vOffset);
    editorComponent.setSize((int)width, (int)height);
    if(solidObject != null && solidObject.getShapeByPointer() != null) {
      Rectangle2D.Float temp = solidObject.getShowBounds();
      solidObject.setChangeContent(false);
      solidObject.setBounds(temp.x, temp.y, getOffsetX(), getOffsetY());
      solidObject.setChangeContent(true);
    }
    if(editorPanel != null) {
      editorPanel.setSize((int)width + 2 * ActionTarget.negativeFlag, (int)height + 2 * ActionTarget.negativeFlag);
      editorPanel.revalidate();
      editorPanel.getParent().repaint();
    }
  }

  @Override
  public SheetModel2 getCell() {
    return this.sheetModel;
  }

  @Override
  public int getIndex() {
    return this.sheetIndex;
  }
  
  @Override
  public void setIndex(int index) {
    this.sheetIndex = index;
  }

  @Override
  public float getScaledValue(float value) {
    if(value >= getOffsetY()) return value;
    int rn = startIndex>0?startIndex:sheetModel.getStartRow(sheetIndex, 0), 
        endRow = endRow(rn);
    float h = 0;
    while(rn <= endRow) {
      if(!sheetModel.isRowHidden(rn)) {
        h += sheetModel.getRowHeight(rn) * sheetModel.getRowScale();
        if(h >= value) return h;
      }
      rn++;
    }
    return value;
  }

  @Override
  public SheetComponent withScale(float px) {
    if(px >= getOffsetY()) return this;
    SheetComponent ec = new EmbeddedObjectEditor();
    ec.setCell(sheetModel);
    int rn = startIndex>0?startIndex:sheetModel.getStartRow(sheetIndex, 0), endRow = endRow(rn);
    int i = rn, yi = 0, y = 0, rowc = 0;
    while(i <= endRow) {
      if(!sheetModel.isRowHidden(i)) {
        float height= sheetModel.getRowHeight(i) * sheetModel.getRowScale();
        y += height;
        rowc++;
        if(y > px) {
          if(i != rn) {
            y -= height;
            i--;
            rowc--;
          }
          break;
        }
      }
      i++;
    }
    // No row fitting yields null and leaves this block unchanged.
    if(y <= 0) return null;
    ((EmbeddedObjectEditor)ec).startIndex=i+1;
    ((EmbeddedObjectEditor)ec).rowCount=rowCount-rowc;
    ((EmbeddedObjectEditor)ec).colCount=colCount;
    ((EmbeddedObjectEditor)ec).selectedIds = (int[])SheetUtils.deepCopy(selectedIds);
    this.rowCount=rowc;
    return ec;
  }

  @Override
  public void setMode(int index) {
    this.startIndex=index;
  }

  @Override
  public int getMode() {
    return startIndex;
  }

  @Override
  public void setOrigin(int x, int y) {
    pendingX = x;
    pendingY = y;
  }
  
  @Override
  public void repaint2() {
    this.cellRenderer = null;
    this.cellPanel = null;
    this.borderColor = null;
    this.currentMerge = null;
    this.editorPanel = null;
    this.solidObject = null;
    if(this.sheetModel != null) {
      if(solidRenderer != null) this.solidRenderer.dispose();
      this.solidRenderer = null;
      this.solidView = null;
      if(controller != null) controller.fireEvent(31, null);
    }
    this.controller = null;
    this.editorComponent = null;
    this.sheetModel = null;
    this.editSession = null;
    this.dataSource = null;
    this.cellPanel = null;
    this.borderColor = null;
    this.scratchRect = null;
  }
  
  @Override
  public void setVisible(boolean flag) {
    this.cellRenderer = null;
    this.cellPanel = null;
    this.borderColor = null;
    this.currentMerge = null;
    this.editorPanel = null;
    this.solidObject = null;
    if(this.sheetModel != null) {
      this.solidRenderer = null;
      this.solidView = null;
      final SpreadsheetView owner = this.sheetModel.getSpreadsheetView();
      if(owner != null) {
        owner.closeSheet(this.sheetModel.getIndex(), flag);
        owner.removeEditor(this.editorComponent);
      }
      if(controller != null) controller.fireEvent(31, null);
      this.sheetModel.dispose();
    }
    this.controller = null;
    this.editorComponent = null;
    this.sheetModel = null;
    this.editSession = null;
    this.dataSource = null;
    this.cellPanel = null;
    this.borderColor = null;
    this.scratchRect = null;
  }

  @Override
  public void dispose() {
    this.setVisible(true);
  }

  @Override
  public void reset() {
    this.cellRenderer = null;
    this.cellPanel = null;
    this.borderColor = null;
    this.currentMerge = null;
    this.editorPanel = null;
    this.solidObject = null;
    if(this.solidRenderer != null) this.editorComponent.dispose();
    this.solidRenderer = null;
    this.solidView = null;
    this.controller = null;
    this.editorComponent = null;
    this.sheetModel = null;
    this.dataSource = null;
  }

  @Override
  public void dispatchEvent(MouseEvent e, JComponent parent, float x,
      float y, float width, float height, double delta, float startscale, float percent) {
    
  }

  @Override
  public Point2D getEditorOffset() {
    return new Point2D.Float(0,0);
  }
  
  /**
   * Runs only when the view has exactly two selected cells and another sheet is active. The target
   * index ends as the last odd-position entry of selectIndexes; with one entry or none it stays
   * sheetIndex.
   */
  @Override
  public void paintBounds(SpreadsheetView editor, int[] selectIndexes) {
    if(selectIndexes == null || editor == null || editor.getSelectedCells() == null
        || editor.getSelectedCells().size() != 2
        || editor.getActiveSheetIndex() == this.sheetIndex)
      return;
    int index = this.sheetIndex;
    SpreadsheetView editorComponent2 = this.sheetModel.getBinder().getActiveSheet();
    if(editorComponent2 == null)
      return;
    SheetModel2 ss = editorComponent2.getSheetByIndex(sheetIndex);
    if(ss == null)
      return;
    int l = selectIndexes.length;
    for(int i = 1; i < l; i=i+2) {
      if(selectIndexes[i] != index) {
        index = selectIndexes[i];
      }
    }
    // The target sheet is created, registered and hidden when missing.
    this.sheetModel = editorComponent2.getSheetByIndex(index);
    this.sheetIndex = index;
    if(this.sheetModel == null) {
      sheetModel = editorComponent2.createSheet(index);
      ((CellEditor2)editorComponent2).registerSheet(index);
      sheetModel.setShown(false, index);
    }
    SheetModel2 ss2 = this.sheetModel;
    ISolidObject obj = null;
    ISolidObject[] objs = null; 
    objs = ss.getShapeModel().getCurrentObjects();
    if(objs != null && objs.length > 0) {
      for(final ISolidObject object : objs) {
        if(object.getObjectID() == 1)
          obj = object;
      }
    }
    
    // The shape with object id 1 on the old sheet is moved to the new sheet when the two differ.
    // Its entry is copied, its chart reattached, its series references pointed at the new index,
    // and the block rebound through setRange.
    if(obj == null) {
      return;
    } else {
      if(ss2.getIndex() != ss.getIndex()) {
        SheetShapeModel shape = (SheetShapeModel)ss.getShapeModel();
        int column = shape.getColumnNumberOf(obj);
        int id = DoorsUtil.copyEntry(ss.getDoorData(), 49, column, ss2.getDoorData(), 49, -1, 134217728);
        obj = (ISolidObject)ss2.getDoorData().getValue(49, id);
        ((ChartObject)obj.getDataByPointer()).attachTo(ss2.getDoorData());
        Object[] seriesArrs = ss2.getDoorData().getObjects(CommonKit.findReferences(ss2.getDoorData(), ((ChartObject)obj.getDataByPointer()).getObjectPointer(), 589824));
        if(seriesArrs != null) {
          for(int i = 0, len = seriesArrs.length; i < len; i++) {
            if(seriesArrs[i] != null) ((SeriesRefAttr)seriesArrs[i]).setSheetIndex(index);
          }
        }
        ss2.getShapeModel().addObject(obj);
        setRange(sheetModel.getBinder());
      }
    }
    return;
  }
  /**
   * When exactly one selected shape holds a ChartObject, runs action 3 on it and starts editing
   * that shape in the view.
   */
  private void beginSelectedEdit() {
    if(this.solidView != null) {
      ISolidObject[] selectedObjs = this.solidView.getSelectedObjects();
      if(selectedObjs != null && selectedObjs.length == 1
          && selectedObjs[0].getDataByPointer() instanceof ChartObject) {
        ((EditController)selectedObjs[0].getDataByPointer())
              .callAction(3, true);
        this.solidView.getView().beginEdit(selectedObjs[0]);
      }
    }
  }
}
