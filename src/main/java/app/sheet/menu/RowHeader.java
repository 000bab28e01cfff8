/*
 * Draws and handles the row header strip of a sheet view, the column of row labels beside the
 * grid. Mouse events arrive through onMouseEvent, which routes them by AWT event id. Hovering
 * picks a mode that sets the cursor and decides what a later press, drag and release do: no
 * action, row selection, row-height resize, show-hide of hidden rows, or format brush. A resize
 * draws XOR guide lines while the mouse drags, paints rows with their pending heights through
 * getRowHeight, and on release commits the new height or hidden state as one compound edit.
 * Painting handles the top pane and, when present, the lower pane, and row labels come from a
 * small sliding cache. The header width follows the label length of the last row in view and the
 * zoomed default font, so refreshFont must run after a zoom or style change.
 */
package app.sheet.menu;

import app.about.ContextBar;
import app.chart.data.ChartObject;
import app.text.run.FillStyle;
import app.doc.util.TextEditor;
import app.format2.CellStyle2;
import app.render.HandleMetrics;
import app.clipboard.ShapeCursor;
import app.shape.edit.ShapeController;
import app.sheet.edit.SheetUtil;
import app.sheet.edit2.TrackChanges;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.paste.ClipItemFactory;
import app.range.model.RangeEditHandler;
import app.sheet.selection.BorderModel;
import app.sheet.view.SheetView;
import sheet.edit.CompoundEdit;
import emo.chart.control.ChartAccess;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.TextFontMetrics;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorsConfig;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.InstantBar;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Implements Disposable so its references can be dropped, and Updatable so the sheet model can
 * call update with a height stored through setUpdater.
 */
public class RowHeader implements Disposable, Updatable
{
  /**
   * Unzoomed cap on a dragged row height; refreshFont scales it by zoom into defaultWidth, and
   * onMouseDragged clamps a growing drag to that value.
   */
  private final int headerWidth = DlgUtility.toPixels(409.0F);
  private final int margin = UIConstants.DPIAdjust(2);
  /**
   * One-pixel line drawn one pixel on and one pixel off, used for the resize guide lines.
   */
  private final BasicStroke dashStroke = new BasicStroke(1.0F, 0, 1, 10.0F, new float[] { 1.0F, 1.0F }, 0.0F);
  /**
   * The cursors are static and built lazily by the getters at the end of the class, so every
   * header instance shares one of each.
   */
  private static Cursor showHideCursor;
  private static Cursor rowHeightCursor;
  private static Cursor defaultCursor;
  private static Cursor rtlCursor;
  // Row labels are cached for a sliding window of 256 rows ending at maxCachedRow.
  private int maxCachedRow = 255;
  /**
   * Length of the label cache; getRowLabel indexes it with row % 256, so the two values must stay
   * equal.
   */
  private int cacheSize = 256;
  private String[] rowLabelCache = new String[this.cacheSize];
  private SheetView view;
  private AppContext2 context;
  private SpreadsheetView rowModel;
  private Rectangle bounds = new Rectangle(0, 0, 0, 0);
  private boolean filterActive;
  private Font font;
  private FontMetrics fontMetrics;
  /**
   * Zoom that the font and widths were last computed for; getWidthForZoom compares against it to
   * decide when to recompute.
   */
  private float zoom;
  /**
   * Pixel band around a row border that counts as the resize grip; it is static, so the change
   * onMouseEvent makes to it is seen by every header.
   */
  private static int edgeSize = UIConstants.DPIAdjust(3);

  /**
   * headerPixelWidth is the header width computed by updateWidth; defaultWidth is the zoomed
   * drag-height cap computed by refreshFont.
   */
  private int headerPixelWidth, defaultWidth;

  /**
   * Mode set by setMode: 0 no action, 1 row selection, 2 row-height resize, 3 show-hide of hidden
   * rows, 4 format brush; press, drag and release all branch on it.
   */
  private int dragMode;
  /**
   * Row under the pointer, or the row being resized or extended to; -1 until the first hover.
   */
  private int activeRow = -1;
  /**
   * dragStartY is the y of the press. targetRow is -2 when no collapse is pending; otherwise it is
   * the row a shrinking drag ends in, and targetRowHeight is that row's new height.
   */
  private int dragStartY;
  private int targetRow = -2;
  private int targetRowHeight;
  /**
   * dragOffset is the current drag height of activeRow, lastOffset is the height the XOR line was
   * last drawn at, anchorY is the y just above activeRow's top, and section is the pane index, 0
   * or 2, under the press.
   */
  private int dragOffset, anchorY, lastOffset, section;
  /**
   * resizing is true once a resize drag has moved inside the view; idle is false from a resize
   * press until its release, and onMouseEvent swallows presses while it is false.
   */
  private boolean resizing;
  private boolean idle = true;

  /**
   * Number of characters the longest label needs, never below 3.
   */
  private int labelLength = 3;
  private int selectedRow = -1;
  /**
   * tipShown flips on each busy press, so the context bar or menu opens on every other press;
   * dragSelecting marks a ctrl-drag that removes rows from the selection.
   */
  private boolean tipShown;
  private boolean dragSelecting;

  /**
   * Takes the sheet and app context from the view and computes the font and width at once, so the
   * header has a width before its first paint.
   */
  public RowHeader(SheetView sheetView)
  {
    this.view = sheetView;
    this.context = this.view.getAppContext();
    this.rowModel = this.view.getSheet();
    refreshFont();
  }

  /**
   * Routes by AWT event id: 501 pressed, 500 clicked, 502 released, 503 moved, 506 dragged; 504
   * and 505, entered and exited, do nothing and return false.
   */
  public boolean onMouseEvent(MouseEvent event, int x, int y) {
    // While the view is busy, the grip widens to 20 scaled pixels for every event except a move,
    // which resets it to 3.
    edgeSize = (this.view.isBusy()) && (event.getID() != 503) ? UIConstants.DPIAdjust(20) : UIConstants.DPIAdjust(3);

    // A press during an unfinished resize is consumed, so a second button cannot start a new
    // action before release sets idle again.
    if ((!this.idle) && (event.getID() == 501)) {
      event.consume();
      return true;
    }

    boolean handled = false;

    switch (event.getID()) {
    case 501:
      handled = onMousePressed(event, x, y);
      break;
    case 500:
      handled = onMouseClicked(event, x, y);
      break;
    case 502:
      handled = onMouseReleased(event);
      break;
    case 503:
      handled = onMouseMoved(x, y);
      break;
    case 506:
      handled = onMouseDragged(y);
    case 504:
    case 505: }
    return handled;
  }

  /**
   * True for modes 1 and 4, the two modes that select rows by dragging.
   */
  public boolean isSelectDrag() {
    return (this.dragMode == 1) || (this.dragMode == 4);
  }

  public void setBounds(int x, int y, int width, int height) {
    this.bounds.x = x;
    this.bounds.y = y;
    this.bounds.width = width;
    this.bounds.height = height;
  }

  public Rectangle getBounds() {
    return this.bounds;
  }

  /**
   * When bit 0x100 of the sheet index is set, every point counts as inside; otherwise the point
   * must fall in bounds, with the right and bottom edges excluded.
   */
  public boolean containsPoint(int x, int y) {
    if (((this.view.getSheetIndex() & 0x100) == 0) && (
      (x < this.bounds.x) || (y < this.bounds.y) || (x >= this.bounds.x + this.bounds.width) || (y >= this.bounds.y + this.bounds.height))) return false;
    return true;
  }

  public void setFilterActive(boolean active)
  {
    this.filterActive = active;
  }

  /**
   * Only double clicks act. In show-hide mode they unhide the block of hidden rows ending at
   * activeRow; in resize mode they auto-fit the row height.
   */
  private boolean onMouseClicked(MouseEvent event, int x, int y)
  {
    // 0x400 is BUTTON1_DOWN_MASK, so a click reported while the left button is still down is
    // ignored.
    if ((event.getModifiersEx() & 0x400) != 0) {
      return true;
    }

    if (event.getClickCount() == 2) {
      SheetModel2 sheet = this.view.getEditTarget();
      new Vector();
      if (this.dragMode == 3) {
        CompoundEdit edit = new CompoundEdit();
        // Walks up from activeRow while rows are hidden, and the range starts one below the first
        // visible row: hidden rows 4 to 6 under visible row 3 give the range 4 to 6.
        int row = this.activeRow;
        while ((row >= 0) && (sheet.isRowHidden(row)))
          row--;
        CellRange[] ranges = { new CellRange(row + 1, 0, this.activeRow, 16383) };
        // Passes false as the flag, the same value the release path passes before giving a hidden
        // row a height. The change is recorded into one compound edit, which is then ended and
        // applied under a named entry.
        this.rowModel.applyIfAllowed(ranges, false, true, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, this.rowModel, "设置行高");
      }

      if (this.dragMode == 2) {
        CellRange[] ranges;
        // When the row lies in a selection made only of full-width ranges, every selected range is
        // fitted; otherwise only this row is.
        if (findDoorStart(sheet, this.activeRow) >= 0) {
          ranges = sheet.getSelectedRanges();
        } else {
          ranges = new CellRange[] { new CellRange(this.activeRow, 0, this.activeRow, 16383) };
        }
        this.rowModel.autoFitRows(ranges);
      }
      this.view.repaint();
      // Recomputes the mode, because fitting or unhiding moved the borders under the pointer.
      updateHoverState(x, y);
    }
    return true;
  }

  /**
   * Returns the y limit that updateHoverState compares against. For a point below the split of a
   * two-pane view, it is the split top (plus the split bar when bit 0x1 is set) plus spacing,
   * minus the lower pane's top. Otherwise it is the column header height plus spacing, minus the
   * top pane's top.
   */
  private int getSplitY(int y) {
    AttributeTable viewState = this.view.getViewState();
    // Above 100% zoom the cell margin is used instead of the cell spacing.
    int spacing = (this.zoom > 1.0D ? this.view.getCellMargin(1) : this.view.getCellSpacing(1));
    if ((viewState.getPane(2) != null)) {
      int splitTop = this.view.getSplitY();

      if ((viewState.getSplitFlags() & 0x1) != 0)
      {
        splitTop += HandleMetrics.splitBarSize;
      }
      if (y > splitTop)
      return splitTop + spacing - this.view.getPaneTop(2);
    }
    return this.view.getColumnHeaderHeight() + spacing - this.view.getPaneTop(0);
  }

  /**
   * Finds the section and row under the pointer and picks the mode: resize or show-hide near a
   * border, selection elsewhere, format brush when a formula mode or the format painter is active,
   * and no action past the split limit.
   */
  private void updateHoverState(int x, int y) {
    if (!containsPoint(x, y)) {
      return;
    }

    this.section = getSectionAt(y);
    this.activeRow = this.view.locateCell(this.section, y, true);

    int splitY = getSplitY(y);
    boolean belowSplit = false;
    if (y >= splitY) {
      // More than edgeSize past the limit means no action; a point within the band is treated as
      // below the split.
      if (y > splitY + edgeSize)
      {
        setMode(0);
        return;
      }
      belowSplit = true;
    }

    ShapeController shapeController = this.view.getSelectionMediator();
    // Resizing is offered only outside formula input, with no instant bar open and the shape view
    // in edit mode 0; otherwise the mode is selection, or no action below the split.
    if ((!this.view.getAppContext().isFormulaInput()) && (!this.view.hasInstantBarOpen()) && (shapeController.getView().getEditMode() == 0)) {
      int rowY = this.view.computeColumnScreenX(this.section, this.activeRow, true);
      int resizeRow;
      // Below the split the resize row is 1048575, whatever the pointer position.
      if (belowSplit) {
        resizeRow = 1048575;
      } else {
        SheetModel2 sheet = this.view.getEditTarget();
        // With a shape selected and protection bit 0x10 clear, no border is offered; otherwise
        // findResizeRow decides.
        resizeRow = sheet.isShapeSelected() && (sheet.getProtectionFlags() & 0x10) == 0 ? -1 : findResizeRow(this.section, y, this.activeRow, rowY);
      }
      if ((resizeRow >= 0) && (!this.view.getSelectionHandler().isActive())) {
        this.activeRow = resizeRow;

        // A hidden row reached through its border gets resize mode only within two scaled pixels
        // of its top line; farther down it gets show-hide mode.
        if (this.view.getEditTarget().isRowHidden(this.activeRow))
        {
          if ((y >= rowY) && (y <= rowY + 2.0D * UIConstants.DPIZoom))
            setMode(2); else
            setMode(3);
        }
        else {
          setMode(2);
        }
      } else {
        // When option 360 is enabled the header offers no selection, and the mode becomes 0.
        if (this.view.getAppContext().getOptions().isEnabled(360)) {
          setMode(0);
          return;
        }

        if (SheetFormulaUtil.getMode() != 0)
          setMode(4);
        else if (this.view.getSelectionMediator().getFormatPainterMode() == 1)
        {
          this.view.setCursor(ShapeCursor.getClipCursor(this.view.getAppContext()));
          setMode(4);
        }
        else
        {
          setMode(1);
        }
      }
    }
    else if (belowSplit)
      setMode(0);
    else
      setMode(1);
  }

  /**
   * Each mode change first passes -129 to setFlags. That value is the complement of bit 0x80, the
   * bit a frozen-pane selection drag sets. The cursor is then chosen by mode, and mode 2 leaves
   * the cursor alone while the view is busy.
   */
  private void setMode(int mode)
  {
    this.view.setFlags(-129);
    this.dragMode = mode;
    switch (this.dragMode)
    {
    case 0:
      this.view.setCursor(null);
      break;
    case 1:
      this.view.setCursor(this.view.isMirrored() ? getRtlCursor() : getDefaultCursor());
      break;
    case 2:
      if (!this.view.isBusy()) this.view.setCursor(getRowHeightCursor());
      break;
    case 3:
      this.view.setCursor(getShowHideCursor());
      break;
    case 4:
      this.view.setCursor(SheetUtil.formatBrushCursor);
    }
  }

  /**
   * Returns the row whose border is under y, or -1. Within the grip at a row's top it returns the
   * row above; within the grip at its bottom it returns the row itself.
   */
  private int findResizeRow(int sectionIndex, int y, int row, int rowY) {
    if (row == -1) {
      return row;
    }

    // When the view is busy and a filter is active, each selected door must be full width and end
    // at the row or the row before it; any other door disables resizing.
    if (this.view.isBusy()) {
      Vector doors = this.view.getSelectedDoors();
      if ((this.filterActive) && (doors != null)) {
        int size = doors.size();
        for (int i = 0; i < size; i++) {
          CellRange range = (CellRange)doors.get(i);
          if ((range.getEndRow() != row) && (range.getEndRow() + 1 != row))
            return -1;
          if ((range.getStartColumn() != 0) || (range.getEndColumn() != 16383))
            return -1;
        }
      }
    }

    int height = this.view.getRowPixels(row);
    // The grip is edgeSize when the row is taller than twice (edgeSize plus one scaled pixel),
    // else a third of the height. With edgeSize 3, a 20-pixel row has a grip of 3 and a 6-pixel
    // row a grip of 2.
    int grip = height > (edgeSize + UIConstants.DPIAdjust(1)) * 2 ? edgeSize : height / 3;

    if ((y >= rowY) && (y <= rowY + grip))
    {
      // If the row above is hidden, the top two scaled pixels return the first visible row above
      // the hidden block (or -1 if there is none); the rest of the grip returns the hidden row
      // itself.
      if (this.view.getEditTarget().isRowHidden(row - 1))
      {
        if (y <= rowY + UIConstants.DPIAdjust(2)) {
          int hidden = row - 1;
          while ((hidden >= 0) && (this.view.getEditTarget().isRowHidden(hidden)))
            hidden--;
          return hidden;
        }
        return row - 1;
      }
      // The first row at the top of a pane has no row above it to resize.
      if (rowY == (sectionIndex == 0 ? this.bounds.y : getHeaderEnd()))
        return -1;
      return row - 1;
    }
    if ((y <= rowY + height) && (y >= rowY + height - grip)) {
      return row;
    }
    return -1;
  }

  /**
   * Starts the action for the mode found by hovering: formula references, context menu, resize, or
   * selection.
   */
  private boolean onMousePressed(MouseEvent event, int x, int y) {
    if (((event.getModifiersEx() & 0x400) != 0) && (event.getButton() != 1)) return true;
    SheetModel2 sheet = this.view.getEditTarget();
    // A selection press on a row with locked cells is ignored when a shape is selected and
    // protection bit 0x1 is clear.
    if ((this.dragMode == 1) && (sheet.isShapeSelected()) && ((sheet.getProtectionFlags() & 0x1) == 0) && (sheet.hasLockedCells(this.activeRow, 0, this.activeRow, 16383)))
    {
      return true;
    }

    // The mode is refreshed from the press point, since no move event may have arrived since the
    // last hover.
    updateHoverState(x, y);

    SheetUtil.mouseButton1Down = true;
    if (this.view.getCellSpacing(1) <= 0) {
      this.activeRow = 1048575;
    }
    // Ctrl alone, or selection mode 2, toggles rows; shift alone, or selection mode 1, extends the
    // selection.
    boolean toggle = ((!event.isShiftDown()) && (event.isControlDown())) || (this.view.getAppContext().getSelectionMode() == 2);
    boolean extend = ((event.isShiftDown()) && (!event.isControlDown())) || (this.view.getAppContext().getSelectionMode() == 1);

    // During formula input the press adds row references to the formula instead of selecting. When
    // the editor is a TextEditor, the change is wrapped in beginEdit and endEdit so it forms one
    // typing step.
    if (this.view.getAppContext().isFormulaInput())
    {
      if ((EBeanUtilities.isPopupTrigger(event)) || ((this.view.getSheetIndex() & 0x200) != 0))
      {
        return true;
      }

      boolean keepAnchor = false;

      ToolTip.startTip(this.view, null, -3, 0, 0);

      Component component = this.view.getActiveEditor() == null ? null : this.view.getActiveEditor().getComponent();

      if ((component != null) && ((component instanceof TextEditor)))
      {
        TextEditor textEditor = (TextEditor)component;
        textEditor.beginEdit();

        this.view.getSelectionHandler().setReferencing(true);

        if (extend)
        {
          this.view.getInputHandler().extendLine(this.activeRow, true, keepAnchor);
        }
        else if (toggle)
        {
          this.view.getInputHandler().selectLineRange(this.activeRow, true, keepAnchor);
        }
        else
        {
          this.view.getInputHandler().clearSelection();
          this.view.getInputHandler().selectLineRange(this.activeRow, true, keepAnchor);
        }
        textEditor.endEdit("键入");
      }
      else {
        if (extend)
        {
          this.view.getInputHandler().extendLine(this.activeRow, true, keepAnchor);
        }
        else if (toggle)
        {
          this.view.getInputHandler().selectLineRange(this.activeRow, true, keepAnchor);
        }
        else
        {
          this.view.getInputHandler().clearSelection();
          this.view.getInputHandler().selectLineRange(this.activeRow, true, keepAnchor);
        }
        this.view.getAppContext().inputStatus.setState(1);
      }

      return true;
    }

    boolean chartSelected = false;
    if (this.view.getSelectionMediator() != null) {
      ISolidObject[] selectedObjects = this.view.getSelectionMediator().getSelectedObjects();

      if ((selectedObjects != null) && (selectedObjects.length == 1) && ((selectedObjects[0].getDataByPointer() instanceof ChartObject))) {
        chartSelected = true;
      }
    }

    // Unless exactly one chart is selected, chart and text editing stop before the selection
    // changes.
    if (!chartSelected)
    {
      this.view.getTextEditor().stopChartEdit();
      this.view.getTextEditor().stopEdit();
    }

    // If the pending cell edit cannot be committed, the press does nothing.
    if (!this.view.commitEdit()) {
      return true;
    }
    if (this.dragMode == 0) {
      return true;
    }
    BorderModel selectionHandler = this.view.getSelectionHandler();
    this.dragSelecting = false;

    selectionHandler.resetToggle();
    // Right-click outside busy mode keeps the selection if the row already lies in a selected
    // entire-row range, and otherwise selects only this row. It then opens the row context menu
    // and, on the ribbon UI, an instant bar.
    if ((EBeanUtilities.isPopupTrigger(event)) && (!this.view.isBusy())) {

      if (((event.getModifiersEx() & 0x400) != 0)) {
        return true;
      }

      if (this.view.isModeActive()) this.view.resetMode();
      boolean selected = this.view.getSelectionMediator().getView().isSelected();
      if (selected) {
        this.view.getSelectionMediator().deselect();

        if (this.view.getAppContext().getSelectionState().selectedState == 2) {
          this.view.getAppContext().getSelectionState().selectedState = 0;
        }
        this.view.getAppContext().refresh();
      }
      this.view.getAppContext().getStatusBar().reset();
      this.view.startEditingWith(!selected);
      // Updates stay suspended while a shape was selected, and the previous setting is restored
      // once the row is selected.
      boolean suspended = this.view.getAppContext().isUpdateSuspended(); this.view.getAppContext().setUpdateSuspended(selected);

      if (!isRowInSelectedRange(this.activeRow)) {
        selectionHandler.clearSelection();
        updateScrollFlag(y);
        selectionHandler.selectRowOrColumn(this.activeRow, 0, true);
        if (this.dragMode == 1) this.view.getSelectionHandler().finishSelection();
      }
      this.view.getAppContext().setUpdateSuspended(suspended);

      // Without sheet option 32 the menu is not shown.
      if (!this.view.getEditTarget().hasOption(32)) {
        return true;
      }

      this.view.refreshCellTip();

      boolean multiple = true;
      int index = -1;

      // With one selected range, its index goes to the menu; with several, the menu is told the
      // selection is multiple.
      if (selectionHandler.getRanges().length == 1) {
        multiple = false;
        index = selectionHandler.getRanges()[0].getIndex();
      }

      ShapeContextMenu contextMenu = new ResourceContextMenu(this.view.getAppContext(),
        false, this.view
        .hasOverlay() ? 128 : 0,
        false, false, false, true, index, multiple);

      contextMenu.showAt(1, (Component)event.getSource(), event.getX(), y);
      if (this.view.getAppContext().ribbonUI) {
        InstantBar instantBar = this.view.showInstantBar(2, contextMenu);
        if (instantBar != null) {
          instantBar.show(this.view, 0, 0);
        }
      }

      if (this.dragMode == 4) {
        ClipItemFactory.applyFormatPainter(this.rowModel);
      }
      setMode(0);
      return true;
    }

    if ((this.dragMode != 4) && ((!this.view.isBusy()) || !EBeanUtilities.isPopupTrigger(event)))
    {
      EBeanUtilities.setCursor(this.view, this.view.getCursor(), 3);
    }

    // Resize setup: input is disabled, the start values are saved, the first guide line is drawn,
    // and idle is cleared until release.
    if ((this.dragMode == 2) || (this.dragMode == 3)) {
      this.view.getInputHandler().setEnabled(false);
      this.dragStartY = y;
      // One pixel above the row's top, so anchorY + dragOffset is the row's bottom line.
      this.anchorY = (this.view.computeColumnScreenX(this.section, this.activeRow, true) - 1);
      // Both start at the current height, so the first redraw erases exactly the line drawn here.
      this.dragOffset = (this.lastOffset = this.view.getRowPixels(this.activeRow));
      this.targetRow = -2;
      drawDragLine();
      this.idle = false;

      if (!this.view.isBusy()) {
        int tipX = x;
        // The height tip sits 36 pixels above the pointer; in mirrored views it is placed from the
        // right edge.
        int tipY = y - 36;
        if (this.view.isMirrored()) {
          tipX = this.view.getWidth() - x - ToolTip.TOOL_TIP.getWidth();
        }

        ToolTip.startTip(this.view, formatHeightText(this.view.getEditTarget().getRowPixelHeight(this.activeRow)), 0, tipX, tipY);
      }
    }

    // Selection press; in format brush mode, an existing shape selection ends the press.
    if ((this.dragMode == 1) || (this.dragMode == 4))
    {
      if (this.view.isModeActive()) this.view.resetMode();
      boolean selected = this.view.getSelectionMediator().getView().isSelected();
      if (selected) {
        if (this.dragMode == 1) { this.view.getSelectionMediator().deselect();

          if (this.view.getAppContext().getSelectionState().selectedState == 2) {
            this.view.getAppContext().getSelectionState().selectedState = 0;
          }
          this.view.getAppContext().refresh();
        }
        else {
          return true;
        }
      }
      this.view.getAppContext().getStatusBar().reset();

      this.view.startEditingWith(!selected);
      boolean suspended = this.view.getAppContext().isUpdateSuspended(); this.view.getAppContext().setUpdateSuspended(selected);
      if ((toggle) && (!this.view.isBusy())) {
        // A ctrl-press on a selected row starts a deselecting drag; on an unselected row it adds
        // the row.
        this.dragSelecting = selectionHandler.isRowSelected(this.activeRow);
        if (this.dragSelecting) {
          selectionHandler.setDeselecting(this.dragSelecting);
          selectionHandler.toggleRow(this.activeRow, true);
        } else {
          selectionHandler.selectRowOrColumn(this.activeRow, 0, true);
        }
      }
      else if ((extend) && (!this.view.isBusy())) {
        selectionHandler.extendRowOrColumn(this.activeRow, 0, true);
      } else {
        // In busy mode, a press on a row inside a full-width door (state 2) opens the context bar
        // or menu on alternate presses; every other case starts a fresh single-row selection.
        byte state = getRowState(this.activeRow);
        if ((this.view.isBusy()) && (state == 2)) {
          ShapeContextMenu contextMenu = new ShapeContextMenu(this.view.getAppContext(), false, this.view.hasOverlay() ? 128 : 0, false, false, false);

          if (!this.tipShown) {
            InstantBar instantBar = this.view.showInstantBar(44, null);
            if (instantBar != null) {
              instantBar.show(this.view, event.getX(), event.getY());
              if ((instantBar instanceof ContextBar)) {
                ((ContextBar)instantBar).setState(1);
              }
            } else {
              contextMenu.showAt(1, (Component)event.getSource(), event.getX(), event.getY());
            }
            this.tipShown = true;
          }
          else
          {
            this.tipShown = false;
          }
        } else {
          selectionHandler.clearSelection();
          updateScrollFlag(y);
          this.view.getSelectionHandler().setSelecting(true);
          selectionHandler.selectRowOrColumn(this.activeRow, 0, true);
          // A fresh selection closes an unpinned instant bar on the ribbon UI.
          if ((this.context.ribbonUI) &&
            (this.view.showInstantBar(-1, null) != null) && (!this.view.getInstantBarHost().isPinned()))
            this.view.closeInstantBar();
        }
      }
      this.view.getAppContext().setUpdateSuspended(suspended);
    }
    return true;
  }

  /**
   * Sets grid offset 2 when y lies below the header end of a split view, else 0.
   */
  private void updateScrollFlag(int y)
  {
    int offset = 0;
    int headerEnd = getHeaderEnd();
    if ((headerEnd > 0) && (y > headerEnd)) {
      offset = 2;
    }
    this.view.setGridOffset(offset);
  }

  /**
   * Checks the entire-row ranges from the last one back; a null list gives false.
   */
  private boolean isRowInSelectedRange(int row) {
    Vector ranges = this.rowModel.getRangeList();
    if (ranges != null) {
      for (int i = ranges.size() - 1; i >= 0; i--) {
        CellRange range = (CellRange)ranges.get(i);
        if ((range.isEntireRow()) && (range.contains(row, 0))) return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Builds the tip text: the height converted from pixels to points and then to the user's length
   * unit with two decimals, followed by the pixel count in parentheses.
   */
  private String formatHeightText(int pixels)
  {
    return "高度: " + new DecimalFormat("0.00").format(DlgUtility.pointsToDisplay(this.view
      .getAppContext(), DlgUtility.pixelToPoint(pixels))) + DlgUtility.getUnitName(DlgUtility.getLengthUnit(this.view.getAppContext())) + " " + '(' + Integer.toString(pixels) + " 像素)";
  }

  /**
   * A move while idle only updates the hover state. A move during a resize or a deselecting
   * ctrl-drag is handled as a drag, so the guide line follows even when move events arrive in
   * place of drag events.
   */
  private boolean onMouseMoved(int x, int y) {
    if (!this.view.isBusy()) {
      if ((this.idle) && (!this.dragSelecting))
        updateHoverState(x, y);
      else
      {
        onMouseDragged(y);
      }
    }
    return true;
  }

  /**
   * Handles the drag for the current mode, then repaints the header strip.
   */
  private boolean onMouseDragged(int y) {
    if (this.dragMode == 0) {
      return true;
    }

    Vector doors = null;
    // In busy mode, a drag continues only when a filter is active and the pointer is on the row at
    // or just below a selected door's end; otherwise it returns false without repainting.
    if (this.view.isBusy()) {
      doors = this.view.getSelectedDoors();
      if (this.filterActive) {
        if (doors == null) {
          return false;
        }
        int row = this.view.locateCell(this.section, y, true);
        boolean found = false;
        for (int i = doors.size() - 1; i >= 0; i--) {
          CellRange range = (CellRange)doors.get(i);
          if ((range.getEndRow() + 1 == row) || (range.getEndRow() == row)) {
            found = true;
            break;
          }
        }
        if (!found)
          return false;
      } else {
        return false;
      }
    }

    if ((this.dragMode == 2) || (this.dragMode == 3)) {
      this.resizing = true;
      AttributeTable viewState = this.view.getViewState();
      // For show-hide drags above the pane's top row, the pane scrolls so that activeRow becomes
      // its top row.
      if ((this.dragMode == 3) && (viewState.getTopRow(this.section) > this.activeRow) && (this.activeRow >= 0)) {
        viewState.setTopRow(this.section, this.activeRow);
      }
      int height = this.view.getRowPixels(this.activeRow);
      // The new height is the current row height plus the distance moved: a 20-pixel row pressed
      // at y 100 and dragged to 112 gives 32.
      this.dragOffset = (height + (y - this.dragStartY));

      int lineY = this.anchorY + this.dragOffset;
      // A line outside the view reverts to the current height and marks the drag as not resizing,
      // so a release at that point commits nothing.
      if ((lineY <= 0) || (lineY >= this.view.getHeight())) {
        this.dragOffset = height;
        this.resizing = false;
      }
      // minY is one pixel above the pane's top; the line is held there so a shrinking drag cannot
      // cross into the header or the other pane.
      int minY = (this.section == 0 ? this.bounds.y : getHeaderEnd()) - 1;

      if ((lineY <= 0) || (lineY > minY)) {}
      else {
        lineY = minY;
        this.dragOffset = (lineY - this.anchorY);
      }
      // Likewise, the line stops at the header's bottom while the pointer is still inside the
      // view.
      if ((lineY >= this.bounds.y + this.bounds.height) && (y < this.view.getHeight())) {
        lineY = this.bounds.y + this.bounds.height;
        this.dragOffset = (lineY - this.anchorY);
      }
      // A zero or negative height collapses rows. targetRow is the row the line lands in and
      // targetRowHeight is the part of it above the line. Until release, getRowHeight paints the
      // rows between them as zero.
      if ((this.dragOffset <= 0) && (this.resizing)) {
        // At the pane's top, the target is the nearest row above the first row in view that has a
        // non-zero height, kept at its full height, or -1 if there is none.
        if (lineY == minY) {
          this.targetRow = this.view.locateCell(this.section, minY + 1, true);
          while (true) {
            this.targetRow -= 1;
            if (this.targetRow < 0) break;
            this.targetRowHeight = this.view.getRowPixels(this.targetRow);
            if (this.targetRowHeight != 0) break;
          }
        }
        else {
          this.targetRow = this.view.locateCell(this.section, lineY, true);
          this.targetRowHeight = (lineY - (this.view.computeColumnScreenX(this.section, this.targetRow, true) - 1));
        }
      }
      else {
        this.targetRow = -2;
        // A growing drag is capped at defaultWidth.
        if ((this.defaultWidth > 0) && (this.defaultWidth < this.dragOffset)) this.dragOffset = this.defaultWidth;
      }

      if (!this.view.isBusy())
      {
        int shownHeight = this.dragOffset > 0 ? this.dragOffset : 0;
        // The height is shown unzoomed and rounded: 30 pixels at zoom 1.5 shows 20.
        int tipX = this.view.isMirrored() ? this.view.getWidth() - ToolTip.TOOL_TIP.getWidth() - this.headerPixelWidth * 3 / 4 : this.headerPixelWidth;

        ToolTip.startTip(this.view, formatHeightText((int)(shownHeight / this.zoom + 0.5D)), -2, tipX, this.anchorY);
      }

      redrawDragLines();
      // Remembers where the line now is, so the next redraw erases it.
      this.lastOffset = this.dragOffset;
    }

    // Selection drag: finds the row under the pointer across frozen or split panes, scrolls if
    // needed, and extends the selection or the formula reference to that row.
    if (((this.dragMode == 1) || (this.dragMode == 4)) &&
      (!this.view.isBusy())) {
      AttributeTable viewState = this.view.getViewState();
      int splitFlags = viewState.getSplitFlags();

      int row = -1;
      boolean scroll = false;

      int targetSection = this.section;
      // With frozen panes (bit 0x4), crossing below the split from the top section moves the drag
      // into section 2 and sets view flag 0x80, which setMode clears later. Rows found in the
      // lower section are raised to at least the frozen row.
      if ((splitFlags & 0x4) != 0) {
        int frozenRow = viewState.getFrozenRow();
        int splitY = this.view.getSplitY();
        if (this.section == 0) {
          if (y >= splitY) {
            targetSection = 2;
            if ((this.view.getFlags() & 0x80) == 0) {
              this.view.setFlags(128);
              if (this.view.getRowPixels(targetSection) != frozenRow)
                row = frozenRow;
            }
          }
          else
          {
            if (((this.view.getFlags() & 0x80) != 0) && (this.view.getRowPixels(2) != frozenRow))
            {
              targetSection = 2;
              row = this.view.locateCell(targetSection, y, true);
              if (row < frozenRow) row = frozenRow;
            }
          }
        }
        else if ((y < splitY) && (this.view.getRowPixels(this.section) != frozenRow))
        {
          row = this.view.locateCell(this.section, y, true);
          if (row < frozenRow) row = frozenRow;
        }
      }
      else if (((splitFlags & 0x1) != 0) && (((this.section == 0) && (y > getHeaderEnd())) || ((this.section == 2) && (y < this.view.getSplitY())))) {
        // In a split view (bit 0x1), crossing between the sections forces a scroll to the row.
        scroll = true;
      }

      if (row >= 0) {
        scroll = true;
      }
      else if ((y <= this.bounds.y) && (this.view.computeColumnScreenX(0, this.view.getRowPixels(0), false) == 0)) {
        // Above the header's top, when the tested screen position is 0, row 0 is used.
        row = 0;
      } else {
        row = this.view.locateCell(targetSection, y, true);
      }

      boolean suspended = this.view.getAppContext().isUpdateSuspended(); this.view.getAppContext().setUpdateSuspended(false);

      // The active cell is moved, which scrolls the view, when a scroll is required or the pointer
      // is outside the header.
      if ((scroll) || (y < this.bounds.y) || (y > this.bounds.y + this.bounds.height)) {
        this.view.setActiveCell(targetSection, row, this.view.getRowPadding(0));
      }

      // If the row has not changed there is nothing to extend; update suspension is restored
      // before returning.
      if (this.activeRow == row) {
        this.view.getAppContext().setUpdateSuspended(suspended);
        return true;
      }
      this.activeRow = row;

      // A ctrl-drag that started on a selected row keeps removing rows, and other drags extend the
      // selection. In formula input the reference is extended instead, unless sheet index bit
      // 0x200 is set.
      if (!this.view.getAppContext().isFormulaInput()) {
        if (this.dragSelecting)
          this.view.getSelectionHandler().extendToggle(this.activeRow, true);
        else
          this.view.getSelectionHandler().extendRowOrColumn(this.activeRow, 0, true);
      } else if ((this.view.getSheetIndex() & 0x200) == 0) {
        this.view.getInputHandler().extendLine(this.activeRow, true, false);
        this.view.getAppContext().updateReference(this.view,
          SheetUtil.getPaneIndex(this.view, false, this.view
          .getRowHeaderWidth(), y), this.activeRow, 0);
      }
      this.view.getAppContext().setUpdateSuspended(suspended);

      // Scroll flag bit 1 is set when dragging at or below the anchor row.
      if (this.dragMode == 1) {
        int scrollFlags = 0;
        if (this.activeRow >= this.view.getSelectionHandler().getAnchorRow()) {
          scrollFlags |= 1;
        }
        this.view.getSelectionHandler().updateScroll(this.section, scrollFlags);
      }
    }

    int x = this.bounds.x;
    if (this.view.isMirrored()) {
      x = this.view.getWidth() - x - this.bounds.width;
    }

    // Repaints only the header strip, mirrored in the same way as paint.
    this.view.repaint(x,
      this.bounds.y, this.bounds.width, this.bounds.height);

    return true;
  }

  /**
   * Finishes the pressed action: completes the selection, applies the format brush, or commits the
   * resize.
   */
  private boolean onMouseReleased(MouseEvent event)
  {
    if ((event.getModifiersEx() & 0x400) != 0) {
      return true;
    }

    SheetUtil.mouseButton1Down = false;

    // A busy resize that ended in mode 1 is committed as a resize.
    if ((this.view.isBusy()) && (this.resizing) && (this.dragMode == 1)) {
      this.dragMode = 2;
    }
    if (this.dragMode == 1) {
      boolean wasActive = this.view.getSelectionHandler().isActive();
      this.view.getSelectionHandler().setActive(false);
      boolean formulaEditing = this.view.getAppContext().isFormulaInput();

      // The last row is added only when the selection handler was active; in formula input the
      // reference is extended instead.
      if ((wasActive) && (!formulaEditing)) {
        this.view.getSelectionHandler().extendRowOrColumn(this.activeRow, 0, true);
        this.view.getSelectionHandler().setSelecting(false);
      }
      else if ((wasActive) && (formulaEditing)) {
        this.view.getInputHandler().extendLine(this.activeRow, true, false);
        this.view.getSelectionHandler().setReferencing(false);
      }
      // A deselecting drag commits its toggle and other drags finish normally; a change event
      // fires in either case.
      if (this.dragSelecting) {
        this.dragSelecting = false;
        this.view.getSelectionHandler().commitToggle();
        this.view.getSelectionHandler().resetToggle();
      } else {
        this.view.getSelectionHandler().finishSelection();
      }
      this.view.getSelectionHandler().fireSelectionChanged();
    }
    else if (this.dragMode == 4) {
      this.view.getSelectionHandler().finishSelection();
      ClipItemFactory.applyFormatPainter(this.rowModel);
    }
    else if ((this.dragMode == 2) || (this.dragMode == 3)) {
      // Ends the resize display: input is re-enabled, the tip is hidden, the XOR line is removed,
      // and presses are accepted again.
      this.view.getInputHandler().setEnabled(true);
      ToolTip.startTip(null, null);
      eraseDragLines();
      this.idle = true;

      // Only a drag that stayed in the resizing state changes the sheet, and it does so as one
      // compound edit.
      if (this.resizing) {
        CompoundEdit edit = new CompoundEdit();
        SheetModel2 sheet = this.view.getEditTarget();
        // A row inside a full-width selection applies to every selected range: the ranges are
        // hidden at zero height, and otherwise unhidden and set to the new height. The height is
        // also stored with setUpdater for a later call to update.
        if (findDoorStart(sheet, this.activeRow) >= 0) {
          CellRange[] ranges = this.rowModel.getActiveSheetRanges();
          if (this.dragOffset <= 0) {
            this.rowModel.applyIfAllowed(ranges, true, true, edit);
          } else {
            this.rowModel.applyIfAllowed(ranges, false, true, edit);
            this.rowModel.applyValue(ranges, this.dragOffset, true, edit);
            this.rowModel.setUpdater(this, this.dragOffset);
          }
        } else {
          int lastColumn = 16383;
          // Collapsing hides rows targetRow+1 through activeRow, then sets targetRow to its
          // remaining height. With targetRow -1, the hidden range starts at row 0 and no height is
          // set.
          if (this.dragOffset <= 0) {
            CellRange[] ranges = { new CellRange(this.targetRow + 1, 0, this.activeRow, lastColumn) };
            this.rowModel.applyIfAllowed(ranges, true, true, edit);

            if (this.targetRow >= 0) {
              ranges = new CellRange[] { new CellRange(this.targetRow, 0, this.targetRow, lastColumn) };
              this.rowModel.applyValue(ranges, this.targetRowHeight, true, edit);
            }
          }
          else
          {
            // A growing drag first unhides the row if it was hidden, then sets its height.
            CellRange[] ranges = { new CellRange(this.activeRow, 0, this.activeRow, lastColumn) };
            if (sheet.isRowHidden(this.activeRow))
              this.rowModel.applyIfAllowed(ranges, false, true, edit);
            this.rowModel.applyValue(ranges, this.dragOffset, true, edit);
          }
        }

        edit.end();
        SheetFormulaUtil.applyToSheet(edit, this.rowModel, "设置行高");

        // Clears the pending state so getRowHeight returns model heights again, then refreshes the
        // chart view.
        this.resizing = false;
        this.targetRow = -2;
        ChartAccess.updateChartView(this.context, false, true, 0, true);
      }

      this.view.setSelectionIndex(-1);
      this.view.updateHoverState();
    }
    return true;
  }

  /**
   * Returns the smallest start row among the selected ranges that contain row: ranges 5–10 and 3–8
   * with row 7 give 3. It returns -1 when the selection is empty, when no range contains the row,
   * or when any range is not full width.
   */
  private int findDoorStart(SheetModel2 sheet, int row) {
    Vector ranges = sheet.getSelectionList();
    if ((ranges == null) || (ranges.size() == 0)) return -1;

    int lastColumn = 16383;
    int start = -1;
    int size = ranges.size();
    for (int i = 0; i < size; i++) {
      CellRange range = (CellRange)ranges.get(i);
      if ((range.getStartColumn() != 0) || (range.getEndColumn() != lastColumn)) {
        return -1;
      }
      if ((row >= range.getStartRow()) && (row <= range.getEndRow())) {
        start = (start < range.getStartRow()) && (start >= 0) ? start : range.getStartRow();
      }
    }

    return start;
  }

  public int getScaledWidth() {
    return getWidthForZoom(this.view.getZoom());
  }

  /**
   * Recomputes the font and width when no metrics exist or the given zoom differs from the stored
   * one; the recomputation reads the view's zoom, not the argument.
   */
  public int getWidthForZoom(float zoom) {
    if ((this.fontMetrics == null) || (zoom != this.zoom)) {
      refreshFont();
    }
    return this.headerPixelWidth;
  }

  /**
   * Bottom of the top section: the split y, plus the split bar when a lower pane exists and the
   * split flags equal 1 or 3.
   */
  private int getHeaderEnd() {
    int end = this.view.getSplitY();
    AttributeTable viewState = this.view.getViewState();
    if ((viewState.getPane(2) != null) && (
      (viewState.getSplitFlags() == 1) || (viewState.getSplitFlags() == 3)))
    {
      end += HandleMetrics.splitBarSize;
    }
    return end;
  }

  /**
   * Returns section 0 above the split (including the bar when bit 0x1 is set) and 2 below it; with
   * no split, every point is in section 0.
   */
  private int getSectionAt(int y)
  {
    int splitY = this.view.getSplitY();

    if ((this.view.getViewState().getSplitFlags() & 0x1) != 0) {
      splitY += HandleMetrics.splitBarSize;
    }
    if ((splitY <= 0) || (y < splitY)) return 0;
    return 2;
  }

  /**
   * Paints rows from startRow down through the pane, skipping those above top, and draws the last,
   * partly visible row with last set.
   */
  private void paintRows(Graphics g, int startRow, int x, int y, int width, Rectangle clip, int top, int bottom)
  {
    int sectionIndex = getSectionAt(y);
    // originY is y minus the view's edge size for the section, and rows are laid out from there.
    int originY = y - this.view.getEdgeSize(sectionIndex);
    int rowY = originY;

    SheetModel2 sheet = this.view.getEditTarget();

    int row = startRow;
    int height = getRowHeight(row);

    // Skip the rows above the visible area.
    while (rowY + height < top) {
      if (row == 1048575)
        break;
      rowY += height;
      // getNextRow can skip ahead, and the row just before the returned one is taken next. The
      // loop stops when getNextRow returns a negative value or row 1048575 is reached.
      int next = sheet.getNextRow(row);
      if (next < 0) break;
      if (next > row + 1)
        row = next - 1;
      else
        row++;
      height = getRowHeight(row);
    }

    // Full rows are painted while their bottom stays above the smaller of bottom and the clip's
    // bottom.
    int limit = Math.min(bottom, clip.y + clip.height);

    while (rowY + height < limit) {
      if (row == 1048575)
        break;
      // Zero-height rows, whether hidden or collapsed by a drag, are skipped.
      if (height > 0) {
        paintRow(g, sheet, x, rowY, width, height, row, clip, false);
      }
      rowY += height;
      int next = sheet.getNextRow(row);
      if (next < 0) break;
      if (next > row + 1)
        row = next - 1;
      else
        row++;
      height = getRowHeight(row);
    }

    if (height > 0) {
      paintRow(g, sheet, x, rowY, width, height, row, clip, true);

      rowY += height;
    }

    // Past row 1048575, the rest of the strip is filled with the background colour.
    if (row == 1048575) {
      g.setColor(this.context.ribbonUI ? Color.white : UIConstants.APP_BACKCOLOR);
      g.fillRect(x, rowY, width, limit - rowY);
    }

    // In busy mode with a filter, an image is drawn centred on the bottom line of each full-width
    // door. Its position is found by adding the row heights from startRow to the door's end row.
    if (this.view.isBusy()) {
      Vector doors = this.view.getSelectedDoors();
      if ((this.filterActive) && (doors != null)) {
        int size = doors.size();
        for (int i = 0; i < size; i++) {
          CellRange range = (CellRange)doors.get(i);
          if ((range.getStartColumn() != 0) || (range.getEndColumn() != 16383)) continue;
          int offset = 0;
          for (int r = startRow; r <= range.getEndRow(); r++) {
            offset += getRowHeight(r);
          }

          g.drawImage(SheetUtil.getGridImageAlt(), this.bounds.x + 5, originY + offset - 12, 26, 24, null);
        }

        return;
      }
    }
  }

  /**
   * Heights used for painting: during a resize, the target row gets its partial height, the rows
   * after it through activeRow get zero, and activeRow gets a positive drag height. All other rows
   * use the view's height.
   */
  private int getRowHeight(int row) {
    if (this.resizing)
    {
      if (row == this.targetRow) {
        return this.targetRowHeight;
      }
      if ((this.targetRow != -2) && (row > this.targetRow) && (row <= this.activeRow)) {
        return 0;
      }
      if ((row == this.activeRow) && (this.dragOffset > 0)) {
        return this.dragOffset;
      }
    }

    return this.view.getRowPixels(row);
  }

  /**
   * Label length for the larger row position the view reports for pane 0 and, when the sheet state
   * has one, pane 2. The row is moved up past hidden rows, falls back to 1048575 if none is left,
   * and includes the tracking prefix on tracked sheets.
   */
  private int computeLabelLength() {
    SheetModel2 sheet = this.view.getEditTarget();
    int row;
    if (this.view.getCellSpacing(1) <= 0) {
      row = 1048575;
    } else {
      row = Math.max(this.view.getRowPosition(0), (ShapeAnchor)((AttributeTable)sheet.getSheetState(this.view.getActiveSheet())).getPane(2) == null ? -1 : this.view.getRowPosition(2));
    }

    while ((sheet.isRowHidden(row)) && (row >= 0)) {
      row--;
    }
    if (row < 0) row = 1048575;

    String label = sheet.isTracking() ? decorateLabel(sheet, row, getRowLabel(row)) : getRowLabel(row);

    return Math.max(label.length(), 3);
  }

  private void updateWidth() {
    this.labelLength = computeLabelLength();
    float charWidth = Math.max(EBeanUtilities.getCharWidth('5', this.font), this.margin);

    // The width is the label length plus 1.7 scaled characters, times the width of '5' (but at
    // least the margin). For 3 characters at DPI zoom 1 with a 7-pixel digit: 4.7 × 7 = 32.9,
    // rounded to 33.
    this.headerPixelWidth = ((int)((this.labelLength + 1.7000000476837158D * UIConstants.DPIZoom) * charWidth + 0.5D));
  }

  /**
   * Reads the view zoom, derives the default style's font (or the configured default) at that
   * zoom, and recomputes defaultWidth and the header width.
   */
  public void refreshFont() {
    this.zoom = this.view.getZoom();
    CellStyle2 style = this.rowModel.getDefaultStyle();
    if (style != null) this.font = style.font; else
      this.font = DoorsConfig.defaultFont;
    if (this.zoom != 1.0F) {
      this.font = SheetUtils.deriveFont(this.font, this.zoom);
    }
    this.fontMetrics = SheetUtils.getFontMetrics(this.font);

    this.defaultWidth = ((int)(this.headerWidth * this.zoom + 0.5D));

    updateWidth();
  }

  /**
   * Paints one pane's rows into the given rectangle, and skips when there is no pane or the
   * rectangle misses the clip between top and bottom.
   */
  private void paintSection(Graphics g, ShapeAnchor pane, int x, int y, int width, int height, Rectangle clip, int top, int bottom) {
    if ((pane == null) ||
      (!SheetUtils.intersects(clip.x, top, clip.width, bottom - top, x, y, width, height)))
    {
      return;
    }

    Rectangle oldClip = g.getClipBounds();
    // The clip is narrowed to start at top, so this pane's rows cannot paint over the section
    // above; it is restored afterwards.
    g.clipRect(oldClip.x, top, oldClip.width, oldClip.height);

    // Only the overlapping band that intersectRect computes is filled with the background.
    int[] area = SheetUtils.intersectRect(clip.x, top, clip.width, bottom - top, x, y, width, height);
    g.setColor(this.context.ribbonUI ? PaintGraphics.headBack : UIConstants.OBJECT_BACKCOLOR);
    g.fillRect(x, area[1], width, area[3]);

    paintRows(g, pane.getStartIndex(), x, y, width, clip, top, bottom);

    g.setClip(oldClip);
  }

  /**
   * Paints only when the clip meets the mirrored bounds. With no lower pane it paints one section;
   * otherwise it paints the top and lower sections separately, or only the lower one when the
   * split y is not positive.
   */
  public void paint(Graphics g, Rectangle clip) {
    int x = this.bounds.x;
    if (this.view.isMirrored()) {
      x = this.view.getWidth() - x - this.bounds.width;
    }

    if (!SheetUtils.intersects(clip.x, clip.y, clip.width, clip.height, x, this.bounds.y, this.bounds.width, this.bounds.height))
    {
      return;
    }

    AttributeTable viewState = this.view.getViewState();

    ShapeAnchor topPane = (ShapeAnchor)viewState.getPane(0);
    ShapeAnchor bottomPane = (ShapeAnchor)viewState.getPane(2);
    if (bottomPane == null) {
      this.selectedRow = -1;

      Rectangle cellBounds = this.view.getPaneBounds(0);
      int top = cellBounds.y > clip.y ? cellBounds.y : clip.y;
      int bottom;
      // While resizing, painting runs to the clip's bottom, so a growing row can draw past the
      // pane's own bottom.
      if (this.resizing) {
        bottom = clip.y + clip.height;
      } else {
        bottom = cellBounds.y + cellBounds.height > clip.y + clip.height ? clip.y + clip.height : cellBounds.y + cellBounds.height;
      }

      paintSection(g, topPane, x, this.bounds.y, this.bounds.width, this.bounds.height, clip, top, bottom);

      return;
    }

    int splitFlags = viewState.getSplitFlags();
    int barSize = 0;
    if ((splitFlags & 0x1) != 0) barSize = HandleMetrics.splitBarSize;
    int splitY = this.view.getSplitY();
    // With frozen panes, the row just above the split is remembered as selectedRow.
    if ((splitFlags & 0x4) != 0) {
      this.selectedRow = this.view.locateCell(0, splitY - 1, true);
    } else {
      this.selectedRow = -1;
    }

    int bottomY = splitY + barSize;
    int top;
    int bottom;
    Rectangle cellBounds;
    if (splitY <= 0) {
      cellBounds = this.view.getPaneBounds(2);
      top = cellBounds.y > clip.y ? cellBounds.y : clip.y;
      if (this.resizing) {
        bottom = clip.y + clip.height;
      } else {
        bottom = cellBounds.y + cellBounds.height > clip.y + clip.height ? clip.y + clip.height : cellBounds.y + cellBounds.height;
      }

      paintSection(g, bottomPane, x, this.bounds.y, this.bounds.width, this.bounds.y + this.bounds.height, clip, top, bottom);
    }
    else
    {
      cellBounds = this.view.getPaneBounds(0);
      top = cellBounds.y > clip.y ? cellBounds.y : clip.y;

      if (this.resizing) {
        bottom = clip.y + clip.height;
      } else {
        bottom = cellBounds.y + cellBounds.height > clip.y + clip.height ? clip.y + clip.height : cellBounds.y + cellBounds.height;
      }

      paintSection(g, topPane, x, this.bounds.y, this.bounds.width, splitY - this.bounds.y, clip, top, bottom);

      cellBounds = this.view.getPaneBounds(2);
      top = cellBounds.y > clip.y ? cellBounds.y : clip.y;

      if (this.resizing) {
        bottom = clip.y + clip.height;
      } else {
        bottom = cellBounds.y + cellBounds.height > clip.y + clip.height ? clip.y + clip.height : cellBounds.y + cellBounds.height;
      }

      paintSection(g, bottomPane, x, bottomY, this.bounds.width, this.bounds.y + this.bounds.height - bottomY, clip, top, bottom);
    }
  }

  private int getSelectionExtent()
  {
    return this.view.getEditTarget().getGridWidth(this.view.getActiveSheet());
  }

  // The drag lines are drawn in XOR mode, so drawing a line again erases it.
  private void drawDragLine() {
    // Draws the initial guide across the grid width from the header's edge. In mode 2 it draws a
    // top line at anchorY, unless that coincides with a pane's top edge, and it always draws a
    // bottom line at anchorY + dragOffset.
    Graphics2D g2 = (Graphics2D)this.view.getGraphics();
    int left = this.view.getRowHeaderWidth();
    int extent = getSelectionExtent();
    g2.setColor(Color.black);
    g2.setStroke(this.dashStroke);
    g2.setXORMode(Color.white);

    int x1;
    int x2;
    if (this.view.isMirrored()) {
      int width = this.view.getWidth();
      x1 = width - left - extent;
      x2 = width - left;
    } else {
      x1 = left;
      x2 = left + extent;
    }

    if ((this.dragMode == 2) && (this.anchorY != getHeaderEnd() - 1) && (this.anchorY != this.bounds.y - 1)) g2.drawLine(x1, this.anchorY, x2, this.anchorY);

    g2.drawLine(x1, this.anchorY + this.dragOffset, x2, this.anchorY + this.dragOffset);

    g2.dispose();
  }

  /**
   * Moves the bottom line: drawing at lastOffset removes the old line, and drawing at dragOffset
   * adds the new one.
   */
  private void redrawDragLines() {
    int extent = getSelectionExtent();
    int left = this.view.getRowHeaderWidth();

    int x1;
    int x2;
    if (this.view.isMirrored()) {
      int width = this.view.getWidth();
      x1 = width - left - extent;
      x2 = width - left;
    } else {
      x1 = left;
      x2 = left + extent;
    }

    Graphics2D g2 = (Graphics2D)this.view.getGraphics();
    g2.setColor(Color.black);
    g2.setStroke(this.dashStroke);

    g2.setXORMode(Color.white);

    g2.drawLine(x1, this.anchorY + this.lastOffset, x2, this.anchorY + this.lastOffset);

    g2.drawLine(x1, this.anchorY + this.dragOffset, x2, this.anchorY + this.dragOffset);

    g2.dispose();
  }

  /**
   * Removes the lines that drawDragLine and redrawDragLines left, using the same conditions so
   * that each XOR draw is matched.
   */
  private void eraseDragLines()
  {
    Graphics2D g2 = (Graphics2D)this.view.getGraphics();

    int left = this.view.getRowHeaderWidth();
    int extent = getSelectionExtent();

    int x1;
    int x2;
    if (this.view.isMirrored()) {
      int width = this.view.getWidth();
      x1 = width - left - extent;
      x2 = width - left;
    } else {
      x1 = left;
      x2 = left + extent;
    }

    g2.setColor(Color.black);
    g2.setStroke(this.dashStroke);

    g2.setXORMode(Color.white);

    g2.drawLine(x1, this.anchorY + this.lastOffset, x2, this.anchorY + this.lastOffset);

    if ((this.dragMode == 2) && (this.anchorY != getHeaderEnd() - 1) && (this.anchorY != this.bounds.y - 1)) g2.drawLine(x1, this.anchorY, x2, this.anchorY);

    g2.dispose();
  }

  /**
   * Header state for a row: 0 normal, 1 inside a selected door, 2 inside a full-width door, 3 when
   * a door spans rows 0 to 1048575 and columns 0 to 16383. It returns 0 while another sheet is
   * being edited or while the selection handler has flag 0x20.
   */
  private byte getRowState(int row) {
    if ((this.view.getAppContext().isEditing()) && (this.view.getEditingSheet() != null) && (this.view.getEditTarget().getIndex() != this.view.getEditingSheet().getIndex()))
    {
      return 0;
    }

    byte state = 0;
    if ((this.view.getSelectionHandler().getStateFlags() & 0x20) != 0) {
      return state;
    }

    Vector doors = this.view.getSelectedDoors();
    if ((this.filterActive) && (doors != null)) {
      int size = doors.size();

      for (int i = 0; i < size; i++) {
        CellRange range = (CellRange)doors.get(i);
        // The first full-width door that contains the row decides. A partial door gives 1, but the
        // scan continues in case a later door is full width.
        if ((row >= range.getStartRow()) && (row <= range.getEndRow())) {
          state = 1;
          if ((range.getStartRow() == 0) && (range.getEndRow() == 1048575) && (range.getStartColumn() == 0) && (range.getEndColumn() == 16383))
          {
            return 3;
          }
          if ((range.getStartColumn() == 0) && (range.getEndColumn() == 16383)) {
            return 2;
          }
        }
      }
    }
    return state;
  }

  /**
   * Paints one row cell: the background by state, the centred label, the border lines and the
   * right edge.
   */
  private void paintRow(Graphics g, SheetModel2 sheet, int x, int y, int width, int height, int row, Rectangle clip, boolean last)
  {
    String label = sheet.isTracking() ? decorateLabel(sheet, row, getRowLabel(row)) : getRowLabel(row);

    Color borderColor = null;

    // Text colour starts as the sheet's row colour or the theme default, then becomes blue when
    // tracking. After that, selection state, range edit handlers and tracked changes can override
    // it, in that order.
    Color textColor = sheet.getRowHeaderColor(row);
    boolean ribbon = this.context.ribbonUI;

    if (textColor == null)
      textColor = ribbon ? PaintGraphics.headFore : UIConstants.MENU_FONTCOLOR;
    if ((textColor == UIConstants.MENU_FONTCOLOR) && (ribbon)) {
      textColor = PaintGraphics.headFore;
    }

    if (sheet.isTracking()) {
      textColor = Color.BLUE;
    }

    int state = getRowState(row);

    if (state == 1) {
      Color background = ribbon ? RUIConstants.SS_HEAD_NOR_BACKGROUND : UIConstants.MENU_SELECTED_BACKCOLOR;
      borderColor = ribbon ? RUIConstants.SS_HEAD_BORDER_NOR_COLOR : Color.gray;
      // A translucent background is painted over the opaque object colour first, so the result
      // does not depend on what was underneath.
      if (background.getAlpha() != 255) {
        g.setColor(UIConstants.OBJECT_BACKCOLOR);
        g.fillRect(x, y, width, height - 1);
      }
      g.setColor(background);
      g.fillRect(x, y, width, height - 1);
      if (ribbon) {
        textColor = RUIConstants.SS_HEAD_CELLSELECT_FONT_COLOR;
      }
    }
    else if ((state == 2) || (state == 3)) {
      Color background = ribbon ? RUIConstants.SS_HEAD_SELECT_BACK_COLOR : UIConstants.HEADER_SELECTED_COLOR;
      // Outside the ribbon UI, full-width selections invert the text colour, so black (0, 0, 0)
      // becomes white (255, 255, 255); text already in the selection colour gets the menu font
      // colour instead.
      if (textColor != UIConstants.HEADER_SELECTED_COLOR) {
        if (ribbon) {
          textColor = RUIConstants.SS_HEAD_CELLSELECT_FONT_COLOR;
        }
        else
        {
          textColor = ColorUtil.getColor(255 - textColor.getRed(), 255 - textColor
            .getGreen(), 255 - textColor.getBlue());
        }
      }
      else textColor = ribbon ? PaintGraphics.tabScheme : UIConstants.MENU_FONTCOLOR;

      borderColor = ribbon ? RUIConstants.SS_HEAD_BORDER_NOR_COLOR : Color.white;
      if (background.getAlpha() != 255) {
        g.setColor(UIConstants.OBJECT_BACKCOLOR);
        g.fillRect(x, y, width, height - 1);
      }

      g.setColor(background);
      g.fillRect(x, y, width, height - 1);
    } else {
      borderColor = ribbon ? RUIConstants.SS_HEAD_BORDER_NOR_COLOR : Color.gray;
    }

    RangeEditHandler rangeHandler = (RangeEditHandler)sheet.getOperations(5);

    // An active range edit handler restores the sheet's own row colour.
    if ((rangeHandler != null) && ((rangeHandler.getRange() != null) || (rangeHandler.getFilter() != null)))
    {
      textColor = sheet.getRowHeaderColor(row);
    }

    if ((sheet.getSheet().isTrackingChanges()) && (TrackChanges.rowHasChange(sheet, row)))
    {
      textColor = TrackChanges.highlightColor;
    }

    g.setColor(textColor);

    // The label is centred horizontally; its y is the row's top plus the height, minus the text
    // height, plus 3.
    int textX = x + (width - this.fontMetrics.stringWidth(label)) / 2;

    int textHeight;
    // The text height uses the metrics' own measure when they are TextFontMetrics or
    // CompositeFontMetrics, rounded to the nearest pixel.
    if ((this.fontMetrics instanceof TextFontMetrics))
      textHeight = (int)(((TextFontMetrics)this.fontMetrics).getHeightMetric(FillStyle.DEFAULT) + 0.5D);
    else if ((this.fontMetrics instanceof CompositeFontMetrics)) {
      textHeight = (int)(((CompositeFontMetrics)this.fontMetrics).romanHeight(FillStyle.DEFAULT) + 0.5D);
    }
    else {
      textHeight = this.fontMetrics.getHeight();
    }

    int textY = y + height - textHeight + 3;

    // Taller text is clipped to the row, and the clip is then reset to the paint clip.
    if (textHeight > height) {
      g.clipRect(x, y, width, height);
      EBeanUtilities.paintText(g, label, textX, textY, this.font, 512);
      g.setClip(clip);
    } else {
      EBeanUtilities.paintText(g, label, textX, textY, this.font, 512);
    }

    g.setColor(borderColor);

    boolean hiddenAbove = false;

    // Next to the row being resized, a neighbour counts as hidden according to whether a collapse
    // is pending, not according to the model.
    if ((this.resizing) && (row - 1 == this.activeRow))
      hiddenAbove = this.targetRow != -2;
    else {
      hiddenAbove = row > 0 ? sheet.isRowHidden(row - 1) : false;
    }

    // A hidden row above adds a line one pixel below the top; a hidden row below moves the bottom
    // line from one to three pixels above the bottom.
    if (hiddenAbove)
      g.drawLine(x, y + 1, x + width - 1, y + 1);
    boolean hiddenBelow = false;
    if ((this.resizing) && (row + 1 == this.activeRow)) {
      hiddenBelow = this.targetRow != -2;
    } else {
      hiddenBelow = row < 1048575 ? sheet.isRowHidden(row + 1) : false;
    }

    if (hiddenBelow) {
      g.drawLine(x, y + height - 3, x + width - 1, y + height - 3);
    }
    else {
      g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }
    boolean mirrored = this.view.isMirrored();
    if (mirrored) {
      g.drawLine(x, y, x, y);
      g.drawLine(x, y + height - 2, x, y + height - 1);
    }
    else {
      g.drawLine(x + width - 1, y, x + width - 1, y);

      g.drawLine(x + width - 1, y + height - 2, x + width - 1, y + height - 1);
    }

    // On the ribbon UI, a row with a non-zero state gets a two-pixel accent on its right edge, or
    // its left edge when mirrored.
    if ((state != 0) && (ribbon))
    {
      g.setColor(UIConstants.C2019_SELECTED);
      int lineTop = y - (hiddenAbove ? -1 : 1);
      int lineBottom = y + height - (hiddenBelow ? 3 : 2);
      if (mirrored) {
        g.drawLine(x, lineTop, x, lineBottom);
        g.drawLine(x + 1, lineTop, x + 1, lineBottom);
      } else {
        g.drawLine(x + width - 1, lineTop, x + width - 1, lineBottom);

        g.drawLine(x + width - 2, lineTop, x + width - 2, lineBottom);
      }
    }
    else if (mirrored)
      g.drawLine(x, y, x, y + height - 1);
    else {
      g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    }

    if (row == this.selectedRow) g.setColor(Color.BLACK);
  }

  /**
   * Returns the one-based label for a row from a 256-slot cache covering rows maxCachedRow-255 to
   * maxCachedRow, and moves that window when the row falls outside it.
   */
  private String getRowLabel(int row)
  {
    if (this.rowLabelCache == null) this.rowLabelCache = new String[this.cacheSize];

    int slot = row % 256;

    // Moving down clears the slots of rows that leave the window, at most 256. Row 300 with
    // maxCachedRow 255 clears rows 0 to 44, makes the window 45 to 300, and then fills slot 44
    // with "301".
    if (row > this.maxCachedRow) {
      int low = this.maxCachedRow - this.cacheSize + 1;
      for (int i = 0; (i < row - this.maxCachedRow) && (i < 256); i++)
      {
        this.rowLabelCache[((low + i) % 256)] = null;
      }
      this.maxCachedRow = row;
    }
    else if (row < this.maxCachedRow - this.cacheSize + 1) {
      // Moving up clears slots from maxCachedRow downwards and makes the window start at the row.
      // Row 10 with a window of 45 to 300 clears rows 300 down to 265 and makes the window 10 to
      // 265.
      int low = this.maxCachedRow - this.cacheSize + 1;
      for (int i = 0; (i <= low - row) && (i < 256); i++) {
        this.rowLabelCache[((this.maxCachedRow - i) % 256)] = null;
      }
      this.maxCachedRow = (row + 256 - 1);
    }

    if (this.rowLabelCache[slot] == null) this.rowLabelCache[slot] = String.valueOf(row + 1);

    return this.rowLabelCache[slot];
  }

  /**
   * On a tracked sheet, the row's cell data picks a prefix: kind 1 adds 'R', kind 2 adds 'N', and
   * any other kind leaves the label unchanged.
   */
  private String decorateLabel(SheetModel2 sheet, int row, String label)
  {
    if (sheet.isTracking()) {
      CellData cellData = sheet.getCellData(row, -1);
      if (cellData != null) {
        int kind = cellData.e(16402);
        switch (kind) {
        case 1:
          return 'R' + label;
        case 2:
          return 'N' + label;
        }
      }
    }

    return label;
  }

  public int getEdgeSize() {
    return edgeSize;
  }

  /**
   * Drops the references so the header can be collected; methods that use the view must not run
   * afterwards.
   */
  @Override
  public void dispose() {
    this.view = null;
    this.rowModel = null;
    this.font = null;
    this.fontMetrics = null;
    this.bounds = null;
    if (this.rowLabelCache != null) {
      for (int i = 0; i < this.rowLabelCache.length; i++)
        this.rowLabelCache[i] = null;
      this.rowLabelCache = null;
    }
  }

  /**
   * Callback for the height stored by setUpdater: it unhides the active sheet ranges and sets them
   * to the given Integer height without recording an edit.
   */
  @Override
  public void update(Object height)
  {
    CellRange[] ranges = this.rowModel.getActiveSheetRanges();
    this.rowModel.applyIfAllowed(ranges, false, true, null);
    this.rowModel.applyValue(ranges, ((Integer)height).intValue(), true, null);
  }

  /**
   * Built on first use and kept in the static field; when AppContext2.defaultCursorsOnly is set,
   * the system default cursor is used instead.
   */
  private Cursor getShowHideCursor()
  {
    if (showHideCursor == null) {
      if (AppContext2.defaultCursorsOnly)
        showHideCursor = Cursor.getDefaultCursor();
      else
        showHideCursor = ImageLoader.getCursor(1062, SheetUtil.cursorOffset, "show hide row ", 0);
    }
    return showHideCursor;
  }

  private Cursor getRowHeightCursor() {
    if (rowHeightCursor == null) {
      if (AppContext2.defaultCursorsOnly)
        rowHeightCursor = Cursor.getDefaultCursor();
      else
        rowHeightCursor = ImageLoader.getCursor(1061, SheetUtil.cursorOffset, "chage row height", 0);
    }
    return rowHeightCursor;
  }

  private Cursor getDefaultCursor() {
    if (defaultCursor == null) {
      if (AppContext2.defaultCursorsOnly)
        defaultCursor = Cursor.getDefaultCursor();
      else
        defaultCursor = ImageLoader.getCursor(3107, SheetUtil.cursorOffset, "default", 0);
    }
    return defaultCursor;
  }

  private Cursor getRtlCursor() {
    if (rtlCursor == null) {
      if (AppContext2.defaultCursorsOnly)
        rtlCursor = Cursor.getDefaultCursor();
      else {
        rtlCursor = ImageLoader.getCursor(3110, SheetUtil.cursorOffset, "rigth to left", 0);
      }
    }
    return rtlCursor;
  }
}
